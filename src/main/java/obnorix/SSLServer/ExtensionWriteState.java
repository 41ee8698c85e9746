package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElSSLServer.tls1WriteExtensions: the extension block built and the empty block that resets it.
 */
final class ExtensionWriteState extends FpcBaseRecordType
{
	public byte[] hiddenExtensions;
	public byte[] Extensions;

	public ExtensionWriteState()
	{
	}
}
