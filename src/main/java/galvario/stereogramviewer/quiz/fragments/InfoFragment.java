/*
 * Shows a title and a description passed in through the argument Bundle that newInstance builds.
 * onCreateView copies both strings into the tvTitle and tvDescription views of fragment_info. The
 * strings live in the arguments, not in fields, so they are still there when the system recreates
 * the fragment.
 */
package galvario.stereogramviewer.quiz.fragments;

import galvario.stereogramviewer.R;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * One page of the quiz's info screen: a title and its description.
 */
public class InfoFragment extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";

    public static InfoFragment newInstance(String title, String description) {
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A key missing from the arguments yields null from getString, and TextView shows null as
     * empty text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(getArguments().getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.tvDescription)).setText(getArguments().getString(ARG_DESCRIPTION));
        return view;
    }

    /**
     * Implemented by the activity that holds these pages.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
