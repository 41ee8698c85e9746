package obnorix;

import licensing.WrapperList;

import app.signing.MailAttachmentEntry;
import app.signing.MailAttachmentEntryList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *  Holds a list of MailAttachment objects.
 *
 *  This class is used to hold and transfer a collection of objects of a single
 *  type, MailAttachment.
 *
 */
public final class MailAttachmentList extends WrapperList implements Cloneable{
    /**
     * Inner items are MailAttachmentEntry objects; each read wraps one in a new MailAttachment that
     * shares it.
     */
    @Override
    protected Object wrap(Object object) {
        return wrapItem((MailAttachmentEntry) object);
    }

    /**
     * Stores the caller's underlying object, not a copy.
     */
    @Override
    protected Object unwrap(Object object) {
        return unwrapItem((MailAttachment) object);
    }

    /**
     * Uses the given list as the store; a true aReadOnly makes addAll throw.
     */
    MailAttachmentList(List delegate, boolean aReadOnly) {
        super(delegate, aReadOnly);
    }

    /**
     *  Constructs an empty mutable MailAttachmentList object.
     */
    public MailAttachmentList() {
        super(new MailAttachmentEntryList(), false);
    }


    /**
     * A fresh wrapper per call; wrappers for one index share the same object.
     */
    protected MailAttachment wrapItem(MailAttachmentEntry item) {
        return new MailAttachment(item);
    }

    protected MailAttachmentEntry unwrapItem(MailAttachment item) {
        return item.getDelegate();
    }

    public MailAttachment item(int index) {
        return (MailAttachment) get(index);
    }

    @Override
    public boolean addAll(Collection c) {
        return addAll(size(), c);
    }

    /**
     * Returns true only when the collection was non-empty. Items are cloned before insertion so
     * the caller keeps its own copies.
     */
    @Override
    public boolean addAll(int index, Collection c) {
        // Checked before iteration, so a read-only list is never modified.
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
                add(cur, (MailAttachment) ((MailAttachment) next).clone());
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
     * The copy holds clones of every inner item and keeps the read-only flag.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        List list = new Vector();
        for (int i = 0; i < size(); i++) {
            list.add(unwrapItem(item(i)).clone());
        }
        return new MailAttachmentList(list, readOnly);
    }
    Object getList() {
        return backing;
    }
}
