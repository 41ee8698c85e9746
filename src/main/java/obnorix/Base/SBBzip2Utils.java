/*
 * Static helpers pick one of two values by a boolean, as an expression form of if/else for int,
 * long and double; both values are evaluated before each call.
 */
package obnorix.Base;

public final class SBBzip2Utils
{

    /**
     * Same body as ifThenInt; the int is returned as is, with no unsigned conversion.
     */
    public static final int ifThenUInt32(boolean condition, int trueValue, int falseValue)
    {
        return !condition ? falseValue : trueValue;
    }

    public static final double ifThenDouble(boolean condition, double trueValue, double falseValue)
    {
        return !condition ? falseValue : trueValue;
    }

    public static final long ifThenInt64(boolean condition, long trueValue, long falseValue)
    {
        return !condition ? falseValue : trueValue;
    }

    public static final int ifThenInt(boolean condition, int trueValue, int falseValue)
    {
        return !condition ? falseValue : trueValue;
    }
}
