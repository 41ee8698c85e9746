/*
 * Holds a private key value as byte arrays P, Q, G, J and X plus inherited attributes, and
 * converts it to and from a key-value node. P, G and X are required, while Q and J are optional
 * and written only when non-empty. saveToNode puts the numbers in a key-material child and then
 * appends the attributes. loadFromNode clears the object, lets the base class read the attributes
 * and locate the key-material child, then picks the numbers out of that child by tag.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPTransparentDHPrivateKeyValue extends TElKMIPBasePlaintextKeyValue
{
  /**
   * Each number is a raw byte array; a zero length counts as absent, and isSet and saveToNode
   * treat null the same way.
   */
  protected byte[] FJ;
  protected byte[] FQ;
  protected byte[] FP;
  protected byte[] FG;
  protected byte[] FX;
  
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
    FX = SBUtils.emptyArray();
  }

  public boolean isSet()
  {
    // Q and J play no part here, so a value with only P, G and X counts as complete.
    return (FP!=null ?  FP.length : 0) > 0 && (FG!=null ?  FG.length : 0) > 0 && (FX!=null ?  FX.length : 0) > 0;
  }

  public void saveToNode(TElKMIPNode targetNode)
  {
    int keyMaterialNode;
    TElKMIPNode node = targetNode;
    if (!isSet())
      throw new EElKMIPError("Invalid Key Value");
    
    node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
    node.setTagType(1);
    
    // addChildNode returns the index of the new key-material child, which is fetched again for
    // each number added under it.
    keyMaterialNode = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
    
    // Numbers are written in the order P, Q, G, J, X, each with value type 4.
    node.getChildNode(keyMaterialNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_P), 4, FP));
    if ((FQ!=null ?  FQ.length : 0) > 0)
      node.getChildNode(keyMaterialNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_Q), 4, FQ));
    
    node.getChildNode(keyMaterialNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_G), 4, FG));
    if ((FJ!=null ?  FJ.length : 0) > 0)
      node.getChildNode(keyMaterialNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_J), 4, FJ));
    
    node.getChildNode(keyMaterialNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_X), 4, FX));
    
    // Attributes go after the key material, and only when the attribute list reports itself set.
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
    
    // loadAttributesFromNode returns the index of the key-material child, which the loop below
    // searches.
    keyMaterialNode = node.getChildNode(loadAttributesFromNode(node));
    
    n = (keyMaterialNode.getChildNodesCount() - 1);
    if (n >= 0)    
    {
      // Matching is by tag alone: unknown children are ignored, and when a tag appears twice the
      // later value replaces the earlier one.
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
        
        if (SBBufferUtils.compareContent(keyMaterialNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_X))
          FX = SBBufferUtils.cloneArray(keyMaterialNode.getChildNode(i).getValueAsByteArray());
        
      }
    }
    
    // A node that lacks P, G or X fails here, after the fields have already been cleared and
    // partly filled.
    if (!isSet())
      throw new EElKMIPError("Invalid Key Value");
    
  }

  public void assign(TElKMIPKeyValue source)
  {
    if (!(source instanceof TElKMIPTransparentDHPrivateKeyValue))
      throw new EElKMIPError("Invalid type cast");
    
      // Each number goes through its setter, so it passes through cloneArray just as values given
      // to the setters directly do.
      FAttributes.assign(((TElKMIPTransparentDHPrivateKeyValue)source).FAttributes);
      setP(((TElKMIPTransparentDHPrivateKeyValue)source).getP());
      setQ(((TElKMIPTransparentDHPrivateKeyValue)source).getQ());
      setG(((TElKMIPTransparentDHPrivateKeyValue)source).getG());
      setJ(((TElKMIPTransparentDHPrivateKeyValue)source).getJ());
      setX(((TElKMIPTransparentDHPrivateKeyValue)source).getX());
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

  public final void setX(byte[] value)
  {
    FX = SBBufferUtils.cloneArray(value);
  }

  public TElKMIPTransparentDHPrivateKeyValue(byte[] p, byte[] g, byte[] x)
  {
    super();
    // clear runs first so that Q and J start as empty arrays and the object holds exactly the
    // three required numbers.
    clear();
    FP = SBBufferUtils.cloneArray(p);
    FG = SBBufferUtils.cloneArray(g);
    FX = SBBufferUtils.cloneArray(x); 
  }

  public TElKMIPTransparentDHPrivateKeyValue()
  {
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public byte[] getG()
  {
      // Getters return the stored array itself, with no cloneArray call, so changes to the
      // returned array reach this object.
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
  
  public byte[] getX()
  {
      return FX;
  }

}
