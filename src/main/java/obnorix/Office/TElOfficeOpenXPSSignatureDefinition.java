package obnorix.Office;

import java.util.Date;
import java.util.UUID;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TSBXMLDateTimeFormat;

/**
 * XPS Signature Definition.
 */
public class TElOfficeOpenXPSSignatureDefinition extends TElOfficeOpenXMLSignatureView
{
	/*
	 * The signature origin to which the signature line corresponds.  This is a GUID idetifier of the origin point and it is represented here as string.
	 */
	String FSpotID;
	/*
	 * This represents the intent of the signature.
	 */
	String FIntent;
	/*
	 * The path of the page where the signature is located.
	 */
	String FPageURI;
	/*
	 * The signing time that user wants.
	 */
	String FSignBy;
	/*
	 * The location of signing.
	 */
	String FSigningLocation;
	/*
	 * The signer name.
	 */
	String FSignerName;
	/**
	 * Start coordinates of the signature spot, 0 until set; no unit or range is enforced here.
	 */
	double FStartX;
	double FStartY;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElOfficeOpenXPSSignatureDefinition(TElOfficeOpenXMLPackage APackage)
	{
		super(APackage);
		FSpotID = "";
		FIntent = "";
		FPageURI = "";
		FSignBy = "";
		FSigningLocation = "";
		FSignerName = "";
		FStartX = 0;
		FStartY = 0;
	}

	@Override
	public void Destroy()
	{
		String[] __compatTempArray__ = new String[1];
		system.fpc_initialize_array_unicodestring(__compatTempArray__, 0);
		__compatTempArray__[0] = FSpotID;
		SBUtils.releaseString(__compatTempArray__);
		FSpotID = __compatTempArray__[0];
		String[] __compatTempArray__1 = new String[1];
		system.fpc_initialize_array_unicodestring(__compatTempArray__1, 0);
		__compatTempArray__1[0] = FIntent;
		SBUtils.releaseString(__compatTempArray__1);
		FIntent = __compatTempArray__1[0];
		String[] __compatTempArray__2 = new String[1];
		system.fpc_initialize_array_unicodestring(__compatTempArray__2, 0);
		__compatTempArray__2[0] = FPageURI;
		SBUtils.releaseString(__compatTempArray__2);
		FPageURI = __compatTempArray__2[0];
		String[] __compatTempArray__3 = new String[1];
		system.fpc_initialize_array_unicodestring(__compatTempArray__3, 0);
		__compatTempArray__3[0] = FSignBy;
		SBUtils.releaseString(__compatTempArray__3);
		FSignBy = __compatTempArray__3[0];
		String[] __compatTempArray__4 = new String[1];
		system.fpc_initialize_array_unicodestring(__compatTempArray__4, 0);
		__compatTempArray__4[0] = FSigningLocation;
		SBUtils.releaseString(__compatTempArray__4);
		FSigningLocation = __compatTempArray__4[0];
		String[] __compatTempArray__5 = new String[1];
		system.fpc_initialize_array_unicodestring(__compatTempArray__5, 0);
		__compatTempArray__5[0] = FSignerName;
		SBUtils.releaseString(__compatTempArray__5);
		FSignerName = __compatTempArray__5[0];
		super.Destroy();
	}

	/**
	 * Parses the stored SignBy string on each call, so a value set through the plain string field
	 * must be in XML date-time form.
	 */
	public final Date getSignByUTC()
	{
		Date result;
		result = SBXMLUtils.xmlStringToDateTime(FSignBy);
		return result;
	}

	public final UUID getSpotIdGUID()
	{
		UUID result;
		// UUID.fromString throws on an empty or malformed spot id, so this fails while FSpotID
		// still has its initial "" value.
		result = UUID.fromString(FSpotID);
		return result;
	}

	public final void setSignByUTC(Date Value)
	{
		// Always writes fractional seconds, so a value read back may have a different text form
		// than one set by hand.
		FSignBy = SBXMLUtils.dateTimeToXMLString(Value, TSBXMLDateTimeFormat.xdfDateTimeWithSecondFraction);
	}

	public final void setSpotIdGUID(UUID Value)
	{
		// Stored in lower case so ids written through this setter compare as plain strings.
		FSpotID = SBStrUtils.stringToLowerInvariant(Value.toString());
	}

	public TElOfficeOpenXPSSignatureDefinition()
	{
		super();
	}

	/**
	 * This represents the intent of the signature.
	 */
	public String getIntent()
	{
		String result;
		result = FIntent;
		return result;
	}

	/**
	 * The path of the page where the signature is located.
	 */
	public String getPageURI()
	{
		String result;
		result = FPageURI;
		return result;
	}

	/**
	 * The signing time that user wants.
	 */
	public String getSignBy()
	{
		String result;
		result = FSignBy;
		return result;
	}

	/**
	 * The signer name.
	 */
	public String getSignerName()
	{
		String result;
		result = FSignerName;
		return result;
	}

	/**
	 * The location of signing.
	 */
	public String getSigningLocation()
	{
		String result;
		result = FSigningLocation;
		return result;
	}

	/**
	 * The signature origin to which the signature line corresponds.  This is a GUID idetifier of the origin point and it is represented here as string.
	 */
	public String getSpotID()
	{
		String result;
		result = FSpotID;
		return result;
	}

	public double getStartX()
	{
		double result;
		result = FStartX;
		return result;
	}

	public double getStartY()
	{
		double result;
		result = FStartY;
		return result;
	}

	public final void setIntent(String Value)
	{
		FIntent = Value;
	}

	public final void setPageURI(String Value)
	{
		FPageURI = Value;
	}

	public final void setSignerName(String Value)
	{
		FSignerName = Value;
	}

	public final void setSigningLocation(String Value)
	{
		FSigningLocation = Value;
	}

	public final void setSpotID(String Value)
	{
		FSpotID = Value;
	}

	public final void setStartX(double Value)
	{
		FStartX = Value;
	}

	public final void setStartY(double Value)
	{
		FStartY = Value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
