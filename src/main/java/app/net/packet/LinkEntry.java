/*
 * Encodes a link record as its type code followed by the sender as a length-prefixed
 * modified-UTF-8 string, and readLink parses the sender back from a stream already past the type
 * code.
 */
package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class LinkEntry extends Record
{
   private MessageType type = MessageType.LINK;
   private String from;
   
   public LinkEntry(){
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
         // If optional is cleared, encode returns an empty array, because no other branch writes
         // anything.
         if(super.isOptional()) {
            dos.writeByte(MessageType.LINK.getCode());
            // writeUTF throws UTFDataFormatException if the encoded sender exceeds 65535 bytes.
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
   
   static Record readLink(DataInputStream dis)
      throws Exception
   {
      LinkEntry e = new LinkEntry();
      e.setOptional(true);
      // The field already defaults to LINK; setting it again keeps the parsed record's type
      // explicit.
      e.setType(MessageType.LINK);
      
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
