package obnorix.SSLServer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.EElSecureServerError;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBAlertDescription;

/*
 * Server-side TLS 1.x handshake message senders: hello done, change cipher
 * spec, certificate request, finished, alert and hello request.
 */
public class TElSSLServer extends TElSSLClass
{

    protected TElSessionPool FSessionPool;

    protected boolean FClientCertReceived;

    // default TLS 1.2 signature algorithms block (54 bytes)
    static byte[] tls1SendServerCertificateRequest$$321$TLS12_SIGALGS = new byte[54];

    protected boolean FStatelessRenegotiating;

    protected boolean FRenegotiating;

    protected boolean FSecureHandshake;

    protected long FServerSeqNum;

    protected long FClientSeqNum;

    protected int FTLS1ServerEpoch;

    protected byte[] FOutBuffer;

    protected byte[] FLastServerVerify;

    protected TElCustomCertStorage FClientCerts;

    protected TSBServerState FServerState;

    protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();

    protected TElECKeyMaterial FECParams;

    protected TElServerSSLExtensions FExtensions;

    protected TSBServerSessionCreatedEvent FOnSessionCreated = new TSBServerSessionCreatedEvent();

    protected TElMemoryCertStorage FLastChain;

    protected boolean FError = false;

    protected final void tls1SendServerHelloDone()
    {
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
	    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		    "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1SendServerHelloDone", "Start");
	}
	tls1SendOnHandshakeLayer(14, SBUtils.emptyArray(), 0, 0);
    }

    protected final void tls1SendServerChangeCipherSpec()
    {
	byte[] ccsMessage = new byte[0];
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
	    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		    "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1SendServerChangeCipherSpec", "Start");
	}
	if (!FUseDTLS)
	{
	    // ccs
	    if ( !FSecureHandshake )
	    {
		// Unencrypted path: the sequence is set to -1 before the record is sent, which suggests
		// the send increments it so the first protected record after the change cipher spec goes
		// out as 0.
		FServerSeqNum = -1;
		tls1SendOnRecordLayer(20, SBBufferUtils.getByteArrayFromByte((byte)1), 0, 1, 0);
	    }
	    else
	    {
		// During a secure (renegotiated) handshake the change cipher spec itself travels under the
		// current keys, and only afterwards are both counters reset for the new keys.
		tls1SendEncrypted((byte)20, SBBufferUtils.getByteArrayFromByte((byte)1), 0, 1, 0);
		FClientSeqNum = 0;
		FServerSeqNum = 0;
	    }
	}
	else
	{
	    // Option bit 2 selects a three-byte DTLS change cipher spec body instead of the single
	    // byte 1.
	    boolean extendedMessage = (short) (getOptions() & 2) == 2;
	    if (!extendedMessage)
	    {
		ccsMessage = (byte[]) system.fpc_setlength_dynarr_generic(ccsMessage, new byte[1], false, true);
		ccsMessage[0] = 1;
	    }
	    else
	    {
		ccsMessage = (byte[]) system.fpc_setlength_dynarr_generic(ccsMessage, new byte[3], false, true);
		ccsMessage[0] = 1;
		ccsMessage[1] = 0;
		ccsMessage[2] = 0;
	    }
	    dtlsScheduleChangeCipherSpecMessage(ccsMessage, 0, ccsMessage != null ? ccsMessage.length : 0);
	    byte[][] ccsMessageRef = new byte[1][];
	    system.fpc_initialize_array_dynarr(ccsMessageRef, 0);
	    ccsMessageRef[0] = ccsMessage;
	    SBUtils.releaseArray(ccsMessageRef);
	}
    }

    protected final void tls1SendServerCertificateRequest()
    {
	byte[] issNames = new byte[0];
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
	    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		    "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1SendServerCertificateRequest", "Start");
	}
        // certificate_types: count followed by the types
        FOutBuffer[0] = 6;
        FOutBuffer[1] = 3;
        FOutBuffer[2] = 4;
        FOutBuffer[3] = 5;
        FOutBuffer[4] = 6;
        FOutBuffer[5] = 1;
        FOutBuffer[6] = 2;
        int pos = 7;
        // The 0x10 version code selects the TLS 1.2 layout, which inserts a two-byte-length
        // signature algorithms list between certificate_types and the issuer names; other versions
        // go straight to the issuers.
        if (FVersion == (short) 0x10)
        {
	    if (!FExtensions.getSignatureAlgorithms().getEnabled())
	    {
		// The static default block is copied in whole, so it must already carry its own two-byte
		// length prefix; the code adds none here.
		SBBufferUtils.sbMove(tls1SendServerCertificateRequest$$321$TLS12_SIGALGS, 0, FOutBuffer, 7, tls1SendServerCertificateRequest$$321$TLS12_SIGALGS.length);
		pos += tls1SendServerCertificateRequest$$321$TLS12_SIGALGS.length;
	    }
	    else
	    {
		// Each entry is a hash byte plus a signature byte, so the length is count times two; for
		// example 5 entries give a 10-byte list written as 0x00 0x0A.
		int algorithmsLength = FExtensions.getSignatureAlgorithms().getCount() << 1;
		FOutBuffer[7] = (byte)((algorithmsLength >>> 8) & 0xFF);
		FOutBuffer[8] = (byte)(algorithmsLength & 0xFF);
		pos += 2;
		for (int i = 0; i <= FExtensions.getSignatureAlgorithms().getCount() - 1; i++)
		{
		    int hashAlgorithm = FExtensions.getSignatureAlgorithms().getHashAlgorithm(i) & 0xFF;
		    FOutBuffer[pos] = (byte)hashAlgorithm;
		    int sigAlgorithm = FExtensions.getSignatureAlgorithms().getSigAlgorithm(i) & 0xFF;
		    FOutBuffer[pos + 1] = (byte)sigAlgorithm;
		    pos += 2;
		}
	    }
        }
        // Without strict requests the issuer list is sent empty as a zero two-byte length.
        if (!FExtensions.getStrictCertRequest())
        {
            // no issuers
            FOutBuffer[pos] = 0;
            FOutBuffer[pos + 1] = 0;
            pos += 2;
        }
        else
        {
	    // The buffer is capped at 16128 bytes; saveCANames gets the capacity through the size
	    // reference and returns the number of bytes it actually wrote, which is the only amount
	    // copied out.
	    issNames = (byte[]) system.fpc_setlength_dynarr_generic(issNames, new byte[16128], false, true);
	    byte[][] issNamesRef = new byte[1][];
	    system.fpc_initialize_array_dynarr(issNamesRef, 0); issNamesRef[0] = issNames;
	    int[] issNamesSizeRef = {16128};
	    saveCANames(issNamesRef, 0, issNamesSizeRef);
	    issNames = issNamesRef[0];
	    int issNamesSize = issNamesSizeRef[0];
	    SBBufferUtils.sbMove(issNames, 0, FOutBuffer, pos, issNamesSize);
	    pos += issNamesSize;
        }
        tls1SendOnHandshakeLayer(13, FOutBuffer, 0, pos);
    }

    protected final void tls1SendServerFinished()
    {
	TSBBoolean bcontinue = new TSBBoolean();
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
	    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		    "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1SendServerFinished", "Start");
	}
	byte[] digest = tls1CalculateFinishedDigest(TSBEndPoint.epServer);
	FLastServerVerify =  SBBufferUtils.cloneArray(digest);
	// Only the first 12 bytes of the digest are sent as verify_data, while the full digest is kept
	// in FLastServerVerify.
	tls1SendOnHandshakeLayer(20, digest, 0, (int)SBUtils.min(digest != null ? digest.length : 0, 12L));
	byte[][] digestRef = new byte[1][];
	system.fpc_initialize_array_dynarr(digestRef, 0);
	digestRef[0] = digest;
	SBUtils.releaseArray(digestRef);
	FDTLSHandshakeMessageSeq = 0;
	// Renegotiation ends here: the session is not stored again and the connection is not reopened.
	if ( FRenegotiating || FStatelessRenegotiating )
	{
	    return;
	}

	// Required client authentication (level 1) without a received certificate aborts with a
	// handshake_failure alert after the finished message has been sent.
	if ( (getClientAuthentication() && (getAuthenticationLevel().fpcOrdinal() == 1)) && !FClientCertReceived )
	{
	    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
	    doCloseConnection(TSBCloseReason.crError);
	    FError = true;
	    return;
        }

	TSBBoolean.assign(false).fpcDeepCopy(bcontinue);
	TObject sessionData = null;
	if (FOnSessionCreated.method.code != null)
	{
	    TObject[] sessionDataRef = {null};
	    FOnSessionCreated.invoke(this, FTLS1SecureParams.SessionID, sessionDataRef, bcontinue);
	    sessionData = sessionDataRef[0];
	    // A handler that asks to continue while no pool exists is treated as a configuration error
	    // rather than silently dropping the session.
	    if (TSBBoolean.and(bcontinue, (FSessionPool == null)))
		throw new EElSecureServerError("Session pool is not available, can't store session information");
	}
	else
	    sessionData = null;
	if ( FSessionPool != null )
	{
	    FSessionPool.add(this, 1, FTLS1SecureParams.MasterSecret, FTLS1SecureParams.SessionID, FClientCertReceived, sessionData, bcontinue);
	}

        short conn_ver;
	// Minor versions 1, 2 and 3 map to the connection-info codes 4, 8 and 16; any other minor
	// falls back to 4, except that the DTLS minors 0xFF and 0xFD map to 8 and 16.
	switch (FSSLVersion.Minor & 0xFF)
	{
	    case 1:
		conn_ver = 4;
		break;

	    case 2:
		conn_ver = 8;
		break;

	    case 3:
		conn_ver = 16;
		break;

	    default:
		conn_ver = 4;
		if (FUseDTLS)
		{
		    switch (FSSLVersion.Minor & 0xFF)
		    {
			case 0xFF:
			    conn_ver = 8;
			    break;

			case 0xFD:
			    conn_ver = 16;
			    break;
		    }
		}
		break;
	}

	((TElServerSSLConnectionInfo)FConnectionInfo).initialize2(
	        conn_ver,
		SBSSLServer.TLS1Suites[FTLS1SecureParams.CipherSuite.Index & 0xFFFF],
		FLastChain, FClientCerts, getSessionID(), FRenegotiating, FECParams.getCurve());
	// The connection is reported open only after the session is stored and the connection info is
	// filled.
	doOpenConnection();
	
    }

    protected final void tls1SendServerAlert(int level, int desc)
    {
	byte[] alertMessage = new byte[0];
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
	    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		    "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1SendServerAlert", ("" + ("Input: " + (SBStrUtils.intToStr(level) + (", " + (SBStrUtils.intToStr(desc)))))));
	}

	alertMessage = (byte[]) system.fpc_setlength_dynarr_generic(alertMessage, new byte[2], false, true);
	alertMessage[0] = (byte)(level & 0xFF);
	alertMessage[1] = (byte)(desc & 0xFF);

	// Check the handshake phase and send corresponding alert
	if ( ((FVersion == (short) 0x20) ? (FServerState.fpcOrdinal() ^ 0x80000000) >= -2147483646 : (FServerState.fpcOrdinal() == 9) || FSecureHandshake) )
	{
	    // Handshake is over, let's go encrypted
	    if ( FVersion != (short) 0x20 )
		tls1SendEncrypted((byte)21, alertMessage, 0, 2, FTLS1ServerEpoch);
            else
		tls13SendEncrypted(21, alertMessage, 0, 2);
	}
	else
	{
	    // Before keys are active the alert goes out in plaintext on the record layer.
	    tls1SendOnRecordLayer(21, alertMessage, 0, 2, FTLS1ServerEpoch);
	}
    }

    protected final void tls1SendServerHelloRequest()
    {
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
	    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		    "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1SendServerHelloRequest", "Start");
	}
	tls1SendOnHandshakeLayer(0, SBUtils.emptyArray(), 0, 0);
    }

}
