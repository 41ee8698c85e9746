/*
 * Keeps entry information objects in insertion order: add appends, remove deletes by index and
 * getItem casts back; Destroy frees the underlying list.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElVFSEntryInformationList extends TObject
{
  protected ArrayList FList = new ArrayList();

  static
  {
    fpc_init_typed_consts_helper();
  }

  
  public void Destroy()
  {
    Object[] refFList = { FList };
    SBUtils.freeAndNil(refFList);    
    FList = (ArrayList)(refFList[0]);
    super.Destroy();
  }
  
  /**
   * No check for null or duplicate entries is made before appending.
   */
  public final void add(TElVFSEntryInformation entry)
  {
    FList.add_2(entry);
  }
  
  public final void remove(int index)
  {
    FList.removeAt(index);
  }
  
  public final int getCount()
  {
    return FList.getCount();
  }
  
  public final TElVFSEntryInformation getItem(int index)
  {
    return ((TElVFSEntryInformation)(FList.getItem(index)));
  }

  
  public static void fpc_init_typed_consts_helper()
  {
  }

}
