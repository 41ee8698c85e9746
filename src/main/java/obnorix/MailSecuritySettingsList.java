package obnorix;

import licensing.WrapperList;

import app.signing.MailSecurityOptions;
import app.signing.SignatureSettingsFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *  Holds a list of the MailSecuritySettings objects.
 *
 *  This class is used to hold and transfer a collection of objects of a single
 *  type, MailSecuritySettings.
 *
 */
public final class MailSecuritySettingsList extends WrapperList implements Cloneable{
    /**
     * Inner items are MailSecurityOptions; each read wraps one in a new MailSecuritySettings.
     */
    @Override
    protected Object wrap(Object object) {
        return wrapItem((MailSecurityOptions) object);
    }

    /**
     * Stores the caller's underlying object rather than a copy.
     */
    @Override
    protected Object unwrap(Object object) {
        return unwrapItem((MailSecuritySettings) object);
    }

    /**
     * Uses the given list as the store; a true aReadOnly makes addAll throw.
     */
    MailSecuritySettingsList(List delegate, boolean aReadOnly) {
        super(delegate, aReadOnly);
    }

    /**
     *  Constructs an empty mutable MailSecuritySettingsList object.
     */
    public MailSecuritySettingsList() {
        super(new SignatureSettingsFactory(), false);
    }


    /**
     * A new wrapper per call, sharing the stored object.
     */
    protected MailSecuritySettings wrapItem(MailSecurityOptions item) {
        return new MailSecuritySettings(item);
    }

    protected MailSecurityOptions unwrapItem(MailSecuritySettings item) {
        return item.getDelegate();
    }

    public MailSecuritySettings item(int index) {
        return (MailSecuritySettings) get(index);
    }

    @Override
    public boolean addAll(Collection c) {
        return addAll(size(), c);
    }

    /**
     * Returns true when the collection had any element; items are cloned before insertion.
     */
    @Override
    public boolean addAll(int index, Collection c) {
        // Checked before any insert, so a read-only list is never modified.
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
                add(cur, (MailSecuritySettings) ((MailSecuritySettings) next).clone());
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
     * The copy holds cloned items and keeps the read-only flag.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        List list = new Vector();
        for (int i = 0; i < size(); i++) {
            list.add(unwrapItem(item(i)).clone());
        }
        return new MailSecuritySettingsList(list, readOnly);
    }
}
