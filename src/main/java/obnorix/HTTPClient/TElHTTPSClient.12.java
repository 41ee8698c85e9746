package obnorix.HTTPClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObjectList;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.EElHTTPSContentError;
import obnorix.HTTPCommon.TElCustomSAMLAdapter;
import obnorix.HTTPCommon.TElHTTPMultipartReaderList;
import obnorix.HTTPCommon.TElHTTPSClientParams;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

public class TElHTTPSClient extends TElCustomSimpleSSLClient 
{
  protected int FBasicStep;
  protected String FCurPassword;
  protected String FCurUsername;
  protected boolean FCurrentKeepAlive; 
    //effective keep-alive flag
  protected boolean FDigestAuth; 
  protected boolean FDoReconnect; 
  protected boolean FNTLMAuth; 
  protected TElStream FOutputStream; 
    //contains the last received response
  protected int FRequestMethod; 
    //the last request method issued
  protected TElCustomSAMLAdapter FSAMLAdapter;
  protected String FTargetHost; //the host the current request is going to
  protected int FTargetPort; //the port the current request is going to
  protected TSBHTTPHeadersEvent FOnReceivingHeaders = new TSBHTTPHeadersEvent();
  protected TSBHTTPHeadersEvent FOnPreparedHeaders = new TSBHTTPHeadersEvent();
  protected TSBHTTPRedirectionEvent FOnRedirection = new TSBHTTPRedirectionEvent();
  protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
  protected TSBHTTPDynamicDataNeededEvent FOnDynamicDataNeeded = new TSBHTTPDynamicDataNeededEvent();
  protected boolean FUseOAuth2 = false;
  protected String FHTTPProxyUsername = "";
  protected String FHTTPProxyPassword = "";
  protected int FHTTPProxyAuthentication = 0;
  protected TElStringList FRequestHeaders = new TElStringList();
  protected TElStringList FResponseHeaders = new TElStringList();
  protected TElStringList FRequestCookies = new TElStringList();
  protected TElStringList FResponseCookies = new TElStringList();
  protected TSBObjectList FDataStreams = new TSBObjectList();
  protected TElHTTPRequestParams FRequestParameters;
  protected TSBHTTPKeepAlivePolicy FKeepAlivePolicy;
  protected TSBHTTPVersion FVersion;
  protected boolean FParseResponse; //flag that denotes whether we should parse MultipartResponse from FOutputStream
  protected TElHTTPMultipartReaderList FMultipartResponse; 
  protected boolean FKerberosAuth; 

  public final int put(String url, TElStream content, boolean closeStream) 
  {
    int result;

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] urlText = {""};
      system.fpc_unicodestr_concat(urlText, "URL: ", url);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", 
              "Put", urlText[0]);
      if (content == null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", 
                "Put", "Content: empty");
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient",
                "Put", "Content:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient",
                "Put", content);
      };
      String[] closeText = {""};
      system.fpc_unicodestr_concat(closeText, "CloseStream: ", SBUtils.sbBoolToStr(closeStream));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", 
              "Put", closeText[0]);
    };
    // -1 leaves Content-Length unset in setUpHeaders, so the request is sent with no
    // Content-Length taken from the parameters.
    FRequestParameters.setContentLength(-1L);
    // Any streams left from an earlier request are dropped, so this content is the only body
    // stream.
    FDataStreams.clear();
    // closeStream is passed to the data stream, which decides whether content is closed once it
    // has been sent.
    FDataStreams.add_2(new TElDataStream(content, closeStream));
    result = performRequest(7, url);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] resultText = {""};
      system.fpc_unicodestr_concat(resultText, "Result: ", SBStrUtils.intToStr(result));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", 
              "Put", resultText[0]);
    };
    return result;
  }

  public final void cancelRequest() 
    //Use this method to dismiss the currently active HTTP request.
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", 
              "CancelRequest", "Canceling request");
    // Pending request streams are moved out first, then received data is freed, then the
    // connection is closed. Clearing FDoReconnect afterwards prevents an automatic reconnect after
    // the cancel.
    moveStreamsToSent(true, true);
    freeAfterReceiving();
    close(false);
    FDoReconnect = false;
  }

  public final String getHeaderByName(TElStringList headers, String name) 
  {
    return TElHTTPUtils.getHeaderByName(headers, name);
  }

  public final void getHeadersByName(TElStringList headers, String name, TElStringList values) 
  {
    TElHTTPUtils.getHeadersByName(headers, name, values);
  }

  public final void setHeaderByName(TElStringList headers, String name, String value) 
  {
    TElHTTPUtils.setHeaderByName(headers, name, value);
  }

  public final void setRequestHeader(String name, String value) 
    //Sets the value of a request header.
  {
    setHeaderByName(FRequestHeaders, name, value);
  }

  public final void clearRequest() 
    //Clears request headers and cookies.
  {
    FRequestHeaders.clear();
    FRequestCookies.clear();
  }

  public final void clearResponse() 
    //Clears response headers and cookies.
  {
    FResponseHeaders.clear();
    FResponseCookies.clear();
  }

  public final boolean getIsResponseMultipart() 
  {
    boolean result;
    String HeaderStr;
    String tmpStr;
    HeaderStr = getHeaderByName(getResponseHeaders(), "Content-Type");
    result = !SBStrUtils.stringIsEmpty(HeaderStr);
    if (result)
    {
      tmpStr = SBStrUtils.stringToLower(HeaderStr);
      result = SBStrUtils.stringStartsWith(tmpStr, "multipart/");
    };

    return result;
  }

  public final TElHTTPMultipartReaderList getMultipartResponse() 
    //Returns multipart response as a TElHTTPMultipartReaderList object.
  {
    TElHTTPMultipartReaderList result;
    long TmpPos;
    String HeaderStr;
    // The parsed result is cached until a new response sets FParseResponse again. Repeat calls
    // return the same list, which may be null if nothing was parsed.
    if (!FParseResponse)
    {
      result = FMultipartResponse;
      return result;
    };
    if (FMultipartResponse != null)
    {
      Object[] oldList = {FMultipartResponse};
      SBUtils.freeAndNil(oldList);
      FMultipartResponse = (TElHTTPMultipartReaderList) oldList[0];
    };
    FMultipartResponse = new TElHTTPMultipartReaderList();
    try
    {
      // Parsing reads from position 0, so the caller's read position is saved here and restored
      // afterwards.
      TmpPos = FOutputStream.getPosition();
      FOutputStream.setPosition(0);
      HeaderStr = getHeaderByName(getResponseHeaders(), "Content-Type");
      FMultipartResponse.parseStream(HeaderStr, FOutputStream);
      HeaderStr = "";
      // The flag is cleared only after a successful parse, so a failed parse is retried on the
      // next call.
      FParseResponse = false;
      getOutputStream().setPosition(TmpPos);
    }
    catch (Throwable e)
    {
      Object[] failedList = {FMultipartResponse};
      SBUtils.freeAndNil(failedList);
      FMultipartResponse = (TElHTTPMultipartReaderList) failedList[0];
      throw e;
    };
    result = FMultipartResponse;
    return result;
  }

  public final boolean getProcessedOutput(TElStream output) 
    //Copies the received data to the stream; a multipart response must consist of a single plain part.
  {
    boolean result;
    TElHTTPMultipartReaderList MultipartResp;
    byte[] ArrBuiltIn;
    // false means there is nothing to copy, either because no response was received or because
    // output is null. No exception is raised in that case.
    result = (FOutputStream != null) && output != null;

    if (result)
      if (!getIsResponseMultipart())
    {
      {
        TElStream stream = FOutputStream;
        SBStreams.copyStream(stream, output, 0, SBStreams.streamSize(stream), true);
      }
    }
    else
    {
      MultipartResp = getMultipartResponse();
      // Only a single non-nested part can be flattened into one stream. Any other layout is
      // rejected.
      if (MultipartResp.getCount() == 1 && !MultipartResp.getValuesByIndex(0).getIsMultipart())
      {
        ArrBuiltIn = MultipartResp.getValuesByIndex(0).getContent();
        output.write(ArrBuiltIn, 0, ArrBuiltIn != null ? ArrBuiltIn.length : 0);
      }
      else
        throw new EElHTTPSContentError("This format is not supported. Please use MultipartOutput property instead.");
    };

    return result;
  }

  protected final void doProgress(long current, long total, TSBBoolean cancel)
  {
    // cancel is reset to false before the handler runs, so it stays false when no handler is
    // assigned.
    TSBBoolean.assign(false).fpcDeepCopy(cancel);
    if (FOnProgress.method.code != null)
      FOnProgress.invoke(this, current, total, cancel);
  }

  protected final void doDynamicDataNeeded(byte[] data, int size, TSBInteger produced)
  {
    // produced starts at 0, so with no handler no dynamic data is supplied.
    TSBInteger.assign(0).fpcDeepCopy(produced);
    if (FOnDynamicDataNeeded.method.code != null)
      FOnDynamicDataNeeded.invoke(this, data, size, produced);
  }

  protected final void doRedirection(String method, TSBString path, TSBBoolean handled)
  {
    TElHTTPSClientParams params;
    // The SAML adapter sees the redirect before the user handler does, and its new URL and allow
    // flag are copied back into path and handled. The user handler then receives the adapter's
    // results.
    if (FSAMLAdapter != null)
    {
      params = new TElHTTPSClientParams();
      try
      {
        createSAMLParams(params);
        params.setNewURL(TSBString.assign(path));
        params.setAllowRedirection(TSBBoolean.assign(handled));
        FSAMLAdapter.handleRedirection(params);
        applySAMLParams(params);
        TSBString.assign(params.getNewURL()).fpcDeepCopy(path);
        TSBBoolean.assign(params.getAllowRedirection()).fpcDeepCopy(handled);
      }
      finally
      {
        Object[] paramsHolder = {params};
        SBUtils.freeAndNil(paramsHolder);
      }
    };
    if (FOnRedirection.method.code != null)
      FOnRedirection.invoke(this, method, path, handled);
  }

  protected final void doPreparedHeaders(TElStringList headers)
  {
    if (FOnPreparedHeaders.method.code != null)
    {
      try
      {
        FOnPreparedHeaders.invoke(this, headers);
      }
      catch (Exception ex)
      {
        // An exception from a handler is rethrown only when the default handler asks for it.
        // Otherwise header preparation continues.
        if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
          throw ex;
      }
    }
  }

  protected final void doReceivingHeaders(TElStringList headers)
  {
    if (FOnReceivingHeaders.method.code != null)
    {
      try
      {
        FOnReceivingHeaders.invoke(this, headers);
      }
      catch (Exception ex)
      {
        // Here too, a handler exception is rethrown only when the default handler says so.
        if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
          throw ex;
      }
    }
  }

  protected final void setUpHeaders() 
  {
    String TmpStr;
    // Every request rebuilds its headers from FRequestParameters, so headers set directly before
    // this call are discarded. Only custom headers survive, because they are merged back at the
    // end.
    FRequestHeaders.clear();
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getAccept()))
      setRequestHeader("Accept", FRequestParameters.getAccept());
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getAcceptCharset()))
      setRequestHeader("Accept-Charset", FRequestParameters.getAcceptCharset());
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getAcceptLanguage()))
      setRequestHeader("Accept-Language", FRequestParameters.getAcceptLanguage());
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getContentType()))
      if (FRequestMethod == 0 || FRequestMethod == 2 || FRequestMethod == 7)
        setRequestHeader("Content-Type", FRequestParameters.getContentType());
    if (FRequestParameters.getContentLength() != -1)
      setRequestHeader("Content-Length", SBStrUtils.intToStr(FRequestParameters.getContentLength()));
    if (FRequestParameters.getContentRangeStart() >= 0 && FRequestParameters.getContentRangeEnd() > 0)
    {
      String[] rangeText = {""};
      system.fpc_unicodestr_concat_multi(rangeText, new String[]{"bytes ", SBStrUtils.intToStr(FRequestParameters.getContentRangeStart()), 
                "-", 
                SBStrUtils.intToStr(FRequestParameters.getContentRangeEnd()), 
                "/"});
      TmpStr = rangeText[0];
      if (FRequestParameters.getContentRangeFullSize() != -1)
        TmpStr += SBStrUtils.intToStr(FRequestParameters.getContentRangeFullSize());
      else
        TmpStr += "*";
      setRequestHeader("Content-Range", TmpStr);
    };
    if (FRequestParameters.getDate().getTime() != 0)
      setRequestHeader("Date", TElHTTPUtils.dateTimeToHTTPTime(FRequestParameters.getDate()));
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getHost()))
      setRequestHeader("Host", FRequestParameters.getHost());
    else
      if ((!getEnabled() && FTargetPort != 80) || (getEnabled() && FTargetPort != 443))
      {
        String[] hostText = {""};
        system.fpc_unicodestr_concat_multi(hostText, new String[]{FTargetHost, ":", SBStrUtils.intToStr(FTargetPort)});
        setRequestHeader("Host", hostText[0]);
      }
    else
      setRequestHeader("Host", FTargetHost);
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getFrom()))
      setRequestHeader("From", FRequestParameters.getFrom());
    // Authorization takes the first source that has a value: an explicit header, then an OAuth2
    // bearer token taken from the password, then Basic credentials. Only one Authorization header
    // is ever set here.
    String authorization = FRequestParameters.getAuthorization();
    if ((authorization == null ? 0 : authorization.length()) != 0)
      setRequestHeader("Authorization", FRequestParameters.getAuthorization());
    else
      if (FUseOAuth2 && !SBStrUtils.stringIsEmpty(FRequestParameters.getPassword()))
      {
        String[] bearerText = {""};
        system.fpc_unicodestr_concat(bearerText, "Bearer ", FRequestParameters.getPassword());
        setRequestHeader("Authorization", bearerText[0]);
      }
    else
      if ((FCurUsername == null ? 0 : FCurUsername.length()) != 0 || (FCurPassword == null ? 0 : FCurPassword.length()) != 0)
      {
        // with NTLM or Digest, Basic credentials are sent only once FBasicStep is set
        if (!FNTLMAuth && !FDigestAuth || FBasicStep != 0)
        {
          String[] basicText = {""};
          system.fpc_unicodestr_concat(basicText, "Basic ", encodeUsername(FCurUsername, FCurPassword));
          setRequestHeader("Authorization", basicText[0]);
        }
      };

    // Proxy Basic credentials are sent only when a proxy user is set, the HTTP proxy is in use,
    // and the authentication mode is 1.
    if (!SBStrUtils.stringIsEmpty(FHTTPProxyUsername) && getUseHTTPProxy() && FHTTPProxyAuthentication 
            == 1)
    {
      String[] proxyText = {""};
      system.fpc_unicodestr_concat(proxyText, "Basic ", encodeUsername(FHTTPProxyUsername, FHTTPProxyPassword));
      setRequestHeader("Proxy-Authorization", proxyText[0]);
    }
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getReferer()))
      setRequestHeader("Referer", FRequestParameters.getReferer());
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getUserAgent()))
      setRequestHeader("User-Agent", FRequestParameters.getUserAgent());
    else
      setRequestHeader("User-Agent", SBHTTPSClient.httpGetUserAgent());
    if (getUseCompression())
      setRequestHeader("Accept-Encoding", "gzip, deflate");
    // NTLM, Digest and Kerberos force the keep-alive policy, so that policy applies to the
    // Connection header chosen below. It also replaces whatever policy the caller had set.
    if (FNTLMAuth || FDigestAuth || FKerberosAuth)
      setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getConnection()))
      setRequestHeader("Connection", FRequestParameters.getConnection());
    else
    {
      switch (FKeepAlivePolicy.fpcOrdinal())
      {
        case 0 : 
          // When the keep-alive policy is 0, the connection mode follows FVersion: any version
          // other than ordinal 0 sends "keep-alive", while ordinal 0 sends "Close".
          if (FVersion.fpcOrdinal() != 0)
          {
            setRequestHeader("Connection", "keep-alive");
            FCurrentKeepAlive = true;
          }
          else
          {
            setRequestHeader("Connection", "Close");
            FCurrentKeepAlive = false;
          };
        break;
        case 1 : 
          setRequestHeader("Connection", "keep-alive");
          FCurrentKeepAlive = true;
        break;
        case 2 : 
          // no header; keep-alive follows the protocol version
          if (FVersion.fpcOrdinal() != 0)
            FCurrentKeepAlive = true;
          else
            FCurrentKeepAlive = false;
        break;
        case 3 : 
          setRequestHeader("Connection", "Close");
          FCurrentKeepAlive = false;
        break;
      }; /* case */
    };
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getIfMatch()))
      setRequestHeader("If-Match", FRequestParameters.getIfMatch());
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getIfNoneMatch()))
      setRequestHeader("If-None-Match", FRequestParameters.getIfNoneMatch());
    // Custom headers are merged last so they can act on the headers built above.
    if (FRequestParameters.getCustomHeaders().getCount() > 0)
      TElHTTPUtils.mergeHeaders(FRequestParameters.getCustomHeaders(), FRequestHeaders);
  }

}
