/*
 * Fills the Image tab with a three-column grid of the depth masks stored under files/depthmasks,
 * plus Pick and Draw buttons. Until the DEPTH_MASKS_LOADED flag is saved, the grid holds a single
 * empty-state row. Both the gallery pick and the drawing screen are started on the host activity,
 * so their results reach it rather than this fragment. Picking needs storage permission: the
 * fragment asks through the activity, and on a grant pickImage runs again. The host must be a
 * BaseActivity, since the saved flag is read through its utilities.
 */
package galvario.stereogramviewer.fragments;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.activities.BaseActivity;
import galvario.stereogramviewer.activities.DrawActivity;
import galvario.stereogramviewer.adapter.MasksAdapter;
import galvario.stereogramviewer.model.GridItem;
import galvario.stereogramviewer.service.MyDownloadService;
import galvario.stereogramviewer.utils.Constants;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * Image tab of SelectDepthMaskActivity: the downloaded depth masks, or a picked or drawn image.
 * Picked and drawn images come back to the activity's onActivityResult as requests 1 and 2.
 */
public class DepthMaskImageFragment extends Fragment implements View.OnClickListener {
    RecyclerView recyclerView;
    MasksAdapter masksAdapter;

    public static DepthMaskImageFragment newInstance(String param1, String param2) {
        DepthMaskImageFragment fragment = new DepthMaskImageFragment();
        Bundle args = new Bundle();
        // Both strings are kept in the fragment's arguments, which the system restores when it
        // re-creates the fragment.
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_depth_mask_image, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        // The adapter is built with the hosting activity.
        masksAdapter = new MasksAdapter(new ArrayList<GridItem>(), getActivity());

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The empty-state row spans the whole width.
                return masksAdapter.getItemViewType(position) == MasksAdapter.VIEW_TYPE_ITEM ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(masksAdapter);

        view.findViewById(R.id.btnPickImage).setOnClickListener(this);
        view.findViewById(R.id.btnDraw).setOnClickListener(this);
        // Called after the adapter is attached, so the list or the empty-state row appears at
        // once.
        showDepthMasks();
    }

    /**
     * Lists the masks found in files/depthmasks once all were downloaded. Until then a single
     * empty-state row offers the download.
     */
    public void showDepthMasks() {
        // This cast fails if the host is not a BaseActivity.
        masksAdapter.showDownloaded(((BaseActivity) getActivity()).getUtils().getReadPref().getBooleanValue(Constants.DEPTH_MASKS_LOADED),
                new File(getActivity().getFilesDir(), "depthmasks"), Constants.TOTAL_DEPTHMASK_IMAGES, MasksAdapter.VIEW_TYPE_NO_ITEM);
    }

    /**
     * One service start per mask, each with the remote path "depthmasks/N.jpg". The activity
     * counts the completions.
     */
    public void startDownloading(int from, int to) {
        // Both ends are included: from 1 to 5 starts five downloads, depthmasks/1.jpg to
        // depthmasks/5.jpg.
        for (int i = from; i <= to; i++) {
            Intent intent = new Intent(getActivity(), MyDownloadService.class)
                    .putExtra("extra_download_path", "depthmasks/" + i + ".jpg")
                    .setAction("action_download");
            getActivity().startService(intent);
        }
    }

    /**
     * The permission is asked through the activity, which forwards request 124 back here.
     */
    private void pickImage() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Starting the picker on the activity sends its result to the activity's
            // onActivityResult.
            getActivity().startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
        } else {
            // If the user denies, nothing follows; pressing Pick again asks again.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 124);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result, which happens when the request is interrupted, opens nothing. After a
        // grant, pickImage passes its permission check and opens the gallery.
        if (requestCode == 124 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPickImage) {
            pickImage();
        } else if (v.getId() == R.id.btnDraw) {
            // The drawing screen's result also goes to the activity, under request 2.
            getActivity().startActivityForResult(new Intent(getActivity(), DrawActivity.class), 2);
        }
    }
}
