package obnorix;

import licensing.WrapperList;

import app.signing.MailMessageEntry;
import app.signing.MailMessageFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *  Holds a list of the MailMessage objects.
 *
 *  This class is used to hold and transfer a collection of objects of a single
 *  type, MailMessage.
 *
 */
public final class MailMessageList extends WrapperList implements Cloneable{
    /**
     * Inner items are MailMessageEntry objects; each read wraps one in a new MailMessage that shares
     * it.
     */
    @Override
    protected Object wrap(Object object) {
        return wrapItem((MailMessageEntry) object);
    }

    /**
     * Stores the caller's underlying object rather than a copy.
     */
    @Override
    protected Object unwrap(Object object) {
        return unwrapItem((MailMessage) object);
    }

    /**
     * Uses the given list as the store; a true aReadOnly makes addAll throw.
     */
    MailMessageList(List delegate, boolean aReadOnly) {
        super(delegate, aReadOnly);
    }

    /**
     *  Constructs an empty mutable MailMessageList object.
     */
    public MailMessageList() {
        super(new MailMessageFactory(), false);
    }


    /**
     * A new wrapper per call, sharing the stored object.
     */
    protected MailMessage wrapItem(MailMessageEntry item) {
        return new MailMessage(item);
    }

    protected MailMessageEntry unwrapItem(MailMessage item) {
        return item.getDelegate();
    }

    public MailMessage item(int index) {
        return (MailMessage) get(index);
    }

    @Override
    public boolean addAll(Collection c) {
        return addAll(size(), c);
    }

    /**
     * Returns true when the collection had any element. Items are cloned before they are inserted.
     */
    @Override
    public boolean addAll(int index, Collection c) {
        // Checked first, so a read-only list is never changed.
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
                add(cur, (MailMessage) ((MailMessage) next).clone());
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
     * The copy holds clones of each inner item and keeps the read-only flag.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        List list = new Vector();
        for (int i = 0; i < size(); i++) {
            list.add(unwrapItem(item(i)).clone());
        }
        return new MailMessageList(list, readOnly);
    }
}
