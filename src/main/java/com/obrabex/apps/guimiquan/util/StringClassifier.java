/*
 * Groups items into index buckets by the first character of their filter string: "#", the letters
 * A to Z, and a last "*" bucket. classifyWithLocalRule splits the input into three sets: items
 * starting with a Latin letter, items starting with any other character, and items with no filter
 * string. It sorts the first two sets with a Chinese-locale Collator and passes them to
 * Classifier.classify with the filters from getStringClassifyFilters. Non-letter characters find
 * their letter by collating them between the per-letter boundary characters in lowLimits and
 * highLimits, which the static block fills before any filter is built.
 */
package com.obrabex.apps.guimiquan.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 给字符串类进行分类
 * 
 */
public class StringClassifier {
	/**
	 * Only the first character of getFilterString decides which bucket an item lands in.
	 */
	public interface ClassifyObject {
		String getFilterString();
	}

	/**
	 * Per letter, the character its bucket starts at; highLimits holds where it ends, equal to the
	 * next filled letter's start. A letter mapped to null has no range.
	 */
	private static HashMap<Character, Character> lowLimits;
	private static HashMap<Character, Character> highLimits;

	/**
	 * One bucket: a tag, an optional collation range, and the items put into it.
	 */
	public static class StringClassifyFilter<T extends ClassifyObject> implements Classifier.ClassifyFilter<T> {
		private String mHighLimit;
		private String mLowLimit;
		private String mTag;
		private List<T> dataList;

		/**
		 * 设置一个过滤器
		 * 
		 * @param tag
		 *            // 过滤的数据的标签
		 * @param highLimit
		 *            // 过滤的数据应小于highLimit
		 * @param lowLimit
		 *            // 过滤的数据应大于等于lowLimit
		 */
		private StringClassifyFilter(String tag, String highLimit, String lowLimit) {
			mHighLimit = highLimit;
			mLowLimit = lowLimit;
			mTag = tag;
			dataList = new ArrayList<T>();
		}

		/**
		 * 当某个过滤器过滤出了满足条件的数据，这些数据会被加入到过滤器中
		 * 
		 */
		@Override
		public void addData(T data) {
			dataList.add(data);
		}

		/**
		 * Used for the "*" bucket, which is filled directly instead of through isInRule.
		 */
		public void addData(List<T> data) {
			dataList.addAll(data);
		}

		public String getTag() {
			return mTag;
		}

		// 当过滤器过滤出了满足条件应数据后，通过过滤器获取这些数据
		public List<T> getData() {
			// Returns the internal list itself, so changes made by the caller show up in the
			// filter.
			return dataList;
		}

		/**
		 * 判断某个数据是否满足过滤器条件 Tag的分类 其过滤包括:>=mLowLimit以及<mHighLimit，且分类为mTag
		 * 如mHightLimit为空，则为无上限，mLowLimit为空，则为无下限
		 */
		@Override
		public boolean isInRule(T data) {
			// Throws on an empty filter string; classifyWithLocalRule keeps null and empty strings
			// out of the sets it passes on.
			char filterChar = data.getFilterString().charAt(0); // 取出data首字母
			if ((filterChar <= 'Z' && filterChar >= 'A') || (filterChar <= 'z' && filterChar >= 'a')) { // 对英文字母进行分类

				// Letters match by case-insensitive equality with the tag, e.g. 'b' upper-cases to
				// "B" and matches tag B; the ranges are not used here.
				return String.valueOf(filterChar).toLowerCase().equals(mTag) ? true : String.valueOf(filterChar)
						.toUpperCase().equals(mTag);

			} else { // 对中文字以及其他字符进行分类

				// Other characters are placed by Chinese collation order against the range, and a
				// null bound means no bound.
				String filterStr = String.valueOf(filterChar);
				if (mLowLimit != null) { // 下限判定
					if (StringClassifier.compare(filterStr, mLowLimit) < 0) {
						return false;
					} else {
						if (mHighLimit != null) { // 上限判定
							// With a lower bound present, the upper bound is inclusive, so a
							// character equal to highLimit also falls in this range.
							return StringClassifier.compare(filterStr, mHighLimit) <= 0;
						} else {
							return true;
						}
					}
				} else {
					if (mHighLimit != null) { // 上限判定
						// Without a lower bound, the upper bound is exclusive.
						return StringClassifier.compare(filterStr, mHighLimit) < 0;
					} else {
						// No bounds at all, as for I, U and V, means no non-letter character
						// matches.
						return false;
					}
				}
			}
		}
	}

	static {
		// 设置首字符区间
		lowLimits = new HashMap<Character, Character>();
		highLimits = new HashMap<Character, Character>();
		// Each letter's low entry equals the previous filled letter's high entry, e.g. B starts at
		// the character where A ends.
		lowLimits.put('A', '\u963f'); // 阿
		lowLimits.put('B', '\u516b'); // 八
		lowLimits.put('C', '\u5693'); // 嚓
		lowLimits.put('D', '\u5491'); // 咑
		lowLimits.put('E', '\u59b8'); // 妸
		lowLimits.put('F', '\u53d1'); // 发
		lowLimits.put('G', '\u65ee'); // 旮
		lowLimits.put('H', '\u54c8'); // 哈
		// I, U and V have no range in either map.
		lowLimits.put('I', null);
		lowLimits.put('J', '\u8ba5'); // 讥
		lowLimits.put('K', '\u5494'); // 咔
		lowLimits.put('L', '\u5783'); // 垃
		lowLimits.put('M', '\u5988'); // 妈
		lowLimits.put('N', '\u62cf'); // 拏
		lowLimits.put('O', '\u5662'); // 噢
		lowLimits.put('P', '\u5991'); // 妑
		lowLimits.put('Q', '\u4e03'); // 七
		lowLimits.put('R', '\u5465'); // 呓
		lowLimits.put('S', '\u4ee8'); // 仨
		lowLimits.put('T', '\u4ed6'); // 他
		lowLimits.put('U', null);
		lowLimits.put('V', null);
		lowLimits.put('W', '\u5c72'); // 屲
		lowLimits.put('X', '\u5915'); // 夕
		lowLimits.put('Y', '\u4e2b'); // 丫
		lowLimits.put('Z', '\u5e00'); // 帀

		highLimits.put('A', '\u516b'); // 八
		highLimits.put('B', '\u5693'); // 嚓
		highLimits.put('C', '\u5491'); // 咑
		highLimits.put('D', '\u59b8'); // 妸
		highLimits.put('E', '\u53d1'); // 发
		highLimits.put('F', '\u65ee'); // 旮
		highLimits.put('G', '\u54c8'); // 哈
		highLimits.put('H', '\u8ba5'); // 讥
		highLimits.put('I', null);
		highLimits.put('J', '\u5494'); // 咔
		highLimits.put('K', '\u5783'); // 垃
		highLimits.put('L', '\u5988'); // 妈
		highLimits.put('M', '\u62cf'); // 拏
		highLimits.put('N', '\u5662'); // 噢
		highLimits.put('O', '\u5991'); // 妑
		highLimits.put('P', '\u4e03'); // 七
		highLimits.put('Q', '\u5465'); // 呓
		highLimits.put('R', '\u4ee8'); // 仨
		highLimits.put('S', '\u4ed6'); // 他
		highLimits.put('T', '\u5c72'); // 屲
		highLimits.put('U', null);
		highLimits.put('V', null);
		highLimits.put('W', '\u5915'); // 夕
		highLimits.put('X', '\u4e2b'); // 丫
		highLimits.put('Y', '\u5e00'); // 帀
		// Z is the only letter whose end is not another letter's start.
		highLimits.put('Z', '\u7cf3'); // 糳
	}

	/**
	 * 按中国区域规则进行比较，如果string1大于string2则返回正数, 小于则返回负数, 等于则返回0
	 * 
	 * @param string1
	 * @param string2
	 */
	public static int compare(String string1, String string2) {
		// A new Collator is fetched on each call, and comparing CollationKeys orders by the
		// Chinese locale rules rather than by char codes.
		Collator collator = Collator.getInstance(Locale.CHINA);
		return collator.getCollationKey(string1).compareTo(collator.getCollationKey(string2));
	}

	/**
	 * 获取当前区域的分类规则列表
	 * 
	 * @return
	 */
	public static String[] getLocalClassifyRule() {
		// 28 slots: "#" at index 0, A to Z at 1 to 26, and "*" at 27, the same order as the list
		// classifyWithLocalRule returns.
		String[] localRule = new String[28];
		localRule[0] = "#";
		int iLocal = 1; // 中间参数
		for (char c = 'A'; c <= 'Z'; c++) {
			localRule[iLocal++] = String.valueOf(c);
		}
		localRule[iLocal++] = "*";
		return localRule;
	}

	/**
	 * 使用中国规则对数据进行分类
	 * 
	 * @param data
	 * @return
	 */
	public static <E extends ClassifyObject> List<StringClassifyFilter<E>> classifyWithLocalRule(List<E> data) {
		// 以下变量用于数据分类
		List<E> engSet = new ArrayList<E>(); // 直接以英文为首的集合
		List<E> chineseSet = new ArrayList<E>(); // 以非英文字符为首的集合
		List<E> restSet = new ArrayList<E>(); // 过滤字符串为空的集合
		int i;

		// 对data进行分类: 分成英文字开头，其他字符开头，及空字符串
		for (i = 0; i < data.size(); ++i) {
			String fileteredString = data.get(i).getFilterString();
			// Null or empty filter strings skip classification and go straight to the "*" bucket.
			if (fileteredString == null || fileteredString.length() <= 0) {
				restSet.add(data.get(i));
				continue;
			}
			char ch = fileteredString.charAt(0);
			// Only ASCII letters count as English; digits, punctuation and Chinese all go to
			// chineseSet.
			if ((ch <= 'Z' && ch >= 'A') || (ch <= 'z' && ch >= 'a')) {
				engSet.add(data.get(i));
			} else {
				chineseSet.add(data.get(i));
			}
		}
		Comparator<E> comparator = new Comparator<E>() {

			@Override
			public int compare(E lhs, E rhs) {
				return StringClassifier.compare(lhs.getFilterString(), rhs.getFilterString());
			}
		};
		// Sorting first means items reach the filters in collation order.
		Collections.sort(engSet, comparator);
		Collections.sort(chineseSet, comparator);

		// Yields "#" followed by A to Z in a fresh list on each call, so buckets are not shared
		// between calls.
		List<StringClassifyFilter<E>> classifyFilterList = getStringClassifyFilters();
		// 对文字进行分类
		List<E> engClassifiedData = Classifier.classify(engSet, classifyFilterList);
		// Whatever Classifier.classify returns from each set is treated as unplaced and gathered
		// below.
		List<E> chineseClassifiedData = Classifier.classify(chineseSet, classifyFilterList);

		// 收集空字符串及未被分类的剩余数据
		StringClassifyFilter<E> restFilter = new StringClassifyFilter<E>("*", "", "");
		// The "*" filter gets empty strings as limits and is filled directly: empty items first,
		// then unplaced letter items, then unplaced other items.
		restFilter.addData(restSet);
		restFilter.addData(engClassifiedData);
		restFilter.addData(chineseClassifiedData);

		// Appended last, so "*" sits at index 27 and matches getLocalClassifyRule.
		classifyFilterList.add(restFilter);
		return classifyFilterList;
	}

	private static <E extends ClassifyObject> List<StringClassifyFilter<E>> getStringClassifyFilters() {
		// 创建不同的过滤器
		List<StringClassifyFilter<E>> filterList = new ArrayList<StringClassifyFilter<E>>();
		// Digits are not letters, so they reach this filter through the range check, which with
		// both bounds covers "0" through "9" inclusive.
		filterList.add(new StringClassifyFilter<E>("#", "9", "0"));
		String string;
		for (char ch = 'A'; ch <= 'Z'; ++ch) {
			Character lowLimit = lowLimits.get(ch);
			Character highLimit = highLimits.get(ch);
			string = "" + ch;
			// The constructor takes the high limit before the low one, and a missing map entry
			// becomes a null bound.
			filterList.add(new StringClassifyFilter<E>(string, highLimit != null ? "" + highLimit : null,
					lowLimit != null ? "" + lowLimit : null));
		}
		return filterList;
	}

}
