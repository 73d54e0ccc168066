package zzres;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResSmokeTmpTest {
    @Test
    public void inflateAll() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
        StringBuilder bad = new StringBuilder();
        for (Field f : coa.PelveRio.AndroidApp.R.layout.class.getFields()) {
            try {
                View v = LayoutInflater.from(a).inflate(f.getInt(null), new FrameLayout(a), false);
                System.out.println("OK " + f.getName() + " " + v.getClass().getSimpleName());
            } catch (Throwable t) {
                bad.append(f.getName()).append(": ").append(t).append('\n');
            }
        }
        for (Field f : coa.PelveRio.AndroidApp.R.drawable.class.getFields()) {
            try { a.getResources().getDrawable(f.getInt(null)); android.graphics.BitmapFactory.decodeResource(a.getResources(), f.getInt(null)).getWidth(); }
            catch (Throwable t) { bad.append(f.getName()).append(": ").append(t).append('\n'); }
        }
        System.out.println("BAD:\n" + bad);
        android.content.res.Configuration c = new android.content.res.Configuration(); c.setLocale(new java.util.Locale("es")); System.out.println("ES: " + a.createConfigurationContext(c).getString(coa.PelveRio.AndroidApp.R.string.tabHome));
        System.out.println("META: " + app.util.AndroidUtils.getMetaDataString(a, "pushSenderId"));
    }

    @Test
    public void startMain() {
        try {
            Activity m = Robolectric.buildActivity(app.PelveRio.AndroidApp.MainActivity.class).setup().get();
            System.out.println("MAIN OK " + m.getActionBar().getTabCount() + " tabs; title " + m.getTitle());
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
    }
}
