/*
 * Fills in client-side connection details: initialize looks the negotiated cipher suite up in the
 * version-specific tables of SBSSLClient and derives algorithms, key sizes and the AEAD and
 * forward-secrecy flags from the matching entry. initialize2 wraps a certificate chain in a
 * temporary storage before calling initialize and records the EC curve, and initialize3 then
 * overwrites the exchange, signature and size fields with caller-supplied values. getKexBits reads
 * key-exchange strength from the owning TElSSLClient's DH, EC or SRP parameters, so those
 * parameters must be populated before initialize runs.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509CertificateChain;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSSLConnectionInfo;
import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;
import obnorix.SSLCommon.TSBSignatureAlgorithm;

public class TElClientSSLConnectionInfo extends TElSSLConnectionInfo
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * The lookup below reads FVersion and FCiphersuite rather than the parameters, so it relies on
     * the base call having stored them; if no table entry matches, the algorithm and size fields
     * are not assigned here and keep their earlier values.
     */
    @Override
    public void initialize(short __FVersion, short __FCiphersuite, TElCustomCertStorage __FServerChain, TElCustomCertStorage __FServerCertificate, byte[] __FSessionId, boolean __FResumed)
    {
        super.initialize(__FVersion, __FCiphersuite, __FServerChain, __FServerCertificate, __FSessionId, __FResumed);

        // find this cipher suite in the list of available suites
        int cnt = -1;
        // Version code 1 scans the seven SSL2 entries, indexes 0 to 6, stopping at the first match
        // or after index 6.
        if(FVersion == 1)
        {
            do
            {
                cnt++;
                if(SBSSLClient.SSL2Suites[cnt] == FCiphersuite)
                {
                    FEncryptionAlgorithm = SBSSLClient.SSL2SuitesEncryptions[cnt];
                    // SSL2 entries have no per-suite exchange, signature or digest columns, so RSA
                    // exchange, RSA signature and MD5 are fixed here.
                    FKeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaRSA;
                    FSignatureAlgorithm = TSBSignatureAlgorithm.saRSA;
                    FDigestAlgorithm = TSBDigestAlgorithm.daMD5;
                    FExportable = SBSSLClient.SSL2SuitesExportables[cnt];

                    FSymmetricKeyBits = getSymKeyBitsByAlg(FEncryptionAlgorithm, FExportable);
                    FPublicKeyBits = getPubKeyBits();
                    // With RSA fixed as the exchange, key-exchange strength equals the public key
                    // size, so getKexBits is not consulted.
                    FKeyExchangeKeyBits = FPublicKeyBits;
                    FSymmetricBlockSize = getSymKeyBlockSizeByAlg(FEncryptionAlgorithm);

                    FAEADCipher = false;
                    FPFSCipher = false;
                    break;
                }
            }while(!(cnt >= 6))
            ;
        }
        else if(FVersion == 2)
        {
            // Version code 2 scans the 46 SSL3 entries, indexes 0 to 45.
            do
            {
                cnt++;
                if(SBSSLClient.SSL3Suites[cnt] == FCiphersuite)
                {
                    FEncryptionAlgorithm = SBSSLClient.SSL3SuitesEncryptions[cnt];
                    FKeyExchangeAlgorithm = SBSSLClient.SSL3SuitesExchanges[cnt];
                    FSignatureAlgorithm = SBSSLClient.SSL3SuitesSignatures[cnt];
                    FDigestAlgorithm = SBSSLClient.SSL3SuitesDigests[cnt];
                    FExportable = SBSSLClient.SSL3SuitesExportables[cnt];

                    FSymmetricKeyBits = getSymKeyBitsByAlg(FEncryptionAlgorithm, FExportable);
                    FPublicKeyBits = getPubKeyBits();
                    // getKexBits branches on FKeyExchangeAlgorithm, so it must run after the
                    // exchange has been taken from the table above.
                    FKeyExchangeKeyBits = getKexBits();
                    FSymmetricBlockSize = getSymKeyBlockSizeByAlg(FEncryptionAlgorithm);

                    // AEAD is never reported for SSL3 suites; only the TLS branch asks
                    // isAEADCipher.
                    FAEADCipher = false;
                    // Forward secrecy is set by testing whether the exchange belongs to a constant
                    // enum set; the TLS branch uses the same set.
                    FPFSCipher = system.fpc_enumset_from_string(TSBKeyExchangeAlgorithm.kaNULL, "\u122a").contains((Enum) FKeyExchangeAlgorithm);
                    break;
                }
            }while(!(cnt >= 45))
            ;
        }
            else if((FVersion == 4) || (FVersion == 8) || (FVersion == 16) || (FVersion == 32))
        {
            // Version codes 4, 8, 16 and 32 share the TLS table and scan its 238 entries, indexes
            // 0 to 237.
            do
            {
                cnt++;
                if(SBSSLClient.TLS1Suites[cnt] == FCiphersuite)
                {
                    FEncryptionAlgorithm = SBSSLClient.TLS1SuitesEncryptions[cnt];
                    FKeyExchangeAlgorithm = SBSSLClient.TLS1SuitesExchanges[cnt];
                    FSignatureAlgorithm = SBSSLClient.TLS1SuitesSignatures[cnt];
                    FDigestAlgorithm = SBSSLClient.TLS1SuitesDigests[cnt];
                    FExportable = SBSSLClient.TLS1SuitesExportables[cnt];

                    FSymmetricKeyBits = getSymKeyBitsByAlg(FEncryptionAlgorithm, FExportable);
                    FPublicKeyBits = getPubKeyBits();
                    FKeyExchangeKeyBits = getKexBits();
                    FSymmetricBlockSize = getSymKeyBlockSizeByAlg(FEncryptionAlgorithm);

                    FAEADCipher = isAEADCipher(FEncryptionAlgorithm);
                    FPFSCipher = system.fpc_enumset_from_string(TSBKeyExchangeAlgorithm.kaNULL, "\u122a").contains((Enum) FKeyExchangeAlgorithm);
                    break;
                }
            }while(!(cnt >= 237))
            ;
        }


        // we consider the connection to be server-authenticated if there's at
        // least one certificate in the certificate chain
        if(FServerChain.getCount() <= 0)
        {
            FServerAuthenticated = false;
        }
        else
        {
            FServerAuthenticated = true;
        }

    }


    public final void initialize2(short ProtocolVersion, short CipherSuite,
                                  TElX509CertificateChain ServerChain,
                                  TElCustomCertStorage RootCertificates,
                                  byte[] SessionID, boolean Resumed,
                                  int NamedECCurve)
    {
        // The temporary storage holds the chain's certificates so initialize receives a
        // TElCustomCertStorage; the finally block frees it even when initialize throws.
        TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
        try
        {
            // A null chain simply leaves the storage empty.
            if(ServerChain != null)
            {
                for(int i=0; i<ServerChain.getCount(); i++)
                {
                    certStorage.add(ServerChain.getCertificate(i), false);
                }
            }
            
            // RootCertificates is passed in the position of the server-certificate parameter.
            initialize(ProtocolVersion, CipherSuite, certStorage, RootCertificates, SessionID, Resumed);

            // unsigned range check: key exchange ordinal within 9..14
            if((NamedECCurve != 25088) && ((FKeyExchangeAlgorithm.fpcOrdinal() - 9) ^ 0x80000000) < -2147483642)
            {
                // Reached only when NamedECCurve is not 25088 and the exchange ordinal lies in
                // 9..14; otherwise FNamedECCurve keeps its prior value.
                FNamedECCurve = SBSSLCommon.getTlsCurveByCurve(NamedECCurve);
            }
        }
        finally
        {
            // freeAndNil takes its target through a one-element array, and the nulled reference is
            // copied back into certStorage.
            Object[] storageRef = {certStorage};
            SBUtils.freeAndNil(storageRef);
            certStorage = (TElMemoryCertStorage)storageRef[0];
        }
    }

    public final void initialize3(short ProtocolVersion, short CipherSuite,
                                  TElX509CertificateChain ServerChain,
                                  TElCustomCertStorage RootCertificates,
                                  byte[] SessionID, boolean Resumed,
                                  int NamedECCurve,
                                  TSBKeyExchangeAlgorithm KeyExchangeAlgorithm,
                                  int KeyExchangeKeyBits,
                                  TSBSignatureAlgorithm SignatureAlgorithm,
                                  int PublicKeyBits)
    {
        // initialize2 must run first, because its table lookup would otherwise overwrite the
        // explicit values assigned below.
        initialize2(ProtocolVersion, CipherSuite, ServerChain, RootCertificates, SessionID, Resumed, NamedECCurve);
        FKeyExchangeAlgorithm = KeyExchangeAlgorithm;
        FKeyExchangeKeyBits = KeyExchangeKeyBits;
        FSignatureAlgorithm = SignatureAlgorithm;
        FPublicKeyBits = PublicKeyBits;
        // Stores the raw NamedECCurve without the getTlsCurveByCurve conversion initialize2
        // applies, replacing whatever it recorded.
        FNamedECCurve = NamedECCurve;
    }

    @Override
    public void reset()
    {
        super.reset();
    }

    /**
     * Returns 0 for exchange ordinals 0 and 5, for any ordinal not matched below, and in the DH,
     * EC and SRP branches whenever FOwner is not a TElSSLClient.
     */
    protected final int getKexBits()
    {
        int result = 0;

        if((FKeyExchangeAlgorithm.fpcOrdinal() == 0) || (FKeyExchangeAlgorithm.fpcOrdinal() == 5))
        {
            // result stays 0
        }
        else
        {
            // Ordinals 1 and 7 take their strength from getPubKeyBits instead of from exchange
            // parameters, and need no particular owner type.
            if(FKeyExchangeAlgorithm.fpcOrdinal() == 1 || FKeyExchangeAlgorithm.fpcOrdinal() == 7)
            {
                result = this.getPubKeyBits();
            }
            // ordinals 2..4 and 6 use the DH parameters
            else if( (((FKeyExchangeAlgorithm.fpcOrdinal() - 2) ^ 0x80000000) < -2147483645 || FKeyExchangeAlgorithm.fpcOrdinal() == 6)  &&  (FOwner instanceof TElSSLClient))
            {
                result = ((TElSSLClient)FOwner).FDHParams.getBits();
            }
            // ordinals 9..14 use the EC parameters
            else if( (((FKeyExchangeAlgorithm.fpcOrdinal() - 9) ^ 0x80000000) < -2147483642)  &&  (FOwner instanceof TElSSLClient))
            {
                result = ((TElSSLClient)FOwner).FECParams.getBits();
                // When the EC parameters report 0 bits, the size is estimated from the owner's
                // FECKey by dropping one leading byte and counting the rest in bits, so a 65-byte
                // key gives (65 - 1) * 8 = 512; a null or empty key leaves 0.
                if( result == 0 )
                {
                    if(((TElSSLClient)FOwner).FECKey != null )
                    {
                        if(((TElSSLClient)FOwner).FECKey.length > 0)
                        {
                            int rl = (((TElSSLClient)FOwner).FECKey != null) ? ((TElSSLClient)FOwner).FECKey.length : 0;
                            result = (rl - 1) << 3;
                        }
                    }
                }
            }
            else if( (FKeyExchangeAlgorithm.fpcOrdinal() == 8)  &&  (FOwner instanceof TElSSLClient))
            {
                // Ordinal 8 reads the bit size from the owner's SRP parameters.
                result = ((TElSSLClient)FOwner).FSRPParams.getBits();
            }
        }

        return result;
    }


    public TElClientSSLConnectionInfo()
    {
    }

    public TElClientSSLConnectionInfo(TElSSLClass owner)
    {
        super(owner);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
