/*
 * Specializes the object cache for secrets: the collection URL is UrlBase + "/secrets", list
 * entries are identified by their "id" field and new cache entries are TElKeyVaultSecret
 * instances. add() creates a secret on the service with a PUT to the name's URL and caches the
 * object built from the reply. getByName and getItem read the local cache only.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

/** 
 * Groups together key vault secrets. 
 */
public class TElKeyVaultSecrets extends TElKeyVaultObjects {

	public TElKeyVaultSecrets(TElKeyVault AOwner, String UrlBase) {
		super(AOwner, UrlBase);
	}
	
	/** 
	 * Creates a new secret with the specified name and value, and returns an object representing it. 
	 */
	public final TElKeyVaultSecret add(String name, String value) {
		// An empty content type makes add leave the contentType field out of the request.
		return add(name, SBStrUtils.EmptyString, value);
	}
	
	/** 
	 * Creates a new secret with the specified name, content type, and value, and returns an object representing it. 
	 */
	public final TElKeyVaultSecret add(String name, String contentType, String value) {
		String fullPath;
		TElJsonObject payload;
		TElKeyVaultResponse response;
		TElKeyVaultSecret secret;
		checkNameValid(name);
		// Only the local cache is checked, so a secret that exists on the server but is not cached
		// passes this test and the PUT proceeds.
		if (exists(name)) 
			throw new EElKeyVaultError(28678, "Secret with name \"%s\" already exists", name);
		payload = new TElJsonObject();
		try {
			payload.setStringValue("value", value);
			if (!SBStrUtils.stringIsEmpty(contentType)) payload.setStringValue("contentType", contentType);
			fullPath = "" + FListUrl + "/" + name + "?api-version=7.1";
			response = FOwner.performPut(fullPath, payload, 200, false);
			try {
				SBUtils.releaseString(new String[] {fullPath});
				secret = new TElKeyVaultSecret(this);
				try {
					secret.loadData((TElJsonObject) response.getBody());
					// The cache key is the name taken from the reply, not the name argument. If
					// loading or inserting fails, the partly built secret is freed and the
					// exception rethrown, so no caller receives it.
					FList.addObject(secret.getName(), secret);
				} catch (Throwable e) {
					Object[] secretRef = {secret};
					SBUtils.freeAndNil(secretRef);
					secret = (TElKeyVaultSecret) secretRef[0];
					throw e;
				}
			} finally {
				SBUtils.freeAndNil(new Object[] {response});
			}
		} finally {
			SBUtils.freeAndNil(new Object[] {payload});
		}
		return secret;
	}
	
	@Override
	protected TElKeyVaultObject createObject() {
		return new TElKeyVaultSecret(this);
	}
	
	/** 
	 * Gets the key vault secret object by name. 
	 */
	public final TElKeyVaultSecret getByName(String name) {
		int I;
		I = FList.indexOf(name);
		// An uncached name gives null instead of a fetch; load(name) populates the cache first.
		if (I >= 0) return (TElKeyVaultSecret) FList.getObject(I);
		else
			return null;
	}
	
	/** 
	 * Gets the key vault secret object by index. 
	 */
	public final TElKeyVaultSecret getItem(int index) {
		// index must be in 0..getCount()-1, and the order is FList's sorted, case-insensitive name
		// order, not server order.
		return (TElKeyVaultSecret) FList.getObject(index);
	}
	
	@Override
	protected String getObjectId(TElJsonObject obj) {
		return obj.getStringValue("id", SBStrUtils.EmptyString);
	}
	
	@Override
	protected void prepareUrls(String UrlBase) {
		// Example: a base of X gives X/secrets, and a secret named db-pass is then addressed as
		// X/secrets/db-pass.
		FListUrl = UrlBase + "/secrets";
	}

	private static final class ClassMethodProc extends FpcBaseProcVarType {
		public ClassMethodProc() {
		}
		public ClassMethodProc(final Object cls, final String methodName, Class<?>[] invokeSignature) {
			super(cls, methodName, invokeSignature);
		}
		public ClassMethodProc(final TMethod method) {
			super(method);
		}
		public TElKeyVaultSecrets invoke(final TElKeyVault AOwner, final String UrlBase) {
			return (TElKeyVaultSecrets) invokeObjectFunc(new Object[] {AOwner, UrlBase});
		}
	}

	public TElKeyVaultSecrets() {
		super();
	}

	public static TElKeyVaultSecrets create(Class<? extends TElKeyVaultObjects> cls, TElKeyVault AOwner, String UrlBase) {
		final ClassMethodProc proc = new ClassMethodProc(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {java.lang.Class.class, obnorix.PKI.TElKeyVault.class, java.lang.String.class});
		return proc.invoke(AOwner, UrlBase);
	}

	public static TElKeyVaultSecrets create__fpcvirtualclassmethod__(Class<? extends TElKeyVaultObjects> cls, TElKeyVault AOwner, String UrlBase) {
		// Target of the method-name dispatch in create().
		return new TElKeyVaultSecrets(AOwner, UrlBase);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
