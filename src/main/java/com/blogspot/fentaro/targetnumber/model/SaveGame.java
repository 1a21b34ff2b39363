/*
 * Saved game state that round-trips through versioned JSON text. toString writes n, t, the give-up
 * text and each History's operands, action and result, and loadFromJson reads those keys back; the
 * string and byte constructors both load this way. Only those four History fields survive, so
 * indices and flags come back as defaults. The no-argument constructor instead sizes n and history
 * from AppUtils.pageSize.
 */
package com.blogspot.fentaro.targetnumber.model;

import app.util.AppUtils;
import app.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saved game state, serialized as JSON.
 */
public class SaveGame implements Serializable {
	private static final long serialVersionUID = 1345213L;
	
	public int t = 0;
	public int [] n = null;
	public List<History> history;
	public String give_up;
	public static final int SIZE = 6;
	private static final int SERIAL_VERSION = 3;
	@Override
	public String toString() {
		// With no numbers or t below 10 the result is empty, which loadFromJson treats as nothing
		// to load.
		if (n == null || t < 10) {
			// no saved game
			return "";
		}
		JSONArray nlist = new JSONArray();
		JSONArray hlist = null;
		try {
			for (int value : n) {
				nlist.put(value);
			}
			if (history != null) {
				hlist = new JSONArray();
				for (History h : history) {
					JSONObject jhd = new JSONObject();
					jhd.put("n1", h.n1);
					jhd.put("n2", h.n2);
					jhd.put("action", h.action);
					jhd.put("result", h.result);
					hlist.put(jhd);
				}
			}
			JSONObject jobj = new JSONObject();
			jobj.put("v", SERIAL_VERSION);
			jobj.put("t", t);
			jobj.put("g", give_up);
			jobj.put("history", hlist);
			jobj.put("n", nlist);
			return jobj.toString();
		} catch (Exception x) {
			Logger.logThrowable(x);
		}
		return "";
	}
	
	public SaveGame() {
		n = new int[AppUtils.pageSize];
		history = new ArrayList<>(AppUtils.pageSize);
	}
	public SaveGame(String s) {
		if (s == null) return;
		loadFromJson(s);
	}
	public SaveGame(byte [] b) {
		if (b == null) return;
		// Decodes with the default charset, matching toBytes, which encodes with the same default.
		String s = new String(b);
		loadFromJson(s);
	}
	
	public byte[] toBytes() {
		return toString().getBytes();
	}
	
	public void loadFromJson(String s) {
		// initialization with an empty string results in an empty instance having null values
		if (s == null || s.trim().equals("")) return;
		try {
			JSONArray jarr;
			JSONObject jobj = new JSONObject(s);
			// A different version number leaves every field at its default.
			if (jobj.getInt("v") != SERIAL_VERSION) return;
			// t is written as a number but read as a string and parsed as a short, so a value
			// outside the short range throws and the rest of the load is skipped.
			t = Short.parseShort(jobj.getString("t"));
			give_up = jobj.isNull("g") ? null : jobj.getString("g");
			history = new ArrayList<>();
			jarr = jobj.getJSONArray("history");
			if (jarr != null && jarr.length() > 0) {
				for (int i = 0; i < jarr.length(); i++)	{
					JSONObject w = jarr.getJSONObject(i);
					History h = new History();
					h.n1 = w.isNull("n1") ? null : w.getInt("n1");
					h.n2 = w.isNull("n2") ? null : w.getInt("n2");
					h.action = w.isNull("action") ? null : w.getInt("action");
					h.result = w.isNull("result") ? null : w.getInt("result");
					history.add(h);
				}
			}
			jarr = jobj.getJSONArray("n");
			n = new int[jarr.length()];
			for (int i = 0; i < n.length; i++) {
				n[i] = jarr.getInt(i);
			}
		} catch (Exception x) {
			Logger.logThrowable(x);
		}
	}
	
	public SaveGame unionWith(SaveGame other) {
		// Returns other unchanged.
		return other;
	}
	
}
