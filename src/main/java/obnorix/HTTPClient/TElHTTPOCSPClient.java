/*
 * Sends OCSP requests by HTTP POST and passes the answer to the inherited reply parser.
 * performRequest builds the request with createRequest and posts it through a borrowed
 * TElHTTPSClient. It buffers the body in a memory stream and calls processReply only for a 200
 * answer with an OCSP content type. The client is not owned: Destroy drops the reference, and each
 * request detaches its stream from the client afterwards.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPClient;
import obnorix.Base.TElOCSPClientRequest;
import obnorix.Base.TElOCSPServerErrorParam;
import obnorix.Base.TElOCSPServerResultWithReply;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElHTTPOCSPClient extends TElOCSPClient {
    protected TElHTTPSClient FHTTPClient;

    public TElHTTPOCSPClient() {
    }

    public TElHTTPOCSPClient(TSBBaseObject aOwner) {
        super( aOwner);
    }

    @Override
    public void Destroy() {
        this.FHTTPClient = null;
        super.Destroy();
    }

    @Override
    public boolean supportsLocation(String ALocation) {
        String LLocation;
        LLocation = SBStrUtils.stringToLower(SBStrUtils.stringTrim(ALocation));
        return SBStrUtils.stringStartsWith(LLocation, "http://", true) || SBStrUtils.stringStartsWith(LLocation, "https://", true);
    }

    @Override
    public int performRequest(TElOCSPServerResultWithReply Reply) {
        int Result;
        Result = 0;
        TElOCSPClientRequest LRequest;
        TElMemoryStream LStream;
        String LURL = this.getURL();
        // Needs a non-empty URL and a client; otherwise 79877 is returned without building a
        // request.
        if ( ((LURL == null) ? 0 : LURL.length()) != 0 && (this.FHTTPClient != null) ) {
            LRequest = new TElOCSPClientRequest();
            // A nonzero code from createRequest is returned as is, and nothing is sent.
            Result = createRequest(LRequest);
            if ( Result == 0 ) {
                LStream = new TElMemoryStream();
                try {
                    this.FHTTPClient.getRequestParameters().setContentType("application/ocsp-request");
                    this.FHTTPClient.setOutputStream(LStream);
                    try {
                        // Only status 200 goes on to parsing; any other status gives 79882.
                        if ( this.FHTTPClient.post(this.FURL, LRequest.Value) == 200 ) {
                            String LContentType = this.FHTTPClient.getHeaderByName(this.FHTTPClient.getResponseHeaders(), "Content-Type");
                            // Preset result for an unusable 200 answer. It stays when the content
                            // type matches neither OCSP type or when the body is empty.
                            Result = 79875;
                            // The header is compared in upper case, so application/ocsp-response
                            // and APPLICATION/OCSP-RESPONSE both match; a compare result of 0
                            // means equal.
                            if ( (system.fpc_unicodestr_compare_equal(SBStrUtils.upperCase(LContentType), "APPLICATION/OCSP-REPLY") == 0) ||
                            (system.fpc_unicodestr_compare_equal(SBStrUtils.upperCase(LContentType), "APPLICATION/OCSP-RESPONSE") == 0) ) {
                                Reply.Reply = (byte[]) system.fpc_setlength_dynarr_generic(Reply.Reply, new byte[(int)SBStreams.streamSize(LStream)], false, true);
                                if ( ((Reply.Reply != null) ? Reply.Reply.length : 0) != 0 ) {
                                    LStream.setPosition(0);
                                    LStream.read(Reply.Reply, 0, (Reply.Reply != null) ? Reply.Reply.length : 0);
                                    TElOCSPServerErrorParam LErrorParam;
                                    LErrorParam = new TElOCSPServerErrorParam();
                                    // The code from processReply becomes the result, and the
                                    // status it reports goes into Reply.Result.
                                    Result = processReply(Reply.Reply, LErrorParam);
                                    Reply.Result = LErrorParam.Value;
                                }
                            }
                        }
                        else Result = 79882;
                    }
                    catch (EElHTTPSConnectionShutdownError E) {
                        if ( (SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) ) SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPClient", "SBHTTPOCSPClient", "TElHTTPOCSPClient", "PerformRequest", E);
                        // A dropped connection is logged when a dumper with a nonzero level
                        // exists, and is reported as 79878.
                        Result = 79878;
                    }
                }
                finally {
                    Object[] LStreamRef = new Object[]{LStream};
                    SBUtils.freeAndNil(LStreamRef);
                    LStream = (TElMemoryStream)LStreamRef[0];
                    // Detaches the freed stream, so the shared client does not write into it on a
                    // later request.
                    this.FHTTPClient.setOutputStream(null);
                }
            }
        }
        else Result = 79877;
        return Result;
    }

    public final void setHTTPClient(TElHTTPSClient newHTTPClient) {
        // Keeps a reference only; the client stays owned by the caller and may be shared.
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
