package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBPoly1305Mode;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSSL3ContentType;

public class TElSSLClient extends TElSSLClass
{
protected byte[] FOutBuffer;

protected boolean FSecureHandshake;

protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();
protected TSSL3CipherSuite FTLS1PrevCipherSuite = new TSSL3CipherSuite();

protected int FMaxFragmentLength;
protected TSSL3State FTLS1State;
protected TElSymmetricCrypto FOutputCrypto;
protected TElSymmetricCrypto FPrevOutputCrypto;
protected TSSL3ContentType FTLS1RecordType;
protected long FTLS1ClientSeqNum;
protected long FTLS1PrevClientSeqNum;
protected boolean FNegotiationFailed;

protected byte[] FDecBuffer;
// Current DTLS epoch for server
protected int FTLS1ServerEpoch;
// Current DTLS epoch for client
protected int FTLS1ClientEpoch;
// Epoch for last received packet
protected int FTLS1LastPacketEpoch;

protected final void tls1SendEncrypted(TSSL3ContentType contentType, byte[] buffer, int offset, int length, int epoch) {
	byte[] mac = new byte[0];
	byte[] IV = new byte[0];
	byte[] padding = new byte[0];
	int macSize = 0;
	int totalSize = 0;
	long currentSeqNum = 0;
	TElSymmetricCrypto currentOutputCrypto = null;
	TSBDigestAlgorithm digestAlgorithm = TSBDigestAlgorithm.daNULL;
	boolean aeadCipher = false;
	try {
	
	if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendEncrypted", SBStrUtils.intToStr(length));
	}
	
	// While FSecureHandshake is set, only the handshake message whose type byte at FOutBuffer[5]
	// matches SSL3HandshakeTypes[9] goes under the new suite; everything else still uses the
	// previous suite.
	if (FSecureHandshake) {
		// using cipher suite corresponding to the sending data
		if (contentType.fpcOrdinal() == 2) {
			if ((int)(FOutBuffer[5] & 0xFF) == (SBSSLClient.SSL3HandshakeTypes[9] & 0xFF)) {
				digestAlgorithm = FTLS1CurrentCipherSuite.DigestAlgorithm;
				aeadCipher = FTLS1CurrentCipherSuite.AEADCipher;
			}
			else {
				digestAlgorithm = FTLS1PrevCipherSuite.DigestAlgorithm;
				aeadCipher = FTLS1PrevCipherSuite.AEADCipher;
			}
		}
		else {
			digestAlgorithm = FTLS1PrevCipherSuite.DigestAlgorithm;
			aeadCipher = FTLS1PrevCipherSuite.AEADCipher;
		}
	}
	else {
		digestAlgorithm = FTLS1CurrentCipherSuite.DigestAlgorithm;
		aeadCipher = FTLS1CurrentCipherSuite.AEADCipher;
	}
	
	// The buffer is sized for the largest digest; tls1CalculateMACData reports the real size
	// through macSize.
	mac = new byte[SBSSLClient.TLS1MaxDigestSize];
	macSize = SBSSLClient.TLS1MaxDigestSize;
	
	// plain sending only outside of the protected states and not over DTLS
	if (!((FTLS1State.fpcOrdinal() == 12) || (FTLS1State.fpcOrdinal() == 8) || (FSecureHandshake)) && !(FUseDTLS)) {
		tls1SendOnRecordLayer(contentType, buffer, offset, length, epoch);
	}
	else {
		// The size check uses the uncompressed length. Larger payloads are handed to
		// tls1SendFragmented instead.
		if (FMaxFragmentLength >= length) {
			if (FCompressionAlgorithm == 1) {
				FCompressionResult = new byte[0];
				// On failure a fatal alert is sent and the connection closed; nothing of this
				// payload is sent.
				if (!tls1Compress(buffer, offset, length)) {
					tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adInternalError);
					FNegotiationFailed = true;
					doError(73733, true, false);
					doCloseConnection(TSBCloseReason.crError);
					
					return;
				}
				// A null compression result is sent as an empty record.
				if (FCompressionResult != null) {
					length = FCompressionResult.length;
				}
				else {
					length = 0;
				}
				
				buffer = FCompressionResult;
				offset = 0;
			}
			
			// AEAD suites authenticate through the tag, so no separate MAC is added and macSize
			// stays 0.
			if ((digestAlgorithm.fpcOrdinal() != 0) && !(aeadCipher)) {
				if (!FUseDTLS) {
					currentSeqNum = FTLS1ClientSeqNum;
				}
				else {
					// In DTLS, a record for an epoch other than the current client epoch uses the
					// previous sequence number. It also uses FPrevOutputCrypto, selected below.
					if (FTLS1ClientEpoch != epoch) {
						currentSeqNum = FTLS1PrevClientSeqNum;
					}
					else {
						currentSeqNum = FTLS1ClientSeqNum;
					}
				}
				macSize = SBSSLClient.TLS1MaxDigestSize;
				{
					final byte[][] b_ref = new byte[1][];
					b_ref[0] = mac;
					final int[] n_ref = new int[1];
					n_ref[0] = macSize;
					tls1CalculateMACData(buffer, offset, length, contentType, TSBRole.sClient, b_ref, n_ref, epoch, currentSeqNum);
					mac = b_ref[0];
					macSize = n_ref[0];
				}
			}
			else {
				macSize = 0;
			}
			
			if (!FUseDTLS) {
				currentOutputCrypto = FOutputCrypto;
			}
			else if (FTLS1ClientEpoch == epoch) {
				currentOutputCrypto = FOutputCrypto;
			}
			else {
				currentOutputCrypto = FPrevOutputCrypto;
			}
			
			// With no cipher for this epoch, the error is raised and the connection closed without
			// sending.
			if (currentOutputCrypto == null) {
				doError(73734, true, false);
				doCloseConnection(TSBCloseReason.crError);
				
				return;
			}
			
			if (currentOutputCrypto.getMode().fpcOrdinal() == 7) {
				byte[] nonce = tls1BuildChaChaNonce(TSBRole.sClient, epoch);
				byte[] add = tls1GenerateAEADAdditionalData(TSBRole.sClient, contentType, length, epoch);
				currentOutputCrypto.setTagSize(16);
				currentOutputCrypto.setNonce(nonce);
				{
					((TElAEADChaCha20Poly1305SymmetricCrypto)currentOutputCrypto).setAAD(add);
				}
				
				{
					((TElAEADChaCha20Poly1305SymmetricCrypto)currentOutputCrypto).setPoly1305Mode(TSBPoly1305Mode.pmDefault);
				}
				
				{
					final byte[][] b_ref = new byte[1][];
					b_ref[0] = FDecBuffer;
					// FDecBuffer must hold length plus the 16-byte tag; for example, a 100-byte
					// payload becomes a 116-byte record body.
					totalSize = currentOutputCrypto.encryptUpdate(buffer, offset, length, b_ref, 0, length);
					FDecBuffer = b_ref[0];
				}
				// the tag is appended right after the ciphertext
				int i = 0;
				int iMax = currentOutputCrypto.getTagSize() - 1;
				if (iMax >= i) {
					do {
						FDecBuffer[totalSize + i] = (byte)(((TElAEADChaCha20Poly1305SymmetricCrypto)(currentOutputCrypto)).getTag_2()[(i)] & 0xFF);
						i++;
					}
					while (i <= iMax);
				}
				
				tls1SendOnRecordLayer(contentType, FDecBuffer, 0, totalSize + currentOutputCrypto.getTagSize(), epoch);
			}
			else {
				if (currentOutputCrypto.getMode().fpcOrdinal() != 5) {
					if (!(currentOutputCrypto.getIsStreamCipher())) {
						// The pad count is blockSize - (length + macSize) % blockSize, so it is
						// always 1..blockSize. Each pad byte holds count - 1. For example, block
						// 16, length 100 and MAC 20 give 120 % 16 = 8, so 8 bytes of value 7 and
						// 128 bytes in total.
						int i = (length + macSize) % currentOutputCrypto.getBlockSize();
						totalSize = currentOutputCrypto.getBlockSize() - i;
					}
					else {
						totalSize = 0;
					}
					
					padding = (byte[])system.fpc_setlength_dynarr_generic(padding, new byte[totalSize], false, true);
					for (int iMax = totalSize - 1, i = 0; i <= iMax; i++) padding[i] = (byte)(totalSize - 1 & 0xFF);
					
					totalSize = 0;
					
					// explicit random IV for block ciphers
					int ivSize;
					// For these versions a fresh random block is encrypted ahead of the data, so
					// each record starts with an unpredictable ciphertext block.
					if (((FVersion == 8) || (FVersion == 16)) && !(currentOutputCrypto.getIsStreamCipher())) {
						ivSize = currentOutputCrypto.getBlockSize();
						IV = (byte[])system.fpc_setlength_dynarr_generic(IV, new byte[ivSize], false, true);
						SBRandom.sbRndGenerate(IV, 0, ivSize);
					}
					else {
						ivSize = 0;
					}
					
					if (ivSize > 0) {
						final byte[][] b_ref = new byte[1][];
						b_ref[0] = FDecBuffer;
						totalSize = currentOutputCrypto.encryptUpdate(IV, 0, ivSize, b_ref, totalSize, ivSize + currentOutputCrypto.getBlockSize());
						FDecBuffer = b_ref[0];
					}
					
					{
						final byte[][] b_ref = new byte[1][];
						b_ref[0] = FDecBuffer;
						// Data, MAC and padding must be encrypted in this order, since the padding
						// has to end the record.
						totalSize += currentOutputCrypto.encryptUpdate(buffer, offset, length, b_ref, totalSize, length + currentOutputCrypto.getBlockSize());
						FDecBuffer = b_ref[0];
					}
					{
						final byte[][] b_ref = new byte[1][];
						b_ref[0] = FDecBuffer;
						totalSize += currentOutputCrypto.encryptUpdate(mac, 0, macSize, b_ref, totalSize, macSize + currentOutputCrypto.getBlockSize());
						FDecBuffer = b_ref[0];
					}
					{
						final byte[][] b_ref = new byte[1][];
						b_ref[0] = FDecBuffer;
						totalSize += currentOutputCrypto.encryptUpdate(padding, 0, padding.length, b_ref, totalSize, padding.length + currentOutputCrypto.getBlockSize());
						FDecBuffer = b_ref[0];
					}
					tls1SendOnRecordLayer(contentType, FDecBuffer, 0, totalSize, epoch);
				}
				else {
					byte[] nonce = null;
					byte[] additionalData = null;
					byte[] explicitNonce = new byte[0];
					int explicitNonceLen = 0;
					int additionalDataLen = 0;
					int tmpi = 0;
					{
						final byte[][] b_ref = new byte[1][];
						b_ref[0] = explicitNonce;
						nonce = tls1GenerateAEADNonce(b_ref);
						explicitNonce = b_ref[0];
					}
					explicitNonceLen = explicitNonce != null ? explicitNonce.length : 0;
					additionalData = tls1GenerateAEADAdditionalData(TSBRole.sClient, contentType, length, epoch);
					currentOutputCrypto.setTagSize(16);
					currentOutputCrypto.setNonce(nonce);
					additionalDataLen = additionalData != null ? additionalData.length : 0;
					{
						final byte[][] b_ref = new byte[1][];
						b_ref[0] = FDecBuffer;
						// The first call passes zero output capacity and yields the size in tmpi;
						// the second call writes with that size.
						tmpi = currentOutputCrypto.encryptAEAD(additionalData, 0, additionalDataLen, buffer, offset, length, b_ref, 0, 0);
						FDecBuffer = b_ref[0];
					}
					// The record body is the explicit nonce followed by ciphertext and tag, so the
					// nonce goes first and encryption writes after it.
					SBBufferUtils.sbMove(explicitNonce, 0, FDecBuffer, 0, explicitNonceLen);
					additionalDataLen = additionalData != null ? additionalData.length : 0;
					{
						final byte[][] b_ref = new byte[1][];
						b_ref[0] = FDecBuffer;
						totalSize = currentOutputCrypto.encryptAEAD(additionalData, 0, additionalDataLen, buffer, offset, length, b_ref, explicitNonceLen, tmpi);
						FDecBuffer = b_ref[0];
					}
					tls1SendOnRecordLayer(contentType, FDecBuffer, 0, totalSize + explicitNonceLen, epoch);
				}
			}
		}
		else {
			tls1SendFragmented(contentType, buffer, offset, length, SBUtils.emptyArray(), 0, 0, SBUtils.emptyArray(), 0, 0, true, 0);
		}
	}
} finally {
	{
		// mac, IV and padding are released on every path, including the early returns.
		final byte[][] b_ref = new byte[1][];
		b_ref[0] = mac;
		SBUtils.releaseArray(b_ref);
		mac = b_ref[0];
	}
	{
		final byte[][] b_ref = new byte[1][];
		b_ref[0] = IV;
		SBUtils.releaseArray(b_ref);
		IV = b_ref[0];
	}
	{
		final byte[][] b_ref = new byte[1][];
		b_ref[0] = padding;
		SBUtils.releaseArray(b_ref);
		padding = b_ref[0];
	}
}
}

protected final void tls1SendEncryptedHandshake(byte[] buffer1, int offset1, int length1, byte[] buffer2, int offset2, int length2, int epoch) 
{
    SBBufferUtils.sbMove(buffer1, offset1, FOutBuffer, 5, length1);
    SBBufferUtils.sbMove(buffer2, offset2, FOutBuffer, length1 + 5, length2);
	tls1SendEncrypted(TSSL3ContentType.ctHandshake, length1 + length2, 0);
}

protected final void tls13SendEncrypted(TSSL3ContentType contentType, byte[] buffer, int offset, int length) {
	TSBInteger tmpi = new TSBInteger();
	int curlen = 0;
	int curoffset = 0;
	
	// A zero length sends nothing. Each pass sends at most FMaxFragmentLength bytes of payload.
	while (length > 0) {
		curlen = (int)(SBUtils.min((long)FMaxFragmentLength, (long)length));
		SBBufferUtils.sbMove(buffer, offset + curoffset, FDecBuffer, 0, curlen);
		// The real content type is appended after the plaintext, so FDecBuffer needs
		// FMaxFragmentLength + 1 bytes.
		FDecBuffer[curlen] = (byte)(SBSSLClient.SSL3ContentTypes[contentType.fpcOrdinal()]);
		TSBInteger.assign(0).fpcDeepCopy(tmpi);
		{
			final byte[][] b_ref = new byte[1][];
			b_ref[0] = FOutBuffer;
			tls13EncryptRecord(FDecBuffer, 0, curlen + 1 , b_ref, 5, tmpi);
			FOutBuffer = b_ref[0];
		}
		
		// The outer header always carries type 23 and version 3.3; the true type travels inside
		// the encrypted part.
		FOutBuffer[0] = (byte)23;
		FOutBuffer[1] = (byte)3;
		FOutBuffer[2] = (byte)3;
		// tmpi holds the encrypted length, written big-endian; for example, 0x0123 gives bytes
		// 0x01, 0x23.
		FOutBuffer[3] = (byte)((int)(TSBInteger.assign(TSBInteger.and(TSBInteger.shr(tmpi, 8), 0xFF))) & 0xFF);
		FOutBuffer[4] = (byte)((int)(TSBInteger.assign(TSBInteger.and(tmpi, 0xFF))) & 0xFF);
		
		// The 5-byte header plus the encrypted record are sent together.
		doSend(FOutBuffer, 0, (int)(TSBInteger.assign(TSBInteger.plus(tmpi, 5))));
		length -= curlen;
		curoffset += curlen;
	}
}

protected final void dtlsParseOnRecordLayer(final byte[][] buffer, int offset, int count, TSSL3ContentType contentType)
{
    int len = 0;
    int realOffset = 0;
    int realCount = 0;
    long seqNum = 0;

    // A DTLS record header is 13 bytes, so a remainder shorter than that is left unparsed.
    while (count >= 13)
    {
        // Parsing stops at the first record whose version bytes differ from FSSLVersion, and
        // everything after it is dropped.
        if ((buffer[0][offset+1] & 0xFF) != (FSSLVersion.Major & 0xFF))
            break;
        if ((buffer[0][offset+2] & 0xFF) != (FSSLVersion.Minor & 0xFF))
            break;

        // An unrecognised type byte leaves FTLS1RecordType as it was for the previous record.
        switch (buffer[0][offset] & 0xFF)
        {
            case 20:
                FTLS1RecordType = TSSL3ContentType.ctChangeCipherSpec;
                break;
            case 21:
                FTLS1RecordType = TSSL3ContentType.ctAlert;
                break;
            case 22:
                FTLS1RecordType = TSSL3ContentType.ctHandshake;
                break;
            case 23:
                FTLS1RecordType = TSSL3ContentType.ctApplicationData;
                break;
            case 24:
                FTLS1RecordType = TSSL3ContentType.ctHeartbeat;
                break;
        }

        contentType = FTLS1RecordType;
        // Epoch is big-endian in header bytes 3-4; for example 0x00 0x02 gives epoch 2.
        int epoch = (((buffer[0][offset+3] & 0xFF) << 8) | (buffer[0][offset+4] & 0xFF));
        seqNum = ((long)(buffer[0][offset+6] & 0xFF) & 0xFFFFFFFFL) |
                ((long)(buffer[0][offset+5] & 0xFF) << (8 + 8 + 8 + 8 + 8)) |
                (((long)((buffer[0][offset+7] & 0xFF) << (8 + 8 + 8))) & 0xFFFFFFFFL) |
                (((long)((buffer[0][offset+8] & 0xFF) << (8 + 8))) & 0xFFFFFFFFL) |
                (((long)((buffer[0][offset+9] & 0xFF) << 8)) & 0xFFFFFFFFL) |
                ((long)(buffer[0][offset+10] & 0xFF));
        // Record body length is big-endian in bytes 11-12; for example 0x01 0x10 gives 272.
        int len2 = (((buffer[0][offset+11] & 0xFF) << 8) | (buffer[0][offset+12] & 0xFF));

        len = 13;
        realOffset = offset + len;
        realCount = len2;

        // only records of the current or the previous epoch that were not received yet
        if (((epoch == FTLS1ServerEpoch) || (epoch == FTLS1ServerEpoch - 1))
                && !dtlsIsPacketReceived(seqNum, FTLS1ServerEpoch - 1 == epoch))
        {
            FTLS1LastPacketEpoch = epoch;

            // Previous-epoch records only update FTLS1LastPacketEpoch and are not parsed. A record
            // whose stated length runs past count is skipped.
            if ((realCount + len <= count) && (FTLS1ServerEpoch == epoch))
            {
				{
					final byte[][] b_ref = new byte[1][];
					b_ref[0] = buffer[0];
					tls1ParseOnRecordLayer(b_ref, realOffset, realCount, contentType, epoch, seqNum);
					buffer[0] = b_ref[0];
				}
            }
        }

        // The offset always advances past header and body, even for skipped records. An oversized
        // length drives count negative and ends the loop.
        count -= (realCount + len);
        offset += (realCount + len);
    }
}
}
