package app.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text (pinyin4j): lower case, without tones.
 */
public class PinyinUtil {

	/**
	 * Every reading of the text, one per combination of its characters' readings, in pinyin4j's
	 * order; a character that is not Chinese stands for itself. 蛇 gives [she, yi].
	 */
	public static Set<String> toPinyinSet(String text) {
		List<String> readings = new ArrayList<String>();
		readings.add("");
		for (char c : text.toCharArray()) {
			Set<String> charReadings = readingsOf(c);
			List<String> next = new ArrayList<String>();
			for (String reading : readings) {
				for (String charReading : charReadings) {
					next.add(reading + charReading);
				}
			}
			readings = next;
		}
		return new LinkedHashSet<String>(readings);
	}

	/**
	 * The first reading of the set, "" for an empty one.
	 */
	public static String getFirst(Set<String> pinyinSet) {
		Iterator<String> it = pinyinSet.iterator();
		return it.hasNext() ? it.next() : "";
	}

	/**
	 * The readings of one character, the character itself when it is not Chinese.
	 */
	static Set<String> readingsOf(char c) {
		Set<String> readings = new LinkedHashSet<String>();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (pinyins != null) {
				for (String pinyin : pinyins) {
					readings.add(pinyin);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		if (readings.isEmpty()) {
			readings.add(String.valueOf(c));
		}
		return readings;
	}
}
