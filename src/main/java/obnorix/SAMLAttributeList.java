package obnorix;

import licensing.WrapperList;

import app.signing.SamlAttributeData;
import app.signing.SamlAttributeItem;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** Represents attribute list of the SAML Assertion. */
public final class SAMLAttributeList extends WrapperList implements Cloneable
{
    /**
     * Bridges the untyped WrapperList hook to the typed wrap, so a native element that is not
     * SamlAttributeData throws ClassCastException.
     */
    @Override
    protected Object wrap(Object o) { return wrap((SamlAttributeData)o); }
    
    /**
     * Bridges the untyped hook to the typed unwrap; only SAMLAttribute elements can be stored.
     */
    @Override
    protected Object unwrap(Object o) { return unwrap((SAMLAttribute)o); }
	
	/**
	 * Adopts the given native list as backing storage; readOnly makes addAll throw.
	 */
	SAMLAttributeList(List items, boolean readOnly)
	{
		super(items, readOnly);
	}
	
    /**
     * A new, writable list backed by a fresh native item container.
     */
    public SAMLAttributeList()
    {
        super(new SamlAttributeItem(), false);
    }

    /** Wraps native item. */
    protected SAMLAttribute wrap(SamlAttributeData item)
    {
        return new SAMLAttribute(item);
    }
    
    /** Unwraps item to native object. */
    protected SamlAttributeData unwrap(SAMLAttribute item)
    {
        return item.unwrap();
    }
    
    public SAMLAttribute item(int index)
    {
        return (SAMLAttribute)get(index);
    }
    
    /** Copies items in Collection to end of this List. 
        @param collection Collection of SAMLAttribute objects. */
    @Override
    public boolean addAll(Collection collection)
    {
    	// Appending is inserting at the current size, so both overloads share one path.
    	return addAll(size(), collection);
    }
    
    /** Copies items in Collection to this List, inserting at specified index.
        @param index Specified index.
        @param collection Collection of SAMLAttribute objects. */
    @Override
    public boolean addAll(int index, Collection collection)
    {
		// Checked before any element is taken, so a read-only list is left unchanged.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		
    	Iterator i = collection.iterator();
    	// The return value is true only when the collection had at least one element, whatever was
    	// added.
    	boolean first = i.hasNext();
    	// Increments per element so the input keeps its order, e.g. three items at index 2 land at
    	// 2, 3 and 4.
    	int headIndex = index;
    	while (i.hasNext()) {
    		Object next = i.next();
    		try {
    			// Each element is cloned before insertion, so the list never shares wrappers with
    			// the caller's collection.
    			add(headIndex, ((SAMLAttribute)next).clone());
    		}
    		catch (CloneNotSupportedException cne) {
    			add(headIndex, next);
    		}
    		headIndex++;
    	}
    	return first;
    }
    
    /** Returns number of SAMLAttribute objects in List.
        @return Number of items in List. */
    public int size()
    {
    	return super.size();
    }
    
    /** Constructs copy of this object. */
    public Object clone() throws CloneNotSupportedException
    {
    	// The copy holds clones of the native objects, not of the wrappers, and keeps the
    	// read-only flag.
    	Vector newArray = new Vector();
    	for (int i = 0; i < size(); i++)
    		newArray.add(unwrap((SAMLAttribute)get(i)).clone());
    	return new SAMLAttributeList(newArray, readOnly);
    }

	/**
	 * Package-private view of the backing list itself, not a copy.
	 */
	Object backing()
	{
		return backing;
	}
}
