/*
 * Declares an artifact store that keeps message strings under byte-array IDs. Every operation
 * (count, clear, add and get) throws "Not implemented" until a subclass overrides it.
 */
package obnorix.SAMLCommon;

import obnorix.Base.TSBBaseObject;

public class TElCustomArtifactStorage extends TSBBaseObject
{	
	public void Destroy()
	{
		super.Destroy();
	}

	public int getCount() throws Exception
	{
		throw new Exception("Not implemented");
	}

	public void clear() throws Exception
	{
		throw new Exception("Not implemented");
	}

	public boolean add(byte[] AID, String AMessage) throws Exception
	{
		throw new Exception("Not implemented");
	}

	public String get(byte[] AID) throws Exception
	{
		throw new Exception("Not implemented");
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

}
