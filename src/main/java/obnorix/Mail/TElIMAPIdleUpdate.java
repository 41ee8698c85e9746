/*
 * Collects the changes reported while idling: the last token received, a mailbox state snapshot,
 * and two fetch responses for changed and expunged messages. The changed list is created with UID
 * true and the expunged list with UID false. add folds another update into this one, and clear
 * empties the collected data between deliveries. All three contained objects are owned here and
 * freed in Destroy.
 */
package obnorix.Mail;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;

public class TElIMAPIdleUpdate extends TObject
{
    /**
     * The token and the mailbox state are overwritten by the incoming values, while the message
     * lists are merged by ID through append. If the flags of the two lists differ, append drops
     * the lines gathered so far.
     */
    final public void add(TElIMAPIdleUpdate update)
    {
        this.FToken = update.getToken();
        this.FMailBoxState.copyFrom(update.getMailBoxState());
        this.FChangedMessages.append(update.getChangedMessages());
        this.FExpungedMessages.append(update.getExpungedMessages());
    }

    /**
     * The token is left unchanged; only the state and the two message lists are reset.
     */
    final public void clear()
    {
        this.FMailBoxState.clear();
        this.FChangedMessages.clear();
        this.FExpungedMessages.clear();
    }

    public TElIMAPFetchResponse getChangedMessages()
    {
        return FChangedMessages;
    }

    public TElIMAPFetchResponse getExpungedMessages()
    {
        return FExpungedMessages;
    }

    public TElIMAPMailBoxState getMailBoxState()
    {
        return FMailBoxState;
    }

    public TSBIMAPToken getToken()
    {
        TSBIMAPToken result = TSBIMAPToken.imapUnknownToken;
        result = FToken;
        return result;
    }

    public void setToken(TSBIMAPToken value)
    {
        FToken = value;
    }

    protected TElIMAPMailBoxState FMailBoxState = new TElIMAPMailBoxState();
    protected TElIMAPFetchResponse FChangedMessages = new TElIMAPFetchResponse(true);
    protected TElIMAPFetchResponse FExpungedMessages = new TElIMAPFetchResponse(false);
    protected TSBIMAPToken FToken;

    public TElIMAPIdleUpdate()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public void Destroy()
    {
        Object[] _compoundTmp0 = new Object[]{FMailBoxState};
        SBUtils.freeAndNil(_compoundTmp0);
        FMailBoxState = (TElIMAPMailBoxState)_compoundTmp0[0];
        Object[] _compoundTmp1 = new Object[]{FChangedMessages};
        SBUtils.freeAndNil(_compoundTmp1);
        FChangedMessages = (TElIMAPFetchResponse)_compoundTmp1[0];
        Object[] _compoundTmp2 = new Object[]{FExpungedMessages};
        SBUtils.freeAndNil(_compoundTmp2);
        FExpungedMessages = (TElIMAPFetchResponse)_compoundTmp2[0];
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
