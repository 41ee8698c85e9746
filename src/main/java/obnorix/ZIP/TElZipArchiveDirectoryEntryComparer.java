/*
 * Orders archive directory entries so those flagged FAlreadyCompressed come first, ranked among
 * themselves by local header offset; every other pair compares equal.
 */
package obnorix.ZIP;

public class TElZipArchiveDirectoryEntryComparer extends org.freepascal.rtl.TObject implements java.util.Comparator
{
	public final int compare(java.lang.Object Left, java.lang.Object Right)
	{
		int result;
		TElZipArchiveDirectoryEntry lLeft = null;
		
		TElZipArchiveDirectoryEntry lRight = null;
		// Both arguments are cast directly, so any other type raises ClassCastException.
		lLeft = (TElZipArchiveDirectoryEntry ) Left;
		lRight = (TElZipArchiveDirectoryEntry ) Right;
		if ((lLeft.FAlreadyCompressed) && (!(lRight.FAlreadyCompressed)))
		{
			result = -1;
		}
		else if ((!(lLeft.FAlreadyCompressed)) && (lRight.FAlreadyCompressed))
		{
			result = 1;
		}
		else if ((lLeft.FAlreadyCompressed) || (lRight.FAlreadyCompressed))
		{
			// Both entries already compressed: order by unsigned local header offset.
			if ((lLeft.getLocalHeaderOffset() ^ 0x8000000000000000L) < (lRight.getLocalHeaderOffset() ^ 0x8000000000000000L))
			{
				// e.g. an offset with the top bit set sorts after 0x10, not before it.
				result = -1;
			}
			else
			{
				if ((lLeft.getLocalHeaderOffset() ^ 0x8000000000000000L) == (lRight.getLocalHeaderOffset() ^ 0x8000000000000000L))
				{
					result = 0;
				}
				else
				{
					result = 1;
				}
			}
		}
		else
		{
			// Neither entry is compressed: returning 0 lets a stable sort keep such entries in
			// input order.
			result = 0;
		}
		return result;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
