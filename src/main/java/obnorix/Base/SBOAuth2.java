/*
 * Holds the fixed strings of an OAuth 2.0 client: protocol parameter and error names, HTTP header
 * names, media types, numeric error codes and user-facing message templates. It also provides
 * static text helpers that pull the query or fragment out of a URL and read one parameter from a
 * query string or a header value. Two further helpers read and write "Name: value" lines kept in a
 * TElStringList. Positions passed to and returned by SBStrUtils here are 1-based, and a result
 * below 1 means "not found". The class keeps no mutable state, since every field is static final,
 * so the helpers can be called in any order.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBOAuth2
{
	/**
	 * Some values repeat under different constants because they fill different roles: "password"
	 * is both a grant_type value and a parameter name, "refresh_token" is both a grant type and a
	 * field name, and "code" is both a response_type value and a parameter name.
	 */
	static final String CAccessToken = "access_token";

	static final String CApplicationJson = "application/json";

	static final String CApplicationJs = "application/js";

	static final String CApplicationJavaScript = "application/javascript";

	static final String CApplicationXJavaScript = "application/x-javascript";

	static final String CAuthorization = "Authorization";

	static final String CAuthorizationBearer = "Bearer";

	static final String CAuthorizationBasic = "Basic";

	static final String CCacheControl = "Cache-Control";

	static final String CCharset = "charset";

	static final String CClientId = "client_id";

	static final String CClientSecret = "client_secret";

	static final String CCode = "code";

	static final String CCodeChallenge = "code_challenge";

	static final String CCodeChallengeMethod = "code_challenge_method";

	static final String CCodeVerifier = "code_verifier";

	static final String CContentLength = "Content-Length";

	static final String CContentType = "Content-Type";

	static final String CError = "error";

	static final String CErrorAccessDenied = "access_denied";

	static final String CErrorDescription = "error_description";

	static final String CErrorInvalidClient = "invalid_client";

	static final String CErrorInvalidGrant = "invalid_grant";

	static final String CErrorInvalidRequest = "invalid_request";

	static final String CErrorInvalidScope = "invalid_scope";

	static final String CErrorServerFailure = "server_error";

	static final String CErrorTemporaryUnavailable = "temporarily_unavailable";

	static final String CErrorUnauthorizedClient = "unauthorized_client";

	static final String CErrorUnsupportedGrantType = "unsupported_grant_type";

	static final String CErrorUnsupportedResponseType = "unsupported_response_type";

	static final String CErrorUri = "error_uri";

	static final String CExpiresIn = "expires_in";

	static final String CGrantType = "grant_type";

	static final String CGrantTypeAuthorizationCode = "authorization_code";

	static final String CGrantTypeClientCredentials = "client_credentials";

	static final String CGrantTypePassword = "password";

	static final String CGrantTypeRefreshToken = "refresh_token";

	static final String CIdToken = "id_token";

	static final String CLocation = "Location";

	/**
	 * CMaxAge0 and CNoStore are directive values for the Cache-Control header, not header names.
	 */
	static final String CMaxAge0 = "max-age=0";

	static final String CNoStore = "no-store";

	static final String CPassword = "password";

	static final String CRedirectUri = "redirect_uri";

	static final String CRefreshToken = "refresh_token";

	static final String CResponseType = "response_type";

	static final String CResponseTypeCode = "code";

	static final String CResponseTypeToken = "token";

	static final String CS256 = "S256";

	static final String CScope = "scope";

	static final String CState = "state";

	static final String CTextJavaScript = "text/javascript";

	static final String CTokenType = "token_type";

	static final String CUTF8 = "utf-8";

	static final String CUrlEncoded = "application/x-www-form-urlencoded";

	static final String CUserName = "username";

	public static final short ERROR_OAUTH2_ERROR_FLAG = 0x800;

	public static final int ERROR_FACILITY_OAUTH2 = 0x2A000;

	/**
	 * Each code ORs the facility, a flag and a small index; for example 0x2A000 | 0x800 | 1 gives
	 * 0x2A801, and the client-side codes run from 0x2A801 to 0x2A808.
	 */
	public static final int SB_OAUTH2_ERROR_INVALID_HTTP_CODE = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_ERROR_FLAG | 1);

	public static final int SB_OAUTH2_ERROR_INVALID_RESPONSE_FORMAT = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_ERROR_FLAG | 2);

	public static final int SB_OAUTH2_ERROR_INVALID_STATE_PARAMETER = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_ERROR_FLAG | 3);

	public static final int SB_OAUTH2_ERROR_NO_CODE_RECEIVED = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_ERROR_FLAG | 4);

	public static final int SB_OAUTH2_ERROR_NO_REFRESH_TOKEN = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_ERROR_FLAG | 5);

	public static final int SB_OAUTH2_ERROR_INVALID_PARAMETER = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_ERROR_FLAG | 6);

	public static final int SB_OAUTH2_ERROR_INVALID_HTTP_HEADER = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_ERROR_FLAG | 7);

	public static final int SB_OAUTH2_ERROR_SOCKET_ERROR = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_ERROR_FLAG | 8);

	/**
	 * 0x900 holds the 0x800 bit plus 0x100, so server-reported codes run from 0x2A900 to 0x2A90A
	 * and differ from the client-side codes only in the 0x100 bit.
	 */
	public static final short ERROR_OAUTH2_SERVER_ERROR_FLAG = 0x900;

	/**
	 * Indices 1 to 10 follow the same order as the ten server error-value constants, from
	 * access_denied to unsupported_response_type; index 0 has no matching string.
	 */
	public static final int SB_OAUTH2_SERVER_ERROR_UNKNOWN = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_SERVER_ERROR_FLAG | 0);

	public static final int SB_OAUTH2_SERVER_ERROR_ACCESS_DENIED = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_SERVER_ERROR_FLAG | 1);

	public static final int SB_OAUTH2_SERVER_ERROR_INVALID_CLIENT = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_SERVER_ERROR_FLAG | 2);

	public static final int SB_OAUTH2_SERVER_ERROR_INVALID_GRANT = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_SERVER_ERROR_FLAG | 3);

	public static final int SB_OAUTH2_SERVER_ERROR_INVALID_REQUEST = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_SERVER_ERROR_FLAG | 4);

	public static final int SB_OAUTH2_SERVER_ERROR_INVALID_SCOPE = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_SERVER_ERROR_FLAG | 5);

	public static final int SB_OAUTH2_SERVER_ERROR_SERVER_FAILURE = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_SERVER_ERROR_FLAG | 6);

	public static final int SB_OAUTH2_SERVER_ERROR_TEMPORARILY = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_SERVER_ERROR_FLAG | 7);

	public static final int SB_OAUTH2_SERVER_ERROR_UNAUTH_CLIENT = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_SERVER_ERROR_FLAG | 8);

	public static final int SB_OAUTH2_SERVER_ERROR_UNSUPPORTED_GRANT = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_SERVER_ERROR_FLAG | 9);

	public static final int SB_OAUTH2_SERVER_ERROR_UNSUPPORTED_RESPONSE = (ERROR_FACILITY_OAUTH2 | ERROR_OAUTH2_SERVER_ERROR_FLAG | 10);

	static final String SEmptyCustomParamName = "Name of custom parameter must not be empty";

	static final String SErrorAccessDenied = "Access Denied";

	static final String SErrorInvalidClient = "Invalid Client";

	static final String SErrorInvalidGrant = "Invalid Grant";

	static final String SErrorInvalidRequest = "Invalid Request";

	static final String SErrorInvalidScope = "Invalid Scope";

	static final String SErrorServerFailure = "Server Failure";

	static final String SErrorTemporaryUnavailable = "Temporarily Unavailable";

	static final String SErrorUnauthorizedClient = "Unauthorized Client";

	static final String SErrorUnsupportedGrantType = "Unsupported Grant Type";

	static final String SErrorUnsupportedResponseType = "Unsupported Response Type";

	static final String SIncompleteHttpHeader = "Incomplete HTTP header received";

	static final String SInvalidAccessToken = "Invalid access token value type";

	/**
	 * Templates with %s or %d need their arguments supplied in the order the placeholders appear.
	 */
	static final String SInvalidContentType = "Invalid response content type: %s";

	static final String SInvalidErrorDescription = "Invalid error description value type";

	static final String SInvalidErrorSpecifier = "Invalid error specified value type";

	static final String SInvalidErrorUri = "Invalid error URI value type";

	static final String SInvalidExpiresType = "Invalid expires value type";

	/**
	 * The first %d is the code received, the second the code expected.
	 */
	static final String SInvalidHttpCode = "Invalid HTTP response code received (%d) while %d expected";

	static final String SInvalidJsonRoot = "JSON root entity must be an object";

	static final String SInvalidRefreshToken = "Invalid refresh token value type";

	static final String SInvalidResponseFormat = "Invalid OAuth response format: %s";

	static final String SInvalidScope = "Invalid scope value type";

	static final String SInvalidStateParameter = "Invalid state parameter value";

	static final String SInvalidTokenType = "Invalid token type value type";

	static final String SNoAccessToken = "No access token returned by authorization server";

	static final String SNoContentType = "No content type specified in the response header";

	static final String SNoContentTypeField = "No Content-Type field in the response";

	static final String SNoErrorSpecifier = "No error specifier received";

	static final String SNoLocationField = "No Location field in the response";

	static final String SNoQueryOrFragmentUrlPart = "No authorization result data";

	static final String SNoRefreshToken = "No refresh token returned by authorization server";

	static final String SNoTokenType = "No token type returned by authorization server";

	static final String SRedirectReceiverCannotAccept = "Redirect receiver cannot accept incoming connection. Error: %d";

	/**
	 * Arguments are host, port, then the error number; the listen message takes the same three.
	 */
	static final String SRedirectReceiverCannotBind = "Redirect receiver cannot bind to %s:%d. Error: %d";

	static final String SRedirectReceiverCannotListen = "Redirect receiver cannot listen on %s:%d. Error: %d";

	static final String SRedirectReceiverCannotReceive = "Redirect receiver cannot receive data. Error: %d";

	static final String SRedirectReceiverCannotSend = "Redirect receiver cannot sent the response page. Error: %d";

	static final String SRedirectReceiverNotActive = "Redirect receiver is not active; call an Activate() method first";

	/**
	 * Expands to three CRLF-terminated lines: the server's error value, its description and its
	 * URI.
	 */
	static final String SServerError = "Server reports: %s\r\n" + "Description: %s\r\n" + "URI: %s\r\n";

	static final String STooLongHeaderLine = "Too long HTTP header line received. Maximum allowed length is %d bytes";

	/**
	 * The result holds the UTF-8 encoding of s as converted back by stringOfBytes, not the
	 * original characters.
	 */
	static final String utf8Encode(String s) {
		String result;

		result = SBUtils.stringOfBytes(SBStrUtils.strToUTF8(s));

		return result;
	}

	/**
	 * Each one-element array is an out-parameter that parseURL fills; only the fragment slot is
	 * read, so the rest are scratch values and the URL is parsed again on every call.
	 */
	static final String getFragmentFromURL(String URL) {
		String result = null;
		String[] scheme = new String[]{SBStrUtils.EmptyString};
		String[] username = new String[]{SBStrUtils.EmptyString};
		String[] password = new String[]{SBStrUtils.EmptyString};
		String[] server = new String[]{SBStrUtils.EmptyString};
		short[] port = new short[]{0};
		String[] path = new String[]{SBStrUtils.EmptyString};
		String[] parameters = new String[]{SBStrUtils.EmptyString};
		String[] fragment = new String[]{SBStrUtils.EmptyString};

		// Fragment is passed before parameters here, the same order used in getQueryFromURL.
		SBStrUtils.parseURL(URL, true, scheme, username, password, server, port, path, fragment, parameters, "");
		result = fragment[0];

		return result;
	}

	/**
	 * Works like getFragmentFromURL but returns the parameters slot instead of the fragment.
	 */
	static final String getQueryFromURL(String URL) {
		String result = null;
		String[] scheme = new String[]{SBStrUtils.EmptyString};
		String[] username = new String[]{SBStrUtils.EmptyString};
		String[] password = new String[]{SBStrUtils.EmptyString};
		String[] server = new String[]{SBStrUtils.EmptyString};
		short[] port = new short[]{0};
		String[] path = new String[]{SBStrUtils.EmptyString};
		String[] parameters = new String[]{SBStrUtils.EmptyString};
		String[] fragment = new String[]{SBStrUtils.EmptyString};

		SBStrUtils.parseURL(URL, true, scheme, username, password, server, port, path, fragment, parameters, "");
		result = parameters[0];

		return result;
	}

	/** Returns the value of a query parameter, matching the name case-insensitively. */
	static final String getQueryParam(String query, String paramName) {
		// Returns an empty string both when the name is missing and when its value is empty, so
		// callers cannot tell the two apart; the value is not URL-decoded.
		String result = SBStrUtils.EmptyString;
		// The search runs on a lowercased copy, but the value is cut from the original query, so
		// it keeps its case.
		String lcQuery = SBStrUtils.stringToLowerInvariant(query);
		String[] nameWithEqSign = new String[]{""};

		nameWithEqSign[0] = "";
		system.fpc_unicodestr_concat(nameWithEqSign, SBStrUtils.stringToLowerInvariant(paramName), "=");
		int pos = 1;
		while (true) {
			pos = SBStrUtils.stringIndexOf(lcQuery, nameWithEqSign[0], pos);
			if (pos < 1) {
				break;
			}

			// a match counts only at the start or right after '&' or '?'
			if (pos != 1) {
				// pos is 1-based, so pos - 2 is the 0-based index of the character just before the
				// match. Example: in "xa=2&a=3" for "a", the match at 2 follows 'x' and is
				// skipped. The search resumes at 3 and finds 6, which follows '&'.
				char prevChar = query.charAt(pos - 2);
				if (prevChar != '&' && prevChar != '?') {
					pos++;
					continue;
				}
			}

			// Moves past "name=" to the first character of the value. In the example, 6 + 2 = 8.
			pos += nameWithEqSign[0] != null ? nameWithEqSign[0].length() : 0;
			// The value ends at the next '&'. With no '&' it runs to the end, so the example
			// yields "3".
			int endPos = SBStrUtils.stringIndexOf(lcQuery, '&', pos);
			if (endPos < 1) {
				result = SBStrUtils.stringSubstring(query, pos);
			}
			else {
				result = SBStrUtils.stringSubstring(query, pos, endPos - pos);
			}

			break;
		}

		return result;
	}

	/**
	 * Finds the first line whose text before the colon equals the name, with
	 * case-insensitive matching. Returns an empty string when no line matches.
	 */
	static final String getHeaderByName(TElStringList headers, String name) {
		// Only the first matching line is used, and later duplicates are ignored.
		String result = null;
		result = "";

		for (int i = 0, last = headers.getCount() - 1; i <= last; i++) {
			String line = headers.getString(i);
			int nameLen = 0;
			if (name == null) {
				nameLen = 0;
			}
			else {
				nameLen = name.length();
			}

			int lineLen;
			if (line == null) {
				lineLen = 0;
			}
			else {
				lineLen = line.length();
			}

			// lineLen > nameLen keeps charAt(nameLen) in range. A line equal to the name, or
			// lacking the colon right after it, does not match.
			if (lineLen > nameLen && SBStrUtils.stringStartsWith(line, name, true) && line.charAt(nameLen) == ':') {
				// skip the name and the colon
				nameLen += 2;
				result = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(line, nameLen));

				break;
			}
		}

		return result;
	}

	/**
	 * Replaces the first line whose name matches, keeping its position, or appends "name: value"
	 * at the end when none does. Later duplicate lines are left as they are.
	 */
	static final void setHeaderByName(TElStringList headers, String name, String value) {
		boolean setAlready;
		setAlready = false;
		for (int i = 0, last = headers.getCount() - 1; i <= last; i++) {
			String line = headers.getString(i);
			int nameLen = 0;
			if (name == null) {
				nameLen = 0;
			}
			else {
				nameLen = name.length();
			}

			int lineLen;
			if (line == null) {
				lineLen = 0;
			}
			else {
				lineLen = line.length();
			}

			// This uses an exact, case-sensitive match, which getHeaderByName also accepts, so a
			// header set here can be read back there.
			if (lineLen > nameLen && SBStrUtils.stringStartsWith(line, name) && line.charAt(nameLen) == ':') {
				// A line that differs from the name only in case does not match here, so a new
				// line is appended instead of replacing it.
				String[] resultHdr = new String[]{""};

				resultHdr[0] = "";
				system.fpc_unicodestr_concat_multi(resultHdr, new String[]{name, ": ", value});
				headers.setString(i, resultHdr[0]);
				setAlready = true;

				break;
			}
		}

		if (!setAlready) {
			String[] resultHdr = new String[]{""};

			resultHdr[0] = "";
			system.fpc_unicodestr_concat_multi(resultHdr, new String[]{name, ": ", value});
			headers.add(resultHdr[0]);
		}
	}

	/** Returns the value of a header parameter; with an empty name, the part before the first ';'. */
	static final String getHeaderParam(String headerStr, String paramName) {
		String result = null;
		// With a non-empty name, the code finds "name=" case-insensitively and returns the raw
		// text up to the next ';' or the end. It does no trimming and no quote removal, and
		// returns an empty string when absent.
		if (!SBStrUtils.stringIsEmpty(paramName)) {
			String lcStr = SBStrUtils.stringToLowerInvariant(headerStr);

			String[] paramNameWithEqSign = new String[]{""};

			paramNameWithEqSign[0] = "";
			system.fpc_unicodestr_concat(paramNameWithEqSign, SBStrUtils.stringToLowerInvariant(paramName), "=");
			result = SBStrUtils.EmptyString;
			for (int i = 1; ; i++) {
				i = SBStrUtils.stringIndexOf(lcStr, paramNameWithEqSign[0], i);
				if (i < 1) {
					break;
				}

				// a match counts only at the start or right after ' ' or ';'
				if (i != 1) {
					// 32 is a space and 59 is ';'. A match elsewhere, such as inside "xcharset=",
					// is skipped, and the loop's i++ restarts the search one character later.
					if (headerStr.charAt(i - 2) != (char)32 && headerStr.charAt(i - 2) != (char)59) {
						continue;
					}
				}

				// Example: in "text/html; charset=UTF-8", "charset=" is found at 12 after a space.
				// i becomes 12 + 8 = 20, no ';' follows, and the value is "UTF-8", keeping the
				// original case.
				i += paramNameWithEqSign[0] != null ? paramNameWithEqSign[0].length() : 0;
				int j = SBStrUtils.stringIndexOf(lcStr, (char)59, i);
				if (j < 1) {
					result = SBStrUtils.stringSubstring(headerStr, i);
				}
				else {
					result = SBStrUtils.stringSubstring(headerStr, i, j - i);
				}

				break;
			}
		}
		else {
			// With an empty name the text before the first ';' is returned untrimmed, so
			// "text/html; charset=UTF-8" gives "text/html". Without a ';' the whole header comes
			// back.
			int j = SBStrUtils.stringIndexOf(headerStr, (char)59);
			result = j >= 1 ? SBStrUtils.stringSubstring(headerStr, 1, j - 1) : headerStr;
		}

		return result;
	}

}
