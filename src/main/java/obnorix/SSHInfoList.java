/*
 * Keeps a list of SSHInfo wrappers over a backing list of SshAlgorithmSettings objects; wrap and
 * unwrap convert between the two for the WrapperList base. Bulk inserts store clones of the
 * incoming SSHInfo items. clone builds a fresh Vector of cloned backing elements and keeps the
 * read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SshAlgorithmSettings;
import app.signing.SshSettingsFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SSHInfoList extends WrapperList implements Cloneable {
	@Override
    protected Object wrap(Object anon) {
		return wrapInfo((SshAlgorithmSettings)anon);
	}

	@Override
    protected Object unwrap(Object wrapper) {
		return unwrapInfo((SSHInfo)wrapper);
	}

	SSHInfoList(List backingList, boolean readOnly) {
		super(backingList, readOnly);
	}

	public SSHInfoList() {
		super(new SshSettingsFactory(), false);
	}

	protected SSHInfo wrapInfo(SshAlgorithmSettings info) {
		return new SSHInfo(info);
	}

	protected SshAlgorithmSettings unwrapInfo(SSHInfo sshInfo) {
		return sshInfo.getInfo();
	}

	public SSHInfo item(int Index) {
		return (SSHInfo)get(Index);
	}

	@Override
    public boolean addAll(Collection c) {
		return addAll(size(), c);
	}

	@Override
    public boolean addAll(int Index, Collection c) {
		// The check comes before iteration, so a read-only list throws even when c is empty.
		if(readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}
		Iterator i = c.iterator();
		// Taken before any insert: an empty c returns false and changes nothing, and any non-empty
		// c returns true.
		boolean result = i.hasNext();
		// n moves forward after each insert so order is kept: with Index 2 and items A, B, A's
		// clone lands at 2 and B's at 3.
		int n = Index;
		while(i.hasNext()) {
			Object next = i.next();
			try {
				this.add(n, (SSHInfo)((SSHInfo)next).clone());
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
			clone.add(this.unwrapInfo((SSHInfo)get(i)).clone());
		}
		// The copy is backed by a Vector rather than the factory list the public constructor uses.
		return new SSHInfoList(clone, readOnly);
	}
}
