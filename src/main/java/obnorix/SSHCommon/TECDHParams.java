/*
 * Holds the curve identifier and the D, QX, QY, Q and K byte arrays of an elliptic curve
 * Diffie-Hellman exchange. fpcInitializeRec sets every array to empty and leaves CurveID alone.
 * fpcDeepCopy copies CurveID and the array references, so the arrays end up shared.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

/**
* <p>Represents parameters of the elliptic curve Diffie-Hellman key 
* exchange.</p>
*/
public  final class TECDHParams extends FpcBaseRecordType 
{
	public int CurveID;
	public byte[] D;
	public byte[] QX;
	public byte[] QY;
	public byte[] Q;
	public byte[] K;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public final void fpcDeepCopy(FpcBaseRecordType __dest)
	{
		TECDHParams dest = (TECDHParams) __dest;
		dest.CurveID = CurveID ;
		dest.D = D ;
		dest.QX = QX ;
		dest.QY = QY ;
		dest.Q = Q ;
		dest.K = K ;
	}
	
	public final void fpcInitializeRec()
	{
		D = new byte[0];
		QX = new byte[0];
		QY = new byte[0];
		Q = new byte[0];
		K = new byte[0];
	}
}
