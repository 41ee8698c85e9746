/*
 * Captures an IMAP client's capability list as one space-joined string, plus whether IDLE is
 * supported and whether login is disabled, and copies these between objects of the same type.
 */
package app.signing;

import obnorix.Mail.TElIMAPClient;

public class ServerCapabilities extends Item {

	protected String capabilities;
	protected boolean idleSupported;
	protected boolean loginDisabled;

	public ServerCapabilities() {
		super();
		reset();
	}

	protected void reset() {
		capabilities = CoreUtils.emptyString();
		idleSupported = false;
		loginDisabled = false;
	}

	@Override
	public void copyFrom(Item source) {
		// A null source resets to defaults instead of being rejected.
		if (source == null) {
			reset();
			return;
		}

		boolean sameType = source instanceof ServerCapabilities;
		if (!sameType) {
			CoreUtils.throwInvalidObjectType();
		}

		super.copyFrom(source);
		capabilities = ((!sameType) ? null : (ServerCapabilities) source).capabilities;
		idleSupported = ((!sameType) ? null : (ServerCapabilities) source).idleSupported;
		loginDisabled = ((!sameType) ? null : (ServerCapabilities) source).loginDisabled;
	}

	protected void loadFromClient(TElIMAPClient source) {
		// Resets first, so a null client leaves empty capabilities and both flags false.
		reset();
		if (source == null) {
			return;
		}

		int cnt = source.getCapabilities().getCount();
		for (int i = 0; i <= cnt - 1; i++) {
			String prepend = source.getCapabilities().getString(i);

			// Each name after the first is appended after a single space: "IMAP4rev1" then "IDLE"
			// gives "IMAP4rev1 IDLE"; a null name adds only the space.
			if (!CoreUtils.isNullOrEmpty(capabilities)) {
				String separated = capabilities != null ? capabilities.concat(" ") : " ";
				prepend = prepend == null ? separated : separated.concat(prepend);
			}
			capabilities = prepend;
		}

		idleSupported = source.getIdleSupported();
		loginDisabled = source.getLoginDisabled();
	}

	@Override
	public Item newInstance() {
		return new ServerCapabilities();
	}

	public String getCapabilities() {
		return capabilities;
	}

	public boolean isIdleSupported() {
		return idleSupported;
	}

	public boolean isLoginDisabled() {
		return loginDisabled;
	}

}
