/*
 * Drives a session from a bare User against the server, with no phone or MIDlet, and checks which
 * listener method each failed request reaches. Every await returns the method name followed by its
 * arguments, so one string checks both the routing and the text the server sent. Requests before
 * login, requests about a user who was never registered, a broadcast to mixed recipients and a
 * dropped connection are covered in that order.
 */
package melridex.ui;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/**
 * Each error the server answers with reaches the listener method that handles it (the login,
 * linking and message errors are met on the phone's screens in AccountTest and ContactsTest).
 */
public class SessionErrorsTest extends MidletDriver {

    @Test
    public void errorRepliesReachTheirHandlers() throws Exception {
        startServer();
        User ann = new User();
        ann.register("ann", "pw");
        // before login, a request that needs it is refused with its own error form
        ann.session.requestRoster();
        // A request sent before logIn is answered with the error form of that same request type,
        // so each request has its own handler.
        assertEquals("onRosterError not logged in", ann.await("onRosterError"));
        ann.session.setStatus((byte) 1, "");
        assertEquals("onStatusError not logged in", ann.await("onStatusError"));
        ann.session.register("ann", "pw", "", "", "");
        // Registering ann a second time fails, and the failure arrives through onReply rather than
        // an error handler.
        assertEquals("onReply ann login taken: ann", ann.await("onReply"));

        ann.logIn("ann", "pw");
        ann.session.addContact("ghost@", "ghost", null, (byte) 0);
        assertEquals("onAddError ghost@ unknown user: ghost@", ann.await("onAddError"));
        ann.session.removeContact("ghost@");
        assertEquals("onRemoveError ghost@ not in your list: ghost@", ann.await("onRemoveError"));
        ann.session.acceptRequest("ghost@");
        assertEquals("onAcceptError ghost@ no request from ghost@", ann.await("onAcceptError"));
        ann.session.denyRequest("ghost@");
        assertEquals("onDenyError ghost@ no request from ghost@", ann.await("onDenyError"));
        new User().register("ben", "pw");
        Vector both = new Vector();
        both.addElement("ben@");
        both.addElement("ghost@");
        ann.session.sendBroadcast("2", "hi".getBytes(), both);
        // Ben is registered but never logged in, so he counts as offline. Ghost was never
        // registered. Both reasons come back in one error, in recipient order.
        assertEquals("onBroadcastError 2 offline: ben@ unknown user: ghost@", ann.await("onBroadcastError"));

        // a lost connection fails the exchange that was waiting
        server.close();
        // Only the prefix is compared, because the text after the request type depends on how the
        // connection failed.
        assertEquals("onError DEFAULT", ann.await("onError").substring(0, "onError DEFAULT".length()));
        assertEquals(false, ann.session.isConnected());
        ann.session.requestRoster();
        // Once the connection is gone, a new request fails with onError for its own type instead
        // of waiting for a reply.
        assertEquals("onError TABLE", ann.await("onError").substring(0, "onError TABLE".length()));
    }
}
