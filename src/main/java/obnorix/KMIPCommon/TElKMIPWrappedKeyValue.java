package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

/** 
 * 
 * Represents the Wrapped Key Value
 * 
 */
public class TElKMIPWrappedKeyValue extends TElKMIPKeyValue
{
  
	protected byte[] FKey;

	
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public TElKMIPWrappedKeyValue(byte[] Key)
  {
    super();
    // The key is copied so that later changes to the caller's array do not affect this value.
    FKey = SBBufferUtils.cloneArray(Key);
  }
  
  /** 
   * 
   * Defines whether the item is set.
   *@return True if the item is set, False otherwise.
   * 
   */
  public boolean isSet()
  {
    boolean result;
    // A null key and an empty key both count as unset.
    result = ((FKey==null?0:FKey.length) > 0);
    return result; 

  }
  
  /** 
   * 
   * Saves the Wrapped Key Value to the TElKMIPNode.
   * @param Node The TElKMIPNode to store the object value.
   * 
   */
  public void saveToNode(TElKMIPNode Node)
  {
    Node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
    Node.setTagType(0x08 /*KMIP_TAG_TYPE_BYTES*/);
    // The value is written without an isSet() check, so an empty key is written as is.
    Node.setValueAsByteArray(FKey);
  }
  
  /** 
   * 
   * Loads the Wrapped Key Value from the TElKMIPNode.
   * @param Node The TElKMIPNode to load the object values from.
   * 
   */
  public void loadFromNode(TElKMIPNode Node)
  {
    if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE))
    {
      throw new EElKMIPError("Wrong Tag Name");
    }
    // Only the tag is checked, and the loaded bytes are copied from the node.
    FKey = SBBufferUtils.cloneArray(Node.getValueAsByteArray());
  }
  
  /** 
   * 
   * Assigns values from another TElKMIPKeyValue object to this 
              object.
   * @param AKeyValue TElKMIPWrappedKeyValue object to assign values
              from.
   * 
   */
  public void assign(TElKMIPKeyValue AKeyValue)
  {
    // Only another wrapped key value can be copied; any other key value subclass is rejected.
    if (!(AKeyValue instanceof TElKMIPWrappedKeyValue))
    {
      throw new EElKMIPError("Invalid type cast");
    }
    FKey = SBBufferUtils.cloneArray(((TElKMIPWrappedKeyValue)AKeyValue).getKey());
  }
  
  public TElKMIPWrappedKeyValue()
  {
      super();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  } 

  public byte[] getKey()
  {
    // The internal array is returned without copying, so changing it changes this object.
    return FKey;
  }
  
}
