/*
 * Encrypts XML. It builds a DOM document from a file, a stream or a byte array, then encrypts a
 * whole element, the content of a node, or a separate byte payload. It inserts the resulting
 * EncryptedData, or in one mode only an EncryptedKey, into that document and writes it to a file,
 * a stream or a byte array. Settings come in through setters or through named string settings
 * handled by applySetting and readSetting. encrypt drives the work: it checks the configuration,
 * prepares the content key and the optional key-encryption material, calls loadDocument, inserts
 * the encrypted result and ends with saveDocument, while the library calls the two format
 * callbacks to shape the output whitespace. The document field is replaced on every encrypt call
 * and is shared by the load, save, placement and callback code.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.SBXMLCore;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XMLSecurity.TElXMLEncryptedData;
import obnorix.XMLSecurity.TElXMLEncryptor;
import obnorix.XMLSecurity.TElXMLFormatElementParams;
import obnorix.XMLSecurity.TElXMLFormatter;
import obnorix.XMLSecurity.TElXMLKeyInfoSymmetricData;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;
import obnorix.XMLSecurity.TSBXMLFormatElementEvent;
import obnorix.XMLSecurity.TSBXMLFormatTextEvent;

/**
 * Implements both format callbacks itself, so the same instance is registered as the handler on
 * the encryptor and also on the separate key formatter used in EncryptedKey-only mode.
 */
public class XmlEncryptor extends BaseSigner implements TSBXMLFormatElementEvent.Callback, TSBXMLFormatTextEvent.Callback {

    /**
     * Shared converter for parsing and formatting setting values; it adds nothing to the base
     * converter and is reached only through INSTANCE, because the constructor is protected.
     */
    public static class ValueCodec extends BaseSigner.ValueConverter {
        public static final ValueCodec INSTANCE = new ValueCodec();

        protected ValueCodec() {}
    }
    /**
     * Receives formatting events; set only when the constructor's inputData object implements
     * TextFormatEvents, otherwise it stays null and both callbacks skip it.
     */
    protected TextFormatEvents listener;
    /**
     * Read only when neither an input file name nor an input stream is set; setInputBytes stores a
     * copy of the caller's array.
     */
    protected byte[] inputBytes;
    /**
     * Filled by saveDocument only when neither an output file nor an output stream is set; encrypt
     * resets it to empty once validation has passed.
     */
    protected byte[] outputBytes;
    protected String inputFileName;
    protected String outputFileName;
    protected InputStream inputStream;
    protected OutputStream outputStream;
    /**
     * Payload encrypted when the data type is 2 outside EncryptedKey-only mode; the document
     * content is not encrypted in that case.
     */
    protected byte[] plainData;
    /**
     * Path resolved with namespaces to pick the element or node to encrypt; for data type 2 it
     * picks the parent for the new EncryptedData, and when empty the document element is used.
     */
    protected String elementPath;
    /**
     * Passed unchanged both to loading and to saving, so input and output use the same encoding
     * setting.
     */
    protected String encoding;
    protected String keyName;
    protected String mimeType;
    protected boolean writeBom;
    /**
     * When non-empty, stream input and output go through temporary-file streams built with this
     * path instead of memory streams; file names and byte arrays ignore it.
     */
    protected String tempPath;
    /**
     * Symmetric algorithm code; encrypt maps it to a method number and an exact key length, e.g.
     * the default 28679 gives method 1 and a 32-byte key.
     */
    protected int algorithmId;
    protected boolean gcmEnabled;
    /**
     * 0 replaces the selected element, 1 replaces the children of the selected node (or the node
     * itself when it is not an element), 2 encrypts plainData and inserts the result into the
     * document.
     */
    protected short encryptedDataType;
    /**
     * When true, the content key is wrapped into an EncryptedKey, and an empty encryptionKey is
     * then accepted and generated during encrypt.
     */
    protected boolean keyEncryption;
    /**
     * 0 wraps the content key with keyEncryptionCert, 1 with keyEncryptionKey; encrypt checks that
     * the matching one is present.
     */
    protected short keyEncryptionType;
    protected short keyTransportMethod;
    protected short keyWrapMethod;
    /**
     * Content key; if it is empty when encrypt runs, the generated key is stored back here and can
     * be read through getEncryptionKey.
     */
    protected byte[] encryptionKey;
    protected byte[] keyEncryptionKey;
    /**
     * Holds its own wrapper created by setKeyCertificate, not the caller's object.
     */
    protected CertificateWrapper keyEncryptionCert;
    // Current namespaces for Xpath 1.0 queries (ElementPath)
    protected NameValueList namespaces;
    /**
     * Either null or the very same list object as namespaces, recording whether the caller
     * supplied namespaces; getKeyNamespaces returns it.
     */
    protected NameValueList keyNamespaces;
    protected TElXMLDOMDocument document;
    /**
     * Holds the whitespace settings parsed from XMLFormatting and the insertion context set before
     * each encryption; both format callbacks read it.
     */
    protected XmlFormatter formatter;
    protected String encryptedDataId;
    protected String encryptedKeyId;
    protected String keyInfoId;
    protected String encryptedKeyInfoId;
    protected String keyInfoCustomXml;
    protected String encryptedKeyInfoCustomXml;
    /**
     * Normalized through XadesHelper in applyIds before being set on the encrypted data; the
     * default is xenc, and SignaturePrefix defaults to ds.
     */
    protected String encryptionPrefix;
    protected String signaturePrefix;
    // What element to use as a parent for EncryptedKey
    protected String encryptedKeyXmlElement;
    // Skip data node in the document
    protected boolean encryptedKeyOnly;

    /**
     * Defaults: key encryption on with a certificate (type 0), key wrap method 6, algorithm 28679,
     * data type 0 and BOM written; the registry is initialized last, after every field has a
     * value.
     */
    public XmlEncryptor(Object inputData, Object extra) {
        super(inputData, extra);
        setListener(inputData);
        inputFileName = "";
        outputFileName = "";
        inputStream = null;
        outputStream = null;
        plainData = CoreUtils.emptyBytes();
        elementPath = "";
        encoding = "";
        keyName = "";
        mimeType = "";
        writeBom = true;
        tempPath = "";
        algorithmId = 28679;
        gcmEnabled = false;
        encryptedDataType = (short) 0;
        keyEncryption = true;
        keyEncryptionType = (short) 0;
        keyTransportMethod = (short) 0;
        keyWrapMethod = (short) 6;
        encryptionKey = CoreUtils.emptyBytes();
        keyEncryptionKey = CoreUtils.emptyBytes();
        keyEncryptionCert = null;
        namespaces = new NameValueList();
        keyNamespaces = null;
        document = null;
        formatter = new XmlFormatter();
        encryptedDataId = "";
        encryptedKeyId = "";
        keyInfoId = "";
        encryptedKeyInfoId = "";
        keyInfoCustomXml = "";
        encryptedKeyInfoCustomXml = "";
        encryptionPrefix = "xenc";
        signaturePrefix = "ds";
        encryptedKeyXmlElement = "";
        encryptedKeyOnly = false;
        Registry.getInstance().initialize();
    }


    /**
     * Picks the source in this order: input file, then the byte array when no stream is set, then
     * the stream, buffered through a temp-file stream when tempPath is set. Intercept hooks fire
     * before and after, and any failure is rethrown with a load message.
     */
    protected void loadDocument() {
        try {
            fireIntercept(0, "XMLEncryptor.BeforeOpenDocument.XMLDocument", document);
            if (!CoreUtils.isNullOrEmpty(inputFileName)) {
                document.loadFromFile(inputFileName, encoding, true);
            } else {
                TElStream stream;
                if (inputStream == null) {
                    // Taken whenever no stream is set, so inputBytes is read only when the file
                    // name is empty and inputStream is null.
                    stream = StreamUtils.toMemoryStream(inputBytes);
                } else if (CoreUtils.isNullOrEmpty(tempPath)) {
                    stream = new TElMemoryStream(inputStream);
                } else {
                    stream = new TElTempFileStream(tempPath, inputStream);
                }
                // The finally block closes the wrapper stream even when parsing throws.
                try {
                    document.loadFromStream(stream, encoding, true);
                } finally {
                    stream.close();
                    CoreUtils.ignore(stream);
                }
            }
            fireIntercept(0, "XMLEncryptor.AfterLoadDocument.XMLDocument", document);
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Failed to load the file");
        }
    }


    /**
     * Stores 0, 1 and 2 as given and maps any other value to 0; e.g. 5 fails the first three
     * tests, then fails both equality tests and is not 2, so 0 is stored.
     */
    public void setDataType(int value) {
        short state;
        if (value != 0) {
            if (value != 1) {
                if (value != 2) {
                    if (value == 0) {
                        state = (short) 0;
                    } else if (value == 1) {
                        state = (short) 1;
                    } else if (value != 2) {
                        state = (short) 0;
                    } else {
                        state = (short) 2;
                    }
                } else {
                    state = (short) 2;
                }
            } else {
                state = (short) 1;
            }
        } else {
            state = (short) 0;
        }
        encryptedDataType = state;
    }

    /**
     * Passing the wrapper already held does nothing; passing null clears the field. Otherwise a
     * new wrapper is created and the given certificate is cloned into it.
     */
    public void setKeyCertificate(CertificateWrapper value) {
        if (value == keyEncryptionCert) {
            return;
        }
        CoreUtils.ignore(keyEncryptionCert);
        keyEncryptionCert = null;
        if (value == null) {
            return;
        }
        keyEncryptionCert = new CertificateWrapper();
        value.getCertificate().clone(keyEncryptionCert.getCertificate(), true);
    }


    /**
     * Copies entries into the own namespaces list instead of keeping the caller's list; null
     * clears it and sets keyNamespaces to null. The early return compares against keyNamespaces,
     * so passing back the list from getKeyNamespaces changes nothing.
     */
    public void setNamespaces(NameValueList value) {
        if (value == keyNamespaces) {
            return;
        }
        NameValueList list;
        if (value != null) {
            namespaces.copyFrom(value);
            list = namespaces;
        } else {
            namespaces.clear();
            list = null;
        }
        keyNamespaces = list;
    }

    public void setInputStream(InputStream value) {
        inputStream = value;
    }

    public void setOutputStream(OutputStream value) {
        outputStream = value;
    }

    /**
     * Only a TextFormatEvents object is adopted; any other object leaves listener as it was, which
     * is null at construction.
     */
    protected void setListener(Object obj) {
        if (obj instanceof TextFormatEvents) {
            listener = (TextFormatEvents) obj;
        }
    }

    public void setInputFileName(String value) {
        inputFileName = value;
    }

    /**
     * Names match ignoring case; each known name is parsed into its field with the shared codec,
     * XMLFormatting goes to the formatter, and any other name falls through to the base class.
     */
    @Override
    protected void applySetting(String name, String value) {
        if (CoreUtils.equalsIgnoreCaseNullable(name, "KeyName")) {
            keyName = ValueCodec.INSTANCE.parseString(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "MimeType")) {
            mimeType = ValueCodec.INSTANCE.parseString(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "EncryptedDataID")) {
            encryptedDataId = ValueCodec.INSTANCE.parseString(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyID")) {
            encryptedKeyId = ValueCodec.INSTANCE.parseString(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "KeyInfoID")) {
            keyInfoId = ValueCodec.INSTANCE.parseString(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyInfoID")) {
            encryptedKeyInfoId = ValueCodec.INSTANCE.parseString(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "KeyInfoCustomXML")) {
            keyInfoCustomXml = ValueCodec.INSTANCE.parseString(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyInfoCustomXML")) {
            encryptedKeyInfoCustomXml = ValueCodec.INSTANCE.parseString(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "EncryptionPrefix")) {
            encryptionPrefix = ValueCodec.INSTANCE.parseString(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "SignaturePrefix")) {
            signaturePrefix = ValueCodec.INSTANCE.parseString(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyXMLElement")) {
            encryptedKeyXmlElement = ValueCodec.INSTANCE.parseString(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyOnly")) {
            encryptedKeyOnly = ValueCodec.INSTANCE.parseBoolean(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "WriteBOM")) {
            writeBom = ValueCodec.INSTANCE.parseBoolean(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "XMLFormatting")) {
            // Not kept as a string; readSetting rebuilds the value from the formatter's
            // configuration.
            formatter.parseConfig(ValueCodec.INSTANCE.parseString(value));
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
            tempPath = ValueCodec.INSTANCE.parseString(value);
        } else {
            super.applySetting(name, value);
        }
    }

    /**
     * Prefixes are always set, but each ID only when non-empty, so an empty setting leaves that ID
     * untouched. encrypt calls this after encrypting and before the elements are built, so the IDs
     * appear in the written XML.
     */
    void applyIds(TElXMLEncryptedData encryptedData) {
        encryptedData.setEncryptionPrefix(XadesHelper.normalizeId(encryptionPrefix));
        encryptedData.setSignaturePrefix(XadesHelper.normalizeId(signaturePrefix));
        if (!CoreUtils.isNullOrEmpty(encryptedDataId)) {
            encryptedData.setID(encryptedDataId);
        }
        if (!CoreUtils.isNullOrEmpty(encryptedKeyId)) {
            encryptedData.getEncryptedKey().setID(encryptedKeyId);
        }
        if (!CoreUtils.isNullOrEmpty(keyInfoId)) {
            encryptedData.getKeyInfo().setID(keyInfoId);
        }
        if (!CoreUtils.isNullOrEmpty(encryptedKeyInfoId)) {
            encryptedData.getEncryptedKey().getKeyInfo().setID(encryptedKeyInfoId);
        }
    }


    public void setGcmEnabled(boolean value) {
        gcmEnabled = value;
    }

    /**
     * Stores a copy, so later changes to the caller's array do not reach this object.
     */
    public void setInputBytes(byte[] value) {
        inputBytes = CoreUtils.copyOfBytes(value);
    }

    /**
     * Mirrors applySetting: the string settings are returned through asIs, EncryptedKeyOnly and
     * WriteBOM through formatBoolean, XMLFormatting from the formatter, and unknown names from the
     * base class.
     */
    @Override
    protected String readSetting(String name) {
        ConfigurableObject.ValueConverter writer;
        String value;
        if (CoreUtils.equalsIgnoreCaseNullable(name, "KeyName")) {
            writer = ValueCodec.INSTANCE;
            value = keyName;
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "MimeType")) {
            writer = ValueCodec.INSTANCE;
            value = mimeType;
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "EncryptedDataID")) {
            writer = ValueCodec.INSTANCE;
            value = encryptedDataId;
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyID")) {
            writer = ValueCodec.INSTANCE;
            value = encryptedKeyId;
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "KeyInfoID")) {
            writer = ValueCodec.INSTANCE;
            value = keyInfoId;
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyInfoID")) {
            writer = ValueCodec.INSTANCE;
            value = encryptedKeyInfoId;
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "KeyInfoCustomXML")) {
            writer = ValueCodec.INSTANCE;
            value = keyInfoCustomXml;
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyInfoCustomXML")) {
            writer = ValueCodec.INSTANCE;
            value = encryptedKeyInfoCustomXml;
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "EncryptionPrefix")) {
            writer = ValueCodec.INSTANCE;
            value = encryptionPrefix;
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "SignaturePrefix")) {
            writer = ValueCodec.INSTANCE;
            value = signaturePrefix;
        } else if (!CoreUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyXMLElement")) {
            ConfigurableObject.ValueConverter codec;
            boolean flag;
            if (CoreUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyOnly")) {
                codec = ValueCodec.INSTANCE;
                flag = encryptedKeyOnly;
                return codec.formatBoolean(flag);
            } else if (CoreUtils.equalsIgnoreCaseNullable(name, "WriteBOM")) {
                codec = ValueCodec.INSTANCE;
                flag = writeBom;
                return codec.formatBoolean(flag);
            } else if (CoreUtils.equalsIgnoreCaseNullable(name, "XMLFormatting")) {
                writer = ValueCodec.INSTANCE;
                value = formatter.toConfigString();
            } else if (!CoreUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
                return super.readSetting(name);
            } else {
                writer = ValueCodec.INSTANCE;
                value = tempPath;
            }
        } else {
            writer = ValueCodec.INSTANCE;
            value = encryptedKeyXmlElement;
        }
        return writer.asIs(value);
    }


    /**
     * Writes to the output file when one is named, else to the output stream (through a temp-file
     * stream when tempPath is set), else to a memory stream whose bytes become outputBytes. The
     * BOM flag is applied to the document before any of these.
     */
    protected void saveDocument() {
        TElStream memoryStream;
        try {
            fireIntercept(0, "XMLEncryptor.BeforeSaveDocument.XMLDocument", document);
            document.setWriteBOM(writeBom);
            if (!CoreUtils.isNullOrEmpty(outputFileName)) {
                document.saveToFile(outputFileName, (short) 0, encoding);
            } else {
                if (outputStream == null) {
                    memoryStream = new TElMemoryStream();
                } else if (CoreUtils.isNullOrEmpty(tempPath)) {
                    memoryStream = new TElMemoryStream(null, outputStream);
                } else {
                    memoryStream = new TElTempFileStream(tempPath, outputStream);
                }
                try {
                    document.saveToStream(memoryStream, (short) 0, encoding);
                    if (outputStream == null) {
                        // Only the memory-only case reads the bytes back; with a caller stream the
                        // XML goes to that stream and outputBytes stays empty.
                        outputBytes = StreamUtils.readAllBytes(memoryStream);
                    }
                } finally {
                    memoryStream.close();
                    CoreUtils.ignore(memoryStream);
                }
            }
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Failed to save the file");
        }
    }


    /**
     * Only 1 is stored as 1; 0 and every other value become 0, e.g. 2 stores 0.
     */
    public void setKeyEncryptionType(int value) {
        keyEncryptionType = value == 0 || value != 1 ? (short) 0 : (short) 1;
    }


    /**
     * Runs after encryptor.save, once the EncryptedData and EncryptedKey elements exist. If
     * encryptedKeyXmlElement is set, the EncryptedKey is detached from its current parent and
     * appended under the element found by that path, and the call fails if the path matches
     * nothing. Custom KeyInfo XML, when set, is then applied to each element.
     */
    void applyCustomXml(TElXMLEncryptedData encData) {
        if (!CoreUtils.isNullOrEmpty(encryptedKeyXmlElement) && encData.getEncryptedKey().getXMLElement() != null) {
            TElXMLDOMNode placeElement = XadesHelper.findElement(document, encryptedKeyXmlElement, namespaces);
            if ((placeElement != null ? 1 : 0) == 0) {
                CoreUtils.throwIntError(39845896, encryptedKeyXmlElement != null
                        ? "XML element not found: ".concat(encryptedKeyXmlElement) : "XML element not found: ");
            }
            TElXMLDOMNode ekParent = encData.getEncryptedKey().getXMLElement().getParentNode();
            TElXMLDOMNode ekNode = ekParent.detachChild(encData.getEncryptedKey().getXMLElement());
            placeElement.appendChild(ekNode);
        }
        if (encData.getXMLElement() != null && !CoreUtils.isNullOrEmpty(keyInfoCustomXml)) {
            XadesHelper.setKeyInfo(encData.getXMLElement(), keyInfoCustomXml);
        }
        if (encData.getEncryptedKey().getXMLElement() != null && !CoreUtils.isNullOrEmpty(encryptedKeyInfoCustomXml)) {
            XadesHelper.setKeyInfo(encData.getEncryptedKey().getXMLElement(), encryptedKeyInfoCustomXml);
        }
    }


    public void setKeyEncryption(boolean value) {
        keyEncryption = value;
    }

    public void setPlainData(byte[] value) {
        plainData = ByteArrays.copyOrEmpty(value);
    }

    public String getInputFileName() {
        return inputFileName;
    }


    /**
     * Same mapping as setKeyEncryptionType: only 1 stays 1 and every other value becomes 0.
     */
    public void setKeyTransportMethod(int value) {
        keyTransportMethod = value == 0 || value != 1 ? (short) 0 : (short) 1;
    }

    public void setEncryptionKey(byte[] value) {
        encryptionKey = ByteArrays.copyOrEmpty(value);
    }

    public String getOutputFileName() {
        return outputFileName;
    }

    public void setOutputFileName(String value) {
        outputFileName = value;
    }

    public void setKeyEncryptionKey(byte[] value) {
        keyEncryptionKey = ByteArrays.copyOrEmpty(value);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setEncoding(String value) {
        encoding = value;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setElementPath(String value) {
        elementPath = value;
    }


    /**
     * Converts the name to an algorithm code; getAlgorithmName converts the stored code back into
     * a name.
     */
    public void setAlgorithm(String value) {
        algorithmId = HashAlgorithms.symmetricAlgorithmCode(value);
    }


    public byte[] getInputBytes() {
        return inputBytes;
    }


    /**
     * Stored as a code; getKeyWrapMethod returns it in URI form through XadesHelper.
     */
    public void setKeyWrapMethod(String value) {
        keyWrapMethod = XadesHelper.parseAlgorithmCode(value);
    }


    public byte[] getOutputBytes() {
        return outputBytes;
    }

    public byte[] getPlainData() {
        return plainData;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getElementPath() {
        return elementPath;
    }

    public NameValueList getKeyNamespaces() {
        return keyNamespaces;
    }


    /**
     * Returns 1 or 2 when that value is stored and 0 for any other stored value.
     */
    public int getDataType() {
        if (encryptedDataType != 0) {
            if (encryptedDataType != 1) {
                if (encryptedDataType == 2) {
                    return 2;
                }
                if (encryptedDataType == 0) {
                    return 0;
                }
                if (encryptedDataType != 1) {
                    if (encryptedDataType != 2) {
                        return 0;
                    }
                    return 2;
                }
            }
            return 1;
        }
        return 0;
    }

    public String getAlgorithmName() {
        return HashAlgorithms.symmetricAlgorithmName(algorithmId);
    }


    public boolean isGcmEnabled() {
        return gcmEnabled;
    }

    public boolean isKeyEncryption() {
        return keyEncryption;
    }

    /**
     * Returns 1 only when 1 is stored, otherwise 0.
     */
    public int getKeyEncryptionType() {
        if (keyEncryptionType != 0 && keyEncryptionType == 1) {
            return 1;
        }
        return 0;
    }

    public int getKeyTransportMethod() {
        if (keyTransportMethod != 0 && keyTransportMethod == 1) {
            return 1;
        }
        return 0;
    }


    public String getKeyWrapMethod() {
        return XadesHelper.getAlgorithmUri(keyWrapMethod);
    }


    /**
     * The library calls this for each element it formats. The formatter sets the whitespace first,
     * then the listener may change the start and end tag whitespace through one-element arrays
     * used as in/out values. For level-1 elements with non-empty start whitespace and indentation
     * wanted, that whitespace is also written into the target document ahead of the inserted
     * element.
     */
    @Override
    public final void tsbxmlFormatElementEventCallback(TObject sender, TElXMLDOMElement elm, int level, String reserved, TElXMLFormatElementParams eventParam) {
        formatter.applyWhitespace(elm, level, reserved, eventParam);
        if (listener != null) {
            String[] startTag = CoreUtils.singletonStringArray(eventParam.StartTagWhitespace);
            String[] endTag = CoreUtils.singletonStringArray(eventParam.EndTagWhitespace);
            listener.fireFormatElement(startTag, endTag, level, reserved, XadesHelper.hasChildElements(elm));
            eventParam.StartTagWhitespace = CoreUtils.unpackString(startTag);
            eventParam.EndTagWhitespace = CoreUtils.unpackString(endTag);
        }
        if (level == 1) {
            if ((eventParam.StartTagWhitespace != null ? eventParam.StartTagWhitespace.length() : 0) > 0 && formatter.shouldIndent(encryptedDataType == (short) 2)) {
                // When the context node isn't an element, the whitespace goes in as a text node
                // appended to the owning document itself.
                boolean successful = formatter.getNode() instanceof TElXMLDOMElement;
                if (!successful) {
                    elm.getOwnerDocument().appendChild(elm.getOwnerDocument().createTextNode(eventParam.StartTagWhitespace));
                } else if (formatter.getNode().getLastChild() == null || formatter.getNode().getLastChild().getNodeType() != (short) 3 || !CoreUtils.isNullOrEmpty(CoreUtils.trimString(formatter.getNode().getLastChild().getNodeValue()))) {
                    SBXMLUtils.addTextToXMLElement(eventParam.StartTagWhitespace, formatter.getNode() instanceof TElXMLDOMElement ? (TElXMLDOMElement) formatter.getNode() : null);
                } else {
                    TElXMLDOMElement tElXMLDOMElement = formatter.getNode() instanceof TElXMLDOMElement ? (TElXMLDOMElement) formatter.getNode() : null;
                    SBXMLUtils.insertTextBeforeXMLElement(eventParam.StartTagWhitespace, tElXMLDOMElement, formatter.getNode().getLastChild());
                }
            }
        }
    }



    /**
     * The formatter's wrapped text, possibly changed by the listener through a one-element array,
     * is returned to the library as the text to write.
     */
    @Override
    public final String tsbxmlFormatTextEventCallback(TObject sender, String tagData, short tagType, int level, String reserved) {
        String text = formatter.wrapText(tagData, tagType, level, reserved);
        String tagText = text;
        if (listener != null) {
            String[] presentation = CoreUtils.singletonStringArray(tagText);
            listener.fireFormatText(presentation, tagType, level, reserved);
            tagText = CoreUtils.unpackString(presentation);
        }
        return tagText;
    }


    public byte[] getEncryptionKey() {
        return encryptionKey;
    }

    public CertificateWrapper getKeyEncryptionCert() {
        return keyEncryptionCert;
    }

    public byte[] getKeyEncryptionKey() {
        return keyEncryptionKey;
    }


    /**
     * Every check runs before anything is built, so a failed check leaves outputBytes and the key
     * fields as they were. Only after validation are outputBytes cleared and a new document
     * created.
     */
    public void encrypt() {
        CoreUtils.ignore(document);
        // Input is required unless the data type is 2 with no element path; in that case the later
        // branch loads a document only when input is set, and otherwise starts from an empty
        // document.
        if (encryptedDataType != 2 || !CoreUtils.isNullOrEmpty(elementPath)) {
            if (CoreUtils.isNullOrEmpty(inputFileName) && inputStream == null) {
                if ((inputBytes != null ? inputBytes.length : 0) == 0) {
                    CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
                }
            }
        }
        // File and stream inputs exclude each other, but inputBytes may be set along with either
        // and is then ignored by loadDocument.
        if (!CoreUtils.isNullOrEmpty(inputFileName) && inputStream != null) {
            CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
        }
        if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName)) {
            CoreUtils.throwIntError(39845889, "The input file does not exist");
        }
        if (!CoreUtils.isNullOrEmpty(outputFileName) && outputStream != null) {
            CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
        }
        // EncryptedKey-only mode cannot be combined with data type 2; that mode sets the type to 2
        // itself further down.
        if (encryptedKeyOnly && encryptedDataType == 2) {
            CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
        }
        // The algorithm code selects a method number and an exact key length in bytes, e.g. 28675
        // gives method 0 with a 24-byte key and, below, an 8-byte IV.
        int tempAlgo;
        int keySize;
        // The IV is 16 bytes by default; methods 0 and 3 use 8 bytes.
        int ivSize = 16;
        int alg = algorithmId;
        if (alg == 28673) {
            tempAlgo = 4;
            keySize = 16;
        } else if (alg == 28674) {
            tempAlgo = 3;
            keySize = 8;
        } else if (alg == 28675) {
            tempAlgo = 0;
            keySize = 24;
        } else if (alg == 28677) {
            tempAlgo = 1;
            keySize = 16;
        } else if (alg == 28678) {
            tempAlgo = 1;
            keySize = 24;
        } else if (alg == 28679) {
            tempAlgo = 1;
            keySize = 32;
        } else if (alg == 28697) {
            tempAlgo = 2;
            keySize = 16;
        } else if (alg == 28698) {
            tempAlgo = 2;
            keySize = 24;
        } else if (alg == 28699) {
            tempAlgo = 2;
            keySize = 32;
        } else if (alg == 28704) {
            tempAlgo = 5;
            keySize = 16;
        } else {
            CoreUtils.throwIntError(1048578, "Unsupported encryption algorithm");
            // These assignments keep both variables assigned on the unsupported-algorithm path.
            tempAlgo = 0;
            keySize = 0;
        }
        if (tempAlgo == 0) {
            ivSize = 8;
        } else if (tempAlgo == 3) {
            ivSize = 8;
        }
        // An empty key is accepted only with key encryption, because a key is then generated.
        // Method 4 accepts any length up to 32 bytes; every other method needs exactly keySize,
        // e.g. code 28679 requires 32 bytes, so a 16-byte key is rejected.
        if ((encryptionKey != null ? encryptionKey.length : 0) == 0) {
            if (!keyEncryption) {
                CoreUtils.throwIntError(1048578, "No encryption key provided");
            }
        } else if (tempAlgo == 4) {
            if (encryptionKey != null && encryptionKey.length > 32) {
                CoreUtils.throwIntError(1048578, "Encryption key has invalid length, or invalid encryption method is used");
            }
        } else if ((encryptionKey != null ? encryptionKey.length : 0) != keySize) {
            CoreUtils.throwIntError(1048578, "Encryption key has invalid length, or invalid encryption method is used");
        }
        // Method 6 is used in place of method 1 when GCM is requested
        int method = 6;
        // Only method 1 can be switched to GCM; asking for GCM with any other method throws.
        if (gcmEnabled) {
            if (tempAlgo != 1) {
                CoreUtils.throwIntError(1048578, "The chosen encryption method does not support GCM");
                method = tempAlgo;
            }
        } else {
            method = tempAlgo;
        }
        // Each key-encryption type needs its own material: type 0 a certificate, type 1 a
        // non-empty key.
        if (keyEncryption) {
            if (keyEncryptionType == 0) {
                if ((keyEncryptionCert != null ? 1 : 0) == 0) {
                    CoreUtils.throwIntError(1048578, "No key encryption certificate has been provided");
                }
            } else if ((keyEncryptionKey != null ? keyEncryptionKey.length : 0) == 0) {
                CoreUtils.throwIntError(1048578, "Key encryption key is empty");
            }
        }
        outputBytes = CoreUtils.emptyBytes();
        document = new TElXMLDOMDocument();
        // Content key container. An empty encryptionKey is generated with keySize*8 bits (e.g. 32
        // bytes gives 256) and written back to the field.
        TElXMLKeyInfoSymmetricData dk = new TElXMLKeyInfoSymmetricData(true);
        TElXMLKeyInfoX509Data x509 = null;
        TElXMLKeyInfoSymmetricData kek = null;
        TElXMLEncryptor encryptor = new TElXMLEncryptor(null);
        try {
            encryptor.setEncryptionMethod((short) method);
            encryptor.setEncryptKey(keyEncryption);
            encryptor.setKeyName(keyName);
            encryptor.setEncryptedDataType(encryptedDataType);
            if ((encryptionKey != null ? encryptionKey.length : 0) == 0) {
                dk.getKey().generate(keySize * 8);
                encryptionKey = dk.getKey().getKey();
            } else {
                dk.getKey().setKey(encryptionKey);
            }
            // A new IV is generated on every call with ivSize*8 bits, e.g. 16 bytes gives 128
            // bits.
            dk.getKey().generateIV(ivSize * 8);
            encryptor.setKeyData(dk);
            if (keyEncryption) {
                encryptor.setKeyEncryptionType(keyEncryptionType);
                encryptor.setKeyTransportMethod(keyTransportMethod);
                encryptor.setKeyWrapMethod(keyWrapMethod);
                // The certificate is cloned into a new X509 key-info certificate, so the encryptor
                // works on its own copy rather than the held wrapper.
                if (keyEncryptionType == 0) {
                    x509 = new TElXMLKeyInfoX509Data(true);
                    x509.setCertificate(new TElX509Certificate(null));
                    keyEncryptionCert.getCertificate().clone(x509.getCertificate(), true);
                    encryptor.setKeyEncryptionKeyData(x509);
                } else {
                    kek = new TElXMLKeyInfoSymmetricData(true);
                    kek.getKey().setKey(keyEncryptionKey);
                    encryptor.setKeyEncryptionKeyData(kek);
                }
            }
            // Both callbacks route through this instance, so formatter settings and the listener
            // also apply to the encryptor's output.
            encryptor.setOnFormatText(new TSBXMLFormatTextEvent(this));
            encryptor.setOnFormatElement(new TSBXMLFormatElementEvent(this));
            // For data type 2 with no element path, file or stream, a document is loaded only when
            // inputBytes is non-empty. Otherwise it stays empty, and if it has no document element
            // the EncryptedData is appended to the document itself further down.
            if (encryptedDataType == 2 && CoreUtils.isNullOrEmpty(elementPath) && CoreUtils.isNullOrEmpty(inputFileName) && inputStream == null) {
                byte[] bArr = inputBytes;
                if (bArr != null && bArr.length != 0) {
                    loadDocument();
                }
            } else {
                loadDocument();
            }
            try {
                TElXMLDOMNode encryptAt;
                TElXMLDOMElement encDataElement;
                // EncryptedKey-only mode encrypts an empty payload as type 2 just to obtain the
                // EncryptedKey. It then formats that EncryptedKey alone and inserts it under
                // encryptedKeyXmlElement, so no EncryptedData is written.
                if (encryptedKeyOnly) {
                    if (!keyEncryption) {
                        CoreUtils.throwIntError(1048578, "Encryption key has invalid length, or invalid encryption method is used");
                    }
                    encryptAt = XadesHelper.findElement(document, encryptedKeyXmlElement, namespaces);
                    if ((encryptAt != null ? 1 : 0) == 0) {
                        CoreUtils.throwIntError(39845896, encryptedKeyXmlElement != null
                                ? "XML element not found: ".concat(encryptedKeyXmlElement) : "XML element not found: ");
                    }
                    formatter.setContext(encryptAt, null);
                    // The field itself is overwritten, so getDataType reports 2 after this mode
                    // has run.
                    encryptedDataType = (short) 2;
                    encryptor.setEncryptedDataType(encryptedDataType);
                    encryptor.encrypt(SBUtils.emptyArray());
                    applyIds(encryptor.getEncryptedData());
                    TElXMLFormatter keyFormatter = new TElXMLFormatter();
                    keyFormatter.setOnFormatText(new TSBXMLFormatTextEvent(this));
                    keyFormatter.setOnFormatElement(new TSBXMLFormatElementEvent(this));
                    TElXMLDOMElement formatterAppendElement = null;
                    try {
                        formatterAppendElement = SBXMLCore.formatterAppendElement(keyFormatter, null, encryptor.getEncryptedData().getEncryptedKey(), document);
                        // The separately built EncryptedKey element gets its own prefix
                        // declarations for the XML Encryption and XML Signature namespaces, since
                        // it is not nested in an EncryptedData.
                        SBXMLUtils.addPrefixes(formatterAppendElement, encryptor.getEncryptedData().getEncryptionPrefix(), "http://www.w3.org/2001/04/xmlenc#");
                        SBXMLUtils.addPrefixes(formatterAppendElement, encryptor.getEncryptedData().getSignaturePrefix(), "http://www.w3.org/2000/09/xmldsig#");
                        if (!CoreUtils.isNullOrEmpty(encryptedKeyInfoCustomXml)) {
                            XadesHelper.setKeyInfo(formatterAppendElement, encryptedKeyInfoCustomXml);
                        }
                    } finally {
                        CoreUtils.ignore(keyFormatter);
                    }
                    // If the target ends with a whitespace-only text node, the new element goes
                    // before it so the trailing indentation stays last; otherwise it is appended.
                    if (encryptAt.getLastChild() == null || encryptAt.getLastChild().getNodeType() != (short) 3) {
                        encryptAt.appendChild(formatterAppendElement);
                    } else {
                        String text = CoreUtils.trimString(encryptAt.getLastChild().getNodeValue());
                        if ((text != null ? text.length() : 0) != 0) {
                            encryptAt.appendChild(formatterAppendElement);
                        } else {
                            encryptAt.insertBefore(formatterAppendElement, encryptAt.getLastChild());
                        }
                    }
                } else if (encryptor.getEncryptedDataType() != 2) {
                    // Type 0 needs an element; the formatter context is the parent with the
                    // element as reference, because the replacement happens in the parent.
                    if (encryptor.getEncryptedDataType() == 0) {
                        encryptAt = XadesHelper.findElement(document, elementPath, namespaces);
                        if ((encryptAt != null ? 1 : 0) == 0) {
                            CoreUtils.throwIntError(39845896, elementPath != null
                                    ? "XML element not found: ".concat(elementPath) : "XML element not found: ");
                        }
                        formatter.setContext(encryptAt.getParentNode(), encryptAt);
                    } else {
                        // Type 1 uses findNode, so the path may select a non-element node as well.
                        encryptAt = XadesHelper.findNode(document, elementPath, namespaces);
                        if ((encryptAt != null ? 1 : 0) == 0) {
                            CoreUtils.throwIntError(39845896, elementPath != null
                                    ? "XML node not found: ".concat(elementPath) : "XML node not found: ");
                        }
                        formatter.setContext(encryptAt, null);
                    }
                    encryptor.encrypt(encryptAt);
                    applyIds(encryptor.getEncryptedData());
                    // save builds the EncryptedData element inside this document; applyCustomXml
                    // may move the EncryptedKey before the element is inserted.
                    TElXMLDOMElement encryptedElement = encryptor.save(document);
                    applyCustomXml(encryptor.getEncryptedData());
                    if (encryptor.getEncryptedDataType() == 0) {
                        encryptAt.getParentNode().replaceChild(encryptedElement, encryptAt);
                    } else if (encryptAt instanceof TElXMLDOMElement) {
                        while (true) {
                            if (encryptAt.getLastChild() == null) {
                                break;
                            }
                            encryptAt.removeChild(encryptAt.getLastChild());
                        }
                        encryptAt.appendChild(encryptedElement);
                    } else {
                        encryptAt.getParentNode().replaceChild(encryptedElement, encryptAt);
                    }
                } else {
                    // With an element path the EncryptedData goes under that element; without one
                    // it goes under the document element.
                    if (!CoreUtils.isNullOrEmpty(elementPath)) {
                        encryptAt = XadesHelper.findElement(document, elementPath, namespaces);
                        if ((encryptAt != null ? 1 : 0) == 0) {
                            CoreUtils.throwIntError(39845896, elementPath != null
                                    ? "XML element not found: ".concat(elementPath) : "XML element not found: ");
                        }
                    } else {
                        encryptAt = document.getDocumentElement();
                    }
                    formatter.setContext(encryptAt, null);
                    encryptor.setMimeType(mimeType);
                    // Encrypts plainData, not document content; the document only serves as the
                    // container for the result.
                    encryptor.encrypt(plainData);
                    applyIds(encryptor.getEncryptedData());
                    encDataElement = encryptor.save(document);
                    applyCustomXml(encryptor.getEncryptedData());
                    if ((encryptAt != null ? 1 : 0) == 0) {
                        document.appendChild(encDataElement);
                    } else if (encryptAt.getLastChild() == null || encryptAt.getLastChild().getNodeType() != (short) 3) {
                        encryptAt.appendChild(encDataElement);
                    } else {
                        String trailingText = CoreUtils.trimString(encryptAt.getLastChild().getNodeValue());
                        if ((trailingText != null ? trailingText.length() : 0) != 0) {
                            encryptAt.appendChild(encDataElement);
                        } else {
                            encryptAt.insertBefore(encDataElement, encryptAt.getLastChild());
                        }
                    }
                }
            } catch (XmlSecurityException ex) {
                // XML security errors pass through unchanged; any other error is rethrown with an
                // encrypt message.
                throw ex;
            } catch (Exception e) {
                StreamUtils.throwWithMessage(e, "Failed to encrypt data");
            }
            // Saving happens only when encryption succeeded, since every failure above throws
            // first.
            saveDocument();
        } finally {
            // This cleanup runs on success and on failure, including for x509 and kek when they
            // were never created and are still null.
            CoreUtils.ignore(dk);
            CoreUtils.ignore(x509);
            CoreUtils.ignore(kek);
            CoreUtils.ignore(encryptor);
            CoreUtils.ignore(document);
        }
    }
}
