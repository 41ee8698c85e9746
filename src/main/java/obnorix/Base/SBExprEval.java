/*
 * Holds the error codes, message templates and operator tables of an expression evaluator, along
 * with helpers for reading arguments. The static initializer fills four parallel 17-slot operator
 * arrays when the class loads. strToNumber converts text to a double. extractDateParams reads a
 * function's first two arguments as start and end dates, accepting either a String or a Date for
 * each. It reports a wrong argument count or type as EElExprCalcError and passes every throwable
 * on unchecked through rethrow.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

public final class SBExprEval 
{
  /**
   * The codes sit just above the facility base: the parsing error is base+1 (135169) and the exec
   * error is base+2 (135170).
   */
  public static final int ERROR_FACILITY_EXPREVAL = 135168;

  public static final int SB_DC_ERROR_PARSING_ERROR = 135169;

  public static final int SB_DC_ERROR_EXEC_ERROR = 135170;

  public static final byte MaxPrecedence = 100;


  static final String SAssignment = "Assignment";

  /**
   * The format arguments come in this order: the expression text first, then the error detail.
   */
  static final String SCalcError = "Errror during evaluation of \"%s\" expression: %s";

  static final String SConvertToBoolError = "Error during convertion of the result of evaluating the \"%s\" expression to boolean: %s";

  static final String SConvertToNumbericError = "During conversion result of expression \"%s\" to numberic value occurred an error: %s";

  /**
   * Takes what was expected first, then the token actually found.
   */
  static final String SExpected = "%s expected but \"%s\" found";

  static final String SExpression = "Expression";

  static final String SIncompatibleTypes = "Incompatible types";

  static final String SInvalidOperation = "Invalid operation: %s";

  static final String SSemicolon = "Semicolon";

  static final String SUnexpectedEndOfExpression = "Unexpected end of expression";

  static final String SUnknownError = "Unknown error: %s";

  static final String SVariableOrFunction = "Variable or function";

  static final String SWrongParamCount = "Wrong number of parameters, passed to %s";

  static final String SWrongParams = "Some of parameters, passed to %s, are not valid";

  /**
   * Operators1 and Operators2 are indexed in parallel, so slot i of each spells the same operator.
   * For example, slot 0 holds "==" and "=", and slot 14 holds "mod" and "%".
   */
  static String[] Operators1;

  static String[] Operators2;

  /**
   * These byte tables use the same index as Operators1 and are filled from string constants by
   * runtime helpers when the class loads.
   */
  static byte[] Precedences;

  static byte[] Operands;


private static final void SBEXPREVAL_$$_finalize_implicit() 
{

}

static
{
Operators1 = new String [17];
system.fpc_initialize_array_unicodestring(Operators1, 0);
Operators2 = new String [17];
system.fpc_initialize_array_unicodestring(Operators2, 0);
Precedences = new byte [17];
Operands = new byte [17];
   Operators1[0]="==";   system.fpc_tcon_shortint_array_from_string(		     "", Precedences, 0, 17);

   Operators1[1]="<>";   system.fpc_tcon_byte_array_from_string(	       "", Operands,   0, 17);

   Operators1[2]=">=";

   Operators1[3]="<=";

   Operators1[4]=">";

   Operators1[5]="<";

   Operators1[6]="not";

   Operators1[7]="and";
   Operators1[8]="or";
   // Slots 9 and 11 both hold "-". Only the index tells their Precedences and Operands entries
   // apart.
   Operators1[9]="-";
   Operators1[10]="+";
   Operators1[11]="-";
   Operators1[12]="*";
   Operators1[13]="/";
   Operators1[14]="mod";
   Operators1[15]=".";
   Operators1[16]="";

   Operators2[0]="=";
   Operators2[1]="!=";
   Operators2[2]="";
   Operators2[3]="";
   Operators2[4]="";
   Operators2[5]="";
   Operators2[6]="!";
   Operators2[7]="&&";
   Operators2[8]="||";
   Operators2[9]="";
   Operators2[10]="";
   Operators2[11]="";
   Operators2[12]="";
   Operators2[13]="";
   Operators2[14]="%";
   Operators2[15]="";
   Operators2[16]="";

   ;

}

    /**
     * Uses Double.parseDouble, so surrounding whitespace is accepted, null throws
     * NullPointerException and malformed text throws NumberFormatException.
     */
    static final double strToNumber(String s)
{
double resule = Double.parseDouble(s);
return resule;
}
   
  /**
   * Stores the first two params in start[0] and end[0], using the one-slot arrays as out
   * parameters. Any params after the second are ignored.
   */
  static final void extractDateParams(Object[] params, String funcName, Date[] start, Date[] end)
{
try
{
Object[] _params;
// The copy has the same length as params, or is empty when params is null.
if(params != null){
  _params = new Object[params.length];
}else{
  _params = new Object[0];
}
system.fpc_copy_shallow_array(params, _params,-1,-1);
// Fewer than two params, for example a single date, throws SWrongParamCount naming funcName.
if((_params.length < 2))
throw new EElExprCalcError(null, SWrongParamCount, funcName);
else
{
// The class is compared exactly. A String is parsed, a Date is taken as is, and any other type,
// including a Date subclass, throws SWrongParams. A null entry fails at getClass().
if((Class.forName("java.lang.String") == _params[0].getClass()))
{
boolean startParsed;
{
 // start[0] is written back even when parsing fails, before the exception is thrown.
 Date[] _temp_start = new Date[1];
 _temp_start[0] = start[0];
startParsed = SBDateUtils.dateStrToDate((String)_params[0], _temp_start);
 start[0] = _temp_start[0];
}
if(startParsed)
;
else
throw new EElExprCalcError(null, SWrongParams, funcName);
}
else
if((Class.forName("java.util.Date") == _params[0].getClass()))
start[0] = (Date)_params[0];
else
throw new EElExprCalcError(null, SWrongParams, funcName);
// The second entry follows the same rules and fills end[0].
if((Class.forName("java.lang.String") == _params[1].getClass()))
{
boolean endParsed;
{
   Date[] _temp_end =   new Date[1];
_temp_end[0] = end[0];
endParsed = SBDateUtils.dateStrToDate((String)_params[1], _temp_end);
end[0]=_temp_end[0];
}
if(endParsed)
;
else
throw new EElExprCalcError(null, SWrongParams, funcName);
}
else
if((Class.forName("java.util.Date") == _params[1].getClass()))
end[0] = (Date)_params[1];
else
throw new EElExprCalcError(null, SWrongParams, funcName);
}
}
catch (Throwable thrown)
{
// Every throwable, including the ClassNotFoundException declared by Class.forName, leaves here
// unwrapped.
throw rethrow(thrown);
}
}

// Rethrows any throwable, including checked ones, without declaring it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
{
// The cast is erased, so the original object is thrown with its own type. The return type only
// lets callers write throw rethrow(...).
throw (T) thrown;
}

}
