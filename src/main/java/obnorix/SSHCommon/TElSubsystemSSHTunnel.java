/*
 * Describes a tunnel that requests a named subsystem, keeping the name as bytes and an environment
 * list that Destroy frees. The string accessors convert through SBUtils, while the byte accessors
 * pass the array itself without copying.
 */
package obnorix.SSHCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElSubsystemSSHTunnel extends TElCustomSSHTunnel
{
	static
{
		fpc_init_typed_consts_helper();
	}

	TElStringList FEnvironment;
	byte[] FSubsystem;

	public TElSubsystemSSHTunnel()
	{
		FEnvironment = new TElStringList();
		// Starts as an empty array rather than null, so getSubsystem always has an array to
		// convert.
		FSubsystem = new byte[0];
	}

	public final String getSubsystem()
	{
		return SBUtils.stringOfBytes(FSubsystem);
	}

	public final void setSubsystem(String value)
	{
		FSubsystem = SBUtils.bytesOfString(value);
	}

    @Override
    public void Destroy()
    {
        Object[] tmpVar;
		tmpVar = new Object[] {FEnvironment};
		SBUtils.freeAndNil(tmpVar);
		FEnvironment = (TElStringList)tmpVar[0];
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper()
	{
	}

     
        
	public TElStringList getEnvironment()
	{
		return FEnvironment;
	}
public byte[] getSubsystemB()
	{
		return FSubsystem;
	}
public void setSubsystemB(byte[] value)
	{
		FSubsystem = value;
	}

}
