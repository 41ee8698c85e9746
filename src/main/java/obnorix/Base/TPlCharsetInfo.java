/*
 * Holds descriptive data for one charset: aliases, category, description, name, its class as a
 * handle and a create procedure. Each field has a plain getter and setter with no checks, and
 * every field stays null until its setter is called.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

class TPlCharsetInfo extends TObject
{
	String fAliases;
	String fCategory;
	TCharsetCreateProc fCreateProc;
	String fDescription;
	Class<? extends TPlCharset> fHandle;
	String fName;
	
	public TPlCharsetInfo()
	{
	}
	
	public String getAliases()
	{
		return fAliases;
	}
	
	public String getCategory()
	{
		return fCategory;
	}
	
	public TCharsetCreateProc getCreateProc()
	{
		return fCreateProc;
	}
	
	public String getDescription()
	{
		return fDescription;
	}
	
	/**
	 * Returns a raw Class, dropping the bound that fHandle carries, so callers get no compile-time
	 * check that the class is a TPlCharset.
	 */
	public Class getHandle()
	{
		return fHandle;
	}
	
	public String getName()
	{
		return fName;
	}
	
	public void setAliases(String value)
	{
		fAliases = value;
	}
	
	public void setCategory(String value)
	{
		fCategory = value;
	}
	
	public void setCreateProc(TCharsetCreateProc value)
	{
		fCreateProc = value;
	}
	
	public void setDescription(String value)
	{
		fDescription = value;
	}
	
	public void setHandle(Class<? extends TPlCharset> value)
	{
		fHandle = value;
	}
	
	public void setName(String value)
	{
		fName = value;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
