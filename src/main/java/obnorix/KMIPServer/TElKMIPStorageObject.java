package obnorix.KMIPServer;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;
import obnorix.KMIPCommon.SBKMIPEncodingCommon;
import obnorix.KMIPCommon.TElKMIPNode;
import obnorix.KMIPCommon.TElKMIPObject;
import obnorix.KMIPCommon.TElKMIPObjectFactory;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;
import obnorix.KMIPCommon.TSBKMIPTemplateAttributeType;

/**
 * Records an object's kind, its type and its position in some storage. The index is only
 * meaningful for the storage it was taken from. The built-in server also keeps the object's
 * unique identifier, its attributes and the managed object itself here (the managed object is
 * null once its key material has been destroyed).
 */
public class TElKMIPStorageObject extends TSBBaseObject
{
  int FObjectIndex;
  short FObjectKind;
  int FObjectType;
  String FUniqueIdentifier = "";
  TElKMIPObject FObject;
  TElKMIPTemplateAttribute FAttributes = new TElKMIPTemplateAttribute();
  
  @Override
  public void Destroy()
  {
    SBUtils.freeAndNil(new Object[] {FObject});
    SBUtils.freeAndNil(new Object[] {FAttributes});
    FObject = null;
    FAttributes = null;
    super.Destroy();
  }
  
  /**
   * Writes the object in the shape of a Register payload: Unique Identifier, Object Type, the
   * attributes as a Template-Attribute and the managed object when it is still held.
   */
  public final void saveToNode(TElKMIPNode node)
  {
    node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD));
    node.setTagType(1);
    node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
    node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE), 5, FObjectType, null));
    if (FAttributes.isSet())
      FAttributes.saveToNode(node.getChildNode(node.addChildNode((TElKMIPNode) null)), TSBKMIPTemplateAttributeType.tatDefault);
    if (FObject != null)
      FObject.saveToNode(node.getChildNode(node.addChildNode((TElKMIPNode) null)));
  }
  
  /**
   * Reads what saveToNode wrote; any child that is neither the identifier, the type nor the
   * attributes is taken as the managed object. The kind follows from the object type.
   */
  public final void loadFromNode(TElKMIPNode node)
  {
    TElKMIPObjectFactory factory = new TElKMIPObjectFactory();
    try
    {
      for (int i = 0; i < node.getChildNodesCount(); i++)
      {
        TElKMIPNode child = node.getChildNode(i);
        if (SBBufferUtils.compareContent(child.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
          FUniqueIdentifier = child.getValueAsString();
        else if (SBBufferUtils.compareContent(child.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE))
          FObjectType = child.getValueAsInteger();
        else if (SBBufferUtils.compareContent(child.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
          FAttributes.loadFromNode(child);
        else
        {
          FObject = factory.createInstance(child.getTagName());
          FObject.loadFromNode(child);
        }
      }
    }
    finally
    {
      SBUtils.freeAndNil(new Object[] {factory});
    }
    FObjectKind = kindOfType(FObjectType);
  }
  
  /**
   * Object type 1 (certificate) is a certificate; symmetric, public, private, split and PGP keys
   * are keys; everything else is other.
   */
  static short kindOfType(int objectType)
  {
    if (objectType == 1)
      return SBKMIPBuiltInServer.okCertificate;
    if ((objectType >= 2 && objectType <= 5) || objectType == 9)
      return SBKMIPBuiltInServer.okKey;
    return SBKMIPBuiltInServer.okOther;
  }
  
  public String getUniqueIdentifier()
  {
    return FUniqueIdentifier;
  }
  
  public void setUniqueIdentifier(String value)
  {
    FUniqueIdentifier = value;
  }
  
  public TElKMIPObject getObject()
  {
    return FObject;
  }
  
  public void setObject(TElKMIPObject value)
  {
    FObject = value;
  }
  
  public TElKMIPTemplateAttribute getAttributes()
  {
    return FAttributes;
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public int getObjectIndex()
  {
    return FObjectIndex;
  }
  
  public short getObjectKind()
  {
    return FObjectKind;
  }
  
  public int getObjectType()
  {
    return FObjectType;
  }
  
  public void setObjectIndex(int value)
  {
    FObjectIndex = value;
  }
  
  public void setObjectKind(short value)
  {
    FObjectKind = value;
  }
  
  public void setObjectType(int value)
  {
    FObjectType = value;
  }
}
