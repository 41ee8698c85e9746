/*
 * Decompresses one message read from a file path, a caller stream or an in-memory array, and
 * writes it to a file, a caller stream or outputData, through one TElMessageDecompressor kept for
 * the job's whole life. Inputs and outputs come from setters and TempPath comes from applySetting.
 * decompress then checks the combination, opens both streams, runs the decompressor and closes the
 * streams. The decompressor's content type can be read through readSetting but is not set by this
 * class.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageDecompressor;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;

public class MessageDecompressorJob extends BaseSigner {

    protected MessageDecompressorEvents parent;

    protected String inputPath;

    protected byte[] inputData;

    protected String outputPath;

    protected byte[] outputData;

    protected String tempPath;

    protected InputStream inputStream;

    protected OutputStream outputStream;

    /**
     * Used by decompress and by readSetting for ContentType; no setter in this class configures
     * it.
     */
    protected TElMessageDecompressor decompressor;

    /**
     * The parent is kept only when it is a MessageDecompressorEvents; otherwise it is null.
     */
    public MessageDecompressorJob(Object aParent, Object aOwner) {
        super(aParent, aOwner);
        if (aParent instanceof MessageDecompressorEvents) {
            this.parent = (MessageDecompressorEvents) aParent;
        } else {
            this.parent = null;
        }
        this.inputPath = "";
        this.outputPath = "";
        this.tempPath = "";
        this.inputStream = null;
        this.outputStream = null;
        this.decompressor = new TElMessageDecompressor(null);
        Registry.getInstance().initialize();
    }

    public String getInputPath() {
        return inputPath;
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

    /**
     * The one converter used to turn option values into text and back; the protected constructor
     * keeps callers on the static instance.
     */
    public static class DecompressorOptionCodec extends ValueConverter {
        public final static DecompressorOptionCodec instance;

        static {
            instance = new DecompressorOptionCodec();
        }

        protected DecompressorOptionCodec() {
        }
    }

    @Override
    protected void applySetting(String option, String value) {
        // TempPath is the only option applied here; every other name, ContentType included, is
        // passed to the superclass.
        if (SBStrUtils.stringEquals(option, "TempPath", true)) {
            this.tempPath = DecompressorOptionCodec.instance.asText(value);
        } else {
            super.applySetting(option, value);
        }
    }

    public void setInputData(byte[] value) {
        this.inputData = CoreUtils.copyOfBytes(value);
    }

    public String getOutputPath() {
        return outputPath;
    }

    @Override
    protected String readSetting(String option) {
        // ContentType can be read here but not set: the decompressor's content-type bytes are
        // turned into text.
        if (SBStrUtils.stringEquals(option, "ContentType", true)) {
            return DecompressorOptionCodec.instance.asIs(SBUtils.stringOfBytes(decompressor.getContentType()));
        } else if (SBStrUtils.stringEquals(option, "TempPath", true)) {
            return DecompressorOptionCodec.instance.asIs(this.tempPath);
        } else {
            return super.readSetting(option);
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputPath(String value) {
        this.outputPath = value;
    }

    public byte[] getInputData() {
        return inputData;
    }

    public byte[] getOutputData() {
        return outputData;
    }

    /**
     * Before any stream is opened, the method requires some input, rejects a path and a stream
     * together, requires a named input file to exist, and rejects an output path and an output
     * stream together. If inputData is set as well as a path or a stream, no error is raised; the
     * path or stream wins.
     */
    public void decompress() {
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
        // Reset first, so a failed run or a run that writes to a path or stream leaves outputData
        // empty instead of holding the previous result.
        this.outputData = CoreUtils.emptyBytes();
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
        // If opening the destination throws, this outer finally still closes the already-opened
        // source.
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
                // The intercept hook receives the decompressor before it runs, so handlers can
                // inspect or adjust it.
                fireIntercept(0, "MessageDecompressor.BeforeTimestamp.MessageDecompressor", this.decompressor);
                resultCode = this.decompressor.decompress(src, dest, 0L);
                // A non-zero decompressor result is thrown as an error carrying that same code.
                if (resultCode != 0) {
                    CoreUtils.throwIntError(resultCode, "Failed to decompress the file");
                }
                if ((CoreUtils.isNullOrEmpty(this.outputPath) && (this.outputStream == null))) {
                    // Read only when the output went to the internal memory stream, and read
                    // before dest is closed.
                    this.outputData = StreamUtils.readAllBytes(dest);
                }
            } finally {
                dest.close();
                CoreUtils.ignore(dest);
            }
        } finally {
            src.close();
            CoreUtils.ignore(src);
        }
    }

}
