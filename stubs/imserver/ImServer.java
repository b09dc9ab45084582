/*
 * STAND-IN: a small replacement for the IM server that the client was written for, which can't
 * be had. It speaks the client's own app.net.packet records over TCP and keeps everything in
 * memory: accounts (with a linked e-mail and phone), each user's contact list with its
 * subscription state, subscription requests, presence, and the routing of messages between
 * logged-in users. Start: java -cp target/classes:target/test-classes imserver.ImServer PORT
 */
package imserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
import app.net.packet.Record;
import app.net.packet.ServiceDescriptor;
import app.net.packet.SingleTextRecord;
import app.net.packet.TableRecord;
import app.net.packet.TextByteRecord;

public class ImServer implements Runnable {
    /** Presence sent for a user who logs out. */
    static final byte OFFLINE = 5;

    /** The stand-in's own word for each presence code, sent as the presence description. */
    static final String[] PRESENCE = { "ONLINE", "AWAY", "BUSY", "UNAVAILABLE", "FREE", "OFFLINE" };

    /** One row of a user's contact list. */
    static class Subscription {
        boolean to;     // the contact lets this user see its presence
        boolean from;   // this user lets the contact see its presence
        boolean ask;    // this user asked the contact and waits for an answer
    }

    static class Account {
        String password;
        String phone;
        String nickname;
        String email;
        final Map<String, Subscription> contacts = new LinkedHashMap<String, Subscription>();
        final List<String> requests = new ArrayList<String>();
    }

    private final ServerSocket socket;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Client> online = new HashMap<String, Client>();

    public ImServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void start() {
        Thread t = new Thread(this, "im-server");
        t.setDaemon(true);
        t.start();
    }

    public void close() throws IOException {
        socket.close();
        synchronized (this) {
            for (Client c : new ArrayList<Client>(online.values())) {
                c.close();
            }
        }
    }

    public void run() {
        try {
            while (true) {
                Client c = new Client(socket.accept());
                Thread t = new Thread(c, "im-client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) {
        }
    }

    /** A user id is the login before any '@'; ids go out as login + '@'. */
    static String key(String id) {
        int at = id == null ? -1 : id.indexOf('@');
        return (at == -1 ? String.valueOf(id) : id.substring(0, at)).trim().toLowerCase();
    }

    static String id(String key) {
        return key + "@";
    }

    static byte[] text(String s) {
        return s.getBytes();
    }

    class Client implements Runnable {
        final Socket s;
        final DataOutputStream out;
        String user;
        byte presence;

        Client(Socket s) throws IOException {
            this.s = s;
            this.out = new DataOutputStream(s.getOutputStream());
        }

        void send(Record r) {
            try {
                byte[] b = r.encode();
                synchronized (out) {
                    out.write(b);
                    out.flush();
                }
            } catch (Exception ex) {
                close();
            }
        }

        void close() {
            try {
                s.close();
            } catch (IOException ex) {
            }
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (!s.isClosed()) {
                    Record r = Record.read(in);
                    synchronized (ImServer.this) {
                        handle(r);
                    }
                }
            } catch (Exception ex) {
            } finally {
                synchronized (ImServer.this) {
                    if (user != null && online.get(user) == this) {
                        presence = OFFLINE;
                        online.remove(user);
                        tellPresence(this);
                    }
                }
                close();
            }
        }

        void handle(Record r) {
            MessageType t = r.getType();
            if (t == MessageType.MULTI_TEXT) {
                register((MultiTextRecord) r);
            } else if (t == MessageType.TEXT_BYTE) {
                link((TextByteRecord) r);
            } else if (t == MessageType.SESSION) {
                login((DetailPacket) r);
            } else if (user == null) {
                refuse(t, "not logged in");
            } else if (t == MessageType.CODE) {
                presence = ((CodePacket) r).getStatus();
                tellPresence(this);
                send(optional(new CodePacket()));
            } else if (t == MessageType.MARKER) {
                presence = OFFLINE;
                online.remove(user);
                tellPresence(this);
                user = null;
                send(optional(new MarkerPacket()));
                close();
            } else if (t == MessageType.DEFAULT) {
                send(optional(new CompositeNode()));
            } else if (t == MessageType.TABLE) {
                roster();
            } else if (t == MessageType.NAMED_TEXT) {
                add(((NamedTextRecord) r).getText());
            } else if (t == MessageType.NAME) {
                accept(((NameEntry) r).getFrom());
            } else if (t == MessageType.NAME_EXTENDED) {
                deny(((NamePacket) r).getName());
            } else if (t == MessageType.SINGLE_TEXT) {
                remove(((SingleTextRecord) r).getText());
            } else if (t == MessageType.LIST) {
                deliver((ListPacket) r);
            } else {
                close();
            }
        }

        /** The error reply to a request of type t: its record with data set. */
        void refuse(MessageType t, String why) {
            Record e;
            if (t == MessageType.CODE) {
                e = new CodePacket();
            } else if (t == MessageType.MARKER) {
                e = new MarkerPacket();
            } else if (t == MessageType.DEFAULT) {
                e = new CompositeNode();
            } else if (t == MessageType.TABLE) {
                e = new TableRecord();
            } else if (t == MessageType.NAMED_TEXT) {
                e = new NamedTextRecord();
            } else if (t == MessageType.NAME || t == MessageType.NAME_EXTENDED) {
                NamePacket p = new NamePacket();
                p.setExtended(t == MessageType.NAME_EXTENDED);
                e = p;
            } else if (t == MessageType.SINGLE_TEXT) {
                e = new SingleTextRecord();
            } else if (t == MessageType.LIST) {
                e = new ListPacket();
            } else if (t == MessageType.MULTI_TEXT) {
                e = new MultiTextRecord();
            } else if (t == MessageType.TEXT_BYTE) {
                e = new TextByteRecord();
            } else {
                e = new DetailPacket();
            }
            e.setData(text(why));
            send(e);
        }

        void register(MultiTextRecord r) {
            String login = key(r.getLogin());
            if (login.length() == 0 || r.getPassword() == null) {
                refuse(MessageType.MULTI_TEXT, "login and password are needed");
            } else if (accounts.containsKey(login)) {
                refuse(MessageType.MULTI_TEXT, "login taken: " + login);
            } else {
                Account a = new Account();
                a.password = r.getPassword();
                a.phone = r.getPhone();
                a.nickname = r.getNickname();
                a.email = r.getEmail();
                accounts.put(login, a);
                MultiTextRecord ok = optional(new MultiTextRecord());
                ok.setLogin(r.getLogin());
                send(ok);
            }
        }

        void link(TextByteRecord r) {
            Account a = accounts.get(key(r.getLogin()));
            if (a == null || !a.password.equals(r.getLoginPassword())) {
                refuse(MessageType.TEXT_BYTE, "wrong login or password");
                return;
            }
            String value = r.getAccount() == null ? "" : r.getAccount().trim();
            for (Account other : accounts.values()) {
                if (other != a && value.equals(r.getKind() == 2 ? other.email : other.phone)) {
                    refuse(MessageType.TEXT_BYTE, "linked to another account: " + value);
                    return;
                }
            }
            if (r.getKind() == 2) {
                a.email = value;
            } else {
                a.phone = value;
            }
            TextByteRecord ok = optional(new TextByteRecord());
            ok.setAccount(value);
            ok.setKind(r.getKind());
            send(ok);
        }

        void login(DetailPacket r) {
            String login = key(r.getLogin());
            Account a = accounts.get(login);
            if (a == null) {
                refuse(MessageType.SESSION, "unknown user: " + login);
                return;
            }
            if (!a.password.equals(r.getPassword())) {
                refuse(MessageType.SESSION, "wrong password");
                return;
            }
            Client old = online.put(login, this);
            if (old != null && old != this) {
                old.user = null;
                old.close();
            }
            user = login;
            presence = r.getLevel();
            DetailPacket ok = optional(new DetailPacket());
            ok.setText(id(login));
            ok.setEnabled(true);
            send(ok);
            for (Map.Entry<String, Subscription> e : a.contacts.entrySet()) {
                Client c = online.get(e.getKey());
                if (e.getValue().to && c != null) {
                    send(presenceOf(c));
                }
            }
            tellPresence(this);
            for (String from : a.requests) {
                send(mail(from));
            }
        }

        void roster() {
            TableRecord table = optional(new TableRecord());
            for (Map.Entry<String, Subscription> e : accounts.get(user).contacts.entrySet()) {
                Subscription sub = e.getValue();
                ServiceDescriptor item = new ServiceDescriptor();
                item.setId(id(e.getKey()));
                item.setName(accounts.get(e.getKey()).nickname);
                item.setState((byte) (sub.ask ? 1 : 0));
                item.setType((byte) ((sub.to ? 1 : 0) | (sub.from ? 2 : 0)));
                table.addEntry(item);
            }
            send(table);
        }

        void add(String contactId) {
            String other = key(contactId);
            Account them = accounts.get(other);
            if (them == null || other.equals(user)) {
                refuse(MessageType.NAMED_TEXT, "unknown user: " + contactId);
                return;
            }
            Subscription sub = subscription(user, other);
            if (!sub.to) {
                sub.ask = true;
                if (!them.requests.contains(user)) {
                    them.requests.add(user);
                }
                Client c = online.get(other);
                if (c != null) {
                    c.send(mail(user));
                }
            }
            send(optional(new NamedTextRecord()));
        }

        void accept(String requesterId) {
            String asker = key(requesterId);
            if (!accounts.get(user).requests.remove(asker)) {
                refuse(MessageType.NAME, "no request from " + requesterId);
                return;
            }
            Subscription theirs = subscription(asker, user);
            theirs.to = true;
            theirs.ask = false;
            subscription(user, asker).from = true;
            Client c = online.get(asker);
            if (c != null) {
                NameEntry granted = new NameEntry();
                granted.setFrom(id(user));
                c.send(granted);
                c.send(presenceOf(this));
            }
            send(optional(new NamePacket()));
        }

        void deny(String requesterId) {
            String asker = key(requesterId);
            if (!accounts.get(user).requests.remove(asker)) {
                refuse(MessageType.NAME_EXTENDED, "no request from " + requesterId);
                return;
            }
            Map<String, Subscription> theirs = accounts.get(asker).contacts;
            Subscription sub = theirs.get(user);
            if (sub != null && !sub.to && !sub.from) {
                theirs.remove(user);
            }
            tellRemoved(asker);
            NamePacket ok = optional(new NamePacket());
            ok.setExtended(true);
            send(ok);
        }

        void remove(String contactId) {
            String other = key(contactId);
            Account me = accounts.get(user);
            if (me.contacts.remove(other) == null) {
                refuse(MessageType.SINGLE_TEXT, "not in your list: " + contactId);
                return;
            }
            Account them = accounts.get(other);
            them.contacts.remove(user);
            them.requests.remove(user);
            me.requests.remove(other);
            tellRemoved(other);
            send(optional(new SingleTextRecord()));
        }

        void deliver(ListPacket r) {
            StringBuffer failed = new StringBuffer();
            for (Object to : r.getRecipients()) {
                String other = key((String) to);
                Client c = online.get(other);
                if (c == null) {
                    failed.append(accounts.containsKey(other) ? "offline: " : "unknown user: ").append(to).append(' ');
                    continue;
                }
                BlobEntry message = new BlobEntry();
                message.setFlag(r.getMode());
                message.setLabel(r.getMessageId());
                message.setFrom(id(user));
                message.setContent(r.getValueBytes());
                c.send(message);
            }
            if (failed.length() > 0) {
                refuse(MessageType.LIST, failed.toString().trim());
            } else {
                send(optional(new ListPacket()));
            }
        }

        void tellRemoved(String other) {
            Client c = online.get(other);
            if (c != null) {
                LinkEntry removed = new LinkEntry();
                removed.setFrom(id(user));
                c.send(removed);
            }
        }
    }

    Subscription subscription(String owner, String contact) {
        Map<String, Subscription> list = accounts.get(owner).contacts;
        Subscription sub = list.get(contact);
        if (sub == null) {
            sub = new Subscription();
            list.put(contact, sub);
        }
        return sub;
    }

    /** Sends c's presence to every online user whom c lets see it. */
    void tellPresence(Client c) {
        for (Map.Entry<String, Subscription> e : accounts.get(c.user).contacts.entrySet()) {
            Client other = online.get(e.getKey());
            if (e.getValue().from && other != null) {
                other.send(presenceOf(c));
            }
        }
    }

    static DetailEntry presenceOf(Client c) {
        DetailEntry d = new DetailEntry();
        d.setFrom(id(c.user));
        d.setPresence(c.presence);
        d.setStatusText(PRESENCE[c.presence]);
        return d;
    }

    static MailEntry mail(String from) {
        MailEntry m = new MailEntry();
        m.setFrom(id(from));
        return m;
    }

    /** Turns a request record into its success reply: the optional form. */
    static <R extends Record> R optional(R r) {
        r.setRequired(false);
        r.setOptional(true);
        return r;
    }

    public static void main(String[] args) throws Exception {
        ImServer server = new ImServer(args.length > 0 ? Integer.parseInt(args[0]) : 5222);
        System.out.println("IM server stand-in on 127.0.0.1:" + server.getPort());
        server.run();
    }
}
