/*
 * Keeps SAMLAssertionStatement objects in a WrapperList, converting between stored
 * SamlStatementData items and wrappers through the wrap and unwrap overrides. addAll inserts
 * cloned statements at consecutive positions, clone builds a separate list from copies of each
 * inner item with the same read-only flag, and getInner returns the superclass's backing list.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SamlStatementData;
import app.signing.SamlStatementItem;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

@SuppressWarnings({"unchecked","rawtypes"})
public final class SAMLAssertionStatementList extends WrapperList implements Cloneable{
    
	/**
	 * Constructs a new empty list.
	 */
	public SAMLAssertionStatementList(){
		// Passes a SamlStatementItem to WrapperList and starts writable.
		super(new SamlStatementItem(), false);
	}
	// Package-private; clone supplies a Vector of copied SamlStatementData items.
	SAMLAssertionStatementList(List inner, boolean readonly){
		super( inner, readonly );
	}
	@Override protected Object wrap(Object item)
	{
		return wrap( (SamlStatementData)item );
	}

	@Override protected Object unwrap( Object item )
	{
		return unwrap( (SAMLAssertionStatement)item );
	}

	protected SAMLAssertionStatement wrap( SamlStatementData item ) {
		return new SAMLAssertionStatement( item );
	}

	protected SamlStatementData unwrap( SAMLAssertionStatement item ) {
		return item.getInner();
	}

	public SAMLAssertionStatement item( int index ){
		return (SAMLAssertionStatement) get( index );
	}

	@Override
	public boolean addAll(Collection c)
	{
	    return addAll( size(), c );
	}

	@Override
	public boolean addAll(int index, Collection c)
	{
		if ( readOnly )
			throw new UnsupportedOperationException( "Operation prohibited: list is read-only." );
		Iterator i = c.iterator();
		// True for any non-empty c and false for an empty one, regardless of later adds.
		boolean result = i.hasNext();
		while ( i.hasNext() )
		{
			Object next = i.next();
		   	try {
				// Each element must be a SAMLAssertionStatement or the cast throws; the clone
				// keeps caller and list from sharing the object.
				add( index, (SAMLAssertionStatement)((SAMLAssertionStatement)next).clone() );
			} catch (CloneNotSupportedException e) {
				// A refused clone inserts the caller's object, so both share it.
				add( index, next );
			}
			// Keeps input order: s, t inserted at 0 become items 0 and 1.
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
			SAMLAssertionStatement item = (SAMLAssertionStatement)get(i);
			SamlStatementData unwrapped = unwrap(item);
			// Copies the inner SamlStatementData, since the new list is built from inner items.
			Object clone = unwrapped.clone();
			l.add(clone);
		}
		return new SAMLAssertionStatementList(l,readOnly);
	}

	// Gives package code the backing reference itself, not a copy.
	Object getInner(){
		return backing;
	}
}
