package obnorix.SAMLIDP;

/**
 * Ordinals are not contiguous: each constant carries the ordinal its callers use.
 */
public enum TSBSAMLIDPStage {
	idpsStart(0),
	idpsAuthnRequestRecv(1),
	/**
	 * Ordinals 2 and 5 are skipped. fpcOrdinal returns these numbers, while ordinal() stays
	 * contiguous.
	 */
	idpsChallengeSent(3),
	idpsCredentialsRecv(4),
	idpsLoggedIn(6),
	idpsLogoutRequestRecv(7),
	idpsLogoutResponseSent(8),
	idpsArtifactResolveRecv(9),
	idpsArtifactResponseSent(10),
	idpsAttributeQueryRecv(11),
	idpsAttributeResponseSent(12),
	idpsIdPSSORecv(13),
	idpsFinish(14);

	private final int fpcOrd;

	TSBSAMLIDPStage(int fpcOrd) {
		this.fpcOrd = fpcOrd;
	}

	public int fpcOrdinal() {
		return fpcOrd;
	}
}
