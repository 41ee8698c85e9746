package obnorix.SSLServer;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEdMath;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDHPublicKeyCrypto;
import obnorix.Base.TElECDHPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElKeyMaterialStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElSRPPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDHPublicKeyCryptoType;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;

public class TElSSLServer extends TElSSLClass
{
	protected byte[] FHandshakeBuffer;
	protected byte[] FHandshakeBufferToSecret;
	protected boolean FSecureHandshake;
	protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();
	protected boolean FError = false;
	protected TElCustomCertStorage FCertStorage;
	protected TElKeyMaterialStorage FKeyStorage;
	protected int FCertificateIndex;
	protected boolean FClientCertReceived;
	protected TElECKeyMaterial FECParams;
	protected TElDHKeyMaterial FKeyExchangeDHParams;
	protected TElSRPKeyMaterial FSRPParams;
	protected TElDHKeyMaterial FCertDHParams;
	protected TElSSLCertificateType FSelectedServerCertificateType;

	protected final void tls1ParseClientKeyExchange(byte[] buf, int pos, int len)
	{
		try
		{
			TSBInteger outLen = new TSBInteger();
			byte[] secret = new byte[0];
			byte[] kb = new byte[0];
			byte[] kb1 = new byte[0];
			byte[] kb2 = new byte[0];
			byte[] clientKeyValue = new byte[0];
			byte[] tt = new byte[0];
			byte[] nwtmp = new byte[0];
			int ln;
			boolean suc;
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseClientKeyExchange", "Start");
			}
			FHandshakeBufferToSecret = (byte[]) system.fpc_setlength_dynarr_generic(FHandshakeBufferToSecret, new byte[FHandshakeBuffer != null ? FHandshakeBuffer.length : 0], false, true);
			SBBufferUtils.sbMove(FHandshakeBuffer,0,FHandshakeBufferToSecret,0,FHandshakeBufferToSecret != null ? FHandshakeBufferToSecret.length : 0);
			try
			{
				if (len < 2)
				{
					int keyExchange = FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal();
					// short messages are accepted for the EC key exchanges only
					if (keyExchange < 9 || keyExchange > 13)
					{
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
						doCloseConnection(TSBCloseReason.crError);
						FError = true;
						return;
					}
				}

				if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 1)
				{
					// RSA encrypted pre master secret
					int encLen = ((buf[pos]&0xff) << 8) | (buf[pos + 1]&0xff);
					int size = encLen + 2;
					if (size > len)
					{
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
						doCloseConnection(TSBCloseReason.crError);
						FError = true;
						return;
					}
					secret = (byte[]) system.fpc_setlength_dynarr_generic(secret, new byte[size], false, true);
					// random secret used instead of failing when decryption or version check does not pass
					byte[] randomSecret = (byte[]) system.fpc_setlength_dynarr_generic(kb2, new byte[48], false, true);
					randomSecret[0] = (byte)(FClientMaxVersion.Major&0xff);
					randomSecret[1] = (byte)(FClientMaxVersion.Minor&0xff);
					SBRandom.sbRndGenerate(randomSecret, 2, 46);
					if (FSelectedServerCertificateType.fpcOrdinal() == 0)
					{
						TElX509Certificate certificate = FCertStorage.getCertificate(FCertificateIndex);
						byte[][] secretRef = { secret };
						int[] sizeRef = { size };
						suc = decryptRSA(certificate, buf, pos + 2, encLen, secretRef, 0, sizeRef);
						secret = secretRef[0];
						size = sizeRef[0];
					}
					else if (FSelectedServerCertificateType.fpcOrdinal() != 2)
					{
						TElSSLCertificateTypeHandler tmpHandler = getCertTypeHandler(FSelectedServerCertificateType);
						if (tmpHandler == null)
						{
							tls1SendServerAlert(2, 41);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate), true, false);
							doCloseConnection(TSBCloseReason.crError);
							return;
						}
						TElKeyMaterial keyMaterial = tmpHandler.getKeyMaterial();
						byte[][] secretRef = { secret };
						int[] sizeRef = { size };
						suc = decryptRSAKey(keyMaterial, buf, pos + 2, encLen, secretRef, 0, sizeRef);
						secret = secretRef[0];
						size = sizeRef[0];
					}
					else
					{
						TElKeyMaterial keys = FKeyStorage.getKeys(FCertificateIndex);
						byte[][] secretRef = { secret };
						int[] sizeRef = { size };
						suc = decryptRSAKey(keys, buf, pos + 2, encLen, secretRef, 0, sizeRef);
						secret = secretRef[0];
						size = sizeRef[0];
					}
					kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[48], false, true);
					if (suc && size == 48 && ((FClientMaxVersion.Major&0xff) == (secret[0]&0xff)) && ((FClientMaxVersion.Minor&0xff) == (secret[1]&0xff)))
						SBBufferUtils.sbMove(secret,0,kb,0,48);
					else
						SBBufferUtils.sbMove(randomSecret,0,kb,0,48);
				}
				else if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 3 || FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 4)
				{
					// ephemeral DH: client Y against the server's key exchange parameters
					int yLen = (buf[pos + 1]&0xff) | ((buf[pos]&0xff) << 8);
					if (len - 2 < yLen)
					{
						tls1SendServerAlert(2, 47);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
						doCloseConnection(TSBCloseReason.crError);
						FError = true;
						return;
					}
					try
					{
						TElDHPublicKeyCrypto k = new TElDHPublicKeyCrypto();
						try
						{
							TElDHKeyMaterial material = new TElDHKeyMaterial(null);
							try
							{
								material.assign(FKeyExchangeDHParams);
								material.loadPeerY(buf, pos + 2, yLen);
								k.setKeyMaterial(material);
								k.setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);
								int size = k.decrypt(null, 0, 0, kb, 0, 0); // get size
								kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[size], false, true);
								kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[k.decrypt(null, 0, 0, kb, 0, size)], false, true); // get value
								kb = SBBufferUtils.trimLeadingZeros(kb);
							}
							finally
							{
								SBUtils.freeAndNil(new Object[] { material });
							}
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] { k });
						}
					}
					catch (Exception ex)
					{
						if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
							throw ex;
						kb = new byte[0];
					}
				}
				else if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 2)
				{
					// static DH: client Y against the certificate's DH parameters
					int yLen = (buf[pos + 1]&0xff) | ((buf[pos]&0xff) << 8);
					if (len - 2 < yLen)
					{
						kb = new byte[0];
					}
					else
					{
						FCertDHParams.loadPeerY(buf, pos + 2, yLen);
						try
						{
							TElDHPublicKeyCrypto k = new TElDHPublicKeyCrypto();
							int size;
							try
							{
								k.setKeyMaterial(FCertDHParams);
								k.setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);
								size = k.decrypt(null, 0, 0, secret, 0, 0); // get size
								secret = (byte[]) system.fpc_setlength_dynarr_generic(secret, new byte[size], false, true);
								size = k.decrypt(null, 0, 0, secret, 0, size); // get value
							}
							finally
							{
								SBUtils.freeAndNil(new Object[] { k });
							}
							kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[size], false, true);
							SBBufferUtils.sbMove(secret,0,kb,0,size);
							kb = SBBufferUtils.trimLeadingZeros(kb);
						}
						catch (Exception ex)
						{
							if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
								throw ex;
							kb = new byte[0];
						}
					}
				}
				else if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 13 || FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 10 || FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 12 || FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 11 || FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 9)
				{
					// Saving client's public key
					int pointLen = buf[pos]&0xff;
					if (FClientCertReceived && (len == 0))
					{
						kb = new byte[0];
					}
					else if (FECParams.getCurve() == 25167)
					{
						byte[] peerKey = (byte[]) system.fpc_setlength_dynarr_generic(nwtmp, new byte[32], false, true);
						if (pointLen == 32)
							SBBufferUtils.sbMove(buf,pos + 1,peerKey,0,pointLen);
						kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[32], false, true);
						SBEdMath.cryptoScalarMult25519(FECParams.getX(), peerKey, kb);
						secret = kb;
					}
					else if (FECParams.getCurve() == 25168)
					{
						byte[] peerKey = (byte[]) system.fpc_setlength_dynarr_generic(nwtmp, new byte[56], false, true);
						if (pointLen == 56)
							SBBufferUtils.sbMove(buf,pos + 1,peerKey,0,pointLen);
						kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[56], false, true);
						SBEdMath.cryptoScalarMult448(FECParams.getX(), peerKey, kb);
						secret = kb;
					}
					else
					{
						boolean invalid = false;
						TElPublicKeyCrypto k = new TElECDHPublicKeyCrypto();
						try
						{
							k.setKeyMaterial(new TElECKeyMaterial());
							try
							{
								((TElECKeyMaterial) k.getKeyMaterial()).assign(FECParams);
								int size = k.decrypt(buf, pos + 1, pointLen, kb, 0, 0);
								kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[size], false, true);
								k.decrypt(buf, pos + 1, pointLen, kb, 0, size);
								((TElECKeyMaterial) k.getKeyMaterial()).loadPublic(buf, pos + 1, pointLen);
								if (!((TElECKeyMaterial) k.getKeyMaterial()).getCryptoKey().getIsValid())
								{
									tls1SendServerAlert(2, 47);
									doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
									doCloseConnection(TSBCloseReason.crError);
									FError = true;
									invalid = true;
								}
							}
							finally
							{
								k.getKeyMaterial().Free();
							}
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] { k });
						}
						secret = kb;
						if (invalid)
							return;
					}
				}
				else if ((FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() >= 5 && FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() <= 7) || FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 14)
				{
					// PSK identity sent by the client
					int idLen = (buf[pos + 1]&0xff) | ((buf[pos]&0xff) << 8);
					if (idLen + 2 > len)
					{
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
						doCloseConnection(TSBCloseReason.crError);
						FError = true;
						return;
					}
					clientKeyValue = (byte[]) system.fpc_setlength_dynarr_generic(clientKeyValue, new byte[idLen], false, true);
					SBBufferUtils.sbMove(buf,pos + 2,clientKeyValue,0,clientKeyValue != null ? clientKeyValue.length : 0);
					TSBInteger.assign(0).fpcDeepCopy(outLen);
					tt = requestKey(clientKeyValue, outLen);
					ln = tt != null ? tt.length : 0;
					if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 5)
					{
						// zero-filled other secret followed by the pre-shared key
						kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[(ln << 1) + 4], false, true);
						byte data1 = (byte)((ln >>> 8)&0xff);
						kb[0] = data1;
						kb[1] = (byte)(ln&0xff);
						kb[ln + 2] = (byte)(data1&0xff);
						kb[ln + 3] = (byte)(kb[1]&0xff);
						SBBufferUtils.sbMove(tt,0,kb,ln + 4,ln);
						SBBufferUtils.fillChar(kb, ln, (byte)0x0, 2);
					}
					else if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 6)
					{
						// DH public value follows the identity
						int dhPos = pos + idLen;
						int dhLen = ((buf[dhPos + 2]&0xff) << 8) | (buf[dhPos + 3]&0xff);
						if (idLen + 4 + dhLen > len)
						{
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
							doCloseConnection(TSBCloseReason.crError);
							FError = true;
							return;
						}
						int size;
						try
						{
							TElDHKeyMaterial material = new TElDHKeyMaterial(null);
							try
							{
								material.assign(FKeyExchangeDHParams);
								material.loadPeerY(buf, dhPos + 4, dhLen);
								TElDHPublicKeyCrypto k = new TElDHPublicKeyCrypto();
								try
								{
									k.setKeyMaterial(material);
									k.setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);
									size = k.decrypt(null, 0, 0, secret, 0, 0); // get size
									secret = (byte[]) system.fpc_setlength_dynarr_generic(secret, new byte[size], false, true);
									size = k.decrypt(null, 0, 0, secret, 0, size); // get value
									secret = (byte[]) system.fpc_setlength_dynarr_generic(secret, new byte[size], false, true);
								}
								finally
								{
									SBUtils.freeAndNil(new Object[] { k });
								}
							}
							finally
							{
								SBUtils.freeAndNil(new Object[] { material });
							}
						}
						catch (Exception ex)
						{
							if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
								throw ex;
							kb = new byte[0];
							size = 0;
						}
						if (size > 0)
						{
							int j = 0;
							while (j < size && (secret[j]&0xff) == 0)
								j++;
							int n = size - j;
							kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[n + ln + 4], false, true);
							kb[0] = (byte)((n >>> 8)&0xff);
							kb[1] = (byte)(n&0xff);
							SBBufferUtils.sbMove(secret,j,kb,2,n);
							kb[n + 2] = (byte)((ln >>> 8)&0xff);
							kb[n + 3] = (byte)(ln&0xff);
							SBBufferUtils.sbMove(tt,0,kb,n + 4,ln);
						}
					}
					else if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 14)
					{
						// EC point follows the identity
						int pointPos = pos + idLen;
						int pointLen = buf[pointPos + 2]&0xff;
						if (idLen + 3 + pointLen > len)
						{
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
							doCloseConnection(TSBCloseReason.crError);
							FError = true;
							return;
						}
						if (FECParams.getCurve() == 25167)
						{
							byte[] peerKey = (byte[]) system.fpc_setlength_dynarr_generic(nwtmp, new byte[32], false, true);
							if (pointLen == 32)
								SBBufferUtils.sbMove(buf,pointPos + 3,peerKey,0,pointLen);
							kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[32], false, true);
							SBEdMath.cryptoScalarMult25519(FECParams.getX(), peerKey, kb);
							secret = kb;
						}
						else if (FECParams.getCurve() == 25168)
						{
							byte[] peerKey = (byte[]) system.fpc_setlength_dynarr_generic(nwtmp, new byte[56], false, true);
							if (pointLen == 56)
								SBBufferUtils.sbMove(buf,pointPos + 3,peerKey,0,pointLen);
							kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[56], false, true);
							SBEdMath.cryptoScalarMult448(FECParams.getX(), peerKey, kb);
							secret = kb;
						}
						else
						{
							boolean invalid = false;
							TElPublicKeyCrypto k = new TElECDHPublicKeyCrypto();
							try
							{
								k.setKeyMaterial(new TElECKeyMaterial());
								try
								{
									((TElECKeyMaterial) k.getKeyMaterial()).assign(FECParams);
									int size = k.decrypt(buf, pointPos + 3, pointLen, kb, 0, 0);
									kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[size], false, true);
									k.decrypt(buf, pointPos + 3, pointLen, kb, 0, size);
									((TElECKeyMaterial) k.getKeyMaterial()).loadPublic(buf, pointPos + 3, pointLen);
									if (!((TElECKeyMaterial) k.getKeyMaterial()).getCryptoKey().getIsValid())
									{
										tls1SendServerAlert(2, 47);
										doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
										doCloseConnection(TSBCloseReason.crError);
										FError = true;
										invalid = true;
									}
								}
								finally
								{
									k.getKeyMaterial().Free();
								}
							}
							finally
							{
								SBUtils.freeAndNil(new Object[] { k });
							}
							secret = kb;
							if (invalid)
								return;
						}
						int total = secret != null ? secret.length : 0;
						if (total <= 0)
						{
							kb = secret;
						}
						else
						{
							int j = 0;
							while (j < total && (secret[j]&0xff) == 0)
								j++;
							int n = total - j;
							kb = (byte[]) system.fpc_setlength_dynarr_generic(secret, new byte[n + ln + 4], false, true);
							kb[0] = (byte)((n >>> 8)&0xff);
							kb[1] = (byte)(n&0xff);
							SBBufferUtils.sbMove(secret,j,kb,2,n);
							kb[n + 2] = (byte)((ln >>> 8)&0xff);
							kb[n + 3] = (byte)(ln&0xff);
							SBBufferUtils.sbMove(tt,0,kb,n + 4,ln);
						}
					}
					else if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 7)
					{
						// RSA encrypted secret follows the identity
						int encPos = pos + idLen;
						int encLen = ((buf[encPos + 2]&0xff) << 8) | (buf[encPos + 3]&0xff);
						if (idLen + 4 + encLen > len)
						{
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
							doCloseConnection(TSBCloseReason.crError);
							FError = true;
							return;
						}
						int size = encLen + 2;
						secret = (byte[]) system.fpc_setlength_dynarr_generic(secret, new byte[size], false, true);
						if (FSelectedServerCertificateType.fpcOrdinal() == 0)
						{
							TElX509Certificate certificate = FCertStorage.getCertificate(FCertificateIndex);
							byte[][] secretRef = { secret };
							int[] sizeRef = { size };
							suc = decryptRSA(certificate, buf, encPos + 4, encLen, secretRef, 0, sizeRef);
							secret = secretRef[0];
							size = sizeRef[0];
						}
						else if (FSelectedServerCertificateType.fpcOrdinal() == 2)
						{
							TElKeyMaterial keys = FKeyStorage.getKeys(FCertificateIndex);
							byte[][] secretRef = { secret };
							int[] sizeRef = { size };
							suc = decryptRSAKey(keys, buf, encPos + 4, encLen, secretRef, 0, sizeRef);
							secret = secretRef[0];
							size = sizeRef[0];
						}
						else
						{
							TElSSLCertificateTypeHandler tmpHandler = getCertTypeHandler(FSelectedServerCertificateType);
							if (tmpHandler == null)
							{
								tls1SendServerAlert(2, 41);
								doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate), true, false);
								doCloseConnection(TSBCloseReason.crError);
								return;
							}
							TElKeyMaterial keyMaterial = tmpHandler.getKeyMaterial();
							byte[][] secretRef = { secret };
							int[] sizeRef = { size };
							suc = decryptRSAKey(keyMaterial, buf, encPos + 4, encLen, secretRef, 0, sizeRef);
							secret = secretRef[0];
							size = sizeRef[0];
						}
						if (suc && ((FSSLVersion.Major&0xff) == (secret[0]&0xff)) && ((FSSLVersion.Minor&0xff) == (secret[1]&0xff)) && size == 48)
						{
							kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[ln + 52], false, true);
							kb[0] = 0;
							kb[1] = 48;
							SBBufferUtils.sbMove(secret,0,kb,2,48);
							kb[50] = (byte)((ln >>> 8)&0xff);
							kb[51] = (byte)(ln&0xff);
							SBBufferUtils.sbMove(tt,0,kb,52,ln);
						}
						else
						{
							tls1SendServerAlert(2, 47);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
							doCloseConnection(TSBCloseReason.crError);
							FError = true;
							return;
						}
					}
				}

				if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 8)
				{
					// SRP: client public value
					int srpLen = (buf[pos + 1]&0xff) | ((buf[pos]&0xff) << 8);
					if (srpLen + 2 > len)
					{
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
						doCloseConnection(TSBCloseReason.crError);
						FError = true;
						return;
					}
					try
					{
						TElSRPPublicKeyCrypto k = new TElSRPPublicKeyCrypto();
						try
						{
							FSRPParams.loadClientPublicValue(SBBufferUtils.cloneArrayPtr(buf, pos + 2, srpLen));
							k.setKeyMaterial(FSRPParams);
							byte[][] kbRef = { kb };
							k.getServerKey(kbRef);
							kb = kbRef[0];
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] { k });
						}
					}
					catch (Exception ex)
					{
						if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
							throw ex;
						kb = new byte[0];
					}
				}
				tls1CalculateMasterSecret(kb);
				if (!FSecureHandshake)
					tls1CalculateKeys();
			}
			finally
			{
				SBUtils.releaseArray(new byte[][] { secret });
				SBUtils.releaseArray(new byte[][] { kb });
				SBUtils.releaseArray(new byte[][] { kb1 });
				SBUtils.releaseArray(new byte[][] { clientKeyValue });
				SBUtils.releaseArray(new byte[][] { tt });
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}
}
