package galvario.generalutils.showcase.targets;

import android.view.View;

/** The view a showcase rings. */
public class TargetView {

    /** The ring's shape; a circle is the only one the app uses. */
    public enum ShowcaseType {
        CIRCLE
    }

    private final View view;

    public TargetView(View view, ShowcaseType type) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
