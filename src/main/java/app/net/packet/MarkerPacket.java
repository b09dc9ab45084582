/*
 * MarkerPacket encodes a marker message in one of three wire forms, chosen in encode by
 * precedence: set data first, then the required flag, then the optional flag. The required and
 * optional forms are only a one-byte type id, while the data form adds a two-byte length and the
 * bytes. Each static read method reads only what follows the type id and sets the type and flags
 * to match its form.
 */
package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class MarkerPacket extends Record {
    private MessageType type = MessageType.MARKER;
    
    
    public MarkerPacket() {
        super.setRequired(true);
    }

    
    public byte[] encode() throws Exception {
        byte[] b = null;
        ByteArrayOutputStream bo = null;
        DataOutputStream d = null;

        try {
            bo = new ByteArrayOutputStream();
            d  = new DataOutputStream(bo);
            
            if (super.isDataSet()) { // this gets used for bytes
                setType(MessageType.MARKER_BYTES);
                d.writeByte(getType().getCode());
                d.writeShort(super.getData().length);
                d.write(super.getData());

            } else if (super.isRequired()) {
                // No type is set here, so whatever type is current goes out; the default is
                // MARKER.
                d.writeByte(getType().getCode());

            } else if (super.isOptional()) {
                setType(MessageType.MARKER_OPTIONAL);
                d.writeByte(MessageType.MARKER_OPTIONAL.getCode());
            }

            // With no data and both flags false, no branch writes, and encode returns an empty
            // array.
            d.flush();
            b = bo.toByteArray();

        } finally {
            if (bo != null) bo.close();
            if (d  != null) d.close();
        }
       
        return b;
    }
    
    
    static Record readPlainPacket(DataInputStream d) throws Exception {
        // The marker body is empty, so nothing is read from the stream.
        MarkerPacket m = new MarkerPacket();

        m.setRequired(true);
        m.setType(MessageType.MARKER);
        
        return m;
    }

    
    static Record readMarkerPacket(DataInputStream d) throws Exception {
        MarkerPacket mta = new MarkerPacket();

        mta.setRequired(false);
        mta.setOptional(true);
        mta.setType(MessageType.MARKER_OPTIONAL);
        
        return mta;
    }
    
    
    static Record readPayloadPacket(DataInputStream d) throws Exception {
        MarkerPacket mb = new MarkerPacket();

        // Required stays true from the constructor, but encode still picks the data form because
        // data is checked first.
        mb.setOptional(true);
        mb.setType(MessageType.MARKER_BYTES);

        // The length comes back unsigned, so data up to 65535 bytes round-trips.
        byte[] bytes = new byte[d.readUnsignedShort()];
        d.readFully(bytes);
        mb.setData(bytes);

        return mb;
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
}
