package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEdMath;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDHPublicKeyCrypto;
import obnorix.Base.TElECDHPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElSRPPublicKeyCrypto;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDHPublicKeyCryptoType;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSSL3HandshakeType;

public class TElSSLClient extends TElSSLClass {
	protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();
	protected String FSRPPassword;
	protected String FSRPUsername;
	protected byte[] FTLS1DHPreMasterSecret;
	protected byte[] FTLS1ECPreMasterSecret;
	protected byte[] FTLS1PreMasterSecret;
	protected byte[] FTLS1PSKPreMasterSecret;
	protected byte[] FPSKIdentityHint;
	protected TElDHKeyMaterial FDHParams;
	protected TElRSAKeyMaterial FRSAParams;
	protected TElSRPKeyMaterial FSRPParams;
	protected byte[] FECKey;
	protected int FECCurve;
	protected TElECKeyMaterial FECParams;
	protected byte[] FHandshakeBufferToSecret;
	protected int FHandshakeBufferToSecretIndex;
	protected byte[] FByteHandshakeBuffer;
	protected int FByteHandshakeBufferIndex;
	protected byte[] FOutBuffer;
	/// <summary>
	/// Sends ClientKeyExchange message for TLS1 server.
	/// </summary>
	protected final void tls1SendClientKeyExchange() {
		// Every branch builds the message body in FOutBuffer from offset 9 onward and passes
		// offset 9 to tls1SendOnHandshakeLayer, so FOutBuffer must hold 9 bytes plus the longest
		// body a branch can write. The premaster secret fields are kept for later use, while the
		// local temporaries are wiped in the finally block even when an exception is thrown.
		try {
			TSBInteger keyLength = new TSBInteger();
			TSBInteger KeyLen = new TSBInteger();
			byte[] PrivateKey = new byte[0];
			byte[] BasePoint = new byte[0];
			byte[] TempKey = new byte[0];
			byte[] ID = new byte[0];
			byte[] NewKey = new byte[0];
			byte[] DHPreMasterSecret = new byte[0];
			try
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendClientKeyExchange", "Start");
				}
				try {
					int keyExchange = FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal();
					// ordinals 5, 6, 7 and 14 are the PSK based key exchanges
					boolean isPSK = keyExchange == 5 || keyExchange == 6 || keyExchange == 7 || keyExchange == 14;
					if (keyExchange == 8) {
						// SRP
						TElSRPPublicKeyCrypto srp = new TElSRPPublicKeyCrypto();
						int NewKeyLen;
						try
						{
							srp.setKeyMaterial(FSRPParams);
							byte[][] temp1 = new byte[][]{NewKey};
							srp.getClientKeyParam(FSRPUsername, FSRPPassword, temp1);
							NewKey = temp1[0];
							NewKeyLen = NewKey != null ? NewKey.length : 0;
						}
						finally
						{
							SBUtils.freeAndNil(new Object[]{srp});
						}
						FOutBuffer[9 + 0] = (byte) ((NewKeyLen >>> 8) & 0xff);
						FOutBuffer[9 + 1] = (byte) (NewKeyLen & 0xff);
						SBBufferUtils.sbMove(NewKey, 0, FOutBuffer, 9 + 2, NewKeyLen);
						tls1SendOnHandshakeLayer(TSSL3HandshakeType.htClientKeyExchange, FOutBuffer, 9, NewKeyLen + 2);
					} else if (!isPSK) {
						// preparing premaster secret
						FTLS1PreMasterSecret[0] = (byte) (FSSLVersion.Major & 0xff);
						FTLS1PreMasterSecret[1] = (byte) (FSSLVersion.Minor & 0xff);
						// The 48-byte secret is the version in bytes 0 and 1, followed by 46
						// random bytes in 2..47.
						for (int i = 2; i <= 47; i++) {
							FTLS1PreMasterSecret[i] = (byte) ((SBRandom.sbRndGenerate(254) + 1) & 0xff);
						}
						int NewKeyLen;
						if (keyExchange == 1) {
							// RSA
							TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto();
							try
							{
								rsa.setKeyMaterial(FRSAParams);
								rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
								// The first call, with an output size of 0, only reports the size
								// needed. The second call writes into the buffer allocated to that
								// size and returns the length actually written, which can be
								// shorter.
								int EncryptedLen = rsa.encrypt(FTLS1PreMasterSecret, 0, 48, NewKey, 0, 0);
								NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[EncryptedLen], false, true);
								NewKeyLen = rsa.encrypt(FTLS1PreMasterSecret, 0, 48, NewKey, 0, EncryptedLen);
								// unless option bit 4 is set, the encrypted key is left-padded with zeros to the modulus length
								if (((short) (FOptions & 4)) == 0) {
									byte[] Modulus = FRSAParams.getPublicModulus();
									int ModulusLen = Modulus != null ? Modulus.length : 0;
									if (ModulusLen > NewKeyLen) {
										NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[ModulusLen], false, true);
										// The move goes right to left within the same array before
										// the zero fill. For a 256-byte modulus and 255 encrypted
										// bytes, the data moves to 1..255 and byte 0 becomes 0.
										SBBufferUtils.sbMove(NewKey, 0, NewKey, (ModulusLen - NewKeyLen), NewKeyLen);
										SBBufferUtils.fillChar(NewKey, (ModulusLen - NewKeyLen), (byte) (0), 0);
										NewKeyLen = ModulusLen;
									}
								}
							}
							finally
							{
								SBUtils.freeAndNil(new Object[]{rsa});
							}
						} else if (keyExchange == 3 || keyExchange == 2 || keyExchange == 4) {
							// DH
							TElDHPublicKeyCrypto dhc = new TElDHPublicKeyCrypto();
							try
							{
								dhc.setKeyMaterial(FDHParams);
								dhc.setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);
								// The same 48 bytes feed both encrypt (the public value that is
								// sent) and decrypt (the shared secret), so the two results match
								// only while this buffer stays unchanged between the calls.
								int EncryptedLen = dhc.encrypt(FTLS1PreMasterSecret, 0, 0x30, NewKey, 0, 0);
								NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[EncryptedLen], false, true);
								NewKeyLen = dhc.encrypt(FTLS1PreMasterSecret, 0, 0x30, NewKey, 0, EncryptedLen);
								int SharedLen = dhc.decrypt(FTLS1PreMasterSecret, 0, 0x30, DHPreMasterSecret, 0, 0);
								DHPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(DHPreMasterSecret, new byte[SharedLen], false, true);
								SharedLen = dhc.decrypt(FTLS1PreMasterSecret, 0, 0x30, DHPreMasterSecret, 0, SharedLen);
								FTLS1DHPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1DHPreMasterSecret, new byte[SharedLen], false, true);
								SBBufferUtils.sbMove(DHPreMasterSecret, 0, FTLS1DHPreMasterSecret, 0, SharedLen);
								// Leading zero bytes are stripped from the DH shared secret before
								// it is stored as the premaster secret.
								FTLS1DHPreMasterSecret = SBBufferUtils.trimLeadingZeros(FTLS1DHPreMasterSecret);
							}
							finally
							{
								SBUtils.freeAndNil(new Object[]{dhc});
							}
						} else if (keyExchange == 13 || keyExchange == 10 || keyExchange == 12 || keyExchange == 11 || keyExchange == 9) {
							// ECDH; the public key is sent with a one byte length
							int KeySize;
							if (FECCurve == 25167) {
								// X25519
								KeySize = 32;
								PrivateKey = (byte[]) system.fpc_setlength_dynarr_generic(PrivateKey, new byte[32], false, true);
								for (int i = 0; i <= 31; i++) {
									PrivateKey[i] = (byte) (SBRandom.sbRndGenerate(256) & 0xff);
								}
								// X25519 scalar clamping: clear the low 3 bits of byte 0, clear
								// the top bit of byte 31, and set bit 6 of byte 31.
								PrivateKey[0] &= 0xf8;
								PrivateKey[31] = (byte) (((PrivateKey[31] & 0x7f) | 0x40) & 0xff);
								try {
									BasePoint = (byte[]) system.fpc_setlength_dynarr_generic(BasePoint, new byte[32], false, true);
									// The little-endian u-coordinate 9 is the X25519 base point,
									// so NewKey becomes the public key that is sent.
									BasePoint[0] = 9;
									for (int i = 1; i <= 31; i++) {
										BasePoint[i] = 0;
									}
									NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[32], false, true);
									NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[32], false, true);
									SBEdMath.cryptoScalarMult25519(PrivateKey, BasePoint, NewKey);
								} finally {
									SBUtils.releaseArray(new byte[][]{BasePoint});
								}
								FTLS1ECPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ECPreMasterSecret, new byte[32], false, true);
								// FECKey is the peer's public value here, and the product is the
								// 32-byte shared secret.
								SBEdMath.cryptoScalarMult25519(PrivateKey, FECKey, FTLS1ECPreMasterSecret);
							} else if (FECCurve == 25168) {
								// X448
								KeySize = 56;
								PrivateKey = (byte[]) system.fpc_setlength_dynarr_generic(PrivateKey, new byte[56], false, true);
								for (int i = 0; i <= 55; i++) {
									PrivateKey[i] = (byte) (SBRandom.sbRndGenerate(256) & 0xff);
								}
								try {
									BasePoint = (byte[]) system.fpc_setlength_dynarr_generic(BasePoint, new byte[56], false, true);
									// The little-endian u-coordinate 5 is the X448 base point.
									BasePoint[0] = 5;
									for (int i = 1; i <= 55; i++) {
										BasePoint[i] = 0;
									}
									NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[56], false, true);
									NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[56], false, true);
									SBEdMath.cryptoScalarMult448(PrivateKey, BasePoint, NewKey);
								} finally {
									SBUtils.releaseArray(new byte[][]{BasePoint});
								}
								FTLS1ECPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ECPreMasterSecret, new byte[56], false, true);
								SBEdMath.cryptoScalarMult448(PrivateKey, FECKey, FTLS1ECPreMasterSecret);
							} else {
								TElECDHPublicKeyCrypto ecdh = new TElECDHPublicKeyCrypto();
								try
								{
									TElECKeyMaterial material = new TElECKeyMaterial();
									ecdh.setKeyMaterial(material);
									try {
										((TElECKeyMaterial) ecdh.getKeyMaterial()).assign(FECParams);
										((TElECKeyMaterial) ecdh.getKeyMaterial()).setCurve(FECCurve);
										((TElECKeyMaterial) ecdh.getKeyMaterial()).generate();
										// Same two-step sizing as above: the first decrypt only
										// reports the shared secret size.
										int SharedSize = ecdh.decrypt(FECKey, 0, FECKey != null ? FECKey.length : 0, FTLS1ECPreMasterSecret, 0, 0);
										FTLS1ECPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ECPreMasterSecret, new byte[SharedSize], false, true);
										ecdh.decrypt(FECKey, 0, FECKey != null ? FECKey.length : 0, FTLS1ECPreMasterSecret, 0, SharedSize);
										// keyLength must be 0 before the first savePublic so that
										// the call only reports the size; the second call fills
										// the buffer.
										TSBInteger.assign(0).fpcDeepCopy(keyLength);
										ecdh.getKeyMaterial().savePublic(NewKey, 0, keyLength);
										NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[TSBInteger.assign(keyLength)], false, true);
										ecdh.getKeyMaterial().savePublic(NewKey, 0, keyLength);
										KeySize = TSBInteger.assign(keyLength);
									} finally {
										SBUtils.freeAndNil(new Object[]{material});
									}
								}
								finally {
									SBUtils.freeAndNil(new Object[]{ecdh});
								}
							}
							int LengthSize;
							// With a nonpositive size, no length byte is written and nothing but
							// an empty body is sent. Otherwise the EC public key gets a one-byte
							// length, unlike the two-byte lengths used by RSA, DH and SRP.
							if (KeySize <= 0) {
								LengthSize = 0;
							} else {
								FOutBuffer[9] = (byte) (KeySize & 0xff);
								LengthSize = 1;
							}
							SBBufferUtils.sbMove(NewKey, 0, FOutBuffer, 9 + LengthSize, KeySize);
							tls1SendOnHandshakeLayer(TSSL3HandshakeType.htClientKeyExchange, FOutBuffer, 9, LengthSize + KeySize);
							// This return skips the handshake buffer copy after the catch block.
							// The finally block still runs.
							return;
						} else {
							// Any other key exchange sends only a two-byte zero length.
							NewKeyLen = 0;
						}
						FOutBuffer[9 + 0] = (byte) ((NewKeyLen >>> 8) & 0xff);
						FOutBuffer[9 + 1] = (byte) (NewKeyLen & 0xff);
						SBBufferUtils.sbMove(NewKey, 0, FOutBuffer, 9 + 2, NewKeyLen);
						tls1SendOnHandshakeLayer(TSSL3HandshakeType.htClientKeyExchange, FOutBuffer, 9, NewKeyLen + 2);
					} else {
						// PSK key exchanges; the identity is returned in ID
						byte[][] IdentityRef = new byte[][]{ID};
						TempKey = requestKey(FPSKIdentityHint, IdentityRef, KeyLen);
						ID = IdentityRef[0];
						if ((TempKey != null ? TempKey.length : 0) != 0) {
							if (keyExchange == 5) {
								// plain PSK
								FTLS1PSKPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1PSKPreMasterSecret, new byte[((TempKey != null ? TempKey.length : 0) << 1) + 4], false, true);
								FTLS1PSKPreMasterSecret[0] = (byte) (((TempKey != null ? TempKey.length : 0) >>> 8) & 0xff);
								FTLS1PSKPreMasterSecret[1] = (byte) ((TempKey != null ? TempKey.length : 0) & 0xff);
								SBBufferUtils.fillChar(FTLS1PSKPreMasterSecret, (TempKey != null ? TempKey.length : 0), (byte) (0), 2);
								FTLS1PSKPreMasterSecret[(TempKey != null ? TempKey.length : 0) + 2] = (byte) (FTLS1PSKPreMasterSecret[0] & 0xff);
								FTLS1PSKPreMasterSecret[(TempKey != null ? TempKey.length : 0) + 3] = (byte) (FTLS1PSKPreMasterSecret[1] & 0xff);
								SBBufferUtils.sbMove(TempKey, 0, FTLS1PSKPreMasterSecret, (TempKey != null ? TempKey.length : 0) + 4, (TempKey != null ? TempKey.length : 0));
								int IDLen = ID != null ? ID.length : 0;
								FOutBuffer[9 + 0] = (byte) ((IDLen >>> 8) & 0xff);
								FOutBuffer[9 + 1] = (byte) (IDLen & 0xff);
								SBBufferUtils.sbMove(ID, 0, FOutBuffer, 9 + 2, IDLen);
								// The message carries only the uint16 identity length and the
								// identity. For a 5-byte identity the body is 7 bytes.
								tls1SendOnHandshakeLayer(TSSL3HandshakeType.htClientKeyExchange, FOutBuffer, 9, 2 + IDLen);
							} else if (keyExchange == 6) {
								// DHE_PSK
								PrivateKey = (byte[]) system.fpc_setlength_dynarr_generic(PrivateKey, new byte[48], false, true);
								// The 48 random bytes are the input to both DH calls below, so the
								// sent public value and the shared secret come from the same
								// input.
								SBRandom.sbRndGenerate(PrivateKey, 0, PrivateKey != null ? PrivateKey.length : 0);
								TElDHPublicKeyCrypto dhc = new TElDHPublicKeyCrypto();
								int NewKeyLen;
								int SharedLen;
								try {
									dhc.setKeyMaterial(FDHParams);
									dhc.setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);

									int EncryptedLen = dhc.encrypt(PrivateKey, 0, PrivateKey != null ? PrivateKey.length : 0, NewKey, 0, 0);
									NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[EncryptedLen], false, true);
									NewKeyLen = dhc.encrypt(PrivateKey, 0, PrivateKey != null ? PrivateKey.length : 0, NewKey, 0, EncryptedLen);

									SharedLen = dhc.decrypt(PrivateKey, 0, PrivateKey != null ? PrivateKey.length : 0, DHPreMasterSecret, 0, 0);
									DHPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(DHPreMasterSecret, new byte[SharedLen], false, true);
									SharedLen = dhc.decrypt(PrivateKey, 0, PrivateKey != null ? PrivateKey.length : 0, DHPreMasterSecret, 0, SharedLen);
								}
								finally {
									SBUtils.freeAndNil(new Object[]{dhc});
								}

								// skip the leading zeros of the shared secret
								int Offset = 0;
								while ((DHPreMasterSecret[Offset] & 0xff) == 0 && Offset < SharedLen) {
									Offset++;
								}
								// SecretLen excludes the stripped leading zeros. Premaster layout:
								// uint16 SecretLen, secret, uint16 PSKLen, PSK.
								int SecretLen = SharedLen - Offset;
								int PSKLen = TempKey != null ? TempKey.length : 0;
								FTLS1PSKPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1PSKPreMasterSecret, new byte[PSKLen + (SecretLen + 4)], false, true);
								FTLS1PSKPreMasterSecret[0] = (byte) ((SecretLen >>> 8) & 0xff);
								FTLS1PSKPreMasterSecret[1] = (byte) (SecretLen & 0xff);
								SBBufferUtils.sbMove(DHPreMasterSecret, Offset, FTLS1PSKPreMasterSecret, 2, SecretLen);
								FTLS1PSKPreMasterSecret[SecretLen + 2] = (byte) ((PSKLen >>> 8) & 0xff);
								FTLS1PSKPreMasterSecret[SecretLen + 3] = (byte) (PSKLen & 0xff);
								SBBufferUtils.sbMove(TempKey, 0, FTLS1PSKPreMasterSecret, SecretLen + 4, PSKLen);

								int IDLen = ID != null ? ID.length : 0;
								FOutBuffer[9 + 0] = (byte) ((IDLen >>> 8) & 0xff);
								FOutBuffer[9 + 1] = (byte) (IDLen & 0xff);
								SBBufferUtils.sbMove(ID, 0, FOutBuffer, 9 + 2, IDLen);
								// IDLen + 11 is 9 + 2 + IDLen, the first byte after the identity.
								// With a 5-byte identity and a 256-byte DH value, the body is 256
								// + 5 + 4 = 265 bytes.
								FOutBuffer[IDLen + 11] = (byte) ((NewKeyLen >>> 8) & 0xff);
								FOutBuffer[IDLen + 12] = (byte) (NewKeyLen & 0xff);
								SBBufferUtils.sbMove(NewKey, 0, FOutBuffer, IDLen + 13, NewKeyLen);

								tls1SendOnHandshakeLayer(TSSL3HandshakeType.htClientKeyExchange, FOutBuffer, 9, NewKeyLen + (IDLen + 4));
							} else if (keyExchange == 7) {
								// RSA_PSK
								FTLS1PreMasterSecret[0] = (byte) (FSSLVersion.Major & 0xff);
								FTLS1PreMasterSecret[1] = (byte) (FSSLVersion.Minor & 0xff);
								for (int i = 2; i <= 47; i++) {
									FTLS1PreMasterSecret[i] = (byte) ((SBRandom.sbRndGenerate(255) + 0x01) & 0xff);
								}
								int PSKLen = TempKey != null ? TempKey.length : 0;
								TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto();
								int NewKeyLen;
								try {
									rsa.setKeyMaterial(FRSAParams);
									rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);

									int EncryptedLen = rsa.encrypt(FTLS1PreMasterSecret, 0, 0x30, NewKey, 0, 0);
									NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[EncryptedLen], false, true);
									NewKeyLen = rsa.encrypt(FTLS1PreMasterSecret, 0, 0x30, NewKey, 0, EncryptedLen);
								}
								finally {
									SBUtils.freeAndNil(new Object[]{rsa});
								}

								// RSA_PSK premaster layout: bytes 0 and 1 hold the length 48,
								// bytes 2..49 the RSA-encrypted secret, 50 and 51 the PSK length,
								// and the PSK from 52. A 16-byte PSK gives 68 bytes.
								FTLS1PSKPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1PSKPreMasterSecret, new byte[PSKLen + 52], false, true);
								FTLS1PSKPreMasterSecret[0] = 0;
								FTLS1PSKPreMasterSecret[1] = 48;
								SBBufferUtils.sbMove(FTLS1PreMasterSecret, 0, FTLS1PSKPreMasterSecret, 2, 48);
								FTLS1PSKPreMasterSecret[50] = (byte) ((PSKLen >>> 8) & 0xff);
								FTLS1PSKPreMasterSecret[51] = (byte) (PSKLen & 0xff);
								SBBufferUtils.sbMove(TempKey, 0, FTLS1PSKPreMasterSecret, 52, PSKLen);

								int IDLen = ID != null ? ID.length : 0;
								FOutBuffer[9 + 0] = (byte) ((IDLen >>> 8) & 0xff);
								FOutBuffer[9 + 1] = (byte) (IDLen & 0xff);
								SBBufferUtils.sbMove(ID, 0, FOutBuffer, 9 + 2, IDLen);
								// Only the encrypted value is sent after the identity; the plain
								// 48 bytes stay local to the premaster secret.
								FOutBuffer[IDLen + 11] = (byte) ((NewKeyLen >>> 8) & 0xff);
								FOutBuffer[IDLen + 12] = (byte) (NewKeyLen & 0xff);
								SBBufferUtils.sbMove(NewKey, 0, FOutBuffer, IDLen + 13, NewKeyLen);

								tls1SendOnHandshakeLayer(TSSL3HandshakeType.htClientKeyExchange, FOutBuffer, 9, NewKeyLen + (IDLen + 4));
							} else if (keyExchange == 14) {
								// ECDHE_PSK
								TElECDHPublicKeyCrypto ecdh = new TElECDHPublicKeyCrypto();
								int SharedLen;
								int NewKeyLen;
								try {
									TElECKeyMaterial material = new TElECKeyMaterial();
									ecdh.setKeyMaterial(material);
									try {
										((TElECKeyMaterial) ecdh.getKeyMaterial()).assign(FECParams);
										((TElECKeyMaterial) ecdh.getKeyMaterial()).setCurve(FECCurve);
										((TElECKeyMaterial) ecdh.getKeyMaterial()).generate();

										int SharedSize = ecdh.decrypt(FECKey, 0, FECKey != null ? FECKey.length : 0, FTLS1ECPreMasterSecret, 0, 0);
										FTLS1ECPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ECPreMasterSecret, new byte[SharedSize], false, true);
										SharedLen = ecdh.decrypt(FECKey, 0, FECKey != null ? FECKey.length : 0, FTLS1ECPreMasterSecret, 0, SharedSize);

										TSBInteger.assign(0).fpcDeepCopy(keyLength);
										ecdh.getKeyMaterial().savePublic(NewKey, 0, keyLength);
										NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[TSBInteger.assign(keyLength)], false, true);
										ecdh.getKeyMaterial().savePublic(NewKey, 0, keyLength);
										NewKeyLen = TSBInteger.assign(keyLength);
									} finally {
										SBUtils.freeAndNil(new Object[]{material});
									}
								}
								finally {
									SBUtils.freeAndNil(new Object[]{ecdh});
								}

								// The EC shared secret is copied so that the zero stripping below
								// works on a separate array, not on FTLS1ECPreMasterSecret.
								DHPreMasterSecret = SBBufferUtils.cloneArray(FTLS1ECPreMasterSecret);

								// skip the leading zeros of the shared secret
								int Offset = 0;
								while ((DHPreMasterSecret[Offset] & 0xff) == 0 && Offset < SharedLen) {
									Offset++;
								}
								int SecretLen = SharedLen - Offset;
								int PSKLen = TempKey != null ? TempKey.length : 0;

								FTLS1PSKPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1PSKPreMasterSecret, new byte[PSKLen + (SecretLen + 4)], false, true);
								FTLS1PSKPreMasterSecret[0] = (byte) (((SecretLen >>> 8) & 0xff));
								FTLS1PSKPreMasterSecret[1] = (byte) ((SecretLen & 0xff));
								SBBufferUtils.sbMove(DHPreMasterSecret, Offset, FTLS1PSKPreMasterSecret, 2, SecretLen);
								FTLS1PSKPreMasterSecret[SecretLen + 2] = (byte) ((PSKLen >>> 8) & 0xff);
								FTLS1PSKPreMasterSecret[SecretLen + 3] = (byte) (PSKLen & 0xff);
								SBBufferUtils.sbMove(TempKey, 0, FTLS1PSKPreMasterSecret, SecretLen + 4, PSKLen);

								int IDLen = ID != null ? ID.length : 0;
								FOutBuffer[9 + 0] = (byte) ((IDLen >>> 8) & 0xff);
								FOutBuffer[9 + 1] = (byte) (IDLen & 0xff);
								SBBufferUtils.sbMove(ID, 0, FOutBuffer, 9 + 2, IDLen);
								// The EC point uses a one-byte length here, so the body is IDLen +
								// 3 + NewKeyLen. NewKeyLen above 255 would not fit that byte.
								FOutBuffer[IDLen + 11] = (byte) (NewKeyLen & 0xff);
								SBBufferUtils.sbMove(NewKey, 0, FOutBuffer, IDLen + 12, NewKeyLen);

								tls1SendOnHandshakeLayer(TSSL3HandshakeType.htClientKeyExchange, FOutBuffer, 9, NewKeyLen + (IDLen + 3));
							}
						} else {
							// An empty key from requestKey ends the handshake with a fatal
							// handshake_failure alert and closes the connection. The return skips
							// the handshake buffer copy.
							tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);

							doCloseConnection(TSBCloseReason.crError);
							return;
						}
					}
				} catch (Exception eL) {
					// When the default handler returns true, the exception propagates unchanged.
					// Otherwise the failure becomes a fatal internal_error alert, error 73732 and
					// a closed connection, and execution continues to the copy below.
					if (SBBaseClasses.defaultExceptionHandler(eL, getInternalObjectID()))
						throw eL;
					tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adInternalError);
					doError(73732, true, false);
					doCloseConnection(TSBCloseReason.crError);
				}
				// copy the collected handshake messages for the secret computation
				FHandshakeBufferToSecretIndex = FByteHandshakeBufferIndex;
				for (int i = 0; i <= FByteHandshakeBufferIndex - 1; i++) {
					FHandshakeBufferToSecret[i] = (byte) (FByteHandshakeBuffer[i] & 0xff);
				}
			} finally {
				SBUtils.releaseArray(new byte[][]{TempKey});
				SBUtils.releaseArray(new byte[][]{ID});
				SBUtils.releaseArray(new byte[][]{NewKey});
				SBUtils.releaseArray(new byte[][]{DHPreMasterSecret});
				SBUtils.releaseArray(new byte[][]{PrivateKey});
			}
		} catch (Throwable undeclared$) {
			// Checked exceptions are passed on through rethrow$ because the method declares no
			// throws clause.
			throw rethrow$(undeclared$);
		}
	}

}
