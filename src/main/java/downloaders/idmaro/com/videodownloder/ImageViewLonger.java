/*
 * An ImageView subclass with only the layout-inflation constructor, so it can be built from XML
 * but not from code alone.
 */
package downloaders.idmaro.com.videodownloder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The thumbnail view of a download row (R.id.image_view).
 */
public class ImageViewLonger extends ImageView {
    public ImageViewLonger(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
