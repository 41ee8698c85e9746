/*
 * Presents a list of TransferRecord-style FileEntry records as ExternalCrypto objects. The public
 * constructor starts from an empty, writable FileEntryList. The wrap and unwrap overrides convert
 * between each stored FileEntry and the ExternalCrypto wrapper that shares it. Bulk inserts store
 * clones of the given objects, and clone builds a new list over cloned FileEntry delegates with
 * the same read-only flag.
 */
package obnorix;

import app.signing.FileEntry;
import app.signing.FileEntryList;
import licensing.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A collection of <code>ExternalCrypto</code> objects.
 *
 */
public final class ExternalCryptoList extends WrapperList implements Cloneable {

  // ~ Constructors --------------------------------------------------------------

  /**
   * Creates an object for further configuration.
   */
  public ExternalCryptoList() {
    super(new FileEntryList(), false);
  }

  ExternalCryptoList(List delegate, boolean isReadOnly) {
    super(delegate, isReadOnly);
  }

  // ~ Methods -------------------------------------------------------------------

  /**
   * Get a specific record from this collection.
   *
   * @param index Index of the item.
   */
  public ExternalCrypto item(int index) {
    return (ExternalCrypto) get(index);
  }

  /**
   * Append the given entries to this collection.
   *
   * @param entries
   */
  @Override
  public boolean addAll(Collection entries) {
    // Appending is an indexed insert at the current end: for a list of three items the entries
    // start at index 3.
    return this.addAll(this.size(), entries);
  }

  @Override
  public boolean addAll(int currentIndex, Collection entries) {
    // The read-only check runs before any element is touched, so a read-only list is left
    // unchanged.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator i = entries.iterator();
    // The return value only reports whether the input was non-empty, and it is fixed before any
    // insert happens.
    boolean result = i.hasNext();

    while (i.hasNext()) {
      Object next = i.next();
      try {
        // Each entry must be an ExternalCrypto or the cast throws. The stored copy has its own
        // cloned FileEntry, so later edits to the caller's object do not reach this list.
        this.add(currentIndex, (ExternalCrypto) ((ExternalCrypto) next).clone());
      }
      catch (CloneNotSupportedException ex) {
        this.add(currentIndex, next);
      }
      // Advancing the index keeps input order: adding [a, b] at index 2 places a at 2 and b at 3.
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
      // The new list holds cloned FileEntry objects rather than wrappers, matching the raw
      // delegate list the package constructor takes.
      items.add(unwrap((ExternalCrypto) this.get(i)).clone());
    }

    return new ExternalCryptoList(items, readOnly);
  }

  @Override
  protected Object wrap(Object entry) {
    return wrap((FileEntry) entry);
  }

  @Override
  protected Object unwrap(Object wrappedEntry) {
    return unwrap((ExternalCrypto) wrappedEntry);
  }

  protected ExternalCrypto wrap(FileEntry entry) {
    return new ExternalCrypto(entry);
  }

  protected FileEntry unwrap(ExternalCrypto wrappedEntry) {
    return wrappedEntry.getDelegate();
  }
}
