package obnorix;

import licensing.WrapperList;

import app.signing.XmlReference;
import app.signing.XPathFilterParamList;

/**
 * List of XMLReference wrappers.
 */
public final class XMLReferenceList extends WrapperList
	implements Cloneable
{
	/**
	 * Each read wraps the stored XmlReference in a new XMLReference around that same object.
	 */
	@Override
	protected Object wrap(Object nativeObject) 
	{
		return wrapReference((XmlReference) nativeObject);
	}

	/**
	 * Stores the wrapper's own delegate, so later edits through that XMLReference reach this list.
	 */
	@Override
	protected Object unwrap(Object wrappedObject) 
	{
		return unwrapReference((XMLReference) wrappedObject);
	}

	XMLReferenceList(java.util.List delegate, boolean readOnly) 
	{
		super(delegate, readOnly);
	}

	/**
	 * Creates an empty list.
	 */
	public XMLReferenceList() 
	{
		// A new list is writable and backed by an empty XPathFilterParamList.
		super(new XPathFilterParamList(), false);
	}

	/**
	 * Converts a native XmlReference object into a XMLReference wrapper object.
	 */
	protected XMLReference wrapReference(XmlReference value)
	{
		return new XMLReference(value);
	}

	/**
	 * Converts an XMLReference wrapper into a native XmlReference object.
	 */
	 protected XmlReference unwrapReference(XMLReference wrapper)
	 {
		 return wrapper.getDelegate();
	 }

	/**
	 * Returns an object at a given index.
	 */
	 public XMLReference item(int index)
	 {
		 return (XMLReference) get(index);
	 }

	@Override
	public boolean addAll(java.util.Collection c)
	{
		// Appends by inserting at the current end, so the read-only check and cloning below also
		// apply here.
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

		// The result only reports whether c was non-empty. An empty c returns false and changes
		// nothing.
		boolean result = i.hasNext();

		while(i.hasNext()) {
			Object next = i.next();
			try {

				// Stores a clone, so the caller's references stay independent of the list.
				// Incrementing index keeps the iterator's order.
				add(index, (XMLReference) ((XMLReference) next).clone());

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
		// Copies each native reference and keeps readOnly, so the two lists share no elements.
		java.util.List listClone = new java.util.Vector();

		for(int i = 0; i < size(); i++)
			listClone.add(unwrapReference((XMLReference) get(i)).clone());

		return new XMLReferenceList(listClone, readOnly);
	}

	Object getNativeList() {
		return backing;
	}
}
