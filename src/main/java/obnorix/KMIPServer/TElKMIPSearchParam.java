/*
 * Holds one search criterion: a name, a data type, a count, a multiple flag, and value slots for a
 * boolean, bytes, a string, and minimum and maximum integers and dates. setByteValue stores what
 * cloneArray returns for its input. The other setters store the given value or reference directly,
 * and each getter returns the stored field.
 */
package obnorix.KMIPServer;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPSearchParam extends TSBBaseObject
{
  boolean FBoolValue;
  byte[] FByteValue;
  int FCount;
  short FDataType;
  /**
   * The min and max fields are set and read independently of each other and of FDataType.
   */
  Date FMaxDateTimeValue;
  int FMaxIntValue;
  Date FMinDateTimeValue;
  int FMinIntValue;
  boolean FMultiple;
  String FName;
  String FStringValue;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public final void setByteValue(byte[] value)
  {
    FByteValue = SBBufferUtils.cloneArray(value);
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public boolean getBoolValue()
  {
    return FBoolValue;
  }
  
  public byte[] getByteValue()
  {
    // Returns the stored array itself, so a caller that changes it changes this parameter too.
    return FByteValue;
  }
  
  public int getCount()
  {
    return FCount;
  }
  
  public short getDataType()
  {
    return FDataType;
  }
  
  public Date getMaxDateTimeValue()
  {
    return FMaxDateTimeValue;
  }
  
  public int getMaxIntValue()
  {
    return FMaxIntValue;
  }
  
  public Date getMinDateTimeValue()
  {
    return FMinDateTimeValue;
  }
  
  public int getMinIntValue()
  {
    return FMinIntValue;
  }
  
  public boolean getMultiple()
  {
    return FMultiple;
  }
  
  public String getName()
  {
    return FName;
  }
  
  public String getStringValue()
  {
    return FStringValue;
  }
  
  public void setBoolValue(boolean value)
  {
    FBoolValue = value;
  }
  
  public void setCount(int value)
  {
    FCount = value;
  }
  
  public void setDataType(short value)
  {
    FDataType = value;
  }
  
  public void setMaxDateTimeValue(Date value)
  {
    FMaxDateTimeValue = value;
  }
  
  public void setMaxIntValue(int value)
  {
    FMaxIntValue = value;
  }
  
  public void setMinDateTimeValue(Date value)
  {
    FMinDateTimeValue = value;
  }
  
  public void setMinIntValue(int value)
  {
    FMinIntValue = value;
  }
  
  public void setMultiple(boolean value)
  {
    FMultiple = value;
  }
  
  public void setName(String value)
  {
    FName = value;
  }
  
  public void setStringValue(String value)
  {
    FStringValue = value;
  }
}
