/*
 * Holds one key block for a symmetric key object and moves it to and from a node tree. saveToNode
 * writes a symmetric-key node whose single child carries the block, and loadFromNode rebuilds the
 * block from such a node; both refuse any state where isSet is false.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class    TElKMIPSymmetricKeyObject extends TElKMIPObject
{
  /**
   * Created in each constructor, so it stays non-null until Destroy releases it.
   */
  protected TElKMIPKeyBlock FKeyBlock;

  static 
  {
      fpc_init_typed_consts_helper();
  }

  public TElKMIPSymmetricKeyObject()
  {
    FKeyBlock = new TElKMIPKeyBlock();
  }
  
  public TElKMIPSymmetricKeyObject(int keyFormatType)
  {
    this();
    FKeyBlock.setKeyFormatType(keyFormatType);  
  }
  
  public void Destroy() {

      // freeAndNil works on an array slot, so the field is wrapped in one and read back from the
      // slot afterwards.
      Object[] var = {FKeyBlock};
      SBUtils.freeAndNil(var);
      FKeyBlock = (TElKMIPKeyBlock) var[0];

    super.Destroy();
  }

  protected final void clear()
  {
    FKeyBlock.clear();
  }

  public boolean isSet()
  {
    return FKeyBlock.isSet();
  }

  public void assign(TElKMIPObject source)
  {
    if (!(source instanceof TElKMIPSymmetricKeyObject))
      throw new EElKMIPError("Invalid type cast");
    FKeyBlock.assign(((TElKMIPSymmetricKeyObject)source).getKeyBlock());
  }

  public void saveToNode(TElKMIPNode targetNode)
  {
    TElKMIPNode node = targetNode;
    if (!isSet())
      throw new EElKMIPError("Invalid Object");
    node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SYMMETRIC_KEY));
    node.setTagType(1);
    // addChildNode returns the new child's index, which getChildNode turns into the node the block
    // writes itself into.
    FKeyBlock.saveToNode(node.getChildNode(node.addChildNode((TElKMIPNode) null)));
  }

  public void loadFromNode(TElKMIPNode sourceNode)
  {
    int n;
    TElKMIPNode node = sourceNode;
    if (!(SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SYMMETRIC_KEY)))
      throw new EElKMIPError("Wrong Tag Name");
    clear();
    n = (node.getChildNodesCount() - 1);
    if (n >= 0)    
    {
      // Children with other tags are skipped; if several carry the key-block tag, each is loaded
      // into the same block in turn.
      for (int i = 0, i_ub = n; i <= i_ub; i++)
      {
        if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK))
          FKeyBlock.loadFromNode(node.getChildNode(i));
        
      }
    }
    
    if (!isSet())
      throw new EElKMIPError("Invalid Object");
    
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public TElKMIPKeyBlock getKeyBlock()
  {
      return FKeyBlock;
  }
  
}
