/*
 * Package-private variant of the HTTP certificate retriever that owns its client instead of
 * borrowing one. Both constructors build a TElHTTPSClient with a 5000 socket timeout and hook its
 * certificate callback, and Destroy frees that client. While FValidator is null, the callback
 * rejects every server certificate.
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

class TElHTTPIntCertificateRetriever extends TElHTTPCertificateRetriever {
    protected TElX509CertificateValidator FValidator;

    public TElHTTPIntCertificateRetriever(TSBBaseObject aOwner) {
        // Same setup as the no-argument constructor; a change to one must be repeated in the
        // other.
        this.FHTTPClient = new TElHTTPSClient(null);
        this.FHTTPClient.setSocketTimeout(5000);
        TSBCertificateValidateEvent LValidateEvent;
        LValidateEvent = new TSBCertificateValidateEvent(this, "httpClientCertificateValidate", new Class[]  { TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class } );
        this.FHTTPClient.setOnCertificateValidate( LValidateEvent );
    }

    public TElHTTPIntCertificateRetriever() {
        this.FHTTPClient = new TElHTTPSClient(null);
        this.FHTTPClient.setSocketTimeout(5000);
        TSBCertificateValidateEvent LValidateEvent;
        LValidateEvent = new TSBCertificateValidateEvent(this, "httpClientCertificateValidate", new Class[]  { TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class } );
        this.FHTTPClient.setOnCertificateValidate( LValidateEvent );
    }

    @Override
    public void Destroy() {
        // Frees the owned client first, then clears the validator reference; the base Destroy only
        // sets FHTTPClient to null again.
        Object[] LClientRef = new Object[]{this.FHTTPClient};
        SBUtils.freeAndNil(LClientRef);
        this.FHTTPClient = (TElHTTPSClient)LClientRef[0];
        this.FValidator = null;
        super.Destroy();
    }

    protected final void httpClientCertificateValidate(TObject Sender, TElX509Certificate Certificate, TElX509CertificateValidateResult Result) {
        Result.Validity = TSBCertificateValidity.cvInvalid;
        Result.Reason = 0;
        if ( this.FValidator != null ) {
            // As in TElHTTPCRLRetriever, a certificate that sits in a chain but is not its first
            // entry is accepted directly. The first entry is checked by validateForSSL against the
            // current remote host and IP, at the current UTC time.
            if ( (Certificate.getChain() != null) && (false == Certificate.getChain().getCertificate(0).equals(Certificate)) ) Result.Validity = TSBCertificateValidity.cvOk;
            else {
                this.FValidator.validateForSSL(Certificate, this.FHTTPClient.getRemoteHost(), this.FHTTPClient.getRemoteIP(), TSBHostRole.hrServer, null, true, SBDateUtils.dateTimeUtcNow(), true, Result);
            }
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }

}
