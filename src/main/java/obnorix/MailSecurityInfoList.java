/*
 * Presents an inner list of TimestampSettings objects as a list of MailSecurityInfo items. wrap
 * casts an inner element and builds a MailSecurityInfo that shares it, and unwrap returns the
 * TimestampSettings behind an item. addAll inserts clones of the given items rather than the items
 * themselves. clone copies every inner entry and keeps the read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.TimestampSettings;
import app.signing.TimestampSettingsFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *  Holds a list of MailSecurityInfo objects.
 *
 *  This class is used to hold and transfer a collection of objects of a single
 *  type, MailSecurityInfo.
 *
 */
public final class MailSecurityInfoList extends WrapperList implements Cloneable{
    @Override
    protected Object wrap(Object object) {
        return wrapItem((TimestampSettings) object);
    }

    @Override
    protected Object unwrap(Object object) {
        return unwrapItem((MailSecurityInfo) object);
    }

    MailSecurityInfoList(List delegate, boolean aReadOnly) {
        super(delegate, aReadOnly);
    }

    /**
     *  Constructs an empty mutable MailSecurityInfoList object.
     */
    public MailSecurityInfoList() {
        // The public constructor always starts with a writable list backed by a
        // TimestampSettingsFactory.
        super(new TimestampSettingsFactory(), false);
    }


    protected MailSecurityInfo wrapItem(TimestampSettings item) {
        return new MailSecurityInfo(item);
    }

    protected TimestampSettings unwrapItem(MailSecurityInfo item) {
        return item.getDelegate();
    }

    public MailSecurityInfo item(int index) {
        return (MailSecurityInfo) get(index);
    }

    @Override
    public boolean addAll(Collection c) {
        // Appending is inserting at the current end, with size() read once before any item is
        // added.
        return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection c) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }

        Iterator iterator = c.iterator();
        int cur = index;
        // Set before the loop: true when c has any element, false for an empty c, which leaves the
        // list unchanged.
        boolean result = iterator.hasNext();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            // Each element must be a MailSecurityInfo or the cast throws ClassCastException;
            // starting at index 2 with three elements, they land at 2, 3 and 4 in order.
            try {
                // the position advances even when cloning fails
                add(cur, (MailSecurityInfo) ((MailSecurityInfo) next).clone());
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

    @Override
    public Object clone() throws CloneNotSupportedException {
        List list = new Vector();
        // Cloning goes through each item's TimestampSettings, so the new list holds cloned inner
        // entries rather than the originals.
        for (int i = 0; i < size(); i++) {
            list.add(unwrapItem(item(i)).clone());
        }
        return new MailSecurityInfoList(list, readOnly);
    }
}
