package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS12Message extends TObject {

    /**
     * Hashes the first inOfs bytes of in_ with SHA-1, then re-hashes the 20-byte digest until
     * passes hashes in total are done. With passes = 3 that is SHA1(SHA1(SHA1(data))). With passes
     * of 1 or less, only the first hash is made.
     */
    protected final TMessageDigest160 calculateHashSHA1(byte[] in_, int inOfs,
            int passes) {
        byte[] Digest1 = null;
        TMessageDigest160 Digest2 = null;
        int i = 0;

        Digest2 = new TMessageDigest160();
        Digest1 = SBBufferUtils.digestToByteArray160(SBSHA.hashSHA1(in_, inOfs));
        i = 2;
        while (i <= passes) {
            // Each later pass hashes the whole previous digest, so the length is fixed at the
            // 20-byte SHA-1 size.
            Digest1 = SBBufferUtils.digestToByteArray160(SBSHA.hashSHA1(Digest1, 20));
            i++;
        }
        // The digest is copied into the returned structure before the working array is released,
        // so the result does not depend on that array afterwards.
        SBBufferUtils.byteArrayToDigest160(Digest1, 0, Digest2);
        byte[][] digestHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(digestHolder, 0);

        {
            digestHolder[0] = Digest1;
            SBUtils.releaseArray(digestHolder);
            Digest1 = digestHolder[0];
        }
        return Digest2;

    }

    /**
     * Same scheme as calculateHashSHA1, using MD5 and 16-byte digests. passes = 2 gives
     * MD5(MD5(data)).
     */
    protected final TMessageDigest128 calculateHashMD5(byte[] in_, int inOfs,
            int passes) {
        byte[] Digest1 = null;
        TMessageDigest128 Digest2 = null;
        int i = 0;

        Digest2 = new TMessageDigest128();
        Digest1 = SBBufferUtils.digestToByteArray128(SBMD.hashMD5(in_, inOfs));
        i = 2;
        while (i <= passes) {
            Digest1 = SBBufferUtils.digestToByteArray128(SBMD.hashMD5(Digest1, 16));
            i++;
        }
        SBBufferUtils.byteArrayToDigest128(Digest1, 0, Digest2);
        byte[][] digestHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(digestHolder, 0);

        {
            digestHolder[0] = Digest1;
            SBUtils.releaseArray(digestHolder);
            Digest1 = digestHolder[0];
        }
        return Digest2;

    }

    /**
     * Generic form for any algorithm id accepted by TElHashFunction. The first hash covers bytes 0
     * to inOfs of in_. Later passes hash the whole previous result. The result length depends on
     * the algorithm, so no fixed size is assumed.
     */
    protected final byte[] calculateHashOth(int _algorithm, byte[] in_,
            int inOfs, int passes) {
        byte[] result = null;
        int i = 0;
        int len;

        result = TElHashFunction.hash(TElHashFunction.class, _algorithm, in_, 0, inOfs);

        i = 2;
        while (i <= passes) {

            {
                // A null result from a previous pass is hashed as zero bytes, not dereferenced.
                if (result != null) {
                    len = result.length;
                } else {
                    len = 0;
                }
            }

            result = TElHashFunction.hash(TElHashFunction.class, _algorithm, result, 0, len);


            i++;
        }

        return result;

    }

    /**
     * Decrypts all of Data with RC2 in CBC mode and strips PKCS#5 padding. Buffer and bufferOfs
     * are single-element holders. bufferOfs[0] is passed to the cipher on input and holds the
     * decrypted length on success. The method returns false when an exception is absorbed by the
     * default handler, and rethrows it when the handler asks for that.
     */
    protected final boolean decryptRC2(byte[] Data, byte[][] Buffer, int[] bufferOfs, byte[] key,
            byte[] IV) {
        boolean result = false;
        TElSymmetricCrypto decryptor = null;
        int decryptedLength = 0;
        TElSymmetricKeyMaterial keyMaterial = null;
        int dataLength;

        decryptor = new TElRC2SymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);

        keyMaterial = new TElSymmetricKeyMaterial(null);

        try {
            // Padding and key material must be set before decrypt is called. A wrong key or IV
            // usually shows up as a padding failure here, which becomes a false result.
            decryptor.setPadding(TSBSymmetricCipherPadding.cpPKCS5);

            keyMaterial.setKey(key);

            keyMaterial.setIV(IV);

            decryptor.setKeyMaterial(keyMaterial);

            {
                // A null Data is treated as empty input.
                if (Data != null) {
                    dataLength = Data.length;
                } else {
                    dataLength = 0;
                }
            }

            byte[][] bufferHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(bufferHolder, 0);

            {
                bufferHolder[0] = Buffer[0];
                decryptedLength = decryptor.decrypt(Data, 0, dataLength, bufferHolder, 0, bufferOfs[0]);
                Buffer[0] = bufferHolder[0];
                bufferOfs[0] = decryptedLength;
            }

            result = true;
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw e;
            }
            result = false;
        }

        // The cipher and key material are freed after both the success path and the
        // absorbed-failure path.
        Object[] decryptorHolder = {decryptor};
        SBUtils.freeAndNil(decryptorHolder);
        decryptor = (TElRC2SymmetricCrypto) decryptorHolder[0];

        Object[] keyMaterialHolder = {keyMaterial};
        SBUtils.freeAndNil(keyMaterialHolder);
        keyMaterial = (TElSymmetricKeyMaterial) keyMaterialHolder[0];

        return result;

    }

    /**
     * Same contract as decryptRC2, using Triple DES in CBC mode with PKCS#5 padding.
     */
    protected final boolean decrypt3DES(byte[] Data, byte[][] Buffer, int[] bufferOfs, byte[] key,
            byte[] IV) {
        boolean result = false;
        TElSymmetricCrypto decryptor = null;
        int decryptedLength = 0;
        TElSymmetricKeyMaterial keyMaterial = null;
        int dataLength;

        decryptor = new TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);

        keyMaterial = new TElSymmetricKeyMaterial(null);

        try {
            decryptor.setPadding(TSBSymmetricCipherPadding.cpPKCS5);

            keyMaterial.setKey(key);

            keyMaterial.setIV(IV);

            decryptor.setKeyMaterial(keyMaterial);

            {
                if (Data != null) {
                    dataLength = Data.length;
                } else {
                    dataLength = 0;
                }
            }

            byte[][] bufferHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(bufferHolder, 0);

            {
                bufferHolder[0] = Buffer[0];
                decryptedLength = decryptor.decrypt(Data, 0, dataLength, bufferHolder, 0, bufferOfs[0]);
                Buffer[0] = bufferHolder[0];
                bufferOfs[0] = decryptedLength;
            }

            result = true;
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw e;
            }
            result = false;
        }

        Object[] decryptorHolder = {decryptor};
        SBUtils.freeAndNil(decryptorHolder);
        decryptor = (TEl3DESSymmetricCrypto) decryptorHolder[0];

        Object[] keyMaterialHolder = {keyMaterial};
        SBUtils.freeAndNil(keyMaterialHolder);
        keyMaterial = (TElSymmetricKeyMaterial) keyMaterialHolder[0];

        return result;

    }

    /**
     * Same contract as decryptRC2, but RC4 is a stream cipher. It takes no IV and uses no padding,
     * so the output length equals the input length.
     */
    protected final boolean decryptRC4(byte[] Data, byte[][] Buffer, int[] bufferOfs, byte[] key) {
        boolean result = false;
        TElSymmetricCrypto decryptor = null;
        int decryptedLength = 0;
        TElSymmetricKeyMaterial keyMaterial = null;
        int dataLength;

        decryptor = new TElRC4SymmetricCrypto(TSBSymmetricCryptoMode.cmDefault, null);

        keyMaterial = new TElSymmetricKeyMaterial(null);

        try {
            decryptor.setPadding(TSBSymmetricCipherPadding.cpNone);

            keyMaterial.setKey(key);

            decryptor.setKeyMaterial(keyMaterial);

            {
                if (Data != null) {
                    dataLength = Data.length;
                } else {
                    dataLength = 0;
                }
            }

            byte[][] bufferHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(bufferHolder, 0);

            {
                bufferHolder[0] = Buffer[0];
                decryptedLength = decryptor.decrypt(Data, 0, dataLength, bufferHolder, 0, bufferOfs[0]);
                Buffer[0] = bufferHolder[0];
                bufferOfs[0] = decryptedLength;
            }

            result = true;
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw e;
            }
            result = false;
        }

        Object[] decryptorHolder = {decryptor};
        SBUtils.freeAndNil(decryptorHolder);
        decryptor = (TElRC4SymmetricCrypto) decryptorHolder[0];

        Object[] keyMaterialHolder = {keyMaterial};
        SBUtils.freeAndNil(keyMaterialHolder);
        keyMaterial = (TElSymmetricKeyMaterial) keyMaterialHolder[0];

        return result;

    }

    /**
     * Fills keyLength[0] and IVLength[0] in bytes for the known algorithm ids and returns true.
     * For any other id it returns false and leaves both outputs unchanged, so callers must check
     * the result before using them. An IV length of 0 means no IV is used.
     */
    protected final boolean getKeyAndIVLengths(int encAlgorithmOID, int[] keyLength, int[] IVLength) {
        boolean result = false;
        // Key and IV lengths in bytes for each supported encryption algorithm identifier
        switch (encAlgorithmOID) {
            case 29185:
                result = true;
                keyLength[0] = 16;
                IVLength[0] = 0;
                break;
            case 29186:
                result = true;
                keyLength[0] = 5;
                IVLength[0] = 0;
                break;
            case 29187:
                result = true;
                keyLength[0] = 24;
                IVLength[0] = 8;
                break;
            case 29188:
                result = true;
                keyLength[0] = 16;
                IVLength[0] = 8;
                break;
            case 29189:
                result = true;
                keyLength[0] = 5;
                IVLength[0] = 8;
                break;
            case 29250:
                result = true;
                keyLength[0] = 16;
                IVLength[0] = 16;
                break;
        }
        return result;

    }

}
