package obnorix;

import licensing.WrapperList;

import app.signing.AuthzDecisionQuery;
import app.signing.AuthzDecisionQueryNode;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** Represents list of the autorhization decision query elements. */
public final class SAMLAuthzDecisionQueryList extends WrapperList implements Cloneable
{
    /**
     * Native elements must be AuthzDecisionQuery, or the cast throws.
     */
    @Override
    protected Object wrap(Object o) { return wrap((AuthzDecisionQuery)o); }
    
    @Override
    protected Object unwrap(Object o) { return unwrap((SAMLAuthzDecisionQuery)o); }
	
	/**
	 * Adopts the given native list as storage; readOnly makes addAll throw.
	 */
	SAMLAuthzDecisionQueryList(List items, boolean readOnly)
	{
		super(items, readOnly);
	}
	
    /**
     * A new, writable list on a fresh native node container.
     */
    public SAMLAuthzDecisionQueryList()
    {
        super(new AuthzDecisionQueryNode(), false);
    }

    /** Wraps native item. */
    protected SAMLAuthzDecisionQuery wrap(AuthzDecisionQuery item)
    {
        return new SAMLAuthzDecisionQuery(item);
    }
    
    /** Unwraps item to native object. */
    protected AuthzDecisionQuery unwrap(SAMLAuthzDecisionQuery item)
    {
        return item.unwrap();
    }
    
    public SAMLAuthzDecisionQuery item(int index)
    {
        return (SAMLAuthzDecisionQuery)get(index);
    }
    
    /** Copies items in Collection to end of this List. 
        @param collection Collection of SAMLAuthzDecisionQuery objects. */
    @Override
    public boolean addAll(Collection collection)
    {
    	return addAll(size(), collection);
    }
    
    /** Copies items in Collection to this List, inserting at specified index.
        @param index Specified index.
        @param collection Collection of SAMLAuthzDecisionQuery objects. */
    @Override
    public boolean addAll(int index, Collection collection)
    {
		// Read-only lists reject addAll before any element is read.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		
    	Iterator i = collection.iterator();
    	// Returns true only if the input had at least one element.
    	boolean first = i.hasNext();
    	// The index grows per insert, so elements keep their input order.
    	int headIndex = index;
    	while (i.hasNext()) {
    		Object next = i.next();
    		try {
    			// Queries are inserted as clones, detached from the source collection.
    			add(headIndex, ((SAMLAuthzDecisionQuery)next).clone());
    		}
    		catch (CloneNotSupportedException cne) {
    			add(headIndex, next);
    		}
    		headIndex++;
    	}
    	return first;
    }

    /** Returns number of SAMLAuthzDecisionQuery objects in List.
        @return Number of items in List. */
    public int size()
    {
    	return super.size();
    }
    
    /** Constructs copy of this object. */
    public Object clone() throws CloneNotSupportedException
    {
    	// Clones each native query into a new backing list with the same read-only flag.
    	Vector newArray = new Vector();
    	for (int i = 0; i < size(); i++)
    		newArray.add(unwrap((SAMLAuthzDecisionQuery)get(i)).clone());
    	return new SAMLAuthzDecisionQueryList(newArray, readOnly);
    }
}
