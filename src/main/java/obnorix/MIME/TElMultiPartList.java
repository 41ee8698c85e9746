/*
 * Represents a multipart MIME body that owns an ordered list of child message parts and turns it
 * into bytes or back. Parsing reads the stream from boundary to boundary; for each section it
 * reads a header, creates a child part of the matching kind, and lets that child parse its own
 * body up to the next delimiter. Assembly builds the header, an optional preamble, then each child
 * framed by "--boundary" lines, ending with "--boundary--". The output goes to a temporary stream
 * and is copied to the destination only when assembly succeeds. An optional message part handler
 * is called at each stage and can take over a stage or stop assembly. Attachment lookups recurse
 * into nested multipart children, and cloning and assign deep-copy every child through copyParam.
 */
package obnorix.MIME;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public class TElMultiPartList extends TElMessagePart
{
	/**
	 * Child parts in output order; this list owns them, and clear, deletePart with free set, and
	 * Destroy free them.
	 */
	protected ArrayList fParts;
	
	/**
	 * Returns null when part is null or its clone fails. A negative or too-large position appends:
	 * with 3 parts, position 3 or -1 appends, while position 1 inserts before the current second
	 * part.
	 */
	@Override
	public TElMessagePart addPart(TElMessagePart part, boolean clone, int position)
	{
		TElMessagePart result = null;
		if (part == null)
			return result;
		
		result = part;
		if (clone)
		{
			result = part.clone_2();
			if (result == null)
				return result;
		}
		setParent(result);
		if ((position < 0) || (fParts.getCount() <= position))
		{
			fParts.add_2(result);
		}
		else
		{
			fParts.insert(position, result);
		}

		return result;
	}

	/**
	* This method assembles a part into a stream with all its children.
	* @param stream Destination stream.
	* @param rootCharset The root charset.
	*/
	@Override
	public int assemble(TElStream stream, String rootCharset, TElHeaderEncoding assemblyEncoding, String recipients, 
		String signers, boolean decodeContent)
	{
		// Two modes. Without decodeContent the output is built from the in-memory part tree. With
		// decodeContent the original source bytes recorded during parse are copied unchanged.
		TAnsiStringMIMEStream LTmpStream = null;
		AnsistringClass LPartData = null;
		TElMessageHeaderField LHeaderField = null;
		int LResult = 0;
		String LCharset = null;
		String LBoundary = "";
		TSBBoolean LHandled = new TSBBoolean();
		TSBBoolean LStop = new TSBBoolean();
		AnsistringClass FLastData;
		boolean exitFlag = false;
		boolean assembled = false;
		
		FLastData = SBUtils.emptyAnsiString();
		if (!decodeContent)
		{
			// Null entries are removed in place so every item can be cast below. The index only
			// advances past a kept item: for [A, null, null, B], index 1 is removed twice and then
			// B is kept.
			if (fParts != null)
			{
				int LCntr = 0;
				while (fParts.getCount() > LCntr)
				{
					if (fParts.getItem(LCntr) == null)
						fParts.removeAt(LCntr);
					else
						LCntr++;
				}
			}
			LResult = 0;
			TSBBoolean.assign(false).fpcDeepCopy(LStop);
			// The part's own charset wins; the caller's root charset is the fallback.
			if (!SBStrUtils.stringIsEmpty(getCharset()))
			{
				LCharset = getCharset();
			}
			else
			{
				LCharset = rootCharset;
			}

			// All output is collected here first, so a stopped or failed assembly writes nothing
			// to the destination stream.
			LTmpStream = new TAnsiStringMIMEStream();
			try 
			{
				// Any stage whose handler sets LStop breaks out of this block straight to the
				// finally section, skipping the remaining stages.
				assembly:
				{
					if (fMessagePartHandler != null)
					{
						TSBBoolean.assign(false).fpcDeepCopy(LHandled);
						LResult = fMessagePartHandler.onAssemble(LTmpStream, LCharset, assemblyEncoding, recipients, signers, TElOnAssembleState.astBefore, -1, SBStrUtils.EmptyString, LHandled, LStop);
						if (TSBBoolean.assign(LStop))
							break assembly;
					}

					// When the boundary is missing, one is generated and stored in Content-Type,
					// so the header written below names the same delimiter used between the
					// children.
					LBoundary = getBoundary();
					if ((LBoundary == null ? 0 : LBoundary.length()) == 0)
					{
						LBoundary = generateBoundary();
						setBoundary(LBoundary);
					}

					// Extended option bit 0x10 forces the chosen charset into the Content-Type
					// charset parameter.
					if ((fMessage != null) && ((fMessage.getExtendedOptions() & 0x10) == 0x10) && !SBStrUtils.stringIsEmpty(LCharset) && !decodeContent)
					{
						LHeaderField = getHeader().getField("Content-Type", 0);
						if (LHeaderField != null)
							LHeaderField.setParamValue("charset", LCharset);
					}

					TSBBoolean.assign(false).fpcDeepCopy(LHandled);
					if (fMessagePartHandler != null)
					{
						// When a handler is set, any Content-Transfer-Encoding field is removed
						// and freed before the header stage.
						LHeaderField = fHeader.getField(SBMIME.cwsContentTransferEncoding, 0);
						if (LHeaderField != null)
						{
							fHeader.getHeaderFields().remove(LHeaderField);
							SBUtils.freeAndNil(new Object[]{LHeaderField});
						}
						LResult = fMessagePartHandler.onAssemble(LTmpStream, LCharset, assemblyEncoding, recipients, signers, TElOnAssembleState.astHeaderBefore, -1, LBoundary, LHandled, LStop);
						if (TSBBoolean.assign(LStop))
							break assembly;
					}

					// The header is written unless the handler claimed the stage; the extra CRLF
					// produces the blank line that ends the header block.
					if (TSBBoolean.not(LHandled))
					{
						AnsistringClass[] LHeaderData = new AnsistringClass[]{FLastData};
						LResult = fHeader.assemble(LHeaderData, LCharset, assemblyEncoding, fMessagePartHandler);
						LPartData = SBStrUtils.sbConcatAnsiStrings(LHeaderData[0], AnsistringClass.CreateFromLiteralStringBytes("\r\n", (short) 0));
						SBUtils.releaseString(LHeaderData);
						SBMIMEStream.writeStringToStream(LPartData, LTmpStream, 1L, -1L);
						SBUtils.releaseString(new AnsistringClass[]{LPartData});
					}

					if (fMessagePartHandler != null)
					{
						TSBBoolean.assign(false).fpcDeepCopy(LHandled);
						LResult = fMessagePartHandler.onAssemble(LTmpStream, LCharset, assemblyEncoding, recipients, signers, TElOnAssembleState.astHeaderAfter, -1, LBoundary, LHandled, LStop);
						if (TSBBoolean.assign(LStop))
							break assembly;
					}

					TSBBoolean.assign(false).fpcDeepCopy(LHandled);
					if (fMessagePartHandler != null)
					{
						LResult = fMessagePartHandler.onAssemble(LTmpStream, LCharset, assemblyEncoding, recipients, signers, TElOnAssembleState.astBodyBefore, -1, LBoundary, LHandled, LStop);
						if (TSBBoolean.assign(LStop))
							break assembly;
					}

					if (TSBBoolean.not(LHandled))
					{
						// Only a top-level part with no handler writes a preamble: the message's
						// MIME prefix if one is set, otherwise the default constant text, followed
						// by CRLF.
						if ((fParent == null) && (fMessagePartHandler == null))
						{
							if (fMessage != null && !SBStrUtils.stringIsEmpty(fMessage.FMIMEPrefix))
							{
								LPartData = SBUtils.ansiStringOfString(fMessage.FMIMEPrefix);
								SBMIMEStream.writeStringToStream(LPartData, LTmpStream, 1L, -1L);
								SBUtils.releaseString(new AnsistringClass[]{LPartData});
							}
							else
							{
								SBMIMEStream.writeStringToStream(TByteArrayConst.assign(SBMIME.cCapMultiPart), LTmpStream, 0L, -1L);
							}
							SBMIMEStream.writeStringToStream(AnsistringClass.CreateFromLiteralStringBytes("\r\n", (short) 0), LTmpStream, 1L, -1L);
						}
						// The first delimiter "--" + boundary + CRLF opens the first child.
						SBMIMEStream.writeStringToStream(AnsistringClass.CreateFromLiteralStringBytes("--", (short) 0), LTmpStream, 1L, -1L);
						LPartData = SBUtils.ansiStringOfString(LBoundary);
						SBMIMEStream.writeStringToStream(LPartData, LTmpStream, 1L, -1L);
						SBUtils.releaseString(new AnsistringClass[]{LPartData});
						SBMIMEStream.writeStringToStream(AnsistringClass.CreateFromLiteralStringBytes("\r\n", (short) 0), LTmpStream, 1L, -1L);
						
						if (fMessagePartHandler != null)
						{
							TSBBoolean.assign(false).fpcDeepCopy(LHandled);
							LResult = fMessagePartHandler.onAssemble(LTmpStream, LCharset, assemblyEncoding, recipients, signers, TElOnAssembleState.astBodyAfterFirstBoundary, -1, LBoundary, LHandled, LStop);
							if (TSBBoolean.assign(LStop))
								break assembly;
						}
						
						// For boundary "b" and two unhandled children, the bytes are "--b\r\n",
						// child 1, "\r\n--b\r\n", child 2, "\r\n--b--\r\n". Only the delimiter
						// after the last child gets the closing "--".
						if ((fParts != null) && (fParts.getCount() > 0))
						{
							int LCntr = -1;
							long LSavedData = 0;
							while (fParts.getCount() - 1 > LCntr)
							{
								LCntr++;
								// LSavedData counts bytes written since its last reset. It is
								// reset before every third child, or once it exceeds 512000.
								if ((((LCntr + 1) % 3) == 0)
									|| (LSavedData > 512000L))
									LSavedData = 0; // zero counter periodically
								long LPrevSize = LTmpStream.getPosition();
								TElMessagePart LPart = (TElMessagePart) fParts.getItem(LCntr);
								{
									TSBBoolean.assign(false).fpcDeepCopy(LHandled);
									if (fMessagePartHandler != null)
									{
										LResult = fMessagePartHandler.onAssemble(LTmpStream, LCharset, assemblyEncoding, recipients, signers, TElOnAssembleState.astBodyPartBefore, LCntr, LBoundary, LHandled, LStop);
										if (TSBBoolean.assign(LStop))
											break assembly;
									}
									
									if (TSBBoolean.not(LHandled))
									{
										// Children are given the root charset, not this part's
										// LCharset. Each child decides its own charset the same
										// way this part does.
										int assembleResult = LPart.assemble(LTmpStream, rootCharset, assemblyEncoding, recipients, signers, decodeContent);
										// A child's result is kept only when no earlier stage set
										// a nonzero one. Later handler calls still overwrite
										// LResult.
										if (LResult == 0)
											LResult = assembleResult;
									}
									// CRLF separates the part from the next boundary
									SBMIMEStream.writeStringToStream(AnsistringClass.CreateFromLiteralStringBytes("\r\n", (short) 0), LTmpStream, 1L, -1L);
									TSBBoolean.assign(false).fpcDeepCopy(LHandled);
									
									if (fMessagePartHandler != null)
									{
										LResult = fMessagePartHandler.onAssemble(LTmpStream, LCharset, assemblyEncoding, recipients, signers, TElOnAssembleState.astBodyPartAfter, LCntr, LBoundary, LHandled, LStop);
										if (TSBBoolean.assign(LStop))
											break assembly;
									}
									
									if (TSBBoolean.not(LHandled))
									{
										SBMIMEStream.writeStringToStream(AnsistringClass.CreateFromLiteralStringBytes("--", (short) 0), LTmpStream, 1L, -1L);
										LPartData = SBUtils.ansiStringOfString(LBoundary);
										SBMIMEStream.writeStringToStream(LPartData, LTmpStream, 1L, -1L);
										SBUtils.releaseString(new AnsistringClass[]{LPartData});
										if (fParts.getCount() - 1 == LCntr)
										{
											SBMIMEStream.writeStringToStream(AnsistringClass.CreateFromLiteralStringBytes("--", (short) 0), LTmpStream, 1L, -1L);
										}
										SBMIMEStream.writeStringToStream(AnsistringClass.CreateFromLiteralStringBytes("\r\n", (short) 0), LTmpStream, 1L, -1L);
									}
									LSavedData += LTmpStream.getPosition() - LPrevSize;
								}
							}
						}
					}

					if (fMessagePartHandler != null)
					{
						TSBBoolean.assign(false).fpcDeepCopy(LHandled);
						LResult = fMessagePartHandler.onAssemble(LTmpStream, LCharset, assemblyEncoding, recipients, signers, TElOnAssembleState.astBodyAfter, -1, LBoundary, LHandled, LStop);
						if (TSBBoolean.assign(LStop))
							break assembly;
					}

					// Set only when every stage ran without a stop. Reaching the finally block
					// through a stop or an exception leaves it false.
					assembled = true;
				}
			}
			finally
			{
				try
				{
					// The astAfter stage runs on every exit path, with LHandled and LStop preset
					// to true. exitFlag stays true, marking failure, if this call returns a value
					// above 1 or throws before the check.
					if (fMessagePartHandler != null)
					{
						{
							TSBBoolean.assign(false).fpcDeepCopy(LHandled);
							TSBBoolean.assign(true).fpcDeepCopy(LHandled);
							TSBBoolean.assign(true).fpcDeepCopy(LStop);
							exitFlag = true;
							LResult = fMessagePartHandler.onAssemble(LTmpStream, LCharset, assemblyEncoding, recipients, signers, TElOnAssembleState.astAfter, -1, LBoundary, LHandled, LStop);
							if (LResult <= 1)
								exitFlag = false;
						}
					}
				}
				finally
				{
					// The temporary data reaches the destination only when no failure is flagged
					// and something was written. On failure the handler's setError is called only
					// if no error text is recorded yet.
					if (exitFlag || LTmpStream.getSize() <= 0)
					{
						if (fMessagePartHandler != null && exitFlag)
						{
							if ((fMessagePartHandler.fErrorText == null ? 0 : fMessagePartHandler.fErrorText.length()) == 0)
							fMessagePartHandler.setError();
						}
					}
					else
					{
						stream.write(LTmpStream.getMemory(), 0, (int)LTmpStream.getLength());
					}
					// The temporary stream is freed on every path, including exceptions.
					SBUtils.freeAndNil(new Object[]{LTmpStream});
				}
			}

			if (assembled)
			{
				SBUtils.releaseString(new AnsistringClass[]{FLastData});
				SBUtils.releaseString(new String[]{LBoundary});
			}
			return LResult;
		}
		else 
		{
			// Decode mode returns 3 when no source stream was kept. The byte range starts at the
			// header's recorded position when one exists and spans the header length plus the body
			// length. For a header at 100 of length 40 and a body of 500, it copies 540 bytes from
			// 100. A negative or zero total copies nothing.
			if (fStream == null)
				return 3;
			long LPos1 = -1;
			long LSize = 0;
			if (fHeader != null)
			{
				if (fHeader.fStreamPosBegin >= 0)
				{
					LPos1 = fHeader.fStreamPosBegin;
					LSize = fHeader.fBodyLen;
				}
			}

			if (LPos1 < 0)
				LPos1 = fStreamPosBegin;
			LSize = LSize + fBodyLen;
			if ((LPos1 >= 0) && (LSize > 0))
			{
				fStream.setPosition(LPos1);
				byte[] tempData32 = new byte[(int)LSize];
				fStream.read(tempData32, 0, (int)LSize);
				stream.write(tempData32, 0, (int)LSize);
			}

			return 0;
		}
	}

	/**
	* This method provides the assignment operator.
	* @param Part The multipart message part object.
	*/
	@Override
	public void assign(TElMessagePart part)
	{
		// A non-multipart source falls back to the base assign. Otherwise this part is emptied and
		// the source copies its parameters and clones of its children into this part.
		if (!part.isMultipart())
		{
			super.assign(part);
			return;
		}
		clear();
		((TElMultiPartList)part).copyParam(this);
	}

	/**
	* Clears the message part object.
	*/
	@Override
	public void clear()
	{
		// Each slot is set to null before its part is freed, so the list never refers to a freed
		// part. The emptied list is then cleared and the base state reset.
		if (fParts != null)
		{
			int LCntr = 0;
			while (LCntr <= fParts.getCount() - 1)
			{
				TElMessagePart tmpMP = (TElMessagePart) fParts.getItem(LCntr);
				fParts.setItem(LCntr, null);
				SBUtils.freeAndNil(new Object[]{tmpMP});
				LCntr++;
			}
			fParts.clear();
		}

		super.clear();
	}

	/**
	* This is a cloning function.
	* @return The object copy.
	*/
	@Override
	public TElMessagePart clone_2()
	{
		// The copy shares this part's message and parent. When copying fails, freeAndNil sets the
		// holder to null, so null is returned.
		TElMultiPartList result = new TElMultiPartList(fMessage, fParent);
		if (!copyParam(result))
		{
			Object[] resultHolder = {result};
			SBUtils.freeAndNil(resultHolder);
			result = (TElMultiPartList) resultHolder[0];
		}

		return result;
	}

	/**
	 * Copies base parameters, then appends a clone of each child to dest in order. It returns
	 * false at the first child whose clone is null, and children already appended stay in dest.
	 */
	protected final boolean copyParam(TElMultiPartList dest)
	{
		TElMessagePart LPart = null;
		boolean result = false;

		result = super.copyParam(dest);
		if (!result)
			return result;
		
		if (fParts.getCount() - 1 >= 0)
		{
			int LCntr = 0;
			while (fParts.getCount() - 1 >= LCntr)
			{
				LPart = ((TElMessagePart)(fParts.getItem(LCntr))).clone_2();
				if (LPart == null)
				{
					result = false;
					return result;
				}

				dest.fParts.add_2(LPart);
				LCntr++;
			}
		}

		result = true;
		return result;
	}

	/**
	* The main constructor.
	*/
	public TElMultiPartList()
	{
		// New lists default to multipart/mixed with an empty child list.
		super();
		fParts = new ArrayList();
		setContentType(SBMIME.cwsMultipart, true);
		setContentSubtype(SBMIME.cwsMixed, true);
	}

	/**
	* The main constructor.
	* @param message The parent message.
	* @param parent The parent part.
	*/
	public TElMultiPartList(TElMessage message, TElMessagePart parent)
	{
		// Same defaults as the parameterless constructor, plus links to the given message and
		// parent part.
		super();
		fParts = new ArrayList();
		setContentType(SBMIME.cwsMultipart, true);
		setContentSubtype(SBMIME.cwsMixed, true);
		initMessageAndParent(message, parent);
	}

	/**
	* This method deletes a part (by index) from the multipart message part list. 
	* Note that this function uses 0-relative index.
	* @param index Index of the part (must be within boundaries).
	* @param free Set to true to free the part (after it is removed from list).
	*/
	@Override
	public void deletePart(int index, boolean free)
	{
		// getPart returns null for an out-of-range index, so such a call does nothing.
		TElMessagePart LPart = getPart(index);
		if (LPart != null)
		{
			fParts.removeAt(index);
			if (free)
			{
				SBUtils.freeAndNil(new Object[]{LPart});
			}
		}

	}

	/**
	* This method deletes a part (by reference) from the multipart message part list.
	* @param part The part to remove from the list.
	* @param free Set to true to free the part (after it is removed from list).
	*/
	@Override
	public void deletePart(TElMessagePart part, boolean free)
	{
		// Removes by reference. When free is true, the part is freed whether or not it was found
		// in the list.
		if (part != null)
		{
			fParts.remove(part);
			if (free)
			{
				SBUtils.freeAndNil(new Object[]{part});
			}
		}
	}

	/**
	* The destructor.
	*/
	@Override
	public void Destroy()
	{
		// Children are freed by clear before the list itself. freeAndNil leaves fParts null, which
		// getPartsCount reports as 0.
		clear();
		Object[] partsHolder = {fParts};
		SBUtils.freeAndNil(partsHolder);
		fParts = (ArrayList) partsHolder[0];
		super.Destroy();
	}

	/**
	* This function searches for an attachment (by index) among attachments of this part and its
	* subparts. Note that this function uses 0-relative index.
	* @param index Index of the attachment (must be within boundaries).
	* @return The attached part.
	*/
	@Override
	public TElMessagePart getAttachment(int index)
	{
		// Consumes index across leaf attachments and the attachment counts of nested multiparts.
		// Take children [attachment A, multipart M with 2, attachment B]. Index 2: A lowers it to
		// 1, and M has 2 > 1, so M.getAttachment(1) is returned. Index 3: A lowers it to 2, M
		// takes 2 leaving 0, and B is returned. A negative index or one beyond the total yields
		// null.
		TElMessagePart result = null;
		if (index < 0)
			return result;
		int LCntr = 0;
		TElMessagePart LPart = null;
		if (fParts.getCount() - 1 >= 0)
		{
			LCntr = -1;
			while (fParts.getCount() - 1 > LCntr)
			{
				LCntr++;
				LPart = getPart(LCntr);
				if (!LPart.isMultipart())
				{
					if (LPart.isAttachment())
					{
						if (index == 0)
						{
							result = LPart;
							return result;
						}
						index--;
					}
				}
				else
				{
					int LCnt = LPart.getAttachmentsCount();
					if (LCnt > index)
					{
						result = LPart.getAttachment(index);
						return result;
					}
					index -= LCnt;
				}
			}
		}

		result = null;
		return result;
	}

	/**
	* This function return the number of attachments among the parts of this message part.
	* @return The number of attachments.
	*/
	@Override
	public int getAttachmentsCount()
	{
		// Counts leaf attachments and recursively adds each nested multipart's count. Null
		// children are skipped.
		int result = 0;
		int LCntr = 0;
		TElMessagePart LPart = null;
		result = 0;
		if (getPartsCount() - 1 >= 0)
		{
			LCntr = -1;
			while (getPartsCount() - 1 > LCntr)
			{
				LCntr++;
				LPart = getPart(LCntr);
				if (LPart == null)
					continue;
				if (!LPart.isMultipart())
				{
					if (LPart.isAttachment())
						result++;
				}
				else
				{
					result += LPart.getAttachmentsCount();
				}
			}
		}

		return result;
	}

	/**
	 * Replaces every character outside '0'..'9' with '0', testing only the low byte of each char.
	 * The setter takes a 1-based position, hence index + 1. For example, "45123.75" becomes
	 * "45123075". Null or empty input is returned as is.
	 */
	public static final String replaceNonNumber(MimeVars797 nestedVars, String S)
	{
		String result = "";
		int L = S == null ? 0 : S.length();
		if (L >= 1)
		{
			int index = 0;
			while (true)
			{
				int digit = (system.fpc_uchar_to_char(S.charAt(index)) & 0xff) - 48;
				if (digit < 0 || digit > 9)
					S = system.fpc_unicodestr_setchar(S, index + 1, '0');
				index++;
				if (L <= index)
					break;
			}

		}

		result = S;
		return result;
	}

	/**
	* Generates unique boundary for a multipart message part. 
	* @return The unique boundary string.
	*/
	public static String generateBoundary()
	{
		// Joins a fixed prefix, a zero-padded random number 000–999, "_", a zero-padded random
		// number 0000–9999, "_", and the current UTC time as an OLE date with its non-digits
		// turned into '0'. A random value of 7 becomes "007".
		MimeVars797 nestedVars = new MimeVars797();

		String[] result = new String[]{""};

		String[] parts = new String[6];
		parts[0] = "----=_NextPart_";
		parts[1] = SBStrUtils.intToStrPadLeft(system.Random(1000), 3, '0');
		parts[2] = "_";
		parts[3] = SBStrUtils.intToStrPadLeft(system.Random(10000), 4, '0');
		parts[4] = "_";
		parts[5] = replaceNonNumber(nestedVars, new Double(SBDateUtils.dateTimeToOADate(SBDateUtils.dateTimeUtcNow())).toString());
		system.fpc_unicodestr_concat_multi(result, parts);

		return result[0];
	}


	/**
	* This function gets boundary (if that exist) of a multipart message part. 
	* @return The boundary string.
	*/
	public String getBoundary()
	{
		// Reads the boundary parameter of the first Content-Type field, and returns an empty
		// string when that field is absent.
		String result = "";
		TElMessageHeaderField LCTHF = null;
		result = "";
		LCTHF = fHeader.getField(SBMIME.cwsContentType, 0);
		if (LCTHF == null)
		{
			result = "";
			return result;
		}

		result = LCTHF.getParamValue(SBMIME.cwsBoundary);
		return result;

	}

	@Override
	public String getContentType()
	{
		return super.getContentType();
	}

	/**
	* The data is always empty in case of a multipart message part.
	*/
	@Override
	public int getData(TSBString data)
	{
		TSBString.assign("").fpcDeepCopy(data);
		// The returned code is the stored parse result; no data is ever produced.
		return fParsingResult;
	}

	/**
	* The data is always empty in case of a multipart message part.
	*/
	@Override
	public int getData(TByteArrayConst data, TSBInteger dataSize)
	{
		data.Data = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(dataSize);
		return fParsingResult;
	}

	/**
	* The data size is always 0 in case of a multipart message part.
	*/
	@Override
	public int getDataSize(TSBInteger dataSize)
	{
		TSBInteger.assign(0).fpcDeepCopy(dataSize);
		return fParsingResult;
	}

	/**
	* This method gets message part object (by index) from a multipart message part.
	* @param index The index.
	* @return The relevant part object.
	*/
	@Override
	public TElMessagePart getPart(int index)
	{
		// Returns null for a negative index or one at or past the count, instead of throwing.
		return index < 0 || fParts.getCount() <= index ? null : (TElMessagePart)(fParts.getItem(index));
	}

	/**
	* This method gets number of parts in a multipart message part.
	* @return The number of parts.
	*/
	@Override
	public int getPartsCount()
	{
		return fParts == null ? 0 : fParts.getCount();
	}

	@Override
	public boolean isAudio()
	{
		return false;
	}

	@Override
	public boolean isImage()
	{
		return false;
	}

	@Override
	public boolean isMessage()
	{
		return false;
	}

	/**
	 * Only isMultipart returns true among these type tests; the others all return false.
	 */
	@Override
	public boolean isMultipart()
	{
		return true;
	}

	@Override
	public boolean isText()
	{
		return false;
	}

	@Override
	public boolean isTextPlain()
	{
		return false;
	}

	@Override
	public boolean isVideo()
	{
		return false;
	}

	/**
	* This method parses a multipart body from the stream into its parts.
	* @param header Relevant message header object.
	* @param stream The stream to parse.
	* @param rootBoundary The boundary of the enclosing part.
	* @param rootCharset The root charset.
	* @param bodyCharset Message part body charset.
	* @param options Parse options.
	* @return The parsing result.
	*/
	@Override
	public int parse(TElMessageHeader header, TElStream stream_unsafe, String rootBoundary, 
		String rootCharset, String bodyCharset, short options, boolean disableHeaderNativeCharset,
		boolean disableBodyNativeCharset, boolean decodeContent)
	{
		int result = 0;
		AnsistringClass LHeaderData = null;
		TElMessagePart LPrevPart = null;
		TElMessagePart LLastPart = null;
		TElMessagePart LPart = null;
		TElMessageHeader LHeader = null;
		TSBBoolean LHandled = new TSBBoolean();
		TSBBoolean LStop = new TSBBoolean();
		int LLastPartStart = 0;
		TElStream stream = stream_unsafe;

		// Children from any earlier parse are discarded. The given header replaces and frees the
		// previous one, and this part now owns it.
		clear();
		setOptions(options);
		
		SBUtils.freeAndNil(new Object[]{fHeader});
		fHeader = header;
		TSBBoolean.assign(false).fpcDeepCopy(LStop);
		fHeaderCharset = rootCharset;
		fBodyCharset = bodyCharset;
		fIgnoreHeaderNativeCharset = disableHeaderNativeCharset;
		fIgnoreBodyNativeCharset = disableBodyNativeCharset;
		String LBoundary = SBMIME.getBoundaryFromHeader(header);
		// Extended option bit 8 changes how boundary lines are matched, both here and for the
		// enclosing boundary at the end.
		boolean use_extended_format = (fMessage.FExtendedOptions & 8) == 8;
		long LStreamPos = stream_unsafe.getPosition();
		if (FDisposeStream)
		{
			SBUtils.freeAndNil(new Object[]{fStream});
		}
		// Without a handler asking to keep source data, or when option bit 1 is already set, the
		// caller's stream is referenced directly. Otherwise the rest of the input is copied into
		// an owned memory stream, bit 1 is set, and parsing continues on the copy.
		if (getMessagePartHandler() == null || !getMessagePartHandler().mustStoreMultiPartSourceData() || (this.fOptions & 1) != 0)
		{
			fStream = stream_unsafe;
			fStreamPosBegin = (int)LStreamPos;
			fBodyLen = -1;
			FDisposeStream = false;
		}
		else
		{
			fStream = new TElMemoryMIMEStream();
			FDisposeStream = true;
			fOptions |= 1;
			// for memory stream we must read all data here
			TElMemoryMIMEStream memoryStream = (TElMemoryMIMEStream)(fStream);
			memoryStream.copyFrom(stream_unsafe, stream_unsafe.getLength() - stream_unsafe.getPosition());
			fStreamPosBegin = 0;
			fStream.setPosition(0L);
			stream = fStream;
		}

		LLastPartStart = (int) stream.getPosition();

		try 
		{
			// Each pass handles one section. A true result from the boundary search ends the loop.
			// Otherwise the stream is left at the next section's header.
			while (SBStreams.streamSize(stream) > SBStreams.streamPosition(stream))
			{
				{
					int[] LTempData1 = new int[1];
					if (TElMessagePart.findBoundaryValue(stream, LBoundary, use_extended_format, LTempData1))
						break;
					// When the search reports zero in its out value, the stream is rewound to the
					// end of the previous child, or to the body start, and a plain part with no
					// header parses the rest as one child. Then the loop ends.
					if (LTempData1[0] == 0)
					{
						LPart = new TElMessagePart(fMessage, this);
						if (fParts.getCount() != 0)
						{
							LPrevPart = getPart(fParts.getCount() - 1);
							SBStreams.streamSetPosition(stream, LPrevPart.fStreamPosBegin + LPrevPart.fBodyLen);
						}
						else
						{
							SBStreams.streamSetPosition(stream, fStreamPosBegin);
						}

						result = LPart.parse(null, stream, SBStrUtils.EmptyString, rootCharset, bodyCharset, options, disableHeaderNativeCharset, disableBodyNativeCharset, decodeContent);
						fParts.add_2(LPart);
						// the list owns the part now
						LPart = null;
						break;
					}

				}
				// When source data is kept, the previous child's length is fixed as the distance
				// from its start to where its own parse stopped.
				if (LLastPart != null && (((this.fOptions & 1) == 1) || FDisposeStream))
				{
					LLastPart.fBodyLen = LLastPartStart - LLastPart.fStreamPosBegin;
				}

				LHeader = new TElMessageHeader();
				try
				{
					if (this.fMessage != null)
					{
						LHeader.setAllowLongLines((this.fMessage.FExtendedOptions & 2) == 2);
						LHeader.setCombineParameters((this.fMessage.FExtendedOptions & 4) == 4);
					}

					// The header's start position and byte length are recorded so decode-mode
					// assemble can copy the raw bytes later. Extended option bits 2 and 4 allow
					// long header lines and combine split parameters.
					LHeader.fStreamPosBegin = (int)(stream.getPosition());
					LHeaderData = SBMIME.getHeaderFromStream(stream, fMessage.getMaxHeaderSize());
					LHeader.fBodyLen = (int)(stream.getPosition() - LHeader.fStreamPosBegin);
					String[] LCharset = new String[]{rootCharset};
					LHeader.parse(LHeaderData, LCharset, disableHeaderNativeCharset);
					SBUtils.releaseString(new AnsistringClass[]{LHeaderData});

					// The part kind is chosen from the header, and the part parses its body up to
					// this list's boundary.
					LPart = TElMessagePart.createPartForHeader(LHeader, fMessage, this);
					result = LPart.parse(LHeader, stream, LBoundary, rootCharset, bodyCharset, fOptions, disableHeaderNativeCharset, disableBodyNativeCharset, decodeContent);
				}
				catch (Throwable headerError)
				{
					SBUtils.freeAndNil(new Object[]{LHeader});
					LHeader = null;
					throw headerError;
				}
				// the header belongs to the part now
				LHeader = null;

				if ((this.fOptions & 1) == 1)
				{
					LLastPartStart = (int) stream.getPosition();
					LLastPart = LPart;
				}
				fParts.add_2(LPart);
				LPart = null;
			}

			fBodyLen = (int)(stream.getPosition() - fStreamPosBegin);
		}
		catch ( Exception e )
		{
			// The default exception handler decides whether to rethrow at once. Otherwise the
			// in-flight part and header are freed, the header only when it is not the part's own,
			// the owned copy is freed, and the stream reference is dropped.
			if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
			{
				throw e;
			}
			// free the part and the header, but not the header owned by the part
			if (LPart != null && LHeader == LPart.fHeader)
				LHeader = null;
			SBUtils.freeAndNil(new Object[]{LPart});
			SBUtils.freeAndNil(new Object[]{LHeader});
			if (FDisposeStream)
			{
				SBUtils.freeAndNil(new Object[]{fStream});
			}
			fStream = null;
			throw e;
		}

		// After this list's own sections, the search for the enclosing boundary runs, and the
		// position moves back by the returned count so the enclosing parser sees that delimiter. A
		// value of 12 moves back 12 bytes.
		if ((rootBoundary == null ? 0 : rootBoundary.length()) > 0)
		{
			int[] LTempData1 = new int[1];
			TElMessagePart.findBoundaryValue(stream, rootBoundary, use_extended_format, LTempData1);
			stream.setPosition((int)stream.getPosition() - LTempData1[0]);
		}

		// decoding the part
		if (getMessagePartHandler() != null && decodeContent)
		{
			TSBBoolean.assign(false).fpcDeepCopy(LHandled);
			result = getMessagePartHandler().decode(stream, rootBoundary, rootCharset, bodyCharset, options, disableHeaderNativeCharset, disableBodyNativeCharset, decodeContent, LHandled, LStop);
		}

		// The owned copy is truncated at the current position, so the stored source ends where
		// this part ends.
		if (FDisposeStream)
		{
			long x_pos = stream.getPosition();
			long stream_size = stream.getLength();
			if (x_pos < stream_size)
				stream.setLength(x_pos);
		}

		// When no source is kept, the stream reference is dropped and the recorded positions are
		// reset to -1.
		if (((this.fOptions & 1) == 0) && !FDisposeStream)
		{
			fStream = null;
			fStreamPosBegin = -1;
			fBodyLen = -1;
		}

		// The first nonzero parsing result sticks in fParsingResult; this call still returns its
		// own latest result.
		if (fParsingResult == 0)
			fParsingResult = result;
		return result;

	}

	/**
	* This method sets a boundary for the multipart message part.
	* @param boundary The new boundary.
	*/
	public void setBoundary(String boundary)
	{
		// Does nothing without a Content-Type field. The old boundary parameter is always deleted,
		// so an empty boundary just removes it.
		TElMessageHeaderField LCTHF = null;
		LCTHF = fHeader.getField(SBMIME.cwsContentType, 0);
		if (LCTHF == null)
		{
			return;
		}

		LCTHF.deleteParam(SBMIME.cwsBoundary);
		if ((boundary == null ? 0 : boundary.length()) > 0)
		{
			// A boundary that starts with a line feed has its leading characters removed before it
			// is stored.
			if (boundary.charAt(0) == (char) 10)
			{
				boundary = SBStrUtils.stringRemove(boundary, 1, 2);
			}

			LCTHF.addParam(SBMIME.cwsBoundary, boundary);

			String[] boundaryHolder = new String[1];
			system.fpc_initialize_array_unicodestring(boundaryHolder, 0);
			boundaryHolder[0] = boundary;
			SBUtils.releaseString(boundaryHolder);
			boundary = boundaryHolder[0];
		}
	}

	/**
	* Adds a new part holding the given data.
	*/
	@Override
	public void setData(String data)
	{
		// Each call appends a new child holding the data, so repeated calls accumulate parts
		// instead of replacing them.
		TElMessagePart LPart = new TElMessagePart(fMessage, this);
		fParts.add_2(LPart);
		LPart.setData(data);
	}

	/**
	* Adds a new part holding the given data.
	*/
	@Override
	public void setData(TElStream stream, int offset, boolean disposeStream)
	{
		TElMessagePart LPart = new TElMessagePart(fMessage, this);
		fParts.add_2(LPart);
		LPart.setData(stream, offset, disposeStream);
	}

	/**
	* Adds a new part holding the given data.
	*/
	@Override
	public void setData(byte[] data, int dataOffset, int dataSize)
	{
		TElMessagePart LPart = new TElMessagePart(fMessage, this);
		fParts.add_2(LPart);
		LPart.setData(data, dataOffset, dataSize);
	}

	/**
	 * Binds a procedure variable to the static factory named create__fpcvirtualclassmethod__ on
	 * the given class with matching parameter types, copies it into the typed wrapper, and invokes
	 * it. The result is cast to TElMultiPartList.
	 */
	public static TElMultiPartList create(Class<? extends TElMessagePart> cls) {
		createProc proc = new createProc();
		FpcBaseProcVarType procVar = new createProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		procVar.fpcDeepCopy(proc);
		return proc.invoke();
	}

	/**
	 * Same lookup as the parameterless create, using the three-parameter factory; message and
	 * parent are passed through to it.
	 */
	public static TElMultiPartList create(Class<? extends TElMessagePart> cls, TElMessage message, TElMessagePart parent) {
		createProc2 proc = new createProc2();
		FpcBaseProcVarType procVar = new createProc2(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElMessage.class, TElMessagePart.class});
		procVar.fpcDeepCopy(proc);
		return proc.invoke(message, parent);
	}

	/**
	 * Ignores cls and always builds a TElMultiPartList with the default settings.
	 */
	public static TElMultiPartList create__fpcvirtualclassmethod__(Class<? extends TElMessagePart> cls) {
		return new TElMultiPartList();
	}

	public static TElMultiPartList create__fpcvirtualclassmethod__(Class<? extends TElMessagePart> cls, TElMessage message, TElMessagePart parent) {
		return new TElMultiPartList(message, parent);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Typed wrapper whose invoke calls the bound function with no arguments and casts the returned
	 * object.
	 */
	private static final class createProc extends FpcBaseProcVarType {
		public createProc() {
		}

		public createProc(Object target, String methodName, Class[] parameterTypes) {
			super(target, methodName, parameterTypes);
		}

		public createProc(TMethod method) {
			super(method);
		}

		public final TElMultiPartList invoke() {
			return (TElMultiPartList) invokeObjectFunc(new Object[0]);
		}
	}

	/**
	 * Typed wrapper whose invoke passes message and parent to the bound function and casts the
	 * returned object.
	 */
	private static final class createProc2 extends FpcBaseProcVarType {
		public createProc2() {
		}

		public createProc2(Object target, String methodName, Class[] parameterTypes) {
			super(target, methodName, parameterTypes);
		}

		public createProc2(TMethod method) {
			super(method);
		}

		public final TElMultiPartList invoke(TElMessage message, TElMessagePart parent) {
			return (TElMultiPartList) invokeObjectFunc(new Object[]{message, parent});
		}
	}
}
