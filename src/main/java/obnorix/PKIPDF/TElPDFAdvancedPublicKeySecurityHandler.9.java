package obnorix.PKIPDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TSBBoolean;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PKI.TElSignedCMSMessage;

/**
 * Signing handler that adds revocation data (certificates, CRLs, OCSP responses) for the signing
 * chain to the document's DSS, and estimates how much room the signature needs.
 */
public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler {
  protected TSBPDFBeforeSignEvent FOnBeforeSign = new TSBPDFBeforeSignEvent();
  protected TSBPDFAfterSignEvent FOnAfterSign = new TSBPDFAfterSignEvent();
  protected boolean FAutoCollectRevocationInfo;
  protected TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;
  protected TElPDFPublicKeyRevocationInfo FCustomRevocationInfo;
  protected boolean FDeepValidation;
  protected boolean FIgnoreChainValidationErrors;
  protected boolean FOfflineMode;
  protected TElSignedCMSMessage FCMS;
  protected boolean FCMSLoaded;
  protected boolean FForceCompleteChainValidation;
  protected TSBPAdESExtensionIdentifierMode FExtensionIdentifierMode;
  protected TElClientTSPInfo FDocTimestamp;
  protected boolean FCollectRevInfoForTimestamps;
  protected boolean FIncludeRevocationInfoToAdbeAttribute;
  
  /**
   * Fills storage with the collected and custom revocation data not yet in the DSS. Storage is
   * cleared first, so any earlier content is lost. FCMS, FCollectedRevocationInfo and
   * FCustomRevocationInfo must be non-null.
   */
  protected final void pickMissingRevocationInfo(TElPDFPublicKeyRevocationInfo storage) {
    TElPDFPublicKeyRevocationInfo dssinfo = getDSSRevocationInfo();
    storage.clear();
    // With poIncludeAllRevInfoToDSS set, every collected item is copied even if the DSS or the CMS
    // already holds it. Custom items are still filtered.
    boolean includeall = (getPAdESOptions() & SBPAdES.poIncludeAllRevInfoToDSS) == SBPAdES.poIncludeAllRevInfoToDSS;
    int tmp1 = FCollectedRevocationInfo.getCertificates().getCount() - 1;
    if (tmp1 >= 0) {
      int i = -1;
      do {
        i++;
        // A collected certificate is skipped if it is already embedded in the CMS or present in
        // the DSS, unless includeall is set.
        if (((FCMS.getCertificates().indexOf(FCollectedRevocationInfo.getCertificates().getCertificate(i)) < 0) && (dssinfo.getCertificates().indexOf(FCollectedRevocationInfo.getCertificates().getCertificate(i)) < 0)) || includeall) {
          storage.getCertificates().add(FCollectedRevocationInfo.getCertificates().getCertificate(i), true);
        }
      } while (tmp1 > i);
    }
    int tmp2 = FCustomRevocationInfo.getCertificates().getCount() - 1;
    if (tmp2 >= 0) {
      int i = -1;
      do {
        i++;
        // Custom items are also checked against storage, so one already taken from the collected
        // set is not added twice. The same rule holds for the OCSP and CRL loops below.
        if ((dssinfo.getCertificates().indexOf(FCustomRevocationInfo.getCertificates().getCertificate(i)) < 0) && (storage.getCertificates().indexOf(FCustomRevocationInfo.getCertificates().getCertificate(i)) < 0)) {
          storage.getCertificates().add(FCustomRevocationInfo.getCertificates().getCertificate(i), true);
        }
      } while (tmp2 > i);
    }
    int tmp3 = FCollectedRevocationInfo.getOCSPResponseCount() - 1;
    if (tmp3 >= 0) {
      int i = -1;
      do {
        i++;
        // Collected OCSP responses are checked only against the DSS, not against storage, so
        // duplicates within the collected set itself are kept.
        if (!dssinfo.containsOCSPResponse(FCollectedRevocationInfo.getOCSPResponse(i)) || includeall) {
          storage.setOCSPResponse(storage.addOCSPResponse(), FCollectedRevocationInfo.getOCSPResponse(i));
        }
      } while (tmp3 > i);
    }
    int tmp4 = FCustomRevocationInfo.getOCSPResponseCount() - 1;
    if (tmp4 >= 0) {
      int i = -1;
      do {
        i++;
        if (!dssinfo.containsOCSPResponse(FCustomRevocationInfo.getOCSPResponse(i)) && !storage.containsOCSPResponse(FCustomRevocationInfo.getOCSPResponse(i))) {
          storage.setOCSPResponse(storage.addOCSPResponse(), FCustomRevocationInfo.getOCSPResponse(i));
        }
      } while (tmp4 > i);
    }
    int tmp5 = FCollectedRevocationInfo.getCRLCount() - 1;
    if (tmp5 >= 0) {
      int i = -1;
      do {
        i++;
        if (!dssinfo.containsCRL(FCollectedRevocationInfo.getCRL(i)) || includeall) {
          // A new CRL slot is added and filled by assign, so storage gets its own copy rather than
          // the source object.
          storage.getCRL(storage.addCRL()).assign(FCollectedRevocationInfo.getCRL(i));
        }
      } while (tmp5 > i);
    }
    int tmp6 = FCustomRevocationInfo.getCRLCount() - 1;
    if (tmp6 >= 0) {
      int i = -1;
      do {
        i++;
        if (!dssinfo.containsCRL(FCustomRevocationInfo.getCRL(i)) && !storage.containsCRL(FCustomRevocationInfo.getCRL(i))) {
          storage.getCRL(storage.addCRL()).assign(FCustomRevocationInfo.getCRL(i));
        }
      } while (tmp6 > i);
    }
  }
  
  
  @Override
  protected byte [] updateSignature(TSBBoolean addedNewItems, TSBBoolean addedSignRev) {
    byte [] result = new byte[0];
    FPDFFile = FDocument.getPDFFile();
    TSBBoolean.assign(false).fpcDeepCopy(addedNewItems);
    TSBBoolean.assign(false).fpcDeepCopy(addedSignRev);
    if (!FCMSLoaded) {
      // The CMS must be loaded before pickMissingRevocationInfo, which looks up certificates in
      // FCMS.
      loadCMS(null, 0,0);
    }
    // DSS data is reloaded before the comparison, so items already stored by earlier revisions are
    // not added again.
    FDocument.reloadRevocationInfoFromDSS();
    if (FAutoCollectRevocationInfo) {
      validateChainAndCollectRevocationInfo(null);
    }
    TElPDFPublicKeyRevocationInfo missing = new TElPDFPublicKeyRevocationInfo();
    try {
      pickMissingRevocationInfo(missing);
      if (appendRevocationInfoToDSS(missing, FCollectedRevocationInfo)) {
        TSBBoolean.assign(true).fpcDeepCopy(addedSignRev);
      }
    } finally {
      // The temporary container is released even if appending fails.
      Object[] missingRef = {missing};
      SBUtils.freeAndNil(missingRef);
      missing = (TElPDFPublicKeyRevocationInfo) missingRef[0];
    }
    return result;
  }
  
  
  /**
   * Upper-bound byte estimate for one revocation set. Each item costs its encoded size plus 32,
   * times mul. mul is 0 without overhead, 1 with it, plus 1 if it also goes to the DSS. Example:
   * addlOverhead and dss with one 1000-byte certificate gives 128 + (1000 + 32) * 2 = 2192. With
   * both false, the result is always 0.
   */
  public static final int getRevInfoSize(SignatureSizeContext ctx, TElPDFPublicKeyRevocationInfo data, boolean dss, boolean addlOverhead) {
    int result = 0;
    int mul = 0;
    if (!addlOverhead) {
      result = 0;
      mul = 0;
    } else {
      result = 128;
      mul = 1;
    }
    if (dss) {
      mul++;
    }
    int tmp1 = data.getCertificates().getCount() - 1;
    if (tmp1 >= 0) {
      int i = -1;
      do {
        i++;
        result = result + (data.getCertificates().getCertificate(i).getCertificateSize() + 32) * mul;
      } while (tmp1 > i);
    }
    int tmp2 = data.getCRLCount() - 1;
    if (tmp2 >= 0) {
      int i = -1;
      do {
        i++;
        result = result + (data.getCRL(i).getCRLSize() + 32) * mul;
      } while (tmp2 > i);
    }
    if (data.getOCSPResponseCount() > 0) {
      if (dss) {
        // A fixed 48 bytes are charged once per DSS for the OCSP container when any response
        // exists.
        result = result + 48;
      }
      int tmp3 = data.getOCSPResponseCount() - 1;
      if (tmp3 >= 0) {
        int i = -1;
        do {
          i++;
          byte [] ocsp = data.getOCSPResponse(i);
          result = result + ((( ocsp != null) ? ocsp.length : 0) + 32) * mul;
        } while (tmp3 > i);
      }
    }
    // Other info is counted only with addlOverhead and is not multiplied by mul.
    if (addlOverhead && (data.getOtherInfo().getCount() > 0)) {
      int tmp4 = data.getOtherInfo().getCount() - 1;
      if (tmp4 >= 0) {
        int i = -1;
        do {
          i++;
          byte [] infoval = data.getOtherInfo().getValue(i);
          byte [] infooid = data.getOtherInfo().getOID(i);
          result = result + ((( infoval != null) ? infoval.length : 0) + (( infooid != null) ? infooid.length : 0) + 32);
        } while (tmp4 > i);
      }
    }
    return result;
  }
  
  
  /**
   * Size of the signer storage certificates that are absent from both revocation sets, which would
   * otherwise be counted twice. Returns 0 when no storage is set.
   */
  public static final int getCertStorageCertsSize(SignatureSizeContext ctx, TElPDFPublicKeyRevocationInfo dssinfo, TElPDFPublicKeyRevocationInfo custinfo) {
    int result = 0;
    if (ctx.handler.getCertStorage() == null) {
      return result;
    }
    int tmp1 = ctx.handler.getCertStorage().getCount() - 1;
    if (tmp1 >= 0) {
      int i = -1;
      do {
        i++;
        if ((dssinfo.getCertificates().indexOf(ctx.handler.getCertStorage().getCertificate(i)) < 0) && (custinfo.getCertificates().indexOf(ctx.handler.getCertStorage().getCertificate(i)) < 0)) {
          result = result + (ctx.handler.getCertStorage().getCertificate(i).getCertificateSize() + 32);
        }
      } while (tmp1 > i);
    }
    return result;
  }
  
  
  @Override
  protected int getEstimatedSignatureSize(boolean isPreview) {
    int result = 0;
    SignatureSizeContext ctx = new SignatureSizeContext();
    TElTSPReply reply = new TElTSPReply();
    byte [] hash = new byte[0];
    byte [] reps = new byte[0];
    ctx.handler = this;
    switch (ctx.handler.FSignatureSizeEstimationStrategy.fpcOrdinal()) {
      default : 
      {
        result = 32764;
      }
      break;
      case 3 : 
      {
        result = ctx.handler.FPredefinedSignatureSize;
        return result;
      }
      
    }
    if ((ctx.handler.FSignatureSizeEstimationStrategy.fpcOrdinal() != 1) && (ctx.handler.FSignatureSizeEstimationStrategy.fpcOrdinal() != 2)) {
      if (!ctx.handler.FIncludeRevocationInfoToAdbeAttribute) {
        result = 16384;
      }
      return result;
    }
    result = 0;
    // PAdES type ordinal 2 uses only fixed sizes: 8192, or 20480 when timestamp revocation data is
    // also collected.
    if (ctx.handler.FPAdESSignatureType.fpcOrdinal() == 2) {
      if (!ctx.handler.FCollectRevInfoForTimestamps) {
        result = 8192;
      } else {
        result = 20480;
      }
      return result;
    }
    int idx = -1;
    // In preview or remote mode there may be no private key, so the certificate is picked by
    // index, from the remote parameters or else 0. An out-of-range index gives -1.
    if (isPreview || ctx.handler.FRemoteSigningMode) {
      idx = 0;
      if (ctx.handler.FRemoteSigningParams != null) {
        idx = ctx.handler.FRemoteSigningParams.getCertificateIndex();
      }
      if (idx < 0 || ctx.handler.getCertStorage() == null || ctx.handler.getCertStorage().getCount() <=idx) {
        idx = -1;
      }
    } else {
      if (ctx.handler.getCertStorage() != null) {
        int tmp1 = ctx.handler.getCertStorage().getCount() - 1;
        if (tmp1 >= 0) {
          int i = -1;
          do {
            i++;
            // Otherwise the first storage certificate holding a private key is taken as the
            // signer.
            if (ctx.handler.getCertStorage().getCertificate(i).getPrivateKeyExists()) {
              idx = i;
              break;
            }
          } while (tmp1 > i);
        }
      }
    }
    if (idx != -1) {
      // Estimation clears and may re-collect revocation info as a side effect, so it replaces
      // anything collected earlier.
      ctx.handler.FCollectedRevocationInfo.clear();
      if (ctx.handler.getAutoCollectRevocationInfo()) {
        ctx.handler.validateChainAndCollectRevocationInfo(ctx.handler.getCertStorage().getCertificate(idx));
      }
      result = result + 192;
      if (ctx.handler.FPAdESSignatureType.fpcOrdinal() == 1) {
        result = result + getRevInfoSize(ctx, ctx.handler.FCollectedRevocationInfo, true, ctx.handler.FIncludeRevocationInfoToAdbeAttribute) + getRevInfoSize(ctx, ctx.handler.FCustomRevocationInfo, true, ctx.handler.FIncludeRevocationInfoToAdbeAttribute);
      }  
      else if (ctx.handler.FPAdESSignatureType.fpcOrdinal() == 0) {
        result = result + getRevInfoSize(ctx, ctx.handler.FCollectedRevocationInfo, false, true) + getRevInfoSize(ctx, ctx.handler.FCustomRevocationInfo, false, true);
      }
      result = result + getCertStorageCertsSize(ctx, ctx.handler.FCollectedRevocationInfo, ctx.handler.FCustomRevocationInfo) + 64;
      int issuerSize = 0;
      {
        int tmp2 = ctx.handler.getCertStorage().getCertificate(idx).getIssuerRDN().getCount() - 1;
        int i = -1;
        if (tmp2 >= 0) {
          do {
            i++;
            byte [] valIss = ctx.handler.getCertStorage().getCertificate(idx).getIssuerRDN().getValue(i);
            byte [] oidIss = ctx.handler.getCertStorage().getCertificate(idx).getIssuerRDN().getOID(i);
            issuerSize = issuerSize + ((( valIss != null) ? valIss.length : 0) + (( oidIss != null) ? oidIss.length : 0) + 24);
          } while (tmp2 > i);
        }
      }
      result = result + issuerSize;
      {
        byte [] snum = ctx.handler.getCertStorage().getCertificate(idx).getSerialNumber();
        result = result + (((( snum != null) ? snum.length : 0) + 16));
      }
      // Non-RSA keys get a flat 3072 bytes. RSA uses its key size in bytes. Example: a 2048-bit
      // key gives 2048 >>> 3 = 256, plus 16, plus 24, which is 296.
      if (!(ctx.handler.getCertStorage().getCertificate(idx).getKeyMaterial() instanceof TElRSAKeyMaterial)) {
        result = result + 3072;
      } else {
        result = result + ((ctx.handler.getCertStorage().getCertificate(idx).getPublicKeySize() >>> 3) + 16) + 24;
      }
      {
        // the issuer name size is counted a second time, together with a fixed overhead
        result = result + issuerSize + 420;
      }
      if (ctx.handler.FTSPClient != null) {
        if (ctx.handler.FSignatureSizeEstimationStrategy.fpcOrdinal() != 2) {
          result = result + 8192;
        } else {
          ctx.handler.FTSPClient.setHashAlgorithm(ctx.handler.FHashAlgorithm);
          // A zero-filled digest of the hash length is timestamped only to measure the reply size.
          // The reply is not used otherwise, and a failed call falls back to 8192.
          hash = (byte [])system.fpc_setlength_dynarr_generic(hash, new byte[SBUtils.getDigestSizeBits(ctx.handler.FHashAlgorithm) >>> 3], false, true);
          try {
            int tmp3 = ctx.handler.FTSPClient.timestamp(hash, reply);
            int tmp4 = reply.ServerResult;
            int tmp5 = reply.FailureInfo;
            reps = reply.ReplyCMS;
            if (tmp3 != 0) {
              result = result + 8192;
            } else {
              result = result + ((( reps != null) ? reps.length : 0));
            }
          } finally {
            byte [][] tempHash = new byte[][]{hash};
            system.fpc_initialize_array_dynarr(tempHash, 0);
            tempHash[0] = hash;
            SBUtils.releaseArray(tempHash);
            hash = tempHash[0];
            byte [][] tempReps = new byte[][]{reps};
            system.fpc_initialize_array_dynarr(tempReps, 0);
            tempReps[0] = reps;
            SBUtils.releaseArray(tempReps);
            reps = tempReps[0];
          }
        }
        if (ctx.handler.FCollectRevInfoForTimestamps) {
          result = result + 16384;
        }
        // The cap of 32764 applies only when a TSP client is set. Without one, the sum is returned
        // uncapped.
        if (result > 32764) {
          result = 32764;
        }
      }
    } else if (isPreview || ctx.handler.FRemoteSigningMode) {
      if (!ctx.handler.FIncludeRevocationInfoToAdbeAttribute) {
        result = 16384;
      } else {
        result = 32764;
      }
    } else {
      // Outside preview or remote mode, a signer with a private key is required.
      throw new EElPDFAdvancedPublicKeySecurityHandlerError(721201, "No signing certificate found");
    }
    return result;
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  private static final class CreateProcVarType extends FpcBaseProcVarType {
    
    
    public CreateProcVarType(){}
    public CreateProcVarType(Object aSelf, String aMethodName, Class<?>[] argTypes){
      super(aSelf, aMethodName, argTypes);
    }
    
    public CreateProcVarType(TMethod tm){
      super(tm);
    }
    
    public final TElPDFAdvancedPublicKeySecurityHandler invoke(){
      return (TElPDFAdvancedPublicKeySecurityHandler)invokeObjectFunc(new Object[0]);
    }
    
  }
  
  public static TElPDFAdvancedPublicKeySecurityHandler create__fpcvirtualclassmethod__(Class<?  extends TElPDFAdvancedPublicKeySecurityHandler> cls){
    TElPDFAdvancedPublicKeySecurityHandler result = new TElPDFAdvancedPublicKeySecurityHandler();
    return result;
  }
  
  /**
   * Builds an instance by calling create__fpcvirtualclassmethod__ reflectively. That method
   * ignores cls and always returns this exact class.
   */
  public static TElPDFAdvancedPublicKeySecurityHandler create(Class<?  extends TElPDFAdvancedPublicKeySecurityHandler> cls){
    CreateProcVarType tmt = new CreateProcVarType();
    new CreateProcVarType(cls,"create__fpcvirtualclassmethod__",new Class[]{Class.class}).fpcDeepCopy(tmt);
    return tmt.invoke();
  }
  
  
  public boolean getAutoCollectRevocationInfo()
  {
    return FAutoCollectRevocationInfo;
  }
  
  public TElSignedCMSMessage getCMS()
  {
    return FCMS;
  }
  
  public boolean getCollectRevInfoForTimestamps()
  {
    return FCollectRevInfoForTimestamps;
  }
  
  public TElPDFPublicKeyRevocationInfo getCustomRevocationInfo()
  {
    return FCustomRevocationInfo;
  }
  
  public boolean getDeepValidation()
  {
    return FDeepValidation;
  }
  
  @Override
  public String getDescription()
  {
    return "PAdES signature handler";
  }
  
  public TElClientTSPInfo getDocumentTimestamp()
  {
    return FDocTimestamp;
  }
  
  public TSBPAdESExtensionIdentifierMode getExtensionIdentifierMode()
  {
    TSBPAdESExtensionIdentifierMode peimNoExtensionIdentifier = TSBPAdESExtensionIdentifierMode.peimNoExtensionIdentifier;
    return FExtensionIdentifierMode;
  }
  
  public boolean getForceCompleteChainValidation()
  {
    return FForceCompleteChainValidation;
  }
  
  public boolean getIgnoreChainValidationErrors()
  {
    return FIgnoreChainValidationErrors;
  }
  
  public boolean getIncludeRevocationInfoToAdbeAttribute()
  {
    return FIncludeRevocationInfoToAdbeAttribute;
  }
  
  @Override
  public String getName()
  {
    return "EldoS.ObnoRix.PAdES";
  }
  
  public boolean getOfflineMode()
  {
    return FOfflineMode;
  }
  
  /**
   * Returns a copy of the event holder, so changing the result does not change the stored handler.
   * The same holds for getOnBeforeSign.
   */
  public TSBPDFAfterSignEvent getOnAfterSign()
  {
    TSBPDFAfterSignEvent result = new TSBPDFAfterSignEvent(); 
    FOnAfterSign.fpcDeepCopy(result);
    return result;
  }
  
  public TSBPDFBeforeSignEvent getOnBeforeSign()
  {
    TSBPDFBeforeSignEvent result = new TSBPDFBeforeSignEvent(); 
    FOnBeforeSign.fpcDeepCopy(result);
    return result;
  }
  
}
