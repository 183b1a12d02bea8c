package CustomObjects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when it is scrolled to the bottom of its content.
 */
public class DectoScrollView extends ScrollView
{
    public interface OnBottomReachedListener
    {
        void onBottomReached();
    }

    private OnBottomReachedListener mListener;

    public DectoScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener)
    {
        mListener = listener;
    }

    /**
     * Fires on every scroll step that ends at the bottom, so the listener guards against repeats.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener == null || getChildCount() == 0) return;
        View child = getChildAt(getChildCount() - 1);
        if (child.getBottom() - (getHeight() + getScrollY()) <= 0)
        {
            mListener.onBottomReached();
        }
    }
}
