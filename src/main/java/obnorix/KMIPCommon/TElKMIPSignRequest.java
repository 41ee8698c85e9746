/*
 * Builds and parses a sign-request batch item whose payload holds an identifier, optional
 * cryptographic parameters, data, a correlation value and init/final flags. saveToNode writes the
 * base batch item and then a request payload node, adding each field only when it is non-empty,
 * non-null or true. loadFromNode checks the batch item tag, clears the object, lets
 * baseLoadFromNode find the payload index, then sorts each payload child by tag and tracks
 * duplicates with found flags. Every problem goes through SBKMIPCommon.parsingError with the
 * raiseErrors flag, and FLoadResult and FLoadErrorMessage pass through one-element arrays so that
 * call can change them. The cryptographic parameters object is owned here: the setter and the
 * loader create it, and clear and Destroy free it.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSignRequest extends TElKMIPRequestBatchItem 
{
  protected String FUniqueIdentifier;

  /**
   * Null means no parameters, and saveToNode then leaves the element out.
   */
  protected TElKMIPCryptographicParameters FCryptographicParameters;

  /**
   * Both indicators are written only when true, so after a save and reload, false and absent look
   * the same.
   */
  protected boolean FInitIndicator;

  protected boolean FFinalIndicator;

  /**
   * An empty array counts as absent and is not written.
   */
  protected byte[] FData;

  protected byte[] FCorrelationValue;

  public TElKMIPSignRequest(String uniqueIdentifier, byte[] requestPayload)
  {
    // Operation code 33 is passed to the base item; the second two-argument constructor lets the
    // caller pick the code instead.
    super(33, requestPayload);

    FCryptographicParameters = null;
    FInitIndicator = false;
    FFinalIndicator = false;
    FData = SBUtils.emptyArray();
    FCorrelationValue = SBUtils.emptyArray();

    FUniqueIdentifier = uniqueIdentifier;
  }

  public void Destroy() 
  {
    // The null check is needed because the parameters are optional.
    if (FCryptographicParameters != null)
    {
      Object refs[] = {FCryptographicParameters };
      SBUtils.freeAndNil(refs);
      FCryptographicParameters = (TElKMIPCryptographicParameters)refs[0];
    }

    super.Destroy();
  }

  protected void clear()
  {
    // The base fields are reset first, then this class's payload fields go back to empty, false
    // and null.
    super.clear();

    FUniqueIdentifier = "";
    FInitIndicator = false;
    FFinalIndicator = false;
    FData = SBUtils.emptyArray();
    FCorrelationValue = SBUtils.emptyArray();

    if (FCryptographicParameters != null)
    {
      // freeAndNil works on the array slot, so the field is read back from refs[0] to pick up the
      // null it leaves.
      Object refs[] = {FCryptographicParameters };
      SBUtils.freeAndNil(refs);
      FCryptographicParameters = (TElKMIPCryptographicParameters)refs[0];
    }
  }

  public boolean isSet() 
  {
    // Only the base state counts here, so a request with no identifier or data still passes the
    // checks in saveToNode and loadFromNode.
    return super.isSet();
  }

  public void saveToNode(TElKMIPNode node) 
  {
    int payloadIndex = 0;

    if (!isSet())
    {
      throw new EElKMIPError("Invalid Batch Item");
    }

    super.saveToNode(node);

    // payloadIndex is the position of the new payload node; every optional field below goes under
    // it, in the order identifier, parameters, data, correlation value, init flag, final flag.
    payloadIndex = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

    // A null identifier and an empty one are both left out.
    if ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0)
    {
      node.getChildNode(payloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
    }

    if (FCryptographicParameters != null)
    {
      // addChildNode(null) adds an empty child to the payload and returns its index, so the
      // parameters are written into that child; false is passed through to the parameters' own
      // saveToNode.
      FCryptographicParameters.saveToNode(node.getChildNode(payloadIndex).getChildNode(node.getChildNode(payloadIndex).addChildNode(null)), false);
    }

    if ((FData != null ? FData.length : 0) > 0)
    {
      node.getChildNode(payloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
    }

    if ((FCorrelationValue != null ? FCorrelationValue.length : 0) > 0)
    {
      node.getChildNode(payloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
    }

    if (FInitIndicator)
    {
      node.getChildNode(payloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR), FInitIndicator));
    }

    if (FFinalIndicator)
    {
      node.getChildNode(payloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR), FFinalIndicator));
    }
  }

  public void loadFromNode(TElKMIPNode node, boolean raiseErrors) 
  {
    int payloadIndex = 0;

    int[] resultRef = null;
    String[] messageRef = null;

    TElKMIPNode payloadNode = null;

    boolean uniqueIdentifierFound = false, cpFound = false, dataFound = false, correlationValueFound = false, initIndicatorFound = false, finalIndicatorFound = false;

    // A wrong tag is reported before clear() runs, so if parsingError returns, the earlier field
    // values stay as they were.
    if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
    {
      resultRef = new int[1];
      resultRef[0] = FLoadResult;
      messageRef = new String[1];
      system.fpc_initialize_array_unicodestring(messageRef,0);
      messageRef[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, "Wrong Tag Name", raiseErrors, resultRef, messageRef);
      FLoadResult = resultRef[0];
      FLoadErrorMessage = messageRef[0];
    }
    else
    {
      clear();

      // A negative return means the base item has no usable payload.
      payloadIndex = baseLoadFromNode(node, true);

      if (payloadIndex <= -1)
      {
        resultRef = new int[1];
        resultRef[0] = FLoadResult;
        messageRef = new String[1];
        system.fpc_initialize_array_unicodestring(messageRef,0);
        messageRef[0] = FLoadErrorMessage;
        SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseErrors, resultRef, messageRef);
        FLoadResult = resultRef[0];
        FLoadErrorMessage = messageRef[0];
      }
      else
      {
        payloadNode = node.getChildNode(payloadIndex);

        for (int i = 0, stop = payloadNode.getChildNodesCount() - 1; i <= stop; i++)
        {
          if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
          {
            // The first occurrence just sets the flag. A repeat is reported with code 3, and if
            // parsingError returns, the later value still replaces the earlier one; for example,
            // identifiers "a" then "b" leave "b".
            if (!uniqueIdentifierFound)
              uniqueIdentifierFound = true;
            else
            {
              resultRef = new int[1];
              resultRef[0] = FLoadResult;
              messageRef = new String[1];
              system.fpc_initialize_array_unicodestring(messageRef,0);
              messageRef[0] = FLoadErrorMessage;
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseErrors, resultRef, messageRef);
              FLoadResult = resultRef[0];
              FLoadErrorMessage = messageRef[0];
            }
            FUniqueIdentifier = payloadNode.getChildNode(i).getValueAsString();
          }
          else
          {
            if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS))
            {
              if (!cpFound)
                cpFound = true;
              else
              {
                resultRef = new int[1];
                resultRef[0] = FLoadResult;
                messageRef = new String[1];
                system.fpc_initialize_array_unicodestring(messageRef,0);
                messageRef[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseErrors, resultRef, messageRef);
                FLoadResult = resultRef[0];
                FLoadErrorMessage = messageRef[0];
              }
              // A fresh parameters object is built for each occurrence, and false is passed to its
              // own loadFromNode.
              FCryptographicParameters = new TElKMIPCryptographicParameters();
              try 
              {
                FCryptographicParameters.loadFromNode(payloadNode.getChildNode(i), false);
              }
              catch (Throwable __exception)
              {

                {
                  // Any throwable from loading frees the partly filled object and leaves the field
                  // null before code 5 is reported.
                  Object refs[] = {FCryptographicParameters };
                  SBUtils.freeAndNil(refs);
                  FCryptographicParameters = (TElKMIPCryptographicParameters)refs[0];
                }
                resultRef = new int[1];
                resultRef[0] = FLoadResult;
                messageRef = new String[1];
                system.fpc_initialize_array_unicodestring(messageRef,0);
                messageRef[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Cryptographic Parameters", raiseErrors, resultRef, messageRef);
                FLoadResult = resultRef[0];
                FLoadErrorMessage = messageRef[0];
              }
            }
            else
            {
              if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))
              {
                if (!dataFound)
                  dataFound = true;
                else
                {
                  resultRef = new int[1];
                  resultRef[0] = FLoadResult;
                  messageRef = new String[1];
                  system.fpc_initialize_array_unicodestring(messageRef,0);
                  messageRef[0] = FLoadErrorMessage;
                  SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseErrors, resultRef, messageRef);
                  FLoadResult = resultRef[0];
                  FLoadErrorMessage = messageRef[0];
                }
                // The data and correlation value fields take whatever getValueAsByteArray returns,
                // without going through setData or setCorrelationValue.
                FData = payloadNode.getChildNode(i).getValueAsByteArray();
              }
              else
              {
                if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))
                {
                  if (!correlationValueFound)
                    correlationValueFound = true;
                  else
                  {
                    resultRef = new int[1];
                    resultRef[0] = FLoadResult;
                    messageRef = new String[1];
                    system.fpc_initialize_array_unicodestring(messageRef,0);
                    messageRef[0] = FLoadErrorMessage;
                    SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseErrors, resultRef, messageRef);
                    FLoadResult = resultRef[0];
                    FLoadErrorMessage = messageRef[0];
                  }
                  FCorrelationValue = payloadNode.getChildNode(i).getValueAsByteArray();
                }
                else
                {
                  if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR))
                  {
                    if (!initIndicatorFound)
                      initIndicatorFound = true;
                    else
                    {
                      resultRef = new int[1];
                      resultRef[0] = FLoadResult;
                      messageRef = new String[1];
                      system.fpc_initialize_array_unicodestring(messageRef,0);
                      messageRef[0] = FLoadErrorMessage;
                      SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseErrors, resultRef, messageRef);
                      FLoadResult = resultRef[0];
                      FLoadErrorMessage = messageRef[0];
                    }
                    FInitIndicator = payloadNode.getChildNode(i).getValueAsBoolean();
                  }
                  else
                  {
                    if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR))
                    {
                      if (!finalIndicatorFound)
                        finalIndicatorFound = true;
                      else
                      {
                        resultRef = new int[1];
                        resultRef[0] = FLoadResult;
                        messageRef = new String[1];
                        system.fpc_initialize_array_unicodestring(messageRef,0);
                        messageRef[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseErrors, resultRef, messageRef);
                        FLoadResult = resultRef[0];
                        FLoadErrorMessage = messageRef[0];
                      }
                      FFinalIndicator = payloadNode.getChildNode(i).getValueAsBoolean();
                    }
                    else
                    {
                      // Any tag not matched above is reported with code 2. If parsingError
                      // returns, the loop goes on with the next child.
                      resultRef = new int[1];
                      resultRef[0] = FLoadResult;
                      messageRef = new String[1];
                      system.fpc_initialize_array_unicodestring(messageRef,0);
                      messageRef[0] = FLoadErrorMessage;
                      SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", raiseErrors, resultRef, messageRef);
                      FLoadResult = resultRef[0];
                      FLoadErrorMessage = messageRef[0];
                    }
                  }
                }
              }
            }
          }
        }
      }

      // This check runs even when the payload index was invalid, so a bad payload can produce a
      // second "Invalid Batch Item" report.
      if (!isSet())
      {
        resultRef = new int[1];
        resultRef[0] = FLoadResult;
        messageRef = new String[1];
        system.fpc_initialize_array_unicodestring(messageRef,0);
        messageRef[0] = FLoadErrorMessage;
        SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseErrors, resultRef, messageRef);
        FLoadResult = resultRef[0];
        FLoadErrorMessage = messageRef[0];
      }
    }
  }

  public void assign(TElKMIPRequestBatchItem obj) 
  {
    if (!(obj instanceof TElKMIPSignRequest))
    {
      throw new EElKMIPError("Invalid type cast");
    }

    // The base fields are copied first; a non-sign item is refused above before anything changes.
    super.assign(obj);

    TElKMIPSignRequest s = (TElKMIPSignRequest)obj;

    FUniqueIdentifier = s.getUniqueIdentifier();
    // Data and correlation value go through their setters and so through cloneArray. The
    // identifier and the two flags are copied straight into the fields.
    setData(s.getData());
    setCorrelationValue(s.getCorrelationValue());
    FInitIndicator = s.getInitIndicator();
    FFinalIndicator = s.getFinalIndicator();
    // The setter builds this object's own parameters instance rather than sharing the source's.
    setCryptographicParameters(s.getCryptographicParameters());
  }

  public String getUniqueIdentifier()
  {
    return FUniqueIdentifier;
  }

  public final void setCryptographicParameters(TElKMIPCryptographicParameters value)
  {
    // The current parameters are freed first, so passing null leaves the request with none.
    if (FCryptographicParameters != null)
    {
      Object refs[] = {FCryptographicParameters };
      SBUtils.freeAndNil(refs);
      FCryptographicParameters = (TElKMIPCryptographicParameters)refs[0];
    }
    if (value != null)
    {
      FCryptographicParameters = new TElKMIPCryptographicParameters();
      FCryptographicParameters.assign(value);
    }
  }

  public TElKMIPCryptographicParameters getCryptographicParameters()
  {
    return FCryptographicParameters;
  }

  public final void setData(byte[] value)
  {
    // The getter below returns the stored array itself, without calling cloneArray again.
    FData = SBBufferUtils.cloneArray(value);
  }

  public byte[] getData()
  {
    return FData;
  }

  public final void setCorrelationValue(byte[] value)
  {
    FCorrelationValue = SBBufferUtils.cloneArray(value);
  }

  public byte[] getCorrelationValue()
  {
    return FCorrelationValue;
  }

  public boolean getInitIndicator()
  {
    return FInitIndicator;
  }

  public void setInitIndicator(boolean val)
  {
    FInitIndicator = val;
  }

  public boolean getFinalIndicator()
  {
    return FFinalIndicator;
  }

  public void setFinalIndicator(boolean val)
  {
    FFinalIndicator = val;
  }

  public void setUniqueIdentifier(String val)
  {
    FUniqueIdentifier = val;
  }

  public TElKMIPSignRequest()
  {
    // Only the base constructor runs here, so the identifier, data and correlation value start as
    // null; the null checks in saveToNode handle that.
    super();
  }

  public TElKMIPSignRequest(int operation, byte[] requestPayload)
  {
    super(operation, requestPayload);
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
