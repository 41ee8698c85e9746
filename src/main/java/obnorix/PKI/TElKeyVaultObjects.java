/*
 * Keeps a local cache of key vault objects of one kind and keeps it in step with the service. The
 * cache is a case-insensitive sorted string list that maps each object name to its object. list()
 * pages through the collection URL set by the subclass's prepareUrls and feeds each page's "value"
 * array to loadList, which creates or refreshes entries and records every name seen; afterwards it
 * drops cached entries that no page named. load() fetches one object by name, delete() removes it
 * on the service and then locally, and clear() and remove() free the objects the list owns.
 * Subclasses supply the collection URL, the object factory and the identifier field.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

/** 
 * Groups together key vault objects.
 *  This class cannot be created directly, but only using descendents. 
 */
public abstract class TElKeyVaultObjects extends TSBBaseObject {
	/**
	 * Collection URL set by prepareUrls; item URLs are built as FListUrl + "/" + name, and list
	 * requests append the api-version query to it directly.
	 */
	protected String FListUrl;
	/** 
	 * Specifies the owner key vault object. 
	 */
	protected TElKeyVault FOwner;
	/**
	 * Maps names to cached objects and owns them, so each removal path frees the object as well as
	 * the entry. It is case-insensitive and sorted, so "MySecret" and "mysecret" resolve to the
	 * same index.
	 */
	protected TElStringList FList;

	public TElKeyVaultObjects(TElKeyVault AOwner, String UrlBase) {
		FOwner = AOwner;       
		FList = new TElStringList();
		FList.setCaseSensitive(false);
		FList.setSorted(true);
		// prepareUrls is a virtual call made from the constructor, so a subclass override runs
		// before that subclass's own field initializers; overrides should only set FListUrl, which
		// is declared here.
		prepareUrls(UrlBase);
	}
	
	/** 
	 * Frees the object and all its dependencies. 
	 */
	@Override
	public void Destroy() {
		// clear() must run while FList still exists, because it frees the objects the list holds.
		clear();
		Object[] listRef = {FList};
		SBUtils.freeAndNil(listRef);
		FList = (TElStringList) listRef[0];
		String[] urlRef = {FListUrl};
		SBUtils.releaseString(urlRef);
		FListUrl = urlRef[0];
		FOwner = null;
		super.Destroy();
	}
	
	protected abstract void prepareUrls(String UrlBase);
	
	protected abstract TElKeyVaultObject createObject();
	
	protected abstract String getObjectId(TElJsonObject obj);
	
	protected final void checkNameValid(String name) {
		// Validates a name before it goes into a request URL; load and TElKeyVaultSecrets.add call
		// this, while delete relies on the name already being cached.
		if (!TElKeyVaultUtils.isNameValid(TElKeyVaultUtils.class, name))
			throw new EElKeyVaultError(28673, "Object name can contain only alphanumerics and dashes");
	}
	
	/** 
	 * Clears the local object cache. All objects will be destroyed. 
	 */
	public final void clear() {
		// The switch skips the loop only when the list is empty. Each object is detached from its
		// slot before it is freed, so the list never holds a freed reference; the entries
		// themselves are dropped afterwards by FList.clear().
		int I; switch (FList.getCount() - 1) {
			case -1:
				break;
			default:
				for (I = 0; I <= FList.getCount() - 1; I++) {
					Object tmpSwitchObj = FList.getObject(I);
					FList.setObject(I, null);
					SBUtils.freeAndNil(new Object[] {tmpSwitchObj});
				}
				break;
		}
		FList.clear();
	}
	
	/** 
	 * Deletes the object with the specified name. 
	 */
	public void delete(String name) {
		int Index;
		String fullPath;
		TElKeyVaultResponse response;
		
		Index = indexOf(name);
		// Only cached names can be deleted, so an object that exists on the server but was never
		// listed or loaded gets this error and no request is sent.
		if (Index < 0) throw new EElKeyVaultError(28673, "Object with name \"%s\" does not exist", name);
		
		fullPath = "" + FListUrl + "/" + name + "?api-version=7.1";
		// The remote delete runs first; if performDelete throws, remove is never reached and the
		// cached entry stays.
		response = FOwner.performDelete(fullPath, true, true);
		try {
			SBUtils.releaseString(new String[] {fullPath});
			// Index from the lookup above is still valid because nothing changes FList in between.
			remove(Index);
		} finally {
			SBUtils.freeAndNil(new Object[] {response});
		}
	}
	
	public final boolean exists(String name) {
		// Checks only the local cache, not the service.
		return (FList.indexOf(name) >= 0);
	}
	
	public final int getCount() {
		return FList.getCount();
	}
	
	/** 
	 * Returns the index of the object with the given name, or -1 if the object is not found. 
	 */
	public final int indexOf(String name) {
		return FList.indexOf(name);
	}
	
	/**
	 * Merges one page of list results into the cache. Each array element that is an object is
	 * turned into a name through getObjectId and splitRawId; a cached object with that name is
	 * refreshed in place, otherwise a new one is created and inserted. The object's name is then
	 * appended to names. Elements that are not objects are skipped.
	 */
	protected final void loadList(TElJsonArray json, TElStringList names) {
		int I; switch (json.getLength() - 1) {
			case -1:
				break;
			default:
				for (I = 0; I <= json.getLength() - 1; I++) {
					TElJsonObject item = null;
					item = json.getObjectIfExists(I);
					if (item != null) {
						String objectId;
						String name;
						String ver;
						int i;
						TElKeyVaultObject obj;
						objectId = getObjectId(item);
						// the object name and version are extracted from the raw identifier
						String[] nameRef = {""};
						String[] verRef = {""};
						TElKeyVaultUtils.splitRawId(TElKeyVaultUtils.class, objectId, SBStrUtils.EmptyString, nameRef, verRef);
						name = nameRef[0];
						ver = verRef[0];
						i = FList.indexOf(name);
						if (i < 0) {
							obj = createObject();
							// The key is the name parsed from the id, while names receives
							// obj.getName() after loading; list() matches cached keys against
							// names, so the two must agree.
							FList.addObject(name, obj);
						} else
							obj = (TElKeyVaultObject)FList.getObject(i);
						obj.loadFromList(item);
						names.add(obj.getName());
					}
				}
				break;
		}
	}
	
	/** 
	 * Downloads the list of objects in the key vault.
	 *  Use loadAll() method to subsequently download all information about the objects. 
	 */
	public void list() {
		TElKeyVaultResponse loadedPage;
		String nextPos = "";
		TElStringList tempList;
		
		tempList = new TElStringList();
		try {
		tempList.setCaseSensitive(false);
		tempList.setSorted(true);
		// The first request targets the collection URL; later ones follow the server's nextLink
		// until it is empty or absent.
		nextPos = "" + FListUrl + "?api-version=7.1";
		do {
			loadedPage = FOwner.performGet(nextPos, 200, false, true, false);
			try {
				SBUtils.releaseString(new String[] {nextPos});
				TElJsonObject json; 
				json = (TElJsonObject)loadedPage.getBody();

				{
				TElJsonArray arr;
				arr = json.getArrayIfExists("value");
				// A page without "value" aborts the listing. Entries already merged from earlier
				// pages stay, but the pruning below does not run.
				if (arr == null) throw new EElKeyVaultError(28676, "JSON packet does not contains required fields");
				
				// tempList gathers the names from every page.
				loadList(arr, tempList);
				}
				nextPos = json.getStringValue("nextLink", SBStrUtils.EmptyString);

			} finally {
				SBUtils.freeAndNil(new Object[] {loadedPage});
			}
		} while (!SBStrUtils.stringIsEmpty(nextPos));
		// drop cached objects that are not present in the received list
		int Index = 0;
		// Index advances only when nothing was removed, because removeAt shifts later entries into
		// the current slot. Example: cache [a,b,c] and pages naming [a,c]: at index 1, b is
		// removed, c moves to index 1 and is kept on the next check.
		while (Index < FList.getCount()) {
			if (tempList.indexOf(FList.getString(Index)) < 0) {
				Object tmpSwitchObj = FList.getObject(Index);
				FList.setObject(Index, null);
				SBUtils.freeAndNil(new Object[] {tmpSwitchObj});
				FList.removeAt(Index);
			} else
				Index++;
		}
		} finally {
			SBUtils.freeAndNil(new Object[] {tempList});
		}
	}
	
	/** 
	 * Downloads the detailed information about the object with the specified name. 
	 */
	public final boolean load(String name) {
		boolean result;
		int Index;
		String fullPath;
		TElKeyVaultResponse response;
		TElKeyVaultObject obj;
		result = true;
		// An uncached name is fetched and added. A cached one is refreshed through its own load(),
		// so false can only come from an uncached name.
		Index = FList.indexOf(name);
		if (Index < 0) {
			checkNameValid(name);
			fullPath = "" + FListUrl + "/" + name + "?api-version=7.1";
			try {
				response = FOwner.performGet(fullPath, 200, false, true, false);
				try {
					obj = createObject();
					obj.loadData((TElJsonObject)response.getBody());
					// The object is added only after loadData returns, so a malformed body leaves
					// no entry in the cache.
					FList.addObject(name, obj);
				} finally {
					SBUtils.freeAndNil(new Object[] {response});
				}
			} catch (final EElKeyVaultServerError E) {
				// Any of the three not-found codes, whatever the object kind, yields false with
				// nothing cached; every other server error propagates.
				if (SBStrUtils.stringEquals(E.getServerCode(), "KeyNotFound") || SBStrUtils.stringEquals(E.getServerCode(), "SecretNotFound") || SBStrUtils.stringEquals(E.getServerCode(), "CertificateNotFound")) result = false;
				else throw E;
			}
		} else ((TElKeyVaultObject) FList.getObject(Index)).load();
		return result;
	}
	
	/** 
	 * Downloads all the available information about all the enabled objects in the local list. 
	 */
	public final void loadAll() {
		int I; switch (FList.getCount() - 1) {
			case -1:
				break;
			default:
				for (I = 0; I <= FList.getCount() - 1; I++) {
					TElKeyVaultObject obj;
					obj = (TElKeyVaultObject) FList.getObject(I);
					// Disabled objects are skipped and keep the data that list() loaded.
					if (obj.getEnabled()) 
						obj.load();
				}
				break;
		}
	}
	
	/** 
	 * Specifies the owner key vault object. 
	 */
	public TElKeyVault getOwner() {
		return FOwner;
	}
	
	/**
	 * Frees the object and drops its entry; index must be in range, as delete() ensures through
	 * indexOf.
	 */
	protected void remove(int index) {
		Object tmpSwitchObj = FList.getObject(index);
		FList.setObject(index, null);
		FList.removeAt(index);
		SBUtils.freeAndNil(new Object[] {tmpSwitchObj});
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
		public TElKeyVaultObjects invoke(final TElKeyVault AOwner, final String UrlBase) {
			return (TElKeyVaultObjects) invokeObjectFunc(new Object[] {AOwner, UrlBase});
		}
	}

	public TElKeyVaultObjects() {
		super();
	}

	public static TElKeyVaultObjects create(Class<? extends TElKeyVaultObjects> cls, TElKeyVault AOwner, String UrlBase) {
		// Binds a proc to the static method of that name on cls and invokes it with the owner and
		// URL base, so each concrete collection class supplies its own factory.
		final ClassMethodProc proc = new ClassMethodProc(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {java.lang.Class.class, obnorix.PKI.TElKeyVault.class, java.lang.String.class});
		return proc.invoke(AOwner, UrlBase);
	}

	public static TElKeyVaultObjects create__fpcvirtualclassmethod__(Class<? extends TElKeyVaultObjects> cls, TElKeyVault AOwner, String UrlBase) {
		// The abstract collection builds nothing; concrete classes such as TElKeyVaultSecrets
		// declare a same-named static method that constructs an instance.
		return null;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
