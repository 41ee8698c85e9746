package licensing;

import java.util.AbstractList;
import java.util.List;

/**
 * Base of the components' list types: a List view over a list of native items. Each read presents
 * the stored item through wrap, each write stores the native item that unwrap gives back. The
 * backing list is shared, not copied, so changes show through both. A read-only list refuses every
 * change.
 */
public abstract class WrapperList extends AbstractList {
	protected List backing;
	protected boolean readOnly;

	protected WrapperList(List backing, boolean readOnly) {
		this.backing = backing;
		this.readOnly = readOnly;
	}

	/**
	 * Presents a stored native item as the component's wrapper object.
	 */
	protected abstract Object wrap(Object item);

	/**
	 * Gives the native item that a wrapper object stands for, to be stored.
	 */
	protected abstract Object unwrap(Object item);

	public Object get(int index) {
		// Every read goes through wrap, including elements reached by iteration.
		return wrap(backing.get(index));
	}

	/**
	 * The size is the backing list's own size, read-only or not.
	 */
	public int size() {
		return backing.size();
	}

	public Object set(int index, Object element) {
		// Refused before unwrap is called. AbstractList routes add(Object), clear and iterator
		// removal through these methods, so read-only covers them too.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		// Returns the replaced item in wrapped form, as the List contract expects.
		return wrap(backing.set(index, unwrap(element)));
	}

	public void add(int index, Object element) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		backing.add(index, unwrap(element));
	}

	public Object remove(int index) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		return wrap(backing.remove(index));
	}
}
