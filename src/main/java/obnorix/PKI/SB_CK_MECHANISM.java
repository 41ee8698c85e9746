/*
 * A dynamic structure holding a mechanism code, a parameter pointer and the parameter length.
 * doSerialize writes these three fields in that order, and doDeserialize reads them back in the
 * same order, so the two must stay in step.
 */
package obnorix.PKI;

import obnorix.Base.JNI;
import obnorix.Base.SBDynStruct;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDynStruct;

public class SB_CK_MECHANISM extends TElDynStruct  {
  public   long mechanism;
public   JNI.Pointer pParameter;

  public  long ulParameterLen;

	public SB_CK_MECHANISM(int maxFieldCount, int minFieldSize, int maxFieldSize,
			boolean StringsOnly) {
		super(maxFieldCount, minFieldSize, maxFieldSize, StringsOnly);
        pParameter = SBDynStruct.nullPtr();
        // Uses the larger of the two size limits. For example, min 8 and max 4 give 8.
        FMaxFieldLength = (int) SBUtils.max((long) maxFieldSize, (long) minFieldSize); 
	}

	@Override
	public void Destroy() { 
      	super.Destroy();
	}


 @Override
 protected void doSerialize() { 
	 	writeLongInt(mechanism); 
	 	writePtr(pParameter); 
	 	writeLongInt(ulParameterLen); 
	}
		
	@Override
	protected void doDeserialize() { 
        mechanism = readLongInt(); 
        pParameter = readPtr(pParameter); 
        ulParameterLen = readLongInt(); 
    }

	public SB_CK_MECHANISM() {}
	    
}
