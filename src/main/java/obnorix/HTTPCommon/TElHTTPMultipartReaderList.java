/*
 * Splits a multipart HTTP body into parts and keeps them in FList for lookup by index, name or
 * file name. It can read the body from a byte array through parse or from a stream through
 * parseStream. Both paths take the boundary from the content-type value, prefix it with "--", and
 * cut the body at each hit, parsing each piece as a TElHTTPMultipartReaderPart. A piece that
 * reports itself as multipart becomes a nested list of this type, which copies the piece's fields
 * through assign and is parsed recursively with its own boundary. The list owns its entries and
 * frees them in Destroy.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElHTTPMultipartReaderList extends TElHTTPMultipartReaderPart 
{
	/**
	 * Parts in body order, holding plain parts and nested lists alike; Destroy frees all of them.
	 */
	protected ArrayList FList = new ArrayList();

	static 
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Frees each stored entry, nested lists included, then the list itself, then the inherited
	 * state, so the object must not be used afterwards.
	 */
	@Override
	public void Destroy() 
	{
		TElHTTPMultipartReaderPart part = null;
		int i = 0;
		i = FList.getCount() - 1;
		if (i >= 0) 
		{
			int index = -1;
			do 
			{
				index++;
				part = ((TElHTTPMultipartReaderPart)(FList.getItem(index)));
				Object[] tmp_param_a = new Object[]{part};
				SBUtils.freeAndNil(tmp_param_a);
				part = (TElHTTPMultipartReaderPart)tmp_param_a[0];
			} 
			while (!(i <= index));
		}
		Object[] tmp_param_b = new Object[]{FList};
		SBUtils.freeAndNil(tmp_param_b);
		FList = (ArrayList)tmp_param_b[0];
		super.Destroy();
	}

	/**
	 * Scans in order and returns the first part whose non-empty name compares equal to k; the
	 * compare helper yields 0 on a match. It returns null when nothing matches or the list is
	 * empty.
	 */
	protected final TElHTTPMultipartReaderPart getValueByName(String k) 
	{
		TElHTTPMultipartReaderPart result = null;
		int i = 0;
		TElHTTPMultipartReaderPart part = null;
		int k_compare = 0;
		String s = "";

		result = null;
		i = FList.getCount() - 1;
		if (i < 0) 
		{
			return result;
		}

		int index = -1;
		do 
		{
			index++;
			part = ((TElHTTPMultipartReaderPart)(FList.getItem(index)));
			s =  part.getName();
			if ((s == null ? 0 : s.length()) > 0) 
			{
				k_compare = system.fpc_unicodestr_compare_equal(part.getName(), k);
				if (k_compare == 0) 
				{
					result = part;
					return result;
				}
			}
		} 
		while (!(i <= index));
		return result;
	}

	/**
	 * Same scan as getValueByName, but over file names, so a part that has only a field name never
	 * matches.
	 */
	protected final TElHTTPMultipartReaderPart getValueByFileName(String k) 
	{
		TElHTTPMultipartReaderPart result = null;
		int i = 0;
		TElHTTPMultipartReaderPart part = null;
		int k_compare = 0;
		String s = "";

		result = null;
		i = FList.getCount() - 1;
		if (i < 0) 
		{
			return result;
		}

		int index = -1;
		do 
		{
			index++;
			part = ((TElHTTPMultipartReaderPart)(FList.getItem(index)));
			s =  part.getFileName();
			if ((s == null ? 0 : s.length()) > 0) 
			{
				k_compare = system.fpc_unicodestr_compare_equal(part.getFileName(), k);
				if (k_compare == 0) 
				{
					result = part;
					return result;
				}
			}
		} 
		while (!(i <= index));
		return result;
	}

	/**
	 * Returns null rather than throwing when the index is negative or too large.
	 */
	protected final TElHTTPMultipartReaderPart getValueByIndex(int i) 
	{
		TElHTTPMultipartReaderPart result = null;
		result = null;
		if ((i >= 0) && (FList.getCount() > i)) 
		{
			result = (TElHTTPMultipartReaderPart)FList.getItem(i);
		}
		return result;
	}

	/**
	 * Throws EElHTTPSContentError unless both "multipart/" and "boundary=" occur in ct.
	 * stringIndexOf is treated as 1-based here, so a result below 1 means absent.
	 */
	protected final String getBoundary(String ct) 
	{
		String result = "";
		int i = 0;
		int p = 0;
		result = "";
		i = SBStrUtils.stringIndexOf(ct, "multipart/");
		if (i < 1) 
		{
			throw new EElHTTPSContentError("Error parsing multipart content.");					
		}

		i = SBStrUtils.stringIndexOf(ct, "boundary=");
		if (i < 1) 
		{
			throw new EElHTTPSContentError("Error parsing multipart content.");					
		}

		// p is the 1-based position just past "boundary=". For "multipart/form-data;
		// boundary=abc", "boundary=" starts at 1-based 22, so p is 31, charAt(30) is 'a', and the
		// result is "abc".
		p = i + 9;
		// skip the opening quote of a quoted boundary value
		if ((ct.length() > i + 8) && (ct.charAt(i + 8) == (char)34))
			++p;
		int fori = p;
		// Collects characters until isBoundaryChar rejects one or the string ends; charAt takes
		// fori - 1 because fori is 1-based.
		for (fori = p; fori <= (ct == null ? 0 : ct.length()); ++fori) 
		{
			if (SBHTTPSCommon.isBoundaryChar(ct.charAt(fori - 1))) 
				result += (ct.charAt(fori - 1)); 
			else 
				break;
		}
		return result;
	}

	public final int getCount() 
	{
		int result = 0;
		result = FList.getCount();
		return result;
	}

	/**
	 * Copies the parsing state of a parsed part so a nested list can stand in for it; FStream ends
	 * up referring to the same stream object.
	 */
	public final void assign(TElHTTPMultipartReaderPart e) 
	{
		FContent = SBStrUtils.sbCopy(e.FContent);
		FHeaders.assign(e.FHeaders);
		FIsMultipart = e.FIsMultipart;
		FBoundary = e.FBoundary;
		FName = e.FName;
		FFileName = e.FFileName;
		FContentStartPos = e.FContentStartPos;
		FContentSize = e.FContentSize;
		FHeaderDelimLen = e.FHeaderDelimLen;
		FStream = e.FStream;
	}

	/**
	 * Cuts data at each "--"+boundary and treats the bytes between two hits as one part. The
	 * header delimiter found first sets how far past each boundary the next part starts. If no
	 * delimiter is found, the content is rejected.
	 */
	protected final void intParse(byte[] data, int offset, int size, String boundary) 
	{
		byte[] hd = SBUtils.emptyArray();
		byte[] bd = SBUtils.emptyArray();

		byte[][] hdRef = new byte[][]{hd};
		byte[][] bdRef = new byte[][]{bd};
		int[] delimLen = new int[]{0};
		boolean found = SBHTTPSCommon.httpHeaderGetDelimiter(data, offset, size, hdRef, bdRef, delimLen);
		hd = hdRef[0];
		bd = bdRef[0];
		if (!found)
		{
			throw new EElHTTPSContentError("Error parsing multipart content.");					
		}

		int pos = -1;
		// An empty boundary stays empty instead of becoming a bare "--".
		if ((boundary == null ? 0 : boundary.length()) > 0) 
		{
			String bnd = "";
			bnd = "";
			bnd += "--";
			bnd += (boundary);
			boundary = bnd;
		}

		TElHTTPMultipartReaderPart readerPart = null;
		do 
		{
			pos = SBStrUtils.sbPos(boundary, data, offset);
			if (pos >= 0) 
			{
				int tempSize = pos - offset;
				// A zero-length gap, as before a boundary that sits exactly at offset, produces no
				// part.
				if (tempSize > 0) 
				{
					readerPart = new TElHTTPMultipartReaderPart();				
					readerPart.parse(data, offset, tempSize);
					if (!readerPart.getIsMultipart())
						FList.add_2(readerPart);
					else 
					{
						// The nested list takes over the part's fields, the part is freed, and the
						// list is parsed from its own content with its own boundary.
						TElHTTPMultipartReaderList list = new TElHTTPMultipartReaderList();
						list.assign(readerPart);
						Object[] tmp_param_0 = new Object[]{readerPart};
						SBUtils.freeAndNil(tmp_param_0);
						readerPart = (TElHTTPMultipartReaderPart)tmp_param_0[0];
						list.intParse(list.FContent, 0, list.FContent != null ? list.FContent.length : 0, list.FBoundary);
						FList.add_2(list);
					}
				}
			}
			// Skips the boundary and one header delimiter; when pos is negative this value goes
			// unused, because the loop then ends.
			offset = pos + (boundary == null ? 0 : boundary.length()) + (hd != null ? hd.length : 0);
		} 
		while (!((pos < 0) || (offset >= size)));
		byte[][] hdRelease = new byte[][]{hd};
		SBUtils.releaseArray(hdRelease);
		hd = hdRelease[0];
	}

	public final  void parse(String ct,
		byte[] data,
		int offset,
		int size
	) 
	{
		FStream = null;
		String boundary = "";
		boundary = getBoundary(ct);
		int pos = -1;
		// Moves offset to the first boundary so that any preamble before it is not parsed.
		pos = SBStrUtils.sbPos(("" + "--" + boundary), data, offset);
		if (pos >= 1) 
			offset = pos;
		intParse(data, offset, size, boundary);
		String[] boundaryRef = new String[]{boundary};
		SBUtils.releaseString(boundaryRef);
		boundary = boundaryRef[0];
	}

	public final  void parseStream(String ct, TElStream stream) 
	{
		FStream = stream;
		String boundary = "";
		boundary = getBoundary(ct);
		boundary = "" + "--" + boundary;
		long pos = -1;
		// Positions the stream at the first boundary before any part is read.
		pos = findNextBoundary(stream, boundary);
		SBStreams.streamSetPosition(stream, pos);
		internalParseStream(stream, boundary);
		String[] boundaryRef = new String[]{boundary};
		SBUtils.releaseString(boundaryRef);
		boundary = boundaryRef[0];
	}

	/**
	 * Reads parts until the next one would start past limit. A list without a positive content
	 * size stops at the stream end. A nested list, whose range came from assign, stops at the end
	 * of its own content.
	 */
	protected final  void internalParseStream(TElStream stream, String boundary) 
	{
		long pos = 0;
		TElHTTPMultipartReaderPart mrp = null;
		TElHTTPMultipartReaderList mrl = null;
		TElHTTPMultipartReaderPart p = null;

		long limit = 0;
		if (getContentSize() <= 0)
			limit = SBStreams.streamSize(stream);
		else
			limit = getContentStartPos() + getContentSize();

		pos = stream.getPosition();

		do 
		{
			SBStreams.streamSetPosition(stream, pos);
			mrp = new TElHTTPMultipartReaderPart();
			// Frees the part before rethrowing, since the part is not yet in FList and Destroy
			// would not reach it.
			try
			{
				mrp.parseStream(stream, boundary);
			}
			catch (Throwable e)
			{
				Object[] tmp_param_0 = new Object[]{mrp};
				SBUtils.freeAndNil(tmp_param_0);
				mrp = (TElHTTPMultipartReaderPart)tmp_param_0[0];
				throw e;
			}

			if (!mrp.getIsMultipart())
				FList.add_2(mrp);
			else 
			{
				mrl = new TElHTTPMultipartReaderList();
				try
				{
					mrl.assign(mrp);
					Object[] tmp_param_1 = new Object[]{mrp};
					SBUtils.freeAndNil(tmp_param_1);
					mrp = (TElHTTPMultipartReaderPart)tmp_param_1[0];
					// The nested body is read from its part's content start using that part's
					// boundary, not the outer one.
					stream.setPosition(mrl.getContentStartPos());
					mrl.internalParseStream(stream, "" + "--" + mrl.FBoundary);
				}
				catch (Throwable e)
				{
					Object[] tmp_param_2 = new Object[]{mrl};
					SBUtils.freeAndNil(tmp_param_2);
					mrl = (TElHTTPMultipartReaderList)tmp_param_2[0];
					throw e;
				}

				FList.add_2(mrl);
			}
			// The last entry is the item just read; for a nested list its range spans the whole
			// nested body, so the outer scan resumes after it.
			p = (TElHTTPMultipartReaderPart)FList.getItem(FList.getCount() - 1);
			// The next start skips the content, two header delimiters and the boundary. With start
			// 100, size 50, delimiter 2 and a 20-character boundary, pos is 174; with limit 190,
			// 194 exceeds it and the loop stops.
			pos = p.getContentStartPos() + p.getContentSize() + (p.FHeaderDelimLen << 1) + (boundary == null ? 0 : boundary.length());
		} 
		while (!(pos + (boundary == null ? 0 : boundary.length()) > limit));
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}


	/**
	 * Public accessors that delegate to the protected lookups.
	 */
	public final TElHTTPMultipartReaderPart getValuesByFileName(String k) 
	{
		return getValueByFileName(k);
	}

	public final TElHTTPMultipartReaderPart getValuesByIndex(int i) 
	{
		return getValueByIndex(i);
	}

	public final TElHTTPMultipartReaderPart getValuesByName(String k) 
	{
		return getValueByName(k);
	}
}
