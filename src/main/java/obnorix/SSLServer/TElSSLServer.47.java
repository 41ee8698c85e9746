package obnorix.SSLServer;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElKeyMaterialStorage;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.Base.TElX509CertificateChain;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDataExEvent;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;

public class TElSSLServer extends TElSSLClass {

    protected long FClientSeqNum;
    protected byte[] FHandshakeBuffer;
    protected byte[] FHandshakeBufferCHSH;
    protected byte[] FHandshakeBufferMK;
    protected byte[] FHandshakeBufferRes;
    protected long FPrevServerSeqNum;
    protected long FServerSeqNum;
    protected TSBServerState FServerState;
    protected TElSessionPool FSessionPool;
    protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();
    protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
    protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
    protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
    protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
    protected TSBServerSessionReusedEvent FOnSessionReused = new TSBServerSessionReusedEvent();
    protected TSBServerSessionCreatedEvent FOnSessionCreated = new TSBServerSessionCreatedEvent();
    protected TSBDataExEvent FOnEarlyData = new TSBDataExEvent();
    protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();
	protected TSBServerSrpDbNeededEvent FSrpDbNeeded = new TSBServerSrpDbNeededEvent();
    protected TElCustomCertStorage FClientCertStorage; 
    protected boolean FClientAuthentication;
    protected TElCustomCertStorage FCertStorage; 
    protected TElKeyMaterialStorage FKeyStorage;
    protected boolean FForceCertificateChain;
    protected boolean FForceFullAuthWithPSK;
    protected int FSessionTicketLifetime;
    protected TSBAuthenticationLevel FAuthenticationLevel;
    protected TElServerSSLExtensions FExtensions;
    protected TElClientSSLExtensions FPeerExtensions;
    protected boolean FDTLSUseVerificationRequests;
    protected boolean FIgnoreServerNameExtension;
    protected TElX509CertificateChain FChain;
    protected TElSRPCredentialStore FSRPCredentialStore;
    protected int FECCurveType;
    protected boolean FOnlyWithExtendedMasterSecret;
    protected byte[] FTLS13ExporterMasterSecret;
    protected boolean FAllowPSKOnly;
    protected boolean FAllowEarlyData;
    
    @Override
	public byte[] generateExporter(byte[] selectorLabel, byte[] applicationContext, int length)
	{
		byte[] result;
		boolean isBlank;
		byte[] seed;
		int dgsz;
		byte[] derivedSecret;
		byte[] contextHash;

		result = SBUtils.emptyArray();
		isBlank = true;
		if (applicationContext != null)
			isBlank = applicationContext.length == 0;

        // 32 is TLS 1.3; 4, 8 and 16 are TLS 1.0, 1.1 and 1.2
        if (FVersion == 32)
        {
            // TLS 1.3 exporter: derive a secret from the exporter master secret under the label
            // with an empty context, then expand it with the label "exporter" over the hash of the
            // context.
            dgsz = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1SecureParams.CipherSuite.DigestAlgorithm);
            derivedSecret = tls13DeriveSecret(dgsz, FTLS13ExporterMasterSecret, selectorLabel, SBUtils.emptyArray());
            // A null context is hashed exactly like an empty one, so both produce the same
            // exporter output here.
            int contextLen = applicationContext != null ? applicationContext.length : 0;
            contextHash = TElHashFunction.hash(TElHashFunction.class, dgsz, applicationContext, 0, contextLen);
            result = hkdfExpandLabel(dgsz, derivedSecret, SBStrUtils.strToUTF8("exporter"), contextHash, length);
        }
        else if ((FVersion == 4) || (FVersion == 8) || (FVersion == 16))
        {
            // For TLS 1.0 to 1.2, a null or zero-length context leaves the context and its length
            // out of the seed altogether. That differs from an empty context given with its
            // length, so callers must keep the two cases apart.
            if (isBlank)
            {
                // Seed is client random (32 bytes) followed by server random (32 bytes), 64 bytes
                // in all. Both randoms must be at least 32 bytes long.
                seed = new byte[64];
                SBBufferUtils.sbMove(FTLS1SecureParams.ClientRandom, 0, seed, 0, 32);
                SBBufferUtils.sbMove(FTLS1SecureParams.ServerRandom, 0, seed, 32, 32);
                // The master secret passes through cloneArray before reaching the PRF. A null
                // master secret becomes a zero-length input.
                result = tls1PRF(SBBufferUtils.cloneArray(FTLS1SecureParams.MasterSecret, 0,
                    FTLS1SecureParams.MasterSecret != null ? FTLS1SecureParams.MasterSecret.length : 0), selectorLabel, 
                    seed, length);
            }
            else
            {
                // Two extra bytes after the randoms carry the context length, big-endian, before
                // the context itself is appended.
                seed = new byte[66];
                SBBufferUtils.sbMove(FTLS1SecureParams.ClientRandom, 0, seed, 0, 32);
                SBBufferUtils.sbMove(FTLS1SecureParams.ServerRandom, 0, seed, 32, 32);
                int tmpPForSeedLen2 = applicationContext.length;
                // For example, a 300-byte context gives seed[64] = 0x01 and seed[65] = 0x2C. Only
                // the low 16 bits are kept, so contexts longer than 65535 bytes get a wrapped
                // length.
                seed[64] = (byte) ((tmpPForSeedLen2 >>> 8) & 0xFF);
                seed[65] = (byte) (tmpPForSeedLen2 & 0xFF); 
                result = tls1PRF(SBBufferUtils.cloneArray(FTLS1SecureParams.MasterSecret, 0,
                    FTLS1SecureParams.MasterSecret != null ? FTLS1SecureParams.MasterSecret.length : 0), selectorLabel, 
                    SBBufferUtils.sbConcatArrays(seed, applicationContext), length);
            } 
        } 
        return result;
    } 

    // Maps a TLS HashAlgorithm code (1..6) to the library's hash algorithm id; 32767 when unknown
    public static final int tls1ParseCertificateVerifyTranslateHashAlgorithm(
    		CertificateVerifyNestedVars __frame, byte value)
    {
    	int result = 32767;
    	// Masking keeps byte values of 0x80 and above positive, so they fall through to 32767
    	// instead of going negative.
    	int val = value & 0xFF;
    	if (val >= 1) {
    		int v3 = val;
    		if (v3 == 1)
    			result = 28930;
    		else
    		{
    			// Each step decrements and tests for 1, so codes 1 to 6 are checked in order. Code
    			// 0, and anything above 6, yields 32767.
    			v3 = (v3 - 1) & 0xFF;
    			if (v3 == 1)
    				result = 28929;
    			else
    			{
    				v3 = (v3 - 1) & 0xFF;
    				if (v3 == 1)
    					result = 28935;
    				else
    				{
    					v3 = (v3 - 1) & 0xFF;
    					if (v3 == 1)
    						result = 28932;
    					else
    					{
    						v3 = (v3 - 1) & 0xFF;
    						if (v3 == 1)
    							result = 28933;
    						else
    						{
    							v3 = (v3 - 1) & 0xFF;
    							if (v3 == 1)
    								result = 28934;
    							else
    								result = 32767;
    						}
    					}
    				}
    			}
    		}
    	}
    	return result;
    }

    // Maps the library's hash algorithm id to a TLS HashAlgorithm code; 0 when unknown
    public static final byte tls1SendServerKeyExchangeTranslateHashAlgorithm(
    		ServerKeyExchangeNestedVars __frame, int value)
    {
    	byte result = 0;
		// This is the inverse of tls1SendServerKeyExchangeTranslateHashAlgorithmBack for the six
		// ids it produces. Any other id, such as 28931, stays 0.
		if (value >= 28929) {
			int v3 = value - 28929;
			if (value == 28929)
				result = 2;
			else
			{
				if (v3 == 1)
					result = 1;
				else
				{
					// v3 == 2 here means value is 28932. Each following branch rebases v3 on the
					// previous id and tests for the next one.
					v3 = value - 28930;
					if (v3 == 2)
						result = 4;
					else
					{
						v3 = value - 28932;
						if (v3 == 1)
							result = 5;
						else
						{
							v3 = value - 28933;
							if (v3 == 1)
								result = 6;
							else
							{
								v3 = value - 28934;
								if (v3 == 1)
									result = 3;
							}
						}
					}
				}
			}
		}
		return result;
	}

    // Maps a TLS HashAlgorithm code (1..6) to the library's hash algorithm id; 32767 when unknown
    public static final int tls1SendServerKeyExchangeTranslateHashAlgorithmBack(
    		ServerKeyExchangeNestedVars __frame, int value)
    {
    	int result;
		// Codes below 1 take the else branch and yield 32767, just as codes above 6 do.
		if (value >= 1) {
			int v3 = value - 1;
			if (value == 1)
				result = 28930;
			else
			{
				if (v3 == 1)
					result = 28929;
				else
				{
					v3 = value - 2;
					if (v3 == 1)
						result = 28935;
					else
					{
						v3 = value - 3;
						if (v3 == 1)
							result = 28932;
						else
						{
							v3 = value - 4;
							if (v3 == 1)
								result = 28933;
							else
							{
								v3 = value - 5;
								if (v3 == 1)
									result = 28934;
								else
									result = 32767;
							}
						}
					}
				}
			}
		} else
			result = 32767;
        return result;
    }

	public static void fpc_init_typed_consts_helper()
	{
	}

    @Override
    protected void dtlsResetSequenceNumber(boolean FPeer)
    {
    	// A false FPeer resets only the client counter. A true FPeer saves the current server
    	// counter in FPrevServerSeqNum before zeroing it, so the old value stays readable after
    	// the reset.
    	if (!FPeer)
			FClientSeqNum = 0L;
		else
		{
			FPrevServerSeqNum = FServerSeqNum;
			FServerSeqNum = 0L;
		}
    }

    protected final void fSetECCurveType(int value)		
	{
    	// Out-of-range values are not rejected: 0 or 4, for example, both store 3.
    	if ((value < 1) || (value > 3))
    		FECCurveType = 3;
    	else
    		FECCurveType = value;
	}

    public boolean getAllowEarlyData()
	{
        return FAllowEarlyData;
    }

    public boolean getAllowPSKOnly()
	{
        return FAllowPSKOnly;
    }

    public TSBAuthenticationLevel getAuthenticationLevel()
	{
        return FAuthenticationLevel;
    }

    public TElCustomCertStorage getCertStorage()
	{
        return FCertStorage;
    }

    protected TElX509CertificateChain getChain()
	{
        return FChain;
    }

    public boolean getClientAuthentication()
	{
        return FClientAuthentication;
    }

    public TElCustomCertStorage getClientCertStorage()
	{
        return FClientCertStorage;
    }

    public int getECCurveType()
	{
        return FECCurveType;
    }

    public boolean getEnabled()
	{
        return FEnabled;
    }

    public TElServerSSLExtensions getExtensions()
	{
        return FExtensions;
    }

    public boolean getForceCertificateChain()
	{
        return FForceCertificateChain;
    }

    public boolean getForceFullAuthWithPSK()
	{
        return FForceFullAuthWithPSK;
    }

    public boolean getIgnoreServerNameExtension()
	{
        return FIgnoreServerNameExtension;
    }

    public TElKeyMaterialStorage getKeyStorage()
	{
        return FKeyStorage;
    }

    public TSBCertificateURLsEvent getOnCertificateURLs()
	{
        // Returns a copy of the handler, so changing the returned object does not change the
        // handler the server holds. Set it again with setOnCertificateURLs.
        TSBCertificateURLsEvent event = new TSBCertificateURLsEvent();
        FOnCertificateURLs.fpcDeepCopy(event);
        return event;
    }

    public TSBCloseConnectionEvent getOnCloseConnection()
	{
        TSBCloseConnectionEvent event = new TSBCloseConnectionEvent();
        FOnCloseConnection.fpcDeepCopy(event);
        return event;
    }

    public TSBDataExEvent getOnEarlyData()
	{
        TSBDataExEvent event = new TSBDataExEvent();
        FOnEarlyData.fpcDeepCopy(event);
        return event;
    }

    public TSBServerSrpDbNeededEvent getOnGetSrpDb()
	{
        TSBServerSrpDbNeededEvent event = new TSBServerSrpDbNeededEvent();
        FSrpDbNeeded.fpcDeepCopy(event);
        return event;
    }

    public TSBServerKeyNeededEvent getOnKeyNeeded()
	{
        TSBServerKeyNeededEvent event = new TSBServerKeyNeededEvent();
        FOnKeyNeeded.fpcDeepCopy(event);
        return event;
    }

    public TSBSSLRemoteDecryptEvent getOnRemoteDecrypt()
	{
        TSBSSLRemoteDecryptEvent event = new TSBSSLRemoteDecryptEvent();
        FOnRemoteDecrypt.fpcDeepCopy(event);
        return event;
    }

    public TSBRenegotiationStartEvent getOnRenegotiationStart()
	{
        TSBRenegotiationStartEvent event = new TSBRenegotiationStartEvent();
        FOnRenegotiationStart.fpcDeepCopy(event);
        return event;
    }

    public TSBServerSessionCreatedEvent getOnSessionCreated()
	{
        TSBServerSessionCreatedEvent event = new TSBServerSessionCreatedEvent();
        FOnSessionCreated.fpcDeepCopy(event);
        return event;
    }

    public TSBServerSessionReusedEvent getOnSessionReused()
	{
        TSBServerSessionReusedEvent event = new TSBServerSessionReusedEvent();
        FOnSessionReused.fpcDeepCopy(event);
        return event;
    }

    public boolean getOnlyWithExtendedMasterSecret()
	{
        return FOnlyWithExtendedMasterSecret;
    }

    public TElClientSSLExtensions getPeerExtensions()
	{
        return FPeerExtensions;
    }

    public TElSRPCredentialStore getSRPCredentialStore()
	{
        return FSRPCredentialStore;
    }

    public TSBServerState getServerState()
	{
        return FServerState;
    }

    public TElSessionPool getSessionPool()
	{
        return FSessionPool;
    }

    public int getSessionTicketLifetime()
	{
        return FSessionTicketLifetime;
    }

    protected boolean getUseClientVerification()
	{
        return FDTLSUseVerificationRequests;
    }

	protected final void initHandshakeBuffer()
	{
		// Starts all four buffers as empty arrays rather than null, so later appends and length
		// checks need no null test.
		FHandshakeBuffer = new byte[0];
		FHandshakeBufferMK = new byte[0];
		FHandshakeBufferRes = new byte[0];
		FHandshakeBufferCHSH = new byte[0];
	}

    public void setAllowEarlyData(boolean value)
	{
        FAllowEarlyData = value;
    }

    public void setAllowPSKOnly(boolean value)
	{
        FAllowPSKOnly = value;
    }

    public void setAuthenticationLevel(TSBAuthenticationLevel value)
	{
        FAuthenticationLevel = value;
    }

    public final void setCertStorage(TElCustomCertStorage value)
	{
        FCertStorage = value;
    }

    public void setClientAuthentication(boolean value)
	{
        FClientAuthentication = value;
    }

    public final void setClientCertStorage(TElCustomCertStorage value)
	{
		FClientCertStorage = value;
    }

    public final void setECCurveType(int value)
	{
        // Goes through fSetECCurveType, so out-of-range values are stored as 3.
        fSetECCurveType(value);
    }

    public final void setECCurves(int index, boolean value)
	{
        fSetECCurves(index, value);
    }

    public final void setECPoints(int index, boolean value)
	{
        fSetECPoints(index, value);
    }

    public void setForceCertificateChain(boolean value)
	{
        FForceCertificateChain = value;
    }

    public void setForceFullAuthWithPSK(boolean value)
	{
        FForceFullAuthWithPSK = value;
    }

    public void setIgnoreServerNameExtension(boolean value)
	{
        FIgnoreServerNameExtension = value;
    }

    public final void setKeyStorage(TElKeyMaterialStorage value)
	{
		FKeyStorage = value;
    }

    public void setOnCertificateURLs(TSBCertificateURLsEvent value) {
      // The argument's contents are copied into the held handler. The same holds for the other
      // event setters: later changes to the argument have no effect, and a null argument throws.
      value.fpcDeepCopy(FOnCertificateURLs);

   }
    public void setOnCloseConnection(TSBCloseConnectionEvent value) {
      value.fpcDeepCopy(FOnCloseConnection);

   }
    public void setOnEarlyData(TSBDataExEvent value)
	{
      value.fpcDeepCopy(FOnEarlyData);

   }
    public void setOnGetSrpDb(TSBServerSrpDbNeededEvent value)
	{
		value.fpcDeepCopy(FSrpDbNeeded);
    }

    public void setOnKeyNeeded(TSBServerKeyNeededEvent value) {
      value.fpcDeepCopy(FOnKeyNeeded);

   }
    public void setOnRemoteDecrypt(TSBSSLRemoteDecryptEvent value)
	{
		value.fpcDeepCopy(FOnRemoteDecrypt);
    }

    public void setOnRenegotiationStart(TSBRenegotiationStartEvent value) {
      value.fpcDeepCopy(FOnRenegotiationStart);

   }
    public void setOnSessionCreated(TSBServerSessionCreatedEvent value) {
      value.fpcDeepCopy(FOnSessionCreated);

   }
    public void setOnSessionReused(TSBServerSessionReusedEvent value) {
      value.fpcDeepCopy(FOnSessionReused);

   }
    public void setOnlyWithExtendedMasterSecret(boolean value)
	{
		FOnlyWithExtendedMasterSecret = value;
    }

    public final void setSRPCredentialStore(TElSRPCredentialStore value)
	{
		FSRPCredentialStore = value;
    }

    public final void setSessionPool(TElSessionPool value)
	{
		FSessionPool = value;
    }

    public void setSessionTicketLifetime(int value)
	{
		FSessionTicketLifetime = value;
    }

    protected void setUseClientVerification(boolean value)

	{
        FDTLSUseVerificationRequests = value;
    } 

    public final boolean getECCurves(int index)
	{
        return fGetECCurves(index);
    }

    public final boolean getECPoints(int index)
	{
        return fGetECPoints(index);
    }

}
