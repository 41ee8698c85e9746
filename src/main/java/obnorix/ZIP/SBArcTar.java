/*
 * Provides tar action and event codes plus copyStreamPart, which copies size bytes from one stream
 * offset to another in 256 KiB chunks. It also handles moves inside a single stream where source
 * and target overlap.
 */
package obnorix.ZIP;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

public final class SBArcTar
{
	public final static short  TAR_ACTION_ABORT = (short) 4098;
	public final static short  TAR_ACTION_IGNORE = (short) 4097;
	public final static short  TAR_ACTION_RETRY = (short) 4099;
	public final static short  TAR_ACTION_SKIP = (short) 4100;
	
	public final static short  TAR_EVENT_CANNOT_CREATE_FILE = (short) 4099;
	public final static short  TAR_EVENT_CRC_MISMATCH = (short) 4102;
	public final static short  TAR_EVENT_DIR_ALREADY_EXISTS = (short) 4100;
	public final static short  TAR_EVENT_EXTRACTION_FAILED = (short) 4097;
	public final static short  TAR_EVENT_FILE_ALREADY_ADDED = (short) 4101;
	public final static short  TAR_EVENT_FILE_ALREADY_EXISTS = (short) 4098;
	
	final static void copyStreamPart(TElStream input, long inputStartPos, TElStream output, long outputStartPos, long size)
	{
		byte[] localBuf = new byte[0];
		int readed = 0;
		
		localBuf = new byte[262144];
		
		// Distinct streams keep their own positions, so each is seeked once and then read and
		// written sequentially; a zero-byte read ends the copy early, leaving it short.
		if (output != input)
		{
			input.seek(inputStartPos, TSBSeekOrigin.soFromBeginning);
			output.seek(outputStartPos, TSBSeekOrigin.soFromBeginning);
			while (size > 0)
			{
				readed = input.read(localBuf, 0, (int)  (SBUtils.min(size, 262144L)));
				output.write(localBuf, 0, readed);
				size -= readed;
				if (readed == 0)
				{
					break;
				}
			}
		}
		else
		{
			// One stream has one position, so every chunk re-seeks before its read and before its
			// write; a move towards the start copies front to back, because each write ends before
			// the source bytes not yet read.
			if (outputStartPos < inputStartPos)
			{
				while (size > 0)
				{
					readed = (int)  (SBUtils.min(size, 262144L));
					
					input.seek(inputStartPos, TSBSeekOrigin.soFromBeginning);
					readed = input.read(localBuf, 0, readed);
					output.seek(outputStartPos, TSBSeekOrigin.soFromBeginning);
					output.write(localBuf, 0, readed);
					
					inputStartPos += readed;
					outputStartPos += readed;
					
					size -= readed;
					if (readed == 0)
					{
						break;
					}
				}
			}
			else
			{
				if (outputStartPos > inputStartPos)
				{
					// overlapping move towards the end: copy blocks from the tail backwards
					inputStartPos += size;
					// E.g. moving 300 KiB from 0 to 100 KiB: the first pass reads 44K..300K and
					// writes it at 144K, the second moves 0..44K to 100K; equal offsets copy
					// nothing.
					outputStartPos += size;
					while (size > 0)
					{
						readed = (int)  (SBUtils.min(size, 262144L));
						
						input.seek(inputStartPos - readed, TSBSeekOrigin.soFromBeginning);
						readed = input.read(localBuf, 0, readed);
						outputStartPos -= readed;
						output.seek(outputStartPos, TSBSeekOrigin.soFromBeginning);
						output.write(localBuf, 0, readed);
						
						inputStartPos -= readed;
						
						size -= readed;
						if (readed == 0)
						{
							break;
						}
					}
				}
			}
		}
	}
	
	
}
