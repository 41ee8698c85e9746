package app.signing;

import static app.signing.CoreUtils.ignore;
import static app.signing.CoreUtils.isNullOrEmpty;
import static app.signing.CoreUtils.singletonBooleanArray;
import static app.signing.CoreUtils.singletonStringArray;
import static app.signing.CoreUtils.throwIndexError;
import static app.signing.CoreUtils.throwIntError;
import static app.signing.CoreUtils.unpackBoolean;
import static app.signing.CoreUtils.unpackString;
import static app.signing.StreamUtils.throwWithMessage;
import static obnorix.Base.SBStrUtils.filenameMatchesMask;
import static obnorix.Base.SBStrUtils.stringCompareIgnoreCase;
import static obnorix.Base.SBStrUtils.stringIndexOf;
import static obnorix.Base.SBStrUtils.stringSplit;
import static obnorix.Base.SBStrUtils.stringSplitPV;
import static obnorix.Base.SBStrUtils.stringSubstring;
import static obnorix.Base.SBStrUtils.strToIntDef;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElFileCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateChain;
import obnorix.PKI.TElPKCS11CertStorage;
import obnorix.PKI.TElPKCS11SessionInfo;

/**
 * Certificate storage kept in memory, in a file or on a PKCS#11 token: the engine of the
 * Certificatestorage component. The certificate list mirrors the opened storage and is rebuilt
 * after every change.
 */
public class CertificateStorage extends BaseSigner {

    /**
     * Storage type ("memory", "file" or "pkcs11").
     */
    protected String storageType;
    /**
     * Location the storage was opened or created with.
     */
    protected String location;
    /**
     * Underlying certificate storage; null while closed.
     */
    protected TElCustomCertStorage certStorage;
    /**
     * Certificates of the storage.
     */
    protected CertificateWrapperList certificates;
    /**
     * Certificates chosen by selectCertificates or buildChainFor.
     */
    protected CertificateWrapperList selected;
    /**
     * Pinned certificate, a copy owned by this storage.
     */
    protected CertificateWrapper pinnedCert;
    /**
     * Password prompt.
     */
    protected NotificationPasswordListener passwordListener;
    /**
     * The last PIN that signed in to a token.
     */
    protected String cachedPin;

    public CertificateStorage(Object owner, Object target) {
        super(owner, target);
        // When the owner is a password listener it also answers PIN prompts; otherwise
        // requestPassword always returns an empty string.
        if (owner instanceof NotificationPasswordListener) {
            passwordListener = (NotificationPasswordListener)owner;
        }
        storageType = "";
        location = "";
        certStorage = null;
        certificates = new CertificateWrapperList();
        selected = new CertificateWrapperList();
        pinnedCert = null;
        cachedPin = "";
        // Slot descriptions are joined with CRLF, as in the key storage.
        this.listDelimiter = "\r\n";
        Registry.getInstance().initialize();
    }

    public CertificateWrapperList getPinnedCerts() {
        return certificates;
    }

    public CertificateWrapperList getSelectedCerts() {
        return selected;
    }

    public CertificateWrapper getPinnedCert() {
        return pinnedCert;
    }

    /**
     * Pins a copy of the given certificate; null unpins.
     */
    public void setPinnedCert(CertificateWrapper value) {
        // Passing the pinned wrapper itself changes nothing; without this check it would go to
        // ignore before being copied from.
        if (value == pinnedCert) {
            return;
        }
        CertificateWrapper old = pinnedCert;
        pinnedCert = null;
        ignore(old);
        if (value != null) {
            // A new wrapper is filled from value, and the caller keeps value.
            pinnedCert = new CertificateWrapper();
            pinnedCert.copyFrom(value);
        }
    }

    public String getLocation() {
        return location;
    }

    public String getStorageType() {
        return storageType;
    }

    public boolean isOpen() {
        return certStorage != null;
    }

    protected void checkOpen() {
        if (!isOpen()) {
            throwIntError(1048579, "The storage is not opened");
        }
    }

    /**
     * Rebuilds the certificate list from the storage and drops the selection.
     */
    protected void reloadCertificates() {
        // The selection is dropped because it may hold certificates no longer in the storage.
        selected.clear();
        PgpStorageUtils.saveCertList(certStorage, certificates, true);
    }

    /**
     * Adds a certificate (with its private key when it has one) to the storage.
     */
    protected void addToStorage(TElX509Certificate cert, boolean withKey) {
        certStorage.add(cert, withKey);
        reloadCertificates();
    }

    protected void addCertificate(CertificateWrapper cert) {
        checkOpen();
        try {
            // The key goes in too when the certificate has one.
            addToStorage(cert.getCertificate(), true);
        } finally {
            // cert goes to ignore even when adding throws, so callers pass a fresh wrapper they do
            // not keep.
            ignore(cert);
        }
    }

    /**
     * Adds one certificate read from a buffer.
     */
    public void loadFromBuffer(byte[] data) {
        checkOpen();
        // A null buffer is passed on with length 0 instead of failing here.
        addCertificate(new CertificateWrapper(data, 0, data != null ? data.length : 0));
    }

    /**
     * Adds one certificate read from a file.
     */
    public void loadCertificate(String fileName) {
        checkOpen();
        addCertificate(new CertificateWrapper(fileName));
    }

    /**
     * Adds one certificate read from a stream.
     */
    public void loadFromStream(InputStream stream) {
        checkOpen();
        addCertificate(new CertificateWrapper(stream));
    }

    /**
     * Adds the pinned certificate to the storage; it stays pinned.
     */
    public void pinCertificate() {
        checkOpen();
        if (pinnedCert == null) {
            throwIntError(1048578, "This operation requires a certificate to be pinned");
        }
        // Unlike addCertificate, the pinned wrapper is not passed to ignore, so pinning can be
        // repeated.
        addToStorage(pinnedCert.getCertificate(), true);
    }

    /**
     * Removes every certificate from the storage.
     */
    public void clearAll() {
        checkOpen();
        certStorage.clear();
        reloadCertificates();
    }

    public void removeCertificate(int index) {
        checkOpen();
        // The storage's own count matches the list, because the list is rebuilt after every
        // change.
        if ((index < 0) || (index >= certStorage.getCount())) {
            throwIndexError(index, "Certificate index is out of bounds");
        }
        certStorage.remove(index);
        reloadCertificates();
    }

    /**
     * Imports all certificates of a container (PKCS#12, PEM, PKCS#7 or a single certificate).
     * Private keys are kept only when importKeys is set.
     */
    public void importFromBuffer(byte[] data, String password, boolean importKeys) {
        checkOpen();
        TElMemoryCertStorage found = new TElMemoryCertStorage(null);
        try {
            // Multi-certificate formats are tried first; otherwise the data must be one
            // certificate, and its failure propagates.
            if (!readContainer(data, password, found)) {
                CertificateWrapper single = new CertificateWrapper(data, 0, data != null ? data.length : 0, password);
                try {
                    // The single certificate is staged with its key; importKeys decides below
                    // whether the key is kept.
                    found.add(single.getCertificate(), true);
                } finally {
                    ignore(single);
                }
            }
            for (int i = 0, count = found.getCount(); i < count; i++) {
                // Certificates are added one by one, so an error part way leaves the earlier ones
                // in the storage.
                certStorage.add(found.getCertificate(i), importKeys);
            }
        } finally {
            ignore(found);
        }
        reloadCertificates();
    }

    public void loadFromFile(String fileName, String password, boolean importKeys) {
        checkOpen();
        byte[] data;
        obnorix.Base.TElStream stream = StreamUtils.openStreamRead(fileName);
        try {
            data = StreamUtils.readAllBytes(stream);
        } finally {
            ignore(stream);
        }
        importFromBuffer(data, password, importKeys);
    }

    public void importFromStream(InputStream stream, String password, boolean importKeys) {
        importFromBuffer(SBUtils.streamToBuffer(stream, 0), password, importKeys);
    }

    /**
     * Reads a multi-certificate container into target; false when the data is none of them.
     */
    protected boolean readContainer(byte[] data, String password, TElMemoryCertStorage target) {
        try {
            // Success needs status 0 and at least one certificate, so an empty container falls
            // through to the next format.
            if (target.loadFromBufferPFX(data, password) == 0 && target.getCount() > 0) {
                return true;
            }
        } catch (Throwable ex) {
            // not PKCS#12
        }
        // Cleared between attempts so certificates from a partly read format do not mix into the
        // next.
        target.clear();
        try {
            if (target.loadFromBufferPEM(data, password) == 0 && target.getCount() > 0) {
                return true;
            }
        } catch (Throwable ex) {
            // not PEM
        }
        target.clear();
        try {
            if (target.loadFromBufferPKCS7(data) == 0 && target.getCount() > 0) {
                return true;
            }
        } catch (Throwable ex) {
            // not PKCS#7
        }
        target.clear();
        // target is left empty when no format matched.
        return false;
    }

    /**
     * Writes the storage's certificates in the named format: "pem", "pfx" (also "pkcs12", "p12"),
     * "pkipath", or PKCS#7 for "pkcs7", "p7b" and an empty name. The flags select nothing yet.
     */
    public void saveToStream(OutputStream stream, String format, int flags) {
        checkOpen();
        boolean ok;
        try {
            if (stringCompareIgnoreCase(format, "pem") == 0) {
                // PEM and PKCS#12 are written with an empty password.
                ok = certStorage.saveToStreamPEM(stream, "");
            } else if ((stringCompareIgnoreCase(format, "pfx") == 0) || (stringCompareIgnoreCase(format, "pkcs12") == 0)
                    || (stringCompareIgnoreCase(format, "p12") == 0)) {
                // The PKCS#12 writer reports success as 0, the other writers as true.
                ok = certStorage.saveToStreamPFX(stream, "") == 0;
            } else if (stringCompareIgnoreCase(format, "pkipath") == 0) {
                ok = certStorage.saveToStreamPkiPath(stream);
            } else if (isNullOrEmpty(format) || (stringCompareIgnoreCase(format, "pkcs7") == 0)
                    || (stringCompareIgnoreCase(format, "p7b") == 0)) {
                ok = certStorage.saveToStreamPKCS7(stream);
            } else {
                throwIntError(1048577, "Unsupported storage format");
                // The return keeps ok definitely assigned, as Java requires before it is read
                // below.
                return;
            }
        } catch (XmlSecurityException ex) {
            // XmlSecurityException passes through with its own code; any other exception is
            // wrapped with the save message.
            throw ex;
        } catch (Exception ex) {
            throwWithMessage(ex, "Failed to save the certificates");
            return;
        }
        if (!ok) {
            throwIntError(1048580, "Failed to save the certificates");
        }
    }

    public byte[] saveToBuffer(String format, int flags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An unsupported format or failed save throws, so no partial buffer is returned.
        saveToStream(out, format, flags);
        return out.toByteArray();
    }

    public void saveToFile(String fileName, String format, int flags) {
        checkOpen();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            saveToStream(out, format, flags);
        } catch (java.io.IOException ex) {
            throwWithMessage(ex, "Failed to save the certificates");
        } finally {
            if (out != null) {
                try {
                    // Close errors are ignored; the outcome was decided by saveToStream.
                    out.close();
                } catch (java.io.IOException ex) {
                    // already written or failed above
                }
            }
        }
    }

    /**
     * Creates a new empty storage: "memory" (or empty) or "file" at the given path.
     */
    public void open(String storageType, String location) {
        if (isOpen()) {
            throwIntError(1048579, "The storage is already open");
        }
        // Unlike openUri, reload is not called on the file storage here.
        if ((stringCompareIgnoreCase(storageType, "memory") == 0) || isNullOrEmpty(storageType)) {
            certStorage = new TElMemoryCertStorage(null);
        } else if (stringCompareIgnoreCase(storageType, "file") == 0) {
            TElFileCertStorage fileStorage = new TElFileCertStorage();
            fileStorage.setFileName(location);
            certStorage = fileStorage;
        } else {
            throwIntError(28311561, "Unsupported storage location");
        }
        // Type and location are stored only after the storage exists, so a failed open leaves them
        // unchanged.
        reloadCertificates();
        this.storageType = storageType;
        this.location = location;
    }

    /**
     * Opens a storage: an empty location or "memory://" gives an empty memory storage, "file://path"
     * or a plain path a file storage, and "pkcs11://[pin@]/module?slot=n&readonly=0|1" a token.
     */
    public void openUri(String location) {
        if (isOpen()) {
            throwIntError(1048579, "The storage is already open");
        }
        String type;
        String path;
        if (isNullOrEmpty(location)) {
            type = "memory";
            path = "";
        } else {
            int p = stringIndexOf(location, "://");
            if (p >= 1) {
                type = stringSubstring(location, 1, p - 1);
                path = stringSubstring(location, p + 3);
            } else {
                type = "file";
                path = location;
            }
        }
        // A location starting with "://" gives an empty type and so a memory storage.
        if ((stringCompareIgnoreCase(type, "memory") == 0) || isNullOrEmpty(type)) {
            certStorage = new TElMemoryCertStorage(null);
        } else if (stringCompareIgnoreCase(type, "file") == 0) {
            TElFileCertStorage fileStorage = new TElFileCertStorage();
            try {
                fileStorage.setFileName(path);
                // The file must be readable now; on failure it is released and certStorage is
                // never set.
                fileStorage.reload();
            } catch (Exception ex) {
                ignore(fileStorage);
                throwWithMessage(ex, "Failed to open the certificate storage");
            }
            certStorage = fileStorage;
        } else if (stringCompareIgnoreCase(type, "pkcs11") == 0) {
            // openToken sets certStorage itself.
            openToken(path);
        } else {
            throwIntError(28311561, "Unsupported storage location");
        }
        reloadCertificates();
        this.storageType = type;
        this.location = location;
    }

    /**
     * Loads the PKCS#11 module and, when a slot is given, signs in to it.
     */
    protected void openToken(String path) {
        String pin = "";
        int at = stringIndexOf(path, "@");
        int q = stringIndexOf(path, "?");
        // Text before "@" is a PIN only when the "@" comes before any "?", so an "@" in the query
        // is not taken as one.
        if ((at >= 1) && ((q < 1) || (at < q))) {
            pin = stringSubstring(path, 1, at - 1);
            path = stringSubstring(path, at + 1);
            // q is found again because path was shortened. "1234@/lib.so?slot=0" gives pin "1234",
            // module "/lib.so" and query "slot=0".
            q = stringIndexOf(path, "?");
        }
        String query = "";
        String module = path;
        if (q >= 1) {
            module = stringSubstring(path, 1, q - 1);
            query = stringSubstring(path, q + 1);
        }
        int slot = -1;
        boolean readWrite = true;
        String[] parts = stringSplit(query, '&', true);
        for (int i = 0, count = (parts != null) ? parts.length : 0; i < count; i++) {
            String[] cmd = singletonStringArray("");
            String[] arg = singletonStringArray("");
            // A part without "=" counts as a key with an empty value.
            if (!stringSplitPV(parts[i], cmd, arg, '=')) {
                cmd[0] = parts[i];
                arg[0] = "";
            }
            if (stringCompareIgnoreCase(cmd[0], "slot") == 0) {
                // A missing or non-numeric slot gives -1, which skips sign-in.
                slot = strToIntDef(arg[0], -1);
            } else if (stringCompareIgnoreCase(cmd[0], "readonly") == 0) {
                // Read-write only when readonly parses to 0; "readonly" with no number opens
                // read-only, and no readonly part opens read-write.
                readWrite = strToIntDef(arg[0], 1) == 0;
            }
        }
        TElPKCS11CertStorage token = new TElPKCS11CertStorage();
        try {
            token.setDLLName(module);
            // On failure certStorage is not yet set, so the storage stays closed.
            token.open();
        } catch (Exception ex) {
            ignore(token);
            throwWithMessage(ex, "Failed to open the certificate storage");
        }
        certStorage = token;
        if (slot >= 0) {
            try {
                signIn(token, slot, pin, readWrite);
            } catch (Throwable ex) {
                // A failed sign-in closes the storage again and rethrows the original error
                // unchanged.
                certStorage = null;
                ignore(token);
                throw sneakyThrow(ex);
            }
        }
    }

    protected TElPKCS11CertStorage checkToken() {
        checkOpen();
        if (!(certStorage instanceof TElPKCS11CertStorage)) {
            throwIntError(28311577, "The storage type does not support this feature");
        }
        return (TElPKCS11CertStorage)certStorage;
    }

    /**
     * Opens a session on the slot and signs in as the user; an empty PIN is asked for.
     */
    protected void signIn(TElPKCS11CertStorage token, int slot, String pin, boolean readWrite) {
        // getTokenPresent is asked only once the slot index is known to be in range.
        if ((slot < 0) || (slot >= token.getModule().getSlotCount()) || !token.getModule().getSlot(slot).getTokenPresent()) {
            throwIntError(28311559, "The slot has not been found or is empty");
        }
        if (isNullOrEmpty(pin)) {
            // A cancelled prompt or missing listener yields an empty PIN, which is still passed to
            // login.
            pin = requestPassword("PKCS#11 session PIN");
        }
        TElPKCS11SessionInfo session = token.openSession(slot, readWrite);
        session.login(1L, pin);
        // Cached only after login succeeds, for loginPkcs11 with useCached.
        cachedPin = pin;
    }

    /**
     * Signs in to the token in the given slot; with useCached an empty PIN is taken from the last
     * sign-in.
     */
    public void loginPkcs11(int slot, String pin, boolean useCached) {
        TElPKCS11CertStorage token = checkToken();
        if (useCached && isNullOrEmpty(pin)) {
            pin = cachedPin;
        }
        // Always asks for a read-write session, whatever the URI's readonly said.
        signIn(token, slot, pin, true);
        reloadCertificates();
    }

    /**
     * Signs out of the first session, and closes it when closeSession is set.
     */
    public void logoutPkcs11(boolean closeSession) {
        TElPKCS11CertStorage token = checkToken();
        if (token.getModule().getSessionCount() == 0) {
            throwIntError(1048579, "No active session available");
        }
        // Only the first session is signed out; any others stay signed in.
        TElPKCS11SessionInfo session = token.getModule().getSession(0);
        session.logout();
        if (closeSession) {
            token.getModule().closeSession(session);
        }
        reloadCertificates();
    }

    /**
     * The token's slot descriptions joined by the list delimiter; empty for other storages.
     */
    public String getSlotDescriptions() {
        checkOpen();
        StringBuilder result = new StringBuilder();
        if (certStorage instanceof TElPKCS11CertStorage) {
            TElPKCS11CertStorage token = (TElPKCS11CertStorage)certStorage;
            for (int i = 0, count = token.getModule().getSlotCount(); i < count; i++) {
                // The delimiter goes between entries only: two slots give the first, CRLF, the
                // second, with none at the end.
                if (i > 0) {
                    result.append(listDelimiter);
                }
                result.append(token.getModule().getSlot(i).getSlotDescription());
            }
        }
        return result.toString();
    }

    /**
     * Re-reads the storage: a file storage reloads its file.
     */
    public void refreshStorage() {
        checkOpen();
        if (certStorage instanceof TElFileCertStorage) {
            ((TElFileCertStorage)certStorage).reload();
        }
        reloadCertificates();
    }

    /**
     * Closes the storage; with save set a file storage writes its changes first.
     */
    public void close(boolean save) {
        checkOpen();
        // A failed save or close throws here and leaves the storage open with its list intact.
        try {
            if (save && (certStorage instanceof TElFileCertStorage)) {
                ((TElFileCertStorage)certStorage).save();
            }
            if (certStorage instanceof TElPKCS11CertStorage) {
                ((TElPKCS11CertStorage)certStorage).close();
            }
        } catch (Exception ex) {
            throwWithMessage(ex, "Failed to close the certificate storage");
        }
        TElCustomCertStorage old = certStorage;
        certStorage = null;
        certificates.clear();
        selected.clear();
        ignore(old);
    }

    /**
     * Selects the certificates whose subject matches the mask (* and ?); with privateKeyNeeded
     * only those with a private key. matchCase 0 ignores letter case.
     */
    public void selectCertificates(String mask, boolean privateKeyNeeded, int matchCase) {
        checkOpen();
        selected.clear();
        // Works on the cached list, which mirrors the storage.
        for (int i = 0, count = certificates.count(); i < count; i++) {
            CertificateWrapper cert = certificates.getCertificateAt(i);
            if (privateKeyNeeded && !cert.hasPrivateKey()) {
                continue;
            }
            // An empty mask matches every subject; a non-zero matchCase makes the match
            // case-sensitive.
            if (isNullOrEmpty(mask) || filenameMatchesMask(cert.getSubject(), mask, matchCase != 0)) {
                PgpStorageUtils.addCertToList(cert.getCertificate(), selected, false);
            }
        }
    }

    /**
     * Selects the chain the storage builds for the given chain index.
     */
    public void buildChainFor(int chainIndex) {
        checkOpen();
        selected.clear();
        TElX509CertificateChain chain = certStorage.buildChain(chainIndex);
        // A null chain means the index is out of range; the selection was already cleared and
        // stays empty.
        if (chain == null) {
            throwIndexError(chainIndex, "Chain index is out of bounds");
        }
        try {
            for (int i = 0, count = chain.getCount(); i < count; i++) {
                PgpStorageUtils.addCertToList(chain.getCertificate(i), selected, false);
            }
        } finally {
            ignore(chain);
        }
    }

    /**
     * Storage properties: none are kept for these storages, so reading one only checks that the
     * storage is open.
     */
    public String getStringProperty(String name) {
        checkOpen();
        return "";
    }

    public void setPropertyIfKnown(String name, String value) {
        checkOpen();
    }

    protected String requestPassword(String prompt) {
        String result = "";
        boolean cancelled = false;
        if (passwordListener != null) {
            String[] text = singletonStringArray("");
            boolean[] cancel = singletonBooleanArray(false);
            passwordListener.firePasswordNeeded(prompt, text, cancel);
            result = unpackString(text);
            cancelled = unpackBoolean(cancel);
        }
        // Cancelling discards any text entered.
        return cancelled ? "" : result;
    }

    @Override
    public void doRelease() {
        if (isOpen()) {
            // Closes without saving, so unsaved changes to a file storage are lost.
            close(false);
        }
        setPinnedCert(null);
        super.doRelease();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Rethrows any throwable, checked ones too, without wrapping; the return type lets callers
        // write throw sneakyThrow(ex).
        throw (T) thrown;
    }
}
