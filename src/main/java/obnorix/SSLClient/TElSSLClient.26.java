package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElEdDSAPublicKeyCrypto;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import obnorix.SSLCommon.TSSL3HandshakeType;

/**
 * Client side of the SSL/TLS handshake. These methods build the client's Finished, the TLS 1.3
 * Certificate, the CertificateVerify and the TLS 1.3 Finished, and hand each one to the handshake
 * layer.
 */
public class TElSSLClient extends TElSSLClass {
    protected byte[] FByteHandshakeBuffer;
    protected int FByteHandshakeBufferIndex;
    protected TElMemoryCertStorage FClientCertificates;
    protected byte[] FLastClientVerify;
    protected byte[] FOutBuffer;
    protected boolean FRenegotiating;
    protected boolean FSecureHandshake;
    protected byte[] FTLS13CertReqCtx;
    protected byte[] FTLS13ClientTrafficSecret;
    protected long FTLS1ClientSeqNum;
    protected TSSL3State FTLS1State;
    protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();

    /**
     * Sends ChangeCipherSpec on its own layer. The debug trace is written only when a dumper
     * exists and its level is not zero.
     */
    protected final void tls1SendChangeCipherSpec() {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient",
                    "SBSSLClient", "TElSSLClient", "TLS1SendChangeCipherSpec", "Start");
        }
        tls1SendOnChangeCipherSpecLayer();
    }

    protected final void tls1SendClientFinished() {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient",
                    "SBSSLClient", "TElSSLClient", "TLS1SendClientFinished", "Start");
        }
        // When FSecureHandshake is set, the client sequence counter restarts at zero here.
        // Finished is the first record sent after ChangeCipherSpec, so it is numbered from zero.
        if (FSecureHandshake) {
            FTLS1ClientSeqNum = 0L;
        }
        // Keys are derived before the Finished digest is computed and sent. During renegotiation
        // they are not recalculated here.
        if (!FRenegotiating) {
            tls1CalculateKeys();
        }
        // The full client digest is kept in FLastClientVerify. Only its first 12 bytes go into
        // FOutBuffer, starting at offset 9, and those 12 bytes become the Finished body.
        SBBufferUtils.sbMove(FLastClientVerify = tls1CalculateFinishedDigest(TSBRole.sClient), 0, FOutBuffer, 9, 12);
        tls1SendOnHandshakeLayer(TSSL3HandshakeType.htFinished, FOutBuffer, 9, 12);
        FTLS1State = TSSL3State.st3FinishedSent;
        // A renegotiation returns straight to data transfer. A first handshake stops in
        // st3FinishedSent and waits for the server.
        if (FRenegotiating) {
            FTLS1State = TSSL3State.st3EncryptedDataTransfer;
        }
        // The DTLS message sequence restarts after Finished, so the next flight is numbered from
        // zero.
        FDTLSHandshakeMessageSeq = 0;
    }

    /**
     * Builds the TLS 1.3 Certificate body in FOutBuffer, starting at offset 9. The layout is a
     * 1-byte context length, the context, a 3-byte list length, and then one entry per
     * certificate. Each entry is a 3-byte size, the certificate bytes and a 2-byte extensions
     * length that is always zero. FOutBuffer must hold 13 + context length + the sum of (size + 5)
     * over all certificates.
     */
    protected final void tls13SendClientCertificate() {
        byte[] certReqCtx = FTLS13CertReqCtx;
        int entriesLength = 0;
        int ctxLength;
        // A null request context is sent as an empty context, with length byte 0.
        if (certReqCtx != null) {
            ctxLength = certReqCtx.length;
        } else {
            ctxLength = 0;
        }
        byte[] out = FOutBuffer;
        out[9] = (byte) (ctxLength & 0xff);
        if (ctxLength > 0) {
            SBBufferUtils.sbMove(certReqCtx, 0, out, 10, ctxLength);
        }
        int listLenPos = ctxLength + 10;
        // The first entry starts 3 bytes after the list length field, which is reserved at
        // listLenPos and filled in after the loop.
        int certPos = ctxLength + 13;
        // Certificates go out in storage order, so index 0 comes first. Index 0 is also the
        // certificate that CertificateVerify signs with. With no certificates the loop is skipped
        // and an empty list, with length 0, is sent.
        int lastIndex = FClientCertificates.getCount() - 1;
        if (lastIndex >= 0) {
            int index = -1;
            entriesLength = 0;
            do {
                index++;
                int certSize = FClientCertificates.getCertificate(index).getCertificateSize();
                byte[] entryOut = FOutBuffer;
                entryOut[certPos] = (byte) (certSize >>> 16 & 0xff);
                entryOut[certPos + 1] = (byte) (certSize >>> 8 & 0xff);
                entryOut[certPos + 2] = (byte) (certSize & 0xff);
                byte[] certBinary = FClientCertificates.getCertificate(index).getCertificateBinary();
                byte[] dataOut = FOutBuffer;
                int dataPos = certPos + 3;
                SBBufferUtils.sbMove(certBinary, 0, dataOut, dataPos, certSize);
                byte[] extOut = FOutBuffer;
                int endPos = dataPos + certSize;
                extOut[endPos] = 0;
                extOut[endPos + 1] = 0;
                // Each entry takes certSize + 5 bytes: 3 for the size and 2 for the empty
                // extensions. With an empty context and one 1000-byte certificate, certPos moves
                // from 13 to 1018.
                int entryLen = certSize + 5;
                certPos += entryLen;
                entriesLength += entryLen;
            } while (lastIndex > index);
        }
        byte[] entryOut = FOutBuffer;
        entryOut[listLenPos] = (byte) (entriesLength >>> 16 & 0xff);
        // From here on ctxLength holds a buffer position, not the context length. The three
        // list-length bytes sit at context length + 10, + 11 and + 12.
        entryOut[ctxLength + 11] = (byte) (entriesLength >>> 8 & 0xff);
        ctxLength += 12;
        entryOut[ctxLength] = (byte) (entriesLength & 0xff);
        // The sent length counts from offset 9. In the example above it is 1018 - 9 = 1009, which
        // is 1 + 3 + 1005.
        tls1SendOnHandshakeLayer(TSSL3HandshakeType.htCertificate, FOutBuffer, 9, certPos - 9);
    }

    // Copies the signature behind four zero bytes kept free for the scheme and length header.
    public static final byte[] formatCertVerifySig(NestedVars vars, byte[] sig) {
        // A null sig gives a 4-byte array. The caller then sends a header that reports length 0.
        byte[] formatted = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0],
                new byte[(sig != null ? sig.length : 0) + 4], false, true);
        formatted[0] = 0;
        formatted[1] = 0;
        formatted[2] = 0;
        formatted[3] = 0;
        SBBufferUtils.sbMove(sig, 0, formatted, 4, sig != null ? sig.length : 0);
        return formatted;
    }

    /**
     * Sends CertificateVerify for the first client certificate. Nothing is sent when there is no
     * certificate, when the certificate has no private key and no remote signing index is set,
     * when no signature scheme can be derived, or when the algorithm is not one of the three
     * handled below.
     */
    protected final void tls13SendCertificateVerify() {
        try {
            TSBInteger sigScheme = new TSBInteger();
            TSBInteger hashAlg = new TSBInteger();
            TSBInteger sigAlg = new TSBInteger();
            TSBBoolean isPss = new TSBBoolean();
            TSBInteger algParam = new TSBInteger();
            TSBInteger sigLength = new TSBInteger();
            NestedVars vars = new NestedVars();
            byte[] emptyBytes = new byte[0];
            byte[] sigOut = new byte[0];
            // Remote signing can stand in for a missing private key, but only certificate 0 is
            // ever checked and used.
            if (FClientCertificates.getCount() != 0 && (FClientCertificates.getCertificate(0).getPrivateKeyExists()
                    || FRemoteSigningParams.getCertificateIndex() >= 0)) {
                TElX509Certificate certificate = FClientCertificates.getCertificate(0);
                if (getSigSchemeFromCert(certificate, true, sigScheme)
                        && extractAlgsFromSigScheme(TSBInteger.assign(sigScheme), hashAlg, sigAlg, isPss, algParam)) {
                    // Signed content: 64 spaces, the context string, a zero byte and the transcript hash
                    byte[] paddedHeader = (byte[]) system.fpc_setlength_dynarr_generic(emptyBytes, new byte[64], false,
                            true);
                    SBBufferUtils.fillChar(paddedHeader, paddedHeader != null ? paddedHeader.length : 0, (byte) 32, 0);
                    byte[] signedContent = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(
                            SBBufferUtils.sbConcatArrays(paddedHeader,
                                    SBStrUtils.strToUTF8("TLS 1.3, client CertificateVerify")), (byte) 0),
                            TElHashFunction.hash(TElHashFunction.class,
                                    SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm),
                                    FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex));
                    int i;
                    sigDone: {
                        Throwable fatal;
                        errored: {
                            unsupported: {
                                Exception exc;
                                createFailed: {
                                    cryptoFailed: {
                                        disposed: {
                                            TElPublicKeyCrypto edCrypto;
                                            edBranch: {
                                                TElPublicKeyCrypto ecdsaCrypto;
                                                ecdsaBranch: {
                                                    TElRSAPublicKeyCrypto rsaCrypto;
                                                    try {
                                                        try {
                                                            // Only these three sigAlg values get a signer, in
                                                            // order RSA, ECDSA and EdDSA. Any other value leaves
                                                            // through the unsupported path, and no message is
                                                            // sent.
                                                            if (!TSBInteger.equal(sigAlg, 29697)) {
                                                                if (!TSBInteger.equal(sigAlg, 29702)) {
                                                                    if (!TSBInteger.equal(sigAlg, 29707)) {
                                                                        break unsupported;
                                                                    }
                                                                    edCrypto = new TElEdDSAPublicKeyCrypto();
                                                                    break edBranch;
                                                                }
                                                                ecdsaCrypto = new TElECDSAPublicKeyCrypto();
                                                                break ecdsaBranch;
                                                            }
                                                            rsaCrypto = new TElRSAPublicKeyCrypto();
                                                        } catch (Exception err) {
                                                            exc = err;
                                                            break createFailed;
                                                        }
                                                    } catch (Throwable err) {
                                                        fatal = err;
                                                        break errored;
                                                    }
                                                    rsaSigned: {
                                                        try {
                                                            rsaCrypto.setKeyMaterial(certificate.getKeyMaterial());
                                                            // With PSS, the MGF follows the scheme's hash and
                                                            // the salt is as long as that digest. Otherwise
                                                            // PKCS#1 padding is used.
                                                            if (!TSBBoolean.assign(isPss)) {
                                                                rsaCrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                                                            } else {
                                                                rsaCrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
                                                                rsaCrypto.setMGFAlgorithm(SBConstants.mgf1AlgorithmByHash(TSBInteger.assign(hashAlg)));
                                                                rsaCrypto.setSaltSize(SBUtils.getDigestSizeBytes(TSBInteger.assign(hashAlg)));
                                                            }
                                                            rsaCrypto.setUseAlgorithmPrefix(true);
                                                            rsaCrypto.setHashAlgorithm(TSBInteger.assign(hashAlg));
                                                            // The signer hashes signedContent itself with
                                                            // hashAlg, so the full content is passed, not a
                                                            // digest.
                                                            rsaCrypto.setInputIsHash(false);
                                                            if (FRemoteSigningParams.getCertificateIndex() >= 0) {
                                                                FpcBaseProcVarType type;
                                                                FpcBaseProcVarType type1 = type = FOnRemoteSign;
                                                                TSBSSLRemoteSignEvent event = (TSBSSLRemoteSignEvent) type;
                                                                // The remote signer is used only when an
                                                                // OnRemoteSign handler is assigned. If the index is
                                                                // set but no handler is assigned, the local key of
                                                                // certificate 0 signs instead.
                                                                if (type1.method.code != null) {
                                                                    sigOut = signRemote(rsaCrypto.getKeyMaterial(), rsaCrypto,
                                                                            signedContent);
                                                                    int length;
                                                                    if (sigOut != null) {
                                                                        length = sigOut.length;
                                                                    } else {
                                                                        length = 0;
                                                                    }
                                                                    // sigLength holds the raw remote signature length
                                                                    // before formatCertVerifySig puts the 4-byte header
                                                                    // in front.
                                                                    TSBInteger.assign(length).fpcDeepCopy(sigLength);
                                                                    sigOut = formatCertVerifySig(vars, sigOut);
                                                                    break rsaSigned;
                                                                }
                                                            }
                                                            // sigLength is cleared so that the first
                                                            // signDetached call sees a buffer with no capacity.
                                                            TSBInteger.assign(0).fpcDeepCopy(sigLength);
                                                            // The first call writes into the empty sigOut. The
                                                            // value it returns is stored in sigLength and used
                                                            // to size the buffer as sigLength + 4.
                                                            TSBInteger.assign(rsaCrypto.signDetached(signedContent, 0,
                                                                    signedContent != null ? signedContent.length : 0, sigOut, 0,
                                                                    TSBInteger.assign(sigLength))).fpcDeepCopy(sigLength);
                                                            sigOut = (byte[]) system.fpc_setlength_dynarr_generic(sigOut,
                                                                    new byte[TSBInteger.assign(TSBInteger.plus(sigLength, 4))], false, true);
                                                            int length;
                                                            if (signedContent != null) {
                                                                length = signedContent.length;
                                                            } else {
                                                                length = 0;
                                                            }
                                                            // The second call writes the signature after the 4
                                                            // header bytes. sigLength is updated to the length
                                                            // it reports.
                                                            TSBInteger.assign(rsaCrypto.signDetached(signedContent, 0, length, sigOut,
                                                                    4, TSBInteger.assign(sigLength))).fpcDeepCopy(sigLength);
                                                        } catch (Throwable err) {
                                                            // On any failure while signing, the crypto object is
                                                            // freed first and the error is raised again. An
                                                            // Exception then goes to the default exception
                                                            // handler, and any other Throwable goes to the
                                                            // errored path.
                                                            try {
                                                                try {
                                                                    Object[] wrapper = {rsaCrypto};
                                                                    SBUtils.freeAndNil(wrapper);
                                                                    TElRSAPublicKeyCrypto rsaRef = (TElRSAPublicKeyCrypto) wrapper[0];
                                                                    throw err;
                                                                } catch (Exception err2) {
                                                                    exc = err2;
                                                                    break cryptoFailed;
                                                                }
                                                            } catch (Throwable err2) {
                                                                fatal = err2;
                                                                break errored;
                                                            }
                                                        }
                                                    }
                                                    // On success the RSA object is freed before the send
                                                    // is flagged.
                                                    try {
                                                        try {
                                                            Object[] wrapper = {rsaCrypto};
                                                            SBUtils.freeAndNil(wrapper);
                                                            TElRSAPublicKeyCrypto rsaRef = (TElRSAPublicKeyCrypto) wrapper[0];
                                                            break disposed;
                                                        } catch (Exception err) {
                                                            exc = err;
                                                            break cryptoFailed;
                                                        }
                                                    } catch (Throwable err) {
                                                        fatal = err;
                                                        break errored;
                                                    }
                                                }
                                                ecdsaSigned: {
                                                    try {
                                                        ecdsaCrypto.setKeyMaterial(certificate.getKeyMaterial());
                                                        ecdsaCrypto.setInputIsHash(false);
                                                        ecdsaCrypto.setHashAlgorithm(TSBInteger.assign(hashAlg));
                                                        if (FRemoteSigningParams.getCertificateIndex() >= 0) {
                                                            FpcBaseProcVarType type;
                                                            FpcBaseProcVarType type1 = type = FOnRemoteSign;
                                                            TSBSSLRemoteSignEvent event = (TSBSSLRemoteSignEvent) type;
                                                            if (type1.method.code != null) {
                                                                sigOut = signRemote(ecdsaCrypto.getKeyMaterial(), ecdsaCrypto,
                                                                        signedContent);
                                                                int length;
                                                                if (sigOut != null) {
                                                                    length = sigOut.length;
                                                                } else {
                                                                    length = 0;
                                                                }
                                                                TSBInteger.assign(length).fpcDeepCopy(sigLength);
                                                                sigOut = formatCertVerifySig(vars, sigOut);
                                                                break ecdsaSigned;
                                                            }
                                                        }
                                                        TSBInteger.assign(ecdsaCrypto.signDetached(signedContent, 0,
                                                                signedContent != null ? signedContent.length : 0, sigOut, 0,
                                                                TSBInteger.assign(sigLength))).fpcDeepCopy(sigLength);
                                                        sigOut = (byte[]) system.fpc_setlength_dynarr_generic(sigOut,
                                                                new byte[TSBInteger.assign(TSBInteger.plus(sigLength, 4))],
                                                                false, true);
                                                        int length;
                                                        if (signedContent != null) {
                                                            length = signedContent.length;
                                                        } else {
                                                            length = 0;
                                                        }
                                                        TSBInteger.assign(ecdsaCrypto.signDetached(signedContent, 0, length, sigOut, 4,
                                                                TSBInteger.assign(sigLength))).fpcDeepCopy(sigLength);
                                                    } catch (Throwable err) {
                                                        try {
                                                            try {
                                                                Object[] wrapper = {ecdsaCrypto};
                                                                SBUtils.freeAndNil(wrapper);
                                                                TElECDSAPublicKeyCrypto ecdsaRef = (TElECDSAPublicKeyCrypto) wrapper[0];
                                                                throw err;
                                                            } catch (Exception err2) {
                                                                exc = err2;
                                                                break cryptoFailed;
                                                            }
                                                        } catch (Throwable err2) {
                                                            fatal = err2;
                                                            break errored;
                                                        }
                                                    }
                                                }
                                                // On success the ECDSA object is freed before the
                                                // send is flagged.
                                                try {
                                                    try {
                                                        Object[] wrapper = {ecdsaCrypto};
                                                        SBUtils.freeAndNil(wrapper);
                                                        TElECDSAPublicKeyCrypto ecdsaRef = (TElECDSAPublicKeyCrypto) wrapper[0];
                                                        break disposed;
                                                    } catch (Exception err) {
                                                        exc = err;
                                                        break cryptoFailed;
                                                    }
                                                } catch (Throwable err) {
                                                    fatal = err;
                                                    break errored;
                                                }
                                            }
                                            edSigned: {
                                                try {
                                                    edCrypto.setKeyMaterial(certificate.getKeyMaterial());
                                                    edCrypto.setInputIsHash(false);
                                                    edCrypto.setHashAlgorithm(TSBInteger.assign(hashAlg));
                                                    if (FRemoteSigningParams.getCertificateIndex() >= 0) {
                                                        FpcBaseProcVarType type;
                                                        FpcBaseProcVarType type1 = type = FOnRemoteSign;
                                                        TSBSSLRemoteSignEvent event = (TSBSSLRemoteSignEvent) type;
                                                        if (type1.method.code != null) {
                                                            sigOut = signRemote(edCrypto.getKeyMaterial(), edCrypto, signedContent);
                                                            int length;
                                                            if (sigOut != null) {
                                                                length = sigOut.length;
                                                            } else {
                                                                length = 0;
                                                            }
                                                            TSBInteger.assign(length).fpcDeepCopy(sigLength);
                                                            sigOut = formatCertVerifySig(vars, sigOut);
                                                            break edSigned;
                                                        }
                                                    }
                                                    TSBInteger.assign(edCrypto.signDetached(signedContent, 0,
                                                            signedContent != null ? signedContent.length : 0, sigOut, 0,
                                                            TSBInteger.assign(sigLength))).fpcDeepCopy(sigLength);
                                                    sigOut = (byte[]) system.fpc_setlength_dynarr_generic(sigOut,
                                                            new byte[TSBInteger.assign(TSBInteger.plus(sigLength, 4))], false, true);
                                                    int length;
                                                    if (signedContent != null) {
                                                        length = signedContent.length;
                                                    } else {
                                                        length = 0;
                                                    }
                                                    TSBInteger.assign(edCrypto.signDetached(signedContent, 0, length, sigOut, 4,
                                                            TSBInteger.assign(sigLength))).fpcDeepCopy(sigLength);
                                                } catch (Throwable err) {
                                                    try {
                                                        try {
                                                            Object[] wrapper = {edCrypto};
                                                            SBUtils.freeAndNil(wrapper);
                                                            TElEdDSAPublicKeyCrypto edRef = (TElEdDSAPublicKeyCrypto) wrapper[0];
                                                            throw err;
                                                        } catch (Exception err2) {
                                                            exc = err2;
                                                            break cryptoFailed;
                                                        }
                                                    } catch (Throwable err2) {
                                                        fatal = err2;
                                                        break errored;
                                                    }
                                                }
                                            }
                                            // On success the EdDSA object is freed before the send
                                            // is flagged.
                                            try {
                                                try {
                                                    Object[] wrapper = {edCrypto};
                                                    SBUtils.freeAndNil(wrapper);
                                                    TElEdDSAPublicKeyCrypto edRef = (TElEdDSAPublicKeyCrypto) wrapper[0];
                                                } catch (Exception err) {
                                                    exc = err;
                                                    break cryptoFailed;
                                                }
                                            } catch (Throwable err) {
                                                fatal = err;
                                                break errored;
                                            }
                                        }
                                        try {
                                            try {
                                                // i = 0 means sigOut holds the 4 free header bytes
                                                // followed by the signature, and the message will be
                                                // sent.
                                                i = 0;
                                                break sigDone;
                                            } catch (Exception err) {
                                                exc = err;
                                            }
                                        } catch (Throwable err) {
                                            fatal = err;
                                            break errored;
                                        }
                                    }
                                }
                                try {
                                    // If the default handler returns true, the exception is raised
                                    // again, after signedContent has been released on the errored
                                    // path. If it returns false, the exception is dropped and
                                    // nothing is sent.
                                    if (SBBaseClasses.defaultExceptionHandler(exc, getInternalObjectID())) {
                                        throw exc;
                                    }
                                } catch (Throwable err) {
                                    fatal = err;
                                    break errored;
                                }
                            }
                            try {
                                // i = 1 covers an unsupported algorithm and a dropped exception.
                                // Both skip the send without raising an error.
                                i = 1;
                                break sigDone;
                            } catch (Throwable exc1) {
                                fatal = exc1;
                            }
                        }
                        // signedContent is released before the Throwable propagates, the same as
                        // on the normal path.
                        byte[][] holder = new byte[1][];
                        system.fpc_initialize_array_dynarr(holder, 0);
                        holder[0] = signedContent;
                        SBUtils.releaseArray(holder);
                        byte[] releasedArr = holder[0];
                        throw fatal;
                    }
                    byte[][] holder = new byte[1][];
                    system.fpc_initialize_array_dynarr(holder, 0);
                    holder[0] = signedContent;
                    SBUtils.releaseArray(holder);
                    byte[] releasedArr = holder[0];
                    // Only a finished signature is sent.
                    if (i == 0) {
                        // Scheme and length take two bytes each, high byte first. For example,
                        // sigLength 256 gives the bytes 1 and 0.
                        sigOut[0] = (byte) (TSBInteger.assign(TSBInteger.and(TSBInteger.shr(sigScheme, 8), 255)) & 0xff);
                        sigOut[1] = (byte) (TSBInteger.assign(TSBInteger.and(sigScheme, 255)) & 0xff);
                        sigOut[2] = (byte) (TSBInteger.assign(TSBInteger.and(TSBInteger.shr(sigLength, 8), 255)) & 0xff);
                        sigOut[3] = (byte) (TSBInteger.assign(TSBInteger.and(sigLength, 255)) & 0xff);
                        tls1SendOnHandshakeLayer(TSSL3HandshakeType.htCertificateVerify, sigOut, 0,
                                TSBInteger.assign(TSBInteger.plus(sigLength, 4)));
                    }
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Sends the TLS 1.3 client Finished. Its body is the HMAC of the current transcript hash,
     * keyed with the "finished" key expanded from FTLS13ClientTrafficSecret. It must run after
     * CertificateVerify has entered the transcript.
     */
    protected final void tls13SendClientFinished() {
        Class<TElHashFunction> hashClass = TElHashFunction.class;
        int digestAlg = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm);
        // The digest size is converted from bits to bytes: 256 bits gives 32. That size sets the
        // length of the finished key.
        int digestSize = TElHashFunction.getDigestSizeBits(hashClass, digestAlg, null) >>> 3;
        byte[] transcriptHash = TElHashFunction.hash(TElHashFunction.class, digestAlg, FByteHandshakeBuffer, 0,
                FByteHandshakeBufferIndex);
        byte[] finishedKey = hkdfExpandLabel(digestAlg, FTLS13ClientTrafficSecret,
                SBStrUtils.strToUTF8("finished"), SBUtils.emptyArray(), digestSize);
        TElHMACKeyMaterial hmacKey = new TElHMACKeyMaterial(null);
        byte[] verifyData;
        try {
            hmacKey.setKey(finishedKey);
            TElHashFunction hmac = new TElHashFunction(SBConstants.getHMACAlgorithmByHashAlgorithm(digestAlg), hmacKey);
            try {
                hmac.update(transcriptHash, 0, transcriptHash != null ? transcriptHash.length : 0);
                verifyData = hmac.finish();
            } finally {
                // The HMAC object is freed before the key material it uses, and the key material
                // is freed even if creating the HMAC fails.
                Object[] wrapper = {hmac};
                SBUtils.freeAndNil(wrapper);
                TElHashFunction hmacRef = (TElHashFunction) wrapper[0];
            }
        } finally {
            Object[] wrapper = {hmacKey};
            SBUtils.freeAndNil(wrapper);
            TElHMACKeyMaterial keyRef = (TElHMACKeyMaterial) wrapper[0];
        }
        tls1SendOnHandshakeLayer(TSSL3HandshakeType.htFinished, verifyData, 0,
                verifyData != null ? verifyData.length : 0);
    }
}
