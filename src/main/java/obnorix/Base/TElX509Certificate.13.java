package obnorix.Base;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject 
{

	/**
	 * Returns true when keyBlob holds the private key matching this certificate's public key. A
	 * blob that fails to decode yields false rather than an exception for RSA and DSA, while EC
	 * decoding errors go to the default exception handler, which decides whether they propagate.
	 */
	public final boolean keyCorresponds(byte[] keyBlob)
	{
		try
		{
			// The buffers are shared by the RSA and DSA branches and are released together at the end.
			byte[] modulusOrP = new byte[0];
			byte[] exponentOrQ = new byte[0];
			byte[] keyModulusOrG = new byte[0];
			byte[] keyExponentOrY = new byte[0];
			byte[] privateExponentOrKeyP = new byte[0];
			byte[] keyQ = new byte[0];
			byte[] keyG = new byte[0];
			byte[] keyY = new byte[0];
			byte[] keyX = new byte[0];

			boolean result;
			try
			{
				// Algorithm codes 0, 11 and 12 all take the RSA path and are compared the same
				// way.
				if (getPublicKeyAlgorithm() == 0 || getPublicKeyAlgorithm() == 11 || getPublicKeyAlgorithm() == 12)
				{
					// RSA: the certificate's modulus and public exponent must match the private key's
					modulusOrP = (byte[]) system.fpc_setlength_dynarr_generic(modulusOrP, new byte[0], false, true);
					exponentOrQ = (byte[]) system.fpc_setlength_dynarr_generic(exponentOrQ, new byte[0], false, true);
					// The first call only reports the sizes
					byte[][] modulus = {modulusOrP};
					int[] modulusSize = {0};
					byte[][] exponent = {exponentOrQ};
					int[] exponentSize = {0};
					getRSAParams(modulus, modulusSize, exponent, exponentSize);
					modulusOrP = modulus[0];
					exponentOrQ = exponent[0];
					// Each buffer is resized to the length reported by the first call, so the
					// second call has room to fill it.
					modulusOrP = (byte[]) system.fpc_setlength_dynarr_generic(modulusOrP, new byte[modulusSize[0]], false, true);
					exponentOrQ = (byte[]) system.fpc_setlength_dynarr_generic(exponentOrQ, new byte[exponentSize[0]], false, true);
					modulus[0] = modulusOrP;
					exponent[0] = exponentOrQ;
					getRSAParams(modulus, modulusSize, exponent, exponentSize);
					modulusOrP = modulus[0];
					exponentOrQ = exponent[0];
					// The buffers are trimmed again to the sizes reported by the second call, so
					// the comparison sees only the bytes actually written.
					modulusOrP = (byte[]) system.fpc_setlength_dynarr_generic(modulusOrP, new byte[modulusSize[0]], false, true);
					exponentOrQ = (byte[]) system.fpc_setlength_dynarr_generic(exponentOrQ, new byte[exponentSize[0]], false, true);

					keyModulusOrG = (byte[]) system.fpc_setlength_dynarr_generic(keyModulusOrG, new byte[0], false, true);
					keyExponentOrY = (byte[]) system.fpc_setlength_dynarr_generic(keyExponentOrY, new byte[0], false, true);
					privateExponentOrKeyP = (byte[]) system.fpc_setlength_dynarr_generic(privateExponentOrKeyP, new byte[0], false, true);
					byte[][] keyModulus = {keyModulusOrG};
					int[] keyModulusSize = {0};
					byte[][] keyExponent = {keyExponentOrY};
					int[] keyExponentSize = {0};
					byte[][] privateExponent = {privateExponentOrKeyP};
					int[] privateExponentSize = {0};
					// This first decode only reports the component sizes, and its result is
					// ignored, so a malformed blob is caught by the second call.
					SBRSA.decodePrivateKey(keyBlob, keyModulus, keyModulusSize, keyExponent, keyExponentSize, privateExponent, privateExponentSize);
					keyModulusOrG = keyModulus[0];
					keyExponentOrY = keyExponent[0];
					privateExponentOrKeyP = privateExponent[0];
					keyModulusOrG = (byte[]) system.fpc_setlength_dynarr_generic(keyModulusOrG, new byte[keyModulusSize[0]], false, true);
					keyExponentOrY = (byte[]) system.fpc_setlength_dynarr_generic(keyExponentOrY, new byte[keyExponentSize[0]], false, true);
					privateExponentOrKeyP = (byte[]) system.fpc_setlength_dynarr_generic(privateExponentOrKeyP, new byte[privateExponentSize[0]], false, true);
					keyModulus[0] = keyModulusOrG;
					keyExponent[0] = keyExponentOrY;
					privateExponent[0] = privateExponentOrKeyP;
					boolean decoded = SBRSA.decodePrivateKey(keyBlob, keyModulus, keyModulusSize, keyExponent, keyExponentSize, privateExponent, privateExponentSize);
					keyModulusOrG = keyModulus[0];
					keyExponentOrY = keyExponent[0];
					privateExponentOrKeyP = privateExponent[0];
					if (!decoded)
					{
						result = false;
					}
					else
					{
						// The private exponent is not compared, because only the modulus and
						// public exponent also appear in the certificate.
						keyModulusOrG = (byte[]) system.fpc_setlength_dynarr_generic(keyModulusOrG, new byte[keyModulusSize[0]], false, true);
						keyExponentOrY = (byte[]) system.fpc_setlength_dynarr_generic(keyExponentOrY, new byte[keyExponentSize[0]], false, true);
						// Both the modulus and the exponent must be equal. The first mismatch ends
						// the comparison.
						result = SBX509.compareInt32Mem(keyModulusOrG, modulusOrP) && SBX509.compareInt32Mem(exponentOrQ, keyExponentOrY);
					}
				}
				else if (getPublicKeyAlgorithm() == 4)
				{
					// DSA: the certificate's P, Q, G and Y must match the private key's
					modulusOrP = (byte[]) system.fpc_setlength_dynarr_generic(modulusOrP, new byte[0], false, true);
					exponentOrQ = (byte[]) system.fpc_setlength_dynarr_generic(exponentOrQ, new byte[0], false, true);
					keyModulusOrG = (byte[]) system.fpc_setlength_dynarr_generic(keyModulusOrG, new byte[0], false, true);
					keyExponentOrY = (byte[]) system.fpc_setlength_dynarr_generic(keyExponentOrY, new byte[0], false, true);
					// The first call only reports the sizes
					byte[][] p = {modulusOrP};
					int[] pSize = {0};
					byte[][] q = {exponentOrQ};
					int[] qSize = {0};
					byte[][] g = {keyModulusOrG};
					int[] gSize = {0};
					byte[][] y = {keyExponentOrY};
					int[] ySize = {0};
					// P, Q, G and Y reuse the RSA buffer variables, so the two branches never hold
					// different data in the same slot at once.
					getDSSParams(p, pSize, q, qSize, g, gSize, y, ySize);
					modulusOrP = p[0];
					exponentOrQ = q[0];
					keyModulusOrG = g[0];
					keyExponentOrY = y[0];
					modulusOrP = (byte[]) system.fpc_setlength_dynarr_generic(modulusOrP, new byte[pSize[0]], false, true);
					exponentOrQ = (byte[]) system.fpc_setlength_dynarr_generic(exponentOrQ, new byte[qSize[0]], false, true);
					keyModulusOrG = (byte[]) system.fpc_setlength_dynarr_generic(keyModulusOrG, new byte[gSize[0]], false, true);
					keyExponentOrY = (byte[]) system.fpc_setlength_dynarr_generic(keyExponentOrY, new byte[ySize[0]], false, true);
					p[0] = modulusOrP;
					q[0] = exponentOrQ;
					g[0] = keyModulusOrG;
					y[0] = keyExponentOrY;
					getDSSParams(p, pSize, q, qSize, g, gSize, y, ySize);
					modulusOrP = p[0];
					exponentOrQ = q[0];
					keyModulusOrG = g[0];
					keyExponentOrY = y[0];
					modulusOrP = (byte[]) system.fpc_setlength_dynarr_generic(modulusOrP, new byte[pSize[0]], false, true);
					exponentOrQ = (byte[]) system.fpc_setlength_dynarr_generic(exponentOrQ, new byte[qSize[0]], false, true);
					keyModulusOrG = (byte[]) system.fpc_setlength_dynarr_generic(keyModulusOrG, new byte[gSize[0]], false, true);
					keyExponentOrY = (byte[]) system.fpc_setlength_dynarr_generic(keyExponentOrY, new byte[ySize[0]], false, true);

					privateExponentOrKeyP = (byte[]) system.fpc_setlength_dynarr_generic(privateExponentOrKeyP, new byte[0], false, true);
					keyQ = (byte[]) system.fpc_setlength_dynarr_generic(keyQ, new byte[0], false, true);
					keyG = (byte[]) system.fpc_setlength_dynarr_generic(keyG, new byte[0], false, true);
					keyY = (byte[]) system.fpc_setlength_dynarr_generic(keyY, new byte[0], false, true);
					keyX = (byte[]) system.fpc_setlength_dynarr_generic(keyX, new byte[0], false, true);
					byte[][] keyPHolder = {privateExponentOrKeyP};
					int[] keyPSize = {0};
					byte[][] keyQHolder = {keyQ};
					int[] keyQSize = {0};
					byte[][] keyGHolder = {keyG};
					int[] keyGSize = {0};
					byte[][] keyYHolder = {keyY};
					int[] keyYSize = {0};
					byte[][] keyXHolder = {keyX};
					int[] keyXSize = {0};
					// As with RSA, this sizing call's result is ignored, and only the second
					// decode decides the outcome.
					SBDSA.decodePrivateKey(keyBlob, keyPHolder, keyPSize, keyQHolder, keyQSize, keyGHolder, keyGSize, keyYHolder, keyYSize, keyXHolder, keyXSize);
					privateExponentOrKeyP = keyPHolder[0];
					keyQ = keyQHolder[0];
					keyG = keyGHolder[0];
					keyY = keyYHolder[0];
					keyX = keyXHolder[0];
					privateExponentOrKeyP = (byte[]) system.fpc_setlength_dynarr_generic(privateExponentOrKeyP, new byte[keyPSize[0]], false, true);
					keyQ = (byte[]) system.fpc_setlength_dynarr_generic(keyQ, new byte[keyQSize[0]], false, true);
					keyG = (byte[]) system.fpc_setlength_dynarr_generic(keyG, new byte[keyGSize[0]], false, true);
					keyY = (byte[]) system.fpc_setlength_dynarr_generic(keyY, new byte[keyYSize[0]], false, true);
					keyX = (byte[]) system.fpc_setlength_dynarr_generic(keyX, new byte[keyXSize[0]], false, true);
					keyPHolder[0] = privateExponentOrKeyP;
					keyQHolder[0] = keyQ;
					keyGHolder[0] = keyG;
					keyYHolder[0] = keyY;
					keyXHolder[0] = keyX;
					boolean decoded = SBDSA.decodePrivateKey(keyBlob, keyPHolder, keyPSize, keyQHolder, keyQSize, keyGHolder, keyGSize, keyYHolder, keyYSize, keyXHolder, keyXSize);
					privateExponentOrKeyP = keyPHolder[0];
					keyQ = keyQHolder[0];
					keyG = keyGHolder[0];
					keyY = keyYHolder[0];
					keyX = keyXHolder[0];
					if (!decoded)
					{
						result = false;
					}
					else
					{
						// X is not trimmed or compared, since the private value has no counterpart
						// in the certificate.
						privateExponentOrKeyP = (byte[]) system.fpc_setlength_dynarr_generic(privateExponentOrKeyP, new byte[keyPSize[0]], false, true);
						keyQ = (byte[]) system.fpc_setlength_dynarr_generic(keyQ, new byte[keyQSize[0]], false, true);
						keyG = (byte[]) system.fpc_setlength_dynarr_generic(keyG, new byte[keyGSize[0]], false, true);
						keyY = (byte[]) system.fpc_setlength_dynarr_generic(keyY, new byte[keyYSize[0]], false, true);
						// All four domain and public values must match. If any one differs the key
						// is rejected.
						result = SBX509.compareInt32Mem(modulusOrP, privateExponentOrKeyP)
								&& SBX509.compareInt32Mem(exponentOrQ, keyQ)
								&& SBX509.compareInt32Mem(keyModulusOrG, keyG)
								&& SBX509.compareInt32Mem(keyExponentOrY, keyY);
					}
				}
				else if (getPublicKeyAlgorithm() == 21)
				{
					// EC: load the secret into a copy of the public key material and compare
					result = false;
					try
					{
						// The secret is loaded into a copy so that the certificate's own key
						// material is never modified.
						TElECKeyMaterial material = new TElECKeyMaterial();
						try
						{
							material.assign(getKeyMaterial());
							// A null blob is passed as zero length rather than dereferenced, and
							// loadSecret then decides how to handle it.
							material.loadSecret(keyBlob, 0, keyBlob != null ? keyBlob.length : 0);
							// The true flag is passed through to equals on the key material.
							result = material.equals(getKeyMaterial(), true);
						}
						finally
						{
							// The copy is freed even when loading or comparing throws.
							SBUtils.freeAndNil(new Object[]{material});
						}
					}
					catch (Exception e)
					{
						// The exception is rethrown only when the default handler returns true.
						// Otherwise result stays false.
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw e;
					}
				}
				else if (getPublicKeyAlgorithm() == 23 || getPublicKeyAlgorithm() == 24)
				{
					// Algorithm codes 23 and 24 are accepted without looking at keyBlob at all.
					result = true;
				}
				else
				{
					// Any other algorithm code is treated as a mismatch.
					result = false;
				}
			}
			finally
			{
				// All nine buffers are released on every path, including those the current branch
				// never used, because each one starts as an empty array.
				SBUtils.releaseArrays(new byte[][]{modulusOrP}, new byte[][]{exponentOrQ}, new byte[][]{keyModulusOrG},
						new byte[][]{keyExponentOrY}, new byte[][]{privateExponentOrKeyP}, new byte[][]{keyQ},
						new byte[][]{keyG}, new byte[][]{keyY}, new byte[][]{keyX});
			}
			return result;
		}
		catch (Throwable unchecked)
		{
			// Every throwable, checked exceptions included, leaves through rethrow$, so this
			// method declares no throws clause.
			throw rethrow$(unchecked);
		}
	}
}
