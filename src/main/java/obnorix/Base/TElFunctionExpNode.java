/*
 * Stands for a function call in an expression tree. Reading its value asks the evaluator in
 * FEvaluator to compute the function from the node's object name, name and parameters, anew on
 * each read.
 */
package obnorix.Base;

class TElFunctionExpNode  extends TElParametrizedExpNode 
{
	@Override
	public Object getValue()
	{
		return FEvaluator.getFunctionResult(getObjectName(), getName(), getParameters());
	}

	public TElFunctionExpNode() {
		super();
	}

	public TElFunctionExpNode(TElCustomExpressionEvaluator AOwner, int ObjectName, int FunctionName) {
		super(AOwner, ObjectName, FunctionName);
	}

	public TElFunctionExpNode(TElCustomExpressionEvaluator AOwner, int ObjectName, int FunctionName, String AName) {
		super(AOwner, ObjectName, FunctionName, AName);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static  void fpc_init_typed_consts_helper() {
	}
}
