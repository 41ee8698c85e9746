package obnorix;

import licensing.WrapperList;

import app.signing.XPathFilterNode;
import app.signing.XPathFilterList;

/**
 * List of XMLSignature wrappers.
 */
public final class XMLSignatureList extends WrapperList
	implements Cloneable
{
	@Override
	protected Object wrap(Object nativeObject) 
	{
		// Each read wraps the stored XPathFilterNode in a new XMLSignature around that same node.
		return wrapSignature((XPathFilterNode) nativeObject);
	}

	/**
	 * Stores the wrapper's own node, so later edits through that XMLSignature reach this list.
	 */
	@Override
	protected Object unwrap(Object wrappedObject) 
	{
		return unwrapSignature((XMLSignature) wrappedObject);
	}

	XMLSignatureList(java.util.List delegate, boolean readOnly) 
	{
		super(delegate, readOnly);
	}

	/**
	 * Creates an empty list.
	 */
	public XMLSignatureList() 
	{
		// A new list is writable and backed by an empty XPathFilterList.
		super(new XPathFilterList(), false);
	}

	/**
	 * Converts a native XPathFilterNode object into a XMLSignature wrapper object.
	 */
	protected XMLSignature wrapSignature(XPathFilterNode value)
	{
		return new XMLSignature(value);
	}

	/**
	 * Converts an XMLSignature wrapper into a native XPathFilterNode object.
	 */
	 protected XPathFilterNode unwrapSignature(XMLSignature wrapper)
	 {
		 return wrapper.getDelegate();
	 }

	/**
	 * Returns an object at a given index.
	 */
	 public XMLSignature item(int index)
	 {
		 return (XMLSignature) get(index);
	 }

	@Override
	public boolean addAll(java.util.Collection c)
	{
		// Appends by inserting at the current end, so the read-only check and cloning also apply
		// here.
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

		// The result only reports whether c had elements. An empty c returns false and changes
		// nothing.
		boolean result = i.hasNext();

		while(i.hasNext()) {
			Object next = i.next();
			try {

				// Stores a clone, so the caller's signatures stay separate from the list.
				// Incrementing index keeps the iterator's order.
				add(index, (XMLSignature) ((XMLSignature) next).clone());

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
		// The copy holds cloned nodes and keeps readOnly.
		java.util.List listClone = new java.util.Vector();

		for(int i = 0; i < size(); i++)
			listClone.add(unwrapSignature((XMLSignature) get(i)).clone());

		return new XMLSignatureList(listClone, readOnly);
	}
}
