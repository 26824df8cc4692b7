/*
 * Turns the text the user types into a black 800 by 400 bitmap with the text in bold white, and
 * hands each bitmap to the host through OnFragmentInteractionListener. onAttach casts the host
 * context to that listener. onViewCreated sends one bitmap for the field's current text, then one
 * more after every edit. onDetach clears the listener, so edits that arrive after detaching send
 * nothing. Each call to textToBitmap makes a new bitmap, and the fragment keeps none of them.
 */
package galvario.stereogramviewer.fragments;

import galvario.stereogramviewer.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Text tab of SelectDepthMaskActivity. The typed text is drawn white on black, so the letters
 * stand out nearest. The bitmap goes to the activity when the view is made and on every change.
 */
public class DepthMaskTextFragment extends Fragment {
    /**
     * Every bitmap has this fixed size, whatever the text or the screen.
     */
    private static final int WIDTH = 800;
    private static final int HEIGHT = 400;

    private OnFragmentInteractionListener mListener;

    public static DepthMaskTextFragment newInstance(String param1, String param2) {
        DepthMaskTextFragment fragment = new DepthMaskTextFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement OnFragmentInteractionListener; any other context makes
        // this cast throw ClassCastException, and the fragment fails to attach.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_depth_mask_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText etText = view.findViewById(R.id.etText);
        // Only afterTextChanged does any work, because by then the Editable holds the finished
        // text of the edit.
        etText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null)
                    mListener.onResultTextBitmap(textToBitmap(s.toString()));
            }
        });
        // This first call gives the host a bitmap before any typing; an empty field measures 0
        // wide and draws nothing, so the bitmap is plain black.
        if (mListener != null)
            mListener.onResultTextBitmap(textToBitmap(etText.getText().toString()));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The text is centred and shrunk to fit nine tenths of the width.
     */
    private Bitmap textToBitmap(String text) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // The starting size is 60% of the height, which is 240 px.
        paint.setTextSize(HEIGHT * 0.6f);
        float textWidth = paint.measureText(text);
        // Text width scales with text size, so the size is cut by the overflow ratio: text
        // measuring 900 px at 240 is over the 720 px limit and becomes 240 × 720 / 900 = 192,
        // about 720 px wide.
        if (textWidth > WIDTH * 0.9f)
            paint.setTextSize(paint.getTextSize() * WIDTH * 0.9f / textWidth);
        // ascent() is negative and descent() is positive, so taking their mean from y = 200 sets
        // the baseline where the glyphs' vertical middle lands on the bitmap's centre line.
        canvas.drawText(text, WIDTH / 2f, HEIGHT / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        return bitmap;
    }

    public interface OnFragmentInteractionListener {
        void onResultTextBitmap(Bitmap textBitmap);
    }
}
