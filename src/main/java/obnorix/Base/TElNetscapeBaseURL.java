/*
 * Marker subclass; TElNetscapeString.getOID maps it to the base URL OID.
 */
package obnorix.Base;

public class TElNetscapeBaseURL extends TElNetscapeString 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	
    public static void fpc_init_typed_consts_helper() {

    }


}
