/*
 * Represents a MIME e-mail message as a tree of TElMessagePart objects rooted at fMainPart, whose
 * header also serves as the message header. parseMessage reads a header from a stream, builds a
 * root part for it and lets that part parse the rest, while assembleMessage writes the tree back
 * out with the chosen charset and encodings. Most getters and setters read or write fields on the
 * root part's header, giving empty or null when there is no root part or header, and address
 * fields are kept as TElMailAddressList objects registered on that header. The attachData family
 * turns a single-part message into a multipart container on first use and appends attachment parts
 * to it. init and initDefaultFields restore default headers and encoding settings, and clear and
 * setMainPart call them again.
 */
package obnorix.MIME;

import java.util.Date;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public class TElMessage extends TSBBaseObject
{
	/**
	 * The %d is filled with SBUtils.getRemainingDays() and written as the X-Mailer value during
	 * assembleMessage whenever the time check there holds.
	 */
	static String EVAL_CONTENT_TEMPLATE = "ObnoRix (TIME-LIMITED version, expires in %d days)";
	
	/**
	 * Parse options passed to parseMessage; clear resets it to 0.
	 */
	protected short fOptions;
	protected String FAttachEncoding;
	protected String FBodyEncoding;
	protected String FCharset;
	protected TElHeaderEncoding FHeaderEncoding;
	protected boolean FRequestDeliveryReceipt;
	protected boolean FRequestReadReceipt;
	protected String FDefaultContentType;
	/**
	 * Upper limit handed to SBMIME.getHeaderFromStream when parseMessage reads the top-level
	 * header; the boolean constructor sets it to 32768.
	 */
	protected int FMaxHeaderSize;
	protected String FMIMEPrefix;
	/**
	 * Bit flags read by parseMessage: bit 2 allows long header lines and bit 4 combines
	 * parameters. The boolean constructor sets 31, which turns both on.
	 */
	protected short FExtendedOptions;
	/**
	 * Root of the part tree. Its header holds the message-level fields such as From, Subject and
	 * Date, so every header accessor here goes through it.
	 */
	protected TElMessagePart fMainPart;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Assembles with the charset and encodings stored on this message, so calls to setCharset,
	 * setHeaderEncoding and the other setters take effect here.
	 */
	public int assembleMessage(TElStream destStream, boolean sortFields) 
	{
		return assembleMessage(destStream, FCharset, FHeaderEncoding, FBodyEncoding, FAttachEncoding, sortFields);
	}

	/**
	 * Writes the part tree to destStream through fMainPart.assemble and returns its result. It
	 * returns 3 when there is no main part.
	 */
	public int assembleMessage(TElStream destStream, String charset, TElHeaderEncoding headerEncoding, String bodyEncoding, 
			String attachEncoding, boolean sortHeader) 
	{
		int result;
		String chSet = "";

		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(3))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		// This is the default result, kept when fMainPart is null and assembly is skipped.
		result = 3; 
		// The time branch runs when the unsigned low 32 bits of getTimeLen() differ from 1.
		if (1 - (SBUtils.getTimeLen() & 0xffffffffL) != 0)
			SBMIME.tickCounter(); 

		SBRandom.sbRndSeed(SBUtils.emptyArray());
		try
		{
			if (fMainPart != null) 
			{
				// Setting the receipt flags again rebuilds the Disposition-Notification-To and
				// Return-Receipt-To lists from the Sender and From addresses present now. A flag
				// stored earlier while no address was available is honoured here.
				if (this.FRequestReadReceipt) 
					setRequestReadReceipt(true); 
				if (this.FRequestDeliveryReceipt)
					setRequestDeliveryReceipt(true); 
		 
				// The charset is picked in order: the argument, then FCharset, then "us-ascii".
				// For example, a null argument with FCharset "iso-8859-1" assembles as iso-8859-1.
				if (!SBStrUtils.stringIsEmpty(charset)) 
					chSet = charset; 
				else
					if (!SBStrUtils.stringIsEmpty(FCharset)) 
						chSet = FCharset; 
					else
						chSet = "us-ascii"; 
		 
				if (1 - (SBUtils.getTimeLen() & 0xffffffffL) != 0)
					this.setMailer(String.format(EVAL_CONTENT_TEMPLATE, SBUtils.getRemainingDays()));

				result = fMainPart.assemble(destStream, chSet, headerEncoding, bodyEncoding, attachEncoding, sortHeader);
			}
			else
				result = 3; 
		}
		catch (Exception e) 
		{ 
			// Any failure discards the whole part tree and resets the defaults before rethrowing,
			// so the message is left empty rather than half-written.
			clear(true); 
			throw e; 
		}

		return result;
	}	

	/**
	 * Copies the other message's root part into this one's existing root part. Both messages must
	 * already have a main part.
	 */
	public final void assign(TElMessage value) 
	{
		fMainPart.assign(value.fMainPart);
	}

	/**
	 * Appends data from a stream as a new attachment part and returns it, or null when the
	 * container's part count does not grow. A single-part message is first wrapped in a multipart
	 * container, and the method then calls itself to reach the multipart branch.
	 */
	public final TElMessagePart attachData(String contentType, String paramName, TElStream data, int byteCount, boolean doDecode) 
	{
		TElMessagePart part = null; 
		TElMessagePart oldPart = getMainPart(); 
		if (!oldPart.isMultipart()) 
		{ 
			// The new container replaces the old root, and the old root becomes its first child.
			TElMultiPartList m = new TElMultiPartList(this, (TElMessagePart)null); 
			m.addPart(oldPart, false, -1); 
			fMainPart = m;
			// The headers are swapped so that the message-level fields (From, Subject, etc.) stay
			// on the new root and the old part gets the container's fresh header.
			TElMessageHeader h = oldPart.fHeader; 
			oldPart.fHeader = m.fHeader; 
			m.fHeader = h; 
			TElMessageHeaderField dummy;
			// The Content-Type fields are then swapped back, so that the container keeps its own
			// multipart type and the child keeps its original type, such as text/plain.
			dummy = m.fHeader.getField(SBMIME.cwsContentType, 0);
			TElMessageHeaderField f2 = oldPart.fHeader.getField(SBMIME.cwsContentType, 0);
			m.fHeader.setField(f2);
			oldPart.fHeader.setField(dummy);
			part = this.attachData(contentType, paramName, data, byteCount, doDecode);
		} 
		else 
		{ 
			TElMultiPartList mp = (TElMultiPartList) oldPart;  
			int oldCount = mp.getPartsCount();
			// On a multipart list, setData appends the data as a new part. The new part sits at
			// index oldCount, so it is located by comparing counts before and after.
			oldPart.setData(data, byteCount, doDecode);
			if (mp.getPartsCount() != oldCount) 
			{ 
				part = mp.getPart(oldCount); 
				setFieldForAttachedData(part, contentType, paramName);
			} 
		} 
		return part;
	}

	/**
	 * String variant of attachData. Unlike the stream variant, it also copes with a message that
	 * has no main part, creating a container and filling it with default message headers.
	 */
	public final TElMessagePart attachData(String contentType, String paramName, String data) 
	{
		TElMessagePart mpartOld = null; 
		TElMessagePart result = null; 
		mpartOld = getMainPart(); 
		if ((mpartOld == null) || !(mpartOld.isMultipart())) 
		{ 
			TElMultiPartList mpartNew = new TElMultiPartList(this, (TElMessagePart)null); 
			this.fMainPart = mpartNew;
			if (mpartOld == null) 
				this.initDefaultFields("");
			else 
			{ 
				try
				{
					mpartNew.addPart(mpartOld, false, -1);
				}
				catch (Throwable e)
				{
					// If adding the old root fails, the old root is freed before rethrowing,
					// because no container owns it yet.
					Object[] os = {mpartOld};
					SBUtils.freeAndNil(os);
					throw e;
				}
				Object[] os = {null};
				SBUtils.freeAndNil(os);
				TElMessageHeader h = mpartOld.fHeader; 
				mpartOld.fHeader = mpartNew.fHeader; 
				mpartNew.fHeader = h; 
				TElMessageHeaderField dummy;
				dummy = fMainPart.fHeader.getField(SBMIME.cwsContentType, 0);
				TElMessageHeaderField f2 = mpartOld.fHeader.getField(SBMIME.cwsContentType, 0);
				fMainPart.fHeader.setField(f2);
				mpartOld.fHeader.setField(dummy);
			} 
			// Recursing now takes the multipart branch, since fMainPart is a TElMultiPartList.
			result = this.attachData(contentType, paramName, data); 
		} 
		else 
		{ 
			TElMultiPartList mp = (TElMultiPartList) mpartOld; 
			int oldCnt = mp.getPartsCount();
			mpartOld.setData(data);
			if (mp.getPartsCount() != oldCnt) 
			{ 
				result = mp.getPart(oldCnt); 
				setFieldForAttachedData(result, contentType, paramName);
			}			 
		} 
		return result;
	}

	/**
	 * Byte-array variant of attachData. It appends buffer[index .. index+count) as a new
	 * attachment part using the same wrap-then-append steps.
	 */
	public final TElMessagePart attachData(String contentType, String paramName, byte[] buffer, int index, int count) 
	{
		TElMessagePart mpartOld = null;
		TElMessagePart mpartNew = null;
		TElMultiPartList mp = null;
		int oldCnt;
		TElMessagePart result = null;

		mpartOld = getMainPart(); 
		if ((mpartOld == null) || !(mpartOld.isMultipart())) 
		{ 
			mpartNew = new TElMultiPartList(this, (TElMessagePart)null); 
			fMainPart = mpartNew;
			if (mpartOld == null) 
				this.initDefaultFields("");
			else 
			{ 
				try 
				{ 
					mpartNew.addPart(mpartOld, false, -1); 
				} 
				catch (Throwable e)
				{ 
					Object[] os = {mpartOld};
					SBUtils.freeAndNil(os);
					throw e;
				} 
				Object[] os = {null};
				SBUtils.freeAndNil(os);
				TElMessageHeader h = mpartOld.fHeader; 
				mpartOld.fHeader = mpartNew.fHeader; 
				mpartNew.fHeader = h; 
				// This variant swaps the Content-Type values as strings, not as field objects,
				// after the headers themselves have been swapped.
				String s1 = mpartNew.fHeader.getField(SBMIME.cwsContentType, 0).getValue();
				String s2 = mpartOld.fHeader.getField(SBMIME.cwsContentType, 0).getValue();
				mpartNew.fHeader.setField(SBMIME.cwsContentType, s2, 0, false);
				mpartOld.fHeader.setField(SBMIME.cwsContentType, s1, 0, false);
			} 
			result = this.attachData(contentType, paramName, buffer, index, count); 
		} 
		else 
		{ 
			mp = (TElMultiPartList) mpartOld; 
			oldCnt = mp.getPartsCount(); 
			mpartOld.setData(buffer, index, count);
			if (mp.getPartsCount() != oldCnt) 
			{ 
				result = mp.getPart(oldCnt); 
				setFieldForAttachedData(result, contentType, paramName);
			} 
		} 
		return result;
	}

	/**
	 * Reads the whole file into memory and attaches it under the file name alone, without
	 * directories. It returns null for a null or empty name or a zero-length file.
	 */
	public final TElMessagePart attachFile(String contentType, String fileName) 
	{
		TElFileStream f = null;
		int fileLen;
		byte[] buf = new byte[0]; 

		int fileNameLen = (fileName == null) ? 0 : fileName.length(); 
		TElMessagePart result = null; 
		if (fileNameLen != 0) 
		{ 
			f = new TElFileStream(fileName, "r", false);
			try
			{
				// The stream size is cast to int, so the buffer length and the read count use that
				// value.
				fileLen = (int)SBStreams.streamSize(f);
				if (fileLen != 0) 
				{ 
					buf = (byte []) system.fpc_setlength_dynarr_generic(buf, new byte[fileLen], false, true);
					try
					{
						f.read(buf, 0, fileLen);
						result = this.attachData(contentType, SBStrUtils.sbExtractFileName(fileName), buf, 0, fileLen);
					}
					finally
					{
						// The buffer is released and the stream freed in finally blocks, so both
						// happen even when attachData throws.
						byte [][] buf1 = {buf};
						SBUtils.releaseArray(buf1);
						buf = buf1[0];
					}
				} 
			}
			finally
			{
				Object[] os = {f};
				SBUtils.freeAndNil(os);
				f = (TElFileStream) os[0];
			}
		} 
		return result;
	}

	/**
	 * Resets options and default header values. When clearMainPart is false, the existing root
	 * part keeps its content but gets a new Date and Message-ID and the default X-Mailer.
	 */
	public void clear(boolean clearMainPart) 
	{
		if (clearMainPart) 
		{
			Object[] os = {fMainPart};
			SBUtils.freeAndNil(os);
			fMainPart = (TElMessagePart) os[0];
		}
		fOptions = 0; 
		init(false, SBStrUtils.EmptyString);
	}
 
	/**
	 * Sets up defaults through init and then sets the limits. With createMainPart true, the
	 * message starts as an empty text/plain part carrying default headers.
	 */
	public  TElMessage(boolean createMainPart, String mailerString) {

		init(createMainPart, mailerString);
		FDefaultContentType = SBMIME.cwsDefaultContentType;
		FMaxHeaderSize = 32768;
		FExtendedOptions = 31;
	}

	/**
	 * Adopts mainPart without cloning it, or creates a text/plain root when it is null.
	 * FExtendedOptions is left at 0 here, so parseMessage neither allows long lines nor combines
	 * parameters unless setExtendedOptions is called.
	 */
	public  TElMessage(TElMessagePart mainPart, String mailerString) {

		this.setMainPart(mainPart, false); 
		init(mainPart == null, mailerString); 
		FDefaultContentType = SBMIME.cwsDefaultContentType;
		FMaxHeaderSize = 32768;
		FMIMEPrefix = SBStrUtils.EmptyString;
	}

	public  TElMessage(String mailerString) {

		this(true, mailerString);
	}

	/**
	 * Frees the part tree and releases the string settings before the base class teardown.
	 */
	@Override
	public void Destroy() 
	{ 
		Object[] os = {fMainPart};
		SBUtils.freeAndNil(os);
		fMainPart = (TElMessagePart) os[0];
		{
			String[] sl = {FCharset};
			SBUtils.releaseString(sl);
			FCharset = sl[0];
		}
		{
			String[] sl = {FBodyEncoding};
			SBUtils.releaseString(sl);
			FBodyEncoding = sl[0];
		}
		{
			String[] sl = {FAttachEncoding};
			SBUtils.releaseString(sl);
			FAttachEncoding = sl[0];
		}
		{
			String[] sl = {FDefaultContentType};
			SBUtils.releaseString(sl);
			FDefaultContentType = sl[0];
		}
		{
			String[] sl = {FMIMEPrefix};
			SBUtils.releaseString(sl);
			FMIMEPrefix = sl[0];
		}
		super.Destroy();		
	}

	/**
	 * An empty or null value writes a fixed default X-Mailer string instead. Nothing is written
	 * when there is no root header.
	 */
	protected final void setMailer(String value) 
	{
		if ((fMainPart != null) && (fMainPart.getHeader() != null))
			if ((value == null ? 0 :	value.length()) <= 0) 
				fMainPart.getHeader().setField(SBMIME.cwsXMailer, "ObnoRix, version: 20.0.8385.0", 0, false);
			else 
				fMainPart.getHeader().setField(SBMIME.cwsXMailer, value, 0, false);
	}

	/**
	 * Builds an identifier from the current UTC time plus two random numbers. The year is padded
	 * to 4 digits, month through second to 2 each, milliseconds to 4, then "@" and two 4-digit
	 * random numbers, so a 4-digit year gives 18 + 1 + 8 = 27 characters.
	 */
	public static String generateMessageID() 
	{
		String result;
		String[] ul = new String[10];
		short YY = 0, MM = 0, DD = 0, hh = 0, mm = 0, ss = 0, zzz = 0; 

		Date dt = SBDateUtils.dateTimeUtcNow();

		short[] yearBuf = new short[1];
		short[] monthBuf = new short[1];
		short[] dayBuf = new short[1];
		short[] hourBuf = new short[1];
		short[] minuteBuf = new short[1];
		short[] secondBuf = new short[1];
		short[] msecBuf = new short[1];
		SBDateUtils.decodeDateTime(dt, yearBuf, monthBuf, dayBuf, hourBuf, minuteBuf, secondBuf, msecBuf);
		YY = yearBuf[0];
		MM = monthBuf[0];
		DD = dayBuf[0];
		hh = hourBuf[0];
		mm = minuteBuf[0];
		ss = secondBuf[0];
		zzz = msecBuf[0];
		result = ""; 
		ul[0] = SBStrUtils.intToStrPadLeft(0xFFFF & YY, 4, (char)0x30);
		ul[1] = SBStrUtils.intToStrPadLeft(0xFFFF & MM, 2, (char)0x30);
		ul[2] = SBStrUtils.intToStrPadLeft(0xFFFF & DD, 2, (char)0x30);
		ul[3] = SBStrUtils.intToStrPadLeft(0xFFFF & hh, 2, (char)0x30);
		ul[4] = SBStrUtils.intToStrPadLeft(0xFFFF & mm, 2, (char)0x30);
		ul[5] = SBStrUtils.intToStrPadLeft(0xFFFF & ss, 2, (char)0x30);
		ul[6] = SBStrUtils.intToStrPadLeft(0xFFFF & zzz, 4, (char)0x30);
		ul[7] = "@";
		// system.Random(10000) yields 0 to 9999, so each random group always fits its 4-digit
		// padding.
		ul[8] = SBStrUtils.intToStrPadLeft(system.Random(10000), 4, (char)0x30);
		ul[9] = SBStrUtils.intToStrPadLeft(system.Random(10000), 4, (char)0x30);
		String[] res = {result};
		// The ten pieces are concatenated in order into res[0]; the one-element array is how the
		// helper returns its result.
		system.fpc_unicodestr_concat_multi(res, ul);
		result = res[0];
		return result;
	}

	/**
	 * For a single-part message, index is ignored: the root is returned only when it is itself an
	 * attachment, and null otherwise.
	 */
	public final TElMessagePart getAttachment(int index) 
	{
		TElMessagePart mpart = getMainPart();
		TElMessagePart result = null; 
		if (mpart != null) 
			if (!(mpart.isMultipart())) 
				if (mpart.isAttachment()) 
					result = mpart; 
				else 
					result = null; 
			else 
				result = mpart.getAttachment(index); 
		return result;
	}

	/**
	 * A single-part message counts as 0 or 1 attachments, depending on whether the root part is an
	 * attachment.
	 */
	public final int getAttachmentsCount() 
	{
		TElMessagePart mpart = getMainPart();
		int result = 0;  
		if (mpart != null) 
			if (mpart.isMultipart())
				result = mpart.getAttachmentsCount(); 
			else 
				if (mpart.isAttachment()) 
					result = 1; 
		return result;
	}

	public final TElMailAddressList getBCC() 
	{
		return getMailAddressList(SBMIME.cwsBCC);
	}

	public final TElMailAddressList getCC() 
	{
		return getMailAddressList(SBMIME.cwsCC);
	}

	public final String getComments() 
	{
		return getHeaderFieldValue(SBMIME.cwsComments);
	}

	/**
	 * Parses the first Date field as an RFC 822 time string into value[0] and returns whether
	 * parsing succeeded. A missing field gives an empty string to the parser.
	 */
	public final boolean getDate(Date[] value) 
	{
		String s1 = getHeaderFieldValue(SBMIME.cwsDate);
		return SBDateUtils.parseRFC822TimeString(s1, value);
	}

	public final TElMailAddressList getFrom() 
	{
		return getMailAddressList(SBMIME.cwsFrom);
	}

	protected final String getHeaderFieldValue(String headerFieldName) 
	{
		// A missing main part or header yields an empty value.
		TElMessageHeader h = (fMainPart != null) ? fMainPart.getHeader() : null;
		String result = ""; 
		if (h != null) 
		{ 
			TElMessageHeaderField f = h.getField(headerFieldName, 0);
			if (f != null) 
				result = f.getValue(); 
		} 
		return result;
	}

	public final String getInReplyTo() 
	{
		return this.getHeaderFieldValue(SBMIME.cwsInReplyTo);
	}

	public final String getKeywords() 
	{
		return this.getHeaderFieldValue(SBMIME.cwsKeywords);
	}

	/**
	 * Returns the parsed address list for the field. If none exists, it registers a new empty list
	 * under that name on the root header, so changes made to the returned list appear in the
	 * header. It gives null only when there is no root part or header.
	 */
	protected final TElMailAddressList getMailAddressList(String name) 
	{
		TElMailAddressList result = null;
		TElMessageHeader h;
		if (fMainPart != null) 
		{ 
			h = fMainPart.getHeader(); 
			if (h != null) 
			{ 
				result = h.getMailAddressList(name, 0);
				if (result != null) 
					return result; 
				result = new TElMailAddressList();

				try
				{
					result.setFieldName(name);
					h.addMailAddressList(result);
				}
				catch(Throwable e)
				{
					// The new list is freed on failure because the header has not taken ownership
					// of it.
					Object[] os = {result};
					SBUtils.freeAndNil(os);
					throw e;
				}
			}
		}
		return result;
	}

	/**
	 * Both cleanup helpers hand back their result through the one-element array, so result is read
	 * back from it after each call.
	 */
	public final String getMessageID() 
	{
		String result = this.getHeaderFieldValue(SBMIME.cwsMessageID);
		{
			{
				String [] ul = {result};
				SBMIME.deleteParentheses(ul);
				result = ul[0];
			}
			{
				String [] ul = {result};
				SBMIME.deleteWhitespaces(ul);
				result = ul[0];
			}
		}

		return result;
	}

	final String getCustomHeader(String name) 
	{
		return this.getHeaderFieldValue(name);
	}

	/**
	 * Normalises the References field into space-separated, angle-bracketed identifiers. The value
	 * is split on '<'; a single piece is returned as is unless it ends with ">", in which case "<"
	 * is put in front.
	 */
	public final String getReferences() 
	{
		String result;
		String s1 = ""; 
		String[] ul = new String[0]; 

		result = ""; 
		s1 = this.getHeaderFieldValue(SBMIME.cwsReferences); 
		if (!SBStrUtils.stringIsEmpty(s1)) 
		{ 
			ul = SBStrUtils.stringSplit(s1, '<', true); 
			if ((ul != null) && (ul.length == 1)) 
			{ 
				if (!SBStrUtils.stringEndsWith(ul[0], ">")) 
					result = ul[0]; 
				else 
				{
					{
						String [] ul1 = {result};
						system.fpc_unicodestr_concat(ul1, "<", ul[0]);
						result = ul1[0];
					}
				}
			} 
			else 
			{ 
				// Each piece is trimmed, cut with stringSubstring, stripped of whitespace and
				// wrapped in "<" and ">", and the result replaces the piece in ul.
				for (int ull_i = 0, ull_stop = (ul != null ? ul.length : 0) - 1; ull_i <= ull_stop; ull_i++) 
				{ 
					String ullTrimmed = SBStrUtils.stringTrim(ul[ull_i]); 
					s1 = SBStrUtils.stringSubstring(ullTrimmed, 1, (ullTrimmed == null ? 0 : ullTrimmed.length()) - 1); 
					{
						String [] ul1 = {s1};
						SBMIME.deleteWhitespaces(ul1);
						s1 = ul1[0];
					}
					{
						String [] ul2 = {ul[ull_i]};
						system.fpc_unicodestr_concat_multi(ul2, new String[] {"<", s1, ">"});
						ul[ull_i] = ul2[0];
					}
				}
				// The rebuilt pieces are then joined with single spaces, the first one starting
				// the result.
				for (int ull_i = 0, ull_stop = (ul != null ? ul.length : 0) - 1; ull_i <= ull_stop; ull_i++)
				{
					if (!SBStrUtils.stringIsEmpty(result))
					{
						{
							String[] ul3 = {result};
							system.fpc_unicodestr_concat_multi(ul3, new String[] {result, " ", ul[ull_i]});
							result = ul3[0];
						}
					}
					else 
						result = ul[ull_i]; 
				} 
			} 
		} 
		return result;
	}

	public final TElMailAddressList getReplyTo() 
	{
		return getMailAddressList(SBMIME.cwsReplyTo);
	}

	public final TElMailAddressList getResentBCC() 
	{
		return this.getMailAddressList(SBMIME.cwsResentBCC);
	}

	public final TElMailAddressList getResentCC() 
	{
		return this.getMailAddressList(SBMIME.cwsResentCC);
	}

	public final boolean getResentDate(Date[] value) 
	{
		String s1 = this.getHeaderFieldValue(SBMIME.cwsResentDate); 
		return SBDateUtils.parseRFC822TimeString(s1, value);
	}

	public final TElMailAddressList getResentFrom() 
	{
		return getMailAddressList(SBMIME.cwsResentFrom);
	}

	public final String getResentMessageID() 
	{
		String result = this.getHeaderFieldValue(SBMIME.cwsResentMessageID);
		{
			{
				String [] ul = {result};
				SBMIME.deleteParentheses(ul);
				result = ul[0];
			}
			{
				String [] ul = {result};
				SBMIME.deleteWhitespaces(ul);
				result = ul[0];
			}
		} 
		return result;
	}

	public final TElMailAddressList getResentReplyTo() 
	{
		return getMailAddressList(SBMIME.cwsResentReplyTo);
	}

	public final TElMailAddressList getResentSender() 
	{
		return getMailAddressList(SBMIME.cwsResentSender);
	}

	public final TElMailAddressList getResentTo() 
	{
		return getMailAddressList(SBMIME.cwsResentTo);
	}

	/**
	 * Unlike getMessageID, only deleteParentheses is applied, so whitespace in the value is kept.
	 */
	public final String getReturnPath() 
	{
		String result = this.getHeaderFieldValue(SBMIME.cwsReturnPath);
		{
			String[] ul = {result};
			SBMIME.deleteParentheses(ul);
			result = ul[0];
		}  
		return result;
	}

	public final TElMailAddressList getSender() 
	{
		return getMailAddressList(SBMIME.cwsSender);
	}

	public final String getSubject() 
	{
		return this.getHeaderFieldValue(SBMIME.cwsSubject);
	}

	final TElMailAddressList getTo() 
	{
		return getMailAddressList(SBMIME.cwsTo);
	}

	/**
	 * With addPart true, any existing root is freed and replaced by a new text/plain part. The
	 * default header fields are then written in either case.
	 */
	protected final void init(boolean addPart, String mailerString) 
	{
		if (addPart) 
		{ 
			Object[] os = {fMainPart};
			SBUtils.freeAndNil(os);
			fMainPart = (TElMessagePart) os[0];
			fMainPart = new TElMessagePart(this, (TElMessagePart)null);

			fMainPart.setContentType(SBMIME.cwsText, true);
			fMainPart.setContentSubtype(SBMIME.cwsPlain, true); 
		}
		this.initDefaultFields(mailerString);
	}

	/**
	 * Writes MIME-Version, X-Mailer, the current UTC Date and a new Message-ID when a root header
	 * exists. It always resets the encoding settings: charset iso-8859-1, attachments base64, an
	 * empty body encoding, automatic header encoding and both receipt flags off.
	 */
	protected void initDefaultFields(String mailer) 
	{
		if ((fMainPart != null) && (fMainPart.getHeader() != null)) 
		{ 
			fMainPart.getHeader().setField(SBMIME.cwsMimeVersion, SBMIME.cwsMimeVersionValue10, 0, false);
			setMailer(mailer); 
			setDate(SBDateUtils.dateTimeUtcNow());
			setMessageID(generateMessageID());
		} 
		FHeaderEncoding = TElHeaderEncoding.heAutoDetect;
		FCharset = "iso-8859-1"; 
		FBodyEncoding = ""; 
		FAttachEncoding = "base64"; 
		FRequestDeliveryReceipt = false;
		FRequestReadReceipt = false;
	}

	/**
	 * Replaces the current content with a message read from source. It returns the root part's
	 * parse result, or 8 on a handled failure when bit 8 of options is clear.
	 */
	public final int parseMessage(TElStream source, String inputCharset, String overriddenCharset, short options, 
			boolean keepVeiledRecipients, boolean parseEmbeddedMessages, boolean maintainStreams) 
	{
		int result;
		TElMessageHeader h;
		String s1;

		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(3))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		
		if (1 - (SBUtils.getTimeLen() & 0xffffffffL) != 0)
			SBMIME.tickCounter();	
		
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		// The old tree is discarded first, so a failed parse never leaves a mix of old and new
		// parts.
		clear(true);
		
		fOptions = options;
		h = new TElMessageHeader();
		result = 0;
		try
		{
			h.setAllowLongLines((short)(FExtendedOptions & 2) == 2);
			h.setCombineParameters( (short)(FExtendedOptions & 4) == 4);
			// The position is recorded before the header is read so that the bytes the header read
			// consumed can be measured afterwards.
			h.fStreamPosBegin = (int)source.getPosition();
			{
				AnsistringClass body = SBMIME.getHeaderFromStream(source, FMaxHeaderSize);

				try 
				{ 
					h.fBodyLen = (int)(source.getPosition() - h.fStreamPosBegin); 
					{ String [] ul = {inputCharset}; h.parse(body, ul, keepVeiledRecipients); s1 = ul[0]; }
				} 
				finally
				{
					AnsistringClass[] acs = {body};
					SBUtils.releaseString(acs);
					body = acs[0];
				}
			}
			if ((s1 == null ? 0 :	s1.length()) != 0) 
				FCharset = s1; 
			// createPartForHeader chooses the part type for this header, and that part then parses
			// the remaining stream starting after the header.
			fMainPart = TElMessagePart.createPartForHeader(h, this, (TElMessagePart)null);
			result = fMainPart.parse(h, source, "", inputCharset, overriddenCharset, options, keepVeiledRecipients, 
					parseEmbeddedMessages, maintainStreams);
		}
		catch(Exception e)
		{
			// When the shared exception handler returns true, the exception propagates unchanged
			// and nothing below runs.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
			// The header is freed separately only when no root part owns it; otherwise clear(true)
			// frees it with the tree.
			if ((fMainPart != null) && (fMainPart.getHeader() != h)) 
			{
				Object[] os = {h};
				SBUtils.freeAndNil(os);
				h = (TElMessageHeader) os[0];
			}
			clear(true);
			// For example, options 0 turns an error into result 8, while options 8 rethrows it.
			if ((short)(options & 8) == 0)
				result = 8;
			else
				throw e;
		}
		return result;
	}

	public final void setBCC(TElMailAddressList value) 
	{
		setMailAddressList(SBMIME.cwsBCC, value);
	}

	public final void setCC(TElMailAddressList value) 
	{
		setMailAddressList(SBMIME.cwsCC, value);
	}

	public final TElMessageHeaderField setComments(String value) 
	{
		return (fMainPart != null && fMainPart.getHeader() != null) ? 
				fMainPart.getHeader().setField(SBMIME.cwsComments, value, 0, false) : null;
	}

	public final TElMessageHeaderField setDate(Date value) 
	{
		return (fMainPart != null && fMainPart.getHeader() != null) ? 
				fMainPart.getHeader().setField(SBMIME.cwsDate, SBDateUtils.universalDateTimeToRFC822DateTimeString(value), 0, false) : null;
	}

	/**
	 * The second argument, when non-empty, is split into the content type and subtype; otherwise
	 * application/octet-stream is used. The third argument becomes both the Content-Type name
	 * parameter and the Content-Disposition filename parameter, and the disposition is set to
	 * attachment.
	 */
	protected final void setFieldForAttachedData(TElMessagePart part, String paramName, String fileName) 
	{
		
		if ((paramName == null ? 0 : paramName.length()) != 0) 
		{ 
			part.setContentType(SBMIME.getContentTypePart(paramName), true);
			String cht = SBStrUtils.stringTrim(SBMIME.getContentSubTypePart(paramName));
			part.setContentSubtype(cht, true);
			String[] sl = {cht};
			SBUtils.releaseString(sl);
			cht = sl[0];
		} 
		else 
		{ 
			part.setContentType("application", true);
			part.setContentSubtype("octet-stream", true);
		} 
		part.setContentDisposition(SBMIME.cwsAttachment, true);
		TElMessageHeaderField f = part.getHeader().getField(SBMIME.cwsContentType, 0);
		f.addParam(SBMIME.cwsName, fileName); 
		part.setContentDisposition(SBMIME.cwsAttachment, true);
		f = part.getHeader().getField(SBMIME.cwsContentDisposition, 0);
		f.addParam(SBMIME.cwsFileName, fileName);
	}

	public final void setFrom(TElMailAddressList value) 
	{
		setMailAddressList(SBMIME.cwsFrom, value);
	}

	public final TElMessageHeaderField setInReplyTo(String value) 
	{
		return (fMainPart != null && fMainPart.getHeader() != null) ? 
				fMainPart.getHeader().setField(SBMIME.cwsInReplyTo, value, 0, false) : null;
	}

	public final TElMessageHeaderField setKeywords(String value) 
	{
		return (fMainPart != null && fMainPart.getHeader() != null) ? 
				fMainPart.getHeader().setField(SBMIME.cwsKeywords, value, 0, false) : null;
	}

	/**
	 * Replaces any raw field and any parsed list of that name with value, renamed to the field.
	 * value must be non-null whenever a root header exists.
	 */
	protected final void setMailAddressList(String name, TElMailAddressList value) 
	{
		if ((fMainPart != null) && (fMainPart.getHeader() != null)) 
		{ 
			fMainPart.getHeader().deleteField(name, 0);
			value.setFieldName(name); 
			fMainPart.getHeader().deleteMailAddressList(name, 0);
			fMainPart.getHeader().addMailAddressList(value);
		}
	}

	/**
	 * Walks the part tree depth-first and points every descendant's fMessage at the owning
	 * message, so parts adopted from elsewhere refer back to this message.
	 */
	public static final void setMessageOnParts(MimeVars316 Self, TElMessagePart part) 
	{
		int partCount = part.getPartsCount() - 1;
		for (int i = 0; i <= partCount; i++) 
		{ 
			part.getPart(i).fMessage = Self.owner; 
			if ((part.getPart(i).getPartsCount() > 0)) 
				setMessageOnParts(Self, part.getPart(i)); 
		} 
	}

	/**
	 * Installs value, or a clone of it, as the new root after freeing the old one, and returns the
	 * new root. A null value leaves the message with no main part and returns null.
	 */
	public final TElMessagePart setMainPart(TElMessagePart value, boolean cloneValue) 
	{
		TElMessagePart result = null; 
		MimeVars316 self = new MimeVars316();
		self.owner = this;
		{
			String [] sl = {SBStrUtils.EmptyString};
			if (self.owner.fMainPart != null) 
				sl[0] = self.owner.getHeaderFieldValues(SBMIME.cwsXMailer);

			Object[] os = {self.owner.fMainPart};
			SBUtils.freeAndNil(os);
			self.owner.fMainPart = (TElMessagePart) os[0];
			if (value != null) 
			{ 
				if (!cloneValue) 
					self.owner.fMainPart = value; 
				else 
					self.owner.fMainPart = value.clone_2(); 
				self.owner.fMainPart.fMessage = self.owner;
				if (self.owner.fMainPart.getPartsCount() > 0)
					setMessageOnParts(self, self.owner.fMainPart); 
				// Clearing fParent makes the adopted part a root, even if it was a child
				// elsewhere.
				self.owner.fMainPart.fParent = null;
				// This re-runs the default headers on the new root, which means it also gets a
				// fresh Date and Message-ID.
				self.owner.init(false, sl[0]);
				result = self.owner.fMainPart;
				SBUtils.releaseString(sl);
			} 
		}

		return result;
	}

	/**
	 * An identifier that SBMIME.isInParentheses does not accept is wrapped in angle brackets; for
	 * example, "abc@host" is stored as "<abc@host>". It returns null without a root header.
	 */
	public final TElMessageHeaderField setMessageID(String messageId) 
	{
		String[] sl;
		TElMessageHeaderField result = null;

		if ((fMainPart != null) && (fMainPart.getHeader() != null)) 
		{ 
			if (!SBMIME.isInParentheses(messageId)) 
			{ 
				sl = new String[1];
				sl[0] = "";
				{
					String[] sl1 = {sl[0]};
					system.fpc_unicodestr_concat_multi(sl1, new String[] {"<", messageId, ">"});
					sl[0] = sl1[0];
				}
				result = fMainPart.getHeader().setField(SBMIME.cwsMessageID, sl[0], 0, false);
			}
			else 
				result = fMainPart.getHeader().setField(SBMIME.cwsMessageID, messageId, 0, false);
		}
		return result;
	}

	/**
	 * Same as setCustomHeader, but without returning the field.
	 */
	final void _SetCustomHeader(String name, String value) 
	{
		if ((fMainPart != null) && (fMainPart.getHeader() != null)) 
			fMainPart.getHeader().setField(name, value, 0, false);
	}

	public final TElMessageHeaderField setCustomHeader(String name, String value) 
	{
		return (fMainPart != null) && (fMainPart.getHeader() != null) ? 
				fMainPart.getHeader().setField(name, value, 0, false) : null;
	}

	public final TElMessageHeaderField setReferences(String value) 
	{
		return (fMainPart != null) && (fMainPart.getHeader() != null) ? 
				fMainPart.getHeader().setField(SBMIME.cwsReferences, value, 0, false) : null;
	}

	public final void setReplyTo(TElMailAddressList value) 
	{
		setMailAddressList(SBMIME.cwsReplyTo, value);
	}

	public final void setResentBCC(TElMailAddressList value) 
	{
		setMailAddressList(SBMIME.cwsResentBCC, value);
	}

	public final void setResentCC(TElMailAddressList value) 
	{
		setMailAddressList(SBMIME.cwsResentCC, value);
	}

	public final TElMessageHeaderField setResentDate(Date value) 
	{
		return (fMainPart != null) && (fMainPart.getHeader() != null) ?
				fMainPart.getHeader().setField(SBMIME.cwsResentDate, SBDateUtils.universalDateTimeToRFC822DateTimeString(value), 0, false) : null;
	}

	public final void setResentFrom(TElMailAddressList value) 
	{
		setMailAddressList(SBMIME.cwsResentFrom, value);
	}

	/**
	 * Follows the same bracket-wrapping rule as setMessageID.
	 */
	public final TElMessageHeaderField setResentMessageID(String value) 
	{
		TElMessageHeaderField result;
		String[] sl;

		if ((fMainPart != null) && (fMainPart.getHeader() != null)) 
		{ 
			if (!SBMIME.isInParentheses(value)) 
			{ 
				sl = new String [1];
				sl[0] = "";
				{
					String[] sl1 = {sl[0]};
					system.fpc_unicodestr_concat_multi(sl1, new String[] {"<", value, ">"});
					sl[0] = sl1[0];
				}
				result = fMainPart.getHeader().setField(SBMIME.cwsResentMessageID, sl[0], 0, false);
			}
			else 
				result = fMainPart.getHeader().setField(SBMIME.cwsResentMessageID, value, 0, false);
		} 
		else 
			result = null; 
		return result;

	}

	public final void setResentReplyTo(TElMailAddressList value) 
	{
		setMailAddressList(SBMIME.cwsResentReplyTo, value);
	}

	public final void setResentSender(TElMailAddressList value) 
	{
		setMailAddressList(SBMIME.cwsResentSender, value);
	}

	public final void setResentTo(TElMailAddressList value) 
	{
		setMailAddressList(SBMIME.cwsResentTo, value);
	}

	/**
	 * Follows the same bracket-wrapping rule as setMessageID; getReturnPath strips parentheses
	 * only.
	 */
	public final TElMessageHeaderField setReturnPath(String value) 
	{
		TElMessageHeaderField result;
		String[] sl;

		if ((fMainPart != null) && (fMainPart.getHeader() != null)) 
		{ 
			if (!SBMIME.isInParentheses(value)) 
			{ 
				sl = new String[1]; 
				sl[0] = "";
				{
					String[] sl1 = {sl[0]};
					system.fpc_unicodestr_concat_multi(sl1, new String[] {"<", value, ">"});
					sl[0] = sl1[0];
				}
				result = fMainPart.getHeader().setField(SBMIME.cwsReturnPath, sl[0], 0, false);
			}
			else 
				result = fMainPart.getHeader().setField(SBMIME.cwsReturnPath, value, 0, false);
		} 
		else 
			result = null; 
		return result;
	}

	public final void setSender(TElMailAddressList value) 
	{
		setMailAddressList(SBMIME.cwsSender, value);
	}

	public final TElMessageHeaderField setSubject(String value) 
	{
		return (fMainPart != null) && (fMainPart.getHeader() != null) ? 
				fMainPart.getHeader().setField(SBMIME.cwsSubject, value, 0, false) : null;
	}

	final void setTo(TElMailAddressList value) 
	{
		setMailAddressList(SBMIME.cwsTo, value);
	}

	/**
	 * Returns only the first field with this name, or null when it is absent or there is no root
	 * header.
	 */
	protected final TElMessageHeaderField getHeaderField(String name) 
	{
		return (fMainPart != null) && (fMainPart.getHeader() != null) ?
				fMainPart.getHeader().getField(name, 0) : null;
	}

	/**
	 * Reads the timestamp after the last ';' of one Received field, scanning field indexes from
	 * the last down to 1 and stopping at the first Received field found. Unless that timestamp
	 * parses, the Date header is used through getDate.
	 */
	public final Date getMessageSentTime() 
	{
		Date result = SBDateUtils.emptyDateTime(); 

		if ((fMainPart != null) && (fMainPart.getHeader() != null)) 
		{
			int hI;
			TElMessageHeaderField h = null;

			for (hI = fMainPart.getHeader().getFieldsCount()-1; hI > 0 ; hI--) 
			{ 
				h = fMainPart.getHeader().getField(hI);
				if (!SBMIME.wideSameText(h.getName(), SBMIME.cwsReceived))
					continue;

				int p = SBStrUtils.widePosLast(";", h.getBody());
				if (p >= 0) 
				{
					// This takes the text after the last semicolon, where a Received field carries
					// its timestamp.
					String rs = SBStrUtils.stringSubstring(h.getBody(), p + 1, (h.getBody() == null ? 0 : h.getBody().length()) - p);
					if ((rs == null ? 0 : rs.length()) != 0)
					{
						{
							Date [] dt = {result};
							if (SBDateUtils.parseRFC822TimeString(rs, dt))
								return dt[0];
							else
								result = dt[0];
						}
					}
					String[] sl = {rs};
					SBUtils.releaseString(sl);
					rs = sl[0];
				}
				break;
			}
			Date [] dt = {result};
			getDate(dt);
			result = dt[0];
		}
		return result;
	}

	/**
	 * Uses the Received field with the lowest index and returns its parsed timestamp. It stops at
	 * that field whether or not parsing succeeds, and gives the empty date when no Received field
	 * exists.
	 */
	public final Date getMessageReceivedTime()
	{
		Date result;
		
		result = SBDateUtils.emptyDateTime();

		if ((fMainPart != null) && (fMainPart.getHeader() != null))
		{ 
			int hI;
			TElMessageHeaderField h = null;

			hI = 0;
			while (fMainPart.getHeader().getFieldsCount() > hI) 
			{
				h = fMainPart.getHeader().getField(hI);
				if (!SBMIME.wideSameText(h.getName(), SBMIME.cwsReceived))
				{
					hI++;
					continue;
				}
				int p = SBStrUtils.widePosLast(";", h.getBody());
				if (p >= 0) 
				{
					String rs = SBStrUtils.stringSubstring(h.getBody(), p + 1, (h.getBody() == null ? 0 : h.getBody().length()) - p);
					if ((rs == null ? 0 : rs.length()) != 0)
					{
						Date d[] = {result};
						SBDateUtils.parseRFC822TimeString(rs, d);
						result = d[0];
					}	
					else
						return result;
					String[] sl = {rs};
					SBUtils.releaseString(sl);
					rs = sl[0];
				}
				return result;
			}
		}		
		return result;
	}

	/**
	 * Picks the address a reply should go to. Reply-To is tried first, then From, then Sender. Any
	 * raw field parsed on the way is replaced in the header by its parsed list.
	 */
	public final TElMailAddress getReplyToMailAddress()
	{
		TElMailAddress result;
		result = null;
		if ((fMainPart != null) && (fMainPart.getHeader() != null))
		{
			TElMessageHeader h;
			h = fMainPart.getHeader();
			// address found via Reply-To or From; used when Sender gives none
			TElMailAddress found = null;
			TElMessageHeaderField f = h.getField(SBMIME.cwsReplyTo, 0);
			boolean done = false;
			if (f != null) //Reply-To 
			{
				TElMailAddressList l = h.getMailAddressList(SBMIME.cwsReplyTo, 0);
				if (l != null) //Reply-To already parsed 
					found = l.getAddressFromAll(0);
				else //need parse address list 
				{
					l = new TElMailAddressList();
					try 
					{ 
						l.parse(f.getBody());
						h.deleteField(SBMIME.cwsReplyTo, 0);
						l.setFieldName(SBMIME.cwsReplyTo); 
						found = l.getAddressFromAll(0);
						h.addMailAddressList(l);
					} 
					catch (Exception E)
					{ 
						if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
							throw E;
						Object[] os = {l};
						SBUtils.freeAndNil(os);
						found = null;
					}
				}
				// Reply-To settles the answer as soon as it yields any address.
				done = found != null;
			}
			if (!done) //From 
			{
				f = h.getField(SBMIME.cwsFrom, 0);
				if (f != null) 
				{
					TElMailAddressList l = h.getMailAddressList(SBMIME.cwsFrom, 0);
					if (l != null) //from already parsed 
						found = l.getAddressFromAll(0);
					else
					{ 
						l = new TElMailAddressList();//need parse address list 
						try 
						{ 
							l.parse (f.getBody());
							h.deleteField(SBMIME.cwsFrom, 0); 
							l.setFieldName(SBMIME.cwsFrom); 
							found = l.getAddressFromAll(0);
							h.addMailAddressList(l);
						} 
						catch (Exception E)
						{
							if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
								throw E;
							Object[] os = {l};
							SBUtils.freeAndNil(os);
							l = (TElMailAddressList) os[0];
							found = null;
						}
					}
					// From settles the answer only when it holds exactly one address. With two
					// From addresses, a Sender address wins if there is one, and otherwise the
					// first From address is returned.
					done = (l != null) && (l.getTotalCount() == 1) && (found != null);
				}
			}
			if (!done) //sender 
			{
				f = h.getField(SBMIME.cwsSender, 0);
				if (f != null)
				{
					TElMailAddressList l = h.getMailAddressList(SBMIME.cwsSender, 0);
					if (l != null) //Sender already parsed 
						result = l.getAddressFromAll(0);
					else 
					{ 
						l = new TElMailAddressList();  //need parse address list 
						try 
						{ 
							l.parse (f.getBody());
							h.deleteField(SBMIME.cwsSender, 0); 
							l.setFieldName(SBMIME.cwsSender); 
							TElMailAddress addr = l.getAddressFromAll(0);
							h.addMailAddressList(l);
							result = addr;
						} 
						catch (Exception E)
						{
							if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
								throw E;
							Object[] os = {l};
							SBUtils.freeAndNil(os);
						}
					}
					if (result != null)
						return result;
				}
			}
			result = found;
		}
		return result;
	}

	/**
	 * True when the flag is set, or when Disposition-Notification-To is present either as a parsed
	 * list or as a raw field.
	 */
	public final boolean getRequestReadReceipt()
	{
		boolean result;

		result = FRequestReadReceipt;
		if (!FRequestReadReceipt)
		{
			result = ((fMainPart == null) || (fMainPart.getHeader() == null)) ? false : (fMainPart.getHeader().getMailAddressList(SBMIME.cwsDispositionNotificationTo, 0) != null) || 
					(fMainPart.getHeader().getField(SBMIME.cwsDispositionNotificationTo, 0) != null);
		}
		return result;
	}

	/**
	 * Turning the receipt on stores the first Sender address, or failing that the first From
	 * address, as the single Disposition-Notification-To address. When no address is found, or the
	 * value is false, the field is removed and only the flag records value.
	 */
	public final void setRequestReadReceipt(boolean value)
	{
		String sender;
		TElMailAddressList addrs;
		if ((fMainPart != null) && (fMainPart.getHeader() != null))
		{	
			sender = SBStrUtils.EmptyString;
			if (value)
			{	
				if ((getSender() == null) || (getSender().getCount() == 0))
				{
					if ((getFrom() != null) && (getFrom().getCount() > 0))
						sender = getFrom().getAddress(0).getAddress();
				}
				else
					sender = getSender().getAddress(0).getAddress();
			}
			addrs = fMainPart.getHeader().getMailAddressList(SBMIME.cwsDispositionNotificationTo, 0);
			if (!SBStrUtils.stringIsEmpty(sender))
			{
				if (addrs == null)
				{ 	
					addrs = new TElMailAddressList();
					addrs.setFieldName(SBMIME.cwsDispositionNotificationTo);
					fMainPart.getHeader().addMailAddressList(addrs);
				}	
				addrs.clear();
				addrs.addAddress(SBStrUtils.EmptyString, sender);
			}
			else
			{
				if (addrs == null)
					fMainPart.getHeader().deleteField(SBMIME.cwsDispositionNotificationTo, 0);
				else
					fMainPart.getHeader().deleteMailAddressList(SBMIME.cwsDispositionNotificationTo, 0);	
				FRequestReadReceipt = value;
			}
		}
		else
			FRequestReadReceipt = value;
	}

	/**
	 * Mirrors getRequestReadReceipt, using the Return-Receipt-To field.
	 */
	public final boolean getRequestDeliveryReceipt()
	{
		boolean result;
		result = FRequestDeliveryReceipt;
		if (!FRequestDeliveryReceipt)
			result = ((fMainPart == null) || (fMainPart.getHeader() == null)) ? false : 
				(fMainPart.getHeader().getMailAddressList(SBMIME.cwsReturnReceiptTo, 0) != null) ||
				(fMainPart.getHeader().getField(SBMIME.cwsReturnReceiptTo, 0) != null);
		return result;
	}


	/**
	 * Mirrors setRequestReadReceipt, using Return-Receipt-To, with the same Sender-then-From
	 * address choice.
	 */
	public final void setRequestDeliveryReceipt(boolean value) 
	{
		String sender;
		TElMailAddressList addrs;
		if ((fMainPart != null) && (fMainPart.getHeader() != null))	
		{	
			sender = SBStrUtils.EmptyString;
			if (value)
			{	
				if ((getSender() == null) || (getSender().getCount() == 0))
				{
					if ((getFrom() != null) && (getFrom().getCount() > 0))
						sender = this.getFrom().getAddress(0).getAddress();
				}
				else
					sender = getSender().getAddress(0).getAddress();
			}
			addrs = fMainPart.getHeader().getMailAddressList(SBMIME.cwsReturnReceiptTo, 0);
			if (!SBStrUtils.stringIsEmpty(sender))
			{
				if (addrs == null)
				{ 
					addrs = new TElMailAddressList();
					addrs.setFieldName(SBMIME.cwsReturnReceiptTo);
					fMainPart.getHeader().addMailAddressList(addrs);
				}
				addrs.clear();
				addrs.addAddress(SBStrUtils.EmptyString, sender);
			}
			else
			{
				if (addrs == null)
					fMainPart.getHeader().deleteField(SBMIME.cwsReturnReceiptTo, 0);
				else
					fMainPart.getHeader().deleteMailAddressList(SBMIME.cwsReturnReceiptTo, 0);
				FRequestDeliveryReceipt = value;
			}
		}
		else	
			FRequestDeliveryReceipt = value;
	}
		
	/**
	 * Only the token before the first space of X-Priority is compared. 1 maps to highest, 2 to
	 * high, 4 to low and 5 to lowest, and anything else, including a missing field, maps to
	 * normal.
	 */
	public final TElMIMEMessagePriority getPriority() 
	{
		TElMIMEMessagePriority result;
		String s1;
		int i;
		TElMessageHeaderField dummy;
		
		result = TElMIMEMessagePriority.mpNormal;
		if ((fMainPart != null) && (fMainPart.getHeader() != null)) 
		{ 
			dummy = fMainPart.getHeader().getField(SBMIME.cwsXPriority, 0);
			if (dummy != null) 
			{ 
				s1 = dummy.getValue(); 
				i = SBStrUtils.stringIndexOf(s1, (char)0x20);
				if (i >= 1) 
					s1 = SBStrUtils.stringSubstring(s1, 1, i - 1); 
				if (SBStrUtils.stringEquals(s1, "1")) 
					result = TElMIMEMessagePriority.mpHighest; 
				else
					if (SBStrUtils.stringEquals(s1, "2")) 
						result = TElMIMEMessagePriority.mpHigh; 
					else
						if (SBStrUtils.stringEquals(s1, "4")) 
							result = TElMIMEMessagePriority.mpLow; 
						else
							if (SBStrUtils.stringEquals(s1, "5")) 
								result = TElMIMEMessagePriority.mpLowest;
			} 
		} 
		return result;
	}
		 
	/**
	 * An ordinal outside 0 to 4 matches no case and leaves the header unchanged; nothing is
	 * written without a root header.
	 */
	public final void setPriority(TElMIMEMessagePriority value) 
	{ 
		if ((fMainPart != null) && (fMainPart.getHeader() != null)) 
		{ 
			// ordinals: 0 lowest, 1 low, 2 normal, 3 high, 4 highest
			switch (value.fpcOrdinal())
			{ 
				case 2:
					fMainPart.getHeader().setField(SBMIME.cwsXPriority, SBMIME.cwsPriorityNormal, 0, false); 
					break;
				case 3:
					fMainPart.getHeader().setField(SBMIME.cwsXPriority, SBMIME.cwsPriorityHigh, 0, false); 
					break;
				case 1:
					fMainPart.getHeader().setField(SBMIME.cwsXPriority, SBMIME.cwsPriorityLow, 0, false); 
					break;
				case 4:
					fMainPart.getHeader().setField(SBMIME.cwsXPriority, SBMIME.cwsPriorityHighest, 0, false); 
					break;
				case 0:
					fMainPart.getHeader().setField(SBMIME.cwsXPriority, SBMIME.cwsPriorityLowest, 0, false); 
					break;
			} 
		} 
	} 

	/**
	 * Creates a message with no main part and with no defaults set; init has not run.
	 */
	public TElMessage() 
	{
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getAttachEncoding() {
		return FAttachEncoding;
	}

	public String getBodyEncoding() {
		return FBodyEncoding;
	}

	/**
	 * Used by assembleMessage only when the charset argument passed there is empty; parseMessage
	 * may overwrite it with a charset found in the header.
	 */
	public String getCharset() {
		return FCharset;
	}

	public final String getCustomHeaders(String name) {
		return getCustomHeader(name);
	}

	public String getDefaultContentType() {
		return FDefaultContentType;
	}

	/**
	 * Bits 2 and 4 of this value are read at the start of parseMessage.
	 */
	public short getExtendedOptions() {
		return FExtendedOptions;
	}

	public TElHeaderEncoding getHeaderEncoding() {
		return FHeaderEncoding;
	}

	/**
	 * Returns the first field's value only, or an empty string.
	 */
	public final String getHeaderFieldValues(String headerFieldName) {
		return getHeaderFieldValue(headerFieldName);
	}

	public final TElMessageHeaderField getHeaderFields(String name) {
		return getHeaderField(name);
	}

	public String getMIMEPrefix() {
		return FMIMEPrefix;
	}

	public TElMessagePart getMainPart() {
		return fMainPart;
	}

	public int getMaxHeaderSize() {
		return FMaxHeaderSize;
	}

	/**
	 * Public wrapper around the package-private getTo, which creates and registers an empty To
	 * list when none exists.
	 */
	public final TElMailAddressList getTo_() {
		return getTo();
	}

	public void setAttachEncoding(String value) {
		this.FAttachEncoding = value;
	}

	public void setBodyEncoding(String value) {
		this.FBodyEncoding = value;
	}

	public void setCharset(String value) {
		this.FCharset = value;
	}

	/**
	 * Writes only when a root header exists; the call is otherwise ignored.
	 */
	public final void setCustomHeaders(String name, String value) {
		this._SetCustomHeader(name, value);
	}

	public void setDefaultContentType(String value) {
		this.FDefaultContentType = value;
	}

	public void setExtendedOptions(short value) {
		this.FExtendedOptions = value;
	}

	public void setHeaderEncoding(TElHeaderEncoding value) {
		this.FHeaderEncoding = value;
	}

	public void setMIMEPrefix(String value) {
		this.FMIMEPrefix = value;
	}

	/**
	 * Applies from the next parseMessage call, as the header-read limit.
	 */
	public void setMaxHeaderSize(int value) {
		this.FMaxHeaderSize = value;
	}

	/**
	 * Public wrapper around setTo. It replaces any existing To field or list with value, which
	 * must be non-null when a root header exists.
	 */
	public final void setTo_(TElMailAddressList value) {
		setTo(value);
	}
}
