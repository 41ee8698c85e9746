/*
 * Holds TimestampInfo objects as views over a list of TspTokenInfo cores, converting entries
 * through the wrap and unwrap overloads when they are read or stored. A new list starts from an
 * empty, writable TspTokenInfoList, while the package constructor adopts a given core list and
 * read-only flag. addAll inserts a clone of each incoming entry, in the collection's order. clone
 * builds a list of cloned cores with the same read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.TspTokenInfo;
import app.signing.TspTokenInfoList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class TimestampInfoList 
  extends WrapperList
  implements  Cloneable
{

  @Override
  protected Object wrap(Object element) {
    // Casting to TspTokenInfo selects the typed overload; an element of another type throws
    // ClassCastException.
    return wrap((
TspTokenInfo)
element);
  }

  @Override
  protected Object unwrap(Object element) {
    return unwrap((
TimestampInfo)
element);
  }

  /**
   * Adopts the caller's core list without copying it; readOnly blocks bulk adds.
   */
  TimestampInfoList(List core, boolean readOnly) {
    super(core, readOnly);
  }

  public TimestampInfoList()
  {
    super(
      new 
  TspTokenInfoList(),
      false);
  }

  protected 
TimestampInfo wrap(
    
TspTokenInfo core) {
    return new TimestampInfo(core);
  }

  protected 
TspTokenInfo unwrap(
    
TimestampInfo value) {
    return value.getCore();
  }


  public 
TimestampInfo item(
    int i) 
  {
    return (
TimestampInfo)
      super.get(i);
  }

  
  @Override
  public boolean addAll(Collection c)
  {
    // Delegates with index size(), so elements are appended at the end.
    return addAll(size(), c);
  }

  @Override
  public boolean addAll(int index, 
    Collection c)
  {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator iterator = c.iterator();
    
    // Reports whether c was non-empty, not whether any insert changed the list.
    boolean result = iterator.hasNext();
    
    while (iterator.hasNext()) {
      
      // The post-increment gives each element its own slot: three elements added at index 0 go to
      // 0, 1 and 2.
      int index1 = index++;
      
      Object element = iterator.next();
      // Try to add cloned element
      try {
        
        add(index1, (
TimestampInfo)((
TimestampInfo)element).clone());
      
      // If cloning fails, add the element as is
      } catch (CloneNotSupportedException e) {
        
        // This fallback stores the caller's own object, so later changes to it show up in this
        // list.
        add(index1, element);
      }
    }
    
    return result;
  }


@Override
public int size()
{
  return super.size();
}



  
  @Override
  public Object clone() throws 
    CloneNotSupportedException
  {
    Vector result = new Vector();
    
    // Each entry is unwrapped and its core cloned, so the new list holds separate cores.
    for (int i = 0; i < size(); i++)
      result.add(unwrap((
        TimestampInfo)get(i)).clone());
    
    return new TimestampInfoList(result, readOnly);
  }

}
