/*
 * Holds one access control entry: its type, flag and mask values, plus the byte identifier of who
 * it applies to, which is released when the object is destroyed.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;

public class TSBSftpACE extends TObject
{

	int FACEFlags;

	int FACEMask;

	int FACEType;

	byte[] FWho;

	public int getACEFlags()
	{
		return FACEFlags;
	}

	public int getACEMask()
	{
		return FACEMask;
	}

	public int getACEType()
	{
		return FACEType;
	}

	public byte[] getWho()
	{
		return FWho;
	}

	public void setACEFlags(int Value)
	{
		FACEFlags = Value;
	}

	public void setACEMask(int Value)
	{
		FACEMask = Value;
	}

	public void setACEType(int Value)
	{
		FACEType = Value;
	}

	public void setWho(byte[] Value)
	{
		FWho = Value;
	}

	@Override
	public void Destroy()
	{
		// releaseArray takes an array of arrays, so FWho is wrapped in a one-element holder and
		// read back afterwards to pick up whatever the helper left in that slot.
		byte[][] whoRef = new byte[][]{FWho};
		SBUtils.releaseArray(whoRef);
		FWho = whoRef[0];
		super.Destroy();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper(){}
	
}
