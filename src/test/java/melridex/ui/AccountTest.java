/*
 * Drives one phone user through a fixed sequence against a fresh server: registration with two
 * linked ids, a refused and then an accepted login, the settings menus, setting the own status,
 * disconnecting, and losing the server. The tests run in name order, and each starts on the screen
 * the one before it left, so a_ through g_ must keep their letters. The MIDlet is started once for
 * the whole class.
 */
package melridex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One user on the phone: registration, linking, logging in, settings, status, logging out. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest extends MidletDriver {

    @BeforeClass
    public static void start() throws Exception {
        // startPhoneAndServer comes first, so the MIDlet starts with empty record stores and with
        // the server address already set.
        startPhoneAndServer();
        startMidlet();
    }

    /**
     * Writes text into item number item of the shown form; it throws ClassCastException if that
     * item is not a TextField.
     */
    static void type(int item, String text) {
        ((TextField) MIMConnectME.form.get(item)).setString(text);
    }

    @Test
    public void a_registerThenLinkAnEmailAndAPhone() throws Exception {
        awaitScreen(midlet.mainMenu);
        // Row 1 of the start menu opens view 7, and each of views 7 to 10 is confirmed before the
        // next one is awaited.
        select(1);
        awaitForm(7);
        type(1, "carol");
        type(3, "secret");
        type(4, "carol@mail.example");
        type(5, "+441234567890");
        type(6, "Carol");
        type(7, "Jones");
        press(CommandStrings.OK);
        awaitForm(8);
        press(CommandStrings.PROCEED);
        awaitForm(9);
        type(1, "carol@work.example");
        type(3, "secret");
        press(CommandStrings.OK);
        awaitForm(10);
        type(1, "70001234");
        type(3, "secret");
        press(CommandStrings.OK);
        awaitScreen(midlet.mainMenu);
        assertEquals(1, midlet.mainMenu.state);

        // the e-mail is linked to carol: nobody else may link it
        User dave = new User();
        // A second Session registers dave and then asks to link the e-mail already linked by the
        // phone user in view 9, which the server must refuse with onLinkError.
        dave.register("dave", "pw");
        dave.session.requestAccount("carol@work.example", "pw", (byte) 2, "dave", "pw");
        assertTrue(dave.await("onLinkError").endsWith("linked to another account: carol@work.example"));
    }

    @Test
    public void b_wrongPasswordShowsTheServersAnswerOnTheLoginScreen() throws Exception {
        awaitScreen(midlet.mainMenu);
        select(0);
        awaitForm(11);
        MIMConnectME.form.setLogin("carol");
        MIMConnectME.form.setLoginPassword("wrong");
        press(CommandStrings.SAVE);
        awaitAlert("wrong password");
        awaitForm(11);
        // A refused login leaves the login form under the alert; BACK returns to the main menu,
        // where logIn in c_ expects to begin.
        press(CommandStrings.BACK);
    }

    @Test
    public void c_loginTypedOnTheLoginScreenConnects() throws Exception {
        logIn("carol", "secret");
        assertEquals("carol", MIMConnectME.account.getLogin());
    }

    @Test
    public void d_settingsMenusOpenTheirScreens() throws Exception {
        press(CommandStrings.SETTINGS);
        awaitScreen(midlet.mainMenu);
        // SETTINGS reuses mainMenu in state 3; each select below moves it to another state or
        // opens a form, and each BACK is checked against the state it should return to.
        assertEquals(3, midlet.mainMenu.state);
        select(0);
        awaitForm(5);
        press(CommandStrings.BACK);
        awaitScreen(midlet.mainMenu);
        select(1);
        await("state 2", () -> midlet.mainMenu.state == 2);
        select(0);
        awaitForm(4);
        ((ChoiceGroup) MIMConnectME.form.get(2)).setSelectedIndex(0, true);
        // OK must bring back mainMenu in state 2; the screen check keeps the wait from passing
        // while the form is still shown, since the state is already 2 then.
        press(CommandStrings.OK);
        await("state 2", () -> screen() == midlet.mainMenu && midlet.mainMenu.state == 2);
        press(CommandStrings.BACK);
        await("state 3", () -> midlet.mainMenu.state == 3);
        select(2);
        await("state 4", () -> midlet.mainMenu.state == 4);
        select(1);
        awaitForm(10);
        press(CommandStrings.BACK);
        await("state 4", () -> screen() == midlet.mainMenu && midlet.mainMenu.state == 4);
        press(CommandStrings.BACK);
        await("state 3", () -> midlet.mainMenu.state == 3);
        press(CommandStrings.BACK);
        awaitScreen(midlet.contactList);
    }

    @Test
    public void e_setOwnStatus() throws Exception {
        // Row 0 of the contact list opens view 18, where the status is chosen.
        select(0);
        awaitForm(18);
        MIMConnectME.form.setStatus(3);
        press(CommandStrings.SET_STATUS);
        awaitScreen(midlet.contactList);
        // The account's status is polled rather than asserted once, so a later update still passes
        // within the wait.
        await("status 3", () -> MIMConnectME.account.getStatus() == 3);
    }

    @Test
    public void f_disconnectReturnsToTheLoginScreen() throws Exception {
        press(CommandStrings.DISCONNECT);
        awaitForm(11);
        assertTrue(!MIMConnectME.session.isConnected());
    }

    @Test
    public void g_alertWhenTheServerIsGone() throws Exception {
        // BACK leaves the login form f_ ended on, for the main menu that logIn expects.
        press(CommandStrings.BACK);
        logIn("carol", "secret");
        // Closing the server under a live session must reach the phone as an alert, and both the
        // session and MIMConnectME.connected must end false; the server stays closed, so this test
        // must come last.
        server.close();
        awaitAlert("java.io");
        await("disconnected", () -> !MIMConnectME.session.isConnected() && !MIMConnectME.connected);
    }
}
