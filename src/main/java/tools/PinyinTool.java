/*
 * Converts each character of a string to toneless pinyin through pinyin4j. Characters with several
 * readings use the first one, and ü is written as v. The case type is set on the shared format on
 * each call, and FIRSTUPPER takes lowercase output and capitalises each syllable.
 */
package tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Turns Chinese text into pinyin (pinyin4j), one syllable per character. */
public class PinyinTool {
    public enum Type {
        UPPERCASE, LOWERCASE, FIRSTUPPER
    }

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public PinyinTool() {
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** Joins the pinyin of each character of str with separator; non-Chinese characters stay as they are. */
    public String toPinYin(String str, String separator, Type type) throws BadHanyuPinyinOutputFormatCombination {
        if (str == null || str.trim().length() == 0) {
            return "";
        }
        // FIRSTUPPER and LOWERCASE both take lowercase here.
        format.setCaseType(type == Type.UPPERCASE ? HanyuPinyinCaseType.UPPERCASE : HanyuPinyinCaseType.LOWERCASE);
        StringBuilder sb = new StringBuilder();
        for (char c : str.trim().toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // Characters without pinyin, such as letters or digits, are kept as they are.
            String s = pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c);
            if (type == Type.FIRSTUPPER) {
                // E.g. "北京" with separator " " gives "Bei Jing"; with LOWERCASE and "-" it gives
                // "bei-jing".
                s = s.substring(0, 1).toUpperCase() + s.substring(1);
            }
            // The separator goes only between items, never at either end.
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
