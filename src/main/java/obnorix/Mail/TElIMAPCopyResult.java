/*
 * Holds the outcome of an IMAP copy: a UID validity number and two UID lists, one for source and
 * one for destination messages. Both lists are created with the object and freed in Destroy. clear
 * resets all three, and copyFrom clears before adding the source's lists, so afterwards this
 * object holds only the source's values.
 */
package obnorix.Mail;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;

public class TElIMAPCopyResult extends TObject
{
	protected TElIMAPFetchResponse FSrcUIDs = new TElIMAPFetchResponse(true);
	protected TElIMAPFetchResponse FDstUIDs = new TElIMAPFetchResponse(true);
	protected int FUIDValidity = 0;

	@Override
	public void Destroy() {
		// Each list is freed through freeAndNil before the base Destroy runs.
		Object[] sbvartelimapfetchresponsetmpFSrcUIDs = new Object[]{FSrcUIDs};
		SBUtils.freeAndNil(sbvartelimapfetchresponsetmpFSrcUIDs);
		FSrcUIDs = (TElIMAPFetchResponse) sbvartelimapfetchresponsetmpFSrcUIDs[0];
		Object[] sbvartelimapfetchresponsetmpFDstUIDs = new Object[]{FDstUIDs};
		SBUtils.freeAndNil(sbvartelimapfetchresponsetmpFDstUIDs);
		FDstUIDs = (TElIMAPFetchResponse) sbvartelimapfetchresponsetmpFDstUIDs[0];
		super.Destroy();
	}

	public final void clear()
	{
		FUIDValidity = 0;
		FSrcUIDs.clear();
		FDstUIDs.clear();
	}

	public final void copyFrom(TElIMAPCopyResult source)
	{
		// Clearing first keeps the appends below from adding to UIDs already held.
		clear();
		FUIDValidity = source.getUIDValidity();
		FSrcUIDs.append(source.getSourceUIDs());
		FDstUIDs.append(source.getDestinationUIDs());
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElIMAPFetchResponse getDestinationUIDs()
	{
		return FDstUIDs;
	}

	/**
	 * Returns the held list itself rather than a copy, so a caller's edits show up here.
	 */
	public TElIMAPFetchResponse getSourceUIDs()
	{
		return FSrcUIDs;
	}

	public int getUIDValidity()
	{
		return FUIDValidity;
	}

	public void setUIDValidity(int value)
	{
		FUIDValidity = value;
	}
}
