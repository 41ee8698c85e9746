package obnorix.SAMLCommon;

/**
 * fpcOrdinal is the position: sacV1 is 0 and sacV2 is 1.
 */
public enum TSBSAMLAuthnContextChoice {
	sacV1,
	sacV2;

	public int fpcOrdinal() {
		return ordinal();
	}
}
