package obnorix.Base;
import org.freepascal.rtl.system;

public final class SBRSA
{
	
	/**
	 * Produces a PKCS#1 v1.5 RSA signature over DerDigest using a CRT private key, with the
	 * message blinded around the exponentiation. It returns false on a malformed key, a too-long
	 * digest or a too-small output buffer.
	 */
	public static final boolean sign(byte[] DerDigest, byte[] Key, byte[][] Signature, int[] Length, TElRSAAntiTimingParams AntiTimingParams)
	{
		try
		{
			boolean Result = false;

			byte[] Buffer = new byte[0];
			byte[] Content = null;
			int Len = 0;
			int SigLen = 0;
			int i = 0;
			TElASN1ConstrainedTag Tag = null;
			TElASN1ConstrainedTag inTag = null;
			TSBMathProgressFunc MathProgress;

			TLInt[] Modulus = new TLInt[1];
			TLInt[] PrivateExponent = new TLInt[1];
			TLInt[] FirstPrivateKeyFactor = new TLInt[1];
			TLInt[] SecondPrivateKeyFactor = new TLInt[1];
			TLInt[] ExponentFirstFactor = new TLInt[1];
			TLInt[] ExponentSecondFactor = new TLInt[1];
			TLInt[] InverseQ = new TLInt[1];
			TLInt[] V1 = new TLInt[1];
			TLInt[] V2 = new TLInt[1];
			TLInt[] MFinal = new TLInt[1];
			TLInt[] VTemp = new TLInt[1];
			TLInt[] VTemp2 = new TLInt[1];
			TLInt[] BlindingFactor = new TLInt[1];
			TLInt[] BlindingFactorInv = new TLInt[1];

			// Init large ints
			SBMath.lCreate(Modulus);
			SBMath.lCreate(PrivateExponent);
			SBMath.lCreate(FirstPrivateKeyFactor);
			SBMath.lCreate(SecondPrivateKeyFactor);
			SBMath.lCreate(ExponentFirstFactor);
			SBMath.lCreate(ExponentSecondFactor);
			SBMath.lCreate(InverseQ);
			SBMath.lCreate(V1);
			SBMath.lCreate(V2);
			SBMath.lCreate(MFinal);
			SBMath.lCreate(VTemp);
			SBMath.lCreate(VTemp2);
			SBMath.lCreate(BlindingFactor);
			SBMath.lCreate(BlindingFactorInv);
			try
			{
				Tag = TElASN1ConstrainedTag.createInstance();
				try
				{
					// decode the RSA private key
					if (!Tag.loadFromBuffer(Key) || !Tag.getField(0).getIsConstrained() || Tag.getCount() != 1)
					{
						Result = false;
						return Result;
					}

					inTag = ((TElASN1ConstrainedTag)Tag.getField(0));
					if (inTag.getCount() != 9)
					{
						Result = false;
						return Result;
					}

					// All nine fields must be primitive INTEGERs (tag 2). The fields used below
					// are 1 modulus, 3 private exponent, 4 and 5 the factors, 6 and 7 the factor
					// exponents, 8 the inverse.
					for (i = 0; i <= 8; i++)
						if (inTag.getField(i).getIsConstrained() || (inTag.getField(i).getTagId() & 0xFF) != 2)
						{
							Result = false;
							return Result;
						}

					// skip leading zero bytes of the modulus
					Content = ((TElASN1SimpleTag)inTag.getField(1)).getContent();
					i = 0;
					while (((Content != null) ? Content.length : 0) > i && (Content[i] & 0xFF) == 0)
						i++;
					Buffer = SBBufferUtils.cloneArray(Content, i, ((Content != null) ? Content.length : 0) - i);

					// On entry Length[0] is the caller's Signature capacity. If the stripped
					// modulus is larger, Length[0] is set to the size needed and false is
					// returned, so the caller can allocate and retry.
					if (((Buffer != null) ? Buffer.length : 0) > Length[0])
					{
						Length[0] = (Buffer != null) ? Buffer.length : 0;
						Result = false;
						return Result;
					}
					SigLen = (Buffer != null) ? Buffer.length : 0;

					Content = ((TElASN1SimpleTag)inTag.getField(1)).getContent();
					// Type 1 padding needs 11 bytes of overhead: 00 01, at least eight FF bytes
					// and a 00 separator. A 256-byte modulus therefore allows a digest of at most
					// 245 bytes.
					if (((DerDigest != null) ? DerDigest.length : 0) > ((Content != null) ? Content.length : 0) - 11)
					{
						// digest too long for this key
						Length[0] = 0;
						Result = false;
						return Result;
					}

					SBMath.pointerToLInt(Modulus, Buffer);
					SBMath.pointerToLInt(PrivateExponent, ((TElASN1SimpleTag)inTag.getField(3)).getContent());
					SBMath.pointerToLInt(FirstPrivateKeyFactor, ((TElASN1SimpleTag)inTag.getField(4)).getContent());
					SBMath.pointerToLInt(SecondPrivateKeyFactor, ((TElASN1SimpleTag)inTag.getField(5)).getContent());
					SBMath.pointerToLInt(ExponentFirstFactor, ((TElASN1SimpleTag)inTag.getField(6)).getContent());
					SBMath.pointerToLInt(ExponentSecondFactor, ((TElASN1SimpleTag)inTag.getField(7)).getContent());
					SBMath.pointerToLInt(InverseQ, ((TElASN1SimpleTag)inTag.getField(8)).getContent());

					// Perform RSA signing: PKCS#1 v1.5 type 1 padding
					Len = (DerDigest != null) ? DerDigest.length : 0;
					Content = ((TElASN1SimpleTag)inTag.getField(1)).getContent();
					int ModLen = (Content != null) ? Content.length : 0;
					for (i = 0; (Content[i] & 0xFF) == 0 && ModLen > i; i++) {}

					Buffer = SBBufferUtils.newByteArray(((Content != null) ? Content.length : 0) - i);
					Buffer[0] = 0;
					Buffer[1] = 1;

					// Bytes from index 2 up to the separator become FF. With a 256-byte buffer and
					// a 51-byte digest, indexes 2..203 are FF, 204 is 00 and 205..255 hold the
					// digest.
					for (int j = 1 + 1; j <= Buffer.length - Len - 2; j++)
						Buffer[j] = (byte)0xFF;

					Buffer[Buffer.length - Len - 1] = 0;

					SBBufferUtils.sbMove(DerDigest, 0, Buffer, Buffer.length - Len, Len);

					SBMath.pointerToLInt(MFinal, Buffer, Buffer.length);
				}
				finally
				{
					// The key values were already copied into large integers, so the ASN.1 tree
					// can be freed before the arithmetic.
					SBUtils.freeAndNil(new Object[]{ Tag });
				}

				// blinding
				if (AntiTimingParams != null)
					AntiTimingParams.getNextBlindingPair(BlindingFactor[0], BlindingFactorInv[0]);
				SBMath.lMult(MFinal[0], BlindingFactor[0], VTemp2);
				SBMath.lModEx(VTemp2[0], Modulus[0], MFinal);

				// M1
				MathProgress = new TSBMathProgressFunc();
				SBMath.lmModPower(MFinal[0], ExponentFirstFactor[0], FirstPrivateKeyFactor[0], V1, MathProgress, null, false);

				// M2
				MathProgress = new TSBMathProgressFunc();
				SBMath.lmModPower(MFinal[0], ExponentSecondFactor[0], SecondPrivateKeyFactor[0], V2, MathProgress, null, false);

				// This computes (V1 - V2) mod p without a negative value. Each subtraction has the
				// larger value first, and when V2 exceeds V1 the result is p minus ((V2 - V1) mod
				// p).
				if (SBMath.lGreater(V1[0], V2[0]))
					SBMath.lSub(V1[0], V2[0], VTemp2);
				else
				{
					SBMath.lSub(V2[0], V1[0], VTemp);

					if (SBMath.lGreater(FirstPrivateKeyFactor[0], VTemp[0]))
						SBMath.lSub(FirstPrivateKeyFactor[0], VTemp[0], VTemp2);
					else
					{
						SBMath.lModEx(VTemp[0], FirstPrivateKeyFactor[0], VTemp2);
						SBMath.lSub(FirstPrivateKeyFactor[0], VTemp2[0], VTemp);
						SBMath.lCopy(VTemp2, VTemp[0]);
					}
				}

				SBMath.lMult(VTemp2[0], InverseQ[0], VTemp);
				SBMath.lModEx(VTemp[0], FirstPrivateKeyFactor[0], VTemp2);

				// dQ is no longer needed after the second modular power, so its storage is reused.
				// The result is V2 + h*q.
				SBMath.lMult(VTemp2[0], SecondPrivateKeyFactor[0], ExponentSecondFactor);
				SBMath.lAdd(V2[0], ExponentSecondFactor[0], VTemp);

				// unblinding
				SBMath.lMult(VTemp[0], BlindingFactorInv[0], VTemp2);
				SBMath.lModEx(VTemp2[0], Modulus[0], VTemp);
				// lIntToPointer writes whole 32-bit words. For a length that is not a multiple of
				// 4, such as 129, the value goes into a word-sized buffer and only its last SigLen
				// bytes are copied out.
				if ((SigLen & 3) != 0)
				{
					// Need align: write into a full-word buffer and copy its low-order SigLen bytes
					int[] BufLen = new int[1];
					int Size = SBMath.lLength(VTemp[0]) << 2;
					BufLen[0] = Size;
					Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[Size], false, true);
					byte[][] BufRef = new byte[][]{ Buffer };
					SBMath.lIntToPointer(VTemp[0], BufRef, BufLen);
					Buffer = BufRef[0];
					Length[0] = SigLen;
					SBBufferUtils.sbMove(Buffer, BufLen[0] - SigLen, Signature[0], 0, SigLen);
				}
				else
					SBMath.lIntToPointer(VTemp[0], Signature, Length);
				Result = true;
			}
			finally
			{
				// done
				SBMath.lDestroy(Modulus);
				SBMath.lDestroy(PrivateExponent);
				SBMath.lDestroy(FirstPrivateKeyFactor);
				SBMath.lDestroy(SecondPrivateKeyFactor);
				SBMath.lDestroy(ExponentFirstFactor);
				SBMath.lDestroy(ExponentSecondFactor);
				SBMath.lDestroy(InverseQ);
				SBMath.lDestroy(V1);
				SBMath.lDestroy(V2);
				SBMath.lDestroy(MFinal);
				SBMath.lDestroy(VTemp);
				SBMath.lDestroy(VTemp2);
				SBMath.lDestroy(BlindingFactor);
				SBMath.lDestroy(BlindingFactorInv);
			}

			return Result;
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
	}

}
