/*
 * Mirrors the certificates held in the Android key store and CA store into an in-memory list of
 * library certificates, with a parallel list of their key store aliases. Each public accessor
 * takes the shared write lock and calls reloadInternal, which refills both lists only when nothing
 * is loaded yet or when reload forces it. Editing the store-name list fires handleStoresChange,
 * which clears the loaded flag so the next access reloads. add and remove write through to the
 * chosen key store, update both lists in step, and set FRebuildChains.
 */
package obnorix.Base;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.freepascal.rtl.system;

public class TElJavaCertStorage extends TElCustomCertStorage 
{

    /**
     * Set once reloadInternal has filled the lists; handleStoresChange clears it so the next
     * accessor rebuilds them.
     */
    boolean FLoaded;

    android.content.Context FCtx;

    java.security.KeyStore FAndroidKeyStore;

    java.security.KeyStore FAndroidCAStore;

    /**
     * Owned library certificates; addAllCerts, add and remove change this list and FAliases
     * together so index i names the same entry in each.
     */
    java.util.ArrayList FList;

    java.util.ArrayList FAliases;

    /**
     * Names of the system stores to read, compared case-insensitively; only "AndroidKeyStore" and
     * "AndroidCAStore" are ever looked up.
     */
    TElStringList FSystemStores;

    /**
     * When true, add and remove throw EElCertStorageError before taking the lock.
     */
    boolean FReadOnly;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElJavaCertStorage() throws java.security.KeyStoreException
    {
        this((Context)null);
    }


    /**
     * Both key store instances are obtained here but not loaded; addAllCerts loads each one during
     * a reload. getInstance throws KeyStoreException when the platform lacks the named type.
     */
    public TElJavaCertStorage(Context ctx) throws java.security.KeyStoreException
    {
        super();
         {
            FCtx = ctx;
            FAndroidKeyStore = KeyStore.getInstance("AndroidKeyStore");
            FAndroidCAStore = KeyStore.getInstance("AndroidCAStore");
            FList = new java.util.ArrayList();
            FAliases = new java.util.ArrayList();
            FSystemStores = new TElStringList();
            FSystemStores.setCaseSensitive(false);
            // The handler is passed by the name "handleStoresChange" with a single Object
            // parameter type, so renaming that method or changing its signature breaks the link.
            FSystemStores.setOnChange( new TJNotifyEvent( this, "handleStoresChange", new Class[]{Object.class} ));
            FReadOnly = false;
        }
    }


    @Override public void Destroy()
    {
        // clearCerts frees the cached certificates without touching the key stores themselves.
        FReadOnly = false;
        this.clearCerts();
        {Object[] setTempVar = {this.FSystemStores}; SBUtils.freeAndNil(setTempVar); this.FSystemStores = (TElStringList)setTempVar[0];}
        super.Destroy();
    }


    public final void preloadCertificates()
    {
        // The write lock is held during the reload, which changes the cached lists.
        this.FSharedResource.waitToWrite();
        try
        {
            this.reloadInternal(false);
        } finally {
            this.FSharedResource.done();
        }
    }


    /**
     * Frees every cached certificate and empties FList but not FAliases; reloadInternal clears
     * FAliases itself. Sets FRebuildChains, the same flag that add and remove set after changing
     * the list.
     */
    final void clearCerts()
    {
        int i = 0;
        for (i = 0; i <= (this.FList.size() - 1); i++)
        {
            ((TElX509Certificate)this.FList.get(i)).Free();
        }
        this.FList.clear();
        this.FRebuildChains = true;
    }


    /**
     * Carries the owning storage into the static addAllCerts.
     */
    static class CertStorageVars
    {
        TElJavaCertStorage owner;
    }


    /**
     * Loads st with no stream and no password, then fetches the certificate and key (getKey with a
     * null password) for each alias and converts them with toSBBCertificate. A null conversion
     * skips the alias. A throwable from the conversion or from the list adds is printed and
     * skipped, so one bad entry does not stop the rest. Failures from load, aliases,
     * getCertificate, getKey or the casts escape through rethrowUnchecked.
     */
    public static final void addAllCerts(CertStorageVars s, KeyStore st)
    {
        try
        {
            TElX509Certificate sbCert = null;
            X509Certificate cert = null;
            PrivateKey key = null;
            String alias = "";
            st.load(null, null);
            Enumeration<String> eAliases = st.aliases();
            while (eAliases.hasMoreElements())
            {
                alias = eAliases.nextElement();
                cert = (X509Certificate)st.getCertificate(alias);
                key = (PrivateKey)st.getKey(alias, null);
                try
                {
                    sbCert = s.owner.toSBBCertificate(cert, key);
                     {
                        if (sbCert == null)
                            continue;
                        s.owner.FAliases.add(alias);
                        s.owner.FList.add(sbCert);
                    }
                }
                catch (java.lang.Throwable e)
                {
                    e.printStackTrace();
                }
            }
        }      
        catch (java.lang.Throwable e) 
        { 
            throw rethrowUnchecked(e);
        } 
    }


    /**
     * With force false this does nothing once the lists are loaded, which lets every accessor call
     * it first. Key store entries are appended before CA store entries, the same order
     * storeByIndex assumes when mapping an index to a store.
     */
    final void reloadInternal(boolean force)
    {
        TElJavaCertStorage.CertStorageVars s = new TElJavaCertStorage.CertStorageVars();
        s.owner = this;
        if (!s.owner.FLoaded || force)
        {
            // Aliases are cleared here because clearCerts empties only FList.
            s.owner.FAliases.clear();
            s.owner.clearCerts();
             {
                if (s.owner.FSystemStores.indexOf("AndroidKeyStore") >= 0)
                {
                    addAllCerts(s, s.owner.FAndroidKeyStore);
                }
                
            }
             {
                if (s.owner.FSystemStores.indexOf("AndroidCAStore") >= 0)
                {
                    addAllCerts(s, s.owner.FAndroidCAStore);
                }
                
            }
            // Set even when neither store name is selected, so an empty list counts as loaded
            // until the names change or reload is called.
            s.owner.FLoaded = true;
        }
        
    }


    /**
     * Replaces every cached certificate object, so certificates returned earlier by getCertificate
     * or getCertificateByAlias are freed.
     */
    public final void reload()
    {
        this.FSharedResource.waitToWrite();
        try
        {
            this.reloadInternal(true);
        } finally {
            this.FSharedResource.done();
        }
    }


    /**
     * Writes certificate into the named store and appends a clone plus the chosen alias to the
     * cached lists. The store name is matched case-insensitively, and any other name throws. A
     * null certificate returns silently, but only after the read-only check. The caller keeps
     * ownership of certificate.
     */
    public final void add(TElX509Certificate certificate, String aSystemStoreName, boolean aIncludePrivateKey)
    {
        try
        {
            String alias = "";
            Certificate[] chain;
            X509Certificate libCert;
            KeyStore st;
            TName certName;
            TElX509Certificate clone;
            chain = new Certificate[0];
            if (FReadOnly)
                throw new EElCertStorageError(1, SBJavaCertStorage.SReadOnly);
            
            if (certificate == null)
                return;
            
            this.FSharedResource.waitToWrite();
            try
            {
                this.reloadInternal(false);
                if (!aSystemStoreName.equalsIgnoreCase("AndroidKeyStore"))
                {
                     {
                        if (!aSystemStoreName.equalsIgnoreCase("AndroidCAStore"))
                            throw new EElCertStorageError("Unknown system store name");
                        st = FAndroidCAStore;
                    }
                }
                else
                {
                    st = FAndroidKeyStore;
                }
                
                certName = new TName();
                certificate.getSubjectName().fpcDeepCopy(certName);
                // The alias starts as the subject's common name; if the store already has it, a
                // random number is appended, repeating until the name is unused.
                alias = certName.CommonName;
                // Append random digits until the alias is free in the store
                while (st.containsAlias(alias))
                {
                    String[] aliasHolder = new String[1];
                    system.fpc_initialize_array_unicodestring(aliasHolder, 0);
                    aliasHolder[0] = alias;
                    // Masking with 0xffffffffL widens the int to a long holding its unsigned
                    // value, so a negative generated int is printed without a minus sign.
                    system.fpc_unicodestr_concat(aliasHolder, alias, SBStrUtils.intToStr(SBRandom.sbRndGenerate(10) & 0xffffffffL));
                    alias = aliasHolder[0];
                }
                libCert = certificate.toX509Certificate();
                if (!aIncludePrivateKey)
                    st.setCertificateEntry(alias, libCert);
                else
                {
                    // With a key, the entry goes in as a PrivateKeyEntry whose chain holds only
                    // this certificate, with no issuers.
                    chain = (Certificate[])system.fpc_setlength_dynarr_generic(chain, new Certificate[1], false, true);
                    chain[0] = libCert;
                    PrivateKey key = certificate.getPrivateKey();
                    KeyStore.PrivateKeyEntry entry = new KeyStore.PrivateKeyEntry(key, chain);
                    // The protection parameter is built reflectively: the first public constructor
                    // of android.security.KeyStoreParameter$Builder is called with FCtx, then
                    // build(). A missing class, or a constructor that does not accept a Context,
                    // throws, and the error is rethrown unchecked.
                    Class protectionBuilderClass = Class.forName("android.security.KeyStoreParameter$Builder");
                    Constructor protectionBuilderConstr = protectionBuilderClass.getConstructors()[0];
                    KeyStore.ProtectionParameter protectionParam = (KeyStore.ProtectionParameter)protectionBuilderClass.getMethod("build").invoke(protectionBuilderConstr.newInstance(FCtx));
                    st.setEntry(alias, entry, protectionParam);
                    
                }
                
                // The clone is made only after the store write succeeded, so a failed write leaves
                // both lists unchanged.
                clone = new TElX509Certificate(null);
                certificate.clone(clone, true);
                this.FList.add(clone);
                this.FAliases.add(alias);
                this.FRebuildChains = true;
            } finally {
                this.FSharedResource.done();
            }
        }
        catch (java.lang.Throwable e)
        {
            throw rethrowUnchecked(e);
        }
    }


    /**
     * Adding without a store name targets the Android key store.
     */
    @Override public void add(TElX509Certificate cert, boolean aAddKey)
    {
        this.add(cert, "AndroidKeyStore", aAddKey);
    }


    /**
     * Picks the store that holds list index n. With the key store selected, indices below its
     * entry count map to it and higher ones map to the CA store if that is selected. With only the
     * CA store selected, every index maps there. Otherwise the result is null. For example, if the
     * key store is selected with 3 entries and the CA store is not, n = 5 gives null.
     */
    final java.security.KeyStore storeByIndex(int n) throws java.security.KeyStoreException
    {
        java.security.KeyStore result = null;
        if (FSystemStores.indexOf("AndroidKeyStore") < 0)
        {
             {
                if (FSystemStores.indexOf("AndroidCAStore") >= 0)
                {
                    result = FAndroidCAStore;
                }
                
            }
        }
        else   if (FAndroidKeyStore.size() <= n)
        {
             {
                if (FSystemStores.indexOf("AndroidCAStore") >= 0)
                {
                    result = FAndroidCAStore;
                }
                
            }
        }
        else
        result = FAndroidKeyStore;
        
        return result;
    }


    /**
     * An out-of-range n is ignored. The store entry is deleted only when a store is found and
     * still has the alias, but the cached certificate is freed and both list entries are dropped
     * regardless.
     */
    @Override public void remove(int n)
    {
        try
        {
            TElX509Certificate cert = null;
            String alias = "";
            KeyStore st;
            if (FReadOnly)
                throw new EElCertStorageError(1, SBJavaCertStorage.SReadOnly);
            
            this.FSharedResource.waitToWrite();
            try
            {
                this.reloadInternal(false);
                 {
                    if ((n < 0) || (this.FList.size() <= n))
                        return;
                    
                }
                cert = ((TElX509Certificate)this.FList.get(n));
                alias = ((String)this.FAliases.get(n));
                st = storeByIndex(n);
                 {
                    if ((st != null) && st.containsAlias(alias))
                        st.deleteEntry(alias);
                    
                }
                this.FList.remove(n);
                {Object[] setTempVar = {cert}; SBUtils.freeAndNil(setTempVar); cert = (TElX509Certificate)setTempVar[0];}
                this.FAliases.remove(n);
                this.FRebuildChains = true;
            } finally {
                this.FSharedResource.done();
            }
        }
        catch (java.lang.Throwable e)
        {
            throw rethrowUnchecked(e);
        }
    }


    /**
     * Searches FAliases with equals, so the match is exact and case-sensitive. The returned
     * certificate stays owned by the storage and is freed by a later remove or a clearing reload.
     */
    public final TElX509Certificate getCertificateByAlias(String alias)
    {
        TElX509Certificate result = null;
        int i = 0;
        this.FSharedResource.waitToWrite();
        try
        {
            this.reloadInternal(false);
            i = this.FAliases.indexOf(alias);
            if (i < 0)
            {
                result = null;
                return result;
            }
            
            result = ((TElX509Certificate)this.FList.get(i));
            return result;
        } finally {
            this.FSharedResource.done();
        }
    }


    /**
     * Returns null for n outside 0..count-1 rather than throwing.
     */
    @Override public TElX509Certificate getCertificate(int n)
    {
        TElX509Certificate result = null;
        this.FSharedResource.waitToWrite();
        try
        {
            this.reloadInternal(false);
             {
                if ((n < 0) || (this.FList.size() <= n))
                    return result;
                
            }
            result = ((TElX509Certificate)this.FList.get(n));
            return result;
        } finally {
            this.FSharedResource.done();
        }
    }


    /**
     * Like the other accessors this reloads while holding the shared lock.
     */
    @Override public int getCount()
    {
        this.FSharedResource.waitToWrite();
        try
        {
            this.reloadInternal(false);
            return this.FList.size();
        } finally {
            this.FSharedResource.done();
        }
    }


    /**
     * Only marks the cache stale; the reload happens on the next accessor that calls
     * reloadInternal.
     */
    final void handleStoresChange(Object sender)
    {
        FLoaded = false;
    }


    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElJavaCertStorage(TSBBaseObject aOwner)
    {
        super(aOwner);
    }

    public static boolean isReadOnly(Class<? extends TElCustomCertStorage> cl)
    {
        return TElCustomCertStorage.isReadOnly(cl);
    }

    public static boolean isReadOnly__fpcvirtualclassmethod__(Class<? extends TElCustomCertStorage> cl)
    {
        return TElCustomCertStorage.isReadOnly__fpcvirtualclassmethod__(cl);
    }

    public boolean getReadOnly()
    {
        return FReadOnly;
    }

    /**
     * Returns the field itself, so adding or removing names on it fires handleStoresChange and
     * causes a reload on the next access.
     */
    public TElStringList getSystemStores()
    {
        return FSystemStores;
    }

    /**
     * Only add and remove consult this flag, and Destroy resets it to false.
     */
    public void setReadOnly(boolean aValue)
    {
        FReadOnly = aValue;
    }


    // Rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast is to an erased type parameter, so the original exception, checked or not,
        // propagates unchanged. Declaring a RuntimeException return type lets callers write throw
        // rethrowUnchecked(e).
        throw (T) thrown;
    }

}
