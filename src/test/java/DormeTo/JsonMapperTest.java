package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import stubs.EloquaStandIn;

/** Replies read through JsonMapper by the ops that call it, against the Eloqua stand-in. */
class JsonMapperTest {
	private static Map<String, Object> contact(String first, Object... fieldValues) {
		Map<String, Object> c = new HashMap<String, Object>();
		c.put("firstName", first);
		List<Object> fv = new ArrayList<Object>();
		for (int i = 0; i < fieldValues.length; i += 2) {
			Map<String, Object> pair = new HashMap<String, Object>();
			pair.put("type", "FieldValue");
			pair.put("id", fieldValues[i]);
			pair.put("value", fieldValues[i + 1]);
			fv.add(pair);
		}
		c.put("fieldValues", fv);
		c.put("permissions", Arrays.asList("Retrieve", "Update"));
		return c;
	}

	private static TokenResponse input(EloquaStandIn server, String... pairs) {
		TokenResponse in = new TokenResponse();
		in.set("company", "Acme");
		in.set("username", "ann");
		in.set("password", "pw");
		in.set("baseUrl", "http://127.0.0.1:" + server.port() + "/API/REST/2.0/");
		in.set("bulkUrl", "http://127.0.0.1:" + server.port() + "/API/Bulk/2.0/");
		for (int i = 0; i < pairs.length; i += 2)
			in.add(pairs[i], pairs[i + 1]);
		return in;
	}

	@Test
	void searchRowsCarryCustomFieldsArraysAndTheNextPage() throws Exception {
		EloquaStandIn server = new EloquaStandIn(0).start();
		try {
			server.put("data/contact", contact("Ann", "100", "blue"));
			server.put("data/contact", contact("Bob", "100", "red", "101", "tall"));
			server.put("data/contact", contact("Cy"));
			List<DataRecord> rows = new ArrayList<DataRecord>();
			new EntitySearch().execute(new RequestContext(null, input(server, "elementName", "Contact", "pageSize", "2"),
					new DataRecord(), r -> rows.add(RecordFactory.fromItem(r))));
			assertEquals(2, rows.size());
			assertEquals("Ann", rows.get(0).get("firstname"));
			assertEquals("blue", rows.get(0).get("100"));
			assertEquals("[\"Retrieve\",\"Update\"]", rows.get(0).get("permissions"));
			assertEquals("red", rows.get(1).get("100"));
			assertEquals("tall", rows.get(1).get("101"));
			assertTrue(rows.get(1).get("rows@next").endsWith("&page=2"));
		} finally {
			server.stop();
		}
	}

	@Test
	void bulkExportReadsEachReplyAndRetriesAnHttp500() throws Exception {
		EloquaStandIn server = new EloquaStandIn(0).start();
		try {
			server.put("data/contact", contact("Ann", "C_City", "Oslo"));
			server.put("data/contact", contact("Bob", "C_City", "Rome"));
			server.failNextData();
			List<DataRecord> rows = new ArrayList<DataRecord>();
			new BulkExportHandler().execute(new RequestContext(null, input(server, "elementName", "Contact",
					"BulkPollingInterval", "10", "_retryCount", "1", "_retryInterval", "10", "fieldName", "First",
					"fieldStatement", "{{Contact.Field(C_FirstName)}}", "fieldName", "City",
					"fieldStatement", "{{Contact.Field(C_City)}}"), new DataRecord(), r -> rows.add(RecordFactory.fromItem(r))));
			assertEquals(2, rows.size());
			assertEquals("Ann", rows.get(0).get("first"));
			assertEquals("Rome", rows.get(1).get("city"));
			assertEquals("2", rows.get(1).get("EloquaOffset"));
			assertNull(rows.get(1).get("rows@next"));
		} finally {
			server.stop();
		}
	}
}
