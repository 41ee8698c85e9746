/*
 * Carries what one authenticator step produces: the state to continue with, which the base
 * processState sets to null, and an auth token; fpcDeepCopy copies both references rather than the
 * objects.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElDCAsyncState;

public final class TElDCAuthenticatorProcessResult extends FpcBaseRecordType
{
    public TElDCAsyncState nextState;
    public TElDCAuthToken authToken;
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType dest)
    {
        TElDCAuthenticatorProcessResult target = (TElDCAuthenticatorProcessResult)dest;
        target.nextState = nextState;
        target.authToken = authToken;
    }
    
public static void fpc_init_typed_consts_helper(){} 
static {fpc_init_typed_consts_helper();}
};
