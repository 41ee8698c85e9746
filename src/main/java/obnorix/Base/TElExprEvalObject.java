/*
 * An empty base object with a no-argument constructor and static initializer.
 */
package obnorix.Base;

public class TElExprEvalObject extends TSBBaseObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElExprEvalObject()
	{
		super();
	}

 	public static void fpc_init_typed_consts_helper()
	{

	}
}
