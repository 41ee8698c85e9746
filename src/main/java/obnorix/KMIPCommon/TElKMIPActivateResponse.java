/*
 * Response batch item that carries a unique identifier on top of the TElKMIPResponseBatchItem
 * fields; the constructor taking an identifier fixes the operation code to 18. Validity and saving
 * both depend on FResultStatus. For any status other than 1, the identifier is required and is
 * written in a response payload child; status 1 needs no identifier and writes no payload.
 * loadFromNode follows the request class, except that a missing payload is not an error by itself,
 * and isSet then decides. Load problems go through SBKMIPCommon.parsingError with copies of
 * FLoadResult and FLoadErrorMessage that are copied back.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPActivateResponse extends TElKMIPResponseBatchItem
{

  static
  {
    fpc_init_typed_consts_helper();
  }

  protected String FUniqueIdentifier;

  public static void fpc_init_typed_consts_helper()
  {
  }


  public TElKMIPActivateResponse(int ResultStatus, String UniqueIdentifier, byte[] ResponsePayload)
  {
    super(18, ResultStatus, ResponsePayload);
    FUniqueIdentifier = UniqueIdentifier;
  }


  public TElKMIPActivateResponse()
  {
  }


  public TElKMIPActivateResponse(int Operation, int ResultReason, byte[] ResponsePayload)
  {
    super(Operation, ResultReason, ResponsePayload);
  }


  @Override
  protected void clear()
  {
    super.clear();
    // Resetting to empty makes isSet fail for any status other than 1 until an identifier is set
    // or loaded.
    FUniqueIdentifier = "";
  }


  @Override
  public boolean isSet()
  {
    boolean result;
    result = super.isSet();
    if (!result)
      return false;
    // Example: status 0 with an empty or null identifier gives false, while status 1 with an empty
    // identifier gives true.
    if ((FResultStatus != 1) && ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) == 0))
      return false;
    return true;
  }


  @Override
  public void saveToNode(TElKMIPNode Node)
  {
    if (!isSet())
      throw new EElKMIPError("Invalid Batch Item");
    super.saveToNode(Node);
    int ChildNodeID;
    // With status 1 nothing is added after the base fields, even when an identifier is set.
    if (FResultStatus != 1)
    {
      ChildNodeID = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
      Node.getChildNode(ChildNodeID).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
    }
  }


  @Override
  public void loadFromNode(TElKMIPNode Node, boolean RaiseOnError)
  {
    int[] refObj;
    String[] refObj__1;
    if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
    {
      refObj = new int[1];
      refObj[0] = FLoadResult;
      refObj__1 = new String[1];
      system.fpc_initialize_array_unicodestring(refObj__1, 0);
      refObj__1[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, "Wrong Tag Name", RaiseOnError, refObj, refObj__1);
      FLoadResult = refObj[0];
      FLoadErrorMessage = refObj__1[0];
    }
    else
    {
      clear();
      int i = baseLoadFromNode(Node, true);
      // Unlike the request, a result of -1 or less reports nothing here, and the payload loop is
      // simply skipped.
      if (i > -1)
      {
        TElKMIPNode CurrentNode = Node.getChildNode(i);
        i = CurrentNode.getChildNodesCount() - 1;
        if (i >= 0)
        {
          boolean UniqueIdentifierSet = false;
          int i__1 = -1;
          do
          {
            i__1++;
            if (!SBBufferUtils.compareContent(CurrentNode.getChildNode(i__1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
            {
              refObj = new int[1];
              refObj[0] = FLoadResult;
              refObj__1 = new String[1];
              system.fpc_initialize_array_unicodestring(refObj__1, 0);
              refObj__1[0] = FLoadErrorMessage;
              // Any child other than the identifier is reported with code 2 and otherwise ignored.
              SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", RaiseOnError, refObj, refObj__1);
              FLoadResult = refObj[0];
              FLoadErrorMessage = refObj__1[0];
            }
            else
            {
              if (!UniqueIdentifierSet)
                UniqueIdentifierSet = true;
              else
              {
                refObj = new int[1];
                refObj[0] = FLoadResult;
                refObj__1 = new String[1];
                system.fpc_initialize_array_unicodestring(refObj__1, 0);
                refObj__1[0] = FLoadErrorMessage;
                // A repeated identifier is reported with code 3 and still overwrites the earlier
                // one, so the last value wins.
                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseOnError, refObj, refObj__1);
                FLoadResult = refObj[0];
                FLoadErrorMessage = refObj__1[0];
              }
              FUniqueIdentifier = CurrentNode.getChildNode(i__1).getValueAsString();
            }
          }
          while (i > i__1);
        }
      }
      // With no payload the identifier stays empty, so this check fails for any status other than
      // 1.
      if (!isSet())
      {
        refObj = new int[1];
        refObj[0] = FLoadResult;
        refObj__1 = new String[1];
        system.fpc_initialize_array_unicodestring(refObj__1, 0);
        refObj__1[0] = FLoadErrorMessage;
        SBKMIPCommon.parsingError(5, "Invalid Batch Item", RaiseOnError, refObj, refObj__1);
        FLoadResult = refObj[0];
        FLoadErrorMessage = refObj__1[0];
      }
    }
  }


  @Override
  public void assign(TElKMIPResponseBatchItem ResponseBatchItem)
  {
    // Also rejects null, since instanceof is false for it.
    if (!(ResponseBatchItem instanceof TElKMIPActivateResponse))
    {
      throw new EElKMIPError("Invalid type cast");
    }
    super.assign(ResponseBatchItem);
    FUniqueIdentifier = ((TElKMIPActivateResponse)ResponseBatchItem).getUniqueIdentifier();
  }


  public String getUniqueIdentifier()
  {
    return FUniqueIdentifier;
  }


  /**
   * Takes any value without checks; an empty value makes isSet fail for statuses other than 1.
   */
  public void setUniqueIdentifier(String Value)
  {
    FUniqueIdentifier = Value;
  }

}
