/*
 * Compresses one message read from a file path, a caller stream or an in-memory byte array, and
 * writes it to a file, a caller stream or the outputData array, using one TElMessageCompressor
 * kept for the job's whole life. Setters and applySetting configure the source, the destination
 * and the compressor options. compress then checks that combination, opens a TElStream for each
 * side, runs the compressor and closes both streams. The TempPath option affects both sides: when
 * it is set, caller streams are wrapped in temp-file streams instead of memory streams.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageCompressor;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;

public class MessageCompressorJob extends BaseSigner {
    protected MessageCompressorEvents parent;

    protected String inputPath;

    protected byte[] inputData;

    protected String outputPath;

    protected byte[] outputData;

    protected String tempPath;

    protected InputStream inputStream;

    protected OutputStream outputStream;

    /**
     * Holds the compression level, content type, fragment size and undefined-size flag;
     * getCompressionLevel, setCompressionLevel and readSetting read and write it directly instead
     * of keeping their own fields.
     */
    protected TElMessageCompressor compressor;

    /**
     * The parent is kept only when it is a MessageCompressorEvents; any other object leaves it null.
     */
    public MessageCompressorJob(Object aParent, Object aOwner) {
        super(aParent, aOwner);
        if (aParent instanceof MessageCompressorEvents) {
            this.parent = (MessageCompressorEvents) aParent;
        } else {
            this.parent = null;
        }
        this.inputPath = "";
        this.outputPath = "";
        this.tempPath = "";
        this.inputStream = null;
        this.outputStream = null;
        this.compressor = new TElMessageCompressor(null);
        Registry.getInstance().initialize();
    }

    public String getInputPath() {
        return inputPath;
    }

    public void setCompressionLevel(int value) {
        this.compressor.setCompressionLevel(value);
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
     * The one converter that applySetting and readSetting use to turn option strings into typed
     * values and back; the protected constructor keeps callers on the static instance.
     */
    public static class CompressorOptionCodec extends ValueConverter {
        public final static CompressorOptionCodec instance;

        static {
            instance = new CompressorOptionCodec();
        }

        protected CompressorOptionCodec() {
        }
    }

    @Override
    protected void applySetting(String option, String value) {
        // Each known option name is tested in turn; any name not handled here is passed to the
        // superclass.
        if (CoreUtils.equalsIgnoreCaseNullable(option, "UseUndefSize")) {
            compressor.setUseUndefSize(CompressorOptionCodec.instance.parseBoolean(value));
        } else if (CoreUtils.equalsIgnoreCaseNullable(option, "ContentType")) {
            // ContentType is stored on the compressor as bytes made from the option text, and
            // readSetting turns those bytes back into text.
            compressor.setContentType(SBUtils.bytesOfString(CompressorOptionCodec.instance.asText(value)));
        } else if (CoreUtils.equalsIgnoreCaseNullable(option, "FragmentSize")) {
            compressor.setFragmentSize(CompressorOptionCodec.instance.parseInt(value));
        } else if (CoreUtils.equalsIgnoreCaseNullable(option, "TempPath")) {
            // TempPath is kept on this job, not on the compressor, because compress reads it to
            // choose how caller streams are buffered.
            this.tempPath = CompressorOptionCodec.instance.asText(value);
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
        if (CoreUtils.equalsIgnoreCaseNullable(option, "UseUndefSize")) {
            return CompressorOptionCodec.instance.formatBoolean(compressor.getUseUndefSize());
        } else if (CoreUtils.equalsIgnoreCaseNullable(option, "ContentType")) {
            return CompressorOptionCodec.instance.asIs(SBUtils.stringOfBytes(compressor.getContentType()));
        } else if (CoreUtils.equalsIgnoreCaseNullable(option, "FragmentSize")) {
            return CompressorOptionCodec.instance.formatInt(compressor.getFragmentSize());
        } else if (CoreUtils.equalsIgnoreCaseNullable(option, "TempPath")) {
            return CompressorOptionCodec.instance.asIs(this.tempPath);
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

    public int getCompressionLevel() {
        return compressor.getCompressionLevel();
    }

    /**
     * All checks run before any stream is opened: some input must be present, a path and a stream
     * together are rejected, a named input file must exist, and an output path and an output
     * stream together are rejected. If inputData is set as well as a path or a stream, no error is
     * raised; the path or stream is used instead.
     */
    public void compress() {
        int resultCode = 0;
        TElStream src = null;
        TElStream dest = null;
        // A null inputData and a zero-length inputData both count as missing, so compressing empty
        // content given as bytes is refused.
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
        // Cleared before the work starts, so a failed run leaves outputData empty rather than
        // holding the previous result, and runs that write to a path or stream also leave it
        // empty.
        this.outputData = CoreUtils.emptyBytes();
        // Source order: the input path first, then inputData when no stream is set, then the
        // caller stream, buffered in memory or, when tempPath is set, in a TElTempFileStream.
        if (!CoreUtils.isNullOrEmpty(this.inputPath)) {
            src = StreamUtils.openStreamRead(inputPath);
        } else if (this.inputStream == null) {
            src = StreamUtils.toMemoryStream(this.inputData);
        } else if (CoreUtils.isNullOrEmpty(this.tempPath)) {
            src = new TElMemoryStream(this.inputStream);
        } else {
            src = new TElTempFileStream(this.tempPath, this.inputStream);
        }
        // The source is opened before this try, so if opening the destination throws, the outer
        // finally still closes the source.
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
                // The configured compressor is passed to the intercept hook before compression, so
                // handlers see it with all options applied.
                fireIntercept(0, "MessageCompressor.BeforeTimestamp.MessageCompressor", this.compressor);
                // A non-zero result from the compressor is thrown as an error carrying that same
                // code; zero means success.
                resultCode = this.compressor.compress(src, dest, 0L);
                if (resultCode != 0) {
                    CoreUtils.throwIntError(resultCode, "Failed to compress the file");
                }
                if ((CoreUtils.isNullOrEmpty(this.outputPath) && (this.outputStream == null))) {
                    // Read before the finally closes dest, because the bytes exist only in that
                    // memory stream.
                    this.outputData = StreamUtils.readAllBytes(dest);
                }
            } finally {
                // dest is closed before src, the reverse of the order in which they were opened.
                dest.close();
                CoreUtils.ignore(dest);
            }
        } finally {
            src.close();
            CoreUtils.ignore(src);
        }
    }

}
