package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of TElSocket.asyncConnectEx; they share no locals through it.
 */
final class AsyncConnectExNestedVars extends FpcBaseRecordType
{
	/**
	 * Only calls the base constructor; the frame holds no fields.
	 */
	public AsyncConnectExNestedVars()
	{
		super();
	}
}
