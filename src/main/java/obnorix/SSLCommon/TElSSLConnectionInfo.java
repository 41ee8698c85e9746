/*
 * Records the negotiated parameters and outcome of one SSL/TLS connection: the cipher suite,
 * version, algorithm choices, key sizes, session ID, certificate chains and authentication flags.
 * It also turns those enum and code fields into display names. The owning constructor creates two
 * in-memory certificate storages that the object keeps for its whole life. reset, assign and
 * initialize refill those storages through clear and exportTo rather than replacing them, and
 * Destroy releases them. Every state change starts with reset, so initialize, initializeNonSecure
 * and assign each begin from the same defaults before writing their own values.
 */
package obnorix.SSLCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TSBBaseObject;

public class TElSSLConnectionInfo extends TSBBaseObject
{

    protected TSBKeyExchangeAlgorithm FKeyExchangeAlgorithm;
    protected TSBEncryptAlgorithm FEncryptionAlgorithm;
    protected TSBSignatureAlgorithm FSignatureAlgorithm;
    protected TSBDigestAlgorithm FDigestAlgorithm;
    /**
     * Index into the cipher suite tables; reset stores -1 to mean no suite, which
     * getCipherSuiteName reports as "Unknown".
     */
    protected int FCiphersuite;
    protected int FSymmetricBlockSize;
    /**
     * Owned storage created by the owning constructor; the reference stays the same until Destroy,
     * and reset, assign and initialize only clear or refill it.
     */
    protected TElCustomCertStorage FClientChain;
    protected TElCustomCertStorage FServerChain;
    protected int FSymmetricKeyBits;
    protected int FPublicKeyBits;
    protected int FKeyExchangeKeyBits;
    /**
     * reset stores 1 and initialize overwrites it; in initialize the value 32 makes any non-empty
     * server chain count as authenticated.
     */
    protected short FVersion;
    protected boolean FExportable;
    /**
     * After reset this is an empty array rather than null; initialize stores what cloneArray
     * returns, while assign takes the source's array reference.
     */
    protected byte [] FSessionID;
    protected boolean FResumedSession;
    protected boolean FAEADCipher;
    protected boolean FPFSCipher;
    /**
     * reset does not clear this or FServerAuthenticated; initialize always sets both, and assign
     * copies them.
     */
    protected boolean FClientAuthenticated;
    protected boolean FServerAuthenticated;
    protected boolean FConnectionEstablished;
    protected boolean FSecureConnection;
    /**
     * Named group code, 0 after reset; getNamedECCurveName maps it to a name.
     */
    protected int FNamedECCurve;
    /**
     * Set only by the owning constructor; assign does not copy it.
     */
    protected TElSSLClass FOwner;
    /**
     * reset leaves this untouched, so a log survives reset, initialize and initializeNonSecure;
     * only setValidationLog and assign change it.
     */
    protected String FValidationLog;
    protected boolean FClientAuthRequested;

    /**
     * Calls the empty helper once when the class loads; it sets nothing.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    public int getNamedECCurve()
    {
        return FNamedECCurve;
    }

    public boolean getClientAuthenticated()
    {
        return FClientAuthenticated;
    }

    /**
     * Returns the owned storage itself, not a copy, so a later reset, assign or initialize changes
     * what the caller holds.
     */
    public TElCustomCertStorage getClientChain()
    {
        return FClientChain;
    }

    public boolean getConnectionEstablished()
    {
        return FConnectionEstablished;
    }

    public boolean getPFSCipher()
    {
        return FPFSCipher;
    }

    public int getKeyExchangeKeyBits()
    {
        return FKeyExchangeKeyBits;
    }

    public TSBKeyExchangeAlgorithm getKeyExchangeAlgorithm()
    {
        return FKeyExchangeAlgorithm;
    }

    public TSBEncryptAlgorithm getEncryptionAlgorithm()
    {
        return FEncryptionAlgorithm;
    }

    public boolean getExportable()
    {
        return FExportable;
    }

    public TSBDigestAlgorithm getDigestAlgorithm()
    {
        return FDigestAlgorithm;
    }

    public int getCiphersuite()
    {
        return FCiphersuite;
    }

    public int getSymmetricBlockSize()
    {
        return FSymmetricBlockSize;
    }

    public int getSymmetricKeyBits()
    {
        return FSymmetricKeyBits;
    }

    public int getPublicKeyBits()
    {
        return FPublicKeyBits;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this record and in
     * any record that took the same array through assign.
     */
    public byte[] getSessionID()
    {
        return FSessionID;
    }

    public boolean getResumedSession()
    {
        return FResumedSession;
    }

    public boolean getSecureConnection()
    {
        return FSecureConnection;
    }

    public TSBSignatureAlgorithm getSignatureAlgorithm()
    {
        return FSignatureAlgorithm;
    }

    public short getVersion()
    {
        return FVersion;
    }

    public String getValidationLog()
    {
        return FValidationLog;
    }

    public void setValidationLog(String value)
    {
        FValidationLog = value;
    }

    /**
     * Only stored; within this class it is read by the getter and copied by assign, and reset sets
     * it back to false.
     */
    public void setClientAuthRequested(boolean value)
    {
        FClientAuthRequested = value;
    }

    public boolean getClientAuthRequested()
    {
        return FClientAuthRequested;
    }

    public boolean getServerAuthenticated()
    {
        return FServerAuthenticated;
    }

    public TElCustomCertStorage getServerChain()
    {
        return FServerChain;
    }

    public boolean getAEADCipher()
    {
        return FAEADCipher;
    }

    /**
     * The storages must exist before reset runs, because reset clears both of them in place.
     */
    public TElSSLConnectionInfo(TElSSLClass owner)
    {
        super();
        FOwner = owner;
        FClientChain = new TElMemoryCertStorage(null);
        FServerChain = new TElMemoryCertStorage(null);
        reset();
    }

    /**
     * Creates no storages, so both chain fields stay null and every other field keeps its Java
     * default, with the suite at 0 rather than -1.
     */
    public TElSSLConnectionInfo()
    {
    }

    @Override
    public void Destroy()
    {
        // freeAndNil receives the reference through a one-element array
        {
            Object[] clientChainRef = {FClientChain};
            SBUtils.freeAndNil(clientChainRef);
            // Writes back whatever reference freeAndNil left in the array slot, so the field
            // follows it.
            FClientChain = (TElCustomCertStorage)clientChainRef[0];
        }
        {
            Object[] serverChainRef = {FServerChain};
            SBUtils.freeAndNil(serverChainRef);
            FServerChain = (TElCustomCertStorage)serverChainRef[0];
        }
        super.Destroy();
    }

    /**
     * Starts from reset, so with a null source only reset's changes apply. Scalars, enums and
     * flags are copied by value. The chains are filled through exportTo into this record's own
     * storages after reset cleared them, so the two records never share a storage object.
     */
    public void assign(TElSSLConnectionInfo source)
    {
        reset();
        if (source != null)
        {
            FCiphersuite = source.FCiphersuite;
            FEncryptionAlgorithm = source.FEncryptionAlgorithm;
            FKeyExchangeAlgorithm = source.FKeyExchangeAlgorithm;
            FSignatureAlgorithm = source.FSignatureAlgorithm;
            FDigestAlgorithm = source.FDigestAlgorithm;
            FVersion = source.FVersion;
            FExportable = source.FExportable;
            FSymmetricKeyBits = source.FSymmetricKeyBits;
            FPublicKeyBits = source.FPublicKeyBits;
            FKeyExchangeKeyBits = source.FKeyExchangeKeyBits;
            FSymmetricBlockSize = source.FSymmetricBlockSize;
            FAEADCipher = source.FAEADCipher;
            source.FClientChain.exportTo(FClientChain);
            source.FServerChain.exportTo(FServerChain);
            // The session ID array reference is shared with the source; it does not go through
            // cloneArray as it does in initialize.
            FSessionID = source.FSessionID;
            FResumedSession = source.FResumedSession;
            FConnectionEstablished = source.FConnectionEstablished;
            FPFSCipher = source.FPFSCipher;
            FClientAuthenticated = source.FClientAuthenticated;
            FServerAuthenticated = source.FServerAuthenticated;
            FSecureConnection = source.FSecureConnection;
            FNamedECCurve = source.FNamedECCurve;
            FValidationLog = source.FValidationLog;
            FClientAuthRequested = source.FClientAuthRequested;
        }
    }

    /**
     * Guards the table index to 0..241: the -1 stored by reset, or any code above 241, yields
     * "Unknown" without reading SSLCipherSuiteNames.
     */
    public final String getCipherSuiteName()
    {
        String result;
        if (FCiphersuite < 0 || FCiphersuite > 241)
            result = "Unknown";
        else
            result = SBSSLConstants.SSLCipherSuiteNames[FCiphersuite];
        return result;
    }

    /**
     * Returns the symmetric key length in bits for an encryption algorithm ordinal. expKey lowers
     * only ordinals 1, 2 and 3 to 40 bits, and other ordinals ignore it. Ordinal 0 has no case,
     * and ordinals outside 0..17 skip the switch, so both give 0. Example: ordinal 3 gives 64
     * without expKey and 40 with it, and ordinal 4 gives 192 either way.
     */
    protected final int getSymKeyBitsByAlg(TSBEncryptAlgorithm alg, boolean expKey)
    {
        int result;
        result = 0;
        {
            int ordinal = alg.fpcOrdinal();
            if ((((ordinal) < (0)) || ((ordinal) > (17))))
                ;
            else
            switch (ordinal)
            {
                case 1:
                    if (expKey)
                        result = 40;
                    else
                        result = 128;
                    break;
                case 2:
                    if (expKey)
                        result = 40;
                    else
                        result = 128;
                    break;
                case 3:
                    if (expKey)
                        result = 40;
                    else
                        result = 64;
                    break;
                case 4:
                    result = 192;
                    break;
                case 5:
                case 6:
                    result = 128;
                    break;
                case 7:
                    result = 256;
                    break;
                case 8:
                    result = 128;
                    break;
                case 9:
                    result = 256;
                    break;
                case 10:
                    result = 128;
                    break;
                case 11:
                    result = 128;
                    break;
                case 12:
                    result = 256;
                    break;
                case 13:
                    result = 128;
                    break;
                case 14:
                    result = 256;
                    break;
                case 15:
                    result = 256;
                    break;
                case 16:
                    result = 128;
                    break;
                case 17:
                    result = 128;
                    break;
            }
        }
        return result;
    }

    /**
     * Returns the block size in bytes: 8 for ordinals 2..5 and 16 for 6..17. Ordinals 0 and 1 have
     * no case and ordinals outside 0..17 skip the switch, so they give 0. Example: ordinal 1,
     * which getEncryptionAlgorithmName names RC4, gives 0.
     */
    protected final int getSymKeyBlockSizeByAlg(TSBEncryptAlgorithm alg)
    {
        int result;
        result = 0;
        {
            int ordinal = alg.fpcOrdinal();
            if ((((ordinal) < (0)) || ((ordinal) > (17))))
                ;
            else
            switch (ordinal)
            {
                case 2:
                    result = 8;
                    break;
                case 3:
                case 4:
                case 5:
                    result = 8;
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                    result = 16;
                    break;
            }
        }
        return result;
    }

    /**
     * Reads the key size from the first certificate in the server chain only. An empty chain gives
     * 0 without calling getCertificate.
     */
    protected final int getPubKeyBits()
    {
        int result;
        result = 0;
        if (FServerChain.getCount() > 0)
            result = FServerChain.getCertificate(0).getPublicKeySize();
        return result;
    }

    /**
     * Only ordinals 11..17 return true; anything below 11 or above 17 returns false.
     */
    protected final boolean isAEADCipher(TSBEncryptAlgorithm alg)
    {
        boolean result;
        result = false;
        {
            // GCM, ChaCha20-Poly1305 and CCM ciphers
            int ordinal = alg.fpcOrdinal();
            if (ordinal >= 11 && ordinal <= 17)
                result = true;
        }
        return result;
    }

    /**
     * Each ordinal 0..17 has a fixed name, the same range the key-size and block-size helpers
     * cover; any other ordinal keeps "UNKNOWN". The field must not be null, because fpcOrdinal is
     * called on it directly.
     */
    public final String getEncryptionAlgorithmName()
    {
        String result;
        result = "UNKNOWN";
        switch (FEncryptionAlgorithm.fpcOrdinal())
        {
            case 0:
                result = "NULL";
                break;
            case 1:
                result = "RC4";
                break;
            case 2:
                result = "RC2";
                break;
            case 3:
                result = "DES";
                break;
            case 4:
                result = "3DES";
                break;
            case 5:
                result = "IDEA";
                break;
            case 6:
                result = "AES128";
                break;
            case 7:
                result = "AES256";
                break;
            case 8:
                result = "Camellia128";
                break;
            case 9:
                result = "Camellia256";
                break;
            case 10:
                result = "Seed";
                break;
            case 11:
                result = "AES128GCM";
                break;
            case 12:
                result = "AES256GCM";
                break;
            case 13:
                result = "Camellia128GCM";
                break;
            case 14:
                result = "Camellia256GCM";
                break;
            case 15:
                result = "ChaCha20Poly1305";
                break;
            case 16:
                result = "AES128CCM";
                break;
            case 17:
                result = "AES128CCM8";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Ordinals 0..8 are matched by the first switch and 9..14 by the second. The ranges do not
     * overlap, so at most one switch assigns a name, and anything outside 0..14 stays "UNKNOWN".
     */
    public final String getKeyExchangeAlgorithmName()
    {
        String result;
        result = "UNKNOWN";
        switch (FKeyExchangeAlgorithm.fpcOrdinal())
        {
            case 0:
                result = "NULL";
                break;
            case 1:
                result = "RSA";
                break;
            case 2:
                result = "DH";
                break;
            case 3:
                result = "DHE";
                break;
            case 4:
                result = "DH-ANON";
                break;
            case 5:
                result = "PSK";
                break;
            case 6:
                result = "DHE-PSK";
                break;
            case 7:
                result = "RSA-PSK";
                break;
            case 8:
                result = "SRP";
                break;
            default:
                break;
        }
        switch (FKeyExchangeAlgorithm.fpcOrdinal())
        {
            case 9:
                result = "ECDH-ECDSA";
                break;
            case 10:
                result = "ECDHE-ECDSA";
                break;
            case 11:
                result = "ECDH-RSA";
                break;
            case 12:
                result = "ECDHE-RSA";
                break;
            case 13:
                result = "ECDH-ANON";
                break;
            case 14:
                result = "ECDHE-PSK";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Ordinals 0 ("Anonymous") and 4 ("NULL") are the same two ordinals that initialize treats as
     * not authenticating the server.
     */
    public final String getSignatureAlgorithmName()
    {
        String result;
        result = "UNKNOWN";
        switch (FSignatureAlgorithm.fpcOrdinal())
        {
            case 0:
                result = "Anonymous";
                break;
            case 1:
                result = "RSA";
                break;
            case 2:
                result = "DSA";
                break;
            case 3:
                result = "ECDSA";
                break;
            case 4:
                result = "NULL";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Ordinals 0..5 map to digest names; any other ordinal stays "UNKNOWN".
     */
    public final String getDigestAlgorithmName()
    {
        String result;
        result = "UNKNOWN";
        switch (FDigestAlgorithm.fpcOrdinal())
        {
            case 0:
                result = "NULL";
                break;
            case 1:
                result = "MD5";
                break;
            case 2:
                result = "SHA1";
                break;
            case 3:
                result = "SHA256";
                break;
            case 4:
                result = "SHA384";
                break;
            case 5:
                result = "SHA512";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Switches on the raw code, not on an ordinal. Codes 1..30 and 256..260 have names, while 0
     * (the reset value), 31..255 and any other code stay "UNKNOWN".
     */
    public final String getNamedECCurveName()
    {
        String result;
        result = "UNKNOWN";
        switch (FNamedECCurve)
        {
            case 1:
                result = "SECT163K1";
                break;
            case 2:
                result = "SECT163R1";
                break;
            case 3:
                result = "SECT163R2";
                break;
            case 4:
                result = "SECT193R1";
                break;
            case 5:
                result = "SECT193R2";
                break;
            case 6:
                result = "SECT233K1";
                break;
            case 7:
                result = "SECT233R1";
                break;
            case 8:
                result = "SECT239K1";
                break;
            case 9:
                result = "SECT283K1";
                break;
            case 10:
                result = "SECT283R1";
                break;
            case 11:
                result = "SECT409K1";
                break;
            case 12:
                result = "SECT409R1";
                break;
            case 13:
                result = "SECT571K1";
                break;
            case 14:
                result = "SECT571R1";
                break;
            case 15:
                result = "SECP160K1";
                break;
            case 16:
                result = "SECP160R1";
                break;
            case 17:
                result = "SECP160R2";
                break;
            case 18:
                result = "SECP192K1";
                break;
            case 19:
                result = "SECP192R1";
                break;
            case 20:
                result = "SECP224K1";
                break;
            case 21:
                result = "SECP224R1";
                break;
            case 22:
                result = "SECP256K1";
                break;
            case 23:
                result = "SECP256R1";
                break;
            case 24:
                result = "SECP384R1";
                break;
            case 25:
                result = "SECP521R1";
                break;
            case 26:
                result = "BRAINPOOLP256R1";
                break;
            case 27:
                result = "BRAINPOOLP384R1";
                break;
            case 28:
                result = "BRAINPOOLP512R1";
                break;
            case 29:
                result = "X25519";
                break;
            case 30:
                result = "X448";
                break;
            case 256:
                result = "FFDHE2048";
                break;
            case 257:
                result = "FFDHE3072";
                break;
            case 258:
                result = "FFDHE4096";
                break;
            case 259:
                result = "FFDHE6144";
                break;
            case 260:
                result = "FFDHE8192";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * After reset, the connection is marked neither established nor secure; the two authenticated
     * flags keep whatever they held before.
     */
    public final void initializeNonSecure()
    {
        reset();
        FSecureConnection = false;
    }

    /**
     * Fills the record after a handshake from the suite code, version, chains and session ID, then
     * marks the connection established and secure. Algorithm, key-size, block-size, AEAD and PFS
     * fields are not set here and keep their reset values. cipherSuite is widened from short and
     * used as an index into SSLCipherSuiteSignatureAlgorithms only when the server chain is
     * non-empty and the version is not 32.
     */
    public void initialize(short version, short cipherSuite, TElCustomCertStorage serverChain, TElCustomCertStorage clientChain, byte[] sessionID, boolean resumed)
    {
        reset();
        FCiphersuite = cipherSuite;
        FVersion = version;
        // A null chain leaves the cleared storage empty, which makes the matching authenticated
        // flag false below.
        if (clientChain != null)
            clientChain.exportTo(FClientChain);
        if (serverChain != null)
            serverChain.exportTo(FServerChain);
        FSessionID = SBBufferUtils.cloneArray(sessionID);
        FResumedSession = resumed;
        // Client authentication follows only from whether the client chain ended up non-empty, not
        // from FClientAuthRequested. Example: one exported client certificate gives true, and none
        // gives false.
        if (FClientChain.getCount() <= 0)
            FClientAuthenticated = false;
        else
            FClientAuthenticated = true;
        if (FServerChain.getCount() <= 0)
            FServerAuthenticated = false;
        else
        {
            // Example: with a non-empty server chain, version 32 gives true for any suite, while
            // another version with a suite whose signature ordinal is 4 gives false.
            if ((FVersion == 32))
                FServerAuthenticated = true;
            else
            {
                // Any other version counts the server as authenticated only when the signature
                // algorithm of the cipher suite is not ordinal 0 (Anonymous) or ordinal 4 (NULL).
                // It is read from the suite table, as FSignatureAlgorithm still holds the saNull
                // that reset stored.
                switch (SBSSLCommon.SSLCipherSuiteSignatureAlgorithms[FCiphersuite].fpcOrdinal())
                {
                    case 0:
                        FServerAuthenticated = false;
                        break;
                    case 4:
                        FServerAuthenticated = false;
                        break;
                    default:
                        FServerAuthenticated = true;
                        break;
                }
            }
        }
        FConnectionEstablished = true;
        FSecureConnection = true;
    }

    /**
     * Restores defaults that the name getters can read: enum fields get their NULL members, the
     * suite gets -1, the version gets 1 and the session ID gets an empty array rather than null.
     * The chain storages are cleared in place, so they must already exist. FClientAuthenticated,
     * FServerAuthenticated, FValidationLog and FOwner are left as they were.
     */
    public void reset()
    {
        FCiphersuite = -1;
        FEncryptionAlgorithm = TSBEncryptAlgorithm.eaNULL;
        FKeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaNULL;
        FSignatureAlgorithm = TSBSignatureAlgorithm.saNull;
        FDigestAlgorithm = TSBDigestAlgorithm.daNULL;
        FVersion = 1;
        FExportable = false;
        FSymmetricKeyBits = 0;
        FPublicKeyBits = 0;
        FKeyExchangeKeyBits = 0;
        FSymmetricBlockSize = 0;
        FAEADCipher = false;
        FClientChain.clear();
        FServerChain.clear();
        FSessionID = SBUtils.emptyArray();
        FResumedSession = false;
        FPFSCipher = false;
        FConnectionEstablished = false;
        FSecureConnection = false;
        FNamedECCurve = 0;
        FClientAuthRequested = false;
    }

	/**
	 * Has an empty body; the static initializer calls it once at class load with no effect.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
