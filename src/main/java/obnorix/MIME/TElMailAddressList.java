/*
 * Holds the plain mail addresses and the named address groups of one header field, and converts
 * between that structure and header text. parse feeds the source through getLexToken one character
 * at a time into doParse, a recursive state machine whose state lives in the shared
 * TElParseContext. Nested states (quoted string, comment, encoded word, name-addr, group) each
 * consume their part of the text and hand the result back through the one-element RealName array.
 * assemble goes the other way: it writes the field name, each plain address and then each group
 * with its members into Result[0], using assembleAddress and SBMIME.assemblePart with a converter
 * and stream that it creates and frees itself. The list owns every address and group in fAddresses
 * and fGroups and frees them in clear, in the delete methods and in Destroy.
 */
package obnorix.MIME;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/** 
 This is a list of all mail addresses from this email message.
 
 <p>This object is more or less similar to <see cref="TElMailAddress"/> class
 except it operates with several mail addresses instead of one.</p>
 
*/
public class TElMailAddressList extends TSBBaseObject 
{
 
/**
 * Creates a new address from the given address and alias, appends it after the existing plain
 * addresses and returns it; the list owns it and frees it in clear or deleteAddress.
 */
public final TElMailAddress addAddress(String AAddress, String AAlias)
{
	TElMailAddress ResultVal;
	ResultVal = new obnorix.MIME.TElMailAddress(AAddress, AAlias);
	fAddresses.add_2(ResultVal);
	return ResultVal;
}

/**
 * With CreateCopy false, the caller's own group object is stored, so it becomes owned by the list
 * and is freed by clear, deleteGroup or Destroy. With CreateCopy true, a clone_2 copy is stored
 * instead and the caller keeps its object. The stored object is returned in both cases.
 */
public final TElMailAddressGroup addGroup(TElMailAddressGroup AGroup, boolean CreateCopy)
{
	TElMailAddressGroup ResultVal;
	if (CreateCopy)
		ResultVal = AGroup.clone_2();
	else
		ResultVal = AGroup;
	fGroups.add_2(ResultVal);
	return ResultVal;
}

public final int assemble(String FieldName, AnsistringClass[] Result, String CodePageName, TElHeaderEncoding HeaderEncoding, boolean TruncateLongHeaderLines)
{
	TElMailAddress Address;
	TElMailAddressGroup AddressGroup;
	int i2;
	int i3;
	int i4;
	int i5;
	AnsistringClass FName;
	TElConverter Converter;
	TWideStringMIMEStream SourceStream;
	int AddrStatus;
	int PrevStatus;

	// AddrStatus stays 0 when the list holds no addresses and no groups, so an empty list yields
	// just the name and colon (plus CRLF) with status 0.
	AddrStatus = 0;
	PrevStatus = 0;
	Result[0] = SBUtils.emptyAnsiString();
	FName = SBUtils.ansiStringOfString(FieldName);
	// Result[0] is overwritten here, so any text the caller passed in is discarded and the field
	// always begins with the name and a colon.
	Result[0] = SBStrUtils.sbConcatAnsiStrings(FName, AnsistringClass.CreateFromLiteralStringBytes(":",(short) 0));
	// One converter from UTF-16 to the requested code page is shared by every part written below;
	// it and the stream are released in the finally block even when writing a part throws.
	Converter = new TElConverter("utf-16", CodePageName);
	SourceStream = null;
	try
	{
		// A single stream is reused for every part: each caller of assemblePart loads it with
		// setWideData just before the call.
		SourceStream = new TWideStringMIMEStream(0L);
		// i2 holds the last plain-address index; the loop runs i3 from 0 up to it and breaks after
		// handling the last index rather than testing at the top.
		i2 = fAddresses.getCount() - 1;
		if (i2 >= 0)
		{
			i3 = -1;
			while (true)
			{
				i3++;
				Result[0] = SBStrUtils.sbConcatAnsiStrings(Result[0], AnsistringClass.CreateFromLiteralStringBytes(" ",(short) 0));
				Address = (TElMailAddress) fAddresses.getItem(i3);
				AddrStatus = assembleAddress(SourceStream, Address, Result, CodePageName, Converter, HeaderEncoding, TruncateLongHeaderLines);
				// a zero status keeps the status of the previous part
				if (AddrStatus == 0)
					AddrStatus = PrevStatus;
				// A comma goes after every plain address except the last one, unless groups follow.
				if ((fAddresses.getCount() - 1 > i3) || (fGroups.getCount() > 0))
					Result[0] = SBStrUtils.sbConcatAnsiStrings(Result[0], AnsistringClass.CreateFromLiteralStringBytes(",",(short) 0));
				if (i2 <= i3)
					break;
				// PrevStatus is updated only when another address follows, so a zero status from
				// that next address inherits the status just computed.
				PrevStatus = AddrStatus;
			}
		}
		// i3 is reused as the last group index and i4 walks the groups; i2 is reused further down
		// for each group's last member index.
		i3 = fGroups.getCount() - 1;
		if (i3 >= 0)
		{
			i4 = -1;
			do
			{
				i4++;
				Result[0] = SBStrUtils.sbConcatAnsiStrings(Result[0], AnsistringClass.CreateFromLiteralStringBytes(" ",(short) 0));
				AddressGroup = (TElMailAddressGroup) fGroups.getItem(i4);
				// A group whose name is null or empty gets no name text and no colon, only its
				// members and the closing semicolon.
				if ((AddressGroup.getName() == null ? 0 : AddressGroup.getName().length()) > 0)
				{
					String TempStr = AddressGroup.getName();
					// The name is quoted unless the header encoding ordinal is 2 or 3 and
					// SBMIME.isEncodingRequired reports that the name needs encoding; in that case
					// it is left unquoted for assemblePart to encode.
					if ((HeaderEncoding.fpcOrdinal() != 2 && HeaderEncoding.fpcOrdinal() != 3) || !SBMIME.isEncodingRequired(TempStr))
					{
						{String[] t = new String[1]; t[0] = TempStr; SBMIME.setInQuotationMarks(t); TempStr = t[0]; t = null;}
					}
					SourceStream.setWideData(TempStr);
					// A fold "\r\n " goes before the name when its length plus the count
					// getCharCount gives for Result[0] exceeds 81; a 10-character name after 75
					// counted characters gives 85 and folds.
					if ((AddressGroup.getName() == null ? 0 : AddressGroup.getName().length()) + SBMIME.getCharCount(Result[0]) > 81)
					{
						Result[0] = SBStrUtils.sbConcatAnsiStrings(Result[0], AnsistringClass.CreateFromLiteralStringBytes("\r\n ",(short) 0));
					}
					// Group names are always written with truncation off, whatever
					// TruncateLongHeaderLines says.
					AddrStatus = SBMIME.assemblePart(SourceStream, Result, CodePageName, Converter, HeaderEncoding, false);
					if (AddrStatus == 0)
						AddrStatus = PrevStatus;
					Result[0] = SBStrUtils.sbConcatAnsiStrings(Result[0], AnsistringClass.CreateFromLiteralStringBytes(":",(short) 0));
				}
				i2 = AddressGroup.getAddressesCount() - 1;
				if (i2 >= 0)
				{
					// Members start from the group name's status, so a member whose status is 0
					// takes the name's status, or the status carried over from earlier parts when
					// the group has no name.
					PrevStatus = AddrStatus;
					i5 = -1;
					while (true)
					{
						i5++;
						Result[0] = SBStrUtils.sbConcatAnsiStrings(Result[0], AnsistringClass.CreateFromLiteralStringBytes(" ",(short) 0));
						Address = AddressGroup.getAddress(i5);
						AddrStatus = assembleAddress(SourceStream, Address, Result, CodePageName, Converter, HeaderEncoding, TruncateLongHeaderLines);
						if (AddrStatus == 0)
							AddrStatus = PrevStatus;
						// Members get commas only between one another; the group always ends with
						// the semicolon appended after this loop.
						if (AddressGroup.getAddressesCount() - 1 != i5)
							Result[0] = SBStrUtils.sbConcatAnsiStrings(Result[0], AnsistringClass.CreateFromLiteralStringBytes(",",(short) 0));
						if (i2 <= i5)
							break;
						PrevStatus = AddrStatus;
					}
				}
				Result[0] = SBStrUtils.sbConcatAnsiStrings(Result[0], AnsistringClass.CreateFromLiteralStringBytes(";",(short) 0));
				// A comma follows a group's semicolon if more groups follow.
				if (fGroups.getCount() - 1 > i4)
					Result[0] = SBStrUtils.sbConcatAnsiStrings(Result[0], AnsistringClass.CreateFromLiteralStringBytes(",",(short) 0));
			} while (i3 > i4);
		}
		// Only a named field ends with CRLF; an empty FieldName produces a bare fragment that
		// still begins with the colon.
		if ((FieldName == null ? 0 : FieldName.length()) > 0)
			Result[0] = SBStrUtils.sbConcatAnsiStrings(Result[0], AnsistringClass.CreateFromLiteralStringBytes("\r\n",(short) 0));
	}
	finally
	{
		{
			// freeAndNil takes its target through a one-element array so it can reset the
			// reference; the resulting value is copied back into the local.
			Object[] t = new Object[1];
			t[0] = Converter;
			SBUtils.freeAndNil(t);
			Converter = ((TElConverter) t[0]);
			t = null;
		}
		{
			Object[] t = new Object[1];
			t[0] = SourceStream;
			SBUtils.freeAndNil(t);
			SourceStream = ((TWideStringMIMEStream) t[0]);
			t = null;
		}
	}
	
	return AddrStatus;
}

/**
 * Appends one address to Result[0] and returns a status: 1 when Address.isAddress() is false
 * (nothing is written), 0 for a non-raw address without alias, otherwise the value assemblePart
 * returned for the alias or the raw text. Non-raw addresses are written either as alias text
 * followed by the bracketed address or as the bare address. Raw-mode addresses send their whole
 * text through assemblePart.
 */
protected final int assembleAddress(TWideStringMIMEStream SourceStream, TElMailAddress Address, AnsistringClass[] Result, String CodePageName, TElConverter Converter, TElHeaderEncoding HeaderEncoding, boolean TruncateLongHeaderLines)
{
	int ResultVal;
	String AliasStr;
	String TempStr;
	String AddrStr;
	TElHeaderEncoding Encoding;

	ResultVal = 1;
	if (Address.isAddress())
	{
		if (!Address.getRawMode())
		{
			if (!Address.isAlias())
			{
				AliasStr = "";
				ResultVal = 0;
			}
			else
			{
				// Before the alias, a fold "\r\n " is added when the counted characters so far
				// plus the alias length exceed 81.
				if (SBMIME.getCharCount(Result[0]) + (Address.getAlias() == null ? 0 : Address.getAlias().length()) > 81)
				{
					Result[0] = SBStrUtils.sbConcatAnsiStrings(Result[0], AnsistringClass.CreateFromLiteralStringBytes("\r\n ",(short) 0));
				}
				TempStr = Address.getAlias();
				// With header encoding ordinal 0, an alias that isEncodingRequired accepts as
				// plain is quoted and written with he8bit, while any other alias keeps the
				// caller's encoding unquoted. With any other ordinal, the alias keeps that
				// encoding and is quoted when the ordinal is 1 or no encoding is required.
				if (HeaderEncoding.fpcOrdinal() != 0)
				{
					if (HeaderEncoding.fpcOrdinal() == 1 || !SBMIME.isEncodingRequired(TempStr))
					{
						{String[] t = new String[1]; t[0] = TempStr; SBMIME.setInQuotationMarks(t); TempStr = t[0]; t = null;}
					}
					Encoding = HeaderEncoding;
				}
				else if (!SBMIME.isEncodingRequired(TempStr))
				{
					Encoding = TElHeaderEncoding.he8bit;
					{String[] t = new String[1]; t[0] = TempStr; SBMIME.setInQuotationMarks(t); TempStr = t[0]; t = null;}
				}
				else
					Encoding = HeaderEncoding;
				SourceStream.setWideData(TempStr);
				{String[] t = new String[1]; t[0] = TempStr; SBUtils.releaseString(t); AliasStr = t[0]; t = null;}
				// The alias is written with the caller's truncation setting, unlike group names in
				// assemble.
				ResultVal = SBMIME.assemblePart(SourceStream, Result, CodePageName, Converter, Encoding, TruncateLongHeaderLines);
			}
			// Before the address, the same 81 check applies. If the address fits, a single space
			// is added unless Result[0] already ends with byte 32; if it does not fit, a fold
			// "\r\n " starts a new line instead.
			if (SBMIME.getCharCount(Result[0]) + (Address.getAddress() == null ? 0 : Address.getAddress().length()) <= 81)
			{
				if ((Result[0] == null ? 0 : Result[0].length()) > 0)
				{
					if ((Result[0].charAt(Result[0].length() - 1) & 0xff) != 32)
						Result[0] = SBStrUtils.sbConcatAnsiStrings(Result[0], AnsistringClass.CreateFromLiteralStringBytes(" ",(short) 0));
				}
			}
			else
				Result[0] = SBStrUtils.sbConcatAnsiStrings(Result[0], AnsistringClass.CreateFromLiteralStringBytes("\r\n ",(short) 0));
			if (!Address.isAlias())
				AddrStr = Address.getAddress();
			else
			{
				String[] t = new String[1];
				t[0] = AliasStr;
				String[] Parts = new String[3];
				Parts[0] = "<";
				Parts[1] = Address.getAddress();
				Parts[2] = ">";
				system.fpc_unicodestr_concat_multi(t, Parts);
				AddrStr = t[0];
				t = null;
			}
			// The address part is appended directly as an ANSI string, without passing through the
			// converter or assemblePart.
			Result[0] = SBStrUtils.sbConcatAnsiStrings(Result[0], system.fpc_unicodestr_to_ansistr(AddrStr, (short) 0));
		}
		else
		{
			// Raw-mode addresses hold free text (doParse sets FRawMode on leftover text when no
			// address is current), so they get the same fold check and the same quote-or-encode
			// choice as an alias.
			if (SBMIME.getCharCount(Result[0]) + (Address.getAddress() == null ? 0 : Address.getAddress().length()) > 81)
			{
				Result[0] = SBStrUtils.sbConcatAnsiStrings(Result[0], AnsistringClass.CreateFromLiteralStringBytes("\r\n ",(short) 0));
			}
			TempStr = Address.getAddress();
			if (HeaderEncoding.fpcOrdinal() != 0)
			{
				if (HeaderEncoding.fpcOrdinal() == 1 || !SBMIME.isEncodingRequired(TempStr))
				{
					{String[] t = new String[1]; t[0] = TempStr; SBMIME.setInQuotationMarks(t); TempStr = t[0]; t = null;}
				}
				Encoding = HeaderEncoding;
			}
			else if (!SBMIME.isEncodingRequired(TempStr))
			{
				Encoding = TElHeaderEncoding.he8bit;
				{String[] t = new String[1]; t[0] = TempStr; SBMIME.setInQuotationMarks(t); TempStr = t[0]; t = null;}
			}
			else
				Encoding = HeaderEncoding;
			SourceStream.setWideData(TempStr);
			ResultVal = SBMIME.assemblePart(SourceStream, Result, CodePageName, Converter, Encoding, TruncateLongHeaderLines);
		}
	}
	return ResultVal;
}

/**
 * Frees every plain address and every group, then empties both lists; each slot is set to null
 * before its object is freed. The null checks on the lists let clear run even after the lists
 * themselves have been released.
 */
public final void clear()
{
	int i2;
	int i3;
	if (fAddresses != null)
	{
		i2 = fAddresses.getCount() - 1;
		if (i2 >= 0)
		{
			i3 = -1;
			do
			{
				i3++;
				{
					Object[] t = new Object[1];
					t[0] = (TElMailAddress) fAddresses.getItem(i3);
					fAddresses.setItem(i3, null);
					SBUtils.freeAndNil(t);
					t = null;
				}
			} while (i2 > i3);
		}
		fAddresses.clear();
	}
	if (fGroups != null)
	{
		i2 = fGroups.getCount() - 1;
		if (i2 >= 0)
		{
			i3 = -1;
			do
			{
				i3++;
				{
					Object[] t = new Object[1];
					t[0] = (TElMailAddressGroup) fGroups.getItem(i3);
					fGroups.setItem(i3, null);
					SBUtils.freeAndNil(t);
					t = null;
				}
			} while (i2 > i3);
		}
		fGroups.clear();
	}
}

/**
 * Builds a new list with the same field name and clone_2 copies of every non-null address and
 * group; null entries are skipped, so the copy can hold fewer items than the source. The copy owns
 * its clones.
 */
public final TElMailAddressList clone_2()
{
	TElMailAddressList ResultVal;
	TElMailAddress Address;
	TElMailAddressGroup AddressGroup;
	int i2;
	int i3;
	ResultVal = new obnorix.MIME.TElMailAddressList();
	ResultVal.setFieldName(getFieldName());
	if (fAddresses.getCount() > 0)
	{
		i2 = fAddresses.getCount();
		if (i2 - 1 >= 0)
		{
			i3 = i2;
			do
			{
				i3 = i3 - 1;
				Address = (TElMailAddress) fAddresses.getItem(i3);
				if (Address != null)
				{
					Address = Address.clone_2();
					ResultVal.fAddresses.add_2(Address);
				}
			} while (!(i3 <= 0));
		}
	}
	if (fGroups.getCount() > 0)
	{
		i2 = fGroups.getCount();
		if (i2 - 1 >= 0)
		{
			i3 = i2;
			do
			{
				i3 = i3 - 1;
				AddressGroup = (TElMailAddressGroup) fGroups.getItem(i3);
				if (AddressGroup != null)
				{
					AddressGroup = AddressGroup.clone_2();
					ResultVal.fGroups.add_2(AddressGroup);
				}
			} while (!(i3 <= 0));
		}
	}
	return ResultVal;
}


public TElMailAddressList()
{
	super();
}


/**
 * The list starts empty and is filled by parse(String) with no code page and no conversion. The
 * returned flag is discarded, so a caller that needs it should use the default constructor and
 * call parse itself.
 */
public TElMailAddressList(String SourceString)
{
	this();
	this.parse(SourceString);
}

/**
 * Frees all held addresses and groups through clear, then releases the two lists and the field
 * name, and only then runs the base destruction.
 */
@Override
public void Destroy()
{
	this.clear();
	{
		Object[] t = new Object[1];
		t[0] = fAddresses;
		SBUtils.freeAndNil(t);
		fAddresses = ((ArrayList) t[0]);
		t = null;
	}
	{
		Object[] t = new Object[1];
		t[0] = fGroups;
		SBUtils.freeAndNil(t);
		fGroups = ((ArrayList) t[0]);
		t = null;
	}
	{String[] t = new String[1]; t[0] = fFieldName; SBUtils.releaseString(t); fFieldName = t[0]; t = null;}
	super.Destroy();
}

/**
 * Removes the address at Index from the plain list before freeing it, so the list never holds the
 * freed object; group members cannot be reached through this index.
 */
public final void deleteAddress(int Index)
{
	TElMailAddress address;

	address = (TElMailAddress) fAddresses.getItem(Index);
	fAddresses.removeAt(Index);
	{
		Object[] t = new Object[1];
		t[0] = address;
		SBUtils.freeAndNil(t);
		address = ((TElMailAddress) t[0]);
		t = null;
	}
}

/**
 * Removes and frees only the first group whose name SBMIME.wideSameText matches GroupName. Later
 * matching groups stay, and no match leaves the list unchanged.
 */
public final void deleteGroup(String GroupName)
{
	int i2;
	int i3;
	TElMailAddressGroup Group;
	i2 = fGroups.getCount() - 1;
	if (i2 >= 0)
	{
		i3 = -1;
		do
		{
			i3++;
			Group = (TElMailAddressGroup) fGroups.getItem(i3);
			if (SBMIME.wideSameText(Group.getName(), GroupName))
			{
				fGroups.removeAt(i3);
				{
					Object[] t = new Object[1];
					t[0] = Group;
					SBUtils.freeAndNil(t);
					Group = ((TElMailAddressGroup) t[0]);
					t = null;
				}
				return;
			}
		} while (!(i2 <= i3));
	}
}

/**
 * Index refers to fGroups directly; the group is removed from the list first and then freed.
 */
public final void deleteGroup(int Index)
{
	TElMailAddressGroup group;

	group = (TElMailAddressGroup) fGroups.getItem(Index);
	fGroups.removeAt(Index);
	{
		Object[] t = new Object[1];
		t[0] = group;
		SBUtils.freeAndNil(t);
		group = ((TElMailAddressGroup) t[0]);
		t = null;
	}
}

/**
 * Recursive state machine driven by Context.State. The initial state reads the whole list; each
 * nested state is entered by setting Context.State and recursing, consumes its part of the source,
 * and leaves its text in RealName[0] for the caller. Nested calls do not restore Context.State;
 * the initial loop keeps reading regardless and sets psEnd at the end. Index[0] is the flag that
 * parse returns, and states set it to 1 on input they do not accept, such as blanks inside an
 * address.
 */
protected final void doParse(TElParseContext Context, String[] RealName, int[] Index, String oldEncoding, boolean needsDecode)
{
	TElMailAddress Address;
	TElLexToken tmp;
	int[] Position = new int[1];
	int TempIndex;
	char Current;
	char Prev;
	char Last;
	boolean isAddr;
	int statement;

	Prev = 0;
	TempIndex = 0;
	Address = null;
	isAddr = false;
	// Only the ordinal of the state is used: 0 selects the initial state, and the other states are
	// compared against the ordinals of the named TElParseState values.
	statement = Context.State.fpcOrdinal();
	
	if (statement == 0)
	{
		// initial state: the list of addresses itself
		RealName[0] = "";
		// Reads one character per pass. Prev is updated at the bottom from the character at
		// TempIndex, which the '@' and '(' branches move to Context.Offset after their nested
		// parse, so Prev reflects the last character that nested state consumed.
		while (true)
		{
			tmp = getLexToken(Context, Position);
			TempIndex = Position[0];
			// getLexToken reports the end with ltEos and position 0; positions are 1-based, hence
			// charAt(TempIndex - 1).
			if (tmp == TElLexToken.ltEos || TempIndex == 0)
				break;
			Current = Context.Source.charAt(TempIndex - 1);
			switch (Current)
			{
				case '@' :
					{String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, SBStrUtils.wideTrimRight(RealName[0]), "@"); RealName[0] = t[0]; t = null;}
					Context.State = TElParseState.psNameAddr;
					doParse(Context, RealName, Index, oldEncoding, needsDecode);
					Last = RealName[0].charAt(RealName[0].length() - 1);
					TempIndex = Context.Offset;
					if (Last != ',' && Last != ';' && Last != '>')
						isAddr = true;
					else
					{
						{String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_setlength(t, RealName[0].length() - 1); RealName[0] = t[0]; t = null;}
						isAddr = false;
					}
					Address = new obnorix.MIME.TElMailAddress();
					fAddresses.add_2(Address);
					Address.fAddress = RealName[0];
					RealName[0] = "";
					break;
				// A '?' is kept as plain text unless the previous character was '=', in which case
				// it starts an encoded word.
				case '?' :
					if (Prev != '=')
					{
						String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, RealName[0], system.fpc_uchar_to_unicodestr(Current)); RealName[0] = t[0]; t = null;
					}
					else
					{
						// "=?" starts an encoded word
						Context.State = TElParseState.psEncodedWord;
						// The text so far, including the '=' already appended, is set aside. The
						// encoded-word state collects up to the closing "?=" and the two parts are
						// rejoined, so "=?cs?Q?text?=" passes through whole for convertString to
						// handle later.
						String LocalStr1 = RealName[0];
						RealName[0] = "?";
						doParse(Context, RealName, Index, oldEncoding, needsDecode);
						if ((LocalStr1 == null ? 0 : LocalStr1.length()) != 0)
						{
							String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, LocalStr1, RealName[0]); RealName[0] = t[0]; t = null;
						}
					}
					break;
				// '<' starts a bracketed address. A new address takes the trimmed, unquoted text
				// before it as its alias. If a bare address was just parsed with no comma after
				// it, that address's text is moved into its alias instead, as in "me@home
				// <me@work>".
				case '<' :
					if (!isAddr || fAddresses.getCount() == 0)
					{
						Address = new obnorix.MIME.TElMailAddress();
						fAddresses.add_2(Address);
						RealName[0] = SBStrUtils.wideTrimRight(RealName[0]);
						if (SBMIME.isInQuotationMarks(RealName[0]))
							SBMIME.deleteQuotationMarks(RealName);
						if ((RealName[0] == null ? 0 : RealName[0].length()) > 0)
							Address.setAlias(SBMIME.convertString(RealName[0], oldEncoding, needsDecode, Index));
					}
					else
					{
						// the text parsed as an address before is the alias
						Address = (TElMailAddress) fAddresses.getItem(fAddresses.getCount() - 1);
						if (!SBStrUtils.stringIsEmpty(Address.fAddress))
						{
							Address.fAlias = SBMIME.convertString(Address.fAddress, oldEncoding, needsDecode, Index);
							Address.fAddress = SBStrUtils.EmptyString;
						}
						isAddr = false;
					}
					RealName[0] = "";
					Context.State = TElParseState.psNameAddr;
					doParse(Context, RealName, Index, oldEncoding, needsDecode);
					// The name-addr result normally ends in '>', which is cut. If it ends in ';',
					// the ';' is cut and one more character is read, stepping Offset back when
					// that character is not '>'. Any other ending, such as an unterminated "<j@x",
					// sets the flag to 1.
					if ((RealName[0] == null ? 0 : RealName[0].length()) <= 0)
						Last = 0;
					else
						Last = RealName[0].charAt(RealName[0].length() - 1);
					if (Last != '>')
					{
						if (Last != ';')
							Index[0] = 1;
						else
						{
							{String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_setlength(t, RealName[0].length() - 1); RealName[0] = t[0]; t = null;}
							tmp = getLexToken(Context, Position);
							TempIndex = Position[0];
							if (tmp != TElLexToken.ltEos && TempIndex != 0 && Context.Source.charAt(TempIndex - 1) != '>')
								Context.Offset--;
						}
					}
					else
					{
						String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_setlength(t, RealName[0].length() - 1); RealName[0] = t[0]; t = null;
					}
					Address.fAddress = RealName[0];
					RealName[0] = "";
					break;
				// A ';' outside a group appends any pending text to the current address's alias
				// and detaches Address, so a later comment or trailing text starts a new address.
				case ';' :
					if ((RealName[0] == null ? 0 : RealName[0].length()) > 0)
					{
						if (Address != null)
						{
							if ((Address.getAlias() == null ? 0 : Address.getAlias().length()) <= 0)
								Address.setAlias(RealName[0]);
							else
							{
								String[] t = new String[1]; t[0] = ""; system.fpc_unicodestr_concat(t, Address.getAlias(), RealName[0]); Address.setAlias(t[0]); t = null;
							}
						}
						RealName[0] = "";
						Address = null;
					}
					break;
				// ':' makes the pending text the group name; the group state then reads members up
				// to ';'.
				case ':' :
					Context.State = TElParseState.psGroup;
					doParse(Context, RealName, Index, oldEncoding, needsDecode);
					RealName[0] = "";
					break;
				// A comma only ends the bare-address condition, so a later '<' creates a new
				// address instead of reusing the last one.
				case ',' :
					isAddr = false;
					break;
				// A comment is parsed into its own buffer. When no address is current, one is
				// created, taking any pending text as its alias and setting isAddr. The converted
				// comment is stored as that address's comments, with several comments joined by
				// CRLF: "(a)(b)" gives "a", CRLF, "b".
				case '(' :
				{
					Context.State = TElParseState.psComment;
					String[] LocalStr = new String[1];
					LocalStr[0] = SBStrUtils.EmptyString;
					doParse(Context, LocalStr, Index, oldEncoding, needsDecode);
					if (Address == null)
					{
						Address = new obnorix.MIME.TElMailAddress();
						fAddresses.add_2(Address);
						RealName[0] = SBStrUtils.wideTrimRight(RealName[0]);
						if ((RealName[0] == null ? 0 : RealName[0].length()) != 0)
						{
							Address.fAlias = SBMIME.convertString(RealName[0], oldEncoding, needsDecode, Index);
							SBUtils.releaseString(RealName);
							isAddr = true;
						}
					}
					RealName[0] = SBMIME.convertString(LocalStr[0], oldEncoding, needsDecode, Index);
					if ((Address.getComments() == null ? 0 : Address.getComments().length()) != 0)
					{
						String[] t = new String[1];
						t[0] = "";
						String[] Parts = new String[3];
						Parts[0] = Address.getComments();
						Parts[1] = "\r\n";
						Parts[2] = RealName[0];
						system.fpc_unicodestr_concat_multi(t, Parts);
						Address.setComments(t[0]);
						t = null;
					}
					else
						Address.setComments(RealName[0]);
					SBUtils.releaseString(RealName);
					TempIndex = Context.Offset;
					break;
				}
				// An escaped quote \" is kept as text. An unescaped quote enters the quoted-string
				// state starting with a '"', and any earlier pending text is joined in front of
				// the result with a space.
				case '"' :
					if (Prev == '\\')
					{
						String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, RealName[0], system.fpc_uchar_to_unicodestr(Current)); RealName[0] = t[0]; t = null;
					}
					else
					{
						Context.State = TElParseState.psQuotedString;
						String LocalStr2 = RealName[0];
						RealName[0] = "\"";
						doParse(Context, RealName, Index, oldEncoding, needsDecode);
						if ((LocalStr2 == null ? 0 : LocalStr2.length()) != 0)
						{
							String[] t = new String[1];
							t[0] = RealName[0];
							String[] Parts = new String[3];
							Parts[0] = LocalStr2;
							Parts[1] = " ";
							Parts[2] = RealName[0];
							system.fpc_unicodestr_concat_multi(t, Parts);
							RealName[0] = t[0];
							t = null;
						}
					}
					break;
				// Blanks survive only as separators inside pending text: leading blanks, repeated
				// blanks and blanks after '.' or ':' are dropped.
				case '\t' :
				case ' ' :
					if ((RealName[0] == null ? 0 : RealName[0].length()) != 0
							&& (Prev != '.') && (Prev != ':') && !SBMIME.isTabOrSpace(Prev))
					{
						String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, RealName[0], system.fpc_uchar_to_unicodestr(Current)); RealName[0] = t[0]; t = null;
					}
					break;
				default :
				{
					String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, RealName[0], system.fpc_uchar_to_unicodestr(Current)); RealName[0] = t[0]; t = null;
					break;
				}
			} // switch (Current)
			Prev = Context.Source.charAt(TempIndex - 1);
		} // while true
		
		// The leftover handling below runs only when the loop ended on ltEos. Pending text then
		// becomes a raw-mode address when no address is current, for example a source that is just
		// "abc", or is appended to the current address's alias.
		if (tmp != TElLexToken.ltEos)
			return;
		
		Context.State = TElParseState.psEnd;
		if ((RealName[0] == null ? 0 : RealName[0].length()) <= 0)
			return;
		if (Address == null)
		{
			Address = new obnorix.MIME.TElMailAddress();
			fAddresses.add_2(Address);
			Address.fAddress = RealName[0];
			Address.FRawMode = true;
		}
		else
		{
			if ((Address.getAlias() == null ? 0 : Address.getAlias().length()) <= 0)
				Address.setAlias(RealName[0]);
			else
			{
				{String[] t = new String[1]; t[0] = ""; system.fpc_unicodestr_concat(t, Address.getAlias(), RealName[0]); Address.setAlias(t[0]); t = null;}
			}
		}
		RealName[0] = "";
	}
	else if (statement == TElParseState.psComment.fpcOrdinal())
	{
		// nested parentheses are kept, the closing one of the comment is not
		int Depth = 1;
		// Depth starts at 1 for the '(' the caller already read, so "a (b) c)" yields "a (b) c"
		// and reading stops after the final ')'. An unclosed comment runs to the end of the
		// source.
		while (true)
		{
			tmp = getLexToken(Context, Position);
			TempIndex = Position[0];
			if (tmp == TElLexToken.ltEos || TempIndex == 0)
				return;
			
			Current = Context.Source.charAt(TempIndex - 1);
			if (Current != ')')
			{
				if (Current == '(')
					Depth++;
			}
			else if (--Depth == 0)
				return;
			{String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, RealName[0], system.fpc_uchar_to_unicodestr(Current)); RealName[0] = t[0]; t = null;}
		}
	}
	else if (statement == TElParseState.psQuotedString.fpcOrdinal())
	{
		// Reads until an unescaped '"', keeping the first blank of each run and dropping the rest,
		// then appends the closing quote (the caller supplied the opening one). Inner text "a   b"
		// becomes "a b". At the end of the source it returns without adding a closing quote.
		while (true)
		{
			tmp = getLexToken(Context, Position);
			TempIndex = Position[0];
			if (tmp == TElLexToken.ltEos || TempIndex == 0)
				return;
			Current = Context.Source.charAt(TempIndex - 1);
			if (Current == '"' && Prev != '\\')
				break;

			if (!SBMIME.isTabOrSpace(Current))
			{
				String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, RealName[0], system.fpc_uchar_to_unicodestr(Current)); RealName[0] = t[0]; t = null;
			}
			else
			{
				if (!SBMIME.isTabOrSpace(Prev))
				{
					String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, RealName[0], system.fpc_uchar_to_unicodestr(Current)); RealName[0] = t[0]; t = null;
				}
			}
			Prev = Current;
		}
		{String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, RealName[0], "\""); RealName[0] = t[0]; t = null;}
	}
	else if (statement == TElParseState.psGroup.fpcOrdinal())
	{
		// Creates the group immediately and names it from the pending text via convertString. Prev
		// starts as ':' so that blanks right after the colon are skipped.
		TElMailAddressGroup Group;
		Group = new obnorix.MIME.TElMailAddressGroup();
		fGroups.add_2(Group);
		Group.setName(SBMIME.convertString(RealName[0], oldEncoding, needsDecode, Index));
		SBUtils.releaseString(RealName);
		Prev = ':';
		
		// Members are parsed as at the top level but added to the group. The loop ends on ';', at
		// the end of the source, or when a member's name-addr result ended in ';'. The '@' and '<'
		// branches leave that last character in Prev, because their continue skips the update at
		// the bottom.
		while (true)
		{
			if (Prev == ';')
				return;
			tmp = getLexToken(Context, Position);
			TempIndex = Position[0];
			if (tmp == TElLexToken.ltEos
					|| TempIndex == 0
					|| Prev == ';')
				return;
			if (Context.Source.charAt(TempIndex - 1) == ';')
				return;
			Current = Context.Source.charAt(TempIndex - 1);
			switch (Current)
			{
				case '@' :
					{String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, SBStrUtils.wideTrimRight(RealName[0]), "@"); RealName[0] = t[0]; t = null;}
					Context.State = TElParseState.psNameAddr;
					doParse(Context, RealName, Index, oldEncoding, needsDecode);
					Prev = RealName[0].charAt(RealName[0].length() - 1);
					if (Prev != ',' && Prev != ';' && Prev != '>')
						isAddr = true;
					else
					{
						{String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_setlength(t, RealName[0].length() - 1); RealName[0] = t[0]; t = null;}
						isAddr = false;
					}
					Address = new obnorix.MIME.TElMailAddress();
					Group.fAddresses.add_2(Address);
					Address.setAddress(RealName[0]);
					RealName[0] = "";
					continue;
				case '<' :
					if (!isAddr || Group.fAddresses.getCount() == 0)
					{
						Address = new obnorix.MIME.TElMailAddress();
						Group.fAddresses.add_2(Address);
						RealName[0] = SBStrUtils.wideTrimRight(RealName[0]);
						if (SBMIME.isInQuotationMarks(RealName[0]))
							SBMIME.deleteQuotationMarks(RealName);
						if ((RealName[0] == null ? 0 : RealName[0].length()) > 0)
							Address.setAlias(SBMIME.convertString(RealName[0], oldEncoding, needsDecode, Index));
					}
					else
					{
						// the text parsed as an address before is the alias
						Address = (TElMailAddress) Group.fAddresses.getItem(Group.fAddresses.getCount() - 1);
						if (!SBStrUtils.stringIsEmpty(Address.fAddress))
						{
							Address.fAlias = SBMIME.convertString(Address.fAddress, oldEncoding, needsDecode, Index);
							Address.fAddress = SBStrUtils.EmptyString;
						}
						isAddr = false;
					}
					RealName[0] = "";
					Context.State = TElParseState.psNameAddr;
					doParse(Context, RealName, Index, oldEncoding, needsDecode);
					if ((RealName[0] == null ? 0 : RealName[0].length()) <= 0)
						Prev = 0;
					else
						Prev = RealName[0].charAt(RealName[0].length() - 1);
					if (Prev != '>')
					{
						if (Prev != ';')
							Index[0] = 1;
						else
						{
							{String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_setlength(t, RealName[0].length() - 1); RealName[0] = t[0]; t = null;}
							tmp = getLexToken(Context, Position);
							TempIndex = Position[0];
							if (tmp != TElLexToken.ltEos && TempIndex != 0 && Context.Source.charAt(TempIndex - 1) != '>')
								Context.Offset--;
						}
					}
					else
					{
						String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_setlength(t, RealName[0].length() - 1); RealName[0] = t[0]; t = null;
					}
					Address.fAddress = RealName[0];
					RealName[0] = "";
					continue;
				case ';' :
					return;
				case ',' :
					isAddr = false;
					break;
				// Inside a group, quoted text is appended to the pending text directly, with its
				// opening quote and no separating space.
				case '"' :
					if (Prev == '\\')
					{
						String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, RealName[0], system.fpc_uchar_to_unicodestr(Current)); RealName[0] = t[0]; t = null;
					}
					else
					{
						Context.State = TElParseState.psQuotedString;
						{String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, RealName[0], "\""); RealName[0] = t[0]; t = null;}
						doParse(Context, RealName, Index, oldEncoding, needsDecode);
					}
					break;
				// Comments attach to the current address exactly as at the top level, except that
				// a newly created address goes into the group.
				case '(' :
				{
					Context.State = TElParseState.psComment;
					String[] LocalStr = new String[1];
					LocalStr[0] = "";
					doParse(Context, LocalStr, Index, oldEncoding, needsDecode);
					if (Address == null)
					{
						Address = new obnorix.MIME.TElMailAddress();
						Group.fAddresses.add_2(Address);
						RealName[0] = SBStrUtils.wideTrimRight(RealName[0]);
						if ((RealName[0] == null ? 0 : RealName[0].length()) != 0)
						{
							Address.fAlias = SBMIME.convertString(RealName[0], oldEncoding, needsDecode, Index);
							SBUtils.releaseString(RealName);
							isAddr = true;
						}
					}
					RealName[0] = SBMIME.convertString(LocalStr[0], oldEncoding, needsDecode, Index);
					if ((Address.getComments() == null ? 0 : Address.getComments().length()) != 0)
					{
						String[] t = new String[1];
						t[0] = "";
						String[] Parts = new String[3];
						Parts[0] = Address.getComments();
						Parts[1] = "\r\n";
						Parts[2] = RealName[0];
						system.fpc_unicodestr_concat_multi(t, Parts);
						Address.setComments(t[0]);
						t = null;
					}
					else
						Address.setComments(RealName[0]);
					SBUtils.releaseString(RealName);
					TempIndex = Context.Offset;
					break;
				}
				case '\t' :
				case ' ' :
					if ((RealName[0] == null ? 0 : RealName[0].length()) != 0
							&& (Prev != '.')
							&& (Prev != ':') && !SBMIME.isTabOrSpace(Prev))
					{
						String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, RealName[0], system.fpc_uchar_to_unicodestr(Current)); RealName[0] = t[0]; t = null;
					}
					break;
				default :
				{
					String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, RealName[0], system.fpc_uchar_to_unicodestr(Current)); RealName[0] = t[0]; t = null;
					break;
				}
			} // switch
			Prev = Context.Source.charAt(TempIndex - 1);
		} // while true
	}
	else if (statement == TElParseState.psNameAddr.fpcOrdinal())
	{
		// Reads an address up to ',', ';' or '>', which is kept as the last character for the
		// caller to inspect. It also stops at a space, which is pushed back by decrementing Offset
		// and not kept, or at the end of the source. Other blanks are dropped, and the flag is set
		// when a character follows such a blank or a blank follows '@' or '.'.
		while (true)
		{
			tmp = getLexToken(Context, Position);
			TempIndex = Position[0];
			if (tmp == TElLexToken.ltEos || TempIndex == 0)
				return;
			Current = Context.Source.charAt(TempIndex - 1);
			if (Current == ' ')
			{
				Context.Offset--;
				return;
			}
			// Quoted text inside an address is copied through the quoted-string state, and the
			// state is then set back to name-addr.
			if (Current == '"')
			{
				// switch to the quoted string state
				{String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, RealName[0], system.fpc_uchar_to_unicodestr(Current)); RealName[0] = t[0]; t = null;}
				Context.State = TElParseState.psQuotedString;
				doParse(Context, RealName, Index, oldEncoding, needsDecode);
				Context.State = TElParseState.psNameAddr;
			}
			else
			{
				if (Current == ',' || Current == ';' || Current == '>')
				{
					{String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, RealName[0], system.fpc_uchar_to_unicodestr(Current)); RealName[0] = t[0]; t = null;}
					// stop parsing
					return;
				}
				else
				{
					if (!SBMIME.isTabOrSpace(Current))
					{
						if (SBMIME.isTabOrSpace(Prev))
							Index[0] = 1;
						{String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, RealName[0], system.fpc_uchar_to_unicodestr(Current)); RealName[0] = t[0]; t = null;}
						Prev = Current;
					}
					else
					{
						if (Prev == '@' || Prev == '.')
							Index[0] = 1;
						Prev = Current;
					}
				}
			}
		}
	}
	else if (statement == TElParseState.psEncodedWord.fpcOrdinal())
	{
		// Copies characters until an '=' follows a '?'; that '?' is kept and the '=' is added
		// after the loop. Prev starts at 0, so the '?' the caller placed in RealName does not
		// count toward the end marker.
		while (true)
		{
			tmp = getLexToken(Context, Position);
			TempIndex = Position[0];
			if (tmp == TElLexToken.ltEos || TempIndex == 0)
				return;
			if (Context.Source.charAt(TempIndex - 1) == '=' && Prev == '?')
			{
				break;
			}
			else
			{
				Prev = Context.Source.charAt(TempIndex - 1);
				{String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, RealName[0], system.fpc_uchar_to_unicodestr(Prev)); RealName[0] = t[0]; t = null;}
			}
		}
		{String[] t = new String[1]; t[0] = RealName[0]; system.fpc_unicodestr_concat(t, RealName[0], "="); RealName[0] = t[0]; t = null;}
	}
	else
	{
		// Any other state sets the flag and returns without consuming input.
		Index[0] = 1;
	}
}

/**
 * Returns null for an index outside the plain addresses; group members are reached through
 * getAddressFromAll or through the groups.
 */
public final TElMailAddress getAddress(int Index)
{
	TElMailAddress ResultVal;
	if (Index < 0 || fAddresses.getCount() <= Index)
		return null;
		
	ResultVal = (TElMailAddress) fAddresses.getItem(Index);
	
	return ResultVal;
}

/**
 * Treats plain addresses and group members as one sequence: plain addresses first, then each
 * group's members in group order. With 2 plain addresses and groups of 3 and 1 members, index 4
 * gives member 2 of the first group (4-2), and index 5 gives member 0 of the second group (5-2-3).
 * Negative or too-large indexes give null.
 */
public final TElMailAddress getAddressFromAll(int Index)
{
	TElMailAddress ResultVal;
	int i2;
	int i3;
	int x;
	TElMailAddressGroup Group;
	ResultVal = null;
	if (Index < 0)
		return ResultVal;
	i2 = 0;
	if (fAddresses.getCount() > Index)
	{
		ResultVal = (TElMailAddress) fAddresses.getItem(Index);
		return ResultVal;
	}
	else if (getTotalCount() > Index)
	{
		i2 = fAddresses.getCount();
		i3 = fGroups.getCount() - 1;
		if (i3 >= 0)
		{
			x = -1;
			do
			{
				x++;
				Group = (TElMailAddressGroup) fGroups.getItem(x);
				if (Group.getAddressesCount() > Index - i2)
				{
					ResultVal = Group.getAddress(Index - i2);
					return ResultVal;
				}
				i2 += Group.getAddressesCount();
			} while (i3 > x);
		}
	}
	return ResultVal;
}

/**
 * Counts only plain addresses (group members are included by getTotalCount) and returns 0 once the
 * plain list has been released.
 */
public final int getCount()
{
	int ResultVal;
	if (fAddresses == null)
		ResultVal = 0;
	else
		ResultVal = fAddresses.getCount();
	return ResultVal;
}

/**
 * Returns null for an index outside the groups.
 */
public final TElMailAddressGroup getGroup(int Index)
{
	TElMailAddressGroup ResultVal;
	if (Index < 0 || fGroups.getCount() <= Index)
		return null;
	ResultVal = (TElMailAddressGroup) fGroups.getItem(Index);
	return ResultVal;
}

/**
 * Returns an empty string for an out-of-range index.
 */
public final String getGroupName(int Index)
{
	String ResultVal;
	if (Index < 0 || fGroups.getCount() <= Index)
		ResultVal = "";
	else
		ResultVal = ((TElMailAddressGroup) fGroups.getItem(Index)).
		getName();
	return ResultVal;
}

/**
 * Returns 0 once the group list has been released.
 */
public final int getGroupsCount()
{
	int ResultVal;
	if (fGroups == null)
		ResultVal = 0;
	else
		ResultVal = fGroups.getCount();
	return ResultVal;
}

/**
 * Hands out one character per call: Position gets Context.SouceOffset plus the current Offset, and
 * Offset advances by one. When Offset equals Length it returns ltEos with position 0 and does not
 * move. Callers push a character back by decrementing Offset.
 */
protected final TElLexToken getLexToken(TElParseContext Context, int[] Position)
{
	TElLexToken ResultVal;
	if (Context.Offset == Context.Length)
	{
		Position[0] = 0;
		ResultVal = TElLexToken.ltEos;
	}
	else
	{
		Position[0] = Context.SouceOffset + Context.Offset;
		Context.Offset++;
		ResultVal = TElLexToken.ltChar;
	}
	
	return ResultVal;
}

/**
 * Sums the plain addresses and the members of every non-null group; with no groups the result is
 * just the plain count.
 */
public final int getTotalCount()
{
	int ResultVal;
	int i2;
	TElMailAddressGroup AddressGroup;
	ResultVal = fAddresses.getCount();
	i2 = fGroups.getCount() - 1;
	if (i2 >= 0)
	{
		i2 = -1;
		do
		{
			i2++;
			AddressGroup = (TElMailAddressGroup) fGroups.getItem(i2);
			if (AddressGroup != null)
				ResultVal += AddressGroup.getAddressesCount();
		} while (!(i2 == fGroups.getCount() - 1));
	}
	return ResultVal;
}

public final int indexOfAddress(TElMailAddress Address)
{
	return fAddresses.indexOf(Address);
}

/**
 * Uses an empty code page name and no conversion.
 */
public final int parse(String SourceString)
{
	return parse(SourceString, SBStrUtils.EmptyString, false);
} 

/**
 * Returns the flag shared with doParse and convertString through a one-element array; the parser
 * states set it to 1 on text they do not accept. Parsed addresses and groups are appended to
 * whatever the list already holds, because the list is not cleared first.
 */
public final int parse(String SourceString, String CodePageName, boolean doConvert)
{
	int ResultVal;
	TElParseContext Context;
	String RealName;
	int i2;
	int i3;
	TElMailAddressGroup MailAddressGroup;
	String oldEncoding;
	Context = new obnorix.MIME.TElParseContext();
	oldEncoding = CodePageName;
	SBMIME.initParseContext(Context, SourceString, 1);
	RealName = "";
	ResultVal = 0;

	// Repeats doParse until the state is psEnd; the initial state sets psEnd once getLexToken
	// reports the end of the source.
	while (Context.State != TElParseState.psEnd)
	{
		String[] tRealName = new String[1];
		tRealName[0] = RealName;
		int[] tResultVal = new int[1];
		tResultVal[0] = ResultVal;
		doParse(Context, tRealName, tResultVal, oldEncoding, doConvert);
		RealName = tRealName[0];
		ResultVal = tResultVal[0];
	}
	// If the flag is 0 and no plain address was produced, leftover text whose '@' lies above
	// position 1 per stringIndexOf is added whole as a single address.
	if (ResultVal == 0)
		if (fAddresses.getCount() == 0)
			if ((RealName == null ? 0 : RealName.length()) > 0)
				if (SBStrUtils.stringIndexOf(RealName, '@') > 1)
				{
					TElMailAddress addr = new TElMailAddress();
					addr.setAddress(RealName);
					fAddresses.add_2(addr);
				}
	
	// strip the quotation marks from the group names and from the aliases of the group members
	i2 = fGroups.getCount();
	if (i2 - 1 >= 0)
	{
		i3 = i2;
		do
		{
			i3 = i3 - 1;
			MailAddressGroup = (TElMailAddressGroup) fGroups.getItem(i3);
			RealName = MailAddressGroup.getName();
			{String[] t = new String[1]; t[0] = RealName; SBMIME.deleteQuotationMarks(t); RealName = t[0]; MailAddressGroup.setName(RealName); t = null;}
			{String[] t = new String[1]; t[0] = RealName; SBUtils.releaseString(t); RealName = t[0]; t = null;}
			// The aliases of every member go through the same quotation-mark removal; groups and
			// members are visited from last to first, which does not change their order.
			int j2 = MailAddressGroup.getAddressesCount();
			if (j2 - 1 >= 0)
			{
				int j3 = j2;
				do
				{
					j3 = j3 - 1;
					RealName = MailAddressGroup.getAddress(j3).getAlias();
					{String[] t = new String[1]; t[0] = RealName; SBMIME.deleteQuotationMarks(t); RealName = t[0]; MailAddressGroup.getAddress(j3).setAlias(RealName); t = null;}
					{String[] t = new String[1]; t[0] = RealName; SBUtils.releaseString(t); RealName = t[0]; t = null;}
					
				} while (!(j3 <= 0));
			}
		} while (!(i3 <= 0));
	}
	
	return ResultVal;
}

/**
 * Does nothing; the static block calls it once when the class loads.
 */
public static void fpc_init_typed_consts_helper()
{
}

public String getFieldName() {
	return fFieldName;
}

public void setFieldName(String fFieldName) {
	this.fFieldName = fFieldName;
}

/**
 * Copied by clone_2; assemble takes its field name as a parameter and does not read this field.
 */
protected String fFieldName;
/**
 * Plain addresses that belong to no group, owned by this list; created at construction, so a new
 * list starts empty.
 */
protected ArrayList fAddresses = new ArrayList();
/**
 * Address groups, each owned by this list together with its members as filled by doParse; created
 * at construction, so a new list starts with no groups.
 */
protected ArrayList fGroups = new ArrayList();

static
{
	fpc_init_typed_consts_helper();
}
}
