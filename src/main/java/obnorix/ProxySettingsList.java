/*
 * List of ProxySettings backed by a list of AuthSettings. The wrap and unwrap overrides convert
 * between backing cores and ProxySettings wrappers. The public constructor starts an empty,
 * writable list over a new AuthSettingsList.
 */
package obnorix;

import licensing.WrapperList;

import app.signing.AuthSettings;
import app.signing.AuthSettingsList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Proxy Settings list
 */
@SuppressWarnings("unchecked")
public final class ProxySettingsList extends WrapperList implements Cloneable
{

	@Override 
	protected Object wrap(Object core) {
		return wrapSettings((AuthSettings)core);
	}

	@Override 
	protected Object unwrap(Object obj)	{
		return unwrapSettings((ProxySettings)obj);
	}

	ProxySettingsList(List core, boolean readOnly) {
		super(core, readOnly);
	}

	public ProxySettingsList() {
		super(new AuthSettingsList(), false);
	}

	protected ProxySettings wrapSettings(AuthSettings originalObj) {
		return new ProxySettings(originalObj);
	}

	protected AuthSettings unwrapSettings(ProxySettings obj) {
		return obj.getCore();
	}

	public ProxySettings item(int index) {
		return (ProxySettings)get(index);
	}

	@Override 
	public boolean addAll(Collection collection) {
		return addAll(size(), collection);
	}

	/**
	 * The read-only check comes before any element is touched. Each element is cloned and inserted
	 * at an index that advances, so order is kept: adding [a, b] at 2 places copies at 2 and 3. If
	 * cloning fails, the original object is inserted. Elements that are not ProxySettings cause a
	 * ClassCastException.
	 */
	@Override 
	public boolean addAll(int index, Collection collection) {
		if (readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}

		Iterator it = collection.iterator();
		// The result is true whenever the collection is non-empty.
		boolean modified = it.hasNext();

		while (it.hasNext()) {
			Object next = it.next();
			try{
				add(index, (ProxySettings)((ProxySettings)next).clone());
			}
			catch (CloneNotSupportedException e){
				add(index, next);
			}
			index++;
		}

		return modified;
	}

	@Override 
	public int size() {
		return super.size();
	}

	/**
	 * Deep-copies each backing AuthSettings and keeps the same readOnly flag.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		Vector cloneCol = new Vector();
		for (int i = 0; i < size(); i++) {
			cloneCol.add(unwrapSettings((ProxySettings)get(i)).clone());
		}
		return new ProxySettingsList(cloneCol, readOnly);
	}
}
