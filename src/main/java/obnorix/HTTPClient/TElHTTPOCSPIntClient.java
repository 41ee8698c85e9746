/*
 * Runs an OCSP client over its own TElHTTPSClient, which the no-argument constructor creates and
 * Destroy frees. Its TLS server certificate check is routed to httpClientCertificateValidate. That
 * method decides validity with the TElX509CertificateValidator that the factory stores in
 * FValidator, so FValidator must be set before any HTTPS request for servers to be accepted.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBHostRole;

/**
 * Internal OCSP client class
 */
class TElHTTPOCSPIntClient extends TElHTTPOCSPClient {
  /**
   * Set directly by TElHTTPOCSPClientFactory after construction. While it is null,
   * httpClientCertificateValidate leaves every server certificate invalid.
   */
  protected TElX509CertificateValidator FValidator;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElHTTPOCSPIntClient() {
    super();
    FHTTPClient = new TElHTTPSClient();
    // Sets the socket timeout to 5000, so an unresponsive OCSP responder cannot block the request
    // without limit.
    FHTTPClient.setSocketTimeout(5000);
    // Binds the TLS certificate check by method name and parameter types through reflection, so
    // renaming or changing the signature of httpClientCertificateValidate breaks this binding.
    FHTTPClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "httpClientCertificateValidate", 
        new Class[] { TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class } ));
  }
  
  @Override
  public void Destroy() {
    Object[] FHTTPClient_ = {FHTTPClient};
    SBUtils.freeAndNil(FHTTPClient_);
    FHTTPClient = (TElHTTPSClient) FHTTPClient_[0];
    super.Destroy();
  }
  
  /**
   * Starts from cvInvalid with reason 0, so the certificate is rejected unless a validator is
   * present. A certificate that has a chain but is not the chain's first entry is accepted as is.
   * Otherwise it gets a full SSL check against the remote host name and IP in the server role, at
   * the current UTC time.
   */
  protected final void httpClientCertificateValidate(TObject Sender, TElX509Certificate Certificate, TElX509CertificateValidateResult Result) {
    Result.Validity = TSBCertificateValidity.cvInvalid;
    Result.Reason = 0;
    if (FValidator != null) {
      if ((Certificate.getChain() != null) && (!Certificate.getChain().getCertificate(0).equals(Certificate)))
        Result.Validity = TSBCertificateValidity.cvOk;
      else
        FValidator.validateForSSL(Certificate, FHTTPClient.getRemoteHost(), FHTTPClient.getRemoteIP(),
                                  TSBHostRole.hrServer, null, true, 
                                  SBDateUtils.dateTimeUtcNow(), true, Result);
    }
  }

  /**
   * This constructor creates no HTTP client and installs no certificate handler, unlike the
   * no-argument one above.
   */
  public TElHTTPOCSPIntClient(TSBBaseObject AOwner) {
    super(AOwner);
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
