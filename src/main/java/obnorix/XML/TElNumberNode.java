/*
 * Represents an XPath numeric literal as a node of type 19. createNode accepts only digits with at
 * most one '.', and returns null for anything else. getResNumber hands out a fresh copy of the
 * stored TElNumber, so the caller can free it without touching the node's own value.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public class TElNumberNode extends TElXPathNode
{
	TElNumber Number;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElNumberNode()
	{
	}

	public TElNumberNode(TElXPath path)
	{
		super(path);
		m_iNodeType = 19;
		Number = new TElNumber();
	}

	public void Destroy()
	{
		Object [] tempObject;
		tempObject = new Object [] {Number};
		SBUtils.freeAndNil(tempObject);
		Number = (TElNumber)(tempObject[0]);
		super.Destroy();
	}

	public static TElXPathNode createNode(String sText, TElXPath path)
	{
		TElXPathNode Result;
		int i;
		String sTmp;
		String sNumF;
		String sNumI;
		boolean bDot;
		TElNumberNode node;
		if (SBXMLPath.elLength(sText) != 0)
		{
			bDot = false;
			sNumI = "";
			sNumF = "";
			sTmp = "";
			i = 0;
			// Digits collect in sNumF. At the dot, the digits gathered so far move to sTmp and
			// sNumF restarts, so sTmp ends up with the integer digits and sNumF with the fraction
			// digits.
			while (SBXMLPath.elLength(sText) > i)
			{
				if (sText.charAt(i) == '.')
				{
					// A second dot rejects the text, as does any character that is not a digit.
					if (bDot != false)
					{
						Result = null;
						return Result;
					}
					bDot = true;
					sTmp = sNumF;
					sNumF = "";
				}
				else
				{
					if (isDigit(sText.charAt(i)) != false)
					{
						String [] tempString_sNumF;
						tempString_sNumF = new String [1];
						system.fpc_initialize_array_unicodestring(tempString_sNumF, 0);
						tempString_sNumF[0] = sNumF;
						system.fpc_unicodestr_concat(tempString_sNumF, sNumF, system.fpc_uchar_to_unicodestr(sText.charAt(i)));
						sNumF = tempString_sNumF[0];
					}
					else
					{
						Result = null;
						return Result;
					}
				}
				i++;
			}
		}
		else
		{
			Result = null;
			return Result;
		}
		// A trailing dot such as "5." has no fraction digits and is rejected. A leading dot such
		// as ".5" is accepted with an empty integer part, which getReal reads as 0.5.
		if (!(bDot != false && SBXMLPath.elLength(sNumF) == 0))
		{
			if (bDot != false)
			{
				// The two strings are swapped into their final roles: for "3.25", sNumF becomes
				// "3" and sNumI becomes "25". Without a dot, sNumF keeps all the digits and sNumI
				// stays empty.
				sNumI = sNumF;
				sNumF = sTmp;
			}
			node = new TElNumberNode(path);
			node.Number.m_sInt = sNumF;
			node.Number.m_sFraction = sNumI;
			// The parsed literal is never negative, because this parser accepts no '-' sign.
			node.Number.m_bIsNaN = false;
			{
				String [] tempDeref_sNumF;
				tempDeref_sNumF = new String [1];
				system.fpc_initialize_array_unicodestring(tempDeref_sNumF, 0);
				tempDeref_sNumF[0] = sNumF;
				SBUtils.releaseString(tempDeref_sNumF);
				sNumF = tempDeref_sNumF[0];
			}
			{
				String [] tempDeref_sNumI;
				tempDeref_sNumI = new String [1];
				system.fpc_initialize_array_unicodestring(tempDeref_sNumI, 0);
				tempDeref_sNumI[0] = sNumI;
				SBUtils.releaseString(tempDeref_sNumI);
				sNumI = tempDeref_sNumI[0];
			}
			Result = (TElXPathNode)(node);
			return Result;
		}
		Result = null;
		return Result;
	}

	public final TElNumber getResNumber()
	{
		TElNumber Result;
		Result = new TElNumber();
		Result.m_sInt = Number.m_sInt;
		Result.m_sFraction = Number.m_sFraction;
		Result.m_bIsNaN = Number.m_bIsNaN;
		Result.m_bIsNegatif = Number.m_bIsNegatif;
		return Result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
