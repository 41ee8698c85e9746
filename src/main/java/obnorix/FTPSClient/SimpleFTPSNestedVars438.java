/*
 * Package-private record exposing one mutable TElSimpleFTPSClient field named owner.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SimpleFTPSNestedVars438 extends FpcBaseRecordType
{
	public SimpleFTPSNestedVars438()
	{
	}
	public TElSimpleFTPSClient owner;
}
