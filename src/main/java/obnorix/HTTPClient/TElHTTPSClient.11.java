package obnorix.HTTPClient;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObjectList;
import obnorix.HTTPCommon.EElHTTPSError;
import obnorix.HTTPCommon.TElHTTPMultipartWriterList;
import obnorix.HTTPCommon.TElHTTPMultipartWriterPart;
import obnorix.SSLClient.TElCustomSimpleSSLClient;
import obnorix.HTTPCommon.TSBHTTPMultipartMode;

// Part of the class TElHTTPSClient: the PUT and multipart POST request methods,
// which build the request body and send it through performRequest.
// Members used here, declared in other parts:
//   protected final int performRequest(int i, String s)
//   public static final String formatPartHeaders(PostMultipartVars vars, TElHTTPMultipartWriterPart part)
public class TElHTTPSClient extends TElCustomSimpleSSLClient 
{
  
  /**
   * Holds the pieces of the request body. The send path reads them in the order they were added;
   * every request method clears the list first.
   */
  protected TSBObjectList FDataStreams  = new TSBObjectList();
  
  protected TElHTTPRequestParams FRequestParameters;
  
  protected boolean FReadUsingEvent;
  
  /**
   * Sends multipart data to the server using the POST method.
   * 
   * @param url               the request target.
   * @param multipartMode     the multipart mode (form data or related parts).
   * @param relatedStart      the "start" parameter of a multipart/related content type.
   * @param relatedStartInfo  the "start-info" parameter of a multipart/related content type.
   * @param relatedType       the "type" parameter of a multipart/related content type.
   * @param partsList         the parts to be sent; must not be empty.
   * @param charset           the default charset of the parts.
   * @return                  the result of the request.
   */
  public final  int postMultipart( String url, TSBHTTPMultipartMode multipartMode, 
	  String relatedStart, String relatedStartInfo, 
	  String relatedType, TElHTTPMultipartWriterList partsList, 
      String charset)    
  {
    // Collects the charset, the client and the multipart mode, which formatPartHeaders needs to
    // build each part's header lines.
    PostMultipartVars pvars = new PostMultipartVars();
    pvars.Charset = charset;
    pvars.self = this;
    pvars.MultipartMode = multipartMode;
    
    // All dump output is built only when a dumper exists and its level is above the lowest value.
    // This avoids building strings that would never be written.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", new java.lang.StringBuilder().append("URL: ").append(url == null ? "" : url).toString());
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", new java.lang.StringBuilder().append("MultipartMode: ").append(SBStrUtils.intToStr(pvars.MultipartMode.fpcOrdinal())).toString());
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", new java.lang.StringBuilder().append("RelatedStart: ").append(relatedStart == null ? "" : relatedStart).toString());
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", new java.lang.StringBuilder().append("RelatedStartInfo: ").append(relatedStartInfo == null ? "" : relatedStartInfo).toString());
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", new java.lang.StringBuilder().append("RelatedType: ").append(relatedType == null ? "" : relatedType).toString());
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", new java.lang.StringBuilder().append("Charset: ").append(pvars.Charset == null ? "" : pvars.Charset).toString());
    }
    
    // remove all Data Streams
    FDataStreams.clear();
    
    String contentType = "";
    // The body is sent as a chain of streams whose total size is not computed here, so the content
    // length stays unspecified (-1).
    FRequestParameters.setContentLength( -1);
    
    // This check runs after the old streams are cleared and the content length is reset. A call
    // rejected here still leaves the client with no body streams.
    if ((partsList == null) || (partsList.getCount() == 0))
      throw new EElHTTPSError("Invalid PartsList parameter");
    
    // the boundary in the header is the delimiter without its two leading dashes
    if (pvars.MultipartMode.fpcOrdinal() == 0)
    {
      // The delimiter literal is 44 characters, and the arguments 3 and 42 are tied to that
      // length. If the literal changes, these two numbers must change with it, or the header
      // boundary will stop matching the delimiter written in the body.
      FRequestParameters.setContentType( new java.lang.StringBuilder().append("multipart/form-data; boundary=").append(SBStrUtils.stringSubstring("-----------------------------114781935816962", 3, 42)).toString());
    }
    else if (pvars.MultipartMode.fpcOrdinal() == 1)
    {
      // The start parameter is always written, even as start="" when relatedStart is null or
      // empty. The start-info and type parameters are added only when they are non-empty.
      contentType =  new java.lang.StringBuilder().append("multipart/related; boundary=").append(SBStrUtils.stringSubstring("-----------------------------114781935816962", 3, 42)).append("; start=\"").append(relatedStart == null ? "" : relatedStart).append("\"").toString();
      if (relatedStartInfo != null && relatedStartInfo.length() > 0)
        contentType =  new java.lang.StringBuilder().append(contentType).append("; start-info=\"").append(relatedStartInfo).append("\"").toString();
      if (relatedType != null && relatedType.length() > 0)
        contentType =  new java.lang.StringBuilder().append(contentType).append("; type=\"").append(relatedType).append("\"").toString();
      FRequestParameters.setContentType( contentType);
    }
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", "PartsList:");
    }
    TElHTTPMultipartWriterPart tmppart;
    // This is the index of the last part. The check on line 69 guarantees it is at least 0, so the
    // do-while body runs at least once and stops after processing that index.
    int partsListCnt = partsList.getCount() - 1;
    int index=-1;
    if (partsListCnt >= 0)
      do 
      {
      index=index+1;
      // create body of the part
      tmppart = partsList.getPart( index);
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", formatPartHeaders( pvars, tmppart));
      }
      // add multipart header
      contentType =  new java.lang.StringBuilder().append("-----------------------------114781935816962").append("\r\n").append(formatPartHeaders( pvars, tmppart)).append("\r\n").toString();
      // Every part after the first gets a leading CRLF, because the line break before a delimiter
      // belongs to the delimiter. Without it, the previous part's value or stream would run
      // straight into the next delimiter line. The first part starts directly with the delimiter.
      if (index > 0)
      {
        contentType =  new java.lang.StringBuilder().append("\r\n").append(contentType).toString();
      }
      if (tmppart.getStream() == null)
      {
        // FieldValue
        String fieldValue = tmppart.getFieldValue();
        // build array representing the current part
        byte [] newdata =  SBStrUtils.strToUTF8(new java.lang.StringBuilder().append(contentType).append(fieldValue == null ? "" : fieldValue).toString());
        // For a value-only part, the header text and the field value go into one UTF-8 array. A
        // null value is sent as an empty body.
        FDataStreams.add_2(new TElDataStream( newdata));
      }
      else
      {
        // Stream
        byte [] newdata =  SBStrUtils.strToUTF8( contentType);
        // For a stream part, the header text becomes its own stream, placed ahead of the part's
        // stream. This keeps the order header, then data.
        FDataStreams.add_2(new TElDataStream( newdata));
        // add part's stream
        FDataStreams.add_2(new TElDataStream( tmppart.getStream(), tmppart.getCloseStream()));
      }
    }while (!(partsListCnt == index));
    
    // closing boundary
    String closing =  new java.lang.StringBuilder().append("\r\n").append("-----------------------------114781935816962").append("--").append("\r\n").toString();
    // The closing string holds only ASCII characters, so converting it with bytesOfString gives
    // the same bytes as UTF-8 would.
    byte [] newdata =  SBUtils.bytesOfString( closing);
    FDataStreams.add_2(new TElDataStream( newdata));
    
    SBUtils.releaseArray(new byte[][] { newdata });
    SBUtils.releaseString(new String[] { "-----------------------------114781935816962" });
    SBUtils.releaseString(new String[] { contentType });
    // the content type and the body streams are set; send the POST request
    int result = performRequest( 2, url);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", new java.lang.StringBuilder().append("Result: ").append(SBStrUtils.intToStr(result)).toString());
    }
    
    return result;
  }
  
  /**
   * Sends PUT request to the HTTP server.
   * 
   * @param url   the request target.
   * @return      the result of the request.
   */
  public final  int put( String url)  
  {
    // Delegates with an unknown content length (-1).
    return put( url, -1L);
  }
  
  /**
   * Sends PUT request to the HTTP server.

   * @param url            the request target.
   * @param contentLength  the number of bytes of data that will be referred by event handler.
   * @return      the result of the request.
   */
  public final  int put( String url, long contentLength)  
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", new java.lang.StringBuilder().append("URL: ").append(url == null ? "" : url).toString());
    }
    // With this flag set and no data streams, the body of this request is supplied through the
    // event handler rather than from FDataStreams.
    FReadUsingEvent = true;
    FDataStreams.clear();
    // The value is passed on unchanged. The single-argument overload supplies -1.
    FRequestParameters.setContentLength( contentLength);
    int result = performRequest( 7, url);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", new java.lang.StringBuilder().append("Result: ").append(SBStrUtils.intToStr(result)).toString());
    }
    return result;
  }
  
  /**
   * Sends data to the HTTP server using the PUT request method.

   * @param url            the request target.
   * @param data           a text string, sent UTF-8 encoded.
   * @return      the result of the request.
   */
  public final  int put( String url, String data)  
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", new java.lang.StringBuilder().append("URL: ").append(url == null ? "" : url).toString());
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", new java.lang.StringBuilder().append("Content: ").append(data == null ? "" : data).toString());
    }
    
    
    TElMemoryStream tmpstream = new TElMemoryStream();
    
    // The result may be null. The write below then writes zero bytes, so the body is empty.
    byte [] tmpdata =  SBStrUtils.strToUTF8(data);
    
    tmpstream.write(tmpdata, 0, tmpdata != null ? tmpdata.length : 0);
    
    // The array is released only after its bytes have been written into the stream.
    SBUtils.releaseArray(new byte[][] { tmpdata });
    
    // The stream is rewound so the request reads the body from its first byte rather than from the
    // end left by the write.
    tmpstream.setPosition( 0);
    FDataStreams.clear();
    FRequestParameters.setContentLength( -1);
    // The memory stream is the whole body, and the content length stays -1 as in the other
    // buffered PUT overloads.
    FDataStreams.add_2(new TElDataStream(tmpstream, true));
    
    int result = performRequest( 7, url);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", new java.lang.StringBuilder().append("Result: ").append(SBStrUtils.intToStr(result)).toString());
    }
    return result;
    
  }
  
  /**
   * Sends binary data to the HTTP server using the PUT request method.

   * @param url            the request target.
   * @param data           a binary array.
   * @return      the result of the request.
   */
  public final  int put( String url, byte [] data)  
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", new java.lang.StringBuilder().append("URL: ").append(url == null ? "" : url).toString());
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", "Content:");
      SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", data, 0, data != null ? data.length : 0);
    }
    TElMemoryStream tmpstream = new TElMemoryStream();
    // A null array writes zero bytes, giving an empty PUT body.
    tmpstream.write( data, 0, data != null ? data.length : 0);
    // The stream is rewound after writing so the whole array is sent.
    tmpstream.setPosition( 0);
    
    // remove all previous data streams
    FDataStreams.clear();
    // Any streams left from an earlier request are dropped, so only this array is sent.
    FRequestParameters.setContentLength( -1);
    FDataStreams.add_2(new TElDataStream(tmpstream, true));
    
    int result = performRequest( 7, url);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", new java.lang.StringBuilder().append("Result: ").append(SBStrUtils.intToStr(result)).toString());
    }
    return result;
  }
  
  /**
   * Sends data to the HTTP server using the PUT request method.

   * @param url            the request target.
   * @param data           a binary array to be sent.
   * @param index          specifies beginning location data is to read from.
   * @param size           specifies the number of bytes to read.
   * @return      the result of the request.
   */
  public final  int put( String url, byte [] data, int index, int size)  
  {
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", new java.lang.StringBuilder().append("URL: ").append(url == null ? "" : url).toString());
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", "Content:");
      SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", data, index, size);
    }
    
    TElMemoryStream tmpstream = new TElMemoryStream();
    // Only the bytes from index through index + size - 1 are written. For example, index 4 and
    // size 10 send bytes 4 to 13. No range check is done here.
    tmpstream.write( data, index, size);
    // The stream is rewound so sending starts at the first copied byte rather than at the original
    // index.
    tmpstream.setPosition( 0);
    
    // remove all previous data streams
    FDataStreams.clear();
    FRequestParameters.setContentLength( -1);
    FDataStreams.add_2(new TElDataStream(tmpstream, true));
    
    int result = performRequest( 7, url);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", new java.lang.StringBuilder().append("Result: ").append(SBStrUtils.intToStr(result)).toString());
    }
    return result;
    
  }
  
}
