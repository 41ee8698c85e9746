/*
 * Parses the text of a WebDAV If header into a list of resources, each holding lock-token and etag
 * conditions. process walks the string with 1-based positions, using nextToken to cut out the text
 * between delimiters, and builds TElWebDAVIfResource objects owned through FList. Construct with a
 * URL first, since only that constructor creates the list and FURL.
 */
package obnorix.DAVServer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.DAVCommon.SBWebDAVCommon;

public class TElWebDAVIfHeader extends org.freepascal.rtl.TObject 
{
	protected String FURL;
	protected ArrayList FList;
	
	protected final void add(TElWebDAVIfResource Resource)
	{
		FList.add_2(Resource);
	}
	
	/**
	 * Returns the 1-based index of the first needle at or after pos, or -1 when pos is past the
	 * end; nextPos("ab)c", 1, ')') gives 3.
	 */
	public static final int nextPos(String s, int pos, char needle)
	{
		int sLen = s == null? 0 : s.length();
		if (sLen < pos) return -1;
		int i = pos;
		while (true)
		{
			if (s.charAt(i - 1) == needle) return i;
			if (sLen <= i) return -1;
			i++;
		}
	}
	
	/**
	 * Skips spaces and tabs after the 1-based position pos[0], then takes the text up to the next
	 * delimiter and moves pos[0] onto that delimiter. With no delimiter, or only whitespace left,
	 * it returns an empty string and leaves pos[0] unchanged. For "(<a>)" with pos[0]=1, scanning
	 * starts at 2 and pos[0] becomes 5.
	 */
	public static final String nextToken(String s, int[] pos, char delimiter)
	{
		String result;
		int tmpPos;
		_L1:
		do
		{
			int i = pos[0] + 1;
			do
			{
				if ((s == null? 0 : s.length()) < i) break _L1;
				if ((s.charAt(i - 1) != ' ') && (s.charAt(i - 1) != '\t')) break;
				i++;
			}
			while (true);
			tmpPos = nextPos(s, i, delimiter);
			if (tmpPos < 1)
				result = "";
			else
			{
				result = SBWebDAVCommon.substring(s, i, tmpPos - 1);
				pos[0] = tmpPos;
			}
			return result;
		}
		while (true);
		result = "";
		return result;
	}

	// Parses optional <resource> tags, each followed by (...) lists of lock tokens, [etags] and Not
	public final boolean process(String s)
	{
		boolean result = true;
		int len = s == null? 0 : s.length();
		String tag = "";
		TSBWebDAVIfListType listType = TSBWebDAVIfListType.ltUnknown;
		int[] iWrapper;
		String str;
		String token;
		TElWebDAVIfResource CurrectList;
		char ch;
		int j;
		boolean not;
		for (int i = 1; i <= len; i++)
		{
			ch = s.charAt(i - 1);
			switch (ch)
			{
				case '\t':
				case ' ':
					break;
				case '(':
					if (listType.fpcOrdinal() == 2) listType = TSBWebDAVIfListType.ltNoTagged;

					iWrapper = new int[1];
					iWrapper[0] = i;
					str = nextToken(s, iWrapper, ')');
					// i now points at the closing parenthesis, and the loop increment steps past
					// it.
					i = iWrapper[0];
					// An empty list is rejected, as is any list once 256 resources are already
					// held.
					if (((str == null? 0 : str.length()) == 0) || (FList.getCount() >= 256)) 
					{
						result = false;
						return result;
					}
					// The latest tag names the resource for this list and the ones after it; with
					// no tag, the header's own URL path is used.
					if ((tag == null? 0 : tag.length()) != 0)
						CurrectList = new TElWebDAVIfResource(SBWebDAVCommon.urlExtractPath(tag));
					else
						CurrectList = new TElWebDAVIfResource(FURL);
					// The resource is added before its conditions are parsed, so a later failure
					// returns false with it already in FList.
					FList.add_2(CurrectList);
					j = 1;
					not = true;
					while (j <= (str == null? 0 : str.length()))
					{
						ch = str.charAt(j - 1);
						switch (ch)
						{
							case '\t':
							case ' ':
								break;
							case 'N':
								// This checks the two characters after j, and then skips the
								// letters of "Not". A second Not
								// before a condition fails. The condition flag is true for plain
								// conditions and false after Not.
								if ((str.length() < j + 2) || (str.charAt(j) != 'o') || (str.charAt(j + 1) != 't') || !not)
								{
									result = false;
									return result;
								}
								// j now sits on the 't' of Not, and the j++ below moves past it.
								j += 2;
								not = false;
								break;
							case '[':
								iWrapper = new int[1];
								iWrapper[0] = j;
								token = nextToken(str, iWrapper, ']');
								j = iWrapper[0];
								if ((token == null? 0 : token.length()) == 0)
								{
									result = false;
									return result;
								}

								// Bracketed text becomes an etag state, taking the current flag;
								// the flag then resets so Not affects only the next condition.
								CurrectList.add(new TElWebDAVIfState(TSBWebDAVIfStateType.stEtag, not, token));
								not = true;
								break;
							case '<':
								iWrapper = new int[1];
								iWrapper[0] = j;
								token = nextToken(str, iWrapper, '>');
								j = iWrapper[0];
								if ((token == null? 0 : token.length()) == 0)
								{
									result = false;
									return result;
								}

								CurrectList.add(new TElWebDAVIfState(TSBWebDAVIfStateType.stLockToken, not, token));
								not = true;
								break;
							// Any other character, such as a lowercase "not" or stray text, makes
							// the whole header invalid.
							default:
								result = false;
								return result;
						}
						j++;
					}
					break;
				case '<':
					iWrapper = new int[1];
					iWrapper[0] = i;
					tag = nextToken(s, iWrapper, '>');
					i = iWrapper[0];					
					if ((listType.fpcOrdinal() == 0) && ((tag == null? 0 : tag.length()) == 0)) 
					{
						result = false;
						return result;
					}

					listType = TSBWebDAVIfListType.ltTagged;
					break;
				default:
					result = false;
					return result;
			}
		}
		return result;
	}
	
	public final TElWebDAVIfResource getResourceByIndex(int Index)
	{
		return (TElWebDAVIfResource)FList.getItem(Index);
	}

	public final int getCount()
	{
		int result = getResourceCount();
		return result;
	}

	public final int getResourceCount()
	{
		int result = FList.getCount();
		return result;
	}

	public String getURL()
	{
		String result = FURL;
		return result;
	}

	public TElWebDAVIfHeader() {
		super();
	}

	public TElWebDAVIfHeader(String url) {
		super();
		FURL = SBWebDAVCommon.urlExtractPath(url);
		FList = new ArrayList();
	}

	@Override
	public void Destroy() {
		TElWebDAVIfResource CurrentItem;
		for (int ii = 0; ii <= FList.getCount() - 1; ii++)
		{
			CurrentItem = (TElWebDAVIfResource)FList.getItem(ii);
			Object[] os = {CurrentItem};
			SBUtils.freeAndNil(os);
		}
		Object[] os = {FList};
		SBUtils.freeAndNil(os);
		FList = (ArrayList)os[0];
		super.Destroy();
	}
}
