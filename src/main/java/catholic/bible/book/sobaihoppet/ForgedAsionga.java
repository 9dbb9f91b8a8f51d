/*
 * Subclasses androidx Preference with only the three standard constructors, each passing straight
 * to super, so it behaves as a plain Preference and can be inflated from preference XML.
 */
package catholic.bible.book.sobaihoppet;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class ForgedAsionga extends Preference {
    public ForgedAsionga(Context context) {
        super(context);
    }

    public ForgedAsionga(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForgedAsionga(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
