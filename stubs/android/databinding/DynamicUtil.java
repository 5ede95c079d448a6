// Stand-in for the data-binding runtime (com.android.databinding:library, not served): the
// resource lookup the project's generated bindings call.
package android.databinding;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

public class DynamicUtil {

    /** The drawable of resourceId, themed by the view's context. */
    public static Drawable getDrawableFromResource(View view, int resourceId) {
        return ContextCompat.getDrawable(view.getContext(), resourceId);
    }
}
