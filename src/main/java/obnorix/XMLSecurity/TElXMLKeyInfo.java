/*
 * Holds the content of an XML Signature KeyInfo element: an ordered list of key info items plus an
 * optional key name and Id, with conversion to and from DOM elements. loadFromXML clears the
 * object, checks the element, then turns each child node into a typed item chosen by namespace and
 * local name, loads it and appends it. saveToXML writes the Id, then KeyName, then each item in
 * list order. setKeyData replaces all content with one caller-owned item, first appending key
 * value items derived from a certificate or PGP key. The list frees the items it removes, except
 * the one held in FKeyData.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSecretSubkey;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;

public class TElXMLKeyInfo extends obnorix.XML.TElXMLCustomElement
{
	/**
	 * Element name, namespace and prefix used both to check the element in loadFromXML and to
	 * create it in saveToXML.
	 */
	protected String FName;
	protected String FNamespaceURI;
	protected String FPrefix;

	/**
	 * Ordered items; clearItems and delete free each item they remove unless it is the same object
	 * as FKeyData.
	 */
	protected ArrayList FItems;

	protected String FKeyName;
	protected String FID;
	/**
	 * Passed to every key data item created in loadFromXML and setKeyData, so it must be set
	 * before those calls to take effect.
	 */
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	/**
	 * Item given to setKeyData; it also sits in FItems, but it is never freed here, so the caller
	 * keeps ownership.
	 */
	protected TElXMLKeyInfoData FKeyData;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {}
	/**
	 * A null item is not stored and gives -1; otherwise the result is the index from the list's
	 * add_2.
	 */
	public final int add(TElXMLKeyInfoItem item)
	{
		return item == null ? -1 : FItems.add_2(item);
	}

	@Override
	public void clear()
	{
		// Items are freed before FKeyData is reset, so the comparison in clearItems still spares
		// the caller's key data.
		super.clear();
		clearItems();

		FKeyData = null;
		FKeyName = SBXMLDefs.EmptyXMLString;
		FID = SBXMLDefs.EmptyXMLString;
	}

	protected final void clearItems()
	{
		// Walks indexes 0 to count minus 1; for example, 3 items give i = 2 and j takes 0, 1, 2.
		// Each slot is set to null before the list is emptied.
		int i = FItems.getCount() - 1;
		if (i >= 0)
		{
			int j = -1;
			do
			{
				j++;
				if ((TElXMLKeyInfoItem) FItems.getItem(j) != FKeyData)
				{
					((TElXMLKeyInfoItem) FItems.getItem(j)).Free();
				}
				FItems.setItem(j, null);
			}
			while (i > j);
		}
		FItems.clear();
	}

	public TElXMLKeyInfo(String keyName)
	{
		// Runs the default constructor first so the list and default names exist before the key
		// name is set.
		this();
		FKeyName = keyName;
	}

	public TElXMLKeyInfo()
	{
		super();
		FName = "KeyInfo";
		FNamespaceURI = "http://www.w3.org/2000/09/xmldsig#";
		FPrefix = "ds";
		FItems = new ArrayList();
		FKeyName = SBXMLDefs.EmptyXMLString;
		FID = SBXMLDefs.EmptyXMLString;
		FCryptoProviderManager = null;
	}

	@Override
	public void Destroy()
	{
		// Items are freed while FItems still exists; the list itself is then freed and the strings
		// released through one-element arrays that carry back the cleared values.
		clearItems();
		Object[] items = {FItems};
		SBUtils.freeAndNil(items);
		FItems = (ArrayList) items[0];

		String[] name = {FName};
		SBUtils.releaseString(name);
		FName = name[0];
		String[] namespaceURI = {FNamespaceURI};
		SBUtils.releaseString(namespaceURI);
		FNamespaceURI = namespaceURI[0];
		String[] prefix = {FPrefix};
		SBUtils.releaseString(prefix);
		FPrefix = prefix[0];
		String[] keyName = {FKeyName};
		SBUtils.releaseString(keyName);
		FKeyName = keyName[0];
		String[] id = {FID};
		SBUtils.releaseString(id);
		FID = id[0];

		// FKeyData is only dropped, not freed, since the caller owns it.
		FKeyData = null;
		super.Destroy();
	}

	public final void delete(int index)
	{
		// Valid indexes run from 0 to getCount() minus 1; the removed item is freed, so the caller
		// must not use it afterwards, except the key data set through setKeyData, which the caller keeps.
		if (index < 0 || getCount() <= index)
		{
			throw new EElXMLError(724995, "Index out of bounds (%d).", index);
		}

		if ((TElXMLKeyInfoItem) FItems.getItem(index) != FKeyData)
		{
			((TElXMLKeyInfoItem) FItems.getItem(index)).Free();
		}
		FItems.removeAt(index);
	}

	public final void exchange(int index1, int index2)
	{
		// Equal indexes are a no-op and skip the bounds checks, so exchange(5, 5) succeeds even on
		// an empty list.
		if (index2 != index1)
		{
			if (index1 < 0 || getCount() <= index1)
			{
				throw new EElXMLError(724995, "Index out of bounds (%d).", index1);
			}

			if (index2 < 0 || getCount() <= index2)
			{
				throw new EElXMLError(724995, "Index out of bounds (%d).", index2);
			}

			TElXMLKeyInfoItem temp = (TElXMLKeyInfoItem) FItems.getItem(index1);
			FItems.setItem(index1, FItems.getItem(index2));
			FItems.setItem(index2, temp);
		}
	}

	/**
	 * Only X509Data items count. A single certificate is added when indexOf finds it absent, while
	 * a whole certificate storage is passed to exportTo unchanged.
	 */
	public final void extractAllCertificates(TElCustomCertStorage storage)
	{
		int i = FItems.getCount() - 1;
		if (i >= 0)
		{
			int j = -1;
			do
			{
				j++;
				if ((TElXMLKeyInfoItem) FItems.getItem(j) instanceof TElXMLKeyInfoX509Data)
				{
					TElXMLKeyInfoX509Data x509Data = (TElXMLKeyInfoX509Data) FItems.getItem(j);
					// The indexOf check keeps the same certificate from being added twice when
					// several items hold it.
					if (x509Data.getCertificate() != null && storage.indexOf(x509Data.getCertificate()) < 0)
					{
						storage.add(x509Data.getCertificate(), true);
					}

					if (x509Data.getCertStorage() != null)
					{
						x509Data.getCertStorage().exportTo(storage);
					}
				}
			}
			while (i > j);
		}
	}

	/**
	 * A null certificate returns false. Otherwise the result is true at the first X509Data item
	 * whose certificate equals it or whose storage reports it present.
	 */
	public final boolean isCertificatePresent(TElX509Certificate certificate)
	{
		if (certificate != null)
		{
			int i = FItems.getCount() - 1;
			if (i >= 0)
			{
				int j = -1;
				do
				{
					j++;
					if ((TElXMLKeyInfoItem) FItems.getItem(j) instanceof TElXMLKeyInfoX509Data)
					{
						TElXMLKeyInfoX509Data x509Data = (TElXMLKeyInfoX509Data) FItems.getItem(j);
						if (x509Data.getCertificate() != null && certificate.equals(x509Data.getCertificate()) ||
							(x509Data.getCertStorage() != null && x509Data.getCertStorage().isPresent(certificate)))
						{
							return true;
						}
					}
				}
				while (i > j);
			}
		}
		return false;
	}

	public final int getCount()
	{
		return FItems.getCount();
	}

	public final TElXMLKeyInfoItem getItem(int index)
	{
		if (index < 0 || getCount() <= index)
		{
			throw new EElXMLError(724995, "Index out of bounds (%d).", index);
		}

		return (TElXMLKeyInfoItem) FItems.getItem(index);
	}

	public final void insert(int index, TElXMLKeyInfoItem item)
	{
		if (item != null)
		{
			FItems.insert(index, item);
		}
	}

	/**
	 * Empty means no key name, no Id, and nothing except symmetric or HMAC data in the list or in
	 * FKeyData. For example, an empty name and Id with only one HMAC data item gives true; adding
	 * an X509Data item gives false.
	 */
	public final boolean isEmpty()
	{
		boolean empty = (FKeyName == null ? 0 : FKeyName.length()) == 0 && (FID == null ? 0 : FID.length()) == 0;

		if (empty)
		{
			int i = FItems.getCount() - 1;
			if (i >= 0)
			{
				int j = -1;
				do
				{
					j++;
					if (!((FItems.getItem(j) instanceof TElXMLKeyInfoSymmetricData))
							&& !(FItems.getItem(j) instanceof TElXMLKeyInfoHMACData))
					{
						// empty is true here, so this returns false once an item of another kind
						// is found.
						return !empty;
					}
				}
				while (i > j);
			}

			// FKeyData is checked on its own too, though setKeyData also places it in the list.
			if (FKeyData != null && !(FKeyData instanceof TElXMLKeyInfoSymmetricData)
					&& !(FKeyData instanceof TElXMLKeyInfoHMACData))
			{
				return !empty;
			}
		}

		return empty;
	}

	@Override
	public void loadFromXML(obnorix.XML.TElXMLDOMElement xmlElement)
	{
		TElXMLKeyInfoItem item;
		obnorix.XML.TElXMLDOMNode temp = null;
		obnorix.XML.TElXMLDOMNode node;
		// Clearing comes before the null check, so even a rejected call leaves the object empty.
		clear();

		if (xmlElement == null)
		{
			throw new EElXMLError(725003, "No XML element available.");
		}

		// The local name must match, and either the namespace or the prefix must match; for
		// example, an element named ds:KeyInfo with another namespace URI is still accepted.
		if (system.fpc_unicodestr_compare_equal(xmlElement.getLocalName(), FName) != 0 ||
			(system.fpc_unicodestr_compare_equal(xmlElement.getNamespaceURI(), FNamespaceURI) != 0 &&
			system.fpc_unicodestr_compare_equal(xmlElement.getPrefix(), FPrefix) != 0))
		{
			throw new EElXMLError(725009,
			"Invalid XML element: expected %s:%s element", FPrefix, FName);
		}

		FXMLElement = xmlElement;

		// The Id attribute is read into FID.
		FID = xmlElement.getAttribStrings("Id");

		node = xmlElement.getFirstChild();
		while (node != null)
		{
			item = null;
			// node type 1 is an element node
			if (node.getNodeType() == 1 &&
				(system.fpc_unicodestr_compare_equal(node.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0 ||
				system.fpc_unicodestr_compare_equal(node.getPrefix(), "ds") == 0))
			{
				if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "KeyName") == 0)
				{
					// KeyName only sets FKeyName and leaves item null, so no list entry is created
					// for it.
					FKeyName = SBStrUtils.stringTrim(
							SBXMLUtils.getStrictTextFromXMLElement((obnorix.XML.TElXMLDOMElement) node));
				}
				else if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "KeyValue") == 0)
				{
					// Each element child of KeyValue is checked, and a later recognized child
					// replaces the item picked by an earlier one; if none is recognized, item
					// stays null and the KeyValue is skipped.
					temp = node.getFirstChild();
					while (temp != null)
					{
						if (temp.getNodeType() == 1)
						{
							if (system.fpc_unicodestr_compare_equal(temp.getLocalName(), "RSAKeyValue") == 0)
							{
								item = new TElXMLKeyInfoRSAData(true, FCryptoProviderManager, null);
							}
							else if (system.fpc_unicodestr_compare_equal(temp.getLocalName(), "DSAKeyValue") == 0)
							{
								item = new TElXMLKeyInfoDSAData(true, FCryptoProviderManager, null);
							}
							else if (system.fpc_unicodestr_compare_equal(temp.getLocalName(), "GOSTKeyValue") == 0)
							{
								item = new TElXMLKeyInfoGOST2001Data(true, FCryptoProviderManager, null);
							}
							else if (system.fpc_unicodestr_compare_equal(temp.getLocalName(), "ECKeyValue") == 0
									|| system.fpc_unicodestr_compare_equal(temp.getLocalName(), "ECDSAKeyValue") == 0)
							{
								item = new TElXMLKeyInfoECData(true, FCryptoProviderManager, null);
							}
							else if (system.fpc_unicodestr_compare_equal(temp.getLocalName(), "DHKeyValue") == 0)
							{
								item = new TElXMLKeyInfoDHData(true, FCryptoProviderManager, null);
							}
						}

						temp = temp.getNextSibling();
					}
				}
				else
				{
					// Other xmldsig children become typed items, and unrecognized names are kept
					// as generic nodes.
					if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "X509Data") == 0)
					{
						item = new TElXMLKeyInfoX509Data(true, FCryptoProviderManager, null);
					}
					else if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "PGPData") == 0)
					{
						item = new TElXMLKeyInfoPGPData(true, FCryptoProviderManager, null);
					}
					else if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "RetrievalMethod") == 0)
					{
						item = new TElXMLKeyInfoRetrievalMethod();
					}
					else
					{
						item = new TElXMLKeyInfoNode(false);
					}
				}
			}
			else if (node.getNodeType() == 1 &&
					(system.fpc_unicodestr_compare_equal(node.getNamespaceURI(), "http://www.w3.org/2001/04/xmlenc#") == 0 ||
					system.fpc_unicodestr_compare_equal(node.getPrefix(), "xenc") == 0))
			{
				if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "AgreementMethod") == 0)
				{
					item = new TElXMLKeyInfoAgreementMethod();
					((TElXMLKeyInfoAgreementMethod) item).setCryptoProviderManager(FCryptoProviderManager);
				}
				else
				{
					item = new TElXMLKeyInfoNode(false);
				}
			}
			else if (node.getNodeType() == 1 &&
					(system.fpc_unicodestr_compare_equal(node.getNamespaceURI(), "http://www.w3.org/2009/xmlenc11#") == 0 ||
					system.fpc_unicodestr_compare_equal(node.getPrefix(), "xenc11") == 0))
			{
				if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "DerivedKey") == 0)
				{
					item = new TElXMLKeyInfoDerivedKeyData(true, FCryptoProviderManager, null);
				}
				else
				{
					item = new TElXMLKeyInfoNode(false);
				}
			}
			else
			{
				// Any node not handled above, including non-element nodes such as text between
				// elements, is kept as a generic node item.
				item = new TElXMLKeyInfoNode(false);
			}

			if (item != null)
			{
				try
				{
					// The item is given the child node itself, so a KeyValue item reads from the
					// KeyValue element, not from its inner child.
					item.loadFromXML(node);
				}
				catch (Throwable e)
				{
					// A failed load frees the new item and rethrows it. Items already added stay
					// in the list.
					Object[] items = {item};
					SBUtils.freeAndNil(items);
					throw e;
				}
				add(item);
			}

			node = node.getNextSibling();
		}
	}

	@Override
	public obnorix.XML.TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument document,
														 obnorix.XML.TElXMLCustomFormatter formatter)
	{
		// The element is created in FNamespaceURI with local name FName and no prefix.
		obnorix.XML.TElXMLDOMElement resultNode = document.createElementNS(FNamespaceURI, FName);
		FXMLElement = resultNode;

		try
		{
			// Id and KeyName are written only when they are not empty, and always before the
			// items.
			if ((FID == null ? 0 : FID.length()) > 0)
			{
				resultNode.setAttribStrings("Id", FID);
			}

			if ((FKeyName == null ? 0 : FKeyName.length()) > 0)
			{
				obnorix.XML.TElXMLDOMElement namenode = document.createElementNS(
						"http://www.w3.org/2000/09/xmldsig#", "KeyName");
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class,
						formatter, resultNode, namenode, FKeyName,
						(short) 0);
			}

			int i = FItems.getCount() - 1;
			if (i >= 0)
			{
				int j = -1;
				do
				{
					j++;
					// The KeyInfo element is pushed on the formatter for the duration of each
					// item's save and popped right after.
					TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, resultNode);
					obnorix.XML.TElXMLDOMNode node = ((TElXMLKeyInfoItem)(
							FItems.getItem(j))).saveToXML(document, formatter);
					TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
					// Items whose save returns null add nothing. Element results go through the
					// formatter when one is given, while other nodes are appended directly.
					if (node != null)
					{
						if (formatter != null && (node instanceof obnorix.XML.TElXMLDOMElement))
						{
							TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,
									formatter, resultNode, (obnorix.XML.TElXMLDOMElement) node);
						}
						else
						{
							resultNode.appendChild(node);
						}
					}
				}
				while (i > j);
			}

			return resultNode;
		}
		catch (Throwable e)
		{
			// On any failure the partly built element is freed and the exception is rethrown.
			Object[] nodes = {resultNode};
			SBUtils.freeAndNil(nodes);
			throw e;
		}
	}

	public final void setKeyData(TElXMLKeyInfoData keyData)
	{
		TElX509Certificate certificate = null;
		TElPublicKeyMaterial key = null;
		TElPGPCustomPublicKey pgpPublicKey = null;
		TElXMLKeyInfoRSAData rsaKeyInfo = null;
		TElXMLKeyInfoDSAData dsaKeyInfo = null;
		TElXMLKeyInfoGOST2001Data gostKeyInfo = null;
		TElXMLKeyInfoECData ecKeyInfo = null;
		TElXMLKeyInfoX509Data x509KeyInfo = null;
		TElXMLKeyInfoPGPData pgpKeyInfo = null;

		// clear() frees the current items but spares the previous FKeyData, which belongs to the
		// caller.
		clear();

		FKeyData = keyData;
		if (keyData instanceof TElXMLKeyInfoRSAData)
		{
			((TElXMLKeyInfoRSAData) keyData).update();
		}
		else if (keyData instanceof TElXMLKeyInfoDSAData)
		{
			((TElXMLKeyInfoDSAData) keyData).update();
		}
		else if (keyData instanceof TElXMLKeyInfoECData)
		{
		}
		else if (keyData instanceof TElXMLKeyInfoX509Data)
		{
			x509KeyInfo = ((TElXMLKeyInfoX509Data) keyData);
			x509KeyInfo.update();
			// The certificate property is preferred. Without it, the storage's first chain is used
			// if it has any chains, and otherwise the storage's certificate at index 0.
			if (x509KeyInfo.getCertificate() == null)
			{
				if (x509KeyInfo.getCertStorage() != null && x509KeyInfo.getCertStorage().getCount() > 0)
				{
					if (x509KeyInfo.getCertStorage().getChainCount() > 0)
					{
						certificate = x509KeyInfo.getCertStorage().getCertificate(
							x509KeyInfo.getCertStorage().getChain(0));
					}
					else
					{
						certificate = x509KeyInfo.getCertStorage().getCertificate(0);
					}
				}
			}
			else
			{
				certificate = x509KeyInfo.getCertificate();
			}

			// A key value item is generated only when the X509Data asks for it. The certificate is
			// cloned into a temporary copy that uses this object's provider manager.
			if (certificate != null && x509KeyInfo.getIncludeKeyValue())
			{
				TElX509Certificate tempCert = new TElX509Certificate(null);
				tempCert.setCryptoProviderManager(FCryptoProviderManager);
				try
				{
					certificate.clone(tempCert, false);

					// DSA
					if (tempCert.getPublicKeyAlgorithm() == 4)
					{
						dsaKeyInfo = new TElXMLKeyInfoDSAData(true, FCryptoProviderManager, null);
						dsaKeyInfo.FDSAKeyMaterial.assign(tempCert.getKeyMaterial());
						dsaKeyInfo.update();
						add(dsaKeyInfo);
						// The generated item is added to the list before keyData and is also
						// recorded on the X509Data.
						x509KeyInfo.FGeneratedKeyValue = dsaKeyInfo;
					}
					// GOST R 34.10-2001
					else if (tempCert.getPublicKeyAlgorithm() == 24 ||
							 tempCert.getPublicKeyAlgorithm() == 26)
					{
						gostKeyInfo = new TElXMLKeyInfoGOST2001Data(true, FCryptoProviderManager, null);
						gostKeyInfo.FGOST2001KeyMaterial.assign(tempCert.getKeyMaterial());
						gostKeyInfo.update();
						add(gostKeyInfo);
						x509KeyInfo.FGeneratedKeyValue = gostKeyInfo;
					}
					// EC
					else if (tempCert.getPublicKeyAlgorithm() == 21)
					{
						ecKeyInfo = new TElXMLKeyInfoECData(true, FCryptoProviderManager, null);
						ecKeyInfo.FECKeyMaterial.assign(tempCert.getKeyMaterial());
						add(ecKeyInfo);
						x509KeyInfo.FGeneratedKeyValue = ecKeyInfo;
					}
					// RSA variants
					else if (tempCert.getPublicKeyAlgorithm() == 0 ||
							 tempCert.getPublicKeyAlgorithm() == 12 ||
							 tempCert.getPublicKeyAlgorithm() == 11)
					{
						rsaKeyInfo = new TElXMLKeyInfoRSAData(true, FCryptoProviderManager, null);
						rsaKeyInfo.FRSAKeyMaterial.assign(tempCert.getKeyMaterial());
						rsaKeyInfo.update();
						add(rsaKeyInfo);
						x509KeyInfo.FGeneratedKeyValue = rsaKeyInfo;
					}
				}
				finally
				{
					// The temporary copy is freed even if building the key item fails; the new
					// item copied the key material through assign.
					Object[] certs = {tempCert};
					SBUtils.freeAndNil(certs);
				}
			}
		}
		else if (keyData instanceof TElXMLKeyInfoPGPData)
		{
			((TElXMLKeyInfoPGPData) keyData).update();

			pgpKeyInfo = ((TElXMLKeyInfoPGPData) keyData);

			// The public key comes from FPublicKey, or, if that is null, from a secret key or
			// secret subkey.
			if (pgpKeyInfo.FPublicKey == null)
			{
				if (pgpKeyInfo.FSecretKey != null)
				{
					if (pgpKeyInfo.FSecretKey instanceof TElPGPSecretKey)
					{
						pgpPublicKey = ((TElPGPSecretKey) pgpKeyInfo.FSecretKey).getPublicKey();
					}
					else if (pgpKeyInfo.FSecretKey instanceof TElPGPSecretSubkey)
					{
						pgpPublicKey = ((TElPGPSecretSubkey) pgpKeyInfo.FSecretKey).getPublicKey();
					}
				}
			}
			else
			{
				pgpPublicKey = pgpKeyInfo.FPublicKey;
			}

			if (pgpPublicKey != null && ((TElXMLKeyInfoPGPData) FKeyData).getIncludeKeyValue())
			{
				// The exported key material replaces the new item's own material. Material that is
				// neither RSA nor DSA is freed, and no item is added.
				key = pgpPublicKey.exportKeyMaterial();

				if (key instanceof TElRSAKeyMaterial)
				{
					rsaKeyInfo = new TElXMLKeyInfoRSAData(true, FCryptoProviderManager, null);
					Object[] materials = {rsaKeyInfo.FRSAKeyMaterial};
					SBUtils.freeAndNil(materials);
					rsaKeyInfo.FRSAKeyMaterial = (TElRSAKeyMaterial) materials[0];
					rsaKeyInfo.FRSAKeyMaterial = (TElRSAKeyMaterial) (key);
					rsaKeyInfo.update();
					add(rsaKeyInfo);
				}
				else if (key instanceof TElDSAKeyMaterial)
				{
					dsaKeyInfo = new TElXMLKeyInfoDSAData(true, FCryptoProviderManager, null);
					Object[] materials = {dsaKeyInfo.FDSAKeyMaterial};
					SBUtils.freeAndNil(materials);
					dsaKeyInfo.FDSAKeyMaterial = (TElDSAKeyMaterial) materials[0];
					dsaKeyInfo.FDSAKeyMaterial = (TElDSAKeyMaterial) (key);
					dsaKeyInfo.update();
					add(dsaKeyInfo);
				}
				else
				{
					Object[] materials = {key};
					SBUtils.freeAndNil(materials);
				}
			}
		}

		// keyData is always added last, after any generated key value item. A null keyData leaves
		// the list empty, since add ignores null.
		add(keyData);
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public String getID()
	{
		return FID;
	}

	public String getKeyName()
	{
		return FKeyName;
	}

	/**
	 * Affects only items created after this call; items already in the list keep their own
	 * setting.
	 */
	public void setCryptoProviderManager(TElCustomCryptoProviderManager manager)
	{
		FCryptoProviderManager = manager;
	}

	public void setID(String id)
	{
		FID = id;
	}

	public void setKeyName(String keyName)
	{
		FKeyName = keyName;
	}

}
