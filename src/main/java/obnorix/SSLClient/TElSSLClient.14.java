package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSSL3HandshakeType;

public class TElSSLClient extends TElSSLClass {
	protected TSSL3CipherSuite FSSL3CurrentCipherSuite = new TSSL3CipherSuite();
	protected TSSL3CipherSuite FSSL3PrevCipherSuite = new TSSL3CipherSuite();
	protected TSSL3State FSSL3State;
	protected TSSL3CipherSuite[] FSSL3CipherSuites;  // array of TSSL3CipherSuite;

	protected byte[] FByteHandshakeBuffer;
	protected int FByteHandshakeBufferIndex;

	protected byte[] FSSL3MasterSecret;
	protected byte[] FSSL3SessionID;
	protected byte[] FSSL3ClientRandom;
	
	protected byte[] FOutBuffer;
	
	protected TElMemoryCertStorage FClientCertificates;
	
	protected boolean FSecureHandshake;
	
	protected boolean FRenegotiating;
	
	protected TElClientSSLExtensions FExtensions;
	
	protected final void ssl3SendClientHello() {
		boolean sendFallbackSCSV;

		// TLS_FALLBACK_SCSV is added only on a fallback connection that is not a secure handshake.
		if (!FSecureHandshake && FExtensions.getFallbackConnection())
			sendFallbackSCSV = true;
		else
			sendFallbackSCSV = false;

		FOutBuffer[9] = (byte)(FSSLVersion.Major & 0xFF);
		FOutBuffer[10] = (byte)(FSSLVersion.Minor & 0xFF);

		FClientMaxVersion.Major = (byte)FSSLVersion.Major;
		FClientMaxVersion.Minor = (byte)FSSLVersion.Minor;

		int i;
		int j = 0;
		// The random is kept in FSSL3ClientRandom as well as written at offsets 11..42, because
		// the same bytes are needed later.
		for (i = 0; i < 32; i++) {
			j = i;
			FSSL3ClientRandom[i] = (byte)(SBRandom.sbRndGenerate(0) & 0xFF);
			FOutBuffer[j + 12 - 1] = (byte)(FSSL3ClientRandom[i] & 0xFF);
		}

		int L;
		if (!FRenegotiating) {
			FOutBuffer[43] = 0;
			L = 0;
		} else {
			// The session ID is sent only when renegotiating. A first handshake always offers an
			// empty one (length byte 0, L = 0).
			FOutBuffer[43] = (byte)((FSSL3SessionID != null ? FSSL3SessionID.length : 0) & 0xFF);
			for (i = 0; i <= (FSSL3SessionID != null ? FSSL3SessionID.length : 0) - 1; i++)
				FOutBuffer[i + 45 - 1] = (byte)(FSSL3SessionID[i] & 0xFF);
			L = FSSL3SessionID != null ? FSSL3SessionID.length : 0;
		}

		int L2;
		if (FSSL3CipherSuites != null)
			L2 = FSSL3CipherSuites.length;
		else
			L2 = 0;
		// Each suite takes two bytes on the wire, so L2 is the byte length of the list.
		L2 = (L2 << 1) & 0xFFFF;

		// This adds two bytes to the list length when the SCSV is appended after the real suites.
		int renegIndex = sendFallbackSCSV ? 2 : 0;
		// length of the cipher suite list in bytes
		j = renegIndex + L2;
		FOutBuffer[45 - 1 + L] = (byte)((j >>> (8)) & 0xFF);
		FOutBuffer[46 - 1 + L] = (byte)(j & 0xFF);

		for (i = 0; i <= (L2 >>> (1)) - 1; i++) {
			FOutBuffer[47 - 1 + L + (i << 1)] = (byte)(FSSL3CipherSuites[i].First & 0xFF);
			FOutBuffer[48 - 1 + L + (i << 1)] = (byte)(FSSL3CipherSuites[i].Second & 0xFF);
		}
		if (sendFallbackSCSV) {
			// TLS_FALLBACK_SCSV
			FOutBuffer[47 - 1 + L + L2] = 0x56;
			FOutBuffer[48 - 1 + L + L2] = 0;
		}
		// From here on, j is the byte length of the whole suite list, SCSV included. It positions
		// the compression fields.
		j = (L2 + renegIndex) & 0xFFFF;

		// one compression method: null
		FOutBuffer[47 - 1 + L + j] = 1;
		FOutBuffer[48 - 1 + L + j] = 0;

		FSSL3State = TSSL3State.st3ClientHelloSent;

		if (FSecureHandshake)
			FSSL3CurrentCipherSuite.fpcDeepCopy(FSSL3PrevCipherSuite);

		// The body starts at offset 9 and is 2 version + 32 random + 1 session ID length + L + 2
		// suite list length + j + 2 compression = 39 + j + L bytes. For example, 10 suites with no
		// session ID and no SCSV give j = 20 and 59 bytes.
		ssl3SendOnHandshakeLayer(TSSL3HandshakeType.htClientHello, FOutBuffer, 9, 39 + j + L);
	}

	protected final void ssl3SendClientCertificate() {
		int i;
		int j;
		int L;
		int certSize;
		byte[] Bin;
		// With no client certificate, this sends a warning no_certificate alert instead of an
		// empty Certificate message.
		if (FClientCertificates.getCount() <= 0) {
			ssl3SendAlert(TSBAlertLevel.alWarning, TSBAlertDescription.adNoCertificate);
		} else {
			L = 0;
			// Each entry takes its size plus a 3-byte length prefix. For certificates of 1000 and
			// 500 bytes, L = 1506 and the body is 3 + 1506 = 1509 bytes.
			for (i = 0; i <= FClientCertificates.getCount() - 1; i++)
				L += (FClientCertificates.getCertificate(i).getCertificateSize() + 3);

			FOutBuffer[9] = (byte)((L >>> (16)) & 0xFF);
			FOutBuffer[10] = (byte)((L >>> (8)) & 0xFF);
			FOutBuffer[11] = (byte)(L & 0xFF);

			j = 3;
			for (i = 0; i <= FClientCertificates.getCount() - 1; i++) {
				certSize = FClientCertificates.getCertificate(i).getCertificateSize();

				FOutBuffer[9 + j] = (byte)((certSize >>> (16)) & 0xFF);
				FOutBuffer[10 + j] = (byte)((certSize >>> (8)) & 0xFF);
				FOutBuffer[11 + j] = (byte)(certSize & 0xFF);
				j += 3;

				Bin = FClientCertificates.getCertificate(i).getCertificateBinary();
				SBBufferUtils.sbMove(Bin, 0, FOutBuffer, 9 + j, certSize);
				j += certSize;
			}

			ssl3SendOnHandshakeLayer(TSSL3HandshakeType.htCertificate, FOutBuffer, 9, 3 + L);
		}
	}
	
	protected final void ssl3SendCertificateVerify() {
		byte[] buf = new byte[] { };
		byte[] dgstMD5 = new byte[] { };
		byte[] dgstSHA1 = new byte[] { };
		byte[] MasterSecret = new byte[] { };
		try {
			MasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(MasterSecret, new byte[48], false, true);
			buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[36], false, true);
			ssl3PreCalculateKeys();
			TElHashFunction HashMD5 = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
			TElHashFunction HashSHA1 = new TElHashFunction(28929, (TElCustomCryptoProvider)null);

			try {
				HashMD5.update(FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);
				HashMD5.update(FSSL3MasterSecret, 0, 48);

				HashSHA1.update(FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);
				HashSHA1.update(FSSL3MasterSecret, 0, 48);

				// This is the inner hash: handshake messages, master secret, then 0x36 padding. It
				// uses 48 pad bytes for HashMD5 and 40 for HashSHA1.
				for (int n = 0; n <= 47; n++) {
					MasterSecret[n] = 0x36;
				}
				HashMD5.update(MasterSecret, 0, 48);
				HashSHA1.update(MasterSecret, 0, 40);

				dgstMD5 = HashMD5.finish();
				dgstSHA1 = HashSHA1.finish();

				HashMD5.reset();
				HashSHA1.reset();

				// This is the outer hash: master secret, 0x5c padding of the same lengths, then
				// the inner digest.
				HashMD5.update(FSSL3MasterSecret, 0, 48);
				HashSHA1.update(FSSL3MasterSecret, 0, 48);

				for (int n = 0; n <= 47; n++) {
					MasterSecret[n] = 0x5c;
				}
				HashMD5.update(MasterSecret, 0, 48);
				HashSHA1.update(MasterSecret, 0, 40);

				HashMD5.update(dgstMD5, 0, (dgstMD5 != null ? dgstMD5.length : 0));
				HashSHA1.update(dgstSHA1, 0, (dgstSHA1 != null ? dgstSHA1.length : 0));

				dgstMD5 = HashMD5.finish();
				dgstSHA1 = HashSHA1.finish();

			} finally {
				{Object[] ref = new Object[] {HashMD5}; SBUtils.freeAndNil(ref); HashMD5 = (TElHashFunction)ref[0]; }
				{Object[] ref = new Object[] {HashSHA1}; SBUtils.freeAndNil(ref); HashSHA1 = (TElHashFunction)ref[0]; }
			}
			// buf holds 36 bytes: 16 from HashMD5 followed by 20 from HashSHA1.
			SBBufferUtils.sbMove(dgstMD5, 0, buf, 0, 16);
			SBBufferUtils.sbMove(dgstSHA1, 0, buf, 16, 20);
			int l = 0;

			// Only the first certificate in FClientCertificates provides the signing key.
			TElX509Certificate cert = FClientCertificates.getCertificate(0);
			try {
				if (cert.getKeyMaterial() instanceof TElRSAKeyMaterial) {
					
					TElRSAKeyMaterial km = new TElRSAKeyMaterial(null);
					try {
						km.assign(cert.getKeyMaterial());
						TElRSAPublicKeyCrypto crypto = new TElRSAPublicKeyCrypto();
						try {
							// The SSL3 crypto type, with no algorithm prefix, signs the raw
							// 36-byte buffer as a hash rather than a DigestInfo structure.
							crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
							crypto.setInputIsHash(true);
							crypto.setKeyMaterial(km);
							crypto.setUseAlgorithmPrefix(false);

							// Remote signing is used only when a certificate index is set and a
							// handler is assigned. A signature longer than the 17397-byte limit
							// used for local signing is rejected.
							if (FRemoteSigningParams.getCertificateIndex() >= 0 
									&& FOnRemoteSign.method.code != null) {
								byte[] remoteSig = signRemote(km, crypto, SBBufferUtils.cloneArrayPtr(buf, 0, 36));
								if (remoteSig != null && remoteSig.length > 17397)
									raiseInternalException();
								SBBufferUtils.sbMove(remoteSig, 0, FOutBuffer, 12 - 1, (remoteSig != null ? remoteSig.length : 0));

								l = (remoteSig != null ? remoteSig.length : 0);
							} else
								l = crypto.signDetached(buf, 0, 36, FOutBuffer, 12 - 1, 17397);

							// The signature starts at offset 11, after its 2-byte big-endian
							// length at offsets 9 and 10.
							FOutBuffer[9] = (byte)((((l) >>> (8)) & 0xFF) & 0xFF);
							FOutBuffer[10] = (byte)(l);
						} finally {
							{Object[] ref = new Object[] {crypto}; SBUtils.freeAndNil(ref); crypto = (TElRSAPublicKeyCrypto)ref[0]; }
						}
					} finally {
						{Object[] ref = new Object[] {km}; SBUtils.freeAndNil(ref); km = (TElRSAKeyMaterial)ref[0]; }
					}
				} else if (cert.getKeyMaterial() instanceof TElDSAKeyMaterial) {
					TElDSAKeyMaterial km = new TElDSAKeyMaterial(null);
					try {
						km.assign(cert.getKeyMaterial());
						
						TElDSAPublicKeyCrypto crypto = new TElDSAPublicKeyCrypto();
						
						try {
							crypto.setKeyMaterial(km);
							crypto.setInputIsHash(true);
							
							if (FRemoteSigningParams.getCertificateIndex() >= 0 
									&& FOnRemoteSign.method.code != null) {
								// DSA signs only the 20 bytes from HashSHA1, at offsets 16..35 of
								// buf.
								byte[] remoteSig = signRemote(km, crypto, SBBufferUtils.cloneArrayPtr(buf, 16, 20));
								if (remoteSig != null && remoteSig.length > 17397)
									raiseInternalException();
								
								SBBufferUtils.sbMove(remoteSig, 0, FOutBuffer, 12 - 1, (remoteSig != null ? remoteSig.length : 0));
							
								l = (remoteSig != null ? remoteSig.length : 0);
							} else
								l = crypto.signDetached(buf, 16, 20, FOutBuffer, 12 - 1, 17397);
							
							FOutBuffer[9] = (byte)((((l) >>> (8)) & 0xFF) & 0xFF);
							FOutBuffer[10] = (byte)(l);
							
						} finally {
							{Object[] ref = new Object[] {crypto}; SBUtils.freeAndNil(ref); crypto = (TElDSAPublicKeyCrypto)ref[0]; }
						}							
					} finally {
						{Object[] ref = new Object[] {km}; SBUtils.freeAndNil(ref); km = (TElDSAKeyMaterial)ref[0]; }
					}
				} else {
					l = 0;
				}
			} catch (java.lang.Exception e) {
				// When the handler does not ask for a rethrow, the message still goes out with a
				// zero-length signature.
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
				FOutBuffer[9] = 0;
				FOutBuffer[10] = 0;
				l = 0;
			}

			ssl3SendOnHandshakeLayer(TSSL3HandshakeType.htCertificateVerify, FOutBuffer, 9, l + 2);

		} finally {
			{byte[][] ref = new byte[][] {buf}; SBUtils.releaseArray(ref); buf = ref[0]; }
			{byte[][] ref = new byte[][] {dgstMD5}; SBUtils.releaseArray(ref); dgstMD5 = ref[0]; }
			{byte[][] ref = new byte[][] {dgstSHA1}; SBUtils.releaseArray(ref); dgstSHA1 = ref[0]; }
		}
	}
}
