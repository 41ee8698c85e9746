package obnorix.Base;

/**
 * Parses an expression into a tree of expression nodes and evaluates it. Positions in the text
 * are 1-based.
 *
 * Syntax: literals (numbers, strings in '...' or "...", true, false, null), names (optionally
 * Object.Name) that are variables, variables with indices Name[a, b] and function calls
 * Name(a, b), parentheses, the unary operators not and -, and the binary operators, from the
 * weakest binding: or; and; = <> >= <= > <; + - &; * / mod. "&" joins the string forms of its
 * operands; "+" adds numbers or joins two strings. Variables and functions are resolved through
 * getVariableValue, setVariableValue and getFunctionResult, which the subclasses supply.
 */
public class TElCustomExpressionEvaluator extends TElExprEvalObject
{
	protected String FExpression = "";
	protected TElCustomExpNode FRoot;
	protected boolean FTreatEmptyAsFalse;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElCustomExpressionEvaluator()
	{
		super();
	}

	public TElCustomExpressionEvaluator(TSBBaseObject AOwner)
	{
		super();
	}

	@Override
	public void Destroy()
	{
		clearRoot();
		super.Destroy();
	}

	final void clearRoot()
	{
		Object[] ref = { FRoot };
		SBUtils.freeAndNil(ref);
		FRoot = null;
	}

	public String getExpression()
	{
		return FExpression;
	}

	/**
	 * A new expression is parsed again on the next evaluation.
	 */
	public void setExpression(String value)
	{
		// A null expression is stored as the empty string.
		FExpression = value != null ? value : "";
		// Dropping the root makes the next evaluation parse the new text.
		clearRoot();
	}

	public final boolean getTreatEmptyAsFalse()
	{
		return FTreatEmptyAsFalse;
	}

	public final void setTreatEmptyAsFalse(boolean value)
	{
		FTreatEmptyAsFalse = value;
	}

	protected Object getVariableValue(String name, String field, Object[] indices)
	{
		return null;
	}

	protected void setVariableValue(String name, String field, Object[] indices, Object value)
	{
	}

	protected Object getFunctionResult(String name, String method, Object[] args)
	{
		return null;
	}

	/**
	 * Parses the whole expression into the root node.
	 */
	protected void prepare()
	{
		int[] pos = new int[] { 1 };
		clearRoot();
		FRoot = parse(FExpression, pos, "", (byte)100);
		skipSpace(FExpression, pos);
		// Any text left after a full parse is an error. Example: "1 2" reports End of expression
		// expected but "2" found.
		if ((FRoot == null) || !eol(FExpression, pos[0], ""))
		{
			int[] p = new int[] { pos[0] };
			String found = extractLiteralOrOperation(FExpression, p);
			// FRoot is null when no operand starts the text, for instance with an empty
			// expression.
			String expected = FRoot == null ? "Expression" : "End of expression";
			// The root is dropped before throwing, so a failed parse is never evaluated and the
			// next call parses again.
			clearRoot();
			throw new EElExprParsingError(this, "%s expected but \"%s\" found", expected, found, pos[0]);
		}
	}

	/**
	 * The value of the expression, parsed on first use.
	 */
	public Object getResultValue()
	{
		// Parsing is lazy, so a syntax error surfaces here on every call until the expression
		// changes.
		if (FRoot == null)
			prepare();
		return FRoot.getValue();
	}

	// scanning

	static final char at(String s, int pos)
	{
		// Converts the 1-based position. Callers check pos <= length first, since a position past
		// the end throws.
		return s.charAt(pos - 1);
	}

	public static final void skipSpace(String s, int[] pos)
	{
		while ((pos[0] <= s.length()) && Character.isWhitespace(at(s, pos[0])))
			pos[0]++;
	}

	/**
	 * True at the end of the text or at one of the terminator characters.
	 */
	public static final boolean eol(String s, int pos, String terminators)
	{
		// With null or empty terminators, only the end of the text counts.
		return (pos > s.length()) || ((terminators != null) && (terminators.indexOf(at(s, pos)) >= 0));
	}

	static final boolean isNameStart(char c)
	{
		return Character.isLetter(c) || (c == '_');
	}

	static final boolean isNamePart(char c)
	{
		// The dot is a name part, so Object.Name scans as one token.
		return Character.isLetterOrDigit(c) || (c == '_') || (c == '.');
	}

	/**
	 * The next token (a name, number, quoted string or operator), for messages; pos moves past
	 * it.
	 */
	public static final String extractLiteralOrOperation(String s, int[] pos)
	{
		skipSpace(s, pos);
		if (pos[0] > s.length())
			return "";
		int b = pos[0];
		char c = at(s, b);
		// A digit start also scans name parts, so "3.14" and "2x" are each one token.
		if (isNameStart(c) || Character.isDigit(c))
		{
			while ((pos[0] <= s.length()) && (isNamePart(at(s, pos[0]))))
				pos[0]++;
		}
		else if ((c == '\'') || (c == '"'))
		{
			pos[0]++;
			while ((pos[0] <= s.length()) && (at(s, pos[0]) != c))
				pos[0]++;
			// An unterminated quote takes the rest of the text.
			if (pos[0] <= s.length())
				pos[0]++;
		}
		else if (((c == '<') || (c == '>')) && (pos[0] < s.length()) && ((at(s, pos[0] + 1) == '=') || ((c == '<') && (at(s, pos[0] + 1) == '>'))))
			pos[0] += 2;
		else
			pos[0]++;
		return s.substring(b - 1, pos[0] - 1);
	}

	// parsing

	static final int PREC_OR = 1;
	static final int PREC_AND = 2;
	static final int PREC_CMP = 3;
	static final int PREC_ADD = 4;
	static final int PREC_MUL = 5;

	/**
	 * The binary operator at pos, or null; Len[0] gets its length.
	 */
	final TElExprOperation binaryOperator(String s, int pos, int[] len)
	{
		if (pos > s.length())
			return null;
		char c = at(s, pos);
		// '\0' stands in when c is the last character, so no second character can match.
		char n = pos < s.length() ? at(s, pos + 1) : '\0';
		len[0] = 1;
		switch (c)
		{
			case '=':
				return TElExprOperation.eoEqual;
			case '<':
				if (n == '>')
				{
					len[0] = 2;
					return TElExprOperation.eoNotEqual;
				}
				if (n == '=')
				{
					len[0] = 2;
					return TElExprOperation.eoLessOrEqual;
				}
				return TElExprOperation.eoLess;
			case '>':
				if (n == '=')
				{
					len[0] = 2;
					return TElExprOperation.eoGreaterOrEqual;
				}
				return TElExprOperation.eoGreater;
			case '+':
				return TElExprOperation.eoAdd;
			case '-':
				return TElExprOperation.eoSubtract;
			case '*':
				return TElExprOperation.eoMultiply;
			case '/':
				return TElExprOperation.eoDivide;
			case '&':
				return TElExprOperation.eoConcat;
			default:
				break;
		}
		// A keyword operator must be the whole name token, so "order" is a name, not "or" followed
		// by "der".
		if (isNameStart(c))
		{
			int[] p = new int[] { pos };
			String word = extractLiteralOrOperation(s, p).toLowerCase();
			len[0] = word.length();
			if (word.equals("or"))
				return TElExprOperation.eoOr;
			if (word.equals("and"))
				return TElExprOperation.eoAnd;
			if (word.equals("mod"))
				return TElExprOperation.eoModulo;
		}
		return null;
	}

	static final int precedence(TElExprOperation op)
	{
		switch (op)
		{
			case eoOr:
				return PREC_OR;
			case eoAnd:
				return PREC_AND;
			case eoAdd:
			case eoSubtract:
			case eoConcat:
				return PREC_ADD;
			case eoMultiply:
			case eoDivide:
			case eoModulo:
				return PREC_MUL;
			default:
				// All comparisons, and any other operation, share one level.
				return PREC_CMP;
		}
	}

	/**
	 * Parses an expression from pos; operators binding weaker than MaxPrecedence allows (the
	 * smaller the number, the weaker) end it, as do the end of the text and any terminator
	 * character where an operator would follow. Null when no operand starts at pos.
	 */
	protected final TElCustomExpNode parse(String s, int[] pos, String terminators, byte maxPrecedence)
	{
		return parseLevel(s, pos, terminators, 0);
	}

	final TElCustomExpNode parseLevel(String s, int[] pos, String terminators, int minPrec)
	{
		int begin = pos[0];
		TElCustomExpNode left = parseUnary(s, pos, terminators);
		if (left == null)
			return null;
		while (true)
		{
			skipSpace(s, pos);
			if (eol(s, pos[0], terminators))
				break;
			int[] len = new int[1];
			TElExprOperation op = binaryOperator(s, pos[0], len);
			// An operator weaker than minPrec is left for the caller's level to take.
			if ((op == null) || (precedence(op) < minPrec))
				break;
			pos[0] += len[0];
			// The right side is parsed one level tighter, so equal operators group left to right.
			// "10 - 4 - 3" is (10 - 4) - 3 = 3, and "1 + 2 * 3" is 1 + (2 * 3).
			TElCustomExpNode right = parseLevel(s, pos, terminators, precedence(op) + 1);
			if (right == null)
			{
				int[] p = new int[] { pos[0] };
				String found = extractLiteralOrOperation(s, p);
				throw new EElExprParsingError(this, "%s expected but \"%s\" found", "Operand", found, pos[0]);
			}
			left = new TElOperationExpNode(this, begin, pos[0], op, left, right);
		}
		return left;
	}

	final TElCustomExpNode parseUnary(String s, int[] pos, String terminators)
	{
		skipSpace(s, pos);
		if (pos[0] > s.length())
			return null;
		int begin = pos[0];
		char c = at(s, pos[0]);
		// Unary operators take only a unary operand, so "-2 * 3" is (-2) * 3 and "not a = b" is
		// (not a) = b.
		if (c == '-')
		{
			pos[0]++;
			TElCustomExpNode operand = parseUnary(s, pos, terminators);
			// A missing operand gives null here; the caller reports the error.
			if (operand == null)
				return null;
			return new TElOperationExpNode(this, begin, pos[0], TElExprOperation.eoNegate, operand, null);
		}
		if (isNameStart(c))
		{
			int[] p = new int[] { pos[0] };
			String word = extractLiteralOrOperation(s, p);
			// "not" counts only as a whole word, in any case, so "nothing" is a name.
			if (word.equalsIgnoreCase("not"))
			{
				pos[0] = p[0];
				TElCustomExpNode operand = parseUnary(s, pos, terminators);
				if (operand == null)
					return null;
				return new TElOperationExpNode(this, begin, pos[0], TElExprOperation.eoNot, operand, null);
			}
		}
		return parsePrimary(s, pos, terminators);
	}

	final TElCustomExpNode parsePrimary(String s, int[] pos, String terminators)
	{
		skipSpace(s, pos);
		if (pos[0] > s.length())
			return null;
		int begin = pos[0];
		char c = at(s, pos[0]);
		if (c == '(')
		{
			pos[0]++;
			// Terminators do not apply inside parentheses; only the closing bracket ends the inner
			// expression.
			TElCustomExpNode inner = parseLevel(s, pos, "", 0);
			skipSpace(s, pos);
			if ((inner == null) || (pos[0] > s.length()) || (at(s, pos[0]) != ')'))
			{
				int[] p = new int[] { pos[0] };
				throw new EElExprParsingError(this, "%s expected but \"%s\" found", "\")\"", extractLiteralOrOperation(s, p), pos[0]);
			}
			pos[0]++;
			return inner;
		}
		if ((c == '\'') || (c == '"'))
		{
			StringBuilder sb = new StringBuilder();
			pos[0]++;
			while (true)
			{
				if (pos[0] > s.length())
					throw new EElExprParsingError(this, "%s expected but \"%s\" found", "" + c, "", pos[0]);
				char ch = at(s, pos[0]);
				pos[0]++;
				if (ch == c)
				{
					// a doubled quote stands for the quote itself
					if ((pos[0] <= s.length()) && (at(s, pos[0]) == c))
					{
						sb.append(c);
						pos[0]++;
						continue;
					}
					break;
				}
				sb.append(ch);
			}
			return new TElConstantExpNode(this, begin, pos[0], sb.toString());
		}
		if (Character.isDigit(c))
		{
			// Only digits and dots are taken. "1.2.3" is rejected, ".5" does not start a number,
			// and "1e5" leaves "e5" behind.
			while ((pos[0] <= s.length()) && (Character.isDigit(at(s, pos[0])) || (at(s, pos[0]) == '.')))
				pos[0]++;
			String num = s.substring(begin - 1, pos[0] - 1);
			double v;
			try
			{
				v = Double.parseDouble(num);
			}
			catch (NumberFormatException e)
			{
				throw new EElExprParsingError(this, "%s expected but \"%s\" found", "Number", num, begin);
			}
			// Every number becomes a Double.
			return new TElConstantExpNode(this, begin, pos[0], v);
		}
		if (isNameStart(c))
		{
			int[] p = new int[] { pos[0] };
			String word = extractLiteralOrOperation(s, p);
			if (word.equalsIgnoreCase("true") || word.equalsIgnoreCase("false"))
			{
				pos[0] = p[0];
				return new TElConstantExpNode(this, begin, pos[0], Boolean.valueOf(word.equalsIgnoreCase("true")));
			}
			if (word.equalsIgnoreCase("null"))
			{
				pos[0] = p[0];
				return new TElConstantExpNode(this, begin, pos[0], null);
			}
			// The name is scanned again from pos; p was only a look-ahead.
			return extractNamedNode(s, pos);
		}
		return null;
	}

	/**
	 * A variable (with optional [indices]) or function call (name with (arguments)) at pos; null
	 * when no name starts there.
	 */
	protected final TElCustomExpNode extractNamedNode(String s, int[] pos)
	{
		skipSpace(s, pos);
		if ((pos[0] > s.length()) || !isNameStart(at(s, pos[0])))
			return null;
		int begin = pos[0];
		// Dots stay inside the name, so "Obj.Field" reaches the node as one name.
		while ((pos[0] <= s.length()) && isNamePart(at(s, pos[0])))
			pos[0]++;
		String name = s.substring(begin - 1, pos[0] - 1);
		int[] p = new int[] { pos[0] };
		skipSpace(s, p);
		// Spaces may stand between a name and its bracket, so "f (1)" is a call.
		if ((p[0] <= s.length()) && ((at(s, p[0]) == '(') || (at(s, p[0]) == '[')))
		{
			char open = at(s, p[0]);
			char close = open == '(' ? ')' : ']';
			// The end position is set once the closing bracket is found.
			TElParametrizedExpNode node = open == '(' ? new TElFunctionExpNode(this, begin, 0, name) : new TElVariableExpNode(this, begin, 0, name);
			pos[0] = p[0] + 1;
			skipSpace(s, pos);
			// "f()" or "v[]" gives a node without parameters.
			if ((pos[0] <= s.length()) && (at(s, pos[0]) == close))
				pos[0]++;
			else
			{
				while (true)
				{
					// Neither ',' nor a bracket is an operator, so either one ends an argument.
					TElCustomExpNode arg = parseLevel(s, pos, "", 0);
					if (arg == null)
					{
						int[] q = new int[] { pos[0] };
						throw new EElExprParsingError(this, "%s expected but \"%s\" found", "Argument", extractLiteralOrOperation(s, q), pos[0]);
					}
					node.addParameter(arg);
					skipSpace(s, pos);
					if ((pos[0] <= s.length()) && (at(s, pos[0]) == ','))
					{
						pos[0]++;
						continue;
					}
					if ((pos[0] <= s.length()) && (at(s, pos[0]) == close))
					{
						pos[0]++;
						break;
					}
					int[] q = new int[] { pos[0] };
					// Example: "f(1 2" reports ")" expected but "2" found.
					throw new EElExprParsingError(this, "%s expected but \"%s\" found", "\"" + close + "\"", extractLiteralOrOperation(s, q), pos[0]);
				}
			}
			node.setBegPos(begin);
			node.setEndPos(pos[0]);
			return node;
		}
		TElVariableExpNode node = new TElVariableExpNode(this, begin, pos[0], name);
		node.setBegPos(begin);
		node.setEndPos(pos[0]);
		return node;
	}
}
