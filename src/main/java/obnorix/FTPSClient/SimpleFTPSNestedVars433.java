/*
 * Package-private record with a single public TElSimpleFTPSClient owner field.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SimpleFTPSNestedVars433 extends FpcBaseRecordType
{
	public SimpleFTPSNestedVars433()
	{
	}

	public TElSimpleFTPSClient owner;
}
