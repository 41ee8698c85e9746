/*
 * Extends the interactive tunnel with a list of commands and an active command index. getCommand
 * and setCommand, and their ASCII byte forms, always work on entry 0 of the list, and setCommand
 * adds that entry when the list is empty. Destroy frees the list before the base class is torn
 * down.
 */
package obnorix.SSHCommon;

import java.io.UnsupportedEncodingException;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElCommandSSHTunnel extends TElInteractiveSSHTunnel
{
	TElStringList FCommands;
	int FActiveCommand;

	public TElCommandSSHTunnel()
	{
		FCommands = new TElStringList();
		FActiveCommand = 0;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy() {
		Object[] attributes = {
				FCommands			}; 
		SBUtils.freeAndNil(attributes); 		FCommands = (TElStringList)attributes[0];
		super.Destroy();
	}
	
	public final void setActiveCommand(int Value)
	{
		// Out-of-range values are ignored, so FActiveCommand keeps its previous value.
		if ((Value >= 0) && (FCommands.getCount() > Value))
		{
			FActiveCommand = Value;
		}
	}
	
	public final String getCommand()
	{
		// Reads entry 0 whatever FActiveCommand holds; an empty list gives an empty string.
		return FCommands.getCount() > 0 ? FCommands.getString(0) : "";
	}
	
	public final byte[] getCommandB() throws UnsupportedEncodingException
	{
		return SBUtils.getBytesASCIIStr(getCommand());
	}
	
	
	public final void setCommandB(byte[] value)  throws UnsupportedEncodingException
	{
		setCommand(SBUtils.getStringASCII(value, 0, value != null ? value.length :  0));
	}
	
	public final void setCommand(String Value)
	{
		if (FCommands.getCount() != 0)
		{
			FCommands.setString(0, Value);
		}
		else
		{
			FCommands.add(Value);
		}
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getActiveCommand() { 
		return FActiveCommand; 
	} 

	public TElStringList getCommands() { 
		return FCommands; 
	} 

}
