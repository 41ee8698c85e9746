/*
 * Adapts a list of AuthMethodSetting objects into KMIPObject values: wrap builds a KMIPObject
 * around each stored element, and unwrap stores that KMIPObject's own delegate. addAll inserts
 * clones of the given objects, and clone produces a list of cloned delegates with the same
 * read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.AuthMethodSetting;
import app.signing.AuthMethodSettingList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class KMIPObjectList extends WrapperList implements Cloneable {

  @Override
  protected Object wrap(Object arg) {
    return wrapObject((AuthMethodSetting)arg);
  }

  @Override
  protected Object unwrap(Object arg) {
    return unwrapObject((KMIPObject)arg);
  }

  // package-protected constructor
  KMIPObjectList(List base, boolean readOnly) {
    super(base, readOnly);
  }

  public KMIPObjectList() {
    super(new AuthMethodSettingList(), false);
  }

  protected KMIPObject wrapObject(AuthMethodSetting obj) {
    return new KMIPObject(obj);
  }

  protected AuthMethodSetting unwrapObject(KMIPObject obj) {
    return obj.getDelegate();
  }

  public KMIPObject item(int index) {
    return (KMIPObject)get(index);
  }

  public boolean addAll(Collection arg) {
    return addAll(size(), arg);
  }

  /**
   * Rejects changes on a read-only list before reading arg. The result is true exactly when arg is
   * non-empty; a KMIPObject whose clone is refused goes in as given, and the counter keeps
   * positions consecutive, e.g. pos 0 with three items fills 0, 1 and 2.
   */
  public boolean addAll(int pos, Collection arg) {
    if(readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    Iterator elements = arg.iterator();
    boolean result = elements.hasNext();
    int bound = 0;
    while(elements.hasNext()) {
      Object next = elements.next();
      try {
        Object p = ((KMIPObject)next).clone();
        add(pos + bound++, (KMIPObject)p);
      } catch(CloneNotSupportedException ex) {
        add(pos + bound++, next);
      }
    }
    return result;
  }

  public int size() {
    return super.size();
  }

  /**
   * Each delegate is cloned into a Vector, which becomes the new list's backing store.
   */
  public Object clone() throws CloneNotSupportedException {
    Vector base = new Vector();
    for(int i = 0; i < size(); i++) {
      base.add(unwrapObject(item(i)).clone());
    }
    return new KMIPObjectList(base, readOnly);
  }

}
