/*
 * Runs the MIDlet through saving an auto-login account, adding a contact and confirming a settings
 * form, then destroys it and checks what each record store holds. It then starts a second MIDlet
 * in the same JVM and checks that this one reloads the account, connects without any key press and
 * shows the stored contact. Last, it closes the server and restarts once more to see where a
 * failed start ends. Each press or select waits first for the screen it acts on.
 */
package melridex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** What the phone keeps: the account, the settings and the contacts outlive the MIDlet. */
public class RestartTest extends MidletDriver {

    @Test
    public void accountSettingAndContactSurviveARestartAndTheAccountLogsInByItself() throws Exception {
        startPhoneAndServer();
        // Alice exists on the server only as an account, so the only way she comes online is the
        // phone logging in as her.
        new User().register("alice", "pw");
        User bob = online("bob");
        startMidlet();

        awaitScreen(midlet.mainMenu);
        select(0);
        awaitForm(11);
        MIMConnectME.form.setLogin("alice");
        MIMConnectME.form.setLoginPassword("pw");
        // This flag, saved with the account, is what the restarted MIDlet acts on when it connects
        // by itself further down.
        MIMConnectME.form.setAutoLogin(true);
        press(CommandStrings.SAVE);
        awaitScreen(midlet.contactList);
        press(CommandStrings.ADD_CONTACT);
        awaitForm(15);
        ((TextField) MIMConnectME.form.get(2)).setString("bob@");
        press(CommandStrings.OK);
        awaitScreen(midlet.contactList);
        press(CommandStrings.SETTINGS);
        select(1);
        select(0);
        awaitForm(4);
        press(CommandStrings.OK);
        awaitScreen(midlet.mainMenu);
        press(CommandStrings.EXIT);
        awaitForm(11);
        // The stores are counted only after destroyApp, so the counts show what the MIDlet leaves
        // behind once it has stopped.
        midlet.destroyApp(true);

        // each store holds its own records: one account, the eight settings, one contact
        assertEquals(1, count("account"));
        assertEquals(8, count("settings"));
        assertEquals(1, count("contacts"));

        // a phone loads the MIDlet's classes afresh; in this one JVM the old screens first let go
        // of the static items (logo, contact choice) that the new ones append
        MIMConnectME previous = midlet;
        MIMConnectME.form.delete(0);
        previous.selectForm.delete(0);
        startMidlet();
        // A new MIDlet object shows the state seen next came through startMidlet and not through
        // the old instance.
        assertTrue(midlet != previous);
        assertEquals("alice", MIMConnectME.account.getLogin());
        assertTrue(MIMConnectME.account.isAutoLogin());
        await("logged in by itself", () -> screen() == midlet.contactList && MIMConnectME.session.isConnected());
        assertNotNull(onPhone(() -> midlet.store.findContact("bob@")));
        assertRow(midlet.contactList, "bob");
        assertEquals(1, MIMConnectME.settings.size());

        // with the server gone, the failed auto-login comes back to the login screen
        server.close();
        // The alert is awaited before restarting, so the next start meets a server that is already
        // closed.
        awaitAlert("Exception");
        previous = midlet;
        MIMConnectME.form.delete(0);
        previous.selectForm.delete(0);
        startMidlet();
        // With no server to log in to, the restarted MIDlet ends on form 11, the same form it
        // showed after EXIT, and not on the contact list.
        awaitForm(11);
    }

    static int count(String store) throws Exception {
        // The false flag opens without creating, so a store the MIDlet never wrote makes this
        // throw instead of counting zero.
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getNumRecords();
        } finally {
            // Closing in finally pairs every open with a close even when getNumRecords fails.
            rs.closeRecordStore();
        }
    }
}
