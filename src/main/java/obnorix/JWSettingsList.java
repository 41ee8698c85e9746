/*
 * Presents a list of JsonKeyInfo objects as JWSettings, wrapping each element on read and
 * unwrapping it on write through the wrap and unwrap hooks of WrapperList. Elements added through
 * addAll are cloned first, and clone copies every delegate into a new list that keeps the
 * read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.JsonKeyInfo;
import app.signing.JsonKeyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class JWSettingsList extends WrapperList implements Cloneable {

  @Override
  protected Object wrap(Object arg) {
    return wrapSettings((JsonKeyInfo)arg);
  }

  @Override
  protected Object unwrap(Object arg) {
    return unwrapSettings((JWSettings)arg);
  }

  // package-protected constructor
  JWSettingsList(List base, boolean readOnly) {
    super(base, readOnly);
  }

  public JWSettingsList() {
    super(new JsonKeyList(), false);
  }

  protected JWSettings wrapSettings(JsonKeyInfo obj) {
    return new JWSettings(obj);
  }

  protected JsonKeyInfo unwrapSettings(JWSettings obj) {
    return obj.getDelegate();
  }

  public JWSettings item(int index) {
    return (JWSettings)get(index);
  }

  public boolean addAll(Collection arg) {
    return addAll(size(), arg);
  }

  /**
   * Returns true whenever arg has at least one element. Items go to consecutive positions, e.g.
   * pos 2 with two items fills 2 and 3; an item whose clone is refused is inserted as given, and a
   * non-JWSettings item fails the cast.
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
        Object p = ((JWSettings)next).clone();
        add(pos + bound++, (JWSettings)p);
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
   * The copy holds clones of the delegates rather than the same delegate objects.
   */
  public Object clone() throws CloneNotSupportedException {
    Vector base = new Vector();
    for(int i = 0; i < size(); i++) {
      base.add(unwrapSettings(item(i)).clone());
    }
    return new JWSettingsList(base, readOnly);
  }

}
