/*
 * Keeps a list of SSHKey wrappers over a backing list of SshKey objects; wrap and unwrap convert
 * between the two for the WrapperList base. Bulk inserts store clones of incoming keys, falling
 * back to the original only when cloning is refused. clone copies every backing key into a new
 * Vector and keeps the read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SshKey;
import app.signing.SshKeyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SSHKeyList extends WrapperList implements Cloneable {
	@Override
    protected Object wrap(Object anon) {
		return wrapKey((SshKey)anon);
	}

	@Override
    protected Object unwrap(Object wrapper) {
		return unwrapKey((SSHKey)wrapper);
	}

	SSHKeyList(List backingList, boolean readOnly) {
		super(backingList, readOnly);
	}

	public SSHKeyList() {
		super(new SshKeyList(), false);
	}

	protected SSHKey wrapKey(SshKey key) {
		return new SSHKey(key);
	}

	protected SshKey unwrapKey(SSHKey sshKey) {
		return sshKey.getKey();
	}

	public SSHKey item(int Index) {
		return (SSHKey)get(Index);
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
		// With Index 0 and keys K1, K2, K1's clone goes to 0 and K2's to 1, so the order is kept.
		int n = Index;
		while(i.hasNext()) {
			Object next = i.next();
			try {
				this.add(n, (SSHKey)((SSHKey)next).clone());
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
			clone.add(this.unwrapKey((SSHKey)get(i)).clone());
		}
		return new SSHKeyList(clone, readOnly);
	}

	/**
	 * Returns the inherited backing list itself, typed as Object: an SshKeyList for a list from
	 * the public constructor, a Vector for a clone.
	 */
	Object getBackingList() {
		return backing;
	}
}
