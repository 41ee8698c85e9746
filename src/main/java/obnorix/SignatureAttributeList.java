/*
 * Presents a list of native SshKeyBlob objects as SignatureAttribute objects: wrap turns a native
 * element into a SignatureAttribute, and unwrap returns the SshKeyBlob behind one. The public
 * constructor starts from a new writable SshKeyBlobList, while the package constructor takes the
 * backing list and read-only flag from the caller. addAll inserts copies of the given attributes,
 * and clone builds a new list over copies of the native elements.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SshKeyBlob;
import app.signing.SshKeyBlobList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SignatureAttributeList extends WrapperList implements Cloneable 
{
    @Override
    protected Object wrap(Object obj) {
        return this.newAttribute((SshKeyBlob) obj);
    }

    @Override
    protected Object unwrap(Object obj) {
        return this.getNativeAttribute((SignatureAttribute) obj);
    }

    /**
     * Used by clone with a Vector of copied native elements and the same read-only flag.
     */
    SignatureAttributeList(List delegate, boolean readOnly)
    {
        super(delegate, readOnly);
    }

    // Parameterless constructor.
    public SignatureAttributeList() {
        super(new SshKeyBlobList(), false);
    }

    protected SignatureAttribute newAttribute(SshKeyBlob attribute) {
        return new SignatureAttribute(attribute);
    }

    protected SshKeyBlob getNativeAttribute(SignatureAttribute attribute) {
        return attribute.getDelegate();
    }

    public SignatureAttribute item(int index) {
        return (SignatureAttribute) (this.get(index));
    }

    public boolean addAll(Collection collection)
    {
        // Appends by inserting at the current size.
        return this.addAll(this.size(), collection);
    }

    public boolean addAll(int index, Collection collection) {
        // Any change to a read-only list is rejected before the collection is read.
        if (this.readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }

        Iterator iterator = collection.iterator();
        // Read before the loop so the result reports whether the collection had any element: an
        // empty collection inserts nothing and returns false.
        boolean hasNext = iterator.hasNext();
        int currentIndex = index;
    
        // Each element goes to the next position so the collection's order is kept: starting at
        // index 2 with three elements fills positions 2, 3 and 4.
        while (iterator.hasNext()) {
            int adjustedIndex = currentIndex + 1;
            Object next = iterator.next();
    
            try {
                SignatureAttribute attributeClone = (SignatureAttribute) ((SignatureAttribute) next).clone();
                this.add(currentIndex, attributeClone);
                currentIndex = adjustedIndex;
            } catch (CloneNotSupportedException e) {
                // When an attribute refuses to be cloned, the attribute itself is inserted instead
                // of a copy.
                this.add(currentIndex, next);
                currentIndex = adjustedIndex;
            }
        }
    
        return hasNext;
    }


    public int size() {
        return super.size();
    }

    /**
     * Copies each element at the native level and wraps the copies in a new list that keeps this
     * list's read-only flag.
     */
    public Object clone() throws CloneNotSupportedException
    {
        Vector temp = new Vector();

        for (int i = 0; i < this.size(); i ++) {
            temp.add(this.getNativeAttribute((SignatureAttribute) this.get(i)).clone());
        }

        return new SignatureAttributeList(temp, this.readOnly);
    }   
}
