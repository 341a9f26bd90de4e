/*
 * A ScrollView that keeps its context and a scroll-enable flag that starts true and can be changed
 * through setScrollEnable. Each of the three constructors passes its arguments to ScrollView.
 * onTouchEvent hands every event to ScrollView unchanged.
 */
package widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewForWheel extends ScrollView{

    private Context context;
    private boolean scrolledAble = true;


    public ScrollViewForWheel(Context context) {
        super(context);
        this.context = context;
    }

    public ScrollViewForWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ScrollViewForWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Only stores the flag; neither method shown in this class reads it.
     */
    public void setScrollEnable(boolean scrollEnable) {
        this.scrolledAble = scrollEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

}
