/*
 * Records the status of the selected mailbox: read-write mode, message counts, flag sets, the next
 * UID, the UID validity and whether UIDs are sticky. Each value has a plain getter and setter.
 * clear restores the defaults, and copyFrom overwrites every field from another state. The idle
 * thread and the idle update use copyFrom to snapshot the client's state into an update.
 */
package obnorix.Mail;

import org.freepascal.rtl.TObject;

public class TElIMAPMailBoxState extends TObject
{
    /**
     * Copies all nine fields, so nothing from the previous state is left. UIDNotSticky is read
     * from the field directly, which gives the same value as its getter.
     */
    final public void copyFrom(TElIMAPMailBoxState state)
    {
        this.FReadWrite = state.getReadWrite();
        this.FTotalMessages = state.getTotalMessages();
        this.FRecentMessages = state.getRecentMessages();
        this.FUnseenMessages = state.getUnseenMessages();
        this.FFlags = state.getFlags();
        this.FPermanentFlags = state.getPermanentFlags();
        this.FNextUID = state.getNextUID();
        this.FUIDNotSticky = state.FUIDNotSticky;
        this.FUIDValidity = state.getUIDValidity();
    }

    public short getFlags()
    {
        return FFlags;
    }

    public int getNextUID()
    {
        return FNextUID;
    }

    public short getPermanentFlags()
    {
        return FPermanentFlags;
    }

    public boolean getReadWrite()
    {
        return FReadWrite;
    }

    public int getRecentMessages()
    {
        return FRecentMessages;
    }

    public int getTotalMessages()
    {
        return FTotalMessages;
    }

    public boolean getUIDNotSticky()
    {
        return FUIDNotSticky;
    }

    public int getUIDValidity()
    {
        return FUIDValidity;
    }

    public int getUnseenMessages()
    {
        return FUnseenMessages;
    }

    public void setFlags(short value)
    {
        FFlags = value;
    }

    public void setNextUID(int value)
    {
        FNextUID = value;
    }

    public void setPermanentFlags(short value)
    {
        FPermanentFlags = value;
    }

    public void setReadWrite(boolean value)
    {
        FReadWrite = value;
    }

    public void setRecentMessages(int value)
    {
        FRecentMessages = value;
    }

    public void setTotalMessages(int value)
    {
        FTotalMessages = value;
    }

    public void setUIDNotSticky(boolean value)
    {
        FUIDNotSticky = value;
    }

    public void setUIDValidity(int value)
    {
        FUIDValidity = value;
    }

    public void setUnseenMessages(int value)
    {
        FUnseenMessages = value;
    }

    protected boolean FReadWrite;
    protected int FTotalMessages;
    protected int FRecentMessages;
    protected int FUnseenMessages;
    protected short FFlags;
    protected short FPermanentFlags;
    protected int FNextUID;
    protected boolean FUIDNotSticky;
    protected int FUIDValidity;

    /**
     * Calling clear here is what makes a new state start read-write, since a boolean field would
     * otherwise start false.
     */
    public TElIMAPMailBoxState()
    {
        super();
        clear();
    }

    /**
     * Everything is zeroed or set to false except ReadWrite, which resets to true.
     */
    final public void clear()
    {
        this.FReadWrite = true;
        this.FTotalMessages = 0;
        this.FRecentMessages = 0;
        this.FUnseenMessages = 0;
        this.FFlags = 0;
        this.FPermanentFlags = 0;
        this.FNextUID = 0;
        this.FUIDNotSticky = false;
        this.FUIDValidity = 0;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
