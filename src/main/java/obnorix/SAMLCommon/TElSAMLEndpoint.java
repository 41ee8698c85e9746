/*
 * Plain data holder for one metadata endpoint: a binding code, a default flag, a location string
 * and an index. It has matching getters and setters and applies no checks to any value.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElSAMLEndpoint extends TSBBaseObject 
{
	short FBinding;
	boolean FIsDefault;
	String FLocation;
	int FIndex;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public  TElSAMLEndpoint()
	{
		super();
		FLocation = SBStrUtils.EmptyString;
		// Index starts at -1 rather than 0, while binding and the default flag keep Java's
		// defaults of 0 and false.
		FIndex = -1;
	}
	
	@Override
	public void Destroy()
	{
		String[] locationHolder;
		locationHolder = new String[1];
		system.fpc_initialize_array_unicodestring(locationHolder, 0);
		locationHolder[0] = FLocation;
		// The location string is released before the base class teardown runs.
		SBUtils.releaseString(locationHolder);
		FLocation = locationHolder[0];
		locationHolder = null;
		super.Destroy();
		return;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public short getBinding()
	{
		return FBinding;
	}
	
	public boolean getIsDefault()
	{
		return FIsDefault;
	}
	
	public String getLocation()
	{
		return FLocation;
	}
	
	public int get_Index()
	{
		return FIndex;
	}
	
	public void setBinding(short Value)
	{
		FBinding = Value;
	}
	
	public void setIsDefault(boolean Value)
	{
		FIsDefault = Value;
	}
	
	public void setLocation(String Value)
	{
		FLocation = Value;
	}
	
	public void set_Index(int Value)
	{
		FIndex = Value;
	}
}
