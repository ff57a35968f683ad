/*
 * Parses a byte buffer into a flat Array of alternating keys and values. First it checks a fixed
 * header, a ten-byte marker, three zero padding bytes and a format byte, and returns null if any
 * of them does not match. It then reads key/value pairs until the byte parser reports end of data.
 * Values are decoded by type tag, recursing into arrays and objects. Strings and object trait
 * descriptions are kept in tables so that later entries can refer back to earlier ones by index.
 * These tables are rebuilt on every parseData call, so references are valid only within one
 * buffer.
 */
package fsw.utils;

import com.badlogic.gdx.utils.Array;

import java.util.Arrays;
import java.util.HashMap;

public class fswSOLParser {
   /**
    * Every non-empty inline string, in the order read, indexed by later back-references.
    */
   Array<String> stringTable;
   /**
    * Each newly described object layout, in the order read, indexed by later trait references.
    */
   Array<cTraits> traitTable;
   fswByteParser parser;
   String currentKey;
   Object currentVal;
   Array solData;
   int returnType;
   final int typeUndefined = 0;
   final int typeNull = 1;
   final int typeFalse = 2;
   final int typeTrue = 3;
   final int typeInteger = 4;
   final int typeDouble = 5;
   final int typeString = 6;
   final int typeXML = 7;
   final int typeDate = 8;
   final int typeArray = 9;
   final int typeObject = 10;
   final int typeAvmPlusXML = 11;
   final int typeByteArray = 12;
   boolean bFinished;

   public fswSOLParser() {
   }

   /**
    * The steps must run in this order because each read advances the parser's position. A null
    * return means the header was rejected; otherwise the result holds key, value, key, value and
    * so on.
    */
   public Array parseData(byte[] inData) {
      this.parser = new fswByteParser(inData, 0);
      this.solData = new Array();
      this.traitTable = new Array();
      this.stringTable = new Array();
      this.bFinished = false;
      int header = this.parser.getShort();
      // The first two bytes decide the byte order for every later multi-byte read: the value 191
      // selects big-endian, and anything else selects little-endian.
      this.parser.setEndian(header == 191 ? fswByteParser.BIG_ENDIAN : fswByteParser.LITTLE_ENDIAN);
      // This four-byte field is read only to skip past it.
      this.parser.getInt();
      // The ten bytes must equal the fixed sequence exactly, or parsing stops with null.
      byte[] magickNumber = this.parser.getBytes(10);
      byte[] targetMagickNumber = new byte[]{84, 67, 83, 79, 0, 4, 0, 0, 0, 0};
      if (!Arrays.equals(magickNumber, targetMagickNumber)) {
         return null;
      } else {
         // The name string is read only to advance past it and is discarded.
         this.parser.getUTF8String();
         byte[] padding = this.parser.getBytes(3);
         byte[] targetPadding = new byte[]{0, 0, 0};
         if (!Arrays.equals(padding, targetPadding)) {
            return null;
         } else {
            // Any format byte other than 3 is rejected with null.
            byte amf3 = this.parser.getByte();
            if (amf3 != 3) {
               return null;
            } else {
               this.nextPair();
               return this.solData;
            }
         }
      }
   }

   private void nextPair() {
      do {
         this.currentKey = this.getU29String();
         this.currentVal = this.nextValue();
         // Array.add with two arguments appends both, so solData stores the key and then its value
         // as separate entries.
         this.solData.add(this.currentKey, this.currentVal);

         // A 0 or 1 byte after a value is consumed as a separator. Any other byte is put back so
         // that it is read as the next key, unless the data has already ended.
         byte testZero = this.parser.getByte();
         if (testZero != 1 && testZero != 0 && !this.parser.isEOD()) {
            this.parser.rewind(1);
         }
      } while(!this.parser.isEOD());

   }

   /**
    * Reads a one-byte type tag and decodes the matching payload. Tags 0 and 1 give null, 2 and 3
    * give booleans, 4 gives an int, 5 a double, 6 a string, 9 an array and 10 an object map. Any
    * other tag is printed, gives null, and reads no payload.
    */
   private Object nextValue() {
      byte type = this.parser.getByte();
      this.returnType = type;
      Object returnVal = null;
      switch(type) {
         case 0:
         case 1:
            break;
         case 2:
            returnVal = false;
            break;
         case 3:
            returnVal = true;
            break;
         case 4:
            returnVal = this.parser.getUINT29();
            break;
         case 5:
            returnVal = this.parser.getDouble();
            break;
         case 6:
            returnVal = this.getU29String();
            break;
         case 9:
            returnVal = this.getArray();
            break;
         case 10:
            returnVal = this.getObject();
            break;
         default:
            System.out.println("Type not found: " + String.valueOf(type));
            break;
      }

      return returnVal;
   }

   /**
    * The low bit of the leading integer picks the form. If it is 0, the rest is an index into
    * stringTable. If it is 1, the rest is a byte length of inline text that follows. An inline
    * length of 0 gives the empty string without adding a table entry.
    */
   private String getU29String() {
      int u29 = this.parser.getUINT29();
      if ((u29 & 1) == 0) {
         return this.stringTable.get(u29 >> 1);
      } else {
         u29 >>= 1;
         if (u29 == 0) {
            return "";
         } else {
            String utf8 = this.parser.getString(u29);
            this.stringTable.add(utf8);
            return utf8;
         }
      }
   }

   private Array getArray() {
      Array array = new Array();
      // The element count is the header integer shifted right by one, so its low bit is ignored.
      int totalElements = this.parser.getUINT29() >> 1;
      // One byte after the count is read and skipped before the elements.
      this.parser.getByte();

      for(int i = 0; i < totalElements; ++i) {
         Object payload = this.nextValue();
         array.add(payload);
      }

      return array;
   }

   /**
    * A header with low bit 0 gives null. Otherwise, low bits 01 reuse the traits at index ref >> 2
    * in traitTable. Any other pattern describes new traits inline and caches them. Properties are
    * then read, one value per property name, in name order.
    */
   private Object getObject() {
      int ref = this.parser.getUINT29();
      if ((ref & 1) == 0) {
         return null;
      } else {
         cTraits traits;
         if ((ref & 3) == 1) {
            traits = this.traitTable.get(ref >> 2);
         } else {
            traits = new cTraits();
            traits.externalizable = (ref & 4) == 4;
            traits.dynamic = (ref & 8) == 8;
            // The property-name count sits above the four flag bits; for example, a ref of 0x23
            // gives 2 names.
            traits.count = ref >> 4;
            traits.className = this.getU29String();

            for(int i = 0; i < traits.count; ++i) {
               String mkey = this.getU29String();
               traits.propNames.add(mkey);
            }

            this.traitTable.add(traits);
         }

         int mlen = traits.propNames.size;

         for(int i = 0; i < mlen; ++i) {
            Object value = this.nextValue();
            // Values go into the traits' own map. Objects that reuse a cached traits entry
            // therefore fill and return the same map instance.
            traits.properties.put(traits.propNames.get(i), value);
         }

         return traits.properties;
      }
   }

   class cTraits {
      public int count = 0;
      public String className = "";
      public boolean externalizable = false;
      public boolean dynamic = false;
      public HashMap properties = new HashMap();
      public Array<String> propNames = new Array();

      public cTraits() {
      }
   }
}
