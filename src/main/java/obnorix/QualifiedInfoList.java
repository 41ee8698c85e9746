/*
 * Exposes a list of TslState handles as QualifiedInfo objects. WrapperList calls wrap on each read
 * and unwrap on each write, so the backing list holds only handles.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.TslState;
import app.signing.TslStateList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class QualifiedInfoList extends WrapperList implements Cloneable {

  /**
   * These generic hooks only cast the element and call the typed overloads below.
   */
  @Override
  protected Object wrap(Object o) {
    return wrap((TslState) o);
  }
  
  @Override
  protected Object unwrap(Object o) {
    return unwrap((QualifiedInfo) o);
  }
  
  
  QualifiedInfoList(List list, boolean isReadOnly) {
    super(list, isReadOnly);
  }
  
  
  public QualifiedInfoList() {
    // A new public list is writable and starts with an empty TslStateList.
    super(new TslStateList(), false);
  }
  
  protected QualifiedInfo wrap(TslState o) {
    return new QualifiedInfo(o);
  }
  
  protected TslState unwrap(QualifiedInfo o) {
    return o.getHandle();
  }
  
  
  public QualifiedInfo item(int index) {
    return (QualifiedInfo) get(index);
  }
  
  
  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }
  
  public boolean addAll(int index, Collection c) {
    if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    
    Iterator it = c.iterator();
    // Returns true whenever c has at least one element, whether or not each add succeeded.
    boolean r = it.hasNext();
    while (it.hasNext()) {
      Object o = it.next();
      try {
        // Each element is cloned before insertion, so the list never shares a handle with the
        // caller; if cloning is refused, the original is added.
        QualifiedInfo e = (QualifiedInfo) ((QualifiedInfo) o).clone();
        add(index++, e);
      }
      catch (CloneNotSupportedException e) {
        add(index++, o);
      }
    }
    return r;
  }
  
  public int size() {
    return super.size();
  }
  
  /**
   * Copies every handle, not just the wrappers, and keeps the read-only setting in the copy.
   */
  public Object clone() throws CloneNotSupportedException {
    Vector v = new Vector();
    for (int i = 0; i < size(); i++)
      v.add(unwrap((QualifiedInfo) get(i)).clone());
    return new QualifiedInfoList(v, readOnly);
  }
  
}
