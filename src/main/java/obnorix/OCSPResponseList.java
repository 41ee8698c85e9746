package obnorix;

import app.signing.OcspResponse;
import app.signing.OcspResponseList;
import licensing.WrapperList;

/**
 * List view that stores OcspResponse delegates and wraps each one in a new OCSPResponse when it is
 * read.
 */
public final class OCSPResponseList extends WrapperList implements Cloneable
{
	//
	// Wrapper implementation
	//

	@Override
	protected Object wrap(Object value)
	{
		return wrap((OcspResponse)value);
	}


	@Override
	protected Object unwrap(Object value)
	{
		return unwrap((OCSPResponse)value);
	}


	//
	// Constructor
	//

	OCSPResponseList(java.util.List list, boolean readOnly)
	{
		super(list, readOnly);
	}


	//
	// Public constructor: creates a list of correct type.
	//

	public OCSPResponseList()
	{
		super(new OcspResponseList(), false);
	}


	protected OCSPResponse wrap(OcspResponse ocspresponse)
	{
		return new OCSPResponse(ocspresponse);
	}


	protected OcspResponse unwrap(OCSPResponse wpocspresponse)
	{
		// Only the delegate goes into the backing list.
		return wpocspresponse.getDelegate();
	}


	public OCSPResponse item(int i)
	{
		return (OCSPResponse)get(i);
	}


	//
	// Overrides
	//

	@Override
	@SuppressWarnings("unchecked")
	public boolean addAll(java.util.Collection coll)
	{
		return addAll(this.size(), coll);
	}


	/**
	 * Inserts all of the elements in the specified collection into this
	 * list, starting at the specified position.
	 *
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean addAll(int index, java.util.Collection coll)
	{
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		boolean modified = false;

		// Have to clone all the items before adding them.

		java.util.Iterator i = coll.iterator();
		// True only if there is something to add.
		modified = i.hasNext();  // for empty collection

		while (i.hasNext())
		{
			Object item = i.next();
			try
			{
				// Added items are cloned so this list does not share delegates with the caller's
				// collection.
				item = (OCSPResponse)((OCSPResponse)item).clone();
			}
			catch (CloneNotSupportedException ex)
			{
				// An element that cannot be cloned is added uncloned.
			}
			add(index++, item);
		}

		return modified;
	}


	/**
	 *
	 * Returns size of the list.
	 */
	@Override
	public int size()
	{
		return super.size();
	}



	/**
	 *
	 * Returns a clone of this list.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		java.util.Vector newlist = new java.util.Vector();
		// A deep copy at the delegate level that keeps the read-only flag.
		for (int i = 0; i < size(); i++)
			newlist.add(unwrap((OCSPResponse)get(i)).clone());

		return new OCSPResponseList(newlist, readOnly);
	}


	Object getList()
	{
		return backing;
	}

}
