/*
 * Models a message carrying a signature type, raw signature bytes, a list of signature parameters
 * and a list of targets, tagged "Message.Sig". customSaveToNode writes these under the keys
 * SigType, SigValue, SigParams and Targets, and customLoadFromNode reads the same keys back. The
 * signature bytes are saved as text through binaryToString and decoded with base16DecodeString on
 * load, so the two must agree on hex. assign copies every field from another signature message,
 * clone_2 reuses it, and Destroy frees both lists. When a dumper is set at a nonzero level,
 * loading and saving log each field at debug detail.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDCSignatureMessage extends TElDCBaseMessage  
{
	
	/**
	 * The list is created by the no-argument constructor and released in Destroy.
	 */
	protected TElStringList FTargets;
	
	protected String FSignatureType;
	
	protected byte[] FSignature;
	
	protected TElStringList FSignatureParams;
	
	public TElDCSignatureMessage() {
		// Defaults give every field a non-null value, so assign and save can run on a fresh
		// message.
		FTargets = new TElStringList();
		FSignatureType = "";
		FSignature = SBUtils.emptyArray();
		FSignatureParams = new TElStringList();
	}
	
	public  void  Destroy(){
		Object[] vTmp_0;
		Object[] vTmp_1;
		
		// freeAndNil takes a one-element array so it can replace the slot, and whatever it leaves
		// there is written back into the field.
		vTmp_0 = new Object[]{FTargets};
		SBUtils.freeAndNil(vTmp_0);
		FTargets = ((TElStringList)(vTmp_0[0]));
		vTmp_1 = new Object[]{FSignatureParams};
		SBUtils.freeAndNil(vTmp_1);
		FSignatureParams = ((TElStringList)(vTmp_1[0]));
		super.Destroy();
	}
	
	public   void assign(TElDCBaseMessage message) {
		if (!(message instanceof TElDCSignatureMessage))
			throw new EElDCMessageError("Bad object type") ;
		// The base part is copied first. The two lists are then filled in place, so they must
		// already exist on this object.
		super.assign(message);
		FTargets.assign(((TElDCSignatureMessage)(message)).getTargets());
		FSignatureType = ((TElDCSignatureMessage)(message)).getSignatureType();
		// The signature bytes go through cloneArray instead of sharing the source's reference,
		// while the type string is shared because Java strings are immutable.
		FSignature = SBBufferUtils.cloneArray(((TElDCSignatureMessage)(message)).getSignature());
		FSignatureParams.assign(((TElDCSignatureMessage)(message)).getSignatureParams());
	}
	
	public TElDCBaseMessage createInstance() {
		return new TElDCSignatureMessage();
	}
	
	public TElDCBaseMessage clone_2() {
		TElDCSignatureMessage result = new TElDCSignatureMessage();
		result.assign(this);
		return result;
	}
	
	public TElDCSignatureMessage(TElDCBaseMessage owner) {
		super(owner);
	}
	
	// Resolves the virtual class constructor by name and calls it
	public static TElDCSignatureMessage create(final Class<? extends TElDCSignatureMessage> type) {
		FpcBaseProcVarType vTmp_0;
		VirtualClassMethodHolder result = new VirtualClassMethodHolder();
		
		vTmp_0 = new VirtualClassMethodHolder(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		((VirtualClassMethodHolder)vTmp_0).fpcDeepCopy(result);
		return result.invoke();
	}
	
	public static TElDCSignatureMessage create__fpcvirtualclassmethod__(final Class<? extends TElDCSignatureMessage> type) {
		return new TElDCSignatureMessage();
	}
	
	protected   void customLoadFromNode(TElDCNode node) {
		// Targets is cleared before reading so entries from an earlier load are not kept.
		FTargets.clear();
		FSignatureType = node.readString("SigType", "", false);
		// SigValue holds text and is decoded here, mirroring the binaryToString call in
		// customSaveToNode.
		FSignature = SBEncoding.base16DecodeString(node.readString("SigValue", "", false));
		node.readStringList("SigParams", FSignatureParams, false);
		node.readStringList("Targets", FTargets, false);
		// Logging is skipped when no dumper exists or when its level has ordinal 0.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCSignatureMessage", "CustomLoadFromNode", "SignatureType: " + FSignatureType);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCSignatureMessage", "CustomLoadFromNode", "Signature: " + SBBufferUtils.binaryToString(FSignature));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCSignatureMessage", "CustomLoadFromNode", "SignatureParams: " + SBStrUtils.intToStr(FSignatureParams.getCount()));
			// The inclusive bound is count minus 1. With 3 params the loop logs indices 0 to 2,
			// and with 0 params the bound is -1, so nothing is logged.
			int vTmp_4 = FSignatureParams.getCount() - 1;
			for (int vTmp_3 = 0; vTmp_3 <= vTmp_4;vTmp_3++) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCSignatureMessage", "CustomLoadFromNode", FSignatureParams.getString(vTmp_3));
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCSignatureMessage", "CustomLoadFromNode", "Targets: " + SBStrUtils.intToStr(FTargets.getCount()));
			int vTmp_6 = FTargets.getCount() - 1;
			for (int vTmp_5 = 0; vTmp_5 <= vTmp_6;vTmp_5++) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCSignatureMessage", "CustomLoadFromNode", FTargets.getString(vTmp_5));
			}
		}
	}
	
	protected   void customSaveToNode(TElDCNode node) {
		// Fields are logged before they are written, so the log shows exactly what goes into the
		// node.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCSignatureMessage", "CustomSaveToNode", "SignatureType: " + FSignatureType);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCSignatureMessage", "CustomSaveToNode", "Signature: " + SBBufferUtils.binaryToString(FSignature));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCSignatureMessage", "CustomSaveToNode", "SignatureParams: " + SBStrUtils.intToStr(FSignatureParams.getCount()));
			int vTmp_2 = FSignatureParams.getCount() - 1;
			for (int vTmp_1 = 0; vTmp_1 <= vTmp_2;vTmp_1++) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCSignatureMessage", "CustomSaveToNode", FSignatureParams.getString(vTmp_1));
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCSignatureMessage", "CustomSaveToNode", "Targets: " + SBStrUtils.intToStr(FTargets.getCount()));
			int vTmp_4 = FTargets.getCount() - 1;
			for (int vTmp_3 = 0; vTmp_3 <= vTmp_4;vTmp_3++) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCSignatureMessage", "CustomSaveToNode", FTargets.getString(vTmp_3));
			}
		}
		// List items are written as child entries named Param and Target under their parent keys.
		node.addNode("SigType", FSignatureType);
		node.addNode("SigValue", SBBufferUtils.binaryToString(FSignature));
		node.addNode("SigParams", FSignatureParams, "Param");
		node.addNode("Targets", FTargets, "Target");
	}
	
	protected String getMessageTypeID() {
		return "Message.Sig";
	}
	
	/**
	 * Returns the internal array itself, so a caller's changes to it alter this message.
	 */
	public byte[] getSignature() {
		return FSignature;
	}
	
	/**
	 * Returns the owned list itself, so edits made through it change what gets saved.
	 */
	public TElStringList getSignatureParams() {
		return FSignatureParams;
	}
	
	public String getSignatureType() {
		return FSignatureType;
	}
	
	public TElStringList getTargets() {
		return FTargets;
	}
	
	public void setSignature(byte[] value) {
		// Stores the caller's array reference as is, unlike assign, which copies.
		FSignature = value;
	}
	
	public void setSignatureType(String value) {
		FSignatureType = value;
	}
	
	private final static class VirtualClassMethodHolder extends FpcBaseProcVarType
	{
		public VirtualClassMethodHolder()		{
		}
		public VirtualClassMethodHolder(final Object aObjDelegate, final String aLocationName, final Class[] aParamTypes)		{
			super(aObjDelegate, aLocationName, aParamTypes);
		}
		public VirtualClassMethodHolder(final TMethod aMethodToCopy)		{
			super(aMethodToCopy);
		}
	
		public final TElDCSignatureMessage invoke()		{
			// The cast throws ClassCastException if the bound method returns any other type.
			return (TElDCSignatureMessage)invokeObjectFunc(new Object[]{});
		}
	}
	
	public static   void fpc_init_typed_consts_helper() {
	}
	
	static {
		fpc_init_typed_consts_helper();
	}

}
