/*
 * Fills in a server-side connection's negotiated parameters. It first runs the base
 * initialization, then looks up the resulting FCiphersuite in the SBSSLServer cipher-suite tables
 * chosen by FVersion. A match copies the suite's encryption, key exchange, signature, digest and
 * exportability, and from these derives the key sizes, the block size and the AEAD and PFS flags.
 * getKexBits reads the key-exchange size from the owning TElSSLServer's parameter objects.
 * initialize2 and initialize3 each call the previous step first and then add a named curve or
 * explicit overrides on top.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.system;

import obnorix.Base.TElCustomCertStorage;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSSLConnectionInfo;
import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;
import obnorix.SSLCommon.TSBSignatureAlgorithm;

public class TElServerSSLConnectionInfo extends TElSSLConnectionInfo
{

    /**
     * Relies on super.initialize to set FVersion and FCiphersuite. If FVersion matches none of the
     * branches, or the suite is absent from the chosen table, every field set below keeps the
     * value the base call left.
     */
    public void initialize(short version, short minversion, TElCustomCertStorage certstorage, TElCustomCertStorage sanicertstorage, byte[] cipherspec, boolean isdtls)
    {
        // One index shared by whichever table scan runs; each scan starts it at 0.
        int i = 0;
        super.initialize(version, minversion, certstorage, sanicertstorage, cipherspec, isdtls);
        // Version 0x0001 uses the SSL2Suites tables, where key exchange, signature and digest are
        // fixed values rather than looked up per suite.
        if (FVersion == 0x0001)
        {
            do
            {
                // Scans the first 7 entries. The arrays are parallel, so entry i of each describes
                // the same suite.
                if (SBSSLServer.SSL2Suites[i] == FCiphersuite)
                {
                    FEncryptionAlgorithm = SBSSLServer.SSL2SuitesEncryptions[i];
                    FKeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaRSA;
                    FSignatureAlgorithm = TSBSignatureAlgorithm.saRSA;
                    FDigestAlgorithm = TSBDigestAlgorithm.daMD5;
                    FExportable = SBSSLServer.SSL2SuitesExportables[i];
                    FSymmetricKeyBits = getSymKeyBitsByAlg(FEncryptionAlgorithm, FExportable);
                    FPublicKeyBits = getPubKeyBits();
                    // In this branch the key-exchange size is just the public key size; getKexBits
                    // is not called.
                    FKeyExchangeKeyBits = FPublicKeyBits;
                    FSymmetricBlockSize = getSymKeyBlockSizeByAlg(FEncryptionAlgorithm);
                    FAEADCipher = false;
                    FPFSCipher = false;
                    return;
                }
                
                i++;
            }
            while (i < 7);
            
        }
        else if (FVersion == 0x0002)
        {
            do
            {
                if (SBSSLServer.SSL3Suites[i] == FCiphersuite)
                {
                    FEncryptionAlgorithm = SBSSLServer.SSL3SuitesEncryptions[i];
                    FKeyExchangeAlgorithm = SBSSLServer.SSL3SuitesExchanges[i];
                    FSignatureAlgorithm = SBSSLServer.SSL3SuitesSignatures[i];
                    FDigestAlgorithm = SBSSLServer.SSL3SuitesDigests[i];
                    FExportable = SBSSLServer.SSL3SuitesExportables[i];
                    FSymmetricKeyBits = getSymKeyBitsByAlg(FEncryptionAlgorithm, FExportable);
                    FPublicKeyBits = getPubKeyBits();
                    // getKexBits must run after FKeyExchangeAlgorithm is assigned above, since it
                    // branches on that field.
                    FKeyExchangeKeyBits = getKexBits();
                    FSymmetricBlockSize = getSymKeyBlockSizeByAlg(FEncryptionAlgorithm);
                    FAEADCipher = false;
                    // FPFSCipher is true only when the key exchange algorithm is a member of the
                    // enum set built from the packed string.
                    FPFSCipher = system.fpc_enumset_from_string(TSBKeyExchangeAlgorithm.kaNULL, "\u122a")
                            .contains(FKeyExchangeAlgorithm);
                    return;
                }
                
                i++;
            }
            while (i < 46);
            
        }
        else if (FVersion == 0x0004 ||
                 FVersion == 0x0008 ||
                 FVersion == 0x0010 ||
                 FVersion == 0x0020)
        {
            do
            {
                // This branch covers four version values and scans 238 entries. Unlike the
                // branches above, it asks isAEADCipher for the AEAD flag.
                if (SBSSLServer.TLS1Suites[i] == FCiphersuite)
                {
                    FEncryptionAlgorithm = SBSSLServer.TLS1SuitesEncryptions[i];
                    FKeyExchangeAlgorithm = SBSSLServer.TLS1SuitesExchanges[i];
                    FSignatureAlgorithm = SBSSLServer.TLS1SuitesSignatures[i];
                    FDigestAlgorithm = SBSSLServer.TLS1SuitesDigests[i];
                    FExportable = SBSSLServer.TLS1SuitesExportables[i];
                    FSymmetricKeyBits = getSymKeyBitsByAlg(FEncryptionAlgorithm, FExportable);
                    FPublicKeyBits = getPubKeyBits();
                    FKeyExchangeKeyBits = getKexBits();
                    FSymmetricBlockSize = getSymKeyBlockSizeByAlg(FEncryptionAlgorithm);
                    FAEADCipher = isAEADCipher(FEncryptionAlgorithm);
                    FPFSCipher = system.fpc_enumset_from_string(TSBKeyExchangeAlgorithm.kaNULL, "\u122a")
                            .contains(FKeyExchangeAlgorithm);
                    return;
                }
                
                i++;
            }
            while (i < 238);
            
        }
        
    }

    public final void initialize2(short version, short minversion, TElCustomCertStorage certstorage, TElCustomCertStorage sanicertstorage, byte[] cipherspec, boolean isdtls, int namedeccurve)
    {
        // Must run first, because the curve check below reads the FKeyExchangeAlgorithm set by the
        // suite lookup.
        initialize(version, minversion, certstorage, sanicertstorage, cipherspec, isdtls);
        // the curve only applies to the EC-based key exchange algorithms
        if (namedeccurve != 25088 && FKeyExchangeAlgorithm.fpcOrdinal() >= 9 && FKeyExchangeAlgorithm.fpcOrdinal() <= 14)
            FNamedECCurve = SBSSLCommon.getTlsCurveByCurve(namedeccurve);
        
    }

    /**
     * Calls initialize2 and then overwrites the derived values with the caller's: key exchange
     * algorithm and size, signature algorithm and public key size. FNamedECCurve is stored as
     * passed rather than mapped through getTlsCurveByCurve as in initialize2.
     */
    public final void initialize3(short version, short minversion, TElCustomCertStorage certstorage, TElCustomCertStorage sanicertstorage, byte[] cipherspec, boolean isdtls, int namedeccurve, TSBKeyExchangeAlgorithm fkeyexchgalg, int fkeyexchgkeybits, TSBSignatureAlgorithm fsigalg, int fpublickeybits)
    {
        initialize2(version, minversion, certstorage, sanicertstorage, cipherspec, isdtls, namedeccurve);
        FKeyExchangeAlgorithm = fkeyexchgalg;
        FKeyExchangeKeyBits = fkeyexchgkeybits;
        FSignatureAlgorithm = fsigalg;
        FPublicKeyBits = fpublickeybits;
        FNamedECCurve = namedeccurve;
    }

    public void reset()
    {
        super.reset();
    }

    /**
     * Picks the size by ordinal of FKeyExchangeAlgorithm: 0 for ordinals 0 and 5, the public key
     * size for 1 and 7, and otherwise the bit size of the owner's DH, EC or SRP parameters. When
     * FOwner is not a TElSSLServer, or the ordinal falls outside every branch, result stays 0.
     */
    protected final int getKexBits()
    {
        int result = 0;
        int ordinal = FKeyExchangeAlgorithm.fpcOrdinal();
        if (ordinal == 0 || ordinal == 5)
            result = 0;
        else if (ordinal == 1 || ordinal == 7)
            result = getPubKeyBits();
        // DH-based key exchange
        else if (((ordinal >= 2 && ordinal <= 4) || ordinal == 6) && (FOwner instanceof TElSSLServer))
            result = (((TElSSLServer)FOwner).FDHParams.getBits());
        // EC-based key exchange
        else if ((ordinal >= 9 && ordinal <= 14) && (FOwner instanceof TElSSLServer))
            result = (((TElSSLServer)FOwner).FECParams.getBits());
        // SRP key exchange
        else if (ordinal == 8 && (FOwner instanceof TElSSLServer))
            result = (((TElSSLServer)FOwner).FSRPParams.getBits());
        return result;
    }

    public TElServerSSLConnectionInfo()
    {
        super();
    }

    public TElServerSSLConnectionInfo(TElSSLClass f)
    {
        super(f);
    }
    /**
     * The helper body is empty, so class loading sets nothing extra here.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }

}
