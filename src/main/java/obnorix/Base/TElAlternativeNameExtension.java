/*
 * Certificate extension that carries a list of general names as either the subject or the issuer
 * alternative name, depending on the constructor flag. setValue parses encoded bytes into the name
 * list. getValue encodes the name list unless a raw value is already stored. The OID defaults from
 * the flag but can be replaced by either of the two alternative-name OIDs.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElAlternativeNameExtension extends TElCustomExtension
{
	protected boolean FIssuerAltName;
	protected TElGeneralNames FContent;
	
	public TElAlternativeNameExtension(boolean isIssuerAltName)
	{
		super();
		FContent = new TElGeneralNames();
		FIssuerAltName = isIssuerAltName;
	}
	
	public TElAlternativeNameExtension()
	{
	}
	
	public void Destroy()
	{
		{
			Object[] __o1 = new Object[1];
			__o1[0] = FContent;
			SBUtils.freeAndNil(__o1);
			FContent = (TElGeneralNames)__o1[0];
		}
		
		super.Destroy();
	}
	
	protected void clear()
	{
		{
			Object[] __o2 = new Object[1];
			__o2[0] = FContent;
			SBUtils.freeAndNil(__o2);
			FContent = (TElGeneralNames)__o2[0];
		}
		
		// The old list is freed and a fresh empty one is created, so references obtained earlier
		// from getContent no longer point at the current list.
		FContent = new TElGeneralNames();
	}
	
	public byte[] getOID()
	{
		byte[] result = null;
		if ((FOID != null ? FOID.length : 0) > 0) 
		{
			result = SBBufferUtils.cloneArray(FOID);
		}
		else
		{
			result = (!FIssuerAltName ? SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME) : SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_ISSUER_ALTERNATIVE_NAME));
		}
		
		return result;
	}
	
	public void setOID(byte[] oid)
	{
		// Any other OID is ignored and FOID stays as it was.
		if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME) || SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_ISSUER_ALTERNATIVE_NAME)) 
			FOID = SBBufferUtils.cloneArray(oid);
		
	}
	
	public void setValue(byte[] value)
	{
		super.setValue(value);
		TElASN1ConstrainedTag tmpValue = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!tmpValue.loadFromBuffer(value)) 
			{
				raiseInvalidExtensionError();
			}
			else
			{
				// The value must hold exactly one top-level element, a constructed SEQUENCE (tag
				// 0x30); otherwise the invalid-extension error is raised.
				if ((tmpValue.getCount() != 1) || !tmpValue.getField(0).checkType(((byte)48), true)) 
					raiseInvalidExtensionError();
				else
					FContent.loadFromTag((TElASN1ConstrainedTag) tmpValue.getField(0), false);
				
			}
			
		}
		finally
		{
			Object[] __o3 = new Object[1];
			__o3[0] = tmpValue;
			SBUtils.freeAndNil(__o3);
			tmpValue = (TElASN1ConstrainedTag)__o3[0];
		}
		
	}
	
	public byte[] getValue()
	{
		byte[] result = new byte[0];
		if ((FValue != null ? FValue.length : 0) <= 0) 
		{
			TElASN1ConstrainedTag tmpTag = TElASN1ConstrainedTag.createInstance();
			int[] tmpL = new int[1];
			try
			{
				FContent.saveToTag(tmpTag);
				byte[][] __o4 = new byte[1][];
				system.fpc_initialize_array_dynarr(__o4, 0);
				__o4[0] = result;
				tmpL[0] = 0;
				// Encoding takes two passes: the first call, given length 0, reports the needed
				// size in tmpL, the buffer is sized to it, and the second call fills it.
				tmpTag.saveToBuffer(__o4, tmpL);
				result =  __o4[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[tmpL[0]], false, true);
				tmpL[0] = result != null ? result.length : 0;
				byte[][] __o5 = new byte[1][];
				system.fpc_initialize_array_dynarr(__o5, 0);
				__o5[0] = result;
				tmpTag.saveToBuffer(__o5, tmpL);
				result =  __o5[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[tmpL[0]], false, true);
			}
			finally
			{
				Object[] __o6 = new Object[1];
				__o6[0] = tmpTag;
				SBUtils.freeAndNil(__o6);
				tmpTag = (TElASN1ConstrainedTag)__o6[0];
			}
			
		}
		else
		{
			// If setValue stored bytes, they are returned instead of re-encoding FContent.
			result = SBBufferUtils.cloneArray(FValue);
		}
		
		return result;
	}
	
	public TElGeneralNames getContent()
	{
		return FContent;
	}
}
