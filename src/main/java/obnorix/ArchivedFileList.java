/*
 * Stores ArchiveEntry objects in the base WrapperList and hands them out as ArchivedFile wrappers
 * through the wrap and unwrap hooks. addAll inserts copies and is blocked when the inherited
 * readOnly flag is set. clone copies the raw entries and keeps the flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.ArchiveEntry;
import app.signing.EntryList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class ArchivedFileList extends WrapperList implements Cloneable
{
    /**
     * wrap builds a new ArchivedFile on each call, while unwrap returns the wrapper's own entry.
     * Wrappers for one element share state but are distinct objects.
     */
    @Override
    protected Object wrap(Object o)
    {
        return wrapFile((ArchiveEntry)o);
    }


    @Override
    protected Object unwrap(Object o)
    {
        return unwrapFile((ArchivedFile)o);
    }


    ArchivedFileList(List list, boolean flag)
    {
        super(list, flag);
    }


    /**
     * A public list starts empty on an EntryList and is writable.
     */
    public ArchivedFileList()
    {
        this(new EntryList(), false);
    }


    protected ArchivedFile wrapFile(ArchiveEntry w)
    {
        return new ArchivedFile(w);
    }


    protected ArchiveEntry unwrapFile(ArchivedFile w)
    {
        return w.getHandle();
    }


    public ArchivedFile item(int index)
    {
        ArchivedFile wrapper = (ArchivedFile)get(index);
        return wrapper;
    }


    @Override
    public boolean addAll(Collection collection)
    {
        return addAll(size(), collection);
    }


    /**
     * Inserts a clone of each element in order from index onward. For example, [a] with addAll(0,
     * [x, y]) becomes [x', y', a]. Returns true only if the collection was non-empty.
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
                add(index, (ArchivedFile)((ArchivedFile)source).clone());
                index++;
            }
            catch (CloneNotSupportedException x)
            {
                // If cloning fails, the original is inserted instead and keeps sharing its entry.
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
     * Clones entries directly with ArchiveEntry.clone, not through ArchivedFile.clone, and passes
     * the same readOnly flag to the copy.
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        Vector v = new Vector();
        for (int i = 0; i < size(); i++)
            v.add(unwrapFile((ArchivedFile)get(i)).clone());
        return new ArchivedFileList(v, readOnly);
    }
}
