package obnorix.Cloud;

import java.util.Date;
import org.freepascal.rtl.TObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBString;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElAWSS3DataStorage extends TElCustomDataStorage
{
protected TElHTTPSClient FHTTPClient;
protected boolean FUseVersion4Signatures;
protected String FSecMetadataID;

// CustomDataStorage overridable methods

@Override
protected TElCustomDataStorageObject dsAcquireObject(TObject aParams) 
{
TElCustomDataStorageObject Result;
int i;
int c;
TElStringList l;
byte[] secmetadata;
Object[] os;

String fn;
String fk;
// Returned values
String[] fContentType;
String[] fContentDisposition;
String[] fContentEncoding;
String[] fETag;
byte[][] fPlainSecMetadata;
Date[] fLastModified;
long[] fSize;

secmetadata = SBUtils.emptyArray();

	dsStartOperation(TSBDataStorageOperation.dsoReadInfo);

	if ((aParams == null) || !(aParams instanceof TElAWSS3BaseParams))
		throw new EElAWSS3DataStorageError(129030, "Bad parameters");


	// Result is created before the request, so bucket name and key are set on the object even when
	// getObjectInfo fails and the exception is absorbed.
	Result = new TElAWSS3DataStorageObject(this, ((TElAWSS3BaseParams)aParams).getBucketName(), ((TElAWSS3BaseParams)aParams).getKey());

	l = new TElStringList();
	try
	{
		try
		{
			fn = ((TElAWSS3BaseParams)aParams).getBucketName();
			fk = ((TElAWSS3BaseParams)aParams).getKey();
			// Initialize output parameters for getObjectInfo
			fContentType = new String[]{""};
			fContentDisposition = new String[]{""};
			fContentEncoding = new String[]{""};
			fETag = new String[]{""};
			fLastModified = new Date[]{null};
			fSize = new long[]{0L};
			fPlainSecMetadata = new byte[][]{secmetadata};

			getObjectInfo(fn, fk, ((TElAWSS3BaseParams)aParams).getHeaders(),  l, fContentType, fContentDisposition, fContentEncoding,
				fETag, fLastModified, fSize, fPlainSecMetadata);
			secmetadata = fPlainSecMetadata[0];
		
			// Loading values obtained from getObjectInfo

			((TElAWSS3DataStorageObject)Result).FContentType = fContentType[0];
			((TElAWSS3DataStorageObject)Result).FContentDisposition = fContentDisposition[0];
			((TElAWSS3DataStorageObject)Result).FContentEncoding = fContentEncoding[0];
			((TElAWSS3DataStorageObject)Result).FETag = fETag[0];
			((TElAWSS3DataStorageObject)Result).FLastModified = fLastModified[0];
			((TElAWSS3DataStorageObject)Result).FMetadata.assign( l);
			((TElAWSS3DataStorageObject)Result).FSize = fSize[0];
			((TElAWSS3DataStorageObject)Result).FPlainSecMetadata = SBBufferUtils.cloneArray( secmetadata);
			// The object counts as secured when getObjectInfo returns a non-empty secure-metadata
			// buffer, even if no metadata name carries the FSecMetadataID prefix.
			if ((secmetadata == null ? 0 : secmetadata.length) > 0)
				((TElAWSS3DataStorageObject)Result).FSecured = true;
			// The object is secured if any metadata name starts with the secure metadata prefix
			for(i = 0, c = l.getCount() - 1; i <= c; i++)
			{
				if (SBStrUtils.stringStartsWith(l.getString(i), FSecMetadataID))
				{
					((TElAWSS3DataStorageObject)Result).FSecured = true;
					break;
				}	
			}
		}
		catch(Exception ee)
		{
			// Exceptions are rethrown only when defaultExceptionHandler returns true; otherwise
			// the partly filled Result is still returned after the finish notification.
			if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID()))
        		throw ee;
		}

	}
	finally
	{
		// freeAndNil works through a one-element array so it can clear the reference it frees; l
		// is read back from the array, which leaves it nil.
		os = new Object[]{l};
		SBUtils.freeAndNil(os);
		l = (TElStringList) os[0];
	}

	dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);

	return Result;
}


@Override
protected void dsReleaseObject(TElCustomDataStorageObject[] Params, TObject aInfo) 
{
Object[] o;

	if (!(Params[0] instanceof TElAWSS3DataStorageObject))
		throw new EElAWSS3DataStorageError(129030, "Bad parameters");

	o = new Object[]{Params[0]};
	SBUtils.freeAndNil(o);
	Params[0] = (TElCustomDataStorageObject) o[0];
}


@Override
protected void dsDeleteObject(TElCustomDataStorageObject[] Obj, TObject aParams) 
{
Object[] o;
int sc;
String fk;
String fn;
String httpPrefix;
TElStringList h;

	dsStartOperation(TSBDataStorageOperation.dsoDelete);

	h = null;
	// Parameters passed with the call take priority over the object; its bucket and key are used
	// only when aParams is not a TElAWSS3BaseParams, and then no extra headers are sent.
	if ((aParams instanceof TElAWSS3BaseParams))
	{
		fn = ((TElAWSS3BaseParams)aParams).getBucketName();
		fk = encodeKey(((TElAWSS3BaseParams)aParams).getKey());
		h = ((TElAWSS3BaseParams)aParams).getHeaders();
	}
	else
	{
		if (!(Obj[0] instanceof TElAWSS3DataStorageObject))
			throw new EElAWSS3DataStorageError(129030, "Bad parameters");
		fk = encodeKey(((TElAWSS3DataStorageObject)Obj[0]).getKey());
		fn = ((TElAWSS3DataStorageObject)Obj[0]).getBucketName();
	}

	prepareHTTPRequest("DELETE", fn, fk, "", "", "", getEmptyDataV4SigHash(), h, FUseVersion4Signatures, null);
	httpPrefix = getHTTPPrefix();
	try
	{
		sc = FHTTPClient.delete(composeResourceURL(httpPrefix, fn, fk, ""));
	}
	finally
	{
		// finalizeHTTPRequest runs even when the DELETE call throws, so request state from
		// prepareHTTPRequest never leaks into the next request.
		finalizeHTTPRequest();
	}

	// Only 204 No Content counts as a successful delete; any other status, including 200, is
	// raised as a server error and leaves Obj[0] alive.
	if (sc != 204)
		raiseServerError(sc);

	dsFinishOperation(TSBDataStorageOperation.dsoDelete);

	// Obj[0] may be null when the call is driven by aParams alone, so it is freed only when
	// present.
	if (Obj[0] != null)
	{
		o = new Object[]{Obj[0]};
		SBUtils.freeAndNil(o);
		Obj[0] = (TElCustomDataStorageObject) o[0];
	}

}


@Override
protected void dsList(TObject aQuery, TElDataStorageObjectList List) 
{
int i, c;
TElStringList buckets;
String prefix;
String delim;
TElStringList prf;
boolean flistall;
int max_keys;
int obj_count;
TSBString fLastMarker_ = new TSBString();
String fn;

dsStartOperation(TSBDataStorageOperation.dsoList);

TSBString.assign("").fpcDeepCopy(fLastMarker_);
buckets = new TElStringList();
try
{
	// A null query lists every bucket with no prefix, delimiter or key limit, because -1 disables
	// the max_keys check below.
	if (aQuery == null)
	{
		listBuckets(buckets,  null);
		prefix = "";
		delim = "";
		prf = null;
		max_keys = -1;
		flistall = true;
	}
	else
	{
		if (!(aQuery instanceof TElAWSS3ObjectListParams))
			throw new EElAWSS3DataStorageError(129030, "Bad parameters");

		buckets.add(((TElAWSS3ObjectListParams)aQuery).getBucketName());
		prefix = ((TElAWSS3ObjectListParams)aQuery).getPrefix();
		delim = ((TElAWSS3ObjectListParams)aQuery).getDelimiter();
		max_keys = ((TElAWSS3ObjectListParams)aQuery).getMaxKeys();
		prf = ((TElAWSS3ObjectListParams)aQuery).getPrefixes();
		flistall = ((TElAWSS3ObjectListParams)aQuery).FListAll;
		TSBString.assign(((TElAWSS3ObjectListParams)aQuery).FLastMarker).fpcDeepCopy(fLastMarker_);
	}

	obj_count = max_keys;
	for(i = 0, c = buckets.getCount() - 1; i <= c; i++)
	{
		fn = buckets.getString(i);
		internalList(fn, List, prf, null, prefix, delim, obj_count, flistall, true, false, fLastMarker_);
		// The marker is written back after each bucket so a caller can resume a partial listing
		// from the last key returned.
		if (aQuery instanceof TElAWSS3ObjectListParams)
			((TElAWSS3ObjectListParams)aQuery).FLastMarker = TSBString.assign(fLastMarker_);
		// Stop once the requested number of keys has been collected
		if (max_keys > 0)
		{
			// The remaining quota counts everything in List, including entries from earlier
			// buckets; with max_keys 100 and 60 already collected, the next bucket is asked for
			// 40.
			obj_count = max_keys - List.getCount();
			if (obj_count <= 0)
				break;
		}
	}

}
finally
{
	Object[] o = {buckets};
	SBUtils.freeAndNil(o);
	buckets = (TElStringList) o[0];
}

dsFinishOperation(TSBDataStorageOperation.dsoList);

}
}
