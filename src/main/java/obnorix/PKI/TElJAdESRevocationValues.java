package obnorix.PKI;

/*
  Represents the JAdES Revocation Values.
*/
public class TElJAdESRevocationValues extends TElJAdESCustomRevocationValues
{

  /**
   * The empty helper is run once from the static initializer; this subclass adds no state of its
   * own.
   */
  static
  {
		fpc_init_typed_consts_helper();
  }

	public static void fpc_init_typed_consts_helper()
	{
  }

}
