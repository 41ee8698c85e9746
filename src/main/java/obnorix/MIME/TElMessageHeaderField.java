/*
 * Represents one MIME header field as a name, a value, optional comments and an ordered list of
 * name/value parameters, and keeps fBody, the raw text the field was parsed from. Parsing first
 * joins folded lines with unfold, then calls doParse repeatedly as a state machine on
 * context.State, with getLexToken feeding it one character or one CRLF at a time, and finally
 * trims and unquotes the pieces in trimFields. combineParameters and convertNonAsciiValues then
 * turn the collected text into Unicode using a charset. assemble goes the other way and writes
 * name, value, comments and parameters into an ANSI string ending in CRLF. Every public mutator
 * empties fBody unless fParsing is set, so a raw body never outlives a change made after parsing.
 */
package obnorix.MIME;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/**
 * Encapsulates a MIME message section (such as body part) header field.
 */
public class TElMessageHeaderField extends TSBBaseObject
{
	/**
	 * Characters after which whitespace is dropped in doParse; stringIndexOf is 1-based here, so a
	 * result of 1 or more means lastc is one of them, and the leading '\0' makes the initial lastc
	 * of (char)0 count as a folding character.
	 */
	static String foldingChars = "\0\t @.";

	/**
	 * Raw body text captured by setBodyPosition at the end of a parse; assemble writes it out
	 * verbatim for address-list fields when it is not empty.
	 */
	protected String fBody;
	protected String fComments;
	protected String fName;
	protected String fValue;
	/**
	 * Holds TElFieldParamRef wrappers; callers read an entry by copying it into a local
	 * TElFieldParam with fpcDeepCopy, so a change only takes effect once a new ref is stored back
	 * with setItem.
	 */
	protected ArrayList fParams = new ArrayList();

	/**
	 * Passed to every assemblePart call, and chooses a single space instead of CRLF plus tab
	 * before each parameter in assemble.
	 */
	protected boolean fAllowLongHeaderLines = false;
	protected boolean FEncodedWords = true;
	protected boolean FQuotedParams = true;
	/**
	 * True only while parse runs, between its clear() and the end of trimFields; it stops the
	 * setters from emptying fBody while the parser fills the fields.
	 */
	protected boolean fParsing = false;
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * The RTL concat writes its result through a one-element array acting as an out-parameter, and
	 * result[0] is read back.
	 */
	private static String concatStr(String left, String right)
	{
		String[] result = new String[]{ "" };
		system.fpc_unicodestr_concat(result, left, right);
		return result[0];
	}

	/**
	 * Used by doParse with length minus one to drop the last character collected.
	 */
	private static String setStrLength(String value, int length)
	{
		String[] result = new String[]{ value };
		system.fpc_unicodestr_setlength(result, length);
		return result[0];
	}
	
	/**
	 * Adds parameter to the header field.
	 */
	public final void addParam(String paramName, String paramValue)
	{
		TElFieldParam p = new TElFieldParam();

		// Any parameter change makes the stored raw body stale, so it is dropped unless the parser
		// itself is adding the parameter.
		if (fParsing == false)
			fBody = "";

		p.Name = paramName;
		p.Value = paramValue;

		fParams.add_2(new TElFieldParamRef(p));
	}

	/**
	 * Assembles the header field into Dest.
	 * 
	 * Unless long header lines are allowed, each parameter is put on a folded line (CRLF and tabulation).
	 */
	protected final int assemble(AnsistringClass[] Dest, String CharSet, TElHeaderEncoding HeaderEncoding)
	{
		int valueResult;
		int result = 0;
		TWideStringMIMEStream Stream;
		TElConverter Converter = null;
		String TmpWS;
		AnsistringClass TmpAS;
		AnsistringClass[] paramDest;
		int i, cn;
		TElFieldParam Param = new TElFieldParam();

		// Address-list fields with a stored body are written as "Name: " + body + CRLF and return
		// 0; the value, comments and parameters are not consulted on this path.
		if (SBMIME.isAddressListField(fName, false) && (!SBStrUtils.stringIsEmpty(fBody)))
		{
			Dest[0] = SBUtils.ansiStringOfString(concatStr(fName, ": "));
			Dest[0] = SBStrUtils.sbConcatAnsiStrings(Dest[0], SBUtils.ansiStringOfString(fBody));
			Dest[0] = SBStrUtils.sbConcatAnsiStrings(Dest[0], AnsistringClass.CreateFromLiteralStringBytes("\r\n", (short)0));
			return 0;
		}

		Dest[0] = SBUtils.ansiStringOfString(concatStr(fName, ": "));
		Stream = new TWideStringMIMEStream(0L);
		try
		{
			// One converter from utf-16 to the target charset serves every assemblePart call
			// below; the finally block frees it and the stream even when assembling throws.
			Converter = new TElConverter("utf-16", CharSet);
			Stream.setWideData(fValue);
			// assemblePart appends the encoded value to Dest[0] after "Name: ".
			valueResult = SBMIME.assemblePart(Stream, Dest, CharSet, Converter, HeaderEncoding, fAllowLongHeaderLines);

			// Comments are written as " (" + comments + ")"; their return code becomes the result
			// unless it is 0, in which case the value's code is kept.
			if ((fComments == null ? 0 : fComments.length()) > 0)
			{
				Dest[0] = SBStrUtils.sbConcatAnsiStrings(Dest[0], AnsistringClass.CreateFromLiteralStringBytes(" ", (short)0));
				Stream.setWideData(concatStr(concatStr("(", fComments), ")"));
				result = SBMIME.assemblePart(Stream, Dest, CharSet, Converter, HeaderEncoding, fAllowLongHeaderLines);
				if (result == 0)
					result = valueResult;
			}
			else
				result = valueResult;

			// Assembling parameters
			if (fParams.getCount() != 0)
			{
				// Layout with long lines disallowed: "Name: value;" then, for each parameter, CRLF
				// and tab, "name=" and its encoded value, with ";" between parameters and none
				// after the last.
				Dest[0] = SBStrUtils.sbConcatAnsiStrings(Dest[0], AnsistringClass.CreateFromLiteralStringBytes(";", (short)0));

				cn = fParams.getCount();
				for (i = 0; i <= cn - 1; i++)
				{
					((TElFieldParamRef)fParams.getItem(i)).getValue().fpcDeepCopy(Param);

					if (fAllowLongHeaderLines)
						Dest[0] = SBStrUtils.sbConcatAnsiStrings(Dest[0], AnsistringClass.CreateFromLiteralStringBytes(" ", (short)0));
					else
						Dest[0] = SBStrUtils.sbConcatAnsiStrings(Dest[0], AnsistringClass.CreateFromLiteralStringBytes("\r\n\t", (short)0));

					TmpAS = SBUtils.ansiStringOfString(Param.Name);
					Dest[0] = SBStrUtils.sbConcatAnsiStrings(Dest[0], TmpAS);
					Dest[0] = SBStrUtils.sbConcatAnsiStrings(Dest[0], AnsistringClass.CreateFromLiteralStringBytes("=", (short)0));

					Stream.setWideData(Param.Value);
					// Each parameter value is assembled into its own buffer so that
					// setInQuotationMarks can wrap the whole encoded text before it is appended.
					paramDest = new AnsistringClass[]{ SBUtils.emptyAnsiString() };
					result = SBMIME.assemblePart(Stream, paramDest, CharSet, Converter, HeaderEncoding, fAllowLongHeaderLines);
					TmpWS = SBUtils.stringOfAnsiString(paramDest[0]);
					if (FQuotedParams == true)
					{
						String[] quoted = new String[]{ TmpWS };
						SBMIME.setInQuotationMarks(quoted);
						TmpWS = quoted[0];
					}
					Dest[0] = SBStrUtils.sbConcatAnsiStrings(Dest[0], SBUtils.ansiStringOfString(TmpWS));

					// The returned code ends up as that of the last parameter, falling back to the
					// value's code when that parameter returned 0.
					if (result == 0)
						result = valueResult;

					if (fParams.getCount() - 1 > i)
						Dest[0] = SBStrUtils.sbConcatAnsiStrings(Dest[0], AnsistringClass.CreateFromLiteralStringBytes(";", (short)0));
				}
			}

			// The field always ends with CRLF, whether or not it has parameters.
			Dest[0] = SBStrUtils.sbConcatAnsiStrings(Dest[0], AnsistringClass.CreateFromLiteralStringBytes("\r\n", (short)0));
		}
		finally
		{
			// Converter stays null if the TElConverter constructor threw, so it is passed through
			// freeAndNil just like the stream.
			Object[] tempObjectArray = new Object[]{ Converter };
			obnorix.Base.SBUtils.freeAndNil(tempObjectArray);
			Converter = (TElConverter)tempObjectArray[0];
			Object[] tempObjectArray2 = new Object[]{ Stream };
			obnorix.Base.SBUtils.freeAndNil(tempObjectArray2);
			Stream = (TWideStringMIMEStream)tempObjectArray2[0];
		}
		return result;
	}

	/**
	 * Clears the name, value, comments and all parameters.
	 */
	public final void clear()
	{
		fName = "";
		fValue = "";
		fComments = "";
		// clearParams also empties fBody, except while parsing.
		clearParams();
	}

	/**
	 * Deletes all parameters (but not changing field's value).
	 */
	public final void clearParams()
	{
		int i;

		if (fParams != null)
		{
			// Each slot is set to null before the list itself is emptied; the null check lets the
			// method run when there is no list.
			for (i = (fParams.getCount() - 1); i >= 0; i-- )
			{
				fParams.setItem(i, null);
			}
			fParams.clear();
		}

		if (fParsing == false)
			fBody = "";
	}

	/**
	 * Returns a clone of the object.
	 */
	public final TElMessageHeaderField clone_2()
	{
		TElFieldParam pFrom = new TElFieldParam();
		int i;

		// The clone takes name, body, value, comments and the long-lines flag; FEncodedWords and
		// FQuotedParams keep their defaults in the new object.
		TElMessageHeaderField result = new TElMessageHeaderField();
		result.fName = fName;
		result.fBody = fBody;
		result.fValue = fValue;
		result.fComments = fComments;
		result.fAllowLongHeaderLines = fAllowLongHeaderLines;
		for (i = 0; i <= fParams.getCount() - 1; i++)
		{
			((TElFieldParamRef)fParams.getItem(i)).getValue().fpcDeepCopy(pFrom);
			// pFrom is reused for every entry; each iteration copies the next parameter into it
			// and wraps it in a new ref.
			result.fParams.add_2(new TElFieldParamRef(pFrom));
		}

		return result;
	}

	public TElMessageHeaderField()
	{
	}

	public TElMessageHeaderField(String FieldName, String FieldValue)
	{
		this();
		// Going through the setters leaves fBody empty for a field built from name and value.
		setName(FieldName);
		setValue(FieldValue);
	}

	public TElMessageHeaderField(AnsistringClass Source, int[] Position, String Charset, boolean DecodeEncodedWords)
	{
		this();
		int[] tempInt_Position;
		tempInt_Position = Position;
		// parse reads one field starting at Position[0] (1-based) and moves Position[0] past the
		// lines it consumed.
		parse(Source, tempInt_Position, Charset, DecodeEncodedWords);
		Position = tempInt_Position;
	}

	@Override
	public void Destroy()
	{
		// clear runs while the list still exists, then the list is freed and the string fields
		// released before the base destructor.
		clear();
		Object[] tempObjectArray = new Object[]{ fParams };
		obnorix.Base.SBUtils.freeAndNil(tempObjectArray);
		fParams = (ArrayList)tempObjectArray[0];
		String[] stringVariable;
		stringVariable = new String[]{fBody};
		SBUtils.releaseString(stringVariable);
		fBody = stringVariable[0];
		stringVariable = new String[]{fComments};
		SBUtils.releaseString(stringVariable);
		fComments = stringVariable[0];
		stringVariable = new String[]{fName};
		SBUtils.releaseString(stringVariable);
		fName = stringVariable[0];
		stringVariable = new String[]{fValue};
		SBUtils.releaseString(stringVariable);
		fValue = stringVariable[0];
		super.Destroy();
	}

	/**
	 * For internal use only.
	 * 
	 * Joins split and encoded parameters (name*, name*0, name*1*, ...) and converts
	 * the value and the parameter values to Unicode.
	 */
	protected final void combineParameters(String CharSet, boolean PreserveBinaryData)
	{
		int i;
		int code;
		TElFieldParam Param = new TElFieldParam();
		String s;
		String[] s_arr;
		String wvalue, defnamewithoutasterisk;
		String paramCharset, indexedName, encodedName;
		boolean found;
		int s_ind2, ipos, starPos, last;
		Object current;
		int[] codeRef;

		// paramCharset carries the charset named in the first section of an encoded parameter over
		// to the final conversion of that parameter.
		paramCharset = SBStrUtils.EmptyString;
		codeRef = new int[]{ 0 };
		// The field value is converted with the field charset first; code carries the conversion
		// status between calls.
		fValue = SBMIME.convertString(fValue, CharSet, PreserveBinaryData, codeRef);
		code = codeRef[0];
		indexedName = "";
		encodedName = "";
		// last is the upper bound of the outer loop and is decremented on each removal; combined
		// parameters appended at the end therefore lie beyond it and are not visited again.
		last = fParams.getCount() - 1;
		for (i = 0; i <= last; i++)
		{
			((TElFieldParamRef)fParams.getItem(i)).getValue().fpcDeepCopy(Param);
			current = fParams.getItem(i);
			s = Param.Name;
			wvalue = SBStrUtils.EmptyString;
			// Names containing '*' follow the RFC 2231 forms name*, name*0, name*1* and so on;
			// starPos is the 1-based position of the first '*', 0 when there is none.
			starPos = SBStrUtils.stringIndexOf(s, '*');
			if (starPos >= 1)
			{ // MIME parameter with this name is present, need cutting 
				// A '*' that is not the last character marks a sectioned name such as "title*0";
				// sections 0, 1, 2 and so on are gathered until one index is not found.
				if ((s == null ? 0 : s.length()) != starPos)
				{
					// Name*0, Name*1*, ...: collect the sections in their order
					defnamewithoutasterisk = SBStrUtils.stringSubstring(s, 1, starPos - 1);
					s_ind2 = 0;
					do
					{
						indexedName = concatStr(concatStr(defnamewithoutasterisk, "*"), SBStrUtils.intToStr(s_ind2));
						encodedName = concatStr(indexedName, "*");
						found = false;
						// The search starts at i, because earlier entries have already been
						// processed.
						for (ipos = i; ipos <= fParams.getCount() - 1; ipos++)
						{
							((TElFieldParamRef)fParams.getItem(ipos)).getValue().fpcDeepCopy(Param);
							if (SBStrUtils.stringEquals(Param.Name, indexedName, true) || SBStrUtils.stringEquals(Param.Name, encodedName, true))
							{
								String[] arr = SBStrUtils.stringSplit(Param.Name, '*', false);
								int arrLen = arr == null ? 0 : arr.length;
								// Splitting on '*' gives two parts for a plain section such as
								// "title*1" and three for an encoded one such as "title*1*".
								if ((arrLen >= 2) && (arrLen <= 3))
								{
									int[] num = new int[1];
									boolean numDefined = SBStrUtils.tryStrToInt(arr[1], num);
									if (numDefined && (s_ind2 == num[0]))
									{
										if ((arr == null ? 0 : arr.length) == 3)
										{
											// Name*1*: 
											if (s_ind2 != 0)
												wvalue = concatStr(wvalue, SBEncoding.urlDecode(Param.Value, "-none", false));
											else
											{ // Name*0*
												// Check for missing language data
												// Encoding
												s_arr = SBStrUtils.stringSplit(Param.Value, '\'', false);
												// Section 0 of an encoded value is either plain
												// percent-encoded text or charset'language'text;
												// only the charset is kept, and any other number of
												// parts adds nothing.
												if ((s_arr != null) && (s_arr.length == 1))
												{ // No encoding and no language
													paramCharset = SBStrUtils.EmptyString;
													wvalue = concatStr(wvalue, SBEncoding.urlDecode(s_arr[0], "-none", false));
												}
												else if ((s_arr != null) && (s_arr.length == 3))
												{
													paramCharset = s_arr[0];
													wvalue = concatStr(wvalue, SBEncoding.urlDecode(s_arr[2], "-none", false));
												}
											}
										}
										else
										{
											// non-encoded section
											String[] unquoted = new String[]{ Param.Value };
											SBMIME.deleteQuotationMarks(unquoted);
											wvalue = concatStr(wvalue, unquoted[0]);
										}
										// The consumed section is removed so that it is neither
										// matched again nor left in the list. Example:
										// title*0*=us-ascii'en'This%20is and title*1="A" give
										// charset us-ascii and "This isA".
										fParams.removeAt(ipos);
										last--;
										found = true;
										break;
									}
								}
							}
						}
						if (!found)
							break;
						s_ind2++;
					} while (true);
				}
				else
				{
					// Name*: a single encoded value
					defnamewithoutasterisk = SBStrUtils.stringRemove(s, (s == null ? 0 : s.length()));
					s_arr = SBStrUtils.stringSplit(Param.Value, '\'');
					if (s_arr != null && s_arr.length == 1)
					{
						paramCharset = SBStrUtils.EmptyString;
						wvalue = SBEncoding.urlDecode(s_arr[0], false);
					}
					else
					{
						// A value that is neither one part nor three parts when split on the
						// apostrophe is left unchanged, and the loop moves on.
						if (s_arr == null || s_arr.length != 3)
							continue;
						paramCharset = s_arr[0];
						wvalue = SBEncoding.urlDecode(s_arr[2], "-none", false);
					}
					fParams.removeAt(i);
					last--;
				}
				// The combined text is added as a new parameter under the bare name at the end of
				// the list; an empty result only removes the parts.
				if (!SBStrUtils.stringIsEmpty(wvalue))
				{
					Param.Name = defnamewithoutasterisk;
					// With PreserveBinaryData set, or when the value named no charset, the field
					// charset is used instead, and iso-8859-1 when that is empty as well.
					if (PreserveBinaryData || SBStrUtils.stringIsEmpty(paramCharset))
					{
						if (!SBStrUtils.stringIsEmpty(CharSet))
							paramCharset = CharSet;
						else
							paramCharset = "iso-8859-1";
					}
					codeRef = new int[]{ 0 };
					Param.Value = SBMIME.convertString(wvalue, paramCharset, codeRef);
					code = codeRef[0];
					fParams.add_2(new TElFieldParamRef(Param));
				}
				// The entry at i was removed when another one has taken its place.
				if ((i >= fParams.getCount()) || (fParams.getItem(i) != current))
					i--;
			}
			else // Convert of each name=value.
			{
				// Parameters without '*' are converted in place with the field charset, carrying
				// the previous status code into the call.
				codeRef = new int[]{ code };
				s = SBMIME.convertString(Param.Value, CharSet, PreserveBinaryData, codeRef);
				code = codeRef[0];
				setParamValue(i, s);
			}
		}
	}

	/**
	 * For internal use only.
	 * 
	 * Converts the value and the parameter values using the specified charset.
	 */
	protected final void convertNonAsciiValues(String CharSet, boolean PreserveBinaryData)
	{
		String s;
		int i;
		int[] codeRef;

		// One status holder is shared by the value and all parameter conversions.
		codeRef = new int[]{ 0 };
		fValue = SBMIME.convertString(fValue, CharSet, PreserveBinaryData, codeRef);
		for (i = 0; i <= (getParamsCount() - 1); i++)
		{
			s = getParamValue(i);
			s = SBMIME.convertString(s, CharSet, PreserveBinaryData, codeRef);
			setParamValue(i, s);
		}
	}

	/**
	 * Deletes the parameter with specified name, if it is present.
	 */
	public final void deleteParam(String paramName)
	{
		int i;
		TElFieldParam p = new TElFieldParam();

		// Only the first parameter whose name matches under wideSameText is removed.
		for (i = 0; i <= (fParams.getCount() - 1); i++)
		{
			((TElFieldParamRef)fParams.getItem(i)).getValue().fpcDeepCopy(p);

			if (SBMIME.wideSameText(p.Name, paramName))
			{
				if (fParsing == false)
					fBody = "";

				fParams.removeAt(i);
				break;
			}
		}
	}

	/**
	 * Deletes the parameter which has specified index. Index must be
	 * less than ParamCount value.
	 */
	public final void deleteParam(int paramIndex)
	{
		TElFieldParam p = new TElFieldParam();

		((TElFieldParamRef)fParams.getItem(paramIndex)).getValue().fpcDeepCopy(p);

		if (fParsing == false)
			fBody = "";

		// fBody is emptied before the entry is removed, except while parsing.
		fParams.removeAt(paramIndex);
	}

	// Doing-parse functions
	/**
	 * For internal use only.
	 * 
	 * Remembers where the field body starts, or sets fBody from that position
	 * up to bodyBeginIndex.
	 */
	public static final void setBodyPosition(MimeVars440 vars, boolean complete_parse_upcalling, int bodyBeginIndex)
	{
		// With complete_parse_upcalling true it only records where the body starts; with false it
		// copies the body from there up to bodyBeginIndex, skipping one leading space.
		if(complete_parse_upcalling == false)
		{
			if ((vars.Context.FirstBodyIndex >= 1) && 
				((vars.Context.Source == null ? 0 : vars.Context.Source.length()) >= vars.Context.FirstBodyIndex))
			{
				// Example: for "Subject: Hi" the colon is at 1-based position 8, so FirstBodyIndex
				// is 9, which holds a space and becomes 10; at the end the next position is 12, so
				// the body is the 2 characters "Hi".
				if (vars.Context.Source.charAt(vars.Context.FirstBodyIndex - 1) == (char)32)
					vars.Context.FirstBodyIndex = vars.Context.FirstBodyIndex + 1;

				String s = SBStrUtils.stringSubstring(
					vars.Context.Source, 
					vars.Context.FirstBodyIndex, 
					bodyBeginIndex - vars.Context.FirstBodyIndex);
				vars.self.fBody = s;
			}
			else
				vars.self.fBody = "";
		}
		else
		{
			vars.Context.FirstBodyIndex = bodyBeginIndex; 
		}
	}

	protected final void doParse(TElParseContext context, String CharSet, boolean PreserveBinaryData, int[] StartPos)
	{
		TElLexToken LT = TElLexToken.ltEos;
		MimeVars440 vars = new MimeVars440();
		char lastc;
		boolean inParams, hasParam, inNextName;
		String s;
		int[] charPos = new int[]{ 0 };
		TElFieldParam p = new TElFieldParam();
		vars.self = this;
		vars.Context = context;
		// Each call handles one state and returns after a change of state; parse keeps calling
		// until the state reaches psEnd. The loops stop on token ordinal 4 or on charPos 0, both
		// of which getLexToken gives at the end of the input.
		switch (vars.Context.State.fpcOrdinal())
		{
			case 0:
				// gathering field name until the colon
				LT = vars.self.getLexToken(vars.Context, charPos);
				while (4 != LT.fpcOrdinal())
				{
					// charPos is the 1-based position of the token, so the character read is
					// Source.charAt(charPos[0] - 1).
					if ((charPos[0] <= 0) || (vars.Context.Source.charAt(charPos[0] - 1) != (char)58))
					{
						vars.self.fName = concatStr(vars.self.fName, system.fpc_uchar_to_unicodestr(vars.Context.Source.charAt(charPos[0] - 1)));
						LT = vars.self.getLexToken(vars.Context, charPos);
					}
					else
					{
						// At the colon, the next 1-based position is recorded as the body start
						// before switching to the value state.
						vars.self.setBodyPosition(vars, true, vars.Context.SouceOffset + vars.Context.Offset);
						vars.Context.State = TElParseState.psFieldValue;
						return ;
					}
				}
				if (4 != LT.fpcOrdinal())
					return ;

				// Input that ends without a colon gives no field: the name is emptied and parsing
				// ends.
				vars.self.fName = "";
				vars.Context.State = TElParseState.psEnd;
				return ;
			case 1:
				// gathering field value; after ";" the text is collected in s until "=" starts a parameter
				lastc = (char)0;
				s = "";
				inParams = false;
				while (true)
				{
					LT = vars.self.getLexToken(vars.Context, charPos);
					if (LT.fpcOrdinal() == 4 || charPos[0] == 0)
						break;
					char ch = vars.Context.Source.charAt(charPos[0] - 1);
					if (ch == (char)9 || ch == (char)32)
					{
						// Whitespace is skipped at the start of the value, and in address-list
						// fields also after a folding character.
						if (lastc == (char)0 || (SBMIME.isAddressListField(vars.self.fName, false) && SBStrUtils.stringIndexOf(foldingChars, lastc) >= 1))
							continue; // cycle start again
					}
					else if (ch == '.' || ch == '@')
					{
						// drop the whitespace in front of the character
						if (lastc == (char)9 || lastc == (char)32)
						{
							// The space or tab before '.' or '@' was already appended, so it is
							// cut off again from whichever text is being collected.
							if (!inParams)
								vars.self.fValue = setStrLength(vars.self.fValue, (vars.self.fValue == null ? 0 : vars.self.fValue.length()) - 1);
							else
								s = setStrLength(s, (s == null ? 0 : s.length()) - 1);
						}
					}
					else if (ch == ';')
					{
						// In unstructured fields ';' stays part of the value. Otherwise it opens
						// parameter mode, and the ';' itself is then appended to s.
						if (!inParams)
							inParams = !SBMIME.isUnstructuredField(vars.self.fName);
						else
						{
							// A second ';' without an '=' in between means the text in s was not a
							// parameter name, so it goes back into the value.
							vars.self.fValue = concatStr(vars.self.fValue, s);
							s = "";
						}
					}
					else if (ch == '=')
					{
						if (inParams)
						{
							vars.Context.State = TElParseState.psParamValue;
							// s begins with the ';' that opened it, so the name starts at the
							// second character and is trimmed: "; charset" becomes "charset".
							if (SBStrUtils.stringStartsWith(s, ";"))
								s = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(s, 2));
							p.Name = s;
							p.Value = "";
							vars.self.fParams.add_2(new TElFieldParamRef(p));
							return ;
						}
					}
					else if ((ch == '"') && (lastc != '\\') && !SBMIME.isAddressListField(vars.self.fName, false))
					{
						vars.Context.State = TElParseState.psQuotedString;
						// A nested call in the quoted-string state leaves the quoted text, quotes
						// included, in tmpStr, which is appended to the value.
						vars.self.doParse(vars.Context, CharSet, PreserveBinaryData, StartPos);
						vars.Context.State = TElParseState.psFieldValue;
						vars.self.fValue = concatStr(vars.self.fValue, vars.Context.tmpStr);
						vars.Context.tmpStr = "";
						lastc = '"';
						continue; // cycle start again
					}
					// While collecting a parameter name, tokens of ordinal 1 are not appended;
					// every other token is appended to the value or to s.
					if (LT.fpcOrdinal() != 1 || !inParams)
					{
						lastc = ch;
						if (!inParams)
							vars.self.fValue = concatStr(vars.self.fValue, system.fpc_uchar_to_unicodestr(lastc));
						else
							s = concatStr(s, system.fpc_uchar_to_unicodestr(lastc));
					}
				}
				// Text left in s at the end that is more than a lone ";" returns to the value.
				if (4 == LT.fpcOrdinal() && inParams && !SBStrUtils.stringIsEmpty(s) && 0 != system.fpc_unicodestr_compare_equal(s, ";"))
					vars.self.fValue = concatStr(vars.self.fValue, s);
				break;
			case 3:
				// parsing quoted string up to the closing quote
				s = "\"";
				while (true)
				{
					LT = vars.self.getLexToken(vars.Context, charPos);
					if (LT.fpcOrdinal() == 4 || charPos[0] == 0)
						break;
					char ch = vars.Context.Source.charAt(charPos[0] - 1);
					if ((ch == '"') && (s.charAt((s == null ? 0 : s.length()) - 1) != '\\'))
					{
						vars.Context.tmpStr = concatStr(s, "\"");
						return ;
					}
					s = concatStr(s, system.fpc_uchar_to_unicodestr(ch));
				}
				break;
			case 5:
				// gathering the value of the last parameter; ";" starts the name of the next one
				if (vars.self.fParams.getCount() > 0)
				{
					((TElFieldParamRef)vars.self.fParams.getItem(vars.self.fParams.getCount() - 1)).getValue().fpcDeepCopy(p);
					hasParam = true;
				}
				else
					hasParam = false;
				if (!hasParam)
					break;
				lastc = (char)0;
				s = "";
				inNextName = false;
				while (true)
				{
					LT = vars.self.getLexToken(vars.Context, charPos);
					if (LT.fpcOrdinal() == 4 || charPos[0] == 0)
						break;
					char ch = vars.Context.Source.charAt(charPos[0] - 1);
					if (ch == (char)9 || ch == (char)32)
					{
						// Leading whitespace and whitespace after a folding character are skipped,
						// because lastc starts at (char)0.
						if (SBStrUtils.stringIndexOf(foldingChars, lastc) >= 1)
							continue; // cycle start again 
					}
					else if (ch == '(')
					{
						vars.Context.State = TElParseState.psComment;
						// Text inside parentheses is handled by a nested call in the comment state
						// and is not added to the parameter value.
						vars.self.doParse(vars.Context, CharSet, PreserveBinaryData, StartPos);
						vars.Context.State = TElParseState.psFieldValue;
						continue; // cycle start again
					}
					else if (ch == '.' || ch == '@')
					{
						// drop the whitespace in front of the character
						if (lastc == (char)9 || lastc == (char)32)
						{
							if (!inNextName)
								p.Value = setStrLength(p.Value, (p.Value == null ? 0 : p.Value.length()) - 1);
							else
								s = setStrLength(s, (s == null ? 0 : s.length()) - 1);
						}
					}
					else if (ch == ';')
					{
						if (inNextName)
						{
							p.Value = concatStr(p.Value, s);
							s = "";
						}
						inNextName = true;
					}
					else if (ch == '=')
					{
						if (inNextName)
						{
							// At '=' after a ';' the finished value is stored back into the last
							// slot, then a new empty parameter named from s is appended, and the
							// state stays on parameter values.
							vars.self.fParams.setItem(vars.self.fParams.getCount() - 1, new TElFieldParamRef(p));
							vars.Context.State = TElParseState.psParamValue;
							if (SBStrUtils.stringStartsWith(s, ";"))
								s = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(s, 2));
							p.Name = s;
							p.Value = "";
							vars.self.fParams.add_2(new TElFieldParamRef(p));
							return ;
						}
					}
					else if ((ch == '"') && (lastc != '\\'))
					{
						vars.Context.State = TElParseState.psQuotedString;
						vars.self.doParse(vars.Context, CharSet, PreserveBinaryData, StartPos);
						vars.Context.State = TElParseState.psFieldValue;
						if (inNextName == false)
							p.Value = concatStr(p.Value, vars.Context.tmpStr);
						else
							s = concatStr(s, vars.Context.tmpStr);
						vars.Context.tmpStr = "";
						lastc = '"';
						continue; // cycle start again
					}
					if (LT.fpcOrdinal() != 1 || !inNextName)
					{
						lastc = ch;
						if (inNextName == false)
							p.Value = concatStr(p.Value, system.fpc_uchar_to_unicodestr(lastc));
						else
							s = concatStr(s, system.fpc_uchar_to_unicodestr(lastc));
					}
				}
				// At the end, text collected after ';' joins the value when it does not start with
				// ';'; otherwise the current parameter is stored and a nonempty trailing name
				// becomes a new parameter with an empty value.
				if (4 == LT.fpcOrdinal() && inNextName)
				{
					if (!SBStrUtils.stringStartsWith(s, ";"))
					{
						p.Value = concatStr(p.Value, s);
					}
					else
					{
						vars.self.fParams.setItem(vars.self.fParams.getCount() - 1, new TElFieldParamRef(p));
						// gather the next parameter...
						s = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(s, 1 + 1));
						if ((s == null ? 0 : s.length()) != 0)
						{
							p.Name = s;
							p.Value = "";
							vars.self.fParams.add_2(new TElFieldParamRef(p));
						}
					}
				}
				// p always goes back into the last slot, because edits were made on a copy.
				vars.self.fParams.setItem(vars.self.fParams.getCount() - 1, new TElFieldParamRef(p));
				break;
			case 9:
				return ;
			default:
				break;
		}
		// When input is exhausted, parsing ends and fBody is captured from the recorded start up
		// to the current position.
		if (4 == LT.fpcOrdinal())
		{
			vars.Context.State = TElParseState.psEnd;
			vars.self.setBodyPosition(vars, false, vars.Context.SouceOffset + vars.Context.Offset);
		}
	}

	public final static boolean isCrlfAtContext(MimeVars441 vars)
	{
		// Checks whether a CR LF pair starts at the current 1-based position SouceOffset + Offset.
		return SBMIME.isCRLF(vars.Context.Source, vars.Context.SouceOffset + vars.Context.Offset, vars.Context.Length);
	}

	protected final TElLexToken getLexToken(TElParseContext Context, int []StartPos)
	{
		TElLexToken Result;

		MimeVars441 vars = new MimeVars441();
		Result = TElLexToken.ltChar;  
		vars.Context = Context;
		// SouceOffset + Offset is the 1-based position of the next character; past Length the
		// result is ltEos with StartPos 0.
		if (vars.Context.SouceOffset + vars.Context.Offset <= vars.Context.Length)
		{
			if (vars.Context.Source.charAt(vars.Context.SouceOffset + vars.Context.Offset - 1) == (char)13)
			{
				// no CRLF token inside a quoted string
				if (isCrlfAtContext(vars) && vars.Context.State.fpcOrdinal() != 2)
				{
					StartPos[0] = vars.Context.SouceOffset + vars.Context.Offset;
					vars.Context.Offset = vars.Context.Offset + 2;
					Result = TElLexToken.ltCRLF;
				}
				else
				{
					StartPos[0] = vars.Context.SouceOffset + vars.Context.Offset;
					vars.Context.Offset = vars.Context.Offset + 1;
					Result = TElLexToken.ltChar;
				}
			}
			else
			{
				StartPos[0] = vars.Context.SouceOffset + vars.Context.Offset;
				vars.Context.Offset = vars.Context.Offset + 1;
				Result = TElLexToken.ltChar;
			}
		}
		else
		{
			Result = TElLexToken.ltEos;
			StartPos[0] = 0;
		}
		return Result;
	}

	/**
	 * Returns value for param found by its name.
	 * If param with given name is not found, returns empty string.
	 */
	public final String getParamValue(String paramName)
	{
		int i;
		TElFieldParam p = new TElFieldParam();

		for (i = 0; i <= (fParams.getCount() - 1); i++)
		{
			((TElFieldParamRef)fParams.getItem(i)).getValue().fpcDeepCopy(p);
			// Returns the first match; an absent name and a parameter with an empty value both
			// give "".
			if (SBMIME.wideSameText(p.Name, paramName))
			{
				return p.Value;
			}
		}

		return "";
	}

	protected final AnsistringClass unfold(AnsistringClass Source, int[] Offset)
	{
		AnsistringClass Result;
		int i, j, k, l;

		Result = SBUtils.emptyAnsiString();
		// Offset[0] must be a valid 1-based position, or an empty string is returned and Offset is
		// left as it was.
		if (!((Offset[0] >= 1) && ((Source == null ? 0 : Source.length()) >= Offset[0])))
			return Result;

		l = (Source == null ? 0 : Source.length());

		do
		{
			i = SBStrUtils.posExSafe(AnsistringClass.CreateFromLiteralStringBytes("\r\n",(short)0), Source, Offset[0], -1);

			// Only lines ending in CRLF are taken; when none follows, what has been gathered so
			// far is returned.
			if (i <= 0)
				return Result;

			if ((Result == null ? 0 : Result.length()) == 0)
			{
				// first line: trim the whitespace before CRLF
				for (k = i - 1; Offset[0] < k; k--)
				{
					if (((Source.charAt(k - 1) & 0xff) != 9) && ((Source.charAt(k - 1) & 0xff) != 32))
						break;
				}
				Result = SBStrUtils.sbCopy(Source, Offset[0], k - Offset[0] + 1);
			}
			else 
			{
				// a continuation line must start with whitespace
				k = Offset[0];
				// A line not starting with space or tab belongs to the next field, so the result
				// is returned with Offset[0] at that line's start.
				if (((Source.charAt(k - 1) & 0xff) != 9) && ((Source.charAt(k - 1) & 0xff) != 32))
					return Result;

				while (true)
				{
					j = k + 1;
					if ((l == j) || (((Source.charAt(k) & 0xff) != 9) && ((Source.charAt(k) & 0xff) != 32)))
						break;

					k = j;
				}
				// The leading whitespace of a continuation line is collapsed into one space.
				// Example: "Subject: a\r\n  b\r\nTo: x\r\n" from 1 gives "Subject: a b", with
				// Offset[0] at 18, the 'T' of "To".
				Result = SBStrUtils.sbConcatAnsiStrings(Result, AnsistringClass.CreateFromLiteralStringBytes(" ", (short)0));
				Result = SBStrUtils.sbConcatAnsiStrings(Result, SBStrUtils.sbCopy(Source, j, i - j));
			}
			// Offset[0] moves past the CRLF so that the next search starts on the following line.
			Offset[0] = i + 2;
		} while (true);
	}

	/**
	 * Name of param with this index.
	 * In case of incorrect index (>= ParamCount) empty string will be returned.
	 */
	public final String getParamName(int paramIndex)
	{
		String result;
		TElFieldParam p = new TElFieldParam();

		// An index at or beyond the count gives "".
		if (fParams.getCount() <= paramIndex)
			result = "";
		else
		{
				((TElFieldParamRef)fParams.getItem(paramIndex)).getValue().fpcDeepCopy(p);
				result = p.Name;
		}

		return result;
	}

	/**
	 * Returns the number of parameters currently set.
	 */
	public final int getParamsCount()
	{
		return fParams.getCount();
	}

	/**
	 * Value of param with this index.
	 * In case of incorrect index (>= ParamCount) empty
	 * string will be returned.
	 */
	public final String getParamValue(int paramIndex)
	{
		String result;
		TElFieldParam p = new TElFieldParam();

		if (fParams.getCount() <= paramIndex)
			result = "";
		else
		{
			((TElFieldParamRef)fParams.getItem(paramIndex)).getValue().fpcDeepCopy(p);
			result = p.Value;
		}

		return result;
	}

	/**
	 * Returns True if param with given name is present.
	 */
	public final boolean paramExists(String paramName)
	{
		boolean result = false;

		if (getParamIndexByName(paramName) >= 0)
			result = true;

		return result;
	}

	/**
	 * Returns index of parameter with specified name.
	 * If parameter is not found, GetParamIndexByName
	 * returns -1.
	 */
	public final int getParamIndexByName(String paramName)
	{
		int result;
		int i;
		TElFieldParam p = new TElFieldParam();

		result = -1;
		for (i = 0; i <= (fParams.getCount() - 1); i++)
		{
			((TElFieldParamRef)fParams.getItem(i)).getValue().fpcDeepCopy(p);
			// String.compareToIgnoreCase makes the lookup case-insensitive; the first match wins
			// and -1 means none.
			if (p.Name.compareToIgnoreCase(paramName) == 0)
			{
				result = i;
				break;
			}
		}

		return result;
	}

	/**
	 * Sets the value of the param with this index; an incorrect index is ignored.
	 */
	public final void setParamValue(int paramIndex, String paramValue)
	{
		TElFieldParam p = new TElFieldParam();

		// A negative index or one at or beyond the count is ignored without error.
		if (paramIndex >= 0)
		{
			if (fParams.getCount() > paramIndex)
			{
				if (fParsing == false)
					fBody = "";

				((TElFieldParamRef)fParams.getItem(paramIndex)).getValue().fpcDeepCopy(p);
				p.Value = paramValue;
				// The entry is copied out, changed and stored back as a new ref, so fParams sees
				// the new value.
				fParams.setItem(paramIndex, new TElFieldParamRef(p));
			}
		}
	}

	/**
	 * If param with given name won't be found, will add new parameter and assign
	 * its value.
	 */
	public final void setParamValue(String paramName, String paramValue)
	{
		int i;

		i = getParamIndexByName(paramName);
		// A missing name appends a new parameter at the end; an existing one is updated in place,
		// keeping its position.
		if (i < 0)
			addParam(paramName, paramValue);
		else
			setParamValue(i, paramValue);
	}

	protected final int parse(AnsistringClass Source, int[] Position, String Charset, boolean DecodeEncodedWords)
	{
		int result;
		String temp;
		AnsistringClass source;
		int i;
		TElParseContext context = new TElParseContext();

		// clear runs before fParsing is set, so fBody from an earlier parse is dropped too.
		clear();
		fParsing = true;
		// unfold consumes the field's lines and advances Position[0]; the joined text is then
		// parsed from position 1.
		source = unfold(Source, Position);
		temp = SBUtils.stringOfAnsiString(source);
		SBMIME.initParseContext(context, temp, 1);
		i=0;
		// A fresh position array is passed on each call; the loop ends once doParse has set state
		// ordinal 9.
		while (context.State.fpcOrdinal() != 9)
			doParse(context, Charset, DecodeEncodedWords, new int[]{i});

		if (!SBStrUtils.stringIsEmpty(fComments))
		{
			i = 1;
			while (i <= (fComments == null ? 0 : fComments.length()))
			{
				if ((fComments.charAt(i - 1) != '(') && (fComments.charAt(i - 1) != ')'))
				{
					i++;
					continue;
				}
				SBStrUtils.stringRemove(fComments, i, 1);
			}
		}

		// Trimming and unquoting happen after the state machine, and fParsing is reset afterwards;
		// the result is always 0.
		trimFields();
		fParsing = false;
		result = 0;
		return result;
	}

	protected final void trimFields()
	{
		int j;
		TElFieldParam p = new TElFieldParam();
		String[] unquoted;
		fName = SBStrUtils.stringTrim(fName);
		fValue = SBStrUtils.stringTrim(fValue);
		fComments = SBStrUtils.stringTrim(fComments);
		// Unstructured fields keep quotation marks in their value, and their parameters are left
		// untrimmed.
		if (SBMIME.isUnstructuredField(fName))
			return;
		unquoted = new String[]{ fValue };
		SBMIME.deleteQuotationMarks(unquoted);
		fValue = unquoted[0];
		// Each parameter's name and value are trimmed, the value unquoted, and the entry stored
		// back as a new ref.
		for (j = fParams.getCount() - 1; j >= 0; j--)
		{
				((TElFieldParamRef)fParams.getItem(j)).getValue().fpcDeepCopy(p);
				p.Name = SBStrUtils.stringTrim(p.Name);
				p.Value = SBStrUtils.stringTrim(p.Value);
				unquoted = new String[]{ p.Value };
				SBMIME.deleteQuotationMarks(unquoted);
				p.Value = unquoted[0];
				fParams.setItem(j, new TElFieldParamRef(p));
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Specifies the contents of the header field.
	 */
	public String getBody()
	{
		return fBody;
	}

	/**
	 * Specifies the comment string.
	 */
	public String getComments()
	{
		return fComments;
	}

	/**
	 * Specifies whether encoded words are used.
	 */
	public boolean getEncodedWords()
	{
		return FEncodedWords;
	}

	/**
	 * Returns the field name aka token.
	 */
	public String getName()
	{
		return fName;
	}

	/**
	 * Specifies whether parameter values are quoted.
	 */
	public boolean getQuotedParams()
	{
		return FQuotedParams;
	}

	/**
	 * Return the value string.
	 */
	public String getValue()
	{
		return fValue;
	}

	/**
	 * Specifies the contents of the header field.
	 */
	public void setBody(String Value)
	{
		// Unlike the other setters, this one writes fBody directly.
		fBody = Value;
	}

	/**
	 * Specifies the comment string.
	 */
	public final void setComments(String Value)
	{
		// Changing the comments makes the raw body stale, so it is emptied unless the parser is
		// running; setName and setValue follow the same rule.
		if (fParsing == false)
			fBody = "";

		fComments = Value;
	}

	/**
	 * Specifies whether encoded words are used.
	 */
	public void setEncodedWords(boolean Value)
	{
		FEncodedWords = Value;
	}

	/**
	 * Sets the header field name.
	 */
	public final void setName(String Value)
	{
		if (fParsing == false)
			fBody = "";

		fName = Value;
	}

	/**
	 * Specifies whether parameter values are quoted.
	 */
	public void setQuotedParams(boolean Value)
	{
		FQuotedParams = Value;
	}

	/**
	 * Sets the field string value.
	 */
	public final void setValue(String Value)
	{
		if (fParsing == false)
			fBody = "";

		fValue = Value;
	}
}
