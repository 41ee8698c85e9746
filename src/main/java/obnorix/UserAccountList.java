/*
 * Presents a list of UserEntry items as UserAccount objects: wrap builds a UserAccount around a
 * stored entry, and unwrap takes that entry back out. addAll inserts clones of the incoming
 * accounts, and clone copies every entry into a new list with the same read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.UserEntry;
import app.signing.UserList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The list of user accounts.
 *
 * @see UserAccount
 */
public final class UserAccountList extends WrapperList implements Cloneable {
  @Override
  protected Object wrap(Object o) { return wrap((UserEntry)o); }
  @Override
  protected Object unwrap(Object o) { return unwrap((UserAccount)o); }
  UserAccountList(List list, boolean ro) { super(list, ro); }
  /**
   * Create new instance of <code>UserAccountList</code>.
   *
   * @see UserAccount
   */
  public UserAccountList() {
    super(new UserList(), false);
  }

  protected UserAccount wrap(UserEntry item) {
    return new UserAccount(item);
  }

  protected UserEntry unwrap(UserAccount item) {
    return item.getInner();
  }

  /**
   * Provides access to the <code>UserAccount</code> items.
   *
   * @param index Index of the element in collection
   * @return Element in collection
   */
 public UserAccount item(int index) {
    return (UserAccount)get(index);
  }

  @Override
  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  @Override
  public boolean addAll(int index, Collection c) {
    if(readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    Iterator iter = c.iterator();
    // The result is true only when the collection is not empty, so an empty one adds nothing and
    // returns false.
    boolean result = iter.hasNext();
    while(iter.hasNext()) {
      Object next = iter.next();
      try {
        // A copy is inserted so that later changes to the caller's account do not reach this list.
        // If cloning fails, the original is inserted instead.
        add(index, (UserAccount)((UserAccount)next).clone());
      } catch(CloneNotSupportedException exception) {
        add(index, next);
      }
      // Moving index on after each insert keeps the input order, so adding A and B at 2 puts A at
      // 2 and B at 3.
      index++;
    }
    return result;
  }

  @Override
  public int size() {
    return super.size();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    Vector clones = new Vector();
    for(int i=0;i<size();i++)
      clones.add(unwrap((UserAccount)get(i)).clone());
    // The copies are UserEntry items, the type that wrap and unwrap expect in the backing list.
    return new UserAccountList(clones, readOnly);
  }

  Object getBacking() { return backing; }
}
