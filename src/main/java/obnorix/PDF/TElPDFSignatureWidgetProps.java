package obnorix.PDF;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/// <summary>
/// This class holds the signature widget's properties.
/// </summary>
public class TElPDFSignatureWidgetProps extends TObject {
	boolean FPrint;
	boolean FLocked;
	boolean FNoZoom;
	boolean FNoRotate;
	boolean FNoView;
	boolean FReadOnly;
	boolean FToggleNoView;
	boolean FLockedContents;
	String FHeader;
	String FSignerInfo;
	String FAlgoInfo;
	boolean FAutoAdjustEncoding;
	boolean FAutoFontSize;
	boolean FAutoSize;
	boolean FAutoPos;
	boolean FAutoStretchBackground;
	boolean FAutoRotate;
	boolean FShowTimestamp;
	int FWidth;
	int FHeight;
	int FOffsetX;
	int FOffsetY;
	TSBPDFWidgetPositionAnchor FPositionAnchor;
	double FTitleFontSize;
	double FTimestampFontSize;
	double FSectionTitleFontSize;
	double FSectionTextFontSize;
	TSBPDFWidgetBackgroundStyle FBackgroundStyle;
	double FStretchX;
	double FStretchY;
	TElPDFImage FBackground;
	ArrayList FFontList;
	ArrayList FFontObjectList;
	ArrayList FImageList;
	byte[] FCustomAppearance;
	boolean[] FPagesToPlaceOn;
	TElPDFSignature FOwner;
	boolean FSaveStringsInUnicodeEncoding;
	TElPDFSignatureWidgetTextList FCustomText;
	boolean FHideDefaultText;
	boolean FCompressWidgetData;
	String FCustomBackgroundContentStream;
	boolean FShowVisualStatus;
	String FCustomVisualStatusMatrix;
	Date FSigningTime;
	TSBPDFConvertStringToAnsiEvent FOnConvertStringToAnsi = new TSBPDFConvertStringToAnsiEvent();
	TSBPDFLookupGlyphNameEvent FOnLookupGlyphName = new TSBPDFLookupGlyphNameEvent();
	boolean FUseLegacyVisualStyle;
	TSBPDFLookupGlyphWidthEvent FOnLookupGlyphWidth = new TSBPDFLookupGlyphWidthEvent();
	String FAlgorithmCaption;

	String FSignerCaption;

	String FDateCaptionFormat;

	boolean FIgnoreExistingAppearance;

	boolean FUseExistingSize;

	int FRotate;

	TSBPDFWidgetBackgroundPosition FBackgroundPosition;

	double FBackgroundOffsetX;

	double FBackgroundOffsetY;

	/// <summary>
	/// Creates an object of TElPDFSignatureWidgetProps.
	/// </summary>
	public TElPDFSignatureWidgetProps(TElPDFSignature aOwner) {
		// The owned objects are created before reset runs, because reset clears them rather than
		// creating them.
		FOwner = aOwner;
		FBackground = new TElPDFImage();
		FFontList = new ArrayList();
		FFontObjectList = new ArrayList();
		FImageList = new ArrayList();
		FCustomText = new TElPDFSignatureWidgetTextList();
		reset();
	}

	/// <summary>
	/// Destroys an object of TElPDFSignatureWidgetProps.
	/// </summary>
	@Override
	public  void Destroy() {
		// Everything this object owns is freed here. Each list is emptied with its clear method
		// before the list itself is freed, so the fonts, font objects and images it holds are
		// freed too.
		Object[] customTextHolder = {FCustomText};
		SBUtils.freeAndNil(customTextHolder);
		FCustomText = (TElPDFSignatureWidgetTextList) customTextHolder[0];
		Object[] backgroundHolder = {FBackground};
		SBUtils.freeAndNil(backgroundHolder);
		FBackground = (TElPDFImage) backgroundHolder[0];
		clearFonts();
		Object[] fontListHolder = {FFontList};
		SBUtils.freeAndNil(fontListHolder);
		FFontList = (ArrayList) fontListHolder[0];
		clearFontObjects();
		Object[] fontObjectListHolder = {FFontObjectList};
		SBUtils.freeAndNil(fontObjectListHolder);
		FFontObjectList = (ArrayList) fontObjectListHolder[0];
		clearImages();
		Object[] imageListHolder = {FImageList};
		SBUtils.freeAndNil(imageListHolder);
		FImageList = (ArrayList) imageListHolder[0];
		String[] headerHolder = new String[1];
		system.fpc_initialize_array_unicodestring(headerHolder, 0);
		headerHolder[0] = FHeader;
		SBUtils.releaseString(headerHolder);
		FHeader = headerHolder[0];
		String[] signerInfoHolder = new String[1];
		system.fpc_initialize_array_unicodestring(signerInfoHolder, 0);
		signerInfoHolder[0] = FSignerInfo;
		SBUtils.releaseString(signerInfoHolder);
		FSignerInfo = signerInfoHolder[0];
		String[] algoInfoHolder = new String[1];
		system.fpc_initialize_array_unicodestring(algoInfoHolder, 0);
		algoInfoHolder[0] = FAlgoInfo;
		SBUtils.releaseString(algoInfoHolder);
		FAlgoInfo = algoInfoHolder[0];
		String[] signerCaptionHolder = new String[1];
		system.fpc_initialize_array_unicodestring(signerCaptionHolder, 0);
		signerCaptionHolder[0] = FSignerCaption;
		SBUtils.releaseString(signerCaptionHolder);
		FSignerCaption = signerCaptionHolder[0];
		String[] algorithmCaptionHolder = new String[1];
		system.fpc_initialize_array_unicodestring(algorithmCaptionHolder, 0);
		algorithmCaptionHolder[0] = FAlgorithmCaption;
		SBUtils.releaseString(algorithmCaptionHolder);
		FAlgorithmCaption = algorithmCaptionHolder[0];
		String[] dateCaptionFormatHolder = new String[1];
		system.fpc_initialize_array_unicodestring(dateCaptionFormatHolder, 0);
		dateCaptionFormatHolder[0] = FDateCaptionFormat;
		SBUtils.releaseString(dateCaptionFormatHolder);
		FDateCaptionFormat = dateCaptionFormatHolder[0];
		byte[][] customAppearanceHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(customAppearanceHolder, 0);
		customAppearanceHolder[0] = FCustomAppearance;
		SBUtils.releaseArray(customAppearanceHolder);
		FCustomAppearance = customAppearanceHolder[0];
		boolean[][] pagesHolder = new boolean[1][];
		system.fpc_initialize_array_dynarr(pagesHolder, 0);
		pagesHolder[0] = FPagesToPlaceOn;
		SBUtils.releaseArray(pagesHolder);
		FPagesToPlaceOn = pagesHolder[0];
		String[] backgroundStreamHolder = new String[1];
		system.fpc_initialize_array_unicodestring(backgroundStreamHolder, 0);
		backgroundStreamHolder[0] = FCustomBackgroundContentStream;
		SBUtils.releaseString(backgroundStreamHolder);
		FCustomBackgroundContentStream = backgroundStreamHolder[0];
		String[] visualStatusMatrixHolder = new String[1];
		system.fpc_initialize_array_unicodestring(visualStatusMatrixHolder, 0);
		visualStatusMatrixHolder[0] = FCustomVisualStatusMatrix;
		SBUtils.releaseString(visualStatusMatrixHolder);
		FCustomVisualStatusMatrix = visualStatusMatrixHolder[0];
		super.Destroy();
	}

	/**
	 * Restores every property to its default. The background, custom text and the three lists must
	 * already exist, because they are cleared here rather than created, so only the owner
	 * constructor may call this before first use.
	 */
	public final void reset() {
		int pc;
		FPrint = true;
		FLocked = true;
		FNoZoom = false;
		FNoRotate = false;
		FNoView = false;
		FReadOnly = false;
		FToggleNoView = false;
		FLockedContents = false;
		FHeader = SBStrUtils.EmptyString;
		FSignerInfo = SBStrUtils.EmptyString;
		String emptyValue = SBStrUtils.EmptyString;
		FAutoAdjustEncoding = true;
		// "#auto" is a marker value for the header, signer and algorithm texts, kept distinct from
		// the empty string that was assigned just above.
		FHeader = "#auto";
		FSignerInfo = "#auto";
		FAlgoInfo = "#auto";
		FAutoFontSize = true;
		FAutoSize = true;
		FAutoPos = true;
		FAutoStretchBackground = true;
		FAutoRotate = true;
		FShowTimestamp = true;
		// The default widget size is 70 by 70, and is used only when automatic sizing is off.
		FWidth = 70;
		FHeight = 70;
		FOffsetX = 0;
		FOffsetY = 0;
		FPositionAnchor = TSBPDFWidgetPositionAnchor.ppaDefault;
		FTitleFontSize = 0;
		FTimestampFontSize = 0;
		FSectionTitleFontSize = 0;
		FSectionTextFontSize = 0;
		FBackgroundStyle = TSBPDFWidgetBackgroundStyle.pbsDefault;
		// Both stretch factors default to 66, within the documented range of 0 to 100.
		FStretchX = 66;
		FStretchY = 66;
		FBackground.clear();
		FBackgroundPosition = TSBPDFWidgetBackgroundPosition.pbpCenter;
		FBackgroundOffsetX = 0;
		FBackgroundOffsetY = 0;
		FRotate = 0;
		FSignerCaption = "Signer:";
		FAlgorithmCaption = "Public key:";
		// An empty date format is the default; any other value replaces it through the setter.
		FDateCaptionFormat = SBStrUtils.EmptyString;
		FCustomAppearance = new byte[0];
		FIgnoreExistingAppearance = false;
		FUseExistingSize = false;
		clearFonts();
		clearFontObjects();
		clearImages();
		// Without an owner signature, or without a document behind that signature, the page count
		// is unknown, so the page selection is empty and no page is marked.
		if ((FOwner == null) || (FOwner.FOwner == null)) {
			FPagesToPlaceOn = new boolean[0];
		} else {
			// The selection gets one entry per page of the owning document, and every new entry
			// starts out unmarked (false).
			pc = FOwner.FOwner.getPageInfoCount();
			FPagesToPlaceOn = new boolean[pc];
		}
		FSaveStringsInUnicodeEncoding = false;
		FCustomText.clear();
		FHideDefaultText = false;
		FCompressWidgetData = false;
		FCustomBackgroundContentStream = SBStrUtils.EmptyString;
		FShowVisualStatus = false;
		FCustomVisualStatusMatrix = SBStrUtils.EmptyString;
		FSigningTime = SBDateUtils.emptyDateTime();
		FUseLegacyVisualStyle = false;
	}

	/// <summary>
	/// Adds the given font to the font list.
	/// </summary>
	/// <param name="aFont">Font</param>
	public final void addFont(TElPDFCustomFont aFont) {
		// The list owns the font; clearFonts and Destroy free it, so callers must not free it
		// themselves or add it twice.
		FFontList.add_2(aFont);
		// A CID font needs strings written in Unicode encoding. Automatic encoding adjustment is
		// switched off so that it cannot undo this. Neither flag is restored when fonts are
		// cleared; only reset restores them.
		if (aFont instanceof TElPDFCIDFont) {
			FSaveStringsInUnicodeEncoding = true;
			FAutoAdjustEncoding = false;
		}
	}

	/// <summary>
	/// Adds the given font object to the font object list.
	/// </summary>
	/// <param name="aFontObject">Font object</param>
	public final void addFontObject(TElPDFCustomFontObject aFontObject) {
		// The list takes ownership of the font object, which clearFontObjects frees.
		FFontObjectList.add_2(aFontObject);
	}

	/// <summary>
	/// Adds the given image to the image list.
	/// </summary>
	/// <param name="aImage">Image</param>
	public final void addImage(TElPDFImage aImage) {
		// The list takes ownership of the image, which clearImages frees.
		FImageList.add_2(aImage);
	}

	/// <summary>
	/// Adds the given image to the image list and adds a custom text entry that draws it in the widget.
	/// </summary>
	/// <param name="aImage">Image</param>
	/// <param name="aX">X coordinate</param>
	/// <param name="aY">Y coordinate</param>
	/// <param name="aWidth">Width</param>
	/// <param name="aHeight">Height</param>
	public final void addImage(TElPDFImage aImage, double aX, double aY, double aWidth, double aHeight) {
		String resName;
		TElPDFSignatureWidgetText data;
		int index;
		// The image is owned by the list, exactly as in the single-argument overload.
		FImageList.add_2(aImage);
		resName = aImage.getResourceName();
		// The drawing command refers to the image by its resource name, so an image without a name
		// gets one before the command is built.
		if ((resName == null ? 0 : resName.length()) == 0) {
			String[] nameHolder = new String[1];
			system.fpc_initialize_array_unicodestring(nameHolder, 0);
			nameHolder[0] = "";
			// The name is "ImgRes" followed by a decimal number drawn below 1000000000, for
			// example "ImgRes48213". The mask keeps the value non-negative before it is turned
			// into text.
			system.fpc_unicodestr_concat(nameHolder, "ImgRes", SBStrUtils.intToStr(SBRandom.sbRndGenerate(1000000000) & 0xFFFFFFFFL));
			resName = nameHolder[0];
			aImage.setResourceName(resName);
		}
		// A new custom text entry is appended; index is its position in the list.
		index = getCustomText().add();
		data = getCustomText().getTextData(index);
		// This content stream saves the graphics state (q), applies a matrix built from the size
		// and position (cm), paints the named image (Do) and restores the state (Q). The width and
		// height scale the unit image square, and X and Y move it.
		data.setCustomData(SBStrUtils.format("q %s cm /%s Do Q\r\n", new Object[]{ SBPDF.formatTransformationMatrix(aWidth, aHeight, aX, aY), aImage.getResourceName() }));
	}

	/// <summary>
	/// Clears the font list.
	/// </summary>
	public final void clearFonts() {
		int i;
		TElPDFCustomFont o;
		// Each slot is set to null before its font is freed, so the list never holds a freed
		// object, even for a moment, and clear then drops the empty slots.
		for (i = 0; i <= FFontList.getCount() - 1; i++)
		{
			o = (TElPDFCustomFont) FFontList.getItem(i);
			FFontList.setItem(i, null);
			Object[] itemHolder = {o};
			SBUtils.freeAndNil(itemHolder);
			o = (TElPDFCustomFont) itemHolder[0];
		}
		FFontList.clear();
	}

	/// <summary>
	/// Clears the font object list.
	/// </summary>
	public final void clearFontObjects() {
		int i;
		TElPDFCustomFontObject o;
		// Each slot is set to null before its object is freed, and the list is then emptied.
		for (i = 0; i <= FFontObjectList.getCount() - 1; i++)
		{
			o = (TElPDFCustomFontObject) FFontObjectList.getItem(i);
			FFontObjectList.setItem(i, null);
			Object[] itemHolder = {o};
			SBUtils.freeAndNil(itemHolder);
			o = (TElPDFCustomFontObject) itemHolder[0];
		}
		FFontObjectList.clear();
	}

	/// <summary>
	/// Clears the image list.
	/// </summary>
	public final void clearImages() {
		int i;
		TElPDFImage o;
		// Each slot is set to null before its image is freed, and the list is then emptied.
		for (i = 0; i <= FImageList.getCount() - 1; i++)
		{
			o = (TElPDFImage) FImageList.getItem(i);
			FImageList.setItem(i, null);
			Object[] itemHolder = {o};
			SBUtils.freeAndNil(itemHolder);
			o = (TElPDFImage) itemHolder[0];
		}
		FImageList.clear();
	}

	public final int getPagesToPlaceOnCount() {
		int result;
		// A null selection counts as zero pages.
		result = (FPagesToPlaceOn != null) ? FPagesToPlaceOn.length : 0;
		return result;
	}

	public final void setPagesToPlaceOnCount(int newCount) {
		// The selection is resized to newCount. Existing entries are kept up to the new length,
		// and any added entries start unmarked.
		FPagesToPlaceOn = (boolean[]) system.fpc_setlength_dynarr_generic(FPagesToPlaceOn, new boolean[newCount], false, true);
	}

	public final boolean getPagesToPlaceOn(int Index) {
		boolean result = false;
		// Valid indexes run from 0 to count - 1. Anything else, including any index when the
		// selection is empty, raises EElPDFError 720899.
		if(Index < 0 || Index >= ((FPagesToPlaceOn != null) ? FPagesToPlaceOn.length : 0))
			throw new EElPDFError(720899, "Index out of bounds (%d)", Index);
		result = FPagesToPlaceOn[Index];
		return result;
	}

	/// <summary>
	/// Indicates whether the signature widget is placed on all pages.
	/// 
	/// </summary>
	/// 
	/// <value>
	/// <c>True</c> if every entry of the PagesToPlaceOn property is marked, <c>false</c> otherwise.
	/// </value>
	public final boolean getShowOnAllPages() {
		boolean result = false;
		int I;
		// The result is true when no entry is unmarked. An empty selection therefore reports true.
		for (I = 0; I <= ((FPagesToPlaceOn != null) ? FPagesToPlaceOn.length : 0) - 1; I++)
			if (!FPagesToPlaceOn[I])
				return result;
		return true;
	}

	public final void setPagesToPlaceOn(int Index, boolean Value) {
		// The index must be a valid position, because this setter never grows the array; call
		// setPagesToPlaceOnCount first.
		if(Index < 0 || Index >= ((FPagesToPlaceOn != null) ? FPagesToPlaceOn.length : 0))
			throw new EElPDFError(720899, "Index out of bounds (%d)", Index);
		FPagesToPlaceOn[Index] = Value;
	}

	/// <summary>
	/// Specifies a rotation angle for the title, signer and custom text fields.
	/// 
	/// </summary>
	/// 
	/// <value>
	/// The rotation angle in degrees. Can be 0, 90, 180 or 270.
	/// </value>
	public final void setRotate(int value) {
		int newValue;
		// The angle is brought into 0..359 first. Java's % keeps the sign, so -90 becomes -90 and
		// then 270 after adding 360, and 450 becomes 90.
		newValue = value % 360;
		if (newValue < 0) {
			newValue += 360;
		}
		// Only right angles are accepted. For example, 45 or -30 raises EElPDFError 720900 and
		// leaves the current rotation unchanged.
		if (((newValue != 0) && (newValue != 90)) && (newValue != 180) && (newValue != 270)) {
			throw new EElPDFError(720900, "The number of degrees must be a multiple of 90.");
		}
		FRotate = newValue;
	}

	/// <summary>
	/// Determines whether the signature widget is placed on all pages.
	/// 
	/// </summary>
	/// 
	/// <param name="value">
	///   <b>true</b> to mark all pages; otherwise, <b>false</b>.
	/// </param>
	/// 
	/// <remarks>
	///   If this property is set to
	///   <b>false</b>, only the first page marked in <b>PagesToPlaceOn</b> stays marked and all
	///   other entries are cleared. If no page is marked, page 0 (the first page) is marked,
	///   provided <b>PagesToPlaceOn</b> contains at least one entry.
	/// 
	///   If this property is set to
	///   <b>true</b>,
	///   all entries of <b>PagesToPlaceOn</b> are marked; the number of entries does not change.
	/// </remarks>
	public final void setShowOnAllPages(boolean value) {
		int first;
		int I;
		// When the value is false, only the first marked page stays marked. For example, [false,
		// true, true] becomes [false, true, false].
		if (!value) {
			first = -1;
			for(I=0;I < ((FPagesToPlaceOn != null) ? FPagesToPlaceOn.length : 0);I++) {
				// Once the first marked entry is found, every later entry is cleared, whatever it
				// held.
				if ((first >= 0) || !FPagesToPlaceOn[I]) {
					FPagesToPlaceOn[I] = false;
				} else {
					first = I;
				}
			}
			// If nothing was marked, page 0 is marked, so a non-empty selection never ends up with
			// no page at all.
			if ((first < 0) && ((FPagesToPlaceOn != null) ? FPagesToPlaceOn.length : 0) > 0) {
				FPagesToPlaceOn[0] = true;
			}
		} else {
			// Every existing entry is marked; the length of the selection stays the same.
			for(I=0;I < ((FPagesToPlaceOn != null) ? FPagesToPlaceOn.length : 0);I++)
				FPagesToPlaceOn[I] = true;
		}
	}

	/// <summary>
	/// For the internal usage only. Returns true if the signature widget is to be placed on more than one page.
	/// </summary>
	/// 
	/// <returns>
	/// <c>True</c> if the signature widget is to be placed on more than one page.
	/// </returns>
	final boolean showOnMoreThanOnePage() {
		boolean result = false;
		int I;
		int cnt;
		result = false;
		cnt = 0;
		// The loop stops at the second marked page, so the result is true only when at least two
		// entries are marked. Zero or one marked page gives false.
		for (I = 0; I <= ((FPagesToPlaceOn != null) ? FPagesToPlaceOn.length : 0) - 1; I++)
			if (FPagesToPlaceOn[I]) {
				if (cnt > 0) {
					result = true;
					break;
				}
				cnt++;
			}
		return result;
	}

	/**
	 * This constructor creates no lists, background or custom text and does not call reset, so the
	 * clear and add methods need the owner constructor.
	 */
	public TElPDFSignatureWidgetProps() { super(); }

	public static void fpc_init_typed_consts_helper() {
	}

	/// <summary>
	/// Caption for the algorithm information.
	/// This text is used as a prefix to the algorithm information string.
	/// </summary>
	public String getAlgorithmCaption() {
		return FAlgorithmCaption;
	}

	/// <summary>
	/// Text to be used in the 'Algorithm' widget caption.
	/// Use this property to specify custom 'Algorithm' text to be added to the widget.
	/// 
	/// </summary>
	public String getAlgorithmInfo() {
		return FAlgoInfo;
	}

	/// <summary>
	/// If true, the component will try to automatically adjust the string encoding
	/// depending on the string contents.
	/// 
	/// </summary>
	public boolean getAutoAdjustEncoding() {
		return FAutoAdjustEncoding;
	}

	/// <summary>
	/// If set to true, the widget automatically adjusts the font size depending on the specified
	/// width and height.
	/// 
	/// </summary>
	public boolean getAutoFontSize() {
		return FAutoFontSize;
	}

	/// <summary>
	/// Indicates the signature widget's position on the PDF file page.
	/// 
	/// 
	/// This property should be set to <b>true</b> if the signature widget should be automatically arranged so that it takes up a small area and
	/// has a reasonable visual appearance in the PDF viewer, or <b>false</b> if the user has specified custom dimensions and offsets using the Width,
	/// Height, OffsetX and OffsetY properties.
	/// </summary>
	/// 
	/// <remarks>
	/// If both the AutoPos and AutoSize properties are set to <b>true</b>,
	/// the signature widget will be placed in an empty (bottom right) corner, if one can be found, or at the bottom right corner of the page otherwise.
	/// If only the AutoPos property is set to <b>true</b>,
	/// the signature widget will be placed at the bottom right corner of the page, taking up exactly the specified number of pixels (or points) both horizontally and vertically.
	/// </remarks>
	public boolean getAutoPos() {
		return FAutoPos;
	}

	public boolean getAutoRotate() {
		return FAutoRotate;
	}

	/// <summary>
	/// Specifies whether the widget size is to be set automatically.
	/// 
	/// This property should be set to <b>true</b> if the widget height/width is to be calculated automatically, or <b>false</b> if the user
	/// has specified custom dimensions using the Width and Height properties.
	/// </summary>
	public boolean getAutoSize() {
		return FAutoSize;
	}

	public boolean getAutoStretchBackground() {
		return FAutoStretchBackground;
	}

	/// <summary>
	/// The background image displayed in the widget.
	/// 
	/// Use this property to specify the background image. 
	/// The image will be stretched to the widget area using the value
	/// specified in the StretchX and StretchY properties.
	/// 
	/// </summary>
	public TElPDFImage getBackground() {
		return FBackground;
	}

	public double getBackgroundOffsetX() {
		return FBackgroundOffsetX;
	}

	public double getBackgroundOffsetY() {
		return FBackgroundOffsetY;
	}

	public TSBPDFWidgetBackgroundPosition getBackgroundPosition() {
		TSBPDFWidgetBackgroundPosition result = TSBPDFWidgetBackgroundPosition.pbpCenter;
		result = FBackgroundPosition;
		return result;
	}

	/// <summary>
	/// This property specifies how the background image specified in
	/// the Background property is to be drawn in the widget.
	/// 
	/// </summary>
	public TSBPDFWidgetBackgroundStyle getBackgroundStyle() {
		TSBPDFWidgetBackgroundStyle result = TSBPDFWidgetBackgroundStyle.pbsDefault;
		result = FBackgroundStyle;
		return result;
	}

	/// <summary>
	/// If set to true, the entire signature widget data is compressed.
	/// 
	/// If you are sure that the widget text is not going to be referenced from elsewhere
	/// in the PDF file, you may set this property to true and compress the widget contents
	/// to make the resulting PDF file smaller.
	/// </summary>
	public boolean getCompressWidgetData() {
		return FCompressWidgetData;
	}

	/// <summary>
	/// The array that contains the PDF code for the custom signature appearance.
	/// Use this property to specify custom PDF code that will be inserted into the PDF
	/// document as the signature preview.
	/// 
	/// </summary>
	public byte[] getCustomAppearance() {
		return FCustomAppearance;
	}

	public String getCustomBackgroundContentStream() {
		return FCustomBackgroundContentStream;
	}

	public TElPDFSignatureWidgetTextList getCustomText() {
		return FCustomText;
	}

	/// <summary>
	/// Custom content of the visual status matrix.
	/// 
	/// This property should contain a PDF content stream.
	/// The default content of the CustomVisualStatusMatrix property is an empty string.
	/// 
	/// </summary>
	public String getCustomVisualStatusMatrix() {
		return FCustomVisualStatusMatrix;
	}

	/// <summary>
	/// Format string for the signing date/time.
	/// 
	/// Specifies the signing date/time format. The format string is similar to one
	/// used by the FormatDateTime function.
	/// 
	/// </summary>
	public String getDateCaptionFormat() {
		return FDateCaptionFormat;
	}

	/// <summary>
	/// Text to be used in the header.
	/// Use this property to specify custom header text to be added to the widget.
	/// </summary>
	/// 
	/// <remarks>
	/// If the HideDefaultText property is set to 'false', the default widget text is added first, and the custom text, set by the user, is added second.
	/// </remarks>
	public String getHeader() {
		return FHeader;
	}

	/// <summary>
	/// Specifies widget's height.
	/// 
	/// This property determines the height value of the signature widget to be produced in the PDF file. The signature widget's height can be specified in points or pixels.
	/// If you move from points to pixels, or vice versa, this value must be changed accordingly to keep the same signature widget's size.
	/// The default value is 70.
	/// </summary>
	/// 
	/// <remarks>
	/// This value will be used only if the AutoSize property is set to <b>false</b>. If you specify custom dimensions of the signature widget, the AutoSize property should be set to <b>false</b>.
	/// </remarks>
	public int getHeight() {
		return FHeight;
	}

	/// <summary>
	/// This property indicates whether only the user-specified text is to be displayed in the signature widget.
	/// If set to <b>true</b>, this property excludes all auto-generated signature details, leaving only the user-specified text to be shown in the widget.
	/// </summary>
	public boolean getHideDefaultText() {
		return FHideDefaultText;
	}

	/// <summary>
	/// Specifies whether the existing signature appearance (typically the AP element)
	/// is to be ignored when signing.
	/// By default, this property is false.
	/// 
	/// </summary>
	public boolean getIgnoreExistingAppearance() {
		return FIgnoreExistingAppearance;
	}

	/// <summary>
	/// Specifies whether the signature widget is locked. By default, the signature widget is locked.
	/// </summary>
	public boolean getLocked() {
		return FLocked;
	}

	public boolean getLockedContents() {
		return FLockedContents;
	}

	/// <summary>
	/// Indicates whether the signature widget can be rotated in the PDF file.
	/// 
	/// This property indicates whether an end user can set rotation of the signature widget in the PDF file. Set this property to <b>true</b> if a user should not be able to rotate the signature widget, or <b>false</b> if a user should be able to rotate the signature widget.
	/// </summary>
	public boolean getNoRotate() {
		return FNoRotate;
	}

	/// <summary>
	/// By default, the signature widget is not hidden i.e. all the information on it will be displayed. Set this property to true to hide all the data on the signature widget.
	/// </summary>
	public boolean getNoView() {
		return FNoView;
	}

	/// <summary>
	/// Indicates whether the signature widget can be scaled in the PDF file.
	/// 
	/// This property indicates whether an end user can set widget's scale in the PDF file. Set this property to <b>true</b> to prohibit scaling the signature widget in the PDF file.
	/// </summary>
	public boolean getNoZoom() {
		return FNoZoom;
	}

	/// <summary>
	/// The left side of the signature widget.
	/// 
	/// This property determines x-coordinate of the left side of the signature widget in the PDF file.
	/// Set this property to any value you need to change the coordinates of the left side of the signature widget in the PDF file to the new value.
	/// </summary>
	public int getOffsetX() {
		return FOffsetX;
	}

	/// <summary>
	/// The top side of the signature widget.
	/// 
	/// This property determines y-coordinate of the top side of the signature widget in the PDF file.
	/// Set this property to any value you need to change the coordinates of the top side of the signature widget in the PDF file to the new value.
	/// </summary>
	public int getOffsetY() {
		return FOffsetY;
	}

	/// <summary>
	/// Conversion from a UNICODE string to an ANSI string.
	/// 
	/// </summary>
	public TSBPDFConvertStringToAnsiEvent getOnConvertStringToAnsi() {
		// The caller gets a copy of the handler, so changing the returned value does not change
		// the handler stored here.
		TSBPDFConvertStringToAnsiEvent result = new TSBPDFConvertStringToAnsiEvent();
		FOnConvertStringToAnsi.fpcDeepCopy(result);
		return result;
	}

	/// <summary>
	/// Retrieving the Glyph Name for a Unicode Character.
	/// 
	/// </summary>
	public TSBPDFLookupGlyphNameEvent getOnLookupGlyphName() {
		// A copy is returned; changing it does not affect the stored handler.
		TSBPDFLookupGlyphNameEvent result = new TSBPDFLookupGlyphNameEvent();
		FOnLookupGlyphName.fpcDeepCopy(result);
		return result;
	}

	/// <summary>
	/// Retrieving Glyph Width Information.
	/// 
	/// When using a custom font, this property is used to provide the component
	/// with information on glyph's width.
	/// 
	/// </summary>
	public TSBPDFLookupGlyphWidthEvent getOnLookupGlyphWidth() {
		// A copy is returned; changing it does not affect the stored handler.
		TSBPDFLookupGlyphWidthEvent result = new TSBPDFLookupGlyphWidthEvent();
		FOnLookupGlyphWidth.fpcDeepCopy(result);
		return result;
	}

	/// <summary>
	/// This property defines the widget's position on the PDF file page. You can chose predefined positions, which make the signature widget to be placed in the top (bottom) right/left corner of the PDF file page.
	/// </summary>
	public TSBPDFWidgetPositionAnchor getPositionAnchor() {
		TSBPDFWidgetPositionAnchor result = TSBPDFWidgetPositionAnchor.ppaDefault;
		result = FPositionAnchor;
		return result;
	}

	/// <summary>
	/// By default, the signature widget is allowed to be printed i.e. it will appear in the printed document. Set this property to false to prohibit printing the signature widget.
	/// </summary>
	public boolean getPrint() {
		return FPrint;
	}

	/// <summary>
	/// By default, the signature widget is not read only i.e. it can be edited. Set this property to true to specify a signature widget as read-only.
	/// </summary>
	public boolean getReadOnly() {
		return FReadOnly;
	}

	/// <summary>
	/// Specifies a rotation angle for the title, signer and custom text fields.
	/// 
	/// </summary>
	public int getRotate() {
		return FRotate;
	}

	public boolean getSaveStringsInUnicodeEncoding() {
		return FSaveStringsInUnicodeEncoding;
	}

	/// <summary>
	/// Section text font size.
	/// 
	/// Source information labels in the signature widget will be drawn using this font size.
	/// 
	/// </summary>
	public double getSectionTextFontSize() {
		return FSectionTextFontSize;
	}

	/// <summary>
	/// Section title text font size.
	/// 
	/// Title labels in the signature widget will be drawn using this font size.
	/// 
	/// </summary>
	public double getSectionTitleFontSize() {
		return FSectionTitleFontSize;
	}

	/// <summary>
	/// Determines whether to show a timestamp icon in the signature widget.
	/// 
	/// Set this property to<b>true</b> if a timestamp is to be displayed in the signature widget, or to <b> false </b> otherwise.
	/// </summary>
	public boolean getShowTimestamp() {
		return FShowTimestamp;
	}

	public boolean getShowVisualStatus() {
		return FShowVisualStatus;
	}

	/// <summary>
	/// Caption for the signer information.
	/// This text is used as a prefix to the signer information string.
	/// 
	/// </summary>
	public String getSignerCaption() {
		return FSignerCaption;
	}

	/// <summary>
	/// Text to be used in the signer widget caption.
	/// 
	/// Use this property to specify custom signer text to be added to the widget.
	/// 
	/// This property should contain a string with the information
	/// about the certificate to be shown in the widget.
	/// In this string the following information substitutions will be performed:
	/// %E - will be substituted with the email address/addresses from the certificate.
	/// %e - will be substituted with the email alias from the certificate (the part before @)
	/// %s, %S - will be substituted with the subject distinguished name string.
	/// %u, %U - will be substituted with the subject common name string.
	/// %r - will be substituted with the issuer distinguished name string.
	/// %o - will be substituted with the issuer common name string
	/// %% - will be substituted with the percent sign.
	/// If no substitution is specified, the object alternative name is used.
	/// 
	/// </summary>
	public String getSignerInfo() {
		return FSignerInfo;
	}

	/// <summary>
	/// This property contains the time of the signing.
	/// 
	/// </summary>
	public Date getSigningTime() {
		return FSigningTime;
	}

	/// <summary>
	/// Specifies horizontal background image stretch factor.
	/// 
	/// You can modify the image aspect by setting the StretchX and StretchY
	/// properties to any real value between 0.00 and 100.00.
	/// 
	/// </summary>
	public double getStretchX() {
		return FStretchX;
	}

	/// <summary>
	/// Specifies vertical background image stretch factor.
	/// 
	/// You can modify the image aspect by setting the StretchX and StretchY
	/// properties to any real value between 0.00 and 100.00.
	/// 
	/// </summary>
	public double getStretchY() {
		return FStretchY;
	}

	/// <summary>
	/// Timestamp text font size.
	/// 
	/// The timestamp will be drawn using this font size in the signature widget.
	/// 
	/// </summary>
	public double getTimestampFontSize() {
		return FTimestampFontSize;
	}

	/// <summary>
	/// Title text font size.
	/// 
	/// The title will be drawn using this font size in the signature widget.
	/// 
	/// </summary>
	public double getTitleFontSize() {
		return FTitleFontSize;
	}

	/// <summary>
	/// By default, the signature widget will be always shown i.e. no NoView toggles will be added to it. Set this property to true to make readers toggle the NoView property of the signature widget automatically.
	/// </summary>
	public boolean getToggleNoView() {
		return FToggleNoView;
	}

	/// <summary>
	/// Specifies whether to substitute the existing appearance rectangle when signing.
	/// 
	/// By default, the component replaces the existing appearance (typically the AP
	/// element, but for older documents it could also be constructed using the 
	/// widget appearance information) completely when signing. In certain cases it may 
	/// be necessary to use the appearance information as the signature widget initial
	/// position and let the component only size the signature widget appearance
	/// to fit the text data. If this is the case, set the 'UseExistingSize' property to
	/// true.
	/// 
	/// By default, this property is false.
	/// 
	/// </summary>
	public boolean getUseExistingSize() {
		return FUseExistingSize;
	}

	public boolean getUseLegacyVisualStyle() {
		return FUseLegacyVisualStyle;
	}

	/// <summary>
	/// Specifies widget's width.
	/// 
	/// This property determines the width value of the signature widget to be produced in the PDF file. The signature widget's width can be specified in points or pixels.
	/// If you move from points to pixels, or vice versa, this value must be changed accordingly to keep the same signature widget's size.
	/// The default value is 70.
	/// </summary>
	/// 
	/// <remarks>
	/// This value will be used only if the AutoSize property is set to <b>false</b>. If you specify custom dimensions of the signature widget, the AutoSize property should be set to <b>false</b>.
	/// </remarks>
	public int getWidth() {
		return FWidth;
	}

	/// <summary>
	/// Caption for the algorithm information.
	/// This text is used as a prefix to the algorithm information string.
	/// </summary>
	public void setAlgorithmCaption(String value) {
		FAlgorithmCaption = value;
	}

	/// <summary>
	/// Text to be used in the 'Algorithm' widget caption.
	/// Use this property to specify custom 'Algorithm' text to be added to the widget.
	/// 
	/// </summary>
	public void setAlgorithmInfo(String value) {
		FAlgoInfo = value;
	}

	/// <summary>
	/// If true, the component will try to automatically adjust the string encoding
	/// depending on the string contents.
	/// 
	/// </summary>
	public void setAutoAdjustEncoding(boolean value) {
		FAutoAdjustEncoding = value;
	}

	/// <summary>
	/// If set to true, the widget automatically adjusts the font size depending on the specified
	/// width and height.
	/// 
	/// </summary>
	public void setAutoFontSize(boolean value) {
		FAutoFontSize = value;
	}

	/// <summary>
	/// Indicates the signature widget's position on the PDF file page.
	/// 
	/// 
	/// This property should be set to <b>true</b> if the signature widget should be automatically arranged so that it takes up a small area and
	/// has a reasonable visual appearance in the PDF viewer, or <b>false</b> if the user has specified custom dimensions and offsets using the Width,
	/// Height, OffsetX and OffsetY properties.
	/// </summary>
	/// 
	/// <remarks>
	/// If both the AutoPos and AutoSize properties are set to <b>true</b>,
	/// the signature widget will be placed in an empty (bottom right) corner, if one can be found, or at the bottom right corner of the page otherwise.
	/// If only the AutoPos property is set to <b>true</b>,
	/// the signature widget will be placed at the bottom right corner of the page, taking up exactly the specified number of pixels (or points) both horizontally and vertically.
	/// </remarks>
	public void setAutoPos(boolean value) {
		FAutoPos = value;
	}

	public void setAutoRotate(boolean value) {
		FAutoRotate = value;
	}

	/// <summary>
	/// Specifies whether the widget size is to be set automatically.
	/// 
	/// This property should be set to <b>true</b> if the widget height/width is to be calculated automatically, or <b>false</b> if the user
	/// has specified custom dimensions using the Width and Height properties.
	/// </summary>
	public void setAutoSize(boolean value) {
		FAutoSize = value;
	}

	public void setAutoStretchBackground(boolean value) {
		FAutoStretchBackground = value;
	}

	public void setBackgroundOffsetX(double value) {
		FBackgroundOffsetX = value;
	}

	public void setBackgroundOffsetY(double value) {
		FBackgroundOffsetY = value;
	}

	public void setBackgroundPosition(TSBPDFWidgetBackgroundPosition value) {
		FBackgroundPosition = value;
	}

	/// <summary>
	/// This property specifies how the background image specified in
	/// the Background property is to be drawn in the widget.
	/// 
	/// </summary>
	public void setBackgroundStyle(TSBPDFWidgetBackgroundStyle value) {
		FBackgroundStyle = value;
	}

	/// <summary>
	/// If set to true, the entire signature widget data is compressed.
	/// 
	/// If you are sure that the widget text is not going to be referenced from elsewhere
	/// in the PDF file, you may set this property to true and compress the widget contents
	/// to make the resulting PDF file smaller.
	/// </summary>
	public void setCompressWidgetData(boolean value) {
		FCompressWidgetData = value;
	}

	/// <summary>
	/// The array that contains the PDF code for the custom signature appearance.
	/// Use this property to specify custom PDF code that will be inserted into the PDF
	/// document as the signature preview.
	/// 
	/// </summary>
	public void setCustomAppearance(byte[] value) {
		// The array is stored as given, not copied, so later changes the caller makes to it show
		// up here.
		FCustomAppearance = value;
	}

	public void setCustomBackgroundContentStream(String value) {
		FCustomBackgroundContentStream = value;
	}

	/// <summary>
	/// Custom content of the visual status matrix.
	/// 
	/// This property should contain a PDF content stream.
	/// The default content of the CustomVisualStatusMatrix property is an empty string.
	/// 
	/// </summary>
	public void setCustomVisualStatusMatrix(String value) {
		FCustomVisualStatusMatrix = value;
	}

	/// <summary>
	/// Format string for the signing date/time.
	/// 
	/// Specifies the signing date/time format. The format string is similar to one
	/// used by the FormatDateTime function.
	/// 
	/// </summary>
	public void setDateCaptionFormat(String value) {
		FDateCaptionFormat = value;
	}

	/// <summary>
	/// Text to be used in the header.
	/// Use this property to specify custom header text to be added to the widget.
	/// </summary>
	/// 
	/// <remarks>
	/// If the HideDefaultText property is set to 'false', the default widget text is added first, and the custom text, set by the user, is added second.
	/// </remarks>
	public void setHeader(String value) {
		FHeader = value;
	}

	/// <summary>
	/// Specifies widget's height.
	/// 
	/// This property determines the height value of the signature widget to be produced in the PDF file. The signature widget's height can be specified in points or pixels.
	/// If you move from points to pixels, or vice versa, this value must be changed accordingly to keep the same signature widget's size.
	/// The default value is 70.
	/// </summary>
	/// 
	/// <remarks>
	/// This value will be used only if the AutoSize property is set to <b>false</b>. If you specify custom dimensions of the signature widget, the AutoSize property should be set to <b>false</b>.
	/// </remarks>
	public void setHeight(int value) {
		FHeight = value;
	}

	/// <summary>
	/// This property indicates whether only the user-specified text is to be displayed in the signature widget.
	/// If set to <b>true</b>, this property excludes all auto-generated signature details, leaving only the user-specified text to be shown in the widget.
	/// </summary>
	public void setHideDefaultText(boolean value) {
		FHideDefaultText = value;
	}

	/// <summary>
	/// Specifies whether the existing signature appearance (typically the AP element)
	/// is to be ignored when signing.
	/// By default, this property is false.
	/// 
	/// </summary>
	public void setIgnoreExistingAppearance(boolean value) {
		FIgnoreExistingAppearance = value;
	}

	/// <summary>
	/// Specifies whether the signature widget is locked. By default, the signature widget is locked.
	/// </summary>
	public void setLocked(boolean value) {
		FLocked = value;
	}

	public void setLockedContents(boolean value) {
		FLockedContents = value;
	}

	/// <summary>
	/// Indicates whether the signature widget can be rotated in the PDF file.
	/// 
	/// This property indicates whether an end user can set rotation of the signature widget in the PDF file. Set this property to <b>true</b> if a user should not be able to rotate the signature widget, or <b>false</b> if a user should be able to rotate the signature widget.
	/// </summary>
	public void setNoRotate(boolean value) {
		FNoRotate = value;
	}

	/// <summary>
	/// By default, the signature widget is not hidden i.e. all the information on it will be displayed. Set this property to true to hide all the data on the signature widget.
	/// </summary>
	public void setNoView(boolean value) {
		FNoView = value;
	}

	/// <summary>
	/// Indicates whether the signature widget can be scaled in the PDF file.
	/// 
	/// This property indicates whether an end user can set widget's scale in the PDF file. Set this property to <b>true</b> to prohibit scaling the signature widget in the PDF file.
	/// </summary>
	public void setNoZoom(boolean value) {
		FNoZoom = value;
	}

	/// <summary>
	/// The left side of the signature widget.
	/// 
	/// This property determines x-coordinate of the left side of the signature widget in the PDF file.
	/// Set this property to any value you need to change the coordinates of the left side of the signature widget in the PDF file to the new value.
	/// </summary>
	public void setOffsetX(int value) {
		FOffsetX = value;
	}

	/// <summary>
	/// The top side of the signature widget.
	/// 
	/// This property determines y-coordinate of the top side of the signature widget in the PDF file.
	/// Set this property to any value you need to change the coordinates of the top side of the signature widget in the PDF file to the new value.
	/// </summary>
	public void setOffsetY(int value) {
		FOffsetY = value;
	}

	/// <summary>
	/// Conversion from a UNICODE string to an ANSI string.
	/// 
	/// </summary>
	public void setOnConvertStringToAnsi(TSBPDFConvertStringToAnsiEvent value) {
		// The argument is copied into the stored handler, so later changes to the argument have no
		// effect here. A null argument fails when the copy is attempted.
		value.fpcDeepCopy(FOnConvertStringToAnsi);
	}

	/// <summary>
	/// Retrieving the Glyph Name for a Unicode Character.
	/// 
	/// </summary>
	public void setOnLookupGlyphName(TSBPDFLookupGlyphNameEvent value) {
		// The argument is copied into the stored handler rather than kept by reference.
		value.fpcDeepCopy(FOnLookupGlyphName);
	}

	/// <summary>
	/// Retrieving Glyph Width Information.
	/// 
	/// When using a custom font, this property is used to provide the component
	/// with information on glyph's width.
	/// 
	/// </summary>
	public void setOnLookupGlyphWidth(TSBPDFLookupGlyphWidthEvent value) {
		// The argument is copied into the stored handler rather than kept by reference.
		value.fpcDeepCopy(FOnLookupGlyphWidth);
	}

	/// <summary>
	/// This property defines the widget's position on the PDF file page. You can chose predefined positions, which make the signature widget to be placed in the top (bottom) right/left corner of the PDF file page.
	/// </summary>
	public void setPositionAnchor(TSBPDFWidgetPositionAnchor value) {
		FPositionAnchor = value;
	}

	/// <summary>
	/// By default, the signature widget is allowed to be printed i.e. it will appear in the printed document. Set this property to false to prohibit printing the signature widget.
	/// </summary>
	public void setPrint(boolean value) {
		FPrint = value;
	}

	/// <summary>
	/// By default, the signature widget is not read only i.e. it can be edited. Set this property to true to specify a signature widget as read-only.
	/// </summary>
	public void setReadOnly(boolean value) {
		FReadOnly = value;
	}

	/**
	 * addFont sets this flag to true whenever a CID font is added, which overrides an earlier
	 * false set here.
	 */
	public void setSaveStringsInUnicodeEncoding(boolean value) {
		FSaveStringsInUnicodeEncoding = value;
	}

	/// <summary>
	/// Section text font size.
	/// 
	/// Source information labels in the signature widget will be drawn using this font size.
	/// 
	/// </summary>
	public void setSectionTextFontSize(double value) {
		FSectionTextFontSize = value;
	}

	/// <summary>
	/// Section title text font size.
	/// 
	/// Title labels in the signature widget will be drawn using this font size.
	/// 
	/// </summary>
	public void setSectionTitleFontSize(double value) {
		FSectionTitleFontSize = value;
	}

	/// <summary>
	/// Determines whether to show a timestamp icon in the signature widget.
	/// 
	/// Set this property to<b>true</b> if a timestamp is to be displayed in the signature widget, or to <b> false </b> otherwise.
	/// </summary>
	public void setShowTimestamp(boolean value) {
		FShowTimestamp = value;
	}

	public void setShowVisualStatus(boolean value) {
		FShowVisualStatus = value;
	}

	/// <summary>
	/// Caption for the signer information.
	/// This text is used as a prefix to the signer information string.
	/// 
	/// </summary>
	public void setSignerCaption(String value) {
		FSignerCaption = value;
	}

	/// <summary>
	/// Text to be used in the signer widget caption.
	/// 
	/// Use this property to specify custom signer text to be added to the widget.
	/// 
	/// This property should contain a string with the information
	/// about the certificate to be shown in the widget.
	/// In this string the following information substitutions will be performed:
	/// %E - will be substituted with the email address/addresses from the certificate.
	/// %e - will be substituted with the email alias from the certificate (the part before @)
	/// %s, %S - will be substituted with the subject distinguished name string.
	/// %u, %U - will be substituted with the subject common name string.
	/// %r - will be substituted with the issuer distinguished name string.
	/// %o - will be substituted with the issuer common name string
	/// %% - will be substituted with the percent sign.
	/// If no substitution is specified, the object alternative name is used.
	/// 
	/// </summary>
	public void setSignerInfo(String value) {
		FSignerInfo = value;
	}

	/// <summary>
	/// This property contains the time of the signing.
	/// 
	/// </summary>
	public void setSigningTime(Date value) {
		// reset puts the empty date from SBDateUtils here, not null.
		FSigningTime = value;
	}

	/// <summary>
	/// Specifies horizontal background image stretch factor.
	/// 
	/// You can modify the image aspect by setting the StretchX and StretchY
	/// properties to any real value between 0.00 and 100.00.
	/// 
	/// </summary>
	public void setStretchX(double value) {
		FStretchX = value;
	}

	/// <summary>
	/// Specifies vertical background image stretch factor.
	/// 
	/// You can modify the image aspect by setting the StretchX and StretchY
	/// properties to any real value between 0.00 and 100.00.
	/// 
	/// </summary>
	public void setStretchY(double value) {
		FStretchY = value;
	}

	/// <summary>
	/// Timestamp text font size.
	/// 
	/// The timestamp will be drawn using this font size in the signature widget.
	/// 
	/// </summary>
	public void setTimestampFontSize(double value) {
		FTimestampFontSize = value;
	}

	/// <summary>
	/// Title text font size.
	/// 
	/// The title will be drawn using this font size in the signature widget.
	/// 
	/// </summary>
	public void setTitleFontSize(double value) {
		FTitleFontSize = value;
	}

	/// <summary>
	/// By default, the signature widget will be always shown i.e. no NoView toggles will be added to it. Set this property to true to make readers toggle the NoView property of the signature widget automatically.
	/// </summary>
	public void setToggleNoView(boolean value) {
		FToggleNoView = value;
	}

	/// <summary>
	/// Specifies whether to substitute the existing appearance rectangle when signing.
	/// 
	/// By default, the component replaces the existing appearance (typically the AP
	/// element, but for older documents it could also be constructed using the 
	/// widget appearance information) completely when signing. In certain cases it may 
	/// be necessary to use the appearance information as the signature widget initial
	/// position and let the component only size the signature widget appearance
	/// to fit the text data. If this is the case, set the 'UseExistingSize' property to
	/// true.
	/// 
	/// By default, this property is false.
	/// 
	/// </summary>
	public void setUseExistingSize(boolean value) {
		FUseExistingSize = value;
	}

	public void setUseLegacyVisualStyle(boolean value) {
		FUseLegacyVisualStyle = value;
	}

	/// <summary>
	/// Specifies widget's width.
	/// 
	/// This property determines the width value of the signature widget to be produced in the PDF file. The signature widget's width can be specified in points or pixels.
	/// If you move from points to pixels, or vice versa, this value must be changed accordingly to keep the same signature widget's size.
	/// The default value is 70.
	/// </summary>
	/// 
	/// <remarks>
	/// This value will be used only if the AutoSize property is set to <b>false</b>. If you specify custom dimensions of the signature widget, the AutoSize property should be set to <b>false</b>.
	/// </remarks>
	public void setWidth(int value) {
		FWidth = value;
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
