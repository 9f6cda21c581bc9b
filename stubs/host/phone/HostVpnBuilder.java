/*
 * Part of the phone stand-in (see Phone): there is no tun device here, so establish() opens a
 * scratch file in its place. The last builder is kept for a look at what the app configured.
 */
package phone;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class HostVpnBuilder {

    public static volatile VpnService.Builder lastEstablished;

    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        lastEstablished = builder;
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
