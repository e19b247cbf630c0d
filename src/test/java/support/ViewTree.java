package support;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Finds views in a tree built in code, where the views have no ids. */
public final class ViewTree {

	private ViewTree() {
	}

	/** Every view of that type under the root, in drawing order. */
	public static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(all(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	/** The texts of the TextViews under the root. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		for (TextView text : all(root, TextView.class)) {
			texts.add(String.valueOf(text.getText()));
		}
		return texts;
	}

	/** The ImageView under the root that shows that resource. */
	public static ImageView image(View root, int resId) {
		for (ImageView image : all(root, ImageView.class)) {
			if (image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == resId) {
				return image;
			}
		}
		throw new AssertionError("no image of resource " + resId);
	}
}
