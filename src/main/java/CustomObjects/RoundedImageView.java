package CustomObjects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A plain ImageView; the colour screen sets its background colour.
 */
public class RoundedImageView extends ImageView
{
    public RoundedImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
