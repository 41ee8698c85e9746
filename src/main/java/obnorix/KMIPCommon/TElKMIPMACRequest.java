/*
 * Models a request batch item that carries a unique identifier, optional cryptographic parameters,
 * data bytes, a correlation value and init and final flags, and converts it to and from a KMIP
 * node tree. saveToNode writes the base fields through the superclass and then a request payload
 * child holding only the fields that are non-empty or true. loadFromNode clears the object,
 * locates the payload through baseLoadFromNode and handles each payload child by its tag,
 * reporting unknown and repeated tags through SBKMIPCommon.parsingError. The cryptographic
 * parameters object belongs to this request: clear, Destroy and setCryptographicParameters pass it
 * to freeAndNil, and setCryptographicParameters installs a new object filled by its assign method.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPMACRequest extends TElKMIPRequestBatchItem
{
  
  /**
   * Null means no parameters; saveToNode then writes no parameters child.
   */
  protected TElKMIPCryptographicParameters FCryptographicParameters;
  /**
   * Both flags are written only when true, so a false flag and an absent one read back the same,
   * as false after clear().
   */
  protected boolean FInitIndicator;
  protected boolean FFinalIndicator;
  /**
   * saveToNode treats a null array and an empty one alike: neither is written.
   */
  protected byte[] FData;
  protected byte[] FCorrelationValue;
  /**
   * A null or empty string is not written by saveToNode.
   */
  protected String FUniqueIdentifier;
  
  @Override
  public void Destroy()
  {
    {
      Object[] tempObj0 = new Object[] {FCryptographicParameters};
      // The null check means a request without parameters skips freeAndNil and goes straight to
      // super.Destroy.
      if(tempObj0[0] != null)
      {
        SBUtils.freeAndNil(tempObj0);
        FCryptographicParameters = (TElKMIPCryptographicParameters)tempObj0[0];
      }
    }
    super.Destroy();
  }
  
  @Override
  protected void clear()
  {
    super.clear();
    FUniqueIdentifier = "";
    FInitIndicator = false;
    FFinalIndicator = false;
    // Empty arrays rather than null, though saveToNode and loadFromNode treat both the same way.
    FData = SBUtils.emptyArray();
    FCorrelationValue = SBUtils.emptyArray();
    // The parameters are freed here so that a reload through loadFromNode, which calls clear()
    // first, starts without the previous object.
    if(FCryptographicParameters != null)
    {
      {
        Object[] tempObj0 = new Object[] {FCryptographicParameters};
        SBUtils.freeAndNil(tempObj0);
        FCryptographicParameters = (TElKMIPCryptographicParameters)tempObj0[0];
      }
    }
  }
  
  @Override
  public boolean isSet()
  {
    return super.isSet();
  }
  
  @Override
  public void saveToNode(TElKMIPNode node)
  {
    int rpI = 0;
    if(!isSet())
    {
      throw new EElKMIPError("Invalid Batch Item");
    }
    super.saveToNode(node);
    // The payload child is always added once isSet passes, even if every field below is skipped,
    // so an item holding only defaults still carries an empty request payload.
    rpI = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
    // Children follow a fixed order: identifier, parameters, data, correlation value, init flag,
    // final flag; loadFromNode accepts them in any order.
    if((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0)
    {
      node.getChildNode(rpI).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
    }
    if(FCryptographicParameters != null)
    {
      // addChildNode(null) returns an index, and the child at that index is passed to the
      // parameters' own saveToNode together with false.
      FCryptographicParameters.saveToNode(node.getChildNode(rpI).getChildNode(node.getChildNode(rpI).addChildNode(null)), false);
    }
    if((FData != null ? FData.length : 0) > 0)
    {
      node.getChildNode(rpI).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
    }
    if((FCorrelationValue != null ? FCorrelationValue.length : 0) > 0)
    {
      node.getChildNode(rpI).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
    }
    // Only a true flag produces a child; false is left out.
    if(FInitIndicator)
    {
      node.getChildNode(rpI).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR), FInitIndicator));
    }
    if(FFinalIndicator)
    {
      node.getChildNode(rpI).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR), FFinalIndicator));
    }
  }
  
  @Override
  public void loadFromNode(TElKMIPNode node, boolean raiseError)
  {
    int rpI = 0;
    int ri  = 0;
    int lastIndex = 0;
    boolean fuid  = false;
    boolean fcp   = false;
    boolean fdata = false;
    boolean cpc   = false;
    boolean init  = false;
    boolean final_ = false;
    if(!SBBufferUtils.compareContent(node.getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
    {
      {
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
      // Clearing before reading the base fields ensures that values from an earlier load do not
      // survive when the new node lacks them.
      clear();
      rpI = baseLoadFromNode(node,true);
      ri = -1;
      // Unlike a missing field, a missing payload is reported as an invalid item here, and the
      // isSet check at the end still runs afterwards.
      if(rpI <= -1)
      {
        {
          int[] tempObj2 = new int[] {FLoadResult};
          String[] tempObj3 = new String[1];
          system.fpc_initialize_array_unicodestring(tempObj3,0);
          tempObj3[0] = FLoadErrorMessage;
          {
            SBKMIPCommon.parsingError(5,"Invalid Batch Item",raiseError,tempObj2,tempObj3);
          }
          FLoadResult = tempObj2[0];
          FLoadErrorMessage = tempObj3[0];
        }
      }
      else
      {
        // The loop visits children 0 to lastIndex: ri starts at -1 and is incremented before each
        // use, so 4 children give ri values 0, 1, 2 and 3.
        lastIndex = node.getChildNode(rpI).getChildNodesCount() - 1;
        if(lastIndex >= 0)
        {
          do
          {
            ri++;
            // Each child is tested against six tags in turn. The matching branch sets its found
            // flag on first sight and reports a duplicate after that, yet still reads the value,
            // so with two Data children the second one's bytes remain if parsingError returns.
            if(!SBBufferUtils.compareContent(node.getChildNode(rpI).getChildNode(ri).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
            {
              if(!SBBufferUtils.compareContent(node.getChildNode(rpI).getChildNode(ri).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS))
              {
                if(!SBBufferUtils.compareContent(node.getChildNode(rpI).getChildNode(ri).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))
                {
                  if(!SBBufferUtils.compareContent(node.getChildNode(rpI).getChildNode(ri).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))
                  {
                    if(!SBBufferUtils.compareContent(node.getChildNode(rpI).getChildNode(ri).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR))
                    {
                      if(!SBBufferUtils.compareContent(node.getChildNode(rpI).getChildNode(ri).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR))
                      {
                        {
                          int[] tempObj4 = new int[] {FLoadResult};
                          String[] tempObj5 = new String[1];
                          system.fpc_initialize_array_unicodestring(tempObj5,0);
                          tempObj5[0] = FLoadErrorMessage;
                          {
                            // A tag that matches none of the six is reported as unknown, and the
                            // loop goes on to the next child if parsingError returns.
                            SBKMIPCommon.parsingError(2,"Message contains unknown field(s)",raiseError,tempObj4,tempObj5);
                          }
                          FLoadResult = tempObj4[0];
                          FLoadErrorMessage = tempObj5[0];
                        }
                      }
                      else
                      {
                        if(!final_)
                        {
                          final_ = true;
                        }
                        else
                        {
                          {
                            int[] tempObj6 = new int[] {FLoadResult};
                            String[] tempObj7 = new String[1];
                            system.fpc_initialize_array_unicodestring(tempObj7,0);
                            tempObj7[0] = FLoadErrorMessage;
                            {
                              SBKMIPCommon.parsingError(3,"Message contains duplicate fields",raiseError,tempObj6,tempObj7);
                            }
                            FLoadResult = tempObj6[0];
                            FLoadErrorMessage = tempObj7[0];
                          }
                        }
                        // The flag is read whether or not a duplicate was just reported.
                        FFinalIndicator = node.getChildNode(rpI).getChildNode(ri).getValueAsBoolean();
                      }
                    }
                    else
                    {
                      if(!init)
                      {
                        init = true;
                      }
                      else
                      {
                        {
                          int[] tempObj8 = new int[] {FLoadResult};
                          String[] tempObj9 = new String[1];
                          system.fpc_initialize_array_unicodestring(tempObj9,0);
                          tempObj9[0] = FLoadErrorMessage;
                          {
                            SBKMIPCommon.parsingError(3,"Message contains duplicate fields",raiseError,tempObj8,tempObj9);
                          }
                          FLoadResult = tempObj8[0];
                          FLoadErrorMessage = tempObj9[0];
                        }
                      }
                      FInitIndicator = node.getChildNode(rpI).getChildNode(ri).getValueAsBoolean();
                    }
                  }
                  else
                  {
                    if(!cpc)
                    {
                      cpc = true;
                    }
                    else
                    {
                      {
                        int[] tempObj10 = new int[] {FLoadResult};
                        String[] tempObj11 = new String[1];
                        system.fpc_initialize_array_unicodestring(tempObj11,0);
                        tempObj11[0] = FLoadErrorMessage;
                        {
                          SBKMIPCommon.parsingError(3,"Message contains duplicate fields",raiseError,tempObj10,tempObj11);
                        }
                        FLoadResult = tempObj10[0];
                        FLoadErrorMessage = tempObj11[0];
                      }
                    }
                    // The correlation value is stored as returned by getValueAsByteArray, without
                    // cloneArray.
                    FCorrelationValue = node.getChildNode(rpI).getChildNode(ri).getValueAsByteArray();
                  }
                }
                else
                {
                  if(!fdata)
                  {
                    fdata = true;
                  }
                  else
                  {
                    {
                      int[] tempObj12 = new int[] {FLoadResult};
                      String[] tempObj13 = new String[1];
                      system.fpc_initialize_array_unicodestring(tempObj13,0);
                      tempObj13[0] = FLoadErrorMessage;
                      {
                        SBKMIPCommon.parsingError(3,"Message contains duplicate fields",raiseError,tempObj12,tempObj13);
                      }
                      FLoadResult = tempObj12[0];
                      FLoadErrorMessage = tempObj13[0];
                    }
                  }
                  FData = node.getChildNode(rpI).getChildNode(ri).getValueAsByteArray();
                }
              }
              else
              {
                if(!fcp)
                {
                  fcp = true;
                }
                else
                {
                  {
                    int[] tempObj14 = new int[] {FLoadResult};
                    String[] tempObj15 = new String[1];
                    system.fpc_initialize_array_unicodestring(tempObj15,0);
                    tempObj15[0] = FLoadErrorMessage;
                    {
                      SBKMIPCommon.parsingError(3,"Message contains duplicate fields",raiseError,tempObj14,tempObj15);
                    }
                    FLoadResult = tempObj14[0];
                    FLoadErrorMessage = tempObj15[0];
                  }
                }
                // A new parameters object is built for each such child and loaded with raiseError
                // false. If loading throws anything, the object is passed to freeAndNil and the
                // failure is reported as invalid cryptographic parameters, using this call's
                // raiseError.
                FCryptographicParameters = new TElKMIPCryptographicParameters();
                try
                {
                  FCryptographicParameters.loadFromNode(node.getChildNode(rpI).getChildNode(ri), false);
                }
                catch(Throwable e)
                {
                  {
                    Object[] tempObj16 = new Object[] {FCryptographicParameters};
                    SBUtils.freeAndNil(tempObj16);
                    FCryptographicParameters = (TElKMIPCryptographicParameters)tempObj16[0];
                  }
                  {
                    int[] tempObj17 = new int[] {FLoadResult};
                    String[] tempObj18 = new String[1];
                    system.fpc_initialize_array_unicodestring(tempObj18,0);
                    tempObj18[0] = FLoadErrorMessage;
                    {
                      SBKMIPCommon.parsingError(5,"Invalid Cryptographic Parameters",raiseError,tempObj17,tempObj18);
                    }
                    FLoadResult = tempObj17[0];
                    FLoadErrorMessage = tempObj18[0];
                  }
                }
              }
            }
            else
            {
              if(!fuid)
              {
                fuid = true;
              }
              else
              {
                {
                  int[] tempObj19 = new int[] {FLoadResult};
                  String[] tempObj20 = new String[1];
                  system.fpc_initialize_array_unicodestring(tempObj20,0);
                  tempObj20[0] = FLoadErrorMessage;
                  {
                    SBKMIPCommon.parsingError(3,"Message contains duplicate fields",raiseError,tempObj19,tempObj20);
                  }
                  FLoadResult = tempObj19[0];
                  FLoadErrorMessage = tempObj20[0];
                }
              }
              // The identifier string is read whether or not a duplicate was just reported.
              FUniqueIdentifier = node.getChildNode(rpI).getChildNode(ri).getValueAsString();
            }
          }
          while(lastIndex > ri);
        }
      }
      // Runs after every path through the else branch, including the missing-payload case, so both
      // reports can come from one call.
      if(!isSet())
      {
        {
          int[] tempObj21 = new int[] {FLoadResult};
          String[] tempObj22 = new String[1];
          system.fpc_initialize_array_unicodestring(tempObj22,0);
          tempObj22[0] = FLoadErrorMessage;
          {
            SBKMIPCommon.parsingError(5,"Invalid Batch Item",raiseError,tempObj21,tempObj22);
          }
          FLoadResult = tempObj21[0];
          FLoadErrorMessage = tempObj22[0];
        }
      }
    }
  }
  
  @Override
  public void assign(TElKMIPRequestBatchItem source)
  {
    // The type check comes before super.assign, so a source of another type throws and leaves this
    // object unchanged.
    if(!(source instanceof TElKMIPMACRequest))
    {
      throw new EElKMIPError("Invalid type cast");
    }
    super.assign(source);
    FUniqueIdentifier = ((TElKMIPMACRequest)source).getUniqueIdentifier();
    // Data and correlation value go through the setters and so through cloneArray; the parameters
    // go through setCryptographicParameters, which builds a new object, so source and target never
    // hold the same parameters instance.
    setData(((TElKMIPMACRequest)source).getData());
    setCorrelationValue(((TElKMIPMACRequest)source).getCorrelationValue());
    FInitIndicator = ((TElKMIPMACRequest)source).getInitIndicator();
    FFinalIndicator = ((TElKMIPMACRequest)source).getFinalIndicator();
    setCryptographicParameters(((TElKMIPMACRequest)source).getCryptographicParameters());
  }
  
  public final void setCryptographicParameters(TElKMIPCryptographicParameters value)
  {
    // The current object is released first; a null value then leaves the field null, removing the
    // parameters.
    if(FCryptographicParameters != null)
    {
      {
        Object[] tempObj0 = new Object[] {FCryptographicParameters};
        SBUtils.freeAndNil(tempObj0);
        FCryptographicParameters = (TElKMIPCryptographicParameters)tempObj0[0];
      }
    }
    if(value != null)
    {
      // The caller's object is not stored: a new one is filled from it by assign.
      FCryptographicParameters = new TElKMIPCryptographicParameters();
      FCryptographicParameters.assign(value);
    }
  }
  
  public final void setData(byte[] value)
  {
    // Values are stored through cloneArray, while getData and getCorrelationValue return the
    // fields themselves.
    FData = SBBufferUtils.cloneArray(value);
  }
  
  public final void setCorrelationValue(byte[] value)
  {
    FCorrelationValue = SBBufferUtils.cloneArray(value);
  }
  
  public TElKMIPMACRequest(String uniqueIdentifier, byte[] payload)
  {
    // The operation code 35 is fixed here, and every field of this class gets an explicit starting
    // value.
    super(35,payload);
    FCryptographicParameters = null;
    FInitIndicator = false;
    FFinalIndicator = false;
    FData = SBUtils.emptyArray();
    FCorrelationValue = SBUtils.emptyArray();
    FUniqueIdentifier = uniqueIdentifier;
  }
  
  /**
   * Unlike the two-argument constructor, the no-argument constructors set none of this class's
   * fields themselves; saveToNode's null checks skip a null string or array just as they skip an
   * empty one.
   */
  public TElKMIPMACRequest()
  {
    super();
  }
  
  public TElKMIPMACRequest(int operation, byte[] payload)
  {
    super(operation,payload);
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public String getUniqueIdentifier()
  {
    return FUniqueIdentifier;
  }
  public void setUniqueIdentifier(String value)
  {
    FUniqueIdentifier = value;
  }
  /**
   * Returns the object itself, not a copy, so a caller's reference sees what clear, Destroy and
   * setCryptographicParameters do to it through freeAndNil.
   */
  public TElKMIPCryptographicParameters getCryptographicParameters()
  {
    return FCryptographicParameters;
  }
  public boolean getInitIndicator()
  {
    return FInitIndicator;
  }
  public void setInitIndicator(boolean value)
  {
    FInitIndicator = value;
  }
  public boolean getFinalIndicator()
  {
    return FFinalIndicator;
  }
  public void setFinalIndicator(boolean value)
  {
    FFinalIndicator = value;
  }
  /**
   * Returns the stored array itself; setData is the path that passes through cloneArray.
   */
  public byte[] getData()
  {
    return FData;
  }
  public byte[] getCorrelationValue()
  {
    return FCorrelationValue;
  }
  static
  {
    fpc_init_typed_consts_helper();
  }
  
}
