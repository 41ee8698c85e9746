/*
 * Verifies one-time passwords for users held in a UserList. verifyUserPassword finds the user by
 * name and checks the password with an HOTP or TOTP server, depending on the user's OTP algorithm.
 * The Delta and BaseTime settings configure these checks, and an empty BaseTime makes TOTP use the
 * current UTC time.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.PKI.TElHOTPServer;
import obnorix.PKI.TElTOTPServer;

public class OtpAuthenticator extends BaseSigner {
	protected int delta;
	protected CoreComponent owner;
	protected UserEntry session;
	protected UserList users;
	protected UserList userList;
	protected Date baseTime;
	
	public OtpAuthenticator(Object owner, Object form) {
		super(owner, form);
		if (owner instanceof CoreComponent) {
			this.owner = (CoreComponent) owner;
		}
		
		this.session = null;
		
		// users and userList start as the same object. setUserList copies into users rather than
		// keeping the caller's list, and a null list clears users while userList becomes null.
		// verifyUserPassword always reads users.
		UserList u = new UserList();
		this.users = u;
		this.userList = u;
		
		this.baseTime = SBDateUtils.emptyDateTime();
		
		Registry.getInstance().initialize();
	}
	
	public UserList getUserList() {
		return this.userList;
	}
	
	public void setUserList(UserList aValue) {
		if (aValue != this.userList) {
			UserList s = aValue;
			
			if (s != null) {
				this.users.copyFrom(s);
				s = this.users;
			} else {
				this.users.clear();
				s = null;
			}
			
			this.userList = s;
		}
	}
	
	@Override
	protected void applySetting(String name, String value) {
		if (CoreUtils.equalsIgnoreCaseNullable(name, "Delta")) {
			this.delta = OtpConverter.INSTANCE.parseInt(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(name, "BaseTime")) {
			this.baseTime = CoreUtils.parseDate(OtpConverter.INSTANCE.asText(value));
		} else {
			super.applySetting(name, value);
		}
	}
	
	public boolean verifyHotp(byte[] key, int passLength, int value, String password) {
		boolean result = false;
		
		// The server is created for each call and released before any captured failure is
		// rethrown.
		TElHOTPServer server = new TElHOTPServer(null);
		Throwable exc = null;
		
		try {
			server.setDelta(this.delta);
			
			try {
				result = server.isPasswordValid(key, passLength, value, password);
			} catch (Exception e) {
				StreamUtils.wrapAndThrow(e);
			}
		} catch (Throwable t) {
			exc = t;
		}

		CoreUtils.ignore(server);
		
		if (exc != null) {
			throw sneakyThrow(exc);
		}
		
		return result;
	}
	
	public boolean verifyTotp(byte[] key, int passLength, int value, String sigAlg,
		String password) {

		boolean result = false;
		
		TElTOTPServer server = new TElTOTPServer(null);
		Throwable exc = null;
		
		try {
			server.setDelta(this.delta);
			
			try {
				// getHashId accepts only SHA1, SHA256 and SHA512 and throws for any other user
				// hash name.
				if (SBDateUtils.isEmptyDateTime(this.baseTime)) {
					result = server.isPasswordValid(key, passLength, value,
						HashAlgorithms.getHashId(sigAlg), password, SBDateUtils.dateTimeUtcNow());
				} else {
					result = server.isPasswordValid(key, passLength, value,
						HashAlgorithms.getHashId(sigAlg), password, this.baseTime);
				}
			} catch (Exception e) {
				StreamUtils.wrapAndThrow(e);
			}
		} catch (Throwable t) {
			exc = t;
		}

		CoreUtils.ignore(server);
		
		if (exc != null) {
			throw sneakyThrow(exc);
		}
		
		return result;
	}
	
	@Override
	protected String readSetting(String key) {
		if (CoreUtils.equalsIgnoreCaseNullable(key, "Delta")) {
			return OtpConverter.INSTANCE.formatInt(this.delta);
		}
		
		if (CoreUtils.equalsIgnoreCaseNullable(key,"BaseTime")) {
			return OtpConverter.INSTANCE.asIs(CoreUtils.dateToString(this.baseTime));
		}
		
		return super.readSetting(key);
	}
	
	public static class OtpConverter extends BaseSigner.ValueConverter {
		public static final OtpConverter INSTANCE = new OtpConverter();
		
		protected OtpConverter() {
		}
	}
	
	/**
	 * The first user whose name matches without case and whose algorithm is 1 (HOTP) or 2 (TOTP)
	 * decides the result. If no user qualifies, throwIntError reports 0x1800001 "User not found".
	 */
	public boolean verifyUserPassword(String username, String password) {
		int i = 0;
		
		int userCount = this.users.count();
		int lastIndex = userCount - 1;
		
		// With zero users, lastIndex is -1 and the loop is skipped entirely.
		if (lastIndex >= 0) {
			do {
				if (SBStrUtils.stringEquals(this.users.getUser(i).getUsername(), username,
					true)) {
					switch (this.users.getUser(i).getOTPAlgorithm()) {
						case 1: {
							return verifyHotp(this.users.getUser(i).getKeySecret(),
								this.users.getUser(i).getPasswordLength(),
								this.users.getUser(i).getOTPValue(), password);
						}
						case 2: {
							return verifyTotp(this.users.getUser(i).getKeySecret(),
								this.users.getUser(i).getPasswordLength(),
								this.users.getUser(i).getOTPValue(),
								this.users.getUser(i).getHashAlgorithm(), password);
						}
						default: {
							// a user with another OTP algorithm is skipped and the search goes on
							break;
						}
					}
				}
				
				i++;
			} while (i != userCount);
		}
		
		CoreUtils.throwIntError(0x1800001, "User not found");
		
		return false;
	}
	
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
