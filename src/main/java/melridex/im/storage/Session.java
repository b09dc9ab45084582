/*
 * Sends IM requests as encoded records over one socket and routes every record the server returns
 * to an ImListener. Each public call goes through send, which opens the connection and its reader
 * thread on first use, then queues an Exchange describing the expected replies and writes the
 * bytes under the same lock. The reader thread in run decodes records and lets answered pop the
 * oldest Exchange for any record that is not pushed. It passes the pair through deliver to
 * dispatch, which chooses the listener callback. close is the single teardown path, used by send
 * and run on failure and by answered after a logout.
 */
package melridex.im.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.net.packet.BlobEntry;
import app.net.packet.CodePacket;
import app.net.packet.CompositeNode;
import app.net.packet.DetailEntry;
import app.net.packet.DetailPacket;
import app.net.packet.LinkEntry;
import app.net.packet.ListPacket;
import app.net.packet.MailEntry;
import app.net.packet.MarkerPacket;
import app.net.packet.MessageType;
import app.net.packet.MultiTextRecord;
import app.net.packet.NameEntry;
import app.net.packet.NamePacket;
import app.net.packet.NamedTextRecord;
import app.net.packet.PhoneEntry;
import app.net.packet.Record;
import app.net.packet.SingleTextRecord;
import app.net.packet.TableRecord;
import app.net.packet.TextByteRecord;

/**
 * The client's connection to the IM server. Each call goes out as one record; the server answers
 * every request in the order it came, with the request's optional form on success or its data
 * form on error, and pushes messages, presence and subscription news at any time. A reader
 * thread hands both to the listener; a MIDlet gets them serialized with its user interface events,
 * so a reply is handled after the command that sent its request and the screen it put up. The server's address, a Connector URL such as
 * socket://host:port, is the system property {@link #SERVER_SETTING}.
 */
public class Session implements Runnable {
    /**
     * Read afresh each time a connection is opened. When it is unset, send fails with an
     * IOException whose message is this key, reported through onError.
     */
    public static final String SERVER_SETTING = "mim.server";

    /** A request still waiting for its reply. */
    private static class Exchange {
        final MessageType type;
        final MessageType success;
        final MessageType error;
        final String key;
        final Object detail;

        Exchange(MessageType type, MessageType success, MessageType error, String key, Object detail) {
            this.type = type;
            this.success = success;
            this.error = error;
            this.key = key;
            this.detail = detail;
        }
    }

    private final ImListener listener;
    /**
     * FIFO of Exchanges in the order their bytes were written, guarded by this. close empties it,
     * so no reply on a later connection is matched to an old request.
     */
    private final Vector pending = new Vector();
    private StreamConnection connection;
    private DataOutputStream out;
    /**
     * True only between a successful login reply and the next close. isConnected reports this, not
     * whether the socket is open.
     */
    private boolean loggedIn;
    private Thread keepAlive;
    private int keepAliveInterval;

    private Session(ImListener listener) {
        this.listener = listener;
    }

    /**
     * Opens nothing; the first request sent creates the socket.
     */
    public static Session open(String client, ImListener listener) {
        return new Session(listener);
    }

    public synchronized boolean isConnected() {
        return loggedIn;
    }

    /**
     * contacts must not be null, while items may be. The login is the key, and a DETAIL_OPTIONAL
     * reply both sets loggedIn in answered and calls onOpen.
     */
    public void connect(String login, String password, String address, byte kind, Vector contacts,
            byte level, Vector items, short weight) {
        DetailPacket p = new DetailPacket();
        p.setLogin(login);
        p.setPassword(password);
        p.setAddress(address);
        p.setKind(kind);
        for (Enumeration e = contacts.elements(); e.hasMoreElements();) {
            p.addContact((String) e.nextElement());
        }
        if (items != null) {
            for (Enumeration e = items.elements(); e.hasMoreElements();) {
                p.addItem((String) e.nextElement());
            }
        }
        p.setWeight(weight);
        p.setLevel(level);
        send(p, MessageType.DETAIL_OPTIONAL, MessageType.DETAIL_BYTES, login, null);
    }

    public void disconnect() {
        // With no login there is nobody to tell the server, so the socket is dropped.
        // onDisconnected still goes through deliver, reaching the listener the same way a server
        // reply would.
        if (!isConnected()) {
            close();
            deliver(new Runnable() {
                public void run() {
                    listener.onDisconnected();
                }
            });
            return;
        }
        // The connection is closed only when the MARKER_OPTIONAL reply arrives, in answered.
        send(new MarkerPacket(), MessageType.MARKER_OPTIONAL, MessageType.MARKER_BYTES, null, null);
    }

    /**
     * If a keep-alive thread already runs, only the interval changes; a new thread is started
     * outside the lock. Call this after login: a thread that starts while loggedIn is false clears
     * keepAlive and stops at once.
     */
    public void setKeepAlive(int interval) {
        synchronized (this) {
            keepAliveInterval = interval;
            if (keepAlive != null) {
                return;
            }
            keepAlive = new Thread() {
                public void run() {
                    keepAlive();
                }
            };
        }
        keepAlive.start();
    }

    private void keepAlive() {
        while (true) {
            int interval;
            synchronized (this) {
                if (!loggedIn) {
                    keepAlive = null;
                    return;
                }
                // Read on every pass, so a new interval takes effect after the current sleep.
                // Thread.sleep takes the value in milliseconds.
                interval = keepAliveInterval;
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException ex) {
            }
            if (isConnected()) {
                // An empty CompositeNode goes out in its DEFAULT form. The COMPOSITE reply may
                // carry records that succeeded dispatches one by one.
                send(new CompositeNode(), MessageType.COMPOSITE, MessageType.DATA, null, null);
            }
        }
    }

    public void setStatus(byte status, String text) {
        CodePacket p = new CodePacket();
        p.setStatus(status);
        send(p, MessageType.CODE_OPTIONAL, MessageType.CODE_BYTES, null, null);
    }

    public void register(String login, String password, String phone, String nickname, String email) {
        MultiTextRecord r = new MultiTextRecord();
        r.setLogin(login);
        r.setPassword(password);
        r.setPhone(phone);
        r.setNickname(nickname);
        r.setEmail(email);
        send(r, MessageType.MULTI_TEXT_NAME, MessageType.MULTI_TEXT_DATA, login, null);
    }

    public void requestAccount(String account, String password, byte kind, String login, String loginPassword) {
        TextByteRecord r = new TextByteRecord();
        r.setAccount(account);
        r.setPassword(password);
        r.setKind(kind);
        r.setLogin(login);
        r.setLoginPassword(loginPassword);
        // kind rides along as detail so that onLinkError can report which account kind failed.
        send(r, MessageType.TEXT_BYTE_LEVEL, MessageType.TEXT_BYTE_DATA, account, new Byte(kind));
    }

    public void addContact(String id, String name, String[] groups, byte type) {
        NamedTextRecord r = new NamedTextRecord();
        r.setText(id);
        // Only the id is written. Name, groups and type stay in the Exchange and are handed to
        // onContactAdded when the NAMED_TEXT_EMPTY reply arrives.
        send(r, MessageType.NAMED_TEXT_EMPTY, MessageType.NAMED_TEXT_DATA, id,
                new Object[] { name, groups, new Byte(type) });
    }

    public void removeContact(String id) {
        SingleTextRecord r = new SingleTextRecord();
        r.setText(id);
        send(r, MessageType.SINGLE_TEXT_EMPTY, MessageType.SINGLE_TEXT_DATA, id, null);
    }

    public void acceptRequest(String id) {
        answerRequest(id, false, MessageType.NAME_OPTIONAL, MessageType.NAME_BYTES);
    }

    public void denyRequest(String id) {
        answerRequest(id, true, MessageType.NAME_OPTIONAL_EXTENDED, MessageType.NAME_BYTES_EXTENDED);
    }

    private void answerRequest(String id, boolean deny, MessageType success, MessageType error) {
        NamePacket p = new NamePacket();
        // The extended flag alone turns an accept into a deny on the wire. The distinct reply
        // types let succeeded and failed tell the two answers apart.
        p.setExtended(deny);
        p.setName(id);
        send(p, success, error, id, null);
    }

    public void requestRoster() {
        send(new TableRecord(), MessageType.TABLE_ENTRIES, MessageType.TABLE_DATA, null, null);
    }

    public void sendMessage(String messageId, String to, byte[] body, boolean toOther, byte type) {
        ListPacket p = new ListPacket();
        p.setMessageId(messageId);
        p.addRecipient(to);
        p.setValueBytes(body);
        p.setMode(type);
        // A null detail marks a single send, so the reply reaches onMessageSent or onMessageError.
        send(p, MessageType.LIST_OPTIONAL, MessageType.LIST_BYTES, messageId, null);
    }

    public void sendBroadcast(String messageId, byte[] body, Vector recipients) {
        ListPacket p = new ListPacket();
        p.setMessageId(messageId);
        for (Enumeration e = recipients.elements(); e.hasMoreElements();) {
            p.addRecipient((String) e.nextElement());
        }
        p.setValueBytes(body);
        // Boolean.TRUE is tested only for being non-null, which selects the broadcast callbacks.
        // All recipients share the one message id as key.
        send(p, MessageType.LIST_OPTIONAL, MessageType.LIST_BYTES, messageId, Boolean.TRUE);
    }

    /** Writes the request, opening the connection first where there is none. */
    private void send(Record request, MessageType success, MessageType error, String key, Object detail) {
        try {
            // Encoding happens before the lock is taken, so it never holds up the reader thread's
            // calls to answered.
            byte[] bytes = request.encode();
            Exchange exchange = new Exchange(request.getType(), success, error, key, detail);
            synchronized (this) {
                if (connection == null) {
                    String address = System.getProperty(SERVER_SETTING);
                    if (address == null) {
                        throw new IOException(SERVER_SETTING);
                    }
                    connection = (StreamConnection) Connector.open(address);
                    out = connection.openDataOutputStream();
                    // One reader thread per opened connection; it captures that connection and
                    // stays silent once close has replaced it.
                    new Thread(this).start();
                }
                // Queued before writing and under the same lock, so the queue order always equals
                // the wire order and no reply can be read before its Exchange is waiting.
                pending.addElement(exchange);
                out.write(bytes);
                out.flush();
            }
        } catch (Exception ex) {
            // Any failure, a missing server setting included, drops the connection and every
            // pending request. The caller learns of it only as onError with this request's type.
            close();
            failed(request.getType(), ex);
        }
    }

    public void run() {
        DataInputStream in = null;
        StreamConnection own;
        synchronized (this) {
            // Captured so this thread can later tell whether it still serves the current
            // connection.
            own = connection;
        }
        try {
            in = own.openDataInputStream();
            while (true) {
                // The loop ends only by exception: end of stream, a closed socket or an unknown
                // type code.
                final Record record = Record.read(in);
                // Matching runs here on the reader thread, not in the delivered callback, so
                // pending is consumed in wire order however late the callbacks run.
                final Exchange exchange = isPushed(record.getType()) ? null : answered(record);
                deliver(new Runnable() {
                    public void run() {
                        dispatch(record, exchange);
                    }
                });
            }
        } catch (Exception ex) {
            boolean current;
            // With nothing pending the error is reported under DEFAULT. Otherwise it goes under
            // the oldest waiting request's type, such as TABLE when a roster request was queued.
            MessageType type = MessageType.DEFAULT;
            synchronized (this) {
                current = own == connection;
                if (current && !pending.isEmpty()) {
                    type = ((Exchange) pending.elementAt(0)).type;
                }
            }
            // After a logout, answered has already closed the connection and set it to null, so
            // the read failure that follows is not current and no error is reported. A reader left
            // from an earlier connection stays silent in the same way.
            if (current) {
                close();
                failed(type, ex);
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    private void failed(final MessageType type, final Exception ex) {
        deliver(new Runnable() {
            public void run() {
                listener.onError(type, ex);
            }
        });
    }

    private void deliver(final Runnable callback) {
        // Only a MIDlet listener has a Display to serialize on. Any other listener is called
        // directly on whichever thread got here: the reader thread, or the thread that called
        // send.
        if (listener instanceof MIDlet) {
            // queued twice: after the command that sent the request, then after the screen
            // changes that command queued; and not before the MIDlet shows its first screen
            final Display display = Display.getDisplay((MIDlet) listener);
            display.callSerially(new Runnable() {
                public void run() {
                    // Passing this re-queues the outer runnable itself, which checks the current
                    // screen again on its next turn.
                    display.callSerially(display.getCurrent() == null ? this : callback);
                }
            });
        } else {
            callback.run();
        }
    }

    /**
     * Once connection is null, further calls only clear the flag and the queue. Close errors are
     * ignored because the socket is being dropped anyway.
     */
    private synchronized void close() {
        loggedIn = false;
        pending.removeAllElements();
        if (connection != null) {
            try {
                out.close();
                connection.close();
            } catch (IOException ex) {
            }
            connection = null;
        }
    }

    /**
     * Records of these types arrive unasked and never consume a pending Exchange.
     */
    private static boolean isPushed(MessageType type) {
        return type == MessageType.BLOB || type == MessageType.BLOB_KEYED || type == MessageType.DETAIL
                || type == MessageType.DETAIL_KEYED || type == MessageType.MAIL || type == MessageType.NAME
                || type == MessageType.LINK || type == MessageType.PHONE;
    }

    /** Takes the oldest request off the queue; a login or logout takes effect at once. */
    private synchronized Exchange answered(Record record) {
        // A record that is not pushed, arriving with nothing pending, gets null, which dispatch
        // reports through onAccountChange.
        if (pending.isEmpty()) {
            return null;
        }
        Exchange exchange = (Exchange) pending.elementAt(0);
        pending.removeElementAt(0);
        // Both sides must agree: a DETAIL_OPTIONAL reply sets loggedIn only when the head request
        // was a login.
        if (record.getType() == MessageType.DETAIL_OPTIONAL && exchange.success == MessageType.DETAIL_OPTIONAL) {
            loggedIn = true;
        } else if (record.getType() == MessageType.MARKER_OPTIONAL && exchange.success == MessageType.MARKER_OPTIONAL) {
            // Closes under the lock already held. connection becomes null, which later tells run
            // that its read failure is expected.
            close();
        }
        return exchange;
    }

    private void dispatch(Record record, Exchange exchange) {
        MessageType type = record.getType();
        if (type == MessageType.BLOB) {
            listener.onMessage((BlobEntry) record);
        } else if (type == MessageType.BLOB_KEYED) {
            listener.onMessageFailed((BlobEntry) record);
        } else if (type == MessageType.DETAIL) {
            listener.onPresence((DetailEntry) record);
        } else if (type == MessageType.DETAIL_KEYED) {
            listener.onStatusNotice((DetailEntry) record);
        } else if (type == MessageType.MAIL) {
            listener.onContactRequest((MailEntry) record);
        } else if (type == MessageType.NAME) {
            listener.onRequestGranted((NameEntry) record);
        } else if (type == MessageType.LINK) {
            listener.onRemovedByContact((LinkEntry) record);
        } else if (type == MessageType.PHONE) {
            listener.onState((PhoneEntry) record);
        } else {
            // With no Exchange the record is reported under its own type. A reply of neither
            // expected type is reported under the request's type instead.
            if (exchange == null) {
                listener.onAccountChange(type, record);
            } else if (type == exchange.success) {
                succeeded(exchange, record);
            } else if (type == exchange.error) {
                failed(exchange, record.getData());
            } else {
                listener.onAccountChange(exchange.type, record);
            }
        }
    }

    private void succeeded(Exchange exchange, Record record) {
        MessageType type = exchange.success;
        if (type == MessageType.DETAIL_OPTIONAL) {
            listener.onOpen();
        } else if (type == MessageType.LIST_OPTIONAL) {
            // detail is null for sendMessage and Boolean.TRUE for sendBroadcast.
            if (exchange.detail == null) {
                listener.onMessageSent(exchange.key);
            } else {
                listener.onBroadcastSent(exchange.key);
            }
        } else if (type == MessageType.CODE_OPTIONAL) {
            listener.onStatusChanged();
        } else if (type == MessageType.MARKER_OPTIONAL) {
            listener.onDisconnected();
        } else if (type == MessageType.TABLE_ENTRIES) {
            listener.onRoster((TableRecord) record);
        } else if (type == MessageType.NAMED_TEXT_EMPTY) {
            Object[] detail = (Object[]) exchange.detail;
            listener.onContactAdded(exchange.key, (String) detail[0], (String[]) detail[1], ((Byte) detail[2]).byteValue());
        } else if (type == MessageType.SINGLE_TEXT_EMPTY) {
            listener.onContactRemoved(exchange.key);
        } else if (type == MessageType.NAME_OPTIONAL) {
            listener.onRequestAccepted(exchange.key);
        } else if (type == MessageType.NAME_OPTIONAL_EXTENDED) {
            listener.onRequestDenied(exchange.key);
        } else if (type == MessageType.MULTI_TEXT_NAME) {
            // The login comes from the reply record, not from the key the request was queued
            // under.
            listener.onRegistered(((MultiTextRecord) record).getLogin());
        } else if (type == MessageType.TEXT_BYTE_LEVEL) {
            listener.onAccountLinked(((TextByteRecord) record).getKind());
        } else if (type == MessageType.COMPOSITE) {
            for (Enumeration e = ((CompositeNode) record).getChildren(); e.hasMoreElements();) {
                // Each child is dispatched with no Exchange, so pushed children reach their usual
                // callbacks and any other child reaches onAccountChange.
                dispatch((Record) e.nextElement(), null);
            }
        }
    }

    private void failed(Exchange exchange, byte[] data) {
        MessageType type = exchange.error;
        if (type == MessageType.DETAIL_BYTES) {
            listener.onOpenError(data);
        } else if (type == MessageType.LIST_BYTES) {
            if (exchange.detail == null) {
                listener.onMessageError(exchange.key, data);
            } else {
                listener.onBroadcastError(exchange.key, data);
            }
        } else if (type == MessageType.CODE_BYTES) {
            listener.onStatusError(data);
        } else if (type == MessageType.MARKER_BYTES) {
            listener.onDisconnectError(data);
        } else if (type == MessageType.TABLE_DATA) {
            listener.onRosterError(data);
        } else if (type == MessageType.NAMED_TEXT_DATA) {
            listener.onAddError(exchange.key, data);
        } else if (type == MessageType.SINGLE_TEXT_DATA) {
            listener.onRemoveError(exchange.key, data);
        } else if (type == MessageType.NAME_BYTES) {
            listener.onAcceptError(exchange.key, data);
        } else if (type == MessageType.NAME_BYTES_EXTENDED) {
            listener.onDenyError(exchange.key, data);
        } else if (type == MessageType.MULTI_TEXT_DATA) {
            listener.onReply(exchange.key, data);
        } else if (type == MessageType.TEXT_BYTE_DATA) {
            // The cast holds because only requestAccount queues TEXT_BYTE_DATA, and it stores the
            // kind as a Byte.
            listener.onLinkError(((Byte) exchange.detail).byteValue(), data);
        } else if (type == MessageType.DATA) {
            listener.onKeepAliveError(data);
        }
    }
}
