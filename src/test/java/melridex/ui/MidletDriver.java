/*
 * Gives each test class a fresh record-store home, its own server and one running MIDlet, all held
 * in static fields, and acts on the MIDlet only from outside. Commands run on the phone's event
 * thread through callSerially, and store reads go through onPhone on that same thread. Every wait
 * polls a Check every 50 ms for up to ten seconds and then sleeps 200 ms more. User adds further
 * accounts as Sessions of the test whose callbacks are recorded for matching. startPhoneAndServer
 * must run before startMidlet, and both before anything else.
 */
package melridex.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import imserver.ImServer;
import melridex.im.storage.ImListener;
import melridex.im.storage.Session;

/**
 * Runs the real MIDlet in headless MicroEmulator against the IM server stand-in on a free
 * loopback port, and works its screens as a user would: through the commands each screen
 * carries and the listener the MIDlet gave it.
 */
public abstract class MidletDriver {
    /**
     * Set by startServer and startMidlet; each test class replaces them when it starts.
     */
    static ImServer server;
    static MIMConnectME midlet;

    /** A phone of its own (record stores under a fresh home) and a server of its own. */
    static void startPhoneAndServer() throws Exception {
        // A fresh temporary user.home gives the file record stores a new place, so the phone
        // starts without data from another class.
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("phone").toString());
        startServer();
    }

    static void startServer() throws Exception {
        server = new ImServer(0);
        server.start();
        System.setProperty(Session.SERVER_SETTING, "socket://127.0.0.1:" + server.getPort());
    }

    /** Starts the MIDlet; file record stores under a fresh home keep data across restarts. */
    static void startMidlet() throws Exception {
        // The MIDlet current before the start is kept, so a MIDlet left from an earlier class does
        // not pass the wait below.
        Object before = MIDletBridge.getCurrentMIDlet();
        // Record stores are kept as files under user.home, and the system class loader loads
        // MIMConnectME, so the statics of MIMConnectME read by the tests belong to the running
        // MIDlet.
        Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "melridex.ui.MIMConnectME" });
        long end = System.currentTimeMillis() + 10000;
        // Waits until the MIDlet is a new one and its display shows a screen, failing after ten
        // seconds.
        while (MIDletBridge.getCurrentMIDlet() == before || MIMConnectME.display == null
                || MIMConnectME.display.getCurrent() == null) {
            if (System.currentTimeMillis() > end) {
                fail("the MIDlet did not start");
            }
            Thread.sleep(50);
        }
        midlet = (MIMConnectME) MIDletBridge.getCurrentMIDlet();
    }

    /** The screen shown, or the one an alert on top returns to. */
    static Displayable screen() throws Exception {
        Displayable d = MIMConnectME.display.getCurrent();
        if (d instanceof Alert) {
            // nextDisplayable is read with no instance, so it is a static field of the emulator's
            // Alert; it names the screen shown once the alert ends, which lets a wait for a screen
            // pass while an alert covers it.
            Field next = Alert.class.getDeclaredField("nextDisplayable");
            next.setAccessible(true);
            return (Displayable) next.get(null);
        }
        return d;
    }

    static Object call(Displayable d, String name) throws Exception {
        // Finds by name a no-argument method declared on Displayable itself, even a non-public
        // one, and calls it on d; press uses it for getCommands and getCommandListener.
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(d);
    }

    /** Chooses a command on the current screen, which must carry it; an alert is let run out first. */
    static void press(final Command c) throws Exception {
        // A command is never chosen while an alert is current; this fails after ten seconds if one
        // stays up.
        awaitNoAlert();
        Displayable d = screen();
        // The command must be among those the screen carries; a failure names it by its type and
        // priority.
        assertTrue("the screen " + d + " carries " + c.getCommandType() + "/" + c.getPriority(), ((Vector) call(d, "getCommands")).contains(c));
        final CommandListener listener = (CommandListener) call(d, "getCommandListener");
        final Displayable on = d;
        final boolean[] done = { false };
        // as the phone does it: on the event thread, in turn with the session's callbacks
        MIMConnectME.display.callSerially(() -> {
            try {
                listener.commandAction(c, on);
            } finally {
                done[0] = true;
            }
        });
        // This returns after the listener has run and after the 200 ms settle of await, so the
        // next step sees the screen it switched to.
        await("command handled", () -> done[0]);
    }

    /** Waits till no alert is up: one shown over another is put up again and soon gone. */
    static void awaitNoAlert() throws Exception {
        await("alert over", () -> !(MIMConnectME.display.getCurrent() instanceof Alert));
    }

    /** Picks row i of the current list. */
    static void select(int i) throws Exception {
        // The shown screen, or the one under an alert, must be a List, else ClassCastException;
        // row i is selected and then SELECT_COMMAND is sent, as the list's own select would.
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) screen();
        list.setSelectedIndex(i, true);
        press(javax.microedition.lcdui.List.SELECT_COMMAND);
    }

    /** Runs on the phone's event thread, in turn with the MIDlet, which keeps its stores unshared. */
    static <T> T onPhone(final java.util.concurrent.Callable<T> task) throws Exception {
        // The Callable is wrapped in a FutureTask run by callSerially; get waits up to ten
        // seconds, then throws TimeoutException, and an exception from the task comes out wrapped
        // in ExecutionException.
        final java.util.concurrent.FutureTask<T> run = new java.util.concurrent.FutureTask<T>(task);
        MIMConnectME.display.callSerially(run);
        return run.get(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * A condition polled by await; it may throw, so a check can read the store through onPhone.
     */
    interface Check {
        boolean holds() throws Exception;
    }

    static void await(String what, Check check) throws Exception {
        // On timeout the failure gives what was awaited, the displayable shown, the form's view
        // when a form exists, and any alert text.
        long end = System.currentTimeMillis() + 10000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting: " + what + "; shown: " + MIMConnectME.display.getCurrent()
                        + (MIMConnectME.form == null ? "" : " view " + MIMConnectME.form.getScreen()) + " alert: " + alertText());
            }
            Thread.sleep(50);
        }
        Thread.sleep(200); // the screen is filled after it is switched
    }

    static void awaitScreen(final Displayable d) throws Exception {
        await("screen " + d, new Check() {
            public boolean holds() throws Exception {
                return screen() == d;
            }
        });
    }

    static void awaitForm(final int view) throws Exception {
        await("form view " + view, new Check() {
            public boolean holds() throws Exception {
                // A form that is still waiting does not count, so the wait goes on until it has
                // finished and shows the given view.
                return screen() == MIMConnectME.form && !MIMConnectME.form.isWaiting()
                        && MIMConnectME.form.getScreen() == view;
            }
        });
    }

    static String alertText() {
        Displayable d = MIMConnectME.display.getCurrent();
        // Gives null when no alert is current.
        return d instanceof Alert ? ((Alert) d).getString() : null;
    }

    /** Waits for an alert whose text holds part, and gives that text. */
    static String awaitAlert(final String part) throws Exception {
        // The text seen at each poll is kept, so the matching alert's text can be returned; the
        // match is by substring.
        final String[] shown = new String[1];
        await("alert with " + part, new Check() {
            public boolean holds() {
                shown[0] = alertText();
                return shown[0] != null && shown[0].indexOf(part) != -1;
            }
        });
        return shown[0];
    }

    /** Logs in as login on the login screen of the start menu. */
    static void logIn(String login, String password) throws Exception {
        awaitScreen(midlet.mainMenu);
        select(0);
        awaitForm(11);
        MIMConnectME.form.setLogin(login);
        MIMConnectME.form.setLoginPassword(password);
        press(CommandStrings.SAVE);
        await("contact list", new Check() {
            public boolean holds() throws Exception {
                // contactList is checked for null first, because screen() can also be null and the
                // two would then compare equal; the session must be connected too.
                return midlet.contactList != null && screen() == midlet.contactList && MIMConnectME.session.isConnected();
            }
        });
    }

    /** A second user: a Session of its own whose callbacks are recorded as "name arg arg". */
    static class User {
        final List<String> events = new ArrayList<String>();
        final Session session;

        User() {
            // One proxy handler catches every ImListener callback and records it as the method
            // name followed by each argument, with byte arrays as text and the rest through
            // describe.
            session = Session.open("", (ImListener) Proxy.newProxyInstance(ImListener.class.getClassLoader(),
                    new Class[] { ImListener.class }, new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            StringBuffer sb = new StringBuffer(method.getName());
                            for (Object a : args == null ? new Object[0] : args) {
                                sb.append(' ').append(a instanceof byte[] ? new String((byte[]) a) : describe(a));
                            }
                            // events is guarded by its own monitor, since callbacks add to it
                            // while the test reads and removes in await.
                            synchronized (events) {
                                events.add(sb.toString());
                            }
                            return null;
                        }
                    }));
        }

        static String describe(Object a) {
            // Packet arguments are cut down to the parts the tests match on: mostly the sender,
            // plus the content for a BlobEntry and the presence for a DetailEntry; anything else
            // goes through String.valueOf, so null shows as null.
            if (a instanceof app.net.packet.MessageType) {
                return ((app.net.packet.MessageType) a).getDescription();
            }
            if (a instanceof app.net.packet.BlobEntry) {
                app.net.packet.BlobEntry b = (app.net.packet.BlobEntry) a;
                return b.getFrom() + " " + new String(b.getContent());
            }
            if (a instanceof app.net.packet.DetailEntry) {
                return ((app.net.packet.DetailEntry) a).getFrom() + " " + ((app.net.packet.DetailEntry) a).getPresence();
            }
            if (a instanceof app.net.packet.MailEntry) {
                return ((app.net.packet.MailEntry) a).getFrom();
            }
            if (a instanceof app.net.packet.NameEntry) {
                return ((app.net.packet.NameEntry) a).getFrom();
            }
            if (a instanceof app.net.packet.LinkEntry) {
                return ((app.net.packet.LinkEntry) a).getFrom();
            }
            return String.valueOf(a);
        }

        /** Waits for a callback of that name (not one whose name only starts with it). */
        String await(final String name) throws Exception {
            final String[] found = new String[1];
            MidletDriver.await(name, new Check() {
                public boolean holds() {
                    synchronized (events) {
                        for (String e : events) {
                            // Matches the whole name, or the name followed by a space, so
                            // onContact does not match onContactRequest; the earliest match is
                            // taken and removed, so each callback is used once, and the return
                            // right after remove keeps the loop from going on over the changed
                            // list.
                            if (e.equals(name) || e.startsWith(name + " ")) {
                                found[0] = e;
                                events.remove(e);
                                return true;
                            }
                        }
                        return false;
                    }
                }
            });
            return found[0];
        }

        void logIn(String login, String password) throws Exception {
            // Waits for onOpen, failing after ten seconds if the session is not opened.
            session.connect(login, password, "", (byte) 0, new Vector(), (byte) 0, null, (short) 250);
            await("onOpen");
        }

        void register(String login, String password) throws Exception {
            // The phone number is fixed and the name and e-mail are built from the login; this
            // waits for onRegistered.
            session.register(login, password, "+440000000000", login, login + "@mail");
            await("onRegistered");
        }
    }

    /** A registered user, logged in with password "pw". */
    static User online(String login) throws Exception {
        User u = new User();
        u.register(login, "pw");
        u.logIn(login, "pw");
        return u;
    }

    static String[] list(javax.microedition.lcdui.List l) {
        String[] rows = new String[l.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = l.getString(i);
        }
        return rows;
    }

    static void assertRow(javax.microedition.lcdui.List l, String row) {
        // Rows must match exactly; a failure lists every row of the list.
        assertTrue(row + " in " + Arrays.asList(list(l)), Arrays.asList(list(l)).contains(row));
    }

    static void assertNoRow(javax.microedition.lcdui.List l, String row) {
        assertTrue(row + " not in " + Arrays.asList(list(l)), !Arrays.asList(list(l)).contains(row));
    }

    static void assertShown(Displayable d) throws Exception {
        // Fails at once on a null screen instead of waiting ten seconds for it.
        assertNotNull(d);
        awaitScreen(d);
    }
}
