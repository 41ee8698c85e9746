/*
 * Carries two boolean flags, Cancel and Skip, that file-operation event handlers can set.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElFileOperationEventParams extends TObject {
   public boolean Cancel;
   public boolean Skip;

   static {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }
}
