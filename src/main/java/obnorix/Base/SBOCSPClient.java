/*
 * Provides helpers for OCSP messages: digests of an issuer name and a public key, DER sequences
 * for extensions and hash algorithm identifiers, and detached signatures made with a certificate's
 * key material. Each helper creates its own ASN.1 tag, hash or crypto object, uses it and frees it
 * through SBUtils. No state passes between calls except two statics: a lazily created, globally
 * registered client manager and a settable hash algorithm number. Variable-length outputs are
 * obtained in two passes, a sizing call followed by a filling call into a buffer of the reported
 * size. The getOCSPCertID overloads return their two digests through one-element array parameters.
 */
package obnorix.Base;

import java.util.Arrays;

public final class SBOCSPClient
{
    static final String SInternalOCSPSerializationError = "Internal OCSP serialization error";
    static final String SUnsupportedSignatureAlgorithm = "Unsupported signature algorithm";
    static final String SInvalidSingleResponse = "Invalid single OCSP response";
    static final String SInvalidOCSPResponse = "Invalid OCSP response";
    /**
     * Option values that sit in separate bits, so they can be OR-ed together into one int option
     * set.
     */
    public static int ocoIncludeVersion = 0x00000001;
    public static int ocoIncludeSupportedResponseTypes = 0x00000002;
    /**
     * Shared value read by getOCSPHashAlgorithm and replaced by setOCSPHashAlgorithm; as a plain
     * static, a change is seen by every later caller in the process.
     */
    static int G_OCSPHashAlgorithm = 28929;
    /**
     * Created once under the global lock by initializeOCSPClientManager and then handed out by
     * ocspClientManagerAddRef.
     */
    static TElOCSPClientManager G_OCSPClientManager ;
    static {
        // Runs at class load, so the manager already exists when any static method of this class
        // is first used.
        SBOCSPClient.ocspClientManagerAddRef();
    }
    /**
     * Hashes the DER encoding of the certificate's issuer name with the hash named by the
     * AHashAlgorithm OID bytes; the name is first written into a constrained tag, and the tag is
     * then serialized in two passes.
     */
    static final byte[] issuerNameHash(TElX509Certificate ACertificate, byte[] AHashAlgorithm)
    {
        byte[] Result;
        {
            TElASN1ConstrainedTag Tag;
            Tag = TElASN1ConstrainedTag.createInstance();
            ACertificate.getIssuerRDN().saveToTag(Tag);
            byte[] Name;
            {
                byte[][] Temp;
                Temp = new byte[1][];
                Temp[0] = new byte[0];
                int[] TempSize;
                TempSize = new int[1];
                TempSize[0] = 0;
                // the first call only reports the required buffer size
                Tag.saveToBuffer(Temp, TempSize);
                // Grows the buffer to the size reported by the first pass, so the second pass has
                // room to write the encoding.
                Temp[0] = Arrays.copyOf(Temp[0], TempSize[0]);
                Tag.saveToBuffer(Temp, TempSize);
                // Keeps only the bytes the second pass reports as written.
                Name = Arrays.copyOf(Temp[0], TempSize[0]);
            }
            TElHashFunction Hash;
            Hash = new TElHashFunction(AHashAlgorithm, (TElCustomCryptoProvider)null);
            try
            {
                Hash.update(Name, 0, Name.length);
                Result = Hash.finish();
            }
            finally
            {
                // Freed in finally, so a failing update or finish does not leave the hash object
                // alive.
                Object[] HashRef = {Hash};
                SBUtils.freeAndNil(HashRef);
            }
            // Releases the encoded name and then the tag once the digest is done.
            byte[][] NameRef = {Name};
            SBUtils.releaseArray(NameRef);
            Object[] TagRef = {Tag};
            SBUtils.freeAndNil(TagRef);
        }
        return Result;
    }
    /**
     * Hashes the certificate's public key blob, fetched in a single call, with the hash named by
     * AHashAlgorithm; a null blob is hashed as zero bytes, which gives the digest of empty input.
     */
    static final byte[] publicKeyHash(TElX509Certificate ACertificate, byte[] AHashAlgorithm)
    {
        byte[] Result;
        {
            byte[] Key;
            {
                byte[][] Temp;
                Temp = new byte[1][];
                ACertificate.getPublicKeyBlob(Temp);
                Key = Temp[0];
            }
            TElHashFunction Hash;
            Hash = new TElHashFunction(AHashAlgorithm, (TElCustomCryptoProvider)null);
            try
            {
                Hash.update(Key, 0, Key != null ? Key.length : 0);
                Result = Hash.finish();
            }
            finally
            {
                Object[] HashRef = {Hash};
                SBUtils.freeAndNil(HashRef);
            }
            byte[][] KeyRef = {Key};
            SBUtils.releaseArray(KeyRef);
        }
        return Result;
    }
    /**
     * Encodes an extension as a SEQUENCE of its OID and its value. With AEncodingTagClass 0 the
     * value bytes are inserted unchanged, so they must already be DER. Any other number wraps them
     * as a primitive whose tag byte is that number; the byte cast keeps only its low 8 bits, so
     * 0x104 becomes 0x04.
     */
    static final byte[] writeExtension(byte[] AOID, byte[] AValue, int AEncodingTagClass)
    {
        byte[] Result;
        {
            byte[][] Vals;
            Vals = new byte[2][];
            Vals[0] = SBASN1.writeOID(AOID);
            if (AEncodingTagClass == 0)
            {
                Vals[1] = AValue;
            }
            else
            {
                Vals[1] = SBASN1.writePrimitive((byte)AEncodingTagClass, AValue);
            }
            Result = SBASN1.writeArraySequence(Vals);
        }
        return Result;
    }
    /**
     * Builds an algorithm identifier SEQUENCE of the hash OID followed by an explicit NULL
     * parameter.
     */
    static final byte[] writeHashAlgorithm(byte[] AHashAlgorithm)
    {
        byte[] Result;
        {
            byte[][] Vals;
            Vals = new byte[2][];
            Vals[0] = SBASN1.writeOID(AHashAlgorithm);
            Vals[1] = SBASN1.writeNULL();
            Result = SBASN1.writeArraySequence(Vals);
        }
        return Result;
    }
    /**
     * Signs AData with the key material of ACertificate, using the algorithm with id
     * ASignatureAlgorithm, and returns the detached signature. The result is an empty array when
     * the factory has no implementation for that id.
     */
    static final byte[] calculateSignature(byte[] AData, int ASignatureAlgorithm, TElX509Certificate ACertificate)
    {
        byte[] Result;
        {
            int Tag;
            Result = new byte[0];
            TElPublicKeyCryptoFactory Factory;
            // The factory is needed only to create the crypto object, so it is freed right after
            // createInstance, whether or not that call succeeds.
            Factory = new TElPublicKeyCryptoFactory(null);
            TElPublicKeyCrypto Crypto;
            try
            {
                Crypto = Factory.createInstance(ASignatureAlgorithm);
            }
            finally
            {
                Object[] FactoryRef = {Factory};
                SBUtils.freeAndNil(FactoryRef);
            }
            if (Crypto != null)
            {
                try
                {
                    // The input is the raw data, so the crypto object hashes it itself before
                    // signing.
                    Crypto.setInputIsHash(false);
                    // Each branch casts the certificate's key material to the type its crypto
                    // class expects. A certificate whose key does not match the chosen algorithm
                    // fails here with ClassCastException. The RSA branch also switches on the
                    // algorithm prefix.
                    if (Crypto instanceof TElRSAPublicKeyCrypto)
                    {
                        ((TElRSAPublicKeyCrypto)Crypto).setKeyMaterial(((TElRSAKeyMaterial)ACertificate.getKeyMaterial()));
                        ((TElRSAPublicKeyCrypto)Crypto).setUseAlgorithmPrefix(true);
                    }
                    else
                    {
                        if (Crypto instanceof TElDSAPublicKeyCrypto)
                        {
                            ((TElDSAPublicKeyCrypto)Crypto).setKeyMaterial(((TElDSAKeyMaterial)ACertificate.getKeyMaterial()));
                        }
                        else
                        {
                            if (Crypto instanceof TElDHPublicKeyCrypto)
                            {
                                ((TElDHPublicKeyCrypto)Crypto).setKeyMaterial(((TElDHKeyMaterial)ACertificate.getKeyMaterial()));
                            }
                            else
                            {
                                if (Crypto instanceof TElECDSAPublicKeyCrypto)
                                {
                                    ((TElECDSAPublicKeyCrypto)Crypto).setKeyMaterial(((TElECKeyMaterial)ACertificate.getKeyMaterial()));
                                }
                                else
                                {
                                    if (Crypto instanceof TElSRPPublicKeyCrypto)
                                    {
                                        ((TElSRPPublicKeyCrypto)Crypto).setKeyMaterial(((TElSRPKeyMaterial)ACertificate.getKeyMaterial()));
                                    }
                                    else
                                    {
                                        if (Crypto instanceof TElElGamalPublicKeyCrypto)
                                        {
                                            ((TElElGamalPublicKeyCrypto)Crypto).setKeyMaterial(((TElElGamalKeyMaterial)ACertificate.getKeyMaterial()));
                                        }
                                        else
                                        {
                                            // Any other crypto class receives the key material
                                            // without a cast.
                                            Crypto.setKeyMaterial(ACertificate.getKeyMaterial());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // the first call only reports the required signature size
                    Tag = Crypto.signDetached(AData, 0, AData != null ? AData.length : 0, Result, 0, 0);
                    // Sizes the signature buffer to the length reported by the first call.
                    Result = Arrays.copyOf(Result, Tag);
                    Tag = Crypto.signDetached(AData, 0, AData != null ? AData.length : 0, Result, 0, Result.length);
                    // Trims the result to the length the second call reports as written, in case
                    // it is shorter than the first estimate.
                    Result = Arrays.copyOf(Result, Tag);
                }
                finally
                {
                    Object[] CryptoRef = {Crypto};
                    SBUtils.freeAndNil(CryptoRef);
                }
            }
        }
        return Result;
    }
    /**
     * Computes the name and key digests that identify Subject for OCSP, using the hash function
     * numbered AHashAlgorithm. The name hashed is IssuerCert's issuer RDN, or Subject's own
     * subject RDN when IssuerCert is null; the key hashed is Subject's public key blob. Results go
     * to NameHash[0] and KeyHash[0], so both arrays need at least one slot. Null for both
     * certificates ends in NullPointerException at the subject-name call.
     */
    public static final void getOCSPCertID(TElX509Certificate IssuerCert, TElX509Certificate Subject, int AHashAlgorithm, byte[][] NameHash, byte[][] KeyHash)
    {
        byte[] IssuerKey;
        byte[] IssuerName;
        {
            TElASN1ConstrainedTag Tag;
            Tag = TElASN1ConstrainedTag.createInstance();
            try
            {
                if (IssuerCert == null)
                {
                    Subject.getSubjectRDN().saveToTag(Tag);
                }
                else
                {
                    IssuerCert.getIssuerRDN().saveToTag(Tag);
                }
                {
                    byte[][] Temp;
                    Temp = new byte[1][];
                    Temp[0] = new byte[0];
                    int[] TempSize;
                    TempSize = new int[1];
                    TempSize[0] = 0;
                    // the first call only reports the required buffer size
                    Tag.saveToBuffer(Temp, TempSize);
                    Temp[0] = Arrays.copyOf(Temp[0], TempSize[0]);
                    Tag.saveToBuffer(Temp, TempSize);
                    IssuerName = Arrays.copyOf(Temp[0], TempSize[0]);
                }
            }
            finally
            {
                Object[] TagRef = {Tag};
                SBUtils.freeAndNil(TagRef);
            }
        }
        // With no Subject the key is empty, which later makes KeyHash[0] an empty array rather
        // than the digest of nothing.
        if (Subject == null)
        {
            IssuerKey = new byte[0];
        }
        else
        {
            byte[][] Temp;
            Temp = new byte[1][];
            Temp[0] = new byte[0];
            int[] TempSize;
            TempSize = new int[1];
            TempSize[0] = 0;
            // the first call only reports the required buffer size
            Subject.getPublicKeyBlob(Temp, TempSize);
            Temp[0] = Arrays.copyOf(Temp[0], TempSize[0]);
            Subject.getPublicKeyBlob(Temp, TempSize);
            IssuerKey = Arrays.copyOf(Temp[0], TempSize[0]);
        }
        TElHashFunction Hash;
        Hash = new TElHashFunction(AHashAlgorithm, (TElCustomCryptoProvider)null);
        try
        {
            Hash.update(IssuerName, 0, IssuerName != null ? IssuerName.length : 0);
            NameHash[0] = Hash.finish();
            // Reset clears the state left after the name digest, so the same object hashes the key
            // independently.
            Hash.reset();
            if ((IssuerKey != null ? IssuerKey.length : 0) <= 0)
            {
                KeyHash[0] = SBUtils.emptyArray();
            }
            else
            {
                Hash.update(IssuerKey, 0, IssuerKey.length);
                KeyHash[0] = Hash.finish();
            }
        }
        finally
        {
            Object[] HashRef = {Hash};
            SBUtils.freeAndNil(HashRef);
        }
    }
    /**
     * Works like the certificate overload, but the name hashed always comes from IssuerInfo's
     * issuer name, so IssuerInfo must not be null.
     */
    public static final void getOCSPCertID(TElPKCS7Issuer IssuerInfo, TElX509Certificate Subject, int AHashAlgorithm, byte[][] NameHash, byte[][] KeyHash)
    {
        byte[] IssuerKey;
        byte[] IssuerName;
        {
            TElASN1ConstrainedTag Tag;
            Tag = TElASN1ConstrainedTag.createInstance();
            try
            {
                IssuerInfo.getIssuer().saveToTag(Tag);
                {
                    byte[][] Temp;
                    Temp = new byte[1][];
                    Temp[0] = new byte[0];
                    int[] TempSize;
                    TempSize = new int[1];
                    TempSize[0] = 0;
                    // the first call only reports the required buffer size
                    Tag.saveToBuffer(Temp, TempSize);
                    Temp[0] = Arrays.copyOf(Temp[0], TempSize[0]);
                    Tag.saveToBuffer(Temp, TempSize);
                    IssuerName = Arrays.copyOf(Temp[0], TempSize[0]);
                }
            }
            finally
            {
                Object[] TagRef = {Tag};
                SBUtils.freeAndNil(TagRef);
            }
        }
        if (Subject == null)
        {
            IssuerKey = new byte[0];
        }
        else
        {
            byte[][] Temp;
            Temp = new byte[1][];
            Temp[0] = new byte[0];
            int[] TempSize;
            TempSize = new int[1];
            TempSize[0] = 0;
            // the first call only reports the required buffer size
            Subject.getPublicKeyBlob(Temp, TempSize);
            Temp[0] = Arrays.copyOf(Temp[0], TempSize[0]);
            Subject.getPublicKeyBlob(Temp, TempSize);
            IssuerKey = Arrays.copyOf(Temp[0], TempSize[0]);
        }
        TElHashFunction Hash;
        Hash = new TElHashFunction(AHashAlgorithm, (TElCustomCryptoProvider)null);
        try
        {
            Hash.update(IssuerName, 0, IssuerName != null ? IssuerName.length : 0);
            NameHash[0] = Hash.finish();
            Hash.reset();
            if ((IssuerKey != null ? IssuerKey.length : 0) <= 0)
            {
                KeyHash[0] = SBUtils.emptyArray();
            }
            else
            {
                Hash.update(IssuerKey, 0, IssuerKey.length);
                KeyHash[0] = Hash.finish();
            }
        }
        finally
        {
            Object[] HashRef = {Hash};
            SBUtils.freeAndNil(HashRef);
        }
    }
    /**
     * Creates and registers the manager under the global lock. The null check is repeated inside
     * the lock, so two threads that both saw null in ocspClientManagerAddRef still create only one
     * instance.
     */
    static final void initializeOCSPClientManager()
    {
        SBUtils.acquireGlobalLock();
        try
        {
            if (SBOCSPClient.G_OCSPClientManager == null)
            {
                SBOCSPClient.G_OCSPClientManager = new TElOCSPClientManager();
                SBUtils.registerGlobalObject(SBOCSPClient.G_OCSPClientManager);
            }
        }
        finally
        {
            SBUtils.releaseGlobalLock();
        }
    }
    /**
     * Returns the shared manager and creates it on first use; the unlocked null check lets later
     * calls skip the global lock.
     */
    public static final TElOCSPClientManager ocspClientManagerAddRef()
    {
        TElOCSPClientManager Result;
        if (SBOCSPClient.G_OCSPClientManager == null)
        {
            initializeOCSPClientManager();
        }
        Result = SBOCSPClient.G_OCSPClientManager;
        return Result;
    }
private static final void SBOCSPCLIENT_$$_finalize()
{
    ocspClientManagerRelease();
}
    public static final void ocspClientManagerRelease()
    {

    }
    /**
     * Returns the field's initial value until setOCSPHashAlgorithm stores another one.
     */
    public static final int getOCSPHashAlgorithm()
    {
        int result;
        result = G_OCSPHashAlgorithm;
        return result;
    }
    public static final void setOCSPHashAlgorithm(int avalue)
    {
        G_OCSPHashAlgorithm = avalue;
    }
}
