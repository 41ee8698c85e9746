package obnorix.SSLServer;

import org.freepascal.rtl.TObject;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElCustomSSLExtension;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TElSessionTicketSSLExtension;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;

public class TElSSLServer extends TElSSLClass
{
    /**
     * Parses the extensions block of a received hello into FPeerExtensions. The block starts with
     * a 2-byte big-endian total length, followed by records that each hold a 2-byte type, a 2-byte
     * length and the data. If the block is malformed, parsing stops early but the records already
     * read are kept. Afterwards the extensions-received handler is invoked, the outcome is
     * negotiated when the disposition ordinal is 0, and pre-shared key identities are resolved.
     */
    protected final void tls1ParseExtensions(byte[] p, int offset, int size, TSBSSLExtensionDisposition disposition)
    {
        TSBInteger key_len = new TSBInteger();
        int i;
        int len;
        int cur_size;
        int ext_type;
        byte[] buf = new byte[0];
        int curpos;
        /* the pre-shared key extension is only honoured when it is the last one */
        boolean psk_ext_found = false;

        // Fewer than 2 bytes cannot hold the length prefix. Return before any state, including
        // FUseNewCertificateTypeExtension, is touched.
        if (size < 2)
            return;

        cur_size = (p[offset] & 0xff) << 8 | (p[offset + 1] & 0xff);
        // A declared total that runs past size ends parsing with nothing read. For example, size
        // 10 with a declared total of 9 needs 11 bytes, so it is rejected.
        if (cur_size + 2 > size)
            return;

        // Reset here so that a type 20 record seen earlier in this same block can block a later
        // type 9 record. No value carries over from an earlier hello.
        FUseNewCertificateTypeExtension = false;

        // curpos is relative to offset and skips the 2-byte total length.
        curpos = 2;
        while (cur_size > 0)
        {
            // A tail shorter than a record header stops parsing. Clearing the flag disables any
            // pre-shared key that was found, because the block did not end cleanly.
            if (cur_size < 4)
            {
                psk_ext_found = false;
                break;
            }

            ext_type = ((p[curpos + offset] & 0xFF) << 8) | (p[curpos + offset + 1] & 0xFF);
            len = ((p[curpos + offset + 2] & 0xFF) << 8) | (p[curpos + offset + 3] & 0xFF);
            cur_size = cur_size - 4;
            curpos = curpos + 4;

            // A record length longer than the bytes left ends parsing with the same pre-shared key
            // rule as above.
            if (len > cur_size)
            {
                psk_ext_found = false;
                break;
            }

            // A fresh buffer sized to this record is made for each record. Extensions given buf
            // can keep a reference to it without it being overwritten by the next record.
            buf = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(buf, new byte [len], false, true);
            obnorix.Base.SBBufferUtils.sbMove(p, curpos + offset, buf, 0, len);
            // Cleared before every record so the flag stays true only when the pre-shared key
            // record (type 41) is the last one read.
            psk_ext_found = false;
            // Case labels are TLS extension type numbers. Each known type fills the matching slot
            // in FPeerExtensions and marks it enabled. A repeated type overwrites the earlier
            // data.
            switch (ext_type)
            {
                case 0:
                {
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getServerName().setServer(false);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getServerName().setExtensionData(buf);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getServerName().setEnabled(true);
                    break;
                }

                case 1:
                {
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getMaxFragmentLength().setServer(false);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getMaxFragmentLength().setExtensionData(buf);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getMaxFragmentLength().setEnabled(true);
                    break;
                }

                case 2:
                {
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getClientCertURLs().setServer(false);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getClientCertURLs().setExtensionData(buf);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getClientCertURLs().setEnabled(true);
                    break;
                }

                case 3:
                {
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getTrustedCAs().setServer(false);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getTrustedCAs().setExtensionData(buf);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getTrustedCAs().setEnabled(true);
                    break;
                }

                case 4:
                {
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getTruncatedHMAC().setServer(false);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getTruncatedHMAC().setExtensionData(buf);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getTruncatedHMAC().setEnabled(true);
                    break;
                }

                // Types 5 and 17 share the certificate status slot and differ only in status type.
                // Whichever comes last wins.
                case 5:
                {
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getCertificateStatus().setStatusType(obnorix.SSLCommon.TSBCertificateStatusType.cstOCSP);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getCertificateStatus().setServer(false);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getCertificateStatus().setExtensionData(buf);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getCertificateStatus().setEnabled(true);
                    break;
                }

                case 6:
                {
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getUserName().setServer(false);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getUserName().setExtensionData(buf);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getUserName().setEnabled(true);
                    break;
                }

                case 9:
                {
                    // Type 9 fills the server certificate type slot only if no type 20 record has
                    // come before it in this block. A type 20 record that comes later still
                    // overwrites it.
                    if (!FUseNewCertificateTypeExtension)
                    {
                        ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getServerCertificateType().setServer(true);
                        ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getServerCertificateType().setExtensionData(buf);
                        ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getServerCertificateType().setEnabled(true);
                        ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getServerCertificateType().setExtensionType(9);
                    }
                    break;
                }

                case 10:
                {
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getECCurves().setServer(true);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getECCurves().setExtensionData(buf);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getECCurves().setEnabled(true);
                    break;
                }

                case 11:
                {
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getECPoints().setServer(true);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getECPoints().setExtensionData(buf);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getECPoints().setEnabled(true);
                    break;
                }

                case 12:
                {
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getSRP().setServer(false);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getSRP().setExtensionData(buf);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getSRP().setEnabled(true);
                    break;
                }

                case 13:
                {
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getSignatureAlgorithms().setServer(false);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getSignatureAlgorithms().setExtensionData(buf);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getSignatureAlgorithms().setEnabled(true);
                    break;
                }

                case 14:
                {
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getUseSRTP().setServer(false);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getUseSRTP().setExtensionData(buf);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getUseSRTP().setEnabled(true);
                    break;
                }

                case 15:
                {
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getHeartbeat().setServer(false);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getHeartbeat().setExtensionData(buf);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getHeartbeat().setEnabled(true);
                    break;
                }

                case 16:
                {
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getAppLayerProtocolNegotiation().setServer(false);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getAppLayerProtocolNegotiation().setExtensionData(buf);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getAppLayerProtocolNegotiation().setEnabled(true);
                    break;
                }

                case 17:
                {
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getCertificateStatus().setStatusType(obnorix.SSLCommon.TSBCertificateStatusType.cstMultiOCSP);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getCertificateStatus().setServer(false);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getCertificateStatus().setExtensionData(buf);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getCertificateStatus().setEnabled(true);
                    break;
                }

                case 19:
                {
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getClientCertificateType().setServer(true);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getClientCertificateType().setExtensionData(buf);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getClientCertificateType().setEnabled(true);
                    break;
                }

                case 20:
                {
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getServerCertificateType().setServer(true);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getServerCertificateType().setExtensionData(buf);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getServerCertificateType().setEnabled(true);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getServerCertificateType().setExtensionType(20);
                    // Records that type 20 was used, so a type 9 record read after it is ignored.
                    FUseNewCertificateTypeExtension = true;
                    break;
                }

                // The extension carries no data, so only the enabled flag is set.
                case 23:
                {
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getExtendedMasterSecret().setServer(false);
                    ((obnorix.SSLCommon.TElClientSSLExtensions)(FPeerExtensions)).getExtendedMasterSecret().setEnabled(true);
                    break;
                }

                case 35:
                {
                    // A session ticket record turns on stateless mode even if it is empty. The
                    // ticket bytes are cloned so they remain valid after the temporary extension
                    // object is freed.
                    FPeerExtensions.setStatelessTLS(true);
                    TElSessionTicketSSLExtension ext = new TElSessionTicketSSLExtension();
                    try
                    {
                        ext.setExtensionData(buf);
                        FSessionTicket = obnorix.Base.SBBufferUtils.cloneArray(ext.getTicket());
                    }
                    finally
                    {
                        Object[] ext__ref = {ext};
                        obnorix.Base.SBUtils.freeAndNil(ext__ref);
                        ext = (TElSessionTicketSSLExtension) ext__ref[0];
                    }

                    break;
                }

                case 41:
                {
                    FPeerExtensions.getPreSharedKey().setServer(false);
                    FPeerExtensions.getPreSharedKey().setExtensionData(buf);
                    FPeerExtensions.getPreSharedKey().setEnabled(true);
                    // Stores the position of the record data relative to offset. This is kept in
                    // addition to the data itself.
                    FPeerExtensions.getPreSharedKey().setExtensionDataOffset(curpos);
                    psk_ext_found = true;
                    break;
                }

                case 42:
                {
                    // Early data only sets a flag. Its payload is not stored.
                    FPeerExtensions.setEarlyData(true);
                    break;
                }

                case 43:
                {
                    FPeerExtensions.getSupportedVersions().setServer(false);
                    FPeerExtensions.getSupportedVersions().setExtensionData(buf);
                    FPeerExtensions.getSupportedVersions().setEnabled(true);
                    break;
                }

                case 44:
                {
                    FPeerExtensions.getCookie().setServer(false);
                    FPeerExtensions.getCookie().setExtensionData(buf);
                    FPeerExtensions.getCookie().setEnabled(true);
                    break;
                }

                case 45:
                {
                    FPeerExtensions.getPSKExchangeModes().setServer(false);
                    FPeerExtensions.getPSKExchangeModes().setExtensionData(buf);
                    FPeerExtensions.getPSKExchangeModes().setEnabled(true);
                    break;
                }

                case 47:
                {
                    FPeerExtensions.getCertificateAuthorities().setServer(false);
                    FPeerExtensions.getCertificateAuthorities().setExtensionData(buf);
                    FPeerExtensions.getCertificateAuthorities().setEnabled(true);
                    break;
                }

                case 51:
                {
                    FPeerExtensions.getKeyShare().setServer(false);
                    FPeerExtensions.getKeyShare().setExtensionData(buf);
                    FPeerExtensions.getKeyShare().setEnabled(true);
                    break;
                }

                case 1000:
                {
                    FPeerExtensions.getCertHashTypes().setServer(false);
                    FPeerExtensions.getCertHashTypes().setExtensionData(buf);
                    FPeerExtensions.getCertHashTypes().setEnabled(true);
                    break;
                }

                case 65281:
                {
                    FPeerExtensions.getRenegotiationInfo().setServer(false);
                    FPeerExtensions.getRenegotiationInfo().setExtensionData(buf);
                    FPeerExtensions.getRenegotiationInfo().setEnabled(true);
                    break;
                }

                default:
                {
                    // Unknown types are appended to the list of other extensions in the order they
                    // arrive, with their raw data and type kept.
                    i = FPeerExtensions.getOtherCount();
                    FPeerExtensions.setOtherCount(i + 1);
                    FPeerExtensions.getOtherExtension(i).setExtensionData(buf);
                    FPeerExtensions.getOtherExtension(i).setExtensionType(ext_type);
                    psk_ext_found = false;
                    break;
                }
            }

            // Moves past the data of this record. A length of 0 still consumes the 4-byte header,
            // so the loop always ends.
            curpos = curpos + len;
            cur_size = cur_size - len;
        }

        // The handler runs after all records are stored and may change disposition. Negotiation
        // below only happens when the ordinal is 0.
        if (FOnExtensionsReceived.method.code != null)
            FOnExtensionsReceived.invoke(this, disposition);

        if (disposition.fpcOrdinal() == 0)
        {
            // Truncated HMAC needs both sides to have it enabled and a cipher suite with a nonzero
            // hash size. The MAC is then cut to 10 bytes.
            if (FPeerExtensions.getTruncatedHMAC().getEnabled()  &&
                    ((FExtensions.getTruncatedHMAC().getEnabled()  &&
                    ((FTLS1SecureParams.CipherSuite.HashSize & 0xff) > 0))))
                FTLS1SecureParams.CipherSuite.RealHashSize = 10;

            if ((FExtensions.getMaxFragmentLength().getEnabled())  &&
                    (FPeerExtensions.getMaxFragmentLength().getEnabled()))
            {
                int mfl_to_int, femfl_to_int;
                // Maps the peer's max length ordinal to bytes. Ordinals 0 to 3 give 512, 1024,
                // 2048 and 4096. Any other ordinal falls back to 12000.
                switch (FPeerExtensions.getMaxFragmentLength().getMaxLength().fpcOrdinal())
                {
                    case 0:
                    {
                        mfl_to_int = 512;
                        break;
                    }

                    case 1:
                    {
                        mfl_to_int = 1024;
                        break;
                    }

                    case 2:
                    {
                        mfl_to_int = 2048;
                        break;
                    }

                    case 3:
                    {
                        mfl_to_int = 4096;
                        break;
                    }

                    default:
                    {
                        mfl_to_int = 12000;
                        break;
                    }
                }
                switch (FExtensions.getMaxFragmentLength().getMaxLength().fpcOrdinal())
                {
                    case 0:
                    {
                        femfl_to_int = 512;
                        break;
                    }

                    case 1:
                    {
                        femfl_to_int = 1024;
                        break;
                    }

                    case 2:
                    {
                        femfl_to_int = 2048;
                        break;
                    }

                    case 3:
                    {
                        femfl_to_int = 4096;
                        break;
                    }

                    default:
                    {
                        femfl_to_int = 12000;
                        break;
                    }
                }
                // The smaller of the two limits is used. For example, local 4096 and peer 1024
                // give 1024. The local extension then echoes the peer's value.
                FMaxFragmentLength = (int) obnorix.Base.SBUtils.min((long)femfl_to_int, (long)mfl_to_int);
                FExtensions.getMaxFragmentLength().setMaxLength(FPeerExtensions.getMaxFragmentLength().getMaxLength());
            }

            // A mode of 0x01 on one side permits the other side to send heartbeat requests. The
            // local mode decides whether responses are allowed, and the peer mode decides whether
            // requests may be sent. Both flags are cleared unless both sides have the extension
            // enabled.
            if ((FExtensions.getHeartbeat().getEnabled())  &&
                    (FPeerExtensions.getHeartbeat().getEnabled())  &&
                    ((FExtensions.getHeartbeat().getMode() & 0xff) == 0x01))
            {
                FHeartbeatAllowResponse = true;
            }
            else
            {
                FHeartbeatAllowResponse = false;
            }
            if ((FExtensions.getHeartbeat().getEnabled())  &&
                    (FPeerExtensions.getHeartbeat().getEnabled())  &&
                    ((FPeerExtensions.getHeartbeat().getMode() & 0xff) == 0x01))
            {
                FHeartbeatAllowRequest = true;
            }
            else
            {
                FHeartbeatAllowRequest = false;
            }
        }

        // Pre-shared key handling runs only when version bit 0x20 is enabled.
        if ((short)(getVersions() & 0x20) != 0x20)
            return;

        // A pre-shared key record that was not the last one read is discarded here.
        if ((FPeerExtensions.getPreSharedKey().getEnabled())  &&  (!psk_ext_found))
            FPeerExtensions.getPreSharedKey().setEnabled(false);

        // A handler that set a non-zero disposition also skips key lookup.
        if ((!FPeerExtensions.getPreSharedKey().getEnabled())  ||  (disposition.fpcOrdinal() != 0))
            return;

        short cs = 0;
        int hs = 0;
        TObject sinfo = null;
        for (i = 0; i <= FPeerExtensions.getPreSharedKey().getCount() - 1; i++)
        {
            boolean found = false;
            if (FPeerExtensions.getPreSharedKey().getIdentities(i).getObfuscatedTicketAge() != 0)
            {
                if (FSessionPool != null)
                {
                    byte[] scid = FPeerExtensions.getPreSharedKey().getIdentities(i).getIdentity();
                    // Single-element arrays act as out-parameters. The values left from the
                    // previous identity are passed back in.
                    int[] hs__ref = {hs};
                    short[] cs__ref = {cs};
                    TObject[] sinfo__ref = {sinfo};
                    byte [] key = FSessionPool.getTLS13Session(scid, FPeerExtensions.getPreSharedKey().getIdentities(i).getObfuscatedTicketAge(), hs__ref, cs__ref, sinfo__ref);
                    hs = hs__ref[0];
                    cs = cs__ref[0];
                    sinfo = sinfo__ref[0];
                    if ((key != null ? key.length : 0) > 0)
                    {
                        FPeerExtensions.getPreSharedKey().getIdentities(i).setPreSharedKey(key);
                        FPeerExtensions.getPreSharedKey().getIdentities(i).setResumptionPSK(true);
                        FPeerExtensions.getPreSharedKey().getIdentities(i).setHashAlgorithm(hs);
                        FPeerExtensions.getPreSharedKey().getIdentities(i).setCipherSuite(cs);
                        FPeerExtensions.getPreSharedKey().getIdentities(i).setSessionInfo(sinfo);
                        found = true;
                    }
                }
            }

            // Identities that are not resolved from the pool, or that have a zero age, are passed
            // to requestKey. key_len is reset to 0 first, and its value afterwards is read as a
            // cipher suite.
            if (!found)
            {
                TSBInteger.assign(0).fpcDeepCopy(key_len);
                byte[] key = requestKey(FPeerExtensions.getPreSharedKey().getIdentities(i).getIdentity(), key_len);
                if ((key != null ? key.length : 0) > 0)
                {
                    FPeerExtensions.getPreSharedKey().getIdentities(i).setPreSharedKey(key);
                    FPeerExtensions.getPreSharedKey().getIdentities(i).setResumptionPSK(false);
                    int mh = tls1GetHashAlgorithmFromCipherSuite((short)key_len.value);
                    // If the cipher suite gives no hash (0x7FFF), the hash is taken from the
                    // binder length: 48 bytes gives 0x7105, 32 bytes gives 0x7104, and any other
                    // length leaves 0x7FFF.
                    if (mh != 0x7FFF)
                        FPeerExtensions.getPreSharedKey().getIdentities(i).setHashAlgorithm(mh);
                    else
                    {
                        /* try to detect hmac, just by binder size */
                        byte[] binder = FPeerExtensions.getPreSharedKey().getIdentities(i).getBinder();
                        if (binder != null && binder.length == 48)
                            FPeerExtensions.getPreSharedKey().getIdentities(i).setHashAlgorithm(0x7105);
                        else
                        {
                            binder = FPeerExtensions.getPreSharedKey().getIdentities(i).getBinder();
                            if (binder != null && binder.length == 32)
                                FPeerExtensions.getPreSharedKey().getIdentities(i).setHashAlgorithm(0x7104);
                            else
                                FPeerExtensions.getPreSharedKey().getIdentities(i).setHashAlgorithm(0x7FFF);
                        }
                    }
                }
            }
        }
    }

    /* encodes one extension as type, length and data */
    public static final byte[] saveExtension(SSLServerNestedVars nestedVars, TElCustomSSLExtension ext)
    {
        byte[] p = new byte[0];
        byte[] data;
        int length, extension_type;

        // Marks the extension as server-side before its data is read.
        ext.setServer(true);
        data = ext.getExtensionData();
        extension_type = (int)ext.getExtensionType();

        // A null data array encodes as a 4-byte header with length 0. The type and length are
        // written big-endian in 16 bits each, so lengths above 65535 are cut.
        length = data != null ? data.length : 0;
        p = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(p, new byte [length + 4], false, true);
        p[0] = (byte)((extension_type >> 8) & 0xFF);
        p[1] = (byte)(extension_type & 0xFF);
        p[2] = (byte)((length >> 8) & 0xFF);
        p[3] = (byte)(length & 0xFF);
        obnorix.Base.SBBufferUtils.sbMove(data, 0, p, 4, length);
        return p;
    }

    /* appends an encoded extension to the shared extensions buffer */
    public static final void addExtension(SSLServerNestedVars nestedVars, byte[] ext)
    {
        // Appends ext to the end of the buffer. A null buffer or a null ext counts as length 0.
        int oldLength = nestedVars.Extensions != null ? nestedVars.Extensions.length : 0;
        nestedVars.Extensions = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(nestedVars.Extensions, new byte [oldLength + (ext != null ? ext.length : 0)], false, true);
        obnorix.Base.SBBufferUtils.sbMove(ext, 0, nestedVars.Extensions, oldLength, ext != null ? ext.length : 0);
    }

    protected TElSessionPool FSessionPool;
    protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();
    protected byte[] FSessionTicket;
    protected TElServerSSLExtensions FExtensions;
    protected TElClientSSLExtensions FPeerExtensions;
    protected int FMaxFragmentLength;
    protected boolean FUseNewCertificateTypeExtension;
}
