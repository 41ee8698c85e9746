package obnorix.Base;

import org.freepascal.rtl.system;

import obnorix.DC.TElDCParameters;

public class TElMessageSigner extends TElMessageProcessor {
    protected TSBString FDCTransactionID = new TSBString();
    protected TElDCParameters FAsyncPars;
    protected TElPKCS7Attributes FUAttributes = new TElPKCS7Attributes();
    protected TElCustomCertStorage FCertStorage;
    protected boolean FIncludeCertificates = true;
    protected boolean FIncludeChain = false;
    protected TElCustomTSPClient FTSPClient;
    protected TSBMessageSignatureType FSignatureType;
    protected TSBSignOperationType FOperationType;
    protected TElDCAsyncState FAsyncState;
    protected byte[] FAsyncData;
    protected TSBDCAsyncSignMethod FAsyncSignMethod;

    public int sign(byte[] hash, byte[] signedMessage, TSBInteger signedMessageLen, boolean detached) {
        SBUtils.checkLicenseKey();
        // The tick counter advances only when getTimeLen, reduced to 32 bits, is not exactly 1.
        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
            SBMessages.tickCounter();
        }
        FErrorInfo = "";
        // Dispatch uses the signature type ordinal: 0 is public-key signing, 1 is MAC signing, and
        // any other value gives 8209.
        switch (FSignatureType.fpcOrdinal()) {
            case 0:
                return signPublicKey(hash, 0, hash != null ? hash.length : 0, signedMessage, 0, signedMessageLen, null, null, 0, detached);
            case 1:
                return signMAC(hash, 0, hash != null ? hash.length : 0, signedMessage, 0, signedMessageLen, null, null, 0, detached);
            default:
                return 8209;
        }
    }

    /**
     * The input slice is copied and the output goes to a temporary array sized from
     * signedMessageLen. It is copied into the caller's array at the offset only on success, so a
     * failed or too-small call leaves signedMessage untouched.
     */
    public final int sign(byte[] buffer, int bufferOffset, int bufferSize, byte[] signedMessage, int signedMessageOffset, TSBInteger signedMessageLen, boolean detached) {
        int result = 0;
        byte[] r = new byte[0];
        byte[] tmp1 = SBBufferUtils.cloneArray(buffer, bufferOffset, bufferSize);
        try {
            // The temporary array has exactly the capacity the caller declared in
            // signedMessageLen.
            r = (byte[]) system.fpc_setlength_dynarr_generic(r, new byte[TSBInteger.assign(signedMessageLen)], false, true);
            result = sign(tmp1, r, signedMessageLen, detached);
            if (result == 0) {
                SBBufferUtils.sbMove(r, 0, signedMessage, signedMessageOffset, TSBInteger.assign(signedMessageLen));
            }
        } finally {
            byte[][] bufferReleaseHelp = new byte[1][];
            system.fpc_initialize_array_dynarr(bufferReleaseHelp, 0);
            bufferReleaseHelp[0] = tmp1;
            byte[][] rReleaseHelp = new byte[1][];
            system.fpc_initialize_array_dynarr(rReleaseHelp, 0);
            rReleaseHelp[0] = r;
            SBUtils.releaseArrays(bufferReleaseHelp, rReleaseHelp);
            byte[] releasedBuffer = bufferReleaseHelp[0];
            byte[] releasedR = rReleaseHelp[0];
        }
        return result;
    }

    public int sign(TElStream inStream, TElStream outStream, boolean detached, long count) {
        int result = 0;
        TSBInteger signedMessageLen = new TSBInteger();
        byte[] signedMessage = new byte[0];
        SBUtils.checkLicenseKey();
        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
            SBMessages.tickCounter();
        }
        FErrorInfo = "";
        // Stream mode signs straight from inStream into outStream, so the buffer length starts at
        // 0 and no buffer is filled.
        TSBInteger.assign(0).fpcDeepCopy(signedMessageLen);
        switch (FSignatureType.fpcOrdinal()) {
            case 0:
                result = signPublicKey(null, 0, 0, signedMessage, 0, signedMessageLen, inStream, outStream, count, detached);
                break;
            case 1:
                result = signMAC(null, 0, 0, signedMessage, 0, signedMessageLen, inStream, outStream, count, detached);
                break;
            default:
                result = 8209;
                break;
        }
        return result;
    }

    public final int initiateAsyncSign(byte[] buffer, int bufferOffset, int bufferSize, byte[] signedMessage, int signedMessageOffset, TSBInteger signedMessageLen, boolean detached, TSBObject state) {
        return internalInitiateAsyncSign(buffer, bufferOffset, bufferSize, signedMessage, signedMessageOffset, signedMessageLen, detached, null, TSBDCAsyncSignMethod.asmPKCS1, SBUtils.emptyArray(), state);
    }

    public final int initiateAsyncSign(byte[] buffer, int bufferOffset, int bufferSize, byte[] signedMessage, int signedMessageOffset, TSBInteger signedMessageLen, boolean detached, TElDCParameters params, byte[] asyncData, TSBObject state) {
        return internalInitiateAsyncSign(buffer, bufferOffset, bufferSize, signedMessage, signedMessageOffset, signedMessageLen, detached, params, TSBDCAsyncSignMethod.asmPKCS1, asyncData, state);
    }

    public final int initiateAsyncSign(byte[] buffer, int bufferOffset, int bufferSize, byte[] signedMessage, int signedMessageOffset, TSBInteger signedMessageLen, boolean detached, TSBDCAsyncSignMethod asyncSignMethod, TSBObject state) {
        return internalInitiateAsyncSign(buffer, bufferOffset, bufferSize, signedMessage, signedMessageOffset, signedMessageLen, detached, null, asyncSignMethod, SBUtils.emptyArray(), state);
    }

    protected final int internalInitiateAsyncSign(byte[] buffer, int bufferOffset, int bufferSize, byte[] signedMessage, int signedMessageOffset, TSBInteger signedMessageLen, boolean detached, TElDCParameters params, TSBDCAsyncSignMethod asyncSignMethod, byte[] asyncData, TSBObject state) {
        int result = 0;
        // Only public-key signing (ordinal 0) can be prepared asynchronously; MAC signing returns
        // 8209.
        if (FSignatureType.fpcOrdinal() == 0) {
            // While sotAsyncPrepare is set, the synchronous sign path runs in preparation mode and
            // leaves its state in FAsyncState. The finally block clears that state and releases
            // the stored data, so none of it carries over to the next call.
            FOperationType = TSBSignOperationType.sotAsyncPrepare;
            try {
                FAsyncPars = params;
                FAsyncData = SBBufferUtils.cloneArray(asyncData);
                // Explicit parameters take priority; the asyncSignMethod argument is used only
                // when params is null.
                if (params == null) {
                    FAsyncSignMethod = asyncSignMethod;
                } else {
                    FAsyncSignMethod = params.getAsyncSignMethod();
                }
                result = sign(buffer, bufferOffset, bufferSize, signedMessage, signedMessageOffset, signedMessageLen, detached);
                if (result == 0) {
                    // The state is copied out only on success; on failure the caller's state
                    // object is not assigned.
                    TSBObject.assign((Object) FAsyncState).fpcDeepCopy(state);
                }
            } finally {
                FOperationType = TSBSignOperationType.sotGeneric;
                FAsyncState = null;
                byte[][] FAsyncDataReleaseHelp = new byte[1][];
                system.fpc_initialize_array_dynarr(FAsyncDataReleaseHelp, 0);
                FAsyncDataReleaseHelp[0] = FAsyncData;
                SBUtils.releaseArray(FAsyncDataReleaseHelp);
                FAsyncData = FAsyncDataReleaseHelp[0];
            }
        } else {
            result = 8209;
        }
        return result;
    }

    public final int initiateAsyncSign(byte[] hash, int hashOffset, int hashSize, boolean detached, TSBObject state) {
        return initiateAsyncSign(hash, hashOffset, hashSize, detached, TSBDCAsyncSignMethod.asmPKCS1, state);
    }

    public final int initiateAsyncSign(byte[] hash, int hashOffset, int hashSize, boolean detached, TElDCParameters params, byte[] asyncData, TSBObject state) {
        return internalInitiateAsyncSign(hash, hashOffset, hashSize, detached, params, TSBDCAsyncSignMethod.asmPKCS1, asyncData, state);
    }

    public final int initiateAsyncSign(byte[] hash, int hashOffset, int hashSize, boolean detached, TSBDCAsyncSignMethod asyncSignMethod, TSBObject state) {
        return internalInitiateAsyncSign(hash, hashOffset, hashSize, detached, null, asyncSignMethod, SBUtils.emptyArray(), state);
    }

    public final int initiateAsyncSign(byte[] buffer, int bufferOffset, int bufferSize, byte[] signedMessage, int signedMessageOffset, TSBInteger signedMessageLen, boolean detached, TElDCParameters params, TSBDCAsyncSignMethod asyncSignMethod, byte[] asyncData, TSBObject state) {
        return internalInitiateAsyncSign(buffer, bufferOffset, bufferSize, signedMessage, signedMessageOffset, signedMessageLen, detached, params, asyncSignMethod, asyncData, state);
    }

    public final int initiateAsyncSign(byte[] hash, int hashOffset, int hashSize, boolean detached, TElDCParameters params, TSBDCAsyncSignMethod asyncSignMethod, byte[] asyncData, TSBObject state) {
        return internalInitiateAsyncSign(hash, hashOffset, hashSize, detached, params, asyncSignMethod, asyncData, state);
    }

    protected final int internalInitiateAsyncSign(byte[] hash, int hashOffset, int hashSize, boolean detached, TElDCParameters params, TSBDCAsyncSignMethod asyncSignMethod, byte[] asyncData, TSBObject state) {
        int result = 0;
        TSBInteger signedSize = new TSBInteger();
        byte[] tmp2 = new byte[0];
        // This overload stores the pre-signed data in the default factory's state storage instead
        // of returning it, and gives 8234 when no storage is configured.
        if (SBDCDef.defaultDCRequestFactory().getStateStorage() != null) {
            TElStream stream = null;
            try {
                stream = SBDCDef.defaultDCRequestFactory().getStateStorage().createStreamForPreSignedData();
            } catch (java.lang.Exception e) {
                // A failure to create the storage stream is rethrown only when the default handler
                // asks for it; otherwise the call returns 8235.
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                    throw e;
                return 8235;
            }
            // The first call only reports the required size of the pre-signed data
            TSBInteger.assign(0).fpcDeepCopy(signedSize);
            if (params != null) {
                // This first call's result is ignored on purpose. It is expected to fail with the
                // required length written into signedSize, which then sizes tmp2.
                initiateAsyncSign(hash, hashOffset, hashSize, tmp2, 0, signedSize, detached, params, asyncData, state);
            } else {
                initiateAsyncSign(hash, hashOffset, hashSize, tmp2, 0, signedSize, detached, asyncSignMethod, state);
            }
            tmp2 = (byte[]) system.fpc_setlength_dynarr_generic(tmp2, new byte[TSBInteger.assign(signedSize)], false, true);
            if (params != null) {
                result = initiateAsyncSign(hash, hashOffset, hashSize, tmp2, 0, signedSize, detached, params, asyncData, state);
            } else {
                result = initiateAsyncSign(hash, hashOffset, hashSize, tmp2, 0, signedSize, detached, asyncSignMethod, state);
            }
            // The stream is discarded on failure. On success it is written and closed under
            // FDCTransactionID, so storage never keeps a partial entry.
            if (result != 0) {
                SBDCDef.defaultDCRequestFactory().getStateStorage().discardPreSignedStream(stream);
            } else {
                SBStreams.streamWrite(stream, tmp2);
                SBDCDef.defaultDCRequestFactory().getStateStorage().closePreSignedStream(stream, TSBString.assign(FDCTransactionID));
            }
        } else {
            result = 8234;
        }
        return result;
    }

    protected final int internalCompleteAsyncSignPKCS1(byte[] hash, int hashOffset, int hashSize, byte[] signedMessage, int signedMessageOffset, TSBInteger signedMessageLen, TElStream inStream, TElStream outStream, long count, TElDCAsyncState asyncState) {
        int result = 0;
        TElDCOperationResponseMessage msg = null;
        // Messages are scanned in order and the first match decides the outcome: an operation
        // response with operation ordinal 1 is taken, while an error message met before any such
        // response ends the call with its code, or 8225 when that code is 0.
        int lastMsg = asyncState.getMessages().getCount() - 1;
        if (lastMsg >= 0) {
            int msgIdx = -1;
            do {
                msgIdx++;
                if ((asyncState.getMessages().getMessage(msgIdx) instanceof TElDCOperationResponseMessage) && (((TElDCOperationResponseMessage) asyncState.getMessages().getMessage(msgIdx)).getOperation().fpcOrdinal() == 1)) {
                    msg = (TElDCOperationResponseMessage) asyncState.getMessages().getMessage(msgIdx);
                    break;
                }
                if ((asyncState.getMessages().getMessage(msgIdx) instanceof TElDCErrorMessage)) {
                    FErrorInfo = ((TElDCErrorMessage) asyncState.getMessages().getMessage(msgIdx)).getErrorMessage();
                    result = ((TElDCErrorMessage) asyncState.getMessages().getMessage(msgIdx)).getCode();
                    if (result != 0) {
                        return result;
                    } else {
                        return 8225;
                    }
                }
            } while (!(lastMsg <= msgIdx));
        }
        // With no matching response, or when the response does not carry the original request it
        // answers, 8224 is returned before any output is touched.
        if (msg == null) {
            return 8224;
        }
        if ((msg.getOriginalMessage() == null) || !(msg.getOriginalMessage() instanceof TElDCOperationRequestMessage)) {
            return 8224;
        }
        // The size check below applies only to buffer output; with a stream as input the result
        // goes to outStream and is not bounded in advance.
        if (inStream == null) {
            // Estimate the buffer size needed for the signed message
            int reqsize = 0;
            // The estimate is a sum of upper-bound margins, not an exact size: the input length,
            // each key value plus 32, each stored certificate plus 20, the chain certificates plus
            // 20 each, 1024 fixed, the operation result plus 16, 8192 with a timestamp client or
            // 2048 without, and for each unsigned attribute 32 plus its name length plus each
            // value length plus 8.
            if (!getIncludeCertificates()) {
                reqsize = hashSize;
            } else {
                int lastKey = msg.getKeysRDN().getCount() - 1;
                reqsize = hashSize;
                if (lastKey >= 0) {
                    int keyIdx = -1;
                    do {
                        keyIdx++;
                        byte[] b = msg.getKeysRDN().getValue(keyIdx);
                        reqsize += (b != null ? b.length : 0) + 32;
                    } while (lastKey > keyIdx);
                }
                if (FCertStorage != null) {
                    int lastCert = FCertStorage.getCount() - 1;
                    if (lastCert >= 0) {
                        int certIdx = -1;
                        do {
                            certIdx++;
                            reqsize += FCertStorage.getCertificate(certIdx).getCertificateSize() + 20;
                        } while (lastCert > certIdx);
                    }
                    // Chain certificates count only when exactly one certificate is stored, and
                    // the stored one is skipped when it shows up in its own chain; this mirrors
                    // the export loop further down, so both places must change together.
                    if (FIncludeChain && (FCertStorage.getCount() == 1)) {
                        if (FCertStorage.getCertificate(0).getChain() != null) {
                            int lastChain = FCertStorage.getCertificate(0).getChain().getCount() - 1;
                            if (lastChain >= 0) {
                                int chainIdx = -1;
                                do {
                                    chainIdx++;
                                    if (!FCertStorage.getCertificate(0).getChain().getCertificate(chainIdx).equals(FCertStorage.getCertificate(0))) {
                                        reqsize += FCertStorage.getCertificate(0).getChain().getCertificate(chainIdx).getCertificateSize() + 20;
                                    }
                                } while (lastChain > chainIdx);
                            }
                        }
                    }
                }
            }
            // Worked example: a 100-byte input with certificates off, a 256-byte result, no
            // timestamp client and no attributes needs 100 + 1024 + 272 + 2048 = 3444 bytes.
            reqsize += 1024;
            byte[] res = msg.getOperationResult();
            reqsize += (res != null ? res.length : 0) + 16;
            if (FTSPClient != null) {
                reqsize += 8192;
            } else {
                reqsize += 2048;
            }
            int lastAttr = FUAttributes.getCount() - 1;
            if (lastAttr >= 0) {
                int attrIdx = -1;
                do {
                    attrIdx++;
                    reqsize += 32;
                    byte[] attr = FUAttributes.getAttribute(attrIdx);
                    reqsize += attr != null ? attr.length : 0;
                    int lastValue = FUAttributes.getValue(attrIdx).getCount() - 1;
                    if (lastValue >= 0) {
                        int valueIdx = -1;
                        do {
                            valueIdx++;
                            byte[] value = FUAttributes.getValue(attrIdx).getItem(valueIdx);
                            reqsize += (value != null ? value.length : 0) + 8;
                        } while (lastValue > valueIdx);
                    }
                } while (lastAttr > attrIdx);
            }
            // A short buffer gets the required size written back and 8196 returned, so the caller
            // can allocate that many bytes and call again.
            if (TSBInteger.lower(signedMessageLen, reqsize)) {
                TSBInteger.assign(reqsize).fpcDeepCopy(signedMessageLen);
                return 8196;
            }
        }
        byte[] hashAttr = ((TElDCOperationRequestMessage) msg.getOriginalMessage()).getHashAlgorithm();
        byte[] sigData = msg.getOperationResult();
        // The operation type stays sotAsyncComplete for the whole completion pass and is reset to
        // sotGeneric in the outer finally on every return path.
        FOperationType = TSBSignOperationType.sotAsyncComplete;
        try {
            TElPKCS7SignedData sd = null;
            TElX509Certificate x = null;
            TElX509Certificate xx = null;
            TElPKCS7Message m = new TElPKCS7Message();

            try {
                if (inStream != null) {
                    result = m.loadFromStream(inStream, (int) count);
                } else {
                    result = m.loadFromBuffer(SBBufferUtils.cloneArray(hash, hashOffset, hashSize));
                }
                if (result != 0) {
                    return result;
                }
                // Only content type ordinal 1 is accepted; anything else is rejected with 8203
                // once the message has loaded.
                if (m.getContentType().fpcOrdinal() != 1) {
                    return 8203;
                }
                sd = m.getSignedData();
                if (FIncludeCertificates) {
                    if (FCertStorage != null) {
                        FCertStorage.exportTo(sd.getCertificates());
                        if (FIncludeChain && (FCertStorage.getCount() == 1)) {
                            if (FCertStorage.getCertificate(0).getChain() != null) {
                                int lastChain = FCertStorage.getCertificate(0).getChain().getCount() - 1;
                                if (lastChain >= 0) {
                                    int chainIdx = -1;
                                    do {
                                        chainIdx++;
                                        if (!FCertStorage.getCertificate(0).getChain().getCertificate(chainIdx).equals(FCertStorage.getCertificate(0))) {
                                            sd.getCertificates().add(FCertStorage.getCertificate(0).getChain().getCertificate(chainIdx), false);
                                        }
                                    } while (lastChain > chainIdx);
                                }
                            }
                        }
                    }
                }
                // A single scratch certificate is reused for each extra certificate value; it is
                // freed in the finally block below whether or not signing succeeds.
                xx = new TElX509Certificate(null);
                try {
                    int lastKey = msg.getKeysRDN().getCount() - 1;
                    if (lastKey >= 0) {
                        int keyIdx = -1;
                        do {
                            keyIdx++;
                            byte[] value = msg.getKeysRDN().getValue(keyIdx);
                            // Only the first key with the signing-certificate OID becomes the
                            // signer certificate. When certificates are not included, the loop
                            // stops as soon as it is found, so later values are not read.
                            if ((x == null) && SBBufferUtils.compareContent(msg.getKeysRDN().getOID(keyIdx), SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE)) {
                                x = new TElX509Certificate(null);
                                x.loadFromBuffer(value);
                                if (getIncludeCertificates()) {
                                    sd.getCertificates().add(x, false);
                                } else {
                                    break;
                                }
                            } else if (getIncludeCertificates() && SBBufferUtils.compareContent(msg.getKeysRDN().getOID(keyIdx), SBDCPKIConstants.SB_OID_DC_CERTIFICATE)) {
                                xx.loadFromBuffer(value);
                                sd.getCertificates().add(xx, false);
                            }
                        } while (lastKey > keyIdx);
                    }
                    // Duplicates that come from both the storage export and the key values are
                    // removed before the signature is filled into the last signer; with no signing
                    // certificate the result is 8194.
                    if (x != null) {
                        sd.getCertificates().purify();
                        result = fillSigner(sd.getSigner(sd.getSignerCount() - 1), x, hashAttr, sigData);
                    } else {
                        result = 8194;
                    }
                } finally {
                    {
                        Object[] releaseTmp2 = new Object[]{xx};
                        SBUtils.freeAndNil(releaseTmp2);
                        xx = (TElX509Certificate) releaseTmp2[0];
                    }
                    if (x != null) {
                        {
                            Object[] releaseTmp3 = new Object[]{x};
                            SBUtils.freeAndNil(releaseTmp3);
                            x = (TElX509Certificate) releaseTmp3[0];
                        }
                    }
                }
                if (result != 0) {
                    return result;
                }
                if (FTSPClient == null) {
                    result = 0;
                } else {
                    result = timestampMessage(m);
                }
                // A failed timestamp is ignored when bit 2 of the signing options is set;
                // otherwise its code is returned and nothing is written.
                if ((result != 0) && (((short) (2 & getSigningOptions())) == 0)) {
                    return result;
                }
                if (inStream != null) {
                    m.saveToStream(outStream);
                } else {
                    // When the output does not fit, saveToBuffer returns false and 8196 is
                    // returned.
                    if (!m.saveToBuffer(signedMessage, signedMessageLen)) {
                        return 8196;
                    }
                }
                result = 0;
            } finally {
                {
                    Object[] releaseTmp = new Object[]{m};
                    SBUtils.freeAndNil(releaseTmp);
                    m = (TElPKCS7Message) releaseTmp[0];
                }
            }
        } finally {
            FOperationType = TSBSignOperationType.sotGeneric;
        }
        return result;
    }
}
