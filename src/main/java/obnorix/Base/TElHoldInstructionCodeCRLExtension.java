/*
 * Converts between a CRL hold-instruction-code extension's encoded bytes and an instruction code
 * kept in FCode. setValue checks for an OID element, copies its content bytes out and matches them
 * against the call-issuer and reject OIDs, and any other input gives icNone. getValue rebuilds a
 * tag, length and OID triple from the current code. setCode and getCode act on the same field, so
 * a code set directly is what the next getValue encodes.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElHoldInstructionCodeCRLExtension extends TElCustomExtension 
{

  TElInstructionCode FCode;  
	
	
	
  protected void clear(){
    FCode = TElInstructionCode.icNone;

  }  

  public byte[] getOID(){
    return TByteArrayConst.assign(SBCRL.SB_OID_EXT_HOLDINSTRUCTIONCODE);

  }  

  public void setValue(byte[] value){
    byte[] oid = {};
    super.setValue(value);

    // Accepts only more than 3 bytes with tag 6 and a length byte whose content fits after the
    // 2-byte header, e.g. {6,3,x,y,z} gives len 3 and 3+2 <= 5.
    if ((value != null) && (value.length > 3) && (((value[0])&0xFF) == 6)
        && (((value[1])&0xFF) + 2 <= value.length)){	

      int len = 0;
      len = (value[1])&0xFF;
      oid = (byte[]) system.fpc_setlength_dynarr_generic(oid, new byte[len], false, true);
      SBBufferUtils.sbMove(value, 2, oid, 0, len);
      if (SBBufferUtils.compareContent(oid, SBCRL.SB_OID_EXT_HIC_CALLISSUER))
      {
	
        FCode = TElInstructionCode.icCallIssuer;
	
      }
      else
      {
	
        if (SBBufferUtils.compareContent(oid, SBCRL.SB_OID_EXT_HIC_REJECT))
        {
	
          FCode = TElInstructionCode.icReject;
	
        }
        else
        {
	
          FCode = TElInstructionCode.icNone;
	
        }
	
      }
	


    }
    else
    {
	
      FCode = TElInstructionCode.icNone;
	

    }

    // The OID buffer is handed to releaseArray through a one-element array, and the result is read
    // back into oid.
    byte[][] ba = new byte[1][];
    system.fpc_initialize_array_dynarr(ba, 0);
    ba[0] = oid;
    SBUtils.releaseArray(ba);
    oid = ba[0];
  

  }  

  public byte[] getValue(){
    byte[] result = {};
    // Ordinal 1 encodes the call-issuer OID, any other non-zero ordinal the reject OID, and
    // ordinal 0 the none OID; the length is written as a single byte.
    if (FCode.fpcOrdinal() == 1){
      result =SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromByte((byte)6),
				      SBBufferUtils.getByteArrayFromByte((byte)(SBCRL.SB_OID_EXT_HIC_CALLISSUER.length() & 0xFF)),
				      TByteArrayConst.assign(SBCRL.SB_OID_EXT_HIC_CALLISSUER));
    }else if (FCode.fpcOrdinal() != 0){
      result =SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromByte((byte)6),
				      SBBufferUtils.getByteArrayFromByte((byte)(SBCRL.SB_OID_EXT_HIC_REJECT.length() & 0xFF)),
				      TByteArrayConst.assign(SBCRL.SB_OID_EXT_HIC_REJECT));
    }else {
      result = SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromByte((byte)6),
				       SBBufferUtils.getByteArrayFromByte((byte)(SBCRL.SB_OID_EXT_HIC_NONE.length() & 0xFF)),
				       TByteArrayConst.assign(SBCRL.SB_OID_EXT_HIC_NONE));
    }

    return result;

  }  

  
  public TElInstructionCode getCode() {
      
    TElInstructionCode temp = TElInstructionCode.icNone;
    temp = FCode;
    
    return temp;
      
  }

	public void setCode(TElInstructionCode Value) {
    FCode = Value;

  }  

	public void setOID(byte[] Value) {
    
  }  

	static {  
    fpc_init_typed_consts_helper();
  }  


  public static void fpc_init_typed_consts_helper() {
      	
  }



}
