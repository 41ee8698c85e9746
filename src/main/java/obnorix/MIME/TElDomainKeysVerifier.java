/*
 * Checks the DKIM-Signature headers of a mail message, using the DKIM tags h, d, l, bh, t, x, b
 * and i. processMessage reads a stream and splits it into CRLF lines, collecting header lines
 * until the first empty line. processHeader then builds one TElDKSignature per usable
 * DKIM-Signature field, feeds the signed headers into each one's hash and sets FState to 1. After
 * that, every body line goes to processBodyLine once per signature. verify(Index, KeyRec) runs
 * last: it adds the signature header itself to the hash if needed, then checks the result against
 * the key record. reset clears all of this shared state.
 */
package obnorix.MIME;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.freepascal.rtl.system;

import obnorix.Base.SBConstants;
import obnorix.Base.SBMath;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TLInt;
import obnorix.Base.TSBBaseObject;

public class TElDomainKeysVerifier extends TElDomainKeysClass
{
	/**
	 * Holds the "d" value of the most recent DKIM-Signature field that processHeader looked at;
	 * reset sets it back to "".
	 */
	String FDomain;

	/**
	 * Counts, per signature, the empty body lines seen but not yet hashed; processBodyLine grows
	 * it to match FSignatures.
	 */
	private int[] FSigEmptyLines = new int[0];

	/**
	 * Is 0 while header lines are expected and 1 once processHeader has built and header-hashed
	 * the signatures; processBodyLine does nothing unless it is 1.
	 */
	short FState;

	/**
	 * Holds the raw header lines copied by processHeader; verify later uses them to find and hash
	 * the DKIM-Signature line.
	 */
	TElStringList FHeaders;

	TElMessageHeader FParsedHeader;

	/**
	 * Holds the accepted DKIM-Signature fields in header order; signature indexes passed to
	 * processBodyLine and verify refer to this array.
	 */
	TElDKSignature[] FSignatures;

	/**
	 * AOwner is not used; reset runs last because it clears FParsedHeader and FHeaders, which must
	 * already exist.
	 */
	public TElDomainKeysVerifier(TSBBaseObject AOwner)
	{
		super();
		this.FSignatures = new TElDKSignature[0];
		this.FHeaders = new TElStringList();
		this.FParsedHeader = new TElMessageHeader();
		this.FParsedHeader.setParseAddresses(false);
		this.reset();
	}

	@Override
	public void Destroy()
	{
		// Frees every signature before the header objects, then hands the rest of the cleanup to
		// the base class.
		int LastIndex = ((FSignatures == null)?0:FSignatures.length) - 1;
		for (int I = 0; I <= LastIndex; I++)
		{
			this.FSignatures[I].Free();
		}
		{
			final Object[] tmpRef = {this.FParsedHeader};
			SBUtils.freeAndNil(tmpRef);
			this.FParsedHeader = (TElMessageHeader)tmpRef[0];
		}
		{
			final Object[] tmpRef = {this.FHeaders};
			SBUtils.freeAndNil(tmpRef);
			this.FHeaders = (TElStringList)tmpRef[0];
		}
		super.Destroy();
	}

	final int fGetSignaturesCount()
	{
		return ((FSignatures == null)?0:FSignatures.length);
	}

	final TElDKSignature fReadSignature(int Index)
	{
		// Returns null when Index reaches the count, e.g. with two signatures, Index 2 gives null
		// instead of an array error.
		return (Index + 1 > (((this.FSignatures == null)?0:this.FSignatures.length)))?((TElDKSignature)(null)):this.FSignatures[Index];
	}

	public final TElDKSignature getSignature(int value)
	{
		return fReadSignature(value);
	}

	/**
	 * Digest algorithm 0 or 1 picks the SHA-1 or SHA-256 pair; LocalPart picks the _L hash, which
	 * processBodyLine uses for body data, over the one used for header data. Any other algorithm
	 * value hashes nothing.
	 */
	protected final void addHash(TElDKSignature Sig, byte[] Data, boolean LocalPart)
	{
		short digestAlgorithm = Sig.getDigestAlgorithm();
		switch (digestAlgorithm)
		{
			case 0: 
				{
					if (!LocalPart)
						Sig.FHashSHA1.update(Data);
					else
						Sig.FHashSHA1_L.update(Data);
					break;
				}
			case 1: 
				{
					if (!LocalPart)
						Sig.FHashSHA256.update(Data);
					else
						Sig.FHashSHA256_L.update(Data);
					break;
				}
		}
	}

	/**
	 * An empty line is hashed as a bare CRLF into the body-side hash selected by LocalPart.
	 */
	protected final void hashEmptyLine(TElDKSignature Sig, boolean LocalPart)
	{
		addHash(Sig, TByteArrayConst.assign(SBConstants.CRLFByteArray), LocalPart);
	}

	/**
	 * Works on a copy, so the caller's Headers keep their folded lines.
	 */
	protected final void hashHeader(TElStringList Headers, TElDKSignature Sig)
	{
		String[] HeaderFields;
		String HeaderSrc, HeaderFieldName, HeaderFieldValue;
		TElStringList tmpHeaders;
		int I;
		int J;
		int HeaderFieldsIndex;
		int K;
		tmpHeaders = new TElStringList();
		tmpHeaders.clear();
		tmpHeaders.assign(Headers);
		I = 1;
		J = 0;
		// unfold continuation lines (starting with TAB or space) into the preceding line
		while (tmpHeaders.getCount() > I)
		{
			// Joins lines that start with a tab or space onto the previous line with CRLF between
			// them; e.g. ["From: a", " b", "To: c"] becomes ["From: a\r\n b", "To: c"].
			while ((tmpHeaders.getCount() - 1 > I) && (((tmpHeaders.getString(I) == null)?0:tmpHeaders.getString(I).length()) != 0) && (((system.fpc_uchar_to_char(tmpHeaders.getString(I).charAt(0)) & (short)255) == 9 || (system.fpc_uchar_to_char(tmpHeaders.getString(I).charAt(0)) & (short)255) == 32)))
			{
				{
					final String[] tmpBuf = new String[1];
					system.fpc_initialize_array_unicodestring(tmpBuf, 0);
					system.fpc_unicodestr_concat_multi(tmpBuf, new String[]{tmpHeaders.getString(J), "\r\n", tmpHeaders.getString(I)});
					tmpHeaders.setString(J, tmpBuf[0]);
				}
				tmpHeaders.removeAt(I);
			}
			J += 1;
			I += 1;
		}
		// The signature's header list is split on ':' into field names, which are hashed in that
		// order.
		HeaderFields = SBStrUtils.stringSplit(Sig.FHeaderFields, (char)58, true);
		for (HeaderFieldsIndex = 0; HeaderFieldsIndex < ((HeaderFields == null)?0:HeaderFields.length); HeaderFieldsIndex++)
		{
			HeaderFieldName = HeaderFields[HeaderFieldsIndex];
			{
				final String[] tmpBuf = new String[1];
				system.fpc_initialize_array_unicodestring(tmpBuf, 0);
				// Appending ':' makes the prefix match the whole field name, so a name like "from"
				// does not match a line such as "from-x: ...".
				system.fpc_unicodestr_concat(tmpBuf, HeaderFieldName, ":");
				HeaderFieldName = tmpBuf[0];
			}

			// headers are taken from the bottom up
			for (K = tmpHeaders.getCount() - 1; K >= 0; K--)
			{
				HeaderSrc = tmpHeaders.getString(K);
				if (SBStrUtils.stringStartsWith(HeaderSrc, HeaderFieldName, true))
				{
					// The matched line is removed from the copy, so a name repeated in the list
					// picks the next occurrence further up.
					tmpHeaders.removeAt(K);
					// With a non-zero header canonicalization, the name is trimmed and
					// lower-cased, and the value starts just after the colon (positions are
					// 1-based) and goes through removeWhiteSpaces. A leading space is then
					// dropped, so "Subject: Hi" gives "subject:Hi\r\n" when removeWhiteSpaces
					// leaves "Hi" unchanged.
					if (Sig.getHeaderCanonicalization() != 0)
					{
						HeaderFieldValue = SBDomainKeys.removeWhiteSpaces(SBStrUtils.stringSubstring(HeaderSrc, ((HeaderFieldName == null)?0:HeaderFieldName.length()) + 1));
						if ((HeaderFieldValue.length() > 0) && (HeaderFieldValue.charAt(0) == (char)32))
							HeaderFieldValue = SBStrUtils.stringSubstring(HeaderFieldValue, 2);
						{
							final String[] tmpBuf = new String[1];
							system.fpc_initialize_array_unicodestring(tmpBuf, 0);
							system.fpc_unicodestr_concat_multi(tmpBuf, new String[]{SBStrUtils.stringTrim(SBStrUtils.stringToLower(HeaderFieldName)), HeaderFieldValue, "\r\n"});
							HeaderSrc = tmpBuf[0];
						}
						addHash(Sig, SBUtils.bytesOfString(HeaderSrc), false);
					}
					else
					{
						// Canonicalization 0 hashes the line as it stands, including any CRLFs
						// from unfolding, plus a closing CRLF.
						final String[] tmpBuf = new String[1];
						system.fpc_initialize_array_unicodestring(tmpBuf, 0);
						system.fpc_unicodestr_concat(tmpBuf, HeaderSrc, "\r\n");
						HeaderSrc = tmpBuf[0];
						addHash(Sig, SBUtils.bytesOfString(HeaderSrc), false);
					}
					break;
				}
			}
		}
		{
			final String[][] tmpArr = new String[1][];
			system.fpc_initialize_array_dynarr(tmpArr, 0);
			tmpArr[0] = HeaderFields;
			SBUtils.releaseArray(tmpArr);
		}
	}

	/**
	 * Hashes the DKIM-Signature line itself with its b= value cut out and no closing CRLF; verify
	 * calls it once per signature, after the header and body data.
	 */
	protected final void hashSignature(TElStringList Headers, TElDKSignature Sig)
	{
		TElStringList tmpHeaders;
		String HeaderSrc = "";
		String tmpValue;
		int I;
		int J;
		tmpHeaders = new TElStringList();
		tmpHeaders.clear();
		tmpHeaders.assign(Headers);
		I = 1;
		J = 0;
		while (tmpHeaders.getCount() > I)
		{
			while ((tmpHeaders.getCount() - 1 > I) && (((tmpHeaders.getString(I) == null)?0:tmpHeaders.getString(I).length()) != 0) && (((system.fpc_uchar_to_char(tmpHeaders.getString(I).charAt(0)) & (short)255) == 9 || (system.fpc_uchar_to_char(tmpHeaders.getString(I).charAt(0)) & (short)255) == 32)))
			{
				{
					final String[] tmpBuf = new String[1];
					system.fpc_initialize_array_unicodestring(tmpBuf, 0);
					system.fpc_unicodestr_concat_multi(tmpBuf, new String[]{tmpHeaders.getString(J), "\r\n", tmpHeaders.getString(I)});
					tmpHeaders.setString(J, tmpBuf[0]);
				}
				tmpHeaders.removeAt(I);
			}
			J += 1;
			I += 1;
		}
		if (Sig.FSignatureField != null)
		{
			// Finds the first unfolded line whose whitespace-stripped text contains the b= value;
			// if none does, nothing is hashed and the hashed flag stays false.
			tmpValue = Sig.FSignatureField.getParamValue("b");
			I = 0;
			while (tmpHeaders.getCount() > I)
			{
				if (SBStrUtils.stringIndexOf(SBDomainKeys.removeWhiteSpaces(tmpHeaders.getString(I)), tmpValue) >= 1)
					break;
				I += 1;
			}
			if (tmpHeaders.getCount() > I)
			{
				if (Sig.getHeaderCanonicalization() == 0)
					HeaderSrc = tmpHeaders.getString(I);
				else
				{
					HeaderSrc = tmpHeaders.getString(I);
					// Skips the 15 characters of "DKIM-Signature:" and starts at position 16; it
					// then drops one leading space and puts the lower-cased name back in front.
					HeaderSrc = SBDomainKeys.removeWhiteSpaces(SBStrUtils.stringSubstring(HeaderSrc, 15 + 1, (HeaderSrc == null)?0:HeaderSrc.length()));
					if (HeaderSrc.charAt(0) == (char)32)
						HeaderSrc = SBStrUtils.stringSubstring(HeaderSrc, 2, (HeaderSrc == null)?0:HeaderSrc.length());
					{
						final String[] tmpBuf = new String[1];
						system.fpc_initialize_array_unicodestring(tmpBuf, 0);
						system.fpc_unicodestr_concat(tmpBuf, SBStrUtils.lowerCase("DKIM-Signature:"), HeaderSrc);
						HeaderSrc = tmpBuf[0];
					}
				}
				// Removing the b= value leaves an empty "b=" tag in the hashed text; setting the
				// flag stops verify from hashing this line twice.
				addHash(Sig, SBUtils.bytesOfString(SBStrUtils.stringReplace(HeaderSrc, tmpValue, "")), false);
				Sig.setHashed(true);
			}
		}
	}

	/**
	 * Returns 1 unless FState is 1, 4 when Index has no signature, and otherwise 0, even for a
	 * canonicalization that hashes nothing.
	 */
	public final int processBodyLine(String Line, int Index)
	{
		int Result = 1;
		String tmpLine;
		int tmpInc = 0;
		TLInt tmpIncL;
		if (this.FState == 1)
		{
			if (Index + 1 > (((this.FSignatures == null)?0:this.FSignatures.length)))
			{
				Result = 4;
			}
			else
			{
				// The counter array grows here, since signatures are added after reset has emptied
				// it.
				if (this.FSigEmptyLines.length < this.FSignatures.length)
					this.FSigEmptyLines = Arrays.copyOf(this.FSigEmptyLines, this.FSignatures.length);
				if (this.FSignatures[Index].getBodyCanonicalization() == 1)
					tmpLine = SBDomainKeys.removeWhiteSpaces(Line);
				else
					tmpLine = Line;
				// A line that is exactly CRLF counts as empty, the same as an empty string.
				tmpLine = ((system.fpc_unicodestr_compare_equal(tmpLine, "\r\n") == 0)?"":tmpLine);
				{
					final TLInt[] tmpRef = new TLInt[1];
					SBMath.lCreate(tmpRef);
					tmpIncL = tmpRef[0];
				}
				// Empty lines are only counted; they are hashed when a non-empty line follows, so
				// empty lines at the end of the body are never hashed.
				if (SBStrUtils.stringIsEmpty(tmpLine))
					this.FSigEmptyLines[Index] += 1;
				else
				{
					// flush the empty lines held back so far, as they are followed by content
					while (this.FSigEmptyLines[Index] > 0)
					{
						// With a length limit, each held-back empty line costs 2 bytes (CRLF) and
						// is hashed only if the count done plus 2 stays within the limit; it is
						// always taken off the counter.
						if (!(SBMath.lNull(this.FSignatures[Index].FBodyHashLimit)))
						{
							{
								final TLInt[] tmpRef = {tmpIncL};
								SBMath.lInit(tmpRef, "2");
								tmpIncL = tmpRef[0];
							}
							{
								final TLInt[] tmpRef = {tmpIncL};
								SBMath.lAdd(tmpIncL, this.FSignatures[Index].FBodyHashDone, tmpRef);
								tmpIncL = tmpRef[0];
							}
							if (!SBMath.lGreater(tmpIncL, this.FSignatures[Index].FBodyHashLimit))
							{
								{
									final TLInt[] tmpRef = {tmpIncL};
									SBMath.lInit(tmpRef, "2");
									tmpIncL = tmpRef[0];
								}
								{
									final TLInt[] tmpRef = {this.FSignatures[Index].FBodyHashDone};
									SBMath.lAdd(tmpIncL, this.FSignatures[Index].FBodyHashDone, tmpRef);
									this.FSignatures[Index].FBodyHashDone = tmpRef[0];
								}
								hashEmptyLine(this.FSignatures[Index], true);
							}
						}
						else
							hashEmptyLine(this.FSignatures[Index], true);
						this.FSigEmptyLines[Index] -= 1;
					}
					{
						final String[] tmpBuf = new String[1];
						system.fpc_initialize_array_unicodestring(tmpBuf, 0);
						// tmpLine is rebuilt from the original Line rather than the earlier value,
						// and both versions gain a CRLF before their lengths are measured.
						system.fpc_unicodestr_concat(tmpBuf, SBDomainKeys.removeWhiteSpaces(Line), "\r\n");
						tmpLine = tmpBuf[0];
					}
					{
						final String[] tmpBuf = new String[1];
						system.fpc_initialize_array_unicodestring(tmpBuf, 0);
						system.fpc_unicodestr_concat(tmpBuf, Line, "\r\n");
						Line = tmpBuf[0];
					}
					{
						// tmpInc is the number of characters this line adds for its
						// canonicalization: the plain line for 0, the removeWhiteSpaces form for
						// 1, and 0 otherwise.
						short bodyCanonicalization = this.FSignatures[Index].getBodyCanonicalization();
						if (bodyCanonicalization < 0)
							tmpInc = 0;
						else
						{
							switch (bodyCanonicalization)
							{
								case 0: 
									{
										tmpInc = Line.length();
										break;
									}
								case 1: 
									{
										tmpInc = tmpLine.length();
										break;
									}
								default: 
									tmpInc = 0;
							}
						}
					}
					// with a body length limit ("l="), hash no more than the limit allows
					if (!(SBMath.lNull(this.FSignatures[Index].FBodyHashLimit)))
					{
						{
							final TLInt[] tmpRef = {tmpIncL};
							// The count goes into the big-integer type as a hex string made by
							// decToHex.
							SBMath.lInit(tmpRef, SBMath.decToHex(tmpInc));
							tmpIncL = tmpRef[0];
						}
						{
							final TLInt[] tmpRef = {tmpIncL};
							SBMath.lAdd(tmpIncL, this.FSignatures[Index].FBodyHashDone, tmpRef);
							tmpIncL = tmpRef[0];
						}
						// When this line would pass the limit, both versions are cut to what
						// remains; e.g. with a limit of 100, 95 already done and a 12-character
						// line, only the first 5 characters are hashed.
						if (SBMath.lGreater(tmpIncL, this.FSignatures[Index].FBodyHashLimit))
						{
							{
								final TLInt[] tmpRef = {tmpIncL};
								SBMath.lSub(this.FSignatures[Index].FBodyHashLimit, this.FSignatures[Index].FBodyHashDone, tmpRef);
								tmpIncL = tmpRef[0];
							}
							tmpInc = SBDomainKeys.hexToInt(SBMath.lToStr(tmpIncL));
							Line = Line.substring(0, Math.min(tmpInc, Line.length()));
							tmpLine = tmpLine.substring(0, Math.min(tmpInc, tmpLine.length()));
						}
						{
							// The count done grows by the possibly cut tmpInc, so after a cut it
							// equals the limit and later lines add nothing.
							final TLInt[] tmpRef = {tmpIncL};
							SBMath.lInit(tmpRef, SBMath.decToHex(tmpInc));
							tmpIncL = tmpRef[0];
						}
						{
							final TLInt[] tmpRef = {this.FSignatures[Index].FBodyHashDone};
							SBMath.lAdd(tmpIncL, this.FSignatures[Index].FBodyHashDone, tmpRef);
							this.FSignatures[Index].FBodyHashDone = tmpRef[0];
						}
					}
					{
						short bodyCanonicalization = this.FSignatures[Index].getBodyCanonicalization();
						if (bodyCanonicalization >= 0)
						{
							switch (bodyCanonicalization)
							{
								case 0: 
									{
										addHash(this.FSignatures[Index], SBUtils.bytesOfString(Line), true);
										break;
									}
								case 1: 
									{
										addHash(this.FSignatures[Index], SBUtils.bytesOfString(tmpLine), true);
										break;
									}
							}
						}
					}
				}
				// The temporary big integer is released on every path that reaches hashing,
				// whether or not a limit is set.
				SBMath.lDestroy(new TLInt[]{tmpIncL});
				Result = 0;
			}
		}
		return Result;
	}

	/**
	 * Does anything only while FState is 0, and returns 1 otherwise. Returns 2 when the header
	 * will not parse, 9 for a non-numeric t= or x=, 4 when no signature is accepted, and 0 after
	 * the header hashing.
	 */
	public final int processHeader(TElStringList Message) throws UnsupportedEncodingException
	{
		int Result = 1;
		boolean tmpEof = false;
		boolean tmpFailed = false;
		TElMessageHeaderField tmpField;
		String tmpHeaderFields;
		TElStringList tmpTagList;
		TElDKSignature tmpSig;
		String HeaderSrc = "";
		int tmpPos = 0;
		if (this.FState == 0)
		{
			this.FHeaders.assign(Message);
			// The header text is parsed as us-ascii; any non-zero parser result becomes 2.
			Result = this.FParsedHeader.parse(SBUtils.ansiStringOfString(Message.getText()), new String[]{"us-ascii"}, false);
			if (Result != 0)
				Result = 2;
			else
			{
				int LastField = this.FParsedHeader.getHeaderFields().getCount() - 1;
				for (int FieldIndex = 0; FieldIndex <= LastField; FieldIndex++)
				{
					tmpField = this.FParsedHeader.getField(FieldIndex);
					// Field names are compared without regard to case, and each DKIM-Signature
					// field is handled on its own.
					if ((tmpField != null) && (tmpField.getName().compareToIgnoreCase("DKIM-Signature") == 0))
					{
						tmpHeaderFields = SBDomainKeys.extractParamValue(tmpField, "h");
						this.FDomain = SBDomainKeys.extractParamValue(tmpField, "d");
						// A field with no d= or h= value is skipped without building a signature.
						if (SBStrUtils.stringIsEmpty(this.FDomain))
							continue;
						if (SBStrUtils.stringIsEmpty(tmpHeaderFields))
							continue;
						tmpTagList = new TElStringList();
						try
						{
							// split the colon-separated list of signed header names
							while (!(SBStrUtils.stringIsEmpty(tmpHeaderFields)))
							{
								// Positions are 1-based, so a colon at position tmpPos ends a name
								// of tmpPos - 1 characters, and removing tmpPos characters also
								// removes the colon.
								tmpPos = SBStrUtils.stringIndexOf(tmpHeaderFields, (char)58);
								if (tmpPos >= 1)
								{
									HeaderSrc = SBStrUtils.stringSubstring(tmpHeaderFields, 1, tmpPos - 1);
									tmpHeaderFields = SBStrUtils.stringRemove(tmpHeaderFields, 1, tmpPos);
								}
								else
								{
									HeaderSrc = tmpHeaderFields;
									tmpHeaderFields = "";
								}
								tmpTagList.add(SBStrUtils.stringTrim(HeaderSrc));
							}
							if (tmpTagList.getCount() > 0)
							{
								tmpTagList.sort();
								tmpSig = new TElDKSignature();
								// If parseSignature returns non-zero, that signature is freed and
								// the next field is tried; the code is later replaced by 4 or 0.
								Result = SBDomainKeys.parseSignature(tmpField, tmpSig);
								if (Result != 0)
								{
									final Object[] tmpRef = {tmpSig};
									SBUtils.freeAndNil(tmpRef);
									tmpSig = (TElDKSignature)tmpRef[0];
								}
								else
								{
									this.FSignatures = (TElDKSignature[])system.fpc_setlength_dynarr_generic(FSignatures, new TElDKSignature[((FSignatures == null)?0:FSignatures.length) + 1], false, true);
									this.FSignatures[((FSignatures == null)?0:FSignatures.length) - 1] = tmpSig;
									tmpSig.FAvailable = true;
									// FIndex records the field's position in the parsed header,
									// not its position in FSignatures.
									tmpSig.FIndex = FieldIndex;
									// The l= and bh= values are stored here and later govern the
									// body hashing in processBodyLine.
									tmpSig.setBodyHashLimit(SBDomainKeys.extractParamValue(tmpField, "l"));
									tmpSig.setVerifierBodyHashLimit(SBDomainKeys.extractParamValue(tmpField, "bh"));
									tmpSig.FSignatureField = tmpField.clone_2();
									tmpSig.setDomain(this.FDomain);
									// timestamps longer than 12 digits are ignored
									tmpHeaderFields = SBDomainKeys.extractParamValue(tmpField, "t");
									// A t= value that is present and at most 12 characters long
									// must be numeric; otherwise the result is 9 and no further
									// fields are looked at.
									if ((((tmpHeaderFields == null)?0:tmpHeaderFields.length()) != 0) && ((tmpHeaderFields == null) || (tmpHeaderFields.length() <= 12)))
									{
										if (!SBDomainKeys.isNumeric(tmpHeaderFields))
										{
											Result = 9;
											tmpFailed = true;
										}
										else
											tmpSig.setSignatureTime(SBDomainKeys.getDateTimeFromSecondsCount((int)SBStrUtils.strToInt64(tmpHeaderFields)));
									}
									if (!tmpFailed)
									{
										tmpHeaderFields = SBDomainKeys.extractParamValue(tmpField, "x");
										// x= follows the same rule as t= and is checked only if t=
										// passed.
										if ((((tmpHeaderFields == null)?0:tmpHeaderFields.length()) != 0) && ((tmpHeaderFields == null) || (tmpHeaderFields.length() <= 12)))
										{
											if (!SBDomainKeys.isNumeric(tmpHeaderFields))
											{
												Result = 9;
												tmpFailed = true;
											}
											else
												tmpSig.setSignatureExpired(SBDomainKeys.getDateTimeFromSecondsCount((int)SBStrUtils.strToInt64(tmpHeaderFields)));
										}
									}
								}
							}
						}
						finally
						{
							{
								final Object[] tmpRef = {tmpTagList};
								SBUtils.freeAndNil(tmpRef);
								tmpTagList = (TElStringList)tmpRef[0];
							}
						}
						// On failure, signatures already added stay in FSignatures, but no header
						// is hashed and FState stays 0.
						if (tmpFailed)
							break;
					}
				}
				if (!tmpFailed)
				{
					if (((FSignatures == null)?0:FSignatures.length) == 0)
						Result = 4;
					else
						tmpEof = true;
				}
			}
			if (tmpEof)
			{
				int LastIndex = ((FSignatures == null)?0:FSignatures.length) - 1;
				// Every accepted signature gets its header hash before FState turns to 1, which is
				// the state processBodyLine requires.
				for (int I = 0; I <= LastIndex; I++)
				{
					hashHeader(Message, this.FSignatures[I]);
				}
				this.FState = 1;
				Result = 0;
			}
		}
		return Result;
	}

	/**
	 * Splits the text into lines with setText and hands them to the list overload.
	 */
	public final int processHeader(String Message) throws UnsupportedEncodingException
	{
		int Result = 0;
		TElStringList tmp;
		tmp = new TElStringList();
		try
		{
			tmp.setText(Message);
			Result = processHeader(tmp);
		}
		finally
		{
			{
				final Object[] tmpRef = {tmp};
				SBUtils.freeAndNil(tmpRef);
				tmp = (TElStringList)tmpRef[0];
			}
		}
		return Result;
	}

	/**
	 * Starts from the stream's current position and always moves back to it. The result starts at
	 * 7 and becomes 0 only when a read returns nothing at the stream's end; otherwise it takes the
	 * first non-zero code from header or body processing.
	 */
	public final int processMessage(TElStream Message) throws UnsupportedEncodingException
	{
		int Result = 0;
		String Line;
		String LineBuf = "";
		byte[] Buffer = new byte[0];
		long StreamPos;
		int BytesRead;
		TElStringList TmpHeader;
		int i = 0;
		this.FState = 0;
		StreamPos = Message.getPosition();
		TmpHeader = new TElStringList();
		try
		{
			Result = 7;
			readLoop:
			while (true)
			{
				// The buffer is sized to 1024 for the read and then cut to BytesRead, so
				// stringOfBytes only sees bytes that were actually read.
				Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[1024], false, true);
				BytesRead = Message.read(Buffer, 0, (Buffer == null)?0:Buffer.length);
				Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[BytesRead], false, true);
				if (BytesRead == 0)
				{
					if (Message.getLength() == Message.getPosition())
						Result = 0;
					break;
				}
				{
					final String[] tmpBuf = new String[1];
					system.fpc_initialize_array_unicodestring(tmpBuf, 0);
					system.fpc_unicodestr_concat(tmpBuf, LineBuf, SBUtils.stringOfBytes(Buffer));
					LineBuf = tmpBuf[0];
				}
				while (true)
				{
					i = SBStrUtils.stringIndexOf(LineBuf, "\r\n");
					if (i < 1)
					{
						// A pending piece longer than 1024 characters with no CRLF ends reading
						// with result 2.
						if (((LineBuf == null)?0:LineBuf.length()) > 1024)
						{
							Result = 2;
							break readLoop;
						}
						// no complete line yet, read more data
						break;
					}
					// Positions are 1-based; for "ab\r\ncd", i is 3, Line becomes "ab", and
					// removing i + 1 characters leaves "cd".
					Line = SBStrUtils.stringSubstring(LineBuf, 1, i - 1);
					LineBuf = SBStrUtils.stringRemove(LineBuf, 1, i + 1);
					if (this.FState != 0)
					{
						int LastIndex = ((FSignatures == null)?0:FSignatures.length) - 1;
						for (int SigIndex = 0; SigIndex <= LastIndex; SigIndex++)
						{
							Result = processBodyLine(Line, SigIndex);
							if (Result != 0)
								break readLoop;
						}
					}
					else
					{
						// The empty line that ends the header is also added; processHeader then
						// sets FState to 1, so the lines after it go to the body branch.
						TmpHeader.add(Line);
						if (SBStrUtils.stringIsEmpty(Line))
						{
							Result = processHeader(TmpHeader);
							if (Result != 0)
								break readLoop;
						}
					}
				}
			}
		}
		finally
		{
			Message.setPosition(StreamPos);
		}
		return Result;
	}

	public final void reset()
	{
		// Frees every signature and empties all per-message state, so the verifier can take a new
		// message.
		int LastIndex = ((FSignatures == null)?0:FSignatures.length) - 1;
		for (int I = 0; I <= LastIndex; I++)
		{
			final Object[] tmpRef = {this.FSignatures[I]};
			SBUtils.freeAndNil(tmpRef);
			this.FSignatures[I] = (TElDKSignature)tmpRef[0];
		}
		this.FSignatures = new TElDKSignature[0];
		this.FSigEmptyLines = new int[0];
		this.FState = 0;
		this.FDomain = "";
		this.FParsedHeader.clear();
		this.FHeaders.clear();
	}

	/**
	 * Returns 5 when Index has no signature; otherwise the result comes from the signature's own
	 * verify.
	 */
	public final short verify(int Index, TElDKDNSRecord KeyRec)
	{
		short Result = 0;
		if (Index + 1 > (((this.FSignatures == null)?0:this.FSignatures.length)))
		{
			Result = 5;
		}
		else
		{
			if (!(this.FSignatures[Index].getHashed()))
				hashSignature(this.FHeaders, this.FSignatures[Index]);
			Result = this.FSignatures[Index].verify(KeyRec);
			String SigDomain = SBDomainKeys.extractParamValue(this.FSignatures[Index].FSignatureField, "d");
			String SigIdentity = SBDomainKeys.extractParamValue(this.FSignatures[Index].FSignatureField, "i");
			if (SBStrUtils.stringIsEmpty(SigIdentity))
				SigIdentity = "@" + SigDomain;
			// The extra checks run only when the signature check returned 1: exact mode needs the
			// identity to sit in the signing domain or a subdomain (else 9), and the key
			// granularity must match the identity (else 10).
			if ((Result == 1) && (KeyRec.getExactMode()))
			{
				if (!(SBDomainKeys.sameDomainOrSubdomain(SigDomain, SigIdentity, true)))
					Result = 9;
			}
			if ((Result == 1) && (!(SBDomainKeys.matchMail(KeyRec.getKeyGranularity(), SigIdentity))))
				Result = 10;
		}
		return Result;
	}

	/**
	 * Delegates with a null owner, which the main constructor ignores.
	 */
	public TElDomainKeysVerifier()
	{
		this((TSBBaseObject)null);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Counts only the signatures accepted by processHeader, not every DKIM-Signature field in the
	 * header.
	 */
	public final int getSignaturesCount()
	{
		return fGetSignaturesCount();
	}

}
