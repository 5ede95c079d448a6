// Stand-in for the data-binding runtime (com.android.databinding:library, not served): inflates a
// data-binding layout and creates the project's binding for it (see DataBinderMapper).
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    private static final DataBinderMapper mapper = new DataBinderMapper();

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (parent != null && attachToParent) {
            // inflate returns the parent then; the layout's root is its last child
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return (T) mapper.getDataBinder(null, view, layoutId);
    }
}
