/*
 * Builds a StatusFlags snapshot of what the device offers for sharing: which of three app packages
 * are installed, and whether it has telephony. The snapshot is taken when the process-wide
 * instance is first created. It is kept until scanInstalledApps runs again or reset drops the
 * instance.
 */
package app.data.remote;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.model.StatusFlags;

import java.util.ArrayList;

public class ShareOptionsLoader {

    private static ShareOptionsLoader instance;
    private StatusFlags availability;

    public static ShareOptionsLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ShareOptionsLoader(context);
        }
        return instance;
    }

    private ShareOptionsLoader(Context context) {
        scanInstalledApps(context);
    }

    public void scanInstalledApps(Context context) {
        // A fresh object per scan means callers holding an earlier getAvailability result keep the
        // old flags.
        availability = new StatusFlags();

        // Any failure while listing packages is swallowed, leaving those flags at their defaults,
        // but the telephony check below still runs.
        try {
            ArrayList<PackageInfo> packages = (ArrayList<PackageInfo>)
                    context.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    if (packages.get(i).packageName.equals("com.whatsapp")) {
                        availability.setWhatsApp(true);
                    } else if (packages.get(i).packageName.equals("com.viber.voip")) {
                        availability.setViber(true);
                    } else if (packages.get(i).packageName.equals("com.facebook.katana")) {
                        availability.setFacebook(true);
                    }
                }
            }
        } catch (Exception e) {
            // NOP
        }

        // The telephony check sets the telephony flag independently of the package scan.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            availability.setTelephony(true);
        }
    }

    public StatusFlags getAvailability() {
        return availability;
    }

    /**
     * Only the static reference is cleared, so the next getInstance builds a new object and
     * rescans, while existing references keep the old one.
     */
    public void reset() {
        instance = null;
    }

}
