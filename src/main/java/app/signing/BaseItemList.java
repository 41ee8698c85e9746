/*
 * Keeps Item objects in a Vector and adds lifecycle handling around the List operations. add,
 * insert and set store a clone of each non-null item, set releases the item it replaces, and clear
 * and copyFrom release every stored Item through releaseAll before emptying the list. The main
 * single-element operations call empty before/after hooks that subclasses override to observe or
 * check each call. copy builds a new list with createEmpty, which a subclass must override, and
 * then fills it through copyFrom. The bulk, iterator and subList methods go straight to the
 * Vector, with no hooks, cloning or release.
 */
package app.signing;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class BaseItemList extends ManagedBase implements List<Object>
{
	/**
	 * Backing store used by every method; it holds clones made by add or set, or the objects
	 * themselves when they come in through addAndIndex or the bulk methods.
	 */
	protected Vector items;
	protected Object lock;

	public Item createItem()
	{
		return null;
	}

	protected void checkIndex(int index)
	{
	}

	protected void beforeGet(int index)
	{
	}

	protected void afterGet(int index, Object result)
	{
	}

	protected void beforeSize()
	{
	}

	protected void onSized(int count)
	{
	}

	protected void beforeInsert(int index, Object item)
	{
	}

	protected void afterInsert(int index, Object item)
	{
	}

	protected void beforeAdd(Object item)
	{
	}

	protected void onAdded(int index, Object item)
	{
	}

	protected void beforeRemove(Object item)
	{
	}

	protected void afterRemove(int index)
	{
	}

	protected void afterRemoveAll()
	{
	}

	protected void beforeSet(int index, Object item)
	{
	}

	protected void afterSet(int index, Object item)
	{
	}

	protected void beforeIndexOf(Object value)
	{
	}

	protected void onIndexed(Object value, int index)
	{
	}

	protected void beforeContains(Object value)
	{
	}

	protected void onContainsChecked(Object value, boolean returnValue)
	{
	}

	protected void beforeClear()
	{
	}

	protected void afterClear()
	{
	}

	protected void beforeCopy(BaseItemList source)
	{
	}

	protected void afterCopy(BaseItemList source)
	{
	}

	/**
	 * Releases every Item slot and then empties the vector. Each slot is nulled in a finally once
	 * its release is done. The outer finally clears the vector even when a release throws, so
	 * later items are dropped unreleased and the exception propagates.
	 */
	protected void releaseAll()
	{
		try
		{
			int count = this.items.size();
			// An empty list skips the do-while, which would otherwise run once with index 0.
			if (count - 1 >= 0)
			{
				int i = 0;
				do
				{
					if (this.items.get(i) instanceof Item)
					{
						// the slot is cleared even when releasing the item fails
						try
						{
							Object obj = this.items.get(i);
							(obj instanceof Item ? (Item) obj : null).release();
						}
						finally
						{
							this.items.set(i, null);
						}
					}
				} while (++i != count);
			}
		}
		finally
		{
			this.items.clear();
		}
	}

	/**
	 * Stores the object itself, not a clone as add does, and returns its index: with three items
	 * already stored, the result is 3. The size call here also fires the size hooks.
	 */
	public int addAndIndex(Object item)
	{
		int result = 0;
		beforeAdd(item);
		if (this.items.add(item))
		{
			result = this.size() - 1;
			onAdded(result, this.items.get(result));
		}
		else
		{
			result = -1;
		}
		return result;
	}

	public BaseItemList copy()
	{
		BaseItemList result = null;
		result = createEmpty();
		result.copyFrom(this);
		return result;
	}

	@Override
	public Object clone()
	{
		return copy();
	}

	/**
	 * Replaces this list's contents with clones of the source's items after releasing the current
	 * ones. Copying a list into itself returns at once, because releaseAll would otherwise empty
	 * the source before it is read.
	 */
	public void copyFrom(BaseItemList source)
	{
		if (source == this)
		{
			return;
		}
		beforeCopy(source);
		releaseAll();
		int count = source.items.size();
		if (count - 1 >= 0)
		{
			int i = 0;
			do
			{
				// Every source slot must hold an Item; a null slot also fails this test and goes
				// to throwContainerExpected.
				if (!(source.items.get(i) instanceof Item))
				{
					CoreUtils.throwContainerExpected();
				}
				Object obj = source.items.get(i);
				Object srcNode = (obj instanceof Item ? (Item) obj : null).clone();
				this.items.add(srcNode instanceof Item ? (Item) srcNode : null);
			} while (++i != count);
		}
		afterCopy(source);
	}

	/**
	 * The base version goes to CoreUtils.throwAbstract, so copy and clone depend on a subclass
	 * overriding it.
	 */
	public BaseItemList createEmpty()
	{
		CoreUtils.throwAbstract();
		return null;
	}

	public int count()
	{
		beforeSize();
		int result = this.items.size();
		onSized(result);
		return result;
	}

	public Object fetch(int index)
	{
		beforeGet(index);
		Object result = this.items.get(index);
		afterGet(index, result);
		return result;
	}

	@Override
	public final void add(int index, Object item)
	{
		beforeInsert(index, item);
		Vector localItems = this.items;
		if (item == null)
		{
			localItems.add(index, item);
		}
		else
		{
			// A null item is stored as null; any other item is stored as a clone, so the list
			// holds its own object rather than the caller's.
			localItems.add(index, (item instanceof Item ? (Item) item : null).clone());
		}
		afterInsert(index, item);
	}

	@Override
	public final boolean add(Object item)
	{
		boolean result = false;
		beforeAdd(item);
		result = this.items.add(item != null ? (item instanceof Item ? (Item) item : null).clone() : item);
		if (result)
		{
			// Reports the stored clone, not the argument, at the last index.
			onAdded(this.size() - 1, this.items.get(this.size() - 1));
		}
		return result;
	}

	@Override
	public final boolean addAll(Collection<?> items)
	{
		// Adds the given objects directly, without cloning or the add hooks.
		return this.items.addAll(items);
	}

	@Override
	public final boolean addAll(int index, Collection<?> items)
	{
		return this.items.addAll(index, items);
	}

	@Override
	public final void clear()
	{
		beforeClear();
		releaseAll();
		afterClear();
	}

	@Override
	public final boolean contains(Object item)
	{
		boolean result = false;
		beforeContains(item);
		result = this.items.indexOf(item) >= 0;
		onContainsChecked(item, result);
		return result;
	}

	@Override
	public final boolean containsAll(Collection<?> items)
	{
		return this.items.containsAll(items);
	}

	@Override
	public final int indexOf(Object object)
	{
		beforeIndexOf(object);
		int result = this.items.indexOf(object);
		onIndexed(object, result);
		return result;
	}

	@Override
	public final boolean isEmpty()
	{
		return this.items.isEmpty();
	}

	@Override
	public final Iterator<Object> iterator()
	{
		return this.items.iterator();
	}

	@Override
	public final int lastIndexOf(Object object)
	{
		return this.items.lastIndexOf(object);
	}

	@Override
	public final ListIterator<Object> listIterator()
	{
		return this.items.listIterator();
	}

	@Override
	public final ListIterator<Object> listIterator(int index)
	{
		return this.items.listIterator(index);
	}

	@Override
	public final Object get(int index)
	{
		beforeGet(index);
		Object result = this.items.get(index);
		afterGet(index, result);
		return result;
	}

	@Override
	public final Object remove(int index)
	{
		// Returns the removed item without releasing it, unlike removeAndRelease.
		Object item = null;
		checkIndex(index);
		item = this.items.remove(index);
		afterRemove(index);
		return item;
	}

	@Override
	public final boolean remove(Object object)
	{
		boolean result = false;
		beforeRemove(object);
		result = this.items.remove(object);
		// afterRemoveAll runs whether or not a matching item was found.
		afterRemoveAll();
		return result;
	}

	@Override
	public final boolean removeAll(Collection<?> items)
	{
		return this.items.removeAll(items);
	}

	@Override
	public final boolean retainAll(Collection<?> items)
	{
		return this.items.retainAll(items);
	}

	/**
	 * Releases the item at index and then removes its slot. If release throws, the finally has
	 * already nulled the slot, so a null entry stays in the list and the exception propagates.
	 */
	public void removeAndRelease(int index)
	{
		checkIndex(index);
		if (this.items.get(index) != null)
		{
			try
			{
				Object obj = this.items.get(index);
				(obj instanceof Item ? (Item) obj : null).release();
			}
			finally
			{
				this.items.set(index, null);
			}
		}
		this.items.remove(index);
		afterRemove(index);
	}

	@Override
	public final Object set(int index, Object item)
	{
		Object result = null;
		beforeSet(index, item);
		// The replaced item is released before the new clone is stored, so the value returned and
		// handed to afterSet is the old item, already released.
		if (this.items.get(index) != null)
		{
			Object old = this.items.get(index);
			(old instanceof Item ? (Item) old : null).release();
		}
		result = this.items.set(index,
				item != null ? (item instanceof Item ? (Item) item : null).clone() : item);
		afterSet(index, result);
		return result;
	}

	@Override
	public final int size()
	{
		beforeSize();
		int result = this.items.size();
		onSized(result);
		return result;
	}

	@Override
	public final List<Object> subList(int start, int end)
	{
		return this.items.subList(start, end);
	}

	@Override
	public final Object[] toArray()
	{
		return this.items.toArray();
	}

	@Override
	public final <T> T[] toArray(T[] array)
	{
		return (T[]) this.items.toArray(array);
	}

	public BaseItemList()
	{
		super();
		this.items = new Vector();
		this.lock = new Object();
	}
}
