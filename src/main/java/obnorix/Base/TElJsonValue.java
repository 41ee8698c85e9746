/*
 * Holds one scalar JSON value (null, boolean, number or string) as a type tag plus its text form
 * in FValue. For booleans and numbers, FBoolean and FNumber are kept alongside. Setters and read
 * update the tag and the text together, so write and the string getters can return FValue
 * directly. The typed getters use the cached field when the tag matches and otherwise parse
 * FValue. read takes one token from a string at a 1-based cursor passed in a one-element array,
 * and moves that cursor past the token.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

public class TElJsonValue extends TElJsonEntity
{
	/**
	 * Type tag whose ordinal the getters compare: 0 is null, 1 boolean, 2 string and 3 number, as
	 * the case labels in this class mark.
	 */
	protected TSBJsonType FType;
	/**
	 * Text form kept in step with FType: "null", "true" or "false", the number's text, or the
	 * unquoted string.
	 */
	protected String FValue;
	protected boolean FBoolean = false;
	protected double FNumber = 0d;

	static 
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Copies all four fields only when Ent is another TElJsonValue; any other entity leaves this
	 * value unchanged.
	 */
	public void assign(TElJsonEntity Ent)
	{
		if (Ent instanceof TElJsonValue)
		{
			this.FBoolean = ((TElJsonValue)Ent).FBoolean;
			this.FNumber = ((TElJsonValue)Ent).FNumber;
			this.FType = ((TElJsonValue)Ent).FType;
			this.FValue = ((TElJsonValue)Ent).FValue;
		}
		
	}

	public  TElJsonValue() {
  
   // Starts as JSON null, so FType and FValue are set from the first moment.
   super();   setIsNull(true);
}

public TElJsonEntity clone_2()
{
	return new TElJsonValue(this);
}

public  TElJsonValue(TElJsonValue AValue) {
  
   // Chaining to the default constructor sets null first, then assign overwrites it with AValue's
   // state.
   this();

	assign(AValue);

}

public final boolean getAsBoolean()
{
	try
	{
		boolean Result = false;
		String S;
		switch (FType.fpcOrdinal())
		{
			case 1 /* jsonBoolean */: 
				Result = FBoolean;
				break;
			default: 
				// Any non-boolean type falls back to the text: a string "true" yields true, while
				// a null value (text "null") or a number throws EConvertError.
				S = FValue;
				if (system.fpc_unicodestr_compare_equal(S, "false") == 0) Result = false;
				else if (system.fpc_unicodestr_compare_equal(S, "true") == 0) Result = true;
				else throw new EConvertError(SBStrUtils.format("Invalid boolean value [%s]", new Object[] { FValue }));
				break;
		}
		return Result;
	}
	catch (Throwable Error)
	{
		// Rethrows the original exception unchecked, so EConvertError reaches the caller
		// unwrapped.
		throw sneakyThrow(Error);
	}
}

public final long getAsInteger()
{
	long Result = 0;
	double N = getAsNumber();
	// Rounds rather than truncates, e.g. 2.6 becomes 3.
	Result = system.fpc_round_real(N);
	return Result;
}

public final double getAsNumber()
{
	double Result = 0.0;
	// Non-number types are parsed from their text, so a string "42" reads as 42.
	if (FType.fpcOrdinal() == 3 /* jsonNumber */) Result = FNumber;
	else Result = SBJSON.strToNumber(FValue);
	return Result;
}

public final boolean getIsBoolean()
{
	boolean Result = false;
	Result = FType.fpcOrdinal() == 1 /* jsonBoolean */;
	return Result;
}

public final boolean getIsNull()
{
	boolean Result = false;
	Result = FType.fpcOrdinal() == 0 /* jsonNull */;
	return Result;
}

public final boolean getIsNumber()
{
	boolean Result = false;
	Result = FType.fpcOrdinal() == 3 /* jsonNumber */;
	return Result;
}

public final boolean getIsString()
{
	boolean Result = false;
	Result = FType.fpcOrdinal() == 2 /* jsonString */;
	return Result;
}

public final Date getAsNumericDate()
{
	Date Result = null;
	// Treats the rounded number as Unix time.
	Result = SBDateUtils.unixTimeToDateTime(getAsInteger());
	return Result;
}

public final TSBJsonType getValueType()
{
	TSBJsonType Result = TSBJsonType.jsonNull;
	Result = FType;
	return Result;
}

protected void read(String Value, int[] Pos, int Count)
{
	TSBJsonType T;
	{ int[] PosRef=new int[1]; PosRef[0] = Pos[0]; boolean Found = SBJSON.skipWhitespaces(Value, PosRef, Count); Pos[0] = PosRef[0]; if (!Found) throw new EElJsonError(SBStrUtils.format("Unexpected end of quoted string at position %d", new Object[] { Pos[0] })); }
	T = TSBJsonType.jsonNull;
	// The first non-blank character picks the token kind; the cursor is 1-based, hence the -1.
	switch (Value.charAt(Pos[0]-1))
	{
		case '"': 
			T = TSBJsonType.jsonString;
			break;
		case '-': 
		case '0': 
		case '1': 
		case '2': 
		case '3': 
		case '4': 
		case '5': 
		case '6': 
		case '7': 
		case '8': 
		case '9': 
			T = TSBJsonType.jsonNumber;
			break;
		case 'f': 
		case 'n': 
		case 't': 
			// literal names: false, null, true
			T = TSBJsonType.jsonBoolean;
			break;
		default: 
			throw new EElJsonError(SBStrUtils.format("Invalid JSON value format at position %d", new Object[] { Pos[0] }));
	}
	switch (T.fpcOrdinal())
	{
		case 2 /* jsonString */: 
			String SVal;
			{ int[] QuotePos=new int[1]; QuotePos[0] = Pos[0]; SVal = SBJSON.extractQuotedString(Value, QuotePos, Count); Pos[0] = QuotePos[0]; }
			// The cursor was advanced past the closing quote through the copied reference.
			FValue = SVal;
			FType = TSBJsonType.jsonString;
			break;
		case 1 /* jsonBoolean */: 
				// Scans from the character after the first until Count is passed or an end
				// character is met, e.g. "true" with Pos 1 and Count 4 ends with P at 5, takes
				// four characters, sets true and leaves the cursor at 5.
				int P = Pos[0];
				{ P += 1; while ((Count >= P) && !SBJSON.isEndChar(Value.charAt(P-1))) { P += 1; } ; }
				String S = SBStrUtils.stringSubstring(Value, Pos[0], P-Pos[0]);
				if (system.fpc_unicodestr_compare_equal(S, "null") == 0) setIsNull(true);
				else if (system.fpc_unicodestr_compare_equal(S, "false") == 0) setAsBoolean(false);
				else if (system.fpc_unicodestr_compare_equal(S, "true") == 0) setAsBoolean(true);
				else throw new EElJsonError(SBStrUtils.format("String \"%s\" is not a valid literal name at position %d", new Object[] { S, Pos[0] }));
				Pos[0] = P;
			break;
		case 3 /* jsonNumber */: 
			int NumberEnd;
			String NumberStrVal;
			double ResultVal = 0.0;
			boolean ValidNumber;
				// Same end scan as for literals, then the text is parsed as a number.
				NumberEnd = Pos[0];
				{ NumberEnd += 1; while ((Count >= NumberEnd) && !SBJSON.isEndChar(Value.charAt(NumberEnd-1))) { NumberEnd += 1; } ; }
				NumberStrVal = SBStrUtils.stringSubstring(Value, Pos[0], NumberEnd-Pos[0]);
				{ double[] NumberRef=new double[1]; NumberRef[0] = ResultVal; boolean Parsed = SBJSON.tryStrToNumber(NumberStrVal, NumberRef); ResultVal = NumberRef[0]; ValidNumber = Parsed; }
				FNumber = ResultVal;
				if (!ValidNumber) throw new EElJsonError(SBStrUtils.format("\"%s\" is not a valid number at position %d", new Object[] { NumberStrVal, Pos[0] }));
			FType = TSBJsonType.jsonNumber;
			// Keeps the source text, so write echoes the number as read, e.g. "1e3" stays "1e3"
			// rather than numberToStr's form.
			FValue = NumberStrVal;
			Pos[0] = NumberEnd;
			break;
	}
}

public final void setAsBoolean(boolean Value)
{
	FType = TSBJsonType.jsonBoolean;
	FBoolean = Value;
	if (!Value) FValue = "false";
	else FValue = "true";
}

public final void setAsInteger(long Value)
{
	// The long widens to double, so integers beyond 2^53 lose precision.
	setAsNumber(Value);
}

public final void setAsNumber(double Value)
{
	FType = TSBJsonType.jsonNumber;
	FNumber = Value;
	// Text is regenerated from the double, so FValue and FNumber agree after this setter.
	FValue = SBJSON.numberToStr(Value);
}

public final void setAsNumericDate(Date Value)
{
	setAsInteger(SBDateUtils.dateTimeToUnixTime(Value));
}

public final void setAsString(String Value)
{
	FType = TSBJsonType.jsonString;
	FValue = Value;
}

public final void setIsNull(boolean Value)
{
	if (!Value)
	{
		// Clearing null makes an empty string, not false or zero.
		FType = TSBJsonType.jsonString;
		FValue = SBStrUtils.EmptyString;
	}
	else
	{
		FType = TSBJsonType.jsonNull;
		FValue = "null";
	}
}

protected String write(boolean AForce, char Spaces, byte Step, short BIndent)
{
	String Result = null;
	// Only strings are quoted by quoteString; other types emit FValue verbatim, e.g. null as null
	// and true as true.
	switch (FType.fpcOrdinal())
	{
		case 2 /* jsonString */: 
			Result = SBJSON.quoteString(FValue);
			break;
		default: 
			Result = FValue;
			break;
	}
	return Result;
}

public  TElJsonValue(boolean Value) {
  
   // These constructors skip the default null setup and set the type directly through the setter.
   super();  setAsBoolean(Value);
}

public  TElJsonValue(long Value) {
  
   super();  setAsInteger(Value);
}

public  TElJsonValue(double Value) {
  
   super();  setAsNumber(Value);
}

public  TElJsonValue(String Value) {
  
   super();  setAsString(Value);
}

public static void fpc_init_typed_consts_helper()
{
}

public final String getAsString()
{
	return FValue;
}

public final String getValue()
{
	return FValue;
}

public String toString()
{
	return FValue;
}

/**
 * Generic cast that lets any Throwable, checked or not, leave a method with no throws clause.
 */
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
{
	throw (T) thrown;
}

}
