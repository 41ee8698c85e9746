package obnorix.SSLClient;
import java.util.Collections;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProvManager;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBCloseReason;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSBEncryptAlgorithm;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;
import obnorix.SSLCommon.TSBReceiveState;
import obnorix.SSLCommon.TSBSignatureAlgorithm;
import obnorix.SSLCommon.TSSL3ContentType;
import obnorix.SSLCommon.TSSL3HandshakeType;

public class TElSSLClient extends TElSSLClass {
	protected TSSL2CipherSuite[] FSSL2ClientCipherSuites;
	protected TSSL2CipherSuite[] FSSL2ServerCipherSuites;
	protected int FSSL2ClientSequenceNumber;
	protected int FSSL2ServerSequenceNumber;
	protected byte[] FSSL2ClientWriteKey;
	protected byte[] FSSL2ClientReadKey;
	protected long FSSL3ClientSeqNum;
	protected boolean FSecureHandshake;
	protected boolean FKeyAvailable;
	protected boolean FSessionClosed;
    protected TSSL3State FSSL3State;
	protected byte[] FByteHandshakeBuffer;
    protected int FByteHandshakeBufferIndex;
    protected byte[] FOutBuffer;
    protected TSBReceiveState FSSL3ReceiveState;
    protected int FByteBufferNeeded, FByteBufferIndex;
	protected TSSL2CipherSuite FSSL2CurrentCipherSuite = new TSSL2CipherSuite();
    protected int FHandshakeBufferCHSHIndex;
    protected int FHandshakeBufferToSecretIndex;
	protected long FSSL3ServerSeqNum;
	protected byte[] FTLS1ClientRandom;
	protected byte[] FSSL3ClientRandom;
	protected TSSL3State FTLS1State;
	protected boolean FNegotiationFailed;
	protected boolean FRenegotiating;
	protected TSSL3CipherSuite[] FTLS1CipherSuites;

	protected final void ssl2CalcMACData(byte[] message, int messageOffset, int len, TSSL2SequenceNumberOwner owner, byte[][] dst ) {
		byte[] localResult;

		TElHashFunction hash;
		byte[] tmpKey, seqNum;

		seqNum = new byte[0]; localResult = new byte[0];
		try
		{
			hash = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
			try
			{
				if (owner.fpcOrdinal() != 0)
				{
					{
						tmpKey = FSSL2ClientWriteKey;
						hash.update(tmpKey, 0,(tmpKey != null ? tmpKey.length : 0));
					}
				}
				else
				{
					{
						tmpKey = FSSL2ClientReadKey;
						hash.update(tmpKey, 0, (tmpKey != null ? tmpKey.length : 0));
					}
				}
				hash.update(message, messageOffset, len);
				if (owner.fpcOrdinal() != 0)
				{
					seqNum = SBBufferUtils.getByteArrayFromDWordLE(SBUtils.swapInt32(FSSL2ClientSequenceNumber));
				}
				else
				{
					seqNum = SBBufferUtils.getByteArrayFromDWordLE(SBUtils.swapInt32(FSSL2ServerSequenceNumber));
				}
				hash.update(seqNum, 0, (seqNum != null ? seqNum.length : 0));
				localResult = hash.finish();
			}
			finally
			{
				Object[] hashHolder = new Object[1];
				hashHolder[0] = hash;
				SBUtils.freeAndNil(hashHolder);
				hash = (TElHashFunction)hashHolder[0];
			}
			SBBufferUtils.sbMove(localResult, 0, dst[0], 0, (localResult != null ? localResult.length : 0));
		}
		finally
		{
			byte[][] resultHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(resultHolder, 0);
			resultHolder[0] = localResult;
			SBUtils.releaseArray(resultHolder);
			localResult = resultHolder[0];
			byte[][] seqNumHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(seqNumHolder, 0);
			seqNumHolder[0] = seqNum;
			SBUtils.releaseArray(seqNumHolder);
			seqNum = seqNumHolder[0];
		}
	}

	protected final void ssl2Error(TSBAlertDescription error, boolean sendAlert) {
		int errCode;

		errCode = SBSSLCommon.convertAlertDescriptionToErrorCode(error);
		doError(errCode, true, sendAlert);
	}

	protected final void ssl2ChooseCipherSuite() {
		int i, cs;

		cs = -1;
		if ((FSSL2ServerCipherSuites == null) || (FSSL2ServerCipherSuites.length < 1))
		{
			FNegotiationFailed = true;
			ssl2Error(TSBAlertDescription.adHandshakeFailure, false);
			doCloseConnection(TSBCloseReason.crError);
			return;
		}
		// check only the first one
		i = -1;
		do {
			i++;
			if ((FSSL2ServerCipherSuites[0].First & 0xff) == (SBSSLClient.SSL2SuitesFirsts[i] & 0xff))
			{
				if ((FSSL2ServerCipherSuites[0].Second & 0xff) == (SBSSLClient.SSL2SuitesSeconds[i] & 0xff))
				{
					if ((FSSL2ServerCipherSuites[0].Third & 0xff) == (SBSSLClient.SSL2SuitesThirds[i] & 0xff))
					{
						cs = i;
						break;
					}
				}
			}
		} while (!(i >= 6));
		if (cs >= 0)
		{
			FSSL2CurrentCipherSuite.First = SBSSLClient.SSL2SuitesFirsts[cs];
			FSSL2CurrentCipherSuite.Second = SBSSLClient.SSL2SuitesSeconds[cs];
			FSSL2CurrentCipherSuite.Third = SBSSLClient.SSL2SuitesThirds[cs];
			FSSL2CurrentCipherSuite.EncryptAlgorithm = SBSSLClient.SSL2SuitesEncryptions[cs];
			FSSL2CurrentCipherSuite.Exportable = SBSSLClient.SSL2SuitesExportables[cs];
			FSSL2CurrentCipherSuite.HashSize = SBSSLClient.SSL2SuitesHashSizes[cs];
			FSSL2CurrentCipherSuite.Index = SBSSLClient.SSL2Suites[cs];
		}
		else
		{
			ssl2Error(TSBAlertDescription.adHandshakeFailure, false);
			doCloseConnection(TSBCloseReason.crError);
		}
	}

	protected final boolean isCipherSuiteSupportedByCryptoProvider(TSBEncryptAlgorithm encryptionAlgorithm, TSBDigestAlgorithm digestAlgorithm, TSBKeyExchangeAlgorithm keyExchangeAlgorithm, TSBSignatureAlgorithm signatureAlgorithm) {
		boolean result;
		int i;
		int digest;
		int enc;
		int kex;
		int sig;
		int mode;
		result = true;
		digest = 32767;
		enc = 32767;
		sig = 32767;
		kex = 32767;
		mode = 0;
		//find out what needs to be checked
		i = -1;
		do {
			i++;
			if (digestAlgorithm.fpcOrdinal() == digestAlgorithms[i].fpcOrdinal())
			{
				digest = digestCodes[i];
				break;
			}
		} while (!(i >= 5));
		i = -1;
		do {
			i++;
			if (encryptionAlgorithm.fpcOrdinal() == encryptionAlgorithms[i].fpcOrdinal())
			{
				enc = encryptionCodes[i];
				mode = encryptionModes[i];
				break;
			}
		} while (!(i >= 17));
		i = -1;
		do {
			i++;
			if (keyExchangeAlgorithm.fpcOrdinal() == keyExchangeAlgorithms[i].fpcOrdinal())
			{
				kex = keyExchangeCodes[i];
				break;
			}
		} while (!(i >= 14));
		i = -1;
		do {
			i++;
			if (signatureAlgorithm.fpcOrdinal() == signatureAlgorithms[i].fpcOrdinal())
			{
				sig = signatureCodes[i];
				break;
			}
		} while (!(i >= 4));
		if ((digest != 0) && !(SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(digest, 0)))
		{
			result = false;
		}
		else
		{
			if ((enc != 0) && !(SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(enc, mode)))
			{
				result = false;
			}
			else
			{
				// an unsupported key exchange 29704 is tolerated unless the engine type ordinal is 1
				if ((kex != 0) && !(SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(kex, 0))
						&& (kex != 29704 || SBCryptoProvManager.defaultCryptoProviderManager().getEngineType().fpcOrdinal() == 1))
				{
					result = false;
				}
				else
				{
					if ((sig != 0) && !(SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(sig, 0)))
					{
						result = false;
					}
				}
			}
		}
		return result;
	}

	protected final void ssl2GetCipherSuites() {
		int cur, total;
		int j;
		ArrayList list;
		total = 0;
		cur = -1;
		do {
			cur++;
			if (getCipherSuite(SBSSLClient.SSL2Suites[cur]))
			{
				total++;
			}
		} while (!(cur >= 6));
		TSSL2CipherSuite[] newSuites = new TSSL2CipherSuite[total];
		system.fpc_initialize_array_record(newSuites, 0, new TSSL2CipherSuite());
		FSSL2ClientCipherSuites = (TSSL2CipherSuite[])system.fpc_setlength_dynarr_jrecord(FSSL2ClientCipherSuites, newSuites, false);
		if (total > 0)
		{
			list = new ArrayList();
			try
			{
				cur = -1;
				do {
					cur++;
					if (getCipherSuite(SBSSLClient.SSL2Suites[cur]))
					{
						if (isCipherSuiteSupportedByCryptoProvider(SBSSLClient.SSL2SuitesEncryptions[cur], TSBDigestAlgorithm.daMD5, TSBKeyExchangeAlgorithm.kaNULL, TSBSignatureAlgorithm.saRSA))
						{
							list.add_2(new TElCipherSuiteSortHelper(SBSSLClient.SSL2Suites[cur], cur, this));
						}
					}
				} while (!(cur >= 6));
				Collections.sort(list, new TCipherSuiteSortFuncClass());
				j = -1;
				if (list.getCount() - 1 >= 0)
				{
					do {
						j++;
						{
							FSSL2ClientCipherSuites[j].First = SBSSLClient.SSL2SuitesFirsts[((TElCipherSuiteSortHelper)list.getItem(j)).FPrivateIndex];
							FSSL2ClientCipherSuites[j].Second = SBSSLClient.SSL2SuitesSeconds[((TElCipherSuiteSortHelper)list.getItem(j)).FPrivateIndex];
							FSSL2ClientCipherSuites[j].Third = SBSSLClient.SSL2SuitesThirds[((TElCipherSuiteSortHelper)list.getItem(j)).FPrivateIndex];
						}
					} while (!((list.getCount() - 1) <= j));
				}
				TSSL2CipherSuite[] resizedSuites = new TSSL2CipherSuite[list.getCount()];
				system.fpc_initialize_array_record(resizedSuites, 0, new TSSL2CipherSuite());
				FSSL2ClientCipherSuites = (TSSL2CipherSuite[])system.fpc_setlength_dynarr_jrecord(FSSL2ClientCipherSuites, resizedSuites, false);
			}
			finally
			{
				Object[] listHolder = new Object[1];
				listHolder[0] = list;
				SBUtils.freeAndNil(listHolder);
				list = (ArrayList)listHolder[0];
			}
		}
	}

	protected final void ssl3TLS1SendClientHello() {
		int len, i;
		FOutBuffer[(5)+4] = 3;
		//Check what our maximum version is
		if ((short)(FVersions & 16) == 16)
		{
			FOutBuffer[(5)+4 + 1] = 3;
		}
		else if ((short)(FVersions & 8) == 8)
		{
			FOutBuffer[(5)+4 + 1] = 2;
		}
		else
		{
			FOutBuffer[(5)+4 + 1] = 1;
		}
		FClientMaxVersion.Major = 3;
		FClientMaxVersion.Minor = FOutBuffer[(5)+4 + 1];
		i = -1;
		do {
			i++;
			FSSL3ClientRandom[i] = (byte)(SBRandom.sbRndGenerate(0) & 0xff);
			FOutBuffer[(5)+4 + 2 + i] = FSSL3ClientRandom[i];
			FTLS1ClientRandom[i] = FSSL3ClientRandom[i];
		} while (!(i >= 31));
		FOutBuffer[(5)+4 + 2 + 32] = 0;
		//session has 0 length
		len = 0xffff & ((FTLS1CipherSuites != null ? FTLS1CipherSuites.length : 0) * 2);
		FOutBuffer[(5)+4 + 2 + 33] = (byte)(((int)(0xffff & len)) >>> 8 & 0xff);
		FOutBuffer[(5)+4 + 2 + 34] = (byte)(len & 0xff);
		for (int j = 0, limit = len >>> 1; j < limit; j++) 
		{
			FOutBuffer[(5)+4 + 2 + 35 + j * 2] = (byte)(FTLS1CipherSuites[j].First & 0xff);
			FOutBuffer[(5)+4 + 2 + 35 + j * 2 + 1] = (byte)(FTLS1CipherSuites[j].Second & 0xff);
		}
		FOutBuffer[(5)+4 + 2 + 35 + len] = 1;
		FOutBuffer[(5)+4 + 2 + 35 + len + 1] = 0;
		tls1Init();
		FSSL3State = TSSL3State.st3ClientHelloSent;
		FTLS1State = TSSL3State.st3ClientHelloSent;
		FSSLVersion.Major = 3;
		FSSLVersion.Minor = 11;
		ssl3SendOnHandshakeLayer(TSSL3HandshakeType.htClientHello, FOutBuffer, 5 + 4, 39 + len);
	}

	protected final void ssl3Init() {
		FSSLVersion.Major = 3;
		FSSLVersion.Minor = 0;
		ssl3GetCipherSuites();
		if ((FVersions & 4) == 4)
		{
			tls1GetCipherSuites();
		}
		FSSL3State = TSSL3State.st3Alone;
		FTLS1State = TSSL3State.st3Alone;
		FSSL3ClientSeqNum = 0;
		FSSL3ServerSeqNum = 0;
		FByteHandshakeBufferIndex = 0;
		FHandshakeBufferToSecretIndex = 0;
		FHandshakeBufferCHSHIndex = 0;
		FByteBufferIndex = 0;
		FByteBufferNeeded = 5;
		FSSL3ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
		FVersion = 2;
		FKeyAvailable = false;
	}

	protected final void ssl3DeInit() {
		FSessionClosed = true;
		ssl3SendAlert(TSBAlertLevel.alWarning, TSBAlertDescription.adCloseNotify);
	}

	protected final void ssl3AddToHash(byte[] block, int blockOffset, int info_len) {
		SBBufferUtils.sbMove(block, blockOffset, FByteHandshakeBuffer, FByteHandshakeBufferIndex, info_len);
		FByteHandshakeBufferIndex += info_len;
	}

	protected final void ssl3SendOnRecordLayer(TSSL3ContentType rec_type, byte[] buf, int bufOffset, int len) {
		SBBufferUtils.sbMove(buf, bufOffset, FOutBuffer, 5, len);
		FOutBuffer[0] = (byte)(SBSSLClient.SSL3ContentTypes[rec_type.fpcOrdinal()] & 0xff);
		FOutBuffer[1] = 3;
		FOutBuffer[2] = 0;
		FOutBuffer[3] = (byte)(((int)(0xffff & len)) >>> 8 & 0xff);
		FOutBuffer[4] = (byte)(len & 0xff);
		doSend(FOutBuffer, 0, 5 + len);
		FSSL3ClientSeqNum++;
	}

	protected final void ssl3SendOnRecordLayer(TSSL3ContentType rec_type, byte[] header, int headerOffset, int len1, byte[] buf, int bufOffset, int len2) {
		FSSL3ClientSeqNum++;
		/// create a header
		SBBufferUtils.sbMove(header, headerOffset, FOutBuffer, 5, len1);
		SBBufferUtils.sbMove(buf, bufOffset, FOutBuffer, 5 + len1, len2);
		FOutBuffer[0] = (byte)(SBSSLClient.SSL3ContentTypes[rec_type.fpcOrdinal()] & 0xff);
		FOutBuffer[1] = 3;
		FOutBuffer[2] = 0;
		FOutBuffer[3] = (byte)(((int)(0xffff & (len1 + len2))) >>> 8 & 0xff);
		FOutBuffer[4] = (byte)((len1 + len2) & 0xff);
		doSend(FOutBuffer, 0, 5 + len1 + len2);
	}

	protected final void ssl3SendOnChangeCipherSpecLayer() {
		FSSL3State = TSSL3State.st3ClientChangeCipherSpecSent;
		if (!FSecureHandshake)
		{
			FSSL3ClientSeqNum = 0;
		}
		if (FRenegotiating)
		{
			FSSL3ClientSeqNum = -1L;
		}
		//sequence number for client is
		//inc as long as we sent CC
		FOutBuffer[5] = 1;
		if (!FSecureHandshake)
		{
			ssl3SendOnRecordLayer(TSSL3ContentType.ctChangeCipherSpec, FOutBuffer, 5, 1);
		}
		else
		{
			ssl3SendEncrypted(TSSL3ContentType.ctChangeCipherSpec, 1);
		}
	}

	protected final void ssl3SendOnHandshakeLayer(TSSL3HandshakeType handshake_type, byte[] buf, int bufOffset, int len) {
		FOutBuffer[5] = (byte)(SBSSLClient.SSL3HandshakeTypes[handshake_type.fpcOrdinal()] & 0xff);
		FOutBuffer[5 + 1] = (byte)((len >>> 16) & 0xff);
		FOutBuffer[5 + 2] = (byte)(((int)(0xffff & len)) >>> 8 & 0xff);
		FOutBuffer[5 + 3] = (byte)(len & 0xff);
		ssl3AddToHash(FOutBuffer, 5, 4);
		ssl3AddToHash(buf, bufOffset, len);
		if (handshake_type.fpcOrdinal() != 9)
		{
			if (!FSecureHandshake)
			{
				ssl3SendOnRecordLayer(TSSL3ContentType.ctHandshake, FOutBuffer, 5, 4, buf, bufOffset, len);
			}
			else
			{
				ssl3SendEncryptedHandshake(FOutBuffer, 5, 4, buf, bufOffset, len);
			}
		}
		else
		{
			SBBufferUtils.sbMove(buf, bufOffset, FOutBuffer, 5 + 4, len);
			ssl3SendEncrypted(TSSL3ContentType.ctHandshake, 4 + len);
		}
	}
	
	static TSBDigestAlgorithm[] digestAlgorithms;
	static int[] digestCodes;
	static TSBEncryptAlgorithm[] encryptionAlgorithms;
	static int[] encryptionCodes;
	static int[] encryptionModes;
	static TSBKeyExchangeAlgorithm[] keyExchangeAlgorithms;
	static int[] keyExchangeCodes;
	static TSBSignatureAlgorithm[] signatureAlgorithms;
	static int[] signatureCodes;
}
