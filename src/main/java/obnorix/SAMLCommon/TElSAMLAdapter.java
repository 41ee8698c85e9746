/*
 * Drives a client-side SAML web single sign-on exchange on top of an HTTP client. Response bytes
 * collected by handleReadyData are inspected when a document ends. Depending on the numeric state
 * held in the settings object, the adapter then re-posts one of three things: a rebuilt SAML
 * request, a form of login credentials from the credentials-challenge handler, or a rebuilt SAML
 * response. Each re-post reconfigures the shared request parameters for a reconnecting form POST
 * and sets FInSAMLPost, which handlePerformExchange uses to advance the state (2 to 3, 4 to 5, 6
 * to 7). handleRedirection moves state 1 to 2 when the redirect binding is detected. Every
 * transition except 7 back to 1 goes through doSAMLChangeState, so the state-changed handler sees
 * it.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElCustomSAMLAdapter;
import obnorix.HTTPCommon.TElHTTPSClientParams;

/**
 * The state values 1 through 7 live in FSAMLSettings rather than in this class, so every handler
 * reads and writes the same shared state.
 */
public class TElSAMLAdapter extends TElCustomSAMLAdapter 
{
    /**
     * Invoked by doSAMLChangeState only when its method code is non-null; the accessors copy into
     * and out of this instance instead of replacing it.
     */
    protected TSBHTTPSAMLStateChanged FOnSAMLStateChanged = new TSBHTTPSAMLStateChanged();

    /**
     * Handed to every TElSAMLPOSTBinding this adapter creates, so form parsing in both request and
     * response paths uses the same handler.
     */
    protected TSBSAMLPOSTBindingParseForm FOnSAMLParseForm = new TSBSAMLPOSTBindingParseForm();

    /**
     * Required once state 4 is reached; if it is unset, handleDocumentEnd throws after the state
     * has already moved to 4.
     */
    protected TSBHTTPSAMLCredentialsChallenge FOnSAMLCredentialsChallenge = new TSBHTTPSAMLCredentialsChallenge();

    /**
     * Holds the WebSSO switch, the current state and the protocol name read by every handler;
     * owned here, freed in Destroy, and returned as the same instance by getSAMLSettings.
     */
    protected TElSAMLClientSettings FSAMLSettings = new TElSAMLClientSettings();

    /**
     * Accumulates response bytes while WebSSO is enabled; the detectors and bindings read the
     * whole buffer, and only reset and Destroy shrink it.
     */
    protected byte[] FSAMLBuf;

    /**
     * Set after each re-post is staged, so that the next handlePerformExchange advances the state
     * once and clears it.
     */
    protected boolean FInSAMLPost;

    /**
     * Stores the state before notifying, so a handler reading the settings already sees the new
     * value.
     */
    protected final void doSAMLChangeState(short newState)
    {
        FSAMLSettings.setState(newState);
        if (FOnSAMLStateChanged.method.code != null)
        {
            FOnSAMLStateChanged.invoke(this, newState);
        }
    }

    public TElSAMLAdapter() {
        // Starting with an empty buffer makes the length arithmetic in handleReadyData begin at
        // zero.
        super();
        FSAMLBuf = SBUtils.emptyArray();
    }

    public void Destroy()
    {
        Object[] tempObjectArray0 = { FSAMLSettings };
        // The one-element holder arrays let the helpers write the released value back into each
        // field; the settings and buffer are released before the base destructor runs.
        SBUtils.freeAndNil(tempObjectArray0);
        FSAMLSettings = (TElSAMLClientSettings) tempObjectArray0[0];
        byte[][] tempArray0 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempArray0, 0);
        tempArray0[0] = FSAMLBuf;
        SBUtils.releaseArray(tempArray0);
        FSAMLBuf = tempArray0[0];
        super.Destroy();
    }

    public void handleReadyData(byte[] data)
    {
        if (FSAMLSettings.getWebSSOEnabled())
        {
            // append the received data to the buffer
            int oldLength = FSAMLBuf == null ? 0 : FSAMLBuf.length;
            // Grows the buffer by the incoming length and copies the new bytes after the old ones.
            // For example, 10 buffered bytes plus 4 new ones give length 14, with the new bytes at
            // offsets 10 to 13. Null data adds nothing.
            SBBufferUtils.sbMove(data, 0, FSAMLBuf = (byte[]) system.fpc_setlength_dynarr_generic(FSAMLBuf, new byte[oldLength + (data == null ? 0 : data.length)], false, true), oldLength, data == null ? 0 : data.length);
        }
    }

    public void handleRedirection(TElHTTPSClientParams param)
    {
        TSBString data = new TSBString();
        TSBSAMLDataType dt = TSBSAMLDataType.sdtNone;
        if (FSAMLSettings.getWebSSOEnabled())
        {
            // Redirects are allowed whenever WebSSO is on, whatever the state.
            param.setAllowRedirection(true);
            if (FSAMLSettings.getState() == 1) {
                // Only in state 1 is the new URL checked; a detected type of ordinal 1 moves the
                // state to 2.
                if (TElSAMLRedirectBinding.detect(param.getNewURL(), data).fpcOrdinal() == 1)
                {
                    doSAMLChangeState((short) 2);
                }
                // The protocol name is stored from whatever detect wrote into data, even when the
                // state did not move to 2.
                FSAMLSettings.setProto(TSBString.assign(data));
            }
        }
    }

    public void handlePerformExchange(TElHTTPSClientParams param)
    {
        // Acts once per staged POST: the flag is cleared before the state advances, and any state
        // other than 2, 4 or 6 is left unchanged.
        if (FInSAMLPost)
        {
            FInSAMLPost = false;
            if (FSAMLSettings.getState() == 2) {
                doSAMLChangeState((short) 3);
            } else if (FSAMLSettings.getState() == 4) {
                doSAMLChangeState((short) 5);
            } else if (FSAMLSettings.getState() == 6) {
                doSAMLChangeState((short) 7);
            }
        }
    }

    /**
     * Bundles the request parameters and the adapter, so the static helpers can reach the
     * adapter's buffer, handlers and flag.
     */
    protected static class DocumentEndContext
    {
        public TElHTTPSClientParams param;
        public TElSAMLAdapter adapter;
    }

    /**
     * Parses the accumulated buffer as a SAML response in client mode, re-serialises it and stages
     * it as a form POST to the URL the binding reports, moving to state 6. The binding is freed in
     * finally even if parsing throws.
     */
    public static final void handleIdentSent(DocumentEndContext c)
    {
        TElSAMLPOSTBinding binding = new TElSAMLPOSTBinding();
        try
        {
            binding.setMode(TSBSAMLPOSTBindingMode.spmClient);
            binding.setOnParseForm(c.adapter.FOnSAMLParseForm);
            String s = SBUtils.stringOfBytes(c.adapter.FSAMLBuf);
            binding.loadResponse(s);
            String[] tempStringArray0 = new String[1];
            system.fpc_initialize_array_unicodestring(tempStringArray0, 0);
            tempStringArray0[0] = s;
            SBUtils.releaseString(tempStringArray0);
            s = tempStringArray0[0];
            // The output of saveResponse replaces the parsed text, and its bytes become the
            // request body.
            s = binding.saveResponse(null);
            byte[] buf = SBUtils.bytesOfString(s);
            String[] tempStringArray1 = new String[1];
            system.fpc_initialize_array_unicodestring(tempStringArray1, 0);
            tempStringArray1[0] = s;
            SBUtils.releaseString(tempStringArray1);
            s = tempStringArray1[0];
            c.adapter.doSAMLChangeState((short) 6);
            // Each re-post path applies the same six settings: reconnect, data redirection, target
            // URL, request method 2, content length -1 and the urlencoded content type.
            c.param.setDoReconnect(true);
            c.param.setIntoDataRedirection(true);
            c.param.setRelocationURL(binding.getURL());
            c.param.setRequestMethod(2);
            c.param.setContentLength(-1);
            c.param.setContentType("application/x-www-form-urlencoded");
            TElMemoryStream s1 = new TElMemoryStream();
            s1.write(buf, 0, buf == null ? 0 : buf.length);
            byte[][] tempArray0 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempArray0, 0);
            tempArray0[0] = buf;
            SBUtils.releaseArray(tempArray0);
            buf = tempArray0[0];
            s1.setPosition(0);
            // Earlier sent and data streams are dropped before the new pair is added: an empty
            // memory stream first, then the body stream rewound to position 0.
            c.param.getSentStreams().clear();
            c.param.getDataStreams().clear();
            c.param.getDataStreams().add_2(new TElDataStream(new TElMemoryStream(), true));
            c.param.getDataStreams().add_2(new TElDataStream(s1, true));
            c.adapter.FInSAMLPost = true;
        }
        finally
        {
            Object[] tempObjectArray0 = { binding };
            SBUtils.freeAndNil(tempObjectArray0);
            binding = (TElSAMLPOSTBinding) tempObjectArray0[0];
        }
    }

    /**
     * Splits one challenge parameter with stringSplitPV into left and right and stores whether it
     * split in pair. When no split occurs, left falls back to the whole string, so a lone entry is
     * posted as a bare name.
     */
    public static final void splitParam(DocumentEndContext c, String s, String[] left, String[] right, TSBBoolean pair)
    {
        String[] tempStringArray0 = new String[1];
        system.fpc_initialize_array_unicodestring(tempStringArray0, 0);
        String[] tempStringArray1 = new String[1];
        system.fpc_initialize_array_unicodestring(tempStringArray1, 0);
        boolean tempboolean0 = SBStrUtils.stringSplitPV(s, tempStringArray0, tempStringArray1);
        left[0] = tempStringArray0[0];
        right[0] = tempStringArray1[0];
        TSBBoolean.assign(tempboolean0).fpcDeepCopy(pair);
        if (TSBBoolean.not(pair))
        {
            left[0] = s;
        }
    }

    /**
     * Runs the state machine once a document has been received. State 1 looks for a POST-bound
     * request. States 2 and 3 with status 200 inspect the identity provider's reply. State 5 waits
     * for the response to forward, and state 7 returns to 1.
     */
    public void handleDocumentEnd(TElHTTPSClientParams param)
    {
        DocumentEndContext c = new DocumentEndContext();
        TSBString data = new TSBString();
        TSBString dataTo = new TSBString();
        TSBBoolean pair = new TSBBoolean();
        TSBSAMLDataType dt = TSBSAMLDataType.sdtNone;
        c.param = param;
        c.adapter = TElSAMLAdapter.this;
        if (c.adapter.FSAMLSettings.getWebSSOEnabled())
        {
            if (c.adapter.FSAMLSettings.getState() == 1)
            {
                // Check for SAMLRequest over POST
                if (TElSAMLPOSTBinding.detect(c.adapter.FSAMLBuf, data).fpcOrdinal() == 1)
                {
                    // The protocol name is recorded here only when the POST detection matched.
                    c.adapter.FSAMLSettings.setProto(TSBString.assign(data));
                    // this is the SAML authentication request
                    TElSAMLPOSTBinding binding = new TElSAMLPOSTBinding();
                    try
                    {
                        binding.setMode(TSBSAMLPOSTBindingMode.spmClient);
                        binding.setOnParseForm(c.adapter.FOnSAMLParseForm);
                        String s = SBUtils.stringOfBytes(c.adapter.FSAMLBuf);
                        // The request is parsed in client mode and re-serialised by saveRequest;
                        // those bytes become the body posted to binding.getURL() after the state
                        // moves to 2.
                        binding.loadRequest(s);
                        String[] tempStringArray0 = new String[1];
                        system.fpc_initialize_array_unicodestring(tempStringArray0, 0);
                        tempStringArray0[0] = s;
                        SBUtils.releaseString(tempStringArray0);
                        s = tempStringArray0[0];
                        s = binding.saveRequest(null);
                        byte[] buf = SBUtils.bytesOfString(s);
                        String[] tempStringArray1 = new String[1];
                        system.fpc_initialize_array_unicodestring(tempStringArray1, 0);
                        tempStringArray1[0] = s;
                        SBUtils.releaseString(tempStringArray1);
                        s = tempStringArray1[0];
                        c.adapter.doSAMLChangeState((short) 2);
                        c.param.setDoReconnect(true);
                        c.param.setIntoDataRedirection(true);
                        c.param.setRelocationURL(binding.getURL());
                        c.param.setRequestMethod(2);
                        c.param.setContentLength(-1);
                        c.param.setContentType("application/x-www-form-urlencoded");
                        TElMemoryStream s1 = new TElMemoryStream();
                        s1.write(buf, 0, buf == null ? 0 : buf.length);
                        byte[][] tempArray0 = new byte[1][];
                        system.fpc_initialize_array_dynarr(tempArray0, 0);
                        tempArray0[0] = buf;
                        SBUtils.releaseArray(tempArray0);
                        buf = tempArray0[0];
                        s1.setPosition(0);
                        c.param.getDataStreams().clear();
                        c.param.getSentStreams().clear();
                        c.param.getDataStreams().add_2(new TElDataStream(new TElMemoryStream(), true));
                        c.param.getDataStreams().add_2(new TElDataStream(s1, true));
                        c.adapter.FInSAMLPost = true;
                    }
                    finally
                    {
                        Object[] tempObjectArray0 = { binding };
                        SBUtils.freeAndNil(tempObjectArray0);
                        binding = (TElSAMLPOSTBinding) tempObjectArray0[0];
                    }
                }
            }
            else if (c.param.getServerStatusCode() == 200 && 
                (c.adapter.FSAMLSettings.getState() == 2 ||  c.adapter.FSAMLSettings.getState() == 3))
            {
                // Now check if this is SAMLResponse over POST
                if (!SBStrUtils.stringEquals(c.adapter.FSAMLSettings.getProto(), "LogoutRequest"))
                {
                    // Any detect result other than ordinal 2 is treated as a page needing
                    // credentials and leads to the challenge step, while ordinal 2 goes straight
                    // to forwarding the response via state 5.
                    if (TElSAMLPOSTBinding.detect(c.adapter.FSAMLBuf, data).fpcOrdinal() != 2)
                    {
                        // Now we have identified the IDP in question and need to send actual
                        // logon information
                        c.adapter.doSAMLChangeState((short) 4);
                        // By the time this can throw, the state is already 4 and the state-changed
                        // handler has already run.
                        if (c.adapter.FOnSAMLCredentialsChallenge.method.code == null)
                        {
                            throw new EElSAMLError("OnSAMLCredentialsChallenge event handler is required");
                        }
                        TElStringList parms = new TElStringList();
                        try
                        {
                            // The handler receives the current URL and the raw buffer, and must
                            // fill dataTo with the target URL and parms with the form entries.
                            c.adapter.FOnSAMLCredentialsChallenge.invoke(c.adapter, c.param.getURL(), c.adapter.FSAMLBuf, dataTo, parms);
                            if (SBStrUtils.sbLength(dataTo) == 0)
                            {
                                throw new EElSAMLError("TargetURL parameter of OnSAMLCredentialsChallenge event handler should be set to IDP URL that accepts login credentials");
                            }
                            // the following code scans the parameter list extracting pairs of name\value,
                            // splitting them if needed, and URL encoding them into one chunk
                            byte[] postData = new byte[0];
                            // Builds the urlencoded body: each entry is split, encoded as
                            // name=value or as a bare name, and prefixed with '&' from the second
                            // entry on. For example, entries split into (user, bob) and (remember)
                            // give user=bob&remember, and an empty list gives an empty body.
                            for (int i = 0; i <= parms.getCount() - 1; i++)
                            {
                                String s = parms.getString(i);
                                String pname = "";
                                String pvalue = "";
                                String[] tempStringArray0 = new String[1];
                                system.fpc_initialize_array_unicodestring(tempStringArray0, 0);
                                tempStringArray0[0] = pname;
                                String[] tempStringArray1 = new String[1];
                                system.fpc_initialize_array_unicodestring(tempStringArray1, 0);
                                tempStringArray1[0] = pvalue;
                                splitParam(c, s, tempStringArray0, tempStringArray1, (pair));
                                pname = tempStringArray0[0];
                                pvalue = tempStringArray1[0];
                                String enc = "";
                                if (TSBBoolean.assign(pair))
                                {
                                    String[] tempStringArray2 = new String[1];
                                    system.fpc_initialize_array_unicodestring(tempStringArray2, 0);
                                    tempStringArray2[0] = enc;
                                    String[] tempArray0 = new String[3];
                                    system.fpc_initialize_array_unicodestring(tempArray0, 0);
                                    tempArray0[0] = SBEncoding.urlEncode(pname);
                                    tempArray0[1] = "=";
                                    tempArray0[2] = SBEncoding.urlEncode(pvalue);
                                    system.fpc_unicodestr_concat_multi(tempStringArray2, tempArray0);
                                    enc = tempStringArray2[0];
                                }
                                else
                                {
                                    enc = SBEncoding.urlEncode(pname);
                                }
                                byte[] pdata = new byte[0];
                                if (i != 0)
                                {
                                    String[] tempStringArray3 = new String[1];
                                    system.fpc_initialize_array_unicodestring(tempStringArray3, 0);
                                    tempStringArray3[0] = "";
                                    system.fpc_unicodestr_concat(tempStringArray3, "&", enc);
                                    pdata = SBUtils.bytesOfString(tempStringArray3[0]);
                                }
                                else
                                {
                                    pdata = SBUtils.bytesOfString(enc);
                                }
                                // The combined array is taken before the old arrays are released,
                                // so postData ends up holding both parts.
                                byte[] tempArray0 = SBBufferUtils.sbConcatArrays(postData, pdata);
                                byte[][] tempArray1 = new byte[1][];
                                system.fpc_initialize_array_dynarr(tempArray1, 0);
                                tempArray1[0] = postData;
                                SBUtils.releaseArray(tempArray1);
                                postData = tempArray1[0];
                                byte[][] tempArray2 = new byte[1][];
                                system.fpc_initialize_array_dynarr(tempArray2, 0);
                                tempArray2[0] = pdata;
                                SBUtils.releaseArray(tempArray2);
                                pdata = tempArray2[0];
                                postData = tempArray0;
                            }
                            TElMemoryStream s1 = new TElMemoryStream();
                            s1.write(postData, 0, postData == null ? 0 : postData.length);
                            byte[][] tempArray0 = new byte[1][];
                            system.fpc_initialize_array_dynarr(tempArray0, 0);
                            tempArray0[0] = postData;
                            SBUtils.releaseArray(tempArray0);
                            postData = tempArray0[0];
                            c.param.setDoReconnect(true);
                            c.param.setIntoDataRedirection(true);
                            // Unlike the other re-posts, the target here is the URL supplied by
                            // the handler, not a binding URL.
                            c.param.setRelocationURL(TSBString.assign(dataTo));
                            c.param.setRequestMethod(2);
                            c.param.setContentLength(-1);
                            c.param.setContentType("application/x-www-form-urlencoded");
                            s1.setPosition(0);
                            c.param.getSentStreams().clear();
                            c.param.getDataStreams().clear();
                            c.param.getDataStreams().add_2(new TElDataStream(new TElMemoryStream(), true));
                            c.param.getDataStreams().add_2(new TElDataStream(s1, true));
                            c.adapter.FInSAMLPost = true;
                        }
                        finally
                        {
                            // The parameter list is freed whether or not the handler or the
                            // encoding threw.
                            Object[] tempObjectArray0 = { parms };
                            SBUtils.freeAndNil(tempObjectArray0);
                            parms = (TElStringList) tempObjectArray0[0];
                        }
                    }
                    else
                    {
                        // Moves to 5 first; handleIdentSent then moves on to 6.
                        c.adapter.doSAMLChangeState((short) 5);
                        handleIdentSent(c);
                    }
                }
                else
                {
                    // When the protocol is a logout request, the state returns to 1 without
                    // posting anything.
                    c.adapter.doSAMLChangeState((short) 1);
                }
            }
            else // Credentials sent, we should receive a confirmation here.
                if (c.adapter.FSAMLSettings.getState() == 5)
                {
                    // Forwarding happens only once the buffer is detected as ordinal 2; otherwise
                    // nothing is staged on this call.
                    if (TElSAMLPOSTBinding.detect(c.adapter.FSAMLBuf, data).fpcOrdinal() == 2)
                    {
                        handleIdentSent(c);
                    }
                }
                else if (c.adapter.FSAMLSettings.getState() == 7)
                {
                    // Uses setState directly, so the state-changed handler is not told of this
                    // return to 1.
                    c.adapter.FSAMLSettings.setState((short) 1);
                }
        }
    }

    /**
     * Drops all buffered bytes and starts over with an empty buffer; the SAML state is left as it
     * is.
     */
    public void reset()
    {
        byte[][] tempArray0 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempArray0, 0);
        tempArray0[0] = FSAMLBuf;
        SBUtils.releaseArray(tempArray0);
        FSAMLBuf = tempArray0[0];
        FSAMLBuf = SBUtils.emptyArray();
    }

    /**
     * Returns a copy, so changing the result does not alter the adapter's handler; the matching
     * setters likewise copy the value into the existing field.
     */
    public TSBHTTPSAMLCredentialsChallenge getOnSAMLCredentialsChallenge()
    {
        TSBHTTPSAMLCredentialsChallenge result = new TSBHTTPSAMLCredentialsChallenge();
        FOnSAMLCredentialsChallenge.fpcDeepCopy(result);
        return result;
    }

    public void setOnSAMLCredentialsChallenge(TSBHTTPSAMLCredentialsChallenge value)
    {
        (value).fpcDeepCopy(FOnSAMLCredentialsChallenge);
    }

    public TSBSAMLPOSTBindingParseForm getOnSAMLParseForm()
    {
        TSBSAMLPOSTBindingParseForm result = new TSBSAMLPOSTBindingParseForm();
        FOnSAMLParseForm.fpcDeepCopy(result);
        return result;
    }

    public void setOnSAMLParseForm(TSBSAMLPOSTBindingParseForm value)
    {
        (value).fpcDeepCopy(FOnSAMLParseForm);
    }

    public TSBHTTPSAMLStateChanged getOnSAMLStateChanged()
    {
        TSBHTTPSAMLStateChanged result = new TSBHTTPSAMLStateChanged();
        FOnSAMLStateChanged.fpcDeepCopy(result);
        return result;
    }

    public void setOnSAMLStateChanged(TSBHTTPSAMLStateChanged value)
    {
        (value).fpcDeepCopy(FOnSAMLStateChanged);
    }

    /**
     * Returns the live settings object, not a copy, so changes made through it affect the running
     * exchange; the adapter frees it in Destroy.
     */
    public TElSAMLClientSettings getSAMLSettings()
    {
        return FSAMLSettings;
    }

    public static void initTypedConsts()
    {
    }

    static
    {
        initTypedConsts();
    }
}
