/*
 * Static helpers for null-tolerant string comparison, trimming, line splitting, number and
 * byte-size formatting, XML escaping, tab-column mapping and class-name extraction. Many methods
 * treat null as empty or return it unchanged, while the whitespace scanners, removeAllWhitespace,
 * normalizeWhitespace and splitString need non-null input. Higher-level helpers build on lower
 * ones: trimAll chains leftTrim and rightTrim over firstNonSpace and lastNonSpace, the blank-line
 * remover splits with terminatedLinesOf and rejoins with toString, and the number helpers go
 * through fixedNumber. The only static fields are an empty array and the two roman numeral tables.
 */
package com.valrebex.api.support;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class StringUtils
{
	/**
	 * Shared zero-length result that toArray returns for empty collections, so callers get the
	 * same instance each time.
	 */
	public static final String[] EMPTY_STRING_ARRAY = new String[0];

	public static boolean equals(String s1, String s2)
	{
		// The identity test covers two nulls; a null s1 with a non-null s2 stays false, and
		// String.equals gives false for a null s2.
		boolean result = s1 == s2;
		if (!result && s1 != null)
		{
			result = s1.equals(s2);
		}
		return result;
	}

	public static boolean equalsIgnoreCase(String s1, String s2)
	{
		boolean result = s1 == s2;
		if (!result && s1 != null)
		{
			result = s1.equalsIgnoreCase(s2);
		}
		return result;
	}

	/**
	 * Orders null before any non-null string and treats two nulls as equal, so compare(null, "a")
	 * is -1; otherwise it uses String.compareTo.
	 */
	public static int compare(String s1, String s2)
	{
		int result;
		if (s1 == s2)
		{
			result = 0;
		}
		else if (s1 == null)
		{
			result = -1;
		}
		else if (s2 == null)
		{
			result = 1;
		}
		else
		{
			result = s1.compareTo(s2);
		}
		return result;
	}

	/**
	 * Same null ordering as compare, but the non-null case ignores case, so "ABC" and "abc"
	 * compare as 0.
	 */
	public static int compareNoCase(String s1, String s2)
	{
		int result;
		if (s1 == s2)
		{
			result = 0;
		}
		else if (s1 == null)
		{
			result = -1;
		}
		else if (s2 == null)
		{
			result = 1;
		}
		else
		{
			result = s1.compareToIgnoreCase(s2);
		}
		return result;
	}

	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean notEmpty(String s)
	{
		return s != null && s.length() > 0;
	}

	public static int lengthOf(String s)
	{
		return s == null ? 0 : s.length();
	}

	/**
	 * The prefix comes first; a null on either side gives false, while an empty prefix matches any
	 * non-null text.
	 */
	public static boolean startsWith(String prefix, String ofText)
	{
		return prefix != null && ofText != null && ofText.startsWith(prefix);
	}


	public static boolean endsWith(String suffix, String ofText)
	{
		return suffix != null && ofText != null && ofText.endsWith(suffix);
	}


	/**
	 * Unlike startsWith, a null or empty prefix gives true even when ofText is null; a prefix
	 * longer than the text is rejected early, so "Abc" against "ab" is false.
	 */
	public static boolean startsWithIgnoreCase(String prefix, String ofText)
	{
		boolean result;
		if (isEmpty(prefix))
		{
			result = true;
		}
		else if (isEmpty(ofText) || prefix.length() > ofText.length())
		{
			result = false;
		}
		else
		{
			result = ofText.regionMatches(true, 0, prefix, 0, prefix.length());
		}
		return result;
	}


	public static boolean endsWithIgnoreCase(String suffix, String ofText)
	{
		boolean result;
		if (isEmpty(suffix))
		{
			result = true;
		}
		else
		{
			int suffixLen = suffix.length();
			if (isEmpty(ofText) || suffixLen > ofText.length())
			{
				result = false;
			}
			else
			{
				// Compares the last suffixLen chars, so suffix "TXT" on "a.txt" starts at offset 5
				// - 3 = 2 and matches.
				result = ofText.regionMatches(
						true, ofText.length() - suffixLen, suffix, 0, suffixLen);
			}
		}
		return result;
	}

	public static int indexOf(char ch, String inText)
	{
		return inText == null ? -1 : inText.indexOf(ch);
	}

	/**
	 * A negative count throws NegativeArraySizeException; zero gives an empty string.
	 */
	public static String repeatedChar(char c, int count)
	{
		char[] buf = new char[count];
		Arrays.fill(buf, c);
		return new String(buf);
	}


	/**
	 * A null side acts as empty, but when both are null the result is null, not "".
	 */
	public static String concat(String s1, String s2)
	{
		String result;
		if (s1 == null)
		{
			result = s2;
		}
		else if (s2 == null)
		{
			result = s1;
		}
		else
		{
			result = s1 + s2;
		}
		return result;
	}


	public static String concat(String s, char c)
	{
		return concat(s, toString(c));
	}


	public static String toString(String s)
	{
		return s == null ? "" : s;
	}


	public static String toString(char c)
	{
		return String.valueOf(c);
	}


	/**
	 * Splits on \n, \r\n or a lone \r and drops the breaks; a final break adds no empty line, so
	 * "a\nb\n" gives ["a", "b"] and "" gives an empty array.
	 */
	public static String[] terminatedLinesOf(String s)
	{
		return linesOf(s, false);
	}


	/**
	 * Like terminatedLinesOf, but a trailing \n adds one empty last line, so "a\nb\n" gives ["a",
	 * "b", ""]; a trailing lone \r adds none.
	 */
	public static String[] separatedLinesOf(String s)
	{
		return linesOf(s, true);
	}


	private static String[] linesOf(String s, boolean newLineIsSeparator)
	{
		ArrayList<String> lines = new ArrayList<String>();
		if (s == null)
		{
			s = "";
		}
		int len = s.length();
		// Each pass takes one line starting at from; from moves past the break, or to len when no
		// break remains, so the loop ends.
		for (int from = 0; from < len; )
		{
			String line;
			int skip = 1;
			int to = -1;
			for (int i = from; i < len; i++)
			{
				char c = s.charAt(i);
				if (c == '\n')
				{
					to = i;
					break;
				}
				else if (c == '\r')
				{
					to = i;
					if (i + 1 < len && s.charAt(i + 1) == '\n')
					{
						// \r\n counts as one break; skipping both chars keeps the \n from starting
						// an extra empty line.
						skip = 2;
					}
					break;
				}
			}

			if (to >= 0)
			{
				line = s.substring(from, to);
				from = to + skip;

			}
			else
			{
				line = s.substring(from);
				from = len;
			}
			lines.add(line);
		}
		if (newLineIsSeparator)
		{
			if (len > 0 && s.charAt(len - 1) == '\n')
			{
				lines.add("");
			}
		}
		return toArray(lines);
	}

	
	public static  String[] linesOf(String s)
	{
		return terminatedLinesOf(s);
	}


	public static String normalizeLines(String s)
	{
		String result = s;
		if (notEmpty(s))
		{
			// Order matters: replacing "\r\n" first would turn "\r\r\n" into "\r\n", and the last
			// step would then make it "\n\n", two breaks instead of one.
			result = replace(result, "\r\r\n", "\n");
			result = replace(result, "\r\n", "\n");
			result = replace(result, "\r", "\n");
		}
		return result;
	}


	/**
	 * Collapses each run of whitespace-only lines to its first line and rejoins with \n with no
	 * final newline, so "a\n\n \nb" becomes "a\n\nb"; null and "" come back unchanged.
	 */
	public static String normalizeAndRemoveExtraBlankLines(String text)
	{
		String result;
		if (notEmpty(text))
		{
			String[] lines = terminatedLinesOf(text);
			List<String> newLines = new ArrayList<String>();
			boolean lastLineBlank = false;
			for (String line : lines)
			{
				boolean isBlank = isEmpty(trimAll(line));
				// A blank line is kept only when the last kept line was not blank.
				if (!isBlank || !lastLineBlank)
				{
					newLines.add(line);
					lastLineBlank = isBlank;
				}
			}
			result = toString(newLines, "\n");
			// When the joined text has the same length as the input, the input instance itself is
			// returned.
			if (result.length() == text.length())
			{
				result = text;
			}
		}
		else
		{
			result = text;
		}
		return result;
	}


	/**
	 * With no args the format comes back untouched, so MessageFormat quoting and braces are not
	 * processed then. Integer and Long args print without grouping: formatOf("id {0}", 12345)
	 * gives "id 12345", not "id 12,345".
	 */
	public static String formatOf(String format, Object... args)
	{
		if (args != null && args.length > 0)
		{
			// Unwraps a lone array argument, layer by layer, so formatOf("{0}-{1}", new
			// String[]{"x", "y"}) gives "x-y", because a String[] is also an Object[].
			while (args != null && args.length == 1)
			{
				Object arg = args[0];
				if (arg instanceof Object[])
				{
					args = (Object[]) arg;
				}
				else
				{
					break;
				}
			}
			MessageFormat msgFormat = new MessageFormat(format);
			NumberFormat intFormat = NumberFormat.getIntegerInstance();
			intFormat.setGroupingUsed(false);
			for (int i = 0; i < args.length; i++)
			{
				Object arg = args[i];
				if (arg instanceof Integer || arg instanceof Long)
				{
					// MessageFormat ignores this when the pattern never uses index i.
					msgFormat.setFormatByArgumentIndex(i, intFormat);
				}
			}
			format = msgFormat.format(args);
		}
		return format;
	}


	public static String fixedNumber(double n, int precision)
	{
		return fixedNumber(n, precision, false);
	}

	/**
	 * Left-pads with zeros up to minWidth, so (42, 5) gives "00042"; numbers already that wide
	 * come back unpadded.
	 */
	public static String paddedNumber(long n, int minWidth)
	{
		String digits = String.valueOf(n);
		StringBuffer buf = new StringBuffer();
		for (int i = digits.length(); i < minWidth; i++)
		{
			buf.append('0');
		}
		buf.append(digits);
		return buf.toString();
	}

	/**
	 * Locale.US fixes '.' as decimal point and ',' as grouping separator; trailing fraction zeros
	 * are dropped, so (2.50, 2) gives "2.5" and (1234.567, 2, true) gives "1,234.57".
	 */
	public static String fixedNumber(double n, int precision, boolean useGrouping)
	{
		NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
		format.setGroupingUsed(useGrouping);
		format.setMaximumFractionDigits(precision);
		format.setMinimumFractionDigits(0);
		return format.format(n);
	}


	/**
	 * Whole number with grouping, so 1234567 gives "1,234,567".
	 */
	public static String groupedNumber(long n)
	{
		return fixedNumber(n, 0, true);
	}


	/**
	 * Picks the largest binary unit the value reaches, with no space before the unit and up to two
	 * decimals; below 1 MB it uses kB, so 512 gives "0.5kB" and 1536 gives "1.5kB", and kB values
	 * of 100 or more lose decimals, so 204800 gives "200kB".
	 */
	public static String getByteSize(double bytes)
	{
		double size;
		String units;
		int precision = 2;
		// The trailing 1024.0 makes the last multiplication double; 1024 to the fourth power does
		// not fit in an int.
		if (bytes >= 1024 * 1024 * 1024 * 1024.0)
		{
			size = bytes / (1024 * 1024 * 1024 * 1024.0);
			units = "TB";
		}
		else if (bytes >= 1024 * 1024 * 1024.0)
		{
			size = bytes / (1024 * 1024 * 1024.0);
			units = "GB";
		}
		else if (bytes >= 1024 * 1024)
		{
			size = bytes / (1024 * 1024.0);
			units = "MB";
		}
		else
		{
			size = bytes / 1024;
			units = "kB";
			if (size >= 100.0)
			{
				precision = 0;
			}
		}
		return fixedNumber(size, precision, true) + units;
	}


	/**
	 * Replaces non-overlapping matches left to right without rescanning inserted text, so
	 * replace("aaa", "aa", "b") gives "ba"; with no match, or a null or empty source or oldString,
	 * the source instance comes back.
	 */
	public static String replace(String source, String oldString, String newString)
	{
		if (notEmpty(source) && notEmpty(oldString))
		{
			StringBuffer changedResult = null;
			String remainingChars = source;
			for (; ;)
			{
				int matchStart = remainingChars.indexOf(oldString);
				if (matchStart < 0)
				{
					break;
				}

				int matchEnd = matchStart + oldString.length();
				// The buffer is made only on the first match, so text with no match is returned
				// without copying.
				if (changedResult == null)
				{
					changedResult = new StringBuffer();
				}
				changedResult.append(remainingChars.substring(0, matchStart));
				changedResult.append(newString);
				remainingChars = remainingChars.substring(matchEnd);
				if (isEmpty(remainingChars))
				{
					break;
				}
			}
			if (changedResult != null)
			{
				if (notEmpty(remainingChars))
				{
					changedResult.append(remainingChars);
				}
				source = changedResult.toString();
			}
		}
		return source;
	}


	/**
	 * Uses Character.isWhitespace, unlike String.trim, and turns an all-whitespace string into "";
	 * null and "" come back as is.
	 */
	public static String leftTrim(String s)
	{
		String result = s;
		if (notEmpty(s))
		{
			int index = firstNonSpace(s);
			if (index >= 0)
			{
				result = s.substring(index);
			}
			else
			{
				result = "";
			}
		}
		return result;
	}


	public static String rightTrim(String s)
	{
		String result = s;
		if (notEmpty(s))
		{
			int index = lastNonSpace(s);
			if (index >= 0)
			{
				result = s.substring(0, index + 1);
			}
			else
			{
				result = "";
			}
		}
		return result;
	}


	public static String trimAll(String s)
	{
		return rightTrim(leftTrim(s));
	}

	/**
	 * A null str throws NullPointerException; " a\tb " gives "ab".
	 */
	public static String removeAllWhitespace(String str)
	{
		int len = str.length();
		StringBuffer buf = new StringBuffer(len);
		for (int i = 0; i < len; i++)
		{
			char c = str.charAt(i);
			if (!Character.isWhitespace(c))
			{
				buf.append(c);
			}
		}
		return buf.toString();
	}

	public static String[] removeAllWhitespace(String[] lines)
	{
		String[] result = new String[lines.length];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = removeAllWhitespace(lines[i]);
		}
		return result;
	}

	/**
	 * Each run of whitespace becomes one space and the ends are not trimmed, so " a \t b " gives "
	 * a b ".
	 */
	public static String normalizeWhitespace(String str)
	{
		int len = str.length();
		StringBuffer buf = new StringBuffer(len);
		boolean wasWS = false;
		for (int i = 0; i < len; i++)
		{
			char c = str.charAt(i);
			boolean isWS = Character.isWhitespace(c);
			if (isWS)
			{
				if (!wasWS)
				{
					buf.append(' ');
				}
			}
			else
			{
				buf.append(c);
			}
			wasWS = isWS;
		}
		return buf.toString();
	}

	public static String[] normalizeWhitespace(String[] lines)
	{
		String[] result = new String[lines.length];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = normalizeWhitespace(lines[i]);
		}
		return result;
	}


	public static boolean hasWhitespace(String s)
	{
		return whitespaceIndexOf(s) >= 0;
	}


	public static int whitespaceIndexOf(String s)
	{
		return firstWhitespace(s);
	}


	public static int firstWhitespace(String s)
	{
		return firstWhitespace(s, 0);
	}


	/**
	 * Index of the first whitespace at or after fromIndex, or -1 when there is none; s must not be
	 * null.
	 */
	public static int firstWhitespace(String s, int fromIndex)
	{
		int index = -1;
		for (int len = s.length(), i = fromIndex; i < len; i++)
		{
			if (Character.isWhitespace(s.charAt(i)))
			{
				index = i;
				break;
			}
		}
		return index;
	}


	public static boolean hasNonSpace(String line)
	{
		return firstNonSpace(line) >= 0;
	}


	public static int firstNonSpace(String line)
	{
		return firstNonSpace(line, 0);
	}


	public static int firstNonSpace(String line, int fromIndex)
	{
		int result = -1;
		for (int len = line.length(), i = fromIndex; i < len; i++)
		{
			if (!Character.isWhitespace(line.charAt(i)))
			{
				result = i;
				break;
			}
		}
		return result;
	}


	public static int lastNonSpace(String line)
	{
		return lastNonSpace(line, line.length() - 1);
	}


	/**
	 * Scans backward from fromIndex inclusive; for an empty line lastNonSpace(line) passes -1 and
	 * gets -1 back.
	 */
	public static int lastNonSpace(String line, int fromIndex)
	{
		int result = -1;
		for (int i = fromIndex; i >= 0; i--)
		{
			if (!Character.isWhitespace(line.charAt(i)))
			{
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * StringTokenizer treats each char of delimiter as a separator and drops empty tokens, so
	 * ("a,,b;c", ",;") gives ["a", "b", "c"].
	 */
	public static String[] splitString(String string, String delimiter)
	{
		StringTokenizer tokenizer = new StringTokenizer(string, delimiter);
		String[] result = new String[tokenizer.countTokens()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = tokenizer.nextToken();
		}
		return result;
	}


	public static String toString(Collection<?> objects)
	{
		return toString(objects, ", ");
	}


	public static String toString(Object[] objects)
	{
		return toString(Arrays.asList(objects));
	}


	/**
	 * prefix and suffix wrap every element, delimiter goes only between elements, null parts are
	 * skipped and null elements print as "null"; ["a", "b"] with "[", "]", "," gives "[a],[b]".
	 */
	public static String toString(Collection<?> objects, String prefix, String suffix, String delimiter)
	{
		StringBuffer buffer = new StringBuffer();
		Iterator<?> iterator = objects.iterator();
		boolean hasObject = false;
		while (iterator.hasNext())
		{
			if (hasObject && delimiter != null)
			{
				buffer.append(delimiter);
			}
			if (prefix != null)
			{
				buffer.append(prefix);
			}
			Object obj = iterator.next();
			buffer.append(String.valueOf(obj));
			if (suffix != null)
			{
				buffer.append(suffix);
			}
			hasObject = true;
		}
		return buffer.toString();
	}


	public static String toString(Collection<?> objects, String delimiter)
	{
		return toString(objects, null, null, delimiter);
	}


	public static String toString(Object[] objects, String prefix, String suffix, String delimiter)
	{
		return toString(Arrays.asList(objects), prefix, suffix, delimiter);
	}


	public static String toString(Object[] objects, String delimiter)
	{
		return toString(Arrays.asList(objects), delimiter);
	}


	/**
	 * Trims; if still longer than limit, keeps the first end chars of s, trimmed again, plus "..."
	 * with end = max(limit - 3, 10) capped at the trimmed length. Limit 20 gives 17 chars plus
	 * three dots, and limits below 13 still keep 10 chars.
	 */
	public static String limitedString(String s, int limit)
	{
		String result = trimAll(s);
		if (result != null && result.length() > limit)
		{
			int end = Math.min(
					Math.max(limit - "...".length(), 10), result.length());
			result = trimAll(s.substring(0, end)) + "...";
		}
		return result;
	}

	/**
	 * Only the first char changes; null and "" both give "".
	 */
	public static String capitalize(String s)
	{
		String result;
		if (isEmpty(s))
		{
			result = "";
		}
		else
		{
			StringBuffer buffer = new StringBuffer(s);
			char firstChar = s.charAt(0);
			buffer.setCharAt(0, Character.toUpperCase(firstChar));
			result = buffer.toString();
		}
		return result;
	}


	public static String uncapitalize(String s)
	{
		String result;
		if (isEmpty(s))
		{
			result = "";
		}
		else
		{
			StringBuffer buffer = new StringBuffer(s);
			char firstChar = s.charAt(0);
			buffer.setCharAt(0, Character.toLowerCase(firstChar));
			result = buffer.toString();
		}
		return result;
	}

	public static String text2xml(String text)
	{
		return text2xml(text, true);
	}

	public static String text2xml(String text, boolean fixQuotes)
	{
		String result = text;
		if (text != null)
		{
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);
				switch (c)
				{
					case '<':
						buf.append("&lt;");
						break;
					case '>':
						buf.append("&gt;");
						break;
					case '&':
						buf.append("&amp;");
						break;
					case '\'':
					case '"':
						if (fixQuotes)
						{
							if (c == '"')
							{
								buf.append("&quot;");
							}
							else
							{
								buf.append("&apos;");
							}
							break;
						}
					// With fixQuotes false, quote chars fall through to here and are copied as is.
					default:
						if (isValidXmlChar(c))
						{
							buf.append(c);
						}
						else
						{
							// For a surrogate pair the whole code point is written, such as
							// "&#x1f600;", and i then skips the low surrogate.
							int code = text.codePointAt(i);
							buf.append("&#x");
							buf.append(Integer.toString(code, 16));
							buf.append(';');
							i += Character.charCount(code) - 1;
						}
						break;
				}
			}
			result = buf.toString();
		}
		return result;
	}

	/**
	 * Surrogate halves lie outside every range listed here, which is why text2xml writes them as a
	 * full code point.
	 */
	public static boolean isValidXmlChar(char c)
	{
		return Character.isWhitespace(c) ||
				0x20 <= c && c <= 0xD7FF ||
				0xE000 <= c && c <= 0xFFFD ||
				0x10000 <= c && c <= 0x10FFFF;
	}


	/**
	 * Decodes the five named entities and &#x...; or &#...; numeric references, and copies
	 * anything else char by char, unknown entities included. Each entity is decoded once, so
	 * "&amp;lt;" gives "&lt;"; a numeric reference whose content is not a valid number throws
	 * NumberFormatException.
	 */
	public static String xml2text(String text)
	{
		String result = text;
		if (text != null)
		{
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < text.length(); )
			{
				int oldI = i;
				// Each matcher moves i only on a match, so several adjacent entities in this fixed
				// order can be consumed in one iteration.
				i = matchAndReplace(text, i, buffer, "&lt;", '<');
				i = matchAndReplace(text, i, buffer, "&gt;", '>');
				i = matchAndReplace(text, i, buffer, "&quot;", '"');
				i = matchAndReplace(text, i, buffer, "&apos;", '\'');
				i = matchAndReplace(text, i, buffer, "&amp;", '&');
				String hexPrefix = "&#x";
				if (text.regionMatches(i, hexPrefix, 0, hexPrefix.length()))
				{
					int firstDigit = i + hexPrefix.length();
					int afterDigits = text.indexOf(';', firstDigit);
					// indexOf gives -1 when no ';' follows, which fails this test and leaves the
					// text to the plain-copy step.
					if (afterDigits > i)
					{
						int c = Integer.parseInt(text.substring(firstDigit, afterDigits), 16);
						buffer.appendCodePoint(c);
						i = afterDigits + 1;
					}
				}
				String decimalPrefix = "&#";
				if (text.regionMatches(i, decimalPrefix, 0, decimalPrefix.length()))
				{
					int firstDigit = i + decimalPrefix.length();
					int afterDigits = text.indexOf(';', firstDigit);
					if (afterDigits > i)
					{
						int c = Integer.parseInt(text.substring(firstDigit, afterDigits), 10);
						buffer.appendCodePoint(c);
						i = afterDigits + 1;
					}
				}
				// Nothing matched at i, so one char is copied; this keeps the loop moving forward.
				if (oldI == i)
				{
					buffer.append(text.charAt(i));
					i += 1;
				}
			}
			result = buffer.toString();
		}
		return result;
	}


	private static int matchAndReplace(String text, int i, StringBuffer buffer, String escapeSequence, char replacement)
	{
		if (text.regionMatches(i, escapeSequence, 0, escapeSequence.length()))
		{
			buffer.append(replacement);
			i += escapeSequence.length();
		}
		return i;
	}


	/**
	 * Escapes only ", < and > in three replace passes; & is left as is.
	 */
	public static String filterMetaChar(String str)
	{
		return replace(replace(replace(str, "\"", "&quot;"), "<", "&lt;"), ">", "&gt;");
	}

	/**
	 * Every element must be a String, or Collection.toArray throws ArrayStoreException; an empty
	 * collection gives EMPTY_STRING_ARRAY.
	 */
	public static String[] toArray(Collection<?> collection)
	{
		String[] result = EMPTY_STRING_ARRAY;
		int size = collection.size();
		if (size > 0)
		{
			result = new String[size];
			collection.toArray(result);
		}
		return result;
	}


	/**
	 * Paired tables: each limit is spelled by the romanDigits entry at the same index, largest
	 * first, with subtractive pairs such as 900 = "cm".
	 */
	private static int[] romanDigitLimits = new int[]{1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
	private static String[] romanDigits = new String[]{"m", "cm", "d", "cd", "c", "xc", "l", "xl", "x", "ix", "v", "iv", "i"};

	/**
	 * Greedy conversion to lower-case numerals of Math.abs(number % 3000): 1994 gives "mcmxciv",
	 * -14 gives "xiv", and 0 or 3000 give "".
	 */
	public static String romanDigitsOf(int number)
	{
		StringBuffer result = new StringBuffer();
		for (
				int digitsLeft = Math.abs(number % 3000), i = 0;
				i < romanDigitLimits.length;
				i++)
		{
			for (
					; digitsLeft >= romanDigitLimits[i];
					digitsLeft -= romanDigitLimits[i])
			{
				result.append(romanDigits[i]);
			}
		}
		return result.toString();
	}


	/**
	 * Maps text index col to a visual column by moving each tab to the next multiple of tabsize:
	 * for "\tab" with tabsize 4, col 1 gives 4 and col 2 gives 5. A null line, a tabsize of 1 or
	 * less, or col outside 0 to length returns col unchanged.
	 */
	public static int tabAdjustedColumnOf(String line, int col, int tabsize)
	{
		int adjustedCol = col;
		if (line != null && tabsize > 1 && col >= 0 && col <= line.length())
		{
			adjustedCol = 0;
			for (int i = 0; i < col; i++)
			{
				adjustedCol++;
				if (line.charAt(i) == '\t')
				{
					final int onTab = (adjustedCol + tabsize - 1) / tabsize;
					adjustedCol = onTab * tabsize;
				}
			}
		}
		return adjustedCol;
	}

	/**
	 * Reverse mapping: walks chars until the visual column reaches visualCol, so "\tab" with
	 * tabSize 4 and visualCol 2 or 4 gives 1; a visualCol past the line's end gives line.length().
	 */
	public static int tabAdjustedToTextColumnOf(String line, int visualCol, int tabSize)
	{
		int textCol = visualCol;
		if (line != null)
		{
			int offsetCol = 0;
			int newVisualCol = 0;
			for (int i = 0; newVisualCol < visualCol && i < line.length(); i++)
			{
				if (line.charAt(i) == '\t')
				{
					final int onTab = (newVisualCol + tabSize) / tabSize;
					newVisualCol = onTab * tabSize;
				}
				else
				{
					newVisualCol++;
				}
				offsetCol++;
			}
			textCol = offsetCol;
		}
		return textCol;
	}


	/**
	 * Returns the stack trace from the <code>Throwable</code> object
	 * as a string.
	 *
	 * @param e The throwable instance.
	 */
	public static String getStackTrace(Throwable e)
	{
		StringWriter stackTrace = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stackTrace);
		e.printStackTrace(printWriter);
		return stackTrace.toString();
	}


	/**
	 * Drops everything up to the last dot, so "a.b.C" gives "C" and "a.b.Outer$Inner" gives
	 * "Outer$Inner".
	 */
	public static String classNameOf(String className)
	{
		String result = className;
		int dotAt = className.lastIndexOf('.');
		if (dotAt >= 0)
		{
			result = className.substring(dotAt + 1);
		}
		return result;
	}


	/**
	 * Member classes lose their declaring-class prefix, so Outer.Inner gives "Inner"; classes with
	 * no declaring class, such as top-level, local and anonymous ones, use the last-dot rule, and
	 * null gives "<null>".
	 */
	public static String classNameOf(Class<?> c)
	{
		String className = "<null>";
		if (c != null)
		{
			Class<?> enclosingClass = c.getDeclaringClass();
			if (enclosingClass == null)
			{
				className = classNameOf(c.getName());
			}
			else
			{
				String enclosingName = enclosingClass.getName();
				className = c.getName().substring(enclosingName.length() + 1);
			}
		}
		return className;
	}


	public static String classNameOf(Object obj)
	{
		return obj != null ? classNameOf(obj.getClass()) : "<null>";
	}


	/**
	 * Everything before the last dot, or "" when there is none.
	 */
	public static String packageNameOf(String className)
	{
		String result = "";
		int dotAt = className.lastIndexOf('.');
		if (dotAt >= 0)
		{
			result = className.substring(0, dotAt);
		}
		return result;
	}

	public static String packageNameOf(Class<?> c)
	{
		return packageNameOf(c.getName());
	}


	/**
	 * Singular only for exactly 1, with grouped digits: (1, "file") gives "1 file" and (1234,
	 * "file") gives "1,234 files"; the two-argument form makes the plural by appending "s".
	 */
	public static String countDesc(int count, String singular, String plural)
	{
		String s = count == 1 ? singular : plural;
		return fixedNumber(count, 0, true) + " " + s;
	}


	public static String countDesc(int count, String singular)
	{
		return countDesc(count, singular, singular + "s");
	}

}
