// Stand-in for the data-binding runtime's generated mapper (not served): the project's layouts
// that have a binding class, and the binding each gets.
package android.databinding;

import android.view.View;

import com.ft.lhb.R;
import com.ft.lhb.databinding.DatabindLhbFragmentSaleBinding;
import com.ft.lhb.databinding.DatabindLhbFragmentStockBinding;

class DataBinderMapper {

    ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.databind_lhb_fragment_sale) {
            return DatabindLhbFragmentSaleBinding.bind(view, component);
        }
        if (layoutId == R.layout.databind_lhb_fragment_stock) {
            return DatabindLhbFragmentStockBinding.bind(view, component);
        }
        throw new IllegalArgumentException("no binding for layout " + view.getResources().getResourceName(layoutId));
    }
}
