/*
 * Part of the phone stand-in (see Phone): Android creates the app's services when the app starts
 * or binds them; Robolectric only records the calls, so this shadow hands them to Phone.
 */
package phone;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        Phone.startedServices.add(intent);
        return super.startService(intent);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Phone.createService(intent);
        return super.bindService(intent, connection, flags);
    }
}
