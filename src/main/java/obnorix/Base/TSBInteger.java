/*
 * Wraps a Java int in a mutable record so that record-typed code can hold and pass an integer.
 * Each arithmetic and bitwise helper reads its operands and returns a new instance, leaving the
 * inputs unchanged; comparisons return plain booleans. fpcDeepCopy writes the value into an
 * existing record of the same type.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBInteger extends FpcBaseRecordType
{
  /**
   * Public and writable, so any holder of the reference can change it; results from the helpers
   * never share an instance with their operands.
   */
  public int value;

  public static TSBInteger assign(int a)
  {
    TSBInteger $result = new TSBInteger();
    $result.value = a;
    return $result;
  }

  /**
   * Unwraps back to int; a null record throws NullPointerException here.
   */
  public static int assign(TSBInteger a)
  {
    return a.value;
  }

  /**
   * Widening keeps the sign, so a value of -1 becomes -1L and not 4294967295.
   */
  public static long assign_2(TSBInteger a)
  {
    return (long) a.value;
  }

  public static boolean equal(TSBInteger a, TSBInteger b)
  {
    return b.value == a.value;
  }

  public static boolean not_equal(TSBInteger a, TSBInteger b)
  {
    return b.value != a.value;
  }

  public static boolean equal(TSBInteger a, int b)
  {
    return a.value == b;
  }

  public static boolean not_equal(TSBInteger a, int b)
  {
    return a.value != b;
  }

  /**
   * The operands are written in reverse order, but b.value < a.value is the same test as a.value >
   * b.value.
   */
  public static boolean greater(TSBInteger a, TSBInteger b)
  {
    return b.value < a.value;
  }

  public static boolean greater(TSBInteger a, int b)
  {
    return a.value > b;
  }

  public static boolean greater_or_equal(TSBInteger a, TSBInteger b)
  {
    return b.value <= a.value;
  }

  public static boolean greater_or_equal(TSBInteger a, int b)
  {
    return a.value >= b;
  }

  public static boolean lower(TSBInteger a, TSBInteger b)
  {
    return b.value > a.value;
  }

  public static boolean lower(TSBInteger a, int b)
  {
    return a.value < b;
  }

  public static boolean lower_or_equal(TSBInteger a, TSBInteger b)
  {
    return b.value >= a.value;
  }

  public static boolean lower_or_equal(TSBInteger a, int b)
  {
    return a.value <= b;
  }

  public static TSBInteger plus(TSBInteger a, TSBInteger b)
  {
    TSBInteger $result = new TSBInteger();
    // int addition wraps without error: Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
    $result.value = a.value + b.value;
    return $result;
  }

  public static TSBInteger plus(TSBInteger a, int b)
  {
    TSBInteger $result = new TSBInteger();
    $result.value = a.value + b;
    return $result;
  }

  public static TSBInteger plus(int a, TSBInteger b)
  {
    TSBInteger $result = new TSBInteger();
    $result.value = a + b.value;
    return $result;
  }

  public static TSBInteger minus(TSBInteger a, TSBInteger b)
  {
    TSBInteger $result = new TSBInteger();
    $result.value = a.value - b.value;
    return $result;
  }

  public static TSBInteger minus(TSBInteger a, int b)
  {
    TSBInteger $result = new TSBInteger();
    $result.value = a.value - b;
    return $result;
  }

  public static TSBInteger minus(int a, TSBInteger b)
  {
    TSBInteger $result = new TSBInteger();
    $result.value = a - b.value;
    return $result;
  }

  public static TSBInteger star(TSBInteger a, TSBInteger b)
  {
    TSBInteger $result = new TSBInteger();
    // An overflowing product keeps only its low 32 bits, e.g. 65536 times 65536 yields 0.
    $result.value = a.value * b.value;
    return $result;
  }

  public static TSBInteger star(TSBInteger a, int b)
  {
    TSBInteger $result = new TSBInteger();
    $result.value = a.value * b;
    return $result;
  }

  public static TSBInteger star(int a, TSBInteger b)
  {
    TSBInteger $result = new TSBInteger();
    $result.value = a * b.value;
    return $result;
  }

  public static TSBInteger shl(TSBInteger a, int b)
  {
    TSBInteger $result = new TSBInteger();
    // Java uses only the low five bits of b, so a shift by 33 acts as a shift by 1.
    $result.value = a.value << b;
    return $result;
  }

  public static TSBInteger shr(TSBInteger a, int b)
  {
    TSBInteger $result = new TSBInteger();
    // The unsigned shift fills with zeros, so -8 shifted by 1 gives 2147483644 rather than -4.
    $result.value = a.value >>> b;
    return $result;
  }

  public static TSBInteger and(TSBInteger a, int b)
  {
    TSBInteger $result = new TSBInteger();
    $result.value = a.value & b;
    return $result;
  }

  public final void fpcDeepCopy(FpcBaseRecordType dest)
  {
    // dest must be a non-null TSBInteger, or the cast throws ClassCastException.
    TSBInteger dest2 = (TSBInteger) dest;
    dest2.value = this.value;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static
  {
    // Runs once when the class loads; the helper it calls has an empty body.
    fpc_init_typed_consts_helper();
  }
}
