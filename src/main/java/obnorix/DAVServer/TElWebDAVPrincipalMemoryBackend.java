/*
 * Keeps WebDAV principals (users and groups) in memory and answers the backend's principal
 * lookups. Each added principal is held in three places: a list in insertion order, a map keyed by
 * its generated URL and a map keyed by its display name. Every method that reads or changes them
 * holds the shared reader/writer resource while it works. Adding a principal assigns its URL,
 * contact address and home sets from the configurable prefixes, and Destroy frees the principals
 * still in the list.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.DAVCommon.SBWebDAVCommon;

public class TElWebDAVPrincipalMemoryBackend extends TElWebDAVPrincipalBackend 
{
	/**
	 * Reader/writer guard for the list and both maps, also exposed through beginRead, beginWrite
	 * and done so callers can hold it across several calls.
	 */
	protected TElSharedResource FMtx = new TElSharedResource();
	/**
	 * Owns the principals: Destroy frees those still listed, and removal drops them without
	 * freeing.
	 */
	protected ArrayList FList = new ArrayList();
	/**
	 * Keyed by the URL from getPrincipalURL; addPrincipal uses it to reject duplicates.
	 */
	protected TElDictionary FByURLMap = new TElDictionary();
	protected TElDictionary FByNameMap = new TElDictionary();
	/**
	 * Used by addPrincipal to build address and home-set strings that are stored on the principal,
	 * so changes affect only principals added later.
	 */
	protected String FCardDAVPrefix = "/carddav/";
	protected String FCalDAVPrefix = "/caldav/";
	protected String FPrincipalBaseURL = "/users/";
	protected String FGroupBaseURL = "/groups/";
	protected String FContactFileName = "contacts.vcf";
	
	/**
	 * Picks the group or user base by getIsGroup, joins the username to it and appends a trailing
	 * slash, so stored URLs end in a slash for the maps and enumPrincipals prefix matching.
	 */
	protected final String getPrincipalURL(TElWebDAVPrincipal Principal)
	{
		String Result = "";
		if (!Principal.getIsGroup())
			Result = SBWebDAVCommon.urlConcat( FPrincipalBaseURL, Principal.getUsername() );
		else
			Result = SBWebDAVCommon.urlConcat( FGroupBaseURL, Principal.getUsername() );
		
		Result = Result + "/";
		return Result;
	}
	
	public String getCalDAVPrefix()
	{
		return FCalDAVPrefix;
	}
	
	public String getCardDAVPrefix()
	{
		return FCardDAVPrefix;
	}
	
	public String getContactFileName()
	{
		return FContactFileName;
	}
	
	public String getGroupBaseURL()
	{
		return FGroupBaseURL;
	}
	
	public String getPrincipalBaseURL()
	{
		return FPrincipalBaseURL;
	}

	public void setCalDAVPrefix(String Value)
	{
		FCalDAVPrefix = Value;
	}
	
	public void setCardDAVPrefix(String Value)
	{
		FCardDAVPrefix = Value;
	}
	
	public void setContactFileName(String Value)
	{
		FContactFileName = Value;
	}
	
	public void setGroupBaseURL(String Value)
	{
		FGroupBaseURL = Value;
	}
	
	public void setPrincipalBaseURL(String Value)
	{
		FPrincipalBaseURL = Value;
	}
	
	@Override
	public void Destroy()
	{
		Integer I;
		// Principals are freed before the maps that still point to them.
		for (I = 0; I <= FList.getCount() - 1; I++)
		{
			((TElWebDAVPrincipal) FList.getItem(I)).Free();
		}
		
		Object[] tempvar;	
		
		tempvar = new Object[] {FByURLMap};
		SBUtils.freeAndNil(tempvar);
		FByURLMap = (TElDictionary)(tempvar[0]);
		
		tempvar = new Object[] {FByNameMap};
		SBUtils.freeAndNil(tempvar);
		FByNameMap = (TElDictionary)(tempvar[0]);
		
		// Each string goes through a one-element array so that releaseString can replace it, and
		// the result is written back.
		String[] arg = new String[1];
		system.fpc_initialize_array_unicodestring(arg, 0);
		arg[0] = FPrincipalBaseURL;
		SBUtils.releaseString(arg);
		FPrincipalBaseURL = arg[0];
		
		arg = new String[1];
		system.fpc_initialize_array_unicodestring(arg, 0);
		arg[0] = FGroupBaseURL;
		SBUtils.releaseString(arg);
		FGroupBaseURL = arg[0];
		
		arg = new String[1];
		system.fpc_initialize_array_unicodestring(arg, 0);
		arg[0] = FCardDAVPrefix;
		SBUtils.releaseString(arg);
		FCardDAVPrefix = arg[0];
		
		arg = new String[1];
		system.fpc_initialize_array_unicodestring(arg, 0);
		arg[0] = FCalDAVPrefix;
		SBUtils.releaseString(arg);
		FCalDAVPrefix = arg[0];
		
		arg = new String[1];
		system.fpc_initialize_array_unicodestring(arg, 0);
		arg[0] = FContactFileName;
		SBUtils.releaseString(arg);
		FContactFileName = arg[0];
		
		super.Destroy();
	}
	
	@Override
	public void beginRead()
	{
		FMtx.waitToRead();
	}
	
	@Override
	public void beginWrite()
	{
		FMtx.waitToWrite();
	}
	
	@Override
	public void done()
	{
		FMtx.done();
	}

	/**
	 * Returns the new list index, or -1 when the URL is already registered, leaving the principal
	 * unchanged. The principal must be a TElWebDAVInMemoryPrincipal, because the home-set lines
	 * cast to it after URL and address are already set.
	 */
	@Override
	public long addPrincipal(TElWebDAVPrincipal Principal)
	{
		long Result = 0;
		FMtx.waitToWrite();
		try
		{
			String URL = getPrincipalURL(Principal);
			TObject[] temp = new TObject[] {null};
			boolean Found = FByURLMap.tryGetValue(URL, temp);
			if (!Found)
			{
				Principal.setURL(URL);
				// The address is the CardDAV prefix, then the principal URL, then the contact file
				// name; the home sets follow the same pattern, ending in addressbooks/ and
				// calendars/.
				Principal.setAddress(SBWebDAVCommon.urlConcat(SBWebDAVCommon.urlConcat( FCardDAVPrefix, URL ), FContactFileName));
				((TElWebDAVInMemoryPrincipal)(Principal)).getAddressBookHomeSet().add(SBWebDAVCommon.urlConcat(SBWebDAVCommon.urlConcat( FCardDAVPrefix, URL ), "addressbooks/"));
				((TElWebDAVInMemoryPrincipal)(Principal)).getCalendarHomeSet().add(SBWebDAVCommon.urlConcat(SBWebDAVCommon.urlConcat( FCalDAVPrefix, URL ), "calendars/"));
				String DisplayName = Principal.getDisplayName();
				// Defaulting happens before indexing, so the name map is keyed by the username
				// when no display name was given.
				if (DisplayName == null || DisplayName.length() == 0)
					Principal.setDisplayName(Principal.getUsername());
				FByURLMap.add(Principal.getURL(), (TObject)(Principal));
				FByNameMap.add(Principal.getDisplayName(), (TObject)(Principal));
				Result = FList.add_2((TObject)(Principal));
			}
			else
			{
				Result = -1;
			}
		}
		finally
		{
			FMtx.done();
		}
		return Result;
	}

	/**
	 * Removes from the URL map, then the name map, then the list, stopping at the first miss, so
	 * the principal's URL and display name must still be the keys it was added under.
	 */
	@Override
	public boolean removePrincipal(TElWebDAVPrincipal Principal)
	{
		boolean Result = false;
		FMtx.waitToWrite();
		try
		{
			Result = FByURLMap.remove(Principal.getURL());
			if (Result)
				Result = FByNameMap.remove(Principal.getDisplayName());
			if (Result)
				FList.remove((TObject)(Principal));
		}
		finally
		{
			FMtx.done();
		}
		return Result;
	}

	@Override
	public boolean removePrincipal(String URL)
	{
		boolean Result = false;
		FMtx.waitToWrite();
		try
		{
			// Unlike the overload above, this one takes the display name from the stored
			// principal; the early return still releases the lock through finally.
			TElWebDAVPrincipal Principal = null;
			TObject[] temp = new TObject[] {null};
			Result = FByURLMap.tryGetValue(URL, temp);
			Principal = (TElWebDAVPrincipal)(temp[0]);
			if (!Result)
			{
				return Result;
			}
			FByURLMap.remove(URL);
			FByNameMap.remove(Principal.getDisplayName());
			FList.remove((TObject)(Principal));
		}
		finally
		{
			FMtx.done();
		}
		return Result;
	}

	@Override
	public boolean principalExists(String URL)
	{
		boolean Result = false;
		FMtx.waitToRead();
		try
		{
			Result = FByURLMap.getItem(URL) != null;
		}
		finally
		{
			FMtx.done();
		}
		return Result;
	}

	@Override
	public TElWebDAVPrincipal findPrincipalByURL(String URL)
	{
		TElWebDAVPrincipal Result = null;
		FMtx.waitToRead();
		try
		{
			Result = (TElWebDAVPrincipal)(FByURLMap.getItem(URL));
		}
		finally
		{
			FMtx.done();
		}
		return Result;
	}

	@Override
	public TElWebDAVPrincipal findPrincipalByName(String DisplayName)
	{
		TElWebDAVPrincipal Result = null;
		FMtx.waitToRead();
		try
		{
			Result = (TElWebDAVPrincipal)(FByNameMap.getItem(DisplayName));
		}
		finally
		{
			FMtx.done();
		}
		return Result;
	}
	
	/**
	 * Returns false for an unknown or non-group URL; otherwise scans every stored principal and
	 * adds each one whose memberOf matches the group URL.
	 */
	@Override
	public boolean getGroupMemberSet(String URL, TElStringList MemberSet)
	{
		boolean Result = false;
		FMtx.waitToRead();
		try
		{
			TElWebDAVPrincipal Group = findPrincipalByURL(URL);
			if ((Group != null) && (Group.getIsGroup()))
			{
				Result = true;
				Integer I;
				for (I = 0; I <= FList.getCount() - 1; I++)
				{
					TElWebDAVPrincipal Principal = (TElWebDAVPrincipal)(FList.getItem(I));
					if (Principal.memberOf(Group.getURL()))
						MemberSet.add(Principal.getURL());
				}
			}
		}
		finally
		{
			FMtx.done();
		}
		return Result;
	}
	
	/**
	 * Ignores URL and always reports the current user and group base URLs.
	 */
	@Override
	public boolean getPrincipalCollectionSet(String URL, TElStringList MemberSet)
	{
		FMtx.waitToRead();
		try
		{
			MemberSet.add(FPrincipalBaseURL);
			MemberSet.add(FGroupBaseURL);
		}
		finally
		{
			FMtx.done();
		}
		return true;
	}
	
	/**
	 * Copies the home set stored when the principal was added; other principal types give false.
	 */
	@Override
	public boolean getPrincipalAddressBookHomeSet(String URL, TElStringList AddressBookHomeSet)
	{
		boolean Result = false;
		FMtx.waitToRead();
		try
		{
			TElWebDAVPrincipal Principal = findPrincipalByURL(URL);
			if ((Principal != null) && (Principal instanceof TElWebDAVInMemoryPrincipal))
			{
				Result = true;
				TElWebDAVInMemoryPrincipal InMemPrincipal = ((TElWebDAVInMemoryPrincipal)(Principal));
				Integer I;
				for (I = 0; I <= InMemPrincipal.getAddressBookHomeSet().getCount() - 1; I++)
					AddressBookHomeSet.add(InMemPrincipal.getAddressBookHomeSet().getString(I));
			}
		}
		finally
		{
			FMtx.done();
		}
		return Result;
	}
	
	@Override
	public boolean getPrincipalCalendarHomeSet(String URL, TElStringList CalendarHomeSet)
	{
		boolean Result = false;
		FMtx.waitToRead();
		try
		{
			TElWebDAVPrincipal Principal = findPrincipalByURL(URL);
			if ((Principal != null) && (Principal instanceof TElWebDAVInMemoryPrincipal))
			{
				Result = true;
				TElWebDAVInMemoryPrincipal InMemPrincipal = ((TElWebDAVInMemoryPrincipal)(Principal));
				Integer I;
				for (I = 0; I <= InMemPrincipal.getCalendarHomeSet().getCount() - 1; I++)
					CalendarHomeSet.add(InMemPrincipal.getCalendarHomeSet().getString(I));
			}
		}
		finally
		{
			FMtx.done();
		}
		return Result;
	}
	
	/**
	 * Plain string prefix match over stored URLs in insertion order; returns true even when
	 * nothing matched.
	 */
	@Override
	public boolean enumPrincipals(String BaseURL, TElStringList PrincipalList)
	{
		FMtx.waitToRead();
		try
		{
			Integer I;
			for (I = 0; I <= FList.getCount() - 1; I++)
			{
				TElWebDAVPrincipal Principal = (TElWebDAVPrincipal)(FList.getItem(I));
				if (SBStrUtils.stringStartsWith(Principal.getURL(), BaseURL))
					PrincipalList.add(Principal.getURL());
			}
		}
		finally
		{
			FMtx.done();
		}
		return true;
	}
	
	/**
	 * False only for an unknown URL; the copied group URLs are not checked against this backend.
	 */
	@Override
	public boolean getGroupMembership(String URL, TElStringList GroupList)
	{
		boolean Result = false;
		FMtx.waitToRead();
		try
		{
			TElWebDAVPrincipal Principal = findPrincipalByURL(URL);
			if (Principal != null)
			{
				Result = true;
				Integer I;
				for (I = 0; I <= Principal.getGroups().getCount() - 1; I++)
					GroupList.add(Principal.getGroups().getString(I));
			}
		}
		finally
		{
			FMtx.done();
		}
		return Result;
	}

	
	/**
	 * Wraps a static creation method found by name, so create can dispatch through a given class.
	 */
	private static final class ClassMethodProcVar extends FpcBaseProcVarType
	{
		public ClassMethodProcVar()
		{
		}
		
		public ClassMethodProcVar(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}
		
		public ClassMethodProcVar(TMethod aSource)
		{
			super(aSource);
		}
		
		final public TElWebDAVPrincipalMemoryBackend invoke()
		{
			return (TElWebDAVPrincipalMemoryBackend) invokeObjectFunc(new Object[0]);
		}
	}
	
	public static TElWebDAVPrincipalMemoryBackend create(Class<? extends TElWebDAVPrincipalBackend> c)
	{
		final ClassMethodProcVar temp = new ClassMethodProcVar();
		// the virtual class method is resolved by name on the given class
		new ClassMethodProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(temp);
		return temp.invoke();
	}
	
	/**
	 * Ignores c and builds a backend with empty indexes and default prefixes.
	 */
	public static TElWebDAVPrincipalMemoryBackend create__fpcvirtualclassmethod__(Class<? extends TElWebDAVPrincipalBackend> c)
	{
		return new TElWebDAVPrincipalMemoryBackend();
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Sets up no constants; the static block runs it once at class load.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
