package stub;

/**
 * Paths of the stub server for one part of the app.
 */
final class MineRoutes {
    private MineRoutes() {
    }

    static void register(StubServer server) {
    }
}
