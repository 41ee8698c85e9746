/*
 * Keeps X.509 certificates in an in-memory list that mirrors a file, read lazily and written back
 * in PKCS7 form when the password is empty or PFX form otherwise. FLoaded records whether the list
 * holds the file's contents, so getCount, getCertificate, remove, validate and save each load the
 * file first when it has not been read yet. Every list read or change is bracketed by
 * FSharedResource read or write locking with a matching done call. FSaveOptions bits decide which
 * operations write the file back, and setFileName clears the list, creates a missing file and
 * reloads at once only for access type ordinal 0.
 */
package obnorix.Base;

import java.io.RandomAccessFile;
import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * The TElFileCertStorage class implements operations of adding certificates to, viewing and deleting certificates from a certificate storage file.
 *
 * It also enables you to specify the certificate store file name using TElFileCertStorage.FileName and save the modified contents of the storage to the
 * file using TElFileCertStorage.Save method.
 */
public class TElFileCertStorage extends TElCustomCertStorage {
    /**
     * Ordinal 0 makes setFileName and setAccessType load the file immediately; any other value,
     * including the default csatOnDemand, defers loading to first use.
     */
    TSBFileCertStorageAccessType FAccessType;
    short FSaveOptions;
    String FFileName;
    /**
     * Empty selects the PKCS7 format for both loading and saving; a non-empty value selects PFX
     * protected by this password.
     */
    String FPassword;

    TSBObjectList FCertificateList;
    /**
     * True once the file has been read or an empty storage created; cleared when the list is
     * emptied for a new file name or a reload.
     */
    boolean FLoaded;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * FLoaded is set before writing so the freshly cleared list counts as the storage's contents;
     * any failure the default handler does not claim becomes a generic mount error.
     */
    protected final void createEmptyStorage() {
        internalClear();

        try
        {
            FLoaded = true;
            saveToFile(FFileName);
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
            throw new EElCertStorageError("Unable to mount file storage");
        }
    }

    /**
     * Takes item 0 until the list is empty, all under the write lock; unlike Destroy, the
     * extracted certificates are not passed to freeAndNil here.
     */
    protected final void internalClear() {
        FSharedResource.waitToWrite();
        try {
            while (FCertificateList.getCount() > 0) {
                Object x = FCertificateList.extract((TObject) FCertificateList.getItem(0));
            }
        } finally {
            FSharedResource.done();
        }
    }

    /**
     * Starts unloaded, on demand, with no save triggers and an empty password, so PKCS7 is the
     * format until a password is set.
     */
    public TElFileCertStorage(TSBBaseObject owner) {
        FCertificateList = new TSBObjectList();
        FLoaded = false;
        FAccessType = TSBFileCertStorageAccessType.csatOnDemand;
        FSaveOptions = 0;
        FPassword = SBStrUtils.EmptyString;
    }


    public TElFileCertStorage() {
        this(null);
    }

    @Override
    public void Destroy() {
        // Bit 1 writes the file before the list is torn down, while the certificates still exist
        // to be saved.
        if ((short) (FSaveOptions & 1) == 1) {
            save();
        }

        FSharedResource.waitToWrite();
        try {
            while (FCertificateList.getCount() > 0) {
                // Each certificate is removed from the list and then freed through a one-element
                // holder that freeAndNil can null.
                Object x = FCertificateList.extract((TObject) FCertificateList.getItem(0));
                Object[] cs = {(TElX509Certificate) x};
                SBUtils.freeAndNil(cs);
            }
            // The list itself is freed through a holder array and the field takes back whatever
            // freeAndNil left in the slot.
            Object[] list = {FCertificateList};
            SBUtils.freeAndNil(list);
            FCertificateList = (TSBObjectList) list[0];
        } finally {
            FSharedResource.done();
        }
        // The password string is released through a holder array, and the updated value is stored
        // back into the field.
        String[] password = {FPassword};
        SBUtils.releaseString(password, true);
        FPassword = password[0];
        super.Destroy();
    }

    @Override
    public void add(TElX509Certificate cert, boolean copy) {
        // A null certificate is ignored: no flag changes, no lock and no save.
        if (cert != null) {
            FRebuildChains = true;

            // The list receives a new certificate filled by clone rather than cert itself, given
            // this storage's provider manager when one is set.
            TElX509Certificate cert2 = new TElX509Certificate(null);
            cert.clone(cert2, true);
            if (FCryptoProviderManager != null) {
                cert2.setCryptoProviderManager(FCryptoProviderManager);
            }
            FSharedResource.waitToWrite();
            try {
                FCertificateList.add(cert2);
            } finally {
                FSharedResource.done();
            }
            // Bit 4 writes the file after every add.
            if ((short) (FSaveOptions & 4) == 4) {
                save();
            }
        }
    }

    @Override
    public int getCount() {
        // First access reads the file so the count reflects its contents.
        if (!FLoaded) {
            loadFromFile();
        }

        return FCertificateList.getCount();
    }

    @Override
    public TElX509Certificate getCertificate(int index) {
        if (!FLoaded) {
            loadFromFile();
        }

        TElX509Certificate certificate = null;
        FSharedResource.waitToRead();
        try {
            // An index at or past the count yields null instead of an exception.
            if (FCertificateList.getCount() > index) {
                certificate = (TElX509Certificate) FCertificateList.getItem(index);
            }
        } finally {
            FSharedResource.done();
        }
        return certificate;
    }

    /**
     * Deletes the certificate from the storage by its index in the storage.
     *
     * @param index
     */
    @Override
    public void remove(int index) {
        if (!FLoaded) {
            loadFromFile();
        }

        // The read lock is released before the write lock is taken, so another writer may change
        // the list in between; the write section therefore re-checks the count and that the same
        // object is still at index. For example, if a concurrent remove shifted the list so that a
        // different certificate now sits at index 2, nothing is removed.
        FSharedResource.waitToRead();
        if (FCertificateList.getCount() > index && index >= 0) {
            Object expected = FCertificateList.getItem(index);
            FSharedResource.done();
            FSharedResource.waitToWrite();
            try {
                if (FCertificateList.getCount() > index && FCertificateList.getItem(index) == expected) {
                    TElX509Certificate cert = (TElX509Certificate) FCertificateList.getItem(index);
                    FCertificateList.removeAt(index);
                    FRebuildChains = true;
                }
            } finally {
                FSharedResource.done();
            }
            if ((short) (FSaveOptions & 4) == 4) {
                save();
            }
        } else {
            // Releases the read lock taken above when the index is out of range, keeping every
            // waitToRead paired with done.
            FSharedResource.done();
        }
    }

    protected final void loadFromFile() {
        try {
            // With no file name nothing is read and FLoaded stays false, so callers keep the empty
            // list.
            if (SBStrUtils.stringIsEmpty(FFileName) == false) {
                if (!FLoaded) {
                    int bufferLen = 0;
                    byte[] buffer = new byte[0];
                    int result = 0;

                    RandomAccessFile file = null;
                    try {
                        file = new RandomAccessFile(FFileName, "r");
                        // The whole file is read into one buffer sized from its length.
                        bufferLen = (int) file.length();
                        buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[bufferLen], false, true);
                        file.read(buffer, 0, bufferLen);

                        if ((FPassword == null ? 0 : FPassword.length()) <= 0) {
                            result = loadFromBufferPKCS7(SBUtils.jByteArrayToByteArray(buffer));
                        } else {
                            result = loadFromBufferPFX(SBUtils.jByteArrayToByteArray(buffer), FPassword);
                        }

                        // A non-zero load code is raised with that code; the finally block still
                        // closes the file and FLoaded stays false.
                        if (result != 0) {
                            throw new EElCertStorageError(result, "Unable to mount file storage");
                        }
                    } finally {
                        if (file != null) {
                            file.close();
                        }
                    }
                }

                FLoaded = true;
            }
        } catch (Throwable e) {
            // Passes checked exceptions such as I/O errors to the caller unwrapped, without
            // declaring them.
            throw rethrow(e);
        }
    }

    /**
     * Validates the certificate against the storage; the result stays invalid if the storage could not be loaded.
     */
    @Override
    public TElCertificateValidityInfo validate(TElX509Certificate certificate, boolean offline, Date validationTime) {
        // The result starts as invalid with reason 1 and is replaced by the base class result only
        // if the file could be loaded.
        TElCertificateValidityInfo info = new TElCertificateValidityInfo();
        info.Validity = TSBCertificateValidity.cvInvalid;
        info.Reason = 1;

        if (!FLoaded) {
            loadFromFile();
        }

        if (FLoaded) {
            super.validate(certificate, offline, validationTime).fpcDeepCopy(info);
        }
        return info;
    }

    /**
     * Saves the file certificate storage to the specified file.
     */
    public final void saveToFile(String fileName) {
        try {
            byte[] buffer = new byte[0];

            TSBInteger bufferLen = new TSBInteger();
            boolean success = false;

            if ((fileName == null ? 0 : fileName.length()) != 0) {
                // Sizing is two-pass: a first call with an empty buffer reports the needed length
                // in bufferLen, the buffer is resized to it, and a second call fills it. For
                // example, a store needing 1200 bytes sets bufferLen to 1200 on the first call, so
                // the second writes into a 1200-byte buffer.
                TSBInteger.assign(0).fpcDeepCopy(bufferLen);

                if ((FPassword == null ? 0 : FPassword.length()) <= 0) {
                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(bufferLen)], false, true);

                    saveToBufferPKCS7(buffer, bufferLen);

                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(bufferLen)], false, true);

                    success = saveToBufferPKCS7(buffer, bufferLen);
                } else {
                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(bufferLen)], false, true);

                    saveToBufferPFX(buffer, 0, bufferLen, FPassword);

                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(bufferLen)], false, true);

                    // The PFX writer reports success as a zero return code, whereas the PKCS7
                    // writer returns a boolean.
                    success = saveToBufferPFX(buffer, 0, bufferLen, FPassword) == 0;
                }

                if (success) {
                    RandomAccessFile file = null;
                    try {
                        // The buffer is cut to the length reported by the second call so only
                        // serialized bytes reach the file.
                        buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(bufferLen)], false, true);

                        file = new RandomAccessFile(fileName, "rw");
                        // drop any longer previous contents
                        file.setLength(0);
                        file.write(SBUtils.byteArrayToJByteArray(buffer));
                    } finally {
                        if (file != null) {
                            file.close();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Allows you to specify the certificate store file name.
     */
    public String getFileName() {
        return FFileName;
    }

    public final void setFileName(String value) {
        // Assigning the current name again is a no-op, so nothing is saved, cleared or reloaded.
        if (SBStrUtils.compareStr(value, FFileName) != 0) {
            // Bit 2 writes the old file before switching, but only when an old name exists.
            if ((short) (FSaveOptions & 2) == 2) {
                if ((FFileName == null ? 0 : FFileName.length()) > 0) {
                    save();
                }
            }

            internalClear();
            FFileName = value;
            FLoaded = false;

            // A missing file is created holding an empty storage, so a later load finds a readable
            // file.
            if (!SBUtils.fileExists(value)) {
                createEmptyStorage();
            }

            if (FAccessType.fpcOrdinal() == 0) {
                reload();
            }
        }
    }

    /**
     * Clears the loaded certificates and reads the storage file again.
     */
    public final void reload() {
        // Only a loaded list needs clearing; an unloaded one is read directly.
        if (FLoaded) {
            internalClear();
            FLoaded = false;
        }

        loadFromFile();
    }

    /**
     * Writes the storage contents to the current file, loading the file first if it has not been loaded yet.
     */
    public final void save() {
        // A load failure that the default handler does not claim is swallowed and FLoaded forced
        // true, so the current in-memory list then overwrites the file. For example, a certificate
        // added to an unloaded storage whose file cannot be parsed is saved as the file's only
        // content.
        try {
            if (!FLoaded) {
                loadFromFile();
            }
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                throw e;
            }

            FLoaded = true;
        }

        if (FLoaded) {
            saveToFile(FFileName);
        }
    }


    /**
     * Defines whether the whole certificate storage will be cached in memory or it will be reloaded on demand.
     */
    public TSBFileCertStorageAccessType getAccessType() {
        return FAccessType;
    }

    public final void setAccessType(TSBFileCertStorageAccessType value) {
        // Switching to ordinal 0 loads the file immediately if it has not been read; switching
        // away leaves loaded contents in place.
        if (value.fpcOrdinal() != FAccessType.fpcOrdinal()) {
            FAccessType = value;
            if (value.fpcOrdinal() == 0) {
                if (!FLoaded) {
                    loadFromFile();
                }
            }
        }
    }


    /**
     * Contains the password that has been used to encrypt the storage.
     */
    public String getPassword() {
        return FPassword;
    }

    public void setPassword(String value) {
        // Changing the password does not reload; it only selects the format and key for the next
        // load or save.
        FPassword = value;
    }

    /**
     * Bit set of save triggers: 1 on destroy, 2 on file name change, 4 on add, remove and clear.
     */
    public short getSaveOptions() {
        return FSaveOptions;
    }

    public void setSaveOptions(short value) {
        FSaveOptions = value;
    }

    @Override
    public void clear() {
        internalClear();
        // Bit 4 writes the now empty list to the file.
        if ((short) (FSaveOptions & 4) == 4) {
            save();
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public static boolean isReadOnly(Class<? extends TElCustomCertStorage> cls) {
        return TElCustomCertStorage.isReadOnly(cls);
    }

    public static boolean isReadOnly__fpcvirtualclassmethod__(Class<? extends TElCustomCertStorage> cls) {
        return TElCustomCertStorage.isReadOnly__fpcvirtualclassmethod__(cls);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
