package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of TElCustomFileSystemAdapter.joinPaths; they share no locals through it.
 */
final class JoinPathsScope extends FpcBaseRecordType
{
	/**
	 * The frame holds no fields; an instance only stands for the routine's frame.
	 */
	public JoinPathsScope()
	{
		super();
	}
}
