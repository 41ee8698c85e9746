package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS12Message extends TObject {
    boolean FEstimatingSize;
    int FIterations;
    String FPassword;
    int FCRLEncryptionAlgorithm;
    int FPBES2EncryptionAlgorithm;

    // Wraps the CRL into a CRL bag, encrypts the bag with a password-based algorithm and writes
    // the resulting PKCS#7 EncryptedData into the output buffer. When the output buffer is empty or
    // only the size is being estimated, nothing is encrypted and the reported size gets a margin.
    protected final int saveCRLBag(byte[] crlData, byte[][] buffer, int[] size) {
        try {
            byte[] oid = new byte[0];
            byte[] salt = new byte[0];
            byte[] crlContent = new byte[0];
            byte[] bag = new byte[0];
            byte[] params = new byte[0];
            byte[] encrypted = new byte[0];
            byte[] key = SBUtils.emptyArray();
            byte[] iv = SBUtils.emptyArray();
            try {
                int result;
                byte[] output = buffer[0];
                // Estimate mode applies when the caller passes a null or empty buffer or
                // FEstimatingSize is set. In that mode the CRL bytes are not copied, no key or IV
                // is derived and nothing is encrypted, so the size comes from zero-filled arrays
                // of the real lengths.
                boolean estimateOnly = (output != null ? output.length : 0) == 0 || FEstimatingSize;

                oid = SBConstants.getOIDByPBEAlgorithm(FCRLEncryptionAlgorithm);
                // A PBE algorithm without a known OID cannot be encoded, so the call fails with
                // 7947 before any work is done.
                if ((oid != null ? oid.length : 0) == 0) {
                    // unsupported encryption algorithm
                    return 7947;
                }

                TElASN1ConstrainedTag bagTag = TElASN1ConstrainedTag.createInstance();
                try {
                    bagTag.setTagId((byte) 48);
                    // The structure built here is a SEQUENCE holding a SafeBag SEQUENCE. The bag
                    // contains the CRL bag OID and a [0] value, which wraps a CrlBag SEQUENCE of
                    // the X.509 CRL type OID and a [0] OCTET STRING holding the CRL bytes.
                    TElASN1ConstrainedTag bagSequence = (TElASN1ConstrainedTag) bagTag.getField(bagTag.addField(true));
                    bagSequence.setTagId((byte) 48);
                    TElASN1SimpleTag bagIdTag = (TElASN1SimpleTag) bagSequence.getField(bagSequence.addField(false));
                    bagIdTag.setTagId((byte) 6);
                    bagIdTag.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_CRL_BAG));
                    TElASN1ConstrainedTag bagValueTag = (TElASN1ConstrainedTag) bagSequence.getField(bagSequence.addField(true));
                    bagValueTag.setTagId((byte) -96);
                    TElASN1ConstrainedTag crlSequence = (TElASN1ConstrainedTag) bagValueTag.getField(bagValueTag.addField(true));
                    crlSequence.setTagId((byte) 48);
                    TElASN1SimpleTag crlTypeTag = (TElASN1SimpleTag) crlSequence.getField(crlSequence.addField(false));
                    crlTypeTag.setTagId((byte) 6);
                    crlTypeTag.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_CRL_TYPE_X509));
                    TElASN1ConstrainedTag crlValueTag = (TElASN1ConstrainedTag) crlSequence.getField(crlSequence.addField(true));
                    crlValueTag.setTagId((byte) -96);
                    TElASN1SimpleTag contentTag = (TElASN1SimpleTag) crlValueTag.getField(crlValueTag.addField(false));
                    contentTag.setTagId((byte) 4);
                    // The content array always has the CRL's length, even when estimating, so the
                    // encoded bag length equals the real one. A null crlData gives an empty OCTET
                    // STRING.
                    crlContent = (byte[]) system.fpc_setlength_dynarr_generic(crlContent,
                            new byte[crlData != null ? crlData.length : 0], false, true);
                    if (!estimateOnly) {
                        SBBufferUtils.sbMove(crlData, 0, crlContent, 0, crlData != null ? crlData.length : 0);
                    }
                    contentTag.setContent(SBBufferUtils.cloneArray(crlContent));
                    bag = (byte[]) system.fpc_setlength_dynarr_generic(bag, new byte[0], false, true);

                    // first call reports the needed size, second one writes the data
                    byte[][] bagRef = {bag};
                    int[] bagSize = {0};
                    bagTag.saveToBuffer(bagRef, bagSize);
                    bag = (byte[]) system.fpc_setlength_dynarr_generic(bagRef[0], new byte[bagSize[0]], false, true);
                    bagRef = new byte[][]{bag};
                    bagSize = new int[]{bagSize[0]};
                    bagTag.saveToBuffer(bagRef, bagSize);
                    bag = (byte[]) system.fpc_setlength_dynarr_generic(bagRef[0], new byte[bagSize[0]], false, true);
                } catch (Throwable e) {
                    // The tag tree is freed on both the error path and the normal path, so it is
                    // never leaked.
                    SBUtils.freeAndNil(new Object[]{bagTag});
                    throw e;
                }
                SBUtils.freeAndNil(new Object[]{bagTag});

                TElASN1ConstrainedTag paramsTag = TElASN1ConstrainedTag.createInstance();
                TElPKCS5PBE pbe;
                try {
                    // A fresh random 8-byte salt is generated on every call, so two saves of the
                    // same CRL never produce the same ciphertext.
                    salt = (byte[]) system.fpc_setlength_dynarr_generic(salt, new byte[8], false, true);
                    SBRandom.sbRndGenerate(salt, 0, salt != null ? salt.length : 0);
                    if (FCRLEncryptionAlgorithm == 29250) {
                        pbe = new TElPKCS5PBE(FPBES2EncryptionAlgorithm, 0, true);
                        SBPKCS12.savePBEAlgorithmParams(salt, FIterations, paramsTag, pbe);
                    } else {
                        SBPKCS12.savePBEAlgorithmParams(salt, FIterations, paramsTag, null);
                        pbe = null;
                    }
                    // params starts out as an empty array, and the two saveToBuffer calls below
                    // fill it. The input array passed here has no effect on the result.
                    params = (byte[]) system.fpc_setlength_dynarr_generic(crlContent, new byte[0], false, true);

                    byte[][] paramsRef = {params};
                    int[] paramsSize = {0};
                    paramsTag.saveToBuffer(paramsRef, paramsSize);
                    params = (byte[]) system.fpc_setlength_dynarr_generic(paramsRef[0], new byte[paramsSize[0]],
                            false, true);
                    paramsRef = new byte[][]{params};
                    paramsSize = new int[]{paramsSize[0]};
                    paramsTag.saveToBuffer(paramsRef, paramsSize);
                    params = (byte[]) system.fpc_setlength_dynarr_generic(paramsRef[0], new byte[paramsSize[0]],
                            false, true);
                } catch (Throwable e) {
                    SBUtils.freeAndNil(new Object[]{paramsTag});
                    throw e;
                }
                SBUtils.freeAndNil(new Object[]{paramsTag});

                // 7948 stays the result for every failure from here on. It changes to 0 only if
                // the PKCS#7 message is saved successfully.
                result = 7948;
                int keyLength;
                int ivLength;
                // PBES2 derives its key and IV inside TElPKCS5PBE, so no lengths are looked up
                // here. For the other algorithms, an unknown key or IV length ends the call with
                // 7948.
                if (FCRLEncryptionAlgorithm == 29250) {
                    keyLength = 0;
                    ivLength = 0;
                } else {
                    int[] keyLengthRef = {0};
                    int[] ivLengthRef = {0};
                    boolean lengthsKnown = getKeyAndIVLengths(FCRLEncryptionAlgorithm, keyLengthRef, ivLengthRef);
                    keyLength = keyLengthRef[0];
                    ivLength = ivLengthRef[0];
                    if (!lengthsKnown) {
                        return result;
                    }
                }

                if (FCRLEncryptionAlgorithm != 29250 && !estimateOnly) {
                    // The key and IV are derived separately from the same password, salt and
                    // iteration count. The only difference is the purpose byte: 1 for the key, 2
                    // for the IV.
                    key = deriveKeyFromPassword(FPassword, salt, (byte) 1, 28929, FIterations, keyLength, false);
                    iv = deriveKeyFromPassword(FPassword, salt, (byte) 2, 28929, FIterations, ivLength, false);
                }

                int encryptedSize;
                if (FCRLEncryptionAlgorithm != 29250) {
                    // For the other algorithms, room is reserved for the bag plus one IV length.
                    // Example: a 500-byte bag with an 8-byte IV gets 508 bytes, and the array is
                    // trimmed afterwards to the length encryptContent returns.
                    encryptedSize = ivLength + (bag != null ? bag.length : 0);
                } else {
                    // For PBES2 (29250) the ciphertext may be longer than the plaintext, so 32
                    // spare bytes are reserved. Example: a 500-byte bag gets 532 bytes, and the
                    // array is shrunk to the length encrypt reports.
                    encryptedSize = (bag != null ? bag.length : 0) + 32;
                }
                encrypted = (byte[]) system.fpc_setlength_dynarr_generic(encrypted, new byte[encryptedSize], false,
                        true);

                if (!estimateOnly) {
                    int encryptedLength;
                    if (FCRLEncryptionAlgorithm != 29250) {
                        byte[][] encryptedRef = {encrypted};
                        int[] encryptedLengthRef = {encryptedSize};
                        boolean encryptedOk = encryptContent(bag, encryptedRef, encryptedLengthRef,
                                FCRLEncryptionAlgorithm, key, iv);
                        encrypted = encryptedRef[0];
                        encryptedLength = encryptedLengthRef[0];
                        if (!encryptedOk) {
                            return result;
                        }
                    } else {
                        try {
                            int[] encryptedLengthRef = {encryptedSize};
                            pbe.encrypt(bag, 0, bag != null ? bag.length : 0, encrypted, 0, encryptedLengthRef,
                                    FPassword);
                            encryptedLength = encryptedLengthRef[0];
                        } catch (Throwable e) {
                            return result;
                        }
                    }
                    encrypted = (byte[]) system.fpc_setlength_dynarr_generic(encrypted, new byte[encryptedLength],
                            false, true);
                }

                TElPKCS7Message message = new TElPKCS7Message();
                try {
                    message.setContentType(TSBPKCS7ContentType.ctEncryptedData);
                    message.getEncryptedData().getEncryptedContent()
                            .setContentType(TByteArrayConst.assign(SBConstants.SB_OID_PKCS7_DATA));
                    message.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithm(oid);
                    message.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithmParams(params);
                    message.getEncryptedData().getEncryptedContent().setEncryptedContent(encrypted);
                    message.getEncryptedData().getEncryptedContent().setUseImplicitContentEncoding(true);
                    message.setUseUndefSize(false);
                    // The caller's buffer and size are passed through unchanged. The PKCS#7
                    // saveToBuffer decides whether to write or only report the required size, and
                    // its results are copied back to the caller.
                    byte[][] outputRef = {buffer[0]};
                    int[] sizeRef = {size[0]};
                    boolean saved = message.saveToBuffer(outputRef, sizeRef);
                    buffer[0] = outputRef[0];
                    size[0] = sizeRef[0];
                    if (saved) {
                        result = 0;
                    }
                } catch (Throwable e) {
                    SBUtils.freeAndNil(new Object[]{message});
                    throw e;
                }
                SBUtils.freeAndNil(new Object[]{message});
                if (estimateOnly) {
                    // When estimating, the encoded size is based on the unpadded ciphertext
                    // length. The 64-byte margin keeps a buffer allocated from this estimate large
                    // enough for the real, padded output.
                    size[0] += 64;
                }
                return result;
            } finally {
                // The working arrays are released on every exit path, including the early error
                // returns.
                SBUtils.releaseArrays(new byte[][]{oid}, new byte[][]{salt}, new byte[][]{params},
                        new byte[][]{bag}, new byte[][]{encrypted});
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
}
