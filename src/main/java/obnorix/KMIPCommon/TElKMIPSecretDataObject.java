/*
 * Holds a secret-data object as an integer type code plus an owned key block, and converts it to
 * and from a tree of tagged nodes. The constructors create the key block before calling clear(),
 * which resets the type to 0 and empties the block. saveToNode refuses an unset object, then
 * writes a structure node holding a type child and a key block child. loadFromNode resets the
 * object, picks those two tags out of the children and fails unless both ended up set.
 * setSecretDataType and loadFromNode both reject any type code outside 1..2.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSecretDataObject extends TElKMIPObject 
{
  protected int FSecretDataType;

  protected TElKMIPKeyBlock FKeyBlock;

  public TElKMIPSecretDataObject()
  {
    super();
 
    FKeyBlock = new TElKMIPKeyBlock();
    // clear() calls FKeyBlock.clear(), so the key block must exist before this call or it would
    // hit a null field.
    clear();
  }

  public TElKMIPSecretDataObject(int type, int keyFormat)
  {
    // this() has already built and cleared the key block, so the key format set below is not wiped
    // by a later clear().
    this();

    setSecretDataType(type);
    FKeyBlock.setKeyFormatType(keyFormat);
  }

  public void Destroy() 
  {
    Object refs[] = {FKeyBlock };
    SBUtils.freeAndNil(refs);
    FKeyBlock = (TElKMIPKeyBlock)refs[0];

    super.Destroy();
  }

  protected final void clear()
  {
    FSecretDataType = 0;
    FKeyBlock.clear();
  }

  public boolean isSet() 
  {
    // A type of 0 marks the cleared state, so an object fresh from clear() never counts as set.
    return FSecretDataType > 0 && FKeyBlock.isSet();
  }

  public void saveToNode(TElKMIPNode node) 
  {
    if (!isSet())
    {
      throw new EElKMIPError("Invalid Object");
    }

    node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA));
    node.setTagType(1);

    node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA_TYPE), 5, FSecretDataType, null));               

    // addChildNode(null) returns the index of a new empty child, which the key block then fills in
    // after the type child.
    FKeyBlock.saveToNode(node.getChildNode(node.addChildNode(null)));
  }

  public void loadFromNode(TElKMIPNode node) 
  {
    if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA))
    {
      throw new EElKMIPError("Wrong Tag Name");
    }

    clear();

    // Children with other tags are skipped, and a repeated tag simply overwrites what an earlier
    // one loaded.
    for (int i = 0, stop = node.getChildNodesCount() - 1; i <= stop; i++)
    {
      if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA_TYPE))
      {
        int type = node.getChildNode(i).getValueAsInteger();
        if (!(type >= 1 && type <= 2))
        {
          throw new EElKMIPError("Unknown Secret Data Type");
        }

        setSecretDataType(type);
      }

      if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK))
      {
        FKeyBlock.loadFromNode(node.getChildNode(i));
      }
    }

    if (!isSet())
    {
      throw new EElKMIPError("Invalid Object");
    }
  }

  public void assign(TElKMIPObject obj) 
  {
    if (!(obj instanceof TElKMIPSecretDataObject))
    {
      throw new EElKMIPError("Invalid type cast");
    }

    TElKMIPSecretDataObject s = (TElKMIPSecretDataObject)obj;

    // The type is copied straight into the field, so unlike setSecretDataType it is not checked
    // against 1..2.
    FSecretDataType = s.getSecretDataType();

    FKeyBlock.assign(s.getKeyBlock());
  }

  public final void setSecretDataType(int type)
  {
    if (!(type >= 1 && type <= 2))
    {
      throw new EElKMIPError("Unknown Secret Data Type");
    }

    FSecretDataType = type;
  }

  public TElKMIPKeyBlock getKeyBlock()
  {
    return FKeyBlock;
  }

  public int getSecretDataType()
  {
    return FSecretDataType;
  }

static 
{
  // The helper called here has an empty body, so class loading does nothing more.
  fpc_init_typed_consts_helper();
}

  public static void fpc_init_typed_consts_helper()
  {
  } 
}
