/*
 * Declares a final class with only an empty public constructor.
 */
package obnorix.KMIPCommon;

public final class KMIPBBoxCommonJava
{
  public KMIPBBoxCommonJava()
  {
  }
}
