/*
 * Sequential LZMA output stream whose write callback is held in the FileWrite function field.
 */
package obnorix.Base;

public class TElFileOutStream extends ISeqOutStream {
   public TSBLzmaOutputFunc FileWrite = new TSBLzmaOutputFunc();

   static {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }
}
