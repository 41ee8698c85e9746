package obnorix.PDF;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBConstants;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElPDFSecurityHandler extends TSBBaseObject {

    protected int FFilterV = 2;
    protected boolean FEncryptMetadata = true;
    TSBPDFSecurityHandlerEncryptionMethod FStreamEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emUnknown;
    TSBPDFSecurityHandlerEncryptionMethod FStringEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emUnknown;
    ArrayList FIgnoredObjects = new ArrayList();
    protected TElPDFDocument FDocument = null;
    protected TElPDFStream FMetadata = null;

    protected final void encryptObject(TElPDFObject obj) {
        byte[] buffer = new byte[0];
        byte[] fromObjIV = new byte[0];
        byte[] toObjIV = SBUtils.bytesOfString("Filter");
        try {
            if (obj instanceof TElPDFStream) {
                TElPDFStream stream = (TElPDFStream) obj;
                // cross-reference streams are never encrypted
                if (system.fpc_unicodestr_compare_equal(SBPDFCore.getNameObjectFromDictionary(stream.getDict(), "Type", "", false), "XRef") != 0) {
                    byte[] data = stream.getStream();
                    stream.setOrigStream(SBUtils.emptyArray());
                    // When metadata is to stay in clear, the metadata stream is left unencrypted
                    // and gets a Crypt filter in its Filter array instead, so a reader knows not
                    // to decrypt it.
                    if ((FMetadata == stream) && (!FEncryptMetadata)) {
                        stream.getDict().setRender(true);
                        TElPDFObject filterObj = stream.getDict().getItemByName("Filter");
                        if (filterObj != null) {
                            // A single Filter name is wrapped into an array so that Crypt can be
                            // appended after the existing filters, keeping their order.
                            if (filterObj instanceof TElPDFName) {
                                TElPDFArray arr = new TElPDFArray(FDocument.FPDFFile);
                                stream.getDict().remove(filterObj);
                                arr.add(filterObj);
                                stream.getDict().add(toObjIV, arr);
                                filterObj = arr;
                            } else if (!(filterObj instanceof TElPDFArray)) {
                                throw new EElPDFSecurityHandlerError(720899, "Invalid stream dictionary");
                            }
                        } else {
                            filterObj = new TElPDFArray(FDocument.FPDFFile);
                            stream.getDict().add(toObjIV, filterObj);
                        }
                        ((TElPDFArray) filterObj).setRender(true);
                        TElPDFName newFilterObj = new TElPDFName(FDocument.FPDFFile);
                        newFilterObj.setName("Crypt");
                        ((TElPDFArray) filterObj).add(newFilterObj);
                    } else {
                        // Compression has to happen before encryption, because ciphertext does not
                        // compress. The data is then read again so that the compressed bytes are
                        // what gets encrypted.
                        if (FDocument.FCompress) {
                            SBPDFCore.compressStream(stream, false);
                            data = stream.getStream();
                        }
                        stream.setCR2(TByteArrayConst.assign(SBConstants.CRLFByteArray));
                        // Objects in FIgnoredObjects keep their contents as they are, though
                        // compression and the line ending above still apply to them.
                        if (FIgnoredObjects.indexOf(stream) < 0) {
                            // RC4 is used for V 1 and 2 and for V 4 with stream method ordinal 1;
                            // AES for V 4 with ordinal 2 and V 5 with ordinal 3. Every other
                            // combination falls into this branch, where only V 4 goes through the
                            // generic begin/encrypt/end path and anything else is rejected.
                            if (!(FFilterV == 1 || FFilterV == 2)
                                    && (FFilterV != 4 || FStreamEncryptionMethod.fpcOrdinal() != 1)
                                    && ((FFilterV != 4) || (FStreamEncryptionMethod.fpcOrdinal() != 2))
                                    && ((FFilterV != 5) || (FStreamEncryptionMethod.fpcOrdinal() != 3))) {
                                if (FFilterV == 4) {
                                    // The generic path uses a sizing pass first: a zero-length
                                    // output call returns the needed length, the buffer is
                                    // allocated to that size, and a second call does the real
                                    // work.
                                    beginEncryption(stream);
                                    fromObjIV = SBUtils.emptyArray();
                                    int inLen = (data != null ? data.length : 0);
                                    byte[][] sizeRef = new byte[1][];
                                    system.fpc_initialize_array_dynarr(sizeRef, 0);
                                    sizeRef[0] = fromObjIV;
                                    int[] sizeLenRef = new int[]{0};
                                    // this call only reports the required output size
                                    encryptBlock(data, 0, inLen, sizeRef, 0, sizeLenRef);
                                    fromObjIV = sizeRef[0];
                                    int outLen = sizeLenRef[0];
                                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[outLen], false, true);

                                    byte[][] outRef = new byte[1][];
                                    system.fpc_initialize_array_dynarr(outRef, 0);
                                    outRef[0] = buffer;
                                    int[] outLenRef = new int[]{outLen};
                                    boolean encrypted = encryptBlock(data, 0, inLen, outRef, 0, outLenRef);
                                    buffer = outRef[0];
                                    outLen = outLenRef[0];
                                    if (!encrypted)
                                        throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.2");
                                    // The buffer is trimmed to the length actually produced, which
                                    // can be smaller than the size reported by the sizing pass.
                                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[outLen], false, true);

                                    fromObjIV = SBUtils.emptyArray();
                                    byte[][] tailSizeRef = new byte[1][];
                                    system.fpc_initialize_array_dynarr(tailSizeRef, 0);
                                    tailSizeRef[0] = fromObjIV;
                                    int[] tailSizeLenRef = new int[]{0};
                                    // this call only reports the size of the remaining output
                                    endEncryption(tailSizeRef, 0, tailSizeLenRef);
                                    fromObjIV = tailSizeRef[0];
                                    int tailLen = tailSizeLenRef[0];
                                    // The buffer is grown by the tail size while keeping the bytes
                                    // already produced, so endEncryption can append at offset
                                    // outLen.
                                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(outLen + tailLen)], false, true);
                                    byte[][] tailRef = new byte[1][];
                                    system.fpc_initialize_array_dynarr(tailRef, 0);
                                    tailRef[0] = buffer;
                                    int[] tailLenRef = new int[]{tailLen};
                                    boolean finished = endEncryption(tailRef, outLen, tailLenRef);
                                    buffer = tailRef[0];
                                    tailLen = tailLenRef[0];
                                    if (!finished)
                                        throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.3");
                                    // The final length is the block output plus the tail. For
                                    // example, 48 bytes of output and 16 bytes of tail give 64.
                                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(outLen + tailLen)], false, true);
                                    stream.setStream(buffer);
                                } else {
                                    throw new EElPDFSecurityHandlerError(721159, "Unsupported encryption algorithm: %d", FFilterV);
                                }
                            } else if ((FFilterV == 1 || FFilterV == 2)
                                    || ((FFilterV == 4) && (FStreamEncryptionMethod.fpcOrdinal() == 1))) {
                                beginEncryptionRC4(stream);
                                int inLen = (data != null ? data.length : 0);
                                // RC4 output is the same length as its input, so the buffer is
                                // sized to the input length.
                                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[inLen], false, true);
                                byte[][] outRef = new byte[1][];
                                system.fpc_initialize_array_dynarr(outRef, 0);
                                outRef[0] = buffer;
                                int[] outLenRef = new int[]{inLen};
                                boolean encrypted = encryptBlockRC4(data, 0, inLen, outRef, 0, outLenRef);
                                buffer = outRef[0];
                                int outLen = outLenRef[0];
                                if (!encrypted)
                                    throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.1");
                                // The buffer is still trimmed to the reported length in case the
                                // cipher writes fewer bytes.
                                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[outLen], false, true);
                                stream.setStream(buffer);
                            } else {
                                // Each object gets a fresh random 16-byte IV, which is also placed
                                // at the front of the stored output.
                                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[16], false, true);
                                SBRandom.sbRndGenerate(buffer, 0, buffer != null ? buffer.length : 0);
                                beginEncryptionAES(stream, buffer, 0, buffer != null ? buffer.length : 0);
                                int inLen = (data != null ? data.length : 0);
                                // the resize keeps the IV as the first 16 bytes of the output
                                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(inLen + 32)], false, true);
                                byte[][] outRef = new byte[1][];
                                system.fpc_initialize_array_dynarr(outRef, 0);
                                outRef[0] = buffer;
                                int[] outLenRef = new int[]{inLen};
                                // Encrypted data is written from offset 16 so that it follows the
                                // IV instead of overwriting it.
                                boolean encrypted = encryptBlockAES(data, 0, inLen, outRef, 16, outLenRef);
                                buffer = outRef[0];
                                int innerLen = outLenRef[0];
                                if (!encrypted)
                                    throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.7");
                                byte[][] finalRef = new byte[1][];
                                system.fpc_initialize_array_dynarr(finalRef, 0);
                                finalRef[0] = buffer;
                                // The final block goes after the IV plus the bytes encrypted so
                                // far. With 16 bytes of IV and 16 of output, the final block
                                // starts at offset 32.
                                innerLen += 16;
                                // Room is offered for at most one 16-byte block, the largest a
                                // padded AES final block can be.
                                int[] finalLenRef = new int[]{16};
                                boolean finalized = finalizeEncryptionAES(finalRef, innerLen, finalLenRef);
                                buffer = finalRef[0];
                                int finalLen = finalLenRef[0];
                                if (!finalized)
                                    throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.8");
                                // The buffer is trimmed to IV plus ciphertext plus final block,
                                // dropping the unused slack left by the 32-byte allowance.
                                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(innerLen + finalLen)], false, true);
                                stream.setStream(buffer);
                            }
                        }
                    }
                }
            } else if (obj instanceof TElPDFString) {
                TElPDFString strObj = (TElPDFString) obj;

                if (FIgnoredObjects.indexOf(obj) < 0) {
                    // strings of cross-reference dictionaries and the trailer's ID array stay unencrypted
                    if (!((obj.getParent() instanceof TElPDFDictionary)
                            && (0 == system.fpc_unicodestr_compare_equal(SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary) obj.getParent(), "Type", "", false), "XRef"))
                    ) && !(
                            (obj.getParent() instanceof TElPDFArray)
                                    && (((TElPDFArray) obj.getParent()).getCount() == 2L)
                                    && (obj.getParent().getParent() instanceof TElPDFDictionary)
                                    && (obj.getParent() == SBPDFCore.getArrayObjectFromDictionary((TElPDFDictionary) obj.getParent().getParent(), "ID", false))
                                    && (SBPDFCore.getIntObjectFromDictionary((TElPDFDictionary) obj.getParent().getParent(), "Size", 0, false) > 1)
                                    && (((TElPDFDictionary) obj.getParent().getParent()).getItemByName("Root") != null)
                    )) {

                        // The clear value is kept as the original before encryption replaces the
                        // binary value.
                        strObj.setOrigBinaryValue(strObj.getBinaryValue());
                        byte[] data = strObj.getBinaryValue();
                        // Strings follow the same algorithm choice as streams but use the string
                        // encryption method, which may differ from the stream method.
                        if (!(FFilterV == 1 || FFilterV == 2)
                                && (FFilterV != 4 || FStringEncryptionMethod.fpcOrdinal() != 1)) {
                            if (((FFilterV != 4) || (FStringEncryptionMethod.fpcOrdinal() != 2))
                                    && ((FFilterV != 5) || (FStringEncryptionMethod.fpcOrdinal() != 3))) {
                                if (FFilterV == 4) {
                                    beginEncryption(strObj);
                                    fromObjIV = SBUtils.emptyArray();
                                    int inLen = (data != null ? data.length : 0);
                                    byte[][] sizeRef = new byte[1][];
                                    system.fpc_initialize_array_dynarr(sizeRef, 0);
                                    sizeRef[0] = fromObjIV;
                                    int[] sizeLenRef = new int[]{0};
                                    // this call only reports the required output size
                                    encryptBlock(data, 0, inLen, sizeRef, 0, sizeLenRef);
                                    fromObjIV = sizeRef[0];
                                    int outLen = sizeLenRef[0];
                                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[outLen], false, true);

                                    byte[][] outRef = new byte[1][];
                                    system.fpc_initialize_array_dynarr(outRef, 0);
                                    outRef[0] = buffer;
                                    int[] outLenRef = new int[]{outLen};
                                    boolean encrypted = encryptBlock(data, 0, inLen, outRef, 0, outLenRef);
                                    buffer = outRef[0];
                                    outLen = outLenRef[0];
                                    if (!encrypted)
                                        throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.5");
                                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[outLen], false, true);

                                    fromObjIV = SBUtils.emptyArray();
                                    byte[][] tailSizeRef = new byte[1][];
                                    system.fpc_initialize_array_dynarr(tailSizeRef, 0);
                                    tailSizeRef[0] = fromObjIV;
                                    int[] tailSizeLenRef = new int[]{0};
                                    // this call only reports the size of the remaining output
                                    endEncryption(tailSizeRef, 0, tailSizeLenRef);
                                    fromObjIV = tailSizeRef[0];
                                    int tailLen = tailSizeLenRef[0];
                                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(outLen + tailLen)], false, true);
                                    byte[][] tailRef = new byte[1][];
                                    system.fpc_initialize_array_dynarr(tailRef, 0);
                                    tailRef[0] = buffer;
                                    int[] tailLenRef = new int[]{tailLen};
                                    boolean finished = endEncryption(tailRef, outLen, tailLenRef);
                                    buffer = tailRef[0];
                                    tailLen = tailLenRef[0];
                                    if (!finished)
                                        throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.6");
                                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(outLen + tailLen)], false, true);
                                    strObj.setBinaryValue(buffer);
                                } else {
                                    throw new EElPDFSecurityHandlerError(721159, "Unsupported encryption algorithm: %d", FFilterV);
                                }
                            } else {
                                // As with streams, the string value becomes the IV followed by the
                                // ciphertext, so stored strings grow by 16 bytes plus the padding.
                                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[16], false, true);
                                SBRandom.sbRndGenerate(buffer, 0, buffer != null ? buffer.length : 0);
                                beginEncryptionAES(strObj, buffer, 0, buffer != null ? buffer.length : 0);
                                int inLen = (data != null ? data.length : 0);
                                // the resize keeps the IV as the first 16 bytes of the output
                                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(inLen + 32)], false, true);
                                byte[][] outRef = new byte[1][];
                                system.fpc_initialize_array_dynarr(outRef, 0);
                                outRef[0] = buffer;
                                int[] outLenRef = new int[]{inLen};
                                boolean encrypted = encryptBlockAES(data, 0, inLen, outRef, 16, outLenRef);
                                buffer = outRef[0];
                                int innerLen = outLenRef[0];
                                if (!encrypted)
                                    throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.9");
                                byte[][] finalRef = new byte[1][];
                                system.fpc_initialize_array_dynarr(finalRef, 0);
                                finalRef[0] = buffer;
                                innerLen += 16;
                                int[] finalLenRef = new int[]{16};
                                boolean finalized = finalizeEncryptionAES(finalRef, innerLen, finalLenRef);
                                buffer = finalRef[0];
                                int finalLen = finalLenRef[0];
                                if (!finalized)
                                    throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.10");
                                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(innerLen + finalLen)], false, true);
                                strObj.setBinaryValue(buffer);
                            }
                        } else {
                            beginEncryptionRC4(strObj);
                            int inLen = (data != null ? data.length : 0);
                            buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[inLen], false, true);
                            byte[][] outRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(outRef, 0);
                            outRef[0] = buffer;
                            int[] outLenRef = new int[]{inLen};
                            boolean encrypted = encryptBlockRC4(data, 0, inLen, outRef, 0, outLenRef);
                            buffer = outRef[0];
                            int outLen = outLenRef[0];
                            if (!encrypted)
                                throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.4");
                            buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[outLen], false, true);
                            strObj.setBinaryValue(buffer);
                        }
                    }
                }
            } else {
                // Only streams and strings can be encrypted. Any other object type passed in is
                // rejected.
                throw new EElPDFSecurityHandlerError(721184, "Cannot decrypt object %s", obj.getClass().getName());
            }
        } catch (Throwable fromObjIV_input) {
            throw rethrow(fromObjIV_input);
        } finally {
            // The working buffer, IV and name buffers are released on both success and failure.
            // Buffers already handed to setStream or setBinaryValue are separate references,
            // because each resize produces a new array.
            byte[][] buffer_input = new byte[1][];
            system.fpc_initialize_array_dynarr(buffer_input, 0);
            buffer_input[0] = buffer;
            SBUtils.releaseArray(buffer_input);
            buffer = buffer_input[0];
            byte[][] fromObjIV_input = new byte[1][];
            system.fpc_initialize_array_dynarr(fromObjIV_input, 0);
            fromObjIV_input[0] = fromObjIV;
            SBUtils.releaseArray(fromObjIV_input);
            fromObjIV = fromObjIV_input[0];
            byte[][] toObjIV_input = new byte[1][];
            system.fpc_initialize_array_dynarr(toObjIV_input, 0);
            toObjIV_input[0] = toObjIV;
            SBUtils.releaseArray(toObjIV_input);
            toObjIV = toObjIV_input[0];
        }
    }

}
