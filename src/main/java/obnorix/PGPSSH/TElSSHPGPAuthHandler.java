/*
 * Bridges PGP keys and signatures into SSH public-key authentication: it checks signatures
 * received from the other side, signs data with a held PGP secret key, picks a stored key for a
 * requested algorithm, and turns key blobs into keys and back. Incoming signature checks drop the
 * first 16 bytes of each blob, parse the rest as a PGP public key and then a PGP signature through
 * one reused memory stream, hash the data and call the key's verify. Outgoing blobs are built the
 * other way, by saving a PGP object to a stream and prefixing the algorithm name. Temporary
 * objects are released in nested finally blocks, in reverse order of creation.
 */
package obnorix.PGPSSH;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBSeekOrigin;
import obnorix.PGP.SBPGPConstants;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPSignature;
import obnorix.SSHCommon.SBSSHUtils;
import obnorix.SSHCommon.TElSSHAuthHandler;
import obnorix.SSHCommon.TElSSHCustomKeyStorage;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TSSH2Params;

public class TElSSHPGPAuthHandler extends TElSSHAuthHandler {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Returns true whenever the algorithm name is the PGP DSS or RSA one, which says only that
     * this handler took the request. The verdict goes to valid, which starts false and becomes
     * true only when both blobs parse and the SHA-1 digest of data verifies. Any other name
     * returns false and leaves valid false.
     */
    @Override
    public boolean serverValidateClientSignature(byte[] algorithm, byte[] publicKeyBlob,
                                                  byte[] signatureBlob, byte[] data, TSBBoolean valid) {
        boolean Result = false;
        int errorCode;
        TElPGPPublicKey pk;
        TElPGPSignature sig;
        TElMemoryStream stream;
        TElHashFunction hash;

        TSBBoolean.assign(false).fpcDeepCopy(valid);
        if ((SBBufferUtils.compareContent(algorithm, SBPGPConstants.C_PGP_SIGN_DSS))
                || (SBBufferUtils.compareContent(algorithm, SBPGPConstants.C_PGP_SIGN_RSA))) {
            Result = true;

            pk = new TElPGPPublicKey();
            try {
                sig = new TElPGPSignature();
                try {
                    stream = new TElMemoryStream();
                    try {
                        errorCode = 0;

                        try {
                            // Only the bytes after the first 16 are parsed as the PGP public key.
                            stream.write(publicKeyBlob, 16, (publicKeyBlob != null ? publicKeyBlob.length : 0) - 16);
                            stream.seek(0, TSBSeekOrigin.soFromBeginning);
                            pk.loadFromStream(stream);
                        } catch (Exception ex) {
                            // Exceptions the default handler asks to rethrow propagate. Any other
                            // failure becomes errorCode 2, which skips every later step and leaves
                            // valid false.
                            if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                                throw ex;
                            }
                            errorCode = 2;
                        }

                        if (errorCode == 0) {
                            // Emptying the stream first keeps the key bytes from being read again
                            // as part of the signature.
                            stream.setLength(0);
                            stream.setPosition(0);

                            // The inner catch covers signature parsing and the outer one covers
                            // writing the bytes. Both end with errorCode 2.
                            try {
                                stream.write(signatureBlob, 16, (signatureBlob != null ? signatureBlob.length : 0) - 16);
                                stream.seek(0, TSBSeekOrigin.soFromBeginning);
                                try {
                                    sig.loadFromStream(stream);
                                } catch (Exception ex) {
                                    if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                                        throw ex;
                                    }
                                    errorCode = 2;
                                }

                            } catch (Exception ex) {
                                if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                                    throw ex;
                                }
                                errorCode = 2;
                            }
                        }

                        if (errorCode == 0) {
                            // 28929: SHA-1
                            hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                            try {
                                hash.update(data, 0, (data != null ? data.length : 0));
                                // A failed verification is folded into the same errorCode 2, so
                                // valid turns true only when all three steps succeed.
                                if (!pk.verify(hash, sig)) {
                                    errorCode = 2;
                                }

                            } finally {
                                Object[] localObjects = {hash};
                                SBUtils.freeAndNil(localObjects);
                                hash = (TElHashFunction) localObjects[0];
                            }

                        }

                        if (errorCode == 0) {
                            TSBBoolean.assign(true).fpcDeepCopy(valid);
                        }
                    } finally {
                        Object[] localObjects = {stream};
                        SBUtils.freeAndNil(localObjects);
                        stream = (TElMemoryStream) localObjects[0];
                    }
                } finally {
                    Object[] localObjects = {sig};
                    SBUtils.freeAndNil(localObjects);
                    sig = (TElPGPSignature) localObjects[0];
                }
            } finally {
                Object[] localObjects = {pk};
                SBUtils.freeAndNil(localObjects);
                pk = (TElPGPPublicKey) localObjects[0];
            }

        }
        return Result;
    }

    /**
     * Only keys reporting format 7 are signed, and any other key yields an empty array. The data
     * is hashed with SHA-1 and signed with the key's PGP secret key. The result is an SSH string
     * holding the algorithm name, followed by the raw saved signature packet. The cast below
     * requires every format-7 key passed here to be a TElSSHPGPKey.
     */
    @Override
    public byte[] calculateServerSignature(TElSSHKey key, byte[] data) {
        byte[] Result;
        TElPGPSignature sig;
        TElMemoryStream stream;
        TElHashFunction hash;

        Result = SBUtils.emptyArray();
        // 7: PGP key format
        if (key.getKeyFormat().fpcOrdinal() == 7) {
            // 28929: SHA-1
            hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
            try {
                hash.update(data, 0, (data != null ? data.length : 0));
                sig = new TElPGPSignature();
                try {
                    stream = new TElMemoryStream();
                    try {
                        ((TElSSHPGPKey) key).getPGPSecretKey().sign(hash, sig, 255);
                        // The output buffer is sized to the stream length and then filled from
                        // position 0.
                        sig.saveToStream(stream);
                        Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[(int) stream.getLength()], false, true);
                        stream.seek(0, TSBSeekOrigin.soFromBeginning);
                        stream.read(Result, 0, (int) stream.getLength());
                        // An algorithm value of 1 selects the DSS name and any other value selects
                        // the RSA name, so a key with algorithm 0 gets the RSA name.
                        Result = SBBufferUtils.sbConcatArrays(
                                SBSSHUtils.writeString(((TElSSHPGPKey) key).getAlgorithm() != 1 ? TByteArrayConst.assign(SBPGPConstants.C_PGP_SIGN_RSA) : TByteArrayConst.assign(SBPGPConstants.C_PGP_SIGN_DSS), false),
                                Result);

                    } finally {
                        Object[] localObjects = {stream};
                        SBUtils.freeAndNil(localObjects);
                        stream = (TElMemoryStream) localObjects[0];
                    }
                } finally {
                    Object[] localObjects = {sig};
                    SBUtils.freeAndNil(localObjects);
                    sig = (TElPGPSignature) localObjects[0];
                }
            } finally {
                Object[] localObjects = {hash};
                SBUtils.freeAndNil(localObjects);
                hash = (TElHashFunction) localObjects[0];
            }
        }
        return Result;
    }

    /**
     * Scans storage from index 0 and returns the index of the first PGP-format TElSSHPGPKey whose
     * PGP algorithm fits the request, or -1. Keys of any other class are skipped.
     */
    @Override
    public int findKeyByAlgorithm(TElSSHCustomKeyStorage storage, int algorithm) {
        int Result;
        int i;
        TElSSHPGPKey key;

        // The range test below is an unsigned check that algorithm - 6 is 0 or 1. For 7, 1 ^
        // 0x80000000 is -2147483647, which is below the bound. For 8 it equals -2147483646, and
        // for 5 the flipped -1 is positive, so both are rejected. A null storage also returns -1.
        Result = -1;
        // only algorithms 6 (PGP RSA) and 7 (PGP DSS) are handled here
        if ((storage == null) || !((algorithm - 6 ^ 0x80000000) < -2147483646)) {
            return Result;
        }

        // i is the last index, so an empty storage skips the loop. Result is incremented before
        // each test, which visits indices 0 through i.
        i = storage.getCount() - 1;
        if (i >= 0) {
            Result = -1;
            do {
                Result = Result + 1;
                if (storage.getKey(Result) instanceof TElSSHPGPKey) {
                    key = (TElSSHPGPKey) ((storage.getKey(Result) instanceof TElSSHPGPKey) ? storage.getKey(Result) : null);
                    // PGP public key algorithms 1..3 are RSA variants, 17 is DSA
                    if ((key.getKeyFormat().fpcOrdinal() == 7) && (((key.getPGPPublicKey().getPublicKeyAlgorithm() - 1 ^ 0x80000000) < -2147483645)
                            && (algorithm == 6)
                            || (key.getPGPPublicKey().getPublicKeyAlgorithm() == 17)
                            && (algorithm == 7))) {
                        // The same unsigned test accepts PGP public key algorithms 1, 2 and 3 for
                        // request 6. For example, algorithm 2 gives 1 ^ 0x80000000 = -2147483647,
                        // which is below -2147483645. Algorithm 17 matches only request 7.
                        return Result;
                    }

                }
            } while (i > Result);

        }

        return -1;
    }

    /**
     * Builds a TElSSHPGPKey from a blob when the name is either PGP algorithm name, and returns
     * null for any other name. Unlike the signature checks, the whole blob is parsed, with no
     * bytes skipped.
     */
    @Override
    public TElSSHKey keyBlobToKey(String algorithmName, byte[] blob) {
        TElSSHKey Result = null;
        TElPGPPublicKey pk;
        TElMemoryStream stream;

        try {
            if ((SBStrUtils.compareStr(algorithmName, SBUtils.stringOfBytes(SBPGPConstants.C_PGP_SIGN_RSA)) == 0)
                    || (SBStrUtils.compareStr(algorithmName, SBUtils.stringOfBytes(SBPGPConstants.C_PGP_SIGN_DSS)) == 0)) {
                pk = new TElPGPPublicKey();
                try {
                    stream = new TElMemoryStream();
                    try {
                        stream.write(blob, 0, (blob != null ? blob.length : 0));
                        stream.seek(0, TSBSeekOrigin.soFromBeginning);
                        pk.loadFromStream(stream);
                    } finally {
                        Object[] localObjects = {stream};
                        SBUtils.freeAndNil(localObjects);
                        stream = (TElMemoryStream) localObjects[0];
                    }

                    // importPublicKey copies pk into the new key's own object, so pk can be freed
                    // in the finally below while the key stays usable.
                    Result = new TElSSHPGPKey();
                    try {
                        ((TElSSHPGPKey) Result).importPublicKey(pk);
                    } catch (Exception ex) {
                        if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                            throw ex;
                        }
                        // If importing fails, the half-built key is freed and null is returned.
                        Object[] localObjects1 = {Result};
                        SBUtils.freeAndNil(localObjects1);
                        Result = (TElSSHKey) localObjects1[0];
                    }

                } finally {
                    Object[] localObjects = {pk};
                    SBUtils.freeAndNil(localObjects);
                    pk = (TElPGPPublicKey) localObjects[0];
                }
            }
        } catch (Exception ex) {
            // Parse failures that the default handler does not rethrow also end in null.
            if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                throw ex;
            }
            Result = null;
        }

        return Result;
    }

    /**
     * For format-7 keys, writes the prefixed algorithm constant and then the saved PGP public key
     * into one stream and returns its bytes. Any other key gives an empty array.
     */
    @Override
    public byte[] getKeyBlob(TElSSHKey key) {
        byte[] Result = SBUtils.emptyArray();
        byte[] prefix;
        TElMemoryStream stream;

        // 7: PGP key format
        if (key.getKeyFormat().fpcOrdinal() == 7) {
            // algorithm 0 is RSA, anything else DSS
            if (key.getAlgorithm() != 0) {
                prefix = TByteArrayConst.assign(SBPGPConstants.C_PGP_SIGN_DSS_PREFIXED);
            } else {
                // Here only algorithm 0 gets the RSA prefix, whereas calculateServerSignature
                // picks the RSA name for any value except 1.
                prefix = TByteArrayConst.assign(SBPGPConstants.C_PGP_SIGN_RSA_PREFIXED);
            }
            stream = new TElMemoryStream();
            try {
                stream.write(prefix, 0, (prefix != null ? prefix.length : 0));
                ((TElSSHPGPKey) key).getPGPPublicKey().saveToStream(stream, false);
                Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[(int) stream.getLength()], false, true);
                stream.seek(0, TSBSeekOrigin.soFromBeginning);
                stream.read(Result, 0, (int) stream.getLength());
            } finally {
                Object[] localObjects = {stream};
                SBUtils.freeAndNil(localObjects);
                stream = (TElMemoryStream) localObjects[0];
            }
        }
        return Result;
    }

    /**
     * Returns -1 for every key that is not a PGP-format DSA TElSSHPGPKey, PGP RSA keys included.
     */
    @Override
    public int hashAlgFromKey(TElSSHKey key) {
        int Result = -1;
        // PGP DSA keys (public key algorithm 17) are hashed with SHA-1 (28929)
        if ((key instanceof TElSSHPGPKey)
                && ((((TElSSHPGPKey) key).getKeyFormat().fpcOrdinal() == 7)
                        && (((TElSSHPGPKey) key).getPGPPublicKey().getPublicKeyAlgorithm() == 17))) {
            Result = 28929;
        } else {
            Result = -1;
        }
        return Result;
    }

    /**
     * Maps the name in blob to a key type only when it agrees with the negotiated server host key
     * algorithm. The RSA name with host key algorithm 6 gives 5, and the DSS name with 7 gives 6.
     * Any other pairing returns -1. The values 5 and 6 are the two key types
     * validateServerSignature accepts.
     */
    @Override
    public int getAlgorithmFromClientKexDHReply(byte[] blob) {
        int Result = -1;
        TSSH2Params params;
        if (SBBufferUtils.compareContent(blob, SBPGPConstants.C_PGP_SIGN_RSA)) {
            params = new TSSH2Params();
            getSSH2Params().fpcDeepCopy(params);
            if (params.ServerHostKeyAlgorithm == 6) {
                return 5;
            }

        }

        if (SBBufferUtils.compareContent(blob, SBPGPConstants.C_PGP_SIGN_DSS)) {
            params = new TSSH2Params();
            getSSH2Params().fpcDeepCopy(params);
            if (params.ServerHostKeyAlgorithm == 7) {
                return 6;
            }

        }

        return Result;
    }

    /**
     * Returns false only for a key type other than 5 or 6. For those two it returns true unless an
     * exception propagates, and problems are reported through errorCodes[0] and errorMessages[0]
     * instead: 6 when a blob fails to parse, and 109 when verification or doKeyValidate fails.
     * Unlike the check in serverValidateClientSignature, the hash algorithm comes from hashAlg.
     */
    @Override
    public boolean validateServerSignature(int keyType, byte[] publicKeyBlob, byte[] signatureBlob,
                                            byte[] data, int hashAlg, int[] errorCodes, String[] errorMessages) {
        boolean Result = true;
        int st;
        TSBBoolean valid = new TSBBoolean();
        TElHashFunction hash;
        TElPGPPublicKey publicKey;
        TElPGPSignature signature;
        TElMemoryStream stream;
        TElSSHPGPKey key;

        TSBBoolean.assign(false).fpcDeepCopy(valid);
        // only key types 5 (PGP RSA) and 6 (PGP DSS) are handled here
        if ((keyType - 5 ^ 0x80000000) < -2147483646) {
            publicKey = new TElPGPPublicKey();
            try {
                signature = new TElPGPSignature();
                try {
                    stream = new TElMemoryStream();
                    try {
                        st = 0;

                        try {
                            stream.write(publicKeyBlob, 16, (publicKeyBlob != null ? publicKeyBlob.length : 0) - 16);
                            stream.seek(0, TSBSeekOrigin.soFromBeginning);
                            publicKey.loadFromStream(stream);
                        } catch (Exception ex) {
                            if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                                throw ex;
                            }

                            errorCodes[0] = 6;
                            errorMessages[0] = "Invalid packet";
                            st = 2;
                        }

                        if (st == 0) {
                            stream.setLength(0);
                            stream.setPosition(0);
                            try {
                                stream.write(signatureBlob, 16, (signatureBlob != null ? signatureBlob.length : 0) - 16);
                                stream.seek(0, TSBSeekOrigin.soFromBeginning);
                                signature.loadFromStream(stream);
                                st = 0;
                            } catch (Exception ex) {
                                if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                                    throw ex;
                                }

                                st = 2;
                                errorCodes[0] = 6;
                                errorMessages[0] = "Invalid packet";
                            }

                        }
                    } finally {
                        Object[] localObjects = {stream};
                        SBUtils.freeAndNil(localObjects);
                        stream = (TElMemoryStream) localObjects[0];
                    }

                    // When either blob failed to parse, st is 2 and hashing, verification and the
                    // key checks are all skipped.
                    if (st == 0) {
                        hash = new TElHashFunction(hashAlg, (TElCustomCryptoProvider) null);
                        try {
                            hash.update(data, 0, (data != null ? data.length : 0));
                            TSBBoolean.assign(publicKey.verify(hash, signature)).fpcDeepCopy(valid);
                            st = 0;
                        } finally {
                            Object[] localObjects2 = {hash};
                            SBUtils.freeAndNil(localObjects2);
                            hash = (TElHashFunction) localObjects2[0];
                        }
                    } else {
                        st = 2;
                    }
                } finally {
                    Object[] localObjects1 = {signature};
                    SBUtils.freeAndNil(localObjects1);
                    signature = (TElPGPSignature) localObjects1[0];
                }

                if (st == 0) {
                    // A failed signature check is recorded here, but work continues so the key is
                    // still built and passed to doKeyValidate.
                    if (TSBBoolean.not(valid)) {
                        errorCodes[0] = 109;
                        errorMessages[0] = "Host key not verifiable";
                    }

                    key = new TElSSHPGPKey();
                    try {
                        key.importPublicKey(publicKey);
                        // Key type 6 takes the DSS path and type 5 the RSA path, which overrides
                        // the algorithm importPublicKey derived. The cast of the exported material
                        // assumes it matches that type.
                        if (keyType != 6) {
                            TElRSAKeyMaterial material = (TElRSAKeyMaterial) publicKey.exportKeyMaterial();
                            key.setAlgorithm(0);
                            key.setRSAPublicExponent(material.getPublicExponent());
                            key.setRSAPublicModulus(material.getPublicModulus());
                        } else {
                            TElDSAKeyMaterial material = (TElDSAKeyMaterial) publicKey.exportKeyMaterial();
                            key.setAlgorithm(1);
                            key.setDSSP(material.getP());
                            key.setDSSQ(material.getQ());
                            key.setDSSG(material.getG());
                            key.setDSSY(material.getY());
                        }

                        // valid is reset to true so doKeyValidate starts from acceptance.
                        // Afterwards valid holds its outcome rather than the signature result, and
                        // a rejection sets the same code 109.
                        TSBBoolean.assign(true).fpcDeepCopy(valid);
                        doKeyValidate(key, valid);
                        if (TSBBoolean.not(valid)) {
                            errorCodes[0] = 109;
                            errorMessages[0] = "Host key not verifiable";
                        }

                    } finally {
                        Object[] localObjects = {key};
                        SBUtils.freeAndNil(localObjects);
                        key = (TElSSHPGPKey) localObjects[0];
                    }
                }
            } finally {
                Object[] localObjects = {publicKey};
                SBUtils.freeAndNil(localObjects);
                publicKey = (TElPGPPublicKey) localObjects[0];
            }
        } else {
            Result = false;
        }
        return Result;
    }

    /**
     * Empty; the static block calls it when the class loads.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
