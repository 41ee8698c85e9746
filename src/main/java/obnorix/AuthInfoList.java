/*
 * Presents a backing list of AuthState cores as AuthInfo objects. The wrap method turns a stored
 * core into a new AuthInfo, and unwrap takes the core back out. WrapperList holds the list and the
 * readOnly flag and decides when they run, so two reads of one slot can yield distinct wrappers
 * sharing a core.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.AuthState;
import app.signing.AuthStateSnapshot;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class AuthInfoList extends WrapperList implements Cloneable {

    @Override
    protected Object wrap(Object o) {
        return toAuthInfo((AuthState) o);
    }

    @Override
    protected Object unwrap(Object o) {
        return fromAuthInfo((AuthInfo) o);
    }

    AuthInfoList(List list, boolean readOnly) {
        super(list, readOnly);
    }

    public AuthInfoList() {
        super(new AuthStateSnapshot(), false);
    }

    protected AuthInfo toAuthInfo(AuthState core) {
        return new AuthInfo(core);
    }

    protected AuthState fromAuthInfo(AuthInfo wrapper) {
        return wrapper.getCore();
    }
    
    public AuthInfo item(int index) {
        return (AuthInfo) get(index);
    }

    @Override
    public boolean addAll(Collection c) {
        // Appends by delegating to the indexed overload at position size().
        return this.addAll(this.size(), c);
    }

    @Override
    public boolean addAll(int index, Collection c) {
        // The check runs before any element is inserted, so a read-only list is left unchanged.
        if (readOnly)
            throw new UnsupportedOperationException("Operation prohibited: " + "list is read-only.");
        Iterator it = c.iterator();
        // The result is true exactly when c has at least one element.
        boolean b = it.hasNext();
        while (it.hasNext()) {
            Object next = it.next();
            try {
                // Each incoming AuthInfo is cloned before it is stored. If clone throws
                // CloneNotSupportedException, the original object is inserted instead. A
                // non-AuthInfo element fails the cast.
                this.add(index, (AuthInfo) ((AuthInfo) next).clone());
            } catch (CloneNotSupportedException e) {
                this.add(index, next);
            }
            // Advancing the index keeps the input order. Inserting a and b at 2 puts a at 2 and b
            // at 3.
            index++;
        }
        return b;
    }

    @Override
    public int size() {
        return super.size();
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Fills a Vector with core.clone() for each element, reached through get and then
        // fromAuthInfo. It then builds a new list over that Vector with the same readOnly flag.
        Vector v = new Vector();
        for (int i = 0; i < size(); i++) {
            AuthState core = fromAuthInfo((AuthInfo) get(i));
            v.add(core.clone());
        }
        return new AuthInfoList(v, readOnly);
    }
}
