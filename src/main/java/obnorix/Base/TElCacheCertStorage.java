/*
 * Stores copies of certificates, each carrying a recorded validation result, on top of a memory
 * certificate storage. add clones the certificate into a cached-certificate object and attaches
 * one validation result built from the time, validity, reason and validator. It then appends the
 * copy under the shared write lock. beginWrite and endWrite take and release that same lock for
 * callers and must be paired.
 */
package obnorix.Base;

import java.util.Date;

public class TElCacheCertStorage extends TElMemoryCertStorage
{
    /**
     * When false, certificates are cloned with a null second argument; when true, they are cloned
     * with false and given this storage's provider manager, if it has one.
     */
    protected boolean FPreserveOriginalCryptoProvider;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElCacheCertStorage()
    {
        
        super();
        
        FPreserveOriginalCryptoProvider = false;
        
    }

    /**
     * The owner argument is not stored, and the flag keeps Java's default of false.
     */
    public TElCacheCertStorage(TSBBaseObject Owner) 
    {
        super();
    }
    
    
    
    public boolean getPreserveOriginalCryptoProvider()
    {
        boolean result;
        result = FPreserveOriginalCryptoProvider;
        return result;
    }

    public void setPreserveOriginalCryptoProvider(boolean Value)
    {
        FPreserveOriginalCryptoProvider = Value;
    }

    public final void beginWrite()
    {
        FSharedResource.waitToWrite();
    }

    public final void endWrite()
    {
        FSharedResource.done();
    }

    public final void add(TElX509Certificate Cert, Date ValidationTime, TSBCertificateValidity Validity, int Reason, TElX509CertificateValidator Validator)
    {
        // A null certificate is skipped without marking chains for rebuild.
        if (Cert != null)
        {
            // Marks stored chains for rebuilding, because the certificate set is about to change.
            FRebuildChains = true;
            FSharedResource.waitToWrite();
            try
            {
                TElX509CachedCertificate clonedCert = new TElX509CachedCertificate(null);
                if (FPreserveOriginalCryptoProvider == false)
                    Cert.clone(clonedCert, null);
                else
                {
                    Cert.clone(clonedCert, false);
                    if (FCryptoProviderManager != null)
                        clonedCert.setCryptoProviderManager(FCryptoProviderManager);
                }

                TElX509CertificateValidationResult result = new TElX509CertificateValidationResult(Validator);
                result.setLastValidatedTime(ValidationTime);
                result.setValidity(Validity);
                result.setReason(Reason);

                // The copy is given no chain and exactly one validation result before it joins the
                // list.
                clonedCert.setChain(null);
                clonedCert.addValidationResult(result);

                FCertificateList.add_2(clonedCert);
            }
            finally {
                FSharedResource.done();
            }

        }

    }
    
    public static void fpc_init_typed_consts_helper() 
    {

    }

    /**
     * Both class methods pass straight to the memory storage's versions.
     */
    public static boolean isReadOnly(Class<? extends TElCustomCertStorage> SelfClass) 
    {
        return TElMemoryCertStorage.isReadOnly(SelfClass);
    }
    
    public static boolean isReadOnly__fpcvirtualclassmethod__(Class<? extends TElCustomCertStorage> SelfClass) 
    {
        return TElMemoryCertStorage.isReadOnly__fpcvirtualclassmethod__(SelfClass);
    }

}
