package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Name message in three wire forms: raw data, a name string, or the type id alone. Every form
 * starts with a one-byte type id.
 */
public class NamePacket extends Record {
    private MessageType type = MessageType.NAME_EXTENDED;
    private String name;
    private boolean extended;
    
    
    public NamePacket() {
        super.setRequired(true);
        super.setOptional(false);
    }
    

    /**
     * Branch order decides the form: raw data wins over required, and required wins over optional.
     * With none of them set, nothing is written and the result is an empty array.
     */
    public byte[] encode() throws Exception {
        byte[] b = null;
        ByteArrayOutputStream bo = null;
        DataOutputStream d = null;

         try {
            bo = new ByteArrayOutputStream();
            d  = new DataOutputStream(bo);
            
            if (super.isDataSet()) { // this gets used for bytes
                // The type is re-picked from the extended flag on every encode, so any type set
                // earlier is overwritten here.
                setType(pickFlagType());
                d.writeByte(getType().getCode());
                // Readers take this length back unsigned, so data must stay at or below
                // 65535 bytes.
                d.writeShort(super.getData().length);
                d.write(super.getData());
                
            } else if (super.isRequired()) {
                setType(pickNameType());
                d.writeByte(getType().getCode());
                // writeUTF throws if the name encodes to more than 65535 bytes.
                d.writeUTF(Record.nullToDefault(getName()));

            } else if (super.isOptional()) {
                setType(pickAltType());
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
     * Reads the body after the type id byte. The extended flag is not on the wire; the caller
     * supplies it, and it picks NAME or NAME_EXTENDED.
     */
    static Record parseName(DataInputStream d, boolean extended) throws Exception {
        NamePacket g = new NamePacket();
        
        g.setExtended(extended);
        g.setType(g.pickNameType());
        g.setName(Record.defaultToNull(d.readUTF()));

        return g;
    }
    
    
    static Record parseAltType(DataInputStream d, boolean extended) throws Exception {
        NamePacket a = new NamePacket();
        
        a.setExtended(extended);
        a.setType(a.pickAltType());
        
        a.setRequired(false);
        a.setOptional(true);

        return a;
    }

    
    static Record parseBytes(DataInputStream d, boolean extended) throws Exception {
        NamePacket ba = new NamePacket();
        
        ba.setOptional(true);
        ba.setExtended(extended);
        ba.setType(ba.pickFlagType());
        
        byte[] bytes = new byte[d.readUnsignedShort()];
        d.readFully(bytes);
        ba.setData(bytes);

        return ba;
    }
    
    
    // Type used for raw bytes, depending on the extended flag
    private MessageType pickFlagType() {
        MessageType rtn = null;
        if (!extended) {
            rtn = MessageType.NAME_BYTES;
        } else {
            rtn = MessageType.NAME_BYTES_EXTENDED;
        }
        return rtn;
    }
    
    
    // Type used for the name message, depending on the extended flag
    private MessageType pickNameType() {
        MessageType rtn = null;
        if (!extended) {
            rtn = MessageType.NAME;
        } else {
            rtn = MessageType.NAME_EXTENDED;
        }
        return rtn;
    }
    
    
    // Type used for the optional message, depending on the extended flag
    private MessageType pickAltType() {
        MessageType rtn = null;
        if (!extended) {
            rtn = MessageType.NAME_OPTIONAL;
        } else {
            rtn = MessageType.NAME_OPTIONAL_EXTENDED;
        }
        return rtn;
    }
    

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * @return the name
     */
    public String getName() {
        return name;
    }


    /**
     * @param extended the extended to set
     */
    public void setExtended(boolean extended) {
        this.extended = extended;
    }


    /**
     * @return the extended
     */
    public boolean isExtended() {
        return extended;
    }
}
