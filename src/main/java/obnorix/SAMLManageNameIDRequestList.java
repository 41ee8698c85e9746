/*
 * Presents a list of SamlManageNameIdRequest objects as SAMLManageNameIDRequest wrappers. The
 * backing list holds internal objects, and each wrapper built by fromInternal shares the inner
 * object it was given, so its setters change that stored element. addAll inserts clones of the
 * given wrappers, and clone copies each internal element into a new list with the same read-only
 * flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SamlManageNameIdRequest;
import app.signing.SamlManageNameIdRequestItem;

/**
 * An implementation of List interface that wraps a typesafe list of the
 * corresponding ObnoRix type.
 */

public final class SAMLManageNameIDRequestList extends WrapperList implements Cloneable {

  @Override
  protected Object wrap(Object internal) {
    return fromInternal((SamlManageNameIdRequest) internal);
  }

  @Override
  protected Object unwrap(Object wrapper) {
    return toInternal((SAMLManageNameIDRequest) wrapper);
  }

  /**
   * Package-private; receives internal SamlManageNameIdRequest objects, as clone supplies them.
   */
  SAMLManageNameIDRequestList(java.util.List list, boolean readOnly) {
    super(list, readOnly);
  }

  public SAMLManageNameIDRequestList() {
    // Starts writable, backed by a new SamlManageNameIdRequestItem.
    super(new SamlManageNameIdRequestItem(), false);
  }

  protected SAMLManageNameIDRequest fromInternal(SamlManageNameIdRequest internal) {
    return new SAMLManageNameIDRequest(internal);
  }

  protected SamlManageNameIdRequest toInternal(SAMLManageNameIDRequest wrapper) {
    return wrapper.getInner();
  }

  public SAMLManageNameIDRequest item(int index) {
    return (SAMLManageNameIDRequest) this.get(index);
  }

  public boolean addAll(java.util.Collection newItems) {
    return addAll(this.size(), newItems);
  }

  public boolean addAll(int index, java.util.Collection newItems) {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    java.util.Iterator it = newItems.iterator();
    // True for any non-empty collection, because every element gets inserted; false for an empty
    // one, which changes nothing.
    boolean result = it.hasNext();
    int i = index;
    while (it.hasNext()) {
      Object next = it.next();
      try {
        // Stores a clone so that later setters on the caller's wrapper don't reach the stored
        // element; positions run on from index, e.g. index 0 with three items fills 0, 1 and 2.
        add(i, (SAMLManageNameIDRequest) ((SAMLManageNameIDRequest) next).clone());
      } catch (CloneNotSupportedException ce) {
        // Reached only if clone throws; the caller's object is then stored as is.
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
      // Clones the inner object of every element, so the new list shares none of them with this
      // one.
      elements.add(toInternal((SAMLManageNameIDRequest) this.get(i)).clone());
    }
    return new SAMLManageNameIDRequestList(elements, readOnly);
  }

}
