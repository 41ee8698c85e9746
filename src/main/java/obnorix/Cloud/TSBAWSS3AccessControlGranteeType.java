package obnorix.Cloud;

public enum TSBAWSS3AccessControlGranteeType {
	/**
	 * acqtUnknown is first, so it maps to 0; later constants count up from there.
	 */
	acqtUnknown,
	acgtCanonicalUser,
	acgtAmazonCustomerByEmail,
	acgtGroup,
	acgtAuthenticatedUsersGroup,
	acgtAllUsersGroup,
	acgtLogDeliveryGroup;

	public int fpcOrdinal() {
		return ordinal();
	}
}
