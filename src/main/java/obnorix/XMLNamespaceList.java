package obnorix;

import licensing.WrapperList;

import app.signing.NameValuePair;
import app.signing.NameValueList;

/**
 * List of XMLNamespace wrappers.
 */
public final class XMLNamespaceList extends WrapperList
	implements Cloneable
{
	/**
	 * Called when an element is read. Each read wraps the stored NameValuePair in a new
	 * XMLNamespace around that same pair.
	 */
	@Override
	protected Object wrap(Object nativeObject) 
	{
		return wrapNamespace((NameValuePair) nativeObject);
	}

	/**
	 * Stores the wrapper's own pair, not a copy, so later edits through that XMLNamespace reach
	 * this list.
	 */
	@Override
	protected Object unwrap(Object wrappedObject) 
	{
		return unwrapNamespace((XMLNamespace) wrappedObject);
	}

	XMLNamespaceList(java.util.List delegate, boolean readOnly) 
	{
		super(delegate, readOnly);
	}

	/**
	 * Creates an empty list.
	 */
	public XMLNamespaceList() 
	{
		// A new list is writable and backed by an empty NameValueList.
		super(new NameValueList(), false);
	}

	/**
	 * Converts a native NameValuePair object into a XMLNamespace wrapper object.
	 */
	protected XMLNamespace wrapNamespace(NameValuePair value)
	{
		return new XMLNamespace(value);
	}

	/**
	 * Converts an XMLNamespace wrapper into a native NameValuePair object.
	 */
	 protected NameValuePair unwrapNamespace(XMLNamespace wrapper)
	 {
		 return wrapper.getDelegate();
	 }

	/**
	 * Returns an object at a given index.
	 */
	 public XMLNamespace item(int index)
	 {
		 return (XMLNamespace) get(index);
	 }

	/**
	 * Appends by inserting at the current end, so the read-only check and element cloning below
	 * also apply here.
	 */
	@Override
	public boolean addAll(java.util.Collection c)
	{
		return addAll(size(), c);
	}

	/**
	 * Inserts all of the elements in the specified collection into this list at the specified position (optional operation). Shifts the element currently at that position (if any) and any subsequent elements to the right (increases their indices). The new elements will appear in the list in the order that they are returned by the specified collection's iterator.
	 *
	 * @param index index at which to insert first element from the specified collection.
	 * @param c elements to be inserted into this list.
	 * @return true if the specified collection was not empty.
	 * @exception UnsupportedOperationException if the list is read-only.
	 */
	@Override
	public boolean addAll(int index, java.util.Collection c)
	{

		if(readOnly)

			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		java.util.Iterator i = c.iterator();

		// The result only says whether c had elements, and is taken before any insert. An empty c
		// returns false and leaves the list unchanged.
		boolean result = i.hasNext();

		while(i.hasNext()) {
			Object next = i.next();
			try {

				// Stores a clone, so the caller's objects stay independent of the list.
				// Incrementing index keeps the iterator's order.
				add(index, (XMLNamespace) ((XMLNamespace) next).clone());

			} catch (CloneNotSupportedException ex) {
				add(index, next);
			}
			index++;
		}

		return result;
	}

	/**
	 * Gets the number of elements in this list.
	 */
	@Override
	public int size()
	{

		return super.size();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// The copy holds cloned native pairs and keeps the readOnly flag, so the two lists share
		// no elements.
		java.util.List listClone = new java.util.Vector();

		for(int i = 0; i < size(); i++)
			listClone.add(unwrapNamespace((XMLNamespace) get(i)).clone());

		return new XMLNamespaceList(listClone, readOnly);
	}

	/**
	 * Gives package code the backing native list itself.
	 */
	Object getNativeList() {
		return backing;
	}
}
