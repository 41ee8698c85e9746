package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateChain;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseReason;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBEncryptAlgorithm;
import obnorix.SSLCommon.TSSL3ContentType;

public class TElSSLClient extends TElSSLClass 
{
	protected boolean FRenegotiating;
	protected TSSL3State FSSL3State;
	protected boolean FNegotiationFailed;
	protected TElX509CertificateChain FChain;
	protected boolean FAutoValidateCertificates;
	protected boolean FKeyAvailable;
	protected byte[] FSSL3ServerRandom;
	protected byte[] FSSL3SessionID;
	protected long FSSL3ServerSeqNum;
	protected boolean FSessionClosed;
	protected boolean FSecureHandshake;
	protected TSSL3CipherSuite FSSL3CurrentCipherSuite = new TSSL3CipherSuite();
	protected TSSL3CipherSuite FSSL3PrevCipherSuite= new TSSL3CipherSuite();

	protected final void ssl3ParseOnRecordLayer(byte[] data, int size, TSSL3ContentType contentType)
	{
		byte[] aData = new byte[0];
		
		if (!FNegotiationFailed && contentType.fpcOrdinal() != 5)
		{
			try
			{
				aData = (byte[])system.fpc_setlength_dynarr_generic(aData, new byte[size], false, true);
				SBBufferUtils.sbMove(data, 0, aData, 0, size);
				
				if (FSSL3State.fpcOrdinal() == 12 || FSSL3State.fpcOrdinal() == 10 || FSecureHandshake)
				{ 
					TSBEncryptAlgorithm encryptAlgorithm;
					int ivSize, hashSize;
					
					if (!FSecureHandshake)
					{
						encryptAlgorithm = FSSL3CurrentCipherSuite.EncryptAlgorithm;
						ivSize = FSSL3CurrentCipherSuite.IVSize & 255;
						hashSize = FSSL3CurrentCipherSuite.HashSize & 255;
					}
					else
					{
						encryptAlgorithm = FSSL3PrevCipherSuite.EncryptAlgorithm;
						ivSize = FSSL3PrevCipherSuite.IVSize & 255;
						hashSize = FSSL3PrevCipherSuite.HashSize & 255;
					}
					
					if (encryptAlgorithm.fpcOrdinal() != 0)
					{
						byte[][] aDataRef = new byte[1][];
						system.fpc_initialize_array_dynarr(aDataRef, 0);
						aDataRef[0] = aData;
						ssl3DecryptRecord(aData, aDataRef);
						aData = aDataRef[0];
					}
					
					boolean macValid = ssl3VerifyMAC(aData, contentType);
					
					// block ciphers carry a padding length byte at the end of the record
					int paddingLen;
					boolean paddingValid;
					if (ivSize <= 0)
					{
						paddingLen = -1;
						paddingValid = true;
					}
					else
					{
						paddingLen = aData[size - 1] & 255;
						paddingValid = ivSize - 1 >= paddingLen;
					}
					
					int contentLen = size - hashSize - paddingLen - 1;
					if (!paddingValid || !macValid || contentLen < 0)
					{
						ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adBadRecordMac);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
						doCloseConnection(TSBCloseReason.crError);
						return;
					}
					
					aData = (byte[])system.fpc_setlength_dynarr_generic(aData, new byte[contentLen], false, true);
				}
				
				int typeOrdinal = contentType.fpcOrdinal();
				if (typeOrdinal == 0)
				{
					ssl3ParseOnChangeCipherSpecLayer();
				}
				else if (typeOrdinal == 1)
				{
					if (aData != null && aData.length >= 2)
					{
						TSBAlertDescription tempAlertDesc = SBSSLCommon.convertSSLError((byte)(aData[1] & 255));
						
						if ((aData[0] & 255) != 1 || tempAlertDesc.fpcOrdinal() != 0)
						{
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(tempAlertDesc), (aData[0] & 255) == 2, true);
							doCloseConnection(TSBCloseReason.crError);
						}
						else
						{
							doCloseConnection(TSBCloseReason.crClose);
							FSessionClosed = true;
						}
					}
					else
					{
						doCloseConnection(TSBCloseReason.crError);
					}
				}
				else if (typeOrdinal == 2)
				{
					ssl3ParseOnHandshakeLayer(aData);
				}
				else if (typeOrdinal == 3)
				{
					ssl3ParseApplicationData(aData);
				}
				
				FSSL3ServerSeqNum++;
			}
			finally
			{
				byte[][] aDataRef = new byte[1][];
				system.fpc_initialize_array_dynarr(aDataRef, 0);
				aDataRef[0] = aData;
				SBUtils.releaseArray(aDataRef);
			}
		}
		else
		{
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
			doCloseConnection(TSBCloseReason.crError);
		}
	}
	
	protected final void ssl3ParseOnHandshakeLayer(byte[] data)
	{
		byte[] aData = new byte[0];
		
		try
		{
			int len = (data != null) ? data.length : 0;
			if (len >= 4)
			{
				int msgLen = ((data[1] & 255) << 16) | ((data[2] & 255) << 8) | (data[3] & 255);
				int recLen = msgLen + 4;
				
				if (recLen <= len)
				{
					if ((data[0] & 255) != 20)
					{
						tls1AddToHash(data, 0, recLen);
					}
					
					int hsType = data[0] & 255;
					byte[] body = (byte[])system.fpc_setlength_dynarr_generic(data, new byte[msgLen], false, true);
					SBBufferUtils.sbMove(data, 4, body, 0, (body != null) ? body.length : 0);
					
					switch (hsType) 
					{
					case 0:
						ssl3ParseServerHelloRequest();
						break;
						
					case 2:
						ssl3ParseServerHello(body);
						break;
						
					case 11:
						ssl3ParseCertificate(body);
						break;
						
					case 12:
						ssl3ParseServerKeyExchange(body);
						break;
						
					case 13:
						ssl3ParseCertificateRequest(body);
						break;
						
					case 14:
						ssl3ParseServerHelloDone();
						break;
						
					case 20:
						ssl3ParseServerFinished(body);
						break;
						
					default:
						ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
						doCloseConnection(TSBCloseReason.crError);
						break;
					}
					
					// further handshake messages may follow in the same record
					if (recLen < len)
					{
						int restLen = len - msgLen - 4;
						byte[] rest = (byte[])system.fpc_setlength_dynarr_generic(body, new byte[restLen], false, true);
						SBBufferUtils.sbMove(data, recLen, rest, 0, restLen);
						
						ssl3ParseOnHandshakeLayer(rest);
					}
				}
				else
				{
					ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
				}
			}
			else
			{
				ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
				doCloseConnection(TSBCloseReason.crError);
			}
		}
		finally
		{
			byte[][] aDataRef = new byte[1][];
			system.fpc_initialize_array_dynarr(aDataRef, 0);
			aDataRef[0] = aData;
			SBUtils.releaseArray(aDataRef);
		}
	}
	
	protected final void ssl3ParseOnChangeCipherSpecLayer()
	{
		FSSL3State = TSSL3State.st3ServerChangeCipherSpecReceived;
		
		if (!FRenegotiating)
		{		
			if (FSecureHandshake)
			{
				ssl3SetInputKeys();
			}
			FSSL3ServerSeqNum = -1;
		}
		else
		{
			ssl3CalculateKeys();
			FSSL3ServerSeqNum = -1;
		}
	}
	
	protected final void ssl3ParseServerHello(byte[] data)
	{
		if (data != null && data.length >= 2)
		{
			byte major = data[0];
			if ((major & 255) == 2 && (data[1] & 255) == 0)
			{
				ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adInsufficientSecurity);
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adInsufficientSecurity), true, false);
				doCloseConnection(TSBCloseReason.crError);
			}
			else if ((major & 255) == 3 && (data[1] & 255) == 0)
			{
				FVersion = 2;
				if (data.length >= 35)
				{
					SBBufferUtils.sbMove(data, 2, FSSL3ServerRandom, 0, 32);
					int sessionIdLen = data[34] & 255;
					if (sessionIdLen <= 32 && sessionIdLen + 37 <= data.length)
					{
						// a different session ID means the server does not resume the session
						if (FRenegotiating && !SBBufferUtils.compareMem(FSSL3SessionID, 0, data, 35, sessionIdLen))
						{
							FRenegotiating = false;
							FKeyAvailable = false;
						}
						FSSL3SessionID = (byte[])system.fpc_setlength_dynarr_generic(FSSL3SessionID, new byte[sessionIdLen], false, true);
						SBBufferUtils.sbMove(data, 35, FSSL3SessionID, 0, sessionIdLen);
						FSSL3CurrentCipherSuite.First = (byte)(data[sessionIdLen + 35] & 255);
						FSSL3CurrentCipherSuite.Second = (byte)(data[sessionIdLen + 36] & 255);
						ssl3GetCipherSuite((byte)(FSSL3CurrentCipherSuite.First & 255), (byte)(FSSL3CurrentCipherSuite.Second & 255));
						if (!getCipherSuite(FSSL3CurrentCipherSuite.Index))
						{
							ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
							doCloseConnection(TSBCloseReason.crError);
						}
						else
						{
							FSSL3State = TSSL3State.st3ServerHelloReceived;
						}
					}
					else
					{
						ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
						doCloseConnection(TSBCloseReason.crError);
					}
				}
				else
				{
					ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
					doCloseConnection(TSBCloseReason.crError);
				}
			}
			else
			{
				ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
				doCloseConnection(TSBCloseReason.crError);
			}
		}
		else
		{
			ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
			doCloseConnection(TSBCloseReason.crError);
		}
	}
	
	protected final void ssl3ParseCertificate(byte[] data)
	{
		try
		{
			byte[] tempData = new byte[0];
			try
			{
				FSSL3State = TSSL3State.st3CertificateReceived;
				if (data != null && data.length >= 3)
				{
					int len = data.length;
					TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
					try
					{
						int totalLen = ((data[0] & 255) << 16) | ((data[1] & 255) << 8) | (data[2] & 255);
						int processed = 0;
						int pos = 3;
						
						while (processed < totalLen)
						{
							if (len < pos + 3)
							{
								sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate);
								doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
								doCloseConnection(TSBCloseReason.crError);
								return;
							}
							int certLen = ((data[pos] & 255) << 16) | ((data[pos + 1] & 255) << 8) | (data[pos + 2] & 255);
							int certStart = pos + 3;
							if (len < certLen + certStart)
							{
								sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate);
								doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
								doCloseConnection(TSBCloseReason.crError);
								return;
							}
							
							try
							{
								tempData = (byte[])system.fpc_setlength_dynarr_generic(tempData, new byte[certLen], false, true);
								SBBufferUtils.sbMove(data, certStart, tempData, 0, certLen);
								TElX509Certificate tempCert = SBX509.certificateFromBuffer(tempData);
								storage.add(tempCert, true);
							}
							catch (Exception e)
							{
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
								{
									throw e;
								}
								sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate);
								doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
								doCloseConnection(TSBCloseReason.crError);
								return;
							}
							
							pos += certLen + 3;
							processed += certLen + 3;
						}
						
						if (FChain != null)
						{
							Object[] chainRef = {FChain};
							SBUtils.freeAndNil(chainRef);
							FChain = (TElX509CertificateChain)chainRef[0];
						}
						FChain = storage.buildChain(0, false);
						
						if (getChain() != null)
						{
							TElX509CertificateValidateResult VR = new TElX509CertificateValidateResult();
							if (!FAutoValidateCertificates && FOnCertificateValidate.method.code != null)
							{
								// validate each certificate from the end of the chain until one fails
								int count = getChain().getCount();
								if (count - 1 >= 0)
								{
									do
									{
										count--;
										VR.Validity = TSBCertificateValidity.cvInvalid;
										VR.Reason = 0;
										doCertificateValidate(getChain().getCertificate(count), VR);
									}
									while (VR.Validity.fpcOrdinal() == 0 && count > 0);
								}
							}
							else
							{
								VR.Validity = TSBCertificateValidity.cvInvalid;
								VR.Reason = 0;
								validateServerChain(getChain(), VR);
							}
							
							if (VR.Validity.fpcOrdinal() == 0)
							{
								getKeyFromCertificate(getChain().getCertificate(0).getCertificateBinary(), false);
							}
							else
							{
								TSBAlertDescription desc = SBSSLCommon.getAlertDescriptionFromValidityReason(VR.Reason);
								sslSendAlert(TSBAlertLevel.alFatal, desc);
								FNegotiationFailed = true;
								doError(SBSSLCommon.convertAlertDescriptionToErrorCode(desc), true, false);
								doCloseConnection(TSBCloseReason.crError);
							}
						}
					}
					finally
					{
						Object[] storageRef = {storage};
						SBUtils.freeAndNil(storageRef);
					}
				}
				else
				{
					ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
					doCloseConnection(TSBCloseReason.crError);
				}
			}
			finally
			{
				byte[][] tempDataRef = new byte[1][];
				system.fpc_initialize_array_dynarr(tempDataRef, 0);
				tempDataRef[0] = tempData;
				SBUtils.releaseArray(tempDataRef);
			}
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
	}
}
