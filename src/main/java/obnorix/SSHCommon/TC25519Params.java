/*
 * Holds the PrivateKey, PublicKey and K byte arrays of a Curve25519 key exchange as a record.
 * fpcInitializeRec sets all three to empty arrays. fpcDeepCopy assigns the array references, so
 * source and destination share the same arrays.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

/**
* <p>Represents parameters of the Diffie-Hellman KEX using the Curve25519
* function.</p>
*/
public  final class TC25519Params extends FpcBaseRecordType 
{
	public byte[] PrivateKey;
	public byte[] PublicKey;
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
		TC25519Params dest = (TC25519Params) __dest;
		dest.PrivateKey = PrivateKey ;
		dest.PublicKey = PublicKey ;
		dest.K = K ;
	}
	
	public final void fpcInitializeRec()
	{
		PrivateKey = new byte[0];
		PublicKey = new byte[0];
		K = new byte[0];
	}
}
