/*
 * Encodes a phone record as its type code followed by its value as a length-prefixed
 * modified-UTF-8 string, and readPhone parses that value back from a stream already past the type
 * code.
 */
package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class PhoneEntry extends Record
{
   private MessageType type = MessageType.PHONE;
   private String value;
   
   public PhoneEntry(){
      super();
      this.setOptional(true);
   }
   
   public byte[] encode()
      throws Exception
   {
      ByteArrayOutputStream bos = null;
      DataOutputStream    dos = null;
      try{
         bos = new ByteArrayOutputStream();
         dos = new DataOutputStream(bos);
         // Clearing optional makes encode produce zero bytes.
         if(super.isOptional()) {
            dos.writeByte(MessageType.PHONE.getCode());
            // writeUTF's two-byte prefix limits the encoded value to 65535 bytes; longer input
            // throws UTFDataFormatException.
            dos.writeUTF(nullToDefault(this.getValue()));
         }
         dos.flush();

         return bos.toByteArray();
      }finally{
         if(bos != null)
            bos.close();
         if(dos != null)
            dos.close();
      }
   }
   
   static Record readPhone(DataInputStream dis)
      throws Exception
   {
      PhoneEntry e = new PhoneEntry();
      e.setOptional(true);
      e.setType(MessageType.PHONE);
      
      // The value passes through defaultToNull, mirroring nullToDefault on the write side.
      e.setValue(defaultToNull(dis.readUTF()));
      
      return e;
   }
   
   public MessageType getType()
   {
      return type;
   }
   
   public void setType(MessageType t)
   {
      type = t;
   }

   public void setValue(String value)
   {
      this.value = value;
   }
   
   public String getValue()
   {
      return value;
   }
}
