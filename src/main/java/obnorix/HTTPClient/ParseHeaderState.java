package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds state shared with a nested routine; client is the enclosing client.
 */
final class ParseHeaderState extends FpcBaseRecordType {
	/**
	 * Starts null; nothing in this record assigns it.
	 */
	public TElHTTPSClient client;

	public ParseHeaderState() {
	}
}
