/*
 * Holds the message texts and algorithm scheme constants for public-key code, plus helpers that
 * convert byte strings to and from Base64 and read Base64-encoded fields from a simple XML
 * document. parseXmlString strips comments with removeXmlComments and reads the root element with
 * parseXmlElement. It then walks the root's children and decodes each one whose local name is
 * listed in params through convertFromBase64String. Both Base64 helpers call the SBEncoding
 * routine twice, first to learn the output size and then to fill a buffer of that size. The static
 * initializer copies three scheme constants from SBCryptoProv, and internalFinalize empties them.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBPublicKeyCrypto
{
  /**
   * The helpers below raise EElPublicKeyCryptoError with SInvalidXML, SFailedBase64Encode and
   * SFailedBase64Decode, and the two unsupported-algorithm texts carry %s and %d format
   * placeholders.
   */
  static final String SNoAsyncOperationPending = "No async operation pending";
  static final String SAsyncOperationPending = "Async operation pending";
  static final String SIncorrectFunctionCall = "Incorrect function call";
  static final String SBufferTooSmall = "Output buffer is too small";
  static final String SUnsupportedAlgorithm = "Unsupported algorithm: %s";
  static final String SUnsupportedAlgorithmInt = "Unsupported algorithm: %d";
  static final String SKeyNotValid = "The key is invalid";
  static final String SInvalidKeyParameters = "Invalid key parameters";
  static final String SPublicKeyNotFound = "Public key not found";
  static final String SSecretKeyNotFound = "Secret key not found";
  static final String SInvalidPublicKey = "Invalid public key";
  static final String SInvalidSecretKey = "Invalid secret key";
  static final String SKeyNotFound = "Key not found";
  static final String SInputTooLong = "Input is too long";
  static final String SBadKeyMaterial = "Bad key material";
  static final String SInvalidAlgorithmIdentifier = "Invalid algorithm identifier";
  static final String SOnlyDetachedSigningSupported = "Only detached signatures are supported";
  static final String SAsyncOperationFailed = "Async operation failed";
  static final String SNotASigningAlgorithm = "Algorithm does not support signing";
  static final String SInvalidPEM = "Invalid PEM data";
  static final String SInvalidXML = "Invalid XML string";
  static final String SInvalidKeyMaterialType = "Invalid key material type";
  static final String SUnsupportedKeyMaterial = "Unsupported key material";
  static final String SFailedBase64Decode = "Decode from Base64 failed.";
  static final String SFailedBase64Encode = "Encode to Base64 failed.";
  static final String SPEMWriteError = "PEM write error";
  static final String SInvalidPassphrase = "Invalid passphrase";
  
  
  public static boolean G_CheckKeyIntegrityBeforeUse = true;
  
  /**
   * Filled at class load by internalInitialize from the matching SBCryptoProv constants, and
   * emptied by internalFinalize.
   */
  static TByteArrayConst SB_ALGSCHEME_PKCS1 = new TByteArrayConst();
  static TByteArrayConst SB_ALGSCHEME_OAEP = new TByteArrayConst();
  static TByteArrayConst SB_ALGSCHEME_PSS = new TByteArrayConst();
  // Storage
  static int SB_PKC_BUFFER_SIZE = 65536;
  
  /**
   * Encodes a byte string as Base64 after dropping its leading zero bytes, so an empty or all-zero
   * input yields an empty string; for example {0, 0, 1} is encoded as if it were {1}.
   */
  static final String convertToBase64String(byte [] bv)
  {
    String result = "";
    int neg_check = 0;
    byte [] bv1 = new byte [0];
    byte [] bv2 = new byte [0];
    byte [][] buf = null;
    int [] size = null;
    boolean ok = false;
    int j = 0;
    int i1 = 0;
    int i2 = 0;
    neg_check = (bv != null ? bv.length : 0);
    
    // trim left zeros
    while (!(!(neg_check > i1) || ((bv[0+i1*1] & 255) != 0)))
      ++i1;
    // With no leading zeros the whole input is copied, otherwise only the j bytes after them.
    if (i1 <= 0)
    {
      bv1 = SBBufferUtils.cloneArray(bv);
    }
    else
    {
      j = (bv != null ? bv.length : 0) - i1;
      bv1 = (byte []) system.fpc_setlength_dynarr_generic(bv1, new byte[j], false, true);
      if (j > 0)
        SBBufferUtils.sbMove(bv, i1, bv1, 0, j);
    }
    
    if (!((bv1 != null ? bv1.length : 0) == 0))
    {
      // the first call only reports the required size
      buf = new byte [][] {bv2};
      size = new int[] { 0 };
      SBEncoding.base64Encode(bv1, buf, size, false);
      // size[0] now holds the length the encoder needs, and bv2 is grown to it before the second
      // call.
      i2 = size[0];
      bv2 = (byte []) system.fpc_setlength_dynarr_generic(buf[0], new byte [i2], false, true);
      buf = new byte [][] {bv2};
      size = new int[] { i2 };
      ok = SBEncoding.base64Encode(bv1, buf, size, false);
      bv2 = buf[0];
      i2 = size[0];
      // Only the second call's result is checked, and a failure there raises SFailedBase64Encode.
      if (!ok)
        throw new EElPublicKeyCryptoError(SFailedBase64Encode);
      
      // Trims bv2 to the length the second call reports as written.
      bv2 = (byte []) system.fpc_setlength_dynarr_generic(bv2, new byte[i2], false, true);
      
      result = SBUtils.stringOfBytes(bv2);
      
      // Releases the working copy bv1 and the encoded buffer once the string has been built.
      SBUtils.releaseArrays(new byte [][] {bv1}, new byte [][] {bv2});
    }
    return result;
  }
  
  /**
   * Decodes Base64 text into bytes, first skipping characters whose low byte is 32 or less
   * (spaces, tabs, line breaks); an empty string yields an empty array.
   */
  static final byte [] convertFromBase64String(String sv)
  {
    byte [] result = new byte [0];
    int neg_check = 0;
    byte [] bv = new byte [0];
    byte [] bv1 = new byte [0];
    byte [][] buf = null;
    int [] size = null;
    int i1 = 0;
    int i2 = 0;
    int j = 0;
    
    if (!((sv == null ? 0 : sv.length()) == 0))
    {
      
      i1 = 0;
      // bv starts at the string's length, the most bytes the filter can keep, and is cut to the
      // kept count i1 afterwards.
      bv = (byte []) system.fpc_setlength_dynarr_generic(bv, new byte [sv == null ? 0 : sv.length()], false, true);
      neg_check = (sv == null ? 0 : sv.length()) - 1;
      if (neg_check >= 0)
        j = 0;
      // skip whitespace and control characters
      do
      {
        // Only the character's low 8 bits are tested and stored, so each kept character becomes
        // one byte.
        if ((sv.charAt(j) & 0xFF) > 32)
        {
          bv[0+i1*1] = (byte) (sv.charAt(j) & 0xFF);
          ++i1;
        }
        ++j;
      }
      while (neg_check > j - 1);
      bv = (byte []) system.fpc_setlength_dynarr_generic(bv, new byte[i1], false, true);
      
      // the first call only reports the required size
      buf = new byte [][] {bv1};
      size = new int[] { 0 };
      SBEncoding.base64Decode(bv, buf, size);
      i2 = size[0];
      // The output buffer is sized from the length reported by the first call before decoding for
      // real.
      bv1 = (byte []) system.fpc_setlength_dynarr_generic(buf[0], new byte [i2], false, true);
      buf = new byte [][] {bv1};
      size = new int[] { i2 };
      i1 = SBEncoding.base64Decode(bv, buf, size);
      bv1 = buf[0];
      i2 = size[0];
      
      // A nonzero return from the second decode means the text was not valid Base64.
      if (i1 != 0)
        throw new EElPublicKeyCryptoError(SFailedBase64Decode);
      // The result is trimmed to the byte count actually decoded.
      result = (byte []) system.fpc_setlength_dynarr_generic(bv1, new byte[i2], false, true);
      
      SBUtils.releaseArray(new byte [][] {bv});
    }
    else
    {
      result = new byte[]{};
    }
    return result;
  }
  
  /**
   * Repeatedly cuts out the first "<!--" through the first "-->", using 1-based positions:
   * "a<!--x-->b" gives i = 2 and e = 7, and the result is "ab".
   */
  public static final String removeXmlComments(SBPublicKeyCryptoNestedVars __Self, String str)
  {
    String result = "";
    int i = 0;
    int e = 0;
    result = str;
    
    i = SBStrUtils.stringIndexOf(result, "<!--");
    while (i >= 1)
    {
      e = SBStrUtils.stringIndexOf(result, "-->");
      // A missing "-->", or one that comes before the opening marker, makes the XML invalid.
      if ((e >= 1) && e >= i)
        result = SBStrUtils.stringSubstring(result, 1, i - 1) + SBStrUtils.stringSubstring(result, e + 3);
      else
        throw new EElPublicKeyCryptoError(SInvalidXML);
      i = SBStrUtils.stringIndexOf(result, "<!--");
    }
    return result;
  }
  
  // Returns the content of the next element; its local name goes to name[0]
  public static final String parseXmlElement(SBPublicKeyCryptoNestedVars __Self, String str, String[] name, int[] pos)
  {
    String result = "";
    String qname = "";
    int i = 0;
    int j = 0;
    int k = 0;
    int prefx = 0;
    
    // skip to the element start
    i = pos[0];
    // Positions are 1-based (charAt(i-1)); the scan stops at the first '<' at or after pos[0], and
    // a '<' in the last character counts as not found.
    while (!((str == null ? 0 : str.length()) <= i || (str.charAt(i-1) == 60)))
      ++i;
    
    // With no '<' left, the else branch sets name[0] to empty and pos[0] to at least the string
    // length, which ends the caller's loop.
    if ((str == null ? 0 : str.length()) > i)
    {
      // "<"
      ++i;
      pos[0] = i;
      // find the element name
      prefx = -1;
      j = i;
      // The name runs until whitespace, '>', '/' or the end; each ':' records its position in
      // prefx, and a second ':' is rejected.
      while (!((str == null ? 0 : str.length()) <= j || (str.charAt(j-1) <= ' ') || (str.charAt(j-1) == 62 || (str.charAt(j-1) == 47))))
      {
        ++j;
        if (str.charAt(j-1) == 58)
        {
          if (prefx >= 0)
            throw new EElPublicKeyCryptoError(SInvalidXML);
          prefx = j;
        }
      }
      // Empty element name
      if (pos[0] == j)
        throw new EElPublicKeyCryptoError(SInvalidXML);
      // name[0] gets the part after the colon, so "ds:Modulus" yields "Modulus", while qname keeps
      // the full name for matching the end tag.
      qname = SBStrUtils.stringSubstring(str, pos[0], j - pos[0]);
      if (prefx < 0)
        name[0] = qname;
      else
        name[0] = SBStrUtils.stringSubstring(str, prefx + 1, j - prefx - 1);
      // Now look for element termination, i.e. ">" or "/>".
      i = j;
      // The first '>' or '/' after the name decides the element kind, and attributes before it are
      // passed over unread.
      while (!((str == null ? 0 : str.length()) <= i || (str.charAt(i-1) == 62 || (str.charAt(i-1) == 47))))
        ++i;
      if ((str == null ? 0 : str.length()) <= i)
        throw new EElPublicKeyCryptoError(SInvalidXML);
      // A '/' must be followed directly by '>'; pos[0] then moves past "/>" and the content is
      // empty.
      if (str.charAt(i-1) == 47)
      {
        // Empty element
        if ((str == null ? 0 : str.length()) > i + 1 && str.charAt(i + 1 - 1) == 62)
          pos[0] = i + 2;
        else
          throw new EElPublicKeyCryptoError(SInvalidXML);
      }
      else
      {
        // Non-empty element, read to "</name>"
        k = SBStrUtils.stringIndexOf(str, "</" + qname + ">");
        // The end tag is looked up from the start of str, so the first "</qname>" anywhere is
        // used, and one lying before the start tag's '>' is rejected.
        if (i > k)
          throw new EElPublicKeyCryptoError(SInvalidXML);
        result = SBStrUtils.stringSubstring(str, i + 1, k - i - 1);
        // pos[0] lands just after the end tag, where 3 is the combined length of "</" and ">".
        pos[0] = k + (qname == null ? 0 : qname.length()) + 3;
      }
    }
    else
    {
      pos[0] = i;
      name[0] = "";
    }
    return result;
  }
  
  /**
   * Returns one entry per name in params, in params order: a child whose local name equals
   * params[j] is Base64-decoded into result[j], other names are skipped, and a repeated name
   * overwrites the earlier value.
   */
  static final byte [][] parseXmlString(String sv, String root, String[] params)
  {
    byte [][] result = new byte [0][];
    byte [][] items = null;
    SBPublicKeyCryptoNestedVars __Self = new SBPublicKeyCryptoNestedVars();
    String s = "";
    String body = "";
    String value = "";
    String [] name = null;
    int [] pos = null;
    int i = 0;
    int j = 0;
    
    sv = removeXmlComments(__Self, sv);
    i = 1;
    s = "";
    name = new String [] {s};
    pos = new int[] { i };
    body = parseXmlElement(__Self, sv, name, pos);
    s = name[0];
    // The outermost element's local name must equal root, otherwise SInvalidXML is raised.
    if (system.fpc_unicodestr_compare_equal(s, root) != 0)
      throw new EElPublicKeyCryptoError(SInvalidXML);
    // Entries whose names never appear among the children stay as initialised here.
    items = new byte [params != null ? params.length : 0][];
    system.fpc_initialize_array_dynarr(items, 0);
    result = (byte [][]) system.fpc_setlength_dynarr_generic(result, items, false, true);
    i = 1;
    // Walks the root's content one element at a time, restarting at the pos[0] each parse returns,
    // until the end of body is reached.
    while ((body == null ? 0 : body.length()) > i)
    {
      name[0] = s;
      pos[0] = i;
      value = parseXmlElement(__Self, body, name, pos);
      s = name[0];
      i = pos[0];
      for (j = 0; j <= (params != null ? params.length : 0) - 1; ++j)
        if (system.fpc_unicodestr_compare_equal(s, params[0+j]) == 0)
        {
          result[j] = convertFromBase64String(value);
          break;
        }
    }
    return result;
  }
  
  /**
   * Copies the three scheme constants from SBCryptoProv into this class's fields, and runs once
   * from the static initializer below.
   */
  static final void internalInitialize()
  {
    SBCryptoProv.SB_ALGSCHEME_PKCS1.fpcDeepCopy(SB_ALGSCHEME_PKCS1);
    SBCryptoProv.SB_ALGSCHEME_OAEP.fpcDeepCopy(SB_ALGSCHEME_OAEP);
    SBCryptoProv.SB_ALGSCHEME_PSS.fpcDeepCopy(SB_ALGSCHEME_PSS);
  }
  
  static {
    SBPublicKeyCrypto.internalInitialize();
  }
  
  /**
   * Overwrites the three scheme fields with an empty constant built from a null array.
   */
  static final void internalFinalize()
  {
    TByteArrayConst.assign((byte []) null).fpcDeepCopy(SB_ALGSCHEME_PKCS1);
    TByteArrayConst.assign((byte []) null).fpcDeepCopy(SB_ALGSCHEME_OAEP);
    TByteArrayConst.assign((byte []) null).fpcDeepCopy(SB_ALGSCHEME_PSS);
  }
  
  private static final void finalizeImplicit() {}
}
