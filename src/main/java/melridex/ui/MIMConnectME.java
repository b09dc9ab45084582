/*
 * Runs an instant-messaging client as a MIDlet. It builds the screens, handles the commands from
 * its screens in commandAction, and reacts to Session results through the ImListener callbacks. A
 * typical action switches the shared ConnectForm to the waiting screen 6 and sends a Session
 * request. The matching callback later calls stopWaiting, updates the RecordStoreManager and shows
 * the outcome with showAlert. Display, form, alert, lastScreen, the icons and the settings table
 * are static and shared by showScreen and showAlert. The contact list keeps four fixed rows above
 * one row per stored contact, so contact i sits at row i + 4 and selectChoice mirrors the rows
 * from 4 on.
 */
package melridex.ui;

import app.net.packet.BlobEntry;
import app.net.packet.DetailEntry;
import app.net.packet.LinkEntry;
import app.net.packet.MessageType;
import app.net.packet.NameEntry;
import app.net.packet.MailEntry;
import app.net.packet.PhoneEntry;
import app.net.packet.Record;
import app.net.packet.ServiceDescriptor;
import app.net.packet.TableRecord;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import melridex.im.storage.ImListener;
import melridex.im.storage.RecordStoreManager;
import melridex.im.storage.Session;
import melridex.im.store.Contact;
import melridex.im.store.ServerEntry;
import melridex.layout.ByteBuffer;
import melridex.layout.RichTextRenderer;

public class MIMConnectME extends MIDlet implements CommandListener, ImListener
{
    /**
     * Created in the constructor inside the image try block, so it stays null if creation throws.
     */
    public static RichTextRenderer renderer = null;
    public static ByteBuffer byteBuffer = null;
    /**
     * The screen that an alert falls back to. Both showScreen overloads update it, except when the
     * connect form is shown while it waits.
     */
    public static Displayable lastScreen = null;
    /**
     * Opened in the constructor with this MIDlet as listener. Every network request goes through
     * it, and its answers come back as the on... callbacks below.
     */
    static Session session;
    /**
     * Advanced by nextMessageId before each send. Its decimal text is the message id, and it wraps
     * from 127 to -128.
     */
    static byte messageCounter = 0;
    RecordStoreManager store = null;
    /**
     * Queue of roster ServiceDescriptor items. The head at index 0 is what screen 19 shows.
     * onRoster fills it, and screen 19 and acceptPendingRequest remove from it. loadResources
     * creates it, so it exists only after the first successful open.
     */
    Vector pendingRequests = null;
    /**
     * The contact that chat, rename, remove, accept and deny act on. onRequestAccepted and
     * onRequestDenied read its id, so it must still name the request when their answer arrives.
     */
    ServerEntry selectedContact = null;
    /**
     * Lower-cased, trimmed login of the stored account. onOpen compares the login typed in the
     * form against it to decide whether the stores of another account must be wiped.
     */
    String currentLogin = null;
    /**
     * Account loaded from the store. When it is null at start, startApp shows the main menu
     * instead of logging in.
     */
    static Contact account = null;
    /**
     * Maps a few setting keys to either strings[25], meaning enabled, or strings[18]. The keys
     * read here must be present: get returns null otherwise, and the toString and equals calls on
     * the result would throw.
     */
    public static Hashtable settings = new Hashtable();
    public static Image[] startImages = new Image[3];
    public static Image extraImage1 = null;
    public static Image statusIcon2 = null;
    public static Image statusIcon0 = null;
    public static Image statusIcon1 = null;
    public static Image statusIcon5 = null;
    public static Image statusIcon3 = null;
    public static Image statusIcon6 = null;
    public static Image statusIcon4 = null;
    public static Image unreadStatusIcon1 = null;
    public static Image unreadStatusIcon0 = null;
    public static Image unreadStatusIcon5 = null;
    public static Image unreadStatusIcon4 = null;
    public static Image unreadStatusIcon6 = null;
    public static Image unreadStatusIcon3 = null;
    public static Image unreadStatusIcon2 = null;
    public static Image iconEdit = null;
    public static Image iconAdd = null;
    public static Image extraImage4 = null;
    public static Image firstListEmptyIcon = null;
    public static Image firstListIcon = null;
    public static Image secondListEmptyIcon = null;
    public static Image secondListIcon = null;
    public static Image extraImage5 = null;
    public static Image extraImage6 = null;
    public static Image extraImage7 = null;
    public static Image extraImage8 = null;
    public static Image extraImage9 = null;
    /**
     * Read by onStatusChanged: when true, status 0 is saved instead of the status chosen on the
     * form.
     */
    static boolean useDefaultStatus = false;
    /**
     * sendingToOther and broadcasting decide which send call SEND makes and which screen BACK and
     * the send callbacks return to. Each path sets them before the message box is shown.
     */
    static boolean sendingToOther = false;
    static boolean broadcasting = false;
    static boolean spareFlag1 = false;
    static boolean spareFlag2 = false;
    /**
     * When true, destroyApp skips the disconnect and the wait.
     */
    static boolean skipLogout = false;
    /**
     * Set first thing in destroyApp. onDisconnected then only releases the wait instead of showing
     * the login screen.
     */
    static boolean exiting = false;
    /**
     * Set by the close-related callbacks and by the cancel command, and polled by the loop in
     * destroyApp. Being volatile, a write from another thread is seen by that loop.
     */
    static volatile boolean sessionClosed = false;
    /**
     * True from onOpen until an open error, or until an error whose message type is SESSION,
     * DEFAULT or MARKER.
     */
    static boolean connected = false;
    /**
     * One form reused for many screens, chosen by number through setScreen. Screen 6 is shown
     * while a request is outstanding, and the callbacks end it with stopWaiting.
     */
    static ConnectForm form = null;
    /**
     * Row 0 shows the account status, row 1 the request counter, row 2 the counter for messages
     * from non-contacts, and row 3 does nothing when selected. Contacts follow from row 4.
     */
    MenuList contactList = null;
    StateMenu mainMenu = null;
    /**
     * Shows one of two lists, picked by its kind field: 1 for stored requests and 2 for senders
     * outside the contact list.
     */
    EntryList recentList = null;
    MessageCanvas chatCanvas = null;
    /**
     * Reloaded from the store before each use. fillEntryList also writes request or other entries
     * into it, so it does not always hold contacts.
     */
    ServerEntry[] entries = null;
    static Alert alert = null;
    static Display display = null;
    Form selectForm = null;
    /**
     * Multiple-choice group that refreshContactList fills from contact rows 4 onward. Its index i
     * therefore matches entries[i] of getContacts.
     */
    static ChoiceGroup selectChoice = new ChoiceGroup(decodeString(decodeChars("")), Choice.MULTIPLE);
    /**
     * Contact ids handed to connect on login and to sendBroadcast for a multi-message.
     */
    Vector recipients = new Vector();
    Vector otherRecipients = new Vector();
    /**
     * Text box for outgoing messages, limited to 400 characters of any input.
     */
    TextBox messageBox = null;
    /**
     * Table of UI texts, keys and resource names, built when the class loads by passing each
     * literal through decodeChars and then decodeString. Code throughout refers to an entry only
     * by its index.
     */
    private static String[] strings = {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    /**
     * The session is opened before anything else, so it exists for every later callback.
     */
    public MIMConnectME() {
        session = Session.open(strings[106], this);
        display = Display.getDisplay(this);
        byteBuffer = new ByteBuffer();
        alert = new Alert(strings[105]);
        try {
            renderer = RichTextRenderer.create((byte) 0);
            // One try block covers every load, so the first failure leaves that image and all the
            // ones after it null.
            startImages[0] = Image.createImage(strings[112]);
            startImages[1] = Image.createImage(strings[114]);
            startImages[2] = Image.createImage(strings[117]);
            extraImage1 = Image.createImage(strings[108]);
            statusIcon2 = Image.createImage(strings[107]);
            statusIcon0 = Image.createImage(strings[118]);
            statusIcon1 = Image.createImage(strings[111]);
            statusIcon5 = Image.createImage(strings[116]);
            statusIcon3 = Image.createImage(strings[113]);
            statusIcon4 = Image.createImage(strings[115]);
            extraImage9 = Image.createImage(strings[110]);
            extraImage6 = Image.createImage(strings[120]);
            extraImage7 = Image.createImage(strings[109]);
            extraImage8 = Image.createImage(strings[119]);
        }
        catch (Exception ex) {
        }
        // The main menu exists from construction, because startApp may show it before any login.
        this.mainMenu = new StateMenu();
        this.mainMenu.setCommandListener(this);
        this.store = new RecordStoreManager();
        try {
            // A failure to load the account or to initialize the store ends the MIDlet through
            // exit.
            account = this.store.loadAccount();
            this.store.initialize();
        }
        catch (Exception ex) {
            this.exit();
        }
    }

    /**
     * With no stored account, or with auto-login off, the main menu opens in mode 1. With
     * auto-login on, the ids of all stored contacts go into recipients, and login starts at once
     * with the stored credentials and address.
     */
    @Override
    public void startApp() {
        if (account == null) {
            this.mainMenu.setMode((byte) 1);
            showScreen(this.mainMenu);
            return;
        }
        if (account.isAutoLogin()) {
            // recipients is emptied first, so ids from an earlier start are not sent twice.
            this.recipients.removeAllElements();
            this.entries = this.store.getContacts();
            if (this.entries != null && this.entries.length > 0) {
                for (int length = this.entries.length, i = 0; i < length; ++i) {
                    this.recipients.addElement(this.entries[i].getId());
                }
            }
            form = new ConnectForm();
            form.setCommandListener(this);
            // the login screen is the one that a failed auto-login comes back to
            form.setScreen(11, null, null);
            showScreen(form);
            form.setScreen(6, null, null);
            showScreen(form);
            this.initAccount();
            // sent once the account is set up: its answer may come before startApp returns
            session.connect(account.getLogin().trim().toLowerCase() + "" + strings[10], account.getPassword().trim(), account.getAddress(), (byte) 0, this.recipients, (byte) 0, null, (short) 250);
            return;
        }
        this.mainMenu.setMode((byte) 1);
        showScreen(this.mainMenu);
    }

    /**
     * With no account, it creates a blank one with status 1 and saves it, exiting if the save
     * fails. Otherwise it recomputes currentLogin, resets the status to 1 and copies login,
     * password and auto-login into the form. That branch needs form to be non-null, and both
     * callers create it first.
     */
    private void initAccount() {
        if (account == null) {
            this.currentLogin = "";
            account = new Contact("", "", "", strings[106], 1, false);
            if (this.store.saveAccount(account)) {
                return;
            }
            this.exit();
            return;
        }
        this.currentLogin = account.getLogin().trim().toLowerCase();
        account.setStatus(1);
        form.setLogin(account.getLogin().trim());
        form.setLoginPassword(account.getPassword());
        form.setAutoLogin(account.isAutoLogin());
    }

    /**
     * There are three cases. With skipLogout the wait is marked done at once. While connected, it
     * disconnects, shows the waiting screen with a cancel command and then waits. Otherwise there
     * is nothing to wait for.
     */
    @Override
    public void destroyApp(final boolean unconditional) throws MIDletStateChangeException {
        exiting = true;
        boolean waitForClose;
        if (skipLogout) {
            sessionClosed = true;
            waitForClose = false;
        }
        else if (session.isConnected() && connected) {
            session.disconnect();
            form.setScreen(6, null, null);
            form.addCommand(CommandStrings.CANCEL_CONNECTION);
            showScreen(form);
            waitForClose = true;
        }
        else {
            waitForClose = false;
        }
        // The wait ends when sessionClosed is set by onDisconnected while exiting, by
        // onDisconnectError, onError, onAccount or onAccountChange, or by CANCEL_CONNECTION on the
        // waiting form.
        if (waitForClose) {
            // busy-waits until the session reports that it has been closed
            while (!sessionClosed) {
            }
        }
        ConnectForm.running = false;
        // Messages and non-contact entries are dropped on exit, and contacts are marked offline,
        // so the next start shows no stale presence.
        this.store.deleteRecordStore("others");
        this.store.deleteRecordStore("messages");
        this.store.setContactsOffline();
    }

    /**
     * Called from onOpen. Each image is loaded only while still null, and each screen is built
     * only once, so a reconnect reuses them.
     */
    private void loadResources() throws Exception {
        // art that can't be found stays null: lists, items and forms show without it
        try {
            if (statusIcon6 == null) {
                statusIcon6 = Image.createImage(strings[62]);
            }
            if (unreadStatusIcon3 == null) {
                unreadStatusIcon3 = Image.createImage(strings[59]);
            }
            if (unreadStatusIcon2 == null) {
                unreadStatusIcon2 = Image.createImage(strings[65]);
            }
            if (unreadStatusIcon5 == null) {
                unreadStatusIcon5 = Image.createImage(strings[54]);
            }
            if (unreadStatusIcon4 == null) {
                unreadStatusIcon4 = Image.createImage(strings[70]);
            }
            if (unreadStatusIcon1 == null) {
                unreadStatusIcon1 = Image.createImage(strings[68]);
            }
            if (unreadStatusIcon0 == null) {
                unreadStatusIcon0 = Image.createImage(strings[56]);
            }
            if (unreadStatusIcon6 == null) {
                unreadStatusIcon6 = Image.createImage(strings[58]);
            }
            if (iconEdit == null) {
                iconEdit = Image.createImage(strings[66]);
            }
            if (iconAdd == null) {
                iconAdd = Image.createImage(strings[61]);
            }
            if (extraImage4 == null) {
                extraImage4 = Image.createImage(strings[69]);
            }
            if (firstListEmptyIcon == null) {
                firstListEmptyIcon = Image.createImage(strings[64]);
            }
            if (firstListIcon == null) {
                firstListIcon = Image.createImage(strings[60]);
            }
            if (secondListEmptyIcon == null) {
                secondListEmptyIcon = Image.createImage(strings[67]);
            }
            if (secondListIcon == null) {
                secondListIcon = Image.createImage(strings[71]);
            }
            if (extraImage5 == null) {
                extraImage5 = Image.createImage(strings[57]);
            }
        }
        catch (Exception ex) {
        }
        // Built here rather than in the constructor, because they show contact data that exists
        // only after login.
        if (this.contactList == null) {
            this.contactList = new MenuList();
            this.contactList.setCommandListener(this);
        }
        if (this.recentList == null) {
            this.recentList = new EntryList();
            this.recentList.setCommandListener(this);
        }
        if (this.selectForm == null) {
            this.selectForm = new Form(strings[63]);
            // The form offers SELECT, DONE, BACK and EXIT. DONE reads the ticked rows of
            // selectChoice.
            this.selectForm.addCommand(List.SELECT_COMMAND);
            this.selectForm.addCommand(CommandStrings.DONE);
            this.selectForm.addCommand(CommandStrings.BACK);
            this.selectForm.addCommand(CommandStrings.EXIT);
            this.selectForm.setCommandListener(this);
            this.selectForm.append(selectChoice);
        }
        if (this.messageBox == null) {
            this.messageBox = new TextBox(strings[55], "", 400, TextField.ANY);
            this.messageBox.setCommandListener(this);
            this.messageBox.addCommand(CommandStrings.SEND);
            this.messageBox.addCommand(CommandStrings.CLEAR);
            this.messageBox.addCommand(CommandStrings.EXIT);
            this.messageBox.addCommand(CommandStrings.BACK);
        }
        // Only pendingRequests remains; the early return keeps an existing queue instead of
        // replacing it.
        if (this.pendingRequests != null) {
            return;
        }
        this.pendingRequests = new Vector();
    }

    /**
     * Copies the account status into the form, then picks a keep-alive interval in milliseconds
     * and the row 0 label and icon. For example, status 2 sets 100000 ms and statusIcon2. Statuses
     * outside 0 to 4 change neither. Row 0 must exist, so contactList must already be built.
     */
    private void applyStatus() {
        form.setStatus(account.getStatus());
        switch (account.getStatus()) {
            case 0: {
                session.setKeepAlive(30000);
                this.contactList.set(0, strings[129], statusIcon0);
                return;
            }
            case 1: {
                session.setKeepAlive(60000);
                this.contactList.set(0, strings[126], statusIcon1);
                return;
            }
            case 2: {
                session.setKeepAlive(100000);
                this.contactList.set(0, strings[127], statusIcon2);
                return;
            }
            case 3: {
                session.setKeepAlive(150000);
                this.contactList.set(0, strings[128], statusIcon3);
                return;
            }
            case 4: {
                session.setKeepAlive(300000);
                this.contactList.set(0, strings[125], statusIcon4);
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Remembers the screen as lastScreen, then makes it current.
     */
    public static void showScreen(final Displayable displayable) {
        // the connect form is not remembered as last screen while it waits
        if (displayable == form) {
            if (!form.isWaiting()) {
                lastScreen = displayable;
            }
        }
        else {
            lastScreen = displayable;
        }
        display.setCurrent(displayable);
    }

    /**
     * Same lastScreen rule as the overload above. The alert is shown first and displayable follows
     * it when the alert is dismissed or times out.
     */
    public static void showScreen(final Alert alertScreen, final Displayable displayable) {
        if (displayable == form) {
            if (!form.isWaiting()) {
                lastScreen = displayable;
            }
        }
        else {
            lastScreen = displayable;
        }
        display.setCurrent(alertScreen, displayable);
    }

    @Override
    public void pauseApp() {
    }

    /**
     * A sequence of mostly independent if blocks keyed on the source screen and, for the connect
     * form, on its screen number. Because the blocks are separate, a later block sees any screen
     * change made by an earlier one in the same call. EXIT from any screen falls through to the
     * last block and disconnects.
     */
    public void commandAction(final Command command, final Displayable displayable) {
        if (displayable == this.mainMenu) {
            // The form is created here when the main menu is used before startApp has built it.
            if (form == null) {
                form = new ConnectForm();
                form.setCommandListener(this);
                this.initAccount();
            }
            // BACK moves from mode 2 or 4 to mode 3, from mode 3 to the contact list, and keeps
            // mode 1. These checks do not return, so the later blocks still run.
            final byte state = this.mainMenu.state;
            if (command == CommandStrings.BACK && state == 2) {
                this.mainMenu.setMode((byte) 3);
                showScreen(this.mainMenu);
            }
            else if (command == CommandStrings.BACK && state == 1) {
                this.mainMenu.setMode((byte) 1);
                showScreen(this.mainMenu);
            }
            else if (command == CommandStrings.BACK && state == 3) {
                showScreen(this.contactList);
            }
            else if (command == CommandStrings.BACK && state == 4) {
                this.mainMenu.setMode((byte) 3);
                showScreen(this.mainMenu);
            }
            // In mode 3, item 0 opens account screen 5, item 1 opens mode 2 and item 2 opens mode
            // 4.
            if (command == List.SELECT_COMMAND && state == 3) {
                switch (this.mainMenu.getSelectedIndex()) {
                    case 0: {
                        form.setScreen(5, null, null);
                        showScreen(form);
                        break;
                    }
                    case 1: {
                        this.mainMenu.setMode((byte) 2);
                        showScreen(this.mainMenu);
                        break;
                    }
                    case 2: {
                        this.mainMenu.setMode((byte) 4);
                        showScreen(this.mainMenu);
                        break;
                    }
                }
            }
            else if (command == List.SELECT_COMMAND && state == 2) {
                // In mode 2, the four items open option screens 4, 2, 1 and 3. Each is preset with
                // the stored value of its key: strings[49], [28], [46] and [30].
                switch (this.mainMenu.getSelectedIndex()) {
                    case 0: {
                        form.setScreen(4, null, null);
                        form.setOptionValue(settings.get(strings[49]).toString());
                        break;
                    }
                    case 1: {
                        form.setScreen(2, null, null);
                        form.setOptionValue(settings.get(strings[28]).toString());
                        break;
                    }
                    case 2: {
                        form.setScreen(1, null, null);
                        form.setOptionValue(settings.get(strings[46]).toString());
                        break;
                    }
                    case 3: {
                        form.setScreen(3, null, null);
                        form.setOptionValue(settings.get(strings[30]).toString());
                        break;
                    }
                }
                showScreen(form);
            }
            else if (command == List.SELECT_COMMAND && state == 1) {
                // In mode 1, item 0 opens login screen 11 prefilled from the account, item 1 opens
                // screen 7 and item 2 opens screen 0.
                switch (this.mainMenu.getSelectedIndex()) {
                    case 0: {
                        form.setScreen(11, null, null);
                        form.setLogin(account.getLogin());
                        form.setLoginPassword(account.getPassword());
                        showScreen(form);
                        break;
                    }
                    case 1: {
                        form.setScreen(7, null, null);
                        showScreen(form);
                        break;
                    }
                    case 2: {
                        form.setScreen(0, null, null);
                        showScreen(form);
                        break;
                    }
                }
            }
            else if (command == List.SELECT_COMMAND && state == 4) {
                // In mode 4, item 0 opens screen 9 and item 1 opens screen 10, the two linking
                // screens.
                switch (this.mainMenu.getSelectedIndex()) {
                    case 0: {
                        form.setScreen(9, null, null);
                        showScreen(form);
                        break;
                    }
                    case 1: {
                        form.setScreen(10, null, null);
                        showScreen(form);
                        break;
                    }
                }
            }
        }
        else if (displayable == this.selectForm) {
            if (command == CommandStrings.BACK) {
                showScreen(this.contactList);
            }
            else if (command == CommandStrings.DONE) {
                try {
                    // Set before the checks, so a later SEND on the message box goes to
                    // sendBroadcast.
                    broadcasting = true;
                    this.entries = this.store.getContacts();
                    if (this.entries != null && this.entries.length > 0) {
                        this.recipients.removeAllElements();
                        for (int size = selectChoice.size(), i = 0; i < size; ++i) {
                            if (selectChoice.isSelected(i)) {
                                this.recipients.addElement(this.entries[i].getId());
                            }
                        }
                        if (this.recipients.size() <= 0) {
                            showAlert(strings[17], 5000, false, AlertType.INFO);
                        }
                        else {
                            showScreen(this.messageBox);
                        }
                    }
                    else {
                        showAlert(strings[17], 5000, false, AlertType.WARNING);
                    }
                }
                catch (Exception ex) {
                }
            }
        }

        // Screen 18 changes the account status. Choosing the current status only warns. Otherwise
        // the form status is mapped to a session code: 2 to 1, 1 and 0 to 0, 3 to 2, and 4 to 3.
        // For example, status 3 sends code 2 with strings[31]. onStatusChanged later saves the
        // choice.
        if (form.getScreen() == 18 && displayable == form) {
            if (command == CommandStrings.BACK) {
                form.setStatus(account.getStatus());
                showScreen(this.contactList);
            }
            else if (command == CommandStrings.SET_STATUS) {
                if (form.getSelectedStatus() == account.getStatus()) {
                    showAlert(strings[41], 5000, false, AlertType.WARNING);
                }
                else {
                    if (form.getSelectedStatus() == 2) {
                        session.setStatus((byte) 1, strings[47]);
                    }
                    else if (form.getSelectedStatus() == 1) {
                        session.setStatus((byte) 0, strings[12]);
                    }
                    if (form.getSelectedStatus() == 0) {
                        session.setStatus((byte) 0, strings[13]);
                    }
                    else if (form.getSelectedStatus() == 3) {
                        session.setStatus((byte) 2, strings[31]);
                    }
                    if (form.getSelectedStatus() == 4) {
                        session.setStatus((byte) 3, strings[19]);
                    }
                    form.setScreen(6, null, null);
                    showScreen(form);
                }
            }
        }
        else if (displayable == form && form.getScreen() == 7) {
            if (command == CommandStrings.OK) {
                if (form.getRegistrationLogin().trim().equals("")) {
                    showAlert(strings[35], 5000, false, AlertType.ERROR);
                }
                else if (form.getPassword().trim().equals("")) {
                    showAlert(strings[29], 5000, false, AlertType.ERROR);
                }
                else if (form.getEmail().trim().equals("") || form.getEmail().trim().indexOf("") == -1
                        || form.getEmail().trim().indexOf("") == -1) {
                    showAlert(strings[26], 5000, false, AlertType.ERROR);
                }
                else if (form.getPhone().length() < 13) {
                    showAlert(strings[39], 5000, false, AlertType.ERROR);
                }
                else if (form.getFirstName().equals("")) {
                    showAlert(strings[52], 5000, false, AlertType.ERROR);
                }
                else if (form.getLastName().equals("")) {
                    showAlert(strings[36], 5000, false, AlertType.ERROR);
                }
                else {
                    try {
                        // Everything after the first phone character must parse as a long, or
                        // NumberFormatException leads to the same alert as a short phone. For
                        // example, "+123456789012" passes as 123456789012. The full phone, first
                        // character included, goes to register.
                        System.out.println(strings[15] + form.getPhone().substring(1).trim());
                        final String phone = form.getPhone().substring(1).trim();
                        Long.parseLong(phone);
                        session.register(form.getRegistrationLogin(), form.getPassword(), form.getPhone(), form.getNickname(), form.getEmail());
                        form.setScreen(6, null, null);
                        showScreen(form);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        showAlert(strings[39], 5000, false, AlertType.ERROR);
                    }
                }
            }
            else if (command == CommandStrings.BACK) {
                this.mainMenu.setMode((byte) 1);
                showScreen(this.mainMenu);
            }
        }
        else if (displayable == form && form.getScreen() == 8) {
            if (command == CommandStrings.PROCEED) {
                if (form.isLinkEmailChecked()) {
                    form.setScreen(9, null, null);
                    showScreen(form);
                }
                else if (form.isLinkPhoneChecked()) {
                    form.setScreen(10, null, null);
                    showScreen(form);
                }
                else {
                    this.mainMenu.setMode((byte) 1);
                    showScreen(this.mainMenu);
                }
            }
        }
        else if (displayable == form && form.getScreen() == 9) {
            if (command == CommandStrings.OK) {
                if (form.getLinkEmail().trim().indexOf("@") == 0) {
                    showAlert(strings[50], 5000, false, AlertType.ERROR);
                }
                else if (form.getPassword().trim().equals("")) {
                    showAlert(strings[44], 5000, false, AlertType.ERROR);
                }
                else {
                    session.requestAccount(form.getLinkEmail().trim(), form.getPassword(), (byte) 2, account.getLogin() + "" + strings[10], account.getPassword());
                    form.setScreen(6, null, null);
                    showScreen(form);
                }
            }
            else if (command == CommandStrings.BACK) {
                // BACK returns to link mode 4 while connected. Otherwise it goes on to phone
                // linking if that was also ticked, or else back to the menu.
                if (session.isConnected()) {
                    this.mainMenu.setMode((byte) 4);
                    showScreen(this.mainMenu);
                }
                else if (form.isLinkPhoneChecked()) {
                    form.setScreen(10, null, null);
                    showScreen(form);
                }
                else {
                    this.mainMenu.setMode((byte) 1);
                    showScreen(this.mainMenu);
                }
            }
        }
        else if (displayable == form && form.getScreen() == 10) {
            if (command == CommandStrings.OK) {
                if (form.getLinkPhone().trim().equals("")) {
                    showAlert(strings[33], 5000, false, AlertType.ERROR);
                }
                else if (form.getPassword().trim().equals("")) {
                    showAlert(strings[29], 5000, false, AlertType.ERROR);
                }
                else {
                    session.requestAccount(form.getLinkPhone(), form.getPassword(), (byte) 1, account.getLogin() + "" + strings[10], account.getPassword());
                    form.setScreen(6, null, null);
                    showScreen(form);
                }
            }
            else if (command == CommandStrings.BACK) {
                if (session.isConnected()) {
                    this.mainMenu.setMode((byte) 4);
                    showScreen(this.mainMenu);
                }
                else {
                    this.mainMenu.setMode((byte) 1);
                    showScreen(this.mainMenu);
                }
            }
        }

        // Screen 11 is login. It needs a non-empty login and password and a login without @.
        // Stored contact ids are sent only when the login matches currentLogin; for another
        // account, recipients stays empty.
        if (displayable == form && form.getScreen() == 11) {
            if (command == CommandStrings.SAVE) {
                if (!form.getLogin().trim().equals("") && !form.getLoginPassword().trim().equals("")
                        && form.getLogin().trim().indexOf("@") == -1) {
                    this.recipients.removeAllElements();
                    this.otherRecipients.removeAllElements();
                    if (form.getLogin().trim().toLowerCase().equals(this.currentLogin)) {
                        this.entries = this.store.getContacts();
                        this.recipients.removeAllElements();
                        if (this.entries != null && this.entries.length > 0) {
                            for (int length = this.entries.length, i = 0; i < length; ++i) {
                                this.recipients.addElement(this.entries[i].getId());
                            }
                        }
                    }
                    // The waiting screen is shown before connect, so the answer callback finds the
                    // form already waiting.
                    form.setScreen(6, null, null);
                    showScreen(form);
                    session.connect(form.getLogin().trim().toLowerCase() + "" + strings[10], form.getLoginPassword(), "", (byte) 0, this.recipients, (byte) 0, null, (short) 250);
                }
                else if (form.getLogin().trim().equals("")) {
                    showAlert(strings[33], 5000, false, AlertType.ERROR);
                }
                else if (form.getLoginPassword().trim().equals("")) {
                    showAlert(strings[29], 5000, false, AlertType.ERROR);
                }
                else if (form.getLogin().trim().indexOf("@") != -1) {
                    showAlert(strings[42], 5000, false, AlertType.ERROR);
                }
            }
            else if (command == CommandStrings.BACK) {
                this.mainMenu.setMode((byte) 1);
                showScreen(this.mainMenu);
            }
        }
        else if (displayable == form && form.getScreen() == 5) {
            if (command == CommandStrings.OK) {
                account.setLogin(form.getLogin().trim().toLowerCase());
                account.setPassword(form.getLoginPassword());
                account.setAutoLogin(form.isAutoLoginChecked());
                if (!this.store.saveAccount(account)) {
                    showAlert(strings[16], 5000, false, AlertType.ERROR);
                }
                else {
                    this.mainMenu.setMode((byte) 3);
                    showScreen(this.mainMenu);
                    showAlert(strings[38], 5000, false, AlertType.INFO);
                }
            }
            else if (command == CommandStrings.BACK) {
                this.mainMenu.setMode((byte) 3);
                showScreen(this.mainMenu);
            }
        }

        // Screens 4, 2, 1 and 3 share one pattern, each for its own key. EDIT sets the field to
        // strings[25]. OK stores strings[25] if the option is enabled and strings[18] otherwise,
        // first in settings, then in the store. A store failure shows an error, but the in-memory
        // value stays changed and the saved alert still follows.
        if (displayable == form && form.getScreen() == 4) {
            if (command == CommandStrings.EDIT) {
                form.setOptionValue(strings[25]);
            }
            else if (command == CommandStrings.BACK) {
                this.mainMenu.setMode((byte) 2);
                showScreen(this.mainMenu);
            }
            else if (command == CommandStrings.OK) {
                if (form.isOptionEnabled()) {
                    settings.put(strings[49], strings[25]);
                    try {
                        this.store.saveSetting(strings[49], strings[25]);
                    }
                    catch (Exception ex) {
                        showAlert(CommandStrings.join(strings[8], strings[27], ex, ""), 5000, false, AlertType.ERROR);
                    }
                }
                else {
                    settings.put(strings[49], strings[18]);
                    try {
                        this.store.saveSetting(strings[49], strings[18]);
                    }
                    catch (Exception ex) {
                        showAlert(CommandStrings.join(strings[8], strings[27], ex, ""), 5000, false, AlertType.ERROR);
                    }
                }
                this.mainMenu.setMode((byte) 2);
                showScreen(this.mainMenu);
                showAlert(strings[20], 5000, false, AlertType.INFO);
            }
        }
        else if (displayable == form && form.getScreen() == 2) {
            if (command == CommandStrings.EDIT) {
                form.setOptionValue(strings[25]);
            }
            else if (command == CommandStrings.BACK) {
                this.mainMenu.setMode((byte) 2);
                showScreen(this.mainMenu);
            }
            else if (command == CommandStrings.OK) {
                if (form.isOptionEnabled()) {
                    settings.put(strings[28], strings[25]);
                    try {
                        this.store.saveSetting(strings[28], strings[25]);
                    }
                    catch (Exception ex) {
                        showAlert(CommandStrings.join(strings[8], strings[27], ex, ""), 5000, false, AlertType.ERROR);
                    }
                }
                else {
                    settings.put(strings[28], strings[18]);
                    try {
                        this.store.saveSetting(strings[28], strings[18]);
                    }
                    catch (Exception ex) {
                        showAlert(CommandStrings.join(strings[8], strings[27], ex, ""), 5000, false, AlertType.ERROR);
                    }
                }
                this.mainMenu.setMode((byte) 2);
                showScreen(this.mainMenu);
                showAlert(strings[20], 5000, false, AlertType.INFO);
            }
        }
        else if (displayable == form && form.getScreen() == 1) {
            if (command == CommandStrings.EDIT) {
                form.setOptionValue(strings[25]);
            }
            else if (command == CommandStrings.BACK) {
                this.mainMenu.setMode((byte) 2);
                showScreen(this.mainMenu);
            }
            else if (command == CommandStrings.OK) {
                if (form.isOptionEnabled()) {
                    settings.put(strings[46], strings[25]);
                    try {
                        this.store.saveSetting(strings[46], strings[25]);
                    }
                    catch (Exception ex) {
                        showAlert(CommandStrings.join(strings[8], strings[27], ex, ""), 5000, false, AlertType.ERROR);
                    }
                }
                else {
                    settings.put(strings[46], strings[18]);
                    try {
                        this.store.saveSetting(strings[46], strings[18]);
                    }
                    catch (Exception ex) {
                        showAlert(CommandStrings.join(strings[8], strings[27], ex, ""), 5000, false, AlertType.ERROR);
                    }
                }
                this.mainMenu.setMode((byte) 2);
                showScreen(this.mainMenu);
                showAlert(strings[20], 5000, false, AlertType.INFO);
            }
        }
        else if (displayable == form && form.getScreen() == 3) {
            if (command == CommandStrings.EDIT) {
                form.setOptionValue(strings[25]);
            }
            else if (command == CommandStrings.BACK) {
                this.mainMenu.setMode((byte) 2);
                showScreen(this.mainMenu);
            }
            else if (command == CommandStrings.OK) {
                if (form.isOptionEnabled()) {
                    settings.put(strings[30], strings[25]);
                    try {
                        this.store.saveSetting(strings[30], strings[25]);
                    }
                    catch (Exception ex) {
                        showAlert(CommandStrings.join(strings[8], strings[27], ex, ""), 5000, false, AlertType.ERROR);
                    }
                }
                else {
                    settings.put(strings[30], strings[18]);
                    try {
                        this.store.saveSetting(strings[30], strings[18]);
                    }
                    catch (Exception ex) {
                        showAlert(CommandStrings.join(strings[8], strings[27], ex, ""), 5000, false, AlertType.ERROR);
                    }
                }
                this.mainMenu.setMode((byte) 2);
                showScreen(this.mainMenu);
                showAlert(strings[20], 5000, false, AlertType.INFO);
            }
        }

        // Screen 15 adds a contact. The id must be non-empty, types 0, 2 and 3 need an @ in it,
        // and an id already stored with kind 2 is refused. The id is sent lower-cased as both id
        // and name, and onContactAdded or onAddError ends the wait.
        if (displayable == form && form.getScreen() == 15) {
            if (command == CommandStrings.BACK) {
                showScreen(this.contactList);
            }
            else if (command == CommandStrings.OK) {
                if (form.getContactId().trim().equals("")) {
                    showAlert(CommandStrings.join(strings[33], "", "", ""), 5000, false, AlertType.ERROR);
                }
                else if ((form.getContactType() == 0 || form.getContactType() == 2 || form.getContactType() == 3)
                        && form.getContactId().indexOf("@") == -1) {
                    showAlert(CommandStrings.join(strings[14], "", "", ""), 5000, false, AlertType.ERROR);
                }
                else if (this.store.hasEntry(form.getContactId(), (byte) 2)) {
                    showAlert(strings[48], 5000, false, AlertType.ERROR);
                }
                else {
                    session.addContact(form.getContactId().trim().toLowerCase(), form.getContactId().trim().toLowerCase(), null, form.getContactType());
                    form.setScreen(6, null, null);
                    showScreen(form);
                }
            }
        }
        else if (form.getScreen() == 20 && displayable == form) {
            if (command == CommandStrings.BACK) {
                this.fillEntryList(this.recentList, 1, true);
                showScreen(this.recentList);
            }
            else if (command == CommandStrings.OK) {
                if (this.selectedContact != null) {
                    switch (form.getSelectedAction()) {
                        case 0: {
                            form.setScreen(6, null, null);
                            showScreen(form);
                            session.acceptRequest(this.selectedContact.getId());
                            break;
                        }
                        case 1: {
                            form.setScreen(6, null, null);
                            showScreen(form);
                            session.denyRequest(this.selectedContact.getId());
                            break;
                        }
                    }
                }
                else {
                    showAlert(CommandStrings.join(strings[11], strings[34], "", ""), 5000, false, AlertType.ERROR);
                }
            }
        }

        // selectedIndex is read before any branch, because the SELECT handling below maps it to a
        // row.
        if (displayable == this.contactList) {
            final int selectedIndex = this.contactList.getSelectedIndex();
            if (command == CommandStrings.OPTIONS) {
                form.setScreen(14, null, null);
                showScreen(form);
            }
            else if (command == CommandStrings.ADD_CONTACT) {
                // The list allows at most 12 contacts. For example, 16 rows means 12 contacts, and
                // adding is refused.
                if (this.contactList.size() - 4 >= 12) {
                    showAlert(strings[21], 5000, false, AlertType.WARNING);
                }
                else {
                    form.setScreen(15, null, null);
                    showScreen(form);
                }
            }
            else if (command == CommandStrings.WRITE_TO_ANY) {
                form.setScreen(16, null, null);
                showScreen(form);
            }
            else if (command == CommandStrings.SETTINGS) {
                this.mainMenu.setMode((byte) 3);
                showScreen(this.mainMenu);
            }
            else if (command == CommandStrings.MULTI_MESSAGE) {
                // A multi-message is offered only when at least one contact row follows the four
                // fixed rows.
                if (this.contactList != null && this.contactList.size() > 4) {
                    showScreen(this.selectForm);
                }
            }
            else if (command == CommandStrings.DISCONNECT) {
                form.setScreen(6, null, null);
                showScreen(form);
                session.disconnect();
            }
            else {
                try {
                    if (command == List.SELECT_COMMAND) {
                        // Cleared for any selection, so a message written from a chat goes to
                        // sendMessage to the selected contact.
                        sendingToOther = false;
                        switch (selectedIndex) {
                            case 0: {
                                form.setScreen(18, null, null);
                                showScreen(form);
                                break;
                            }
                            case 1: {
                                // The images are compared by identity. fillEntryList sets exactly
                                // firstListIcon when there are requests and secondListIcon when
                                // there are other entries, so a row showing its empty icon does
                                // nothing.
                                if (this.contactList.getImage(1) == firstListIcon) {
                                    this.fillEntryList(this.recentList, 1, true);
                                    showScreen(this.recentList);
                                }
                                break;
                            }
                            case 2: {
                                if (this.contactList.getImage(2) == secondListIcon) {
                                    this.fillEntryList(this.recentList, 2, true);
                                    showScreen(this.recentList);
                                }
                                break;
                            }
                            case 3: {
                                break;
                            }
                            default: {
                                this.entries = this.store.getContacts();
                                if (this.entries != null && this.entries.length > 0) {
                                    // Row selectedIndex maps to contact selectedIndex - 4, as
                                    // refreshContactList laid them out. For example, row 6 is
                                    // entries[2].
                                    this.selectedContact = this.entries[selectedIndex - 4];
                                    try {
                                        if (this.chatCanvas == null) {
                                            this.chatCanvas = new MessageCanvas(this, this.contactList);
                                        }
                                        this.chatCanvas.showMessages(this.store.getMessages(this.selectedContact.getId()), account.getStatus());
                                    }
                                    catch (Exception ex) {
                                    }
                                    // Chats with a stored contact get the contact menu and info
                                    // commands but not the details command; chats with other
                                    // senders get the reverse.
                                    this.chatCanvas.addCommand(CommandStrings.contactMenuCommand);
                                    this.chatCanvas.addCommand(CommandStrings.buddyInfoCommand);
                                    this.chatCanvas.removeCommand(CommandStrings.detailsCommand);
                                    broadcasting = false;
                                    showScreen(this.chatCanvas);
                                }
                                break;
                            }
                        }
                    }
                }
                catch (Exception ex) {
                }
            }
        }

        // Screen 17 renames selectedContact. A non-empty name is saved and the list is refreshed.
        // An empty one restores the old name in the field and shows an error.
        if (displayable == form && form.getScreen() == 17) {
            if (command == CommandStrings.BACK) {
                showScreen(this.chatCanvas);
            }
            else if (command == CommandStrings.OK) {
                if (!form.getNewName().trim().equals("")) {
                    this.selectedContact.setName(form.getNewName());
                    try {
                        this.store.saveEntry(this.selectedContact);
                    }
                    catch (Exception ex) {
                        showAlert(ex.toString(), 5000, false, AlertType.ERROR);
                    }
                    this.refreshContactList();
                    showAlert(CommandStrings.join(this.selectedContact.getId(), strings[40], form.getNewName(), ""), 5000, false, AlertType.INFO);
                }
                else {
                    form.setNewName(this.selectedContact.getName());
                    showAlert(CommandStrings.join(strings[53], strings[2], "", ""), 5000, false, AlertType.ERROR);
                }
            }
        }
        else if (displayable == this.recentList) {
            if (command == CommandStrings.BACK) {
                showScreen(this.contactList);
            }
            // The picked row indexes the current request entries. A missing array or a bad index
            // clears selectedContact and returns, so the blocks below, EXIT included, do not run
            // for this command.
            if (command == List.SELECT_COMMAND && this.recentList.kind == 1) {
                try {
                    this.selectedContact = this.store.getEntries("requests", (byte) 3)[((List) displayable).getSelectedIndex()];
                }
                catch (Exception ex) {
                    this.selectedContact = null;
                    return;
                }
                form.setSelectedId(this.selectedContact.getId());
                form.setScreen(20, null, null);
                showScreen(form);
            }
            else if (command == List.SELECT_COMMAND && this.recentList.kind == 2) {
                try {
                    this.selectedContact = this.store.getEntries("others", (byte) 4)[((List) displayable).getSelectedIndex()];
                }
                catch (Exception ex) {
                    this.selectedContact = null;
                    return;
                }
                if (this.chatCanvas == null) {
                    try {
                        this.chatCanvas = new MessageCanvas(this, this.contactList);
                    }
                    catch (Exception ex) {
                    }
                }
                try {
                    this.chatCanvas.showMessages(this.store.getMessages(this.selectedContact.getId()), account.getStatus());
                }
                catch (Exception ex) {
                }
                this.chatCanvas.addCommand(CommandStrings.detailsCommand);
                this.chatCanvas.removeCommand(CommandStrings.contactMenuCommand);
                this.chatCanvas.removeCommand(CommandStrings.buddyInfoCommand);
                showScreen(this.chatCanvas);
            }
        }

        // Screen 19 shows the head of pendingRequests. OK stores it as a contact;
        // acceptPendingRequest follows the same steps but also ends the wait and re-shows screen
        // 19.
        if (form.getScreen() == 19 && displayable == form) {
            if (command == CommandStrings.OK) {
                final ServiceDescriptor item = (ServiceDescriptor) this.pendingRequests.elementAt(0);
                String name;
                if (item.getName() != null && !item.getName().trim().equals("")) {
                    name = item.getName();
                }
                else {
                    final String base = item.getId().substring(0, item.getId().indexOf("@"));
                    final StringBuffer buffer = new StringBuffer(base);
                    if (base.lastIndexOf(37) != -1) {
                        buffer.setCharAt(base.lastIndexOf(37), '@');
                    }
                    name = buffer.toString();
                }
                // While fewer than 12 contacts exist, the item leaves the other entries and is
                // saved as a contact. At the limit, the whole queue is dropped with an error.
                if (this.contactList.size() - 4 < 12) {
                    this.store.removeOtherEntry(item.getId());
                    this.fillEntryList(this.recentList, 2, false);
                    // Items in state 1 whose type is neither 1 nor 3 are saved as type 1 with
                    // status 6. onRequestGranted later turns that type into 2. All others are
                    // saved as type 2 with status 5.
                    if (item.getState() == 1 && item.getType() != 1 && item.getType() != 3) {
                        try {
                            this.store.saveEntry(new ServerEntry(item.getId(), name, 1, 6));
                        }
                        catch (Exception ex) {
                        }
                    }
                    else {
                        try {
                            this.store.saveEntry(new ServerEntry(item.getId(), name, 2, 5));
                        }
                        catch (Exception ex) {
                            showAlert(CommandStrings.join(strings[8], strings[6], ex, ""), 5000, false, AlertType.ERROR);
                        }
                    }
                    this.refreshContactList();
                    // The head is removed only after it is saved. The next item, if any, replaces
                    // the form fields while screen 19 stays up.
                    if (this.pendingRequests.size() > 0) {
                        this.pendingRequests.removeElementAt(0);
                    }
                    if (this.pendingRequests.size() > 0) {
                        final ServiceDescriptor next = (ServiceDescriptor) this.pendingRequests.elementAt(0);
                        form.setRequestFrom(next.getId());
                        form.setRequestName(next.getName());
                    }
                    else {
                        showScreen(this.contactList);
                    }
                }
                else {
                    this.refreshContactList();
                    showScreen(this.contactList);
                    showAlert(strings[22], 5000, false, AlertType.ERROR);
                    this.pendingRequests.removeAllElements();
                }
            }
            else if (command == CommandStrings.SKIP) {
                if (this.pendingRequests.size() > 0) {
                    this.pendingRequests.removeElementAt(0);
                }
                if (this.pendingRequests.size() > 0) {
                    final ServiceDescriptor next = (ServiceDescriptor) this.pendingRequests.elementAt(0);
                    form.setRequestFrom(next.getId());
                    form.setRequestName(next.getName());
                }
                else {
                    this.refreshContactList();
                    showScreen(this.contactList);
                }
            }
            else if (command == CommandStrings.SKIP_ALL) {
                this.pendingRequests.removeAllElements();
                this.pendingRequests.trimToSize();
                this.refreshContactList();
                showScreen(this.contactList);
            }
        }

        // Screen 14 confirms a roster request, which onRoster or onRosterError answers.
        if (displayable == form && form.getScreen() == 14) {
            if (command == CommandStrings.BACK) {
                showScreen(this.contactList);
            }
            else if (command == CommandStrings.CONFIRM) {
                form.setScreen(6, null, null);
                showScreen(form);
                session.requestRoster();
            }
        }
        else if (displayable == form && form.getScreen() == 13) {
            if (command == CommandStrings.BACK) {
                showScreen(this.contactList);
            }
            else if (command == CommandStrings.CONFIRM) {
                form.setScreen(6, null, null);
                showScreen(form);
                session.addContact(this.selectedContact.getId(), this.selectedContact.getName(), null, (byte) 0);
            }
        }

        // Screen 12 removes selectedContact, which onContactRemoved or onRemoveError answers.
        if (displayable == form && form.getScreen() == 12) {
            if (command == CommandStrings.BACK) {
                showScreen(this.chatCanvas);
            }
            else if (command == CommandStrings.CONFIRM) {
                form.setScreen(6, null, null);
                showScreen(form);
                session.removeContact(this.selectedContact.getId());
            }
        }
        else if (displayable == form && form.getScreen() == 16) {
            if (command == CommandStrings.WRITE) {
                if (form.getContactId().trim().equals("")) {
                    showAlert(strings[43], 5000, false, AlertType.ERROR);
                }
                else if ((form.getContactType() == 0 || form.getContactType() == 2 || form.getContactType() == 3)
                        && form.getContactId().indexOf("@") == -1) {
                    showAlert(CommandStrings.join(strings[14], "", "", ""), 5000, false, AlertType.ERROR);
                }
                else {
                    broadcasting = false;
                    sendingToOther = true;
                    this.selectedContact = new ServerEntry(form.getContactId(), "", 4, 5);
                    showScreen(this.messageBox);
                }
            }
            else if (command == CommandStrings.BACK) {
                showScreen(this.contactList);
            }
        }

        if (displayable == this.messageBox) {
            if (command == CommandStrings.SEND) {
                // getBytes uses the platform default encoding. An empty box only warns.
                final byte[] bytes = this.messageBox.getString().getBytes();
                if (bytes == null || bytes.length <= 0) {
                    showAlert(strings[24], 5000, false, AlertType.WARNING);
                }
                else {
                    // The id is the counter's decimal text after the increment; for example, a
                    // counter at 4 gives "5". Each path then shows the waiting screen until its
                    // send callback arrives.
                    this.nextMessageId();
                    if (broadcasting) {
                        session.sendBroadcast(new StringBuffer().append(messageCounter).append("").toString(), bytes, this.recipients);
                    }
                    else if (sendingToOther) {
                        session.sendMessage(new StringBuffer().append(messageCounter).append("").toString(), this.selectedContact.getId(), bytes, true, form.getContactType());
                    }
                    else {
                        session.sendMessage(new StringBuffer().append(messageCounter).append("").toString(), this.selectedContact.getId(), bytes, false, (byte) 0);
                    }
                    form.setScreen(6, null, null);
                    showScreen(form);
                }
            }
            else if (command == CommandStrings.CLEAR) {
                this.messageBox.setString("");
            }
            else if (command == CommandStrings.BACK) {
                // BACK returns to whichever screen led to the box: screen 16, the selection form,
                // or the chat, whose messages are reloaded first.
                if (sendingToOther) {
                    form.setScreen(16, null, null);
                    showScreen(form);
                }
                else if (broadcasting) {
                    showScreen(this.selectForm);
                }
                else {
                    try {
                        this.chatCanvas.showMessages(this.store.getMessages(this.selectedContact.getId()), account.getStatus());
                    }
                    catch (Exception ex) {
                    }
                    showScreen(this.chatCanvas);
                }
            }
        }

        // Screen 0 BACK goes to the contact list only when the session is connected and onOpen has
        // set connected. Otherwise it goes to the main menu.
        if (displayable == form && form.getScreen() == 0 && command == CommandStrings.BACK) {
            if (!session.isConnected()) {
                this.mainMenu.setMode((byte) 1);
                showScreen(this.mainMenu);
            }
            else if (connected) {
                showScreen(this.contactList);
            }
            else {
                this.mainMenu.setMode((byte) 1);
                showScreen(this.mainMenu);
            }
        }

        if (displayable == form && form.isWaiting()) {
            // Marking the session closed lets the wait in destroyApp end without an answer from
            // the server.
            if (command == CommandStrings.CANCEL_CONNECTION) {
                sessionClosed = true;
            }
        }
        // EXIT disconnects but does not end the MIDlet; onDisconnected then shows the login screen
        // unless exiting is set.
        if (command == CommandStrings.EXIT) {
            form.setScreen(6, null, null);
            showScreen(form);
            session.disconnect();
        }
    }

    /**
     * Reuses the single shared Alert. If an alert is already showing, the calling thread sleeps 2
     * seconds so that alert stays visible a while before it is replaced.
     */
    public static void showAlert(final String text, final int timeout, final boolean keepForm, final AlertType type) {
        alert.setTitle(strings[105]);
        alert.setString(text);
        alert.setType(type);
        alert.setTimeout(timeout);
        if (display.getCurrent() instanceof Alert) {
            try {
                Thread.sleep(2000L);
            }
            catch (InterruptedException ex) {
            }
        }
        // The screen after the alert is chosen as follows. If the form is not current or not
        // waiting, it is lastScreen. While the form waits, keepForm returns to the form when
        // lastScreen is the form, re-set to its current screen number, and to lastScreen
        // otherwise. Without keepForm it is the form.
        if (!display.getCurrent().equals(form)) {
            showScreen(alert, lastScreen);
            return;
        }
        if (!form.isWaiting()) {
            showScreen(alert, lastScreen);
            return;
        }
        if (keepForm) {
            if (lastScreen == form) {
                form.setScreen(form.getScreen(), null, null);
                showScreen(alert, form);
                return;
            }
            showScreen(alert, lastScreen);
            return;
        }
        showScreen(alert, form);
    }

    /**
     * Synchronized so two sends cannot interleave the check and the increment. The counter steps
     * 126, 127, -128, -127 and so on, cycling through all 256 byte values.
     */
    private synchronized void nextMessageId() {
        if (messageCounter >= 127) {
            messageCounter = -128;
            return;
        }
        messageCounter = (byte) (messageCounter + 1);
    }

    /**
     * Called once the session is open. The order matters: loadResources builds the lists that the
     * later steps fill, and applyStatus writes row 0 only after the list is rebuilt.
     */
    public void onOpen() {
        connected = true;
        try {
            this.loadResources();
        }
        catch (Exception ex) {
        }
        // Logging in with another account wipes the contacts, requests, others and messages
        // stores, so that account's data is not shown under the new one.
        if (!this.currentLogin.trim().toLowerCase().equals(form.getLogin().trim().toLowerCase())) {
            this.store.deleteRecordStore("contacts");
            this.store.deleteRecordStore("requests");
            this.store.deleteRecordStore("others");
            this.store.deleteRecordStore("messages");
        }
        account.setLogin(form.getLogin().toLowerCase());
        account.setPassword(form.getLoginPassword());
        account.setAutoLogin(form.isAutoLoginChecked());
        // The account takes the form's login, password and auto-login. A failed save ends the
        // MIDlet.
        if (!this.store.saveAccount(account)) {
            this.exit();
        }
        // initAccount resets the status to 1 and updates currentLogin, so applyStatus below sets a
        // 60000 ms keep-alive.
        this.initAccount();
        this.store.setContactsOffline();
        this.refreshContactList();
        // The requests list is filled first and the others list last, so recentList is left with
        // kind 2.
        this.fillEntryList(this.recentList, 1, true);
        this.fillEntryList(this.recentList, 2, true);
        this.contactList.setTitle(strings[85] + account.getLogin());
        form.stopWaiting();
        showScreen(this.contactList);
        this.applyStatus();
    }

    /**
     * Clears connected and shows the server text, decoded with the default charset, with keepForm
     * set.
     */
    public void onOpenError(final byte[] array) {
        connected = false;
        form.stopWaiting();
        showAlert(CommandStrings.join(new String(array), strings[83], "", ""), 5000, true, AlertType.ERROR);
    }

    /**
     * Called when a single message has been accepted. A message to an arbitrary id only clears the
     * box and returns to screen 16. A chat message is also stored as outgoing and the chat
     * reloaded.
     */
    public void onMessageSent(final String s) {
        if (sendingToOther) {
            this.messageBox.setString("");
            form.stopWaiting();
            form.setScreen(16, null, null);
            showScreen(form);
            showAlert(strings[77], 5000, false, AlertType.INFO);
            return;
        }
        // The box is read again here, so its text must be unchanged since SEND. The stored copy is
        // OUTGOING_PREFIX followed by the message bytes. For example, a 3-byte prefix and "hi"
        // give 5 bytes, with the prefix at 0 to 2 and the text at 3 to 4.
        if (this.messageBox.getString().length() > 0) {
            final byte[] bytes = this.messageBox.getString().getBytes();
            final byte[] array = new byte[bytes.length + CommandStrings.OUTGOING_PREFIX.length];
            for (int i = 0; i < CommandStrings.OUTGOING_PREFIX.length; ++i) {
                array[i] = CommandStrings.OUTGOING_PREFIX[i];
            }
            for (int i = CommandStrings.OUTGOING_PREFIX.length, n = 0; i < array.length; ++i, ++n) {
                array[i] = bytes[n];
            }
            try {
                if (this.selectedContact != null) {
                    // The prefix is passed as the header and false marks the message as outgoing;
                    // onMessage passes true for incoming ones.
                    this.store.storeMessage(CommandStrings.OUTGOING_PREFIX, array, this.selectedContact.getId(), false);
                }
            }
            catch (Exception ex) {
                showAlert(CommandStrings.join(strings[8], strings[76], ex, ""), 5000, false, AlertType.ERROR);
            }
            try {
                this.chatCanvas.showMessages(this.store.getMessages(this.selectedContact.getId()), account.getStatus());
            }
            catch (Exception ex) {
            }
        }
        this.messageBox.setString("");
        form.stopWaiting();
        showScreen(this.chatCanvas);
    }

    public void onMessageError(final String s, final byte[] array) {
        form.stopWaiting();
        showAlert(CommandStrings.join(strings[82], strings[4], new String(array), ""), 5000, true, AlertType.ERROR);
    }

    /**
     * Synchronized with refreshContactList, since both change contactList rows. A sender found
     * among the contacts gets an unread icon and a stored message; any other sender becomes an
     * other entry with its message stored.
     */
    public synchronized void onMessage(final BlobEntry blobEntry) {
        this.entries = this.store.getContacts();
        ServerEntry entry = null;
        int index = -1;
        if (this.entries != null && this.entries.length > 0) {
            // entry is left at the last contact even without a match, so index, not entry, tells
            // whether the sender was found. Contact i is row i + 4.
            for (int length = this.entries.length, i = 0; i < length; ++i) {
                entry = this.entries[i];
                if (entry.getId().equals(blobEntry.getFrom())) {
                    index = i + 4;
                    break;
                }
            }
        }
        if (entry != null && index != -1) {
            final Image image = this.contactList.getImage(index);
            final String string = this.contactList.getString(index);
            // switch the contact's icon to its unread variant
            if (image != null) {
                // image was read before any set, so when the status icons are distinct objects at
                // most one of these branches applies.
                if (image.equals(statusIcon1)) {
                    this.contactList.set(index, string, unreadStatusIcon1);
                }
                else if (image.equals(statusIcon4)) {
                    this.contactList.set(index, string, unreadStatusIcon4);
                }
                if (image.equals(statusIcon0)) {
                    this.contactList.set(index, string, unreadStatusIcon0);
                }
                else if (image.equals(statusIcon2)) {
                    this.contactList.set(index, string, unreadStatusIcon2);
                }
                if (image.equals(statusIcon5)) {
                    this.contactList.set(index, string, unreadStatusIcon5);
                }
                else if (image.equals(statusIcon6)) {
                    this.contactList.set(index, string, unreadStatusIcon6);
                }
                if (image.equals(statusIcon3)) {
                    this.contactList.set(index, string, unreadStatusIcon3);
                }
            }
            // The header uses the contact's name, or the sender id when the name is blank. A null
            // name leaves the header empty.
            final StringBuffer sb = new StringBuffer();
            if (entry.getName() != null) {
                final String name = entry.getName().trim();
                if (name.equals("")) {
                    sb.append("");
                    sb.append(blobEntry.getFrom());
                    sb.append("");
                }
                else {
                    sb.append("");
                    sb.append(name);
                    sb.append("");
                }
            }
            final byte[] bytes = sb.toString().getBytes();
            final int length = bytes.length;
            final byte[] data = blobEntry.getContent();
            // The stored bytes are the header followed by the content. For example, a 7-byte
            // header and 10 bytes of content make 17 bytes.
            final byte[] array = new byte[length + data.length];
            for (int i = 0; i < length; ++i) {
                array[i] = bytes[i];
            }
            for (int i = length, n = 0; i < array.length; ++i, ++n) {
                array[i] = data[n];
            }
            try {
                this.store.storeMessage(bytes, array, blobEntry.getFrom(), true);
            }
            catch (Exception ex) {
                showAlert(CommandStrings.join(strings[8], strings[76], ex, ""), 5000, false, AlertType.ERROR);
            }
            // The open chat is reloaded only when it is the last screen shown and belongs to this
            // contact.
            if (lastScreen == this.chatCanvas && this.selectedContact != null && this.selectedContact.getId().equals(entry.getId())) {
                try {
                    this.chatCanvas.showMessages(this.store.getMessages(entry.getId()), account.getStatus());
                }
                catch (Exception ex) {
                }
            }
        }
        else {
            try {
                // The unknown sender is stored with its id as both id and name, using type 4 and
                // status 5, the same values screen 16 uses.
                this.store.addOtherEntry(new ServerEntry(blobEntry.getFrom(), blobEntry.getFrom(), 4, 5));
            }
            catch (Exception ex) {
                showAlert(CommandStrings.join(strings[8], strings[91], ex, ""), 5000, false, AlertType.ERROR);
            }
            final byte[] bytes = ("" + blobEntry.getFrom() + "").getBytes();
            final int length = bytes.length;
            final byte[] data = blobEntry.getContent();
            final byte[] array = new byte[length + data.length];
            for (int i = 0; i < length; ++i) {
                array[i] = bytes[i];
            }
            for (int i = length, n = 0; i < array.length; ++i, ++n) {
                array[i] = data[n];
            }
            try {
                this.store.storeMessage(bytes, array, blobEntry.getFrom(), true);
            }
            catch (Exception ex) {
                showAlert(CommandStrings.join(strings[8], strings[76], ex, ""), 5000, false, AlertType.ERROR);
            }
            // The others list is rebuilt only when it is the one on screen; otherwise only its
            // counter on row 2 changes. fillEntryList may also drop the oldest other entry here.
            this.fillEntryList(this.recentList, 2, this.recentList.kind == 2);
            if (this.selectedContact != null && this.selectedContact.getId().equals(blobEntry.getFrom()) && lastScreen == this.chatCanvas) {
                try {
                    this.chatCanvas.showMessages(this.store.getMessages(blobEntry.getFrom()), account.getStatus());
                }
                catch (Exception ex) {
                }
            }
        }
        // A new-message alert is shown when setting strings[28] holds strings[25] and some screen
        // has been shown.
        if (settings.get(strings[28]).equals(strings[25]) && lastScreen != null) {
            showAlert(CommandStrings.join(strings[90], blobEntry.getFrom(), "", ""), 5000, false, AlertType.INFO);
        }
    }

    public void onMessageFailed(final BlobEntry blobEntry) {
        showAlert(CommandStrings.join(blobEntry.getFrom(), strings[80], "", new String(blobEntry.getData())), 5000, true, AlertType.ERROR);
    }

    /**
     * Maps the presence code to a stored status: 0 to 0, 1 to 2, 2 to 3, 3 to 4, 4 to 1 and 5 to
     * 5. For example, presence 4 stores status 1 and its icon. Other codes keep the old status.
     * Ids not among the contacts are ignored.
     */
    public void onPresence(final DetailEntry detailEntry) {
        final byte presence = detailEntry.getPresence();
        final ServerEntry entry = this.store.findContact(detailEntry.getFrom());
        if (entry != null) {
            switch (presence) {
                case 0: {
                    entry.setStatus(0);
                    break;
                }
                case 1: {
                    entry.setStatus(2);
                    break;
                }
                case 2: {
                    entry.setStatus(3);
                    break;
                }
                case 3: {
                    entry.setStatus(4);
                    break;
                }
                case 4: {
                    entry.setStatus(1);
                    break;
                }
                case 5: {
                    entry.setStatus(5);
                    break;
                }
            }
            // The type becomes 2 for any presence update, including contacts still stored as type
            // 1.
            entry.setType(2);
            try {
                this.store.saveEntry(entry);
            }
            catch (Exception ex) {
                showAlert(CommandStrings.join(strings[11], ex, "", ""), 5000, false, AlertType.ERROR);
            }
            this.refreshContactList();
            // A presence alert with the status text is shown only when setting strings[49] holds
            // strings[25].
            if (settings.get(strings[49]).equals(strings[25])) {
                showAlert(CommandStrings.join(detailEntry.getFrom(), "", detailEntry.getStatusText(), ""), 5000, false, AlertType.INFO);
            }
        }
    }

    /**
     * The sender id and a separator are added in front of the text only when the sender is
     * non-empty.
     */
    public void onStatusNotice(final DetailEntry detailEntry) {
        String prefix = "";
        if (detailEntry.getFrom() != null && !detailEntry.getFrom().trim().equals("")) {
            prefix = detailEntry.getFrom() + "";
        }
        showAlert(prefix + new String(detailEntry.getData()), 5000, true, AlertType.WARNING);
    }

    /**
     * Saves the new status to the store, ending the MIDlet if that fails, then applies the
     * keep-alive and row 0 for it.
     */
    public void onStatusChanged() {
        int status;
        if (useDefaultStatus) {
            status = 0;
        }
        else {
            status = form.getSelectedStatus();
        }
        account.setStatus(status);
        if (!this.store.saveAccount(account)) {
            this.exit();
        }
        this.applyStatus();
        form.stopWaiting();
        showScreen(this.contactList);
        showAlert(strings[103], 5000, false, AlertType.INFO);
    }

    /**
     * Runs destroyApp then notifyDestroyed. If destroyApp throws, the exception is swallowed and
     * notifyDestroyed is not reached.
     */
    private void exit() {
        try {
            this.destroyApp(false);
            this.notifyDestroyed();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Puts the account's status back on the form, so the choice that was refused is not left
     * selected.
     */
    public void onStatusError(final byte[] array) {
        if (account != null) {
            form.setStatus(account.getStatus());
        }
        form.stopWaiting();
        showAlert(CommandStrings.join(strings[78], strings[4] + new String(array) + strings[3], strings[2], ""), 5000, true, AlertType.ERROR);
    }

    /**
     * Called when the add succeeds. Any other entry for the id is dropped. The contact is saved as
     * type 1 with status 6 under a name built like the roster names, so s must contain @.
     */
    public void onContactAdded(final String s, final String s2, final String[] array, final byte b) {
        this.store.removeOtherEntry(s);
        this.fillEntryList(this.recentList, 2, this.recentList.kind == 2);
        final String substring = s.substring(0, s.indexOf("@"));
        final StringBuffer sb = new StringBuffer(substring);
        if (substring.lastIndexOf(37) != -1) {
            sb.setCharAt(substring.lastIndexOf(37), '@');
        }
        try {
            this.store.saveEntry(new ServerEntry(s, sb.toString(), 1, 6));
        }
        catch (Exception ex) {
            showAlert(CommandStrings.join(strings[8], strings[6], ex, ""), 5000, false, AlertType.ERROR);
        }
        this.refreshContactList();
        form.stopWaiting();
        showScreen(this.contactList);
        showAlert(CommandStrings.join(s, strings[7], "", ""), 5000, false, AlertType.INFO);
    }

    /**
     * The server text goes between strings[4] and strings[3] in the alert.
     */
    public void onAddError(final String s, final byte[] array) {
        form.stopWaiting();
        showAlert(CommandStrings.join(strings[124], s, strings[4] + new String(array) + strings[3], strings[2]), 5000, true, AlertType.ERROR);
    }

    /**
     * Messages and other entries are always cleared and the selection reset. While exiting, it
     * only releases the wait in destroyApp; otherwise it shows the login screen.
     */
    public void onDisconnected() {
        this.store.deleteRecordStore("others");
        this.store.deleteRecordStore("messages");
        this.selectedContact = null;
        form.stopWaiting();
        if (exiting) {
            sessionClosed = true;
            return;
        }
        form.setScreen(11, null, null);
        showScreen(form);
        showAlert(strings[132], 5000, false, AlertType.INFO);
    }

    /**
     * sessionClosed is set even on failure, so destroyApp does not wait forever.
     */
    public void onDisconnectError(final byte[] array) {
        sessionClosed = true;
        form.stopWaiting();
        showAlert(CommandStrings.join(strings[88], strings[4] + new String(array) + strings[3], "", strings[2]), 5000, true, AlertType.ERROR);
    }

    /**
     * The stored contacts and their rows are discarded; the roster is then queued for screen 19 to
     * save again item by item. Items are appended to whatever the queue already holds.
     */
    public void onRoster(final TableRecord tableRecord) {
        this.store.deleteRecordStore("contacts");
        int size = this.contactList.size();
        while (size > 4) {
            this.contactList.delete(size - 1);
            size = this.contactList.size();
        }
        final Enumeration items = tableRecord.getEntries();
        // First pass: items of type 1 or 3 are queued ahead of the rest.
        while (items.hasMoreElements()) {
            final ServiceDescriptor item = (ServiceDescriptor) items.nextElement();
            if (item.getType() == 1 || item.getType() == 3) {
                this.pendingRequests.addElement(item);
            }
        }
        final Enumeration items2 = tableRecord.getEntries();
        // Second pass: items in state 1 are queued unless already queued or matching one of three
        // ids, strings[96], strings[101] and strings[95], which are skipped.
        while (items2.hasMoreElements()) {
            final ServiceDescriptor item = (ServiceDescriptor) items2.nextElement();
            if (item.getState() != 1) {
                continue;
            }
            if (this.pendingRequests.contains(item)) {
                continue;
            }
            if (item.getId().trim().equals(strings[96])) {
                continue;
            }
            if (item.getId().trim().equals(strings[101])) {
                continue;
            }
            if (item.getId().trim().equals(strings[95])) {
                continue;
            }
            System.out.println(strings[98] + item.getType() + strings[100] + item.getId() + strings[99] + item.getState());
            this.pendingRequests.addElement(item);
        }
        // A non-empty queue shows its head on screen 19; an empty one ends the wait with an info
        // alert.
        if (this.pendingRequests != null && this.pendingRequests.size() > 0) {
            final ServiceDescriptor first = (ServiceDescriptor) this.pendingRequests.elementAt(0);
            form.setRequestFrom(first.getId());
            form.setRequestName(first.getName());
            form.stopWaiting();
            form.setScreen(19, null, null);
            showScreen(form);
            return;
        }
        form.stopWaiting();
        showAlert(strings[97], 5000, true, AlertType.INFO);
    }

    public void onRosterError(final byte[] array) {
        form.stopWaiting();
        showAlert(CommandStrings.join(strings[123], strings[4] + new String(array) + strings[3], strings[2], ""), 5000, true, AlertType.ERROR);
    }

    /**
     * Stores the request under the sender id. When more than 8 are stored, the first is removed,
     * so a ninth request leaves 8. Store errors are swallowed.
     */
    public void onContactRequest(final MailEntry noticeEntry) {
        try {
            this.store.addRequestEntry(new ServerEntry(noticeEntry.getFrom(), noticeEntry.getFrom(), 3, 5));
            final ServerEntry[] requests = this.store.getEntries("requests", (byte) 3);
            if (requests != null && requests.length > 8) {
                this.store.removeRequest(requests[0].getId());
            }
        }
        catch (Exception ex) {
        }
        // The requests list is rebuilt only while it is the one on screen; the row 1 counter is
        // always updated. An alert follows when setting strings[46] is enabled.
        this.fillEntryList(this.recentList, 1, this.recentList.kind == 1);
        if (settings.get(strings[46]).equals(strings[25])) {
            showAlert(CommandStrings.join(strings[79], noticeEntry.getFrom(), "", ""), 5000, false, AlertType.INFO);
        }
    }

    public void onState(final PhoneEntry phoneEntry) {
    }

    /**
     * A grant from a contact stored as type 1 upgrades it to type 2 with status 1 and drops any
     * other entry for it. In both paths an alert follows when setting strings[30] is enabled.
     */
    public void onRequestGranted(final NameEntry nameEntry) {
        final ServerEntry entry = this.store.findContact(nameEntry.getFrom());
        if (entry != null && entry.getType() == 1) {
            this.store.removeOtherEntry(nameEntry.getFrom());
            this.fillEntryList(this.recentList, 2, this.recentList.kind == 2);
            entry.setStatus(1);
            entry.setType(2);
            try {
                this.store.saveEntry(entry);
            }
            catch (Exception ex) {
                showAlert(CommandStrings.join(strings[8], ex, "", ""), 5000, false, AlertType.ERROR);
            }
            if (settings.get(strings[30]).equals(strings[25])) {
                showAlert(CommandStrings.join(nameEntry.getFrom(), strings[81], "", ""), 5000, false, AlertType.INFO);
            }
            this.refreshContactList();
            return;
        }
        if (settings.get(strings[30]).equals(strings[25])) {
            showAlert(CommandStrings.join(nameEntry.getFrom(), strings[81], "", ""), 5000, false, AlertType.INFO);
        }
        this.refreshContactList();
    }

    /**
     * The contact is removed from the store, and refreshContactList drops its row.
     */
    public void onRemovedByContact(final LinkEntry linkEntry) {
        this.store.removeContact(linkEntry.getFrom());
        this.refreshContactList();
        if (settings.get(strings[30]).equals(strings[25])) {
            showAlert(CommandStrings.join(linkEntry.getFrom(), strings[104], "", ""), 5000, false, AlertType.INFO);
        }
    }

    /**
     * The rows are cleared here and again inside refreshContactList, which rebuilds them from the
     * store.
     */
    public void onContactRemoved(final String s) {
        this.store.removeContact(s);
        int size = this.contactList.size();
        while (size > 4) {
            this.contactList.delete(size - 1);
            size = this.contactList.size();
        }
        this.refreshContactList();
        form.stopWaiting();
        showScreen(this.contactList);
        showAlert(strings[89], 5000, false, AlertType.INFO);
    }

    public void onRemoveError(final String s, final byte[] array) {
        form.stopWaiting();
        showAlert(CommandStrings.join(strings[94], strings[4] + new String(array) + strings[3], strings[2], ""), 5000, true, AlertType.ERROR);
    }

    /**
     * Removes the request by selectedContact's id, not by s. If the requester is already a
     * contact, the user returns to the list. If there is room for fewer than 12 contacts, screen
     * 13 offers to add the requester. Otherwise an alert explains that no contact was added.
     */
    public void onRequestAccepted(final String s) {
        this.store.removeRequest(this.selectedContact.getId());
        this.fillEntryList(this.recentList, 1, this.recentList.kind == 1);
        if (this.store.findContact(this.selectedContact.getId()) != null) {
            form.stopWaiting();
            showScreen(this.contactList);
            showAlert(CommandStrings.join(s, strings[122], "", ""), 5000, false, AlertType.INFO);
            return;
        }
        if (this.contactList.size() - 4 < 12) {
            form.stopWaiting();
            form.setScreen(13, s, null);
            showScreen(form);
            return;
        }
        form.stopWaiting();
        showScreen(this.contactList);
        showAlert(CommandStrings.join(s, strings[122], "", ""), 5000, false, AlertType.INFO);
    }

    public void onAcceptError(final String s, final byte[] array) {
        form.stopWaiting();
        showAlert(CommandStrings.join(strings[75], s, strings[4] + new String(array) + strings[3], strings[2]), 5000, true, AlertType.ERROR);
    }

    /**
     * Removes the request named by selectedContact and rebuilds the requests list if it is shown.
     */
    public void onRequestDenied(final String s) {
        this.store.removeRequest(this.selectedContact.getId());
        this.fillEntryList(this.recentList, 1, this.recentList.kind == 1);
        form.stopWaiting();
        showScreen(this.contactList);
        showAlert(CommandStrings.join(strings[84], s, "", ""), 5000, false, AlertType.INFO);
    }

    public void onDenyError(final String s, final byte[] array) {
        form.stopWaiting();
        showAlert(CommandStrings.join(strings[5], s, strings[4] + new String(array) + strings[3], strings[2]), 5000, true, AlertType.ERROR);
    }

    public void onService(final String s, final ServiceDescriptor serviceDescriptor) {
    }

    public void onRequestError(final String s, final byte[] array) {
        form.stopWaiting();
        showAlert(CommandStrings.join(strings[93], new String(array), strings[2], ""), 5000, true, AlertType.ERROR);
    }

    public void onFlag(final byte b) {
    }

    public void onFlagData(final byte b, final byte[] array) {
    }

    /**
     * Returns to the selection form, so another broadcast can be sent to the same ticked contacts.
     */
    public void onBroadcastSent(final String s) {
        showAlert(strings[77], 5000, false, AlertType.INFO);
        form.stopWaiting();
        showScreen(this.selectForm);
    }

    public void onBroadcastError(final String s, final byte[] array) {
        form.stopWaiting();
        showAlert(CommandStrings.join(strings[82], new String(array), strings[2], ""), 5000, true, AlertType.ERROR);
    }

    public void onTyping(final String s, final boolean b) {
    }

    public void onTypingData(final String s, final boolean b, final byte[] array) {
    }

    /**
     * Does the same as OK on screen 19, but also ends the wait and re-shows screen 19 for the next
     * item. It needs a non-empty queue, or elementAt throws.
     */
    public void acceptPendingRequest() {
        final ServiceDescriptor item = (ServiceDescriptor) this.pendingRequests.elementAt(0);
        String name;
        if (item.getName() != null && !item.getName().trim().equals("")) {
            name = item.getName();
        }
        else {
            final String base = item.getId().substring(0, item.getId().indexOf("@"));
            final StringBuffer buffer = new StringBuffer(base);
            if (base.lastIndexOf(37) != -1) {
                buffer.setCharAt(base.lastIndexOf(37), '@');
            }
            name = buffer.toString();
        }
        if (this.contactList.size() - 4 < 12) {
            this.store.removeOtherEntry(item.getId());
            this.fillEntryList(this.recentList, 2, false);
            if (item.getState() == 1 && item.getType() != 1 && item.getType() != 3) {
                try {
                    this.store.saveEntry(new ServerEntry(item.getId(), name, 1, 6));
                }
                catch (Exception ex) {
                }
            }
            else {
                try {
                    this.store.saveEntry(new ServerEntry(item.getId(), name, 2, 5));
                }
                catch (Exception ex) {
                    showAlert(CommandStrings.join(strings[8], strings[6], ex, ""), 5000, false, AlertType.ERROR);
                }
            }
            this.refreshContactList();
            if (this.pendingRequests.size() > 0) {
                this.pendingRequests.removeElementAt(0);
            }
            if (this.pendingRequests.size() > 0) {
                final ServiceDescriptor next = (ServiceDescriptor) this.pendingRequests.elementAt(0);
                form.setRequestFrom(next.getId());
                form.setRequestName(next.getName());
                form.stopWaiting();
                form.setScreen(19, null, null);
                showScreen(form);
                return;
            }
            form.stopWaiting();
            showScreen(this.contactList);
            return;
        }
        this.refreshContactList();
        form.stopWaiting();
        showScreen(this.contactList);
        showAlert(strings[22], 5000, false, AlertType.ERROR);
        this.pendingRequests.removeAllElements();
    }

    public void onRegisterError(final byte[] array) {
        form.stopWaiting();
        showAlert(CommandStrings.join(strings[121], new String(array), strings[2], ""), 5000, true, AlertType.ERROR);
    }

    /**
     * Login and password are set on the account in memory only; they are saved on a later login
     * through onOpen. Screen 8 then offers to link an email or phone.
     */
    public void onRegistered(final String s) {
        account.setLogin(form.getRegistrationLogin());
        account.setPassword(form.getPassword());
        form.stopWaiting();
        form.setScreen(8, null, null);
        showScreen(form);
        showAlert(strings[73] + form.getRegistrationLogin() + strings[74], 5000, false, AlertType.INFO);
    }

    public void onReply(final String s, final byte[] array) {
        form.stopWaiting();
        showAlert(strings[102] + new String(array) + "", 3000, true, AlertType.ERROR);
    }

    /**
     * b matches the type sent by requestAccount: 2 for email and 1 for phone. Other values only
     * end the wait.
     */
    public void onAccountLinked(final byte b) {
        form.stopWaiting();
        // After email linking it returns to mode 4 while connected, else to phone linking if
        // ticked, else to the main menu.
        if (b == 2) {
            if (session.isConnected()) {
                this.mainMenu.setMode((byte) 4);
                showScreen(this.mainMenu);
            }
            else if (form.isLinkPhoneChecked()) {
                form.setScreen(10, null, null);
                showScreen(form);
            }
            else {
                this.mainMenu.setMode((byte) 1);
                showScreen(this.mainMenu);
            }
            showAlert(strings[86], 5000, false, AlertType.INFO);
            return;
        }
        if (b != 1) {
            return;
        }
        if (session.isConnected()) {
            this.mainMenu.setMode((byte) 4);
        }
        else {
            this.mainMenu.setMode((byte) 1);
        }
        showScreen(this.mainMenu);
        showAlert(strings[87], 5000, false, AlertType.INFO);
    }

    public void onLinkError(final byte b, final byte[] array) {
        form.stopWaiting();
        showAlert(strings[131] + new String(array) + "", 3000, true, AlertType.ERROR);
    }

    /**
     * The SESSION, DEFAULT and MARKER message types clear connected. Every error marks the session
     * closed, which also releases destroyApp's wait.
     */
    public void onError(final MessageType messageType, final Exception ex) {
        if (messageType.equals(MessageType.SESSION) || messageType.equals(MessageType.DEFAULT) || messageType.equals(MessageType.MARKER)) {
            connected = false;
        }
        form.stopWaiting();
        showAlert(CommandStrings.join(strings[1], strings[2], strings[0], ex.toString() + ""), 5000, true, AlertType.INFO);
        sessionClosed = true;
    }

    public void onAccount(final MessageType messageType) {
        form.stopWaiting();
        showAlert(CommandStrings.join(strings[1], strings[2], strings[130], messageType.getDescription() + ""), 5000, true, AlertType.INFO);
        sessionClosed = true;
    }

    public void onAccountChange(final MessageType messageType, final Record record) {
        if (messageType.equals(MessageType.SESSION) || messageType.equals(MessageType.DEFAULT) || messageType.equals(MessageType.MARKER)) {
            connected = false;
        }
        form.stopWaiting();
        showAlert(CommandStrings.join(strings[1], strings[2], strings[72], new String(record.getData()) + ""), 5000, true, AlertType.INFO);
        sessionClosed = true;
    }

    /**
     * When the waiting form is still current after stopWaiting, keepForm is false and an error
     * alert is used; otherwise it shows an info alert that keeps the form.
     */
    public void onKeepAliveError(final byte[] array) {
        form.stopWaiting();
        if (display.getCurrent().equals(form) && form.isWaiting()) {
            showAlert(CommandStrings.join(strings[1], strings[2], strings[92], new String(array) + ""), 5000, false, AlertType.ERROR);
            return;
        }
        showAlert(CommandStrings.join(strings[1], strings[2], strings[92], new String(array) + ""), 5000, true, AlertType.INFO);
    }

    /**
     * Rebuilds contact rows from the store below the four fixed rows. Each row shows the name, or
     * the id when the name is blank, with an icon chosen by status, statuses 0 to 6 each having
     * their own pair. The unread variant is used when the store holds unread messages for that id.
     */
    private synchronized void refreshContactList() {
        this.entries = this.store.getContacts();
        int size = this.contactList.size();
        // the first four rows of the list are fixed menu entries
        while (size > 4) {
            this.contactList.delete(size - 1);
            size = this.contactList.size();
        }
        if (this.entries != null && this.entries.length > 0) {
            for (int length = this.entries.length, i = 0; i < length; ++i) {
                final String id = this.entries[i].getId();
                final boolean unread = this.store.hasUnread(id);
                String label;
                if (this.entries[i].getName().trim().equals("")) {
                    label = id;
                }
                else {
                    label = this.entries[i].getName();
                }
                switch (this.entries[i].getStatus()) {
                    case 0: {
                        this.contactList.append(label, unread ? unreadStatusIcon0 : statusIcon0);
                        break;
                    }
                    case 1: {
                        this.contactList.append(label, unread ? unreadStatusIcon1 : statusIcon1);
                        break;
                    }
                    case 2: {
                        this.contactList.append(label, unread ? unreadStatusIcon2 : statusIcon2);
                        break;
                    }
                    case 3: {
                        this.contactList.append(label, unread ? unreadStatusIcon3 : statusIcon3);
                        break;
                    }
                    case 4: {
                        this.contactList.append(label, unread ? unreadStatusIcon4 : statusIcon4);
                        break;
                    }
                    case 5: {
                        this.contactList.append(label, unread ? unreadStatusIcon5 : statusIcon5);
                        break;
                    }
                    case 6: {
                        this.contactList.append(label, unread ? unreadStatusIcon6 : statusIcon6);
                        break;
                    }
                }
                // The selected contact's row is re-selected, so the cursor stays on it after a
                // refresh.
                if (this.selectedContact != null && this.selectedContact.getId().equals(id)) {
                    this.contactList.setSelectedIndex(i + 4, true);
                }
            }
        }
        else {
            int count = this.contactList.size();
            while (count > 4) {
                this.contactList.delete(count - 1);
                count = this.contactList.size();
            }
        }
        // With no contact rows it returns before touching selectChoice, which keeps its previous
        // items.
        if (this.contactList.size() <= 4) {
            return;
        }
        // selectChoice is emptied and refilled from rows 4 onward. For example, 3 contacts give
        // choices 0 to 2, matching entries[0] to entries[2].
        int choices = selectChoice.size();
        while (choices > 0) {
            selectChoice.delete(choices - 1);
            choices = selectChoice.size();
        }
        for (int listSize = this.contactList.size(), i = 4; i < listSize; ++i) {
            selectChoice.append(this.contactList.getString(i), this.contactList.getImage(i));
        }
    }

    /**
     * kind 1 loads requests and kind 2 loads other entries, and each updates its counter row on
     * contactList. Only when rebuild is true is the list cleared, titled, given that kind and
     * refilled with one row per id. The loaded entries are left in this.entries.
     */
    public void fillEntryList(final EntryList list, final int kind, final boolean rebuild) {
        if (rebuild) {
            int size = list.size();
            while (size > 0) {
                list.delete(size - 1);
                size = list.size();
            }
        }
        switch (kind) {
            case 1: {
                this.entries = this.store.getEntries("requests", (byte) 3);
                final int count = (this.entries == null) ? 0 : this.entries.length;
                if (count == 0) {
                    // Row 1 gets the empty icon when there are no requests; commandAction checks
                    // that icon before opening the list.
                    this.contactList.updateFirstEntry(count, firstListEmptyIcon);
                }
                else {
                    this.contactList.updateFirstEntry(count, firstListIcon);
                }
                if (!rebuild) {
                    break;
                }
                list.setTitle(strings[32]);
                list.kind = 1;
                for (int i = 0; i < count; ++i) {
                    list.append(this.entries[i].getId(), firstListEmptyIcon);
                }
                return;
            }
            case 2: {
                this.entries = this.store.getEntries("others", (byte) 4);
                int count = (this.entries == null) ? 0 : this.entries.length;
                // keep at most four entries by dropping the oldest one
                if (count > 4) {
                    // Only one entry, the first loaded, is removed per call, together with its
                    // messages. For example, 5 entries become 4.
                    this.store.removeMessages(this.entries[0].getId());
                    this.store.removeOtherEntry(this.entries[0].getId());
                    this.entries = this.store.getEntries("others", (byte) 4);
                    count = (this.entries == null) ? 0 : this.entries.length;
                }
                if (count == 0) {
                    this.contactList.updateSecondEntry(count, secondListEmptyIcon);
                }
                else {
                    this.contactList.updateSecondEntry(count, secondListIcon);
                }
                if (!rebuild) {
                    break;
                }
                list.setTitle(strings[9]);
                list.kind = 2;
                for (int i = 0; i < count; ++i) {
                    // Every other entry is listed with unreadStatusIcon5, whatever its stored
                    // status.
                    list.append(this.entries[i].getId(), unreadStatusIcon5);
                }
                return;
            }
            default: {
                break;
            }
        }
    }

    /**
     * The loop body runs once. Only a one-character array is changed, by XOR with 0xd; any other
     * length is returned as it is.
     */
    private static char[] decodeChars(final String s) {
        final char[] charArray = s.toCharArray();
        do {
            if (charArray.length != 1) {
                return charArray;
            }
        } while (charArray.length == 0);
        charArray[0] ^= 0xd;
        return charArray;
    }

    /**
     * XORs each character in place with a key that repeats every five positions, so position i
     * uses the same key as i + 5. It then builds a String from the changed array.
     */
    private static String decodeString(final char[] array) {
        int i = 0;
        while (i < array.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 13;
                    break;
            }
            array[i] = (char) (array[i] ^ key);
            ++i;
        }
        return new String(array);
    }
}
