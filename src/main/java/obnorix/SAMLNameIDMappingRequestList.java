/*
 * Presents a list of SamlNameIdMappingRequest objects as SAMLNameIDMappingRequest wrappers.
 * Elements are stored in internal form, and wrap and unwrap convert in each direction through
 * fromInternal and toInternal. addAll inserts clones of the given wrappers at consecutive
 * positions, and clone copies every internal element into a new list that keeps the read-only
 * flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SamlNameIdMappingRequest;
import app.signing.SamlNameIdMappingRequestItem;

/**
 * An implementation of List interface that wraps a typesafe list of the
 * corresponding ObnoRix type.
 */

public final class SAMLNameIDMappingRequestList extends WrapperList implements Cloneable {

  @Override
  protected Object wrap(Object internal) {
    return fromInternal((SamlNameIdMappingRequest) internal);
  }

  @Override
  protected Object unwrap(Object wrapper) {
    return toInternal((SAMLNameIDMappingRequest) wrapper);
  }

  /**
   * Package-private; the list passed in holds internal objects, as clone supplies them.
   */
  SAMLNameIDMappingRequestList(java.util.List list, boolean readOnly) {
    super(list, readOnly);
  }

  public SAMLNameIDMappingRequestList() {
    // Starts writable, backed by a new SamlNameIdMappingRequestItem.
    super(new SamlNameIdMappingRequestItem(), false);
  }

  protected SAMLNameIDMappingRequest fromInternal(SamlNameIdMappingRequest internal) {
    return new SAMLNameIDMappingRequest(internal);
  }

  protected SamlNameIdMappingRequest toInternal(SAMLNameIDMappingRequest wrapper) {
    return wrapper.getInner();
  }

  public SAMLNameIDMappingRequest item(int index) {
    return (SAMLNameIDMappingRequest) this.get(index);
  }

  public boolean addAll(java.util.Collection newItems) {
    return addAll(this.size(), newItems);
  }

  public boolean addAll(int index, java.util.Collection newItems) {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    java.util.Iterator it = newItems.iterator();
    // Reports true whenever there is at least one element to add; an empty collection gives false
    // and leaves the list as it was.
    boolean result = it.hasNext();
    int i = index;
    while (it.hasNext()) {
      Object next = it.next();
      try {
        // Stores a clone at position i, then i advances, so order is kept; e.g. index 1 with [x,
        // y] places copies at 1 and 2. A non-matching element fails the cast with
        // ClassCastException.
        add(i, (SAMLNameIDMappingRequest) ((SAMLNameIDMappingRequest) next).clone());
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
      // Deep copy: each element's inner object is cloned before it goes into the new Vector.
      elements.add(toInternal((SAMLNameIDMappingRequest) this.get(i)).clone());
    }
    return new SAMLNameIDMappingRequestList(elements, readOnly);
  }

}
