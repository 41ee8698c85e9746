/*
 * Holds terminal settings for an SSH session: a size in columns and rows and in width and height,
 * a terminal type string, and a table of 159 opcode values. The size setters call notifyChange
 * unless beginUpdate has set the updating flag. endUpdate clears the flag and notifies once, so
 * several changes can be grouped. The terminal type setter notifies whether or not an update is in
 * progress.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.TMethod;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElTerminalInfo extends TSBBaseObject
{
	static
{
		fpc_init_typed_consts_helper();
	}
/**
 * Stored in slots 0 to 158 but addressed through getOpcode and setOpcode with 1-based numbers.
 */
short[] FOpcodes;
    int FCols;
    int FRows;
    int FWidth;
    int FHeight;
    boolean FParentIsClient;
    byte[] FTerminalType;
    ArrayList FChangeNotifications;
    boolean FUpdating;

    public TElTerminalInfo()
    {
        // Defaults are 80 columns by 24 rows, zero width and height, and type vt100.
        FOpcodes = new short[159];
		FCols = 80;
		FRows = 24;
		FWidth = 0;
		FHeight = 0;
		setDefaultOpcodes();
        FParentIsClient = false;
        FTerminalType = SBUtils.bytesOfString("vt100");
        FChangeNotifications = new ArrayList();
    }

    @Override
    public void Destroy()
    {
        clearNotifications();
        super.Destroy();
    }

    protected final void raiseInvalidOpcodeException() throws EElTerminalException
    {
        throw new EElTerminalException("Invalid OPCODE index");
    }

    public final short getOpcode(byte VIntf)
    {
        // The byte is read as unsigned and shifted down by one, so opcode 1 maps to slot 0 and 159
        // to slot 158. Values 0 and 160 to 255 fall outside the array and throw
        // ArrayIndexOutOfBoundsException.
        return FOpcodes[(VIntf & 0xff) - 1];
    }

    public final void setOpcode(byte VIntf, short newValue)
    {
        FOpcodes[(VIntf & 0xff) - 1] = newValue;
    }

    public final void setCols(int newValue)
    {
        FCols = newValue;
        if (!FUpdating)
        {
            notifyChange();
        }

    }

    public final String getTerminalType()
    {
        return SBUtils.stringOfBytes(FTerminalType);
    }

    public final void setTerminalType(String newValue)
    {
        FTerminalType = SBUtils.bytesOfString(newValue);
        notifyChange();
    }

public final void setWidth(int newValue)
    {
        FWidth = newValue;
        if (!FUpdating)
        {
            notifyChange();
        }

    }

public final void setRows(int newValue)
    {
        FRows = newValue;
        if (!FUpdating)
        {
            notifyChange();
        }

    }

public final void setHeight(int newValue)
    {
        FHeight = newValue;
        if (!FUpdating)
        {
            notifyChange();
        }

    }

    public final void setDefaultOpcodes()
    {
        // -32768 marks an opcode as not set
        for (int i = 0; i < 159; i++)
        {
            FOpcodes[i] = -32768;
        }
        // Slots not assigned below keep the marker set by the loop.
        FOpcodes[0] = 3;
        FOpcodes[1] = 28;
        FOpcodes[2] = 8;
        FOpcodes[3] = 21;
        FOpcodes[4] = 4;
        FOpcodes[5] = 0;
        FOpcodes[6] = 0;
        FOpcodes[7] = 17;
        FOpcodes[8] = 19;
        FOpcodes[9] = 26;
        FOpcodes[10] = -32768;
        FOpcodes[11] = 18;
        FOpcodes[12] = 23;
        FOpcodes[13] = 22;
        FOpcodes[14] = -32768;
        FOpcodes[15] = -32768;
        FOpcodes[16] = -32768;
        FOpcodes[17] = 15;
        FOpcodes[29] = 0;
        FOpcodes[30] = 0;
        FOpcodes[31] = 0;
        FOpcodes[32] = 0;
        FOpcodes[33] = 0;
        FOpcodes[34] = 0;
        FOpcodes[35] = 1;
        FOpcodes[36] = 0;
        FOpcodes[37] = 1;
        FOpcodes[38] = 0;
        FOpcodes[39] = 0;
        FOpcodes[40] = 0;
        FOpcodes[49] = 1;
        FOpcodes[50] = 1;
        FOpcodes[51] = -32768;
        FOpcodes[52] = 1;
        FOpcodes[53] = 0;
        FOpcodes[54] = 0;
        FOpcodes[55] = 0;
        FOpcodes[56] = 0;
        FOpcodes[57] = 0;
        FOpcodes[58] = 1;
        FOpcodes[59] = 0;
        FOpcodes[60] = 0;
        FOpcodes[61] = -32768;
        FOpcodes[69] = 1;
        FOpcodes[70] = 0;
        FOpcodes[71] = 1;
        FOpcodes[72] = 0;
        FOpcodes[73] = 0;
        FOpcodes[74] = 0;
        FOpcodes[89] = 1;
        FOpcodes[90] = 1;
        FOpcodes[91] = 0;
        FOpcodes[92] = 0;
    }

    protected final void notifyChange()
    {
    }

public final void beginUpdate()
    {
        FUpdating = true;
    }

    public final void clearOpcodes()
    {
        // Loops over opcode numbers 1 to 159. For i above 127 the byte cast gives a negative
        // value, for example 159 becomes -97, which the & 0xff in setOpcode turns back into 159,
        // slot 158.
        for (int i = 1; i <= 159; i++)
        {
            setOpcode((byte)(i & 0xff), (short) -32768);
        }
    }

    public final void addChangeNotification(TSBTerminalChangeNotificationEvent Notification)
    {
    }

    static boolean compareMethods(TMethod m1, TMethod m2)
    {
        // Two handlers are equal when both the code and data references match, that is, the same
        // method bound to the same object.
        return m2.code == m1.code && m2.data == m1.data;
    }

public final void removeChangeNotification(TSBTerminalChangeNotificationEvent Notification)
    {
        // copies the handler into a temporary only; the notification list is left as is
        Notification.fpcDeepCopy(new TSBTerminalChangeNotificationEvent());
    }

protected final void clearNotifications()
    {
        // Frees every stored notification object before emptying the list.
        for (int i = 0; i <= FChangeNotifications.getCount() - 1; i++)
        {
            ((TSBChangeNotification) FChangeNotifications.getItem(i)).Free();
        }
        FChangeNotifications.clear();
    }

/**
 * Clears the updating flag and sends one notification covering the changes made in the meantime.
 */
public final void endUpdate()
    {
        FUpdating = false;
        notifyChange();
    }

public static void fpc_init_typed_consts_helper()
	{
	}

     
        
	public int getCols()
	{
		return FCols;
	}
public int getHeight()
	{
		return FHeight;
	}
public int getRows()
	{
		return FRows;
	}
public int getWidth()
	{
		return FWidth;
	}

}
