package obnorix.HTTPClient;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertificateRetriever;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBGeneralName;

public class TElHTTPCertificateRetriever extends TElCustomCertificateRetriever {
    protected TElHTTPSClient FHTTPClient;

    public TElHTTPCertificateRetriever() {
    }

    public TElHTTPCertificateRetriever(TSBBaseObject aOwner) {
        super( aOwner);
    }

    @Override
    public void Destroy() {
        this.FHTTPClient = null;
        super.Destroy();
    }

    @Override
    public boolean supportsLocation(TSBGeneralName _LocationType, String _Location) {
        // The location type is ignored; only the URL prefix decides.
        return SBStrUtils.stringStartsWith(_Location, "http://", true) || SBStrUtils.stringStartsWith(_Location, "https://", true);
    }

    @Override
    public TElX509Certificate retrieveCertificate(TElX509Certificate _SubjectCertificate, TSBGeneralName _LocationType, String _Location) {
        TElX509Certificate Result;
        Result = null;
        TElStream LStream;
        LStream = null;
        if ( !(SBStrUtils.stringIsEmpty(_Location) || (this.FHTTPClient == null)) ) {
            LStream = new TElMemoryStream();
            try {
                this.FHTTPClient.setOutputStream(LStream);
                try {
                    // Only status 200 is accepted, which is stricter than the CRL retriever's
                    // below-400 rule; any other status returns null.
                    if ( this.FHTTPClient.get(_Location) == 200 ) {
                        Result = new TElX509Certificate(null);
                        try {
                            LStream.setPosition(0);
                            // Rewinds so that parsing starts at the first byte of the body.
                            Result.loadFromStreamAuto(LStream, "", 0);
                        }
                        catch (Exception E) {
                            // If the handler returns true, the parse error propagates; otherwise
                            // the unloaded certificate is freed and null is returned.
                            if ( SBBaseClasses.defaultExceptionHandler(E, this.getInternalObjectID()) == true ) throw E;
                            else {
                                Object[] LCertificateRef = new Object[]{Result};
                                SBUtils.freeAndNil(LCertificateRef);
                                Result = (TElX509Certificate)LCertificateRef[0];
                            }
                        }
                    }
                }
                catch (EElHTTPSConnectionShutdownError E) {
                    // A dropped connection is not treated as an error. It is logged at debug level
                    // when a dumper with a nonzero level exists, and null is returned.
                    if ( (SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) ) {
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPClient", "SBHTTPCertRetriever", "TElHTTPCertificateRetriever", "RetrieveCertificate", E);
                    }
                }
            }
            finally {
                // The download stream is freed on every path, including after a rethrown
                // exception.
                Object[] LStreamRef = new Object[]{LStream};
                SBUtils.freeAndNil(LStreamRef);
                LStream = (TElMemoryStream)LStreamRef[0];
            }
        }
        return Result;
    }

    public final void setHTTPClient(TElHTTPSClient newHTTPClient) {
        // Stores the reference only. The caller keeps ownership and must keep the client alive
        // while this retriever uses it.
        if ( FHTTPClient != newHTTPClient ) FHTTPClient = newHTTPClient;
    }

    static {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }

    public TElHTTPSClient getHTTPClient() {
        return this.FHTTPClient;

    }
}
