/*
 * Holds a display string given either as literal text or as a string resource id, and resolves it
 * only when a Context is supplied.
 */
package app.state;

import android.content.Context;

import androidx.core.util.ObjectsCompat;

// A utility class. Represents a string which is either directly given, or
// specified by resource id.
public class TextOrResource {

    private String text;

    private Integer resId;

    public TextOrResource(String text) {
        this.text = text;
    }

    public TextOrResource(Integer resId) {
        this.resId = resId;
    }

    public String getText(Context context) {
        // Non-empty text wins, and empty text falls through to the resource id; null is returned
        // when neither gives a value or the context is null.
        if (text != null && !text.isEmpty()) {
            return text;
        }
        if (resId != null && context != null) {
            return context.getString(resId);
        }
        return null;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        // Comparing the exact class keeps subclasses from being equal to this class.
        if (obj.getClass() != TextOrResource.class) {
            return false;
        }

        final TextOrResource rhs = (TextOrResource) obj;
        return ObjectsCompat.equals(text, rhs.text) && ObjectsCompat.equals(resId, rhs.resId);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(text, resId);
    }
}
