package stub;

/**
 * Paths of the stub server for one part of the app.
 */
final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(StubServer server) {
    }
}
