package obnorix.SSLServer;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBPunycode;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TElAlternativeNameExtension;
import obnorix.Base.TElCertificateValidityInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECAlgorithmIdentifier;
import obnorix.Base.TElECDSAAlgorithmIdentifier;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAAlgorithmIdentifier;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElKeyMaterialStorage;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAAlgorithmIdentifier;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateChain;
import obnorix.Base.TName;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerNameSSLExtension;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;
import obnorix.SSLCommon.TSBSignatureAlgorithm;

public class TElSSLServer extends TElSSLClass 
{
	protected boolean FClientAuthentication;
	protected TElCustomCertStorage FClientCertStorage;
	protected TZlibContext FTLS1ZlibOutputCtx = new TZlibContext();
	protected TZlibContext FTLS1ZlibInputCtx = new TZlibContext();
	protected TElCustomCertStorage FCertStorage;
	protected TElKeyMaterialStorage FKeyStorage;
	protected int FCertificateIndex;
	protected TElDSAKeyMaterial FDSSParams;
	protected TElDHKeyMaterial FDHParams;
	protected TElECKeyMaterial FECParams;
	protected TElX509CertificateChain FChain;

	protected final boolean tls1Compress(byte[] input, int inputOffset, int inputLength)
	{
		boolean lResult = false;
		int prevLength;
		if (FCompressionResult != null)
			prevLength = FCompressionResult.length;
		else
			prevLength = 0;
		int[] outLength = new int[1];
		// Room for one compressed block. It is the input size plus 0.01% plus 12 bytes, so 1000
		// input bytes reserve round(1000.1) + 12 = 1012.
		int reservedLength = (int)(system.fpc_round_real(inputLength * 1.0001) + 12L);
		outLength[0] = reservedLength;
		// The result grows and is never cleared here. The new block is written after the
		// prevLength bytes already held, so successive calls append to FCompressionResult.
		FCompressionResult = (byte[]) system.fpc_setlength_dynarr_generic(FCompressionResult, new byte[prevLength + reservedLength], false, true);
		try
		{
			byte[][] output = new byte[1][];
			system.fpc_initialize_array_dynarr(output, 0);
			output[0] = FCompressionResult;
			// The output starts at offset prevLength. On return, outLength[0] holds the bytes
			// actually written, not the reserved size.
			SBZlib.compress(FTLS1ZlibOutputCtx, input, inputOffset, inputLength, output, prevLength, outLength);
			FCompressionResult = output[0];
			// shrink the buffer to the bytes actually produced
			FCompressionResult = (byte[]) system.fpc_setlength_dynarr_generic(FCompressionResult, new byte[prevLength + outLength[0]], false, true);
			lResult = true;
		}
		catch (java.lang.Exception e)
		{
			// A failure is rethrown only if the default handler asks for it. Otherwise the method
			// returns false, and FCompressionResult may still hold the enlarged, unshrunk buffer.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
		}
		return lResult;
	}

	protected final boolean tls1Decompress(byte[] input, int inputOffset, int inputLength)
	{
		try
		{
			boolean res = false;
			try
			{
				// decompressed data is delivered through zlibOutputFunc
				TSBZLibOutputFunc outputFunc = new TSBZLibOutputFunc(this, "zlibOutputFunc",
						new Class[]{Class.forName("[B"), int.class, TObject.class});
				// The same input context is used on every call, so decompression state carries
				// over between records.
				SBZlib.decompressEx(FTLS1ZlibInputCtx, input, inputOffset, inputLength, outputFunc, null);
				res = true;
			}
			catch (java.lang.Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
			}
			return res;
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * May be called several times for one decompress. Each chunk of size bytes is appended after
	 * what FDecompressionResult already holds.
	 */
	protected final boolean zlibOutputFunc(byte[] data, int size, TObject obj)
	{
		int prevLength;
		if (FDecompressionResult != null)
			prevLength = FDecompressionResult.length;
		else
			prevLength = 0;
		FDecompressionResult = (byte[]) system.fpc_setlength_dynarr_generic(FDecompressionResult, new byte[prevLength + size], false, true);
		SBBufferUtils.sbMove(data, 0, FDecompressionResult, prevLength, size);
		return true;
	}

	/**
	 * Returns true when the extension holds no non-empty DNS-type name (type ordinal 0). Otherwise
	 * it returns true only if one of those names matches the certificate's SAN DNS names or its
	 * subject common name.
	 */
	protected final boolean certMatchesServerName(TElX509Certificate certificate, TElServerNameSSLExtension nameExtension)
	{
		boolean result = false;
		boolean hasDnsName = false;
		int val = nameExtension.getCount() - 1;
		if (val >= 0)
		{
			int i = -1;
			do
			{
				i++;
				if (nameExtension.getName(i).getNameType().fpcOrdinal() == 0)
				{
					String temp = SBStrUtils.stringTrim(nameExtension.getName(i).getName());
					if ((temp == null ? 0 : temp.length()) != 0) // get DNS name
					{
						hasDnsName = true;
						// Each requested name is tried in two forms: its Punycode ASCII form and
						// its lowercased form. This lets an internationalized name match either
						// way the certificate spells it.
						String name = SBPunycode.toASCII(SBStrUtils.stringTrim(nameExtension.getName(i).getName()));
						String nameLower = SBStrUtils.stringToLower(SBStrUtils.stringTrim(nameExtension.getName(i).getName()));
						// compare name with certificate san's
						if ((certificate.getExtensions().getIncluded() & 64) == 64)
						{
							TElAlternativeNameExtension san = certificate.getExtensions().getSubjectAlternativeName();
							if (san.getContent().getCount() > 0)
							{
								int count = 0;
								do
								{
									// findNameByType searches from index count onward and returns
									// -1 when nothing more is found. The count++ below moves past
									// the current entry so the search never repeats it.
									count = san.getContent().findNameByType(TSBGeneralName.gnDNSName, count);
									if (count != -1)
									{
										String dnsName = SBStrUtils.stringToLower(SBStrUtils.stringTrim(san.getContent().getName(count).getDNSName()));
										if (SBStrUtils.domainNameMatchesCertSN(nameLower, dnsName, null) ||
											SBStrUtils.domainNameMatchesCertSN(name, dnsName, null))
										{
											result = true;
											break;
										}
										count++;
									}
								}
								while (!(count == -1));
							}
						}
						// The common name is consulted only when no SAN DNS name matched.
						if (!result) // compare name with certificate common name
						{
							TName dn = new TName();
							certificate.getSubjectName().fpcDeepCopy(dn);
							String cn = SBStrUtils.stringToLower(SBStrUtils.stringTrim(dn.CommonName));
							result = SBStrUtils.domainNameMatchesCertSN(nameLower, cn, null) ||
								SBStrUtils.domainNameMatchesCertSN(name, cn, null);
						}
						if (result)
							return true;
					}
				}
			}
			while (!(val <= i));
		}
		return !hasDnsName;
	}

	public static final boolean isRSASignedCertificate(SSLServerNestedVars nestedVars, TElX509Certificate cert)
	{
		return (cert.getSignatureAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier);
	}

	public static final boolean isECDSASignedCertificate(SSLServerNestedVars nestedVars, TElX509Certificate cert)
	{
		return (cert.getSignatureAlgorithmIdentifier() instanceof TElECDSAAlgorithmIdentifier);
	}

	/**
	 * Outer gate: with client authentication on, key exchange ordinals 4 to 6 and 14 are refused
	 * at once. For every other ordinal, or when client authentication is off, the storage is
	 * searched.
	 */
	protected final boolean checkForCertificatePresense(TSBKeyExchangeAlgorithm aKeyExchangeAlgorithm, TSBSignatureAlgorithm aSignatureAlgorithm, TElServerNameSSLExtension lastServerName)
	{
		SSLServerNestedVars nestedVars = new SSLServerNestedVars();
		int kexOffset = aKeyExchangeAlgorithm.fpcOrdinal() - 4;
		// (x ^ 0x80000000) >= -2147483645 tests x as unsigned >= 3, i.e. the ordinal is not in 4..6
		if (((kexOffset ^ 0x80000000) >= -2147483645 && kexOffset != 10) || !FClientAuthentication)
		{
			int kex = aKeyExchangeAlgorithm.fpcOrdinal();
			// Ordinal 0 and ordinals 4 to 6 need no server certificate. FCertificateIndex is set
			// to -1 and the result is true.
			if (kex != 0 && (kex - 4 ^ 0x80000000) >= -2147483645)
			{
				// ordinal not in 13..14
				if ((kex - 13 ^ 0x80000000) >= -2147483646
					&& (aKeyExchangeAlgorithm.fpcOrdinal() != 8 || aSignatureAlgorithm.fpcOrdinal() != 4))
				{
					if (FCertStorage != null)
					{
						int lastIndex = FCertStorage.getCount() - 1;
						if (lastIndex >= 0)
						{
							int j = -1;
							boolean checkCP = false;
							do
							{
								j++;
								TElX509Certificate cert = FCertStorage.getCertificate(j);
								// A certificate qualifies without a local private key when it is
								// the one chosen for remote signing.
								if ((cert.getPrivateKeyExists()) || (FRemoteSigningParams.getCertificateIndex() == j))
								{
									if ((cert.getPublicKeyAlgorithm() == 0) &&
										((aKeyExchangeAlgorithm.fpcOrdinal() == 1) || (aKeyExchangeAlgorithm.fpcOrdinal() == 7) ||
										((aSignatureAlgorithm.fpcOrdinal() == 1) &&
										((aKeyExchangeAlgorithm.fpcOrdinal() == 3) || (aKeyExchangeAlgorithm.fpcOrdinal() == 8) || (aKeyExchangeAlgorithm.fpcOrdinal() == 12)))))
									{
										checkCP = true;
									}
									else
									if (((cert.getPublicKeyAlgorithm() == 4) && (aSignatureAlgorithm.fpcOrdinal() == 2) && (aKeyExchangeAlgorithm.fpcOrdinal() != 2)) ||
										((cert.getPublicKeyAlgorithm() == 6) && (aKeyExchangeAlgorithm.fpcOrdinal() == 2)) ||
										((cert.getPublicKeyAlgorithm() == 21) && ((aKeyExchangeAlgorithm.fpcOrdinal() - 9 ^ 0x80000000) < -2147483646) && (isECDSASignedCertificate(nestedVars, cert))) ||
										((cert.getPublicKeyAlgorithm() == 21) && (aKeyExchangeAlgorithm.fpcOrdinal() == 11) && (isRSASignedCertificate(nestedVars, cert))) ||
										((cert.getPublicKeyAlgorithm() == 0) && (aKeyExchangeAlgorithm.fpcOrdinal() == 12) && (isRSASignedCertificate(nestedVars, cert))))
									{
										checkCP = true;
									}
									else
									{
										checkCP = false;
									}
									if (((checkCP) || (j == -1))
										&& ((lastServerName == null) || (certMatchesServerName(cert, lastServerName)))
										&& ((checkCP) || (j == -1)))
									{
										// FCertificateIndex is set before the server name is known
										// to lead to a return, so a later candidate can overwrite
										// it.
										FCertificateIndex = j;
										if ((aKeyExchangeAlgorithm.fpcOrdinal() == 2) && (cert.getPublicKeyAlgorithm() == 6))
										{
											FDHParams.assign(cert.getKeyMaterial());
											if (checkCP)
												return checkCP;
										}
										else
										if ((aSignatureAlgorithm.fpcOrdinal() == 2) && (cert.getPublicKeyAlgorithm() == 4))
										{
											FDSSParams.assign(cert.getKeyMaterial());
											if (checkCP)
												return checkCP;
										}
										else
										if ((cert.getPublicKeyAlgorithm() == 21) && ((aKeyExchangeAlgorithm.fpcOrdinal() - 9 ^ 0x80000000) < -2147483643))
										{
											FECParams.assign(cert.getKeyMaterial());
											if (checkCP)
												return checkCP;
										}
										else
										if ((system.fpc_enumset_from_string(TSBKeyExchangeAlgorithm.kaNULL, "\u5188")).contains(aKeyExchangeAlgorithm)
											&& (aSignatureAlgorithm.fpcOrdinal() != 2) && (checkCP))
										{
											return checkCP;
										}
									}
								}
							}
							while (lastIndex > j);
							// After the loop, the result is the flag computed for the last
							// certificate that had a usable key.
							return checkCP;
						}
					}
					return false;
				}
			}
			FCertificateIndex = -1;
			return true;
		}
		return false;
	}

	protected final boolean checkForHandlerCertificatePresense(TElSSLCertificateTypeHandler aHandler, TSBKeyExchangeAlgorithm aKeyExchangeAlgorithm, TSBSignatureAlgorithm aSignatureAlgorithm)
	{
		int kexOffset = aKeyExchangeAlgorithm.fpcOrdinal() - 4;
		boolean checkCP = false;
		if (((kexOffset ^ 0x80000000) >= -2147483645 && kexOffset != 10) || !FClientAuthentication)
		{
			// Key exchange algorithms in this set skip the handler search. They succeed with
			// FCertificateIndex -1.
			if (!(system.fpc_enumset_from_string(TSBKeyExchangeAlgorithm.kaNULL, "\u8e82")).contains(aKeyExchangeAlgorithm))
			{
				if (aHandler != null)
				{
					// The handler's current key index is changed while scanning. It is restored
					// before every return, so callers see it unchanged.
					int initialKeyIndex = aHandler.getKeyIndex();
					int lastIndex = aHandler.getKeyCount() - 1;
					if (lastIndex >= 0)
					{
						int j = -1;
						do
						{
							j++;
							aHandler.setKeyIndex(j);
							if ((aHandler.getPublicKeyAlgorithm() == 0) &&
								((aKeyExchangeAlgorithm.fpcOrdinal() == 1) || (aKeyExchangeAlgorithm.fpcOrdinal() == 7) || (aSignatureAlgorithm.fpcOrdinal() == 1)))
							{
								checkCP = true;
							}
							else
							if (((aHandler.getPublicKeyAlgorithm() == 4) && (aSignatureAlgorithm.fpcOrdinal() == 2)) ||
								((aHandler.getPublicKeyAlgorithm() == 6) && (aKeyExchangeAlgorithm.fpcOrdinal() == 2)))
							{
								checkCP = true;
							}
							else
							{
								checkCP = false;
							}
							if (checkCP)
							{
								FCertificateIndex = j;
								if ((aKeyExchangeAlgorithm.fpcOrdinal() == 2) && (aHandler.getPublicKeyAlgorithm() == 6))
								{
									FDHParams.assign(aHandler.getKeyMaterial());
									aHandler.setKeyIndex(initialKeyIndex);
								}
								else
								if ((aSignatureAlgorithm.fpcOrdinal() == 2) && (aHandler.getPublicKeyAlgorithm() == 4))
								{
									FDSSParams.assign(aHandler.getKeyMaterial());
									aHandler.setKeyIndex(initialKeyIndex);
								}
								else
								{
									int kex = aKeyExchangeAlgorithm.fpcOrdinal();
									// ordinal other than 1, 3, 7 and 8
									if (kex != 1 && kex != 3 && (kex - 7 ^ 0x80000000) >= -2147483646)
									{
										continue;
									}
									if (aSignatureAlgorithm.fpcOrdinal() == 2)
									{
										continue;
									}
									aHandler.setKeyIndex(initialKeyIndex);
								}
								return checkCP;
							}
						}
						while (lastIndex > j);
					}
					aHandler.setKeyIndex(initialKeyIndex);
				}
			}
			else
			{
				FCertificateIndex = -1;
				checkCP = true;
			}
		}
		return checkCP;
	}

	protected final boolean checkForRawKeyCertificatePresense(TSBKeyExchangeAlgorithm aKeyExchangeAlgorithm, TSBSignatureAlgorithm aSignatureAlgorithm)
	{
		int kexOffset = aKeyExchangeAlgorithm.fpcOrdinal() - 4;
		boolean checkCP = false;
		if (((kexOffset ^ 0x80000000) >= -2147483645 && kexOffset != 10) || !FClientAuthentication)
		{
			int kex = aKeyExchangeAlgorithm.fpcOrdinal();
			// j starts at -1 so the first increment reads key 0.
			int j = -1;
			if (kex != 0 && (kex - 4 ^ 0x80000000) >= -2147483645)
			{
				if ((kex - 13 ^ 0x80000000) >= -2147483646
					&& (aKeyExchangeAlgorithm.fpcOrdinal() != 8 || aSignatureAlgorithm.fpcOrdinal() != 4))
				{
					if (FKeyStorage != null)
					{
						int lastIndex = FKeyStorage.getCount() - 1;
						if (lastIndex >= 0)
						{
							checkCP = false;
							do
							{
								j++;
								TElKeyMaterial key = FKeyStorage.getKeys(j);
								// Only public-key RSA, DSA or EC materials are considered. Any
								// other key type is skipped without changing checkCP.
								if (((key instanceof TElRSAKeyMaterial) || (key instanceof TElDSAKeyMaterial) || (key instanceof TElECKeyMaterial)) && ((TElPublicKeyMaterial)key).getPublicKey())
								{
									if ((key.getAlgorithm() == 29697) &&
										((aKeyExchangeAlgorithm.fpcOrdinal() == 1) || (aKeyExchangeAlgorithm.fpcOrdinal() == 7) || (aSignatureAlgorithm.fpcOrdinal() == 1)))
									{
										checkCP = true;
									}
									else
									if (((key.getAlgorithm() == 29698) && (aSignatureAlgorithm.fpcOrdinal() == 2)) ||
										(((key.getAlgorithm() == 29701) || (key.getAlgorithm() == 29702)) && ((aKeyExchangeAlgorithm.fpcOrdinal() - 9 ^ 0x80000000) < -2147483646)))
									{
										checkCP = true;
									}
									else
									{
										checkCP = false;
									}
									if (checkCP)
									{
										FCertificateIndex = j;
										if ((aKeyExchangeAlgorithm.fpcOrdinal() == 2) && (key.getAlgorithm() == 29703))
										{
											FDHParams.assign(key);
										}
										else
										if ((aSignatureAlgorithm.fpcOrdinal() == 2) && (key.getAlgorithm() == 29698))
										{
											FDSSParams.assign(key);
										}
										else
										if ((key.getAlgorithm() == 21) && ((aKeyExchangeAlgorithm.fpcOrdinal() - 9 ^ 0x80000000) < -2147483643))
										{
											FECParams.assign(key);
										}
										return checkCP;
									}
								}
							}
							while (lastIndex > j);
							return checkCP;
						}
					}
					return checkCP;
				}
			}
			FCertificateIndex = -1;
			checkCP = true;
		}
		return checkCP;
	}

	/**
	 * TLS 1.3 selection. sigAndHash is a two-byte signature scheme code from the peer, and the
	 * first certificate with a usable key, a matching scheme and a matching server name wins.
	 */
	protected final boolean checkForCertificatePresence13(TElServerNameSSLExtension lastServerName, int sigAndHash)
	{
		TElX509Certificate cert;
		int i_checkForCertificatePresence13_2;
		if (FCertStorage != null)
		{
			i_checkForCertificatePresence13_2 = FCertStorage.getCount() - 1;
			if (i_checkForCertificatePresence13_2 >= 0)
			{
				int j_checkForCertificatePresense13_2 = -1;
				do
				{
					j_checkForCertificatePresense13_2++;
					cert = FCertStorage.getCertificate(j_checkForCertificatePresense13_2);
					boolean checkCP13;
					if ((cert.getPrivateKeyExists()) || (FRemoteSigningParams.getCertificateIndex() == j_checkForCertificatePresense13_2))
					{
						checkCP13 = false;
						if (cert.getPublicKeyAlgorithm() == 0)
						{
							switch (sigAndHash)
							{
								// Public key algorithm 0 accepts these scheme codes; 0x0804 to
								// 0x0806 are the TLS 1.3 RSA-PSS schemes with an RSAE key.
								case 0x0201:
								case 0x0401:
								case 0x0501:
								case 0x0601:
								case 0x0804:
								case 0x0805:
								case 0x0806:
									checkCP13 = true;
									break;
								default:
									checkCP13 = false;
									break;
							}
						}
						if (!checkCP13 && cert.getPublicKeyAlgorithm() == 11)
						{
							switch (sigAndHash)
							{
								case 0x809:
								case 0x810:
								case 0x811:
									checkCP13 = true;
									break;
								default:
									checkCP13 = false;
									break;
							}
						}
						if (!checkCP13 && cert.getPublicKeyAlgorithmIdentifier() instanceof TElECAlgorithmIdentifier)
						{
							switch (sigAndHash)
							{
								// For ECDSA schemes the certificate curve must match the curve
								// fixed by the scheme: P-256 for 0x0403, P-384 for 0x0503, P-521
								// for 0x0603.
								case 0x0403:
									if ((SBBufferUtils.compareContent(((TElECAlgorithmIdentifier)cert.getPublicKeyAlgorithmIdentifier()).getCurve(), SBConstants.SB_OID_EC_SECP256R1)))
										checkCP13 = true;
									else checkCP13 = false;
									break;
								case 0x0503:
									if (SBBufferUtils.compareContent(((TElECAlgorithmIdentifier)cert.getPublicKeyAlgorithmIdentifier()).getCurve(), SBConstants.SB_OID_EC_SECP384R1))
										checkCP13 = true;
									else checkCP13 = false;
									break;
								case 0x0603:
									if (SBBufferUtils.compareContent(((TElECAlgorithmIdentifier)cert.getPublicKeyAlgorithmIdentifier()).getCurve(), SBConstants.SB_OID_EC_SECP521R1))
										checkCP13 = true;
									else checkCP13 = false;
									break;
								default:
									checkCP13 = false;
									break;
							}
						}
						if (!checkCP13 && cert.getPublicKeyAlgorithmIdentifier() instanceof TElEdDSAAlgorithmIdentifier)
						{
							switch (sigAndHash)
							{
								// EdDSA schemes are told apart by the certificate's public key
								// algorithm value, not by its identifier class.
								case 0x0807:
									checkCP13 = (cert.getPublicKeyAlgorithm() == 88);
									break;
								case 0x0808:
									checkCP13 = (cert.getPublicKeyAlgorithm() == 89);
									break;
								default:
									checkCP13 = false;
									break;
							}
						}
						if ((checkCP13) && ((lastServerName == null) || (certMatchesServerName(cert, lastServerName))) )
						{
								FCertificateIndex = j_checkForCertificatePresense13_2;
								break;
						}
					}

				}
				while (i_checkForCertificatePresence13_2 > j_checkForCertificatePresense13_2);
			}
			// Success is read from FCertificateIndex, which this method sets only on a match.
			return FCertificateIndex >= 0;
		}
		else
			return false;
	}

	/**
	 * Results come back through validity[0] and reason[0]. The work runs inside the object's
	 * critical section, and leaveCS runs even on an early return.
	 */
	public final void internalValidate(TSBCertificateValidity[] validity, int[] reason)
	{
		TElCertificateValidityInfo info = new TElCertificateValidityInfo();
		enterCS();
		try
		{
			// Without a client storage or a non-empty chain, the result is cvStorageError and
			// reason is left untouched.
			if ((FClientCertStorage == null) || (FChain == null) || (FChain.getCount() <= 0))
			{
				validity[0] = TSBCertificateValidity.cvStorageError;
			}
			else
			{
				// A zero OLE date is passed as the validation time. The chain is checked first,
				// and any nonzero validity stops before the storage check.
				validity[0] = FChain.validate(reason, SBDateUtils.dateTimeFromOADate((double)(0)));
				if (validity[0].fpcOrdinal() != 0)
					return;
				// Only the last certificate of the chain is validated against the client
				// certificate storage. Its validity and reason replace those from the chain check.
				FClientCertStorage.validate(FChain.getCertificate(FChain.getCount() - 1), SBDateUtils.dateTimeFromOADate((double)(0))).fpcDeepCopy(info);
				validity[0] = info.Validity;
				reason[0] = info.Reason;
			}
		}
		finally
		{
			leaveCS();
		}
	}

}
