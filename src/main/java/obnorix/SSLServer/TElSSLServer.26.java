package obnorix.SSLServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBAlertDescription;

public class TElSSLServer extends TElSSLClass {
    protected byte[] FDTLSHandshakeCache;
    
    protected byte[] FLastClientVerify;
    
    protected boolean FRenegotiating;
    protected boolean FSecureHandshake;
    protected TElSessionPool FSessionPool;
    protected boolean FStatelessRenegotiating;
    
    protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();
    
    protected boolean FError = false;
    protected TElHashFunction FHandshakeMD5;
    protected TElHashFunction FHandshakeSHA1;
    protected boolean FClientCertReceived;
    
    protected TElServerSSLExtensions FExtensions;
    protected TElClientSSLExtensions FPeerExtensions;
    protected TElECKeyMaterial FECParams;
    protected TElCustomCertStorage FClientCerts;
    protected TElMemoryCertStorage FLastChain;
    protected final void tls1ParseClientFinished(byte[] data, int dindex, int size) {
        byte[] VerifyData = new byte[0];
        int offset;
        byte[] FinishedBuf;
        
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseClientFinished", "Start");
        }
        // Four bytes hold the handshake message header that is rebuilt below for the client
        // Finished message.
        FinishedBuf = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[4], false, true);
        try {
            //check if the client has sent enough data
            if (size < 12) {
                {
                    doError((int)(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure)), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    FError = true;
                }
                return;
            }
            
            //check if the data that the client has sent is indeed what was expected
            VerifyData = tls1CalculateFinishedDigest(TSBEndPoint.epClient);
            // Only the first 12 bytes are compared. Any bytes past them are not checked here.
            if (!SBBufferUtils.compareMem(VerifyData, 0, data, dindex, 12)) {
                // Level 2 marks a fatal alert, and 47 is the TLS illegal_parameter code, which
                // matches the error code reported next.
                tls1SendServerAlert(2, 47);
                doError((int)(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter)), true, false);
                doCloseConnection(TSBCloseReason.crError);
                return;
            }
            // The digest is kept only after it has matched what the client sent.
            FLastClientVerify = VerifyData;
            if (FRenegotiating || FStatelessRenegotiating) {
                // During renegotiation, an authentication level with ordinal 1 requires a client
                // certificate to have been received. Without one, the handshake fails.
                if (getClientAuthentication() && (getAuthenticationLevel().fpcOrdinal() == 1) && !FClientCertReceived) {
                    {
                        doError((int)(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure)), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        FError = true;
                    }
                    return;
                }
                
                //renegotiation successful
                byte protocol;
                // The connection info takes a protocol value derived from the minor version: 3
                // gives 16, 2 gives 8, and any other value gives 4.
                switch (FSSLVersion.Minor & 255) {
                    case 3 :
                        protocol = 16;
                        break;
                    case 2 :
                        protocol = 8;
                        break;
                    default :
                        protocol = 4;
                        break;
                }
                ((TElServerSSLConnectionInfo)FConnectionInfo).initialize2((short)protocol,
                        SBSSLServer.TLS1Suites[FTLS1SecureParams.CipherSuite.Index & 65535],
                        FLastChain, FClientCerts, getSessionID(), FRenegotiating,
                        FECParams.getCurve());
                
                //report the connection as open
                doOpenConnection();
            } else {
                //connection being established for the first time
                if (!FUseDTLS) {
                    // This builds the header type 20 with a 24-bit length of 12, which is the
                    // Finished header that precedes the 12-byte body.
                    FinishedBuf[0] = (byte)20;
                    FinishedBuf[1] = (byte)0;
                    FinishedBuf[2] = (byte)0;
                    FinishedBuf[3] = (byte)12;
                    
                    //update Handshake hashes
                    FHandshakeMD5.update(FinishedBuf);
                    FHandshakeSHA1.update(FinishedBuf);
                    FHandshakeMD5.update(data, dindex, size);
                    FHandshakeSHA1.update(data, dindex, size);
                    
                    //add Handshake Finished message to handshake buffer
                    addToHandshakeBuffer(FinishedBuf, 0, (int)4, true);
                    addToHandshakeBuffer(data, dindex, size, true);
                } else {
                    //with option bit 2 set, the first 12 bytes of the cache are skipped
                    offset = ((short)(getOptions() & 2) == 2) ? 12 : 0;
                    //update Handshake hashes
                    FHandshakeMD5.update(FDTLSHandshakeCache, offset, (FDTLSHandshakeCache != null ? FDTLSHandshakeCache.length : 0) - offset);
                    FHandshakeSHA1.update(FDTLSHandshakeCache, offset, (FDTLSHandshakeCache != null ? FDTLSHandshakeCache.length : 0) - offset);
                    
                    //add cached handshake data to handshake buffer
                    addToHandshakeBuffer(FDTLSHandshakeCache, offset, (FDTLSHandshakeCache != null ? FDTLSHandshakeCache.length : 0) -offset, true);
                }
                
                // FError may have been set while processing earlier messages. In that case,
                // nothing further is sent.
                if (!FError) {
                    //if all previous messages were processed successfully,
                    //send a SessionTicket when stateless TLS is in use
                    if (FExtensions.getStatelessTLS() && FPeerExtensions.getStatelessTLS() && (FSessionPool != null)) {
                        // The session ticket has to go out before ChangeCipherSpec, so this call
                        // must stay ahead of it.
                        tls1SendNewSessionTicket();
                    }
                    
                    
                    //send Change Cipher Spec
                    if (!FSecureHandshake) {
                        tls1SendServerChangeCipherSpec();
                    }
                    
                    //send Finished
                    if (!FError) {
                        tls1SendServerFinished();
                    }
                }
            }
        } finally {
            // This runs on every exit, including the early returns, and releases both FinishedBuf
            // and VerifyData.
            byte[][] finishedBufHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(finishedBufHolder, 0);
            finishedBufHolder[0] = FinishedBuf;
            SBUtils.releaseArray(finishedBufHolder);
            FinishedBuf = finishedBufHolder[0];
            byte[][] verifyDataHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(verifyDataHolder, 0);
            verifyDataHolder[0] = VerifyData;
            SBUtils.releaseArray(verifyDataHolder);
            VerifyData = verifyDataHolder[0];
        }
    }
    
}
