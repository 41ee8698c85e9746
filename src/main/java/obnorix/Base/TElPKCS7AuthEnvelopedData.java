/*
 * Holds the parts of an authenticated-enveloped PKCS#7 structure (recipients, encrypted content,
 * authenticated and unauthenticated attributes, originator certificates and CRLs, version and MAC)
 * and owns each of them until Destroy releases them. Recipient objects are created and freed only
 * through addRecipient and removeRecipient, which keep the list and its objects in step. The
 * encoded bytes of the authenticated attributes are built on first request, cached in
 * FAuthenticatedAttributesPlain and reused until recalculateAuthenticatedAttributes empties the
 * cache. saveToBuffer does not encode the fields itself: it has FOwner write the structure into a
 * new ASN.1 tag and copies out that tag's first field.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7AuthEnvelopedData extends TObject
{
  /**
   * Message that writes this structure in saveToBuffer; the constructor does not set it, so it
   * must be assigned before saveToBuffer is called.
   */
  TElPKCS7Message FOwner;
  /**
   * Holds TElPKCS7Recipient objects owned by this instance; removeRecipient frees the object as
   * well as removing its slot.
   */
  ArrayList FRecipientList;
  TElPKCS7EncryptedContent FAuthEncryptedContent;
  TElPKCS7Attributes FAuthenticatedAttributes;
  TElPKCS7Attributes FUnauthenticatedAttributes;
  TElMemoryCertStorage FOriginatorCertificates;
  TElMemoryCRLStorage FOriginatorCRLs;
  int FVersion;
  /**
   * setMac stores a copy, while getMac hands back the stored array itself.
   */
  byte[] FMac;
  /**
   * Stays null until the first getMacDataSource call creates it.
   */
  TElASN1DataSource FMacDataSource;
  /**
   * Cache of the encoded authenticated attributes; null or zero length means it has not been built
   * yet.
   */
  byte[] FAuthenticatedAttributesPlain;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Recipients are removed from index 0 until none are left, so each recipient object is freed by
   * removeRecipient before the list that held it is freed.
   */
  public void Destroy()
  {
    while (getRecipientCount() > 0)
    {
      removeRecipient(0);
    }

    Object[] tempRef_FRecipientList = new Object[]{FRecipientList};
    SBUtils.freeAndNil(tempRef_FRecipientList);
    FRecipientList = (ArrayList)tempRef_FRecipientList[0];
    Object[] tempRef_FAuthEncryptedContent = new Object[]{FAuthEncryptedContent};
    SBUtils.freeAndNil(tempRef_FAuthEncryptedContent);
    FAuthEncryptedContent = (TElPKCS7EncryptedContent)tempRef_FAuthEncryptedContent[0];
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
    Object[] tempRef_FMacDataSource = new Object[]{FMacDataSource};
    SBUtils.freeAndNil(tempRef_FMacDataSource);
    FMacDataSource = (TElASN1DataSource)tempRef_FMacDataSource[0];
    // Each byte array is wrapped in a one-element holder so releaseArrays can replace it, and the
    // result is written back into the field.
    byte[][] tempRef_FMac = new byte[1][];
    system.fpc_initialize_array_dynarr(tempRef_FMac, 0);
    tempRef_FMac[0] = FMac;
    byte[][] tempRef_FAuthenticatedAttributesPlain = new byte[1][];
    system.fpc_initialize_array_dynarr(tempRef_FAuthenticatedAttributesPlain, 0);
    tempRef_FAuthenticatedAttributesPlain[0] = FAuthenticatedAttributesPlain;
    SBUtils.releaseArrays(tempRef_FMac, tempRef_FAuthenticatedAttributesPlain);
    FMac = tempRef_FMac[0];
    FAuthenticatedAttributesPlain = tempRef_FAuthenticatedAttributesPlain[0];
    // The base destructor runs last, after every owned part has been released.
    super.Destroy();
  }

  public final TElPKCS7Recipient getRecipient(int Index)
  {
    TElPKCS7Recipient result = null;
    // A negative index or one at or past the count yields null rather than an exception; with 2
    // recipients, index 2 returns null.
    result = Index < 0 || FRecipientList.getCount() <= Index ? null : (TElPKCS7Recipient)FRecipientList.getItem(Index);
    return result;
  }

  public final int getRecipientCount()
  {
    return FRecipientList.getCount();
  }

  public final void setMac(byte[] value)
  {
    // Copying means later changes to the caller's array do not alter the stored MAC.
    FMac = SBBufferUtils.cloneArray(value);
  }

  public final TElASN1DataSource getMacDataSource()
  {
    TElASN1DataSource result = null;
    // Lazy creation: the first call allocates the data source and later calls return that same
    // object.
    if (FMacDataSource == null)
      FMacDataSource = new TElASN1DataSource();
    result = FMacDataSource;
    return result;
  }

  public final byte[] getAuthenticatedAttributesPlain()
  {
    byte[] result = null;
    // The encoding runs only when the cache is null or empty; otherwise the cached bytes are
    // reused.
    if ((FAuthenticatedAttributesPlain == null ? 0 : FAuthenticatedAttributesPlain.length) <= 0)
    {
      TElASN1ConstrainedTag Tag;
      Tag = TElASN1ConstrainedTag.createInstance();
      try
      {
        // Writes the current authenticated attributes into the tag, using tag byte 49, before the
        // tag is serialized in two passes.
        SBPKCS7Utils.saveAttributes(Tag, FAuthenticatedAttributes, (byte)49);
        int[] /* TSBInteger */ Size_ = new int[1];
        // first pass with an empty buffer only determines the required size
        FAuthenticatedAttributesPlain = (byte[])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(FAuthenticatedAttributesPlain, new byte[0], false, true));
          byte[][] tempRef___0 = new byte[1][];
          system.fpc_initialize_array_dynarr(tempRef___0, 0);
          tempRef___0[0] = FAuthenticatedAttributesPlain;
          int[] tempRef_Size_ = new int[]{0};
          // After this pass Size_ holds the number of bytes the encoded tag needs.
          Tag.saveToBuffer(tempRef___0, tempRef_Size_);
          FAuthenticatedAttributesPlain = tempRef___0[0];
          Size_[0] = tempRef_Size_[0];
        // The cache is resized to exactly the reported size, so the second pass has room for the
        // whole encoding.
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
        // The tag is freed in finally so it is released even if encoding throws.
        Object[] tempRef_Tag = new Object[]{Tag};
        SBUtils.freeAndNil(tempRef_Tag);
        Tag = (TElASN1ConstrainedTag)tempRef_Tag[0];
      }

      // Callers get a copy, so changing the returned array cannot corrupt the cache.
      result = SBBufferUtils.cloneArray(FAuthenticatedAttributesPlain);
    }
    else
      result = SBBufferUtils.cloneArray(FAuthenticatedAttributesPlain);
    return result;
  }

  /**
   * Emptying the cache makes the following call re-encode FAuthenticatedAttributes; call this
   * after changing the attributes, or getAuthenticatedAttributesPlain keeps returning the old
   * bytes.
   */
  public final void recalculateAuthenticatedAttributes()
  {
    FAuthenticatedAttributesPlain = new byte[0];
    getAuthenticatedAttributesPlain();
  }

  public final int addRecipient()
  {
    int result = 0;
    // Returns whatever add_2 reports for the new recipient; the caller fills it in through
    // getRecipient.
    result = FRecipientList.add_2(new TElPKCS7Recipient());
    return result;
  }

  public final boolean removeRecipient(int Index)
  {
    boolean result = false;
    TElPKCS7Recipient Recipient;
    result = false;
    // An out-of-range index leaves the list unchanged and returns false.
    if (Index >= 0 && FRecipientList.getCount() > Index)
    {
      // The recipient object is freed first, and then removeAt drops its slot so the list no
      // longer refers to it.
      Object[] tempRef_Recipient = new Object[]{(TElPKCS7Recipient)FRecipientList.getItem(Index)};
      SBUtils.freeAndNil(tempRef_Recipient);
      Recipient = (TElPKCS7Recipient)tempRef_Recipient[0];
      FRecipientList.removeAt(Index);
      result = true;
    }

    return result;
  }

  /**
   * Size is in and out: on entry Size[0] is the capacity used for the temporary buffer; on return
   * it holds the value the field's saveToBuffer reported. Bytes reach Buffer[0] at BufferOffset
   * only when that write succeeds, and false is returned when FOwner writes nothing into the tag.
   */
  public final boolean saveToBuffer(byte[][] Buffer, int BufferOffset, int[] /* TSBInteger */ Size)
  {
    boolean result = false;
    TElASN1ConstrainedTag Tag;
    byte[] TempBuffer = new byte[0];
    result = false;
    Tag = TElASN1ConstrainedTag.createInstance();
    try
    {
      FOwner.saveAuthEnvelopedData(Tag);
      if (Tag.getCount() <= 0)
      {
        result = false;
      }
      else
      {
        // The temporary buffer is sized to the caller's Size[0], and the field's saveToBuffer
        // result decides whether anything is copied out.
        TempBuffer = (byte[])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(TempBuffer, new byte[Size[0]], false, true));
        byte[][] tempRef_TempBuffer = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_TempBuffer, 0);
        tempRef_TempBuffer[0] = TempBuffer;
        int[] tempRef_Size = new int[]{Size[0]};
        result = Tag.getField(0).saveToBuffer(tempRef_TempBuffer, tempRef_Size);
        TempBuffer = tempRef_TempBuffer[0];
        Size[0] = tempRef_Size[0];
        if (result)
          SBBufferUtils.sbMove(TempBuffer, 0, Buffer[0], BufferOffset, Size[0]);
        byte[][] tempRef___0 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef___0, 0);
        tempRef___0[0] = TempBuffer;
        // The temporary buffer is released whether or not the copy happened.
        SBUtils.releaseArray(tempRef___0);
        TempBuffer = tempRef___0[0];
      }

    }
    finally
    {
      Object[] tempRef_Tag = new Object[]{Tag};
      SBUtils.freeAndNil(tempRef_Tag);
      Tag = (TElASN1ConstrainedTag)tempRef_Tag[0];
    }

    return result;
  }

  /**
   * Adapter for callers using TSBInteger: Size.value is copied into an int holder and copied back
   * after the call. Bytes are written into the caller's own array, and reassigning Buffer
   * afterwards has no effect outside this method.
   */
  public final boolean saveToBuffer(byte[] Buffer, int BufferOffset, TSBInteger Size)
  {
    boolean result = false;
    int[] /* TSBInteger */ size__copy_2 = new int[] {Size.value};
    byte[][] tempRef_Buffer = new byte[1][];
    system.fpc_initialize_array_dynarr(tempRef_Buffer, 0);
    tempRef_Buffer[0] = Buffer;
    result = saveToBuffer(tempRef_Buffer, BufferOffset, size__copy_2);
    Buffer = tempRef_Buffer[0];
    Size.value = size__copy_2[0];
    return result;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public TElPKCS7Attributes getAuthenticatedAttributes() {
    return this.FAuthenticatedAttributes;
  }

  public TElPKCS7EncryptedContent getAuthEncryptedContent() {
    return this.FAuthEncryptedContent;
  }

  public byte[] getMac() {
    return this.FMac;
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
  public TElMemoryCertStorage getOriginatorCertificates() {
    return this.FOriginatorCertificates;
  }

  public TElMemoryCRLStorage getOriginatorCRLs() {
    return this.FOriginatorCRLs;
  }

  // *============================================================================
  // *               TElPKCS7AuthEnvelopedData
  // *============================================================================
  public TElPKCS7AuthEnvelopedData() { 
    // All owned parts are created here, so their getters never return null; only FMacDataSource is
    // left null for lazy creation.
    super();
    FRecipientList = new ArrayList();
    FAuthEncryptedContent = new TElPKCS7EncryptedContent();
    FAuthenticatedAttributes = new TElPKCS7Attributes();
    FUnauthenticatedAttributes = new TElPKCS7Attributes();
    FOriginatorCertificates = new TElMemoryCertStorage(null);
    FOriginatorCRLs = new TElMemoryCRLStorage();
    FVersion = 0;
    FMac = SBUtils.emptyArray();
    FMacDataSource = null;
    FAuthenticatedAttributesPlain = SBUtils.emptyArray();
  }

}
