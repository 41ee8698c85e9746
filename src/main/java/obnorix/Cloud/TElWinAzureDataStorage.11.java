package obnorix.Cloud;

import java.util.Date;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;

/**
 * Each readBlock variant copies the response's content type, encoding, language, ETag and
 * sometimes MD5 into the caller's TSBString outputs, and each copyObject variant returns the
 * object made by the copy. Variants that take a container and name never keep a security handler.
 * Variants that take a TElWinAzureDataStorageObject store a new handler on that object.
 */
public class TElWinAzureDataStorage extends TElCustomDataStorage
{
    /**
     * The read handler starts as null, so any handler dsReadBlock makes lives only for this call
     * and is freed before the method returns. The outputs are filled only after dsReadBlock
     * returns normally; if it throws, they keep whatever the caller put in them.
     */
    public final void readBlock(String containerName, String name, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration, TElStringList objCustomHeaders, TElStringList objMetaData, TSBString objContentType, TSBString objContentEncoding, TSBString objContentLanguage, TSBString objETag)
    {
        
        TElWinAzureObjectReadParams objParams = new TElWinAzureObjectReadParams(containerName, name, objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, objMetaData, objCustomHeaders);
        try
        {
            // one-element arrays carry the read count and the security handler back from dsReadBlock
        	long[] readCountBuf = new long[1];
        	long[] readCountRef = readCountBuf;
            // The caller's readCount value is passed in as well as read back, so dsReadBlock sees
            // whatever the caller put there.
            readCountRef[0]= readCount.value;
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= null;
            // The object argument is null here, so dsReadBlock has only objParams to name the
            // container and blob.
            dsReadBlock(offset, count, stream, readCountRef, null, objParams, handlerRef);
            readCount.value = readCountRef[0];
            TElCustomDataStorageSecurityHandler handler = handlerRef[0];
            // No object is there to keep the handler, so it is freed at once. A later read of the
            // same blob gets a fresh handler.
            if (handler != null)
                SBUtils.freeAndNil(new Object[]{handler});
            // The values are copied out before the finally block frees objParams. Once objParams
            // is freed, its getters can no longer be read.
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(objContentType);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
            TSBString.assign(objParams.getObjContentLanguage()).fpcDeepCopy(objContentLanguage);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        }
        finally
        {
            // objParams is built in this method and freed here, even when the read throws. The
            // lists passed in for metadata and custom headers are only handed to its constructor.
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
    }
    
    /**
     * The object's current handler is passed in, so a handler set up by an earlier read can be
     * used again. The object keeps ownership of its handler across calls.
     */
    public final void readBlock(TElWinAzureDataStorageObject dsObject, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration, TElStringList objCustomHeaders, TElStringList objMetaData, TSBString objContentType, TSBString objContentEncoding, TSBString objContentLanguage, TSBString objETag)
    {
        
        TElCustomDataStorageSecurityHandler currentHandler = null;
        // Both branches give the same value, so currentHandler is just dsObject.FHandler. A null
        // dsObject fails here, before any request is made.
        if (dsObject.FHandler == null)
            currentHandler = null;
        else
            currentHandler = dsObject.FHandler;
        TElWinAzureObjectReadParams objParams = new TElWinAzureObjectReadParams(dsObject.getContainerName(), dsObject.getName(), objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, objMetaData, objCustomHeaders);
        try
        {
        	long[] readCountBuf = new long[1];
        	long[] readCountRef = readCountBuf;
            readCountRef[0]= readCount.value;
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= currentHandler;
            // objParams is passed as null here, so the container and blob are taken from dsObject.
            // The read options still reach dsReadBlock through objParams, which is built but not
            // passed.
            dsReadBlock(offset, count, stream, readCountRef, dsObject, null, handlerRef);
            readCount.value = readCountRef[0];
            TElCustomDataStorageSecurityHandler newHandler = handlerRef[0];
            // a handler created during the read replaces the object's old one
            if (newHandler != null && newHandler != dsObject.FHandler)
            {
                TElCustomDataStorageSecurityHandler oldHandler = null;
                if (dsObject.FHandler == null)
                    oldHandler = null;
                else
                    oldHandler = dsObject.FHandler;
                // The old handler is freed only when the handler that comes back is a different
                // object. If the same handler comes back, it is kept and not freed. If null comes
                // back, the object's current handler is left as it is.
                if (oldHandler != null)
                    SBUtils.freeAndNil(new Object[]{oldHandler});
                // From here on dsObject owns the new handler and frees it the next time one
                // replaces it. This method does not free it.
                dsObject.FHandler = newHandler;
            }
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(objContentType);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
            TSBString.assign(objParams.getObjContentLanguage()).fpcDeepCopy(objContentLanguage);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
    }
    
    /**
     * Same as the five-string container overload, but it also returns the content MD5 through
     * objContentMD5.
     */
    public final void readBlock(String containerName, String name, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration, TElStringList objCustomHeaders, TElStringList objMetaData, TSBString objContentType, TSBString objContentEncoding, TSBString objContentLanguage, TSBString objContentMD5, TSBString objETag)
    {
        
        TElWinAzureObjectReadParams objParams = new TElWinAzureObjectReadParams(containerName, name, objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, objMetaData, objCustomHeaders);
        try
        {
        	long[] readCountBuf = new long[1];
        	long[] readCountRef = readCountBuf;
            readCountRef[0]= readCount.value;
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= null;
            dsReadBlock(offset, count, stream, readCountRef, null, objParams, handlerRef);
            readCount.value = readCountRef[0];
            TElCustomDataStorageSecurityHandler handler = handlerRef[0];
            if (handler != null)
                SBUtils.freeAndNil(new Object[]{handler});
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(objContentType);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
            TSBString.assign(objParams.getObjContentLanguage()).fpcDeepCopy(objContentLanguage);
            TSBString.assign(objParams.getObjContentMD5()).fpcDeepCopy(objContentMD5);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
    }
    
    /**
     * Same as the five-string object overload, but it also returns the content MD5. The handler
     * rules are the same.
     */
    public final void readBlock(TElWinAzureDataStorageObject dsObject, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration, TElStringList objCustomHeaders, TElStringList objMetaData, TSBString objContentType, TSBString objContentEncoding, TSBString objContentLanguage, TSBString objContentMD5, TSBString objETag)
    {
        
        TElCustomDataStorageSecurityHandler currentHandler = null;
        if (dsObject.FHandler == null)
            currentHandler = null;
        else
            currentHandler = dsObject.FHandler;
        TElWinAzureObjectReadParams objParams = new TElWinAzureObjectReadParams(dsObject.getContainerName(), dsObject.getName(), objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, objMetaData, objCustomHeaders);
        try
        {
        	long[] readCountBuf = new long[1];
        	long[] readCountRef = readCountBuf;
            readCountRef[0]= readCount.value;
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= currentHandler;
            dsReadBlock(offset, count, stream, readCountRef, dsObject, null, handlerRef);
            readCount.value = readCountRef[0];
            TElCustomDataStorageSecurityHandler newHandler = handlerRef[0];
            if (newHandler != null && newHandler != dsObject.FHandler)
            {
                TElCustomDataStorageSecurityHandler oldHandler = null;
                if (dsObject.FHandler == null)
                    oldHandler = null;
                else
                    oldHandler = dsObject.FHandler;
                if (oldHandler != null)
                    SBUtils.freeAndNil(new Object[]{oldHandler});
                dsObject.FHandler = newHandler;
            }
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(objContentType);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
            TSBString.assign(objParams.getObjContentLanguage()).fpcDeepCopy(objContentLanguage);
            TSBString.assign(objParams.getObjContentMD5()).fpcDeepCopy(objContentMD5);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
    }
    
    /**
     * The read uses no access condition, an empty lease id and a lease duration of -1. The current
     * time is given as the condition date, but it has no effect under msoaNone.
     */
    public final void readBlock(String containerName, String name, String accountName, TElStream stream, long offset, long count, TSBLong readCount)
    {
        
        TSBString objContentType;
        objContentType = new TSBString();
        TSBString objContentEncoding;
        objContentEncoding = new TSBString();
        TSBString objContentLanguage;
        objContentLanguage = new TSBString();
        TSBString objContentMD5;
        objContentMD5 = new TSBString();
        {
            // This call has seventeen arguments, so it binds to the accountName overload that has
            // no MD5 output. The ETag goes into objContentMD5. All four strings are discarded when
            // this method returns.
            readBlock(containerName, name, accountName, stream, offset, count, readCount, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", -1, null, null, objContentType, objContentEncoding, objContentLanguage, objContentMD5);
        }
        
    }
    
    public final void readBlock(String containerName, String name, String accountName, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration)
    {
        
        // This call also binds to the accountName overload without MD5. The four new TSBString
        // objects take the content type, encoding, language and ETag, and all of them are
        // discarded.
        readBlock(containerName, name, accountName, stream, offset, count, readCount, objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, null, null, new TSBString(), new TSBString(), new TSBString(), new TSBString());
    }
    
    public final void readBlock(TElWinAzureDataStorageObject dsObject, String accountName, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration)
    {
        
        // This call binds to the sixteen-string object overload with accountName, so the object's
        // handler is updated. The metadata is thrown away.
        readBlock(dsObject, accountName, stream, offset, count, readCount, objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, null, null, new TSBString(), new TSBString(), new TSBString(), new TSBString());
    }
    
    /**
     * Same as the container overload without MD5, but accountName is also passed to the read
     * parameters.
     */
    public final void readBlock(String containerName, String name, String accountName, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration, TElStringList objCustomHeaders, TElStringList objMetaData, TSBString objContentType, TSBString objContentEncoding, TSBString objContentLanguage, TSBString objETag)
    {
        
        TElWinAzureObjectReadParams objParams = new TElWinAzureObjectReadParams(containerName, name, accountName, objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, objMetaData, objCustomHeaders);
        try
        {
        	long[] readCountBuf = new long[1];
        	long[] readCountRef = readCountBuf;
            readCountRef[0]= readCount.value;
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= null;
            dsReadBlock(offset, count, stream, readCountRef, null, objParams, handlerRef);
            readCount.value = readCountRef[0];
            TElCustomDataStorageSecurityHandler handler = handlerRef[0];
            if (handler != null)
                SBUtils.freeAndNil(new Object[]{handler});
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(objContentType);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
            TSBString.assign(objParams.getObjContentLanguage()).fpcDeepCopy(objContentLanguage);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
    }
    
    public final void readBlock(String containerName, String name, String accountName, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration, TElStringList objCustomHeaders, TElStringList objMetaData, TSBString objContentType, TSBString objContentEncoding, TSBString objContentLanguage, TSBString objContentMD5, TSBString objETag)
    {
        
        TElWinAzureObjectReadParams objParams = new TElWinAzureObjectReadParams(containerName, name, accountName, objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, objMetaData, objCustomHeaders);
        try
        {
        	long[] readCountBuf = new long[1];
        	long[] readCountRef = readCountBuf;
            readCountRef[0]= readCount.value;
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= null;
            dsReadBlock(offset, count, stream, readCountRef, null, objParams, handlerRef);
            readCount.value = readCountRef[0];
            TElCustomDataStorageSecurityHandler handler = handlerRef[0];
            if (handler != null)
                SBUtils.freeAndNil(new Object[]{handler});
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(objContentType);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
            TSBString.assign(objParams.getObjContentLanguage()).fpcDeepCopy(objContentLanguage);
            TSBString.assign(objParams.getObjContentMD5()).fpcDeepCopy(objContentMD5);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
    }
    
    /**
     * Same as the object overload without MD5, but accountName is also given to the read
     * parameters. The handler ownership rules are the same.
     */
    public final void readBlock(TElWinAzureDataStorageObject dsObject, String accountName, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration, TElStringList objCustomHeaders, TElStringList objMetaData, TSBString objContentType, TSBString objContentEncoding, TSBString objContentLanguage, TSBString objETag)
    {
        
        TElCustomDataStorageSecurityHandler currentHandler = null;
        if (dsObject.FHandler == null)
            currentHandler = null;
        else
            currentHandler = dsObject.FHandler;
        TElWinAzureObjectReadParams objParams = new TElWinAzureObjectReadParams(dsObject.getContainerName(), dsObject.getName(), accountName, objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, objMetaData, objCustomHeaders);
        try
        {
        	long[] readCountBuf = new long[1];
        	long[] readCountRef = readCountBuf;
            readCountRef[0]= readCount.value;
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= currentHandler;
            dsReadBlock(offset, count, stream, readCountRef, dsObject, null, handlerRef);
            readCount.value = readCountRef[0];
            TElCustomDataStorageSecurityHandler newHandler = handlerRef[0];
            if (newHandler != null && newHandler != dsObject.FHandler)
            {
                TElCustomDataStorageSecurityHandler oldHandler = null;
                if (dsObject.FHandler == null)
                    oldHandler = null;
                else
                    oldHandler = dsObject.FHandler;
                if (oldHandler != null)
                    SBUtils.freeAndNil(new Object[]{oldHandler});
                dsObject.FHandler = newHandler;
            }
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(objContentType);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
            TSBString.assign(objParams.getObjContentLanguage()).fpcDeepCopy(objContentLanguage);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
    }
    
    /**
     * Object overload with accountName that also returns the content MD5.
     */
    public final void readBlock(TElWinAzureDataStorageObject dsObject, String accountName, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration, TElStringList objCustomHeaders, TElStringList objMetaData, TSBString objContentType, TSBString objContentEncoding, TSBString objContentLanguage, TSBString objContentMD5, TSBString objETag)
    {
        
        TElCustomDataStorageSecurityHandler currentHandler = null;
        if (dsObject.FHandler == null)
            currentHandler = null;
        else
            currentHandler = dsObject.FHandler;
        TElWinAzureObjectReadParams objParams = new TElWinAzureObjectReadParams(dsObject.getContainerName(), dsObject.getName(), accountName, objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, objMetaData, objCustomHeaders);
        try
        {
        	long[] readCountBuf = new long[1];
        	long[] readCountRef = readCountBuf;
            readCountRef[0]= readCount.value;
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= currentHandler;
            dsReadBlock(offset, count, stream, readCountRef, dsObject, null, handlerRef);
            readCount.value = readCountRef[0];
            TElCustomDataStorageSecurityHandler newHandler = handlerRef[0];
            if (newHandler != null && newHandler != dsObject.FHandler)
            {
                TElCustomDataStorageSecurityHandler oldHandler = null;
                if (dsObject.FHandler == null)
                    oldHandler = null;
                else
                    oldHandler = dsObject.FHandler;
                if (oldHandler != null)
                    SBUtils.freeAndNil(new Object[]{oldHandler});
                dsObject.FHandler = newHandler;
            }
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(objContentType);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
            TSBString.assign(objParams.getObjContentLanguage()).fpcDeepCopy(objContentLanguage);
            TSBString.assign(objParams.getObjContentMD5()).fpcDeepCopy(objContentMD5);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
    }
    
    /**
     * The copy is made with no source or destination access condition and empty lease ids. The
     * handler is only passed in; securityHandler is never freed here, so it stays with the caller.
     */
    public final TElCustomDataStorageObject copyObject(String srcContainerName, String srcName, String destContainerName, String destName, TElCustomDataStorageSecurityHandler securityHandler)
    {
        TElCustomDataStorageObject Result;
        
        // The destination names come first in the constructor and the source names after them.
        // This order is the reverse of this method's parameters.
        TElWinAzureObjectCopyParams objParams = new TElWinAzureObjectCopyParams(destContainerName, destName, srcContainerName, srcName, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", null, null);
        try
        {
            // the one-element array carries the security handler back from dsCopyObject
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= null;
            Result = dsCopyObject(null, objParams, handlerRef, securityHandler);
            TElCustomDataStorageSecurityHandler handler = handlerRef[0];
            // A handler made while reading the source belongs to no object, so it is freed here.
            // The returned object does not hold this local reference.
            if (handler != null)
                SBUtils.freeAndNil(new Object[]{handler});
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
        return Result;
    }
    
    public final TElCustomDataStorageObject copyObject(TElWinAzureDataStorageObject dsSrcObject, String destContainerName, String destName, TElCustomDataStorageSecurityHandler securityHandler)
    {
        TElCustomDataStorageObject Result;
        
        // The source handler is passed in only if it can decrypt. Otherwise null is passed, and
        // dsCopyObject may make its own handler through handlerRef.
        TElCustomDataStorageSecurityHandler srcHandler = null;
        if (dsSrcObject.FHandler == null || !(dsSrcObject.FHandler.canDecrypt()))
            srcHandler = null;
        else
            srcHandler = dsSrcObject.FHandler;
        TElWinAzureObjectCopyParams objParams = new TElWinAzureObjectCopyParams(destContainerName, destName, dsSrcObject.getContainerName(), dsSrcObject.getName(), TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", null, null);
        try
        {
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= srcHandler;
            Result = dsCopyObject(dsSrcObject, objParams, handlerRef, securityHandler);
            TElCustomDataStorageSecurityHandler newHandler = handlerRef[0];
            // Same replace-and-free rule as the object readBlock. If a new handler comes back, the
            // source object's old handler is freed and the new one takes its place.
            if (newHandler != null && newHandler != dsSrcObject.FHandler)
            {
                TElCustomDataStorageSecurityHandler oldHandler = null;
                if (dsSrcObject.FHandler == null)
                    oldHandler = null;
                else
                    oldHandler = dsSrcObject.FHandler;
                if (oldHandler != null)
                    SBUtils.freeAndNil(new Object[]{oldHandler});
                dsSrcObject.FHandler = newHandler;
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
        return Result;
    }
    
    public final TElCustomDataStorageObject copyObject(String srcContainerName, String srcName, String destContainerName, String destName, boolean rawMode, TElStringList customHeaders)
    {
        TElCustomDataStorageObject Result;
        
        // The custom headers go to the copy parameters. No metadata list is given, so none is
        // passed.
        TElWinAzureObjectCopyParams objParams = new TElWinAzureObjectCopyParams(destContainerName, destName, srcContainerName, srcName, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", null, customHeaders);
        try
        {
            // Outside raw mode, the copy goes through dsCopyObject with no security handler from
            // the caller. Any handler that comes back is freed.
            if (!(rawMode))
            {
                TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
                handlerRef[0]= null;
                Result = dsCopyObject(null, objParams, handlerRef, null);
                TElCustomDataStorageSecurityHandler handler = handlerRef[0];
                if (handler != null)
                    SBUtils.freeAndNil(new Object[]{handler});
                
            }
            else
                {
                	// In raw mode the security handler is skipped entirely. dsRawCopyObject gets a
                	// newly created progress function and an empty buffer.
                	TSBDataStorageProgressFunc progress = new TSBDataStorageProgressFunc();
                	byte[] buffer = SBUtils.emptyArray();
                    Result = dsRawCopyObject(null, objParams, buffer, true, progress);
                }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
        return Result;
    }
    
    /**
     * This overload passes the caller's access conditions, dates, lease ids, metadata and headers
     * for both the source and the destination. Raw mode works as in the overload above.
     */
    public final TElCustomDataStorageObject copyObject(String srcContainerName, String srcName, String destContainerName, String destName, TSBWinAzureObjectAccessCondition srcAccessCondition, Date srcDateTime, String srcLeaseId, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, boolean rawMode, TElStringList objCustomHeaders, TElStringList objMetaData)
    {
        TElCustomDataStorageObject Result;
        
        // Source settings come first in the constructor's condition arguments and destination
        // settings after them. Metadata comes before the custom headers, which is the reverse of
        // this method's parameters.
        TElWinAzureObjectCopyParams objParams = new TElWinAzureObjectCopyParams(destContainerName, destName, srcContainerName, srcName, srcAccessCondition, srcDateTime, srcLeaseId, objAccessCondition, objDateTime, objLeaseId, objMetaData, objCustomHeaders);
        try
        {
            if (!(rawMode))
            {
                TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
                handlerRef[0]= null;
                Result = dsCopyObject(null, objParams, handlerRef, null);
                TElCustomDataStorageSecurityHandler handler = handlerRef[0];
                if (handler != null)
                    SBUtils.freeAndNil(new Object[]{handler});
                
            }
            else
                {
                	TSBDataStorageProgressFunc progress = new TSBDataStorageProgressFunc();
                	byte[] buffer = SBUtils.emptyArray();
                    Result = dsRawCopyObject(null, objParams, buffer, true, progress);
                }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
        return Result;
    }
}
