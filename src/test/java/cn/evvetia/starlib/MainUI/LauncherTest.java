package cn.evvetia.starlib.MainUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.evvetia.starlib.radiowork.R;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherIntentResolvesToHomeActivity() {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(main, 0);
        assertEquals(HomeActivity.class.getName(), info.activityInfo.name);
    }

    @Test
    public void firstStartShowsThePrivacyScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, main).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(privacyActivity.class.getName(), next.getComponent().getClassName());
        privacyActivity privacy = Robolectric.buildActivity(privacyActivity.class, next).setup().get();
        assertNotNull(privacy.findViewById(R.id.btn_receive));
        assertNotNull(privacy.findViewById(R.id.btn_refuse));
    }
}
