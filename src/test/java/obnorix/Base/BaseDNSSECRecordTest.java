package obnorix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** DNSSEC resource records (SBDNSSECTypes): RDATA written by prepare and parsed back by read. */
public class BaseDNSSECRecordTest {

	static <T extends TElDNSResourceRecord> T roundTrip(TElDNSResourceRecord rec, T out) {
		rec.prepare("example.com", 3600);
		// read starts at RDLENGTH, which follows the name (13 bytes), type, class and TTL
		out.read(rec.FData, new short[] {21});
		return out;
	}

	@Test
	public void nsec3TypeBitmapRoundTrip() {
		TElDNSNextSecure3Record rec = new TElDNSNextSecure3Record();
		rec.setSalt(new byte[] {(byte) 0xAA, (byte) 0xBB});
		rec.setNextOwnerName(new byte[] {1, 2, 3, 4});
		int[] codes = {1, 46, 99, 257};
		for (int c : codes)
			rec.setResourceByCode((short) c, true);
		TElDNSNextSecure3Record back = roundTrip(rec, new TElDNSNextSecure3Record());
		for (int c : codes)
			assertTrue("type " + c, back.getResourceByCode((short) c));
		assertFalse(back.getResourceByCode((short) 2));
		assertFalse(back.getResourceByCode((short) 65));
		assertArrayEquals(new byte[] {(byte) 0xAA, (byte) 0xBB}, back.getSalt());
	}

	@Test
	public void nsec3ReadsRfc5155WindowOne() {
		// RDATA: alg 1, flags 0, 10 iterations, no salt, 1-byte hash, window 0 {A}, window 1 {CAA = 257}
		byte[] rdata = {1, 0, 0, 10, 0, 1, 0x55, 0, 1, 0x40, 1, 1, 0x40};
		byte[] wire = new byte[2 + rdata.length];
		wire[1] = (byte) rdata.length; // read starts at RDLENGTH
		System.arraycopy(rdata, 0, wire, 2, rdata.length);
		TElDNSNextSecure3Record rec = new TElDNSNextSecure3Record();
		rec.read(wire, new short[] {0});
		assertTrue(rec.getResourceByCode((short) 1));
		assertTrue(rec.getResourceByCode((short) 257));
		assertFalse(rec.getResourceByCode((short) 65));
	}

	@Test
	public void nsecTypeBitmapRoundTripAcrossEmptyWindow() {
		TElDNSNextSecureRecord rec = new TElDNSNextSecureRecord();
		rec.setNextDomainName("b.example.com");
		rec.setResourceByCode((short) 1, true);
		rec.setResourceByCode((short) 600, true);
		TElDNSNextSecureRecord back = roundTrip(rec, new TElDNSNextSecureRecord());
		assertTrue(back.getResourceByCode((short) 1));
		assertTrue(back.getResourceByCode((short) 600));
		assertFalse(back.getResourceByCode((short) 344));
	}

	@Test
	public void nsec3ParamSaltRoundTrip() {
		TElDNSNextSecure3ParamRecord rec = new TElDNSNextSecure3ParamRecord();
		rec.setSalt(new byte[] {9, 8, 7});
		TElDNSNextSecure3ParamRecord back = roundTrip(rec, new TElDNSNextSecure3ParamRecord());
		assertArrayEquals(new byte[] {9, 8, 7}, back.getSalt());
	}

	@Test
	public void newDelegationSignerAndSignatureRecordsKeepTheirTypes() {
		// the type code follows the 13-byte owner name
		TElDNSDelegationSignerRecord ds = new TElDNSDelegationSignerRecord();
		ds.prepare("example.com", 3600);
		assertEquals(43, SBUtils.swapUInt16(ds.FData, 13) & 0xFFFF);
		// a copy is made by the record's type, so a signature must stay a signature
		TElDNSSignatureRecord sig = new TElDNSSignatureRecord();
		sig.setKeyTag((short) 12345);
		TElDNSResourceRecordSet set = new TElDNSResourceRecordSet();
		set.addCopy(sig);
		assertEquals(12345, ((TElDNSSignatureRecord) set.getItem(0)).getKeyTag() & 0xFFFF);
	}
}
