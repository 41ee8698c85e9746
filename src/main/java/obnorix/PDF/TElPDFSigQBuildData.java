/*
 * Adds an optional Preview flag to the build data dictionary. FPreviewIsSet records whether the
 * flag was given, so an unset flag is left out on write. Calling setPreview(false) still writes
 * Preview false.
 */
package obnorix.PDF;

public class TElPDFSigQBuildData extends TElPDFBuildData
{
	protected boolean FPreview;
	protected boolean FPreviewIsSet;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	protected TElPDFDictionary createDict(TElPDFDocument document)
	{
		TElPDFDictionary result;
		
		result = super.createDict(document);
		if (FPreviewIsSet)
			SBPDFCore.addBooleanObjectToDictionary(result, "Preview", FPreview);
		
		return result;
	}
	
	protected void loadFromDict(TElPDFDictionary dict)
	{
		TElPDFObject item;
		super.loadFromDict(dict);
		
		// Only a boolean entry is read. A missing entry or one of another type leaves both fields
		// as they were.
		item = dict.getItemByName("Preview");
		if (item instanceof TElPDFBoolean)
		{
			FPreview = ((TElPDFBoolean)item).getBool();
			FPreviewIsSet = true;
		}
	}
	
	protected void clear()
	{
		super.clear();
		FPreview = false;
		FPreviewIsSet = false;
	}
	
	protected boolean isEmpty()
	{
		boolean result;
		// Build data counts as empty only if the base data is empty and Preview was never set.
		result = super.isEmpty() && !FPreviewIsSet;
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	public boolean getPreview()
	{
		return FPreview;
	}
	public final void setPreview(boolean value)
	{
		FPreview = value;
		FPreviewIsSet = true;
	
	}
}
