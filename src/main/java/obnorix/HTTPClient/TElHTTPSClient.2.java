package obnorix.HTTPClient;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObjectList;
import obnorix.HTTPCommon.TElCustomSAMLAdapter;
import obnorix.HTTPCommon.TElHTTPSClientParams;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

public class TElHTTPSClient extends TElCustomSimpleSSLClient {
    protected TNotifyEvent FOnDocumentBegin = new TNotifyEvent();
    protected TNotifyEvent FOnDocumentEnd = new TNotifyEvent();
    protected TSBHTTPCookieEvent FOnCookie = new TSBHTTPCookieEvent();
    protected int FRequestMethod;
    protected TElCustomSAMLAdapter FSAMLAdapter;
    protected TElStringList FTransferEncodings;
    protected TElStringList FResponseCookies = new TElStringList();
    protected TSBObjectList FDataStreams = new TSBObjectList();
    protected TSBObjectList FSentStreams = new TSBObjectList();

    protected final void doDocumentEnd() {
        if (FOnDocumentEnd.method.code != null) {
            try {
                FOnDocumentEnd.invoke(this);
            } catch (java.lang.Exception er) {
                // Handler exceptions are rethrown only when the default handler asks for it;
                // otherwise they are swallowed.
                if (SBBaseClasses.defaultExceptionHandler(er, getInternalObjectID())) {
                    throw er;
                }
            }
        }

        // The per-document transfer-encoding list is released at document end so the next response
        // starts with none.
        if (FTransferEncodings != null) {
            Object[] __Self = {FTransferEncodings};
            SBUtils.freeAndNil(__Self);
            FTransferEncodings = (TElStringList) __Self[0];
        }

        if (FSAMLAdapter != null) {
            // Params are freed in finally, so a SAML adapter failure cannot leak them.
            TElHTTPSClientParams params = new TElHTTPSClientParams();
            try {
                createSAMLParams(params);
                FSAMLAdapter.handleDocumentEnd(params);
                applySAMLParams(params);
            } finally {
                Object[] __Self = {params};
                SBUtils.freeAndNil(__Self);
                params = (TElHTTPSClientParams) __Self[0];
            }
        }
    }

    protected final void doDocumentBegin() {
        if (FOnDocumentBegin.method.code != null) {
            try {
                FOnDocumentBegin.invoke(this);
            } catch (java.lang.Exception er) {
                if (SBBaseClasses.defaultExceptionHandler(er, getInternalObjectID())) {
                    throw er;
                }
            }
        }
    }

    protected final void doCookie(String Value) {

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoCookie", 
                "Cookie: " + Value);
        }

        // The cookie is stored before the handler runs, so FResponseCookies keeps it even if the
        // handler throws.
        FResponseCookies.add(Value);
        if (FOnCookie.method.code != null) {
            try {
                FOnCookie.invoke(this, Value);
            } catch (java.lang.Exception er) {
                if (SBBaseClasses.defaultExceptionHandler(er, getInternalObjectID())) {
                    throw er;
                }
            }
        }
    }

    protected final void returnSentStreams() {
        // Only request methods 0, 2 and 7 keep body streams to return; for any other method the
        // queues are left untouched.
        if (FRequestMethod == 0 || FRequestMethod == 2 || FRequestMethod == 7) {
            for (int i = 0, stop = FDataStreams.getCount() - 1; i <= stop; i++) {
                FSentStreams.add(FDataStreams.getItem(i));
            }
            FDataStreams.clear();
            // the first sent stream is dropped, the rest are rewound and queued again
            TElDataStream dataStream = (TElDataStream) (FSentStreams.getItem(0));
            if (dataStream.getFreeOnSent()) {
                dataStream.getStream().Free();
            }

            // The dropped stream is removed before the rewind loop so it is never re-queued, even
            // when it was not freed.
            FSentStreams.removeAt(0);
            for (int i = 0, stop = FSentStreams.getCount() - 1; i <= stop; i++) {
                dataStream = (TElDataStream) (FSentStreams.getItem(i));
                // Each remaining stream is rewound to its own start offset, not to zero, so a
                // resend replays exactly the bytes it sent the first time.
                dataStream.getStream().setPosition(dataStream.getStart());
                FDataStreams.add(dataStream);
            }
            FSentStreams.clear();
        }
    }

    public static final void authHeaderLoaded(final HandleIncomingDataVars owner) {
        // An auth challenge whose first line has no space after its first character (index below
        // 1) is treated as a bare scheme with no parameters.
        if (((owner.self.getAuthorizationRequest().getCount() > 0) && (SBStrUtils.stringIndexOf(owner.self.getAuthorizationRequest().getString(0), ' ') < 1)) || 
            ((owner.self.getProxyAuthRequest().getCount() > 0) && (SBStrUtils.stringIndexOf(owner.self.getProxyAuthRequest().getString(0), ' ') < 1))) {
            if (owner.self.FInAuth) {
                owner.self.FInAuth = false;
            }
        }
        // FInAuth always ends equal to FMoreAuth; the clearing above does not survive this
        // assignment.
        owner.self.FInAuth = owner.self.FMoreAuth;
    }

    public static final String getAbsPath(final HandleIncomingDataVars owner, String path) {
        String AbsPath;
        String[] tmpPath = {""};
        String[] tmpHash = {""};
        String[] tmpParams = {""};
        short[] tmpPort = {(short) 0};
        String[] tmpHost = {""};
        String[] tmpQuery = {""};
        String[] tmpProtocol = {""};
        String[] tmpUserInfo = {""};

        SBStrUtils.parseURL(path, true, tmpProtocol, tmpUserInfo, tmpHost, tmpQuery, tmpPort, tmpPath, tmpHash, tmpParams);

        // A URL that parses with a query part is returned unchanged; only query-less paths are
        // rebuilt from a base.
        if ((tmpQuery[0] == null ? 0 : tmpQuery[0].length()) != 0) {
            AbsPath = path;
        } else if (owner.self.FAllowHashSignInURL && ((tmpHash[0] == null ? 0 : tmpHash[0].length()) > 0)) {
            // A '/' at index 1 or later picks FURLBase and anything else picks FURLBase2, so the
            // two bases differ by whether the path is already nested.
            if (SBStrUtils.stringIndexOf(tmpPath[0], '/') >= 1) {
                AbsPath = owner.self.FURLBase + tmpPath[0] + "#" + tmpHash[0] + tmpParams[0];
            } else {
                AbsPath = owner.self.FURLBase2 + tmpPath[0] + "#" + tmpHash[0] + tmpParams[0];
            }
        } else if (SBStrUtils.stringIndexOf(tmpPath[0], '/') >= 1) {
            AbsPath = owner.self.FURLBase + tmpPath[0] + tmpParams[0];
        } else {
            AbsPath = owner.self.FURLBase2 + tmpPath[0] + tmpParams[0];

        }
        return AbsPath;
    }

    public static final void resetForAuth(final HandleIncomingDataVars owner) {
        // Streams are returned before any close so the retried request can resend the same body.
        owner.self.returnSentStreams();
        if (!owner.self.FCurrentKeepAlive) {
            // Without keep-alive the connection is closed and FDoReconnect forces a fresh one for
            // the auth retry.
            owner.self.super$doClose(false);
        }
        owner.self.FDoReconnect = true;

        // With no pending relocation and FAuthStickToLastURL set, the retry targets the URL last
        // requested.
        if (((owner.self.FRelocationURL == null) ? 0 : owner.self.FRelocationURL.length()) == 0 && owner.self.FAuthStickToLastURL) {
            owner.self.FRelocationURL = owner.self.FActualCurrURL;
        }
    }

}
