/*
 * Presents a list of internal SamlLogoutRequest objects as SAMLLogoutRequest wrappers. Elements
 * are stored in internal form: wrap builds a new wrapper around each one, and unwrap, through
 * toInternal, turns a wrapper back into its internal object. addAll stores clones of the given
 * wrappers, and clone copies every internal element into a new list that keeps the read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SamlLogoutRequest;
import app.signing.SamlLogoutRequestItem;

/**
 * An implementation of List interface that wraps a typesafe list of the
 * corresponding ObnoRix type.
 */

public final class SAMLLogoutRequestList extends WrapperList implements Cloneable {

  @Override
  protected Object wrap(Object internal) {
    return fromInternal((SamlLogoutRequest) internal);
  }

  @Override
  protected Object unwrap(Object wrapper) {
    return toInternal((SAMLLogoutRequest) wrapper);
  }

  /**
   * Package-private; clone passes a Vector of internal SamlLogoutRequest copies here, not
   * wrappers.
   */
  SAMLLogoutRequestList(java.util.List list, boolean readOnly) {
    super(list, readOnly);
  }

  public SAMLLogoutRequestList() {
    // Public lists start writable, backed by a new SamlLogoutRequestItem.
    super(new SamlLogoutRequestItem(), false);
  }

  protected SAMLLogoutRequest fromInternal(SamlLogoutRequest internal) {
    return new SAMLLogoutRequest(internal);
  }

  protected SamlLogoutRequest toInternal(SAMLLogoutRequest wrapper) {
    return wrapper.unwrap();
  }

  public SAMLLogoutRequest item(int index) {
    return (SAMLLogoutRequest) this.get(index);
  }

  public boolean addAll(java.util.Collection newItems) {
    return addAll(this.size(), newItems);
  }

  public boolean addAll(int index, java.util.Collection newItems) {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    java.util.Iterator it = newItems.iterator();
    // True whenever the collection has at least one element, since each one is inserted; an empty
    // collection returns false and leaves the list unchanged.
    boolean result = it.hasNext();
    int i = index;
    while (it.hasNext()) {
      Object next = it.next();
      try {
        // Inserts at consecutive positions to keep the collection's order, e.g. index 2 with [a,
        // b] puts a copy of a at 2 and a copy of b at 3; an element that is not a
        // SAMLLogoutRequest fails the cast with ClassCastException.
        add(i, (SAMLLogoutRequest) ((SAMLLogoutRequest) next).clone());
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
      // Each element is turned into its internal object and that object is cloned, so the new list
      // holds copies rather than this list's elements.
      elements.add(toInternal((SAMLLogoutRequest) this.get(i)).clone());
    }
    return new SAMLLogoutRequestList(elements, readOnly);
  }

}
