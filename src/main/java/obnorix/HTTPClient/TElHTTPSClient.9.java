package obnorix.HTTPClient;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObjectList;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

/**
 * An HTTP client over the simple SSL client. Every request method resets the per-request state
 * (body streams and content length) before calling performRequest.
 */
public class TElHTTPSClient extends TElCustomSimpleSSLClient
{

    /**
     * Holds the body streams for the current request; it is cleared at the start of every request
     * method.
     */
    protected TSBObjectList FDataStreams = new TSBObjectList();
	protected TElHTTPRequestParams FRequestParameters;
	protected boolean FReadUsingEvent;

    public final int head(String url)
    {
        // Debug output is written only when a dumper exists and its level ordinal is non-zero; it
        // has no effect on the request itself.
        if (SBDumper.Dumper != null && true != (SBDumper.Dumper.getLevel().fpcOrdinal() == 0))   
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"HTTPClient","SBHTTPSClient","TElHTTPSClient","Head", "URL: "+url);
        // Clearing the data streams first stops a body queued by an earlier request on this client
        // from being sent with this one.
        FDataStreams.clear();
		// The content length is reset to -1 on every request, so a length left from an earlier
		// call is not reused.
		FRequestParameters.setContentLength((long)-1);
        // The returned value is passed back unchanged; each public method differs only in the
        // method code it gives performRequest.
        int result = performRequest(3, url);
        if (SBDumper.Dumper != null && true != (SBDumper.Dumper.getLevel().fpcOrdinal() == 0))   
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"HTTPClient","SBHTTPSClient","TElHTTPSClient","Head", "Result: "+SBStrUtils.intToStr(result));
        return result;
    } 
    public final int options(String url)
	{
		if (SBDumper.Dumper != null && true != (SBDumper.Dumper.getLevel().fpcOrdinal() == 0))   
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"HTTPClient","SBHTTPSClient","TElHTTPSClient","Options", "URL: "+url);
        FDataStreams.clear();
		FRequestParameters.setContentLength((long)-1);
        int result = performRequest(4, url);
        if (SBDumper.Dumper != null && true != (SBDumper.Dumper.getLevel().fpcOrdinal() == 0))   
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"HTTPClient","SBHTTPSClient","TElHTTPSClient","Options", "Result: "+SBStrUtils.intToStr(result));
        return result;
	}
	
	public final int delete(String url)
	{
		if (SBDumper.Dumper != null && true != (SBDumper.Dumper.getLevel().fpcOrdinal() == 0))   
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"HTTPClient","SBHTTPSClient","TElHTTPSClient","Delete", "URL: "+url);
        FDataStreams.clear();
		FRequestParameters.setContentLength((long)-1);
        int result = performRequest(5, url);
        if (SBDumper.Dumper != null && true != (SBDumper.Dumper.getLevel().fpcOrdinal() == 0))   
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"HTTPClient","SBHTTPSClient","TElHTTPSClient","Delete", "Result: "+SBStrUtils.intToStr(result));
        return result;
	}
	
	public final int trace(String url)
	{
		if (SBDumper.Dumper != null && true != (SBDumper.Dumper.getLevel().fpcOrdinal() == 0))   
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"HTTPClient","SBHTTPSClient","TElHTTPSClient","Trace", "URL: "+url);
        FDataStreams.clear();
		FRequestParameters.setContentLength((long)-1);
        int result = performRequest(6, url); 
        if (SBDumper.Dumper != null && true != (SBDumper.Dumper.getLevel().fpcOrdinal() == 0))   
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"HTTPClient","SBHTTPSClient","TElHTTPSClient","Trace", "Result: "+SBStrUtils.intToStr(result));
        return result;
	}
	
	public final int post(String url)
	{
		int tmp;
		if ( ( SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				"URL: " + url);
		}
		
		// no body given: the request body is supplied through events
		FReadUsingEvent = true;
		FDataStreams.clear();
		FRequestParameters.setContentLength((long)-1);
		tmp = performRequest(2, url);
		if ( ( SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				"Result: " + SBStrUtils.intToStr(tmp));
		}
		return tmp;
	}
	
	public final int post(String url, String content)
	{
		int tmp;
		byte[] tmp2;
		TElMemoryStream ms;
		if ( ( SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				"URL: " + url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				"Content: " + content);
		}
		
			ms = new TElMemoryStream();
				// The string goes out as UTF-8 bytes. A null result writes zero bytes, so the body
				// is empty rather than failing.
				tmp2 = SBStrUtils.strToUTF8(content);
				ms.write(tmp2, 0,(tmp2 != null) ? tmp2.length : 0);
				byte[][] tmp2Holder = new byte[1][];
				tmp2Holder[0] = tmp2;
				// The temporary byte array is released once its bytes have been copied into the
				// memory stream.
				SBUtils.releaseArray(tmp2Holder);
			// Writing left the position at the end; rewinding to zero lets the request read the
			// body from its first byte.
			ms.setPosition((long)0);
			FDataStreams.clear();
			// Passing true hands the memory stream built here to the data stream, the same way
			// closeContent does in the stream overload.
			FDataStreams.add_2(new TElDataStream(ms, true));
			FRequestParameters.setContentLength((long)-1);
			tmp = performRequest(2, url);
			if ( ( SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
					"Result: " + SBStrUtils.intToStr(tmp));
			}
			return tmp;
		
	}
	
	public final int post(String url, byte[] content)
	{
		
		int tmp;
		TElMemoryStream ms;
		if ( ( SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				"URL: " + url);
			// The raw body is dumped at trace level, while the URL and result use debug level.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				"Content:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				content, 0, (content != null) ? content.length : 0);
		}
		
			ms = new TElMemoryStream();
				// A null array writes zero bytes, giving an empty body instead of an exception.
				ms.write(content,0,(content != null) ? content.length : 0);
			ms.setPosition((long)0);
			FDataStreams.clear();
			FDataStreams.add_2(new TElDataStream(ms, true));
			FRequestParameters.setContentLength((long)-1);
			tmp = performRequest(2, url);
			if ( ( SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
					"Result: " + SBStrUtils.intToStr(tmp));
			}
			return tmp;
		
	}
	
	public final int post(String url, TElStream content, boolean closeContent)
	{
		int tmp;
		if ( ( SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				"URL: " + url);
			if ( (content == null) )
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
					"Content: empty");
			}
			else
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
					"Content:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
					content);
			}
			// Whether the stream will be closed is logged so ownership can be checked in traces.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				"CloseStream: " + SBUtils.sbBoolToStr(closeContent));
		}
		
		FDataStreams.clear();
		// The stream is wrapped as given, even when null, and closeContent decides whether the
		// wrapper takes over closing it; null is logged as "Content: empty".
		FDataStreams.add_2(new TElDataStream(content, closeContent));
		FRequestParameters.setContentLength((long)-1);
		tmp = performRequest(2, url);
		if ( ( SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				"Result: " + SBStrUtils.intToStr(tmp));
		}
		return tmp;
	}
	
	public final int postWebForm(String url, TElStringList content, String name, String filename, TElStream data, String mimeType, boolean isLastInput)
	{
		// This overload passes an empty string as the final argument and otherwise forwards every
		// parameter unchanged.
		return postWebForm(url, content, name, filename, data, mimeType, isLastInput, "");
	}
	
	
}
