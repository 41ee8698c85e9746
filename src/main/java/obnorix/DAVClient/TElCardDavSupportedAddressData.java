/*
 * Read-only pair of strings describing one supported address data format, a content type and a
 * version, both starting empty. Destroy releases the two strings before the base destructor runs.
 * TElCardDavAddressBookInfo frees these objects when it is destroyed.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

@SuppressWarnings({"cast", "null"})
public class TElCardDavSupportedAddressData extends TObject
{
	
	protected String FContentType = SBStrUtils.EmptyString;
	protected String FVersion = SBStrUtils.EmptyString;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		// Each string passes through a one-element holder so releaseString can replace the field's
		// value, which is then written back.
		String[] contentTypeRef = new String[1];
		system.fpc_initialize_array_unicodestring((Object)contentTypeRef, (int)(0));
		contentTypeRef[((int)(0)) - ((int)(0))] = FContentType;
		SBUtils.releaseString(contentTypeRef);
		FContentType = contentTypeRef[0];
		String[] versionRef = new String[1];
		system.fpc_initialize_array_unicodestring((Object)versionRef, (int)(0));
		versionRef[((int)(0)) - ((int)(0))] = FVersion;
		SBUtils.releaseString(versionRef);
		FVersion = versionRef[0];
		super.Destroy();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public String getContentType()
	{
		return FContentType;
	}
	
	public String getVersion()
	{
		return FVersion;
	}
	
}
