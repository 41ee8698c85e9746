package obnorix.SSLCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/**
 * Stores the information related to one session ticket.
 */
public class TElSSLSessionTicketInfo extends TSBBaseObject {

	protected int FCreated = 0;

	protected int FTicketLifetime = 0;

	protected int FTicketAgeAdd = 0;

	protected byte[] FTicketNonce = SBUtils.emptyArray();

	protected byte[] FTicket = SBUtils.emptyArray();

	protected byte[] FKey = SBUtils.emptyArray();

	/**
	 * Default hash algorithm value used until addTicket or assign supplies one.
	 */
	protected int FHashAlgorithm = 32767;

	protected short FCipherSuite = 0;

	protected String FServerName = "";

	protected TObject FSessInfo = null;

	protected boolean FFreeOnRelease = false;

	public TElSSLSessionTicketInfo() {
		super();
	}

	public final void assign(TElSSLSessionTicketInfo source) {
		FCreated = source.FCreated;
		FTicketLifetime = source.FTicketLifetime;
		FTicketAgeAdd = source.FTicketAgeAdd;
		FTicketNonce = SBBufferUtils.cloneArray(source.FTicketNonce);
		FTicket = SBBufferUtils.cloneArray(source.FTicket);
		FKey = SBBufferUtils.cloneArray(source.FKey);
		FHashAlgorithm = source.FHashAlgorithm;
		FCipherSuite = source.FCipherSuite;
		FServerName = source.FServerName;
		// The session info object is shared, not copied, while FFreeOnRelease is copied too, so
		// two tickets can both claim ownership of one object.
		FSessInfo = source.FSessInfo;
		FFreeOnRelease = source.FFreeOnRelease;
	}

	/**
	 * Indicates whether this ticket has expired.
	 */
	public final boolean getExpired() {
		boolean result;
		int currentTicks;
		int actualLifetime;
		// Tick count is truncated to int; tickDiff is used so that differences survive the counter
		// wrapping.
		currentTicks = (int) SBDateUtils.getTickCount();
		// A lifetime of zero is treated as already expired.
		if (FTicketLifetime != 0) {
			actualLifetime = SBDateUtils.tickDiff(FCreated, currentTicks);
			// unsigned comparison of the lifetime (in ms) against the elapsed ticks
			result = !((1000 * FTicketLifetime ^ 0x80000000) >= (actualLifetime ^ 0x80000000));
		}
		else {
			result = true;
		}
		return result;
	}

	/**
	 * Contains the age of the ticket in milliseconds.
	 */
	public final int getAge() {
		int result;
		if (FTicketLifetime != 0) {
			result = SBDateUtils.tickDiff(FCreated, (int) SBDateUtils.getTickCount());
		}
		else {
			// Zero lifetime reports the largest int as its age so it never looks fresh.
			result = 0x7FFFFFFF;
		}
		return result;
	}

	/**
	 * Contains the obfuscated age of the ticket in milliseconds.
	 */
	public final int getObfuscatedAge() {
		int result;
		result = SBDateUtils.tickDiff(FCreated, (int) SBDateUtils.getTickCount()) + FTicketAgeAdd;
		return result;
	}

	/**
	 * Contains the base session cipher suite identifier.
	 */
	public short getCipherSuite() {
		return FCipherSuite;
	}

	/**
	 * Contains the ticket creation timestamp.
	 */
	public int getCreated() {
		return FCreated;
	}

	/**
	 * Indicates whether the associated session info object should be freed together with the ticket.
	 */
	public boolean getFreeOnRelease() {
		return FFreeOnRelease;
	}

	/**
	 * Contains the hashing algorithm used to derive the secondary session.
	 */
	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}

	/**
	 * Contains the TLS version 1.3 ticket PSK.
	 */
	public byte[] getKey() {
		return FKey;
	}

	/**
	 * Contains the related session info object.
	 */
	public TObject getSessionInfo() {
		return FSessInfo;
	}
	public void setSessionInfo(TObject value) {
		FSessInfo = value;
	}

	/**
	 * Contains the actual ticket data.
	 */
	public byte[] getTicket() {
		return FTicket;
	}

	/**
	 * Contains the ticket age add value for TLS version 1.3.
	 */
	public int getTicketAgeAdd() {
		return FTicketAgeAdd;
	}

	/**
	 * Contains the ticket lifetime, in seconds.
	 */
	public int getTicketLifetime() {
		return FTicketLifetime;
	}
	public void setTicketLifetime(int value) {
		FTicketLifetime = value;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
