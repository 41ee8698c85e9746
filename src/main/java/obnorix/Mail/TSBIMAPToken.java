package obnorix.Mail;

public enum TSBIMAPToken {
	imapUnknownToken,
	imapOkToken,
	imapOkFinalToken,
	imapBadToken,
	imapBadFinalToken,
	imapNoToken,
	imapNoFinalToken,
	imapPreAuthToken,
	imapByeToken,
	imapContinueToken,
	imapCapabilityToken,
	imapListToken,
	imapLSubToken,
	imapFlagsToken,
	imapPermanentFlagsToken,
	imapUidNextToken,
	imapExistsToken,
	imapRecentToken,
	imapExpungeToken,
	imapFetchToken,
	imapUidNotSticky,
	imapUidValidToken,
	imapUnseenToken,
	imapReadWriteToken,
	imapReadOnlyToken,
	imapStatusToken,
	imapSearchToken,
	imapTrycreateToken,
	imapAppendUidToken,
	imapCopyUidToken,
	imapAlertToken;

	/**
	 * The number is the declaration index, so inserting a token shifts every later one; add new
	 * tokens only at the end.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
