/*
 * Package-private record pairing a TElSimpleFTPSClient owner with one boolean flag that is false
 * until set.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SimpleFTPSNestedVars319 extends FpcBaseRecordType
{
	public SimpleFTPSNestedVars319()
	{
	}

	public TElSimpleFTPSClient owner;
	public boolean EstablishDataConnection;
}
