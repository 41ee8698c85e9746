package obnorix.KMIPServer;

import obnorix.Base.TSBBaseObject;

/**
 * Records an object's kind, its type and its position in some storage. The index is only
 * meaningful for the storage it was taken from.
 */
public class TElKMIPStorageObject extends TSBBaseObject
{
  int FObjectIndex;
  short FObjectKind;
  int FObjectType;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public int getObjectIndex()
  {
    return FObjectIndex;
  }
  
  public short getObjectKind()
  {
    return FObjectKind;
  }
  
  public int getObjectType()
  {
    return FObjectType;
  }
  
  public void setObjectIndex(int value)
  {
    FObjectIndex = value;
  }
  
  public void setObjectKind(short value)
  {
    FObjectKind = value;
  }
  
  public void setObjectType(int value)
  {
    FObjectType = value;
  }
}
