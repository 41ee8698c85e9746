/*
 * Encrypts an Office document with a password and writes the result to a file, an output stream or
 * a byte array. Options come from setters and from named settings that go through applySetting and
 * readSetting, and names not handled here fall back to the base class. encrypt opens the document
 * through the base class and checks that it can be encrypted with the chosen type. It then picks
 * and configures one encryption handler based on the document's real format, writes the encrypted
 * output, and always closes the document. Intercept points fire after opening and before
 * encrypting, so callers can work with the open document.
 */
package app.signing;

import java.io.OutputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Office.TElOfficeBinaryRC4CryptoAPIEncryptionHandler;
import obnorix.Office.TElOfficeBinaryRC4EncryptionHandler;
import obnorix.Office.TElOfficeOpenXMLAgileEncryptionHandler;
import obnorix.Office.TElOfficeOpenXMLKeyEncryptor;
import obnorix.Office.TElOfficeOpenXMLPasswordKeyEncryptor;
import obnorix.Office.TElOfficeOpenXMLStandardEncryptionHandler;
import obnorix.Office.TElOpenOfficeEncryptionHandler;
import obnorix.Office.TSBOfficeDocumentFormat;

public class OfficeEncryptor extends OfficeDocumentBase {

    /**
     * Filled by encrypt only when neither an output file name nor an output stream is set;
     * otherwise encrypt leaves it as an empty array.
     */
    protected byte[] outputBytes;
    protected OfficeEncryptorListener notifier;
    protected String outputFileName;
    protected OutputStream outputStream;

    // 1: binary RC4, 2: binary RC4 CryptoAPI, 3: OpenXML standard, 4: OpenXML agile, 5: OpenDocument
    protected int encryptionType;
    // 0 selects the handler's default cipher
    protected int algorithm;
    protected String password;

    /**
     * These three are applied only by the CryptoAPI handler, which is used for binary documents
     * when the type is anything other than 1.
     */
    protected boolean encryptDocumentProperties;
    protected boolean hardenedKeyGeneration;
    protected int rc4KeyBits;

    /**
     * Salt size, spin count and hash algorithm are used only by the agile OpenXML handler and its
     * password key encryptor.
     */
    protected int saltSize;
    protected int spinCount;
    protected int hashAlgorithm;
    /**
     * Checksum and start key generation algorithms are used only by the OpenDocument handler.
     */
    protected int checksumAlgorithm;
    protected int startKeyGenerationAlgorithm;

    public OfficeEncryptor(Object notif, Object intercept) {
        super(notif, intercept);

        // A listener that does not implement OfficeEncryptorListener still reaches the base class
        // but gets no "DocumentLoaded" notification.
        if (notif instanceof OfficeEncryptorListener) notifier = (OfficeEncryptorListener)notif;

        outputFileName = "";
        outputStream = null;
        encryptionType = 0;
        algorithm = 0;
        password = "";

        encryptDocumentProperties = true;
        hardenedKeyGeneration = true;
        rc4KeyBits = 128;

        saltSize = 16;
        spinCount = 100000;
        // The same code is the starting value for all three digest settings, and
        // setHashAlgorithmName restores it when given an empty name.
        hashAlgorithm = 28932;
        checksumAlgorithm = 28932;
        startKeyGenerationAlgorithm = 28932;

        Registry.getInstance().initialize();
    }

    /**
     * Out-of-range values become 0 instead of failing. For example, 7 becomes 0, and with 0
     * encrypt picks the handler from the document format alone.
     */
    public void setEncryptionType(int value) {
        if (value < 0 || value > 5)
            value = 0;
        encryptionType = value;
    }

    public void setOutputStream(OutputStream value) {
        outputStream = value;
    }

    public void setOutputFileName(String value) {
        outputFileName = value;
    }

    @Override
    protected void applySetting(String name, String value)
    {
        // HashAlgorithm goes through setHashAlgorithmName, so a lookup failure there becomes the
        // "Unsupported hash algorithm" error. ChecksumAlgorithm and StartKeyGenerationAlgorithm
        // call digestAlgorithmCode directly and get no such mapping. Unmatched names continue to
        // the base class, which handles TempPath.
        if (CoreUtils.equalsIgnoreCaseNullable(name, "EncryptDocumentProperties"))
            encryptDocumentProperties = OptionCodec.INSTANCE.validateBoolean(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "HardenedKeyGeneration"))
            hardenedKeyGeneration = OptionCodec.INSTANCE.validateBoolean(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "RC4KeyBits"))
            rc4KeyBits = OptionCodec.INSTANCE.validateInt(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "HashAlgorithm"))
            setHashAlgorithmName(OptionCodec.INSTANCE.asText(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "SaltSize"))
            saltSize = OptionCodec.INSTANCE.validateInt(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "SpinCount"))
            spinCount = OptionCodec.INSTANCE.validateInt(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ChecksumAlgorithm"))
            checksumAlgorithm = HashAlgorithms.digestAlgorithmCode(OptionCodec.INSTANCE.asText(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "StartKeyGenerationAlgorithm"))
            startKeyGenerationAlgorithm = HashAlgorithms.digestAlgorithmCode(OptionCodec.INSTANCE.asText(value));
        else
            super.applySetting(name, value);
    }


    /**
     * Types 1 and 2 need a binary document, 3 and 4 an OpenXML one, and 5 an OpenDocument one.
     * Type 0 matches any format. For example, type 3 on a binary document returns false, and
     * encrypt rejects it.
     */
    protected boolean isCompatibleWithFormat() {
        switch (encryptionType) {
            case 1:
            case 2:
                return document.getDocumentFormat() == TSBOfficeDocumentFormat.dfBinary;
            case 3:
            case 4:
                return document.getDocumentFormat() == TSBOfficeDocumentFormat.dfOpenXML;
            default:
                return encryptionType == 5 ? document.getDocumentFormat() == TSBOfficeDocumentFormat.dfOpenDocument : true;
        }
    }

    public String getOutputFileName() { return outputFileName; }

    @Override
    protected String readSetting(String name)
    {
        // Digest settings are stored as codes and turned back into names here, so reading a
        // setting gives the name of the stored code rather than the exact text that was written.
        if (CoreUtils.equalsIgnoreCaseNullable(name, "EncryptDocumentProperties"))
            return OptionCodec.INSTANCE.formatBoolean(encryptDocumentProperties);
        if (CoreUtils.equalsIgnoreCaseNullable(name, "HardenedKeyGeneration"))
            return OptionCodec.INSTANCE.formatBoolean(hardenedKeyGeneration);
        if (CoreUtils.equalsIgnoreCaseNullable(name, "RC4KeyBits"))
            return OptionCodec.INSTANCE.formatLong(rc4KeyBits);
        if (CoreUtils.equalsIgnoreCaseNullable(name, "HashAlgorithm"))
            return OptionCodec.INSTANCE.asIs(HashAlgorithms.hashAlgorithmName(hashAlgorithm));
        if (CoreUtils.equalsIgnoreCaseNullable(name, "SaltSize"))
            return OptionCodec.INSTANCE.formatLong(saltSize);
        if (CoreUtils.equalsIgnoreCaseNullable(name, "SpinCount"))
            return OptionCodec.INSTANCE.formatLong(spinCount);
        if (CoreUtils.equalsIgnoreCaseNullable(name, "ChecksumAlgorithm"))
            return OptionCodec.INSTANCE.asIs(HashAlgorithms.hashAlgorithmName(checksumAlgorithm));
        if (CoreUtils.equalsIgnoreCaseNullable(name, "StartKeyGenerationAlgorithm"))
            return OptionCodec.INSTANCE.asIs(HashAlgorithms.hashAlgorithmName(startKeyGenerationAlgorithm));
        return super.readSetting(name);
    }

    public OutputStream getOutputStream() { return outputStream; }
    public void setPassword(String value) { password = value; }
    public byte[] getOutputBytes() { return outputBytes; }
    public String getPassword() { return password; }

    /**
     * A null, empty or "default" name (matched regardless of case) stores 0, which makes each
     * handler use its own default cipher. getAlgorithmName turns 0 back into "Default".
     */
    public void setAlgorithmName(String s) {
        if (s == null || s.length() == 0 || SBStrUtils.stringCompareIgnoreCase(s, "default") == 0)
            algorithm = 0;
        else
            algorithm = HashAlgorithms.symmetricAlgorithmCode(s);
    }

    public int getEncryptionType() {  return encryptionType; }

    public void setHashAlgorithmName(final String hashAlgorithm) {
        // Validate the algorithm name; an unsupported name raises an error
        try
        {
            // An empty name resets to the constructor default. Any Throwable from the lookup is
            // replaced by error 0x00100004.
            if (CoreUtils.isNullOrEmpty(hashAlgorithm))
                this.hashAlgorithm = 28932;
            else
                this.hashAlgorithm = HashAlgorithms.digestAlgorithmCode(hashAlgorithm);
        }
        catch (Throwable ex)
        {
            CoreUtils.throwIntError(0x00100004, "Unsupported hash algorithm");
        }
    }

    public String getAlgorithmName() {
        return algorithm != 0 ? HashAlgorithms.symmetricAlgorithmName(algorithm) : "Default";
    }
    
    public void encrypt()
    {
        // The output check runs before openDocument, so a conflicting output setup fails without
        // opening the input.
        if (!CoreUtils.isNullOrEmpty(outputFileName) && outputStream != null)
            CoreUtils.throwIntError(0x00100002, "Either output filename or output stream should be specified, but not both");

        // Reset up front so a run that writes to a file or stream does not leave the previous
        // run's bytes in place.
        outputBytes = CoreUtils.emptyBytes();

        openDocument();
        {
            // Declared outside the try so the finally block can hand each to CoreUtils.ignore. At
            // most one of them is ever created.
            TElOfficeBinaryRC4EncryptionHandler rc4 = null;
            TElOfficeBinaryRC4CryptoAPIEncryptionHandler capi = null;
            TElOfficeOpenXMLStandardEncryptionHandler std = null;
            TElOfficeOpenXMLAgileEncryptionHandler agl = null;
            TElOpenOfficeEncryptionHandler odf = null;
            try
            {
                // The intercept gets the loaded document first. The "DocumentLoaded" notification
                // is sent only when the listener implements OfficeEncryptorListener.
                fireIntercept(0, "OfficeEncryptor.AfterOpenDocument.OfficeDocument", document);

                if (notifier != null) notifier.fireNotification("DocumentLoaded", "");

                // Errors from these checks are raised outside the inner try, so they do not go
                // through wrapAndThrow, but the outer finally still closes the document.
                if (document.getIsEncrypted())
                    CoreUtils.throwIntError(24117253, "The document is already encrypted");
                if (!document.getEncryptable())
                    CoreUtils.throwIntError(24117254, "The document cannot be encrypted");
                if (!isCompatibleWithFormat())
                    CoreUtils.throwIntError(0x00100002, "Selected encryption type cannot be used with the document format");

                // The branch depends on the document's real format. Since the compatibility check
                // has passed, a nonzero type always matches it. For binary documents any type
                // other than 1 (that is, 2 or 0) gets the CryptoAPI handler.
                if (document.getDocumentFormat() == TSBOfficeDocumentFormat.dfBinary)
                {
                    if (encryptionType == 1) {
                        // Plain RC4 takes only the password. Key length, property encryption and
                        // hardened key generation are not applied.
                        rc4 = new TElOfficeBinaryRC4EncryptionHandler(null);
                        rc4.setPassword(password);
                        document.setEncryptionHandler(rc4);
                    }
                    else {
                        capi = new TElOfficeBinaryRC4CryptoAPIEncryptionHandler(null);
                        capi.setKeyLength(rc4KeyBits);
                        capi.setEncryptDocumentProperties(encryptDocumentProperties);
                        capi.setHardenedKeyGeneration(hardenedKeyGeneration);
                        capi.setPassword(password);
                        document.setEncryptionHandler(capi);
                    }
                }
                else if (document.getDocumentFormat() == TSBOfficeDocumentFormat.dfOpenXML)
                {
                    // Within OpenXML, type 4 selects agile. Any other type (3 or 0) falls to the
                    // standard handler below. An algorithm of 0 is replaced by a fixed cipher
                    // code.
                    if (encryptionType == 4) {
                        agl = new TElOfficeOpenXMLAgileEncryptionHandler(null);
                        if (algorithm == 0)
                            agl.setCipherAlgorithm(28679);
                        else
                            agl.setCipherAlgorithm(algorithm);
                        agl.setHashAlgorithm(hashAlgorithm);
                        agl.setSaltSize(saltSize);
                        // The key encryptor added for the password is fetched back and cast to the
                        // password kind. It gets the handler's final cipher plus the hash, spin
                        // count and salt size, so its key derivation follows the same settings as
                        // the handler.
                        TElOfficeOpenXMLKeyEncryptor ke = agl.getKeyEncryptor(agl.addPasswordKeyEncryptor(password));
                        TElOfficeOpenXMLPasswordKeyEncryptor pke = !(ke instanceof TElOfficeOpenXMLPasswordKeyEncryptor) ? null : (TElOfficeOpenXMLPasswordKeyEncryptor)ke;
                        pke.setCipherAlgorithm(agl.getCipherAlgorithm());
                        pke.setHashAlgorithm(hashAlgorithm);
                        pke.setSpinCount(spinCount);
                        pke.setSaltSize(saltSize);
                        document.setEncryptionHandler(agl);
                    }
                    else {
                        // The standard handler takes only a cipher and the password. Hash, salt
                        // size and spin count are not applied here.
                        std = new TElOfficeOpenXMLStandardEncryptionHandler(null);
                        if (algorithm == 0)
                            std.setEncryptionAlgorithm(28679);
                        else
                            std.setEncryptionAlgorithm(algorithm);
                        std.setPassword(password);
                        document.setEncryptionHandler(std);
                    }
                }
                else if (document.getDocumentFormat() == TSBOfficeDocumentFormat.dfOpenDocument)
                {
                    // The OpenDocument handler has its own default cipher code for algorithm 0,
                    // and it is the only handler that uses the checksum and start key generation
                    // settings.
                    odf = new TElOpenOfficeEncryptionHandler(null);
                    if (algorithm == 0)
                        odf.setEncryptionAlgorithm(28688);
                    else
                        odf.setEncryptionAlgorithm(algorithm);
                    odf.setChecksumAlgorithm(checksumAlgorithm);
                    odf.setStartKeyGenerationAlgorithm(startKeyGenerationAlgorithm);
                    odf.setPassword(password);
                    document.setEncryptionHandler(odf);
                }
                else
                    CoreUtils.throwIntError(24117250, "Unsupported document format");

                try {
                    fireIntercept(0, "OfficeEncryptor.BeforeEncrypt.OfficeDocument", document);

                    // A file name wins. If neither a file name nor a stream is set, the output
                    // goes to a memory stream and is copied into outputBytes. Otherwise the
                    // caller's stream is wrapped in a memory or temporary-file stream, depending
                    // on tempPath.
                    if (!CoreUtils.isNullOrEmpty(outputFileName)) {
                        TElStream usedStream = StreamUtils.openStreamShared(outputFileName);
                        // The error is captured so the stream is closed before it is raised again
                        // through rethrow.
                        Throwable error = null;
                        try {
                            try {
                                document.encryptTo(usedStream);
                            } catch (Throwable ex) {
                                error = ex;
                            }
                        } finally {
                            usedStream.close();
                            CoreUtils.ignore(usedStream);
                        }
                        if (error != null)
                            throw rethrow(error);
                    }
                    else if (outputStream == null) {
                        TElMemoryStream usedStream = new TElMemoryStream();
                        Throwable error = null;
                        try {
                            try {
                                document.encryptTo(usedStream);
                                // Copied before the finally block closes the memory stream, so
                                // outputBytes stays empty if encryptTo fails.
                                outputBytes = StreamUtils.readAllBytes(usedStream);
                            } catch (Throwable ex) {
                                error = ex;
                            }
                        } finally {
                            usedStream.close();
                            CoreUtils.ignore(usedStream);
                        }
                        if (error != null)
                            throw rethrow(error);
                    }
                    else {
                        // Same choice as openDocument: an empty tempPath buffers in memory,
                        // otherwise in a temporary file under that path.
                        TElStream usedStream = CoreUtils.isNullOrEmpty(tempPath)
                                ? new TElMemoryStream(null, outputStream)
                                : new TElTempFileStream(tempPath, outputStream);
                        Throwable error = null;
                        try {
                            try {
                                document.encryptTo(usedStream);
                            } catch (Throwable ex) {
                                error = ex;
                            }
                        } finally {
                            usedStream.close();
                            CoreUtils.ignore(usedStream);
                        }
                        if (error != null)
                            throw rethrow(error);
                    }
                } catch (Exception ex) {
                    // Any Exception from writing, including those raised again by rethrow, is
                    // passed to wrapAndThrow. An Error skips this catch and propagates as is.
                    StreamUtils.wrapAndThrow(ex);
                }
            }
            finally {
                // Runs on success and failure alike, so the document and input stream are never
                // left open after encrypt.
                closeDocument();
                CoreUtils.ignore(rc4);
                CoreUtils.ignore(capi);
                CoreUtils.ignore(std);
                CoreUtils.ignore(agl);
                CoreUtils.ignore(odf);
            }
        }
    }

    // Rethrows the given throwable as it is, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast does not check anything and the original throwable is thrown
        // unchanged. The RuntimeException return type lets callers write "throw rethrow(...)",
        // which the compiler treats as ending the path.
        throw (T) thrown;
    }

    /**
     * Shared singleton whose INSTANCE handles every encryptor setting value in applySetting and
     * readSetting.
     */
    public static class OptionCodec extends TempPathCodec {
        public static final OptionCodec INSTANCE = new OptionCodec();

        protected OptionCodec() {
        }
    }}
