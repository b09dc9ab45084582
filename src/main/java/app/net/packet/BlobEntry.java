/*
 * Serializes and parses one blob record in two wire layouts. When data is set on the base record,
 * encode switches the type to BLOB_KEYED and writes the code, a two-byte length, the raw data and
 * the sender. Otherwise, while optional, it writes the code, flag, label, sender, a key with a
 * one-byte length and content with a two-byte length. readFull and readCompact rebuild an instance
 * from each layout, starting just after the type code.
 */
package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class BlobEntry extends Record
{
   /**
    * Starts as BLOB; encode overwrites it with BLOB_KEYED when data is set, and readCompact sets
    * it directly.
    */
   private MessageType type = MessageType.BLOB;

   private byte flag;
   private String label;
   private String from;
   private byte[] keyBytes;
   private byte[] content;
   
   public BlobEntry(){
      super();
      this.setRequired(false);
      this.setOptional(true);
      
      // Empty arrays let encode take their lengths on a fresh instance without any setter being
      // called first.
      keyBytes = new byte[0];
      content = new byte[0];
      from = "";
   }
   
   public byte[] encode()
      throws Exception
   {
      ByteArrayOutputStream bos = null;
      DataOutputStream dos = null;
      try{
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);

            // The data branch wins over the optional branch, so a record with data set never
            // writes its flag, label, key or content.
            if(super.isDataSet()) {
               this.setType(MessageType.BLOB_KEYED);
               dos.writeByte(this.getType().getCode());

               // writeShort keeps only the low 16 bits of the length, and readCompact reads it
               // back unsigned, so lengths from 0 to 65535 round-trip.
               dos.writeShort(super.getData().length);
               dos.write(super.getData());

               dos.writeUTF(nullToDefault(this.getFrom()));
            }else if(super.isOptional()) {
               dos.writeByte( this.getType().getCode() );
               dos.writeByte( this.getFlag() );
               
               dos.writeUTF(nullToDefault(this.getLabel()));
               
               dos.writeUTF(nullToDefault(this.getFrom()));
                  
                  // The key length takes one byte and the content length two. For example, a
                  // 3-byte key and 10-byte content add 1+3+2+10 = 16 bytes after the two strings.
                  dos.writeByte( this.getKeyBytes().length );
                  dos.write( this.getKeyBytes() );
                  
                  dos.writeShort(this.getContent().length);
                  dos.write(this.getContent());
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
    * Reads flag, label, sender, key and content in exactly the order encode writes them; the
    * caller must already have consumed the type code.
    */
   static Record readFull(DataInputStream dis)
      throws Exception
   {
      BlobEntry be = new BlobEntry();
      
      be.setFlag(dis.readByte());
      
         be.setLabel(defaultToNull(dis.readUTF()));
         
            be.setFrom(defaultToNull(dis.readUTF()));
         
            // The one-byte length prefix matches encode; readFully blocks until every key byte
            // arrives, or throws at end of stream.
            byte[] k = new byte[dis.readByte()];
            dis.readFully(k);
            be.setKeyBytes(k);
            
            byte[] v = new byte[dis.readShort()];
            dis.readFully(v);
            be.setContent(v);
         
      return be;
   }

   /**
    * Parses the BLOB_KEYED layout: an unsigned two-byte length, the raw data, then the sender. The
    * type is set by hand because the constructor leaves it as BLOB.
    */
   static Record readCompact(DataInputStream dis)
      throws Exception
   {
      BlobEntry be = new BlobEntry();
      be.setOptional(true);
      be.setType(MessageType.BLOB_KEYED);
      
      byte[] value = new byte[dis.readUnsignedShort()];
      dis.readFully(value);
      be.setData(value);
      
      be.setFrom(defaultToNull(dis.readUTF())); 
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
   
   public void setContent(byte[] byteArray)
   {
      content = byteArray;
   }
   
   public byte[] getContent()
   {
      return content;
   }
 
   public void setFrom(String n)
   {
      from = n;
   }
   
   public String getFrom()
   {
      return from;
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
