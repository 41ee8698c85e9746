/*
 * Holds a plaintext key value's attribute list and reads its attribute entries out of a KMIP node.
 * loadAttributesFromNode walks the node's children, stores a copied attribute for each
 * attribute-tagged child and fills it from that child, and returns the position of the
 * key-material child, which must be present; clear empties the list and Destroy releases it.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;

public abstract class TElKMIPBasePlaintextKeyValue extends TElKMIPKeyValue
{

  @Override
  public void Destroy ()
  {
  Object[]  stmp00 = new Object[1];
  stmp00[0] = FAttributes;
  try
  {
  SBUtils.freeAndNil(stmp00);
  }
  finally
  {
  FAttributes = (TElKMIPAttributesList) stmp00[0];
  }
  super.Destroy();
  }

  protected void clear ()
  {
  FAttributes.clear();
  }

  protected final int loadAttributesFromNode (TElKMIPNode ANode)
  {
  TElKMIPAttributeFactory LAttributeFactory;
  int I;
  int J;
  int Result;
  // Result keeps the position of the last child tagged as key material; a later match overwrites
  // an earlier one.
  Result = -1;
  LAttributeFactory = new TElKMIPAttributeFactory();
  try
  {
  int LargeLoopIdx;
  LargeLoopIdx = ANode.getChildNodesCount();
  if (LargeLoopIdx > 0)
    {
    I = 0;
    while(true)
        {
      if (SBBufferUtils.
        compareContent(ANode.getChildNode(I).getTagName(),
        SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL))
        Result = I;
      try
      {
      if (SBBufferUtils.
        compareContent(ANode.getChildNode(I).getTagName(),
        SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
        {
        // add copies the factory instance into the list, and -1 means nothing was stored, reported
        // as an invalid key value; the stored copy then loads its values from the child.
        J = FAttributes.add(LAttributeFactory.createInstance(ANode.getChildNode(I)));
        if (J < 0)
          {
          throw new EElKMIPError("Invalid Key Value");
          }
        FAttributes.getItemAt(J).loadFromNode(ANode.getChildNode(I));
        }
      }
      catch (Exception E)
      {
      if ((SBDumper.Dumper != null))
        {
        if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
          {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(),
            "KMIPCommon", "SBKMIPCommon", "TElKMIPBasePlaintextKeyValue",
            "LoadAttributesFromNode", E.getMessage());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(),
            "KMIPCommon", "SBKMIPCommon", "TElKMIPBasePlaintextKeyValue",
            "LoadAttributesFromNode", "Node with an error:");
          SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlError,
            getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPBasePlaintextKeyValue",
            "LoadAttributesFromNode", ANode);
          }
        }
      throw E; //  re-throw it
      }
      // Stops after the last child: with children Attribute, KeyMaterial, Attribute, two
      // attributes are loaded and 1 is returned.
      if (LargeLoopIdx <= I + 1)
        break;
      I++;
      }
    }
   else
    Result = -1;
  // A missing key-material child, including a node with no children, is an error even if
  // attributes were loaded.
  if (Result == -1)
    throw new EElKMIPError("Invalid Key Value");
  }
  finally{
  Object[]  stmp01 = new Object[1];
  stmp01[0] = LAttributeFactory;
  try
  {
  SBUtils.freeAndNil(stmp01);
  }
  finally
  {
  LAttributeFactory = (TElKMIPAttributeFactory) stmp01[0];
  }
  
  }
  return(Result);
  }
  static
{
fpc_init_typed_consts_helper();

}
  public static 
  void fpc_init_typed_consts_helper(){

  }

  public TElKMIPAttributesList getAttributes ()
  {
    return FAttributes;
  }
  /**
   * Attribute list owned by this value and released in Destroy.
   */
  protected TElKMIPAttributesList FAttributes = new  TElKMIPAttributesList();

}
