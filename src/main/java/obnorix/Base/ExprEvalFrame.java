package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElOperationExpNode.getValue shared with its operation helpers: the node being
 * evaluated and the values of its left and right operands.
 */
final class ExprEvalFrame extends FpcBaseRecordType
{
	/**
	 * Left and Right hold operand values that are already evaluated; the helpers only read them.
	 */
	public TElOperationExpNode owner;
	public Object Left;
	public Object Right;
}
