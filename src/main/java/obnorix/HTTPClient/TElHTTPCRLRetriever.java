/*
 * Fetches certificate revocation lists over HTTP or HTTPS for a certificate validator. The
 * retriever owns one TElHTTPSClient, built in the constructor and freed in Destroy. Each fetch
 * streams the response body into a memory buffer and parses it as a CRL. TLS server certificates
 * met by that client are judged by httpClientCertificateValidate, which defers to FValidator, a
 * field the factory fills after construction.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateRevocationList;
import obnorix.Base.TElCustomCRLRetriever;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBHostRole;

public class TElHTTPCRLRetriever extends TElCustomCRLRetriever {
    /**
     * Set by TElHTTPCRLRetrieverFactory; while it is null, the callback rejects every TLS server
     * certificate.
     */
    protected TElX509CertificateValidator FValidator;
    protected TElHTTPSClient FHTTPClient;

    public TElHTTPCRLRetriever() {
        super();
        this.FHTTPClient = new TElHTTPSClient();
        this.FHTTPClient.setSocketTimeout(5000);
        TSBCertificateValidateEvent LValidateEvent;
        // The event is bound by method name and parameter types, so renaming
        // httpClientCertificateValidate or changing its signature breaks the hook.
        LValidateEvent = new TSBCertificateValidateEvent(this, "httpClientCertificateValidate", new Class[]  { TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class } );
        this.FHTTPClient.setOnCertificateValidate( LValidateEvent );
    }

    @Override
    public void Destroy() {
        // The holder array lets freeAndNil replace the reference; the value it leaves there is
        // copied back into FHTTPClient.
        Object[] LClientRef = new Object[]{this.FHTTPClient};
        SBUtils.freeAndNil(LClientRef);
        this.FHTTPClient = (TElHTTPSClient)LClientRef[0];
        super.Destroy();
    }

    protected final void httpClientCertificateValidate(TObject Sender, TElX509Certificate Certificate, TElX509CertificateValidateResult Result) {
        // Starts from invalid with reason 0, so with no validator the server certificate is
        // refused.
        Result.Validity = TSBCertificateValidity.cvInvalid;
        Result.Reason = 0;
        if ( this.FValidator != null ) {
            // A certificate that sits in a chain but is not its first entry is marked valid here.
            // Only the chain's first certificate goes through validateForSSL, which checks it
            // against the remote host name and IP, in the server role, at the current UTC time.
            if ( (Certificate.getChain() != null) && (false == Certificate.getChain().getCertificate(0).equals(Certificate)) ) {
                Result.Validity = TSBCertificateValidity.cvOk;
            }
            else {
                this.FValidator.validateForSSL(Certificate, this.FHTTPClient.getRemoteHost(), this.FHTTPClient.getRemoteIP(), TSBHostRole.hrServer, null, true, SBDateUtils.dateTimeUtcNow(), true, Result);
            }
        }
    }

    @Override
    public TElAbstractCRL getCRL(TElX509Certificate _Issuer, TElX509Certificate _SubjectCertificate, TSBGeneralName _LocationType, String _Location) {
        TElAbstractCRL Result;
        Result = null;
        byte [] LCRL;
        LCRL = new byte[0];
        TElMemoryStream LStream;
        // Only the location type with ordinal 4 is fetched; any other type returns null at once.
        switch ( _LocationType.fpcOrdinal() ) {
            case 4:
                if ( SBStrUtils.stringIsEmpty(_Location) == false ) {
                    if ( this.FHTTPClient != null ) {
                        try {
                            LStream = new TElMemoryStream();
                            try {
                                this.FHTTPClient.setOutputStream(LStream);
                                // Any status below 400 counts as success, so a 200 answer is
                                // parsed, while 404 or 500 yields null.
                                if ( this.FHTTPClient.get(_Location) < 400 ) {
                                    LStream.setPosition(0);
                                    Result = new TElCertificateRevocationList();
                                    try {
                                        // Sizes the buffer to the whole stream length, then reads
                                        // it from position 0 in one call.
                                        LCRL = (byte[]) system.fpc_setlength_dynarr_generic(LCRL, new byte[(int)(LStream.getLength())], false, true);
                                        LStream.read(LCRL, 0, (LCRL != null) ? LCRL.length : 0);
                                        // the CRL is accepted either in DER or in PEM form
                                        if ( Result.loadFromBuffer(LCRL, 0, (LCRL != null) ? LCRL.length : 0) != 0 ) {
                                            // If both the buffer load and the PEM load return
                                            // nonzero, the half-built CRL is freed and null is
                                            // returned.
                                            if ( Result.loadFromBufferPEM(LCRL, "") != 0 ) {
                                                Object[] LCRLRef = new Object[]{Result};
                                                SBUtils.freeAndNil(LCRLRef);
                                                Result = (TElAbstractCRL)LCRLRef[0];
                                            }
                                        }
                                        byte[][] LCRLHolder = new byte[][]{LCRL};
                                        SBUtils.releaseArray(LCRLHolder);
                                        LCRL = LCRLHolder[0];
                                    }
                                    catch (Exception E) {
                                        // The default handler decides the outcome. True rethrows;
                                        // otherwise the exception is swallowed and the partial CRL
                                        // is freed, so the caller sees null.
                                        if ( SBBaseClasses.defaultExceptionHandler(E, this.getInternalObjectID()) == true ) throw rethrow(E);
                                        else {
                                            Object[] LCRLRef = new Object[]{Result};
                                            SBUtils.freeAndNil(LCRLRef);
                                            Result = (TElAbstractCRL)LCRLRef[0];
                                        }
                                    }
                                }
                            }
                            finally {
                                Object[] LStreamRef = new Object[]{LStream};
                                SBUtils.freeAndNil(LStreamRef);
                                LStream = (TElMemoryStream)LStreamRef[0];
                            }
                        }
                        catch (Exception e) {
                            // Errors from creating the stream or from the HTTP request go through
                            // the same handler rule.
                            if ( SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()) == true ) {
                                throw rethrow(e);
                            }
                        }
                    }
                }
                break;
            default:
                return Result;
        }
        return Result;
    }

    @Override
    public boolean supports(TSBGeneralName _LocationType, String _Location) {
        boolean Result;
        Result = false;
        switch ( _LocationType.fpcOrdinal() ) {
            case 4:
                Result = SBStrUtils.stringStartsWith(_Location, "http://", true) || SBStrUtils.stringStartsWith(_Location, "https://", true);
                break;
            default:
                return Result;
        }
        return Result;
    }

    static {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Returns the owned client; Destroy frees it, so callers must not free it themselves.
     */
    public TElHTTPSClient getHTTPClient() {
        return this.FHTTPClient;

    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
