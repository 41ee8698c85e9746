package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBCloseReason;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElDTLSFlightItem;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSSL3ContentType;

public class TElSSLClient extends TElSSLClass
{
    protected byte[] FClientHelloCache;
    protected byte[] FDTLSCookie;
    protected boolean FDTLSHelloVerifyRequestReceived;
    protected boolean FKeyAvailable;
    protected boolean FNegotiationFailed;
    protected boolean FRenegotiating;
    protected boolean FSecureHandshake;
    protected int FTLS1ServerEpoch;
    protected long FTLS1ServerSeqNum;
    protected TSSL3State FTLS1State;

    protected final void dtlsParseOnHandshakeLayer(byte[] buffer, int bufferOffset, int buflen)
    {
        int i;
        int msgLen;
        int fragmentLength;
        int fragmentOffset;
        int fragmentSeq;
        int messageSeq;
        int len = 0;
        int bufOffset = bufferOffset;
        i = buflen;
        /* each DTLS handshake record starts with a 12-byte header */
        while (i >= 12) {
            /* parse out the information for the handshake record */
            len = buffer[bufOffset] & 0xFF;
            // The 12-byte header is type (1 byte), message length (3), message_seq (2), fragment
            // offset (3) and fragment length (3). For example, bytes 02 00 00 26 00 01 00 00 00 00
            // 00 26 give a type 2 message of 38 bytes with seq 1, sent whole at offset 0.
            msgLen = (buffer[bufOffset + 1] & 0xFF) << 16 | (buffer[bufOffset + 2] & 0xFF) << 8 | buffer[bufOffset + 3] & 0xFF;
            messageSeq = (buffer[bufOffset + 4] & 0xFF) << 8 | buffer[bufOffset + 5] & 0xFF;
            fragmentOffset = (buffer[bufOffset + 6] & 0xFF) << 16 | (buffer[bufOffset + 7] & 0xFF) << 8 | buffer[bufOffset + 8] & 0xFF;
            fragmentLength = (buffer[bufOffset + 9] & 0xFF) << 16 | (buffer[bufOffset + 10] & 0xFF) << 8 | buffer[bufOffset + 11] & 0xFF;

            /* create a fragment */
            if ((FDTLSIncomingHandshakeMessageSeq < messageSeq) && (i >= fragmentLength + 12))
            {
                FDTLSIncomingFlight.add_2(new TElDTLSFlightItem(len, msgLen, messageSeq, fragmentOffset, fragmentLength, buffer, bufOffset + 12));
            }

            // A fragment length larger than what is left drives i negative, which ends the loop.
            i -= (fragmentLength + 12);
            bufOffset += (fragmentLength + 12);
        }

        dtlsAttemptProcessFlight();
    }

    protected final void dtlsParseOnChangeCipherSpecLayer(byte[] buffer, int bufferOffset, int buflen)
    {
        // A ChangeCipherSpec starts a new server epoch. The replay window of the old epoch is
        // saved before a fresh one is started.
        FTLS1ServerEpoch++;
        dtlsSavePacketWindow();
        dtlsResetPacketWindow();
        /* insert flight mark for CCS */
        FDTLSIncomingFlight.add_2(new TElDTLSFlightItem(TSSL3ContentType.ctChangeCipherSpec));
        FTLS1State = TSSL3State.st3ServerChangeCipherSpecReceived;
        // Input keys are installed only for a secure handshake on first negotiation. A
        // renegotiation recalculates keys instead.
        if (!FRenegotiating)
        {
            if (FSecureHandshake)
            {
                tls1SetInputKeys();
            }

            FTLS1ServerSeqNum = -1;
        } else
        {
            tls1CalculateKeys();
            FTLS1ServerSeqNum = -1;
        }
    }

    /* checks whether the ServerHello carries the session ID of the session being resumed */
    public static final boolean $dtlsAttemptProcessFlight$2044$serverHelloContainsOriginalSessionID($SBSSLClient$$_fpc_nestedvars$484 $nestedvars, byte[] buffer, int bufferOffset, int len)
    {
        boolean $result = false;
        byte[] id = new byte[0];

        try
        {
            if (len >= 47)
            {
                // The assembled packet keeps its 12-byte header, so 12 + 2 version bytes + 32
                // random bytes puts the session ID length at offset 46 and the ID at 47.
                int k = buffer[bufferOffset + 46] & 0xFF;
                // A declared ID running past the packet counts as no match.
                if ((k + 47) > len)
                    return $result;

                id = SBBufferUtils.cloneArray(buffer, bufferOffset + 47, k);
                $result = SBBufferUtils.compareContent($nestedvars.$self.FTLS1SessionID, id);
            }
            return $result;
        }
        finally
        {
            // The temporary ID array is released on every exit path, including the early return.
            byte[][] DynArrayTmp0 = new byte[1][];
            system.fpc_initialize_array_dynarr( DynArrayTmp0, 0 );
            DynArrayTmp0[0] = id;
            SBUtils.releaseArray((byte[][]) DynArrayTmp0);
            id = DynArrayTmp0[0];
        }
    }

    /* copies the 32-byte server random out of the ServerHello */
    public static final void $dtlsAttemptProcessFlight$2044$extractServerRandom($SBSSLClient$$_fpc_nestedvars$484 $nestedvars, byte[] buffer, int bufferOffset, int len)
    {
        // The random starts after the 12-byte header and 2 version bytes, at offset 14. It needs
        // 14 + 32 = 46 bytes.
        if (len >= 46)
            SBBufferUtils.sbMove(buffer, bufferOffset + 14, $nestedvars.$self.FTLS1ServerRandom, 0, 32);
    }

    protected final void dtlsAttemptProcessFlight()
    {
        final $SBSSLClient$$_fpc_nestedvars$484 $nestedvars = new $SBSSLClient$$_fpc_nestedvars$484();
        byte[] helloPacket;
        int cip;
        int hhi;
        int si;

        /* process the received flight once all of its handshake messages are present */
        helloPacket = new byte[0];
        $nestedvars.$self = this;
        try
        {
            /* HelloVerifyRequest (type 3) */
            if (dtlsHandshakePacketPresent(3))
            {
                if (dtlsHandshakePacketCompleted(3))
                {
                    // The cache is cleared so the ClientHello sent without a cookie is never added
                    // to the hash at 226 or 276.
                    FClientHelloCache = new byte[0];
                    helloPacket = dtlsAssembleCanonicalPacket(3);
                    tls1ParseOnHandshakeLayer(helloPacket, 0, (helloPacket != null) ? helloPacket.length : 0);
                    dtlsCompleteFlight();
                }
                return;
            }

            /* HelloRequest (type 0) */
            if (dtlsHandshakePacketPresent(0))
            {
                if (dtlsHandshakePacketCompleted(0))
                {
                    FClientHelloCache = new byte[0];
                    helloPacket = dtlsAssembleCanonicalPacket(0);
                    tls1ParseOnHandshakeLayer(helloPacket, 0, (helloPacket != null) ? helloPacket.length : 0);
                    dtlsCompleteFlight();
                }
                return;
            }

            /* no ServerHello (type 2): only a Finished (type 20) flight is processed */
            if (!dtlsHandshakePacketPresent(2))
            {
                if (dtlsHandshakePacketPresent(20))
                {
                    int chi;
                    chi = dtlsGetHandshakePacketSeq(20);
                    if (dtlsHandshakePacketRangeCompleted(chi, chi, true))
                    {
                        dtlsInitFlight();
                        try
                        {
                            try
                            {
                                for (hhi = chi - 1; ; )
                                {
                                    hhi++;
                                    helloPacket = dtlsAssembleCanonicalPacket(dtlsGetHandshakePacketBySeq(hhi));
                                    tls1ParseOnHandshakeLayer(helloPacket, 0, (helloPacket != null) ? helloPacket.length : 0);
                                    if (chi <= hhi)
                                        break;
                                }
                            }
                            finally
                            {
                                dtlsCompleteFlight();
                            }
                        }
                        finally
                        {
                            dtlsFlushFlight();
                        }

                        // With -1, the check at 48 accepts a following handshake again from
                        // message_seq 0.
                        FDTLSIncomingHandshakeMessageSeq = -1;
                    }
                }
                return;
            }

            if (FRenegotiating && dtlsHandshakePacketCompleted(2))
            {
                helloPacket = dtlsAssembleCanonicalPacket(2);
                // A renegotiation whose ServerHello does not echo the saved session ID is demoted
                // to a full handshake. Clearing FRenegotiating sends it into the
                // ServerHello..ServerHelloDone branch below.
                if (!$dtlsAttemptProcessFlight$2044$serverHelloContainsOriginalSessionID($nestedvars, helloPacket, 0, (helloPacket != null) ? helloPacket.length : 0))
                {
                    /* Resumption failed ! */

                    FRenegotiating = false;
                    FKeyAvailable = false;
                } else
                {
                    /* obtain the server random from the server hello */

                    $dtlsAttemptProcessFlight$2044$extractServerRandom($nestedvars, helloPacket, 0, (helloPacket != null) ? helloPacket.length : 0);
                }
            }

            /* full handshake: ServerHello (type 2) through ServerHelloDone (type 14) */
            if (!FRenegotiating && dtlsHandshakePacketPresent(14))
            {
                int shi;
                int shdi;
                shi = dtlsGetHandshakePacketSeq(2);
                shdi = dtlsGetHandshakePacketSeq(14);
                // Returning leaves the queued fragments in place, so a later record can complete
                // the range.
                if (!dtlsHandshakePacketRangeCompleted(shi, shdi, false))
                    return;

                // The cached ClientHello must be hashed before any server message is parsed.
                // Parsing at 244 relies on that order.
                if ((2 & getOptions()) == 0)
                {
                    tls1AddToHash(FClientHelloCache, 0, (FClientHelloCache != null) ? FClientHelloCache.length : 0);
                }

                /* here, we have all handshake messages present, let's process the handshake */
                /* set the flight pointer to the whole list of handshake packets received */
                dtlsInitFlight();
                /* parse out all the messages, starting from ServerHello */

                try
                {
                    try
                    {
                        if (shdi >= shi)
                        {
                            // The loop runs from shi to shdi inclusive and parses every message of
                            // the flight in sequence order.
                            for (cip = shi - 1; ; )
                            {
                                cip++;
                                helloPacket = dtlsAssembleCanonicalPacket(dtlsGetHandshakePacketBySeq(cip));
                                tls1ParseOnHandshakeLayer(helloPacket, 0, (helloPacket != null) ? helloPacket.length : 0);
                                if (shdi <= cip)
                                    break;
                            }
                        }
                    }
                    finally
                    {
                        // The flight is completed and flushed even when parsing throws, so the
                        // flight state is not left half-open.
                        dtlsCompleteFlight();
                    }
                }
                finally
                {
                    dtlsFlushFlight();
                }
            } else
            {
                /* resumed handshake: ServerHello (type 2) through Finished (type 20) */
                if (!FRenegotiating)
                    return;

                if (!dtlsHandshakePacketPresent(20))
                    return;

                int chi;
                chi = dtlsGetHandshakePacketSeq(2);
                hhi = dtlsGetHandshakePacketSeq(20);
                if (!dtlsHandshakePacketRangeCompleted(chi, hhi, true))
                    return;

                if ((2 & getOptions()) == 0)
                {
                    tls1AddToHash(FClientHelloCache, 0, (FClientHelloCache != null) ? FClientHelloCache.length : 0);
                }

                /* set the flight pointer to the whole list of handshake packets received */
                dtlsInitFlight();
                /* parse out all the messages, starting from ServerHello */

                try
                {
                    try
                    {
                        if (hhi >= chi)
                        {
                            for (si = chi - 1; ; )
                            {
                                si++;
                                helloPacket = dtlsAssembleCanonicalPacket(dtlsGetHandshakePacketBySeq(si));
                                tls1ParseOnHandshakeLayer(helloPacket, 0, (helloPacket != null) ? helloPacket.length : 0);
                                if (hhi <= si)
                                    break;
                            }
                        }
                    }
                    finally
                    {
                        dtlsCompleteFlight();
                    }
                }
                finally
                {
                    dtlsFlushFlight();
                }

                FDTLSIncomingHandshakeMessageSeq = -1;
            }
        }
        finally
        {
            // The assembled packet is released whichever branch returned.
            byte[][] DynArrayTmp1 = new byte[1][];
            system.fpc_initialize_array_dynarr( DynArrayTmp1, 0 );
            DynArrayTmp1[0] = helloPacket;
            SBUtils.releaseArray((byte[][]) DynArrayTmp1);
            helloPacket = DynArrayTmp1[0];
        }
    }

    protected final void dtlsParseHelloVerifyRequest(byte[] buffer, int bufferOffset, int len)
    {
        boolean error;
        int cookieLen;
        FDTLSHelloVerifyRequestReceived = true;
        error = false;

        // The body is the 2-byte server version followed by a 1-byte cookie length. The version
        // must equal the one already in use.
        if ((len < 3) || ((FSSLVersion.Major & 0xFF) != (buffer[bufferOffset] & 0xFF)) || ((FSSLVersion.Minor & 0xFF) != (buffer[bufferOffset + 1] & 0xFF)))
            error = true;
        else
        {
            cookieLen = buffer[bufferOffset + 2] & 0xFF;
            // The cookie may not run past the message. A zero length yields an empty cookie.
            if ((len - 3) >= cookieLen)
            {
                FDTLSCookie = (byte[]) system.fpc_setlength_dynarr_generic(FDTLSCookie, new byte[cookieLen], false, true);
                SBBufferUtils.sbMove(buffer, bufferOffset + 3, FDTLSCookie, 0, cookieLen);
            } else
                error = true;
        }

        if (!error)
        {
            /* here we create special flight that consists of ClientHello message and pass it through to SendClientHello method */

            dtlsInitFlight();

            // The ClientHello is resent inside its own flight, which is flushed right away.
            tls1SendClientHello(true);

            dtlsFlushFlight();
        } else
        {
            // Any malformed HelloVerifyRequest fails negotiation with unexpected_message and
            // closes the connection.
            FNegotiationFailed = true;

            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
            doCloseConnection(TSBCloseReason.crError);
        }
    }

}
