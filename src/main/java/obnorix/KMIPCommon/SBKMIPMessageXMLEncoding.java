/*
 * Final class with no fields or methods beyond an empty constructor.
 */
package obnorix.KMIPCommon;

public final class SBKMIPMessageXMLEncoding
{

  public SBKMIPMessageXMLEncoding()
  {
  }

}
