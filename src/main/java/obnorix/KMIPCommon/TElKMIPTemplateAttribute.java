/*
 * Writes and reads a list of attributes as one template node. saveToNode picks one of four tag
 * names from the template type, then lets the inherited saveToParentNode write the attributes
 * beneath it. loadFromNode accepts any of the four tags, empties the list, and rebuilds one
 * attribute per child that has the attribute tag, using a factory that lives only for that call.
 * The tag that was read is not kept, so a loaded list does not record which of the four kinds it
 * came from.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBDumperDetailLevel;

public class TElKMIPTemplateAttribute extends TElKMIPAttributesList
{
  static 
  {
      fpc_init_typed_consts_helper();
  }
  
  public final void saveToNode(TElKMIPNode node, TSBKMIPTemplateAttributeType type)
  {
    if (!isSet())
      throw new EElKMIPError("Invalid Template Attribute");
    
    // tag name depends on the attribute type; unknown types leave it unchanged
    switch (type.fpcOrdinal()) 
    {
      case 0: 
        node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE));
        break;
      
      case 1: 
        node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE));
        break;
      
      case 2: 
        node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE));
        break;
      
      case 3: 
        node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE));
        break;
    
    }
    node.setTagType(1);
    saveToParentNode(node);
  }

  public final void loadFromNode(TElKMIPNode node)
  {
    int i, n, i_ub;
    if (!(SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE)) && !(SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE)) && !(SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE)) && !(SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE)))
      throw new EElKMIPError("Wrong Tag Name");
    
    clear();
    
    TElKMIPAttributeFactory factory = new TElKMIPAttributeFactory();
    try
    {
      
      n = (node.getChildNodesCount() - 1);
      if (n >= 0)      
      { 
        for (i = 0, i_ub = n; i <= i_ub; i++)
        {
          try
          {
            if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
            {
              int attribute_index;
              // The factory builds an attribute object to match the child node, and add returns
              // its position in the list; a negative position aborts the load.
              attribute_index = add(factory.createInstance(node.getChildNode(i)));
              if (attribute_index < 0)
                throw new EElKMIPError("Invalid Template Attribute");
              // The attribute is filled only after it is in the list, so it is reached again
              // through getItems at that index.
              getItems(attribute_index).loadFromNode(node.getChildNode(i));
            }
          }
          catch (Exception e)
          {
            // Logging happens only when a dumper exists and its level is not ordinal 0; the whole
            // parent node is dumped rather than the failing child, the exception is rethrown
            // either way, and attributes added before the failure stay in the list.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPAttributes", "TElKMIPTemplateAttribute", "LoadFromNode", e.getMessage());
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPAttributes", "TElKMIPTemplateAttribute", "LoadFromNode", "Node with an error:");
              SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPAttributes", "TElKMIPTemplateAttribute", "LoadFromNode", node);
            }
            throw e;
          }
        }
      }
      
    }
    finally
    {
      // Runs on success and on failure, so the factory is released even when an attribute fails to
      // load.
      Object[] var = {factory};
      SBUtils.freeAndNil(var);
      factory = (TElKMIPAttributeFactory) var[0];
    }
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
