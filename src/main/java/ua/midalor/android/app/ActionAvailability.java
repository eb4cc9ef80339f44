package ua.midalor.android.app;

import android.app.Activity;

import java.util.ArrayList;

import app.data.remote.ActionIdsManager;

/**
 * Tells whether a product is on promotion now, from the ids that ActionIdsManager loads.
 */
public class ActionAvailability {

    /**
     * False while the ids are still loading.
     */
    public static boolean isActionAvailable(long productId, Activity activity) {
        ArrayList<Long> ids = ActionIdsManager.getInstance(activity).getActionIds();
        return ids != null && ids.contains(productId);
    }
}
