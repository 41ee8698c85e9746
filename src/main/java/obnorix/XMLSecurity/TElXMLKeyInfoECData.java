/*
 * Converts an elliptic-curve public key, held in a TElECKeyMaterial, to and from the KeyValue
 * element of XML signature KeyInfo. loadFromXML accepts either an ECKeyValue element in the
 * xmldsig11 namespace or an ECDSAKeyValue element in the xmldsig-more namespace. It records which
 * form it found, and whether the curve came as a name or as explicit parameters, in the format and
 * flag fields. saveToXML reads those same fields to pick the output form, so a load followed by a
 * save keeps the input's layout. readFieldElemType and addFieldElemType handle the typed
 * Value-attribute elements of the xmldsig-more form, and the create methods build instances
 * through proc-var dispatch.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TSBInteger;
import obnorix.XML.EElXMLError;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Stores the key in the owned FECKeyMaterial and keeps the format and flag fields beside it. Those
 * fields are written by loadFromXML and by the setters, and saveToXML reads them back, so they act
 * as the state shared between the read and write paths.
 */
public class TElXMLKeyInfoECData extends TElXMLKeyInfoAsymmetricData
{
	/**
	 * Owned key material that loadFromXML clears and refills, that saveToXML reads, and that
	 * Destroy frees. Callers reach the same instance through getECKeyMaterial.
	 */
	protected TElECKeyMaterial FECKeyMaterial;
	/**
	 * Selects the save layout: the value 1 writes dsig11 ECKeyValue, and any other value writes
	 * ecdsa ECDSAKeyValue. loadFromXML sets it to 1 or 0 according to the element it found.
	 */
	protected short FKeyValueFormat;

	/**
	 * Only addFieldElemType reads this field. The value 0 writes decimal values typed
	 * PrimeFieldElemType, the value 1 writes binaryToString output typed CharTwoFieldElemType, and
	 * any other value throws 725766 when a field element is written.
	 */
	protected short FPrimeNumberType;

	/**
	 * Whether the ECDSAKeyValue form writes a DomainParameters element at all. The ECKeyValue save
	 * path never consults it.
	 */
	protected boolean FIncludeDomainParameters;

	/**
	 * Forces explicit curve parameters on save even when a curve OID is set. When the OID is
	 * empty, explicit parameters are written regardless of this flag.
	 */
	protected boolean FUseExplicitParameters;
	/**
	 * Prefix that saveToXML passes to addPrefixes for the xmldsig11 namespace on the ECKeyValue
	 * element.
	 */
	protected String FDSIG11Prefix;
	protected String FECDSAPrefix;

	/**
	 * The defaults select the ECKeyValue layout, decimal prime-typed field elements, and
	 * named-curve domain parameters whenever a curve OID is present.
	 */
	public TElXMLKeyInfoECData(boolean IsEncrypted)
	{
		super(IsEncrypted);
		FECKeyMaterial = new TElECKeyMaterial();
		FKeyValueFormat = (short)1;
		FPrimeNumberType = (short)0;
		FIncludeDomainParameters = true;
		FUseExplicitParameters = false;
		FDSIG11Prefix = "dsig11";
		FECDSAPrefix = "ecdsa";
	}

	/**
	 * Same defaults as the one-argument constructor, but the crypto provider manager and provider
	 * are passed both to the base class and to the new key material.
	 */
	public TElXMLKeyInfoECData(boolean IsEncrypted, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
	{
		super(IsEncrypted, aManager, aProvider);
		FECKeyMaterial = new TElECKeyMaterial(aManager, aProvider);
		FKeyValueFormat = (short)1;
		FPrimeNumberType = (short)0;
		FIncludeDomainParameters = true;
		FUseExplicitParameters = false;
		FDSIG11Prefix = "dsig11";
		FECDSAPrefix = "ecdsa";
	}

	/**
	 * Frees the owned key material and releases both prefix strings before the base class tears
	 * down. After this call getECKeyMaterial returns null.
	 */
	@Override
	public void Destroy()
	{
		{Object[] o = {FECKeyMaterial}; SBUtils.freeAndNil(o); FECKeyMaterial = (TElECKeyMaterial)o[0]; };
		{String[] o = {FDSIG11Prefix}; SBUtils.releaseString(o); FDSIG11Prefix = o[0]; };
		{String[] o = {FECDSAPrefix}; SBUtils.releaseString(o); FECDSAPrefix = o[0]; };
		super.Destroy();
	}

	/**
	 * Finds the ecdsa-namespace child aElemName under aOwner and decodes its Value attribute, with
	 * the decoder chosen by the child's xsi type. It returns an empty array when the child is
	 * absent, and callers treat a zero length as "leave the field unset". aCtx is accepted but
	 * never read here.
	 */
	public static final byte[] readFieldElemType(ReadContext aCtx, TElXMLDOMElement aOwner, String aElemName)
	{
		byte[] result = SBUtils.emptyArray();
		String lType = "";
		String lVal = "";
		// The lookup uses the fixed xmldsig-more namespace and the prefix "ecdsa", independent of
		// FECDSAPrefix.
		TElXMLDOMElement lNode = SBXMLUtils.findChildElement(aOwner, aElemName, "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
		if (lNode != null)
		{
			lType = lNode.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
			lVal = SBStrUtils.stringTrim(lNode.getAttribStrings("Value"));
			// The comparison helper returns 0 on a match, so the outer test means "not
			// PrimeFieldElemType". A prime type decodes as a big integer with flag false,
			// CharTwoFieldElemType decodes as hex, and any other or missing type falls through to
			// the big-integer decoder with flag true.
			if (system.fpc_unicodestr_compare_equal(lType, "ecdsa:PrimeFieldElemType") != 0)
			{
				if (system.fpc_unicodestr_compare_equal(lType, "ecdsa:CharTwoFieldElemType") != 0)
					result = SBXMLUtils.convertBigIntToBinary(lVal, true);
				else
					result = SBXMLUtils.convertHexToBinary(lVal);
			}
			else
				result = SBXMLUtils.convertBigIntToBinary(lVal, false);
			{String[] o = {lType}; SBUtils.releaseString(o); lType = o[0]; };
			{String[] o = {lVal}; SBUtils.releaseString(o); lVal = o[0]; };
		}
		// The result is the empty array when the element is missing. It can also be whatever the
		// chosen decoder returned for an empty or trimmed-away Value attribute.
		return result;
	}

	/**
	 * Parses a ds:KeyValue element into FECKeyMaterial and sets the format and flag fields to
	 * match what was found. The dsig11 ECKeyValue child is tried before the ecdsa ECDSAKeyValue
	 * child. Failures throw EElXMLError with codes 725003, 725009 or 725010.
	 */
	@Override
	protected void loadFromXML(TElXMLDOMNode aNode)
	{
		ReadContext lCtx = new ReadContext();
		byte[] lVal = SBUtils.emptyArray();
		// Clearing first means that any element absent from the input leaves the matching key
		// field empty rather than holding a value from an earlier load.
		FECKeyMaterial.clear();
		if (aNode == null)
			throw new EElXMLError(725003, "No XML element available.");
		// The node must be an element with local name KeyValue, and it must either carry the
		// xmldsig namespace or have the prefix "ds". It is rejected only when both the namespace
		// and the prefix differ.
		if (!((aNode instanceof TElXMLDOMElement)) || (system.fpc_unicodestr_compare_equal(aNode.getLocalName(), "KeyValue") != 0) || (system.fpc_unicodestr_compare_equal(aNode.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") != 0 && system.fpc_unicodestr_compare_equal(aNode.getPrefix(), "ds") != 0))
			throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "KeyValue");
		TElXMLDOMNode lTmpNode = aNode;
		TElXMLDOMElement lNode = null;
		TElXMLDOMElement lChild = null;
		TElXMLDOMElement lSubchild = null;
		TElXMLDOMElement lSubSubchild = null;
		// Both flags are reset here and turned back on only by the branches below that actually
		// see domain parameters.
		FIncludeDomainParameters = false;
		FUseExplicitParameters = false;
		// When both forms are present, ECKeyValue wins because the ECDSAKeyValue lookup runs only
		// when this one fails.
		lNode = SBXMLUtils.findChildElement((TElXMLDOMElement)(lTmpNode), "ECKeyValue", "http://www.w3.org/2009/xmldsig11#", "dsig11");
		if (lNode == null)
		{
			lNode = SBXMLUtils.findChildElement((TElXMLDOMElement)(lTmpNode), "ECDSAKeyValue", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
			if (lNode == null)
				throw new EElXMLError(725010, "XML element '%s' not found.", "ECKeyValue/ECDSAKeyValue");
			// Format 0 makes a later saveToXML write the ECDSAKeyValue layout again.
			FKeyValueFormat = (short)0;
			lChild = SBXMLUtils.findChildElement(lNode, "DomainParameters", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
			if (lChild != null)
			{
				FIncludeDomainParameters = true;
				lSubchild = SBXMLUtils.findChildElement(lChild, "ExplicitParams", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
				// ExplicitParams takes precedence. NamedCurve is consulted only when
				// ExplicitParams is missing, and then its URN attribute becomes the curve OID.
				if (lSubchild == null)
				{
					lSubchild = SBXMLUtils.findChildElement(lChild, "NamedCurve", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
					if (lSubchild != null)
						FECKeyMaterial.setCurveOID(SBXMLSec.urnStrToOID(lSubchild.getAttribStrings("URN")));
				}
				else
				{
					FUseExplicitParameters = true;
					lSubSubchild = SBXMLUtils.findChildElement(lSubchild, "FieldParams", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
					if (lSubSubchild != null)
					{
						lTmpNode = SBXMLUtils.findChildElement(lSubSubchild, "P", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
						// The field type is chosen by whether a P child exists: no P sets 24578
						// and reads M and K1 to K3, while a present P sets 24577 and reads P.
						if (lTmpNode == null)
						{
							FECKeyMaterial.setFieldType(24578);
							/* Reading M */
							lTmpNode = SBXMLUtils.findChildElement(lSubSubchild, "M", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
							// Text that is not a number becomes 0 through strToIntDef, so a
							// malformed M reads the same as an absent one.
							if (lTmpNode != null)
								FECKeyMaterial.setM(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)(lTmpNode))), 0));
							/* Reading K1 */
							lTmpNode = SBXMLUtils.findChildElement(lSubSubchild, "K1", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
							if (lTmpNode != null)
								FECKeyMaterial.setK1(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)(lTmpNode))), 0));
							/* Reading K2 */
							lTmpNode = SBXMLUtils.findChildElement(lSubSubchild, "K2", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
							if (lTmpNode != null)
								FECKeyMaterial.setK2(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)(lTmpNode))), 0));
							/* Reading K3 */
							lTmpNode = SBXMLUtils.findChildElement(lSubSubchild, "K3", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
							if (lTmpNode != null)
								FECKeyMaterial.setK3(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)(lTmpNode))), 0));
						}
						else
						{
							// P is decimal text here, decoded with the big-integer converter and
							// flag false. This matches how saveToXML writes P in this form.
							FECKeyMaterial.setFieldType(24577);
							FECKeyMaterial.setP(SBXMLUtils.convertBigIntToBinary(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)(lTmpNode))), false));
						}
					}
					/* CurveParams node */
					lSubSubchild = SBXMLUtils.findChildElement(lSubchild, "CurveParams", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
					if (lSubSubchild != null)
					{
						/* Reading A */
						lVal = readFieldElemType(lCtx, lSubSubchild, "A");
						// readFieldElemType returns an empty array for a missing A, so the setter
						// is skipped and A stays cleared.
						if ((lVal != null ? lVal.length : 0) > 0)
							FECKeyMaterial.setA(lVal);
						/* Reading B */
						lVal = readFieldElemType(lCtx, lSubSubchild, "B");
						if ((lVal != null ? lVal.length : 0) > 0)
							FECKeyMaterial.setB(lVal);
						/* Reading Seed */
						lTmpNode = SBXMLUtils.findChildElement(lSubSubchild, "Seed", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
						if (lTmpNode != null)
							FECKeyMaterial.setSeed(SBXMLUtils.convertHexToBinary(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)(lTmpNode)))));
					}
					/* BasePointParams */
					lSubSubchild = SBXMLUtils.findChildElement(lSubchild, "BasePointParams", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
					if (lSubSubchild != null)
					{
						// X and Y are read only from inside BasePoint, while Order and Cofactor
						// sit directly under BasePointParams.
						lTmpNode = SBXMLUtils.findChildElement(lSubSubchild, "BasePoint", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
						if (lTmpNode != null)
						{
							/* Reading X */
							lVal = readFieldElemType(lCtx, (TElXMLDOMElement)(lTmpNode), "X");
							if ((lVal != null ? lVal.length : 0) > 0)
								FECKeyMaterial.setX(lVal);
							/* Reading Y */
							lVal = readFieldElemType(lCtx, (TElXMLDOMElement)(lTmpNode), "Y");
							if ((lVal != null ? lVal.length : 0) > 0)
								FECKeyMaterial.setY(lVal);
						}
						/* Reading Order */
						lTmpNode = SBXMLUtils.findChildElement(lSubSubchild, "Order", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
						// Order is decimal text in this form, whereas the dsig11 form carries
						// Order as base64.
						if (lTmpNode != null)
							FECKeyMaterial.setN(SBXMLUtils.convertBigIntToBinary(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)(lTmpNode))), false));
						/* Reading H */
						lTmpNode = SBXMLUtils.findChildElement(lSubSubchild, "Cofactor", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
						if (lTmpNode != null)
							FECKeyMaterial.setH(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)(lTmpNode))), 0));
					}
				}
			}
			/* PublicKey */
			lSubchild = SBXMLUtils.findChildElement(lNode, "PublicKey", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
			if (lSubchild != null)
			{
				/* Reading Qx */
				lVal = readFieldElemType(lCtx, lSubchild, "X");
				if ((lVal != null ? lVal.length : 0) > 0)
					FECKeyMaterial.setQX(lVal);
				/* Reading Qy */
				lVal = readFieldElemType(lCtx, lSubchild, "Y");
				if ((lVal != null ? lVal.length : 0) > 0)
					FECKeyMaterial.setQY(lVal);
			}
		}
		else
		{
			// Format 1 makes a later save write ECKeyValue again.
			FKeyValueFormat = (short)1;
			/* NamedCurve */
			lChild = SBXMLUtils.findChildElement(lNode, "NamedCurve", "http://www.w3.org/2009/xmldsig11#", "dsig11");
			// NamedCurve is checked first. If neither NamedCurve nor ECParameters is present, both
			// flags stay false and no curve information is loaded.
			if (lChild == null)
			{
				/* ECParameters */
				lChild = SBXMLUtils.findChildElement(lNode, "ECParameters", "http://www.w3.org/2009/xmldsig11#", "dsig11");
				if (lChild != null)
				{
					/* searching for FieldID/Prime */
					FIncludeDomainParameters = true;
					FUseExplicitParameters = true;
					lSubchild = SBXMLUtils.findChildElement(lChild, "FieldID", "http://www.w3.org/2009/xmldsig11#", "dsig11");
					if (lSubchild != null)
					{
						lSubSubchild = SBXMLUtils.findChildElement(lSubchild, "Prime", "http://www.w3.org/2009/xmldsig11#", "dsig11");
						// A missing Prime child sets field type 24578. GnB, TnB and PnB are then
						// tried in that order, and only the first one found is read.
						if (lSubSubchild == null)
						{
							FECKeyMaterial.setFieldType(24578);
							/* Reading GnB */
							lTmpNode = SBXMLUtils.findChildElement(lSubchild, "GnB", "http://www.w3.org/2009/xmldsig11#", "dsig11");
							if (lTmpNode != null)
							{
								lSubSubchild = SBXMLUtils.findChildElement((TElXMLDOMElement)(lTmpNode), "M", "http://www.w3.org/2009/xmldsig11#", "dsig11");
								if (lSubSubchild != null)
									FECKeyMaterial.setM(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(lSubSubchild)), 0));
							}
							else
							{
								/* Reading TnB */
								lTmpNode = SBXMLUtils.findChildElement(lSubchild, "TnB", "http://www.w3.org/2009/xmldsig11#", "dsig11");
								if (lTmpNode != null)
								{
									// The single K of a TnB basis is stored in K1, which is where
									// saveToXML looks for it in both forms.
									lSubSubchild = SBXMLUtils.findChildElement((TElXMLDOMElement)(lTmpNode), "K", "http://www.w3.org/2009/xmldsig11#", "dsig11");
									if (lSubSubchild != null)
										FECKeyMaterial.setK1(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(lSubSubchild)), 0));
								}
								else
								{
									/* Reading PnB */
									lTmpNode = SBXMLUtils.findChildElement(lSubchild, "PnB", "http://www.w3.org/2009/xmldsig11#", "dsig11");
									if (lTmpNode != null)
									{
										/* K1 */
										lSubSubchild = SBXMLUtils.findChildElement((TElXMLDOMElement)(lTmpNode), "K1", "http://www.w3.org/2009/xmldsig11#", "dsig11");
										if (lSubSubchild != null)
											FECKeyMaterial.setK1(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(lSubSubchild)), 0));
										/* K2 */
										lSubSubchild = SBXMLUtils.findChildElement((TElXMLDOMElement)(lTmpNode), "K2", "http://www.w3.org/2009/xmldsig11#", "dsig11");
										if (lSubSubchild != null)
											FECKeyMaterial.setK2(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(lSubSubchild)), 0));
										/* K3 */
										lSubSubchild = SBXMLUtils.findChildElement((TElXMLDOMElement)(lTmpNode), "K3", "http://www.w3.org/2009/xmldsig11#", "dsig11");
										if (lSubSubchild != null)
											FECKeyMaterial.setK3(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(lSubSubchild)), 0));
									}
								}
							}
						}
						else
						{
							FECKeyMaterial.setFieldType(24577);
							// lSubSubchild is reused: it now becomes the P child of Prime, whose
							// base64 text holds the prime.
							lSubSubchild = SBXMLUtils.findChildElement(lSubSubchild, "P", "http://www.w3.org/2009/xmldsig11#", "dsig11");
							if (lSubSubchild != null)
								FECKeyMaterial.setP(SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(lSubSubchild)));
						}
					}
					/* Reading Curve/A */
					lTmpNode = SBXMLUtils.findChildElement(lChild, "Curve", "http://www.w3.org/2009/xmldsig11#", "dsig11");
					if (lTmpNode != null)
					{
						lSubSubchild = SBXMLUtils.findChildElement((TElXMLDOMElement)(lTmpNode), "A", "http://www.w3.org/2009/xmldsig11#", "dsig11");
						if (lSubSubchild != null)
							FECKeyMaterial.setA(SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(lSubSubchild)));
						/* Reading Curve/B */
						lSubSubchild = SBXMLUtils.findChildElement((TElXMLDOMElement)(lTmpNode), "B", "http://www.w3.org/2009/xmldsig11#", "dsig11");
						if (lSubSubchild != null)
							FECKeyMaterial.setB(SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(lSubSubchild)));
					}
					/* Reading Base */
					lTmpNode = SBXMLUtils.findChildElement(lChild, "Base", "http://www.w3.org/2009/xmldsig11#", "dsig11");
					// Base is kept as one encoded blob through setBase, unlike the separate X and
					// Y of the ECDSAKeyValue form.
					if (lTmpNode != null)
						FECKeyMaterial.setBase(SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)(lTmpNode))));
					/* Reading Order */
					lTmpNode = SBXMLUtils.findChildElement(lChild, "Order", "http://www.w3.org/2009/xmldsig11#", "dsig11");
					if (lTmpNode != null)
						FECKeyMaterial.setN(SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)(lTmpNode))));
					/* Reading CoFactor */
					lTmpNode = SBXMLUtils.findChildElement(lChild, "CoFactor", "http://www.w3.org/2009/xmldsig11#", "dsig11");
					if (lTmpNode != null)
						FECKeyMaterial.setH(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)(lTmpNode))), 0));
					/* Reading validationData */
					lTmpNode = SBXMLUtils.findChildElement(lChild, "ValidationData", "http://www.w3.org/2009/xmldsig11#", "dsig11");
					if (lTmpNode != null)
					{
						// The hashAlgorithm attribute is read as a URN, turned into an OID and
						// then into a hash algorithm id. The id that getHashAlgorithmByOID returns
						// for an unrecognised OID is stored as is.
						if (((TElXMLDOMElement)(lTmpNode)).hasAttribute("hashAlgorithm"))
							FECKeyMaterial.setHashAlgorithm(SBConstants.getHashAlgorithmByOID(SBXMLSec.urnStrToOID(((TElXMLDOMElement)(lTmpNode)).getAttribStrings("hashAlgorithm"))));
						lSubSubchild = SBXMLUtils.findChildElement((TElXMLDOMElement)(lTmpNode), "seed", "http://www.w3.org/2009/xmldsig11#", "dsig11");
						if (lSubSubchild != null)
							FECKeyMaterial.setSeed(SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(lSubSubchild)));
					}
				}
			}
			else
			{
				// A named curve counts as included domain parameters but leaves
				// FUseExplicitParameters false.
				FIncludeDomainParameters = true;
				FECKeyMaterial.setCurveOID(SBXMLSec.urnStrToOID(lChild.getAttribStrings("URI")));
			}
			lChild = SBXMLUtils.findChildElement(lNode, "PublicKey", "http://www.w3.org/2009/xmldsig11#", "dsig11");
			if (lChild != null)
			{
				// An empty PublicKey text decodes to an empty or null array, and loadPublic is
				// then called with length 0.
				lVal = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(lChild));
				FECKeyMaterial.loadPublic(lVal, 0, lVal != null ? lVal.length : 0);
			}
		}
		{byte[][] o = {lVal}; SBUtils.releaseArray(o); lVal = o[0]; };
	}

	/**
	 * Builds one xmldsig-more element named aElemName whose Value attribute holds aValue, encoded
	 * and typed as FPrimeNumberType of the owner in aCtx selects. It then attaches the element
	 * under aOwner through the formatter. aCtx must have Document, Owner and Formatter set.
	 */
	public static final void addFieldElemType(WriteContext aCtx, TElXMLDOMElement aOwner, String aElemName, byte[] aValue)
	{
		TElXMLDOMElement lNode = aCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", aElemName);
		// The value 0 gives decimal text with the PrimeFieldElemType type, and the value 1 gives
		// binaryToString text with the CharTwoFieldElemType type. readFieldElemType decodes the
		// latter with convertHexToBinary.
		if (aCtx.Owner.FPrimeNumberType != 0)
		{
			if (aCtx.Owner.FPrimeNumberType == 1)
			{
				lNode.setAttribStrings("Value", SBBufferUtils.binaryToString(aValue));
				lNode.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type", "ecdsa:CharTwoFieldElemType");
			}
			else
				throw new EElXMLSecurityError(725766, "Unsupported prime number type");
		}
		else
		{
			lNode.setAttribStrings("Value", SBXMLUtils.convertBinaryToBigInt(aValue, false));
			lNode.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type", "ecdsa:PrimeFieldElemType");
		}
		// The element is attached at the end, after both attributes are set, so the formatter sees
		// it complete.
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, aCtx.Formatter, aOwner, lNode);
	}

	/**
	 * Builds and returns a detached ds:KeyValue element from FECKeyMaterial, following
	 * FKeyValueFormat, the two flags and the prefix fields. The caller attaches the returned node.
	 */
	@Override
	protected TElXMLDOMNode saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter)
	{
		WriteContext lCtx = new WriteContext();
		TSBInteger len = new TSBInteger();
		lCtx.Formatter = aFormatter;
		lCtx.Owner = this;
		lCtx.Document = aDocument;
		// Document is checked before anything is created. Every element below is made through it.
		if (lCtx.Document == null)
			throw new EElXMLError(725002, "No XML document available.");
		TElXMLDOMElement lTmpNode = null;
		TElXMLDOMElement lNode = null;
		TElXMLDOMElement lChild = null;
		TElXMLDOMElement lSubchild = null;
		TElXMLDOMElement lSubSubchild = null;
		// The outer element always uses the xmldsig namespace, whichever inner form is chosen.
		lNode = lCtx.Document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "KeyValue");
		lTmpNode = lNode;
		// Any value other than 1, including 0 as loadFromXML sets it, selects the ECDSAKeyValue
		// layout.
		if (lCtx.Owner.FKeyValueFormat != 1)
		{
			lChild = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "ECDSAKeyValue");
			SBXMLUtils.addPrefixes(lChild, lCtx.Owner.FECDSAPrefix, "http://www.w3.org/2001/04/xmldsig-more#");
			// The matching pop and the attach of lChild under lNode sit in the finally block, so
			// they run even when an unsupported field type throws partway through.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, lCtx.Formatter, lTmpNode);
			try
			{
				// With this flag false, only PublicKey is written under ECDSAKeyValue.
				if (lCtx.Owner.FIncludeDomainParameters)
				{
					/* DomainParameters */
					lSubchild = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "DomainParameters");
					TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, lCtx.Formatter, lChild);
					// Explicit parameters are written when forced or when no curve OID is set. For
					// example, FUseExplicitParameters false with an empty OID still goes down this
					// branch, because a NamedCurve would have nothing to name.
					if (lCtx.Owner.FUseExplicitParameters || ((lCtx.Owner.FECKeyMaterial.getCurveOID() != null) ? (lCtx.Owner.FECKeyMaterial.getCurveOID()).length : 0) == 0)
					{
						lSubSubchild = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "ExplicitParams");
						TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, lCtx.Formatter, lSubchild);
						TElXMLDOMElement lSSSChild = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "FieldParams");
						TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild);
						// Field type 24577 writes P as decimal and 24578 writes one of three
						// binary layouts. Any other field type throws 725764.
						if (lCtx.Owner.FECKeyMaterial.getFieldType() == 24577)
						{
							lSSSChild.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type", "ecdsa:PrimeFieldParamsType");
							lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "P");
							String lVal = SBXMLUtils.convertBinaryToBigInt(lCtx.Owner.FECKeyMaterial.getP(), false);
							TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild, lTmpNode, lVal, (short)(0));
							{String[] o = {lVal}; SBUtils.releaseString(o); lVal = o[0]; };
						}
						else
							if (lCtx.Owner.FECKeyMaterial.getFieldType() == 24578)
							{
								// The layout comes from which of M and K1 to K3 are nonzero. Only
								// M gives CharTwoFieldParamsType, M and K1 give
								// TnBFieldParamsType, and K1, K2 and K3 with M equal to 0 give
								// PnBFieldParamsType; any other mix throws. For example, M=0,
								// K1=7, K2=6 and K3=3 writes PnB with those three values.
								if ((lCtx.Owner.FECKeyMaterial.getM() != 0) && (lCtx.Owner.FECKeyMaterial.getK1() == 0) && (lCtx.Owner.FECKeyMaterial.getK2() == 0) && (lCtx.Owner.FECKeyMaterial.getK3() == 0))
								{
									/* CharTwoFieldParamsType */
									lSSSChild.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type", "ecdsa:CharTwoFieldParamsType");
									/* M */
									lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "M");
									String lVal = SBStrUtils.intToStr(lCtx.Owner.FECKeyMaterial.getM());
									TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild, lTmpNode, lVal, (short)(0));
									{String[] o = {lVal}; SBUtils.releaseString(o); lVal = o[0]; };
								}
								else
								{
									if ((lCtx.Owner.FECKeyMaterial.getM() != 0) && (lCtx.Owner.FECKeyMaterial.getK1() != 0) && (lCtx.Owner.FECKeyMaterial.getK2() == 0) && (lCtx.Owner.FECKeyMaterial.getK3() == 0))
									{
										/* TnBFieldParamsType */
										lSSSChild.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type", "ecdsa:TnBFieldParamsType");
										/* M */
										lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "M");
										String lVal = SBStrUtils.intToStr(lCtx.Owner.FECKeyMaterial.getM());
										TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild, lTmpNode, lVal, (short)(0));
										/* K */
										lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "K");
										lVal = SBStrUtils.intToStr(lCtx.Owner.FECKeyMaterial.getK1());
										TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild, lTmpNode, lVal, (short)(0));
										{String[] o = {lVal}; SBUtils.releaseString(o); lVal = o[0]; };
									}
									else
									{
										if ((lCtx.Owner.FECKeyMaterial.getM() == 0) && (lCtx.Owner.FECKeyMaterial.getK1() != 0) && (lCtx.Owner.FECKeyMaterial.getK2() != 0) && (lCtx.Owner.FECKeyMaterial.getK3() != 0))
										{
											/* PnBFieldParamsType */
											lSSSChild.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type", "ecdsa:PnBFieldParamsType");
											/* K1 */
											lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "K1");
											String lVal = SBStrUtils.intToStr(lCtx.Owner.FECKeyMaterial.getK1());
											TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild, lTmpNode, lVal, (short)(0));
											lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "K2");
											lVal = SBStrUtils.intToStr(lCtx.Owner.FECKeyMaterial.getK2());
											TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild, lTmpNode, lVal, (short)(0));
											lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "K3");
											lVal = SBStrUtils.intToStr(lCtx.Owner.FECKeyMaterial.getK3());
											TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild, lTmpNode, lVal, (short)(0));
											{String[] o = {lVal}; SBUtils.releaseString(o); lVal = o[0]; };
										}
										else
											throw new EElXMLSecurityError(725764, "Unsupported EC field type");
									}
								}
							}
							else
								throw new EElXMLSecurityError(725764, "Unsupported EC field type");
						// FieldParams is attached to ExplicitParams only after its children are
						// added. CurveParams and BasePointParams follow the same build-then-attach
						// order.
						TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, lCtx.Formatter);
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, lCtx.Formatter, lSubSubchild, lSSSChild);
						/* CurveParams node */
						lSSSChild = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "CurveParams");
						TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild);
						/* A */
						addFieldElemType(lCtx, lSSSChild, "A", lCtx.Owner.FECKeyMaterial.getA());
						/* B */
						addFieldElemType(lCtx, lSSSChild, "B", lCtx.Owner.FECKeyMaterial.getB());
						/* Seed */
						if (((lCtx.Owner.FECKeyMaterial.getSeed() != null) ? (lCtx.Owner.FECKeyMaterial.getSeed()).length : 0) != 0)
						{
							lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "Seed");
							String lVal = SBBufferUtils.binaryToString(lCtx.Owner.FECKeyMaterial.getSeed());
							TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild, lTmpNode, lVal, (short)(0));
							{String[] o = {lVal}; SBUtils.releaseString(o); lVal = o[0]; };
						}
						TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, lCtx.Formatter);
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, lCtx.Formatter, lSubSubchild, lSSSChild);
						/* BasePointParams */
						lSSSChild = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "BasePointParams");
						TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild);
						/* BasePoint */
						lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "BasePoint");
						TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, lCtx.Formatter, lTmpNode);
						/* X */
						addFieldElemType(lCtx, lTmpNode, "X", lCtx.Owner.FECKeyMaterial.getX());
						/* Y */
						addFieldElemType(lCtx, lTmpNode, "Y", lCtx.Owner.FECKeyMaterial.getY());
						TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, lCtx.Formatter);
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild, lTmpNode);
						/* Order */
						lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "Order");
						// Order is always written, as decimal, while Cofactor is skipped when H is
						// 0.
						String lVal = SBXMLUtils.convertBinaryToBigInt(lCtx.Owner.FECKeyMaterial.getN(), false);
						TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild, lTmpNode, lVal, (short)(0));
						{String[] o = {lVal}; SBUtils.releaseString(o); lVal = o[0]; };
						/* H */
						if (lCtx.Owner.FECKeyMaterial.getH() != 0)
						{
							lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "Cofactor");
							lVal = SBStrUtils.intToStr(lCtx.Owner.FECKeyMaterial.getH());
							TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild, lTmpNode, lVal, (short)(0));
							{String[] o = {lVal}; SBUtils.releaseString(o); lVal = o[0]; };
						}
						TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, lCtx.Formatter);
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, lCtx.Formatter, lSubSubchild, lSSSChild);
						TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, lCtx.Formatter);
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, lCtx.Formatter, lSubchild, lSubSubchild);
					}
					else
					{
						// The named curve is written as "urn:oid:" followed by the OID string in
						// the URN attribute, which is the attribute loadFromXML reads in this
						// form.
						lSubSubchild = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "NamedCurve");
						String[] lVal = {""};
						system.fpc_unicodestr_concat(lVal, "urn:oid:", SBStrUtils.oidToStr(lCtx.Owner.FECKeyMaterial.getCurveOID()));
						lSubSubchild.setAttribStrings("URN", lVal[0]);
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, lCtx.Formatter, lSubchild, lSubSubchild);
					}
					TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, lCtx.Formatter);
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, lCtx.Formatter, lChild, lSubchild);
				}
				/* PublicKey */
				lSubchild = lCtx.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "PublicKey");
				// Qx and Qy come from the separate QX and QY fields and are typed according to
				// FPrimeNumberType, like the other field elements.
				TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, lCtx.Formatter, lChild);
				/* Qx */
				addFieldElemType(lCtx, lSubchild, "X", lCtx.Owner.FECKeyMaterial.getQX());
				/* Qy */
				addFieldElemType(lCtx, lSubchild, "Y", lCtx.Owner.FECKeyMaterial.getQY());
				TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, lCtx.Formatter);
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, lCtx.Formatter, lChild, lSubchild);
			}
			finally
			{
				// This runs on both normal and exceptional exit. lChild is attached under KeyValue
				// even if some of its children were never added.
				TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, lCtx.Formatter);
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, lCtx.Formatter, lNode, lChild);
			}
		}
		else
		{
			// The ECKeyValue layout ignores FIncludeDomainParameters: it always writes either
			// ECParameters or NamedCurve.
			lChild = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "ECKeyValue");
			SBXMLUtils.addPrefixes(lChild, lCtx.Owner.FDSIG11Prefix, "http://www.w3.org/2009/xmldsig11#");
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, lCtx.Formatter, lTmpNode);
			try
			{
				// The rule is the same as in the other form: explicit parameters are used when
				// forced or when the curve OID is empty.
				if (lCtx.Owner.FUseExplicitParameters || (((lCtx.Owner.FECKeyMaterial.getCurveOID() != null) ? (lCtx.Owner.FECKeyMaterial.getCurveOID()).length : 0) == 0))
				{
					/* ECParameters */
					lSubSubchild = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "ECParameters");
					TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, lCtx.Formatter, lChild);
					lSubchild = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "FieldID");
					TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, lCtx.Formatter, lSubSubchild);
					TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, lCtx.Formatter, lSubchild);
					TElXMLDOMElement lSSSChild = null;
					// Field type 24577 writes Prime/P as base64 of toCryptoBinary(P), 24578 writes
					// GnB, TnB or PnB, and anything else throws 725764.
					if (lCtx.Owner.FECKeyMaterial.getFieldType() == 24577)
					{
						lSSSChild = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "Prime");
						lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "P");
						String lVal = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(lCtx.Owner.FECKeyMaterial.getP()));
						TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild, lTmpNode, lVal, (short)(1));
						{String[] o = {lVal}; SBUtils.releaseString(o); lVal = o[0]; };
					}
					else
						if (lCtx.Owner.FECKeyMaterial.getFieldType() == 24578)
						{
							// This table differs from the ECDSAKeyValue one for TnB, which here
							// requires M to be 0 and K1 alone to be nonzero. A key with M and K1
							// both set therefore throws in this layout.
							if ((lCtx.Owner.FECKeyMaterial.getM() != 0) && (lCtx.Owner.FECKeyMaterial.getK1() == 0) && (lCtx.Owner.FECKeyMaterial.getK2() == 0) && (lCtx.Owner.FECKeyMaterial.getK3() == 0))
							{
								/* GnB */
								lSSSChild = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "GnB");
								/* M */
								lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "M");
								String lVal = SBStrUtils.intToStr(lCtx.Owner.FECKeyMaterial.getM());
								TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild, lTmpNode, lVal, (short)(0));
								{String[] o = {lVal}; SBUtils.releaseString(o); lVal = o[0]; };
							}
							else
							{
								if ((lCtx.Owner.FECKeyMaterial.getM() == 0) && (lCtx.Owner.FECKeyMaterial.getK1() != 0) && (lCtx.Owner.FECKeyMaterial.getK2() == 0) && (lCtx.Owner.FECKeyMaterial.getK3() == 0))
								{
									/* TnB */
									lSSSChild = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "TnB");
									/* K */
									lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "K");
									String lVal = SBStrUtils.intToStr(lCtx.Owner.FECKeyMaterial.getK1());
									TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild, lTmpNode, lVal, (short)(0));
									{String[] o = {lVal}; SBUtils.releaseString(o); lVal = o[0]; };
								}
								else
								{
									if ((lCtx.Owner.FECKeyMaterial.getM() == 0) && (lCtx.Owner.FECKeyMaterial.getK1() != 0) && (lCtx.Owner.FECKeyMaterial.getK2() != 0) && (lCtx.Owner.FECKeyMaterial.getK3() != 0))
									{
										/* PnB */
										lSSSChild = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "PnB");
										/* K1 */
										lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "K1");
										String lVal = SBStrUtils.intToStr(lCtx.Owner.FECKeyMaterial.getK1());
										TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild, lTmpNode, lVal, (short)(0));
										lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "K2");
										lVal = SBStrUtils.intToStr(lCtx.Owner.FECKeyMaterial.getK2());
										TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild, lTmpNode, lVal, (short)(0));
										lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "K3");
										lVal = SBStrUtils.intToStr(lCtx.Owner.FECKeyMaterial.getK3());
										TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSSSChild, lTmpNode, lVal, (short)(0));
										{String[] o = {lVal}; SBUtils.releaseString(o); lVal = o[0]; };
									}
									else
										throw new EElXMLSecurityError(725764, "Unsupported EC field type");
								}
							}
						}
						else
							throw new EElXMLSecurityError(725764, "Unsupported EC field type");
					TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, lCtx.Formatter);
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, lCtx.Formatter, lSubchild, lSSSChild);
					TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, lCtx.Formatter);
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, lCtx.Formatter, lSubSubchild, lSubchild);
					/* Curve */
					lSubchild = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "Curve");
					TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, lCtx.Formatter, lSubSubchild);
					/* A */
					if (((lCtx.Owner.FECKeyMaterial.getA() != null) ? (lCtx.Owner.FECKeyMaterial.getA()).length : 0) != 0)
					{
						lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "A");
						String lVal = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(lCtx.Owner.FECKeyMaterial.getA()));
						TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSubchild, lTmpNode, lVal, (short)(1));
						{String[] o = {lVal}; SBUtils.releaseString(o); lVal = o[0]; };
					}
					/* B */
					if (((lCtx.Owner.FECKeyMaterial.getB() != null) ? (lCtx.Owner.FECKeyMaterial.getB()).length : 0) != 0)
					{
						lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "B");
						String lVal = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(lCtx.Owner.FECKeyMaterial.getB()));
						TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSubchild, lTmpNode, lVal, (short)(1));
						{String[] o = {lVal}; SBUtils.releaseString(o); lVal = o[0]; };
					}
					TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, lCtx.Formatter);
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, lCtx.Formatter, lSubSubchild, lSubchild);
					/* Base */
					lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "Base");
					// Base and Order are always written, so an empty base or order still produces
					// elements. CoFactor is skipped when H is 0.
					String lVal = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(lCtx.Owner.FECKeyMaterial.getBase()));
					TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSubSubchild, lTmpNode, lVal, (short)(1));
					{String[] o = {lVal}; SBUtils.releaseString(o); lVal = o[0]; };
					/* Order */
					lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "Order");
					lVal = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(lCtx.Owner.FECKeyMaterial.getN()));
					TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSubSubchild, lTmpNode, lVal, (short)(1));
					{String[] o = {lVal}; SBUtils.releaseString(o); lVal = o[0]; };
					/* COFactor */
					if (lCtx.Owner.FECKeyMaterial.getH() != 0)
					{
						lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "CoFactor");
						lVal = SBStrUtils.intToStr(lCtx.Owner.FECKeyMaterial.getH());
						TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lSubSubchild, lTmpNode, lVal, (short)(0));
						{String[] o = {lVal}; SBUtils.releaseString(o); lVal = o[0]; };
					}
					/* ValidationData */
					if ((lCtx.Owner.FECKeyMaterial.getHashAlgorithm() != 0) && ((lCtx.Owner.FECKeyMaterial.getSeed() != null) ? (lCtx.Owner.FECKeyMaterial.getSeed()).length : 0) != 0)
					{
						TElXMLDOMElement lValidationData = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "ValidationData");
						String[] lV = {""};
						system.fpc_unicodestr_concat(lV, "urn:oid:", SBStrUtils.oidToStr(SBConstants.getOIDByHashAlgorithm(lCtx.Owner.FECKeyMaterial.getHashAlgorithm())));
						lValidationData.setAttribStrings("hashAlgorithm", lV[0]);
						String lSeed = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(lCtx.Owner.FECKeyMaterial.getSeed()));
						lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "seed");
						TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lValidationData, lTmpNode, lSeed, (short)(1));
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, lCtx.Formatter, lSubSubchild, lValidationData);
						{String[] o = {lSeed}; SBUtils.releaseString(o); lSeed = o[0]; };
					}
					TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, lCtx.Formatter);
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, lCtx.Formatter, lChild, lSubSubchild);
				}
				else
				{
					/* NamedCurve */
					lSubSubchild = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "NamedCurve");
					String[] lVal = {""};
					system.fpc_unicodestr_concat(lVal, "urn:oid:", SBStrUtils.oidToStr(lCtx.Owner.FECKeyMaterial.getCurveOID()));
					lSubSubchild.setAttribStrings("URI", lVal[0]);
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, lCtx.Formatter, lChild, lSubSubchild);
				}
				/* PublicKey: the first call only queries the needed size */
				TSBInteger.assign(0).fpcDeepCopy(len);
				lCtx.Owner.FECKeyMaterial.savePublic(SBUtils.emptyArray(), 0, len);
				if (TSBInteger.not_equal(len, 0))
				{
					// The second call fills a buffer of exactly the reported size, which is then
					// base64-encoded through toCryptoBinary into PublicKey.
					byte[] pub = new byte[TSBInteger.assign(len)];
					lCtx.Owner.FECKeyMaterial.savePublic(pub, 0, len);
					lTmpNode = lCtx.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "PublicKey");
					String lS = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(pub));
					TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, lCtx.Formatter, lChild, lTmpNode, lS, (short)(1));
					{String[] o = {lS}; SBUtils.releaseString(o); lS = o[0]; };
					{byte[][] o = {pub}; SBUtils.releaseArray(o); pub = o[0]; };
				}
			}
			finally
			{
				TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, lCtx.Formatter);
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, lCtx.Formatter, lNode, lChild);
			}
		}
		// The returned node holds the whole tree, but it is not attached to aDocument here.
		return (TElXMLDOMNode)(lNode);
	}

	/**
	 * Typed wrapper over FpcBaseProcVarType for the one-flag factory signature. invoke forwards
	 * isEncrypted and casts the result.
	 */
	private static final class CreateFlagProcVar extends FpcBaseProcVarType
	{
		public CreateFlagProcVar()
		{
		}

		public CreateFlagProcVar(Object _Self, String _FuncName, Class[] _ParamTypes)
		{
			super(_Self, _FuncName, _ParamTypes);
		}

		public CreateFlagProcVar(TMethod method)
		{
			super(method);
		}

		/**
		 * Boxes isEncrypted into the argument array and casts the object that invokeObjectFunc
		 * returns to this class.
		 */
		public final TElXMLKeyInfoECData invoke(boolean isEncrypted)
		{
			return (TElXMLKeyInfoECData)invokeObjectFunc(new Object[]{isEncrypted});
		}

	}

	/**
	 * Same wrapper as above, but for the factory signature that also takes a crypto provider
	 * manager and a provider.
	 */
	private static final class CreateProvidersProcVar extends FpcBaseProcVarType
	{
		public CreateProvidersProcVar()
		{
		}

		public CreateProvidersProcVar(Object _Self, String _FuncName, Class[] _ParamTypes)
		{
			super(_Self, _FuncName, _ParamTypes);
		}

		public CreateProvidersProcVar(TMethod method)
		{
			super(method);
		}

		public final TElXMLKeyInfoECData invoke(boolean isEncrypted, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			return (TElXMLKeyInfoECData)invokeObjectFunc(new Object[]{isEncrypted, manager, provider});
		}

	}

	/**
	 * Target that the one-flag create names through its proc var. It simply runs the matching
	 * constructor.
	 */
	public static TElXMLKeyInfoECData create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData>/*TElXMLKeyInfoECDataClass*/ _Self, boolean isEncrypted)
	{
		return new TElXMLKeyInfoECData(isEncrypted);
	}

	/**
	 * Builds a proc var bound to _Self, naming create__fpcvirtualclassmethod__ with parameter
	 * types (Class, boolean). It deep-copies that proc var into a fresh instance and invokes it
	 * with isEncrypted.
	 */
	public static TElXMLKeyInfoECData create(Class<? extends TElXMLKeyInfoData>/*TElXMLKeyInfoECDataClass*/ _Self, boolean isEncrypted)
	{
		CreateFlagProcVar fpcDeepCopy = new CreateFlagProcVar();
		FpcBaseProcVarType procvar = new CreateFlagProcVar(_Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class});
		((CreateFlagProcVar)procvar).fpcDeepCopy(fpcDeepCopy);
		return fpcDeepCopy.invoke(isEncrypted);
	}

	/**
	 * Target that the provider-taking create names. It passes the manager and provider on to the
	 * constructor.
	 */
	public static TElXMLKeyInfoECData create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData>/*TElXMLKeyInfoECDataClass*/ _Self, boolean isEncrypted, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
	{
		return new TElXMLKeyInfoECData(isEncrypted, aManager, aProvider);
	}

	/**
	 * Works like the one-flag create, but the proc var names the four-parameter overload and
	 * forwards the manager and provider too.
	 */
	public static TElXMLKeyInfoECData create(Class<? extends TElXMLKeyInfoData>/*TElXMLKeyInfoECDataClass*/ _Self, boolean isEncrypted, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
	{
		CreateProvidersProcVar fpcDeepCopy = new CreateProvidersProcVar();
		FpcBaseProcVarType procvar = new CreateProvidersProcVar(_Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		((CreateProvidersProcVar)procvar).fpcDeepCopy(fpcDeepCopy);
		return fpcDeepCopy.invoke(isEncrypted, aManager, aProvider);
	}

	public String getDSIG11Prefix()
	{
		return FDSIG11Prefix;
	}

	/**
	 * Takes effect at the next saveToXML. loadFromXML neither reads nor updates it.
	 */
	public void setDSIG11Prefix(String Value)
	{
		FDSIG11Prefix = Value;
	}

	public String getECDSAPrefix()
	{
		return FECDSAPrefix;
	}

	/**
	 * Controls only the prefix declared on ECDSAKeyValue. The xsi type values written by
	 * addFieldElemType keep the literal "ecdsa:" prefix.
	 */
	public void setECDSAPrefix(String Value)
	{
		FECDSAPrefix = Value;
	}

	/**
	 * Returns the owned instance, not a copy. Destroy frees it, and loadFromXML clears it before
	 * refilling.
	 */
	public TElECKeyMaterial getECKeyMaterial()
	{
		return FECKeyMaterial;
	}

	public boolean getIncludeDomainParameters()
	{
		return FIncludeDomainParameters;
	}

	public short getKeyValueFormat()
	{
		return FKeyValueFormat;
	}

	public short getPrimeNumberType()
	{
		return FPrimeNumberType;
	}

	public boolean getUseExplicitParameters()
	{
		return FUseExplicitParameters;
	}

	public void setIncludeDomainParameters(boolean Value)
	{
		FIncludeDomainParameters = Value;
	}

	/**
	 * The value 1 selects ECKeyValue output and any other value selects ECDSAKeyValue.
	 */
	public void setKeyValueFormat(short Value)
	{
		FKeyValueFormat = Value;
	}

	/**
	 * Only 0 and 1 are accepted when writing. Any other value makes the ECDSAKeyValue save throw
	 * once it writes a field element, which it does for the public key even when domain parameters
	 * are off.
	 */
	public void setPrimeNumberType(short Value)
	{
		FPrimeNumberType = Value;
	}

	/**
	 * Has no effect on an empty curve OID, because explicit parameters are written then anyway.
	 */
	public void setUseExplicitParameters(boolean Value)
	{
		FUseExplicitParameters = Value;
	}

	/**
	 * Leaves every field at its Java default, so FECKeyMaterial and both prefixes are null until
	 * assigned.
	 */
	public TElXMLKeyInfoECData()
	{
	}

}
