package obnorix.SSLServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElHashFunction;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSSLKeyShare;
import obnorix.SSLCommon.TElSSLKeyShareInfo;
import obnorix.SSLCommon.TElServerNameSSLExtension;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;
import obnorix.SSLCommon.TSBTLS13SecrecyLevel;

public class TElSSLServer extends TElSSLClass
{
	static int[] tls13ProcessClientHelloParamsGroupIndices;

	protected TElCustomCertStorage FCertStorage;
	protected TElServerSSLExtensions FExtensions;
	protected boolean FAllowEarlyData;

	protected byte[] FHandshakeBufferMK;
	protected byte[] FHandshakeBufferCHSH;

	//TLS 1.3 related vars
	protected byte[] FTLS13PSKSecret;

	protected byte[] FTLS13ResMasterSecret;
	protected byte[] FTLS13ExporterMasterSecret;

	protected byte[] FTLS13DHESecret;
	protected TElSSLKeyShare FTLS13ClientKeyShare;
	protected TElSSLKeyShareInfo FTLS13ServerKeyShare;

	// Hold peer details for convenience
	protected TElClientSSLExtensions FPeerExtensions;
	protected byte[] FTLS13ServerTrafficSecret;

	protected byte[] FHandshakeBuffer;
	protected byte[] FTLS13ClientTrafficSecret;

	protected int FCertificateIndex;

	protected boolean FIgnoreServerNameExtension;

	protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();

	protected final int tls13ProcessClientHelloParams() {
		int result;
		boolean[] uniqueGroups = new boolean[10];

		TElServerNameSSLExtension tempServerName;
		// A null server name passes no name to the certificate lookup, so SNI is ignored when
		// disabled by either side.
		if (!FIgnoreServerNameExtension
				&& (FPeerExtensions.getServerName().getEnabled())) {
			tempServerName = FPeerExtensions.getServerName();
		} else {
			tempServerName = null;
		}

		// A ClientHello without signature_algorithms is rejected with 109 before any certificate
		// search.
		if (!FPeerExtensions.getSignatureAlgorithms().getEnabled()) {
			return 109;
		}

		result = 0;

		// first, searching for the certificate to use
		FCertificateIndex = -1;

		boolean tls13SigAlgFound = false;
		// The client's signature algorithms are tried in its order, and the first one with a
		// matching certificate wins.
		for (int m = 0, stop = FPeerExtensions.getSignatureAlgorithms().getCount() - 1; m <= stop; m++) {
			if (this.checkForCertificatePresence13(tempServerName, FPeerExtensions.getSignatureAlgorithms()
					.getTLS13Algorithm(m))) {
				tls13SigAlgFound = true;
				break;
			}
		}

		if (!tls13SigAlgFound && (FCertStorage != null)) {
			// With a remote signer and an index, the storage scan is skipped; an index at or
			// beyond the storage count leaves FCertificateIndex at -1.
			if ((FRemoteSigningParams.getCertificateIndex() >= 0) && FOnRemoteSign.method.code != null) {
				// remote signing: use the configured certificate only if it exists
				if (FRemoteSigningParams.getCertificateIndex() >= 0 && FOnRemoteSign.method.code != null
						&& (FCertStorage.getCount() > FRemoteSigningParams.getCertificateIndex())) {
					FCertificateIndex = FRemoteSigningParams.getCertificateIndex();
				}
			} else {
				// Fallback: the first stored certificate that has a private key, whatever
				// signature algorithms the client offered.
				for (int m = 0, stop = FCertStorage.getCount() - 1; m <= stop; m++) {
					if (FCertStorage.getCertificate(m).getPrivateKeyExists()) {
						FCertificateIndex = m;
						break;
					}
				}
			}
		}

		// No usable certificate: return 40 before any key-exchange state is changed.
		if (FCertificateIndex < 0) {
			result = 40;
			return result;
		}

		if (FPeerExtensions.getKeyShare().getEnabled()) {
			boolean dheKeyExchange;
			if (FExtensions.getPreSharedKey().getEnabled()) {
				// have exchange, have psk
				boolean pskdhe = FPeerExtensions.getPSKExchangeModes().getEnabled() && FPeerExtensions
						.getPSKExchangeModes().getPSKWithDHE();

				// Without a PSK-with-DHE mode, the server key share is turned off so that no key
				// share is answered alongside a pure PSK.
				if (!pskdhe) {
					FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaPSK;
				} else {
					FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaDHEPSK;
				}

				if (!pskdhe) {
					FExtensions.getKeyShare().setEnabled(false);
				}

				dheKeyExchange = pskdhe;
			} else {
				// have exchange, no psk
				FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaDHE;
				dheKeyExchange = true;
			}

			// Shares are validated only when DHE is actually used and the client sent at least
			// one; an empty share list skips validation and group selection.
			if (dheKeyExchange && FPeerExtensions.getKeyShare().getCount() != 0) {
				if (!FPeerExtensions.getECCurves().getEnabled()) {
					// key shares without a supported groups extension are an illegal parameter
					result = 47;
					return result;
				}

				// The flags must be cleared before scanning, because the duplicate check relies on
				// each slot starting false.
				for (int i = 0, stop = 9; i <= stop; i++) {
					uniqueGroups[i] = false;
				}

				for (int m = 0, stop = FPeerExtensions.getKeyShare().getCount() - 1; m <= stop; m++) {
					// each key share must belong to a group offered in the supported groups extension
					if (!FPeerExtensions.getECCurves().isCurveEnabled(FPeerExtensions.getKeyShare().getShares(m)
							.getNamedGroup())) {
						result = 47;
						return result;
					}

					// reject more than one key share for the same group
					for (int i = 0, stop2 = 9; i <= stop2; i++) {
						// Groups not listed in tls13ProcessClientHelloParamsGroupIndices are never
						// checked for duplicates; result is set here and returned after the inner
						// loop breaks.
						if (FPeerExtensions.getKeyShare().getShares(m).getNamedGroup() == tls13ProcessClientHelloParamsGroupIndices [i]) {
							if (!uniqueGroups[i]) {
								uniqueGroups[i] = true;
							} else {
								result = 47;
								// there was a key_share with this id previously
							}
							break;
						} // if
					} // for

					if (result != 0) {
						return result;
					}

				}

				// The first client share, in the client's order, whose group the provider both
				// supports and has enabled is used; if none qualifies, no server share is set and
				// the method still returns 0.
				for (int m = 0, stop = FPeerExtensions.getKeyShare().getCount() - 1; m <= stop; m++) {
					if (SBSSLCommon.sslEnvironment().getKeyShareProvider().isGroupSupported(FPeerExtensions.getKeyShare()
							.getShares(m).getNamedGroup()) && SBSSLCommon.sslEnvironment().getKeyShareProvider()
							.isGroupEnabled(FPeerExtensions.getKeyShare().getShares(m).getNamedGroup())) {
						TElSSLKeyShareInfo keyShareInfo = SBSSLCommon.sslEnvironment().getKeyShareProvider()
								.getNextKeyShare(FPeerExtensions.getKeyShare().getShares(m).getNamedGroup());
						try {
							FTLS13ServerKeyShare.assign(keyShareInfo);
							FTLS13ClientKeyShare.assign(FPeerExtensions.getKeyShare().getShares(m));

							FExtensions.getKeyShare().setEnabled(true);
							FExtensions.getKeyShare().getShare().setNamedGroup(keyShareInfo.getKexAlgorithm());
							FExtensions.getKeyShare().getShare().setShare(keyShareInfo.getPublicValue());
						} finally {
							// keyShareInfo is freed even if an assign throws; FTLS13ServerKeyShare
							// keeps its own copy, which is why it is read after the free.
							Object[] os = {keyShareInfo};
							SBUtils.freeAndNil(os);
							keyShareInfo = (TElSSLKeyShareInfo) os[0];
						}

						// Groups numbered 1 to 30 are treated as elliptic-curve groups; any other
						// group still sets KeyExchangeBits from the group, but the algorithm
						// chosen above stays as it is.
						if ((FTLS13ServerKeyShare.getKexAlgorithm() >= 1) && (FTLS13ServerKeyShare.getKexAlgorithm() <= 30)) {
							// elliptic curve groups
							if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 6) {
								FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
							} else {
								FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
							}

							FTLS1SecureParams.CipherSuite.KeyExchangeBits = SBSSLCommon.getKeyExchangeNamedGroupBits(
									FTLS13ServerKeyShare.getKexAlgorithm());
						} else {
							FTLS1SecureParams.CipherSuite.KeyExchangeBits = SBSSLCommon.getKeyExchangeNamedGroupBits(
									FTLS13ServerKeyShare.getKexAlgorithm());
						}

						FTLS1SecureParams.CipherSuite.KeyExchangeGroup = FTLS13ServerKeyShare.getKexAlgorithm();
						break;
					}

				}
			}
		} else {
			if (FExtensions.getPreSharedKey().getEnabled()) {
				FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaPSK;
			} else {
				FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaNULL;
			}

		}

		// set up EarlyData here
		if (FPeerExtensions.getEarlyData() && FExtensions.getPreSharedKey().getEnabled() && FAllowEarlyData) {
			FExtensions.setEarlyData(true);
		}

		return result;
	}

	protected final void tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel secrecyLevel, boolean calculateClientKey,
													  boolean calculateServerKey) {
		byte[] client_key = new byte[0], server_key = new byte[0];

		byte[] PSKSecret = FTLS13PSKSecret;
		// Any level with a non-zero ordinal computes the DHE secret once and caches it; level 0
		// uses only whatever is already stored.
		if (secrecyLevel.fpcOrdinal() != 0) {
			if (FTLS13DHESecret == null || (FTLS13DHESecret.length == 0)) {
				byte[] DHESecret = this.tls13CalculateSharedDHESecret();
				this.FTLS13DHESecret = DHESecret;
			}
		}
		byte[] DHESecret = this.FTLS13DHESecret;

		int DigestAlgorithm = SBSSLCommon.convertSSLDigestAlgorithm(this.FTLS1SecureParams.CipherSuite.DigestAlgorithm);

		byte[] FinishedSecret = tls13DerivePrincipalSecret(secrecyLevel, DigestAlgorithm,
				PSKSecret, // (can be undefined)
				DHESecret // (can be undefined)
		);

		if (secrecyLevel.fpcOrdinal() == 1) {
			byte[] HDS = this.FHandshakeBufferCHSH;
			// The CH..SH transcript is copied, so the derivations below cannot change the stored
			// buffer.
			byte[] TmpBuf = SBBufferUtils.cloneArray(HDS, 0, HDS != null ? HDS.length : 0);
			if (calculateClientKey) {
				client_key = this.tls13DeriveSecret(DigestAlgorithm, FinishedSecret,
						SBStrUtils.strToUTF8("c hs traffic"), TmpBuf);
			}

			if (calculateServerKey) {
				server_key = this.tls13DeriveSecret(DigestAlgorithm, FinishedSecret,
						SBStrUtils.strToUTF8("s hs traffic"), TmpBuf);
			}
		} else if (secrecyLevel.fpcOrdinal() == 2) {
			byte[] TmpBuf = SBBufferUtils.cloneArray(this.FHandshakeBufferMK);
			if (calculateClientKey) {
				client_key = this.tls13DeriveSecret(DigestAlgorithm, FinishedSecret,
						SBStrUtils.strToUTF8("c ap traffic"), TmpBuf);
			}

			if (calculateServerKey) {
				server_key = this.tls13DeriveSecret(DigestAlgorithm, FinishedSecret,
						SBStrUtils.strToUTF8("s ap traffic"), TmpBuf);
			}

			// The resumption secret uses the full FHandshakeBuffer, while the exporter and traffic
			// secrets use the FHandshakeBufferMK copy.
			this.FTLS13ResMasterSecret = this.tls13DeriveSecret(DigestAlgorithm, FinishedSecret,
					SBStrUtils.strToUTF8("res master"), this.FHandshakeBuffer);
			this.FTLS13ExporterMasterSecret = this.tls13DeriveSecret(DigestAlgorithm, FinishedSecret,
					SBStrUtils.strToUTF8("exp master"), TmpBuf);
		} else if (secrecyLevel.fpcOrdinal() == 0) {
			byte[] TmpBuf = SBBufferUtils.cloneArray(this.FHandshakeBufferMK);
			client_key = this.tls13DeriveSecret(DigestAlgorithm, FinishedSecret,
					SBStrUtils.strToUTF8("c e traffic"), TmpBuf);
			// we also need exp master secret here
			this.FTLS13ExporterMasterSecret = this.tls13DeriveSecret(DigestAlgorithm, FinishedSecret,
					SBStrUtils.strToUTF8("e exp master"), TmpBuf);
		} else {
			// For other levels, keys are random and digest-sized; for example a 256-bit digest
			// gives 32 bytes.
			int KeyLength = (TElHashFunction.getDigestSizeBits(TElHashFunction.class, DigestAlgorithm,
					null) >>> 3);
			if (calculateClientKey) {
				client_key = (byte[]) system.fpc_setlength_dynarr_generic(client_key, new byte[KeyLength], false,
						true);
				SBRandom.sbRndGenerate(client_key, 0, client_key != null ? client_key.length : 0);
			}
			if (calculateServerKey) {
				server_key = (byte[]) system.fpc_setlength_dynarr_generic(server_key, new byte[KeyLength], false,
						true);
				SBRandom.sbRndGenerate(server_key, 0, server_key != null ? server_key.length : 0);
			}
		}

		// Only requested secrets overwrite the stored ones; the others keep their earlier values.
		if (calculateClientKey) {
			this.FTLS13ClientTrafficSecret = client_key;
		}
		if (calculateServerKey) {
			this.FTLS13ServerTrafficSecret = server_key;
		}

		tls13DeriveApplyEncryptionKeys(DigestAlgorithm, client_key, server_key, calculateClientKey,
				calculateServerKey);
	}

	protected final byte[] tls13CalculateSharedDHESecret() {
		byte[] uncompressedpt;

		// DHE exchange
		if (FTLS13ServerKeyShare.isUndefined()) {
			return SBUtils.emptyArray();
		}
		uncompressedpt = SBUtils.emptyArray();

		// Groups outside 1 to 30 and 256 to 260 yield an empty secret.
		if (FTLS13ServerKeyShare.getKexAlgorithm() >= 1 && FTLS13ServerKeyShare.getKexAlgorithm() <= 30) {
			// ECDHE
			uncompressedpt = tls13CalculateSharedECDHESecret(FTLS13ServerKeyShare, FTLS13ClientKeyShare);
		} else if (FTLS13ServerKeyShare.getKexAlgorithm() >= 256 && FTLS13ServerKeyShare.getKexAlgorithm() <= 260) {
			// DHE
			uncompressedpt = tls13CalculateSharedFFDHESecret(FTLS13ServerKeyShare, FTLS13ClientKeyShare);
		}

		return uncompressedpt;
	}

}
