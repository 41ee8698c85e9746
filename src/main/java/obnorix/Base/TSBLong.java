/*
 * Wraps a Java long in a mutable record, with the same comparison and arithmetic helpers as the
 * int wrapper but no shift or mask helpers. Each arithmetic helper builds a new instance and
 * leaves its operands unchanged, comparisons yield plain booleans, and fpcDeepCopy copies the
 * value into another record of this type.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBLong extends FpcBaseRecordType
{
  /**
   * Public and writable; no helper aliases it, because each result is a new object.
   */
  public long value;

  public static TSBLong assign(long a)
  {
    TSBLong $result = new TSBLong();
    $result.value = a;
    return $result;
  }

  /**
   * Unwrapping a null record throws NullPointerException.
   */
  public static long assign(TSBLong a)
  {
    return a.value;
  }

  public static boolean equal(TSBLong a, TSBLong b)
  {
    return b.value == a.value;
  }

  public static boolean not_equal(TSBLong a, TSBLong b)
  {
    return b.value != a.value;
  }

  public static boolean equal(TSBLong a, long b)
  {
    return a.value == b;
  }

  public static boolean not_equal(TSBLong a, long b)
  {
    return a.value != b;
  }

  public static boolean greater(TSBLong a, TSBLong b)
  {
    // The operand order is reversed, but the meaning is the same as a.value > b.value.
    return b.value < a.value;
  }

  public static boolean greater(TSBLong a, long b)
  {
    return a.value > b;
  }

  public static boolean greater_or_equal(TSBLong a, TSBLong b)
  {
    return b.value <= a.value;
  }

  public static boolean greater_or_equal(TSBLong a, long b)
  {
    return a.value >= b;
  }

  public static boolean lower(TSBLong a, TSBLong b)
  {
    return b.value > a.value;
  }

  public static boolean lower(TSBLong a, long b)
  {
    return a.value < b;
  }

  public static boolean lower_or_equal(TSBLong a, TSBLong b)
  {
    return b.value >= a.value;
  }

  public static boolean lower_or_equal(TSBLong a, long b)
  {
    return a.value <= b;
  }

  public static TSBLong plus(TSBLong a, TSBLong b)
  {
    TSBLong $result = new TSBLong();
    // long addition wraps on overflow: Long.MAX_VALUE plus 1 yields Long.MIN_VALUE with no
    // exception.
    $result.value = a.value + b.value;
    return $result;
  }

  public static TSBLong plus(TSBLong a, long b)
  {
    TSBLong $result = new TSBLong();
    $result.value = a.value + b;
    return $result;
  }

  public static TSBLong plus(long a, TSBLong b)
  {
    TSBLong $result = new TSBLong();
    $result.value = a + b.value;
    return $result;
  }

  public static TSBLong minus(TSBLong a, TSBLong b)
  {
    TSBLong $result = new TSBLong();
    $result.value = a.value - b.value;
    return $result;
  }

  public static TSBLong minus(TSBLong a, long b)
  {
    TSBLong $result = new TSBLong();
    $result.value = a.value - b;
    return $result;
  }

  public static TSBLong minus(long a, TSBLong b)
  {
    TSBLong $result = new TSBLong();
    $result.value = a - b.value;
    return $result;
  }

  public static TSBLong star(TSBLong a, TSBLong b)
  {
    TSBLong $result = new TSBLong();
    // Only the low 64 bits of an overflowing product are kept.
    $result.value = a.value * b.value;
    return $result;
  }

  public static TSBLong star(TSBLong a, long b)
  {
    TSBLong $result = new TSBLong();
    $result.value = a.value * b;
    return $result;
  }

  public static TSBLong star(long a, TSBLong b)
  {
    TSBLong $result = new TSBLong();
    $result.value = a * b.value;
    return $result;
  }

  public final void fpcDeepCopy(FpcBaseRecordType dest)
  {
    // dest must be a non-null TSBLong, or the cast throws ClassCastException.
    TSBLong dest2 = (TSBLong) dest;
    dest2.value = this.value;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static
  {
    // Calls the empty helper once, when the class loads.
    fpc_init_typed_consts_helper();
  }
}
