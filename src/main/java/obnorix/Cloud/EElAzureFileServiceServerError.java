/*
 * Represents an error that the Azure file service returns over HTTP. It keeps the HTTP status and
 * reason phrase, plus the error code and message that the server put in its response body. The two
 * HTTP constructors build the exception text through SBAzureFileServiceDataStorage and pass it to
 * EObnoRixError, with 129029 as the inner code and the status as the kind. They then fill the four
 * fields, and the stream-taking form also parses the body as XML and copies the Code and Message
 * elements when the root is named Error. The getters only read these fields back.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.XML.TElXMLDOMDocument;

public class EElAzureFileServiceServerError extends EObnoRixError
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  public EElAzureFileServiceServerError()
  {
  }

  public EElAzureFileServiceServerError(int innerExceptionCode, int innerExceptionKind, String message)
  {
    super(innerExceptionCode, innerExceptionKind, message);
  }

  public EElAzureFileServiceServerError(int innerExceptionCode, int innerExceptionKind, String message, int errCode)
  {
    super(innerExceptionCode, innerExceptionKind, message, errCode);
  }

  public EElAzureFileServiceServerError(int innerExceptionCode, int innerExceptionKind, String message, int errCode, int errKind)
  {
    super(innerExceptionCode, innerExceptionKind, message, errCode, errKind);
  }

  public EElAzureFileServiceServerError(int innerExceptionCode, int innerExceptionKind, String message, int argument, String stringPrm)
  {
    super(innerExceptionCode, innerExceptionKind, message, argument, stringPrm);
  }

  public EElAzureFileServiceServerError(int innerExceptionCode, int innerExceptionKind, String message, String stringPrm)
  {
    super(innerExceptionCode, innerExceptionKind, message, stringPrm);
  }

  public EElAzureFileServiceServerError(int innerExceptionCode, int innerExceptionKind, String message, String typeName, String className)
  {
    super(innerExceptionCode, innerExceptionKind, message, typeName, className);
  }

  public EElAzureFileServiceServerError(int innerExceptionCode, String message, int errCode)
  {
    super(innerExceptionCode, message, errCode);
  }

  public EElAzureFileServiceServerError(int innerExceptionCode, String message, int errCode, int errKind)
  {
    super(innerExceptionCode, message, errCode, errKind);
  }

  public EElAzureFileServiceServerError(int innerExceptionCode, String message, int errCode, int errKind, int position)
  {
    super(innerExceptionCode, message, errCode, errKind, position);
  }

  public EElAzureFileServiceServerError(int innerExceptionCode, String message, int errCode, int errKind, int position, int curr)
  {
    super(innerExceptionCode, message, errCode, errKind, position, curr);
  }

  public EElAzureFileServiceServerError(int innerExceptionCode, String message, int errCode, String stringPrm)
  {
    super(innerExceptionCode, message, errCode, stringPrm);
  }

  public EElAzureFileServiceServerError(int innerExceptionCode, String message, Exception e)
  {
    super(innerExceptionCode, message, e);
  }

  public EElAzureFileServiceServerError(int innerExceptionCode, String message, String stringPrm)
  {
    super(innerExceptionCode, message, stringPrm);
  }

  public EElAzureFileServiceServerError(int innerExceptionCode, String message, String typeName, int articlePath)
  {
    super(innerExceptionCode, message, typeName, articlePath);
  }

  public EElAzureFileServiceServerError(int innerExceptionCode, String message, String typeName, int articlePath, int partPosition)
  {
    super(innerExceptionCode, message, typeName, articlePath, partPosition);
  }

  public EElAzureFileServiceServerError(int innerExceptionCode, String message, String typeName, String className)
  {
    super(innerExceptionCode, message, typeName, className);
  }

  public EElAzureFileServiceServerError(int innerExceptionCode, String message, boolean third)
  {
    super(innerExceptionCode, message, third);
  }

  public EElAzureFileServiceServerError(String message)
  {
    super(message);
  }

  public EElAzureFileServiceServerError(String message, Throwable e)
  {
    super(message, e);
  }

  public EElAzureFileServiceServerError(String message, Object[] args)
  {
    super(message, args);
  }

  public EElAzureFileServiceServerError(Throwable e)
  {
    super(e);
  }
  /**
   * Only the two HTTP constructors below set these fields. Every other constructor leaves the
   * status at 0 and the three strings null, so the getters return those values for errors built
   * without an HTTP response.
   */
  protected int FHttpStatus;
  protected String FHttpMessage;
  protected String FServerCode;
  protected String FServerMessage;
  /**
   * Because this class declares this (int, String) pair, a plain (code, message) call builds an
   * HTTP error. The int becomes the status rather than the inner exception code, and the server
   * fields are set to empty strings.
   */
  public EElAzureFileServiceServerError(int httpStatusCode, String httpStatusMessage)
  {
    super(129029, httpStatusCode, SBAzureFileServiceDataStorage.formatWithHttp(httpStatusCode, httpStatusMessage));
    FHttpStatus = httpStatusCode;
    FHttpMessage = httpStatusMessage;
    FServerCode = SBStrUtils.EmptyString;
    FServerMessage = SBStrUtils.EmptyString;
  }

  public EElAzureFileServiceServerError(int httpStatusCode, String httpStatusMessage, TElStream contentStream)
  {
    // With a body, the message comes from formatWithJson over the stream; otherwise it comes from
    // formatWithHttp on the status and phrase alone.
    super(129029, httpStatusCode, contentStream != null ? SBAzureFileServiceDataStorage.formatWithJson(httpStatusCode, httpStatusMessage, contentStream) : SBAzureFileServiceDataStorage.formatWithHttp(httpStatusCode, httpStatusMessage));
    FHttpStatus = httpStatusCode;
    FHttpMessage = httpStatusMessage;
    FServerCode = SBStrUtils.EmptyString;
    FServerMessage = SBStrUtils.EmptyString;
    if (contentStream != null)
    {
      // Rewinds the stream so that parsing reads the body from its first byte, whatever position
      // the caller or the message formatting left it at.
      SBStreams.setStreamPosition(contentStream, 0L);
      TElXMLDOMDocument doc = new TElXMLDOMDocument();
      try 
      {
        doc.loadFromStream(contentStream, false, (short) 4, "utf-8", false);
        // Only a root element whose local name compares equal to Error fills the server fields;
        // any other well-formed document leaves both empty.
        if (SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "Error") == 0)
        {
          // Code and Message are looked up under the root element, and their text replaces the
          // empty defaults set above.
          FServerCode = SBAzureFileServiceDataStorage.getNodeText(doc.getDocumentElement().findNode("Code"));
          FServerMessage = SBAzureFileServiceDataStorage.getNodeText(doc.getDocumentElement().findNode("Message"));
        }
      }
      catch (java.lang.Throwable ignored)
      {
        // A body that is not an XML error leaves the server code and message empty.
      }
      // The document is released on both the success and the exception path. Wrapping it in a
      // one-element array lets freeAndNil replace the reference, which is then copied back into
      // doc.
      Object[] docRef = {doc};
      SBUtils.freeAndNil(docRef);
      doc = (TElXMLDOMDocument)docRef[0];
    }
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public String getHttpMessage()
  {
    return FHttpMessage;
  }

  public int getHttpStatus()
  {
    return FHttpStatus;
  }

  public String getServerCode()
  {
    // Holds server text only when a body was given and parsed as an XML document whose root is
    // Error; otherwise it is empty, or null for the non-HTTP constructors.
    return FServerCode;
  }

  public String getServerMessage()
  {
    return FServerMessage;
  }

}
