package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

/**
 * Base for CMS attributes; the default object ID and value are empty, and the raw value holds a
 * private copy of the bytes set.
 */
public class TElCMSProperty extends TObject 
{
	protected byte[] FValue;
	
	protected boolean FIncluded = false;
	
	protected boolean FSigned = false;
	
	/**
	 * True by default, so the value is treated as needing to be recalculated unless a caller turns
	 * this off.
	 */
	protected boolean FRecalculateValue = true;
	
	protected byte[] getObjectID()
	{
		return SBUtils.emptyArray();
	}
	
	/**
	 * Returns an empty array and ignores FValue; the raw bytes are only available through
	 * getRawValue().
	 */
	protected byte[] getValue()
	{
		return SBUtils.emptyArray();
	}
	
	protected void setValue(byte[] _value) // virtual;
	{
		// The bytes are cloned, so later changes to the caller's array do not reach the stored
		// value.
		FValue = SBBufferUtils.cloneArray(_value);
	}
	
	public byte[] getRawValue()
	{
		return FValue;
	}
	
	/**
	* Indicates if the property is included in the signature.
	* 
	*/
	public boolean getIncluded()
	{
		return FIncluded;
	}
	
	/**
	* Indicates if the property is included in the signature.
	* 
	*/
	public void setIncluded(boolean Value)
	{
		FIncluded = Value;
	}
	
	/**
	* Indicates if the property is signed or added to the message after it was signed.
	* 
	*/
	public boolean getSigned()
	{
		return FSigned;
	}
	
	/**
	* Indicates if the property is signed or added to the message after it was signed.
	* 
	*/
	public void setSigned(boolean Value)
	{
		FSigned = Value;
	}
	
	public boolean getRecalculateValue()
	{
		return FRecalculateValue;
	}
	
	public void setRecalculateValue(boolean Value)
	{
		FRecalculateValue = Value;
	}
	
	public void Destroy()
	{
		byte[][] bufs = new byte[1][];
		system.fpc_initialize_array_dynarr(bufs, 0);
		bufs[0] = FValue;
		SBUtils.releaseArray(bufs);
		FValue = bufs[0];
		
		super.Destroy();
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
