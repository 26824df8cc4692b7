/*
 * Builds one page that shows a stereogram loaded with Glide from the app's files directory, using
 * the name kept in the fragment's arguments. When that name is null, the page hides the image and
 * shows the tvEnd view instead. newInstance must create the fragment, because onCreateView reads
 * the name only from getArguments.
 */
package galvario.stereogramviewer.fragments;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.model.StereoImage;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * One full-screen stereogram, read by name from the app's files. Without an image it is the plain
 * end page.
 */
public class FullPreviewFragment extends Fragment {
    private static final String ARG_NAME = "name";

    public static FullPreviewFragment newInstance(StereoImage stereoImage) {
        FullPreviewFragment fragment = new FullPreviewFragment();
        Bundle args = new Bundle();
        // A null StereoImage stores a null name, and onCreateView turns that into the end page.
        args.putString(ARG_NAME, stereoImage == null ? null : stereoImage.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_preview, container, false);
        // A fragment made without newInstance has no arguments Bundle, so this call would throw a
        // NullPointerException.
        String name = getArguments().getString(ARG_NAME);
        AppCompatImageView imgStereogram = view.findViewById(R.id.imgStereogram);
        if (name == null) {
            imgStereogram.setVisibility(View.GONE);
            view.findViewById(R.id.tvEnd).setVisibility(View.VISIBLE);
        } else {
            // Glide.with(this) ties the load to this fragment's lifecycle, and the File resolves
            // the name relative to getFilesDir().
            Glide.with(this).load(new File(requireContext().getFilesDir(), name)).into(imgStereogram);
        }
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
