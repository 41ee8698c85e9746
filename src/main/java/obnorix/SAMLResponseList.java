/*
 * Presents a list of SamlStatusResponseData objects as SAMLResponse wrappers. Elements are stored
 * in internal form, and wrap and unwrap convert in each direction. addAll inserts clones of the
 * given wrappers in order, and clone copies every inner object into a new list that keeps the
 * read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SamlStatusResponseData;
import app.signing.SamlStatusResponseSettings;

/**
 * An implementation of List interface that wraps a typesafe list of the
 * corresponding ObnoRix type.
 */

public final class SAMLResponseList extends WrapperList implements Cloneable {

  @Override
  protected Object wrap(Object internal) {
    return fromInternal((SamlStatusResponseData) internal);
  }

  @Override
  protected Object unwrap(Object wrapper) {
    return toInternal((SAMLResponse) wrapper);
  }

  SAMLResponseList(java.util.List list, boolean readOnly) {
    super(list, readOnly);
  }

  public SAMLResponseList() {
    // Starts writable, backed by a new SamlStatusResponseSettings.
    super(new SamlStatusResponseSettings(), false);
  }

  protected SAMLResponse fromInternal(SamlStatusResponseData internal) {
    return new SAMLResponse(internal);
  }

  protected SamlStatusResponseData toInternal(SAMLResponse wrapper) {
    return wrapper.getInner();
  }

  public SAMLResponse item(int index) {
    return (SAMLResponse) this.get(index);
  }

  public boolean addAll(java.util.Collection newItems) {
    return addAll(this.size(), newItems);
  }

  public boolean addAll(int index, java.util.Collection newItems) {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    java.util.Iterator it = newItems.iterator();
    // True for any non-empty collection, because every element is inserted; false for an empty
    // one.
    boolean result = it.hasNext();
    int i = index;
    while (it.hasNext()) {
      Object next = it.next();
      try {
        // A clone is stored at i so that later changes to the caller's SAMLResponse don't reach
        // the list; a non-SAMLResponse element fails the cast.
        add(i, (SAMLResponse) ((SAMLResponse) next).clone());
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
      // Clones each element's inner object before adding it to the Vector.
      elements.add(toInternal((SAMLResponse) this.get(i)).clone());
    }
    return new SAMLResponseList(elements, readOnly);
  }

}
