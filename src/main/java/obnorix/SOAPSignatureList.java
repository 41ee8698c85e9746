/*
 * Presents a backing list of WsSecurityToken objects as SOAPSignature wrappers. The wrap and
 * unwrap overrides convert each entry. addAll inserts clones of the given signatures, and clone
 * copies every token into a new Vector-backed list that keeps the read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SignatureList;
import app.signing.WsSecurityToken;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SOAPSignatureList extends WrapperList implements Cloneable {
    
    /**
     * Casts to WsSecurityToken before the typed overload; any other type throws
     * ClassCastException.
     */
    @Override
    protected Object wrap(Object entry) {
        return this.wrap((WsSecurityToken)entry);
    }
    
    @Override
    protected Object unwrap(Object entry) {
        return this.unwrap((SOAPSignature)entry);
    }
    
    SOAPSignatureList(List list, boolean masterReadOnly) {
        super(list, masterReadOnly);
    }

    /**
     * A new SignatureList is passed as the List and becomes the backing store of a writable list.
     */
    public SOAPSignatureList() {
        this(new SignatureList(), false);
    }
    
    protected SOAPSignature wrap(WsSecurityToken input) {
        return new SOAPSignature(input);
    }
    
    protected WsSecurityToken unwrap(SOAPSignature input) {
        return input.getDelegate();
    }

    
    public SOAPSignature item(int i) {
        return (SOAPSignature)this.get(i);
    }

    
    @Override
    public boolean addAll(Collection c) {
        return this.addAll(this.size(), c);
    }

    
    /**
     * A read-only list throws before anything is inserted. The result is true when c had an
     * element. Each signature is cloned into start, start+1 and so on, so start 1 with two items
     * fills positions 1 and 2. An element whose clone throws CloneNotSupportedException is
     * inserted as the original.
     */
    @Override
    public boolean addAll(int start, Collection c) {
        if (this.readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        
        Iterator i = c.iterator();
        boolean result = i.hasNext();
        for (int j = start; i.hasNext(); ) {
            Object next = i.next();
            try {
                this.add(j, (SOAPSignature)((SOAPSignature)next).clone());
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
     * Clones the unwrapped tokens into a new Vector that backs the returned list.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Vector vec = new Vector();
        for (int i = 0; i < this.size(); i++) {
            vec.add(this.unwrap((SOAPSignature)this.get(i)).clone());
        }
        return new SOAPSignatureList(vec, this.readOnly);
    }
}
