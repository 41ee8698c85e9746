/*
 * Stores SignatureSettings objects in the base WrapperList and hands them out as ASiCSignature
 * wrappers through the wrap and unwrap hooks. Bulk inserts and whole-list cloning copy elements
 * instead of sharing them. addAll refuses to run when the inherited readOnly flag is set, and
 * clone carries that flag over to the copy.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.ItemList;
import app.signing.SignatureSettings;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class ASiCSignatureList extends WrapperList implements Cloneable
{
    /**
     * wrap builds a new ASiCSignature on every call, while unwrap returns the wrapper's own
     * handle. Two wrappers for one element therefore share state without being the same object.
     */
    @Override
    protected Object wrap(Object o)
    {
        return wrapSignature((SignatureSettings)o);
    }


    @Override
    protected Object unwrap(Object o)
    {
        return unwrapSignature((ASiCSignature)o);
    }


    ASiCSignatureList(List list, boolean flag)
    {
        super(list, flag);
    }


    /**
     * A public list starts empty on an ItemList and is writable.
     */
    public ASiCSignatureList()
    {
        this(new ItemList(), false);
    }


    protected ASiCSignature wrapSignature(SignatureSettings w)
    {
        return new ASiCSignature(w);
    }


    protected SignatureSettings unwrapSignature(ASiCSignature w)
    {
        return w.getHandle();
    }


    /**
     * Casts the base list's get result to the typed wrapper.
     */
    public ASiCSignature item(int index)
    {
        ASiCSignature wrapper = (ASiCSignature)get(index);
        return wrapper;
    }


    @Override
    public boolean addAll(Collection collection)
    {
        return addAll(size(), collection);
    }


    /**
     * Inserts a clone of each element in order from index onward. For example, [a, b] with
     * addAll(1, [x, y]) becomes [a, x', y', b]. Returns true when the collection had at least one
     * element. An element that is not an ASiCSignature fails the cast with ClassCastException.
     */
    @Override
    public boolean addAll(int index, Collection collection)
    {
        if (readOnly)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        Iterator oi = collection.iterator();
        boolean result = oi.hasNext();
        while (oi.hasNext())
        {
            Object source = oi.next();
            try
            {
                add(index, (ASiCSignature)((ASiCSignature)source).clone());
                index++;
            }
            catch (CloneNotSupportedException x)
            {
                // If cloning fails, the original wrapper is inserted instead, so that element
                // keeps sharing its handle with the caller.
                add(index, source);
                index++;
            }
        }

        return result;
    }


    @Override
    public int size()
    {
        return super.size();
    }


    /**
     * Clones each element's handle directly with SignatureSettings.clone, skipping
     * ASiCSignature.clone. The Vector thus holds raw settings, the same type the wrap hook
     * expects.
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        Vector v = new Vector();
        for (int i = 0; i < size(); i++)
            v.add(unwrapSignature((ASiCSignature)get(i)).clone());
        return new ASiCSignatureList(v, readOnly);
    }
}
