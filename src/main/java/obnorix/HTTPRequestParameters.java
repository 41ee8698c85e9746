package obnorix;

import app.signing.RequestHeaders;
import app.signing.XmlSecurityException;

/**
 *  Stores HTTP(S) request parameters.
 */
public class HTTPRequestParameters implements Cloneable {

	/**
   * Indicates that version 1.0 of the HTTP(S) protocol should be used. 
   */
  public static final int chvHTTP10 = 0;
  /**
   * Indicates that version 1.1 of the HTTP(S) protocol should be used. 
   */
  public static final int chvHTTP11 = 1;

  /**
   * Every property reads and writes through this one headers object. It is never reassigned after
   * construction, so getters and setters always see the same state.
   */
  private RequestHeaders request = null;

  /**
   * Creates an instance of the object with default properties.
   */
  public HTTPRequestParameters() {
    // A fresh headers object, so a default instance shares no state with any other.
    request = new RequestHeaders();
  }

  /**
   * Package-private wrapper around an existing headers object. Changes made through this wrapper
   * show up in that object, since it is stored as given.
   */
  HTTPRequestParameters(RequestHeaders request) {
    this.request = request;
  }

  /**
   * Contains the value for the Accept standard header.
   */
  public String getAccept() {
    return request.getAccept();
  }

  /**
   * Contains the value for the Accept standard header.
   */
  public void setAccept(String value) throws ObnoRixException {
    try {
      // The library's XmlSecurityException is rewrapped so callers deal with only
      // ObnoRixException. The same pattern applies to every setter in this class.
      request.setAccept(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the value for the Accept-Charset standard header.
   */
  public String getAcceptCharset() {
    return request.getAcceptCharset();
  }

  /**
   * Contains the value for the Accept-Charset standard header.
   */
  public void setAcceptCharset(String value) throws ObnoRixException {
    try {
      request.setAcceptCharset(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the value for the Accept-Language standard header.
   */
  public String getAcceptLanguage() {
    return request.getAcceptLanguage();
  }

  /**
   * Contains the value for the Accept-Language standard header.
   */
  public void setAcceptLanguage(String value) throws ObnoRixException {
    try {
      request.setAcceptLanguage(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the end of the accepted range.
   */
  public long getAcceptRangeEnd() {
    return request.getRangeEnd();
  }

  /**
   * Contains the end of the accepted range.
   */
  public void setAcceptRangeEnd(long value) throws ObnoRixException {
    try {
      // The range end is stored as given; nothing here checks it against the start.
      request.setRangeEnd(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the start of the accepted range.
   */
  public long getAcceptRangeStart() {
    return request.getRangeStart();
  }

  /**
   * Contains the start of the accepted range.
   */
  public void setAcceptRangeStart(long value) throws ObnoRixException {
    try {
      // The start is set independently of the end, so callers keep the two consistent themselves.
      request.setRangeStart(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the value for the Authorization standard header.
   */
  public String getAuthorization() {
    return request.getAuthorization();
  }

  /**
   * Contains the value for the Authorization standard header.
   */
  public void setAuthorization(String value) throws ObnoRixException {
    try {
      request.setAuthorization(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the value for the Connection standard header.
   */
  public String getConnection() {
    return request.getConnection();
  }

  /**
   * Contains the value for the Connection standard header.
   */
  public void setConnection(String value) throws ObnoRixException {
    try {
      request.setConnection(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the value for the Content-Length standard header.
   */
  public long getContentLength() {
    return request.getContentLength();
  }

  /**
   * Contains the value for the Content-Length standard header.
   */
  public void setContentLength(long value) throws ObnoRixException {
    try {
      // A long, so content lengths above 2 GiB can be represented.
      request.setContentLength(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the end of the Content-Range standard header.
   */
  public long getContentRangeEnd() {
    return request.getContentRangeEnd();
  }

  /**
   * Contains the end of the Content-Range standard header.
   */
  public void setContentRangeEnd(long value) throws ObnoRixException {
    try {
      request.setContentRangeEnd(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the full size of the Content-Range standard header.
   */
  public long getContentRangeFullSize() {
    return request.getContentRangeFullSize();
  }

  /**
   * Contains the full size of the Content-Range standard header.
   */
  public void setContentRangeFullSize(long value) throws ObnoRixException {
    try {
      // Full size, start and end are three separate values. For example, bytes 0 to 499 of 1000
      // means start 0, end 499, full size 1000.
      request.setContentRangeFullSize(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the start of the Content-Range standard header.
   */
  public long getContentRangeStart() {
    return request.getContentRangeStart();
  }

  /**
   * Contains the start of the Content-Range standard header.
   */
  public void setContentRangeStart(long value) throws ObnoRixException {
    try {
      request.setContentRangeStart(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the value for the Content-Type standard header.
   */
  public String getContentType() {
    return request.getContentType();
  }

  /**
   * Contains the value for the Content-Type standard header.
   */
  public void setContentType(String value) throws ObnoRixException {
    try {
      request.setContentType(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the cookies to be sent with the request.
   */
  public String getCookie() {
    return request.getCookies();
  }

  /**
   * Contains the cookies to be sent with the request.
   */
  public void setCookie(String value) throws ObnoRixException {
    try {
      request.setCookies(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains arbitrary custom headers. 
   */
  public String getCustomHeaders() {
    return request.getCustomHeaders();
  }

  /**
   * Contains arbitrary custom headers. 
   */
  public void setCustomHeaders(String value) throws ObnoRixException {
    try {
      // Custom headers are passed through as one string.
      request.setCustomHeaders(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the value for the Date standard header.
   */
  public String getDate() {
    return request.getDate();
  }

  /**
   * Contains the value for the Date standard header.
   */
  public void setDate(String value) throws ObnoRixException {
    try {
      request.setDate(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the value for the From standard header.
   */
  public String getFrom() {
    return request.getFrom();
  }

  /**
   * Contains the value for the From standard header.
   */
  public void setFrom(String value) throws ObnoRixException {
    try {
      request.setFrom(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the value for the Host standard header.
   */
  public String getHost() {
    return request.getHost();
  }

  /**
   * Contains the value for the Host standard header.
   */
  public void setHost(String value) throws ObnoRixException {
    try {
      request.setHost(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Indicates the version of the HTTP(s) protocol code to be used. 
   */
  public int getHTTPVersion() {
    // Compare the result with chvHTTP10 (0) or chvHTTP11 (1).
    return request.getHttpVersionCode();
  }

  /**
   * Indicates the version of the HTTP(s) protocol code to be used. 
   */
  public void setHTTPVersion(int value) throws ObnoRixException {
    try {
      // Expects chvHTTP10 or chvHTTP11; any other value goes to the headers object unchecked here.
      request.setHttpVersion(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the value for the If-Match standard header.
   */
  public String getIfMatch() {
    return request.getIfMatch();
  }

  /**
   * Contains the value for the If-Match standard header.
   */
  public void setIfMatch(String value) throws ObnoRixException {
    try {
      request.setIfMatch(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the value for the If-Modified-Since standard header.
   */
  public String getIfModifiedSince() {
    return request.getIfModifiedSince();
  }

  /**
   * Contains the value for the If-Modified-Since standard header.
   */
  public void setIfModifiedSince(String value) throws ObnoRixException {
    try {
      request.setIfModifiedSince(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the value for the If-None-Match standard header.
   */
  public String getIfNoneMatch() {
    return request.getIfNoneMatch();
  }

  /**
   * Contains the value for the If-None-Match standard header.
   */
  public void setIfNoneMatch(String value) throws ObnoRixException {
    try {
      request.setIfNoneMatch(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the value for the If-Unmodified-Since standard header.
   */
  public String getIfUnmodifiedSince() {
    return request.getIfUnmodifiedSince();
  }

  /**
   * Contains the value for the If-Unmodified-Since standard header.
   */
  public void setIfUnmodifiedSince(String value) throws ObnoRixException {
    try {
      request.setIfUnmodifiedSince(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the password.
   */
  public String getPassword() {
    return request.getPassword();
  }

  /**
   * Contains the password.
   */
  public void setPassword(String value) throws ObnoRixException {
    try {
      request.setPassword(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the value for the Referer standard header.
   */
  public String getReferer() {
    return request.getReferer();
  }

  /**
   * Contains the value for the Referer standard header.
   */
  public void setReferer(String value) throws ObnoRixException {
    try {
      request.setReferer(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the value for the User-Agent standard header.
   */
  public String getUserAgent() {
    return request.getUserAgent();
  }

  /**
   * Contains the value for the User-Agent standard header.
   */
  public void setUserAgent(String value) throws ObnoRixException {
    try {
      request.setUserAgent(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the user name.
   */
  public String getUsername() {
    return request.getUsername();
  }

  /**
   * Contains the user name.
   */
  public void setUsername(String value) throws ObnoRixException {
    try {
      // The user name is stored in the headers object along with the other request values.
      request.setUsername(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Clones the underlying headers and wraps the copy in a new instance, so the clone is separate
    // from the original and changes to one do not show in the other.
    return new HTTPRequestParameters((RequestHeaders)request.clone());
  }

  RequestHeaders getRequest() {
    // Package-private access to the live headers object. Changes made through it affect this
    // instance directly.
    return request;
  }
}
