package obnorix.Base;

import org.freepascal.rtl.TObject;

/**
 * zlib's inflate interface (inflateInit_, inflateInit2_, inflate, inflateReset, inflateEnd) over
 * the platform's java.util.zip.Inflater. The stream record's next_in/avail_in and
 * next_out/avail_out windows are consumed and filled as zlib does, and total_in, total_out and
 * adler are kept. A windowBits below zero selects raw deflate data, otherwise the zlib wrapper is
 * expected. Deflate64 (the stream's deflate64 flag) is not decoded: inflate reports Z_DATA_ERROR.
 */
public final class SBZUncompressUnit
{
	static final class InflateState extends TObject
	{
		java.util.zip.Inflater inflater;
		boolean raw;
	}

	public static final int inflateInit_(TZStreamRec[] strm, byte[] version)
	{
		return inflateInit2_(strm, 15, version);
	}

	public static final int inflateInit2_(TZStreamRec[] strm, int windowBits, byte[] version)
	{
		if ((strm == null) || (strm[0] == null))
			return SBZCommonUnit.Z_STREAM_ERROR;
		int bits = Math.abs(windowBits);
		if ((bits < 8) || (bits > 16))
			return SBZCommonUnit.Z_STREAM_ERROR;
		InflateState state = new InflateState();
		state.raw = windowBits < 0;
		state.inflater = new java.util.zip.Inflater(state.raw);
		strm[0].internal = state;
		strm[0].msg = "";
		strm[0].total_in = 0;
		strm[0].total_out = 0;
		strm[0].adler = 1;
		return SBZCommonUnit.Z_OK;
	}

	public static final int inflateReset(TZStreamRec[] strm)
	{
		if ((strm == null) || (strm[0] == null) || !(strm[0].internal instanceof InflateState))
			return SBZCommonUnit.Z_STREAM_ERROR;
		((InflateState)strm[0].internal).inflater.reset();
		strm[0].msg = "";
		strm[0].total_in = 0;
		strm[0].total_out = 0;
		strm[0].adler = 1;
		return SBZCommonUnit.Z_OK;
	}

	public static final int inflateEnd(TZStreamRec[] strm)
	{
		if ((strm == null) || (strm[0] == null) || !(strm[0].internal instanceof InflateState))
			return SBZCommonUnit.Z_STREAM_ERROR;
		((InflateState)strm[0].internal).inflater.end();
		strm[0].internal = null;
		return SBZCommonUnit.Z_OK;
	}

	/**
	 * Decompresses as much as the input and output windows allow. Returns Z_STREAM_END at the end
	 * of the compressed data, Z_OK after progress, Z_BUF_ERROR when no progress was possible,
	 * Z_NEED_DICT when a preset dictionary is needed and Z_DATA_ERROR (with msg set) for bad data.
	 */
	public static final int inflate(TZStreamRec[] strm, int flush)
	{
		if ((strm == null) || (strm[0] == null) || !(strm[0].internal instanceof InflateState))
			return SBZCommonUnit.Z_STREAM_ERROR;
		TZStreamRec s = strm[0];
		java.util.zip.Inflater inf = ((InflateState)s.internal).inflater;
		if (s.deflate64)
		{
			s.msg = "deflate64 data is not supported";
			return SBZCommonUnit.Z_DATA_ERROR;
		}
		if (inf.finished())
			return SBZCommonUnit.Z_STREAM_END;
		int inBefore = s.avail_in;
		int outBefore = s.avail_out;
		if (s.avail_in > 0)
			inf.setInput(s.next_in, s.next_in_index, s.avail_in);
		else
			inf.setInput(new byte[0], 0, 0);
		int produced;
		try
		{
			produced = s.avail_out > 0 ? inf.inflate(s.next_out, s.next_out_index, s.avail_out) : 0;
		}
		catch (java.util.zip.DataFormatException e)
		{
			s.msg = e.getMessage() != null ? e.getMessage() : "invalid compressed data";
			return SBZCommonUnit.Z_DATA_ERROR;
		}
		int consumed = inBefore - inf.getRemaining();
		s.next_in_index += consumed;
		s.avail_in -= consumed;
		s.total_in += consumed;
		s.next_out_index += produced;
		s.avail_out -= produced;
		s.total_out += produced;
		s.adler = inf.getAdler();
		if (inf.finished())
			return SBZCommonUnit.Z_STREAM_END;
		if (inf.needsDictionary())
			return SBZCommonUnit.Z_NEED_DICT;
		if ((consumed == 0) && (produced == 0))
			return SBZCommonUnit.Z_BUF_ERROR;
		return SBZCommonUnit.Z_OK;
	}
}
