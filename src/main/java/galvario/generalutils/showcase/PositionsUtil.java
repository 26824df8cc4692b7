package galvario.generalutils.showcase;

import android.view.Gravity;

/** Where the showcase places its description and its button. */
public class PositionsUtil {

    public enum ItemPosition {
        CENTER(Gravity.CENTER),
        BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.RIGHT);

        final int gravity;

        ItemPosition(int gravity) {
            this.gravity = gravity;
        }
    }
}
