/*
 * Wraps one PDF object as an indirect object and writes it as the header "N G obj", the sp_before
 * bytes, the wrapped object's own output and "endobj". getData caches these bytes in FData. write
 * streams the same layout directly when that cache is empty, and both methods defer to the parent
 * class once FData holds bytes. Changing the object, its number or its generation calls refresh,
 * which empties the cache so the next call rebuilds it. Each instance is also recorded in the
 * owning file's fTouched list, keyed by object and generation number: xrefAdd sets Ofs to 1 and
 * xrefFree sets it to 0.
 */
package obnorix.PDF;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFIndirect extends TElPDFCpxObj
{
	/**
	 * The wrapped object. getData and write both dereference it, so it must be set through setObj
	 * before either is called.
	 */
	protected TElPDFObject fObj;
	protected boolean FCompressed;
	protected int fObjN;
	protected int fGenN;
	protected int FStreamObjNumber;
	protected int FStreamObjIndex;

	public TElPDFIndirect(TElPDFFile AOwner)
	{
		super(AOwner);
		fObj = null;
		FCompressed = false;
		fObjN = 0;
		fGenN = 0;
		FStreamObjNumber = 0;
		FStreamObjIndex = 0;
	}

	public void Destroy()
	{
		fObj = null;
		super.Destroy();
	}

	/**
	 * Builds the cache in a fresh memory stream, so the recorded FOffset is the body's position
	 * just after the header. For object 12 generation 0, the header "12 0 obj" puts it at 8 plus
	 * the length of sp_before.
	 */
	public byte[] getData()
	{
		byte[] result = null;
		if ((FData != null ? FData.length : 0) <= 0)
		{
			obnorix.Base.TElStream stream = new obnorix.Base.TElMemoryStream();
			try
			{
				String[] joined = new String[1];
				joined[0] = "";
				String[] parts = new String[4];
				parts[0] = SBStrUtils.intToStr(fObjN);
				parts[1] = " ";
				parts[2] = SBStrUtils.intToStr(fGenN);
				parts[3] = " obj";
				system.fpc_unicodestr_concat_multi(joined, parts);
				String s = joined[0];
				obnorix.Base.SBStreams.streamWrite(stream, SBUtils.bytesOfString(s));
				obnorix.Base.SBStreams.streamWrite(stream, sp_before);
				long Ofs = stream.getPosition();
				fObj.FOffset = Ofs;
				fObj.write(stream);
				obnorix.Base.SBStreams.streamWrite(stream, SBUtils.bytesOfString("endobj"));
				// Sizes FData to the whole stream, then rewinds and reads it back in one pass.
				FData = (byte[])system.fpc_setlength_dynarr_generic(FData, new byte[(int)obnorix.Base.SBStreams.streamSize(stream)], false, true);
				stream.setPosition(0L);
				byte[][] buf = new byte[1][];
				buf[0] = FData;
				obnorix.Base.SBStreams.streamRead(stream, buf);
				FData = buf[0];
			}
			finally
			{
				// Runs in the finally block, so the stream is freed even when writing the object
				// fails.
				Object[] objs = new Object[1];
				objs[0] = stream;
				SBUtils.freeAndNil(objs);
				stream = (obnorix.Base.TElStream)objs[0];
			}
			result = FData;
		}
		else
			result = super.getData();
		return result;
	}

	/**
	 * When the object and generation numbers are both 0, the touched list is left unchanged, here
	 * and in xrefAdded, getXref and xrefFree.
	 */
	public final void xrefAdd()
	{
		if ((FFile != null) && ((fObjN != 0) || (fGenN != 0)))
		{
			int xref = getXref();
			if (xref < 0)
			{
				TElPDFXrefEntry entry = new TElPDFXrefEntry(FFile);
				entry.ObjN = fObjN;
				entry.GenN = fGenN;
				entry.Ofs = 1L;
				FFile.fTouched.add_2(entry);
			}
			else
				((TElPDFXrefEntry)FFile.fTouched.getItem(xref)).Ofs = 1L;
		}
	}

	public final boolean xrefAdded()
	{
		boolean result = false;
		if ((FFile != null) && ((fObjN != 0) || (fGenN != 0)))
		{
			int xref = getXref();
			if ((xref >= 0) && (((TElPDFXrefEntry)FFile.fTouched.getItem(xref)).Ofs == 1L))
				result = true;
		}
		return result;
	}

	/**
	 * Scans fTouched in order and returns the first entry whose ObjN and GenN both match. Returns
	 * -1 when nothing matches or the list is empty.
	 */
	protected final int getXref()
	{
		int result = -1;
		if ((FFile == null) || ((fObjN == 0) && (fGenN == 0)))
			return result;
		int last = FFile.fTouched.getCount() - 1;
		if (last >= 0)
		{
			int i = -1;
			for (;;)
			{
				i += 1;
				if ((((TElPDFXrefEntry)FFile.fTouched.getItem(i)).ObjN == fObjN) && (((TElPDFXrefEntry)FFile.fTouched.getItem(i)).GenN == fGenN))
				{
					result = i;
					break;
				}
				if (last <= i)
					break;
			}
		}
		return result;
	}

	public final void xrefFree()
	{
		if ((FFile != null) && ((fObjN != 0) || (fGenN != 0)))
		{
			int xref = getXref();
			if (xref < 0)
			{
				TElPDFXrefEntry entry = new TElPDFXrefEntry(FFile);
				entry.ObjN = fObjN;
				entry.GenN = fGenN;
				entry.Ofs = 0L;
				FFile.fTouched.add_2(entry);
			}
			else
				((TElPDFXrefEntry)FFile.fTouched.getItem(xref)).Ofs = 0L;
		}
	}

	/**
	 * Sets the back-reference to this wrapper, drops the cached bytes, then marks the object added
	 * in the touched list, in that order.
	 */
	protected final void wObj(TElPDFObject value)
	{
		fObj = value;
		fObj.FParent = this;
		refresh();
		xrefAdd();
	}

	protected void refresh()
	{
		FData = SBUtils.emptyArray();
	}

	protected final void wObjN(int value)
	{
		fObjN = value;
		refresh();
	}

	protected final void wGenN(int value)
	{
		fGenN = value;
		refresh();
	}

	public void write(obnorix.Base.TElStream stream)
	{
		if ((FData != null ? FData.length : 0) <= 0)
		{
			long Ofs1 = 0;
			long Ofs2 = 0;
			Ofs1 = stream.getPosition();
			String[] joined = new String[1];
			joined[0] = "";
			String[] parts = new String[4];
			parts[0] = SBStrUtils.intToStr(fObjN);
			parts[1] = " ";
			parts[2] = SBStrUtils.intToStr(fGenN);
			parts[3] = " obj";
			system.fpc_unicodestr_concat_multi(joined, parts);
			String s = joined[0];
			obnorix.Base.SBStreams.streamWrite(stream, SBUtils.bytesOfString(s));
			obnorix.Base.SBStreams.streamWrite(stream, sp_before);
			// offset of the object body relative to the start of this indirect object
			Ofs2 = stream.getPosition() - Ofs1;
			fObj.write(stream);
			// Unlike getData, the offset is recorded only after the body has been written.
			fObj.FOffset = Ofs2;
			obnorix.Base.SBStreams.streamWrite(stream, SBUtils.bytesOfString("endobj"));
		}
		else
			super.write(stream);
	}

	/**
	 * Copying is refused: every call throws EElPDFError.
	 */
	public TElPDFObject createCopy()
	{
		throw new EElPDFError(720897, "Failed to clone object");
	}

	public int getGenNumber()
	{
		return fGenN;
	}

	public TElPDFObject getObj()
	{
		return fObj;
	}

	public int getObjNumber()
	{
		return fObjN;
	}

	public final void setGenNumber(int value)
	{
		wGenN(value);
	}

	public final void setObj(TElPDFObject value)
	{
		wObj(value);
	}

	public final void setObjNumber(int value)
	{
		wObjN(value);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Skips the field setup done by the other constructor; Java defaults give the same zero and
	 * null values.
	 */
	public TElPDFIndirect()
	{
	}
}
