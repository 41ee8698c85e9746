/*
 * Holds an int FCurrent and a list of VFS entry information, each with plain accessors, and frees
 * the list when destroyed.
 */
package obnorix.SFTPServer;

import obnorix.Base.SBUtils;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBBaseObject;

public class TElSimpleSSHsftpSearchRec extends TSBBaseObject
{

  static {
    fpc_init_typed_consts_helper();
  }
  protected int FCurrent;

  protected TElVFSEntryInformationList FInfoList;

  public TElSimpleSSHsftpSearchRec()
  {
    super();
  }

  
  /**
   * Because Destroy frees FInfoList, a list passed to setInfoList becomes this record's to
   * release. setInfoList itself does not free a list it replaces.
   */
  public void Destroy()
  {
    Object[] ap;
    {ap = new Object[] {this.FInfoList}; SBUtils.freeAndNil(ap); this.FInfoList = (TElVFSEntryInformationList) ap[0];}
    super.Destroy();
  }

  public static void fpc_init_typed_consts_helper() {}

  
  public int getCurrent()
  {
    return this.FCurrent;
  }

  
  public TElVFSEntryInformationList getInfoList()
  {
    return this.FInfoList;
  }

  
  public void setCurrent(int newValue)
  {
    this.FCurrent = newValue;
  }

  
  public void setInfoList(TElVFSEntryInformationList newValue)
  {
    this.FInfoList = newValue;
  }
}
