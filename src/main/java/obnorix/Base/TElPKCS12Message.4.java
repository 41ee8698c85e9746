package obnorix.Base;

import java.util.ArrayList;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS12Message extends TObject
{
	String FPassword;
	ArrayList/*<byte[]>*/ FPrivateKeys;
	ArrayList/*<byte[]>*/ FPrivateKeyParams;
	ArrayList/*<byte[]>*/ FPrivateKeyAlgorithms;
	boolean FUseEmptyPasswordWorkaround;
	/**
	 * Returns 0 on success, otherwise an error code; on success exactly one entry is appended to
	 * each of the three key lists.
	 */
	final protected int processShroudedKeyBag(TElASN1ConstrainedTag shrKeyInfo)
	{
		int result;
		byte[] algOID, key, algParams, keyParams, Buf, salt, iv;
		boolean[] modes;
		int i;
		int iterations;
		int[] keyLen = new int[1];
		int[] ivLen = new int[1];
		int innerAlgID;
		int contentLen;
		TElPKCS5PBE involvedPBE;
		TElASN1ConstrainedTag cryptAlgSeq;
		algOID = new byte[0];
		key = new byte[0];
		algParams = new byte[0];
		keyParams = new byte[0];
		Buf = new byte[0];
		modes = new boolean[0];
		iv = SBUtils.emptyArray();
		salt = SBUtils.emptyArray();
		try
		{
			// checking shrouded key format: a SEQUENCE of two elements
			if (!(((int)shrKeyInfo.getTagId() & 0xff) == 48 && shrKeyInfo.getCount() == 2))
			{
				return 7946;
			}

			// trying to obtain encryption AlgID and its parameters
			byte[][] algOIDRef = new byte[][]{algOID};
			byte[][] algParamsRef = new byte[][]{algParams};
			int algIdRes = SBPKCS7Utils.processAlgorithmIdentifier(shrKeyInfo.getField(0), algOIDRef, algParamsRef, false);
			algOID = algOIDRef[0];
			algParams = algParamsRef[0];
			if (algIdRes != 0)
			{
				return 7946;
			}

			// determining encryption algorithm
			innerAlgID = SBConstants.getPBEAlgorithmByOID(algOID);
			// 32767 means the OID was not matched to a PBE algorithm, so it is reported separately
			// from a malformed structure.
			if (innerAlgID == 32767)
			{
				return 7947;
			}

			// obtaining information about encryption algorithm
			int[] keyLenOut = new int[]{keyLen[0]};
			int[] ivLenOut = new int[]{ivLen[0]};
			if (getKeyAndIVLengths(innerAlgID, keyLenOut, ivLenOut))
			{
				keyLen[0] = keyLenOut[0];
				ivLen[0] = ivLenOut[0];
			}
			else
			{
				// The lengths are copied back even on failure, before returning 7948.
				keyLen[0] = keyLenOut[0];
				ivLen[0] = ivLenOut[0];
				return 7948;
			}

			// checking encrypted content type: a primitive OCTET STRING
			if (!(!shrKeyInfo.getField(1).getIsConstrained() && ((int)shrKeyInfo.getField(1).getTagId() & 0xff) == 4))
			{
				return 7946;
			}

			// parsing algorithm parameters
			cryptAlgSeq = TElASN1ConstrainedTag.createInstance();
			try
			{
				if (!(cryptAlgSeq.loadFromBuffer(algParams) && cryptAlgSeq.getCount() == 1 && cryptAlgSeq.getField(0).getIsConstrained() && ((int)cryptAlgSeq.getField(0).getTagId() & 0xff) == 48))
				{
					return 7946;
				}

				// Every algorithm except 29250 takes salt and iteration count here; 29250 is
				// handed whole to TElPKCS5PBE.
				if (innerAlgID != 29250)
				{
					// parameters are salt (OCTET STRING) and iterations count (INTEGER)
					if (!(((TElASN1ConstrainedTag)cryptAlgSeq.getField(0)).getCount() == 2
						 && !((TElASN1ConstrainedTag)cryptAlgSeq.getField(0)).getField(0).getIsConstrained() && ((int)((TElASN1ConstrainedTag)cryptAlgSeq.getField(0)).getField(0).getTagId() & 0xff) == 4
						 && !((TElASN1ConstrainedTag)cryptAlgSeq.getField(0)).getField(1).getIsConstrained() && ((int)((TElASN1ConstrainedTag)cryptAlgSeq.getField(0)).getField(1).getTagId() & 0xff) == 2))
					{
						return 7946;
					}

					// obtaining salt and iterations count
					salt = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)cryptAlgSeq.getField(0)).getField(0))).getContent();
					iterations = SBPKCS12.bufToInt(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)cryptAlgSeq.getField(0)).getField(1))).getContent());

					// with an empty password and the workaround enabled, a second derivation mode is tried as well
					if ((FPassword == null ? 0 : FPassword.length()) == 0 && FUseEmptyPasswordWorkaround)
					{
						modes = (boolean[])system.fpc_setlength_dynarr_generic(modes, new boolean[2], false, true);
						modes[0] = false;
						modes[1] = true;
					}
					else
					{
						modes = (boolean[])system.fpc_setlength_dynarr_generic(modes, new boolean[1], false, true);
						modes[0] = false;
					}

					// trying to decrypt private key data with derived Key and IV
					result = 7955;
					for (i = 0; i < modes.length; i++)
					{
						// The same salt and iteration count feed both derivations; only the id
						// byte, 1 for the key and 2 for the IV, differs.
						key = deriveKeyFromPassword(FPassword, salt, (byte)1, 28929, iterations, keyLen[0], modes[i]);
						iv = deriveKeyFromPassword(FPassword, salt, (byte)2, 28929, iterations, ivLen[0], modes[i]);
						byte[] content = ((TElASN1SimpleTag)shrKeyInfo.getField(1)).getContent();
						contentLen = content != null ? content.length : 0;
						// Buf gets the ciphertext length; the decrypt call reports the real
						// plaintext length back through contentLenOut.
						Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[contentLen], false, true);

						boolean decryptRes;
						byte[][] BufRef = new byte[][]{Buf};
						int[] contentLenOut = new int[]{contentLen};
						switch (innerAlgID)
						{
							// decrypting using RC4
							case 29185:
							case 29186:
								{
									decryptRes = decryptRC4(((TElASN1SimpleTag)shrKeyInfo.getField(1)).getContent(), BufRef, contentLenOut, key);
									break;
								}
							// decrypting using 3DES
							case 29187:
								{
									decryptRes = decrypt3DES(((TElASN1SimpleTag)shrKeyInfo.getField(1)).getContent(), BufRef, contentLenOut, key, iv);
									break;
								}
							// decrypting using RC2
							case 29188:
							case 29189:
								{
									decryptRes = decryptRC2(((TElASN1SimpleTag)shrKeyInfo.getField(1)).getContent(), BufRef, contentLenOut, key, iv);
									break;
								}
							default:
								// Returning inside the loop still runs both finally blocks, so the
								// working arrays are released.
								return 7948;
						}
						Buf = BufRef[0];
						contentLen = contentLenOut[0];

						if (decryptRes)
						{
							// truncating Buf to the actual decrypted length
							Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[contentLen], false, true);
							byte[][] algOIDOut = new byte[][]{algOID};
							byte[][] keyOut = new byte[][]{key};
							byte[][] keyParamsOut = new byte[][]{keyParams};
							result = processPrivateKeyInfo(Buf, algOIDOut, keyOut, keyParamsOut);
							algOID = algOIDOut[0];
							key = keyOut[0];
							keyParams = keyParamsOut[0];
							// A parse failure in the first pass falls through to the second, and
							// the last pass's code is returned.
							if (result == 0)
							{
								FPrivateKeys.add(key);
								FPrivateKeyParams.add(keyParams);
								FPrivateKeyAlgorithms.add(algOID);
								// The three lists are appended together so one index addresses
								// key, parameters and algorithm alike.
								break;
							}
						}
					}
				}
				else
				{
					// PBES2
					try
					{
						involvedPBE = new TElPKCS5PBE(algOID, algParams);
						try
						{
							if (((TElASN1SimpleTag)shrKeyInfo.getField(1)).getContent() != null)
							{
								contentLen = ((TElASN1SimpleTag)shrKeyInfo.getField(1)).getContent().length;
							}
							else
							{
								contentLen = 0;
							}

							// output buffer gets 32 extra bytes
							Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[contentLen + 32], false, true);
							int[] contentLenOut = new int[]{contentLen + 32};
							involvedPBE.decrypt(((TElASN1SimpleTag)shrKeyInfo.getField(1)).getContent(), 0, ((TElASN1SimpleTag)shrKeyInfo.getField(1)).getContent() != null ? ((TElASN1SimpleTag)shrKeyInfo.getField(1)).getContent().length : 0
								, Buf, 0, contentLenOut, FPassword);
							contentLen = contentLenOut[0];
						}
						finally
						{
							Object[] pbeRef = new Object[]{involvedPBE};
							SBUtils.freeAndNil(pbeRef);
							involvedPBE = (TElPKCS5PBE)pbeRef[0];
						}
					}
					catch (EElPKCS5InvalidParameterError | EElPKCS5UnsupportedError e)
					{
						return 7949;
					}
					catch (Exception e)
					{
						return 7955;
					}

					// truncating Buf to the actual decrypted length
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[contentLen], false, true);
					byte[][] algOIDOut = new byte[][]{algOID};
					byte[][] keyOut = new byte[][]{key};
					byte[][] keyParamsOut = new byte[][]{keyParams};
					result = processPrivateKeyInfo(Buf, algOIDOut, keyOut, keyParamsOut);
					algOID = algOIDOut[0];
					key = keyOut[0];
					keyParams = keyParamsOut[0];
					// This branch makes a single attempt, so a non-zero code from parsing is
					// returned unchanged.
					if (result == 0)
					{
						FPrivateKeys.add(key);
						FPrivateKeyParams.add(keyParams);
						FPrivateKeyAlgorithms.add(algOID);
					}
				}
			}
			finally
			{
				Object[] seqRef = new Object[]{cryptAlgSeq};
				SBUtils.freeAndNil(seqRef);
				cryptAlgSeq = (TElASN1ConstrainedTag)seqRef[0];
			}

			return result;
		}
		finally
		{
			// Runs on every exit path, including early returns and exceptions.
			SBUtils.releaseArray(new byte[][]{algOID});
			SBUtils.releaseArray(new byte[][]{key});
			SBUtils.releaseArray(new byte[][]{algParams});
			SBUtils.releaseArray(new byte[][]{salt});
			SBUtils.releaseArray(new byte[][]{iv});
			SBUtils.releaseArray(new byte[][]{keyParams});
			SBUtils.releaseArray(new byte[][]{Buf});
			SBUtils.releaseArray(new boolean[][]{modes});
		}
	}

}
