/*
 * Robolectric test of the web SQL bridge. It opens a database through the main web view's bridge,
 * creates a table, inserts through each insert method, and checks the JSON shape of the answers
 * and rows.
 */
package com.garberel.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bridge.WebSqlBridge;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void queriesGiveRowsAsJson() throws Exception {
		MainActivityTest.start();
		WebSqlBridge db = MainActivity.webView.webBridge.openDB("notes.db");
		// Statements answer a JSON pair of a success flag and the rows, which is empty for
		// statements that return none; insert answers only an empty array.
		assertEquals("[true,[]]", db.rawQuery("CREATE TABLE notes (id INTEGER, title TEXT, score REAL, tag TEXT)"));
		assertEquals("[true,[]]", db.rawQueryX2("INSERT INTO notes VALUES (?, ?, ?, ?)", "[1, \"O'Brien's\", 2.5, null]"));
		assertEquals("[true,[]]", db.rawQueryX("INSERT INTO notes VALUES (?, ?, ?, ?)", "[2, \"it's\", 1, \"a\"]"));
		assertEquals("[]", db.insert("INSERT INTO notes VALUES (?, ?, 0.5, NULL)", new String[] { "3", "third" }));

		JSONArray result = new JSONArray(db.rawQuery("SELECT * FROM notes ORDER BY id"));
		JSONArray rows = result.getJSONArray(1);
		assertEquals(3, rows.length());
		JSONObject first = rows.getJSONObject(0);
		assertEquals(1, first.get("id"));
		assertEquals("O'Brien's", first.get("title"));
		assertEquals(2.5, first.get("score"));
		assertEquals(JSONObject.NULL, first.get("tag"));
		assertEquals("it's", rows.getJSONObject(1).get("title"));
		assertEquals("third", rows.getJSONObject(2).get("title"));

		// The ids 1700000000000 and 1700000000001 exceed the int maximum of 2147483647. This
		// checks that long values come back whole and that a null argument reads back as JSON
		// null.
		assertEquals("[true,[]]", db.rawQueryX("INSERT INTO notes VALUES (?, ?, ?, ?)", "[1700000000000, \"why?\", 1, \"b\"]"));
		assertEquals("[true,[]]", db.rawQueryX2("INSERT INTO notes VALUES (?, ?, ?, ?)", "[1700000000001, \"x\", 1, null]"));
		assertEquals("[true,[{\"id\":1700000000000,\"title\":\"why?\",\"tag\":\"b\"},{\"id\":1700000000001,\"title\":\"x\",\"tag\":null}]]",
				db.rawQuery("SELECT id, title, tag FROM notes WHERE id > 3 ORDER BY id"));

		// A failing statement answers false and an error message string instead of throwing.
		JSONArray bad = new JSONArray(db.rawQuery("SELECT * FROM missing"));
		assertFalse(bad.getBoolean(0));
		assertEquals(String.class, bad.get(1).getClass());
	}
}
