package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DetailEntry extends Record
{
   private MessageType type = MessageType.DETAIL;

   private String title;
   private byte priority;
   private byte count;
   private String description;
   
   public DetailEntry(){
      super();
      this.setRequired(false);
      this.setOptional(true);
      
      title = "";
      priority = 0;
      count = 0;
      description = null;
   }
   
   public byte[] encode()
      throws Exception
   {
      ByteArrayOutputStream bos = null;
      DataOutputStream dos = null;
      try{
         bos = new ByteArrayOutputStream();
         dos = new DataOutputStream(bos);
         
         if(super.isDataSet()) {
            this.setType(MessageType.DETAIL_KEYED);
            dos.writeByte(this.getType().getCode());

            dos.writeShort(super.getData().length);
            dos.write(super.getData());

            dos.writeUTF(nullToDefault(this.getFrom()));
         }else if(super.isOptional()) {
            dos.writeByte(this.getType().getCode());          
            dos.writeUTF(nullToDefault(this.getFrom()));  
            dos.writeByte(this.getCount()); 
            dos.writeByte(this.getPriority());    
            dos.writeUTF(nullToDefault(this.getDescription()));  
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

   static Record readFull(DataInputStream dis)
      throws Exception
   {
      DetailEntry de = new DetailEntry();
      
      de.setTitle(defaultToNull(dis.readUTF()));
      
         de.setCount(dis.readByte());
         de.setPriority(dis.readByte());
         
         de.setDescription(defaultToNull(dis.readUTF()));
         
            
      return de;
   }
   
   static Record readCompact(DataInputStream dis)
      throws Exception
   {
      DetailEntry de = new DetailEntry();
      de.setOptional(true);
      de.setType(MessageType.DETAIL_KEYED);

      
      byte[] value = new byte[dis.readUnsignedShort()];
      dis.readFully(value);
      de.setData(value);
      
      
      de.setTitle(defaultToNull(dis.readUTF())); 

      return de;
   }

   public void setTitle(String t)
   {
      title = t;
   }
   
   public String getFrom()
   {
      return title;
   }
   
   public void setDescription(String d)
   {
      description = d;
   }
   
   public String getDescription()
   {
      return description;
   }
   
   public byte getPriority()
   {
      return priority;
   }
   
   public void setPriority(byte b)
   {
      priority = b;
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
