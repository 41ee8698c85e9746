/*
 * Loads an XML document from a file, stream or byte array, builds one TElXMLVerifier per signature
 * element found in it, and checks those signatures on request, optionally resolving their
 * references against separately supplied detached data. The document-facing entry points (verify,
 * the element getters, setInnerXml and setTextContent) wrap their work in
 * beginOperation/endOperation. Their nesting counter updateDepth makes the outermost call load and
 * parse the document, and only an outermost successful edit saves it. loadSignature grows
 * verifiers and signatureList together, so one index selects both a verifier and its settings
 * node. The resolve-reference callback and reference reporting pair each verifier reference with
 * the ownEntries entries whose position equals that index. Listener callbacks can cancel loading,
 * stop a verification or switch chain validation on or off.
 */
package app.signing;

import java.io.InputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XMLSecurity.TElXAdESVerifier;
import obnorix.XMLSecurity.TElXMLKeyInfoHMACData;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;
import obnorix.XMLSecurity.TElXMLReference;
import obnorix.XMLSecurity.TElXMLReferenceList;
import obnorix.XMLSecurity.TElXMLSigner;
import obnorix.XMLSecurity.TElXMLVerifier;
import obnorix.XMLSecurity.TSBXMLResolveReferenceEvent;

/**
 * Verifies the XML signatures (XML-DSig and XAdES) found in a loaded XML
 * document and resolves their references, including detached data.
 */
public class XmlVerifierComponent extends XmlSignerBase implements TSBXMLResolveReferenceEvent.Callback { 

		    /**
		     * Singleton reached through instance; applySetting and readSetting use its asText and
		     * asIs helpers to convert setting values in both directions.
		     */
		    public static class Defaults extends XmlSignerBase.Defaults {
		        public static final Defaults instance = new Defaults();

		        protected Defaults() {
		            super();
		        }
		    }
		    /**
		     * ID attribute name and namespace tried first when a reference URI yields a local ID;
		     * if no element matches, the lookup falls back to the default ID search and then to
		     * "*".
		     */
		    protected String idAttributeName = "";
		    protected String idAttributeNamespaceUri = "";
		    /**
		     * One verifier per loaded signature, in document order; the same index addresses the
		     * matching node in signatureList and the position stored on ownEntries entries.
		     */
		    protected ArrayList verifiers = new ArrayList();
		    /**
		     * Detached data comes from dataFileName, dataStream or dataBytes; verifySignature
		     * rejects a file and a stream set together, and uses dataBytes only when neither is
		     * set.
		     */
		    protected String dataFileName = "";
		    protected InputStream dataStream = null;
		    protected byte[] dataBytes = CoreUtils.emptyBytes();
		    /**
		     * XML, Data or Base64 in any letter case; XML makes the data parse into dataDocument,
		     * the other two load raw bytes, and Base64 also decodes them.
		     */
		    protected String dataType = "XML";
		    /**
		     * Replaced by an empty document when dataType is not XML, so an empty-URI reference
		     * then receives raw bytes instead of a root element.
		     */
		    protected TElXMLDOMDocument dataDocument = new TElXMLDOMDocument();
		    /**
		     * When non-empty, only references whose URI starts with this prefix are resolved
		     * against the detached data, and the main-document pass leaves them out.
		     */
		    protected String detachedResourceUri = "";

		    public XmlVerifierComponent(Object AOwner, Object AInstanceOrOptions) {
		        super(AOwner, AInstanceOrOptions);
		    }

		    /**
		     * cancel is a one-element array so the listener can write to it; a true value after
		     * the event aborts the load with the cancellation error.
		     */
		    protected void markDocumentLoaded() {
		        reportNotification("DocumentLoaded", "");
		        boolean[] cancel = CoreUtils.singletonBooleanArray(false);
		        fireDocumentLoaded(cancel);
		        if (CoreUtils.unpackBoolean(cancel)) {
		            CoreUtils.throwIntError(1048582, "Cancelled by the user");
		        }
		    }

		    /**
		     * Refuses to run while an operation is open. The input is the named file, otherwise
		     * the stream, otherwise inputData. Setting both file and stream is an error, but a
		     * file together with inputData simply uses the file. The output pair is checked here
		     * too, so a bad output setup fails before any parsing.
		     */
		    protected void loadXmlDocument() {
		        if (updateDepth > 0) {
		            CoreUtils.throwIntError(1048579, "Invalid component state");
		        }

		        if ((CoreUtils.isNullOrEmpty(inputFileName)) && (inputStream == null) && (((inputData != null) ? inputData.length : 0) == 0)) {
		            CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
		        }

		        if ((!(CoreUtils.isNullOrEmpty(inputFileName)) && (inputStream != null))) {
		            CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
		        }

		        if ((!(CoreUtils.isNullOrEmpty(inputFileName)) && (!(SBUtils.fileExists(inputFileName))))) {
		            CoreUtils.throwIntError(39845889, "The input file does not exist");
		        }

		        if ((!(CoreUtils.isNullOrEmpty(outputFileName)) && (outputStream != null))) {
		            CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
		        }

		        try {
		            String z = eventPrefix;
		            // The hook name is eventPrefix plus a fixed suffix, or the suffix alone when
		            // the prefix is null; the before and after hooks receive the same document
		            // object.
		            fireIntercept(0, (z != null) ? (z + ".BeforeOpenDocument.XMLDocument") : ".BeforeOpenDocument.XMLDocument", document);
		            if (!(CoreUtils.isNullOrEmpty(inputFileName))) {
		                document.loadFromFile(inputFileName, keyName, normalizeNewLine);
		            } else {
		                TElStream inputStr = null;
		                try {
		                    if (inputStream == null) {
		                        inputStr = StreamUtils.toMemoryStream(inputData);
		                    } else {
		                        // Without tempPath the stream is buffered in memory; with it, a
		                        // temporary file stream under tempPath is used.
		                        if (CoreUtils.isNullOrEmpty(tempPath)) {
		                            inputStr = new TElMemoryStream(inputStream);
		                        } else {
		                            inputStr = new TElTempFileStream(tempPath, inputStream);
		                        }
		                    }
		                    document.loadFromStream(inputStr, keyName, normalizeNewLine);
		                } finally {
		                    if (inputStr != null) {
		                        inputStr.close();
		                        CoreUtils.ignore(inputStr);
		                    }
		                }
		            }
		            z = eventPrefix;
		            fireIntercept(0, (z != null) ? (z + ".AfterLoadDocument.XMLDocument") : ".AfterLoadDocument.XMLDocument", document);			
		            // Trimming runs after the AfterLoadDocument hook, so hooks still see the
		            // untrimmed text nodes.
		            if (stripWhitespace) {
		                XadesHelper.trimTextNodes(document);
		            }
		        } catch (XmlSecurityException ex) {
		            throw ex;
		        } catch (Exception ex) {
		            StreamUtils.throwWithMessage(ex, "Failed to load the file");
		        }
		    }

		    /**
		     * Writes to outputFileName when set; otherwise to outputStream, or, with no stream, to
		     * a memory stream whose bytes become outputData.
		     */
		    protected void saveXmlDocument() {
		        if (updateDepth > 0) {
		            CoreUtils.throwIntError(1048579, "Invalid component state");
		        }

		        if ((!(CoreUtils.isNullOrEmpty(outputFileName)) && (outputStream != null))) {
		            CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
		        }

		        try {
		            // The BOM flag is applied before the hook, so the hook sees the document with
		            // its final save setting.
		            document.setWriteBOM(writeBom);
		            String z = eventPrefix;
		            fireIntercept(0, (z != null) ? (z + ".BeforeSaveDocument.XMLDocument") : ".BeforeSaveDocument.XMLDocument", document);			
		            if (!(CoreUtils.isNullOrEmpty(outputFileName))) {
		                document.saveToFile(outputFileName, (short) 0, keyName);
		            } else {
		                TElStream stream = null;
		                try {
		                    if (outputStream == null) {
		                        stream = new TElMemoryStream();
		                    } else {
		                        if (CoreUtils.isNullOrEmpty(tempPath)) {
		                            stream = new TElMemoryStream(null, outputStream);
		                        } else {
		                            stream = new TElTempFileStream(tempPath, outputStream);
		                        }
		                    }
		                    document.saveToStream(stream, (short) 0, keyName);
		                    if (outputStream == null) {
		                        outputData = StreamUtils.readAllBytes(stream);
		                    }
		                } finally {
		                    if (stream != null) {
		                        stream.close();
		                        CoreUtils.ignore(stream);
		                    }
		                }
		            }
		        } catch (XmlSecurityException ex) {
		            throw ex;
		        } catch (Exception ex) {
		            StreamUtils.throwWithMessage(ex, "Failed to save the file");
		        }
		    }

		    /**
		     * updateDepth is a nesting counter. The document is loaded and parsed only on the
		     * outermost call, and nested calls reuse it.
		     */
		    protected void beginOperation() {
		        // Loading happens before updateDepth is incremented, so a failed outermost load
		        // leaves the counter at zero, and callers, which call beginOperation outside their
		        // try/finally, then skip endOperation.
		        if (updateDepth == 0) {
		            loadXmlDocument();
		            try {
		                loadSignatures();
		                markDocumentLoaded();		
		                // With autoValidate, the freshly loaded signatures are checked at once
		                // without detached data; this happens only on the outermost call.
		                if (autoValidate) {
		                    if (verifiers.getCount() > 0) {
		                        verifyAllSignatures(false);
		                    }
		                }
		            } catch (XmlSecurityException ex) {
		                throw ex;
		            } catch (Exception ex) {
		                StreamUtils.throwWithMessage(ex, "Failed to load the file");
		            }
		        }
		        updateDepth++;
		    }

		    /**
		     * Each verifier's XAdES processor is detached before both are released and the slot is
		     * nulled; an empty list skips the loop and only clear runs.
		     */
		    protected void clearVerifiers() {
		        int i = verifiers.getCount();
		        if (i - 1 >= 0) {

		            int tempForEndI = i;
		            for (int i2 = 0; i2 <= (tempForEndI - 1); i2++) {
		                Object tempVar = verifiers.get(i2);
		                TElXMLVerifier vf = (tempVar instanceof TElXMLVerifier) ? ((TElXMLVerifier) tempVar) : ((TElXMLVerifier) null);				
		                TElXAdESVerifier xp = vf.getXAdESProcessor();				
		                vf.setXAdESProcessor(null);
		                verifiers.set(i2, null);
		                CoreUtils.ignore(xp);
		                CoreUtils.ignore(vf);
		            }

		        }
		        verifiers.clear();
		    }

		    /**
		     * Clears the certificate, CRL, OCSP, signature and timestamp lists, prunes entries and
		     * drops old verifiers, then builds a verifier for each signature element in document
		     * order; selected nodes that are not elements are skipped. validatorSettingsItem is
		     * pointed back at signatureItem, and validating ends false.
		     */
		    protected void loadSignatures() {
		        certIndex.clear();
		        crlIndex.clear();
		        ocspIndex.clear();
		        signatureList.clear();
		        validatorSettingsItem = signatureItem;
		        timestampInfoList.clear();

		        pruneEntries();
		        clearVerifiers();

		        TElXMLNodeSet nodes = XadesHelper.selectSignatureNodes(document);
		        try {
		            if (nodes != null) {
		                int i = nodes.getCount();
		                if (i - 1 >= 0) {

		                    int tempForEndI = i;
		                    for (int i2 = 0; i2 <= (tempForEndI - 1); i2++) {
		                        TElXMLDOMNode n = nodes.getNode(i2);
		                        if (n instanceof TElXMLDOMElement) {
		                            loadSignature((n instanceof TElXMLDOMElement) ? ((TElXMLDOMElement) n) : ((TElXMLDOMElement) null));
		                        }
		                    }

		                }
		            }
		        } finally {
		            // The node set is released even if a loadSignature call throws.
		            CoreUtils.ignore(nodes);
		        }

		        validating = false;
		        reportNotification("SignaturesLoaded", "");
		    }

		    /**
		     * Parses detached XML into dataDocument from dataFileName, else dataStream, else
		     * dataBytes, with the same buffering, hooks and whitespace trimming as the main
		     * document but with DataDocument hook names.
		     */
		    protected void loadDataDocument() {
		        try {
		            String z = eventPrefix;
		            fireIntercept(0, (z != null) ? (z + ".BeforeLoadDocument.DataDocument") : ".BeforeLoadDocument.DataDocument", dataDocument);
		            if (!(CoreUtils.isNullOrEmpty(dataFileName))) {
		                dataDocument.loadFromFile(dataFileName, keyName, normalizeNewLine);
		            } else {
		                TElStream inputStr = null;
		                try {
		                    if (dataStream == null) {
		                        inputStr = StreamUtils.toMemoryStream(dataBytes);
		                    } else {
		                        if (CoreUtils.isNullOrEmpty(tempPath)) {
		                            inputStr = new TElMemoryStream(dataStream);
		                        } else {
		                            inputStr = new TElTempFileStream(tempPath, dataStream);
		                        }
		                    }
		                    dataDocument.loadFromStream(inputStr, keyName, normalizeNewLine);
		                } finally {
		                    if (inputStr != null) {
		                        inputStr.close();
		                        CoreUtils.ignore(inputStr);
		                    }
		                }
		            }
		            z = eventPrefix;
		            fireIntercept(0, (z != null) ? (z + ".AfterLoadDocument.DataDocument") : ".AfterLoadDocument.DataDocument", dataDocument);
		            if (stripWhitespace) {
		                XadesHelper.trimTextNodes(dataDocument);
		            }
		        } catch (XmlSecurityException ex) {
		            throw ex;
		        } catch (Exception ex) {
		            StreamUtils.throwWithMessage(ex, "Failed to load data");
		        }
		    }

		    /**
		     * Reads raw detached bytes from dataFileName or dataStream; with neither set, the
		     * existing dataBytes are kept. Base64 decoding then runs on whichever bytes are
		     * present, so a Base64 source holds the encoded text.
		     */
		    protected void loadDataBytes() {
		        try {
		            if (!(CoreUtils.isNullOrEmpty(dataFileName))) {
		                TElStream fs = StreamUtils.openStreamRead(dataFileName);
		                try {
		                    dataBytes = StreamUtils.readAllBytes(fs);
		                } finally {
		                    fs.close();
		                    CoreUtils.ignore(fs);
		                }
		            } else if (dataStream != null) {
		                dataBytes = StreamUtils.readAllBytes((CoreUtils.isNullOrEmpty(tempPath)) ? (new TElMemoryStream(dataStream)) : (new TElTempFileStream(tempPath, dataStream)));
		            }

		            if (SBStrUtils.stringEquals(dataType, "base64", true)) {
		                dataBytes = SBEncoding.base64DecodeBinary(dataBytes);
		            }
		        } catch (XmlSecurityException ex) {
		            throw ex;
		        } catch (Exception ex) {
		            StreamUtils.throwWithMessage(ex, "Failed to load the file");
		        }
		    }

		    /**
		     * The default value XML matches too, because the comparison ignores case.
		     */
		    protected boolean isXmlDataType() {
		        return SBStrUtils.stringEquals(dataType, "xml", true);
		    }

		    /**
		     * Maps the compliance flags that loadSignature stored on the current
		     * validatorSettingsItem to a name: 0 gives XML-DSig, 1 EBICS, 2 EBICS_H3, 3 EBICS_H4,
		     * 4 EBICS_H5, and any other value XML-DSig. verifySignature points the item at the
		     * signature being checked; other paths reset it to signatureItem.
		     */
		    protected String getSignatureStandard() {
		    	short fl = ((XPathFilterNode) (validatorSettingsItem)).flags;
		    	String ret = "XML-DSig";
		        if (fl == 0) {
		        	ret = "XML-DSig";
		        } else if (fl == 1) {
		        	ret = "EBICS";
		        } else if (fl == 2) {
		        	ret = "EBICS_H3";
		        } else if (fl == 3) {
		        	ret = "EBICS_H4";
		        } else if (fl == 4) {
		        	ret = "EBICS_H5";
		        } else {
		            switch (fl) {
		                case 1:
		                	ret = "EBICS";
		                    break;
		                case 2:
		                	ret = "EBICS_H3";
		                    break;
		                case 3:
		                	ret = "EBICS_H4";
		                    break;
		                case 4:
		                	ret = "EBICS_H5";
		                    break;
		            }
		        }
		        return ret;	
		    }

		    public String getDataFileName() {
		        return dataFileName;
		    }

		    public InputStream getDataStream() {
		        return dataStream;
		    }

		    public byte[] getDataBytes() {
		        return dataBytes;
		    }

		    /**
		     * Reverse of setDataType: Data gives 1, Base64 gives 2, and XML or anything else gives
		     * 0.
		     */
		    public int getDataTypeCode() {
		        int Result;
		        if (SBStrUtils.stringEquals(dataType, "data", true)) {
		            Result = 1;
		        } else if (SBStrUtils.stringEquals(dataType, "base64", true)) {
		            Result = 2;
		        } else {
		            Result = 0;
		        }
		        return Result;
		    }

		    public String getDetachedResourceUri() {
		        return detachedResourceUri;
		    }

		    /**
		     * signatureList is built by createConfigRoot, which here returns a
		     * XadesSignatureSettingsList, so the cast matches.
		     */
		    public XadesSignatureSettingsList getXmlSignatureList() {
		        return (XadesSignatureSettingsList) signatureList;
		    }

		    /**
		     * Sent only when a listener is set; index is the matching ownEntries position, or -1
		     * when none matched.
		     */
		    protected void notifyReferenceValidated(int index, /* string */String id, /* string */String uri, /* string */String refType, boolean valid) {
		        if (signatureListener != null) {
		            XmlSignatureEventListener tempVar = signatureListener;
		            (((tempVar instanceof DocumentEvents) ? ((DocumentEvents) tempVar) : ((DocumentEvents) null))).fireReferenceValidated(index, id, uri, refType, valid);
		        }
		    }

		    /**
		     * Checks one signature in stages: find the signer certificate, report it, optionally
		     * resolve references against detached data, resolve the rest against the main
		     * document, then validate the signature value, the references, the XAdES data and the
		     * chain. The result is kept in validationMode: 0 for a valid signature, 2 invalid, 4
		     * when validation threw, 5 when a reference fails, and 1 or 3 when the listener stops
		     * before validation. beginOperation must have filled verifiers first.
		     */
		    protected void verifySignature(int index, boolean verifyData) {
		        boolean bCancel;
		        Object tempVar = verifiers.get(index);
		        TElXMLVerifier verifier = (tempVar instanceof TElXMLVerifier) ? ((TElXMLVerifier) tempVar) : ((TElXMLVerifier) null);		
		        TElXAdESVerifier xp = verifier.getXAdESProcessor();		
		        validatorSettingsItem = signatureList.getSignatureConfig(index);
		        XPathFilterNode item = ((XPathFilterList) signatureList).getNode(index);
		        // Earlier results on the node are cleared so a repeated check starts fresh.
		        item.resetValidity();

		        TElX509Certificate sgn = null;
		        CertificateWrapper cert = null;
		        
		        // A signer certificate reported by an enabled XAdES processor is located in
		        // certIndex, and the index found selects the wrapper used later.
		        if (((verifier.getXAdESProcessor() != null) && (verifier.getXAdESProcessor() instanceof TElXAdESVerifier)) && (verifier.getXAdESProcessor().getIsEnabled())) {
		            sgn = verifier.getXAdESProcessor().getSignerCertificate();
		            if (sgn != null) {
		                item.signatureCount = findCertificateIndex(sgn);
		                cert = certIndex.getCertificateAt(item.signatureCount);
		            }
		        }
		        
		    	// Only the first X509 KeyInfo item is used; the loop stops at it.
		    	int c = verifier.getSignature().getKeyInfo().getCount();
		    	TElXMLKeyInfoX509Data ki = null;
		    	if (c - 1 >= 0) {
		    	    int tempForEndI = c;
		    		for (int i2 = 0; i2 <= (tempForEndI - 1); i2++) {		    			
		                if (verifier.getSignature().getKeyInfo().getItem(i2) instanceof TElXMLKeyInfoX509Data) {
		                    ki = (verifier.getSignature().getKeyInfo().getItem(i2) instanceof TElXMLKeyInfoX509Data) ? ((TElXMLKeyInfoX509Data) (verifier.getSignature().getKeyInfo().getItem(i2))) : ((TElXMLKeyInfoX509Data) null);
		                    break;
		                }		                
		            }		                		                   
		    	}
		    	
		        // KeyInfo is consulted only when XAdES gave no wrapper: an embedded certificate
		        // wins, else the certificate at the index of the storage's first chain, else the
		        // storage's first certificate.
		        if ((ki != null) && (cert == null)) {
		            if (ki.getCertificate() != null) {
		                sgn = ki.getCertificate();
		            } else if ((ki.getCertStorage() != null) && (ki.getCertStorage().getCount() > 0)) {
		                if (ki.getCertStorage().getChainCount() > 0) {
		                    sgn = ki.getCertStorage().getCertificate(ki.getCertStorage().getChain(0));
		                } else {
		                    sgn = ki.getCertStorage().getCertificate(0);
		                }
		            }
		            
		            // a certificate with one of these key algorithms is used as is; otherwise it is looked up by issuer/serial or SKI
		            if ((sgn != null) && ((sgn.getPublicKeyAlgorithm() == 0) || (sgn.getPublicKeyAlgorithm() == 12) || 
		            			(sgn.getPublicKeyAlgorithm() == 11) || (sgn.getPublicKeyAlgorithm() == 4) 
		            			|| ((sgn.getPublicKeyAlgorithm() == 23) || (sgn.getPublicKeyAlgorithm() == 25) || (sgn.getPublicKeyAlgorithm() == 24) 
		            					|| (sgn.getPublicKeyAlgorithm() == 26) || (sgn.getPublicKeyAlgorithm() == 21)))) {		            		
		                item.signatureCount = findCertificateIndex(sgn);
						cert = certIndex.getCertificateAt(item.signatureCount);
		            } else {
		    	        // Without a usable embedded certificate, the first issuer/serial pair, or
		    	        // else the first SKI, is searched for in timestampCertStorage after
		    	        // loadTimestampStorage fills it, and the index found picks the wrapper
		    	        // from timestampCertificates.
		    	        int idx;
		                TElCertificateLookup Lookup = new TElCertificateLookup(null);
		                try {		                	
		                    if (ki.getIssuerSerialCount() > 0) {
		                        Lookup.setCriteria(1025);
		                        Lookup.getIssuerRDN().assign(ki.getIssuerRDN(0));		                        
		                        Lookup.setSerialNumber(SBBufferUtils.cloneArray(ki.getSerialNumber(0)));
		                        Lookup.setOptions((short)(1|2));
		                        loadTimestampStorage();
		                        idx = timestampCertStorage.findFirst(Lookup);
		                        cert = timestampCertificates.getCertificateAt(idx);
		                    } else if (ki.getSKICount() > 0) {
		                        Lookup.setCriteria(0x80);
		                        Lookup.setSubjectKeyIdentifier(SBBufferUtils.cloneArray(ki.getSKI(0)));
		                        Lookup.setOptions((short)(1|2));
		                        loadTimestampStorage();
		                        idx = timestampCertStorage.findFirst(Lookup);
		                        cert = timestampCertificates.getCertificateAt(idx);
		                    }
		                } finally {
		                    CoreUtils.ignore(Lookup);
		                }		    	        
		            }
		        }
		        
		        // The wrapper's subject DN, issuer DN, serial number and subject key id are stored
		        // on the item, where the listener calls and later reports read them.
		        if (cert != null) {		        	
		            item.signatureAlgorithm = cert.getSubjectDn();
		            item.signerName = cert.getIssuerDn();
		            item.signerCertificate = cert.getSerialNumber();
		            item.signedData = cert.getSubjectKeyId();
		        }		        

		        // Chain validation starts on only when a XAdES processor exists; the listener can
		        // change it through vct.
		        boolean ChainValidation = verifier.getXAdESProcessor() != null;

		        bCancel = false;
		        // cancel starts true and the code goes on only while it stays true; a handler that
		        // sets it false gets mode 1 or 3 below, and nothing is loaded or validated.
		        boolean[] cancel = CoreUtils.singletonBooleanArray(true);
		        boolean[] vct = CoreUtils.singletonBooleanArray(ChainValidation);
		        // With no certificate found, the listener gets what KeyInfo identifies: issuer DN
		        // and serial, else SKI, else empty values, always with the found flag false.
		        if (cert != null) {
		            reportSignatureFound(index, item.getSignerName(), item.getSignerCertificate(), item.getSignedData(), cert != null, cancel, vct);
		        } else if (ki == null) {
		            reportSignatureFound(index, "", SBUtils.emptyArray(), SBUtils.emptyArray(), false, cancel, vct);
		        } else if (ki.getIssuerSerialCount() > 0) {
		            reportSignatureFound(index, ki.getIssuerRDN(0).saveToDNString(), ki.getSerialNumber(0), SBUtils.emptyArray(), false, cancel, vct);
		        } else if (ki.getSKICount() > 0) {
		            reportSignatureFound(index, "", SBUtils.emptyArray(), ki.getSKI(0), false, cancel, vct);
		        } else {
		            reportSignatureFound(index, "", SBUtils.emptyArray(), SBUtils.emptyArray(), false, cancel, vct);
		        }
		        
		        bCancel = CoreUtils.unpackBoolean(cancel);
		        ChainValidation = CoreUtils.unpackBoolean(vct);		        

		        if (!bCancel) {
		            if (cert == null) {
		                item.validationMode = 3;
		            } else {
		                item.validationMode = 1;
		            }		        	

		            return;
		        }

		        // Detached data needs at least one source, and not both a file and a stream; a
		        // named file must exist.
		        if (verifyData) {
		            if ((CoreUtils.isNullOrEmpty(dataFileName)) && (dataStream == null) && (((dataBytes != null) ? dataBytes.length : 0) == 0)) {
		                CoreUtils.throwIntError(1048578, "Neither data filename nor a data stream have been provided");
		            }

		            if ((!(CoreUtils.isNullOrEmpty(dataFileName)) && (dataStream != null))) {
		                CoreUtils.throwIntError(1048578, "Either data filename or data stream should be specified, but not both");
		            }

		            if ((!(CoreUtils.isNullOrEmpty(dataFileName)) && (!(SBUtils.fileExists(dataFileName))))) {
		                CoreUtils.throwIntError(39845890, "Data file does not exist");
		            }

		            // XML data is parsed. Otherwise dataDocument is replaced by an empty document,
		            // so the empty-URI case below falls back to raw bytes, which are re-read only
		            // when a file or stream is set.
		            if (isXmlDataType()) {
		                loadDataDocument();
		            } else {
		                CoreUtils.ignore(dataDocument);
		                dataDocument = new TElXMLDOMDocument();
		                if ((!(CoreUtils.isNullOrEmpty(dataFileName))) || (dataStream != null)) {
		                    loadDataBytes();
		                }
		            }

		            int refCount = verifier.getReferences().getCount();
		            if (refCount - 1 >= 0) {

		                for (int i3 = 0; i3 <= (refCount - 1); i3++) {
		                    TElXMLReference x = verifier.getReferences().getReference(i3);
		                    // A reference is skipped when the library already resolved it, except
		                    // an empty-URI reference of a signature that is the document's root
		                    // element while no prefix is set, which is pointed at the data
		                    // instead. With a prefix set, references not starting with it are
		                    // skipped too.
		                    if (((x.isURIResolved()) && !(((verifier.getSignature().getXMLElement().getParentNode() instanceof TElXMLDOMDocument) && (CoreUtils.isNullOrEmpty(detachedResourceUri))) && (CoreUtils.isNullOrEmpty(x.getURI()))))
		                            || ((!(CoreUtils.isNullOrEmpty(detachedResourceUri))) && (!(SBStrUtils.stringStartsWith(x.getURI(), detachedResourceUri))))) {
		                        continue;
		                    }

		                    // With a prefix, stringSubstring takes the part of the URI after it,
		                    // using the prefix length; otherwise the whole URI is used.
		                    String curUri = null;
		                    if (!(CoreUtils.isNullOrEmpty(detachedResourceUri))) {
		                        curUri = SBStrUtils.stringSubstring(x.getURI(), detachedResourceUri.length() + 1, x.getURI().length() - detachedResourceUri.length());
		                    } else {
		                        curUri = x.getURI();
		                    }


		                    // An empty URI means the whole data: the root element of parsed XML,
		                    // or a copy of the raw bytes when no root element exists.
		                    if (SBStrUtils.stringIsEmpty(curUri)) {
		                        if (dataDocument.getDocumentElement() != null) {
		                            x.setURINode(dataDocument.getDocumentElement());
		                        } else {
		                            x.setURIData(SBBufferUtils.cloneArray(dataBytes));
		                        }
		                    } else {
		                        // For a URI that yields a local ID, the element is searched with
		                        // the configured ID attribute, then with the default search, then
		                        // with "*"; a URI without a local ID stays unresolved here.
		                        String[] _localId = CoreUtils.singletonStringArray("");
		                        if (SBXMLUtils.extractIdFromLocalURI(curUri, _localId)) {
		                            String localId = CoreUtils.unpackString(_localId);
		                            x.setURINode(SBXMLUtils.findElementById(dataDocument.getDocumentElement(), localId, idAttributeName, idAttributeNamespaceUri));
		                             if (x.getURINode() == null) {
		                                 x.setURINode(SBXMLUtils.findElementById(dataDocument.getDocumentElement(), localId));
		                                 if (x.getURINode() == null) {
		                                     x.setURINode(SBXMLUtils.findElementById(dataDocument.getDocumentElement(), localId, "*"));
		                                 }
		                             }
		                        }		                        
		                    }

		                }

		            }
		        }

		        // Second pass: references still unresolved are resolved against the main document
		        // in the same way, an empty URI meaning its root element. Prefixed references are
		        // left out of this pass only when verifyData is set.
		        c = verifier.getReferences().getCount();
		        if (c - 1 >= 0) {

		            for (int i2 = 0; i2 <= (c - 1); i2++) {
		                TElXMLReference x = verifier.getReferences().getReference(i2);
		                if ((x.isURIResolved()) || ((verifyData) && ((!(CoreUtils.isNullOrEmpty(detachedResourceUri)) && (SBStrUtils.stringStartsWith(x.getURI(), detachedResourceUri)))))) {
		                    continue;
		                }

		                String curUri = x.getURI();
		                if (SBStrUtils.stringIsEmpty(curUri)) {
		                    x.setURINode(document.getDocumentElement());
		                } else {
		                    String[] _loc_id = CoreUtils.singletonStringArray("");
		                    if (SBXMLUtils.extractIdFromLocalURI(curUri, _loc_id)) {
		                        String loc_id = CoreUtils.unpackString(_loc_id);
		                        x.setURINode(SBXMLUtils.findElementById(document.getDocumentElement(), loc_id, idAttributeName, idAttributeNamespaceUri));
		                        if (x.getURINode() == null) {
		                            x.setURINode(SBXMLUtils.findElementById(document.getDocumentElement(), loc_id));
		                            if (x.getURINode() == null) {
		                                x.setURINode(SBXMLUtils.findElementById(document.getDocumentElement(), loc_id, "*"));
		                            }
		                        }
		                    }		                    
		                }
		            }

		        }

		        // Bytes read from a file or stream are dropped afterwards, so the next
		        // verification reads the source again; bytes set directly are kept.
		        if ((verifyData) && (!(CoreUtils.isNullOrEmpty(dataFileName)) || (dataStream != null))) {
		            dataBytes = CoreUtils.emptyBytes();
		        }

		        if (!bCancel) {
		            item.validationMode = 1;
		            return;
		        }

		        TElMemoryCertStorage st = null;
		        TElXMLKeyInfoHMACData ph = null;
		        // For signature method type 1, key data built from a copy of hmacKey is attached
		        // for this validation only.
		        if (verifier.getSignatureMethodType() == 1) {
		            ph = new TElXMLKeyInfoHMACData(true);
		            ph.getKey().setKey(SBBufferUtils.cloneArray(hmacKey));
		            verifier.setKeyData(ph);
		        }

		        // The signature is tried first against a storage holding only sgn, then, if that
		        // fails or sgn is null, against timestampCertStorage; any throw during validation
		        // gives mode 4.
		        try {
		            String z = eventPrefix;
		            fireIntercept(0, (z != null) ? (z + ".BeforeValidateSignature.XMLVerifier") : ".BeforeValidateSignature.XMLVerifier", verifier);
		            
		            boolean signatureValid = false;
		            if (sgn != null) {
		                st = new TElMemoryCertStorage(null);
		                try {
		                    st.add(sgn, false);
		                    signatureValid = verifier.validateSignature(st);
		                } finally {
		                    CoreUtils.ignore(st);
		                }
		            }

		            if (!signatureValid) {
		                loadTimestampStorage();
		                signatureValid = verifier.validateSignature(timestampCertStorage);
		            }

		            if (signatureValid) {
		                item.validationMode = 0;
		            } else {
		                item.validationMode = 2;
		            }
		        } catch (Throwable e) {
		            item.validationMode = 4;		        	
		        }

		        // The HMAC key data is detached again so it does not stay on the verifier between
		        // checks.
		        if (verifier.getSignatureMethodType() == 1) {
		            verifier.setKeyData(null);
		            CoreUtils.ignore(ph);
		        }

		        // Signer details are filled from the verifier whatever the validation outcome.
		        fillSignerInfo(item, verifier.getSignerCertificate());

		        // References are checked only after a valid signature value. Null references are
		        // skipped without using up an ownEntries entry.
		        if (item.validationMode == 0) {
		            String z = eventPrefix;
		            fireIntercept(0, (z != null) ? (z + ".BeforeValidateReference.XMLVerifier") : ".BeforeValidateReference.XMLVerifier", verifier);
		            int refCount = verifier.getReferences().getCount();
		            if (refCount - 1 >= 0) {

		                // i2 carries across iterations: with ownEntries positions [0,1,0,1] and
		                // index 1, the first reference maps to entry 1, the second to entry 3, and
		                // a third finds none and reports -1.
		                int i2 = -1;
		                for (int i3 = 0; i3 <= (refCount - 1); i3++) {
		                    if (verifier.getReferences().getReference(i3) != null) {
		                        // next own reference entry that belongs to this signature
		                        do {
		                            i2++;
		                        } while (i2 < ownEntries.count() && ownEntries.getParam(i2).getPosition() != index);
		                        if (i2 >= ownEntries.count()) {
		                        	i2 = -1;
		                        }

		                        boolean valid = verifier.validateReference(verifier.getReferences().getReference(i3));		                    	
		                        notifyReferenceValidated(i2, verifier.getReferences().getReference(i3).getID(), verifier.getReferences().getReference(i3).getURI(), 
		                        		verifier.getReferences().getReference(i3).getRefType(), valid);
		                        // One failed reference sets mode 5, but the loop goes on so that
		                        // each remaining reference is still validated and reported.
		                        if (!valid) {
		                            item.validationMode = 5;
		                        }		                    	
		                    }		                
		                }

		            }
		        }

		        // With a XAdES processor, its results are copied only after a valid signature, and
		        // a XAdES signature whose check returns false drops to mode 2; without a
		        // processor, copyVerifierResult still runs.
		        if (xp != null) {
		            String z = eventPrefix;
		            fireIntercept(0, (z != null) ? (z + ".AfterPrepareVerifier.XAdESVerifier") : ".AfterPrepareVerifier.XAdESVerifier", xp);
		            if (item.validationMode == 0) {
		                copyVerifierResult(xp, item);
		                if (item.getXAdES()) {
		                    if (!verifySignature(xp, index, item, false, false)) {
		                        item.validationMode = 2;
		                    }
		                }
		            }
		        } else {
		            copyVerifierResult(xp, item);
		        }

		        // The listener receives the final mode after the XAdES step.
		        reportSignatureValidated(index, item.getSignerName(), item.getSignerCertificate(), item.getSignedData(), item.validationMode);
		        if (item.validationMode == 0) {
		            // When eventPrefix is exactly XMLVerifier, chain validation raises an error,
		            // after the result has already been reported.
		            if (ChainValidation && (eventPrefix != null) && (eventPrefix.equals("XMLVerifier"))) {
		                CoreUtils.throwIntError(1048578, "Certificate chain validation is not supported");
		            }

		            // XAdES signatures get the full check with chain storages loaded and always
		            // cleared afterwards; plain signatures with chain validation have their signer
		            // certificate checked against the certificates extracted from KeyInfo.
		            if (item.getXAdES()) {
		                String z = eventPrefix;
		                fireIntercept(0, (z != null) ? (z + ".BeforeVerifyXAdES.XMLVerifier") : ".BeforeVerifyXAdES.XMLVerifier", verifier);				    
		                z = eventPrefix;
		                fireIntercept(0, (z != null) ? (z + ".BeforeVerifyXAdES.XAdESVerifier") : ".BeforeVerifyXAdES.XAdESVerifier", xp);				    
		                loadChainStorages();
		                try {
		                    verifySignature(xp, index, item, ChainValidation, true);
		                } finally {
		                    clearStorages();
		                }
		            } else if (ChainValidation) {
		                loadChainStorages();
		                TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
		                try {
		                    verifier.getSignature().getKeyInfo().extractAllCertificates(certStorage);
		                    validateCertificate(index, item, verifier.getSignerCertificate(), certStorage);
		                } finally {
		                    CoreUtils.ignore(certStorage);
		                    clearStorages();
		                }
		            }
		        }

		        // validating is cleared only when both validationMode and validity are non-zero.
		        if ((item.validationMode != 0) && (item.validity != 0)) {
		            validating = false;
		        }
		    }

		    public void applySignatureInput(InputStream value) {
		        this.dataStream = value;
		    }

		    /**
		     * Keys match in any case. DataType goes through setDataTypeName, so unknown names
		     * become XML; all other keys go to the base class.
		     */
		    @Override
		    protected void applySetting(/* string */String key, /* string */String value) {
		        if (CoreUtils.equalsIgnoreCaseNullable(key, "IDAttributeName")) {
		            idAttributeName = Defaults.instance.asText(value);
		        } else if (CoreUtils.equalsIgnoreCaseNullable(key, "IDAttributeNamespaceURI")) {
		            idAttributeNamespaceUri = Defaults.instance.asText(value);
		        } else if (CoreUtils.equalsIgnoreCaseNullable(key, "DetachedResourceURI")) {
		            detachedResourceUri = Defaults.instance.asText(value);
		        } else if (CoreUtils.equalsIgnoreCaseNullable(key, "DataType")) {
		            setDataTypeName(Defaults.instance.asText(value));
		        } else {
		            super.applySetting(key, value);
		        }
		    }

		    /**
		     * Each verifier's resolve-reference event is routed back to
		     * tsbxmlResolveReferenceEventCallback on this component.
		     */
		    protected void attachResolver(TElXMLVerifier re) {
		        re.setOnResolveReference(new TSBXMLResolveReferenceEvent(this));
		    }

		    public void setDataBytes(byte[] value) {
		        this.dataBytes = CoreUtils.copyOfBytes(value);
		    }

		    /**
		     * The listener receives the same array, so its write reaches markDocumentLoaded.
		     */
		    protected void fireDocumentLoaded(boolean[] cancel) {
		        if (signatureListener != null) {
		            XmlSignatureEventListener tempVar = signatureListener;
		            (((tempVar instanceof DocumentEvents) ? ((DocumentEvents) tempVar) : ((DocumentEvents) null))).fireDocumentLoaded(cancel);
		        }
		    }

		    /**
		     * Mirror of applySetting for the same four keys; the other keys come from the base
		     * class.
		     */
		    @Override
		    protected /* string */String readSetting(/* string */String key) {
		        /* string */String Result = null;
		        if (CoreUtils.equalsIgnoreCaseNullable(key, "IDAttributeName")) {
		            Result = Defaults.instance.asIs(idAttributeName);
		        } else if (CoreUtils.equalsIgnoreCaseNullable(key, "IDAttributeNamespaceURI")) {
		            Result = Defaults.instance.asIs(idAttributeNamespaceUri);
		        } else if (CoreUtils.equalsIgnoreCaseNullable(key, "DetachedResourceURI")) {
		            Result = Defaults.instance.asIs(detachedResourceUri);
		        } else if (CoreUtils.equalsIgnoreCaseNullable(key, "DataType")) {
		            Result = Defaults.instance.asIs(dataType);
		        } else {
		            Result = super.readSetting(key);
		        }
		        return Result;
		    }

		    /**
		     * validatorSettingsItem is restored before endOperation, even when verification throws.
		     */
		    public void verify(int index, boolean verifyData) {
		        // endOperation(false) never saves, so verify leaves outputData empty.
		        outputData = CoreUtils.emptyBytes();
		        try {
		            beginOperation();
		            try {
		                verifySignature(index, verifyData);
		            } finally {
		                validatorSettingsItem = signatureItem;
		                endOperation(false);
		            }
		        } catch (XmlSecurityException ex) {
		            throw ex;
		        } catch (Exception ex) {
		            StreamUtils.throwWithMessage(ex, "Operation failed");
		        }
		    }

		    /**
		     * The verifier is added before loading, so vid is its index; load failures are
		     * rewrapped. The new node records the signature path, references tagged with vid,
		     * objects, compliance flags and a filter type: 2 when signature-type bit 2 is set,
		     * else 1 for bit 1, else 4. XAdES results, timestamps and times are copied when a
		     * processor exists. The node is released if any step throws; otherwise it is appended
		     * after the verifier, so both lists grow together.
		     */
		    protected void loadSignature(TElXMLDOMElement sgn) {
		        TElXMLVerifier verifier = new TElXMLVerifier(null);
		        
		        int vid = verifiers.add_2(verifier);
		        try {
		            attachResolver(verifier);
		            verifier.load(sgn);
		        } catch (Exception e) {
		            StreamUtils.throwWithMessage(e, "Failed to load signature data");
		        }
		        
		        XPathFilterNode sl = new SimpleNode();
		        try {
		            sl.setXPath(XadesHelper.getNodePath(sgn, ownRefs));		
		            copyXmlVerifierResult(verifier, sl);
		            addReferences(vid, verifier.getReferences());
		            sl.objectList = verifier.getSignature().getObjects();
		            sl.flags = verifier.getSignatureCompliance();
		            sl.setFilterType(0);
		            if ((verifier.getSignatureType() & 2) > 0) {
		                sl.setFilterType(2);
		            } else if ((verifier.getSignatureType() & 1) > 0) {
		                sl.setFilterType(1);		        	
		            } else {
		                sl.setFilterType(4);		        		        		        
		            }

		            TElXAdESVerifier xp = verifier.getXAdESProcessor();		    
		            if (xp != null) {
		                configureCallbacks(xp);
		                copyVerifierResult(xp, sl);
		                storeVerifierMaterial(xp);
		                reportTimestamps(vid, xp);
		                copyVerifierTimes(xp, sl);
		            }
		        } catch (Throwable e) {
		            CoreUtils.ignore(sl);
		            throw e;
		        }
		        
		        signatureList.add(sl);
		    }

		    /**
		     * Saves only when the outermost operation ends with saveDoc true. A call without a
		     * matching beginOperation takes the counter to -1, which is reset to zero.
		     */
		    protected void endOperation(boolean saveDoc) {
		        updateDepth--;
		        if ((updateDepth == 0) && saveDoc) {
		            saveXmlDocument();		        
		        }
		        
		        if (updateDepth < 0) {
		            updateDepth = 0;
		        } 
		    }

		    /**
		     * The index passed on is the ownEntries position chosen by the resolve callback.
		     */
		    protected void reportNotificationAt(int index, /* string */String referenceName) {
		        if (signatureListener != null) {
		            XmlSignatureEventListener tempVar = signatureListener;
		            (((tempVar instanceof DocumentEvents) ? ((DocumentEvents) tempVar) : ((DocumentEvents) null))).fireResolveReference(index, referenceName);
		        }
		    }

		    /**
		     * A fresh validator is created for this run, attached and configured, and set to look
		     * up CRLs by name when no distribution point is present; each signature is then
		     * checked in order. The finally block restores validatorSettingsItem, reattaches the
		     * default validator and drops the instance, even when a check throws midway.
		     * validating stays true unless a check clears it.
		     */
		    protected void verifyAllSignatures(boolean verifyData) {
		        validating = true;
		        certValidator = new TElX509CertificateValidator();
		        try {
		            certificateValidator.attachToValidator(certValidator);
		            configureValidator(certValidator);
		            certValidator.setLookupCRLByNameIfDPNotPresent(true);
		            int c = verifiers.getCount();
		            if (c - 1 >= 0) {

		                for (int i2 = 0; i2 <= (c - 1); i2++) {
		                    verifySignature(i2, verifyData);
		                }

		            }
		        } finally {
		            validatorSettingsItem = signatureItem;		            
		            certificateValidator.attachDefaultValidator(certValidator);		   
		            CoreUtils.ignore(certValidator);
		        	certValidator = null;
		        }		        
		        
		    }

		    /**
		     * The element is found by xPath with ownRefs, and its inner XML is replaced. ok is set
		     * last, so the document is saved only on success. At depth 1 the outermost call saves
		     * on exit; in a nested call (depth above 1) nothing is saved and the signatures are
		     * reloaded from the edited tree instead.
		     */
		    public void setInnerXml(/* string */String xPath, /* string */String value) {
		        outputData = CoreUtils.emptyBytes();
		        try {
		            beginOperation();
		            boolean ok = false;
		            try {
		            	 TElXMLDOMElement e = XadesHelper.findElement(document, xPath, ownRefs);			
						 if (e == null) {
						    CoreUtils.throwIntError(1048580, "Invalid value");
						 }				
						 e.setInnerXML(SBXMLUtils.stringToXMLString(value));
						 if (updateDepth > 1) {
							    loadSignatures();
							 }
						 ok = true;					
            	            
		            } finally {		
		                endOperation(ok);
		            }
		        } catch (XmlSecurityException ex) {
		            throw ex;
		        } catch (Exception ex) {
		            StreamUtils.throwWithMessage(ex, "Operation failed");
		        }
		    }

		    /**
		     * Works like setInnerXml but replaces the element's text content.
		     */
		    public void setTextContent(/* string */String xPath, /* string */String value) {
		        outputData = CoreUtils.emptyBytes();
		        try {
		            beginOperation();
		            boolean ok = false;
		            try {
		            	 TElXMLDOMElement e = XadesHelper.findElement(document, xPath, ownRefs);			
						 if (e == null) {
						    CoreUtils.throwIntError(1048580, "Invalid value");
						 }				
						 e.setTextContent(SBXMLUtils.stringToXMLString(value));
						 if (updateDepth > 1) {
							    loadSignatures();
							 }
						 ok = true;					
		            	
		            } finally {		
		                endOperation(ok);
		            }
		        } catch (XmlSecurityException ex) {
		            throw ex;
		        } catch (Exception ex) {
		            StreamUtils.throwWithMessage(ex, "Operation failed");
		        }
		    }

		    /**
		     * Re-copies XAdES results for one signature. Timestamp entries for that index are
		     * removed from the end backwards, so a removal never shifts an entry not yet visited,
		     * and then they are reported again.
		     */
		    protected void refreshSignature(int index) {
		        if (index < 0 || index >= verifiers.getCount()) {
		            CoreUtils.throwError("Index out of bounds");
		        }

		        Object tempVar = verifiers.get(index);
		        TElXMLVerifier ver = (tempVar instanceof TElXMLVerifier) ? ((TElXMLVerifier) tempVar) : ((TElXMLVerifier) null);
		        TElXAdESVerifier xp = ver.getXAdESProcessor();
		        if (xp != null) {
		            SimpleNode item = getXmlSignatureList().getItem(index);
		            copyVerifierResult(xp, item);
		            storeVerifierMaterial(xp);		    
		            for (int I = timestampInfoList.count() - 1 ; I >= 0; I--) {
		                if (timestampInfoList.getItem(I).getLookupIndex() == index) {
		                    timestampInfoList.removeAndRelease(I);
		                }
		            }
		            reportTimestamps(index, xp);
		            copyVerifierTimes(xp, item);
		        }		    	
		    }

		    /**
		     * 1 gives Data, 2 gives Base64, and any other value gives XML.
		     */
		    public void setDataType(int value) {
		        this.dataType = value == 1 ? "Data" : value == 2 ? "Base64" : "XML";
		    }

		    @Override
		    protected SignatureConfigList createConfigRoot() {
		        return new XadesSignatureSettingsList();		    	
		    }

		    /**
		     * Accepts xml, data or base64 in any case and keeps the caller's spelling; anything
		     * else becomes XML.
		     */
		    protected void setDataTypeName(/* string */String value) {
		        this.dataType = (((SBStrUtils.stringEquals(value, "xml", true)) || (SBStrUtils.stringEquals(value, "data", true)) || (SBStrUtils.stringEquals(value, "base64", true))) ? value : "XML");
		    }

		    public void setDataFileName(/* string */String value) {
		        this.dataFileName = value;
		    }

		    public void setDetachedResourceUri(/* string */String value) {
		        this.detachedResourceUri = value;
		    }

		    /**
		     * Read-only: the operation ends with endOperation(false), so nothing is saved; a
		     * missing element raises the invalid-value error.
		     */
		    public /* string */String getElementOuterXml(/* string */String xPath) {
		        /* string */String result = null;
		        outputData = CoreUtils.emptyBytes();
		        try {
		            beginOperation();
		            try {
		            	 TElXMLDOMNode e = XadesHelper.findElement(document, xPath, ownRefs);
						 if (e==null) {
						    CoreUtils.throwIntError(1048580, "Invalid value");
						 }
						 result = SBXMLUtils.xmlStringToString(e.getOuterXML());
            	            
		            } finally {		
		                endOperation(false);
		            }
		        } catch (XmlSecurityException ex) {
		            throw ex;
		        } catch (Exception ex) {
		            StreamUtils.throwWithMessage(ex, "Operation failed");
		        }
		        return result;
		    }
			
			/**
			 * Binds a reference being resolved to its ownEntries entry: the sender's index in
			 * verifiers and the reference's position in the sender's list select the matching
			 * entry, which then supplies an element found by label, raw URI data or the
			 * empty-URI-data flag.
			 */
			@Override
			public final void tsbxmlResolveReferenceEventCallback(TObject sender, /* string */String referenceName, TElXMLReference reference) {
				int sby = -1;
		        int se = -1;
		        TElXMLReferenceList rl;

		        // A signer sender leaves se at -1. For a verifier, se is its index in verifiers,
		        // matched by identity, and stays -1 if none matches.
		        if (sender instanceof TElXMLSigner) {
		            rl = ((TElXMLSigner) sender).getReferences();
		        } else {
		            rl = ((TElXMLVerifier) sender).getReferences();
		            int vc = verifiers.getCount();
		            for (int I = 0; I < vc; I++) {
		                if (verifiers.get(I) == sender) {
		                    se = I;
		                    break;
		                }
		            }
		        }

		        // rd is the reference's position in the sender's list, found by identity, or -1
		        // when absent.
		        int rd = -1;
		        int rc = rl.getCount();
		        for (int I = 0; I < rc; I++) {
		            if (rl.getReference(I) == reference) {
		                rd = I;
		                break;
		            }
		        }

		        // the rd-th own reference entry of this signature is the one being resolved
		        XmlReference r = null;
		        // With ownEntries positions [0,1,1], se 1 and rd 1, the scan skips entry 0, counts
		        // rd down at entry 1 and picks entry 2.
		        int sc = ownEntries.count();
		        for (int I = 0; I < sc; I++) {
		            r = ownEntries.getParam(I);
		            if (r.getPosition() == se) {
		                if (rd == 0) {
		                    sby = I;
		                    break;
		                } else {
		                    rd--;
		                }		        	
		            }		                
		        }
		        
		        // With no matching entry, including an rd of -1 that never reaches zero, the
		        // reference is left as it is.
		        if (sby < 0 || sby >= ownEntries.count()) {
		            return;
		        }
		        
		        reportNotificationAt(sby, referenceName);
		        if (sby >= ownEntries.count()) {
		            return;
		        }

		        r = ownEntries.getParam(sby);
		        if (!(CoreUtils.isNullOrEmpty(r.getLabel()))) {
		            // A missing element is an error only for a signer sender; for a verifier, null
		            // is passed on as the URI node.
		            TElXMLDOMElement elem = XadesHelper.findElement(document, r.getLabel(), ownRefs);		
		            if (se < 0 && elem == null) {
		                String label = r.getLabel();
		                CoreUtils.throwIntError(39845896, label != null ? "XML element not found: ".concat(label) : "XML element not found: ");
		            }		            
		            
		            reference.setURINode(elem);
		            // For a signer, an element without an ID gets the entry's URI label as its ID
		            // under the configured attribute name and namespace.
		            if ((se < 0) && (!(CoreUtils.isNullOrEmpty(r.getUriLabel()))) 
		            		&& (CoreUtils.isNullOrEmpty(XadesHelper.getElementId(elem, idAttributeName, idAttributeNamespaceUri)))) {
		                XadesHelper.setElementId(elem, r.getUriLabel(), idAttributeName, idAttributeNamespaceUri);
		            }		                      
		        } else {
		            // Without a label, a copy of non-empty URI data is used, or else a true
		            // empty-URI-data flag is passed on.
		            if (((r.getUriData() != null) ? r.getUriData().length : 0) > 0) {
		                reference.setURIData(SBBufferUtils.cloneArray(r.getUriData()));
		            } else if (r.getReference().getEmptyURIData()) {
		                reference.setEmptyURIData(r.getReference().getEmptyURIData());
		            }
		        }
			}

			/**
			 * Read-only like getElementOuterXml, but returns the element's inner XML.
			 */
			public String getElementInnerXml(/* string */String xPath) {
		        /* string */String result = null;
		        outputData = CoreUtils.emptyBytes();
		        try {
		            beginOperation();
		            try {
		            	 TElXMLDOMElement e = XadesHelper.findElement(document, xPath, ownRefs);
						 if (e==null) {
						    CoreUtils.throwIntError(1048580, "Invalid value");
						 }
						 result = SBXMLUtils.xmlStringToString(e.getInnerXML());
            	            
		            } finally {		
		                endOperation(false);
		            }
		        } catch (XmlSecurityException ex) {
		            throw ex;
		        } catch (Exception ex) {
		            StreamUtils.throwWithMessage(ex, "Operation failed");
		        }
		        return result;
			}

			/**
			 * Read-only like getElementOuterXml, but returns the element's text content.
			 */
			public String getElementText(/* string */String xPath) {
		        /* string */String result = null;
		        outputData = CoreUtils.emptyBytes();
		        try {
		            beginOperation();
		            try {
		            	 TElXMLDOMElement e = XadesHelper.findElement(document, xPath, ownRefs);
						 if (e==null) {
						    CoreUtils.throwIntError(1048580, "Invalid value");
						 }
						 result = SBXMLUtils.xmlStringToString(e.getTextContent());
            	            
		            } finally {		
		                endOperation(false);
		            }
		        } catch (XmlSecurityException ex) {
		            throw ex;
		        } catch (Exception ex) {
		            StreamUtils.throwWithMessage(ex, "Operation failed");
		        }
		        return result;
			}
}
