/*
 * Host set-up for Robolectric: its own showDialog prepares a managed dialog before the dialog has
 * created its views, and only the first time. This shadow runs the platform's showDialog instead,
 * which creates the dialog once and prepares it on every show. robolectric.properties names it.
 */
package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class PlatformDialogShadow extends ShadowActivity {

    @Implementation
    @Override
    protected void showDialog(int id) {
        showDialog(id, null);
    }

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(PlatformActivity.class, realActivity).showDialog(id, args);
    }

    @ForType(Activity.class)
    interface PlatformActivity {
        @Direct
        boolean showDialog(int id, Bundle args);
    }
}
