/*
 * Owning list of QualifyingPropertiesReference objects backed by an ArrayList. Items in it are
 * freed by clear, delete and Destroy, and assign fills the list with clones of the source's items.
 * delete and getQualifyingPropertiesReference reject an index outside 0..count-1 with error
 * 724995.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLQualifyingPropertiesReferenceList  extends TObject
{
  protected ArrayList FQualifyingPropertiesRefs;
  /**
   * A null value is not stored and returns -1; otherwise it returns the index that add_2 reports.
   */
  public final int add(TElXMLQualifyingPropertiesReference value)
  {
    int result;
    result = -1;
    if (value == null)
        return result; 
    result = FQualifyingPropertiesRefs.add_2((java.lang.Object)value);
    return result;
  }
  /**
   * Clears first, which frees the current items, then adds a clone of each source item in order.
   */
  public final void assign(TElXMLQualifyingPropertiesReferenceList source)
  {
    int i;
    clear();
    // The do-while starts at -1 and increments before use, so with three items it visits 0, 1 and
    // 2; the outer check skips an empty source.
    if (source.getCount() - 1 >= 0)
    {
      i = -1;
      do
        {
          i++;
          add((TElXMLQualifyingPropertiesReference)((TElXMLQualifyingPropertiesReference)source.FQualifyingPropertiesRefs.getItem(i)).clone_2());
        }
        while (!(source.getCount() - 1 <= i));
    }
  }
  /**
   * Frees each item and nulls its slot before emptying the ArrayList.
   */
  public final void clear()
  {
    int i;
    if (FQualifyingPropertiesRefs.getCount() - 1 >= 0)
    {
      i = -1;
      do
        {
          i++;
          ((TElXMLQualifyingPropertiesReference)FQualifyingPropertiesRefs.getItem(i)).Free();
          FQualifyingPropertiesRefs.setItem(i, null);
        }
        while (!(FQualifyingPropertiesRefs.getCount() - 1 <= i));
    }
    FQualifyingPropertiesRefs.clear();
  }
  /**
   * With three items, index 3 or -1 throws; a valid index frees the item before removing its slot.
   */
  public final void delete(final int index)
  {
    if ((index < 0) || (getCount() <= index))
        throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index); 
    ((TElXMLQualifyingPropertiesReference)FQualifyingPropertiesRefs.getItem(index)).Free();
    FQualifyingPropertiesRefs.removeAt(index);
  }
  /**
   * clear must run first so the items are freed while the list still exists.
   */
  public void Destroy()
  {
    java.lang.Object[] auxVar= new java.lang.Object[1];
    clear();
    auxVar[0] = FQualifyingPropertiesRefs;
    SBUtils.freeAndNil(auxVar);
    FQualifyingPropertiesRefs = (ArrayList) auxVar[0];
    super.Destroy();
  }
  public final int getCount()
  {
    return FQualifyingPropertiesRefs.getCount();
  }
  public final TElXMLQualifyingPropertiesReference getQualifyingPropertiesReference(final int index)
  {
    if ((index < 0) || (getCount() <= index))
        throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index); 
    return (TElXMLQualifyingPropertiesReference)FQualifyingPropertiesRefs.getItem(index);
  }
  /**
   * Passes the item and index straight to the ArrayList, without the null check of add or a bounds
   * check here.
   */
  public final void insert(final int index, final TElXMLQualifyingPropertiesReference newItem)
  {
    FQualifyingPropertiesRefs.insert(index, newItem);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public TElXMLQualifyingPropertiesReferenceList()
  {
    FQualifyingPropertiesRefs = new ArrayList();
  }
  static
  {
    fpc_init_typed_consts_helper();
  }
}
