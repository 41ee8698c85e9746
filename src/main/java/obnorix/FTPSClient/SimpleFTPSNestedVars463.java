/*
 * Package-private record holding two TElCustomFileSystemAdapter references, both null after
 * construction.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElCustomFileSystemAdapter;

final class SimpleFTPSNestedVars463 extends FpcBaseRecordType
{
	public SimpleFTPSNestedVars463()
	{
	}

	public TElCustomFileSystemAdapter FSAdapter, hiddenFSAdapter;
}
