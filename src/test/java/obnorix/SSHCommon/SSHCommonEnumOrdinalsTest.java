package obnorix.SSHCommon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The public components number these enumerations with int constants; the numbers below are
 * those constants, so each enum constant must have the ordinal its component constant names.
 */
public class SSHCommonEnumOrdinalsTest {

	@Test
	public void ordinalsMatchComponentConstants() {
		// obnorix.SSHKey.ckfOpenSSH .. ckfPuTTY3
		assertEquals(0, TSBSSHKeyFormat.kfOpenSSH.fpcOrdinal());
		assertEquals(1, TSBSSHKeyFormat.kfOpenSSH2.fpcOrdinal());
		assertEquals(2, TSBSSHKeyFormat.kfIETF.fpcOrdinal());
		assertEquals(3, TSBSSHKeyFormat.kfPuTTY.fpcOrdinal());
		assertEquals(4, TSBSSHKeyFormat.kfX509.fpcOrdinal());
		assertEquals(5, TSBSSHKeyFormat.kfBinary.fpcOrdinal());
		assertEquals(6, TSBSSHKeyFormat.kfSSH1.fpcOrdinal());
		assertEquals(7, TSBSSHKeyFormat.kfPGP.fpcOrdinal());
		assertEquals(8, TSBSSHKeyFormat.kfPKCS8.fpcOrdinal());
		assertEquals(9, TSBSSHKeyFormat.kfPuTTY3.fpcOrdinal());
		// obnorix.SSHSettings.stpcDefault .. stpcHighlySecure
		assertEquals(0, TSBSSHPredefinedConfiguration.shpcDefault.fpcOrdinal());
		assertEquals(1, TSBSSHPredefinedConfiguration.shpcCompatible.fpcOrdinal());
		assertEquals(2, TSBSSHPredefinedConfiguration.shpcComprehensiveInsecure.fpcOrdinal());
		assertEquals(3, TSBSSHPredefinedConfiguration.shpcHighlySecure.fpcOrdinal());
	}
}
