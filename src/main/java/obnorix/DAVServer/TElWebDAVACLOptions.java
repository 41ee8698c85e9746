/*
 * Collects the server's ACL settings: a principal backend, an enable flag, a limit on matching
 * principals, the list of abstract privileges, and eight event holders. The constructor creates
 * every event holder up front, so the getters and setters always find a non-null field. Each event
 * getter returns a fresh holder that the stored one fills with fpcDeepCopy. Each event setter
 * copies the argument into the existing holder instead of replacing it. The backend, flag, limit
 * and privilege array are stored and returned as plain references.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.system;

import obnorix.Base.TSBBaseObject;

public class TElWebDAVACLOptions extends TSBBaseObject
{
	protected TElWebDAVPrincipalBackend FPrincipalBackend;
	protected TSBWebDAVReadPrivilegesEvent FOnReadCurrentUserPrivileges;
	protected TSBWebDAVReadSupportedPrivilegesEvent FOnReadSupportedPrivileges;
	protected TSBWebDAVReadOwnerEvent FOnReadOwner;
	protected TSBWebDAVGetPrivilegeDescriptionEvent FOnGetPrivilegeDescription;
	protected TSBWebDAVGetACLRestrictionsEvent FOnGetACLRestrictions;
	protected TSBWebDAVGetACLEvent FOnGetACL;
	protected TSBWebDAVSetACLEvent FOnSetACL;
	protected TSBWebDAVGetURLSetEvent FOnGetInheritedACLSet;
	protected boolean FUseACL;
	protected int FMatchingPrincipalsLimit;
	/**
	 * Privilege codes held as shorts; the constructor fills exactly four entries.
	 */
	protected short[] FAbstractPrivileges;
	
	public TElWebDAVACLOptions()
	{
		super();
		FOnReadCurrentUserPrivileges = new TSBWebDAVReadPrivilegesEvent();
		FOnReadSupportedPrivileges = new TSBWebDAVReadSupportedPrivilegesEvent();
		FOnReadOwner = new TSBWebDAVReadOwnerEvent();
		FOnGetPrivilegeDescription = new TSBWebDAVGetPrivilegeDescriptionEvent();
		FOnGetACLRestrictions = new TSBWebDAVGetACLRestrictionsEvent();
		FOnGetACL = new TSBWebDAVGetACLEvent();
		FOnSetACL = new TSBWebDAVSetACLEvent();
		FOnGetInheritedACLSet = new TSBWebDAVGetURLSetEvent();
		FUseACL = false;
        FMatchingPrincipalsLimit = -1;
        // Sizes the array to four entries so that indices 0 to 3 below are in range.
        FAbstractPrivileges = (short[]) system.fpc_setlength_dynarr_generic(FAbstractPrivileges, new short[4], false, true);
        // Default abstract privileges are all, read-ACL, read-current-user-privilege-set and
        // write-ACL, in that order.
        FAbstractPrivileges[0] = SBWebDAVServer.wdpAll; 
        FAbstractPrivileges[1] = SBWebDAVServer.wdpReadACL; 
        FAbstractPrivileges[2] = SBWebDAVServer.wdpReadCurrUserPrivilegeSet; 
        FAbstractPrivileges[3] = SBWebDAVServer.wdpWriteACL;
		
	};
	
	/**
	 * Adds no cleanup of its own beyond the base class.
	 */
	@Override
	public void Destroy()
    {
        super.Destroy();
    }
    /**
     * Returns the stored array itself, so a caller that changes its elements changes these
     * options.
     */
    public short[] getAbstractPrivileges()
    {
        return FAbstractPrivileges;
    }

    public void setAbstractPrivileges(short[] value)
    {
        FAbstractPrivileges = value;
    }

    public int getMatchingPrincipalsLimit()
    {
        return FMatchingPrincipalsLimit;
    }

    public void setMatchingPrincipalsLimit(int value)
    {
        FMatchingPrincipalsLimit = value;
    }

    /**
     * Builds a new holder and has the stored one copy itself into it, instead of handing out the
     * field; every event getter below follows this pattern.
     */
    public TSBWebDAVGetACLEvent getOnGetACL()
    {
        TSBWebDAVGetACLEvent result = new TSBWebDAVGetACLEvent();
        FOnGetACL.fpcDeepCopy(result);
        return result;
    }

    /**
     * Copies the argument into the existing holder, so the field keeps its identity. A null
     * argument fails on the call, since fpcDeepCopy is invoked on it; every event setter below
     * works the same way.
     */
    public void setOnGetACL(TSBWebDAVGetACLEvent value)
    {
        value.fpcDeepCopy(FOnGetACL);
    }

    public TSBWebDAVGetACLRestrictionsEvent getOnGetACLRestrictions()
    {
        TSBWebDAVGetACLRestrictionsEvent result = new TSBWebDAVGetACLRestrictionsEvent();
        FOnGetACLRestrictions.fpcDeepCopy(result);
        return result;
    }

    public void setOnGetACLRestrictions(TSBWebDAVGetACLRestrictionsEvent value)
    {
        value.fpcDeepCopy(FOnGetACLRestrictions);
    }

    public TSBWebDAVGetURLSetEvent getOnGetInheritedACLSet()
    {
        TSBWebDAVGetURLSetEvent result = new TSBWebDAVGetURLSetEvent();
        FOnGetInheritedACLSet.fpcDeepCopy(result);
        return result;
    }

    public void setOnGetInheritedACLSet(TSBWebDAVGetURLSetEvent value)
    {
        value.fpcDeepCopy(FOnGetInheritedACLSet);
    }

    public TSBWebDAVGetPrivilegeDescriptionEvent getOnGetPrivilegeDescription()
    {
        TSBWebDAVGetPrivilegeDescriptionEvent result = new TSBWebDAVGetPrivilegeDescriptionEvent();
        FOnGetPrivilegeDescription.fpcDeepCopy(result);
        return result;
    }

    public void setOnGetPrivilegeDescription(TSBWebDAVGetPrivilegeDescriptionEvent value)
    {
        value.fpcDeepCopy(FOnGetPrivilegeDescription);
    }

    public TSBWebDAVReadPrivilegesEvent getOnReadCurrentUserPrivileges()
    {
        TSBWebDAVReadPrivilegesEvent result = new TSBWebDAVReadPrivilegesEvent();
        FOnReadCurrentUserPrivileges.fpcDeepCopy(result);
        return result;
    }

    public void setOnReadCurrentUserPrivileges(TSBWebDAVReadPrivilegesEvent value)
    {
        value.fpcDeepCopy(FOnReadCurrentUserPrivileges);
    }

    public TSBWebDAVReadOwnerEvent getOnReadOwner()
    {
        TSBWebDAVReadOwnerEvent result = new TSBWebDAVReadOwnerEvent();
        FOnReadOwner.fpcDeepCopy(result);
        return result;
    }

    public void setOnReadOwner(TSBWebDAVReadOwnerEvent value)
    {
        value.fpcDeepCopy(FOnReadOwner);
    }

    public TSBWebDAVReadSupportedPrivilegesEvent getOnReadSupportedPrivileges()
    {
        TSBWebDAVReadSupportedPrivilegesEvent result = new TSBWebDAVReadSupportedPrivilegesEvent();
        FOnReadSupportedPrivileges.fpcDeepCopy(result);
        return result;
    }

    public void setOnReadSupportedPrivileges(TSBWebDAVReadSupportedPrivilegesEvent value)
    {
        value.fpcDeepCopy(FOnReadSupportedPrivileges);
    }

    public TSBWebDAVSetACLEvent getOnSetACL()
    {
        TSBWebDAVSetACLEvent result = new TSBWebDAVSetACLEvent();
        FOnSetACL.fpcDeepCopy(result);
        return result;
    }

    public void setOnSetACL(TSBWebDAVSetACLEvent value)
    {
        value.fpcDeepCopy(FOnSetACL);
    }

    public TElWebDAVPrincipalBackend getPrincipalBackend()
    {
        return FPrincipalBackend;
    }

    public void setPrincipalBackend(TElWebDAVPrincipalBackend value)
    {
        FPrincipalBackend = value;
    }

    /**
     * False after construction until set.
     */
    public boolean getUseACL()
    {
        return FUseACL;
    }

    public void setUseACL(boolean value)
    {
        FUseACL = value;
    }
	
	
	
	

	
	
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper(){
	}
}
