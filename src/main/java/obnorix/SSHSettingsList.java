/*
 * Keeps a list of SSHSettings wrappers over a backing list of SshClientSettings objects. wrap and
 * unwrap convert between the two for the WrapperList base. Bulk inserts store clones of incoming
 * settings, or the original when cloning is refused. clone copies every backing element into a new
 * Vector with the same read-only flag.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.SshClientSettings;
import app.signing.SshClientSettingsFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SSHSettingsList extends WrapperList implements Cloneable {
	@Override
    protected Object wrap(Object anon) {
		return wrapSettings((SshClientSettings)anon);
	}

	@Override
    protected Object unwrap(Object wrapper) {
		return unwrapSettings((SSHSettings)wrapper);
	}

	SSHSettingsList(List backingList, boolean readOnly) {
		super(backingList, readOnly);
	}

	public SSHSettingsList() {
		super(new SshClientSettingsFactory(), false);
	}

	protected SSHSettings wrapSettings(SshClientSettings settings) {
		return new SSHSettings(settings);
	}

	protected SshClientSettings unwrapSettings(SSHSettings sshSettings) {
		return sshSettings.getSettings();
	}

	public SSHSettings item(int Index) {
		return (SSHSettings)get(Index);
	}

	@Override
    public boolean addAll(Collection c) {
		return addAll(size(), c);
	}

	@Override
    public boolean addAll(int Index, Collection c) {
		// Read-only lists reject the call before c is looked at, even when c is empty.
		if(readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}
		Iterator i = c.iterator();
		// An empty c yields false with no change; any non-empty c yields true.
		boolean result = i.hasNext();
		// n tracks the next slot: with Index 1 and items S1, S2, S3, they land at 1, 2 and 3.
		int n = Index;
		while(i.hasNext()) {
			Object next = i.next();
			try {
				this.add(n, (SSHSettings)((SSHSettings)next).clone());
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
			clone.add(this.unwrapSettings((SSHSettings)get(i)).clone());
		}
		// The copy is backed by a Vector, not the factory list the public constructor uses.
		return new SSHSettingsList(clone, readOnly);
	}
}
