/*
 * Maps a layout id to its binding class for the data-binding library; only activity_content has
 * one, and every other lookup here answers with nothing.
 */
package androidx.databinding;

import android.view.View;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.ActivityContentBinding;

/** The app's binder mapper, as the data-binding compiler would generate it; DataBindingUtil creates it. */
public class DataBinderMapperImpl extends DataBinderMapper {
	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
		// Any other layout id gets null, as does every view-array lookup below.
		return layoutId == R.layout.activity_content ? new ActivityContentBinding(bindingComponent, view) : null;
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
		return null;
	}

	@Override
	public int getLayoutId(String tag) {
		return 0;
	}

	@Override
	public String convertBrIdToString(int id) {
		return null;
	}
}
