/*
 * Part of the stand-in for the app's server (see LHServer): the small JSON writer and reader it
 * needs, in plain Java so the server runs on any JVM. Objects are Maps, arrays Lists; numbers are
 * read as Double.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private final String mText;
	private int mPos;

	private Json(String text) {
		mText = text;
	}

	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value == null || value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value instanceof Map) {
			String sep = "";
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				sb.append(sep);
				write(sb, e.getKey().toString());
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (value instanceof List) {
			String sep = "";
			sb.append('[');
			for (Object o : (List<?>) value) {
				sb.append(sep);
				write(sb, o);
				sep = ",";
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	static Object parse(String text) {
		Json p = new Json(text);
		Object value = p.value();
		p.skipSpace();
		if (p.mPos != text.length()) {
			throw new IllegalArgumentException("Trailing text in JSON at " + p.mPos);
		}
		return value;
	}

	private void skipSpace() {
		while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
			mPos++;
		}
	}

	private char next() {
		skipSpace();
		if (mPos >= mText.length()) {
			throw new IllegalArgumentException("Unexpected end of JSON");
		}
		return mText.charAt(mPos++);
	}

	private void expect(char c) {
		if (next() != c) {
			throw new IllegalArgumentException("Expected '" + c + "' in JSON at " + (mPos - 1));
		}
	}

	private Object value() {
		char c = next();
		switch (c) {
		case '{':
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			if (next() != '}') {
				mPos--;
				do {
					expect('"');
					String key = string();
					expect(':');
					map.put(key, value());
				} while (next() == ',');
				mPos--;
				expect('}');
			}
			return map;
		case '[':
			List<Object> list = new ArrayList<Object>();
			if (next() != ']') {
				mPos--;
				do {
					list.add(value());
				} while (next() == ',');
				mPos--;
				expect(']');
			}
			return list;
		case '"':
			return string();
		default:
			int start = mPos - 1;
			while (mPos < mText.length() && ",:]} \t\r\n".indexOf(mText.charAt(mPos)) < 0) {
				mPos++;
			}
			String word = mText.substring(start, mPos);
			if (word.equals("null")) return null;
			if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
			return Double.valueOf(word);
		}
	}

	/** Reads a string whose opening quote has been read. */
	private String string() {
		StringBuilder sb = new StringBuilder();
		for (char c = mText.charAt(mPos++); c != '"'; c = mText.charAt(mPos++)) {
			if (c == '\\') {
				c = mText.charAt(mPos++);
				switch (c) {
				case 'n': c = '\n'; break;
				case 't': c = '\t'; break;
				case 'r': c = '\r'; break;
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case 'u':
					c = (char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16);
					mPos += 4;
					break;
				default: // '"', '\\' and '/' stand for themselves
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
