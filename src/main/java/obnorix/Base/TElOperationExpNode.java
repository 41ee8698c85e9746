/*
 * Evaluates one operator node of an expression tree: getValue evaluates the left child and, except
 * for logical and/or, the right child, then dispatches on the ordinal of FOperation. Comparisons
 * go to boolBinaryOperation, subtraction through modulo go to mathBinaryOperation, and the
 * remaining operators are handled inline. The static helpers convert operand values between null,
 * Boolean, String and Number, and several of them call a child's getValue again rather than reuse
 * the frame's value. Failures reach the caller as EElExprCalcError carrying an expression's text,
 * and Destroy frees both children, so the node owns them.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

class TElOperationExpNode extends TElCustomExpNode
{
	/**
	 * Operand subtrees; not and unary minus read only FLeft, and getValue accepts a null FRight.
	 */
	TElCustomExpNode FLeft;
	TElCustomExpNode FRight;
	/**
	 * Its fpcOrdinal selects the branch in getValue, boolBinaryOperation and mathBinaryOperation.
	 */
	TElExprOperation FOperation;
	
	public TElOperationExpNode(TElCustomExpressionEvaluator owner, int startPos, int endPos, TElExprOperation operation, TElCustomExpNode left, TElCustomExpNode right) 
	{
		super(owner, startPos, endPos);
		FOperation = operation;
		FLeft = left;
		FRight = right;
	}
	
	/**
	 * Leaves the operation and both children null, so they must be set through the setters before
	 * getValue is called.
	 */
	public TElOperationExpNode() 
	{
	}
	
	public TElOperationExpNode(TElCustomExpressionEvaluator owner, int startPos, int endPos) 
	{
		super(owner, startPos, endPos);
	}
	
	
	@Override
	public void Destroy() 
	{
		// Each child goes through a one-element holder so freeAndNil can replace the reference,
		// and the holder is copied back into the field; both children are released before the base
		// destructor runs.
		Object[] leftRef = {FLeft};
		SBUtils.freeAndNil(leftRef);
		FLeft = (TElCustomExpNode)leftRef[0];
		Object[] rightRef = {FRight};
		SBUtils.freeAndNil(rightRef);
		FRight = (TElCustomExpNode)rightRef[0];
		super.Destroy();
	}
	
	
	public static final boolean isNull(ExprEvalFrame frame, Object value) 
	{
		return (value == null);
	}
	
	
	public static final boolean isEmpty(ExprEvalFrame frame, Object value) 
	{
		// Null, or a String accepted by SBStrUtils.stringIsEmpty, counts as empty; a value of any
		// other type, such as 0 or false, never does.
		return (isNull(frame, value) || ((value instanceof String) && SBStrUtils.stringIsEmpty((String)(value))));
	}
	
	
	public static final boolean isBoolean(ExprEvalFrame frame, Object value) 
	{
		return (value != null) && (value instanceof Boolean);
	}
	
	
	public static final boolean getBool(ExprEvalFrame frame, Object value) 
	{
		// Unboxes without a check; a non-Boolean value throws ClassCastException, which the
		// callers' catch blocks wrap in EElExprCalcError.
		return (Boolean)(value);
	}
	
	
	public static final Object setBoolValue(ExprEvalFrame frame, boolean value) 
	{
		return value;
	}
	
	
	public static final Object getBoolValue(ExprEvalFrame frame, TElCustomExpNode node) 
	{
		try
		{
			// Evaluates the node again instead of reusing the value already held in the frame, so
			// the whole subtree runs a second time.
			Object v = node.getValue();
			// With FTreatEmptyAsFalse set, null and empty strings become false; otherwise null
			// passes through as null and any other non-Boolean fails the cast below.
			if (frame.owner.FEvaluator.FTreatEmptyAsFalse && isEmpty(frame, v))
				 v = false;
			if (!isNull(frame, v))
				 return setBoolValue(frame, getBool(frame, v));
			else
				 return v;
		}
		catch (Exception e)
		{
			throw new EElExprCalcError(null, "Error during convertion of the result of evaluating the \"%s\" expression to boolean: %s", node.getExpression(), e.getMessage());
		}
	}
	
	
	public static final boolean isString(ExprEvalFrame frame, Object value) 
	{
		return (value != null) && (value instanceof String);
	}
	
	
	public static final String getStringValue(ExprEvalFrame frame, Object value) 
	{
		// Null becomes the empty string and other values use toString, so a Double 2.0 yields
		// "2.0".
		return !isNull(frame, value) ? value.toString() : "";
	}
	
	
	public static final Object setStringValue(ExprEvalFrame frame, String value) 
	{
		return value;
	}
	
	
	public static final double getNumericValue(ExprEvalFrame frame, TElCustomExpNode value) 
	{
		try
		{
			// Evaluates the node again; null maps to 0, true to 1 and false to 0, and anything
			// else must be a Number, so a String operand fails the cast and is rethrown as
			// EElExprCalcError. Example: true plus 2 gives 3.0.
			Object v = value.getValue();
			if (isNull(frame, v))
				 return 0.F;
			else if (isBoolean(frame, v))
				 return getBool(frame, v) ? 1 : 0;
			else
				 return ((Number)(v)).doubleValue();
		}
		catch (Exception e)
		{
			throw new EElExprCalcError(null, "During conversion result of expression \"%s\" to numberic value occurred an error: %s", value.getExpression(), e.getMessage());
		}
	}
	
	
	public static final Object setNumericValue(ExprEvalFrame frame, double value) 
	{
		return value;
	}
	
	
	public static final long toInt64(ExprEvalFrame frame, double value) 
	{
		return system.fpc_round_real(value);
	}
	
	
	public static final Object boolBinaryOperation(ExprEvalFrame __frame) 
	{
		Object result = null;
		try
		{
			// If either operand is Boolean, both children are re-evaluated as booleans, honouring
			// FTreatEmptyAsFalse; otherwise a null on either side makes the whole comparison null.
			if (isBoolean(__frame, __frame.Left) || isBoolean(__frame, __frame.Right))
			{
				__frame.Left = getBoolValue(__frame, __frame.owner.FLeft);
				__frame.Right = getBoolValue(__frame, __frame.owner.FRight);
			}
			else if (isNull(__frame, __frame.Left) || isNull(__frame, __frame.Right))
			{
				return null;
			}
			
			switch (__frame.owner.FOperation.fpcOrdinal())
			{
				
				// equality, compared as strings
				case 0 :
					// Both sides are compared by their string forms, so a Double 1.0 equals the
					// string "1.0".
					return setBoolValue(__frame, system.fpc_unicodestr_compare_equal(getStringValue(__frame, __frame.Left), getStringValue(__frame, __frame.Right)) == 0);
					
				
				// inequality, compared as strings
				case 1 :
					return setBoolValue(__frame, system.fpc_unicodestr_compare_equal(getStringValue(__frame, __frame.Left), getStringValue(__frame, __frame.Right)) != 0);
					
				
				// greater or equal
				case 2 :
					// Two strings compare lexically; otherwise an empty string on either side
					// gives false, and the rest compare numerically after re-evaluating both
					// children. Example: 5 >= "" is false, while 5 >= 3.5 is true; the next three
					// cases follow the same choice.
					if (isString(__frame, __frame.Left) && isString(__frame, __frame.Right))
						return setBoolValue(__frame, system.fpc_unicodestr_compare(getStringValue(__frame, __frame.Left), getStringValue(__frame, __frame.Right)) >= 0);
					else if (isEmpty(__frame, __frame.Left) || isEmpty(__frame, __frame.Right))
						return setBoolValue(__frame, false);
					else
						return setBoolValue(__frame, getNumericValue(__frame, __frame.owner.FLeft) >= getNumericValue(__frame, __frame.owner.FRight));
					
				
				// less or equal
				case 3 :
					if (isString(__frame, __frame.Left) && isString(__frame, __frame.Right))
						return setBoolValue(__frame, system.fpc_unicodestr_compare(getStringValue(__frame, __frame.Left), getStringValue(__frame, __frame.Right)) <= 0);
					else if (isEmpty(__frame, __frame.Left) || isEmpty(__frame, __frame.Right))
						return setBoolValue(__frame, false);
					else
						return setBoolValue(__frame, getNumericValue(__frame, __frame.owner.FLeft) <= getNumericValue(__frame, __frame.owner.FRight));
					
				
				// greater
				case 4 :
					if (isString(__frame, __frame.Left) && isString(__frame, __frame.Right))
						return setBoolValue(__frame, system.fpc_unicodestr_compare(getStringValue(__frame, __frame.Left), getStringValue(__frame, __frame.Right)) > 0);
					else if (isEmpty(__frame, __frame.Left) || isEmpty(__frame, __frame.Right))
						return setBoolValue(__frame, false);
					else
						return setBoolValue(__frame, getNumericValue(__frame, __frame.owner.FLeft) > getNumericValue(__frame, __frame.owner.FRight));
					
				
				// less
				case 5 :
					if (isString(__frame, __frame.Left) && isString(__frame, __frame.Right))
						return setBoolValue(__frame, system.fpc_unicodestr_compare(getStringValue(__frame, __frame.Left), getStringValue(__frame, __frame.Right)) < 0);
					else if (isEmpty(__frame, __frame.Left) || isEmpty(__frame, __frame.Right))
						return setBoolValue(__frame, false);
					else
						return setBoolValue(__frame, getNumericValue(__frame, __frame.owner.FLeft) < getNumericValue(__frame, __frame.owner.FRight));
					
				
				// Only reached for ordinals outside 0 to 5, which getValue never passes here; the
				// result is null.
				default :
					return result;
					
			}
		}
		catch (Exception e)
		{
			// A failure, such as a String that cannot be cast to a number, goes to
			// defaultExceptionHandler with this node's object ID; it is rethrown when the handler
			// returns true, and otherwise the comparison yields false.
			if (SBBaseClasses.defaultExceptionHandler(e, __frame.owner.getInternalObjectID()))
				throw e;
			else
				return setBoolValue(__frame, false);
		}
	}
	
	
	public static final Object mathBinaryOperation(ExprEvalFrame __frame) 
	{
		Object result = null;
		// A missing operand makes the arithmetic result null rather than 0, even though
		// getNumericValue would map null to 0.
		if (__frame.Left == null || __frame.Right == null)
			return result;
		
		
		switch (__frame.owner.FOperation.fpcOrdinal())
		{
			
			// subtraction
			case 11 :
				result = setNumericValue(__frame, getNumericValue(__frame, __frame.owner.FLeft) - getNumericValue(__frame, __frame.owner.FRight));
				break;
			
			// multiplication
			case 12 :
				result = setNumericValue(__frame, getNumericValue(__frame, __frame.owner.FLeft) * getNumericValue(__frame, __frame.owner.FRight));
				break;
			
			// division
			case 13 :
				// Double division, so dividing by zero yields an infinity or NaN rather than an
				// exception.
				result = setNumericValue(__frame, getNumericValue(__frame, __frame.owner.FLeft) / getNumericValue(__frame, __frame.owner.FRight));
				break;
			
			// modulo of the rounded operands
			case 14 :
				// Both operands are rounded to long first, so 7.6 mod 2.4 becomes 8 % 2 = 0; a
				// divisor that rounds to 0 throws ArithmeticException, which getValue wraps in
				// EElExprCalcError.
				result = setNumericValue(__frame, toInt64(__frame, getNumericValue(__frame, __frame.owner.FLeft)) % toInt64(__frame, getNumericValue(__frame, __frame.owner.FRight)));
				break;
			
			default :
				break;
		}
		return result;
	}
	
	
	@Override
	public Object getValue() 
	{
		// A fresh frame per call holds this node and both operand values for the static helpers.
		ExprEvalFrame __frame = new ExprEvalFrame();
		__frame.owner = this;
		// The left child is evaluated first for every operator, including not, and/or and unary
		// minus, whose branches below evaluate it again.
		__frame.Left = __frame.owner.FLeft.getValue();
		// the right operand of the logical and/or is evaluated only when needed
		if (__frame.owner.FRight == null || __frame.owner.FOperation.fpcOrdinal() == 7 || __frame.owner.FOperation.fpcOrdinal() == 8)
			__frame.Right = null;
		else
			__frame.Right = __frame.owner.FRight.getValue();
		
		Object result = null;
		try
		{
			switch (__frame.owner.FOperation.fpcOrdinal())
			{
				
				// comparisons
				case 0 :
				case 1 :
				case 2 :
				case 3 :
				case 4 :
				case 5 :
					// Comparisons and the arithmetic group fall through to the return at the end;
					// the other operators return directly from their branches.
					result = boolBinaryOperation(__frame);
					break;
				
				// logical not
				case 6 :
					return setBoolValue(__frame, !getBool(__frame, getBoolValue(__frame, __frame.owner.FLeft)));
				
				// logical and
				case 7 :
					// Short-circuits on a false left; otherwise the right child's boolean value is
					// the result, which may be null.
					if (!getBool(__frame, getBoolValue(__frame, __frame.owner.FLeft)))
						return setBoolValue(__frame, false);
					else
						return __frame.owner.FRight != null ? getBoolValue(__frame, __frame.owner.FRight) : null;
					
				// logical or
				case 8 :
					if (getBool(__frame, getBoolValue(__frame, __frame.owner.FLeft)))
						return setBoolValue(__frame, true);
					else
						return __frame.owner.FRight != null ? getBoolValue(__frame, __frame.owner.FRight) : null;
					
				// unary minus
				case 9 :
					if (!isNull(__frame, __frame.Left))
						return setNumericValue(__frame, -getNumericValue(__frame, __frame.owner.FLeft));
					else
						return null;
					
				// addition, or concatenation of two strings
				case 10 :
					// Nulls give null. Two strings concatenate, so "a" and "b" give "ab"; any
					// other mix adds numerically with booleans as 0 or 1, so a string beside a
					// number fails the numeric cast.
					if (!isNull(__frame, __frame.Left) && !isNull(__frame, __frame.Right))
					{
						if (isString(__frame, __frame.Left) && isString(__frame, __frame.Right))
						{
							// The one-element array serves as the output parameter of the
							// runtime's concat call.
							String[] tempStr = new String[1];
							system.fpc_initialize_array_unicodestring(tempStr, 0);
							tempStr[0] = "";
							system.fpc_unicodestr_concat(tempStr, getStringValue(__frame, __frame.Left), getStringValue(__frame, __frame.Right));
							return setStringValue(__frame, tempStr[0]);
						}
						else
							return setNumericValue(__frame, getNumericValue(__frame, __frame.owner.FLeft) + getNumericValue(__frame, __frame.owner.FRight));
						
					}
					else
						return null;
					
				// subtraction, multiplication, division, modulo
				case 11 :
				case 12 :
				case 13 :
				case 14 :
					result = mathBinaryOperation(__frame);
					break;
				
				// string concatenation
				case 15 :
					// Unlike addition, any two non-null values are joined by their string forms,
					// so a Double 2.0 and "x" give "2.0x".
					if (isNull(__frame, __frame.Left) || isNull(__frame, __frame.Right))
						return null;
					else
					{
						String[] tempStr = new String[1];
						system.fpc_initialize_array_unicodestring(tempStr, 0);
						tempStr[0] = "";
						system.fpc_unicodestr_concat(tempStr, getStringValue(__frame, __frame.Left), getStringValue(__frame, __frame.Right));
						return setStringValue(__frame, tempStr[0]);
					}
					
				default :
					break;
			}
		}
		catch (Exception e)
		{
			// EElExprCalcError from the helpers passes through unchanged, keeping the message of
			// the innermost failing expression; any other exception is wrapped once with this
			// node's expression.
			if (e instanceof EElExprCalcError)
				throw e;
			else
				throw new EElExprCalcError(null, "Errror during evaluation of \"%s\" expression: %s", __frame.owner.getExpression(), e.getMessage());
		}
		return result;
	}
	
	
	public TElCustomExpNode getLeft() {
		return FLeft;
	}
	
	public TElExprOperation getOperation() {
		return FOperation;
	}
	
	public TElCustomExpNode getRight() {
		return FRight;
	}
	
	
	/**
	 * Destroy frees whichever children are set when it runs.
	 */
	public void setLeft(TElCustomExpNode Value) {
		FLeft = Value;
	}
	
	public void setOperation(TElExprOperation Value) {
		FOperation = Value;
	}
	
	public void setRight(TElCustomExpNode Value) {
		FRight = Value;
	}
	
}
