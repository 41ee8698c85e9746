package obnorix.Cloud;

import java.util.Date;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;

public class TElWinAzureDataStorage extends TElCustomDataStorage {
  public final void writeObject(String containerName, String objName, TElStream stream, String contentType, String contentEncoding, String contentLanguage, TElStringList metadataNames, TElStringList metadataValues, TElCustomDataStorageSecurityHandler securityHandler, long timeout, String contentMD5) throws ClassNotFoundException {
    // The name is checked before params is created, so a rejected name throws with nothing yet
    // allocated that would need freeing.
    validateObjectName(objName);
    TElWinAzureObjectWriteParams params = new TElWinAzureObjectWriteParams(containerName, objName, contentType, contentEncoding, contentLanguage, metadataNames, metadataValues, timeout, contentMD5);
    try {
      dsWriteObject(stream, 0, null, params, securityHandler);
    }
    finally {
      // SBUtils.freeAndNil takes a reference array. The array here is a local, so only this copy
      // of the reference is affected.
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  public final void writeObject(String container, String name, TElStream stream, String contentType, String contentEncoding, String contentLanguage, String contentMD5, TElStringList metadataNames, TElStringList metadataValues, long timeout) throws ClassNotFoundException {
    validateObjectName(name);
    // An empty access condition is passed here. This overload has no accCond parameter, so the
    // write carries no access condition.
    TElWinAzureObjectWriteParams params = new TElWinAzureObjectWriteParams(container, name, "", contentType, contentEncoding, contentLanguage, contentMD5, metadataNames, metadataValues, timeout);
    try {
      // No security handler is passed, so this write goes through without one, unlike the overload
      // that accepts a handler.
      dsWriteObject(stream, 0, null, params, null);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  public final void writeObject(TElWinAzureDataStorageObject dsObj, TElStream stream, String contentType, String contentEncoding, String contentLanguage, TElStringList metadataNames, TElStringList metadataValues, TElCustomDataStorageSecurityHandler handler, long timeout) throws ClassNotFoundException {
    writeObject(dsObj.getContainerName(), dsObj.getName(), stream, contentType, contentEncoding, contentLanguage, metadataNames, metadataValues, handler, timeout);
  }

  public final void writeObject(TElWinAzureDataStorageObject dsObj, TElStream stream, String contentType, String contentEncoding, String contentLanguage, String contentMD5, TElStringList metadataNames, TElStringList metadataValues, long timeout) throws ClassNotFoundException {
    writeObject(dsObj.getContainerName(), dsObj.getName(), stream, contentType, contentEncoding, contentLanguage, contentMD5, metadataNames, metadataValues, timeout);
  }

  public final void writeObject(String containerName, String objName, String accCond, TElStream stream, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
    // Empty content headers, null metadata lists and a timeout of -1 are the defaults this
    // overload fills in.
    writeObject(containerName, objName, accCond, stream, "", "", "", null, null, securityHandler, -1);
  }

  public final void writeObject(String containerName, String objName, String accCond, TElStream stream, String contentType, String contentEncoding, String contentLanguage, TElStringList metadataNames, TElStringList metadataValues, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
    writeObject(containerName, objName, accCond, stream, contentType, contentEncoding, contentLanguage, metadataNames, metadataValues, securityHandler, -1);
  }

  public final void writeObject(String containerName, String objName, String accCond, TElStream stream, String contentType, String contentEncoding, String contentLanguage, String contentMD5, TElStringList metadataNames, TElStringList metadataValues) throws ClassNotFoundException {
    // This is the MD5 variant, with a timeout of -1. It delegates to the overload that writes
    // without a security handler.
    writeObject(containerName, objName, accCond, stream, contentType, contentEncoding, contentLanguage, contentMD5, metadataNames, metadataValues, -1);
  }

  public final void writeObject(TElWinAzureDataStorageObject dsObj, String accCond, TElStream stream, String contentType, String contentEncoding, String contentLanguage, TElStringList metadataNames, TElStringList metadataValues, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
    writeObject(dsObj.getContainerName(), dsObj.getName(), accCond, stream, contentType, contentEncoding, contentLanguage, metadataNames, metadataValues, securityHandler, -1);
  }

  public final void writeObject(TElWinAzureDataStorageObject dsObj, String accCond, TElStream stream, String contentType, String contentEncoding, String contentLanguage, String contentMD5, TElStringList metadataNames, TElStringList metadataValues) throws ClassNotFoundException {
    writeObject(dsObj.getContainerName(), dsObj.getName(), accCond, stream, contentType, contentEncoding, contentLanguage, contentMD5, metadataNames, metadataValues, -1);
  }

  public final void writeObject(String containerName, String objName, String accCond, TElStream stream, TElCustomDataStorageSecurityHandler securityHandler, long timeout) throws ClassNotFoundException {
    writeObject(containerName, objName, accCond, stream, "", "", "", null, null, securityHandler, timeout);
  }

  public final void writeObject(String containerName, String objName, String accCond, TElStream stream, String contentType, String contentEncoding, String contentLanguage, TElStringList metadataNames, TElStringList metadataValues, TElCustomDataStorageSecurityHandler securityHandler, long timeout) throws ClassNotFoundException {
    validateObjectName(objName);
    // This constructor takes the access condition string but no content MD5.
    TElWinAzureObjectWriteParams params = new TElWinAzureObjectWriteParams(containerName, objName, accCond, contentType, contentEncoding, contentLanguage, metadataNames, metadataValues, timeout);
    try {
      dsWriteObject(stream, 0, null, params, securityHandler);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  public final void writeObject(String containerName, String objName, String accCond, TElStream stream, String contentType, String contentEncoding, String contentLanguage, String contentMD5, TElStringList metadataNames, TElStringList metadataValues, long timeout) throws ClassNotFoundException {
    validateObjectName(objName);
    // This constructor takes both the access condition and the content MD5, in that order after
    // the content headers.
    TElWinAzureObjectWriteParams params = new TElWinAzureObjectWriteParams(containerName, objName, accCond, contentType, contentEncoding, contentLanguage, contentMD5, metadataNames, metadataValues, timeout);
    try {
      dsWriteObject(stream, 0, null, params, null);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  public final void writeObject(TElWinAzureDataStorageObject dsObj, String accCond, TElStream stream, String contentType, String contentEncoding, String contentLanguage, TElStringList metadataNames, TElStringList metadataValues, TElCustomDataStorageSecurityHandler securityHandler, long timeout) throws ClassNotFoundException {
    writeObject(dsObj.getContainerName(), dsObj.getName(), accCond, stream, contentType, contentEncoding, contentLanguage, metadataNames, metadataValues, securityHandler, timeout);
  }

  public final void writeObject(TElWinAzureDataStorageObject dsObj, String accCond, TElStream stream, String contentType, String contentEncoding, String contentLanguage, String contentMD5, TElStringList metadataNames, TElStringList metadataValues, long timeout) throws ClassNotFoundException {
    writeObject(dsObj.getContainerName(), dsObj.getName(), accCond, stream, contentType, contentEncoding, contentLanguage, contentMD5, metadataNames, metadataValues, timeout);
  }

  public final void readObject(String containerName, String objName, TElStream stream) throws ClassNotFoundException {
    TSBString contentType = new TSBString();
    TSBString contentEncoding = new TSBString();
    TSBString contentLanguage = new TSBString();
    TSBString ETag = new TSBString();
    // The defaults are no access condition, the current time as the condition time, no target ETag
    // and a timeout of 0. This differs from the -1 timeout used by the other short overloads. The
    // header outputs are filled but never returned to the caller.
    readObject(containerName, objName, stream, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", 0, null, null, contentType, contentEncoding, contentLanguage, ETag);
  }

  public final void readObject(String containerName, String objName, TElStream stream, TSBWinAzureObjectAccessCondition accCond, Date accTime, String targetETag, long timeout) throws ClassNotFoundException {
    // Fresh TSBString holders receive the headers and are then dropped, so callers of this
    // overload get only the stream contents.
    readObject(containerName, objName, stream, accCond, accTime, targetETag, timeout, null, null, new TSBString(), new TSBString(), new TSBString(), new TSBString());
  }

  public final void readObject(TElWinAzureDataStorageObject dsObj, TElStream stream, TSBWinAzureObjectAccessCondition accCond, Date accTime, String targetETag, long timeout) throws ClassNotFoundException {
    readObject(dsObj, stream, accCond, accTime, targetETag, timeout, null, null, new TSBString(), new TSBString(), new TSBString(), new TSBString());
  }

  /**
   * Reads with no storage object. The array starts as null, so dsReadObject begins without a
   * handler. Any handler it returns is discarded after the read.
   */
  public final void readObject(String containerName, String objName, TElStream stream, TSBWinAzureObjectAccessCondition accCond, Date accTime, String targetETag, long timeout, TElStringList metadataNames, TElStringList metadataValues, TSBString contentType, TSBString contentEncoding, TSBString contentLanguage, TSBString ETag) throws ClassNotFoundException {
    TElWinAzureObjectReadParams params = new TElWinAzureObjectReadParams(containerName, objName, accCond, accTime, targetETag, timeout, metadataValues, metadataNames);
    try {
      TElCustomDataStorageSecurityHandler[] handlerRef = {null};
      dsReadObject(stream, null, params, handlerRef);
      TElCustomDataStorageSecurityHandler resultSecurityHandler = handlerRef[0];
      // Without a storage object there is no owner for a handler that dsReadObject hands back, so
      // it is freed here rather than kept.
      if (resultSecurityHandler != null) {
        Object[] handlerObj = {resultSecurityHandler};
        SBUtils.freeAndNil(handlerObj);
      }
      // The header values are copied out before the finally block frees params. Reading them after
      // that point would use a freed object.
      TSBString.assign(params.getObjContentType()).fpcDeepCopy(contentType);
      TSBString.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
      TSBString.assign(params.getObjContentLanguage()).fpcDeepCopy(contentLanguage);
      TSBString.assign(params.getObjETag()).fpcDeepCopy(ETag);
    }
    finally {
      // Params are always freed, even when dsReadObject throws. In that case the caller's output
      // strings are left unchanged.
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  /**
   * Same as the overload above, but the stored content MD5 is also copied out.
   */
  public final void readObject(String containerName, String objName, TElStream stream, TSBWinAzureObjectAccessCondition accCond, Date accTime, String targetETag, long timeout, TElStringList metadataNames, TElStringList metadataValues, TSBString contentType, TSBString contentEncoding, TSBString contentLanguage, TSBString contentMD5, TSBString ETag) throws ClassNotFoundException {
    TElWinAzureObjectReadParams params = new TElWinAzureObjectReadParams(containerName, objName, accCond, accTime, targetETag, timeout, metadataValues, metadataNames);
    try {
      TElCustomDataStorageSecurityHandler[] handlerRef = {null};
      dsReadObject(stream, null, params, handlerRef);
      TElCustomDataStorageSecurityHandler resultSecurityHandler = handlerRef[0];
      if (resultSecurityHandler != null) {
        Object[] handlerObj = {resultSecurityHandler};
        SBUtils.freeAndNil(handlerObj);
      }
      TSBString.assign(params.getObjContentType()).fpcDeepCopy(contentType);
      TSBString.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
      TSBString.assign(params.getObjContentLanguage()).fpcDeepCopy(contentLanguage);
      TSBString.assign(params.getObjContentMD5()).fpcDeepCopy(contentMD5);
      TSBString.assign(params.getObjETag()).fpcDeepCopy(ETag);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  /**
   * Reads through a storage object, which owns its security handler. After the read, the object
   * holds whatever handler dsReadObject returned, and any replaced handler is freed here.
   */
  public final void readObject(TElWinAzureDataStorageObject dsObj, TElStream stream, TSBWinAzureObjectAccessCondition accCond, Date accTime, String targetETag, long timeout, TElStringList metadataNames, TElStringList metadataValues, TSBString contentType, TSBString contentEncoding, TSBString contentLanguage, TSBString ETag) throws ClassNotFoundException {
    TElCustomDataStorageSecurityHandler resHandler = null;
    if (dsObj.FHandler != null) {
      resHandler = dsObj.FHandler;
    }
    // Container and object name are taken from the storage object at call time.
    TElWinAzureObjectReadParams params = new TElWinAzureObjectReadParams(dsObj.getContainerName(), dsObj.getName(), accCond, accTime, targetETag, timeout, metadataValues, metadataNames);
    try {
      // The object's current handler is passed in through this one-element array so dsReadObject
      // can use it or replace it. The value left in the array afterwards is the handler the object
      // should own.
      TElCustomDataStorageSecurityHandler[] handlerRef = {resHandler};
      dsReadObject(stream, dsObj, params, handlerRef);
      resHandler = handlerRef[0];
      // Replace the object's handler only when the read produced a different, non-null one. If the
      // same handler comes back, it must not be freed, because the object still holds it. If null
      // comes back, the object keeps its current handler.
      if (resHandler != null && resHandler != dsObj.FHandler) {
        if (dsObj.FHandler != null) {
          Object[] oldHandlerRef = {dsObj.FHandler};
          SBUtils.freeAndNil(oldHandlerRef);
          // The handler array was freed on the line above, so whatever it holds now is written
          // back into the object. The next line overwrites that value at once with the new
          // handler, so the object never keeps the freed one.
          dsObj.FHandler = (TElCustomDataStorageSecurityHandler) oldHandlerRef[0];
        }
        dsObj.FHandler = resHandler;
      }
      // These copies run only after a successful read, once the handler swap is done.
      TSBString.assign(params.getObjContentType()).fpcDeepCopy(contentType);
      TSBString.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
      TSBString.assign(params.getObjContentLanguage()).fpcDeepCopy(contentLanguage);
      TSBString.assign(params.getObjETag()).fpcDeepCopy(ETag);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  /**
   * Same handler-ownership rules as the storage-object overload above, with content MD5 also
   * returned.
   */
  public final void readObject(TElWinAzureDataStorageObject dsObj, TElStream stream, TSBWinAzureObjectAccessCondition accCond, Date accTime, String targetETag, long timeout, TElStringList metadataNames, TElStringList metadataValues, TSBString contentType, TSBString contentEncoding, TSBString contentLanguage, TSBString contentMD5, TSBString ETag) throws ClassNotFoundException {
    TElCustomDataStorageSecurityHandler resHandler = null;
    if (dsObj.FHandler != null) {
      resHandler = dsObj.FHandler;
    }
    TElWinAzureObjectReadParams params = new TElWinAzureObjectReadParams(dsObj.getContainerName(), dsObj.getName(), accCond, accTime, targetETag, timeout, metadataValues, metadataNames);
    try {
      TElCustomDataStorageSecurityHandler[] handlerRef = {resHandler};
      dsReadObject(stream, dsObj, params, handlerRef);
      resHandler = handlerRef[0];
      if (resHandler != null && resHandler != dsObj.FHandler) {
        if (dsObj.FHandler != null) {
          Object[] oldHandlerRef = {dsObj.FHandler};
          SBUtils.freeAndNil(oldHandlerRef);
          dsObj.FHandler = (TElCustomDataStorageSecurityHandler) oldHandlerRef[0];
        }
        dsObj.FHandler = resHandler;
      }
      TSBString.assign(params.getObjContentType()).fpcDeepCopy(contentType);
      TSBString.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
      TSBString.assign(params.getObjContentLanguage()).fpcDeepCopy(contentLanguage);
      TSBString.assign(params.getObjContentMD5()).fpcDeepCopy(contentMD5);
      TSBString.assign(params.getObjETag()).fpcDeepCopy(ETag);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  /**
   * The defaults mirror the plain overload, except that the timeout here is -1.
   */
  public final void readObject(String containerName, String objName, String accCond, TElStream stream) throws ClassNotFoundException {
    TSBString contentType = new TSBString();
    TSBString contentEncoding = new TSBString();
    TSBString contentLanguage = new TSBString();
    TSBString ETag = new TSBString();
    // The empty target ETag and msoaNone mean no conditional check is requested.
    readObject(containerName, objName, accCond, stream, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", -1, null, null, contentType, contentEncoding, contentLanguage, ETag);
  }

  public final void readObject(String containerName, String objName, String accCond, TElStream stream, TSBWinAzureObjectAccessCondition condition, Date accTime, String targetETag, long timeout) throws ClassNotFoundException {
    // The header outputs go into temporaries and are lost. Use the longer overload to receive
    // them.
    readObject(containerName, objName, accCond, stream, condition, accTime, targetETag, timeout, null, null, new TSBString(), new TSBString(), new TSBString(), new TSBString());
  }

  public final void readObject(TElWinAzureDataStorageObject dsObj, String accCond, TElStream stream, TSBWinAzureObjectAccessCondition accustomerIfModified, Date objectIfModifiedTime, String etag, long timeWindow) throws ClassNotFoundException {
    // Metadata lists are null, so no metadata is gathered. The header outputs are discarded.
    readObject(dsObj, accCond, stream, accustomerIfModified, objectIfModifiedTime, etag, timeWindow, null, null, new TSBString(), new TSBString(), new TSBString(), new TSBString());
  }

  public final void readObject(String containerName, String objName, String accCond, TElStream stream, TSBWinAzureObjectAccessCondition accCond2, Date accTime, String targetETag, long timeout, TElStringList metadataNames, TElStringList metadataValues, TSBString contentType, TSBString contentEncoding, TSBString contentLanguage, TSBString ETag) throws ClassNotFoundException {
    // This constructor takes both the string access condition and the enum condition, which appear
    // here as accCond and accCond2.
    TElWinAzureObjectReadParams params = new TElWinAzureObjectReadParams(containerName, objName, accCond, accCond2, accTime, targetETag, timeout, metadataValues, metadataNames);
    try {
      TElCustomDataStorageSecurityHandler[] handlerRef = {null};
      dsReadObject(stream, null, params, handlerRef);
      TElCustomDataStorageSecurityHandler resultSecurityHandler = handlerRef[0];
      if (resultSecurityHandler != null) {
        Object[] handlerObj = {resultSecurityHandler};
        SBUtils.freeAndNil(handlerObj);
      }
      TSBString.assign(params.getObjContentType()).fpcDeepCopy(contentType);
      TSBString.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
      TSBString.assign(params.getObjContentLanguage()).fpcDeepCopy(contentLanguage);
      TSBString.assign(params.getObjETag()).fpcDeepCopy(ETag);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  public final void readObject(String containerName, String objName, String accCond, TElStream stream, TSBWinAzureObjectAccessCondition accCond2, Date accTime, String targetETag, long timeout, TElStringList metadataNames, TElStringList metadataValues, TSBString contentType, TSBString contentEncoding, TSBString contentLanguage, TSBString contentMD5, TSBString ETag) throws ClassNotFoundException {
    // Same as the overload above, with the content MD5 also copied out before params is freed.
    TElWinAzureObjectReadParams params = new TElWinAzureObjectReadParams(containerName, objName, accCond, accCond2, accTime, targetETag, timeout, metadataValues, metadataNames);
    try {
      TElCustomDataStorageSecurityHandler[] handlerRef = {null};
      dsReadObject(stream, null, params, handlerRef);
      TElCustomDataStorageSecurityHandler resultSecurityHandler = handlerRef[0];
      if (resultSecurityHandler != null) {
        Object[] handlerObj = {resultSecurityHandler};
        SBUtils.freeAndNil(handlerObj);
      }
      TSBString.assign(params.getObjContentType()).fpcDeepCopy(contentType);
      TSBString.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
      TSBString.assign(params.getObjContentLanguage()).fpcDeepCopy(contentLanguage);
      TSBString.assign(params.getObjContentMD5()).fpcDeepCopy(contentMD5);
      TSBString.assign(params.getObjETag()).fpcDeepCopy(ETag);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  /**
   * This is the storage-object read with a string access condition. The handler is seeded from,
   * and stored back into, the object the same way as in the overloads above.
   */
  public final void readObject(TElWinAzureDataStorageObject dsObj, String accCond, TElStream stream, TSBWinAzureObjectAccessCondition accustomerIfModified, Date objectIfModifiedTime, String etag, long timeWindow, TElStringList metadataNames, TElStringList metadataValues, TSBString contentType, TSBString contentEncoding, TSBString contentLanguage, TSBString ETag) throws ClassNotFoundException {
    TElCustomDataStorageSecurityHandler resHandler = null;
    if (dsObj.FHandler != null) {
      resHandler = dsObj.FHandler;
    }
    // The enum condition, condition time, ETag and time window are passed on in that order.
    TElWinAzureObjectReadParams params = new TElWinAzureObjectReadParams(dsObj.getContainerName(), dsObj.getName(), accCond, accustomerIfModified, objectIfModifiedTime, etag, timeWindow, metadataValues, metadataNames);
    try {
      TElCustomDataStorageSecurityHandler[] handlerRef = {resHandler};
      dsReadObject(stream, dsObj, params, handlerRef);
      resHandler = handlerRef[0];
      // The same-handler check prevents freeing a handler that the object is still using.
      if (resHandler != null && resHandler != dsObj.FHandler) {
        if (dsObj.FHandler != null) {
          Object[] oldHandlerRef = {dsObj.FHandler};
          SBUtils.freeAndNil(oldHandlerRef);
          dsObj.FHandler = (TElCustomDataStorageSecurityHandler) oldHandlerRef[0];
        }
        dsObj.FHandler = resHandler;
      }
      TSBString.assign(params.getObjContentType()).fpcDeepCopy(contentType);
      TSBString.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
      TSBString.assign(params.getObjContentLanguage()).fpcDeepCopy(contentLanguage);
      TSBString.assign(params.getObjETag()).fpcDeepCopy(ETag);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  /**
   * This variant also returns the content MD5, with the same handler handling as above.
   */
  public final void readObject(TElWinAzureDataStorageObject dsObj, String accCond, TElStream stream, TSBWinAzureObjectAccessCondition accustomerIfModified, Date objectIfModifiedTime, String etag, long timeWindow, TElStringList metadataNames, TElStringList metadataValues, TSBString contentType, TSBString contentEncoding, TSBString contentLanguage, TSBString contentMD5, TSBString ETag) throws ClassNotFoundException {
    TElCustomDataStorageSecurityHandler resHandler = null;
    if (dsObj.FHandler != null) {
      resHandler = dsObj.FHandler;
    }
    TElWinAzureObjectReadParams params = new TElWinAzureObjectReadParams(dsObj.getContainerName(), dsObj.getName(), accCond, accustomerIfModified, objectIfModifiedTime, etag, timeWindow, metadataValues, metadataNames);
    try {
      TElCustomDataStorageSecurityHandler[] handlerRef = {resHandler};
      dsReadObject(stream, dsObj, params, handlerRef);
      resHandler = handlerRef[0];
      if (resHandler != null && resHandler != dsObj.FHandler) {
        if (dsObj.FHandler != null) {
          Object[] oldHandlerRef = {dsObj.FHandler};
          SBUtils.freeAndNil(oldHandlerRef);
          dsObj.FHandler = (TElCustomDataStorageSecurityHandler) oldHandlerRef[0];
        }
        dsObj.FHandler = resHandler;
      }
      TSBString.assign(params.getObjContentType()).fpcDeepCopy(contentType);
      TSBString.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
      TSBString.assign(params.getObjContentLanguage()).fpcDeepCopy(contentLanguage);
      TSBString.assign(params.getObjContentMD5()).fpcDeepCopy(contentMD5);
      TSBString.assign(params.getObjETag()).fpcDeepCopy(ETag);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  /**
   * Reads size bytes starting at offset. The count actually read is reported through readBytes.
   * The defaults are no condition, the current time, no ETag and a timeout of -1. The headers are
   * discarded.
   */
  public final void readBlock(String containerName, String objName, TElStream stream, long offset, long size, TSBLong readBytes) {
    TSBString contentType = new TSBString();
    TSBString contentEncoding = new TSBString();
    TSBString contentLanguage = new TSBString();
    TSBString ETag = new TSBString();
    readBlock(containerName, objName, stream, offset, size, readBytes, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", -1, null, null, contentType, contentEncoding, contentLanguage, ETag);
  }

  /**
   * The header outputs are fresh holders that the caller never sees, and the metadata lists are
   * null.
   */
  public final void readBlock(String containerName, String objName, TElStream stream, long offset, long size, TSBLong readBytes, TSBWinAzureObjectAccessCondition condition, Date accTime, String targetETag, long timeout) {
    readBlock(containerName, objName, stream, offset, size, readBytes, condition, accTime, targetETag, timeout, null, null, new TSBString(), new TSBString(), new TSBString(), new TSBString());
  }

  /**
   * The block is read by the object's container and name only. The object's security handler is
   * not passed to this path.
   */
  public final void readBlock(TElWinAzureDataStorageObject dsObj, TElStream stream, long offset, long size, TSBLong readBytes, TSBWinAzureObjectAccessCondition accconaccessCondition, Date ifModifiedCondition, String eTag, long operationTimeout) {
    TSBString contentType = new TSBString();
    TSBString contentEncoding = new TSBString();
    TSBString contentLanguage = new TSBString();
    TSBString ETag = new TSBString();
    // The parameter eTag is the condition value sent with the request. The local ETag only
    // receives the returned ETag and is discarded.
    readBlock(dsObj.getContainerName(), dsObj.getName(), stream, offset, size, readBytes, accconaccessCondition, ifModifiedCondition, eTag, operationTimeout, null, null, contentType, contentEncoding, contentLanguage, ETag);
  }
}
