/*
 * Adds to the superclass ArrayList a way to remove a given item and hand it back, reporting
 * absence as null.
 */
package obnorix.Base;

import java.util.Collection;

import org.freepascal.rtl.TObject;

public class TSBObjectList extends ArrayList
{
  public final TObject extract(TObject item)
  {
    // A negative index means the item is absent; the list is then left unchanged and null is
    // returned.
    int i = this.indexOf((Object) item);
    if(i < 0)
    {
      item = null;
    }
    else
    {
      // Removes by index, so only the one position that indexOf reported is taken out.
      this.remove(i);
    }

    return item;
  }

  public TSBObjectList()
  {
  }

  public TSBObjectList(int initialCapacity)
  {
    super(initialCapacity);
  }

  public TSBObjectList(Collection c)
  {
    super(c);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
