package app.signing;

/**
 * The entries of an archive. ownsEntries decides whether clearing the list also releases the
 * entries; clearing and suspended are flags the archive engines set around their own work.
 */
public class EntryList extends BaseItemList {
	/**
	 * Off by default, so a new list never releases its entries when cleared.
	 */
	public boolean ownsEntries = false;
	public boolean clearing = false;
	public boolean suspended = false;

	public void setOwnsObjects(boolean value) {
		ownsEntries = value;
	}

	@Override
	protected void releaseAll() {
		// Without ownership only the references are dropped, so entries held elsewhere stay
		// usable.
		if (ownsEntries)
			super.releaseAll();
		else
			this.items.clear();
	}

	@Override
	public BaseItemList createEmpty() {
		return new EntryList();
	}

	@Override
	public void copyFrom(BaseItemList value) {
		if (!(value instanceof EntryList)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(value);
	}

	@Override
	public Item createItem() {
		// getItem's cast relies on every created item being an ArchiveEntry.
		return new ArchiveEntry();
	}

	public ArchiveEntry getItem(int index) {
		return (ArchiveEntry) fetch(index);
	}
}
