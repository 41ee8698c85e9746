package obnorix.SSLClient;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBTLS13SecrecyLevel;
import obnorix.SSLCommon.TSSL3ContentType;
import obnorix.SSLCommon.TSSL3HandshakeType;

public class TElSSLClient extends TElSSLClass {
	protected byte[] FTLS1ClientWriteIV;
	protected byte[] FTLS1ServerWriteIV;
	protected TElClientSSLExtensions FExtensions;
	protected boolean FEarlyDataDelivered;
	protected TElStream FEarlyData;
	protected byte[] FTLS13PSKSecret;
	protected int FTLS1ClientEpoch;
	protected long FTLS1ClientSeqNum;
	protected long FTLS1ServerSeqNum;
	protected long FTLS1PrevClientSeqNum;
	protected byte[] FInputGCMNonce;
	protected byte[] FOutBuffer;

	protected final void tls13SendKeyUpdateRequest(boolean multicast) {
		if (!multicast) {
			FOutBuffer[9] = (byte) 0;
		} else {
			FOutBuffer[9] = (byte) 1;
		}
		tls1SendOnHandshakeLayer(TSSL3HandshakeType.htKeyUpdateRequest, FOutBuffer, 9, 1);
	}

	protected final void tls13SendEarlyData() {
		if ((FEarlyData != null) && (FExtensions.getPreSharedKey().getEnabled()) && (FExtensions.getPreSharedKey().getCount() >= 1)) {
			FTLS13PSKSecret = SBBufferUtils.cloneArray(FExtensions.getPreSharedKey().getIdentities(0).getPreSharedKey());
			tls1GetCipherSuite(FExtensions.getPreSharedKey().getIdentities(0).getCipherSuite());
			tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slEarly, true, false);
			// The chunk size is 16384 + 1024 bytes. Reading stops at the first read that returns
			// zero or less.
			byte[] buf = SBSSLCommon.sslEnvironment().getMemoryManager().getArray(16384 + 1024);
			try {
				int lBytes = 0;

				do {
					lBytes = (int) (FEarlyData.read(buf, 0, (buf != null) ? ((int) buf.length) : 0));
					if (lBytes > 0) tls13SendEncrypted(TSSL3ContentType.ctApplicationData, buf, 0, lBytes);
				} while (lBytes > 0);
			} finally {
				// The pooled buffer goes back to the memory manager even if sending throws.
				byte[][] p = new byte[][]{buf};
				SBSSLCommon.sslEnvironment().getMemoryManager().releaseArray(p);
				buf = (byte[]) (p[0]);
			}
		}
	}

	protected final void tls13SendEndOfEarlyData() {
		tls1SendOnHandshakeLayer(TSSL3HandshakeType.htEndOfEarlyData, SBUtils.emptyArray(), 0, 0);
		FEarlyDataDelivered = true;
		// The handshake keys are computed only after End-of-Early-Data has been sent. TLS 1.3
		// requires that message to travel under the early keys.
		tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slHandshake, true, false);
	}

	/**
	 * Builds a 12-byte nonce from the first 4 bytes of the client write IV and 8 fresh random
	 * bytes. The random part is also returned through incCnt[0]. An IV shorter than 4 bytes leaves
	 * the prefix zero.
	 */
	protected final byte[] tls1GenerateAEADNonce(final byte[][] incCnt) {
		byte[] bytes = new byte[0];
		incCnt[0] = (byte[]) system.fpc_setlength_dynarr_generic(incCnt[0], new byte[8], false, true);
		SBRandom.sbRndGenerate(incCnt[0], 0, (incCnt[0] != null) ? ((int) incCnt[0].length) : 0);
		bytes = (byte[]) system.fpc_setlength_dynarr_generic(bytes, new byte[12], false, true);
		if ((FTLS1ClientWriteIV != null) && ((int) FTLS1ClientWriteIV.length >= 4)) {
			SBBufferUtils.sbMove(FTLS1ClientWriteIV, 0, bytes, 0, 4);
		}
		SBBufferUtils.sbMove(incCnt[0], 0, bytes, 4, 8);
		return bytes;
	}

	protected final byte[] tls1BuildRemoteAEADNonce(byte[] nonce, int value, int len) {
		byte[] result = new byte[0];
		result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[len + 4], false, true);
		if ((FInputGCMNonce != null) && ((int) FInputGCMNonce.length >= 4)) {
			SBBufferUtils.sbMove(FInputGCMNonce, 0, result, 0, 4);
		}
		SBBufferUtils.sbMove(nonce, value, result, 4, len);
		return result;
	}

	// Builds the 12-byte nonce: four zero bytes and the 64-bit sequence number, XORed with a 12-byte IV
	protected final byte[] tls1BuildChaChaNonce(TSBRole localRole, int epoch) {
		byte[] result = new byte[0];
		int i = 0;
		long seqNum = 0L;
		if (localRole.fpcOrdinal() != 0) {
			seqNum = FTLS1ServerSeqNum;
		} else {
			if (!FUseDTLS) {
				seqNum = FTLS1ClientSeqNum;
			} else {
				// A DTLS record from an older epoch is numbered with the sequence counter saved
				// from that epoch.
				seqNum = (FTLS1ClientEpoch != epoch) ? (FTLS1PrevClientSeqNum) : (FTLS1ClientSeqNum);
			}
		}
		result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[12], false, true);
		for (i = 0; i <= 3; i++) {
			result[i] = (byte) 0;
		}
		for (i = 1; i <= 8; i++) {
			// The sequence number is stored big-endian in bytes 4..11, so seqNum 1 gives
			// result[11] = 1.
			result[i + 3] = (byte) ((int) (seqNum >>> ((8 - i) * 8)) & 0xff);
		}
		// The XOR is applied only with an exactly 12-byte IV. Otherwise the bare counter is
		// returned.
		if ((localRole.fpcOrdinal() == 0) && (FTLS1ClientWriteIV != null) && ((int) FTLS1ClientWriteIV.length == 12)) {
			int e = 11;
			for (i = 0; i <= e; i++) {
				result[i] = (byte) (((result[i] & 0xff) ^ (FTLS1ClientWriteIV[i] & 0xff)) & 0xff);
			}
		} else if (localRole.fpcOrdinal() == 1) {
			// The input nonce takes precedence over the server write IV.
			if ((FInputGCMNonce != null) && ((int) FInputGCMNonce.length == 12)) {
				int e = 11;
				for (i = 0; i <= e; i++) {
					result[i] = (byte) (((result[i] & 0xff) ^ (FInputGCMNonce[i] & 0xff)) & 0xff);
				}
			} else if ((FTLS1ServerWriteIV != null) && ((int) FTLS1ServerWriteIV.length == 12)) {
				int e = 11;
				for (i = 0; i <= e; i++) {
					result[i] = (byte) (((result[i] & 0xff) ^ (FTLS1ServerWriteIV[i] & 0xff)) & 0xff);
				}
			}
		}
		return result;
	}

	// Additional data: sequence number, content type, protocol version and record length
	protected final byte[] tls1GenerateAEADAdditionalData(TSBRole localRole, TSSL3ContentType contentType, int recordLen, int epoch) {
		byte[] result = new byte[0];
		long seqNum = 0L;
		if (localRole.fpcOrdinal() != 0) {
			seqNum = FTLS1ServerSeqNum;
		} else {
			if (!FUseDTLS) {
				seqNum = FTLS1ClientSeqNum;
			} else {
				seqNum = (FTLS1ClientEpoch != epoch) ? (FTLS1PrevClientSeqNum) : (FTLS1ClientSeqNum);
			}
		}
		result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[13], false, true);
		for (int i = 1; i <= 8; i++) {
			result[i - 1] = (byte) ((int) (seqNum >>> ((8 - i) * 8)) & 0xff);
		}
		// Ordinals 0..4 map to record types 20..24. Any other ordinal leaves byte 8 zero.
		switch (contentType.fpcOrdinal()) {
			case 0:
				result[8] = (byte) 20;
				break;
			case 1:
				result[8] = (byte) 21;
				break;
			case 2:
				result[8] = (byte) 22;
				break;
			case 3:
				result[8] = (byte) 23;
				break;
			case 4:
				result[8] = (byte) 24;
				break;
		}
		if ((!FUseDTLS) || (((getOptions() & (2)) & 0xFFFF) != (2))) {
			result[9] = (byte) (FSSLVersion.Major & 0xff);
			result[10] = (byte) (FSSLVersion.Minor & 0xff);
		} else {
			result[9] = (byte) 3;
			result[10] = (byte) 1;
		}
		// The length is stored big-endian, so 1000 gives 0x03, 0xE8.
		result[11] = (byte) (((recordLen) >> (8)) & 0xff);
		result[12] = (byte) ((recordLen) & 0xff);
		return result;
	}
}
