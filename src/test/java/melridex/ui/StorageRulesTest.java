/*
 * Calls RecordStoreManager directly, with the phone and MIDlet started once for the class, to
 * check two rules. One is how much chat history each contact keeps; the other is the order in
 * which contacts are returned.
 */
package melridex.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import melridex.im.storage.RecordStoreManager;
import melridex.im.store.Packet;
import melridex.im.store.ServerEntry;

/** The record-store rules the chat history and the contact list rest on. */
public class StorageRulesTest extends MidletDriver {

    @BeforeClass
    public static void start() throws Exception {
        startPhoneAndServer();
        startMidlet();
    }

    /**
     * Every byte of a message is the same character, so the first byte alone tells which message
     * survived.
     */
    static byte[] text(char c, int length) {
        byte[] b = new byte[length];
        java.util.Arrays.fill(b, (byte) c);
        return b;
    }

    @Test
    public void eachContactsHistoryKeepsAboutFiveHundredBytesDroppingTheOldest() throws Exception {
        RecordStoreManager store = new RecordStoreManager();
        store.storeMessage(new byte[0], text('a', 300), "bob@", true);
        // Carol's message falls between Bob's. Bob's history still shows only his own messages, so
        // trimming counts each contact separately.
        store.storeMessage(new byte[0], text('c', 10), "carol@", true);
        store.storeMessage(new byte[0], text('b', 300), "bob@", false);
        store.storeMessage(new byte[0], text('d', 300), "bob@", true);
        Packet[] bob = store.getMessages("bob@");
        // After the third 300-byte message, only 'b' and 'd' remain, oldest first, so 'a' was
        // dropped.
        assertEquals(2, bob.length);
        assertEquals('b', bob[0].getText()[0]);
        assertEquals('d', bob[1].getText()[0]);
        assertEquals(1, store.getMessages("carol@").length);
        // a first message of its own longer than that is kept
        store.storeMessage(new byte[0], text('e', 600), "eve@", true);
        assertEquals(1, store.getMessages("eve@").length);
    }

    @Test
    public void contactsComeOrderedByStatusWithTheUnauthorisedLast() throws Exception {
        RecordStoreManager store = new RecordStoreManager();
        // The entries are saved in an order different from the expected one, so the result shows
        // that getContacts sorts them rather than keeping insertion order.
        store.saveEntry(new ServerEntry("away@", "", 2, 4));
        store.saveEntry(new ServerEntry("waiting@", "", 1, 6));
        store.saveEntry(new ServerEntry("online@", "", 2, 0));
        ServerEntry[] contacts = store.getContacts();
        assertEquals("online@ away@ waiting@",
                contacts[0].getId() + " " + contacts[1].getId() + " " + contacts[2].getId());
    }
}
