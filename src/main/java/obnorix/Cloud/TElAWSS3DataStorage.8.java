package obnorix.Cloud;

import java.util.Date;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBString;
import obnorix.HTTPClient.TElHTTPSClient;

/**
 * S3 storage client built on an HTTPS client. Each request's response body is read back from
 * FOutputStream after the call returns.
 */
public class TElAWSS3DataStorage extends TElCustomDataStorage 
{
  protected TElHTTPSClient FHTTPClient;
  protected TElMemoryStream FOutputStream;
  protected boolean FUseVersion4Signatures;
  protected int FVersion4SignatureHashAlgorithm;
  
  /**
   * Copies by bucket and key with no read condition. A security handler that dsCopyObject creates
   * for the source is freed here and not returned.
   */
  public final TElCustomDataStorageObject copyObject(String DestinationBucketName,	String DestinationObjectKey, String SourceBucketName, String SourceObjectKey,
    TElCustomDataStorageSecurityHandler SecurityHandler)
  {
    TElAWSS3ObjectCopyParams AWSS3OCP = new TElAWSS3ObjectCopyParams(SourceBucketName, SourceObjectKey, DestinationBucketName, DestinationObjectKey, TSBAWSS3ReadObjectCondition.awsrNone, new Date(), "", "", null, null);
    try
    {
      // One-element array used as an output slot; dsCopyObject may place the source object's
      // security handler in it.
      TElCustomDataStorageSecurityHandler TempArray[] = new TElCustomDataStorageSecurityHandler[] { null };
      TElCustomDataStorageObject ArrayResult = dsCopyObject(null, AWSS3OCP, TempArray, SecurityHandler);
      // the handler returned for the source object is not kept
      if (TempArray[0] != null)
      {
        // freeAndNil works on an Object array so it can clear the slot; the cleared value is
        // copied back into TempArray.
        Object Dummy1[] = {null};
        Dummy1[0] = TempArray[0];
        SBUtils.freeAndNil(Dummy1);
        TempArray[0] = (TElCustomDataStorageSecurityHandler)Dummy1[0];
      }
      return ArrayResult;
    }
    finally
    {
		// The copy parameters are freed whether the copy succeeds or throws.
		Object Dummy[] = {null};
      Dummy[0] = AWSS3OCP;
		SBUtils.freeAndNil(Dummy);
		AWSS3OCP = (TElAWSS3ObjectCopyParams)Dummy[0];
   	}
  }
  
  /**
   * Copies into an existing destination object, which keeps the handler that ends up being used
   * for the copy.
   */
  public final TElCustomDataStorageObject copyObject(TElAWSS3DataStorageObject DestinationObject, String SourceBucketName, String SourceObjectKey,
    TElCustomDataStorageSecurityHandler SecurityHandler)
  {
    TElCustomDataStorageObject ArrayResult = null;
  	// The destination's own handler is offered for the source only when it can decrypt; otherwise
  	// null is passed and dsCopyObject fills the slot.
  	TElCustomDataStorageSecurityHandler SourceSecurityHandler = ((DestinationObject.FHandler == null) || (!DestinationObject.FHandler.canDecrypt())) ? null : DestinationObject.FHandler;
    TElAWSS3ObjectCopyParams AWSS3OCP = new TElAWSS3ObjectCopyParams(SourceBucketName, SourceObjectKey, 
                                                                    DestinationObject.getBucketName(), DestinationObject.getKey(), TSBAWSS3ReadObjectCondition.awsrNone, 
																	new Date(), "", "", null, null);                                                          
	try
	{
      TElCustomDataStorageSecurityHandler TempArray[] = new TElCustomDataStorageSecurityHandler[] { SourceSecurityHandler };
      try
	  {
        ArrayResult = dsCopyObject(DestinationObject, AWSS3OCP, TempArray, SecurityHandler);
      }
      finally
	  {
        // Read back in a finally so the local always reflects what dsCopyObject left in the slot,
        // even if it throws.
        SourceSecurityHandler = TempArray[0];
      }
	  
      // the destination object takes over the handler used for the copy
      if ((SourceSecurityHandler != null) && (SourceSecurityHandler != DestinationObject.FHandler))
	  {
        // The previous handler is freed before the new one is attached, so the object owns exactly
        // one handler.
        if (DestinationObject.FHandler != null)
		{
		  Object Dummy1[] = {null};
          Dummy1[0] = DestinationObject.FHandler;
		  SBUtils.freeAndNil(Dummy1);
		  DestinationObject.FHandler = (TElCustomDataStorageSecurityHandler)Dummy1[0];
		}
        DestinationObject.FHandler = SourceSecurityHandler;
      }
      return ArrayResult;
	}
    finally
	{
      Object Dummy[] = {null};
      Dummy[0] = AWSS3OCP;
      SBUtils.freeAndNil(Dummy);
      AWSS3OCP = (TElAWSS3ObjectCopyParams)Dummy[0];
    }
  }
  
  /**
   * Copy with extra headers. RawMode skips the security-handler path and calls dsRawCopyObject.
   */
  public final TElCustomDataStorageObject copyObject(String DestinationBucketName,	String DestinationObjectKey, String SourceBucketName, String SourceObjectKey,
    boolean RawMode, TElStringList ExtraHeaders)
  {
    TElCustomDataStorageObject ArrayResult = null;
    TElAWSS3ObjectCopyParams AWSS3OCP = new TElAWSS3ObjectCopyParams(SourceBucketName, SourceObjectKey, DestinationBucketName, DestinationObjectKey, 
                                                                  TSBAWSS3ReadObjectCondition.awsrNone, new Date(), "", "", null, ExtraHeaders);
    try
    {
      // In the non-raw path no handler is supplied, and any handler created for the source is
      // freed before returning.
      if (!RawMode)
	  {
		TElCustomDataStorageSecurityHandler TempArray[] = new TElCustomDataStorageSecurityHandler[] {null};
        ArrayResult = dsCopyObject(null, AWSS3OCP, TempArray, null);
        if (TempArray[0] != null)
		{
		  Object Dummy[] = {null};
          Dummy[0] = TempArray[0];
		  SBUtils.freeAndNil(Dummy);
		  TempArray[0] = (TElCustomDataStorageSecurityHandler)Dummy[0];
        }
      }
      else
	  {
		// Raw copy passes an empty byte array and a default progress function.
		ArrayResult = dsRawCopyObject(null, AWSS3OCP , SBUtils.emptyArray(), true, new TSBDataStorageProgressFunc());
  	  }
       return ArrayResult;
    }
    finally
	{
      Object Dummy[] = {null};
      Dummy[0] = AWSS3OCP;
      SBUtils.freeAndNil(Dummy);
      AWSS3OCP = (TElAWSS3ObjectCopyParams)Dummy[0];
    }
  }
  
  /**
   * Conditional copy: TargetCondition, DateTimestamp and MatchingETag control whether the source
   * is copied. Unlike the simpler overload, ExtraHeaders is not passed to the parameters;
   * ClientAdditionalHeaders is.
   */
  public final TElCustomDataStorageObject copyObject(String DestinationBucketName,	String DestinationObjectKey, String SourceBucketName, String SourceObjectKey,
	TSBAWSS3ReadObjectCondition TargetCondition, Date DateTimestamp, String MatchingETag, boolean RawMode, 
	TElStringList ClientAdditionalHeaders, TElStringList ExtraHeaders)
  {
    TElCustomDataStorageObject ArrayResult =  null;
    TElAWSS3ObjectCopyParams AWSS3OCP = new TElAWSS3ObjectCopyParams(SourceBucketName, SourceObjectKey, DestinationBucketName, DestinationObjectKey, 
                                                                     TargetCondition, DateTimestamp, MatchingETag, "", null, ClientAdditionalHeaders);
    try
    {
      if (!RawMode)
	  {
		TElCustomDataStorageSecurityHandler TempArray[] = new TElCustomDataStorageSecurityHandler[] {null};
        ArrayResult = dsCopyObject(null, AWSS3OCP, TempArray, null);
        if (TempArray[0] != null)
		{
	  	  Object Dummy[] = {null};
          Dummy[0] = TempArray[0];
		  SBUtils.freeAndNil(Dummy);
		  TempArray[0] = (TElCustomDataStorageSecurityHandler)Dummy[0];
        }
      }
      else
	  {
		ArrayResult = dsRawCopyObject(null, AWSS3OCP, SBUtils.emptyArray(), true, new TSBDataStorageProgressFunc());
   	  }
      return ArrayResult;
    }
	finally
	{
      Object Dummy[] = {null};
      Dummy[0] = AWSS3OCP;
      SBUtils.freeAndNil(Dummy);
      AWSS3OCP = (TElAWSS3ObjectCopyParams)Dummy[0];
    }
  }
    
  /**
   * Same as the overload above, with a none-matching ETag condition added.
   */
  public final TElCustomDataStorageObject copyObject(String DestinationBucketName,	String DestinationObjectKey,	String SourceBucketName, String SourceObjectKey,
    TSBAWSS3ReadObjectCondition TargetCondition,
    Date DateTimestamp,
    String MatchingETag,
	String NoneMatchingETag,
    boolean RawMode,
    TElStringList ClientAdditionalHeaders,
    TElStringList ExtraHeaders)
  {
	TElCustomDataStorageObject ArrayResult =  null;
	TElAWSS3ObjectCopyParams AWSS3OCP = new TElAWSS3ObjectCopyParams(SourceBucketName, SourceObjectKey, DestinationBucketName, DestinationObjectKey, 
                                                                     TargetCondition, DateTimestamp, MatchingETag, NoneMatchingETag, null, ClientAdditionalHeaders);
    try
    {
	  if (!RawMode)
	  {
		TElCustomDataStorageSecurityHandler TempArray[] = new TElCustomDataStorageSecurityHandler[] { null };								 
        ArrayResult = dsCopyObject(null, AWSS3OCP, TempArray, null);											
        if (TempArray[0] != null)
		{
	  	  Object Dummy[] = {null};
          Dummy[0] = TempArray[0];
		  SBUtils.freeAndNil(Dummy);
		  TempArray[0] = (TElCustomDataStorageSecurityHandler)Dummy[0];
        }
      }
      else
	  {
	    ArrayResult =  dsRawCopyObject(null, AWSS3OCP, SBUtils.emptyArray(), true, new TSBDataStorageProgressFunc());
   	  }
      return ArrayResult;
	}
    finally
	{
      Object Dummy[] = {null};
      Dummy[0] = AWSS3OCP;
      SBUtils.freeAndNil(Dummy);
      AWSS3OCP = (TElAWSS3ObjectCopyParams)Dummy[0];
    }
  }
    
  /**
   * Sends GET ?acl for the object and leaves the XML body in FOutputStream. Throws unless the
   * status is exactly 200.
   */
  protected final void internalGetObjectACL(String BucketName, String ObjectKey, TElStringList ExtraHeaders)
  {
    String EncodedObjectKey = encodeKey(ObjectKey);
    // The request must be prepared and signed before the URL is built and sent. A GET has no body,
    // so the empty-data hash is used for V4 signing.
    prepareHTTPRequest("GET", BucketName, EncodedObjectKey, "?acl", "", "", 
  	getEmptyDataV4SigHash(), ExtraHeaders, FUseVersion4Signatures, null);
	String HTTPPrefix =  getHTTPPrefix();
	int ResponseCode = 0;
    try
    {
  		String URL =  composeResourceURL(HTTPPrefix, BucketName, EncodedObjectKey, "?acl");
  		ResponseCode = FHTTPClient.get(URL);
    }
	finally
	{
      // Runs even when the request throws, so prepared request state never carries over to the
      // next call.
      finalizeHTTPRequest();
    }
    if (ResponseCode != 200)
	{
   	  raiseServerError(ResponseCode);
    }
  }
  
  /**
   * Returns the raw ACL XML decoded as UTF-8.
   */
  public final String getObjectACL(String BucketName,	String	ObjectKey)
  {
    byte[] ObjectValueData = new byte[]{};
    this.internalGetObjectACL(BucketName, ObjectKey, null);
	// Rewinds the stream, which the HTTP client left at the end of the response. The length is
	// cast to int, so a body over 2147483647 bytes cannot be read this way.
	FOutputStream.setPosition(0);
    ObjectValueData = new byte[(int)FOutputStream.getLength()];
    FOutputStream.read(ObjectValueData, 0, ObjectValueData.length);
    String ArrayResult = SBStrUtils.utf8ToStr(ObjectValueData);
    return ArrayResult;
  }
  	
  public final String getObjectACL(String BucketName,	String	ObjectKey,	TElStringList ExtraHeaders)
  {
    byte[] ObjectValueData = new byte[]{};
    this.internalGetObjectACL(BucketName, ObjectKey, ExtraHeaders);
    FOutputStream.setPosition(0);
    ObjectValueData = new byte[(int)FOutputStream.getLength()];
    FOutputStream.read(ObjectValueData, 0, ObjectValueData.length);
    String ArrayResult = SBStrUtils.utf8ToStr(ObjectValueData);
    return ArrayResult;
  }
	
  public final String getObjectACL(TElAWSS3DataStorageObject Object)
  {
  	String ObjectBucketName =  Object.getBucketName();
  	String ObjectKey = Object.getKey();
    byte[] ObjectValueData = new byte[]{};
    this.internalGetObjectACL(ObjectBucketName, ObjectKey, null);
    FOutputStream.setPosition(0);
    ObjectValueData = new byte[(int)FOutputStream.getLength()];
    FOutputStream.read(ObjectValueData, 0, ObjectValueData.length);
    String ArrayResult = SBStrUtils.utf8ToStr(ObjectValueData);
    return ArrayResult;
  }
  	
  /**
   * Parses the ACL XML straight from the rewound response stream into ACP.
   */
  public final void getObjectACL(String BucketName,	String	ObjectKey, TElAWSS3AccessControlPolicy ACP)
  {
	TElStringList ExtraHeaders = null;
	this.internalGetObjectACL(BucketName, ObjectKey, ExtraHeaders);
	FOutputStream.setPosition(0);
	ACP.loadFromXML(FOutputStream);
	return;
  }
  
  public final void getObjectACL(TElAWSS3DataStorageObject Object, TElAWSS3AccessControlPolicy ACP)
  {
	TElStringList ExtraHeaders = null;
	this.internalGetObjectACL(Object.getBucketName(), Object.getKey(), ExtraHeaders);
	FOutputStream.setPosition(0);
	ACP.loadFromXML(FOutputStream);
	return;
  }
  
  public final void getObjectACL(String BucketName,	String	ObjectKey, TElAWSS3AccessControlPolicy ACP, TElStringList ExtraHeaders)
  {
    this.internalGetObjectACL(BucketName, ObjectKey, ExtraHeaders);
    FOutputStream.setPosition(0);
    ACP.loadFromXML(FOutputStream);
  }
  
  public final void setObjectACL(String BucketName,	String	ObjectKey,	String ACLData)
  {
  	TElStringList ExtraHeaders = null;
	this.setObjectACL(BucketName, ObjectKey, ACLData, ExtraHeaders);
    return;
  }
  
  public final void setObjectACL(TElAWSS3DataStorageObject DestinationObject,	String ACLData)
  {
	TElStringList ExtraHeaders = null;
	this.setObjectACL(DestinationObject.getBucketName(), DestinationObject.getKey(), ACLData, ExtraHeaders);
	return;
  }
  
  /**
   * Sends ACLData as the PUT body of ?acl. Throws unless the status is 200.
   */
  public final void setObjectACL(String BucketName,	String	ObjectKey,	String ACLData, TElStringList ExtraHeaders)
  {
  	byte[] ContentHashV4;
  	String NormalizedObjectKey = encodeKey(ObjectKey);
  	// The V4 signature covers the payload hash, so the hash is computed over exactly the string
  	// that is sent.
  	ContentHashV4 = SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, ACLData);
  	prepareHTTPRequest("PUT", BucketName, NormalizedObjectKey, "?acl", "", "", ContentHashV4, ExtraHeaders, FUseVersion4Signatures, null);
	String HTTPPrefix =  getHTTPPrefix();
  	int ResponseCode = 0;
    try
    {
		String URL =  composeResourceURL(HTTPPrefix, BucketName, NormalizedObjectKey, "?acl");
		ResponseCode = FHTTPClient.put(URL, ACLData);
    }
	finally
	{
		finalizeHTTPRequest();
	}
	if (ResponseCode != 200)
	{
		raiseServerError(ResponseCode);
	}
  }
    
  public final void setObjectACL(String BucketName,	String	ObjectKey,	TElAWSS3AccessControlPolicy ACP)
  {
   	TElStringList ExtraHeaders = null;
	this.setObjectACL(BucketName, ObjectKey, ACP, ExtraHeaders);
	return;
  }
  
  public final void setObjectACL(TElAWSS3DataStorageObject DestinationObject,	TElAWSS3AccessControlPolicy ACP)
  {
	TElStringList ExtraHeaders = null;
	this.setObjectACL(DestinationObject.getBucketName(), DestinationObject.getKey(), ACP, ExtraHeaders);
	return;
  }
  
  /**
   * Serialises the policy to XML and sends it through the string overload.
   */
  public final void setObjectACL(String BucketName,	String	ObjectKey,	TElAWSS3AccessControlPolicy ACP, TElStringList ExtraHeaders)
  {
	String ACPData =  ACP.saveToXML();
	this.setObjectACL(BucketName, ObjectKey, ACPData, ExtraHeaders);
	return;
  }
  
  public final String getLocalETag(TElStream Data)
  {
  	throw new EElAWSS3DataStorageError(129033, "Not implemented");
  }

  public final String getLocalETag(String FileName)
  {
  	throw new EElAWSS3DataStorageError(129033, "Not implemented");
  }
  
  public final String getRemoteETag(String BucketName,	String	ObjectKey)
  {
  	TElStringList ExtraHeaders = null;
	String ArrayResult = getRemoteETag(BucketName, ObjectKey, ExtraHeaders);
    return ArrayResult;
  }
	
  public final String getRemoteETag(TElAWSS3DataStorageObject Object)
  {
	String BucketName = Object.getBucketName();
	String ObjectKey = Object.getKey();
  	TElStringList ExtraHeaders = null;
	String ArrayResult =  getRemoteETag(BucketName, ObjectKey, ExtraHeaders);
	return ArrayResult;
  }
		
  public final String getRemoteETag(String BucketName,	String	ObjectKey, TElStringList ExtraHeaders)
  {
    throw new EElAWSS3DataStorageError(129033, "Not implemented");
  }

  public final void getObjectTorrent(String BucketName,	String	ObjectKey, TElStream TorrentData)
  {
	TElStringList ExtraHeaders = null;
	this.getObjectTorrent(BucketName, ObjectKey, ExtraHeaders, TorrentData);
    return;
  }
  
  public final void getObjectTorrent(TElAWSS3DataStorageObject Object, TElStream TorrentData)
  {
  	String BucketName = Object.getBucketName();
  	String ObjectKey=  Object.getKey();
  	TElStringList ExtraHeaders = null;
	this.getObjectTorrent(BucketName, ObjectKey, ExtraHeaders, TorrentData);
	return;
  }
  
  /**
   * Downloads the torrent for an object and appends it to TorrentData starting at TorrentData's
   * current position.
   */
  public final void getObjectTorrent(String BucketName,	String	ObjectKey, TElStringList ExtraHeaders, TElStream TorrentData)
  {
  	String NormalizedObjectKey = encodeKey(ObjectKey);
  	prepareHTTPRequest("GET", BucketName, NormalizedObjectKey, "?torrent", "", "", 
                		getEmptyDataV4SigHash(), ExtraHeaders, FUseVersion4Signatures, null);
	String HTTPPrefix =  getHTTPPrefix();
    int ResponseCode = 0;
    try
    {
  		String URL =  composeResourceURL(HTTPPrefix, BucketName, NormalizedObjectKey, "?torrent");
  		ResponseCode = FHTTPClient.get(URL);
    }
	finally
	{
  		finalizeHTTPRequest();
    }

    if (ResponseCode != 200)
	{
		raiseServerError(ResponseCode);
	}
    // The response is copied in 64 KiB (65536-byte) chunks instead of being loaded as a single
    // array.
    int ChunkSize = 65536;
  	byte[] Buffer = new byte[ChunkSize];
	
    FOutputStream.setPosition(0);
    int BytesReceived;
    do
	{
        // The loop ends only when a read returns 0.
        BytesReceived = FOutputStream.read(Buffer, 0, Buffer.length);
        if (BytesReceived > 0)
		{ 
            TorrentData.write(Buffer, 0, BytesReceived);
        }
    }
	while(BytesReceived != 0);
	return;
  }
  
  /**
   * Checks that the bucket exists before building the local object; a missing bucket raises error
   * 129034. No request is made to create it.
   */
  public final TElAWSS3DataStorageBucket acquireBucket(String BucketName)
  {
	if (!bucketExists(BucketName, null))
	{
    	throw new EElAWSS3DataStorageError(129034, "Bucket does not exist");
    }
	TElAWSS3DataStorageBucket ArrayResult = new TElAWSS3DataStorageBucket(this);
    ArrayResult.FName = BucketName;
    return ArrayResult;
  }

  /**
   * Frees the bucket object; the caller's reference must not be used afterwards.
   */
  public final void releaseBucket(TElAWSS3DataStorageBucket Bucket)
  {
	Object Dummy[] = {null};
	Dummy[0] = Bucket;
	SBUtils.freeAndNil(Dummy);
	Bucket = (TElAWSS3DataStorageBucket)Dummy[0];
	return;
  }
  
  public final TElAWSS3DataStorageBucket createBucket(String BucketName)
  {
	String LocationConstraint = "";
	TElStringList ExtraHeaders = null;
	TElAWSS3DataStorageBucket ArrayResult = createBucket(BucketName, LocationConstraint, ExtraHeaders);
	return ArrayResult;
  }

  public final TElAWSS3DataStorageBucket createBucket(String BucketName, String LocationConstraint)
  {
	TElStringList ExtraHeaders = null;
	TElAWSS3DataStorageBucket ArrayResult = createBucket(BucketName, LocationConstraint, ExtraHeaders);
	return ArrayResult;
  }
  
  public final TElAWSS3DataStorageBucket createBucket(String BucketName, String LocationConstraint, String ACL)
  {
	TElStringList ExtraHeaders = null;
	TElAWSS3DataStorageBucket ArrayResult = createBucket(BucketName, LocationConstraint, ACL, ExtraHeaders);
	return ArrayResult;
  }

  public final TElAWSS3DataStorageBucket createBucket(String BucketName, String LocationConstraint, TElStringList ExtraHeaders)
  {
	String ACL = "";
	TElAWSS3DataStorageBucket ArrayResult = createBucket(BucketName, LocationConstraint, ACL, ExtraHeaders);
    return ArrayResult;
  }
  
  /**
   * Validates the name first, so an invalid name fails before any request is sent.
   */
  public final TElAWSS3DataStorageBucket createBucket(String BucketName, String LocationConstraint, String ACL, TElStringList ExtraHeaders)
  {
    validateBucketName(BucketName);
  	TElStringList PreparedHeaders = new TElStringList();
  	try
  	{
  		// Copies the caller's headers into a private list, so adding x-amz-acl never changes
  		// ExtraHeaders.
  		if (ExtraHeaders != null)
		{
    		for (int TempCounter0 = 0, TempCounter1 = ExtraHeaders.getCount() - 1; TempCounter1 >= TempCounter0; TempCounter0++)
     		    PreparedHeaders.add(ExtraHeaders.getString(TempCounter0));
    	}
		// The x-amz-acl header is added only for a non-empty ACL. Null and empty both mean the
		// header is left out.
		if ((ACL != null ? ACL.length() : 0) > 0)
		{
			PreparedHeaders.add("x-amz-acl: " + ACL);
		}
    	String RequestBody;
        
        // With no location constraint the body is empty. For example, LocationConstraint "EU"
        // gives
        // <CreateBucketConfiguration><LocationConstraint>EU</LocationConstraint></CreateBucketConfiguration>.
        if ((LocationConstraint!= null ? LocationConstraint.length() : 0) > 0) 
		{
			RequestBody = "<CreateBucketConfiguration><LocationConstraint>" + LocationConstraint + "</LocationConstraint></CreateBucketConfiguration>";
		}
        else
          	RequestBody ="";
      		
        byte[] ContentHashV4;
  		// The hash must match RequestBody exactly, including the empty case, because it is part of
  		// the V4 signature.
  		ContentHashV4 = SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, RequestBody);
        prepareHTTPRequest("PUT", BucketName, "/", "", "", "", ContentHashV4, PreparedHeaders, FUseVersion4Signatures, null);
		String HTTPPrefix = getHTTPPrefix();
		int ResponseCode =  0;
		try
		{
			String URL =  composeResourceURL(HTTPPrefix, BucketName, "/", "");
			ResponseCode = FHTTPClient.put(URL, RequestBody);
		}
        finally
		{
         	finalizeHTTPRequest();
        }
		

		// Only 200 counts as success; any other status raises before a bucket object is returned.
		if (ResponseCode != 200)
		{
			raiseServerError(ResponseCode);
		}
		
		TElAWSS3DataStorageBucket ArrayResult = new TElAWSS3DataStorageBucket(this);
     	ArrayResult.FName = BucketName;
     	// The creation date is the local clock at return time, not a value reported by the server.
     	ArrayResult.FCreationDate = new Date();
     	return ArrayResult;      
  	}
  	finally
	{
  		// The copied header list is always freed, including when the request throws.
  		Object Dummy[] = {null};
  		Dummy[0] = PreparedHeaders;
		SBUtils.freeAndNil(Dummy);
		PreparedHeaders = (TElStringList)Dummy[0];
  	}
  }
  
  public final void deleteBucket(String BucketName)
  {
  	TElStringList ExtraHeaders = null;
	this.deleteBucket(BucketName, ExtraHeaders);
	return;
  }  
  
  /**
   * The bucket object is freed only after a successful delete, because deleteBucket throws on
   * failure.
   */
  public final void deleteBucket(TElAWSS3DataStorageBucket Bucket)
  {
	TElStringList ExtraHeaders = null;
	this.deleteBucket(Bucket.getName(), ExtraHeaders);
	releaseBucket(Bucket);
	return;
  }
  
  /**
   * Deletes the bucket; success is status 204, and any other status, including 200, raises.
   */
  public final void deleteBucket(String BucketName, TElStringList ExtraHeaders)
  {
	prepareHTTPRequest("DELETE", BucketName, "/", "", "", "", 
  	getEmptyDataV4SigHash(), ExtraHeaders, FUseVersion4Signatures, null);
	String HTTPPrefix =  getHTTPPrefix();
  	int ResponseCode =  0;
    try
    {
  		String URL = composeResourceURL(HTTPPrefix, BucketName, "/", "");
  		ResponseCode = FHTTPClient.delete(URL);		
    }
	finally
	{
    	finalizeHTTPRequest();
    }
	if (ResponseCode != 204)
	{
		raiseServerError(ResponseCode);
	}
	return;
  }
  
  public final boolean bucketExists(String BucketName)
  {
  	TElStringList ExtraHeaders = null;
  	boolean ArrayResult = bucketExists(BucketName, ExtraHeaders);
    return ArrayResult;
  }
  	
  public final boolean bucketExists(TElAWSS3DataStorageBucket Bucket)
  {
  	TElStringList ExtraHeaders = null;
  	boolean ArrayResult = bucketExists(Bucket.getName(), ExtraHeaders);
    return ArrayResult;
  }
  
  /**
   * Checks existence with a list request limited to one key, using "/" as the delimiter. Status
   * 200 means the bucket exists, 404 means it does not, and any other status raises instead of
   * returning false.
   */
  public final boolean bucketExists(String BucketName, TElStringList ExtraHeaders)
  {
    boolean ArrayResult =  false;
	TSBString NDirPrefix = new TSBString();
    TSBString.assign("").fpcDeepCopy(NDirPrefix);
    int ResponseCode = internalList(BucketName, null, null, null, "", "/", 1, false, false, true, NDirPrefix);
	if (ResponseCode == 200)
	{
		ArrayResult = true;
    }
    else if (ResponseCode == 404)
    {
		ArrayResult = false;
	}
    else
	{
        raiseServerError(ResponseCode);
	}
	return ArrayResult;
  }


  public final String getBucketLocation(String BucketName)
  {
  	String ArrayResult =  "";
  	TElStringList ExtraHeaders = null;
  	ArrayResult = getBucketLocation(BucketName, ExtraHeaders);
    return ArrayResult;
  }
  	
  public final String getBucketLocation(TElAWSS3DataStorageBucket Bucket)
  {
  	String ArrayResult =  "";
  	TElStringList ExtraHeaders = null;
  	ArrayResult = getBucketLocation(Bucket.getName(), ExtraHeaders);
    return ArrayResult;
  }
  
  /**
   * Sends GET ?location and parses the location from the response body. Throws unless the status
   * is 200.
   */
  public final String getBucketLocation(String BucketName,TElStringList ExtraHeaders)
  {
  	String ArrayResult =  "";
  	prepareHTTPRequest("GET", BucketName, "/", "?location", "", "", 
  	getEmptyDataV4SigHash(), ExtraHeaders, FUseVersion4Signatures, null);
	String HTTPPrefix =  getHTTPPrefix();
  	int ResponseCode = 0;
    try
    {
  		String URL =  composeResourceURL(HTTPPrefix, BucketName, "/", "?location");  
  		ResponseCode = FHTTPClient.get(URL);
    }
	finally
	{
  		finalizeHTTPRequest();
    }

	if (ResponseCode != 200)
	{
    	raiseServerError(ResponseCode);
	}
    ArrayResult =  processBucketLocation(FOutputStream);
    return ArrayResult;
  }
	
  /**
   * The getBucketACL overloads fetch the ACL through internalGetBucketACL and then read
   * FOutputStream from position 0, either as UTF-8 text or as XML loaded into ACP.
   */
  public final String getBucketACL(String BucketName)
  {
  		byte[] BucketACLData = new byte[]{}; 
  		TElStringList ExtraHeaders = null;
  		this.internalGetBucketACL(BucketName, ExtraHeaders);
    	FOutputStream.setPosition(0);
    	BucketACLData = new byte[(int)FOutputStream.getLength()];
    	FOutputStream.read(BucketACLData, 0, BucketACLData.length);
    	String ArrayResult = SBStrUtils.utf8ToStr(BucketACLData);
    	return ArrayResult;	
  }
  
  public final String getBucketACL(TElAWSS3DataStorageBucket Bucket)
  {
		byte[] BucketACLData = new byte[]{}; 
		TElStringList ExtraHeaders = null;
		this.internalGetBucketACL(Bucket.getName(), ExtraHeaders);
    	FOutputStream.setPosition(0);
    	BucketACLData = new byte[(int)FOutputStream.getLength()];
    	FOutputStream.read(BucketACLData, 0, BucketACLData.length);
    	String ArrayResult = SBStrUtils.utf8ToStr(BucketACLData);
    	return ArrayResult;
  }
  
  public final String getBucketACL(String BucketName, TElStringList ExtraHeaders)
  {
		byte[] BucketACLData = new byte[]{};
		this.internalGetBucketACL(BucketName, ExtraHeaders);
  		FOutputStream.setPosition(0);
  		BucketACLData = new byte[(int)FOutputStream.getLength()];
  		FOutputStream.read(BucketACLData, 0, BucketACLData.length);
  		String ArrayResult = SBStrUtils.utf8ToStr(BucketACLData);
  		return ArrayResult;
  }
  
  public final void getBucketACL(String BucketName, TElAWSS3AccessControlPolicy ACP)
  {
	 TElStringList ExtraHeaders = null;
	 this.internalGetBucketACL(BucketName, ExtraHeaders);
  	 FOutputStream.setPosition(0);
	 ACP.loadFromXML(FOutputStream);
	 return;
  }
  
  public final void getBucketACL(TElAWSS3DataStorageBucket Bucket, TElAWSS3AccessControlPolicy ACP)
  {
   	 TElStringList ExtraHeaders = null;
	 this.internalGetBucketACL(Bucket.getName(), ExtraHeaders);
  	 FOutputStream.setPosition(0);
	 ACP.loadFromXML(FOutputStream);
  	 return;
  }
  
  public final void getBucketACL(String BucketName, TElAWSS3AccessControlPolicy ACP, TElStringList ExtraHeaders)
  {
	 this.internalGetBucketACL(BucketName, ExtraHeaders);
  	 FOutputStream.setPosition(0);
	 ACP.loadFromXML(FOutputStream);
	 return;
  }
}
