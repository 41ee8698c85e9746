/*
 * Decrypts and signature-checks PGP data, and checks detached signatures, by driving a
 * TElPGPReader whose events are all routed back to this object. Input comes from a file name, an
 * InputStream or a byte array, and decrypt or verifyDetached each check these sources before
 * opening a stream over the one chosen. loadKeys then refills the reader's two keyrings from the
 * selected key lists and resets the passphrase budget, and the reader runs. While it runs, the
 * callbacks decide where each extracted file is written, pass prompts and progress to an optional
 * ArchiveEventListener, limit passphrase retries and collect signature results. Named settings are
 * read and written through applySetting and readSetting.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.PGP.SBPGPUtils;
import obnorix.PGP.TElPGPCreateStreamEventParams;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PGP.TElPGPKeyring;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPPublicSubkey;
import obnorix.PGP.TElPGPReader;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSecretSubkey;
import obnorix.PGP.TElPGPSignature;
import obnorix.PGP.TSBPGPCreateOutputStreamEvent;
import obnorix.PGP.TSBPGPEncryptedEvent;
import obnorix.PGP.TSBPGPFileExtractionFinishEvent;
import obnorix.PGP.TSBPGPKeyPassphraseEvent;
import obnorix.PGP.TSBPGPMemoryConsumptionStrategy;
import obnorix.PGP.TSBPGPMultipleFilesFoundEvent;
import obnorix.PGP.TSBPGPPassphraseEvent;
import obnorix.PGP.TSBPGPProgressEvent;
import obnorix.PGP.TSBPGPProtectionType;
import obnorix.PGP.TSBPGPSignatureType;
import obnorix.PGP.TSBPGPSignatureValidity;
import obnorix.PGP.TSBPGPSignaturesEvent;
import obnorix.PGP.TSBPGPSignedEvent;
import obnorix.PGP.TSBPGPTemporaryStreamEvent;

/**
 * Implements the reader's callback interfaces so the reader can call back into this instance for
 * output streams, scratch streams, passphrases, progress and signature results.
 */
public class PgpDecryptor extends BaseSigner implements TSBPGPCreateOutputStreamEvent.Callback, TSBPGPEncryptedEvent.Callback, TSBPGPFileExtractionFinishEvent.Callback, TSBPGPKeyPassphraseEvent.Callback, TSBPGPMultipleFilesFoundEvent.Callback, TSBPGPPassphraseEvent.Callback, TSBPGPProgressEvent.Callback, TSBPGPSignaturesEvent.Callback, TSBPGPSignedEvent.Callback, TSBPGPTemporaryStreamEvent.Callback
{
    /**
     * Prompts left for the key named in lastKeyId; it is reset to passwordAttempts whenever a
     * different key asks for its passphrase.
     */
    protected int keyAttemptsLeft;
    /**
     * Prompts left for the message passphrase across one whole operation; loadKeys resets it, and
     * no per-key reset happens.
     */
    protected int passwordAttemptsLeft;
    /**
     * Makes createTempStream hand out memory streams instead of temp files; decrypt clears it for
     * file input and sets it for stream or byte input, and verifyDetached always sets it.
     */
    protected boolean inMemory;
    /**
     * The signed content that verifyDetached checks, given as a byte array, a file name or a
     * stream; the byte array is used only when neither of the other two is set.
     */
    protected byte[] dataBytes;
    protected String dataFileName;
    protected InputStream dataStream;
    /**
     * The owner cast to ArchiveEventListener, or null; when it is null the callbacks leave the
     * reader's cancel and passphrase values untouched.
     */
    protected ArchiveEventListener listener;
    /**
     * Internal key list that setSelectedSecretKeys copies into; selectedSecretKeys is either this
     * same object or null.
     */
    protected NamedItemList secretKeyRing;
    protected NamedItemList publicKeyRing;
    /**
     * Key ID of the last key that asked for a passphrase; loadKeys empties it so the first prompt
     * of a run starts a new attempt count.
     */
    protected String lastKeyId;
    protected NamedItemList selectedSecretKeys;
    protected NamedItemList selectedPublicKeys;
    /**
     * The reader holds these two keyring objects, so loadKeys refills them in place instead of
     * handing the reader new ones.
     */
    protected TElPGPKeyring decryptingKeys;
    protected TElPGPKeyring verifyingKeys;
    protected TElPGPReader reader;
    /**
     * Replaced in full each time the reader reports signatures.
     */
    protected PgpBasicSignatureInfo signatures;
    protected FileEntry details;
    /**
     * Empty means streams are buffered in memory; otherwise stream input and output are buffered
     * in temp files in this directory, and createTempStream names its files here.
     */
    protected String tempPath;
    /**
     * Prompt budget per key and for the message passphrase; 0 means prompts are unlimited.
     */
    protected int passwordAttempts;
    protected String password;
    protected byte[] inputData;
    protected String inputFileName;
    protected InputStream inputStream;
    protected byte[] outputData;
    protected String outputFileName;
    protected OutputStream outputStream;
    /**
     * Set only when an extracted file has no stream or file name target; at extraction finish it
     * is turned into outputData.
     */
    protected TElMemoryStream memoryOutput;
    /**
     * Paths of the temp files that createTempStream has created.
     */
    protected TElStringList tempFiles;

    /**
     * Builds the reader and its two keyrings, links them, and registers this object for every
     * reader event that has a callback here.
     */
    public PgpDecryptor(Object owner, Object config) {
        super(owner, config);
        listener = (owner instanceof ArchiveEventListener) ? (ArchiveEventListener)(owner) : null;
        secretKeyRing = new NamedItemList();
        selectedSecretKeys = secretKeyRing;
        publicKeyRing = new NamedItemList();
        selectedPublicKeys = publicKeyRing;
        decryptingKeys = new TElPGPKeyring((org.freepascal.rtl.TObject) null);
        verifyingKeys = new TElPGPKeyring((org.freepascal.rtl.TObject) null);
        reader = new TElPGPReader((org.freepascal.rtl.TObject) null);
        reader.setDecryptingKeys(decryptingKeys);
        reader.setVerifyingKeys(verifyingKeys);
        reader.setOnSignatures(new TSBPGPSignaturesEvent(this));
        reader.setOnEncrypted(new TSBPGPEncryptedEvent(this));
        reader.setOnFileExtractionFinish(new TSBPGPFileExtractionFinishEvent(this));
        reader.setOnKeyPassphrase(new TSBPGPKeyPassphraseEvent(this));
        reader.setOnPassphrase(new TSBPGPPassphraseEvent(this));
        reader.setOnProgress(new TSBPGPProgressEvent(this));
        reader.setOnSigned(new TSBPGPSignedEvent(this));
        reader.setOnMultipleFilesFound(new TSBPGPMultipleFilesFoundEvent(this));
        reader.setOnTemporaryStream(new TSBPGPTemporaryStreamEvent(this));
        reader.setOnCreateOutputStream(new TSBPGPCreateOutputStreamEvent(this));
        signatures = new PgpBasicSignatureInfo();
        details = new FileEntry();
        tempPath = "";
        // With the default of 3, the listener is asked at most three times for each key and three
        // times for the message passphrase.
        passwordAttempts = 3;
        password = "";
        inputData = CoreUtils.emptyBytes();
        inputFileName = CoreUtils.emptyString();
        inputStream = null;
        outputData = CoreUtils.emptyBytes();
        outputFileName = CoreUtils.emptyString();
        outputStream = null;
        memoryOutput = null;
        tempFiles = new TElStringList();
    }

    /**
     * Runs just before each decrypt or verify, so changes to the selected key lists take effect on
     * the next run and each run starts with a full passphrase budget.
     */
    protected void loadKeys() {
        lastKeyId = "";
        passwordAttemptsLeft = passwordAttempts;
        decryptingKeys.clear();
        verifyingKeys.clear();
        // Secret subkeys are added through their primary key (getSupkey), and entries holding
        // neither a secret key nor a secret subkey are skipped.
        for (int i = 0; i <= (secretKeyRing.count() - 1); i += 1) {
            if (secretKeyRing.getEntry(i).getSecretKey() instanceof TElPGPSecretKey)
                decryptingKeys.addSecretKey((secretKeyRing.getEntry(i).getSecretKey() instanceof TElPGPSecretKey) ? (TElPGPSecretKey) secretKeyRing.getEntry(i).getSecretKey() : null);
            else if (secretKeyRing.getEntry(i).getSecretKey() instanceof TElPGPSecretSubkey)
                decryptingKeys.addSecretKey(((secretKeyRing.getEntry(i).getSecretKey() instanceof TElPGPSecretSubkey) ? (TElPGPSecretSubkey) secretKeyRing.getEntry(i).getSecretKey() : null).getSupkey());
        }
        // Public keys verify signatures; secret keys in this list contribute their public parts
        for (int i = 0; i <= (publicKeyRing.count() - 1); i += 1) {
            // The public key is checked first, so an entry that holds both a public and a secret
            // key adds only its public key.
            if (publicKeyRing.getEntry(i).getPublicKey() instanceof TElPGPPublicKey)
                verifyingKeys.addPublicKey((publicKeyRing.getEntry(i).getPublicKey() instanceof TElPGPPublicKey) ? (TElPGPPublicKey) publicKeyRing.getEntry(i).getPublicKey() : null);
            else if (publicKeyRing.getEntry(i).getPublicKey() instanceof TElPGPPublicSubkey)
                verifyingKeys.addPublicKey(((publicKeyRing.getEntry(i).getPublicKey() instanceof TElPGPPublicSubkey) ? (TElPGPPublicSubkey) publicKeyRing.getEntry(i).getPublicKey() : null).getSupkey());
            else if (publicKeyRing.getEntry(i).getSecretKey() instanceof TElPGPSecretKey)
                verifyingKeys.addSecretKey((publicKeyRing.getEntry(i).getSecretKey() instanceof TElPGPSecretKey) ? (TElPGPSecretKey) publicKeyRing.getEntry(i).getSecretKey() : null);
            else if (publicKeyRing.getEntry(i).getSecretKey() instanceof TElPGPSecretSubkey)
                verifyingKeys.addSecretKey(((publicKeyRing.getEntry(i).getSecretKey() instanceof TElPGPSecretSubkey) ? (TElPGPSecretSubkey) publicKeyRing.getEntry(i).getSecretKey() : null).getSupkey());
        }
        // Called once both keyrings are filled, so any intercept handler sees the reader fully
        // prepared before processing starts.
        fireIntercept(0, "PGPReader.AfterPrepareReader.PGPReader", reader);
    }

    /**
     * Copies the given list into the internal ring instead of keeping the caller's object, so
     * later changes to the argument are not seen. Passing the current selection does nothing,
     * which avoids copying the ring onto itself. Passing null clears the ring and makes the getter
     * return null.
     */
    public void setSelectedSecretKeys(NamedItemList s) {
        if (s != selectedSecretKeys) {
            if (s != null) {
                secretKeyRing.copyFrom(s);
                selectedSecretKeys = secretKeyRing;
            } else {
                secretKeyRing.clear();
                selectedSecretKeys = null;
            }
        }
    }

    public void setDataStream(InputStream s) {
        dataStream = s;
    }

    public void setOutputStream(OutputStream s) {
        outputStream = s;
    }

    /**
     * The reader takes the key passphrase as a TSBString, so the plain string is wrapped here, and
     * getKeyPassphrase reads back its value field.
     */
    public void setKeyPassphrase(String s) {
        reader.setKeyPassphrase(TSBString.assign(s));
    }

    /**
     * Setting names are matched without regard to case, and unknown names fall through to the base
     * class. For example, "passwordattempts" with value "5" goes through
     * Settings.defaults.parseInt and becomes the new per-key and per-message prompt budget.
     */
    @Override
    protected void applySetting(String varName, String varValue) {
        if (CoreUtils.equalsIgnoreCaseNullable(varName, "UseGreedyMemoryConsumption"))
            setGreedyMemoryConsumption(Settings.defaults.parseBoolean(varValue));
        else if (CoreUtils.equalsIgnoreCaseNullable(varName, "IgnoreDataPacketLengths"))
            reader.setIgnoreDataPacketLengths(Settings.defaults.parseBoolean(varValue));
        else if (CoreUtils.equalsIgnoreCaseNullable(varName, "UndefInputLength"))
            reader.setUndefInputLength(Settings.defaults.parseBoolean(varValue));
        else if (CoreUtils.equalsIgnoreCaseNullable(varName, "TempPath"))
            tempPath = Settings.defaults.parseString(varValue);
        else if (CoreUtils.equalsIgnoreCaseNullable(varName, "PasswordAttempts"))
            passwordAttempts = Settings.defaults.parseInt(varValue);
        else
            super.applySetting(varName, varValue);
    }

    /**
     * Maps the flag onto the reader's two strategies: true selects mcsGreedy and false selects
     * mcsDefault.
     */
    public void setGreedyMemoryConsumption(boolean s) {
        reader.setMemoryConsumptionStrategy(s ? TSBPGPMemoryConsumptionStrategy.mcsGreedy : TSBPGPMemoryConsumptionStrategy.mcsDefault);
    }

    public void setDataBytes(byte[] s) {
        dataBytes = CoreUtils.copyOfBytes(s);
    }

    /**
     * Mirrors applySetting; UseGreedyMemoryConsumption reads true only while the strategy is
     * mcsGreedy.
     */
    @Override
    protected String readSetting(String varName) {
        if (CoreUtils.equalsIgnoreCaseNullable(varName, "UseGreedyMemoryConsumption"))
            return Settings.defaults.formatBoolean(reader.getMemoryConsumptionStrategy() == TSBPGPMemoryConsumptionStrategy.mcsGreedy);
        else if (CoreUtils.equalsIgnoreCaseNullable(varName, "IgnoreDataPacketLengths"))
            return Settings.defaults.formatBoolean(reader.getIgnoreDataPacketLengths());
        else if (CoreUtils.equalsIgnoreCaseNullable(varName, "UndefInputLength"))
            return Settings.defaults.formatBoolean(reader.getUndefInputLength());
        else if (CoreUtils.equalsIgnoreCaseNullable(varName, "TempPath"))
            return Settings.defaults.formatString(tempPath);
        else if (CoreUtils.equalsIgnoreCaseNullable(varName, "PasswordAttempts"))
            return Settings.defaults.formatInt(passwordAttempts);
        else
            return super.readSetting(varName);
    }

    protected TElStream createTempStream() {
        TElStream stream;
        // The reader calls this through the temporary-stream event, so inMemory as set by decrypt
        // or verifyDetached decides between memory and file.
        if (inMemory)
            stream = new TElMemoryStream();
        else {
            // Pick the first free name of the form temp.tar, temp1.tar, temp2.tar, ...
            String tempFile = SBStrUtils.pathConcatenate(tempPath, "temp.tar");
            int i = 0;
            // If temp.tar and temp1.tar already exist, i goes 0, 1, 2 and the loop stops at
            // temp2.tar.
            while (SBUtils.fileExists(tempFile)) {
                i = i + 1;
                tempFile = SBStrUtils.pathConcatenate(tempPath, "temp" + CoreUtils.intToString(i) + ".tar");
            }
            // The path is recorded before the file is opened, so it is in the list even if the
            // open fails.
            tempFiles.add(tempFile);
            stream = StreamUtils.openStreamShared(tempFile);
        }

        return stream;
    }

    /**
     * Same rules as setSelectedSecretKeys: the list is copied into publicKeyRing, passing the
     * current selection does nothing, and null clears the ring so the getter returns null.
     */
    public void setSelectedPublicKeys(NamedItemList s) {
        if (s != selectedPublicKeys) {
            if (s != null) {
                publicKeyRing.copyFrom(s);
                selectedPublicKeys = publicKeyRing;
            } else {
                publicKeyRing.clear();
                selectedPublicKeys = null;
            }
        }
    }

    public void setInputStream(InputStream s) {
        inputStream = s;
    }

    public void setInputData(byte[] s) {
        inputData = CoreUtils.copyOfBytes(s);
    }

    public NamedItemList getSelectedSecretKeys() {
        return selectedSecretKeys;
    }

    public NamedItemList getSelectedPublicKeys() {
        return selectedPublicKeys;
    }

    public void setPassphrase(String s) {
        reader.setPassphrase(s);
    }

    public String getKeyPassphrase() {
        return reader.getKeyPassphrase().value;
    }

    public void setPassword(String s) {
        password = s;
    }

    public String getPassphrase() {
        return reader.getPassphrase();
    }

    public void setDataFileName(String s) {
        dataFileName = s;
    }

    public long getProcessedLength() {
        return reader.getProcessedLength();
    }

    public void setInputFileName(String s) {
        inputFileName = s;
    }

    public void setOutputFileName(String s) {
        outputFileName = s;
    }

    /**
     * Reflects the message the reader last processed, so it only means something after decrypt or
     * verifyDetached.
     */
    public boolean isEncrypted() {
        return reader.getProtection() != TSBPGPProtectionType.ptNone;
    }

    /**
     * A nonzero compression algorithm ID from the reader means the processed data was compressed.
     */
    public boolean isCompressed() {
        return reader.getCompressionAlgorithm() != (byte)(0);
    }

    public PgpBasicSignatureInfo getSignatures() {
        return signatures;
    }

    public FileEntry getDetails() {
        return details;
    }

    public String getPassword() {
        return password;
    }

    public byte[] getDataBytes() {
        return dataBytes;
    }

    public InputStream getDataStream() {
        return dataStream;
    }

    public String getDataFileName() {
        return dataFileName;
    }

    public byte[] getInputData() {
        return inputData;
    }

    public String getInputFileName() {
        return inputFileName;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public byte[] getOutputData() {
        return outputData;
    }

    /**
     * Called for each file the reader extracts. outputData is emptied first, so a skipped file
     * leaves it empty. If the listener sets skip, the reader gets no stream and nothing to free.
     */
    @Override
    public final void tsbpgpCreateOutputStreamEventCallback(org.freepascal.rtl.TObject sender, String fileName, java.util.Date fileDate, TElPGPCreateStreamEventParams exchangeParams) {
        outputData = CoreUtils.emptyBytes();
        boolean[] skip = CoreUtils.singletonBooleanArray(false);
        if (listener != null)
            listener.fireFileExtractionStart(fileName, CoreUtils.dateToString(fileDate), skip);
        if (skip[0]) {
            exchangeParams.Stream = null;
            exchangeParams.FreeOnFinish = false;
        } else {
            TElStream stream;
            // The target is chosen in this order: outputStream first, then outputFileName, then an
            // in-memory buffer. An outputStream is fed through a memory buffer when tempPath is
            // empty, and through a temp file in tempPath otherwise.
            if (outputStream != null)
                stream = CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream((java.io.InputStream) null, outputStream) : new TElTempFileStream(tempPath, outputStream);
            else if (!CoreUtils.isNullOrEmpty(outputFileName))
                stream = StreamUtils.openStreamWrite(outputFileName);
            else {
                // No target given: collect the output in memory for getOutputData()
                memoryOutput = new TElMemoryStream();
                stream = memoryOutput;
            }
            exchangeParams.Stream = stream;
            // The reader owns the stream from here on and disposes of it when the file is
            // finished.
            exchangeParams.FreeOnFinish = true;
        }
    }

    @Override
    public final void tsbpgpEncryptedEventCallback(org.freepascal.rtl.TObject sender, byte[][] keyIDs, boolean isHiddenRecipient, boolean symetric) {
        if (listener != null) {
            String t = "";
            if (keyIDs.length > 0) {
                t = SBPGPUtils.keyID2Str(keyIDs[0], true);
                for (int i = 1; i <= (keyIDs.length - 1); i += 1)
                    t = t + ";" + SBPGPUtils.keyID2Str(keyIDs[i], true);
            }
            listener.fireEncryptionInfo(t, isHiddenRecipient, symetric);
        }
    }

    @Override
    public final void tsbpgpFileExtractionFinishEventCallback(org.freepascal.rtl.TObject sender, String fileName, java.util.Date fileDate) {
        if (memoryOutput != null) {
            outputData = StreamUtils.bytesOf(memoryOutput);
            memoryOutput = null;
        }
        if (listener != null)
            listener.fireFileExtractionFinish(fileName, CoreUtils.dateToString(fileDate));
    }

    @Override
    public final void tsbpgpKeyPassphraseEventCallback(org.freepascal.rtl.TObject sender, TElPGPCustomSecretKey key, TSBString password, TSBBoolean cancel) {
        if (listener != null) {
            String keyId = SBPGPUtils.keyID2Str(key.keyID(), true);
            // The attempt counter restarts whenever another key asks for its passphrase
            if (!SBStrUtils.stringEquals(lastKeyId, keyId, true)) {
                lastKeyId = keyId;
                keyAttemptsLeft = passwordAttempts;
            }
            // With passwordAttempts 0 the counter just keeps going down and is never checked.
            if ((passwordAttempts == 0) || (keyAttemptsLeft > 0)) {
                keyAttemptsLeft = keyAttemptsLeft - 1;
                String name = "";
                // The display name is the first user ID of the key's public part; for a subkey,
                // that of its primary key. It stays empty when neither exists.
                if ((key instanceof TElPGPSecretKey) && (((TElPGPSecretKey) key).getPublicKey() != null) && (((TElPGPSecretKey) key).getPublicKey().getUserIDCount() > 0))
                    name = ((TElPGPSecretKey) key).getPublicKey().getUserID(0).getName();
                else if ((key instanceof TElPGPSecretSubkey) && (((TElPGPSecretSubkey) key).getSupkey() != null) && (((TElPGPSecretSubkey) key).getSupkey().getPublicKey() != null) && (((TElPGPSecretSubkey) key).getSupkey().getPublicKey().getUserIDCount() > 0))
                    name = ((TElPGPSecretSubkey) key).getSupkey().getPublicKey().getUserID(0).getName();
                // One-element arrays let the listener hand a new passphrase and cancel flag back,
                // which are then copied into the reader's holders.
                String[] s = CoreUtils.singletonStringArray(password.value);
                boolean[] canc = CoreUtils.singletonBooleanArray(cancel.value);
                listener.fireKeyPassphraseNeeded(keyId, name, (key instanceof TElPGPSecretKey), s, canc);
                password.value = CoreUtils.unpackString(s);
                cancel.value = CoreUtils.unpackBoolean(canc);
            }
            else
                cancel.value = true;
        }
    }

    @Override
    public final void tsbpgpMultipleFilesFoundEventCallback(org.freepascal.rtl.TObject sender, String fileName, TSBBoolean cancel) {
        if (listener != null) {
            boolean[] canc = CoreUtils.singletonBooleanArray(cancel.value);
            listener.fireMultipleFilesFound(fileName, canc);
            cancel.value = CoreUtils.unpackBoolean(canc);
        }
    }

    @Override
    public final void tsbpgpPassphraseEventCallback(org.freepascal.rtl.TObject sender, TSBString password, TSBBoolean cancel) {
        if (listener != null) {
            if ((passwordAttempts == 0) || (passwordAttemptsLeft > 0)) {
                passwordAttemptsLeft = passwordAttemptsLeft - 1;
                String[] value = CoreUtils.singletonStringArray(password.value);
                boolean[] canc = CoreUtils.singletonBooleanArray(cancel.value);
                listener.firePassphraseNeeded(value, canc);
                password.value = CoreUtils.unpackString(value);
                cancel.value = CoreUtils.unpackBoolean(canc);
            }
            else
                cancel.value = true;
        }
    }

    @Override
    public final void tsbpgpProgressEventCallback(org.freepascal.rtl.TObject sender, long current, long total, TSBBoolean cancel) {
        if (listener != null) {
            boolean[] canc = CoreUtils.singletonBooleanArray(cancel.value);
            listener.fireProgress(current, total, canc);
            cancel.value = CoreUtils.unpackBoolean(canc);
        }
    }

    @Override
    public final void tsbpgpSignaturesEventCallback(org.freepascal.rtl.TObject sender, TElPGPSignature[] signatures, TSBPGPSignatureValidity[] statuses) {
        this.signatures.clear();
        for (int i = 0; i <= (((signatures != null) ? signatures.length : 0) - 1); i += 1) {
            PgpSignatureInfo item = new PgpSignatureInfo();
            try {
                item.loadSignature(signatures[i]);
                item.flags = PgpCodeMapper.validityToInt(statuses[i]);
            } catch (Throwable e) {
                CoreUtils.free(item);
                throw e;
            }
            this.signatures.add(item);
        }
    }

    @Override
    public final void tsbpgpSignedEventCallback(org.freepascal.rtl.TObject sender, byte[][] keyIDs, TSBPGPSignatureType algorithm) {
        if (listener != null) {
            String t = "";
            if (keyIDs.length > 0) {
                t = SBPGPUtils.keyID2Str(keyIDs[0], true);
                for (int i = 1; i <= (keyIDs.length - 1); i += 1)
                    t = t + ";" + SBPGPUtils.keyID2Str(keyIDs[i], true);
            }
            listener.fireSigned(t, PgpCodeMapper.signatureTypeToInt(algorithm));
        }
    }

    @Override
    public final void tsbpgpTemporaryStreamEventCallback(org.freepascal.rtl.TObject sender, TElPGPCreateStreamEventParams exchangeParams) {
        exchangeParams.Stream = createTempStream();
        exchangeParams.FreeOnFinish = true;
    }

    /**
     * Value converter used by applySetting and readSetting through the single shared instance
     * defaults.
     */
    public static class Settings extends BaseSigner.ValueConverter
    {
        public static final Settings defaults = new Settings();

        protected Settings() {
            super();
        }
    }

    public String getOutputFileName() {
        return outputFileName;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * The checks run in order and raise the first error that matches: no input at all, both a file
     * name and a stream, a missing input file, or both an output file name and an output stream. A
     * non-empty inputData counts as input only when there is neither a file name nor a stream.
     */
    public void decrypt() {
        if (CoreUtils.isNullOrEmpty(inputFileName) && (inputStream == null) && ((inputData != null ? inputData.length : 0) == 0))
            CoreUtils.raiseError(1048578, "Neither input filename nor an input stream have been provided");
        // Only the file name and the stream are checked against each other, so a byte array set
        // together with one of them is ignored.
        if ((!CoreUtils.isNullOrEmpty(inputFileName)) && (inputStream != null))
            CoreUtils.raiseError(1048578, "Either input filename or input stream should be specified, but not both");
        if ((!CoreUtils.isNullOrEmpty(inputFileName)) && (!SBUtils.fileExists(inputFileName)))
            CoreUtils.raiseError(28311553, "The input file does not exist");
        if ((!CoreUtils.isNullOrEmpty(outputFileName)) && (outputStream != null))
            CoreUtils.raiseError(1048578, "Either output filename or output stream should be specified, but not both");
        // Clears any result from an earlier run before the reader produces new output.
        outputData = CoreUtils.emptyBytes();
        inMemory = false;
        TElStream dataStream = null;
        try {
            if (!CoreUtils.isNullOrEmpty(inputFileName))
                dataStream = StreamUtils.openStreamRead(inputFileName);
            else {
                // A caller's stream is buffered in memory when tempPath is empty, and in a temp
                // file under tempPath otherwise.
                if (inputStream == null)
                    dataStream = StreamUtils.toMemoryStream(inputData);
                else
                    dataStream = CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream);
                // Non-file input makes the reader's scratch streams memory streams; file input
                // leaves inMemory false, so scratch data goes to temp files.
                inMemory = true;
            }
            // Must come before the reader runs, so the keyrings and the passphrase budget are
            // current for this run.
            loadKeys();
            reader.decryptAndVerify(dataStream, 0);
        } finally {
            // Closes and frees only the wrapper stream opened here.
            if (dataStream != null) {
                dataStream.close();
                CoreUtils.free(dataStream);
            }
        }
    }

    /**
     * inputFileName, inputStream and inputData give the signature, and dataFileName, dataStream
     * and dataBytes give the signed content. Each pair gets the same checks as decrypt: something
     * must be given, not both a file name and a stream, and a named file must exist.
     */
    public void verifyDetached() {
        if (CoreUtils.isNullOrEmpty(inputFileName) && (inputStream == null) && ((inputData != null ? inputData.length : 0) == 0))
            CoreUtils.raiseError(1048578, "Neither input filename nor an input stream have been provided");
        if ((!CoreUtils.isNullOrEmpty(inputFileName)) && (inputStream != null))
            CoreUtils.raiseError(1048578, "Either input filename or input stream should be specified, but not both");
        if ((!CoreUtils.isNullOrEmpty(inputFileName)) && (!SBUtils.fileExists(inputFileName)))
            CoreUtils.raiseError(28311553, "The input file does not exist");
        if (CoreUtils.isNullOrEmpty(dataFileName) && (dataStream == null) && ((dataBytes != null ? dataBytes.length : 0) == 0))
            CoreUtils.raiseError(1048578, "Neither data filename nor a data stream have been provided");
        if ((!CoreUtils.isNullOrEmpty(dataFileName)) && (dataStream != null))
            CoreUtils.raiseError(1048578, "Either data filename or data stream should be specified, but not both");
        if ((!CoreUtils.isNullOrEmpty(dataFileName)) && (!SBUtils.fileExists(dataFileName)))
            CoreUtils.raiseError(28311554, "Data file does not exist");
        TElStream dataDocument;
        TElStream mainStream = null;
        try {
            if (!CoreUtils.isNullOrEmpty(inputFileName))
                mainStream = StreamUtils.openStreamRead(inputFileName);
            else if (inputStream == null)
                mainStream = StreamUtils.toMemoryStream(inputData);
            else {
                // A caller's stream is buffered in memory or in a temp file under tempPath, as in
                // decrypt.
                mainStream = CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream);
            }
            // The signed content is opened in the same order: file name first, then the byte array
            // when no stream is set, then the stream.
            if (!CoreUtils.isNullOrEmpty(dataFileName))
                dataDocument = StreamUtils.openStreamRead(dataFileName);
            else if (dataStream == null)
                dataDocument = StreamUtils.toMemoryStream(dataBytes);
            else
                dataDocument = CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(dataStream) : new TElTempFileStream(tempPath, dataStream);
            try {
                // Set for every kind of input, so scratch streams here are always memory streams.
                inMemory = true;
                loadKeys();
                try {
                    // Errors from the reader are passed to StreamUtils.wrapAndThrow.
                    reader.verifyDetached(mainStream, dataDocument, 0, 0);
                } catch (Exception e) {
                    StreamUtils.wrapAndThrow(e);
                }
            } finally {
                // Inner cleanup for the data stream, so it is closed before the signature stream.
                if (dataDocument != null) {
                    dataDocument.close();
                    CoreUtils.free(dataDocument);
                }
            }
        } finally {
            // Also runs when opening the data stream throws, so the signature stream is still
            // closed and freed.
            if (mainStream != null) {
                mainStream.close();
                CoreUtils.free(mainStream);
            }
        }
    }
}
