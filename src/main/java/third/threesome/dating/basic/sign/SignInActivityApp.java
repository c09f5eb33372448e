/*
 * Sign-in screen on the activity_sign_in layout that reuses SignInActivity and only sets the top
 * bar title to the sign-in label.
 */
package third.threesome.dating.basic.sign;

import com.ixrovio.dating.basic.sign.SignInActivity;
import com.ixrovio.library.inject.Layout;

import third.threesome.dating.R;

@Layout(layout = "activity_sign_in")
public class SignInActivityApp extends SignInActivity{

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_sign_in);
    }
}
