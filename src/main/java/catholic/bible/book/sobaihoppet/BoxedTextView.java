/*
 * Overrides draw to paint one rectangle per laid-out line. Each rectangle spans the line's width
 * plus padding and its height minus the line spacing. The normal view is drawn on top only
 * afterwards.
 */
package catholic.bible.book.sobaihoppet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that paints a translucent black box behind each line of text.
 */
public class BoxedTextView extends AppCompatTextView {
    public BoxedTextView(Context context, AttributeSet attrs) {
        // The two-argument form is the one layout inflation calls; null attrs works when the view
        // is built in code.
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        // Null until the text has been laid out; in that case only the text is drawn.
        Layout layout = getLayout();

        if (layout != null) {
            int count = layout.getLineCount();
            // One rectangle and one paint are reused for every line of this draw.
            Rect r = new Rect();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // Alpha 200 out of 255 lets the background show through slightly.
            paint.setAlpha(200);

            for (int i = 0; i < count; i++) {
                int lineTop = getLayout().getLineTop(i);
                // Boxes extend 10 px past each line on the left and right only.
                int padding = 10;
                r.top = lineTop;
                // Get left side position of line
                r.left = (int) (getLayout().getLineLeft(i) - padding);
                // Get right side position of line
                r.right = (int) getLayout().getLineRight(i) + padding;
                float adjust;
                int lineBottom = getLayout().getLineBottom(i);
                // Removing spacingAdd leaves a gap between stacked boxes. The last line keeps its
                // full height.
                if (i + 1 == count) {
                    adjust = 0;
                } else {
                    adjust = getLayout().getSpacingAdd();
                }
                // For example, a line with bottom 60 and spacingAdd 8 gets a box down to 52, while
                // the next box starts at 60, leaving an 8 px gap.
                r.bottom = (int) (lineBottom - adjust);
                // Draw rectangle to canvas
                canvas.drawRect(r, paint);
            }
        }
        // Drawn after the boxes so the text lies on top of them.
        super.draw(canvas);
    }
}
