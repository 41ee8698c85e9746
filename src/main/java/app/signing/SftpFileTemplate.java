package app.signing;

/**
 * List of SftpFileInfo entries.
 */
public class SftpFileTemplate extends ItemList2 {

	@Override
	public ItemList2 createEmpty() {
		// Returns this subclass so base-list copies keep the same list type.
		return new SftpFileTemplate();
	}


	@Override
	public void copyFrom(ItemList2 src) {
		// Other list types are rejected before the base copy runs.
		if (!(src instanceof SftpFileTemplate)) {
			CoreUtils.throwInvalidObjectType();
		}

		super.copyFrom(src);
	}


	@Override
	public Item createItem() {
		// Entries created by the base list are always SftpFileInfo.
		return new SftpFileInfo();
	}
}
