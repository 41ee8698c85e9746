/*
 * Adds no members of its own; all timestamp handling comes from TElJAdESTimestampContainer.
 */
package obnorix.PKI;

/*
  Represents the JAdES signature-and-references timestamps.
*/
public class TElJAdESSigAndRefsTimestamps extends TElJAdESTimestampContainer
{

  static
  {
		fpc_init_typed_consts_helper();
  }

	public static void fpc_init_typed_consts_helper()
	{
  }

}
