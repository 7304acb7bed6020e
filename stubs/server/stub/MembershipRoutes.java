package stub;

/**
 * Paths of the stub server for one part of the app.
 */
final class MembershipRoutes {
    private MembershipRoutes() {
    }

    static void register(StubServer server) {
    }
}
