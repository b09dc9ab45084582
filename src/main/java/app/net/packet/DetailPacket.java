package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is used to handle both regular and optional Detail messages.
 */
public class DetailPacket extends Record {
    private byte level;
    
    private short weight;
    private byte kind;
    private String password;
    private String login;
    private String text;
    private String address;

    private boolean visible;
    private boolean enabled;
    private boolean locked;
    
    private Vector contacts;
    private Vector items;

    private MessageType type = MessageType.SESSION;

    
    /**
     * Password, login and address start as empty strings; text has no default and starts null.
     */
    public DetailPacket() {
        super.setRequired(true);
        super.setOptional(false);

        contacts = new Vector(1);
        items = new Vector(1);

        password = "";
        login = "";
        address = "";
    }


    /**
     * Raw data wins over required, and required wins over optional; with no flag set the result is
     * an empty array. The field order in each branch must match readFullPacket and
     * readFlagsPacket.
     */
    public byte[] encode() throws Exception {
        byte[] b = null;
        ByteArrayOutputStream bo = null;
        DataOutputStream d = null;

         try {
            bo = new ByteArrayOutputStream();
            d  = new DataOutputStream(bo);
             
            if (super.isDataSet()) { // this gets used for bytes
                setType(MessageType.DETAIL_BYTES);
                d.writeByte(getType().getCode());
                d.writeShort(super.getData().length);
                d.write(super.getData());

            } else if (super.isRequired()) {
                // Unlike the other branches, this one does not set the type, so whatever type is
                // current gets written. The default is SESSION.
                d.writeByte(getType().getCode());
                d.writeUTF(Record.nullToDefault(getLogin()));

                d.writeByte(getKind());

                Enumeration e = getContacts();
                // Contact and item counts are single bytes read back signed, so each list must
                // stay within 127 entries. For example, 130 contacts read back as -126, and none
                // are read.
                d.writeByte(getContactCount());

                while (e.hasMoreElements()) {
                    d.writeUTF(Record.nullToDefault((String) e.nextElement()));
                }

                // Weight sits between the two lists, and readFullPacket expects it in that same
                // position.
                d.writeShort(getWeight());

                d.writeByte(getItemCount());
                e = getItems();

                while (e.hasMoreElements()) {
                    d.writeUTF(Record.nullToDefault((String) e.nextElement()));
                }

                d.writeByte(getLevel());
                d.writeUTF(Record.nullToDefault(getPassword()));
                d.writeUTF(Record.nullToDefault(getAddress()));

            } else if (super.isOptional()) {
                setType(MessageType.DETAIL_OPTIONAL);
                d.writeByte(MessageType.DETAIL_OPTIONAL.getCode());
                // The flags follow the text in the order enabled, locked, visible, matching
                // readFlagsPacket.
                d.writeUTF(Record.nullToDefault(getText()));

                d.writeBoolean(isEnabled());
                d.writeBoolean(isLocked());
                d.writeBoolean(isVisible());
             }

             d.flush();
             b = bo.toByteArray();

        } finally {
            if (bo != null) bo.close();
            if (d  != null) d.close();
        }
        return b;
    }
    
    
    /**
     * @return the type
     */
    public MessageType getType() {
        return type;
    }


    /**
     * @param type the type to set
     */
    public void setType(MessageType type) {
        this.type = type;
    }
    

    /**
     * Reads the required body after the type id byte, in encode's order: login, kind, contacts,
     * weight, items, level, password, address. The type stays at the SESSION default.
     */
    static Record readFullPacket(DataInputStream d) throws Exception {
        DetailPacket x = new DetailPacket();

        x.setLogin(Record.defaultToNull(d.readUTF()));
        x.setKind(d.readByte());

        byte count = d.readByte();

        for (byte i = 0; i < count; i++) {
            x.addContact(Record.defaultToNull(d.readUTF()));
        }

        x.setWeight(d.readShort());

        count = d.readByte();

        for (byte i = 0; i < count; i++) {
            x.addItem(Record.defaultToNull(d.readUTF()));
        }

        x.setLevel(d.readByte());
        x.setPassword(Record.defaultToNull(d.readUTF()));
        x.setAddress(Record.defaultToNull(d.readUTF()));

        return x;
    }
    
    
    /**
     * Reads the optional body after the type id byte: the text, then three booleans.
     */
    static Record readFlagsPacket(DataInputStream d) throws Exception {
        DetailPacket xf = new DetailPacket();

        xf.setRequired(false);
        xf.setOptional(true);
        xf.setType(MessageType.DETAIL_OPTIONAL);
        xf.setText(Record.defaultToNull(d.readUTF()));

        xf.setEnabled(d.readBoolean());
        xf.setLocked(d.readBoolean());
        xf.setVisible(d.readBoolean());

        return xf;
    }
    
    
    /**
     * The length comes back unsigned, so data up to 65535 bytes is read back.
     */
    static Record readBytesPacket(DataInputStream d) throws Exception {
        DetailPacket xb = new DetailPacket();

        xb.setOptional(true);
        xb.setType(MessageType.DETAIL_BYTES);

        byte[] bytes = new byte[d.readUnsignedShort()];
        d.readFully(bytes);
        xb.setData(bytes);

        return xb;
    }
    
    
    public void addContact(String s) {
        contacts.addElement(s);
    }


    public Enumeration getContacts() {
        return contacts.elements();
    }


    /**
     * The count is an int, but encode writes only its low byte.
     */
    public int getContactCount() {
        return contacts.size();
    }


    public void addItem(String s) {
        items.addElement(s);
    }


    public Enumeration getItems() {
        return items.elements();
    }


    public int getItemCount() {
        return items.size();
    }


    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }


    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }


    /**
     * @param login the login to set
     */
    public void setLogin(String login) {
        this.login = login;
    }


    /**
     * @return the login
     */
    public String getLogin() {
        return login;
    }


    /**
     * @param address the address to set
     */
    public void setAddress(String address) {
        this.address = address;
    }


    /**
     * @return the address
     */
    public String getAddress() {
        return address;
    }


    /**
     * @param kind the kind to set
     */
    public void setKind(byte kind) {
        this.kind = kind;
    }


    /**
     * @return the kind
     */
    public byte getKind() {
        return kind;
    }


    /**
     * @param weight the weight to set
     */
    public void setWeight(short weight) {
        this.weight = weight;
    }


    /**
     * @return the weight
     */
    public short getWeight() {
        return weight;
    }


    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @param level the level to set
     */
    public void setLevel(byte level) {
        this.level = level;
    }

    /**
     * @return the level
     */
    public byte getLevel() {
        return level;
    }

    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param visible the visible to set
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * @return the visible
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * @param locked the locked to set
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * @return the locked
     */
    public boolean isLocked() {
        return locked;
    }
}
