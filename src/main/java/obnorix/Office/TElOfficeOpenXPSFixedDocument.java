/*
 * Holds the page list of one XPS fixed document part inside an Office Open XML package.
 * extractPageInfos opens the part named by getURI and parses it as XML into a
 * TElOfficeXMLFixedDocument. It then appends one TElOfficeOpenXPSPageContent per page entry,
 * carrying the resolved page source, height and width, and getPageContent and getCount read that
 * list. The page objects belong to this object and are freed in Destroy.
 */
package obnorix.Office;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.XML.TElXMLDOMDocument;

/**
 * The XPS Fixed Document.
 */
public class TElOfficeOpenXPSFixedDocument extends TObject
{
	TElOfficeOpenXMLPackage FPackage;
	ArrayList/*<TElOfficeOpenXPSPageContent>*/ FPageContents;
	String FURI;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElOfficeOpenXPSFixedDocument(TElOfficeOpenXMLPackage APackage)
	{
		super();
		FPackage = APackage;
		FPageContents = new ArrayList/*<TElOfficeOpenXPSPageContent>*/();
		FURI = "";
	}

	@Override
	public void Destroy()
	{
		int i;
		int stop;
		// stop is the count minus one, so an empty list skips the do-while, which would otherwise
		// run its body once.
		stop = FPageContents.getCount() - 1;
		if (stop >= 0)
		{
			i = -1;
			do
			{
				i++;
				((TElOfficeOpenXPSPageContent)(FPageContents.getItem(i))).Free();
				FPageContents.setItem(i, null);
			}
			while (!(stop <= i));
		}
		Object[] __compatTempArray__ = new Object[1];
		__compatTempArray__[0] = FPageContents;
		SBUtils.freeAndNil(__compatTempArray__);
		FPageContents = (ArrayList/*<TElOfficeOpenXPSPageContent>*/)__compatTempArray__[0];
		String[] __compatTempArray__1 = new String[1];
		system.fpc_initialize_array_unicodestring(__compatTempArray__1, 0);
		__compatTempArray__1[0] = FURI;
		SBUtils.releaseString(__compatTempArray__1);
		FURI = __compatTempArray__1[0];
		FPackage = null;
		super.Destroy();
	}

	public final TElOfficeOpenXPSPageContent getPageContent(int AIndex)
	{
		TElOfficeOpenXPSPageContent result;
		// Valid indexes run from 0 to getCount()-1; with three pages, both 3 and -1 throw.
		if (AIndex < 0 || FPageContents.getCount() <= AIndex)
		  throw new EElOfficeDocumentError(733187, "Index out of bounds (%d)", AIndex);
		result = ((TElOfficeOpenXPSPageContent)(FPageContents.getItem(AIndex)));
		return result;
	}

	public final int getCount()
	{
		return FPageContents.getCount();
	}

	final void extractPageInfos()
	{
		TElOfficePackagePart Part;
		TElStream FixedDocStream;
		TElXMLDOMDocument FixedDocXML;
		TElOfficeXMLFixedDocument FixedDoc;
		TElOfficeOpenXPSPageContent PageContent;
		int i;
		int stop;
		// The part is looked up by this document's URI, and a missing part throws before any
		// stream is opened.
		Part = FPackage.getPackage().getPart(getURI());
		if (Part == null)
			throw new EElOfficeDocumentError(733233, "Fixed Document part not found");
		FixedDocStream = Part.getStream();
		try
		{
			// The part may return a stream it has already cached, so the stream is rewound before
			// parsing.
			FixedDocStream.setPosition(0);
			FixedDocXML = new TElXMLDOMDocument();
			FixedDoc = new TElOfficeXMLFixedDocument();
			try
			{
				FixedDocXML.loadFromStream(FixedDocStream);
				FixedDoc.loadFromXML(FixedDocXML.getDocumentElement());
				stop = FixedDoc.getCount() - 1;
				if (stop >= 0)
				{
					i = -1;
					do
					{
						i++;
						PageContent = new TElOfficeOpenXPSPageContent(FPackage);
						// A page Source is an IRI relative to the fixed document part. It is
						// converted to URI form and then resolved against the directory path of
						// this part's URI to give the page's part URI.
						PageContent.FSource = SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(Part.getURI()), SBOfficeXMLCore.convertPartIRIToURI(FixedDoc.getPageContent(i).getSource()));
						PageContent.FHeight = FixedDoc.getPageContent(i).getHeight();
						PageContent.FWidth = FixedDoc.getPageContent(i).getWidth();
						FPageContents.add_2(PageContent);
					}
					while (!(stop <= i));
				}
			}
			finally
			{
				// The parsed fixed document and the DOM are freed whether parsing succeeds or
				// throws, and page contents added before a failure stay in the list.
				Object[] __compatTempArray__ = new Object[1];
				__compatTempArray__[0] = FixedDoc;
				SBUtils.freeAndNil(__compatTempArray__);
				FixedDoc = (TElOfficeXMLFixedDocument)__compatTempArray__[0];
				Object[] __compatTempArray__1 = new Object[1];
				__compatTempArray__1[0] = FixedDocXML;
				SBUtils.freeAndNil(__compatTempArray__1);
				FixedDocXML = (TElXMLDOMDocument)__compatTempArray__1[0];
			}
		}
		finally
		{
			// The part's cached stream is closed even when parsing throws.
			Part.closeStream();
		}
	}

	public TElOfficeOpenXPSFixedDocument()
	{
	}

	public TElOfficeOpenXMLPackage getPackage()
	{
		return FPackage;
	}

	public String getURI()
	{
		String result;
		result = FURI;
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
