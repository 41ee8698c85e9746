/*
 * The target-information extension of an attribute certificate, which holds a TElACTargets list
 * under its OID and is marked critical by default. setValue keeps the raw bytes in the base class,
 * then parses them into FTargets and requires exactly one top-level element. getValue returns a
 * copy of the stored bytes when there are any; otherwise it encodes FTargets afresh.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElACTargetInformationExtension extends TElACExtension 
{
	protected TElACTargets FTargets;
    
	public TElACTargetInformationExtension() 
	{
		super();
		FTargets = new TElACTargets();
		
		FCritical = true;
		FOID = TByteArrayConst.assign(SBAttrCert.SB_OID_AC_TARGET_INFORMATION);
	}
   
	@Override
	public void Destroy() 
	{
		Object[] holder = {FTargets};
		SBUtils.freeAndNil(holder);
		FTargets = (TElACTargets)holder[0];
		super.Destroy();
	}	
	
	@Override
	public void setValue(byte[] value) 
	{
		TElASN1ConstrainedTag tag;
		super.setValue(value);
		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// A parse failure, or any count other than one top-level element, calls
			// raiseInvalidExtensionError. The base value has already been stored by this point.
			if (!tag.loadFromBuffer(value))
			{
			  raiseInvalidExtensionError();
			}
			else
			{
				if (tag.getCount() != 1)
				{
				  raiseInvalidExtensionError();
				}
				FTargets.loadFromTag((TElASN1ConstrainedTag )tag.getField(0));
			}
		}
		finally
		{
			Object[] holder = {tag};
			SBUtils.freeAndNil(holder);
			tag = (TElASN1ConstrainedTag)holder[0];
		}
	}
   
	@Override
	public byte[] getValue() 
	{
		byte[][] buf;
		int[] bufsize;
		TElASN1ConstrainedTag tag;
		// A null or empty FValue means no raw bytes are stored, so the value is built from
		// FTargets using the two-pass sizing pattern.
		if (((FValue == null) ? 0 : FValue.length) <= 0)
		{
			buf = new byte[1][];
			buf[0] = new byte[0];
			bufsize = new int[1];
			tag = TElASN1ConstrainedTag.createInstance();
			try
			{	
				FTargets.saveToTag(tag);
				// the first pass only reports the required buffer size
				tag.saveToBuffer(buf, bufsize);
				buf[0] =  (byte[])system.fpc_setlength_dynarr_generic(buf[0], new byte[bufsize[0]], false, true);
				tag.saveToBuffer(buf, bufsize);
				buf[0] =  (byte[])system.fpc_setlength_dynarr_generic(buf[0], new byte[bufsize[0]], false, true);
				// Returning from inside try still runs the finally block, which frees the
				// temporary tag.
				return buf[0];
			}
			finally
			{
				Object[] holder = {tag};
				SBUtils.freeAndNil(holder);
				tag = (TElASN1ConstrainedTag)holder[0];
			}
		}
		else
		{
			// Once raw bytes are stored, this branch returns a copy of them, and later edits to
			// FTargets do not appear in the result.
			return SBBufferUtils.cloneArray(FValue);
		}
	}
	
	public TElACTargets getTargets() { return FTargets; }
   
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
}
