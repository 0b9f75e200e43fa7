/*
 * Turns Chinese text into toneless lowercase pinyin, one character at a time through pinyin4j,
 * either as full syllables or as their first letters; both public methods share one converter and
 * one output format set up once in the static block.
 */
package kd.kdrive.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音; characters that are not Chinese pass through unchanged
 */
public class PingYinUtil {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	private PingYinUtil() {
	}

	/**
	 * 全拼, "#" for an empty or null name
	 */
	public static String getPingYin(String inputString) {
		return convert(inputString, false);
	}

	/**
	 * 每个汉字的首字母, "#" for an empty or null name
	 */
	public static String getFirstSpell(String chinese) {
		return convert(chinese, true);
	}

	private static String convert(String text, boolean firstOnly) {
		if (text == null || text.length() == 0) {
			// Whitespace-only text is still converted, not mapped to "#": its spaces pass through.
			return "#";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] spells = null;
			try {
				spells = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				spells = null;
			}
			if (spells == null || spells.length == 0) {
				sb.append(c);
			} else {
				// A character with several readings takes the first one: "张三" gives "zhangsan" or
				// "zs", while "Tom" stays "Tom" in both modes.
				sb.append(firstOnly ? spells[0].substring(0, 1) : spells[0]);
			}
		}
		return sb.toString();
	}
}
