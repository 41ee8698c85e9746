package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Each flag has a hidden twin so the outer and block-scope values can be kept apart.
 */
final class ExchangeState extends FpcBaseRecordType {
	// Hidden var:
	public boolean hiddenReqWithBody;
	// ReqWithBody as block-scope variable:
	public boolean ReqWithBody;
	// Hidden var:
	public boolean hiddenCloseOK;
	// CloseOK as block-scope variable:
	public boolean CloseOK;

	/**
	 * Starts null, and all four flags start false as Java defaults them.
	 */
	public TElHTTPSClient owner;

	public ExchangeState() {
	}
}
