/*
 * Seekable LZMA input stream whose read callback is held in the FileRead function field.
 */
package obnorix.Base;

public class TElFileInStream extends ISeekInStream {
   public TSBLzmaInputFunc FileRead = new TSBLzmaInputFunc();

   static {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }
}
