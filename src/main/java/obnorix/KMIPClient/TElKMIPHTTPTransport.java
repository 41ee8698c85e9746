/*
 * Sends KMIP requests to a server by HTTP POST and collects the response body into a memory stream
 * for a response handler. performRequest builds the URL and posts the request. The HTTP client's
 * document-begin, data and document-end events, wired in the constructor, then clear the stream,
 * append each received chunk under the shared resource's write lock, and finally pass the full
 * stream to FOnGetResponse. The defaults are host localhost on port 5696, with the client set to
 * HTTP/1.1.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElKMIPHTTPTransport extends TElKMIPTransport {
    protected TElHTTPSClient FHTTPClient;
    protected TElMemoryStream FResponseStream;

    static
    {
        fpc_init_typed_consts_helper();
    }

	public TElKMIPHTTPTransport() 
	{
		super();
		FHTTPClient = new TElHTTPSClient();
        FHTTPClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
        FHTTPClient.setOnDocumentBegin(new TNotifyEvent(this, "httpsClientDocumentStart", new Class[]{TObject.class}));
        FHTTPClient.setOnDocumentEnd(new TNotifyEvent(this, "httpsClientDocumentFinish", new Class[]{TObject.class}));
        FHTTPClient.setOnData(new TSBDataEvent(this, "httpsClientData", new Class[]{TObject.class,byte[].class}));
        FSharedResource = new TElSharedResource();
        FResponseStream = new TElMemoryStream();
        FHost = "localhost";
        FPort = 5696;
	}

	/**
	 * Frees the HTTP client, shared resource and response stream, and sets each field to null,
	 * before the base class cleanup runs.
	 */
	public void Destroy() {
        Object[] v = new Object[]{FHTTPClient};
        SBUtils.freeAndNil(v);
        FHTTPClient = (TElHTTPSClient)v[0];
        Object[] v1 = new Object[]{FSharedResource};
        SBUtils.freeAndNil(v1);
        FSharedResource = (TElSharedResource)v1[0];
        Object[] v2 = new Object[]{FResponseStream};
        SBUtils.freeAndNil(v2);
        FResponseStream = (TElMemoryStream)v2[0];
        super.Destroy();
	}

	/**
	 * Returns the result of the HTTP post. The response body reaches the caller through the client
	 * events and FOnGetResponse, not through this return value.
	 */
	public int performRequest(TElStream RequestElement) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && RequestElement != null) 
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPClient", "SBKMIPTransports", "TElKMIPHTTPTransport", "PerformRequest", "Request:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPClient", "SBKMIPTransports", "TElKMIPHTTPTransport", "PerformRequest", RequestElement);
        }
        // Rewinds the request so the body is posted from its first byte.
        RequestElement.setPosition(0);
        String httpUrl;
        if (!(SBStrUtils.stringStartsWith(FHost, "http://") || SBStrUtils.stringStartsWith(FHost, "https://"))) 
            httpUrl = FHost + ":" + SBStrUtils.intToStr(FPort);
        else 
            httpUrl = FHost;
        
        return FHTTPClient.post(httpUrl, RequestElement, false);
	}
	
	protected final void httpsClientDocumentStart(TObject Sender)
    {
        // Empties the buffer at the start of each response, so data from an earlier request is not
        // passed on.
        FResponseStream.setLength(0);
    }

    protected final void httpsClientDocumentFinish(TObject Sender)
    {
        // The handler is called only when some body bytes arrived and a handler method is
        // assigned.
        if (SBStreams.streamSize(FResponseStream) > 0 && FOnGetResponse.method.code != null)
        	FOnGetResponse.invoke(this, FResponseStream);
    }
    
	protected final void httpsClientData(TObject Sender, byte[] Buffer)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPClient", "SBKMIPTransports", "TElKMIPHTTPTransport", "HttpsClientData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPClient", "SBKMIPTransports", "TElKMIPHTTPTransport", "HttpsClientData", Buffer, 0, Buffer != null ? Buffer.length : 0);
        }

        // Each chunk is appended while holding the shared resource's write lock, and the lock is
        // released in finally even if the write fails.
        FSharedResource.waitToWrite();
        try 
        {
        	SBStreams.streamWrite(FResponseStream, Buffer);
        }
        finally 
        {
        	FSharedResource.done();
        }
    }
    
    public TElHTTPSClient getHTTPClient() 
    {
        return FHTTPClient;
    }
	
	public static void fpc_init_typed_consts_helper()
	{
		 
	}
}
