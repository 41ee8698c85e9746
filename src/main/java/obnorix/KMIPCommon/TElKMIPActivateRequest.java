/*
 * Request batch item that carries one unique identifier on top of the TElKMIPRequestBatchItem
 * fields; the constructor taking an identifier fixes the operation code to 18. saveToNode writes
 * the base fields and then a request payload child that holds the identifier when one is set.
 * loadFromNode checks the batch item tag, lets baseLoadFromNode read the shared fields and locate
 * the payload, and then accepts only unique identifier children. Load problems are passed to
 * SBKMIPCommon.parsingError together with RaiseOnError and copies of FLoadResult and
 * FLoadErrorMessage, and its updates are copied back.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPActivateRequest extends TElKMIPRequestBatchItem
{

  static
  {
    fpc_init_typed_consts_helper();
  }

  protected String FUniqueIdentifier;

  public static void fpc_init_typed_consts_helper()
  {
  }


  public TElKMIPActivateRequest(String UniqueIdentifier, byte[] RequestPayload)
  {
    super(18, RequestPayload);
    FUniqueIdentifier = UniqueIdentifier;
  }


  public TElKMIPActivateRequest()
  {
  }


  public TElKMIPActivateRequest(int Operation, byte[] RequestPayload)
  {
    super(Operation, RequestPayload);
  }


  @Override
  protected void clear()
  {
    super.clear();
    // After clear the identifier is an empty string, not null.
    FUniqueIdentifier = "";
  }


  @Override
  public boolean isSet()
  {
    // Adds no requirement of its own, so an item without an identifier is still valid and saves an
    // empty payload.
    return super.isSet();
  }


  @Override
  public void saveToNode(TElKMIPNode Node)
  {
    if (!isSet())
      throw new EElKMIPError("Invalid Batch Item");
    super.saveToNode(Node);
    int ChildNodeID;
    // The payload node is added even when the identifier is empty, and a null identifier counts as
    // empty.
    ChildNodeID = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
    if ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0)
      Node.getChildNode(ChildNodeID).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
  }


  @Override
  public void loadFromNode(TElKMIPNode Node, boolean RaiseOnError)
  {
    int[] refObj;
    String[] refObj__1;
    if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
    {
      // The load state travels in one-element arrays so that parsingError can change it, and the
      // values are copied back after every call.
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
      // True is passed here whatever RaiseOnError is. A result of -1 or less means no payload was
      // found; any other value is used as the index of the payload child.
      int i = baseLoadFromNode(Node, true);
      if (i <= -1)
      {
        refObj = new int[1];
        refObj[0] = FLoadResult;
        refObj__1 = new String[1];
        system.fpc_initialize_array_unicodestring(refObj__1, 0);
        refObj__1[0] = FLoadErrorMessage;
        // If execution continues past this call, payload reading is skipped and the final isSet
        // check below still runs.
        SBKMIPCommon.parsingError(5, "Invalid Batch Item", RaiseOnError, refObj, refObj__1);
        FLoadResult = refObj[0];
        FLoadErrorMessage = refObj__1[0];
      }
      else
      {
        TElKMIPNode CurrentNode = Node.getChildNode(i);
        // The loop covers children 0 to count-1, and an empty payload leaves the identifier empty.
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
                // A repeated identifier is reported with code 3 and then still overwrites the
                // earlier value, so the last one wins if loading continues.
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
      // Runs after both branches, so a failure in the base fields is also reported here.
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
  public void assign(TElKMIPRequestBatchItem RequestBatchItem)
  {
    // Also rejects null, since instanceof is false for it; the base fields are copied only after
    // this check passes.
    if (!(RequestBatchItem instanceof TElKMIPActivateRequest))
    {
      throw new EElKMIPError("Invalid type cast");
    }
    super.assign(RequestBatchItem);
    FUniqueIdentifier = ((TElKMIPActivateRequest)RequestBatchItem).getUniqueIdentifier();
  }


  public String getUniqueIdentifier()
  {
    return FUniqueIdentifier;
  }


  public void setUniqueIdentifier(String Value)
  {
    FUniqueIdentifier = Value;
  }

}
