package obnorix.Office;

import obnorix.Base.TElStream;

public class TElOfficeXORObfuscation extends TElOfficeBinaryObject 
{
  short FKey;
  short FVerificationBytes;

  public short getKey(){ return FKey;}

  
  public void setKey(short Value){ FKey = Value;}

  
  public short getVerificationBytes(){ return FVerificationBytes;}

  
  public void setVerificationBytes(short Value){ FVerificationBytes = Value;}


  static 
  {
    fpc_init_typed_consts_helper();
  }


  public static void fpc_init_typed_consts_helper() {
  }

public TElOfficeXORObfuscation()
{
  super();
}

@Override
public void loadFromStream( TElStream AStream)
{
  if(AStream == null)
    throw new EElOfficeReadError(733956, "No Stream Available");
  // The 16-bit value is masked and narrowed to a short, so values above 0x7FFF come back negative
  // from getKey; for example, 0xFFFF reads as -1.
  FKey = (short)(readUInt16(AStream) & 0xffff);
  FVerificationBytes = (short)(readUInt16(AStream) & 0xffff);
}


@Override
public void saveToStream( TElStream AStream)
{
  throw new EElOfficeWriteError(733186, "Not implemented");
}

}
