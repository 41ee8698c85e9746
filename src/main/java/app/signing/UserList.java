/*
 * Keeps a typed list of UserEntry items on top of BaseItemList and overrides its hooks for three
 * jobs: keeping each entry's owner pointed at this list, optionally rejecting duplicate usernames,
 * and reporting changes to registered listeners. Events go out only while notifying is true. An
 * add or insert sends code 1 with the new index. A removal, and checkIndex, send code 2 with the
 * username. A clear or copy sends code 0 with index -1. UserEntry reads notifying, listeners and
 * allowEmpty straight from its owner, so these fields are shared state between the two classes.
 */
package app.signing;

import java.util.ArrayList;

import obnorix.Base.SBStrUtils;

public class UserList extends BaseItemList {
    /**
     * Stays null until the first addListener call.
     */
    protected ArrayList<ItemEventListener> listeners;
    protected boolean notifying;
    protected boolean checkDuplicateNames;
    protected boolean allowEmpty;

    public UserEntry getUser(int index) {
        return (UserEntry)(this.fetch(index));
    }

    public int indexOfUser(String username) {
        {
            int i, c;
            
            c = this.count();
            // A linear scan that returns the first matching position, or -1 when no name matches;
            // it compares names the same way as the duplicate check.
            for (i = 0; i < c; i += 1) {
                if (SBStrUtils.stringEquals(getUser(i).getUsername(), username, true)) {
                    return i;
                }
            }
            return -1;
        }
    }

    @Override
    public BaseItemList createEmpty() {
        return new UserList();
    }

    @Override
    protected void checkIndex(int index) {
        if (this.notifying) {
            {
                // index must be valid for getUser; the name is read so that listeners receive code
                // 2 together with that entry's username.
                String nm = getUser(index).getUsername();
                {
                    int listenerCount = this.listeners.size();
                    int i = 0;
                    for (i = 0; i < listenerCount; i++) {
                         this.listeners.get(i).fireItemEvent(this, -1, nm, 2);
                    }
                }
            }
        }
    }

    @Override
    protected void onAdded(int index, Object value) {
        {
            // The owner is set before any event goes out, so listeners already see the entry bound
            // to this list.
            getUser(index).owner = this;
            if (this.notifying) {
                {
                    int cnt = this.listeners.size();
                    int i = 0;
                    for (i = 0; i < cnt; i++) {
                         this.listeners.get(i).fireItemEvent(this, index, "", 1);
                    }
                }
            }
        }
    }

    @Override
    public void copyFrom(BaseItemList list) {
        // The type check runs before the base copy, so a list of the wrong type leaves this list
        // untouched.
        if (!(list instanceof UserList)) 
            CoreUtils.throwInvalidObjectType();
        super.copyFrom(list);
    }

    /**
     * Adds a new event listener. Use to catch changes to the collection of
     * users.
     */
    public void addListener(ItemEventListener listener) {
        {
            // A null listener is ignored; the same listener added twice is stored twice and gets
            // every event twice.
            if (listener == null) 
                return;
            
            if (this.listeners == null) {
                this.listeners = new ArrayList<>();
            }
            
            this.listeners.add(listener);
        };
    }

    @Override
    protected void beforeAdd(Object item) {
        if (this.checkDuplicateNames) 
            {
                {
                    int c = 0, i = 0;
                    
                    c = this.count();
                    for (i = 0; i < c; i += 1) {
                        // Compares the incoming name against each existing entry and throws error
                        // 1048580 on the first match, before the base list stores the item.
                        if (SBStrUtils.stringEquals(((UserEntry) ((item instanceof UserEntry) ? (UserEntry)(item) : null)).getUsername(), getUser(i).getUsername(), true)) {
                            CoreUtils.throwIntError(1048580, "The user with this name already exists");
                        }
                    }
                };
            } 
    }

    /**
     * Enables this class's notification engine and causes it to generate the
     * events as appropriate
     */
    public void setNotifying(boolean value) {
        {
            this.notifying = value;
        }
    }

    @Override
    public Item createItem() {
        return new UserEntry();
    }

    @Override
    protected void beforeRemove(Object item) {
        if (this.notifying) {
            // Only UserEntry items produce an event here; anything else is removed without
            // notifying.
            if (item instanceof UserEntry) {
                {
                    String nm = ((UserEntry) ((item instanceof UserEntry) ? (UserEntry)(item) : null)).getUsername();
                    {
                        int listenerCount = this.listeners.size();
                        int i = 0;
                        for (i = 0; i < listenerCount; i++) {
                             this.listeners.get(i).fireItemEvent(this, -1, nm, 2);
                        }
                    }
                }
            }
        }
    }

    public void setCheckDuplicateNames(boolean value) {
        {
            this.checkDuplicateNames = value;
        }
    }

    public UserEntry getUserAt(int index) {
        return getUser(index);
    }

    @Override
    protected void afterCopy(BaseItemList list) {
        {
            int i, cnt;
            
            cnt = this.count();
            for (i = 0; i < cnt; i += 1) {
                // Every entry now in the list is rebound to this list, so renames and events
                // follow this list's settings rather than those of the source list.
                getUser(i).owner = this;
            }
            if (this.notifying) {
                {
                    int listenerCount = this.listeners.size();
                    int j = 0;
                    for (j = 0; j < listenerCount; j++) {
                         // A single code 0 event with an empty name reports the whole copy, not
                         // one event per entry.
                         this.listeners.get(j).fireItemEvent(this, -1, "", 0);
                    }
                }
            }
        }
    }

    @Override
    protected void afterClear() {
        if (this.notifying) {
            {
                int cnt = this.listeners.size();
                int i = 0;
                for (i = 0; i < cnt; i++) {
                     this.listeners.get(i).fireItemEvent(this, -1, "", 0);
                }
            }
        }
    }

    @Override
    protected void beforeInsert(int index, Object item) {
        if (this.checkDuplicateNames) 
            {
                {
                    int c = 0, i = 0;
                    
                    c = this.count();
                    for (i = 0; i < c; i += 1) {
                        // Uses the same duplicate rule as beforeAdd, so insert cannot bypass it
                        // when checkDuplicateNames is on.
                        if (SBStrUtils.stringEquals(((UserEntry) ((item instanceof UserEntry) ? (UserEntry)(item) : null)).getUsername(), getUser(i).getUsername(), true)) {
                            CoreUtils.throwIntError(1048580, "The user with this name already exists");
                        }
                    }
                };
            } 
    }

    @Override
    protected void afterInsert(int index, Object item) {
        {
            getUser(index).owner = this;
            if (this.notifying) {
                {
                    int cnt = this.listeners.size();
                    int i = 0;
                    for (i = 0; i < cnt; i++) {
                         this.listeners.get(i).fireItemEvent(this, index, "", 1);
                    }
                }
            }
        }
    }

    public boolean isNotifying() {
        return this.notifying;
    }

    /**
     * When false, entries of this list refuse username changes.
     *  Defaults to True.
     */
    public boolean isAllowEmpty() {
        return this.allowEmpty;
    }

    
    public UserList() {
        super();
        // Defaults: no events, duplicates allowed, and allowEmpty true, so entries accept username
        // changes.
        this.notifying = false;
        this.checkDuplicateNames = false;
        this.allowEmpty = true;
    }
}
