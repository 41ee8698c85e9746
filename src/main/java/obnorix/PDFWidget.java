package obnorix;

import app.signing.SignatureWidget;
import app.signing.XmlSecurityException;

/**
 * Public wrapper over a SignatureWidget delegate; each property forwards to it, and any
 * XmlSecurityException from a setter is rethrown as ObnoRixException.
 */
public class PDFWidget implements Cloneable {

	// Constant frequently used to denote default values.
	public static final int ppaDefault                                 = 0;
	// The widget will be placed in the bottom left corner of the page.
	public static final int ppaBottomLeft                              = 1;
	// The widget will be placed in the bottom right corner of the page.
	public static final int ppaBottomRight                             = 2;
	// The widget will be placed in the top left corner of the page.
	public static final int ppaTopLeft                                 = 3;
	// The widget will be placed in the top right corner of the page.
	public static final int ppaTopRight                                = 4;
	// The widget will be placed in the center of the page.
	public static final int ppaCenter                                  = 5;

	// JPEG2000 image type
	public static final int pwitJPEG2000                               = 0;
	// JPEG image type
	public static final int pwitJPEG                                   = 1;
	// Custom image type
	public static final int pwitCustom                                 = 2;

	// Default background style.
	public static final int pwbsDefault                                = 0;
	// The widget appearance includes text and image only, no other background.
	public static final int pwbsNoBackground                           = 1;
	// Custom background style.
	public static final int pwbsCustom                                 = 2;

	/**
	 * Set by every constructor, so no method checks it for null.
	 */
	private SignatureWidget delegate = null;

	public PDFWidget() {
		// A new widget starts from the delegate's own default settings.
		delegate = new SignatureWidget();
	}


	// Gets the signature algorithm caption for PDF signer.
	public String getAlgorithmCaption() {
		return delegate.getAlgorithmCaption();
	}

	// Sets the signature algorithm caption for PDF signer.
	public void setAlgorithmCaption(String value) throws ObnoRixException {
		try {
			delegate.setAlgorithmCaption(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the Signature algorithm information name for PDF signer.
	public String getAlgorithmInfo() {
		return delegate.getAlgorithmInfo();
	}

	// Sets the Signature algorithm information name for PDF signer.
	public void setAlgorithmInfo(String value) throws ObnoRixException {
		try {
			delegate.setAlgorithmInfo(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the image from the signature widget background.
	public byte[] getBackgroundData() {
		return delegate.getBackgroundData();
	}

	// Sets the image from the signature widget background.
	public void setBackgroundData(byte[] value) throws ObnoRixException {
		try {
			// The array is cloned before it is stored, so later changes to the caller's array do
			// not reach the widget; null is passed through unchanged.
			delegate.setBackgroundData((value != null) ? value.clone() : null);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the height of the signature widget.
	public String getBackgroundHeight() {
		// The background height is kept in the delegate's StretchY value as text, not as the int
		// image height.
		return delegate.getStretchYText();
	}

	// Sets the height of the signature widget.
	public void setBackgroundHeight(String value) throws ObnoRixException {
		try {
			delegate.setStretchYText(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the actual height of the image in the signature background if it is specified as raw byte array.
	public int getBackgroundImageHeight() {
		// This is the pixel height of the raw image, separate from the text-valued
		// getBackgroundHeight.
		return delegate.getBackgroundHeight();
	}

	// Sets the actual height of the image in the signature background if it is specified as raw byte array.
	public void setBackgroundImageHeight(int value) throws ObnoRixException {
		try {
			delegate.setBackgroundHeight(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the image type of signature widget background.
	public int getBackgroundImageType() {
		return delegate.getBackgroundImageType();
	}

	// Sets the image type of signature widget background.
	public void setBackgroundImageType(int value) throws ObnoRixException {
		try {
			delegate.setBackgroundImageType(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the actual width of the image in the signature background if it is specified as raw byte array.
	public int getBackgroundImageWidth() {
		return delegate.getBackgroundWidth();
	}

	// Sets the actual width of the image in the signature background if it is specified as raw byte array.
	public void setBackgroundImageWidth(int value) throws ObnoRixException {
		try {
			delegate.setBackgroundWidth(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the mask image data for PDF signer.
	public byte[] getBackgroundMask() {
		return delegate.getMaskImageData();
	}

	// Sets the mask image data for PDF signer.
	public void setBackgroundMask(byte[] value) throws ObnoRixException {
		try {
			// The mask bytes are cloned for the same reason as the background data.
			delegate.setMaskImageData((value != null) ? value.clone() : null);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the position of the background image.
	public String getBackgroundPosition() {
		return delegate.getBackgroundPositionText();
	}

	// Sets the position of the background image.
	public void setBackgroundPosition(String value) throws ObnoRixException {
		try {
			delegate.setBackgroundPosition(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the Signature widget background style.
	public int getBackgroundStyle() {
		return delegate.getBackgroundStyleCode();
	}

	// Sets the Signature widget background style.
	public void setBackgroundStyle(int value) throws ObnoRixException {
		try {
			delegate.setBackgroundStyleCode(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the width of the signature widget.
	public String getBackgroundWidth() {
		// The background width is kept in the delegate's StretchX value as text.
		return delegate.getStretchXText();
	}

	// Sets the width of the signature widget.
	public void setBackgroundWidth(String value) throws ObnoRixException {
		try {
			delegate.setStretchXText(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the flag indicating whether to compress some widget object streams.
	public boolean getCompressWidgetData() {
		return delegate.getCompressWidgetData();
	}

	// Sets the flag indicating whether to compress some widget object streams.
	public void setCompressWidgetData(boolean value) throws ObnoRixException {
		try {
			delegate.setCompressWidgetData(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the custom appearance for the newly created widget.
	public byte[] getCustomAppearance() {
		return delegate.getCustomAppearance();
	}

	// Sets the custom appearance for the newly created widget.
	public void setCustomAppearance(byte[] value) throws ObnoRixException {
		try {
			// The appearance bytes are cloned before they are stored; null is passed through.
			delegate.setCustomAppearance((value != null) ? value.clone() : null);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the custom content stream for the background of the widget's appearance stream.
	public String getCustomBackgroundContentStream() {
		return delegate.getCustomBackgroundContentStream();
	}

	// Sets the custom content stream for the background of the widget's appearance stream.
	public void setCustomBackgroundContentStream(String value) throws ObnoRixException {
		try {
			delegate.setCustomBackgroundContentStream(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the matrix which should be used for the appearance stream.
	public String getCustomVisualStatusMatrix() {
		return delegate.getCustomVisualStatusMatrix();
	}

	// Sets the matrix which should be used for the appearance stream.
	public void setCustomVisualStatusMatrix(String value) throws ObnoRixException {
		try {
			delegate.setCustomVisualStatusMatrix(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the date format string to use.
	public String getDateFormat() {
		return delegate.getDateCaptionFormat();
	}

	// Sets the date format string to use.
	public void setDateFormat(String value) throws ObnoRixException {
		try {
			delegate.setDateCaptionFormat(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the name of the font to use for the widget appearance.
	public String getFontName() {
		// The font name is stored in the delegate's Notes property, so anything else reading Notes
		// sees this value.
		return delegate.getNotes();
	}

	// Sets the name of the font to use for the widget appearance.
	public void setFontName(String value) throws ObnoRixException {
		try {
			delegate.setNotes(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the contents of the header text to be displayed on the widget.
	public String getHeader() {
		return delegate.getHeader();
	}

	// Sets the contents of the header text to be displayed on the widget.
	public void setHeader(String value) throws ObnoRixException {
		try {
			delegate.setHeader(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets a boolean value indicating whether the default text on the widget should be hidden.
	public boolean getHideDefaultText() {
		return delegate.getHideDefaultText();
	}

	// Sets a boolean value indicating whether the default text on the widget should be hidden.
	public void setHideDefaultText(boolean value) throws ObnoRixException {
		try {
			delegate.setHideDefaultText(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets a boolean value indicating whether the widget ignores existing appearances.
	public boolean getIgnoreExistingAppearance() {
		return delegate.getIgnoreExistingAppearance();
	}

	// Sets a boolean value indicating whether the widget ignores existing appearances.
	public void setIgnoreExistingAppearance(boolean value) throws ObnoRixException {
		try {
			delegate.setIgnoreExistingAppearance(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets a boolean indicating whether to invert the mask image.
	public boolean getInvertMask() {
		return delegate.isMaskInverted();
	}

	// Sets a boolean indicating whether to invert the mask image.
	public void setInvertMask(boolean value) throws ObnoRixException {
		try {
			delegate.setMaskInverted(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets a boolean value indicating whether the signature widget is invisible.
	public boolean getInvisible() {
		return delegate.getInvisible();
	}

	// Sets a boolean value indicating whether the signature widget is invisible.
	public void setInvisible(boolean value) throws ObnoRixException {
		try {
			delegate.setInvisible(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the list of pages to place the signature on.
	public String getPagesToPlaceOn() {
		// The page list is stored in the delegate's Label property as one string.
		return delegate.getLabel();
	}

	// Sets the list of pages to place the signature on.
	public void setPagesToPlaceOn(String value) throws ObnoRixException {
		try {
			delegate.setLabel(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets an anchor point to use for X and Y positioning.
	public int getPositionAnchor() {
		return delegate.getAnchorCode();
	}

	// Sets an anchor point to use for X and Y positioning.
	public void setPositionAnchor(int value) throws ObnoRixException {
		try {
			delegate.setAnchor(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the widget configuration and related options.
	public int getRenderOptions() {
		// The render options are kept as the delegate's int flags value.
		return delegate.getFlags();
	}

	// Sets the widget configuration and related options.
	public void setRenderOptions(int value) throws ObnoRixException {
		try {
			delegate.setFlags(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the rotation angle for the signature image.
	public int getRotate() {
		return delegate.getRotate();
	}

	// Sets the rotation angle for the signature image.
	public void setRotate(int value) throws ObnoRixException {
		try {
			delegate.setRotate(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets a boolean value indicating whether the widget should display date.
	public boolean getShowDate() {
		// The date flag is the delegate's ShowTimestamp property.
		return delegate.getShowTimestamp();
	}

	// Sets a boolean value indicating whether the widget should display date.
	public void setShowDate(boolean value) throws ObnoRixException {
		try {
			delegate.setShowTimestamp(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets a boolean value indicating whether the visual signature status should be shown.
	public boolean getShowVisualStatus() {
		return delegate.getShowVisualStatus();
	}

	// Sets a boolean value indicating whether the visual signature status should be shown.
	public void setShowVisualStatus(boolean value) throws ObnoRixException {
		try {
			delegate.setShowVisualStatus(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the signer caption to display on the widget.
	public String getSignerCaption() {
		return delegate.getSignerCaption();
	}

	// Sets the signer caption to display on the widget.
	public void setSignerCaption(String value) throws ObnoRixException {
		try {
			delegate.setSignerCaption(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Gets the signer information text to write to the widget.
	public String getSignerInfo() {
		return delegate.getSignerInfo();
	}

	// Sets the signer information text to write to the widget.
	public void setSignerInfo(String value) throws ObnoRixException {
		try {
			delegate.setSignerInfo(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	/**
	 * Returns a new PDFWidget around a clone of the delegate, so changes to the copy do not reach
	 * the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new PDFWidget((SignatureWidget) delegate.clone());
	}

	/**
	 * Wraps an existing delegate without copying it; the list classes use this to share backing
	 * items.
	 */
	PDFWidget(SignatureWidget delegate) {
		this.delegate = delegate;
	}

	/**
	 * Gives package code the live delegate, not a copy.
	 */
	SignatureWidget getDelegate() {
		return delegate;
	}
}
