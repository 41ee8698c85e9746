/*
 * Stores SAMLAssertionInfo objects in a WrapperList, converting between stored SamlRequestData
 * items and wrappers through the wrap and unwrap overrides. Bulk adds insert clones of the given
 * infos in order, and clone creates a new list from copies of every inner item, keeping the
 * read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SamlRequestData;
import app.signing.SamlRequestDataFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

@SuppressWarnings({"unchecked","rawtypes"})
public final class SAMLAssertionInfoList extends WrapperList implements Cloneable{

	/**
	 * Constructs a new empty list.
	 */
	public SAMLAssertionInfoList(){
		super(new SamlRequestDataFactory(), false);
	}

	// Package-private; clone hands it a Vector of copied SamlRequestData items.
	SAMLAssertionInfoList(List inner, boolean readonly){
		super( inner, readonly );
	}

	@Override protected Object wrap(Object item)
	{
		return wrap( (SamlRequestData)item );
	}

	@Override protected Object unwrap( Object item )
	{
		return unwrap( (SAMLAssertionInfo)item );
	}

	protected SAMLAssertionInfo wrap( SamlRequestData item ) {
		return new SAMLAssertionInfo( item );
	}

	protected SamlRequestData unwrap( SAMLAssertionInfo item ) {
		return item.getInner();
	}

	public SAMLAssertionInfo item( int index ){
		return (SAMLAssertionInfo) get( index );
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
		// Taken before the loop, so it reports only whether c was non-empty.
		boolean result = i.hasNext();
		while ( i.hasNext() )
		{
			Object next = i.next();
			try {
				// Elements must be SAMLAssertionInfo or the cast throws; each is cloned so the
				// list does not hold the caller's object.
				add( index, (SAMLAssertionInfo)((SAMLAssertionInfo)next).clone() );
			} catch (CloneNotSupportedException e) {
				// On a refused clone the caller's object itself is inserted.
				add( index, next );
			}
			// Keeps input order: p, q inserted at 4 end up at 4 and 5.
			index++;
		}
		return result;
	}

	public int size(){
	    return super.size();
	}

	public Object clone() throws CloneNotSupportedException
	{
		List l = new Vector();
		for(int i=0; i<size(); ++i){
			SAMLAssertionInfo item = (SAMLAssertionInfo)get(i);
			SamlRequestData unwrapped = unwrap(item);
			// Copies inner items because the new list is constructed from SamlRequestData, not
			// wrappers.
			Object clone = unwrapped.clone();
			l.add(clone);
		}
		return new SAMLAssertionInfoList(l,readOnly);
	}
}
