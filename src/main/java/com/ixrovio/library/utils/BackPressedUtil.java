package com.ixrovio.library.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixrovio.library.listener.OnBackPressedListener;

import java.util.List;

/**
 * Hands a back press to the visible fragments before their host handles it.
 */
public class BackPressedUtil {

    private BackPressedUtil() {
    }

    /**
     * True when a visible child fragment of fragment consumed the back press.
     */
    public static boolean handleBackPress(Fragment fragment) {
        return handleBackPress(fragment.getChildFragmentManager());
    }

    /**
     * True when a visible fragment of activity consumed the back press.
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    /**
     * Asks the visible fragments implementing OnBackPressedListener, topmost (last added) first,
     * and stops at the first that consumes it.
     */
    private static boolean handleBackPress(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment child = fragments.get(i);
            if (child.isVisible() && child instanceof OnBackPressedListener
                    && ((OnBackPressedListener) child).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
