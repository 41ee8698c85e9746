package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TElSSLClient.ssl3ValidateKeyExchangeSignature shared with its hash translation helpers; it holds no locals.
 */
final class SBSSLClientNestedVars extends FpcBaseRecordType
{
	public SBSSLClientNestedVars()
	{
	}
}
