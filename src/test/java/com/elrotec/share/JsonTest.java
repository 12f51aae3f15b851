package com.elrotec.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.landenia.core.SdkTest;
import cn.landenia.core.utils.Hashon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JsonTest extends SdkTest {

    static class Item {
        static int made;
        int id;
        String label;
    }

    static class Order {
        static final int LIMIT = 9;
        int count = 3;
        long total = 5L;
        double price = 2.5;
        boolean paid = true;
        String note;
        Item first;
        List<Item> items;
    }

    static class Catalog extends HashMap<String, Item> {
    }

    static class Shelves extends HashMap<String, List<Item>> {
    }

    static class Grid extends HashMap<String, List<List<Item>>> {
    }

    static class Loose extends HashMap {
    }

    private static Item item(int id, String label) {
        Item item = new Item();
        item.id = id;
        item.label = label;
        return item;
    }

    @Test
    public void objectToJson() throws Exception {
        Order order = new Order();
        order.note = "Rex \"Sr\"\n\\";
        order.first = item(1, "pen");
        order.items = Arrays.asList(item(2, "ink"), item(3, null));

        JSONObject json = new JSONObject(new JsonSerializer().toJson(order));

        assertFalse(json.has("LIMIT"));
        assertFalse(json.getJSONObject("first").has("made"));
        assertFalse(json.getJSONArray("items").getJSONObject(0).has("made"));
        assertEquals(3, json.getInt("count"));
        assertEquals(5L, json.getLong("total"));
        assertEquals(2.5, json.getDouble("price"), 0);
        assertTrue(json.getBoolean("paid"));
        assertEquals("Rex \"Sr\"\n\\", json.getString("note"));
        assertEquals("pen", json.getJSONObject("first").getString("label"));
        JSONArray items = json.getJSONArray("items");
        assertEquals(2, items.length());
        assertEquals(2, items.getJSONObject(0).getInt("id"));
        assertFalse(items.getJSONObject(1).has("label"));
    }

    @Test
    public void nullsAreDroppedOrWritten() throws Exception {
        Order order = new Order();
        JSONObject dropped = new JSONObject(new JsonSerializer().toJson(order));
        assertFalse(dropped.has("note"));
        assertFalse(dropped.has("first"));
        assertFalse(dropped.has("items"));

        JSONObject written = new JSONObject(new JsonSerializer.Builder().enableSerializeNulls().build().toJson(order));
        assertTrue(written.isNull("note"));
        assertTrue(written.isNull("first"));
        assertTrue(written.isNull("items"));
        assertEquals(3, written.getInt("count"));
    }

    @Test
    public void mapSubclassesToJson() throws Exception {
        Catalog catalog = new Catalog();
        catalog.put("a", item(1, "pen"));
        catalog.put("b\"", item(2, "ink"));
        JSONObject json = new JSONObject(new JsonSerializer().toJson(catalog));
        assertEquals("ink", json.getJSONObject("b\"").getString("label"));
        assertEquals(1, json.getJSONObject("a").getInt("id"));

        Shelves shelves = new Shelves();
        shelves.put("top", Arrays.asList(item(4, "cup"), item(5, "jar")));
        JSONObject lists = new JSONObject(new JsonSerializer().toJson(shelves));
        assertEquals("jar", lists.getJSONArray("top").getJSONObject(1).getString("label"));

        Grid grid = new Grid();
        grid.put("rows", Arrays.asList(Arrays.asList(item(6, "a")), Arrays.asList(item(7, "b"), item(8, "c"))));
        JSONArray rows = new JSONObject(new JsonSerializer().toJson(grid)).getJSONArray("rows");
        assertEquals(8, rows.getJSONArray(1).getJSONObject(1).getInt("id"));

        Loose loose = new Loose();
        loose.put("k", item(9, "lid"));
        assertEquals("lid", new JSONObject(new JsonSerializer().toJson(loose)).getJSONObject("k").getString("label"));
    }

    @Test
    public void jsonToMapsAndBack() {
        Hashon hashon = new Hashon();
        HashMap<String, Object> map = hashon.fromJson("{\"a\":1,\"b\":{\"c\":[1,{\"d\":\"e\"}]},\"n\":null}");
        assertEquals(1, map.get("a"));
        assertFalse(map.containsKey("n"));
        ArrayList<Object> c = (ArrayList<Object>) ((HashMap<String, Object>) map.get("b")).get("c");
        assertEquals("e", ((HashMap<String, Object>) c.get(1)).get("d"));

        assertEquals(map, hashon.fromJson(hashon.fromHashMap(map)));

        HashMap<String, Object> withArray = new HashMap<>();
        withArray.put("ints", new int[]{1, 2});
        assertEquals(Arrays.asList(1, 2), hashon.fromJson(hashon.fromHashMap(withArray)).get("ints"));
    }

    @Test
    public void topLevelArraysAndBadInput() {
        Hashon hashon = new Hashon();
        assertEquals(Arrays.asList(1, 2), hashon.fromJson("[1,2]").get("fakelist"));
        assertTrue(hashon.fromJson("{not json").isEmpty());
        assertTrue(hashon.fromJson(null).isEmpty());
        assertEquals("", hashon.fromHashMap(null));
    }
}
