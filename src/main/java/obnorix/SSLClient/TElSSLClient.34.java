package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElEdDSAPublicKeyCrypto;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSSLSessionTicketManager;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLCommon.TSBTLS13SecrecyLevel;

public class TElSSLClient extends TElSSLClass {
	protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();
	protected TSSL3State FTLS1State;
	protected byte[] FTLS1SessionID;
	protected TElClientSSLExtensions FExtensions;
	protected TElServerSSLExtensions FPeerExtensions;
	protected byte[] FByteHandshakeBuffer;
	protected int FByteHandshakeBufferIndex;
	protected boolean FConnectionOpened;
	protected boolean FNegotiationFailed;

	protected byte[] FTLS13FinishedHandshakeHash;
	protected byte[] FTLS13MasterKeyHandshakeHash;
	protected byte[] FTLS13MasterKeyHandshakeMsgs;
	protected byte[] FTLS13CertVerifyHandshakeHash;

	protected byte[] FTLS13ResMasterSecret;
	protected byte[] FTLS13ServerTrafficSecret;

    protected TElSSLSessionTicketManager FTLS13SessionTickets;

    protected boolean FCertificateRequestReceived;
    protected boolean FLateCertExchange;
    protected TElMemoryCertStorage FClientCertificates;
    protected byte[] FTLS13CertReqCtx;
    /**
     * Handler asked for a client certificate chain when the server requests one.
     */
	protected TSBCertificateNeededExEvent FOnCertificateNeededEx = new TSBCertificateNeededExEvent();
    protected TElCustomCertStorage FClientCertStorage;

	protected final void tls13ParseCertificateVerify(byte[] buffer, int offset, int length) {
		try {
			byte[] emptyArr;
			byte[] concatArr;
			byte[] hash;

			TElRSAPublicKeyCrypto rsaPKey;
			TElECDSAPublicKeyCrypto ecdsaPKey;
			TElEdDSAPublicKeyCrypto dsaPKey;
			TSBInteger hashAlg = new TSBInteger();
			TSBInteger sigAlg = new TSBInteger();
			TSBBoolean usePSS = new TSBBoolean();
			TSBInteger kty = new TSBInteger();
			boolean clientOK;
			int sigSchemeIdentifier;
			int sigLength;
			sigSchemeIdentifier = 0;
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS13ParseCertificateVerify", "Start");
			}
			// An empty chain means no server Certificate preceded this message, so there is no key
			// to check the signature against.
			if (getChain().getCount() == 0)
			{
				sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage, true, false);
				return;
			}
			if (length >= 4) {
				sigSchemeIdentifier = (buffer[offset] & 0xff) << 8 | buffer[offset + 1] & 0xff;
				sigLength = (buffer[offset + 2] & 0xff) << 8 | buffer[offset + 3] & 0xff;

				// The two-byte signature length must fit in the message. For example, length 10
				// with sigLength 8 fails because 4 + 8 > 10. Bytes after the signature are not
				// checked.
				if (4 + sigLength > length)
				{
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure, true, false);
					return;
				}
			} else
			{
				sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure, true, false);
				return;
			}
			clientOK = false;
			TElX509Certificate srvCert;
			srvCert = getChain().getCertificate(0);
			// A scheme that does not fit the server key leaves clientOK false, which ends in the
			// decrypt_error alert below. An unrecognised sigAlg has the same result.
			if (sigSchemeMatchesKey(sigSchemeIdentifier, srvCert.getKeyMaterial(), false)) {
				extractAlgsFromSigScheme(sigSchemeIdentifier, hashAlg, sigAlg, usePSS, kty);
				emptyArr  = new byte[0];
				// prepare signed message 
				// constant indent of 64 spaces 
				concatArr = (byte[]) system.fpc_setlength_dynarr_generic(emptyArr, new byte[64], false, true);
				SBBufferUtils.fillChar(concatArr, (concatArr != null ? concatArr.length : 0), (byte) 32, 0);
				concatArr = SBBufferUtils.sbConcatArrays(concatArr, SBStrUtils.strToUTF8("TLS 1.3, server CertificateVerify"));
				concatArr = SBBufferUtils.sbConcatArrays(concatArr, (byte) 0);
				hash = SBBufferUtils.sbConcatArrays(concatArr, FTLS13CertVerifyHandshakeHash);
				try  {
					if (TSBInteger.equal(sigAlg, 29697))
					{
						rsaPKey = new TElRSAPublicKeyCrypto();
						try  {
							rsaPKey.setKeyMaterial(srvCert.getKeyMaterial());
							if (!(boolean) (TSBBoolean.assign(usePSS))) {
								rsaPKey.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
							} else
							{
								rsaPKey.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
								rsaPKey.setMGFAlgorithm(obnorix.Base.SBConstants.mgf1AlgorithmByHash(TSBInteger.assign(hashAlg)));
								rsaPKey.setSaltSize(SBUtils.getDigestSizeBytes(TSBInteger.assign(hashAlg)));
							}
							// The verifier gets the whole signed content, not a digest, and hashes
							// it with hashAlg itself.
							rsaPKey.setUseAlgorithmPrefix(true);
							rsaPKey.setHashAlgorithm(TSBInteger.assign(hashAlg));
							rsaPKey.setInputIsHash(false);
							// The signature starts after the 4-byte scheme/length header, and
							// ordinal 0 means it verified.
							clientOK = (rsaPKey.verifyDetached(hash, 0, (hash != null ? hash.length : 0), buffer, offset + 4, sigLength)).fpcOrdinal() == 0;
						} finally {
							Object[] o = {rsaPKey};
							SBUtils.freeAndNil(o);
							rsaPKey = (TElRSAPublicKeyCrypto) o[0];
						}

					} else {

						if (TSBInteger.equal(sigAlg, 29702))
						{
							ecdsaPKey  = new TElECDSAPublicKeyCrypto();
							try  {
								ecdsaPKey.setKeyMaterial(srvCert.getKeyMaterial());
								ecdsaPKey.setInputIsHash(false);
								ecdsaPKey.setHashAlgorithm(TSBInteger.assign(hashAlg));
								clientOK = (ecdsaPKey.verifyDetached(hash, 0, (hash != null ? hash.length : 0), buffer, offset + 4, sigLength)).fpcOrdinal() == 0;
							} finally {
								Object[] o = {ecdsaPKey};
								SBUtils.freeAndNil(o);
								ecdsaPKey = (TElECDSAPublicKeyCrypto) o[0];
							}
						} else {
							if (TSBInteger.equal(sigAlg, 29707))
							{
								dsaPKey = new TElEdDSAPublicKeyCrypto();
								try  {
									dsaPKey.setKeyMaterial(srvCert.getKeyMaterial());
									dsaPKey.setInputIsHash(false);
									dsaPKey.setHashAlgorithm(TSBInteger.assign(hashAlg));
									clientOK = (dsaPKey.verifyDetached(hash, 0, (hash != null ? hash.length : 0), buffer, offset + 4, sigLength)).fpcOrdinal() == 0;
								} finally {
									Object[] o = {dsaPKey};
									SBUtils.freeAndNil(o);
									dsaPKey = (TElEdDSAPublicKeyCrypto) o[0];
								}
							}
						}
					}
				}  catch (java.lang.Exception e) {
					Exception E;
					E = (Exception) e;
					// the default handler decides whether the exception is rethrown
					if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
						throw E;
					}
					clientOK = false;
				}
				finally {
					byte[][] o = new byte[1][];
					system.fpc_initialize_array_dynarr (o, 0);
					o[0] = hash;

					SBUtils.releaseArray(o);
					hash = o[0];
				}
			}
			if (!clientOK)
			{
				sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adDecryptError, true, false);
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	protected final void tls13ParseServerFinished(byte[] buffer, int offset, int length) {
		boolean dataOK;
		TSBAlertDescription alertCode = TSBAlertDescription.adCloseNotify;
		TElX509CertificateValidateResult cRes = null;
		TElHashFunction hash;
		int hmacAlgorithm;
		int digestSizeBytes;
		TElHMACKeyMaterial hmacKeyMaterial;
		byte[] serverVerify;
		hmacAlgorithm = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm);
		// Bits become bytes here, for example 256 >>> 3 = 32.
		digestSizeBytes = TElHashFunction.getDigestSizeBits(
                        TElHashFunction.class,
                        hmacAlgorithm,
                        null) >>>
                        3;
		// This transcript snapshot is taken before any client Certificate, CertificateVerify or
		// Finished is sent below.
		FTLS13MasterKeyHandshakeHash = 
                        TElHashFunction.hash(
                        TElHashFunction.class,
                        hmacAlgorithm,
                        FByteHandshakeBuffer,
                        0,
                        FByteHandshakeBufferIndex);
		FTLS13MasterKeyHandshakeMsgs = SBBufferUtils.cloneArray(FByteHandshakeBuffer, 0, 
			FByteHandshakeBufferIndex);
		dataOK = false;
		// A Finished whose length differs from the digest size is rejected without computing
		// anything.
		if (digestSizeBytes == length)
		{
			// The finished key is expanded from the server traffic secret with the "finished"
			// label and an empty context. The expected value is that key's HMAC over
			// FTLS13FinishedHandshakeHash.
			serverVerify = hkdfExpandLabel(hmacAlgorithm, FTLS13ServerTrafficSecret, 
				SBStrUtils.strToUTF8("finished"), SBUtils.emptyArray(), digestSizeBytes);
			hmacKeyMaterial = new TElHMACKeyMaterial(null);
			try  {
				hmacKeyMaterial.setKey(serverVerify);
				hash = new TElHashFunction(SBConstants.getHMACAlgorithmByHashAlgorithm(hmacAlgorithm), hmacKeyMaterial);
				try  {
					byte[] __tmpArr1 = FTLS13FinishedHandshakeHash;
					hash.update(__tmpArr1, 0, (__tmpArr1 != null ? __tmpArr1.length : 0));
					serverVerify = (byte[]) hash.finish();
				} finally {
					Object[] o = {hash};
					SBUtils.freeAndNil(o);
					hash = (TElHashFunction) o[0];
				}
			} finally {
				Object[] o = {hmacKeyMaterial};
				SBUtils.freeAndNil(o);
				hmacKeyMaterial = (TElHMACKeyMaterial) o[0];
			}

			if ((serverVerify != null ? serverVerify.length : 0) == length) {
				dataOK = SBBufferUtils.compareMem(buffer, offset, serverVerify, 0, length);
			}
		}
		if (!dataOK)
		{
			sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adDecryptError, true, false);
			return;
		}
		// With late certificate exchange, the server chain is validated only after its Finished
		// has been verified.
		if (FLateCertExchange)
		{
			if (getChain() != null) {
				cRes = new TElX509CertificateValidateResult();
				processServerChain(getChain(), cRes);
				// Any non-zero validity counts as a failure, and the alert is derived from the
				// reason.
				if (cRes.Validity.fpcOrdinal() != 0) {
					FNegotiationFailed = true;
					alertCode = SBSSLCommon.getAlertDescriptionFromValidityReason(cRes.Reason);
					sslSendAlertAndClose(TSBAlertLevel.alFatal, alertCode, true, false);
					return;
				}
			}
			// A preset certificate storage is preferred over the certificate-needed event. Without
			// late exchange, this choice was already made in tls13ParseCertificateRequest.
			if (FCertificateRequestReceived)
			{
				if (FClientCertStorage != null && FClientCertStorage.getCount() > 0) {
					copyClientCertificates();
				} else {
					if (FOnCertificateNeededEx.method.code != null) {
						requestCertificateChain();
					}
				}
			}
		}
		if (FCertificateRequestReceived)
		{
			// The Certificate message is sent even when empty, and CertificateVerify only when
			// there is a certificate to sign with.
			tls13SendClientCertificate();
			if (FClientCertificates.getCount() > 0)
			{
				tls13SendCertificateVerify();
			}
		}
		// EndOfEarlyData is sent only when both sides negotiated early data.
		if (FExtensions.getEarlyData() && FPeerExtensions.getEarlyData()) {
			tls13SendEndOfEarlyData();
		}
		// The client Finished must go out before the switch to master-level keys. Reversing these
		// two calls would protect Finished with the wrong keys.
		tls13SendClientFinished();
		tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slMaster, true, true);
		FTLS1State = TSSL3State.st3EncryptedDataTransfer;
		FActive = true;
		doOpenConnectionInternal();
	}

	protected final void tls13ParseNewSessionTicket(byte[] buffer, int offset, int length) {
		int pos;
		int noncelen;
		int ticketlen;
		int lifetime;
		int ageadd;
		byte[] nonce;
		byte[] ticket;
		byte[] psk;
		int pskHashAlgorithm;
		int pskSize;
		String serverName;
		nonce = new byte[0];
		ticket = new byte[0];
		// Tickets are accepted only in this state. 13 is the smallest well-formed body: 4 lifetime
		// + 4 age-add + 1 nonce length + 2 ticket length + 2 extensions length.
		if (FTLS1State.fpcOrdinal() != 12 || length < 13) {
			return;
		}
		// This is a big-endian 32-bit read, and values with the top bit set become negative ints.
		lifetime = (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16
				| (buffer[offset + 2] & 0xff) << 8 | buffer[offset + 3] & 0xff;
		ageadd = (buffer[offset + 4] & 0xff) << 24 | (buffer[offset + 5] & 0xff) << 16
				| (buffer[offset + 6] & 0xff) << 8 | buffer[offset + 7] & 0xff;
		pos = 8;
		noncelen = buffer[offset + pos] & 0xff;
		// The nonce must fit after its own length byte. With length 13, at most 4 nonce bytes can
		// follow.
		if (length - 1 - pos < noncelen) {
			return;
		}
		nonce = (byte[]) system.fpc_setlength_dynarr_generic(nonce, new byte[noncelen], false, true);
		SBBufferUtils.sbMove(buffer, offset + pos + 1, nonce, 0, noncelen);
		pos += noncelen + 1;
		ticketlen = (buffer[offset + pos] & 0xff) << 8 | buffer[offset + pos + 1] & 0xff;
		pos += 2;
		// Malformed tickets are dropped without an alert.
		if (length - pos < ticketlen) {
			return;
		}
		// a lifetime of 0 means the ticket is not stored
		if (lifetime == 0) {
			ticket = SBUtils.emptyArray();
			pos = pos + ticketlen;
		} else {
			ticket = (byte[]) system.fpc_setlength_dynarr_generic(ticket, new byte[ticketlen], false, true);
			SBBufferUtils.sbMove(buffer, offset + pos, ticket, 0, ticketlen);
			pos = pos + ticketlen;
		}
		// Extensions are parsed even when the ticket itself was not kept.
		tls1ParseExtensions(buffer, offset + pos, length - pos, TSBSSLExtensionDisposition.tedTicket);
		if ((ticket != null ? ticket.length : 0) > 0)
		{
			psk = null;
			pskHashAlgorithm = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm);
			pskSize = TElHashFunction.getDigestSizeBits(
                        TElHashFunction.class,
                        pskHashAlgorithm,
                        null) >>>
                        3;
			// The resumption PSK is expanded from the resumption master secret with the ticket
			// nonce, and its size equals the suite's digest size.
			psk = hkdfExpandLabel(SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm), 
				FTLS13ResMasterSecret, SBStrUtils.strToUTF8("resumption"), nonce, pskSize);
			// The ticket is stored under the first SNI name, or under an empty name when none was
			// sent.
			if (FExtensions.getServerName().getCount() <= 0) {
				serverName = "";
			} else {
				serverName = FExtensions.getServerName().getName(0).getName();
			}
			FTLS13SessionTickets.addTicket(lifetime, ageadd, nonce, ticket, psk, pskHashAlgorithm, 
				FTLS1CurrentCipherSuite.Index, serverName);
			FTLS1SessionID = SBBufferUtils.cloneArray(ticket);
			FConnectionOpened = true;
		}
	}

	protected final void tls13ParseCertificateRequest(byte[] buffer, int offset, int length) {
		int pos;
		boolean dataOK;
		pos = 0;
		// The context length byte, the context and the 2-byte extensions length must all fit. An
		// empty context needs at least 3 bytes.
		dataOK = (length >= 3) && (pos + (buffer[offset + pos] & 0xff) + 3 <= length);
		if (dataOK)
		{
			FTLS13CertReqCtx = (byte[]) system.fpc_setlength_dynarr_generic(FTLS13CertReqCtx, new byte[buffer[offset + pos] & 0xff], false, true);
			SBBufferUtils.sbMove(buffer, offset + pos + 1, FTLS13CertReqCtx, 0, buffer[offset + pos] & 0xff);
			pos += 1 + (buffer[offset + pos] & 0xff);
			tls1ParseExtensions(buffer, offset + pos, length - pos, TSBSSLExtensionDisposition.tedCertificateRequest);
			// Without late exchange, client certificates are chosen now. A preset storage wins
			// over the event.
			if (!FLateCertExchange) {
				if (FClientCertStorage == null || FClientCertStorage.getCount() <= 0) {
					if (FOnCertificateNeededEx.method.code != null) {
						requestCertificateChain();
					}
				} else {
					copyClientCertificates();
				}
			}
			// These flags are set even if no certificate was found, so an empty Certificate is
			// still sent after the server Finished.
			FCertificateRequestReceived = true;
			FConnectionInfo.setClientAuthRequested(true);
		}
		if (!dataOK)
		{
			sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure, true, false);
		}
	}

	protected final void tls13ParseKeyUpdateRequest(byte[] buffer, int offset, int length) {
		// KeyUpdate is accepted only in this state, with a one-byte body of 0 or 1. Anything else
		// is fatal.
		if (FTLS1State.fpcOrdinal() != 12 || length != 1 || buffer[offset] != 0 && buffer[offset] != 1) {
			sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage, true, false);
			return;
		}
		// update server->client traffic keys
		tls13UpdateInboundKeys();
		// A value of 1 asks the client to update too. The reply is sent under the old outbound
		// keys before they change, and it carries false so the server does not answer again.
		if (buffer[offset] == 1) {
			// the server asked for our key update
			tls13SendKeyUpdateRequest(false);
			// update client->server traffic keys
			tls13UpdateOutboundKeys();
		}
		// Handlers are notified only after the keys have changed.
		if (FOnCiphersNegotiated.method.code != null) {
			FOnCiphersNegotiated.invoke(this);
		}
	}
}
