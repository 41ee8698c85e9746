/*
 * Holds an XPath number as decimal digit strings: an integer part, fractional digits, a negative
 * flag and a NaN flag, and a new instance starts as NaN. getReal and getInteger rebuild numeric
 * values from these strings, and setReal splits a double's plain decimal text back into them.
 */
package obnorix.XML;

import java.math.BigDecimal;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElNumber extends TObject
{
	String m_sInt;
	String m_sFraction;
	boolean m_bIsNaN;
	boolean m_bIsNegatif;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElNumber()
	{
		m_sInt = SBXMLDefs.EmptyXMLString;
		m_sFraction = SBXMLDefs.EmptyXMLString;
		m_bIsNaN = true;
		m_bIsNegatif = false;
	}

	public void Destroy()
	{
		String [] tempString;
		tempString = new String [1];
		system.fpc_initialize_array_unicodestring(tempString, 0);
		tempString[0] = m_sInt;
		SBUtils.releaseString(tempString);
		m_sInt = tempString[0];
		String [] tempString2;
		tempString2 = new String [1];
		system.fpc_initialize_array_unicodestring(tempString2, 0);
		tempString2[0] = m_sFraction;
		SBUtils.releaseString(tempString2);
		m_sFraction = tempString2[0];
		super.Destroy();
	}

	public final boolean isInteger()
	{
		// The number counts as an integer when it has no fraction or the fraction is exactly "0".
		return SBXMLPath.elLength(m_sFraction) == 0 || system.fpc_unicodestr_compare_equal(m_sFraction, "0") == 0;
	}

	public final boolean isNaN()
	{
		return m_bIsNaN;
	}

	public final int getInteger()
	{
		int Result;
		if (SBXMLPath.elLength(m_sInt) > 0)
		{
			// The fraction is ignored, so the value is truncated toward zero: -2.7 gives -2.
			Result = SBStrUtils.strToInt(m_sInt);
			if (m_bIsNegatif)
			{
				Result = -Result;
			}
		}
		else
		{
			Result = 0;
		}
		return Result;
	}

	public final double getReal()
	{
		double Result;
		int i;
		if (SBXMLPath.elLength(m_sFraction) > 0)
		{
			// The fraction digits are parsed as a whole number and divided by 10 once per digit,
			// which keeps leading zeros: "05" becomes 5 / 100 = 0.05.
			Result = Double.parseDouble(m_sFraction);
			i = SBXMLPath.elLength(m_sFraction) - 1;
			if (i >= 0)
			{
				i = -1;
				do
				{
					i++;
					Result /= 10;
				}
				while (!(i >= SBXMLPath.elLength(m_sFraction) - 1));
			}
		}
		else
		{
			Result = 0;
		}
		if (SBXMLPath.elLength(m_sInt) > 0)
		{
			Result += Double.parseDouble(m_sInt);
		}
		if (m_bIsNegatif)
		{
			Result = -Result;
		}
		return Result;
	}

	public final void setReal(double value)
	{
		long iPos;
		if (0 <= value)
		{
			m_bIsNegatif = false;
		}
		else
		{
			m_bIsNegatif = true;
		}
		if (m_bIsNegatif)
		{
			// The sign is held in m_bIsNegatif, so the digit strings always describe the absolute
			// value.
			value = value * -1;
		}
		// toPlainString avoids exponent notation; for example 2.5 becomes "2.5", which the lines
		// below split into m_sInt "2" and m_sFraction "5".
		m_sInt = Double.isNaN(value) || Double.isInfinite(value) ? Double.toString(value) : BigDecimal.valueOf(value).toPlainString();
		iPos = SBXMLPath.xElPos(".", m_sInt);
		if (iPos < 1)
		{
			// A comma is also accepted as the decimal separator.
			iPos = SBXMLPath.xElPos(",", m_sInt);
		}
		if (iPos < 1)
		{
			m_sFraction = "";
		}
		else
		{
			m_sFraction = SBXMLPath.xElCopy(m_sInt, (int)(iPos + 1), (int)(SBXMLPath.elLength(m_sInt) - iPos));
			m_sInt = SBXMLPath.xElCopy(m_sInt, 1, (int)(iPos - 1));
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
