package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;

public class TElSSLClient extends TElSSLClass
{

	protected TElRSAKeyMaterial FRSAParams;

	protected byte[] FOutBuffer;

	protected TElMemoryCertStorage FClientCertificates;

	// SSL 2.0 states for the client

	protected byte[] FSSL2MasterKey;

	protected byte[] FSSL2ConnectionID;

	protected byte[] FSSL2CertificateChallengeData;

	protected byte[] FSSL2ServerCertificate;

	protected byte[] FSSL2InitVector;

	protected TSSL2CipherSuite[] FSSL2ServerCipherSuites;

	protected byte[]  FSSL2ClientReadKey;

	protected byte[]  FSSL2ClientWriteKey;

	protected TSSL2CipherSuite FSSL2CurrentCipherSuite = new TSSL2CipherSuite();

	protected TSSL2State FSSL2State;

	protected final void ssl2SendClientMasterKey(){
		byte[] outkey = new byte[0];
		try	{
			// masterKeyLen: master key bytes sent in clear; importKeyLen: bytes sent RSA-encrypted
			int masterKeyLen = 0;
			int importKeyLen = 0;
			switch (FSSL2CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal()){
			case 1:
				FSSL2MasterKey = (byte[]) system.fpc_setlength_dynarr_generic(FSSL2MasterKey, new byte[16], false, true);
				break;
			case 4:
				FSSL2MasterKey = (byte[]) system.fpc_setlength_dynarr_generic(FSSL2MasterKey, new byte[24], false, true);
				break;
			case 3:
				FSSL2MasterKey = (byte[]) system.fpc_setlength_dynarr_generic(FSSL2MasterKey, new byte[8], false, true);
				break;
			case 5:
				FSSL2MasterKey = (byte[]) system.fpc_setlength_dynarr_generic(FSSL2MasterKey, new byte[16], false, true);
				break;
			case 2:
				FSSL2MasterKey = (byte[]) system.fpc_setlength_dynarr_generic(FSSL2MasterKey, new byte[16], false, true);
				break;
			}
			int tempForVar2 = (FSSL2MasterKey != null) ? FSSL2MasterKey.length : 0;
			if (tempForVar2 >= 1) {
				for (int i = 0; i <= tempForVar2-1; i++ ){
					FSSL2MasterKey[i] = (byte) ((1 + (SBRandom.sbRndGenerate(254))) & 255);
				}
			}
			try	{
				ssl2GenerateKeys();
			}
			catch (Exception e){
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())){
					throw e;
				}
				
				ssl2SendAlert(TSBAlertDescription.adHandshakeFailure);
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
				doCloseConnection(TSBCloseReason.crError);
				return;
			}
			int offset = 0;
			if (!FSSL2CurrentCipherSuite.Exportable)
			{
				masterKeyLen = 0;
				importKeyLen = (FSSL2MasterKey != null) ? FSSL2MasterKey.length : 0;
			}
			else
			{
				// exportable suites encrypt only the last 5 bytes of the master key
				offset = ((FSSL2MasterKey != null) ? FSSL2MasterKey.length : 0) - 5;
				importKeyLen = 5;
				masterKeyLen = 11;
			}
			int encryptedLen = 0;
			try	{
				TElRSAPublicKeyCrypto pkem = new TElRSAPublicKeyCrypto();
				TElPublicKeyCrypto pkemFinal = pkem;
				try	{
					pkem.setKeyMaterial(FRSAParams);
					pkem.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
					int masterKeyPkemOutLen = pkem.encrypt(FSSL2MasterKey, offset, importKeyLen, outkey, 0	, 0);
					outkey = (byte[]) system.fpc_setlength_dynarr_generic(outkey, new byte[masterKeyPkemOutLen], false, true);
					encryptedLen = pkemFinal.encrypt(FSSL2MasterKey, offset, importKeyLen, outkey,0, masterKeyPkemOutLen);
				}
				finally {
					Object[] tempArray2 = new Object[] {  pkemFinal };
					obnorix.Base.SBUtils.freeAndNil(tempArray2);
					pkem = (TElRSAPublicKeyCrypto) tempArray2[0];
				}
			}
			catch (Exception e){
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())){
					throw e;
				}
				
				ssl2SendAlert(TSBAlertDescription.adHandshakeFailure);
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
				doCloseConnection(TSBCloseReason.crError);
				return;
			}
			FOutBuffer[2] = (byte) 2;
			FOutBuffer[3] = (byte) (FSSL2ServerCipherSuites[0].First & 255);
			FOutBuffer[4] = (byte) (FSSL2ServerCipherSuites[0].Second & 255);
			FOutBuffer[5] = (byte) (FSSL2ServerCipherSuites[0].Third & 255);
			int offsetvar2 = 12;
			FOutBuffer[6]= (byte)( (masterKeyLen >>> 8) & 255);
			FOutBuffer[7] = (byte)(masterKeyLen & 255);
			FOutBuffer[8]= (byte)( (encryptedLen >>> 8) & 255);
			FOutBuffer[9] = (byte)(encryptedLen & 255);
			int ivl = 0; // init vector length
			switch (FSSL2CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal()){
			case 2:

			case 5:

			case 4:

			case 3:ivl = 8 ;

			break;
			case 1:

			case 0:ivl = 0 ;
			break;
			}
			FOutBuffer[10] = (byte) ((ivl >>> 8) & 255);
			FOutBuffer[11] = (byte) (ivl & 255);
			SBBufferUtils.sbMove(FSSL2MasterKey, 0, FOutBuffer, offsetvar2, masterKeyLen);
			offsetvar2 += masterKeyLen;
			SBBufferUtils.sbMove(outkey, 0, FOutBuffer, offsetvar2, encryptedLen);
			offsetvar2 += encryptedLen;
			if (ivl > 0)
			{
				SBBufferUtils.sbMove(FSSL2InitVector, 0, FOutBuffer, offsetvar2, ivl);
			}
			FSSL2State = TSSL2State.stClientMasterKeySent;

			ssl2SendOnRecordLayer(offsetvar2 - 2 + ivl);
		}
		finally{
			byte[][] tempArray = new byte[][] { outkey };
			SBUtils.releaseArray(tempArray);
			outkey = tempArray[0];
			
		}
	}



	protected final void ssl2SendClientFinish(){
		FSSL2State = TSSL2State.stClientFinishedSent;
		FOutBuffer[0] = 3;
		SBBufferUtils.sbMove(FSSL2ConnectionID, 0, FOutBuffer, 1, (FSSL2ConnectionID != null) ? FSSL2ConnectionID.length : 0);
		ssl2SendEncrypted(FOutBuffer, 0 , 1 + ((FSSL2ConnectionID != null) ? FSSL2ConnectionID.length : 0));
	}


	protected final void ssl2SendClientCertificate() {
		byte[] s = new byte[0];
		byte[] hash = new byte[0];
		byte[] signature = new byte[0];
		try	{
			s = SBBufferUtils.sbConcatArrays(FSSL2ClientReadKey, FSSL2ClientWriteKey);
			int offset = (s != null) ? s.length : 0;
			int hashLen;
			s = (byte[]) system.fpc_setlength_dynarr_generic(s, new byte[offset + ((FSSL2CertificateChallengeData != null) ? FSSL2CertificateChallengeData.length : 0) + ((FSSL2ServerCertificate != null) ? FSSL2ServerCertificate.length : 0)], false, true);
			SBBufferUtils.sbMove(FSSL2CertificateChallengeData, 0, s, offset, ((FSSL2CertificateChallengeData != null) ? FSSL2CertificateChallengeData.length : 0));
			offset = offset + ((FSSL2CertificateChallengeData != null) ? FSSL2CertificateChallengeData.length : 0);
			SBBufferUtils.sbMove(FSSL2ServerCertificate, 0, s, offset, ((FSSL2ServerCertificate != null) ? FSSL2ServerCertificate.length : 0));
			TElHashFunction hHF = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
			try {
				hHF.update(s, 0, (s != null) ? s.length : 0);
				hash = hHF.finish();
			}
			finally {
				Object[] tempArray2 = new Object[] {  hHF };
				obnorix.Base.SBUtils.freeAndNil(tempArray2);
				hHF = (TElHashFunction) tempArray2[0];
			}
			TElX509Certificate cert = FClientCertificates.getCertificate(0);
			TElPublicKeyCrypto decryptFinal;
			int decryptedLen;
			try {
				TElRSAKeyMaterial keyMaterial = new TElRSAKeyMaterial();
				try {
					keyMaterial.assign(cert.getKeyMaterial());
					TElRSAPublicKeyCrypto decrypt = new TElRSAPublicKeyCrypto(TByteArrayConst.assign(SBConstants.SB_OID_MD5_RSAENCRYPTION), null);
					decryptFinal = decrypt;
					try	{
						decrypt.setKeyMaterial(keyMaterial);
						decrypt.setInputIsHash(true);
						decrypt.setUseAlgorithmPrefix(true);
						decrypt.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
						if (FRemoteSigningParams.getCertificateIndex() >= 0 && FOnRemoteSign.method.code != null){
							signature = signRemote(keyMaterial, decrypt, hash);
							if ((signature != null) && (signature.length > 1920)){
								raiseInternalException();
							}
							decryptedLen = (signature != null) ? signature.length : 0;
						}
						else{
							decryptedLen = decrypt.signDetached(hash, 0, (hash != null) ? hash.length : 0, signature, 0, 0);
							signature = (byte[]) system.fpc_setlength_dynarr_generic(signature, new byte[decryptedLen], false, true);
							hashLen = (hash != null) ? hash.length : 0;
							decryptedLen = decrypt.signDetached(hash, 0, hashLen, signature, 0, decryptedLen);
							signature = (byte[]) system.fpc_setlength_dynarr_generic(signature, new byte[decryptedLen], false, true);
						}

					}
					finally {
						Object[] tempArray3 = new Object[] {  decryptFinal };
						obnorix.Base.SBUtils.freeAndNil(tempArray3);
						decryptFinal = (TElPublicKeyCrypto) tempArray3[0];
					}
				}
				finally {
					Object[] tempArray2 = new Object[] {  keyMaterial };
					obnorix.Base.SBUtils.freeAndNil(tempArray2);
					keyMaterial = (TElRSAKeyMaterial) tempArray2[0];
				}
			}
			catch (Exception e){
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())){
					throw e;
				}
				
				decryptedLen = 0;
			}
			int certLen = (int) SBUtils.min((long) cert.getCertificateSize(), (long) (17402 - ((signature != null) ? signature.length : 0)));
			FOutBuffer[0] = 8;
			FOutBuffer[1] = 1;
			FOutBuffer[2] = (byte) ((certLen >>> 8) & 255);
			FOutBuffer[3] = (byte) (certLen & 255);
			FOutBuffer[4] = (byte) ((decryptedLen >>> 8) & 255);
			FOutBuffer[5] = (byte) (decryptedLen & 255);

			SBBufferUtils.sbMove(cert.getCertificateBinary(), 0, FOutBuffer, 6, certLen); 
			SBBufferUtils.sbMove(signature, 0, FOutBuffer, 6 + certLen, (signature != null) ? signature.length : 0);

			ssl2SendEncrypted(FOutBuffer, 0, 6 + certLen + ((signature != null) ? signature.length : 0));
		}finally {
			byte[][] tempArray = new byte[][] { s };
			SBUtils.releaseArray(tempArray);
			s = tempArray[0];
			byte[][] tempArray4 = new byte[][] { hash };
			SBUtils.releaseArray(tempArray4);
			hash = tempArray4[0];
			byte[][] tempArray5 = new byte[][] { signature };
			SBUtils.releaseArray(tempArray5);
			signature = tempArray5[0];
			
		}
	}



}
