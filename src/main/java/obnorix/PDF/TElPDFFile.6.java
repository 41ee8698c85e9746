package obnorix.PDF;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

/**
 * Class for handling PDF files.
 */
public class TElPDFFile extends TObject 
{
	protected TElPDFXRefs FXrefs;
	protected TElPDFDictionary fTrailer;
	protected boolean FPromptReassemble;
	protected boolean FXRefStreamsUsed;
	protected TElPDFObject FXRefStreamObj;
	protected boolean FSplitHybridReferenceSection;
	protected int fLastXrefPos;
	
	/**
	 * Locates the last cross-reference section from the trailing %%EOF and startxref offset, then
	 * follows the Prev chain and loads every classic subsection into FXrefs. On any parse failure,
	 * or when nothing was loaded, the table is rebuilt by scanning the stream.
	 */
	protected final void readCrossRefs(TElStream stream)
	{
		byte[] buf = SBUtils.emptyArray();
		byte[] buf1 = SBUtils.emptyArray();
		String sb = "";
		// Only the last 1024 bytes are read at first; a short stream is read whole.
		long xlen = SBStreams.streamSize(stream);
		if (xlen > 1024)
			xlen = 1024;
		stream.setPosition(SBStreams.streamSize(stream) - xlen);
		long st = stream.getPosition();
		
		buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[(int)xlen], false, true);
		buf1 = new byte[0];
		long pos1 = 0, len1 = 0;
		long[] lds = new long[0];
		boolean fixNeeded = false, startXrefFound = false;
		
		try 
		{
			{
				byte[][] tmpb = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpb,0);
				
				tmpb[0] = buf;
				SBStreams.streamRead(stream, tmpb);
				buf = tmpb[0];
			}
			long bpos = xlen - 1;
			long cnt;
			boolean nonOneByteEOF = false;
			// searching backwards for the %%EOF marker
			do
			{
				cnt = bpos;
				{
					byte[][] tmpb = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpb,0);
					
					tmpb[0] = buf;
					long[]l = {cnt};
					
					int newBpos = SBPDFCore.findCrBack(tmpb, l);
					buf = tmpb[0];
					bpos = l[0];
					pos1 = newBpos;
				}
				// A line of two bytes or less, such as a bare CR LF pair, holds no marker, so the
				// search steps back one more line.
				if (cnt - pos1 <= 2)
				{
					{
						byte[][] tmpb = new byte[1][];
						system.fpc_initialize_array_dynarr(tmpb,0);
						tmpb[0] = buf;
						long[]l = {bpos};
						
						int rs = SBPDFCore.findCrBack(tmpb, l);
						buf = tmpb[0];
						bpos = l[0];
						pos1 = rs;
					}
				}
				// The line is examined only when at least 64 bytes precede it in the buffer.
				// Otherwise an earlier window is read, so a marker near the start of the buffer is
				// rechecked with context.
				if (pos1 >= 64)
				{
					fcnd cndNeol = new fcnd(SBPDFCore.class, "cndNeol", new Class[]{byte.class});
					
					long[] ls = {pos1};
					SBPDFCore.skipUntil(buf, ls, cndNeol);
					pos1 = ls[0];
					
					ls[0] = pos1;					
					SBPDFCore.skipWhile(buf, ls, cndNeol);
					len1 = ls[0] - pos1;
					buf1 = new byte[0];
					
					buf1 = SBStrUtils.sbCopy(buf, (int)pos1, (int)len1);
					{
						byte[][] tmpb = new byte[1][];
						system.fpc_initialize_array_dynarr(tmpb,0);
						tmpb[0] = buf1;
						SBPDFUtils.trimArray(tmpb);
						buf1 = tmpb[0];
					}
					// truncated EOF markers are accepted as well
					nonOneByteEOF = SBBufferUtils.compareMem(buf1, SBUtils.bytesOfString("%%EOF"))
						|| SBBufferUtils.compareMem(buf1, SBUtils.bytesOfString("%%EO")) || SBBufferUtils.compareMem(buf1, SBUtils.bytesOfString("%%"));
				}
				else
				// reached the beginning of the stream
				if (st <= 64)
				{
					return;
				}
				else
				{
					// When the search went deep into the window, the next window overlaps only up
					// to just past the last EOL found. With no EOL found, a full 1023-byte step
					// back is taken.
					if (cnt > 128)
					{
						if (pos1 < 0)
							// no EOL marker found
							cnt = 0;
						else
							cnt = pos1 + 2;
					}
					
					bpos = 1024 - 1;
					// For example, with cnt = 200 the new window starts 823 bytes earlier and is
					// clamped so it never goes before offset 0.
					xlen = 1024 - 1 - cnt;
					if (xlen >= st)
						xlen = st;
					st = st - xlen;
					stream.setPosition(st);
					{
						byte[][] tmpb1 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmpb1,0);
						tmpb1[0] = buf;
						SBStreams.streamRead(stream, tmpb1);
						buf = tmpb1[0];
					}
				}
			} while (!((bpos <= 0) || nonOneByteEOF));
			// bpos now points at the EOF marker line, and the offset line is searched backwards
			// from there.
			xlen = bpos;
			
			// the line before the EOF marker holds the offset of the last cross-reference section
			{
				byte[][] tmpb1 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpb1,0);
				tmpb1[0] = buf;
				long[]l = {xlen};
				int newBpos = SBPDFCore.findCrBack(tmpb1, l);
				buf = tmpb1[0];
				xlen = l[0];
				
				pos1 = newBpos;
			}
			if (pos1 < 0)
				return;
			{
				fcnd cndNeol = new fcnd(SBPDFCore.class, "cndNeol", new Class[]{byte.class});
				
				long[] ls = {pos1};
				SBPDFCore.skipUntil(buf, ls, cndNeol);
				pos1 = ls[0];
				ls[0] = pos1;
				SBPDFCore.skipWhile(buf, ls, cndNeol);
				len1 = ls[0] - pos1;
				buf1 = SBStrUtils.sbCopy(buf, (int)pos1, (int)len1);
			}
			sb = SBStrUtils.stringTrim(SBUtils.stringOfBytes(buf1));
			// The line is normally the bare offset. When it also carries text, such as "startxref
			// 1234", the number after the last space is used.
			bpos = SBStrUtils.strToIntDef(sb, -1);
			if (bpos < 0)
			{
				pos1 = SBStrUtils.stringLastIndexOf(sb, ' ');
				if (pos1 >= 1)
					bpos = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(sb, (int)(pos1 + 1)), -1);
			}
			{
				String[] tmps = new String[1];
				system.fpc_initialize_array_unicodestring(tmps, 0);
				tmps[0] = sb;
				SBUtils.releaseString(tmps);
				sb = tmps[0];
			}
			// Recorded even when negative; a negative value means no usable offset.
			fLastXrefPos = (int)bpos;
			if (bpos < 0)
				return;
			
			boolean isStream;
			boolean trailerFound;
			int len2;
			int xStartPos, xEntries, xCount, objectNo;
			long xEndPos;
			TElPDFObject fileObj;
			int xTmp;
			try
			{
				// following the chain of previous cross-reference sections
				while (true)
				{
					// Every visited section offset is kept, so a Prev pointing back into the chain
					// is detected as a cycle.
					xTmp = (lds == null ? 0 : lds.length);
					lds = (long[])system.fpc_setlength_dynarr_generic(lds, new long[xTmp + 1], false, true);
					lds[xTmp] = bpos;
					stream.setPosition(bpos);
					fileObj = read1Obj(stream);
					// A number at the section offset starts an indirect object ("n g obj"), which
					// means a cross-reference stream rather than a classic table.
					if (fileObj instanceof TElPDFReal)
					{
						// cross-reference stream
						FXRefStreamsUsed = true;
						fileObj = readCrossRefStream(stream, (int)bpos);
						FXRefStreamObj = fileObj;
					}
					if ((fileObj == null) || !(fileObj instanceof TElPDFXRef))
						throw new EElPDFError(720915,"Unsupported document version");
					buf = fileObj.getData();
					// Only the newest trailer is kept; older trailers in the chain are read only
					// for their Prev entry.
					if (fTrailer == null)
						fTrailer = ((TElPDFXRef)fileObj).fTrailer;
					TElPDFObject prevObj = ((TElPDFXRef)fileObj).fTrailer.getItemByName("Prev");
					// A Prev that is not an integer ends the walk silently, keeping the entries
					// read so far.
					if (prevObj != null)
						if (prevObj instanceof TElPDFReal && ((TElPDFReal)prevObj).getIsInt())
							bpos = ((TElPDFReal)prevObj).getIntValue();
						else
							return;
					else
						bpos = -1;
					
					if (!((TElPDFXRef)fileObj).FStreamUsed)
					{
						byte[][] tmpb1 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmpb1,0);
						tmpb1[0] = buf;
						long[]l = {0};
						int newPos = SBPDFCore.findCrOrSp(tmpb1, l);
						buf = tmpb1[0];
						pos1 = l[0];		
						xTmp = newPos;
						len2 = xTmp + 1;
						
						buf1 = SBStrUtils.sbCopy(buf, 0, len2);
						{
							byte[][] tmpb = new byte[1][];
							system.fpc_initialize_array_dynarr(tmpb, 0);
							tmpb[0] = buf1;
							SBPDFUtils.trimArray(tmpb);
							buf1 = tmpb[0];
						}
						// Anything other than the "xref" keyword here marks the table as broken
						// and forces a rebuild.
						if (!SBBufferUtils.compareMem(buf1, SBUtils.bytesOfString("xref")))
						{
							fixNeeded = true;
						}
						else
						{
							xCount = FXrefs.getCount();
							xEndPos = pos1;
							// reading subsection headers up to the trailer
							sections:
							while (true)
							{
								{
									byte[][] tmpb2 = new byte[1][];
									system.fpc_initialize_array_dynarr(tmpb2,0);
									tmpb2[0] = buf;
									long[]l2 = {xEndPos};
									int rs = SBPDFCore.findCr(tmpb2, l2);
									buf = tmpb2[0];
									pos1 = l2[0];
									
									xTmp = rs;
									
									len2 = (int)(xTmp - xEndPos + 1);
									buf1 = SBStrUtils.sbCopy(buf, (int)xEndPos, len2);
								}
								{
									byte[][] tmpb2 = new byte[1][];
									system.fpc_initialize_array_dynarr(tmpb2,0);
									tmpb2[0] = buf1;
									SBPDFUtils.trimArray(tmpb2);
									buf1 = tmpb2[0];
								}
								if ((buf1 == null ? 0 : buf1.length) == 0)
								{
									xEndPos = pos1;
									continue;
								}
								// The position check is ">= 1" because the string helpers here
								// count from 1, as the Substring calls below also show.
								trailerFound = (SBStrUtils.stringIndexOf(SBUtils.stringOfBytes(buf1), "trailer") >= 1);
								if (trailerFound)
									break;
								sb = SBUtils.stringOfBytes(buf1);
								
								len2 = SBStrUtils.stringIndexOf(sb, ' ');
								if (len2 < 1)
								{
									clearXrefs();
									fixNeeded = true;
									break;
								}
								xStartPos = SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(sb, 1, len2 - 1)), -1);
								if (xStartPos < 0)
								{							
									clearXrefs();
									fixNeeded = true;
									break;
								}
								len2++;
								xEntries = SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(sb, len2)), -1);
								// A subsection with zero entries is tolerated only when it lies at
								// the end of the file, or when a later section follows it. A lone
								// such section next to an XRefStm entry marks a hybrid file whose
								// real entries live in the stream.
								if (xEntries <= 0)
								{
									int last = (lds != null ? lds.length : 0) - 1;
									long eofPos = searchForEOFOffset(stream, lds[last], lds[last] - 16);
									if (lds[last] >= eofPos)
									{
										if (lds != null && lds.length == 1 && fTrailer != null
												&& fTrailer.getItemByName("XRefStm") instanceof TElPDFReal)
											FSplitHybridReferenceSection = true;
									}
									else if (bpos <= 0 || lds[last] >= searchForEOFOffset(stream, lds[last], bpos))
									{
										clearXrefs();
										fixNeeded = true;
										break;
									}
								}
								// Entries added while reading the oldest section, the one without
								// Prev, mark the file for reassembly.
								if (FXrefs.getCount() > xCount && bpos == -1)
									startXrefFound = true;
								objectNo = xStartPos;
								xEndPos = pos1;
								// entries of the current subsection
								while (true)						
								{
									// Once the declared entry count is used up, the next line is
									// read as a subsection header or as the trailer.
									if (xStartPos + xEntries <= objectNo)
										continue sections;
									{
										byte[][] tmpb2 = new byte[1][];
										system.fpc_initialize_array_dynarr(tmpb2,0);
										tmpb2[0] = buf;
										long[]l2 = {xEndPos};
										xTmp = SBPDFCore.findCr(tmpb2, l2);
										buf = tmpb2[0];
										pos1 = l2[0];
										
										len2 = (int)(xTmp - xEndPos + 1);
										buf1 = SBStrUtils.sbCopy(buf, (int)xEndPos, len2);
									}
									if ((buf1 == null ? 0 : buf1.length) == 0)
									{
										xEndPos = pos1;
										startXrefFound = false;
										continue;
									}
									
									// Classic entries are exactly 18 bytes plus a two-byte EOL.
									// Entries that are padded differently, or whose EOL is not CR
									// LF, are accepted after trimming but mark the file for
									// reassembly.
									if (buf1.length != 18)
									{
										byte[][] tmpb2 = new byte[1][];
										system.fpc_initialize_array_dynarr(tmpb2,0);
										tmpb2[0] = buf1;
										SBPDFUtils.trimArray(tmpb2);
										buf1 = tmpb2[0];
										if (buf1 == null || buf1.length != 18)
										{
											throw new EElPDFError(720916, "Bad cross-reference entry");
										}
										startXrefFound = true;
									}
									if ((pos1 - xTmp != 3) || (buf[(int)(pos1 - 2)] & 0xFF) != 0xd
											|| (buf[(int)(pos1 - 1)] & 0xFF) != 0xa)
										startXrefFound = true;
									
									switch (buf1[17] & 0xff)
									{
										case 110: //n
											isStream = false;
											break;
										case 102: //f
											// Free entries are stored with offset 0.
											isStream = true;
											break;
										default:
											// unknown entry type: skipped
											objectNo++;
											xEndPos = pos1;
											continue;
									}
									// The layout is a 10-digit offset, a space, a 5-digit
									// generation, a space, and the type byte at index 17.
									long objsPos = SBStrUtils.strToInt64Def(SBStrUtils.stringTrim(SBUtils.stringOfBytes(buf1, 0, 10)), -1);
									len2 = SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBUtils.stringOfBytes(buf1, 11, 5)), -1);
									if ((len2 < 0) ||
										(objsPos < 0))
									{
										// A malformed number discards every entry loaded so far
										// and resumes at the next line as a new header.
										clearXrefs();
										xEndPos = pos1;
										continue sections;
									}
									objsPos = isStream ? 0 : objsPos;
									FXrefs.addXRef(objectNo, len2, objsPos, false, false);
									objectNo++;
									xEndPos = pos1;
								}
							}
						}
					}

					// A bpos of -1 means no Prev entry, so the oldest section has been reached.
					if (fixNeeded || bpos <= 0)
						break;
					for (int i = 0, limit = (lds == null ? 0 : lds.length) - 1; i <= limit; i++)
					{
						if (lds[i] == bpos)
						{
							throw new EElPDFError(720917, "Cycle previous cross-reference");
						}
					}
				}
			}
			catch (IndexOutOfBoundsException e)
			{
				fixNeeded = true;
			}
			catch (Exception e)
			{
				// Errors the default handler claims are rethrown; any other error falls back to a
				// rebuild.
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
				fixNeeded = true;
			}
		}
		finally
		{
			{
				byte[][] tmpb = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpb, 0);
				tmpb[0] = buf;
				SBUtils.releaseArray(tmpb);
				buf = tmpb[0];
			}
			{
				byte[][] tmpb = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpb, 0);
				tmpb[0] = buf1;
				SBUtils.releaseArray(tmpb);
				buf1 = tmpb[0];
			}
			{
				long[][] tmpb = new long[1][];
				system.fpc_initialize_array_dynarr(tmpb, 0);
				tmpb[0] = lds;
				SBUtils.releaseArray(tmpb);
				lds = tmpb[0];
			}
			{
				String[] tmpb = new String[1];
				system.fpc_initialize_array_unicodestring(tmpb, 0);
				tmpb[0] = sb;
				SBUtils.releaseString(tmpb);
				sb = tmpb[0];
			}
			
		}	
		if (fixNeeded || FXrefs.getCount() == 0)
			rebuildXRef(stream);
		if (startXrefFound)
			FPromptReassemble = true;
	}
}
