package com.telnonix.app.gum.inject;

import android.view.View;
import android.widget.ImageView;

import com.telnonix.R;
import com.telnonix.ants.Ants;
import com.telnonix.ants.IBitmap;
import com.telnonix.ants.INetService;
import com.telnonix.ants.impl.display.Displays;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.annotation.Image;
import com.telnonix.app.gum.ViewInjector;

import java.lang.reflect.Field;

/**
 * Loads an image into an ImageView through the bitmap loader built from damon, using options from
 * an Image annotation on the field when present.
 */
public class ImageViewInjector implements ViewInjector {

	@Override
	public boolean inject(INetService.Damon damon, View view, Object data, Gum gum, Field field) {
		if (!(view instanceof ImageView)) return false;
		ImageView iview = (ImageView) view;
		// Without damon no loader exists, so the view is reported as not handled.
		if (damon == null) return false;
		IBitmap fb = Ants.bitmap(damon);
		Image image = field.getAnnotation(Image.class);
		if (image != null) {
			int dId = image.defaultImage();
			// A zero default falls back to the white color resource.
			if (dId == 0) dId = R.color.white;
			fb.display(iview, (String) data, dId, image.anim(), Displays.get(image.display()));
		} else {
			fb.display(iview, (String) data);
		}
		return true;
	}
}
