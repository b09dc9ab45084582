package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class BlobEntry extends Record
{
   private MessageType type = MessageType.BLOB;

   private byte flag;
   private String label;
   private String name;
   private byte[] keyBytes;
   private byte[] valueBytes;
   
   public BlobEntry(){
      super();
      this.setRequired(false);
      this.setOptional(true);
      
      keyBytes = new byte[0];
      valueBytes = new byte[0];
      name = "";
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
               this.setType(MessageType.BLOB_KEYED);
               dos.writeByte(this.getType().getCode());

               dos.writeShort(super.getData().length);
               dos.write(super.getData());

               dos.writeUTF(nullToDefault(this.getFrom()));
            }else if(super.isOptional()) {
               dos.writeByte( this.getType().getCode() );
               dos.writeByte( this.getFlag() );
               
               dos.writeUTF(nullToDefault(this.getLabel()));
               
               dos.writeUTF(nullToDefault(this.getFrom()));
                  
                  dos.writeByte( this.getKeyBytes().length );
                  dos.write( this.getKeyBytes() );
                  
                  dos.writeShort(this.getValueBytes().length);
                  dos.write(this.getValueBytes());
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
      BlobEntry be = new BlobEntry();
      
      be.setFlag(dis.readByte());
      
         be.setLabel(defaultToNull(dis.readUTF()));
         
            be.setName(defaultToNull(dis.readUTF()));
         
            byte[] k = new byte[dis.readByte()];
            dis.readFully(k);
            be.setKeyBytes(k);
            
            byte[] v = new byte[dis.readShort()];
            dis.readFully(v);
            be.setValueBytes(v);
         
      return be;
   }

   static Record readCompact(DataInputStream dis)
      throws Exception
   {
      BlobEntry be = new BlobEntry();
      be.setOptional(true);
      be.setType(MessageType.BLOB_KEYED);
      
      byte[] value = new byte[dis.readUnsignedShort()];
      dis.readFully(value);
      be.setData(value);
      
      be.setName(defaultToNull(dis.readUTF())); 
      return be;
   }
   
   public void setFlag(byte f)
   {
      flag = f;
   }
   
   public byte getFlag()
   {
      return flag;
   }

   public void setKeyBytes(byte[] byteArray)
   {
      keyBytes = byteArray;
   }
   
   public byte[] getKeyBytes()
   {
      return keyBytes;
   }
   
   public void setValueBytes(byte[] byteArray)
   {
      valueBytes = byteArray;
   }
   
   public byte[] getValueBytes()
   {
      return valueBytes;
   }
 
   public void setName(String n)
   {
      name = n;
   }
   
   public String getFrom()
   {
      return name;
   }

   public void setLabel(String l)
   {
      label = l;
   }
   
   public String getLabel()
   {
      return label;
   }
}
