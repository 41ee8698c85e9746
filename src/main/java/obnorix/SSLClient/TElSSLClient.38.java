package obnorix.SSLClient;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.Base.TZlibContext;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.SBSSLConstants;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBAlertDescription;

public class TElSSLClient extends obnorix.SSLCommon.TElSSLClass
{
	protected byte[] FTLS1PreMasterSecret;

	protected byte[] FTLS1MasterSecret;

	protected byte[] FTLS1ClientRandom;

	protected byte[] FTLS1ClientWriteMACSecret;

	protected byte[] FTLS1ClientWriteKey;

	protected byte[] FTLS1ClientWriteIV;

	protected byte[] FTLS1PrevClientWriteMACSecret;

	protected byte[] FTLS1TempServerWriteMACSecret;

	protected byte[] FTLS1ServerRandom;

	protected byte[] FTLS1ServerWriteMACSecret;

	protected byte[] FTLS1ServerWriteKey;

	protected byte[] FTLS1ServerWriteIV;

	protected byte[] FTLS1PrevServerWriteMACSecret;

	protected byte[] FTLS1DHPreMasterSecret;

	protected byte[] FTLS1ECPreMasterSecret;

	protected byte[] FTLS1PSKPreMasterSecret;

	protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();

	protected TSSL3CipherSuite FTLS1PrevCipherSuite = new TSSL3CipherSuite();

	protected TZlibContext FTLS1ZlibInputCtx = new TZlibContext();

	protected TZlibContext FTLS1ZlibOutputCtx = new TZlibContext();

	protected boolean FZlibInputInitialized;

	protected boolean FZlibOutputInitialized;

	protected boolean FSecureHandshake;

	protected boolean FRenegotiating;

	protected int FHandshakeBufferToSecretIndex;

	protected byte[] FHandshakeBufferToSecret;

	protected TElSRPKeyMaterial FSRPParams;

	protected TElSymmetricCrypto FInputCrypto;

	protected TElSymmetricCrypto FOutputCrypto;

	protected TElSymmetricKeyMaterial FInputKeyMaterial;

	protected TElSymmetricKeyMaterial FOutputKeyMaterial;

	protected byte[] FInputGCMNonce;

	protected TElClientSSLExtensions FExtensions;

	protected TElServerSSLExtensions FPeerExtensions;

	/**
	 * Derives the master secret (unless renegotiating), expands it into MAC secrets, keys and IVs,
	 * and rebuilds the cipher objects for the new keys. When FSecureHandshake is set, only the
	 * outgoing side is switched: the server MAC secret goes to a temporary field, and the input
	 * zlib and input cipher are left as they are.
	 */
	protected final void tls1CalculateKeys() {
		try {
			byte[] PreMaster = new byte[0];
			byte[] Master = new byte[0];
			byte[] Seed = new byte[0];
			byte[] KeyBlock = new byte[0];
			byte[] ExportKey = new byte[0];
			byte[] label = null;
			try {
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1CalculateKeys", "Secret: ");
				}

				// A renegotiation reuses the existing master secret and only re-expands it with
				// the current randoms.
				if (!FRenegotiating) {
					Seed = new byte[0];
					// the pre-master secret source depends on the key exchange algorithm
					if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 1) {
						// Ordinal 1 always uses exactly 48 bytes of FTLS1PreMasterSecret. The
						// other branches take the full length of their own secret, and any
						// unlisted exchange gets an empty pre-master.
						PreMaster = (byte[]) system.fpc_setlength_dynarr_generic(PreMaster, new byte[48], false, true);
						SBBufferUtils.sbMove(FTLS1PreMasterSecret, 0, PreMaster, 0, 48);
					}
					else if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 8) {
						PreMaster = SBBufferUtils.cloneArray(FSRPParams.getS());
					}
					else if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 3 || FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 4 || FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 2) {
						PreMaster = (byte[]) system.fpc_setlength_dynarr_generic(PreMaster, new byte[FTLS1DHPreMasterSecret != null ? FTLS1DHPreMasterSecret.length : 0], false, true);
						SBBufferUtils.sbMove(FTLS1DHPreMasterSecret, 0, PreMaster, 0, FTLS1DHPreMasterSecret != null ? FTLS1DHPreMasterSecret.length : 0);
					}
					else if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 5 || FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 6 || FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 7 || FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 14) {
						PreMaster = (byte[]) system.fpc_setlength_dynarr_generic(PreMaster, new byte[FTLS1PSKPreMasterSecret != null ? FTLS1PSKPreMasterSecret.length : 0], false, true);
						SBBufferUtils.sbMove(FTLS1PSKPreMasterSecret, 0, PreMaster, 0, PreMaster != null ? PreMaster.length : 0);
					}
					else if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 13 || FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 10 || FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 12 || FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 11 || FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 9) {
						PreMaster = (byte[]) system.fpc_setlength_dynarr_generic(PreMaster, new byte[FTLS1ECPreMasterSecret != null ? FTLS1ECPreMasterSecret.length : 0], false, true);
						SBBufferUtils.sbMove(FTLS1ECPreMasterSecret, 0, PreMaster, 0, PreMaster != null ? PreMaster.length : 0);
					}
					else {
						PreMaster = new byte[0];
					}

					// The extended form is used only when both our extensions and the peer's have
					// it enabled. Otherwise the seed is client random followed by server random,
					// 64 bytes.
					if (!FExtensions.getExtendedMasterSecret().getEnabled() || !FPeerExtensions.getExtendedMasterSecret().getEnabled()) {
						label = TByteArrayConst.assign(SBSSLConstants.SB_SSL_MASTER_SECRET);
						Seed = (byte[]) system.fpc_setlength_dynarr_generic(Seed, new byte[64], false, true);
						SBBufferUtils.sbMove(FTLS1ClientRandom, 0, Seed, 0, 32);
						SBBufferUtils.sbMove(FTLS1ServerRandom, 0, Seed, 32, 32);
					}
					else {
						// extended master secret: the seed is the hash of the handshake messages
						label = TByteArrayConst.assign(SBSSLConstants.SB_SSL_EXTENDED_MASTER_SECRET);
						// With FVersion 16 the seed is one digest made with the suite's PRF hash.
						// Otherwise it is md5hash (16 bytes) followed by sha1hash (20 bytes), 36
						// bytes in all. Only the first FHandshakeBufferToSecretIndex bytes of the
						// buffer are hashed.
						if (FVersion == 16) {
							TElHashFunction hash = new TElHashFunction(FTLS1CurrentCipherSuite.PRFHashAlgorithm, (TElCustomCryptoProvider) null);
							try {
								hash.update(FHandshakeBufferToSecret, 0, FHandshakeBufferToSecretIndex);
								Seed = hash.finish();
							}
							finally {
								Object[] os = { hash };
								SBUtils.freeAndNil(os);
							}
						}
						else {
							byte[] hash1;
							byte[] hash2;
							TElHashFunction md5hash = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
							TElHashFunction sha1hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
							try {
								md5hash.update(FHandshakeBufferToSecret, 0, FHandshakeBufferToSecretIndex);
								sha1hash.update(FHandshakeBufferToSecret, 0, FHandshakeBufferToSecretIndex);
								hash1 = md5hash.finish();
								hash2 = sha1hash.finish();
							}
							finally {
								Object[] os = { md5hash };
								SBUtils.freeAndNil(os);
								Object[] os1 = { sha1hash };
								SBUtils.freeAndNil(os1);
							}
							Seed = (byte[]) system.fpc_setlength_dynarr_generic(Seed, new byte[36], false, true);
							SBBufferUtils.sbMove(hash1, 0, Seed, 0, 16);
							SBBufferUtils.sbMove(hash2, 0, Seed, 16, 20);
						}
					}

					Master = tls1PRF(PreMaster, label, Seed, 48);
					// FTLS1MasterSecret must already hold at least 48 bytes, because this copies
					// into it rather than replacing it.
					SBBufferUtils.sbMove(Master, 0, FTLS1MasterSecret, 0, 48);
					SBUtils.releaseArray(new byte[][] { label });
				}
				else {
					Master = SBBufferUtils.cloneArray(FTLS1MasterSecret);
				}

				// Key expansion puts the server random first, the reverse of the master secret
				// seed. Swapping the order yields different keys than the peer's.
				Seed = (byte[]) system.fpc_setlength_dynarr_generic(Seed, new byte[64], false, true);
				label = TByteArrayConst.assign(SBSSLConstants.SB_SSL_KEY_EXPANSION);
				SBBufferUtils.sbMove(FTLS1ServerRandom, 0, Seed, 0, 32);
				SBBufferUtils.sbMove(FTLS1ClientRandom, 0, Seed, 32, 32);
				// key block: client MAC, server MAC, client key, server key, client IV, server IV
				KeyBlock = tls1PRF(Master, label, Seed, 2 * (FTLS1CurrentCipherSuite.KeySize & 255) + 2 * (FTLS1CurrentCipherSuite.HashSize & 255) + 2 * (FTLS1CurrentCipherSuite.IVSize & 255));
				SBUtils.releaseArray(new byte[][] { label });
				// For DTLS the old MAC secrets are kept, and they must be cloned before the lines
				// below overwrite the fields.
				if (FUseDTLS) {
					FTLS1PrevClientWriteMACSecret = SBBufferUtils.cloneArray(FTLS1ClientWriteMACSecret);
					FTLS1PrevServerWriteMACSecret = SBBufferUtils.cloneArray(FTLS1ServerWriteMACSecret);
				}

				FTLS1ClientWriteMACSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ClientWriteMACSecret, new byte[FTLS1CurrentCipherSuite.HashSize & 255], false, true);
				FTLS1ServerWriteMACSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ServerWriteMACSecret, new byte[FTLS1CurrentCipherSuite.HashSize & 255], false, true);
				SBBufferUtils.sbMove(KeyBlock, 0, FTLS1ClientWriteMACSecret, 0, FTLS1CurrentCipherSuite.HashSize & 255);
				// During a secure handshake the server MAC secret is parked in
				// FTLS1TempServerWriteMACSecret, so the secret used on incoming records does not
				// change yet.
				if (!FSecureHandshake) {
					SBBufferUtils.sbMove(KeyBlock, FTLS1CurrentCipherSuite.HashSize & 255, FTLS1ServerWriteMACSecret, 0, FTLS1CurrentCipherSuite.HashSize & 255);
				}
				else {
					FTLS1TempServerWriteMACSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1TempServerWriteMACSecret, new byte[FTLS1CurrentCipherSuite.HashSize & 255], false, true);
					SBBufferUtils.sbMove(KeyBlock, FTLS1CurrentCipherSuite.HashSize & 255, FTLS1TempServerWriteMACSecret, 0, FTLS1CurrentCipherSuite.HashSize & 255);
				}

				FTLS1ClientWriteKey = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ClientWriteKey, new byte[FTLS1CurrentCipherSuite.KeySize & 255], false, true);
				FTLS1ServerWriteKey = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ServerWriteKey, new byte[FTLS1CurrentCipherSuite.KeySize & 255], false, true);
				SBBufferUtils.sbMove(KeyBlock, 2 * (FTLS1CurrentCipherSuite.HashSize & 255), FTLS1ClientWriteKey, 0, FTLS1CurrentCipherSuite.KeySize & 255);
				SBBufferUtils.sbMove(KeyBlock, 2 * (FTLS1CurrentCipherSuite.HashSize & 255) + (FTLS1CurrentCipherSuite.KeySize & 255), FTLS1ServerWriteKey, 0, FTLS1CurrentCipherSuite.KeySize & 255);
				FTLS1ClientWriteIV = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ClientWriteIV, new byte[FTLS1CurrentCipherSuite.IVSize & 255], false, true);
				FTLS1ServerWriteIV = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ServerWriteIV, new byte[FTLS1CurrentCipherSuite.IVSize & 255], false, true);
				SBBufferUtils.sbMove(KeyBlock, 2 * ((FTLS1CurrentCipherSuite.KeySize & 255) + (FTLS1CurrentCipherSuite.HashSize & 255)), FTLS1ClientWriteIV, 0, FTLS1CurrentCipherSuite.IVSize & 255);
				SBBufferUtils.sbMove(KeyBlock, 2 * (FTLS1CurrentCipherSuite.KeySize & 255) + 2 * (FTLS1CurrentCipherSuite.HashSize & 255) + (FTLS1CurrentCipherSuite.IVSize & 255), FTLS1ServerWriteIV, 0, FTLS1CurrentCipherSuite.IVSize & 255);
				// The truncated keys are stretched through the PRF with the client and server
				// randoms, and the IVs come from the PRF over an empty secret.
				if (FTLS1CurrentCipherSuite.Exportable) {
					// exportable suites derive the final keys and IVs from the shortened key material
					ExportKey = (byte[]) system.fpc_setlength_dynarr_generic(ExportKey, new byte[FTLS1CurrentCipherSuite.KeySize & 255], false, true);
					Seed = (byte[]) system.fpc_setlength_dynarr_generic(Seed, new byte[64], false, true);
					label = TByteArrayConst.assign(SBSSLConstants.SB_SSL_CLIENT_WRITE_KEY);
					SBBufferUtils.sbMove(FTLS1ClientWriteKey, 0, ExportKey, 0, FTLS1CurrentCipherSuite.KeySize & 255);
					SBBufferUtils.sbMove(FTLS1ClientRandom, 0, Seed, 0, 32);
					SBBufferUtils.sbMove(FTLS1ServerRandom, 0, Seed, 32, 32);
					KeyBlock = tls1PRF(ExportKey, label, Seed, 16);
					SBUtils.releaseArray(new byte[][] { label });
					// This changes KeySize on the current suite itself: 16 unless the cipher
					// ordinal is 3, then 8. Everything after this point, including the cipher
					// setup, uses the expanded size.
					if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() != 3) {
						FTLS1CurrentCipherSuite.KeySize = 16;
					}
					else {
						FTLS1CurrentCipherSuite.KeySize = 8;
					}

					FTLS1ClientWriteKey = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ClientWriteKey, new byte[FTLS1CurrentCipherSuite.KeySize & 255], false, true);
					label = TByteArrayConst.assign(SBSSLConstants.SB_SSL_SERVER_WRITE_KEY);
					SBBufferUtils.sbMove(KeyBlock, 0, FTLS1ClientWriteKey, 0, FTLS1CurrentCipherSuite.KeySize & 255);
					// ExportKey keeps its original pre-export length, so the server key is
					// stretched from the same number of bytes as the client key.
					SBBufferUtils.sbMove(FTLS1ServerWriteKey, 0, ExportKey, 0, ExportKey != null ? ExportKey.length : 0);
					KeyBlock = tls1PRF(ExportKey, label, Seed, 16);
					SBUtils.releaseArray(new byte[][] { label });
					FTLS1ServerWriteKey = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ServerWriteKey, new byte[FTLS1CurrentCipherSuite.KeySize & 255], false, true);
					label = TByteArrayConst.assign(SBSSLConstants.SB_SSL_IV_BLOCK);
					SBBufferUtils.sbMove(KeyBlock, 0, FTLS1ServerWriteKey, 0, FTLS1CurrentCipherSuite.KeySize & 255);
					// Seed still holds client random then server random from the export step
					// above.
					KeyBlock = tls1PRF(SBUtils.emptyArray(), label, Seed, 2 * (FTLS1CurrentCipherSuite.IVSize & 255));
					SBBufferUtils.sbMove(KeyBlock, 0, FTLS1ClientWriteIV, 0, FTLS1CurrentCipherSuite.IVSize & 255);
					SBBufferUtils.sbMove(KeyBlock, FTLS1CurrentCipherSuite.IVSize & 255, FTLS1ServerWriteIV, 0, FTLS1CurrentCipherSuite.IVSize & 255);
					SBUtils.releaseArray(new byte[][] { label });
				}

				// maps the suite's cipher to a symmetric algorithm id and mode
				boolean useGCM = false;
				boolean useChaCha = false;
				int algID = 0;
				// This default MAC id is passed to the factory only on the ChaCha path.
				int macAlgID = 32767;
				if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 1) {
					algID = 28673;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 5) {
					algID = 28692;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 3) {
					algID = 28674;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 4) {
					algID = 28675;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 2) {
					algID = 28676;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 10) {
					algID = 28704;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 6) {
					algID = 28677;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 7) {
					algID = 28679;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 11) {
					algID = 28677;
					useGCM = true;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 12) {
					algID = 28679;
					useGCM = true;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 15) {
					algID = 28708;
					macAlgID = 29462;
					useChaCha = true;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 8 || FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 9) {
					algID = 28690;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 13 || FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 14) {
					algID = 28690;
					useGCM = true;
				}
				else {
					algID = 28682;
				}

				// Any existing zlib contexts are finished before new ones start, so compression
				// state never carries across a key change. The input side is restarted only when
				// the incoming direction switches now.
				if (FCompressionAlgorithm == 1) {
					if (FZlibInputInitialized || FZlibOutputInitialized) {
						finalizeZlib();
					}

					SBZlib.initializeCompression(FTLS1ZlibOutputCtx, 9);
					FZlibOutputInitialized = true;
					if (!FSecureHandshake) {
						SBZlib.initializeDecompression(FTLS1ZlibInputCtx);
						FZlibInputInitialized = true;
					}
				}

				// Over DTLS the old output cipher is saved instead of freed, as records under the
				// previous keys may still need handling.
				if (!FUseDTLS) {
					if (FOutputCrypto != null) {
						Object[] os = { FOutputCrypto };
						SBUtils.freeAndNil(os);
						FOutputCrypto = (TElSymmetricCrypto) os[0];
					}
					if (FOutputKeyMaterial != null) {
						Object[] os = { FOutputKeyMaterial };
						SBUtils.freeAndNil(os);
						FOutputKeyMaterial = (TElSymmetricKeyMaterial) os[0];
					}
				}
				else {
					saveOutputCrypto();
				}

				// Each key change gets fresh key material. The cipher is attached to it before the
				// key and IV are set.
				FOutputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
				TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
				try {
					factory.setCryptoProviderManager(FCryptoProviderManager);
					if (!useChaCha) {
						if (!useGCM) {
							FOutputCrypto = factory.createInstance(algID, TSBSymmetricCryptoMode.cmDefault);
						}
						else {
							FOutputCrypto = factory.createInstance(algID, TSBSymmetricCryptoMode.cmGCM);
						}
					}
					else {
						FOutputCrypto = factory.createInstance(algID, macAlgID, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
					}

					if (FOutputCrypto != null) {
						FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
						FOutputKeyMaterial.setKey(FTLS1ClientWriteKey);
						// Stream ciphers and GCM get no IV here. For GCM the IV is kept separately
						// as FInputGCMNonce on the input side.
						if (!FOutputCrypto.getIsStreamCipher() && !useGCM) {
							FOutputKeyMaterial.setIV(FTLS1ClientWriteIV);
						}

						FOutputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
						FOutputCrypto.initializeEncryption();
						// The input cipher is replaced only when this is not a secure handshake.
						// In that case the incoming side keeps its current keys.
						if (!FSecureHandshake) {
							if (!FUseDTLS) {
								if (FInputCrypto != null) {
									Object[] os = { FInputCrypto };
									SBUtils.freeAndNil(os);
									FInputCrypto = (TElSymmetricCrypto) os[0];
								}
								if (FInputKeyMaterial != null) {
									Object[] os = { FInputKeyMaterial };
									SBUtils.freeAndNil(os);
									FInputKeyMaterial = (TElSymmetricKeyMaterial) os[0];
								}
							}
							else {
								saveInputCrypto();
							}

							FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
							if (!useChaCha) {
								if (!useGCM) {
									FInputCrypto = factory.createInstance(algID, TSBSymmetricCryptoMode.cmDefault);
								}
								else {
									FInputCrypto = factory.createInstance(algID, TSBSymmetricCryptoMode.cmGCM);
								}
							}
							else {
								FInputCrypto = factory.createInstance(algID, macAlgID, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
							}

							if (FInputCrypto != null) {
								FInputCrypto.setKeyMaterial(FInputKeyMaterial);
								FInputKeyMaterial.setKey(FTLS1ServerWriteKey);
								if (!FInputCrypto.getIsStreamCipher() && !useGCM) {
									FInputKeyMaterial.setIV(FTLS1ServerWriteIV);
								}

								FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
								FInputCrypto.initializeDecryption();
								// This is a copy, so later nonce changes do not alter
								// FTLS1ServerWriteIV.
								FInputGCMNonce = SBBufferUtils.cloneArray(FTLS1ServerWriteIV);
								// The previous suite is recorded only once both directions use the
								// new keys.
								FTLS1CurrentCipherSuite.fpcDeepCopy(FTLS1PrevCipherSuite);
							}
							else {
								// If the factory cannot build a cipher for the suite, the
								// connection is failed with an illegal-parameter alert and closed.
								doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
								doCloseConnection(TSBCloseReason.crError);
							}
						}
					}
					else {
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
						doCloseConnection(TSBCloseReason.crError);
					}
				}
				finally {
					Object[] os = { factory };
					SBUtils.freeAndNil(os);
				}
			}
			finally {
				// The buffers holding secrets are released even when an exception escapes.
				SBUtils.releaseArray(new byte[][] { PreMaster });
				SBUtils.releaseArray(new byte[][] { Master });
				SBUtils.releaseArray(new byte[][] { Seed });
				SBUtils.releaseArray(new byte[][] { KeyBlock });
				SBUtils.releaseArray(new byte[][] { ExportKey });
			}
		}
		catch (Throwable e) {
			// Any throwable, checked or not, leaves through rethrow$.
			throw rethrow$(e);
		}
	}

}
