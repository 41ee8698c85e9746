/*
 * Holds the creation, last access and modification times of a file as three public Date fields.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElVFSFileTimes extends TObject
{
  public Date CreationTime;
  public Date LastAccessTime;
  public Date ModificationTime;

  static
  {
    fpc_init_typed_consts_helper();
  }

  
  public static void fpc_init_typed_consts_helper()
  {
  }

}
