/*
 * Part of the stand-in for the library's web service (see LibraryService): a small JSON reader and
 * writer, so that the stand-in needs nothing but the JDK. Objects become LinkedHashMap, arrays
 * ArrayList, numbers Long or Double, and JSON null becomes Java null.
 */
package stubs.library;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private final String s;
	private int pos;

	private Json(String s) {
		this.s = s;
	}

	/** Parses one JSON value; throws IllegalArgumentException on malformed text. */
	static Object parse(String text) {
		Json p = new Json(text);
		Object value = p.value();
		p.skipSpace();
		if (p.pos != p.s.length())
			throw p.error("trailing text");
		return value;
	}

	private Object value() {
		skipSpace();
		if (pos >= s.length())
			throw error("unexpected end");
		char c = s.charAt(pos);
		if (c == '{')
			return object();
		if (c == '[')
			return array();
		if (c == '"')
			return string();
		if (s.startsWith("null", pos)) {
			pos += 4;
			return null;
		}
		if (s.startsWith("true", pos)) {
			pos += 4;
			return Boolean.TRUE;
		}
		if (s.startsWith("false", pos)) {
			pos += 5;
			return Boolean.FALSE;
		}
		return number();
	}

	private Map<String, Object> object() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		pos++;
		skipSpace();
		if (peek('}'))
			return map;
		while (true) {
			skipSpace();
			if (pos >= s.length() || s.charAt(pos) != '"')
				throw error("name expected");
			String name = string();
			skipSpace();
			expect(':');
			map.put(name, value());
			skipSpace();
			if (peek('}'))
				return map;
			expect(',');
		}
	}

	private List<Object> array() {
		List<Object> list = new ArrayList<Object>();
		pos++;
		skipSpace();
		if (peek(']'))
			return list;
		while (true) {
			list.add(value());
			skipSpace();
			if (peek(']'))
				return list;
			expect(',');
		}
	}

	private String string() {
		StringBuilder sb = new StringBuilder();
		pos++;
		while (pos < s.length()) {
			char c = s.charAt(pos++);
			if (c == '"')
				return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos >= s.length())
				break;
			char e = s.charAt(pos++);
			switch (e) {
			case 'n': sb.append('\n'); break;
			case 't': sb.append('\t'); break;
			case 'r': sb.append('\r'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'u':
				if (pos + 4 > s.length())
					throw error("bad escape");
				sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
				pos += 4;
				break;
			// An escaped character other than those above stands for itself, so the standard
			// escapes \/, \" and \\ give '/', '"' and '\'.
			default: sb.append(e); break;
			}
		}
		throw error("unterminated string");
	}

	private Object number() {
		int start = pos;
		while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0)
			pos++;
		String n = s.substring(start, pos);
		if (n.isEmpty())
			throw error("value expected");
		// JSON has a single number type, but here text without '.', 'e' or 'E' becomes a Long
		// ("12" gives 12L) and any other becomes a Double ("1e2" gives 100.0). An integer beyond
		// the long range throws NumberFormatException, which is an IllegalArgumentException like
		// the other parse errors.
		if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0)
			return Long.valueOf(n);
		return Double.valueOf(n);
	}

	private boolean peek(char c) {
		if (pos < s.length() && s.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!peek(c))
			throw error("'" + c + "' expected");
	}

	private void skipSpace() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
			pos++;
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + pos);
	}

	/** Writes a value built of maps, lists, strings, numbers, booleans and null. */
	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				if (!first)
					sb.append(',');
				first = false;
				writeString(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<Object>) value) {
				if (!first)
					sb.append(',');
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else {
			writeString(sb, value.toString());
		}
	}

	private static void writeString(StringBuilder sb, String str) {
		sb.append('"');
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}
}
