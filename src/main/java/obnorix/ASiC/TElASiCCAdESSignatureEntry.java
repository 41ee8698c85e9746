/*
 * Holds the per-signer settings for one signature inside a CAdES ASiC signature. These are the CMS
 * signature slot and its index, the signing certificate and chain, and, for remote signing, a
 * callback and a parameter. The callback is kept by value: both the setter and the getter
 * deep-copy it, so callers never receive the internal instance. Validity starts as unknown.
 */
package obnorix.ASiC;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TSBCMSRemoteSignCallback;

public class TElASiCCAdESSignatureEntry extends TObject
{
  static { fpc_init_typed_consts_helper(); }
  
  /**
   * Index of this entry's signature in the owning CMS message; TElASiCCAdESSignature sets it
   * directly.
   */
  protected int FSignatureIdx;

  protected TSBCMSRemoteSignCallback FRemoteSignCallback = new TSBCMSRemoteSignCallback();
  protected TElX509Certificate FSigningCertificate = null;
  protected TElCustomCertStorage FSigningCertificateChain = null;
  protected TObject FRemoteSignParam;
  protected boolean FRemoteSign;
  protected TElCMSSignature FSignature;
  protected TSBASiCSignatureValidity FValidity;
  
  public TElASiCCAdESSignatureEntry()
  {
    super();
    
    TSBCMSRemoteSignCallback temp;
    (temp = new TSBCMSRemoteSignCallback()).fpcDeepCopy( FRemoteSignCallback );
    FRemoteSignParam = null;
    FRemoteSign = false;
    FSignature = null;
    FValidity = TSBASiCSignatureValidity.asvUnknown;
  }

  public void Destroy()
  {
    // Frees nothing of its own; the signature, certificate and chain are only referenced.
    super.Destroy();
  }

    public boolean getRemoteSign() { return FRemoteSign; }

    public TSBCMSRemoteSignCallback getRemoteSignCallback() {
        TSBCMSRemoteSignCallback result = new TSBCMSRemoteSignCallback();
        FRemoteSignCallback.fpcDeepCopy( result );
        return result;
    }

    public TObject getRemoteSignParam() { return FRemoteSignParam; }

    public TElCMSSignature getSignature() { return FSignature; }

    public TElX509Certificate getSigningCertificate() { return FSigningCertificate; }

    public TElCustomCertStorage getSigningCertificateChain() { return FSigningCertificateChain; }

    public TSBASiCSignatureValidity getValidity() { return FValidity; }

    public void setRemoteSign(boolean value){ FRemoteSign = value; }

    /**
     * Copies value into the existing field rather than keeping the caller's object.
     */
    public void setRemoteSignCallback(TSBCMSRemoteSignCallback value) { value.fpcDeepCopy( FRemoteSignCallback ); }

    public void setRemoteSignParam(TObject value){ FRemoteSignParam = value; }

    public void setSignature(TElCMSSignature value){ FSignature = value; }

    public void setSigningCertificate(TElX509Certificate value){ FSigningCertificate = value; }

    public void setSigningCertificateChain(TElCustomCertStorage value) {  FSigningCertificateChain = value; }


    public static void fpc_init_typed_consts_helper(){}
}
