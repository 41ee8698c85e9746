/*
 * Presents a backing list of SSHSessionInfo objects as SSHClientEntry wrappers. The wrap and
 * unwrap overrides convert entries through the wrapper's package constructor and getDelegate.
 * addAll inserts clones of the given entries, and clone copies every session object into a new
 * Vector-backed list that keeps the read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SSHSessionInfo;
import app.signing.SSHSessionInfoList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SSHClientEntryList extends WrapperList implements Cloneable {

    /**
     * Casts to SSHSessionInfo and uses the typed overload, so an entry of any other type throws
     * ClassCastException.
     */
    @Override
    protected Object wrap(Object entry) {
        return this.wrap((SSHSessionInfo)entry);
    }
    
    @Override
    protected Object unwrap(Object entry) {
        return this.unwrap((SSHClientEntry)entry);
    }
    
    SSHClientEntryList(List list, boolean masterReadOnly) {
        super(list, masterReadOnly);
    }


    /**
     * A new SSHSessionInfoList is passed as the List and becomes the backing store of a writable
     * list.
     */
    public SSHClientEntryList() {
        this(new SSHSessionInfoList(), false);
    }
    
    protected SSHClientEntry wrap(SSHSessionInfo input) {
        return new SSHClientEntry(input);
    }
    
    protected SSHSessionInfo unwrap(SSHClientEntry input) {
        return input.getDelegate();
    }

    
    public SSHClientEntry item(int i) {
        return (SSHClientEntry)this.get(i);
    }

    
    @Override
    public boolean addAll(Collection c) {
        return this.addAll(this.size(), c);
    }

    
    /**
     * The read-only check happens before c is read. The result is true only when c had an element.
     * Clones are inserted at start, start+1 and onward in iteration order; for start 3 and two
     * items they take positions 3 and 4. An entry whose clone throws CloneNotSupportedException is
     * inserted as it is.
     */
    @Override
    public boolean addAll(int start, Collection c) {
        if (this.readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        
        Iterator i = c.iterator();
        boolean result = i.hasNext();
        for (int j = start; i.hasNext(); ) {
            Object next = i.next();
            try {
                this.add(j, (SSHClientEntry)((SSHClientEntry)next).clone());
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
     * Copies the unwrapped session objects, not the wrappers, into a Vector that backs the
     * returned list.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Vector vec = new Vector();
        for (int i = 0; i < this.size(); i++) {
            vec.add(this.unwrap((SSHClientEntry)this.get(i)).clone());
        }
        return new SSHClientEntryList(vec, this.readOnly);
    }
}
