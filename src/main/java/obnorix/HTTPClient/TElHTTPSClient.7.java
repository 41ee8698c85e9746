package obnorix.HTTPClient;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObjectList;
import obnorix.HTTPCommon.TElCustomSAMLAdapter;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

public class TElHTTPSClient extends TElCustomSimpleSSLClient
{
	protected String FCurPassword;
	protected String FCurUsername;
	protected boolean FMoreAuth;
	protected String FPrevHost;
	protected short FPrevPort;
	protected int FRequestMethod;
	protected TElCustomSAMLAdapter FSAMLAdapter;
	protected boolean FSSLEnabled;
	protected String FTargetHost;
	protected int FTargetPort;
	protected long FToUpload;
	protected String FURL;
	protected String FURLBase;
	protected String FURLBase2;
	protected boolean FUseEncryption;
	protected boolean FUsing100Continue;
	protected String FHTTPProxyHost = "";
	protected int FHTTPProxyPort = 3128;
	protected boolean FUseHTTPProxy = false;
	protected TElStringList FRequestHeaders = new TElStringList();
	protected TSBObjectList FDataStreams = new TSBObjectList();
	protected TElHTTPRequestParams FRequestParameters;
	protected boolean FReadUsingEvent;
	protected boolean FChunkedReq;
	protected TElHTTPCompressedProcessor FRequCompressedProcessor;
	protected boolean FUse100Continue;
    protected boolean FAllowHashSignInURL;


	protected void initiateRequest(int method, String url)
	{
    	  InitiateRequestVars var = new InitiateRequestVars();
      var.self = this;

    	  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
          {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, var.self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "InitiateRequest", "" + "Method: " + SBStrUtils.intToStr(method));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, var.self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "InitiateRequest", "" + "URL: " + url);
          }
        var.self.FCurUsername = "";
        var.self.FCurPassword = "";
        if (var.self.FSAMLAdapter != null)
        	var.self.FSAMLAdapter.reset();
        String defaultProtocol = !var.self.getSSLEnabled() ? "http" : "https";
        String[] protocols = new String[] { "" };
        String[] usernames = new String[] { var.self.FCurUsername };
        String[] passwords = new String[] { var.self.FCurPassword };
        String[] hosts = new String[] { "" };
        short[] ports = new short[] { (short)0 };
        String[] paths = new String[] { "" };
        String[] anchors = new String[] { "" };
        String[] params = new String[] { "" };
        SBStrUtils.parseURL(url, false, protocols, usernames, passwords, hosts, ports, paths, anchors, params, defaultProtocol);
        String protocol = protocols[0];
        var.self.FCurUsername = usernames[0];
        var.self.FCurPassword = passwords[0];
        String host = hosts[0];
        int uport = ports[0] & 0xFFFF;
        String path = paths[0];
        String anchor = anchors[0];
        String param = params[0];
        boolean b;
        int iss;
        // b is true for https and wss; iss is 1 for http, ws or any encrypted scheme, and 0 for
        // anything else, which only a proxy can carry.
        if (!SBStrUtils.stringEquals(protocol, "https", true) && !SBStrUtils.stringEquals(protocol, "wss", true))
          b = false;
        else
          b = true;
        if (!SBStrUtils.stringEquals(protocol, "http", true) && !SBStrUtils.stringEquals(protocol, "ws", true) && !b)
          iss = 0;
        else
          iss = 1;
        if ((iss == 0) && !var.self.getUseHTTPProxy())
          throw new EElHTTPSClientError(100355, "Unsupported protocol name (%s) specified in URL", protocol);
        // Credentials from the URL are percent-decoded before use; empty ones fall back to the
        // stored request parameters.
        var.self.FCurUsername = SBEncoding.urlDecode(var.self.FCurUsername, false);
        var.self.FCurPassword = SBEncoding.urlDecode(var.self.FCurPassword, false);

        // Use username and password from store
        if (SBStrUtils.stringIsEmpty(var.self.FCurUsername))
          var.self.FCurUsername = var.self.FRequestParameters.getUsername();
        if (SBStrUtils.stringIsEmpty(var.self.FCurPassword))
          var.self.FCurPassword = var.self.FRequestParameters.getPassword();
        var.self.FUseEncryption = b;
        // Through a proxy, TLS follows the URL scheme; for an unknown scheme or no scheme it
        // follows the SSLEnabled setting.
        if (b && var.self.getUseHTTPProxy())
          var.self.setEnabled(var.self.FUseEncryption);
        else
          if (iss == 0)
            var.self.setEnabled(var.self.FSSLEnabled);
          else
            if (!SBStrUtils.stringIsEmpty(protocol))
              var.self.setEnabled(var.self.FUseEncryption);
            else var.self.setEnabled(var.self.FSSLEnabled);
        // A port of zero means the URL gave none; https/wss get 443, http/ws or no scheme get 80,
        // ftp gets 21, and any other scheme keeps 0.
        if (uport == 0)
          if (b)
            uport = 443;
          else
            if ((iss != 0) || SBStrUtils.stringIsEmpty(protocol))
              uport = 80;
            else
              if (SBStrUtils.stringEquals(protocol, "ftp", true))
                uport = 21;
        if (SBStrUtils.stringIsEmpty(path))
          path = "/";
        var.self.FTargetHost = host;
        var.self.FTargetPort = uport;
        var.self.FURL = url;
        // uport is still zero only for an unrecognised scheme, so the base URL then carries no
        // port suffix.
        if (uport == 0)
          var.self.FURLBase = protocol + "://" + host;
        else
          var.self.FURLBase = protocol + "://" + host + ":" + SBStrUtils.intToStr(uport);
        // For a path like "/a/b/c.html" the second base becomes the base URL plus "/a/b/", the
        // directory part up to the last slash.
        if (path.compareTo("/") != 0)
          var.self.FURLBase2 = var.self.FURLBase + getDirStr(var, path);
        else
          var.self.FURLBase2 = var.self.FURLBase + path;
        // Append the anchor to the path when hash signs are allowed in the URL
        if (var.self.FAllowHashSignInURL && (anchor == null ? 0 : anchor.length()) > 0)
          path = path + "#" + anchor;
        String requestPath = path + param;
        var.self.setUpHeaders();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
          {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, var.self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "InitiateRequest", "" + "RequestMethod: " + SBStrUtils.intToStr(var.self.FRequestMethod));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, var.self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "InitiateRequest", "" + "MoreAuth: " + SBUtils.sbBoolToStr(var.self.FMoreAuth));
          }
        var.self.FChunkedReq = false;
        switch (var.self.FRequestMethod)
        {
          case 0:
          case 2:
          case 7:
            if ((var.self.FDataStreams.getCount() > 0) || var.self.FReadUsingEvent)
              if (!var.self.FMoreAuth)
              {
                // The body is sent chunked when an event supplies it with no declared length, or
                // when any data stream reports a negative size.
                var.self.FChunkedReq = (var.self.FReadUsingEvent && (var.self.FRequestParameters.getContentLength() == -1)) || gotUndefLengthDataStream(var);
                // A compressed body can never have its length known up front, so it is always
                // chunked and FToUpload is set to -1.
                if (var.self.getUseCompression() && (var.self.FRequCompressedProcessor.getDeflated() || var.self.FRequCompressedProcessor.getGzipped()))
                {
                  var.self.FChunkedReq = true;
                  var.self.FToUpload = -1;
                  if (var.self.FRequCompressedProcessor.getDeflated())
                    var.self.setRequestHeader("Transfer-Encoding", "chunked,deflate");
                  else
                    var.self.setRequestHeader("Transfer-Encoding", "chunked,gzip");
                }
                else
                  if (!var.self.FChunkedReq)
                    if (var.self.FRequestParameters.getContentLength() != -1)
                    {
                      var.self.FToUpload = var.self.FRequestParameters.getContentLength();
                      if (var.self.FReadUsingEvent)
                        var.self.setRequestHeader("Content-Length", SBStrUtils.intToStr(var.self.FRequestParameters.getContentLength()));
                    }
                    else
                    {
                      // Without a declared length the upload size is the sum of each stream's size
                      // minus its start offset, e.g. a 1000-byte stream starting at 200 adds 800.
                      var.self.FToUpload = 0;
                      for (int i = 0, last = (var.self.FDataStreams.getCount() - 1); i <= last; i++)
                      {
                        long start = ((TElDataStream)var.self.FDataStreams.getItem(i)).getStart();
                        long size = SBStreams.streamSize(((TElDataStream)var.self.FDataStreams.getItem(i)).getStream());
                        size -= start;
                        var.self.FToUpload += size;
                      }
                      var.self.setRequestHeader("Content-Length", SBStrUtils.intToStr(var.self.FToUpload));
                    }
                  else
                  {
                    var.self.FToUpload = -1;
                    var.self.setRequestHeader("Transfer-Encoding", "chunked");
                  }
                if (var.self.FUse100Continue)
                {
                  var.self.setRequestHeader("Expect", "100-continue");
                  var.self.FUsing100Continue = true;
                }
              }
              else
              {
                var.self.FToUpload = 0;
                var.self.setRequestHeader("Content-Length", SBStrUtils.intToStr(var.self.FToUpload));
              }
        }
        // A plain HTTP proxy receives the full URL as the request target and is the host actually
        // dialled; encrypted or tunnelled requests keep the target host and path.
        if (var.self.FUseHTTPProxy && !var.self.FUseEncryption && !var.self.getUseWebTunneling())
        {
          host = var.self.FHTTPProxyHost;
          uport = var.self.FHTTPProxyPort & 0xFFFF;
          requestPath = url;
        } 
        var.self.composeRequest(method, requestPath);
        var.self.doPreparedHeaders(var.self.FRequestHeaders);
        byte[] requestBytes = SBUtils.emptyArray();
        for (int i = 0, last = (var.self.getRequestHeaders().getCount() - 1); i <= last; i++)
        {
          requestBytes = SBBufferUtils.sbConcatArrays(requestBytes, SBStrUtils.strToUTF8(var.self.getRequestHeaders().getString(i)), TByteArrayConst.assign(SBConstants.CRLFByteArray));
        }
        requestBytes = SBBufferUtils.sbConcatArrays(requestBytes, TByteArrayConst.assign(SBConstants.CRLFByteArray));
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, var.self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "InitiateRequest", "" + "Request: " + SBUtils.stringOfBytes(requestBytes));
        // The stored method is overwritten only after the headers are composed; the switch above
        // ran on the previous value of FRequestMethod.
        var.self.FRequestMethod = method;
        TElMemoryStream stream = new TElMemoryStream();
        stream.write(requestBytes, 0, (requestBytes) != null ? requestBytes.length : 0);
        stream.setPosition(0L);
        // The serialized header block is inserted as the first data stream so it is sent before
        // any body stream.
        var.self.FDataStreams.insert(0, new TElDataStream(stream, true));
        // For chunked bodies FToUpload stays -1, since adding the header size would corrupt the
        // unknown-length marker.
        if (!var.self.FChunkedReq)
        {
          long streamSize = SBStreams.streamSize(stream);
          var.self.FToUpload += streamSize;
        } 
        // An open connection is reused only when host (case-insensitively) and port match the
        // previous request; otherwise it is closed first.
        if (var.self.getActive() && ((SBStrUtils.upperCase(var.self.FPrevHost).compareTo(SBStrUtils.upperCase(var.self.FTargetHost)) != 0) 
                                                      || (var.self.FPrevPort & 0xFFFF) != var.self.FTargetPort))
        {
          var.self.close(false);
          var.self.FPrevHost = "";
          var.self.FPrevPort = 0;
        } 
        var.self.setAddress(host);
        var.self.setPort(uport);
        // The header buffer is wiped through a holder array because releaseArray replaces its
        // element.
        byte[][] requestHolder = new byte[][] { requestBytes };
        SBUtils.releaseArray(requestHolder);
        requestBytes = requestHolder[0];
    }

	/**
	 * Returns the text up to and including the last slash; a string with no slash gives an empty
	 * result.
	 */
	public static final String getDirStr(InitiateRequestVars var, String s) {
		int pos = SBStrUtils.sbRightPos("/", s);
		return pos < 1 ? "" : SBStrUtils.stringSubstring(s, 1, pos);
	}

	/**
	 * True when any data stream has a negative size or its size cannot be read; false only when
	 * every size is known.
	 */
	public static final boolean gotUndefLengthDataStream(InitiateRequestVars var) {
		boolean result = true;
		for(int i = 0; i <= var.self.FDataStreams.getCount() - 1; i++) {
			long count;
			try {
				count = ((TElDataStream)var.self.FDataStreams.getItem(i)).getStream().getSize();
			} catch(Exception e)
			{
				// If the handler says the exception should propagate it is rethrown; otherwise the
				// stream counts as undefined length.
				if (SBBaseClasses.defaultExceptionHandler(e, var.self.getInternalObjectID())) throw e;
				return result;
			}
			if (count < 0)
				return result;
		}

		result = false;

		return result;
	}

	/**
	 * Closing is done with closing reports switched off so that resetting a dropped socket raises
	 * no close notification.
	 */
	public static final void resetClosedSocket(PerformRequestVars var) {
		var.self.FReportClosing = false;
		try {
			var.self.close(false);
		} catch (Exception e) {
			// Close failures are swallowed unless the default handler asks to rethrow; in that
			// case reporting stays disabled.
			if (SBBaseClasses.defaultExceptionHandler(e, var.self.getInternalObjectID())) throw e;
		}
		var.self.FReportClosing = true;
	}
}
