/*
 * Represents an XPS package as two lists: the fixed documents named by the package's
 * fixed-representation part, and the signature definitions read from parts related to those fixed
 * documents. Opening runs extractDocumentInfo, which fills the fixed-document list first, because
 * extractSignatureDefinitions walks that list to find definition parts and then pairs signature
 * handlers with definitions. addSignatureDefinition writes a new entry into the definitions XML of
 * the chosen fixed document, creating that part and its relationship when absent, and then takes
 * ownership of the definition. close frees the items of both lists, and Destroy frees the lists
 * themselves.
 */
package obnorix.Office;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOfficeOpenXPSDocument extends TElOfficeOpenXMLPackage
{
	/**
	 * Definitions owned by this document, in load order followed by added ones; close frees every
	 * item.
	 */
	ArrayList FSignatureDefinitions;
	/**
	 * Fixed documents in the order the sequence part lists them; filled by extractDocumentInfo.
	 */
	ArrayList FFixedDocuments;
	/**
	 * Passes an empty page URI, so the definition goes to the first fixed document, with start
	 * coordinates 0.0, 0.0.
	 */
	public final int  addSignatureDefinition(String intent, String signerName, String signBy, Date signByUTC)
	{
		return addSignatureDefinition(intent, signerName, signBy, signByUTC, "", 0.0, 0.0);
	}

	/**
	 * Builds a definition with a random spot GUID and hands it to the overload below; returns the
	 * definition's index in the list.
	 */
	public final int  addSignatureDefinition(String intent, String signerName, String signBy, Date signByUTC, String pageURI, double startX, double startY)
	{
		int addSignatureDefinitionRet = 0;
		byte[] spotID = new byte[0];
		TElOfficeOpenXPSSignatureDefinition sd;
		try
		{
			sd = new TElOfficeOpenXPSSignatureDefinition(null);
			// 16 random bytes are the size of one GUID.
			spotID = new byte[16];
			SBRandom.sbRndGenerate(spotID, spotID.length);
			sd.setSpotIdGUID(SBUtils.bytesToGUID(spotID));
			sd.setSignByUTC(signByUTC);
			sd.setIntent(intent);
			sd.setSignerName(signerName);
			// the text argument is the signing location; the sign-by time comes from signByUTC
			sd.setSigningLocation(signBy);
			sd.setPageURI(pageURI);
			sd.setStartX(startX);
			sd.setStartY(startY);
			try
			{
				addSignatureDefinitionRet = addSignatureDefinition(sd);
			}
			catch (Throwable e)
			{
				// the definition is only owned by the document once it has been added
				Object[] sdRef = {sd};
				SBUtils.freeAndNil(sdRef);
				// Rethrown after freeing, so the caller sees the original error and no half-added
				// definition stays alive.
				throw e;
			}
		}
		finally
		{
			// Runs on both success and failure, so the spot ID bytes are released either way.
			SBUtils.releaseArray(new byte[][] {spotID});
		}
		return addSignatureDefinitionRet;
	}

	/**
	 * Needs an open package and a non-null definition. It picks a fixed document, finds or creates
	 * its signature definitions part, appends one SignatureDefinition element, and rewrites the
	 * part. Only then is the definition linked and added; the return value is its list index.
	 */
	public final int  addSignatureDefinition(TElOfficeOpenXPSSignatureDefinition definition)
	{
		int addSignatureDefinitionRet = 0;
		TElOfficePackagePart part;
		TElOfficePackagePart fixedDocPart;
		String sigPartName;
		int fdIndex;
		int pIndex;
		TElOfficeXMLSignatureDefinition lSignatureDefinition;
		TElStream stream;
		TElXMLDOMElement root;
		TElXMLDOMNode tempNode;
		TElXMLDOMDocument xmlDoc;
		TElOfficeOpenXMLRelationship rel;
		String partURIPath;
		int postfix;
		part = null;
		if (FPackage == null)
			throw new EElOfficeDocumentError(733195, "Document is not opened");
		if (definition == null)
			throw new EElOfficeDocumentError(733236, "No signature definition available");
		fixedDocPart = null;
		// With a page URI, each page of each fixed document is compared with it. The inner break
		// only leaves the page loop, so the check below stops the outer loop at the first match.
		if ( (definition.getPageURI() == null ? 0 : definition.getPageURI().length()) != 0)
		{
			for (fdIndex = 0;
			fdIndex <= FFixedDocuments.getCount() - 1; fdIndex++)
			{
				for (pIndex = 0;
				pIndex <= ((TElOfficeOpenXPSFixedDocument)FFixedDocuments.getItem(fdIndex)).getCount() - 1; pIndex++)
				{
					if (SBOfficeXMLCore.comparePartURI(((TElOfficeOpenXPSFixedDocument)FFixedDocuments.getItem(fdIndex)).getPageContent(pIndex).getSource(), definition.getPageURI()) == 0)
					{
						fixedDocPart = FPackage.getPart(((TElOfficeOpenXPSFixedDocument)FFixedDocuments.getItem(fdIndex)).getURI());
						break;
					}
				}
				if (fixedDocPart != null)
					break;
			}
		}
		else
		{
			// Without a page URI the first fixed document is used; with no fixed documents at all
			// the error below is raised.
			if (FFixedDocuments.getCount() > 0)
				fixedDocPart = FPackage.getPart(((TElOfficeOpenXPSFixedDocument)FFixedDocuments.getItem(0)).getURI());
		}
		if (fixedDocPart == null)
			throw new EElOfficeDocumentError(733233, "Fixed Document part not found");
		rel = fixedDocPart.getRelationships().getRelationshipByType("http://schemas.microsoft.com/xps/2005/06/signature-definitions");
		// only internal relationships with a target are followed
		if ((rel != null) && (rel.getTargetMode().fpcOrdinal() == 0) && ( (rel.getTarget() == null ? 0 : rel.getTarget().length()) != 0))
		{
			part = FPackage.getPart(SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(fixedDocPart.getURI()), SBOfficeXMLCore.convertPartIRIToURI(rel.getTarget())));
		}
		else
			part = null;
		// No usable definitions part is related yet, so a free name is chosen. "/xmls/sig.def" is
		// tried first; if it is taken, names under the fixed document's folder are tried with
		// postfix 1, 2, and so on. For example, if sig1.def exists there, postfix becomes 2 and
		// sig2.def is tried next.
		if (part == null)
		{
			sigPartName = "/xmls/sig.def";
			if (FPackage.getPart(sigPartName) != null)
			{
				partURIPath = SBOfficeXMLCore.getPartURIPath(fixedDocPart.getURI());
				postfix = 1;
				while (true)
				{
					sigPartName = "";
					{
						StringBuilder sb;
						sb = new StringBuilder(sigPartName);
						sb.append(partURIPath);
						sb.append("/sig");
						sb.append(SBStrUtils.intToStr(postfix));
						sb.append(".def");
						sigPartName = sb.toString();
					}
					if (FPackage.getPart(sigPartName) == null)
					{
						sigPartName = "";
						{
							StringBuilder sb;
							sb = new StringBuilder(sigPartName);
							sb.append(partURIPath);
							sb.append("/sig");
							sb.append(SBStrUtils.intToStr(postfix));
							sb.append(".def");
							sigPartName = sb.toString();
						}
						break;
					}
					postfix++;
				}
			}
			part = FPackage.createPart(sigPartName, "application/vnd.ms-package.xpssignaturedefinitions+xml");
			// Relates the fixed document to the new part by a relative target, so the lookup above
			// and extractSignatureDefinitions find this part next time.
			fixedDocPart.getRelationships().add(SBOfficeXMLCore.generateUniqueIdForRelationship(fixedDocPart.getRelationships()), SBOfficeXMLCore.getRelativePartURI(part.getURI(), SBOfficeXMLCore.getPartURIPath(fixedDocPart.getURI())), "http://schemas.microsoft.com/xps/2005/06/signature-definitions");
		}
		stream = part.getStream(false);
		try
		{
			stream.setPosition(0);
			xmlDoc = new TElXMLDOMDocument();
			try
			{
				// A newly created part is empty and is not parsed, which leaves no root, so a
				// fresh SignatureDefinitions root is created.
				if (SBStreams.streamSize(stream) > 0)
				{
					xmlDoc.loadFromStream(stream);
				}
				root = xmlDoc.getDocumentElement();
				if (root == null)
				{
					tempNode = xmlDoc.createElementNS(SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.getDefaultVersion(), "SignatureDefinitions");
					xmlDoc.appendChild(tempNode);
				}
				root = xmlDoc.getDocumentElement();
				// An existing part whose root has another name or namespace is rejected before
				// anything is written to it.
				if ((system.fpc_unicodestr_compare_equal(root.getLocalName(), "SignatureDefinitions") != 0) || (!SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.isEqual(root.getNamespaceURI())))
					throw new EElOfficeXMLError(734210, "Invalid XML element");
				// Temporary XML model that copies the definition's fields and serialises them as a
				// child of the root; it is freed whether or not that succeeds.
				lSignatureDefinition = new TElOfficeXMLSignatureDefinition();
				try
				{
					lSignatureDefinition.setSpotID(definition.getSpotID());
					lSignatureDefinition.setIntent(definition.getIntent());
					lSignatureDefinition.setSignBy(definition.getSignBy());
					lSignatureDefinition.setSigningLocation(definition.getSigningLocation());
					lSignatureDefinition.setSignerName(definition.getSignerName());
					lSignatureDefinition.getSpotLocation().setPageURI(definition.getPageURI());
					lSignatureDefinition.getSpotLocation().setStartX(definition.getStartX());
					lSignatureDefinition.getSpotLocation().setStartY(definition.getStartY());
					tempNode = lSignatureDefinition.saveToXML(xmlDoc);
					root.appendChild(tempNode);
				}
				finally
				{
					Object[] sdRef = {lSignatureDefinition};
					SBUtils.freeAndNil(sdRef);
					lSignatureDefinition = (TElOfficeXMLSignatureDefinition)sdRef[0];
				}
				// The whole document is rewritten from the start. Setting the length to the end
				// position cuts off old bytes when the new content is shorter.
				stream.setPosition(0);
				xmlDoc.saveToStream(stream);
				stream.setLength(stream.getPosition());
			}
			finally
			{
				Object[] docRef = {xmlDoc};
				SBUtils.freeAndNil(docRef);
				xmlDoc = (TElXMLDOMDocument)docRef[0];
			}
		}
		finally
		{
			part.closeStream();
		}
		// Reached only after the XML has been written, so if an earlier step throws, the
		// definition is neither linked to this package nor added to the list.
		definition.FPackage = this;
		addSignatureDefinitionRet = FSignatureDefinitions.add_2(definition);
		return addSignatureDefinitionRet;
	}

	/**
	 * Does nothing unless the document is open. The base close runs first, then every owned
	 * definition and fixed document is freed and both lists are emptied for reuse.
	 */
	@Override
	public void close()
	{
		int i;
		if (FOpened)
		{
			super.close();
			for (i = 0;
			i <= FSignatureDefinitions.getCount() - 1; i++)
			{
				((TElOfficeOpenXPSSignatureDefinition)FSignatureDefinitions.getItem(i)).Free();
				FSignatureDefinitions.setItem(i, null);
			}
			FSignatureDefinitions.clear();
			for (i = 0;
			i <= FFixedDocuments.getCount() - 1; i++)
			{
				((TElOfficeOpenXPSFixedDocument)FFixedDocuments.getItem(i)).Free();
				FFixedDocuments.setItem(i, null);
			}
			FFixedDocuments.clear();
		}
	}

	/**
	 * Sets the format to OpenXPS and creates both lists empty; they are filled only on open or by
	 * addSignatureDefinition.
	 */
	public TElOfficeOpenXPSDocument ()
	{
		super();
		FDocumentFormat = obnorix.Office.TSBOfficeDocumentFormat.dfOpenXPS;
		FSignatureDefinitions = new ArrayList();
		FFixedDocuments = new ArrayList();
	}

	/**
	 * close runs first so that the list items are freed before the lists themselves.
	 */
	@Override
	public void  Destroy()
	{
		if (FOpened)
			close();
		Object[] fdRef = {FFixedDocuments};
		SBUtils.freeAndNil(fdRef);
		FFixedDocuments = (ArrayList)fdRef[0];
		Object[] sdRef = {FSignatureDefinitions};
		SBUtils.freeAndNil(sdRef);
		FSignatureDefinitions = (ArrayList)sdRef[0];
		super.Destroy();
	}

	/**
	 * The base class runs first, then the fixed document sequence is found through the package's
	 * fixed-representation relationship and parsed. Each document reference becomes a fixed
	 * document with its pages read. Signature definitions are loaded last because that step walks
	 * the fixed documents.
	 */
	@Override
	protected void  extractDocumentInfo()
	{
		TElOfficePackagePart part;
		TElOfficeXMLFixedDocumentSequence seq;
		int i;
		TElOfficeOpenXPSFixedDocument fd;
		TElStream stream;
		TElXMLDOMDocument namespaceXML;
		super.extractDocumentInfo();
		part = getPackageRelatedPartByType("http://schemas.microsoft.com/xps/2005/06/fixedrepresentation");
		if (part == null)
			throw new EElOfficeDocumentError(733234, "Fixed Document Sequence part not found");
		stream = part.getStream();
		try
		{
			stream.setPosition(0);
			namespaceXML = new TElXMLDOMDocument();
			try
			{
				seq = new TElOfficeXMLFixedDocumentSequence();
				try
				{
					namespaceXML.loadFromStream(stream);
					seq.loadFromXML(namespaceXML.getDocumentElement());
					for (i = 0;
					i <= seq.getCount() - 1; i++)
					{
						fd = new TElOfficeOpenXPSFixedDocument(this);
						try
						{
							// Document references may be relative IRIs, so they are converted to
							// URIs and resolved against the sequence part's folder to give
							// absolute part URIs.
							fd.FURI = SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(part.getURI()), SBOfficeXMLCore.convertPartIRIToURI(seq.getDocumentReference(i)));
							fd.extractPageInfos();
							FFixedDocuments.add(fd);
						}
						catch (Throwable e)
						{
							// the fixed document is only owned by the list once it has been added
							Object[] fdRef = {fd};
							SBUtils.freeAndNil(fdRef);
							throw e;
						}
					}
				}
				finally
				{
					Object[] seqRef = {seq};
					SBUtils.freeAndNil(seqRef);
					seq = (TElOfficeXMLFixedDocumentSequence)seqRef[0];
				}
			}
			finally
			{
				Object[] docRef = {namespaceXML};
				SBUtils.freeAndNil(docRef);
				namespaceXML = (TElXMLDOMDocument)docRef[0];
			}
		}
		finally
		{
			part.closeStream();
		}
		extractSignatureDefinitions();
	}

	/**
	 * The processed list stops a definitions part that is related to several fixed documents from
	 * being loaded more than once. In the pairing loops, each handler takes the first definition
	 * that has no handler yet and that the handler reports as attached. The break gives a handler
	 * at most one definition, and the null check gives a definition at most one handler.
	 */
	protected final void  extractSignatureDefinitions()
	{
		TElStringList processed;
		int fdIndex;
		TElOfficePackagePart part;
		TElOfficePackagePart sigPart;
		int shIndex;
		int sdIndex;
		TElOfficeOpenXPSSignatureDefinition signatureDefinition;
		processed = new TElStringList();
		try
		{
			for (fdIndex = 0;
			fdIndex <= FFixedDocuments.getCount() - 1; fdIndex++)
			{
				part = FPackage.getPart(((TElOfficeOpenXPSFixedDocument)FFixedDocuments.getItem(fdIndex)).getURI());
				sigPart = FPackage.getRelatedPartByType(part, "http://schemas.microsoft.com/xps/2005/06/signature-definitions");
				if (sigPart != null)
				{
					if (processed.indexOf(sigPart.getURI()) < 0)
					{
						processed.add(sigPart.getURI());
						loadSignatureDefinitions(sigPart);
					}
				}
			}
		}
		finally
		{
			Object[] listRef = {processed};
			SBUtils.freeAndNil(listRef);
			processed = (TElStringList)listRef[0];
		}
		for (shIndex = 0;
		shIndex <= FSignatureHandlers.getCount() - 1; shIndex++)
		{
			for (sdIndex = 0;
			sdIndex <= FSignatureDefinitions.getCount() - 1; sdIndex++)
			{
				signatureDefinition = (TElOfficeOpenXPSSignatureDefinition)FSignatureDefinitions.getItem(sdIndex);
				if ((signatureDefinition.FSignatureHandler == null) && (((TElOfficeOpenXMLCustomSignatureHandler)FSignatureHandlers.getItem(shIndex)).isAttachedToSignatureView(signatureDefinition)))
				{
					signatureDefinition.FSignatureHandler = ((TElOfficeOpenXMLCustomSignatureHandler)FSignatureHandlers.getItem(shIndex));
					((TElOfficeOpenXMLCustomSignatureHandler)FSignatureHandlers.getItem(shIndex)).FSignatureView = signatureDefinition;
					break;
				}
			}
		}
	}

	/**
	 * Accepts indices 0 to count-1; any other index raises an out-of-bounds error.
	 */
	public final TElOfficeOpenXPSFixedDocument  getFixedDocument(int index)
	{
		TElOfficeOpenXPSFixedDocument getFixedDocumentRet = null;
		if ((index < 0) || (FFixedDocuments.getCount() <= index))
			throw new EElOfficeDocumentError(733187, "Index out of bounds (%d)", index);
		getFixedDocumentRet = (TElOfficeOpenXPSFixedDocument)(FFixedDocuments.getItem(index));
		return getFixedDocumentRet;
	}

	public final int  getFixedDocumentCount()
	{
		int getFixedDocumentCountRet = 0;
		getFixedDocumentCountRet = FFixedDocuments.getCount();
		return getFixedDocumentCountRet;
	}

	/**
	 * Same range check as for fixed documents, against the definition list.
	 */
	public final TElOfficeOpenXPSSignatureDefinition  getSignatureDefinition(int index)
	{
		TElOfficeOpenXPSSignatureDefinition getSignatureDefinitionRet = null;
		if ((index < 0) || (FSignatureDefinitions.getCount() <= index))
			throw new EElOfficeDocumentError(733187, "Index out of bounds (%d)", index);
		getSignatureDefinitionRet = (TElOfficeOpenXPSSignatureDefinition)(FSignatureDefinitions.getItem(index));
		return getSignatureDefinitionRet;
	}

	public final int  getSignatureDefinitionCount()
	{
		int getSignatureDefinitionCountRet = 0;
		getSignatureDefinitionCountRet = FSignatureDefinitions.getCount();
		return getSignatureDefinitionCountRet;
	}

	/**
	 * Appends to the definition list without clearing it. The root must be SignatureDefinitions in
	 * the expected namespace. Child elements with another name or namespace, and nodes that are
	 * not elements, are skipped.
	 */
	protected final void  loadSignatureDefinitions(TElOfficePackagePart part)
	{
		TElStream stream;
		TElXMLDOMNode xmlNode;
		TElOfficeXMLSignatureDefinition sd;
		TElOfficeOpenXPSSignatureDefinition sig;
		TElXMLDOMDocument xmlDoc;
		TElXMLDOMNode root;
		stream = part.getStream();
		try
		{
			stream.setPosition(0);
			xmlDoc = new TElXMLDOMDocument();
			try
			{
				xmlDoc.loadFromStream(stream);
				root = xmlDoc.getDocumentElement();
				if ((root == null) || (system.fpc_unicodestr_compare_equal(root.getLocalName(), "SignatureDefinitions") != 0) || (!SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.isEqual(root.getNamespaceURI())))
					throw new EElOfficeDocumentError(733235, "Invalid Signature Definitions part");
				xmlNode = root.getFirstChild();
				while (xmlNode != null)
				{
					// node type 1: element node
					if (xmlNode.getNodeType() == 1)
					{
						if ((system.fpc_unicodestr_compare_equal(xmlNode.getLocalName(), "SignatureDefinition") == 0) && (SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.isEqual(xmlNode.getNamespaceURI())))
						{
							sd = new TElOfficeXMLSignatureDefinition();
							try
							{
								sd.loadFromXML((TElXMLDOMElement)xmlNode);
								sig = new TElOfficeOpenXPSSignatureDefinition(this);
								// Added before its fields are copied, so the list owns it and
								// close frees it even if a later line throws.
								FSignatureDefinitions.add(sig);
								sig.FSpotID = sd.getSpotID();
								sig.FIntent = sd.getIntent();
								sig.FPageURI = sd.getSpotLocation().getPageURI();
								sig.FSignBy = sd.getSignBy();
								sig.FSigningLocation = sd.getSigningLocation();
								sig.FSignerName = sd.getSignerName();
								sig.FStartX = sd.getSpotLocation().getStartX();
								sig.FStartY = sd.getSpotLocation().getStartY();
							}
							finally
							{
								Object[] sdRef = {sd};
								SBUtils.freeAndNil(sdRef);
								sd = (TElOfficeXMLSignatureDefinition)sdRef[0];
							}
						}
					}
					xmlNode = xmlNode.getNextSibling();
				}
			}
			finally
			{
				Object[] docRef = {xmlDoc};
				SBUtils.freeAndNil(docRef);
				xmlDoc = (TElXMLDOMDocument)docRef[0];
			}
		}
		finally
		{
			part.closeStream();
		}
	}

}
