package obnorix.Cloud;
import org.freepascal.rtl.system;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public class TElAWSS3DataStorage extends TElCustomDataStorage {
	protected TElHTTPSClient FHTTPClient;
	protected TElMemoryStream FOutputStream;
	protected boolean FUseVersion4Signatures;
	protected int FVersion4SignatureHashAlgorithm;
	protected String FBaseURL;
	protected String FRegionID;
	protected TSBAWSS3Region FRegion;
	protected final void internalGetBucketACL(String BucketName, TElStringList AdditionalHeaders) {
		int StatusCode;
		String CH = "";
		String HTTPRequestMethod = "";
		HTTPRequestMethod = "GET";
		// Requests without a body are signed with the empty-payload hash. The resource path and
		// the "?acl" query passed here must match the URL built below, or the signature will not
		// verify.
		prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?acl", "", "", getEmptyDataV4SigHash(), AdditionalHeaders, FUseVersion4Signatures, null);
		CH = getHTTPPrefix();
		try {
			// finalizeHTTPRequest runs whether or not the request throws. The status is checked
			// only after that cleanup. Any status other than 200 is turned into a server error.
			StatusCode = FHTTPClient.get(composeResourceURL(CH, BucketName, "/", "?acl"));
		}
		finally {
			finalizeHTTPRequest();
		}
		if (StatusCode != 200)
			raiseServerError(StatusCode);
	}
	
	public final void setBucketACL(String BucketName, String Policy) {
		setBucketACL(BucketName, Policy, null);
	}
	
	public final void setBucketACL(TElAWSS3DataStorageBucket Bucket, String Policy) {
		setBucketACL(Bucket.getName(), Policy, null);
	}
	
	public final void setBaseURL(String Value) {
		int i = 0;
		if (SBStrUtils.stringIndexOf(Value, "://") >= 1) {
				i = SBStrUtils.stringIndexOf(Value, "://") + 3;
				FBaseURL = SBStrUtils.stringSubstring(Value, i);
			}
			else
				FBaseURL = Value;
			// Everything from the first '/' on is dropped, so only the host (and port) is stored.
			// For example, "host:8080/x" becomes "host:8080". A value with no '/' is kept whole.
			i = SBStrUtils.stringIndexOf(FBaseURL, '/');
			if (i >= 1)
				FBaseURL = SBStrUtils.stringSubstring(FBaseURL, 1 , i - 1);
	}
	
	public final void setRegion(TSBAWSS3Region Value) {
		// Each case replaces both the endpoint host and the signing region ID, so the two always
		// match. Ordinal 0 keeps both unchanged, so a custom base URL set earlier survives.
		// Ordinals not listed here, including 1, fall to the default global endpoint with
		// us-east-1.
		switch (Value.fpcOrdinal()) {
			case 0:
				// the current base URL and region ID are kept
				break;
			case 2:
				FBaseURL = "s3-external-1.amazonaws.com";
				FRegionID = "us-east-1";
				break;
			case 3:
				FBaseURL = "s3-us-west-2.amazonaws.com";
				FRegionID = "us-west-2";
				break;
			case 4:
				FBaseURL = "s3-us-west-1.amazonaws.com";
				FRegionID = "us-west-1";
				break;
			case 5:
				FBaseURL = "s3-eu-west-1.amazonaws.com";
				FRegionID = "eu-west-1";
				break;
			case 6:
				FBaseURL = "s3-eu-central-1.amazonaws.com";
				FRegionID = "eu-central-1";
				break;
			case 7:
				FBaseURL = "s3-ap-southeast-1.amazonaws.com";
				FRegionID = "ap-southeast-1";
				break;
			case 8:
				FBaseURL = "s3-ap-southeast-2.amazonaws.com";
				FRegionID = "ap-southeast-2";
				break;
			case 9:
				FBaseURL = "s3-ap-northeast-1.amazonaws.com";
				FRegionID = "ap-northeast-1";
				break;
			case 10:
				FBaseURL = "s3-sa-east-1.amazonaws.com";
				FRegionID = "sa-east-1";
				break;
			case 11:
				FBaseURL = "s3-ap-northeast-2.amazonaws.com";
				FRegionID = "ap-northeast-2";
				break;
			case 12:
				FBaseURL = "s3-us-east-2.amazonaws.com";
				FRegionID = "us-east-2";
				break;
			case 13:
				FBaseURL = "s3-ca-central-1.amazonaws.com";
				FRegionID = "ca-central-1";
				break;
			case 14:
				FBaseURL = "s3-ap-south-1.amazonaws.com";
				FRegionID = "ap-south-1";
				break;
			case 15:
				FBaseURL = "s3-eu-west-2.amazonaws.com";
				FRegionID = "eu-west-2";
				break;
			default:
				FBaseURL = "s3.amazonaws.com";
				FRegionID = "us-east-1";
				break;
		}
		// FRegion is recorded after the switch, whichever branch ran, including ordinal 0.
		FRegion = Value;
	}
	
	public final void setBucketACL(String BucketName, TElAWSS3AccessControlPolicy ACP) {
		setBucketACL(BucketName, ACP, null);
	}
	
	public final void setBucketACL(TElAWSS3DataStorageBucket Bucket, TElAWSS3AccessControlPolicy ACP) {
		setBucketACL(Bucket.getName(), ACP, null);
	}
	
	public final void setBucketACL(String BucketName, String Policy, TElStringList AdditionalHeaders) {
		int StatusCode;
		String CH = "";
		String HTTPRequestMethod = "";
		HTTPRequestMethod = "PUT";
		// The signed payload hash must be computed from exactly the Policy string sent in the PUT
		// body below.
		prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?acl", "", "", SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, Policy), AdditionalHeaders, FUseVersion4Signatures, null);
		CH = getHTTPPrefix();
		try {
			StatusCode = FHTTPClient.put(composeResourceURL(CH, BucketName, "/", "?acl"), Policy);
		}
		finally {
			finalizeHTTPRequest();
		}
		if (StatusCode != 200)
			raiseServerError(StatusCode);
	}
	
	public final void setBucketACL(String BucketName, TElAWSS3AccessControlPolicy ACP, TElStringList AdditionalHeaders) {
		// The policy object is serialized to XML, and that XML text becomes both the signed and
		// the sent body.
		setBucketACL(BucketName, ACP.saveToXML(), AdditionalHeaders);
	}
	
	public final String getBucketPolicy(String BucketName) {
		return getBucketPolicy(BucketName, null);
	}
	
	public final String getBucketPolicy(TElAWSS3DataStorageBucket Bucket) {
		return getBucketPolicy(Bucket.getName(), null);
	}
	
	public final String getBucketPolicy(String BucketName, TElStringList AdditionalHeaders) {
		String Result = "";
		int StatusCode;
		String CH = "";
		byte[] BPolicy;
		BPolicy = new byte[0];
		String HTTPRequestMethod = "";
		HTTPRequestMethod = "GET";
		prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?policy", "", "", getEmptyDataV4SigHash(), AdditionalHeaders, FUseVersion4Signatures, null);
		CH = getHTTPPrefix();
		try {
			StatusCode = FHTTPClient.get(composeResourceURL(CH, BucketName, "/", "?policy"));
		}
		finally {
			finalizeHTTPRequest();
		}
		if (StatusCode != 200)
			raiseServerError(StatusCode);
		FOutputStream.setPosition(0);
		// The buffer is sized to the whole response body, which the HTTP client has written into
		// FOutputStream. The stream is rewound first so the read starts at its beginning.
		BPolicy = (byte[])(system.fpc_setlength_dynarr_generic(BPolicy, new byte[(int)(FOutputStream.getLength())], false, true));
		FOutputStream.read(BPolicy, 0, BPolicy == null ? 0 : (BPolicy).length);
		// The policy body is decoded as UTF-8. An empty response body yields an empty string.
		Result = SBStrUtils.utf8ToStr(BPolicy);
		return Result;
	}
	
	public final void setBucketPolicy(String BucketName, String Policy) {
		setBucketPolicy(BucketName, Policy, null);
	}
	
	public final void setBucketPolicy(TElAWSS3DataStorageBucket Bucket, String Policy) {
		setBucketPolicy(Bucket.getName(), Policy, null);
	}
	
	public final void setBucketPolicy(String BucketName, String Policy, TElStringList AdditionalHeaders) {
		int StatusCode;
		String CH = "";
		String HTTPRequestMethod = "";
		HTTPRequestMethod = "PUT";
		prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?policy", "", "", SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, Policy), AdditionalHeaders, FUseVersion4Signatures, null);
		CH = getHTTPPrefix();
		try {
			StatusCode = (int)(FHTTPClient.put(composeResourceURL(CH, BucketName, "/", "?policy"), Policy));
		}
		finally {
			finalizeHTTPRequest();
		}
		// Both 200 and 204 are accepted as success here.
		if (StatusCode != 200 && StatusCode != 204)
			raiseServerError(StatusCode);
	}
	
	public final void deleteBucketPolicy(String BucketName) {
		deleteBucketPolicy(BucketName, null);
	}
	
	public final void deleteBucketPolicy(TElAWSS3DataStorageBucket Bucket) {
		deleteBucketPolicy(Bucket.getName(), null);
	}
	
	public final void deleteBucketPolicy(String BucketName, TElStringList AdditionalHeaders) {
		int StatusCode;
		String CH = "";
		String HTTPRequestMethod = "";
		HTTPRequestMethod = "DELETE";
		prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?policy", "", "", getEmptyDataV4SigHash(), AdditionalHeaders, FUseVersion4Signatures, null);
		CH = getHTTPPrefix();
		try {
			StatusCode = (int)(FHTTPClient.delete(composeResourceURL(CH, BucketName, "/", "?policy")));
		}
		finally {
			finalizeHTTPRequest();
		}
		// A successful delete may answer with either 200 or 204.
		if (StatusCode != 200 && StatusCode != 204)
			raiseServerError(StatusCode);
	}
	
	public final void setBucketLifecyclePolicy(String BucketName, String LifecyclePolicy, TElStringList AdditionalHeaders) {
		int StatusCode;
		String CH = "";
		byte[] LPS;
		LPS = new byte[0];
		String PH = "";
		// This is a private copy of the caller's headers, so adding Content-MD5 never changes the
		// caller's list. It is freed in the outer finally even when the request fails.
		TElStringList AddHeaders = new TElStringList();
		try {
			String HTTPRequestMethod = "";
			if (AdditionalHeaders != null)
				AddHeaders.setText(AdditionalHeaders.getText());
			LPS = SBStrUtils.strToUTF8(LifecyclePolicy);
			// 28930 selects the MD5 digest used for the Content-MD5 header
			PH = SBEncoding.base64EncodeArray(TElHashFunction.hash(TElHashFunction.class, 28930, LPS, 0, LPS == null ? 0 : (LPS).length), true);
			String[] tempVar = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar, 0);
			tempVar[0] = "";
			system.fpc_unicodestr_concat(tempVar, "Content-MD5: ", PH);
			AddHeaders.add(tempVar[0]);
			HTTPRequestMethod = "PUT";
			// PH is passed here as well as added as a header, so the signature covers the
			// Content-MD5 value. The payload hash is computed over the same string that is sent.
			prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?lifecycle", "", PH, SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, LifecyclePolicy), AddHeaders, FUseVersion4Signatures, null);
			CH = getHTTPPrefix();
			try {
				StatusCode = (int)(FHTTPClient.put(composeResourceURL(CH, BucketName, "/", "?lifecycle"), LifecyclePolicy));
			}
			finally {
				finalizeHTTPRequest();
			}
			if (StatusCode != 200 && StatusCode != 204)
				raiseServerError(StatusCode);
		}
		finally {
			Object[] tempObj = new Object[] {AddHeaders};
			SBUtils.freeAndNil(tempObj);
			AddHeaders = (TElStringList)(tempObj[0]);
		}
	}

	public final void setBucketPaymentConfiguration(String BucketName, String Payer) {
		setBucketPaymentConfiguration(BucketName, Payer, null);
	}
	
	public final void setBucketPaymentConfiguration(String BucketName, boolean RequesterPays) {
		String Payer = "";
		// RequesterPays maps to the Payer value "Requester"; otherwise the value is "BucketOwner".
		// Payer starts empty, so the concatenation yields just that word.
		if (!RequesterPays) {
			String[] tempVar = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar, 0);
			tempVar[0] = "";
			system.fpc_unicodestr_concat(tempVar, Payer, "BucketOwner");
			Payer = tempVar[0];
		}
		else {
			String[] tempVar2 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar2, 0);
			tempVar2[0] = "";
			system.fpc_unicodestr_concat(tempVar2, Payer, "Requester");
			Payer = tempVar2[0];
		}
		setBucketPaymentConfiguration(BucketName, Payer);
	}
	
	public final void setBucketPaymentConfiguration(TElAWSS3DataStorageBucket Bucket, String Payer) {
		setBucketPaymentConfiguration(Bucket.getName(), Payer, null);
	}

	public final void setBucketPaymentConfiguration(TElAWSS3DataStorageBucket Bucket, boolean RequesterPays) {
		String Payer = "";
		if (!RequesterPays) {
			String[] tempVar = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar, 0);
			tempVar[0] = "";
			system.fpc_unicodestr_concat(tempVar, Payer, "BucketOwner");
			Payer = tempVar[0];
		}
		else {
			String[] tempVar2 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar2, 0);
			tempVar2[0] = "";
			system.fpc_unicodestr_concat(tempVar2, Payer, "Requester");
			Payer = tempVar2[0];
		}
		setBucketPaymentConfiguration(Bucket.getName(), Payer);
	}
	
	public final void setBucketPaymentConfiguration(String BucketName, String Payer, TElStringList AdditionalHeaders) {
		String Payload = "";
		int StatusCode;
		String CH = "";
		String HTTPRequestMethod = "";
		String[] tempVar3 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar3, 0);
		tempVar3[0] = "";
		String[] tempVar4 = new String[3];
		system.fpc_initialize_array_unicodestring(tempVar4, 0);
		// Payer is inserted into the XML without escaping, so it must already be valid element
		// text, such as "Requester" or "BucketOwner".
		tempVar4[0] = "<RequestPaymentConfiguration xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Payer>";
		tempVar4[1] = Payer;
		tempVar4[2] = "</Payer></RequestPaymentConfiguration>";
		system.fpc_unicodestr_concat_multi(tempVar3, tempVar4);
		Payload = tempVar3[0];
		HTTPRequestMethod = "PUT";
		prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?requestPayment", "", "", SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, Payload), AdditionalHeaders, FUseVersion4Signatures, null);
		CH = getHTTPPrefix();
		try {
			StatusCode = (int)(FHTTPClient.put(composeResourceURL(CH, BucketName, "/", "?requestPayment"), Payload));
		}
		finally {
			finalizeHTTPRequest();
		}
		if (StatusCode != 200)
			raiseServerError(StatusCode);
	}
	
	public final String getBucketPaymentConfiguration(String BucketName) {
		return getBucketPaymentConfiguration(BucketName, null);
	}
	
	public final String getBucketPaymentConfiguration(TElAWSS3DataStorageBucket Bucket) {
		return getBucketPaymentConfiguration(Bucket.getName(), null);
	}
	
	public final String getBucketPaymentConfiguration(String BucketName, TElStringList AdditionalHeaders) {
		String Result = "";
		int StatusCode;
		String CH = "";
		TElXMLDOMDocument Doc = new TElXMLDOMDocument();
		try {
			String HTTPRequestMethod = "";
			HTTPRequestMethod = "GET";
			prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?requestPayment", "", "", getEmptyDataV4SigHash(), AdditionalHeaders, FUseVersion4Signatures, null);
			CH = getHTTPPrefix();
			try {
				StatusCode = FHTTPClient.get(composeResourceURL(CH, BucketName, "/", "?requestPayment"));
			}
			finally {
				finalizeHTTPRequest();
			}
			if (StatusCode != 200)
				raiseServerError(StatusCode);
			FOutputStream.setPosition(0);
			// The response is parsed from the start of FOutputStream as UTF-8. A root element
			// other than RequestPaymentConfiguration is rejected.
			Doc.loadFromStream(FOutputStream, false, (short)4, "utf-8", false);
			if (SBStrUtils.compareStr(Doc.getDocumentElement().getLocalName(), "RequestPaymentConfiguration") != 0)
				throw new EElAWSS3Error(129035, "Unexpected message");
			TElXMLDOMNode Node = Doc.getDocumentElement().findNode("Payer");
			// A missing Payer element gives an empty string rather than an error.
			if (Node != null)
				Result = SBAWSDataStorage.getNodeInnerXML(Node);
			else
				Result = "";
		}
		finally {
			Object[] tempObj2 = new Object[] {Doc};
			SBUtils.freeAndNil(tempObj2);
			Doc = (TElXMLDOMDocument)(tempObj2[0]);
		}
		return Result;
	}
	
	public final boolean isRequesterPaysBucket(String BucketName) {
		return isRequesterPaysBucket(BucketName, null);
	}
	
	public final boolean isRequesterPaysBucket(TElAWSS3DataStorageBucket Bucket) {
		return isRequesterPaysBucket(Bucket.getName(), null);
	}
	
	public final boolean isRequesterPaysBucket(String BucketName, TElStringList AdditionalHeaders) {
		String Payer = "";
		Payer = getBucketPaymentConfiguration(BucketName, AdditionalHeaders);
		// Only an exact, case-sensitive "Requester" counts as requester-pays. An empty or absent
		// Payer reads as false.
		return SBStrUtils.compareStr(Payer, "Requester") == 0;
	}
	
	public final TSBAWSS3BucketVersioning getBucketVersioning(String BucketName) {
		TSBAWSS3BucketVersioning Result = TSBAWSS3BucketVersioning.bvEnabled;
		return getBucketVersioning(BucketName, null);
	}
	
	public final TSBAWSS3BucketVersioning getBucketVersioning(TElAWSS3DataStorageBucket Bucket) {
		TSBAWSS3BucketVersioning Result = TSBAWSS3BucketVersioning.bvEnabled;
		return getBucketVersioning(Bucket.getName(), null);
	}
	
	public final TSBAWSS3BucketVersioning getBucketVersioning(String BucketName, TElStringList AdditionalHeaders) {
		TSBAWSS3BucketVersioning Result = TSBAWSS3BucketVersioning.bvEnabled;
		int StatusCode;
		String CH = "";
		TElXMLDOMDocument Doc = new TElXMLDOMDocument();
		try {
			String HTTPRequestMethod = "";
			HTTPRequestMethod = "GET";
			prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?versioning", "", "", getEmptyDataV4SigHash(), AdditionalHeaders, FUseVersion4Signatures, null);
			CH = getHTTPPrefix();
			try {
				StatusCode = FHTTPClient.get(composeResourceURL(CH, BucketName, "/", "?versioning"));
			}
			finally {
				finalizeHTTPRequest();
			}
			if (StatusCode != 200)
				raiseServerError(StatusCode);
			// A successful response with no Status element means versioning has never been turned
			// on, so the result is Disabled.
			Result = TSBAWSS3BucketVersioning.bvDisabled;
			FOutputStream.setPosition(0);
			Doc.loadFromStream(FOutputStream, false, (short)4, "utf-8", false);
			if (SBStrUtils.compareStr(Doc.getDocumentElement().getLocalName(), "VersioningConfiguration") != 0)
				throw new EElAWSS3Error(129035, "Unexpected message");
			TElXMLDOMNode Node = Doc.getDocumentElement().findNode("Status");
			if (Node != null) {
				// The Status text is compared case-insensitively. Any value other than enabled or
				// suspended is rejected as an unexpected message.
				String s = SBStrUtils.lowerCase(SBAWSDataStorage.getNodeInnerXML(Node));
				if (SBStrUtils.compareStr(s, "enabled") == 0)
					Result = TSBAWSS3BucketVersioning.bvEnabled;
				else
					if (SBStrUtils.compareStr(s, "suspended") == 0)
					Result = TSBAWSS3BucketVersioning.bvSuspended;
					else
					throw new EElAWSS3Error(129035, "Unexpected message");
			}
			else
				Result = TSBAWSS3BucketVersioning.bvDisabled;
		}
		finally {
			Object[] tempObj3 = new Object[] {Doc};
			SBUtils.freeAndNil(tempObj3);
			Doc = (TElXMLDOMDocument)(tempObj3[0]);
		}
		return Result;
	}
	
	public final void setBucketVersioning(String BucketName, TSBAWSS3BucketVersioning Versioning) {
		setBucketVersioning(BucketName, Versioning, null);
	}
	
	public final void setBucketVersioning(TElAWSS3DataStorageBucket Bucket, TSBAWSS3BucketVersioning Versioning) {
		setBucketVersioning(Bucket.getName(), Versioning, null);
	}
	
	public final void setBucketVersioning(String BucketName, TSBAWSS3BucketVersioning Versioning, TElStringList AdditionalHeaders) {
		String Payload = "";
		int StatusCode;
		String CH = "";
		String HTTPRequestMethod = "";
		// only the Enabled and Suspended states can be set on a bucket
		if (Versioning.fpcOrdinal() < 0 || Versioning.fpcOrdinal() >= 2)
			throw new EElAWSS3DataStorageError(129036, "\"Disabled\" versioning type cannot be applied to buckets");
		switch (Versioning.fpcOrdinal()) {
			case 0:
				Payload = "<VersioningConfiguration xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Status>Enabled</Status></VersioningConfiguration>";
				break;
			case 1:
				Payload = "<VersioningConfiguration xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Status>Suspended</Status></VersioningConfiguration>";
				break;
		}
		HTTPRequestMethod = "PUT";
		prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?versioning", "", "", SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, Payload), AdditionalHeaders, FUseVersion4Signatures, null);
		CH = getHTTPPrefix();
		try {
			StatusCode = (int)(FHTTPClient.put(composeResourceURL(CH, BucketName, "/", "?versioning"), Payload));
		}
		finally {
			finalizeHTTPRequest();
		}
		if (StatusCode != 200)
			raiseServerError(StatusCode);
	}
	
	public final void getBucketNotificationConfiguration(String BucketName, TElStringList Topics, TElStringList Events) {
		getBucketNotificationConfiguration(BucketName, Topics, Events, null);
	}
	
	public final void getBucketNotificationConfiguration(TElAWSS3DataStorageBucket Bucket, TElStringList Topics, TElStringList Events) {
		getBucketNotificationConfiguration(Bucket.getName(), Topics, Events, null);
	}
	
	public final void getBucketNotificationConfiguration(String BucketName, TElStringList Topics, TElStringList Events, TElStringList AdditionalHeaders) {
		int StatusCode;
		int i = 0;
		String CH = "";
		int tempInt;
		TElXMLDOMDocument Doc = new TElXMLDOMDocument();
		try {
			String HTTPRequestMethod = "";
			HTTPRequestMethod = "GET";
			prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?notification", "", "", getEmptyDataV4SigHash(), AdditionalHeaders, FUseVersion4Signatures, null);
			CH = getHTTPPrefix();
			try {
				StatusCode = FHTTPClient.get(composeResourceURL(CH, BucketName, "/", "?notification"));
			}
			finally {
				finalizeHTTPRequest();
			}
			if (StatusCode != 200)
				raiseServerError(StatusCode);
			FOutputStream.setPosition(0);
			Doc.loadFromStream(FOutputStream, false, (short)4, "utf-8", false);
			if (SBStrUtils.compareStr(Doc.getDocumentElement().getLocalName(), "NotificationConfiguration") != 0)
				throw new EElAWSS3Error(129035, "Unexpected message");
			TElXMLDOMNodeList nl = Doc.getDocumentElement().getChildNodes();
			if (nl != null) {
				tempInt = nl.getLength();
				for (i = 0; i <= tempInt - 1; i++) {
					// Only element children are examined, so whitespace and text nodes between
					// configurations are skipped. Other element names are ignored.
					if (nl.getItem(i) instanceof TElXMLDOMElement) {
						if (SBStrUtils.compareStr(nl.getItem(i).getLocalName(), "TopicConfiguration") == 0) {
							// Each TopicConfiguration is expected to hold a Topic and an Event
							// child.
							String aTopic = SBAWSDataStorage.getNodeInnerXML(nl.getItem(i).findNode("Topic"));
							String anEvent = SBAWSDataStorage.getNodeInnerXML(nl.getItem(i).findNode("Event"));
							// Topics and Events are appended in pairs, so index n in one list
							// matches index n in the other. The lists are not cleared first, so
							// results are added after any existing entries.
							Topics.add(aTopic);
							Events.add(anEvent);
						}
					}
				}
			}
		}
		finally {
			Object[] tempObj4 = new Object[] {Doc};
			SBUtils.freeAndNil(tempObj4);
			Doc = (TElXMLDOMDocument)(tempObj4[0]);
		}
	}
	
	public final void setBucketNotificationConfiguration(String BucketName, TElStringList Topics, TElStringList Events) {
		setBucketNotificationConfiguration(BucketName, Topics, Events, null);
	}
	
}
