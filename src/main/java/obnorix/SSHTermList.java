/*
 * Keeps a list of SSHTerm wrappers over a backing list of SshSettingsHolder objects. wrap and
 * unwrap convert between the two for the WrapperList base. Bulk inserts store clones of incoming
 * terms, or the original when cloning is refused. clone copies each backing holder into a new
 * Vector and keeps the read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SshSettingsHolder;
import app.signing.SshSettingsHolderFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SSHTermList extends WrapperList implements Cloneable {
	@Override
    protected Object wrap(Object anon) {
		return wrapTerm((SshSettingsHolder)anon);
	}

	@Override
    protected Object unwrap(Object wrapper) {
		return unwrapTerm((SSHTerm)wrapper);
	}

	SSHTermList(List backingList, boolean readOnly) {
		super(backingList, readOnly);
	}

	public SSHTermList() {
		super(new SshSettingsHolderFactory(), false);
	}

	protected SSHTerm wrapTerm(SshSettingsHolder term) {
		return new SSHTerm(term);
	}

	protected SshSettingsHolder unwrapTerm(SSHTerm sshTerm) {
		return sshTerm.getTerm();
	}

	public SSHTerm item(int Index) {
		return (SSHTerm)get(Index);
	}

	@Override
    public boolean addAll(Collection c) {
		return addAll(size(), c);
	}

	@Override
    public boolean addAll(int Index, Collection c) {
		if(readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}
		Iterator i = c.iterator();
		// An empty c yields false with no change; any non-empty c yields true.
		boolean result = i.hasNext();
		// n moves forward after each insert: with Index 0 and items T1, T2, they land at 0 and 1.
		int n = Index;
		while(i.hasNext()) {
			Object next = i.next();
			try {
				this.add(n, (SSHTerm)((SSHTerm)next).clone());
				n += 1;
			} catch(CloneNotSupportedException e) {
				this.add(n, next);
				n += 1;
			}
		}
		return result;
	}

	@Override
    public int size() {
		return super.size();
	}

	@Override
    public Object clone() throws CloneNotSupportedException {
		Vector clone = new Vector();
		for(int i = 0; i < size(); i++) {
			clone.add(this.unwrapTerm((SSHTerm)get(i)).clone());
		}
		// The copy is backed by a Vector rather than the factory list.
		return new SSHTermList(clone, readOnly);
	}
}
