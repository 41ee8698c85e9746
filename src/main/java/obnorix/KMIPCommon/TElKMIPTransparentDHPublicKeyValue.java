/*
 * Holds a public key value as byte arrays P, Q, G, J and Y plus inherited attributes, and converts
 * it to and from a key-value node. P, G and Y must be non-empty, while Q and J are optional and
 * are only written when they hold bytes. saveToNode builds a key-material child holding the
 * numbers and then adds the attributes. loadFromNode resets the object, has the base class read
 * the attributes and return the key-material child's index, then fills each number from the child
 * whose tag matches.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPTransparentDHPublicKeyValue extends TElKMIPBasePlaintextKeyValue
{
  /**
   * Absent numbers are kept as empty arrays after clear; null is also handled, and isSet and
   * saveToNode count it the same as empty.
   */
  protected byte[] FJ;
  protected byte[] FQ;
  protected byte[] FP;
  protected byte[] FG;
  protected byte[] FY;

  static 
  {
      fpc_init_typed_consts_helper();
  }
  
  protected void clear()
  {
    super.clear();
    FP = SBUtils.emptyArray();
    FQ = SBUtils.emptyArray();
    FG = SBUtils.emptyArray();
    FJ = SBUtils.emptyArray();
    FY = SBUtils.emptyArray();
  }

  public boolean isSet()
  {
    // Only P, G and Y are tested, so missing Q or J never makes the value unset.
    return (FP!=null ?  FP.length : 0) > 0 && (FG!=null ?  FG.length : 0) > 0 && (FY!=null ?  FY.length : 0) > 0;
  }

  public void saveToNode(TElKMIPNode targetNode)
  {
    int keyMaterialNode;
    TElKMIPNode node = targetNode;
    if (!isSet())
      throw new EElKMIPError("Invalid Key Value");
    
    node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
    node.setTagType(1);
    
    // The key-material child's index is kept and used to look that child up again for every number
    // written beneath it.
    keyMaterialNode = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
    
    // The write order is P, Q, G, J, Y, and every number node uses value type 4.
    node.getChildNode(keyMaterialNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_P), 4, FP));
    if ((FQ!=null ?  FQ.length : 0) > 0)
      node.getChildNode(keyMaterialNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_Q), 4, FQ));
    
    node.getChildNode(keyMaterialNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_G), 4, FG));
    if ((FJ!=null ?  FJ.length : 0) > 0)
      node.getChildNode(keyMaterialNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_J), 4, FJ));
    
    node.getChildNode(keyMaterialNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_Y), 4, FY));
    
    // The attribute list is appended after the key material, and skipped entirely when it is not
    // set.
    if (FAttributes.isSet())
      FAttributes.saveToParentNode(node);
  }

  public void loadFromNode(TElKMIPNode sourceNode)
  {
    TElKMIPNode node = sourceNode;
    TElKMIPNode keyMaterialNode;
    int n;
    
    if (!(SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE)))
      throw new EElKMIPError("Wrong Tag Name");
    
    clear();
    
    // The index returned by loadAttributesFromNode points at the key-material child searched
    // below.
    keyMaterialNode = node.getChildNode(loadAttributesFromNode(node));
    
    n = (keyMaterialNode.getChildNodesCount() - 1);
    if (n >= 0)    
    {
      // Tags are compared one by one with no else, so unrecognised children are skipped and a
      // repeated tag leaves its last value in place.
      for (int i = 0, i_ub = n; i <= i_ub; i++)
      {
        if (SBBufferUtils.compareContent(keyMaterialNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_P))
          FP = SBBufferUtils.cloneArray(keyMaterialNode.getChildNode(i).getValueAsByteArray());
        
        if (SBBufferUtils.compareContent(keyMaterialNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_Q))
          FQ = SBBufferUtils.cloneArray(keyMaterialNode.getChildNode(i).getValueAsByteArray());
        
        if (SBBufferUtils.compareContent(keyMaterialNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_G))
          FG = SBBufferUtils.cloneArray(keyMaterialNode.getChildNode(i).getValueAsByteArray());
        
        if (SBBufferUtils.compareContent(keyMaterialNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_J))
          FJ = SBBufferUtils.cloneArray(keyMaterialNode.getChildNode(i).getValueAsByteArray());
        
        if (SBBufferUtils.compareContent(keyMaterialNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_Y))
          FY = SBBufferUtils.cloneArray(keyMaterialNode.getChildNode(i).getValueAsByteArray());
        
      }
    }
    
    // Missing P, G or Y raises here, although the object has already been cleared and may hold
    // some numbers read from the node.
    if (!isSet())
      throw new EElKMIPError("Invalid Key Value");
    
  }

  public void assign(TElKMIPKeyValue source)
  {
    if (!(source instanceof TElKMIPTransparentDHPublicKeyValue))
      throw new EElKMIPError("Invalid type cast");
    
      // Copying goes through the setters, so every number from the source passes through
      // cloneArray.
      FAttributes.assign(((TElKMIPTransparentDHPublicKeyValue)source).FAttributes);
      setP(((TElKMIPTransparentDHPublicKeyValue)source).getP());
      setQ(((TElKMIPTransparentDHPublicKeyValue)source).getQ());
      setG(((TElKMIPTransparentDHPublicKeyValue)source).getG());
      setJ(((TElKMIPTransparentDHPublicKeyValue)source).getJ());
      setY(((TElKMIPTransparentDHPublicKeyValue)source).getY());
  }

  public final void setP(byte[] value)
  {
    FP = SBBufferUtils.cloneArray(value);
  }

  public final void setQ(byte[] value)
  {
    FQ = SBBufferUtils.cloneArray(value);
  }

  public final void setG(byte[] value)
  {
    FG = SBBufferUtils.cloneArray(value);
  }

  public final void setJ(byte[] value)
  {
    FJ = SBBufferUtils.cloneArray(value);
  }

  public final void setY(byte[] value)
  {
    FY = SBBufferUtils.cloneArray(value);
  }

  public TElKMIPTransparentDHPublicKeyValue(byte[] p, byte[] g, byte[] y)
  {
    super();
    // clear sets Q and J to empty arrays before the three required numbers are stored.
    clear();
    FP = SBBufferUtils.cloneArray(p);
    FG = SBBufferUtils.cloneArray(g);
    FY = SBBufferUtils.cloneArray(y);
  }

  public TElKMIPTransparentDHPublicKeyValue()
  {
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public byte[] getG()
  {
      // Each getter hands back the field as stored, without cloneArray, so callers share the array
      // with this object.
      return FG;
  }
  
  public byte[] getJ()
  {
      return FJ;
  }
  
  public byte[] getP()
  {
      return FP;
  }
  
  public byte[] getQ()
  {
      return FQ;
  }
  
  public byte[] getY()
  {
      return FY;
  }
  
}
