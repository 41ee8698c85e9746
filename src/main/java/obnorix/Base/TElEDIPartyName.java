/*
 * Holds two strings, a name assigner and a party name, with plain getters and setters that do no
 * checks; both are null until set.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElEDIPartyName extends TObject
{

  String FNameAssigner;
  String FPartyName;

  public String getNameAssigner()
  {
    return FNameAssigner;
  }

  public String getPartyName()
  {
    return FPartyName;
  }

  public void setNameAssigner(String value)
  {
    FNameAssigner = value;
  }

  public void setPartyName(String value)
  {
    FPartyName = value;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  };
}
