/*
 * Round-trips every record family through encode and Record.read, checking both the type code and
 * the fields that come back. A fresh record gives the request form, optional() the success reply
 * and data() the error reply with a 40000-byte body. back() then requires the reader to consume
 * exactly the encoded bytes and to re-encode them identically.
 */
package app.net.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;

import org.junit.Test;

/** Every wire form goes out through encode and comes back whole through Record.read. */
public class RecordTest {

    /** Encodes r and reads it back; what is read encodes to the same bytes again. */
    static Record back(Record r) throws Exception {
        byte[] bytes = r.encode();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        Record read = Record.read(new DataInputStream(in));
        // Zero bytes left proves the subclass reader stopped exactly at the record's end, which
        // Session's stream reader depends on.
        assertEquals("bytes left over", 0, in.available());
        // Re-encoding catches fields that are read but not kept, or kept in a changed form.
        assertArrayEquals("encoded again", bytes, read.encode());
        return read;
    }

    static <R extends Record> R optional(R r) {
        // Clears required too, since the required form is chosen before the optional one.
        r.setRequired(false);
        r.setOptional(true);
        return r;
    }

    /** An error text longer than a signed two-byte length can tell. */
    static final byte[] WHY = new byte[40000];
    static {
        java.util.Arrays.fill(WHY, (byte) 'w');
    }

    static <R extends Record> R data(R r) {
        // Only data is set; because raw data is chosen first, the flags no longer matter.
        r.setData(WHY);
        return r;
    }

    static void assertData(MessageType type, Record r) throws Exception {
        Record read = back(r);
        assertSame(type, read.getType());
        assertArrayEquals(WHY, read.getData());
    }

    @Test
    public void pushedEntries() throws Exception {
        BlobEntry blob = new BlobEntry();
        blob.setFlag((byte) 2);
        blob.setLabel("7");
        blob.setFrom("bob@");
        blob.setKeyBytes("k".getBytes());
        blob.setContent("hello".getBytes());
        BlobEntry b = (BlobEntry) back(blob);
        // The plain form of a BlobEntry is BLOB, the pushed message.
        assertSame(MessageType.BLOB, b.getType());
        assertEquals(2, b.getFlag());
        assertEquals("7", b.getLabel());
        assertEquals("bob@", b.getFrom());
        assertArrayEquals("k".getBytes(), b.getKeyBytes());
        assertArrayEquals("hello".getBytes(), b.getContent());
        // This also leaves data set on blob, which the next line relies on to get the BLOB_KEYED
        // form.
        assertEquals("bob@", ((BlobEntry) back(data(blob))).getFrom());
        assertData(MessageType.BLOB_KEYED, blob);

        DetailEntry presence = new DetailEntry();
        presence.setFrom("bob@");
        presence.setCount((byte) 1);
        presence.setPresence((byte) 3);
        presence.setStatusText("away");
        DetailEntry d = (DetailEntry) back(presence);
        assertSame(MessageType.DETAIL, d.getType());
        assertEquals("bob@", d.getFrom());
        assertEquals(1, d.getCount());
        assertEquals(3, d.getPresence());
        assertEquals("away", d.getStatusText());
        assertData(MessageType.DETAIL_KEYED, data(presence));

        LinkEntry link = new LinkEntry();
        link.setFrom("a@");
        assertEquals("a@", ((LinkEntry) back(link)).getFrom());
        MailEntry mail = new MailEntry();
        mail.setFrom("b@");
        assertEquals("b@", ((MailEntry) back(mail)).getFrom());
        NameEntry name = new NameEntry();
        name.setFrom("c@");
        assertEquals("c@", ((NameEntry) back(name)).getFrom());
        PhoneEntry phone = new PhoneEntry();
        phone.setValue("d@");
        assertEquals("d@", ((PhoneEntry) back(phone)).getValue());
        // an empty string travels as the missing one
        phone.setValue("");
        assertNull(((PhoneEntry) back(phone)).getValue());
    }

    @Test
    public void loginStatusLogoutAndKeepAlive() throws Exception {
        DetailPacket login = new DetailPacket();
        login.setLogin("alice");
        login.setPassword("pw");
        login.setAddress("");
        login.setKind((byte) 1);
        login.addContact("bob@");
        login.addContact("carol@");
        login.setWeight((short) 250);
        login.addItem("x");
        login.setLevel((byte) 4);
        DetailPacket l = (DetailPacket) back(login);
        assertSame(MessageType.SESSION, l.getType());
        assertEquals("alice", l.getLogin());
        assertEquals("pw", l.getPassword());
        // An address set to "" reads back as null, just as the empty phone value does above.
        assertNull(l.getAddress());
        assertEquals(1, l.getKind());
        assertEquals(2, l.getContactCount());
        assertEquals(250, l.getWeight());
        assertEquals(1, l.getItemCount());
        assertEquals(4, l.getLevel());
        DetailPacket opened = optional(new DetailPacket());
        opened.setText("alice@");
        opened.setEnabled(true);
        opened.setVisible(true);
        DetailPacket o = (DetailPacket) back(opened);
        assertSame(MessageType.DETAIL_OPTIONAL, o.getType());
        assertEquals("alice@", o.getText());
        assertEquals(true, o.isEnabled());
        // Never set, so the field's default false comes back.
        assertEquals(false, o.isLocked());
        assertEquals(true, o.isVisible());
        // The error form round-trips even with every other field unset.
        assertData(MessageType.DETAIL_BYTES, data(new DetailPacket()));

        CodePacket status = new CodePacket();
        status.setStatus((byte) 3);
        assertEquals(3, ((CodePacket) back(status)).getStatus());
        assertSame(MessageType.CODE_OPTIONAL, back(optional(new CodePacket())).getType());
        assertData(MessageType.CODE_BYTES, data(new CodePacket()));

        assertSame(MessageType.MARKER, back(new MarkerPacket()).getType());
        assertSame(MessageType.MARKER_OPTIONAL, back(optional(new MarkerPacket())).getType());
        assertData(MessageType.MARKER_BYTES, data(new MarkerPacket()));

        // A plain CompositeNode, the keep-alive request, reads back as DEFAULT.
        assertSame(MessageType.DEFAULT, back(new CompositeNode()).getType());
        CompositeNode batch = optional(new CompositeNode());
        batch.setLevel((byte) 1);
        // status is the CODE request from above, so the first of the 2 children must read back as
        // CODE.
        batch.addChild(status);
        batch.addChild(link(("e@")));
        CompositeNode c = (CompositeNode) back(batch);
        assertSame(MessageType.COMPOSITE, c.getType());
        assertEquals(2, c.getChildCount());
        Enumeration children = c.getChildren();
        assertSame(MessageType.CODE, ((Record) children.nextElement()).getType());
        assertEquals("e@", ((LinkEntry) children.nextElement()).getFrom());
        assertData(MessageType.DATA, data(new CompositeNode()));
    }

    static LinkEntry link(String id) {
        LinkEntry l = new LinkEntry();
        l.setFrom(id);
        return l;
    }

    @Test
    public void messagesAndContactRequests() throws Exception {
        ListPacket message = new ListPacket();
        message.setMode((byte) 2);
        message.setMessageId("5");
        message.addRecipient("bob@");
        message.addRecipient("carol@");
        message.setValueBytes("hi".getBytes());
        ListPacket m = (ListPacket) back(message);
        assertSame(MessageType.LIST, m.getType());
        assertEquals(2, m.getMode());
        assertEquals("5", m.getMessageId());
        // Both recipients come back; their order is not checked.
        assertEquals(2, m.getRecipients().size());
        assertArrayEquals("hi".getBytes(), m.getValueBytes());
        assertSame(MessageType.LIST_OPTIONAL, back(optional(new ListPacket())).getType());
        assertData(MessageType.LIST_BYTES, data(new ListPacket()));

        NamedTextRecord add = new NamedTextRecord();
        add.setText("bob@");
        assertEquals("bob@", ((NamedTextRecord) back(add)).getText());
        assertSame(MessageType.NAMED_TEXT_EMPTY, back(optional(new NamedTextRecord())).getType());
        assertData(MessageType.NAMED_TEXT_DATA, data(new NamedTextRecord()));

        SingleTextRecord remove = new SingleTextRecord();
        remove.setText("bob@");
        assertEquals("bob@", ((SingleTextRecord) back(remove)).getText());
        assertSame(MessageType.SINGLE_TEXT_EMPTY, back(optional(new SingleTextRecord())).getType());
        assertData(MessageType.SINGLE_TEXT_DATA, data(new SingleTextRecord()));
    }

    @Test
    public void acceptAndDenyKeepTheirOwnTypes() throws Exception {
        NamePacket accept = new NamePacket();
        accept.setName("bob@");
        // accepting shares its code with the pushed authorisation
        assertEquals("bob@", ((NameEntry) back(accept)).getFrom());
        NamePacket deny = new NamePacket();
        deny.setExtended(true);
        deny.setName("bob@");
        NamePacket d = (NamePacket) back(deny);
        // With extended set the request has its own code, so it reads back as a NamePacket.
        assertSame(MessageType.NAME_EXTENDED, d.getType());
        assertEquals("bob@", d.getName());
        assertSame(MessageType.NAME_OPTIONAL, back(optional(new NamePacket())).getType());
        NamePacket denied = optional(new NamePacket());
        denied.setExtended(true);
        assertSame(MessageType.NAME_OPTIONAL_EXTENDED, back(denied).getType());
        assertData(MessageType.NAME_BYTES, data(new NamePacket()));
        NamePacket deniedError = data(new NamePacket());
        deniedError.setExtended(true);
        // Extended also selects the bytes variant in the error form.
        assertData(MessageType.NAME_BYTES_EXTENDED, deniedError);
    }

    @Test
    public void rosterRegistrationAndLinking() throws Exception {
        assertSame(MessageType.TABLE, back(new TableRecord()).getType());
        TableRecord roster = optional(new TableRecord());
        ServiceDescriptor item = new ServiceDescriptor();
        item.setId("bob@");
        item.setState((byte) 1);
        item.setType((byte) 3);
        item.addTag("friends");
        roster.addEntry(item);
        TableRecord t = (TableRecord) back(roster);
        assertSame(MessageType.TABLE_ENTRIES, t.getType());
        ServiceDescriptor i = (ServiceDescriptor) t.getEntries().nextElement();
        assertEquals("bob@", i.getId());
        // The name was never set and comes back as null.
        assertNull(i.getName());
        assertEquals(1, i.getState());
        assertEquals(3, i.getType());
        assertEquals("friends", i.getTags().nextElement());
        // a list of more than 127 entries, and an entry of more than 127 tags
        TableRecord big = optional(new TableRecord());
        // The same item object is added on every pass and gains a tag on every pass. All 130
        // entries therefore share it, with 1 + 130 = 131 tags, and both counts exceed 127, the
        // largest signed byte.
        for (int n = 0; n < 130; n++) {
            big.addEntry(item);
            item.addTag("friends");
        }
        t = (TableRecord) back(big);
        assertEquals(130, t.getEntryCount());
        // 131 is the shared item's final tag count, read through the first entry.
        assertEquals(131, ((ServiceDescriptor) t.getEntries().nextElement()).getTagCount());
        assertData(MessageType.TABLE_DATA, data(new TableRecord()));

        MultiTextRecord register = new MultiTextRecord();
        register.setLogin("carol");
        register.setPassword("pw");
        register.setPhone("+44");
        register.setNickname("Carol Jones");
        register.setEmail("c@mail");
        MultiTextRecord r = (MultiTextRecord) back(register);
        // Joining the fields checks all five values, and their order, in one assertion.
        assertEquals("carol pw +44 Carol Jones c@mail",
                r.getLogin() + " " + r.getPassword() + " " + r.getPhone() + " " + r.getNickname() + " " + r.getEmail());
        MultiTextRecord registered = optional(new MultiTextRecord());
        registered.setLogin("carol");
        assertEquals("carol", ((MultiTextRecord) back(registered)).getLogin());
        assertData(MessageType.MULTI_TEXT_DATA, data(new MultiTextRecord()));

        TextByteRecord link = new TextByteRecord();
        link.setAccount("c@work");
        link.setPassword("mailpw");
        link.setKind((byte) 2);
        link.setLogin("carol");
        link.setLoginPassword("pw");
        TextByteRecord k = (TextByteRecord) back(link);
        assertEquals("c@work mailpw 2 carol pw",
                k.getAccount() + " " + k.getPassword() + " " + k.getKind() + " " + k.getLogin() + " " + k.getLoginPassword());
        TextByteRecord linked = optional(new TextByteRecord());
        linked.setAccount("c@work");
        linked.setKind((byte) 2);
        // The success form is checked only for kind, the value Session passes to onAccountLinked.
        assertEquals(2, ((TextByteRecord) back(linked)).getKind());
        assertData(MessageType.TEXT_BYTE_DATA, data(new TextByteRecord()));
    }
}
