/*
 * Drives the phone, logged in as alice, through contact handling against Sessions of the test on
 * one server: adding a contact, presence, chat and its drawing, renaming, answering requests,
 * strangers, writing to any id, messages to several, refreshing the list, removing contacts and
 * finally exiting. Tests run in name order and share both the phone's store and the static Users,
 * so each relies on what the ones before left: contacts and their names, pending requests, and the
 * screen shown. Store lookups go through onPhone, and the other users' side is read from the
 * callbacks their Users record.
 */
package melridex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import imserver.ImServer;

import melridex.im.store.Packet;
import melridex.im.store.ServerEntry;

/** Alice on the phone; bob, carol, dave and eve are Sessions of the test on the same server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest extends MidletDriver {
    /**
     * bob and carol stay logged in for the whole class, so later tests can await their callbacks.
     */
    static User bob;
    static User carol;

    @BeforeClass
    public static void start() throws Exception {
        startPhoneAndServer();
        // alice is only registered here and never logged in through this Session, so the phone is
        // the one to log in as her.
        User alice = new User();
        alice.register("alice", "pw");
        bob = online("bob");
        carol = online("carol");
        startMidlet();
        logIn("alice", "pw");
    }

    static ServerEntry contact(String id) throws Exception {
        // The store is read on the phone's event thread through onPhone; the assertNull checks
        // below rely on these helpers giving null where the MIDlet holds nothing.
        return onPhone(() -> midlet.store.findContact(id));
    }

    static Packet[] messages(String id) throws Exception {
        return onPhone(() -> midlet.store.getMessages(id));
    }

    static ServerEntry[] entries(String store, int type) throws Exception {
        return onPhone(() -> midlet.store.getEntries(store, (byte) type));
    }

    static void openChatWith(String label) throws Exception {
        awaitScreen(midlet.contactList);
        // The first four rows are not contacts (rows 1 and 2 open the lists of requests and of
        // others), so the search starts at 4 and selects the first row whose label matches
        // exactly.
        for (int i = 4; i < midlet.contactList.size(); i++) {
            if (midlet.contactList.getString(i).equals(label)) {
                select(i);
                awaitScreen(midlet.chatCanvas);
                return;
            }
        }
        throw new AssertionError(label + " not in the contact list");
    }

    static void send(String text) throws Exception {
        // messageCommand on the chat screen opens the message box, which typeAndSend then fills
        // and sends.
        press(CommandStrings.messageCommand);
        typeAndSend(text);
    }

    static void typeAndSend(String text) throws Exception {
        awaitScreen(midlet.messageBox);
        midlet.messageBox.setString(text);
        press(CommandStrings.SEND);
    }

    /** On the write-to-any screen: names the user, then writes the message. */
    static void writeTo(String id, String text) throws Exception {
        ((TextField) MIMConnectME.form.get(2)).setString(id);
        press(CommandStrings.WRITE);
        typeAndSend(text);
    }

    /** On the add or write-to-any screen: an id without '@' gets the error alert, and the screen stays. */
    static void refuseAnIdWithoutAt(String id, Command command, int view) throws Exception {
        ((TextField) MIMConnectME.form.get(2)).setString(id);
        // press returns only after the command has been handled, so the error alert is already
        // current here; awaitForm then looks through the alert at the screen under it, which must
        // still be the same view.
        press(command);
        assertTrue(MIMConnectME.display.getCurrent() instanceof Alert);
        awaitForm(view);
    }

    @Test
    public void a_addAContactWhoAuthorisesAndShowsPresence() throws Exception {
        press(CommandStrings.ADD_CONTACT);
        awaitForm(15);
        // An id without '@' is refused first; the next one is typed as Bob@ and found in the store
        // as bob@, so the case of the id is folded before it is stored.
        refuseAnIdWithoutAt("bob", CommandStrings.OK, 15);
        ((TextField) MIMConnectME.form.get(2)).setString("Bob@");
        press(CommandStrings.OK);
        awaitScreen(midlet.contactList);
        // Type 1 holds while bob has not answered; after acceptRequest it must become 2, with
        // status 0.
        assertEquals(1, contact("bob@").getType());
        assertEquals("onContactRequest alice@", bob.await("onContactRequest"));

        bob.session.acceptRequest("alice@");
        await("bob authorised alice", () -> contact("bob@").getType() == 2 && contact("bob@").getStatus() == 0);
        assertRow(midlet.contactList, "bob");
        // bob.await removed the first request from bob.events, so any onContactRequest still there
        // would be a second one.
        assertTrue("bob was asked once: " + bob.events, !bob.events.toString().contains("onContactRequest"));
    }

    @Test
    public void b_seeAContactsPresence() throws Exception {
        // Any alert left from a_ is let run out first, so the alert awaited below is the presence
        // notice.
        awaitNoAlert();
        // Status 2 set by bob shows on the phone as status 3; the notice must begin with his id
        // and must not print a missing value as null.
        bob.session.setStatus((byte) 2, "");
        await("bob is away", () -> contact("bob@").getStatus() == 3);
        String notice = awaitAlert("bob@");
        assertTrue(notice, notice.startsWith("bob@") && notice.indexOf("null") == -1);
    }

    @Test
    public void c_chatSendReceiveAndReadTheHistory() throws Exception {
        openChatWith("bob");
        send("hello bob");
        assertTrue(bob.await("onMessage").endsWith("alice@ hello bob"));
        awaitScreen(midlet.chatCanvas);
        bob.session.sendMessage("1", "alice@", "hi alice".getBytes(), false, (byte) 0);
        // The reply arrives asynchronously, so the history is polled until both messages are in;
        // it is kept in order, with alice's own message first and marked as not received.
        await("two messages", () -> messages("bob@") != null && messages("bob@").length == 2);
        Packet[] history = messages("bob@");
        assertTrue(new String(history[0].getText()).endsWith("hello bob"));
        assertTrue(!history[0].isReceived());
        assertTrue(new String(history[1].getText()).endsWith("hi alice"));
        assertTrue(history[1].isReceived());
    }

    @Test
    public void d_aReceivedMessageIsDrawnOnTheChatScreen() throws Exception {
        // The chat screen is painted into an image as wide as itself and 200 pixels high; pixels
        // whose colour, with alpha masked off, equals 0x0000A0 are counted as received text, and
        // more than 20 of them show the reply was drawn.
        Image image = Image.createImage(midlet.chatCanvas.getWidth(), 200);
        Graphics g = image.getGraphics();
        midlet.chatCanvas.paint(g);
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int received = 0;
        for (int p : rgb) {
            if ((p & 0xFFFFFF) == 0x0000A0) {
                received++;
            }
        }
        assertTrue("pixels of received text: " + received, received > 20);
        // a line narrower than a character still ends: each character takes a line of its own
        assertNotNull(onPhone(() -> MIMConnectME.renderer.drawText(g, "hi".getBytes(), 12, 0, 12, 15, true)));
    }

    @Test
    public void e_renameAContact() throws Exception {
        // buddyInfoCommand is pressed on the chat screen that d_ left up; view 17 takes the new
        // name, and OK stores it.
        press(CommandStrings.buddyInfoCommand);
        awaitForm(17);
        MIMConnectME.form.setNewName("Bobby");
        press(CommandStrings.OK);
        await("renamed", () -> "Bobby".equals(contact("bob@").getName()));
        // Two BACKs go from the form to the chat and from the chat to the contact list, whose row
        // is now labelled Bobby.
        press(CommandStrings.BACK);
        awaitScreen(midlet.chatCanvas);
        press(CommandStrings.BACK);
        awaitScreen(midlet.contactList);
        assertRow(midlet.contactList, "Bobby");
    }

    /** Opens the requests list, picks the only request and answers it: 0 accepts, 1 denies. */
    static void answerTheRequestOf(String id, int action) throws Exception {
        // The request reaches the phone asynchronously, so the requests store of type 3 must hold
        // an entry before it is opened through row 1.
        await("a request", () -> entries("requests", 3) != null);
        awaitScreen(midlet.contactList);
        select(1);
        awaitScreen(midlet.recentList);
        // Row 1 opens recentList as kind 1, row 0 is the only request, and view 20 offers the
        // answers as item 2.
        assertEquals(1, midlet.recentList.kind);
        assertRow(midlet.recentList, id);
        select(0);
        awaitForm(20);
        ((ChoiceGroup) MIMConnectME.form.get(2)).setSelectedIndex(action, true);
        press(CommandStrings.OK);
    }

    @Test
    public void f_acceptAnIncomingRequestAndAddTheAskerBack() throws Exception {
        // carol asks to add alice, and onContactAdded confirms it on carol's side before the phone
        // answers.
        carol.session.addContact("alice@", "alice", null, (byte) 0);
        carol.await("onContactAdded");
        answerTheRequestOf("carol@", 0);
        // After the accept, view 13 is shown; CONFIRM there sends alice's own request back to
        // carol, which carol receives as onContactRequest.
        awaitForm(13);
        assertEquals("onRequestGranted alice@", carol.await("onRequestGranted"));
        press(CommandStrings.CONFIRM);
        awaitScreen(midlet.contactList);
        assertEquals("onContactRequest alice@", carol.await("onContactRequest"));
        assertNotNull(contact("carol@"));
        // The answered request is gone, so the requests store reads null.
        assertNull(entries("requests", 3));
    }

    @Test
    public void g_denyAnIncomingRequest() throws Exception {
        // dave is denied through choice 1; he is told by onRemovedByContact and never becomes a
        // contact on the phone.
        User dave = online("dave");
        dave.session.addContact("alice@", "alice", null, (byte) 0);
        answerTheRequestOf("dave@", 1);
        awaitScreen(midlet.contactList);
        assertEquals("onRemovedByContact alice@", dave.await("onRemovedByContact"));
        assertNull(contact("dave@"));
    }

    @Test
    public void h_messagesFromAStrangerOpenAsAChatAndTheStrangerCanBeAdded() throws Exception {
        User eve = online("eve");
        eve.session.sendMessage("1", "alice@", "who am I".getBytes(), false, (byte) 0);
        // A message from someone not in the list lands in the others store of type 4, opened
        // through row 2 as recentList kind 2.
        await("others list", () -> entries("others", 4) != null);
        awaitScreen(midlet.contactList);
        select(2);
        awaitScreen(midlet.recentList);
        assertEquals(2, midlet.recentList.kind);
        assertRow(midlet.recentList, "eve@");
        select(0);
        awaitScreen(midlet.chatCanvas);
        assertTrue(new String(messages("eve@")[0].getText()).endsWith("who am I"));
        // detailsCommand on that chat adds the sender: eve gets a request, her entry gets type 1,
        // and she leaves the others store.
        press(CommandStrings.detailsCommand);
        awaitScreen(midlet.contactList);
        assertEquals("onContactRequest alice@", eve.await("onContactRequest"));
        assertEquals(1, contact("eve@").getType());
        assertNull(entries("others", 4));
    }

    @Test
    public void i_writeToAnyUser() throws Exception {
        User frank = online("frank");
        press(CommandStrings.WRITE_TO_ANY);
        awaitForm(16);
        // The id without '@' is refused on view 16 too, this time with the WRITE command.
        refuseAnIdWithoutAt("frank", CommandStrings.WRITE, 16);
        writeTo("frank@", "hello stranger");
        assertTrue(frank.await("onMessage").endsWith("alice@ hello stranger"));
        // After a send the write-to-any form comes back, so a second id can be written at once.
        awaitForm(16);

        writeTo("nobody@", "anyone?");
        awaitAlert("unknown user: nobody@");
        // press lets the unknown-user alert run out; the first BACK returns to view 16, and the
        // second leaves it for the contact list that j_ awaits.
        press(CommandStrings.BACK);
        awaitForm(16);
        press(CommandStrings.BACK);
    }

    @Test
    public void j_aMessageToSeveralContacts() throws Exception {
        awaitScreen(midlet.contactList);
        press(CommandStrings.MULTI_MESSAGE);
        awaitScreen(midlet.selectForm);
        for (int i = 0; i < MIMConnectME.selectChoice.size(); i++) {
            String label = MIMConnectME.selectChoice.getString(i);
            // Rows are matched by label, with Bobby being bob's name since e_; every other row is
            // cleared, so only those two get the message.
            MIMConnectME.selectChoice.setSelectedIndex(i, label.equals("Bobby") || label.equals("carol"));
        }
        press(CommandStrings.DONE);
        typeAndSend("to you both");
        assertTrue(bob.await("onMessage").endsWith("alice@ to you both"));
        assertTrue(carol.await("onMessage").endsWith("alice@ to you both"));
        // After sending, the selection form comes back, and BACK leaves it.
        awaitScreen(midlet.selectForm);
        press(CommandStrings.BACK);
    }

    static void refresh() throws Exception {
        // OPTIONS opens view 14, CONFIRM there starts the refresh, and view 19 is where the
        // pending contacts are answered.
        awaitScreen(midlet.contactList);
        press(CommandStrings.OPTIONS);
        awaitForm(14);
        press(CommandStrings.CONFIRM);
        awaitForm(19);
    }

    @Test
    public void k_refreshTheContactListAcceptingTwoAndSkippingTheRest() throws Exception {
        // bob authorised alice, carol and eve were asked by her: all three are pending, in list order
        refresh();
        press(CommandStrings.OK);
        // Each OK is followed by a wait until that contact is in the store, so the next OK answers
        // the next one in order; SKIP_ALL drops what is left.
        await("bob back", () -> contact("bob@") != null);
        press(CommandStrings.OK);
        await("carol back", () -> contact("carol@") != null);
        press(CommandStrings.SKIP_ALL);
        awaitScreen(midlet.contactList);
        // bob, who authorised alice, comes back as type 2; carol, who was only asked, comes back
        // as type 1; and eve is not added.
        assertEquals(2, contact("bob@").getType());
        assertEquals(1, contact("carol@").getType());
        assertNull(contact("eve@"));
    }

    @Test
    public void l_aContactWhoRemovesAliceIsRemoved() throws Exception {
        // carol's removal of alice must reach the phone, which drops her entry with no step from
        // the user.
        carol.session.removeContact("alice@");
        carol.await("onContactRemoved");
        await("carol gone", () -> contact("carol@") == null);
    }

    @Test
    public void m_removeAContact() throws Exception {
        // The row is found as bob, the name it has after the refresh of k_; contactMenuCommand
        // opens view 12, where CONFIRM removes him on both sides.
        openChatWith("bob");
        press(CommandStrings.contactMenuCommand);
        awaitForm(12);
        press(CommandStrings.CONFIRM);
        awaitScreen(midlet.contactList);
        assertNull(contact("bob@"));
        assertEquals("onRemovedByContact alice@", bob.await("onRemovedByContact"));
    }

    @Test
    public void n_refreshTheContactListSkippingARequest() throws Exception {
        // Only eve is pending now; SKIP leaves her out, and the contact list comes back.
        refresh();
        press(CommandStrings.SKIP);
        awaitScreen(midlet.contactList);
        assertNull(contact("eve@"));
    }

    @Test
    public void o_exitWhileLoggedInWaitsForTheLogoutAndReturns() throws Exception {
        awaitScreen(midlet.contactList);
        // as the window closes the MIDlet: off the phone's event thread, the logout's answer a second late
        Thread exit = new Thread(() -> {
            try {
                // Exceptions from destroyApp are ignored; the test checks only that the thread
                // ends.
                midlet.destroyApp(true);
            } catch (Exception ex) {
            }
        });
        // The thread is a daemon, so a destroyApp that never returns cannot keep the JVM running
        // after the test.
        exit.setDaemon(true);
        // The server's monitor is held for one second while the exit thread starts; join then
        // gives destroyApp up to five more seconds to return.
        synchronized (server) {
            exit.start();
            Thread.sleep(1000);
        }
        exit.join(5000);
        assertTrue("destroyApp returned", !exit.isAlive());
        // The server's private online map is read by reflection under the same monitor, and alice
        // must have been taken off it by the logout.
        Field online = ImServer.class.getDeclaredField("online");
        online.setAccessible(true);
        synchronized (server) {
            assertTrue("alice offline", !((Map<?, ?>) online.get(server)).containsKey("alice"));
        }
    }
}
