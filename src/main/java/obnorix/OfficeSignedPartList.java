package obnorix;

import app.signing.SignedPartInfo;
import app.signing.SignedPartList;
import licensing.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The list of individual signed parts.
 */
public final class OfficeSignedPartList extends WrapperList
  implements Cloneable {

  @Override
  protected Object wrap(Object delegate)
  {
    // The cast selects the typed overload below, which avoids recursing into this method.
    return wrap((SignedPartInfo) delegate);
  }

  @Override
  protected Object unwrap(Object wrapper)
  {
    // The cast selects the typed overload, which avoids self-recursion.
    return unwrap((OfficeSignedPart) wrapper);
  }

  /**
   * Wraps an existing delegate list. With readOnly set, bulk adds throw.
   */
  OfficeSignedPartList(List delegate, boolean readOnly)
  {
    super(delegate, readOnly);
  }

  public OfficeSignedPartList()
  {
    // A new public list starts empty and writable.
    super(new SignedPartList(), false);
  }

  protected OfficeSignedPart wrap(SignedPartInfo delegate)
  {
    // Every read produces a new wrapper over the same shared delegate.
    return new OfficeSignedPart(delegate);
  }

  protected SignedPartInfo unwrap(OfficeSignedPart wrapper)
  {
    return wrapper.getDelegate();
  }

  /**
   * Get the specified list item.
   * @param index the zero-based index of the item to be returned
   * @return the specified list item
   */
  public OfficeSignedPart item(int index)
  {
    // Throws ClassCastException if the stored item is not an OfficeSignedPart.
    return (OfficeSignedPart) get(index);
  }

  /**
   * Appends all of the objects from the specified collection to the end of this list.
   * @param c the collection whose elements are to be added to this list
   * @return returns true if this list changed as a result of the call
   */
  @Override
  public boolean addAll(Collection c)
  {
    // Appending is implemented as an insert at the current size.
    return addAll(size(), c);
  }

  /**
   * Inserts all of the objects from the specified collection into this list at the specified
   * position.
   * <p>Shifts the objects currently at that index and any subsequent objects to the right
   * (increases their indices). The new objects will appear in this list in the order that they are
   * returned by the specified collection's iterator.</p>
   * @param index the index at which to insert the first object from the specified collection
   * @param c the collection containing objects to be added to this list
   * @return returns true if this list changed as a result of the call
   */
  @Override
  public boolean addAll(
    int index,
    Collection c)
  {
    // The read-only check runs before any insert, so a read-only list is left unchanged.
    if (readOnly)
      throw new java.lang.UnsupportedOperationException(
        "Operation prohibited: list is read-only.");
    Iterator iterator = c.iterator();
    // The result is true for any non-empty collection and false for an empty one.
    boolean rv = iterator.hasNext();
    while (iterator.hasNext())
    {
      // The position advances once per element, so the collection's iteration order is preserved.
      int prevIndex = index++;
      Object next = iterator.next();
      try
      {
        // Clones are stored, so the caller's objects stay separate from this list.
        add(prevIndex, ((OfficeSignedPart) next).clone());
      }
      catch (CloneNotSupportedException e)
      {
        add(prevIndex, next);
      }
    }
    return rv;
  }

  /**
   * Returns the number of items in the list.
   * @return the number of items in the list
   */
  @Override
  public int size()
  {
    return super.size();
  }

  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    Vector delegate = new Vector();
    // Each delegate is cloned, so the new list shares no part objects with this one.
    for (int i = 0; i < size(); i++)
    {
      delegate.add(unwrap((OfficeSignedPart) get(i)).clone());
    }
    // The copy keeps the read-only flag of the original.
    return new OfficeSignedPartList(delegate, readOnly);
  }
}
