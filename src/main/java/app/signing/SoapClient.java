/*
 * Sends a SOAP request over HTTP(S) and interprets the reply. It can post a single XML body (send)
 * or a multipart/related request with attachments (sendWithAttachments). Both entry points call
 * reset, then prepareMessage, which turns the input file, stream or byte array into an envelope
 * and wraps plain XML that does not load as SOAP. They then call applyContentType to set headers
 * from the SOAP version, post through the inherited client, and hand the response to processReply.
 * processReply copies the raw reply to the configured output, writes attachments of a multipart
 * reply, checks the HTTP status, and loads the envelope to fill the reply element, the state
 * counter and the fault list that the getters and the Fault* settings read. soapVersion is shared
 * state: the caller can set it, and it is also filled in from the loaded request and reply
 * messages.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.HTTPCommon.EElHTTPSContentError;
import obnorix.HTTPCommon.TElHTTPMultipartReaderList;
import obnorix.HTTPCommon.TElHTTPMultipartWriterList;
import obnorix.HTTPCommon.TElHTTPMultipartWriterPart;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TSBHTTPMultipartMode;
import obnorix.SOAPClient.TElXMLSOAPFault;
import obnorix.XML.SBXMLCore;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XMLSecurity.TElXMLSOAPMessage;

public class SoapClient extends SecureHttpClient {
  /**
   * Request input comes from one of three sources, checked by prepareMessage in this order: a file
   * name, then a stream, then inputBytes. Naming both a file and a stream is rejected, and the
   * output fields follow the same file-or-stream rule.
   */
  private String inputFileName = "";
  private String outputFileName = "";
  private String attachmentInputFileName = "";
  private String attachmentOutputFileName = "";
  private InputStream inputStream = null;
  private OutputStream outputStream = null;
  private InputStream attachmentInputStream = null;
  private OutputStream attachmentOutputStream = null;
  /**
   * Fallback request body, used when neither inputFileName nor inputStream is set.
   */
  private byte[] inputBytes = CoreUtils.emptyBytes();
  /**
   * Filled by processReply with the result of copying the reply to the configured output; reset
   * empties it before each send.
   */
  private byte[] outputBytes = CoreUtils.emptyBytes();
  private byte[] attachmentInputBytes = CoreUtils.emptyBytes();
  private byte[] attachmentOutputBytes = CoreUtils.emptyBytes();
  /**
   * Used both as the encoding when the prepared document is saved and as the charset parameter of
   * the Content-Type header; an empty value drops the parameter.
   */
  private String charset = "utf-8";
  private String contentType = "";
  private String soapAction = "";
  /**
   * 0 means not chosen yet, and 1 and 2 select the two SOAP versions; setSoapVersion maps any
   * other value to 0. prepareMessage and processReply may overwrite it with the version of the
   * loaded message.
   */
  private int soapVersion = 0;
  private boolean useSoapAction = true;
  /**
   * When set, the input bytes are posted unchanged, with no envelope check or wrapping.
   */
  private boolean skipInputProcessing = false;
  /**
   * When set, the reply is not kept as a document: it is only inspected for faults when small, and
   * the reply getters return empty strings.
   */
  private boolean skipOutputParsing = false;
  /**
   * Qualified name of the element that must be the Body payload when plain XML is wrapped; an
   * empty value puts the input root into the Body as it is.
   */
  private String payloadElementName = "";
  private String payloadNamespace = "";
  private String soapPrefix = "";
  private String relatedStartInfo = "";
  private String relatedType = "";
  private String attachmentFilename = "";
  private String attachmentContentDescription = "";
  private String attachmentContentId = "";
  private String attachmentContentType = "";
  /**
   * Progress of the last reply: reset sets 0, processReply sets 1 once the HTTP status is
   * accepted, 2 once the reply parses as XML and 3 once it loads as a SOAP message.
   */
  private int state = 0;
  private TElXMLDOMDocument replyDocument = null;
  /**
   * First Body entry of a non-fault reply; the reply getters read it only while replyDocument is
   * also set.
   */
  private TElXMLDOMElement replyElement = null;
  /**
   * Faults parsed from the last faulting reply, in Body order; the fault getters and the Fault*
   * settings read from this list.
   */
  private ArrayList faults = new ArrayList();
  
  public SoapClient(Object logSettingsObj, Object tempFolderObj) {
    super(logSettingsObj, tempFolderObj);
  }
  
  /**
   * Writes the request body into dataStream and rewinds it so the caller can post it. Plain XML
   * that does not load as a SOAP message is placed into the Body of a new envelope, a document
   * that already loads as SOAP is saved again as is, and with skipInputProcessing the bytes are
   * copied untouched.
   */
  private void prepareMessage(TElStream dataStream) {
    try {
      // The source checks run before any stream is opened, so a bad combination fails without
      // touching the file.
      if (!CoreUtils.isNullOrEmpty(inputFileName) && inputStream != null) {
        CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
      }

      if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName)) {
        CoreUtils.throwIntError(33554433, "The input file does not exist");
      }

      if (!CoreUtils.isNullOrEmpty(outputFileName) && outputStream != null) {
        CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
      }

      // Source priority is file name, then caller stream, then byte array. A caller stream is
      // buffered in memory, or in a temporary file under tempPath when tempPath is set.
      TElStream plainStream = !CoreUtils.isNullOrEmpty(inputFileName) ? StreamUtils.openStreamRead(inputFileName) : inputStream == null ? StreamUtils.toMemoryStream(inputBytes) : CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream);
      // The error is held here and rethrown after the finally block, so the plain stream is closed
      // before the error leaves the method.
      Throwable exception = null;
      
      try {
        if (skipInputProcessing) {
          SBStreams.copyStream(plainStream, dataStream, 0L, SBStreams.streamSize(plainStream), false);
        }
        else {
          TElXMLDOMDocument document = new TElXMLDOMDocument();
          TElXMLSOAPMessage msg = new TElXMLSOAPMessage(null);
          TElXMLDOMDocument preparedDoc = null;
          Throwable localException = null;
          
          try {
            try {
              try {
                // A parse failure here is reported as a load failure, not treated as a reason to
                // wrap the input.
                document.loadFromStream(plainStream);
              }
              catch (java.lang.Exception e) {
                StreamUtils.throwWithMessage(e, "Failed to load the file");
              }

              try {
                msg.loadFromXML(document);
                // An unset version is taken from the loaded message, so the later Content-Type
                // matches the envelope that is actually sent.
                if (soapVersion == 0) {
                  if (msg.getSOAPVersion() == 1) {
                    soapVersion = 1;
                  }
                  else if (msg.getSOAPVersion() == 2) {
                    soapVersion = 2;
                  }
                }
              }
              catch (java.lang.Throwable t) {
                // Not a SOAP message yet: wrap the input into a new envelope
                int versionToCreate = soapVersion == 1 ? 1 : 2;

                // An unset version (0) produces a version 2 envelope. A non-empty soapPrefix is
                // passed as the envelope prefix; otherwise the overload without a prefix is used.
                String prefixToUse = soapPrefix;
                int prefixLength = prefixToUse != null ? prefixToUse.length() : 0;
                preparedDoc = new TElXMLDOMDocument();
                
                if (prefixLength > 0) {
                  msg.createEnvelope(preparedDoc, (short) versionToCreate, soapPrefix);
                }
                else {
                  msg.createEnvelope(preparedDoc, (short) versionToCreate);
                }

                msg.getEnvelope().createBody();
                // The encodingStyle attribute goes on the Body element, in the envelope's
                // namespace.
                msg.getEnvelope().getBody().getXMLElement().setAttributeNS(msg.getEnvelope().getXMLElement().getNamespaceURI(), "encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");

                TElXMLDOMElement elem = null;
                // The root is kept as the payload only if both its local name and its namespace
                // match the configured payload. Example: with payloadElementName m:GetPrice and
                // payloadNamespace urn:a, a root <GetPrice xmlns="urn:a"> is copied as is, while a
                // root <Item> is wrapped in a new m:GetPrice element. A null root namespace counts
                // as a mismatch.
                if (!CoreUtils.isNullOrEmpty(payloadElementName)) {
                  String localName = document.getDocumentElement().getLocalName();
                  String expectedLocalName = SBXMLCore.xmlGetLocalName(payloadElementName);
                 
                  boolean needsWrapper = !(localName == null ? false : localName.equals(expectedLocalName));
                  if (!needsWrapper) {
                    String namespaceUri = document.getDocumentElement().getNamespaceURI();
                    String expectedNamespace = payloadNamespace;

                    needsWrapper = !(namespaceUri == null ? false : namespaceUri.equals(expectedNamespace));
                  }

                  if (needsWrapper) {
                    elem = preparedDoc.createElementNS(payloadNamespace, payloadElementName);

                    // Every top-level node of the input document, not only its root element, is
                    // cloned into the wrapper.
                    TElXMLDOMNode child = document.getFirstChild();

                    for (; child != null; child = child.getNextSibling()) {
                      elem.appendChild(child.cloneNode(true, preparedDoc));
                    }
                  }
                  else {
                    elem = (TElXMLDOMElement) document.getDocumentElement().cloneNode(true, preparedDoc);
                  }
                }
                else {
                  elem = (TElXMLDOMElement) document.getDocumentElement().cloneNode(true, preparedDoc);
                }

                msg.getEnvelope().getBody().getXMLElement().appendChild(elem);
                msg.getEnvelope().getBody().reloadEntries();
                CoreUtils.ignore(document);
                // The new document replaces the input one, and preparedDoc is cleared so the
                // finally block releases it only through document.
                document = preparedDoc;
                preparedDoc = null;
              }
              
              // The intercept events fire before saveToStream, so changes a handler makes to the
              // document reach the posted bytes.
              fireIntercept(0, "SOAPClient.PrepareMessage.SOAPMessage", msg);
              fireIntercept(0, "SOAPClient.PrepareMessage.XMLDocument", document);
              document.saveToStream(dataStream, (short) 0, charset);
            }
            catch (java.lang.Throwable t) {
              localException = t;
            }
          }
          finally {
            CoreUtils.ignore(msg);
            CoreUtils.ignore(document);
            CoreUtils.ignore(preparedDoc);
          }

          if (localException != null) {
            throw localException;
          }
        }
      }
      catch (java.lang.Throwable t) {
        exception = t;
      }
      finally {
        plainStream.close();
        CoreUtils.ignore(plainStream);
      }

      if (exception != null) {
        throw exception;
      }
      
      // Rewound so the post reads the body from its first byte.
      dataStream.setPosition(0L);
    }
    catch (java.lang.Throwable undeclared) {
      // Checked exceptions from the body leave the method unchecked through rethrow, so the method
      // declares none.
      throw rethrow(undeclared);
    }
  }
  
  /**
   * Clears the results of the previous call so that getters do not mix two replies; both send
   * methods call it first.
   */
  private void reset() {
    clearFaults();
    CoreUtils.ignore(replyDocument);
    replyDocument = null;
    replyElement = null;
    state = 0;

    outputBytes = CoreUtils.emptyBytes();
    attachmentOutputBytes = CoreUtils.emptyBytes();
  }

  /**
   * Releases each collected fault, then empties the list.
   */
  private void clearFaults() {
    int count = faults.getCount();
    for (int i = 0; i <= count - 1; i++) {
      Object item = faults.getItem(i);
      CoreUtils.ignore(item instanceof TElXMLSOAPFault ? (TElXMLSOAPFault)item : null);
    }

    faults.clear();
  }

  /**
   * Sets the request Content-Type, and the action, from soapVersion. Version 1 uses text/xml (or
   * contentType) plus charset, with the action in a separate SOAPAction header. Any other version,
   * including an unset 0, uses application/soap+xml (or contentType) plus charset, with the action
   * as a quoted parameter. Example: version 2, charset utf-8 and action urn:buy give
   * application/soap+xml; charset=utf-8; action="urn:buy".
   */
  private void applyContentType() {
    if (soapVersion == 1) {
      String contentTypeHeader = "text/xml";

      if (!CoreUtils.isNullOrEmpty(contentType)) {
        contentTypeHeader = contentType;
      }

      if (!CoreUtils.isNullOrEmpty(charset)) {
        contentTypeHeader = contentTypeHeader.concat("; charset=");
        contentTypeHeader = contentTypeHeader.concat(charset);
      }

      client.getRequestParameters().setContentType(contentTypeHeader);

      // With useSoapAction off, no action is sent in either branch.
      if (useSoapAction) {
        TElHTTPUtils.setHeaderByName(client.getRequestParameters().getCustomHeaders(), "SOAPAction", soapAction);
      }
    }
    else {
      String contentTypeHeader = "application/soap+xml";

      if (!CoreUtils.isNullOrEmpty(contentType)) {
        contentTypeHeader = contentType;
      }

      if (!CoreUtils.isNullOrEmpty(charset)) {
        contentTypeHeader = contentTypeHeader.concat("; charset=");
        contentTypeHeader = contentTypeHeader.concat(charset);
      }

      if (useSoapAction) {
        String action = "; action=\"";
        // A null action still yields an empty quoted parameter, action="".
        if (soapAction != null) {
          action = action.concat(soapAction);
        }
        action = action.concat("\"");
        contentTypeHeader = contentTypeHeader.concat(action);
      }

      client.getRequestParameters().setContentType(contentTypeHeader);
    }
  }

  /**
   * Reads the HTTP response held by the client, copies it to the configured output and interprets
   * it. For a multipart reply the first part is taken as the envelope. Next the HTTP status is
   * checked and the body is loaded, either fully or, under skipOutputParsing, only for fault
   * detection. A faulting reply ends in throwFaultError after its faults are collected.
   */
  private void processReply() {
    try {
      boolean isMultipart = client.getIsResponseMultipart();

      boolean canClose = false;
      TElStream responseStream = null;
      Throwable exception = null;
      TElHTTPMultipartReaderList lst = null;

      if (isMultipart) {
        try {
          lst = client.getMultipartResponse();

          // For unsupported multipart shapes (no parts, or a nested multipart first part), the raw
          // response is still copied to the output before the error is rethrown, so the caller can
          // inspect it.
          if (lst.getCount() < 1) {
            throw new EElHTTPSContentError("This format is not supported. Please use MultipartOutput property instead.");
          }

          if (lst.getValuesByIndex(0).getIsMultipart()) {
            throw new EElHTTPSContentError("This format is not supported. Please use MultipartOutput property instead.");
          }
        }
        catch (java.lang.Throwable t) {
          TElStream st = client.getOutputStream();
          outputBytes = StreamUtils.copyStream(st, outputFileName, outputStream, tempPath);
          throw t;
        }

        // Only this in-memory copy is created here, so canClose marks it for closing; the client's
        // own output stream is left open.
        responseStream = StreamUtils.toMemoryStream(lst.getValuesByIndex(0).getContent());
        canClose = true;
      }
      else {
        TElStream st = client.getOutputStream();
        responseStream = st;
      }

      try {
        outputBytes = StreamUtils.copyStream(responseStream, outputFileName, outputStream, tempPath);

        if (isMultipart) {
          // The first part is the SOAP message, the remaining parts are attachments
          int count = lst.getCount();
          for (int i = 1; i <= count - 1; i++) {
            // The filename is published before the event, so a listener sees which part is about
            // to be written.
            attachmentFilename = lst.getValuesByIndex(i).getFileName();
            notifyBeforeReceiveAttachment();
            
            attachmentOutputBytes = StreamUtils.writeBytes(lst.getValuesByIndex(i).getContent(), attachmentOutputFileName, attachmentOutputStream, tempPath);
          }
        }

        int statusCode = client.getServerStatusCode();

        // Accepted statuses are 200-299 and 500-599, and every other status fails. Example: 404
        // fails here, while 503 passes, marks the reply as a server fault, and is still parsed for
        // SOAP fault details.
        if ((statusCode < 200 || (statusCode < 200 || statusCode > 299) && statusCode < 500) || statusCode > 599) {
          CoreUtils.throwFormattedIntError(33554689, "Unexpected HTTP status code: %d", new Object[] {statusCode});
        }

        boolean serverFaulted = false;
        serverFaulted = statusCode >= 500;
        // State 1 means the status was acceptable and the raw reply has been copied.
        state = 1;

        if (skipOutputParsing) {
          // Only small replies are inspected for faults
          if (SBStreams.streamSize(responseStream) < 16384) {
            // Parse errors in this branch are swallowed; only a fault found through the status or
            // the body leads to an error.
            try {
              TElXMLDOMDocument document = new TElXMLDOMDocument();

              try {
                // Rewound so parsing starts at the first byte, wherever the earlier copy left the
                // position.
                responseStream.setPosition(0L);
                document.loadFromStream(responseStream);

                TElXMLSOAPMessage message = new TElXMLSOAPMessage(null);

                try {
                  message.loadFromXML(document);
                  // The reply's version replaces soapVersion even in this light check.
                  updateSoapVersion(message);
                  // A 5xx status already counts as a fault; otherwise the body decides.
                  if (!serverFaulted) {
                    serverFaulted = isFaultMessage(message);
                  }

                  if (serverFaulted) {
                    collectFaults(message);
                  }
                }
                catch (java.lang.Throwable t) {
                  ;
                }
                finally {
                  CoreUtils.ignore(message);
                }
              }
              catch (java.lang.Throwable t) {
                ;
              }
              finally {
                CoreUtils.ignore(document);
              }
            }
            catch (java.lang.Throwable t) {
              ;
            }
          }

          // A 2xx reply without a Fault body returns normally here with state 1.
          if (serverFaulted) {
            throwFaultError();
          }
        }
        else {
          // In the full parse, replyDocument is kept for the reply getters until the next reset.
          replyDocument = new TElXMLDOMDocument();

          try {
          responseStream.setPosition(0L);
          replyDocument.loadFromStream(responseStream);
          state = 2;

          fireIntercept(0, "SOAPClient.ProcessReply.XMLDocument", replyDocument);

          TElXMLSOAPMessage replyMessage = new TElXMLSOAPMessage(null);
          Throwable messageException = null;

          try {
            replyMessage.loadFromXML(replyDocument);

            state = 3;
            updateSoapVersion(replyMessage);

            if (!serverFaulted) {
              serverFaulted = isFaultMessage(replyMessage);
            }

            if (serverFaulted) {
              collectFaults(replyMessage);
            }
            else {
              // Only the first Body entry becomes the reply element; an empty Body leaves it null,
              // and the getters then return empty strings.
              if (replyMessage.getEnvelope().getBody().getEntryCount() > 0) {
                replyElement = replyMessage.getEnvelope().getBody().getEntry(0).getXMLElement();
              }
            }

            fireIntercept(0, "SOAPClient.ProcessReply.SOAPMessage", replyMessage);
          }
          catch (java.lang.Throwable t) {
            messageException = t;
          }
          finally {
            CoreUtils.ignore(replyMessage);
          }

          if (messageException != null) {
            throw messageException;
          }
          }
          catch (java.lang.Throwable t) {
            // On any parse or load failure the partial reply is dropped. For a 5xx reply the error
            // is swallowed so that throwFaultError below reports the server failure; otherwise the
            // parse error propagates.
            CoreUtils.ignore(replyDocument);
            replyDocument = null;
            replyElement = null;
            if (!serverFaulted) {
              throw t;
            }
          }

          // Reached either with faults collected or, when a 5xx body could not be parsed, with
          // none, in which case the generic message is used.
          if (serverFaulted) {
            throwFaultError();
          }
        }
      }
      catch (java.lang.Throwable t) {
        exception = t;
      }
      finally {
        // Only the multipart copy is closed; the non-multipart stream belongs to the client.
        if (canClose) {
          responseStream.close();
          CoreUtils.ignore(responseStream);
          responseStream = null;
        }
      }
      
      if (exception != null) {
        throw exception;
      }
    }
    catch (java.lang.Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  
  private void notifyBeforeReceiveAttachment() {
    if (listener != null) {
      (listener instanceof MessageEvents ? (MessageEvents) listener : null).fireBeforeReceiveAttachment();
    }
  }

  /**
   * Returns the handler's flag, which starts as true, and returns true when there is no listener.
   * sendWithAttachments keeps adding attachments while this returns false.
   */
  private boolean notifyBeforeSendAttachment() {
    if (listener != null) {
      boolean[] flag = CoreUtils.singletonBooleanArray(true);
      (listener instanceof MessageEvents ? (MessageEvents) listener : null).fireBeforeSendAttachment(flag);
      return CoreUtils.unpackBoolean(flag);
    }

    return true;
  }

  /**
   * A message counts as a fault only when its first Body entry is named Fault and is in the
   * envelope's namespace. A Fault element in another namespace, or a Fault that is not the first
   * entry, is not treated as a fault, and an empty Body returns false.
   */
  static boolean isFaultMessage(TElXMLSOAPMessage msg) {
    int count = msg.getEnvelope().getBody().getEntryCount();
    if (count > 0) {
      TElXMLDOMElement entry = msg.getEnvelope().getBody().getEntry(0).getXMLElement();

      String localName = entry.getLocalName();
      boolean isFault = false;
      if(localName != null)
          isFault = localName.equals("Fault");
      if(isFault) {
          String namespaceUri = entry.getNamespaceURI();
          boolean sameNamespace = false;
          if(namespaceUri != null)
              sameNamespace = namespaceUri.equals(msg.getEnvelope().getXMLElement().getNamespaceURI());
          if(sameNamespace)
              return true;
          else
              return false;
      }

      if (!isFault) {
        return false;
      }
    }
    
    return false;
  }

  /**
   * Resolves the Fault* settings. FaultCount returns the number of collected faults; other names
   * select a fault by an optional bracket index, which defaults to 0. Example: FaultCode[1] reads
   * the code of the second fault, and FaultString with no faults collected fails with the
   * out-of-bound error.
   */
  private String getFaultProperty(String name) {
    try {
      String result = null;

      try {
        String fname = name;
        if (CoreUtils.equalsIgnoreCaseNullable(fname, "FaultCount")) {
          result = Config.instance.formatLong(faults.getCount());
        }
        else {
          int index = 0;

          if (CoreUtils.hasBracketIndex(fname)) {
            fname = CoreUtils.stripBrackets(name);
            index = CoreUtils.parseBracketIndex(name);
          }

          TElXMLSOAPFault fault = null;
          // The range is checked against the current list, so after a non-fault reply every index
          // fails.
          if (index < 0 || index >= faults.getCount()) {
            CoreUtils.throwIntError(1048580, "Property index out of bound");
          }

          Object item = faults.get(index);
          fault = item instanceof TElXMLSOAPFault ? (TElXMLSOAPFault)item : null;

          if (CoreUtils.equalsIgnoreCaseNullable(fname, "FaultXML")) {
            result = Config.instance.asIs(SBXMLUtils.stringToXMLString(fault.getXMLElement().getOuterXML()));
          }
          else if (CoreUtils.equalsIgnoreCaseNullable(fname, "FaultActor")) {
            result = Config.instance.asIs(SBXMLUtils.stringToXMLString(fault.getFaultActor()));
          }
          else if (CoreUtils.equalsIgnoreCaseNullable(fname, "FaultCode")) {
            result = Config.instance.asIs(SBXMLUtils.stringToXMLString(fault.getFaultCode()));
          }
          else if (CoreUtils.equalsIgnoreCaseNullable(fname, "FaultDetail")) {
            result = Config.instance.asIs(SBXMLUtils.stringToXMLString(fault.getDetail()));
          }
          else if (CoreUtils.equalsIgnoreCaseNullable(fname, "FaultString")) {
            result = Config.instance.asIs(SBXMLUtils.stringToXMLString(fault.getFaultString()));
          }
          else {
            CoreUtils.throwError(name != null ? "Unknown config property name: ".concat(name) : "Unknown config property name: ");
          }
        }
      }
      catch (XmlSecurityException e) {
        throw e;
      }
      catch (java.lang.Exception e) {
        StreamUtils.throwCoded(e, 1048580, "Invalid value");
      }
      
      return result;
    }
    catch (java.lang.Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
    
  public String getContentType() {
    return contentType;
  }
  
  public String getSoapAction() {
    return soapAction;
  }
  
  public int getSoapVersion() {
    return soapVersion;
  }
  
  public String getPayloadElementName() {
    return payloadElementName;
  }
  
  public String getPayloadNamespace() {
    return payloadNamespace;
  }
  
  /**
   * Returns an empty string when the last call kept no reply element: after a fault, an empty
   * Body, skipOutputParsing or a failed parse.
   */
  public String getReplyElementName() {
    String result = "";

    if (replyElement != null && replyDocument != null) {
      result = SBXMLUtils.xmlStringToString(replyElement.getLocalName());
    }
    
    return result;
  }
  
  public String getReplyNamespace() {
    String result = "";
    
    if (replyElement != null && replyDocument != null) {
      result = SBXMLUtils.xmlStringToString(replyElement.getNamespaceURI());
    }
    
    return result;
  }
  
  /**
   * The outer XML includes the reply element's own tag, while getReplyText returns only its text
   * content.
   */
  public String getReplyXml() {
    String result = "";
    
    if (replyElement != null && replyDocument != null) {
      result = SBXMLUtils.xmlStringToString(replyElement.getOuterXML());
    }
    
    return result;
  }
  
  public String getReplyText() {
    String result = "";
    
    if (replyElement != null && replyDocument != null) {
      result = SBXMLUtils.xmlStringToString(replyElement.getTextContent());
    }
    
    return result;
  }
  
  public int getState() {
    return state;
  }

  /**
   * Reads from the first collected fault; with no faults collected the result is an empty string.
   * The three getters below follow the same pattern.
   */
  public String getFaultActor() {
    String result = "";
    if (faults.getCount() > 0) {
      Object item = faults.get(0);
      TElXMLSOAPFault fault = item instanceof TElXMLSOAPFault ? (TElXMLSOAPFault)item : null;
      result = fault.getFaultActor();
    }
    
    return result;
  }
  
  public String getFaultCode() {
    String result = "";
    if (faults.getCount() > 0) {
      Object item = faults.get(0);
      TElXMLSOAPFault fault = item instanceof TElXMLSOAPFault ? (TElXMLSOAPFault)item : null;
      result = fault.getFaultCode();
    }
    
    return result;
  }
  
  public String getFaultDetail() {
    String result = "";
    if (faults.getCount() > 0) {
      Object item = faults.get(0);
      TElXMLSOAPFault fault = item instanceof TElXMLSOAPFault ? (TElXMLSOAPFault)item : null;
      result = fault.getDetail();
    }
    
    return result;
  }
  
  public String getFaultString() {
    String result = "";
    if (faults.getCount() > 0) {
      Object item = faults.get(0);
      TElXMLSOAPFault fault = item instanceof TElXMLSOAPFault ? (TElXMLSOAPFault)item : null;
      result = fault.getFaultString();
    }
    
    return result;
  }
  
  /**
   * Builds the error text from the first fault. It uses code and message when both are present,
   * the code alone when only the code is set, and a bare message otherwise. Example: code
   * soap:Server with an empty fault string gives "SOAP service failed, code: soap:Server".
   */
  void throwFaultError() {
    if (CoreUtils.isNullOrEmpty(getFaultCode()) || CoreUtils.isNullOrEmpty(getFaultString())) {
      if (!CoreUtils.isNullOrEmpty(getFaultCode())) {
        CoreUtils.throwFormattedIntError(33554690, "SOAP service failed, code: %s", new Object[] {getFaultCode()});
      }
      else {
        CoreUtils.throwIntError(33554690, "SOAP service failed");
      }
    }
    else {
      CoreUtils.throwFormattedIntError(33554690, "SOAP service failed, code: %s, message: %s", new Object[] {getFaultCode(), getFaultString()});
    }
  }
  
  public void setInputStream(InputStream value) {
    inputStream = value;
  }

  public void setOutputStream(OutputStream value) {
    outputStream = value;
  }

  @Override
  protected void bindListener(Object listenerObj, Object typeObj) {
    // A listener that is not a MessageEvents is ignored, and the previous listener stays in place.
    if (listenerObj instanceof MessageEvents) {
      listener = (MessageEvents) listenerObj;
    }
  }

  @Override
  protected void applySetting(String name, String value) {
    // Names are matched without regard to case, and unknown names go to the base class. The Fault*
    // names have no branch here, so they are handled only on the read side.
    if (CoreUtils.equalsIgnoreCaseNullable(name, "UseSOAPAction")) {
      useSoapAction = Config.instance.validateBoolean(value);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "SOAPPrefix")) {
      soapPrefix = Config.instance.asText(value);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "SkipInputProcessing")) {
      skipInputProcessing = Config.instance.validateBoolean(value);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "SkipOutputParsing")) {
      skipOutputParsing = Config.instance.validateBoolean(value);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "RelatedStartInfo")) {
      relatedStartInfo = Config.instance.asText(value);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "RelatedType")) {
      relatedType = Config.instance.asText(value);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "AttachmentFilename")) {
      attachmentFilename = Config.instance.asText(value);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "AttachmentContentDescription")) {
      attachmentContentDescription = Config.instance.asText(value);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "AttachmentContentId")) {
      attachmentContentId = Config.instance.asText(value);
    }
    else {
      if (CoreUtils.equalsIgnoreCaseNullable(name, "AttachmentContentType")) {
        attachmentContentType = Config.instance.asText(value);
      }
      else {
        super.applySetting(name, value);
      }
    }
  }
  
  /**
   * Only versions 1 and 2 are copied; any other reported value leaves soapVersion unchanged.
   */
  void updateSoapVersion(TElXMLSOAPMessage msg) {
    if (msg.getSOAPVersion() == 1) {
      soapVersion = 1;
    }
    else if (msg.getSOAPVersion() == 2) {
      soapVersion = 2;
    }
  }
  
  public void setInputBytes(byte[] value) {
    inputBytes = CoreUtils.copyOfBytes(value);
  }

  @Override
  protected String readSetting(String name) {
    // Covers the same names as applySetting, then sends any other name beginning with Fault to
    // getFaultProperty before falling back to the base class.
    String result = null;
    boolean isUseSoapAction = CoreUtils.equalsIgnoreCaseNullable(name, "UseSOAPAction");
    ConfigurableObject.ValueConverter writer = null;
    boolean flagValue = false;
    
    if (isUseSoapAction) {
      writer = Config.instance;
      flagValue = useSoapAction;

      result = writer.formatBoolean(flagValue);
    }
    else {
      boolean isSoapPrefix = CoreUtils.equalsIgnoreCaseNullable(name, "SOAPPrefix");
      
      
      String textValue = "";

      if (isSoapPrefix) {
        writer = Config.instance;
        textValue = soapPrefix;

        result = writer.asIs(textValue);
      }
      else {
        boolean isSkipInputProcessing = CoreUtils.equalsIgnoreCaseNullable(name, "SkipInputProcessing");

        if (isSkipInputProcessing) {
          writer = Config.instance;
          flagValue = skipInputProcessing;

          result = writer.formatBoolean(flagValue);
        }
        else {
          boolean isSkipOutputParsing = CoreUtils.equalsIgnoreCaseNullable(name, "SkipOutputParsing");

          if (isSkipOutputParsing) {
            writer = Config.instance;
            flagValue = skipOutputParsing;

            result = writer.formatBoolean(flagValue);
          }
          else {
            boolean isRelatedStartInfo = CoreUtils.equalsIgnoreCaseNullable(name, "RelatedStartInfo");

            if (isRelatedStartInfo) {
              writer = Config.instance;
              textValue = relatedStartInfo;

              result = writer.asIs(textValue);
            }
            else {
              boolean isRelatedType = CoreUtils.equalsIgnoreCaseNullable(name, "RelatedType");

              if (isRelatedType) {
                writer = Config.instance;
                textValue = relatedType;

                result = writer.asIs(textValue);
              }
              else {
                boolean isAttachmentFilename = CoreUtils.equalsIgnoreCaseNullable(name, "AttachmentFilename");

                if (isAttachmentFilename) {
                  writer = Config.instance;
                  textValue = attachmentFilename;

                  result = writer.asIs(textValue);
                }
                else {
                  boolean isAttachmentContentDescription = CoreUtils.equalsIgnoreCaseNullable(name, "AttachmentContentDescription");

                  if (isAttachmentContentDescription) {
                    writer = Config.instance;
                    textValue = attachmentContentDescription;

                    result = writer.asIs(textValue);
                  }
                  else {
                    boolean isAttachmentContentId = CoreUtils.equalsIgnoreCaseNullable(name, "AttachmentContentId");

                    if (isAttachmentContentId) {
                      writer = Config.instance;
                      textValue = attachmentContentId;

                      result = writer.asIs(textValue);
                    }
                    else {
                      boolean isAttachmentContentType = CoreUtils.equalsIgnoreCaseNullable(name, "AttachmentContentType");

                      if (isAttachmentContentType) {
                        writer = Config.instance;
                        textValue = attachmentContentType;

                        result = writer.asIs(textValue);
                      }
                      else {
                        // Names such as FaultCount or FaultCode[2] land here.
                        boolean isFaultProperty = SBStrUtils.stringStartsWith(name, "Fault", true);
                        
                        if (isFaultProperty) {
                          result = getFaultProperty(name);
                        }
                        else {
                          result = super.readSetting(name);
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    
    return result;
  }
  
  public void setSoapVersion(int value) {
    // Values other than 1 and 2 reset the version to 0. The next send then takes the version from
    // the input envelope, or uses version 2 when it has to wrap. Example: 3 becomes 0.
    boolean isKnownVersion = value == 1;
    
    if (!isKnownVersion) {
      isKnownVersion = value == 2;
    }
    
    
    if (isKnownVersion) {
      soapVersion = value;
    }
    else {
      soapVersion = 0;
    }
  }
    
  public void setAttachmentInputStream(InputStream value) {
    attachmentInputStream = value;
  }
  
  public void setAttachmentOutputStream(OutputStream value) {
    attachmentOutputStream = value;
  }
  
  public void setAttachmentInputBytes(byte[] value) {
    attachmentInputBytes = CoreUtils.copyOfBytes(value);
  }

  @Override
  protected void initEvents() {
    super.initEvents();
  }

  /**
   * Turns each Body entry into a fault object built for the message's version and envelope
   * namespace. Entries that fail to load as faults are skipped, so the list can hold fewer faults
   * than there are entries.
   */
  void collectFaults(TElXMLSOAPMessage msg) {
    int count = msg.getEnvelope().getBody().getEntryCount();
    for (int i = 0; i <= count - 1; i++) {
      TElXMLDOMElement fel = msg.getEnvelope().getBody().getEntry(i).getXMLElement();
      TElXMLSOAPFault fault = new TElXMLSOAPFault(msg.getSOAPVersion(), msg.getEnvelope().getNamespaceURI());

      try {
        fault.loadFromXML(fel);
        faults.add_2(fault);
      }
      catch (java.lang.Throwable t) {
        CoreUtils.ignore(fault);
      }
    }
  }
  
  public void setInputFileName(String value) {
    inputFileName = value;
  }

  /**
   * Posts the envelope as the root part of a multipart/related request, followed by one or more
   * attachment parts. The root part is inserted at index 0 under baseContentId. The related type
   * is relatedType if set, else contentType, else the version default.
   */
  public void sendWithAttachments(String url, String baseContentId) {
    try {
      reset();

      if (CoreUtils.isNullOrEmpty(url)) {
        CoreUtils.throwIntError(1048577, "The URL is empty");
      }

      try {
        TElHTTPMultipartWriterList lst = new TElHTTPMultipartWriterList();

        TElStream messageStream = new TElMemoryStream();
        Throwable exception = null;
        
        try {
          prepareMessage(messageStream);

          String baseContentType = relatedType;

          // This runs after prepareMessage, so a version taken from the input envelope applies.
          // Example: with relatedType and contentType empty and soapVersion 1, the type is
          // text/xml; any other version gives application/soap+xml.
          if (CoreUtils.isNullOrEmpty(baseContentType)) {
            baseContentType = "";

            if (!CoreUtils.isNullOrEmpty(contentType)) {
              baseContentType = contentType;
            }
            else {
              if (soapVersion == 1) {
                baseContentType = "text/xml";
              }
              else {
                baseContentType = "application/soap+xml";
              }
            }
          }

          TElHTTPMultipartWriterPart part = new TElHTTPMultipartWriterPart();
          lst.insert(0, part);
          part.setContentID(baseContentId);
          // The root part uses the request content type computed for this message. The content
          // type is applied here and again later, after the loop.
          applyContentType();
          part.setContentType(client.getRequestParameters().getContentType());
          part.setContentTransferEncoding("8bit");
          part.setStream(messageStream);
          // messageStream is closed in this method's own finally block after the post.
          part.setCloseStream(false);

          boolean flag;

          // Attachments are added until the event handler reports completion
          do {
            // The loop body runs at least once, so at least one attachment part is added even with
            // no listener. A listener that leaves the flag false gets another round with whatever
            // attachment settings it has set.
            flag = notifyBeforeSendAttachment();

            if (!CoreUtils.isNullOrEmpty(attachmentInputFileName) && attachmentInputStream != null) {
            CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
            }

            if (!CoreUtils.isNullOrEmpty(attachmentInputFileName) && !SBUtils.fileExists(attachmentInputFileName)) {
            CoreUtils.throwIntError(33554433, "The input file does not exist");
            }

            TElStream attachmentStream = null;

            // Same source priority as the main input: file name, then stream, then bytes, with
            // temp-file buffering when tempPath is set.
            if (!CoreUtils.isNullOrEmpty(attachmentInputFileName)) {
              attachmentStream = StreamUtils.openStreamRead(attachmentInputFileName);
            }
            else {
              if (attachmentInputStream == null) {
                attachmentStream = StreamUtils.toMemoryStream(attachmentInputBytes);
              }
              else {
                if (CoreUtils.isNullOrEmpty(tempPath)) {
                  attachmentStream = new TElMemoryStream(attachmentInputStream);
                }
                else {
                  attachmentStream = new TElTempFileStream(tempPath, attachmentInputStream);
                }
              }
            }

            // Rewound so the multipart writer reads the attachment from its start.
            attachmentStream.setPosition(0L);

            // The content id, type, filename and description come from the current attachment
            // settings, so each round reuses them unless a listener changes them.
            int partIndex = lst.addContentStream(attachmentContentId, attachmentContentType, attachmentStream, true);
            part = lst.getPart(partIndex);
            part.setFilename(attachmentFilename);
            part.setContentDescription(attachmentContentDescription);
          }
          while (!flag);

          // The session opens only after the message and all attachments are built, so input
          // errors fail before any connection work.
          beforeOpenSession();

          // The reply buffer is attached to the client before the post, so the response body lands
          // there for processReply.
          TElStream replyStream = new TElMemoryStream();
          
          try {
            client.setOutputStream(replyStream);
            applyContentType();

            fireIntercept(0, "SOAPClient.BeforeSendMessageWithAttachments.HTTPSClient", client);
            fireIntercept(0, "SOAPClient.BeforeSendMessageWithAttachments.HTTPMultipartWriterList", lst);

            // Sent as multipart/related, with baseContentId naming the start part.
            client.postMultipart(url, TSBHTTPMultipartMode.hmpRelated, baseContentId, relatedStartInfo, baseContentType, lst);

            fireIntercept(0, "SOAPClient.AfterSendMessageWithAttachments.HTTPSClient", client);

            processReply();
          }
          catch (java.lang.Throwable t) {
            exception = t;
          }
          finally {
            // Cleanup order: end the session, close the connection, detach the output stream, then
            // close the reply buffer. This runs whether or not the post or processReply failed.
            onSessionEnd();
            client.close(true);
            client.setOutputStream(null);
            replyStream.close();
            CoreUtils.ignore(replyStream);
            replyStream = null;
          }
        }
        catch (java.lang.Throwable t) {
          exception = t;
        }
        finally {
          messageStream.close();
          CoreUtils.ignore(messageStream);
          CoreUtils.ignore(lst);
          lst = null;
        }

        // The held error is rethrown only after the message stream and the part list are released.
        if (exception != null) {
          throw exception;
        }
      }
      catch (XmlSecurityException e) {
        throw e;
      }
      catch (java.lang.Exception e) {
        // Other exceptions are rethrown with a send-failure message.
        StreamUtils.throwWithMessage(e, "Failed to send the message");
      }
    }
    catch (java.lang.Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
    
  public void setOutputFileName(String value) {
    outputFileName = value;
  }
  
  public void setAttachmentInputFileName(String value) {
    attachmentInputFileName = value;
  }

  public void setAttachmentOutputFileName(String value) {
    attachmentOutputFileName = value;
  }
  
  public void setCharset(String value) {
    charset = value;
  }
  
  public void setContentType(String value) {
    contentType = value;
  }
  
  public void setSoapAction(String value) {
    soapAction = value;
  }
  
  public void setPayloadElementName(String value) {
    payloadElementName = value;
  }
    
  public void setPayloadNamespace(String value) {
    payloadNamespace = value;
  }
  
  /**
   * Single-part counterpart of sendWithAttachments: reset, validate the URL, build the body, post
   * it with the headers from applyContentType, then process the reply.
   */
  public void send(String url) {
    try {
      reset();

      if (CoreUtils.isNullOrEmpty(url)) {
        CoreUtils.throwIntError(1048577, "The URL is empty");
      }

      try {
        TElStream messageStream = new TElMemoryStream();
        
        Throwable exception = null;
        try {
          prepareMessage(messageStream);
          beforeOpenSession();

          TElStream replyStream = new TElMemoryStream();

          try {
            client.setOutputStream(replyStream);
            applyContentType();

            fireIntercept(0, "SOAPClient.BeforeSendMessage.HTTPSClient", client);
            // The prepared body stream is posted directly, and the reply is written into
            // replyStream.
            client.post(url, messageStream, false);
            fireIntercept(0, "SOAPClient.AfterSendMessage.HTTPSClient", client);

            processReply();
          }
          catch (java.lang.Throwable t) {
            exception = t;
          }
          finally {
            onSessionEnd();
            client.close(true);
            client.setOutputStream(null);
            replyStream.close();
            CoreUtils.ignore(replyStream);
            replyStream = null;
          }
        }
        catch (java.lang.Throwable t) {
          exception = t;
        }
        finally {
          messageStream.close();
          CoreUtils.ignore(messageStream);
        }

        if (exception != null) {
          throw exception;
        }
      }
      catch (XmlSecurityException e) {
        throw e;
      }
      catch (java.lang.Exception e) {
        StreamUtils.throwWithMessage(e, "Failed to send the message");
      }
    }
    catch (java.lang.Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  
  public String getInputFileName() {
    return inputFileName;
  }
  
  public String getOutputFileName() {
    return outputFileName;
  }

  public String getAttachmentInputFileName() {
    return attachmentInputFileName;
  }
  
  public String getAttachmentOutputFileName() {
    return attachmentOutputFileName;
  }
  
  public InputStream getInputStream() {
    return inputStream;
  }
  
  public OutputStream getOutputStream() {
    return outputStream;
  }
  
  public InputStream getAttachmentInputStream() {
    return attachmentInputStream;
  }
  
  public OutputStream getAttachmentOutputStream() {
    return attachmentOutputStream;
  }

  public byte[] getInputBytes() {
    return inputBytes;
  }

  public byte[] getOutputBytes() {
    return outputBytes;
  }
  
  public byte[] getAttachmentInputBytes() {
    return attachmentInputBytes;
  }
  
  public byte[] getAttachmentOutputBytes() {
    return attachmentOutputBytes;
  }

  public String getCharset() {
    return charset;
  }

  // Rethrows a checked throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Value codec shared through its single instance; the settings methods use it to parse and
   * format values, and the protected constructor steers other code to instance.
   */
  public static class Config extends HttpsOptionCodec {
    protected Config() {
    }

    public static final Config instance = new Config();
  }
}
