/*
 * Holds one WebDAV principal's identity strings, a group flag, an ETag, and two owned string
 * lists: alternate URIs and the URLs of groups it belongs to. addToGroup records a group
 * membership by URL, and memberOf checks a URL against that same list. Both write a debug trace
 * when a dumper is set with a nonzero level. The getters hand out the owned lists themselves, so
 * callers change them in place, and Destroy frees them.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.SBWebDAVCommon;

public class TElWebDAVPrincipal extends TSBBaseObject
{
	protected TElStringList FAlternateURISet;

	/**
	 * URLs of group principals this principal belongs to; addToGroup fills it and memberOf
	 * searches it.
	 */
	protected TElStringList FGroups;

	protected String FUsername;

	protected String FDisplayName;

	protected String FAddress;

	protected String FURL;

	protected boolean FIsGroup;

	protected String FETag;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElWebDAVPrincipal()
	{
		super();
		FAlternateURISet = new TElStringList();
		FGroups = new TElStringList();
		FUsername = SBStrUtils.EmptyString;
		FDisplayName = SBStrUtils.EmptyString;
		FAddress = SBStrUtils.EmptyString;
		FURL = SBStrUtils.EmptyString;
		FIsGroup = false;
		// Starts as a random string made by generateRandomStr with length argument 20, unless
		// setETag replaces it later.
		FETag = SBWebDAVCommon.generateRandomStr(20);
	}

	@Override
	public void Destroy()
	{
		// Each string field goes through releaseString by way of a one-element array, and the two
		// lists are freed after that.
		String[] v;
		v = new String[1];
		system.fpc_initialize_array_unicodestring(v,0);
		v[0] = FDisplayName;
		SBUtils.releaseString(v);
		FDisplayName = v[0];
		v = new String[1];
		system.fpc_initialize_array_unicodestring(v,0);
		v[0] = FURL;
		SBUtils.releaseString(v);
		FURL = v[0];
		v = new String[1];
		system.fpc_initialize_array_unicodestring(v,0);
		v[0] = FUsername;
		SBUtils.releaseString(v);
		FUsername = v[0];

		v = new String[1];
		system.fpc_initialize_array_unicodestring(v,0);
		v[0] = FAddress;
		SBUtils.releaseString(v);
		FAddress = v[0];

		{
			Object[] v2 = new Object[]{FAlternateURISet};
			SBUtils.freeAndNil(v2);
			FAlternateURISet = (TElStringList)v2[0];
		}

		{
			Object[] v2 = new Object[]{FGroups};
			SBUtils.freeAndNil(v2);
			FGroups = (TElStringList)v2[0];
		}

		super.Destroy();
	}

	public final boolean addToGroup(TElWebDAVPrincipal Principal)
	{
		boolean result;
		String[] s = new String[1];
		system.fpc_initialize_array_unicodestring(s,0);
		// The trace runs only when a dumper exists and its level ordinal is nonzero.
		if (SBDumper.Dumper != null)
		{
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				s[0] = "";
				system.fpc_unicodestr_concat(s, "Principal IsGroup: ", SBUtils.sbBoolToStr(Principal.getIsGroup()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVPrincipal", "AddToGroup", s[0]);
				s[0] = "";
				system.fpc_unicodestr_concat(s, "Principal URL: ", Principal.getURL());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVPrincipal", "AddToGroup", s[0]);
			}

		}
		// Adds only a group principal whose URL is not yet listed. It returns false for a
		// non-group or a repeat; adding the same group twice gives true, then false.
		result = ((Principal.getIsGroup()) && (getGroups().indexOf(Principal.getURL()) < 0));
		if (result)
		{
			getGroups().add(Principal.getURL());
		}
		return result;
	}

	public final boolean memberOf(String URL)
	{
		boolean result;
		String[] s = new String[1];
		system.fpc_initialize_array_unicodestring(s,0);
		if (SBDumper.Dumper != null)
		{
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				s[0] = "";
				system.fpc_unicodestr_concat(s, "URL: ", URL);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVPrincipal", "MemberOf", s[0]);
			}

		}
		result = false;

		{
			final int stop = (FGroups.getCount()-1);
			if (stop >= 0)
			{
				int i = -1;
				do
				{
					i++;
					// Stops at the first entry equal to URL; an empty group list gives false.
					if (SBStrUtils.stringEquals(FGroups.getString(i), URL))
					{
						result = true;
						break;
					}
				} while (!(stop <= i));
			}
		}

		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getAddress()
	{
		return FAddress;
	}

	/**
	 * Returns the owned list, not a copy; Destroy frees it along with this principal.
	 */
	public TElStringList getAlternateURISet()
	{
		return FAlternateURISet;
	}

	public String getDisplayName()
	{
		return FDisplayName;
	}

	public String getETag()
	{
		return FETag;
	}

	public TElStringList getGroups()
	{
		return FGroups;
	}

	public boolean getIsGroup()
	{
		return FIsGroup;
	}

	public String getURL()
	{
		return FURL;
	}

	public String getUsername()
	{
		return FUsername;
	}

	public void setAddress(String value)
	{
		FAddress = value;
	}

	public void setDisplayName(String value)
	{
		FDisplayName = value;
	}

	public void setETag(String value)
	{
		FETag = value;
	}

	public void setIsGroup(boolean value)
	{
		FIsGroup = value;
	}

	public void setURL(String value)
	{
		FURL = value;
	}

	public void setUsername(String value)
	{
		FUsername = value;
	}

}
