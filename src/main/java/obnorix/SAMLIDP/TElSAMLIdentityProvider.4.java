package obnorix.SAMLIDP;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.EElSAMLError;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLPOSTBinding;
import obnorix.SAMLCommon.TElSAMLRedirectBinding;
import obnorix.SAMLCommon.TElSAMLSOAPBinding;
import obnorix.SAMLCommon.TElSAMLSession;
import obnorix.SAMLCommon.TSBSAMLDataType;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;

public class TElSAMLIdentityProvider extends TElTransportControlBase {
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected TElSAMLIDPSession FCurrentSession;
    protected boolean FDestroySession;
    protected TSBSAMLSessionEvent FOnSessionChanged = new TSBSAMLSessionEvent();
    protected TElMemoryStream FData = new TElMemoryStream();
    protected TElMemoryStream FResponse = new TElMemoryStream();
    protected String FServerName;
    protected String FSessionCookieName;
    protected int FSessionTTL;
    protected ArrayList FSPList;

    /**
     * Scans every request cookie header for FSessionCookieName and returns its value in
     * cookieValue[0], or an empty string if none matches. When the name occurs more than once, the
     * last match wins.
     */
    protected final void processCookies(String[] cookieValue)
    {
	cookieValue[0] = null;

	cookieValue[0] = SBStrUtils.EmptyString;
	TElStringTokenizer tokenizer = new TElStringTokenizer();
	TElStringTokenizer tokenizer2 = null;
	try
	{
		// Both ';' and ',' split cookie pairs, and quoted text stays one token, so a separator
		// inside double quotes does not split a value.
		tokenizer.setDelimiters(";,");
		tokenizer.setOpeningQuote((char)34);
		tokenizer.setClosingQuote((char)34);
		tokenizer.setTrimQuotes(false);
		tokenizer.setTrimSpaces(true);
		tokenizer.setReturnEmptyTokens(false);
		tokenizer2 = new TElStringTokenizer();
		tokenizer2.setDelimiters("=");
		tokenizer2.setTrimQuotes(true);
		// Empty tokens are kept, so "name=" yields an empty value, not a missing one.
		tokenizer2.setReturnEmptyTokens(true);
		int i;
		int last = FCurrentRequest.getCookies().getCount() - 1;
		if (last >= 0)
		{
			i = -1;
			// name and value are declared outside the loops and passed by reference into getNext,
			// so each call starts from the value left by the previous token.
			String name = "";
			String value = "";
			do
			{
				i++;
				tokenizer.setSourceString(FCurrentRequest.getCookies().getString(i));
				TElStringList list = tokenizer.getAll();
				try
				{
					int last2 = list.getCount() - 1;
					if (last2 >= 0)
					{
						int j = -1;
						do
						{
							j++;
							tokenizer2.setSourceString(list.getString(j));
							
							String[] nameRef = new String[1];
							system.fpc_initialize_array_unicodestring(nameRef,0);
							nameRef[0] = name;
							boolean hasName = tokenizer2.getNext(nameRef);
							name = nameRef[0];
							if (hasName)
							{
								
								String[] valueRef = new String[1];
								system.fpc_initialize_array_unicodestring(valueRef,0);
								valueRef[0] = value;
								boolean hasValue = tokenizer2.getNext(valueRef);
								value = valueRef[0];
								// A token with no '=' yields no value and is skipped, so a bare
								// name never sets the cookie value.
								if (hasValue)
								{
										if (SBStrUtils.stringEquals(FSessionCookieName, name))
											cookieValue[0] = value;
								}
								}
						}
						while (!(last2 <= j));
					}
				}
				finally
				{
					Object[] listRef = new Object[]{ list};
					// The token list is freed in a finally block, so it is released even when
					// parsing one header throws.
					SBUtils.freeAndNil(listRef);
					list = (TElStringList)listRef[0];
				}
			}
			while (!(last <= i));
		}
	}
	finally
	{
		Object[] tokenizer2Ref = new Object[]{ tokenizer2};
		SBUtils.freeAndNil(tokenizer2Ref);
		tokenizer2 = (TElStringTokenizer)tokenizer2Ref[0];
		Object[] tokenizerRef = new Object[]{ tokenizer};
		SBUtils.freeAndNil(tokenizerRef);
		tokenizer = (TElStringTokenizer)tokenizerRef[0];
	}
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
        String[] message = new String[1];
        system.fpc_initialize_array_unicodestring(message,0);
        message[0] = "";
        system.fpc_unicodestr_concat(message, "Session: ", cookieValue[0]);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessCookies", message[0]);
    }
	}

    protected final void sendResponse(TElHTTPSServer server)
    {
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
        String[] message = new String[1];
        system.fpc_initialize_array_unicodestring(message,0);
        message[0] = "";
        system.fpc_unicodestr_concat(message, "FDestroySession: ", SBUtils.sbBoolToStr(FDestroySession));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
    }
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
        String[] message = new String[1];
        system.fpc_initialize_array_unicodestring(message,0);
        message[0] = "";
        system.fpc_unicodestr_concat(message, "FCurrentResponse StatusCode: ", SBStrUtils.intToStr(FCurrentResponse.getStatusCode()));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
    }
		
	// Only a 200, 302 or 404 reply keeps the session alive; any other status code forces it to be
	// destroyed, even when FDestroySession was false on entry.
	if ((!FDestroySession) && ((FCurrentResponse.getStatusCode() == 200) || (FCurrentResponse.getStatusCode() == 302) || (FCurrentResponse.getStatusCode() == 404)))
		FDestroySession = false;
	else
		FDestroySession = true;

	if (FDestroySession)
		destroySession();

	// The stream is rewound before its size is taken and before the body is sent, so
	// sendResponseData starts at the first byte.
	FResponse.setPosition(0);
	FCurrentResponse.setContentLength(SBStreams.streamSize(FResponse));
	if (!FDestroySession)
	{
		// A cookie is issued at most once per session: getCookieSet is checked and then set, so
		// later responses for the same session send no Set-Cookie.
		boolean needsCookie = (FCurrentSession != null);
		if (needsCookie)
			needsCookie = !FCurrentSession.getCookieSet();
		if (needsCookie)
		{
			FCurrentSession.setCookieSet(true);
			// The change handler runs before the cookie is built, so it sees the session while its
			// id and expiry can still be read for the cookie.
			if (FOnSessionChanged.method.code != null)
				FOnSessionChanged.invoke(this, FCurrentSession);

				String sessionId = FCurrentSession.getSession();
				// With an empty session id no cookie is added, although the session is still
				// marked as having its cookie set.
				if ((sessionId == null ? 0 : sessionId.length()) > 0)
				{
						
						String[] cookieRef = new String[1];
						system.fpc_initialize_array_unicodestring(cookieRef,0);
						cookieRef[0] = "";
						
						String[] cookieParts = new String[4];
						system.fpc_initialize_array_unicodestring(cookieParts,0);
						cookieParts[0] = FSessionCookieName;
						cookieParts[1] = "=";
						cookieParts[2] = FCurrentSession.getSession();
						cookieParts[3] = "; Path=/";
						system.fpc_unicodestr_concat_multi(cookieRef, cookieParts);
						String httpCookie = cookieRef[0];
						// An Expires attribute is added only for a positive TTL; with zero or a
						// negative TTL the cookie has no expiry, e.g. "SID=abc; Path=/".
						if (FSessionTTL > 0)
						{
								String expires = TElHTTPUtils.dateTimeToHTTPTime(FCurrentSession.getExpires());
								
								String[] expiresRef = new String[1];
								system.fpc_initialize_array_unicodestring(expiresRef,0);
								expiresRef[0] = httpCookie;
								
								String[] expiresParts = new String[3];
								system.fpc_initialize_array_unicodestring(expiresParts,0);
								expiresParts[0] = httpCookie;
								expiresParts[1] = "; Expires=";
								expiresParts[2] = expires;
								system.fpc_unicodestr_concat_multi(expiresRef, expiresParts);
								httpCookie = expiresRef[0];

								String[] expiresReleaseRef = new String[1];
								system.fpc_initialize_array_unicodestring(expiresReleaseRef,0);
								expiresReleaseRef[0] = expires;
								SBUtils.releaseString(expiresReleaseRef);
								expires = expiresReleaseRef[0];
						}
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message,0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "Cookie: ", httpCookie);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
			}
						FCurrentResponse.getCookies().add(httpCookie);

						String[] cookieReleaseRef = new String[1];
						system.fpc_initialize_array_unicodestring(cookieReleaseRef,0);
						cookieReleaseRef[0] = httpCookie;
						SBUtils.releaseString(cookieReleaseRef);
						httpCookie = cookieReleaseRef[0];
				}
		}
	}

	if ((FServerName == null ? 0 : FServerName.length()) > 0)
		FCurrentResponse.setServer(FServerName);

	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
		String[] message = new String[1];
		system.fpc_initialize_array_unicodestring(message,0);
		message[0] = "";
		system.fpc_unicodestr_concat(message, "FCurrentResponse Server: ", FCurrentResponse.getServer());
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
	}
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
        String[] message = new String[1];
        system.fpc_initialize_array_unicodestring(message,0);
        message[0] = "";
        system.fpc_unicodestr_concat(message, "FCurrentResponse ContentLength: ", SBStrUtils.intToStr(FCurrentResponse.getContentLength()));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
    }
		
	server.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
	// The body is sent only when the content length is positive, so an empty response stream sends
	// headers only.
	if (FCurrentResponse.getContentLength() > 0)
		server.sendResponseData(FResponse);

	server.responseComplete();
	}

    /**
     * Returns the binding code: 8 or 32 for the URL results of the redirect check, 16 for POST, 2
     * for SOAP. It throws if none of these checks match.
     */
    protected final short detectRequestBindingType()
    {
    	short result = 0;
    	TSBString pkg = new TSBString();
    	TSBSAMLDataType dt = TSBSAMLDataType.sdtNone;
    	    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
    	        String[] message = new String[1];
    	        system.fpc_initialize_array_unicodestring(message,0);
    	        message[0] = "";
    	        system.fpc_unicodestr_concat(message, "FCurrentRequest.URL: ", FCurrentRequest.getURL());
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DetectRequestBindingType", message[0]);
    	}
    	// The URL is checked first, so a request whose URL already matches as a redirect binding
    	// never has its body read.
    	dt = TElSAMLRedirectBinding.detect(FCurrentRequest.getURL(),pkg);
    	if (dt.fpcOrdinal() == 1)
    	{
    		result = 8;
    	}
    	else
    	{
    		if (dt.fpcOrdinal() == 3)
    		{
    			result = 32;
    		}
    		else
    		{
    			byte[] message = SBXMLSAMLCore.streamToArray(FData);
    			try
    			{
    				// streamToArray may move the stream position, so FData is rewound so that
    				// later readers see the body from the start.
    				FData.setPosition(0);
    				dt = TElSAMLPOSTBinding.detect(message,pkg);
    				if (dt.fpcOrdinal() == 1)
    				{
    					result = 16;
    				}
    				else
    				{
    					String buffer = SBUtils.stringOfBytes(message);
    					// SOAP is tested on the body as a string only after the POST test on the
    					// raw bytes has failed.
    					dt = TElSAMLSOAPBinding.detect(buffer,pkg);
    					if (dt.fpcOrdinal() == 1)
    						result = 2;
    					else
    						result = 1;

    					String[] bufferRef = new String[1];
    					system.fpc_initialize_array_unicodestring(bufferRef,0);
    					bufferRef[0] = buffer;
    					SBUtils.releaseString(bufferRef);
    					buffer = bufferRef[0];
    				}
    			}
    			finally
    			{
    				byte[][] messageRef = new byte[1][];
    				system.fpc_initialize_array_dynarr(messageRef,0);
    				messageRef[0] = message;
    				// The byte copy of the body is released in finally, so it is dropped even if a
    				// detect call throws.
    				SBUtils.releaseArray(messageRef);
    				message = messageRef[0];
    			}
    		}
    	}
    	// Code 1 means no binding matched. It is turned into an EElSAMLError here rather than
    	// returned to the caller.
    	if (result == 1)
    		throw new EElSAMLError("Wrong binding type");
    	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
    		String[] message = new String[1];
    		system.fpc_initialize_array_unicodestring(message,0);
    		message[0] = "";
    		system.fpc_unicodestr_concat(message, "Result: ", SBStrUtils.intToStr(result));
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DetectRequestBindingType", message[0]);
    	}
    	return result;
    }

    /**
     * Returns the first service provider whose source ID matches id byte for byte, or null when
     * nothing matches or the list is empty.
     */
    protected final TElSAMLServiceProviderInfo findSPBySourceID(byte[] id)
    {
    	TElSAMLServiceProviderInfo result = null;
    	int i;
    	int last = 0;
    	    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
    	    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "FindSPBySourceID", "ID:");

    	    // The id is dumped with a length of 0 when it is null, so the trace call never reads
    	    // from a null array.
    	    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "FindSPBySourceID", id, 0, id != null ? id.length : 0);
    	}
    	last = FSPList.getCount() - 1;
    	if (last >= 0)
    	{
    		i = -1;
    		do
    		{
    			i++;
    			if (SBBufferUtils.compareContent(((TElSAMLServiceProviderInfo)FSPList.getItem(i)).getSourceID(),id))
    			{
    				result = (TElSAMLServiceProviderInfo)FSPList.getItem(i);
    				break;
    			}
    		}
    		while (!(last <= i));
    	}
    	return result;
    }

}
