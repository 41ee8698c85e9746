package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLCommon.TSSL3HandshakeType;

// This file shows part of the TElSSLClient class. This part builds the TLS client hello
// message and sends it on the handshake layer. Members used here and declared in other parts:
//   protected final void tls1SendOnHandshakeLayer(TSSL3HandshakeType type, byte[] bs, int i, int i1)
//   protected final void tls13SendEarlyData()
//   public final short getCipherSuite()
//   protected final void tls13UpdatePSKBinders(byte[][] bs, int i, int i1)
//   protected final void tls1PrepareExtensions()
//   protected final void tls1WriteExtensions(byte[][] bs, int i, TSBInteger integer, TSBSSLExtensionDisposition disposition)
public class TElSSLClient extends TElSSLClass {
	protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();
	protected TSSL3CipherSuite FTLS1PrevCipherSuite = new TSSL3CipherSuite();
	protected TSSL3State FTLS1State;
	protected byte[] FOutBuffer;
	protected String FSRPUsername;
	protected TSSL3CipherSuite[] FTLS1CipherSuites;
	protected boolean FRenegotiating;
	protected byte[] FTLS1SessionID;
	protected byte[] FDTLSCookie;
	protected byte[] FTLS1ClientRandom;
	protected byte[] FClientHelloCache;
	protected boolean FUseExtendedMasterSecret;
	protected boolean FSecureHandshake;
	protected byte[] FLastClientVerify;
	protected TElClientSSLExtensions FExtensions;

	/**
	 * Writes the client hello body into FOutBuffer starting at offset and sends it. With
	 * reuseRandom, the existing client random is sent again instead of a new one.
	 */
	protected final void tls1SendClientHello(boolean reuseRandom) {
		boolean tls13Supported;
		TSBInteger ext;
		int exLen;
		int secondsCount;
		int i;
		int cnt;
		int cnt1;
		int cookieLen;
		byte[] cookie;
		ext = new TSBInteger();

		// The renegotiation info is only touched when neither SSL 2 nor SSL 3 is enabled;
		// it is used for prevention modes 1 and 2 only
		boolean sendSCSV = false;
		if (!versionEnabled((short) (1)) && !versionEnabled((short) (2))) {
			int preventionMode = (int) (FRenegotiationAttackPreventionMode.fpcOrdinal());
			if (preventionMode < 1 || preventionMode > 2) {
				FExtensions.getRenegotiationInfo().setEnabled(false);
			} else {
				FExtensions.getRenegotiationInfo().setEnabled(true);
				if (!FSecureHandshake) {
					FExtensions.getRenegotiationInfo().setInfo(SBUtils.emptyArray());
					sendSCSV = FExtensions.getRenegotiationInfo().getUseSignalingCipherSuite();
				} else {
					FExtensions.getRenegotiationInfo().setInfo(FLastClientVerify);
				}
			}
		}

		if ((!versionEnabled((short) (1)) && ((versionEnabled((short) (8))) || (versionEnabled((short) (16))) || (versionEnabled((short) (32)))))) {
			// When option bit 0x40 is set, the signature algorithms extension is left as
			// configured.
			if ((short) (getOptions() & 0x40) != 64) {
				FExtensions.getSignatureAlgorithms().enableAllSupported(versionEnabled((short) (32)));
				FExtensions.getSignatureAlgorithms().setEnabled(true);
			}
		}

		boolean fallbackScsv = FExtensions.getFallbackConnection();

		// A null or empty SRP username disables the SRP extension.
		if ((FSRPUsername == null ? 0 : FSRPUsername.length()) > 0) {
			FExtensions.getSRP().setEnabled(true);
			FExtensions.getSRP().setName(FSRPUsername);
		} else {
			FExtensions.getSRP().setEnabled(false);
		}

		// The curve and point format extensions stay on with TLS 1.3, or when an enabled
		// suite uses one of the key exchanges with ordinals 9 to 14
		tls13Supported = versionEnabled((short) (32));
		boolean ecSuiteEnabled = tls13Supported;
		if (!tls13Supported) {
			i = -1;
			do {
				i++;
				// The loop checks indices 0 to 237 and stops at the first enabled suite in that
				// exchange range.
				if (getCipherSuite(SBSSLClient.TLS1Suites[i])
						&& (int) (SBSSLClient.TLS1SuitesExchanges[i].fpcOrdinal()) >= 9
						&& (int) (SBSSLClient.TLS1SuitesExchanges[i].fpcOrdinal()) <= 14) {
					ecSuiteEnabled = true;
					break;
				}
			} while (i < 237);
		}
		if (!ecSuiteEnabled) {
			FExtensions.getECCurves().setEnabled(false);
			FExtensions.getECPoints().setEnabled(false);
		}

		if (versionEnabled((short) (32))) {
			FExtensions.getSupportedVersions().setEnabled(true);
			FExtensions.getSupportedVersions().setVersions(FVersions);
		}

		// On a secure handshake, the current suite is copied into FTLS1PrevCipherSuite.
		if (FSecureHandshake) {
			FTLS1CurrentCipherSuite.fpcDeepCopy(FTLS1PrevCipherSuite);
		}

		// The hello body starts at offset, and DTLS keeps 8 more bytes in front of it than TLS.
		int offset = FUseDTLS ? 17 : 9;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendClientHello", "Start");
		}
		// For version 32 over TLS, the legacy version field is fixed at 3.3. The offered versions
		// travel in the supported versions extension.
		if (((FVersion != (short) (32))) || FUseDTLS) {
			FOutBuffer[offset] = (byte) ((FSSLVersion.Major & 255));
			FOutBuffer[offset + 1] = (byte) ((FSSLVersion.Minor & 255));
		} else {
			FOutBuffer[offset] = 3;
			FOutBuffer[offset + 1] = 3;
		}
		FClientMaxVersion.Major = (byte) FSSLVersion.Major;
		FClientMaxVersion.Minor = (byte) FSSLVersion.Minor;
		// Below TLS 1.3, bytes 0 to 3 of the random hold a big-endian seconds count and bytes 4 to
		// 31 are random. For example, 0x5F000000 seconds gives 5F 00 00 00.
		if (!reuseRandom) {
			if (!versionEnabled((short) (32))) {
				i = 3;
				do {
					i++;
					FTLS1ClientRandom[i] = (byte) (SBRandom.sbRndGenerate(0) & 255);
					FOutBuffer[i + offset + 2] = (byte) (FTLS1ClientRandom[i] & 255);
				} while (i < 31 ? 0 == 0 : false);
				secondsCount = (int) ((SBSSLCommon.getSecondsCount()));
				FTLS1ClientRandom[0] = (byte) (((secondsCount >>> 24) & 255));
				FTLS1ClientRandom[1] = (byte) (((secondsCount >>> 16) & 255));
				FTLS1ClientRandom[2] = (byte) (((secondsCount >>> 8) & 255));
				FTLS1ClientRandom[3] = (byte) ((secondsCount & 255));
				SBBufferUtils.sbMove(FTLS1ClientRandom, 0, FOutBuffer, offset + 2, 4);
			} else {
				SBRandom.sbRndGenerate(FTLS1ClientRandom, 0, FTLS1ClientRandom != null ? FTLS1ClientRandom.length : 0);
				SBBufferUtils.sbMove(FTLS1ClientRandom, 0, FOutBuffer, offset + 2, FTLS1ClientRandom != null ? FTLS1ClientRandom.length : 0);
			}
		} else {
			// Reuse copies exactly 32 bytes, so FTLS1ClientRandom must already hold a full random.
			SBBufferUtils.sbMove(FTLS1ClientRandom, 0, FOutBuffer, offset + 2, 32);
		}

		int sessionIdLen = 0;
		// A session ID is sent only when renegotiating below version 32. Its length is stored in
		// the single byte at offset + 34.
		if (FRenegotiating && ((FVersion != (short) (32)))) {
			sessionIdLen = FTLS1SessionID != null ? FTLS1SessionID.length : 0;
			FOutBuffer[offset + 34] = (byte) ((sessionIdLen & 255));
			i = sessionIdLen - 1;
			if (i >= 0) {
				cnt = i;
				cnt1 = 0;
				while (true) {
					FOutBuffer[cnt1 + offset + 35] = (byte) (FTLS1SessionID[cnt1] & 255);
					if (cnt1 != cnt) {
						cnt1++;
					} else {
						break;
					}
				}
			}
		} else {
			FOutBuffer[offset + 34] = 0;
		}

		FClientHelloCache = new byte[0];
		cookieLen = 0;
		if (FUseDTLS) {
			cookie = FDTLSCookie;
			cookieLen = cookie != null ? cookie.length : 0;
			FOutBuffer[offset + 35 + sessionIdLen] = (byte) (cookieLen & 255);
			SBBufferUtils.sbMove(cookie, 0, FOutBuffer, offset + 36 + sessionIdLen, cookieLen);
			// From here on, cookieLen counts the cookie plus its length byte. Without DTLS it
			// stays 0 and no cookie field is written.
			cookieLen++;
		}

		int suitesLen = (FTLS1CipherSuites != null ? FTLS1CipherSuites.length : 0) << 1;
		exLen = 0;
		if (sendSCSV) {
			exLen += 2;
		}
		if (fallbackScsv) {
			exLen += 2;
		}
		exLen += suitesLen;
		FOutBuffer[offset + 35 + sessionIdLen + cookieLen] = (byte) ((exLen >>> 8) & 255);
		FOutBuffer[offset + 36 + sessionIdLen + cookieLen] = (byte) ((exLen) & 255);
		i = (FTLS1CipherSuites != null ? FTLS1CipherSuites.length : 0) - 1;
		if (i >= 0) {
			cnt = i;
			cnt1 = 0;
			while (true) {
				FOutBuffer[offset + 37 + (cnt1 << 1) + sessionIdLen + cookieLen] = (byte) ((FTLS1CipherSuites[cnt1].First) & 255);
				FOutBuffer[offset + 37 + (cnt1 << 1) + 1 + sessionIdLen + cookieLen] = (byte) ((FTLS1CipherSuites[cnt1].Second) & 255);
				if (cnt1 != cnt) {
					cnt1++;
				} else {
					break;
				}
			}
		}

		int extLen = 0;
		// TLS_EMPTY_RENEGOTIATION_INFO_SCSV (0x00FF)
		if (sendSCSV) {
			// extLen counts only the signaling suites appended after the configured ones.
			FOutBuffer[offset + 37 + suitesLen + sessionIdLen + cookieLen] = 0;
			FOutBuffer[offset + 38 + suitesLen + sessionIdLen + cookieLen] = (byte) (255);
			extLen += 2;
		}

		// TLS_FALLBACK_SCSV (0x5600)
		if (fallbackScsv) {
			FOutBuffer[offset + 37 + suitesLen + extLen + sessionIdLen + cookieLen] = 86;
			FOutBuffer[offset + 38 + suitesLen + extLen + sessionIdLen + cookieLen] = 0;
			extLen += 2;
		}

		int compLen;
		// Methods 1 and then 0 are listed only when flag 0 is off and the version is not 32.
		// compLen includes the count byte.
		if ((!FCompressionAlgorithms[0] && (FVersion != (short) (32)))) {
			FOutBuffer[offset + 37 + suitesLen + extLen + sessionIdLen + cookieLen] = 2;
			FOutBuffer[offset + 37 + suitesLen + extLen + sessionIdLen + cookieLen + 1] = 1;
			FOutBuffer[offset + 37 + suitesLen + extLen + sessionIdLen + cookieLen + 2] = 0;
			compLen = 3;
		} else {
			FOutBuffer[offset + 37 + suitesLen + extLen + sessionIdLen + cookieLen] = 1;
			FOutBuffer[offset + 37 + suitesLen + extLen + sessionIdLen + cookieLen + 1] = 0;
			compLen = 2;
		}

		// While SSL 2 or SSL 3 is allowed over TLS, no extension block is written and ext stays 0.
		// The final value of ext is added to the body length.
		if (((((short) (getVersions() & 1)) == 1) || (((short) (getVersions() & 2)) == 2)) && !FUseDTLS) {
			TSBInteger.assign(0).fpcDeepCopy(ext);
		} else {
			TSBInteger.assign(15360).fpcDeepCopy(ext);
			// When the signaling suite is sent, the renegotiation info extension is left out of
			// this hello so the two are never offered together. It is switched back on after the
			// extensions are written.
			if (sendSCSV) {
				FExtensions.getRenegotiationInfo().setEnabled(false);
			}
			if (FUseExtendedMasterSecret) {
				FExtensions.getExtendedMasterSecret().setEnabled(true);
			}
			tls1PrepareExtensions();
			doExtensionsPrepared(TSBSSLExtensionDisposition.tedClientHello);
			// The buffer is passed by reference and read back afterwards, so a buffer replaced
			// during the write is kept.
			byte[][] bufferRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufferRef, 0);
			bufferRef[0] = FOutBuffer;
			tls1WriteExtensions(bufferRef, offset + 37 + suitesLen + extLen + compLen + sessionIdLen + cookieLen, ext, TSBSSLExtensionDisposition.tedClientHello);
			FOutBuffer = bufferRef[0];
			if (sendSCSV) {
				FExtensions.getRenegotiationInfo().setEnabled(true);
			}
			// PSK binders are filled in only after every extension is written, because they cover
			// the finished hello.
			if (versionEnabled((short) (32)) && (FExtensions.getPreSharedKey().getEnabled())) {
				byte[][] binderBufferRef = new byte[1][];
				system.fpc_initialize_array_dynarr(binderBufferRef, 0);
				binderBufferRef[0] = FOutBuffer;
				tls13UpdatePSKBinders(binderBufferRef, offset, TSBInteger.assign(TSBInteger.plus(37 + suitesLen + extLen + compLen + sessionIdLen + cookieLen, ext)));
				FOutBuffer = binderBufferRef[0];
			}
		}

		FTLS1State = TSSL3State.st3ClientHelloSent;
		if (FSecureHandshake) {
			FTLS1CurrentCipherSuite.fpcDeepCopy(FTLS1PrevCipherSuite);
		}
		// The 37 is 2 version bytes, 32 random bytes, 1 session ID length byte and 2 suite-list
		// length bytes. For example, no session, 10 suites, no SCSV, 2 compression bytes and no
		// extensions gives 37 + 20 + 2 = 59.
		tls1SendOnHandshakeLayer(TSSL3HandshakeType.htClientHello, FOutBuffer, offset, TSBInteger.assign(TSBInteger.plus(37 + suitesLen + extLen + compLen + sessionIdLen + cookieLen, ext)));

		// Early data follows the hello only for version 32 with the early data flag set.
		if ((FVersion == (short) (32))) {
			if (FExtensions.getEarlyData()) {
				tls13SendEarlyData();
			}
		}
	}

}
