/*
 * Represents an XML Signature PGPData key-info entry as a key ID plus an ordered list of raw key
 * packets. loadFromXML parses a ds:PGPData element into that state, and saveToXML writes it back
 * as base64 PGPKeyID and PGPKeyPacket children. update() takes the key ID from the attached public
 * key, or from the public key of an attached secret key or subkey, so it must run before saveToXML
 * if the written ID should match the current key. Destroy frees the keys only when resources are
 * owned, but it always releases the packet list, key ID and passphrase.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSecretSubkey;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoPGPData extends TElXMLKeyInfoAsymmetricData {
	public short getIncludeDataParam() {
		return FIncludeDataParam;
	}

	public boolean getIncludeKeyValue() {
		return FIncludeKeyValue;
	}

	public byte[] getKeyID() {
		return FKeyID;
	}

	public String getPassphrase() {
		return FPassphrase;
	}

	public TElPGPCustomPublicKey getPublicKey() {
		return FPublicKey;
	}

	public TElPGPCustomSecretKey getSecretKey() {
		return FSecretKey;
	}

	public void setIncludeDataParam(short value) {
		FIncludeDataParam = value;
	}

	public void setIncludeKeyValue(boolean value) {
		FIncludeKeyValue = value;
	}

	public void setPassphrase(String value) {
		FPassphrase = value;
	}

	public void setPublicKey(TElPGPCustomPublicKey value) {
		FPublicKey = value;
	}

	public void setSecretKey(TElPGPCustomSecretKey value) {
		FSecretKey = value;
	}

	protected short FIncludeDataParam;
	protected boolean FIncludeKeyValue;
	protected TElByteArrayList FKeyPackets;
	protected TElPGPCustomPublicKey FPublicKey;
	protected TElPGPCustomSecretKey FSecretKey;
	protected String FPassphrase;
	protected byte[] FKeyID;

	/**
	 * IncludeDataParam starts at 0, which is the only value for which saveToXML emits PGPKeyID.
	 * The key ID starts empty, so saving before update or a load writes an empty PGPKeyID.
	 */
	public TElXMLKeyInfoPGPData(boolean ownResources) {
		super(ownResources);
		FIncludeDataParam = 0;
		FIncludeKeyValue = true;
		FKeyPackets = new TElByteArrayList();
		FPublicKey = null;
		FSecretKey = null;
		FPassphrase = SBStrUtils.EmptyString;
		FKeyID = new byte[0];
	}

	/**
	 * Sets the same defaults as the single-argument constructor and passes the manager and hash
	 * provider on to the base class.
	 */
	public TElXMLKeyInfoPGPData(boolean ownResources,
			TElCustomCryptoProviderManager manager, TElCustomCryptoProvider hash) {
		super(ownResources, manager, hash);
		FIncludeDataParam = 0;
		FIncludeKeyValue = true;
		FKeyPackets = new TElByteArrayList();
		FPublicKey = null;
		FSecretKey = null;
		FPassphrase = SBStrUtils.EmptyString;
		FKeyID = new byte[0];
	}

	public void Destroy() {
		if (!getOwnResources()) {
			FPublicKey = null;
			FSecretKey = null;
		} else {
			
			// freeAndNil takes a one-element array so it can clear the slot. The slot is then read
			// back into the field, leaving it null.
			Object[] tempArray= new Object[]{FPublicKey};SBUtils.freeAndNil(tempArray);FPublicKey=(TElPGPCustomPublicKey)tempArray[0];

			
			tempArray= new Object[]{FSecretKey};SBUtils.freeAndNil(tempArray);FSecretKey=(TElPGPCustomSecretKey)tempArray[0];
		}
		
		// The packet list is created by this object in its constructors, so it is freed whatever
		// the ownership flag says.
		Object[] tempArray2= new Object[]{FKeyPackets};SBUtils.freeAndNil(tempArray2);FKeyPackets=(TElByteArrayList)tempArray2[0];
		byte[][] tempArray3= new byte[1][];system.fpc_initialize_array_dynarr(tempArray3,0);tempArray3[0]=FKeyID;SBUtils.releaseArray(tempArray3);FKeyID=tempArray3[0];
		String[] tempArray4= new String[1];system.fpc_initialize_array_unicodestring(tempArray4,0);tempArray4[0]=FPassphrase;SBUtils.releaseString(tempArray4,true);FPassphrase=tempArray4[0];
		super.Destroy();
	}

	public final int getKeyPacketCount() {
		int result;
		result = FKeyPackets.getCount();
		return result;
	}

	public final byte[] getKeyPacket(int index) {
		byte[] result;
		// Valid indices are 0 to count-1. With two packets, for example, index 2 or -1 throws.
		if ((index < 0) || (getKeyPacketCount() <= index))
			throw new EElXMLError(724995, "Index out of bounds (%d).", index);
		
		result = FKeyPackets.getItem(index);
		
		return result;
	}

	protected void loadFromXML(TElXMLDOMNode node) {
		
		byte[] Packet=new byte[0];

		try
		{
			// State is reset before the node is validated, so a load that throws leaves an empty
			// key ID and no packets.
			FKeyID = new byte[0];
			FKeyPackets.clear();
			
			if (node == null)
				throw new EElXMLError(725003, "No XML element available.");
			// Rejects the node unless it is an element named PGPData that either uses the xmldsig
			// namespace or has the ds prefix. Either one of these is enough.
			if (!(node instanceof TElXMLDOMElement) || ((system.fpc_unicodestr_compare_equal(((TElXMLDOMElement) node).getLocalName(), "PGPData") != 0) || ((system.fpc_unicodestr_compare_equal(node.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") != 0) && (system.fpc_unicodestr_compare_equal(node.getPrefix(), "ds") != 0))))
				throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "PGPData");
			
			node = node.getFirstChild();
			while (node != null)
			{
				// Only element nodes (type 1) in the xmldsig namespace or with the ds prefix are
				// examined. Text, comments and elements in other namespaces are skipped.
				if ((node.getNodeType() == 1) && ((system.fpc_unicodestr_compare_equal(node.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0) || (system.fpc_unicodestr_compare_equal(node.getPrefix(), "ds") == 0)))
				{
					// If there are several PGPKeyID children, the last one wins. Each PGPKeyPacket
					// is appended in document order.
					if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "PGPKeyID") != 0)
					{
						if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "PGPKeyPacket") == 0)
						{
							Packet = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement) node));
							FKeyPackets.add(Packet);
						}
					}
					else
						FKeyID = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement) node));
				}
					
				node = node.getNextSibling();
			}
		}
		finally
		{
			// The local packet buffer is released even when decoding throws partway through the
			// children.
			byte[][] tempArray= new byte[1][];system.fpc_initialize_array_dynarr(tempArray,0);tempArray[0]=Packet;SBUtils.releaseArray(tempArray);Packet=tempArray[0];
		}
	}

	protected TElXMLDOMNode saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement result;
		String temp = "";
		if (document == null)
			throw new EElXMLError(725002, "No XML document available.");
		
		result = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "PGPData");
		try
		{
			// PGPKeyID is written only when IncludeDataParam is 0. Key packets are written
			// regardless of this setting.
			if (getIncludeDataParam() == 0)
			{
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class,formatter, result, document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "PGPKeyID"), SBXMLUtils.convertToBase64String(FKeyID), (short) 1);
			}

			// The loop runs from 0 to count-1, so with no packets nothing is appended after the
			// optional key ID.
			int _FOR_LIMIT_1 = FKeyPackets.getCount() - 1;
			for (int i = 0; i <= _FOR_LIMIT_1; i++)
			{
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class,formatter, result, document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "PGPKeyPacket"), SBXMLUtils.convertToBase64String(getKeyPacket(i)), (short) 1);
			}
		}
		finally
		{
			String[] tempArray= new String[1];system.fpc_initialize_array_unicodestring(tempArray,0);tempArray[0]=temp;SBUtils.releaseString(tempArray);temp=tempArray[0];
		}
		return result;
	}

	public final void update() {
		byte[] fingerprint=new byte[8];

		// Key resolution order: the public key field first. If that is null, the public key of a
		// TElPGPSecretKey or TElPGPSecretSubkey is used. Any other secret key type, or none at
		// all, leaves FKeyID unchanged.
		TElPGPCustomPublicKey publicKey = FPublicKey;
		TElPGPCustomSecretKey secretKey;
		
		if (publicKey == null)
		{
			secretKey = FSecretKey;
			if (secretKey != null)
			{
				if (secretKey instanceof TElPGPSecretKey)
					publicKey = ((TElPGPSecretKey)secretKey).getPublicKey();
				else
				{
					if (secretKey instanceof TElPGPSecretSubkey)
						publicKey = ((TElPGPSecretSubkey)secretKey).getPublicKey();
					else
					publicKey = null;
				}
			}
			else
				publicKey = null;
		}
		
		if (publicKey != null)
		{
			// The key's ID is copied into the fixed 8-byte buffer before it is moved into the
			// field.
			system.fpc_copy_shallow_array(publicKey.keyID(),fingerprint,-1,-1);
			// FKeyID is resized to exactly 8 bytes, so the 8-byte move that follows fits whatever
			// length the field had before.
			FKeyID=(byte[])system.fpc_setlength_dynarr_generic(FKeyID,new byte[8],false,true);
			SBBufferUtils.sbMove(fingerprint, 0, FKeyID, 0, 8);
		}
	}

	/**
	 * Runs no field initialization here, so the packet list and key ID stay null instead of being
	 * empty as in the other constructors.
	 */
	public TElXMLKeyInfoPGPData() {
		
	}

	// Dispatches to the virtual class constructor of the given class by reflection.
	public static TElXMLKeyInfoPGPData create(
			Class<? extends TElXMLKeyInfoData> cls, boolean ownResources) {
		// The wrapper is bound by name to cls's create__fpcvirtualclassmethod__ with Class and
		// boolean parameter types, then deep-copied into tempProc. Invoking it supplies
		// ownResources.
		CreateWithOwnResourcesProc tempProc = new CreateWithOwnResourcesProc();
		new CreateWithOwnResourcesProc(cls, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, Boolean.TYPE }).fpcDeepCopy(tempProc);

		return tempProc.invoke(ownResources);
	}

	public static TElXMLKeyInfoPGPData create(
			Class<? extends TElXMLKeyInfoData> cls, boolean ownResources,
			TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider hash) {
		// Works like the two-argument create, but binds the overload that also takes the provider
		// manager and the hash provider.
		CreateWithProviderProc tempProc = new CreateWithProviderProc();
		new CreateWithProviderProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class,
				Boolean.TYPE, TElCustomCryptoProviderManager.class,
				TElCustomCryptoProvider.class }).fpcDeepCopy(tempProc);

		return tempProc.invoke(ownResources, manager, hash);
	}

	/**
	 * Ignores cls and always builds an instance of this class using the given ownership flag.
	 */
	public static TElXMLKeyInfoPGPData create__fpcvirtualclassmethod__(
			Class<? extends TElXMLKeyInfoData> cls, boolean ownResources) {
		TElXMLKeyInfoPGPData result;
		result = new TElXMLKeyInfoPGPData(ownResources);
		return result;
	}

	public static TElXMLKeyInfoPGPData create__fpcvirtualclassmethod__(
			Class<? extends TElXMLKeyInfoData> cls, boolean ownResources,
			TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider hash) {
		TElXMLKeyInfoPGPData result;
		result = new TElXMLKeyInfoPGPData(ownResources, manager, hash);
		return result;
	}

	static {

		// Runs when the class is loaded. The helper it calls has an empty body.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}

	/**
	 * Wraps a bound method reference whose invoke casts the reflective result of invokeObjectFunc
	 * to this class.
	 */
	private static final class CreateWithOwnResourcesProc extends
			FpcBaseProcVarType {
		public CreateWithOwnResourcesProc() {
			super();
		}

		public CreateWithOwnResourcesProc(Object obj, String procname,
				Class[] parametersTypes) {
			super(obj, procname, parametersTypes);
		}

		public CreateWithOwnResourcesProc(TMethod tmethod) {
			super(tmethod);
		}

		public final TElXMLKeyInfoPGPData invoke(boolean ownResources) {
			TElXMLKeyInfoPGPData result;
			result = (TElXMLKeyInfoPGPData) this
					.invokeObjectFunc(new Object[] { ownResources });

			return result;
		}
	}

	/**
	 * Works the same as the previous wrapper, but forwards the manager and hash provider along
	 * with the ownership flag.
	 */
	private static final class CreateWithProviderProc extends
			FpcBaseProcVarType {
		public CreateWithProviderProc() {
			super();
		}

		public CreateWithProviderProc(Object obj, String procname,
				Class[] parametersTypes) {
			super(obj, procname, parametersTypes);
		}

		public CreateWithProviderProc(TMethod tmethod) {
			super(tmethod);
		}

		public final TElXMLKeyInfoPGPData invoke(boolean ownResources,
				TElCustomCryptoProviderManager manager,
				TElCustomCryptoProvider hash) {
			TElXMLKeyInfoPGPData result;
			result = (TElXMLKeyInfoPGPData) this
					.invokeObjectFunc(new Object[] { ownResources, manager,
							hash });

			return result;
		}
	}
}
