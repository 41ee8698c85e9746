/*
 * Wraps Java Cryptography Architecture key objects (a public Key and a private or symmetric Key)
 * behind the TElCustomCryptoKey interface. An integer algorithm identifier decides whether each
 * method treats them as RSA, DSA, symmetric or MAC keys. Keys come in through generate, setValue
 * or the setters, and leave through exportPublic (RSA only), getKeyProp, clone and persistentiate,
 * which writes them into a java.security.KeyStore of type FStoreType. reset sets the shared state
 * to defaults and is called by the constructors taking a provider, Destroy, clearPublic and
 * generate; generate saves the identifier before calling it and restores it afterwards. Attribute,
 * mode, import, secret-export and preparation operations throw EElJCECryptoProviderError
 * unconditionally.
 */
package obnorix.Base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.PKI.TElX509CertificateEx;

/**
 * Holds at most one public Key and one secret Key, and FAlgorithm decides how the methods read
 * them. The stored objects must therefore match the identifier, or the casts in getBits,
 * exportPublic and getKeyProp fail with ClassCastException.
 */
public class TElJCECryptoKey extends TElCustomCryptoKey {
    /**
     * Public half of an asymmetric pair; generate leaves it null for symmetric and MAC keys.
     */
    protected Key FPublicKey;
    /**
     * Private key of a pair, or the symmetric or MAC key itself; this is the object persistentiate
     * stores as the entry.
     */
    protected Key FSecretKey;
    /**
     * Algorithm identifier; reset sets it to 32767, and only generate, the three-argument
     * constructor and changeAlgorithm set other values.
     */
    protected int FAlgorithm;
    /**
     * Passed as the raw flag to SBRSA.encodePublicKey in exportPublic's second pass, and read and
     * written through the RSA_RAWKEY property.
     */
    protected boolean FRawPublicKey;
    /**
     * True after reset and after a successful persistentiate, false after generate; reported by
     * getIsPersistent.
     */
    protected boolean FPersistent;
    protected byte[] FIV;
    /**
     * Password for the key entry persistentiate writes; set through the KEYPASSPHRASE property and
     * emptied by reset.
     */
    protected String FPassphrase;
    /**
     * KeyStore type name that persistentiate passes to KeyStore.getInstance.
     */
    protected String FStoreType;
    /**
     * Hash OID returned for the HASH_ALGORITHM property; reset sets it from SB_OID_SHA1.
     */
    protected byte[] FHashOID;

    public Key getPublicKey()
    {
        return FPublicKey;
    }

    public void setPublicKey(Key value)
    {
        FPublicKey = value;
    }

    public Key getSecretKey()
    {
        return FSecretKey;
    }

    public void setSecretKey(Key value)
    {
        FSecretKey = value;
    }

    public String getStoreType()
    {
        return FStoreType;
    }

    public void setStoreType(String value)
    {
        FStoreType = value;
    }

    /**
     * Resets to defaults and selects the PKCS11 store type; the algorithm stays at reset's value
     * until changeAlgorithm or generate replaces it.
     */
    public TElJCECryptoKey(TElCustomCryptoProvider provider_ptr) 
    {
        super(provider_ptr);
        reset();
        FStoreType = "PKCS11";
    }

    /**
     * Unlike the one-argument form, this takes both the algorithm identifier and the store type
     * from the caller, after reset has set the other defaults.
     */
    public TElJCECryptoKey(TElCustomCryptoProvider provider_ptr, int algorithm, String storeType) 
    {
        super(provider_ptr);
        reset();
        FAlgorithm = algorithm;
        FStoreType = storeType;
    }

    @Override
    public void Destroy() {
        reset();
        super.Destroy();
    }

    @Override
    public String getKeyHandle() {
        // Throws unconditionally, as do the attribute, update and commit methods below.
        throw new EElJCECryptoProviderError("Feature not available");
    }

    @Override
    public byte[] getKeyAttribute(byte[] attribute, TSBBoolean success, byte[] addInfo) {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    @Override
    public void setKeyAttribute(byte[] attribute, byte[] keyValue, boolean modifiable) {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    @Override
    public void update(TElCPParameters cp) {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    @Override
    public void commit(TElCPParameters cp) {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    @Override
    public boolean getIsPublic() {
        // Only FPublicKey is checked, and generate leaves it null for symmetric and MAC keys, so
        // those keys never count as public.
        return FPublicKey != null && FPublicKey instanceof PublicKey;
    }

    @Override
    public boolean getIsSecret() {
        // A private key from a pair and a symmetric key both count as secret.
        return FSecretKey != null &&
                (FSecretKey instanceof PrivateKey || FSecretKey instanceof SecretKey);
    }

    @Override
    public boolean getIsExportable() {
        // Exportable exactly when no private or symmetric key is held; a key carrying only a
        // public Key reports true.
        return !getIsSecret();
    }

    @Override
    public int getBits() {
        // Derives the size from the key objects: RSA modulus bit length, DSA prime p bit length,
        // symmetric or MAC encoded length times eight, and 0 for anything else.
        int state = FAlgorithm;
        // RSA algorithm identifiers
        if (state == 29697 || (state >= 0 && state <= 3) || (state >= 8 && state <= 10))
            return ((RSAPublicKey)FPublicKey).getModulus().bitLength();
        // DSA algorithm identifiers
        else if (state == 29698 || state == 4 || state == 5)
            return ((DSAPublicKey)FPublicKey).getParams().getP().bitLength();
        else
        {
            if (SBConstants.isSymmetricKeyAlgorithm(FAlgorithm) || SBConstants.isMACAlgorithm(FAlgorithm))
            {
                byte[] value = FSecretKey.getEncoded();
                // Byte length shifted into bits: a 16-byte AES key gives 16 << 3 = 128, and a key
                // whose getEncoded returns null reports 0.
                return (value == null ? 0 : value.length) << 3;
            }
            else
                return 0;
        }
    }

    @Override
    public int getMode() {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    @Override
    public void setMode(int value) {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    @Override
    public void setIV(byte[] value) {
        FIV = SBBufferUtils.cloneArray(value);
    }

    @Override
    public byte[] getValue() {
        throw new EElJCECryptoProviderError("Unsupported feature");
    }

    @Override
    public void setValue(byte[] value) {
        // Only symmetric and MAC algorithms accept raw key bytes. The bytes are wrapped in a
        // SecretKeySpec, which getIsSecret, getBits and the secret branch of persistentiate then
        // use.
        if (SBConstants.isSymmetricKeyAlgorithm(FAlgorithm) || SBConstants.isMACAlgorithm(FAlgorithm))
            FSecretKey = new SecretKeySpec(SBUtils.byteArrayToJByteArray(value), "");
        else
            throw new EElJCECryptoProviderError("Unsupported feature");
    }

    @Override
    public void reset() {
        // Also resets FAlgorithm, which is why generate saves the identifier before calling this.
        FPublicKey = null;
        FSecretKey = null;
        FAlgorithm = 32767;
        FHashOID = TByteArrayConst.assign(SBConstants.SB_OID_SHA1);
        FRawPublicKey = false;
        FPersistent = true;
        FPassphrase = "";
        FIV = new byte[0];
    }

    @Override
    public void generate(int bits, TElCPParameters cp, TSBProgressFunc progressFunc, TObject tag) {
        try
        {
            progressFunc.fpcDeepCopy(new TSBProgressFunc());
            // Saved before reset overwrites FAlgorithm, and restored at the end only on success;
            // after any failure the key is empty and carries reset's identifier.
            int state = FAlgorithm;
            reset();

            if (SBConstants.isSymmetricKeyAlgorithm(state) || SBConstants.isMACAlgorithm(state))
            {
                KeyGenerator keyGen = null;
                switch (state)
                {
                    case 28673:
                        if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null)
                            keyGen = KeyGenerator.getInstance("ARCFOUR");
                        else
                            keyGen = KeyGenerator.getInstance("ARCFOUR", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
                        // bits sets the key length for this algorithm.
                        keyGen.init(bits);
                        break;
                    case 28674:
                        if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null)
                            keyGen = KeyGenerator.getInstance("DES");
                        else
                            keyGen = KeyGenerator.getInstance("DES", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
                        // No init call here, so the generator's default DES size applies and bits
                        // is not used; the same holds for DESede and every Hmac case.
                        break;
                    case 28675:
                        if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null)
                            keyGen = KeyGenerator.getInstance("DESede");
                        else
                            keyGen = KeyGenerator.getInstance("DESede", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
                        break;
                    case 28677:
                    case 28678:
                    case 28679:
                        // Three identifiers share one AES generator; only bits sets the length, so
                        // 256 yields a 32-byte key.
                        if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null)
                            keyGen = KeyGenerator.getInstance("AES");
                        else
                            keyGen = KeyGenerator.getInstance("AES", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
                        keyGen.init(bits);
                        break;
                    case 28688:
                        if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null)
                            keyGen = KeyGenerator.getInstance("Blowfish");
                        else
                            keyGen = KeyGenerator.getInstance("Blowfish", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
                        keyGen.init(bits);
                        break;
                    case 29441:
                        if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null)
                            keyGen = KeyGenerator.getInstance("HmacSHA1");
                        else
                            keyGen = KeyGenerator.getInstance("HmacSHA1", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
                        break;
                    case 29443:
                        if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null)
                            keyGen = KeyGenerator.getInstance("HmacSHA256");
                        else
                            keyGen = KeyGenerator.getInstance("HmacSHA256", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
                        break;
                    case 29444:
                        if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null)
                            keyGen = KeyGenerator.getInstance("HmacSHA384");
                        else
                            keyGen = KeyGenerator.getInstance("HmacSHA384", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
                        break;
                    case 29445:
                        if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null)
                            keyGen = KeyGenerator.getInstance("HmacSHA512");
                        else
                            keyGen = KeyGenerator.getInstance("HmacSHA512", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
                        break;
                    case 29446:
                        if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null)
                            keyGen = KeyGenerator.getInstance("HmacMD5");
                        else
                            keyGen = KeyGenerator.getInstance("HmacMD5", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
                        break;
                    default:
                        throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Integer.valueOf(state)}));
                }
                // Only FSecretKey is set; FPublicKey stays null from reset.
                FSecretKey = keyGen.generateKey();
                // A freshly generated key lives only in memory until persistentiate stores it.
                FPersistent = false;
            }
            else
            {
                KeyPairGenerator keyGen;
                if (state == 29697 || (state >= 0 && state <= 3) || (state >= 8 && state <= 10))
                {
                    if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null)
                        keyGen = KeyPairGenerator.getInstance("RSA");
                    else
                        keyGen = KeyPairGenerator.getInstance("RSA", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
                }
                else
                {
                    if (state == 29698 || state == 4 || state == 5)
                    {
                        if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null)
                            keyGen = KeyPairGenerator.getInstance("DSA");
                        else
                            keyGen = KeyPairGenerator.getInstance("DSA", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
                    }
                    else
                        throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Integer.valueOf(state)}));            
                }

                // bits becomes the RSA modulus or DSA prime length that getBits later reports.
                keyGen.initialize(bits);

                KeyPair keyPair = keyGen.generateKeyPair();
                FPublicKey = keyPair.getPublic();
                FSecretKey = keyPair.getPrivate();
                FPersistent = false;
            }
            FAlgorithm = state;
        }
        catch (Throwable t)
        {
            // Checked JCA exceptions such as NoSuchAlgorithmException pass through unchanged and
            // undeclared via rethrow.
            throw rethrow(t);
        }
    }

    @Override
    public void importPublic(byte[] buffer, int offset, int size, TElCPParameters cp) {
        throw new EElJCECryptoProviderError("Unsupported feature");
    }

    @Override
    public void importSecret(byte[] buffer, int offset, int size, TElCPParameters cp) {
        throw new EElJCECryptoProviderError("Unsupported feature");
    }

    @Override
    public void exportPublic(byte[][] buffer, int offset, int[] size, TElCPParameters cp) {
        int state = FAlgorithm; 
        if (!(state == 29697 || (state >= 0 && state <= 3) || (state >= 8 && state <= 10)))
            throw new EElJCECryptoProviderError("Unsupported feature");

        // The leading sign byte is stripped, so the modulus and exponent are plain unsigned
        // big-endian values.
        byte[] m = toSBB(((RSAPublicKey)FPublicKey).getModulus());
        byte[] e = toSBB(((RSAPublicKey)FPublicKey).getPublicExponent());
        byte[] c = SBUtils.emptyArray();
        byte[] oid = TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION);

        byte[][] c_ptr = new byte[1][];
        system.fpc_initialize_array_dynarr(c_ptr, 0);
        c_ptr[0] = c;
        int[] size_ptr = new int[1];
        size_ptr[0] = 0;

        // First pass only determines the required buffer size
        SBRSA.encodePublicKey(m, e, oid, c_ptr, size_ptr, false);
        // Sizes c to the length the first pass reported, so the second pass has room to write.
        c = (byte[])system.fpc_setlength_dynarr_generic(c_ptr[0], new byte[size_ptr[0]], false, true);

        oid = TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION);

        c_ptr = new byte[1][];
        system.fpc_initialize_array_dynarr(c_ptr, 0);
        c_ptr[0] = c;
        // The real encoding pass, raw or not per FRawPublicKey; the size it reports trims c on the
        // next line.
        if (!SBRSA.encodePublicKey(m, e, oid, c_ptr, size_ptr, FRawPublicKey))
            throw new EElCryptoKeyError("Internal error");

        c = (byte[])system.fpc_setlength_dynarr_generic(c_ptr[0], new byte[size_ptr[0]], false, true);

        if (size[0] != 0)
        {
            // Checked before any copying: a capacity of 100 for a 300-byte encoding throws and
            // leaves buffer[0] untouched.
            if ((c == null ? 0 : c.length) > size[0])
                throw new EElCryptoKeyError("Buffer too small");
            size[0] = c == null ? 0 : c.length;
            SBBufferUtils.sbMove(c, 0, buffer[0], offset, size[0]);
        }
        else
            size[0] = c == null ? 0 : c.length;
    }

    @Override
    public void exportSecret(byte[][] buffer, int offset, int[] size, TElCPParameters cp) {
        throw new EElJCECryptoProviderError("Unsupported feature");
    }

    @Override
    public TElCustomCryptoKey clone(TElCPParameters cp) {
        // The new key comes from the provider's createKey for the same algorithm and must be a
        // TElJCECryptoKey for the casts below. It shares the same Key objects, and the IV goes
        // through cloneArray; other fields keep whatever createKey set.
        TElCustomCryptoKey result = getCryptoProvider().createKey(FAlgorithm, 0, cp);
        ((TElJCECryptoKey)result).FIV = SBBufferUtils.cloneArray(FIV);
        ((TElJCECryptoKey)result).FPublicKey = FPublicKey;
        ((TElJCECryptoKey)result).FSecretKey = FSecretKey;
        return result;
    }

    @Override
    public boolean equals(TElCustomCryptoKey value, boolean publicPartOnly, TElCPParameters cp) {
        // Key objects are compared by reference and the IV by content. A clone therefore matches
        // its source, while two separately built keys with equal material do not; a value that is
        // not a TElJCECryptoKey gives false.
        if (!(value instanceof TElJCECryptoKey))
            return false;
        TElJCECryptoKey key = (TElJCECryptoKey)value;
        boolean result = key.getAlgorithm() == getAlgorithm() &&
            key.getPublicKey() == FPublicKey &&
            SBBufferUtils.compareMem(FIV, key.FIV);
        // With publicPartOnly the secret key is ignored, so the result of clonePublic equals its
        // source in that mode.
        if (!publicPartOnly)
            result = result && key.getSecretKey() == FSecretKey;
        return result;
    }

    @Override
    public TElCustomCryptoKey clonePublic(TElCPParameters cp) {
        // Returns a clone without the secret key reference.
        TElCustomCryptoKey result = clone(cp);
        ((TElJCECryptoKey)result).FSecretKey = null;
        return result;
    }

    @Override
    public void clearPublic() {
        // Clears all state, including the secret key, as the built-in keys do: a private key
        // cannot be used without its public part.
        reset();
    }

    /**
     * Converts BigInteger to SBB, taking into account its sign.
     */
    protected final byte[] toSBB(BigInteger bigint)
    {
        byte[] result = SBUtils.emptyArray();
        // toByteArray is two's-complement big-endian and adds a leading zero byte when the top bit
        // is set; that byte is dropped. 255 gives {0x00,0xFF} and returns {0xFF}, while 1 gives
        // {0x01} unchanged.
        byte[] arr = bigint.toByteArray();
        if ((arr == null ? 0 : arr.length) != 0)
        {
            // The length test keeps a lone zero byte, so zero encodes as {0x00} rather than an
            // empty array.
            if (arr[0] == 0 && (arr == null || arr.length != 1))
            {
                result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[(arr == null ? 0 : arr.length) - 1], false, true);
                SBBufferUtils.sbMove(arr, 1, result, 0, (result == null ? 0 : result.length), false);
            }
            else
            {
                result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[(arr == null ? 0 : arr.length)], false, true);
                SBBufferUtils.sbMove(arr, 0, result, 0, (result == null ? 0 : result.length), false);
            }
        }
        return result;
    }

    /**
     * Inverse of toSBB: a zero byte is prefixed when the first byte is nonzero so BigInteger reads
     * the value as positive, turning {0xFF} into {0x00,0xFF} = 255. It needs at least one byte,
     * because sbb[0] is read first.
     */
    protected final BigInteger toJava(byte[] sbb)
    {
        byte[] result = new byte[0];
        if ((sbb[0] & 0xff) != 0)
        {
            result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[(sbb == null ? 0 : sbb.length) + 1], false, true);
            result[0] = 0;
            SBBufferUtils.sbMove(sbb, 0, result, 1, sbb == null ? 0 : sbb.length);
            return new BigInteger(SBUtils.byteArrayToJByteArray(result));
        }
        else
            return new BigInteger(SBUtils.byteArrayToJByteArray(sbb));

    }

    @Override
    public byte[] getKeyProp(byte[] propName, byte[] defaultValue) {
        // Property names are matched by content, and an unknown name returns defaultValue
        // unchanged. The RSA and DSA branches cast FPublicKey, so they need a key of that family.
        byte[] result = defaultValue;
        TByteArrayConst keyFormat = new TByteArrayConst();
        TByteArrayConst.assign("X.509").fpcDeepCopy(keyFormat);
        // The key format is reported as X.509 whatever the algorithm.
        if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_KEYFORMAT))
            result = TByteArrayConst.assign(keyFormat);
        else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_RSA_M))
            result = toSBB(((RSAPublicKey)FPublicKey).getModulus());
        else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_RSA_E))
            result = toSBB(((RSAPublicKey)FPublicKey).getPublicExponent());
        else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_P))
            result = toSBB(((DSAKey)FPublicKey).getParams().getP());
        else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_Q))
            result = toSBB(((DSAKey)FPublicKey).getParams().getQ());
        else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_G))
            result = toSBB(((DSAKey)FPublicKey).getParams().getG());
        else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_Y))
            result = toSBB(((DSAPublicKey)FPublicKey).getY());
        else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_QBITS))
        {
            byte[] q = toSBB(((DSAKey)FPublicKey).getParams().getQ());
            // The Q bit size is the unsigned byte length times eight, so a 20-byte q gives 160.
            result = SBCryptoProvUtils.getBufferFromInteger((q == null ? 0 : q.length) << 3);
        }
        else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))
            result = FHashOID;
        else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_RSA_RAWKEY))
            result = SBCryptoProvUtils.getBufferFromBool(FRawPublicKey);
        return result;
    }

    @Override
    public void setKeyProp(byte[] propName, byte[] propValue) {
        // Unrecognised property names are ignored. The passphrase set here is the one
        // persistentiate uses to protect the key entry.
        if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_RSA_RAWKEY))
            FRawPublicKey = SBCryptoProvUtils.getBoolFromBuffer(propValue, false);
        else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_KEYPASSPHRASE))
            FPassphrase = SBUtils.stringOfBytes(propValue);
        else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))
            FHashOID = SBStrUtils.sbCopy(propValue);
    }

    @Override
    public boolean asyncOperationFinished() {
        return false;
    }

    @Override
    public void prepareForEncryption(boolean usePublic) {
        throw new EElJCECryptoProviderError("Unsupported feature");
    }

    @Override
    public void prepareForSigning(boolean usePublic) {
        throw new EElJCECryptoProviderError("Unsupported feature");
    }

    @Override
    public void cancelPreparation() {
    }

    @Override
    public void persistentiate(TElCPParameters cp) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        if (!(getCryptoProvider() instanceof TElJCECryptoProvider))
            throw new EElJCECryptoProviderError("Invalid cryptographic provider");

        KeyStore keyStore;

        if (SBConstants.isPublicKeyAlgorithm(FAlgorithm))
        {
            TElPublicKeyMaterial keyMaterial = null;
            // A KeyStore private-key entry needs a certificate chain, and this certificate
            // supplies one carrying the public key.
            TElX509CertificateEx certificate = new TElX509CertificateEx();
            try
            {
                certificate.setCryptoProvider(getCryptoProvider());

                int keyType = 0;
                if (FAlgorithm == 29697 || (FAlgorithm >= 0 && FAlgorithm <= 3) || (FAlgorithm >= 8 && FAlgorithm <= 10))
                {
                    keyType = 0;
                    keyMaterial = new TElRSAKeyMaterial();
                }
                else if (FAlgorithm == 29698 || FAlgorithm == 4 || FAlgorithm == 5)
                {
                    keyType = 4;
                    keyMaterial = new TElDSAKeyMaterial();
                }

                // Hands this key to the material that the certificate is built and signed with.
                keyMaterial.assignCryptoKey(this);

                {
                    String[] rdn_ptr0 = new String[1];
                    system.fpc_initialize_array_unicodestring(rdn_ptr0, 0);
                    rdn_ptr0[0] = "";
                    // The alias and common name are the prefix followed by the current time in
                    // milliseconds.
                    system.fpc_unicodestr_concat(rdn_ptr0, "SBBPubKey", SBStrUtils.intToStr(SBDateUtils.now().getTime()));
                    String rdn = rdn_ptr0[0];
                    certificate.setKeyMaterial(keyMaterial);
                    certificate.setPreserveKeyMaterial(true);
                    // The serial number is the decimal text of System.nanoTime, taken as bytes.
                    certificate.setSerialNumber(SBUtils.bytesOfString(SBStrUtils.intToStr(System.nanoTime())));
                    certificate.setValidFrom(SBDateUtils.now());
                    // Valid from now for 3660 days.
                    certificate.setValidTo(SBDateUtils.addDays(SBDateUtils.now(), 3660L));

                    {
                        // Issuer and subject get the same CN, so the certificate caGenerate
                        // produces is self-issued.
                        TElRelativeDistinguishedName rdn_ptr1 = certificate.getIssuerRDN();
                        String[] rdn_ptr2 = new String[1];
                        system.fpc_initialize_array_unicodestring(rdn_ptr2, 0);
                        rdn_ptr2[0] = "";
                        system.fpc_unicodestr_concat(rdn_ptr2, "CN=", rdn);
                        rdn_ptr1.loadFromDNString(rdn_ptr2[0], true);
                    }

                    {
                        TName name_ptr = new TName();
                        certificate.getIssuerName().fpcDeepCopy(name_ptr);
                        name_ptr.CommonName = rdn;
                    }

                    {
                        TElRelativeDistinguishedName rdn_ptr3 = certificate.getSubjectRDN();
                        String[] rdn_ptr4 = new String[1];
                        system.fpc_initialize_array_unicodestring(rdn_ptr4, 0);
                        rdn_ptr4[0] = "";
                        system.fpc_unicodestr_concat(rdn_ptr4, "CN=", rdn);
                        rdn_ptr3.loadFromDNString(rdn_ptr4[0], true);
                    }

                    {
                        TName name_ptr1 = new TName();
                        certificate.getSubjectName().fpcDeepCopy(name_ptr1);
                        name_ptr1.CommonName = rdn;
                    }
                    // The second argument is derived from getBits(), e.g. an RSA key reporting
                    // 2048 bits gives 2048 / 32 = 64.
                    certificate.caGenerate(keyType, (getBits()/32));

                    // Round-trips the encoded certificate through the JCA CertificateFactory to
                    // get the java.security.cert.Certificate type that KeyStore accepts.
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    certificate.saveToStream(os);
                    ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    Certificate x509 = cf.generateCertificate(is);

                    if (((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null)
                        keyStore = KeyStore.getInstance(FStoreType);
                    else
                        keyStore = KeyStore.getInstance(FStoreType, ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
                    // No stream is read. The PIN comes from the provider, whereas FPassphrase
                    // protects only the entry.
                    keyStore.load(null, ((TElJCECryptoProvider) getCryptoProvider()).getStorePIN().toCharArray());
                    char[] passw = FPassphrase.toCharArray();
                    // The chain holds only the generated certificate.
                    keyStore.setKeyEntry(rdn, FSecretKey, passw, new Certificate[] {x509});
                }
                // Reached only when the store accepted the entry.
                FPersistent = true;
            }
            finally
            {
                // Runs on success and on failure; only the helper objects are freed, not the Key
                // objects.
                if (keyMaterial != null)
                {
                    TElPublicKeyMaterial[] materialRef = new TElPublicKeyMaterial[]{ keyMaterial };
                    SBUtils.freeAndNil(materialRef);
                    keyMaterial = materialRef[0];
                }
                {
                    TElX509CertificateEx[] certificateRef = new TElX509CertificateEx[]{ certificate };
                    SBUtils.freeAndNil(certificateRef);
                    certificate = certificateRef[0];
                }
            }
        }
        else
        {
            // The cast needs FSecretKey to be a SecretKey, which holds for keys from generate and
            // setValue.
            KeyStore.SecretKeyEntry entry = new KeyStore.SecretKeyEntry((SecretKey)FSecretKey);
            char[] password = FPassphrase.toCharArray();
            KeyStore.ProtectionParameter param;
            // An empty passphrase stores the entry with a null protection parameter.
            if (password == null || password.length <= 0)
                param = null;
            else
                param = new KeyStore.PasswordProtection(password);
            String[] rdn_ptr = new String[1];
            system.fpc_initialize_array_unicodestring(rdn_ptr, 0);
            rdn_ptr[0] = "";
            system.fpc_unicodestr_concat(rdn_ptr, "SBBSymKey", SBStrUtils.intToStr(SBDateUtils.now().getTime()));
            String rdn = rdn_ptr[0];

            if (((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null)
                keyStore = KeyStore.getInstance(FStoreType);
            else
                keyStore = KeyStore.getInstance(FStoreType, ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());

            keyStore.load(null, ((TElJCECryptoProvider) getCryptoProvider()).getStorePIN().toCharArray());
            password = FPassphrase.toCharArray();

            keyStore.setEntry(rdn, entry, param);
            FPersistent = true;
        }
    }

    public static TElJCECryptoKey create(Class<? extends TElCustomCryptoKey> _Self, TElCustomCryptoProvider provider_ptr)
    {
        CreateProcVar classMethod = new CreateProcVar();
        new CreateProcVar(_Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(classMethod);
        return classMethod.invoke(provider_ptr);
    }

    public static TElJCECryptoKey create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoKey> _Self, TElCustomCryptoProvider provider_ptr) 
    {
        return new TElJCECryptoKey(provider_ptr);
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElJCECryptoKey() 
    {
    }

    @Override
    public TElCustomCryptoKeyContainer getKeyContainer() {
        return null;
    }

    @Override
    public void changeAlgorithm(int newAlgorithm) {
        FAlgorithm = newAlgorithm;
    }

    @Override
    public void clearSecret() {
        FSecretKey = null;
    }

    @Override
    public int getAlgorithm() {
        return FAlgorithm;
    }

    @Override
    public byte[] getIV() {
        return FIV;
    }

    @Override
    public boolean getIsPersistent() {
        return FPersistent;
    }

    @Override
    public boolean getIsValid() {
        return true;
    }

    public static void fpc_init_typed_consts_helper() 
    {
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates as it is; the
        // RuntimeException return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }

    /**
     * Typed wrapper that create uses to call the resolved method and cast its result.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar() {}

        public CreateProcVar(Object o, String s, Class[] cs) {
            super(o, s, cs);
        }

        public CreateProcVar(TMethod method) {
            super(method);
        }

        public final TElJCECryptoKey invoke(TElCustomCryptoProvider provider) {
            // Passes only the provider as an argument, and the result must be a TElJCECryptoKey or
            // the cast fails.
            return (TElJCECryptoKey) invokeObjectFunc(new Object[]{provider});
        }
    }

}
