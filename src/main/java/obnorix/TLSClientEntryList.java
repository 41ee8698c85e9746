/*
 * Holds SessionInfo records that callers see as TLSClientEntry objects, converting them through
 * wrap and unwrap as elements pass in and out of WrapperList. Bulk inserts store clones of the
 * given entries where cloning succeeds. clone copies every record, so the new list shares no
 * records with the source.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.ExtendedSessionInfo;
import app.signing.SessionInfo;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class TLSClientEntryList extends WrapperList implements Cloneable
{
  @Override
  protected Object wrap(Object item)
  {
    // Casts first, so an item that is not a SessionInfo raises ClassCastException.
    return wrap((SessionInfo)item);
  }

  @Override
  protected Object unwrap(Object element)
  {
    return unwrap((TLSClientEntry)element);
  }

  protected TLSClientEntry wrap(SessionInfo info)
  {
    return new TLSClientEntry(info);
  }

  protected SessionInfo unwrap(TLSClientEntry element)
  {
    return element.getInfo();
  }

  public TLSClientEntry item(int index)
  {
    return (TLSClientEntry)get(index);
  }

  @Override
  public boolean addAll(Collection c)
  {
    return addAll(size(), c);
  }

  @Override
  public boolean addAll(int index, Collection c)
  {
    // Checked before the collection is touched, so a read-only list is left unchanged.
    if (readOnly)
    {
      throw new UnsupportedOperationException(
          "Operation prohibited: list is read-only.");
    }

    Iterator e = c.iterator();
    // The result reports only whether the collection was non-empty, not how each insert went.
    boolean result = e.hasNext();
    while (e.hasNext())
    {
      Object next = e.next();
      try
      {
        // An element that is not a TLSClientEntry fails the cast with ClassCastException, which
        // the catch below does not handle.
        add(index, (TLSClientEntry)((TLSClientEntry)next).clone());
      }
      catch (CloneNotSupportedException cnse)
      {
        // This fallback inserts the element that failed to clone, uncloned.
        add(index, next);
      }
      // Advancing the index keeps the source order. Inserting [a, b] at 2 puts a at 2 and b at 3.
      index++;
    }
    return result;
  }

  @Override
  public int size()
  {
    return super.size();
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    Vector array = new Vector();

    for (int i = 0; i < size(); i++)
    {
      // Clones the record under each entry, not the entry itself, because the new list is built
      // from a list of SessionInfo records.
      array.add(unwrap((TLSClientEntry)get(i)).clone());
    }
    // The copy keeps this list's read-only flag.
    return new TLSClientEntryList((List)array, readOnly);
  }

  public TLSClientEntryList()
  {
    super(new ExtendedSessionInfo(), false);
  }

  /**
   * Package-private. Passing readOnly as true makes addAll throw UnsupportedOperationException.
   */
  TLSClientEntryList(List data, boolean readOnly)
  {
    super(data, readOnly);
  }

}
