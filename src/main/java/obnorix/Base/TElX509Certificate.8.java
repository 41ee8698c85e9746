package obnorix.Base;
import java.io.InputStream;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject {

    // Returns 1 for a plain certificate, 2 for PEM, 3 for PFX, 4 for SPC, otherwise the old detection result
    public static int detectCertFileFormat(byte[] data, int dataOff, int dataLen) {
        // Stays 0 if an exception is swallowed by the default handler, so callers see "unknown"
        // rather than an error.
        int result = 0;
        try {
            // A scratch certificate used only to trial-load the data; it is freed in the outer
            // finally whatever the outcome.
            TElX509Certificate cert = new TElX509Certificate(null);
            try {
                byte[] exp = TByteArrayConst.assign(SBX509Ext.PEM_BEGIN_LINE);
                byte[] expData = SBX509Ext.PEM_BEGIN_LINE.Data;
                boolean pemBegin = (SBStrUtils.memPos(
                    exp,
                    0,
                    expData != null ? expData.length : 0,
                    data,
                    dataOff,
                    dataLen) >= 0);

                byte[] expTwo = TByteArrayConst.assign(SBX509Ext.PEM_END_LINE);
                byte[] expTwoData = SBX509Ext.PEM_END_LINE.Data;
                boolean pemEnd = (SBStrUtils.memPos(
                    expTwo,
                    0,
                    expTwoData != null ? expTwoData.length : 0,
                    data,
                    dataOff,
                    dataLen) >= 0);

                // A begin line without an end line, or the reverse, is not taken as PEM and goes
                // on to the binary probes.
                if (pemBegin && pemEnd) {
                    // A 7426 return still counts as PEM, as does any load that leaves a nonzero
                    // certificate size. Only another error with an empty certificate is rejected.
                    if (cert.loadFromBufferPEM(data, dataOff, dataLen, "") != 7426
                            && cert.getCertificateSize() <= 0) {
                        result = 0;
                    } else {
                        result = 2;
                    }
                } else {
                    int err;
                    TElPKCS12Message pfxMsg = new TElPKCS12Message();
                    try {
                        // Only the structure is checked here, so a PFX is recognised even without
                        // a password.
                        pfxMsg.setCheckFormatOnly(true);
                        // The slice is cloned so the message parses exactly dataLen bytes starting
                        // at dataOff.
                        err = pfxMsg.loadFromBuffer(
                            SBBufferUtils.cloneArray(data, dataOff, dataLen));
                    } finally {
                        Object[] os = {pfxMsg};
                        SBUtils.freeAndNil(os);
                        pfxMsg = (TElPKCS12Message) os[0];
                    }
                    // Besides success, the two error codes 7955 and 7959 are also accepted as
                    // proof that the data is PFX.
                    if (err == 7955 || err == 7959 || err == 0) {
                        result = 3;
                    } else {
                        boolean ok;
                        try {
                            // A plain certificate reports failure only by throwing, so success is
                            // judged by the absence of an exception.
                            cert.loadFromBuffer(data, dataOff, dataLen);
                            ok = true;
                        } catch (Exception ex) {
                            // Exceptions the handler marks for rethrow escape, and any other
                            // failure moves on to the SPC probe.
                            if (SBBaseClasses.defaultExceptionHandler(ex, "")) {
                                throw ex;
                            }
                            ok = false;
                        }
                        if (ok) {
                            result = 1;
                        } else if (cert.loadFromBufferSPC(data, dataOff, dataLen) == 0
                                && cert.getCertificateSize() > 0) {
                            result = 4;
                        } else {
                            result = 0;
                        }
                    }
                }
                if (result == 0) {
                    result = detectCertFileFormatOld(
                        TElX509Certificate.class,
                        data,
                        dataOff,
                        dataLen);
                }
            } finally {
                Object[] os = {cert};
                SBUtils.freeAndNil(os);
                cert = (TElX509Certificate) os[0];
            }
        } catch (Exception ex) {
            if (SBBaseClasses.defaultExceptionHandler(ex, "")) {
                throw ex;
            }
        }
        return result;
    }

    public static int detectCertFileFormat(Class<? extends TElX509Certificate> certClass, TElStream stream) {
        byte[] arr = new byte[0];
        // The position is saved so it can be restored after the probe, leaving the stream where
        // the caller had it.
        int position = (int) stream.getPosition();
        // Only bytes from the current position onward are examined, narrowed to int.
        int bytesRemaining = (int) SBStreams.streamBytesRemaining(stream);
        byte[] arrTwo = (byte[]) system.fpc_setlength_dynarr_generic(
            arr,
            new byte[bytesRemaining],
            false,
            true);
        byte[][] refArrTwo = new byte[1][];
        system.fpc_initialize_array_dynarr(refArrTwo, 0);
        refArrTwo[0] = arrTwo;
        // The whole remainder is read into memory, so detection cost grows with the stream size.
        SBStreams.streamRead(stream, refArrTwo, 0, bytesRemaining);
        byte[] buffer = refArrTwo[0];
        stream.setPosition(position);
        int result = detectCertFileFormat(buffer, 0, bytesRemaining);
        byte[][] releaseArrTwo = new byte[1][];
        system.fpc_initialize_array_dynarr(releaseArrTwo, 0);
        releaseArrTwo[0] = buffer;
        // The probe buffer is released before returning; only the format code leaves this method.
        SBUtils.releaseArray(releaseArrTwo);
        buffer = releaseArrTwo[0];
        return result;
    }

    public static int detectCertFileFormat(String fileName) {
        int result = 0;
        try {
            // The file stream is freed in the finally even when detection throws.
            TElFileStream fs = new TElFileStream(fileName, 66);
            try {
                result = detectCertFileFormat(TElX509Certificate.class, fs);
            } finally {
                Object[] os = {fs};
                SBUtils.freeAndNil(os);
                fs = (TElFileStream) os[0];
            }
        } catch (Exception ex) {
            if (SBBaseClasses.defaultExceptionHandler(ex, "")) {
                throw ex;
            }
        }
        return result;
    }

    /**
     * The stream is read to its end and not rewound. A null buffer is passed on with length 0.
     */
    public static int detectCertFileFormat(InputStream stream) {
        byte[] arr = SBUtils.streamToBuffer(stream, 0);
        return detectCertFileFormat(arr, 0, arr != null ? arr.length : 0);
    }

    public final int loadFromBufferSPC(byte[] buffer) {
        return loadFromBufferSPC(buffer, 0, (buffer != null) ? buffer.length : 0);
    }

    public final int loadFromBufferSPC(byte[] buffer, int offset, int size) {
        byte[] src = new byte[0];
        byte[] decoded = new byte[0];
        byte[] srcCP;
        // When the requested range covers the whole buffer from offset 0, the buffer is cloned
        // whole. Otherwise exactly size bytes are copied from offset.
        if (offset == 0 && ((buffer != null) ? buffer.length : 0) <= size) {
            srcCP = SBBufferUtils.cloneArray(buffer);
        } else {
            srcCP = (byte[]) system.fpc_setlength_dynarr_generic(
                src,
                new byte[size],
                false,
                true);
            SBBufferUtils.sbMove(buffer, offset, srcCP, 0, size);
        }
        byte[] contents;
        // The Unicode Base64 test comes before the plain Base64 test, and both come before PEM, so
        // text input is decoded before it is parsed as DER.
        if (SBPEM.isBase64UnicodeSequence(
                srcCP,
                0,
                (srcCP != null) ? srcCP.length : 0)) {
            byte[] arrDec = (byte[]) system.fpc_setlength_dynarr_generic(
                decoded,
                new byte[size],
                false,
                true);
            byte[][] refParmDec = new byte[1][];
            system.fpc_initialize_array_dynarr(refParmDec, 0);
            refParmDec[0] = arrDec;
            int[] refParmSize = new int[1];
            // On entry this holds the output capacity; after decoding it holds the decoded length,
            // which later trims contents.
            refParmSize[0] = size;
            SBEncoding.base64UnicodeDecode(srcCP, refParmDec, refParmSize);
            contents = refParmDec[0];
            size = refParmSize[0];
        } else if (SBPEM.isBase64Sequence(
                srcCP,
                0,
                (srcCP != null) ? srcCP.length : 0)) {
            byte[] arrDec = (byte[]) system.fpc_setlength_dynarr_generic(
                decoded,
                new byte[size],
                false,
                true);
            byte[][] refParmDec = new byte[1][];
            system.fpc_initialize_array_dynarr(refParmDec, 0);
            refParmDec[0] = arrDec;
            int[] refParmSize = new int[1];
            refParmSize[0] = size;
            SBEncoding.base64Decode(srcCP, refParmDec, refParmSize);
            contents = refParmDec[0];
            size = refParmSize[0];
        } else if (SBPEM.isPEMSequence(srcCP)) {
            byte[] arrDec = (byte[]) system.fpc_setlength_dynarr_generic(
                decoded,
                new byte[size],
                false,
                true);
            byte[][] refParmDec = new byte[1][];
            system.fpc_initialize_array_dynarr(refParmDec, 0);
            refParmDec[0] = arrDec;
            String synth = "";
            int[] refParmSize = new int[1];
            refParmSize[0] = size;
            String[] refParmErrors = new String[1];
            system.fpc_initialize_array_unicodestring(refParmErrors, 0);
            refParmErrors[0] = "";
            // A nonzero PEM decode error is returned at once, before any PKCS#7 parsing.
            int retVal = SBPEM.decode(buffer, refParmDec, synth, refParmSize, refParmErrors);
            contents = refParmDec[0];
            size = refParmSize[0];
            if (retVal != 0) {
                return retVal;
            }
        } else {
            // Data matching none of the text encodings is taken as binary DER as it stands.
            contents = srcCP;
        }
        // Trims the decode buffer to the decoded length so trailing unused bytes are not parsed.
        byte[] contentsShrinked =
            (byte[]) system.fpc_setlength_dynarr_generic(
                contents,
                new byte[size],
                false,
                true);
        int result;
        TElPKCS7Message message = new TElPKCS7Message();
        try {
            result = message.loadFromBuffer(contentsShrinked);
            // A successful parse is first mapped to 20488, so 0 is returned only when a
            // certificate is actually taken from the message.
            if (result == 0) {
                result = 20488;
            }
            if ((result == 20488) &&
                    (message.getSignedData().getCertificates() != null) &&
                    (message.getSignedData().getCertificates().getCount() >= 1)) {
                // With exactly one certificate, that one is taken without any chain analysis.
                if (message.getSignedData().getCertificates().getCount() <= 1) {
                    message.getSignedData().getCertificates().getCertificate(0).clone(this, false);
                    result = 0;
                } else {
                    // With several certificates, the one picked is the first whose subject is no
                    // other certificate's issuer, the end of the chain. If every subject issues
                    // another certificate, nothing is copied and 20488 remains.
                    TElCertificateLookup lookup = new TElCertificateLookup(null);
                    try {
                        lookup.setCriteria(1);
                        lookup.setOptions((short) 3);
                        int i = message.getSignedData().getCertificates().getCount() - 1;
                        int idx = 0;
                        // The index starts one below 0 and is incremented at the top of the loop,
                        // so certificates 0 to count-1 are visited in order.
                        if ((idx <= i)) {
                            idx--;
                            do {
                                idx++;
                                lookup.getIssuerRDN().assign(
                                    message.getSignedData().getCertificates().getCertificate(idx).getSubjectRDN());
                                if (message.getSignedData().getCertificates().findFirst(lookup) == -1) {
                                    message.getSignedData().getCertificates().getCertificate(idx).clone(this, false);
                                    result = 0;
                                    break;
                                }
                            } while (i > idx);
                        }
                    } finally {
                        Object[] os = {lookup};
                        SBUtils.freeAndNil(os);
                        lookup = (TElCertificateLookup) os[0];
                    }
                }
            }
        } finally {
            // The message, the trimmed contents and the source copy are all released on every exit
            // path, including early exceptions.
            Object[] os = {message};
            SBUtils.freeAndNil(os);
            message = (TElPKCS7Message) os[0];
            byte[][] refParmContents = new byte[1][];
            system.fpc_initialize_array_dynarr(refParmContents, 0);
            refParmContents[0] = contentsShrinked;
            SBUtils.releaseArray(refParmContents);
            contentsShrinked = refParmContents[0];
            byte[][] refParmSrcCP = new byte[1][];
            system.fpc_initialize_array_dynarr(refParmSrcCP, 0);
            refParmSrcCP[0] = srcCP;
            SBUtils.releaseArray(refParmSrcCP);
            srcCP = refParmSrcCP[0];
        }
        return result;
    }

    public final int loadKeyFromBufferMS(byte[] buffer) {
        return loadKeyFromBufferMS(buffer, 0, (buffer != null) ? buffer.length : 0);
    }

    public final int loadKeyFromBufferMS(byte[] buffer, int offset, int size) {
        byte[] arr = new byte[0];
        // The requested slice is copied into its own array before parsing, so the blob always
        // starts at index 0.
        byte[] arrResized =
            (byte[]) system.fpc_setlength_dynarr_generic(
                new byte[0],
                new byte[size],
                false,
                true);
        SBBufferUtils.sbMove(buffer, offset, arrResized, 0, size);
        byte[][] refParmArrResized = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmArrResized, 0);
        refParmArrResized[0] = arr;
        int[] refParmX = new int[1];
        int x;
        int[] refParmKeyLen = new int[1];
        refParmKeyLen[0] = 0;
        int[] refParmTp = new int[1];
        // First pass, with an empty output and length 0, to learn how many bytes the key needs.
        SBMSKeyBlob.parseMSKeyBlob(arrResized, refParmArrResized, refParmKeyLen, refParmTp);
        arr = refParmArrResized[0];
        x = refParmKeyLen[0];
        int tp = refParmTp[0];
        byte[] arrOne = new byte[x];
        refParmX[0] = x;
        // Second pass into an array of the reported size. The length comes back as the bytes
        // actually written, which trims arrThree.
        byte[] arrTwo =
            (byte[]) system.fpc_setlength_dynarr_generic(
                arr,
                arrOne,
                false,
                true);
        byte[][] refParmArrTwo = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmArrTwo, 0);
        refParmArrTwo[0] = arrTwo;
        refParmTp = new int[1];
        int retVal = SBMSKeyBlob.parseMSKeyBlob(arrResized, refParmArrTwo, refParmX, refParmTp);
        arrTwo = refParmArrTwo[0];
        x = refParmX[0];
        tp = refParmTp[0];
        byte[] arrThree =
            (byte[]) system.fpc_setlength_dynarr_generic(
                arrTwo,
                new byte[x],
                false,
                true);
        // The key is loaded only when the second parse succeeds. The parse code is returned either
        // way.
        if (retVal == 0) {
            loadKeyFromBuffer(arrThree);
        }
        byte[][] refParmArrThree = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmArrThree, 0);
        refParmArrThree[0] = arrThree;
        SBUtils.releaseArray(refParmArrThree);
        arrThree = refParmArrThree[0];
        return retVal;
    }

    public final int loadKeyFromStreamMS(TElStream stream, int size) {
        byte[] arr = new byte[0];
        // A size of 0 means the full stream size, not the bytes remaining after the current
        // position.
        if (size == 0) {
            size = (int) SBStreams.streamSize(stream);
        }
        byte[] arrResized =
            (byte[]) system.fpc_setlength_dynarr_generic(
                arr,
                new byte[size],
                false,
                true);
        byte[][] refParmArrResized = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmArrResized, 0);
        refParmArrResized[0] = arrResized;
        SBStreams.streamRead(stream, refParmArrResized, 0, size);
        arrResized = refParmArrResized[0];
        int result = loadKeyFromBufferMS(arrResized);
        byte[][] refParmArrResized2 = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmArrResized2, 0);
        refParmArrResized2[0] = arrResized;
        SBUtils.releaseArray(refParmArrResized2);
        arrResized = refParmArrResized2[0];
        return result;
    }

    public final int loadKeyFromStreamMS(InputStream stream, int size) {
        return loadKeyFromBufferMS(SBUtils.streamToBuffer(stream, size));
    }

    public final int loadFromBufferAuto(byte[] buffer, int offset, int size, String password) {
        // 20489 is returned when the format is not recognised, or when a plain load threw and the
        // exception was swallowed.
        int result = 20489;
        // Detection parses the data once more, so every load here parses the input at least twice.
        switch (detectCertFileFormat(buffer, offset, size)) {
            case 1 -> {
                try {
                    loadFromBuffer(buffer, offset, size);
                    result = 0;
                } catch (Exception ex) {
                    if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                        throw ex;
                    }
                }
            }
            case 2 -> result = loadFromBufferPEM(buffer, offset, size, password);
            case 3 -> result = loadFromBufferPFX(buffer, offset, size, password);
            case 4 -> result = loadFromBufferSPC(buffer, offset, size);
        }
        return result;
    }

    public final int loadKeyFromBufferAuto(byte[] buffer, int offset, int size, String password) {
        int result = 20489;
        // Key format codes: 1 plain, 2 PEM, 3 PFX, 4 PVK, 5 NET and 6 PKCS#8. Any other code keeps
        // 20489.
        switch (detectKeyFileFormat(buffer, offset, size, password)) {
            case 1 -> {
                try {
                    loadKeyFromBuffer(buffer, offset, size);
                    result = 0;
                } catch (Exception ex) {
                    if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                        throw ex;
                    }
                }
            }
            case 2 -> result = loadKeyFromBufferPEM(buffer, offset, size, password);
            // A PFX carries the key together with the certificate, so the full PFX load is used.
            case 3 -> result = loadFromBufferPFX(buffer, offset, size, password);
            case 4 -> result = loadKeyFromBufferPVK(buffer, offset, size, password);
            case 5 -> result = loadKeyFromBufferNET(buffer, offset, size, password);
            case 6 -> result = loadKeyFromBufferPKCS8(buffer, offset, size, password);
        }
        return result;
    }

    public final int loadFromStreamAuto(TElStream stream, String password, int size) {
        // A size of 0 reads all remaining bytes. Otherwise the read is capped at what remains. The
        // stream position is not restored afterwards.
        byte[] buffer =
            (byte[]) system.fpc_setlength_dynarr_generic(
                new byte[0],
                new byte[(int) ((size != 0) ?
                        SBUtils.min(size, SBStreams.streamBytesRemaining(stream)) :
                        SBStreams.streamBytesRemaining(stream))],
                false,
                true);
        byte[][] refParmBuffer = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmBuffer, 0);
        refParmBuffer[0] = buffer;
        SBStreams.streamRead(stream, refParmBuffer, 0, (buffer != null) ? buffer.length : 0);
        buffer = refParmBuffer[0];
        int retVal = loadFromBufferAuto(
            buffer, 0, (buffer != null) ? buffer.length : 0, password);
        byte[][] refParmBuffer2 = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmBuffer2, 0);
        refParmBuffer2[0] = buffer;
        SBUtils.releaseArray(refParmBuffer2);
        buffer = refParmBuffer2[0];
        return retVal;
    }

    public final int loadFromStreamAuto(InputStream stream, String password, int size) {
        byte[] buffer = SBUtils.streamToBuffer(stream, size);
        return loadFromBufferAuto(
            buffer, 0, (buffer != null) ? buffer.length : 0, password);
    }

    public final int loadKeyFromStreamAuto(TElStream stream, String password, int size) {
        byte[] buffer =
            (byte[]) system.fpc_setlength_dynarr_generic(
                new byte[0],
                new byte[(int) ((size != 0) ?
                        SBUtils.min(size, SBStreams.streamBytesRemaining(stream)) :
                        SBStreams.streamBytesRemaining(stream))],
                false,
                true);
        byte[][] refParmBuffer = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmBuffer, 0);
        refParmBuffer[0] = buffer;
        SBStreams.streamRead(stream, refParmBuffer, 0, (buffer != null) ? buffer.length : 0);
        buffer = refParmBuffer[0];
        int retVal = loadKeyFromBufferAuto(
            buffer, 0, (buffer != null) ? buffer.length : 0, password);
        byte[][] refParmBuffer2 = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmBuffer2, 0);
        refParmBuffer2[0] = buffer;
        SBUtils.releaseArray(refParmBuffer2);
        buffer = refParmBuffer2[0];
        return retVal;
    }

    public final int loadKeyFromStreamAuto(InputStream stream, String password, int size) {
        byte[] buffer = SBUtils.streamToBuffer(stream, size);
        return loadKeyFromBufferAuto(
            buffer, 0, (buffer != null) ? buffer.length : 0, password);
    }

    public final int loadFromFileAuto(String path, String password) {
        TElFileStream fs = new TElFileStream(path, 66);
        try {
            // Passing 0 reads the whole file from its start; the stream is freed after the load
            // returns or throws.
            return loadFromStreamAuto(fs, password, 0);
        } finally {
            Object[] os = {fs};
            SBUtils.freeAndNil(os);
            fs = (TElFileStream) os[0];
        }
    }

    public final int loadKeyFromFileAuto(String path, String password) {
        TElFileStream fs = new TElFileStream(path, 66);
        try {
            return loadKeyFromStreamAuto(fs, password, 0);
        } finally {
            Object[] os = {fs};
            SBUtils.freeAndNil(os);
            fs = (TElFileStream) os[0];
        }
    }

    public final int saveKeyToBufferMS(byte[][] refParmBuffer) {
        // The out buffer is cleared first and passed on with size -1, so the two-argument overload
        // decides the allocation. Only its return code is passed back here.
        refParmBuffer[0] = null;
        byte[][] refParmBufferTwo = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmBufferTwo, 0);
        refParmBufferTwo[0] = refParmBuffer[0];
        int[] refParmSize = new int[1];
        refParmSize[0] = -1;
        int retVal = saveKeyToBufferMS(refParmBufferTwo, refParmSize);
        refParmBuffer[0] = refParmBufferTwo[0];
        int size = refParmSize[0];
        return retVal;
    }
}
