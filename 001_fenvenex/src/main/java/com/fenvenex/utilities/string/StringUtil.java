/*
 * Static text helpers: JSON escaping, a reversible encoding of five markup characters into
 * underscore tokens, padding to a width, delimiter splitting with optional run collapsing and
 * quote grouping, joining, chunking, and date text. Every method is static and keeps no state, so
 * calls can come in any order. The int forms and the shorter overloads of the padding and
 * splitting families all pass through to one full overload each.
 */
package com.fenvenex.utilities.string;

import com.fenvenex.server.main.ServerLogger;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class StringUtil {
	/**
	 * The text of a value for a JSON string: quotes and backslashes are escaped and control
	 * characters written as unicode escapes; null gives "null".
	 */
	public static String escapeJson(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				// For example a newline (0x0a) is written as a backslash, the letter u and 000a;
				// characters at 0x20 and above, non-ASCII included, are copied as they are.
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Today's date in the default time zone and locale as day-month-year with a three-letter
	 * month, upper-cased so the month abbreviation is all capitals.
	 */
	public static String getToday() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

		return sdf.format(cal.getTime()).toUpperCase();
	}

	/**
	 * Returns empty text for null; otherwise calls toString reflectively, which getMethod finds
	 * for any class because Object declares it publicly. Any exception from the lookup, the
	 * invocation or the String cast is logged and rethrown as NoSuchMethodException carrying only
	 * its message.
	 */
	public static String convertToString(Object deserialObject) throws NoSuchMethodException {
		
		String result;

      try {
    		result = "";
				if(null == deserialObject) {
					return result;
				}
				
				Method toStringMethod = deserialObject.getClass().getMethod("toString");
					   
	      if(null != toStringMethod){
	      	result = (String) toStringMethod.invoke(deserialObject);
	      }
      } catch (Exception e) {
        ServerLogger.error("StringUtil", e);
        throw new NoSuchMethodException(e.getMessage());
      }

     return result;
  }
  
	/**
	 * False for null or the empty string; text made only of spaces counts as valid.
	 */
	public static boolean isValid(String myString){
		if(null == myString){
			return false;
		} else if("".equalsIgnoreCase(myString)){
			return false;
		} else {
			return true;
		}
	}

	public static String rpad(String up, int l) {
		return rpad(up, l, " ");
	}

	/**
	 * A null up is treated as empty. The fill is repeated once per missing character, so the width
	 * is exact only for a one-character fill: rpad("ab", 5, "xy") adds three copies and gives
	 * abxyxyxy. Text already at or past l is returned unchanged, never cut.
	 */
	public static String rpad(String up, int l, String fill) {
		String rtn = null != up ? up : "";

		if (rtn.length() < l) {
			int c = l - rtn.length();
			rtn = rtn + fill.repeat(c);
		}

		return rtn;
	}

	public static String rpad(int up, int l) {
		return rpad(Integer.toString(up), l);
	}

	public static String rpad(int up, int l, String fill) {
		return rpad(Integer.toString(up), l, fill);
	}

	public static String lpad(String up, int l) {
		return lpad(up, l, " ");
	}

	/**
	 * Same rules as rpad but the padding goes in front; up must not be null here, since its length
	 * is read directly. lpad("7", 3, "0") gives 007.
	 */
	public static String lpad(String up, int l, String fill) {
		String rtn = up;
		if (up.length() < l) {
			int c = l - up.length();
			rtn = fill.repeat(c) + up;
		}

		return rtn;
	}

	public static String lpad(int up, int l) {
		return lpad(Integer.toString(up), l);
	}

	public static String lpad(int up, int l, String fill) {
		return lpad(Integer.toString(up), l, fill);
	}

	public static String cpad(String up, int l) {
		return cpad(up, l, " ");
	}

	/**
	 * Puts c = l/2 - up.length()/2 copies of fill on each side, both halves rounded down; for
	 * cpad("ab", 6) c is 3 - 1 = 2, giving two spaces, ab, two spaces.
	 */
	public static String cpad(String up, int l, String fill) {
		String rtn = up;
		if (up.length() < l) {
			int c = l / 2 - up.length() / 2;
			rtn = fill.repeat(c) + up + fill.repeat(c);
		}

		return rtn;
	}

	public static String cpad(int up, int l) {
		return cpad(Integer.toString(up), l);
	}

	public static String cpad(int up, int l, String fill) {
		return cpad(Integer.toString(up), l, fill);
	}

	/**
	 * Plain split: every delimiter ends a piece, empty pieces between adjacent delimiters are
	 * kept, and the text after the last delimiter is always added, so n delimiters give n + 1
	 * pieces; "a,,b" gives a, empty, b.
	 */
	public static ArrayList<String> split(String line, char delim) {
		return split(line, delim, false, false, false);
	}

	/**
	 * Same algorithm as the char-delimiter split below, with space and tab both acting as the
	 * delimiter; in wave mode the final piece here also has its double quotes removed.
	 */
	public static ArrayList<String> splitWhitespace(String line, boolean trimMe, boolean keepDelim, boolean wave) {
		int st, ed, iQ;
		st = ed = iQ = 0;
		ArrayList<String> rtn = new ArrayList<String>();

		// the scan position is shared between the leading trim and the main loop
		int i = 0;
		if (trimMe) {
			for (; i < line.length(); i++) {
				if ('"' == line.charAt(i) && 0 != iQ && wave) {
					iQ = 0;
				} else if (' ' == line.charAt(i) || '\t' == line.charAt(i)) {
					if ('"' == line.charAt(i) && 0 == iQ && wave) {
						iQ = 1;
					}
				} else {
					st = i;
					break;
				}
			}
		}

		for (; i < line.length(); i++) {
			if ('"' == line.charAt(i) && 0 != iQ && wave) {
				iQ = 0;
			} else if ('"' == line.charAt(i) && 0 == iQ && wave) {
				iQ = 1;
			}

			if (!wave && (' ' == line.charAt(i) || '\t' == line.charAt(i))) {
				ed = i;

				String tmp = line.substring(st, ed);
				rtn.add(tmp);

				if (keepDelim) {
					st = i;
				} else {
					st = i + 1;
				}

				if (trimMe) {
					while (i < line.length() && (' ' == line.charAt(i) || '\t' == line.charAt(i))) {
						i++;
						st++;
					}

					i--;
					if (!keepDelim) {
						st--;
					}
				}
			} else if (wave) {
				if ((' ' == line.charAt(i) || '\t' == line.charAt(i)) && 0 == iQ) {
					ed = i;

					String tmp = line.substring(st, ed);
					if (wave) {
						tmp = tmp.replace("\"", "");
					}
					rtn.add(tmp);

					if (keepDelim) {
						st = i;
					} else {
						st = i + 1;
					}

					if (trimMe) {
						while (i < line.length() && (' ' == line.charAt(i) || '\t' == line.charAt(i))) {
							i++;
							st++;
						}

						i--;
						if (!keepDelim) {
							st--;
						}
					}
				}
			}
		}

		String last = line.substring(st);
		if (wave) {
			last = last.replace("\"", "");
		}
		rtn.add(last);

		return rtn;
	}

	/**
	 * Scans once, with st marking the start of the current piece. trimMe skips leading delimiters
	 * and, after each cut, a whole run of them, so "a,,b" gives a and b. keepDelim starts the next
	 * piece at the delimiter itself when runs are not collapsed: "a,b" gives a and ,b. wave only
	 * cuts outside double quotes and strips quotes from the pieces it cuts: "\"a,b\",c" gives a,b
	 * and c.
	 */
	public static ArrayList<String> split(String line, char delim, boolean trimMe, boolean keepDelim, boolean wave) {
		int st, ed, iQ;
		st = ed = iQ = 0;
		ArrayList<String> rtn = new ArrayList<String>();

		// the scan position is shared between the leading trim and the main loop
		int i = 0;
		if (trimMe) {
			for (; i < line.length(); i++) {
				if ('"' == line.charAt(i) && 0 != iQ && wave) {
					iQ = 0;
				} else if (delim == line.charAt(i)) {
					if ('"' == line.charAt(i) && 0 == iQ && wave) {
						iQ = 1;
					}
				} else {
					st = i;
					break;
				}
			}
		}

		// iQ is 1 between an opening and a closing double quote; it is only tracked when wave is
		// set.
		for (; i < line.length(); i++) {
			if ('"' == line.charAt(i) && 0 != iQ && wave) {
				iQ = 0;
			} else if ('"' == line.charAt(i) && 0 == iQ && wave) {
				iQ = 1;
			}

			if (!wave && delim == line.charAt(i)) {
				ed = i;

				String tmp = line.substring(st, ed);
				rtn.add(tmp);

				if (keepDelim) {
					st = i;
				} else {
					st = i + 1;
				}

				// The run loop moves i and st past every delimiter in the run; stepping i back
				// lets the for loop's i++ land on the next character, and either branch leaves st
				// on that character, e.g. 3 for "a,,b".
				if (trimMe) {
					while (i < line.length() && delim == line.charAt(i)) {
						i++;
						st++;
					}

					i--;
					if (!keepDelim) {
						st--;
					}
				}
			} else if (wave) {
				if (delim == line.charAt(i) && 0 == iQ) {
					ed = i;

					String tmp = line.substring(st, ed);
					if (wave) {
						tmp = tmp.replace("\"", "");
					}
					rtn.add(tmp);

					if (keepDelim) {
						st = i;
					} else {
						st = i + 1;
					}

					if (trimMe) {
						while (i < line.length() && delim == line.charAt(i)) {
							i++;
							st++;
						}

						i--;
						if (!keepDelim) {
							st--;
						}
					}
				}
			}
		}

		// The tail after the last cut is added as is, quotes included.
		rtn.add(line.substring(st));

		return rtn;
	}

	/**
	 * Appends delim after every element, the last included: a and b with ',' give "a,b,"; an empty
	 * list gives empty text.
	 */
	public static String combine(ArrayList<String> up, char delim) {
		String rtn = "";
		Iterator<String> it = up.iterator();
		while (it.hasNext()) {
			String tmp = it.next();
			rtn = rtn + tmp + delim;
		}
		return rtn;
	}

	/**
	 * Same as the list form; each element is cast to String, so a non-String element throws
	 * ClassCastException and a null one is written as null.
	 */
	public static String combine(Object[] up, char delim) {
		String rtn = "";
		for (int i = 0; i < up.length; i++) {
			String tmp = (String) up[i];
			rtn = rtn + tmp + delim;
		}
		return rtn;
	}

	/**
	 * Cuts into chunks of iChunkSize characters, which must be positive. "abcdefg" with 3 gives
	 * abc, def, g; when the length is an exact multiple the array still has s + 1 slots, so
	 * "abcdef" gives abc, def and an empty last chunk. Text shorter than the size comes back as
	 * one chunk.
	 */
	public static String[] split(String line, int iChunkSize) {
		line.getBytes();
		if (iChunkSize > line.length()) {
			return new String[] { line };
		}

		int s = line.length() / iChunkSize;
		String[] sOut = new String[s + 1];

		for (int i = 0; i < s + 1; i++) {
			if (((i * iChunkSize) + iChunkSize) > line.length()) {
				sOut[i] = line.substring(i * iChunkSize);
			} else {
				sOut[i] = line.substring(i * iChunkSize, (i * iChunkSize) + iChunkSize);
			}

			// A chunk ending in a backslash hands that backslash to the start of the next chunk so
			// an escape pair is never cut apart; the next chunk can then be one character over the
			// size.
			if (i > 0 && ('\\' == sOut[i - 1].charAt(sOut[i - 1].length() - 1))) {
				sOut[i - 1] = sOut[i - 1].substring(0, sOut[i - 1].length() - 1);
				sOut[i] = "\\" + sOut[i];
			}
		}

		return sOut;
	}

	// will take a correctly stored safeJson value and convert it to be processed
	public static String fromSafeJson(String up) {
		// Null and empty text pass through unchanged. Each token is a regex with no special
		// characters, so it is matched literally.
		if (false == isValid(up)) {
			return up;
		}

		String safeJson = up;
		safeJson = safeJson.replaceAll("__amp__", "&");
		safeJson = safeJson.replaceAll("__gt__", ">");
		safeJson = safeJson.replaceAll("__lt__", "<");
		safeJson = safeJson.replaceAll("__quot__", "\"");
		safeJson = safeJson.replaceAll("__apos__", "\'");

		return safeJson;
	}

	// will take a standard string and convert it to only use characters that
	// should be saved to JSON with storing the original value
	public static String toSafeJson(String up) {
		if (false == isValid(up)) {
			return up;
		}

		String safeJson = up;
		// The replacement order has no effect on the result, since no token contains any of the
		// five characters being replaced.
		safeJson = safeJson.replaceAll("&", "__amp__");
		safeJson = safeJson.replaceAll(">", "__gt__");
		safeJson = safeJson.replaceAll("<", "__lt__");
		safeJson = safeJson.replaceAll("\"", "__quot__");
		safeJson = safeJson.replaceAll("\'", "__apos__");

		return safeJson;
	}

	/**
	 * Turns day-month-year text with a numeric month into year-MON-day: day 05, month 03 and year
	 * Y give Y-MAR-05. Month 1 maps to JAN because index 0 is not a month; a month outside 0 to 12
	 * throws ArrayIndexOutOfBoundsException, and fewer than three parts throws
	 * IndexOutOfBoundsException.
	 */
	public static String convertRsetToDbDate(String up) {
		ArrayList<String> tmp = split(up, '-');
		String day = tmp.get(0);
		String mon = tmp.get(1);
		String yr = tmp.get(2);

		String[] dateMons = new String[] { "BLK", "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT",
				"NOV", "DEC" };
		String p = dateMons[Integer.parseInt(mon)];
		String st = yr + "-" + p + "-" + day;

		return st;
	}

	/**
	 * Trims up and strips line breaks from both ends; up must not be null.
	 */
	public static String removeStartEndNL(String up) {
		return removeEndNL(removeStartNL(up));
	}

	public static String removeStartNL(String up) {
		String tmp = "";
		int i;

		for (i = 0; i < up.trim().length(); i++) {
			if (up.trim().charAt(i) == '\n' || i == 13) {
			} else {
				break;
			}
		}

		return up.trim().substring(i);
	}

	/**
	 * Walks back from the end of the trimmed text past newline and carriage return characters; i +
	 * 1 is the length kept, 0 when every character is a line break.
	 */
	public static String removeEndNL(String up) {
		String tmp = "";
		char tmpc;
		int i;

		for (i = up.trim().length() - 1; i >= 0; i--) {
			tmpc = up.trim().charAt(i);

			if (tmpc == '\n' || tmpc == '\r') {
			} else {
				break;
			}
		}

		return up.trim().substring(0, i + 1);
	}
}
