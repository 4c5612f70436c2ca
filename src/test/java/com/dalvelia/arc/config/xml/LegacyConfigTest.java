/*
 * Tests the XML configuration reader and the LDIF converter against a tree of ICfgNode objects.
 * XmlNodeParser.readFile turns a preferences-style document into nodes, with class defaults,
 * embeds from the same or another file, multimaps and mappings. Ldap2XmlConverter writes an LDIF
 * file as such a document, and Ldap2XmlMapper and AttrsUtils.searchAttributes map LDAP names and
 * filters onto the tree it yields. Each test writes its input files into its own TemporaryFolder.
 * Broken input must fail with an exception whose message names the fault.
 */
package com.dalvelia.arc.config.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvelia.arc.config.attrs.AttrsUtils;
import com.dalvelia.config.nodes.ICfgNode;
import com.dalvelia.config.nodes.ICfgValue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LegacyConfigTest {

	/**
	 * Suffix of every DN here; Ldap2XmlMapper leaves it out of an XML path, as the study DN shows.
	 */
	private static final String Base = "cn=DICOM Configuration,dc=dcm4che,dc=org";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes UTF-8 text into the test's temporary folder and returns the file; a second write
	 * under the same name overwrites it, which the broken-input loop relies on.
	 */
	private File write(String name, String xml) throws Exception {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Collects a multi-valued attribute as strings in stored order; String.valueOf turns a null
	 * value into "null".
	 */
	private static List<String> strings(ICfgNode node, String key) {
		List<String> list = new ArrayList<String>();
		for (ICfgValue value : node.get(key))
			list.add(String.valueOf(value.getValue()));
		return list;
	}

	/**
	 * Runs an LDAP filter search over the node tree and lists the full DNs in result order; the
	 * limits of 0 in SearchControls mean no count or time limit.
	 */
	private static List<String> search(ICfgNode cfg, String base, String filter, int scope) throws Exception {
		List<String> dns = new ArrayList<String>();
		NamingEnumeration<SearchResult> results = AttrsUtils.searchAttributes(cfg, base, filter, new SearchControls(scope, 0, 0, null, false, false));
		while (results.hasMore())
			dns.add(results.next().getNameInNamespace());
		return dns;
	}

	@Test
	public void readsEveryElementKindIntoTheTree() throws Exception {
		// Set before parsing: the embed from common.xml has resolveVars="true", so
		// ${legacyConfigTest.host} becomes pacs.local.
		System.setProperty("legacyConfigTest.host", "pacs.local");
		write("common.xml", "<preferences><root><node name=\"net\"><map>"
				+ "<entry key=\"dicomHostname\" value=\"${legacyConfigTest.host}\"/></map></node></root></preferences>");
		// One document uses each element kind: node, map and entry, embed by ref and by file,
		// multimap and mapping; common.xml sits in the same folder as this file.
		ICfgNode root = XmlNodeParser.readFile(write("archive.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE preferences SYSTEM \"http://java.sun.com/dtd/preferences.dtd\">\n"
				+ "<preferences EXTERNAL_XML_VERSION=\"1.0\"><root type=\"system\"><map/>"
				+ "<node name=\"dcm4chee-arc\" cls=\"archive-device\"><map>"
				+ "  <entry key=\"dicomTransferRole.#\" value=\"2\"/>"
				+ "  <entry key=\"dicomTransferRole.2\" value=\"SCP\"/>"
				+ "  <entry key=\"dicomTransferRole.1\" value=\"SCU\"/>"
				+ "  <entry key=\"dicomDeviceName\" value=\"dcm4chee-arc\"/></map>"
				+ "  <node name=\"DCM4CHEE\" cls=\"dcmArchiveNetworkAE\"><embed ref=\"/templates/ae\"/></node>"
				+ "  <node name=\"PROXY\" cls=\"dcmProxyNetworkAE\"><embed file=\"common.xml\" ref=\"net\" resolveVars=\"true\"/></node>"
				+ "  <multimap key=\"routes\"><multimapentry key=\"CT\" dest=\"STORE1\"/><multimapentry key=\"MR\" dest=\"STORE2\"/></multimap>"
				+ "  <mapping name=\"aets\" inherit=\"port=104::tls=no\" altKey=\"aet\">"
				+ "    <mappingentry aet=\"A1\" host=\"h1\"/><mappingentry aet=\"A2\" host=\"h2\" port=\"11112\"/></mapping>"
				+ "</node>"
				+ "<node name=\"templates\"><node name=\"ae\"><map><entry key=\"dicomPort\" value=\"104\"/></map>"
				+ "  <node name=\"dicom\" cls=\"dcmNetworkConnection\"/></node></node>"
				+ "</root></preferences>"));

		// preferences makes the root, root and map make no level
		assertEquals("root", root.getKey());
		assertNull(root.parent());
		// Children keep document order.
		assertEquals(Arrays.asList("dcm4chee-arc", "templates"), Arrays.asList(root.childrenNames()));

		// node: class from cls, mapped to its object classes; the key as cn; entries in order of their index
		ICfgNode device = root.node("dcm4chee-arc");
		assertEquals("archive-device", device.getCls());
		// The single cls archive-device expands to three object classes, in this order.
		assertEquals(Arrays.asList("dcmArchiveDevice", "dcmDevice", "dicomDevice"), strings(device, "objectClass"));
		// cn is added from the node's name.
		assertEquals(Arrays.asList("dcm4chee-arc"), strings(device, "cn"));
		// dicomTransferRole.# gives the count 2; the indexed entries, written 2 before 1, are read
		// in index order, so SCU comes first.
		assertEquals(Arrays.asList("SCU", "SCP"), strings(device, "dicomTransferRole"));
		// defaults of the class it derives from
		assertEquals("TRUE", device.get("dicomInstalled", null));

		// embed from this document: values and copied children, its own cn kept
		ICfgNode ae = device.node("DCM4CHEE");
		// ref="/templates/ae" is a path from the root; its dicomPort reaches the embedding node.
		assertEquals("104", ae.get("dicomPort", null));
		// The embedding node keeps cn DCM4CHEE rather than the embedded node's name, ae.
		assertEquals(Arrays.asList("DCM4CHEE"), strings(ae, "cn"));
		ICfgNode conn = ae.node("dicom");
		// The copied child dicom hangs under DCM4CHEE and is a new object, not the template's
		// node.
		assertSame(ae, conn.parent());
		assertFalse(conn == root.node("templates").node("ae").node("dicom"));
		// The template's dicom node has no entries, so localhost comes from the defaults of its
		// class, dcmNetworkConnection.
		assertEquals("localhost", conn.get("dicomHostname", null));
		// a class without defaults of its own and no derive
		assertNull(ae.get("dicomAssociationAcceptor"));

		// embed from another file, with variables resolved; derived defaults
		ICfgNode proxy = device.node("PROXY");
		// Embedded from the other file, with its variable resolved.
		assertEquals("pacs.local", proxy.get("dicomHostname", null));
		// dcmProxyNetworkAE gets dicomAssociationAcceptor TRUE from the class it derives from,
		// where dcmArchiveNetworkAE above got none.
		assertEquals("TRUE", proxy.get("dicomAssociationAcceptor", null));

		// multimap with its entries' attributes
		Map<?, ?> maps = (Map<?, ?>)device.get("MULTI_MAPS_VALUE").get(0).getValue();
		// Multimaps are kept in one value under MULTI_MAPS_VALUE: multimap key, then entry key,
		// then a map of all the entry's attributes, its key attribute included.
		assertEquals("{dest=STORE2, key=MR}", String.valueOf(((Map<?, ?>)maps.get("routes")).get("MR")));

		// mapping: entries keyed by the alternative key, inherited attributes unless set
		ICfgNode aets = device.node("aets");
		// A mapping becomes a node of class mapping with one child per entry, named by the altKey
		// attribute.
		assertEquals("mapping", aets.getCls());
		// A1 sets neither port nor tls, so both come from inherit="port=104::tls=no", whose pairs
		// are split at :: and then at =.
		assertEquals("104", aets.node("A1").getAttributes().get("port"));
		assertEquals("no", aets.node("A1").getAttributes().get("tls"));
		// A2's own port, 11112, wins over the inherited 104.
		assertEquals("11112", aets.node("A2").getAttributes().get("port"));
	}

	@Test
	public void rejectsBrokenReferencesAndKeys() throws Exception {
		// Each case pairs a fragment placed under root with text its exception message must
		// contain: a ref to an absent node, two entries with one key, an altKey attribute missing
		// from an entry, and an inherit pair without =.
		String[][] cases = {
			{ "<node name=\"a\"><embed ref=\"missing/node\"/></node>", "Referenced Node 'missing'" },
			{ "<mapping name=\"m\"><mappingentry key=\"k\"/><mappingentry key=\"k\"/></mapping>", "must be unique" },
			{ "<mapping name=\"m\" altKey=\"aet\"><mappingentry key=\"k\"/></mapping>", "alternative Key-Attribute 'aet'" },
			{ "<mapping name=\"m\" inherit=\"port\"/>", "Malformed InheritAttribute-Value" },
		};
		for (String[] c : cases) {
			try {
				XmlNodeParser.readFile(write("broken.xml", "<preferences><root>" + c[0] + "</root></preferences>"));
				// fail throws AssertionError, an Error, so the catch below does not take it, and a
				// fragment that parses fails the test.
				fail(c[0]);
			} catch (Exception e) {
				// The message is passed as the assertion text, so a mismatch shows what was
				// thrown.
				assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
			}
		}
	}

	@Test
	public void convertsLdifAndMapsItsEntriesBack() throws Exception {
		File xml = new File(tmp.getRoot(), "archive.xml");
		// convert returns null when it succeeds; the input is the project's LDIF file, read
		// relative to the working directory.
		assertNull(new Ldap2XmlConverter().convert(new File("src/main/config/archive-config.ldif"), xml));
		ICfgNode cfg = XmlNodeParser.readFile(xml);

		// The cn=Devices entry becomes the devices node, with each device under its name.
		ICfgNode device = cfg.node("devices").node("dcm4chee-arc");
		assertEquals("dicomDevice", device.getCls());
		// a continued line is joined, a Base64 value decoded, a repeated attribute kept as a list
		assertEquals("Archive of the radiology department, holding every study of the hospital", device.get("dicomDescription", null));
		ICfgNode ae = device.node("DCM4CHEE");
		// The umlauts and the & reach the node value intact, so the written XML holds & in a form
		// the parser accepts.
		assertEquals("Archiv f\u00fcr R\u00f6ntgen & CT", ae.get("dicomDescription", null));
		// Repeated attribute lines become one list in file order.
		assertEquals(Arrays.asList("SCU", "SCP"), strings(ae, "dicomTransferRole"));

		// a DN to the XML path and back
		String study = "dcmEntity=Study,dicomDeviceName=dcm4chee-arc,cn=Devices," + Base;
		// The RDNs are read from the suffix inward: cn=Devices gives devices,
		// dicomDeviceName=dcm4chee-arc gives the bare name, and dcmEntity=Study gives two path
		// steps, attribute name and value.
		assertEquals(Arrays.asList("devices", "dcm4chee-arc", "dcmEntity", "Study"), new Ldap2XmlMapper().toXmlPath(study));
		String deviceDn = "dicomDeviceName=dcm4chee-arc,cn=Devices," + Base;
		// One level below the device; stu* matches Study, so value matching ignores case.
		assertEquals(Arrays.asList(study), search(cfg, deviceDn, "(dcmEntity=stu*)", SearchControls.ONELEVEL_SCOPE));
		// Subtree search from cn=Devices with AND, OR and NOT; the lower-case objectclass still
		// matches objectClass, so attribute names ignore case.
		assertEquals(Arrays.asList("cn=dicom," + deviceDn), search(cfg, "cn=Devices," + Base,
				"(&(objectclass=dicomNetworkConnection)(|(dicomPort=104)(dicomPort=11112))(!(dicomHostname=other)))", SearchControls.SUBTREE_SCOPE));
		// The DCM4CHEE AE is the only child of the device with object class dicomNetworkAE.
		assertEquals(Arrays.asList("cn=DCM4CHEE," + deviceDn), search(cfg, deviceDn, "(objectClass=dicomNetworkAE)", SearchControls.ONELEVEL_SCOPE));
		// Object scope tests only the base entry itself, and the presence filter matches because
		// dicomInstalled has a value.
		assertEquals(Arrays.asList(deviceDn), search(cfg, deviceDn, "(dicomInstalled=*)", SearchControls.OBJECT_SCOPE));
	}

	@Test
	public void keyThatOnlyStartsWithAMultiValueKeyIsKeptAsItsOwnValue() throws Exception {
		// dcmTag.# with dcmTag.1 and dcmTag.2 form the list; dcmTagFilter shares the prefix but
		// has no dot and index after it.
		ICfgNode root = XmlNodeParser.readFile(write("archive.xml", "<preferences><root><node name=\"study\"><map>"
				+ "<entry key=\"dcmTag.#\" value=\"2\"/><entry key=\"dcmTag.1\" value=\"0020000D\"/>"
				+ "<entry key=\"dcmTag.2\" value=\"00080020\"/><entry key=\"dcmTagFilter\" value=\"study\"/>"
				+ "</map></node></root></preferences>"));
		ICfgNode study = root.node("study");
		assertEquals(Arrays.asList("0020000D", "00080020"), strings(study, "dcmTag"));
		// It stays a plain single value under its own name.
		assertEquals("study", study.get("dcmTagFilter", null));
	}

	@Test
	public void convertsLdifWithCommentAndEmptyValue() throws Exception {
		// The first line is a comment, and the version line is a header, not an attribute.
		File ldif = write("export.ldif", "# extended LDIF\nversion: 1\n\n"
				+ "dn: dicomDeviceName=dcm4chee-arc,cn=Devices," + Base + "\n"
				+ "objectClass: dicomDevice\ndicomDeviceName: dcm4chee-arc\ndicomDescription:\n");
		File xml = new File(tmp.getRoot(), "export.xml");
		assertNull(new Ldap2XmlConverter().convert(ldif, xml));
		// An attribute with nothing after its colon becomes an empty string, not null.
		assertEquals("", XmlNodeParser.readFile(xml).node("devices").node("dcm4chee-arc").get("dicomDescription", null));
	}
}
