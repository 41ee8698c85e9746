package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.HTTPCommon.TSBHTTPMultipartMode;

/**
 * Shared state for a nested routine; MultipartMode starts as form data unless it is changed.
 */
final class NestedVars264 extends FpcBaseRecordType {
	public TElHTTPSClient owner;
	public TSBHTTPMultipartMode MultipartMode = TSBHTTPMultipartMode.hmpFormData;
	// Charset as block-scope variable:
	public String Charset;

	public NestedVars264() {
	}
}
