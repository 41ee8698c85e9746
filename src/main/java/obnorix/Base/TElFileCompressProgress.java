/*
 * Holds an LZMA progress callback together with the unpacked size for compression progress
 * reporting.
 */
package obnorix.Base;

public class TElFileCompressProgress extends ICompressProgress {
   public TSBLzmaProgressFunc progress = new TSBLzmaProgressFunc();
   public long unpackedSize;

   static {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }
}
