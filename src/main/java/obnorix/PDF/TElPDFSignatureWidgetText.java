/*
 * Describes one piece of text for a signature widget: the string, extra custom data, the font
 * resource name used to draw it, separate horizontal and vertical font sizes, and its X, Y
 * position. Each property has a plain getter and setter with no checks. The constructor starts
 * with empty strings, font resource T1_0 and zero numbers, and Destroy releases the three strings.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFSignatureWidgetText extends TObject
{
    String FText;
    String FCustomData;
    String FFontResourceName;
    /**
     * Zero sizes and coordinates are the starting state; the setters accept any double, including
     * negative values.
     */
    double FFontSizeX;
    double FFontSizeY;
    double FX;
    double FY;
    public TElPDFSignatureWidgetText()
    {
        super();
        FText = SBStrUtils.EmptyString;
        FCustomData = SBStrUtils.EmptyString;
        FFontResourceName = "T1_0";
        FFontSizeX = 0.0;
        FFontSizeY = 0.0;
        FX = 0.0;
        FY = 0.0;
    }
    @Override
    public void Destroy()
    {
        String[] TempObj0 = new String[1];
        system.fpc_initialize_array_unicodestring(TempObj0,0);
        TempObj0[0] = FText;
        SBUtils.releaseString(TempObj0 );
        FText = TempObj0[0];
        TempObj0[0] = FCustomData;
        SBUtils.releaseString(TempObj0 );
        FCustomData = TempObj0[0];
        TempObj0[0] = FFontResourceName;
        SBUtils.releaseString(TempObj0 );
        FFontResourceName = TempObj0[0];
        super.Destroy();
    }
    static
    {
        TElPDFSignatureWidgetText.fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }
    public String getCustomData()
    {
        return FCustomData;
    }
    public String getFontResourceName()
    {
        return FFontResourceName;
    }
    public double getFontSizeX()
    {
        return FFontSizeX;
    }
    public double getFontSizeY()
    {
        return FFontSizeY;
    }
    public String getText()
    {
        return FText;
    }
    public double getX()
    {
        return FX;
    }
    public double getY()
    {
        return FY;
    }
    public void setCustomData(String AValue)
    {
        FCustomData = AValue;
    }
    public void setFontResourceName(String AValue)
    {
        FFontResourceName = AValue;
    }
    public void setFontSizeX(double AValue)
    {
        FFontSizeX = AValue;
    }
    public void setFontSizeY(double AValue)
    {
        FFontSizeY = AValue;
    }
    public void setText(String AValue)
    {
        FText = AValue;
    }
    public void setX(double AValue)
    {
        FX = AValue;
    }
    public void setY(double AValue)
    {
        FY = AValue;
    }
}
