package obnorix.SSLServer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLCommon.EElSecureServerError;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;

public class TElSSLServer extends TElSSLClass {
	public final void setEnabled(boolean value) {
        TSBSendEvent prev_on_send = new TSBSendEvent();
        TSBCloseConnectionEvent prev_on_close_connection = new TSBCloseConnectionEvent();
		if (FEnabled != value) {
			FEnabled = value;
			if (FActive) {
				if (value) {
					open();
				} else if (!value) {
                    // the handlers are replaced with empty ones while the connection is closed
                    FOnSend.fpcDeepCopy(prev_on_send);
                    FOnCloseConnection.fpcDeepCopy(prev_on_close_connection);
					close(false);
                    // Restoring after close keeps the caller's handlers in place, so a later
                    // open() sees the same send and close callbacks as before the disable.
                    prev_on_send.fpcDeepCopy(FOnSend);
                    prev_on_close_connection.fpcDeepCopy(FOnCloseConnection);
				}
			}
		}
	}

	protected int FCertHashAlgorithm;
	protected byte[] FDTLSCookie;
	protected byte[] FHandshakeSpool;
	protected boolean FRenegotiating;
	protected boolean FSecureHandshake;
	protected TSBServerState FServerState;
	protected boolean FStatelessRenegotiating;
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();

	protected TElHashFunction FHandshakeMD5;
	protected TElHashFunction FHandshakeSHA1;

	protected TElCustomCertStorage FCertStorage;
	protected int FCertificateIndex;
	protected boolean FClientCertReceived;
	protected TElClientSSLExtensions FPeerExtensions;

	protected TElDSAKeyMaterial FDSSParams;
	protected TElDHKeyMaterial FCertDHParams;
	protected TElMemoryCertStorage FLastChain;

	protected final boolean getCertificateChain(ArrayList AChain) {
		boolean result;
		int I;
		int localCertIndex;
		int issuerIndex;
		ArrayList Certs;
		TElX509Certificate cert;

		I =  FCertStorage.getCertificate(FCertificateIndex).getPublicKeyAlgorithm();

		Certs = new ArrayList();

		try {
			// mapping every certificate to its issuer so the chain can be traversed upwards
			I =  FCertStorage.getCount() - 1;
			if (I >= 0) {
				localCertIndex = -1;
				do {
					localCertIndex++;
					issuerIndex = FCertStorage.getIssuerCertificate(FCertStorage.getCertificate(localCertIndex));
					if (issuerIndex < 0)
						Certs.add_2(null);
					else
						Certs.add_2(FCertStorage.getCertificate(issuerIndex));
				} while (I > localCertIndex);
			}

			I = FCertificateIndex;
			result = I != -1;
			if (result) {
				AChain.clear();
				AChain.add_2(FCertStorage.getCertificate(I));
				localCertIndex = I;
				// Walks upward from the chosen certificate and stops at the first null entry. For
				// example, with issuers 0->2->1->null, starting at 0 gives the chain [0, 2, 1].
				do {
					cert = (TElX509Certificate)Certs.getItem(localCertIndex);
					if (cert == null) {
						localCertIndex = -1;
					} else {
						AChain.add_2(cert);
						localCertIndex = FCertStorage.indexOf(cert);
					}
				} while (!(cert == null));
				FCertificateIndex = I;
				// The public key algorithm value picks which parameter holder is refreshed from
				// the certificate. Values other than 4, 5 and 6 leave both holders unchanged.
				localCertIndex = FCertStorage.getCertificate(I).getPublicKeyAlgorithm();
				if (localCertIndex >= 0) {
					switch (localCertIndex) {
						case 4:
						case 5: {
							TElX509Certificate certificate = FCertStorage.getCertificate(FCertificateIndex);
							FDSSParams.assign(certificate.getKeyMaterial());
							break;
						}
						case 6: {
							TElX509Certificate certificate = FCertStorage.getCertificate(FCertificateIndex);
							FCertDHParams.assign(certificate.getKeyMaterial());
							break;
						}
					}
					result = true;
				}
			}
		}
		finally {
			// The issuer map is freed on every path, including when a lookup throws. The
			// certificates it holds still belong to FCertStorage.
			SBUtils.freeAndNil(new Object[] {Certs});
		}
		return result;
	}

	protected final void saveCertificateChain(ArrayList chain) {
		FLastChain.clear();
		int intVar = 0;
		int intVar_last = chain.getCount() - 1;
		if (intVar <= intVar_last) {
			do {
				// Only the first certificate is added with the true flag. The rest of the chain
				// follows in the same order as in the list.
				FLastChain.add((TElX509Certificate)chain.getItem(intVar), intVar == 0);
				intVar++;
			} while (intVar != intVar_last + 1);
		}
	}

	protected final void saveCertificate(TElX509Certificate certificate) {
		FLastChain.clear();
		FLastChain.add(certificate, true);
	}

	protected final boolean decryptRSA(TElX509Certificate certificate, byte[] Source, int offset, int size, byte[][] Dest, int destOffset, int[] Lim) {
		TElRSAPublicKeyCrypto RSACrypto;
		TElRSAKeyMaterial rsaKey;
		boolean result;

		result = false;
		if (certificate != null) {
			try {
				rsaKey = new TElRSAKeyMaterial(null);

				try {
					rsaKey.assign(certificate.getKeyMaterial());

					RSACrypto = new TElRSAPublicKeyCrypto();
					try {
						RSACrypto.setKeyMaterial(rsaKey);
						// Remote decryption is used only when the remote signing parameters refer
						// to the certificate currently selected. Any other index goes straight to
						// local decryption.
						if (FRemoteSigningParams.getCertificateIndex() == FCertificateIndex) {
							// the remote signing handler is assigned
							if (FOnRemoteSign.method.code != null) {
								byte[] dec = decryptRemote(rsaKey, RSACrypto, SBBufferUtils.cloneArrayPtr(Source, offset, size));

								// A remote result is accepted only if it is non-empty and fits
								// within the capacity passed in Lim[0]. Otherwise the call fails
								// and Dest stays untouched.
								if ((((dec != null) ? dec.length : 0) > 0) && (((dec != null) ? dec.length : 0) <= Lim[0])) {
									Lim[0] = (dec != null) ? dec.length : 0;
									SBBufferUtils.sbMove(dec, 0, Dest[0], destOffset, Lim[0]);
									result = true;
								} else
									result = false;
							} else {
								// With no remote handler assigned, decryption falls back to the
								// local key even though remote signing was configured.
								Lim[0] = RSACrypto.decrypt(Source, offset, size, Dest[0], destOffset, Lim[0]);
								result = true;
							}
						 } else {
							Lim[0] = RSACrypto.decrypt(Source, offset, size, Dest[0], destOffset, Lim[0]);
							result = true;
						}
					} finally {
						SBUtils.freeAndNil(new Object[] {RSACrypto});
					}
				} finally {
					SBUtils.freeAndNil(new Object[] {rsaKey});
				}
			}
			catch (java.lang.Exception error) {
				result = false;
				if (SBBaseClasses.defaultExceptionHandler(error, getInternalObjectID()))
					throw rethrow$(error);
			}
		 } else {
			// A null certificate reports zero output length and false.
			Lim[0] = 0;
		}

		return result;
	}

	protected final boolean decryptRSAKey(TElKeyMaterial keyMaterial, byte[] Source, int offset, int size, byte[][] Dest, int destOffset, int[] Lim) {
		TElRSAKeyMaterial rsaKey;
		TElRSAPublicKeyCrypto RSACrypto;
		boolean result;

		result = false;
		if (keyMaterial != null) {
			try {
				rsaKey = new TElRSAKeyMaterial(null);

				try {
					rsaKey.assign(keyMaterial);
					RSACrypto = new TElRSAPublicKeyCrypto();
					try {
						RSACrypto.setKeyMaterial(rsaKey);
						Lim[0] = RSACrypto.decrypt(Source, offset, size, Dest[0], destOffset, Lim[0]);
						result = true;
					} finally {
						SBUtils.freeAndNil(new Object[] {RSACrypto});
					}
				} finally {
					SBUtils.freeAndNil(new Object[] {rsaKey});
				}
			}
			catch (java.lang.Exception error) {
				result = false;
				if (SBBaseClasses.defaultExceptionHandler(error, getInternalObjectID()))
					throw rethrow$(error);
			}
		 } else {
			Lim[0] = 0;
		}

		return result;
	}

	protected final boolean signRSA(TElX509Certificate certificate, byte[] Source, int offset, int size, byte[][] Dest, int destOffset, int[] Lim) {
		TElRSAKeyMaterial rsaKey;
		TElRSAPublicKeyCrypto RSACrypto;
		boolean result;

		result = false;

		try {
			rsaKey = new TElRSAKeyMaterial(null);

			try {
				rsaKey.assign(certificate.getKeyMaterial());
				RSACrypto = new TElRSAPublicKeyCrypto();

				try {
					RSACrypto.setKeyMaterial(rsaKey);
					RSACrypto.setInputIsHash(true);

					// Under version value 16 the signature uses PKCS#1 with an algorithm prefix
					// and the certificate hash algorithm. Every other version uses the SSL3 form
					// without a prefix.
					if (FVersion == 16) {
						RSACrypto.setUseAlgorithmPrefix(true);
						RSACrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
						RSACrypto.setHashAlgorithm(FCertHashAlgorithm);
					 } else {
						RSACrypto.setUseAlgorithmPrefix(false);
						RSACrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
					}

					// Unlike decryptRSA, remote signing is chosen here whenever any remote
					// certificate index is set, not only the selected one.
					if (FRemoteSigningParams.getCertificateIndex() >= 0) {
						// the remote signing handler is assigned
						if (FOnRemoteSign.method.code != null) {
							byte[] sgn = signRemote(rsaKey, RSACrypto, SBBufferUtils.cloneArrayPtr(Source, offset, size));
							// A remote signature must be non-empty and no longer than the caller's
							// capacity in Lim[0]. On success Lim[0] becomes its actual length.
							if ((((sgn != null) ? sgn.length : 0) <= Lim[0]) && (((sgn != null) ? sgn.length : 0) != 0)) {
								Lim[0] = (sgn != null) ? sgn.length : 0;
								SBBufferUtils.sbMove(sgn, 0, Dest[0], destOffset, Lim[0]);
								result = true;
							 } else {
								result = false;
							}
						 } else {
							Lim[0] = RSACrypto.signDetached(Source, offset, size, Dest[0], destOffset, Lim[0]);
							result = true;
						}
					 } else {
						Lim[0] = RSACrypto.signDetached(Source, offset, size, Dest[0], destOffset, Lim[0]);
						result = true;
					}
				} finally {
					SBUtils.freeAndNil(new Object[] {RSACrypto});
				}
			} finally {
				SBUtils.freeAndNil(new Object[] {rsaKey});
			}
		}
		catch (java.lang.Exception error) {
			result = false;
			if (SBBaseClasses.defaultExceptionHandler(error, getInternalObjectID()))
				throw rethrow$(error);
		}

		return result;
	}

	/**
	 * This is the same signing as signRSA, but from raw key material and always local, with no
	 * remote path.
	 */
	protected final boolean signRSAKey(TElKeyMaterial keyMaterial, byte[] Source, int offset, int size, byte[][] Dest, int destOffset, int[] Lim) {
		TElRSAKeyMaterial rsaKey;
		TElRSAPublicKeyCrypto RSACrypto;
		boolean result;

		result = false;
		try {
			rsaKey = new TElRSAKeyMaterial();

			try {
				rsaKey.assign(keyMaterial);
				RSACrypto = new TElRSAPublicKeyCrypto();
				try {
					RSACrypto.setKeyMaterial(rsaKey);
					RSACrypto.setInputIsHash(true);
					RSACrypto.setHashAlgorithm(FCertHashAlgorithm);
					if (FVersion == 16) {
						RSACrypto.setUseAlgorithmPrefix(true);
						RSACrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
						RSACrypto.setHashAlgorithm(FCertHashAlgorithm);
						} else {
						RSACrypto.setUseAlgorithmPrefix(false);
						RSACrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
					}

					Lim[0] = RSACrypto.signDetached(Source, offset, size, Dest[0], destOffset, Lim[0]);
					result = true;
				} finally {
					SBUtils.freeAndNil(new Object[] {RSACrypto});
				}
			} finally {
				SBUtils.freeAndNil(new Object[] {rsaKey});
			}
		}
		catch (java.lang.Exception error) {
			result = false;
			if (SBBaseClasses.defaultExceptionHandler(error, getInternalObjectID()))
				throw rethrow$(error);
		}

		return result;
	}

	protected final void generateDHPrivateAndPublicValues(TElDHKeyMaterial keyMaterial, int bits) {
		// Group parameters are preserved so that generate() produces new values within the
		// existing group.
		keyMaterial.setPreserveGroupParameters(true);
		keyMaterial.generate(bits);
	}

	public final void renegotiateCiphers() {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer",
				"TElSSLServer", "RenegotiateCiphers", "Start");
		// Renegotiation needs an active session and is refused for version value 1.
		if (!FActive)
			throw new EElSecureServerError("Session closed, cannot renegotiate");

		if (FVersion == 1)
			throw new EElSecureServerError("Unsupported by protocol version");

		// The critical section spans the state reset and the outgoing message, so no other thread
		// sees a half-reset handshake.
		enterCS();

		try {
			// A full handshake restart is used when the connection is disabled or the version is
			// anything other than 32.
			if (!getEnabled() || (FVersion != 32)) {
				FServerState = TSBServerState.ssBeforeNegotiation;
				// The handshake hashes and buffers are cleared before any new message is sent, so
				// the next transcript starts empty.
				FHandshakeMD5.reset();
				FHandshakeSHA1.reset();
				initHandshakeBuffer();
				FRenegotiating = false;
				FStatelessRenegotiating = false;
				FClientCertReceived = false;

				// Version bit combinations that skip a middle bit are rejected. For example, bits
				// 1 and 4 without bit 2 throw, and so do bits 2 and 8 without bit 4.
				short v = FVersions;
				if ((short)(v & 1) == 1 && ((short)(v & 4) == 4 || (short)(v & 8) == 8) &&
					(short)(v & 2) == 0 ) {
					throw new EElSecureServerError("Invalid SSL version. Please check Versions property.");
				}

				v = FVersions;
				if ((short)(v & 2) == 2 && (short)(v & 8) == 8 && (short)(v & 4) == 0) {
					throw new EElSecureServerError("Invalid SSL version. Please check Versions property.");
				}

				FSecureHandshake = true;
				FHandshakeSpool = new byte[0];
				FPeerExtensions.clear();
				// The DTLS incoming sequence starts at -1 so that the first message received is
				// taken as number 0.
				FDTLSIncomingHandshakeMessageSeq = -1;
				FDTLSHandshakeMessageSeq = 0;
				FDTLSCookie = new byte[0];

				// When disabled, no hello request is sent. The connection is reopened as
				// non-secure instead.
				if (!FEnabled) {
					FConnectionInfo.initializeNonSecure();
					doOpenConnection();
				} else {
					switch (FVersion) {
						case 2:
							ssl3SendServerHelloRequest();
							break;
						case 4:
						case 8:
						case 16:
							// For DTLS the hello request is built inside its own flight and
							// flushed at once.
							if (FUseDTLS)
								dtlsInitFlight();
							tls1SendServerHelloRequest();
							if (FUseDTLS)
								dtlsFlushFlight();
							break;
					}
				}
			 } else {
				/* version 32: instead of a new handshake, a key update is requested
				and the outbound keys are updated. */
				if (FServerState.fpcOrdinal() != 9) {
					throw new EElSecureServerError("Invalid protocol state");
				}
				
				// The request is sent before the outbound keys change, so that it still goes out
				// under the old keys.
				tls13SendKeyUpdateRequest(true);
				tls13UpdateOutboundKeys();
			}
		} finally {
			leaveCS();
		}
	}
}
