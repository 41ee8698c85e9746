package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame shared with the hash translation helpers of TElSSLClient.ssl3ValidateKeyExchangeSignature; it holds no locals.
 */
final class ValidateKeyExchangeSignatureNestedVars extends FpcBaseRecordType
{
	public ValidateKeyExchangeSignatureNestedVars()
	{
	}
}
