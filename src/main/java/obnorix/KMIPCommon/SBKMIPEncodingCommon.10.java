package obnorix.KMIPCommon;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBDumperDetailLevel;

public final class SBKMIPEncodingCommon {
  public static TByteArrayConst SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_STORAGE_STATUS_MASK = new TByteArrayConst();

  /**
   * Maps one usage name, as formed by camelCase, to its single bit, from 1 up to 0x80000. An
   * unknown name yields 0, so callers that OR the results ignore it instead of failing.
   */
  static final int cryptographicUsageMaskValue(String value) {
    int result=0;
    /* Sign */
    if (SBStrUtils.stringEquals(value, camelCase("Sign")))
      result = 1;
    else
    /* Verify */
    if (SBStrUtils.stringEquals(value, camelCase("Verify")))
      result = 2;
    else
    /* Encrypt */
    if (SBStrUtils.stringEquals(value, camelCase("Encrypt")))
      result = 4;
    else
    /* Decrypt */
    if (SBStrUtils.stringEquals(value, camelCase("Decrypt")))
      result = 8;
    else
    /* Wrap Key */
    if (SBStrUtils.stringEquals(value, camelCase("Wrap Key")))
      result = 16;
    else
    /* Unwrap Key */
    if (SBStrUtils.stringEquals(value, camelCase("Unwrap Key")))
      result = 32;
    else
    /* Export */
    if (SBStrUtils.stringEquals(value, camelCase("Export")))
      result = 64;
    else
    /* MAC Generate */
    if (SBStrUtils.stringEquals(value, camelCase("MAC Generate")))
      result = 128;
    else
    /* MAC Verify */
    if (SBStrUtils.stringEquals(value, camelCase("MAC Verify")))
      result = 256;
    else
    /* Derive Key */
    if (SBStrUtils.stringEquals(value, camelCase("Derive Key")))
      result = 512;
    else
    /* Content Commitment (Non Repudiation) */
    if (SBStrUtils.stringEquals(value, camelCase("Content Commitment (Non Repudiation)")))
      result = 1024;
    else
    /* Key Agreement */
    if (SBStrUtils.stringEquals(value, camelCase("Key Agreement")))
      result = 2048;
    else
    /* Certificate Sign */
    if (SBStrUtils.stringEquals(value, camelCase("Certificate Sign")))
      result = 4096;
    else
    /* CRL Sign */
    if (SBStrUtils.stringEquals(value, camelCase("CRL Sign")))
      result = 8192;
    else
    /* Generate Cryptogram */
    if (SBStrUtils.stringEquals(value, camelCase("Generate Cryptogram")))
      result = 16384;
    else
    /* Validate Cryptogram */
    if (SBStrUtils.stringEquals(value, camelCase("Validate Cryptogram")))
      result = 32768;
    else
    /* Translate Encrypt */
    if (SBStrUtils.stringEquals(value, camelCase("Translate Encrypt")))
      result = 65536;
    else
    /* Translate Decrypt */
    if (SBStrUtils.stringEquals(value, camelCase("Translate Decrypt")))
      result = 131072;
    else
    /* Translate Wrap */
    if (SBStrUtils.stringEquals(value, camelCase("Translate Wrap")))
      result = 262144;
    else
    /* Translate Unwrap */
    if (SBStrUtils.stringEquals(value, camelCase("Translate Unwrap")))
      result = 524288;

    return result;
  }

  /**
   * Unlike the usage mask, an unknown name here throws instead of returning 0. Parsing a storage
   * status list therefore fails on any unrecognised token.
   */
  static final int storageStatusMaskValue(String value) {
    int result;
    /* On-line storage */
    if (SBStrUtils.stringEquals(value, camelCase("On-line storage")))
      result = 1;
    else
    /* Archival storage */
    if (SBStrUtils.stringEquals(value, camelCase("Archival storage")))
      result = 2;
    else
      result = 0;

    if (result == 0)
      throw new EElKMIPError("Unknown Storage Status Mask");
    return result;
  }

  /**
   * Renders a mask value as names joined by delimiter. Bits with no name are dropped silently.
   * Zero or a negative value gives an empty string. A mask tag other than the two known ones
   * throws only when value is positive.
   */
  static final public String getMaskAsText(byte[] mask, int value, String delimiter) {
    String result = "";
    if (value > 0) {
      // The order of names is the order of these tests, not the order of the bits: Verify comes
      // before Sign and Decrypt before Encrypt. For example, 3 gives "Verify" + delimiter +
      // "Sign".
      if (SBBufferUtils.compareContent(mask, SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK)) {
        if ((value & 2) != 0)
          result += camelCase("Verify") + delimiter;
        if ((value & 1) != 0)
          result += camelCase("Sign") + delimiter;
        if ((value & 8) != 0)
          result += camelCase("Decrypt") + delimiter;
        if ((value & 4) != 0)
          result += camelCase("Encrypt") + delimiter;
        if ((value & 0x10) != 0)
          result += camelCase("Wrap Key") + delimiter;
        if ((value & 0x20) != 0)
          result += camelCase("Unwrap Key") + delimiter;
        if ((value & 0x40) != 0)
          result += camelCase("Export") + delimiter;
        if ((value & 0x80) != 0)
          result += camelCase("MAC Generate") + delimiter;
        if ((value & 0x100) != 0)
          result += camelCase("MAC Verify") + delimiter;
        if ((value & 0x200) != 0)
          result += camelCase("Derive Key") + delimiter;
        if ((value & 0x400) != 0)
          result += camelCase("Content Commitment (Non Repudiation)") + delimiter;
        if ((value & 0x800) != 0)
          result += camelCase("Key Agreement") + delimiter;
        if ((value & 0x1000) != 0)
          result += camelCase("Certificate Sign") + delimiter;
        if ((value & 0x2000) != 0)
          result += camelCase("CRL Sign") + delimiter;
        if ((value & 0x4000) != 0)
          result += camelCase("Generate Cryptogram") + delimiter;
        if ((value & 0x8000) != 0)
          result += camelCase("Validate Cryptogram") + delimiter;
        if ((value & 0x10000) != 0)
          result += camelCase("Translate Encrypt") + delimiter;
        if ((value & 0x20000) != 0)
          result += camelCase("Translate Decrypt") + delimiter;
        if ((value & 0x40000) != 0)
          result += camelCase("Translate Wrap") + delimiter;
        if ((value & 0x80000) != 0)
          result += camelCase("Translate Unwrap") + delimiter;

        // Each name above was appended with a trailing delimiter; this removes the last one, from
        // the 1-based position length - delimiterLength + 1 to the end. With a null delimiter the
        // position is past the end, so nothing is removed.
        result = SBStrUtils.stringRemove(result, result.length() - ((delimiter==null)?0:delimiter.length()) + 1);
      }
      else
      if (SBBufferUtils.compareContent(mask, SB_KMIP_TAG_STORAGE_STATUS_MASK)) {
        if ((value & 1) != 0)
          result += camelCase("On-line storage") + delimiter;
        if ((value & 2) != 0)
          result += camelCase("Archival storage") + delimiter;

        result = SBStrUtils.stringRemove(result, result.length() - ((delimiter==null)?0:delimiter.length()) + 1);
      }
      else
        throw new EElKMIPError("Unknown Enumeration");
    }
    return result;
  }

  /**
   * Parses a delimited list of names or 0x-prefixed hex words and ORs them together. An empty or
   * null list gives 0, because empty tokens are not returned. Duplicate tokens have no further
   * effect.
   */
  static public final int getMaskValue(byte[] mask, String value, String delimiter) {
    int result = 0;
    byte[] buff = new byte[0];
    TElStringTokenizer tokenizer = new TElStringTokenizer();
    TElStringList values = null;
    try {
      tokenizer.setReturnEmptyTokens(false);
      tokenizer.setDelimiters(delimiter);
      tokenizer.setSourceString(value);
      values = tokenizer.getAll();
      int i = -1;
      int j = values.getCount() - 1;
      if (j >= 0) {
        do {
          i++;
          String s = values.getString(i);
          /* check if we have hex constant */
          if (SBStrUtils.stringIndexOf(s, "0x") == 1) {
            s = SBStrUtils.stringRemove(s, 1, 2);
            int[] len = {0};
            // first call only reports the required buffer size
            SBBufferUtils.stringToBinary(s, buff, len);
            // Sizes the buffer to the length reported by the first call, so that the second call
            // can fill it.
            buff = (byte[]) system.fpc_setlength_dynarr_generic(buff, new byte[len[0]], false, true);
            SBBufferUtils.stringToBinary(s, buff, len);
            // Trims the buffer to the length actually written.
            buff = (byte[]) system.fpc_setlength_dynarr_generic(buff, new byte[len[0]], false, true);

            // A hex token must decode to exactly four bytes, read big-endian. For example,
            // "0x00000104" ORs in 0x104. Shorter forms such as "0x4" are rejected.
            if (len[0] == 4) {
              result |= (buff[1] & 0xFF) << 16
                      | (buff[0] & 0xFF) << 24
                      | (buff[2] & 0xFF) << 8
                      | (buff[3] & 0xFF);
            }
            else
              throw new EElKMIPError("Invalid integer value");
          }
          else {
            // The mask tag is checked for every named token, so an unknown tag throws only when a
            // name appears, not for a hex-only list.
            if (SBBufferUtils.compareContent(mask, SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK)) {
              result |= cryptographicUsageMaskValue(s);
            }
            else
            if (SBBufferUtils.compareContent(mask, SB_KMIP_TAG_STORAGE_STATUS_MASK)) {
              result |= storageStatusMaskValue(s);
            }
            else
              throw new EElKMIPError("Unknown Enumeration");
          }
        } while (j > i);
      }
    }
    finally {
      // Both objects are freed even when parsing throws. values may still be null here if the
      // tokenizer failed before getAll returned.
      Object[] tokenizerRef = {tokenizer};
      SBUtils.freeAndNil(tokenizerRef);
      tokenizer = (TElStringTokenizer)tokenizerRef[0];
      Object[] valuesRef = {values};
      SBUtils.freeAndNil(valuesRef);
      values = (TElStringList)valuesRef[0];
    }
    return result;
  }

  static public final void dumperKMIPNode(TSBDumperDetailLevel level, String aDestination, String aComponent, String aInstance, String aObject, String aObjectType, TElKMIPNode node) {
    // Nothing is written when no dumper is set or when its level has ordinal 0.
    if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
        if (node == null)
          SBDumper.Dumper.writeString(level, aDestination, aComponent, aInstance, aObject, aObjectType, "Node: NULL");
        else {
          SBDumper.Dumper.writeString(level, aDestination, aComponent, aInstance, aObject, aObjectType, "Tag Name:");
          // A null tag name is written as zero bytes instead of being dereferenced.
          SBDumper.Dumper.writeBinary(level, aDestination, aComponent, aInstance, aObject, aObjectType, node.getTagName(), 0, node.getTagName()!=null?node.getTagName().length:0);
          SBDumper.Dumper.writeString(level, aDestination, aComponent, aInstance, aObject, aObjectType, "Tag Type: " + SBStrUtils.intToStr(node.getTagType()));
          // tag type 9 holds a date/time value
          if (node.getTagType() != 9)
            SBDumper.Dumper.writeString(level, aDestination, aComponent, aInstance, aObject, aObjectType, "Value: " + node.getValueAsString());
          else
            SBDumper.Dumper.writeString(level, aDestination, aComponent, aInstance, aObject, aObjectType, "Value: " + SBDateUtils.dateTimeToString(node.getValueAsDateTime()));
          // Only tag types 2 and 5 also carry an enumeration tag name, which is written after the
          // value.
          switch (node.getTagType()) {
            case 2:
            case 5: {
              SBDumper.Dumper.writeString(level, aDestination, aComponent, aInstance, aObject, aObjectType, "Enumeration Tag Name:");
              SBDumper.Dumper.writeBinary(level, aDestination, aComponent, aInstance, aObject, aObjectType, node.getEnumTagName(), 0, node.getEnumTagName()!=null?node.getEnumTagName().length:0);
              break;
            }

          }
          // Children are dumped depth-first with the same level and target strings. The recursion
          // depth follows the nesting depth of the node tree.
          if (node.getChildNodesCount() > 0) {
            SBDumper.Dumper.writeString(level, aDestination, aComponent, aInstance, aObject, aObjectType, "ChildNodes:");
            int i = -1;
            int t = node.getChildNodesCount() - 1;
            if (t >= 0) {
              do {
                i++;
                dumperKMIPNode(level, aDestination, aComponent, aInstance, aObject, aObjectType, node.getChildNode(i));
              } while (t > i);
            }
          }
        }
      }
  }

}
