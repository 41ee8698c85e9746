/*
 * Holds the TSL scheme information node and moves it between memory and XML. loadFromXML looks up
 * each known child by name in the namespace chosen for the given version. It stores the child
 * either in a scalar field or in a nested node that parses its own subtree. saveToXML writes the
 * fields back in a fixed order: some elements are always written, and the rest only when they hold
 * data. assign and clear copy or reset every field, handing nested nodes to their own assign and
 * clear, and Destroy frees the nested nodes before the base teardown. create builds instances
 * through a factory method looked up on the class passed in.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TSBXMLDateTimeFormat;

/**
 * Each nested node is created once with its field and is changed only in place by assign, clear
 * and loadFromXML. The getters therefore hand out live references that stay attached until
 * Destroy.
 */
public class TElTSLSchemeInformation extends TElTSLNode
{
	/**
	 * These defaults must match what clear restores. saveToXML always writes both values, so a
	 * fresh object emits TSLVersionIdentifier 3 and TSLSequenceNumber 1.
	 */
	protected int FTSLVersionIdentifier = 3;
	protected int FTSLSequenceNumber = 1;
	/**
	 * An empty string marks the three text fields as unset, and isEmpty counts null the same way.
	 */
	protected String FTSLType = SBStrUtils.EmptyString;
	/**
	 * The string given to each nested node is the same name that loadFromXML looks up for that
	 * field.
	 */
	protected TElTSLInternationalNames FSchemeOperatorName = new TElTSLInternationalNames("SchemeOperatorName");
	protected TElTSLAddress FSchemeOperatorAddress = new TElTSLAddress("SchemeOperatorAddress");
	protected TElTSLInternationalNames FSchemeName = new TElTSLInternationalNames("SchemeName");
	protected TElTSLMultiLangURIList FSchemeInformationURI = new TElTSLMultiLangURIList("SchemeInformationURI");
	protected String FStatusDeterminationApproach = SBStrUtils.EmptyString;
	protected TElTSLSchemeTypeCommunityRules FSchemeTypeCommunityRules = new TElTSLSchemeTypeCommunityRules();
	protected String FSchemeTerritory = SBStrUtils.EmptyString;
	protected TElTSLPolicyOrLegalNotice FPolicyOrLegalNotice = new TElTSLPolicyOrLegalNotice();
	/**
	 * Zero by default, yet saveToXML always writes this value, so an unset period comes out as
	 * "0".
	 */
	protected int FHistoricalInformationPeriod = 0;
	protected TElTSLOtherTSLPointers FPointersToOtherTSL = new TElTSLOtherTSLPointers();
	/**
	 * isEmpty ignores this field, and saveToXML always writes it, even while it holds the empty
	 * default.
	 */
	protected java.util.Date FListIssueDateTime = SBDateUtils.emptyDateTime();
	protected TElTSLNextUpdate FNextUpdate = new TElTSLNextUpdate();
	protected TElTSLURIList FDistributionPoints = new TElTSLURIList("DistributionPoints");
	protected TElTSLExtensionList FSchemeExtensions = new TElTSLExtensionList("SchemeExtensions");

	/**
	 * A source of any other type raises EElTSLError 741381 before anything changes. Base fields
	 * are copied first; scalars are then copied directly, and each nested node copies through its
	 * own assign, so this object keeps its own nested instances.
	 */
	@Override
	public void assign(TElTSLNode source)
	{
		if (!(source instanceof TElTSLSchemeInformation))
			throw new EElTSLError(741381, "Invalid type cast");
		
		super.assign(source);
		
		TElTSLSchemeInformation src = (TElTSLSchemeInformation)source;
		FTSLVersionIdentifier = src.FTSLVersionIdentifier;
		FTSLSequenceNumber = src.FTSLSequenceNumber;
		FTSLType = src.FTSLType;
		FSchemeOperatorName.assign(src.FSchemeOperatorName);
		FSchemeOperatorAddress.assign(src.FSchemeOperatorAddress);
		FSchemeName.assign(src.FSchemeName);
		FSchemeInformationURI.assign(src.FSchemeInformationURI);
		FStatusDeterminationApproach = src.FStatusDeterminationApproach;
		FSchemeTypeCommunityRules.assign(src.FSchemeTypeCommunityRules);
		FSchemeTerritory = src.FSchemeTerritory;
		FPolicyOrLegalNotice.assign(src.FPolicyOrLegalNotice);
		FHistoricalInformationPeriod = src.FHistoricalInformationPeriod;
		FPointersToOtherTSL.assign(src.FPointersToOtherTSL);
		// Only the Date reference is copied, so both objects share one mutable Date.
		FListIssueDateTime = src.FListIssueDateTime;
		FNextUpdate.assign(src.FNextUpdate);
		FDistributionPoints.assign(src.FDistributionPoints);
		FSchemeExtensions.assign(src.FSchemeExtensions);
	}

	/**
	 * Resets every field to its declared initial value after the base node clears its own state,
	 * including version identifier 3 and sequence number 1. Nested nodes are cleared in place
	 * rather than replaced, so references taken from the getters stay attached.
	 */
	@Override
	public void clear()
	{
		super.clear();
		FTSLVersionIdentifier = 3;
		FTSLSequenceNumber = 1;
		FTSLType = SBStrUtils.EmptyString;
		FSchemeOperatorName.clear();
		FSchemeOperatorAddress.clear();
		FSchemeName.clear();
		FSchemeInformationURI.clear();
		FStatusDeterminationApproach = SBStrUtils.EmptyString;
		FSchemeTypeCommunityRules.clear();
		FSchemeTerritory = SBStrUtils.EmptyString;
		FPolicyOrLegalNotice.clear();
		FHistoricalInformationPeriod = 0;
		FPointersToOtherTSL.clear();
		FListIssueDateTime = SBDateUtils.emptyDateTime();
		FNextUpdate.clear();
		FDistributionPoints.clear();
		FSchemeExtensions.clear();
	}

	public TElTSLSchemeInformation()
	{
		super("SchemeInformation");
	}

	public TElTSLSchemeInformation(String localName)
	{
		super(localName);
	}

	/**
	 * Releases the nested nodes and the three strings first, then calls the base teardown last.
	 */
	@Override
	public void Destroy()
	{
		// freeAndNil takes a one-element array as an in-out slot, and element 0 is written back
		// into the field afterwards. The same pattern repeats for each nested node below.
		Object[] tempVar = {FSchemeOperatorName};
		SBUtils.freeAndNil(tempVar);
		FSchemeOperatorName = (TElTSLInternationalNames)tempVar[0];
		Object[] tempVar2 = {FSchemeOperatorAddress};
		SBUtils.freeAndNil(tempVar2);
		FSchemeOperatorAddress = (TElTSLAddress)tempVar2[0];
		Object[] tempVar3 = {FSchemeName};
		SBUtils.freeAndNil(tempVar3);
		FSchemeName = (TElTSLInternationalNames)tempVar3[0];
		Object[] tempVar4 = {FSchemeInformationURI};
		SBUtils.freeAndNil(tempVar4);
		FSchemeInformationURI = (TElTSLMultiLangURIList)tempVar4[0];
		Object[] tempVar5 = {FSchemeTypeCommunityRules};
		SBUtils.freeAndNil(tempVar5);
		FSchemeTypeCommunityRules = (TElTSLSchemeTypeCommunityRules)tempVar5[0];
		Object[] tempVar6 = {FPolicyOrLegalNotice};
		SBUtils.freeAndNil(tempVar6);
		FPolicyOrLegalNotice = (TElTSLPolicyOrLegalNotice)tempVar6[0];
		Object[] tempVar7 = {FPointersToOtherTSL};
		SBUtils.freeAndNil(tempVar7);
		FPointersToOtherTSL = (TElTSLOtherTSLPointers)tempVar7[0];
		Object[] tempVar8 = {FNextUpdate};
		SBUtils.freeAndNil(tempVar8);
		FNextUpdate = (TElTSLNextUpdate)tempVar8[0];
		Object[] tempVar9 = {FDistributionPoints};
		SBUtils.freeAndNil(tempVar9);
		FDistributionPoints = (TElTSLURIList)tempVar9[0];
		Object[] tempVar10 = {FSchemeExtensions};
		SBUtils.freeAndNil(tempVar10);
		FSchemeExtensions = (TElTSLExtensionList)tempVar10[0];
		// releaseString uses the same one-element array slot for each text field.
		String[] tempVar11 = new String[]{FTSLType};
		SBUtils.releaseString(tempVar11);
		FTSLType = tempVar11[0];
		String[] tempVar12 = new String[]{FStatusDeterminationApproach};
		SBUtils.releaseString(tempVar12);
		FStatusDeterminationApproach = tempVar12[0];
		String[] tempVar13 = new String[]{FSchemeTerritory};
		SBUtils.releaseString(tempVar13);
		FSchemeTerritory = tempVar13[0];
		super.Destroy();
	}

	/**
	 * Returns true only when the three strings are null or zero length and every nested node
	 * reports empty. The version identifier, sequence number, historical period and issue date are
	 * not checked. So an object whose sequence number is 5, with nothing else set, still counts as
	 * empty.
	 */
	@Override
	public boolean isEmpty()
	{
		return ((((((((((((((FTSLType == null ? 0 : FTSLType.length()) == 0) && ((FSchemeTerritory == null ? 0 : FSchemeTerritory.length()) == 0)) && ((FStatusDeterminationApproach == null ? 0 : FStatusDeterminationApproach.length()) == 0)) && FSchemeOperatorName.isEmpty()) && FSchemeOperatorAddress.isEmpty()) && FSchemeName.isEmpty()) && FSchemeInformationURI.isEmpty()) && FSchemeTypeCommunityRules.isEmpty()) && FPolicyOrLegalNotice.isEmpty()) && FPointersToOtherTSL.isEmpty()) && FNextUpdate.isEmpty()) && FDistributionPoints.isEmpty()) && FSchemeExtensions.isEmpty());
	}

	/**
	 * A child that is absent leaves its field unchanged, so values already on the object survive
	 * the load. For example, a document without TSLType leaves FTSLType at "" after clear, or at
	 * any earlier value otherwise. Each lookup is by name, so the order of children in the
	 * document does not matter.
	 */
	@Override
	public void loadFromXML(TElXMLDOMElement source, short version)
	{
		// The base state loads before the children are read.
		super.loadFromXML(source, version);
		// The namespace comes from the version argument; saveToXML instead uses the inherited
		// FTSLVersion field.
		String ns = SBTrustedListCore.getTSLNamespaceURI(version);
		TElXMLDOMElement child = SBXMLUtils.findChildElement(source, "TSLVersionIdentifier", ns);
		// Integer text goes through xmlStringToString and then strToInt; TSLSequenceNumber and
		// HistoricalInformationPeriod follow the same path.
		if (child != null)
			FTSLVersionIdentifier = SBStrUtils.strToInt(SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(child)));
		child = SBXMLUtils.findChildElement(source, "TSLSequenceNumber", ns);
		if (child != null)
			FTSLSequenceNumber = SBStrUtils.strToInt(SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(child)));
		child = SBXMLUtils.findChildElement(source, "TSLType", ns);
		if (child != null)
			FTSLType = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(child));
		child = SBXMLUtils.findChildElement(source, "SchemeOperatorName", ns);
		// Each nested node receives the same version and reads its own subtree.
		if (child != null)
			FSchemeOperatorName.loadFromXML(child, version);
		child = SBXMLUtils.findChildElement(source, "SchemeOperatorAddress", ns);
		if (child != null)
			FSchemeOperatorAddress.loadFromXML(child, version);
		child = SBXMLUtils.findChildElement(source, "SchemeName", ns);
		if (child != null)
			FSchemeName.loadFromXML(child, version);
		child = SBXMLUtils.findChildElement(source, "SchemeInformationURI", ns);
		if (child != null)
			FSchemeInformationURI.loadFromXML(child, version);
		child = SBXMLUtils.findChildElement(source, "StatusDeterminationApproach", ns);
		if (child != null)
			FStatusDeterminationApproach = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(child));
		child = SBXMLUtils.findChildElement(source, "SchemeTypeCommunityRules", ns);
		if (child != null)
			FSchemeTypeCommunityRules.loadFromXML(child, version);
		child = SBXMLUtils.findChildElement(source, "SchemeTerritory", ns);
		if (child != null)
			FSchemeTerritory = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(child));
		child = SBXMLUtils.findChildElement(source, "PolicyOrLegalNotice", ns);
		if (child != null)
			FPolicyOrLegalNotice.loadFromXML(child, version);
		child = SBXMLUtils.findChildElement(source, "HistoricalInformationPeriod", ns);
		if (child != null)
			FHistoricalInformationPeriod = SBStrUtils.strToInt(SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(child)));
		child = SBXMLUtils.findChildElement(source, "PointersToOtherTSL", ns);
		if (child != null)
			FPointersToOtherTSL.loadFromXML(child, version);
		child = SBXMLUtils.findChildElement(source, "ListIssueDateTime", ns);
		// The issue date is converted with xmlStringToDateTime rather than kept as text.
		if (child != null)
			FListIssueDateTime = SBXMLUtils.xmlStringToDateTime(SBXMLUtils.getStrictTextFromXMLElement(child));
		child = SBXMLUtils.findChildElement(source, "NextUpdate", ns);
		if (child != null)
			FNextUpdate.loadFromXML(child, version);
		child = SBXMLUtils.findChildElement(source, "DistributionPoints", ns);
		if (child != null)
			FDistributionPoints.loadFromXML(child, version);
		child = SBXMLUtils.findChildElement(source, "SchemeExtensions", ns);
		if (child != null)
			FSchemeExtensions.loadFromXML(child, version);
	}

	/**
	 * The base call creates this node's element, and children are then appended in a fixed order.
	 * TSLVersionIdentifier, TSLSequenceNumber, TSLType, the operator name and address, SchemeName,
	 * SchemeInformationURI, StatusDeterminationApproach, HistoricalInformationPeriod,
	 * ListIssueDateTime and NextUpdate are written even when empty. The community rules,
	 * territory, notice, pointers, distribution points and extensions are written only when they
	 * hold data.
	 */
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument xml, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement contextElement = super.saveToXML(xml, formatter);
		String ns = SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
		// Integers go out as decimal text through intToStr, so a cleared object writes "3" here
		// and "1" for the sequence number.
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, contextElement, xml.createElementNS(ns, "TSLVersionIdentifier"), SBXMLUtils.stringToXMLString(SBStrUtils.intToStr(FTSLVersionIdentifier)), (short) 0);
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, contextElement, xml.createElementNS(ns, "TSLSequenceNumber"), SBXMLUtils.stringToXMLString(SBStrUtils.intToStr(FTSLSequenceNumber)), (short) 0);
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, contextElement, xml.createElementNS(ns, "TSLType"), SBXMLUtils.stringToXMLString(FTSLType), (short) 0);
		// Each nested node is given this node's FTSLVersion just before it is appended, so nested
		// output uses the same version as this node.
		FSchemeOperatorName.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, contextElement, FSchemeOperatorName, xml);
		FSchemeOperatorAddress.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, contextElement, FSchemeOperatorAddress, xml);
		FSchemeName.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, contextElement, FSchemeName, xml);
		FSchemeInformationURI.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, contextElement, FSchemeInformationURI, xml);
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, contextElement, xml.createElementNS(ns, "StatusDeterminationApproach"), SBXMLUtils.stringToXMLString(FStatusDeterminationApproach), (short) 0);
		if (!FSchemeTypeCommunityRules.isEmpty())
		{
			FSchemeTypeCommunityRules.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, contextElement, FSchemeTypeCommunityRules, xml);
		}
		// Skipped when null or zero length, so an FSchemeTerritory of "" produces no
		// SchemeTerritory element.
		if ((FSchemeTerritory == null ? 0 : FSchemeTerritory.length()) > 0)
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, contextElement, xml.createElementNS(ns, "SchemeTerritory"), SBXMLUtils.stringToXMLString(FSchemeTerritory), (short) 0);
		if (!FPolicyOrLegalNotice.isEmpty())
		{
			FPolicyOrLegalNotice.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, contextElement, FPolicyOrLegalNotice, xml);
		}
		// Written unconditionally, so the default 0 becomes the text "0".
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, contextElement, xml.createElementNS(ns, "HistoricalInformationPeriod"), SBXMLUtils.stringToXMLString(SBStrUtils.intToStr(FHistoricalInformationPeriod)), (short) 0);
		if (!FPointersToOtherTSL.isEmpty())
		{
			FPointersToOtherTSL.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, contextElement, FPointersToOtherTSL, xml);
		}
		// Formatted with seconds; the empty default date is written too.
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, contextElement, xml.createElementNS(ns, "ListIssueDateTime"), SBXMLUtils.dateTimeToXMLString(FListIssueDateTime, TSBXMLDateTimeFormat.xdfDateTimeWithSeconds), (short) 0);
		FNextUpdate.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, contextElement, FNextUpdate, xml);
		if (!FDistributionPoints.isEmpty())
		{
			FDistributionPoints.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, contextElement, FDistributionPoints, xml);
		}
		if (!FSchemeExtensions.isEmpty())
		{
			FSchemeExtensions.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, contextElement, FSchemeExtensions, xml);
		}
		// Returns the element from the base call, which now holds all the appended children.
		return contextElement;
	}

	// Virtual class constructor: dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElTSLSchemeInformation create(Class<? extends TElTSLNode> clsHelper_, String localName)
	{
		// This empty proc-var object receives the resolved binding and then makes the call.
		__fpc_virtualclassmethod_pv_t820 method = new __fpc_virtualclassmethod_pv_t820();
		// The binding is built against clsHelper_ for create__fpcvirtualclassmethod__ with (Class,
		// String) parameters. The method found on that class therefore decides which type is
		// built.
		FpcBaseProcVarType resolved = new __fpc_virtualclassmethod_pv_t820(clsHelper_, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class});
		// Moves the resolved binding between the two proc-var objects before invoking.
		resolved.fpcDeepCopy(method);
		// Only localName is passed, and the result is cast, so the dispatched method must return
		// this type or a subclass or a ClassCastException follows.
		return method.invoke(localName);
	}

	/**
	 * The default factory target: it ignores clsHelper_ and builds a plain instance with the given
	 * local name.
	 */
	public static TElTSLSchemeInformation create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> clsHelper_, String localName)
	{
		return new TElTSLSchemeInformation(localName);
	}

    /**
     * Runs once when the class loads; the helper it calls has no statements.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

	/**
	 * Returns the live nested list, not a copy; changes made through it are what saveToXML writes.
	 */
	public TElTSLURIList getDistributionPoints()
	{
		return FDistributionPoints;
	}

	public int getHistoricalInformationPeriod()
	{
		return FHistoricalInformationPeriod;
	}

	public java.util.Date getListIssueDateTime()
	{
		return FListIssueDateTime;
	}

	public TElTSLNextUpdate getNextUpdate()
	{
		return FNextUpdate;
	}

	public TElTSLOtherTSLPointers getPointersToOtherTSL()
	{
		return FPointersToOtherTSL;
	}

	public TElTSLPolicyOrLegalNotice getPolicyOrLegalNotice()
	{
		return FPolicyOrLegalNotice;
	}

	public TElTSLExtensionList getSchemeExtensions()
	{
		return FSchemeExtensions;
	}

	public TElTSLMultiLangURIList getSchemeInformationURI()
	{
		return FSchemeInformationURI;
	}

	public TElTSLInternationalNames getSchemeName()
	{
		return FSchemeName;
	}

	public TElTSLAddress getSchemeOperatorAddress()
	{
		return FSchemeOperatorAddress;
	}

	public TElTSLInternationalNames getSchemeOperatorName()
	{
		return FSchemeOperatorName;
	}

	/**
	 * May return null if null was set; isEmpty and saveToXML both treat null here as empty.
	 */
	public String getSchemeTerritory()
	{
		return FSchemeTerritory;
	}

	public TElTSLSchemeTypeCommunityRules getSchemeTypeCommunityRules()
	{
		return FSchemeTypeCommunityRules;
	}

	public String getStatusDeterminationApproach()
	{
		return FStatusDeterminationApproach;
	}

	public int getTSLSequenceNumber()
	{
		return FTSLSequenceNumber;
	}

	public String getTSLType()
	{
		return FTSLType;
	}

	public int getTSLVersionIdentifier()
	{
		return FTSLVersionIdentifier;
	}

	/**
	 * The setters only assign the field; no range or null check is done.
	 */
	public void setHistoricalInformationPeriod(int newHistoricalInformationPeriod)
	{
		FHistoricalInformationPeriod = newHistoricalInformationPeriod;
	}

	/**
	 * Keeps the caller's Date reference without copying it.
	 */
	public void setListIssueDateTime(java.util.Date newListIssueDateTime)
	{
		FListIssueDateTime = newListIssueDateTime;
	}

	public void setSchemeTerritory(String newSchemeTerritory)
	{
		FSchemeTerritory = newSchemeTerritory;
	}

	public void setStatusDeterminationApproach(String newStatusDeterminationApproach)
	{
		FStatusDeterminationApproach = newStatusDeterminationApproach;
	}

	public void setTSLSequenceNumber(int newTSLSequenceNumber)
	{
		FTSLSequenceNumber = newTSLSequenceNumber;
	}

	public void setTSLType(String newTSLType)
	{
		FTSLType = newTSLType;
	}

	public void setTSLVersionIdentifier(int newTSLVersionIdentifier)
	{
		FTSLVersionIdentifier = newTSLVersionIdentifier;
	}

	/**
	 * Proc-var wrapper used by create; its constructors only pass their arguments on to
	 * FpcBaseProcVarType.
	 */
	private static final class __fpc_virtualclassmethod_pv_t820 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t820()
		{
		}

		public __fpc_virtualclassmethod_pv_t820(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public __fpc_virtualclassmethod_pv_t820(TMethod method)
		{
			super(method);
		}

		public final TElTSLSchemeInformation invoke(String localName)
		{
			// Wraps localName as the single argument for invokeObjectFunc and casts the returned
			// object.
			return (TElTSLSchemeInformation)invokeObjectFunc(new Object[]{localName});
		}
	}
}
