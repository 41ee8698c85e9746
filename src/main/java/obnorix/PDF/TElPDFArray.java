/*
 * Keeps an ordered list of child PDF objects and, when rendering is on, serialises them into this
 * object's FData as a bracketed PDF array. Each method that changes the list sets or clears the
 * child's FParent and then calls refresh, which does nothing while fRender is false. Rendering
 * streams the children through writeChildren into a memory stream, wraps those bytes in '[' plus
 * sp_before and ']', and shifts every child's FOffset by the bytes placed ahead of them.
 */
package obnorix.PDF;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;

public class TElPDFArray extends TElPDFCpxObj {
	
	/**
	 * Each child is stored under an empty string; every read casts the stored object back to
	 * TElPDFObject.
	 */
	protected TElStringList flist;
	protected boolean fRender;
	
	@Override
	public void Destroy() {
		Object[] list_ = {flist};
		SBUtils.freeAndNil(list_);
		flist = (TElStringList) list_[0];
		super.Destroy();
	}
	
	public TElPDFObject getItems(long index) {
		try {
			// The index is narrowed to int; on any exception the default handler decides between
			// rethrowing and returning null.
			return ((TElPDFObject)(flist.getObject((int) index)));
		} catch (Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e, "")) {
				throw e;
			}
			return null;
		}
	}
	
	public final long getCount() {
		return flist.getCount();
	}
	

	public void setItems(long index, TElPDFObject item) {
		try {
			flist.setObject((int) index, item);
			item.FParent = this;
			refresh();
		} catch (Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e, "")) {
				throw e;
			}
		}
	}
	
	public void add(TElPDFObject item) {
		flist.addObject("", item);
		item.FParent = this;
		refresh();
	}
	
	public void insert(TElPDFObject item, int index) {
		flist.insertObject(index, "", item);
		item.FParent = this;
		refresh();
	}
	
	/**
	 * Nulls FParent on every child before emptying the list, so removed objects no longer point
	 * back to this array.
	 */
	public void clear() {
		int i_;
		i_ = flist.getCount() - 1;
		if (i_ >= 0) {
			int start_ = -1;
			do {
				start_ = start_ + 1;
				((TElPDFObject)(flist.getObject(start_))).FParent = null;
			} while (i_ > start_);
		}
		
		flist.clear();
		refresh();
	}
	
	public void remove(TElPDFObject item) {
		flist.removeAt(flist.indexOfObject(item));
		item.FParent = null;
		refresh();
	}
	
	/**
	 * Turning rendering on rebuilds FData at once; turning it off keeps the last rendered bytes.
	 */
	public void setRender(boolean value) {
		this.fRender = value;
		if (value) {
			refresh();
		}
	}
	
	public boolean getRender() {
		return fRender;
	}
	
	@Override
	protected void refresh() {
		byte[] st;
		st = new byte[0];
		if (fRender) {
			try {
				TElMemoryStream stream = null;
				stream = new TElMemoryStream();
				try {
					writeChildren(stream);
					// Sizes st to the stream length and rewinds, so the read copies every rendered
					// child byte.
					st = (byte[]) system.fpc_setlength_dynarr_generic(st, new byte[(int) SBStreams.streamSize(stream)], false, true);
					stream.setPosition(0L);
					byte[][] st_ = {st};
					SBStreams.streamRead(stream, st_);
					st = st_[0];
				} finally {
					Object[] stream_ = {stream};
					SBUtils.freeAndNil(stream_);
				}
				// 128 bytes is only a starting buffer; count_ tracks the bytes written, and the
				// last resize trims FData to that count.
				FData = (byte[]) system.fpc_setlength_dynarr_generic(FData, new byte[128], false, true);
				int[] count_ = {0};
				byte[][] fData_ = {FData};
				// '[' opens the array
				SBPDFCore.addB(fData_, count_, (byte) 91);
				SBPDFCore.addB(fData_, count_, sp_before);
				FData = fData_[0];
				// children start after the opening bytes
				int c1_;
				c1_ = flist.getCount() - 1;
				if (c1_ >= 0) {
					int k_ = -1;
					do {
						k_ = k_ + 1;
						((TElPDFObject)(flist.getObject(k_))).FOffset += count_[0];
					} while (c1_ > k_);
				}
				SBPDFCore.addB(fData_, count_, st);
				// ']' closes the array
				SBPDFCore.addB(fData_, count_, (byte) 93);
				FData = fData_[0];
				FData = (byte[]) system.fpc_setlength_dynarr_generic(FData, new byte[count_[0]], false, true);
			} finally {
				byte[][] st_ = {st};
				SBUtils.releaseArray(st_);
			}
		}
	}
	
	/**
	 * With no sp_between, one space goes between neighbours only if the earlier has no sp_after,
	 * the later is not a TElPDFName, neither is a TElPDFArray, and neither is a TElPDFString with
	 * encoding ordinal 1. Two children of none of these kinds come out as "a b", while a
	 * TElPDFName after any child gets no space.
	 */
	protected void writeChildren(TElStream stream) {
		int i_, k_;
		i_ = flist.getCount() - 1;
		if (i_ >= 0) {
			k_ = -1;
			do {
				k_ = k_ + 1;
				if ((k_ > 0) && ((sp_between != null ? sp_between.length : 0) == 0) && ((((TElPDFObject)(flist.getObject(k_-1))).sp_after != null ? ((TElPDFObject)(flist.getObject(k_-1))).sp_after.length : 0) == 0) && (!((flist.getObject(k_)) instanceof TElPDFName)) && (!((flist.getObject(k_-1)) instanceof TElPDFString) || (((TElPDFString)(flist.getObject(k_-1))).getEncoding().fpcOrdinal() != 1)) && ((!((flist.getObject(k_)) instanceof TElPDFString) || ((TElPDFString)(flist.getObject(k_))).getEncoding().fpcOrdinal() != 1)) && !((flist.getObject(k_-1)) instanceof TElPDFArray) && (!((flist.getObject(k_)) instanceof TElPDFArray))) {
					byte[] b_;
					b_ = SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes(" ", (short) 0));
					SBStreams.streamWrite(stream, b_);
					byte[][] released_ = {b_};
					SBUtils.releaseArray(released_);
				}
				
				((TElPDFObject)(flist.getObject(k_))).write(stream);
				// A non-empty sp_between takes the place of the single space and is written
				// between items only, never after the last.
				if (((sp_between != null ? sp_between.length : 0) > 0) && (flist.getCount() - 1 > k_)) {
					SBStreams.streamWrite(stream, sp_between);
				}
				
			} while (i_ > k_);
		}
	}
	
	public TElPDFArray(TElPDFFile file) {
		super(file);
		this.sp_after = (byte[]) system.fpc_setlength_dynarr_generic(this.sp_after, new byte[0], false, true);
		this.sp_between = SBUtils.emptyArray();
		flist = new TElStringList();
		flist.setCaseSensitive(true);
		fRender = false;
	}
	
	@Override
	public TElPDFObject createCopy() {
		TElPDFObject result;
		TElPDFArray copy_;
		int i_, k_;
		// Each child is copied through its own createCopy and reparented to the copy; rendering is
		// then forced on, so the copy's FData is rebuilt even when this array does not render.
		copy_ = new TElPDFArray(FFile);
		copyBaseProps(copy_);
		i_ = (int)(getCount() - 1);
		if (i_ >= 0) {
			k_ = -1;
			do {
				k_ = k_ + 1;
				copy_.flist.addObject("", getItems((long) k_).createCopy());
				(((TElPDFObject)(copy_.flist.getObject(copy_.flist.getCount()-1)))).FParent = copy_;
			} while (i_ > k_);
		}
		copy_.fRender = true;
		copy_.refresh();
		result = copy_;
		return result;
	}
	
	/**
	 * Unlike the file constructor, this one creates no child list.
	 */
	public TElPDFArray() {
		super();
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
}
