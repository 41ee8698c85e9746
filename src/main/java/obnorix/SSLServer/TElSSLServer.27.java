package obnorix.SSLServer;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateChain;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;

public class TElSSLServer extends TElSSLClass
{
	
	protected int FClientCertificateType;
	
	protected int FClientCertHashAlgorithm;
	
	protected boolean FError = false;
	
	protected TSBAuthenticationLevel FAuthenticationLevel;
	
	protected boolean FClientCertReceived;
	
	protected TElRSAKeyMaterial FClientRSAParams;
	
	protected TElDSAKeyMaterial FClientDSSParams;
	
	protected TElECKeyMaterial FClientECParams;
	
	protected TElCustomCertStorage FClientCerts;
	
	protected TElX509CertificateChain FChain;
	
	protected TElSSLCertificateType FSelectedClientCertificateType;
	
	protected final void tls1ParseClientCertificate(byte[] Buf, int Offset, int Size)
	{
		TElX509Certificate tempCert = null;
		TElMemoryCertStorage TempStorage = null;
		int Len = 0;
		boolean ChainError = false;
		TElX509Certificate tempcert = null;
		TElX509CertificateValidateResult validateResult = null;
		int i = 0;
		TElSSLCertificateTypeHandler certTypeHandler = null;
		int certType = 0;
		TElASN1ConstrainedTag xTag = null;
		TElASN1ConstrainedTag spkiTag = null;
		TElAlgorithmIdentifier algId = null;
		byte[] algIdBuf = new byte[0];
		byte[] keyBuf = new byte[0];
		int algIdBufSize = 0;
		int keyBufSize = 0;
		int pkAlg = 0;
		boolean err2 = false;
		int newAlertDescription = 0;
		TSBAlertDescription tempAlert = null;
		int errorCode = 0;
		TElRSAKeyMaterial RSAKeyMaterial = null;
		TElDSAKeyMaterial DSAKeyMaterial = null;
		TElECKeyMaterial ECKeyMaterial = null;
		TSBBoolean isKeyValid = new TSBBoolean();
		TElKeyMaterial keyMaterial = null;
		int certLen = 0;
		byte[] certBuf = new byte[0];
		int certKeyType = 0;
		// Parses the client Certificate message. Size counts from Offset. The method covers three
		// certificate types: X.509, raw public key, and handler-defined types. On every failure
		// path it sends a fatal alert (level 2), raises an error and closes the connection. FError
		// records the failure for the caller.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"SSLServer","SBSSLServer","TElSSLServer","TLS1ParseClientCertificate","Start");
		// A body of 3 bytes or less cannot hold any certificate entry and is treated as an empty
		// certificate list.
		if (Size > 3)
		{
			if (FSelectedClientCertificateType.fpcOrdinal() == 0)
			{
				// Bytes 0..2 are the 24-bit length of the whole list and byte 3 is the high byte
				// of the first entry's length. Only bytes 4 and 5 are read here, so the first
				// certificate must be shorter than 65536 bytes. Example: 00 02 10 gives Len 528.
				if (Size >= 6)
					Len = (((int) Buf[Offset + 4]) & 255) * 256 + (((int) Buf[Offset + 5]) & 255);
				// Len is still 0 when Size is 4 or 5, so the Size >= 6 test must come first.
				// Otherwise a short message could pass the length test with an empty certificate.
				if ((Size >= 6) && (Size - 6 >= Len))
				{
					tempCert = new TElX509Certificate(null);
					try
					{
						// try to load first certificate in chain
						try
						{
							tempCert.loadFromBuffer(Buf,Offset + 6,Len);
						}
						catch (Exception tempException)
						{
							// Exceptions the default handler asks to re-raise are thrown before
							// the alert, so no alert is sent for them.
							if (SBBaseClasses.defaultExceptionHandler(tempException,getInternalObjectID()))
								throw tempException;
							Object[] tempCertRef = {tempCert};
							SBUtils.freeAndNil(tempCertRef);
							tempCert = (TElX509Certificate) tempCertRef[0];
							// notify the client about the error
							tls1SendServerAlert(2,40);
							FError = true;
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure),true,false);
							doCloseConnection(TSBCloseReason.crError);
							return;
						}
						TempStorage = new TElMemoryCertStorage(null);
						try
						{
							// The first certificate is loaded separately because its length is
							// read at a different offset from the ones that follow.
							TempStorage.add(tempCert,true);
							Offset += (Len + 6);
							Size -= (Len + 6);
							if (Size >= 3)
							{
								// one temporary certificate object is reused for every further certificate
								tempcert = new TElX509Certificate(null);
								try
								{
									while (Size >= 3)
									{
										// Each further entry carries a 3-byte length, but only the
										// low two bytes (Offset+1, Offset+2) are read, so a
										// certificate of 65536 bytes or more is measured wrongly.
										// Example: bytes 00 01 F4 give Len 500, and the entry uses
										// 503 bytes.
										Len = (((int) Buf[Offset + 1]) & 255) * 256 + (((int) Buf[Offset + 2]) & 255);
										if (Size - 3 >= Len)
										{
											try
											{
												tempcert.loadFromBuffer(Buf,Offset + 3,Len);
											}
											catch (Exception tempException)
											{
												if (SBBaseClasses.defaultExceptionHandler(tempException,getInternalObjectID()))
													throw tempException;
												FError = true;
												break;
											}
											// tempcert is reused for every entry. The true flag
											// asks the storage to keep its own copy, since
											// tempcert is reloaded on the next pass.
											TempStorage.add(tempcert,true);
											Offset += (Len + 3);
											Size -= (Len + 3);
										}
										else
										{
											FError = true;
											break;
										}
									}
								}
								finally
								{
									Object[] tempcertRef = {tempcert};
									SBUtils.freeAndNil(tempcertRef);
									tempcert = (TElX509Certificate) tempcertRef[0];
								}
							}
							// Certificates reach FClientCerts only if every entry in the list
							// parsed. A single bad entry rejects the whole message with
							// bad_certificate (42).
							if (!FError)
							{
								// add all temporary certificates to client storage
								i = 0;
								for (int stop = TempStorage.getCount() - 1; i <= stop; i++)
								{
									FClientCerts.add(TempStorage.getCertificate(i),true);
								}
								// add all certificates to chain
								if (FChain != null)
								{
									Object[] chainRef = {FChain};
									SBUtils.freeAndNil(chainRef);
									FChain = (TElX509CertificateChain) chainRef[0];
								}
								// The chain is built from index 0, so the first certificate sent
								// is treated as the client's own certificate.
								FChain = TempStorage.buildChain(0);
								// chain is built now we need validate it
								validateResult = new TElX509CertificateValidateResult();
								// Validation runs from the last chain element back to the first,
								// so the certificate nearest the root is checked first. Validity
								// starts as invalid, so a handler that does not set it rejects the
								// chain. Any ordinal other than 0 counts as a failure.
								for (i = getChain().getCount() - 1; i >= 0; i--)
								{
									// we need validate certificate
									validateResult.Validity = TSBCertificateValidity.cvInvalid;
									validateResult.Reason = 0;
									doCertificateValidate(getChain().getCertificate(i),validateResult);
									if (validateResult.Validity.fpcOrdinal() != 0)
									{
										ChainError = true;
										// chain not valid, need send error
										tempAlert = SBSSLCommon.getAlertDescriptionFromValidityReason(validateResult.Reason);
										newAlertDescription = SBSSLCommon.convertAlertDescriptionToSSLError(tempAlert);
										tls1SendServerAlert(2,newAlertDescription);
										doError(SBSSLCommon.convertAlertDescriptionToErrorCode(tempAlert),true,false);
										doCloseConnection(TSBCloseReason.crError);
										FError = true;
										break;
									}
								}
							}
							else
							{
								ChainError = true;
								tls1SendServerAlert(2,42);
								doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate),true,false);
								doCloseConnection(TSBCloseReason.crError);
							}
						}
						finally
						{
							Object[] tempStorageRef = {TempStorage};
							SBUtils.freeAndNil(tempStorageRef);
							TempStorage = (TElMemoryCertStorage) tempStorageRef[0];
						}
						// Key parameters come from the leaf certificate, tempCert, only after the
						// chain has been accepted. tempCert is still alive here because it is
						// freed only in the outer finally block.
						if (!ChainError)
						{
							FClientCertificateType = tempCert.getPublicKeyAlgorithm();
							FClientCertHashAlgorithm = SBConstants.getHashAlgorithmBySigAlgorithm(tempCert.getSignatureAlgorithm());
							// taking client key parameters from the certificate (0: RSA, 4 and 5: DSA, 21: EC)
							if (tempCert.getPublicKeyAlgorithm() != 0)
							{
								// Algorithms 4 and 5 both load DSS parameters. Any algorithm other
								// than 0, 4, 5 or 21 is rejected even though its chain was valid.
								if ((tempCert.getPublicKeyAlgorithm() == 4) || 
									(tempCert.getPublicKeyAlgorithm() == 5))
								{
									FClientDSSParams.assign(tempCert.getKeyMaterial());
									FClientCertReceived = true;
								}
								else
								{
									if (tempCert.getPublicKeyAlgorithm() == 21)
									{
										FClientECParams.assign(tempCert.getKeyMaterial());
										FClientCertReceived = true;
									}
									else
									{
										FError = true;
										// type of client certificate public key algorithm is not supported
										tls1SendServerAlert(2,42);
										doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate),true,false);
										doCloseConnection(TSBCloseReason.crError);
										return;
									}
								}
							}
							else
							{
								FClientRSAParams.assign(tempCert.getKeyMaterial());
								FClientCertReceived = true;
							}
						}
					}
					finally
					{
						Object[] tempCertRef = {tempCert};
						SBUtils.freeAndNil(tempCertRef);
						tempCert = (TElX509Certificate) tempCertRef[0];
					}
				}
				else
				{
					// certificate not received
					tls1SendServerAlert(2,40);
					FError = true;
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure),true,false);
					doCloseConnection(TSBCloseReason.crError);
					return;
				}
			}
			else
				if (FSelectedClientCertificateType.fpcOrdinal() != 2)
				{
					try
					{
						certTypeHandler = getCertTypeHandler(FSelectedClientCertificateType);
						if (certTypeHandler == null)
						{
							// client certificate type is not supported
							FError = true;
							tls1SendServerAlert(2,42);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate),true,false);
							doCloseConnection(TSBCloseReason.crError);
							return;
						}
						
						if (Size < 7)
						{
							// invalid client certificate message size
							FError = true;
							tls1SendServerAlert(2,42);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate),true,false);
							doCloseConnection(TSBCloseReason.crError);
							return;
						}
						
						// Byte 3 holds the certificate type and bytes 4..6 hold a 24-bit length.
						// Bytes 0..2 are not checked. Example: 00 01 00 gives certLen 256, so at
						// least 263 bytes are needed.
						certType = ((int) Buf[Offset + 3]) & 255;
						certLen = ((((int) Buf[Offset + 4]) & 255) << 16) | ((((int) Buf[Offset + 5]) & 255) << 8) | 
						(((int) Buf[Offset + 6]) & 255);
						// This test runs before certBuf is allocated, so a bad length can never
						// cause an out-of-range copy.
						if ((certLen + 7) > Size)
						{
							// invalid client certificate message size
							FError = true;
							tls1SendServerAlert(2,42);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate),true,false);
							doCloseConnection(TSBCloseReason.crError);
							return;
						}
						
						// If validateRemoteCert fails, the connection is closed. If the key
						// material is null or has an unlisted key type, no client parameters are
						// set and FClientCertReceived stays false, but no error is raised.
						certBuf = new byte[certLen];
						SBBufferUtils.sbMove(Buf, Offset + 7, certBuf, 0, certLen);
						if (certTypeHandler.validateRemoteCert(certBuf,certType))
						{
							int[] certKeyTypeRef = {0};
							int[] certKeyFlagsRef = {0};
							TElKeyMaterial[] keyMaterialRef = {null};
							certTypeHandler.getRemoteKeyMaterial(certBuf,certType,certKeyTypeRef,certKeyFlagsRef,keyMaterialRef);
							certKeyType = certKeyTypeRef[0];
							keyMaterial = keyMaterialRef[0];
							if (keyMaterial != null)
							{
								switch (certKeyType)
								{
									case 29697 :
										FClientRSAParams.assign(keyMaterial);
										break;
									case 29698 :
										FClientDSSParams.assign(keyMaterial);
										break;
									case 29701 :
										FClientECParams.assign(keyMaterial);
										break;
									default :
								}
							}
						}
						else
						{
							FError = true;
							tls1SendServerAlert(2,42);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate),true,false);
							doCloseConnection(TSBCloseReason.crError);
						}
					}
					finally
					{
						byte[][] certBufRef = {certBuf};
						SBUtils.releaseArray(certBufRef);
						certBuf = certBufRef[0];
					}
				}
				else
				{
					try
					{
						// Raw public key layout: bytes 0..2 hold the list length and bytes 3..5
						// hold the SubjectPublicKeyInfo length. Both lengths, plus their 3 or 6
						// header bytes, must fit within Size before any parsing starts.
						if ((Size >= 6) && (Size >= (0 + (((int) Buf[Offset + 0]) & 255) * 65536 + (((int) Buf[Offset + 1]) & 255) * 256 + 
						(((int) Buf[Offset + 2]) & 255) + 3)) && (Size >= ((((int) Buf[Offset + 3]) & 255) * 65536 + 
						(((int) Buf[Offset + 4]) & 255) * 256 + (((int) Buf[Offset + 5]) & 255) + 6)))
						{
							xTag = TElASN1ConstrainedTag.createInstance();
							try
							{
								// parse the SubjectPublicKeyInfo part and load key parameters
								if (xTag.loadFromBuffer(Buf,Offset + 6,(((int) Buf[Offset + 3]) & 255) * 65536 + 
									(((int) Buf[Offset + 4]) & 255) * 256 + (((int) Buf[Offset + 5]) & 255)))
								{
									// The parsed data must be exactly one SEQUENCE (tag 48)
									// holding an AlgorithmIdentifier SEQUENCE and a BIT STRING
									// (tag 3). Any other shape sets err2.
									if (xTag.getCount() == 1)
									{
										if (xTag.getField(0).checkType((byte)48,true))
										{
											spkiTag = (TElASN1ConstrainedTag) xTag.getField(0);
											if ((spkiTag.getCount() == 2) && spkiTag.getField(0).checkType((byte)48,true) && 
												spkiTag.getField(1).checkType((byte)3,false))
											{
												// If the first field of the AlgorithmIdentifier is
												// not an OID (tag 6), err2 is set to false and no
												// key is loaded. No error is raised, and
												// FClientCertReceived stays false.
												if (((TElASN1ConstrainedTag) spkiTag.getField(0)).getField(0).checkType((byte)6,false))
												{
													pkAlg = SBConstants.getPKAlgorithmByOID(((TElASN1SimpleTag)((TElASN1ConstrainedTag) spkiTag.getField(0)).getField(0)).getContent());
													// 32767 marks an unrecognized OID. algId stays null,
													// and the switch below turns it into errorCode 1.
													if (pkAlg == 32767)
														algId = null;
													else
													{
														algId = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, pkAlg);
														// first call only reports the needed buffer size
														byte[][] algIdBufRef = {algIdBuf};
														int[] algIdBufSizeRef = {0};
														((TElASN1ConstrainedTag) spkiTag.getField(0)).saveToBuffer(algIdBufRef,0,algIdBufSizeRef);
														algIdBufSize = algIdBufSizeRef[0];
														algIdBuf = (byte[]) system.fpc_setlength_dynarr_generic(algIdBufRef[0], new byte[algIdBufSize], false, true);
														algIdBufRef[0] = algIdBuf;
														algIdBufSizeRef[0] = algIdBufSize;
														((TElASN1ConstrainedTag) spkiTag.getField(0)).saveToBuffer(algIdBufRef,0,algIdBufSizeRef);
														algIdBufSize = algIdBufSizeRef[0];
														algIdBuf = (byte[]) system.fpc_setlength_dynarr_generic(algIdBufRef[0], new byte[algIdBufSize], false, true);
														algId.loadFromBuffer(algIdBuf);
													}
													keyBuf = ((TElASN1SimpleTag) spkiTag.getField(1)).getContent();
													keyBufSize = (keyBuf != null ? keyBuf.length : 0);
													// This drops the leading BIT STRING byte that counts
													// unused bits, leaving only the key bytes. Example:
													// 271 content bytes give a 270-byte key.
													keyBuf = SBStrUtils.copy(keyBuf,1,keyBufSize - 1);
													keyBufSize = (keyBuf != null ? keyBuf.length : 0);
													FClientCertificateType = pkAlg;
													TSBBoolean.assign(true).fpcDeepCopy(isKeyValid);
													// pkAlg values other than 0, 4, 21 and 32767 reach
													// the default branch with errorCode 0. In that case
													// no key is stored and no error is raised.
													if (pkAlg >= 0)
													{
														try
														{
															switch (pkAlg)
															{
																case 0 :
																	RSAKeyMaterial = new TElRSAKeyMaterial(null);
																	// setRawPublicKey is applied only to RSA. This makes
																	// loadPublic read the bare key instead of a
																	// certificate.
																	RSAKeyMaterial.setRawPublicKey(true);
																	RSAKeyMaterial.loadParameters(algId);
																	RSAKeyMaterial.loadPublic(keyBuf,0,keyBufSize);
																	doRawPublicKeyValidate(RSAKeyMaterial,isKeyValid);
																	errorCode = 0;
																	// isKeyValid starts as true, so the key is accepted
																	// unless doRawPublicKeyValidate clears it.
																	if (!TSBBoolean.not(isKeyValid))
																	{
																		FClientRSAParams.assign(RSAKeyMaterial);
																		FClientCertReceived = true;
																	}
																	else
																	{
																		errorCode = 1;
																	}
																	Object[] rsaRef = {RSAKeyMaterial};
																	SBUtils.freeAndNil(rsaRef);
																	RSAKeyMaterial = (TElRSAKeyMaterial) rsaRef[0];
																	break;
																case 4 :
																	DSAKeyMaterial = new TElDSAKeyMaterial(null);
																	DSAKeyMaterial.loadParameters(algId);
																	DSAKeyMaterial.loadPublic(keyBuf,0,keyBufSize);
																	doRawPublicKeyValidate(DSAKeyMaterial,isKeyValid);
																	errorCode = 0;
																	if (!TSBBoolean.not(isKeyValid))
																	{
																		FClientDSSParams.assign(DSAKeyMaterial);
																		FClientCertReceived = true;
																	}
																	else
																	{
																		errorCode = 1;
																	}
																	Object[] dsaRef = {DSAKeyMaterial};
																	SBUtils.freeAndNil(dsaRef);
																	DSAKeyMaterial = (TElDSAKeyMaterial) dsaRef[0];
																	break;
																case 21 :
																	ECKeyMaterial = new TElECKeyMaterial(null);
																	ECKeyMaterial.loadParameters(algId);
																	ECKeyMaterial.loadPublic(keyBuf,0,keyBufSize);
																	doRawPublicKeyValidate(ECKeyMaterial,isKeyValid);
																	errorCode = 0;
																	if (!TSBBoolean.not(isKeyValid))
																	{
																		FClientECParams.assign(ECKeyMaterial);
																		FClientCertReceived = true;
																	}
																	else
																	{
																		errorCode = 1;
																	}
																	Object[] ecRef = {ECKeyMaterial};
																	SBUtils.freeAndNil(ecRef);
																	ECKeyMaterial = (TElECKeyMaterial) ecRef[0];
																	break;
																case 32767 :
																	// the algorithm OID was not recognized
																	errorCode = 1;
																	break;
																default :
															}
														}
														catch (Exception tempException)
														{
															if (SBBaseClasses.defaultExceptionHandler(tempException,getInternalObjectID()))
																throw tempException;
															FError = true;
															tls1SendServerAlert(2,42);
															doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate),true,false);
															doCloseConnection(TSBCloseReason.crError);
															return;
														}
													}
													err2 = false;
												}
												else
													err2 = false;
											}
											else
												err2 = true;
										}
										else
											err2 = true;
									}
									else
										err2 = true;
								}
								else
									err2 = true;
							}
							finally
							{
								Object[] xTagRef = {xTag};
								SBUtils.freeAndNil(xTagRef);
								xTag = (TElASN1ConstrainedTag) xTagRef[0];
							}
							// The finally block above has already freed xTag, so the alert and
							// close happen after the parse buffers are released.
							if (err2 || (errorCode != 0))
							{
								FError = true;
								tls1SendServerAlert(2,42);
								doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate),true,false);
								doCloseConnection(TSBCloseReason.crError);
							}
						}
						else
						{
							tls1SendServerAlert(2,40);
							FError = true;
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure),true,false);
							doCloseConnection(TSBCloseReason.crError);
						}
					}
					finally
					{
						// algIdBuf and keyBuf are released on every path, including the early
						// returns and any re-thrown exceptions.
						byte[][] algIdBufRef = {algIdBuf};
						SBUtils.releaseArray(algIdBufRef);
						algIdBuf = algIdBufRef[0];
						byte[][] keyBufRef = {keyBuf};
						SBUtils.releaseArray(keyBufRef);
						keyBuf = keyBufRef[0];
					}
				}
		}
		else
		{
			// certificate not received
			if (FAuthenticationLevel.fpcOrdinal() == 1)
			{
				tls1SendServerAlert(2,40);
				FError = true;
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate),true,false);
				doCloseConnection(TSBCloseReason.crError);
			}
		}
	}
	
}
