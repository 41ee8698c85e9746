/*
 * Holds two strings, a handler type and a script name. Both start as the empty string and are
 * released in Destroy through one-element arrays.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFRequirementHandler extends TObject
{
	protected String FHandlerType;
	protected String FScriptName;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public void Destroy()
	{
		String[] handlerType = new String[1];
		system.fpc_initialize_array_unicodestring(handlerType, 0);
		handlerType[0] = FHandlerType;
		SBUtils.releaseString(handlerType);
		FHandlerType = handlerType[0];
		String[] scriptName = new String[1];
		system.fpc_initialize_array_unicodestring(scriptName, 0);
		scriptName[0] = FScriptName;
		SBUtils.releaseString(scriptName);
		FScriptName = scriptName[0];
		
		super.Destroy();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	public String getHandlerType()
	{
		return FHandlerType;
	}
	public String getScriptName()
	{
		return FScriptName;
	}

	public TElPDFRequirementHandler()
	{
		FHandlerType = SBStrUtils.EmptyString;
		FScriptName = SBStrUtils.EmptyString;
	}
}
