/*
 * Represents a PDF number whose value is kept only as text bytes in FData. Reads parse that text
 * and writes format a new text and ask the parent to refresh. fIsInt checks whether the text is a
 * plain integer. createCopy uses that check to copy through setIntValue or setRealValue, so an
 * integer is not rewritten in "%f" form.
 */
package obnorix.PDF;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFReal extends TElPDFObject  
{
    protected final double rReal()
    {
        double result = 0;
        String tmpStr = "";
        int code = 0;
        // The stored bytes are turned into a string and parsed as a real on every read; no parsed
        // value is cached.
        tmpStr = SBUtils.stringOfBytes(FData);
        int[] refArr_0 = new int[1];
        result = system.fpc_val_real_unicodestr(tmpStr, refArr_0);
        code = refArr_0[0];
        return result;
    }

    protected final void wReal(double Value)
    {
        // Real values are written in "%f" form, and the parent is refreshed only when one is set.
        FData = SBUtils.bytesOfString(SBStrUtils.format("%f", new Object[]{new Double(Value)}));
        if (FParent != null)
        {
            FParent.refresh();
        }

    }

    @Override
    public void setData(byte[] Value)
    {
        String tmpStr = "";
        int code = 0;
        super.setData(Value);
        tmpStr = SBUtils.stringOfBytes(Value);
        int[] refArr_0 = new int[1];
        system.fpc_val_real_unicodestr(tmpStr, refArr_0);
        code = refArr_0[0];
        // The new bytes are stored whatever they contain. ftypeerr is set only when they fail to
        // parse as a real, so "12.5" clears it and "abc" sets it.
        if (code == 0)
        {
            ftypeerr = false;
        }
        else
        {
            ftypeerr = true;
        }

    }

    protected final long e2i()
    {
        long result = 0;
        // The text is parsed as a real and passed to correctRound, so even an integer text such as
        // "42" goes through a double.
        result = (SBPDFCore.correctRound(this.getRealValue()));
        return result;
    }

    protected final void i2e(long Value)
    {
        // Integers are written as plain decimal text with no fraction part.
        FData = SBUtils.bytesOfString(SBStrUtils.intToStr(Value));
        if (FParent != null)
        {
            FParent.refresh();
        }

    }

    protected final boolean fIsInt()
    {
        boolean result = false;
        int index = 0;
        int digits = 0;
        boolean sign = false;
        result = false;
        index = 0;
        sign = false;
        // Whitespace and one sign may come before the digits, in any order. A second sign returns
        // false, so "+-1" is rejected.
        while ((FData == null ? 0 : FData.length) > index)
        {
            if (SBPDFCore.cndSps(FData[index]))             
            {
                index++;
            }
            else
                {
                if ((int)FData[index] == (int) '+' || (int)FData[index] == (int) '-')                 
                {
                    if (sign)                     
                    {
                        return result;
                    }
                    sign = true;
                    index++;
                }
                else
                    {
                    break;
                }

            }

        }

        digits = 0;
        while ((FData == null ? 0 : FData.length) > index && SBPDFCore.isdigit(FData[index]))             
        {
            digits++;
            index++;
        }

        while ((FData == null ? 0 : FData.length) > index && SBPDFCore.cndSps(FData[index]))             
        {
            index++;
        }

        // Anything left after the trailing whitespace, such as the ".0" in "4.0", means the text
        // is not an integer.
        if ((FData == null ? 0 : FData.length) > index)             
        {
            return result;
        }

        // Between 1 and 20 digits are accepted. An empty or all-whitespace text has zero digits
        // and gives false; " -42 " gives true.
        if (digits > 0 && digits <= 20)
        {
            // For exactly ten digits the whole text is parsed again with fpc_val_sint_unicodestr
            // and rejected if that reports a non-zero code.
            if (digits == 10)
            {
                try
                {
                    String tmp = "";
                    tmp = SBUtils.stringOfBytes(FData);
                    int[] refArr_0 = new int[1];
                    system.fpc_val_sint_unicodestr(4, tmp, refArr_0);
                    if (refArr_0[0] != 0)                 
                    {
                        return result;
                    }
                }
                catch (Exception E)
                {
                    if (SBBaseClasses.defaultExceptionHandler(E, ""))
                    {
                        throw E;
                    }
                    return result;
                }

            }

            result = true;
        }

        return result;
    }

    @Override
    public TElPDFObject createCopy()
    {
        TElPDFObject result = null;
        result = new TElPDFReal(FFile);
        copyBaseProps(result);
        // The value is copied through a setter, so the copy's text is re-formatted rather than
        // copied byte for byte.
        if (!fIsInt())         
        {
            ((TElPDFReal)(result)).setRealValue(this.getRealValue());
        }
        else
        {
            ((TElPDFReal)(result)).setIntValue(this.getIntValue());
        }

        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }
    
    // Properties

    public final boolean getIsInt()
    {
        return fIsInt();
    }

    public final long getIntValue()
    {
        return e2i();
    }

    public final double getRealValue()
    {
        return rReal();
    }

    //Public properties of TElPDFReal object
    public final void setIntValue(long Value)
    {
        i2e(Value);
    }

    public final void setRealValue(double Value)
    {
        wReal(Value);
    }

    //Public methods and constuctors of TElPDFReal object
    public TElPDFReal(TElPDFFile AFile)
    {
        super(AFile);
    }

    public TElPDFReal()
    {
        super();
    }
}
