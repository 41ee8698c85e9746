/*
 * Adds no members to TElNetscapeString; its static block only calls an empty initializer.
 */
package obnorix.Base;

public class TElCommonName extends TElNetscapeString
{

	static {
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper() {}
}
