package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCloseReason;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSSLVersion;

/**
 * <p>The <b>TElSSLClient</b> class provides methods to build client SSL/TLS
 * connections.</p>
 */
public class TElSSLClient extends TElSSLClass
{
	
	protected TElMemoryCertStorage FClientCertificates;
	
	protected TElCustomCertStorage FClientCertStorage;
	
	protected boolean FRenegotiating;
	
	protected boolean FCertificateRequestReceived;
	
	protected boolean FNegotiationFailed;
	
	protected TElSymmetricCrypto FOutputCrypto;
	
	protected byte[] FSSL2CertificateChallengeData;
	
	protected byte[] FSSL2Challenge;
	
	protected byte[] FSSL2ConnectionID;
	
	protected byte FSSL2PaddingLength;
	
	protected byte[] FSSL2ServerCertificate;
	
	protected TSSL2CipherSuite[] FSSL2ServerCipherSuites;
	
	protected int FSSL2ServerSequenceNumber;
	
	protected byte[] FSSL2SessionID;
	
	protected TSSL2State FSSL2State;
	
	protected TSSLVersion FSSLServerVersion = new TSSLVersion();
	
	protected TSBCertificateNeededExEvent FOnCertificateNeededEx = new TSBCertificateNeededExEvent();
	
	protected TSSL2CipherSuite FSSL2CurrentCipherSuite = new TSSL2CipherSuite();
	
	protected final void ssl2SendEncrypted(byte[] data, int pdu_off, int pdu_len)
	{
		int len;
		int offset;
		
		byte[] pdu = new byte[0];
		byte[] mac = new byte[0];
		byte[] tmpBuf = new byte[0];
		try
		{
			// block ciphers need the data padded with random bytes
			if (!FOutputCrypto.getIsStreamCipher())
			{
				len = pdu_len % FOutputCrypto.getBlockSize();
				offset = FOutputCrypto.getBlockSize() - len;
			}
			
			else
			{
				offset = 0;
			}
			
			len = pdu_len + offset;
			pdu = (byte[]) (system.fpc_setlength_dynarr_generic(pdu, new byte[len], false, true));
			SBBufferUtils.sbMove(data, pdu_off, pdu, 0, pdu_len);
			SBRandom.sbRndGenerate(pdu, pdu_len, offset);
			
			mac = (byte[]) (system.fpc_setlength_dynarr_generic(mac, new byte[16], false, true));
			TSSL2SequenceNumberOwner owner = TSSL2SequenceNumberOwner.snClient;
			byte[][] macRef = new byte[][]{mac};

			ssl2CalcMACData(pdu, 0, len, owner, macRef);
			mac = macRef[0];
			int macLen = (mac != null) ? mac.length : 0;
			
			tmpBuf = (byte[]) (system.fpc_setlength_dynarr_generic(tmpBuf, new byte[len + macLen], false, true));
			byte[][] macOutRef = new byte[][]{tmpBuf};

			int bufLen = FOutputCrypto.encryptUpdate(mac, 0, macLen, macOutRef, 0, macLen);
			tmpBuf = macOutRef[0];
			byte[][] dataOutRef = new byte[][]{tmpBuf};

			int dataLen = FOutputCrypto.encryptUpdate(pdu, 0, len, dataOutRef, bufLen, len);
			tmpBuf = dataOutRef[0];
			if (offset == 0)
			{
				ssl2SendOnRecordLayer(SBBufferUtils.cloneArray(tmpBuf, 0, bufLen), SBBufferUtils.cloneArray(tmpBuf, bufLen, dataLen));
			}
			
			else
			{
				ssl2SendOnRecordLayer(SBBufferUtils.cloneArray(tmpBuf, 0, bufLen), SBBufferUtils.cloneArray(tmpBuf, bufLen, dataLen), SBUtils.emptyArray(), (byte) (offset & 0xff));
			}
		}
		finally
		{
			byte[][] pduRef = new byte[][]{pdu};

			SBUtils.releaseArray(pduRef);
			pdu = pduRef[0];
			byte[][] macReleaseRef = new byte[][]{mac};

			SBUtils.releaseArray(macReleaseRef);
			mac = macReleaseRef[0];
			byte[][] bufReleaseRef = new byte[][]{tmpBuf};

			SBUtils.releaseArray(bufReleaseRef);
			tmpBuf = bufReleaseRef[0];
		}
	}
	
	protected final void ssl2ParseOnRecordLayer(byte[] buf, int bufLen)
	{
		byte[] tmp = new byte[0];
		FSSL2ServerSequenceNumber++;
		try
		{
			// state 1 awaits the server hello, which arrives unencrypted
			if (FSSL2State.fpcOrdinal() != 1)
			{
				tmp = SBStrUtils.copy(buf, 0, bufLen);
				byte[][] tmpRef = new byte[][]{tmp};

				ssl2DecryptRecord(tmpRef);
				tmp = tmpRef[0];
				int padLen = FSSL2PaddingLength & 0xff;
				bufLen = bufLen - (FSSL2CurrentCipherSuite.HashSize & 0xff) - padLen;
				if (bufLen < 0)
				{
					ssl2Error(TSBAlertDescription.adHandshakeFailure, false);
					return;
				}
				SBBufferUtils.sbMove(tmp, FSSL2CurrentCipherSuite.HashSize & 0xff, tmp, 0, bufLen);
				tmp = (byte[]) (system.fpc_setlength_dynarr_generic(tmp, new byte[bufLen], false, true));
				ssl2ParseRecord(tmp);
			}
			
			else
			{
				ssl2ParseRecord(SBStrUtils.copy(buf, 0, bufLen));
			}
		}
		finally
		{
			byte[][] releaseRef = new byte[][]{tmp};

			SBUtils.releaseArray(releaseRef);
			tmp = releaseRef[0];
		}
	}

	protected final void ssl2ParseRecord(byte[] rec)
	{
		if (FSSL2State.fpcOrdinal() == 7)
			return;
		
		switch (rec[0] & 0xff)
		{
			case 0:
				ssl2ParseError(rec);
				break;
				
			case 4 :
				if (FSSL2State.fpcOrdinal() != 1)
				{
					ssl2Error(TSBAlertDescription.adUnexpectedMessage, false);
				}
				
				else
				{
					ssl2ParseServerHello(rec);
				}
				break;
				
			case 5 :
				if (FSSL2State.fpcOrdinal() != 3 && FSSL2State.fpcOrdinal() != 5)
				{
					ssl2Error(TSBAlertDescription.adUnexpectedMessage, false);
				}
				
				else
				{
					ssl2ParseServerVerify(rec);
				}
				break;
				
			case 6 :
				if (FSSL2State.fpcOrdinal() != 5 && FSSL2State.fpcOrdinal() != 4)
				{
					ssl2Error(TSBAlertDescription.adUnexpectedMessage, false);
				}
				
				else
				{
					ssl2ParseServerFinished(rec);
				}
				break;
				
			case 7 :
				if (FSSL2State.fpcOrdinal() != 4 && FSSL2State.fpcOrdinal() != 5)
				{
					if (FSSL2State.fpcOrdinal() != 7)
					{
						ssl2Error(TSBAlertDescription.adUnexpectedMessage, false);
					}
				}
				
				else
				{
					ssl2ParseRequestCertificate(rec);
				}
				break;
				
			
		}
	}
	protected final void ssl2ParseServerHello(byte[] rec)
	{
		if ((rec[0] & 0xff) != 4)
		{
			ssl2Error(TSBAlertDescription.adHandshakeFailure, false);
			return;
		}
		
		if ((rec[1] & 0xff) == 0 && FRenegotiating)
		{
			FRenegotiating = false;
		}
		
		FSSLServerVersion.Major = (byte) (rec[4] & 0xff);
		FSSLServerVersion.Minor = (byte) (rec[3] & 0xff);
		int certLen = (rec[5] & 0xff) << 8 | (rec[6] & 0xff);
		int csLen = (rec[7] & 0xff) << 8 | (rec[8] & 0xff);
		int cidLen = (rec[9] & 0xff) << 8 | (rec[10] & 0xff);
		if ((FSSLServerVersion.Major & 0xff) == 1 && (FSSLServerVersion.Minor & 0xff) == 0)
		{
			ssl2SendAlert(TSBAlertDescription.adInsufficientSecurity);
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adInsufficientSecurity), true, false);
			doCloseConnection(TSBCloseReason.crError);
			return;
		}
		
		if ((FRenegotiating && (certLen != 0 || csLen != 0)) || (rec != null ? rec.length : 0) != certLen + csLen + cidLen + 11)
		{
			FNegotiationFailed = true;
			ssl2SendAlert(TSBAlertDescription.adHandshakeFailure);
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
			doCloseConnection(TSBCloseReason.crError);
			return;
		}
		
		if (!FRenegotiating)
		{
			FSSL2ServerCertificate = (byte[]) (system.fpc_setlength_dynarr_generic(FSSL2ServerCertificate, new byte[certLen], false, true));
			SBBufferUtils.sbMove(rec, 11, FSSL2ServerCertificate, 0, certLen);
			getKeyFromCertificate(FSSL2ServerCertificate, true);
			TSSL2CipherSuite[] oldSuites = FSSL2ServerCipherSuites;
			TSSL2CipherSuite[] newSuites = new TSSL2CipherSuite[csLen];
			system.fpc_initialize_array_record(newSuites, 0, new TSSL2CipherSuite());
			FSSL2ServerCipherSuites = (TSSL2CipherSuite[]) (system.fpc_setlength_dynarr_jrecord(oldSuites, newSuites, false));
			for (int i = 0, stop = csLen / 3 - 1; i <= stop; i++)
			{
				FSSL2ServerCipherSuites[i].First = (byte) (rec[i * 3 + certLen + 11] & 0xff);
				FSSL2ServerCipherSuites[i].Second = (byte) (rec[i * 3 + certLen + 12] & 0xff);
				FSSL2ServerCipherSuites[i].Third = (byte) (rec[i * 3 + certLen + 13] & 0xff);
			} // end of for
			ssl2ChooseCipherSuite();
		} // end of if
		
		FSSL2ConnectionID = (byte[]) (system.fpc_setlength_dynarr_generic(FSSL2ConnectionID, new byte[cidLen], false, true));
		if (cidLen > 0)
		{
			SBBufferUtils.sbMove(rec, certLen + csLen + 11, FSSL2ConnectionID, 0, cidLen);
		} // end of if
		
		FSSL2State = TSSL2State.stServerHelloReceived;
		if (FNegotiationFailed)
			return;
		
		if (!FRenegotiating)
		{
			ssl2SendClientMasterKey();
		} // end of if
		
		else
		{
			ssl2GenerateKeys();
			ssl2SendClientFinish();
		} // end of if
	}
	
	protected final void ssl2ParseServerVerify(byte[] rec)
	{
	 
		if ((rec != null ? rec.length : 0) != ((FSSL2Challenge != null) ? FSSL2Challenge.length : 0) + 1)
		{
			ssl2Error(TSBAlertDescription.adHandshakeFailure, false);
			return;
		}
		
		if (!SBBufferUtils.compareMem(rec, 1, FSSL2Challenge, 0))
		{
			ssl2Error(TSBAlertDescription.adHandshakeFailure, false);
		}
		
		else if (!FRenegotiating)
		{
			ssl2SendClientFinish();
		}
	}
	
	protected final void ssl2ParseRequestCertificate(byte[] rec)
	{
		byte[] cert = new byte[0];
		byte[] key = new byte[0];
		int certLen;
		int keyLen;
		
		try
		{
			if ((rec[1] & 0xff) != 1)
			{
				ssl2SendAlert(TSBAlertDescription.adHandshakeFailure);
			}
			
			FSSL2CertificateChallengeData = (byte[]) (system.fpc_setlength_dynarr_generic(FSSL2CertificateChallengeData, new byte[(rec != null ? rec.length : 0) - 2], false, true));
			SBBufferUtils.sbMove(rec, 2, FSSL2CertificateChallengeData, 0, (rec != null ? rec.length : 0) - 2);
			FCertificateRequestReceived = true;
			FConnectionInfo.setClientAuthRequested(true);
			if (FClientCertStorage != null && FClientCertStorage.getCount() > 0)
			{
				copyClientCertificates();
			}
			
			else if (FOnCertificateNeededEx.method.code != null)
			{
				requestCertificateChain();
				if (FClientCertificates.getCount() > 0)
				{
					ssl2SendClientCertificate();
				}
				
				else
				{
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate), true, false);
					doCloseConnection(TSBCloseReason.crError);
					return ;
				}
			}
			
			else
			{
				cert = (byte[]) (system.fpc_setlength_dynarr_generic(cert, new byte[4096], false, true));
				certLen = 4096;
				key = (byte[]) (system.fpc_setlength_dynarr_generic(key, new byte[4096], false, true));
				keyLen = 4096;
				byte[][] certRef = new byte[][]{cert};
				int[] certLenRef = new int[]{certLen};
				byte[][] keyRef = new byte[][]{key};
				int[] keyLenRef = new int[]{keyLen};
				doCertificateNeeded(certRef, certLenRef, keyRef, keyLenRef, TClientCertificateType.ccRSA);
				cert = certRef[0];
				certLen = certLenRef[0];
				key = keyRef[0];
				keyLen = keyLenRef[0];
				if (certLen > 0 && keyLen > 0)
				{
					TElX509Certificate lx509 = SBX509.certificateFromBuffer(cert);
					lx509.loadKeyFromBuffer(key);
					FClientCertificates.add(lx509, true);
					ssl2SendClientCertificate();
				}
				
				else
				{
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
					doCloseConnection(TSBCloseReason.crError);
				}
			}
		}
		finally
		{
			byte[][] certReleaseRef = new byte[][]{cert};

			SBUtils.releaseArray(certReleaseRef);
			cert = certReleaseRef[0];
			byte[][] keyReleaseRef = new byte[][]{key};

			SBUtils.releaseArray(keyReleaseRef);
			key = keyReleaseRef[0];
		}
	}
	
	protected final void ssl2ParseServerFinished(byte[] rec)
	{
		if ((rec != null ? rec.length : 0) > 0)
		{
			FSSL2SessionID = (byte[]) (system.fpc_setlength_dynarr_generic(FSSL2SessionID, new byte[(rec != null ? rec.length : 0) - 1], false, true));
			if ((rec != null ? rec.length : 0) > 0)
			{
				SBBufferUtils.sbMove(rec, 1, FSSL2SessionID, 0, (rec != null ? rec.length : 0) - 1);
			}
		}
		
		FSSL2State = TSSL2State.stEncryptedDataTransfer;
		FActive = true;
		doOpenConnectionInternal();
	}
	
	protected final void ssl2ParseError(byte[] rec)
	{
		TSBAlertDescription ad = TSBAlertDescription.adHandshakeFailure;
		int code = 256 * (rec[1] & 0xff) | (rec[2] & 0xff);
		int errorCode = code;
		switch (errorCode)
		{
			case 0:
				ad = TSBAlertDescription.adIllegalParameter;
				break;
				
			case 1 :
				ad = TSBAlertDescription.adHandshakeFailure;
				break;
				
			case 2 :
				ad = TSBAlertDescription.adNoCertificate;
				break;
				
			case 4 :
				ad = TSBAlertDescription.adBadCertificate;
				break;
				
			case 6 :
				ad = TSBAlertDescription.adUnsupportedCertificate;
				break;
				
			default:
				ad = TSBAlertDescription.adUnexpectedMessage;
				break;
				
		}

		ssl2Error(ad, true);
	}
	
}
