/*
 * Date-time attribute named "Activation Date" and marked read-only; the Date constructor runs the
 * default setup first, then stores its value through setValue.
 */
package obnorix.KMIPCommon;

import java.util.Date;

public class TElKMIPActivationDateAttribute extends TElKMIPDateTimeAttribute {
   static {
      fpc_init_typed_consts_helper();
   }

   public TElKMIPActivationDateAttribute() {
      FName = "Activation Date";
      FReadOnly = true;
   }

   public TElKMIPActivationDateAttribute(Date ActivationDate) {
      this();
      this.setValue(ActivationDate);
   }

   public static void fpc_init_typed_consts_helper() {
   }
}
