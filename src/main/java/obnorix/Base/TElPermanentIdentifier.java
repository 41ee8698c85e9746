/*
 * Stores an assigner and a permanent identifier as byte arrays. Setters pass the incoming value
 * through SBBufferUtils.cloneArray, while getters hand back the stored array itself.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElPermanentIdentifier extends TObject 
{
	protected byte[] FAssigner;
	protected byte[] FPermanentIdentifier;

	public byte[] getAssigner() 
	{
		return FAssigner;
	}
	
	public byte[] getPermanentIdentifier() 
	{
		return FPermanentIdentifier;
	}
	
	public final void setAssigner(byte[] lValue)
	{
		FAssigner = SBBufferUtils.cloneArray(lValue);
	}
	
	public final void setPermanentIdentifier(byte[] lValue)
	{
		FPermanentIdentifier = SBBufferUtils.cloneArray(lValue);
	}
}
