package obnorix;

import licensing.WrapperList;

import app.signing.SamlAuthnQueryData;
import app.signing.SamlAuthnQueryItem;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** Represents list of the subject authentication queries. */
public final class SAMLAuthnQueryList extends WrapperList implements Cloneable
{
    /**
     * Casts native elements to SamlAuthnQueryData; another type throws ClassCastException.
     */
    @Override
    protected Object wrap(Object o) { return wrap((SamlAuthnQueryData)o); }
    
    @Override
    protected Object unwrap(Object o) { return unwrap((SAMLAuthnQuery)o); }
	
	/**
	 * Uses the given native list as storage; readOnly blocks addAll.
	 */
	SAMLAuthnQueryList(List items, boolean readOnly)
	{
		super(items, readOnly);
	}
	
    /**
     * A new, writable list on a fresh native item container.
     */
    public SAMLAuthnQueryList()
    {
        super(new SamlAuthnQueryItem(), false);
    }

    /** Wraps native item. */
    protected SAMLAuthnQuery wrap(SamlAuthnQueryData item)
    {
        return new SAMLAuthnQuery(item);
    }
    
    /** Unwraps item to native object. */
    protected SamlAuthnQueryData unwrap(SAMLAuthnQuery item)
    {
        return item.unwrap();
    }
    
    public SAMLAuthnQuery item(int index)
    {
        return (SAMLAuthnQuery)get(index);
    }
    
    /** Copies items in Collection to end of this List. 
        @param collection Collection of SAMLAuthnQuery objects. */
    @Override
    public boolean addAll(Collection collection)
    {
    	return addAll(size(), collection);
    }
    
    /** Copies items in Collection to this List, inserting at specified index.
        @param index Specified index.
        @param collection Collection of SAMLAuthnQuery objects. */
    @Override
    public boolean addAll(int index, Collection collection)
    {
		// Rejects the whole call before touching the list when it is read-only.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		
    	Iterator i = collection.iterator();
    	// True only for a non-empty input collection.
    	boolean first = i.hasNext();
    	// Insertion point advances per element to keep input order.
    	int headIndex = index;
    	while (i.hasNext()) {
    		Object next = i.next();
    		try {
    			// Elements are stored as clones, detached from the caller's objects.
    			add(headIndex, ((SAMLAuthnQuery)next).clone());
    		}
    		catch (CloneNotSupportedException cne) {
    			add(headIndex, next);
    		}
    		headIndex++;
    	}
    	return first;
    }

    /** Returns number of SAMLAuthnQuery objects in List.
        @return Number of items in List. */
    public int size()
    {
    	return super.size();
    }
    
    /** Constructs copy of this object. */
    public Object clone() throws CloneNotSupportedException
    {
    	// The copy clones each native element and keeps the read-only flag.
    	Vector newArray = new Vector();
    	for (int i = 0; i < size(); i++)
    		newArray.add(unwrap((SAMLAuthnQuery)get(i)).clone());
    	return new SAMLAuthnQueryList(newArray, readOnly);
    }
}
