/*
 * Wraps any Java object reference in a mutable record, with helpers to build it, to compare it and
 * to copy it into another record.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.TObject;

public final class TSBObject extends FpcBaseRecordType
{
  public Object value;

  public static TSBObject assign(Object a)
  {
    TSBObject $result = new TSBObject();
    $result.value = a;
    return $result;
  }

  /**
   * Does the same as the Object overload; Java picks this one when the argument's static type is
   * TObject.
   */
  public static TSBObject assign(TObject a)
  {
    TSBObject $result = new TSBObject();
    $result.value = a;
    return $result;
  }

  public static boolean equal(TSBObject a, TSBObject b)
  {
    // Compares references with ==, not equals(), so two distinct objects with equal contents are
    // unequal.
    return b.value == a.value;
  }

  public static boolean not_equal(TSBObject a, TSBObject b)
  {
    return b.value != a.value;
  }

  public static boolean equal(TSBObject a, Object b)
  {
    return a.value == b;
  }

  public static boolean not_equal(TSBObject a, Object b)
  {
    return a.value != b;
  }

  public final void fpcDeepCopy(FpcBaseRecordType dest)
  {
    TSBObject dest2 = (TSBObject) dest;
    // Copies only the reference, so both records then point to the same object.
    dest2.value = this.value;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
