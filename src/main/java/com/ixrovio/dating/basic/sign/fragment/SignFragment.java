/*
 * Base for registration step fragments: canContinue gates moving forward, and displayPrompt shows
 * messages.
 */
package com.ixrovio.dating.basic.sign.fragment;

import com.ixrovio.library.app.BaseFragment;

public abstract class SignFragment extends BaseFragment {
    /**
     * 是否可以继续下一步
     */
    public abstract boolean canContinue();

    public abstract void displayPrompt(String errorMsg);
}
