/*
 * Expression-tree node that records the span of its own text inside the owning evaluator's
 * expression. Its base getValue returns null, and subclasses replace it.
 */
package obnorix.Base;

public class TElCustomExpNode extends TSBBaseObject
{
	protected int FBegPos;
	protected TElCustomExpressionEvaluator FEvaluator;
	protected int FEndPos;

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public int getBegPos()
	{
		return FBegPos;
	}

	public int getEndPos()
	{
		return FEndPos;
	}

	public final String getExpression()
	{
		String result;
		// The end position is exclusive: begin 3 and end 7 give the 4 characters starting at
		// position 3.
		result = SBStrUtils.stringSubstring(FEvaluator.FExpression, FBegPos, (FEndPos) - (FBegPos));
		return result;
	}

	public Object getValue()
	{
		Object result;
		result = null;

		return result;
	}

	public TElCustomExpNode(TElCustomExpressionEvaluator evaluator, int beg, int end)
	{
		super();
		FEvaluator = evaluator;
		FBegPos = beg;
		FEndPos = end;
	}

	public TElCustomExpNode()
	{
		super();
	}

	public void setBegPos(int newBegPos)
	{
		FBegPos = newBegPos;
	}

	public void setEndPos(int newEndPos)
	{
		FEndPos = newEndPos;
	}

}
