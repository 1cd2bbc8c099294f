/*
 * Maps emoji codes written as [em_N] to img tags that carry drawable resource ids. The 112 codes
 * are split over four pairs of arrays, numbered 0 to 29, 30 to 59, 60 to 89 and 90 to 111, and
 * each id array lines up with its name array. replyFace uses getFacePattern to find codes in text
 * and picks the pair and index from the number; replaceStrings is a separate array helper.
 */
package com.lorvara.android.zface.utils;

import com.lorvara.android.zface.R;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @category 表情转化为字符
 */
public class Expressions {
	/**
	 * expressionImgs1[i] is R.drawable.em_i and expressionImgNames1[i] is "[em_i]", for i from 0
	 * to 29; the later groups continue the numbering.
	 */
	public static int[] expressionImgs1 = { R.drawable.em_0, R.drawable.em_1,
			R.drawable.em_2, R.drawable.em_3, R.drawable.em_4,
			R.drawable.em_5, R.drawable.em_6, R.drawable.em_7, R.drawable.em_8,
			R.drawable.em_9, R.drawable.em_10, R.drawable.em_11,
			R.drawable.em_12, R.drawable.em_13, R.drawable.em_14,
			R.drawable.em_15, R.drawable.em_16, R.drawable.em_17,
			R.drawable.em_18, R.drawable.em_19, R.drawable.em_20,
			R.drawable.em_21, R.drawable.em_22, R.drawable.em_23,
			R.drawable.em_24, R.drawable.em_25, R.drawable.em_26,
			R.drawable.em_27, R.drawable.em_28, R.drawable.em_29 };
	public static String[] expressionImgNames1 = { "[em_0]", "[em_1]",
			"[em_2]", "[em_3]", "[em_4]", "[em_5]", "[em_6]", "[em_7]",
			"[em_8]", "[em_9]", "[em_10]", "[em_11]", "[em_12]", "[em_13]",
			"[em_14]", "[em_15]", "[em_16]", "[em_17]", "[em_18]", "[em_19]",
			"[em_20]", "[em_21]", "[em_22]", "[em_23]", "[em_24]", "[em_25]",
			"[em_26]", "[em_27]", "[em_28]", "[em_29]" };
	public static int[] expressionImgs2 = { R.drawable.em_30, R.drawable.em_31,
			R.drawable.em_32, R.drawable.em_33, R.drawable.em_34,
			R.drawable.em_35, R.drawable.em_36, R.drawable.em_37,
			R.drawable.em_38, R.drawable.em_39, R.drawable.em_40,
			R.drawable.em_41, R.drawable.em_42, R.drawable.em_43,
			R.drawable.em_44, R.drawable.em_45, R.drawable.em_46,
			R.drawable.em_47, R.drawable.em_48, R.drawable.em_49,
			R.drawable.em_50, R.drawable.em_51, R.drawable.em_52,
			R.drawable.em_53, R.drawable.em_54, R.drawable.em_55,
			R.drawable.em_56, R.drawable.em_57, R.drawable.em_58,
			R.drawable.em_59 };
	public static String[] expressionImgNames2 = { "[em_30]", "[em_31]",
			"[em_32]", "[em_33]", "[em_34]", "[em_35]", "[em_36]", "[em_37]",
			"[em_38]", "[em_39]", "[em_40]", "[em_41]", "[em_42]", "[em_43]",
			"[em_44]", "[em_45]", "[em_46]", "[em_47]", "[em_48]", "[em_49]",
			"[em_50]", "[em_51]", "[em_52]", "[em_53]", "[em_54]", "[em_55]",
			"[em_56]", "[em_57]", "[em_58]", "[em_59]" };
	public static int[] expressionImgs3 = { R.drawable.em_60, R.drawable.em_61,
			R.drawable.em_62, R.drawable.em_63, R.drawable.em_64,
			R.drawable.em_65, R.drawable.em_66, R.drawable.em_67,
			R.drawable.em_68, R.drawable.em_69, R.drawable.em_70,
			R.drawable.em_71, R.drawable.em_72, R.drawable.em_73,
			R.drawable.em_74, R.drawable.em_75, R.drawable.em_76,
			R.drawable.em_77, R.drawable.em_78, R.drawable.em_79,
			R.drawable.em_80, R.drawable.em_81, R.drawable.em_82,
			R.drawable.em_83, R.drawable.em_84, R.drawable.em_85,
			R.drawable.em_86, R.drawable.em_87, R.drawable.em_88,
			R.drawable.em_89 };
	public static String[] expressionImgNames3 = { "[em_60]", "[em_61]",
			"[em_62]", "[em_63]", "[em_64]", "[em_65]", "[em_66]", "[em_67]",
			"[em_68]", "[em_69]", "[em_70]", "[em_71]", "[em_72]", "[em_73]",
			"[em_74]", "[em_75]", "[em_76]", "[em_77]", "[em_78]", "[em_79]",
			"[em_80]", "[em_81]", "[em_82]", "[em_83]", "[em_84]", "[em_85]",
			"[em_86]", "[em_87]", "[em_88]", "[em_89]" };
	/**
	 * The last group holds 22 entries, so the highest code handled is 111.
	 */
	public static int[] expressionImgs4 = { R.drawable.em_90, R.drawable.em_91,
			R.drawable.em_92, R.drawable.em_93, R.drawable.em_94,
			R.drawable.em_95, R.drawable.em_96, R.drawable.em_97,
			R.drawable.em_98, R.drawable.em_99, R.drawable.em_100,
			R.drawable.em_101, R.drawable.em_102, R.drawable.em_103,
			R.drawable.em_104, R.drawable.em_105, R.drawable.em_106,
			R.drawable.em_107, R.drawable.em_108, R.drawable.em_109,
			R.drawable.em_110, R.drawable.em_111 };
	public static String[] expressionImgNames4 = { "[em_90]", "[em_91]",
			"[em_92]", "[em_93]", "[em_94]", "[em_95]", "[em_96]", "[em_97]",
			"[em_98]", "[em_99]", "[em_100]", "[em_101]", "[em_102]",
			"[em_103]", "[em_104]", "[em_105]", "[em_106]", "[em_107]",
			"[em_108]", "[em_109]", "[em_110]", "[em_111]" };

	/**
	 * @category 替换字符串
	 * @param source
	 * @param replacements
	 * @return
	 */
	public static String[] replaceStrings(String[] source, String[] replacements) {

		// Requires replacements to be at least as long as source, or indexing past its end throws
		// ArrayIndexOutOfBoundsException; a null source entry throws NullPointerException.
		String[] newStr = new String[source.length];
		for (int i = 0; i < source.length; i++) {
			// Using the whole non-empty string as its own target replaces all of it, so newStr[i]
			// ends up equal to replacements[i].
			newStr[i] = source[i].replace(source[i], replacements[i]);
		}

		return newStr;
	}

	/**
	 * @category 获得pattern模式
	 * @return
	 */
	public static Pattern getFacePattern() {
		// Matches em_ with up to 9 of its digits but not the brackets; replyFace adds the brackets
		// back.
		String regStr = "em_([0-9]{1,9})";
		// The pattern is compiled anew on each call, and group 1 holds the digits.
		return Pattern.compile(regStr);

	}

	/**
	 * @category 回帖显示表情
	 * @param text
	 * @return
	 */
	public static String replyFace(String text) {
		Pattern p = getFacePattern();// 取得pattern 表情模式
		// The matcher walks the original string, so rewriting text below does not change which
		// matches are found.
		Matcher m = p.matcher(text);

		while (m.find()) {
			MatchResult mr = m.toMatchResult();

			// Only the bracketed form is replaced, so em_34 standing alone stays as it is while
			// [em_34] is rewritten.
			String value = "[" + mr.group(0) + "]";

			// At most 9 digits are matched, so the number always fits an int; a longer run has no
			// bracketed form to replace and is left as it is.
			int num = Integer.parseInt(mr.group(1));
			// 表情编号按四组数组依次连续排列
			int len1 = expressionImgs1.length;
			// len1 to len4 are the running totals 30, 60, 90 and 112 that bound each group.
			int len2 = expressionImgs1.length + expressionImgs2.length;
			int len3 = expressionImgs1.length + expressionImgs2.length
					+ expressionImgs3.length;
			int len4 = expressionImgs1.length + expressionImgs2.length
					+ expressionImgs3.length + expressionImgs4.length;
			// For [em_34], num 34 is not below 30 but is below 60, so num becomes 4.
			// expressionImgs2[4], the em_34 drawable, then goes into the tag as its decimal
			// resource id.
			if (num < len1) {
				// String.replace rewrites every copy of the code at once, so a later match of the
				// same code finds nothing left to replace.
				text = text.replace(value, "<img src=\""
						+ expressionImgs1[num] + "\" />");
			} else if (num < len2) {
				num -= len1;
				text = text.replace(value, "<img src=\""
						+ expressionImgs2[num] + "\" />");
			} else if (num < len3) {
				num -= len2;
				text = text.replace(value, "<img src=\""
						+ expressionImgs3[num] + "\" />");
			} else if (num < len4) {
				num -= len3;
				text = text.replace(value, "<img src=\""
						+ expressionImgs4[num] + "\" />");
			}

		}
		// Codes numbered 112 or above fall through every branch and are returned unchanged.
		return text;
	}

	/**
	 * Runs replyFace on a sample and prints the result; the sample's codes carry no brackets, so
	 * it prints the text unchanged.
	 */
	public static void main(String[] args) {

		String sample = "hello em_10youniwod eerjlskfjlnnwo我饿费卢卡em_34斯的积em_88分卡em_100 哪款飞em_12 lskjdf可接受的em_12汉子";
		String text = replyFace(sample);

		System.out.println(text);
	}
}
