/*
 * Holds one statement, either "variable = expression" or a bare function call, and runs it.
 * internalPrepare parses the text into FVariable and FRoot, and execute evaluates FRoot and stores
 * the value into FVariable. When FParent is set, variable reads, writes and function calls go to
 * that collection instead of the inherited evaluator. The collection uses setText to parse one
 * statement out of a longer text and keeps only that statement's text.
 */
package obnorix.Base;

public class TElCustomExpressionAssigner extends TElExpressionEvaluator
{
	TElCustomExpressionAssigners FParent;
	TElVariableExpNode FVariable;

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public final void execute()
	{
		Object value;
		// The statement is parsed on the first execute; for a bare function call FVariable is
		// null, so the result is discarded.
		if (FRoot == null)
			prepare();
		if (FRoot != null)
		{
			value = FRoot.getValue();
			if (FVariable != null)
				FVariable.setValue(value);
		}
	}

	@Override
	protected Object getFunctionResult(String name, String method, Object[] args)
	{
		Object result;
		if (FParent == null)
			result = super.getFunctionResult(name, method, args);
		else
			result = FParent.getFunctionResult(name, method, args);
		return result;
	}

	@Override
	protected Object getVariableValue(String name, String field, Object[] indices)
	{
		Object result;
		if (FParent == null)
			result = super.getVariableValue(name, field, indices);
		else
			result = FParent.getVariableValue(name, field, indices);
		return result;
	}

	protected final void internalPrepare(int[] pos)
	{
		int b = 0;
		TElCustomExpNode nd = null;
		int[] tmpPos;
		String vn = null;

		// The cursor travels as a one-element array; each helper gets a copy, and its new position
		// is written back.
		tmpPos = new int[]{(pos[0])};
		TElCustomExpressionEvaluator.skipSpace(FExpression, tmpPos);
		pos[0] = tmpPos[0];
		b = pos[0];

		tmpPos = new int[]{(pos[0])};
		nd = extractNamedNode(FExpression, tmpPos);
		pos[0] = tmpPos[0];
		if (nd != null)
		{
			if (nd instanceof TElVariableExpNode)
			{
				FVariable = (TElVariableExpNode) nd;

				tmpPos = new int[]{(pos[0])};
				TElCustomExpressionEvaluator.skipSpace(FExpression, tmpPos);
				pos[0] = tmpPos[0];
				// Positions are 1-based (prepare starts at 1), so charAt(pos - 1) is the character
				// under the cursor; the cursor then steps past the '='.
				if (FExpression.charAt(pos[0] - 1) == ('='))
				{
					pos[0]++;
				}
				else
				{
					tmpPos = new int[]{(pos[0])};
					vn = TElCustomExpressionEvaluator.extractLiteralOrOperation(FExpression, tmpPos);
					pos[0] = tmpPos[0];
					throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Assignment", vn, pos[0]);
				}

				tmpPos = new int[]{(pos[0])};
				TElCustomExpressionEvaluator.skipSpace(FExpression, tmpPos);
				pos[0] = tmpPos[0];
				b = pos[0];

				tmpPos = new int[]{(pos[0])};
				// The right-hand side is parsed up to a space or ';'; b keeps its start so an
				// empty result can report the token found there.
				FRoot = parse(FExpression, tmpPos, " ;", (byte) 100);
				pos[0] = tmpPos[0];
				if (FRoot == null)
				{
					tmpPos = new int[]{(b)};
					vn = TElCustomExpressionEvaluator.extractLiteralOrOperation(FExpression, tmpPos);
					throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Expression", vn, tmpPos[0]);
				}
			}
			else
			{
				// A function node alone is accepted as a complete statement, with no assignment
				// target.
				if (nd instanceof TElFunctionExpNode)
				{
					FVariable = null;
					FRoot = nd;
				}
				else
				{
					tmpPos = new int[]{(b)};
					vn = TElCustomExpressionEvaluator.extractLiteralOrOperation(FExpression, tmpPos);
					throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Variable or function", vn, tmpPos[0]);
				}
			}
		}
		else
		{
			tmpPos = new int[]{(b)};
			vn = TElCustomExpressionEvaluator.extractLiteralOrOperation(FExpression, tmpPos);
			throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Variable or function", vn, tmpPos[0]);
		}

		tmpPos = new int[]{(pos[0])};
		TElCustomExpressionEvaluator.skipSpace(FExpression, tmpPos);
		pos[0] = tmpPos[0];

		// The statement must stop at a terminator, which the cursor then skips; any other token
		// raises a "Semicolon expected" error.
		if (TElCustomExpressionEvaluator.eol(FExpression, pos[0], " ;"))
			pos[0]++;
		else
		{
			tmpPos = new int[]{(pos[0])};
			vn = TElCustomExpressionEvaluator.extractLiteralOrOperation(FExpression, tmpPos);
			pos[0] = tmpPos[0];
			throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Semicolon", vn, pos[0]);
		}
	}

	@Override
	protected void prepare()
	{
		int[] cur;
		// Parsing a standalone expression starts at position 1, the first character.
		cur = new int[]{(1)};
		internalPrepare(cur);
	}

	@Override
	public void setExpression(String value)
	{
		FExpression = value;
	}

	protected void setText(TElCustomExpressionAssigners parent, String str, int[] pos)
	{
		int p = 0;
		int[] tmpPos;

		FParent = parent;
		p = pos[0];
		FExpression = str;
		tmpPos = new int[]{(pos[0])};
		// After the parse, the cursor sits after the statement's terminator. Example: start 5 and
		// end 12 keep the 7 characters from position 5 as this statement's text.
		internalPrepare(tmpPos);
		pos[0] = tmpPos[0];

		FExpression = SBStrUtils.stringSubstring(str, p, (pos[0]) - (p));
	}

	@Override
	protected void setVariableValue(String name, String field, Object[] indexes, Object value)
	{
		if (FParent == null)
			super.setVariableValue(name, field, indexes, value);
		else
			FParent.setVariableValue(name, field, indexes, value);
	}

	public TElCustomExpressionAssigner()
	{
		super();
	}

	public TElCustomExpressionAssigner(TSBBaseObject AOwner)
	{
		super(AOwner);
	}

}
