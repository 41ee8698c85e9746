/*
 * Package-private record grouping a TElSimpleFTPSClient owner with two host strings and two ports.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SimpleFTPSNestedVars267 extends FpcBaseRecordType
{
	public SimpleFTPSNestedVars267()
	{
	}

	public TElSimpleFTPSClient owner;
	public String host, hiddenHost;
	public int port, hiddenPort;
}
