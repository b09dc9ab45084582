/*
 * Builds a tree of records and encodes it in one of three layouts, chosen by the base record's
 * state. With data set it writes the DATA code, a two-byte length and the bytes. When required,
 * which is the constructor default, it writes only its current type code. When only optional, it
 * writes the COMPOSITE code, the child count, the level and each child's encoding in insertion
 * order. addChild keeps a running byte total so that the children together stay within
 * GROUP_CAPACITY. readComposite mirrors the COMPOSITE layout, readWithPayload mirrors the DATA
 * layout, and newEmpty reads nothing.
 */
package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class CompositeNode extends Record
{
   /**
    * Encode and readComposite both walk the children in insertion order.
    */
   private Vector children;
   private byte level;
   private MessageType type = MessageType.DEFAULT;
   /**
    * Running sum of the encoded lengths of the children that addChild accepted.
    */
   private short size;
    
   // largest encoded size a group of children may take
   private static final int GROUP_CAPACITY = 500;
    
   /**
    * Computed once when the class loads by passing a literal's characters through charsOf and then
    * xorDecode; it becomes the message of addChild's exception.
    */
   private static String errorMessage = xorDecode(charsOf(""));
    
   public CompositeNode(){
      super();
      this.setRequired(true);
      this.setOptional(false);
      children = new Vector(1);
   }
   
   public byte[] encode()
      throws Exception
   {
      ByteArrayOutputStream bos = null;
      DataOutputStream dos = null;
      try{
         bos = new ByteArrayOutputStream();
         dos = new DataOutputStream(bos);
         
         // The checks are ordered: data beats required, and required beats optional. Required must
         // therefore be cleared, as readComposite does, before any children are written.
         if(super.isDataSet()) {
            this.setType(MessageType.DATA);
            dos.writeByte(MessageType.DATA.getCode());
            dos.writeShort(super.getData().length);
            dos.write(super.getData());
         }else if(super.isRequired()) {
            dos.writeByte(this.getType().getCode());
         }else if(super.isOptional()) {
            this.setType(MessageType.COMPOSITE);
            dos.writeByte(MessageType.COMPOSITE.getCode());

            // The count and level each take one byte and come before the children, so
            // readComposite knows how many records follow.
            dos.writeByte(this.getChildCount());
            dos.writeByte(this.getLevel());

            Enumeration e = this.getChildren();
            while (e.hasMoreElements()) {
               Record c = (Record) e.nextElement();
               // Each shown record type starts its encoding with its own type code.
               dos.write( c.encode() );
            }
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
   
   public MessageType getType()
   {
      return type;
   }
   
   public void setType(MessageType t)
   {
      type = t;
   }

   
   /**
    * Returns a fresh required node and reads nothing from the stream, because the type code alone
    * is that node's whole encoding.
    */
   static Record newEmpty(DataInputStream dis)
      throws Exception
   {
      Record r = new CompositeNode();
      return r;
   }
   
   static Record readComposite(DataInputStream dis)
      throws Exception
   {
      CompositeNode n = new CompositeNode();
      n.setRequired(false);
      n.setOptional(true);
      n.setType(MessageType.COMPOSITE);
      
      // readByte is signed, so the loop runs for stored counts 0 to 127; count bytes above 127
      // read as negative and give no iterations.
      byte childCount = dis.readByte();
      n.setLevel(dis.readByte());

      for (int i = 0; i < childCount; i++) {
         // addChild re-encodes each child to rebuild the size total. Its boolean result is not
         // checked here, so any child it rejects is left out of the node.
         Record r = Record.read(dis);
         n.addChild(r);
      }
   
      return n;
   }
   
   static Record readWithPayload(DataInputStream dis)
      throws Exception
   {
      CompositeNode n = new CompositeNode();
      n.setOptional(true);
      n.setType(MessageType.DATA);
      
      // Read unsigned so that any length written by encode's writeShort, up to 65535, round-trips.
      int dataLen = dis.readUnsignedShort();
      byte[] data = new byte[dataLen];
      dis.readFully(data);
      n.setData(data);
      
      return n;
   }
   
   public Enumeration getChildren()
   {
      return children.elements();
   }

   /**
    * Encodes the child once only to measure it. A child larger than GROUP_CAPACITY on its own
    * throws. A child that fits alone but not on top of the current total returns false and leaves
    * the node unchanged. For example, with size at 450, a 60-byte child gives 510 > 500 and is
    * refused, while a 50-byte child gives exactly 500 and is accepted.
    */
   public boolean addChild(Record r)
      throws Exception
   {
      int byteCount = r.encode().length;
      
      if(byteCount > GROUP_CAPACITY)
         throw new IllegalArgumentException(errorMessage);
      boolean ok = (getSize() + byteCount) <= GROUP_CAPACITY;
      if(ok) {
         children.addElement(r);
         // The sum here is at most 500, well within short range.
         setSize((short)(getSize() + byteCount));
      }

      return ok;
   }
      
   public int getChildCount()
   {
      return children.size();
   }
   
   public void setLevel(byte l)
   {
      level = l;
   }
   
   public byte getLevel()
   {
      return level;
   }
   
   public void setSize(short s)
   {
      size = s;
   }
   
   public short getSize()
   {
      return size;
   }
   
   /**
    * Only a one-character array is changed, XOR-ed with 0x16; arrays of any other length,
    * including empty ones, come back as they were.
    */
   private static char[] charsOf(String s)
   {
      char[] a = s.toCharArray();
      if(a.length == 1)
         a[0] ^= 0x16;
      
      return a;
   }
   
   // XOR-decodes the characters with a five-value repeating key
   private static String xorDecode(char[] buf)
   {
      int len = buf.length;
        
      for(int i=0; i<len; ++i) {
           // The key value depends on the position modulo 5: index 0 uses 0x15, 1 uses 0x40, 2
           // uses 0x2e, 3 uses 0x76 and 4 uses 0x16, and then the cycle repeats. The array is
           // changed in place.
           buf[i] ^= (i%5 > 3) ? 0x16 :
                     (i%5 > 2) ? 0x76 :
                     (i%5 > 1) ? 0x2e :
                     (i%5 > 0) ? 0x40 :
                                  0x15;
      }
        
        return new String(buf);
   }
   
}
