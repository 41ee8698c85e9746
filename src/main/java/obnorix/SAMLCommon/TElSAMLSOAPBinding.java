/*
 * Wraps SAML XML documents in SOAP envelopes for sending, and turns received SOAP text back into
 * the inner XML of the envelope body. save canonicalizes the document element and hands the text
 * to doXMLPrepared, reloading the document if that text came back changed. It then clones the
 * element into a fresh envelope body, fires the before-envelope event and returns the serialized
 * envelope. load parses the incoming text, takes the body's inner XML, passes it through
 * doXMLReceived and returns the result. detect classifies SOAP content as a request or a response
 * by the node name of its single body entry.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XMLSecurity.TElXMLSOAPMessage;

public class TElSAMLSOAPBinding extends TElSAMLBinding
{
	/**
	 * Invoked by save only when its method code is set; the getter and setter exchange deep
	 * copies, never this instance.
	 */
	TSBSAMLBeforeSOAPEnvelope FOnBeforeEnvelope = new TSBSAMLBeforeSOAPEnvelope();
	/**
	 * Envelope version handed to createEnvelope on every save; starts at 1.
	 */
	short FVersion = (short)1;

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * The request flag only reaches doXMLPrepared; the envelope is built the same way for requests
	 * and responses.
	 */
	final String save(TElXMLDOMDocument document, boolean request)
	{
		String result = "";
		TSBString convString = new TSBString();
		TElXMLSOAPMessage msg = new TElXMLSOAPMessage(null);
		try
		{
			// The same string is compared after the handler runs, so only a real edit to the text
			// triggers the reload below.
			String docStr = document.getDocumentElement().getOuterXMLCanonical((short)0);
			TSBString.assign(docStr).fpcDeepCopy(convString);
			doXMLPrepared(request, document.getDocumentElement().getLocalName(), convString);
			// reload the document if the handler changed its text
			if (!SBStrUtils.stringEquals(TSBString.assign(convString), docStr))
			{
				TElMemoryStream docStm = new TElMemoryStream();
				try
				{
					SBStreams.streamWrite(docStm, SBUtils.bytesOfString(TSBString.assign(convString)));
					// The position is rewound because writing leaves it at the end, and loading
					// from there would read nothing.
					SBStreams.streamSetPosition(docStm, 0);
					document.loadFromStream(docStm);
				}
				finally
				{
					Object[] tempVar = new Object[] { docStm };
					SBUtils.freeAndNil(tempVar);
					docStm = (TElMemoryStream)tempVar[0];
				}
			}
			SBUtils.releaseString(convString);
			String[] tempVar2 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar2, 0);
			tempVar2[0] = docStr;
			SBUtils.releaseString(tempVar2);
			docStr = tempVar2[0];
			// The envelope lives in its own document, freed in the finally block once the result
			// string has been produced.
			TElXMLDOMDocument envDoc = new TElXMLDOMDocument();
			try
			{
				msg.createEnvelope(envDoc, FVersion);
				msg.getEnvelope().createHeader();
				msg.getEnvelope().createBody();
				// A deep clone is made into the body's owner document so it can be appended there;
				// the caller's document is left in place.
				TElXMLDOMElement docEl = (TElXMLDOMElement)document.getDocumentElement().cloneNode(true, msg.getEnvelope().getBody().getXMLElement().getOwnerDocument());
				msg.getEnvelope().getBody().getXMLElement().appendChild(docEl);
				// The handler sees the filled envelope before serialization, so anything it adds
				// to the message appears in the result.
				if (FOnBeforeEnvelope.method.code != null)
					FOnBeforeEnvelope.invoke(this, msg);
				result = msg.getEnvelope().getXMLElement().getOuterXMLCanonical((short)1);
			}
			finally
			{
				Object[] tempVar3 = new Object[] { envDoc };
				SBUtils.freeAndNil(tempVar3);
				envDoc = (TElXMLDOMDocument)tempVar3[0];
			}
			return result;
		}
		finally
		{
			Object[] tempVar4 = new Object[] { msg };
			SBUtils.freeAndNil(tempVar4);
			msg = (TElXMLSOAPMessage)tempVar4[0];
		}
	}

	@Override
	public String saveRequest(TElXMLDOMDocument document)
	{
		return save(document, true);
	}


	@Override
	public String saveResponse(TElXMLDOMDocument document)
	{
		return save(document, false);
	}


	/**
	 * Any parse or load exception is caught and logged, and the result stays sdtNone; localName is
	 * filled only when the body has exactly one entry.
	 */
	public static TSBSAMLDataType detect(String content, TSBString localName)
	{
		localName.fpcInitializeRec();
		TSBSAMLDataType result;
		result = TSBSAMLDataType.sdtNone;
		try
		{
			TElXMLDOMDocument doc = new TElXMLDOMDocument();
			try
			{
				TElXMLDOMElement docEl = SBXMLUtils.parseElementFromXMLString(content, doc);
				TElXMLSOAPMessage msg = new TElXMLSOAPMessage(null);
				try
				{
					msg.loadFromXML(docEl);
					if (msg.getEnvelope().getBody().getEntryCount() == 1)
					{
						TSBString.assign(msg.getEnvelope().getBody().getEntry(0).getXMLElement().getNodeName()).fpcDeepCopy(localName);
						// A name holding "Response" wins over the other tests; for example
						// "samlp:ArtifactResponse" gives sdtResponse, "samlp:AuthnRequest" or
						// "samlp:ArtifactResolve" give sdtRequest, and a name with none of them
						// gives sdtNone.
						if (SBStrUtils.stringIndexOf(TSBString.assign(localName), "Response") < 1)
						{
							if ((SBStrUtils.stringIndexOf(TSBString.assign(localName), "Request") >= 1) || (SBStrUtils.stringIndexOf(TSBString.assign(localName), "Resolve") >= 1))
								result = TSBSAMLDataType.sdtRequest;
						}
						else
							result = TSBSAMLDataType.sdtResponse;
					}
					return result;
				}
				finally
				{
					Object[] tempVar = new Object[] { msg };
					SBUtils.freeAndNil(tempVar);
					msg = (TElXMLSOAPMessage)tempVar[0];
				}
			}
			finally
			{
				Object[] tempVar2 = new Object[] { doc };
				SBUtils.freeAndNil(tempVar2);
				doc = (TElXMLDOMDocument)tempVar2[0];
			}
		}
		catch (java.lang.Exception e)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SAMLCommon", "SBXMLSAMLBind", "TElSAMLSOAPBinding", "Detect", e);
		}
		return result;
	}


	/**
	 * The returned text is the body's inner XML after doXMLReceived has had the chance to change
	 * it, not the whole envelope.
	 */
	final String load(String value, boolean request)
	{
		String result = "";
		TSBString convString = new TSBString();
		TElXMLDOMDocument document = new TElXMLDOMDocument();
		try
		{
			TElXMLDOMElement docEl;
			try
			{
				// If parsing as an element fails, the error is logged and the whole text is loaded
				// through a stream instead; a failure there propagates to the caller.
				docEl = SBXMLUtils.parseElementFromXMLString(value, document);
			}
			catch (java.lang.Exception e)
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLSOAPBinding", "LoadRequest", e);
				// fall back to loading the whole text as a document
				TElMemoryStream stm = new TElMemoryStream();
				try
				{
					byte[] tempBytes = SBUtils.bytesOfString(value);
					// A null byte array writes zero bytes.
					stm.write(tempBytes, 0, tempBytes != null ? tempBytes.length : 0);
					stm.setPosition((long)0);
					byte[][] tempVar = new byte[1][];
					system.fpc_initialize_array_dynarr(tempVar, 0);
					tempVar[0] = tempBytes;
					SBUtils.releaseArray(tempVar);
					tempBytes = tempVar[0];
					document.loadFromStream(stm);
					docEl = document.getDocumentElement();
				}
				finally
				{
					Object[] tempVar2 = new Object[] { stm };
					SBUtils.freeAndNil(tempVar2);
					stm = (TElMemoryStream)tempVar2[0];
				}
			}
			// The message is freed before doXMLReceived runs; convString already holds its own
			// copy of the body text.
			TElXMLSOAPMessage msg = new TElXMLSOAPMessage(null);
			try
			{
				msg.loadFromXML(docEl);
				TSBString.assign(msg.getEnvelope().getBody().getXMLElement().getInnerXML()).fpcDeepCopy(convString);
			}
			finally
			{
				Object[] tempVar3 = new Object[] { msg };
				SBUtils.freeAndNil(tempVar3);
				msg = (TElXMLSOAPMessage)tempVar3[0];
			}
			doXMLReceived(request, convString);
			result = TSBString.assign(convString);
			return result;
		}
		finally
		{
			Object[] tempVar4 = new Object[] { document };
			SBUtils.freeAndNil(tempVar4);
			document = (TElXMLDOMDocument)tempVar4[0];
		}
	}

	@Override
	public String loadRequest(String value)
	{
		return load(value, true);
	}


	@Override
	public String loadResponse(String value)
	{
		return load(value, false);
	}


	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public String getName()
	{
		// The fixed binding name returned for this binding.
		return "SOAP";
	}

	public TSBSAMLBeforeSOAPEnvelope getOnBeforeEnvelope()
	{
		TSBSAMLBeforeSOAPEnvelope result = new TSBSAMLBeforeSOAPEnvelope();
		FOnBeforeEnvelope.fpcDeepCopy(result);
		return result;
	}

	public short getVersion()
	{
		return FVersion;
	}

	public void setOnBeforeEnvelope(TSBSAMLBeforeSOAPEnvelope value)
	{
		value.fpcDeepCopy(FOnBeforeEnvelope);
	}

	public void setVersion(short value)
	{
		FVersion = value;
	}
}
