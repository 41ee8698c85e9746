package obnorix.SAMLSP;

/**
 * fpcOrdinal is the declaration position, from spsStart 0 through spsFinish 10.
 */
public enum TSBSAMLSPStage {
	spsStart,
	spsAuthnRequestSent,
	spsResponseReceived,
	spsResourceSupplied,
	spsLogoutRequestSent,
	spsLogoutResponseReceived,
	spsLogoutRequestRecv,
	spsLogoutResponseSent,
	spsArtifactResolveRecv,
	spsArtifactResponseSent,
	spsFinish;

	public int fpcOrdinal() {
		return ordinal();
	}
}
