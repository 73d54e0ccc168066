/*
 * Activity base that turns on the indeterminate title-bar progress indicator, which subclasses
 * show or hide through setProgressIndeterminate.
 */
package app.util;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public class ProgressActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any setContentView, so subclasses set their content only after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    public void setProgressIndeterminate(boolean enable) {
        setProgressBarIndeterminateVisibility(enable);
    }
}
