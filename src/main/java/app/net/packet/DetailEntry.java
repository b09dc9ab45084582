/*
 * Serializes and parses a detail record in two layouts. With data set, encode switches the type to
 * DETAIL_KEYED and writes the code, a two-byte length, the raw data and the sender. Otherwise,
 * while optional, it writes the code, sender, count byte, presence byte and status text. readFull
 * and readCompact rebuild each layout from a stream positioned just after the type code.
 */
package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DetailEntry extends Record
{
   private MessageType type = MessageType.DETAIL;

   private String from;
   private byte presence;
   private byte count;
   private String statusText;
   
   public DetailEntry(){
      super();
      this.setRequired(false);
      this.setOptional(true);
      
      // These defaults let encode run on a fresh instance; statusText starts null and passes
      // through nullToDefault before it is written.
      from = "";
      presence = 0;
      count = 0;
      statusText = null;
   }
   
   public byte[] encode()
      throws Exception
   {
      ByteArrayOutputStream bos = null;
      DataOutputStream dos = null;
      try{
         bos = new ByteArrayOutputStream();
         dos = new DataOutputStream(bos);
         
         // Data takes precedence, so count, presence and status are not written once data is set.
         if(super.isDataSet()) {
            this.setType(MessageType.DETAIL_KEYED);
            dos.writeByte(this.getType().getCode());

            dos.writeShort(super.getData().length);
            dos.write(super.getData());

            dos.writeUTF(nullToDefault(this.getFrom()));
         }else if(super.isOptional()) {
            // Count is written before presence, and readFull must read them in the same order or
            // the two bytes swap.
            dos.writeByte(this.getType().getCode());          
            dos.writeUTF(nullToDefault(this.getFrom()));  
            dos.writeByte(this.getCount()); 
            dos.writeByte(this.getPresence());    
            dos.writeUTF(nullToDefault(this.getStatusText()));  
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
   
   public void setType(MessageType t)
   {
      type = t;
   }
   
   public MessageType getType()
   {
      return type;
   }

   /**
    * Reads sender, count, presence and status text in encode's order; the type byte has already
    * been taken off the stream.
    */
   static Record readFull(DataInputStream dis)
      throws Exception
   {
      DetailEntry de = new DetailEntry();
      
      de.setFrom(defaultToNull(dis.readUTF()));
      
         de.setCount(dis.readByte());
         de.setPresence(dis.readByte());
         
         de.setStatusText(defaultToNull(dis.readUTF()));
         
            
      return de;
   }
   
   static Record readCompact(DataInputStream dis)
      throws Exception
   {
      DetailEntry de = new DetailEntry();
      de.setOptional(true);
      // Set explicitly because the constructor leaves the type as DETAIL.
      de.setType(MessageType.DETAIL_KEYED);

      
      // The unsigned length matches encode's two-byte prefix, so up to 65535 bytes are accepted.
      byte[] value = new byte[dis.readUnsignedShort()];
      dis.readFully(value);
      de.setData(value);
      
      
      de.setFrom(defaultToNull(dis.readUTF())); 

      return de;
   }

   public void setFrom(String t)
   {
      from = t;
   }
   
   public String getFrom()
   {
      return from;
   }
   
   public void setStatusText(String d)
   {
      statusText = d;
   }
   
   public String getStatusText()
   {
      return statusText;
   }
   
   public byte getPresence()
   {
      return presence;
   }
   
   public void setPresence(byte b)
   {
      presence = b;
   }
   
   public byte getCount()
   {
      return count;
   }
   
   public void setCount(byte b)
   {
      count = b;
   }
}
