/*
 * Activity base that runs a fixed startup order: window setup, the optional layout, then the
 * initViews and initData hooks.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, while window features can still be requested.
        setupWindow();
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        initViews();
        initData();
    }

    protected void setupWindow() {
    }

    protected int getLayoutId() {
        return 0;
    }

    public void initViews() {
    }

    public void initData() {
    }
}
