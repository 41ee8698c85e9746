/*
 * Compatibility stub: setDisabled ignores its value, and isDisabled always returns false.
 */
package app.signing;

public class LegacyCompat {
  public boolean legacyFlag;

  public static void setDisabled(boolean value)
  {
  }

  public static boolean isDisabled()
  {
    return false;
  }
}
