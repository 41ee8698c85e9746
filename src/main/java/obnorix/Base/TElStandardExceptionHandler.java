/*
 * Returns true only for security, null-pointer, index, arithmetic, non-catchable and license
 * exceptions, and false for every other exception.
 */
package obnorix.Base;

public class TElStandardExceptionHandler extends TElCustomExceptionHandler {
  @Override
  public boolean handleException(Exception e) {
    return (e instanceof SecurityException) || (e instanceof NullPointerException) || (e instanceof IndexOutOfBoundsException) || (e instanceof ArithmeticException) || (e instanceof EElNonCatchableError) || (e instanceof EElLicenseError);
  }

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
