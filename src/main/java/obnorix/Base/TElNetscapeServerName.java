/*
 * Marker subclass; TElNetscapeString.getOID maps it to the server name OID.
 */
package obnorix.Base;

public class TElNetscapeServerName extends TElNetscapeString 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	
	public static void fpc_init_typed_consts_helper() {

    }


}
