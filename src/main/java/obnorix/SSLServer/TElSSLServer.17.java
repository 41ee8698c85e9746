package obnorix.SSLServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.SSLCommon.TElDTLSFlightItem;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSSL3ContentType;

public class TElSSLServer extends TElSSLClass
{

    protected boolean FClientAuthentication;

    protected byte[] FDTLSCookie;

    protected byte[] FClientHelloCache;

    protected boolean FClientHelloReceived;

    protected int FTLS1ClientEpoch;

    protected int FTLS1ServerEpoch;
    protected int FTLS1LastPacketEpoch;

    protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();

    protected boolean FRenegotiating;

    protected byte FRecordContentType;

    protected TSBServerState FServerState;

    protected TElHashFunction FHandshakeMD5;
    protected TElHashFunction FHandshakeSHA1;

    protected boolean FSecureHandshake;

    protected boolean FDTLSUseVerificationRequests; // whether the first ClientHello is answered with a HelloVerifyRequest


    protected final void dtlsScheduleHandshakeMessage(int messageType, byte[] message, int index, int size)
    {


        byte[] header;
        int msgOffset;
        int remaining;
        int fragmentSize;
        int keysOffset;
        TElDTLSFlightItem flightItem;
        int maxPayload;

        maxPayload = FDatagramSize - 25;

        // Finished (20) and secured messages leave room for the MAC and block cipher overhead
        if ((this.FSecureHandshake) || (messageType == 20))
        {
            keysOffset = 2 * (FTLS1SecureParams.CipherSuite.BlockSize & 0xff);

            maxPayload -= ((FTLS1SecureParams.CipherSuite.HashSize & 0xff)) + keysOffset;
        }


        header = new byte[12];


        header[0] = (byte)(messageType & 0xff);

        header[1] = (byte)((size >>> 16) & 0xff);
        header[2] = (byte)((size >>> 8) & 0xff);
        header[3] = (byte)(size & 0xff);

        if (((short)(getOptions() & 2) == 2) && (SBSSLServer.SSL3HandshakeTypes[9] & 0xff) == (header[0] & 0xff))
                    FDTLSHandshakeMessageSeq++;

        header[4] = (byte)((FDTLSHandshakeMessageSeq >>> 8) & 0xff);
        header[5] = (byte)(FDTLSHandshakeMessageSeq & 0xff);



        remaining = size;
        msgOffset = 0;
        while (remaining >= 0)
        {
            fragmentSize = (int)SBUtils.min(maxPayload, remaining);

            header[ 6] = (byte)((msgOffset >>> 16) & 0xff);
            header[ 7] = (byte)((msgOffset >>> 8) & 0xff);
            header[ 8] = (byte)(msgOffset & 0xff);

            header[ 9] = (byte)((fragmentSize >>> 16) & 0xff);
            header[10] = (byte)((fragmentSize >>> 8) & 0xff);
            header[11] = (byte)(fragmentSize & 0xff);

            flightItem = new TElDTLSFlightItem(TSSL3ContentType.ctHandshake, header, 0, 12,
                message, index + msgOffset, fragmentSize, FTLS1ServerEpoch);
            FDTLSFlight.add_2(flightItem);

            remaining -= fragmentSize;
            msgOffset += fragmentSize;

            if (remaining == 0)
                break;
        }

        header[6] = 0;
        header[7] = 0;
        header[8] = 0;
        header[9] = (byte)((size >>> 16) & 0xff);
        header[10] = (byte)((size >>> 8) & 0xff);
        header[11] = (byte)(size & 0xff);

        // HelloRequest (0) is never hashed, HelloVerifyRequest (3) only with option 2 set
        if ((messageType != 0) && ((messageType != 3) || ((short)(getOptions() & 2) == 2)))
        {
            if ((short)(getOptions() & 2) == 0)
            {
                FHandshakeMD5.update(header, 0, 12);
                FHandshakeSHA1.update(header, 0, 12);

                addToHandshakeBuffer(header, 0, 12, true);
            }

            FHandshakeMD5.update(message, index, size);
            FHandshakeSHA1.update(message, index, size);
            addToHandshakeBuffer(message, index, size, true);
        }

        FDTLSHandshakeMessageSeq++;

        {
            byte[][] headerHolder = new byte[1][];system.fpc_initialize_array_dynarr(headerHolder, 0);
            headerHolder[0] = header;
            SBUtils.releaseArray(headerHolder);header = headerHolder[0];}
    }

    protected final void dtlsScheduleChangeCipherSpecMessage(byte[] message, int index, int size)
    {
        TElDTLSFlightItem flightItem;


        if ((short)(getOptions() & 2) == 2)
        {
            message[1] = (byte)((FDTLSHandshakeMessageSeq >>> 8) & 0xff);
            message[2] = (byte)(FDTLSHandshakeMessageSeq & 0xff);
        }

        flightItem = new TElDTLSFlightItem(TSSL3ContentType.ctChangeCipherSpec,
            SBUtils.emptyArray(), 0, 0, message, index, size, FTLS1ServerEpoch);
        FDTLSFlight.add_2(flightItem);

        FTLS1ServerEpoch++;
        dtlsResetSequenceNumber(true);
    }

    protected final void dtlsParseOnRecordLayer(byte[][] buffer, int bufferOffset, int size)
    {
        int length;


        while (size >= 13)
        {
            // stop at the first record whose version does not match
            if (((buffer[0][bufferOffset + 1] & 0xff) != (FSSLVersion.Major & 0xff)) || (((buffer[0][bufferOffset + 2] & 0xff) != (FSSLVersion.Minor & 0xff)) && ((buffer[0][bufferOffset + 2] & 0xff) != 0xfd) && ((buffer[0][bufferOffset + 2] & 0xff) != 0xff)) )
                break;

            FRecordContentType = (byte)(buffer[0][bufferOffset] & 0xff);

            int recordEpoch = (buffer[0][bufferOffset + 3] & 0xff)
            << 8 | (buffer[0][bufferOffset + 4] & 0xff);

            long recordSeq = (long)(buffer[0][bufferOffset + 5] & 0xff)
            << 40 | ((buffer[0][bufferOffset + 6] & 0xff) & 0xFFFFFFFFL)
            | (((buffer[0][bufferOffset + 7] & 0xff) << 24) & 0xFFFFFFFFL)
            | (((buffer[0][bufferOffset + 8] & 0xff) << 16) & 0xFFFFFFFFL)
            | (((buffer[0][bufferOffset + 9] & 0xff) << 8) & 0xFFFFFFFFL)
            | (buffer[0][bufferOffset + 10] & 0xff);


            length = (buffer[0][bufferOffset + 11] & 0xff) << 8 | (buffer[0][bufferOffset + 12] & 0xff);


            if (((recordEpoch == FTLS1ClientEpoch) || (recordEpoch == FTLS1ClientEpoch - 1)) &&
                (!dtlsIsPacketReceived(recordSeq, recordEpoch == FTLS1ClientEpoch - 1) ))
            {
                FTLS1LastPacketEpoch = recordEpoch;

                if (length + 13 <= size)
                {
                    if ((recordEpoch == FTLS1ClientEpoch) || (recordEpoch == FTLS1ClientEpoch - 1))
                        tls1ParseOnRecordLayer(buffer, bufferOffset + 13, length, recordEpoch, recordSeq);
                }
            }

            size -= 13 + length;
            bufferOffset += 13 + length;
        }
    }


    protected final void dtlsParseOnHandshakeLayer(byte[] buffer, int bufferOffset, int size)
    {
        int length;
        int messageType;
        int messageSeq;
        int fragmentOffset;
        int fragmentLen;

        while ((size >= 12))
        {
            messageType = (buffer[bufferOffset] & 0xff);
            length = (((buffer[bufferOffset + 1] & 0xff) << 16 | (buffer[bufferOffset + 2] & 0xff) << 8 | (buffer[bufferOffset + 3] & 0xff)));
            messageSeq = (((buffer[bufferOffset + 4] & 0xff) << 8 | (buffer[bufferOffset + 5] & 0xff) << 0));

            // a new ClientHello restarts the incoming message sequence
            if ((FServerState.fpcOrdinal() == 9) && (messageType == 1))
                FDTLSIncomingHandshakeMessageSeq = -1;

            fragmentOffset = (((buffer[bufferOffset + 6] & 0xff) << 16 | (buffer[bufferOffset + 7] & 0xff) << 8 | (buffer[bufferOffset + 8] & 0xff)));
            fragmentLen = (((buffer[bufferOffset + 9] & 0xff) << 16 | (buffer[bufferOffset + 10] & 0xff) << 8 | (buffer[bufferOffset + 11] & 0xff)));

            if (FDTLSIncomingHandshakeMessageSeq < messageSeq)
            {
                if (fragmentLen + 12 <= size)
                    FDTLSIncomingFlight.add_2(new TElDTLSFlightItem(messageType, length,
                        messageSeq, fragmentOffset, fragmentLen, buffer, bufferOffset + 12));
            }

            size -= 12 + fragmentLen;
            bufferOffset += 12 + fragmentLen;
        }

        dtlsAttemptProcessFlight();
    }


    protected final void dtlsParseOnChangeCipherSpecLayer(byte[] buffer, int bufferOffset, int size)
    {


        dtlsSavePacketWindow();
        dtlsResetPacketWindow();

        FDTLSIncomingFlight.add_2(new TElDTLSFlightItem(TSSL3ContentType.ctChangeCipherSpec));

        dtlsAttemptProcessFlight();
    }



    protected final void dtlsAttemptProcessFlight()
    {
        byte[] packetBuf;

        packetBuf = new byte[0];

        if (dtlsHandshakePacketPresent(1))  // ClientHello
        {
            if (dtlsHandshakePacketCompleted(1))
            {
                packetBuf = dtlsAssembleCanonicalPacket(1);

                if ((!FClientHelloReceived) && FDTLSUseVerificationRequests)
                {
                    FClientHelloCache = SBBufferUtils.cloneArray(packetBuf);
                    FClientHelloReceived = true;

                    if ((short)(getOptions() & 2) == 2)
                    {

                        FHandshakeMD5.update(FClientHelloCache, 12, ((FClientHelloCache != null) ? FClientHelloCache.length : 0) - 12);
                        FHandshakeSHA1.update(FClientHelloCache, 12, ((FClientHelloCache != null) ? FClientHelloCache.length : 0) - 12);

                        addToHandshakeBuffer(FClientHelloCache, 12, ((FClientHelloCache != null) ? FClientHelloCache.length : 0) - 12, true);
                    }

                    dtlsInitFlight();

                    try
                    {
                        dtlsSendHelloVerifyRequest();
                    }
                    finally
                    {
                        dtlsFlushFlight();
                    }

                }
                else
                {
                    if (FDTLSUseVerificationRequests && ((short)(getOptions() & 2) == 0))
                    {
                        if (((FClientHelloCache != null) ? FClientHelloCache.length : 0) == ((packetBuf != null) ? packetBuf.length : 0))
                        {
                            SBBufferUtils.compareMem(FClientHelloCache, 0, packetBuf, 0, (packetBuf != null) ? packetBuf.length : 0);
                        }
                    }


                    dtlsInitFlight();

                    try
                    {
                        tls1ParseOnHandshakeLayer(packetBuf, 0, (packetBuf != null) ? packetBuf.length : 0);
                    }
                    finally
                    {
                        dtlsFlushFlight();
                    }
                }

                dtlsCompleteFlight();
            }
        }

        else if (dtlsHandshakePacketPresent(16))  // ClientKeyExchange
        {
            if (FServerState.fpcOrdinal() == 7)
            {
                if (dtlsHandshakePacketPresent(20) && dtlsHandshakePacketCompleted(20))  // Finished
                {
                    try
                    {
                        try
                        {
                            packetBuf = dtlsAssembleCanonicalPacket(20);

                            tls1ParseOnHandshakeLayer(packetBuf, 0, (packetBuf != null) ? packetBuf.length : 0);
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
                }
            }
            else
            {
                boolean cliCertPresent;
                int certSeq;
                int cvSeq;
                boolean cliCertAndCVSPresent;

                // Certificate (11) and CertificateVerify (15)
                cliCertPresent = ((dtlsHandshakePacketPresent(11)) && (dtlsHandshakePacketPresent(15)));

                cliCertAndCVSPresent = (FClientAuthentication &&
                    (getAuthenticationLevel().fpcOrdinal() == 1) &&
                    (!cliCertPresent) );



                if (cliCertAndCVSPresent)
                    return;

                if (!cliCertPresent)
                {
                    cvSeq = dtlsGetHandshakePacketSeq(16);
                    certSeq = cvSeq;
                    if (dtlsHandshakePacketPresent(11))
                        certSeq = dtlsGetHandshakePacketSeq(11);
                }
                else
                {
                    certSeq = dtlsGetHandshakePacketSeq(11);
                    cvSeq = dtlsGetHandshakePacketSeq(15);
                }


                if (dtlsHandshakePacketRangeCompleted(certSeq, cvSeq, true))
                {
                    dtlsInitFlight();

                    for (int seq = certSeq - 1 , lastSeq = cvSeq ; ++seq <= lastSeq;)
                    {
                        packetBuf = dtlsAssembleCanonicalPacket(dtlsGetHandshakePacketBySeq(seq));
                        tls1ParseOnHandshakeLayer(packetBuf, 0, (packetBuf != null) ? packetBuf.length : 0);
                    }

                    tls1ParseOnChangeCipherSpecLayer();
                }
            }
        }


        else if (FRenegotiating && dtlsHandshakePacketRangeCompleted(0, -1, true))
        {
            try{
                tls1ParseOnChangeCipherSpecLayer();
            }
            finally
            {
                dtlsCompleteFlight();
            }
        }

        else if (FRenegotiating && dtlsHandshakePacketPresent(20) && dtlsHandshakePacketCompleted(20))
        {
            dtlsInitFlight();

            try
            {
                try
                {
                    int finishedSeq = dtlsGetHandshakePacketSeq(20);

                    for (int seq = finishedSeq - 1 , lastSeq = finishedSeq ; ++seq <= lastSeq;)
                    {
                        packetBuf = dtlsAssembleCanonicalPacket(dtlsGetHandshakePacketBySeq(seq));
                        tls1ParseOnHandshakeLayer(packetBuf, 0, (packetBuf != null) ? packetBuf.length : 0);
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
        }

        {
            byte[][] packetHolder = new byte[1][];system.fpc_initialize_array_dynarr(packetHolder, 0);
            packetHolder[0] = packetBuf;
            SBUtils.releaseArray(packetHolder);packetBuf = packetHolder[0];}

    }

    protected final void dtlsSendHelloVerifyRequest()
    {


        byte[] packet;
        byte[] cookie;
        int helloSize;

        packet = new byte[0];
        cookie = generateCookie();

        FDTLSCookie = SBBufferUtils.cloneArray(cookie);

        helloSize = ((cookie != null) ? cookie.length : 0) + 3;


        packet = (byte[]) system.fpc_setlength_dynarr_generic(packet, new byte[(int) (helloSize)], false, true);

        packet[0] = (byte)(FSSLVersion.Major & 0xff);
        packet[1] = (byte)(FSSLVersion.Minor & 0xff);
        packet[2] = (byte)(((cookie != null) ? cookie.length : 0) & 0xff);

        SBBufferUtils.sbMove(cookie, 0, packet, 3, (cookie != null) ? cookie.length : 0);


        // HelloVerifyRequest
        tls1SendOnHandshakeLayer(3, packet, 0, (packet != null) ? packet.length : 0);


        {
            byte[][] packetHolder = new byte[1][];system.fpc_initialize_array_dynarr(packetHolder, 0);
            packetHolder[0] = packet;
            SBUtils.releaseArray(packetHolder);packet = packetHolder[0];}
        {
            byte[][] cookieHolder = new byte[1][];system.fpc_initialize_array_dynarr(cookieHolder, 0);
            cookieHolder[0] = cookie;
            SBUtils.releaseArray(cookieHolder);cookie = cookieHolder[0];}
    }
}
