/*
 * Presents a backing list of SmtpExtensions objects as SMTPServerInfo wrappers. The wrap and
 * unwrap overrides convert entries through the wrapper's package constructor and getDelegate.
 * addAll inserts clones of the given entries. clone copies every delegate into a new Vector-backed
 * list that keeps the read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SmtpExtensions;
import app.signing.SmtpExtensionsFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SMTPServerInfoList extends WrapperList implements Cloneable {
    
    /**
     * Casts to SmtpExtensions and uses the typed overload, so any other entry type throws
     * ClassCastException.
     */
    @Override
    protected Object wrap(Object entry) {
        return this.wrap((SmtpExtensions)entry);
    }
    
    @Override
    protected Object unwrap(Object entry) {
        return this.unwrap((SMTPServerInfo)entry);
    }
    
    SMTPServerInfoList(List list, boolean masterReadOnly) {
        super(list, masterReadOnly);
    }


    /**
     * A new SmtpExtensionsFactory is passed where a List is required, making it the backing store
     * of a writable list.
     */
    public SMTPServerInfoList() {
        this(new SmtpExtensionsFactory(), false);
    }
    
    protected SMTPServerInfo wrap(SmtpExtensions input) {
        return new SMTPServerInfo(input);
    }
    
    protected SmtpExtensions unwrap(SMTPServerInfo input) {
        return input.getDelegate();
    }

    
    public SMTPServerInfo item(int i) {
        return (SMTPServerInfo)this.get(i);
    }

    
    @Override
    public boolean addAll(Collection c) {
        return this.addAll(this.size(), c);
    }

    
    /**
     * The read-only check comes before c is read. The result reflects only whether c had an
     * element. Items are cloned into positions start, start+1 and onward in iteration order; for
     * example, start 0 with two items puts them at 0 and 1 ahead of the existing entries. An item
     * that cannot be cloned is inserted as it is.
     */
    @Override
    public boolean addAll(int start, Collection c) {
        if (this.readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        
        Iterator i = c.iterator();
        boolean result = i.hasNext();
        for (int j = start; i.hasNext(); ) {
            Object next = i.next();
            try {
                this.add(j, (SMTPServerInfo)((SMTPServerInfo)next).clone());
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
     * Builds the copy from clones of the unwrapped SmtpExtensions, not of the wrappers.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Vector vec = new Vector();
        for (int i = 0; i < this.size(); i++) {
            vec.add(this.unwrap((SMTPServerInfo)this.get(i)).clone());
        }
        return new SMTPServerInfoList(vec, this.readOnly);
    }
}
