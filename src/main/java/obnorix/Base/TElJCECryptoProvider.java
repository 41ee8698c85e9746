package obnorix.Base;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;

import javax.crypto.spec.IvParameterSpec;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.ShortstringClass;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElJCECryptoProvider extends TElCustomCryptoProvider {
    ArrayList FContexts;
    Provider FJCEProvider;
    ArrayList FKeys;
    TElSharedResource FLock;
    String FStorePIN;
    String FStoreType;


    @Override
    public void init() {
        FKeys = new ArrayList();
        FContexts = new ArrayList();
        FLock = new TElSharedResource();
        FJCEProvider = null;
        FStorePIN = "";
        FStoreType = "PKCS11";
    }

    public TElJCECryptoProvider() {
        super();
    }

    public TElJCECryptoProvider(TElCustomCryptoProviderOptions _options) {
        super(_options);
    }

    private static final class VirtualClassCreateNoArgs extends FpcBaseProcVarType {
        public VirtualClassCreateNoArgs() {}

        public VirtualClassCreateNoArgs(java.lang.Object target, java.lang.String methodName, java.lang.Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public VirtualClassCreateNoArgs(TMethod method) {
            super(method);
        }

        public final TElJCECryptoProvider invoke() {
            return ((TElJCECryptoProvider) invokeObjectFunc(new java.lang.Object[] {  }));
        }
    }

    private static final class VirtualClassCreateWithOptions extends FpcBaseProcVarType {
        public VirtualClassCreateWithOptions() {}

        public VirtualClassCreateWithOptions(java.lang.Object target, java.lang.String methodName, java.lang.Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public VirtualClassCreateWithOptions(TMethod method) {
            super(method);
        }

        public final TElJCECryptoProvider invoke(TElCustomCryptoProviderOptions options) {
            return ((TElJCECryptoProvider) invokeObjectFunc(new java.lang.Object[] { options }));
        }
    }

    public static TElJCECryptoProvider create(Class<? extends TElCustomCryptoProvider> selfClass) {
        VirtualClassCreateNoArgs m = new VirtualClassCreateNoArgs();
        new VirtualClassCreateNoArgs(selfClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(m);
        return m.invoke();
    }

    public static TElJCECryptoProvider create(Class<? extends TElCustomCryptoProvider> selfClass, TElCustomCryptoProviderOptions _options) {
        VirtualClassCreateWithOptions m = new VirtualClassCreateWithOptions();
        new VirtualClassCreateWithOptions(selfClass, "create__fpcvirtualclassmethod__",
            new Class[] { Class.class, TElCustomCryptoProviderOptions.class }).fpcDeepCopy(m);
        return m.invoke(_options);
    }

    public static TElJCECryptoProvider create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> selfClass) {
        return new TElJCECryptoProvider();
    }

    public static TElJCECryptoProvider create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> selfClass, TElCustomCryptoProviderOptions _options) {
        return new TElJCECryptoProvider(_options);
    }

    @Override
    public void deinit() {
        clearKeys();
        clearContexts();
        {
            Object[] o = new Object[] { FKeys };
            SBUtils.freeAndNil(o);
            FKeys = (ArrayList)o[0];
        }
        {
            Object[] o = new Object[] { FContexts };
            SBUtils.freeAndNil(o);
            FContexts = (ArrayList)o[0];
        }
        {
            Object[] o = new Object[] { FLock };
            SBUtils.freeAndNil(o);
            FLock = (TElSharedResource)o[0];
        }
        FJCEProvider = null;
    }

    @Override
    public TElCustomCryptoObject createObject(TElCPParameters parameters) {
        throw new EElJCECryptoProviderError("Feature not available");
    }


    @Override
    public TElCustomCryptoObject cloneObject(TElCustomCryptoObject obj) {
        throw new EElJCECryptoProviderError("Feature not available");
    }


    @Override
    public void releaseObject(TElCustomCryptoObject[] obj) {
        throw new EElJCECryptoProviderError("Feature not available");
    }


    @Override
    public void deleteObject(TElCustomCryptoObject[] obj) {
        throw new EElJCECryptoProviderError("Feature not available");
    }


    @Override
    public TElCustomCryptoKeyContainer createKeyContainer(boolean temporal, String container,
        TSBKeyContainerAccessMode mode, TElCPParameters parameters) {
        return null;
    }


    @Override
    public TElCustomCryptoKeyContainer openKeyContainer(String container, TSBKeyContainerAccessMode mode, boolean temporal, TElCPParameters parameters) {
        throw new EElJCECryptoProviderError("Feature not available");
    }


    @Override
    public void deleteKeyContainer(TElCustomCryptoKeyContainer[] container) {

    }


    @Override
    public void releaseKeyContainer(TElCustomCryptoKeyContainer[] container) {

    }


    @Override
    public int listKeyContainers(TElStringList containers, int enumeratorType, int enumeratorHandle, TElCPParameters parameters) {
        return 0;
    }


    @Override
    public int listKeyContainers(TElStringList containers, TElCPParameters parameters) {
        throw new EElJCECryptoProviderError("Feature not available");
    }


    @Override
    public boolean isAlgorithmSupported(int algorithm, int mode) {
        boolean result = false;

        result = (algorithm == 28706) ||
            (algorithm == 29448) ||
            (algorithm == 28673) ||
            (algorithm == 28674) ||
            (algorithm == 28675) ||
            (algorithm == 28677) ||
            (algorithm == 28678) ||
            (algorithm == 28679) ||
            (algorithm == 28688) ||
            (algorithm == 29446) ||
            (algorithm == 29441) ||
            (algorithm == 29443) ||
            (algorithm == 29444) ||
            (algorithm == 28931) ||
            (algorithm == 28930) ||
            (algorithm == 28929) ||
            (algorithm == 28932) ||
            (algorithm == 28933) ||
            (algorithm == 28934) ||
            (algorithm == 29445) ||
            (algorithm == 29697) ||
            (algorithm == 29698) ||
            ((algorithm >= 0) && (algorithm <= 5)) ||
            ((algorithm >= 8) && (algorithm <= 10));


        if (SBConstants.isSymmetricKeyAlgorithm(algorithm)) {
            result = (result) && (mode >= 0) && (mode <= 2);
        }

        return result;
    }


    @Override
    public boolean isAlgorithmSupported(byte[] algorithmIdentifier, byte[] algorithmParameters, int mode) {
        boolean result = false;

        int algorithm = SBConstants.getAlgorithmByOID(algorithmIdentifier, true);
        if (algorithm != 32767) {
            result = isAlgorithmSupported(algorithm, mode);
        }

        return result;
    }


    @Override
    public boolean isOperationSupported(int algorithmIndependentProperty, int algorithm, int mode,
        TElCustomCryptoKey key, TElCPParameters parameters) {
        boolean result = false;

        if (SBCryptoProvUtils.isAlgorithmIndependentOperation(algorithmIndependentProperty)) {
            if (algorithmIndependentProperty == 12) {
                return result;
            }
        } else {
            if ((algorithmIndependentProperty == 3) ||
                (algorithmIndependentProperty == 5) ||
                !(isAlgorithmSupported(algorithm, mode))) {
                return result;
            }
            if (SBCryptoProvUtils.isKeyDrivenOperation(algorithmIndependentProperty)) {
                if (key == null) {
                    return result;
                }
                boolean ksm = true;
                if (SBCryptoProvUtils.isSecretKeyOperation(algorithmIndependentProperty)) {
                    ksm = key.getIsSecret();
                }
                if (!ksm) {
                    return result;
                }
                if ((algorithmIndependentProperty == 1) ||
                    (algorithmIndependentProperty == 2)) {
                    if (algorithm == 29698) {
                        return result;
                    }
                }
            }
        }

        return true;
    }


    @Override
    public boolean isOperationSupported(int algorithmIndependentProperty, byte[] algorithmIdentifier,
        byte[] algorithmParameters, int mode, TElCustomCryptoKey key, TElCPParameters parameters) {
        int algorithm = SBConstants.getAlgorithmByOID(algorithmIdentifier, true);
        return isOperationSupported(algorithmIndependentProperty, algorithm, mode, key, parameters);
    }


    @Override
    public byte[] getAlgorithmProperty(int algorithm, int mode, byte[] algorithmProperty) {
        byte[] result = SBUtils.emptyArray();

        if (SBConstants.isHashAlgorithm(algorithm) || SBConstants.isMACAlgorithm(algorithm)) {
            if (SBBufferUtils.compareContent(algorithmProperty, SBCryptoProv.SB_ALGPROP_DIGEST_SIZE)) {
                result = SBCryptoProvUtils.getBufferFromInteger(SBUtils.getDigestSizeBits(algorithm));
            } else {
                throw new EElCryptoProviderError(SBStrUtils.format("Unknown algorithm property (%s)", new Object[]{SBUtils.stringOfBytes(algorithmProperty)}));
            }
            return result;
        } else {
            if (SBConstants.isSymmetricKeyAlgorithm(algorithm)) {
                //defaultKeySize:
                if (SBBufferUtils.compareContent(algorithmProperty, SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)) {
                    int keySize = 0;
                    switch (algorithm) {
                        case 28673:
                        case 28677:
                        case 28688:
                            keySize = 16;
                            break;
                        case 28674:
                            keySize = 8;
                            break;
                        case 28675:
                        case 28678:
                            keySize = 24;
                            break;
                        case 28679:
                            keySize = 32;
                            break;
                        default:
                            break;
                    }
                    result = SBCryptoProvUtils.getBufferFromInteger(keySize);
                } else {
                    if (SBBufferUtils.compareContent(algorithmProperty, SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)) {
                        int blockSize = 0;
                        switch (algorithm) {
                            case 28677:
                            case 28678:
                            case 28679:
                                blockSize = 16;
                                break;
                            case 28674:
                            case 28675:
                            case 28688:
                                blockSize = 8;
                                break;
                            default:
                                break;
                        }
                        result = SBCryptoProvUtils.getBufferFromInteger(blockSize);
                    }
                }
                return result;
            } else {
                throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{algorithm}));
            }
        }
    }


    @Override
    public byte[] getAlgorithmProperty(byte[] algorithmIdentifier, byte[] algorithmParameters, int mode, byte[] algorithmProperty) {
        int algorithm = SBConstants.getAlgorithmByOID(algorithmIdentifier, true);
        if (algorithm != 32767) {
            return getAlgorithmProperty(algorithm, mode, algorithmProperty);
        } else {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(algorithmIdentifier)}));
        }
    }


    @Override
    public int getAlgorithmClass(int algorithm) {
        int result = 0;
        if (SBConstants.isSymmetricKeyAlgorithm(algorithm)) {
            if (algorithm == 28673) {
                return 2;
            } else {
                return 1;
            }
        } else {
            if (SBConstants.isPublicKeyAlgorithm(algorithm)) {
                return 3;
            } else {
                if (SBConstants.isHashAlgorithm(algorithm) || SBConstants.isMACAlgorithm(algorithm)) {
                    return 4;
                } else {
                    return result;
                }
            }
        }
    }


    @Override
    public int getAlgorithmClass(byte[] algorithmIdentifier, byte[] algorithmParameters) {
        int algorithm = SBConstants.getAlgorithmByOID(algorithmIdentifier, true);
        if (algorithm != 32767) {
            return getAlgorithmClass(algorithm);
        } else {
            return 0;
        }
    }

    final void clearContexts() { //private
        FLock.waitToWrite();
        try {
            int lastIndex = FContexts.getCount() - 1;
            if (lastIndex >= 0) {
                int i = -1;
                do {
                    ++i;
                    doDestroyObject((TObject)FContexts.getItem(i));
                    ((TElCustomCryptoContext)FContexts.getItem(i)).Free();
                } while (lastIndex > i);
            }
            FContexts.clear();
        } finally {
            FLock.done();
        }
    }


    final void clearKeys() { //private
        FLock.waitToWrite();
        try {
            int lastIndex = FKeys.getCount() - 1;
            if (lastIndex >= 0) {
                int i = -1;
                do {
                    ++i;
                    doDestroyObject((TObject)FKeys.getItem(i));
                    ((TElCustomCryptoKey)FKeys.getItem(i)).Free();
                } while (lastIndex > i);
            }
            FKeys.clear();
        } finally {
            FLock.done();
        }
    }


    @Override
    public TElCustomCryptoKey createKey(int algorithm, int mode, TElCPParameters parameters) {
        return internalCreateKey(algorithm, mode, SBUtils.emptyArray(), SBUtils.emptyArray(), parameters);
    }


    @Override
    public TElCustomCryptoKey createKey(byte[] algorithmIdentifier, byte[] algorithmParameters, TElCPParameters parameters) {
        return internalCreateKey(32767, 0, algorithmIdentifier, algorithmParameters, parameters);
    }


    final TElCustomCryptoKey internalCreateKey(int algorithm, int mode, byte[] algorithmIdentifier,
        byte[] algorithmParameters, TElCPParameters parameters) { //private
        TElCustomCryptoKey result = null;

        if (!(algorithm != 32767)) {
            algorithm = SBConstants.getAlgorithmByOID(algorithmIdentifier, false);
        }

        boolean isAlg = isAlgorithmSupported(algorithm, 0);
        if (!isAlg) {
            throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{algorithm}));
        }

        result = new TElJCECryptoKey(this, algorithm, getStoreType());
        if (parameters != null) {
            int paramIdx = 0;
            while (paramIdx <= parameters.getCount() - 1) {
                result.setKeyProp(parameters.getOID(paramIdx), parameters.getValue(paramIdx));
                paramIdx ++;
            }
        }

        FLock.waitToWrite();
        try {
            FKeys.add_2(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }


    @Override
    public TElCustomCryptoKey cloneKey(TElCustomCryptoKey key) {
        TElCustomCryptoKey result = null;

        int kidx = -1;
        FLock.waitToRead();
        try {
            kidx = FKeys.indexOf(key);
        } finally {
            FLock.done();
        }

        if (kidx < 0) {
            throw new EElJCECryptoProviderError("Invalid key material");
        }

        result = key.clone(null);

        FLock.waitToWrite();
        try {
            if (FKeys.indexOf(result) < 0) {
                FKeys.add_2(result);
            }
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }


    @Override
    public void releaseKey(TElCustomCryptoKey[] key) {
        FLock.waitToWrite();
        try {
            int kidx = FKeys.indexOf(key[0]);
            if (kidx >= 0) {
                doDestroyObject(key[0]);
                FKeys.removeAt(kidx);
                {
                    Object[] o = new Object[] { key[0] };
                    SBUtils.freeAndNil(o);
                    key[0] = (TElCustomCryptoKey)o[0];
                }
            }
        } finally {
            FLock.done();
        }
    }


    @Override
    public void deleteKey(TElCustomCryptoKey[] key) {
        TElCustomCryptoKey[] key1 = new TElCustomCryptoKey[] { key[0] };
        releaseKey(key1);
        key[0] = key1[0];
    }


    @Override
    public TElCustomCryptoKey decryptKey(byte[] input, int inputPos, int inputSize, byte[] algorithmIdentifier,
        byte[] algorithmParameters, TElCustomCryptoKey decryptionKey, byte[] encryptionAlgorithmIdentifier,
        byte[] encryptionAlgorithmParameters, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressData) {
        TElCustomCryptoKey result = null;

        TSBProgressFunc localPrFunc;
        {
            localPrFunc = new TSBProgressFunc();
            progressFunc.fpcDeepCopy(localPrFunc);
        }

        byte[] tmpBuf = new byte[0];

        if (!isOperationSupported(9, encryptionAlgorithmIdentifier,
            encryptionAlgorithmParameters, 0, decryptionKey, parameters)) {
            throw new EElJCECryptoProviderError("Decryption failed");
        }

        byte[][] out1 = new byte[1][];
        system.fpc_initialize_array_dynarr(out1, 0);
        out1[0] = tmpBuf;
        int[] out3 = new int[1];
        int[] sizeProbe = new int[] { 0 };
        TSBProgressFunc tmpProgressFunc = new TSBProgressFunc();
        // first pass only reports the required output size
        decrypt(encryptionAlgorithmIdentifier, encryptionAlgorithmParameters, 0, decryptionKey, input,
            inputPos, inputSize, out1, 0, sizeProbe, parameters, tmpProgressFunc, null);
        int dcl = sizeProbe[0];
        out3[0] = dcl;
        tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(out1[0], new byte[dcl], false, true);
        byte[][] out2 = new byte[1][];
        system.fpc_initialize_array_dynarr(out2, 0);
        out2[0] = tmpBuf;
        decrypt(encryptionAlgorithmIdentifier, encryptionAlgorithmParameters, 0, decryptionKey, input,
            inputPos, inputSize, out2, 0, out3, parameters, localPrFunc, progressData);
        tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(out2[0], new byte[out3[0]], false, true);

        result = createKey(algorithmIdentifier, algorithmParameters, parameters);
        result.setValue(tmpBuf);

        return result;
    }

    final void internalEncryptInit(TElCustomCryptoContext context) { //private
        TElJCECryptoContext prov;
        prov = ((TElJCECryptoContext)context);

        switch (prov.FContextType.fpcOrdinal()) {
            case 1:
                try {
                    prov.FCipher.init(1, prov.FKey.getSecretKey(), new IvParameterSpec(SBUtils.byteArrayToJByteArray(prov.FKey.FIV)));
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
                break;

            case 2:
                prov.FSpool = new byte[0];
                try {
                    prov.FCipher.init(1, prov.FKey.getPublicKey());
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
                break;

            default:
                throw new EElJCECryptoProviderError("Invalid algorithm");
        }
        prov.FOperation = TSBJCECryptoContextOperation.ccoEncrypt;
    }

    final void internalDecryptInit(TElCustomCryptoContext context) { //private
        TElJCECryptoContext prov;
        prov = ((TElJCECryptoContext)context);

        switch (prov.FContextType.fpcOrdinal()) {
            case 1:
                try {
                    prov.FCipher.init(2, prov.FKey.getSecretKey(), new IvParameterSpec(SBUtils.byteArrayToJByteArray(prov.FKey.FIV)));
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
                break;

            case 2:
                prov.FSpool = new byte[0];
                try {
                    prov.FCipher.init(2, prov.FKey.getSecretKey());
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
                break;

            default:
                throw new EElJCECryptoProviderError("Invalid algorithm");
        }
        prov.FOperation = TSBJCECryptoContextOperation.ccoDecrypt;
    }

    final void internalMacInit(TElCustomCryptoContext context) { //private
        TElJCECryptoContext prov;
        prov = ((TElJCECryptoContext)context);

        if (prov.FContextType.fpcOrdinal() == 4) {
            try {
                prov.FMac.init(prov.FKey.FSecretKey);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        } else {
            throw new EElJCECryptoProviderError("Invalid algorithm");
        }
    }

    final void internalSignInit(TElCustomCryptoContext context, boolean signDetached) { //private
        TElJCECryptoContext prov;
        prov = ((TElJCECryptoContext)context);

        if (prov.FContextType.fpcOrdinal() == 2) {
            try {
                prov.FSignature.initSign((PrivateKey)prov.FKey.getSecretKey());
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
            prov.FSpool = new byte[0];
            if (signDetached) {
                prov.FOperation = TSBJCECryptoContextOperation.ccoSignDetached;
            } else {
                throw new EElJCECryptoProviderError("Invalid cipher mode of operation");
            }
        } else {
            throw new EElJCECryptoProviderError("Invalid algorithm");
        }
    }

    final void internalVerifyInit(TElCustomCryptoContext context, byte[] signature, int signaturePos, int signatureSize) { //private
        TElJCECryptoContext prov;
        prov = ((TElJCECryptoContext)context);

        if (prov.FContextType.fpcOrdinal() == 2) {
            try {
                prov.FSignature.initVerify((PublicKey)prov.FKey.getPublicKey());
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
            prov.FBuf = SBUtils.byteArrayToJByteArray(SBStrUtils.sbCopy(signature, signaturePos, signatureSize));
            if (signatureSize == 0) {
                throw new EElJCECryptoProviderError("Invalid cipher mode of operation");
            } else {
                prov.FOperation = TSBJCECryptoContextOperation.ccoVerifyDetached;
            }

        } else {
            throw new EElJCECryptoProviderError("Invalid algorithm");
        }
    }


    @Override
    public TElCustomCryptoContext encryptInit(int algorithm, int mode, TElCustomCryptoKey key,
        TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressData) {
        TElCustomCryptoContext result = null;
        TSBProgressFunc localPrFunc;
        {
            localPrFunc = new TSBProgressFunc();
            progressFunc.fpcDeepCopy(localPrFunc);
        }


        if (!isAlgorithmSupported(algorithm, mode)) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{algorithm}));
        }

        result = new TElJCECryptoContext(algorithm, mode, key, this, parameters);
        try {
            internalEncryptInit(result);
        } catch (Throwable e_) {
            Object[] o = new Object[] { result };
            SBUtils.freeAndNil(o);
            result = (TElCustomCryptoContext)o[0];
            throw e_;
        }

        FLock.waitToWrite();
        try {
            FContexts.add_2(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }


    @Override
    public TElCustomCryptoContext encryptInit(byte[] algorithmIdentifier, byte[] algorithmParameters, int mode, TElCustomCryptoKey key,
        TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressData) {
        TElCustomCryptoContext result = null;
        TSBProgressFunc localPrFunc;
        {
            localPrFunc = new TSBProgressFunc();
            progressFunc.fpcDeepCopy(localPrFunc);
        }

        if (!isAlgorithmSupported(algorithmIdentifier, algorithmParameters, mode)) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(algorithmIdentifier)}));
        }

        result = new TElJCECryptoContext(algorithmIdentifier, algorithmParameters, mode, key, this, parameters);
        try {
            internalEncryptInit(result);
        } catch (Throwable e_) {
            Object[] o = new Object[] { result };
            SBUtils.freeAndNil(o);
            result = (TElCustomCryptoContext)o[0];
            throw e_;
        }

        FLock.waitToWrite();
        try {
            FContexts.add_2(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }


    @Override
    public TElCustomCryptoContext decryptInit(int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters parameters,
        TSBProgressFunc progressFunc, TObject progressData) {
        TElCustomCryptoContext result = null;
        TSBProgressFunc localPrFunc;
        {
            localPrFunc = new TSBProgressFunc();
            progressFunc.fpcDeepCopy(localPrFunc);
        }

        if (!isAlgorithmSupported(algorithm, mode)) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{algorithm}));
        }

        result = new TElJCECryptoContext(algorithm, mode, key, this, parameters);
        try {
            internalDecryptInit(result);
        } catch (Throwable e_) {
            Object[] o = new Object[] { result };
            SBUtils.freeAndNil(o);
            result = (TElCustomCryptoContext)o[0];
            throw e_;
        }

        FLock.waitToWrite();
        try {
            FContexts.add_2(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }


    @Override
    public TElCustomCryptoContext decryptInit(byte[] algorithmIdentifier, byte[] algorithmParameters, int mode,
        TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressData) {
        TElCustomCryptoContext result = null;
        TSBProgressFunc localPrFunc;
        {
            localPrFunc = new TSBProgressFunc();
            progressFunc.fpcDeepCopy(localPrFunc);
        }

        if (!isAlgorithmSupported(algorithmIdentifier, algorithmParameters, mode)) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(algorithmIdentifier)}));
        }

        result = new TElJCECryptoContext(algorithmIdentifier, algorithmParameters, mode, key, this, parameters);
        try {
            internalDecryptInit(result);
        } catch (Throwable e_) {
            Object[] o = new Object[] { result };
            SBUtils.freeAndNil(o);
            result = (TElCustomCryptoContext)o[0];
            throw e_;
        }

        FLock.waitToWrite();
        try {
            FContexts.add_2(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }


    @Override
    public TElCustomCryptoContext signInit(int algorithm, TElCustomCryptoKey key, boolean detached,
        TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressData) {
        TElCustomCryptoContext result = null;
        TSBProgressFunc localPrFunc;
        {
            localPrFunc = new TSBProgressFunc();
            progressFunc.fpcDeepCopy(localPrFunc);
        }

        if (!isAlgorithmSupported(algorithm, 0)) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{algorithm}));
        }

        result = new TElJCECryptoContext(algorithm, 0, key, this, parameters);

        try {
            internalSignInit(result, detached);
        } catch (Throwable e_) {
            Object[] o = new Object[] { result };
            SBUtils.freeAndNil(o);
            result = (TElCustomCryptoContext)o[0];
            throw e_;
        }

        FLock.waitToWrite();
        try {
            FContexts.add_2(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }


    @Override
    public TElCustomCryptoContext signInit(byte[] algorithmIdentifier, byte[] algorithmParameters, TElCustomCryptoKey key, boolean detached,
        TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressData) {
        TElCustomCryptoContext result = null;
        TSBProgressFunc localPrFunc;
        {
            localPrFunc = new TSBProgressFunc();
            progressFunc.fpcDeepCopy(localPrFunc);
        }


        if (!isAlgorithmSupported(algorithmIdentifier, algorithmParameters, 0)) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(algorithmIdentifier)}));
        }

        result = new TElJCECryptoContext(algorithmIdentifier, algorithmParameters, 0, key, this, parameters);

        try {
            internalSignInit(result, detached);
        } catch (Throwable e_) {
            Object[] o = new Object[] { result };
            SBUtils.freeAndNil(o);
            result = (TElCustomCryptoContext)o[0];
            throw e_;
        }

        FLock.waitToWrite();
        try {
            FContexts.add_2(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }


    @Override
    public TElCustomCryptoContext verifyInit(int algorithm, TElCustomCryptoKey key, byte[] signature, int signaturePos,
        int signatureSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressData) {
        TElCustomCryptoContext result = null;
        TSBProgressFunc localPrFunc;
        {
            localPrFunc = new TSBProgressFunc();
            progressFunc.fpcDeepCopy(localPrFunc);
        }


        if (!isAlgorithmSupported(algorithm, 0)) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{algorithm}));
        }

        result = new TElJCECryptoContext(algorithm, 0, key, this, parameters);
        try {
            internalVerifyInit(result, signature, signaturePos, signatureSize);
        } catch (Throwable e_) {
            Object[] o = new Object[] { result };
            SBUtils.freeAndNil(o);
            result = (TElCustomCryptoContext)o[0];
            throw e_;
        }

        FLock.waitToWrite();
        try {
            FContexts.add_2(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }


    @Override
    public TElCustomCryptoContext verifyInit(byte[] algorithmIdentifier, byte[] algorithmParameters, TElCustomCryptoKey key,
        byte[] signature, int signaturePos, int signatureSize, TElCPParameters parameters, TSBProgressFunc progressFunc,
        TObject progressData) {
        TElCustomCryptoContext result = null;
        TSBProgressFunc localPrFunc;
        {
            localPrFunc = new TSBProgressFunc();
            progressFunc.fpcDeepCopy(localPrFunc);
        }


        if (!isAlgorithmSupported(algorithmIdentifier, algorithmParameters, 0)) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(algorithmIdentifier)}));
        }

        result = new TElJCECryptoContext(algorithmIdentifier, algorithmParameters, 0, key, this, parameters);
        try {
            internalVerifyInit(result, signature, signaturePos, signatureSize);
        } catch (Throwable e_) {
            Object[] o = new Object[] { result };
            SBUtils.freeAndNil(o);
            result = (TElCustomCryptoContext)o[0];
            throw e_;
        }

        FLock.waitToWrite();
        try {
            FContexts.add_2(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }


    @Override
    public void encryptUpdate(TElCustomCryptoContext context, byte[] input, int inputPos, int inputSize, byte[][] output,
        int outputPos, int[] toProcess, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressData) {
        TSBProgressFunc localPrFunc;
        {
            localPrFunc = new TSBProgressFunc();
            progressFunc.fpcDeepCopy(localPrFunc);
        }


        if (!(context instanceof TElJCECryptoContext)) {
            throw new EElJCECryptoProviderError("Invalid context");
        }

        TElJCECryptoContext prov = ((TElJCECryptoContext) (context));


        byte[] ba = prov.FSpool;
        switch (prov.FContextType.fpcOrdinal()) {
            case 1:

                //real block cipher
                int required = prov.FCipher.getOutputSize(inputSize);

                {
                    byte[] a = output[0];
                    if ((a != null ? a.length : 0) == 0) {
                        toProcess[0] = required;

                        if (required == 0) {
                            toProcess[0] = 1; //we need to signal caller that something is waiting to be read out, and that if needed, we have to read it out.
                        }
                    } else {
                        if (toProcess[0] < required) {
                            throw new EElJCECryptoProviderError("Buffer too small");
                        }

                        byte[] encUpdate = prov.FCipher.update(SBUtils.byteArrayToJByteArray(input), inputPos, inputSize);
                        toProcess[0] = encUpdate != null ? encUpdate.length : 0;
                        SBBufferUtils.sbMove(encUpdate, 0, output[0], outputPos, (encUpdate != null ? encUpdate.length : 0), false);
                    }
                }
                break;
            case 2:
                //RSA: store everything in a spool until encryptFinal is called, then run the whole bunch.

                {
                    byte[] a = output[0];
                    if ((a != null ? a.length : 0) == 0) {
                        toProcess[0] = 1; //we need to signal caller that something is waiting to be read out, and that if needed, we have to read it out.
                    } else {
                        int oldSpLen = 0;
                        {
                            byte[] a0 = ba;
                            oldSpLen = a0 != null ? a0.length : 0;
                        }
                        ba = (byte[]) system.fpc_setlength_dynarr_generic(ba, new byte[oldSpLen + inputSize], false, true);
                        SBBufferUtils.sbMove(input, inputPos, ba, oldSpLen, inputSize);
                        toProcess[0] = 0;
                    }
                    prov.FSpool = ba;
                }
                break;

            default:
                throw new EElJCECryptoProviderError("Invalid context");
        }
    }


    @Override
    public void decryptUpdate(TElCustomCryptoContext context, byte[] input, int inputPos, int inputSize, byte[][] output,
        int outputPos, int[] toProcess, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressData) {
        TSBProgressFunc localPrFunc;
        {
            localPrFunc = new TSBProgressFunc();
            progressFunc.fpcDeepCopy(localPrFunc);
        }

        if (!(context instanceof TElJCECryptoContext)) {
            throw new EElJCECryptoProviderError("Invalid context");
        }

        TElJCECryptoContext prov = ((TElJCECryptoContext) (context));


        byte[] ba = prov.FSpool;
        switch (prov.FContextType.fpcOrdinal()) {
            case 1:
                //real block cipher

                int required = prov.FCipher.getOutputSize(inputSize);

                {
                    byte[] a = output[0];
                    if ((a != null ? a.length : 0) == 0) {
                        toProcess[0] = required;
                        if (required == 0) {
                            toProcess[0] = 1; //we need to signal caller that something is waiting to be read out, and that if needed, we have to read it out.
                        }
                    } else {
                        if (toProcess[0] < required) {
                            throw new EElJCECryptoProviderError("Buffer too small");
                        }

                        byte[] tmpData = prov.FCipher.update(SBUtils.byteArrayToJByteArray(input), inputPos, inputSize);
                        toProcess[0] = tmpData != null ? tmpData.length : 0;
                        SBBufferUtils.sbMove(tmpData, 0, output[0], outputPos, (tmpData != null ? tmpData.length : 0), false);
                    }
                }
                break;

            case 2:
                //RSA: store everything in a spool until decryptFinal is called, then run the whole bunch.

                {
                    byte[] a = output[0];
                    if ((a != null ? a.length : 0) == 0) {
                        toProcess[0] = 1; //we need to signal caller that something is waiting to be read out, and that if needed, we have to read it out.
                    } else {
                        int oldSpLen = 0;
                        {
                            byte[] a0 = ba;
                            oldSpLen = a0 != null ? a0.length : 0;
                        }
                        ba = (byte[]) system.fpc_setlength_dynarr_generic(ba, new byte[oldSpLen + inputSize], false, true);
                        SBBufferUtils.sbMove(input, inputPos, ba, oldSpLen, inputSize);
                        toProcess[0] = 0;
                    }
                    prov.FSpool = ba;
                }
                break;
            default:
                throw new EElJCECryptoProviderError("Invalid context");
        }
    }

    final byte[] addAlgorithmPrefix(TElCustomCryptoContext context, byte[] hash) { //private
        byte[] hashOid = ((TElJCECryptoContext)context).FHashOID;
        byte[] part1, part2;

        // builds the DER DigestInfo: SEQUENCE { SEQUENCE { OID, NULL }, OCTET STRING hash }
        ShortstringClass asTmpResult_ = ShortstringClass.CreateEmpty((byte) -1);

        system.fpc_shortstr_concat(asTmpResult_, 255, ShortstringClass.CreateFromLiteralStringBytes("\u0006"), system.fpc_char_to_shortstr((byte) (((hashOid != null ? hashOid.length : 0)  & 0xFF))));
        part1 = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString(system.fpc_shortstr_to_ansistr(asTmpResult_, (short) 0)), hashOid);
        part2 = SBBufferUtils.sbConcatArrays(part1, SBUtils.bytesOfString("\u0005\0"));

        ShortstringClass asTmpResult0_ = ShortstringClass.CreateEmpty((byte) -1);
        system.fpc_shortstr_concat(asTmpResult0_, 255, ShortstringClass.CreateFromLiteralStringBytes("0"), system.fpc_char_to_shortstr((byte) (((part2 != null ? part2.length : 0) & 0xFF))));
        part1 = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString(system.fpc_shortstr_to_ansistr(asTmpResult0_, (short) 0)), part2);
        ShortstringClass asTmpResult1_ = ShortstringClass.CreateEmpty((byte) -1);

        system.fpc_shortstr_concat(asTmpResult1_, 255, ShortstringClass.CreateFromLiteralStringBytes("\u0004"), system.fpc_char_to_shortstr((byte) (((hash != null ? hash.length : 0) & 0xFF))));
        part2 = SBBufferUtils.sbConcatArrays(part1, SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString(system.fpc_shortstr_to_ansistr(asTmpResult1_, (short) 0)), hash));
        ShortstringClass asTmpResult2_ = ShortstringClass.CreateEmpty((byte) -1);
        system.fpc_shortstr_concat(asTmpResult2_, 255, ShortstringClass.CreateFromLiteralStringBytes("0"), system.fpc_char_to_shortstr((byte) (((part2 != null ? part2.length : 0) & 0xFF))));
        part1 = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString(system.fpc_shortstr_to_ansistr(asTmpResult2_, (short) 0)), part2);
        return part1;
    }

    final Field findField(Object target, String name) { //private
        Field result = null;
        Field[] alFields = null;

        Class bclass = target.getClass();

        boolean found = false;
        do {
            alFields = bclass.getDeclaredFields();
            int j = (alFields != null ? alFields.length : 0) - 1;
            if (j >= 0) {
                int i = -1;
                do {
                    i++;

                    if (alFields[i].getName().equals(name)) {
                        if (!alFields[i].isAccessible()) {
                            alFields[i].setAccessible(true);
                        }
                        result = alFields[i];
                        found = true; break;
                    }
                } while (j > i);
            }
            if (found) break;

            bclass = bclass.getSuperclass();
        } while (bclass != null);

        return result;
    }

    final Method findMethod(Object target, String name) { //private
        Method result = null;
        Method[] alMethods = null;

        Class bclass = target.getClass();

        boolean found = false;
        do {
            alMethods = bclass.getDeclaredMethods();

            int j = (alMethods != null ? alMethods.length : 0) - 1;
            if (j >= 0) {
                int i = -1;
                do {
                    i++;

                    if (alMethods[i].getName().equals(name)) {
                        if (!alMethods[i].isAccessible()) {
                            alMethods[i].setAccessible(true);
                        }
                        result = alMethods[i];
                        found = true; break;
                    }
                } while (j > i);
            }
            if (found) break;

            bclass = bclass.getSuperclass();
        } while (bclass != null);

        return result;
    }


    @Override
    public void signUpdate(TElCustomCryptoContext context, byte[] input, int inputPos, int inputSize, byte[][] output,
        int outputPos, int[] toProcess, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressData) {
        try {
            TSBProgressFunc localPrFunc;
            {
                localPrFunc = new TSBProgressFunc();
                progressFunc.fpcDeepCopy(localPrFunc);
            }


            if (!(context instanceof TElJCECryptoContext)) {
                throw new EElJCECryptoProviderError("Invalid context");
            }

            TElJCECryptoContext prov = ((TElJCECryptoContext) (context));

            //this call only updates the buffer with data for later signing
            if (prov.FContextType.fpcOrdinal() == 2) {
                {
                    byte[] a = output[0];
                    if ((a != null ? a.length : 0) == 0) {
                        toProcess[0] = 1; //we need to signal caller that something is waiting to be read out, and that if needed, we have to read it out.
                    } else {
                        if (!prov.FInputIsHash || !prov.FRSA) { //signature input goes straight to the signature engine
                            prov.FSignature.update(SBUtils.byteArrayToJByteArray(input), inputPos, inputSize);
                        } else { //signature input is a pre-computed hash
                            int oldSpLen = prov.FSpool != null ? prov.FSpool.length : 0;
                            prov.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(prov.FSpool, new byte[oldSpLen + inputSize], false, true);
                            SBBufferUtils.sbMove(input, inputPos, prov.FSpool, oldSpLen, inputSize);
                        }
                        toProcess[0] = 0;
                    }
                }
            } else {
                throw new EElJCECryptoProviderError("Invalid context");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }


    @Override
    public void verifyUpdate(TElCustomCryptoContext context, byte[] input, int inputPos, int inputSize, byte[][] output,
        int outputPos, int[] toProcess, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressData) {
        try {
            TSBProgressFunc localPrFunc;
            {
                localPrFunc = new TSBProgressFunc();
                progressFunc.fpcDeepCopy(localPrFunc);
            }


            if (!(context instanceof TElJCECryptoContext)) {
                throw new EElJCECryptoProviderError("Invalid context");
            }

            TElJCECryptoContext prov = ((TElJCECryptoContext) (context));
            if (prov.FContextType.fpcOrdinal() == 2) {
                {
                    byte[] a = output[0];
                    if ((a != null ? a.length : 0) == 0) {
                        toProcess[0] = 1; //we need to signal caller that something is waiting to be read out, and that if needed, we have to read it out.
                    } else {
                        prov.FSignature.update(SBUtils.byteArrayToJByteArray(input), inputPos, inputSize);
                        toProcess[0] = 0;
                    }
                }
            } else {
                throw new EElJCECryptoProviderError("Invalid context");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }


    @Override
    public void encryptFinal(TElCustomCryptoContext context, byte[][] output, int outputPos, int[] outputSize,
        TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressData) {
        TSBProgressFunc localPrFunc;
        {
            localPrFunc = new TSBProgressFunc();
            progressFunc.fpcDeepCopy(localPrFunc);
        }


        if (!(context instanceof TElJCECryptoContext)) {
            throw new EElJCECryptoProviderError("Invalid context");
        }

        TElJCECryptoContext prov = ((TElJCECryptoContext) (context));

        int Required = 0;
        switch (prov.FContextType.fpcOrdinal()) {
            case 1:

                //real block cipher

                Required = prov.FCipher.getOutputSize(0);

                {
                    byte[] a = output[0];
                    if ((a != null ? a.length : 0) == 0) {
                        outputSize[0] = Required;
                    } else {
                        if (outputSize[0] < Required) {
                            throw new EElJCECryptoProviderError("Buffer too small");
                        }

                        byte[] encUpdate = null;
                        try {
                            encUpdate = prov.FCipher.doFinal();
                            outputSize[0] = encUpdate != null ? encUpdate.length : 0;
                            SBBufferUtils.sbMove(encUpdate, 0, output[0], outputPos, (encUpdate != null ? encUpdate.length : 0), false);
                        } catch (Throwable e) {
                            throw sneakyThrow(e);
                        }
                    }
                }
                break;
            case 2:
                //RSA: encrypt everything in the spool now
                Required = prov.FCipher.getOutputSize((prov.FSpool != null ? prov.FSpool.length : 0));

                {
                    byte[] a = output[0];
                    if ((a != null ? a.length : 0) == 0) {
                        outputSize[0] = Required;
                    } else {
                        if (outputSize[0] < Required) {
                            throw new EElJCECryptoProviderError("Buffer too small");
                        }

                        try {
                            byte[] encUpdate = prov.FCipher.doFinal(SBUtils.byteArrayToJByteArray(prov.FSpool), 0, (prov.FSpool != null ? prov.FSpool.length : 0));
                            outputSize[0] = encUpdate != null ? encUpdate.length : 0;
                            SBBufferUtils.sbMove(encUpdate, 0, output[0], outputPos, (encUpdate != null ? encUpdate.length : 0), false);
                        } catch (Throwable e) {
                            throw sneakyThrow(e);
                        }
                    }
                }

                break;
            default:
                throw new EElJCECryptoProviderError("Invalid context");
        }
    }


    @Override
    public void decryptFinal(TElCustomCryptoContext context, byte[][] output, int outputPos, int[] outputSize,
        TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressData) {
        TSBProgressFunc localPrFunc;
        {
            localPrFunc = new TSBProgressFunc();
            progressFunc.fpcDeepCopy(localPrFunc);
        }


        if (!(context instanceof TElJCECryptoContext)) {
            throw new EElJCECryptoProviderError("Invalid context");
        }

        TElJCECryptoContext prov = ((TElJCECryptoContext) (context));


        int Required = 0;
        switch (prov.FContextType.fpcOrdinal()) {
            case 1:
                //real block cipher

                Required = prov.FCipher.getOutputSize(0);

                {
                    byte[] a = output[0];
                    if ((a != null ? a.length : 0) == 0) {
                        outputSize[0] = Required;
                    } else {
                        if (outputSize[0] < Required) {
                            throw new EElJCECryptoProviderError("Buffer too small");
                        }

                        byte[] decUpdate = null;
                        try {
                            decUpdate = prov.FCipher.doFinal();
                            outputSize[0] = decUpdate != null ? decUpdate.length : 0;
                            SBBufferUtils.sbMove(decUpdate, 0, output[0], outputPos, (decUpdate != null ? decUpdate.length : 0), false);
                        } catch (Throwable e) {
                            throw sneakyThrow(e);
                        }
                    }
                }
                break;
            case 2:
                //RSA: decrypt everything in the spool now
                Required = prov.FCipher.getOutputSize((prov.FSpool != null ? prov.FSpool.length : 0));

                {
                    byte[] a = output[0];
                    if ((a != null ? a.length : 0) == 0) {
                        outputSize[0] = Required;
                    } else {
                        if (outputSize[0] < Required) {
                            throw new EElJCECryptoProviderError("Buffer too small");
                        }

                        try {
                            byte[] decUpdate = prov.FCipher.doFinal(SBUtils.byteArrayToJByteArray(prov.FSpool), 0, (prov.FSpool != null ? prov.FSpool.length : 0));
                            outputSize[0] = decUpdate != null ? decUpdate.length : 0;
                            SBBufferUtils.sbMove(decUpdate, 0, output[0], outputPos, (decUpdate != null ? decUpdate.length : 0), false);
                        } catch (Throwable e) {
                            throw sneakyThrow(e);
                        }
                    }
                }
                break;
            default:
                throw new EElJCECryptoProviderError("Invalid context");
        }
    }


    final byte[] removeAlgorithmPrefix(byte[] dgst, byte[][] OID, byte[][] params) { //private
        byte[] result = new byte[0];
        TElASN1ConstrainedTag ct = new TElASN1ConstrainedTag();
        TElASN1ConstrainedTag cSub = null;
        TElASN1CustomTag cParams = null;
        TElASN1SimpleTag stAlg = null;
        TElASN1ConstrainedTag ctAlg;
        boolean sp = false;

        try {
            if (!(ct.loadFromBuffer(dgst, 0, (dgst != null ? dgst.length : 0)) && (ct.getCount() == 1))) {
                sp = false;
            } else {
                if (ct.getField(0).checkType((byte)48, true)) {
                    cSub = (TElASN1ConstrainedTag)ct.getField(0);
                    sp = (cSub.getCount() == 2) && cSub.getField(0).checkType((byte) 48, true) &&
                        cSub.getField(1).checkType((byte) 4, false);
                } else {
                    sp = false;
                }
            }

            if (sp) {
                //getting the digest
                stAlg = (TElASN1SimpleTag)cSub.getField(1);
                result = stAlg.getContent();

                //parsing the algorithm selector
                ctAlg = (TElASN1ConstrainedTag)cSub.getField(0);
                if (!(ctAlg.getCount() <= 2) || !ctAlg.getField(0).checkType((byte) 6, false)) {
                    sp = false;
                } else {
                    OID[0] = ((TElASN1SimpleTag)ctAlg.getField(0)).getContent();
                    if (ctAlg.getCount() != 2) {
                        params[0] = new byte[0];
                    } else {
                        cParams = ctAlg.getField(1);
                        byte[][] out0_ = new byte[1][];
                        system.fpc_initialize_array_dynarr(out0_, 0);
                        out0_[0] = params[0];
                        int[] out1_ = new int[1];
                        int[] params_prec = new int[]{0};
                        // first call only reports the required size
                        cParams.saveToBuffer(out0_, params_prec);
                        params[0] = out0_[0];
                        out1_[0] = params_prec[0];
                        params[0] = (byte[]) system.fpc_setlength_dynarr_generic(params[0], new byte[params_prec[0]], false, true);

                        cParams = ctAlg.getField(1);
                        byte[][] out2_ = new byte[1][];
                        system.fpc_initialize_array_dynarr(out2_, 0);
                        out2_[0] = params[0];
                        cParams.saveToBuffer(out2_, out1_);
                        params[0] = out2_[0];
                        params[0] = (byte[]) system.fpc_setlength_dynarr_generic(params[0], new byte[out1_[0]], false, true);
                    }
                }
            }
        } finally {
            {
                Object[] o = new Object[]{ct};
                SBUtils.freeAndNil(o);
                ct = (TElASN1ConstrainedTag) o[0];
            }
        }

        if (!sp) {
            throw new EElJCECryptoProviderError("Bad signature formatting");
        }

        return result;

    }


    @Override
    public void signFinal(TElCustomCryptoContext context, byte[][] output, int outputPos, int[] outputSize,
        TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressData) {
        try {
            TSBProgressFunc localPrFunc;
            {
                localPrFunc = new TSBProgressFunc();
                progressFunc.fpcDeepCopy(localPrFunc);
            }


            if (!(context instanceof TElJCECryptoContext)) {
                throw new EElJCECryptoProviderError("Invalid context");
            }

            TElJCECryptoContext prov = ((TElJCECryptoContext) (context));

            //this call calculates the signature on the previously submitted input, and (depending on whether detach has to be performed) copies it to the output

            if (prov.FContextType.fpcOrdinal() == 2) {
                if (!prov.FInputIsHash || !prov.FRSA) {
                    if ((prov.FBuf != null ? prov.FBuf.length : 0) == 0) {
                        prov.FBuf = prov.FSignature.sign();
                    }
                } else if ((prov.FBuf != null ? prov.FBuf.length : 0) == 0) {
                    //rsa + input is hash
                    Object[] noArgs = new Object[0];
                    boolean mscsp = prov.FSignature.getProvider().getName().equals("SunMSCAPI");
                    if (mscsp) {
                        // SunMSCAPI cannot sign a precomputed hash through the public API,
                        // so the provider's private signHash and convertEndianArray are called via reflection
                        if ((prov.FSignature.getProvider().getVersion() < 1.7)
                            && !SBBufferUtils.compareContent(prov.FHashOID, SBConstants.SB_OID_SHA1)) {

                            String asTmpResult_[] = new String[1];

                            system.fpc_initialize_array_unicodestring(asTmpResult_, 0);
                            asTmpResult_[0] = "";
                            system.fpc_unicodestr_concat(asTmpResult_, "Unsupported hash algorithm: ", SBStrUtils.oidToStr(prov.FHashOID));
                            throw new EElJCECryptoProviderError(asTmpResult_[0]);
                        }

                        Method mGetHCryptParameter = this.findMethod(prov.FKey.getSecretKey(), "getHCryptProvider");
                        long lCryptoProvider = (Long) mGetHCryptParameter.invoke(prov.FKey.getSecretKey(), noArgs);
                        mGetHCryptParameter = this.findMethod(prov.FKey.getSecretKey(), "getHCryptKey");
                        long lCryptKey = (Long) mGetHCryptParameter.invoke(prov.FKey.getSecretKey(), noArgs);

                        Object m = findField(prov.FSignature, "sigSpi").get(prov.FSignature);

                        mGetHCryptParameter = findMethod(m, "signHash");

                        byte[] preparedHash = prov.FSpool;

                        Object o = null;
                        String hashName = "";
                        if (SBBufferUtils.compareContent(prov.FHashOID, SBConstants.SB_OID_MD2)) {
                            hashName = "MD2";
                        } else if (SBBufferUtils.compareContent(prov.FHashOID, SBConstants.SB_OID_MD5)) {
                            hashName = "MD5";
                        } else if (SBBufferUtils.compareContent(prov.FHashOID, SBConstants.SB_OID_SHA1)) {
                            hashName = "SHA-1";
                        } else if (SBBufferUtils.compareContent(prov.FHashOID, SBConstants.SB_OID_SHA256)) {
                            hashName = "SHA-256";
                        } else if (SBBufferUtils.compareContent(prov.FHashOID, SBConstants.SB_OID_SHA384)) {
                            hashName = "SHA-384";
                        } else if (SBBufferUtils.compareContent(prov.FHashOID, SBConstants.SB_OID_SHA512)) {
                            hashName = "SHA-512";
                        } else {
                            String asTmpResult_[] = new String[1];
                            system.fpc_initialize_array_unicodestring(asTmpResult_, 0);
                            asTmpResult_[0] = "";
                            system.fpc_unicodestr_concat(asTmpResult_, "Unsupported hash algorithm: ", SBStrUtils.oidToStr(prov.FHashOID));
                            throw new EElJCECryptoProviderError(asTmpResult_[0]);
                        }

                        if (prov.FSignature.getProvider().getVersion() < 1.7) {
                            try {
                                o = mGetHCryptParameter.invoke(m, new Object[]{
                                    Boolean.FALSE,
                                    SBUtils.byteArrayToJByteArray(preparedHash), preparedHash != null ? preparedHash.length : 0, hashName,
                                    lCryptoProvider, lCryptKey
                                });
                            } catch (IllegalArgumentException ee) {
                                // older signHash variants have no leading boolean argument
                                o = mGetHCryptParameter.invoke(m, new Object[]{
                                    SBUtils.byteArrayToJByteArray(preparedHash), preparedHash != null ? preparedHash.length : 0, hashName,
                                    lCryptoProvider, lCryptKey
                                });
                            }
                        } else {
                            o = mGetHCryptParameter.invoke(m, new Object[]{
                                Boolean.FALSE,
                                SBUtils.byteArrayToJByteArray(preparedHash), preparedHash != null ? preparedHash.length : 0, hashName,
                                lCryptoProvider, lCryptKey
                            });
                        }
                        mGetHCryptParameter = this.findMethod(m, "convertEndianArray");
                        prov.FBuf = (byte[]) mGetHCryptParameter.invoke(m, new Object[]{o});

                    } else {
                        byte[] preparedHash;
                        if (!prov.FUseAlgorithmPrefix) {
                            preparedHash = prov.FSpool;
                        } else {
                            preparedHash = addAlgorithmPrefix(context, prov.FSpool);
                        }

                        prov.FSignature.update(SBUtils.byteArrayToJByteArray(preparedHash));
                        prov.FBuf = prov.FSignature.sign();
                    }
                }

                {
                    byte[] a = output[0];
                    if ((a != null ? a.length : 0) == 0) { //pre-allocation
                        outputSize[0] = (prov.FBuf != null ? prov.FBuf.length : 0);
                        if ((prov.FBuf != null ? prov.FBuf.length : 0) == 0) {
                            outputSize[0] = 1; //we need to signal caller that something is waiting to be read out, and that if needed, we have to read it out.
                        }
                    } else {
                        if ((prov.FBuf != null ? prov.FBuf.length : 0) > outputSize[0]) {
                            throw new EElJCECryptoProviderError("Buffer too small");
                        }

                        outputSize[0] = (prov.FBuf != null ? prov.FBuf.length : 0);
                        SBBufferUtils.sbMove(prov.FBuf, 0, output[0], outputPos, (prov.FBuf != null ? prov.FBuf.length : 0), false);
                        prov.FBuf = new byte[0];
                    }
                }
            } else {
                throw new EElJCECryptoProviderError("Invalid context");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }


    @Override
    public int verifyFinal(TElCustomCryptoContext context, byte[][] output, int outputPos, int[] outputSize,
        TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressData) {
        try {
            int result = 0;
            TSBProgressFunc localPrFunc;
            {
                localPrFunc = new TSBProgressFunc();
                progressFunc.fpcDeepCopy(localPrFunc);
            }


            if (!(context instanceof TElJCECryptoContext)) {
                throw new EElJCECryptoProviderError("Invalid context");
            }

            TElJCECryptoContext prov = ((TElJCECryptoContext) (context));

            //this call verifies the signature calculated on previously submitted input

            if (prov.FContextType.fpcOrdinal() == 2) {
                {
                    byte[] a = output[0];
                    if ((a != null ? a.length : 0) == 0) { //pre-allocation
                        outputSize[0] = 1;
                        result = 3;
                    } else {
                        boolean ch = prov.FSignature.verify(prov.FBuf);
                        if (!ch) {
                            result = 1;
                        }

                        prov.FBuf = new byte[0];
                        outputSize[0] = 0;
                    }
                }
            } else {
                throw new EElJCECryptoProviderError("Invalid context");
            }

            return result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }


    @Override
    public TElCustomCryptoContext hashInit(int algorithm, TElCustomCryptoKey key, TElCPParameters parameters,
        TSBProgressFunc progressFunc, TObject progressData) {
        TElCustomCryptoContext result = null;
        TSBProgressFunc localPrFunc;
        {
            localPrFunc = new TSBProgressFunc();
            progressFunc.fpcDeepCopy(localPrFunc);
        }


        if (!isAlgorithmSupported(algorithm, 0)) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{algorithm}));
        }

        if (!SBConstants.isHashAlgorithm(algorithm) && !SBConstants.isMACAlgorithm(algorithm)) {
            throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported hash algorithm (%d)", new Object[]{algorithm}));
        }

        result = new TElJCECryptoContext(algorithm, 0, key, this, parameters);

        if (SBConstants.isMACAlgorithm(algorithm)) {
            try {
                internalMacInit(result);
            } catch (Throwable e_) {
                Object[] o = new Object[] { result };
                SBUtils.freeAndNil(o);
                result = (TElCustomCryptoContext)o[0];
                throw e_;
            }
        }

        FLock.waitToWrite();
        try {
            FContexts.add_2(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }


    @Override
    public TElCustomCryptoContext hashInit(byte[] algorithmIdentifier, byte[] algorithmParameters, TElCustomCryptoKey key,
        TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressData) {
        TElCustomCryptoContext result = null;
        TSBProgressFunc localPrFunc;
        {
            localPrFunc = new TSBProgressFunc();
            progressFunc.fpcDeepCopy(localPrFunc);
        }


        if (!isAlgorithmSupported(algorithmIdentifier, algorithmParameters, 0)) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(algorithmIdentifier)}));
        }

        int algorithm = SBConstants.getAlgorithmByOID(algorithmIdentifier, true);
        if (!(((SBConstants.isHashAlgorithm(algorithm) || SBConstants.isMACAlgorithm(algorithm))) || (algorithm == 32767))) {
            throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported hash algorithm (%d)", new Object[]{algorithm}));
        }

        result = new TElJCECryptoContext(algorithmIdentifier, algorithmParameters, 0, key, this, parameters);

        if (SBConstants.isMACAlgorithm(algorithm)) {
            try {
                internalMacInit(result);
            } catch (Throwable e_) {
                Object[] o = new Object[] { result };
                SBUtils.freeAndNil(o);
                result = (TElCustomCryptoContext)o[0];
                throw e_;
            }
        }

        FLock.waitToWrite();
        try {
            FContexts.add_2(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }


    @Override
    public void hashUpdate(TElCustomCryptoContext context, byte[] input, int inputPos, int inputSize,
        TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressData) {
        TSBProgressFunc localPrFunc;
        {
            localPrFunc = new TSBProgressFunc();
            progressFunc.fpcDeepCopy(localPrFunc);
        }


        if (!(context instanceof TElJCECryptoContext)) {
            throw new EElJCECryptoProviderError("Invalid context");
        }

        TElJCECryptoContext prov = ((TElJCECryptoContext) (context));

        if ((prov.FContextType.fpcOrdinal() == 3) || (prov.FContextType.fpcOrdinal() == 4)) {
            if (SBConstants.isHashAlgorithm(prov.FAlgorithm)) {
                prov.FHashFunction.update(SBUtils.byteArrayToJByteArray(input), inputPos, inputSize);
            } else if (SBConstants.isMACAlgorithm(prov.FAlgorithm)) {
                prov.FMac.update(SBUtils.byteArrayToJByteArray(input), inputPos, inputSize);
            }
        } else {
            throw new EElJCECryptoProviderError("Invalid context");
        }

    }


    @Override
    public byte[] hashFinal(TElCustomCryptoContext context, TElCPParameters parameters, TSBProgressFunc progressFunc,
        TObject progressData) {
        TSBProgressFunc localPrFunc;
        {
            localPrFunc = new TSBProgressFunc();
            progressFunc.fpcDeepCopy(localPrFunc);
        }


        byte[] result = new byte[0];

        if (!(context instanceof TElJCECryptoContext)) {
            throw new EElJCECryptoProviderError("Invalid context");
        }

        TElJCECryptoContext prov = ((TElJCECryptoContext) (context));

        if ((prov.FContextType.fpcOrdinal() == 3) || (prov.FContextType.fpcOrdinal() == 4)) {
            if (SBConstants.isHashAlgorithm(prov.FAlgorithm)) {
                result = SBBufferUtils.cloneArray(SBUtils.jByteArrayToByteArray(prov.FHashFunction.digest()));
            } else if (SBConstants.isMACAlgorithm(prov.FAlgorithm)) {
                result = SBBufferUtils.cloneArray(SBUtils.jByteArrayToByteArray(prov.FMac.doFinal()));
            }
        } else {
            throw new EElJCECryptoProviderError("Invalid context");
        }

        return result;
    }


    @Override
    public void releaseCryptoContext(TElCustomCryptoContext[] context) {
        if (!(context[0] instanceof TElJCECryptoContext)) {
            throw new EElJCECryptoProviderError("Invalid context");
        }

        FLock.waitToWrite();
        try {
            int cidx = FContexts.indexOf(context[0]);
            if (cidx >= 0) {
                doDestroyObject(context[0]);
                FContexts.removeAt(cidx);
                {
                    Object[] o = new Object[] { context[0] };
                    SBUtils.freeAndNil(o);
                    context[0] = (TElCustomCryptoContext)o[0];
                }
            }
        } finally {
            FLock.done();
        }
    }


    @Override
    public void randomInit(byte[] entropy, int entropyPos, int entropySize, TElCPParameters parameters) {
        throw new EElJCECryptoProviderError("Feature not available");
    }


    final void randomSeedTime() {
        throw new EElJCECryptoProviderError("Feature not available");
    }


    @Override
    public void randomSeed(byte[] buffer, int bufferPos, int bufferSize) {
        throw new EElJCECryptoProviderError("Feature not available");
    }


    @Override
    public void randomGenerate(byte[][] buffer, int bufferPos, int bufferSize) {
        throw new EElJCECryptoProviderError("Feature not available");
    }


    @Override
    public int randomGenerate(int size) {
        throw new EElJCECryptoProviderError("Feature not available");
    }


    @Override
    public TElCustomCryptoProvider getDefaultInstance() {
        return SBCryptoProvJCE.jceCryptoProvider();
    }

    public static void setAsDefault(Class<? extends TElCustomCryptoProvider> selfClass) {
        TElCustomCryptoProvider.setAsDefault(selfClass);
    }

    public static void setAsDefault__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> selfClass) {
        TElCustomCryptoProvider.doSetAsDefault(selfClass, TElJCECryptoProvider.class);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public Provider getJCEProvider() {
        return FJCEProvider; 
    }

    public String getStorePIN() {
        return FStorePIN; 
    }

    public String getStoreType() {
        return FStoreType; 
    }

    public void setJCEProvider(Provider value) {
        FJCEProvider = value; 
    }

    public void setStorePIN(String value) {
        FStorePIN = value; 
    }

    public void setStoreType(String value) {
        FStoreType = value; 
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T)ex;
    }

}
