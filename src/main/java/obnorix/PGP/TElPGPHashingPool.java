/*
 * Feeds one stream of bytes into a list of hash contexts at once, so several digests of the same
 * input come from a single pass. add creates contexts from PGP algorithm numbers. update sends
 * bytes to every context, either directly or, when DataIsText is set, through updateText.
 * updateText rewrites each line end as CRLF, drops trailing whitespace unless CompMode is set, and
 * keeps an unfinished line in FSpool between calls. nFinalize has to run after the last update so
 * the spooled tail is hashed; reset and clear both empty the spool, and clear and remove also free
 * the contexts they drop.
 */
package obnorix.PGP;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;

public class TElPGPHashingPool extends TObject
{
	ArrayList FHashFunctions;
	/**
	 * Chooses the text path in update; it is read on every call, not fixed when contexts are
	 * added.
	 */
	boolean FDataIsText;
	/**
	 * When true, text hashing keeps trailing whitespace and hashes each remainder at once instead
	 * of holding back trailing bytes.
	 */
	boolean FCompMode;
	/**
	 * Bytes of a line not yet ended, carried between updateText calls and flushed by nFinalize.
	 */
	byte[] FSpool;

	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElPGPHashingPool()
	{
		this.FHashFunctions = new ArrayList();
		this.FDataIsText = false;
		this.FCompMode = false;
		this.FSpool = new byte[0];
	}
	
	@Override
	public void Destroy()
	{
		// The contexts are freed before the list that owns them is freed.
		this.clear();
		Object[] listHolder = {this.FHashFunctions};
		obnorix.Base.SBUtils.freeAndNil(listHolder);
		this.FHashFunctions = (ArrayList)listHolder[0];
		super.Destroy();
	}
	
	
	public final int add(int algorithm, boolean noDuplicates)
	{
		int result = 0;
		int contextReuse = 0;
		TElHashFunction hashContext = null;
		// Duplicates are compared by the translated algorithm id that contexts report, while
		// mdInitialize below receives the original PGP number.
		contextReuse = obnorix.PGP.SBPGPUtils.translateMDAlgorithmFromPGP(algorithm);
		result = -1;
		if (noDuplicates)
		{
			
			int last = this.FHashFunctions.getCount() - 1;
			int i = 0;
			if (i <= last)
			{
				do
				{
					if ((((TElHashFunction) this.FHashFunctions.getItem(i)).getAlgorithm() == contextReuse))
					{
						return i;
					}
					
					i++;
				}
				while(!(i > last));
			}
			
		}
		
		try
		{
			hashContext = null;
			
			TElHashFunction[] functionHolder = {hashContext};
			obnorix.PGP.SBPGPMD.mdInitialize(functionHolder, algorithm);
			hashContext = functionHolder[0];
		}
		catch (Exception e)
		{
			
			// The default handler decides whether the failure is rethrown; otherwise add returns
			// -1 and adds nothing.
			if (obnorix.Base.SBBaseClasses.defaultExceptionHandler(e, ""))
			{
				throw e;
			}
			else
			{
				result = -1;
				hashContext = null;
				return result;
			}
		}
		
		// Returns the new context's index in the list.
		result = this.FHashFunctions.add_2(hashContext);
		return result;
	}
	
	
	public final void remove(int index)
	{
		TElHashFunction hashContext = null;
		if ((index < 0) || (this.FHashFunctions.getCount() <= index))
		{
			throw new EElPGPInvalidArgException("Index out of bounds");
		}
		
		hashContext = (TElHashFunction) this.FHashFunctions.getItem(index);
		Object[] itemHolder = {hashContext};
		// The context is freed before it is removed from the list, so any index above this one
		// moves down by one afterwards.
		obnorix.Base.SBUtils.freeAndNil(itemHolder);
		hashContext = (TElHashFunction)itemHolder[0];
		this.FHashFunctions.removeAt(index);
	}
	
	
	public final void clear()
	{
		
		int last = this.FHashFunctions.getCount() - 1;
		int i = 0;
		if (i <= last)
		{
			do
			{
				Object[] itemHolder = {(TElHashFunction) this.FHashFunctions.getItem(i)};
				obnorix.Base.SBUtils.freeAndNil(itemHolder);
				TElHashFunction hashContext = (TElHashFunction)itemHolder[0];
				i++;
			}
			while(!(i > last));
		}
		
		this.FHashFunctions.clear();
		// Dropping the spool discards any unfinished text line as well.
		this.FSpool = new byte[0];
	}
	
	
	final TElHashFunction getHashFunction(int index)
	{
		if ((index < 0) || (this.FHashFunctions.getCount() <= index))
		{
			throw new EElPGPInvalidArgException("Index out of bounds");
		}
		
		return (TElHashFunction) this.FHashFunctions.getItem(index);
	}
	
	
	public final int getCount()
	{
		return this.FHashFunctions.getCount();
	}
	
	
	final void internalUpdate(byte[] data, int dataOffset, int dataSize)
	{
		
		int last = this.FHashFunctions.getCount() - 1;
		int i = 0;
		if (i <= last)
		{
			do
			{
				((TElHashFunction) this.FHashFunctions.getItem(i)).update(data, dataOffset, dataSize);
				i++;
			}
			while(!(i > last));
		}
		
	}
	
	
	public final void update(byte[] data, int dataOffset, int dataSize)
	{
		if (!this.FDataIsText)
		{
			this.internalUpdate(data, dataOffset, dataSize);
		}
		else
		{
			this.updateText(data, dataOffset, dataSize);
		}
		
	}
	
	
	public final void update(TElStream stm, int count)
	{
		byte[] buffer = new byte[0];
		int sizeToRead = 0;
		int bytesRead = 0;
		// Working buffer of 8192 bytes; every read is limited to this size.
		buffer = (byte[])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(buffer, new byte[8192], false, true));
		if (count == 0)
		{
			// A count of 0 means the size that streamSize reports for the stream.
			count = (int) obnorix.Base.SBStreams.streamSize(stm);
		}
		
		sizeToRead = count;
		while (sizeToRead > 0)
		{
			
			// For count 20000, the reads ask for 8192, 8192 and then 3616 bytes.
			bytesRead = stm.read(buffer, 0, (int) obnorix.Base.SBUtils.min((long) 8192, (long) sizeToRead));
			// A read returning 0 before count bytes are consumed ends the loop early.
			if (bytesRead <= 0)
			{
				break;
			}
			// Each chunk goes through update, so text mode applies to stream input too.
			this.update(buffer, 0, bytesRead);
			sizeToRead -= bytesRead;
		}
		
		byte[][] bufferHolder = {buffer};
		obnorix.Base.SBUtils.releaseArray(bufferHolder);
		buffer = bufferHolder[0];
	}
	
	
	public final void reset()
	{
		
		int last = this.FHashFunctions.getCount() - 1;
		int i = 0;
		if (i <= last)
		{
			do
			{
				((TElHashFunction) this.FHashFunctions.getItem(i)).reset();
				i++;
			}
			while(!(i > last));
		}
		
		// Resetting the contexts without clearing the spool would add stale line fragments to the
		// next message.
		this.FSpool = new byte[0];
	}
	
	
	public final int getContextByAlgorithm(int algorithm)
	{
		int result = 0;
		
		// Translated the same way as in add, so indexes returned by add and by this lookup agree.
		algorithm = obnorix.PGP.SBPGPUtils.translateMDAlgorithmFromPGP(algorithm);
		result = -1;
		
		int last = this.FHashFunctions.getCount() - 1;
		int i = 0;
		if (i <= last)
		{
			do
			{
				if ((((TElHashFunction) this.FHashFunctions.getItem(i)).getAlgorithm() == algorithm))
				{
					result = i;
					break;
				}
				
				i++;
			}
			while(!(i > last));
		}
		
		return result;
	}
	
	// Returns the index of the first CR or LF, or -1; eolLength becomes 2 when it is followed by the other one of the pair.
	public static final int getEndOfLineIndex(DigestFrame nestedVars, byte[] data, int dataOffset, int dataSize, int[] eolLength)
	{
		int result = 0;
		
		result = -1;
		
		// The scan stops one byte before the end, so a CR or LF in the last byte is not reported;
		// it waits for the next byte to decide between length 1 and 2. For "ab\r" the result is
		// -1.
		int last = dataSize - 2;
		int i = 0;
		if (i <= last)
		{
			do
			{
				if ((((int) data[i + dataOffset] == 13) || ((int) data[i + dataOffset] == 10)))
				{
					// The result is an absolute index into data, including dataOffset.
					result = i + dataOffset;
					eolLength[0] = 1;
					// A pair counts only when its two bytes differ: "\r\n" and "\n\r" give length
					// 2, while "\n\n" gives length 1 followed by a second line end.
					if ((((int) data[result + 1] == 13) || ((int) data[result + 1] == 10)) && ((int) data[result + 1] != (int) data[result]))
					{
						eolLength[0] = 2;
					}
					
					break;
				}
				
				i++;
			}
			while(!(i > last));
		}
		
		return result;
	}
	
	// Hashes complete lines with CRLF endings (trailing whitespace dropped unless in compatibility mode) and keeps the rest spooled.
	final void updateText(byte[] data, int dataOffset, int dataSize)
	{
		DigestFrame nestedVars = new DigestFrame();
		int eolidx = 0;
		int eollen = 0;
		int rem = 0;
		int newIsize = 0;
		// New bytes are appended after what is already spooled, so a line split across calls is
		// scanned as one.
		newIsize = (this.FSpool != null ) ? this.FSpool.length : 0;
		this.FSpool = (byte[])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(this.FSpool, new byte[newIsize + dataSize], false, true));
		obnorix.Base.SBBufferUtils.sbMove(data, dataOffset, this.FSpool, newIsize, dataSize);
		eolidx = 0;
		eollen = 0;
		
		int[] eolLengthHolder = {eollen};
		eolidx = getEndOfLineIndex(nestedVars, this.FSpool, 0, ((this.FSpool != null) ? this.FSpool.length : 0), eolLengthHolder);
		eollen = eolLengthHolder[0];
		
		while (eolidx >= 0)
		{
			// rem starts at the last byte before the line end; it becomes -1 for an empty line.
			rem = eolidx - 1;
			if (!this.FCompMode)
			{
				while ((rem >= 0) && obnorix.PGP.SBPGPUtils.isWhitespace((byte) ((int) this.FSpool[rem] & 255)))
				{
					rem--;
				}
				
			}
			
			if (rem >= 0)
			{
				// A line that is empty or only whitespace hashes nothing here, but still gets the
				// CRLF below.
				this.internalUpdate(this.FSpool, 0, rem + 1);
			}
			
			// Every line end found, whether CR, LF or a pair, is hashed as the same two CRLF
			// bytes.
			this.internalUpdate(obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBConstants.CRLFByteArray), 0, 2);
			// The processed line and its line end are shifted out, so the next search starts at
			// index 0.
			obnorix.Base.SBBufferUtils.sbMove(this.FSpool, eolidx + eollen, this.FSpool, 0, ((this.FSpool != null) ? this.FSpool.length : 0) - eolidx - eollen);
			this.FSpool = (byte[])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(this.FSpool, new byte[((this.FSpool != null) ? this.FSpool.length : 0) - eolidx - eollen], false, true));
			
			int[] nextEolLengthHolder = {eollen};
			eolidx = getEndOfLineIndex(nestedVars, this.FSpool, 0, ((this.FSpool != null) ? this.FSpool.length : 0), nextEolLengthHolder);
			eollen = nextEolLengthHolder[0];
		}
		
		rem = ((this.FSpool != null) ? this.FSpool.length : 0) - 1;
		if (!this.FCompMode)
		{
			// Outside compatibility mode the last non-whitespace byte and any whitespace after it
			// stay spooled, since that whitespace is dropped only if a line end follows; for spool
			// "abc  ", rem is 2, "ab" is hashed and "c  " is kept.
			while ((rem >= 0) && obnorix.PGP.SBPGPUtils.isWhitespace((byte) ((int) this.FSpool[rem] & 255)))
			{
				rem--;
			}
			
		}
		else
		{
			// In compatibility mode the whole remainder is hashed at once, except a final
			// line-end byte that waits for more data.
			rem = ((this.FSpool != null) ? this.FSpool.length : 0);
			if ((rem > 0) && obnorix.PGP.SBPGPUtils.isEOL((byte) ((int) this.FSpool[rem - 1] & 255)))
			{
				rem--;
			}
		}
		
		// With rem equal to 0 nothing is hashed and the whole remainder stays spooled.
		if (rem > 0)
		{
			this.internalUpdate(this.FSpool, 0, rem);
			obnorix.Base.SBBufferUtils.sbMove(this.FSpool, rem, this.FSpool, 0, ((this.FSpool != null) ? this.FSpool.length : 0) - rem);
			this.FSpool = (byte[])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(this.FSpool, new byte[((this.FSpool != null) ? this.FSpool.length : 0) - rem], false, true));
		}
		
	}
	
	
	public final void nFinalize()
	{
		int rem = 0;
		// Only text mode spools data, so binary hashing needs no final step here.
		if (this.FDataIsText && (((this.FSpool != null) ? this.FSpool.length : 0) > 0))
		{
			rem = (((this.FSpool != null) ? this.FSpool.length : 0)) - 1;
			if (!this.FCompMode)
			{
				// Outside compatibility mode trailing whitespace and line-end bytes are both
				// stripped before the final tail is hashed.
				while ((rem >= 0) && (obnorix.PGP.SBPGPUtils.isWhitespace((byte) ((int) this.FSpool[rem] & 255)) || obnorix.PGP.SBPGPUtils.isEOL((byte) ((int) this.FSpool[rem] & 255))))
				{
					rem--;
				}
				
			}
			
			if (rem >= 0)
			{
				this.internalUpdate(this.FSpool, 0, rem + 1);
			}
			
			// A tail that ended in a line-end byte still gets one CRLF, matching how updateText
			// treats complete lines.
			if (!this.FCompMode && obnorix.PGP.SBPGPUtils.isEOL((byte) ((int) this.FSpool[this.FSpool.length - 1] & 255)))
			{
				this.internalUpdate(obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBConstants.CRLFByteArray), 0, obnorix.Base.SBUtils.constLength(obnorix.Base.SBConstants.CRLFByteArray));
			}
			
		}
		
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public boolean getCompMode()
	{
		return FCompMode;
	}
	
	public void setCompMode(boolean value)
	{
		this.FCompMode = value;
	}

    public boolean getDataIsText()
    {
        return FDataIsText;
    }

    public void setDataIsText(boolean value)
    {
        this.FDataIsText = value;
    }

    public final TElHashFunction getHashFunctions(int index)
    {
        return getHashFunction(index);
    }
}
