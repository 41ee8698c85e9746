package obnorix;

import java.util.Collection;
import java.util.Iterator;

/**
 * Provides a specialized list of CryptoKey objects.
 */
public final class CryptoKeyList extends licensing.WrapperList implements Cloneable 
{



    /* from class licensing.WrapperList*/
    /**
     * Wraps an underlying object in a wrapper class.
     * 
     * @param originalItem
     *            The object to wrap.
     * @return The wrapper object.
     */
    @Override
    protected Object wrap(Object originalItem)
    {
        // Routes the untyped base-class call to the typed overload below; the cast fails if the
        // item is not a KeyHolder.
        return wrap((app.signing.KeyHolder)originalItem);
    }



    /**
    * Unwraps a wrapper class and returns the original object.
    * 
     * @param wrapper
     *            The wrapper object to be unwrapped.
     * @return The underlying object that has been wrapped.
     */
    @Override
    protected Object unwrap(Object wrapper)
    {
        // Routes to the typed overload; the cast fails for anything other than a CryptoKey.
        return unwrap((obnorix.CryptoKey)wrapper);
    }



    /**
     * Wraps an existing list in place, so changes to it show through this wrapper, and the flag
     * can make the wrapper read-only.
     */
    CryptoKeyList(java.util.List aList, boolean isReadOnly)
    {
        super(aList, isReadOnly);
    }


    /**
    * Creates a new CryptoKeyList instance.
    */
    public CryptoKeyList()
    {
        super(new app.signing.KeyList(), false);
    }



    /**
    * Converts a app.signing.KeyHolder object to a CryptoKey object.
    */
    protected obnorix.CryptoKey wrap(app.signing.KeyHolder aKey)
    {
        return new obnorix.CryptoKey(aKey);
    }

    /**
    * Converts a CryptoKey object to a app.signing.KeyHolder object.
    */
    protected app.signing.KeyHolder unwrap(obnorix.CryptoKey wrappedKey)
    {
        return wrappedKey.getNativeKey();
    }

    
    
    /**
     * Returns the CryptoKey at the given index, making for easy looping.
     *
     * @param index
     *            The index of the Key.
     * @return The CryptoKey at the specified index.
     */
    public CryptoKey item(int index)
    {
        return (CryptoKey)this.get(index);
    }
    
    
    /**
    * Adds all Keys to this CryptoKeyList.
    *
    * @param coll
    *           An Collection of Keys.
    * @return whether the collection had any elements.
    */
    @Override
    public boolean addAll(Collection coll)
    {
        // Appends at the end by inserting at the current size.
        return addAll(this.size(), coll);
    }
    
    
    
    /*from class java.util.List*/
    /**
    * Adds all Keys to this CryptoKeyList, starting at index.
    *
    * @param index
    *           The index of this CryptoKeyList to start adding at.
    * @param coll
    *           An Collection of Keys.
    * @return whether the collection had any elements.
    */
    @Override
    public boolean addAll(int index, Collection coll)
    {
        if (this.readOnly)
            throw new java.lang.UnsupportedOperationException("Operation prohibited: list is read-only.");
            
        Iterator i = coll.iterator();
        // The result only says whether the collection was non-empty, not whether the list actually
        // changed.
        boolean changed = i.hasNext();
        
        while (i.hasNext())
        {
            Object next = i.next();
            try
            {
                // Each key is cloned before it is inserted, so the list never shares a holder with
                // the caller's collection. The index advances, which keeps the inserted keys in
                // their original order.
                this.add(index, (CryptoKey) ((CryptoKey)next).clone());
            }
            catch (CloneNotSupportedException cnse)
            {
                // This fallback inserts the key that failed to clone, uncloned.
                this.add(index, next);
            }
            index++;
        }
        
        return changed;
    }
    
    @Override
    public int size()
    {
        return super.size();
    }
    
    
    
    @Override
    public Object clone() throws java.lang.CloneNotSupportedException
    {
        // Builds the copy from cloned native holders, so the new list shares no keys with this
        // one, and it keeps the same read-only flag.
        java.util.Vector clone = new java.util.Vector();
        
        for (int i = 0; i < this.size(); i++)
            clone.add (unwrap(item(i)).clone());
            
        return new CryptoKeyList(clone, readOnly);
    }
    

}
