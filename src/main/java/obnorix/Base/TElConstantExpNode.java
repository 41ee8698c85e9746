/*
 * Expression node holding a fixed value. The four-argument constructor passes the owner and both
 * counters to the base and stores the value, getValue returns it unchanged, and the other
 * constructors leave it null.
 */
package obnorix.Base;

class TElConstantExpNode extends TElCustomExpNode
{
	Object FValue;
	
	
	static {
		fpc_init_typed_consts_helper();
	}


	public TElConstantExpNode(TElCustomExpressionEvaluator Owner, int counter0, int counter1, Object Value)
	{
		super(Owner, counter0, counter1);
		FValue = Value;
	}

	public TElConstantExpNode() {}

	public TElConstantExpNode(TElCustomExpressionEvaluator Owner, int counter0, int counter1)
	{
		super(Owner, counter0, counter1);
	}

	@Override
	public Object getValue()
	{
		return FValue;
	}


	public static void fpc_init_typed_consts_helper() {}
}
