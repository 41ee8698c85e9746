package app.signing;

/**
 * The entries of an archive. ownsEntries decides whether clearing the list also releases the
 * entries; clearing and suspended are flags the archive engines set around their own work.
 */
public class EntryList extends ItemList2 {
	public boolean ownsEntries = false;
	public boolean clearing = false;
	public boolean suspended = false;

	public void setOwnsObjects(boolean value) {
		ownsEntries = value;
	}

	@Override
	protected void releaseAll() {
		if (ownsEntries)
			super.releaseAll();
		else
			this.items.clear();
	}

	@Override
	public ItemList2 createEmpty() {
		return new EntryList();
	}

	@Override
	public void copyFrom(ItemList2 value) {
		if (!(value instanceof EntryList)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(value);
	}

	@Override
	public Item createItem() {
		return new ArchiveEntry();
	}

	public ArchiveEntry getItem(int index) {
		return (ArchiveEntry) fetch(index);
	}
}
