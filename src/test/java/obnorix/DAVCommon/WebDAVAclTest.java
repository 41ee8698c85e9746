/*
 * Round-trips WebDAV ACL pieces through XML. An ACL and an ACE are saved into a parsed element and
 * read back into fresh objects, and acl-restrictions are read from literal XML. A lock is saved,
 * reloaded and refreshed, and the namespace prefix map is filled far enough to reach its
 * two-letter prefixes.
 */
package obnorix.DAVCommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * WebDAV ACL elements (RFC 3744) saved and loaded by the DAVCommon classes that TElWebDAVClient
 * uses for acl and property requests, its locks, and the namespace prefixes that its requests are
 * written with.
 */
public class WebDAVAclTest {

	static TElXMLDOMElement parse(String xml) {
		// Each call parses into a new document, so elements from different calls never share one.
		return SBXMLUtils.parseElementFromXMLString(xml, new TElXMLDOMDocument());
	}

	/**
	 * Every ACE built here grants DAV: read to an href principal; invert is passed straight to
	 * setInvert.
	 */
	static TElWebDAVACE hrefAce(String href, boolean invert) {
		TElWebDAVACE ace = new TElWebDAVACE();
		ace.setPrincipalType(TSBPrincipalType.wptHref);
		ace.setValue(href);
		ace.setInvert(invert);
		ace.setGrant(SBWebDAVCommon.strToPrivilege("DAV:", "read"));
		return ace;
	}

	@Test
	public void aclSavesTheContentsOfEachAce() {
		TElWebDAVACL acl = new TElWebDAVACL();
		acl.add(hrefAce("/principals/alice", false));
		TElXMLDOMElement element = parse("<D:acl xmlns:D=\"DAV:\"/>");
		// saveToXML fills the given acl element and loadFromXML reads that same element, so the
		// href must come back as well as the count.
		acl.saveToXML(element);
		TElWebDAVACL read = new TElWebDAVACL();
		read.loadFromXML(element);
		assertEquals(1, read.getCount());
		assertEquals(TSBPrincipalType.wptHref, read.getACE(0).getPrincipalType());
		assertEquals("/principals/alice", read.getACE(0).getValue());
	}

	@Test
	public void invertedAceReadsItsNestedPrincipal() {
		TElXMLDOMElement element = parse("<D:ace xmlns:D=\"DAV:\"/>");
		// The inverted ACE is saved into its own ace element, and reading it must reach the href
		// through the nesting that inversion adds.
		hrefAce("/principals/bob", true).saveToXML(element);
		TElWebDAVACE read = new TElWebDAVACE();
		read.loadFromXML(element);
		assertEquals(true, read.getInvert());
		assertEquals(TSBPrincipalType.wptHref, read.getPrincipalType());
		assertEquals("/principals/bob", read.getValue());
	}

	@Test
	public void requiredPrincipalHrefsAreRead() {
		TElWebDAVACLRestrictions restrictions = new TElWebDAVACLRestrictions();
		// Two hrefs under required-principal should give the href type and both values in document
		// order.
		restrictions.loadFromXML(parse("<D:acl-restrictions xmlns:D=\"DAV:\"><D:required-principal>"
			+ "<D:href>/principals/a</D:href><D:href>/principals/b</D:href></D:required-principal></D:acl-restrictions>"));
		assertEquals(TSBPrincipalType.wptHref, restrictions.getRequiredPrincipal());
		assertEquals(2, restrictions.getHrefs().getCount());
		assertEquals("/principals/b", restrictions.getHrefs().getString(1));
	}

	@Test
	public void requiredPrincipalOwnerPropertyIsRead() {
		TElWebDAVACLRestrictions restrictions = new TElWebDAVACLRestrictions();
		restrictions.loadFromXML(parse("<D:acl-restrictions xmlns:D=\"DAV:\"><D:required-principal>"
			+ "<D:property><D:owner/></D:property></D:required-principal></D:acl-restrictions>"));
		assertEquals(TSBPrincipalType.wptPropertyOwner, restrictions.getRequiredPrincipal());
		// An owner property principal is kept as the first item of getProperties, named owner.
		assertEquals("owner", restrictions.getProperties().getItem(0).getName());
	}

	@Test
	public void savedLockEncodesItsRootHref() {
		// The path contains a space, so the href that is saved and read back must carry it as %20.
		TElWebDAVLock lock = new TElWebDAVLock("/docs/a b.txt", "me", TSBWebDAVLockScope.wlsExclusive, TSBWebDAVDepth.wddZero, 600, "opaquelocktoken:1");
		TElXMLDOMDocument doc = new TElXMLDOMDocument();
		TElXMLDOMElement parent = SBXMLUtils.parseElementFromXMLString("<lockdiscovery/>", doc);
		lock.saveToXML(doc, parent, true, false);
		assertEquals("/docs/a%20b.txt", TElWebDAVLock.loadFromXML(parent).getURL());
	}

	@Test
	public void lockTimeoutCountsInSeconds() {
		TElWebDAVLock lock = new TElWebDAVLock("/docs/a.txt", "me", TSBWebDAVLockScope.wlsExclusive, TSBWebDAVDepth.wddZero, 600, "opaquelocktoken:1");
		// 600 counts as seconds: the unlock time must lie more than 590 seconds ahead, which
		// leaves 10 seconds of slack for a slow run.
		assertTrue(lock.getUnlockTime().getTime() - System.currentTimeMillis() > 590000);
		lock.refresh(1200);
		// After refresh(1200) the unlock time lies about 1200 seconds ahead, and the TTL can't
		// exceed 1200 since some time has passed.
		assertTrue(lock.getUnlockTime().getTime() - System.currentTimeMillis() > 1190000);
		assertTrue(lock.getTTL() <= 1200);
	}

	@Test
	public void twoLetterPrefixesGoOnPastAY() {
		TElWebDAVNamespacePrefixMap map = new TElWebDAVNamespacePrefixMap(false);
		// Namespaces urn:ns10 to urn:ns69 are added in order, so urn:ns36 is the 27th, urn:ns61
		// the 52nd and urn:ns62 the 53rd; AA to AZ fill exactly 26 slots before BA.
		for (int i = 10; i < 70; i++)
			map.addNS("urn:ns" + i);
		assertEquals("AA", map.getPrefix("urn:ns36"));
		assertEquals("AZ", map.getPrefix("urn:ns61"));
		assertEquals("BA", map.getPrefix("urn:ns62"));
	}
}
