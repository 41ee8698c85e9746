package obnorix.SAMLCommon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The public components number these enumerations with int constants; the numbers below are
 * those constants, so each enum constant must have the ordinal its component constant names.
 */
public class SAMLCommonEnumOrdinalsTest {

	@Test
	public void ordinalsMatchComponentConstants() {
		// obnorix.SAMLAssertionStatement.csadnPermit, csadnDeny, csadnIndeterminate
		assertEquals(0, TSBSAMLDecision.sadnPermit.fpcOrdinal());
		assertEquals(1, TSBSAMLDecision.sadnDeny.fpcOrdinal());
		assertEquals(2, TSBSAMLDecision.sadnIndeterminate.fpcOrdinal());
		// obnorix.SAMLPOSTBinding.cspmClient, cspmServer
		assertEquals(0, TSBSAMLPOSTBindingMode.spmClient.fpcOrdinal());
		assertEquals(1, TSBSAMLPOSTBindingMode.spmServer.fpcOrdinal());
		// obnorix.Samlreader.xsvValid .. xsvReferenceCorrupted
		assertEquals(0, TSBSAMLXMLSignatureValidity.ssvValid.fpcOrdinal());
		assertEquals(1, TSBSAMLXMLSignatureValidity.ssvUnknown.fpcOrdinal());
		assertEquals(2, TSBSAMLXMLSignatureValidity.ssvCorrupted.fpcOrdinal());
		assertEquals(3, TSBSAMLXMLSignatureValidity.ssvSignerNotFound.fpcOrdinal());
		assertEquals(4, TSBSAMLXMLSignatureValidity.ssvFailure.fpcOrdinal());
		assertEquals(5, TSBSAMLXMLSignatureValidity.ssvReferenceCorrupted.fpcOrdinal());
	}
}
