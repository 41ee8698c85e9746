package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds state shared with a nested routine; owner is the enclosing client.
 */
final class PerformRequestNestedVars extends FpcBaseRecordType {
	/**
	 * Starts null; nothing in this record assigns it.
	 */
	public TElHTTPSClient owner;

	public PerformRequestNestedVars() {
	}
}
