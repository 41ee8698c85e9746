/*
 * Exposes a CRL extension whose OID comes from a fixed constant and whose content is a set of
 * general names held in FIssuer. setValue stores the raw bytes and parses the first ASN.1 field
 * into FIssuer. getValue rebuilds the encoding from FIssuer each time, so edits made through
 * getIssuer appear in the next getValue.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

  public class TElCertificateIssuerCRLExtension extends TElCustomExtension 
  {

  TElGeneralNames FIssuer = new TElGeneralNames();

  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  public void Destroy()
  {
    Object[] ref = {FIssuer};
    SBUtils.freeAndNil(ref);
    FIssuer = (TElGeneralNames)ref[0];
    super.Destroy();
  }
  
  @Override
  protected void clear()
  {
    FIssuer.clear();
  }
  @Override
  public byte[] getOID()
  {
  	return TByteArrayConst.assign(SBCRL.SB_OID_EXT_CERTIFICATEISSUER);
  }
  @Override
  public void setOID(byte[] value)
  {
  
  //do nothing, OID is hardcoded
  }
  
  @Override
  public void setValue(byte[] Value) 
  {
    super.setValue(Value);
    TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
    try
    {
      // If the buffer fails to load, has no fields, or its first field is not constructed, FIssuer
      // is left as it was.
      if ((Tag.loadFromBuffer(Value) == true) && (Tag.getCount() >= 1))
      {
        if (Tag.getField(0).getIsConstrained() == true)
        {
          FIssuer.loadFromTag((TElASN1ConstrainedTag)Tag.getField(0), false);
        }
      }
    } finally {
      Object[] ref = {Tag};
      SBUtils.freeAndNil(ref);
      Tag = (TElASN1ConstrainedTag)ref[0];
    	
    }

  }
  @Override
  public byte[] getValue()
  {

    TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
    try
    {
      FIssuer.saveToTag(Tag);

		int[] size = {0};
		byte[][] buffer = new byte[1][];
		buffer[0] = new byte[0];

		// first pass only reports the required size
		Tag.saveToBuffer(buffer, size);
		// Sizes the array to the reported length so the second saveToBuffer pass has room to write
		// the encoding.
		byte[] Value = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
		buffer = new byte[1][];
		buffer[0] = Value;
    Tag.saveToBuffer(buffer, size);
    // The result is trimmed to the size reported by the second pass.
    return (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
    } finally {
    	Object[] ref = {Tag};
    	SBUtils.freeAndNil(ref);
    	Tag = (TElASN1ConstrainedTag)ref[0];
    }
  }

 public TElGeneralNames getIssuer(){    
    {  return FIssuer;}
   }

public static void fpc_init_typed_consts_helper()
{
   
   }

 
 
    }
