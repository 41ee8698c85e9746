/*
 * Defines the error-message templates, HTTP header names and XML element names for an Azure file
 * service client, plus static helpers that turn a failed server response into an error string.
 * formatWithJson reads the response body as XML, and when the root is an Error element it adds the
 * Code and Message child texts to the message. Without a body, or when loading fails, it falls
 * back to the status-only text from formatWithHttp. getNodeText supplies the child texts, and no
 * helper keeps state.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Holds only static members and is never instantiated for its data.
 */
public final class SBAzureFileServiceDataStorage
{
  // Resource strings
  final static String SServerHttpErrorTemplate = "AzureFileService server reports the following error: %d \"%s\"";
  /**
   * Takes the status code, the status message, the XML error code and the XML message, with the
   * last two on their own CRLF-separated lines.
   */
  final static String SServerXMLErrorTemplate = "AzureFileService server reports the following error: %d \"%s\"\r\nError code: %s\r\nMessage: %s";
  final static String SOperationInterruptedByUser = "Operation interrupted by user";
  final static String SStorageNotFound = "No owner storage assigned";
  final static String SListingHasBeenCompleted = "Listing has been completed by previous calls";
  final static String SEmptyAccountName = "AccountName must not be empty";
  final static String SHTTPClientNotFound = "HTTP client not found";
  final static String SShareNotFound = "No owner share assigned";
  final static String SShareDoesNotExist = "Share does not exist";
  final static String SHttpRequestFailed = "HTTP request failed with code %d, message is %s";

  // Consts
  final static String AzureFileServiceEndpoint = ".file.core.windows.net";

  final static String CXMsContentLanguage = "x-ms-content-language";
  final static String CXMsContentEncoding = "x-ms-content-encoding";
  final static String CXMsContentMd5 = "x-ms-content-md5";
  final static String CXMsContentDisposition = "x-ms-content-disposition";
  final static String CXMsContentType = "x-ms-content-type";
  final static String CXMsContentLength = "x-ms-content-length";
  /**
   * Unlike the other names here, these two hold a complete header line with its value.
   */
  final static String CXMsTypeFile = "x-ms-type: file";
  final static String CXMsWriteUpdate = "x-ms-write: update";
  final static String CXMsRange = "x-ms-range";
  final static String CXMsCopySource = "x-ms-copy-source";
  final static String CXMsServerEncrypted = "x-ms-server-encrypted";
  /**
   * Ends in a hyphen, so it is a name prefix rather than a full header name.
   */
  final static String CXMsMeta = "x-ms-meta-";


  final static String CContentType = "Content-Type";
  final static String CContentEncoding = "Content-Encoding";
  final static String CContentLanguage = "Content-Language";
  final static String CContentLength = "Content-Length";
  final static String CContentMD5 = "Content-MD5";
  final static String CContentDisposition = "Content-Disposition";
  final static String CDirectoryPath = "DirectoryPath";
  final static String CLastModified = "Last-Modified";
  final static String CEtag = "Etag";
  final static String CError = "Error";
  final static String CMessage = "Message";
  final static String CCode = "Code";
  final static String CQuota = "Quota";
  final static String CProperties = "Properties";
  final static String CName = "Name";
  final static String CDirectory = "Directory";
  final static String CFile = "File";
  final static String CEntries = "Entries";
  final static String CShare = "Share";
  final static String CNextMarker = "NextMarker";
  final static String CMetadata = "Metadata";
  final static String CShares = "Shares";
  final static String CXMsShareQuota = "x-ms-share-quota";
  final static String CEnumerationResults = "EnumerationResults";

  // helper functions
  static final String getNodeText(TElXMLDOMNode node)
  {
    // A null or non-element node yields an empty string rather than null, so callers can put the
    // result straight into a format call.
    if ((node != null) && (((Object)node) instanceof TElXMLDOMElement))
    {
      return ((TElXMLDOMElement)(node)).getTextContent();
    }
    else
    {
      return SBStrUtils.EmptyString;
    }
  }


  static final String formatWithHttp(int errorCode, String message)
  {
    return String.format(SServerHttpErrorTemplate, errorCode, message);
  }


  static final String formatWithJson(int errorCode, String message, TElStream data)
  {
    String result = null;
    if (data != null)
    {
      String xmlErrorCode = SBStrUtils.EmptyString;
      String xmlErrorMessage = SBStrUtils.EmptyString;
      // set when the stream could not be loaded as XML
      boolean loadFailed = false;
      TElXMLDOMDocument doc = new TElXMLDOMDocument();
      try
      {
        try
        {
          // Any exception from loading is caught below, so a body that is not XML never escapes
          // this method.
          doc.loadFromStream(data, false, (short)4, "utf-8", false);
        }
        catch (Throwable e)
        {
          // The status-only message replaces the XML template, and loadFailed makes the later
          // formatting step skip it.
          result = formatWithHttp(errorCode, message);
          loadFailed = true;
        }
        if (!loadFailed)
        {
          // Only a root named Error is read, and any other root leaves both fields empty, so the
          // XML template still appears with blank code and message.
          if (SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), CError) == 0)
          {
            xmlErrorCode = getNodeText(doc.getDocumentElement().findNode(CCode));
            xmlErrorMessage = getNodeText(doc.getDocumentElement().findNode(CMessage));
          }
          result = SBStrUtils.EmptyString;
        }
      }
      finally
      {
        // freeAndNil takes a one-element array as a by-reference holder, and copying the slot back
        // picks up whatever value it leaves there.
        Object[] docRef = {doc};
        SBUtils.freeAndNil(docRef);
        doc = (TElXMLDOMDocument) docRef[0];
      }

      if (!loadFailed)
      {
        // For example, status 404 "Not Found" with a body whose Code is ShareNotFound gives the
        // 404 line, then "Error code: ShareNotFound", then the Message text.
        result = SBStrUtils.format(SServerXMLErrorTemplate,
                                   new Object[]{errorCode,
                                                message,
                                                xmlErrorCode,
                                                xmlErrorMessage});
      }
      return result;
    }
    else
    {
      // A null body has nothing to parse, so only the status code and message are reported.
      return formatWithHttp(errorCode, message);
    }
  }


}
