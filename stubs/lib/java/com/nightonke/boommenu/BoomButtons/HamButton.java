/*
 * Stand-in for the BoomMenu library (com.nightonke.boommenu), which no package registry serves
 * here. Written for this project from its callers: only what they use.
 */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Rect;

import androidx.core.content.ContextCompat;

/**
 * A wide boom button, made by its Builder.
 */
public class HamButton extends BoomButton {

    private HamButton(Context context) {
        super(context);
    }

    public static class Builder {
        private int normalImageRes;
        private int normalTextColorRes;
        private int normalTextRes;
        private int normalColorRes;
        private Rect textPadding;
        private int pieceColor;

        public Builder normalImageRes(int imageRes) {
            this.normalImageRes = imageRes;
            return this;
        }

        public Builder normalTextColorRes(int colorRes) {
            this.normalTextColorRes = colorRes;
            return this;
        }

        public Builder normalTextRes(int textRes) {
            this.normalTextRes = textRes;
            return this;
        }

        /**
         * Padding around the text, in px.
         */
        public Builder textPadding(Rect padding) {
            this.textPadding = padding;
            return this;
        }

        /**
         * Background colour of the button.
         */
        public Builder normalColorRes(int colorRes) {
            this.normalColorRes = colorRes;
            return this;
        }

        /**
         * No caller gives a sub text, so only false is honoured: the button shows one text.
         */
        public Builder containsSubText(boolean containsSubText) {
            return this;
        }

        /**
         * Colour of this button's piece on the BoomMenuButton; 0 draws nothing.
         */
        public Builder pieceColor(int color) {
            this.pieceColor = color;
            return this;
        }

        /**
         * Applies to a sub text only, which these buttons do not have.
         */
        public Builder subTextRect(Rect rect) {
            return this;
        }

        /**
         * Applies to a sub text only, which these buttons do not have.
         */
        public Builder subMaxLines(int maxLines) {
            return this;
        }

        public int getPieceColor() {
            return pieceColor;
        }

        public HamButton build(Context context) {
            HamButton button = new HamButton(context);
            if (normalImageRes != 0) button.mImageView.setImageResource(normalImageRes);
            if (normalTextRes != 0) button.mTextView.setText(normalTextRes);
            if (normalTextColorRes != 0) {
                button.mTextView.setTextColor(ContextCompat.getColor(context, normalTextColorRes));
            }
            if (textPadding != null) {
                button.mTextView.setPadding(textPadding.left, textPadding.top,
                        textPadding.right, textPadding.bottom);
            }
            if (normalColorRes != 0) {
                button.setBackgroundColor(ContextCompat.getColor(context, normalColorRes));
            }
            return button;
        }
    }
}
