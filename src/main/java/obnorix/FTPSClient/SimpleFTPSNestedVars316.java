/*
 * Package-private record carrying one TElSimpleFTPSClient field, owner, which is null until
 * assigned.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SimpleFTPSNestedVars316 extends FpcBaseRecordType
{
	public SimpleFTPSNestedVars316()
	{
	}

	public TElSimpleFTPSClient owner;
}
