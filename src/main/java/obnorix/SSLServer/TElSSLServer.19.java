package obnorix.SSLServer;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElEdDSAPublicKeyCrypto;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateChain;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;

public class TElSSLServer extends TElSSLClass
{
	protected byte[] FCertReqCtx;

	protected TSBSSLCertReqResult FCertReqResult;

	protected boolean FCertReqSent;

	protected int FClientCertHashAlgorithm;

	protected int FClientCertificateType;

	protected byte[] FHandshakeBuffer;

	protected TSBServerState FServerState;

	protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();
	protected TSBAuthenticationLevel FAuthenticationLevel;
	protected boolean FClientCertReceived;
	protected TElRSAKeyMaterial FClientRSAParams;
	protected TElDSAKeyMaterial FClientDSSParams;
	protected TElECKeyMaterial FClientECParams;
	protected TElCustomCertStorage FClientCerts;
	protected TElX509CertificateChain FChain;
	protected byte[] FTLS13ClientTrafficSecret;

	protected final void tls13ParseClientCertificate(byte[] buf, int offset, int len) 
	{
		byte[] certContext;
		int authenticatorLen;
		TElMemoryCertStorage certStorage;
		int certLen;
		TElX509Certificate currCert;
		TElX509CertificateValidateResult  s;
		
		boolean error = false;
		certContext = new byte[0];
		certStorage = null;
		
		// The certificate is only accepted after this server has sent a CertificateRequest, and
		// the body must hold at least the one-byte request-context length.
		if (FCertReqSent == false || len < 1) 
		{
			authenticatorLen = 0;
			error = true;
		}
		else 
		{
			authenticatorLen = (int)buf[offset] & 255;
			offset++;
			len--;
		}
		if ((!error) && (len >= authenticatorLen)) 
		{
			certContext = SBBufferUtils.cloneArrayPtr(buf, offset, authenticatorLen);
			offset += authenticatorLen;
			len -= authenticatorLen;
		}
		else 
			error = true;
		if (!error) 
		{
			// The echoed request context must match the one sent in CertificateRequest byte for
			// byte; a mismatch is treated as a bad certificate.
			if (!(SBBufferUtils.compareContent(FCertReqCtx, certContext))) 
				error = true;
		}
		if ((!error) && (len >= 3)) 
		{
			// The certificate_list length is a 24-bit big-endian value, so bytes 0x00 0x01 0x2C
			// give 300; authenticatorLen is reused here and from now on counts the bytes of the
			// list still to be read.
			authenticatorLen = (((int)buf[offset + 1] & 255) << 8) | (((int)buf[offset] & 255) << 16) | ((int)buf[offset + 2] & 255);
			offset += 3;
			len -= 3;
		}
		else 
		{
			authenticatorLen = 0;
			error = true;
		}
		if ((!error) && (len >= authenticatorLen)) 
		{
			if (authenticatorLen != 0) 
			{
				certStorage = new TElMemoryCertStorage(null);
				try 
				{
					while (authenticatorLen > 0) 
					{
						if (authenticatorLen >= 3) 
						{
							certLen = (((int)buf[offset + 1] & 255) << 8) | (((int)buf[offset] & 255) << 16) | ((int)buf[offset + 2] & 255);
							offset += 3;
							authenticatorLen -= 3;
							if (certLen <= authenticatorLen) 
							{
								currCert = null;
								try 
								{
									currCert = new TElX509Certificate(null);
									try 
									{
										// Each certificate is parsed into its own object and added
										// to the storage, and that object is freed afterwards. A
										// parse exception only sets the error flag, so the loop
										// stops after the offsets are advanced.
										currCert.loadFromBuffer(buf, offset, certLen);
										certStorage.add(currCert, false);
									}
									finally 
									{
										Object[] refToObj = {currCert};
										SBUtils.freeAndNil(refToObj);
										currCert = (TElX509Certificate) refToObj[0];
									}
								}
								catch (Exception ex) 
								{
									if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
										SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS13ParseClientCertificate", ex);
									error = true;
								}
								offset += certLen;
								authenticatorLen -= certLen;
							}
							else 
								error = true;
						}
						else 
							error = true;
						// per-certificate extensions block
						if ((!error) && (authenticatorLen >= 2)) 
						{
							// The extensions length is a 16-bit field, and the 2 added covers that
							// field itself, so the whole block is consumed; an empty block (0x00
							// 0x00) still advances by 2.
							certLen = ((((int)buf[offset] & 255) << 8) | ((int)buf[offset + 1] & 255)) + 2;
							if (certLen > authenticatorLen) 
								error = true;
							else 
							{
								tls1ParseExtensions(buf, offset, certLen, TSBSSLExtensionDisposition.tedCertificate);
								offset += certLen;
								authenticatorLen -= certLen;
							}
						}
						if (error) 
							break;
					}
					if (certStorage.getCount() < 1) 
						error = true;
					if (!error) 
					{
						try 
						{
							certLen = certStorage.getCount() - 1;
							if (certLen >= 0) 
							{
								authenticatorLen = -1;
								do 
								{
									// The certificates are appended to FClientCerts in the order
									// they were received, so index 0 is the end-entity certificate
									// used below to pick the client key type.
									FClientCerts.add(certStorage.getCertificate(++authenticatorLen), true);
								} while (!(certLen <= authenticatorLen));
							}
							if (FChain != null) 
							{
								Object[] refToObj = {FChain};
								SBUtils.freeAndNil(refToObj);
								FChain = (TElX509CertificateChain) refToObj[0];
							}
							// Any chain left from an earlier certificate is freed first, and the
							// new chain is built from the first certificate received.
							FChain = certStorage.buildChain(0);
							s = new TElX509CertificateValidateResult();
							certLen = getChain().getCount();
							if (certLen - 1 >= 0) 
							{
								// Validation walks the chain from its last entry down to index 0,
								// and stops at the first certificate whose validity ordinal is not
								// 0.
								do 
								{
									--certLen;
									s.Validity = TSBCertificateValidity.cvInvalid;
									s.Reason = 0;
									doCertificateValidate(getChain().getCertificate(certLen), s);
									if (s.Validity.fpcOrdinal() != 0) 
									{
										error = true;
										break;
									}
								} while (certLen > 0);
							}
							if (!error) 
							{
								currCert = FClientCerts.getCertificate(0);
								FClientCertificateType = currCert.getPublicKeyAlgorithm();
								FClientCertHashAlgorithm = SBConstants.getHashAlgorithmBySigAlgorithm(currCert.getSignatureAlgorithm());
								// Only RSA, DSA, EC and EdDSA keys are accepted. EdDSA keys are
								// not copied into a parameter holder, and any other key type is
								// rejected as a bad certificate.
								if (currCert.getKeyMaterial() instanceof TElRSAKeyMaterial) 
								{
									FClientRSAParams.assign(currCert.getKeyMaterial());
									FClientCertReceived = true;
								}
								else if (currCert.getKeyMaterial() instanceof TElDSAKeyMaterial) 
								{
									FClientDSSParams.assign(currCert.getKeyMaterial());
									FClientCertReceived = true;
								}
								else if (currCert.getKeyMaterial() instanceof TElECKeyMaterial) 
								{
									FClientECParams.assign(currCert.getKeyMaterial());
									FClientCertReceived = true;
								}
								else if (currCert.getKeyMaterial() instanceof TElEdDSAKeyMaterial) 
									FClientCertReceived = true;
								else 
									error = true;
							}
						}
						catch (Exception ex) 
						{
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS13ParseClientCertificate", ex);
							error = true;
						}
					}
					// This is set whenever at least one certificate was present, even if parsing,
					// chain validation or the key type check failed; in that case the error flag
					// still sends the alert below.
					FCertReqResult = TSBSSLCertReqResult.crrCertReceived;
				}
				finally 
				{
					Object[] refToObj = {certStorage};
					SBUtils.freeAndNil(refToObj);
					certStorage = (TElMemoryCertStorage) refToObj[0];
				}
			}
			else 
			{
				// An empty certificate_list is only fatal when the authentication level ordinal is
				// 1; at any other level the handshake goes on without a client certificate.
				FCertReqResult = TSBSSLCertReqResult.crrEmptyCertReceived;
				if (FAuthenticationLevel.fpcOrdinal() == 1) 
					error = true;
			}
		}
		// fatal alert, bad_certificate
		if (error) 
			sslSendAlertAndClose(2, 42, true, false, true);
		return;
	}

	protected final boolean tls13ParseCertificateVerify(byte[] buf, int offset, int len) 
	{
		boolean result;
		TElX509Certificate cert;
		int sigScheme;
		int sigLen;
		TSBInteger hashAlgorithm;
		TSBInteger signatureAlgorithm;
		TSBBoolean signatureIsPSS;
		TSBInteger keyAlgorithm;
		
		result = false;
		cert = null;
		hashAlgorithm = new TSBInteger();
		signatureAlgorithm = new TSBInteger();
		signatureIsPSS = new TSBBoolean();
		keyAlgorithm = new TSBInteger();
		// With no client chain there is nothing to verify against, so the message is rejected with
		// an unexpected_message alert.
		if (getChain().getCount() != 0) 
		{
			cert = getChain().getCertificate(0);
			if (len >= 4) 
			{
				// The signature scheme and the signature length are each a 16-bit big-endian
				// value; the 4 bytes of header are included in the bound check that follows.
				sigScheme = (((int)(buf[offset + 1]) & 255) | ((int)(buf[offset]) & 255)<< 8);
				offset += 2;
				sigLen = (((int)(buf[offset + 1]) & 255) | ((int)(buf[offset]) & 255)<< 8);
				offset += 2;
				if (sigLen + 4 <= len) 
				{
					// A scheme that does not fit the certificate key falls through to a
					// decrypt_error alert rather than being tried.
					if (sigSchemeMatchesKey(sigScheme, cert.getKeyMaterial(), true)) 
					{
						extractAlgsFromSigScheme(sigScheme, hashAlgorithm, signatureAlgorithm, signatureIsPSS, keyAlgorithm);
						int digestAlgorithm = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1SecureParams.CipherSuite.DigestAlgorithm);
						byte[] handshakeData = FHandshakeBuffer;
						// The transcript hash uses the digest of the negotiated cipher suite over
						// everything in FHandshakeBuffer, so the buffer must end just before this
						// CertificateVerify message.
						byte[] hash = TElHashFunction.hash(TElHashFunction.class, digestAlgorithm, handshakeData, 0, handshakeData != null ? handshakeData.length : 0);
						// signed content: 64 spaces, the context string, a zero byte and the transcript hash
						byte[] pstr = new byte[64];
						SBBufferUtils.fillChar(pstr, pstr != null ? pstr.length : 0, (byte)32, 0);
						pstr = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(pstr, SBStrUtils.strToUTF8("TLS 1.3, client CertificateVerify")), (byte)0), hash);
						// verifyDetached reports success with ordinal 0
						boolean failed;
						try 
						{
							try 
							{
								if (TSBInteger.equal(signatureAlgorithm, 29697)) 
								{
									TElRSAPublicKeyCrypto rcrypto = new TElRSAPublicKeyCrypto();
									try 
									{
										rcrypto.setKeyMaterial(cert.getKeyMaterial());
										if (!TSBBoolean.assign(signatureIsPSS)) 
											rcrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
										else 
										{
											rcrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
											rcrypto.setMGFAlgorithm(SBConstants.mgf1AlgorithmByHash(TSBInteger.assign(hashAlgorithm)));
											// For PSS the salt length is set equal to the digest
											// size, for example 32 bytes for SHA-256.
											rcrypto.setSaltSize(SBUtils.getDigestSizeBytes(TSBInteger.assign(hashAlgorithm)));
										}
										rcrypto.setUseAlgorithmPrefix(true);
										rcrypto.setHashAlgorithm(TSBInteger.assign(hashAlgorithm));
										rcrypto.setInputIsHash(false);
										failed = (rcrypto.verifyDetached(pstr, 0, 0 + (pstr != null ? pstr.length : 0), buf, offset, sigLen).fpcOrdinal() != 0);
									}
									finally 
									{
										Object[] refToObj = {rcrypto};
										SBUtils.freeAndNil(refToObj);
										rcrypto = (TElRSAPublicKeyCrypto) refToObj[0];
									}
								}
								else if (TSBInteger.equal(signatureAlgorithm, 29702)) 
								{
									TElPublicKeyCrypto crypto = new TElECDSAPublicKeyCrypto();
									try 
									{
										crypto.setKeyMaterial(cert.getKeyMaterial());
										crypto.setInputIsHash(false);
										crypto.setHashAlgorithm(TSBInteger.assign(hashAlgorithm));
										failed = (crypto.verifyDetached(pstr, 0, 0 + (pstr != null ? pstr.length : 0), buf, offset, sigLen).fpcOrdinal() != 0);
									}
									finally 
									{
										Object[] refToObj = {crypto};
										SBUtils.freeAndNil(refToObj);
										crypto = (TElPublicKeyCrypto) refToObj[0];
									}
								}
								else if (TSBInteger.equal(signatureAlgorithm, 29707)) 
								{
									TElPublicKeyCrypto crypto = new TElEdDSAPublicKeyCrypto();
									try 
									{
										crypto.setKeyMaterial(cert.getKeyMaterial());
										crypto.setInputIsHash(false);
										crypto.setHashAlgorithm(TSBInteger.assign(hashAlgorithm));
										failed = (crypto.verifyDetached(pstr, 0, 0 + (pstr != null ? pstr.length : 0), buf, offset, sigLen).fpcOrdinal() != 0);
									}
									finally 
									{
										Object[] refToObj = {crypto};
										SBUtils.freeAndNil(refToObj);
										crypto = (TElPublicKeyCrypto) refToObj[0];
									}
								}
								else 
									failed = true;
							}
							catch (Exception ex) 
							{
								// When the default handler returns true, the exception is
								// rethrown; otherwise a crypto exception counts as a failed
								// verification.
								if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
									throw ex;
								failed = true;
							}
							result = !failed;
							if (result) 
								FCertReqResult = TSBSSLCertReqResult.crrCertAndVerifyReceived;
						}
						finally 
						{
							byte[][] pstrRef = new byte[][] { pstr };
							// The signed content is released in a finally block, on both success
							// and failure.
							SBUtils.releaseArray(pstrRef);
							pstr = pstrRef[0];
						}
						return result;
					}
					// fatal alert, decrypt_error
					sslSendAlertAndClose(2, 51, true, false, true);
				}
				else 
					sslSendAlertAndClose(2, 40, true, false, true);
			}
			else 
				sslSendAlertAndClose(2, 40, true, false, true);
		}
		else 
			sslSendAlertAndClose(2, 10, true, false, true);
		return result;
	}

	protected final boolean tls13ParseClientFinished(byte[] buf, int offset, int len) 
	{
		int digestAlgorithm;
		byte[] tHash;
		int hashSize;
		byte[] finKey;
		byte[] sFinished;
		
		// The digest size in bits is shifted right by 3 to give bytes, so SHA-384 gives 384 >>> 3
		// = 48 bytes.
		hashSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, SBSSLCommon.convertSSLDigestAlgorithm(FTLS1SecureParams.CipherSuite.DigestAlgorithm), null);
		hashSize >>>= 3;
		digestAlgorithm = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1SecureParams.CipherSuite.DigestAlgorithm);
		byte[] handshakeData = FHandshakeBuffer;
		tHash = TElHashFunction.hash(TElHashFunction.class, digestAlgorithm, handshakeData, 0, handshakeData != null ? handshakeData.length : 0);
		sFinished = null;
		finKey = null;
		// A Finished message whose length differs from the hash size is rejected before any key
		// derivation takes place.
		if (hashSize != len) 
			return false;
		// The finished key comes from the client traffic secret with the label "finished" and an
		// empty context, and its length equals the hash size.
		finKey = hkdfExpandLabel(digestAlgorithm, FTLS13ClientTrafficSecret, SBStrUtils.strToUTF8("finished"), SBUtils.emptyArray(), hashSize);
		TElHMACKeyMaterial keyMaterial = new TElHMACKeyMaterial(null);
		try 
		{
			keyMaterial.setKey(finKey);
			TElHashFunction hmac = new TElHashFunction(SBConstants.getHMACAlgorithmByHashAlgorithm(digestAlgorithm), keyMaterial);
			try 
			{
				hmac.update(tHash, 0, tHash != null ? tHash.length : 0);
				sFinished = hmac.finish();
			}
			finally 
			{
				Object[] refToObj = {hmac};
				SBUtils.freeAndNil(refToObj);
				hmac = (TElHashFunction) refToObj[0];
			}
		}
		finally 
		{
			Object[] refToObj = {keyMaterial};
			SBUtils.freeAndNil(refToObj);
			keyMaterial = (TElHMACKeyMaterial) refToObj[0];
		}
		if ((sFinished != null ? sFinished.length : 0) != len) 
			return false;
		// The received verify_data is compared with the locally computed HMAC over the transcript
		// hash.
		return SBBufferUtils.compareMem(buf, offset, sFinished, 0, len);
	}

	protected final void tls13ParseKeyUpdateRequest(byte[] buf, int offset, int length) 
	{
		boolean hr;
		
		hr = false;
		// A KeyUpdate is only accepted in server state ordinal 9 and with a body of exactly one
		// byte; anything else gets an unexpected_message alert.
		if ((FServerState.fpcOrdinal() == 9) && (length == 1)) 
			// 0: update not requested, 1: update requested
			if (((int)(buf[offset]) & 255) == 0 || ((int)(buf[offset]) & 255) == 1) 
			{
				hr = true;
				// Inbound keys are always rolled forward. When the peer asks for an update, our
				// own KeyUpdate goes out before the outbound keys change, so that message is still
				// protected by the old keys.
				tls13UpdateInboundKeys();
				if (((int)(buf[offset]) & 255) == 1) 
				{
					tls13SendKeyUpdateRequest(false);
					tls13UpdateOutboundKeys();
				}
				if (FOnCiphersNegotiated.method.code != null)
					FOnCiphersNegotiated.invoke(this);
			}
		// fatal alert, unexpected_message
		if (!hr) 
			sslSendAlertAndClose(2, 10, true, false, true);
	}

}
