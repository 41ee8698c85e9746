package obnorix.Cloud;

public enum TSBBoxCollaborationRole {
	bcrUnknown,
	bcrEditor,
	bcrViewer,
	bcrPreviewer,
	bcrUploader,
	bcrPreviewerUploader,
	bcrViewerUploader,
	bcrCoOwner;

	/**
	 * bcrUnknown is 0 and bcrCoOwner 7; inserting a role renumbers every role after it.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
