/*
 * Holds the outcome of an IMAP append: a UID validity number and a UID list that the object
 * creates and then frees in Destroy. clear resets both, and copyFrom clears before adding the
 * source's UIDs.
 */
package obnorix.Mail;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;

public class TElIMAPAppendResult extends TObject
{
	protected TElIMAPFetchResponse FUIDs = new TElIMAPFetchResponse(true);
	protected int FUIDValidity = 0;

	@Override
	public void Destroy() {
		Object[] sbvartelimapfetchresponsetmpFUIDs = new Object[]{FUIDs};
		SBUtils.freeAndNil(sbvartelimapfetchresponsetmpFUIDs);
		FUIDs = (TElIMAPFetchResponse) sbvartelimapfetchresponsetmpFUIDs[0];
		super.Destroy();
	}

	public final void clear()
	{
		FUIDValidity = 0;
		FUIDs.clear();
	}

	public final void copyFrom(TElIMAPAppendResult source)
	{
		// Clearing first means the append below leaves only the source's UIDs rather than adding
		// to those already held.
		clear();
		FUIDValidity = source.getUIDValidity();
		FUIDs.append(source.getUIDs());
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getUIDValidity()
	{
		return FUIDValidity;
	}

	/**
	 * Returns the held list itself, so a caller's changes to it change this result.
	 */
	public TElIMAPFetchResponse getUIDs()
	{
		return FUIDs;
	}

	public void setUIDValidity(int value)
	{
		FUIDValidity = value;
	}
}
