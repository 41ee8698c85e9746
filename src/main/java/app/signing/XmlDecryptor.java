package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XMLSecurity.TElXMLDecryptor;
import obnorix.XMLSecurity.TElXMLKeyInfo;
import obnorix.XMLSecurity.TElXMLKeyInfoItem;
import obnorix.XMLSecurity.TElXMLKeyInfoSymmetricData;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;

/**
 * Decrypts XML documents.
 */
public class XmlDecryptor extends BaseSigner {
    protected DecryptionEvents listener;
    protected byte[] inputBytes;
    protected byte[] outputBytes;
    protected String inputFileName;
    protected String outputFileName;
    protected InputStream inputStream;
    protected OutputStream outputStream;
    protected byte[] keyMaterial;
    protected String xpath;
    protected String password;
    protected String keyName;
    protected String mimeType;
    protected boolean writeBOM;
    protected String tempPath;
    protected int algorithmId;
    protected boolean gcmMode;
    protected short encryptedDataType;
    protected boolean encryptKey;
    protected short keyEncryptionType;
    protected short keyTransportMethod;
    protected short keyWrapMethod;
    protected byte[] symmetricKey;
    protected byte[] keyEncryptionKey;
    protected CertificateWrapper certificateStore;
    protected NameValueList keyStoreCopy;
    protected NameValueList keyStore;
    protected TElXMLDOMDocument document;
    protected X509IdentityList keyInfo;
    protected CertificateWrapperList certificates;
    protected FileEntry settings;

    public XmlDecryptor(Object listener, Object owner) {
        super(listener, owner);
        bindListener(listener);
        inputFileName = "";
        outputFileName = "";
        inputStream = null;
        outputStream = null;
        this.keyMaterial = CoreUtils.emptyBytes();
        this.xpath = "";
        this.password = "";
        this.keyName = "";
        this.mimeType = "";
        this.writeBOM = true;
        tempPath = "";
        // Default algorithm id, the same one the aes256-cbc URI maps to.
        this.algorithmId = 28679;
        this.gcmMode = false;
        this.encryptedDataType = 0;
        this.encryptKey = false;
        this.keyEncryptionType = 0;
        this.keyTransportMethod = 0;
        // Defaults here are replaced by values read from each encrypted element during decrypt.
        this.keyWrapMethod = 6;
        this.symmetricKey = CoreUtils.emptyBytes();
        this.keyEncryptionKey = CoreUtils.emptyBytes();
        this.certificateStore = null;
        this.keyStoreCopy = new NameValueList();
        this.keyStore = null; // set through setKeyStore
        this.document = null;
        this.keyInfo = new X509IdentityList();
        this.certificates = new CertificateWrapperList();
        this.settings = new FileEntry();
        // The provider registry is initialized before any decryption can run.
        Registry.getInstance().initialize();
    }

    public FileEntry getSettings() {
        return settings;
    }

    /// <summary>
    /// Decrypts the encrypted elements of the input document and saves the result.
    /// </summary>
    public void decrypt() {
        CoreUtils.ignore(document);
        // Input bytes count as a source only when neither a file name nor a stream is set, and an
        // empty array counts as no input.
        if ((CoreUtils.isNullOrEmpty(inputFileName)) && (inputStream == null)) {
            if ((inputBytes != null ? inputBytes.length : 0) == 0) {
                CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
            }
        }
        if ((!CoreUtils.isNullOrEmpty(inputFileName)) && (inputStream != null)) {
            CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
        }
        // A file name takes priority over stream and bytes, so it is checked for existence before
        // anything is loaded.
        if ((!CoreUtils.isNullOrEmpty(inputFileName)) && !SBUtils.fileExists(inputFileName)) {
            CoreUtils.throwIntError(39845889, "The input file does not exist");
        }
        if ((!CoreUtils.isNullOrEmpty(outputFileName)) && (outputStream != null)) {
            CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
        }
        // Output bytes are cleared up front so a failed run never leaves the previous result
        // readable.
        outputBytes = CoreUtils.emptyBytes();
        document = new TElXMLDOMDocument();
        TElXMLNodeSet nodeSet = null;
        try {
            loadDocument();
            try {
                // With no XPath, every xenc:EncryptedData element in the document is selected; a
                // given XPath is resolved with the namespaces from the key store list.
                if (!CoreUtils.isNullOrEmpty(xpath)) {
                    nodeSet = XadesHelper.selectNodes(document, xpath, keyStoreCopy);
                } else {
                    TElXMLNamespaceMap nsm = new TElXMLNamespaceMap();
                    try {
                        nsm.addNamespace("xenc", "http://www.w3.org/2001/04/xmlenc#");
                        nodeSet = document.selectNodes("//xenc:EncryptedData", nsm);
                    } finally {
                        CoreUtils.ignore(nsm);
                    }
                }
                if (nodeSet == null || nodeSet.getCount() == 0) {
                    CoreUtils.throwIntError(39845896, "XML document contains no xenc:EncryptedData element");
                }

                // The node set is taken before any replacement, so elements replaced earlier in
                // the loop do not change which nodes are visited.
                int count = nodeSet.getCount();
                int lastIndex = count - 1;
                for (int index = 0; index <= lastIndex; index++) {
                    TElXMLDOMElement encryptedData;
                    TElXMLDOMNode node = nodeSet.getNode(index);
                    // Nodes that are not elements, which an XPath expression can select, are
                    // skipped without error.
                    if (node instanceof TElXMLDOMElement) {
                        encryptedData = (TElXMLDOMElement) node;
                    } else {
                        continue;
                    }
                    TElXMLDecryptor decryptor = new TElXMLDecryptor(null);
                    TElXMLKeyInfoSymmetricData keyData = null;
                    TElXMLKeyInfoSymmetricData keyEncryptionKeyData = null;
                    TElXMLKeyInfoX509Data keyEncryptionKeyX509Data = null;
                    try {
                        String alg;
                        decryptor.load(encryptedData);
                        // Key material and the details read below are reset for each element, so
                        // after the loop the getters describe only the last element processed.
                        keyMaterial = CoreUtils.emptyBytes();
                        encryptedDataType = decryptor.getEncryptedDataType();
                        keyName = decryptor.getKeyName();
                        mimeType = decryptor.getMimeType();
                        encryptKey = decryptor.getEncryptKey();
                        keyEncryptionType = decryptor.getKeyEncryptionType();
                        keyTransportMethod = decryptor.getKeyTransportMethod();
                        keyWrapMethod = decryptor.getKeyWrapMethod();
                        alg = decryptor.getEncryptedData().getEncryptionMethod().getAlgorithm();
                        // GCM is reset for each element because the GCM and CBC URIs of the same
                        // key size share an algorithm id; for example aes128-cbc and aes128-gcm
                        // both give 28677.
                        gcmMode = false;
                        if ((alg != null) && alg.equals("http://www.w3.org/2001/04/xmlenc#tripledes-cbc")) {
                            algorithmId = 28675;
                        } else if ((alg != null) && alg.equals("http://www.w3.org/2001/04/xmlenc#aes128-cbc")) {
                            algorithmId = 28677;
                        } else if ((alg != null) && alg.equals("http://www.w3.org/2001/04/xmlenc#aes192-cbc")) {
                            algorithmId = 28678;
                        } else if ((alg != null) && alg.equals("http://www.w3.org/2001/04/xmlenc#aes256-cbc")) {
                            algorithmId = 28679;
                        } else if ((alg != null) && alg.equals("http://www.w3.org/2009/xmlenc11#aes128-gcm")) {
                            algorithmId = 28677;
                            gcmMode = true;
                        } else if ((alg != null) && alg.equals("http://www.w3.org/2009/xmlenc11#aes192-gcm")) {
                            algorithmId = 28678;
                            gcmMode = true;
                        } else if ((alg != null) && alg.equals("http://www.w3.org/2009/xmlenc11#aes256-gcm")) {
                            algorithmId = 28679;
                            gcmMode = true;
                        } else if ((alg != null) && alg.equals("http://www.w3.org/2001/04/xmlenc#des-cbc")) {
                            algorithmId = 28674;
                        } else if ((alg != null) && alg.equals("http://www.w3.org/2001/04/xmldsig-more#camellia128-cbc")) {
                            algorithmId = 28697;
                        } else if ((alg != null) && alg.equals("http://www.w3.org/2001/04/xmldsig-more#camellia192-cbc")) {
                            algorithmId = 28698;
                        } else if ((alg != null) && alg.equals("http://www.w3.org/2001/04/xmldsig-more#camellia256-cbc")) {
                            algorithmId = 28699;
                        } else if ((alg != null) && alg.equals("http://www.w3.org/2001/04/xmldsig-more#arcfour")) {
                            algorithmId = 28673;
                        } else if ((alg != null) && alg.equals("http://www.w3.org/2007/05/xmldsig-more#seed128-cbc")) {
                            algorithmId = 28704;
                        } else {
                            CoreUtils.throwIntError(39845895, "Unsupported encryption algorithm");
                        }
                        // Certificates come from the EncryptedKey's key info when the content key
                        // is encrypted, otherwise from the EncryptedData's own key info.
                        if (encryptKey) {
                            collectKeyInfo(decryptor.getEncryptedData().getEncryptedKey().getKeyInfo());
                        } else {
                            collectKeyInfo(decryptor.getEncryptedData().getKeyInfo());
                        }
                        // Each pass asks the application for key data first, then rebuilds the key
                        // objects from the current fields, so keys or a certificate changed inside
                        // the event take effect on the retry.
                        attempts:
                        while (true) {
                            boolean noRetry = confirmDecryption();
                            if (encryptKey) {
                                // Type 0 decrypts the content key with the certificate set through
                                // setCertificateStore; any other type uses keyEncryptionKey.
                                if (keyEncryptionType == 0) {
                                    keyEncryptionKeyX509Data = new TElXMLKeyInfoX509Data(true);
                                    keyEncryptionKeyX509Data.setCertificate(new TElX509Certificate(null));
                                    // A fresh clone is made on every attempt, so the held
                                    // certificate is never handed to the decryptor itself.
                                    certificateStore.getCertificate().clone(keyEncryptionKeyX509Data.getCertificate(), true);
                                    decryptor.setKeyEncryptionKeyData(keyEncryptionKeyX509Data);
                                } else {
                                    keyEncryptionKeyData = new TElXMLKeyInfoSymmetricData(true);
                                    keyEncryptionKeyData.getKey().setKey(keyEncryptionKey);
                                    decryptor.setKeyEncryptionKeyData(keyEncryptionKeyData);
                                }
                            } else {
                                keyData = new TElXMLKeyInfoSymmetricData(true);
                                keyData.getKey().setKey(symmetricKey);
                                decryptor.setKeyData(keyData);
                            }
                            int result = decryptor.decrypt(document);
                            switch (result) {
                                case 0x0:
                                    // Type 2 data is not XML: the decrypted bytes go to the
                                    // listener and the element is dropped with nothing put in its
                                    // place.
                                    if ((decryptor.getEncryptedDataType() == 2)) {
                                        if ((listener != null)) {
                                            listener.fireSaveExternalData(decryptor.getDecryptedData());
                                        }
                                        encryptedData.getParentNode().removeChild(encryptedData);
                                    } else if ((decryptor.getDecryptedNode() != null)) {
                                        encryptedData.getParentNode().replaceChild(decryptor.getDecryptedNode(), encryptedData);
                                        // The decrypted node now lives in the document, so the
                                        // decryptor's reference is cleared before the decryptor is
                                        // released in the finally block.
                                        decryptor.setDecryptedNode(null);
                                    } else if ((decryptor.getEncryptedDataType() == 1) && (decryptor.getDecryptedNodeList() != null)) {

                                        TElXMLDOMNode parentNode = encryptedData.getParentNode();
                                        int listLength = decryptor.getDecryptedNodeList().getLength();
                                        int lastItem = (listLength - 1);
                                        for (int itemIndex = 0;  itemIndex <= lastItem;  itemIndex++) {
                                            parentNode.insertBefore(decryptor.getDecryptedNodeList().getItem(itemIndex).cloneNode(true), encryptedData);
                                        }
                                        parentNode.removeChild(encryptedData);
                                    }
                                    // The labelled break ends the retry loop after one success, so
                                    // the next node in the set is processed.
                                    break attempts;
                                default:
                                    // only a key decryption error with a retry allowed by the application is tried again
                                    if (noRetry || !(decryptor.getEncryptKey() && (result == 34096 || result == 34128))) {
                                        CoreUtils.throwIntError(result, "Failed to decrypt data");
                                    }
                                    // This break leaves only the switch, not the loop, so control
                                    // returns to confirmDecryption for another attempt.
                                    break;
                            }
                        }
                    } finally {
                        CoreUtils.ignore(keyData);
                        CoreUtils.ignore(keyEncryptionKeyData);
                        CoreUtils.ignore(keyEncryptionKeyX509Data);
                        CoreUtils.ignore(decryptor);
                    }
                }
            } catch (XmlSecurityException tempException) {
                throw tempException;
            } catch (Exception tempException) {
                StreamUtils.throwWithMessage(tempException, "Failed to decrypt data");
            }
            // The document is saved only if it still has a root element, so a document whose root
            // was itself removed as external data produces no output.
            if (document.getDocumentElement() != null) {
                saveDocument();
            }
        } finally {
            CoreUtils.ignore(nodeSet);
            CoreUtils.ignore(document);
        }
    }

    protected void loadDocument() {
        try {
            fireIntercept(0, "XMLDecryptor.BeforeOpenDocument.XMLDocument", document);
            if(!CoreUtils.isNullOrEmpty(inputFileName))
            {
                // The file name wins over the stream and bytes; the checks in decrypt already
                // reject a file name combined with a stream.
                document.loadFromFile(inputFileName, password, true);
            }
            else
            {
                TElStream stream = null;
                if(inputStream == null)
                {
                    // Without a stream, the stored input bytes are wrapped in memory.
                    stream = StreamUtils.toMemoryStream(inputBytes);
                } else
                {
                    // An empty temp path keeps the whole stream in memory; otherwise it is
                    // buffered in a temporary file under that path.
                    if(CoreUtils.isNullOrEmpty(tempPath))
                    {
                        stream = new TElMemoryStream(inputStream);
                    } else
                    {
                        stream = new TElTempFileStream(tempPath, inputStream);
                    }
                }
                try
                {
                    document.loadFromStream(stream, password, true);
                }
                finally
                {
                   // The wrapper is closed even when loading fails.
                   stream.close();
                   CoreUtils.ignore(stream);
                }
            }
            fireIntercept(0, "XMLDecryptor.AfterLoadDocument.XMLDocument", document);
        }
        catch(Exception tempException)
        {
            StreamUtils.throwWithMessage(tempException, "Failed to load the file");
        }
    }

    /// <summary>
    /// Sets the certificate used to decrypt an encrypted key. A copy of the certificate is kept.
    /// </summary>
    public void setCertificateStore(CertificateWrapper certificateStore) {
        // Setting the same instance again is a no-op, so the held copy is not released and
        // re-cloned.
        if (certificateStore == this.certificateStore) {
            return;
        }
        CoreUtils.ignore(this.certificateStore);
        this.certificateStore = null;
        // A null argument just releases the held copy and leaves none.
        if ((certificateStore != null)) {
            this.certificateStore = new CertificateWrapper();
            certificateStore.getCertificate().clone(this.certificateStore.getCertificate(), true);
        }
    }

    /// <summary>
    /// Sets the list used when selecting nodes by XPath. A copy of the list is kept.
    /// </summary>
    public void setKeyStore(NameValueList keyStore) {
        // The stored list is always the internal copy, so later changes to the caller's list are
        // not seen.
        if (keyStore == this.keyStore) {
            return;
        }
        if ((keyStore != null)) {
            keyStoreCopy.copyFrom(keyStore);
            this.keyStore = keyStoreCopy;
        } else {
            // The copy is cleared rather than replaced because decrypt passes the same instance to
            // XPath selection.
            keyStoreCopy.clear();
            this.keyStore = null;
        }
    }

    /// <summary>
    /// Sets the stream to read the XML document from.
    /// </summary>
    public void setInputStream(InputStream value) {
        inputStream = value;
    }

    /// <summary>
    /// Sets the stream to write the decrypted XML document to.
    /// </summary>
    public void setOutputStream(OutputStream value) {
        outputStream = value;
    }

    /// <summary>
    /// Binds an event receiver.
    /// </summary>
    /// <param name="value">The receiver; it is bound only if it is a <see cref="DecryptionEvents"/>.</param>
    protected void bindListener(Object value) {
        // Receivers of any other type are ignored and the listener stays null, which disables
        // events and retries.
        if (value instanceof DecryptionEvents) {
            listener = (DecryptionEvents)(value);
        }
    }

    /// <summary>
    /// Sets the name of the file the decryptor should load the XML document from.
    /// </summary>
    /// <remarks>
    /// If the file is set, then input stream and buffer should not be used.
    /// </remarks>
    public void setInputFileName(String value) {
        inputFileName = value;
    }

    /// <summary>
    /// Applies a named setting.
    /// </summary>
    /// <param name="name">Setting name (case-insensitive)</param>
    /// <param name="value">Setting value in string format.</param>
    @Override
    protected void applySetting(String name, String value) {
        if ((CoreUtils.equalsIgnoreCaseNullable(name, "WriteBOM"))) {
            writeBOM = Defaults.DEFAULT.validateBoolean(value);
        } else if ((CoreUtils.equalsIgnoreCaseNullable(name, "TempPath"))) {
            tempPath = Defaults.DEFAULT.asText(value);
        } else {
            super.applySetting(name, value);
        }
    }

    // Loads the key info and gathers the certificates it carries.
    protected void collectKeyInfo(TElXMLKeyInfo keyInfo) {
        // The certificate list is rebuilt from scratch for each key info, so it never mixes
        // certificates of different elements.
        this.keyInfo.loadFromKeyInfo(keyInfo);
        this.certificates.clear();
        int valueCount = keyInfo.getCount();
        int i = 0;
        // The loop body runs only when the key info has at least one item; an empty key info
        // leaves the certificate list empty.
        if (valueCount - 1 >= i) {
            while (true) {
                TElXMLKeyInfoItem item = keyInfo.getItem(i);
                boolean flag = item instanceof TElXMLKeyInfoX509Data;
                if ((flag)) {
                    TElXMLKeyInfoX509Data x509Data = (TElXMLKeyInfoX509Data) item;
                    // A single X509Data item can carry both a certificate and a certificate
                    // storage, and both are collected.
                    if (x509Data.getCertificate() != null) {
                        PgpStorageUtils.addCertToListChecked(x509Data.getCertificate(), certificates, false, true, false);
                    }
                    if (x509Data.getCertStorage() != null) {
                        PgpStorageUtils.saveCertListChecked(x509Data.getCertStorage(), certificates, false, true, false);
                    }
                }
                i += 1;
                if (i == valueCount) {
                    break;
                }
            }
        }
    }

    /// <summary>
    /// Sets the XML document to decrypt as bytes.
    /// </summary>
    public void setInputBytes(byte[] value) {
        inputBytes = CoreUtils.copyOfBytes(value);
    }

    /// <summary>
    /// Reads a setting, specified by the name.
    /// </summary>
    /// <param name="name">The name of the setting to read (case-insensitive).</param>
    /// <returns>A string representation of the setting.</returns>
    @Override
    protected String readSetting(String name) {
        if ((CoreUtils.equalsIgnoreCaseNullable(name, "KeyName"))) {
            return Defaults.DEFAULT.asIs(keyName);
        } else if ((CoreUtils.equalsIgnoreCaseNullable(name, "MimeType"))) {
            return Defaults.DEFAULT.asIs(mimeType);
        } else if ((CoreUtils.equalsIgnoreCaseNullable(name, "WriteBOM"))) {
            return Defaults.DEFAULT.formatBoolean(writeBOM);
        } else if ((CoreUtils.equalsIgnoreCaseNullable(name, "TempPath"))) {
            return Defaults.DEFAULT.asIs(tempPath);
        } else {
            return super.readSetting(name);
        }
    }

    protected void saveDocument() {
        try {
            fireIntercept(0, "XMLDecryptor.BeforeSaveDocument.XMLDocument", document);
            // The BOM setting is applied before each save so a later change of WriteBOM takes
            // effect.
            document.setWriteBOM(writeBOM);
            if(!CoreUtils.isNullOrEmpty(outputFileName))
            {
                document.saveToFile(outputFileName, (short) 0, password);
            } else // output to stream
            {
                TElStream stream = null;
                if(outputStream == null)
                {
                    // With no output stream or file, the result is written to memory and read into
                    // outputBytes.
                    stream = new TElMemoryStream();
                }
                else
                {
                    if(CoreUtils.isNullOrEmpty(tempPath))
                    {
                        stream = new TElMemoryStream(null, outputStream);
                    }
                    else
                    {
                        stream = new TElTempFileStream(tempPath, outputStream);
                    }
                }
                try
                {
                    document.saveToStream(stream, (short) 0, password);
                    // Only in the memory case are bytes copied out; with an output stream the data
                    // is already written there.
                    if(outputStream == null)
                    {
                        outputBytes = StreamUtils.readAllBytes(stream);
                    }
                }
                finally
                {
                    stream.close();
                    CoreUtils.ignore(stream);
                }
            }
        }
         catch(Exception tempException)
        {
            StreamUtils.throwWithMessage(tempException, "Failed to save the file");
        }
    }

    /// <summary>
    /// Sets the key material. It is cleared for each element that is decrypted.
    /// </summary>
    public void setKeyMaterial(byte[] value) {
        keyMaterial = ByteArrays.copyOrEmpty(value);
    }

    /// <summary>
    /// Sets the symmetric key.
    /// </summary>
    /// <remarks>
    /// This key is used to decrypt the XML content when the content key is not encrypted.
    /// </remarks>
    public void setSymmetricKey(byte[] value) {
        symmetricKey = ByteArrays.copyOrEmpty(value);
    }

    /// <summary>
    /// Notifies the application that decryption data is needed.
    /// A true result makes a failed decryption attempt final.
    /// </summary>
    protected boolean confirmDecryption() {
        boolean confirmNeeded;
        boolean[] valueArray;
        confirmNeeded = true;
        // Without a listener every failed attempt is final, since the method returns true.
        if ((listener == null)) {
            return true;
        }
        // The event gets a one-element array so the handler can change the value; true means do
        // not retry.
        valueArray = CoreUtils.singletonBooleanArray(confirmNeeded);
        listener.fireDecryptionInfoNeeded(valueArray);
        return CoreUtils.unpackBoolean(valueArray);
    }

    /// <summary>
    /// Gets the name of the file the XML document is loaded from.
    /// </summary>
    public String getInputFileName() {
        return inputFileName;
    }

    /// <summary>
    /// Sets the name of the file the decrypted document is saved to.
    /// </summary>
    public void setOutputFileName(String value) {
        outputFileName = value;
    }

    /// <summary>
    /// Sets the key encryption key.
    /// </summary>
    /// <remarks>
    /// This key is used to decrypt the key that has been used to
    /// encrypt the XML content.
    /// </remarks>
    public void setKeyEncryptionKey(byte[] value) {
        keyEncryptionKey = ByteArrays.copyOrEmpty(value);
    }

    /// <summary>
    /// Gets output file name.
    /// </summary>
    public String getOutputFileName() {
        return outputFileName;
    }

    /// <summary>
    /// Sets the password used when loading and saving the XML document.
    /// </summary>
    public void setPassword(String value) {
        password = value;
    }

    /// <summary>
    /// Gets the stream the XML document is read from.
    /// </summary>
    public InputStream getInputStream() {
        return inputStream;
    }

    /// <summary>
    /// Sets the XPath expression to use to locate the XML element to decrypt.
    /// </summary>
    public void setXpath(String value) {
        xpath = value;
    }

    /// <summary>
    /// Gets the stream the decrypted XML document is written to.
    /// </summary>
    public OutputStream getOutputStream() {
        return outputStream;
    }

    /// <summary>
    /// Gets the input document bytes.
    /// </summary>
    public byte[] getInputBytes() {
        return inputBytes;
    }

    /// <summary>
    /// Gets the decrypted document bytes, filled when neither an output file nor an output stream is set.
    /// </summary>
    public byte[] getOutputBytes() {
        return outputBytes;
    }

    /// <summary>
    /// Gets the key material.
    /// </summary>
    public byte[] getKeyMaterial() {
        return keyMaterial;
    }

    /// <summary>
    /// Gets the password used when loading and saving the XML document.
    /// </summary>
    public String getPassword() {
        return password;
    }

    /// <summary>
    /// Gets the XPath expression to use to locate the XML element to decrypt.
    /// </summary>
    public String getXpath() {
        return xpath;
    }

    /// <summary>
    /// Gets the list set by <see cref="setKeyStore"/>, or null.
    /// </summary>
    public NameValueList getKeyStore() {
        return keyStore;
    }

    /// <summary>
    /// Gets the type of the encrypted data of the last processed element.
    /// </summary>
    public int getEncryptedDataType() {
        // Stored values other than 1 and 2 are reported as 0.
        switch (encryptedDataType) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /// <summary>
    /// Gets the name of the encryption algorithm.
    /// </summary>
    public String getAlgorithmName() {
        return HashAlgorithms.symmetricAlgorithmName(algorithmId);
    }

    /// <summary>
    /// Tells whether the last processed element used an AES-GCM algorithm.
    /// </summary>
    public boolean isGcmMode() {
        return gcmMode;
    }

    /// <summary>
    /// Tells whether the content key of the last processed element was encrypted.
    /// </summary>
    public boolean isEncryptKey() {
        return encryptKey;
    }

    /// <summary>
    /// Gets the way the key to encrypt the content is encrypted.
    /// </summary>
    public int getKeyEncryptionType() {
        // Only 1 is passed through; every other stored value is reported as 0.
        switch (keyEncryptionType) {
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    /// <summary>
    /// Gets the way the symmetric key used to encrypt the data is protected.
    /// </summary>
    public int getKeyTransportMethod() {
        // Only 1 is passed through; every other stored value is reported as 0.
        switch (keyTransportMethod) {
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    /// <summary>
    /// Gets the URI of the key wrap algorithm of the last processed element.
    /// </summary>
    public String getKeyWrapMethodName() {
        return XadesHelper.getAlgorithmUri(keyWrapMethod);
    }

    /// <summary>
    /// Gets the key info of the last processed element.
    /// </summary>
    public X509IdentityList getKeyInfo() {
        return keyInfo;
    }

    /// <summary>
    /// Gets the certificates found in the key info of the last processed element.
    /// </summary>
    public CertificateWrapperList getCertificates() {
        return certificates;
    }

    /// <summary>
    /// Returns the symmetric key set by the caller, which is used to decrypt the XML content
    /// when the content key is not encrypted.
    /// </summary>
    public byte[] getSymmetricKey() {
        return symmetricKey;
    }

    /// <summary>
    /// Gets the certificate used to decrypt an encrypted key.
    /// The returned certificate should not be cleared or destroyed by the caller.
    /// </summary>
    public CertificateWrapper getCertificateStore() {
        return certificateStore;
    }

    /// <summary>
    /// Returns the key encryption key set by the caller, which is to be used to decrypt the key that has been used to encrypt the XML content.
    /// </summary>
    public byte[] getKeyEncryptionKey() {
        return keyEncryptionKey;
    }

    /**
     * Converts setting values to and from their string forms.
     */
    public static class Defaults
        extends BaseSigner.ValueConverter {
        /// <summary>
        /// Singleton DEFAULT converter instance.
        /// </summary>
        public static final Defaults DEFAULT = new Defaults();
        protected Defaults() {
        }
    }

}
