/*
 * Subclasses TransferActivity without adding behaviour, since initUI only forwards the saved state
 * upward.
 */
package third.threesome.dating;

import android.os.Bundle;

import com.ixrovio.dating.basic.splash.TransferActivity;

/**
 * 启动页
 */
public class DispatchActivity extends TransferActivity {

    @Override
    protected void initUI(Bundle savedInstanceState) {
        super.initUI(savedInstanceState);
    }
}
