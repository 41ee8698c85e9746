package obnorix;

import licensing.WrapperList;

import app.signing.SamlAuthnRequest;
import app.signing.AuthnRequestNode;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** Represents list of SAMLAuthnRequest objects. */
public final class SAMLAuthnRequestList extends WrapperList implements Cloneable
{
    /**
     * Native elements must be SamlAuthnRequest, or the cast throws.
     */
    @Override
    protected Object wrap(Object o) { return wrap((SamlAuthnRequest)o); }
    
    @Override
    protected Object unwrap(Object o) { return unwrap((SAMLAuthnRequest)o); }
	
	/**
	 * Uses the given native list as storage; readOnly blocks addAll.
	 */
	SAMLAuthnRequestList(List items, boolean readOnly)
	{
		super(items, readOnly);
	}
	
    /**
     * A new, writable list on a fresh native node container.
     */
    public SAMLAuthnRequestList()
    {
        super(new AuthnRequestNode(), false);
    }

    /** Wraps native item. */
    protected SAMLAuthnRequest wrap(SamlAuthnRequest item)
    {
        return new SAMLAuthnRequest(item);
    }
    
    /** Unwraps item to native object. */
    protected SamlAuthnRequest unwrap(SAMLAuthnRequest item)
    {
        return item.unwrap();
    }
    
    public SAMLAuthnRequest item(int index)
    {
        return (SAMLAuthnRequest)get(index);
    }
    
    /** Copies items in Collection to end of this List. 
        @param collection Collection of SAMLAuthnRequest objects. */
    @Override
    public boolean addAll(Collection collection)
    {
    	return addAll(size(), collection);
    }
    
    /** Copies items in Collection to this List, inserting at specified index.
        @param index Specified index.
        @param collection Collection of SAMLAuthnRequest objects. */
    @Override
    public boolean addAll(int index, Collection collection)
    {
		// A read-only list is rejected before anything is read from the input.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		
    	Iterator i = collection.iterator();
    	// True only when the input collection is non-empty.
    	boolean first = i.hasNext();
    	// Each insert moves the index on by one, so input order is kept.
    	int headIndex = index;
    	while (i.hasNext()) {
    		Object next = i.next();
    		try {
    			// Requests are stored as clones, not as the caller's objects.
    			add(headIndex, ((SAMLAuthnRequest)next).clone());
    		}
    		catch (CloneNotSupportedException cne) {
    			add(headIndex, next);
    		}
    		headIndex++;
    	}
    	return first;
    }

    /** Returns number of SAMLAuthnRequest objects in List.
        @return Number of items in List. */
    public int size()
    {
    	return super.size();
    }
    
    /** Constructs copy of this object. */
    public Object clone() throws CloneNotSupportedException
    {
    	// The copy clones the native requests and keeps the read-only flag.
    	Vector newArray = new Vector();
    	for (int i = 0; i < size(); i++)
    		newArray.add(unwrap((SAMLAuthnRequest)get(i)).clone());
    	return new SAMLAuthnRequestList(newArray, readOnly);
    }
}
