/*
 * Describes one account of a Swift-style data storage: its identity fields, an authorization token
 * and the token's expiry. The fields are filled by the constructor, copied by assign and clone_2,
 * and reset by clear. refreshToken gets a new token from the owning storage, using the storage's
 * credentials and this account's id. It does so when asked unconditionally or when the current
 * token is empty or past its expiry.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

public class TElOpenStackSwiftDataStorageAccount extends TSBBaseObject
{
	protected TElOpenStackSwiftDataStorage FStorage;

	protected String FId;

	protected String FName;

	protected String FDescription;

	protected boolean FEnabled;

	protected String FDomainId;

	protected String FParentId;

	/**
	 * Empty until refreshToken stores a token; always read together with FTokenExpiresAt.
	 */
	protected String FAuthorizationToken;

	protected java.util.Date FTokenExpiresAt;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElOpenStackSwiftDataStorageAccount(TElOpenStackSwiftDataStorage storage, String id, String name, String description, boolean enabled, String domainId, String parentId)
	{
		super();
		this.FStorage = storage;
		this.FId = id;
		this.FName = name;
		this.FDescription = description;
		this.FEnabled = enabled;
		this.FDomainId = domainId;
		this.FParentId = parentId;
		this.FAuthorizationToken = SBStrUtils.EmptyString;
		// A new account starts with no token and an empty expiry, so the first refreshToken(true)
		// always requests one.
		this.FTokenExpiresAt = SBDateUtils.emptyDateTime();
	}

	public void Destroy()
	{
		super.Destroy();
	}

	protected final TElOpenStackSwiftDataStorage getStorage()
	{
		TElOpenStackSwiftDataStorage result = null;
		result = this.FStorage;
		// Calls in this class reach the storage only through here, so an account without an owner
		// fails with error 129043 instead of a null dereference.
		if (result == null)
			throw new EElOpenStackSwiftDataStorageError(129043, "OpenStackSwift data storage component not found");
		return result;
	}

	protected final void clear()
	{
		this.FId = SBStrUtils.EmptyString;
		this.FName = SBStrUtils.EmptyString;
		this.FDescription = SBStrUtils.EmptyString;
		this.FEnabled = false;
		this.FDomainId = SBStrUtils.EmptyString;
		this.FParentId = SBStrUtils.EmptyString;
		this.FAuthorizationToken = SBStrUtils.EmptyString;
		this.FTokenExpiresAt = SBDateUtils.emptyDateTime();
	}

	public final void assign(TElOpenStackSwiftDataStorageAccount source)
	{
		// FStorage is not copied, so the target keeps its own owner; the expiry Date object is
		// shared with the source, not copied.
		this.FId = source.getId();
		this.FName = source.getName();
		this.FDescription = source.getDescription();
		this.FEnabled = source.getEnabled();
		this.FDomainId = source.getDomainId();
		this.FParentId = source.getParentId();
		this.FAuthorizationToken = source.getAuthorizationToken();
		this.FTokenExpiresAt = source.getTokenExpiresAt();
	}

	public final TElOpenStackSwiftDataStorageAccount clone_2()
	{
		TElOpenStackSwiftDataStorageAccount result = null;
		// The constructor already sets the identity fields, and assign then adds the token and its
		// expiry.
		result = new TElOpenStackSwiftDataStorageAccount(this.FStorage, getId(), getName(), getDescription(), getEnabled(), getDomainId(), getParentId());
		result.assign(this);
		return result;
	}

	public final void refreshToken(boolean checkValidity)
	{
		// With checkValidity false the token is always renewed; with true it is renewed only when
		// it is empty or expires before the current UTC time. For example, a token that expired a
		// minute ago, or no token at all, triggers a request, while one valid for another hour is
		// kept.
		if (!checkValidity || ((SBStrUtils.stringIsEmpty(this.FAuthorizationToken)) || (SBDateUtils.dateTimeBefore(this.FTokenExpiresAt, SBDateUtils.dateTimeUtcNow())) && checkValidity))
		{
			// internalAutorize returns the new expiry through this one-element array, seeded with
			// the current expiry; the expiry is stored before the token.
			java.util.Date[] tokenExpiresAt = new java.util.Date[]{this.FTokenExpiresAt};
			String token = getStorage().internalAutorize(getStorage().getTokenId(), getStorage().getUserId(), getStorage().getUserName(), getStorage().getDomainId(), getStorage().getDomainName(), getStorage().getPassword(), this.FId, tokenExpiresAt);
			this.FTokenExpiresAt = tokenExpiresAt[0];
			this.FAuthorizationToken = token;
		}
	}

	public TElOpenStackSwiftDataStorageAccount()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getAuthorizationToken()
	{
		return FAuthorizationToken;
	}

	public String getDescription()
	{
		return FDescription;
	}

	public String getDomainId()
	{
		return FDomainId;
	}

	public boolean getEnabled()
	{
		return FEnabled;
	}

	public String getId()
	{
		return FId;
	}

	public String getName()
	{
		return FName;
	}

	public String getParentId()
	{
		return FParentId;
	}

	public java.util.Date getTokenExpiresAt()
	{
		return FTokenExpiresAt;
	}

}
