/*
 * Static helpers for the sign-up and sign-in forms: a persistent random identifier, an input
 * filter for usernames, validators and an email-field watcher. Each validator checks its rules in
 * a fixed order and returns the localized message for the first rule that fails, or an empty
 * string when the input passes, so callers test the result for emptiness. makeRandomStr keeps its
 * value stable across calls by reading the file cache first, then ACache, and writing the result
 * back to ACache.
 */
package com.ixrovio.dating.basic.sign.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.utils.PackageUtils;
import com.ixrovio.library.utils.RandomCacheUtils;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUtils {
    /**
     *  制造随机码
     * @return              返回当前码
     */
    public static String makeRandomStr() {
        ACache ACache = com.ixrovio.library.afinal.ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName());
        String sKey = "cache_app_random";
        // The file cache wins over ACache, and a new value is made only when both are empty.
        String sRandomKey = RandomCacheUtils.getCachedFile();
        if(TextUtils.isEmpty(sRandomKey)){
            sRandomKey = ACache.getAsString(sKey);
            // A new value is the package name's hash code, a '-', then a random UUID.
            if(TextUtils.isEmpty(sRandomKey)) sRandomKey = "" + PackageUtils.getPackageName().hashCode() + "-" + UUID.randomUUID();
        }
        // Written back on every call, so ACache ends up holding a value that was found only in the
        // file cache.
        ACache.put(sKey, sRandomKey);

        return sRandomKey;
    }

    /**
     *  创建用户名过滤
     * @return：  InputFilter
     */
    public static InputFilter makeUsernameFilter(){
        // The limit is read from the integer resource once, when the filter is built, not on each
        // keystroke.
        final int USERNAME_LIMIT = ViewUtils.getInteger(R.integer.register_user_name_limit);
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Deletions arrive with an empty source, and returning "" keeps them as deletions.
                if(TextUtils.isEmpty(source)){
                    return "";
                }

                // The character class covers ASCII and full-width punctuation, and find() succeeds
                // if any such character appears anywhere in the inserted text.
                Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
                Matcher m = p.matcher(source.toString());
                // When the edit reaches the limit, the inserted text is cut to what still fits
                // within USERNAME_LIMIT characters and the punctuation check below is skipped.
                if(dend >= USERNAME_LIMIT){
                    // keep is the limit minus the text that remains after removing the replaced
                    // range. With a limit of 20, a 22-character dest and a replacement of
                    // positions 18 to 21, keep = max(0, 20 - (22 - 3)) = 1.
                    int keep = Math.max(0, USERNAME_LIMIT - (dest.length() - (dend - dstart)));
                    if(source.length() >= keep){
                        return source.toString().substring(0, keep);
                    }
                    // A source shorter than keep is returned whole.
                    return source.toString().substring(0, source.length());
                }
                // Rejects an insertion that contains any listed punctuation or is exactly one
                // space.
                if(m.find() || " ".contentEquals(source)){
                    return "";
                }

                // Returning null tells InputFilter to accept the source unchanged.
                return null;
            }
        };
    }

    /**
     *  检测用户名
     * @param sName：    用户名
     * @return：          返回提示语
     */
    public static String checkUserName(String sName) {
        // Checks run in this order: empty, fewer than 6 characters, then a run of digits.
        String sTips = "";
        if (TextUtils.isEmpty(sName)) {
            sTips = ViewUtils.getString(R.string.tips_param_request, R.string.label_nickname);
        }else if (sName.length() < 6) {
            sTips = ViewUtils.getString(R.string.tips_username_less);
        }else if(sName.matches("^.*\\d{6}.*$")){
            sTips = ViewUtils.getString(R.string.tips_username_cantons_number);
        }
        return sTips;
    }

    /**
     *  检测邮箱是否合法
     * @param sEmail：   邮箱名称
     * @return：          返回提示语
     */
    public static String checkEmail(String sEmail) {
        // Checks emptiness first, then the format test from StringUtils.
        String sTips = "";
        if (TextUtils.isEmpty(sEmail)) {
            sTips = ViewUtils.getString(R.string.tips_param_request, R.string.label_email);
        }else if(!StringUtils.emailFormat(sEmail)){
            sTips = ViewUtils.getString(R.string.tips_email_format_invalid);
        }
        return sTips;
    }

    /**
     *  检测密码是否合法
     * @param sPassword：   密码
     * @return：          返回提示语
     */
    public static String checkPassword(String sPassword) {
        // A valid password is 6 to 30 characters long inclusive with no spaces, so 30 characters
        // pass and 31 fail.
        String sTips = "";
        if (TextUtils.isEmpty(sPassword)) {
            sTips = ViewUtils.getString(R.string.tips_param_request, R.string.label_password_upcase);
        }else if(sPassword.length() < 6){
            sTips = ViewUtils.getString(R.string.tips_password_less);
        }else if(sPassword.length() > 30){
            sTips = ViewUtils.getString(R.string.tips_password_too_long);
        }else if(sPassword.contains(" ")){
            sTips = ViewUtils.getString(R.string.tips_password_blank);
        }
        return sTips;
    }

    /**
     *  邮箱输入框监听
     * @return        返回控制监听
     */
    public static TextWatcher makeEmailTextWatcher(final EditText etEmail, final View ivClear, final View tvPrompt){
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String sTemp = s.toString();
                // The text is run through StringUtils' filter, and it is replaced only when the
                // filter changed it.
                String sFilter = StringUtils.StringFilterNameSpace(sTemp);
                if (!sTemp.equals(sFilter)) {
                    // setText fires onTextChanged again, but on that pass the text already equals
                    // its filtered form, so the recursion stops.
                    etEmail.setText(sFilter);
                }
                if (!sTemp.equals(sFilter)) {
                    etEmail.setText(sFilter);
                    // Moves the cursor to the end of the replaced text.
                    etEmail.setSelection(sFilter.length());
                }

                // The clear button shows only while text is present. The prompt is hidden on input
                // but is not shown again when the field empties.
                if(!TextUtils.isEmpty(sFilter)){
                    ivClear.setVisibility(View.VISIBLE);
                    tvPrompt.setVisibility(View.INVISIBLE);
                }else{
                    ivClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }
}
