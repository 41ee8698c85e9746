/*
 * Subclass of TElWebDAVTimeRangeBase that declares no members of its own.
 */
package obnorix.DAVServer;

public class TElWebDAVExpand extends TElWebDAVTimeRangeBase
{
static
{
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}
}
