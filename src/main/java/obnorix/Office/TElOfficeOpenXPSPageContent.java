package obnorix.Office;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
 * The Page Content object.  Contains information defined in a Page Content Element.
 */
public class TElOfficeOpenXPSPageContent extends TObject
{
	/**
	 * Package the page belongs to; it is cleared on Destroy but not freed, so this object does not
	 * own it.
	 */
	TElOfficeOpenXMLPackage FPackage;
	String FSource;
	/**
	 * Height and width stay 0 until the fixed document that lists this page fills them in.
	 */
	int FHeight;
	int FWidth;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElOfficeOpenXPSPageContent(TElOfficeOpenXMLPackage APackage)
	{
		super();
		FPackage = APackage;
		FSource = SBStrUtils.EmptyString;
		FHeight = 0;
		FWidth = 0;
	}

	@Override
	public void Destroy()
	{
		String[] __compatTempArray__ = new String[1];
		system.fpc_initialize_array_unicodestring(__compatTempArray__, 0);
		__compatTempArray__[0] = FSource;
		SBUtils.releaseString(__compatTempArray__);
		FSource = __compatTempArray__[0];
		FPackage = null;
		super.Destroy();
	}

	public TElOfficeOpenXPSPageContent()
	{
	}

	/**
	 * Specifies the height of the page.
	 */
	public int getHeight()
	{
		int result;
		result = FHeight;
		return result;
	}

	public TElOfficeOpenXMLPackage getPackage()
	{
		return FPackage;
	}

	/**
	 * A reference to the part that contains the contents of the page.
	 */
	public String getSource()
	{
		String result;
		result = FSource;
		return result;
	}

	/**
	 * Specifies the width of the page.
	 */
	public int getWidth()
	{
		int result;
		result = FWidth;
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
