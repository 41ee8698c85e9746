/*
 * Keeps an ordered list of principals that it owns. Only same-package code can add items, and
 * clear or Destroy frees each one.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
* List of WebDAV principals.  
*/
public class TElWebDAVPrincipalList extends TObject
{
  protected ArrayList FList;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  @Override
  public void Destroy()
  {
    // clear runs first so that the principals are freed along with the list that holds them.
    clear();
    {
      Object[] holder = {FList};
      SBUtils.freeAndNil(holder);
      FList = (ArrayList)(holder[0]);
    }
    super.Destroy();
  }
  
  protected final void add(TElWebDAVPrincipal value) 
  {
    FList.add_2(value);
  }
  
  /**
  * Returns the principal at a specific list position.  
  */
  public final TElWebDAVPrincipal getObject(int index) 
  {
    return (TElWebDAVPrincipal) FList.getItem(index);
  }
  
  /**
  * Returns the number of list items.  
  */
  public final int getCount() 
  {
    return FList.getCount();
  }
  
  /**
  * Clears the objects in the list.  
  */
  public final void clear() 
  {
    TElWebDAVPrincipal principal;
    int i;
    // On an empty list, last is -1 and the loop does not run.
    int last = FList.getCount() - 1;
    for (i = 0; i <= last; i++)
    {
      {
        Object[] holder = {((TElWebDAVPrincipal)FList.getItem(i))};
        SBUtils.freeAndNil(holder);
        principal = (TElWebDAVPrincipal)(holder[0]);
      }
    }
    FList.clear();
  }
  
  public TElWebDAVPrincipalList() 
  {
    super();
    FList = new ArrayList();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
}
