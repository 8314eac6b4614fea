/*
 * Byte-level helpers for received network data: they recognise an HTTP status line or the wns
 * magic at the start of a buffer, and find a byte pattern with a case-insensitive
 * Knuth–Morris–Pratt search. findHeaderEnd and indexOfPattern return the offset just past the
 * match. kmpSearch uses the table from buildPrefixTable, and both compare bytes through
 * isCaseInsensitiveMatch.
 */
package ralraro.device;

import ralraro.log.WnsLogger;

/**
 * 缓冲区工具类
 * 
 */
public class BufferUtil {
	private static String TAG = "BufferUtil";
	/**
	 * wns帧头
	 */
	private static final byte[] WNS_HEADER = new byte[] { 0x77, 0x6E, 0x73, 0 };

	/**
	 * 是否为HTTP响应
	 */
	public static boolean isHttpResponse(byte[] data) {
		if (data == null || data.length < 4) {
			return false;
		}
		// The first four characters are upper-cased before comparison, so "http" and "Http" also
		// count as an HTTP response.
		String head = new String(data).substring(0, 4).toUpperCase();
		return head.charAt(0) == 'H' && head.charAt(1) == 'T'
				&& head.charAt(2) == 'T' && head.charAt(3) == 'P';
	}

	/**
	 * 是否存在wns头
	 */
	public static boolean hasWnsHeader(byte[] data) {
		if (data == null || data.length < WNS_HEADER.length) {
			return false;
		}

		return data[0] == WNS_HEADER[0] && data[1] == WNS_HEADER[1]
				&& data[2] == WNS_HEADER[2] && data[3] == WNS_HEADER[3];
	}


	/**
	 * Equal bytes match; otherwise both must be letters exactly 32 apart, e.g. 'a' (97) and 'A'
	 * (65).
	 */
	public static boolean isCaseInsensitiveMatch(byte val1, byte val2) {

		if (val1 == val2) {
			return true;
		}

		if (!Character.isLetter((char) val1)
				|| !Character.isLetter((char) val2)
				|| Math.abs(val1 - val2) != ('a' - 'A')) {

			return false;
		}

		return true;
	}

	/**
	 * KMP算法，在源二进制数组中查找是否包含模式二进制数组
	 * 
	 *@param src
	 *            源字符数组
	 * @param pattern
	 *            模式字符数组
	 * @return -1 没找到 或 模式之后的索引位置
	 */
	public static int indexOfPattern(byte[] src, byte[] pattern) {
		WnsLogger.debug(BufferUtil.TAG, "findFormByte recvData");
		int index = indexOfPatternEnd(src, pattern);
		return index;
	}

	/**
	 * The result is the index just past the match, e.g. "HTTP" found at 3 in a buffer gives 3 + 4
	 * = 7.
	 */
	public static int indexOfPatternEnd(byte[] src, byte[] pattern) {
		int index = kmpSearch(src, pattern);
		if (index != -1) {
			index = index + pattern.length;
		}

		return index;
	}

	/**
	 * Knuth–Morris–Pratt算法，在源二进制数组中查找是否包含另一个二进制数组(忽略大小写)
	 * 
	 * @param huystack
	 *            较大二进制数组
	 * @param needle
	 *            较小二进制数组
	 * @return -1 没找到 或 索引位置
	 */
	public static int kmpSearch(byte[] huystack, byte[] needle) {
		int m = huystack.length;
		int n = needle.length;
		if (m < n) {
			return -1;
		}

		// 构造部分匹配表
		int[] prefixTable = buildPrefixTable(needle);
		// An empty needle gives no table, so it is reported as not found rather than matching at
		// 0.
		if (null == prefixTable) {
			return -1;
		}

		int i = 0;
		int j = 0;
		while (i < m && j < n) {

			if (isCaseInsensitiveMatch(huystack[i], needle[j])) {
				i++;
				j++;
			} else {
				if (j == 0) {
					++i;
				} else {
					// On a mismatch after j matched bytes, the search resumes after the longest
					// border of needle[0..j-1]; i is not moved back.
					j = prefixTable[j - 1] + 1;
				}
			}

		}

		// When the loop ends with all n bytes matched, i points past the match, so i - j is its
		// start.
		return j == n ? i - j : -1;
	}

	/**
	 * 构造前缀表(忽略大小写)
	 * 
	 * @param pattern
	 *            模式二进制数组
	 * @return 每个位置字符的部分匹配表
	 */
	private static int[] buildPrefixTable(byte[] pattern) {
		int len = pattern.length;
		if (len == 0) {
			return null;
		}

		int[] prefixTable = new int[len];

		// Each entry holds the index of the last byte of the longest proper prefix that is also a
		// suffix ending there, or -1 for none; for "abab" the table is [-1, -1, 0, 1].
		prefixTable[0] = -1;

		for (int i = 1; i < len; ++i) {

			int j = prefixTable[i - 1];
			// Falls back through shorter borders until pattern[i] can extend one, or none is left.
			while (j >= 0 && !isCaseInsensitiveMatch(pattern[i], pattern[j + 1])) {
				j = prefixTable[j];
			}

			j++;
			if (isCaseInsensitiveMatch(pattern[i], pattern[j])) {
				prefixTable[i] = j;
			} else {
				prefixTable[i] = -1;
			}
		}

		return prefixTable;
	}

	/**
	 * For "AB\r\n\r\nXY" the blank line starts at 2, so 6 is returned: the offset of the first
	 * body byte.
	 */
	public static int findHeaderEnd(byte[] recvData) {
		byte[] needle = new byte[] { '\r', '\n', '\r', '\n' };
		return indexOfPattern(recvData, needle);
	}

}
