/*
 * Adds no members to TElSAMLElement beyond an empty static initialiser helper.
 */
package obnorix.SAMLCommon;

public class TElSAMLConditionAbstractType extends TElSAMLElement
{

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
