/*
 * Presents a list of SamlSessionData objects as SAMLRedirectBinding wrappers. The backing list
 * holds internal objects; wrap puts a wrapper around each one, and unwrap returns a wrapper's
 * inner object through getInner. addAll inserts clones of the given wrappers, and clone copies
 * each inner object into a new list with the same read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SamlSessionData;
import app.signing.SamlSessionSettings;

/**
 * An implementation of List interface that wraps a typesafe list of the
 * corresponding ObnoRix type.
 */

public final class SAMLRedirectBindingList extends WrapperList implements Cloneable {

  @Override
  protected Object wrap(Object internal) {
    return fromInternal((SamlSessionData) internal);
  }

  @Override
  protected Object unwrap(Object wrapper) {
    return toInternal((SAMLRedirectBinding) wrapper);
  }

  SAMLRedirectBindingList(java.util.List list, boolean readOnly) {
    super(list, readOnly);
  }

  public SAMLRedirectBindingList() {
    // Starts writable, backed by a new SamlSessionSettings.
    super(new SamlSessionSettings(), false);
  }

  protected SAMLRedirectBinding fromInternal(SamlSessionData internal) {
    return new SAMLRedirectBinding(internal);
  }

  protected SamlSessionData toInternal(SAMLRedirectBinding wrapper) {
    return wrapper.getInner();
  }

  public SAMLRedirectBinding item(int index) {
    return (SAMLRedirectBinding) this.get(index);
  }

  public boolean addAll(java.util.Collection newItems) {
    return addAll(this.size(), newItems);
  }

  public boolean addAll(int index, java.util.Collection newItems) {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    java.util.Iterator it = newItems.iterator();
    // Reports true for any non-empty collection, since each element is inserted; false when there
    // is nothing to add.
    boolean result = it.hasNext();
    int i = index;
    while (it.hasNext()) {
      Object next = it.next();
      try {
        // Inserts a clone at i and moves on, so e.g. index 3 with [a, b] fills 3 and 4; an element
        // that is not a SAMLRedirectBinding fails the cast with ClassCastException.
        add(i, (SAMLRedirectBinding) ((SAMLRedirectBinding) next).clone());
      } catch (CloneNotSupportedException ce) {
        add(i, next);
      }
      i++;
    }
    return result;
  }

  public int size() {
    return super.size();
  }

  public Object clone() throws CloneNotSupportedException {
    java.util.List elements = new java.util.Vector();

    for (int i = 0; i < this.size(); i++) {
      // Each element's inner object is cloned, so the new list is independent of this one.
      elements.add(toInternal((SAMLRedirectBinding) this.get(i)).clone());
    }
    return new SAMLRedirectBindingList(elements, readOnly);
  }

}
