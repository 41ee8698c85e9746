/*
 * Holds a list of SFTP directory entries whose createItem yields blank SftpFileInfo objects and
 * whose createEmpty yields a new list of this type.
 */
package app.signing;

public class SftpFileTemplate extends BaseItemList {

	@Override
	public BaseItemList createEmpty() {
		return new SftpFileTemplate();
	}


	@Override
	public void copyFrom(BaseItemList src) {
		// Rejects any other list type before the base class copies the items.
		if (!(src instanceof SftpFileTemplate)) {
			CoreUtils.throwInvalidObjectType();
		}

		super.copyFrom(src);
	}


	@Override
	public Item createItem() {
		return new SftpFileInfo();
	}
}
