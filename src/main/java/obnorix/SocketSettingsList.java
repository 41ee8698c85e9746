/*
 * Typed list of SocketSettings over a list of ConnectionOptions: wrap and unwrap convert elements
 * between the two forms, while storage and the readOnly flag come from WrapperList. Bulk adds and
 * clone copy each element.
 */
package obnorix;

import app.signing.ConnectionOptions;
import app.signing.ConnectionOptionsList;
import licensing.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SocketSettingsList extends WrapperList implements Cloneable {
  @Override
  protected Object wrap(Object object) {
    return wrap((ConnectionOptions)object);
  }
  @Override
  protected Object unwrap(Object object) {
    return unwrap((SocketSettings)object);
  }
  SocketSettingsList(List container, boolean readOnly) {
    super(container, readOnly);
  }
  public SocketSettingsList() {
    super(new ConnectionOptionsList(), false);
  }
  protected SocketSettings wrap(ConnectionOptions settings) {
    return new SocketSettings(settings);
  }
  protected ConnectionOptions unwrap(SocketSettings settings) {
    return settings.getNativeSettings();
  }
  public SocketSettings item(int index) {
    return (SocketSettings)get(index);
  }
  @Override
  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }
  @Override
  public boolean addAll(int index, Collection c) {
    // Checked before the loop, so a read-only list rejects the call even when c is empty.
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    Iterator it = c.iterator();
    // True only when c has at least one element; adding an empty collection returns false and
    // changes nothing.
    boolean result = it.hasNext();
    // index advances with each insert so elements keep their order: adding [a, b] at 2 puts copies
    // at positions 2 and 3. Each element must be a SocketSettings, or the cast throws
    // ClassCastException.
    for (; it.hasNext(); index++) {
      Object next = it.next();
      try {
        add(index, (SocketSettings)((SocketSettings)next).clone());
      }
      catch (CloneNotSupportedException e) {
        // Falls back to inserting the caller's own object when it cannot be cloned.
        add(index, next);
      }
    }
    return result;
  }
  @Override
  public int size() {
    return super.size();
  }
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Builds the new list from each element's cloned options rather than the same instances, and
    // carries over this list's readOnly setting.
    Vector list = new Vector();
    for (int i = 0; i < size(); i++)
      list.add(unwrap((SocketSettings)get(i)).clone());
    return new SocketSettingsList(list, readOnly);
  }
}
