package obnorix.SSLServer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.EElSecureServerError;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;

public class TElSSLServer extends TElSSLClass 
{
	protected TSSL3SecureParams FSSL3SecureParams = new TSSL3SecureParams();
	protected TSBServerState FServerState;
	protected long FClientSeqNum;
	protected boolean FSecureHandshake;
	protected boolean FError = false;
	protected boolean FRenegotiating;
	protected boolean FClientCertReceived;
	protected TElSessionPool FSessionPool;
	protected TSBServerSessionCreatedEvent FOnSessionCreated = new TSBServerSessionCreatedEvent();
	protected TElCustomCertStorage FClientCerts;
	protected TElMemoryCertStorage FLastChain;

	protected final void ssl3SendServerFinished()
	{
		TSBBoolean store = new TSBBoolean();

		byte[] finished = new byte[0];
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"SSLServer","SBSSLServer","TElSSLServer","SSL3SendServerFinished","Start");
		}

		//Send finished
		finished = (byte[]) system.fpc_setlength_dynarr_generic(finished, new byte[36], false, true);
		{
			byte[][] finishedRef = new byte[][] {finished};
			ssl3CalculateFinishedDigest(TSBEndPoint.epServer, finishedRef);
			finished = finishedRef[0];
		}

		ssl3SendOnHandshakeLayer(20 /*ctFinished*/, finished, 0, ((finished != null)?finished.length:0));
		{
			byte[][] finishedRef = new byte[][] {finished};
			SBUtils.releaseArray(finishedRef);
			finished = finishedRef[0];
		}

		if (!FRenegotiating)
		{
			if (!getClientAuthentication() || !(getAuthenticationLevel().fpcOrdinal() == 1) || (FClientCertReceived))
			{
				TObject sessionData = null;

				//Assign a false value to the "Store" variable
				TSBBoolean.assign(false).fpcDeepCopy(store);

				if (FOnSessionCreated.method.code != null)
				{
					TObject[] sessionDataRef = new TObject[] {null};
					FOnSessionCreated.invoke(this, FSSL3SecureParams.SessionID, sessionDataRef, store);
					sessionData = sessionDataRef[0];

					if (TSBBoolean.and(store, FSessionPool == null))
						throw  new EElSecureServerError("Session pool is not available, can't store session information");
				}

				if (FSessionPool != null)
					FSessionPool.add(this, 1, FSSL3SecureParams.MasterSecret, FSSL3SecureParams.SessionID, FClientCertReceived, sessionData, store);

				if (!FSecureHandshake)
					FClientSeqNum = 0;

				FConnectionInfo.initialize( (short) 2, SBSSLServer.SSL3Suites[FSSL3SecureParams.CipherSuite.Index & 0xFFFF], FLastChain, FClientCerts, getSessionID(), FRenegotiating);
				doOpenConnection();
			}
			else
			{
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
				doCloseConnection(TSBCloseReason.crError);
				FError = true;
			}
		}


	}

	protected final void ssl3SendServerAlert(int level, int description)
	{
		byte[] alert = new byte[0];
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"SSLServer","SBSSLServer","TElSSLServer","SSL3SendServerAlert",""+"Input: "+SBStrUtils.intToStr(level)+", "+SBStrUtils.intToStr(description)+")");
		}

		//Send alert
		alert = (byte[]) system.fpc_setlength_dynarr_generic(alert, new byte[2], false, true);
		alert[0] = (byte) (level & 255);
		alert[1] = (byte) (description & 255);

		if ((FServerState.fpcOrdinal() != 9) && !FSecureHandshake)
			ssl3SendOnRecordLayer(21 /*ctAlert*/, alert, 0, 2);
		else
			ssl3SendEncrypted((byte) (21 /*ctAlert*/), alert, 0, 2);

		{
			byte[][] alertRef = new byte[][] {alert};
			SBUtils.releaseArray(alertRef);
			alert = alertRef[0];
		}
	}

	protected final void ssl3SendServerHelloRequest()
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"SSLServer","SBSSLServer","TElSSLServer","SSL3SendServerHelloRequest","Start");
		}

		ssl3SendOnHandshakeLayer(0 /*ctHelloRequest*/, SBUtils.emptyArray(), 0, 0);
	}

	protected final void ssl3CalculateMasterSecret(byte[] preMasterSecret)
	{
		int i, masterPos;
		TElHashFunction hashSHA, hashMD5;
		byte[] shaHash = new byte[0];
		masterPos = 0;

		//A too short pre-master secret yields a random master secret
		if (preMasterSecret == null || preMasterSecret.length < 8)
		{
			SBRandom.sbRndGenerate(FSSL3SecureParams.MasterSecret, 0, FSSL3SecureParams.MasterSecret != null ? FSSL3SecureParams.MasterSecret.length : 0);

			return;
		}

		hashMD5 = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
		hashSHA = new TElHashFunction(28929, (TElCustomCryptoProvider) null);

		try
		{
			for (i = 0; i <= 2; i++)
			{
				hashSHA.update(SBSSLCommon.SingleKeys3[i],0,i + 1);
				hashSHA.update(preMasterSecret,0,preMasterSecret != null?preMasterSecret.length:0);
				hashSHA.update(FSSL3SecureParams.ClientRandom,0,32);
				hashSHA.update(FSSL3SecureParams.ServerRandom,0,32);

				{
					byte[][] shaHashRef = new byte[][] {shaHash};
					shaHashRef[0] = hashSHA.finish();
					shaHash = shaHashRef[0];
				}
				hashMD5.update(preMasterSecret);
				hashMD5.update(shaHash);
				{
					byte[][] shaHashRef = new byte[][] {shaHash};
					SBUtils.releaseArray(shaHashRef);
					shaHash = shaHashRef[0];
				}

				{
					byte[] md5Hash = hashMD5.finish();
					SBBufferUtils.sbMove(md5Hash,0,FSSL3SecureParams.MasterSecret,masterPos,md5Hash != null?md5Hash.length:0);
					byte[][] md5HashRef = new byte[][] {md5Hash};
					SBUtils.releaseArray(md5HashRef);
				}
				masterPos += 16;
				hashMD5.reset();
				hashSHA.reset();
			}
		}

		finally
		{
			{
				Object[] hashHolder = new Object[] {hashMD5};
				SBUtils.freeAndNil(hashHolder);
				hashMD5 = (TElHashFunction) hashHolder[0];
			}

			{
				Object[] hashHolder = new Object[] {hashSHA};
				SBUtils.freeAndNil(hashHolder);
				hashSHA = (TElHashFunction) hashHolder[0];
			}
		}
	}

	protected final void ssl3CalculateSingleKeyBlock(byte[] singleKey, byte[][] keyBlockPtr)
	{
		byte[] shaHash = new byte[0];
		TElHashFunction hashSHA, hashMD5;

		//calculate SHA hash
		hashSHA = new TElHashFunction(28929, (TElCustomCryptoProvider) null);

		try
		{
			hashSHA.update(singleKey,0,singleKey != null?singleKey.length:0);
			hashSHA.update(FSSL3SecureParams.MasterSecret,0,48);
			hashSHA.update(FSSL3SecureParams.ServerRandom,0,32);
			hashSHA.update(FSSL3SecureParams.ClientRandom,0,32);

			{
				byte[][] shaHashRef = new byte[][] {shaHash};
				shaHashRef[0] = hashSHA.finish();
				shaHash = shaHashRef[0];
			}
		}

		finally
		{
			{
				Object[] hashHolder = new Object[] {hashSHA};
				SBUtils.freeAndNil(hashHolder);
				hashSHA = (TElHashFunction) hashHolder[0];
			}
		}

		//calculate MD5 hash
		hashMD5 = new TElHashFunction(28930, (TElCustomCryptoProvider) null);

		try
		{
			hashMD5.update(FSSL3SecureParams.MasterSecret,0,48);
			hashMD5.update(shaHash);

			{
				byte[][] shaHashRef = new byte[][] {shaHash};
				SBUtils.releaseArray(shaHashRef);
				shaHash = shaHashRef[0];
			}

			keyBlockPtr[0] = hashMD5.finish();
		}

		finally
		{
			{
				Object[] hashHolder = new Object[] {hashMD5};
				SBUtils.freeAndNil(hashHolder);
				hashMD5 = (TElHashFunction) hashHolder[0];
			}
		}
	}

	//Calculates the key block and splits it into MAC secrets, keys and IVs.
	protected final void ssl3CalculateKeys()
	{
		int i, count;
		byte[] keyblock = new byte[0], md5Hash = new byte[0];
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"SSLServer","SBSSLServer","TElSSLServer","SSL3CalculateKeys","Start");
		}

		if (FSSL3SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 7)
		{
			count = 8;
		}
		else
		{
			count = 6;
		}

		keyblock = (byte[]) system.fpc_setlength_dynarr_generic(keyblock, new byte[144], false, true);

		//Calculate keys for each 16 byte block in keyblock
		for (i = 0; i <= count; i++)
		{
			byte[] key = new byte[0];
			key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[i + 1], false, true);
			SBBufferUtils.sbMove(SBSSLCommon.SingleKeys[i], 0, key, 0, key != null ? key.length : 0);
			{
				byte[][] md5HashRef = new byte[][] {md5Hash};
				ssl3CalculateSingleKeyBlock(key, md5HashRef);
				md5Hash = md5HashRef[0];
			}

			SBBufferUtils.sbMove(md5Hash,0,keyblock,i << 4,md5Hash != null?md5Hash.length:0);
			{
				byte[][] md5HashRef = new byte[][] {md5Hash};
				SBUtils.releaseArray(md5HashRef);
				md5Hash = md5HashRef[0];
			}
		}

		FSSL3SecureParams.ClientWriteMACSecret = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ClientWriteMACSecret, new byte[FSSL3SecureParams.CipherSuite.HashSize & 255], false, true);

		FSSL3SecureParams.ServerWriteMACSecret = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ServerWriteMACSecret, new byte[FSSL3SecureParams.CipherSuite.HashSize & 255], false, true);

		FSSL3SecureParams.ClientWriteKey = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ClientWriteKey, new byte[FSSL3SecureParams.CipherSuite.KeySize & 255], false, true);

		FSSL3SecureParams.ServerWriteKey = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ServerWriteKey, new byte[FSSL3SecureParams.CipherSuite.KeySize & 255], false, true);

		FSSL3SecureParams.ClientWriteIV = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ClientWriteIV, new byte[FSSL3SecureParams.CipherSuite.IVSize & 255], false, true);

		FSSL3SecureParams.ServerWriteIV = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ServerWriteIV, new byte[FSSL3SecureParams.CipherSuite.IVSize & 255], false, true);

		//Now the keyblock is calculated and we only copy the appropriate bytes
		SBBufferUtils.sbMove(keyblock,0,FSSL3SecureParams.ClientWriteMACSecret,0,FSSL3SecureParams.CipherSuite.HashSize & 255);

		SBBufferUtils.sbMove(keyblock, FSSL3SecureParams.CipherSuite.HashSize & 255, FSSL3SecureParams.ServerWriteMACSecret, 0, FSSL3SecureParams.CipherSuite.HashSize & 255);

		SBBufferUtils.sbMove(keyblock, (FSSL3SecureParams.CipherSuite.HashSize & 255) << 1, FSSL3SecureParams.ClientWriteKey, 0, FSSL3SecureParams.CipherSuite.KeySize & 255);

		SBBufferUtils.sbMove(keyblock, ((FSSL3SecureParams.CipherSuite.HashSize & 255) << 1) + (FSSL3SecureParams.CipherSuite.KeySize & 255), FSSL3SecureParams.ServerWriteKey, 0, FSSL3SecureParams.CipherSuite.KeySize & 255);

		SBBufferUtils.sbMove(keyblock, ((FSSL3SecureParams.CipherSuite.HashSize & 255) << 1) + ((FSSL3SecureParams.CipherSuite.KeySize & 255) << 1), FSSL3SecureParams.ClientWriteIV, 0, FSSL3SecureParams.CipherSuite.IVSize & 255);

		SBBufferUtils.sbMove(keyblock, ((FSSL3SecureParams.CipherSuite.HashSize & 255) << 1) + ((FSSL3SecureParams.CipherSuite.KeySize & 255) << 1) + (FSSL3SecureParams.CipherSuite.IVSize & 255), FSSL3SecureParams.ServerWriteIV, 0, FSSL3SecureParams.CipherSuite.IVSize & 255);

		{
			byte[][] keyblockRef = new byte[][] {keyblock};
			SBUtils.releaseArray(keyblockRef);
			keyblock = keyblockRef[0];
		}

		//Now the IVs and Keys are calculated for Exportable ciphers
		if (FSSL3SecureParams.CipherSuite.Exportable)
		{
			TElHashFunction hash = null;
			int exportKeySize = 0;
			byte[] key = new byte[0];

			if (FSSL3SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() != 3)
			{
				exportKeySize = 16;
			}
			else
			{
				exportKeySize = 8;
			}

			hash = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
			try
			{
				hash.update(FSSL3SecureParams.ClientWriteKey,0,FSSL3SecureParams.CipherSuite.KeySize & 255);
				hash.update(FSSL3SecureParams.ClientRandom,0,32);
				hash.update(FSSL3SecureParams.ServerRandom,0,32);

				{
					byte[][] keyRef = new byte[][] {key};
					keyRef[0] = hash.finish();
					key = keyRef[0];
				}
				FSSL3SecureParams.ClientWriteKey = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ClientWriteKey, new byte[exportKeySize], false, true);
				//Truncate array
				SBBufferUtils.sbMove(key,0,FSSL3SecureParams.ClientWriteKey,0,exportKeySize);
				{
					byte[][] keyRef = new byte[][] {key};
					SBUtils.releaseArray(keyRef);
					key = keyRef[0];
				}
				hash.reset();

				hash.update(FSSL3SecureParams.ServerWriteKey,0,FSSL3SecureParams.CipherSuite.KeySize & 255);
				hash.update(FSSL3SecureParams.ServerRandom,0,32);
				hash.update(FSSL3SecureParams.ClientRandom,0,32);

				{
					byte[][] keyRef = new byte[][] {key};
					keyRef[0] = hash.finish();
					key = keyRef[0];
				}
				FSSL3SecureParams.ServerWriteKey = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ServerWriteKey, new byte[exportKeySize], false, true);

				//Truncate array
				SBBufferUtils.sbMove(key,0,FSSL3SecureParams.ServerWriteKey,0,exportKeySize);
				{
					byte[][] keyRef = new byte[][] {key};
					SBUtils.releaseArray(keyRef);
					key = keyRef[0];
				}
				hash.reset();

				hash.update(FSSL3SecureParams.ClientRandom,0,32);
				hash.update(FSSL3SecureParams.ServerRandom,0,32);

				{
					byte[][] keyRef = new byte[][] {key};
					keyRef[0] = hash.finish();
					key = keyRef[0];
				}
				FSSL3SecureParams.ClientWriteIV = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ClientWriteIV, new byte[8], false, true);

				//Truncate array
				SBBufferUtils.sbMove(key,0,FSSL3SecureParams.ClientWriteIV,0,8);
				{
					byte[][] keyRef = new byte[][] {key};
					SBUtils.releaseArray(keyRef);
					key = keyRef[0];
				}
				hash.reset();

				hash.update(FSSL3SecureParams.ServerRandom,0,32);
				hash.update(FSSL3SecureParams.ClientRandom,0,32);

				{
					byte[][] keyRef = new byte[][] {key};
					keyRef[0] = hash.finish();
					key = keyRef[0];
				}
				FSSL3SecureParams.ServerWriteIV = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ServerWriteIV, new byte[8], false, true);

				//Truncate array
				SBBufferUtils.sbMove(key,0,FSSL3SecureParams.ServerWriteIV,0,8);
				{
					byte[][] keyRef = new byte[][] {key};
					SBUtils.releaseArray(keyRef);
					key = keyRef[0];
				}
			}

			finally
			{
				{
					Object[] hashHolder = new Object[] {hash};
					SBUtils.freeAndNil(hashHolder);
					hash = (TElHashFunction) hashHolder[0];
				}
			}

			FSSL3SecureParams.CipherSuite.KeySize = (byte) exportKeySize;
		}
	}

}
