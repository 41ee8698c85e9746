/*
 * Keeps a local copy of a named, versioned vault entry in step with the server through its owner
 * collection, whose owner's performGet and performPatch return responses that every method frees
 * in a finally block. Fields start empty. loadData fills name and version from the id a subclass
 * extracts through getId, reads the managed flag and attributes, and marks the object loaded. Each
 * setter follows the same order: refuse managed objects, refresh and refuse if the server copy is
 * newer (only while enabled), send a PATCH with just the changed attribute, reload from the reply,
 * then check that the field now equals the requested value.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

/**
 * Subclasses supply getId. The owner collection links to the client that performs the HTTP calls.
 */
public abstract class TElKeyVaultObject extends TSBBaseObject {
    /**
     * Object address: the base URL, a slash and the name after init, or the raw id from loadData
     * when still empty. Requests append the api-version query to a copy and never to this field.
     */
    protected String FUrl;
    protected TElKeyVaultObjects FOwner;
    protected Date FActivation;
    protected Date FCreated;
    protected boolean FEnabled;
    protected Date FExpiration;
    /**
     * True once loadData has run. loadFromList resets it so that checkLoaded fetches the full
     * object later.
     */
    protected boolean FLoaded;
    /**
     * Read from the "managed" flag of server data. While true, checkNotManaged makes every setter
     * throw.
     */
    protected boolean FManaged;
    protected String FName;
    /**
     * Server's last update time. It stays empty until data carrying "updated" arrives, and
     * isDataNewer treats empty as older than anything.
     */
    protected Date FUpdated;
    protected String FVersion;
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Dates start as the empty date, which getActive reads as no bound and save omits. FUrl is
     * left unset until init or loadData fills it.
     */
    public TElKeyVaultObject(TElKeyVaultObjects AOwner)
    {
    	super();
    	
        FOwner = AOwner;
        FActivation = SBDateUtils.emptyDateTime();
        FCreated = SBDateUtils.emptyDateTime();
        FEnabled = false;
        FExpiration = SBDateUtils.emptyDateTime();
        FLoaded = false;
        FManaged = false;
        FName = SBStrUtils.EmptyString;
        FUpdated = SBDateUtils.emptyDateTime();
        FVersion = SBStrUtils.EmptyString;
    }
    
    @Override
    public void Destroy()
    {
        // clear runs before the owner link is dropped, so an override of clear still sees FOwner.
        clear();
        FOwner = null;
        super.Destroy();
    }
    
    /**
     * load does nothing while FEnabled is false, so a disabled object stays unloaded and each call
     * checks again.
     */
    protected final void checkLoaded()
    {
        if (!FLoaded) 
            load();
    }
    
    protected final void checkNotManaged()
    {
        if (FManaged)
        {
            throw new EElKeyVaultError(28679, "Object \"%s\" is managed by Key Vault and no changes are allowed to the object", FName);
        }
    }
    
    /**
     * Setter guard. It fetches the server copy and throws if that copy is newer; otherwise the
     * copy replaces local data. If FUpdated is still empty, isDataNewer reports true and the
     * change is refused. Disabled objects skip the whole check.
     */
    protected final void checkNotUpdated()
    {
        if (FEnabled)
        {
        	String[] tempVar = new String[1];
        	system.fpc_initialize_array_unicodestring(tempVar,0);
        	tempVar[0] = "";
        	system.fpc_unicodestr_concat(tempVar,FUrl,"?api-version=7.1");
            // This local hides the field for the rest of the method, so FUrl below means the
            // request address.
            String FUrl = tempVar[0];
            TElKeyVaultResponse response = FOwner.getOwner().performGet(FUrl, 200, false, true, false);

            try
            {
            	String[] tempVar1 = new String[1];
            	system.fpc_initialize_array_unicodestring(tempVar1,0);
            	tempVar1[0] = FUrl;
            	SBUtils.releaseString(tempVar1);
                FUrl = tempVar1[0];
                TElJsonObject body = (TElJsonObject)response.getBody();
                // Example: FUpdated 10:00 with server "updated" 10:05 means the entry changed
                // elsewhere, so the setter fails before any PATCH is sent.
                if (isDataNewer(body))
                    throw new EElKeyVaultError(28678, "Cannot update the object \"%s\" already updated on the server; please refresh local data first", FName);

                loadData(body);
            }
            finally 
            {
            	// freeAndNil takes the reference in an array so it can clear the slot. The
            	// response is released even when loading throws.
            	Object[] emp = {response};
            	SBUtils.freeAndNil(emp); 
            	TElKeyVaultResponse response1 = (TElKeyVaultResponse) emp[0];
            }
        }
    }
    
    /**
     * Resets dates and flags to their constructor values and passes name, URL and version through
     * releaseString. FOwner is kept.
     */
    protected void clear()
    {
        FActivation = SBDateUtils.emptyDateTime();
        FCreated = SBDateUtils.emptyDateTime();
        FEnabled = false;
        FExpiration = SBDateUtils.emptyDateTime();
        FLoaded = false;
        FManaged = false;
        String[] tempVar = new String[1];
        system.fpc_initialize_array_unicodestring(tempVar,0);
        tempVar[0] = FName;
        SBUtils.releaseString(tempVar);
        FName = tempVar[0];
        FUpdated = SBDateUtils.emptyDateTime();
        String[] tempVar1 = new String[1];
        system.fpc_initialize_array_unicodestring(tempVar1,0);
        tempVar1[0] = FUrl;
        SBUtils.releaseString(tempVar1);
        FUrl = tempVar1[0];
        String[] tempVar2 = new String[1];
        system.fpc_initialize_array_unicodestring(tempVar2,0);
        tempVar2[0] = FVersion;
        SBUtils.releaseString(tempVar2);
        FVersion = tempVar2[0];
    }
    
    public final boolean getActive()
    {
        if (FEnabled)
        {
        	Date now = SBDateUtils.dateTimeUtcNow();
            // Example: enabled, activation empty, expiration yesterday gives false. An empty bound
            // counts as no limit, and a current UTC time equal to a bound still counts as active.
            return (SBDateUtils.isEmptyDateTime(FActivation) || !SBDateUtils.dateTimeBefore(now, FActivation)) && (SBDateUtils.isEmptyDateTime(FExpiration) || !SBDateUtils.dateTimeAfter(now, FExpiration));
        }
        else 
            return false;
    }
    
    /**
     * Example: base B and name k1 give FUrl "B/k1". It must run before load or any setter, since
     * those build requests from FUrl.
     */
    protected final void init(String AName, String ABaseUrl)
    {
        FName = AName;
        String[] tempVar = new String[1];
        system.fpc_initialize_array_unicodestring(tempVar,0);
        tempVar[0] = FUrl;
        String[] tempVar1 = new String[3];
        system.fpc_initialize_array_unicodestring(tempVar1,0);
        tempVar1[0] = ABaseUrl;
        tempVar1[1] = "/";
        tempVar1[2] = AName;
        system.fpc_unicodestr_concat_multi(tempVar,tempVar1);
        FUrl = tempVar[0];
    }
    
    /**
     * Expects AData to carry an "attributes" object with "updated" in Unix time. Equal times count
     * as not newer.
     */
    protected final boolean isDataNewer(TElJsonObject AData)
    {
        if (!SBDateUtils.isEmptyDateTime(FUpdated))
        {
        	Date tempVar = SBDateUtils.unixTimeToDateTime(AData.getObject("attributes").getIntegerValue("updated"));
            return SBDateUtils.dateTimeAfter(tempVar, FUpdated);
        }
        else 
            return true;
    }
    
    protected void loadAttributes(TElJsonObject AAttributes)
    {
        // Missing keys keep current values: "enabled" defaults to FEnabled, and a created or
        // updated value of 0 is skipped.
        FEnabled = AAttributes.getBooleanValue("enabled", FEnabled);
        long unixTime = AAttributes.getIntegerValue("created", 0L);
        if (unixTime != 0)
            FCreated = SBDateUtils.unixTimeToDateTime(unixTime);

        unixTime = AAttributes.getIntegerValue("updated", 0L);
        if (unixTime != 0)
            FUpdated = SBDateUtils.unixTimeToDateTime(unixTime);

        // "nbf" defaults to -1 when absent, which leaves the field unchanged. An explicit 0 clears
        // it, and a positive value sets it. Example: "nbf": 0 gives the empty date, while a
        // missing "nbf" keeps the old activation.
        unixTime = AAttributes.getIntegerValue("nbf", -1L);
        if (unixTime != 0)
        {
            if (unixTime > 0)
                FActivation = SBDateUtils.unixTimeToDateTime(unixTime);

        }
        else 
            FActivation = SBDateUtils.emptyDateTime();

        // Same three cases as "nbf": missing or negative keeps the value, 0 clears it, positive
        // sets it.
        unixTime = AAttributes.getIntegerValue("exp", -1L);
        if (unixTime != 0)
        {
            if (unixTime > 0)
                FExpiration = SBDateUtils.unixTimeToDateTime(unixTime);

        }
        else 
            FExpiration = SBDateUtils.emptyDateTime();

    }
    
    protected void loadData(TElJsonObject AData)
    {
    	String AId = getId(AData);
    	String[] tempVar = new String[1];
    	system.fpc_initialize_array_unicodestring(tempVar,0);
    	String[] tempVar1 = new String[1];
    	system.fpc_initialize_array_unicodestring(tempVar1,0);

        // Name and version come back through the one-element arrays.
        TElKeyVaultUtils.splitRawId(TElKeyVaultUtils.class, AId, "", tempVar, tempVar1);
        String futureName = tempVar[0];
        String futureVersion = tempVar1[0];

        FName = futureName;
        FVersion = futureVersion;
        // Filled only when empty, so an address set by init is kept.
        if (SBStrUtils.stringIsEmpty(FUrl))
            FUrl = AId;

        FManaged = AData.getBooleanValue("managed", FManaged);
        TElJsonObject attributes = AData.getObjectIfExists("attributes");
        if (attributes != null)
            loadAttributes(attributes);

        // Set even when the data has no "attributes" object.
        FLoaded = true;
    }
    
    protected void loadFromList(TElJsonObject AData)
    {
        // Entries that are not newer than the local copy are ignored. A newer one replaces local
        // state but leaves FLoaded false.
        if (isDataNewer(AData)) 
        {
            clear();
            loadData(AData);
            // Marked as not loaded so that the full object is fetched on demand
            FLoaded = false;
        }
    }
    
    /**
     * Fields the reply omits keep their earlier values, because loadData and loadAttributes fall
     * back to the current fields.
     */
    protected final void patchAndLoad(TElJsonObject AData)
    {
    	String[] tempVar = new String[1];
    	system.fpc_initialize_array_unicodestring(tempVar,0);
    	tempVar[0] = "";
    	system.fpc_unicodestr_concat(tempVar,FUrl,"?api-version=7.1");
        String FUrl = tempVar[0];
        TElKeyVaultResponse response = FOwner.getOwner().performPatch(FUrl, AData, 200, false);

        try
        {
        	String[] tempVar1 = new String[1];
        	system.fpc_initialize_array_unicodestring(tempVar1,0);
        	tempVar1[0] = FUrl;
        	SBUtils.releaseString(tempVar1);
            FUrl = tempVar1[0];
            TElJsonObject data = (TElJsonObject)response.getBody();
            loadData(data);
        }
        finally 
        {
        	Object[] emp = {response};
        	SBUtils.freeAndNil(emp); 
        	TElKeyVaultResponse response1 = (TElKeyVaultResponse) emp[0];
        }
    }
    
    public void load()
    {
        // For a disabled object nothing is fetched, so its fields stay as last loaded and FLoaded
        // does not change.
        if (FEnabled)
        {
        	String[] tempVar = new String[1];
        	system.fpc_initialize_array_unicodestring(tempVar,0);
        	tempVar[0] = "";
        	system.fpc_unicodestr_concat(tempVar,FUrl,"?api-version=7.1");
            String FUrl = tempVar[0];
            TElKeyVaultResponse response = FOwner.getOwner().performGet(FUrl, 200, false, true, false);

            try
            {
                loadData((TElJsonObject)response.getBody());
            }
            finally 
            {
            	Object[] emp = {response};
            	SBUtils.freeAndNil(emp); 
            	TElKeyVaultResponse response1 = (TElKeyVaultResponse) emp[0];
            }
        }
    }
    
    /**
     * Returns the full id from server data, which loadData splits into name and version.
     */
    protected abstract String getId(TElJsonObject AData);
    
    protected void save(TElJsonObject AData)
    {
        // "enabled" is always written. "exp" and "nbf" are written only when set, as Unix time.
        TElJsonObject attributes = new TElJsonObject();
        AData.setValue("attributes", attributes);
        attributes.setBooleanValue("enabled", FEnabled);
        if (!SBDateUtils.isEmptyDateTime(FExpiration))
            attributes.setIntegerValue("exp", SBDateUtils.dateTimeToUnixTime(FExpiration));

        if (!SBDateUtils.isEmptyDateTime(FActivation))
            attributes.setIntegerValue("nbf", SBDateUtils.dateTimeToUnixTime(FActivation));

    }
    
    public final void setActivation(Date AValue)
    {
        if (!SBDateUtils.dateTimeEquals(FActivation, AValue)) 
        {
            checkNotManaged();
            checkNotUpdated();
            TElJsonObject data = new TElJsonObject();

            try
            {
            	TElJsonObject attributes = new TElJsonObject();
                data.setValue("attributes", attributes);
                if (!SBDateUtils.isEmptyDateTime(AValue))
                    attributes.setIntegerValue("nbf", SBDateUtils.dateTimeToUnixTime(AValue));
                else 
                {
                    // An empty value is sent as 0, the same value loadAttributes reads as cleared.
                    attributes.setIntegerValue("nbf", 0L);
                    // The reply omits a cleared "nbf", so the local value is cleared up front; a
                    // reply that still carries "nbf" sets it again on reload.
                    FActivation = SBDateUtils.emptyDateTime();
                }

                patchAndLoad(data);
            }
            finally 
            {
            	Object[] emp = {data};
            	SBUtils.freeAndNil(emp); 
            	TElJsonObject attributes = (TElJsonObject) emp[0];
            }

            // Compares against the reloaded field, so if the server keeps a different value than
            // was sent, the setter throws after the PATCH has already gone through.
            if (!SBDateUtils.dateTimeEquals(FActivation, AValue))
                throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
        }
    }
    
    public final void setEnabled(boolean AValue)
    {
        // No request is made when the value is unchanged. Otherwise the same guard and verify
        // order as setActivation applies.
        if (FEnabled != AValue) 
        {
            checkNotManaged();
            checkNotUpdated();
            TElJsonObject data = new TElJsonObject();

            try
            {
            	TElJsonObject attributes = new TElJsonObject();
                data.setValue("attributes", attributes);
                attributes.setBooleanValue("enabled", AValue);
                patchAndLoad(data);
            }
            finally 
            {
            	Object[] emp = {data};
            	SBUtils.freeAndNil(emp); 
            	TElJsonObject attributes = (TElJsonObject) emp[0];
            }

            if (FEnabled != AValue)
                throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
            
        }
    }
    
    public final void setExpiration(Date AValue)
    {
        // Same flow as setActivation, applied to "exp".
        if (!SBDateUtils.dateTimeEquals(FExpiration, AValue)) 
        {
            checkNotManaged();
            checkNotUpdated();
            TElJsonObject data = new TElJsonObject();

            try
            {
                TElJsonObject attributes = new TElJsonObject();
                data.setValue("attributes", attributes);
                if (!SBDateUtils.isEmptyDateTime(AValue))
                    attributes.setIntegerValue("exp", SBDateUtils.dateTimeToUnixTime(AValue));
                else 
                {
                    attributes.setIntegerValue("exp", 0L);
                    // Same as "nbf": a cleared "exp" is omitted from the reply.
                    FExpiration = SBDateUtils.emptyDateTime();
                }

                patchAndLoad(data);
            }
            finally 
            {
            	Object[] emp = {data};
            	SBUtils.freeAndNil(emp); 
            	TElJsonObject attributes = (TElJsonObject) emp[0];
            }

            if (!SBDateUtils.dateTimeEquals(FExpiration, AValue))
                throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
            
        }
    }
    
    /**
     * Leaves every field at its Java default (null dates and owner), unlike the owner constructor.
     */
    public TElKeyVaultObject() {}
    
    /**
     * Binds the static method create__fpcvirtualclassmethod__ on aClass by name and parameter
     * types, then calls it through CreateProcType with the owner and returns its result.
     */
    public static TElKeyVaultObject create(Class<? extends TElKeyVaultObject> aClass, TElKeyVaultObjects AOwner)
    {
	    CreateProcType createProc = new CreateProcType();
	    new CreateProcType(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElKeyVaultObjects.class}).fpcDeepCopy(createProc);
	    return createProc.invoke(AOwner);
    }
    
	/**
	 * This base version returns null.
	 */
	public static TElKeyVaultObject create__fpcvirtualclassmethod__(Class<? extends TElKeyVaultObject> aClass, TElKeyVaultObjects AOwner)
    {
        return null;
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }


    public Date getActivation() 
    {
        return FActivation;
    }

    public Date getCreated() 
    {
        return FCreated;
    }

    public boolean getEnabled()
    {
        return FEnabled;
    }

    public Date getExpiration()
    {
        return FExpiration;
    }

    public boolean getManaged()
    {
        return FManaged;
    }

    public String getName()
    {
        return FName;
    }

    public Date getUpdated()
    {
        return FUpdated;
    }

    public String getVersion()
    {
        return FVersion;
    }

    /**
     * Typed wrapper whose invoke casts the generic call result to TElKeyVaultObject.
     */
    private static final class CreateProcType extends FpcBaseProcVarType
    {
        public CreateProcType() { super(); }
        
        public CreateProcType(Object p, String cn, Class[] params) { super(p, cn, params); }
        
        public CreateProcType(TMethod t) { super(t); }
        
        public final TElKeyVaultObject invoke(TElKeyVaultObjects AOwner)
        {
            return (TElKeyVaultObject) invokeObjectFunc(new Object[]{AOwner});
        }
    }
}
