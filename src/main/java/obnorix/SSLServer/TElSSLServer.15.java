package obnorix.SSLServer;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBDigestAlgorithm;

// SSL 3.0 record layer: decrypting and encrypting records, setting up the cipher keys,
// and calculating record MACs.
public class TElSSLServer extends TElSSLClass {
    protected long FClientSeqNum;
    protected TElSymmetricCrypto FInputCrypto;
    protected TElSymmetricKeyMaterial FInputKeyMaterial;
    protected TElSymmetricCrypto FOutputCrypto;
    protected TElSymmetricKeyMaterial FOutputKeyMaterial;
    protected boolean FSecureHandshake;
    protected long FServerSeqNum;
    protected TSSL3SecureParams FSSL3SecureParams = new TSSL3SecureParams();
    protected boolean FError = false;
    protected byte[] FDecBuffer;

    protected final void ssl3Decrypt(byte[][] buf, int start, int len) {
		int bytes;
		byte[] tmpBuf;

		tmpBuf = new byte[]{};

		if ((!(SBDumper.Dumper == null))) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"SSLServer", "SBSSLServer", "TElSSLServer", "SSL3Decrypt", ("Buffer: "));
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"SSLServer", "SBSSLServer", "TElSSLServer", "SSL3Decrypt", buf[0], start, len);
			}
		}

		if (((FDecBuffer == null ? 0 : FDecBuffer.length) < len + FInputCrypto.getBlockSize())) {

			tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[len + FInputCrypto.getBlockSize()],
					false, true);
			try {
				byte[][] tempTernaryArray;
				tempTernaryArray = new byte[1][];
				system.fpc_initialize_array_dynarr(tempTernaryArray, 0);
				tempTernaryArray[0] = tmpBuf;
				bytes = FInputCrypto.decryptUpdate(buf[0], start, len, tempTernaryArray, 0,
						len + FInputCrypto.getBlockSize());
				tmpBuf = tempTernaryArray[0];
				SBBufferUtils.sbMove(tmpBuf, 0, buf[0], start, bytes);
			} finally {
				// release the temporary buffer
				byte[][] tempLocal0 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempLocal0, 0);
				tempLocal0[0] = tmpBuf;
				SBUtils.releaseArray(tempLocal0);
				tmpBuf = tempLocal0[0];
			}
		} else {
			byte[][] tempTernaryArray;
			tempTernaryArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tempTernaryArray, 0);
			tempTernaryArray[0] = FDecBuffer;
			bytes = FInputCrypto.decryptUpdate(buf[0], start, len, tempTernaryArray, 0,
					len + FInputCrypto.getBlockSize());
			FDecBuffer = tempTernaryArray[0];
			SBBufferUtils.sbMove(FDecBuffer, 0, buf[0], start, bytes);
		}

		if ((!(SBDumper.Dumper == null))) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"SSLServer", "SBSSLServer", "TElSSLServer", "SSL3Decrypt", buf[0], start,
						bytes);
			}
		}
	}

    protected final void ssl3InitializeKeys() {
		int algorithm;

		if ((!(SBDumper.Dumper == null))) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"SSLServer", "SBSSLServer", "TElSSLServer", "SSL3InitializeKeys", ("Start"));
			}
		}

		// map the suite's bulk cipher to the crypto factory's algorithm id
		switch (FSSL3SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal()) {
		case 0:
			algorithm = 28682;
			break;
		case 1:
			algorithm = 28673;
			break;
		case 2:
			algorithm = 28676;
			break;
		case 3:
			algorithm = 28674;
			break;
		case 4:
			algorithm = 28675;
			break;
		case 5:
			algorithm = 28692;
			break;
		case 6:
			algorithm = 28677;
			break;
		case 7:
			algorithm = 28679;
			break;
		case 10:
			algorithm = 28704;
			break;
		default:
			algorithm = 32767;
			break;
		}

		resetCryptos();

		try {
			TElSymmetricCryptoFactory scf = new TElSymmetricCryptoFactory();
			try {
				FInputCrypto = scf.createInstance(algorithm, TSBSymmetricCryptoMode.cmDefault);
				FOutputCrypto = scf.createInstance(algorithm, TSBSymmetricCryptoMode.cmDefault);
			} finally {
				Object[] scfHolder = {scf};
				SBUtils.freeAndNil(scfHolder);
				scf = (TElSymmetricCryptoFactory) scfHolder[0];
			}
		} catch (Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
				throw e;
			}
		}

		if ((FInputCrypto == null) || (FOutputCrypto == null)) {
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true,
					false);
			doCloseConnection(TSBCloseReason.crError);
			FError = true;
			return;
		}

		try {
			FInputKeyMaterial = new TElSymmetricKeyMaterial(null);
			FInputKeyMaterial.setKey(FSSL3SecureParams.ClientWriteKey);
			FInputKeyMaterial.setIV(FSSL3SecureParams.ClientWriteIV);

			FOutputKeyMaterial = new TElSymmetricKeyMaterial(null);
			FOutputKeyMaterial.setKey(FSSL3SecureParams.ServerWriteKey);
			FOutputKeyMaterial.setIV(FSSL3SecureParams.ServerWriteIV);

			FInputCrypto.setKeyMaterial(FInputKeyMaterial);
			FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
			FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
			FOutputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
			FInputCrypto.initializeDecryption();
			FOutputCrypto.initializeEncryption();

			FSSL3SecureParams.CipherSuite.fpcDeepCopy(FSSL3SecureParams.PrevCipherSuite);
		} catch (Exception E) {
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
				throw E;
			}
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true,
					false);
			doCloseConnection(TSBCloseReason.crError);
			FError = true;
		}

	}

    protected final void ssl3Encrypt(byte[] buf, int start, int len, byte[] MAC, int macStart, int macLen, byte[][] outBuf, int outStart, TSBInteger outLen) {
		byte[] pad;
		byte[][] tempTernaryArray = null;
		byte[][] tempTernaryArray2 = null;
		byte[][] tempTernaryArray3 = null;
		int inSz;
		int macOutSz;
		int padOutSz;
		int tmpLen1;
		int tmpLen2;
		int tmpLen3;
		int tmpLen4;
		int padSz;
		int i;

		pad = new byte[]{};

		if ((!(SBDumper.Dumper == null))) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"SSLServer", "SBSSLServer", "TElSSLServer", "SSL3Encrypt", ("Input: "));
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"SSLServer", "SBSSLServer", "TElSSLServer", "SSL3Encrypt", buf, 0, len);
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"SSLServer", "SBSSLServer", "TElSSLServer", "SSL3Encrypt", MAC, 0, macLen);
			}
		}

		if (!FOutputCrypto.getIsStreamCipher()) {
			padSz = (len + macLen) % FOutputCrypto.getBlockSize();
			padSz = FOutputCrypto.getBlockSize() - padSz;
		} else {
			padSz = 0;
		}

		// each padding byte holds the padding length minus one
		pad = (byte[]) system.fpc_setlength_dynarr_generic(pad, new byte[padSz], false, true);
		for (i = 0; i <= padSz - 1; i++) {
			pad[i] = (byte) ((padSz - 1) & 255);
		}

		inSz = len + FOutputCrypto.getBlockSize();
		macOutSz = macLen + FOutputCrypto.getBlockSize();
		padOutSz = padSz + FOutputCrypto.getBlockSize();

		tempTernaryArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempTernaryArray, 0);
		tempTernaryArray[0] = outBuf[0];
		tmpLen1 = FOutputCrypto.encryptUpdate(buf, start, len, tempTernaryArray, outStart, inSz);
		outBuf[0] = tempTernaryArray[0];
		tempTernaryArray2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempTernaryArray2, 0);
		tempTernaryArray2[0] = outBuf[0];
		tmpLen2 = FOutputCrypto.encryptUpdate(MAC, macStart, macLen, tempTernaryArray2, outStart + tmpLen1,
				macOutSz);
		outBuf[0] = tempTernaryArray2[0];
		tmpLen3 = tmpLen1 + tmpLen2;
		tempTernaryArray3 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempTernaryArray3, 0);
		tempTernaryArray3[0] = outBuf[0];
		tmpLen4 = FOutputCrypto.encryptUpdate(pad, 0, padSz, tempTernaryArray3, outStart + tmpLen3, padOutSz);
		outBuf[0] = tempTernaryArray3[0];
		tmpLen3 += tmpLen4;
		TSBInteger.assign(tmpLen3).fpcDeepCopy(outLen);

		if ((!(SBDumper.Dumper == null))) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"SSLServer", "SBSSLServer", "TElSSLServer", "SSL3Encrypt", outBuf[0], 0,
						TSBInteger.assign(outLen));
			}
		}

		byte[][] tempTernaryArray4;
		tempTernaryArray4 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempTernaryArray4, 0);
		tempTernaryArray4[0] = pad;
		SBUtils.releaseArray(tempTernaryArray4);
		pad = tempTernaryArray4[0];
	}

    // SSL 3.0 MAC: hash(secret + pad2 + hash(secret + pad1 + seq_num + type + length + data))
    protected final void ssl3CalculateMAC(byte[] buf, int start, int len, byte recType, TSBEndPoint ep, byte[][] MAC, int macStart, TSBInteger macLen) {
		int recType2;
		byte[] padBuf;
		TElHashFunction hf;
		TSBDigestAlgorithm algorithm;
		long q;
		int i;
		byte[] hashVal;
		byte[] seqNumBuf;
		byte[] recLenBuf;
		Object[] tempArray2;
		Object[] tempArray3;

		recType2 = recType & 255;
		padBuf = new byte[]{};
		seqNumBuf = new byte[]{};
		recLenBuf = new byte[]{};
		algorithm = TSBDigestAlgorithm.daNULL;

		if ((!(SBDumper.Dumper == null))) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"SSLServer", "SBSSLServer", "TElSSLServer", "SSL3CalculateMAC", ("Start"));
			}
		}

		padBuf = (byte[]) system.fpc_setlength_dynarr_generic(padBuf, new byte[48], false, true);
		seqNumBuf = (byte[]) system.fpc_setlength_dynarr_generic(seqNumBuf, new byte[8], false, true);
		recLenBuf = (byte[]) system.fpc_setlength_dynarr_generic(recLenBuf, new byte[2], false, true);

		if (!FSecureHandshake) {
			algorithm = FSSL3SecureParams.CipherSuite.DigestAlgorithm;
		} else {
			algorithm = FSSL3SecureParams.PrevCipherSuite.DigestAlgorithm;
		}

		switch (algorithm.fpcOrdinal()) {
		case 2:
			for (i = 0; i <= 39; i++) {
				padBuf[i] = 0x36;
			}

			hf = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
			try {
				if (ep.fpcOrdinal() != 1) {
					hf.update(FSSL3SecureParams.ClientWriteMACSecret, 0, 20);
				} else {
					hf.update(FSSL3SecureParams.ServerWriteMACSecret, 0, 20);
				}

				hf.update(padBuf, 0, 40);

				if (ep.fpcOrdinal() != 1) {
					q = FClientSeqNum;
				} else {
					q = FServerSeqNum;
				}

				seqNumBuf[0] = (byte) ((q >>> 56) & 0xFF);
				seqNumBuf[1] = (byte) ((q >>> 48) & 0xFF);
				seqNumBuf[2] = (byte) ((q >>> 40) & 0xFF);
				seqNumBuf[3] = (byte) ((q >>> 32) & 0xFF);
				seqNumBuf[4] = (byte) ((q >>> 24) & 0xFF);
				seqNumBuf[5] = (byte) ((q >>> 16) & 0xFF);
				seqNumBuf[6] = (byte) ((q >>> 8) & 0xFF);
				seqNumBuf[7] = (byte) (q & 0xFF);

				hf.update(seqNumBuf);
				hf.update(SBBufferUtils.getByteArrayFromByte(((byte) (recType2))));

				recLenBuf[0] = (byte) ((len >>> 8) & 0xFF);
				recLenBuf[1] = (byte) (len & 0xff);

				hf.update(recLenBuf);
				hf.update(buf, start, len);

				hashVal = hf.finish();

				hf.reset();

				if (ep.fpcOrdinal() != 1) {
					hf.update(FSSL3SecureParams.ClientWriteMACSecret, 0, 20);
				} else {
					hf.update(FSSL3SecureParams.ServerWriteMACSecret, 0, 20);
				}

				for (i = 0; i <= 39; i++) {
					padBuf[i] = 0x5c;
				}

				hf.update(padBuf, 0, 40);
				hf.update(hashVal);
				byte[][] tempTernaryArray2;
				tempTernaryArray2 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempTernaryArray2, 0);
				tempTernaryArray2[0] = hashVal;
				SBUtils.releaseArray(tempTernaryArray2);
				hashVal = tempTernaryArray2[0];
				hashVal = hf.finish();
				TSBInteger.assign(hashVal == null ? 0 : hashVal.length).fpcDeepCopy(macLen);
				SBBufferUtils.sbMove(hashVal, 0, MAC[0], macStart, TSBInteger.assign(macLen));
				byte[][] tempTernaryArray3;
				tempTernaryArray3 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempTernaryArray3, 0);
				tempTernaryArray3[0] = hashVal;
				SBUtils.releaseArray(tempTernaryArray3);
				hashVal = tempTernaryArray3[0];
			} finally {
				tempArray2 = new Object[1];
				tempArray2[0] = hf;
				SBUtils.freeAndNil(tempArray2);
				hf = (TElHashFunction) tempArray2[0];
			}

			break;
		case 1:
			for (i = 0; i <= 47; i++) {
				padBuf[i] = 0x36;
			}

			hf = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
			try {
				if (ep.fpcOrdinal() != 1) {
					hf.update(FSSL3SecureParams.ClientWriteMACSecret, 0, 16);
				} else {
					hf.update(FSSL3SecureParams.ServerWriteMACSecret, 0, 16);
				}

				hf.update(padBuf);

				if (ep.fpcOrdinal() != 1) {
					q = FClientSeqNum;
				} else {
					q = FServerSeqNum;
				}

				seqNumBuf[0] = (byte) ((q >>> 56) & 0xFF);
				seqNumBuf[1] = (byte) ((q >>> 48) & 0xFF);
				seqNumBuf[2] = (byte) ((q >>> 40) & 0xFF);
				seqNumBuf[3] = (byte) ((q >>> 32) & 0xFF);
				seqNumBuf[4] = (byte) ((q >>> 24) & 0xFF);
				seqNumBuf[5] = (byte) ((q >>> 16) & 0xFF);
				seqNumBuf[6] = (byte) ((q >>> 8) & 0xFF);
				seqNumBuf[7] = (byte) (q & 0xFF);

				hf.update(seqNumBuf);
				hf.update(SBBufferUtils.getByteArrayFromByte(((byte) (recType2))));

				recLenBuf[0] = (byte) ((len >>> 8) & 0xFF);
				recLenBuf[1] = (byte) (len & 0xff);

				hf.update(recLenBuf);
				hf.update(buf, start, len);

				hashVal = hf.finish();

				hf.reset();

				if (ep.fpcOrdinal() != 1) {
					hf.update(FSSL3SecureParams.ClientWriteMACSecret, 0, 16);
				} else {
					hf.update(FSSL3SecureParams.ServerWriteMACSecret, 0, 16);
				}

				for (i = 0; i <= 47; i++) {
					padBuf[i] = 0x5c;
				}

				hf.update(padBuf);
				hf.update(hashVal);

				byte[][] tempTernaryArray4;
				tempTernaryArray4 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempTernaryArray4, 0);
				tempTernaryArray4[0] = hashVal;
				SBUtils.releaseArray(tempTernaryArray4);
				hashVal = tempTernaryArray4[0];
				hashVal = hf.finish();

				TSBInteger.assign(hashVal == null ? 0 : hashVal.length).fpcDeepCopy(macLen);
				SBBufferUtils.sbMove(hashVal, 0, MAC[0], macStart, TSBInteger.assign(macLen));
				byte[][] tempTernaryArray5;
				tempTernaryArray5 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempTernaryArray5, 0);
				tempTernaryArray5[0] = hashVal;
				SBUtils.releaseArray(tempTernaryArray5);
				hashVal = tempTernaryArray5[0];
			} finally {
				tempArray3 = new Object[1];
				tempArray3[0] = hf;
				SBUtils.freeAndNil(tempArray3);
				hf = (TElHashFunction) tempArray3[0];
			}

			break;
		default:
			TSBInteger.assign(0).fpcDeepCopy(macLen);
			break;
		}

		byte[][] tempTernaryArray6;
		tempTernaryArray6 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempTernaryArray6, 0);
		tempTernaryArray6[0] = padBuf;
		SBUtils.releaseArray(tempTernaryArray6);
		padBuf = tempTernaryArray6[0];
		byte[][] tempTernaryArray7;
		tempTernaryArray7 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempTernaryArray7, 0);
		tempTernaryArray7[0] = seqNumBuf;
		SBUtils.releaseArray(tempTernaryArray7);
		seqNumBuf = tempTernaryArray7[0];
		byte[][] tempTernaryArray8;
		tempTernaryArray8 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempTernaryArray8, 0);
		tempTernaryArray8[0] = recLenBuf;
		SBUtils.releaseArray(tempTernaryArray8);
		recLenBuf = tempTernaryArray8[0];

	}
}
