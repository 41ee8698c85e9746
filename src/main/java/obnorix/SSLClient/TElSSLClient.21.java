package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.TElDTLSFlightItem;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSSL3ContentType;
import obnorix.SSLCommon.TSSL3HandshakeType;

/**
 * Client side of the SSL/TLS/DTLS record and handshake layers; every outgoing record is assembled
 * in FOutBuffer, header first and payload after it.
 */
public class TElSSLClient extends TElSSLClass {
    protected byte[] FOutBuffer;
    protected byte[] FByteHandshakeBuffer;
    protected int FByteHandshakeBufferIndex;
    protected boolean FSecureHandshake;
    protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();
    protected TSSL3State FTLS1State;
    protected long FTLS1ClientSeqNum;
    protected long FTLS1PrevClientSeqNum;
    protected int FTLS1ClientEpoch;
    protected int FMaxFragmentLength;
    protected byte[] FDTLSCookie;
    protected boolean FDTLSHelloVerifyRequestReceived;
    protected byte[] FClientHelloCache;
    protected byte[] FTLS13ResMasterHandshakeMsgs;

    /**
     * Sends one record made of two slices laid end to end, or passes them to tls1SendFragmented
     * when they exceed FMaxFragmentLength.
     */
    protected final void tls1SendOnRecordLayer(TSSL3ContentType aContentType, byte[] aBuffer, int aOffset, int aCount, byte[] aSecondBuf, int aSecondOffset, int aSecondCount, int aEpoch)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendOnRecordLayer", (SBStrUtils.intToStr(aCount) + ", " + SBStrUtils.intToStr(aSecondCount)));
        }
        final int aState = this.FTLS1State.fpcOrdinal();
        // A single record is built if the state ordinal is 8 or 12, if the secure handshake is on,
        // or if the total fits FMaxFragmentLength; in any other case the payload is fragmented.
        if (aState == 8 || aState == 12 || !(aCount + aSecondCount > this.FMaxFragmentLength) || this.FSecureHandshake) 
        {
            int aHeaderLength;
            if (!this.FUseDTLS) 
            {
                // TLS header: type, two version bytes, two length bytes.
                aHeaderLength = 5;
            }
            else 
            {
                // DTLS header adds a 2-byte epoch and a 6-byte sequence number: 5 + 2 + 6 = 13.
                aHeaderLength = 13;
            }
            // Payload is copied before the header is written because callers pass slices of
            // FOutBuffer itself, such as the change cipher spec byte at offset 0, which the header
            // bytes would overwrite.
            SBBufferUtils.sbMove(aSecondBuf, aSecondOffset, this.FOutBuffer, aHeaderLength + aCount, aSecondCount);
            SBBufferUtils.sbMove(aBuffer, aOffset, this.FOutBuffer, aHeaderLength, aCount);
            if (!this.FUseDTLS) 
            {
                this.FOutBuffer[0] = (byte)((SBSSLClient.SSL3ContentTypes[aContentType.fpcOrdinal()] & 0xFF));
                this.FOutBuffer[1] = (byte)((this.FSSLVersion.Major & 0xFF));
                this.FOutBuffer[2] = (byte)((this.pickMinorVersionNumberForTLS13() & 0xFF));
                // Big-endian 16-bit length of both slices together; 300 bytes give 0x01, 0x2C.
                this.FOutBuffer[3] = (byte)((aCount + aSecondCount >>> 8) & 0xFF);
                this.FOutBuffer[4] = (byte)((aCount + aSecondCount) & 0xFF);
            }
            else 
            {
                long aSeqNum;
                // A record for an older epoch, such as a resent flight item, takes its number from
                // the previous-epoch counter.
                if (this.FTLS1ClientEpoch != aEpoch) 
                {
                    aSeqNum = this.FTLS1PrevClientSeqNum;
                }
                else 
                {
                    aSeqNum = this.FTLS1ClientSeqNum;
                }
                this.FOutBuffer[0] = (byte)((SBSSLClient.SSL3ContentTypes[aContentType.fpcOrdinal()] & 0xFF));
                this.FOutBuffer[1] = (byte)((this.FSSLVersion.Major & 0xFF));
                this.FOutBuffer[2] = (byte)((this.FSSLVersion.Minor & 0xFF));
                this.FOutBuffer[3] = (byte)((aEpoch >>> 8) & 0xFF);
                this.FOutBuffer[4] = (byte)(aEpoch & 0xFF);
                // Only the low 48 bits of the sequence number go on the wire.
                this.FOutBuffer[5] = (byte)((aSeqNum >>> 40) & 0xFF);
                this.FOutBuffer[6] = (byte)((aSeqNum >>> 32) & 0xFF);
                this.FOutBuffer[7] = (byte)((aSeqNum >>> 24) & 0xFF);
                this.FOutBuffer[8] = (byte)((aSeqNum >>> 16) & 0xFF);
                this.FOutBuffer[9] = (byte)((aSeqNum >>> 8) & 0xFF);
                this.FOutBuffer[10] = (byte)(aSeqNum & 0xFF);
                this.FOutBuffer[11] = (byte)((aCount + aSecondCount >>> 8) & 0xFF);
                this.FOutBuffer[12] = (byte)((aCount + aSecondCount) & 0xFF);
            }
            // The counter advances before doSend, so a send that fails still uses up its sequence
            // number.
            if (!this.FUseDTLS) 
            {
                this.FTLS1ClientSeqNum++;
            }
            else if (this.FTLS1ClientEpoch != aEpoch) 
            {
                this.FTLS1PrevClientSeqNum++;
            }
            else 
            {
                this.FTLS1ClientSeqNum++;
            }
            this.doSend(this.FOutBuffer, 0, aHeaderLength + aCount + aSecondCount);
        }
        else 
        {
            // The record is fragmented, with an empty third slice.
            tls1SendFragmented(aContentType, aBuffer, aOffset, aCount, aSecondBuf, aSecondOffset, aSecondCount, SBUtils.emptyArray(), 0, 0, false, aEpoch);
        }
    }

    /**
     * Same as the two-slice overload, with a third slice placed after the second.
     */
    protected final void tls1SendOnRecordLayer(TSSL3ContentType aContentType, byte[] aBuffer, int aOffset, int aCount, byte[] aSecondBuf, int aSecondOffset, int aSecondCount, byte[] aThirdBuf, int aThirdOffset, int aThirdCount, int aEpoch)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendOnRecordLayer", (SBStrUtils.intToStr(aCount) + ", " + SBStrUtils.intToStr(aSecondCount) + ", " + SBStrUtils.intToStr(aThirdCount)));
        }
        final int aState = this.FTLS1State.fpcOrdinal();
        if (aState == 8 || aState == 12 || !(aCount + aSecondCount + aThirdCount > this.FMaxFragmentLength) || this.FSecureHandshake) 
        {
            int aHeaderLength;
            if (!this.FUseDTLS) 
            {
                aHeaderLength = 5;
            }
            else 
            {
                aHeaderLength = 13;
            }
            // All slices are moved before the header is written, for the same overlap reason as
            // above.
            SBBufferUtils.sbMove(aSecondBuf, aSecondOffset, this.FOutBuffer, aHeaderLength + aCount, aSecondCount);
            SBBufferUtils.sbMove(aThirdBuf, aThirdOffset, this.FOutBuffer, aHeaderLength + aCount + aSecondCount, aThirdCount);
            SBBufferUtils.sbMove(aBuffer, aOffset, this.FOutBuffer, aHeaderLength, aCount);
            if (!this.FUseDTLS) 
            {
                this.FOutBuffer[0] = (byte)((SBSSLClient.SSL3ContentTypes[aContentType.fpcOrdinal()] & 0xFF));
                this.FOutBuffer[1] = (byte)((this.FSSLVersion.Major & 0xFF));
                this.FOutBuffer[2] = (byte)((this.pickMinorVersionNumberForTLS13() & 0xFF));
                this.FOutBuffer[3] = (byte)((aCount + aSecondCount + aThirdCount >>> 8) & 0xFF);
                this.FOutBuffer[4] = (byte)((aCount + aSecondCount + aThirdCount) & 0xFF);
            }
            else 
            {
                long aSeqNum;
                if (this.FTLS1ClientEpoch != aEpoch) 
                {
                    aSeqNum = this.FTLS1PrevClientSeqNum;
                }
                else 
                {
                    aSeqNum = this.FTLS1ClientSeqNum;
                }
                this.FOutBuffer[0] = (byte)((SBSSLClient.SSL3ContentTypes[aContentType.fpcOrdinal()] & 0xFF));
                this.FOutBuffer[1] = (byte)((this.FSSLVersion.Major & 0xFF));
                this.FOutBuffer[2] = (byte)((this.FSSLVersion.Minor & 0xFF));
                this.FOutBuffer[3] = (byte)((aEpoch >>> 8) & 0xFF);
                this.FOutBuffer[4] = (byte)(aEpoch & 0xFF);
                this.FOutBuffer[5] = (byte)((aSeqNum >>> 40) & 0xFF);
                this.FOutBuffer[6] = (byte)((aSeqNum >>> 32) & 0xFF);
                this.FOutBuffer[7] = (byte)((aSeqNum >>> 24) & 0xFF);
                this.FOutBuffer[8] = (byte)((aSeqNum >>> 16) & 0xFF);
                this.FOutBuffer[9] = (byte)((aSeqNum >>> 8) & 0xFF);
                this.FOutBuffer[10] = (byte)(aSeqNum & 0xFF);
                this.FOutBuffer[11] = (byte)((aCount + aSecondCount + aThirdCount >>> 8) & 0xFF);
                this.FOutBuffer[12] = (byte)((aCount + aSecondCount + aThirdCount) & 0xFF);
            }
            if (!this.FUseDTLS) 
            {
                this.FTLS1ClientSeqNum++;
            }
            else if (this.FTLS1ClientEpoch != aEpoch) 
            {
                this.FTLS1PrevClientSeqNum++;
            }
            else 
            {
                this.FTLS1ClientSeqNum++;
            }
            this.doSend(this.FOutBuffer, 0, aHeaderLength + aCount + aSecondCount + aThirdCount);
        }
        else 
        {
            tls1SendFragmented(aContentType, aBuffer, aOffset, aCount, aSecondBuf, aSecondOffset, aSecondCount, aThirdBuf, aThirdOffset, aThirdCount, false, aEpoch);
        }
    }

    /**
     * Frames a handshake message behind a 4-byte header (type, 24-bit length) at FOutBuffer[5..8];
     * under DTLS the message is queued on the flight instead.
     */
    protected final void tls1SendOnHandshakeLayer(TSSL3HandshakeType aHandshakeType, byte[] aBuffer, int aOffset, int aCount)
    {
        if (!this.FUseDTLS) 
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendOnHandshakeLayer", SBStrUtils.intToStr(aCount));
            }
            this.FOutBuffer[5] = (byte)((SBSSLClient.SSL3HandshakeTypes[aHandshakeType.fpcOrdinal()] & 0xFF));
            this.FOutBuffer[6] = (byte)((aCount >>> 16) & 0xFF);
            this.FOutBuffer[7] = (byte)((aCount >>> 8) & 0xFF);
            this.FOutBuffer[8] = (byte)(aCount & 0xFF);
            if (this.FVersion == 32) 
            {
                // The header is hashed before the body, in the same order as on the wire.
                this.tls1AddToHash(this.FOutBuffer, 5, 4);
                this.tls1AddToHash(aBuffer, aOffset, aCount);
                // The snapshot is taken after both hash calls, so it is refreshed for every
                // message sent in this branch.
                this.FTLS13ResMasterHandshakeMsgs = SBBufferUtils.cloneArray(this.FByteHandshakeBuffer, 0, this.FByteHandshakeBufferIndex);
                if (aHandshakeType.fpcOrdinal() != 1) 
                {
                    // The body goes right after the header at offset 9, so header and body form
                    // one contiguous span of aCount + 4 bytes.
                    SBBufferUtils.sbMove(aBuffer, aOffset, this.FOutBuffer, 9, aCount);
                    this.tls13SendEncrypted(TSSL3ContentType.ctHandshake, this.FOutBuffer, 5, aCount + 4);
                }
                else 
                {
                    // Handshake type ordinal 1 goes out as a plain record in epoch 0.
                    this.tls1SendOnRecordLayer(TSSL3ContentType.ctHandshake, this.FOutBuffer, 5, 4, aBuffer, aOffset, aCount, 0);
                }
            }
            else if (aHandshakeType.fpcOrdinal() != 9) 
            {
                if ((aHandshakeType.fpcOrdinal() == 1 && this.FUseDTLS)) 
                {
                    if ((this.FDTLSCookie != null ? this.FDTLSCookie.length : 0) == 0) 
                    {
                        SBBufferUtils.sbMove(aBuffer, 0, this.FClientHelloCache = (byte[])system.fpc_setlength_dynarr_generic(this.FClientHelloCache, new byte[aCount], false, true), 0, aCount);
                    }
                    else 
                    {
                        this.tls1AddToHash(this.FOutBuffer, 5, 4);
                        this.tls1AddToHash(aBuffer, aOffset, aCount);
                    }
                }
                else 
                {
                    this.tls1AddToHash(this.FOutBuffer, 5, 4);
                    this.tls1AddToHash(aBuffer, aOffset, aCount);
                }
                if (!this.FSecureHandshake) 
                {
                    this.tls1SendOnRecordLayer(TSSL3ContentType.ctHandshake, this.FOutBuffer, 5, 4, aBuffer, aOffset, aCount, 0);
                }
                else 
                {
                    this.tls1SendEncryptedHandshake(this.FOutBuffer, 5, 4, aBuffer, aOffset, aCount, 0);
                }
            }
            else 
            {
                this.tls1SendEncrypted(TSSL3ContentType.ctHandshake, aCount + 4, 0);
            }
        }
        else 
        {
            this.dtlsScheduleHandshakeMessage(aHandshakeType, aBuffer, aOffset, aCount);
        }
    }

    /**
     * Splits a handshake message into DTLS fragments of at most aBlockSize bytes, each behind a
     * 12-byte header, and queues them all under one message sequence number.
     */
    protected final void dtlsScheduleHandshakeMessage(TSSL3HandshakeType aHandshakeType, byte[] aBuffer, int aOffset, int aCount)
    {
        TElDTLSFlightItem aFlightItem;
        int aBlockSize;
        byte[] aFragmentHeader = new byte[0];
        int aFragOffset;
        int aFragLength;
        int aRemaining;

        try 
        {
            // 25 bytes are reserved out of FDatagramSize; a datagram size of 1400 leaves 1375.
            aBlockSize = this.FDatagramSize - (8 + 1 + 1 + 2 + 8 + 2 + 3);
            if ((this.FSecureHandshake || aHandshakeType.fpcOrdinal() == 9)) 
            {
                // Room is also kept for two IVs and a MAC; an IV size of 16 and a hash size of 20
                // take off 52 more.
                aBlockSize -= (this.FTLS1CurrentCipherSuite.IVSize & 0xFF) * 2 + (this.FTLS1CurrentCipherSuite.HashSize & 0xFF);
            }
            aFragmentHeader = (byte[])system.fpc_setlength_dynarr_generic(aFragmentHeader, new byte[12], false, true);
            aFragmentHeader[0] = (byte)((SBSSLClient.SSL3HandshakeTypes[aHandshakeType.fpcOrdinal()] & 0xFF));
            aFragmentHeader[1] = (byte)((aCount >>> 16) & 0xFF);
            aFragmentHeader[2] = (byte)((aCount >>> 8) & 0xFF);
            aFragmentHeader[3] = (byte)(aCount & 0xFF);
            // With option bit 2 set, this message type advances the message sequence here as well
            // as at the end, so its sequence goes up by two in all.
            if (((short)(this.getOptions() & 2) == 2) && ((SBSSLClient.SSL3HandshakeTypes[9] & 0xFF) == (aFragmentHeader[0] & 0xFF))) 
            {
                this.FDTLSHandshakeMessageSeq++;
            }
            aFragmentHeader[4] = (byte)((this.FDTLSHandshakeMessageSeq >>> 8) & 0xFF);
            aFragmentHeader[5] = (byte)(this.FDTLSHandshakeMessageSeq & 0xFF);
            aFragOffset = 0;
            aRemaining = aCount;
            // A zero-length message still yields one empty fragment, because the exit test comes
            // after the first item is queued.
            while (aRemaining >= 0)
            {
                // With a block of 1000 and 2500 bytes, fragments are (offset 0, 1000), (1000,
                // 1000), (2000, 500).
                aFragLength = (int)SBUtils.min((long)aBlockSize, (long)aRemaining);
                aFragmentHeader[6] = (byte)((aFragOffset >>> 16) & 0xFF);
                aFragmentHeader[7] = (byte)((aFragOffset >>> 8) & 0xFF);
                aFragmentHeader[8] = (byte)(aFragOffset & 0xFF);
                aFragmentHeader[9] = (byte)((aFragLength >>> 16) & 0xFF);
                aFragmentHeader[10] = (byte)((aFragLength >>> 8) & 0xFF);
                aFragmentHeader[11] = (byte)(aFragLength & 0xFF);
                aFlightItem = new TElDTLSFlightItem(TSSL3ContentType.ctHandshake, aFragmentHeader, 0, 12, aBuffer, aOffset + aFragOffset, aFragLength, this.FTLS1ClientEpoch);
                this.FDTLSFlight.add_2(aFlightItem);
                aRemaining -= aFragLength;
                aFragOffset += aFragLength;
                if (aRemaining == 0) 
                {
                    break;
                }
            }
            // The header is rewritten as if the message were one unfragmented piece (offset 0,
            // fragment length = total length) before it is hashed, as DTLS requires.
            aFragmentHeader[6] = 0;
            aFragmentHeader[7] = 0;
            aFragmentHeader[8] = 0;
            aFragmentHeader[9] = aFragmentHeader[1];
            aFragmentHeader[10] = aFragmentHeader[2];
            aFragmentHeader[11] = aFragmentHeader[3];
            // Type ordinal 1, sent before any HelloVerifyRequest and with option bit 2 clear, is
            // stored in FClientHelloCache with its header and is not hashed.
            if ((aHandshakeType.fpcOrdinal() == 1 && !this.FDTLSHelloVerifyRequestReceived) && ((short)(this.getOptions() & 2) != 2)) 
            {
                SBBufferUtils.sbMove(aFragmentHeader, 0, this.FClientHelloCache = (byte[])system.fpc_setlength_dynarr_generic(this.FClientHelloCache, new byte[12 + aCount], false, true), 0, 12);
                SBBufferUtils.sbMove(aBuffer, aOffset, this.FClientHelloCache, 12, aCount);
            }
            else 
            {
                // With option bit 2 set only the body is hashed.
                if ((short)(this.getOptions() & 2) == 0) 
                {
                    this.tls1AddToHash(aFragmentHeader, 0, 12);
                }
                this.tls1AddToHash(aBuffer, aOffset, aCount);
            }
            // All fragments share one sequence number; the next message gets the next one.
            this.FDTLSHandshakeMessageSeq++;
        }
        finally 
        {
            // the fragment header buffer is released on every exit path
            byte[][] aHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(aHolder, 0);
            aHolder[0] = aFragmentHeader;
            SBUtils.releaseArray(aHolder);
        }
    }

    /**
     * Queues the change cipher spec under the current epoch, then moves the client to the next
     * epoch so that later items use it.
     */
    protected final void dtlsScheduleChangeCipherSpecMessage(byte[] aBuffer, int aOffset, int aCount)
    {
        TElDTLSFlightItem aFlightItem = new TElDTLSFlightItem(TSSL3ContentType.ctChangeCipherSpec, SBUtils.emptyArray(), 0, 0, aBuffer, aOffset, aCount, this.FTLS1ClientEpoch);
        this.FDTLSFlight.add_2(aFlightItem);
        this.FTLS1ClientEpoch++;
        this.dtlsResetSequenceNumber(true);
    }

    /**
     * Sends change cipher spec; on plain TLS it goes out at once, on DTLS it is queued on the
     * flight.
     */
    protected final void tls1SendOnChangeCipherSpecLayer()
    {
        int aHeaderLength;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendOnChangeCipherSpecLayer", "Start");
        }
        if (!this.FUseDTLS) 
        {
            aHeaderLength = 5;
        }
        else 
        {
            aHeaderLength = 13;
        }
        this.FTLS1State = TSSL3State.st3ClientChangeCipherSpecSent;
        if ((!this.FSecureHandshake && !this.FUseDTLS)) 
        {
            // The record-layer send bumps this to 0, so the first record after change cipher spec
            // carries sequence number 0.
            this.FTLS1ClientSeqNum = -1L;
        }
        this.FOutBuffer[0] = 0x01;
        if (!this.FUseDTLS) 
        {
            if (!this.FSecureHandshake) 
            {
                this.tls1SendOnRecordLayer(TSSL3ContentType.ctChangeCipherSpec, this.FOutBuffer, 0, 1, 0);
            }
            else 
            {
                // tls1SendEncrypted takes only a length, so the payload byte must already be in
                // place after the header.
                this.FOutBuffer[aHeaderLength] = (byte)((this.FOutBuffer[0] & 0xFF));
                this.tls1SendEncrypted(TSSL3ContentType.ctChangeCipherSpec, 1, 0);
            }
        }
        else 
        {
            int aChangeCipherSpecHeaderLength = 1;
            // With option bit 2 the payload becomes three bytes: 0x01, 0 and the low byte of the
            // handshake message sequence.
            if (((short)(this.getOptions() & 2) == 2)) 
            {
                this.FOutBuffer[1] = 0;
                this.FOutBuffer[2] = (byte)(this.FDTLSHandshakeMessageSeq & 0xFF);
                aChangeCipherSpecHeaderLength = 3;
            }
            this.dtlsScheduleChangeCipherSpecMessage(this.FOutBuffer, 0, aChangeCipherSpecHeaderLength);
        }
    }

}
