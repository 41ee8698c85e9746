/*
 * Holds SAMLAssertionIDRequest objects in a WrapperList, with the wrap and unwrap overrides
 * converting between stored SamlAssertionIdRequestData and wrappers. Bulk adds insert cloned
 * requests in order, item gives a typed get, and clone makes an independent list of copied inner
 * items that keeps this list's read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SamlAssertionIdRequestData;
import app.signing.SamlAssertionIdRequestDataFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

@SuppressWarnings({"unchecked","rawtypes"})
public final class SAMLAssertionIDRequestList extends WrapperList implements Cloneable{

	/**
	 * Constructs a new empty list.
	 */
	public SAMLAssertionIDRequestList(){
		super(new SamlAssertionIdRequestDataFactory(), false);
	}

	// Package-private; clone supplies a Vector of copied SamlAssertionIdRequestData items here.
	SAMLAssertionIDRequestList(List inner, boolean readonly){
		super( inner, readonly );
	}

	@Override protected Object wrap(Object item)
	{
		return wrap( (SamlAssertionIdRequestData)item );
	}

	@Override protected Object unwrap( Object item )
	{
		return unwrap( (SAMLAssertionIDRequest)item );
	}

	protected SAMLAssertionIDRequest wrap( SamlAssertionIdRequestData item ) {
		return new SAMLAssertionIDRequest( item );
	}

	protected SamlAssertionIdRequestData unwrap( SAMLAssertionIDRequest item ) {
		return item.getInner();
	}

	public SAMLAssertionIDRequest item( int index ){
		return (SAMLAssertionIDRequest) get( index );
	}

	public boolean addAll(Collection c)
	{
	    // Appending is insertion at the current size.
	    return addAll( size(), c );
	}

	public boolean addAll(int index, Collection c)
	{
		if ( readOnly )
			throw new UnsupportedOperationException( "Operation prohibited: list is read-only." );
	    Iterator i = c.iterator();
	    // Result depends only on whether c had elements, not on what the adds did.
	    boolean result = i.hasNext();
	    while ( i.hasNext() )
		{
			Object next = i.next();
			try {
				// Inserts a clone so later edits through the caller's object do not reach this
				// list; a wrong element type throws ClassCastException.
				add( index, (SAMLAssertionIDRequest)((SAMLAssertionIDRequest)next).clone() );
			} catch (CloneNotSupportedException e) {
				// When cloning is refused the original object is inserted and shared.
				add( index, next );
			}
			// Next element goes after the previous one: three elements at index 1 fill 1, 2 and 3.
			index++;
		}
	    return result;
	}

	public int size(){
	    return super.size();
	}

	public Object clone() throws CloneNotSupportedException {
		List l = new Vector();
		for(int i=0; i<size(); ++i){
			SAMLAssertionIDRequest item = (SAMLAssertionIDRequest)get(i);
			SamlAssertionIdRequestData unwrapped = unwrap(item);
			// Copies at the inner level because the new list is built from
			// SamlAssertionIdRequestData, not wrappers.
			Object clone = unwrapped.clone();
			l.add(clone);
		}
		return new SAMLAssertionIDRequestList(l,readOnly);
	}
}
