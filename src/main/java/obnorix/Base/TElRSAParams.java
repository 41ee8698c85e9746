/*
 * A record that holds an RSA modulus and public key as byte arrays.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElRSAParams extends FpcBaseRecordType
{
	public byte[] RSAModulus;
	public byte[] RSAPublicKey;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType target)
	{
		TElRSAParams dest = (TElRSAParams)target;

		// Only references are assigned, so afterwards the target and the source share the same
		// arrays.
		dest.RSAModulus = RSAModulus;
		dest.RSAPublicKey = RSAPublicKey;
	}

	public final void fpcInitializeRec()
	{
		RSAModulus = new byte[0];
		RSAPublicKey = new byte[0];
	}

}
