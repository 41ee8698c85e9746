/*
 * Decrypts one PKCS#7 message read from a file path, a caller stream or an in-memory array, and
 * writes it to a file, a caller stream or outputData, using a TElMessageDecryptor that finds
 * certificates in a memory certificate storage owned by this job. Recipient certificates given
 * through setRecipients are loaded into that storage at the start of decrypt, and again after each
 * recipient ID the decryptor reports through the certificate-ID callback, which tells the listener
 * whether that recipient was found. A non-empty decryptionKey switches decrypt to the key-based
 * call. After a successful run the used certificate and the authenticated and unauthenticated
 * attributes are copied out, while getContentType classifies the input without decrypting it.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBCertIDsEvent;
import obnorix.Base.TSBPKCS7ContentType;
import obnorix.Base.TSBPKCS7IssuerType;

public class MessageDecryptorJob extends BaseSigner implements TSBCertIDsEvent.Callback {

    /**
     * Receives one fireRecipientFound call for each recipient ID during decryption; when it is
     * null, the certificate-ID callback does nothing.
     */
    protected RecipientListener listener;

    protected String inputPath = "";

    protected byte[] inputData;

    protected String outputPath = "";

    protected byte[] outputData;

    protected String tempPath = "";

    protected InputStream inputStream = null;

    protected OutputStream outputStream = null;

    protected TElMessageDecryptor decryptor;

    /**
     * The storage the decryptor searches; loadCertificates replaces its whole contents from
     * activeRecipients, so certificates added to it directly do not last past the next load.
     */
    protected TElMemoryCertStorage certStorage;

    /**
     * The one object that receives the used certificate: each successful decrypt clones into this
     * same object, so a reference obtained from getUsedCertificate shows the latest run.
     */
    protected CertificateWrapper certificateBuffer;

    protected CertificateWrapperList recipients;

    protected CertificateWrapper usedCertificate;

    /**
     * Either points to recipients or is null after setRecipients(null); when null,
     * loadCertificates leaves the storage empty.
     */
    protected CertificateWrapperList activeRecipients;

    protected FileEntry certificates;

    /**
     * When non-empty, decrypt passes this key to the decryptor instead of relying on stored
     * certificates.
     */
    protected byte[] decryptionKey;

    protected SshKeyBlobList authAttributes;

    protected SshKeyBlobList unauthAttributes;

    public MessageDecryptorJob(Object aParent, Object aOwner) {
        super(aParent, aOwner);
        this.decryptor = new TElMessageDecryptor(null);
        // The decryptor reports recipient IDs to tsbCertIDsEventCallback on this job.
        this.decryptor.setOnCertIDs(new TSBCertIDsEvent(this));
        this.certStorage = new TElMemoryCertStorage(null);
        this.decryptor.setCertStorage(this.certStorage);
        this.certificateBuffer = new CertificateWrapper();
        this.usedCertificate = null;
        // Both fields start as the same list, so the list returned by getRecipients is the one
        // loaded into storage until setRecipients(null) is called.
        this.activeRecipients = (this.recipients = new CertificateWrapperList());
        this.certificates = new FileEntry();
        this.authAttributes = new SshKeyBlobList();
        this.unauthAttributes = new SshKeyBlobList();
        Registry.getInstance().initialize();
    }

    // Returns 1 for enveloped, 2 for encrypted, 3 for auth-enveloped data, 0 otherwise.
    protected int detectContentType(TElStream stream) {
        int result = 0;
        try {
            TElPKCS7Message message = new TElPKCS7Message();
            try {
                // Only a load returning 0 is classified; any other content type, a failed load or
                // a thrown exception gives 0.
                if (message.loadFromStream(stream, true, 0) == 0) {
                    if (message.getContentType() == TSBPKCS7ContentType.ctEnvelopedData) {
                        result = 1;
                    } else if (message.getContentType() == TSBPKCS7ContentType.ctEncryptedData) {
                        result = 2;
                    } else if (message.getContentType() == TSBPKCS7ContentType.ctAuthEnvelopedData) {
                        result = 3;
                    }
                }
            } finally {
                CoreUtils.ignore(message);
            }
        } catch (Throwable e) {
            // unparsable input counts as unknown content
        }
        // Rewinds to the start whether or not parsing succeeded, so the stream can be read again
        // from byte 0.
        stream.setPosition(0L);
        return result;
    }

    /**
     * Rebuilds certStorage from nothing: clearing it first means repeated calls never add a
     * certificate twice, and a null activeRecipients leaves it empty.
     */
    protected void loadCertificates() {
        int i = 0;
        int count = 0;
        this.certStorage.clear();
        if (this.activeRecipients != null) {
            count = this.activeRecipients.count();
            for (i = 0; i < count; i++) {
                this.certStorage.add(this.activeRecipients.getCertificateAt(i).getCertificate(), true);
            }
        }
    }

    /**
     * Passing the list that is already active does nothing, so the internal list is never copied
     * onto itself. Any other non-null list has its contents copied into recipients with copyFrom.
     * null switches the recipients off but leaves the internal list as it was.
     */
    public void setRecipients(CertificateWrapperList value) {
        if (value != this.activeRecipients) {
            if (value != null) {
                this.recipients.copyFrom(value);
                this.activeRecipients = this.recipients;
            } else {
                this.activeRecipients = null;
            }
        }
    }

    public void setInputStream(InputStream value) {
        this.inputStream = value;
    }

    public void setOutputStream(OutputStream value) {
        this.outputStream = value;
    }

    public void setInputPath(String value) {
        this.inputPath = value;
    }

    public static class DecryptorOptionCodec extends ValueConverter {
        public final static DecryptorOptionCodec instance;

        static {
            instance = new DecryptorOptionCodec();
        }

        protected DecryptorOptionCodec() {
        }
    }

    @Override
    protected void applySetting(String option, String value) {
        if (CoreUtils.equalsIgnoreCaseNullable(option, "NoOuterContentInfo")) {
            // NoOuterContentInfo is stored as bit 0 of the decryptor's decryption options.
            setDecryptionFlag(DecryptorOptionCodec.instance.parseBoolean(value));
        } else if (CoreUtils.equalsIgnoreCaseNullable(option, "OAEPHashAlgorithm")) {
            // The algorithm name is turned into the library's digest code here, and readSetting
            // turns that code back into a name.
            decryptor.setOAEPHashAlgorithm(HashAlgorithms.digestAlgorithmCode(DecryptorOptionCodec.instance.asText(value)));
        } else if (CoreUtils.equalsIgnoreCaseNullable(option, "TempPath")) {
            this.tempPath = DecryptorOptionCodec.instance.asText(value);
        } else {
            super.applySetting(option, value);
        }
    }

    /**
     * Only bit 0 of the decryption options changes and every other bit is kept. For example, true
     * turns 0x04 into 0x05, and false ANDs 0x05 with -2 (every bit except the lowest) to give
     * 0x04.
     */
    public void setDecryptionFlag(boolean value) {
        if (value) {
            decryptor.setDecryptionOptions((short) (decryptor.getDecryptionOptions() | 0x01));
        } else {
            decryptor.setDecryptionOptions((short) (decryptor.getDecryptionOptions() & (-0x01 - 1)));
        }
    }

    public void setDecryptionKey(byte[] value) {
        this.decryptionKey = ByteArrays.copyOrEmpty(value);
    }

    @Override
    protected String readSetting(String option) {
        if (CoreUtils.equalsIgnoreCaseNullable(option, "NoOuterContentInfo")) {
            return DecryptorOptionCodec.instance.formatBoolean(getDecryptionFlag());
        } else if (CoreUtils.equalsIgnoreCaseNullable(option, "OAEPHashAlgorithm")) {
            return DecryptorOptionCodec.instance.asIs(HashAlgorithms.hashAlgorithmName(decryptor.getOAEPHashAlgorithm()));
        } else if (CoreUtils.equalsIgnoreCaseNullable(option, "TempPath")) {
            return DecryptorOptionCodec.instance.asIs(this.tempPath);
        } else {
            return super.readSetting(option);
        }
    }

    public void setInputData(byte[] value) {
        this.inputData = CoreUtils.copyOfBytes(value);
    }

    public boolean getDecryptionFlag() {
        // Tests bit 0 alone, so options 0x05 read as true and 0x04 as false.
        return (decryptor.getDecryptionOptions() & 0x01) == 1;
    }

    public FileEntry getCertificates() {
        return certificates;
    }

    public String getAlgorithm() {
        return HashAlgorithms.symmetricAlgorithmName(decryptor.getAlgorithm());
    }

    public void setOutputPath(String value) {
        this.outputPath = value;
    }

    public CertificateWrapper getUsedCertificate() {
        return usedCertificate;
    }

    public CertificateWrapperList getRecipients() {
        return recipients;
    }

    public byte[] getDecryptionKey() {
        return decryptionKey;
    }

    public String getInputPath() {
        return inputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public byte[] getInputData() {
        return inputData;
    }

    public byte[] getOutputData() {
        return outputData;
    }

    public int getAuthMode() {
        // Returns 3 when the decryptor's algorithm is AEAD and 1 otherwise, the same codes
        // detectContentType uses for auth-enveloped and enveloped data.
        return SBConstants.isAEADAlgorithm(decryptor.getAlgorithm()) ? 3 : 1;
    }

    public SshKeyBlobList getAuthAttributes() {
        return authAttributes;
    }

    public SshKeyBlobList getUnauthAttributes() {
        return unauthAttributes;
    }

    /**
     * Uses the same input and output rules as the other jobs: some input is required, a path and a
     * stream together are rejected on either side, and a named input file must exist. Certificates
     * are reloaded and outputData is reset before any stream is opened.
     */
    public void decrypt() {
        int resultCode = 0;
        TElStream src = null;
        TElStream dest = null;
        // A null inputData and a zero-length inputData both count as no input.
        if (((CoreUtils.isNullOrEmpty(this.inputPath) && (this.inputStream == null)) && ((this.inputData != null ? this.inputData.length : 0) == 0))) {
            CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
        }
        if (((!CoreUtils.isNullOrEmpty(this.inputPath)) && (this.inputStream != null))) {
            CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
        }
        if (((!CoreUtils.isNullOrEmpty(this.inputPath)) && (!SBUtils.fileExists(this.inputPath)))) {
            CoreUtils.throwIntError(28311553, "The input file does not exist");
        }
        if (((!CoreUtils.isNullOrEmpty(this.outputPath)) && (this.outputStream != null))) {
            CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
        }
        // Reset first, so a failed run leaves outputData empty instead of holding the previous
        // result.
        this.outputData = CoreUtils.emptyBytes();
        // Loaded before the decryptor runs, so its storage holds the current recipients when it
        // starts matching recipient IDs.
        loadCertificates();
        // Source order: the path, then inputData when no stream is set, then the caller stream,
        // wrapped in memory or, when tempPath is set, in a temp-file stream.
        if (!CoreUtils.isNullOrEmpty(this.inputPath)) {
            src = StreamUtils.openStreamRead(inputPath);
        } else if (this.inputStream == null) {
            src = StreamUtils.toMemoryStream(this.inputData);
        } else if (CoreUtils.isNullOrEmpty(this.tempPath)) {
            src = new TElMemoryStream(this.inputStream);
        } else {
            src = new TElTempFileStream(this.tempPath, this.inputStream);
        }
        try {
            if (!CoreUtils.isNullOrEmpty(this.outputPath)) {
                dest = StreamUtils.openStreamWrite(outputPath);
            } else if (this.outputStream == null) {
                dest = new TElMemoryStream();
            } else if (CoreUtils.isNullOrEmpty(this.tempPath)) {
                dest = new TElMemoryStream(null, this.outputStream);
            } else {
                dest = new TElTempFileStream(this.tempPath, this.outputStream);
            }
            try {
                fireIntercept(0, "MessageDecryptor.BeforeDecrypt.MessageDecryptor", this.decryptor);
                // A null key or a key of length 0 selects the certificate-based call.
                if (((decryptionKey != null ? decryptionKey.length : 0) > 0)) {
                    resultCode = this.decryptor.decrypt(src, dest, this.getDecryptionKey(), 0L);
                } else {
                    resultCode = this.decryptor.decrypt(src, dest, 0L);
                }
                // This hook fires before the result code is checked, so it runs after a failed
                // decryption too.
                fireIntercept(0, "MessageDecryptor.AfterDecrypt.MessageDecryptor", this.decryptor);
                if (resultCode != 0) {
                    CoreUtils.throwIntError(resultCode, "Failed to decrypt the file");
                }
                // outputData is filled only when the result went to the internal memory stream,
                // and it is read before dest is closed.
                if ((CoreUtils.isNullOrEmpty(this.outputPath) && (this.outputStream == null))) {
                    this.outputData = StreamUtils.readAllBytes(dest);
                }
                // A negative index means the decryptor used no stored certificate; usedCertificate
                // is then set to null rather than left over from an earlier run.
                if ((this.decryptor.getUsedCertificate() < 0 || (this.decryptor.getCertStorage() == null))) {
                    this.usedCertificate = null;
                } else {
                    // The certificate is cloned out of certStorage because the next
                    // loadCertificates replaces that storage's contents.
                    this.decryptor.getCertStorage().getCertificate(this.decryptor.getUsedCertificate()).clone(this.certificateBuffer.getCertificate(), true);
                    this.usedCertificate = this.certificateBuffer;
                }
                // Reached only on success, since a failure throws earlier; after a failed run both
                // attribute lists keep their previous contents.
                AttributeCodec.copyAttributes(this.decryptor.getAuthenticatedAttributes(), this.authAttributes);
                AttributeCodec.copyAttributes(this.decryptor.getUnauthenticatedAttributes(), this.unauthAttributes);
            } finally {
                dest.close();
                CoreUtils.ignore(dest);
            }
        } finally {
            src.close();
            CoreUtils.ignore(src);
        }
    }

    /**
     * Applies the same input checks and source order as decrypt, without the output checks, and
     * does not touch outputData, the certificates or the attributes. Returns the detectContentType
     * code: 1, 2, 3 or 0.
     */
    public int getContentType() {
        int resultCode = 0;
        TElStream src = null;
        if (((CoreUtils.isNullOrEmpty(this.inputPath) && (this.inputStream == null)) && ((this.inputData != null ? this.inputData.length : 0) == 0))) {
            CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
        }
        if (((!CoreUtils.isNullOrEmpty(this.inputPath)) && (this.inputStream != null))) {
            CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
        }
        if (((!CoreUtils.isNullOrEmpty(this.inputPath)) && (!SBUtils.fileExists(this.inputPath)))) {
            CoreUtils.throwIntError(28311553, "The input file does not exist");
        }
        if (!CoreUtils.isNullOrEmpty(this.inputPath)) {
            src = StreamUtils.openStreamRead(inputPath);
        } else if (this.inputStream == null) {
            src = StreamUtils.toMemoryStream(this.inputData);
        } else if (CoreUtils.isNullOrEmpty(this.tempPath)) {
            src = new TElMemoryStream(this.inputStream);
        } else {
            src = new TElTempFileStream(this.tempPath, this.inputStream);
        }
        try {
            resultCode = detectContentType(src);
        } finally {
            src.close();
            CoreUtils.ignore(src);
        }
        return resultCode;
    }

    @Override
    public final void tsbCertIDsEventCallback(TObject Sender, ArrayList IDs) {
        TElCertificateLookup lookup = null;
        if (listener != null) {
            lookup = new TElCertificateLookup(null);
            try {
                int size = IDs.size();
                for (int i = 0; i < size; i++) {
                    if (((!(IDs.get(i) instanceof TElPKCS7Issuer) ? (TElPKCS7Issuer) null : (TElPKCS7Issuer) IDs.get(i))).getIssuerType() == TSBPKCS7IssuerType.itIssuerAndSerialNumber) {
                        lookup.setSerialNumber(((!(IDs.get(i) instanceof TElPKCS7Issuer) ? (TElPKCS7Issuer) null : (TElPKCS7Issuer) IDs.get(i))).getSerialNumber());
                        lookup.getIssuerRDN().assign(((!(IDs.get(i) instanceof TElPKCS7Issuer) ? (TElPKCS7Issuer) null : (TElPKCS7Issuer) IDs.get(i))).getIssuer());
                        // The criteria are set again on every pass because the one lookup object
                        // is shared by all IDs.
                        lookup.setCriteria(1025);
                    } else {
                        lookup.setSubjectKeyIdentifier(((!(IDs.get(i) instanceof TElPKCS7Issuer) ? (TElPKCS7Issuer) null : (TElPKCS7Issuer) IDs.get(i))).getSubjectKeyIdentifier());
                        lookup.setCriteria(128);
                    }
                    // findFirst returns a non-negative index on a match, so any index of 0 or more
                    // counts as found.
                    boolean found = certStorage.findFirst(lookup) >= 0;
                    listener.fireRecipientFound((!(IDs.get(i) instanceof TElPKCS7Issuer) ? (TElPKCS7Issuer) null : (TElPKCS7Issuer) IDs.get(i)).getIssuer().saveToDNString(), (!(IDs.get(i) instanceof TElPKCS7Issuer) ? (TElPKCS7Issuer) null : (TElPKCS7Issuer) IDs.get(i)).getSerialNumber(), (!(IDs.get(i) instanceof TElPKCS7Issuer) ? (TElPKCS7Issuer) null : (TElPKCS7Issuer) IDs.get(i)).getSubjectKeyIdentifier(), found);
                    // Storage is rebuilt from activeRecipients after every report, so any change
                    // to the active recipients made during the report is in place for the next
                    // lookup and for the decryption that follows.
                    loadCertificates();
                }
            } finally {
                CoreUtils.ignore(lookup);
            }
        }

    }

}
