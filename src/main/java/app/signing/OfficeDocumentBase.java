/*
 * Loads an Office document for subclasses from one input source: a file name, an input stream or a
 * byte array. Subclasses call openDocument to fill the shared document field, and for stream or
 * byte input also the stream field, and later call closeDocument to release both. The format
 * getters and the signature line settings read from that document, so they only have something to
 * read between those two calls. TempPath is handled here, and other setting names go to the base
 * class.
 */
package app.signing;

import java.io.InputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Office.SBOfficeSecurity;
import obnorix.Office.TElOfficeDocument;

public class OfficeDocumentBase extends BaseSigner {
    /**
     * Read only when no file name and no input stream are set, and turned into a memory stream by
     * openDocument.
     */
    protected byte [] inputBytes;
    protected TElOfficeDocument document = null;
    protected TElStream stream = null;
    protected String inputFileName;
    protected InputStream inputStream;
    /**
     * When not empty, stream input is buffered in a temporary file under this path instead of in
     * memory; OfficeEncryptor uses it the same way for stream output.
     */
    protected String tempPath;

    public OfficeDocumentBase(Object notif, Object intercept) {
        super(notif, intercept);

        inputFileName = "";
        inputStream = null;
        tempPath = "";

        SBOfficeSecurity.initialize();
    }

    public void setInputStream(InputStream value) { inputStream = value; }
    @Override
    protected void applySetting(String name, String value)
    {
        if (SBStrUtils.stringEquals(name, "TempPath", true))
            tempPath = TempPathCodec.INSTANCE.asText(value);
        else
            super.applySetting(name, value);
    }

    public void setInputBytes(byte[] value)  { inputBytes = CoreUtils.copyOfBytes(value); }
    @Override
    protected String readSetting(String name)
    {
        // Values come from the document field, which is null unless a document is currently open.
        if (SBStrUtils.stringStartsWith(name, "SignatureLine", true))
            return OfficeStatus.getConfigProperty(document, name);
        if (SBStrUtils.stringEquals(name, "TempPath", true))
            return TempPathCodec.INSTANCE.asIs(tempPath);
        return super.readSetting(name);
    }

    public void setInputFileName(String value) { inputFileName = value; }

    protected void openDocument()
    {
        // Checks run in this order. With no file name, no stream and a null or empty byte array,
        // the first error is raised. A file name together with a stream fails the second check. A
        // missing file fails the third.
        if (CoreUtils.isNullOrEmpty(inputFileName) && inputStream == null && (inputBytes != null ? inputBytes.length : 0) == 0)
            CoreUtils.throwIntError(0x00100002, "Neither input filename nor an input stream have been provided");
        if (!CoreUtils.isNullOrEmpty(inputFileName) && inputStream != null)
            CoreUtils.throwIntError(0x00100002, "Either input filename or input stream should be specified, but not both");
        if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
            CoreUtils.throwIntError(24117249, "The input file does not exist");

        document = new TElOfficeDocument();
        try {
            // The file name wins, then the stream, then the bytes, so bytes given together with a
            // file name or a stream are ignored without an error.
            if (!CoreUtils.isNullOrEmpty(inputFileName))
                document.open(inputFileName, true);
            else {
                stream = inputStream == null
                        ? StreamUtils.toMemoryStream(inputBytes)
                        : CoreUtils.isNullOrEmpty(tempPath)
                            ? new TElMemoryStream(inputStream)
                            : new TElTempFileStream(tempPath, inputStream);
                document.open(stream, false, true);
            }
        }
        catch (Exception ex)
        {
            // Both fields are reset to null so no half-opened objects are left behind, and the
            // error is raised again with a load failure message.
            CoreUtils.ignore(document);
            document = null;

            if (stream != null) {
                stream.close();
                CoreUtils.ignore(stream);
                stream = null;
            }
            StreamUtils.throwWithMessage(ex, "Failed to load the Office file");
        }
    }

    protected void closeDocument()
    {
        // The finally block releases the document and any stream even when close throws, and
        // leaves both fields null for the next openDocument.
        try {
            document.close();
        }
        finally {
            CoreUtils.ignore(document);
            document = null;

            if (stream != null) {
                stream.close();
                CoreUtils.ignore(stream);
                stream = null;
            }
        }
    }

    public String getInputFileName() { return inputFileName; }

    public InputStream getInputStream() { return inputStream; }

    public byte[] getInputBytes() { return inputBytes; }

    /**
     * Reads the document field, which is set only between openDocument and closeDocument.
     */
    public int getDocumentFormatId() {
        return OfficeStatus.documentFormatCode(document);
    }

    public String getDocumentFormatName() {
        return OfficeStatus.getDocumentType(document);
    }

    /**
     * Shared singleton; OptionCodec derives from it.
     */
    public static class TempPathCodec extends ValueConverter {
        public static final TempPathCodec INSTANCE = new TempPathCodec();

        protected TempPathCodec() {
        }
    }
}
