package obnorix.KMIPServer;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.SBKMIPAttributes;
import obnorix.KMIPCommon.SBKMIPCommon;
import obnorix.KMIPCommon.TElKMIPAddAttributeResponse;
import obnorix.KMIPCommon.TElKMIPAttribute;
import obnorix.KMIPCommon.TElKMIPAttributesList;
import obnorix.KMIPCommon.TElKMIPGetAttributeListResponse;
import obnorix.KMIPCommon.TElKMIPGetAttributesResponse;
import obnorix.KMIPCommon.TElKMIPGetResponse;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPObject;
import obnorix.KMIPCommon.TElKMIPResponseMessage;

/**
 * Base for KMIP server components. Each public method appends one batch item to the shared
 * FResponseMessage. It validates the item and removes it again if required values are missing, so
 * the message never keeps a half-built item.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject  
{
  /**
   * A single response message is shared by all calls on this instance. Successive calls add
   * further batch items to it rather than replacing earlier ones.
   */
  protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

  
  /**
   * Adds a batch item describing a returned object. Throws EElKMIPError, leaving the message
   * unchanged, when the built item is not complete. Logging happens before the item is built, so
   * the log shows the arguments even when the call then fails.
   */
  public final void getObject(int resultStatus, int objectType, String uniqueIdentifier,
    TElKMIPObject returnedObject, byte[] uniqueId, TElKMIPMessageExtension messageExtension,
    byte[] asynchronousCorrelationValue)
  {
    int batchItem;
    // Logging is skipped entirely when no dumper is installed or its level ordinal is 0. The
    // binary dumps pass length 0 for null arrays, so null inputs are logged without dereferencing
    // them.
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
       {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", "Creating response message with information about the returned object");
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", "ObjectType: " + SBStrUtils.intToStr(objectType));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", "UniqueIdentifier: " + uniqueIdentifier);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", "Returned Object:");
      SBKMIPCommon.dumperKMIPObject(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", returnedObject);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", "UniqueID:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", uniqueId, 0, uniqueId != null ? uniqueId.length : 0);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", "Asynchronous Correlation Value:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", asynchronousCorrelationValue, 0, 
        asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
    }
    // The first argument selects the kind of batch item created. The casts below assume that 10
    // yields a TElKMIPGetResponse. Changing the number without changing the casts would raise a
    // ClassCastException.
    batchItem = FResponseMessage.addBatchItem(10, resultStatus);
    FResponseMessage.getBatchItems(batchItem).setUniqueID(uniqueId);
    ((TElKMIPGetResponse)(FResponseMessage.getBatchItems(batchItem))).setObjectType(objectType);
    ((TElKMIPGetResponse)(FResponseMessage.getBatchItems(batchItem))).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPGetResponse)(FResponseMessage.getBatchItems(batchItem))).setReturnedObject(returnedObject);
    // A null extension is not passed on, so any extension already on the item is kept. The
    // correlation value below, by contrast, is always set, even when it is null.
    if (messageExtension != null)
       {
      FResponseMessage.getBatchItems(batchItem).setMessageExtension(messageExtension);
    }
    FResponseMessage.getBatchItems(batchItem).setAsynchronousCorrelationValue(
      asynchronousCorrelationValue);
    // Validation runs after every field has been assigned, because isSet judges the completed
    // item. Checking earlier would reject items whose required fields simply had not been set yet.
    if (!(FResponseMessage.getBatchItems(batchItem).isSet()))
       {
      // The incomplete item is dropped before throwing, so the caller's failure leaves
      // FResponseMessage as it was before this call.
      FResponseMessage.removeBatchItem(batchItem);
      throw new EElKMIPError("Required parameters are not specified");
    }
  }

  /**
   * Adds a batch item listing the attributes of an object. A null attributes list is allowed and
   * is only reported as "NULL" in the log.
   */
  public final void getAttributes(int resultStatus, String uniqueIdentifier, TElKMIPAttributesList attributes,
    byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
  {
    int batchItem;
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
       {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributes", "Creating response message with information about attributes of requested object");
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributes", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributes", "UniqueIdentifier: " + uniqueIdentifier);
      // attributes may be null here, so getCount is only called in the else branch.
      if (attributes == null)
		{
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer",
          "TElKMIPBaseServer", "GetAttributes", "Attributes: NULL");
      }
	  else {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer",
          "TElKMIPBaseServer", "GetAttributes", "Attributes Count: " + 
          SBStrUtils.intToStr(attributes.getCount()));
      }
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributes", "UniqueID:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributes", uniqueId, 0, uniqueId != null ? uniqueId.length : 0);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributes", "Asynchronous Correlation Value:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributes", asynchronousCorrelationValue, 0, 
        asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
    }
    // 11 must produce a TElKMIPGetAttributesResponse, because the casts below depend on it.
    batchItem = FResponseMessage.addBatchItem(11, resultStatus);
    FResponseMessage.getBatchItems(batchItem).setUniqueID(uniqueId);
    ((TElKMIPGetAttributesResponse)(FResponseMessage.getBatchItems(batchItem))).setUniqueIdentifier(
      uniqueIdentifier);
    // With a null list, the item's own attribute list is left untouched rather than cleared.
    // assign copies the entries in, so the item does not hold the caller's list object.
    if (attributes != null)
       {
      ((TElKMIPGetAttributesResponse)(FResponseMessage.getBatchItems(batchItem))).getAttributes().assign(
        attributes);
    }
    if (messageExtension != null)
       {
      FResponseMessage.getBatchItems(batchItem).setMessageExtension(messageExtension);
    }
    FResponseMessage.getBatchItems(batchItem).setAsynchronousCorrelationValue(
      asynchronousCorrelationValue);
    // Same completeness check as in getObject. A failure here removes this item only, and earlier
    // batch items stay in the message.
    if (!(FResponseMessage.getBatchItems(batchItem).isSet()))
       {
      FResponseMessage.removeBatchItem(batchItem);
      throw new EElKMIPError("Required parameters are not specified");
    }
  }

  /**
   * Adds a batch item carrying the attribute names of an object. A null names array is treated as
   * empty.
   */
  public final void getAttributeList(int resultStatus, String aUniqueIdentifier, String[] 
    aAttributeNames, byte[] aUniqueId, TElKMIPMessageExtension aMessageExtension, byte[] 
    aAsynchronousCorrelationValue)
  {
    int i;
    int batchItem;
    String attrs;
    if (((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
       {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributeList", "Creating response message with attribute names of requested object");
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributeList", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributeList", "UniqueIdentifier: " + aUniqueIdentifier);
      // A null array and an empty array are treated alike: both are logged as "empty". In the loop
      // further down, both add no names.
      if ((aAttributeNames != null ? aAttributeNames.length : 0) <= 0)
		{
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer",
          "TElKMIPBaseServer", "GetAttributeList", "Attribute Names: empty");
      }
	  else {
        attrs = "Attribute Names: ";
        i = 0;
        // Joins all names except the last with ", " and appends the last one without a separator.
        // For example, {"A","B","C"} gives "Attribute Names: A, B, C". The branch above guarantees
        // the length is at least 1 here, so the index length - 1 is valid.
        while (i < (aAttributeNames != null ? aAttributeNames.length : 0)-1)
        {
          attrs = attrs + aAttributeNames[i] + ", ";
          i++;
        }
        attrs = attrs + aAttributeNames[(aAttributeNames != null ? aAttributeNames.length : 0) - 1];
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer",
          "TElKMIPBaseServer", "GetAttributeList", attrs);
      }
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributeList", "UniqueID:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributeList", aUniqueId, 0, aUniqueId != null ? aUniqueId.length : 0);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributeList", "Asynchronous Correlation Value:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributeList", aAsynchronousCorrelationValue, 0, 
        aAsynchronousCorrelationValue != null ? aAsynchronousCorrelationValue.length : 0);
    }
    // 12 must produce a TElKMIPGetAttributeListResponse, because the casts below depend on it.
    batchItem = FResponseMessage.addBatchItem(12, resultStatus);
    FResponseMessage.getBatchItems(batchItem).setUniqueID(aUniqueId);
    ((TElKMIPGetAttributeListResponse)(FResponseMessage.getBatchItems(batchItem))).setUniqueIdentifier(
      aUniqueIdentifier);
    // Names are added in array order, one call per element, and duplicates are passed through as
    // given. The bound length - 1 with <= means a null or empty array adds nothing.
    for (i = 0;i <= (aAttributeNames != null ? aAttributeNames.length : 0)-1;i++)
    {
      ((TElKMIPGetAttributeListResponse)(FResponseMessage.getBatchItems(batchItem))).
        addAttributeName(aAttributeNames[i]);
    }
    if (aMessageExtension != null)
       {
      FResponseMessage.getBatchItems(batchItem).setMessageExtension(aMessageExtension);
    }
    FResponseMessage.getBatchItems(batchItem).setAsynchronousCorrelationValue(
      aAsynchronousCorrelationValue);
    // Same completeness check as in the other methods. Whether an item with no attribute names
    // counts as set is decided by isSet.
    if (!FResponseMessage.getBatchItems(batchItem).isSet())
       {
      FResponseMessage.removeBatchItem(batchItem);
      throw new EElKMIPError("Required parameters are not specified");
    }
  }

  /**
   * Adds a batch item reporting an attribute added to an object. The attribute object is passed to
   * the item through setAttribute as given.
   */
  public final void addAttribute(int resultStatus, String uniqueIdentifier, TElKMIPAttribute attribute,
    byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
  {
    int batchItem;
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
       {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "AddAttribute", 
        "Creating response message with information about added attribute to requested object");
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "AddAttribute", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "AddAttribute", "UniqueIdentifier: " + uniqueIdentifier);
      SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
        "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", attribute);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "AddAttribute", "UniqueID:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "AddAttribute", uniqueId, 0, uniqueId != null ? uniqueId.length : 0);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "AddAttribute", "Asynchronous Correlation Value:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "AddAttribute", asynchronousCorrelationValue, 0, 
        asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
    }
    // 13 must produce a TElKMIPAddAttributeResponse, because the casts below depend on it.
    batchItem = FResponseMessage.addBatchItem(13, resultStatus);
    FResponseMessage.getBatchItems(batchItem).setUniqueID(uniqueId);
    ((TElKMIPAddAttributeResponse)(FResponseMessage.getBatchItems(batchItem))).setUniqueIdentifier(
      uniqueIdentifier);
    ((TElKMIPAddAttributeResponse)(FResponseMessage.getBatchItems(batchItem))).setAttribute(attribute);
    if (messageExtension != null)
       {
      FResponseMessage.getBatchItems(batchItem).setMessageExtension(messageExtension);
    }
    FResponseMessage.getBatchItems(batchItem).setAsynchronousCorrelationValue(
      asynchronousCorrelationValue);
    // If the item is incomplete, it is removed and the call throws, so no partial AddAttribute
    // response stays in the message.
    if (!(FResponseMessage.getBatchItems(batchItem).isSet()))
       {
      FResponseMessage.removeBatchItem(batchItem);
      throw new EElKMIPError("Required parameters are not specified");
    }
  }


}
