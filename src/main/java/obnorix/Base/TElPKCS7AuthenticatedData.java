/*
 * Holds the parts of a PKCS#7 authenticated-data structure: MAC and digest algorithm identifiers
 * with their parameters, content type, MAC, recipients, authenticated and unauthenticated
 * attributes, originator certificates and CRLs, version, and the content. The content is kept as
 * an ordered list of TElASN1DataSource parts that this object owns. It can be replaced by one
 * array with setContent, built up with addContentPart, or read back joined with getContent.
 * Encoded authenticated attributes are cached and rebuilt in the same way as in the enveloped
 * variant, and Destroy frees recipients, content parts and then their containers.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7AuthenticatedData extends TObject
{
  /**
   * The algorithm, parameter, content-type and MAC arrays are not set by the constructor and stay
   * null until their setters run; each setter stores a copy.
   */
  byte[] FMacAlgorithm;
  byte[] FMacAlgorithmParams;
  byte[] FDigestAlgorithm;
  byte[] FDigestAlgorithmParams;
  byte[] FContentType;
  byte[] FMac;
  ArrayList FRecipientList;
  TElPKCS7Attributes FAuthenticatedAttributes;
  TElPKCS7Attributes FUnauthenticatedAttributes;
  TElMemoryCertStorage FOriginatorCertificates;
  TElMemoryCRLStorage FOriginatorCRLs;
  /**
   * Owns each TElASN1DataSource it holds; clearContentParts frees them before emptying the list.
   */
  ArrayList FContentParts;
  int FVersion;
  /**
   * Cache of the encoded authenticated attributes; it starts null, which
   * getAuthenticatedAttributesPlain treats as not yet built.
   */
  byte[] FAuthenticatedAttributesPlain;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public void Destroy()
  {
    // Each recipient is freed through removeRecipient before the recipient list itself is freed.
    while (getRecipientCount() > 0)
    {
      removeRecipient(0);
    }

    // The content parts are freed before FContentParts, so no part objects are left behind when
    // the list goes away.
    clearContentParts();
    Object[] tempRef_FContentParts = new Object[]{FContentParts};
    SBUtils.freeAndNil(tempRef_FContentParts);
    FContentParts = (ArrayList)tempRef_FContentParts[0];
    Object[] tempRef_FRecipientList = new Object[]{FRecipientList};
    SBUtils.freeAndNil(tempRef_FRecipientList);
    FRecipientList = (ArrayList)tempRef_FRecipientList[0];
    Object[] tempRef_FAuthenticatedAttributes = new Object[]{FAuthenticatedAttributes};
    SBUtils.freeAndNil(tempRef_FAuthenticatedAttributes);
    FAuthenticatedAttributes = (TElPKCS7Attributes)tempRef_FAuthenticatedAttributes[0];
    Object[] tempRef_FUnauthenticatedAttributes = new Object[]{FUnauthenticatedAttributes};
    SBUtils.freeAndNil(tempRef_FUnauthenticatedAttributes);
    FUnauthenticatedAttributes = (TElPKCS7Attributes)tempRef_FUnauthenticatedAttributes[0];
    Object[] tempRef_FOriginatorCertificates = new Object[]{FOriginatorCertificates};
    SBUtils.freeAndNil(tempRef_FOriginatorCertificates);
    FOriginatorCertificates = (TElMemoryCertStorage)tempRef_FOriginatorCertificates[0];
    Object[] tempRef_FOriginatorCRLs = new Object[]{FOriginatorCRLs};
    SBUtils.freeAndNil(tempRef_FOriginatorCRLs);
    FOriginatorCRLs = (TElMemoryCRLStorage)tempRef_FOriginatorCRLs[0];
    // The seven byte arrays are wrapped in one-element holders so releaseArrays can replace them,
    // and each result is then written back into its field.
    byte[][] tempRef_FMacAlgorithm = new byte[1][];
    system.fpc_initialize_array_dynarr(tempRef_FMacAlgorithm, 0);
    tempRef_FMacAlgorithm[0] = FMacAlgorithm;
    byte[][] tempRef_FMacAlgorithmParams = new byte[1][];
    system.fpc_initialize_array_dynarr(tempRef_FMacAlgorithmParams, 0);
    tempRef_FMacAlgorithmParams[0] = FMacAlgorithmParams;
    byte[][] tempRef_FDigestAlgorithm = new byte[1][];
    system.fpc_initialize_array_dynarr(tempRef_FDigestAlgorithm, 0);
    tempRef_FDigestAlgorithm[0] = FDigestAlgorithm;
    byte[][] tempRef_FDigestAlgorithmParams = new byte[1][];
    system.fpc_initialize_array_dynarr(tempRef_FDigestAlgorithmParams, 0);
    tempRef_FDigestAlgorithmParams[0] = FDigestAlgorithmParams;
    byte[][] tempRef_FContentType = new byte[1][];
    system.fpc_initialize_array_dynarr(tempRef_FContentType, 0);
    tempRef_FContentType[0] = FContentType;
    byte[][] tempRef_FMac = new byte[1][];
    system.fpc_initialize_array_dynarr(tempRef_FMac, 0);
    tempRef_FMac[0] = FMac;
    byte[][] tempRef_FAuthenticatedAttributesPlain = new byte[1][];
    system.fpc_initialize_array_dynarr(tempRef_FAuthenticatedAttributesPlain, 0);
    tempRef_FAuthenticatedAttributesPlain[0] = FAuthenticatedAttributesPlain;
    SBUtils.releaseArrays(tempRef_FMacAlgorithm, tempRef_FMacAlgorithmParams, tempRef_FDigestAlgorithm,
        tempRef_FDigestAlgorithmParams, tempRef_FContentType, tempRef_FMac, tempRef_FAuthenticatedAttributesPlain);
    FMacAlgorithm = tempRef_FMacAlgorithm[0];
    FMacAlgorithmParams = tempRef_FMacAlgorithmParams[0];
    FDigestAlgorithm = tempRef_FDigestAlgorithm[0];
    FDigestAlgorithmParams = tempRef_FDigestAlgorithmParams[0];
    FContentType = tempRef_FContentType[0];
    FMac = tempRef_FMac[0];
    FAuthenticatedAttributesPlain = tempRef_FAuthenticatedAttributesPlain[0];
    super.Destroy();
  }

  public final TElPKCS7Recipient getRecipient(int Index)
  {
    TElPKCS7Recipient result = null;
    // Out-of-range indexes give null; with 3 recipients, indexes -1 and 3 both return null.
    result = Index < 0 || FRecipientList.getCount() <= Index ? null : (TElPKCS7Recipient)FRecipientList.getItem(Index);
    return result;
  }

  public final int getRecipientCount()
  {
    return FRecipientList.getCount();
  }

  /**
   * Copies the caller's array; the other algorithm, parameter, content-type and MAC setters below
   * work the same way.
   */
  public final void setMacAlgorithm(byte[] value)
  {
    FMacAlgorithm = SBBufferUtils.cloneArray(value);
  }

  public final void setMacAlgorithmParams(byte[] value)
  {
    FMacAlgorithmParams = SBBufferUtils.cloneArray(value);
  }

  public final void setDigestAlgorithm(byte[] value)
  {
    FDigestAlgorithm = SBBufferUtils.cloneArray(value);
  }

  public final void setDigestAlgorithmParams(byte[] value)
  {
    FDigestAlgorithmParams = SBBufferUtils.cloneArray(value);
  }

  public final void setContentType(byte[] value)
  {
    FContentType = SBBufferUtils.cloneArray(value);
  }

  public final void setMac(byte[] value)
  {
    FMac = SBBufferUtils.cloneArray(value);
  }

  public final byte[] getAuthenticatedAttributesPlain()
  {
    byte[] result = null;
    // A null or empty cache triggers a fresh encoding of FAuthenticatedAttributes; otherwise the
    // cached bytes are reused.
    if ((FAuthenticatedAttributesPlain == null ? 0 : FAuthenticatedAttributesPlain.length) <= 0)
    {
      TElASN1ConstrainedTag Tag;
      Tag = TElASN1ConstrainedTag.createInstance();
      try
      {
        // Writes the attributes into the tag with tag byte 49, which is then serialized in two
        // passes.
        SBPKCS7Utils.saveAttributes(Tag, FAuthenticatedAttributes, (byte)49);
        int[] /* TSBInteger */ Size_ = new int[1];
        // first pass with an empty buffer only determines the required size
        FAuthenticatedAttributesPlain = (byte[])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(FAuthenticatedAttributesPlain, new byte[0], false, true));
          byte[][] tempRef___0 = new byte[1][];
          system.fpc_initialize_array_dynarr(tempRef___0, 0);
          tempRef___0[0] = FAuthenticatedAttributesPlain;
          int[] tempRef_Size_ = new int[]{0};
          // Size_ receives the length the encoded tag needs.
          Tag.saveToBuffer(tempRef___0, tempRef_Size_);
          FAuthenticatedAttributesPlain = tempRef___0[0];
          Size_[0] = tempRef_Size_[0];
        // Resized to exactly that length so the second pass writes the full encoding.
        FAuthenticatedAttributesPlain = (byte[])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(FAuthenticatedAttributesPlain, new byte[Size_[0]], false, true));
          byte[][] tempRef___1 = new byte[1][];
          system.fpc_initialize_array_dynarr(tempRef___1, 0);
          tempRef___1[0] = FAuthenticatedAttributesPlain;
          int[] tempRef_Size_1 = new int[]{Size_[0]};
          Tag.saveToBuffer(tempRef___1, tempRef_Size_1);
          FAuthenticatedAttributesPlain = tempRef___1[0];
          Size_[0] = tempRef_Size_1[0];
      }
      finally
      {
        // Freed in finally so an exception during encoding does not leak the tag.
        Object[] tempRef_Tag = new Object[]{Tag};
        SBUtils.freeAndNil(tempRef_Tag);
        Tag = (TElASN1ConstrainedTag)tempRef_Tag[0];
      }

      // Returns a copy so callers cannot change the cache.
      result = SBBufferUtils.cloneArray(FAuthenticatedAttributesPlain);
    }
    else
      result = SBBufferUtils.cloneArray(FAuthenticatedAttributesPlain);
    return result;
  }

  public final void recalculateAuthenticatedAttributes()
  {
    // Clearing the cache forces re-encoding; needed after attributes change, or stale bytes are
    // returned.
    FAuthenticatedAttributesPlain = new byte[0];
    getAuthenticatedAttributesPlain();
  }

  public final int addRecipient()
  {
    int result = 0;
    // The new recipient is empty; callers fill it in through getRecipient using the returned
    // value.
    result = FRecipientList.add_2(new TElPKCS7Recipient());
    return result;
  }

  public final boolean removeRecipient(int Index)
  {
    boolean result = false;
    TElPKCS7Recipient Recipient;
    result = false;
    // Invalid indexes return false and leave the list untouched.
    if (Index >= 0 && FRecipientList.getCount() > Index)
    {
      // The recipient object is freed first, then its slot is removed so the list no longer refers
      // to it.
      Object[] tempRef_Recipient = new Object[]{(TElPKCS7Recipient)FRecipientList.getItem(Index)};
      SBUtils.freeAndNil(tempRef_Recipient);
      Recipient = (TElPKCS7Recipient)tempRef_Recipient[0];
      FRecipientList.removeAt(Index);
      result = true;
    }

    return result;
  }

  /**
   * Source is cloned into a new data source that this object owns, so the caller keeps ownership
   * of Source; returns what add_2 reports.
   */
  final int addContentPart(TElASN1DataSource Source)
  {
    int result = 0;
    TElASN1DataSource NewDS;
    NewDS = new TElASN1DataSource();
    Source.clone(NewDS);
    result = FContentParts.add_2(NewDS);
    return result;
  }

  /**
   * Appends a part initialised from the whole Content array.
   */
  final int addContentPart(byte[] Content)
  {
    int result = 0;
    TElASN1DataSource NewDS;
    NewDS = new TElASN1DataSource();
    NewDS.init(Content);
    result = FContentParts.add_2(NewDS);
    return result;
  }

  /**
   * Appends a part initialised from Size bytes of Content starting at Offset.
   */
  final int addContentPart(byte[] Content, int Offset, int Size)
  {
    int result = 0;
    TElASN1DataSource NewDS;
    NewDS = new TElASN1DataSource();
    NewDS.init(Content, Offset, Size);
    result = FContentParts.add_2(NewDS);
    return result;
  }

  final void clearContentParts()
  {
    int i;
    TElASN1DataSource DS;
    // The count-minus-one check skips the loop when there are no parts; each part object is freed
    // before the list is cleared.
    if (FContentParts.getCount() - 1 >= 0)
      for (int __0 = 0, __1 = (FContentParts.getCount() - 1); __0 <= __1; __0++)
      {
        i = __0;
        Object[] tempRef_DS = new Object[]{(TElASN1DataSource)FContentParts.getItem(i)};
        SBUtils.freeAndNil(tempRef_DS);
        DS = (TElASN1DataSource)tempRef_DS[0];
      }

    FContentParts.clear();
  }

  public final TElASN1DataSource getContentPart(int PartIndex)
  {
    TElASN1DataSource result = null;
    // The index goes straight to the list with no range check, so keep it within 0 to
    // getContentPartCount()-1.
    result = (TElASN1DataSource)FContentParts.getItem(PartIndex);
    return result;
  }

  public final int getContentPartCount()
  {
    int result = 0;
    result = FContentParts.getCount();
    return result;
  }

  public final byte[] getContent()
  {
    byte[] result = null;
    int i;
    result = SBUtils.emptyArray();
    // Parts are joined in list order; parts of 3 and 5 bytes give an 8-byte result, and no parts
    // give an empty array.
    if (getContentPartCount() - 1 >= 0)
      for (int __2 = 0, __3 = (getContentPartCount() - 1); __2 <= __3; __2++)
      {
        i = __2;
          byte[] tempRef___0 = SBBufferUtils.sbConcatArrays(result, getContentPart(i).toBuffer());
          byte[][] tempRef_result = new byte[1][];
          system.fpc_initialize_array_dynarr(tempRef_result, 0);
          tempRef_result[0] = result;
          // The previous accumulated array is released once the concatenation has produced a new
          // one.
          SBUtils.releaseArray(tempRef_result);
          result = tempRef___0;
      }

    return result;
  }

  public final void setContent(byte[] value)
  {
    // Replaces every existing part with a single part holding value.
    clearContentParts();
    addContentPart(value);
  }

  public final TElASN1DataSource getDataSource()
  {
    TElASN1DataSource result = null;
    // When there are no parts an empty one is added, so part 0 always exists; when there are
    // several, only the first is returned.
    if (getContentPartCount() == 0)
      FContentParts.add_2(new TElASN1DataSource());
    result = getContentPart(0);
    return result;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * These getters return the stored arrays and objects themselves, not copies.
   */
  public TElPKCS7Attributes getAuthenticatedAttributes() {
    return this.FAuthenticatedAttributes;
  }

  public byte[] getContentType() {
    return this.FContentType;
  }
  public byte[] getDigestAlgorithm() {
    return this.FDigestAlgorithm;
  }

  public byte[] getDigestAlgorithmParams() {
    return this.FDigestAlgorithmParams;
  }
  public byte[] getMac() {
    return this.FMac;
  }

  public byte[] getMacAlgorithm() {
    return this.FMacAlgorithm;
  }
  public byte[] getMacAlgorithmParams() {
    return this.FMacAlgorithmParams;
  }
  public TElMemoryCRLStorage getOriginatorCRLs() {
    return this.FOriginatorCRLs;
  }

  public TElMemoryCertStorage getOriginatorCertificates() {
    return this.FOriginatorCertificates;
  }

  public TElPKCS7Attributes getUnauthenticatedAttributes() {
    return this.FUnauthenticatedAttributes;
  }
  public int getVersion() {
    return this.FVersion;
  }

  public void setVersion(int value) {
    this.FVersion = value;
  }
  // *============================================================================
  // *               TElPKCS7AuthenticatedData
  // *============================================================================
  public TElPKCS7AuthenticatedData() { 
    // The byte-array fields are left null here, and FAuthenticatedAttributesPlain starts null as
    // well.
    super();
    FRecipientList = new ArrayList();
    FAuthenticatedAttributes = new TElPKCS7Attributes();
    FUnauthenticatedAttributes = new TElPKCS7Attributes();
    FOriginatorCertificates = new TElMemoryCertStorage(null);
    FOriginatorCRLs = new TElMemoryCRLStorage();
    FContentParts = new ArrayList();
    FVersion = 0;
  }

}
