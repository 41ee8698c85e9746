package obnorix.Cloud;

public enum TSBDropboxObjectAccessLevel {
	alUnknown,
	alOwner,
	alEditor,
	alViewer,
	alViewerNoComment;

	/**
	 * alUnknown is 0 and alViewerNoComment 4; inserting a level renumbers later ones.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
