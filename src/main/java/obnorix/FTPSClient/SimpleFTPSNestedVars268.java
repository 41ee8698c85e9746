/*
 * Package-private record whose only field is a TElSimpleFTPSClient owner reference.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SimpleFTPSNestedVars268 extends FpcBaseRecordType
{
	public SimpleFTPSNestedVars268()
	{
	}

	public TElSimpleFTPSClient owner;
}
