/*
 * Contract for receiving an activity's request code, result code and result intent.
 */
package app.picker;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
