package obnorix.Base;
import java.io.IOException;
import java.io.OutputStream;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject {

    public final int saveKeyToBufferMS(byte[][] buffer, int[] bufferSize) {
        int Result = 0;
        byte[] key;
        key = new byte[0];
        try {
            byte[][] __dummy_key_inout = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy_key_inout, 0);
            boolean __tmp_1 = false;
            __tmp_1 = saveKeyToBuffer(__dummy_key_inout);
            key = __dummy_key_inout[0];
            if (!__tmp_1) {
                return 8453;
            }
            int curBufSize = bufferSize[0];
            boolean __tmp_2 = false;
            if (getPublicKeyAlgorithm() == 0) {
                byte[][] __dummy_buffer_inout = new byte[1][];
                system.fpc_initialize_array_dynarr(__dummy_buffer_inout, 0);
                __dummy_buffer_inout[0] = buffer[0];
                int[] __dummy_bufferSize_inout = new int[1];
                __dummy_bufferSize_inout[0] = bufferSize[0];
                __tmp_2 = SBMSKeyBlob.writeMSKeyBlob(key, __dummy_buffer_inout, __dummy_bufferSize_inout, (byte) 1);
                buffer[0] = __dummy_buffer_inout[0];
                bufferSize[0] = __dummy_bufferSize_inout[0];
            } else if (getPublicKeyAlgorithm() == 4) {
                byte[][] __dummy_buffer_inout_1 = new byte[1][];
                system.fpc_initialize_array_dynarr(__dummy_buffer_inout_1, 0);
                __dummy_buffer_inout_1[0] = buffer[0];
                int[] __dummy_bufferSize_inout_1 = new int[1];
                __dummy_bufferSize_inout_1[0] = bufferSize[0];
                __tmp_2 = SBMSKeyBlob.writeMSKeyBlob(key, __dummy_buffer_inout_1, __dummy_bufferSize_inout_1, (byte) 2);
                buffer[0] = __dummy_buffer_inout_1[0];
                bufferSize[0] = __dummy_bufferSize_inout_1[0];
            } else {
                return 8454;
            }

            if (!__tmp_2) {

                if (bufferSize[0] <= curBufSize) {
                    return 8450;
                } else {
                    return 8452;
                }
            }
        } finally {
            byte[][] __dummy_buf_inout = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy_buf_inout, 0);
            __dummy_buf_inout[0] = key;
            SBUtils.releaseArray(__dummy_buf_inout);
            key = __dummy_buf_inout[0];
        }

        return Result;
    }

    public final int saveKeyToStreamMS(TElStream stream) {
        int Result = 0;
        byte[] buf;
        buf = new byte[0];
        byte[][] __dummy_Value = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value, 0);
        __dummy_Value[0] = buf;
        int[] __dummy_Value_1 = new int[1];
        __dummy_Value_1[0] = 0;
        saveKeyToBufferMS(__dummy_Value, __dummy_Value_1);
        buf = __dummy_Value[0];

        int __tmp_1 = __dummy_Value_1[0];
        byte[] __tmp_2 = new byte[__tmp_1];
        __dummy_Value_1[0] = __tmp_1;
        byte[] __tmp_3 = (byte[]) system.fpc_setlength_dynarr_generic(buf, __tmp_2, false, true);
        byte[][] __dummy_Value_2 = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value_2, 0);
        __dummy_Value_2[0] = __tmp_3;
        int[] __dummy_Value_3 = new int[1];
        __dummy_Value_3[0] = __dummy_Value_1[0];
        Result = saveKeyToBufferMS(__dummy_Value_2, __dummy_Value_3);
        buf = __dummy_Value_2[0];

        __dummy_Value_1[0] = __dummy_Value_3[0];

        if (Result == 0) {
            SBStreams.streamWrite(stream, buf, 0, __dummy_Value_1[0]);
        }

        byte[][] __dummy_buffer_inout = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_buffer_inout, 0);
        __dummy_buffer_inout[0] = buf;
        SBUtils.releaseArray(__dummy_buffer_inout);
        buf = __dummy_buffer_inout[0];
        return Result;
    }

    public final int saveKeyToStreamMS(OutputStream stream) throws IOException {
        int Result = 0;
        byte[] buf;
        buf = new byte[0];
        byte[][] __dummy_Value = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value, 0);
        __dummy_Value[0] = buf;
        int[] __dummy_Value_1 = new int[1];
        __dummy_Value_1[0] = 0;
        saveKeyToBufferMS(__dummy_Value, __dummy_Value_1);
        buf = __dummy_Value[0];

        int __tmp_1 = __dummy_Value_1[0];
        byte[] __tmp_2 = new byte[__tmp_1];
        __dummy_Value_1[0] = __tmp_1;
        byte[] __tmp_3 = (byte[]) system.fpc_setlength_dynarr_generic(buf, __tmp_2, false, true);
        byte[][] __dummy_Value_2 = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value_2, 0);
        __dummy_Value_2[0] = __tmp_3;
        int[] __dummy_Value_3 = new int[1];
        __dummy_Value_3[0] = __dummy_Value_1[0];
        Result = saveKeyToBufferMS(__dummy_Value_2, __dummy_Value_3);
        buf = __dummy_Value_2[0];

        __dummy_Value_1[0] = __dummy_Value_3[0];

        if (Result == 0) {
            byte[] tmpArr;
            tmpArr = SBUtils.byteArrayToJByteArray(buf);
            stream.write(tmpArr, 0, __dummy_Value_1[0]);
        }

        return Result;
    }

    public final int saveKeyToStreamPVK(TElStream stream, String pwd, boolean IsPublic) {
        int Result = 0;
        byte[] buf;
        buf = new byte[0];
        byte[][] __dummy_Value = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value, 0);
        __dummy_Value[0] = buf;
        int[] __dummy_Value_1 = new int[1];
        __dummy_Value_1[0] = 0;
        saveKeyToBufferPVK(__dummy_Value, __dummy_Value_1, pwd, IsPublic);
        buf = __dummy_Value[0];

        int __tmp_1 = __dummy_Value_1[0];
        byte[] __tmp_2 = new byte[__tmp_1];
        __dummy_Value_1[0] = __tmp_1;
        byte[] __tmp_3 = (byte[]) system.fpc_setlength_dynarr_generic(buf, __tmp_2, false, true);
        byte[][] __dummy_Value_2 = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value_2, 0);
        __dummy_Value_2[0] = __tmp_3;
        int[] __dummy_Value_3 = new int[1];
        __dummy_Value_3[0] = __dummy_Value_1[0];
        Result = saveKeyToBufferPVK(__dummy_Value_2, __dummy_Value_3, pwd, IsPublic);
        buf = __dummy_Value_2[0];

        __dummy_Value_1[0] = __dummy_Value_3[0];

        if (Result == 0) {
            SBStreams.streamWrite(stream, buf, 0, __dummy_Value_1[0]);
        }

        byte[][] __dummy_buffer_inout = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_buffer_inout, 0);
        __dummy_buffer_inout[0] = buf;
        SBUtils.releaseArray(__dummy_buffer_inout);
        buf = __dummy_buffer_inout[0];
        return Result;
    }

    public final int saveKeyToStreamPVK(OutputStream stream, String pwd, boolean IsPublic) throws IOException {
        int Result = 0;
        byte[] buf;
        buf = new byte[0];
        byte[][] __dummy_Value = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value, 0);
        __dummy_Value[0] = buf;
        int[] __dummy_Value_1 = new int[1];
        __dummy_Value_1[0] = 0;
        saveKeyToBufferPVK(__dummy_Value, __dummy_Value_1, pwd, IsPublic);
        buf = __dummy_Value[0];

        int __tmp_1 = __dummy_Value_1[0];
        byte[] __tmp_2 = new byte[__tmp_1];
        __dummy_Value_1[0] = __tmp_1;
        byte[] __tmp_3 = (byte[]) system.fpc_setlength_dynarr_generic(buf, __tmp_2, false, true);
        byte[][] __dummy_Value_2 = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value_2, 0);
        __dummy_Value_2[0] = __tmp_3;
        int[] __dummy_Value_3 = new int[1];
        __dummy_Value_3[0] = __dummy_Value_1[0];
        Result = saveKeyToBufferPVK(__dummy_Value_2, __dummy_Value_3, pwd, IsPublic);
        buf = __dummy_Value_2[0];

        __dummy_Value_1[0] = __dummy_Value_3[0];

        if (Result == 0) {
            byte[] tmpArr;
            tmpArr = SBUtils.byteArrayToJByteArray(buf);
            stream.write(tmpArr, 0, __dummy_Value_1[0]);
        }

        return Result;
    }

    public final int saveKeyToBufferPVK(byte[][] buffer, String pwd, boolean IsPublic) {
        buffer[0] = null;
        byte[][] __dummy_Value_4 = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value_4, 0);
        __dummy_Value_4[0] = buffer[0];
        int[] __dummy_Value_5 = new int[1];
        __dummy_Value_5[0] = 0;
        saveKeyToBufferPVK(__dummy_Value_4, __dummy_Value_5, pwd, IsPublic);
        buffer[0] = __dummy_Value_4[0];

        int __tmp_2 = __dummy_Value_5[0];
        byte[] __tmp_3 = new byte[__tmp_2];
        __dummy_Value_5[0] = __tmp_2;
        buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], __tmp_3, false, true);

        byte[][] __dummy_buffer_inout = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_buffer_inout, 0);
        __dummy_buffer_inout[0] = buffer[0];
        int[] __dummy_bufferSize_inout = new int[1];
        __dummy_bufferSize_inout[0] = __dummy_Value_5[0];

        int Result;
        Result = saveKeyToBufferPVK(__dummy_buffer_inout, __dummy_bufferSize_inout, pwd, IsPublic);
        buffer[0] = __dummy_buffer_inout[0];

        __dummy_Value_5[0] = __dummy_bufferSize_inout[0];
        buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[__dummy_Value_5[0]], false, true);

        return Result;
    }

    public static final byte[] generateSalt(PVKNestedVars nestedVars) {
        byte[] __result;
        __result = new byte[0];
        final int SaltLength = 16;
        __result = (byte[]) system.fpc_setlength_dynarr_generic(__result, new byte[SaltLength], false, true);
        SBRandom.sbRndGenerate(__result, ((__result != null) ? __result.length : 0));
        return __result;
    }

    public static final void encryptBlob(PVKNestedVars nestedVars, byte[] Data, byte[][] Blob) {
        TRC4Context Context;
        byte[] _Blob;
        Context = new TRC4Context();
        _Blob = new byte[0];

        SBRC4.initialize(Context, Data);
        byte[] __tmp_6 = Blob[0];
        byte[][] __dummy_dataOut_inout = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_dataOut_inout, 0);
        __dummy_dataOut_inout[0] = _Blob;
        byte[] __tmp_7 = Blob[0];
        SBRC4.encrypt(Context, __tmp_6, __dummy_dataOut_inout,
                ((__tmp_7 != null) ? __tmp_7.length : 0));
        _Blob = __dummy_dataOut_inout[0];

        byte[] __tmp_8 = _Blob;
        byte[] __tmp_9 = Blob[0];
        SBBufferUtils.sbMove(__tmp_8, 0, __tmp_9, 0, ((__tmp_9 != null) ? __tmp_9.length : 0));
    }

    public final int saveKeyToBufferPVK(byte[][] buffer, int[] bufferSize, String pwd, boolean IsPublic) {
        int Result = 0;
        byte[] key;
        key = new byte[0];

        int BlobType;

        TPVKHeader Header = new TPVKHeader();
        int Len;
        PVKNestedVars n = new PVKNestedVars();

        byte[] blob;
        byte[] salt;
        byte[] encryptedData;

        blob = new byte[0];
        salt = new byte[0];
        encryptedData = new byte[0];

        int[] len;
        len = new int[1];
        byte[][] __dummy_Value = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value, 0);
        __dummy_Value[0] = key;
        int[] __dummy_Value_1 = new int[1];
        __dummy_Value_1[0] = len[0];
        saveKeyToBuffer(__dummy_Value, __dummy_Value_1);
        key = __dummy_Value[0];

        len[0] = __dummy_Value_1[0];

        if ((len[0] == 0) || (!getPrivateKeyExists())) {
            return 20483;
        }

        int __tmp_1 = len[0];
        byte[] __tmp_2 = new byte[__tmp_1];
        len[0] = __tmp_1;
        byte[] __tmp_3 = (byte[]) system.fpc_setlength_dynarr_generic(key, __tmp_2, false, true);
        byte[][] __dummy_Value_2 = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value_2, 0);
        __dummy_Value_2[0] = __tmp_3;
        int[] __dummy_Value_3 = new int[1];
        __dummy_Value_3[0] = len[0];
        boolean __tmp_4 = false;
        __tmp_4 = saveKeyToBuffer(__dummy_Value_2, __dummy_Value_3);
        key = __dummy_Value_2[0];

        len[0] = __dummy_Value_3[0];

        if (!__tmp_4) {
            return 20483;
        }

        int __tmp_5 = len[0];
        byte[] __tmp_6 = new byte[__tmp_5];
        len[0] = __tmp_5;
        byte[] __tmp_7 = (byte[]) system.fpc_setlength_dynarr_generic(key, __tmp_6, false, true);

        // the blob type also selects the key type written to the header
        if (getPublicKeyAlgorithm() == 0) {
            BlobType = 1;
        } else if (getPublicKeyAlgorithm() == 4) {
            BlobType = 2;
        } else {
            return 20484;
        }
        byte[][] __dummy_Value_4 = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value_4, 0);
        __dummy_Value_4[0] = blob;
        int[] __dummy_Value_5 = new int[1];
        __dummy_Value_5[0] = 0;
        SBMSKeyBlob.writeMSKeyBlob(__tmp_7, __dummy_Value_4, __dummy_Value_5, (byte) BlobType);
        blob = __dummy_Value_4[0];

        int __tmp_9 = __dummy_Value_5[0];
        byte[] __tmp_10 = new byte[__tmp_9];
        __dummy_Value_5[0] = __tmp_9;
        byte[] __tmp_11 = (byte[]) system.fpc_setlength_dynarr_generic(blob, __tmp_10, false, true);
        byte[][] __dummy_Value_6 = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value_6, 0);
        __dummy_Value_6[0] = __tmp_11;
        int[] __dummy_Value_7 = new int[1];
        __dummy_Value_7[0] = __dummy_Value_5[0];
        boolean __dummy___result = false;
        __dummy___result = SBMSKeyBlob.writeMSKeyBlob(__tmp_7, __dummy_Value_6, __dummy_Value_7, (byte) BlobType);
        blob = __dummy_Value_6[0];

        __dummy_Value_5[0] = __dummy_Value_7[0];
        if (!__dummy___result) {
            return 20485;
        }

        Len = __dummy_Value_5[0];
        if (Len < 8) {
            return 20492;
        }

        if (!(((pwd == null) ? 0 : pwd.length()) > 0)) {
            if ((Len + 24) > bufferSize[0]) {
                bufferSize[0] = Len + 24;
                return 20487;
            }
            Header.encrypted = 0;
            Header.saltlen = 0;
        } else {
            if ((Len + 40) > bufferSize[0]) {
                bufferSize[0] = Len + 40;
                return 20487;
            }

            salt = generateSalt(n);

            byte[] Data = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(pwd), salt, (!IsPublic));

            // the first 8 bytes of the blob stay unencrypted
            int __tmp_13 = Len - 8;
            byte[] __tmp_14 = new byte[__tmp_13];

            encryptedData = (byte[]) system.fpc_setlength_dynarr_generic(encryptedData, __tmp_14, false, true);
            SBBufferUtils.sbMove(blob, 8, encryptedData, 0, ((encryptedData != null) ? encryptedData.length : 0));
            byte[][] __dummy_Blob_inout = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy_Blob_inout, 0);
            __dummy_Blob_inout[0] = encryptedData;
            encryptBlob(n, Data, __dummy_Blob_inout);
            encryptedData = __dummy_Blob_inout[0];

            SBBufferUtils.sbMove(encryptedData, 0, blob, 8, __tmp_13);

            Header.encrypted = 1;
            Header.saltlen = 16;
        }

        Header.magic = -1330253538;
        Header.reserved = 0;

        if (BlobType == 1) {
            Header.keytype = 1;
        } else {
            Header.keytype = 2;
        }
        Header.keylen = Len;
        SBBufferUtils.sbMove(SBX509.pvkHeaderToByteArray(Header), 0, buffer[0], 0, 24);
        SBBufferUtils.sbMove(salt, 0, buffer[0], 24, Header.saltlen);
        SBBufferUtils.sbMove(blob, 0, buffer[0], Header.saltlen + 24, Len);
        bufferSize[0] = Len + (Header.saltlen + 24);

        return Result;
    }

    public final int saveToFile(String FileName,  String Password, int Format) {
        int Result = 0;
        TElFileStream FileStream;
        Result = -1;
        FileStream = null;

        FileStream = new TElFileStream(FileName, 65);
        try {
            if (Format >= 1) {
                if (Format == 1) {
                    try {
                        saveToStream(FileStream);
                        Result = 0;
                    } catch (Exception __unused_e) {
                        if (SBBaseClasses.defaultExceptionHandler(__unused_e, getInternalObjectID())) {
                                    throw __unused_e;
                                  }
                    }
                } else if (Format == 2) {
                    try {
                        saveToStreamPEM(FileStream, Password);
                        Result = 0;
                    } catch (Exception __unused_e) {
                        if (SBBaseClasses.defaultExceptionHandler(__unused_e, getInternalObjectID())) {
                                    throw __unused_e;
                                  }
                    }
                } else if (Format == 3) {
                    Result = saveToStreamPFX(FileStream, Password);
                } else if (Format == 4) {
                    Result = saveToStreamSPC(FileStream);
                }
            }
        } finally {
            Object[] __dummy_FileStream_inout = {FileStream};
            SBUtils.freeAndNil(__dummy_FileStream_inout);
            FileStream = (TElFileStream) __dummy_FileStream_inout[0];
        }

        return Result;
    }

    public final int saveKeyToFile(String fileName, String Password, int format) {
        int Result = 0;
        TElFileStream FileStream;
        Result = -1;
        FileStream = null;

        FileStream = new TElFileStream(fileName, 65);
        try {
            if (format >= 1) {
                if (format == 1) {
                    try {
                        saveKeyToStream(FileStream);
                        Result = 0;
                    } catch (Exception __unused_e) {
                        if (SBBaseClasses.defaultExceptionHandler(__unused_e, getInternalObjectID())) {
                                    throw __unused_e;
                                  }
                    }
                } else if (format == 2) {
                    try {
                        saveKeyToStreamPEM(FileStream, Password);
                        Result = 0;
                    } catch (Exception __unused_e) {
                        if (SBBaseClasses.defaultExceptionHandler(__unused_e, getInternalObjectID())) {
                                    throw __unused_e;
                                  }
                    }
                } else if (format == 3) {
                    Result = saveToStreamPFX(FileStream, Password);
                } else if (format == 4) {
                    Result = saveKeyToStreamPVK(FileStream, Password, true);
                } else if (format == 5) {
                    Result = saveKeyToStreamNET(FileStream, Password);
                }
            }
        } finally {
            Object[] __dummy_FileStream_inout = {FileStream};
            SBUtils.freeAndNil(__dummy_FileStream_inout);
            FileStream = (TElFileStream) __dummy_FileStream_inout[0];
        }

        return Result;
    }

    public static final byte[] prfHmacSha1(PKCS15NestedVars nestedVars, String password, byte[] message) {
        byte[] __result;
        __result = new byte[0];
        TElHashFunction Hash;
        TElHMACKeyMaterial Hmac;
        Hmac = new TElHMACKeyMaterial(null);
        Hmac.setKey(SBUtils.bytesOfString(password));

        Hash = new TElHashFunction(29441, Hmac);
        Hash.update(message, 0, ((message != null) ? message.length : 0));
        __result = Hash.finish();
        Object[] __dummy_Hash_inout = {Hash};
        SBUtils.freeAndNil(__dummy_Hash_inout);
        Hash = (TElHashFunction) __dummy_Hash_inout[0];
        Object[] __dummy_Hmac_inout = {Hmac};
        SBUtils.freeAndNil(__dummy_Hmac_inout);
        Hmac = (TElHMACKeyMaterial) __dummy_Hmac_inout[0];
        return __result;
    }

    public static final void deriveKeyKDF2(PKCS15NestedVars nestedVars, String password, byte[] salt, int iterations, int keyLen, byte[][] result) {
        byte[] U;
        byte[] T;
        U = new byte[0];
        T = new byte[0];
        final int HASH_SIZE = 20;
        int Block;
        int BlockAmount;
        int SaltLength;
        int i;
        int j;

        BlockAmount = (((keyLen - 1) / HASH_SIZE) + 1);
        int __tmp_3 = (BlockAmount * HASH_SIZE);
        byte[] __tmp_4 = new byte[__tmp_3];
        BlockAmount = (__tmp_3 / HASH_SIZE);

        result[0] = (byte[]) system.fpc_setlength_dynarr_generic(result[0], __tmp_4, false, true);
        for (Block = 1; Block <= BlockAmount; Block++) {
            T = (byte[]) system.fpc_setlength_dynarr_generic(T, new byte[HASH_SIZE], false, true);
            SBBufferUtils.fillChar(T, HASH_SIZE, (byte) 0, 0);

            if (salt != null)
                SaltLength = salt.length;
            else
                SaltLength = 0;
            int __tmp_6 = SaltLength + 4;
            byte[] __tmp_7 = new byte[__tmp_6];

            U = (byte[]) system.fpc_setlength_dynarr_generic(U, __tmp_7, false, true);
            SBBufferUtils.sbMove(salt, 0, U, 0, SaltLength);
            SBBufferUtils.writeDWordToByteArrayBE(Block, U, SaltLength);

            for (i = 0; i <= iterations - 1; i ++) {
                U = prfHmacSha1(nestedVars, password, U);

                for (j = 0; j <= ((U != null) ? U.length : 0) - 1; j++) {
                    T[j] = (byte) ((T[j] & 255) ^ (U[j] & 255));
                }
            }
            SBBufferUtils.sbMove(T, 0, result[0], HASH_SIZE*(Block - 1), HASH_SIZE);
        }
        result[0] = (byte[]) system.fpc_setlength_dynarr_generic(result[0], new byte[keyLen], false, true);
    }

}
