package obnorix;

import licensing.WrapperList;

import app.signing.SamlIdpEntry;
import app.signing.SamlIdpEntryItem;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** Represents list of IDP entry used during SAML message creation and processing. */
public final class SAMLIDPEntryList extends WrapperList implements Cloneable
{
    /**
     * Native elements must be SamlIdpEntry, or the cast throws.
     */
    @Override
    protected Object wrap(Object o) { return wrap((SamlIdpEntry)o); }
    
    @Override
    protected Object unwrap(Object o) { return unwrap((SAMLIDPEntry)o); }
	
	/**
	 * Adopts the given native list as storage; readOnly makes addAll throw.
	 */
	SAMLIDPEntryList(List items, boolean readOnly)
	{
		super(items, readOnly);
	}
	
    /**
     * A new, writable list on a fresh native item container.
     */
    public SAMLIDPEntryList()
    {
        super(new SamlIdpEntryItem(), false);
    }

    /** Wraps native item. */
    protected SAMLIDPEntry wrap(SamlIdpEntry item)
    {
        return new SAMLIDPEntry(item);
    }
    
    /** Unwraps item to native object. */
    protected SamlIdpEntry unwrap(SAMLIDPEntry item)
    {
        return item.unwrap();
    }
    
    public SAMLIDPEntry item(int index)
    {
        return (SAMLIDPEntry)get(index);
    }
    
    /** Copies items in Collection to end of this List. 
        @param collection Collection of SAMLIDPEntry objects. */
    @Override
    public boolean addAll(Collection collection)
    {
    	return addAll(size(), collection);
    }
    
    /** Copies items in Collection to this List, inserting at specified index.
        @param index Specified index.
        @param collection Collection of SAMLIDPEntry objects. */
    @Override
    public boolean addAll(int index, Collection collection)
    {
		// Checked first, so a read-only list is never partly changed.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		
    	Iterator i = collection.iterator();
    	// True only for a non-empty input.
    	boolean first = i.hasNext();
    	// Advancing the index keeps the input order at the insertion point.
    	int headIndex = index;
    	while (i.hasNext()) {
    		Object next = i.next();
    		try {
    			// Entries are stored as clones, not shared with the caller.
    			add(headIndex, ((SAMLIDPEntry)next).clone());
    		}
    		catch (CloneNotSupportedException cne) {
    			add(headIndex, next);
    		}
    		headIndex++;
    	}
    	return first;
    }

    /** Returns number of SAMLIDPEntry objects in List.
        @return Number of items in List. */
    public int size()
    {
    	return super.size();
    }
    
    /** Constructs copy of this object. */
    public Object clone() throws CloneNotSupportedException
    {
    	// Clones the native entries and keeps the read-only flag.
    	Vector newArray = new Vector();
    	for (int i = 0; i < size(); i++)
    		newArray.add(unwrap((SAMLIDPEntry)get(i)).clone());
    	return new SAMLIDPEntryList(newArray, readOnly);
    }

	/**
	 * Package-private access to the live backing list, not a copy.
	 */
	Object backing()
	{
		return backing;
	}
}
