/*
 * Owns an ordered list of encapsulated PKI data elements and frees them when they leave it. add
 * ignores null. assign rebuilds the list from fresh copies of another list's items. clear and
 * delete call Free on the items they remove. getDecodedCache is a hook for a subclass list whose
 * slots follow the items by index; here it returns null, so no such list is maintained.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLEncapsulatedPKIDataList extends TObject
{
  protected ArrayList FPKIDatas = new ArrayList();

  static
  {
    fpc_init_typed_consts_helper();
  }

  public final void assign(TElXMLEncapsulatedPKIDataList source, short version)
  {
      int i = 0;
      int to__1 = 0;
      TElXMLEncapsulatedPKIData el = null;
      // Current items are freed before the source is copied.
      this.clear();
      to__1 = source.FPKIDatas.getCount() - 1;
      i = 0;
      if (to__1 >= 0)
      {
        do
        {
          // Each copy is a new base-type element with the given version, whatever the source
          // item's class, and takes the source's fields through assign.
          el = new TElXMLEncapsulatedPKIData(version);
          el.assign((TElXMLEncapsulatedPKIData)source.FPKIDatas.getItem(i));
          this.FPKIDatas.add_2(el);
          i++;
        }
        while (to__1 >= i);
      }
  }

  public final int add(TElXMLEncapsulatedPKIData pkidata)
  {
      int result = 0;
      // A null argument returns -1 and leaves the list unchanged; otherwise the result is the
      // index reported by the underlying add.
      result = -1;
      if (pkidata == null)
        return result;
      return this.FPKIDatas.add_2(pkidata);
  }
  
  public void clear()
  {
        int i=0;
          int to__1 = 0;
          // Stops clear when the list field is already null.
          if (this.FPKIDatas == null)
            return;

          to__1 = this.FPKIDatas.getCount() - 1;
          i = 0;

          if (to__1  >= 0)
          {
            do
            {
              ((TElXMLEncapsulatedPKIData)this.FPKIDatas.getItem(i)).Free();
              // Each slot is set to null after its item is freed, and then the list is emptied.
              this.FPKIDatas.setItem(i, null);
              i++;
            }
            while (to__1  >= i);
          }
        this.FPKIDatas.clear();
  }

  /**
   * The decoded objects that a subclass keeps beside the items, one slot an item, or null;
   * delete and insert shift it with the items.
   */
  protected ArrayList getDecodedCache()
  {
      return null;
  }

  public final void delete(int index)
  {
      // Valid indexes run from 0 to getCount() - 1.
      if ((index < 0) || (this.getCount() <= index))
      
      {
        throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Integer.valueOf(index));
      }
      ((TElXMLEncapsulatedPKIData)this.FPKIDatas.getItem(index)).Free();
      this.FPKIDatas.removeAt(index);
      ArrayList cache = getDecodedCache();
      // The cache can be shorter than the item list; only a slot that exists is freed and removed,
      // so later cached objects move down with their items.
      if ((cache != null) && (index < cache.getCount()))
      {
        if (cache.getItem(index) != null)
          ((TObject)cache.getItem(index)).Free();
        cache.removeAt(index);
      }
  }

  @Override
  public void Destroy()
  {
    // Items are freed by clear before the list object itself is released and the field set from
    // the returned slot.
    this.clear();
    Object[] tmpRefParam = new Object[]{this.FPKIDatas};
    SBUtils.freeAndNil(tmpRefParam);
    this.FPKIDatas = (ArrayList)tmpRefParam[0];
    super.Destroy();
  }

  public final int getCount()
  {
      return this.FPKIDatas.getCount();
  }

  public final TElXMLEncapsulatedPKIData getPKIData(int index)
  {
      if ((index < 0) || (this.getCount() <= index))
      {
        throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Integer.valueOf(index));
      }
      return (TElXMLEncapsulatedPKIData)this.FPKIDatas.getItem(index);
  }

  public final void insert(int pos, TElXMLEncapsulatedPKIData pkidata)
  {
    // Bounds are left to the underlying list. A null slot is inserted into the cache only when pos
    // falls inside it, so cached objects after pos stay at their items' indexes.
    this.FPKIDatas.insert(pos, pkidata);
    ArrayList cache = getDecodedCache();
    if ((cache != null) && (pos < cache.getCount()))
      cache.insert(pos, (Object)null);
  } 

  public static void fpc_init_typed_consts_helper()
  {
      return;
  }

  
}
