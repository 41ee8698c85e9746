/*
 * Encrypts a message held in a file, an input stream or a byte array with a TElMessageEncryptor,
 * and writes the result to a file, to an output stream or, when neither is set, to the outputData
 * array. Setters and named settings (applySetting/readSetting) configure either the wrapped
 * encryptor or the fields that encrypt() reads, so all configuration must be done before encrypt()
 * is called. encrypt() first checks the sources and the key material for encryptionType and picks
 * the cipher path. It then wraps the chosen input and output in temporary TElStream objects, runs
 * the encryptor, and closes and frees those wrappers in reverse order.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageEncryptor;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;

public class EncryptionJob extends BaseSigner
{
    /**
     * Used only when encryptionType is 2; encrypt() treats a null array and a zero-length array
     * alike as a missing key.
     */
    protected byte[] symmetricKey;
    protected byte[] inputData;
    protected byte[] outputData;
    protected String inputFileName;
    protected String outputFileName;
    protected InputStream inputStream;
    protected OutputStream outputStream;
    protected String tempPath;
    /**
     * Selects the key material: 1 and 3 use certificate, 2 uses symmetricKey, and 0 is rejected,
     * while 3 also forces an AEAD algorithm. The constructor sets it to 1.
     */
    protected int encryptionType;
    /**
     * Holds the algorithm, the key size, the option bits and the OAEP settings; several getters
     * read straight from it rather than from fields of this class.
     */
    protected TElMessageEncryptor encryptor;
    protected CertificateWrapper certificate;
    /**
     * Returned by getAttributes; the constructor makes authenticatedAttributes point to this same
     * list, so entries added here become the encryptor's authenticated attributes on AEAD runs.
     */
    protected SshKeyBlobList attributes;
    /**
     * Returned by getDefaultAttributes and aliased by unauthenticatedAttributes, so its entries
     * become the encryptor's unauthenticated attributes on AEAD runs.
     */
    protected SshKeyBlobList defaultAttributes;
    protected SshKeyBlobList authenticatedAttributes;
    protected SshKeyBlobList unauthenticatedAttributes;

    /**
     * Adds no behaviour to BaseSigner.ValueConverter; its shared instance parses and formats the
     * values of this class's named settings.
     */
    public static class EncryptionOptionValues extends BaseSigner.ValueConverter
    {
        public final static EncryptionOptionValues instance = new EncryptionOptionValues();

        protected EncryptionOptionValues() {
        }
    }

    /**
     * Starts with empty names, no streams, encryption type 1 and a fresh encryptor; because type 1
     * needs a certificate, encrypt() fails until setCertificate or setEncryptionType changes that.
     */
    public EncryptionJob(Object owner, Object target)
    {
        super(owner, target);
        inputFileName = "";
        outputFileName = "";
        inputStream = null;
        outputStream = null;
        tempPath = "";
        encryptionType = 1;
        encryptor = new TElMessageEncryptor(null);
        certificate = null;
        attributes = new SshKeyBlobList();
        defaultAttributes = new SshKeyBlobList();
        // These are aliases, not copies: the lists handed out by getAttributes and
        // getDefaultAttributes are the very lists that encrypt() reads.
        authenticatedAttributes = attributes;
        unauthenticatedAttributes = defaultAttributes;
        Registry.getInstance().initialize();
    }

    public void setKeyBits(int value)
    {
        encryptor.setBitsInKey(value);
    }

    /**
     * Frees the wrapper held so far before replacing it, then has the given certificate's clone()
     * fill a new wrapper owned by this job; passing null only drops the current certificate.
     */
    public void setCertificate(CertificateWrapper certificateValue)
    {
        CoreUtils.free(certificate);
        certificate = null;
        if (certificateValue != null) {
            certificate = new CertificateWrapper();
            certificateValue.getCertificate().clone(certificate.getCertificate(), true);
        }
    }

    public void setInputStream(InputStream stmValue)
    {
        this.inputStream = stmValue;
    }

    public void setOutputStream(OutputStream stmValue)
    {
        this.outputStream = stmValue;
    }

    public void setInputFileName(String fileNameValue)
    {
        this.inputFileName = fileNameValue;
    }

    @Override
    protected void applySetting(String settingName, String settingValue)
    {
        if (CoreUtils.equalsIgnoreCaseNullable(settingName, "UseUndefSize")) {
            encryptor.setUseUndefSize(EncryptionOptionValues.instance.validateBoolean(settingValue));
        } else if (CoreUtils.equalsIgnoreCaseNullable(settingName, "NoOuterContentInfo")) {
            this.setNoOuterContentInfo(EncryptionOptionValues.instance.validateBoolean(settingValue));
        } else if (CoreUtils.equalsIgnoreCaseNullable(settingName, "UseOAEP")) {
            encryptor.setUseOAEP(EncryptionOptionValues.instance.validateBoolean(settingValue));
        } else if (CoreUtils.equalsIgnoreCaseNullable(settingName, "OAEPHashAlgorithm")) {
            encryptor.setOAEPHashAlgorithm(HashAlgorithms.digestAlgorithmCode(EncryptionOptionValues.instance.asText(settingValue)));
        } else if (CoreUtils.equalsIgnoreCaseNullable(settingName, "TempPath")) {
            tempPath = EncryptionOptionValues.instance.asText(settingValue);
        } else {
            super.applySetting(settingName, settingValue);
        }
    }

    // encryption option bit 2 stands for NoOuterContentInfo
    public void setNoOuterContentInfo(boolean optionValue)
    {
        // OR sets and AND-NOT clears only the bit with value 2 and keeps the other option bits:
        // options 5 become 7 when enabled, and 7 becomes 5 when disabled.
        if (optionValue) {
            encryptor.setEncryptionOptions((short) (encryptor.getEncryptionOptions() | 2));
        } else {
            encryptor.setEncryptionOptions((short) (encryptor.getEncryptionOptions() & ~2));
        }
    }

    public void setInputData(byte[] inputDataValue)
    {
        inputData = CoreUtils.copyOfBytes(inputDataValue);
    }

    public boolean isNoOuterContentInfo()
    {
        // Masks with 2, so the other option bits do not affect the answer: options 6 give true and
        // options 5 give false.
        return (encryptor.getEncryptionOptions() & 2) == 2;
    }

    public String getInputFileName()
    {
        return inputFileName;
    }

    /**
     * Mirrors applySetting: each name handled there is read back from the encryptor or from
     * tempPath and formatted by the shared converter. OAEPHashAlgorithm is mapped back from the
     * digest code to a name, and unknown names fall through to BaseSigner.
     */
    @Override
    protected String readSetting(String settingName)
    {
        ConfigurableObject.ValueConverter valueConverter = null;
        String settingValue = "";
        if (CoreUtils.equalsIgnoreCaseNullable(settingName, "UseUndefSize")) {
            valueConverter = EncryptionOptionValues.instance;
            settingValue = valueConverter.formatBoolean(encryptor.getUseUndefSize());
        } else if (CoreUtils.equalsIgnoreCaseNullable(settingName, "NoOuterContentInfo")) {
            valueConverter = EncryptionOptionValues.instance;
            settingValue = valueConverter.formatBoolean(this.isNoOuterContentInfo());
        } else if (CoreUtils.equalsIgnoreCaseNullable(settingName, "UseOAEP")) {
            valueConverter = EncryptionOptionValues.instance;
            settingValue = valueConverter.formatBoolean(encryptor.getUseOAEP());
        } else if (CoreUtils.equalsIgnoreCaseNullable(settingName, "OAEPHashAlgorithm")) {
            valueConverter = EncryptionOptionValues.instance;
            settingValue = valueConverter.asIs(HashAlgorithms.hashAlgorithmName(encryptor.getOAEPHashAlgorithm()));
        } else if (CoreUtils.equalsIgnoreCaseNullable(settingName, "TempPath")) {
            valueConverter = EncryptionOptionValues.instance;
            settingValue = valueConverter.asIs(tempPath);
        } else {
            settingValue = super.readSetting(settingName);
        }

        return settingValue;
    }

    public void setEncryptionType(int encryptionTypeValue)
    {
        this.encryptionType = encryptionTypeValue;
    }

    public void setSymmetricKey(byte[] symKey)
    {
        symmetricKey = ByteArrays.copyOrEmpty(symKey);
    }

    public String getOutputFileName()
    {
        return outputFileName;
    }

    public InputStream getInputStream()
    {
        return inputStream;
    }

    public void setOutputFileName(String fileNameValue)
    {
        this.outputFileName = fileNameValue;
    }

    public OutputStream getOutputStream()
    {
        return outputStream;
    }

    /**
     * Stored only as the encryptor's algorithm code, so getAlgorithm returns the name mapped back
     * from that code; after a type 3 run this can differ from the name set here.
     */
    public void setAlgorithm(String algorithmValue)
    {
        encryptor.setAlgorithm(HashAlgorithms.symmetricAlgorithmCode(algorithmValue));
    }

    public byte[] getInputData()
    {
        return inputData;
    }

    public byte[] getOutputData()
    {
        return outputData;
    }

    public String getAlgorithm()
    {
        return HashAlgorithms.symmetricAlgorithmName(encryptor.getAlgorithm());
    }

    public int getBitsInKey()
    {
        return encryptor.getBitsInKey();
    }

    public CertificateWrapper getCertificate()
    {
        return certificate;
    }

    public byte[] getSymmetricKey()
    {
        return symmetricKey;
    }

    public int getEncryptionType()
    {
        return encryptionType;
    }

    /**
     * Returns the live list rather than a copy; changes made to it before encrypt() reach the
     * encryptor on AEAD runs.
     */
    public SshKeyBlobList getAttributes()
    {
        return attributes;
    }

    public SshKeyBlobList getDefaultAttributes()
    {
        return defaultAttributes;
    }

    public void encrypt()
    {
        // inputData counts as a source only when it has at least one byte. A file name together
        // with non-empty inputData passes this check, and the file name then wins when the input
        // stream is chosen below.
        if (CoreUtils.isNullOrEmpty(inputFileName) && (inputStream == null) && (((inputData != null) ? inputData.length : 0) == 0)) {
            CoreUtils.throwIntError(0x100002, "Neither input filename nor an input stream have been provided");
        }
        if (!(CoreUtils.isNullOrEmpty(inputFileName)) && (inputStream != null)) {
            CoreUtils.throwIntError(0x100002, "Either input filename or input stream should be specified, but not both");
        }
        if (!(CoreUtils.isNullOrEmpty(inputFileName)) && !(SBUtils.fileExists(inputFileName))) {
            CoreUtils.throwIntError(0x1B00001, "The input file does not exist");
        }
        // Having neither an output name nor an output stream is allowed; the result is then kept
        // in memory and copied into outputData.
        if (!(CoreUtils.isNullOrEmpty(outputFileName)) && (outputStream != null)) {
            CoreUtils.throwIntError(0x100002, "Either output filename or output stream should be specified, but not both");
        }
        // types 1 and 3 need a certificate, type 2 a symmetric key
        if (((encryptionType == 1) || (encryptionType == 3)) && certificate == null) {
            CoreUtils.throwIntError(0x100002, "No encryption certificate or symmetric key provided");
        } else if ((encryptionType == 2) && (((symmetricKey != null) ? symmetricKey.length : 0) == 0)) {
            CoreUtils.throwIntError(0x100002, "No encryption certificate or symmetric key provided");
        } else {
            // Reached only when the key check passed, so type 0 is rejected here; any other value
            // outside 1 to 3 goes on and is encrypted through the call without a symmetric key.
            if (encryptionType == 0) {
                CoreUtils.throwIntError(0x100002, "Unsupported encryption type");
            }
        }
        boolean aead = false;
        if (encryptionType == 3) {
            // type 3 requires an AEAD algorithm
            if (!SBConstants.isAEADAlgorithm(encryptor.getAlgorithm())) {
                // Three specific non-AEAD codes are replaced by fixed AEAD codes on the encryptor
                // itself, so the change stays after this call ends; any other non-AEAD algorithm
                // is rejected.
                if (encryptor.getAlgorithm() == 28677) {
                    encryptor.setAlgorithm(29954);
                } else if (encryptor.getAlgorithm() == 28678) {
                    encryptor.setAlgorithm(29955);
                } else if (encryptor.getAlgorithm() == 28679) {
                    encryptor.setAlgorithm(29956);
                } else {
                    CoreUtils.throwIntError(0x100002, "Unsupported encryption algorithm");
                }

            }
            // aead is true for every type 3 run that gets this far, and for type 1 only when the
            // configured algorithm is already AEAD; type 2 never loads attributes.
            aead = true;
        } else if ((encryptionType == 1) && SBConstants.isAEADAlgorithm(encryptor.getAlgorithm())) {
            aead = true;
        }
        // Cleared before any work, so a failed run, or one writing to a file or stream, leaves an
        // empty array rather than an earlier result.
        outputData = CoreUtils.emptyBytes();
        // Holds the single certificate handed to the encryptor; it is freed in the outermost
        // finally once encryption is over.
        TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
        try {
            if ((encryptionType == 1) || (encryptionType == 3)) {
                if (certificate != null) {
                    certStorage.add(certificate.getCertificate(), true);
                    encryptor.setCertStorage(certStorage);
                }
            }
            if (aead) {
                AttributeCodec.fillAttributes(authenticatedAttributes, encryptor.getAuthenticatedAttributes());
                AttributeCodec.fillAttributes(unauthenticatedAttributes, encryptor.getUnauthenticatedAttributes());
            }
            TElStream tempInput = null;
            // Input priority is the file name first, then inputData when no stream is set, then
            // the stream. The stream is buffered in memory when tempPath is empty, or in a
            // temporary file under tempPath otherwise.
            if (!(CoreUtils.isNullOrEmpty(inputFileName))) {
                tempInput = StreamUtils.openStreamRead(inputFileName);
            } else if (inputStream == null) {
                tempInput = StreamUtils.toMemoryStream(inputData);
            } else if (CoreUtils.isNullOrEmpty(tempPath)) {
                tempInput = new TElMemoryStream(inputStream);
            } else {
                tempInput = new TElTempFileStream(tempPath, inputStream);
            }
            try {
                TElStream tempOutput = null;
                // Output follows the same order: the file name first, then an in-memory buffer
                // when nothing is set, otherwise the output stream through memory or through a
                // temporary file under tempPath.
                if (!(CoreUtils.isNullOrEmpty(outputFileName))) {
                    tempOutput = StreamUtils.openStreamWrite(outputFileName);
                } else if (outputStream == null) {
                    tempOutput = new TElMemoryStream();
                } else if (CoreUtils.isNullOrEmpty(tempPath)) {
                    tempOutput = new TElMemoryStream(null, outputStream);
                } else {
                    tempOutput = new TElTempFileStream(tempPath, outputStream);
                }
                try {
                    int res;
                    // Called once all settings and attributes are on the encryptor and before
                    // encryption starts, so fireIntercept sees the final configuration.
                    fireIntercept(0, "MessageEncryptor.BeforeEncrypt.MessageEncryptor", encryptor);
                    // The length check repeats the earlier validation; in practice type 2 takes
                    // the key-based call, and every other accepted type relies on the encryptor's
                    // certificate storage.
                    if ((encryptionType == 2) && (((symmetricKey != null) ? symmetricKey.length : 0) > 0)) {
                        res = encryptor.encrypt(tempInput, tempOutput, getSymmetricKey(), 0L);
                    } else {
                        if (encryptionType == 3) {
                            AttributeCodec.fillAttributes(authenticatedAttributes, encryptor.getAuthenticatedAttributes());
                            AttributeCodec.fillAttributes(unauthenticatedAttributes, encryptor.getUnauthenticatedAttributes());
                        }
                        res = encryptor.encrypt(tempInput, tempOutput, 0L);
                    }
                    // The encryptor's nonzero result becomes the error code, so callers see its
                    // code rather than a fixed one.
                    if (res != 0) {
                        CoreUtils.throwIntError(res, "Failed to encrypt the file");
                    }
                    // Only the memory buffer created for the no-output case is read back; file and
                    // stream outputs stay with their targets.
                    if (CoreUtils.isNullOrEmpty(outputFileName) && (outputStream == null)) {
                        outputData = StreamUtils.readAllBytes(tempOutput);
                    }
                } finally {
                    // Output is closed before input, the reverse of the order of opening, and each
                    // is closed even when encryption throws.
                    tempOutput.close();
                    CoreUtils.free(tempOutput);
                }
            } finally {
                tempInput.close();
                CoreUtils.free(tempInput);
            }
        } finally {
            CoreUtils.free(certStorage);
        }
    }

}
