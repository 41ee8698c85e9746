/*
 * Presents a list of TransferRecord entries as FTPListEntry objects. The public constructor starts
 * from an empty, writable TransferRecordList. The wrap and unwrap overrides convert between a
 * stored TransferRecord and the FTPListEntry wrapper that shares it. Bulk inserts add clones of
 * the given entries in their original order, and clone returns a new list over cloned
 * TransferRecords that keeps the read-only flag.
 */
package obnorix;

import app.signing.TransferRecord;
import app.signing.TransferRecordList;
import licensing.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A collection of <code>FTPListEntry</code> objects.
 *
 */
public final class FTPListEntryList extends WrapperList implements Cloneable {

  // ~ Constructors --------------------------------------------------------------

  /**
   * Creates an object for further configuration.
   */
  public FTPListEntryList() {
    super(new TransferRecordList(), false);
  }

  FTPListEntryList(List delegate, boolean isReadOnly) {
    super(delegate, isReadOnly);
  }

  // ~ Methods -------------------------------------------------------------------

  /**
   * Get a specific record from this collection.
   *
   * @param index Index of the item.
   */
  public FTPListEntry item(int index) {
    return (FTPListEntry) get(index);
  }

  /**
   * Append the given entries to this collection.
   *
   * @param entries
   */
  @Override
  public boolean addAll(Collection entries) {
    // Appending delegates to the indexed overload with the current size, so an empty list receives
    // the entries from index 0.
    return this.addAll(this.size(), entries);
  }

  @Override
  public boolean addAll(int currentIndex, Collection entries) {
    // A read-only list throws here before any entry is inserted.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator i = entries.iterator();
    // The result is true exactly when the input collection has at least one element, regardless of
    // how each insert proceeds.
    boolean result = i.hasNext();

    while (i.hasNext()) {
      Object next = i.next();
      try {
        // Entries that are not FTPListEntry fail the cast. A clone is stored so that the list and
        // the caller never share a TransferRecord.
        this.add(currentIndex, (FTPListEntry) ((FTPListEntry) next).clone());
      }
      catch (CloneNotSupportedException ex) {
        this.add(currentIndex, next);
      }
      // The index moves forward after each insert: three entries added at index 1 land at indices
      // 1, 2 and 3.
      currentIndex += 1;
    }

    return result;
  }

  @Override
  public int size() {
    return super.size();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    Vector items = new Vector();

    for (int i = 0; i < this.size(); i++) {
      // Each element is unwrapped to its TransferRecord and cloned, so the copy shares no records
      // with this list.
      items.add(unwrap((FTPListEntry) this.get(i)).clone());
    }

    return new FTPListEntryList(items, readOnly);
  }

  @Override
  protected Object wrap(Object entry) {
    return wrap((TransferRecord) entry);
  }

  @Override
  protected Object unwrap(Object wrappedEntry) {
    return unwrap((FTPListEntry) wrappedEntry);
  }

  protected FTPListEntry wrap(TransferRecord entry) {
    return new FTPListEntry(entry);
  }

  protected TransferRecord unwrap(FTPListEntry wrappedEntry) {
    return wrappedEntry.getDelegate();
  }
}
