/*
 * Holds message and page-template constants plus static helpers for an HTTPS server. The helpers
 * parse filter strings, take the path from a URL, strip a query, find a session ID among request
 * cookies, produce random bytes and map status codes to reason phrases. The helpers do not call
 * one another. Two of them, extractSessionID and generateRandomArray, share the three private
 * label fields, which they pass to the global dumper when it is set with a nonzero level. Out
 * parameters are modelled as single-element arrays that the caller allocates and reads back after
 * the call.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBDumperDetailLevel;

public final class SBHTTPSServer 
{
    final static String SAuthRealm = "ObnoRix";
	/**
	 * The %NAME% markers (form action, field names, CSRF field and token) are plain text here, and
	 * nothing in this class fills them in.
	 */
	final static String SAuthFormTemplate = "<html><head><title>HTTP Login Page</title></head><body><center><h1>Enter login credentials</h2><form action=\"%URL%\" method=\"POST\">Login:<br/><input type=\"text\" name=\"%LOGIN%\"/><br/>Password:<br/><input type=\"password\" name=\"%PASSWORD%\"/><br/><input type=\"hidden\" name=\"%CSRF%\" value=\"%CSRF_TOKEN%\"/><input type=\"submit\" value=\"Login\"/></form></center></body></html>";
	final static String SConfirmPageTemplate = "<html><head><title>ObnoRix OAuth2 Confirmation Page</title></head><body><center><h1>An application would like to connect to your account!</h1><h2>The application %APPNAME% would like the ability to access:</h2><h3>%SCOPE%</h3><button type=\"button\" id=\"yes\">Yes</button><button type=\"button\" id=\"no\">No</button></center><script>document.getElementById('yes').onclick = function() {window.location = \"%ALLOW_URL%\";};document.getElementById('no').onclick = function() {window.location = \"%DENY_URL%\";};</script></body></html>";
	final static String SAuthRealmNotSet = "Unable to authorize the user: AuthRealm property value not set";
    final static String SOnVerifyUserAuthInfoNotSet = "Unable to authorize the user: OnVerifyUserAuthInfo event handler has not been assigned.";
    final static String SOnGetUserDigestAuthInfoNotSet = "Unable to authorize the user using Digest authentication: OnGetUserDigestAuthInfo event handler has not been assigned.";
	/**
	 * Format string taking, in order, the access token, the expiry as an integer, the refresh
	 * token and the token type; only expires_in is unquoted, so it must be numeric.
	 */
	final static String SJsonAccessToken = "{\"access_token\":\"%s\", \"expires_in\":%d, \"refresh_token\":\"%s\", \"token_type\":\"%s\"}";
	final static String SJsonInvalidRequest = "{\"error\":\"invalid_request\"}";
	final static String SInvalidRequest = "Invalid client request.";
	final static String SUnknownOAuth2Client = "Unknown OAuth2 client request";
	final static String SNoSessionCreated = "No session exists for current user to initialize OAuth2";
	final static String SWrongRequestFilterFormat = "Wrong request filter string format";
	final static String SWrongResponseFilterFormat = "Wrong response filter string format";
	final static String SWrongConnectionId = "Wrong HTTP(S) connection ID";
	final static String SMethodNotSupportedInWSMode = "The method can not be invoked in WebSockets mode";
	final static String SMethodSupportedInWSMode = "The method can be invoked only in WebSockets mode";
	final static String SInvalidMultipartFormContent = "Error parsing multipart/form-data content.";

	/**
	 * Returns the text between the first '[' and the first ']' of filter, and throws
	 * EElSimpleHTTPSServerError with errorMessage when the first ']' is not after the first '['.
	 */
	final static String extractFilterIndex(String filter,
		String errorMessage)
	{
		String result = "";
		int startIndex = SBStrUtils.stringIndexOf(filter, '[');
		int endIndex = SBStrUtils.stringIndexOf(filter, ']');
		// Distance between the brackets: for "req[12]" it is 3, so the 2 characters after '[' give
		// "12", while "[]" gives a distance of 1 and an empty result rather than an error.
		int lenIndex = endIndex - startIndex;
		if (lenIndex < 1)
		{
			throw new EElSimpleHTTPSServerError(errorMessage);
		}
		
		result = SBStrUtils.stringSubstring(filter, startIndex + 1, lenIndex - 1);
		return result;
	}
	
	/**
	 * Returns sourceURL unchanged when it already begins with '/'; otherwise, null included, it
	 * goes to parseURL and only the path component is returned, while scheme, credentials, host,
	 * port, query and fragment are discarded.
	 */
	final static String urlExtractPath(String sourceURL)
	{
		if (sourceURL == null || !(sourceURL.length() > 0 && sourceURL.charAt(0) == '/'))
		{
			String scheme = "";
			String user = "";
			String password = "";
			String host = "";
			short port = 0;
			String path = "";
			String query = "";
			String fragment = "";
			// Each one-element array is an out parameter for parseURL and is read back after the
			// call.
			String[] schemeIn1 = new String[1];
			system.fpc_initialize_array_unicodestring(schemeIn1, 0);
			schemeIn1[0] = scheme;
			String[] userIn2 = new String[1];
			system.fpc_initialize_array_unicodestring(userIn2, 0);
			userIn2[0] = user;
			String[] passwordIn3 = new String[1];
			system.fpc_initialize_array_unicodestring(passwordIn3, 0);
			passwordIn3[0] = password;
			String[] hostIn4 = new String[1];
			system.fpc_initialize_array_unicodestring(hostIn4, 0);
			hostIn4[0] = host;
			short[] portIn5 = new short[1];
			portIn5[0] = port;
			String[] pathIn6 = new String[1];
			system.fpc_initialize_array_unicodestring(pathIn6, 0);
			pathIn6[0] = path;
			String[] queryIn7 = new String[1];
			system.fpc_initialize_array_unicodestring(queryIn7, 0);
			queryIn7[0] = query;
			String[] fragmentIn8 = new String[1];
			system.fpc_initialize_array_unicodestring(fragmentIn8, 0);
			fragmentIn8[0] = fragment;
			SBStrUtils.parseURL(sourceURL, true, schemeIn1, userIn2, passwordIn3, hostIn4, portIn5, pathIn6, queryIn7, fragmentIn8);
			scheme = schemeIn1[0];
			user = userIn2[0];
			password = passwordIn3[0];
			host = hostIn4[0];
			port = portIn5[0];
			path = pathIn6[0];
			query = queryIn7[0];
			fragment = fragmentIn8[0];
			return path;
		}
		else
		{
			return sourceURL;
		}
	}
	
	final static String removeURLParams(String sourceURL)
	{
		// 63 is the ASCII code of '?', which starts the query part.
		int fmPos = SBStrUtils.stringIndexOf(sourceURL,(char) 63);
		String result;
		// Only a '?' found at index 1 or later is passed to stringRemove; any other result returns
		// the URL unchanged.
		if (fmPos >= 1)
		{
			result = SBStrUtils.stringRemove(sourceURL, fmPos);
		}
		else
		{
			result = sourceURL;
		}
		
		return result;
	}
	
	/**
	 * Scans each cookie string for a name=value pair whose name equals sessionKeyName, stores the
	 * value in sessionID[0] and returns true on the first match; with no match, sessionID[0] stays
	 * SBStrUtils.EmptyString and false is returned.
	 */
	final static boolean extractSessionID(TElHTTPServerRequestParams FRequestParams,
		String sessionKeyName, String dumpEntityID, String[] sessionID)
	{
    	boolean result = false;
		sessionID[0] = null;
		sessionID[0] = SBStrUtils.EmptyString;
		// The outer tokenizer splits one cookie string on ';' or ',' and treats double-quoted text
		// as one token, so a quoted value containing a separator stays whole; quotes are kept and
		// empty pieces dropped.
		TElStringTokenizer paramsTokenizer = new TElStringTokenizer();
		try
		{
			paramsTokenizer.setDelimiters(";,");
			paramsTokenizer.setOpeningQuote((char) 34);
			paramsTokenizer.setClosingQuote((char) 34);
			paramsTokenizer.setTrimQuotes(false);
			paramsTokenizer.setTrimSpaces(true);
			paramsTokenizer.setReturnEmptyTokens(false);
			String paramName = "";
			String paramValue = "";
			// The inner tokenizer splits each piece on '=' into a name and then a value, and the
			// value is used only when a second token is returned.
			TElStringTokenizer paramTokenizer = new TElStringTokenizer();
			try
			{
            	paramTokenizer.setDelimiters("=");
            	paramTokenizer.setTrimQuotes(true);
            	paramTokenizer.setReturnEmptyTokens(true);
				// Both do-while loops step their index from 0 to count-1; the count check before
				// each loop prevents a pass over an empty list.
				int i = FRequestParams.getCookies().getCount() - 1;
				int i1 = -1;
				if (i >= 0)
				{
					// stop scanning all cookies as soon as the session key is found
					cookieLoop:
					do
					{
						i1++;
						paramsTokenizer.setSourceString(FRequestParams.getCookies().getString(i1));
						TElStringList paramsList = paramsTokenizer.getAll();
						try
						{
							int i2 = paramsList.getCount() - 1;
							int i3 = -1;
							if (i2 >= 0)
							{
								do
								{
									i3++;
									paramTokenizer.setSourceString(paramsList.getString(i3));
									String[] paramNameIn1 = new String[1];
									system.fpc_initialize_array_unicodestring(paramNameIn1, 0);
									paramNameIn1[0] = paramName;
									boolean paramNameOut1 = paramTokenizer.getNext(paramNameIn1);
									paramName = paramNameIn1[0];
									if (paramNameOut1)
									{
										String[] paramValueIn2 = new String[1];
										system.fpc_initialize_array_unicodestring(paramValueIn2, 0);
										paramValueIn2[0] = paramValue;
										boolean paramValueOut2 = paramTokenizer.getNext(paramValueIn2);
										paramValue = paramValueIn2[0];
										// For the cookie "lang=en; SID=abc" with sessionKeyName
										// SID, the pieces are "lang=en" and "SID=abc"; the first
										// name fails the comparison and the second yields "abc".
										if (paramValueOut2 && SBStrUtils.stringEquals(sessionKeyName, paramName))
										{
											sessionID[0] = paramValue;
											result = true;
											// Leaves both loops at once; the finally blocks still
											// free paramsList and both tokenizers.
											break cookieLoop;
										}
									}
								} while (!(i2 <= i3));
							}
						}
						finally
						{
							// Runs on every exit, including the labelled break, so each cookie's
							// token list is released.
							Object[] paramsListIn1 = {paramsList};
							SBUtils.freeAndNil(paramsListIn1);
							paramsList = (TElStringList) (paramsListIn1[0]);
						}
					} while (!(i <= i1));
				}
			}
			finally
			{
				Object[] paramTokenizerIn1 = {paramTokenizer};
				SBUtils.freeAndNil(paramTokenizerIn1);
				paramTokenizer = (TElStringTokenizer) (paramTokenizerIn1[0]);
			}
		}
		finally
		{
			Object[] paramsTokenizerIn1 = {paramsTokenizer};
			SBUtils.freeAndNil(paramsTokenizerIn1);
			paramsTokenizer = (TElStringTokenizer) (paramsTokenizerIn1[0]);
		}
		
		// Debug output is written only for a failed lookup, so a found session ID is never logged.
		if (!result)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, dumpEntityID, dumpEntityName, 
					unitName, "TElHTTPSServer",	"ExtractSessionID", "SessionID: " + sessionID[0] );
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, dumpEntityID, dumpEntityName, 
					unitName, "TElHTTPSServer", "ExtractSessionID", "Result: " + SBUtils.sbBoolToStr(result));
			}
		}
		
		return result;
	}
	
	/**
	 * Allocates size bytes filled by SBRandom.sbRndGenerate; size 0 gives an empty array, and a
	 * negative size makes the allocation throw NegativeArraySizeException.
	 */
	final static byte[] generateRandomArray(int size)
	{
		byte[] result = {};
		result = new byte[size];
		SBRandom.sbRndGenerate(result, 0, size);
		// When tracing is active, the whole random buffer is written to the dumper, so its
		// contents appear in the dump.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", dumpEntityName, 
				unitName, ownerClassName, "GenerateRandomArray",  "Result:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", dumpEntityName, 
				unitName, ownerClassName, "GenerateRandomArray", result, 0, (result != null) ? result.length : 0);
		}
		
		return result;
	}

	/**
	 * Returns the standard phrase for the listed status codes; codes below 100 and unlisted ones
	 * such as 306 or 418 give an empty string.
	 */
	public final static String getDefaultReasonPhrase(int responseCode)
	{
		String result = "";
		if (responseCode >= 100)
		{
			switch (responseCode)
			{
				case 100:result = "Continue";break;
				case 101:result = "Switching Protocols";break;
				case 102:result = "Processing";break;
				case 200:result = "OK";break;
				case 201:result = "Created";break;
				case 202:result = "Accepted";break;
				case 203:result = "Non-Authoritative Information";break;
				case 204:result = "No Content";break;
				case 205:result = "Reset Content";break;
				case 206:result = "Partial Content";break;
				case 207:result = "Multi-Status";break;
				case 300:result = "Multiple Choices";break;
				case 301:result = "Moved Permanently";break;
				case 302:result = "Found";break;
				case 303:result = "See Other";break;
				case 304:result = "Not Modified";break;
				case 305:result = "Use Proxy";break;
				case 307:result = "Temporary Redirect";break;
				case 400:result = "Bad Request";break;
				case 401:result = "Unauthorized";break;
				case 402:result = "Payment Required";break;
				case 403:result = "Forbidden";break;
				case 404:result = "Not Found";break;
				case 405:result = "Method Not Allowed";break;
				case 406:result = "Not Acceptable";break;
				case 407:result = "Proxy Authentication Required";break;
				case 408:result = "Request Time-out";break;
				case 409:result = "Conflict";break;
				case 410:result = "Gone";break;
				case 411:result = "Length Required";break;
				case 412:result = "Precondition Failed";break;
				case 413:result = "Request Entity Too Large";break;
				case 414:result = "Request-URI Too Large";break;
				case 415:result = "Unsupported Media Type";break;
				case 416:result = "Requested range not satisfiable";break;
				case 417:result = "Expectation Failed";break;
				case 423:result = "Locked";break;
				case 500:result = "Internal Server Error";break;
				case 501:result = "Not Implemented";break;
				case 502:result = "Bad Gateway";break;
				case 503:result = "Service Unavailable";break;
				case 504:result = "Gateway Time-out";break;
				case 505:result = "HTTP Version not supported";break;
			}
		}
		
		return result;
	}

	/**
	 * Labels passed to the dumper with each message; ownerClassName is empty, so
	 * generateRandomArray entries carry no class name, while extractSessionID names its class
	 * explicitly.
	 */
	private static String dumpEntityName = "HTTPServer";
	private static String unitName = "SBHTTPSServer";
	private static String ownerClassName = "";
}
