/*
 * Holds a TElUMAC owner, a byte array In_Buf and an int StartIndex.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class UMACFrame30 extends FpcBaseRecordType
{
	public int StartIndex;
	public byte[] In_Buf;
	public TElUMAC owner;
}
