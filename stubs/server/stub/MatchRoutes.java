package stub;

/**
 * Paths of the stub server for one part of the app.
 */
final class MatchRoutes {
    private MatchRoutes() {
    }

    static void register(StubServer server) {
    }
}
