/*
 * Describes one stored item by its name, secured flag and raw size, carries an arbitrary tag
 * object, and owns a security handler that Destroy frees. clone_2 and assign copy only the three
 * descriptive fields, so the handler and the tag stay with the original. The list helpers add the
 * item to a TElDataStorageObjectList or hide it there.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBaseObject;

public class TElCustomDataStorageObject extends TSBBaseObject {

	protected TElCustomDataStorageSecurityHandler FHandler = null;
	protected String FName = "";
	protected boolean FSecured = false;
	/**
	 * Starts at -1; within this class, only clone_2 and assign change it.
	 */
	protected long FRawSize = -1;
	protected TObject FTagObj;

	public TElCustomDataStorageSecurityHandler getHandler() {
		return this.FHandler;
	}

	public String getName() {
		return this.FName;
	}

	public long getRawSize() {
		return this.FRawSize;
	}

	public boolean getSecured() {
		return this.FSecured;
	}

	@Override
	public void Destroy() {
		{
			// The handler goes in a one-element array so that freeAndNil can replace the
			// reference, and the field is then read back from the array.
			final java.lang.Object[] copy = new java.lang.Object[] { (java.lang.Object) (this.FHandler) };
			obnorix.Base.SBUtils.freeAndNil(copy);
			this.FHandler = (obnorix.Cloud.TElCustomDataStorageSecurityHandler) copy[0];
		}
		super.Destroy();
	}

	public TElCustomDataStorageObject clone_2() {
		TElCustomDataStorageObject result = new TElCustomDataStorageObject();
		result.FName = FName;
		result.FSecured = FSecured;
		result.FRawSize = FRawSize;
		return result;
	}

	public void assign(TElCustomDataStorageObject src) {
		this.FName = src.getName();
		this.FSecured = src.FSecured;
		this.FRawSize = src.FRawSize;
	}

	protected final void addToList(TElDataStorageObjectList lst) {
		lst.add(this);
	}

	protected final void hideInList(TElDataStorageObjectList lst) {
		// indexOf returns -1 when the object is not in the list, so hiding an item that isn't
		// there does nothing.
		final int i = lst.FList.indexOf(this);
		if (i >= 0)
			lst.hide(i);
	}

	protected final TObject getTagObject() {
		return this.FTagObj;
	}

	protected final void setTagObject(TObject value) {
		this.FTagObj = value;
	}

	public final TObject tElCustomDataStorageObject$Tag$public$getter$264() {
		return getTagObject();
	}

	public final void tElCustomDataStorageObject$Tag$public$setter$265(TObject value) {
		setTagObject(value);
	}

	static {
		fpc_init_typed_consts_helper();
	};

	public static void fpc_init_typed_consts_helper() {
	}
}
