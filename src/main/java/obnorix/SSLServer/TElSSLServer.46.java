package obnorix.SSLServer;
import org.freepascal.rtl.system;
import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TZlibContext;
import obnorix.SSLCommon.EElSecureServerError;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSSLConnectionInfo;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TElSessionTicketSSLExtension;

public class TElSSLServer extends TElSSLClass {

    /**
     * Builds the server extensions block into args[0]: a two-byte big-endian total length followed
     * by each enabled extension in a fixed order. If nothing is enabled, args[0] is an empty array
     * rather than a bare zero-length prefix.
     */
    protected final void tls1WriteExtensions(byte[][] args) {
        int Len = 0;

        ExtensionWriteState state = new ExtensionWriteState();

        // the first two bytes are reserved for the total extensions length
        state.hiddenExtensions = new byte[0];
        state.Extensions = (byte[]) system.fpc_setlength_dynarr_generic(state.Extensions, new byte[2], false, true);

        if (FExtensions.getServerName().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getServerName()));

        if (FExtensions.getMaxFragmentLength().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getMaxFragmentLength()));

        if (FExtensions.getTrustedCAs().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getTrustedCAs()));

        if (FExtensions.getTruncatedHMAC().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getTruncatedHMAC()));

        if (FExtensions.getClientCertURLs().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getClientCertURLs()));

        if (FExtensions.getCertificateStatus().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getCertificateStatus()));

        if (FExtensions.getUserName().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getUserName()));

        if (FExtensions.getServerCertificateType().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getServerCertificateType()));

        if (FExtensions.getClientCertificateType().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getClientCertificateType()));

        if (FExtensions.getECCurves().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getECCurves()));

        if (FExtensions.getECPoints().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getECPoints()));

        // A session ticket is offered only when both sides enabled stateless TLS and a session
        // pool exists to issue tickets from. The extension is sent empty and is a temporary object
        // freed right after saving.
        if (FExtensions.getStatelessTLS() && FPeerExtensions.getStatelessTLS() && FSessionPool != null) {
            TElSessionTicketSSLExtension ext = new TElSessionTicketSSLExtension();
            try {
                ext.setTicket(SBUtils.emptyArray());
                addExtension(state, saveExtension(state, ext));
            } finally {
                Object[] caTemp7 = {ext};
                SBUtils.freeAndNil(caTemp7);
                ext = (TElSessionTicketSSLExtension) (caTemp7[0]);
            }
        }

        if (FExtensions.getRenegotiationInfo().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getRenegotiationInfo()));

        if (FExtensions.getHeartbeat().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getHeartbeat()));

        if (FExtensions.getExtendedMasterSecret().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getExtendedMasterSecret()));

        if (FExtensions.getAppLayerProtocolNegotiation().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getAppLayerProtocolNegotiation()));

        if (FExtensions.getUseSRTP().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getUseSRTP()));

        // Other
        int I = FExtensions.getOtherCount() - 1;
        if (I >= 0) {
            int i = -1;
            do {
                i++;
                if (FExtensions.getOtherExtension(i).getEnabled())
                    addExtension(state, saveExtension(state, FExtensions.getOtherExtension(i)));
            } while (I > i);
        }

        // Length excludes the two reserved prefix bytes; for example, 300 bytes of extensions give
        // Extensions.length 302 and a prefix of 0x01 0x2C.
        Len = (state.Extensions != null ? state.Extensions.length : 0) - 2;
        if (Len <= 0) {
            args[0] = SBUtils.emptyArray();
        } else {
            state.Extensions[0] = (byte) (Len >>> 8 & 0xFF);
            state.Extensions[1] = (byte) (Len & 0xFF);
            args[0] = SBBufferUtils.cloneArray(state.Extensions);
        }

        byte[][] caTemp8 = {state.Extensions};
        SBUtils.releaseArray(caTemp8);
        state.Extensions = caTemp8[0];
    }

    /**
     * Sends buffer followed by extendedBuffer as records of the given type. When their combined
     * size exceeds FMaxFragmentLength, each part is split separately into chunks of at most
     * FMaxFragmentLength, so a record never spans both parts.
     */
    protected final void tls1SendFragmented(byte type, byte[] buffer, int offset, int count, byte[] extendedBuffer, int extendedOffset, int extendedCount, boolean encrypted) {
        int fragType = type & 0x00FF;
        int i = 0;
        byte[] tmpBuffer = new byte[0];

        if (count + extendedCount > FMaxFragmentLength) {
            // extendedBuffer is copied first so that its contents are held in a local array before
            // the first part goes out; the second loop reads only from that copy.
            tmpBuffer = new byte[extendedCount];
            SBBufferUtils.sbMove(extendedBuffer, extendedOffset, tmpBuffer, 0, extendedCount);

            i = 0;

            while (count > i) {
                // For example, count 5000 with FMaxFragmentLength 2048 sends 2048, 2048 and 904
                // bytes.
                int fragSize = (int) SBUtils.min((long) (count - i), (long) FMaxFragmentLength);
                if (!encrypted)
                    tls1SendOnRecordLayer(fragType, buffer, offset + i, fragSize, FTLS1ServerEpoch);
                else
                    tls1SendEncrypted((byte) fragType, buffer, offset + i, fragSize, FTLS1ServerEpoch);
                i += fragSize;
            }

            i = 0;
            extendedBuffer = tmpBuffer;
            extendedOffset = 0;

            while (extendedCount > i) {
                int fragSize = (int) SBUtils.min((long) (extendedCount - i), (long) FMaxFragmentLength);
                if (!encrypted)
                    tls1SendOnRecordLayer(fragType, extendedBuffer, extendedOffset + i, fragSize, FTLS1ServerEpoch);
                else
                    tls1SendEncrypted((byte) fragType, extendedBuffer, extendedOffset + i, fragSize, FTLS1ServerEpoch);
                i += fragSize;
            }
        } else {
            // When the data fits, plaintext is sent as a single record holding both parts, while
            // encrypted data is sent as up to two records, skipping any part that is empty.
            if (!encrypted) {
                if (extendedCount != 0)
                    tls1SendOnRecordLayer(fragType, buffer, offset, count, extendedBuffer, extendedOffset, extendedCount, FTLS1ServerEpoch);
                else
                    tls1SendOnRecordLayer(fragType, buffer, offset, count, FTLS1ServerEpoch);
            } else {
                if (count > 0)
                    tls1SendEncrypted((byte) fragType, buffer, offset, count, FTLS1ServerEpoch);

                if (extendedCount > 0)
                    tls1SendEncrypted((byte) fragType, extendedBuffer, extendedOffset, extendedCount, FTLS1ServerEpoch);
            }
        }
    }

    /**
     * Frees the current and early-input ciphers and their key materials and leaves each field
     * null; fields that are already null are skipped.
     */
    protected final void resetCryptos() {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "ResetCryptos", "Start");

        if (FInputCrypto != null) {
            Object[] caTemp1 = {FInputCrypto};
            SBUtils.freeAndNil(caTemp1);
            FInputCrypto = (TElSymmetricCrypto) (caTemp1[0]);
        }

        if (FEarlyInputCrypto != null) {
            Object[] caTemp2 = {FEarlyInputCrypto};
            SBUtils.freeAndNil(caTemp2);
            FEarlyInputCrypto = (TElSymmetricCrypto) (caTemp2[0]);
        }

        if (FOutputCrypto != null) {
            Object[] caTemp3 = {FOutputCrypto};
            SBUtils.freeAndNil(caTemp3);
            FOutputCrypto = (TElSymmetricCrypto) (caTemp3[0]);
        }

        if (FInputKeyMaterial != null) {
            Object[] caTemp4 = {FInputKeyMaterial};
            SBUtils.freeAndNil(caTemp4);
            FInputKeyMaterial = (TElSymmetricKeyMaterial) (caTemp4[0]);
        }

        if (FEarlyInputKeyMaterial != null) {
            Object[] caTemp5 = {FEarlyInputKeyMaterial};
            SBUtils.freeAndNil(caTemp5);
            FEarlyInputKeyMaterial = (TElSymmetricKeyMaterial) (caTemp5[0]);
        }

        if (FOutputKeyMaterial != null) {
            Object[] caTemp6 = {FOutputKeyMaterial};
            SBUtils.freeAndNil(caTemp6);
            FOutputKeyMaterial = (TElSymmetricKeyMaterial) (caTemp6[0]);
        }
    }

    /**
     * Frees the ciphers and key materials kept by saveCryptos and leaves those fields null.
     */
    protected final void resetPrevCryptos() {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "ResetPrevCryptos", "Start");

        if (FPrevInputCrypto != null) {
            Object[] caTemp1 = {FPrevInputCrypto};
            SBUtils.freeAndNil(caTemp1);
            FPrevInputCrypto = (TElSymmetricCrypto) (caTemp1[0]);
        }

        if (FPrevOutputCrypto != null) {
            Object[] caTemp2 = {FPrevOutputCrypto};
            SBUtils.freeAndNil(caTemp2);
            FPrevOutputCrypto = (TElSymmetricCrypto) (caTemp2[0]);
        }

        if (FPrevInputKeyMaterial != null) {
            Object[] caTemp3 = {FPrevInputKeyMaterial};
            SBUtils.freeAndNil(caTemp3);
            FPrevInputKeyMaterial = (TElSymmetricKeyMaterial) (caTemp3[0]);
        }

        if (FPrevOutputKeyMaterial != null) {
            Object[] caTemp4 = {FPrevOutputKeyMaterial};
            SBUtils.freeAndNil(caTemp4);
            FPrevOutputKeyMaterial = (TElSymmetricKeyMaterial) (caTemp4[0]);
        }
    }

    /**
     * Moves the current ciphers into the Prev fields and nulls the current fields, so that a later
     * resetCryptos does not free them. A direction is moved only when both its cipher and its key
     * material are present. Any existing Prev objects are overwritten without being freed, so
     * resetPrevCryptos must run first.
     */
    protected final void saveCryptos() {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SaveCryptos", "Start");

        if (FInputCrypto != null && FInputKeyMaterial != null) {
            FPrevInputCrypto = FInputCrypto;
            FPrevInputKeyMaterial = FInputKeyMaterial;
            FInputCrypto = null;
            FInputKeyMaterial = null;
        }

        if (FOutputCrypto != null && FOutputKeyMaterial != null) {
            FPrevOutputCrypto = FOutputCrypto;
            FPrevOutputKeyMaterial = FOutputKeyMaterial;
            FOutputCrypto = null;
            FOutputKeyMaterial = null;
        }
    }

    @Override
    protected int getMaxDataSize() {
        int result;
        if (!FUseDTLS) {
            result = 0;
        } else {
            result = ((FTLS1SecureParams.CipherSuite.BlockSize & 0x00FF) << 1) + 13 /*dtls header*/ + (FTLS1SecureParams.CipherSuite.HashSize & 0x00FF);
            result = FDatagramSize - result;
        }

        return result;
    }

    /**
     * Returns an empty cookie; subclasses may override it to supply a DTLS cookie.
     */
    protected byte[] generateCookie() {
        return SBUtils.emptyArray();
    }

    @Override
    protected void dtlsIncHandshakeMessageSeq() {
        super.dtlsIncHandshakeMessageSeq();
    }

    /**
     * Appends count bytes from source to the handshake transcript. When bodyOnly is set, the same
     * bytes are also appended to FHandshakeBufferMK. A null buffer is treated as empty.
     */
    protected final void addToHandshakeBuffer(byte[] source, int start, int count, boolean bodyOnly) {
        int l;
        if (FHandshakeBuffer != null)
            l = FHandshakeBuffer.length;
        else
            l = 0;

        SBBufferUtils.sbMove(source, start, FHandshakeBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FHandshakeBuffer, new byte[l + count], false, true), l, count);
        if (bodyOnly) {
            if (FHandshakeBufferMK != null)
                l = FHandshakeBufferMK.length;
            else
                l = 0;

            SBBufferUtils.sbMove(source, start, FHandshakeBufferMK = (byte[]) system.fpc_setlength_dynarr_generic(FHandshakeBufferMK, new byte[l + count], false, true), l, count);
        }
    }

    /**
     * Picks the session ID from the parameter set that matches the negotiated version flag.
     * Unknown versions return an empty array.
     */
    public final byte[] getSessionID() {
        switch (FVersion) {
            case 1:
                return FSSL2SecureParams.SessionID;
            case 2:
                return FSSL3SecureParams.SessionID;
            case 4:
            case 8:
            case 16:
            case 32:
                return FTLS1SecureParams.SessionID;
        }

        return new byte[0];
    }

    /**
     * Flushes the outgoing compressor into a 64 KiB scratch buffer and closes the decompressor.
     * The finally block clears FZlibInitialized even if either call throws, so this runs at most
     * once per initialization.
     */
    protected final void finalizeZlib() {
        byte[] tempBuffer = new byte[0];
        int tempLen;
        if (FZlibInitialized) {
            try {
                tempBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tempBuffer, new byte[65536], false, true);

                tempLen = 65536;
                byte[][] bufferRef = {tempBuffer};
                int[] lenRef = {tempLen};
                SBZlib.finalizeCompressionEx(FTLS1ZlibOutputCtx, bufferRef, lenRef);
                tempBuffer = bufferRef[0];
                SBZlib.finalizeDecompressionEx(FTLS1ZlibInputCtx);
            } finally {
                FZlibInitialized = false;
                byte[][] releaseRef = {tempBuffer};
                SBUtils.releaseArray(releaseRef);
                tempBuffer = releaseRef[0];
            }
        }
    }

    @Override
    protected TElSSLConnectionInfo createConnectionInfo() {
        return new TElServerSSLConnectionInfo(this);
    }

    /**
     * Copies configuration from another server, which must be a TElSSLServer or an
     * EElSecureServerError is thrown. Stores, session pool and SRP store are shared by reference
     * through the setters.
     */
    @Override
    public void assignFromTemplate(TElSSLClass source) throws EConvertError {
        if (!(source instanceof TElSSLServer))
            throw new EElSecureServerError("Invalid object type");

        super.assignFromTemplate(source);
        TElSSLServer temp = (TElSSLServer) source;
        setClientAuthentication(temp.getClientAuthentication());
        setAuthenticationLevel(temp.getAuthenticationLevel());
        setForceCertificateChain(temp.getForceCertificateChain());
        setCertStorage(temp.getCertStorage());
        setKeyStorage(temp.getKeyStorage());
        setSessionPool(temp.getSessionPool());
        setClientCertStorage(temp.getClientCertStorage());
        getExtensions().assign(temp.getExtensions());
        setOnlyWithExtendedMasterSecret(temp.getOnlyWithExtendedMasterSecret());
        setSRPCredentialStore(temp.getSRPCredentialStore());

        // Curve flags are copied for indices 1 to 30, and point-format flags for indices 0 to 2.
        int i = 0;
        do {
            i++;
            setECCurves(i, temp.hasECCurve(i));
        } while (i < 30);

        i = -1;
        do {
            i++;
            setECPoints(i, temp.hasECPoint(i));
        } while (i < 2);

        FECCurveType = temp.FECCurveType;
        FECParams.setCurve(temp.FECParams.getCurve());

        FMinDHKeyLength = temp.FMinDHKeyLength;
        FUseUniqueDHKeys = temp.FUseUniqueDHKeys;

        FRemoteSigningParams.assign(temp.getRemoteSigningParams());
    }

    /**
     * Returns the server to its defaults after the base reset. Both local and peer extensions are
     * disabled and cleared, and the cached handshake data and verify values are emptied.
     */
    @Override
    public void reset() {
        super.reset();
        FRecordContentType = 0;
        FDHParams.clear();
        FCertDHParams.clear();
        FDSSParams.clear();
        FKeyExchangeDHParams.clear();
        FSRPParams.clear();
        FECParams.clear();

        // default curve type and curve
        FECCurveType = 3;
        FECParams.setCurve(25101);

        FClientRSAParams.clear();
        FClientDSSParams.clear();
        FClientECParams.clear();
        // 32767 is the same initial value used for FCertHashAlgorithm.
        FClientCertHashAlgorithm = 32767;
        FClientCertReceived = false;

        // Extensions are disabled before being cleared, so a later write produces no extensions
        // until they are set up again.
        FExtensions.disableAll();
        FExtensions.clear();
        FPeerExtensions.disableAll();
        FPeerExtensions.clear();

        FClientHelloCache = new byte[0];
        FDTLSHandshakeCache = new byte[0];
        FCertHashAlgorithm = 32767;
        FLastClientVerify = new byte[0];
        FLastServerVerify = new byte[0];
    }

    protected int FCertHashAlgorithm;
    protected int FClientCertHashAlgorithm;

    protected TElRSAKeyMaterial FClientRSAParams;
    protected TElDSAKeyMaterial FClientDSSParams;
    protected TElECKeyMaterial FClientECParams;
    protected boolean FClientCertReceived;

    protected TElSymmetricCrypto FInputCrypto;
    protected TElSymmetricCrypto FOutputCrypto;
    protected TElSymmetricCrypto FEarlyInputCrypto;
    protected TElSymmetricCrypto FPrevInputCrypto;
    protected TElSymmetricCrypto FPrevOutputCrypto;

    protected TElSymmetricKeyMaterial FInputKeyMaterial;
    protected TElSymmetricKeyMaterial FOutputKeyMaterial;
    protected TElSymmetricKeyMaterial FEarlyInputKeyMaterial;
    protected TElSymmetricKeyMaterial FPrevInputKeyMaterial;
    protected TElSymmetricKeyMaterial FPrevOutputKeyMaterial;

    protected TElDHKeyMaterial FCertDHParams;
    protected TElDHKeyMaterial FDHParams;
    protected TElECKeyMaterial FECParams;
    protected TElDSAKeyMaterial FDSSParams;
    protected TElDHKeyMaterial FKeyExchangeDHParams;

    protected TElSRPKeyMaterial FSRPParams;
    protected int FECCurveType;

    protected byte[] FClientHelloCache;
    /**
     * Full handshake transcript; FHandshakeBufferMK receives only the parts added with bodyOnly
     * set.
     */
    protected byte[] FHandshakeBuffer;
    protected byte[] FHandshakeBufferMK;
    protected byte[] FLastClientVerify;
    protected byte[] FLastServerVerify;
    protected byte[] FDTLSHandshakeCache;

    protected byte FRecordContentType;

    protected TSSL2SecureParams FSSL2SecureParams = new TSSL2SecureParams();
    protected TSSL3SecureParams FSSL3SecureParams = new TSSL3SecureParams();
    protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();

    protected TZlibContext FTLS1ZlibOutputCtx = new TZlibContext();
    protected TZlibContext FTLS1ZlibInputCtx = new TZlibContext();

    protected int FMinDHKeyLength;
    protected boolean FUseUniqueDHKeys;

    protected TElSessionPool FSessionPool;
    protected TElServerSSLExtensions FExtensions;
    protected TElClientSSLExtensions FPeerExtensions;
    /**
     * Upper bound on the payload size of each record sent by tls1SendFragmented.
     */
    protected int FMaxFragmentLength;
    protected int FTLS1ServerEpoch;

    protected boolean FZlibInitialized;
}
