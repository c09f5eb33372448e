/*
 * Chat list screen that keeps the parent conversation list behavior. It redeclares the
 * message-added handler with @Subscribe, because Java does not inherit method annotations. It also
 * replaces the parent's hidden-change handling with nothing.
 */
package third.threesome.dating.message.fragment;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.message.event.EventDBMessageBeanAdd;
import com.ixrovio.dating.message.fragment.ConversationFragment;
import com.ixrovio.library.inject.Layout;

/**
 * 聊天列表
 */
@Layout(layout = "fragment_conversion")
public class ConversationFragmentApp extends ConversationFragment {
    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe
    @Override
    public void onEventMessageBeanAdd(EventDBMessageBeanAdd event) {
        super.onEventMessageBeanAdd(event);
    }

    @Override
    protected void onHiddenChanged() {
    }
}
