package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TElSSLClient.tls1PrepareExtensions shared with deactivateExtension; it holds no locals.
 */
final class ExtensionDeactivateScope extends FpcBaseRecordType
{
	public ExtensionDeactivateScope()
	{
	}
}
