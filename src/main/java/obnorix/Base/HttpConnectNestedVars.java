package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of TElSocket.httpConnect; they share no locals through it.
 */
final class HttpConnectNestedVars extends FpcBaseRecordType
{
	/**
	 * The frame holds no fields; an instance only stands for the routine's frame.
	 */
	public HttpConnectNestedVars()
	{
		super();
	}
}
