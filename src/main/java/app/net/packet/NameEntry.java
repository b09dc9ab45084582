/*
 * Encodes a name record as its type code and the sender as a length-prefixed modified-UTF-8
 * string. readText parses that string back after the caller has consumed the type code.
 */
package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class NameEntry extends Record
{
   private MessageType type = MessageType.NAME;
   private String from;
   
   public NameEntry(){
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
         // If optional is cleared, encode returns an empty array.
         if(super.isOptional()) {
            // Resets the type to NAME before writing, which undoes any earlier setType call on
            // this instance.
            this.setType(MessageType.NAME);
            dos.writeByte(MessageType.NAME.getCode());
            dos.writeUTF(nullToDefault(this.getFrom()));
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
   
   static Record readText(DataInputStream dis)
      throws Exception
   {
      NameEntry e = new NameEntry();
      e.setOptional(true);
      e.setType(MessageType.NAME);
      
      // Reads only the UTF string, because the type byte is not part of what this reader consumes.
      e.setFrom(defaultToNull(dis.readUTF()));
      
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

   public void setFrom(String from)
   {
      this.from = from;
   }
   
   public String getFrom()
   {
      return from;
   }
}
