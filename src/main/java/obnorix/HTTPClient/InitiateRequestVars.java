package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds state shared with a nested routine; self is the enclosing client.
 */
final class InitiateRequestVars extends FpcBaseRecordType {
	/**
	 * Starts null; nothing in this record assigns it.
	 */
	public TElHTTPSClient self;

	public InitiateRequestVars() {
	}
}
