/*
 * Presents a list of SamlSessionInfo objects as SAMLPOSTBinding wrappers. The backing list holds
 * internal objects; wrap builds a wrapper that shares the stored object, and unwrap returns a
 * wrapper's inner object. addAll inserts clones of the given wrappers, and clone deep-copies the
 * elements into a new list with the same read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SamlSessionInfo;
import app.signing.SamlSessionInfoItem;

/**
 * An implementation of List interface that wraps a typesafe list of the
 * corresponding ObnoRix type.
 */

public final class SAMLPOSTBindingList extends WrapperList implements Cloneable {

  @Override
  protected Object wrap(Object internal) {
    return fromInternal((SamlSessionInfo) internal);
  }

  @Override
  protected Object unwrap(Object wrapper) {
    return toInternal((SAMLPOSTBinding) wrapper);
  }

  SAMLPOSTBindingList(java.util.List list, boolean readOnly) {
    super(list, readOnly);
  }

  public SAMLPOSTBindingList() {
    // Starts writable, backed by a new SamlSessionInfoItem.
    super(new SamlSessionInfoItem(), false);
  }

  protected SAMLPOSTBinding fromInternal(SamlSessionInfo internal) {
    return new SAMLPOSTBinding(internal);
  }

  protected SamlSessionInfo toInternal(SAMLPOSTBinding wrapper) {
    return wrapper.getInner();
  }

  public SAMLPOSTBinding item(int index) {
    return (SAMLPOSTBinding) this.get(index);
  }

  public boolean addAll(java.util.Collection newItems) {
    return addAll(this.size(), newItems);
  }

  public boolean addAll(int index, java.util.Collection newItems) {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    java.util.Iterator it = newItems.iterator();
    // True whenever the collection is non-empty, since every element is added; false for an empty
    // one.
    boolean result = it.hasNext();
    int i = index;
    while (it.hasNext()) {
      Object next = it.next();
      try {
        // Adds a clone at i, keeping the collection's order from index onwards; a
        // non-SAMLPOSTBinding element fails the cast with ClassCastException.
        add(i, (SAMLPOSTBinding) ((SAMLPOSTBinding) next).clone());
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
      // Clones each inner object, so the copy shares no element with this list.
      elements.add(toInternal((SAMLPOSTBinding) this.get(i)).clone());
    }
    return new SAMLPOSTBindingList(elements, readOnly);
  }

}
