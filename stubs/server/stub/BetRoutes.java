package stub;

/**
 * Paths of the stub server for one part of the app.
 */
final class BetRoutes {
    private BetRoutes() {
    }

    static void register(StubServer server) {
    }
}
