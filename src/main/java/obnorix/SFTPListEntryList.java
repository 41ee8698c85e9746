/*
 * Presents a backing list of SftpFileInfo objects as SFTPListEntry wrappers. The wrap and unwrap
 * overrides convert each entry through the wrapper's package constructor and getDelegate. addAll
 * inserts clones of the given entries, and clone copies every delegate into a new Vector-backed
 * list with the same read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SftpFileInfo;
import app.signing.SftpFileTemplate;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SFTPListEntryList extends WrapperList implements Cloneable {
    
    /**
     * Casts to SftpFileInfo before the typed overload; any other type throws ClassCastException.
     */
    @Override
    protected Object wrap(Object entry) {
        return this.wrap((SftpFileInfo)entry);
    }
    
    @Override
    protected Object unwrap(Object entry) {
        return this.unwrap((SFTPListEntry)entry);
    }

    SFTPListEntryList(List list, boolean masterReadOnly) {
        super(list, masterReadOnly);
    }
    
    /**
     * A new SftpFileTemplate is passed as the List, so it is the backing store, and the list
     * starts writable.
     */
    public SFTPListEntryList() {
        this(new SftpFileTemplate(), false);
    }



    protected SFTPListEntry wrap(SftpFileInfo input) {
        return new SFTPListEntry(input);
    }
    
    protected SftpFileInfo unwrap(SFTPListEntry input) {
        return input.getDelegate();
    }
    
    public SFTPListEntry item(int i) {
        return (SFTPListEntry)this.get(i);
    }

    
    @Override
    public boolean addAll(Collection c) {
        return this.addAll(this.size(), c);
    }

    
    /**
     * Fails on a read-only list before reading c. It returns true if c had any element. Clones are
     * placed at start, start+1 and so on, so an empty c changes nothing and returns false. An
     * entry that cannot be cloned is added as the original.
     */
    @Override
    public boolean addAll(int start, Collection c) {
        if (this.readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        
        Iterator i = c.iterator();
        boolean result = i.hasNext();
        for (int j = start; i.hasNext(); ) {
            Object next = i.next();
            try {
                this.add(j, (SFTPListEntry)((SFTPListEntry)next).clone());
            } catch (CloneNotSupportedException e) {
                this.add(j, next);
            }
            j++;
        }
        
        return result;
    }

    
    @Override
    public int size() {
        return super.size();
    }

    
    /**
     * Collects clones of the unwrapped SftpFileInfo objects in a Vector that backs the returned
     * list.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Vector vec = new Vector();
        for (int i = 0; i < this.size(); i++) {
            vec.add(this.unwrap((SFTPListEntry)this.get(i)).clone());
        }
        return new SFTPListEntryList(vec, this.readOnly);
    }

}
