package obnorix.PKI;
import org.freepascal.rtl.system;
import obnorix.Base.JNI;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBDSA;
import obnorix.Base.SBDynStruct;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TSBMathProgressFunc;

// This file shows part of the TElPKCS11CryptoKey class: the RSA and DSA key pair
// generation routines that create the key objects on a PKCS#11 token.
// Members used here but declared in other parts of the class:
//   protected final void reloadPublicKeyInfo()
//   protected final void doAttributesPrepared(TSBPKCS11CryptoObjectOperation operation, TElPKCS11AttributeList list, TElPKCS11AttributeList list1)
//   protected final TElPKCS11Module getModule()
//   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
class TElPKCS11CryptoKey extends TElCustomCryptoKey {
    protected int FAlgorithm;
    protected byte[] FKeyID;
    protected byte[] FKeySubject;
    protected long FPubHandle;
    protected long FHandle;
    protected long FSessionHandle;

    /**
     * Creates an RSA key pair as token objects in the given session and binds this key to the new
     * private and public handles. The public exponent is always 65537. When parameters is null, or
     * it lacks the free-object property, the new objects are registered with the session.
     */
    protected final void generateRSA(int modulusBits, long sessionHandle, TElCPParameters parameters) {
        try {
            boolean freeObject;

            if (parameters == null) {
                freeObject = false;
            } else {
                // A missing or unreadable free-object value falls back to false, so objects are
                // registered with the session by default.
                freeObject = SBCryptoProvUtils.getBoolFromBuffer(parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT)), false);
            }

            long keyPairResult;

            // generate key pair using C_GenerateKeyPair and get the handles.
            TElPKCS11Module localModule = getModule();
            // Structure layout (alignment, pointer and long sizes, padding) comes from the module,
            // so the serialized bytes match what the loaded PKCS#11 library expects.
            SB_CK_MECHANISM tmpMechanism = new SB_CK_MECHANISM(localModule.getPlatformAlignment(),
                    localModule.getPlatformPointerSize(),
                    localModule.getPlatformLongIntSize(),
                    localModule.getAnsiCPaddingMode());

            TElPKCS11AttributeList publicTemplate = new TElPKCS11AttributeList(localModule.getPlatformAlignment(),
                    localModule.getPlatformPointerSize(),
                    localModule.getPlatformLongIntSize(),
                    localModule.getAnsiCPaddingMode());
            TElPKCS11AttributeList privateTemplate = new TElPKCS11AttributeList(localModule.getPlatformAlignment(),
                    localModule.getPlatformPointerSize(),
                    localModule.getPlatformLongIntSize(),
                    localModule.getAnsiCPaddingMode());

            JNI.Pointer tmpMechanismPtr;
            JNI.Pointer publicTemplatePtr;
            JNI.Pointer privateTemplatePtr;

            int publicTemplateSize;
            int privateTemplateSize;
            int tmpLength;

            long hLib;
            long hSession;
            long[] publicObjectHandle = new long[]{0L};
            long[] privateObjectHandle = new long[]{0L};
            long publicTemplateAttribute;
            long privateTemplateAttribute;

            try
            {
                // This mechanism takes no parameter, so the pointer is null and the length is
                // zero.
                tmpMechanism.mechanism = 0L; // CKM_RSA_PKCS_KEY_PAIR_GEN
                tmpMechanism.pParameter = SBDynStruct.nullPtr();
                tmpMechanism.ulParameterLen = 0L;
                tmpMechanismPtr = tmpMechanism.getPointer();

                publicTemplate.add(1L, true); // CKA_TOKEN
                publicTemplate.add(289L, modulusBits); // CKA_MODULUS_BITS
                // The exponent goes through addIntegerOptEnc rather than add, so its encoding is
                // decided by the attribute list and not by a plain integer write.
                publicTemplate.addIntegerOptEnc(290L, 65537L); // CKA_PUBLIC_EXPONENT
                publicTemplate.add(260L, true); // CKA_ENCRYPT
                publicTemplate.add(266L, true); // CKA_VERIFY
                // An empty ID is treated the same as a null one, and the attribute is left out of
                // both templates.
                if ((FKeyID != null ? FKeyID.length : 0) > 0) {
                    publicTemplate.add(258L, FKeyID); // CKA_ID
                }

                privateTemplate.add(1L, true); // CKA_TOKEN
                privateTemplate.add(2L, true); // CKA_PRIVATE
                if ((FKeyID != null ? FKeyID.length : 0) > 0) {
                    privateTemplate.add(258L, FKeyID); // CKA_ID
                }
                privateTemplate.add(261L, true); // CKA_DECRYPT
                privateTemplate.add(264L, true); // CKA_SIGN

                if ((FKeySubject != null ? FKeySubject.length : 0) > 0) {
                    publicTemplate.add(257L, FKeySubject); // CKA_SUBJECT
                    privateTemplate.add(257L, FKeySubject);
                }

                // This hook may change either template. It must run before the sizes are measured,
                // or the buffers allocated below would not match the final attribute set.
                doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKeyPair, publicTemplate, privateTemplate);

                // get the size of the serialized public template.
                tmpLength = 0;
                // First pass: a null target makes serialize report only the required byte count
                // through the one-element array.
                int[] tmpLengthPtrLengthRef = new int[]{tmpLength};
                publicTemplate.serialize(SBDynStruct.nullPtr(), tmpLengthPtrLengthRef);
                publicTemplateSize = tmpLengthPtrLengthRef[0];

                // get the size of the serialized private template.
                int[] tmpLengthPtr2Ref = new int[]{tmpLength};
                privateTemplate.serialize(SBDynStruct.nullPtr(), tmpLengthPtr2Ref);
                privateTemplateSize = tmpLengthPtr2Ref[0];

                // allocate memory for serializing the public template.
                publicTemplatePtr = JNI.Pointer.getInstance(publicTemplateSize);

                try {
                    // allocate memory for serializing the private template.
                    privateTemplatePtr = JNI.Pointer.getInstance(privateTemplateSize);

                    try {
                        // serialize public template.
                        tmpLength = publicTemplateSize;
                        // Second pass writes into a buffer of exactly the measured size. The
                        // template must not change between the two passes.
                        publicTemplate.serialize(publicTemplatePtr, new int[]{tmpLength});

                        // serialize private template.
                        tmpLength = privateTemplateSize;
                        privateTemplate.serialize(privateTemplatePtr, new int[]{tmpLength});

                        ((TElPKCS11CryptoProvider) FCryptoProvider).enterCS();

                        try {
                            // generate key pair.
                            hLib = localModule.getHLib();
                            // The provider lock is held only around the native call, so concurrent
                            // callers on the same provider cannot interleave token calls.
                            hSession = sessionHandle;
                            // The attribute counts passed here must match the templates as
                            // serialized above.
                            keyPairResult = SBPKCS11Base.c_GenerateKeyPair(hLib, hSession, tmpMechanismPtr, publicTemplatePtr,
                                    publicTemplate.getCount(), privateTemplatePtr, privateTemplate.getCount(),
                                    publicObjectHandle, privateObjectHandle);

                            // The handles are copied before the result is checked. If the check
                            // throws, the key fields stay untouched because the assignments below
                            // are skipped.
                            publicTemplateAttribute = publicObjectHandle[0];
                            privateTemplateAttribute = privateObjectHandle[0];

                            SBPKCS11Base.pkcs11CheckError(hLib, 59, keyPairResult);
                        } finally {
                            ((TElPKCS11CryptoProvider) FCryptoProvider).leaveCS();
                        }
                    } finally {
                        // The native buffers are freed once the call returns, even on failure, so
                        // the token must not keep these template pointers.
                        privateTemplatePtr.free();
                    }
                } finally {
                    publicTemplatePtr.free();
                }

                // everything done, assign vars.
                FAlgorithm = 29697; // RSA
                // FHandle refers to the private object and FPubHandle to the public one. Other
                // members rely on this pairing.
                FHandle = privateTemplateAttribute;
                FPubHandle = publicTemplateAttribute;
                FSessionHandle = sessionHandle;

                // register generated objects with the session unless they are to be left free
                if (!freeObject) {
                    // If the session is not known to the module, no objects are registered, even
                    // though freeObject is false.
                    TElPKCS11SessionInfo tmpSessionInfo = localModule.getSessionByHandle(sessionHandle);

                    if (tmpSessionInfo != null) {
                        tmpSessionInfo.addGeneratedObject(publicTemplateAttribute);
                        tmpSessionInfo.addGeneratedObject(privateTemplateAttribute);
                    }
                }

                // This runs last because it reads the handles and session assigned just above.
                reloadPublicKeyInfo();
            }
            finally
            {
                // freeAndNil takes a one-element array as a by-reference slot. It runs on both
                // success and failure, and it leaves the locals null.
                Object[] tmpObjectArray = {publicTemplate};
                SBUtils.freeAndNil(tmpObjectArray);
                publicTemplate = (TElPKCS11AttributeList) tmpObjectArray[0];

                Object[] tmpObjectArray1 = {privateTemplate};
                SBUtils.freeAndNil(tmpObjectArray1);
                privateTemplate = (TElPKCS11AttributeList) tmpObjectArray1[0];

                Object[] tmpObjectArray2 = {tmpMechanism};
                SBUtils.freeAndNil(tmpObjectArray2);
                tmpMechanism = (SB_CK_MECHANISM) tmpObjectArray2[0];
            }
        } catch (Throwable undeclared$) {
            // Checked exceptions from the body are rethrown unchanged, without being declared or
            // wrapped.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Creates a DSA key pair on the token. The domain parameters P, Q and G are generated locally
     * with a 160-bit Q and passed to the token. The private and public handles are then bound to
     * this key the same way as for RSA.
     */
    protected final void generateDSA(int privateKeyBits, long sessionHandle, TElCPParameters parameters) {
        try {
            byte[] P = new byte[]{};
            byte[] Q = new byte[]{};
            byte[] G = new byte[]{};
            byte[] X = new byte[]{};
            byte[] Y = new byte[]{};

            boolean freeObject;

            TElPKCS11Module localModule;
            SB_CK_MECHANISM tmpMechanism;
            JNI.Pointer tmpMechanismPtr;
            TElPKCS11AttributeList publicTemplate;
            TElPKCS11AttributeList privateTemplate;

            JNI.Pointer publicTemplatePtr;
            JNI.Pointer privateTemplatePtr;

            int publicTemplateSize;
            int privateTemplateSize;
            int tmpLength;

            long hLib;
            long hSession;
            long[] publicObjectHandle;
            long[] privateObjectHandle;

            long publicTemplateAttribute;
            long privateTemplateAttribute;
            long keyPairResult;

            if (parameters == null) {
                freeObject = false;
            } else {
                freeObject = SBCryptoProvUtils.getBoolFromBuffer(parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT)), false);
            }

            localModule = getModule();

            // Single-element arrays act as in/out slots, so generateEx can replace both the
            // buffers and their lengths.
            byte[][] Pref = new byte[][]{P};
            int[] Plen = new int[]{0};

            byte[][] Qref = new byte[][]{Q};
            int[] Qlen = new int[]{0};

            byte[][] Gref = new byte[][]{G};
            int[] Glen = new int[]{0};

            byte[][] Xref = new byte[][]{X};
            int[] Xlen = new int[]{0};

            byte[][] Yref = new byte[][]{Y};
            int[] Ylen = new int[]{0};

            // first call with empty buffers to obtain the required sizes
            SBDSA.generateEx(privateKeyBits, 160, Pref, Plen, Qref, Qlen,
                    Gref, Glen, Xref, Xlen, Yref, Ylen,
                    new TSBMathProgressFunc(), null);
            P = Pref[0];
            Q = Qref[0];
            G = Gref[0];
            X = Xref[0];
            Y = Yref[0];

            // The first call reports the required lengths. Each buffer is resized to its length so
            // the second call can fill it.
            P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[Plen[0]], false, true);
            Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[Qlen[0]], false, true);
            G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[Glen[0]], false, true);
            X = (byte[]) system.fpc_setlength_dynarr_generic(X, new byte[Xlen[0]], false, true);
            Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[Ylen[0]], false, true);

            Pref[0] = P;
            Qref[0] = Q;
            Gref[0] = G;
            Xref[0] = X;
            Yref[0] = Y;

            // This call produces new values into the resized buffers. The lengths it reports may
            // be shorter than the space allocated.
            SBDSA.generateEx(privateKeyBits, 160, Pref, Plen, Qref, Qlen,
                    Gref, Glen, Xref, Xlen, Yref, Ylen,
                    new TSBMathProgressFunc(), null);
            P = Pref[0];
            Q = Qref[0];
            G = Gref[0];
            X = Xref[0];
            Y = Yref[0];

            // trim the buffers to the actual lengths
            P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[Plen[0]], false, true);
            Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[Qlen[0]], false, true);
            G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[Glen[0]], false, true);
            X = (byte[]) system.fpc_setlength_dynarr_generic(X, new byte[Xlen[0]], false, true);
            Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[Ylen[0]], false, true);

            tmpMechanism = new SB_CK_MECHANISM(localModule.getPlatformAlignment(),
                    localModule.getPlatformPointerSize(),
                    localModule.getPlatformLongIntSize(),
                    localModule.getAnsiCPaddingMode());

            publicTemplate = new TElPKCS11AttributeList(localModule.getPlatformAlignment(),
                    localModule.getPlatformPointerSize(),
                    localModule.getPlatformLongIntSize(),
                    localModule.getAnsiCPaddingMode());
            privateTemplate = new TElPKCS11AttributeList(localModule.getPlatformAlignment(),
                    localModule.getPlatformPointerSize(),
                    localModule.getPlatformLongIntSize(),
                    localModule.getAnsiCPaddingMode());

            // These start at zero so that a failed generation leaves no stale handle in the
            // arrays.
            publicObjectHandle = new long[]{0L};
            privateObjectHandle = new long[]{0L};

            try
            {
                // This mechanism takes no parameter. The domain parameters travel in the public
                // template instead.
                tmpMechanism.mechanism = 16L; // CKM_DSA_KEY_PAIR_GEN
                tmpMechanism.pParameter = SBDynStruct.nullPtr();
                tmpMechanism.ulParameterLen = 0L;
                tmpMechanismPtr = tmpMechanism.getPointer();

                publicTemplate.add(1L, true); // CKA_TOKEN
                publicTemplate.add(2L, true); // CKA_PRIVATE
                publicTemplate.add(260L, false); // CKA_ENCRYPT
                publicTemplate.add(266L, true); // CKA_VERIFY
                publicTemplate.add(262L, false); // CKA_WRAP
                // These are the buffers trimmed to the lengths reported by the second generateEx
                // call.
                publicTemplate.add(304L, P); // CKA_PRIME
                publicTemplate.add(305L, Q); // CKA_SUBPRIME
                publicTemplate.add(306L, G); // CKA_BASE

                privateTemplate.add(1L, true); // CKA_TOKEN
                privateTemplate.add(2L, true); // CKA_PRIVATE
                // Sensitive is requested for the private object only.
                privateTemplate.add(259L, true); // CKA_SENSITIVE
                privateTemplate.add(261L, false); // CKA_DECRYPT
                privateTemplate.add(264L, true); // CKA_SIGN
                privateTemplate.add(263L, false); // CKA_UNWRAP

                // An empty ID or subject is treated as absent. Both templates get the same value
                // so the two objects can be matched later.
                if ((FKeyID != null ? FKeyID.length : 0) > 0) {
                    publicTemplate.add(258L, FKeyID); // CKA_ID
                    privateTemplate.add(258L, FKeyID);
                }

                if ((FKeySubject != null ? FKeySubject.length : 0) > 0) {
                    publicTemplate.add(257L, FKeySubject); // CKA_SUBJECT
                    privateTemplate.add(257L, FKeySubject);
                }

                doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKeyPair, publicTemplate, privateTemplate);

                // to get the public template size.
                tmpLength = 0;
                int[] tmpLengthPtrLengthRef = new int[]{tmpLength};
                // As in generateRSA, a null target makes serialize return the required size only.
                publicTemplate.serialize(null, tmpLengthPtrLengthRef);
                publicTemplateSize = tmpLengthPtrLengthRef[0];

                // to get the private template size.
                int[] tmpLengthPtr2Ref = new int[]{tmpLength};
                privateTemplate.serialize(null, tmpLengthPtr2Ref);
                privateTemplateSize = tmpLengthPtr2Ref[0];

                // allocate memory for serializing the public template.
                publicTemplatePtr = JNI.Pointer.getInstance(publicTemplateSize);

                try {
                    // serialize public template.
                    tmpLength = publicTemplateSize;
                    // The public buffer is filled before the private buffer is allocated. The
                    // nested finally blocks still free each buffer once it exists.
                    publicTemplate.serialize(publicTemplatePtr, new int[]{tmpLength});

                    // allocate memory for serializing the private template.
                    privateTemplatePtr = JNI.Pointer.getInstance(privateTemplateSize);

                    try {
                        // serialize private template.
                        tmpLength = privateTemplateSize;
                        privateTemplate.serialize(privateTemplatePtr, new int[]{tmpLength});

                        ((TElPKCS11CryptoProvider) FCryptoProvider).enterCS();

                        try {
                            hLib = localModule.getHLib();
                            hSession = sessionHandle;
                            keyPairResult = SBPKCS11Base.c_GenerateKeyPair(
                                    hLib, hSession, tmpMechanismPtr, publicTemplatePtr,
                                    publicTemplate.getCount(), privateTemplatePtr,
                                    privateTemplate.getCount(),
                                    publicObjectHandle, privateObjectHandle);

                            // The handles are read before the result is checked, as in
                            // generateRSA. A failure throws and skips the field assignments.
                            publicTemplateAttribute = publicObjectHandle[0];
                            privateTemplateAttribute = privateObjectHandle[0];

                            SBPKCS11Base.pkcs11CheckError(hLib, 59, keyPairResult);
                        } finally {
                            ((TElPKCS11CryptoProvider) FCryptoProvider).leaveCS();
                        }
                    } finally {
                        privateTemplatePtr.free();
                    }
                } finally {
                    publicTemplatePtr.free();
                }

                // everything done, assign vars.
                FAlgorithm = 29698; // DSA
                FHandle = privateTemplateAttribute;
                FPubHandle = publicTemplateAttribute;
                FSessionHandle = sessionHandle;

                // register generated objects with the session unless they are to be left free
                if (!freeObject) {
                    // Objects are registered only when the session is known to the module and the
                    // free-object flag was not set.
                    TElPKCS11SessionInfo tmpSessionInfo = localModule.getSessionByHandle(sessionHandle);

                    if (tmpSessionInfo != null) {
                        tmpSessionInfo.addGeneratedObject(publicTemplateAttribute);
                        tmpSessionInfo.addGeneratedObject(privateTemplateAttribute);
                    }
                }

                reloadPublicKeyInfo();
            }
            finally
            {
                // The templates and mechanism are released here whether generation succeeded or
                // threw.
                Object[] tmpObjectArray0 = {publicTemplate};
                SBUtils.freeAndNil(tmpObjectArray0);
                publicTemplate = (TElPKCS11AttributeList) tmpObjectArray0[0];

                Object[] tmpObjectArray1 = {privateTemplate};
                SBUtils.freeAndNil(tmpObjectArray1);
                privateTemplate = (TElPKCS11AttributeList) tmpObjectArray1[0];

                Object[] tmpObjectArray2 = {tmpMechanism};
                SBUtils.freeAndNil(tmpObjectArray2);
                tmpMechanism = (SB_CK_MECHANISM) tmpObjectArray2[0];
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
}
