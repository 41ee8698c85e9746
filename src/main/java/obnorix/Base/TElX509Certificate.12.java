package obnorix.Base;

import java.io.IOException;
import java.io.OutputStream;

import org.freepascal.rtl.system;

/**
 * Certificate wrapper that keeps the parsed TBS fields in FtbsCertificate, the key material in
 * FKeyMaterial and the encoded certificate bytes in FPData.
 */
public class TElX509Certificate extends TSBBaseObject
{
	protected TElPublicKeyMaterial FKeyMaterial;
	protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
	protected byte[] FPData;

	/**
	 * Writes the private key as PKCS#8 by calling saveKeyToBufferPKCS8 twice: once with an empty
	 * buffer to learn the size, then with a buffer of that size. Nothing is written unless the
	 * second call returns 0, and that code is returned either way.
	 */
	public final int saveKeyToStreamPKCS8(OutputStream stream, String password)
		throws IOException
	{
		byte[] rawPrivKey = new byte[0];
		byte[][] buffer = new byte[1][];
		system.fpc_initialize_array_dynarr(buffer, 0);
		buffer[0] = rawPrivKey;
		int[] size = new int[1];
		int[] ms = {0};
		// first call only reports the required buffer size
		saveKeyToBufferPKCS8(buffer, ms, password);
		rawPrivKey = buffer[0];
		byte[] tmpBuffer = new byte[ms[0]];
		size[0] = ms[0];
		// The buffer is sized from ms, which holds the size reported by the first call; size is a
		// separate holder so the second call can report the length actually used.
		byte[] privKey = (byte []) system.fpc_setlength_dynarr_generic(rawPrivKey, tmpBuffer, false, true);
		byte[][] privKeyRef = new byte[1][];
		system.fpc_initialize_array_dynarr(privKeyRef, 0);
		privKeyRef[0] = privKey;
		int result = saveKeyToBufferPKCS8(privKeyRef, size, password);
		privKey = privKeyRef[0];
		if (result == 0)
			stream.write(SBUtils.byteArrayToJByteArray(privKey), 0, size[0]);

		return result;
	}


	public final boolean isKeyValid()
	{
		boolean result = false;
		// Without a private key the result is false and FKeyMaterial is not consulted.
		if (!getPrivateKeyExists())
			return result;

		result = FKeyMaterial.getValid();

		return result;
	}

	public final boolean getCanEncrypt()
	{
		return (getPublicKeyAlgorithm() == 0) || (getPublicKeyAlgorithm() == 12);
	}

	public final boolean getCanSign()
	{
		int algorithm = getPublicKeyAlgorithm();
		return (algorithm == 0) ||
			   (algorithm == 4) ||
			   (algorithm == 11) ||
			   (algorithm == 21);
	}

	public final byte getVersion()
	{
		return ((byte)((FtbsCertificate.FVersion) & 0xFF));
	}

	public final void setVersion(byte value)
	{
		FtbsCertificate.FVersion = ((byte)((value) & 0xFF));
	}

	public final byte[] getSerialNumber()
	{
		return FtbsCertificate.FSerialNumber;
	}

	public void setSerialNumber(byte[] value)
	{
		byte[] tmp = (byte[])SBBufferUtils.cloneArray(value);
		FtbsCertificate.FSerialNumber = tmp;
	}

	public final byte[] getIssuerUniqueID()
	{
		return FtbsCertificate.FIssuerUniqueID;
	}

	public final byte[] getSubjectUniqueID()
	{
		return FtbsCertificate.FSubjectUniqueID;
	}

	public final boolean getPrivateKeyExtractable()
	{
		return FKeyMaterial.getExportable();
	}

	/**
	 * For algorithm 0 the digest covers only the modulus with leading zero bytes removed, so a
	 * sign-padded modulus such as 00 C3 ... hashes the same as C3 ...; the exponent is read but
	 * not hashed. Other algorithms hash the raw SubjectPublicKeyInfo bytes.
	 */
	public final TMessageDigest160 getKeyHashSHA1()
	{
		TMessageDigest160 result = new TMessageDigest160();
		byte[] modulus = new byte[0];
		byte[] exponent = new byte[0];
		if (getPublicKeyAlgorithm() == 0)
		{
			byte[][] rsaModulus = new byte[1][];
			system.fpc_initialize_array_dynarr(rsaModulus, 0);
			rsaModulus[0] = modulus;
			int[] rsaModulusSize = {0};
			byte[][] rsaExponent = new byte[1][];
			system.fpc_initialize_array_dynarr(rsaExponent, 0);
			rsaExponent[0] = exponent;
			int[] rsaExponentSize = {0};
			// first call only reports the required sizes
			getRSAParams(rsaModulus, rsaModulusSize, rsaExponent, rsaExponentSize);
			// Buffers are sized from the lengths reported by the first getRSAParams call, and the
			// second call fills them.
			byte [] tmpBuffer0 = new byte[rsaModulusSize[0]];
			modulus = (byte []) system.fpc_setlength_dynarr_generic(rsaModulus[0], tmpBuffer0, false, true);
			byte [] tmpBuffer1 = new byte[rsaExponentSize[0]];
			exponent = (byte []) system.fpc_setlength_dynarr_generic(rsaExponent[0], tmpBuffer1, false, true);
			system.fpc_initialize_array_dynarr(rsaModulus, 0);
			rsaModulus[0] = modulus;
			system.fpc_initialize_array_dynarr(rsaExponent, 0);
			rsaExponent[0] = exponent;
			getRSAParams(rsaModulus, rsaModulusSize, rsaExponent, rsaExponentSize);
			modulus = rsaModulus[0];
			int modulusSize = rsaModulusSize[0];
			exponent = rsaExponent[0];
			int pos;
			// remove leading zeros
			for (pos = 0; pos < modulusSize; pos++)
				if ((modulus[pos] & 0xFF) != 0)
					break;

			// A modulus that is empty or all zeros hashes as an empty input.
			if (modulusSize <= pos)
				SBSHA.hashSHA1(SBUtils.emptyArray()).fpcDeepCopy(result);
			else
				SBSHA.hashSHA1(SBBufferUtils.cloneArray(modulus, pos, modulusSize - pos)).fpcDeepCopy(result);
		}
		else
			SBSHA.hashSHA1(FtbsCertificate.FSubjectPublicKeyInfo.FRawData).fpcDeepCopy(result);


		// Runs on both branches; on the non-RSA path the arrays are still the empty ones set at
		// the top.
		byte[][] modulusRef = new byte[1][];
		system.fpc_initialize_array_dynarr(modulusRef, 0);
		modulusRef[0] = modulus;
		byte[][] exponentRef = new byte[1][];
		system.fpc_initialize_array_dynarr(exponentRef, 0);
		exponentRef[0] = exponent;
		SBUtils.releaseArrays(modulusRef, exponentRef);
		modulus = modulusRef[0];
		exponent = exponentRef[0];
		return (TMessageDigest160)result;
	}

	/**
	 * Same rule as getKeyHashSHA1: leading zeros are stripped from the modulus for algorithm 0,
	 * otherwise the raw SubjectPublicKeyInfo is hashed. A null input is hashed with length 0.
	 */
	public final TMessageDigest256 getKeyHashSHA256()
	{
		TMessageDigest256 result = new TMessageDigest256();
		byte[] modulus = new byte[0];
		byte[] exponent = new byte[0];
		if (getPublicKeyAlgorithm() == 0)
		{
			byte[][] rsaModulus = new byte[1][];
			system.fpc_initialize_array_dynarr(rsaModulus, 0);
			rsaModulus[0] = modulus;
			int[] rsaModulusSize = {0};
			byte[][] rsaExponent = new byte[1][];
			system.fpc_initialize_array_dynarr(rsaExponent, 0);
			rsaExponent[0] = exponent;
			int[] rsaExponentSize = {0};
			// first call only reports the required sizes
			getRSAParams(rsaModulus, rsaModulusSize, rsaExponent, rsaExponentSize);
			byte [] tmpBuffer0 = new byte[rsaModulusSize[0]];
			modulus = (byte []) system.fpc_setlength_dynarr_generic(rsaModulus[0], tmpBuffer0, false, true);
			byte [] tmpBuffer1 = new byte[rsaExponentSize[0]];
			exponent = (byte []) system.fpc_setlength_dynarr_generic(rsaExponent[0], tmpBuffer1, false, true);
			system.fpc_initialize_array_dynarr(rsaModulus, 0);
			rsaModulus[0] = modulus;
			system.fpc_initialize_array_dynarr(rsaExponent, 0);
			rsaExponent[0] = exponent;
			getRSAParams(rsaModulus, rsaModulusSize, rsaExponent, rsaExponentSize);
			modulus = rsaModulus[0];
			int modulusSize = rsaModulusSize[0];
			exponent = rsaExponent[0];
			int pos;
			// remove leading zeros
			for (pos = 0; pos < modulusSize;  pos++)
				if ((modulus[pos] & 0xFF) != 0)
					break;
			if (modulusSize <= pos)
			{
				SBSHA2.hashSHA256(SBUtils.emptyArray(), 0, 0).fpcDeepCopy(result);
			}
			else
			{
				byte[] tmpBuffer = (byte[])SBBufferUtils.cloneArray(modulus, pos, modulusSize - pos);
				SBSHA2.hashSHA256(tmpBuffer, 0, tmpBuffer != null ? tmpBuffer.length : 0).fpcDeepCopy(result);
				byte[][] tmpBuffer_ref = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpBuffer_ref, 0);
				tmpBuffer_ref[0] = tmpBuffer;
				// The trimmed copy of the modulus is released as soon as it has been hashed.
				SBUtils.releaseArray(tmpBuffer_ref);
				tmpBuffer = tmpBuffer_ref[0];
			}
		}
		else
		SBSHA2.hashSHA256(FtbsCertificate.FSubjectPublicKeyInfo.FRawData, 0, FtbsCertificate.FSubjectPublicKeyInfo.FRawData != null ? FtbsCertificate.FSubjectPublicKeyInfo.FRawData.length : 0).fpcDeepCopy(result);

		byte[][] modulusRef = new byte[1][];
		system.fpc_initialize_array_dynarr(modulusRef, 0);
		modulusRef[0] = modulus;
		byte[][] exponentRef = new byte[1][];
		system.fpc_initialize_array_dynarr(exponentRef, 0);
		exponentRef[0] = exponent;
		SBUtils.releaseArrays(modulusRef, exponentRef);
		modulus = modulusRef[0];
		exponent = exponentRef[0];
		return (TMessageDigest256)result;
	}

	public final byte[] getCertificateHash(int hashAlgorithm)
	{
		// Hashes the stored certificate encoding FPData; a null FPData is hashed with length 0.
		return TElHashFunction.hash(TElHashFunction.class, hashAlgorithm, FPData, 0, FPData != null ? FPData.length : 0);
	}

	/**
	 * Hashes the full public key info with algorithm 28929 and no explicit crypto provider.
	 */
	public final byte[] getZIPCertIdentifier()
	{
		byte[] pbPubKey = getFullPublicKeyInfo();
		TElHashFunction hash0 = null;

        try
        {
            hash0 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
            hash0.update(pbPubKey);
            byte[] result = hash0.finish();
            return result;
        }
        finally
        {
        	Object[] tmpObj0 = new Object[]{hash0};
            SBUtils.freeAndNil(tmpObj0);
        	hash0 = (TElHashFunction)tmpObj0[0];
            byte[][] tmpArray = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpArray, 0);
            tmpArray[0] = pbPubKey;
            SBUtils.releaseArray(tmpArray);
            pbPubKey = tmpArray[0];
        }
	}

}
