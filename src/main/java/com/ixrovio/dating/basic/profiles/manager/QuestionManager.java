/*
 * Decides when to prompt the signed-in user to fill in a missing profile field, and shows a dialog
 * for one such field. The static canAskQuestion gate keeps a per-user timestamp in ACache and
 * allows at most one prompt per two-hour window. showQuestion collects the fields left empty in
 * the given ProfileBean, picks one at random, passes it to showDialog, and then bumps a stored ask
 * counter. showDialog pairs the chosen Question with its option list from SelectorManager.
 */
package com.ixrovio.dating.basic.profiles.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.ixrovio.dating.basic.profiles.dialog.QuestionDialog;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.manager.SelectorManager;

import java.util.ArrayList;
import java.util.List;

public class QuestionManager {

    private final static String CACHE_KEY_QUESTION_ASK_TIMES = "question_ask_times";
    private final static String CACHE_KEY_QUESTION_ASK_TIME = "question_ask_time";
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms. canAskQuestion compares against it with a strict
     * greater-than.
     */
    private final static int QUESTION_ASK_SPACE = 2 * 60 * 60 * 1000; // 单位毫秒，距离上次提问时间间隔

    private Context mContext;
    private FragmentManager fragmentManager;
    private ProfileBean mProfileBean;

    public QuestionManager(Context context, FragmentManager fragmentManager, ProfileBean profileBean) {
        this.mContext = context;
        this.fragmentManager = fragmentManager;
        this.mProfileBean = profileBean;
    }

    /**
     * The check also writes the current time whenever it returns true, so a passing call starts
     * the next two-hour window. Callers should call it only when they will actually ask.
     */
    public static boolean canAskQuestion() {
        // The cache is scoped by the current user's profile id, so each account on the device has
        // its own timestamp.
        ACache aCache = ACache.get(BaseApp.getInstance(), "" + BaseApp.getInstance().getMyProfile().getId());
        String ta = aCache.getAsString(CACHE_KEY_QUESTION_ASK_TIME);
        // A missing or empty value becomes 0, so the first check for a user passes, since now is
        // far more than two hours past the epoch.
        long askTime = Long.parseLong(TextUtils.isEmpty(ta) ? "0" : ta);
        long now = System.currentTimeMillis();
        if (now - askTime > QUESTION_ASK_SPACE) {
            aCache.put(CACHE_KEY_QUESTION_ASK_TIME, "" + now);
            return true;
        }
        return false;
    }

    public void increaseAskTimes() {
        // Unlike canAskQuestion, this uses ACache.get(mContext) with no user id. The counter
        // therefore sits in a different cache than the timestamp.
        ACache aCache = ACache.get(mContext);
        String questionAskTimes = aCache.getAsString(CACHE_KEY_QUESTION_ASK_TIMES);
        // The counter is stored as a string: empty reads as 0, so "4" becomes "5".
        aCache.put(CACHE_KEY_QUESTION_ASK_TIMES, "" + (Integer.parseInt(TextUtils.isEmpty(questionAskTimes) ? "0" : questionAskTimes) + 1));
    }

    /**
     * A null profile or a profile with every listed field filled shows nothing and leaves the
     * counter unchanged.
     */
    public void showQuestion() {
        if (mProfileBean == null)
            return;
        List<Question> questions = new ArrayList<>();
        if (TextUtils.isEmpty(mProfileBean.getHeight())) {
            questions.add(Question.Height);
        }
        if (TextUtils.isEmpty(mProfileBean.getBodyType())) {
            questions.add(Question.BodyType);
        }
        if (TextUtils.isEmpty(mProfileBean.getEthnicity())) {
            questions.add(Question.Ethnicity);
        }
        if (TextUtils.isEmpty(mProfileBean.getReligion())) {
            questions.add(Question.Religion);
        }
        if (TextUtils.isEmpty(mProfileBean.getEducation())) {
            questions.add(Question.Education);
        }

        if (TextUtils.isEmpty(mProfileBean.getIntroduce())) {
            questions.add(Question.AboutMe);
        }
        if (questions.isEmpty())
            return;
        // Math.random() is in [0, 1), so the index is always in range. For example, 3 candidates
        // and 0.7 give (int) 2.1 = 2.
        int index = (int) (Math.random() * questions.size());
        showDialog(questions.get(index));
        increaseAskTimes();
    }

    /**
     * For AboutMe, selectorBase stays null and the dialog gets no option list.
     */
    public void showDialog(Question question) {
        QuestionDialog questionDialog = null;
        SelectorManager selectorManager = SelectorManager.getInstance();

        SelectorBase selectorBase = null;
        if (Question.Height == question) {
            selectorBase = selectorManager.getHeight();
        } else if (Question.BodyType == question) {
            selectorBase = selectorManager.getBodyType();
        } else if (Question.Ethnicity == question) {
            selectorBase = selectorManager.getEthnicity();
        } else if (Question.Religion == question) {
            selectorBase = selectorManager.getReligion();
        } else if (Question.Education == question) {
            selectorBase = selectorManager.getEducation();
        } else if (Question.AboutMe == question) {
            // free-text question, no selector
        }

        questionDialog = QuestionDialog.newInstance(selectorBase, question);

        // mContext must be an Activity or this cast throws. The dialog is built first, but it is
        // not shown once the activity is finishing.
        if (((Activity) mContext).isFinishing())
            return;

        questionDialog.show(fragmentManager, "QuestionDialog");
    }

    /**
     * Each constant carries its field key (returned by toString) and a character range. AboutMe
     * needs 1 to 2000 characters, and the others use 0 as the lower bound.
     */
    public enum Question {
        Height("height"
                , 0, 0),
        BodyType("body_type", 0, 0),
        Ethnicity("ethnicity"
                , 0, 60),
        Religion("religion", 0, 0),
        Education("education", 0, 0),
        AboutMe("introduce", 1, 2000);

        final String type;

        final int minChars;
        final int maxChars;

        Question(String type, int minChars, int maxChars) {
            this.type = type;
            this.minChars = minChars;
            this.maxChars = maxChars;
        }

        @Override
        public String toString() {
            return type;
        }
    }
}
