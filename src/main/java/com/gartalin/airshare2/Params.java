/*
 * Holds string parameters produced by ParamParser.parse and reads them back as strings or ints.
 */
package com.gartalin.airshare2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class Params {
	Map values = new HashMap();

	public String getString(String key) {
		return (String) this.values.get(key);
	}

	public int getInt(String key, int defVal) {
		String val = (String) this.values.get(key);
		// The default applies only when the key is absent; a present non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		return val != null ? Integer.parseInt(val) : defVal;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer(256);
		Iterator iterator = this.values.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			buffer.append((String) entry.getKey()).append(":")
					.append((String) entry.getValue());
			buffer.append("\n");
		}

		return buffer.toString();
	}

	static Params parse(String text) {
		HashMap map = ParamParser.parse(text);
		Params param;
		// A null result from ParamParser.parse is passed on, so callers get null rather than an
		// empty Params.
		if (map == null) {
			param = null;
		} else {
			param = new Params();
			param.values = map;
		}

		return param;
	}
}
