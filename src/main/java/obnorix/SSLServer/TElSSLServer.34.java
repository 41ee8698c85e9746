package obnorix.SSLServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBPoly1305Mode;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;

public class TElSSLServer extends TElSSLClass 
{
	protected TElSessionPool FSessionPool;
	protected TElCustomCertStorage FClientCerts;
	protected TElSymmetricCrypto FOutputCrypto;
	protected long FServerSeqNum;
	protected byte[] FTLS13ClientTrafficSecret;
	protected byte[] FTLS13ServerTrafficSecret;
	protected byte[] FSessionTicket;
	protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();
	protected boolean FError = false;
	
	protected final void tls1SendNewSessionTicket() {
		byte[] bcert = new byte[0];
		byte[] rnd = new byte[0];
		byte[] encrypted = new byte[0];
		byte[] ivArr = new byte[0];
		byte[] pt = new byte[0];
		int i, i2;
		int ts = 0;
		int nst = 0;
		// The random pad length is 0..127 and is stored in its own first byte, so the pad and its
		// length prefix together take i + 1 bytes.
		i = SBRandom.sbRndGenerate(128);
		rnd = (byte[])system.fpc_setlength_dynarr_generic(rnd, new byte[i + 1], false, true);
		rnd[0] = (byte)(((byte)(i)) & 0xFF);
		SBRandom.sbRndGenerate(rnd, 1, i);
		
		// Server Version
		byte[] outArr = (byte[])system.fpc_setlength_dynarr_generic(rnd, new byte[i + 6], false, true);
		outArr[i + 1] = (byte)(((byte)(FSSLVersion.Major)) & 0xFF);
		outArr[i + 2] = (byte)(((byte)(FSSLVersion.Minor)) & 0xFF);
		// Cipher Suite
		outArr[i + 3] = (byte)(((byte)(FTLS1SecureParams.CipherSuite.first)) & 0xFF);
		outArr[i + 4] = (byte)(((byte)(FTLS1SecureParams.CipherSuite.second)) & 0xFF);
		// Compression Algorithm
		outArr[i + 5] = (byte)(((byte)(FCompressionAlgorithm)) & 0xFF);
		// Master Secret
		outArr = (byte[])system.fpc_setlength_dynarr_generic(outArr, new byte[i + 54], false, true);
		SBBufferUtils.sbMove(FTLS1SecureParams.MasterSecret, 0, outArr, i + 6, 48);
		
		// Certificates
		nst = i + 55;
		outArr = (byte[])system.fpc_setlength_dynarr_generic(outArr, new byte[nst], false, true);
		// One flag byte tells whether a client certificate list follows, so an empty store adds
		// only that byte.
		if (FClientCerts.getCount() == 0)
			outArr[i + 54] = ((byte)(0)); // no client certificates
		else {
			outArr[i + 54] = ((byte)(1)); // client certificate list follows
			int icstart;
			icstart = 0;
			i2 = FClientCerts.getCount() - 1;
			if (i2 >= 0) {
				i = -1;
				do {
					i++;
					// the first call, with a zero size, only reports the size needed
					int[] certSize = {0};
					byte[][] certHolder = {pt};
					FClientCerts.getCertificate(i).saveToBuffer(certHolder, certSize);
					// Each certificate is written with a 3-byte big-endian length, and icstart
					// moves past length and body, e.g. a 1000-byte certificate moves it by 1003.
					bcert = (byte[])system.fpc_setlength_dynarr_generic(bcert, new byte[certSize[0] + icstart + 3], false, true);
					pt = (byte[])system.fpc_setlength_dynarr_generic(certHolder[0], new byte[certSize[0]], false, true);
					certHolder = new byte[][] {pt};
					FClientCerts.getCertificate(i).saveToBuffer(certHolder, certSize);
					pt = certHolder[0];
					bcert = (byte[])system.fpc_setlength_dynarr_generic(bcert, new byte[certSize[0] + icstart + 3], false, true);
					// length of the certificate
					bcert[icstart] = (byte)((int)(((byte)(certSize[0] >>> 16)) & 0xFF));
					bcert[icstart + 1] = (byte)((int)(((byte)(certSize[0] >>> 8)) & 0xFF));
					bcert[icstart + 2] = (byte)((int)(((byte)(certSize[0])) & 0xFF));
					// the certificate itself
					SBBufferUtils.sbMove(pt, 0, bcert, icstart + 3, certSize[0]);
					icstart += 3 + certSize[0];
				} while(!(i2 <= i));
			}
			
			// client certificate list length
			outArr = (byte[])system.fpc_setlength_dynarr_generic(outArr, new byte[nst + 3 + bcert.length], false, true);
			// The whole certificate list also gets a 3-byte big-endian length ahead of it.
			outArr[nst] = (byte)((int)(((byte)(bcert.length >>> 16)) & 0xFF));
			outArr[nst + 1] = (byte)((int)(((byte)(bcert.length >>> 8)) & 0xFF));
			outArr[nst + 2] = (byte)(((byte)(bcert.length)) & 0xFF);
			// copy the client certificate list
			SBBufferUtils.sbMove(bcert, 0, outArr, nst + 3, bcert.length);
			nst += 3 + bcert.length;
		}
		// timestamp
		i = SBSSLCommon.getSecondsCount() ;
		outArr = (byte[])system.fpc_setlength_dynarr_generic(outArr, new byte[nst + 4], false, true);
		outArr[nst] = (byte)((int)(((byte)(i >>> 24)) & 0xFF));
		outArr[nst + 1] = (byte)((int)(((byte)(i >>> 16)) & 0xFF));
		outArr[nst + 2] = (byte)((int)(((byte)(i >>> 8)) & 0xFF));
		outArr[nst + 3] = (byte)(((byte)(i)) & 0xFF);
		nst += 4;
		
		// A second random pad, again 0..127 bytes with a 1-byte length prefix, ends the plaintext
		// before the MAC.
		ts = SBRandom.sbRndGenerate(128);
		outArr = (byte[])system.fpc_setlength_dynarr_generic(outArr, new byte[nst + ts + 1], false, true);
		outArr[nst] = (byte)(((byte)(ts)) & 0xFF);
		SBRandom.sbRndGenerate(outArr, nst + 1, ts);
		nst += ts + 1;
		
		// The ticket starts as 32 random bytes; bytes 16..31 serve as the CBC IV, and the whole 32
		// bytes are fed into the MAC before the plaintext.
		SBRandom.sbRndGenerate(FSessionTicket = (byte[])system.fpc_setlength_dynarr_generic(FSessionTicket, new byte[32], false, true), 0, 32);
		
		byte[] iv = (byte[])system.fpc_setlength_dynarr_generic(ivArr, new byte[16], false, true);
		SBBufferUtils.sbMove(FSessionTicket, 16, iv, 0, 16);
		
		byte[] mac;
		TElHMACKeyMaterial material = new TElHMACKeyMaterial(null);
		try {
			material.setKey(FSessionPool.getStatelessHMACKey());
			TElHashFunction func = new TElHashFunction(29441, material);
			try {
				func.update(FSessionTicket, 0, FSessionTicket != null ? FSessionTicket.length : 0);
				func.update(outArr, 0, outArr != null ? outArr.length : 0);
				mac = func.finish();
			}
			finally{
				SBUtils.freeAndNil(new Object[] {func});
			}
		}
		finally{
			SBUtils.freeAndNil(new Object[] {material});
		}
		
		// Only the first 20 bytes of the HMAC are appended to the plaintext, so the pool's HMAC
		// must give at least 20 bytes.
		outArr = (byte[])system.fpc_setlength_dynarr_generic(outArr, new byte[nst + 20], false, true);
		SBBufferUtils.sbMove(mac, 0, outArr, nst, 20);
		
		int encLen;
		TElSymmetricKeyMaterial encKey = new TElSymmetricKeyMaterial(null);
		try {
			encKey.setKey(FSessionPool.getStatelessSymmetricKey());
			encKey.setIV(iv);
			TElAESSymmetricCrypto enc = new TElAESSymmetricCrypto(28677, TSBSymmetricCryptoMode.cmCBC, null);
			try {
				enc.setKeyMaterial(encKey);
				enc.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
				i = outArr != null ? outArr.length : 0;
				// the first call, with a zero size, only reports the size needed
				byte[][] encHolder = {encrypted};
				// With PKCS5 padding the ciphertext grows to the next full 16-byte block, so its
				// size is taken from the first call, not from the plaintext length.
				int encSize = enc.encrypt(outArr, 0, i, encHolder, 0, 0);
				encHolder[0] = (byte[])system.fpc_setlength_dynarr_generic(encHolder[0], new byte[encSize], false, true);
				encLen = enc.encrypt(outArr, 0, i, encHolder, 0, encSize);
				encrypted = (byte[])system.fpc_setlength_dynarr_generic(encHolder[0], new byte[encLen], false, true);
			}
			finally{
				SBUtils.freeAndNil(new Object[] {enc});
			}
		}
		finally{
			SBUtils.freeAndNil(new Object[] {encKey});
		}
		
		int ticketLen = FSessionTicket != null ? FSessionTicket.length : 0;
		// The final ticket is the 32 random bytes followed by the ciphertext.
		SBBufferUtils.sbMove(encrypted, 0, FSessionTicket = (byte[])system.fpc_setlength_dynarr_generic(FSessionTicket, new byte[ticketLen + encLen], false, true), ticketLen, encLen);
		
		// The message body is a 4-byte field left as zero, a 2-byte ticket length, and then the
		// ticket, so a ticket over 65535 bytes would have its length cut short.
		byte[] msg = (byte[])system.fpc_setlength_dynarr_generic(bcert, new byte[6 + (FSessionTicket != null ? FSessionTicket.length : 0)], false, true);
		
		// four zero bytes, then the 2-byte ticket length
		msg[0] = 0;
		msg[1] = 0;
		msg[2] = 0;
		msg[3] = 0;
		msg[4] = (byte)(((byte)((FSessionTicket != null ? FSessionTicket.length : 0) >>> 8)) & 0xFF);
		msg[5] = (byte)(((byte)(FSessionTicket != null ? FSessionTicket.length : 0)) & 0xFF);
		int _toff = 6;
		int _tlen = (FSessionTicket != null ? FSessionTicket.length : 0);
		for (int _i = 0; _i < _tlen; _i++)
		{
			msg[_toff + _i] = FSessionTicket[_i];
		}
		// Handshake type 4 carries the new session ticket.
		tls1SendOnHandshakeLayer(4, msg, 0, msg != null ? msg.length : 0);
		SBUtils.releaseArray(new byte[][] {msg});
		SBUtils.releaseArray(new byte[][] {outArr});
		SBUtils.releaseArray(new byte[][] {encrypted});
		SBUtils.releaseArray(new byte[][] {mac});
		SBUtils.releaseArray(new byte[][] {iv});
		SBUtils.releaseArray(new byte[][] {pt});
	}
	
	
	
	
	protected final void sslSendAlertAndClose(int fatal, int descriptor, boolean iserror, boolean iscritical, boolean raiseev)
	{
		tls1SendServerAlert(fatal, descriptor);
		// The alert is sent before the error is reported, so the peer gets it before the
		// connection is closed.
		doError(SBSSLServer.convertAlertDescriptionToErrorCode2(descriptor), iserror, iscritical);
		// A non-error close only raises the close event when raiseev is set; an error always
		// closes with crError and sets FError.
		if (!iserror) {
			if (raiseev)
				doCloseConnection(TSBCloseReason.crClose);
		}
		else {
			doCloseConnection(TSBCloseReason.crError);
			FError = true;
		}
	}
	
	
	protected final byte[] tls13PrepareAEADNonce(long seqNum, byte[] IV) 
	{
		byte[] result = new byte[0];
		
		// An IV shorter than 8 bytes cannot hold the sequence number, and an IV whose length
		// differs from the suite's IV size cannot be XORed byte for byte, so both cases yield an
		// empty nonce.
		if (((FTLS1SecureParams.CipherSuite.IVSize & 0xFF) < 8) || 
				((IV != null ? IV.length : 0) != (FTLS1SecureParams.CipherSuite.IVSize & 0xFF)))
			return SBUtils.emptyArray();
		
		result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[FTLS1SecureParams.CipherSuite.IVSize & 0xFF], false, true);
		SBBufferUtils.fillChar(result, result != null ? result.length : 0, (byte)0, 0);
		
		// The 64-bit sequence number fills the last 8 bytes big-endian; with a 12-byte IV the
		// first 4 bytes stay zero before the XOR, so sequence 1 gives an IV whose last byte is
		// flipped.
		result[(FTLS1SecureParams.CipherSuite.IVSize & 0xFF) - 1] = (byte)(((byte)seqNum) & 0xFF);
		result[(FTLS1SecureParams.CipherSuite.IVSize & 0xFF) - 2] = (byte)((int)(((byte)(seqNum >>> 8)) & 0xFF));
		result[(FTLS1SecureParams.CipherSuite.IVSize & 0xFF) - 3] = (byte)((int)(((byte)(seqNum >>> 16)) & 0xFF));
		result[(FTLS1SecureParams.CipherSuite.IVSize & 0xFF) - 4] = (byte)((int)(((byte)(seqNum >>> 24)) & 0xFF));
		result[(FTLS1SecureParams.CipherSuite.IVSize & 0xFF) - 5] = (byte)((int)(((byte)(seqNum >>> 32)) & 0xFF));
		result[(FTLS1SecureParams.CipherSuite.IVSize & 0xFF) - 6] = (byte)((int)(((byte)(seqNum >>> 40)) & 0xFF));
		result[(FTLS1SecureParams.CipherSuite.IVSize & 0xFF) - 7] = (byte)((int)(((byte)(seqNum >>> 48)) & 0xFF));
		result[(FTLS1SecureParams.CipherSuite.IVSize & 0xFF) - 8] = (byte)((int)(((byte)(seqNum >>> 56)) & 0xFF));
		
		for (int i = 0; i <= (FTLS1SecureParams.CipherSuite.IVSize & 0xFF) - 1; i++)
			result[i] = (byte)(((byte)(result[i] ^ IV[i])) & 0xFF);
		
		return result;
	}
	
	
	
	
	
	protected final void tls13UpdateInboundKeys()
	{
		int digest = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1SecureParams.CipherSuite.DigestAlgorithm);
		// The client traffic secret is replaced by one derived from itself, so a second update
		// derives from the first, and the new secret has the digest's length in bytes.
		FTLS13ClientTrafficSecret = hkdfExpandLabel(digest, FTLS13ClientTrafficSecret, SBStrUtils.strToUTF8("traffic upd"), 
				SBUtils.emptyArray(), // context
				TElHashFunction.getDigestSizeBits(TElHashFunction.class, digest, null) >>> 3);
		
		// Only inbound keys change here; the empty server secret and the flags leave the outbound
		// direction unchanged.
		tls13DeriveApplyEncryptionKeys(digest, 
				FTLS13ClientTrafficSecret, // client key
				SBUtils.emptyArray(), 
				true, false);
	}
	
	
	protected final void tls13UpdateOutboundKeys()
	{
		int digest = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1SecureParams.CipherSuite.DigestAlgorithm);
		FTLS13ServerTrafficSecret = hkdfExpandLabel(digest, FTLS13ServerTrafficSecret, SBStrUtils.strToUTF8("traffic upd"), 
				SBUtils.emptyArray(), // context
				TElHashFunction.getDigestSizeBits(TElHashFunction.class, digest, null) >>> 3);
		
		// Only outbound keys change here; the inbound direction keeps its keys.
		tls13DeriveApplyEncryptionKeys(digest, 
				SBUtils.emptyArray(), // client key
				FTLS13ServerTrafficSecret, false, true);
	}
	
	
	protected final void tls13EncryptRecord(byte[] srcBuf, int srcOffset, int srcSize, byte[][] dstBuf, 
			int dstOffset, TSBInteger dstSize)
	{
		int outputLen = 0;
		// Additional data is the 5-byte record header: outer type 23, version bytes 3,3 and the
		// ciphertext length including the tag, e.g. 100 plaintext bytes with a 16-byte tag give
		// 0x00 0x74.
		byte[] ad = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[5], false, true);
		ad[0] = 23; // type
		ad[1] = 3; // version is always 0x0303
		ad[2] = 3;
		ad[3] = 0;
		ad[4] = 0; // 2-bytes length
		// With no output cipher the record cannot be sealed, so the connection is closed as an
		// error instead.
		if (FOutputCrypto == null)
		{
			doError(73734, true, false);
			doCloseConnection(TSBCloseReason.crError);
			return;
		}
		// Mode ordinal 7 takes the ChaCha20-Poly1305 path, where the cast to the ChaCha20-Poly1305
		// class relies on this check.
		if (FOutputCrypto.getMode().fpcOrdinal() == 7) // ChaCha20-Poly1305
		{
			// The header length must count the tag, because the tag is written after the
			// ciphertext and sent in the same record.
			outputLen = srcSize + 16;
			ad[3] = (byte)(((byte)(outputLen >>> 8)) & 0xFF); // 2-bytes length
			ad[4] = (byte)(((byte)(outputLen)) & 0xFF);
			
			byte[] nonce = tls13PrepareAEADNonce(FServerSeqNum, FTLS1SecureParams.ServerWriteIV);
			
			FOutputCrypto.setTagSize(16);
			FOutputCrypto.setNonce(nonce);
			TElAEADChaCha20Poly1305SymmetricCrypto crypt = (TElAEADChaCha20Poly1305SymmetricCrypto)FOutputCrypto;
			crypt.setAAD(ad);
			crypt.setPoly1305Mode(TSBPoly1305Mode.pmDefault);
			
			// dstSize is seeded with srcSize as the room given to encryptUpdate, then holds the
			// bytes written, and the tag goes right after them.
			TSBInteger.assign(srcSize).fpcDeepCopy(dstSize);
			TSBInteger.assign(FOutputCrypto.encryptUpdate(srcBuf, srcOffset, srcSize, dstBuf, dstOffset, TSBInteger.assign(dstSize))).fpcDeepCopy(dstSize);
			// append the tag after the ciphertext
			for (int i = 0; i <= FOutputCrypto.getTagSize() - 1; i++)
				dstBuf[0][dstOffset + dstSize.value + i] = (byte)(((byte)(crypt.getTag_2()[i])) & 0xFF);
			TSBInteger.plus(dstSize, FOutputCrypto.getTagSize()).fpcDeepCopy(dstSize);
		}
		else
		{
			// Encrypt algorithm ordinal 17 uses an 8-byte tag; the tag size is set before
			// outputLen, so the header length matches the tag that is produced.
			if (FTLS1SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 17) // 8-byte tag
				FOutputCrypto.setTagSize(8);
			else
				FOutputCrypto.setTagSize(16);
			
			outputLen = srcSize + FOutputCrypto.getTagSize();
			ad[3] = (byte)(((byte)(outputLen >>> 8)) & 0xFF); // 2-bytes length
			ad[4] = (byte)(((byte)(outputLen)) & 0xFF);
			byte[] nonce = tls13PrepareAEADNonce(FServerSeqNum, FTLS1SecureParams.ServerWriteIV);
			
			FOutputCrypto.setNonce(nonce);
			
			// first pass with a zero output size at offset 0, then the real pass at dstOffset
			TSBInteger.assign(0).fpcDeepCopy(dstSize);
			TSBInteger.assign(FOutputCrypto.encryptAEAD(
					ad, 0, ad != null ? ad.length : 0, 
					srcBuf, srcOffset, srcSize,
					dstBuf, 0, TSBInteger.assign(dstSize))).fpcDeepCopy(dstSize);
			TSBInteger.assign(FOutputCrypto.encryptAEAD(
					ad, 0, ad != null ? ad.length : 0, 
					srcBuf, srcOffset, srcSize,
					dstBuf, dstOffset, TSBInteger.assign(dstSize))).fpcDeepCopy(dstSize);
		}
		// The sequence number advances only after a record is encrypted, so every record gets a
		// fresh nonce; the early return for a missing cipher leaves it unchanged.
		FServerSeqNum++;
	}
	
}
