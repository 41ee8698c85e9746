package obnorix.PKIPDF;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler
{
  protected TSBPDFBeforeSignEvent FOnBeforeSign = new TSBPDFBeforeSignEvent();
  protected TSBPDFCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBPDFCertValidatorFinishedEvent();
  protected TSBPDFCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBPDFCertValidatorPreparedEvent();
  protected TSBPDFRemoteSignEvent FOnRemoteSign = new TSBPDFRemoteSignEvent();
  /**
   * Has no getter in this class and is only written by its setter.
   */
  protected TSBPAdESExtensionIdentifierMode FExtensionIdentifierMode;
  protected TSBCMSAdvancedSignatureValidity FValidationDetails;
  protected TSBPDFAfterSignEvent FOnAfterSign = new TSBPDFAfterSignEvent();
  protected boolean FReuseCollectedRevocationInfo;
  /**
   * Has no setter in this class and stays null until assigned elsewhere.
   */
  protected String FValidationMessage;
  protected boolean FIncludeRevocationInfoToAdbeAttribute;
  protected TSBPAdESSignatureSizeEstimationStrategy FSignatureSizeEstimationStrategy;
  /**
   * The same Date reference is stored and returned, so changes made to it by the caller are seen
   * here.
   */
  protected Date FValidationMoment;
  protected boolean FCollectRevInfoForTimestamps;
  protected boolean FRemoteSigningMode;
  /**
   * Stored without range checks, so zero or negative values are kept as given.
   */
  protected int FPredefinedSignatureSize;
  /**
   * The revocation and validation flags below are only stored here; this class never reads them.
   */
  protected boolean FAutoCollectRevocationInfo;
  protected boolean FForceCompleteChainValidation;
  protected TSBPAdESSignatureType FPAdESSignatureType;
  protected boolean FIgnoreChainValidationErrors;
  protected boolean FDeepValidation;
  /**
   * Read by no code in this class.
   */
  protected boolean FOfflineMode;
  /**
   * Held as a raw int with no validation of which bits are set.
   */
  protected int FPAdESOptions;

  // Event getters return a copy of the stored handler
  public TSBPDFCertValidatorFinishedEvent getOnCertValidatorFinished()
  {
	// A fresh instance receives the copy, so callers cannot alter the stored handler through the
	// returned object.
	TSBPDFCertValidatorFinishedEvent result = new TSBPDFCertValidatorFinishedEvent();
    FOnCertValidatorFinished.fpcDeepCopy(result);
    return result;
  }
  
  public TSBPDFCertValidatorPreparedEvent getOnCertValidatorPrepared()
  {
	TSBPDFCertValidatorPreparedEvent result = new TSBPDFCertValidatorPreparedEvent();
    FOnCertValidatorPrepared.fpcDeepCopy(result);
    return result;
  }
  
  public TSBPDFRemoteSignEvent getOnRemoteSign()
  {
	TSBPDFRemoteSignEvent result = new TSBPDFRemoteSignEvent();
    FOnRemoteSign.fpcDeepCopy(result);
    return result;
  }
  
  public int getPAdESOptions()
  {
    return FPAdESOptions;
  }
  
  public TSBPAdESSignatureType getPAdESSignatureType()
  {
    // The pastBasic initial value is always overwritten, so this returns the stored field as is,
    // including null if never set.
    TSBPAdESSignatureType result = TSBPAdESSignatureType.pastBasic;
    result = FPAdESSignatureType;
    return result;
  }
  
  public int getPredefinedSignatureSize()
  {
    return FPredefinedSignatureSize;
  }
  
  public boolean getRemoteSigningMode()
  {
    return FRemoteSigningMode;
  }
  
  public boolean getReuseCollectedRevocationInfo()
  {
    return FReuseCollectedRevocationInfo;
  }
  
  public TSBPAdESSignatureSizeEstimationStrategy getSignatureSizeEstimationStrategy()
  {
    // The psesBasic initial value is always overwritten; the stored field is returned unchanged,
    // null if never set.
    TSBPAdESSignatureSizeEstimationStrategy result = TSBPAdESSignatureSizeEstimationStrategy.psesBasic;
    result = FSignatureSizeEstimationStrategy;
    return result;
  }
  
  public TSBCMSAdvancedSignatureValidity getValidationDetails()
  {
    // The casvValid initial value is always overwritten, so a never-assigned field yields null
    // rather than casvValid.
    TSBCMSAdvancedSignatureValidity result = TSBCMSAdvancedSignatureValidity.casvValid;
    result = FValidationDetails;
    return result;
  }
  
  public String getValidationMessage()
  {
    return FValidationMessage;
  }
  
  public Date getValidationMoment()
  {
    return FValidationMoment;
  }
  
  public void setAutoCollectRevocationInfo(boolean Value)
  {
    FAutoCollectRevocationInfo = Value;
  }
  
  public void setCollectRevInfoForTimestamps(boolean Value)
  {
    FCollectRevInfoForTimestamps = Value;
  }
  
  public void setDeepValidation(boolean Value)
  {
    FDeepValidation = Value;
  }
  
  public void setExtensionIdentifierMode(TSBPAdESExtensionIdentifierMode Value)
  {
    FExtensionIdentifierMode = Value;
  }
  
  public void setForceCompleteChainValidation(boolean Value)
  {
    FForceCompleteChainValidation = Value;
  }
  
  public void setIgnoreChainValidationErrors(boolean Value)
  {
    FIgnoreChainValidationErrors = Value;
  }
  
  public void setIncludeRevocationInfoToAdbeAttribute(boolean Value)
  {
    FIncludeRevocationInfoToAdbeAttribute = Value;
  }
  
  public void setOfflineMode(boolean Value)
  {
    FOfflineMode = Value;
  }
  
  // Event setters copy the given handler into the stored one
  public void setOnAfterSign(TSBPDFAfterSignEvent Value)
  {
    // Copies from Value into the stored handler, so later changes to Value do not reach this
    // object; a null Value throws NullPointerException.
    Value.fpcDeepCopy(FOnAfterSign);
  }
  
  public void setOnBeforeSign(TSBPDFBeforeSignEvent Value)
  {
    Value.fpcDeepCopy(FOnBeforeSign);
  }
  
  public void setOnCertValidatorFinished(TSBPDFCertValidatorFinishedEvent Value)
  {
    Value.fpcDeepCopy(FOnCertValidatorFinished);
  }
  
  public void setOnCertValidatorPrepared(TSBPDFCertValidatorPreparedEvent Value)
  {
    Value.fpcDeepCopy(FOnCertValidatorPrepared);
  }
  
  public void setOnRemoteSign(TSBPDFRemoteSignEvent Value)
  {
    Value.fpcDeepCopy(FOnRemoteSign);
  }
  
  public void setPAdESOptions(int Value)
  {
    FPAdESOptions = Value;
  }
  
  public void setPAdESSignatureType(TSBPAdESSignatureType Value)
  {
    FPAdESSignatureType = Value;
  }
  
  public void setPredefinedSignatureSize(int Value)
  {
    FPredefinedSignatureSize = Value;
  }
  
  public void setRemoteSigningMode(boolean Value)
  // Enables or disables the remote signing mode.
  {
    FRemoteSigningMode = Value;
  }
  
  public void setReuseCollectedRevocationInfo(boolean Value)
  {
    FReuseCollectedRevocationInfo = Value;
  }
  
  public void setSignatureSizeEstimationStrategy(TSBPAdESSignatureSizeEstimationStrategy Value)
  {
    FSignatureSizeEstimationStrategy = Value;
  }
  
  public void setValidationMoment(Date Value)
  {
    FValidationMoment = Value;
  }
  
  // Rethrows any throwable without declaring it as checked
  private static <T extends Throwable> RuntimeException rethrow$(Throwable e) throws T
  {
    // The unchecked cast lets a checked exception escape without a throws clause; the declared
    // RuntimeException return is never produced.
    throw (T) e;
  }

  
  // Procedure variable wrapper whose invocation yields a handler instance
  private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
  {
    public VirtualClassMethodProcVar()
    {
    }
    public VirtualClassMethodProcVar(final Object self, final String name, final Class[] params)
    {
      super(self, name, params);
    }
    public VirtualClassMethodProcVar(final TMethod method)
    {
      super(method);
    }
    public final TElPDFAdvancedPublicKeySecurityHandler invoke()
    {
      // Passes an empty argument array, so the bound target must take no parameters; the result is
      // cast and fails with ClassCastException if it is not this handler type.
      return (TElPDFAdvancedPublicKeySecurityHandler)invokeObjectFunc(new Object[]{});
    }
  }
}
