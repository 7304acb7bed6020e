package stub;

/**
 * Paths of the stub server for one part of the app.
 */
final class ScoresRoutes {
    private ScoresRoutes() {
    }

    static void register(StubServer server) {
    }
}
