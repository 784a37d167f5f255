package com.obroria.fanfiction;
import android.app.*; import android.content.Intent; import android.view.Window; import java.util.*;
import org.robolectric.Robolectric; import org.robolectric.android.controller.ActivityController; import org.robolectric.annotation.*; import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import static org.robolectric.Shadows.shadowOf;
/**
 * The host's part of the tab screen, test-side: Robolectric builds no tab views and launches no
 * tab activity, so these shadows restore the real TabHost classes and start each tab's activity.
 */
public class RealTabs {
  @Implements(android.widget.TabHost.class) public static class TH extends ShadowViewGroup {}
  @Implements(android.widget.TabHost.TabSpec.class) public static class TS {}
  @Implements(android.app.TabActivity.class) public static class TA extends ShadowActivity {}
  @Implements(android.app.ActivityGroup.class) public static class AG extends ShadowActivity {}
  @Implements(LocalActivityManager.class) public static class LAM {
    @RealObject LocalActivityManager real;
    Map<String, Activity> started = new HashMap<>(); Activity current;
    @Implementation protected Window startActivity(String id, Intent intent) throws Exception {
      Activity a = started.get(id);
      if (a == null) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        shadowOf(c.get()).setParent(ReflectionHelpers.getField(real, "mParent"));
        a = c.create().start().postCreate(null).resume().get(); // not made visible: the TabHost adds its window's view
        started.put(id, a);
      }
      current = a; return a.getWindow();
    }
    @Implementation protected Activity getCurrentActivity() { return current; }
    @Implementation protected Activity getActivity(String id) { return started.get(id); }
  }
}
