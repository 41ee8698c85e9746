/*
 * Builds PGP packet entity objects from a packet type number. Copies an existing entity by
 * building a fresh object for the same type and assigning the source into it.
 */
package obnorix.PGP;

public final class SBPGPEntities {
	public static final short SB_PGP_PACKET_BLOCK_SIZE = 8192;
	public static final int SB_PGP_BLOCK_SIZE = 65536;
	public static final byte SB_PGP_PACKET_BLOCK_BASE_SIZE = 13;
	public static final short rrNoReason = 0;
	public static final short rrKeySuperseded = 1;
	public static final short rrKeyCompromised = 2;
	public static final short rrKeyRetired = 3;
	public static final short rrUserIDNotValid = 4;
	
	
	/**
	 * Each matched type yields a new instance, and some types share a class: 5 and 7 give a secret
	 * key entity, 6 and 0xE a public key entity, 9 and 0x12 a symmetrically encrypted entity; any
	 * other type, such as 0x0A, returns null.
	 */
	public final static TElPGPEntity createEntity(byte AType) {
		TElPGPEntity Result = null;
		if (AType == 0X1)
			Result = new TElPGPPublicKeyEncryptedSessionKeyEntity();
		else if (AType == 0X2)
			Result = new TElPGPSignatureEntity();
		else if (AType == 0X3)
			Result = new TElPGPSymmetricKeyEncryptedSessionKeyEntity();
		else if (AType == 0X4)
			Result = new TElPGPOnePassSignatureEntity();
		else if (AType == 0X5)
			Result = new TElPGPSecretKeyEntity();
		else if (AType == 0X6)
			Result = new TElPGPPublicKeyEntity();
		else if (AType == 0X7)
			Result = new TElPGPSecretKeyEntity();
		else if (AType == 0X8)
			Result = new TElPGPCompressed();
		else if (AType == 0X9)
			Result = new TElPGPSymmetricallyEncrypted();
		else if (AType == 0XB)
			Result = new TElPGPLiteral();
		else if (AType == 0XC)
			Result = new TElPGPTrustEntity();
		else if (AType == 0XD)
			Result = new TElPGPUserIDEntity();
		else if (AType == 0XE)
			Result = new TElPGPPublicKeyEntity();
		else if (AType == 0X11)
			Result = new TElPGPUserAttrEntity();
		else if (AType == 0X12)
			Result = new TElPGPSymmetricallyEncrypted();
		return Result;
	}
	
	
	public final static TElPGPEntity cloneEntity(TElPGPEntity AEntity) {
		// The mask keeps the low eight bits of the stored type; the source must carry a type that
		// createEntity maps, since assign is called on the result.
		TElPGPEntity Result = createEntity((byte)(AEntity.FPacketType & 0xFF));
		Result.assign(AEntity);
		return Result;
	}
	
	
}
