/*
 * Holds a CRL invalidity-date extension as a Date. setValue accepts a tag-24 element whose length
 * byte fits, turns its content into a string and parses it as generalized time, falling back to
 * UTC-time parsing when that throws and the handler does not rethrow. Other input sets the empty
 * date. getValue writes FDate back as a tag-24 string.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

public class TElInvalidityDateCRLExtension extends TElCustomExtension 
{

  Date FDate;	
	
  protected void clear(){
    FDate = SBDateUtils.emptyDateTime();

  }  

	public byte[] getOID(){
    return TByteArrayConst.assign(SBCRL.SB_OID_EXT_INVALIDITYDATE);

  }  

  public void setValue(byte[] value){
    byte[] val = {};
    super.setValue(value);

    // Needs more than 3 bytes and tag 24, with the length byte plus the 2-byte header within the
    // value, e.g. a length of 15 needs at least 17 bytes.
    if ((value != null) && (value.length > 3) && (((value[0])&0xFF) == 24)
        && (((value[1])&0xFF) + 2 <= value.length)){	

      int len = 0;
      len = (value[1])&0xFF;
      val = (byte[]) system.fpc_setlength_dynarr_generic(val, new byte[len], false, true);
      SBBufferUtils.sbMove(value, 2, val, 0, len);
	
      String s = "";

      {	
	
        try 
        {
          s = SBUtils.stringOfBytes(val);
          FDate = SBDateUtils.generalizedTimeToDateTime(s);
        }catch(Exception e){
          // When the default handler returns true the exception propagates and the UTC-time
          // fallback is skipped.
          if (SBBaseClasses.defaultExceptionHandler(e, ""))
            throw e;
          FDate = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(val), false);
        }
	

      }

      {
        // Temporary byte and string buffers are released through one-element arrays and read back
        // afterward.
        byte[][] arr = new byte[1][];
        system.fpc_initialize_array_dynarr(arr, 0);
        arr[0] = val;
        SBUtils.releaseArray(arr);
        val = arr[0];
      }

      {
        String[] strs = new String[1];
        system.fpc_initialize_array_unicodestring(strs, 0);
        strs[0] = s;
        SBUtils.releaseString(strs);
        s = strs[0];
      }
	

    }else{
      FDate = SBDateUtils.emptyDateTime();
    }

  }  

	public byte[] getValue(){
    byte[] result = {};
    // Always encodes as tag 24 generalized time, even if the stored date came from a UTC-time
    // fallback.
    result = SBASN1.writeStringPrimitive((byte)24, SBDateUtils.dateTimeToGeneralizedTime(FDate));
    return result;

  }  

  public Date getInvalidityDate() {
    return FDate;

  }  

	public void setInvalidityDate(Date value) {
    FDate = value;

  }  

	public void setOID(byte[] Value) {
    
  }  

	static {  
    fpc_init_typed_consts_helper();
  }
		

  public static void fpc_init_typed_consts_helper() {
      	
  }



}
