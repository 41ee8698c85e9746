/*
 * Keeps name-to-object pairs in the inherited list `flist`, where each entry's string is the key
 * and its attached object is the value. Adding or replacing a value sets the child's `FParent` to
 * this dictionary and then calls `refresh`. When `fRender` is set, `refresh` serializes the
 * children through `writeChildren` into a memory stream and wraps them in "<<" and ">>" to build
 * `FData`. The typed `add*` helpers share one pattern: look up the name, follow an indirect
 * reference to its loaded target, and update that object in place when its type matches and
 * `updateIfExists` is true. Otherwise they hand creation over to `SBPDFCore`.
 */
package obnorix.PDF;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;

//Dictionary is just like an array, with names
//acting as indexes. Connection between values and
//names is very strong  
public class TElPDFDictionary extends TElPDFArray
{

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns the key stored at the given position; the `long` index is narrowed to `int` for the
	 * list.
	 */
	public final String getNames(long index)
	{
		return flist.getString((int) index);
	}

	//Overrides base function
	@Override
	protected void writeChildren(TElStream stream) /* override */
	{
		// Writes each entry as "/", the key passed through `SBPDFCore.formatName`, one space, then
		// the child's own serialization, so a key "Type" produces "/Type " followed by the child's
		// bytes. This method adds nothing between entries.
		int i;
		String sname;
		byte[] bname;
		byte[] w;
		byte[] space;

		w = SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes("/",(short) 0));
		for (i = 0; i <= (flist.getCount() - 1); i++)
		{
			SBStreams.streamWrite(stream, w);
			sname = SBPDFCore.formatName(flist.getString(i));
			bname = SBUtils.bytesOfString(sname);
			SBStreams.streamWrite(stream, bname);
			SBUtils.releaseArray(new byte[][] { bname });
			SBUtils.releaseString(new String[] { sname });
			space = SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes(" ",(short) 0));
			SBStreams.streamWrite(stream, space);
			SBUtils.releaseArray(new byte[][] { space });
			((TElPDFObject)flist.getObject(i)).write(stream);
		}
	}

	/**
	 * Appends without checking whether the name is already present, so a second entry with the
	 * same key can be created; `setItemByName` replaces an existing value instead.
	 */
	public void add(byte[] name, TElPDFObject obj)
	{
		flist.addObject(SBUtils.stringOfBytes(name), obj);
		obj.FParent = this;
		refresh();
	}

	public void add(String name, TElPDFObject obj)
	{
		flist.addObject(name, obj);
		obj.FParent = this;
		refresh();
	}

	final public TElPDFObject getItemByName(byte[] name)
	{
		return getItemByName(SBUtils.stringOfBytes(name));
	}

	final public void setItemByName(byte[] name, TElPDFObject value)
	{
		setItemByName(SBUtils.stringOfBytes(name), value);
	}

	/**
	 * Returns null when the name is not present.
	 */
	final public TElPDFObject getItemByName(String name)
	{
		TElPDFObject Result;
		int i;

		i = flist.indexOf(name);
		if (i < 0)
			Result = null;
		else
			Result = (TElPDFObject)(flist.getObject(i));
		return Result;
	}

	/**
	 * Replaces the object of an existing key in place, or appends the key first when it is absent.
	 * `value` must be non-null, because its `FParent` is assigned right after.
	 */
	final public void setItemByName(String name, TElPDFObject value)
	{
		int i;

		i = flist.indexOf(name);
		if (i < 0)
		{
			i = flist.add(name);
			flist.setObject(i, value);
		}
		else
			flist.setObject(i, value);
		value.FParent = this;
		refresh();
	}

	/**
	 * If the stored entry is a reference whose target is loaded, the string object behind it is
	 * updated, so the dictionary keeps the reference and the indirect object changes. Otherwise
	 * the value is converted to bytes and created through `SBPDFCore`.
	 */
	final public void addString(String name, String value, TPDFStringEncoding enc, boolean updateIfExists)
	{
		TElPDFObject o;

		o = getItemByName(name);
		// Follows the reference only when `getObj()` is non-null; an unresolved reference fails
		// the `TElPDFString` check and falls through to the create path.
		if (o instanceof TElPDFRef)
		{
			if (((TElPDFRef)o).getObj() != null)
				o = ((TElPDFRef)o).getObj().getObj();
		}
		if (((o instanceof TElPDFString) && updateIfExists))
		{
			((TElPDFString)o).setEncoding(enc);
			((TElPDFString)o).setStr(value);
			((TElPDFString)o).refresh();
			refresh();
		}
		else
			SBPDFCore.addStringObjectToDictionary(this, name, SBUtils.bytesOfString(value), enc);
	}

	/**
	 * Same flow as the `String` overload, except the bytes are stored as the binary value without
	 * conversion.
	 */
	final public void addString(String name, byte[] value, TPDFStringEncoding enc, boolean updateIfExists)
	{
		TElPDFObject o;

		o = getItemByName(name);
		if (o instanceof TElPDFRef)
		{
			if (((TElPDFRef)o).getObj() != null)
				o = ((TElPDFRef)o).getObj().getObj();
		}
		if (((o instanceof TElPDFString) && updateIfExists))
		{
			((TElPDFString)o).setEncoding(enc);
			((TElPDFString)o).setBinaryValue(value);
			((TElPDFString)o).refresh();
			refresh();
		}
		else
			SBPDFCore.addStringObjectToDictionary(this, name, value, enc);
	}

	final public void addName(String name, String value, boolean updateIfExists)
	{
		TElPDFObject o;

		o = getItemByName(name);
		if (o instanceof TElPDFRef)
		{
			if (((TElPDFRef)o).getObj() != null)
				o = ((TElPDFRef)o).getObj().getObj();
		}
		if (((o instanceof TElPDFName) && updateIfExists))
		{
			((TElPDFName)o).setName(value);
			((TElPDFName)o).refresh();
			refresh();
		}
		else
			SBPDFCore.addNameObjectToDictionary(this, name, value);
	}

	/**
	 * An existing integer is matched as `TElPDFReal` and set through `setIntValue` with the full
	 * `long`. The create path casts to `int`, so only values in `int` range pass through it
	 * unchanged.
	 */
	final public void addInt(String name, long value, boolean updateIfExists)
	{
		TElPDFObject o;

		o = getItemByName(name);
		if (o instanceof TElPDFRef)
		{
			if (((TElPDFRef)o).getObj() != null)
				o = ((TElPDFRef)o).getObj().getObj();
		}
		if (((o instanceof TElPDFReal) && updateIfExists))
		{
			((TElPDFReal)o).setIntValue(value);
			((TElPDFReal)o).refresh();
			refresh();
		}
		else
			SBPDFCore.addIntObjectToDictionary(this, name, (int) value);
	}

	final public void addBoolean(String name, boolean value, boolean updateIfExists)
	{
		TElPDFObject o;

		o = getItemByName(name);
		if (o instanceof TElPDFRef)
		{
			if (((TElPDFRef)o).getObj() != null)
				o = ((TElPDFRef)o).getObj().getObj();
		}
		if (((o instanceof TElPDFBoolean) && updateIfExists))
		{
			((TElPDFBoolean)o).setBool(value);
			((TElPDFBoolean)o).refresh();
			refresh();
		}
		else
			SBPDFCore.addBooleanObjectToDictionary(this, name, value);
	}

	final public void addReal(String name, double value, boolean updateIfExists)
	{
		TElPDFObject o;

		o = getItemByName(name);
		if (o instanceof TElPDFRef)
		{
			if (((TElPDFRef)o).getObj() != null)
				o = ((TElPDFRef)o).getObj().getObj();
		}
		if (((o instanceof TElPDFReal) && updateIfExists))
		{
			((TElPDFReal)o).setRealValue(value);
			((TElPDFReal)o).refresh();
			refresh();
		}
		else
			SBPDFCore.addRealObjectToDictionary(this, name, value);
	}

	/**
	 * An existing array that does not hold exactly four `TElPDFReal` items is cleared and refilled
	 * with four fresh ones before the coordinates are set. Refresh runs on the items, then the
	 * array, then this dictionary, so each container is rendered after its contents.
	 */
	final public void addRect(String name, int left, int top, int right, int bottom, boolean updateIfExists)
	{
		TElPDFObject o;
		TElPDFArray a;
		int i;

		o = getItemByName(name);
		if (o instanceof TElPDFRef)
		{
			if (((TElPDFRef)o).getObj() != null)
				o = ((TElPDFRef)o).getObj().getObj();
		}
		if (((o instanceof TElPDFArray) && updateIfExists))
		{
			a = (TElPDFArray)o;
			if (((a.getCount() != 4) || !(a.getItems(0) instanceof TElPDFReal)) || (!(a.getItems(1) instanceof TElPDFReal)) || (!(a.getItems(2) instanceof TElPDFReal)) || !(a.getItems(3) instanceof TElPDFReal))
			{
				a.clear();
				for (i = 0; i <= 3; i++)
					a.add(new TElPDFReal(FFile));
			}
			((TElPDFReal)a.getItems(0)).setIntValue(left);
			((TElPDFReal)a.getItems(1)).setIntValue(top);
			((TElPDFReal)a.getItems(2)).setIntValue(right);
			((TElPDFReal)a.getItems(3)).setIntValue(bottom);
			for (i = 0; i <= 3; i++)
				a.getItems(i).refresh();
			a.refresh();
			refresh();
		}
		else
			SBPDFCore.addRectangleObjectToDictionary(this, name, left, top, right, bottom);
	}

	/**
	 * Same flow as `addRect`, with real coordinates stored through `setRealValue`.
	 */
	final public void addRealRect(String name, double left, double top, double right, double bottom, boolean updateIfExists)
	{
		TElPDFObject o;
		TElPDFArray a;
		int i;

		o = getItemByName(name);
		if (o instanceof TElPDFRef)
		{
			if (((TElPDFRef)o).getObj() != null)
				o = ((TElPDFRef)o).getObj().getObj();
		}
		if (((o instanceof TElPDFArray) && updateIfExists))
		{
			a = (TElPDFArray)o;
			if (((a.getCount() != 4) || !(a.getItems(0) instanceof TElPDFReal)) || (!(a.getItems(1) instanceof TElPDFReal)) || (!(a.getItems(2) instanceof TElPDFReal)) || !(a.getItems(3) instanceof TElPDFReal))
			{
				a.clear();
				for (i = 0; i <= 3; i++)
					a.add(new TElPDFReal(FFile));
			}
			((TElPDFReal)a.getItems(0)).setRealValue(left);
			((TElPDFReal)a.getItems(1)).setRealValue(top);
			((TElPDFReal)a.getItems(2)).setRealValue(right);
			((TElPDFReal)a.getItems(3)).setRealValue(bottom);
			for (i = 0; i <= 3; i++)
				a.getItems(i).refresh();
			a.refresh();
			refresh();
		}
		else
			SBPDFCore.addRealRectangleObjectToDictionary(this, name, left, top, right, bottom);
	}

	/**
	 * Removes the object through the inherited `remove`; does nothing when the name is absent.
	 */
	final public void removeItemByName(String name)
	{
		TElPDFObject o;

		o = getItemByName(name);
		if (o != null)
			remove(o);
	}

	/**
	 * Rebuilds `FData` only while `fRender` is true; otherwise the previous bytes stay as they
	 * are.
	 */
	@Override
	protected void refresh() /* override */
	{
		TElMemoryStream ms;
		byte[] bs;
		int i;
		byte[][] buffer;
		int[] offset;

		bs = new byte[0];
		if (fRender)
		{
			try {
				ms = new TElMemoryStream();
				try {
					writeChildren(ms);
					// Sizes `bs` to the stream length, and the stream is rewound before reading,
					// so the whole rendered content is copied.
					bs = (byte[])system.fpc_setlength_dynarr_generic(bs,new byte[(int) SBStreams.streamSize(ms)], false, true);
					ms.setPosition(0);
					buffer = new byte[][] { bs };
					SBStreams.streamRead(ms, buffer);
					bs = buffer[0];
				} finally {
					SBUtils.freeAndNil(new Object[] { ms });
				}
				// `addB` appends at `offset[0]` and advances it. The buffer goes in a one-element
				// array so the call can hand back a replaced array.
				FData = (byte[])system.fpc_setlength_dynarr_generic(FData,new byte[128], false, true);
				offset = new int[] { 0 };
				buffer = new byte[][] { FData };
				SBPDFCore.addB(buffer, offset, SBUtils.bytesOfString("<<"));
				FData = buffer[0];
				buffer = new byte[][] { FData };
				SBPDFCore.addB(buffer, offset, sp_before);
				FData = buffer[0];
				// children offsets are shifted by the dictionary opening
				for (i = 0; i <= (flist.getCount() - 1); i++)
					((TElPDFObject)flist.getObject(i)).FOffset += offset[0];
				buffer = new byte[][] { FData };
				SBPDFCore.addB(buffer, offset, bs);
				FData = buffer[0];
				buffer = new byte[][] { FData };
				SBPDFCore.addB(buffer, offset, SBUtils.bytesOfString(">>"));
				FData = buffer[0];
				// Trims `FData` to the bytes written. With a one-byte `sp_before` and 10 bytes of
				// children, the length is 2+1+10+2 = 15.
				FData = (byte[])system.fpc_setlength_dynarr_generic(FData,new byte[offset[0]], false, true);
			} finally {
				SBUtils.releaseArray(new byte[][] { bs });
			}
		}
	}

	/**
	 * Copies each child deeply under the same key and reparents it to the copy. Rendering is then
	 * forced on and `refresh` is called, so the copy has its `FData` even if the source had
	 * rendering off.
	 */
	@Override
	public TElPDFObject createCopy() /* override */
	{
		int i;
		TElPDFObject Result, o;

		Result = (TElPDFObject)(new TElPDFDictionary(FFile));
		copyBaseProps(Result);
		for (i = 0; i <= (getCount() - 1); i++)
		{
			o = getItems(i).createCopy();
			((TElPDFDictionary)Result).flist.addObject(getNames(i), o);
			o.FParent = Result;
		}
		((TElPDFDictionary)Result).fRender = true;
		((TElPDFDictionary)Result).refresh();
		return Result;
	}

	public TElPDFDictionary(TElPDFFile pdfFile)
	{
		super(pdfFile);
	}

	public TElPDFDictionary()
	{
		super();
	}


	public static void fpc_init_typed_consts_helper()
	{
	}
}
