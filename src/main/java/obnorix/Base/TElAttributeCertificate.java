/*
 * Reads a signed attribute certificate from a file, stream or parsed tag tree and checks its
 * signature against a given X.509 certificate. The loaders chain downward: loadFromFile opens a
 * stream, loadFromStream parses it into a tag tree, and loadFromTag splits that tree into the
 * certificate info, the signature algorithm and the signature value. loadFromTag also keeps the
 * encoded bytes of the info part in FData. validate then verifies FSignatureValue over FData,
 * using the key of the given certificate and any crypto provider and manager set beforehand, so a
 * load must come before validate.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElAttributeCertificate extends TSBBaseObject {

  static 
  {
    fpc_init_typed_consts_helper();
  }
  /**
   * Encoded bytes of the first of the three certificate fields, as rewritten by loadFromTag; these
   * exact bytes are what validate checks the signature over.
   */
  protected byte[] FData;
  protected TElAttributeCertificateInfo FCertInfo = new TElAttributeCertificateInfo();
  protected TElAlgorithmIdentifier FSignatureAlg = null;
  protected byte[] FSignatureValue = SBUtils.emptyArray();
  protected TElCustomCryptoProviderManager FCryptoProviderManager = null;
  protected TElCustomCryptoProvider FCryptoProvider = null;
  
  public void Destroy() {
    {
      Object[] holder = {this.FCertInfo};
      SBUtils.freeAndNil(holder);
      this.FCertInfo = (TElAttributeCertificateInfo)holder[0];
    }
    {
      Object[] holder = {this.FSignatureAlg};
      SBUtils.freeAndNil(holder);
      this.FSignatureAlg = (TElAlgorithmIdentifier)holder[0];
    }
    {
      byte[][] arrayHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(arrayHolder, 0);
      arrayHolder[0] = this.FSignatureValue;
      SBUtils.releaseArray(arrayHolder);
      this.FSignatureValue = arrayHolder[0];
    }
    super.Destroy();
  }

  protected final void loadFromTag(TElASN1ConstrainedTag root) {
    TElASN1ConstrainedTag tag = null;
    TElASN1ConstrainedTag tag1 = null;
    TElASN1SimpleTag tag2 = null;
    // The root must hold exactly one child, a constrained tag 48 with exactly three children: the
    // info part, the algorithm and a tag-3 signature field. These first checks raise error 37377
    // before any field is changed.
    if (root.getCount() != 1) {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }
    tag = (TElASN1ConstrainedTag)root.getField(0);
    if (!tag.checkType((byte)48, true)) {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }
    if (tag.getCount() != 3) {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }
    tag1 = (TElASN1ConstrainedTag)tag.getField(0);
    FCertInfo.loadFromTag(tag1);
    // first pass queries the required size, second pass writes the encoded data
    int[] Lpos = new int[1];
    {
      byte[][] dataHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(dataHolder, 0);
      dataHolder[0] = this.FData;
      Lpos[0] = 0;
      tag1.saveToBuffer(dataHolder, 0, Lpos);
      this.FData = dataHolder[0];
      this.FData = (byte[]) system.fpc_setlength_dynarr_generic(this.FData, new byte[Lpos[0]], false, true);
    }
    {
      byte[][] dataHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(dataHolder, 0);
      dataHolder[0] = this.FData;
      // Lpos is not reset here, so it still holds the length found by the first call, and FData
      // has just been sized to it.
      tag1.saveToBuffer(dataHolder, 0, Lpos);
      this.FData = dataHolder[0];
      this.FData = (byte[]) system.fpc_setlength_dynarr_generic(this.FData, new byte[Lpos[0]], false, true);
    }
    // FSignatureAlg is kept only for reading back; validate takes its algorithm from the signature
    // field inside FCertInfo instead.
    FSignatureAlg = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)tag.getField(1));
    tag2 = (TElASN1SimpleTag)tag.getField(2);
    if (!tag2.checkType((byte)3, false)) {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }
    FSignatureValue = SBAttrCert.acReadBitString(tag2.getContent());
  }

  /**
   * Returns false without verifying when the info part carries no signature algorithm. Otherwise a
   * crypto object is made for that algorithm, the factory is freed straight away, and the object
   * gets the key from cert and the algorithm's parameters; setInputIsHash(false) passes FData as
   * the whole message rather than as a digest. The result is true only when verifyDetached returns
   * the status whose ordinal is 0.
   */
  public final boolean validate(TElX509Certificate cert) {
    boolean result = false;
    
    SBUtils.checkLicenseKey();
    try {
      if (FCertInfo.FSignature != null) {
        {
          TElPublicKeyCryptoFactory factory = new TElPublicKeyCryptoFactory(this.FCryptoProviderManager, this.FCryptoProvider);
          TElPublicKeyCrypto crypto = null;
          try {
            crypto = factory.createInstance(FCertInfo.FSignature.getAlgorithm());
          }
          finally {
            Object[] holder = {factory};
            SBUtils.freeAndNil(holder);
            factory = (TElPublicKeyCryptoFactory)holder[0];
          }
          try {
            crypto.setKeyMaterial(cert.getKeyMaterial());
            crypto.loadParameters(FCertInfo.FSignature);
            crypto.setInputIsHash(false);
            result = crypto.verifyDetached(FData, 0,  (FData != null ? FData.length : 0), FSignatureValue, 0,  (FSignatureValue != null ? FSignatureValue.length : 0)).fpcOrdinal() == 0;
          }
          finally {
            Object[] holder = {crypto};
            SBUtils.freeAndNil(holder);
            crypto = (TElPublicKeyCrypto)holder[0];
          }
        }
      }
    }
    catch(Exception ex) {
      // The exception is rethrown only when the default handler asks for it; otherwise it is
      // dropped and the result reached so far, normally false, is returned.
      if (SBBaseClasses.defaultExceptionHandler(ex, this.getInternalObjectID()))
        throw ex;
    }
    
    return result;
  }

  public final void loadFromStream(TElStream stream) {
    TElASN1ConstrainedTag tag = null;
    {
      TElASN1ConstrainedTag newTag = TElASN1ConstrainedTag.createInstance();
      try {
        // The parsed tree is freed in the finally block once loadFromTag returns or fails, so it
        // lives only for this call.
        newTag.loadFromStream(stream, 0L);
        tag = newTag;
        loadFromTag(tag);
      }
      finally {
        Object[] holder = {newTag};
        SBUtils.freeAndNil(holder);
        newTag = (TElASN1ConstrainedTag)holder[0];
      }
      
    }
  }

  public final void loadFromFile(String fileName) {
    {
      TElFileStream stream = new TElFileStream(fileName, 66);
      try {
        loadFromStream(stream);
      }
      finally {
        Object[] holder = {stream};
        SBUtils.freeAndNil(holder);
        stream = (TElFileStream)holder[0];
      }
      
    }
  }

  public static  void fpc_init_typed_consts_helper() {
  }

  
  public TElAttributeCertificateInfo getCertInfo() {
    return this.FCertInfo;
  }

  public TElCustomCryptoProvider getCryptoProvider() {
    return this.FCryptoProvider;
  }

  public TElCustomCryptoProviderManager getCryptoProviderManager() {
    return this.FCryptoProviderManager;
  }

  public byte[] getData() {
    return this.FData;
  }

  public TElAlgorithmIdentifier getSignatureAlg() {
    return this.FSignatureAlg;
  }

  public byte[] getSignatureValue() {
    return this.FSignatureValue;
  }

  public void setCryptoProvider(TElCustomCryptoProvider newValue) {
    this.FCryptoProvider = newValue;
  }

  public void setCryptoProviderManager(TElCustomCryptoProviderManager newValue) {
    this.FCryptoProviderManager = newValue;
  }
}
