/*
 * Package-private record holding one TElFTPSTransferManager reference named self.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SimpleFTPSNestedVars908 extends FpcBaseRecordType
{
	public SimpleFTPSNestedVars908()
	{
	}

	public TElFTPSTransferManager self;
}
