/*
 * Encodes values as ASN.1 tag-length-value byte arrays: one tag byte, a length field from
 * writeSize, then the content octets. Each typed writer builds its content and passes it to
 * writePrimitive or writeStringPrimitive. The sequence, set and A0 writers join elements that are
 * already encoded under a single header, through writePrimitiveArraySeq or writePrimitiveListSeq.
 * The only shared state built at run time is the parser factory, which asn1ParserFactory creates
 * once under the SBUtils global lock; the public non-final fields act as settings that callers can
 * change globally.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

/**
 * @exclude
 */
public final class SBASN1 {
  public static final byte asn1TeletexStr = 0x14;
  public static final byte asn1GeneralStr = 0x1b;
  public static final byte asn1PrintableStr = 0x13;
  public static final byte asn1IA5String = 0x16;
  public static final byte asn1UTCTime = 0x17;
  public static final byte asn1GeneralizedTime = 0x18;
  public static final byte asn1UTF8String = 12;
  public static final byte asn1NumericStr = 18;
  /**
   * asn1T61String has the same value, 20, as asn1TeletexStr (0x14), so both names select the same
   * tag byte.
   */
  public static final byte asn1T61String = 20;
  public static final byte asn1VisibleStr = 26;
  public static final String SObjectNotFoundInPool = "Object not found in the pool";
  /**
   * The ASN.1 error codes sit in the 0x200 facility range and run in sequence from 0x201 to 0x20D.
   */
  public static final short ERROR_FACILITY_ASN1 = 0x200;
  public static final short ERROR_ASN1_INVALID_STRUCTURE = 0x201;
  public static final short ERROR_ASN1_INVALID_LENGTH_VALUE = 0x202;
  public static final short ERROR_ASN1_TAG_DEPTH_OVER_LIMIT = 0x203;
  public static final short ERROR_ASN1_INVALID_STREAM_DATA = 0x204;
  public static final short ERROR_ASN1_UNEXPECTED_STREAM_END = 0x205;
  public static final short ERROR_ASN1_BUFFER_LENGTH_OVER_LIMIT = 0x206;
  public static final short ERROR_ASN1_INTERNAL_ERROR = 0x207;
  public static final short ERROR_ASN1_OBJECT_NOT_FOUND_IN_POOL = 0x208;
  public static final short ERROR_ASN1_STACK_EMPTY = 0x209;
  public static final short ERROR_ASN1_UNKNOWN_PATH = 0x20A;
  public static final short ERROR_ASN1_TERMINATED = 0x20B;
  public static final short ERROR_ASN1_UNSUPPORTED_PATH_FORMAT = 0x20C;
  public static final short ERROR_ASN1_TAG_READONLY = 0x20D;
  /**
   * Stays null until the first asn1ParserFactory call, which assigns it once and registers it with
   * SBUtils.
   */
  static TElASN1ParserFactory G_ASN1ParserFactory = null;
  /**
   * These are public and non-final, so any caller can change the block size and depth limit for
   * the whole process.
   */
  public static int SB_DEF_ASN1_DATA_BLOCK_SIZE = 65536;
  public static int SB_MAX_ASN1_DEPTH = 1000;
  public static final String SMaxDepthExceeded = "Maximal ASN.1 tag depth exceeded";
  
  /**
   * These are tag class codes, not tag bytes; isUniType compares a class against asn1tUniversal.
   */
  public static final byte asn1tUniversal = 0;
  public static final byte asn1tApplication = 1;
  public static final byte asn1tSpecific = 2;
  public static final byte asn1tPrivate = 3;
  public static final byte asn1tEOC = 4;
  
  public static final byte asn1Boolean = 1;
  public static final byte asn1Integer = 2;
  public static final byte asn1BitStr = 3;
  public static final byte asn1OctetStr = 4;
  public static final byte asn1NULL = 5;
  public static final byte asn1Object = 6;
  public static final byte asn1Real = 9;
  public static final byte asn1Enumerated = 10;
  public static final byte asn1Sequence = 16;
  public static final byte asn1Set = 17;
  
  public static final byte asn1A0 = 0;
  public static final byte asn1A1 = 1;
  public static final byte asn1A2 = 2;
  public static final byte asn1A3 = 3;
  public static final byte asn1A4 = 4;
  public static final byte asn1A5 = 5;
  public static final byte asn1A6 = 6;
  public static final byte asn1A7 = 7;
  public static final byte asn1A8 = 8;
  
  public static boolean asn1RevertReadInts = true;
  public static boolean asn1RevertTagBytes = true;
  
  static final byte asn1MaxTagSize = 100;
  public static asn1tWriteFunc asn1WriteFunc;
  
  static {
    internalInitialize();
  }
  
  /**
   * Matches only when both the type values and the lengths are equal. It then compares bytes 1
   * through lenA as unsigned values and never reads index 0, so each array needs at least lenA + 1
   * elements.
   */
  static final boolean compareTypes(short typeA, byte[] a, int lenA, short typeB, byte[] b, int lenB) {
    if ((typeB != typeA) || ((lenB) != (lenA))) 
        return false;
    
    // the type bytes are compared from index 1 up to the length
    for (int i = 1; i <= lenA; i++) {
        if (((b[i] & 0xff) != (a[i] & 0xff))) 
            return false;
    
    }
    return true;
  }
  
  /**
   * Uses double-checked creation. The unlocked null test skips the lock once the factory exists,
   * and the second test inside the lock stops two threads that both saw null from each creating
   * one. The finally block releases the lock even if construction or registration throws.
   */
  public static final TElASN1ParserFactory asn1ParserFactory() {
    if (G_ASN1ParserFactory == (null)) {
        SBUtils.acquireGlobalLock();
        try {
          if (G_ASN1ParserFactory == (null)) {
            G_ASN1ParserFactory = new TElASN1ParserFactory();
            SBUtils.registerGlobalObject(G_ASN1ParserFactory, 120, null);
          }
        } finally {
          SBUtils.releaseGlobalLock();
        }
    }
    return G_ASN1ParserFactory;
  }
  
  public static final void asn1ParseStream(byte[] stream, asn1tCallBackFunc callback) {
    callback.fpcDeepCopy(new asn1tCallBackFunc());
  }
  
  static final void internalInitialize() {
  
  }
  
  /**
   * Returns false for any class other than universal. Each remaining branch compares the byte,
   * read as unsigned (0..255), against lev0t, so a lev0t above 255 can never match.
   */
  static final boolean isUniType(short lev0c, int lev0t, byte lev0n) {
    if (lev0c != asn1tUniversal)
      return false;
    else if (lev0t <= 0x7f)
      return (lev0n & 0xff) == lev0t;
    else if (lev0t <= 0x7fff)
      return (lev0n & 0xff) == lev0t;
    else if (lev0t <= 0x7fffff)
      return (lev0n & 0xff) == lev0t;
    else
      return (lev0n & 0xff) == lev0t;
  }
  
  /**
   * Puts the concatenated, already-encoded list items under the 0xA0 header, which is
   * context-specific, constructed, tag number 0.
   */
  public static final byte[] writeA0(TElByteArrayList value) {
    return SBASN1.writePrimitiveListSeq((byte)0xa0,value);
  }
  
  public static final byte[] writeA0(byte[][] value) {
    return SBASN1.writePrimitiveArraySeq((byte)0xa0, value);
  }
  
  /**
   * 0x30 is the constructed SEQUENCE tag; the elements must already be fully encoded.
   */
  public static final byte[] writeArraySequence(byte[][] value) {
    return SBASN1.writePrimitiveArraySeq((byte)0x30, value);
  }
  
  /**
   * The length covers the content plus one leading unused-bits octet, which is always 0 here. For
   * a 3-byte value, writeSize(4) gives 04, and the result is 03 04 00 followed by the three bytes.
   */
  public static final byte[] writeBitString(byte[] value) {
    byte[] l = new byte[0];
    l = SBASN1.writeSize((value == null ? 0 : value.length) + 1);
    int ul = ((l == null ? 0 : l.length)) + 2;
    byte[] result = null;
    result = new byte[ul + (value == null ? 0 : value.length)];
    result[0] = asn1BitStr;
    SBBufferUtils.sbMove(l, 0, result, 1, l == null ? 0 : l.length);
    SBBufferUtils.sbMove(value, 0, result, ((l == null ? 0 : l.length)) + 2, value == null ? 0 : value.length);
    // This is the unused-bits octet, placed right after the length field and before the copied
    // value.
    result[((l == null ? 0 : l.length)) + 1] = 0;
    { byte[][] tmp = new byte[1][]; system.fpc_initialize_array_dynarr(tmp, 0); tmp[0] = l; SBUtils.releaseArray(tmp); l = tmp[0]; }
    return result;
  }
  
  /**
   * Always three bytes: tag 01, length 01, then FF for true or 00 for false.
   */
  public static final byte[] writeBoolean(boolean value) {
    byte[] result = new byte[3];
    
    result[0] = asn1Boolean;
    result[1] = 1;
    if (value == (false)) 
        result[2] = 0;
    
    else 
        result[2] = (byte)0xFF;
    
    return result;
  }
  
  /**
   * Wraps a single encoded value under the 0xA0 header, with no change to the inner bytes.
   */
  public static final byte[] writeExplicit(byte[] value) {
    return SBASN1.writePrimitive((byte)0xa0, value);
  }
  
  /**
   * Builds the text form YYYYMMDDHHMMSSZ and encodes its bytes under tag 0x18, which is
   * asn1GeneralizedTime. The fields come from Date's getters, which report them in the JVM's
   * default time zone.
   */
  public static final byte[] writeGeneralizedTime(Date value) {
    byte[] A = new byte[0];
    try {
      
      String s = "";
      String[] parts = new String[7];
      // getYear counts from 1900 and getMonth from 0, so both are shifted here; the other fields
      // are padded to two digits by intToStr2.
      parts[0] = SBStrUtils.intToStr(value.getYear() + 1900);
      parts[1] = intToStr2((short)(value.getMonth()+1));
      parts[2] = intToStr2((short)value.getDate());
      parts[3] = intToStr2((short)value.getHours());
      parts[4] = intToStr2((short)value.getMinutes());
      parts[5] = intToStr2((short)value.getSeconds());
      parts[6] = "Z";
      String[] joined = new String[1];
      system.fpc_initialize_array_unicodestring(joined, 0);
      joined[0] = "";
      system.fpc_unicodestr_concat_multi(joined, parts);
      s = joined[0];
      A = SBUtils.bytesOfString(s);
      { String[] tmp = new String[1]; system.fpc_initialize_array_unicodestring(tmp, 0); tmp[0] = s; SBUtils.releaseString(tmp); s = tmp[0]; }
      return SBASN1.writePrimitive((byte)0x18,A);
    } finally {
      { byte[][] tmp = new byte[1][]; system.fpc_initialize_array_dynarr(tmp, 0); tmp[0] = A; SBUtils.releaseArray(tmp); A = tmp[0]; }
    }
  }
  
  public static final byte[] writeIA5String(String value) {
    return SBASN1.writeStringPrimitive((byte)0x16, value);
  }
  
  public static final byte[] writeIA5String(byte[] value) {
    return SBASN1.writeStringPrimitive((byte)0x16, value);
  }
  
  /**
   * Writes an unsigned big-endian magnitude as an INTEGER under the given tag. Leading zero bytes
   * are dropped first, so {00,00,05} becomes the content 05.
   */
  public static final byte[] writeInteger(byte[] value, byte tag) {
    int n = value == null ? 0 : value.length;
    
    // skip leading zero bytes
    int i = 0;
    while ((i < n) && (value[i] == 0)) {
        i++;
      }
    
    byte[] buf = new byte[0];
    if (i < n) 
        if ((value[i] & 0xff) < 128) {
          buf = new byte[n - i];
          SBBufferUtils.sbMove(value, i, buf, 0, n - i);
        }
    
        else {
          buf = new byte[n - i + 1];
          buf[0] = 0;
          SBBufferUtils.sbMove(value, i, buf, 1, n - i);
        }
    
    else 
    {
        // An empty, null or all-zero input still yields one content byte, 00, because INTEGER
        // content cannot be empty.
        buf = new byte[1];
        buf[0] = 0;
    }
    
    byte[] A = buf;
    byte[] result = SBASN1.writePrimitive(tag,A);
    { byte[][] tmp = new byte[1][]; system.fpc_initialize_array_dynarr(tmp, 0); tmp[0] = A; SBUtils.releaseArray(tmp); A = tmp[0]; }
    return result;
  }
  
  /**
   * Splits the int into big-endian bytes and passes them to the byte-array overload. The unsigned
   * shift means a negative int is written as its unsigned 32-bit value; -1 gives the content 00 FF
   * FF FF FF.
   */
  public static final byte[] writeInteger(int value, byte tag) {
    byte[] result = new byte[0];
    byte[] buf = new byte[0];
    byte[] A = new byte[0];
    // Zero is handled apart because the loop below would run no times and leave no bytes.
    if ((value == (0))) 
        {
          A = SBBufferUtils.getByteArrayFromByte((byte)0);
          result = SBASN1.writeInteger(A,tag);
          return result;
        }

    buf = new byte[4];
    system.fillchar(buf,buf == null ? 0 : buf.length,(byte)0);
    int i = (buf == null ? 0 : buf.length) - 1;
    // Fills buf from the last index backwards, one byte per step. For 0x1234 it stores 34 at index
    // 3 and 12 at index 2, and it stops with i = 1.
    while ((value != 0)) {
      {
        buf[i] = (byte)(0xff & value);
        value >>>= 0x8;
      }
    
    i--;
      }
    
    // Copies from i + 1 to the end, which holds only the significant bytes: for 0x1234, two bytes
    // starting at index 2.
    A = SBBufferUtils.cloneArray(buf,i + 1, (buf == null ? 0 : buf.length) - i - 1);
    result = SBASN1.writeInteger(A,tag);
    { byte[][] tmp = new byte[1][]; system.fpc_initialize_array_dynarr(tmp, 0); tmp[0] = A; SBUtils.releaseArray(tmp); A = tmp[0]; }
    return result;
  }
  
  public static final byte[] writeListSequence(TElByteArrayList value) {
    return SBASN1.writePrimitiveListSeq((byte)0x30,value);
  }
  
  /**
   * The NULL type has no content, so the encoding is always the fixed pair 05 00.
   */
  public static final byte[] writeNULL() {
    byte[] result = new byte[2];
    result[0] = asn1NULL;
    result[1] = 0;
    return result;
  }
  
  /**
   * A null value is treated as empty and gives 04 00.
   */
  public static final byte[] writeOctetString(byte[] value) {
    byte[] l = new byte[0];
    
    l = SBASN1.writeSize(value == null ? 0 : value.length);
    
    byte[] result = new byte[1 + (l == null ? 0 : l.length) + (value == null ? 0 : value.length)];
    
    result[0] = asn1OctetStr;
    SBBufferUtils.sbMove(l, 0, result, 1, l == null ? 0 : l.length);
    SBBufferUtils.sbMove(value, 0, result, 1 + (l == null ? 0 : l.length), value == null ? 0 : value.length);
    
    { byte[][] tmp = new byte[1][]; system.fpc_initialize_array_dynarr(tmp, 0); tmp[0] = l; SBUtils.releaseArray(tmp); l = tmp[0]; }
    return result;
  }
  
  /**
   * The length field and the copy size both come from the string's character count, not from the
   * length of the array that bytesOfString returns.
   */
  public static final byte[] writeOctetString(String value) {
    byte[] l = new byte[0];
    byte[] s = new byte[0];
    s = SBUtils.emptyArray();
    l = SBASN1.writeSize(value == null ? 0 : value.length());
    byte[] result = new byte[1 + (l == null ? 0 : l.length) + (value == null ? 0 : value.length())];
    result[0] = asn1OctetStr;
    SBBufferUtils.sbMove(l,0,result,1,l == null ? 0 : l.length);
    s = SBUtils.bytesOfString(value);
    SBBufferUtils.sbMove(s,0,result,1 + (l == null ? 0 : l.length),value == null ? 0 : value.length());
    { byte[][] tmp = new byte[1][]; system.fpc_initialize_array_dynarr(tmp, 0); tmp[0] = l; SBUtils.releaseArray(tmp); l = tmp[0]; }
    { byte[][] tmp = new byte[1][]; system.fpc_initialize_array_dynarr(tmp, 0); tmp[0] = s; SBUtils.releaseArray(tmp); s = tmp[0]; }
    return result;
  }
  
  /**
   * Expects OID content octets that are already encoded and only adds the 06 tag and the length.
   */
  public static final byte[] writeOID(byte[] value) {
    return SBASN1.writePrimitive((byte)0x06, value);
  }
  
  /**
   * Builds the basic TLV that the other writers use. For tag 04 and a 3-byte value the result is
   * 04 03 followed by the three bytes; a null value counts as empty and gives tag 00.
   */
  public static final byte[] writePrimitive(byte tag, byte[] value) {
    byte[] l = new byte[0];
    byte[] result = new byte[0];
    l = SBASN1.writeSize(value == null ? 0 : value.length);
    result = new byte[1 + (l == null ? 0 : l.length) + (value == null ? 0 : value.length)];
    result[0] = (byte)(0xff & tag);
    SBBufferUtils.sbMove(l,0,result,1,l == null ? 0 : l.length);
    SBBufferUtils.sbMove(value,0,result,1 + (l == null ? 0 : l.length),value == null ? 0 : value.length);
    { byte[][] tmp = new byte[1][]; system.fpc_initialize_array_dynarr(tmp, 0); tmp[0] = l; SBUtils.releaseArray(tmp); l = tmp[0]; }
    return result;
  }
  
  /**
   * The lengths of all items are added up before writing, so only one header is written and the
   * buffer is allocated once. Null items add no bytes. Two items of 3 and 5 bytes under tag 0x30
   * give 30 08 followed by their eight bytes.
   */
  public static final byte[] writePrimitiveArraySeq(byte tag, byte[][] values) {
    byte[] result = new byte[0];
    byte[][] arr = new byte[values != null ? values.length : 0][];
    system.fpc_initialize_array_dynarr(arr, 0);
    // Copies the outer array, so the loops below work on a fixed snapshot of the element
    // references.
    system.fpc_copy_shallow_array(values, arr, -1, -1);
    byte[] L = new byte[0];
    int l = 0;
    // the total content length is summed in full
    for (int i = 0; i < arr.length; i++) {
        // writeSize emits as many length octets as the total needs. The result buffer below is
        // sized from this same total.
        l = l + ((arr[i] == null ? 0 : arr[i].length));
    }
    L = SBASN1.writeSize(l);
    result = new byte[1 + (L == null ? 0 : L.length) + l];
    result[0] = (byte)(0xff & tag);
    SBBufferUtils.sbMove(L,0,result,1,L == null ? 0 : L.length);
    int pos = 1 + (L == null ? 0 : L.length);
    // Items are copied in array order, directly after the header, with no separators.
    for (int i = 0; i < arr.length; i++) {
        byte[] item = arr[i];
        SBBufferUtils.sbMove(item,0,result,pos,item == null ? 0 : item.length);
        pos += (item == null ? 0 : item.length);
    }
    { byte[][] tmp = new byte[1][]; system.fpc_initialize_array_dynarr(tmp, 0); tmp[0] = L; SBUtils.releaseArray(tmp); L = tmp[0]; }
    return result;
  }
  
  /**
   * Reads the list through getCount and getItem, so values must not be null. It writes the same
   * layout as writePrimitiveArraySeq.
   */
  public static final byte[] writePrimitiveListSeq(byte tag, TElByteArrayList values) {
    byte[] result = new byte[0];
    byte[] L = new byte[0];
    int l = 0;
    // the total content length is summed in full
    int last = values.getCount() - 1;
    for (int i = 0; i <= last; i++) {
        byte[] item = values.getItem(i);
        // writeSize emits as many length octets as the total needs. The result buffer below is
        // sized from this same total.
        l = l + (item == null ? 0 : item.length);
    }
    L = SBASN1.writeSize(l);
    result = new byte[1 + (L == null ? 0 : L.length) + l];
    result[0] = (byte)(0xff & tag);
    SBBufferUtils.sbMove(L,0,result,1,L == null ? 0 : L.length);
    int pos = 1 + (L == null ? 0 : L.length);
    // The count is read again here; the list must not change between the two loops, or the copied
    // bytes would no longer match the sized buffer.
    last = values.getCount() - 1;
    for (int i = 0; i <= last; i++) {
        byte[] item = values.getItem(i);
        SBBufferUtils.sbMove(item,0,result,pos,item == null ? 0 : item.length);
        pos += (item == null ? 0 : item.length);
    }
    { byte[][] tmp = new byte[1][]; system.fpc_initialize_array_dynarr(tmp, 0); tmp[0] = L; SBUtils.releaseArray(tmp); L = tmp[0]; }
    return result;
  }
  
  public static final byte[] writePrintableString(String value) {
    return SBASN1.writeStringPrimitive(asn1PrintableStr, value);
  }
  
  public static final byte[] writePrintableString(byte[] value) {
    return SBASN1.writePrimitive(asn1PrintableStr, value);
  }
  
  /**
   * Counts the bits up to and including the highest set bit; 5 (binary 101) gives 3. Zero and
   * negative inputs give 0, because the loop needs n > 0.
   */
  static final int noOfBits(int n) {
    int result = 0;
    while ((n > 0)) {
        {
          n >>>= 1;
          result++;
        }
    
    }
    
    return result;
  }
  
  /**
   * 0x31 is the constructed SET tag; the items are written in the given order, not sorted.
   */
  public static final byte[] writeSet(TElByteArrayList value) {
    return SBASN1.writePrimitiveListSeq((byte)0x31,value);
  }
  
  public static final byte[] writeSet(byte[][] value) {
    return SBASN1.writePrimitiveArraySeq((byte)0x31, value);
  }
  
  /**
   * Picks the shortest length form for the value.
   */
  public static final byte[] writeSize(int value) {
    byte[] result = null;
    // sizes are compared as unsigned values
    if ((0x80000000 ^ value) > (0x80000000 ^ 127)) {
        // Up to four length octets are written, as many as the value needs; the longer forms
        // are those of asn1WriteTagAndLength, without its tag byte.
        if ((0x80000000 ^ value) >= (0x80000000 ^ 0x10000)) {
          // Values from 0x10000 up are encoded by asn1WriteTagAndLength with tag 0; dropping its
          // first byte, the tag, leaves only the length octets.
          byte[] tagAndLength = SBASN1Tree.asn1WriteTagAndLength(0, value & 0xFFFFFFFFL);
          result = SBBufferUtils.cloneArray(tagAndLength, 1, tagAndLength.length - 1);
        }
        else if ((0x80000000 ^ value) >= (0x80000000 ^ 256)) {
          // For 256..65535, 0x82 is followed by two big-endian bytes; 300 gives 82 01 2C.
          result = new byte[3];
          result[0] = (byte)130;
          result[1] = (byte)(0x000000ff & (value >>> 0x08));
          result[2] = (byte)(0x000000ff & value);
        }
    
        else {
          // For 128..255, 0x81 is followed by one byte; 200 gives 81 C8.
          result = new byte[2];
          result[0] = (byte)129;
          result[1] = (byte)(0xff & value);
        }
    
    }
    
    else {
      // Values 0..127 use the short form, one byte equal to the value itself.
      result = new byte[1];
      result[0] = (byte)(0xff & value);
    }
    
    return result;
  }
  
  public static final byte[] writeStringPrimitive(byte type_, byte[] value) {
    return SBASN1.writePrimitive((byte)(0xff & type_), value);
  }
  
  /**
   * Unlike writeOctetString(String), the length here comes from the converted byte array, so it
   * matches the bytes actually written.
   */
  public static final byte[] writeStringPrimitive(byte type_, String value) {
    byte[] arr = SBUtils.bytesOfString(value);
    byte[] result = SBASN1.writePrimitive((byte)(0xff & type_), arr);
    { byte[][] tmp = new byte[1][]; system.fpc_initialize_array_dynarr(tmp, 0); tmp[0] = arr; SBUtils.releaseArray(tmp); arr = tmp[0]; }
    return result;
  }
  
  /**
   * Expects the time text already formatted; only the tag and length are added.
   */
  public static final byte[] writeUTCTime(String value) {
    return SBASN1.writeStringPrimitive(asn1UTCTime, value);
  }
  
  /**
   * The string is converted to UTF-8 first, so the length counts bytes, not characters.
   */
  public static final byte[] writeUTF8String(String value) {
    byte[] arr = SBStrUtils.strToUTF8(value);
    byte[] result = SBASN1.writeStringPrimitive(asn1UTF8String, arr);
    { byte[][] tmp = new byte[1][]; system.fpc_initialize_array_dynarr(tmp, 0); tmp[0] = arr; SBUtils.releaseArray(tmp); arr = tmp[0]; }
    return result;
  }
  
  public static final byte[] writeUTF8String(byte[] value) {
    return SBASN1.writePrimitive(asn1UTF8String, value);
  }
  
  /**
   * Sized by character count like writeOctetString(String). The finally block hands the temporary
   * buffers to SBUtils.releaseArray even if encoding throws.
   */
  public static final byte[] writeVisibleString(String value) {
    byte[] l = new byte[0];
    byte[] result = new byte[0];
    byte[] s = new byte[0];
    try {
      l = SBASN1.writeSize(value == null ? 0 : value.length());
      result = new byte[1 + (l == null ? 0 : l.length) + (value == null ? 0 : value.length())];
      result[0] = asn1VisibleStr;
      SBBufferUtils.sbMove(l,0,result,1,l == null ? 0 : l.length);
      s = SBUtils.bytesOfString(value);
      SBBufferUtils.sbMove(s,0,result,1 + (l == null ? 0 : l.length),value == null ? 0 : value.length());
    } finally {
      { byte[][] tmp = new byte[1][]; system.fpc_initialize_array_dynarr(tmp, 0); tmp[0] = l; SBUtils.releaseArray(tmp); l = tmp[0]; }
      { byte[][] tmp = new byte[1][]; system.fpc_initialize_array_dynarr(tmp, 0); tmp[0] = s; SBUtils.releaseArray(tmp); s = tmp[0]; }
    }
    return result;
  }

  /**
   * For 7 this returns "07"; for 123 it returns "23".
   */
  private static String intToStr2(short value)
  {
    // Always yields exactly two decimal digits; higher digits are dropped
    int v = value & 0xffff;
    
    return SBStrUtils.intToStr((v/10) % 10) + SBStrUtils.intToStr(v%10);
  }
  
  
}
