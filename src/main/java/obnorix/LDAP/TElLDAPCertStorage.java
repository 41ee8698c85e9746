/*
 * Keeps X.509 certificates in an LDAP directory entry and serves them from an in-memory list that
 * is filled on first use. loadFromLDAP binds the configured client, runs its search and parses the
 * certificate attribute values of each search entry into FCertificateList. Reads such as count,
 * get and validate load first, then use the list under the base class's shared reader/writer lock.
 * Writes such as add and remove change the list and rewrite the whole attribute on the client's
 * base DN, using a value set that toAttribute builds from the list. setLDAPSClient must be called
 * before any of these, or loading throws.
 */
package obnorix.LDAP;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateValidityInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObjectList;

/**
 * LDAP certificate storage.
 */
public class TElLDAPCertStorage extends TElCustomCertStorage {
    /**
     * Becomes true only after a successful search; nothing here resets it, so the directory is
     * read once per instance.
     */
    boolean FLoaded;
    /**
     * Used only when writing; loading looks up the two fixed attribute names regardless of this
     * value.
     */
    String FCertAttributeName;
    /**
     * Stays null until setLDAPSClient is called, and loadFromLDAP throws while it is null.
     */
    TElLDAPSClient FLDAPSClient;
    /**
     * Holds the certificates this storage owns; Destroy frees each one.
     */
    TSBObjectList FCertificateList;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Creates the LDAP certificate storage.
     *
     * @param AOwner Not used.
     */
    public TElLDAPCertStorage(TSBBaseObject AOwner) {
        // The owner argument is ignored and construction is the same as the no-argument form.
        this();
    }

    /**
     * Creates the LDAP certificate storage.
     */
    public TElLDAPCertStorage() {
        super();
        // Starting unloaded means the first read or write triggers the LDAP search.
        FLoaded = false;
        FCertAttributeName = "userCertificate;binary";
        FCertificateList = new TSBObjectList();
    }

    @Override
    public void Destroy() {
        // The write lock keeps readers away while the certificates and the list are freed.
        FSharedResource.waitToWrite();
        try {
            // Each pass extracts the item at index 0 and frees it, so the count drops by one each
            // time until the list is empty and can be freed.
            while (FCertificateList.getCount() > 0) {
                TElX509Certificate cert;
                Object[] cert_tempobj = {(TElX509Certificate) FCertificateList.extract((TObject) FCertificateList.getItem(0))};
                SBUtils.freeAndNil(cert_tempobj);
                cert = (TElX509Certificate) cert_tempobj[0];
            }
            Object[] FCertificateList_tempobj = {FCertificateList};
            SBUtils.freeAndNil(FCertificateList_tempobj);
            FCertificateList = (TSBObjectList) FCertificateList_tempobj[0];
        } finally {
            FSharedResource.done();
        }
        // The name string is released after the lock is dropped, and base cleanup runs last.
        String[] FCertAttributeName_tempobj = {FCertAttributeName};
        SBUtils.releaseString(FCertAttributeName_tempobj);
        FCertAttributeName = FCertAttributeName_tempobj[0];
        super.Destroy();
    }

    /**
     * Builds an attribute named FCertAttributeName with the given operation, whose values are
     * every listed certificate in list order, then newCert if it is non-null. With two listed
     * certificates and a new one, it carries three values. Passing null yields only the current
     * list, which is how remove sends the remaining set.
     */
    final TElLDAPPartialAttribute toAttribute(TElX509Certificate newCert, TSBLDAPModifyOperation aoperation) {
        TElLDAPPartialAttribute result = null;
        byte[] oldCerts = null;
        byte[] newCerts = null;
        // Logging happens only when a dumper exists and its level is nonzero.
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "LDAP", "SBLDAPCertStorage", "TElLDAPCertStorage", "ToAttribute", ((new String("ModifyOperation: ")) + (SBStrUtils.intToStr(aoperation.fpcOrdinal()))));
        }
        result = new TElLDAPPartialAttribute(FCertAttributeName, aoperation);
        // Starts empty and serves as the working buffer for the first certificate's save.
        oldCerts = SBUtils.emptyArray();
        int i;
        for (i = 0; i <= FCertificateList.getCount() - 1; i++) {
            TElX509Certificate cert = (TElX509Certificate) FCertificateList.getItem(i);
            // The first call reports the required size, the second fills the resized buffer
            byte[][] buffer = {oldCerts};
            int[] size = {0};
            cert.saveToBuffer(buffer, size);
            // The buffer is grown to the size the first call reported, so the second call has room
            // to write.
            buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
            cert.saveToBuffer(buffer, size);
            // The result is trimmed to the size the second call wrote before it becomes a value.
            oldCerts = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
            result.add(oldCerts);
        }
        if (newCert != null) {
            // The new certificate goes through the same two-pass save, and its bytes are traced
            // only at a nonzero dump level.
            byte[][] buffer = {oldCerts};
            int[] size = {0};
            newCert.saveToBuffer(buffer, size);
            buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
            newCert.saveToBuffer(buffer, size);
            newCerts = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
            if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "LDAP", "SBLDAPCertStorage", "TElLDAPCertStorage", "ToAttribute", "NewCert Value:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "LDAP", "SBLDAPCertStorage", "TElLDAPCertStorage", "ToAttribute", newCerts, 0, newCerts != null ? newCerts.length : 0);
            }
            result.add(newCerts);
        }
        return result;
    }

    /**
     * Returns the total number of certificates in storage.
     *
     * @return The number of certificates in storage.
     */
    @Override
    public int getCount() {
        // Load failures go to the default handler and are rethrown only if it returns true;
        // otherwise the count covers whatever is in the list, possibly zero.
        try {
            loadFromLDAP();
        } catch (Exception E) {
            if (SBBaseClasses.defaultExceptionHandler(E, this.getInternalObjectID())) {
                throw E;
            }
        }
        FSharedResource.waitToRead();
        try {
            int result = 0;
            result = FCertificateList.getCount();
            return result;
        } finally {
            FSharedResource.done();
        }
    }

    /**
     * Adds a certificate to the storage.
     *
     * @param cert The certificate to be added.
     * @param clone Not used by this storage.
     */
    @Override
    public void add(TElX509Certificate cert, boolean clone) {
        TElLDAPPartialAttribute[] newValues = new TElLDAPPartialAttribute[0];
        boolean found;
        // Loading first makes the duplicate check below compare against the directory's
        // certificates, not just ones added in this session.
        loadFromLDAP();
        newValues = (TElLDAPPartialAttribute[]) system.fpc_setlength_dynarr_generic(newValues, new TElLDAPPartialAttribute[1], false, true);

        FSharedResource.waitToWrite();
        try {
            // A linear scan using equals; a duplicate leaves both the list and the directory
            // untouched.
            found = false;
            {
                int index = -1;
                int last = FCertificateList.getCount() - 1;
                if (last >= 0)
                    do {
                        index++;
                        if ((cert.equals((TElX509Certificate) (FCertificateList.getItem(index))))) {
                            found = true;
                            break;
                        }
                    } while (!(last <= index));
            }
            if (!found) {
                // The first attempt replaces the attribute with the full set of existing
                // certificates plus the new one.
                newValues[0] = toAttribute(cert, TSBLDAPModifyOperation.moReplace);
                FLDAPSClient.bind();
                try {
                    FLDAPSClient.modify(FLDAPSClient.getBaseDN(), newValues);
                } catch (EElLDAPSClientError E) {
                    // Result code 32 is LDAP noSuchObject; found is reused here as a flag that the
                    // entry must be created instead.
                    if (E.getErrorCode() == 32) {
                        found = true;
                    } else {
                        throw E;
                    }
                }
                if (found) {
                    Object[] newValues_tempobj = {newValues[0]};
                    SBUtils.freeAndNil(newValues_tempobj);
                    newValues[0] = (TElLDAPPartialAttribute) newValues_tempobj[0];
                    // The replace attribute is freed and rebuilt with the add operation, then sent
                    // as a new entry at the base DN.
                    newValues[0] = toAttribute(cert, TSBLDAPModifyOperation.moAdd);
                    FLDAPSClient.add(FLDAPSClient.getBaseDN(), newValues);
                }
                // The caller's own object is stored, since clone is ignored, so this storage frees
                // it on Destroy. Setting the flag makes the base class rebuild chains.
                FCertificateList.add_2(cert);
                FRebuildChains = true;
            }
        } finally {
            // On every path, including a duplicate or a thrown client error, the attribute is
            // freed, the client unbound and the lock released.
            Object[] newValues_tempobj_2 = {newValues[0]};
            SBUtils.freeAndNil(newValues_tempobj_2);
            newValues[0] = (TElLDAPPartialAttribute) newValues_tempobj_2[0];
            FLDAPSClient.unbind();
            FSharedResource.done();
        }
    }

    /**
     * Removes a certificate from storage.
     *
     * @param idx The certificate's number in storage.
     */
    @Override
    public void remove(int idx) {
        TElLDAPPartialAttribute[] atr = new TElLDAPPartialAttribute[0];
        TElX509Certificate cert;
        loadFromLDAP();
        atr = (TElLDAPPartialAttribute[]) system.fpc_setlength_dynarr_generic(atr, new TElLDAPPartialAttribute[1], false, true);

        FSharedResource.waitToWrite();
        try {
            // An index out of range does nothing except the cleanup in finally.
            if ((idx >= 0) && (FCertificateList.getCount() > idx)) {
                cert = (TElX509Certificate) FCertificateList.getItem(idx);
                // The certificate leaves the list before the attribute is built, so the replace
                // sends the remaining ones. Removing index 1 of three sends certificates 0 and 2,
                // and removing the last one sends a replace with no values.
                FCertificateList.remove(cert);
                atr[0] = toAttribute(null, TSBLDAPModifyOperation.moReplace);
                FLDAPSClient.bind();
                FLDAPSClient.modify(FLDAPSClient.getBaseDN(), atr);
                FRebuildChains = true;
            }
        } finally {
            Object[] atr_tempobj = {atr[0]};
            SBUtils.freeAndNil(atr_tempobj);
            atr[0] = (TElLDAPPartialAttribute) atr_tempobj[0];
            FLDAPSClient.unbind();
            FSharedResource.done();
        }
    }

    /**
     * Returns the certificate with the specified number from storage.
     *
     * @param idx The certificate's number in storage.
     * @return The certificate with the specified number from storage.
     */
    @Override
    public TElX509Certificate getCertificate(int idx) {
        TElX509Certificate result = null;
        loadFromLDAP();
        FSharedResource.waitToRead();
        try {
            // An index out of range returns null, not an error; a returned certificate stays owned
            // by the storage.
            if ((idx >= 0) && (FCertificateList.getCount() > idx)) {
                result = (TElX509Certificate) FCertificateList.getItem(idx);
            } else {
                result = null;
            }
        } finally {
            FSharedResource.done();
        }
        return result;
    }

    /**
     * Returns the validation status for the specified certificate.
     *
     * @param cert The certificate to be checked.
     * @param offlineMode Offline mode flag passed to the base validation.
     * @param moment Validation time.
     * @return The validation status for the selected certificate.
     */
    @Override
    public TElCertificateValidityInfo validate(TElX509Certificate cert, boolean offlineMode, Date moment) {
        TElCertificateValidityInfo result = new TElCertificateValidityInfo();
        // Loading first lets the base validation see the directory's certificates; the base result
        // is deep-copied into a new object that is returned.
        loadFromLDAP();
        super.validate(cert, offlineMode, moment).fpcDeepCopy(result);
        return result;
    }

    /**
     * Loads certificates from LDAP server.
     */
    protected final void loadFromLDAP() {
        TElLDAPResponse searchResponse = null;
        TElLDAPPartialAttribute attribute;
        TElX509Certificate cert;
        // This check runs before the loaded test, so it throws on every call while no client is
        // set, even for an instance that already loaded.
        if (FLDAPSClient == null) {
            throw new EElLDAPCertStorageError("You must set LDAPSClient property first");
        }
        if (!FLoaded) {
            FSharedResource.waitToWrite();
            try {
                // Checked again under the write lock, because another thread may have finished
                // loading between the first test and acquiring the lock.
                if (FLoaded) {
                    return;
                }
                FLDAPSClient.bind();
                // The search uses whatever query the client is configured with; only the bind and
                // the response handling are done here.
                searchResponse = FLDAPSClient.search();
                if (searchResponse != null && searchResponse.getCount() > 0) {
                    {
                        int messageIndex = -1;
                        int lastMessage = searchResponse.getCount() - 1;
                        if (lastMessage >= 0)
                            do {
                                messageIndex++;
                                // Only messages with code 100 are cast to search entries; others
                                // in the response are skipped.
                                if (searchResponse.getMessage(messageIndex).getCode() == 100) {
                                    // The binary-option name is preferred, with the plain name as
                                    // fallback, and only one of the two is read per entry.
                                    attribute = ((TElLDAPSearchEntryMessage) searchResponse.getMessage(messageIndex)).getAttributeByType("userCertificate;binary");
                                    if (attribute == null) {
                                        attribute = ((TElLDAPSearchEntryMessage) searchResponse.getMessage(messageIndex)).getAttributeByType("userCertificate");
                                    }
                                    if (attribute != null) {
                                        {
                                            int valueIndex = -1;
                                            int lastValue = attribute.getCount() - 1;
                                            if (lastValue >= 0)
                                                do {
                                                    valueIndex++;
                                                    byte[] value = attribute.getValue(valueIndex).getValue();
                                                    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                                                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "LDAP", "SBLDAPCertStorage", "TElLDAPCertStorage", "LoadFromLDAP", "Cert Value:");
                                                        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "LDAP", "SBLDAPCertStorage", "TElLDAPCertStorage", "LoadFromLDAP", value, 0, value != null ? value.length : 0);
                                                    }
                                                    // Each value gets its own certificate object. If
                                                    // parsing fails and the handler does not ask for a
                                                    // rethrow, the object is freed and that value is
                                                    // skipped, so one bad value does not stop the load.
                                                    cert = new TElX509Certificate();
                                                    try {
                                                        cert.loadFromBuffer(value, 0, value != null ? value.length : 0);
                                                        FCertificateList.add_2(cert);
                                                    } catch (Exception E) {
                                                        if (SBBaseClasses.defaultExceptionHandler(E, this.getInternalObjectID())) {
                                                            throw E;
                                                        }
                                                        Object[] cert_tempobj = {cert};
                                                        SBUtils.freeAndNil(cert_tempobj);
                                                        cert = (TElX509Certificate) cert_tempobj[0];
                                                    }
                                                } while (!(lastValue <= valueIndex));
                                        }
                                    }
                                }
                            } while (!(lastMessage <= messageIndex));
                    }
                }
                // This is set only after the search has been read, so a failed bind or search
                // leaves the storage unloaded and a later call retries.
                FLoaded = true;
            } finally {
                // The response, the bind and the lock are released whether or not loading
                // finished.
                Object[] searchResponse_tempobj = {searchResponse};
                SBUtils.freeAndNil(searchResponse_tempobj);
                searchResponse = (TElLDAPResponse) searchResponse_tempobj[0];
                FLDAPSClient.unbind();
                FSharedResource.done();
            }
        }
    }

    /**
     * Called from the static initializer; the body is empty, so class loading sets up nothing
     * here.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Delegates to the base class with the given class, so this storage reports whatever the base
     * class decides.
     */
    public static boolean isReadOnly(Class<? extends TElCustomCertStorage> SelfClass) {
        boolean result = false;
        result = obnorix.Base.TElCustomCertStorage.isReadOnly(SelfClass);
        return result;
    }

    public static boolean isReadOnly__fpcvirtualclassmethod__(Class<? extends TElCustomCertStorage> SelfClass) {
        // Forwards the class unchanged to the base class's variant of the same check.
        return TElCustomCertStorage.isReadOnly__fpcvirtualclassmethod__(SelfClass);
    }

    /**
     * Specifies the LDAP attribute under which certificates are written.
     */
    public String getCertAttributeName() {
        return FCertAttributeName;
    }

    /**
     * Points to the LDAP client the Cert Storage component will use for loading certificates.
     */
    public TElLDAPSClient getLDAPSClient() {
        return FLDAPSClient;
    }

    /**
     * Specifies the LDAP attribute under which certificates are written.
     */
    public void setCertAttributeName(String value) {
        // Changing the name affects only later writes and does not reload or rewrite stored
        // certificates.
        FCertAttributeName = value;
    }

    /**
     * Points to the LDAP client the Cert Storage component will use for loading certificates.
     */
    public final void setLDAPSClient(TElLDAPSClient Value) {
        // FLoaded is not reset here, so assigning a different client after loading keeps the list
        // read through the earlier one.
        FLDAPSClient = Value;
    }
}
