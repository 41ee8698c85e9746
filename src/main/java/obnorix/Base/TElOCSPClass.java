/*
 * Holds OCSP settings shared by subclasses: a certificate-needed handler, a signing certificate
 * storage, an include-certificates flag and a requestor name. The requestor name is created in the
 * constructor and freed in Destroy. The storage is only referenced, so Destroy clears the field
 * without freeing it.
 */
package obnorix.Base;

public class TElOCSPClass extends TSBBaseObject
{
  protected TSBOCSPCertificateNeededEvent FOnCertificateNeeded = new TSBOCSPCertificateNeededEvent();
  protected TElCustomCertStorage FSigningCertStorage;
  protected boolean FIncludeCertificates;

  static {
    fpc_init_typed_consts_helper();
  }

  public boolean getIncludeCertificates()
  { return FIncludeCertificates; }

  /**
   * The handler is deep-copied on get and set, so callers never share the stored instance.
   */
  public TSBOCSPCertificateNeededEvent getOnCertificateNeeded()
  { TSBOCSPCertificateNeededEvent e = new TSBOCSPCertificateNeededEvent(); FOnCertificateNeeded.fpcDeepCopy(e); return e; }

  protected TElGeneralName FRequestorName;
  public TElGeneralName getRequestorName()
  { return FRequestorName; }

  public TElCustomCertStorage getSigningCertStorage()
  { return FSigningCertStorage; }

  public void setIncludeCertificates(boolean value)
  { FIncludeCertificates = value; }

  public void setOnCertificateNeeded(TSBOCSPCertificateNeededEvent value)
  { value.fpcDeepCopy(FOnCertificateNeeded); }


  public final void setSigningCertStorage(TElCustomCertStorage value)
  {
    FSigningCertStorage = value;
  }


  public static void fpc_init_typed_consts_helper() {}


  /**
   * The owner argument is ignored; construction is the same as the no-argument form.
   */
  public TElOCSPClass(TSBBaseObject owner)
  {
    this();
  }

  public TElOCSPClass()
  {
    super();

    FRequestorName = new TElGeneralName();
  }

  @Override
  public void Destroy()
  {
    Object[] nameRef = { FRequestorName };
    SBUtils.freeAndNil( nameRef );
    FRequestorName = (TElGeneralName) nameRef[0];
    // The storage is not freed here, only dropped, since it is set from outside.
    FSigningCertStorage = null;

    super.Destroy();
  }
}
