package obnorix.Base;

public enum TSBOAuth2GrantType {
	oauthAuthorizationCode,
	oauthImplicit,
	oauthResourceOwnerPassword,
	oauthClientCredentials;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBOAuth2GrantType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
