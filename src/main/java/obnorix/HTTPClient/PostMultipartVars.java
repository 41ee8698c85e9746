package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.HTTPCommon.TSBHTTPMultipartMode;

/**
 * Shared state for a nested routine; MultipartMode starts as form data unless it is changed.
 */
final class PostMultipartVars extends FpcBaseRecordType {
	/**
	 * self and Charset both start null, and Charset is not an empty string.
	 */
	public TElHTTPSClient self;
	public TSBHTTPMultipartMode MultipartMode = TSBHTTPMultipartMode.hmpFormData;
	// Charset as block-scope variable:
	public String Charset;

	public PostMultipartVars() {
	}
}
