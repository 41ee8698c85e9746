package obnorix;

import app.signing.SignatureInfoList;
import app.signing.SignatureInfoSettings;
import licensing.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The list of signatures.
 */
public final class OfficeSignatureList extends WrapperList
  implements Cloneable {

  /**
   * The base list stores delegates. This override converts a stored delegate into a public wrapper
   * when an item is read.
   */
  @Override
  protected Object wrap(Object delegate)
  {
    // The cast selects the typed overload below. Without it this call would recurse into itself.
    return wrap((SignatureInfoSettings) delegate);
  }

  /**
   * This override converts a wrapper back into its delegate when an item is stored.
   */
  @Override
  protected Object unwrap(Object wrapper)
  {
    // The cast selects the typed overload, which avoids self-recursion.
    return unwrap((OfficeSignature) wrapper);
  }

  /**
   * Wraps an existing delegate list. With readOnly set, bulk adds throw.
   */
  OfficeSignatureList(List delegate, boolean readOnly)
  {
    super(delegate, readOnly);
  }

  public OfficeSignatureList()
  {
    // A new public list starts empty and writable.
    super(new SignatureInfoList(), false);
  }

  protected OfficeSignature wrap(SignatureInfoSettings delegate)
  {
    // Each call creates a new wrapper around the same delegate, so two reads of one index give
    // distinct wrapper objects that share state.
    return new OfficeSignature(delegate);
  }

  protected SignatureInfoSettings unwrap(OfficeSignature wrapper)
  {
    return wrapper.getDelegate();
  }

  /**
   * Get the specified list item.
   * @param index the zero-based index of the item to be returned
   * @return the specified list item
   */
  public OfficeSignature item(int index)
  {
    // Throws ClassCastException if the underlying list returns something other than an
    // OfficeSignature.
    return (OfficeSignature) get(index);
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
    // The read-only check happens before any element is added, so a read-only list is never partly
    // modified.
    if (readOnly)
      throw new java.lang.UnsupportedOperationException(
        "Operation prohibited: list is read-only.");
    Iterator iterator = c.iterator();
    // The result is decided before the loop. It is true whenever the collection is non-empty and
    // false for an empty one.
    boolean rv = iterator.hasNext();
    while (iterator.hasNext())
    {
      // The insert position advances once per element, so the items keep the collection's
      // iteration order.
      int prevIndex = index++;
      Object next = iterator.next();
      try
      {
        // Clones are stored, so later changes to the caller's objects do not affect this list.
        // Elements that are not OfficeSignature fail here with ClassCastException.
        add(prevIndex, ((OfficeSignature) next).clone());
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
    // Each stored delegate is cloned, so the copy shares no settings objects with this list.
    for (int i = 0; i < size(); i++)
    {
      delegate.add(unwrap((OfficeSignature) get(i)).clone());
    }
    // The copy keeps the read-only flag of the original.
    return new OfficeSignatureList(delegate, readOnly);
  }
}
