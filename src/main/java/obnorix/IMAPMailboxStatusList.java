package obnorix;

import licensing.WrapperList;

import app.signing.MailBoxState;
import app.signing.MailBoxStateList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Typed list of IMAPMailboxStatus views whose backing storage holds MailBoxState delegates. The
 * Object-based wrap and unwrap overrides cast and delegate to typed versions that create a view or
 * extract its state. addAll copies the supplied items in at consecutive indices. clone builds a
 * Vector of cloned states and wraps it in a new list with the same readOnly flag.
 */
public final class IMAPMailboxStatusList extends WrapperList implements Cloneable {

  /**
   * Bridges the untyped hook to the typed overload; a foreign element type fails with
   * ClassCastException.
   */
  @Override
  protected Object wrap(Object obj) {
    return wrap((MailBoxState) obj);
  }

  @Override
  protected Object unwrap(Object obj) {
    return unwrap((IMAPMailboxStatus) obj);
  }

  IMAPMailboxStatusList(List deleg, boolean readOnly) {
    super(deleg, readOnly);
  }

 	/**
 	 * The public constructor yields an empty, writable list over a new MailBoxStateList.
 	 */
 	public IMAPMailboxStatusList() {
    super(new MailBoxStateList(), false);
	}

  protected IMAPMailboxStatus wrap(MailBoxState obj) {
  	return new IMAPMailboxStatus(obj);
	}

  protected MailBoxState unwrap(IMAPMailboxStatus obj) {
  	return obj.getDelegate();
	}

  public IMAPMailboxStatus item(int idx) {
  	return (IMAPMailboxStatus) get(idx);
	}

  /**
   * Delegates to the indexed form, starting at size() so the items are appended at the end.
   */
  public boolean addAll(Collection other) {
  	return addAll(size(), other);
	}

 	public boolean addAll(int fromIndex, Collection other) {
  	// Rejected up front, so a read-only list throws UnsupportedOperationException even when other
  	// is empty.
  	if (readOnly)
    	throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    Iterator iterator = other.iterator();
    // True only if other is non-empty; the value is fixed before anything is inserted.
    boolean result = iterator.hasNext();
  	while (iterator.hasNext()) {
    	// Each item takes the next index in turn: fromIndex 0 with two items fills positions 0 and
    	// 1.
    	int index = fromIndex++;
    	Object next = iterator.next();
    	try {
      	// Inserts a clone rather than the caller's object, falling back to the original when clone
      	// throws CloneNotSupportedException. A non-IMAPMailboxStatus element throws
      	// ClassCastException, which is not caught.
      	add(index, (IMAPMailboxStatus) ((IMAPMailboxStatus) next).clone());
    	} catch (CloneNotSupportedException e) {
        add(index, next);
      }
  	}
  	return result;
	}

  public int size() {
    return super.size();
  }

  public Object clone()
    throws CloneNotSupportedException {
    // Holds cloned MailBoxState delegates, not views, and becomes the storage of the returned
    // copy.
    Vector clonedList_ = new Vector();
    for (int i = 0; i < size(); i++) {
      IMAPMailboxStatus item_ = (IMAPMailboxStatus) get(i);
      MailBoxState clonedItem_ = unwrap(item_);
      clonedList_.add(clonedItem_.clone());
    }
    return new IMAPMailboxStatusList(clonedList_, readOnly);
  }
}
