/*
 * Subclass of TElJAdESTimestampContainer adding no members, only an empty static initializer.
 */
package obnorix.PKI;

public class TElJAdESSignatureTimestamps  extends TElJAdESTimestampContainer 
{
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
}
