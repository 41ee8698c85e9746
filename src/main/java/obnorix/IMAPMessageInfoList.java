package obnorix;

import licensing.WrapperList;

import app.signing.MessageInfo;
import app.signing.MessageInfoList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Typed list of IMAPMessageInfo views whose storage holds MessageInfo delegates. The untyped wrap
 * and unwrap overrides cast and hand off to typed versions that create a view or return its
 * delegate. addAll inserts clones of the given items in order from a start index. clone copies
 * each delegate into a Vector that backs a new list with the same readOnly flag.
 */
public final class IMAPMessageInfoList extends WrapperList implements Cloneable {

  /**
   * Casts to the typed overload, so an element of the wrong type raises ClassCastException.
   */
  @Override
  protected Object wrap(Object obj) {
    return wrap((MessageInfo) obj);
  }

  @Override
  protected Object unwrap(Object obj) {
    return unwrap((IMAPMessageInfo) obj);
  }

  IMAPMessageInfoList(List deleg, boolean readOnly) {
    super(deleg, readOnly);
  }

 	/**
 	 * Starts empty and writable over a freshly created MessageInfoList.
 	 */
 	public IMAPMessageInfoList() {
    super(new MessageInfoList(), false);
	}

  protected IMAPMessageInfo wrap(MessageInfo obj) {
  	return new IMAPMessageInfo(obj);
	}

  protected MessageInfo unwrap(IMAPMessageInfo obj) {
  	return obj.getDelegate();
	}

  public IMAPMessageInfo item(int idx) {
  	return (IMAPMessageInfo) get(idx);
	}

  /**
   * Appends by inserting at index size().
   */
  public boolean addAll(Collection other) {
  	return addAll(size(), other);
	}

 	public boolean addAll(int fromIndex, Collection other) {
  	// The read-only check comes first, so the call fails even for an empty collection.
  	if (readOnly)
    	throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    Iterator iterator = other.iterator();
    // Evaluated once before the loop: true for any non-empty collection, false for an empty one.
    boolean result = iterator.hasNext();
  	while (iterator.hasNext()) {
    	// Indices rise by one per item, so fromIndex 5 with two items uses 5 and then 6.
    	int index = fromIndex++;
    	Object next = iterator.next();
    	try {
      	// Adds a clone so the caller's object stays separate, or the item itself if cloning throws
      	// CloneNotSupportedException. An element that is not an IMAPMessageInfo throws an uncaught
      	// ClassCastException.
      	add(index, (IMAPMessageInfo) ((IMAPMessageInfo) next).clone());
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
    // Stores cloned MessageInfo delegates, unwrapped, as the backing data for the returned list.
    Vector clonedList_ = new Vector();
    for (int i = 0; i < size(); i++) {
      IMAPMessageInfo item_ = (IMAPMessageInfo) get(i);
      MessageInfo clonedItem_ = unwrap(item_);
      clonedList_.add(clonedItem_.clone());
    }
    return new IMAPMessageInfoList(clonedList_, readOnly);
  }
}
