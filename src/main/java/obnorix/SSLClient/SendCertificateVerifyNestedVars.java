package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame shared with the hash translation helpers of TElSSLClient.tls1SendCertificateVerify; it holds no locals.
 */
final class SendCertificateVerifyNestedVars extends FpcBaseRecordType
{
	public SendCertificateVerifyNestedVars()
	{
	}
}
