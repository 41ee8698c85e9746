/*
 * Keeps SAMLAssertionCondition objects in a WrapperList, converting between stored
 * SamlConditionData items and wrappers through the wrap and unwrap overrides. addAll inserts
 * clones of the given conditions at consecutive positions, clone rebuilds the list from copies of
 * the inner items with the same read-only flag, and getInner exposes the superclass's backing
 * list.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SamlConditionData;
import app.signing.SamlConditionDataFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

@SuppressWarnings({"unchecked","rawtypes"})
public final class SAMLAssertionConditionList extends WrapperList implements Cloneable{
	/**
	 * Constructs a new empty list.
	 */
	public SAMLAssertionConditionList(){
		super(new SamlConditionDataFactory(), false);
	}
	// Package-private; used by clone with a Vector of copied SamlConditionData items.
	SAMLAssertionConditionList(List inner, boolean readonly){
		super( inner, readonly );
	}
	@Override protected Object wrap(Object item)
	{
		return wrap( (SamlConditionData)item );
	}

	@Override protected Object unwrap( Object item )
	{
		return unwrap( (SAMLAssertionCondition)item );
	}

	protected SAMLAssertionCondition wrap( SamlConditionData item ) {
		return new SAMLAssertionCondition( item );
	}

	protected SamlConditionData unwrap( SAMLAssertionCondition item ) {
		return item.getInner();
	}
	public SAMLAssertionCondition item( int index ){
		return (SAMLAssertionCondition) get( index );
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
		// Fixed before inserting: true for any non-empty c, false for an empty one.
		boolean result = i.hasNext();
		while ( i.hasNext() )
		{
			Object next = i.next();
			try {
				// Each element must be a SAMLAssertionCondition or the cast throws; a refused
				// clone falls back to inserting the original.
				add( index, (SAMLAssertionCondition)((SAMLAssertionCondition)next).clone() );
			} catch (CloneNotSupportedException e) {
				add( index, next );
			}
			// Moves the insertion point so elements keep their order, e.g. x, y at 0 become items
			// 0 and 1.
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
			SAMLAssertionCondition item = (SAMLAssertionCondition)get(i);
			SamlConditionData unwrapped = unwrap(item);
			// Copies the inner SamlConditionData so the new list shares no items with this one.
			Object clone = unwrapped.clone();
			l.add(clone);
		}
		return new SAMLAssertionConditionList(l,readOnly);
	}

	// Returns the backing reference itself, not a copy.
	Object getInner(){
		return backing;
	}
}
