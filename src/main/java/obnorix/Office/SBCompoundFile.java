package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

/**
 * Container for auxiliary functions.
 */
public final class SBCompoundFile
{

	public static byte[] CompoundFileSignature = new byte[8];
	public static byte[] CompoundFileSignatureBeta = new byte[8];

	/**
	 * Created when the class loads and released by internalFinalize; it stays null until the
	 * static block has run.
	 */
	static TElCompoundFileCustomEntry SentinelNode = null;

	/**
	 * Routine that validates a directory entry's name.
	 *
	 * @param name is the name to check.
	 * @return <code>true</code> if the name is non-empty, shorter than 32 chars and has no \, /, :, ! chars.
	 */
	public static boolean isValidDirectoryEntryName(String name)
	{
		boolean Result = false;
		int Index = 0;
		// Null, empty and names of 32 or more chars fail at once; for example, a 31-char name
		// passes this check.
		Result = !((name == null) || (name.length() < 1) || (name.length() >= 32));
		if (Result)
		{
			while (Index < name.length())
			{
				if(name.charAt(Index) == '/' || name.charAt(Index) == '\\' || name.charAt(Index) == ':' || name.charAt(Index) == '!')
				{
					Result = false;
					break;
				}

				Index++;
			}
		}
		return Result;
	}

	/**
	 * Compares two directory entry names: first by length, then case-insensitively char by char.
	 *
	 * @param name1 is the name of the first entry to compare.
	 * @param name2 is the name of the second entry to compare.
	 * @return zero if the names are equal, otherwise the difference of the lengths or of the first differing chars.
	 */
	public static int compareDirectoryEntryNames(String name1, String name2)
	{
		int i;
		// A null name counts as length 0, so null and "" compare equal; for example, "ab" against
		// "abc" gives -1 without comparing chars.
		int Result = ((name1 == null) ? 0 : name1.length()) - ((name2 == null) ? 0 : name2.length());
		if (Result == 0)
		{
			String s1 = SBStrUtils.stringToUpperInvariant(name1);
			String s2 = SBStrUtils.stringToUpperInvariant(name2);
			// Equal lengths make s2 at least as long as s1, so charAt cannot run past s2; the loop
			// stops at the first differing char.
			for (i = 1; i <= ((s1 == null) ? 0 : s1.length()) && (Result == 0); i++)
				Result = s1.charAt(i - 1) - s2.charAt(i - 1);

		}
		return Result;
	}

	/**
	 * Copies Source's children into Dest recursively; Dest gets a sub-storage for each storage
	 * child and a new stream for each stream child.
	 */
	public static void copyStorage(TElCompoundFileStorageEntry Source, TElCompoundFileStorageEntry Dest)
	{
		TElCompoundFileCustomEntry Cur = Source.getFirstChild();
		while (Cur != null)
		{
			// Any child that is not a storage is cast to a stream entry, so another entry type
			// would throw ClassCastException.
			if ( !(Cur instanceof TElCompoundFileStorageEntry))
			{
				TElStream InStream = ((TElCompoundFileStreamEntry) Cur).getStream();
				try
				{
					TElStream OutStream = Dest.createStream(Cur.getName()).getStream();
					try
					{
						// Copies from offset 0 for the full size of the input stream.
						SBStreams.copyStream(InStream, OutStream, 0L, InStream.getSize(), true);
					}
					finally
					{
						{
							Object[] boxedOutStream = {OutStream};
							SBUtils.freeAndNil(boxedOutStream);
							OutStream = (TElStream) boxedOutStream[0];
						}
					}
				}
				finally
				{
					{
						Object[] boxedInStream = {InStream};
						SBUtils.freeAndNil(boxedInStream);
						InStream = (TElStream) boxedInStream[0];
					}
				}
			}
			else
				copyStorage((TElCompoundFileStorageEntry) Cur, Dest.createSubStorage(Cur.getName()));

			// The next sibling is taken from Source, so the loop ends when Source has no more
			// children.
			Cur = Source.getNextEntry(Cur);
		}
	}

	static final void internalInitialize()
	{
		SentinelNode = TElCompoundFileStorageEntry.createSentinel();
	}

	static final void internalFinalize()
	{
		{
			Object[] boxedSentinelNode = {SentinelNode};
			SBUtils.freeAndNil(boxedSentinelNode);
			SentinelNode = (TElCompoundFileCustomEntry) boxedSentinelNode[0];
		}
	}

	static 
	{
		// Both signature arrays are filled before internalInitialize runs, so they are ready once
		// the class is loaded.
		system.fpc_tcon_byte_array_from_string("\ud0cf\u11e0\ua1b1\u1ae1", CompoundFileSignature, 0, 8);
		system.fpc_tcon_byte_array_from_string("\u0e11\ufc0d\ud0cf\u11e0", CompoundFileSignatureBeta, 0, 8);
		internalInitialize();
	}

	private static void finalizeUnit()
	{
		internalFinalize();
	}

}
