/*
 * Abstract KMIP transport that holds the target host and port, a response event and a shared
 * resource, while subclasses implement performRequest to send a request stream. The event is kept
 * by value, so its getter and setter copy it instead of sharing one instance.
 */
package obnorix.KMIPClient;

import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

/**
 * KMIP transport
 */
public abstract class TElKMIPTransport extends TSBBaseObject 
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	protected String FHost;
	
	protected int FPort;
	
	protected TSBKMIPGetResponseEvent FOnGetResponse = new TSBKMIPGetResponseEvent();
	
	protected TElSharedResource FSharedResource;
	
	public abstract int performRequest(TElStream FSrc);
	
	public TElKMIPTransport()
	{
		super();
	}
	
	public String getHost()
	{
		return FHost;
	}
	
	public TSBKMIPGetResponseEvent getOnGetResponse()
	{
		TSBKMIPGetResponseEvent result = new TSBKMIPGetResponseEvent();
		FOnGetResponse.fpcDeepCopy(result);
		return result;
	}
	
	public int getPort()
	{
		return FPort;
	}
	
	public void setHost(String value)
	{
		FHost = value;
	}
	
	public void setOnGetResponse(TSBKMIPGetResponseEvent value)
	{
		// Copies the argument into the existing field instead of storing it, so later changes to
		// value are not seen here; a null value throws NullPointerException.
		value.fpcDeepCopy(FOnGetResponse);
	}
	
	public void setPort(int value)
	{
		FPort = value;
	}
	
	
}
