/*
 * Extends the HTTPS client for REST calls. Every response is buffered in an owned output stream,
 * which initiateRequest empties before each request. Afterwards the stream can be read back as
 * XML, JSON or decoded text, with the Content-Type header deciding the kind and the charset. The
 * post and put overloads serialize an XML document or JSON entity into a temporary stream, filling
 * in a default content type when none is set. XML output follows FXMLCanonicalizationMethod and
 * FXMLCharset, and JSON output follows the indent settings.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;

/**
 * Automates the job of invoking REST services, exposing send&received data in an easy-to-use form.
 */
public class TElRESTClient extends TElHTTPSClient {
  protected short FXMLCanonicalizationMethod;
  protected String FXMLCharset;
  /**
   * '\0' means JSON is written without indentation, and FJSONCharsPerIndentLevel is then not used.
   */
  protected char FJSONIndentChar;
  protected int FJSONCharsPerIndentLevel;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElRESTClient() {
    super();
    FXMLCanonicalizationMethod = (short) 0;
    FXMLCharset = "utf-8";
    FJSONIndentChar = '\0';
    FJSONCharsPerIndentLevel = 0;
    // The client owns this response stream and frees it in Destroy or when setOutputStream
    // replaces it.
    FOutputStream = new TElMemoryStream();
  }

  @Override
  public void Destroy() {
    if (FOutputStream != null) {
      Object[] FOutputStream_ = {FOutputStream};
      SBUtils.freeAndNil(FOutputStream_);
      FOutputStream = (TElStream) FOutputStream_[0];
    }
    String[] FXMLCharset_ = new String[1];
    system.fpc_initialize_array_unicodestring(FXMLCharset_, 0);
    FXMLCharset_[0] = FXMLCharset;
    SBUtils.releaseString(FXMLCharset_);
    FXMLCharset = FXMLCharset_[0];
    super.Destroy();
  }

  @Override
  public void setOutputStream(TElStream Value) {
    if (FOutputStream != null && FOutputStream != Value) {
      Object[] FOutputStream_ = {FOutputStream};
      SBUtils.freeAndNil(FOutputStream_);
      FOutputStream = (TElStream) FOutputStream_[0];
    }
    FOutputStream = Value;
  }

  @Override
  protected void initiateRequest(int AMethod, String ARequestURI) {
    // Truncates the previous response so each request's body starts empty. It recreates a memory
    // stream if the output stream was set to null.
    if (FOutputStream != null)
      FOutputStream.setSize(0L);
    else
      setOutputStream(new TElMemoryStream());
    super.initiateRequest(AMethod, ARequestURI);
  }

  /**
   * Returns 1 for an XML content type, 2 for a JSON or JavaScript one and 0 otherwise. XML is
   * tested first, so a header that matches both kinds gives 1.
   */
  public final short getResponseType() {
    short Result;
    String ContentType;
    ContentType = getHeaderByName(getResponseHeaders(), "Content-Type");
    if (SBRESTClient.contains(ContentType, "application/xml") ||
        SBRESTClient.contains(ContentType, "text/xml"))
      Result = 1;
    else
      Result =
          ((SBRESTClient.contains(ContentType,
                                   "application/json") ||
            SBRESTClient.contains(ContentType,
                                   "application/x-javascript") ||
            SBRESTClient.contains(ContentType,
                                   "text/javascript") ||
            SBRESTClient.contains(ContentType,
                                   "text/x-javascript") ||
            SBRESTClient.contains(ContentType, "text/x-json") ||
            SBRESTClient.contains(ContentType, "text/json"))) ?
          (short) 2 : (short) 0;
    return Result;
  }

  /**
   * Returns the text after "charset=" up to the next semicolon or the end of the header, defaulting to "utf-8" when no
   * charset is given.
   */
  protected final String extractEncoding() {
    String Result;
    String ContentType;
    int LeftPos, I, L;
    ContentType = getHeaderByName(getResponseHeaders(), "Content-Type");
    Result = "utf-8";
    LeftPos = SBStrUtils.stringIndexOf(ContentType, "charset=");
    if (LeftPos >= 1) {
      Result = "";
      L = (ContentType == null ? 0 : ContentType.length());
      // 1-based position of the '=' that ends "charset="
      I = LeftPos + 7;
      if (L >= I + 1) {
        loop: while(true) {
          I++;
          // Reading stops at a semicolon, so any parameters after the charset are not included.
          if (ContentType.charAt(I - 1) == ';')
            break loop;
          Result =  (Result + String.valueOf(ContentType.charAt(I - 1)));
          if (!(L > I))
            break loop;
        }

      }

    }

    return Result;
  }

  /**
   * Reads the whole response from position 0 and returns it as a string. A UTF-8 charset, matched
   * in any case, is read as raw bytes. Any other charset is first converted to UTF-8 through
   * TPlConverter into a temporary stream, which is freed afterwards together with the converter.
   */
  protected final String decodeText() {
    String Result;
    String XMLCharset;
    TPlConverter Converter = null;
    TElStream ConvertedStream = null;
    byte[] Buffer = new byte[0];
    XMLCharset = extractEncoding();
    FOutputStream.setPosition(0L);
    if (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLower(XMLCharset), "utf-8") == 0) {
      Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
          new byte[(int) SBStreams.streamSize(FOutputStream)], false, true);
      FOutputStream.read(Buffer, 0, Buffer != null ? Buffer.length : 0);
    } else {
      Converter = new TPlConverter();
      ConvertedStream = new TElMemoryStream();
      try {
        Converter.setSrcCharsetName(XMLCharset);
        Converter.setDstCharsetName("utf-8");
        Converter.convert(FOutputStream, ConvertedStream, (short) 0, 0);
        ConvertedStream.setPosition(0L);
        Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
            new byte[(int) SBStreams.streamSize(ConvertedStream)], false, true);
        ConvertedStream.read(Buffer, 0, Buffer != null ? Buffer.length : 0);
      } finally {
        Object[] ConvertedStream_ = {ConvertedStream};
        SBUtils.freeAndNil(ConvertedStream_);
        ConvertedStream = (TElStream) ConvertedStream_[0];
        Object[] Converter_ = {Converter};
        SBUtils.freeAndNil(Converter_);
        Converter = (TPlConverter) Converter_[0];
      }
    }

    // Both branches leave Buffer holding UTF-8 bytes, so one decoding step serves either charset.
    Result = SBStrUtils.utf8ToStr(Buffer);
    byte[][] Buffer1 = new byte[1][];
    system.fpc_initialize_array_dynarr(Buffer1, 0);
    Buffer1[0] = Buffer;
    SBUtils.releaseArray(Buffer1);
    Buffer = Buffer1[0];

    return Result;
  }

  /**
   * Returns null when there is no stream or the body is empty. Otherwise it returns a new document
   * parsed from the start of the stream, which the caller then owns. On a parse failure the
   * half-built document is freed and the exception is rethrown.
   */
  public final TElXMLDOMDocument getResponseXML() {
    TElXMLDOMDocument result;
    if ((FOutputStream == null) || (SBStreams.streamSize(FOutputStream) <= 0)) {
      result = null;
    } else {
      TElXMLDOMDocument doc = new TElXMLDOMDocument();
      try {
        FOutputStream.setPosition(0L);
        doc.loadFromStream(FOutputStream);
      } catch (Throwable e) {
        Object[] doc_ = {doc};
        SBUtils.freeAndNil(doc_);
        throw e;
      }
      result = doc;
    }
    return result; 
  }
  
  /**
   * Returns null for a missing or empty body. Otherwise it parses the full body as one JSON
   * entity, and the temporary byte copy is released whether parsing succeeds or throws.
   */
  public final TElJsonEntity getResponseJSON() {
    TElJsonEntity result;
    
    byte[] buf = new byte[0];
    if ((FOutputStream == null) || (SBStreams.streamSize(FOutputStream) <= 0)) {
      result = null;
    } else {
      try {
        buf = new byte[(int)SBStreams.streamSize(FOutputStream)];
        FOutputStream.setPosition(0L);
        FOutputStream.read(buf, 0, buf.length);
        result = TElJsonEntity.read(buf);
      } finally {
        byte[][] buf_ = new byte[1][];
        system.fpc_initialize_array_dynarr(buf_, 0);
        buf_[0] = buf;
        SBUtils.releaseArray(buf_);
        buf = buf_[0];        
      }
    }
        
    return result;    
  }

  /**
   * Returns the empty string for a missing or empty body instead of calling decodeText.
   */
  public final String getResponseText() {
    String Result;
    if ((FOutputStream == null) || (SBStreams.streamSize(FOutputStream) <= 0))
      Result = SBStrUtils.EmptyString;
    else
      Result = decodeText();
    return Result;
  }

  /**
   * Sets application/xml only when no content type was set before, so a type chosen by the caller
   * wins. The document is serialized with the configured canonicalization method and charset,
   * rewound, and sent through the stream overload. The temporary stream is freed even if sending
   * throws.
   */
  public final int post(String AURL, TElXMLDOMDocument AContent) {
    int Result;
    TElStream MemoryStream = null;
    String Text;
    Text = getRequestParameters().getContentType();
    if ((Text == null ? 0 : Text.length()) == 0)
      getRequestParameters().setContentType("application/xml");
    MemoryStream = new TElMemoryStream();
    try {
      AContent.saveToStream(MemoryStream, FXMLCanonicalizationMethod, FXMLCharset);
      MemoryStream.setPosition(0L);
      Result = post(AURL, MemoryStream, false);
    } finally {
      Object[] MemoryStream_ = {MemoryStream};
      SBUtils.freeAndNil(MemoryStream_);
      MemoryStream = (TElStream) MemoryStream_[0];
    }

    return Result;
  }

  /**
   * Works the same way as the XML post overload but issues a PUT, defaulting the content type to
   * application/xml when none is set.
   */
  public final int put(String AURL, TElXMLDOMDocument AContent) {
    int Result;
    TElStream MemoryStream = null;
    String Text;
    Text = getRequestParameters().getContentType();
    if ((Text == null ? 0 : Text.length()) == 0)
      getRequestParameters().setContentType("application/xml");
    MemoryStream = new TElMemoryStream();
    try {
      AContent.saveToStream(MemoryStream, FXMLCanonicalizationMethod, FXMLCharset);
      MemoryStream.setPosition(0L);
      Result = put(AURL, MemoryStream, false);
    } finally {
      Object[] MemoryStream_ = {MemoryStream};
      SBUtils.freeAndNil(MemoryStream_);
      MemoryStream = (TElStream) MemoryStream_[0];
    }

    return Result;
  }

  /**
   * Sets application/json only when no content type was set before. With an indent char set, each
   * nesting level is indented by FJSONCharsPerIndentLevel copies of it; otherwise the entity is
   * written compactly. The stream is rewound before sending and freed afterwards.
   */
  public final int post(String AURL,  TElJsonEntity AContent) {
    int Result;
    TElStream MemoryStream = null;
    String Text;
    Text = getRequestParameters().getContentType();
    if ((Text == null ? 0 : Text.length()) == 0)
      getRequestParameters().setContentType("application/json");
    MemoryStream = new TElMemoryStream();
    try {
      if (FJSONIndentChar != '\0')
        AContent.write(FJSONIndentChar, FJSONCharsPerIndentLevel, MemoryStream);
      else
        AContent.write(MemoryStream);
      MemoryStream.setPosition(0L);
      Result = post(AURL, MemoryStream, false);
    } finally {
      Object[] MemoryStream_ = {MemoryStream};
      SBUtils.freeAndNil(MemoryStream_);
      MemoryStream = (TElStream) MemoryStream_[0];
    }

    return Result;
  }

  /**
   * Works the same way as the JSON post overload but issues a PUT.
   */
  public final int put(String AURL, TElJsonEntity AContent) {
    int Result;
    TElStream MemoryStream = null;
    String Text;
    Text = getRequestParameters().getContentType();
    if ((Text == null ? 0 : Text.length()) == 0)
      getRequestParameters().setContentType("application/json");
    MemoryStream = new TElMemoryStream();
    try {
      if (FJSONIndentChar != '\0')
        AContent.write(FJSONIndentChar, FJSONCharsPerIndentLevel, MemoryStream);
      else
        AContent.write(MemoryStream);
      MemoryStream.setPosition(0L);
      Result = put(AURL, MemoryStream, false);
    } finally {
      Object[] MemoryStream_ = {MemoryStream};
      SBUtils.freeAndNil(MemoryStream_);
      MemoryStream = (TElStream) MemoryStream_[0];
    }

    return Result;
  }

  /**
   * This constructor leaves the REST fields at their Java defaults and creates no output stream.
   * initiateRequest creates one on the first request.
   */
  public TElRESTClient(TSBBaseObject AOwner) {
    super(AOwner);
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public int getJSONCharsPerIndentLevel() {
    return FJSONCharsPerIndentLevel;
  }

  public char getJSONIndentChar() {
    return FJSONIndentChar;
  }

  public short getXMLCanonicalizationMethod() {
    return FXMLCanonicalizationMethod;
  }

  public String getXMLCharset() {
    return FXMLCharset;
  }

  public void setJSONCharsPerIndentLevel(int Value) {
    FJSONCharsPerIndentLevel = Value;
  }

  public void setJSONIndentChar(char Value) {
    FJSONIndentChar = Value;
  }

  public void setXMLCanonicalizationMethod(short Value) {
    FXMLCanonicalizationMethod = Value;
  }

  public void setXMLCharset(String Value) {
    FXMLCharset = Value;
  }

}
