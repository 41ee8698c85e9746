/*
 * Holds a TElPKCS7Signer plus an int size and byte buffer, each with an outer-prefixed twin.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class PKCS7Frame733 extends FpcBaseRecordType
{
	public int Sz;
	public int outerSz;
	public TElPKCS7Signer SignerInfo;
	public byte[] Buf;
	public byte[] outerBuf;
}
