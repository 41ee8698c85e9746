/*
 * Keeps X.509 certificates in an in-memory object list guarded by the inherited shared resource.
 * By default each added certificate is cloned and the storage owns the copy. With cloning switched
 * off, the caller's own object is stored instead. Any add or remove sets FRebuildChains, which
 * marks chains as stale. getCertificate reads under the read lock, while getCount and
 * getCertificateList hand out state without locking.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElMemoryCertStorage extends TElCustomCertStorage {

    protected TSBObjectList FCertificateList;
    protected boolean FCloneCertificates;

    public TElMemoryCertStorage(TSBBaseObject AOwner) {
        FCertificateList = new TSBObjectList();
        // Cloning defaults to true in both constructors; AOwner is not used.
        FCloneCertificates = true;
    }

    public TElMemoryCertStorage() {
        FCertificateList = new TSBObjectList();
        FCloneCertificates = true;
    }

    @Override
    public void Destroy() {
        // Drains from the front: each item is extracted, then freed only when cloning is on, so
        // certificates stored as the caller's own objects are left alive.
        while (FCertificateList.getCount() > 0) {
            TObject Temp = (TObject) FCertificateList.getItem(0);
            FCertificateList.extract((TObject) FCertificateList.getItem(0));
            if (FCloneCertificates) {
                Object[] tempRef = {Temp};
                SBUtils.freeAndNil(tempRef);
                Temp = (TObject) tempRef[0];
            }
        }
        Object[] listRef = {FCertificateList};
        SBUtils.freeAndNil(listRef);
        FCertificateList = (TSBObjectList) listRef[0];
        super.Destroy();
    }

    @Override
    public void add(TElX509Certificate Certificate, boolean CopyChain) {
        if (Certificate == null)
            return;
        // The rebuild flag is set before the lock is taken and before any copy is made, so it is
        // set even if cloning fails.
        this.FRebuildChains = true;

        FSharedResource.waitToWrite();

        try {
            if (!FCloneCertificates)
                FCertificateList.add_2(Certificate);
            else {
                // The copy is created with no owner. Certificate.clone fills it, and CopyChain
                // decides whether the chain comes along.
                TElX509Certificate CertCopy = new TElX509Certificate(null);
                Certificate.clone(CertCopy, CopyChain);
                // The storage's crypto provider manager, when present, replaces whatever the copy
                // inherited.
                if (FCryptoProviderManager != null)
                    CertCopy.setCryptoProviderManager(FCryptoProviderManager);

                FCertificateList.add_2(CertCopy);
            }
        } finally {
            FSharedResource.done();
        }
    }

    @Override
    public void remove(int Index) {
        FSharedResource.waitToWrite();
        TElX509Certificate Temp;
        try {
            // An index at or beyond the count leaves the list unchanged, but chains are still
            // flagged for rebuild below.
            if (FCertificateList.getCount() > Index) {
                Temp = (TElX509Certificate) FCertificateList.getItem(Index);
                FCertificateList.removeAt(Index);
            }

            this.FRebuildChains = true;
        } finally {
            FSharedResource.done();
        }
    }

    @Override
    public TElX509Certificate getCertificate(int Index) {
        TElX509Certificate result;
        FSharedResource.waitToRead();
        try {
            // An out-of-range index, negative or too large, returns null instead of failing.
            if ((Index < 0) || (FCertificateList.getCount() <= Index))
                result = null;
            else
                result = (TElX509Certificate) FCertificateList.getItem(Index);
        } finally {
            FSharedResource.done();
        }
        return result;
    }

    @Override
    public int getCount() {
        return FCertificateList.getCount();
    }

    public TSBObjectList getCertificateList() {
        // This hands out the internal list itself, so changes made through it skip both the lock
        // and the rebuild flag.
        return FCertificateList;
    }

    public boolean getCloneCertificates() {
        return FCloneCertificates;
    }

    public void setCloneCertificates(boolean newCloneCertificates) {
        FCloneCertificates = newCloneCertificates;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Both class methods simply forward to the TElCustomCertStorage versions with the same class
     * argument.
     */
    public static boolean isReadOnly(Class<? extends TElCustomCertStorage> _class) {
        return TElCustomCertStorage.isReadOnly(_class);
    }

    public static boolean isReadOnly__fpcvirtualclassmethod__(Class<? extends TElCustomCertStorage> _class) {
        return TElCustomCertStorage.isReadOnly__fpcvirtualclassmethod__(_class);
    }
}
