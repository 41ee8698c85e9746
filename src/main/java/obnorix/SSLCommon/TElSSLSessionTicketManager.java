/*
 * Keeps an ArrayList of TElSSLSessionTicketInfo entries that it owns. addTicket builds each entry
 * from cloned buffers and stamps it with the current tick count, removeTicket and clear free
 * entries before dropping them, and Destroy clears and then frees the list. assign replaces the
 * contents with copies of another manager's tickets.
 */
package obnorix.SSLCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Collects and manages session tickets.
 */
public class TElSSLSessionTicketManager extends TSBBaseObject {

	protected ArrayList FTickets = new ArrayList();

	public TElSSLSessionTicketManager() {
		super();
	}

	@Override
	public  void Destroy() {

		// Clearing first frees every ticket before the list holding them is released.
		clear();
		Object[] os = {FTickets};
		SBUtils.freeAndNil(os);
		FTickets = (ArrayList) os[0];
		super.Destroy();
	}

	public final void assign(TElSSLSessionTicketManager source) {
		int I;
		TElSSLSessionTicketInfo SI;

		clear();
		I = -1;
		int stmp0 = source.getCount() - 1;
		if (stmp0 >= 0) {
			do {
				I++;
				SI = new TElSSLSessionTicketInfo();
				try {
					SI.assign(source.getTicket(I));
					FTickets.add_2(SI);
				}
				catch( Exception E) {
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLCommon", "SBSSLCommon", "TElSSLSessionTicketManager", "Assign", E);
					}
					Object[] os = {SI};
					SBUtils.freeAndNil(os);
					SI = (TElSSLSessionTicketInfo) os[0];
				}
			} while (!(I == stmp0));
		}
	}

	public final int addTicket(int ticketLifetime, int ticketAgeAdd, byte[] ticketNonce, byte[] ticket, byte[] key, int hashAlgorithm, short cipherSuite, String serverName) {
		int result;
		// Convenience form: no session info is attached and the session info is not freed with the
		// ticket.
		result = addTicket(ticketLifetime, ticketAgeAdd, ticketNonce, ticket, key, hashAlgorithm, cipherSuite, serverName, null, false);
		return result;
	}

	public final int addTicket(int ticketLifetime, int ticketAgeAdd, byte[] ticketNonce, byte[] ticket, byte[] key, int hashAlgorithm, short cipherSuite, String serverName, TObject sessionInfo, boolean freeOnRelease) {
		int result;
		TElSSLSessionTicketInfo SI;
		SI = new TElSSLSessionTicketInfo();
		SI.setTicketLifetime(ticketLifetime);
		SI.FTicketAgeAdd = ticketAgeAdd;
		SI.FTicketNonce = SBBufferUtils.cloneArray(ticketNonce);
		SI.FTicket = SBBufferUtils.cloneArray(ticket);
		SI.FKey = SBBufferUtils.cloneArray(key);
		SI.FHashAlgorithm = hashAlgorithm;
		SI.FCipherSuite = cipherSuite;
		SI.FServerName = serverName;
		// Creation time is the tick count at the moment of adding, so getAge and getExpired
		// measure from here.
		SI.FCreated = (int)SBDateUtils.getTickCount();
		SI.FSessInfo = sessionInfo;
		SI.FFreeOnRelease = freeOnRelease;
		// The result is the position add_2 reports for the new entry.
		result = FTickets.add_2(SI);
		return result;
	}

	public final void removeTicket(int index) {
		try {
			Object[] os = {(TElSSLSessionTicketInfo) FTickets.getItem(index)};
			SBUtils.freeAndNil(os);
		}
		finally
		 {
			// In finally so the slot is removed even if freeing the ticket throws.
			FTickets.removeAt(index);
		}
	}

	public final void clear() {
		int I;

		try {
			I = -1;
			int stmp0 = FTickets.getCount() - 1;
			if (stmp0 >= 0) {
				do {
					I++;
					Object[] os = {(TElSSLSessionTicketInfo) FTickets.getItem(I)};
					SBUtils.freeAndNil(os);
				} while (!(I == stmp0));
			}
		}
		finally
		 {
			// Empties the list even when freeing an entry fails partway through the loop.
			FTickets.clear();
		}
	}

	protected final TElSSLSessionTicketInfo getTicket(int index) {
		TElSSLSessionTicketInfo result;
		// No range check here; the index goes straight to ArrayList.getItem.
		result = (TElSSLSessionTicketInfo) FTickets.getItem(index);
		return result;
	}

	/**
	 * Number of tickets stored.
	 */
	public final int getCount() {
		int result;
		result = FTickets.getCount();
		return result;
	}

	/**
	 * Tickets stored in this pool.
	 */
	public final TElSSLSessionTicketInfo getTickets(int index) {
		TElSSLSessionTicketInfo result;
		// Public read access goes through the protected getTicket.
		result = this.getTicket(index);
		return result;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
