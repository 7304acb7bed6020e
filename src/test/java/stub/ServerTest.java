/*
 * A base class whose subclasses each get a freshly reset app state and stub server through
 * TestSupport.startServer.
 */
package stub;

import org.junit.After;
import org.junit.Before;

/** A test against a fresh stub server, started before each test and stopped after it. */
public abstract class ServerTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
