/*
 * Keeps keys in memory, in a file or on a PKCS#11 token, and mirrors the storage's entries in a
 * KeyList of KeyHolder objects. open and createStorage build the TElUniversalKeyStorage, then
 * reloadKeys fills the list. For a token, openPkcs11Storage loads the module, picks a slot, opens
 * a session, logs in and wraps the session in a PKCS#11 crypto provider. Each list item and its
 * storage entry point at each other through their material tags: addStoredKey sets that link, and
 * syncKeys and removeKeyAt match items by reference through it. The key-changing public methods
 * require isOpen, clear the key cache first and resynchronize the list afterwards. Settings travel
 * as strings through applySetting and readSetting.
 */
package app.signing;

import static app.signing.CoreUtils.equalsIgnoreCaseNullable;
import static app.signing.CoreUtils.ignore;
import static app.signing.CoreUtils.intToString;
import static app.signing.CoreUtils.isNullOrEmpty;
import static app.signing.CoreUtils.isRegularFile;
import static app.signing.CoreUtils.lastCharOffset;
import static app.signing.CoreUtils.singletonBooleanArray;
import static app.signing.CoreUtils.singletonShortArray;
import static app.signing.CoreUtils.singletonStringArray;
import static app.signing.CoreUtils.splitBracketPair;
import static app.signing.CoreUtils.throwIndexError;
import static app.signing.CoreUtils.throwIntError;
import static app.signing.CoreUtils.unitOffset;
import static app.signing.CoreUtils.unpackBoolean;
import static app.signing.CoreUtils.unpackShort;
import static app.signing.CoreUtils.unpackString;
import static app.signing.StreamUtils.openStreamRead;
import static app.signing.StreamUtils.throwWithMessage;
import static obnorix.Base.SBBufferUtils.compareMem;
import static obnorix.Base.SBCryptoProv.SB_PROVPROP_DLL_PATH;
import static obnorix.Base.SBCryptoProv.SB_PROVPROP_SESSION_HANDLE;
import static obnorix.Base.SBCryptoProvUtils.getBufferFromInt64;
import static obnorix.Base.SBEncoding.urlDecode;
import static obnorix.Base.SBStrUtils.parseURL;
import static obnorix.Base.SBStrUtils.pathNormalizeSlashes;
import static obnorix.Base.SBStrUtils.strToIntDef;
import static obnorix.Base.SBStrUtils.strToUTF8;
import static obnorix.Base.SBStrUtils.stringCompareIgnoreCase;
import static obnorix.Base.SBStrUtils.stringEquals;
import static obnorix.Base.SBStrUtils.stringIndexOf;
import static obnorix.Base.SBStrUtils.stringIsEmpty;
import static obnorix.Base.SBStrUtils.stringSplit;
import static obnorix.Base.SBStrUtils.stringSplitPV;
import static obnorix.Base.SBStrUtils.stringStartsWith;
import static obnorix.Base.SBStrUtils.stringSubstring;
import static obnorix.Base.SBStrUtils.stringToLower;
import static obnorix.Base.SBStrUtils.utf8ToStr;
import static obnorix.Base.SBStreams.streamReadAllFromCurrentPosition;
import static obnorix.PKI.SBPKCS11Base.ModuleList;

import java.io.InputStream;

import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElJWKeySet;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElUniversalKeyStorage;
import obnorix.Base.TSBJWKeyType;
import obnorix.Base.TSBJWKeyUse;
import obnorix.PKI.EElPKCS11Error;
import obnorix.PKI.TElPKCS11CryptoProvider;
import obnorix.PKI.TElPKCS11CryptoProviderOptions;
import obnorix.PKI.TElPKCS11Module;
import obnorix.PKI.TElPKCS11SessionInfo;
import obnorix.PKI.TSBPKCS11ProcAccess;
import obnorix.PKI.TSBPKCS11TextEncodingMode;
import obnorix.PKI.TSBPKCS11ThreadingMode;
import obnorix.PKI.TSBPKCS11TokenAccessMode;

/**
 * Key storage kept in memory, in a file or on a PKCS#11 token.
 *
 */
public class Pkcs11KeyStorage extends BaseSigner {

    
    /**
     * Converts property values.
     */
    public static class PropertyValues extends ValueConverter {

        /**
         * Shared converter that applySetting and readSetting use to parse and format setting
         * values; the protected constructor means this instance is the one these methods reach.
         */
        public static final PropertyValues instance = new PropertyValues();

        protected PropertyValues() {}
    }

    
    /**
     * Storage type.
     */
    protected String storageType;
    /**
     * Storage location.
     */
    protected String location;
    /**
     * Crypto provider back-end.
     */
    protected TElCustomCryptoProvider cryptoProvider;
    /**
     * Temporary files path.
     */
    protected String tempPath;
    /**
     * Active token access mode.
     */
    protected String accessMode;
    /**
     * Password prompt.
     */
    protected PasswordRequestListener passwordListener;
    /**
     * Underlying key storage.
     */
    protected TElUniversalKeyStorage keyStorage;
    /**
     * Stored key list.
     */
    protected KeyList keyList;
    /**
     * Key cache.
     */
    protected KeyList keyCache;
    /**
     * Pinned key.
     */
    protected KeyHolder pendingKey;
    /**
     * Crypto provider for imported key materials.
     */
    protected TElCustomCryptoProvider materialProvider;
    /**
     * Authentication attempts.
     */
    protected int authAttempts;
    /**
     * User PIN.
     */
    protected String pin;
    /**
     * Configured slot index (-2 selects the first slot with a token).
     */
    protected int slotIndex;
    /**
     * Active slot index.
     */
    protected int activeSlot;
    /**
     * Text encoding.
     */
    protected TSBPKCS11TextEncodingMode textEncodingMode;
    // PKCS#11 crypto provider options
    protected boolean useForPublicKeyOperations;
    /**
     * Like useForPublicKeyOperations above, these flags are copied into the provider options only
     * when openPkcs11Storage builds a new TElPKCS11CryptoProvider. applySetting changes only the
     * field, so a change made while a token is open reaches the provider only on the next PKCS#11
     * open.
     */
    protected boolean useForSymmetricKeyOperations;
    protected boolean useForHashingOperations;
    protected boolean useForNonPrivateOperations;
    protected boolean forceUseForIndirectHashing;
    protected boolean delayedPublicKeyImport;
    protected boolean threadSafe;
    protected boolean ignoreReportedSupportedAlgorithms;
    protected boolean normalizeSourceLength;
    protected boolean autoDetectStructAlignment;
    protected boolean createPublicKeyObjects;
    protected boolean smartKeyImport;
    protected boolean storeKeys;
    protected boolean autoGenerateKeyIDs;

    
    /**
     * Initializes a new instance.
     *
     * @param component operation source
     * @param context   operation context
     */
    public Pkcs11KeyStorage(Object component, Object context) {
        super(component, context);

        // A component that implements PasswordRequestListener becomes the PIN prompt used by
        // requestPassword. Otherwise no listener is set and every prompt yields an empty string.
        if (component instanceof PasswordRequestListener) {
            passwordListener = (PasswordRequestListener)component;
        }
        this.keyStorage = null;
        this.keyList = new KeyList();
        this.keyCache = new KeyList();
        this.pendingKey = null;
        this.materialProvider = null;
        // Inherited field used by getSlotDescriptions as the separator, so three slots described
        // A, B and C read back as "A\r\nB\r\nC".
        this.listDelimiter = "\r\n";
        // One login attempt by default: loginSession then uses the stored or given PIN once, and
        // it fails on the first rejected PIN without prompting again.
        this.authAttempts = 1;
        this.pin = "";
        // -2 means automatic selection: openSlotSession then takes the first slot that reports a
        // token. activeSlot stays -1 until a session is actually opened on a slot.
        this.slotIndex = -2;
        this.activeSlot = -1;
        this.textEncodingMode = TSBPKCS11TextEncodingMode.temStandard;
        this.useForPublicKeyOperations = true;
        this.useForSymmetricKeyOperations = true;
        this.useForHashingOperations = false;
        this.useForNonPrivateOperations = false;
        this.forceUseForIndirectHashing = false;
        this.delayedPublicKeyImport = true;
        this.threadSafe = false;
        this.ignoreReportedSupportedAlgorithms = false;
        this.normalizeSourceLength = true;
        this.autoDetectStructAlignment = false;
        this.createPublicKeyObjects = true;
        this.smartKeyImport = true;
        this.storeKeys = false;
        this.autoGenerateKeyIDs = true;

        // initialize the security core
        Registry.getInstance().initialize();
    }


    /**
     * Opens a session.
     *
     * @param module    PKCS#11 module
     * @param isRwMode  read-only session flag
     *
     * @return  the session info object
     */
    protected TElPKCS11SessionInfo openSlotSession(TElPKCS11Module module, boolean isRwMode) {
        // index stays -1 when no slot matches, and the check below turns that into an error.
        int index = -1;
        int count = module.getSlotCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // With slotIndex -2 the first slot with a token wins; otherwise only the exact
                // index matches, so a value outside 0..count-1 never matches. Example: with slot 0
                // empty and slot 1 holding a token, -2 selects 1, while 0 selects 0, which the
                // token check below then rejects.
                if (((slotIndex == -2) && module.getSlot(i).getTokenPresent()) || (slotIndex == i)) {
                    index = i;
                    break;
                }
            }
        }
        // Covers both cases: no match at all, and an explicitly chosen slot that has no token
        // present.
        if ((index == -1) || (!module.getSlot(index).getTokenPresent())) {
            throwIntError(28311559, "The slot has not been found or is empty");
        }
        TElPKCS11SessionInfo sinfo = module.openSessionEx(index, isRwMode, null, false);
        // activeSlot changes only after the session has opened, so a failed open leaves the
        // previous value in place.
        activeSlot = index;
        return sinfo;
    }


    /**
     * Clears the key cache.
     */
    protected void clearKeyCache() {
        // Called before the key-changing operations, on reset and when opening or closing, so
        // cached entries do not outlive a change to the storage.
        keyCache.clear();
    }


    /**
     * Adds a stored key to the list.
     *
     * @param index key index
     */
    protected void addStoredKey(int index) {
        // The holder is tagged with the current access mode as owner and takes the material of the
        // storage entry at index. If that fails, the half-built holder is released before the
        // error propagates, and nothing is added to the list.
        KeyHolder keyholder = new KeyHolder();
        try {
            keyholder.owner = accessMode;
            keyholder.setMaterial(getKeyMaterial(index));
        } catch (Throwable ex) {
            ignore(keyholder);
            throw sneakyThrow(ex);
        }
        // Links the two sides: the holder's material tag points at the storage entry, and the
        // entry's tag points back at the list item. syncKeys, removeKeyAt and addKeyMaterial
        // compare these tags by reference, so both must be set for an entry to count as listed.
        int p = keyList.addAndIndex(keyholder);
        keyList.getItem(p).getMaterial().setTag(getKeyMaterial(index));
        getKeyMaterial(index).setTag(keyList.getItem(p));
    }


    /**
     * Opens a session with the storage.
     *
     * @param sessionType            session type
     * @param login           PIN/password
     * @param isRwMode       read-only session flag
     */
    public void loginAs(int sessionType, String login, boolean isRwMode) {
        // Only PKCS#11 storages have sessions, and the type comparison ignores case.
        if (stringCompareIgnoreCase(storageType, "pkcs11") != 0) {
            throwIntError(28311577, "The storage type does not support this feature");
        }
        checkProvider();
        TElPKCS11SessionInfo sinfo = null;
        // Type 0 only opens a session and refuses when one is already open, while types 1 and 2
        // reuse an open session before logging in.
        if (sessionType == 0) {
            if (((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSessionCount() > 0) {
                throwIntError(1048579, "Session already open");
            }
        }
        // Without a session, the key storage is closed first with errors ignored. A new session is
        // then opened on the configured slot, its handle is passed to the provider, and the
        // storage is reopened so it works through the new session.
        if (((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSessionCount() == 0) {
            try {
                keyStorage.close();
            } catch (Throwable ex) {
                // ignore
            }
            sinfo = openSlotSession(((TElPKCS11CryptoProvider)cryptoProvider).getModule(), isRwMode);
            cryptoProvider.setProviderProp(SB_PROVPROP_SESSION_HANDLE.Data, getBufferFromInt64(sinfo.getHandle()));
            // open key storage
            keyStorage.open();
        } else {
            // Session 0 serves as the current session here, the same one that logout and the PIN
            // setters use.
            sinfo = ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSession(0);
        }
        // Type 1 logs in with user type 1L and type 2 with 0L, the same values that
        // openPkcs11Storage uses for 'user' and for 'so' or 'admin'.
        if (sessionType == 1) {
            loginSession(sinfo, 1L, login);
        }
        if (sessionType == 2) {
            loginSession(sinfo, 0L, login);
        }
    }

    
    /**
     * Pins a copy of the given key, releasing the previously pinned one.
     *
     * @param kh key to pin, or null
     */
    public void setPendingKey(KeyHolder kh) {
        // Pinning the same instance again does nothing, so the current pinned copy is neither
        // released nor rebuilt.
        if (kh != pendingKey) {
            if (pendingKey != null) {
                Throwable exception = null;

                // The previous copy is dropped from the field even if releasing it throws, and
                // that error is rethrown only afterwards, so pendingKey is never left pointing at
                // a half-released holder.
                try {
                    ignore(pendingKey);
                } catch (Throwable ex) {
                    exception = ex;
                }

                pendingKey = null;

                if (exception != null) {
                    throw sneakyThrow(exception);
                }
            }

            if (kh != null) {
                // A fresh holder owned by this object is filled from kh instead of keeping kh
                // itself. It is tagged with the current access mode as owner.
                pendingKey = new KeyHolder();
                pendingKey.owner = accessMode;
                pendingKey.copyFrom(kh);
            }
        }
    }


    /**
     * Imports a key from a stream.
     *
     * @param kst     stream
     * @param kf      key format
     * @param kp      key password/passphrase
     * @param cs      certificate source
     * @param ca      ca source
     * @param flags   import flags
     */
    public void importKeysFromStream(InputStream kst, int kf, String kp, String cs, String ca, int flags) {
        // The three import methods share this order: require an open storage, clear the cache, try
        // JWK parsing when the format is 4 and no password is given, and otherwise fall back to
        // KeyManager.
        if (!isOpen()) {
            throwIntError(1048579, "The storage is not opened");
        }

        clearKeyCache();

        boolean processed = false;

        // import jwk
        if ((kf == 4) && stringIsEmpty(kp)) {
            // The input is buffered first: in memory when tempPath is unset, otherwise in a
            // temporary file under tempPath.
            TElStream memStream;
            if (isNullOrEmpty(tempPath)) {
                memStream = new TElMemoryStream(kst);
            } else {
                memStream = new TElTempFileStream(tempPath, kst);
            }
            String json;
            Throwable exception = null;
            // A read error is held so that the buffer is closed and released before the error is
            // rethrown.
            try {
                json = utf8ToStr(streamReadAllFromCurrentPosition(memStream));
            } catch (Throwable ex) {
                json = null;
                exception = ex;
            }
            memStream.close();
            ignore(memStream);
            if (exception != null) {
                throw sneakyThrow(exception);
            }
            // importJwks returns false when the text is not a usable JWK set, and that sends
            // control to the default path below.
            processed = importJwks(json);
        }

        if (!processed) {
            // default processing
            KeyManager keyManager = new KeyManager(null, null);
            Throwable exception = null;
            try {
                keyManager.importKey(kst, kf, kp, cs, ca, flags);
                addKeyMaterial(keyManager.getActiveKey().getMaterial());
                syncKeys();
            } catch (Throwable ex) {
                exception = ex;
            }
            ignore(keyManager);
            if (exception != null) {
                throw sneakyThrow(exception);
            }
        }
    }

    
    /**
     * Opens a PKCS#11 token.
     *
     * @param location the storage location
     */
    protected void openPkcs11Storage(String location) {
        // The location is turned back into a pkcs11 URL so parseUrl can split it. The host selects
        // the user type, the username serves as PIN, the domain is the library path and the alias
        // carries the query parameters.
        String s = (location != null) ? "pkcs11://" + location : "pkcs11://";
        HostCredentials creds = new HostCredentials();
        parseUrl(s, creds);

        // parse the URL and extract the parameters
        boolean isRwMode = true;
        boolean suppressAuthentication = false;
        boolean logIn = true;
        Long sessionType = 1L;
        // Empty or 'user' selects session type 1, and 'so' or 'admin' select 0. A missing or other
        // value is rejected before any module is loaded.
        if ((creds.host != null) && (creds.host.equals("") || creds.host.equals("user"))) {
            sessionType = 1L;
        } else if ((creds.host != null) && creds.host.equals("so")) {
            sessionType = 0L;
        } else if ((creds.host != null) && creds.host.equals("admin")) {
            sessionType = 0L;
        } else {
            throwIntError(28311560, "Unsupported user: " + (creds.host != null ? creds.host : ""));
        }

        // Reset to automatic on each open, so only a slot named in the location's own query
        // counts, and any earlier PKCS11Slot setting is overwritten here.
        slotIndex = -2;
        String alias = creds.alias;
        // The query text drops its leading '?' before being split on '&' into name=value parts.
        if (stringStartsWith(alias, "?")) {
            alias = stringSubstring(alias, 2);
        }
        String[] location_parts = stringSplit(alias, '&', true);
        int partCount = (location_parts != null) ? location_parts.length : 0;
        for (int i = 0; i < partCount; i++) {
            String p = location_parts[i];
            String[] cmd = singletonStringArray("");
            String[] args = singletonStringArray("");
            // A part without '=' is taken whole as the command with an empty argument, so a bare
            // 'readonly' parses with its default value.
            if (!stringSplitPV(p, cmd, args, '=')) {
                cmd[0] = p;
                args[0] = "";
            }
            if ((cmd[0] != null) && cmd[0].equals("slot")) {
                // A slot value that does not parse falls back to -2, automatic selection.
                slotIndex = strToIntDef(args[0], -2);
            } else if ((cmd[0] != null) && cmd[0].equals("readonly")) {
                // Example: 'readonly=0' gives num 0 and so isRwMode false, while 'readonly' or
                // 'readonly=x' gives the default 1 and so isRwMode true.
                int num = strToIntDef(args[0], 1);
                isRwMode = (num != 0);
            } else if ((cmd[0] != null) && cmd[0].equals("login")) {
                // Only 'no' or '0', in any letter case, turn the login off; any other value leaves
                // it on.
                if ((stringCompareIgnoreCase(args[0], "no") == 0) || 
                        (stringCompareIgnoreCase(args[0], "0") == 0)) {
                    logIn = false;
                }
            }
        }

        // slot=-1 skips the slot entirely: no session is opened, no login happens, the provider
        // gets no session handle and the key storage is created without being opened.
        if (slotIndex == -1) {
            suppressAuthentication = true;
            logIn = false;
        }
        
        boolean isWindows;
        try {
            // A failure while reading the os.name property counts as not Windows.
            isWindows = System.getProperty("os.name").startsWith("Windows");
        } catch (Throwable ex) {
            isWindows = false;
        }

        String libraryPath = creds.domain; // library path
        
        // normalize the file name (Windows)
        if (isWindows) {
            // On Windows the slashes are normalized and a single leading separator that the URL
            // path may carry is removed.
            if (((libraryPath != null) ? libraryPath.length() : 0) > 0) {
                libraryPath = pathNormalizeSlashes(libraryPath);
                if (libraryPath.charAt(unitOffset()) == '/' || libraryPath.charAt(unitOffset()) == '\\') {
                    libraryPath = stringSubstring(libraryPath, 2);
                }
            }
        }
        // strip a trailing slash
        if (((libraryPath != null) ? libraryPath.length() : 0) > 0
                && (libraryPath.charAt(((libraryPath != null) ? libraryPath.length() : 0) - lastCharOffset()) == '/'
                || libraryPath.charAt(((libraryPath != null) ? libraryPath.length() : 0) - lastCharOffset()) == '\\')) {
            // A single trailing separator is removed from the library path.
            libraryPath = stringSubstring(libraryPath, 1, ((libraryPath != null) ? libraryPath.length() : 0) - 1);
        }
        // When the path is not an existing file, its URL-decoded form is tried, so '%20' becomes a
        // space, before the module is reported as missing.
        if (!isRegularFile(libraryPath)) {
            libraryPath = urlDecode(libraryPath, false);
            if (!isRegularFile(libraryPath)) {
                throwIntError(28311576, "The module has not been found");
            }
        }

        // load the module
        TElPKCS11Module module = ModuleList.loadModule(libraryPath, TSBPKCS11ProcAccess.ppaAuto,
                TSBPKCS11ThreadingMode.ptmDefault, false, true, false, true);
        // A null from loadModule is reported the same way as a missing library file.
        if (module == null) {
            throwIntError(28311576, "The module has not been found");
        }
        // Errors from here on are held so that the module is unloaded before they are rethrown.
        Throwable exception = null;
        try {
            try {
                TElPKCS11SessionInfo sinfo = null;
                if (!suppressAuthentication) {
                    // create a session
                    sinfo = openSlotSession(module, isRwMode);
                    // Access modes are read in a second pass over the same parts because they
                    // apply to the session just opened. 'full' selects full access and any other
                    // value selects compatible access. The raw argument is kept in accessMode, and
                    // new key holders take it as their owner.
                    if (sinfo != null) {
                        for (int i = 0; i < partCount; i++) {
                            String p = location_parts[i];
                            String[] cmd = singletonStringArray("");
                            String[] args = singletonStringArray("");
                            if (!stringSplitPV(p, cmd, args, '=')) {
                                cmd[0] = p;
                                args[0] = "";
                            }
                            if ((cmd[0] != null) && cmd[0].equals("accessmode")) {
                                sinfo.setTokenAccessMode((stringCompareIgnoreCase(args[0], "full") == 0) ? 
                                        TSBPKCS11TokenAccessMode.tamFull : TSBPKCS11TokenAccessMode.tamCompatible);
                                this.accessMode = args[0];
                            }
                        }
                    }
                } else {
                    // Without a session there is no active slot.
                    activeSlot = -1;
                }

                // login to session
                if (logIn && (sinfo != null)) {
                    // get user name/pin
                    loginSession(sinfo, sessionType, (((creds.username != null) ? creds.username.length() : 0) > 0) ? creds.username : pin);
                }

                // create crypto provider backend
                cryptoProvider = new TElPKCS11CryptoProvider();
                ((TElPKCS11CryptoProviderOptions)cryptoProvider.getOptions()).setUseForPublicKeyOperations(useForPublicKeyOperations);
                ((TElPKCS11CryptoProviderOptions)cryptoProvider.getOptions()).setUseForSymmetricKeyOperations(useForSymmetricKeyOperations);
                ((TElPKCS11CryptoProviderOptions)cryptoProvider.getOptions()).setUseForHashingOperations(useForHashingOperations);
                ((TElPKCS11CryptoProviderOptions)cryptoProvider.getOptions()).setUseForNonPrivateOperations(useForNonPrivateOperations);
                ((TElPKCS11CryptoProviderOptions)cryptoProvider.getOptions()).setForceUseForIndirectHashingOperations(forceUseForIndirectHashing);
                ((TElPKCS11CryptoProviderOptions)cryptoProvider.getOptions()).setDelayedPublicKeyImport(delayedPublicKeyImport);
                ((TElPKCS11CryptoProviderOptions)cryptoProvider.getOptions()).setThreadSafe(threadSafe);
                ((TElPKCS11CryptoProviderOptions)cryptoProvider.getOptions()).setIgnoreReportedSupportedAlgorithms(ignoreReportedSupportedAlgorithms);
                ((TElPKCS11CryptoProviderOptions)cryptoProvider.getOptions()).setNormalizeSourceLength(normalizeSourceLength);
                ((TElPKCS11CryptoProviderOptions)cryptoProvider.getOptions()).setAutoDetectStructAlignment(autoDetectStructAlignment);
                ((TElPKCS11CryptoProviderOptions)cryptoProvider.getOptions()).setCreatePublicKeyObjects(createPublicKeyObjects);
                ((TElPKCS11CryptoProviderOptions)cryptoProvider.getOptions()).setSmartKeyImport(smartKeyImport);
                ((TElPKCS11CryptoProviderOptions)cryptoProvider.getOptions()).setStoreKeys(storeKeys);
                ((TElPKCS11CryptoProviderOptions)cryptoProvider.getOptions()).setAutoGenerateKeyIDs(autoGenerateKeyIDs);
                // The provider receives the library path and the session handle rather than the
                // module object loaded here, which is unloaded below once setup ends.
                cryptoProvider.setProviderProp(SB_PROVPROP_DLL_PATH.Data, strToUTF8(libraryPath));
                if (sinfo != null) {
                    cryptoProvider.setProviderProp(SB_PROVPROP_SESSION_HANDLE.Data, getBufferFromInt64(sinfo.getHandle()));
                }

                // open key storage
                keyStorage = new TElUniversalKeyStorage();
                // The storage works through the provider's session, so without a session it is
                // created but not opened; isOpen still reports true because keyStorage is set.
                keyStorage.setCryptoProvider(cryptoProvider);
                if (sinfo != null) {
                    keyStorage.open();
                }
            } catch (XmlSecurityException ex) {
                // XmlSecurityException passes through unchanged, while other exceptions are
                // wrapped with a generic message. Both paths release the storage and provider and
                // null keyStorage so isOpen reports false.
                ignore(keyStorage);
                ignore(cryptoProvider);
                keyStorage = null;
                throw ex;
            } catch (Exception ex) {
                ignore(keyStorage);
                ignore(cryptoProvider);
                keyStorage = null;
                throwWithMessage(ex, "Failed to open the key storage");
            }
        } catch (Throwable ex) {
            exception = ex;
        }

        // unload the module
        ModuleList.unloadModule(module);

        // The module has been unloaded on both the success and the failure path before the held
        // error is rethrown.
        if (exception != null) {
            throw sneakyThrow(exception);
        }
    }


    /**
     * Imports security items from a file.
     *
     * @param fn      file name
     * @param kf      key format
     * @param kp      key password/passphrase
     * @param cs      certificate source
     * @param ca      ca source
     * @param flags   import flags
     */
    public void importKeysFromFile(String fn, int kf, String kp, String cs, String ca, int flags) {
        // Follows the same flow as importKeysFromStream, except that the JWK text is read straight
        // from the file at fn with no intermediate buffer.
        if (!isOpen()) {
            throwIntError(1048579, "The storage is not opened");
        }

        clearKeyCache();

        boolean processed = false;

        // import jwk
        if ((kf == 4) && stringIsEmpty(kp)) {
            TElStream strm = openStreamRead(fn);
            String json = null;
            Throwable exception = null;
            try {
                json = utf8ToStr(streamReadAllFromCurrentPosition(strm));
            } catch (Throwable ex) {
                exception = ex;
            }
            // The file stream is released before any read error is rethrown.
            ignore(strm);
            if (exception != null) {
                throw sneakyThrow(exception);
            }
            processed = importJwks(json);
        }
        if (!processed) {
            // default processing
            KeyManager keyManager = new KeyManager(null, null);
            Throwable exception = null;
            try {
                keyManager.importKeyFromFile(fn, kf, kp, cs, ca, flags);
                addKeyMaterial(keyManager.getActiveKey().getMaterial());
                syncKeys();
            } catch (Throwable ex) {
                exception = ex;
            }
            ignore(keyManager);
            if (exception != null) {
                throw sneakyThrow(exception);
            }
        }
    }


    /**
     * Splits the URL in components.
     *
     * @param url   the URL
     * @param creds credential object
     */
    protected void parseUrl(String url, HostCredentials creds) {
        // parseURL writes its results into one-element arrays that act as output parameters, and
        // each one is unpacked into the matching creds field.
        String[] domain = singletonStringArray("");
        short[] port = singletonShortArray((short)0);
        String[] protocol = singletonStringArray("");
        String[] host = singletonStringArray("");
        String[] username = singletonStringArray("");
        String[] password = singletonStringArray("");
        String[] path = singletonStringArray("");
        String[] alias = singletonStringArray("");
        parseURL(url, true, protocol, host, username, password, port, domain, path, alias);
        creds.host = unpackString(host);
        creds.username = unpackString(username);
        creds.password = unpackString(password);
        creds.port = unpackShort(port);
        creds.domain = unpackString(domain);
        creds.alias = unpackString(alias);
    }


    /**
     * Applies the setting.
     * 
     * @param key                setting key
     * @param value             setting value
     */
    @Override
    protected void applySetting(String key, String value) {
        // Keys match without regard to case, and unknown keys go to the base class. Example:
        // 'PKCS11Slot' with '' or 'auto' sets -2, with '3' sets 3 and with 'x' falls back to -2.
        if (equalsIgnoreCaseNullable(key, "TempPath")) {
            tempPath = PropertyValues.instance.asText(value);
        } else if (equalsIgnoreCaseNullable(key, "AuthAttempts")) {
            // 1 is passed to parseInt as the fallback for a value that does not parse.
            authAttempts = PropertyValues.instance.parseInt(value, 1);
        } else if (equalsIgnoreCaseNullable(key, "PKCS11NewUserPIN")) {
            // The two PIN-change keys act at once on session 0 instead of being stored, so they
            // need an open PKCS#11 storage with a session, or checkProvider throws.
            setNewUserPin(PropertyValues.instance.asText(value));
        } else if (equalsIgnoreCaseNullable(key, "PKCS11PIN")) {
            // Stores the PIN and also pushes it into the provider options when a PKCS#11 token is
            // open.
            setPin(PropertyValues.instance.asText(value));
        } else if (equalsIgnoreCaseNullable(key, "PKCS11NewPIN")) {
            setNewPin(PropertyValues.instance.asText(value));
        } else if (equalsIgnoreCaseNullable(key, "PKCS11TextEncodingMode")) {
            // An unknown encoding name is ignored and keeps the current mode.
            setTextEncoding(PropertyValues.instance.asText(value));
        } else if (equalsIgnoreCaseNullable(key, "PKCS11Slot")) {
            if (isNullOrEmpty(value) || equalsIgnoreCaseNullable(value, "auto")) {
                slotIndex = -2;
            } else {
                slotIndex = strToIntDef(value, -2);
            }
        } else if (equalsIgnoreCaseNullable(key, "PKCS11UseForPublicKeyOperations")) {
            useForPublicKeyOperations = PropertyValues.instance.validateBoolean(value);
        } else if (equalsIgnoreCaseNullable(key, "PKCS11UseForSymmetricKeyOperations")) {
            useForSymmetricKeyOperations = PropertyValues.instance.validateBoolean(value);
        } else if (equalsIgnoreCaseNullable(key, "PKCS11UseForHashingOperations")) {
            useForHashingOperations = PropertyValues.instance.validateBoolean(value);
        } else if (equalsIgnoreCaseNullable(key, "PKCS11UseForNonPrivateOperations")) {
            useForNonPrivateOperations = PropertyValues.instance.validateBoolean(value);
        } else if (equalsIgnoreCaseNullable(key, "PKCS11ForceUseForIndirectHashingOperations")) {
            forceUseForIndirectHashing = PropertyValues.instance.validateBoolean(value);
        } else if (equalsIgnoreCaseNullable(key, "PKCS11DelayedPublicKeyImport")) {
            delayedPublicKeyImport = PropertyValues.instance.validateBoolean(value);
        } else if (equalsIgnoreCaseNullable(key, "PKCS11ThreadSafe")) {
            threadSafe = PropertyValues.instance.validateBoolean(value);
        } else if (equalsIgnoreCaseNullable(key, "PKCS11IgnoreReportedSupportedAlgorithms")) {
            ignoreReportedSupportedAlgorithms = PropertyValues.instance.validateBoolean(value);
        } else if (equalsIgnoreCaseNullable(key, "PKCS11NormalizeSourceLength")) {
            normalizeSourceLength = PropertyValues.instance.validateBoolean(value);
        } else if (equalsIgnoreCaseNullable(key, "PKCS11AutoDetectStructAlignment")) {
            autoDetectStructAlignment = PropertyValues.instance.validateBoolean(value);
        } else if (equalsIgnoreCaseNullable(key, "PKCS11CreatePublicKeyObjects")) {
            createPublicKeyObjects = PropertyValues.instance.validateBoolean(value);
        } else if (equalsIgnoreCaseNullable(key, "PKCS11SmartKeyImport")) {
            smartKeyImport = PropertyValues.instance.validateBoolean(value);
        } else if (equalsIgnoreCaseNullable(key, "PKCS11StoreKeys")) {
            storeKeys = PropertyValues.instance.validateBoolean(value);
        } else if (equalsIgnoreCaseNullable(key, "PKCS11AutoGenerateKeyIDs")) {
            autoGenerateKeyIDs = PropertyValues.instance.validateBoolean(value);
        } else {
            super.applySetting(key, value);
        }
    }


    /**
     * The feature is not implemented.
     *
     * @param crt               certificate of issuer
     * @param reason1           first flag
     * @param reason2           second value
     */
    public void notImplemented(String crt, boolean reason1, int reason2) {
        // Throws in every case; the arguments are not read.
        throw sneakyThrow(new XmlSecurityException("The method is not yet implemented"));
    }


    /**
     * Adds the key to the storage.
     * 
     * @param material key material
     */
    protected void addKeyMaterial(TElKeyMaterial material) {
        // The storage returns the index of the new entry, and addStoredKey links it to a new list
        // item.
        int idx = keyStorage.addKey(material, true, material.getKeyID());
        addStoredKey(idx);
        // For material that holds both a public and a secret part, the scan walks back from the
        // new index to the nearest entry that has the same key ID and no list item yet, and links
        // only that one. The new entry is already tagged at this point, so it never matches
        // itself. Example: with the key added at 5 and an untagged entry of the same ID at 4,
        // entry 4 gets a list item too.
        if (material instanceof TElPublicKeyMaterial) {
            if (((TElPublicKeyMaterial)material).getPublicKey() && ((TElPublicKeyMaterial)material).getSecretKey()) {
                if (idx >= 0) {
                    for (int i = idx; i >= 0; i--) {
                        if ((getKeyMaterial(i).getTag() == null) && compareMem(getKeyMaterial(idx).getKeyID(), getKeyMaterial(i).getKeyID())) {
                            addStoredKey(i);
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Logs in to a PKCS#11 session.
     *
     * @param sinfo   PKCS#11 session
     * @param sessionType     session type
     * @param pin     PIN/password
     */
    protected void loginSession(TElPKCS11SessionInfo sinfo, Long sessionType, String pin) {
        // The encoding is set before the login so that the PIN is encoded as configured.
        sinfo.setTextEncodingMode(textEncodingMode);
        // perform authentication
        int code = 0;
        // authAttempts bounds the tries. With 0 the loop does not run, code stays 0, and the
        // method returns without logging in or failing.
        for (int n = 0; n < authAttempts; n++) {
            // The first attempt uses the given PIN unless it is empty, and every later attempt
            // asks requestPassword. That method returns an empty string when no listener exists or
            // the prompt is cancelled.
            if (((pin != null) ? pin.length() : 0) == 0 && (n == 0) || (n > 0)) {
                pin = requestPassword("PKCS#11 session PIN");
            }
            try {
                sinfo.login(sessionType != null ? sessionType : 0L, pin);
                code = 0;
                break;
            } catch (EElPKCS11Error ex) {
                code = ex.getErrorCode();
                // These three codes are retried with a newly requested PIN while attempts remain.
                // 256 ends the loop without error, and any other PKCS#11 error propagates at once.
                if ((code == -96) || (code == -95) || (code == 257)) {
                    continue;
                }
                if (code != 256) {
                    throw sneakyThrow(ex);
                }
                // already logged in
                break;
            } catch (Exception ex) {
                // re-throw it
                throw ex;
            }
        }
        // Reached when the last attempt ended in a retried code, and that code becomes the error.
        // Example: authAttempts 3 and three rejections with 257 end in an error carrying 257.
        if ((code != 0) && (code != 256)) {
            // check the login result
            throwIntError(code, "Failed to sign in to the storage");
        }
    }

    
    /**
     * Logs out of the current session.
     *
     * @param session whether to close the session
     */
    public void logout(boolean session) {
        if (stringCompareIgnoreCase(storageType, "pkcs11") != 0) {
            throwIntError(28311577, "The storage type does not support this feature");
        }
        checkProvider();
        // Logout acts on session 0 and fails when no session is open. Closing the session is
        // optional, and the key storage itself stays open.
        if (((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSessionCount() == 0) {
            throwIntError(1048579, "No active session available");
        }
        TElPKCS11SessionInfo sinfo = ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSession(0);
        sinfo.logout();
        if (session) {
            ((TElPKCS11CryptoProvider)cryptoProvider).getModule().closeSession(sinfo);
        }
    }


    /**
     * Imports a key from a byte buffer.
     *
     * @param keybuf   key buffer
     * @param kf           key format
     * @param kp           key password/passphrase
     * @param cs           certificate source
     * @param ca           ca source
     * @param flags        import flags
     */
    public void importKeysFromBytes(byte[] keybuf, int kf, String kp, String cs, String ca, int flags) {
        // Follows the same flow as the stream and file imports, and the bytes are decoded as UTF-8
        // for the JWK attempt.
        if (!isOpen()) {
            throwIntError(1048579, "The storage is not opened");
        }

        clearKeyCache();

        boolean processed = false;

        // import jwk
        if ((kf == 4) && stringIsEmpty(kp)) {
            processed = importJwks(utf8ToStr(keybuf));
        }

        if (!processed) {
            // default processing
            KeyManager keyManager = new KeyManager(null, null);
            Throwable exception = null;
            try {
                keyManager.importKeyBytes(keybuf, kf, kp, cs, ca, flags);
                addKeyMaterial(keyManager.getActiveKey().getMaterial());
                syncKeys();
            } catch (Throwable ex) {
                exception = ex;
            }
            ignore(keyManager);
            if (exception != null) {
                throw sneakyThrow(exception);
            }
        }
    }


    /**
     * Retrieves the storage property.
     * 
     * @param key        property key
     * 
     * @return property value
     */
    @Override
    protected String readSetting(String key) {
        // Only keys that splitBracketPair returns as a two-element pair of base name and index are
        // handled; for any other result the method returns an empty string. An empty or
        // non-numeric index leaves idx at -1.
        String result = "";
        String[] ikey = splitBracketPair(key);
        if ((ikey != null) && (ikey.length == 2)) {
            int idx = -1;
            String baseKey = ikey[0];
            if (((ikey[1] != null) ? ikey[1].length() : 0) > 0) {
                idx = strToIntDef(ikey[1], -1);
            }
            if (stringEquals(key, "TempPath", true)) {
                result = PropertyValues.instance.asIs(tempPath);
            } else if (stringEquals(baseKey, "AuthAttempts", true)) {
                result = PropertyValues.instance.formatInt(authAttempts);
            } else if (stringEquals(baseKey, "PKCS11SlotCount", true)) {
                // Slot and PIN queries need an open PKCS#11 storage, and checkProvider throws
                // otherwise.
                checkProvider();
                result = PropertyValues.instance.formatInt(((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlotCount());
            } else if (stringEquals(baseKey, "PKCS11ActiveSlot", true)) {
                checkProvider();
                result = PropertyValues.instance.formatInt(activeSlot);
            } else if (stringEquals(baseKey, "PKCS11NewUserPIN", true)) {
                // New PIN values are write-only and always read back as empty, while PKCS11PIN
                // returns the stored PIN.
                checkProvider();
                result = "";
            } else if (stringEquals(baseKey, "PKCS11PIN", true)) {
                checkProvider();
                result = PropertyValues.instance.asIs(pin);
            } else if (stringEquals(baseKey, "PKCS11NewPIN", true)) {
                checkProvider();
                result = "";
            } else if (stringEquals(baseKey, "PKCS11TextEncodingMode", true)) {
                // Reverses setTextEncoding, and a null mode reads back as an empty string.
                String temp = "";
                if (textEncodingMode != null) {
                    if (textEncodingMode == TSBPKCS11TextEncodingMode.temStandard) {
                        temp = "standard";
                    } else if (textEncodingMode == TSBPKCS11TextEncodingMode.temANSI) {
                        temp = "ansi";
                    } else if (textEncodingMode == TSBPKCS11TextEncodingMode.temSmart) {
                        temp = "smart";
                    }
                }
                result = temp;
            } else if (stringEquals(baseKey, "PKCS11Slot", true)) {
                // -2 reads back as 'auto', and any other value as its number.
                result = (slotIndex != -2) ? intToString(slotIndex) : "auto";
            } else if ((idx >= 0) && stringStartsWith(baseKey, "PKCS11SlotLoggedIn")) {
                checkProvider();
                if ((idx < 0) || (idx >= ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlotCount())) {
                    throwIntError(28311559, "The slot has not been found or is empty");
                }
                result = PropertyValues.instance.formatBoolean(((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlot(idx).getLoggedIn());
            } else if ((idx >= 0) && stringStartsWith(baseKey, "PKCS11SlotPinNeeded")) {
                checkProvider();
                if ((idx < 0) || (idx >= ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlotCount())) {
                    throwIntError(28311559, "The slot has not been found or is empty");
                }
                result = PropertyValues.instance.formatBoolean(((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlot(idx).pinNeeded());
            } else if ((idx >= 0) && stringStartsWith(baseKey, "PKCS11SlotReadOnly")) {
                checkProvider();
                if ((idx < 0) || (idx >= ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlotCount())) {
                    throwIntError(28311559, "The slot has not been found or is empty");
                }
                result = PropertyValues.instance.formatBoolean(((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlot(idx).getReadOnly());
            } else if ((idx >= 0) && stringStartsWith(baseKey, "PKCS11SlotVendorID")) {
                checkProvider();
                if ((idx < 0) || (idx >= ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlotCount())) {
                    throwIntError(28311559, "The slot has not been found or is empty");
                }
                result = PropertyValues.instance.asIs(((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlot(idx).getSlotManufacturerID());
            } else if ((idx >= 0) && stringStartsWith(baseKey, "PKCS11SlotDescription")) {
                checkProvider();
                if ((idx < 0) || (idx >= ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlotCount())) {
                    throwIntError(28311559, "The slot has not been found or is empty");
                }
                result = PropertyValues.instance.asIs(((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlot(idx).getSlotDescription());
            } else if ((idx >= 0) && stringStartsWith(baseKey, "PKCS11SlotTokenPresent")) {
                checkProvider();
                if ((idx < 0) || (idx >= ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlotCount())) {
                    throwIntError(28311559, "The slot has not been found or is empty");
                }
                result = PropertyValues.instance.formatBoolean(((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlot(idx).getTokenPresent());
            } else if ((idx >= 0) && stringStartsWith(baseKey, "PKCS11SlotTokenVendorID")) {
                checkProvider();
                if ((idx < 0) || (idx >= ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlotCount())) {
                    throwIntError(28311559, "The slot has not been found or is empty");
                }
                result = ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlot(idx).getTokenManufacturerID();
            } else if ((idx >= 0) && stringStartsWith(baseKey, "PKCS11SlotTokenLabel")) {
                checkProvider();
                if ((idx < 0) || (idx >= ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlotCount())) {
                    throwIntError(28311559, "The slot has not been found or is empty");
                }
                result = ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlot(idx).getTokenLabel();
            } else if ((idx >= 0) && stringStartsWith(baseKey, "PKCS11SlotTokenModel")) {
                checkProvider();
                if ((idx < 0) || (idx >= ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlotCount())) {
                    throwIntError(28311559, "The slot has not been found or is empty");
                }
                result = ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlot(idx).getTokenModel();
            } else if ((idx >= 0) && stringStartsWith(baseKey, "PKCS11SlotTokenSerial")) {
                checkProvider();
                if ((idx < 0) || (idx >= ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlotCount())) {
                    throwIntError(28311559, "The slot has not been found or is empty");
                }
                result = ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlot(idx).getTokenSerial();
            } else if ((idx >= 0) && stringStartsWith(baseKey, "PKCS11SlotTokenFlags")) {
                checkProvider();
                if ((idx < 0) || (idx >= ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlotCount())) {
                    throwIntError(28311559, "The slot has not been found or is empty");
                }
                result = PropertyValues.instance.formatInt(((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlot(idx).getTokenFlags());
            } else if (equalsIgnoreCaseNullable(baseKey, "PKCS11UseForPublicKeyOperations")) {
                result = PropertyValues.instance.formatBoolean(useForPublicKeyOperations);
            } else if (equalsIgnoreCaseNullable(baseKey, "PKCS11UseForSymmetricKeyOperations")) {
                result = PropertyValues.instance.formatBoolean(useForSymmetricKeyOperations);
            } else if (equalsIgnoreCaseNullable(baseKey, "PKCS11UseForHashingOperations")) {
                result = PropertyValues.instance.formatBoolean(useForHashingOperations);
            } else if (equalsIgnoreCaseNullable(baseKey, "PKCS11UseForNonPrivateOperations")) {
                result = PropertyValues.instance.formatBoolean(useForNonPrivateOperations);
            } else if (equalsIgnoreCaseNullable(baseKey, "PKCS11ForceUseForIndirectHashingOperations")) {
                result = PropertyValues.instance.formatBoolean(forceUseForIndirectHashing);
            } else if (equalsIgnoreCaseNullable(baseKey, "PKCS11DelayedPublicKeyImport")) {
                result = PropertyValues.instance.formatBoolean(delayedPublicKeyImport);
            } else if (equalsIgnoreCaseNullable(baseKey, "PKCS11ThreadSafe")) {
                result = PropertyValues.instance.formatBoolean(threadSafe);
            } else if (equalsIgnoreCaseNullable(baseKey, "PKCS11IgnoreReportedSupportedAlgorithms")) {
                result = PropertyValues.instance.formatBoolean(ignoreReportedSupportedAlgorithms);
            } else if (equalsIgnoreCaseNullable(baseKey, "PKCS11NormalizeSourceLength")) {
                result = PropertyValues.instance.formatBoolean(normalizeSourceLength);
            } else if (equalsIgnoreCaseNullable(baseKey, "PKCS11AutoDetectStructAlignment")) {
                result = PropertyValues.instance.formatBoolean(autoDetectStructAlignment);
            } else if (equalsIgnoreCaseNullable(baseKey, "PKCS11CreatePublicKeyObjects")) {
                result = PropertyValues.instance.formatBoolean(createPublicKeyObjects);
            } else if (equalsIgnoreCaseNullable(baseKey, "PKCS11SmartKeyImport")) {
                result = PropertyValues.instance.formatBoolean(smartKeyImport);
            } else if (equalsIgnoreCaseNullable(baseKey, "PKCS11StoreKeys")) {
                result = PropertyValues.instance.formatBoolean(storeKeys);
            } else if (equalsIgnoreCaseNullable(baseKey, "PKCS11AutoGenerateKeyIDs")) {
                result = PropertyValues.instance.formatBoolean(autoGenerateKeyIDs);
            } else {
                // A pair whose base name matches nothing here goes to the base class with the full
                // key, index included.
                result = super.readSetting(key);
            }
        }
        return result;
    }


    /**
     * Retrieves the key material.
     *
     * @param index    key index
     * @return the key material
     */
    protected TElKeyMaterial getKeyMaterial(int index) {
        // Indexes are storage positions; right after reloadKeys they coincide with list positions,
        // but later additions can change that.
        return keyStorage.getKeys(index);
    }

    
    /**
     * Clears up the internal resources.
     */
    protected void close() {
        // clear backend
        Throwable exception = null;
        // A throw while releasing the storage skips releasing the provider. Both references are
        // nulled either way, and the error is rethrown afterwards.
        try {
            ignore(keyStorage);
            if (cryptoProvider != null) {
                ignore(cryptoProvider);
            }
        } catch (Throwable ex) {
            exception = ex;
        }
        keyStorage = null;
        cryptoProvider = null;
        if (exception != null) {
            throw sneakyThrow(exception);
        }
    }


    /**
     * Creates a new empty storage.
     *
     * @param storageType the storage type ("memory", "file" or empty)
     * @param location    the storage location
     */
    public void createStorage(String storageType, String location) {
        // Refuses to replace an open storage; callers must call closeStorage first.
        if (isOpen()) {
            throwIntError(1048579, "The storage is already open");
        }
        // An empty type counts as memory, and 'file' creates a new file storage at location. The
        // type and location are recorded only after creation and the key reload have both
        // succeeded.
        if ((stringCompareIgnoreCase(storageType, "memory") == 0) || (stringCompareIgnoreCase(storageType, "") == 0)) {
            keyStorage = new TElUniversalKeyStorage();
            keyStorage.createNew(false);
        } else if (stringCompareIgnoreCase(storageType, "file") == 0) {
            keyStorage = new TElUniversalKeyStorage();
            keyStorage.createNew(true, location);
        } else {
            throwIntError(28311561, "Unsupported storage location");
        }
        reloadKeys();
        this.storageType = storageType;
        this.location = location;
    }

    
    /**
     * Closes the storage.
     *
     * @param doUpdate whether to update the storage
     */
    public void closeStorage(boolean doUpdate) {
        if (!isOpen()) {
            throwIntError(1048579, "The storage is not opened");
        }
        // A failed commit or close is wrapped and thrown here, which skips the cleanup below and
        // leaves the storage open.
        try {
            // persist in-memory keys
            if (doUpdate) {
                keyStorage.commit();
            }
            keyStorage.close();
        } catch (Exception ex) {
            throwWithMessage(ex, "Failed to close the key storage");
        }
        Throwable exception = null;
        // The cleanup clears both lists and releases the storage and provider. keyStorage is
        // nulled even if that throws, so isOpen reports false afterwards.
        try {
            clearKeyCache();
            clearKeyList();
            close();
            activeSlot = -1;
        } catch (Throwable ex) {
            exception = ex;
        }
        keyStorage = null;
        if (exception != null) {
            throw sneakyThrow(exception);
        }
    }


    /**
     * Clears up the stored keys.
     */
    protected void clearKeyList() {
        // Empties only the mirror list; the storage entries and their tags are not touched here.
        keyList.clear();
    }


    /**
     * Removes a key.
     *
     * @param index key index
     */
    protected void removeKey(int index) {
        keyStorage.removeKey(index);
    }


    /**
     * Sets up the operation option.
     *
     * @param key   option key
     * @param value option value
     */
    public void setOption(String key, String value) {
        // Only checks that the storage is open, and the key and value are discarded.
        if (!isOpen()) {
            throwIntError(1048579, "The storage is not opened");
        }
        // no options for this type of store
    }


    /**
     * Requests the operation password.
     * 
     * @param promptText text displayed on the password dialog
     * 
     * @return the entered password
     */
    protected String requestPassword(String promptText) {
        boolean cancelled = false;
        String result = "";
        // With no listener the result is an empty string. A cancelled prompt also yields an empty
        // string, whatever text the listener put into the holder.
        if (passwordListener != null) {
            String[] passwordHolder = singletonStringArray("");
            boolean[] cancelHolder = singletonBooleanArray(false);
            passwordListener.firePasswordNeeded(promptText, passwordHolder, cancelHolder);
            result = unpackString(passwordHolder);
            cancelled = unpackBoolean(cancelHolder);
        }
        return (!cancelled) ? result : "";
    }

    
    /**
     * Reloads the key list.
     */
    protected void reloadKeys() {
        // Rebuilds the list from scratch, with one holder per storage entry in storage order, each
        // linked through addStoredKey.
        clearKeyList();
        int count = getKeyCount();
        for (int i = 0; i < count; i++) {
            addStoredKey(i);
        }
    }


    /**
     * Removes the key.
     * 
     * @param index    key index
     */
    public void removeKeyAt(int index) {
        if (!isOpen()) {
            throwIntError(1048579, "The storage is not opened");
        }
        // The bound is the storage count. index selects the list item, and the item's tag selects
        // the storage entry to delete.
        if ((index < 0) || (index >= getKeyCount())) {
            throwIndexError(index, "Certificate index is out of bounds");
        }
        clearKeyCache();
        // The storage entry is found by reference through the list item's material tag rather than
        // by position, since addKeyMaterial can leave list order and storage order different.
        Object ptr = keyList.getItem(index).getMaterial().getTag();
        Throwable exception = null;
        try {
            int count = getKeyCount();
            for (int i = 0; i < count; i++) {
                TElKeyMaterial mat = getKeyMaterial(i);
                if (mat == ptr) {
                    // remove this key from storage
                    removeKey(i);
                    break;
                }
            }
        } catch (Throwable ex) {
            exception = ex;
        }
        // remove key from the list
        keyList.removeAndRelease(index);
        // The list item is removed even when removing the storage entry failed, while syncKeys
        // runs only when it succeeded.
        if (exception != null) {
            throw sneakyThrow(exception);
        }
        syncKeys();
    }


    /**
     * Synchronizes the key list with the storage.
     */
    protected void syncKeys() {
        // remove unbound
        for (int i = 0; i < keyList.count(); ) {
            // The first pass drops list items whose tagged material is no longer an entry in the
            // storage. i advances only when an item is kept, because removeAndRelease shifts the
            // later items down one place.
            boolean found = false;
            Object boundMaterial = keyList.getItem(i).getMaterial().getTag();
            int count = getKeyCount();
            for (int j = 0; j < count; j++) {
                TElKeyMaterial mat = getKeyMaterial(j);
                if (boundMaterial == mat) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // drop the list item
                keyList.removeAndRelease(i);
            } else {
                i++;
            }
        }
        // add unknown
        int count = getKeyCount();
        // The second pass links every storage entry that no list item points at. Both passes
        // compare each pair, so the cost grows with the product of the two counts.
        for (int i = 0; i < count; i++) {
            boolean found = false;
            for (int j = 0; j < keyList.count(); j++) {
                Object material = getKeyMaterial(i);
                if (keyList.getItem(j).getMaterial().getTag() == material) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                addStoredKey(i);
            }
        }
    }


    /**
     * Imports one or several keys.
     *
     * @param data    input data
     * @return         whether data was imported
     */
    protected boolean importJwks(String data) {
        boolean processed = false;

        // Any exception while loading or converting is swallowed and reported as false, so input
        // that is not a JWK set falls back to the default import. Keys converted before a failure
        // stay in the storage.
        TElJWKeySet ks = new TElJWKeySet(null);
        try {
            ks.loadFromString(data, "", TSBJWKeyUse.jwuseUnknown);
            // An empty set also reports false, and nothing is added.
            if (ks.getCount() <= 0) {
                // not a jwk set
            } else {
                for (int i = 0; i < ks.getCount(); i++) {
                    // convert JWK to key material object
                    TElKeyMaterial mat = null;
                    // RSA and elliptic-curve keys get matching material types, and every other key
                    // type is treated as symmetric. Each material is created with
                    // materialProvider.
                    if (ks.getKey(i).getKeyType() == TSBJWKeyType.jwkRSA) {
                        mat = new TElRSAKeyMaterial(materialProvider);
                    } else if (ks.getKey(i).getKeyType() == TSBJWKeyType.jwkEllipticCurve) {
                        mat = new TElECKeyMaterial(materialProvider);
                    } else {
                        mat = new TElSymmetricKeyMaterial(materialProvider);
                    }
                    ks.getKey(i).saveToKeyMaterial(mat, false);
                    addKeyMaterial(mat);
                }
                // The list is resynchronized once, after all keys have been added.
                processed = true;
                syncKeys();
            }
        } catch (Throwable ex) {
            // not a jwk set
        }
        ignore(ks);

        return processed;
    }


    /**
     * Returns the number of keys in the store.
     *
     * @return key count
     */
    protected int getKeyCount() {
        return keyStorage.getKeyCount();
    }


    /**
     * Sets a new user PIN.
     *
     * @param upin new user PIN
     */
    protected void setNewUserPin(String upin) {
        checkProvider();
        // Both PIN changes act on session 0 and need an open session. Failures are wrapped with a
        // generic message.
        if (((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSessionCount() < 1) {
            throwIntError(1048579, "No active session available");
        }
        try {
            TElPKCS11SessionInfo sinfo = ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSession(0);
            sinfo.initPIN(upin);
        } catch (Exception ex) {
            throwWithMessage(ex, "Operation failed");
        }
    }


    /**
     * Clears up the keys.
     */
    protected void clearKeys() {
        // Clears the entries in the storage only; the list still holds items until clearKeyList or
        // syncKeys removes them.
        keyStorage.clearKeys();
    }

    
    /**
     * Sets up the PIN.
     *
     * @param userPin current user PIN
     */
    protected void setPin(String userPin) {
        this.pin = userPin;
        // The PIN is always stored. It is also set as the operation PIN on the storage's provider
        // and, when session 0 has its own PKCS#11 provider, on that provider as well.
        if (cryptoProvider instanceof TElPKCS11CryptoProvider) {
            ((TElPKCS11CryptoProviderOptions)((TElPKCS11CryptoProvider)cryptoProvider).getOptions()).setOperationPIN(pin);
        }
        if ((keyStorage != null) && (cryptoProvider instanceof TElPKCS11CryptoProvider) && ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSessionCount() > 0 && (((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSession(0).getCryptoProvider() instanceof TElPKCS11CryptoProvider)) {
            // set pin to session crypto provider for handling of private key operations
            ((TElPKCS11CryptoProviderOptions)((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSession(0).getCryptoProvider().getOptions()).setOperationPIN(pin);
        }

    }


    /**
     * Retrieves the storage location.
     * 
     * @return the storage location
     */
    public String getLocation() {
        return location;
    }


    /**
     * Sets a new PIN.
     *
     * @param upin     new PIN
     */
    protected void setNewPin(String upin) {
        checkProvider();
        if (((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSessionCount() < 1) {
            throwIntError(1048579, "No active session available");
        }
        try {
            TElPKCS11SessionInfo sinfo = ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSession(0);
            // The old PIN passed here is the stored pin field, so PKCS11PIN must hold the current
            // PIN before PKCS11NewPIN is applied.
            sinfo.setPIN(pin, upin);
        } catch (Exception ex) {
            throwWithMessage(ex, "Operation failed");
        }
    }


    /**
     * Retrieves the storage type.
     * 
     * @return the storage type
     */
    public String getStorageType() {
        return storageType;
    }

    
    /**
     * Sets the token text encoding.
     *
     * @param mode the encoding mode
     */
    protected void setTextEncoding(String mode) {
        // Names are matched after lowercasing, so 'ANSI' works. An unknown name returns early and
        // keeps the current mode.
        TSBPKCS11TextEncodingMode temp = TSBPKCS11TextEncodingMode.temStandard;
        String lower = stringToLower(mode);
        if (stringEquals(lower, "standard")) {
            temp = TSBPKCS11TextEncodingMode.temStandard;
        } else if (stringEquals(lower, "ansi")) {
            temp = TSBPKCS11TextEncodingMode.temANSI;
        } else if (stringEquals(lower, "smart")) {
            temp = TSBPKCS11TextEncodingMode.temSmart;
        } else {
            return;
        }
        textEncodingMode = temp;
    }

    
    /**
     * Opens the storage.
     * 
     * @param location the storage location
     */
    public void open(String location) {
        if (isOpen()) {
            throwIntError(1048579, "The storage is already open");
        }
        // Slot, access mode and cache are reset before parsing, so values from a previous storage
        // do not carry over into this one.
        activeSlot = -1;
        accessMode = "";
        clearKeyCache();
        String type;
        String ploc;
        if (isNullOrEmpty(location)) {
            // memory
            type = "memory";
            ploc = "";
        } else  {
            // parse the URI
            int p = stringIndexOf(location, "://");
            if (p >= 1) {
                type = stringSubstring(location, 1, p - 1);
                ploc = stringSubstring(location, p + 3);
            } else {
                // file
                type = "file";
                ploc = location;
            }
        }
        // Type matching ignores case, and an empty scheme also opens a memory storage.
        if ((stringCompareIgnoreCase(type, "memory") == 0) || (stringCompareIgnoreCase(type, "") == 0)) {
            // open empty storage
            keyStorage = new TElUniversalKeyStorage();
            keyStorage.open();
        } else if (stringCompareIgnoreCase(type, "file") == 0) {
            // open storage
            keyStorage = new TElUniversalKeyStorage();
            try {
                // A failed file open is wrapped, and keyStorage is nulled so that isOpen stays
                // false.
                keyStorage.open(ploc);
            } catch (Exception ex) {
                ignore(keyStorage);
                keyStorage = null;
                throwWithMessage(ex, "Failed to open the key storage");
            }
        } else if (stringCompareIgnoreCase(type, "pkcs11") == 0) {
            // open the token
            openPkcs11Storage(ploc);
        } else {
            // error
            throwIntError(28311561, "Unsupported storage location");
        }
        // reload the key store
        reloadKeys();
        // The recorded type is the parsed scheme, while location keeps the full string as it was
        // passed in.
        this.storageType = type;
        this.location = location;
    }

    
    /**
     * Checks whether the store has been open.
     *
     * @return open state
     */
    public boolean isOpen() {
        // keyStorage doubles as the open flag, which is why the failure paths that abandon a
        // storage set it back to null.
        return keyStorage != null;
    }


    /**
     * Retrieves the list of keys in the store.
     * 
     * @return the key list
     */
    public KeyList getKeyMaterials() {
        // Returns the live list, which reloadKeys rebuilds and syncKeys edits.
        return keyList;
    }


    /**
     * Retrieves the operation option.
     *
     * @param key   option key
     * @return option value
     */
    public String getOption(String key) {
        String result = "";
        if (!isOpen()) {
            throwIntError(1048579, "The storage is not opened");
        }
        // no options for this type of store
        return result;
    }

    
    /**
     * Returns the key cache list.
     *
     * @return the key cache list
     */
    public KeyList getKeyCacheList() {
        return keyCache;
    }

    
    /**
     * Returns the pending key.
     *
     * @return the key
     */
    public KeyHolder getPendingKey() {
        return pendingKey;
    }


    /**
     * Checks that the storage is open on a PKCS#11 token.
     */
    protected void checkProvider() {
        // An open storage without a PKCS#11 provider reports an unsupported feature. No storage,
        // or a PKCS#11 provider without a module, reports a storage that is not opened.
        if (keyStorage != null) {
            if (cryptoProvider instanceof TElPKCS11CryptoProvider) {
                if (((TElPKCS11CryptoProvider)cryptoProvider).getModule() != null) {
                    return;
                }
            } else {
                throwIntError(28311577, "The storage type does not support this feature");
                return;
            }
        }
        throwIntError(1048579, "The storage is not opened");
    }


    /**
     * Reloads the key list.
     */
    public void reset() {
        if (!isOpen()) {
            throwIntError(1048579, "The storage is not opened");
        }
        clearKeyCache();
        reloadKeys();
    }


    /**
     * Retrieves the slot descriptions, separated by the list delimiter.
     * 
     * @return slot descriptions
     */
    public String getSlotDescriptions() {
        if (!isOpen()) {
            throwIntError(1048579, "The storage is not opened");
        }
        String result = "";
        // Non-PKCS#11 storages and modules with no slots give an empty string. Otherwise the
        // descriptions are joined with listDelimiter, and a null description adds nothing.
        if ((cryptoProvider instanceof TElPKCS11CryptoProvider) && ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlotCount() > 0) {
            result = ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlot(0).getSlotDescription();
            int count = ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlotCount();
            for (int i = 1; i <= count - 1; i++) {
                if (result == null) {
                    result = listDelimiter;
                } else if (listDelimiter != null) {
                    result = result.concat(listDelimiter);
                }
                String description = ((TElPKCS11CryptoProvider)cryptoProvider).getModule().getSlot(i).getSlotDescription();
                if (result == null) {
                    result = description;
                } else if (description != null) {
                    result = result.concat(description);
                }
            }
        }
        return result;
    }


    /**
     * Imports a pinned key.
     */
    public void addPendingKey() {
        if (!isOpen()) {
            throwIntError(1048579, "The storage is not opened");
        }
        // Needs a key pinned through setPendingKey. Its material is then added like any import,
        // and the list is resynchronized.
        if (getPendingKey() == null) {
            throwIntError(1048578, "This operation requires a key to be pinned");
        }
        clearKeyCache();
        addKeyMaterial(getPendingKey().getMaterial());
        syncKeys();
    }

    
    /**
     * Removes all keys from the storage.
     */
    public void resetAll() {
        if (!isOpen()) {
            throwIntError(1048579, "The storage is not opened");
        }
        clearKeyCache();
        // Storage entries are cleared before the list, and reloadKeys then rebuilds the list from
        // whatever entries the storage still reports.
        clearKeys();
        clearKeyList();
        reloadKeys();
    }


    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any Throwable, checked ones included, propagates
        // without being declared. Nothing is ever returned; the RuntimeException return type lets
        // callers write throw sneakyThrow(ex) so the compiler sees that path end.
        throw (T) thrown;
    }
}
