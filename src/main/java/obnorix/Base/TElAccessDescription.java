/*
 * Pairs an access method, held as a byte array, with a general name for the access location; the
 * general name is created with the object and freed by Destroy.
 */
package obnorix.Base;

public class TElAccessDescription extends TSBBaseObject
{
	protected byte[] FAccessMethod;
	protected TElGeneralName FGeneralName = new TElGeneralName();
	
	public TElAccessDescription()
	{
	}
	
	public void Destroy()
	{
		{
			Object[] __o1 = new Object[1];
			__o1[0] = FGeneralName;
			SBUtils.freeAndNil(__o1);
			FGeneralName = (TElGeneralName)__o1[0];
		}
		
		super.Destroy();
	}
	
	public final void setAccessMethod(byte[] value)
	{
		FAccessMethod = SBBufferUtils.cloneArray(value);
	}
	
	public byte[] getAccessMethod()
	{
		return FAccessMethod;
	}
	
	public TElGeneralName getAccessLocation()
	{
		return FGeneralName;
	}
}
