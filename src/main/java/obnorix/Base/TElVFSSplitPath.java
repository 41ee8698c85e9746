/*
 * Holds a path split into a directory name and a file name, plus the separator character, as
 * public fields.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElVFSSplitPath extends TObject
{
  public String DirName;

  
  public String FileName;

  
  public char PathSeparator;

  static
  {
    fpc_init_typed_consts_helper();
  }

  
  public static void fpc_init_typed_consts_helper()
  {
  }

}
