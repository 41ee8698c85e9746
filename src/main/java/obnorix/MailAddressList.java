package obnorix;

import licensing.WrapperList;

import app.signing.MailAddressEntry;
import app.signing.MailAddressEntryList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *  Holds a list of the MailAddress objects.
 *
 *  This class holds objects of a single type, MailAddress, and can be
 *  used as a read-only list as well as a read-write list.
 *
 */
public final class MailAddressList extends WrapperList implements Cloneable{
    /**
     * Items in the inner list are MailAddressEntry objects; each read wraps one in a new MailAddress
     * that shares it.
     */
    @Override
    protected Object wrap(Object object) {
        return wrapItem((MailAddressEntry) object);
    }

    /**
     * Stores the wrapped object itself, so later changes through the caller's MailAddress show in
     * the list.
     */
    @Override
    protected Object unwrap(Object object) {
        return unwrapItem((MailAddress) object);
    }

    /**
     * The given list is used as the store directly; when aReadOnly is true, addAll throws instead
     * of adding.
     */
    MailAddressList(List delegate, boolean aReadOnly) {
        super(delegate, aReadOnly);
    }

    /**
     *  Constructs an empty mutable MailAddressList object.
     */
    public MailAddressList() {
        super(new MailAddressEntryList(), false);
    }


    /**
     * A new wrapper is made on each call, so two reads of one index give distinct but linked
     * objects.
     */
    protected MailAddress wrapItem(MailAddressEntry item) {
        return new MailAddress(item);
    }

    protected MailAddressEntry unwrapItem(MailAddress item) {
        return item.getDelegate();
    }

    public MailAddress item(int index) {
        return (MailAddress) get(index);
    }

    /**
     * Appends by inserting at the current end position.
     */
    @Override
    public boolean addAll(Collection c) {
        return addAll(size(), c);
    }

    /**
     * Returns true exactly when the collection had at least one element. Items are cloned before
     * insertion so the list does not share them with the caller.
     */
    @Override
    public boolean addAll(int index, Collection c) {
        // Checked before the iterator is touched, so a read-only list is left wholly unchanged.
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }

        Iterator iterator = c.iterator();
        int cur = index;
        boolean result = iterator.hasNext();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            try {
                // the position advances even when cloning fails
                add(cur, (MailAddress) ((MailAddress) next).clone());
            } catch (CloneNotSupportedException ex) {
                add(cur, next);
            }
            cur++;
        }
        return result;
    }

    /**
     *  Returns the current number of entries in the list.
     */
    @Override
    public int size() {
        return super.size();
    }

    /**
     * The copy holds clones of each inner item and keeps this list's read-only flag.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        List list = new Vector();
        for (int i = 0; i < size(); i++) {
            list.add(unwrapItem(item(i)).clone());
        }
        return new MailAddressList(list, readOnly);
    }
    Object getList() {
        return backing;
    }
}
