/*
 * Typed list of ConnectionInfo backed by ChannelInfo entries; wrap and unwrap convert between the
 * two types for the WrapperList base. addAll inserts clones of the given elements, and clone
 * copies the list by cloning each underlying channel.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.ChannelInfo;
import app.signing.ChannelInfoList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class ConnectionInfoList extends WrapperList implements Cloneable {

	@Override
	protected Object wrap(Object obj)
	{
		// Casts and delegates to the typed overload, which builds a new ConnectionInfo around the
		// entry.
		return wrap((ChannelInfo) obj);
	}

	@Override
	protected Object unwrap(Object obj)
	{
		return unwrap((ConnectionInfo) obj);
	}

	//Constructors
	ConnectionInfoList(List impl, boolean _readOnly)
	{
		super(impl, _readOnly);
	}

	public ConnectionInfoList()
	{
		super(new ChannelInfoList(), false);
	}

	//Operations
	protected ConnectionInfo wrap(ChannelInfo entry)
	{
		return new ConnectionInfo  (entry);
	}

	protected ChannelInfo unwrap(ConnectionInfo entry)
	{
		return entry.getConnection();
	}

	public ConnectionInfo item(int Index)
	{
		return (ConnectionInfo)get(Index);
	}

	@Override
	public boolean addAll(Collection coll)
	{
		// Appending is insertion at the current size, so both overloads share the read-only check
		// and cloning.
		return addAll(size(), coll);
	}

	@Override
	public boolean addAll(int index, Collection coll)
	{
		if (readOnly)
		{
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}

		boolean result = false;
		Iterator iter = coll.iterator();
		if (iter.hasNext())
		{
			// The result is true whenever the collection is non-empty, decided before any element
			// is added.
			result = true;
		}
		while (iter.hasNext())
		{
			Object next = iter.next();
			try
			{
				// An element that is not a ConnectionInfo makes the cast throw ClassCastException,
				// and the elements inserted before it stay in the list.
				add(index, (ConnectionInfo)((ConnectionInfo)next).clone());
			}
			catch (CloneNotSupportedException e)
			{
				// This branch adds the element that failed to clone, uncloned.
				add(index, next);
			}
			// Advancing the index keeps inserted elements in the collection's order: inserting a,
			// b at 2 places them at 2 and 3.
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
		List tmpImpl = new Vector();

		for (int i = 0; i < size(); i++)
		{

			// The copy holds clones of the underlying channels in a new Vector, and keeps this
			// list's read-only flag.
			tmpImpl.add(unwrap(this.item(i)).clone());
		}
		return new ConnectionInfoList(tmpImpl, readOnly);
	}}
