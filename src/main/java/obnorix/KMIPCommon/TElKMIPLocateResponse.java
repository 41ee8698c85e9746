/*
 * Models a response batch item that carries a located-items count and an ordered list of unique
 * identifier strings, and converts it to and from a KMIP node tree. saveToNode writes the base
 * fields through the superclass, then appends a response payload child holding the count and one
 * identifier child per list entry. loadFromNode clears the object, lets baseLoadFromNode find the
 * payload, and walks its children to refill the same two fields. The identifier list is created in
 * every constructor and freed in Destroy, and the get, add, remove and clear methods all work on
 * that one list.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

public class TElKMIPLocateResponse extends TElKMIPResponseBatchItem
{
  
  /**
   * Identifier strings in insertion order; saveToNode emits them in this order and loadFromNode
   * appends them in the order the nodes appear.
   */
  protected TElStringList FUniqueIdentifiers;
  /**
   * Written only when above zero; clear() resets it to 0.
   */
  protected int FLocatedItems;
  
  @Override
  public void Destroy()
  {
    {
      // freeAndNil receives the field through a one-element array, and the element is copied back
      // afterwards, so whatever the call leaves there becomes the field's value.
      Object[] tempObj0 = new Object[] {FUniqueIdentifiers};
      SBUtils.freeAndNil(tempObj0);
      FUniqueIdentifiers = (TElStringList)tempObj0[0];
    }
    super.Destroy();
  }
  
  @Override
  protected void clear()
  {
    super.clear();
    FLocatedItems = 0;
    // Emptying the list here matters because loadFromNode calls clear() first; without it,
    // identifiers from an earlier load would stay ahead of the new ones.
    clearUniqueIdentifiers();
  }
  
  @Override
  public boolean isSet()
  {
    return super.isSet();
  }
  
  @Override
  public void saveToNode(TElKMIPNode node)
  {
    int ri        = 0;
    int lastIndex = 0;
    int respPI    = 0;
    if(!isSet())
    {
      throw new EElKMIPError("Invalid Batch Item");
    }
    super.saveToNode(node);
    // The payload is written only when the result status is not 1; with status 1 the node holds
    // just what super.saveToNode wrote.
    if(FResultStatus != 1)
    {
      respPI = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
      // A count of 0 or less is omitted, so loading such a node leaves FLocatedItems at the 0 set
      // by clear().
      if(FLocatedItems > 0)
      {
        node.getChildNode(respPI).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_LOCATED_ITEMS), 2, FLocatedItems, null));
      }
      // An empty list gives lastIndex -1 and skips the loop; with 3 identifiers ri starts at -1,
      // is incremented to 0, 1 and 2, and the loop stops once ri equals lastIndex.
      lastIndex = FUniqueIdentifiers.getCount() - 1;
      if(lastIndex >= 0)
      {
        ri = -1;
        do
        {
          ri++;
          node.getChildNode(respPI).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifiers.getString(ri)));
        }
        while(lastIndex > ri);
      }
    }
  }
  
  @Override
  public void loadFromNode(TElKMIPNode node, boolean raiseError)
  {
    int ri         = 0;
    int lastIndex  = 0;
    int prsr       = 0;
    boolean foundLI = false;
    if(!SBBufferUtils.compareContent(node.getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
    {
      {
        // parsingError gets FLoadResult and FLoadErrorMessage through one-element arrays, and the
        // results are copied back; raiseError is handed on, and if the call returns, the method
        // carries on.
        int[] tempObj0 = new int[] {FLoadResult};
        String[] tempObj1 = new String[1];
        system.fpc_initialize_array_unicodestring(tempObj1,0);
        tempObj1[0] = FLoadErrorMessage;
        {
          SBKMIPCommon.parsingError(5,"Wrong Tag Name",raiseError,tempObj0,tempObj1);
        }
        FLoadResult = tempObj0[0];
        FLoadErrorMessage = tempObj1[0];
      }
    }
    else
    {
      clear();
      // The result is used as the index of the payload child; any value below 0 skips the loop,
      // and a missing payload is not reported by itself here, only through the isSet check below.
      prsr = baseLoadFromNode(node,true);
      ri = -1;
      if(prsr > -1)
      {
        lastIndex = node.getChildNode(prsr).getChildNodesCount() - 1;
        if(lastIndex >= 0)
        {
          do
          {
            ri++;
            if(!SBBufferUtils.compareContent(node.getChildNode(prsr).getChildNode(ri).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_LOCATED_ITEMS))
            {
              if(!SBBufferUtils.compareContent(node.getChildNode(prsr).getChildNode(ri).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
              {
                {
                  int[] tempObj2 = new int[] {FLoadResult};
                  String[] tempObj3 = new String[1];
                  system.fpc_initialize_array_unicodestring(tempObj3,0);
                  tempObj3[0] = FLoadErrorMessage;
                  {
                    // An unknown tag is reported but does not end the loop if parsingError
                    // returns; the remaining children are still read.
                    SBKMIPCommon.parsingError(2,"Message contains unknown field(s)",raiseError,tempObj2,tempObj3);
                  }
                  FLoadResult = tempObj2[0];
                  FLoadErrorMessage = tempObj3[0];
                }
              }
              else
              {
                addUniqueIdentifier(node.getChildNode(prsr).getChildNode(ri).getValueAsString());
              }
            }
            else
            {
              // foundLI marks the first count seen; a second one is reported as a duplicate, yet
              // its value is still read below, so the last count read is kept if parsingError
              // returns.
              if(!foundLI)
              {
                foundLI = true;
              }
              else
              {
                {
                  int[] tempObj4 = new int[] {FLoadResult};
                  String[] tempObj5 = new String[1];
                  system.fpc_initialize_array_unicodestring(tempObj5,0);
                  tempObj5[0] = FLoadErrorMessage;
                  {
                    SBKMIPCommon.parsingError(3,"Message contains duplicate fields",raiseError,tempObj4,tempObj5);
                  }
                  FLoadResult = tempObj4[0];
                  FLoadErrorMessage = tempObj5[0];
                }
              }
              FLocatedItems = node.getChildNode(prsr).getChildNode(ri).getValueAsInteger();
            }
          }
          while(lastIndex > ri);
        }
      }
      if(!isSet())
      {
        {
          int[] tempObj6 = new int[] {FLoadResult};
          String[] tempObj7 = new String[1];
          system.fpc_initialize_array_unicodestring(tempObj7,0);
          tempObj7[0] = FLoadErrorMessage;
          {
            SBKMIPCommon.parsingError(5,"Invalid Batch Item",raiseError,tempObj6,tempObj7);
          }
          FLoadResult = tempObj6[0];
          FLoadErrorMessage = tempObj7[0];
        }
      }
    }
  }
  
  @Override
  public void assign(TElKMIPResponseBatchItem source)
  {
    // The type check comes before super.assign, so a source of another type throws and leaves this
    // object unchanged.
    if(!(source instanceof TElKMIPLocateResponse))
    {
      throw new EElKMIPError("Invalid type cast");
    }
    super.assign(source);
    FUniqueIdentifiers.assign(((TElKMIPLocateResponse)source).FUniqueIdentifiers);
    FLocatedItems = ((TElKMIPLocateResponse)source).getLocatedItems();
  }
  
  protected final String getUniqueIdentifiers(int Index)
  {
    // Only the upper bound is checked here: with two entries, Index 2 throws EElKMIPError.
    if(FUniqueIdentifiers.getCount() <= Index)
    {
      throw new EElKMIPError("List index out of bounds");
    }
    return FUniqueIdentifiers.getString(Index);
  }
  
  public final String getUniqueIdentifier(int Index)
  {
    return getUniqueIdentifiers(Index);
  }
  
  public final int getUniqueIdentifiersCount()
  {
    return FUniqueIdentifiers.getCount();
  }
  
  public final void removeUniqueIdentifier(int Index)
  {
    // Unlike getUniqueIdentifier, this does no bounds check of its own before
    // TElStringList.removeAt.
    FUniqueIdentifiers.removeAt(Index);
  }
  
  public final int addUniqueIdentifier(String value)
  {
    // Duplicates are not rejected here; the return value is whatever TElStringList.add returns.
    return FUniqueIdentifiers.add(value);
  }
  
  public final void clearUniqueIdentifiers()
  {
    FUniqueIdentifiers.clear();
  }
  
  /**
   * Operation code 8 is fixed for this class; every constructor creates the identifier list.
   */
  public TElKMIPLocateResponse(int status, byte[] payload)
  {
    super(8,status,payload);
    FUniqueIdentifiers = new TElStringList();
    FLocatedItems = 0;
  }
  
  /**
   * These two constructors also create the identifier list, so list methods never see a null
   * field.
   */
  public TElKMIPLocateResponse() 
  {
    super();
    FUniqueIdentifiers = new TElStringList();
  }
  
  public TElKMIPLocateResponse(int operation, int status, byte[] payload) 
  {
    super(operation,status,payload);
    FUniqueIdentifiers = new TElStringList();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public int getLocatedItems()
  {
    return FLocatedItems;
  }
  
  public void setLocatedItems(int newFLocatedItems)
  {
    FLocatedItems = newFLocatedItems;
  }
  
  /**
   * Same lookup and bounds check as getUniqueIdentifier.
   */
  public final String getUniqueIdentifierAt(int Index)
  {
    return getUniqueIdentifiers(Index);
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
}
