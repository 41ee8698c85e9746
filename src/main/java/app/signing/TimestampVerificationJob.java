/*
 * Verifies timestamped messages with a TElMessageTimestampVerifier, in one of two modes. verify()
 * handles enveloped input and writes the extracted content to a file, a stream or outputData;
 * verifyDetached() checks against separately supplied data. Both entry points check their sources,
 * call reset to drop the previous run's results, wrap the inputs and outputs in temporary
 * TElStream objects and run the verifier. From the first timestamp found they then collect its
 * certificates, signer certificate and message imprint. computeVerificationStatus folds the
 * verifier result and a CMS check of every timestamp into verificationStatus. Getters such as
 * getTime, getCms and the timestamp type read the verifier directly, so they describe the latest
 * run.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageTimestampVerifier;
import obnorix.Base.TElMessageVerifier;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBMessageTimestamperTimestampType;

public class TimestampVerificationJob extends BaseSigner
{
    /**
     * Set only when the constructor's owner object implements TimestampVerificationEvents; null
     * otherwise.
     */
    protected TimestampVerificationEvents owner;
    /**
     * Each source comes in three forms (name, stream, byte array), and the file name is used first
     * when several are set.
     */
    protected String inputFileName;
    protected String dataFileName;
    protected String outputFileName;
    protected String tempPath;
    protected InputStream inputStream;
    protected InputStream dataStream;
    protected OutputStream outputStream;
    protected byte[] inputData;
    protected byte[] detachedData;
    protected byte[] outputData;
    /**
     * Filled from the first timestamp by extractTimestampInfo and reported through the
     * MessageImprintAlgorithm and MessageImprint settings; reset empties both.
     */
    protected String messageImprintAlgorithm;
    protected byte[] messageImprint;
    /**
     * Written by computeVerificationStatus; reset does not touch it, so it changes only when a run
     * reaches that step.
     */
    protected int verificationStatus;
    protected TElMessageTimestampVerifier verifier;
    /**
     * Receives the first timestamp's certificates and is emptied by reset before each run.
     */
    protected CertificateWrapperList certificates;
    protected CertificateWrapper signerCertificate;

    public static class TimestampOptionValues extends BaseSigner.ValueConverter
    {
        public final static TimestampOptionValues instance = new TimestampOptionValues();

        protected TimestampOptionValues() {
        }
    }

    public TimestampVerificationJob(Object ownerObj, Object optionsObj)
    {
        super(ownerObj, optionsObj);
        if (ownerObj instanceof TimestampVerificationEvents) {
            owner = (TimestampVerificationEvents) ownerObj;
        }
        inputFileName = "";
        dataFileName = "";
        outputFileName = "";
        tempPath = "";
        inputStream = null;
        outputStream = null;
        verifier = new TElMessageTimestampVerifier(null);
        certificates = new CertificateWrapperList();
        signerCertificate = null;
        Registry.getInstance().initialize();
    }

    /**
     * Called only after input validation, so a call rejected by validation leaves the previous
     * results in place; the signer wrapper is freed before the field is dropped.
     */
    protected void reset()
    {
        clearCertificates();
        CoreUtils.free(signerCertificate);
        signerCertificate = null;
        outputData = CoreUtils.emptyBytes();
        messageImprintAlgorithm = "";
        messageImprint = CoreUtils.emptyBytes();
    }

    /**
     * First maps the verifier result: 0 gives status 0, 8218 gives 2 and any other value gives 4.
     * Only a result of 0 goes on to the per-timestamp CMS check below, which can replace that
     * status.
     */
    protected void computeVerificationStatus(int result)
    {
        switch (result) {
            case 0:
                verificationStatus = 0;
                break;
            case 8218:
                verificationStatus = 2;
                break;
            default:
                verificationStatus = 4;
                break;
        }

        TSBInteger certCount = new TSBInteger();
        if (result == 0) {
            verificationStatus = 0;
            // the CMS signature of each timestamp is checked as well
            for (int i = 0, stop = verifier.getTimestampCount(); i < stop; i++) {
                // A fresh verifier is made for each timestamp and freed in finally, even when
                // verify throws.
                TElMessageVerifier cmsVerifier = new TElMessageVerifier(null);
                try {
                    byte[] cms = verifier.getTimestamps(i).getCMS();
                    // certCount starts at the CMS length, and a zeroed buffer of that many bytes
                    // is passed along with it; a null CMS gives a zero-length buffer.
                    certCount.value = cms == null ? 0 : cms.length;
                    int verifyResult = cmsVerifier.verify(cms, new byte[certCount.value], certCount);
                    if (verifyResult == 8194) {
                        verificationStatus = 3;
                    } else if (verifyResult != 0) {
                        verificationStatus = 2;
                    }
                } finally {
                    CoreUtils.free(cmsVerifier);
                }
            }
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
        // Only TempPath is writable here, matched case-insensitively; names such as CMS or
        // MessageImprint, which readSetting reports, are not handled here and go to BaseSigner.
        if (SBStrUtils.stringEquals(settingName, "TempPath", true)) {
            tempPath = TimestampOptionValues.instance.asText(settingValue);
        } else {
            super.applySetting(settingName, settingValue);
        }
    }

    public void setInputData(byte[] inputDataValue)
    {
        inputData = CoreUtils.copyOfBytes(inputDataValue);
    }

    /**
     * Besides TempPath, reports results of the last run: the media type, the timestamp type name,
     * the first timestamp's CMS as a string, and the imprint algorithm and digest. The digest is
     * given as hex over its full length, or with length 0 when it is null.
     */
    @Override
    protected String readSetting(String settingName)
    {
        ConfigurableObject.ValueConverter valueConverter = null;
        String settingValue = "";
        if (SBStrUtils.stringEquals(settingName, "MediaType", true)) {
            valueConverter = TimestampOptionValues.instance;
            settingValue = valueConverter.asIs(verifier.getMediaType());
        } else if (SBStrUtils.stringEquals(settingName, "TempPath", true)) {
            valueConverter = TimestampOptionValues.instance;
            settingValue = valueConverter.asIs(tempPath);
        } else if (SBStrUtils.stringEquals(settingName, "TimestampType", true)) {
            valueConverter = TimestampOptionValues.instance;
            settingValue = valueConverter.asIs(getTimestampTypeName());
        } else if (SBStrUtils.stringEquals(settingName, "CMS", true)) {
            valueConverter = TimestampOptionValues.instance;
            settingValue = valueConverter.asIs(getCms());
        } else if (SBStrUtils.stringEquals(settingName, "MessageImprintAlgorithm", true)) {
            valueConverter = TimestampOptionValues.instance;
            settingValue = valueConverter.asIs(messageImprintAlgorithm);
        } else if (SBStrUtils.stringEquals(settingName, "MessageImprint", true)) {
            valueConverter = TimestampOptionValues.instance;
            settingValue = valueConverter.asIs(CoreUtils.bytesToHex(messageImprint, 0, ((messageImprint != null) ? messageImprint.length : 0)));
        } else {
            settingValue = super.readSetting(settingName);
        }

        return settingValue;
    }

    protected void clearCertificates()
    {
        certificates.clear();
    }

    public void setDataStream(InputStream stmValue)
    {
        this.dataStream = stmValue;
    }

    public void setDetachedData(byte[] detachedDataValue)
    {
        detachedData = CoreUtils.copyOfBytes(detachedDataValue);
    }

    /**
     * Looks only at timestamp 0, and does nothing when none were found, so the values set by reset
     * stay.
     */
    protected void extractTimestampInfo()
    {
        TElByteArrayList output;
        TElClientTSPInfo info;
        if (verifier.getTimestampCount() > 0) {
            info = verifier.getTimestamps(0);
            // The timestamp's certificates are added to the list that reset emptied.
            PgpStorageUtils.saveCertListChecked(info.getCertificates(), certificates, false, false, false);
            TElX509Certificate infoSignerCertificate = info.getSignerCertificate();
            if (infoSignerCertificate != null) {
                // The signer certificate is cloned into a new wrapper owned by this job; reset
                // frees it on the next run.
                signerCertificate = new CertificateWrapper();
                infoSignerCertificate.clone(signerCertificate.getCertificate(), false);
            }
            output = new TElByteArrayList();
            byte[] algoOID = null;
            byte[] digest = null;
            // parseMessageImprint fills output with the algorithm OID and the digest; with fewer
            // than two items both stay null and are still passed on to the name lookup and the
            // copy.
            if (TElMessageTimestampVerifier.parseMessageImprint(null, info.getMessageImprint(), output)) {
                if (output.getCount() >= 2) {
                    algoOID = output.getItem(0);
                    digest = output.getItem(1);
                }
                // The OID is mapped to an algorithm code and then to the name that the
                // MessageImprintAlgorithm setting reports.
                messageImprintAlgorithm = HashAlgorithms.hashAlgorithmName(SBConstants.getAlgorithmByOID(algoOID, false));
                messageImprint = CoreUtils.copyOfBytes(digest);
            }
        }
    }

    /**
     * Returns an empty string when no timestamp was found; otherwise the CMS of timestamp 0
     * converted by binaryToString.
     */
    protected String getCms()
    {
        return verifier.getTimestampCount() > 0 ? (SBBufferUtils.binaryToString(verifier.getTimestamps(0).getCMS())) : ("");
    }

    public void setDataFileName(String fileNameValue)
    {
        this.dataFileName = fileNameValue;
    }

    public String getInputFileName()
    {
        return inputFileName;
    }

    public void setOutputFileName(String fileNameValue)
    {
        this.outputFileName = fileNameValue;
    }

    public String getDataFileName()
    {
        return dataFileName;
    }

    public String getOutputFileName()
    {
        return outputFileName;
    }

    public InputStream getInputStream()
    {
        return inputStream;
    }

    public InputStream getDataStream()
    {
        return dataStream;
    }

    public OutputStream getOutputStream()
    {
        return outputStream;
    }

    public byte[] getInputData()
    {
        return inputData;
    }

    public byte[] getDetachedData()
    {
        return detachedData;
    }

    public byte[] getOutputData()
    {
        return outputData;
    }

    public String getDataURI()
    {
        return verifier.getDataURI();
    }

    public String getFileName()
    {
        return verifier.getFileName();
    }

    /**
     * Returns an empty name when there are no timestamps, when the type is null, or when it is
     * none of the three listed values.
     */
    public String getTimestampTypeName()
    {
        if (verifier.getTimestampCount() > 0) {
            TSBMessageTimestamperTimestampType mttype = verifier.getTimestampType();
            if (mttype != null) {
                switch (mttype) {
                    case mttRFC5544:
                        return "RFC5544";
                    case mttCMS:
                        return "CMS";
                    case mttTSPReply:
                        return "TSPReply";
                }
            }
        }
        return "";
    }

    /**
     * Numeric twin of getTimestampTypeName: RFC5544 gives 1, CMS 2, TSPReply 3, and every other
     * case 0.
     */
    public int getTimestampTypeCode()
    {
        if (verifier.getTimestampCount() > 0) {
            TSBMessageTimestamperTimestampType mttype = verifier.getTimestampType();
            if (mttype != null) {
                switch (mttype) {
                    case mttRFC5544:
                        return 1;
                    case mttCMS:
                        return 2;
                    case mttTSPReply:
                        return 3;
                }
            }
        }
        return 0;
    }

    public int getVerificationStatus()
    {
        return verificationStatus;
    }

    public CertificateWrapper getSignerCertificate()
    {
        return signerCertificate;
    }

    public CertificateWrapperList getCertificates()
    {
        return certificates;
    }

    /**
     * Returns the time of timestamp 0 as formatted by CoreUtils.dateToString, or an empty string
     * when none was found.
     */
    public String getTime()
    {
        return verifier.getTimestampCount() > 0 ? (CoreUtils.dateToString(verifier.getTimestamps(0).getTime())) : ("");
    }

    /**
     * The verifier's result is never thrown: extraction and status computation run for any result,
     * so callers must read getVerificationStatus. The output rules match the input ones, and
     * having neither an output name nor a stream sends the content to outputData.
     */
    public void verify()
    {
        // inputData counts only when it holds at least one byte; when both a file name and
        // inputData are set, the file name is used.
        if (CoreUtils.isNullOrEmpty(inputFileName) && (inputStream == null) && (((inputData != null) ? inputData.length : 0) == 0)) {
            CoreUtils.throwIntError(0x100002, "Neither input filename nor an input stream have been provided");
        }
        if (!(CoreUtils.isNullOrEmpty(inputFileName)) && (inputStream != null)) {
            CoreUtils.throwIntError(0x100002, "Either input filename or input stream should be specified, but not both");
        }
        if (!(CoreUtils.isNullOrEmpty(inputFileName)) && !(SBUtils.fileExists(inputFileName))) {
            CoreUtils.throwIntError(0x1B00001, "The input file does not exist");
        }
        if (!(CoreUtils.isNullOrEmpty(outputFileName)) && (outputStream != null)) {
            CoreUtils.throwIntError(0x100002, "Either output filename or output stream should be specified, but not both");
        }
// resetting state
        reset();
        TElStream tempInput = null;
        // Input priority is the file name, then inputData when no stream is set, then the stream.
        // The stream is buffered in memory when tempPath is empty, or in a temporary file under
        // tempPath otherwise.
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
            // The output uses the same order: the file first, then an in-memory buffer when
            // nothing is set, otherwise the stream through memory or through a temporary file.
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
                // Runs after reset and stream setup, and hands the verifier to fireIntercept right
                // before verification.
                fireIntercept(0, "MessageTimestampVerifier.BeforeVerify.MessageTimestampVerifier", verifier);
                int verifyResult = verifier.verify(tempInput, tempOutput, 0L);
                // Read before the finally closes the buffer; file and stream outputs are not
                // copied.
                if (CoreUtils.isNullOrEmpty(outputFileName) && (outputStream == null)) {
                    outputData = StreamUtils.readAllBytes(tempOutput);
                }
                // Extraction comes before the status, so the certificate, imprint and type data
                // reflect this run even when the status reports a failure.
                extractTimestampInfo();
                this.computeVerificationStatus(verifyResult);
            } finally {
                // Output is closed and freed before input, each even when verification throws.
                tempOutput.close();
                CoreUtils.free(tempOutput);
            }
        } finally {
            tempInput.close();
            CoreUtils.free(tempInput);
        }
    }

    /**
     * Works like verify, but the timestamp comes from the input sources and the timestamped data
     * from dataFileName, dataStream or detachedData. Nothing is written, so outputData stays empty
     * after reset.
     */
    public void verifyDetached()
    {
        if (CoreUtils.isNullOrEmpty(inputFileName) && (inputStream == null) && (((inputData != null) ? inputData.length : 0) == 0)) {
            CoreUtils.throwIntError(0x100002, "Neither input filename nor an input stream have been provided");
        }
        if (!(CoreUtils.isNullOrEmpty(inputFileName)) && (inputStream != null)) {
            CoreUtils.throwIntError(0x100002, "Either input filename or input stream should be specified, but not both");
        }
        if (!(CoreUtils.isNullOrEmpty(inputFileName)) && !(SBUtils.fileExists(inputFileName))) {
            CoreUtils.throwIntError(0x1B00001, "The input file does not exist");
        }
        // Data sources follow the input rules: detachedData counts only when it is non-empty, and
        // a data file name rules out a data stream.
        if (CoreUtils.isNullOrEmpty(dataFileName) && (dataStream == null) && (((detachedData != null) ? detachedData.length : 0) == 0)) {
            CoreUtils.throwIntError(0x100002, "Neither data filename nor a data stream have been provided");
        }
        if (!(CoreUtils.isNullOrEmpty(dataFileName)) && (dataStream != null)) {
            CoreUtils.throwIntError(0x100002, "Either data filename or data stream should be specified, but not both");
        }
// resetting state
        reset();
        TElStream tempInput = null;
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
            TElStream tempData = null;
            // Data uses the same priority as the input, and shares tempPath for buffering a
            // stream.
            if (!(CoreUtils.isNullOrEmpty(dataFileName))) {
                tempData = StreamUtils.openStreamRead(dataFileName);
            } else if (dataStream == null) {
                tempData = StreamUtils.toMemoryStream(detachedData);
            } else if (CoreUtils.isNullOrEmpty(tempPath)) {
                tempData = new TElMemoryStream(dataStream);
            } else {
                tempData = new TElTempFileStream(tempPath, dataStream);
            }
            try {
                fireIntercept(0, "MessageTimestampVerifier.BeforeVerify.MessageTimestampVerifier", verifier);
                int verifyResult = verifier.verifyDetached(tempInput, tempData, 0L, 0L);
                // Results are handled as in verify: a failure produces no exception, only a
                // status.
                extractTimestampInfo();
                this.computeVerificationStatus(verifyResult);
            } finally {
                // The data stream is closed and freed before the input stream, each even when
                // verification throws.
                tempData.close();
                CoreUtils.free(tempData);
            }
        } finally {
            tempInput.close();
            CoreUtils.free(tempInput);
        }
    }

}
