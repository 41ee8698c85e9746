/*
 * Implements a base authenticator as a series of steps: startAuthentication passes the init data
 * (an empty array when none is given) to createFirstState to get the first async state. Each
 * continueAuthentication call then hands a state to processState, which fills the result record's
 * next state and returns an outcome. In this class createFirstState yields null and processState
 * always reports arFailure with no next state.
 */
package obnorix.DC;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TSBBaseObject;

public class TElCustomAuthenticator extends TSBBaseObject
{
    /**
     * Written only by continueAuthentication, so getLastAuthResult shows the outcome of the latest
     * step and is unset before the first one.
     */
    protected TSBAuthResult FLastAuthResult;

    protected TElDCAsyncState createFirstState(byte[] initData)
    {
        TElDCAsyncState result;
        result = null;
        return result;

    }
    protected TSBAuthResult processState(TElDCAsyncState state, TElDCAuthenticatorProcessResult result)
    {
        TSBAuthResult result1;
        result1 = TSBAuthResult.arSuccess;
        result1 = TSBAuthResult.arFailure;
        // The caller gets no state to continue from.
        result.nextState = null;
        return result1;

    }
    public final TElDCAsyncState startAuthentication()
    {
        TElDCAsyncState result;
        result = createFirstState(SBUtils.emptyArray());
        return result;

    }
    public final TElDCAsyncState startAuthentication(byte[] initData)
    {
        TElDCAsyncState result;
        result = createFirstState(initData);
        return result;

    }
    public final TSBAuthResult continueAuthentication(TElDCAsyncState state, TElDCAuthenticatorProcessResult result)
    {
        TSBAuthResult result1;
        result1 = TSBAuthResult.arSuccess;
        FLastAuthResult = processState(state, result);
        result1 = FLastAuthResult;
        return result1;

    }
    public TSBAuthResult getLastAuthResult()
    {
        TSBAuthResult result;
        result = TSBAuthResult.arSuccess;
        result = FLastAuthResult;
        return result;

    }
    @Override
    public void Destroy() 
    {
        super.Destroy();
    }
    
public static void fpc_init_typed_consts_helper(){} 
static {fpc_init_typed_consts_helper();}
};
