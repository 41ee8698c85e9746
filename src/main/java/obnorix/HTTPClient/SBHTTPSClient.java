/*
 * Holds HTTP client message strings, a process-wide user agent, and a path helper that
 * percent-encodes spaces.
 */
package obnorix.HTTPClient;

import obnorix.Base.SBStrUtils;

public final class SBHTTPSClient {
	public static final byte SB_WEBSOCKET_SUCCESS = (byte) 101;


	/**
	 * Messages containing %d or %s are format templates that need a matching argument, such as an
	 * integer code for %d.
	 */
	public static final String SDNSError = "DNS error occured. Code is %d.";
	static final String SInvalidResponse = "Invalid server response. Maybe, you are connecting not to HTTP port?";
	static final String STransferDecodingError = "Error while decoding response Transfer-Encoding";
	static final String SUnknownTransferEncoding = "Unknown encoding in Transfer-Encoding header";
	public static final String SInvalidDigestResponse = "Cannot get valid Digest response from server.";
	public static final String SInvalidNegotiateResponse = "Cannot get valid Negotiate response from server.";
	public static final String SSocketError = "Socket error occured. Code is %d.";
	public static final String SCannotSend = "Cannot perform \"send\" on socket.";
	public static final String SInvalidDate = "Invalid date/time value";
	static final String SCannotParseGZHeader = "Invalid GZIP header.";
	static final String SMultipartResponseContentType = "multipart/";
	static final String SInvalidDateTime = "Invalid date/time parameter";
	static final String SInvalidProtocol = "Unsupported protocol name (%s) specified in URL";

	/**
	 * Shared by all callers in the process; a set replaces the value for every later get.
	 */
	static String HTTPUserAgent;

	/**
	 * Calls stringReplace only when stringIndexOf gives a position of at least 1 for a space; for
	 * example "/my file.txt" becomes "/my%20file.txt", while a path with no space comes back
	 * unchanged.
	 */
	static final String safePath(String path) {
		String tempPath = path;
		if (SBStrUtils.stringIndexOf(path, (char) 0x20) >= 1) {
			tempPath = SBStrUtils.stringReplace(path, " ", "%20");

		} // if
		return tempPath;

	}

	
	public static final void httpSetUserAgent(String value) {
		HTTPUserAgent = value;
	}

	
	public static final String httpGetUserAgent() {
		String tempResult;
		// A null or empty agent falls back to "ObnoRix".
		if (!(SBStrUtils.stringIsEmpty(HTTPUserAgent))) {
			tempResult = HTTPUserAgent;
		} else {
			tempResult = "ObnoRix";
		} // else
		return tempResult;

	}

	private static final void finalizeImplicit() {



	}
}
