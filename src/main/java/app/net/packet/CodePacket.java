package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * This class is used to handle both regular and optional Code messages.
 */
public class CodePacket extends Record {
    private MessageType type = MessageType.CODE;
    private byte status;
    
    
    public CodePacket() {
        super.setRequired(true);
        super.setOptional(false);
    }
    

    /**
     * Raw data wins over required, and required wins over optional. Each form starts with the
     * one-byte type id, and with no flag set the result is an empty array.
     */
    public byte[] encode() throws Exception {
        byte[] b = null;
        ByteArrayOutputStream bo = null;
        DataOutputStream d = null;

         try {
            bo = new ByteArrayOutputStream();
            d  = new DataOutputStream(bo);
            
            if (super.isDataSet()) { // this gets used for bytes
                setType(MessageType.CODE_BYTES);
                d.writeByte(getType().getCode());
                // The blob reader takes this length back unsigned, so data must stay at or
                // below 65535 bytes.
                d.writeShort(super.getData().length);
                d.write(super.getData());
            
             } else if (super.isRequired()) {
                // Code
                setType(MessageType.CODE);
                d.writeByte(getType().getCode());
                d.writeByte(getStatus());

            } else if (super.isOptional()) {
                setType(MessageType.CODE_OPTIONAL);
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
     * Reads the one status byte after the type id. The type and the required flag stay at the
     * constructor defaults, so the type is CODE.
     */
    static Record readCodePacket(DataInputStream d) throws Exception {
        CodePacket s = new CodePacket();
        
        s.setStatus(d.readByte());

        return s;
    }
    
    
    /**
     * The optional form is only the type id byte, so nothing is read.
     */
    static Record readTypeOnlyPacket(DataInputStream d) throws Exception {
        CodePacket sa = new CodePacket();
        
        sa.setRequired(false);
        sa.setOptional(true);
        sa.setType(MessageType.CODE_OPTIONAL);

        return sa;
    }

    
    static Record readBlobPacket(DataInputStream d) throws Exception {
        CodePacket b = new CodePacket();
        
        b.setOptional(true);
        b.setType(MessageType.CODE_BYTES);
        
        byte[] bytes = new byte[d.readUnsignedShort()];
        d.readFully(bytes);
        b.setData(bytes);

        return b;
    }
    
    
    /**
     * @param status the status to set
     */
    public void setStatus(byte status) {
        this.status = status;
    }


    /**
     * @return the status
     */
    public byte getStatus() {
        return status;
    }
}
