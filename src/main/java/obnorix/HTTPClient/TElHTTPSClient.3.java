package obnorix.HTTPClient;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObjectList;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

public class TElHTTPSClient extends TElCustomSimpleSSLClient
{
    protected int FServerStatusCode;
    protected boolean FMoreAuth;
    protected boolean FDoReconnect;
    protected long FContentLength;
    protected String FURL;
    protected boolean FSkipData;
    protected int FContentStart;
    protected boolean FEndOfDocument;
    protected boolean F100ContinueReceived;
    protected int FRelocationCount;
    protected String FRelocationURL;
    protected int FRequestMethod;
    protected boolean FHeaderParsed;
    protected boolean FDocumentStarted;
    protected long FPassedLength;
    protected boolean FIntoDataRedirection;
    protected TSBDataEvent FOnSendData = new TSBDataEvent();
    protected int FHTTPProxyAuthentication = 0;
    protected TElStringList FResponseHeaders = new TElStringList();
    protected TSBObjectList FDataStreams = new TSBObjectList();
    protected byte[] FBuffer;
    protected int FMaxRedirections;
    protected boolean FNTLMAuth;
    protected boolean FKerberosAuth;
    protected int FNegotiateStep;
	protected boolean FDigestAuth;
	protected int FDigestStep;
	protected int FBasicStep;
	protected boolean FFatalIOError;
	protected int FNTLMStep;

    protected final boolean isHeaderByValue(TElStringList list, String value)
    {
        boolean result;
        String U;
        int I;

        result = false;
        U = SBStrUtils.stringToUpper(value);
        I = 0;
        while (I < list.getCount())
        {
            if ((U == null ? 0 : U.length()) <= (list.getString(I) == null ? 0 : list.getString(I).length()))
                if (system.fpc_unicodestr_compare_equal(U, SBStrUtils.stringToUpper(SBStrUtils.stringSubstring(list.getString(I), 1, U == null ? 0 : U.length()))) == 0)
                {
                    result = true;
                    return result;
                }

            I++;
        }

        return result;
    }

    @Override
    protected void handleIncomingData(TObject sender, byte[] incomingData)
    {
        $SBHTTPSClient$$_fpc_nestedvars$201 $nestedVars = new $SBHTTPSClient$$_fpc_nestedvars$201();
        TSBBoolean SkipOthers = new TSBBoolean();
        int I;
        TSBBoolean SkipMainPart, Relocate;
        TSBString NewURL = new TSBString();
        int OldSize, NewSize;
        $nestedVars.$self = this;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, $nestedVars.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, $nestedVars.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", incomingData, 0, (incomingData != null ? incomingData.length : 0));
        }

        $nestedVars.$self.FLastOpTick = (int)(SBDateUtils.getTickCount()) ;
        if ((incomingData != null ? incomingData.length : 0) > 0)
        {
            $nestedVars.$self.FBuffer = SBBufferUtils.sbConcatArrays($nestedVars.$self.FBuffer, incomingData);
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, $nestedVars.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FHeaderParsed: " + SBUtils.sbBoolToStr($nestedVars.$self.FHeaderParsed));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, $nestedVars.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FServerStatusCode: " + SBStrUtils.intToStr($nestedVars.$self.FServerStatusCode));
            }

            /* Parse the server response header until a final status arrives */
            if (!$nestedVars.$self.FHeaderParsed || $nestedVars.$self.FServerStatusCode < 200)
            {
                // Header parsing runs while no header is parsed or the last status was interim
                // (below 200), so a 100 Continue followed by the final status in the same stream
                // is parsed again from the accumulated buffer.
                $nestedVars.$self.parseHeader($nestedVars.$self.FBuffer);
                if ($nestedVars.$self.FHeaderParsed)
                {
                    // Only final statuses, plus 101 and 102, keep the header as parsed; any other
                    // status below 200 clears FHeaderParsed below, so the next incoming block is
                    // parsed as a new header.
                    if (($nestedVars.$self.FServerStatusCode >= 200) || ($nestedVars.$self.FServerStatusCode == 101) || ($nestedVars.$self.FServerStatusCode == 102))
                    {
                        // Redirect statuses handled here are 301, 302, 303, 307 and 308; other 3xx
                        // codes fall through as ordinary responses.
                        if (($nestedVars.$self.FServerStatusCode == 301) || ($nestedVars.$self.FServerStatusCode == 302) || ($nestedVars.$self.FServerStatusCode == 303) || ($nestedVars.$self.FServerStatusCode == 307) || ($nestedVars.$self.FServerStatusCode == 308))
                        {
                            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                            {
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, $nestedVars.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FRelocationCount: " + SBStrUtils.intToStr($nestedVars.$self.FRelocationCount));
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, $nestedVars.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FRequestMethod: " + SBStrUtils.intToStr($nestedVars.$self.FRequestMethod));
                            }

                            // The Location header is resolved to an absolute path before the
                            // redirection limit is checked, so NewURL is available to the handler
                            // even when no redirect happens.
                            TSBString.assign($handleIncomingData$836$getAbsPath($nestedVars, TElHTTPUtils.getHeaderByName($nestedVars.$self.FResponseHeaders, "Location"))).fpcDeepCopy(NewURL);
                            // A FMaxRedirections of -1 means no limit; otherwise redirects stop
                            // once FRelocationCount reaches it, e.g. with a limit of 3 the fourth
                            // redirect is not followed.
                            if (($nestedVars.$self.FMaxRedirections != -1) && ($nestedVars.$self.FRelocationCount >= $nestedVars.$self.FMaxRedirections))
                                Relocate = TSBBoolean.assign(false);
                            else
                            {
                                // The default decision follows a 303 for any method, and other
                                // redirect codes only for methods 1 and 3; doRedirection receives
                                // Relocate and may change it before it is tested.
                                Relocate = TSBBoolean.assign(($nestedVars.$self.FServerStatusCode == 303) || (($nestedVars.$self.FRequestMethod == 1) || ($nestedVars.$self.FRequestMethod == 3)));
                                $nestedVars.$self.doRedirection($nestedVars.$self.FURL, NewURL, Relocate);
                            }

                            if (TSBBoolean.assign(Relocate))
                            {
                                // A followed 303 switches the request to method 1 unless it is
                                // already method 1 or 3.
                                if (($nestedVars.$self.FServerStatusCode == 303) && (($nestedVars.$self.FRequestMethod != 1) && ($nestedVars.$self.FRequestMethod != 3)))
                                    $nestedVars.$self.FRequestMethod = 1;

                                // For non-303 redirects of methods 0, 2 and 7, the data streams
                                // are moved to sent and FIntoDataRedirection is set, which stops
                                // the same move from being repeated when the document ends.
                                if (($nestedVars.$self.FServerStatusCode != 303) && (($nestedVars.$self.FRequestMethod == 0) || ($nestedVars.$self.FRequestMethod == 2) || ($nestedVars.$self.FRequestMethod == 7)))
                                {
                                    /* Move the current data streams into sent data */
                                    $nestedVars.$self.FIntoDataRedirection = true;
                                    $nestedVars.$self.moveStreamsToSent(true, false);
                                }

                                // The redirect is performed by reconnecting to FRelocationURL, and
                                // the counter rises only for redirects actually followed.
                                $nestedVars.$self.FDoReconnect = true;
                                $nestedVars.$self.FRelocationURL = TSBString.assign(NewURL);
                                $nestedVars.$self.FRelocationCount++;
                            }
                        }
                    }
                    else
                        $nestedVars.$self.FHeaderParsed = false;

                    // 304, 204 and 205 carry no body, so the document is marked ended straight
                    // away and nothing is read as content.
                    if (($nestedVars.$self.FServerStatusCode == 304) || ($nestedVars.$self.FServerStatusCode == 204) || ($nestedVars.$self.FServerStatusCode == 205))
                    {
                        $nestedVars.$self.FSkipData = true;
                        $nestedVars.$self.FEndOfDocument = true;
                    }

                    if ($nestedVars.$self.FServerStatusCode == 100)
                        $nestedVars.$self.F100ContinueReceived = true;

                    // An NTLM challenge body is skipped only during the first two NTLM steps;
                    // after that the 401 or 407 body is delivered as content.
                    if (($nestedVars.$self.FNTLMAuth || ($nestedVars.$self.FHTTPProxyAuthentication == 3)) && ((($nestedVars.$self.FServerStatusCode == 401) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "www-authenticate: ntlm")) || (($nestedVars.$self.FServerStatusCode == 407) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "proxy-authenticate: ntlm"))) && ($nestedVars.$self.FNTLMStep < 2))
                        $nestedVars.$self.FSkipData = true;

                    if (($nestedVars.$self.FDigestAuth || ($nestedVars.$self.FHTTPProxyAuthentication == 2)) && ((($nestedVars.$self.FServerStatusCode == 401) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "www-authenticate: digest")) || (($nestedVars.$self.FServerStatusCode == 407) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "proxy-authenticate: digest"))) && ($nestedVars.$self.FDigestStep < 1))
                        $nestedVars.$self.FSkipData = true;

                    // The Basic challenge body is skipped when any of NTLM, Digest or proxy auth
                    // modes 2 or 3 is active, because those paths may fall back to Basic.
                    if (($nestedVars.$self.FNTLMAuth || $nestedVars.$self.FDigestAuth || ($nestedVars.$self.FHTTPProxyAuthentication == 2) || ($nestedVars.$self.FHTTPProxyAuthentication == 3)) && ((($nestedVars.$self.FServerStatusCode == 401) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "www-authenticate: basic")) || (($nestedVars.$self.FServerStatusCode == 407) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "proxy-authenticate: basic"))) && ($nestedVars.$self.FBasicStep < 1))
                        $nestedVars.$self.FSkipData = true;

                    if ($nestedVars.$self.FKerberosAuth && ($nestedVars.$self.FServerStatusCode == 401) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "www-authenticate: negotiate") && ($nestedVars.$self.FNegotiateStep < 2))
                        $nestedVars.$self.FSkipData = true;

                    I = $nestedVars.$self.FRequestMethod;
                    // Methods 3, 4 and 7, and statuses 204 and 205, never start a document even
                    // when data is not being skipped.
                    SkipMainPart = TSBBoolean.assign((I == 3) || (I == 7) || (I == 4) || $nestedVars.$self.FServerStatusCode == 204 || $nestedVars.$self.FServerStatusCode == 205);
                    // The document is opened only for a final status, so interim 1xx responses
                    // never trigger doDocumentBegin.
                    if (!$nestedVars.$self.FSkipData && ($nestedVars.$self.FServerStatusCode >= 200) && !TSBBoolean.assign(SkipMainPart))
                    {
                        /* Start reading content */
                        $nestedVars.$self.FDocumentStarted = true;
                        $nestedVars.$self.doDocumentBegin();
                    }

                    // Move start of the content to the start of buffer
                    SBBufferUtils.sbMove($nestedVars.$self.FBuffer, $nestedVars.$self.FContentStart, $nestedVars.$self.FBuffer, 0, ($nestedVars.$self.FBuffer != null ? $nestedVars.$self.FBuffer.length : 0) - $nestedVars.$self.FContentStart);
                    $nestedVars.$self.FBuffer = (byte[])system.fpc_setlength_dynarr_generic($nestedVars.$self.FBuffer, new byte[($nestedVars.$self.FBuffer != null ? $nestedVars.$self.FBuffer.length : 0) - $nestedVars.$self.FContentStart] , false, true);
                }
            }
        }

        if ($nestedVars.$self.FHeaderParsed)
        {
            TSBBoolean.assign(false).fpcDeepCopy(SkipOthers);

            // FPassedLength grows by the bytes processDataBlock consumed, found by comparing the
            // buffer length before and after, e.g. 1000 bytes in and 200 left adds 800.
            OldSize = (($nestedVars.$self.FBuffer != null ? $nestedVars.$self.FBuffer.length : 0));
            if ((($nestedVars.$self.FBuffer != null ? $nestedVars.$self.FBuffer.length : 0) > 0))
            {
                // processDataBlock may replace the buffer, so it is passed through a one-element
                // array and read back.
                byte[][] FBuffer1 = new byte[][]{$nestedVars.$self.FBuffer};
                $nestedVars.$self.processDataBlock(FBuffer1, SkipOthers);
                $nestedVars.$self.FBuffer = FBuffer1[0];
                NewSize = 0;
                if (($nestedVars.$self.FBuffer != null ? $nestedVars.$self.FBuffer.length : 0) > 0)
                {
                    NewSize += ($nestedVars.$self.FBuffer != null ? $nestedVars.$self.FBuffer.length : 0);
                }

                $nestedVars.$self.FPassedLength += (OldSize - NewSize);
            }

            // Methods 3 and 4, and method 5 without a Content-Length, treat the response as having
            // no body: an unknown length of -1 becomes 0 and SkipOthers forces the end.
            if (($nestedVars.$self.FRequestMethod == 3) || ($nestedVars.$self.FRequestMethod == 4) || (($nestedVars.$self.FRequestMethod == 5) && ($nestedVars.$self.FContentLength == -1)))
            {
                if ($nestedVars.$self.FContentLength == -1)
                    $nestedVars.$self.FContentLength = 0;

                TSBBoolean.assign(true).fpcDeepCopy(SkipOthers);
            }

            // While a skipped auth challenge is pending with streams still attached and no further
            // auth, end of document is not signalled here.
            if (!$nestedVars.$self.FSkipData || $nestedVars.$self.FMoreAuth || ($nestedVars.$self.FDataStreams.getCount() == 0))
            {
                // A length of -1 means unknown, so only SkipOthers can end such a response here;
                // otherwise it ends once the passed bytes reach Content-Length.
                if (TSBBoolean.or(SkipOthers, ($nestedVars.$self.FContentLength != -1) && ($nestedVars.$self.FContentLength <= $nestedVars.$self.FPassedLength)))
                {
                    $nestedVars.$self.FEndOfDocument = true;
                }
            }
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, $nestedVars.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FEndOfDocument: " + SBUtils.sbBoolToStr($nestedVars.$self.FEndOfDocument));

        /* If the document is completely gotten */
        if ($nestedVars.$self.FEndOfDocument)
        {
            // FSkipData is cleared before the auth checks so the next request's response is not
            // skipped by mistake.
            $nestedVars.$self.FSkipData = false;
            $handleIncomingData$836$authHeaderLoaded($nestedVars);

            // An NTLM challenge always restarts the request without a step limit here; the step
            // count is handled elsewhere.
            if (($nestedVars.$self.FNTLMAuth|| ($nestedVars.$self.FHTTPProxyAuthentication == 3)) && ((($nestedVars.$self.FServerStatusCode == 401) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "www-authenticate: ntlm")) || (($nestedVars.$self.FServerStatusCode == 407) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "proxy-authenticate: ntlm"))))
            {
                $handleIncomingData$836$resetForAuth($nestedVars);
                return;
            }

            if (($nestedVars.$self.FDigestAuth || ($nestedVars.$self.FHTTPProxyAuthentication == 2)) && ((($nestedVars.$self.FServerStatusCode == 401) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "www-authenticate: digest")) || (($nestedVars.$self.FServerStatusCode == 407) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "proxy-authenticate: digest"))))
            {
                // Digest and Negotiate allow up to three retries; the fourth challenge in a row
                // raises error 100358.
                $nestedVars.$self.FDigestStep++;
                if ($nestedVars.$self.FDigestStep > 3)
                    throw new EElHTTPSClientError(100358, "Cannot get valid Digest response from server.");
                else
                {
                    $handleIncomingData$836$resetForAuth($nestedVars);
                    return;
                }
            }

            if ((($nestedVars.$self.FNTLMAuth || $nestedVars.$self.FDigestAuth) || (($nestedVars.$self.FHTTPProxyAuthentication == 2) || ($nestedVars.$self.FHTTPProxyAuthentication == 3))) && ((($nestedVars.$self.FServerStatusCode == 401) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "www-authenticate: basic")) || (($nestedVars.$self.FServerStatusCode == 407) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "proxy-authenticate: basic"))))
            {
                // Basic is retried only once; a second Basic challenge falls through and the 401
                // or 407 ends the request as a normal response.
                $nestedVars.$self.FBasicStep++;
                if ($nestedVars.$self.FBasicStep <= 1)
                {
                    $handleIncomingData$836$resetForAuth($nestedVars);
                    return;
                }
            }

            if ($nestedVars.$self.FKerberosAuth && (($nestedVars.$self.FServerStatusCode == 401) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "www-authenticate: negotiate")))
            {
                $nestedVars.$self.FNegotiateStep++;
                if ($nestedVars.$self.FNegotiateStep > 3)
                    throw new EElHTTPSClientError(100358, "Cannot get valid Negotiate response from server.");
                else
                {
                    $handleIncomingData$836$resetForAuth($nestedVars);
                    return;
                }
            }
        }

        // A fatal I/O error ends the document in the same way, so streams are released and step
        // counters reset even when the body is incomplete.
        if (($nestedVars.$self.FEndOfDocument || $nestedVars.$self.FFatalIOError))
        {
            if (!$nestedVars.$self.FIntoDataRedirection)
                $nestedVars.$self.moveStreamsToSent(true, true);

            // All auth step counters are reset only at document end, so the retry limits above
            // apply per request rather than per connection.
            $nestedVars.$self.FNTLMStep = 0;
            $nestedVars.$self.FDigestStep = 0;
            $nestedVars.$self.FBasicStep = 0;
            $nestedVars.$self.FNegotiateStep = 0;

            /* If document is opened then close it */
            if ($nestedVars.$self.FDocumentStarted)
                $nestedVars.$self.doDocumentEnd();

            $nestedVars.$self.FDocumentStarted = false;
            // FEndOfDocument is set again because the fatal-error path may reach here with it
            // still false.
            $nestedVars.$self.FEndOfDocument = true;
        }

    }

    protected final void doSendData(byte[] data, int offset, int count)
    {
    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoSendData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoSendData", data, offset, count);
        }


        // Handlers get a copy of just the sent range, so they cannot change the caller's buffer;
        // without a handler nothing is copied.
        if (FOnSendData.method.code != null)
            FOnSendData.invoke(this, SBBufferUtils.cloneArray(data, offset, count));
    }
}
