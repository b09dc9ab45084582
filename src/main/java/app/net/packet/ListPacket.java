package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * List message. The required form's body goes in this order: mode, message id, recipient count,
 * recipients, key length, key, value length, value. readEntryPacket must read the same order.
 */
public class ListPacket extends Record {
    private byte[] valueBytes;

    private byte[] keyBytes;
    private Vector recipients;
    private byte mode;
    
    private MessageType type = MessageType.LIST;
    private String messageId;

    
    public ListPacket() {
        super.setRequired(true);
        // Empty arrays, not null, so encode can write zero lengths when no key or value was set.
        valueBytes = new byte[0];
        keyBytes = new byte[0];
        recipients = new Vector(1);
    }
    

    public byte[] encode() throws Exception {
        byte[] b = null;
        ByteArrayOutputStream bo = null;
        DataOutputStream d  = null;

        try {
            bo = new ByteArrayOutputStream();
            d  = new DataOutputStream(bo);

            if (super.isDataSet()) { // this gets used for bytes
                setType(MessageType.LIST_BYTES);
                d.writeByte(getType().getCode());
                d.writeShort(super.getData().length);
                d.write(super.getData());

            } else if (super.isRequired()) {
                setType(MessageType.LIST);
                d.writeByte(getType().getCode());
                
                d.writeByte(getMode());
                d.writeUTF(Record.nullToDefault(getMessageId()));

                Enumeration e = getRecipients().elements();
                // The count goes out as one byte and is read back signed, so more than 127
                // recipients do not round-trip. For example, 200 recipients read back as -56, and
                // the read loop runs zero times.
                d.writeByte(getRecipients().size());
                
                while (e.hasMoreElements()) {
                    d.writeUTF(Record.nullToDefault((String) e.nextElement()));
                }
                
                // The key length is one byte and the value length a short. The reader reads each
                // only when its signed length is positive, so keys must stay within 127 bytes and
                // values within 32767.
                d.writeByte(getKeyBytes().length);
                d.write(getKeyBytes());
                d.writeShort(getValueBytes().length);
                d.write(getValueBytes());

            } else if (super.isOptional()) {
                setType(MessageType.LIST_OPTIONAL);
                d.writeByte(getType().getCode());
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
     * Reads the body after the type id byte. A zero key or value length leaves the constructor's
     * empty array in place.
     */
    static Record readEntryPacket(DataInputStream d) throws Exception {
        ListPacket ke = new ListPacket();
        
        ke.setType(MessageType.LIST);
        ke.setMode(d.readByte());
        ke.setMessageId(Record.defaultToNull(d.readUTF()));

        byte count = d.readByte();
        
        for (byte i = 0; i < count; i++) {
            ke.addRecipient(Record.defaultToNull(d.readUTF()));
        }

        byte keyBytesLength = d.readByte();
        
        if (keyBytesLength > 0) {
            byte[] bytes = new byte[keyBytesLength];
            d.readFully(bytes);
            ke.setKeyBytes(bytes);
        }
        
        short valueBytesLength = d.readShort();

        if (valueBytesLength > 0) {
            byte[] bytes = new byte[valueBytesLength];
            d.readFully(bytes);
            ke.setValueBytes(bytes);
        }
        
        return ke;
    }
    
    
    /**
     * An optional list is only its type id, so nothing is read.
     */
    static Record readSimplePacket(DataInputStream d) throws Exception {
        ListPacket li = new ListPacket();
        
        li.setRequired(false);
        li.setOptional(true);
        li.setType(MessageType.LIST_OPTIONAL);

        return li;
    }
    
    
    static Record readBytesPacket(DataInputStream d) throws Exception {
        ListPacket lb = new ListPacket();
        
        lb.setOptional(true);
        lb.setType(MessageType.LIST_BYTES);
        
        byte[] bytes = new byte[d.readUnsignedShort()];
        d.readFully(bytes);
        lb.setData(bytes);

        return lb;
    }
    
    
    public void addRecipient(String s) {
        recipients.addElement(s);
    }


    /**
     * @param mode the mode to set
     */
    public void setMode(byte mode) {
        this.mode = mode;
    }


    /**
     * @return the mode
     */
    public byte getMode() {
        return mode;
    }


    /**
     * @param valueBytes the valueBytes to set
     */
    public void setValueBytes(byte[] valueBytes) {
        this.valueBytes = valueBytes;
    }


    /**
     * @return the valueBytes
     */
    public byte[] getValueBytes() {
        return valueBytes;
    }


    /**
     * @param keyBytes the keyBytes to set
     */
    public void setKeyBytes(byte[] keyBytes) {
        this.keyBytes = keyBytes;
    }


    /**
     * @return the keyBytes
     */
    public byte[] getKeyBytes() {
        return keyBytes;
    }


    /**
     * @param messageId the messageId to set
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }


    /**
     * @return the messageId
     */
    public String getMessageId() {
        return messageId;
    }


    /**
     * @return the recipients
     */
    public Vector getRecipients() {
        return recipients;
    }
}
