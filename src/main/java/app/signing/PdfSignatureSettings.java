/*
 * Holds the settings of one PDF signature, using a library signature object as storage for most
 * values and plain fields for the rest. readFromSignature fills the settings from an existing
 * signature and derives a signature level from its security handler. applyToSignature writes them
 * onto a target signature in a document, and on the way it resolves negative offsets, the auto
 * position, size and font flags, page placement and an extra font. copyFrom copies between two
 * settings objects through the public getters and setters, and newInstance gives the base class a
 * blank instance. Several accessors convert between text and stored forms: OID bytes, hex bytes
 * and dates.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBCertificateValidity;
import obnorix.PDF.TElPDFCustomFont;
import obnorix.PDF.TElPDFDocument;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TElPDFSignature;
import obnorix.PDF.TElPDFSimpleFont;
import obnorix.PDF.TSBPDFWidgetPositionAnchor;
import obnorix.PKIPDF.TElPDFAdvancedPublicKeySecurityHandler;
import obnorix.PKIPDF.TSBPAdESSignatureType;

public class PdfSignatureSettings extends app.signing.Item
{
    /**
     * Storage for author, location, reason, names, contact info, allowed changes, the empty-field
     * flag, custom data, signing time and all widget properties; the matching getters and setters
     * read and write this object instead of fields of their own.
     */
    public TElPDFSignature signature;
    public String signerName;
    /**
     * readFromSignature sets it to 0, 1, 2 or 4 from the handler's PAdES type; setSignatureLevel
     * and copyFrom store any value unchanged.
     */
    public int signatureLevel;
    /**
     * Set when the signature read has type 2; applyToSignature then forces type 2 on the target.
     */
    public boolean docTimestamp;
    /**
     * Encoded OID bytes; an empty array means no policy, and getPolicyId then returns an empty
     * string.
     */
    public byte[] policyId;
    public String policyName;
    /**
     * Raw bytes parsed from hex text by setDigestValue and turned back into hex by getDigestValue.
     */
    public byte[] digestValue;
    /**
     * Holds -1 when readFromSignature could not get the coverage end from the signature.
     */
    public int coverageEnd;
    public String displayName;
    /**
     * Kept apart from the wrapped signature's signing time: getSigningDate formats this field,
     * while setSigningDate and getSigningTimeText use the signature's time.
     */
    public Date signingDate;
    /**
     * Falls back to SHA256 whenever setDigestAlgorithm receives null or an empty string.
     */
    public String digestAlgorithm;
    /**
     * Filled from a public-key handler's signature contents in readFromSignature, and emptied for
     * any other handler.
     */
    public byte[] customBytes;
    public int pageNumber;
    public boolean validated;
    public boolean locked;
    public int signatureValidationResult;
    public String authorLabel;
    /**
     * getValidityCode maps this through HashAlgorithms.certValidityCode before returning it.
     */
    public TSBCertificateValidity validity;
    /**
     * getChainStatusCode passes this through HashAlgorithms.sameCode rather than returning it raw.
     */
    public int chainStatus;
    public boolean trusted;

    public String getAuthorLabel()
    {
        return this.authorLabel;
    }

    public int getPageNumber()
    {
        return this.pageNumber;
    }

    /**
     * Widget size and offsets are read live from the wrapped signature, so the setters, copyFrom
     * and readFromSignature all change what these return.
     */
    public int getWidgetHeight()
    {
        return this.signature.getWidgetProps().getHeight();
    }

    public int getWidgetWidth()
    {
        return this.signature.getWidgetProps().getWidth();
    }

    public int getWidgetOffsetX()
    {
        return this.signature.getWidgetProps().getOffsetX();
    }

    public int getWidgetOffsetY()
    {
        return this.signature.getWidgetProps().getOffsetY();
    }

    /**
     * An invisible signature reports -1 whatever page number it holds; otherwise the signature's
     * own page is returned.
     */
    public int getEffectivePage()
    {
        return this.signature.getInvisible() ? -1 : this.signature.getPage();
    }

    public TElPDFSignature getSignature()
    {
        return this.signature;
    }

    public String getAuthorName()
    {
        return this.signature.getAuthorName();
    }

    public void setSignatureLevel(int value)
    {
        this.signatureLevel = value;
    }

    /**
     * pageNumber starts at -1 and signatureValidationResult at 1. The validity starts as chain-unvalidated until
     * the settings are filled from a signature.
     */
    public PdfSignatureSettings()
    {
        super();
        // Created with a null argument and used only as in-memory storage; no method here adds it
        // to a document.
        this.signature = new TElPDFSignature(null);
        this.signerName = "";
        this.signatureLevel = 0;
        this.docTimestamp = false;
        this.policyId = SBUtils.emptyArray();
        this.policyName = "";
        this.digestValue = SBUtils.emptyArray();
        this.coverageEnd = 0;
        this.displayName = "";
        this.signingDate = SBDateUtils.emptyDateTime();
        this.digestAlgorithm = "SHA256";
        this.customBytes = SBUtils.emptyArray();
        this.pageNumber = -1;
        this.validated = false;
        this.locked = false;
        this.signatureValidationResult = 1;
        this.authorLabel = "";
        this.validity = TSBCertificateValidity.cvChainUnvalidated;
        this.chainStatus = 0;
        this.trusted = false;
    }

    @Override
    public void copyFrom(app.signing.Item source)
    {
        boolean isSettings;
        // The casts below repeat this test inline, so each read after this point uses source as a
        // PdfSignatureSettings.
        isSettings = (source instanceof app.signing.PdfSignatureSettings);
        if (!isSettings)
        {
            // Any other Item type is passed to throwInvalidObjectType before anything is copied.
            app.signing.CoreUtils.throwInvalidObjectType();
        }
        // Values go through the public getters and setters, so the policy ID and digest value
        // round-trip through their text forms, allowed changes is masked again to bits 1 and 2,
        // and custom data passes through cloneArray.
        this.setAuthorName((!isSettings ? null : (app.signing.PdfSignatureSettings)source).getAuthorName());
        this.setLocation((!isSettings ? null : (app.signing.PdfSignatureSettings)source).getLocation());
        this.setReason((!isSettings ? null : (app.signing.PdfSignatureSettings)source).getReason());
        this.setSignerName((!isSettings ? null : (app.signing.PdfSignatureSettings)source).getSignerName());
        this.setSignatureName((!isSettings ? null : (app.signing.PdfSignatureSettings)source).getSignatureName());
        this.setSignatureLevel((!isSettings ? null : (app.signing.PdfSignatureSettings)source).getSignatureLevel());
        this.setContactInfo((!isSettings ? null : (app.signing.PdfSignatureSettings)source).getContactInfo());
        this.setAllowedChanges((!isSettings ? null : (app.signing.PdfSignatureSettings)source).getAllowedChanges());
        this.setEmptyField((!isSettings ? null : (app.signing.PdfSignatureSettings)source).isEmptyField());
        this.setCustomData((!isSettings ? null : (app.signing.PdfSignatureSettings)source).getCustomData());
        this.setDocTimestamp((!isSettings ? null : (app.signing.PdfSignatureSettings)source).isDocTimestamp());
        this.setPolicyId((!isSettings ? null : (app.signing.PdfSignatureSettings)source).getPolicyId());
        this.setPolicyName((!isSettings ? null : (app.signing.PdfSignatureSettings)source).getPolicyName());
        this.setDigestValue((!isSettings ? null : (app.signing.PdfSignatureSettings)source).getDigestValue());
        // From the widget only height, width and the two offsets are copied; the other widget
        // properties, the invisible flag, pageNumber and trusted keep this object's own values.
        this.setWidgetHeight((!isSettings ? null : (app.signing.PdfSignatureSettings)source).getWidgetHeight());
        this.setWidgetWidth((!isSettings ? null : (app.signing.PdfSignatureSettings)source).getWidgetWidth());
        this.setWidgetOffsetX((!isSettings ? null : (app.signing.PdfSignatureSettings)source).getWidgetOffsetX());
        this.setWidgetOffsetY((!isSettings ? null : (app.signing.PdfSignatureSettings)source).getWidgetOffsetY());
        this.coverageEnd = (!isSettings ? null : (app.signing.PdfSignatureSettings)source).coverageEnd;
        this.displayName = (!isSettings ? null : (app.signing.PdfSignatureSettings)source).displayName;
        // The signature's signing time and the separate signingDate field are copied one at a
        // time, since each is read by a different getter.
        this.signature.setSigningTime((!isSettings ? null : (app.signing.PdfSignatureSettings)source).getSignature().getSigningTime());
        this.signingDate = (!isSettings ? null : (app.signing.PdfSignatureSettings)source).signingDate;
        this.validated = (!isSettings ? null : (app.signing.PdfSignatureSettings)source).validated;
        this.digestAlgorithm = (!isSettings ? null : (app.signing.PdfSignatureSettings)source).digestAlgorithm;
        // customBytes goes through cloneArray, unlike the direct field assignments around it.
        this.customBytes = SBBufferUtils.cloneArray((!isSettings ? null : (app.signing.PdfSignatureSettings)source).customBytes);
        this.signatureValidationResult = (!isSettings ? null : (app.signing.PdfSignatureSettings)source).signatureValidationResult;
        this.authorLabel = (!isSettings ? null : (app.signing.PdfSignatureSettings)source).authorLabel;
        this.validity = (!isSettings ? null : (app.signing.PdfSignatureSettings)source).validity;
        this.chainStatus = (!isSettings ? null : (app.signing.PdfSignatureSettings)source).chainStatus;
        this.locked = (isSettings ? (app.signing.PdfSignatureSettings)source : (app.signing.PdfSignatureSettings)null).locked;
    }

    public void setAuthorName(String value)
    {
        this.signature.setAuthorName(value);
    }

    /**
     * Copies the signature's fields and its full widget settings into the wrapped signature, then
     * sets coverageEnd, docTimestamp, customBytes and, for some handlers, signatureLevel; sig is
     * only read.
     */
    public void readFromSignature(TElPDFSignature sig)
    {
        this.signature.setAuthorName(sig.getAuthorName());
        this.signature.setInvisible(sig.getInvisible());
        this.signature.setLocation(sig.getLocation());
        this.signature.setReason(sig.getReason());
        this.signature.setSignatureName(sig.getSignatureName());
        // The full signature name is read here, but applyToSignature writes only the short name
        // back.
        this.signature.setFullSignatureName(sig.getFullSignatureName());
        this.signature.setContactInfo(sig.getContactInfo());
        this.signature.setAllowedChanges(sig.getAllowedChanges());
        this.signature.setEmptyField(sig.getEmptyField());
        this.signature.setCustomData(SBBufferUtils.cloneArray(sig.getCustomData()));
        this.signature.setSigningTime(sig.getSigningTime());
        try
        {
            // Any throwable from the coverage query, or the call itself, falls to the catch and
            // leaves -1 instead of a cast value.
            this.coverageEnd = (int)sig.getCoverageEndsAt();
        }
        catch (Throwable ex)
        {
            this.coverageEnd = -1;
        }
        // Signature type 2 is the value applyToSignature writes back when docTimestamp is set.
        this.docTimestamp = sig.getSignatureType() == 2;
        this.signature.getWidgetProps().setAlgorithmInfo(sig.getWidgetProps().getAlgorithmInfo());
        this.signature.getWidgetProps().setAutoFontSize(sig.getWidgetProps().getAutoFontSize());
        this.signature.getWidgetProps().setAutoSize(sig.getWidgetProps().getAutoSize());
        this.signature.getWidgetProps().setAutoPos(sig.getWidgetProps().getAutoPos());
        this.signature.getWidgetProps().setAutoStretchBackground(sig.getWidgetProps().getAutoStretchBackground());
        this.signature.getWidgetProps().setHeader(sig.getWidgetProps().getHeader());
        this.signature.getWidgetProps().setHeight(sig.getWidgetProps().getHeight());
        this.signature.getWidgetProps().setWidth(sig.getWidgetProps().getWidth());
        this.signature.getWidgetProps().setLocked(sig.getWidgetProps().getLocked());
        this.signature.getWidgetProps().setLockedContents(sig.getWidgetProps().getLockedContents());
        this.signature.getWidgetProps().setNoRotate(sig.getWidgetProps().getNoRotate());
        this.signature.getWidgetProps().setNoView(sig.getWidgetProps().getNoView());
        this.signature.getWidgetProps().setNoZoom(sig.getWidgetProps().getNoZoom());
        this.signature.getWidgetProps().setPrint(sig.getWidgetProps().getPrint());
        this.signature.getWidgetProps().setReadOnly(sig.getWidgetProps().getReadOnly());
        this.signature.getWidgetProps().setToggleNoView(sig.getWidgetProps().getToggleNoView());
        this.signature.getWidgetProps().setShowTimestamp(sig.getWidgetProps().getShowTimestamp());
        this.signature.getWidgetProps().setSignerInfo(sig.getWidgetProps().getSignerInfo());
        this.signature.getWidgetProps().setOffsetX(sig.getWidgetProps().getOffsetX());
        this.signature.getWidgetProps().setOffsetY(sig.getWidgetProps().getOffsetY());
        this.signature.getWidgetProps().setTitleFontSize(sig.getWidgetProps().getTitleFontSize());
        this.signature.getWidgetProps().setTimestampFontSize(sig.getWidgetProps().getTimestampFontSize());
        this.signature.getWidgetProps().setSectionTitleFontSize(sig.getWidgetProps().getSectionTitleFontSize());
        this.signature.getWidgetProps().setSectionTextFontSize(sig.getWidgetProps().getSectionTextFontSize());
        // The background image data passes through cloneArray; the image's size, type, colour
        // space, bits and interpolation are then copied one by one.
        this.signature.getWidgetProps().getBackground().setData(SBBufferUtils.cloneArray(sig.getWidgetProps().getBackground().getData()));
        this.signature.getWidgetProps().getBackground().setWidth(sig.getWidgetProps().getBackground().getWidth());
        this.signature.getWidgetProps().getBackground().setHeight(sig.getWidgetProps().getBackground().getHeight());
        this.signature.getWidgetProps().getBackground().setImageType(sig.getWidgetProps().getBackground().getImageType());
        this.signature.getWidgetProps().getBackground().setColorSpaceType(sig.getWidgetProps().getBackground().getColorSpaceType());
        this.signature.getWidgetProps().getBackground().setBitsPerComponent(sig.getWidgetProps().getBackground().getBitsPerComponent());
        this.signature.getWidgetProps().getBackground().setInterpolate(sig.getWidgetProps().getBackground().getInterpolate());
        this.signature.getWidgetProps().setBackgroundStyle(sig.getWidgetProps().getBackgroundStyle());
        this.signature.getWidgetProps().setStretchX(sig.getWidgetProps().getStretchX());
        this.signature.getWidgetProps().setStretchY(sig.getWidgetProps().getStretchY());
        this.signature.getWidgetProps().setRotate(sig.getWidgetProps().getRotate());
        this.signature.getWidgetProps().setSignerCaption(sig.getWidgetProps().getSignerCaption());
        this.signature.getWidgetProps().setAlgorithmCaption(sig.getWidgetProps().getAlgorithmCaption());
        this.signature.getWidgetProps().setDateCaptionFormat(sig.getWidgetProps().getDateCaptionFormat());
        this.signature.getWidgetProps().setCustomAppearance(SBBufferUtils.cloneArray(sig.getWidgetProps().getCustomAppearance()));
        this.signature.getWidgetProps().setHideDefaultText(sig.getWidgetProps().getHideDefaultText());
        this.signature.getWidgetProps().setCompressWidgetData(sig.getWidgetProps().getCompressWidgetData());
        this.signature.getWidgetProps().setCustomBackgroundContentStream(sig.getWidgetProps().getCustomBackgroundContentStream());
        this.signature.getWidgetProps().setShowVisualStatus(sig.getWidgetProps().getShowVisualStatus());
        this.signature.getWidgetProps().setCustomVisualStatusMatrix(sig.getWidgetProps().getCustomVisualStatusMatrix());
        this.signature.getWidgetProps().setIgnoreExistingAppearance(sig.getWidgetProps().getIgnoreExistingAppearance());
        this.signature.getWidgetProps().setBackgroundPosition(sig.getWidgetProps().getBackgroundPosition());
        this.signature.getWidgetProps().setBackgroundOffsetX(sig.getWidgetProps().getBackgroundOffsetX());
        this.signature.getWidgetProps().setBackgroundOffsetY(sig.getWidgetProps().getBackgroundOffsetY());
        this.signature.getWidgetProps().setPositionAnchor(sig.getWidgetProps().getPositionAnchor());
        this.signature.getWidgetProps().setAutoRotate(sig.getWidgetProps().getAutoRotate());
        this.signature.getWidgetProps().setUseLegacyVisualStyle(sig.getWidgetProps().getUseLegacyVisualStyle());
        this.signature.getWidgetProps().getCustomText().assign(sig.getWidgetProps().getCustomText());
        this.signature.getWidgetProps().setShowOnAllPages(sig.getWidgetProps().getShowOnAllPages());
        // The count is set before the loop, so indices 0 to count-1 exist on the wrapped signature
        // when each flag is written.
        this.signature.getWidgetProps().setPagesToPlaceOnCount(sig.getWidgetProps().getPagesToPlaceOnCount());
        for (int i = 0, count = sig.getWidgetProps().getPagesToPlaceOnCount(); i < count; i++)
        {
            this.signature.getWidgetProps().setPagesToPlaceOn(i, sig.getWidgetProps().getPagesToPlaceOn(i));
        }

        // For a public-key handler its signature contents become customBytes, and the signature
        // level is derived from the PAdES type; any other handler empties customBytes and leaves
        // signatureLevel as it was.
        if ((sig.getHandler() instanceof TElPDFPublicKeySecurityHandler))
        {
            this.customBytes = SBBufferUtils.cloneArray((!(sig.getHandler() instanceof TElPDFPublicKeySecurityHandler) ? null : (TElPDFPublicKeySecurityHandler)sig.getHandler()).getSignatureContents());
            // An advanced handler with a non-basic PAdES type takes this branch; a basic type, or
            // a public-key handler that is not advanced, goes to the else branch and gets level 0.
            if ((sig.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler) && (((!(sig.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler) ? null : (TElPDFAdvancedPublicKeySecurityHandler)sig.getHandler()).getPAdESSignatureType()) != TSBPAdESSignatureType.pastBasic))
            {
                if (((!(sig.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler) ? null : (TElPDFAdvancedPublicKeySecurityHandler)sig.getHandler()).getPAdESSignatureType()) == TSBPAdESSignatureType.pastEnhanced)
                {
                    // Enhanced gives level 2 when the CMS holds at least one signature and the
                    // first one's signature policy is marked included; otherwise it gives level 1.
                    if ((((!(sig.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler) ? null : (TElPDFAdvancedPublicKeySecurityHandler)sig.getHandler()).getCMS().getSignatureCount() > 0)) && ((!(sig.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler) ? null : (TElPDFAdvancedPublicKeySecurityHandler)sig.getHandler()).getCMS().getSignature(0).getSignaturePolicy().getIncluded()))
                    {
                        this.signatureLevel = 2;
                    }
                    else
                    {
                        this.signatureLevel = 1;
                    }
                }
                else if (((!(sig.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler) ? null : (TElPDFAdvancedPublicKeySecurityHandler)sig.getHandler()).getPAdESSignatureType()) == TSBPAdESSignatureType.pastDocumentTimestamp)
                {
                    // A document timestamp gives level 4; any other non-basic PAdES type leaves
                    // signatureLevel unchanged.
                    this.signatureLevel = 4;
                }
            }
            else
            {
                this.signatureLevel = 0;
            }
        }
        else
        {
            this.customBytes = SBUtils.emptyArray();
        }
    }

    /**
     * Writes the stored settings onto sig, using doc only for the first page's size. With
     * negativeSigning, negative offsets are measured from the far edge; options supplies the
     * anchor, the page label and a font name.
     */
    public void applyToSignature(TElPDFSignature sig, TElPDFDocument doc, boolean negativeSigning, app.signing.SignatureWidget options)
    {
        sig.setAuthorName(this.signature.getAuthorName());
        sig.setInvisible(this.signature.getInvisible());
        sig.setLocation(this.signature.getLocation());
        sig.setReason(this.signature.getReason());
        sig.setSignatureName(this.signature.getSignatureName());
        sig.setContactInfo(this.signature.getContactInfo());
        sig.setAllowedChanges(this.signature.getAllowedChanges());
        sig.setEmptyField(this.signature.getEmptyField());
        sig.setCustomData(SBBufferUtils.cloneArray(this.signature.getCustomData()));
        sig.setSigningTime(this.signature.getSigningTime());
        // Without docTimestamp the target keeps whatever signature type it already had.
        if (this.docTimestamp)
            sig.setSignatureType((short)2);
        sig.getWidgetProps().setAlgorithmInfo(this.signature.getWidgetProps().getAlgorithmInfo());
        sig.getWidgetProps().setAutoFontSize(this.signature.getWidgetProps().getAutoFontSize());
        sig.getWidgetProps().setAutoSize(this.signature.getWidgetProps().getAutoSize());
        sig.getWidgetProps().setAutoPos(this.signature.getWidgetProps().getAutoPos());
        sig.getWidgetProps().setAutoStretchBackground(this.signature.getWidgetProps().getAutoStretchBackground());
        sig.getWidgetProps().setHeader(this.signature.getWidgetProps().getHeader());
        sig.getWidgetProps().setHeight(this.signature.getWidgetProps().getHeight());
        sig.getWidgetProps().setWidth(this.signature.getWidgetProps().getWidth());
        sig.getWidgetProps().setLocked(this.signature.getWidgetProps().getLocked());
        sig.getWidgetProps().setLockedContents(this.signature.getWidgetProps().getLockedContents());
        sig.getWidgetProps().setNoRotate(this.signature.getWidgetProps().getNoRotate());
        sig.getWidgetProps().setNoView(this.signature.getWidgetProps().getNoView());
        sig.getWidgetProps().setNoZoom(this.signature.getWidgetProps().getNoZoom());
        sig.getWidgetProps().setPrint(this.signature.getWidgetProps().getPrint());
        sig.getWidgetProps().setReadOnly(this.signature.getWidgetProps().getReadOnly());
        sig.getWidgetProps().setToggleNoView(this.signature.getWidgetProps().getToggleNoView());
        sig.getWidgetProps().setShowTimestamp(this.signature.getWidgetProps().getShowTimestamp());
        sig.getWidgetProps().setSignerInfo(this.signature.getWidgetProps().getSignerInfo());
        // With negativeSigning, negative offsets are measured from the far edge of the first page
        if ((this.signature.getWidgetProps().getOffsetX() >= 0) || (!negativeSigning))
            sig.getWidgetProps().setOffsetX(this.signature.getWidgetProps().getOffsetX());
        else if (doc.getPageInfoCount() > 0)
            sig.getWidgetProps().setOffsetX(doc.getPageInfo(0).getWidth() + this.signature.getWidgetProps().getOffsetX());
        else
            sig.getWidgetProps().setOffsetX(-(this.signature.getWidgetProps().getOffsetX()));
        // Worked Y case: with negativeSigning, offsetY -100 on a first page 792 high gives 692;
        // with no page info it becomes 100; a non-negative value, or negativeSigning off, is
        // copied as is.
        if ((this.signature.getWidgetProps().getOffsetY() >= 0) || (!negativeSigning))
            sig.getWidgetProps().setOffsetY(this.signature.getWidgetProps().getOffsetY());
        else if (doc.getPageInfoCount() > 0)
            sig.getWidgetProps().setOffsetY(doc.getPageInfo(0).getHeight() + this.signature.getWidgetProps().getOffsetY());
        else
            sig.getWidgetProps().setOffsetY(-(this.signature.getWidgetProps().getOffsetY()));
        // The test uses the stored offsets, not the adjusted ones, so a negative offset alone does
        // not turn auto position off, while any positive offset or a non-default anchor does.
        if (((this.signature.getWidgetProps().getOffsetX() > 0) || (this.signature.getWidgetProps().getOffsetY() > 0)) || (options.anchor != TSBPDFWidgetPositionAnchor.ppaDefault))
            sig.getWidgetProps().setAutoPos(false);
        // Any positive stored width or height turns off auto size, so an explicit size is not
        // recomputed; 0 by 0 keeps the copied auto-size flag.
        if ((this.signature.getWidgetProps().getWidth() > 0) || (this.signature.getWidgetProps().getHeight() > 0))
            sig.getWidgetProps().setAutoSize(false);
        sig.getWidgetProps().setTitleFontSize(this.signature.getWidgetProps().getTitleFontSize());
        sig.getWidgetProps().setTimestampFontSize(this.signature.getWidgetProps().getTimestampFontSize());
        sig.getWidgetProps().setSectionTitleFontSize(this.signature.getWidgetProps().getSectionTitleFontSize());
        sig.getWidgetProps().setSectionTextFontSize(this.signature.getWidgetProps().getSectionTextFontSize());
        // Auto font size stays as copied only when all four sizes are at or below 1e-5; for
        // example a title size of 12 turns it off.
        if (((sig.getWidgetProps().getTitleFontSize() <= 1.00000E-05) && (sig.getWidgetProps().getTimestampFontSize() <= 1.00000E-05)) && (sig.getWidgetProps().getSectionTitleFontSize() <= 1.00000E-05) && (sig.getWidgetProps().getSectionTextFontSize() <= 1.00000E-05))
            ;
        else
            sig.getWidgetProps().setAutoFontSize(false);
        sig.getWidgetProps().getBackground().setData(SBBufferUtils.cloneArray(this.signature.getWidgetProps().getBackground().getData()));
        sig.getWidgetProps().getBackground().setWidth(this.signature.getWidgetProps().getBackground().getWidth());
        sig.getWidgetProps().getBackground().setHeight(this.signature.getWidgetProps().getBackground().getHeight());
        sig.getWidgetProps().getBackground().setImageType(this.signature.getWidgetProps().getBackground().getImageType());
        sig.getWidgetProps().getBackground().setColorSpaceType(this.signature.getWidgetProps().getBackground().getColorSpaceType());
        sig.getWidgetProps().getBackground().setBitsPerComponent(this.signature.getWidgetProps().getBackground().getBitsPerComponent());
        sig.getWidgetProps().getBackground().setInterpolate(this.signature.getWidgetProps().getBackground().getInterpolate());
        sig.getWidgetProps().setBackgroundStyle(this.signature.getWidgetProps().getBackgroundStyle());
        sig.getWidgetProps().setStretchX(this.signature.getWidgetProps().getStretchX());
        sig.getWidgetProps().setStretchY(this.signature.getWidgetProps().getStretchY());
        sig.getWidgetProps().setRotate(this.signature.getWidgetProps().getRotate());
        sig.getWidgetProps().setSignerCaption(this.signature.getWidgetProps().getSignerCaption());
        sig.getWidgetProps().setAlgorithmCaption(this.signature.getWidgetProps().getAlgorithmCaption());
        sig.getWidgetProps().setDateCaptionFormat(this.signature.getWidgetProps().getDateCaptionFormat());
        sig.getWidgetProps().setCustomAppearance(SBBufferUtils.cloneArray(this.signature.getWidgetProps().getCustomAppearance()));
        sig.getWidgetProps().setHideDefaultText(this.signature.getWidgetProps().getHideDefaultText());
        sig.getWidgetProps().setCompressWidgetData(this.signature.getWidgetProps().getCompressWidgetData());
        sig.getWidgetProps().setCustomBackgroundContentStream(this.signature.getWidgetProps().getCustomBackgroundContentStream());
        sig.getWidgetProps().setShowVisualStatus(this.signature.getWidgetProps().getShowVisualStatus());
        sig.getWidgetProps().setCustomVisualStatusMatrix(this.signature.getWidgetProps().getCustomVisualStatusMatrix());
        sig.getWidgetProps().setIgnoreExistingAppearance(this.signature.getWidgetProps().getIgnoreExistingAppearance());
        sig.getWidgetProps().setBackgroundPosition(this.signature.getWidgetProps().getBackgroundPosition());
        sig.getWidgetProps().setBackgroundOffsetX(this.signature.getWidgetProps().getBackgroundOffsetX());
        sig.getWidgetProps().setBackgroundOffsetY(this.signature.getWidgetProps().getBackgroundOffsetY());
        sig.getWidgetProps().setPositionAnchor(this.signature.getWidgetProps().getPositionAnchor());
        sig.getWidgetProps().setAutoRotate(this.signature.getWidgetProps().getAutoRotate());
        sig.getWidgetProps().setUseLegacyVisualStyle(this.signature.getWidgetProps().getUseLegacyVisualStyle());
        sig.getWidgetProps().getCustomText().assign(this.signature.getWidgetProps().getCustomText());
        // The mask image is copied only when it has data; with none, the target's mask is left as
        // it was.
        byte[] maskData = this.signature.getWidgetProps().getBackground().getMaskImage().getData();
        if (((maskData != null ? maskData.length : 0) > 0))
        {
            sig.getWidgetProps().getBackground().getMaskImage().setData(SBBufferUtils.cloneArray(this.signature.getWidgetProps().getBackground().getMaskImage().getData()));
            sig.getWidgetProps().getBackground().getMaskImage().setWidth(this.signature.getWidgetProps().getBackground().getMaskImage().getWidth());
            sig.getWidgetProps().getBackground().getMaskImage().setHeight(this.signature.getWidgetProps().getBackground().getMaskImage().getHeight());
            sig.getWidgetProps().getBackground().getMaskImage().setImageType(this.signature.getWidgetProps().getBackground().getMaskImage().getImageType());
            sig.getWidgetProps().getBackground().getMaskImage().setColorSpaceType(this.signature.getWidgetProps().getBackground().getMaskImage().getColorSpaceType());
            sig.getWidgetProps().getBackground().getMaskImage().setBitsPerComponent(this.signature.getWidgetProps().getBackground().getMaskImage().getBitsPerComponent());
            sig.getWidgetProps().getBackground().getMaskImage().setInterpolate(this.signature.getWidgetProps().getBackground().getMaskImage().getInterpolate());
        }
        // Page placement and the font apply only when options is given.
        if (options != null)
        {
            // "all" or "*" in any case marks every page slot and turns on show-on-all-pages.
            if (SBStrUtils.stringEqualsIgnoreCase(options.label, "all") || SBStrUtils.stringEqualsIgnoreCase(options.label, "*"))
            {
                for (int pageIndex = 0, count = sig.getWidgetProps().getPagesToPlaceOnCount(); pageIndex < count; pageIndex++)
                {
                    sig.getWidgetProps().setPagesToPlaceOn(pageIndex, true);
                }

                sig.getWidgetProps().setShowOnAllPages(true);
            }
            else
            {
                // Lowercasing first lets "First" and "LAST" match; for 5 page slots "first-last"
                // becomes "0-4" before parseIntRanges reads it.
                String s = SBStrUtils.stringToLower(options.label);
                s = SBStrUtils.stringReplace(s, "first", "0");
                // With no page slots "last" becomes "-1", and the range check below then drops
                // that index.
                s = SBStrUtils.stringReplace(s, "last", SBStrUtils.intToStr(sig.getWidgetProps().getPagesToPlaceOnCount() - 1));
                int[] intRanges = app.signing.CoreUtils.parseIntRanges(s);
                // A label that yields no indices skips the reset and turns off show-on-all-pages.
                if (((intRanges != null ? intRanges.length : 0) > 0))
                {
                    for (int pageIndex = 0, count = sig.getWidgetProps().getPagesToPlaceOnCount(); pageIndex < count; pageIndex++)
                    {
                        // All slots are cleared first, so only the indices listed in the label
                        // stay marked.
                        sig.getWidgetProps().setPagesToPlaceOn(pageIndex, false);
                    }

                    boolean done = false;
                    for (int rangeIndex = 0, count = (intRanges != null ? intRanges.length : 0); rangeIndex < count; rangeIndex++)
                    {
                        // Indices below 0 or at or past the slot count are ignored; with 5 slots,
                        // 7 sets nothing.
                        if (intRanges[rangeIndex] >= 0 && intRanges[rangeIndex] < sig.getWidgetProps().getPagesToPlaceOnCount())
                        {
                            sig.getWidgetProps().setPagesToPlaceOn(intRanges[rangeIndex], true);
                            done = true;
                        }
                    }

                    // When no index was in range, show-on-all-pages is turned off, and every slot
                    // stays cleared.
                    if (!done)
                        sig.getWidgetProps().setShowOnAllPages(false);
                }
                else
                {
                    sig.getWidgetProps().setShowOnAllPages(false);
                }
            }

            // A non-empty notes value is used as the base font name of a simple font added to the
            // widget, and encoding auto-adjust is turned on with it.
            if (!app.signing.CoreUtils.isNullOrEmpty(options.notes))
            {
                sig.getWidgetProps().setAutoAdjustEncoding(true);
                TElPDFCustomFont simpleFont = (TElPDFCustomFont)(new TElPDFSimpleFont());
                simpleFont.setBaseFont(options.notes);
                sig.getWidgetProps().addFont(simpleFont);
            }
        }
    }

    public void setEmptyField(boolean value)
    {
        this.signature.setEmptyField(value);
    }

    public void setCustomData(byte[] value)
    {
        // The stored custom data comes from cloneArray, not the caller's array itself.
        this.signature.setCustomData(SBBufferUtils.cloneArray(value));
    }

    @Override
    public app.signing.Item newInstance()
    {
        // Gives the base class a blank instance with the constructor defaults, which copyFrom can
        // then fill.
        return (app.signing.Item)new app.signing.PdfSignatureSettings();
    }

    /**
     * Keeps only bits 1 and 2 of the value; for example 7 is stored as 3 and 4 as 0.
     */
    public void setAllowedChanges(int value)
    {
        int flg;
        flg = 0;
        if ((value & 1) != 0)
            flg = flg | 1;
        if ((value & 2) != 0)
            flg = flg | 2;
        this.signature.setAllowedChanges((short)flg);
    }

    public void setLocation(String value)
    {
        this.signature.setLocation(value);
    }

    public void setDocTimestamp(boolean value)
    {
        this.docTimestamp = value;
    }

    public String getLocation()
    {
        return this.signature.getLocation();
    }

    public void setWidgetHeight(int value)
    {
        this.signature.getWidgetProps().setHeight(value);
    }

    public void setReason(String value)
    {
        this.signature.setReason(value);
    }

    public String getReason()
    {
        return this.signature.getReason();
    }

    public void setWidgetWidth(int value)
    {
        this.signature.getWidgetProps().setWidth(value);
    }

    public void setSignerName(String value)
    {
        this.signerName = value;
    }

    public String getSignerName()
    {
        return this.signerName;
    }

    public void setWidgetOffsetX(int value)
    {
        this.signature.getWidgetProps().setOffsetX(value);
    }

    public void setSignatureName(String value)
    {
        this.signature.setSignatureName(value);
    }

    public String getSignatureName()
    {
        return this.signature.getSignatureName();
    }

    public void setWidgetOffsetY(int value)
    {
        this.signature.getWidgetProps().setOffsetY(value);
    }

    public void setContactInfo(String value)
    {
        this.signature.setContactInfo(value);
    }

    public String getFullSignatureName()
    {
        return this.signature.getFullSignatureName();
    }

    /**
     * Null or empty text stores empty bytes, which means no policy; other text is parsed as an
     * OID.
     */
    public void setPolicyId(String value)
    {
        try
        {
            if (((value != null ? value.length() : 0) == 0))
                this.policyId = app.signing.CoreUtils.emptyBytes();
            else
                this.policyId = SBStrUtils.strToOID(value);
        }
        catch (Throwable ex)
        {
            // Any failure while parsing is reported through throwIntError with this code and
            // message, and policyId keeps its previous value.
            app.signing.CoreUtils.throwIntError(1048580, "Invalid PolicyID value");
        }
    }

    public int getSignatureLevel()
    {
        return this.signatureLevel;
    }

    public void setPolicyName(String value)
    {
        this.policyName = value;
    }

    public String getContactInfo()
    {
        return this.signature.getContactInfo();
    }

    /**
     * Text that hexToBytes cannot parse leaves an empty digest instead of raising an error.
     */
    public void setDigestValue(String value)
    {
        try
        {
            this.digestValue = app.signing.CoreUtils.hexToBytes(value);
        }
        catch (Throwable ex)
        {
            this.digestValue = app.signing.CoreUtils.emptyBytes();
        }
    }

    public int getAllowedChanges()
    {
        return this.signature.getAllowedChanges();
    }

    /**
     * Writes the wrapped signature's signing time, not the signingDate field, so
     * getSigningTimeText shows the change and getSigningDate does not.
     */
    public void setSigningDate(String value)
    {
        this.signature.setSigningTime(app.signing.CoreUtils.parseDate(value));
    }

    public void setDigestAlgorithm(String value)
    {
        this.digestAlgorithm = app.signing.CoreUtils.isNullOrEmpty(value) ? "SHA256" : value;
    }

    public boolean isEmptyField()
    {
        return this.signature.getEmptyField();
    }

    public byte[] getCustomData()
    {
        return this.signature.getCustomData();
    }

    public boolean isDocTimestamp()
    {
        return this.docTimestamp;
    }

    /**
     * Empty bytes give an empty string; otherwise the bytes are turned back into dotted OID text.
     */
    public String getPolicyId()
    {
        return (((this.policyId != null ? this.policyId.length : 0) > 0)) ? SBStrUtils.oidToStr(this.policyId) : "";
    }

    public String getPolicyName()
    {
        return this.policyName;
    }

    public String getDigestValue()
    {
        // A null digest is passed with length 0, so the hex text for it comes from bytesToHex with
        // a zero length.
        return app.signing.CoreUtils.bytesToHex(this.digestValue, 0, this.digestValue != null ? this.digestValue.length : 0);
    }

    public byte[] getCustomBytes()
    {
        return this.customBytes;
    }

    public int getCoverageEnd()
    {
        return this.coverageEnd;
    }

    public String getDisplayName()
    {
        return this.displayName;
    }

    /**
     * Formats the wrapped signature's time; getSigningDate below formats the separate signingDate
     * field.
     */
    public String getSigningTimeText()
    {
        return app.signing.CoreUtils.dateToString(this.signature.getSigningTime());
    }

    public String getSigningDate()
    {
        return app.signing.CoreUtils.dateToString(this.signingDate);
    }

    public boolean isValidated()
    {
        return this.validated;
    }

    public String getDigestAlgorithm()
    {
        return this.digestAlgorithm;
    }

    /**
     * Returns the status after HashAlgorithms.sameCode, not the raw chainStatus field.
     */
    public int getChainStatusCode()
    {
        return app.signing.HashAlgorithms.sameCode(this.chainStatus);
    }

    public int getValidityCode()
    {
        // Returns the validity mapped to an int by HashAlgorithms.certValidityCode.
        return app.signing.HashAlgorithms.certValidityCode(this.validity);
    }

    public int getSignatureValidationResult()
    {
        // Starts at 1 from the constructor and changes only through copyFrom or a direct field
        // write.
        return this.signatureValidationResult;
    }

}
