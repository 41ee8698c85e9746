/*
 * Builds a SOAP request from a tree of parameters, posts it through an externally supplied HTTPS
 * client and parses the reply step by step into a stream, an XML document, a SOAP message and
 * finally response parameters or faults. A caller sets the operation name and namespace, adds
 * parameters, then calls a send method, which builds the request with generateMessage when no
 * request exists yet. The request can also come from loadMessage. Each send clears the previous
 * response, serializes the request document, sets the content type according to FSOAPVersion,
 * posts to FURL and hands the status code to processReply. processReply stops parsing as soon as
 * it reaches FExpectedResponseType, so the response fields show how far parsing went.
 */
package obnorix.SOAPClient;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPCommon.TElHTTPMultipartWriterList;
import obnorix.HTTPCommon.TElHTTPMultipartWriterPart;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TSBHTTPMultipartMode;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XMLSecurity.EElXMLSOAPError;
import obnorix.XMLSecurity.TElXMLFormatter;
import obnorix.XMLSecurity.TElXMLSOAPMessage;
import obnorix.XMLSecurity.TSBXMLFormatElementEvent;
import obnorix.XMLSecurity.TSBXMLFormatTextEvent;

public class TElXMLSOAPClient extends TSBBaseObject
{
	/**
	 * Not owned: Destroy only drops this reference and never frees the client.
	 */
	protected TElHTTPSClient FHTTPClient;
	/**
	 * Together with FOnFormatText, a formatter is created for generateMessage only when one of
	 * these events has handler code.
	 */
	protected TSBXMLFormatElementEvent FOnFormatElement = new TSBXMLFormatElementEvent();
	protected TSBXMLFormatTextEvent FOnFormatText = new TSBXMLFormatTextEvent();
	/**
	 * Request document and message, built by generateMessage or loadMessage and freed by
	 * clearMessage; the send methods generate them when either is null.
	 */
	protected TElXMLDOMDocument FXMLDocument = null;
	protected TElXMLSOAPMessage FSOAPMessage = null;
	/**
	 * Value 1 selects the text/xml content type with a separate SOAPAction header; any other value
	 * selects application/soap+xml with the action as a content-type parameter.
	 */
	protected short FSOAPVersion = 1;
	protected String FSOAPPrefix = SBXMLDefs.EmptyXMLString;
	/**
	 * Each prefix/URI pair here becomes an xmlns declaration on the envelope element in
	 * generateMessage.
	 */
	protected TElXMLNamespaceMap FMessageNSMap = new TElXMLNamespaceMap(true,true);
	protected String FOperationName = SBXMLDefs.EmptyXMLString;
	protected String FOperationNamespaceURI = SBXMLDefs.EmptyXMLString;
	/**
	 * When empty, processReply accepts the operation name with "Response" or "Return" appended
	 * instead.
	 */
	protected String FOperationResponseName = SBXMLDefs.EmptyXMLString;
	protected String FOperationResponseNamespaceURI = SBXMLDefs.EmptyXMLString;
	/**
	 * Points into FResponseSOAPMessage's document, so it is only nulled, never freed, when the
	 * response is cleared.
	 */
	protected TElXMLDOMElement FOperationResponseXMLElement = null;
	protected String FEncoding = "utf-8";
	protected String FMimeType = "";
	protected String FSOAPAction = "";
	/**
	 * Lets an action that was explicitly set to an empty string still be sent as an empty header
	 * or parameter.
	 */
	protected boolean FSOAPActionIsSet = false;
	protected TElXMLSOAPCompoundParameter FRootParameter = new TElXMLSOAPCompoundParameter();
	protected TElXMLSOAPCompoundParameter FResponseRootParameter = new TElXMLSOAPCompoundParameter();
	protected int FHTTPStatusCode = 0;
	/**
	 * processReply returns as soon as FResponseType reaches this stage, leaving the later stages
	 * unparsed.
	 */
	protected TSBXMLSOAPResponseType FExpectedResponseType = TSBXMLSOAPResponseType.SOAPMessage;
	protected TSBXMLSOAPResponseType FResponseType = TSBXMLSOAPResponseType.None;
	/**
	 * Owned; the HTTP client writes the reply body into it while a post runs.
	 */
	protected TElMemoryStream FResponseStream = null;
	protected TElXMLDOMDocument FResponseXMLDocument = null;
	protected TElXMLSOAPMessage FResponseSOAPMessage = null;
	/**
	 * Owns its TElXMLSOAPFault items, which clearFaults frees one by one.
	 */
	protected ArrayList FFaults = new ArrayList();
	protected String FURL = "";

	/**
	 * Returns the index the root compound parameter assigns to the new item.
	 */
	public final int addParameter(TElXMLSOAPCustomParameter value)
	{
		return FRootParameter.add(value);
	}
	/**
	 * The namespace is read from the operation namespace at call time, so set it before adding
	 * parameters that should inherit it.
	 */
	public final int addStringParameter(String name, String value)
	{
		return addStringParameter(name,getOperationNamespaceURI(),value,true);
	}
	/**
	 * This overload always asks for SOAP encoding; use the four-argument form to turn it off.
	 */
	public final int addStringParameter(String name, String namespaceURI, String value)
	{
		return FRootParameter.addString(name,namespaceURI,value,true);
	}
	public final int addStringParameter(String name, String namespaceURI, String value, boolean useSoapEncoding)
	{
		return FRootParameter.addString(name,namespaceURI,value,useSoapEncoding);
	}
	public final int addBooleanParameter(String name, boolean value)
	{
		return addBooleanParameter(name,getOperationNamespaceURI(),value);
	}
	public final int addBooleanParameter(String name, String namespaceURI, boolean value)
	{
		return FRootParameter.addBoolean(name,namespaceURI,value);
	}
	public final int addIntegerParameter(String name, int value)
	{
		return addIntegerParameter(name,getOperationNamespaceURI(),value);
	}
	public final int addIntegerParameter(String name, String namespaceURI, int value)
	{
		return FRootParameter.addInteger(name,namespaceURI,value);
	}
	public final int addInt64Parameter(String name, long value)
	{
		return addInt64Parameter(name,getOperationNamespaceURI(),value);
	}
	public final int addInt64Parameter(String name, String namespaceURI, long value)
	{
		return FRootParameter.addInt64(name,namespaceURI,value);
	}
	public final int addDoubleParameter(String name, double value)
	{
		return addDoubleParameter(name,getOperationNamespaceURI(),value);
	}
	public final int addDoubleParameter(String name, String namespaceURI, double value)
	{
		return FRootParameter.addDouble(name,namespaceURI,value);
	}
	public final int addDateTimeParameter(String name, Date value)
	{
		return addDateTimeParameter(name,getOperationNamespaceURI(),value);
	}
	public final int addDateTimeParameter(String name, String namespaceURI, Date value)
	{
		return FRootParameter.addDateTime(name,namespaceURI,value);
	}
	public final int addBase64BinaryParameter(String name, byte[] value)
	{
		return addBase64BinaryParameter(name,getOperationNamespaceURI(),value);
	}
	public final int addBase64BinaryParameter(String name, String namespaceURI, byte[] value)
	{
		return FRootParameter.addBase64Binary(name,namespaceURI,value);
	}
	/**
	 * The returned index can be used with getParameters to reach the compound and add nested items
	 * to it.
	 */
	public final int addCompoundParameter(String name)
	{
		return addCompoundParameter(name,getOperationNamespaceURI());
	}
	public final int addCompoundParameter(String name, String namespaceURI)
	{
		return FRootParameter.addCompound(name,namespaceURI);
	}
	/**
	 * Restores the same defaults as the field initializers; the HTTP client, expected response
	 * type and format events are kept.
	 */
	public final void clear()
	{
		clearMessage();
		clearResponse();
		FRootParameter.clear();
		FOperationName = SBXMLDefs.EmptyXMLString;
		FOperationNamespaceURI = SBXMLDefs.EmptyXMLString;
		FOperationResponseName = SBXMLDefs.EmptyXMLString;
		FOperationResponseNamespaceURI = SBXMLDefs.EmptyXMLString;
		FEncoding = "utf-8";
		FMimeType = "";
		FSOAPAction = "";
		FSOAPActionIsSet = false;
		FMessageNSMap.clear();
		FSOAPVersion = 1;
		FSOAPPrefix = SBXMLDefs.EmptyXMLString;
		FURL = "";
	}
	/**
	 * Each fault is freed and its slot nulled before the list is emptied; an empty list skips the
	 * loop through the stop >= 0 guard.
	 */
	protected final void clearFaults()
	{
		int index = -1;
		int stop = FFaults.getCount() - 1;
		if (stop >= 0)
		do
		{
			index++;
			((TElXMLSOAPFault)(FFaults.getItem(index))).Free();
			FFaults.setItem(index,null);
		} while (!(stop <= index));
		FFaults.clear();
	}
	/**
	 * The one-element arrays let freeAndNil replace the reference, and the field is read back from
	 * them.
	 */
	protected final void clearMessage()
	{
		Object[] tVar0 = new Object[] {FSOAPMessage};
        SBUtils.freeAndNil(tVar0);
        FSOAPMessage = (TElXMLSOAPMessage)(tVar0[0]);
		Object[] tVar1 = new Object[] {FXMLDocument};
        SBUtils.freeAndNil(tVar1);
        FXMLDocument = (TElXMLDOMDocument)(tVar1[0]);
	}
	/**
	 * Frees everything a previous reply produced and resets the status code to 0 and the response
	 * type to None.
	 */
	public final void clearResponse()
	{
		clearFaults();
		FOperationResponseXMLElement = null;
		Object[] tVar0 = new Object[] {FResponseStream};
        SBUtils.freeAndNil(tVar0);
        FResponseStream = (TElMemoryStream)(tVar0[0]);
		Object[] tVar1 = new Object[] {FResponseXMLDocument};
        SBUtils.freeAndNil(tVar1);
        FResponseXMLDocument = (TElXMLDOMDocument)(tVar1[0]);
		Object[] tVar2 = new Object[] {FResponseSOAPMessage};
        SBUtils.freeAndNil(tVar2);
        FResponseSOAPMessage = (TElXMLSOAPMessage)(tVar2[0]);
		FResponseRootParameter.clear();
		FResponseType = TSBXMLSOAPResponseType.None;
		FHTTPStatusCode = 0;
		// Detaches the output stream so the client keeps no reference to the response stream freed
		// above.
		if (FHTTPClient != null)
			FHTTPClient.setOutputStream(null);
	}
	/**
	 * All state comes from the field initializers.
	 */
	public TElXMLSOAPClient()
	{
	}
	public TElXMLSOAPClient(TSBBaseObject aOwner)
	{
	}
	/**
	 * Returns null when neither event has handler code; the caller frees a non-null result, and
	 * appendElement accepts null.
	 */
	protected final TElXMLCustomFormatter createFormatter()
	{
		TElXMLFormatter result;
		if (!(((FOnFormatText.method.code != null) || (FOnFormatElement.method.code != null))))
			return null;
		result = new TElXMLFormatter();
		result.setOnFormatElement(FOnFormatElement);
		result.setOnFormatText(FOnFormatText);
		return result;
	}
	/**
	 * clear runs first so the message, response and faults are released while the collections
	 * below still exist.
	 */
	@Override
	public void Destroy()
	{
		clear();
		Object[] tVar0 = new Object[] {FMessageNSMap};
        SBUtils.freeAndNil(tVar0);
        FMessageNSMap = (TElXMLNamespaceMap)(tVar0[0]);
		Object[] tVar1 = new Object[] {FRootParameter};
        SBUtils.freeAndNil(tVar1);
        FRootParameter = (TElXMLSOAPCompoundParameter)(tVar1[0]);
		Object[] tVar2 = new Object[] {FResponseRootParameter};
        SBUtils.freeAndNil(tVar2);
        FResponseRootParameter = (TElXMLSOAPCompoundParameter)(tVar2[0]);
		Object[] tVar3 = new Object[] {FFaults};
        SBUtils.freeAndNil(tVar3);
        FFaults = (ArrayList)(tVar3[0]);
		// Only the reference is dropped, because the client is supplied by the caller.
		FHTTPClient = null;
		String[] tVar4 = new String[] {FSOAPPrefix};
		SBUtils.releaseString(tVar4);
		FSOAPPrefix = tVar4[0];
		String[] tVar5 = new String[] {FOperationName};
		SBUtils.releaseString(tVar5);
		FOperationName = tVar5[0];
		String[] tVar6 = new String[] {FOperationNamespaceURI};
		SBUtils.releaseString(tVar6);
		FOperationNamespaceURI = tVar6[0];
		String[] tVar7 = new String[] {FOperationResponseName};
		SBUtils.releaseString(tVar7);
		FOperationResponseName = tVar7[0];
		String[] tVar8 = new String[] {FOperationResponseNamespaceURI};
		SBUtils.releaseString(tVar8);
		FOperationResponseNamespaceURI = tVar8[0];
		FOperationResponseXMLElement = null;
		String[] tVar9 = new String[] {FEncoding};
		SBUtils.releaseString(tVar9);
		FEncoding = tVar9[0];
		String[] tVar10 = new String[] {FMimeType};
		SBUtils.releaseString(tVar10);
		FMimeType = tVar10[0];
		String[] tVar11 = new String[] {FSOAPAction};
		SBUtils.releaseString(tVar11);
		FSOAPAction = tVar11[0];
		String[] tVar12 = new String[] {FURL};
		SBUtils.releaseString(tVar12);
		FURL = tVar12[0];
		super.Destroy();
	}
	public final void deleteParameter(int index)
	{
		FRootParameter.delete(index);
	}
	public final int getFaultCount()
	{
		return FFaults.getCount();
	}
	/**
	 * Valid indexes run from 0 to getFaultCount() - 1; anything else throws EElXMLSOAPError.
	 */
	protected final TElXMLSOAPFault getFault(int index)
	{
		if (index < 0 || FFaults.getCount() <= index)
			throw new EElXMLSOAPError(724995,"Index out of bounds (%d).",index);
		return (TElXMLSOAPFault)(FFaults.getItem(index));
	}
	/**
	 * Like getFaultCode and getFaultString, this reads only the first fault and returns an empty
	 * string when there is none.
	 */
	public final String getFaultActor()
	{
		return (FFaults.getCount() <= 0) ? SBXMLDefs.EmptyXMLString : ((TElXMLSOAPFault)(FFaults.getItem(0))).getFaultActor();
	}
	public final String getFaultCode()
	{
		return (FFaults.getCount() <= 0) ? SBXMLDefs.EmptyXMLString : ((TElXMLSOAPFault)(FFaults.getItem(0))).getFaultCode();
	}
	public final String getFaultString()
	{
		return (FFaults.getCount() <= 0) ? SBXMLDefs.EmptyXMLString : ((TElXMLSOAPFault)(FFaults.getItem(0))).getFaultString();
	}
	public final int getParameterCount()
	{
		return FRootParameter.getCount();
	}
	protected final TElXMLSOAPCustomParameter getParameter(int index)
	{
		return FRootParameter.getItems(index);
	}
	protected final String getParameterName(int index)
	{
		return FRootParameter.getItems(index).getParameterName();
	}
	/**
	 * Compound parameters carry no single string value, so they yield an empty string.
	 */
	protected final String getParameterValue(int index)
	{
		TElXMLSOAPCustomParameter tmpParameter = FRootParameter.getItems(index);
		if (tmpParameter instanceof TElXMLSOAPBaseParameter)
			return ((TElXMLSOAPBaseParameter)(tmpParameter)).getStringValue();
		else
			return SBXMLDefs.EmptyXMLString;
	}
	public final int getResponseParameterCount()
	{
		return FResponseRootParameter.getCount();
	}
	protected final TElXMLSOAPCustomParameter getResponseParameter(int index)
	{
		return FResponseRootParameter.getItems(index);
	}
	protected final String getResponseParameterName(int index)
	{
		return FResponseRootParameter.getItems(index).getParameterName();
	}
	protected final String getResponseParameterValue(int index)
	{
		TElXMLSOAPCustomParameter tmpParameter = FResponseRootParameter.getItems(index);
		if (tmpParameter instanceof TElXMLSOAPBaseParameter)
			return ((TElXMLSOAPBaseParameter)(tmpParameter)).getStringValue();
		else
			return SBXMLDefs.EmptyXMLString;
	}
	/**
	 * Replaces any existing request with a new envelope holding one operation element whose
	 * children are the root parameters.
	 */
	public final void generateMessage()
	{
		clearMessage();
		FXMLDocument = new TElXMLDOMDocument();
		FSOAPMessage = new TElXMLSOAPMessage(null);
		// A null or empty prefix selects the envelope overload that uses its default prefix.
		if ((FSOAPPrefix == null ? 0 : FSOAPPrefix.length()) <= 0)
			FSOAPMessage.createEnvelope(FXMLDocument,FSOAPVersion);
		else
			FSOAPMessage.createEnvelope(FXMLDocument,FSOAPVersion,FSOAPPrefix);
		// For a map entry with prefix "ns1" and URI "urn:x", the envelope gets xmlns:ns1="urn:x".
		int index = -1;
		int stop = FMessageNSMap.getCount() - 1;
		if (stop >= 0)
		do
		{
			index++;
			FSOAPMessage.getEnvelope().getXMLElement().setAttributeNS("","xmlns:"+FMessageNSMap.getPrefix(index),FMessageNSMap.getURI(index));
		} while (!(stop <= index));
		TElXMLCustomFormatter formatter = createFormatter();
		try
		{
			FSOAPMessage.getEnvelope().createBody();
			// The encodingStyle attribute is placed in the envelope's own namespace.
			FSOAPMessage.getEnvelope().getBody().getXMLElement().setAttributeNS(FSOAPMessage.getEnvelope().getXMLElement().getNamespaceURI(),"encodingStyle","http://schemas.xmlsoap.org/soap/encoding/");
			TElXMLDOMElement tmpElement = FXMLDocument.createElementNS(FOperationNamespaceURI,FOperationName);
			// class method; the formatter may be null
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,formatter,FSOAPMessage.getEnvelope().getBody().getXMLElement(),tmpElement);
			// Reloading after the append keeps the body's entry list in step with its XML
			// children.
			FSOAPMessage.getEnvelope().getBody().reloadEntries();
			// Parameters are written as children of the operation element, through the formatter
			// when one exists.
			FRootParameter.saveItemsToXML(tmpElement,FXMLDocument,formatter);
		}
		finally
		{
			// The formatter is freed even when building the envelope fails.
			Object[] tVar0 = new Object[] {formatter};
           SBUtils.freeAndNil(tVar0);
           formatter = (TElXMLCustomFormatter)(tVar0[0]);
		}
	}
	/**
	 * Each top-level node is deep-cloned into a new document owned by this client, so the caller
	 * keeps ownership of value.
	 */
	public final void loadMessage(TElXMLDOMDocument value)
	{
		clearMessage();
		FXMLDocument = new TElXMLDOMDocument();
		FSOAPMessage = new TElXMLSOAPMessage(null);
		TElXMLDOMNode node = value.getFirstChild();
		while (node != null)
		{
			FXMLDocument.appendChild(node.cloneNode(true,FXMLDocument));
			node = node.getNextSibling();
		}
		FSOAPMessage.loadFromXML(FXMLDocument);
	}
	public final void loadMessage(TElStream value)
	{
		clearMessage();
		FXMLDocument = new TElXMLDOMDocument();
		FSOAPMessage = new TElXMLSOAPMessage(null);
		FXMLDocument.loadFromStream(value);
		FSOAPMessage.loadFromXML(FXMLDocument);
	}
	/**
	 * The string is passed to loadFromFile, so it names a file.
	 */
	public final void loadMessage(String value)
	{
		clearMessage();
		FXMLDocument = new TElXMLDOMDocument();
		FSOAPMessage = new TElXMLSOAPMessage(null);
		FXMLDocument.loadFromFile(value);
		FSOAPMessage.loadFromXML(FXMLDocument);
	}
	/**
	 * Advances FResponseType through Stream, XMLDocument and SOAPMessage. After the SOAP stage it
	 * either selects the operation response element or collects faults, depending on the status
	 * code.
	 */
	protected final void processReply()
	{
		TElXMLSOAPFault tmpFault;
		int index;
		int stop;
		TElXMLDOMElement tmpOperationResponseElement;
		// Set first so that an early return or a parse failure leaves the response type at the
		// last stage reached.
		FResponseType = TSBXMLSOAPResponseType.Stream;
		// Only 2xx and 5xx codes are processed: 404 throws here, while 500 goes on to fault
		// parsing.
		if (!(((FHTTPStatusCode >= 200) && (FHTTPStatusCode <= 299)) || ((FHTTPStatusCode >= 500) && (FHTTPStatusCode <= 599))))
			throw new EElXMLSOAPError(729857,FHTTPStatusCode,"Unexpected HTTP status code: %d",FHTTPStatusCode);
		if (FExpectedResponseType.fpcOrdinal() == FResponseType.fpcOrdinal())
			return;
		// For a multipart reply the processed output is copied into a temporary stream, which the
		// finally block frees; otherwise FResponseStream is read directly.
		boolean useExtractor = (FHTTPClient != null) && FHTTPClient.getIsResponseMultipart();
		TElStream stream;
		if (!useExtractor)
			stream = FResponseStream;
		else
		{
			stream = new TElMemoryStream();
			FHTTPClient.getProcessedOutput(stream);
		}
		try
		{
			FResponseXMLDocument = new TElXMLDOMDocument();
			try
			{
				// Rewound because the stream was just written to its end.
				stream.setPosition(0);
				FResponseXMLDocument.loadFromStream(stream);
			}
			catch (Throwable e)
			{
				// The partly loaded document is freed so the field is never left pointing at it;
				// the response type stays at Stream.
				Object[] tVar0 = new Object[] {FResponseXMLDocument};
                SBUtils.freeAndNil(tVar0);
                FResponseXMLDocument = (TElXMLDOMDocument)(tVar0[0]);
				throw e;
			}
			FResponseType = TSBXMLSOAPResponseType.XMLDocument;
			if (FExpectedResponseType.fpcOrdinal() == FResponseType.fpcOrdinal())
				return;
			FResponseSOAPMessage = new TElXMLSOAPMessage(null);
			try
			{
				FResponseSOAPMessage.loadFromXML(FResponseXMLDocument);
			}
			catch (Throwable e)
			{
				Object[] tVar1 = new Object[] {FResponseSOAPMessage};
                SBUtils.freeAndNil(tVar1);
                FResponseSOAPMessage = (TElXMLSOAPMessage)(tVar1[0]);
				throw e;
			}
			FResponseType = TSBXMLSOAPResponseType.SOAPMessage;
			// Reaching this branch means a 2xx code, because other codes below 500 were rejected
			// above.
			if (FHTTPStatusCode < 500)
			{
				// the last body entry matching the expected response namespace and name wins
				index = -1;
				stop = FResponseSOAPMessage.getEnvelope().getBody().getEntryCount() - 1;
				if (stop >= 0)
				do
				{
					index++;
					tmpOperationResponseElement = FResponseSOAPMessage.getEnvelope().getBody().getEntry(index).getXMLElement();
					// A nonzero comparison result means a mismatch. The namespace must equal the
					// response namespace, or the operation namespace when the response namespace
					// is empty; for example, an empty response namespace and operation namespace
					// "urn:calc" accept an entry in "urn:calc".
					if (system.fpc_unicodestr_compare_equal(tmpOperationResponseElement.getNamespaceURI(),FOperationResponseNamespaceURI) != 0)
					{
						if ((FOperationResponseNamespaceURI == null ? 0 : FOperationResponseNamespaceURI.length()) != 0 || system.fpc_unicodestr_compare_equal(tmpOperationResponseElement.getNamespaceURI(),FOperationNamespaceURI) != 0)
							continue;
					}
					// The local name must equal the response name, or, when that is empty, be the
					// operation name plus "Response" or "Return"; operation "Add" accepts
					// "AddResponse" or "AddReturn".
					if (system.fpc_unicodestr_compare_equal(tmpOperationResponseElement.getLocalName(),FOperationResponseName) != 0)
					{
						if ((FOperationResponseName == null ? 0 : FOperationResponseName.length()) != 0 || system.fpc_unicodestr_compare_equal(tmpOperationResponseElement.getLocalName(),FOperationName+"Response") != 0 && system.fpc_unicodestr_compare_equal(tmpOperationResponseElement.getLocalName(),FOperationName+"Return") != 0)
						continue;
					}
					FOperationResponseXMLElement = tmpOperationResponseElement;
				} while (!(stop <= index));
				// With no matching entry, the first body entry is used, so a nonempty body always
				// yields a response element.
				if (FOperationResponseXMLElement == null && FResponseSOAPMessage.getEnvelope().getBody().getEntryCount() > 0)
					FOperationResponseXMLElement = FResponseSOAPMessage.getEnvelope().getBody().getEntry(0).getXMLElement();
				// An empty body leaves the response parameters empty.
				if (FOperationResponseXMLElement != null)
					FResponseRootParameter.loadItemsFromXML(FOperationResponseXMLElement);
			}
			else
			{
				// For a 5xx reply every body entry is parsed as a fault, and no response element
				// is selected.
				index = -1;
				stop = FResponseSOAPMessage.getEnvelope().getBody().getEntryCount() - 1;
				if (stop >= 0)
				do
				{
					index++;
					tmpOperationResponseElement = FResponseSOAPMessage.getEnvelope().getBody().getEntry(index).getXMLElement();
					// Each fault is built with the reply's SOAP version and envelope namespace so
					// it reads the matching fault layout.
					tmpFault = new TElXMLSOAPFault(FResponseSOAPMessage.getSOAPVersion(),FResponseSOAPMessage.getEnvelope().getNamespaceURI());
					try
					{
						tmpFault.loadFromXML(tmpOperationResponseElement);
						FFaults.add_2(tmpFault);
					}
					catch (Exception e)
					{
						// The default handler decides: when it returns true the error propagates;
						// otherwise the fault is freed and the next entry is tried.
						if (SBBaseClasses.defaultExceptionHandler(e,getInternalObjectID()))
							throw e;
						Object[] tVar2 = new Object[] {tmpFault};
                       SBUtils.freeAndNil(tVar2);
                       tmpFault = (TElXMLSOAPFault)(tVar2[0]);
					}
				} while (!(stop <= index));
			}
		}
		finally
		{
			// Only the temporary multipart copy is freed; FResponseStream stays with the client.
			if (useExtractor)
			{
				Object[] tVar3 = new Object[] {stream};
				SBUtils.freeAndNil(tVar3);
				stream = (TElStream)(tVar3[0]);
			}
		}
	}
	/**
	 * Processes a reply obtained outside this client, using the same status and parsing rules as a
	 * send.
	 */
	public final void processReply(int httpStatusCode, TElStream responseStream)
	{
		FHTTPStatusCode = httpStatusCode;
		// Results parsed from an earlier reply are dropped before this one is processed.
		clearFaults();
		FOperationResponseXMLElement = null;
		Object[] tVar1 = new Object[] {FResponseXMLDocument};
		SBUtils.freeAndNil(tVar1);
		FResponseXMLDocument = (TElXMLDOMDocument)(tVar1[0]);
		Object[] tVar2 = new Object[] {FResponseSOAPMessage};
		SBUtils.freeAndNil(tVar2);
		FResponseSOAPMessage = (TElXMLSOAPMessage)(tVar2[0]);
		FResponseRootParameter.clear();
		// A non-null stream is copied with copyStream into a new owned memory stream, so the
		// caller keeps responseStream; with null, the current FResponseStream is parsed again.
		if (responseStream != null)
		{
			Object[] tVar0 = new Object[] {FResponseStream};
           SBUtils.freeAndNil(tVar0);
           FResponseStream = (TElMemoryStream)(tVar0[0]);
			FResponseStream = new TElMemoryStream();
			SBStreams.copyStream(responseStream,FResponseStream,0,SBStreams.streamSize(responseStream),true);
		}
		processReply();
	}
	/**
	 * Same as sendMessage.
	 */
	public final void sendSOAPMessage()
	{
		sendMessage();
	}
	/**
	 * Posts the current request and parses the reply; it throws when no HTTP client is set.
	 */
	public final void sendMessage()
	{
		TElMemoryStream tmpInputStream;
		String tmpContentType = "";
		// An existing request is reused, so parameter changes made after generation take effect
		// only after calling generateMessage again.
		if (FXMLDocument == null || FSOAPMessage == null)
			generateMessage();
		// Runs before the client check, so a missing client still discards the previous response.
		clearResponse();
		if (FHTTPClient == null)
			throw new EElXMLSOAPError(729858,"HTTPClient is missing");
		tmpInputStream = new TElMemoryStream();
		try
		{
			// Serialized with FEncoding, the same value that is announced as the charset below.
			FXMLDocument.saveToStream(tmpInputStream,(short)0,FEncoding);
			tmpInputStream.setPosition(0);
			FResponseStream = new TElMemoryStream();
			try
			{
				FHTTPClient.setOutputStream(FResponseStream);
				// With version 2, no MIME type, utf-8 and action "urn:Add", the content type
				// becomes application/soap+xml; charset=utf-8; action="urn:Add".
				if (FSOAPVersion != 1)
				{
					if ((FMimeType == null ? 0 : FMimeType.length()) <= 0)
						tmpContentType = "application/soap+xml";
					else
						tmpContentType = FMimeType;
					if ((FEncoding == null ? 0 : FEncoding.length()) > 0)
						tmpContentType = String.format("%s; charset=%s",new Object[] {tmpContentType,FEncoding});
					// An action set explicitly to empty still adds action="".
					if ((FSOAPActionIsSet) || ((FSOAPAction == null ? 0 : FSOAPAction.length()) > 0))
						tmpContentType = String.format("%s; action=\"%s\"",new Object[] {tmpContentType,FSOAPAction});
					FHTTPClient.getRequestParameters().setContentType(tmpContentType);
				}
				else
				{
					// Version 1 gives text/xml; charset=utf-8, and the action travels in a
					// separate SOAPAction header.
					if ((FMimeType == null ? 0 : FMimeType.length()) <= 0)
						tmpContentType = "text/xml";
					else
						tmpContentType = FMimeType;
					if ((FEncoding == null ? 0 : FEncoding.length()) > 0)
						tmpContentType = String.format("%s; charset=%s",new Object[] {tmpContentType,FEncoding});
					FHTTPClient.getRequestParameters().setContentType(tmpContentType);
					if ((FSOAPActionIsSet) || ((FSOAPAction == null ? 0 : FSOAPAction.length()) > 0))
						TElHTTPUtils.setHeaderByName(FHTTPClient.getRequestParameters().getCustomHeaders(),"SOAPAction",FSOAPAction);
				}
				// The returned status code is what processReply later checks.
				FHTTPStatusCode = FHTTPClient.post(FURL,tmpInputStream,false);
			}
			catch (Throwable e)
			{
				// On failure the partial response stream is freed before rethrowing, so no
				// response remains.
				Object[] tVar0 = new Object[] {FResponseStream};
           		SBUtils.freeAndNil(tVar0);
           		FResponseStream = (TElMemoryStream)(tVar0[0]);
				throw e;
			}
		}
		finally
		{
			// The request stream and content type are released whether or not the post succeeded.
			Object[] tVar1 = new Object[] {tmpInputStream};
        	SBUtils.freeAndNil(tVar1);
        	tmpInputStream = (TElMemoryStream)(tVar1[0]);
			String[] tVar2 = new String[] {tmpContentType};
			SBUtils.releaseString(tVar2);
			tmpContentType = tVar2[0];
		}
		// Runs only after a successful post.
		processReply();
	}
	/**
	 * Wraps one attachment in a temporary list; takeOwnership is passed on to the list, and the
	 * list is freed after sending.
	 */
	public final void sendMessageWithAttachment(String uri, String cid, String mimeType, TElStream attachmentStream, boolean takeOwnership)
	{
		TElHTTPMultipartWriterList list = new TElHTTPMultipartWriterList();
		try
		{
			list.addContentStream(cid,mimeType,attachmentStream,takeOwnership);
			sendMessageWithAttachments(uri,"","",list);
		}
		finally
		{
			Object[] tVar1 = new Object[] {list};
        	SBUtils.freeAndNil(tVar1);
        	list = (TElHTTPMultipartWriterList)(tVar1[0]);}
	}
	/**
	 * Uses empty start info and an empty MIME type, so the MIME type defaults to the SOAP content
	 * type.
	 */
	public final void sendMessageWithAttachments(String uri, TElHTTPMultipartWriterList parts)
	{
		sendMessageWithAttachments(uri,"","",parts);
	}
	/**
	 * Sends the request as the first part of a multipart/related post, followed by the caller's
	 * parts, then parses the reply.
	 */
	public final void sendMessageWithAttachments(String uri, String startInfo, String argMimeType, TElHTTPMultipartWriterList parts)
	{
		TElMemoryStream tmpInputStream;
		TElHTTPMultipartWriterPart part;
		if (FXMLDocument == null || FSOAPMessage == null)
			generateMessage();
		clearResponse();
		if (FHTTPClient == null)
			throw new EElXMLSOAPError(729858,"HTTPClient is missing");
		if (parts == null)
			throw new EElXMLSOAPError(729859,"Invalid PartsList parameter");
		String tmpContentType = "";
		// When empty, this takes the bare content type before charset and action are appended; for
		// version 1 it becomes "text/xml" while the part gets "text/xml; charset=utf-8".
		String tmpMimeType = argMimeType;
		tmpInputStream = new TElMemoryStream();
		try
		{
			FXMLDocument.saveToStream(tmpInputStream,(short)0,FEncoding);
			tmpInputStream.setPosition(0);
			FResponseStream = new TElMemoryStream();
			try
			{
				FHTTPClient.setOutputStream(FResponseStream);
				// Unlike sendMessage, this branch puts the content type only on the SOAP part, not
				// on the request parameters.
				if (FSOAPVersion != 1)
				{
					if ((FMimeType == null ? 0 : FMimeType.length()) <= 0)
						tmpContentType = "application/soap+xml";
					else
						tmpContentType = FMimeType;
					if ((tmpMimeType == null ? 0 : tmpMimeType.length()) == 0)
					tmpMimeType = tmpContentType;
					if ((FEncoding == null ? 0 : FEncoding.length()) > 0)
						tmpContentType = String.format("%s; charset=%s",new Object[] {tmpContentType,FEncoding});
					if ((FSOAPActionIsSet) || ((FSOAPAction == null ? 0 : FSOAPAction.length()) > 0))
						tmpContentType = String.format("%s; action=\"%s\"",new Object[] {tmpContentType,FSOAPAction});
				}
				else
				{
					if ((FMimeType == null ? 0 : FMimeType.length()) <= 0)
						tmpContentType = "text/xml";
					else
						tmpContentType = FMimeType;
					if ((tmpMimeType == null ? 0 : tmpMimeType.length()) == 0)
					tmpMimeType = tmpContentType;
					if ((FEncoding == null ? 0 : FEncoding.length()) > 0)
						tmpContentType = String.format("%s; charset=%s",new Object[] {tmpContentType,FEncoding});
					if ((FSOAPActionIsSet) || ((FSOAPAction == null ? 0 : FSOAPAction.length()) > 0))
						TElHTTPUtils.setHeaderByName(FHTTPClient.getRequestParameters().getCustomHeaders(),"SOAPAction",FSOAPAction);
				}
				// The SOAP part is inserted at index 0 with content ID uri, which the post also
				// passes as the start part.
				part = new TElHTTPMultipartWriterPart();
				parts.insert(0,part);
				part.setContentID(uri);
				part.setContentType(tmpContentType);
				part.setContentTransferEncoding("8bit");
				part.setStream(tmpInputStream);
				// The part must not close the stream, because the outer finally block frees
				// tmpInputStream.
				part.setCloseStream(false);
				try
				{
					FHTTPStatusCode = FHTTPClient.postMultipart(FURL,TSBHTTPMultipartMode.hmpRelated,uri,startInfo,tmpMimeType,parts);
				}
				finally
				{
					// The SOAP part is removed again even when the post fails, so the caller's
					// list holds only its own parts afterwards.
					parts.delete(0);
				}
			}
			catch (Throwable e)
			{
				Object[] tVar0 = new Object[] {FResponseStream};
           		SBUtils.freeAndNil(tVar0);
           		FResponseStream = (TElMemoryStream)(tVar0[0]);
				throw e;
			}
		}
		finally
		{
			Object[] tVar1 = new Object[] {tmpInputStream};
        	SBUtils.freeAndNil(tVar1);
        	tmpInputStream = (TElMemoryStream)(tVar1[0]);
			String[] tVar2 = new String[] {tmpContentType};
			SBUtils.releaseString(tVar2);
			tmpContentType = tVar2[0];
			String[] tVar3 = new String[] {tmpMimeType};
			SBUtils.releaseString(tVar3);
			tmpMimeType = tVar3[0];
		}
		processReply();
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Has no effect; the static initializer calls it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
		return;
	}
	
	
	public String getEncoding() {
		return this.FEncoding;
	}
	
	public TSBXMLSOAPResponseType getExpectedResponseType() {
		TSBXMLSOAPResponseType result = TSBXMLSOAPResponseType.None;
		result = this.FExpectedResponseType;
		return result;
	}
	
	/**
	 * Throws EElXMLSOAPError for an index outside the fault list.
	 */
	public final TElXMLSOAPFault getFaults(int Index) {//property
		return this.getFault(Index);
	}
	public TElHTTPSClient getHTTPClient() {
		return this.FHTTPClient; //accessing protected field 
	}
	
	
	public int getHTTPStatusCode() {
		return this.FHTTPStatusCode; //accessing protected field 
	}
	
	
	/**
	 * Returns the live map; entries added to it are declared by the next generateMessage.
	 */
	public TElXMLNamespaceMap getMessageNamespaces() {
		return this.FMessageNSMap; //accessing protected field 
	}
	
	
	public String getMimeType() {
		return this.FMimeType; //accessing protected field 
	}
	
	
	/**
	 * Returns a copy, so changing it does not affect this client; use setOnFormatElement instead.
	 */
	public TSBXMLFormatElementEvent getOnFormatElement() {
		TSBXMLFormatElementEvent result = new TSBXMLFormatElementEvent();
		this.FOnFormatElement.fpcDeepCopy(result);
		return result;
	}
	
	
	public TSBXMLFormatTextEvent getOnFormatText() {
		TSBXMLFormatTextEvent result = new TSBXMLFormatTextEvent();
		this.FOnFormatText.fpcDeepCopy(result);
		return result;
	}
	
	
	public String getOperationName() {
		return this.FOperationName;
	}
	
	
	public String getOperationNamespaceURI() {
		return this.FOperationNamespaceURI;
	}
	
	public String getOperationResponseName() {
		return this.FOperationResponseName;
	}
	
	public String getOperationResponseNamespaceURI() {
		return this.FOperationResponseNamespaceURI;
	}
	
	/**
	 * Belongs to the response document and becomes invalid once the response is cleared.
	 */
	public TElXMLDOMElement getOperationResponseXMLElement() {
		return this.FOperationResponseXMLElement;
	}
	
	public final String getParameterNames(int Index) {//property
		return this.getParameterName(Index);
	}
	public final String getParameterValues(int Index) {//property
		return this.getParameterValue(Index);
	}
	public final TElXMLSOAPCustomParameter getParameters(int Index) {//property
		return this.getParameter(Index);
	}
	public final String getResponseParameterNames(int Index) {//property
		return this.getResponseParameterName(Index);
	}
	public final String getResponseParameterValues(int Index) {//property
		return this.getResponseParameterValue(Index);
	}
	public final TElXMLSOAPCustomParameter getResponseParameters(int Index) {//property
		return this.getResponseParameter(Index);
	}
	public TElXMLSOAPCompoundParameter getResponseRootParameter() {
		return this.FResponseRootParameter;
	}
	
	
	public TElXMLSOAPMessage getResponseSOAPMessage() {
		return this.FResponseSOAPMessage;
	}
	
	/**
	 * Owned by this client and freed by the next send or clearResponse.
	 */
	public TElMemoryStream getResponseStream() {
		return this.FResponseStream;
	}
	
	
	public TSBXMLSOAPResponseType getResponseType() {
		TSBXMLSOAPResponseType result = TSBXMLSOAPResponseType.None;
		result = this.FResponseType;
		return result;
	}
	
	
	public TElXMLDOMDocument getResponseXMLDocument() {
		return this.FResponseXMLDocument;
	}
	
	/**
	 * Returns the live root parameter; changes to it show up in the next generated request.
	 */
	public TElXMLSOAPCompoundParameter getRootParameter() {
		return this.FRootParameter;
  	}

	public String getSOAPAction() {
		return this.FSOAPAction;
	}
		
	public TElXMLSOAPMessage getSOAPMessage() {
		return this.FSOAPMessage;
	}
		
	public String getSOAPPrefix() {
		return this.FSOAPPrefix;
	}
		
	public short getSOAPVersion() {
		return this.FSOAPVersion;
	}
		
	public String getURL() {
		return this.FURL;
	}
		
	public TElXMLDOMDocument getXMLDocument() {
		return this.FXMLDocument;
	}
		
	/**
	 * An empty encoding omits the charset parameter from the content type.
	 */
	public void setEncoding (String value)  {
		this.FEncoding = value;
	}		
		
	
	/**
	 * For example, setting Stream makes processReply keep only the raw body and skip parsing.
	 */
	public void setExpectedResponseType(TSBXMLSOAPResponseType value)  {
		this.FExpectedResponseType = value;
	}
		
	/**
	 * Only the reference is stored; the caller keeps ownership of the client.
	 */
	public final void setHTTPClient(TElHTTPSClient value)  {//property
		if (this.FHTTPClient != value)
		{
			this.FHTTPClient = value; //accessing protected field 
		}
	}
		
	public void setMimeType (String value)  {
		this.FMimeType = value;
	}		
		
	
	/**
	 * The handler is copied into the field, so later changes to value are not seen.
	 */
	public void setOnFormatElement(TSBXMLFormatElementEvent value)  {
		value.fpcDeepCopy(this.FOnFormatElement);
	}
		
	
	public void setOnFormatText(TSBXMLFormatTextEvent value)  {
		value.fpcDeepCopy(this.FOnFormatText);
	}
		
	public void setOperationName (String value)  {
		this.FOperationName = value;
	}		
		
	
	public void setOperationNamespaceURI (String value)  {
		this.FOperationNamespaceURI = value;
	}		
		
	public void setOperationResponseName (String value)  {
		this.FOperationResponseName = value;
	}		
		
	
	public void setOperationResponseNamespaceURI (String value)  {
		this.FOperationResponseNamespaceURI = value;
	}		
		
	
	/**
	 * Marks the action as set even when the value is empty, so the header or action parameter is
	 * still sent.
	 */
	public final void setSOAPAction (String value)  {//property
		this.FSOAPAction = value;
		this.FSOAPActionIsSet = true;
	}		
		
	
	/**
	 * An empty prefix lets the envelope use its default prefix.
	 */
	public void setSOAPPrefix (String value)  {
		this.FSOAPPrefix = value;
	}		
		
	
	/**
	 * Affects the envelope built by the next generateMessage and the content type chosen by the
	 * send methods.
	 */
	public void setSOAPVersion (short value)  {
		this.FSOAPVersion = value;
	}		
		
	
	public void setURL(String value)  {
		this.FURL = value;
	}
	
}
