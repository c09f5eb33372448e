package com.ixrovio.library.stackcards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A like/pass button throws the top card off before the stack was ever touched, also while
 * dragging is not allowed to dismiss, and the direction is reported. Runs in the app, which
 * sizes the cards (StackCardConfig) at start-up.
 */
@RunWith(RobolectricTestRunner.class)
public class StackCardsViewTest {

    @Test
    public void buttonDismissesTopCardBeforeAnyTouch() {
        final Context context = RuntimeEnvironment.getApplication();
        final List<String> names = new ArrayList<>(Arrays.asList("A", "B", "C", "D"));
        final StackCardsView.Adapter adapter = new StackCardsView.Adapter() {
            @Override
            public int getCount() {
                return names.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView card = new TextView(context);
                card.setText(names.get(position));
                return card;
            }
        };
        StackCardsView stack = new StackCardsView(context);
        stack.setAdapter(adapter);
        stack.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        stack.layout(0, 0, 480, 800);

        final List<Integer> dismissed = new ArrayList<>();
        stack.addOnCardSwipedListener(new StackCardsView.OnCardSwipedListener() {
            @Override
            public void onCardDismiss(int direction) {
                dismissed.add(direction);
                // As the swipe deck does: the top card leaves the adapter.
                names.remove(0);
                adapter.notifyItemRemoved(0);
            }

            @Override
            public void onCardScrolled(View view, float progress, int direction) {
            }
        });
        // A user without a main photo may not drag cards away; the buttons still work.
        stack.setAllowDismiss(false);

        stack.removeCover(StackCardsView.SWIPE_RIGHT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList(StackCardsView.SWIPE_RIGHT), dismissed);
        // Three cards are shown again, "B" on top (the last child is drawn last).
        assertEquals(3, stack.getChildCount());
        assertEquals("B", ((TextView) stack.getChildAt(2)).getText().toString());
    }
}
