package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds state shared with a nested routine; $self is the enclosing client.
 */
final class $SBHTTPSClient$$_fpc_nestedvars$201 extends FpcBaseRecordType {
	/**
	 * Starts null; nothing in this record assigns it.
	 */
	public TElHTTPSClient $self;

	public $SBHTTPSClient$$_fpc_nestedvars$201() {
	}
}
