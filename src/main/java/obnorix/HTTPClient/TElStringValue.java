/*
 * Holds one string value as a TSBBaseObject with get and set accessors. Destroy hands the string
 * to SBUtils.releaseString and stores back whatever that call leaves in its array.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElStringValue extends TSBBaseObject {
  String FValue;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElStringValue(String AValue) {
    super();
    FValue = AValue;
  }

  @Override
  public void Destroy() {
    String[] FValue_ = new String[1];
    system.fpc_initialize_array_unicodestring(FValue_, 0);
    FValue_[0] = FValue;
    SBUtils.releaseString(FValue_);
    FValue = FValue_[0];
  }

  public TElStringValue() {
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public String getValue() {
    return FValue;
  }

  public void setValue(String Value) {
    FValue = Value;
  }

}
