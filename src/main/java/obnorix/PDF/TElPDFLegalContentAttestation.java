/*
 * Holds a set of attestation values: twenty integer counters, the OptionalContent and Include
 * flags, and an attestation text, each with a plain getter and setter. No method reads one field
 * to set another, so each value stays exactly as last assigned until Destroy releases the text.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFLegalContentAttestation extends TObject
{
	/**
	 * The action counters start here. Like every integer field, they begin at -1, so a counter
	 * that was never set stays distinct from an explicit count of 0.
	 */
	protected int FJavascriptActions;
	protected int FLaunchActions;
	protected int FURIActions;
	protected int FMovieActions;
	protected int FSoundActions;
	protected int FHideAnnotationActions;
	protected int FGoToRemoteActions;
	/**
	 * Counters for images, streams, fonts and external references, with the same -1 start.
	 */
	protected int FAlternateImages;
	protected int FExternalStreams;
	protected int FTrueTypeFonts;
	protected int FExternalRefXObjects;
	protected int FExternalOPIDicts;
	protected int FNonEmbeddedFonts;
	/**
	 * The six DevDepGS counters, also starting at -1.
	 */
	protected int FDevDepGSOP;
	protected int FDevDepGSHT;
	protected int FDevDepGSTR;
	protected int FDevDepGSUCR;
	protected int FDevDepGSBG;
	protected int FDevDepGSFL;
	protected int FAnnotations;
	/**
	 * Both boolean flags start false.
	 */
	protected boolean FOptionalContent;
	/**
	 * Starts as SBStrUtils.EmptyString and is replaced with whatever setAttestation is given.
	 */
	protected String FAttestation;
	protected boolean FInclude;

	/**
	 * Sets every field explicitly rather than relying on Java defaults, because the integer
	 * counters must start at -1, not 0.
	 */
	public TElPDFLegalContentAttestation()
	{
		super();
		FJavascriptActions = -1;
		FLaunchActions = -1;
		FURIActions = -1;
		FMovieActions = -1;
		FSoundActions = -1;
		FHideAnnotationActions = -1;
		FGoToRemoteActions = -1;
		FAlternateImages = -1;
		FExternalStreams = -1;
		FTrueTypeFonts = -1;
		FExternalRefXObjects = -1;
		FExternalOPIDicts = -1;
		FNonEmbeddedFonts = -1;
		FDevDepGSOP = -1;
		FDevDepGSHT = -1;
		FDevDepGSTR = -1;
		FDevDepGSUCR = -1;
		FDevDepGSBG = -1;
		FDevDepGSFL = -1;
		FAnnotations = -1;
		FOptionalContent = false;
		FAttestation = SBStrUtils.EmptyString;
		FInclude = false;
	}

	/**
	 * Passes the text through a one-element array so SBUtils.releaseString can hand back the value
	 * to store in FAttestation. This happens before the parent's Destroy runs.
	 */
	public void Destroy()
	{
		String[] attestation = new String[1];
		attestation[0] = FAttestation;
		SBUtils.releaseString(attestation);
		FAttestation = attestation[0];
		super.Destroy();
	}

	/**
	 * Getters only read. A -1 result means the counter was never set, or was set back to -1.
	 */
	public int getAlternateImages()
	{
		return FAlternateImages;
	}

	public int getAnnotations()
	{
		return FAnnotations;
	}

	public String getAttestation()
	{
		return FAttestation;
	}

	public int getDevDepGSBG()
	{
		return FDevDepGSBG;
	}

	public int getDevDepGSFL()
	{
		return FDevDepGSFL;
	}

	public int getDevDepGSHT()
	{
		return FDevDepGSHT;
	}

	public int getDevDepGSOP()
	{
		return FDevDepGSOP;
	}

	public int getDevDepGSTR()
	{
		return FDevDepGSTR;
	}

	public int getDevDepGSUCR()
	{
		return FDevDepGSUCR;
	}

	public int getExternalOPIDicts()
	{
		return FExternalOPIDicts;
	}

	public int getExternalRefXObjects()
	{
		return FExternalRefXObjects;
	}

	public int getExternalStreams()
	{
		return FExternalStreams;
	}

	public int getGoToRemoteActions()
	{
		return FGoToRemoteActions;
	}

	public int getHideAnnotationActions()
	{
		return FHideAnnotationActions;
	}

	/**
	 * FInclude is independent of the counters and of the text.
	 */
	public boolean getInclude()
	{
		return FInclude;
	}

	public int getJavascriptActions()
	{
		return FJavascriptActions;
	}

	public int getLaunchActions()
	{
		return FLaunchActions;
	}

	public int getMovieActions()
	{
		return FMovieActions;
	}

	public int getNonEmbeddedFonts()
	{
		return FNonEmbeddedFonts;
	}

	public boolean getOptionalContent()
	{
		return FOptionalContent;
	}

	public int getSoundActions()
	{
		return FSoundActions;
	}

	public int getTrueTypeFonts()
	{
		return FTrueTypeFonts;
	}

	public int getURIActions()
	{
		return FURIActions;
	}

	/**
	 * Setters store the value as given, with no range checks. Negative, zero or large counts are
	 * all kept, and -1 puts a counter back to its initial state.
	 */
	public void setAlternateImages(int value)
	{
		FAlternateImages = value;
	}

	public void setAnnotations(int value)
	{
		FAnnotations = value;
	}

	/**
	 * A null value is stored as is.
	 */
	public void setAttestation(String value)
	{
		FAttestation = value;
	}

	public void setDevDepGSBG(int value)
	{
		FDevDepGSBG = value;
	}

	public void setDevDepGSFL(int value)
	{
		FDevDepGSFL = value;
	}

	public void setDevDepGSHT(int value)
	{
		FDevDepGSHT = value;
	}

	public void setDevDepGSOP(int value)
	{
		FDevDepGSOP = value;
	}

	public void setDevDepGSTR(int value)
	{
		FDevDepGSTR = value;
	}

	public void setDevDepGSUCR(int value)
	{
		FDevDepGSUCR = value;
	}

	public void setExternalOPIDicts(int value)
	{
		FExternalOPIDicts = value;
	}

	public void setExternalRefXObjects(int value)
	{
		FExternalRefXObjects = value;
	}

	public void setExternalStreams(int value)
	{
		FExternalStreams = value;
	}

	public void setGoToRemoteActions(int value)
	{
		FGoToRemoteActions = value;
	}

	public void setHideAnnotationActions(int value)
	{
		FHideAnnotationActions = value;
	}

	public void setInclude(boolean value)
	{
		FInclude = value;
	}

	public void setJavascriptActions(int value)
	{
		FJavascriptActions = value;
	}

	public void setLaunchActions(int value)
	{
		FLaunchActions = value;
	}

	public void setMovieActions(int value)
	{
		FMovieActions = value;
	}

	public void setNonEmbeddedFonts(int value)
	{
		FNonEmbeddedFonts = value;
	}

	public void setOptionalContent(boolean value)
	{
		FOptionalContent = value;
	}

	public void setSoundActions(int value)
	{
		FSoundActions = value;
	}

	public void setTrueTypeFonts(int value)
	{
		FTrueTypeFonts = value;
	}

	public void setURIActions(int value)
	{
		FURIActions = value;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Empty; the static block calls it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
}
