package obnorix.SSLServer;

import org.freepascal.rtl.system;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509CertificateChain;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.EElSSLError;
import obnorix.SSLCommon.EElSecureServerError;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSSLKeyShare;
import obnorix.SSLCommon.TElSSLKeyShareInfo;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBReceiveState;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;

public class TElSSLServer extends TElSSLClass
{
	protected int FCertHashAlgorithm;
	protected byte[] FCertReqCtx;
	protected TSBSSLCertReqResult FCertReqResult;
	protected boolean FCertReqSent;
	protected boolean FClientHelloReceived;
	protected long FClientSeqNum;
	protected byte[] FDTLSCookie;
	protected byte[] FHandshakeSpool;
	protected int FInBufferIndex;
	protected int FInBufferNeeded;
	protected byte[] FLastClientVerify;
	protected byte[] FLastServerVerify;
	protected long FPrevServerSeqNum;
	protected TSBReceiveState FReceiveState;
	protected byte FRecordContentType;
	protected boolean FRenegotiating;
	protected boolean FSecureHandshake;
	protected long FServerSeqNum;
	protected TSBServerState FServerState;
	protected boolean FStatelessRenegotiating;
	protected boolean FTLS13SessionReused;
	protected int FTLS1ClientEpoch;
	protected int FTLS1ServerEpoch;

	protected boolean FError = false;
	protected TElHashFunction FHandshakeMD5;
	protected TElHashFunction FHandshakeSHA1;
    protected byte[] FInBuffer;
	protected int FCertificateIndex;
	protected boolean FClientCertReceived;
	protected boolean FZlibInitialized;
	protected TElClientSSLExtensions FPeerExtensions;
	protected int FMaxFragmentLength;
	protected TElCustomCertStorage FClientCerts;
	protected TElX509CertificateChain FChain;
	protected TElSSLCertificateType FSelectedServerCertificateType;
	protected TElSSLCertificateType FSelectedClientCertificateType;
	protected TElMemoryCertStorage FLastChain;
	protected TElSSLKeyShare FTLS13ClientKeyShare;
	protected TElSSLKeyShareInfo FTLS13ServerKeyShare;
	protected byte[] FTLS13PSKSecret;
	protected byte[] FTLS13DHESecret;
	protected byte[] FTLS13ClientTrafficSecret;
	protected byte[] FTLS13ServerTrafficSecret;
	protected byte[] FTLS13ResMasterSecret;
	protected byte[] FTLS13ExporterMasterSecret;
	protected boolean FTLS1BatchActive;
	protected byte[] FTLS1BatchCache;

	protected byte[] FRecvBuffer;
	
@Override public void open()
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "Open", "Start");
		}
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(8))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		if ((1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L) && FEnabled) {
			SBSSLServer.tickCounter();
		}
		SBRandom.sbRndSeed(SBUtils.emptyArray());
        
		enterCS();
		try {
			FTotalBytesSent = 0;
			FTotalBytesReceived = 0;
			Object[] tempVar = new Object[] {FChain};
			SBUtils.freeAndNil(tempVar);
			FChain = (TElX509CertificateChain) tempVar[0];
			FInBufferIndex = 0;
			// A new connection starts by reading two bytes, which is enough for sslAnalyzeBuffer
			// to tell SSL2 from SSL3/TLS.
			FInBufferNeeded = 2;
			FServerState = TSBServerState.ssBeforeNegotiation;
			FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
      
			FCertHashAlgorithm = 0x7FFF;
      
			if (!FUseDTLS) {
				// A version of 0.0 makes analyzeBuffer sniff the protocol from the first record.
				FSSLVersion.Major = 0;
				FSSLVersion.Minor = 0;
			} else {
				FVersion = 8; // DTLS 1.0
				FDTLSHandshakeMessageSeq = 0;
				FDTLSIncomingHandshakeMessageSeq = -1;
        
				// The DTLS version is chosen from the options and FVersions, and the initial
				// record version follows it: 1.0, 254.255 or 254.253.
				if ((getOptions() & 2) == 2) {
					FSSLVersion.Major = 1;
					FSSLVersion.Minor = 0;
				} else if ((FVersions & 0x10) != 0x10) {
					FSSLVersion.Major = -2;
					FSSLVersion.Minor = -1;
        
				} else {
					FVersion = 16; // DTLS 1.2
					FSSLVersion.Major = -2;
					FSSLVersion.Minor = -3;
        
				}
			}
      
			FHandshakeSHA1.reset();
			FHandshakeMD5.reset();
			initHandshakeBuffer();
			FServerSeqNum = 0;
			FClientSeqNum = 0;
			FPrevServerSeqNum = 0;
			FRenegotiating = false;
			FTLS13SessionReused = false;
			FStatelessRenegotiating = false;
			FClientCertReceived = false;
			FCompressionAlgorithm = 0;
			FCertificateIndex = -1;
			FHandshakeSpool = new byte[0];
      
			FLastClientVerify = SBUtils.emptyArray();
			FLastServerVerify = SBUtils.emptyArray();
      
			resetCryptos();
      
			if (FZlibInitialized) {
				finalizeZlib();
			}
      
			FError = false;
			FTLS1ServerEpoch = 0;
			FTLS1ClientEpoch = 0;
			FClientHelloReceived = false;
      
			// Certificates and the chain from a previous connection are dropped so they cannot
			// carry over into this one.
			FClientCerts.clear();
			FLastChain.clear();
      
			if (FUseDTLS) {
				FDTLSCookie = new byte[0];
				dtlsResetPacketWindow();
				dtlsResetPrevPacketWindow();
			}
      
			FTLS13ClientKeyShare.reset();
			FTLS13ServerKeyShare.reset();
			FTLS13PSKSecret = new byte[0];
			FTLS13DHESecret = new byte[0];
			FTLS13ClientTrafficSecret = new byte[0];
			FTLS13ServerTrafficSecret = new byte[0];
			FTLS13ResMasterSecret = new byte[0];
			FTLS13ExporterMasterSecret = new byte[0];
      
			FCertReqSent = false;
			FCertReqCtx = SBUtils.emptyArray();
			FCertReqResult = TSBSSLCertReqResult.crrCertNotReceived;
			// Some version combinations are rejected: SSL2 together with any TLS version unless
			// SSL3 is also enabled, and SSL3 with TLS 1.1 but without TLS 1.0.
			if (((FVersions & 1) == 1) && (((FVersions & 4) == 4) || 
				((FVersions & 8) == 8) || ((FVersions & 0x10) == 0x10)) && 
				((FVersions & 2) == 0)) {
				throw new EElSecureServerError("Invalid SSL version. Please check Versions property.");
        
			}
			if (((FVersions & 2) == 2) && ((FVersions & 8) == 8) && ((FVersions & 4) == 0)) {
				throw new EElSecureServerError("Invalid SSL version. Please check Versions property.");
        
			}
			FSecureHandshake = false;
			FSelectedServerCertificateType = TElSSLCertificateType.ctX509;
			FSelectedClientCertificateType = TElSSLCertificateType.ctX509;
			FPeerExtensions.clear();
			FPeerExtensions.disableAll();
			FMaxFragmentLength = 0x2EE0;
			FTLS1BatchActive = false;
			FTLS1BatchCache = new byte[0];
      
			// When the connection is not enabled, it is reported open right away, since no
			// handshake will take place.
			if (!FEnabled) {
				FConnectionInfo.initializeNonSecure();
				doOpenConnection();
			}
		} finally {
			leaveCS();
		}
	}
	
	@Override public void close(boolean silent)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "Close", "Start");
		}
      
		enterCS();
		try {
			try {
				if (FEnabled && !silent) {
					if (FVersion == 2) {
						// Level 1 with description 0 is the warning-level close_notify alert. An
						// SSL3 or TLS alert is sent only for a known, enabled version.
						ssl3SendServerAlert(1, 0);
					} else if ((FVersion == 4) || (FVersion == 8) || (FVersion == 16) || (FVersion == 32)) {
						tls1SendServerAlert(1, 0);
					}
				}
			} finally {
				// The connection is closed in finally, so it is torn down even if sending the
				// alert throws.
				doCloseConnection(TSBCloseReason.crClose);
			} 
		} finally {
			leaveCS();
		}
	}
	
	public static final void setupDefaultParameters(ConfigureVars vars)
	{
		int i;
		// Enable elliptic curves 1 to 30.
		for (i = 1; i < 31; i++) {
			vars.self.setECCurves(i, true);
		}
		for (i = 0; i < 3; i++) {
			vars.self.setECPoints(i, true);
		}
		// Curve and point-format extensions start disabled even though the curves and formats
		// themselves are enabled.
		vars.self.FECCurveType = 3;
		vars.self.FECParams.setCurve(25101);
		vars.self.FExtensions.getECCurves().setEnabled(false);
		vars.self.FExtensions.getECPoints().setEnabled(false);
		vars.self.FSelectedServerCertificateType = TElSSLCertificateType.ctX509;
		vars.self.FSelectedClientCertificateType = TElSSLCertificateType.ctX509;
		vars.self.FUseNewCertificateTypeExtension = false;
		vars.self.FOnlyWithExtendedMasterSecret = false;
		vars.self.FMinDHKeyLength = 0;
	}
	
	public static final void setupHighlySecureParameters(ConfigureVars vars)
	{
		// The highly secure profile requires DH keys of at least 2048 bits and fresh DH keys for
		// each connection.
		vars.self.FMinDHKeyLength = 2048;
		vars.self.FUseUniqueDHKeys = true;
	}
	
	@Override public void configure(TSBSSLPredefinedConfiguration config)
	{
			final ConfigureVars vars = new ConfigureVars();
			vars.self = this;
			// Defaults are set before the base configuration so that the base can override them.
			// The highly secure settings come last so that they win.
			setupDefaultParameters(vars);
			super.configure(config);
			if (config.fpcOrdinal() == 3) {
				setupHighlySecureParameters(vars);
			}
			return;
	}
	
	protected final void analyzeBuffer()
	{
		if (!FUseDTLS) {
			// A major version of 0 means no record has fixed the version yet, so the first bytes
			// are sniffed to decide.
			if ((FSSLVersion.Major & 0xFF) == 0) {
				sslAnalyzeBuffer();
			} else if ((FSSLVersion.Major & 0xFF) == 2 && (FSSLVersion.Minor & 0xFF) == 0) {
				ssl2AnalyzeBuffer();
			} else if ((FSSLVersion.Major & 0xFF) == 3 && (FSSLVersion.Minor & 0xFF) == 0) {
				ssl3AnalyzeBuffer();
			} else if ((FSSLVersion.Major & 0xFF) == 3 && (FSSLVersion.Minor & 0xFF) >= 1 && (FSSLVersion.Minor & 0xFF) <= 3 && FVersion != 32) {
				tls1AnalyzeBuffer();
			} else if (((FSSLVersion.Major & 0xFF) == 3 && (FSSLVersion.Minor & 0xFF) == 4) || (((FSSLVersion.Major & 0xFF) == 3) && ((FSSLVersion.Minor & 0xFF) == 3) && (FVersion == 32)) || ((FSSLVersion.Major & 0xFF) == 3 && (FSSLVersion.Minor & 0xFF) == 4)) {
				tls13AnalyzeBuffer();
			}
		} else {
			dtlsAnalyzeBuffer();
		}
	}
	
	protected final void sslAnalyzeBuffer()
	{
		if (FReceiveState.fpcOrdinal() == 0) {
			if ((FInBuffer[0] & 0xFF) == 0x16 && (FInBuffer[1] & 0xFF) == 0x03) {
				// open() asks for only two bytes first, which is enough to tell SSL2 from
				// SSL3/TLS. With just those two bytes in hand, three more are requested to
				// complete the five-byte SSL3/TLS header before the version and length are read.
				if (FInBufferIndex != 2) {
					// SSL3/TLS
					FSSLVersion.Major = 0x03;
					FSSLVersion.Minor = (byte)(FInBuffer[2] & 0xFF);
					// Minor versions above 4 are answered with a fatal protocol_version alert
					// (level 2, description 0x46) and the connection is closed.
					if ((FSSLVersion.Minor & 0xFF) <= 0x04) {
						FReceiveState = TSBReceiveState.rsRecordWanted;
						// The record body length comes from header bytes 3 and 4, big-endian. For
						// example, 0x01 0x00 means 256 bytes.
						FInBufferNeeded = (FInBuffer[3] & 0xFF) << 8 | FInBuffer[4] & 0xFF;
						// The body is collected from offset 0, replacing the header bytes in the
						// buffer.
						FInBufferIndex = 0;
						adjustInBufferSize();
						FRecordContentType = (byte)(FInBuffer[0] & 0xFF);
					} else {
						// unsupported version
						tls1SendServerAlert(2, 0x46);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adProtocolVersion), true, false);
						doCloseConnection(TSBCloseReason.crError);
					}
				} else {
					FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
					FInBufferNeeded = 3;
				}
			} else {
				FReceiveState = TSBReceiveState.rsRecordWanted;
				FInBufferIndex = 0;
				// An SSL2 header carries a 15-bit length: the top bit of the first byte is masked
				// off. For example, bytes 0x80 0x2E give 0x002E, so 46 record bytes are still
				// needed.
				FInBufferNeeded = (short)((short)(FInBuffer[0] & 0xFF) & (short)0x7F) << 8 | FInBuffer[1] & 0xFF;
				FSSLVersion.Major = 2;
				FSSLVersion.Minor = 0;
				// Before negotiation, an SSL2 record longer than 4096 bytes is refused.
				// FInBufferNeeded is zeroed so no further bytes are waited for, and FError marks
				// the connection failed.
				if (FServerState.fpcOrdinal() == 0 && FInBufferNeeded > 4096) {
					FError = true;
					FInBufferNeeded = 0;
					tls1SendServerAlert(2, 0x47);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adInsufficientSecurity), true, false);
					doCloseConnection(TSBCloseReason.crError);
				}
			}
		}
	}
	
	protected final void adjustInBufferSize()
	{
		if ((FInBuffer != null ? FInBuffer.length : 0) >= FInBufferNeeded) {
			// If the buffer is already big enough, its size is reset to the larger of the need and
			// 16384. A larger buffer shrinks back, and it never drops below 16384.
			int newLen = (int)SBUtils.max(FInBufferNeeded, 16384L);
			if ((FInBuffer != null ? FInBuffer.length : 0) != newLen) {
				FInBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FInBuffer, new byte[newLen], false, true);
			}
		} else if (FInBufferNeeded <= 32768) {
			FInBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FInBuffer, new byte[FInBufferNeeded], false, true);
		} else {
			close(false);
		}
	}
	
	@Override public void dataAvailable()
	{
		TSBInteger bytesRead = new TSBInteger();
		// When the connection is not enabled, data bypasses record parsing and is handed straight
		// to doData.
		if (!FEnabled) {
			FInBufferIndex = 0;
			FInBufferNeeded = 0x2EE0;
		}
		// A stream read asks for at most 32768 bytes and never more than the current record still
		// lacks, so bytes of the next record are not consumed.
		int bytesToRead = (int)SBUtils.min(32768L, FInBufferNeeded);
		if (!FUseDTLS) {
			byte[][] buffer1 = new byte[1][];
			system.fpc_initialize_array_dynarr(buffer1, 0);
			buffer1[0] = FRecvBuffer;
			doReceive(buffer1, bytesToRead, bytesRead);
			FRecvBuffer = buffer1[0];
			if (TSBInteger.greater(bytesRead, 0)) {
				// Stream bytes are appended at FInBufferIndex so that a record can arrive over
				// several reads.
				SBBufferUtils.sbMove(FRecvBuffer, 0, FInBuffer, FInBufferIndex, TSBInteger.assign(bytesRead));
			}
			if (TSBInteger.lower_or_equal(bytesRead, 0)) {
				return;
			}
			if (!FEnabled) {
				doData(FRecvBuffer, 0, TSBInteger.assign(bytesRead));
			} else {
				FInBufferIndex = TSBInteger.assign(TSBInteger.plus(FInBufferIndex, bytesRead));
				FInBufferNeeded = TSBInteger.assign(TSBInteger.minus(FInBufferNeeded, bytesRead));
				// The buffer is analyzed only once the header or record is complete. Partial data
				// just waits for the next call.
				if (FInBufferNeeded <= 0) {
					analyzeBuffer();
				}
			}
		} else {
			// DTLS treats each read as one whole datagram. It is copied to offset 0 and analyzed
			// at once, under the lock.
			enterCS();
			try {
				FInBufferNeeded = 0x2EE0;
				byte[][] buffer1 = new byte[1][];
				system.fpc_initialize_array_dynarr(buffer1, 0);
				buffer1[0] = FRecvBuffer;
				doReceive(buffer1, FInBufferNeeded, bytesRead);
				FRecvBuffer = buffer1[0];
				if (TSBInteger.greater(bytesRead, 0)) {
					SBBufferUtils.sbMove(FRecvBuffer, 0, FInBuffer, 0, TSBInteger.assign(bytesRead));
				}
				if (TSBInteger.lower_or_equal(bytesRead, 0)) {
					return;
				}
				if (!FEnabled) {
					doData(FRecvBuffer, 0, TSBInteger.assign(bytesRead));
				} else {
					FInBufferIndex = TSBInteger.assign(bytesRead);
					analyzeBuffer();
				}
			} finally {
				leaveCS();
			}
		}
	}
	
	protected final void sendBlock(byte[] buffer, int offset, int size)
	{
		java.lang.String[] tmpStr = new java.lang.String[1];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			system.fpc_initialize_array_unicodestring(tmpStr, 0);
			tmpStr[0] = "";
			system.fpc_unicodestr_concat(tmpStr, "Size: ", SBStrUtils.intToStr(size));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SendBlock", tmpStr[0]);
		}
		if (!FEnabled) {
			doSend(buffer, offset, size);
		} else if ((FSSLVersion.Major & 0xFF) == 3 && (FSSLVersion.Minor & 0xFF) == 0) {
			// 23 is the application_data content type. Every branch below encrypts the block as
			// application data.
			ssl3SendEncrypted((byte)23, buffer, offset, size);
		} else if (((FSSLVersion.Major & 0xFF) == 3 && (FSSLVersion.Minor & 0xFF) >= 1 && (FSSLVersion.Minor & 0xFF) <= 3 && FVersion != 32) || (FUseDTLS && ((FSSLVersion.Major & 0xFF) == 1) && ((FSSLVersion.Minor & 0xFF) == 0) && ((getOptions() & 2) == 2))) {
			tls1SendEncrypted((byte)23, buffer, offset, size, FTLS1ClientEpoch);
		} else if (FUseDTLS && ((FSSLVersion.Major & 0xFF) == 254) && (((FSSLVersion.Minor & 0xFF) == 0xFD) || ((FSSLVersion.Minor & 0xFF) == 0xFF))) {
			tls1SendEncrypted((byte)23, buffer, offset, size, FTLS1ClientEpoch);
		} else if (((FSSLVersion.Major & 0xFF) == 3 && (FSSLVersion.Minor & 0xFF) == 4) || 
			(((FSSLVersion.Major & 0xFF) == 3) && ((FSSLVersion.Minor & 0xFF) == 3) && (FVersion == 32)) || 
			((FSSLVersion.Major & 0xFF) == 3 && (FSSLVersion.Minor & 0xFF) == 4)) {
			tls13SendEncrypted(23, buffer, offset, size);
		} else if ((FSSLVersion.Major & 0xFF) == 2 && (FSSLVersion.Minor & 0xFF) == 0) {
			ssl2SendEncrypted(buffer, offset, size);
		}
	}
	
	public final void sendData(byte[] buffer, int offset, int size)
	{
		java.lang.String[] tmpStr = new java.lang.String[1];
		int processed = 0;
		int toProcess = 0;
		final int maxPartSize;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			system.fpc_initialize_array_unicodestring(tmpStr, 0);
			tmpStr[0] = "";
			system.fpc_unicodestr_concat(tmpStr, "Size: ", SBStrUtils.intToStr(size));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SendData", tmpStr[0]);
		}
		enterCS();
		try {
			if (!FUseDTLS) {
				// Outside DTLS, data is split into parts of 0x2EE0 (12000) bytes. For example,
				// 30000 bytes go out as 12000, 12000 and 6000.
				maxPartSize = 0x2EE0;
			} else {
				// In DTLS, a record cannot be split without SplitLongData, so oversized data is
				// rejected before anything is sent.
				if (!getSplitLongData()) {
					if (getMaxDataSize() < size) {
						throw new EElSSLError("Data too long");
					}
				}
				maxPartSize = getMaxDataSize();
			}
			// Sending stops early if the connection becomes inactive partway through, leaving the
			// rest of the data unsent.
			while (getActive() && size > 0) {
				toProcess = (int)SBUtils.min((long)maxPartSize, (long)size);
				sendBlock(buffer, offset + processed, toProcess);
				processed = processed + toProcess;
				size = size - toProcess;
			}
		} finally {
			leaveCS();
		}
	}

	public final void sendData(byte[] buffer)
	{
		// A null buffer gives a size of 0, so nothing is sent.
		sendData(buffer, 0, buffer != null ? buffer.length : 0);
	}
	
}
