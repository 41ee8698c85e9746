/*
 * Holds byte arrays Buf and NH_Key, and ints K, D, Kx and Dx, each with an outer-prefixed twin.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class UMACFrame122 extends FpcBaseRecordType
{
	public byte[] Buf;
	public int outerKx;
	public int Kx;
	public int D;
	public int outerK;
	public int K;
	public int outerD;
	public byte[] NH_Key;
	public int outerDx;
	public int Dx;
}
