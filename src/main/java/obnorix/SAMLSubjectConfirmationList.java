/*
 * Presents a backing list of SamlSubjectConfirmationData objects as SAMLSubjectConfirmation
 * wrappers. The WrapperList base receives the backing List, and the wrap and unwrap overrides
 * convert entries between the inner type and the wrapper. Bulk adds insert clones of the given
 * wrappers. clone copies each inner entry into a new Vector-backed list that keeps the read-only
 * flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SamlSubjectConfirmationData;
import app.signing.SamlSubjectConfirmationSettings;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SAMLSubjectConfirmationList extends WrapperList implements Cloneable {
    
    /**
     * Casts to the inner type and hands off to the typed overload, so an entry of any other type
     * throws ClassCastException.
     */
    @Override
    protected Object wrap(Object entry) {
        return this.wrap((SamlSubjectConfirmationData)entry);
    }
    
    @Override
    protected Object unwrap(Object entry) {
        return this.unwrap((SAMLSubjectConfirmation)entry);
    }
    
    /**
     * Package-private, so only code in obnorix can supply the backing list and read-only flag
     * directly.
     */
    SAMLSubjectConfirmationList(List list, boolean masterReadOnly) {
        super(list, masterReadOnly);
    }


    /**
     * The new SamlSubjectConfirmationSettings is passed where a List is required, so it serves as
     * the backing store, and the list starts writable.
     */
    public SAMLSubjectConfirmationList() {
        this(new SamlSubjectConfirmationSettings(), false);
    }
    
    protected SAMLSubjectConfirmation wrap(SamlSubjectConfirmationData input) {
        return new SAMLSubjectConfirmation(input);
    }
    
    protected SamlSubjectConfirmationData unwrap(SAMLSubjectConfirmation input) {
        return input.getInner();
    }

    
    public SAMLSubjectConfirmation item(int i) {
        return (SAMLSubjectConfirmation)this.get(i);
    }

    
    @Override
    public boolean addAll(Collection c) {
        return this.addAll(this.size(), c);
    }

    
    /**
     * The result is true when c had at least one element, decided before any insert. Clones go to
     * consecutive positions: with start 2 and three items they land at 2, 3 and 4 in iteration
     * order. An element whose clone throws CloneNotSupportedException is inserted as it is.
     */
    @Override
    public boolean addAll(int start, Collection c) {
        if (this.readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        
        Iterator i = c.iterator();
        boolean result = i.hasNext();
        for (int j = start; i.hasNext(); ) {
            Object next = i.next();
            try {
                this.add(j, (SAMLSubjectConfirmation)((SAMLSubjectConfirmation)next).clone());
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

    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies the unwrapped inner objects, not the wrappers, and the new Vector becomes the
        // returned list's backing store.
        Vector vec = new Vector();
        for (int i = 0; i < this.size(); i++) {
            vec.add(this.unwrap((SAMLSubjectConfirmation)this.get(i)).clone());
        }
        return new SAMLSubjectConfirmationList(vec, this.readOnly);
    }
    
    /**
     * Gives code in this package the inherited backing list itself.
     */
    Object getList() {
        return this.backing;
    }
}
