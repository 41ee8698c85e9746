package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBInteger;

/**
 * Record bundling a certificate pair, the owning server and two signature algorithm holders.
 */
final class TLS13CertificateVerifyVars extends FpcBaseRecordType
{
    public TElX509Certificate hiddenCert;
    public TElSSLServer self;
    
    public TElX509Certificate Cert;
    public TSBInteger SigHashAlg;
    public TSBInteger SigPKAlg;
    
    {
        // The initializer creates both holders, so they are never null after construction, unlike
        // Cert and hiddenCert.
        SigHashAlg = new TSBInteger();
        SigPKAlg = new TSBInteger();
    }
    public TLS13CertificateVerifyVars()
    {
    }
}
