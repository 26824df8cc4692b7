/*
 * Builds one tour step as a full-window overlay. Callers chain Builder setters and then call
 * build(), which constructs the view from the Builder's fields and adds it to the activity's decor
 * view. The constructor reads colours from the chosen style and adds the description, the button
 * and the Skip button. onDraw finds the target again on every pass, dims everything outside a
 * circle around it and draws a ring on that circle. setTarget must come before the first draw,
 * because onDraw reads the target's view.
 */
package galvario.generalutils.showcase;

import galvario.generalutils.showcase.targets.TargetView;
import galvario.stereogramviewer.R;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One step of a guided tour: an overlay over the activity's window that dims it, rings the target
 * view, and shows a description, a button and a Skip button. hide() removes it.
 */
public class ShowcaseView extends FrameLayout {

    private final TargetView target;
    /**
     * Fills the dimmed area, which is the whole overlay minus the circle around the target.
     */
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw and reset before it is rebuilt, so drawing allocates no new path.
     */
    private final Path dimPath = new Path();
    /**
     * Scratch array for getLocationInWindow: onDraw first fills it with the overlay's position,
     * then with the target's.
     */
    private final int[] location = new int[2];
    private final Button button, skipButton;

    private ShowcaseView(Builder builder) {
        super(builder.activity);
        target = builder.target;
        // The step's id becomes this view's tag, so the overlay can be told apart by id.
        setTag(builder.id);
        // Being clickable, the overlay takes touches on the dimmed area, so the views beneath it
        // get none.
        setClickable(true);
        // A ViewGroup skips onDraw by default; without this line there would be no dimming and no
        // ring.
        setWillNotDraw(false);

        // Each getColor below falls back to its second argument when the style does not set that
        // attribute.
        TypedArray theme = builder.activity.obtainStyledAttributes(builder.themeRes, R.styleable.ShowcaseView);
        dimPaint.setColor(theme.getColor(R.styleable.ShowcaseView_showcaseBackgroundColor, Color.argb(200, 0, 0, 0)));
        ringPaint.setColor(theme.getColor(R.styleable.ShowcaseView_showcaseRingColor, Color.WHITE));
        int textColor = theme.getColor(R.styleable.ShowcaseView_showcaseTextColor, Color.WHITE);
        int buttonColor = theme.getColor(R.styleable.ShowcaseView_showcaseButtonTextColor, Color.WHITE);
        // Every value is read before recycling, because the TypedArray must not be used
        // afterwards.
        theme.recycle();
        // Converts dp to pixels: at density 2 the ring is 6 px wide and the margin is 32 px.
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        // With EVEN_ODD the circle inside the rectangle is covered twice, so it stays unfilled and
        // the target shows through.
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        int margin = (int) (16 * density);

        TextView description = new TextView(builder.activity);
        description.setId(R.id.showcase_description);
        description.setText(builder.description);
        description.setTextColor(textColor);
        description.setGravity(Gravity.CENTER);
        addView(description, params(builder.descriptionPosition.gravity, margin));

        button = new Button(builder.activity);
        button.setId(R.id.showcase_button);
        button.setText(builder.buttonText);
        button.setTextColor(buttonColor);
        button.setBackgroundColor(Color.TRANSPARENT);
        addView(button, params(builder.buttonPosition.gravity, margin));

        skipButton = new Button(builder.activity);
        skipButton.setId(R.id.showcase_skip);
        skipButton.setText(R.string.generalutils_skip);
        skipButton.setTextColor(buttonColor);
        skipButton.setBackgroundColor(Color.TRANSPARENT);
        // Skip is always at the bottom left, while the main button defaults to the bottom right.
        addView(skipButton, params(Gravity.BOTTOM | Gravity.LEFT, margin));
    }

    private static LayoutParams params(int gravity, int margin) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }

    public TargetView getTarget() {
        return target;
    }

    /** The first listener is the button's, the second the Skip button's. */
    public void setButtonOnClickListener(View.OnClickListener buttonListener, View.OnClickListener skipListener) {
        button.setOnClickListener(buttonListener);
        skipButton.setOnClickListener(skipListener);
    }

    public void hideShowSkipButton() {
        // GONE also frees the layout space Skip would take.
        skipButton.setVisibility(GONE);
    }

    public void hide() {
        // The parent check makes repeated calls harmless.
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    /** Dims everything but a circle around the target (located afresh on every draw), then rings it. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View view = target.getView();
        getLocationInWindow(location);
        // The overlay's window position, negated, turns window coordinates into overlay
        // coordinates.
        int left = -location[0], top = -location[1];
        view.getLocationInWindow(location);
        float cx = left + location[0] + view.getWidth() / 2f;
        // Example: overlay at window (0, 24) and an 80×40 target at (100, 224) give cx = 0 + 100 +
        // 40 = 140 and cy = -24 + 224 + 20 = 220.
        float cy = top + location[1] + view.getHeight() / 2f;
        // Half the longer side plus three stroke widths: for 80×40 at density 2, 40 + 18 = 58 px.
        float radius = Math.max(view.getWidth(), view.getHeight()) / 2f + ringPaint.getStrokeWidth() * 3;
        dimPath.reset();
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dimPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.drawPath(dimPath, dimPaint);
        // The ring is drawn after the dimming, so it lies on the hole's edge.
        canvas.drawCircle(cx, cy, radius, ringPaint);
    }

    /**
     * Positions default to a centred description and a bottom-right button; themeRes stays 0 until
     * setCustomTheme is called.
     */
    public static class Builder {
        private final Activity activity;
        private final String id;
        private TargetView target;
        private String description, buttonText;
        private PositionsUtil.ItemPosition descriptionPosition = PositionsUtil.ItemPosition.CENTER;
        private PositionsUtil.ItemPosition buttonPosition = PositionsUtil.ItemPosition.BOTTOM_RIGHT;
        private int themeRes;

        /** id names the step (set as the view's tag). */
        public Builder(Activity activity, String id) {
            this.activity = activity;
            this.id = id;
        }

        public Builder setTarget(TargetView target) {
            this.target = target;
            return this;
        }

        public Builder setDescription(String description, PositionsUtil.ItemPosition position) {
            this.description = description;
            this.descriptionPosition = position;
            return this;
        }

        public Builder setButton(String text, PositionsUtil.ItemPosition position) {
            this.buttonText = text;
            this.buttonPosition = position;
            return this;
        }

        /** A style holding the ShowcaseView attributes (colours); without one the defaults apply. */
        public Builder setCustomTheme(int themeRes) {
            this.themeRes = themeRes;
            return this;
        }

        /** Makes the step and puts it over the activity's window. */
        public ShowcaseView build() {
            // The constructor copies the Builder's fields at this point, so setters called later
            // have no effect on this view.
            ShowcaseView view = new ShowcaseView(this);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }
    }
}
