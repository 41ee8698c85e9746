package obnorix;

import app.signing.CertificateInfo;
import app.signing.TypedItemList;
import licensing.WrapperList;

/**
 * List view that holds CertificateInfo delegates and hands out MultipartMessagePart wrappers.
 */
public final class MultipartMessagePartList extends WrapperList implements Cloneable
{
	//
	// Wrapper implementation
	//

	@Override
	protected Object wrap(Object value)
	{
		// Each read builds a new wrapper around the stored delegate, so two reads of one index
		// give distinct wrappers over the same data.
		return wrap((CertificateInfo)value);
	}


	@Override
	protected Object unwrap(Object value)
	{
		// Only the delegate is stored; the wrapper object itself is not kept.
		return unwrap((MultipartMessagePart)value);
	}


	//
	// Constructor
	//

	MultipartMessagePartList(java.util.List list, boolean readOnly)
	{
		super(list, readOnly);
	}


	//
	// Public constructor: creates a list of correct type.
	//

	public MultipartMessagePartList()
	{
		super(new TypedItemList(), false);
	}


	protected MultipartMessagePart wrap(CertificateInfo mpcert)
	{
		return new MultipartMessagePart(mpcert);
	}


	protected CertificateInfo unwrap(MultipartMessagePart wpcert)
	{
		return wpcert.getDelegate();
	}


	public MultipartMessagePart item(int i)
	{
		return (MultipartMessagePart)get(i);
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
		// Reports true when the collection has at least one element; an empty collection leaves
		// the list unchanged and returns false.
		modified = i.hasNext();  // for empty collection

		while (i.hasNext())
		{
			Object next = i.next();
			try
			{
				// Items are cloned so the added entries do not share delegates with the source
				// collection.
				add(index, (MultipartMessagePart)((MultipartMessagePart)next).clone());
			}
			catch (CloneNotSupportedException ex)
			{
				// On a clone failure the item that failed is added uncloned.
				add(index, next);
			}
			index++;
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
		// Clones the underlying delegates rather than the wrappers, giving a deep copy that keeps
		// the read-only flag.
		for (int i = 0; i < size(); i++)
			newlist.add(unwrap((MultipartMessagePart)get(i)).clone());

		return new MultipartMessagePartList(newlist, readOnly);
	}


	Object getList()
	{
		return backing;
	}

}
