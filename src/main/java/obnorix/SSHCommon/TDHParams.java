/*
 * Holds the six TLInt values of a Diffie-Hellman key exchange as a record: P, G, Q, X, E and K.
 * fpcDeepCopy assigns the references, so both records then point at the same TLInt objects.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TLInt;

/**
* Represents parameters of the Diffie-Hellman key exchange algorithms.
*/
public  final class TDHParams extends FpcBaseRecordType   
{
	
	public TLInt P;
	public TLInt G;
	public TLInt Q;
	public TLInt X;
	public TLInt E;
	public TLInt K;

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
		TDHParams dest = (TDHParams) __dest;
		dest.P = P ;
		dest.G = G ;
		dest.Q = Q ;
		dest.X = X ;
		dest.E = E ;
		dest.K = K ;
	}
	

}
