/*
 * Static string helpers for parsing numbers, checking input formats, changing the case of the
 * first letter, formatting birthdays, filtering default avatar URLs and tidying user-typed text.
 * Several of them return the input unchanged when it is null or empty. deleteUselessEnter and
 * solveBlankSpace work as a pair and share the maxConsecutive limit.
 */
package com.ixrovio.library.utils;

import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtils {
    private static Pattern NUMBER_PATTERN = Pattern.compile("[0-9]+");
    /**
     * The newline-run limit. A value of 2 keeps at most one blank line between paragraphs.
     */
    private static int maxConsecutive = 2;

    /**
     * Blank or whitespace-only input yields 0. Input that fails Integer.valueOf, such as "12a", "
     * 5 " or a value beyond the int range, is logged and also yields 0.
     */
    public static int toInt(String str) {
        if (TextUtils.isEmpty(str) ||
                TextUtils.isEmpty(str.trim())) {
            str = "0";
        }

        int res = 0;
        try {
            res = Integer.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static int toInt(Integer i) {
        if (i == null) {
            return 0;
        } else {
            return i;
        }
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim());
    }

    /**
     * Replaces every occurrence of "{i}" with the toString of the i-th parameter, in order. For
     * example, format("{0} of {1}", 3, 5) gives "3 of 5".
     */
    public static String format(String tmp, Object... params) {
        int i = 0;
        for (Object param : params) {
            tmp = tmp.replace("{" + i + "}", param.toString());
            i++;
        }
        return tmp;
    }

    /**
     * Removes the first "(G)" and the first "(O)", then collapses each run of two or more
     * whitespace characters into one space. For example, "Live (G) now" becomes "Live  now" and
     * then "Live now".
     */
    public static String liveWithNoParenthese(String tmp) {
        if (TextUtils.isEmpty(tmp)) {
            return tmp;
        }

        tmp = tmp.replaceFirst("\\((G)\\)", "");
        tmp = tmp.replaceFirst("\\((O)\\)", "");
        return tmp.replaceAll("\\s{2,}", " ");
    }

    public static boolean emailFormat(String tmp) {
        // Because the pattern is anchored with ^ and $, find() behaves as a whole-string match.
        Pattern pattern = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
        Matcher matcher = pattern.matcher(tmp);
        return matcher.find();
    }

    public static boolean usernameFormat(String tmp) {
        // Requires at least six characters and no whitespace; passwordFormat applies exactly the
        // same rule.
        Pattern pattern = Pattern.compile("^\\S{6,}$");
        Matcher matcher = pattern.matcher(tmp);
        return matcher.find();
    }

    public static boolean passwordFormat(String tmp) {
        Pattern pattern = Pattern.compile("^\\S{6,}$");
        Matcher matcher = pattern.matcher(tmp);
        return matcher.find();
    }

    public static String StringFilterNumAndChar(String str)
            throws PatternSyntaxException {
        // Keeps only ASCII letters, digits and underscore, so "a-b c_1" becomes "abc_1".
        String regEx = "[^a-zA-Z0-9_]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    public static String StringFilterNameSpace(String str)
            throws PatternSyntaxException {
        // Removes only plain spaces; tabs and newlines survive apart from the final trim.
        String regEx = "[ ]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * Only an ASCII first letter is changed, so "Éa" and "1a" come back as they were.
     */
    public static String firstLowcase(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        String ch = str.substring(0, 1);
        if (isChar(ch)) {
            ch = ch.toLowerCase();
            return ch + str.substring(1);
        }

        return str;
    }

    public static String firstUpperCase(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        String ch = str.substring(0, 1);
        if (isChar(ch)) {
            ch = ch.toUpperCase();
            return ch + str.substring(1);
        }

        return str;
    }

    /**
     * The caller must pass a non-empty string, because charAt(0) throws on "".
     */
    public static boolean isChar(String ch) {
        char c = ch.charAt(0);
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    /**
     * Returns null if parsing fails. SimpleDateFormat is lenient by default, so out-of-range parts
     * roll over: (2000, 13, 1, null) gives "Jan 1, 2001", and (1990, 3, 7, null) gives "Mar 7,
     * 1990".
     */
    public static String catBirthdayText(int birthYear, int birthMonth, int birthday, String newPattern) {
        String newDate = null;

        SimpleDateFormat sdSrc = new SimpleDateFormat("yyyy-M-d");
        try {
            Date d = sdSrc.parse(birthYear + "-" + birthMonth + "-" + birthday);

            if (TextUtils.isEmpty(newPattern)) {
                newPattern = "MMM d, yyyy";
            }
            SimpleDateFormat df2 = new SimpleDateFormat(newPattern, Locale.ENGLISH);
            newDate = df2.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return newDate;
    }

    /**
     * Accepts ASCII digits only, with no sign or decimal point; null and "" return false.
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        Matcher isNum = NUMBER_PATTERN.matcher(str);
        return isNum.matches();
    }

    public static boolean isDouble(String str) {
        // Accepts an optional sign, one or more digits, an optional dot and then more digits. So
        // "-5." and "+3.14" pass, while ".5" fails.
        Pattern pattern = Pattern.compile("([+\\-]?[0-9]+[.]?[\\d]*)");
        Matcher matcher = pattern.matcher(str);
        if (!matcher.matches()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns null only when the file name's part before its first dot is one of the two default
     * avatar names, so ".../man_144_144.png" gives null. Any other URL, or a name with no dot,
     * comes back unchanged.
     */
    public static String filterDefaultAvatarOfUrl(@NonNull String avatar) {
        if (TextUtils.isEmpty(avatar) ||
                !URLUtil.isValidUrl(avatar) ||
                avatar.lastIndexOf("/") >= avatar.length() - 1) {
            return avatar;
        }

        String key = avatar.substring(avatar.lastIndexOf("/") + 1, avatar.length());
        String[] sts = key.split("\\.");
        if (sts == null || sts.length <= 1) {
            return avatar;
        }

        key = sts[0];
        if ("woman_144_144".equals(key) ||
                "man_144_144".equals(key)) {
            return null;
        }
        return avatar;
    }

    // Collapses runs of newlines to at most maxConsecutive
    public static String deleteUselessEnter(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        char[] chars = str.toCharArray();

        StringBuilder sb = new StringBuilder();

        boolean isEnd = false;
        int enterCount = 0;
        // With maxConsecutive at 2, "a\n\n\n\nb" becomes "a\n\nb" here. Lines that hold only
        // spaces are handled afterwards by solveBlankSpace.
        for (char c : chars) {
            if (c == '\n') {
                if (!isEnd) {
                    sb.append(c);
                    enterCount++;

                    if (enterCount >= maxConsecutive) {
                        isEnd = true;
                    }
                }
            } else {
                sb.append(c);
                isEnd = false;
                enterCount = 0;
            }
        }

        return solveBlankSpace(sb);
    }

    private static String solveBlankSpace(StringBuilder sb) {
        // The -1 limit keeps trailing empty pieces. Whitespace-only lines collapse to at most
        // maxConsecutive - 1 blank lines in a row, and the final trim drops leading and trailing
        // blank lines. For example, "a\n \n\nb" splits into ["a", " ", "", "b"] and ends as
        // "a\n\nb".
        String[] res = sb.toString().split("\n", -1);

        StringBuilder sb2 = new StringBuilder();

        boolean isEnd = false;
        int count = 0;
        for (int i = 0; i < res.length; i++) {
            String s = res[i];
            if (TextUtils.isEmpty(s.trim())) {
                if (!isEnd) {
                    sb2.append('\n');
                    count++;
                    if (count >= (maxConsecutive - 1)) {
                        isEnd = true;
                    }
                }
            } else {
                sb2.append(s + "\n");
                isEnd = false;
                count = 0;
            }
        }

        return sb2.toString().trim();
    }

    public static String beautyUserInput(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        } else {
            // A newline followed by one or more whitespace-only lines becomes exactly two CRLFs,
            // so "a\n\n\nb" becomes "a\r\n\r\nb"; a single newline is left as it is.
            return source.replaceAll("(\r?\n(\\s*\r?\n)+)", "\r\n\r\n");
        }
    }

    public static String splitByUpperCase(String source) {
        // Splits before each uppercase letter except the first character, lowercases the pieces
        // and joins them with '_'. So "userName" gives "user_name" and "URL" gives "u_r_l"; ""
        // gives "" once the trailing '_' is cut.
        String[] temp = source.split("(?<!^)(?=[A-Z])");
        String key = "";
        for (int i = 0; i < temp.length; i++) {
            key += temp[i].toLowerCase() + "_";
        }
        key = key.substring(0, key.length() - 1);
        return key;
    }
}
