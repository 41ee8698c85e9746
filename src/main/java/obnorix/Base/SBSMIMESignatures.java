/*
 * Builds DER-encoded values used as S/MIME signature attributes: an object-identifier value for
 * the content type, an S/MIME capabilities list, and PKCS#7 attribute entries. Seven package-level
 * identifier constants are filled when the class loads, because the static initializer calls
 * internalInitialize. formatSMIMECapabilities reads three of them, so it relies on that setup
 * having run. formatSMIMECapabilities builds an ASN.1 tree and serializes it in two passes, while
 * formatContentType writes its tag-length-value bytes by hand. addAttribute appends one attribute
 * holding one value.
 */
package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public final class SBSMIMESignatures
{
  public static final int SB_MESSAGE_ERROR_INVALID_MESSAGE_DIGEST = 8272;

  public static final int SB_MESSAGE_WARNING_OMITTED_MESSAGE_DIGEST = 8273;

  /**
   * These shared constants start out empty. internalInitialize fills each one by deep copy at
   * class load, and internalFinalize later overwrites each one with a copy built from null.
   */
  static TByteArrayConst OID_DES_EDE3_CBC = new TByteArrayConst();
  static TByteArrayConst OID_RC2_CBC = new TByteArrayConst();
  static TByteArrayConst OID_CONTENT_TYPE = new TByteArrayConst();
  static TByteArrayConst OID_SIGNING_TIME = new TByteArrayConst();
  static TByteArrayConst OID_MESSAGE_DIGEST = new TByteArrayConst();
  static TByteArrayConst OID_SMIME_CAPABILITIES = new TByteArrayConst();
  static TByteArrayConst OID_DES_CBC = new TByteArrayConst();

  /**
   * The new slot's index is the old count, so the slot is created first and then addressed. For
   * example, a set with 2 attributes grows to 3, and index 2 gets the oid and its first value. The
   * caller's value is added to that attribute's value list rather than replacing it.
   */
  static final void addAttribute(TElPKCS7Attributes attributes, byte[] oid, byte[] value)
  {
    int count = attributes.getCount();
    // Growing the count must come before setAttribute and getValue, which address the new index.
    attributes.setCount(count + 1);
    attributes.setAttribute(count, oid);
    attributes.getValue(count).add(value);
  }

  /**
   * Returns an ASN.1 OBJECT IDENTIFIER (tag 6) wrapping SB_OID_PKCS7_DATA, as raw tag, length and
   * value bytes.
   */
  static final byte[] formatContentType()
  {
    byte[] tagId = SBBufferUtils.getByteArrayFromByte((byte) 6);
    // The length is written as one short-form byte holding the low eight bits of the identifier's
    // length. A 9-byte identifier, for example, gives the bytes 06 09 followed by those nine
    // bytes.
    byte[] length = SBBufferUtils.getByteArrayFromByte((byte) (SBUtils.constLength(SBConstants.SB_OID_PKCS7_DATA) & 0xff));
    byte[] value = TByteArrayConst.assign(SBConstants.SB_OID_PKCS7_DATA);
    byte[] content = SBBufferUtils.sbConcatArrays(tagId, length, value);
    // The one-element holders let releaseArray replace the caller's reference, and the local is
    // then read back from the holder. The returned content array is not passed to releaseArray.
    byte[][] tagIdRef = new byte[][]{tagId};
    SBUtils.releaseArray(tagIdRef);
    tagId = tagIdRef[0];
    byte[][] lengthRef = new byte[][]{length};
    SBUtils.releaseArray(lengthRef);
    length = lengthRef[0];
    return content;
  }

  /**
   * Produces a DER SEQUENCE (tag 48) of eleven capability entries. Each entry is its own SEQUENCE
   * holding an OBJECT IDENTIFIER (tag 6) and, for the two RC2 entries, a following INTEGER (tag 2)
   * parameter. The entries are appended in the order written here, and that order is the order
   * they appear in the output.
   */
  static final byte[] formatSMIMECapabilities()
  {
    TElASN1ConstrainedTag tagCapabilities = TElASN1ConstrainedTag.createInstance();
    try
    {
      tagCapabilities.setTagId((byte) 48);
      // addField(true) adds a constructed child and addField(false) a primitive one, which is why
      // the returned fields are cast to the constrained or simple tag type respectively.
      int entryIdx = tagCapabilities.addField(true);
      TElASN1ConstrainedTag tagCapability = (TElASN1ConstrainedTag) tagCapabilities.getField(entryIdx);
      tagCapability.setTagId((byte) 48);
      int tagIdx = tagCapability.addField(false);
      TElASN1SimpleTag tagOID = (TElASN1SimpleTag) tagCapability.getField(tagIdx);
      tagOID.setTagId((byte) 6);
      tagOID.setContent(TByteArrayConst.assign(OID_DES_EDE3_CBC));
      entryIdx = tagCapabilities.addField(true);
      tagCapability = (TElASN1ConstrainedTag) tagCapabilities.getField(entryIdx);
      tagCapability.setTagId((byte) 48);
      tagIdx = tagCapability.addField(false);
      tagOID = (TElASN1SimpleTag) tagCapability.getField(tagIdx);
      tagOID.setTagId((byte) 6);
      tagOID.setContent(TByteArrayConst.assign(OID_RC2_CBC));
      // A second primitive field in the same entry becomes the parameter that follows the
      // identifier inside this capability SEQUENCE.
      tagIdx = tagCapability.addField(false);
      TElASN1SimpleTag tagParam = (TElASN1SimpleTag) tagCapability.getField(tagIdx);
      tagParam.setTagId((byte) 2);
      tagParam.setContent(SBUtils.bytesOfString(""));
      entryIdx = tagCapabilities.addField(true);
      tagCapability = (TElASN1ConstrainedTag) tagCapabilities.getField(entryIdx);
      tagCapability.setTagId((byte) 48);
      tagIdx = tagCapability.addField(false);
      tagOID = (TElASN1SimpleTag) tagCapability.getField(tagIdx);
      tagOID.setTagId((byte) 6);
      tagOID.setContent(TByteArrayConst.assign(SBConstants.SB_OID_AES128_CBC));
      entryIdx = tagCapabilities.addField(true);
      tagCapability = (TElASN1ConstrainedTag) tagCapabilities.getField(entryIdx);
      tagCapability.setTagId((byte) 48);
      tagIdx = tagCapability.addField(false);
      tagOID = (TElASN1SimpleTag) tagCapability.getField(tagIdx);
      tagOID.setTagId((byte) 6);
      tagOID.setContent(TByteArrayConst.assign(SBConstants.SB_OID_AES192_CBC));
      entryIdx = tagCapabilities.addField(true);
      tagCapability = (TElASN1ConstrainedTag) tagCapabilities.getField(entryIdx);
      tagCapability.setTagId((byte) 48);
      tagIdx = tagCapability.addField(false);
      tagOID = (TElASN1SimpleTag) tagCapability.getField(tagIdx);
      tagOID.setTagId((byte) 6);
      tagOID.setContent(TByteArrayConst.assign(SBConstants.SB_OID_AES256_CBC));
      entryIdx = tagCapabilities.addField(true);
      tagCapability = (TElASN1ConstrainedTag) tagCapabilities.getField(entryIdx);
      tagCapability.setTagId((byte) 48);
      tagIdx = tagCapability.addField(false);
      tagOID = (TElASN1SimpleTag) tagCapability.getField(tagIdx);
      tagOID.setTagId((byte) 6);
      tagOID.setContent(TByteArrayConst.assign(OID_RC2_CBC));
      tagIdx = tagCapability.addField(false);
      tagParam = (TElASN1SimpleTag) tagCapability.getField(tagIdx);
      tagParam.setTagId((byte) 2);
      // This RC2 entry's INTEGER parameter is a single content byte with value 64.
      tagParam.setContent(SBBufferUtils.getByteArrayFromByte((byte) 64));
      entryIdx = tagCapabilities.addField(true);
      tagCapability = (TElASN1ConstrainedTag) tagCapabilities.getField(entryIdx);
      tagCapability.setTagId((byte) 48);
      tagIdx = tagCapability.addField(false);
      tagOID = (TElASN1SimpleTag) tagCapability.getField(tagIdx);
      tagOID.setTagId((byte) 6);
      tagOID.setContent(TByteArrayConst.assign(OID_DES_CBC));
      entryIdx = tagCapabilities.addField(true);
      tagCapability = (TElASN1ConstrainedTag) tagCapabilities.getField(entryIdx);
      tagCapability.setTagId((byte) 48);
      tagIdx = tagCapability.addField(false);
      tagOID = (TElASN1SimpleTag) tagCapability.getField(tagIdx);
      tagOID.setTagId((byte) 6);
      tagOID.setContent(TByteArrayConst.assign(SBConstants.SB_OID_SHA1_RSA));
      entryIdx = tagCapabilities.addField(true);
      tagCapability = (TElASN1ConstrainedTag) tagCapabilities.getField(entryIdx);
      tagCapability.setTagId((byte) 48);
      tagIdx = tagCapability.addField(false);
      tagOID = (TElASN1SimpleTag) tagCapability.getField(tagIdx);
      tagOID.setTagId((byte) 6);
      tagOID.setContent(TByteArrayConst.assign(SBConstants.SB_OID_AES128_GCM));
      entryIdx = tagCapabilities.addField(true);
      tagCapability = (TElASN1ConstrainedTag) tagCapabilities.getField(entryIdx);
      tagCapability.setTagId((byte) 48);
      tagIdx = tagCapability.addField(false);
      tagOID = (TElASN1SimpleTag) tagCapability.getField(tagIdx);
      tagOID.setTagId((byte) 6);
      tagOID.setContent(TByteArrayConst.assign(SBConstants.SB_OID_AES192_GCM));
      entryIdx = tagCapabilities.addField(true);
      tagCapability = (TElASN1ConstrainedTag) tagCapabilities.getField(entryIdx);
      tagCapability.setTagId((byte) 48);
      tagIdx = tagCapability.addField(false);
      tagOID = (TElASN1SimpleTag) tagCapability.getField(tagIdx);
      tagOID.setTagId((byte) 6);
      tagOID.setContent(TByteArrayConst.assign(SBConstants.SB_OID_AES256_GCM));
      byte[] buf = SBUtils.emptyArray();
      byte[][] bufRef = new byte[][]{buf};
      int[] bufLen = new int[]{0};
      // the first pass only reports the required buffer size
      tagCapabilities.saveToBuffer(bufRef, bufLen);
      // After the sizing pass, the buffer is resized to the reported length so that the second
      // saveToBuffer has room to write.
      buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[bufLen[0]], false, true);
      bufRef[0] = buf;
      tagCapabilities.saveToBuffer(bufRef, bufLen);
      // The final resize trims the buffer to the length the writing pass reports, so the caller
      // gets exactly the encoded bytes.
      buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[bufLen[0]], false, true);
      return buf;
    }
    finally
    {
      // The finally block frees the tag tree whether encoding succeeds or throws. The child tags
      // are reached only through this root.
      Object[] tagRef = new Object[]{tagCapabilities};
      SBUtils.freeAndNil(tagRef);
      tagCapabilities = (TElASN1ConstrainedTag) tagRef[0];
    }
  }

  /**
   * Fills each identifier constant by building a byte-array constant from a literal and
   * deep-copying it into the shared field. Each field is written in place rather than reassigned,
   * so the references held by other code stay the same.
   */
  static final void internalInitialize()
  {
    {
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(OID_DES_EDE3_CBC);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(OID_RC2_CBC);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(OID_CONTENT_TYPE);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(OID_SIGNING_TIME);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(OID_MESSAGE_DIGEST);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(OID_SMIME_CAPABILITIES);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(OID_DES_CBC);
    }
  }

  /**
   * Mirrors internalInitialize, deep-copying a constant built from null into each field so that
   * every shared identifier is overwritten in place.
   */
  static final void internalFinalize()
  {
    {
      TByteArrayConst.assign((byte[]) null).fpcDeepCopy(OID_DES_EDE3_CBC);
      TByteArrayConst.assign((byte[]) null).fpcDeepCopy(OID_RC2_CBC);
      TByteArrayConst.assign((byte[]) null).fpcDeepCopy(OID_CONTENT_TYPE);
      TByteArrayConst.assign((byte[]) null).fpcDeepCopy(OID_SIGNING_TIME);
      TByteArrayConst.assign((byte[]) null).fpcDeepCopy(OID_MESSAGE_DIGEST);
      TByteArrayConst.assign((byte[]) null).fpcDeepCopy(OID_SMIME_CAPABILITIES);
      TByteArrayConst.assign((byte[]) null).fpcDeepCopy(OID_DES_CBC);
    }
  }

  /**
   * Runs once when the class is first initialized, so the identifier constants are set before any
   * static method of this class executes.
   */
  static 
  {
    internalInitialize();
  }

  private static final void finalizeImplicit()
  {
    {
    }
  }
}
