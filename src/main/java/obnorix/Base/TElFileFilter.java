/*
 * A java.io.FileFilter that accepts only directories.
 */
package obnorix.Base;

import java.io.File;
import java.io.FileFilter;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElFileFilter extends TObject implements FileFilter {
   static {
      fpc_init_typed_consts_helper();
   }

   @Override
   public final boolean accept(File file) {
      // A directory is accepted only if its name is neither "." nor "..", so these navigation
      // entries are left out.
      return file.isDirectory() && system.fpc_unicodestr_compare_equal(file.getName(), ".") != 0 && system.fpc_unicodestr_compare_equal(file.getName(), "..") != 0;
   }

   public TElFileFilter() {
   }

   public static void fpc_init_typed_consts_helper() {
   }
}
