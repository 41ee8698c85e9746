package obnorix.SSLClient;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElKeyMaterialStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElX509CertificateChain;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TZlibContext;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBCertificateTypeExtension;
import obnorix.SSLCommon.TSBRenegotiationRequestEvent;
import obnorix.SSLCommon.TSSL3HandshakeType;

// Sending client certificate URLs, saving and rotating symmetric crypto state,
// zlib finalization, the hash algorithm translation helpers, sequence number reset,
// and the property accessors and setters for the client settings and event handlers.
// Members used here but declared elsewhere:
//   protected final void tls1SendOnHandshakeLayer(TSSL3HandshakeType type, byte[] bs, int i, int i1)
public class TElSSLClient extends TElSSLClass
{

	protected boolean FAutoValidateCertificates;
	protected TElClientSSLExtensions FExtensions;
	protected TElServerSSLExtensions FPeerExtensions;
	protected TElCustomCertStorage FCertStorage;
	protected TElCustomCertStorage FClientCertStorage;
	protected boolean FLateCertExchange;
	protected TElStream FEarlyData;
	protected boolean FEarlyDataDelivered;
	protected TElKeyMaterialStorage FClientRawKeyStorage;
	protected String FSRPUsername;
	protected String FSRPPassword;
	protected TElSymmetricCrypto FInputCrypto;
	protected TElSymmetricCrypto FOutputCrypto;
	protected TElSymmetricKeyMaterial FInputKeyMaterial;
	protected TElSymmetricKeyMaterial FOutputKeyMaterial;
	protected TElSymmetricCrypto FPrevInputCrypto;
	protected TElSymmetricCrypto FPrevOutputCrypto;
	protected TElSymmetricKeyMaterial FPrevInputKeyMaterial;
	protected TElSymmetricKeyMaterial FPrevOutputKeyMaterial;
	protected TElX509CertificateChain FChain;
	protected long FTLS1PrevClientSeqNum;
	protected long FTLS1ClientSeqNum;
	protected long FTLS1ServerSeqNum;
	protected TSSL3State FSSL3State;
	protected TSSL3State FTLS1State;
	protected String FRemoteIP;
	protected String FRemoteHost;
	protected boolean FUseExtendedMasterSecret;
	protected TSBCertificateTypeExtension FUsedCertificateTypeExtension;
	protected TSBClientKeyNeededEvent FOnKeyNeeded = new TSBClientKeyNeededEvent();
	protected TSBClientKeySelectedEvent FOnKeySelected = new TSBClientKeySelectedEvent();
	protected TSBSSLOpenSessionEvent FOnOpenSession = new TSBSSLOpenSessionEvent();
	protected TSBSSLCloseSessionEvent FOnCloseSession = new TSBSSLCloseSessionEvent();
	protected TSBSSLInitSessionEvent FOnInitSession = new TSBSSLInitSessionEvent();
	protected TSBChooseCertificateEvent FOnCertificateChoose = new TSBChooseCertificateEvent();
	protected TSBCertificateNeededEvent FOnCertificateNeeded = new TSBCertificateNeededEvent();
	protected TSBCertificateNeededExEvent FOnCertificateNeededEx = new TSBCertificateNeededExEvent();
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	protected TSBPlainDataEvent FOnPlainData = new TSBPlainDataEvent();
	protected TSBSSLCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBSSLCertValidatorPreparedEvent();
	protected TSBSSLCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBSSLCertValidatorFinishedEvent();
	protected TSBCertificateStatusEvent FOnCertificateStatus = new TSBCertificateStatusEvent();
	protected TSBRenegotiationRequestEvent FOnRenegotiationRequest = new TSBRenegotiationRequestEvent();
	protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();
	protected TZlibContext FTLS1ZlibInputCtx = new TZlibContext();
	protected TZlibContext FTLS1ZlibOutputCtx = new TZlibContext();
	protected boolean FZlibInputInitialized;
	protected boolean FZlibOutputInitialized;

	/**
	 * Builds and sends the CertificateURL handshake message. The body is one chain-type byte, a
	 * two-byte big-endian length of the URL list, and then one entry per URL from
	 * FExtensions.getClientCertURLs().
	 */
	protected final void tls1SendClientCertificateURLs()
	{
		byte[] data = new byte[0];
		byte[] URLData = new byte[0];
		byte[] urlData = new byte[0];
		try{
		int cnt = 0;
		byte[] hash = new byte[0];
		int newTotalSize;
		// The three header bytes are reserved first so the URL entries can be appended starting at
		// offset 3.
		data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte [3], false, true);
		switch (FExtensions.getClientCertURLs().getChainType().fpcOrdinal())
		{
			case 0:
				data[0] = (byte)(0);
				break;
			case 1:
				data[0] = (byte)(1);
				break;
			// A chain type other than ordinal 0 or 1 sends nothing at all. The finally block still
			// releases the buffers on this early return.
			default:
				return;
		}
		cnt = 0;
		// With no URLs the loop is skipped, and the message is just the chain-type byte followed
		// by a zero length.
		int lastIndex = FExtensions.getClientCertURLs().getCount() - 1;
		for (int i = 0; i <= lastIndex; i++)
		{
			urlData = SBUtils.bytesOfString(FExtensions.getClientCertURLs().getURL(i).getURL());
			// Each entry holds a two-byte big-endian URL length, the URL bytes, and a one-byte
			// hash-present flag. This size covers an entry without a hash.
			newTotalSize = (urlData != null ? urlData.length : 0) + 3;
			URLData = (byte[]) system.fpc_setlength_dynarr_generic(URLData, new byte [newTotalSize], false, true);
			URLData[0] = (byte)((urlData != null ? urlData.length : 0) >>> 8 & 0xff);
			URLData[1] = (byte)((urlData != null ? urlData.length : 0) & 0xff);
			SBBufferUtils.sbMove(urlData, 0, URLData, 2, urlData != null ? urlData.length : 0);
			hash = FExtensions.getClientCertURLs().getURL(i).getHash();
			// A hash is sent only when it is exactly 20 bytes long. A null hash, or one of any
			// other length, is sent as flag 0 with no hash bytes.
			if ((hash != null) && (hash.length == 20))
			{
				// The entry grows by the 20 hash bytes. For a 10-byte URL, an entry with a hash is
				// 33 bytes and one without is 13 bytes.
				newTotalSize = (urlData != null ? urlData.length : 0) + 23;
				URLData = (byte[]) system.fpc_setlength_dynarr_generic(URLData, new byte [newTotalSize], false, true);
				URLData[(urlData != null ? urlData.length : 0) + 2] = (byte)(1);
				// The hash is written right after the flag byte, at 2 + URL length + 1.
				SBBufferUtils.sbMove(FExtensions.getClientCertURLs().getURL(i).getHash(), 0, URLData, 3 + (urlData != null ? urlData.length : 0), 20);
			}
			else
			{
				URLData[(urlData != null ? urlData.length : 0) + 2] = (byte)(0);
			}
			// cnt is the total length of the entries written so far, so the next entry starts at
			// cnt + 3, just past the header.
			newTotalSize = cnt + 3;
			data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte [(URLData != null ? URLData.length : 0) + newTotalSize], false, true);
			SBBufferUtils.sbMove(URLData, 0, data, newTotalSize, URLData != null ? URLData.length : 0);
			cnt = cnt + (URLData != null ? URLData.length : 0);
		}
		// Only the low 16 bits of cnt are written. The same holds for each URL length at the top
		// of the loop.
		data[1] = (byte)(cnt >>> 8 & 0xff);
		data[2] = (byte)(cnt & 0xff);
		tls1SendOnHandshakeLayer(TSSL3HandshakeType.htCertificateURL, data, 0, data != null ? data.length : 0);
		}
		finally{
			// Every temporary buffer is released here, whether the message was sent, skipped, or
			// an exception was thrown.
			byte[][] tempRef_data = {data};
			SBUtils.releaseArray(tempRef_data);
			data = tempRef_data[0];
			byte[][] tempRef_URLData = {URLData};
			SBUtils.releaseArray(tempRef_URLData);
			URLData = tempRef_URLData[0];
			byte[][] tempRef_urlData = {urlData};
			SBUtils.releaseArray(tempRef_urlData);
			urlData = tempRef_urlData[0];
		}
	}

	/**
	 * Frees the previously saved input cipher and key material, then moves the current pair into
	 * the saved slots. Afterwards the current slots are null, and a new pair must be installed
	 * before input can be decrypted again.
	 */
	protected final void saveInputCrypto()
	{
		if (FPrevInputCrypto != null)
		{
			Object[] tempRef_FPrevInputCrypto = {FPrevInputCrypto};
			SBUtils.freeAndNil(tempRef_FPrevInputCrypto);
			FPrevInputCrypto = (TElSymmetricCrypto) tempRef_FPrevInputCrypto[0];
		}
		if (FPrevInputKeyMaterial != null)
		{
			Object[] tempRef_FPrevInputKeyMaterial = {FPrevInputKeyMaterial};
			SBUtils.freeAndNil(tempRef_FPrevInputKeyMaterial);
			FPrevInputKeyMaterial = (TElSymmetricKeyMaterial) tempRef_FPrevInputKeyMaterial[0];
		}
		// The pair is moved only when both parts are present. If either one is null, the current
		// fields stay as they are and the saved slots end up null.
		if ((FInputCrypto) != (null) && (FInputKeyMaterial) != (null))
		{
			// The saved slots now own these objects, and they are freed on the next call.
			FPrevInputCrypto = FInputCrypto;
			FPrevInputKeyMaterial = FInputKeyMaterial;
			FInputCrypto = null;
			FInputKeyMaterial = null;
		}
	}

	/**
	 * Same rotation as saveInputCrypto, applied to the output cipher and key material.
	 */
	protected final void saveOutputCrypto()
	{
		if (FPrevOutputCrypto != null)
		{
			Object[] tempRef_FPrevOutputCrypto = {FPrevOutputCrypto};
			SBUtils.freeAndNil(tempRef_FPrevOutputCrypto);
			FPrevOutputCrypto = (TElSymmetricCrypto) tempRef_FPrevOutputCrypto[0];
		}
		if (FPrevOutputKeyMaterial != null)
		{
			Object[] tempRef_FPrevOutputKeyMaterial = {FPrevOutputKeyMaterial};
			SBUtils.freeAndNil(tempRef_FPrevOutputKeyMaterial);
			FPrevOutputKeyMaterial = (TElSymmetricKeyMaterial) tempRef_FPrevOutputKeyMaterial[0];
		}
		if ((FOutputCrypto) != (null) && (FOutputKeyMaterial) != (null))
		{
			FPrevOutputCrypto = FOutputCrypto;
			FPrevOutputKeyMaterial = FOutputKeyMaterial;
			FOutputCrypto = null;
			FOutputKeyMaterial = null;
		}
	}

	/**
	 * Gives the largest payload that fits in one datagram. Outside DTLS this is always 0.
	 */
	@Override
	protected int getMaxDataSize()
	{
		int result;
		result = 0;
		if (!(FUseDTLS))
		{
			return result;
		}
		// The 13-byte DTLS record header, twice the IV size, and the MAC size are subtracted. The
		// & 0xff reads the size bytes as unsigned. Example: datagram 1400, IV 16, hash 20 gives
		// 1400 - 13 - 32 - 20 = 1335.
		result = FDatagramSize - 13 - (((FTLS1CurrentCipherSuite.IVSize & 0xff) << 1)) - (FTLS1CurrentCipherSuite.HashSize & 0xff);
		return result;
	}

	/**
	 * Finalizes the output compressor before the input decompressor, and only the ones marked as
	 * initialized.
	 */
	protected final void finalizeZlib()
	{
		byte[] buf = new byte[0];
		int res = 0;
		try{
		if (FZlibOutputInitialized)
		{
			// The output context is finalized into a 65536-byte scratch buffer.
			buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte [65536], false, true);
			byte[][] tempRef_buf = {buf};
			int[] tempRef_res = {65536};
			SBZlib.finalizeCompressionEx(FTLS1ZlibOutputCtx, tempRef_buf, tempRef_res);
			buf = tempRef_buf[0];
			res = tempRef_res[0];
		}
		if (FZlibInputInitialized)
		{
			SBZlib.finalizeDecompressionEx(FTLS1ZlibInputCtx);
		}
		}
		finally{
			// The flags are cleared in finally, so a context whose finalization throws is not
			// finalized a second time.
			FZlibOutputInitialized = false;
			FZlibInputInitialized = false;
			byte[][] tempRef_buf2 = {buf};
			SBUtils.releaseArray(tempRef_buf2);
			buf = tempRef_buf2[0];
		}
	}

	/**
	 * FVersion 1 always reports stUnknown and FVersion 2 reports FSSL3State. Every other value
	 * reports FTLS1State.
	 */
	public final TSSL3State getClientState()
	{
		TSSL3State result = TSSL3State.st3Alone;
		switch (FVersion)
		{
			case 1: 
				result = TSSL3State.stUnknown;
				return result;
			case 2: 
				result = FSSL3State;
				return result;
			default:
				result = FTLS1State;
				return result;
		}
	}

	/**
	 * Maps a hash algorithm byte from a key exchange signature to an internal id, returning 32767
	 * for any byte outside 1..6. This table must match
	 * tls1SendCertificateVerifyTranslateHashAlgorithmIntRev and stay the inverse of
	 * tls1SendCertificateVerifyTranslateHashAlgorithm.
	 */
	public static final int ssl3ValidateKeyExchangeSignatureTranslateHashAlgorithm(ValidateKeyExchangeSignatureNestedVars _frame, byte Value)
	{
		int result = 0;
		switch (Value)
		{
			case 1: 
				result = 28930;
				return result;
			case 2: 
				result = 28929;
				return result;
			case 3: 
				result = 28935;
				return result;
			case 4: 
				result = 28932;
				return result;
			case 5: 
				result = 28933;
				return result;
			case 6: 
				result = 28934;
				return result;
			default:
				result = 32767;
				return result;
		}
	}

	/**
	 * Accepts only algorithm byte 8. Hash bytes 4, 5 and 6 give the same ids as the plain
	 * translation; everything else gives 32767.
	 */
	public static final int ssl3ValidateKeyExchangeSignatureTranslatePSSHashAlgorithm(ValidateKeyExchangeSignatureNestedVars _frame, byte A, byte H)
	{
		int result = 0;
		if (A != ((byte)8))
		{
			result = 32767;
			return result;
		}
		switch (H)
		{
			case 4: 
				result = 28932;
				return result;
			case 5: 
				result = 28933;
				return result;
			case 6: 
				result = 28934;
				return result;
			default:
				result = 32767;
				return result;
		}
	}

	/**
	 * Inverse of the tables above, from internal id back to the wire byte. An unmapped id gives 0,
	 * not 32767.
	 */
	public static final byte tls1SendCertificateVerifyTranslateHashAlgorithm(SendCertificateVerifyNestedVars _frame, int Value)
	{
		byte result = 0;
		switch (Value)
		{
			case 28929: 
				result = (byte)(2);
				return result;
			case 28930: 
				result = (byte)(1);
				return result;
			case 28932: 
				result = (byte)(4);
				return result;
			case 28933: 
				result = (byte)(5);
				return result;
			case 28934: 
				result = (byte)(6);
				return result;
			case 28935: 
				result = (byte)(3);
				return result;
			default:
				result = (byte)0;
				return result;
		}
	}

	/**
	 * Same pairs as ssl3ValidateKeyExchangeSignatureTranslateHashAlgorithm, but taking an int
	 * value.
	 */
	public static final int tls1SendCertificateVerifyTranslateHashAlgorithmIntRev(SendCertificateVerifyNestedVars _frame, int Value)
	{
		int result = 0;
		switch (Value)
		{
			case 1: 
				result = 28930;
				return result;
			case 2: 
				result = 28929;
				return result;
			case 3: 
				result = 28935;
				return result;
			case 4: 
				result = 28932;
				return result;
			case 5: 
				result = 28933;
				return result;
			case 6: 
				result = 28934;
				return result;
			default:
				result = 32767;
				return result;
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * input == false zeroes the server sequence number. input == true zeroes the client sequence
	 * number after saving it.
	 */
	@Override
	protected void dtlsResetSequenceNumber(boolean input)
	{
		if (!input)
		{
			FTLS1ServerSeqNum = 0;
		}
		else
		{
			// The save must come before the reset, or the previous value is lost.
			FTLS1PrevClientSeqNum = FTLS1ClientSeqNum;
			FTLS1ClientSeqNum = 0;
		}
	}

	public boolean getAutoValidateCertificates()
	{
		return FAutoValidateCertificates;
	}

	public TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}

	protected TElX509CertificateChain getChain()
	{
		return FChain;
	}

	public TElCustomCertStorage getClientCertStorage()
	{
		return FClientCertStorage;
	}

	public TElKeyMaterialStorage getClientRawKeyStorage()
	{
		return FClientRawKeyStorage;
	}

	public TElStream getEarlyData()
	{
		return FEarlyData;
	}

	public boolean getEarlyDataDelivered()
	{
		return FEarlyDataDelivered;
	}

	public boolean getEnabled()
	{
		return FEnabled;
	}

	public TElClientSSLExtensions getExtensions()
	{
		return FExtensions;
	}

	public boolean getLateCertExchange()
	{
		return FLateCertExchange;
	}

	/**
	 * Every event getter returns a new object filled from the stored handler, not the field
	 * itself.
	 */
	public TSBSSLCertValidatorFinishedEvent getOnCertValidatorFinished()
	{
		TSBSSLCertValidatorFinishedEvent tmp = new TSBSSLCertValidatorFinishedEvent();
		FOnCertValidatorFinished.fpcDeepCopy(tmp);
		return tmp;
	}

	public TSBSSLCertValidatorPreparedEvent getOnCertValidatorPrepared()
	{
		TSBSSLCertValidatorPreparedEvent tmp = new TSBSSLCertValidatorPreparedEvent();
		FOnCertValidatorPrepared.fpcDeepCopy(tmp);
		return tmp;
	}
	/**
	 Fires when client certificate is generally needed by the server. 
	*/

	public TSBChooseCertificateEvent getOnCertificateChoose()
	{
		TSBChooseCertificateEvent tmp = new TSBChooseCertificateEvent();
		FOnCertificateChoose.fpcDeepCopy(tmp);
		return tmp;
	}

	public TSBCertificateNeededEvent getOnCertificateNeeded()
	{
		TSBCertificateNeededEvent tmp = new TSBCertificateNeededEvent();
		FOnCertificateNeeded.fpcDeepCopy(tmp);
		return tmp;
	}

	public TSBCertificateNeededExEvent getOnCertificateNeededEx()
	{
		TSBCertificateNeededExEvent tmp = new TSBCertificateNeededExEvent();
		FOnCertificateNeededEx.fpcDeepCopy(tmp);
		return tmp;
	}

	public TSBCertificateStatusEvent getOnCertificateStatus()
	{
		TSBCertificateStatusEvent tmp = new TSBCertificateStatusEvent();
		FOnCertificateStatus.fpcDeepCopy(tmp);
		return tmp;
	}

	public TSBCloseConnectionEvent getOnCloseConnection()
	{
		TSBCloseConnectionEvent tmp = new TSBCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(tmp);
		return tmp;
	}
	/**
	 Fires when SSL/TLS session is being closed and the security context is unloaded. 
	*/

	public TSBSSLCloseSessionEvent getOnCloseSession()
	{
		TSBSSLCloseSessionEvent tmp = new TSBSSLCloseSessionEvent();
		FOnCloseSession.fpcDeepCopy(tmp);
		return tmp;
	}
	/**
	 Fires when SSL/TLS session is being loaded. 
	*/

	public TSBSSLInitSessionEvent getOnInitSession()
	{
		TSBSSLInitSessionEvent tmp = new TSBSSLInitSessionEvent();
		FOnInitSession.fpcDeepCopy(tmp);
		return tmp;
	}
	/**
	 Fires when the client is required to choose a client key, producing a
	 signature for the CertificateVerify message. 
	*/

	public TSBClientKeyNeededEvent getOnKeyNeeded()
	{
		TSBClientKeyNeededEvent tmp = new TSBClientKeyNeededEvent();
		FOnKeyNeeded.fpcDeepCopy(tmp);
		return tmp;
	}
	/**
	 Fires to report the client key selected for the CertificateVerify message. 
	*/

	public TSBClientKeySelectedEvent getOnKeySelected()
	{
		TSBClientKeySelectedEvent tmp = new TSBClientKeySelectedEvent();
		FOnKeySelected.fpcDeepCopy(tmp);
		return tmp;
	}
	/**
	 Fires when SSL/TLS session is being opened. 
	*/

	public TSBSSLOpenSessionEvent getOnOpenSession()
	{
		TSBSSLOpenSessionEvent tmp = new TSBSSLOpenSessionEvent();
		FOnOpenSession.fpcDeepCopy(tmp);
		return tmp;
	}

	public TSBPlainDataEvent getOnPlainData()
	{
		TSBPlainDataEvent tmp = new TSBPlainDataEvent();
		FOnPlainData.fpcDeepCopy(tmp);
		return tmp;
	}

	public TSBRenegotiationRequestEvent getOnRenegotiationRequest()
	{
		TSBRenegotiationRequestEvent tmp = new TSBRenegotiationRequestEvent();
		FOnRenegotiationRequest.fpcDeepCopy(tmp);
		return tmp;
	}

	public TElServerSSLExtensions getPeerExtensions()
	{
		return FPeerExtensions;
	}

	public String getRemoteHost()
	{
		return FRemoteHost;
	}

	public String getRemoteIP()
	{
		return FRemoteIP;
	}

	public String getSRPPassword()
	{
		return FSRPPassword;
	}

	public String getSRPUsername()
	{
		return FSRPUsername;
	}

	public boolean getUseExtendedMasterSecret()
	{
		return FUseExtendedMasterSecret;
	}
	/**
	 Reports the actual certificate type extension being used in the connection. 
	*/

	public TSBCertificateTypeExtension getUsedCertificateTypeExtension()
	{
		return FUsedCertificateTypeExtension;
	}

	public void setAutoValidateCertificates(boolean value)
	{
		FAutoValidateCertificates = value;
	}

	/**
	 * The storage, chain and stream setters keep the given reference as is; unlike the event
	 * setters they do not fill a held instance.
	 */
	public final void setCertStorage(TElCustomCertStorage value)
	{
		FCertStorage = value;
	}

	protected void setChain(TElX509CertificateChain value)
	{
		FChain = value;
	}

	public final void setClientCertStorage(TElCustomCertStorage value)
	{
		FClientCertStorage = value;
	}

	public final void setClientRawKeyStorage(TElKeyMaterialStorage value)
	{
		FClientRawKeyStorage = value;
	}

	public void setEarlyData(TElStream value)
	{
		FEarlyData = value;
	}

	public void setEnabled(boolean value)
	{
		FEnabled = value;
	}
	/**
	 Set this property to true to allow late certificate exchange with the SSL server. 
	*/

	public void setLateCertExchange(boolean value)
	{
		FLateCertExchange = value;
	}
	/**
	 Fires when certificate validation is done. 
	*/

	public void setOnCertValidatorFinished(TSBSSLCertValidatorFinishedEvent value)
	{
		// Every event setter fills the handler object that the field already holds. The field is
		// never replaced, and a null value throws NullPointerException.
		value.fpcDeepCopy(FOnCertValidatorFinished);
	}
	/**
	 Fires when the certificate is being prepared for validation. 
	*/

	public void setOnCertValidatorPrepared(TSBSSLCertValidatorPreparedEvent value)
	{
		value.fpcDeepCopy(FOnCertValidatorPrepared);
	}

	public void setOnCertificateChoose(TSBChooseCertificateEvent value)
	{
		value.fpcDeepCopy(FOnCertificateChoose);
	}
	/**
	 Fires when client certificate is needed by the server. 
	*/

	public void setOnCertificateNeeded(TSBCertificateNeededEvent value)
	{
		value.fpcDeepCopy(FOnCertificateNeeded);
	}
	/**
	 Fires when client certificate is more specifically needed by the server. 
	*/

	public void setOnCertificateNeededEx(TSBCertificateNeededExEvent value)
	{
		value.fpcDeepCopy(FOnCertificateNeededEx);
	}
	/**
	 Fires when the server sends back an OCSP or CRL response. 
	*/

	public void setOnCertificateStatus(TSBCertificateStatusEvent value)
	{
		value.fpcDeepCopy(FOnCertificateStatus);
	}
	/**
	 Fires when SSL/TLS server closes connection. 
	*/

	public void setOnCloseConnection(TSBCloseConnectionEvent value)
	{
		value.fpcDeepCopy(FOnCloseConnection);
	}
	/**
	 Fires when SSL/TLS session is being closed and the security context is
	 unloaded. 
	*/

	public void setOnCloseSession(TSBSSLCloseSessionEvent value)
	{
		value.fpcDeepCopy(FOnCloseSession);
	}
	/**
	 Fires when SSL/TLS session is being loaded. 
	*/

	public void setOnInitSession(TSBSSLInitSessionEvent value)
	{
		value.fpcDeepCopy(FOnInitSession);
	}
	/**
	 Fires when the client is required to choose a client key, producing a
	 signature for the CertificateVerify message. 
	*/

	public void setOnKeyNeeded(TSBClientKeyNeededEvent value)
	{
		value.fpcDeepCopy(FOnKeyNeeded);
	}
	/**
	 Fires when the client has chosen a key to use for its CertificateVerify
	 message. 
	*/

	public void setOnKeySelected(TSBClientKeySelectedEvent value)
	{
		value.fpcDeepCopy(FOnKeySelected);
	}
	/**
	 Fires when SSL/TLS session is being opened. 
	*/

	public void setOnOpenSession(TSBSSLOpenSessionEvent value)
	{
		value.fpcDeepCopy(FOnOpenSession);
	}

}
