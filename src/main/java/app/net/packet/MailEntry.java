/*
 * Encodes a mail record as its type code and the sender as a length-prefixed modified-UTF-8
 * string. readMail reverses this, starting from a stream whose type code has already been read.
 */
package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class MailEntry extends Record
{
   private MessageType type = MessageType.MAIL;
   private String from;
   
   public MailEntry(){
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
         // Nothing is written unless optional is set, so a cleared flag yields zero bytes.
         if(super.isOptional()) {
            // The MAIL code is written directly, so the type field, even if changed by setType,
            // has no effect on the output.
            dos.writeByte(MessageType.MAIL.getCode());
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
   
   static Record readMail(DataInputStream dis)
      throws Exception
   {
      MailEntry e = new MailEntry();
      e.setOptional(true);
      e.setType(MessageType.MAIL);
      
      // The sender passes through defaultToNull, the counterpart of the nullToDefault used in
      // encode.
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
