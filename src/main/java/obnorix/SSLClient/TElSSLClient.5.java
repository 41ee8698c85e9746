package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TElByteArrayManager;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateChain;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.EElSSLClientError;
import obnorix.SSLCommon.EElSSLError;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSSL3ContentType;

public class TElSSLClient extends TElSSLClass {

	protected boolean FAllowPlainData;
	protected byte[] FByteBuffer;
	protected int FByteBufferIndex;
	protected int FByteBufferNeeded;
	protected int FCertHashAlgorithm;
	protected TElX509CertificateChain FChain;
	protected TElDHKeyMaterial FDHParams;
	protected TElDSAKeyMaterial FDSSParams;
	protected int FECCurve;
	protected byte[] FECKey;
	protected TElECKeyMaterial FECParams;
	protected TElClientSSLExtensions FExtensions;
	protected boolean FKeyAvailable;
	protected TElRSAKeyMaterial FRSAParams;
	protected TSSL2State FSSL2State;
	protected int FTLS1ClientEpoch;
	protected byte[] FTmpBuffer;
	protected TSBPlainDataEvent FOnPlainData = new TSBPlainDataEvent();

	// Loads the public key of the given certificate into the matching key parameters.
	// When validate is set, the certificate is also put into a new chain and validated;
	// a failed validation sends a fatal alert and closes the connection.
	protected final void getKeyFromCertificate(byte[] certBytes, boolean validate) {
		TSBInteger size = new TSBInteger();
		TElX509Certificate cert;
		TElX509CertificateValidateResult validateResult;
		TSBAlertDescription alertDescription = TSBAlertDescription.adCloseNotify;
		try {
			cert = SBX509.certificateFromBuffer(certBytes);
		} catch (Exception e){
			// When the default handler returns true the exception propagates; otherwise a parse
			// failure is answered with bad_certificate.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
			alertDescription = TSBAlertDescription.adBadCertificate;
			sslSendAlert(TSBAlertLevel.alFatal, alertDescription);
			alertDescription = TSBAlertDescription.adBadCertificate;
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(alertDescription), true, false);
			return;
		}

		FCertHashAlgorithm = SBConstants.getHashAlgorithmBySigAlgorithm(cert.getSignatureAlgorithm());
		if (validate) {
			if (FChain != null) {
				// freeAndNil takes a one-element array so it can clear the reference; FChain is
				// read back from it afterwards.
				Object[] chainRef = new Object[1];
				chainRef[0] = FChain;
				SBUtils.freeAndNil(chainRef);
				FChain = (TElX509CertificateChain)chainRef[0];
			}
			FChain = new TElX509CertificateChain(null);
			FChain.add(cert);
			validateResult = new TElX509CertificateValidateResult();
			// The result starts as cvInvalid with reason 0. Only an ordinal of 0 after
			// doCertificateValidate lets the handshake go on.
			validateResult.Validity = TSBCertificateValidity.cvInvalid;
			validateResult.Reason = 0;
			doCertificateValidate(cert, validateResult);
			if (validateResult.Validity.fpcOrdinal() != 0){
				alertDescription = SBSSLCommon.getAlertDescriptionFromValidityReason(validateResult.Reason);
				sslSendAlert(TSBAlertLevel.alFatal, alertDescription);
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(alertDescription), true, false);
				// The alert and the error are raised before the close so the peer still receives
				// the alert.
				doCloseConnection(TSBCloseReason.crError);
				return;
			}
		}
		
		if (cert.getSignatureAlgorithm() == 15 || cert.getSignatureAlgorithm() == 16 || cert.getSignatureAlgorithm() == 17 || cert.getSignatureAlgorithm() == 18 || cert.getSignatureAlgorithm() == 17 || cert.getSignatureAlgorithm() == 19 || cert.getSignatureAlgorithm() == 20 || cert.getPublicKeyAlgorithm() == 21) {
			FECParams.assign(cert.getKeyMaterial());
			// first call only queries the size of the public key
			TSBInteger.assign(0).fpcDeepCopy(size);
			FECParams.savePublic(FECKey, 0, size);
			// The buffer is sized to what the first call reported, so the second call can write
			// the whole key.
			FECKey = (byte[])system.fpc_setlength_dynarr_generic(FECKey, new byte[TSBInteger.assign(size)], false, true);
			FECParams.savePublic(FECKey, 0, size);
			FECCurve = FECParams.getCurve();
			FKeyAvailable = true;
		}
		else if (cert.getSignatureAlgorithm() == 1 || cert.getSignatureAlgorithm() == 2 || cert.getSignatureAlgorithm() == 3 || cert.getPublicKeyAlgorithm() == 0) {
			// RSA parameters are taken only while no key is loaded yet, so a later certificate
			// does not replace them. The EC branch above overwrites unconditionally.
			if (!FKeyAvailable) {
				FRSAParams.assign(cert.getKeyMaterial());
				FKeyAvailable = true;
			}
		}
		else if (cert.getPublicKeyAlgorithm() == 4){
			FDSSParams.assign(cert.getKeyMaterial());
		}
		else if (cert.getPublicKeyAlgorithm() == 6){
			FDHParams.assign(cert.getKeyMaterial());
		}
	}
	

	// Picks the first advertised TLS 1.3 signature scheme that fits the certificate's key.
	protected final boolean getSigSchemeFromCert(TElX509Certificate cert, boolean useRsa,
		TSBInteger scheme) {
		boolean result;
		int idx, alen;

		result = false;
		idx = -1;
		// The scheme stays -1 whenever no entry matches.
		TSBInteger.assign(-1).fpcDeepCopy(scheme);

		// alen is the last index, so an empty list returns false at once.
		alen = FExtensions.getSignatureAlgorithms().getCount() - 1;
		if (alen < 0) return result;

		// Entries are tried in list order, and the first one that fits wins.
		do {
			idx++;

			if (cert.getKeyMaterial() instanceof TElRSAKeyMaterial){
				if (cert.getPublicKeyAlgorithm() == 11) {
					result = FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2057 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2064 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2065;
				}
				else if (!useRsa) {
					result = FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 513 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 1025 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 1281 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 1537 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2052 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2053 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2054;
				}
				else {
					result = FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2052 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2053 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2054;
				}
			}
			else if (cert.getKeyMaterial() instanceof TElECKeyMaterial){
				result = FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 1027 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 1027 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 1027;
			}
			else if (cert.getKeyMaterial() instanceof TElEdDSAKeyMaterial){
				result = (FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2055 && cert.getPublicKeyAlgorithm() == 88) || (FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2056 && cert.getPublicKeyAlgorithm() == 89);
			}

			if (result) {
				TSBInteger.assign(FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx)).fpcDeepCopy(scheme);
				return result;
			}
		
		} while (!(alen <= idx));

		return result;
	}



	protected final void adjustTemporaryBuffer(int newSize)
	{
		// The temporary buffer only ever grows. The old array goes back to the memory manager
		// before a new one of newSize is taken, so its contents are not kept across growth.
		if (((FTmpBuffer != null) ? FTmpBuffer.length : 0) < newSize)
		{
			TElByteArrayManager memoryManager = SBSSLCommon.sslEnvironment().getMemoryManager();
			byte [][]bufferRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufferRef, 0);
			bufferRef[0] = FTmpBuffer;
			memoryManager.releaseArray(bufferRef);
			FTmpBuffer = bufferRef[0];
			FTmpBuffer = SBSSLCommon.sslEnvironment().getMemoryManager().getArray(newSize);
		}
	}

	protected final byte[] signRemote(TElPublicKeyMaterial signKey, TElPublicKeyCrypto crypter,
		byte[] data) {
		byte[] result = SBUtils.emptyArray();
		
		if (FOnRemoteSign.method.code != null) {
			result = FOnRemoteSign.invoke(this, signKey, crypter, data);
		}
		
		// A null or empty result, including when no OnRemoteSign handler is set, raises error
		// 73742.
		if ((result != null ? result.length : 0) == 0) throw new EElSSLClientError(73742, "Remote signing failed");
		return result;
	}

	protected final void raiseInternalException(){
		throw new EElSSLClientError(75797, "Internal error");
	}

	@Override
	public void dataAvailable() {
		int avail;
		TSBInteger size = new TSBInteger();

		// When not enabled, up to 8192 received bytes go straight to doData with no record
		// processing.
		if (!FEnabled) {
			adjustTemporaryBuffer(8192);
			{
				byte [][]bufferRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bufferRef, 0);
				bufferRef[0] = FTmpBuffer;
				doReceive(bufferRef, 8192, size);
				FTmpBuffer = bufferRef[0];
			}

			if (TSBInteger.greater(size, 0))
				doData(SBBufferUtils.cloneArray(FTmpBuffer, 0, TSBInteger.assign(size)));
		}
		else {
			TSBInteger.assign(0).fpcDeepCopy(size);

			if (!FUseDTLS) {
				// In stream mode FByteBufferNeeded counts the bytes still missing and
				// FByteBufferIndex is where the next ones go. For example, index 5 with 100 needed
				// makes avail 105.
				if (FByteBufferNeeded > 0) {
					avail = FByteBufferIndex + FByteBufferNeeded;

					// The total is checked against 32768 before the buffer grows, so an oversized
					// length is answered with a fatal record_overflow alert and the connection
					// closes without any allocation.
					if (avail > 32768) {
						sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adRecordOverflow);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adRecordOverflow), true, false);
						doCloseConnection(TSBCloseReason.crError);
						return;
					}

					if ((FByteBuffer != null ? FByteBuffer.length : 0) < avail)
					{
						TElByteArrayManager memoryManager = SBSSLCommon.sslEnvironment().getMemoryManager();
						byte [][]byteBufferRef = new byte[1][];
						system.fpc_initialize_array_dynarr(byteBufferRef, 0);
						byteBufferRef[0] = FByteBuffer;
						// resizeArray keeps the bytes already collected at the front, unlike
						// adjustTemporaryBuffer, which drops them.
						memoryManager.resizeArray(byteBufferRef, avail);
						FByteBuffer = byteBufferRef[0];
					}

					adjustTemporaryBuffer(FByteBufferNeeded);

					{
						byte [][]bufferRef = new byte[1][];
						system.fpc_initialize_array_dynarr(bufferRef, 0);
						bufferRef[0] = FTmpBuffer;
						doReceive(bufferRef, FByteBufferNeeded, size);
						FTmpBuffer = bufferRef[0];
					}

					if (TSBInteger.greater(size, 0)) {
						SBBufferUtils.sbMove(FTmpBuffer, 0, FByteBuffer, FByteBufferIndex, TSBInteger.assign(size));
					}

					// A negative size returns with the counters untouched. A zero size falls
					// through and leaves them unchanged too.
					if (TSBInteger.lower(size, 0)) return;

					FByteBufferIndex = TSBInteger.assign(TSBInteger.plus(FByteBufferIndex, size));
					FByteBufferNeeded = TSBInteger.assign(TSBInteger.minus(FByteBufferNeeded, size));
					// analyzeBuffer runs only once every missing byte has arrived; a partial read
					// waits for the next dataAvailable call.
					if (FByteBufferNeeded == 0) {
						analyzeBuffer();
						return;
					}
				}
			}
			else
			{
				// In DTLS mode each read is one datagram of up to 17408 bytes, always copied to
				// the start of FByteBuffer while the critical section is held.
				enterCS(); 
				try {
					FByteBufferNeeded = 17408;
					adjustTemporaryBuffer(17408);
					{
						byte [][]bufferRef = new byte[1][];
						system.fpc_initialize_array_dynarr(bufferRef, 0);
						bufferRef[0] = FTmpBuffer;
						doReceive(bufferRef, FByteBufferNeeded, size);
						FTmpBuffer = bufferRef[0];
					}

					if (TSBInteger.greater(size, 0))
					{
						SBBufferUtils.sbMove(FTmpBuffer, 0, FByteBuffer, 0, TSBInteger.assign(size));
					}

					if (TSBInteger.greater(size, 0))
					{
						// With FAllowPlainData set, a datagram that does not look like DTLS goes
						// to OnPlainData and is dropped from the buffer by resetting the index.
						if (FAllowPlainData && !SBSSLClient.looksLikeDTLSPacket(FByteBuffer, 0, TSBInteger.assign(size)))
						{
							if (FOnPlainData.method.code != null) {
								FOnPlainData.invoke(this, SBBufferUtils.cloneArray(FByteBuffer, 0, TSBInteger.assign(size)));
							}
							FByteBufferIndex = 0;
						}
						else {
							FByteBufferIndex = TSBInteger.assign(size);
							analyzeBuffer();
							return;
						}
					}
				}
				finally {
					leaveCS();
				}
			}
		}
	}

	// Sends the alert as an SSL2 error message; the error code is picked by the alert's ordinal.
	protected final void ssl2SendAlert(TSBAlertDescription aDesc) {
		byte[] msg = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[2], false, true);
		// The first byte is always 0. Alert ordinals not listed below fall back to code 0.
		msg[0] = 0;
		
		switch(aDesc.fpcOrdinal()) {
			case 1: case 2: case 3: msg[1] = 1;break;
			case 6: msg[1] = 1;break;
			case 7: msg[1] = 2;break;
			case 8: msg[1] = 4;break;
			case 9: msg[1] = 6;break;
			case 11: case 12: msg[1] = 4;break;
			case 20: msg[1] = 71;break;
			default:msg[1] = 0;
		}

		// The error message is encrypted only in SSL2 state ordinal 7; in any other state it goes
		// out plain on the record layer.
		if (FSSL2State.fpcOrdinal() != 7)
			ssl2SendOnRecordLayer(msg, SBUtils.emptyArray());
		else
			ssl2SendEncrypted(msg, 0, 2);
	}

	public final void sendData(byte[] ABuf, int APos, int ASize) {
		enterCS();
		try {
			int abs;
			// TLS and SSL split data into 2048-byte records, so 5000 bytes go out as 2048, 2048
			// and 904. DTLS uses getMaxDataSize and throws instead when the data is longer and
			// splitting is off.
			if (!FUseDTLS) 
				abs = 2 * 1024;
			else
			{
				if ((!getSplitLongData()) && (getMaxDataSize() < ASize)) 
					throw new EElSSLError("Data too long");
				abs = getMaxDataSize();
			}

			if (!FEnabled)
			{
				doSend(ABuf, APos, ASize);
			}
			else
			{
				int len;
				while (ASize > 0) {
					len = (int)SBUtils.min(abs, ASize);

					// Versions 3.1 to 3.3 use the TLS1 path unless FVersion is 32. Version 3.4, or
					// 3.3 with FVersion 32, uses the TLS 1.3 path. DTLS uses the TLS1 path for 1.0
					// when options bit 2 is set, and always for 254.255.
					if (((FSSLVersion.Major & 0xff) == 3 && (FSSLVersion.Minor & 0xff) >= 1 && (FSSLVersion.Minor & 0xff) <= 3 && FVersion != 32) || (FUseDTLS && ((getOptions() & 2) == 2) && ((FSSLVersion.Major & 0xff) == 1) && ((FSSLVersion.Minor & 0xff) == 0)) || (FUseDTLS && ((FSSLVersion.Major & 0xff) == 254) && ((FSSLVersion.Minor & 0xff) == 255)))
						tls1SendEncrypted(TSSL3ContentType.ctApplicationData, ABuf, APos, len, FTLS1ClientEpoch);
					else if 
					(
						((FSSLVersion.Major & 0xff) == 3) && (((FSSLVersion.Minor & 0xff) == 4) || ((FSSLVersion.Minor & 0xff) == 3) && (FVersion == 32))
					)
						tls13SendEncrypted(TSSL3ContentType.ctApplicationData, ABuf, APos, len);
					else if (((FSSLVersion.Major & 0xff) == 3) && ((FSSLVersion.Minor & 0xff) == 0))
						ssl3SendEncrypted(TSSL3ContentType.ctApplicationData, ABuf, APos, len);
					else if (((FSSLVersion.Major & 0xff) == 2) && ((FSSLVersion.Minor & 0xff) == 0))
						ssl2SendEncrypted(ABuf, APos, len);

					APos += len;
					ASize -= len;
				}
			}
		}
		finally {
			leaveCS();
		}
	}





	public final void sendData(byte[] ABuf) {
		int aSize;
		// A null buffer sends zero bytes; when enabled, the send loop then does not run at all.
		aSize = ((ABuf != null) ? ABuf.length : 0);
		sendData(ABuf, 0, aSize);
	}

	public final void sendEmptyDataPacket() {
		enterCS(); 
		try {
			// When not enabled an empty array goes to doSend. Otherwise a zero-length application
			// data record is sent through the same version dispatch as sendData.
			if (!FEnabled) doSend(SBUtils.emptyArray());
			else {
				if (((FSSLVersion.Major & 0xff) == 3 && (FSSLVersion.Minor & 0xff) >= 1 && (FSSLVersion.Minor & 0xff) <= 3 && FVersion != 32) || (FUseDTLS && ((getOptions() & 2) == 2) && ((FSSLVersion.Major & 0xff) == 1) && ((FSSLVersion.Minor & 0xff) == 0)) || (FUseDTLS && ((FSSLVersion.Major & 0xff) == 254) && ((FSSLVersion.Minor & 0xff) == 255)))
					tls1SendEncrypted(TSSL3ContentType.ctApplicationData, SBUtils.emptyArray(), 0, 0, FTLS1ClientEpoch);
				else if (((FSSLVersion.Major & 0xff) == 3) && (((FSSLVersion.Minor & 0xff) == 4) || ((FSSLVersion.Minor & 0xff) == 3) && (FVersion == 32)))
					tls13SendEncrypted(TSSL3ContentType.ctApplicationData, SBUtils.emptyArray(), 0, 0);
				else if (((FSSLVersion.Major & 0xff) == 3) && ((FSSLVersion.Minor & 0xff) == 0))
					ssl3SendEncrypted(TSSL3ContentType.ctApplicationData, SBUtils.emptyArray(), 0, 0);
				else if (((FSSLVersion.Major & 0xff) == 2) && ((FSSLVersion.Minor & 0xff) == 0))
					ssl2SendEncrypted(SBUtils.emptyArray(), 0, 0);
			}
		}
		finally {
			leaveCS();
		}
	}
}
