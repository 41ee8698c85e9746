/*
 * Extends the expression evaluator with eight built-in functions and a variable dictionary.
 * getFunctionResult matches the upper-cased function name against DATEBEFORE, DATEAFTER, DATEDIFF,
 * STRINGCONTAINS, STRINGINDEXOF, TRUNC, ROUND and ABS and hands the argument values to a handler,
 * deferring other names to the base evaluator. getVariableValue checks FVarList, which callers
 * fill through getVariables, before falling back to the base. Destroy frees the dictionary, so it
 * must not be used afterwards.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltinExpressionEvaluator extends TElExpressionEvaluator {
    /**
     * Lookups here take precedence over the base evaluator's variables.
     */
    TElDictionary FVarList = new TElDictionary();

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Frees the dictionary through a one-element holder so the field receives whatever freeAndNil
     * leaves there, then runs the base destructor.
     */
    @Override
    public void Destroy() {
        Object[] varListT = new Object[] { FVarList };
        SBUtils.freeAndNil(varListT);
        FVarList = (TElDictionary)varListT[0];
        super.Destroy();
    }

    /**
     * Names are compared after upper-casing, so abs, Abs and ABS all reach handleAbs. An empty
     * name yields null without consulting the base, and any other name goes to the base with its
     * original spelling. returnValue carries the evaluated arguments; the handlers never read
     * args.
     */
    @Override
    protected Object getFunctionResult(String args, String funcName, Object[] returnValue) {
        Object result

        ;
        String funcNameT = SBStrUtils.stringToUpper(funcName);

        if (system.fpc_unicodestr_compare_equal(funcNameT, "DATEBEFORE") == 0) {
            result = handleDateBefore(returnValue);
        }
        else if (system.fpc_unicodestr_compare_equal(funcNameT, "DATEAFTER") == 0) {
            result = handleDateAfter(returnValue);
        }
        else if (system.fpc_unicodestr_compare_equal(funcNameT, "DATEDIFF") == 0) {
            result = handleDateDiff(returnValue);
        }
        else if (system.fpc_unicodestr_compare_equal(funcNameT, "STRINGCONTAINS") == 0) {
            result = handleStringContains(returnValue);
        }
        else if (system.fpc_unicodestr_compare_equal(funcNameT, "STRINGINDEXOF") == 0) {
            result = handleStringIndexOf(returnValue);
        }
        else if (system.fpc_unicodestr_compare_equal(funcNameT, "TRUNC") == 0) {
            result = handleTrunc(returnValue);
        }
        else if (system.fpc_unicodestr_compare_equal(funcNameT, "ROUND") == 0) {
            result = handleRound(returnValue);
        }
        else if (system.fpc_unicodestr_compare_equal(funcNameT, "ABS") == 0) {
            result = handleAbs(returnValue);
        }
        else if (SBStrUtils.stringIsEmpty(funcNameT)) {
            result = null;
        }
        else {
            result = super.getFunctionResult(args, funcName, returnValue);
        }

        return result;
    }

    /**
     * A name found in FVarList wins even when the base evaluator also defines it; only misses are
     * passed on.
     */
    @Override
    protected Object getVariableValue(String args, String varName, Object[] coeff) {
        Object result;
        TObject[] varValue = new TObject[] { null };

        if (FVarList.tryGetValue(varName, varValue)) {
            result = varValue[0];
        }
        else {
            result = super.getVariableValue(args, varName, coeff);
        }

        return result;
    }

    /**
     * Each handler copies the arguments into a fresh array, and a null array becomes an empty one.
     * The date handlers then let SBExprEval.extractDateParams pull out two dates under the given
     * function name and compare them.
     */
    final Object handleDateBefore(Object[] returnValue) {
        int argsCount = returnValue == null ? 0 : returnValue.length;

        Object[] argsT = new Object[argsCount];
        system.fpc_copy_shallow_array(returnValue, argsT, -1, -1);

        Date[] firstDateT = new Date[] { null };
        Date[] secondDateT = new Date[] { null };

        SBExprEval.extractDateParams(argsT, "DateBefore", firstDateT, secondDateT);

        return SBDateUtils.dateTimeBefore(firstDateT[0], secondDateT[0]);
    }

    final Object handleDateAfter(Object[] returnValue) {
        int argsCount = returnValue == null ? 0 : returnValue.length;

        Object[] argsT = new Object[argsCount];
        system.fpc_copy_shallow_array(returnValue, argsT, -1, -1);

        Date[] firstDateT = new Date[] { null };
        Date[] secondDateT = new Date[] { null };

        SBExprEval.extractDateParams(argsT, "DateAfter", firstDateT, secondDateT);

        return SBDateUtils.dateTimeAfter(firstDateT[0], secondDateT[0]);
    }

    final Object handleDateDiff(Object[] returnValue) {
        int argsCount = returnValue == null ? 0 : returnValue.length;

        Object[] argsT = new Object[argsCount];
        system.fpc_copy_shallow_array(returnValue, argsT, -1, -1);

        Date[] firstDateT = new Date[] { null };
        Date[] secondDateT = new Date[] { null };

        SBExprEval.extractDateParams(argsT, "DateDiff", firstDateT, secondDateT);

        // The extracted dates are converted to a count of days, so the difference is in days.
        Number secondDate = secondDateT[0].getTime() / 86400000.0;
        Number firstDate = firstDateT[0].getTime() / 86400000.0;

        // Returns the absolute difference, so argument order does not matter: dates 36 hours apart
        // give 1.5 either way.
        return (Double)((secondDate.doubleValue() >= firstDate.doubleValue()) ? (secondDate.doubleValue() - firstDate.doubleValue()) : (firstDate.doubleValue() - secondDate.doubleValue()));
    }

    final Object handleStringContains(Object[] returnValue) {
        int argsCount = returnValue == null ? 0 : returnValue.length;

        Object[] argsT = new Object[argsCount];
        system.fpc_copy_shallow_array(returnValue, argsT, -1, -1);

        // Fewer than two arguments throws, and extra arguments are ignored. Both operands are cast
        // to String, so a non-string argument raises ClassCastException.
        if (argsCount < 2) {
            throw new EElExprCalcError(null, "Wrong number of parameters, passed to %s", "StringContains");
        }
        else {
            // A position of 1 or more from stringIndexOf counts as a match.
            return SBStrUtils.stringIndexOf((String)argsT[0], (String)argsT[1]) >= 1;
        }
    }

    final Object handleStringIndexOf(Object[] returnValue) {
        int argsCount = returnValue == null ? 0 : returnValue.length;

        Object[] argsT = new Object[argsCount];
        system.fpc_copy_shallow_array(returnValue, argsT, -1, -1);

        if (argsCount < 2) {
            throw new EElExprCalcError(null, "Wrong number of parameters, passed to %s", "StringIndexOf");
        }
        else {
            // Subtracting 1 lowers the position from stringIndexOf by one, so a match reported at
            // 3 is returned as 2, as a long.
            return SBStrUtils.stringIndexOf((String)argsT[0], (String)argsT[1]) - 1L;
        }
    }

    final Object handleRound(Object[] returnValue) {
        int argsCount = returnValue == null ? 0 : returnValue.length;

        Object[] argsT = new Object[argsCount];
        system.fpc_copy_shallow_array(returnValue, argsT, -1, -1);

        // Unlike the string handlers, the numeric ones demand exactly one argument; any Number
        // subtype is accepted through doubleValue.
        if (argsCount != 1) {
            throw new EElExprCalcError(null, "Wrong number of parameters, passed to %s", "Round");
        }
        else {
            return system.fpc_round_real(((Number)argsT[0]).doubleValue());
        }
    }

    final Object handleTrunc(Object[] returnValue) {
        int argsCount = returnValue == null ? 0 : returnValue.length;

        Object[] argsT = new Object[argsCount];
        system.fpc_copy_shallow_array(returnValue, argsT, -1, -1);

        if (argsCount != 1) {
            throw new EElExprCalcError(null, "Wrong number of parameters, passed to %s", "Trunc");
        }
        else {
            // longValue on a Double drops the fraction toward zero, so 2.7 gives 2 and -2.7 gives
            // -2.
            return ((Number)argsT[0]).longValue();
        }
    }

    final Object handleAbs(Object[] returnValue) {
        int argsCount = returnValue == null ? 0 : returnValue.length;

        Object[] argsT = new Object[argsCount];
        system.fpc_copy_shallow_array(returnValue, argsT, -1, -1);

        if (argsCount != 1) {
            throw new EElExprCalcError(null, "Wrong number of parameters, passed to %s", "Abs");
        }
        else {
            return system.fpc_abs_real(((Number)argsT[0]).doubleValue());
        }
    }

    /**
     * Both constructors leave setup to the field initializer; the owner argument is not used.
     */
    public TElBuiltinExpressionEvaluator(final TSBBaseObject def_owner_def_id) {
    }

    public TElBuiltinExpressionEvaluator() {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Returns the live dictionary rather than a copy, so entries the caller adds are seen by
     * getVariableValue.
     */
    public TElDictionary getVariables() {
        return FVarList;
    }
}
