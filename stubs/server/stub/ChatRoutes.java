package stub;

/**
 * Paths of the stub server for one part of the app.
 */
final class ChatRoutes {
    private ChatRoutes() {
    }

    static void register(StubServer server) {
    }
}
