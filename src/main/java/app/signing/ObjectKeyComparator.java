/*
 * Raw Comparator for ArchiveEntry objects that compares their keys, taking the second argument's
 * key first.
 */
package app.signing;

import java.util.Comparator;

class ObjectKeyComparator implements Comparator {

    public ObjectKeyComparator() {
    }

    // Orders entries by descending key
    @Override
    public final int compare(Object o1, Object o2) {
        ArchiveEntry e1 = o1 instanceof ArchiveEntry ? (ArchiveEntry) o1 : null;
        ArchiveEntry e2 = o2 instanceof ArchiveEntry ? (ArchiveEntry) o2 : null;
        // Any argument that is not an ArchiveEntry becomes null above, and the getKey call then
        // throws NullPointerException.
        return e2.getKey().compareTo(e1.getKey());
    }

}
