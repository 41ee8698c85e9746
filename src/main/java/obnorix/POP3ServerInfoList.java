package obnorix;

import licensing.WrapperList;

import app.signing.PopExtensions;
import app.signing.PopExtensionsList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

///<summary>A collection of objects.</summary>
public final class POP3ServerInfoList extends WrapperList implements Cloneable
{
  /**
   * Called by the base list to present each stored PopExtensions as a POP3ServerInfo.
   */
  @Override
  protected Object wrap(final Object delegate)
  {
    return wrap((PopExtensions)delegate);
  }
  
  /**
   * Called by the base list to turn a POP3ServerInfo back into the PopExtensions it holds.
   */
  @Override
  protected Object unwrap(final Object wrapper)
  {
    return unwrap((POP3ServerInfo)wrapper);
  }
  
  /**
   * Package-private, so only code in this package can wrap an existing delegate list or make it
   * read-only.
   */
  POP3ServerInfoList(final List delegateList, final boolean readOnly)
  {
    super(delegateList, readOnly);
  }
  
  ///<summary>Creates a new instance of POP3ServerInfoList.</summary>
  public POP3ServerInfoList()
  {
    // A public instance starts empty and writable, backed by its own PopExtensionsList.
    super(new PopExtensionsList(), false);
  }
  
  ///<summary>Initializes managed POP3ServerInfo part.</summary>
  protected POP3ServerInfo wrap(final PopExtensions delegate)
  {
    return new POP3ServerInfo(delegate);
  }
  
  ///<summary>Returns the delegate PopExtensions part.</summary>
  protected PopExtensions unwrap(final POP3ServerInfo wrapper)
  {
    return wrapper.getDelegate();
  }
  
  ///<summary>Returns the POP3ServerInfo object at the given index.</summary>
  public POP3ServerInfo item(final int index)
  {
    return (POP3ServerInfo)get(index);
  }
  
  ///<summary>Adds a sequence of POP3ServerInfo objects to the POP3ServerInfoList,
  ///starting from the end.</summary>
  @Override
  public boolean addAll(final Collection collection)
  {
    // Appending is an insert at size(), so both overloads share the same read-only check and
    // copying.
    return addAll(size(), collection);
  }
  
  ///<summary>Inserts a sequence of POP3ServerInfo objects into the POP3ServerInfoList
  ///at the given index.</summary>
  @Override
  public boolean addAll(final int index, final Collection collection)
  {
    // The check comes before the iterator is touched, so a read-only list is never partly changed.
    if (readOnly)
    {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    boolean result = false;
    int position = index;
    final Iterator iterator = collection.iterator();
    // Returns false only for an empty collection; any element present makes the result true.
    if (iterator.hasNext())
    {
      result = true;
      do
      {
        Object next = iterator.next();
        try
        {
          // Each element is cloned before insertion, so later changes to the caller's objects do
          // not reach this list. Position advances by one per element, keeping the source order.
          add(position, (POP3ServerInfo)((POP3ServerInfo)next).clone());
        }
        catch (final CloneNotSupportedException exception)
        {
          add(position, next);
        }
        position++;
      }
      while (iterator.hasNext());
    }
    return result;
  }
  
  ///<summary>Returns the number of objects in this POP3ServerInfoList.</summary>
  @Override
  public int size()
  {
    return super.size();
  }
  
  /**
   * Copies every delegate into a new Vector, so the copy shares no PopExtensions with this list
   * and keeps its read-only flag.
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    final Vector delegateList = new Vector();
    for (int i = 0; i < size(); i++)
    {
      delegateList.add(unwrap((POP3ServerInfo)get(i)).clone());
    }
    return new POP3ServerInfoList(delegateList, readOnly);
  }
}
