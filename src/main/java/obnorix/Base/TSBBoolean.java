/*
 * Wraps a boolean in a record and supplies static operators: conversion to and from boolean,
 * equality, inequality, OR, AND and NOT between wrappers and plain booleans. Each read of a
 * wrapper's value sits in a try block. If the read fails, for example on a null wrapper,
 * SBBaseClasses.defaultExceptionHandler decides whether to rethrow; if it does not, that operand
 * counts as false. fpcDeepCopy copies the single value field into an existing destination.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Represents a boolean.
 */
public final class TSBBoolean  extends FpcBaseRecordType
{
    /*Boolean value of the current instance. */
    public boolean value;

    //  Creates a TSBBoolean from a boolean value.
    public static TSBBoolean assign(boolean src)
    {
        TSBBoolean result;

        // Always returns a new instance, so the result never shares state with any other wrapper.
        result = new TSBBoolean();
        result.value = src;
        return result;
    }

    //  Converts a TSBBoolean to a boolean value.
    public static boolean assign(TSBBoolean src)
    {
        boolean result;

        // A null src throws NullPointerException inside the try. If the handler does not rethrow,
        // the result is false, so assign(null) yields false.
        try
        {
            result = src.value;
        }
        catch (Exception e)
        {
            // The handler's answer picks the path: true rethrows the original exception, and false
            // swallows it and uses the fallback value below.
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            result = false;
        }
        return result;
    }

    //  Compares two instances of boolean type.
    public static boolean equal(TSBBoolean op1, TSBBoolean op2)
    {
        boolean result;
        boolean value1;
        boolean value2;

        // Each operand is read in its own try, so a failure on one does not stop the other from
        // being read. For example, equal(null, a wrapper holding false) returns true when the
        // handler swallows the error.
        try
        {
            value1 = op1.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            value1 = false;
        }
        try
        {
            value2 = op2.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            value2 = false;
        }
        result = value2==value1;
        return result;
    }

    //  Compares two instances of boolean type.
    public static boolean not_equal(TSBBoolean op1, TSBBoolean op2)
    {
        boolean result;
        boolean value1;
        boolean value2;

        // Built like equal with the result negated, so not_equal(null, a wrapper holding true)
        // returns true when the handler swallows the error.
        try
        {
            value1 = op1.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            value1 = false;
        }
        try
        {
            value2 = op2.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            value2 = false;
        }
        result = value2!=value1;
        return result;
    }

    //  Compares the TSBBoolean type with boolean.
    public static boolean equal(TSBBoolean op1, boolean op2)
    {
        boolean result;

        // The preset true is always overwritten, either by the comparison or by the fallback in
        // the catch block.
        result = true;
        try
        {
            result = op1.value==op2;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            // !op2 equals false==op2, so a failed read acts like a false wrapper: equal(null,
            // false) gives true and equal(null, true) gives false.
            result = !op2;
        }
        return result;
    }

    //  Compares the TSBBoolean type with boolean.
    public static boolean not_equal(TSBBoolean op1, boolean op2)
    {
        boolean result;

        result = false;
        try
        {
            result = op1.value!=op2;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            // op2 equals false!=op2, so not_equal(null, true) gives true.
            result = op2;
        }
        return result;
    }

    //  Performs boolean OR operation.
    public static boolean or(TSBBoolean op1, boolean src)
    {
        boolean result;

        result = false;
        try
        {
            result = op1.value||src;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            // src equals false||src, so a failed read leaves only the plain operand to decide.
            result = src;
        }
        return result;
    }

    //  Performs boolean AND operation.
    public static boolean and(TSBBoolean op1, boolean src)
    {
        boolean result;

        result = false;
        try
        {
            // If the read fails, result keeps its preset false, which equals false&&src for any
            // src.
            result = op1.value&&src;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
        }
        return result;
    }

    //  Performs boolean OR operation.
    public static boolean or(TSBBoolean op1, TSBBoolean op2)
    {
        boolean result;
        boolean value1;
        boolean value2;

        // Both operands are read even when the first is true, so a failing op2 still reaches the
        // handler.
        try
        {
            value1 = op1.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            value1 = false;
        }
        try
        {
            value2 = op2.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            value2 = false;
        }
        result = value1||value2;
        return result;
    }

    //  Performs boolean AND operation.
    public static boolean and(TSBBoolean op1, TSBBoolean op2)
    {
        boolean result;
        boolean value1;
        boolean value2;

        // As with OR, both operands are always read, and either failed read counts as false,
        // giving false overall.
        try
        {
            value1 = op1.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            value1 = false;
        }
        try
        {
            value2 = op2.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            value2 = false;
        }
        result = value1&&value2;
        return result;
    }

    //  Performs boolean OR operation.
    public static boolean or(boolean op1, TSBBoolean op2)
    {
        boolean result;

        result = false;
        // When op1 is true, the result is true without reading op2, so a null op2 is never
        // examined and the handler is not called.
        if (!op1)
        {
            try
            {
                result = op2.value;
            }
            catch (Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw e;
            }

        }
        else
            result = true;
        return result;
    }

    //  Performs boolean AND operation.
    public static boolean and(boolean op1, TSBBoolean op2)
    {
        boolean result;

        result = false;
        // When op1 is false, the result stays false without reading op2, so a null op2 goes
        // unnoticed.
        if (op1)
        {
            try
            {
                result = op2.value;
            }
            catch (Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw e;
            }

        }
        return result;
    }

    //  Returns the inverse of the given boolean value.
    public static boolean not(TSBBoolean op)
    {
        boolean result;

        // The preset true equals !false, so a failed read gives true: not(null) returns true when
        // the handler swallows the error.
        result = true;
        try
        {
            result = !op.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
        }
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TSBBoolean()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public void fpcDeepCopy(FpcBaseRecordType _Dest)
    {
        TSBBoolean  Dest;

        // The cast throws ClassCastException if _Dest is not a TSBBoolean.
        Dest = (TSBBoolean)_Dest;
        Dest.value = value;
    }
}
