package obnorix.SSLClient;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElX509CertificateChain;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBSignatureAlgorithm;

/**
 * This is the client side of the connection. Its fields hold handshake state such as the server
 * chain and the key material taken from it.
 */
public class TElSSLClient extends TElSSLClass {

	protected byte[] FByteHandshakeBuffer;
	protected int FByteHandshakeBufferIndex;
	protected TElX509CertificateChain FChain;
	protected TElDHKeyMaterial FDHParams;
	protected TElDSAKeyMaterial FDSSParams;
	protected TElECKeyMaterial FECParams;
	protected boolean FKeyAvailable;
	protected boolean FLateCertExchange;
	protected boolean FNegotiationFailed;
	protected TElServerSSLExtensions FPeerExtensions;
	protected TElRSAKeyMaterial FRSAParams;
	protected boolean FRenegotiating;
	protected byte[] FTLS13CertVerifyHandshakeHash;
	protected TSSL3State FTLS1State;

	protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();

	// Handles a received Certificate message: checks its layout, builds the server chain
	// or loads the raw public key, and stores the resulting key material.
	protected final void tls1ParseCertificate(byte[] data, int offset, int length) {
		byte[] key = new byte[0];
		TSBBoolean bRaw = new TSBBoolean();
		TSBAlertDescription desc = TSBAlertDescription.adCloseNotify;
		int i;
		int keyalg = 0;
		int keylen;
		int msglen = 0;
		TElSSLCertificateTypeHandler handler;
		int type;
		int aligData = 0;
		TElMemoryCertStorage store = null;

		try {
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseCertificate", SBStrUtils.intToStr((data != null ? data.length : 0)));
			}
			// A renegotiation marks the key as unavailable until a new one is loaded from this
			// message.
			if (FRenegotiating) {
				FRenegotiating = false;
				FKeyAvailable = false;
			}
			// 32: TLS 1.3
			if (FVersion == 32) {
				// TLS 1.3 needs a 1-byte request context length plus the 3-byte list length.
				if (length < 4) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter, true, false);
					return;
				}
			}
			if (length < 3) {
				sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter, true, false);
				return;
			}
			if (FVersion == 32) {
				// The transcript hash is taken with the suite's digest over the
				// FByteHandshakeBufferIndex bytes buffered so far. It is computed before any
				// parsing, so a later early return still leaves it set.
				FTLS13CertVerifyHandshakeHash = TElHashFunction.hash(TElHashFunction.class, SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm), FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);
			}
			if (FVersion == 32) {
				int reqContextLength = data[offset] & 0xFF;
				// The context bytes and the 3-byte list length must both fit. With length 10, a
				// context of 6 passes, because 1+6+3 = 10. A context of 7 is rejected.
				if ((length - 4) < reqContextLength) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter, true, false);
					return;
				}
				// This skips the request context so the rest of the code sees the same layout as
				// older versions.
				offset += reqContextLength + 1;
				length -= reqContextLength + 1;
			}
			if (!FPeerExtensions.getServerCertificateType().getEnabled() || FPeerExtensions.getServerCertificateType().getCertType().fpcOrdinal() == 0) {
				FTLS1State = TSSL3State.st3CertificateReceived;
				store = new TElMemoryCertStorage(null);
				// 24-bit big-endian length: bytes 00 01 2C give 300.
				msglen = ((data[offset + 1] & 0xFF) << 8);
				msglen |= ((data[offset] & 0xFF) << 16);
				msglen |= data[offset + 2] & 0xFF;
				i = 0;
				// The list plus its own 3-byte length must fit in the message. A msglen of 300
				// needs length ≥ 303.
				if (msglen + 3 > length) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter, true, false);
					return;
				}
				// i counts the bytes of the certificate list consumed so far, after its 3-byte length
				while (msglen > i) {
					if (msglen - i < 3) {
						sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
						return;
					}
					keylen = ((data[offset + 3 + i + 1] & 0xFF) << 8);
					keylen |= ((data[offset + 3 + i] & 0xFF) << 16);
					keylen |= data[offset + 3 + i + 2] & 0xFF;
					aligData = (FVersion == 32 ? 2 : 0);
					// In TLS 1.3 each entry must also leave room for its 2-byte extensions length,
					// so the extlen read further down stays inside the list. For example, with
					// msglen 100, i 0 and keylen 95, the total is 95+0+3+2 = 100, which passes.
					if (keylen + i + 3 + aligData > msglen) {
						sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
						return;
					}
					try {
						store.add(SBX509.certificateFromBuffer(SBBufferUtils.cloneArray(data, offset + 3 + i + 3, keylen)), true);
					}
					catch (Exception e) {
						// Exceptions the default handler claims are rethrown. All others become a
						// bad_certificate alert.
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw e;
						else {
							sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
							return;
						}
					}
					i += keylen + 3;
					if (FVersion == 32) {
						int extlen = (data[offset + 3 + i + 1] & 0xFF);
						extlen |= ((data[offset + 3 + i] & 0xFF) << 8);
						if (extlen + 2 + i > msglen) {
							sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
							return;
						}
						else {
							i += extlen + 2;
						}
					}
				}
				// The previous chain is freed before being replaced, so a repeated Certificate
				// message does not leave the old chain behind.
				if (FChain != null) {
					Object[] tempData = new Object[] {FChain};
					SBUtils.freeAndNil(tempData);
					FChain = (TElX509CertificateChain) tempData[0];
				}
				FChain = store.buildChain(0, FLateCertExchange);
				if (getChain() != null) {
					// With late certificate exchange, chain validation is not done here. The key
					// is still taken from the first certificate.
					if (!FLateCertExchange) {
						TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
						processServerChain(getChain(), result);
						if (result.Validity.fpcOrdinal() != 0) {
							FNegotiationFailed = true;
							desc = SBSSLCommon.getAlertDescriptionFromValidityReason(result.Reason);
							sslSendAlertAndClose(TSBAlertLevel.alFatal, desc, true, false);
							return;
						}
					}
					getKeyFromCertificate(getChain().getCertificate(0).getCertificateBinary(), false);
					if (FVersion == 32) {
						if (getChain().getCertificate(0).getKeyMaterial() instanceof TElRSAKeyMaterial) {
							FTLS1CurrentCipherSuite.SignatureAlgorithm = TSBSignatureAlgorithm.saRSA;
						}
						else if (getChain().getCertificate(0).getKeyMaterial() instanceof TElECKeyMaterial || getChain().getCertificate(0).getKeyMaterial() instanceof TElEdDSAKeyMaterial) {
							FTLS1CurrentCipherSuite.SignatureAlgorithm = TSBSignatureAlgorithm.saECDSA;
						}
						else {
							FTLS1CurrentCipherSuite.SignatureAlgorithm = TSBSignatureAlgorithm.saNull;
						}
						int PublicKeyBits = getChain().getCertificate(0).getPublicKeySize();
						FTLS1CurrentCipherSuite.PublicKeyBits = PublicKeyBits;
					}
				}
			}
			// raw public key
			else if (FPeerExtensions.getServerCertificateType().getCertType().fpcOrdinal() == 2) {
				msglen = ((data[offset + 1] & 0xFF) << 8);
				msglen |= ((data[offset] & 0xFF) << 16);
				msglen |= data[offset + 2] & 0xFF;
				if (msglen + 3 > length) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter, true, false);
					return;
				}
				// At least the 3-byte key length must follow the total length.
				if (msglen < 3) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
					return;
				}
				keylen = ((data[offset + 4] & 0xFF) << 8);
				keylen |= ((data[offset + 3] & 0xFF) << 16);
				keylen |= data[offset + 5] & 0xFF;
				if (keylen + 3 > msglen) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
					return;
				}
				TElASN1ConstrainedTag keyInfo = TElASN1ConstrainedTag.createInstance();
				TElAlgorithmIdentifier parameters = null;
				try {
					// 48: SEQUENCE, 3: BIT STRING, 6: OBJECT IDENTIFIER
					if (!keyInfo.loadFromBuffer(data, offset + 6, keylen) || keyInfo.getCount() != 1 || !keyInfo.getField(0).checkType((byte) 48, true)) {
						sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
						return;
					}
					TElASN1ConstrainedTag tmpTag = (TElASN1ConstrainedTag) keyInfo.getField(0);
					if (tmpTag.getCount() != 2 || !tmpTag.getField(0).checkType((byte) 48, true) || !tmpTag.getField(1).checkType((byte) 3, false)) {
						sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
						return;
					}
					if (((TElASN1ConstrainedTag) tmpTag.getField(0)).getField(0).checkType((byte) 6, false)) {
						keyalg = SBConstants.getPKAlgorithmByOID(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) tmpTag.getField(0)).getField(0)).getContent());
						if (keyalg != 32767) {
							parameters = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, keyalg);
							// first call only reports the needed size
							byte[][] tmp = new byte[][] {key};
							int[] tmpSize = new int[] {0};
							((TElASN1ConstrainedTag) tmpTag.getField(0)).saveToBuffer(tmp, 0, tmpSize);
							// The array is trimmed to the size the save reported. The second save
							// below writes into a buffer of exactly that size.
							key = (byte[]) system.fpc_setlength_dynarr_generic(tmp[0], new byte[tmpSize[0]], false, true);
							tmp[0] = key;
							((TElASN1ConstrainedTag) tmpTag.getField(0)).saveToBuffer(tmp, 0, tmpSize);
							key = (byte[]) system.fpc_setlength_dynarr_generic(tmp[0], new byte[tmpSize[0]], false, true);
							parameters.loadFromBuffer(key);
						}
					}
					else {
						return;
					}
					key = ((TElASN1SimpleTag) tmpTag.getField(1)).getContent();
					// This drops the leading unused-bits byte of the DER BIT STRING content,
					// leaving only the key bytes.
					key = SBStrUtils.copy(key, 1, ((key != null ? key.length : 0) - 1));
					// bRaw starts true. doRawPublicKeyValidate may clear it, and a cleared value
					// aborts with bad_certificate.
					TSBBoolean.assign(true).fpcDeepCopy(bRaw);
					if (keyalg < 0) {
						return;
					}
					else if (keyalg == 32767) {
						desc = TSBAlertDescription.adBadCertificate;
						sslSendAlertAndClose(TSBAlertLevel.alFatal, desc, true, false);
						return;
					}
					try {
						switch (keyalg) {
							case 0:
								TElRSAKeyMaterial rsaParms = null;
								try {
									rsaParms = new TElRSAKeyMaterial(null);
									rsaParms.setRawPublicKey(true);
									rsaParms.loadParameters(parameters);
									rsaParms.loadPublic(key, 0, (key != null ? key.length : 0));
									doRawPublicKeyValidate(rsaParms, bRaw);
									if (TSBBoolean.not(bRaw)) {
										FNegotiationFailed = true;
										desc = TSBAlertDescription.adBadCertificate;
										sslSendAlertAndClose(TSBAlertLevel.alFatal, desc, true, false);
										return;
									}
									// rsaParms is freed in the finally block on every path,
									// including the rejection return above.
									FRSAParams.assign(rsaParms);
								}
								finally {
									Object[] tempData = new Object[] {rsaParms};
									SBUtils.freeAndNil(tempData);
									rsaParms = (TElRSAKeyMaterial) tempData[0];
								}
								break;
							case 4:
								TElDSAKeyMaterial dsaParms = null;
								try {
									dsaParms = new TElDSAKeyMaterial(null);
									dsaParms.loadParameters(parameters);
									dsaParms.loadPublic(key, 0, (key != null ? key.length : 0));
									doRawPublicKeyValidate(dsaParms, bRaw);
									if (TSBBoolean.not(bRaw)) {
										FNegotiationFailed = true;
										desc = TSBAlertDescription.adBadCertificate;
										sslSendAlertAndClose(TSBAlertLevel.alFatal, desc, true, false);
										return;
									}
									FDSSParams.assign(dsaParms);
								}
								finally {
									Object[] tempData = new Object[] {dsaParms};
									SBUtils.freeAndNil(tempData);
									dsaParms = (TElDSAKeyMaterial) tempData[0];
								}
								break;
							case 6:
								TElDHKeyMaterial dhParms = null;
								try {
									dhParms = new TElDHKeyMaterial(null);
									dhParms.loadParameters(parameters);
									dhParms.loadPublic(key, 0, (key != null ? key.length : 0));
									doRawPublicKeyValidate(dhParms, bRaw);
									if (TSBBoolean.not(bRaw)) {
										FNegotiationFailed = true;
										desc = TSBAlertDescription.adBadCertificate;
										sslSendAlertAndClose(TSBAlertLevel.alFatal, desc, true, false);
										return;
									}
									FDHParams.assign(dhParms);
								}
								finally {
									Object[] tempData = new Object[] {dhParms};
									SBUtils.freeAndNil(tempData);
									dhParms = (TElDHKeyMaterial) tempData[0];
								}
								break;
							case 21:
								TElECKeyMaterial ecParms = null;
								try {
									ecParms = new TElECKeyMaterial(null);
									ecParms.loadParameters(parameters);
									ecParms.loadPublic(key, 0, (key != null ? key.length : 0));
									doRawPublicKeyValidate(ecParms, bRaw);
									if (TSBBoolean.not(bRaw)) {
										FNegotiationFailed = true;
										desc = TSBAlertDescription.adBadCertificate;
										sslSendAlertAndClose(TSBAlertLevel.alFatal, desc, true, false);
										return;
									}
									FECParams.assign(ecParms);
								}
								finally {
									Object[] tempData = new Object[] {ecParms};
									SBUtils.freeAndNil(tempData);
									ecParms = (TElECKeyMaterial) tempData[0];
								}
								break;
							default:
								return;
						}
					}
					catch (Exception e) {
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw e;
						else {
							sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
							return;
						}
					}
				}
				finally {
					Object[] tempData = new Object[] {keyInfo};
					SBUtils.freeAndNil(tempData);
					keyInfo = (TElASN1ConstrainedTag) tempData[0];
				}
			}
			else {
				handler = getCertTypeHandler(FPeerExtensions.getServerCertificateType().getCertType());
				if (handler == null) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
					return;
				}
				// Layout: 3-byte length, 1-byte type, 3-byte data length, then the data. That
				// makes 7 bytes the minimum.
				if (length < 7) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
					return;
				}
				type = data[offset + 3] & 0xFF;
				msglen = ((data[offset + 5] & 0xFF) << 8);
				msglen |= ((data[offset + 4] & 0xFF) << 16);
				msglen |= data[offset + 6] & 0xFF;
				// The data starts at offset 7, so msglen + 7 must fit in length.
				if (msglen + 7 > length) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
					return;
				}
				key = new byte[msglen];
				SBBufferUtils.sbMove(data, offset + 7, key, 0, msglen);
				if (!handler.validateRemoteCert(key, type)) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
				}
				else {
					int[] temp1 = new int[] {keyalg};
					int[] temp2 = new int[] {0};
					TElKeyMaterial[] temp3 = new TElKeyMaterial[] {null};
					handler.getRemoteKeyMaterial(key, type, temp1, temp2, temp3);
					keyalg = temp1[0];
					keylen = temp2[0];
					TElKeyMaterial km = temp3[0];
					if (km != null) {
						// The handler reports algorithms offset by 29697. Offsets 0 and 1 fill the
						// RSA and DSS fields. Offset 6 (the kValue - 1 == 5 branch) fills the DH
						// field, so keyalg 29703 lands there. Any other value leaves every key
						// field unchanged.
						if (keyalg >= 29697) {
							assign: {
								int kValue = keyalg - 29697;
								switch (kValue) {
									case 0:
										FRSAParams.assign(km);
										break assign;
									case 1:
										FDSSParams.assign(km);
										break assign;
								}
								switch (kValue - 1) {
									case 5:
										FDHParams.assign(km);
										break assign;
								}
							}
						}
					}
				}
			}
		}
		finally {
			// This runs on every return, including each alert path, and releases the store and the
			// key bytes.
			if (store != null) {
				Object[] tempStore = new Object[] {store};
				SBUtils.freeAndNil(tempStore);
				store = (TElMemoryCertStorage) tempStore[0];
			}
			byte[][] tempData = new byte[][] {key};
			SBUtils.releaseArray(tempData);
			key = tempData[0];
		}
	}
}
