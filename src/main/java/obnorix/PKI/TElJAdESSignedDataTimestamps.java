/*
 * Adds no members to TElJAdESTimestampContainer, only an empty static initializer.
 */
package obnorix.PKI;

public class TElJAdESSignedDataTimestamps  extends TElJAdESTimestampContainer 
{
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
}
