/*
 * Keeps a list of TLSSettings objects on top of a list of SslSettings cores, turning each core
 * into a wrapper on read and back into its core on write through the wrap and unwrap overloads.
 * The public constructor starts from an empty, writable SslBlockSettings. The package constructor
 * takes any core list together with a read-only flag. Bulk adds insert clones of the given
 * settings, and clone copies each core, so the copy keeps this list's read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SslBlockSettings;
import app.signing.SslSettings;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class TLSSettingsList 
  extends WrapperList
  implements  Cloneable
{

  @Override
  protected Object wrap(Object element) {
    // The cast makes Java pick the typed overload below. Without it, the call would resolve to
    // this same method and recurse.
    return wrap((
SslSettings)
element);
  }

  @Override
  protected Object unwrap(Object element) {
    return unwrap((
TLSSettings)
element);
  }

  /**
   * Uses the given core list as is; when readOnly is true, addAll throws
   * UnsupportedOperationException.
   */
  TLSSettingsList(List core, boolean readOnly) {
    super(core, readOnly);
  }

  public TLSSettingsList()
  {
    super(
      new 
  SslBlockSettings(),
      false);
  }

  protected 
TLSSettings wrap(
    
SslSettings core) {
    return new TLSSettings(core);
  }

  protected 
SslSettings unwrap(
    
TLSSettings value) {
    return value.getCore();
  }


  public 
TLSSettings item(
    int i) 
  {
    return (
TLSSettings)
      super.get(i);
  }

  
  @Override
  public boolean addAll(Collection c)
  {
    // Starting at size() appends the whole collection after the current last element.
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
    
    // The result is true exactly when c has at least one element, and it is fixed before anything
    // is inserted.
    boolean result = iterator.hasNext();
    
    while (iterator.hasNext()) {
      
      // Each element takes the next index, so the collection keeps its order: two elements added
      // at index 1 land at 1 and 2.
      int index1 = index++;
      
      Object element = iterator.next();
      // Try to add cloned element
      try {
        
        add(index1, (
TLSSettings)((
TLSSettings)element).clone());
      
      // If cloning fails, add the element as is
      } catch (CloneNotSupportedException e) {
        
        // The uncloned element then shares its core with the caller's object.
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
    
    // Clones the underlying core instead of the wrapper, and builds the new list straight on those
    // cores.
    for (int i = 0; i < size(); i++)
      result.add(unwrap((
        TLSSettings)get(i)).clone());
    
    return new TLSSettingsList(result, readOnly);
  }

}
