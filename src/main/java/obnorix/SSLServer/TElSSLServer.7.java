package obnorix.SSLServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;

public class TElSSLServer extends TElSSLClass {

	protected boolean FRenegotiating;
	protected long FServerSeqNum;
	protected TSBServerState FServerState;
	protected TSSL2SecureParams FSSL2SecureParams = new TSSL2SecureParams();
	protected byte[] FOutBuffer;
	protected int FCertificateIndex;

	protected final void ssl2SendOnRecordLayer(byte[] buffer, int offset, int size) {
		byte[] data = new byte[0];

		data = (byte[])system.fpc_setlength_dynarr_generic(data, new byte[2], false, true);
		FServerSeqNum++;
		data[0] = (byte)(((size >>> 8) & 0x7F) | 0x80);
		data[1] = (byte)(size & 0xff);
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendOnRecordLayer", "[1]");
			SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendOnRecordLayer", data, 0, 2);
			SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendOnRecordLayer", buffer, offset, size);
		}
		
		doSend(data, 0, 2);
		doSend(buffer, offset, size);
		byte[][] refArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray1, 0);
		refArray1[0] = data;
		SBUtils.releaseArray(refArray1);
		data = refArray1[0];
	}
	
	protected final void ssl2SendOnRecordLayer(byte[] buffer, int offset, int size, int pad) {
		byte[] data = new byte[0];

		data = (byte[])system.fpc_setlength_dynarr_generic(data, new byte[3], false, true);
		FServerSeqNum++;
		data[0] = (byte)((size >>> 8) & 0x7F);
		data[1] = (byte)(size & 0xff);
		data[2] = (byte)(pad & 0xff);
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendOnRecordLayer", "[2]");
			SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendOnRecordLayer", data, 0, 3);
			SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendOnRecordLayer", buffer, offset, size);
		}
		
		doSend(data, 0, 3);
		doSend(buffer, offset, size);
		byte[][] refArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray1, 0);
		refArray1[0] = data;
		SBUtils.releaseArray(refArray1);
		data = refArray1[0];
	}

	protected final void ssl2SendServerHello() {
		int cslen = 0;
		int specLen = 3;
		int i = 0;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendServerHello", "Start");
		}

		FVersion = 1;

		if (FCertificateIndex >= 0) {
			// building and sending server hello
			cslen = (int)SBUtils.min((long)getCertStorage().getCertificate(FCertificateIndex).getCertificateSize(), (long)16352);

			saveCertificate(getCertStorage().getCertificate(FCertificateIndex));

			// message type + basic fields
			FOutBuffer[0] = 4;
			if (!FRenegotiating) {
				FOutBuffer[1] = (byte)0;
				FOutBuffer[2] = (byte)1;
			} else {
				FOutBuffer[1] = (byte)1;
				FOutBuffer[2] = (byte)0;
			}
			FOutBuffer[3] = (byte)0;
			FOutBuffer[4] = (byte)2;
			if (!FRenegotiating) {
				// writing cert length
				FOutBuffer[5] = (byte)((cslen >>> 8) & 0xff);
				FOutBuffer[6] = (byte)(cslen & 0xff);
				FOutBuffer[7] = (byte)0;
				FOutBuffer[8] = (byte)3;
				// writing cert doc
				SBBufferUtils.sbMove(getCertStorage().getCertificate(FCertificateIndex).getCertificateBinary(), 0, FOutBuffer, 11, cslen);

				// writing cipher spec
				FOutBuffer[cslen + 11] = (byte)(FSSL2SecureParams.CipherSuite.first & 0xff);
				FOutBuffer[cslen + 12] = (byte)(FSSL2SecureParams.CipherSuite.second & 0xff);
				FOutBuffer[cslen + 13] = (byte)(FSSL2SecureParams.CipherSuite.third & 0xff);
			} else {
				// cert length
				FOutBuffer[5] = (byte)0;
				FOutBuffer[6] = (byte)0;
				// CS length
				FOutBuffer[7] = (byte)0;
				FOutBuffer[8] = (byte)0;
				cslen = 0;
				specLen = 0;
			}
			// CID length
			FOutBuffer[9] = (byte)0;
			FOutBuffer[10] = (byte)16;
			// CID
			FSSL2SecureParams.ConnectionID = (byte[])system.fpc_setlength_dynarr_generic(FSSL2SecureParams.ConnectionID, new byte[16], false, true);
			i = -1;
			do {
				i++;
				FSSL2SecureParams.ConnectionID[i] = (byte)(SBRandom.sbRndGenerate(256) & 0xff);
				FOutBuffer[specLen + 11 + cslen + i] = (byte)(FSSL2SecureParams.ConnectionID[i] & 0xff);
			} while (!(i >= 15));
			ssl2SendOnRecordLayer(FOutBuffer, 0, 27 + specLen + cslen);
			if (FRenegotiating) {
				FServerState = TSBServerState.ssClientMasterKeyReceived;
				ssl2CalculateKeys();
				ssl2InitializeEncryption();
			}
		} else {
			ssl2SendServerAlert(2);
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate), true, false);
			doCloseConnection( TSBCloseReason.crError);
		}
	}

	protected final void ssl2SendServerVerify() {
		byte[] buffer = new byte[0];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendServerVerify", "Start");
		}

		buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[1 + (FSSL2SecureParams.Challenge != null ? FSSL2SecureParams.Challenge.length : 0)], false, true);
		buffer[0] = (byte)5;
		SBBufferUtils.sbMove(FSSL2SecureParams.Challenge, 0, buffer, 1, FSSL2SecureParams.Challenge != null ? FSSL2SecureParams.Challenge.length : 0);
		ssl2SendEncrypted(buffer, 0, (buffer != null ? buffer.length : 0));
		byte[][] refArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray1, 0);
		refArray1[0] = buffer;
		SBUtils.releaseArray(refArray1);
		buffer = refArray1[0];
	}

	protected final void ssl2SendServerFinished() {
		byte[] buffer = new byte[0];
		int i = 0;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendServerFinished", "Start");
		}

		// forming server-finished message
		buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[33], false, true);
		buffer[0] = 6;
		if (!FRenegotiating) {
			i = 0;
			do {
				i++;
				buffer[i] = (byte)(SBRandom.sbRndGenerate(256) & 0xff);
			} while (!(i >= 16));
			FSSL2SecureParams.SessionID = (byte[])system.fpc_setlength_dynarr_generic(FSSL2SecureParams.SessionID, new byte[16], false, true);
			SBBufferUtils.sbMove(buffer, 1, FSSL2SecureParams.SessionID, 0, 16);
		} else {
			SBBufferUtils.sbMove(FSSL2SecureParams.SessionID, 0, buffer, 1, 16);
		}

		FServerState = TSBServerState.ssApplicationDataTransfer;
		ssl2SendEncrypted(buffer, 0, 17);
		byte[][] refArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray1, 0);
		refArray1[0] = buffer;
		SBUtils.releaseArray(refArray1);
		buffer = refArray1[0];
	}

	protected final void ssl2SendEncrypted(byte[] buffer, int offset, int size) {
		byte[] mac = new byte[0];
		TSBInteger w = new TSBInteger();
		byte[] padding = new byte[0];
		int pad = 0;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendEncrypted", "Start");
		}

		TSBInteger.assign(0).fpcDeepCopy(w);

		padding = (byte[])system.fpc_setlength_dynarr_generic(padding, new byte[8], false, true);
		mac = (byte[])system.fpc_setlength_dynarr_generic(mac, new byte[16], false, true);

		// padding if necessary
		if (FSSL2SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() != 1) {
			pad = 8 - (size + (FSSL2SecureParams.CipherSuite.HashSize & 0xff)) % 8;
		} else {
			pad = 0;
		}

		for (int i = 0; i < pad; i++) {
			padding[i] = (byte)(SBRandom.sbRndGenerate(256) & 0xff);
		}

		byte[][] refMac = new byte[1][];
		system.fpc_initialize_array_dynarr(refMac, 0);
		refMac[0] = mac;
		ssl2CalculateMAC(buffer, offset, size, padding, pad, TSBEndPoint.epServer, refMac);
		mac = refMac[0];

		byte[][] refArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray1, 0);
		refArray1[0] = FOutBuffer;
		ssl2Encrypt(buffer, offset, size, mac, padding, pad, refArray1, 0, w);
		FOutBuffer = refArray1[0];
		
		if (pad != 0) {
			ssl2SendOnRecordLayer(FOutBuffer, 0, TSBInteger.assign(w), pad);
		} else {
			ssl2SendOnRecordLayer(FOutBuffer, 0, TSBInteger.assign(w));
		}

		byte[][] refArray2 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray2, 0);
		refArray2[0] = mac;
		SBUtils.releaseArray(refArray2);
		mac = refArray2[0];
		
		byte[][] refArray3 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray3, 0);
		refArray3[0] = padding;
		SBUtils.releaseArray(refArray3);
		padding = refArray3[0];
	}
	
	protected final void ssl2SendCertificateRequest() {
		byte[] outBuffer = new byte[0];
		int i = 0;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendCertificateRequest", "Start");
		}

		outBuffer = (byte[])system.fpc_setlength_dynarr_generic(outBuffer, new byte[18], false, true);
		outBuffer[0] = 7;
		outBuffer[1] = 1;
		FSSL2SecureParams.CertificateChallenge = (byte[])system.fpc_setlength_dynarr_generic(FSSL2SecureParams.CertificateChallenge, new byte[16], false, true);
		i = 1;
		do {
			i++;
			outBuffer[i] = (byte)(SBRandom.sbRndGenerate(256) & 0xff);
			FSSL2SecureParams.CertificateChallenge[i - 2] = (byte)(outBuffer[i] & 0xff);
		} while (!(i >= 17));
		ssl2SendEncrypted(outBuffer, 0, (outBuffer != null ? outBuffer.length : 0));
		byte[][] refArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray1, 0);
		refArray1[0] = outBuffer;
		SBUtils.releaseArray(refArray1);
		outBuffer = refArray1[0];
	}

	protected final void ssl2SendServerAlert(int error) {
		byte[] alert = new byte[0];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendServerAlert", "Alert: " + SBStrUtils.intToStr(error));
		}

		alert = (byte[])system.fpc_setlength_dynarr_generic(alert, new byte[3], false, true);

		alert[0] = 0;
		alert[1] = (byte)((error >>> 8) & 0xff);
		alert[2] = (byte)(error & 0xff);

		if (FServerState.fpcOrdinal() == 9 || FServerState.fpcOrdinal() == 8 || FServerState.fpcOrdinal() == 10) {
			ssl2SendEncrypted(alert, 0, (alert != null ? alert.length : 0));
		} else {
			ssl2SendOnRecordLayer(alert, 0, (alert != null ? alert.length : 0));
		}
		byte[][] refArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray1, 0);
		refArray1[0] = alert;
		SBUtils.releaseArray(refArray1);
		alert = refArray1[0];
	}

	protected final void ssl2CalculateKeys() {
		byte[] c = new byte[0];
		TElHashFunction h = null;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2CalculateKeys", "Start");
		}

		c = (byte[])system.fpc_setlength_dynarr_generic(c, new byte[1], false, true);

		if (FSSL2SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 1 || FSSL2SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 2 || FSSL2SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 5) {
			h = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
			try {
				c[0] = 48;
				h.update(FSSL2SecureParams.MasterKey);
				h.update(c);
				h.update(FSSL2SecureParams.Challenge);
				h.update(FSSL2SecureParams.ConnectionID);
				FSSL2SecureParams.ServerWriteKey = h.finish();
				h.reset();

				c[0] = 49;
				h.update(FSSL2SecureParams.MasterKey);
				h.update(c);
				h.update(FSSL2SecureParams.Challenge);
				h.update(FSSL2SecureParams.ConnectionID);
				FSSL2SecureParams.ClientWriteKey = h.finish();
			} finally {
				Object[] refHash = {h};
				SBUtils.freeAndNil(refHash);
				h = (TElHashFunction) refHash[0];
			}
		} else {
			if (FSSL2SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 3) {
				h = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
				byte[] key;
				try {
					c[0] = 48;
					h.update(FSSL2SecureParams.MasterKey);
					h.update(c);
					h.update(FSSL2SecureParams.Challenge);
					h.update(FSSL2SecureParams.ConnectionID);
					key = h.finish();
				} finally {
					Object[] refHash = {h};
					SBUtils.freeAndNil(refHash);
					h = (TElHashFunction) refHash[0];
				}

				FSSL2SecureParams.ServerWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL2SecureParams.ServerWriteKey, new byte[8], false, true);
				SBBufferUtils.sbMove(key, 0, FSSL2SecureParams.ServerWriteKey, 0, 8);

				FSSL2SecureParams.ClientWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL2SecureParams.ClientWriteKey, new byte[8], false, true);
				SBBufferUtils.sbMove(key, 8, FSSL2SecureParams.ClientWriteKey, 0, 8);

				byte[][] refKey = new byte[1][];
				system.fpc_initialize_array_dynarr(refKey, 0);
				refKey[0] = key;
				SBUtils.releaseArray(refKey);
				key = refKey[0];

			} else if (FSSL2SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 4) {
				FSSL2SecureParams.ClientWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL2SecureParams.ClientWriteKey, new byte[24], false, true);
				FSSL2SecureParams.ServerWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL2SecureParams.ServerWriteKey, new byte[24], false, true);
				h = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
				try {
					c[0] = 48;
					h.update(FSSL2SecureParams.MasterKey);
					h.update(c);
					h.update(FSSL2SecureParams.Challenge);
					h.update(FSSL2SecureParams.ConnectionID);
					byte[] key1 = h.finish();

					SBBufferUtils.sbMove(key1, 0, FSSL2SecureParams.ServerWriteKey, 0, 16);

					h.reset();
					c[0] = 49;
					h.update(FSSL2SecureParams.MasterKey);
					h.update(c);
					h.update(FSSL2SecureParams.Challenge);
					h.update(FSSL2SecureParams.ConnectionID);
					key1 = h.finish();

					SBBufferUtils.sbMove(key1, 0, FSSL2SecureParams.ServerWriteKey, 16, 8);
					SBBufferUtils.sbMove(key1, 8, FSSL2SecureParams.ClientWriteKey, 0, 8);

					byte[][] refKey1 = new byte[1][];
					system.fpc_initialize_array_dynarr(refKey1, 0);
					refKey1[0] = key1;
					SBUtils.releaseArray(refKey1);
					key1 = refKey1[0];

					h.reset();
					c[0] = 50;
					h.update(FSSL2SecureParams.MasterKey);
					h.update(c);
					h.update(FSSL2SecureParams.Challenge);
					h.update(FSSL2SecureParams.ConnectionID);
					key1 = h.finish();

					SBBufferUtils.sbMove(key1, 0, FSSL2SecureParams.ClientWriteKey, 8, 16);
					byte[][] refKey2 = new byte[1][];
					system.fpc_initialize_array_dynarr(refKey2, 0);
					refKey2[0] = key1;
					SBUtils.releaseArray(refKey2);
					key1 = refKey2[0];
				} finally {
					Object[] refHash = {h};
					SBUtils.freeAndNil(refHash);
					h = (TElHashFunction) refHash[0];
				}
			}
		}
		byte[][] refArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray1, 0);
		refArray1[0] = c;
		SBUtils.releaseArray(refArray1);
		c = refArray1[0];
	}

}
