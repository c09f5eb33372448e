package com.ixrovio.dating.swipe.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.stackcards.model.BaseCardItem;

/**
 * The prompt card that asks a user without a main photo to upload one. It sits first in the deck;
 * a tap on it opens the upload dialog (CardLayout.onItemClick).
 */
public class ProfileCardItem extends BaseCardItem {

    @BindRes
    private int itemSwipeProfileCard;

    public ProfileCardItem(Context context, int index) {
        super(context, index);
        RInject.getInstance().inject(this);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        return View.inflate(mContext, itemSwipeProfileCard, null);
    }
}
