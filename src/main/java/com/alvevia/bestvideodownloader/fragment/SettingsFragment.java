/*
 * Backs the settings screen. It shows the current save_path from AppData, fills the site spinner
 * from the browse_sites array, and launches a single-directory picker from the change-path button.
 * onFileSelected only updates the displayed path; this class does not write the setting.
 */
package com.alvevia.bestvideodownloader.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvevia.bestvideodownloader.R;
import com.alvevia.bestvideodownloader.events.HomeActivityEvents;
import com.alvevia.bestvideodownloader.events.SettingsFragmentEvents;
import com.alvevia.bestvideodownloader.util.AppData;
import com.alvevia.bestvideodownloader.util.Values;
import com.nononsenseapps.filepicker.FilePickerActivity;

public class SettingsFragment extends Fragment implements SettingsFragmentEvents {

    private final String TAG = "SettingsFragment";

    private View rootView;
    private Context context;

    /**
     * Assigned in onAttach only when the host implements HomeActivityEvents and cleared in
     * onDetach; nothing else here calls it.
     */
    private HomeActivityEvents parentEvents;
    private TextView tvBrowse;
    private Button btnChangePath;
    private Spinner spinnerSite;
    private TextView textView;

    /**
     * Request code passed with the picker launch so the returned directory can be told apart from
     * other results.
     */
    public static final int PICK_FILE = 567;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        context = rootView.getContext();
        initComponents();
        return rootView;
    }

    private void initComponents() {

        textView = (TextView) rootView.findViewById(R.id.textView);
        tvBrowse = (TextView) rootView.findViewById(R.id.tvBrowse);
        btnChangePath = (Button) rootView.findViewById(R.id.btnChangePath);

        // The label shows whatever AppData holds under save_path, the same key DownloadFragment
        // reads to build each download's target path.
        String path = AppData.getData(context, "save_path");
        tvBrowse.setText(path);

        Typeface fontRegular = Values.getFontRegular(context);
        Typeface fontLight = Values.getFontLight(context);

        textView.setTypeface(fontRegular);
        tvBrowse.setTypeface(fontLight);
        btnChangePath.setTypeface(fontLight);

        spinnerSite = (Spinner) rootView.findViewById(R.id.spinnerSite);
        // The spinner shows the browse_sites string array using the app's own item and drop-down
        // layouts.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                context, R.array.browse_sites, R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerSite.setAdapter(adapter);
        btnChangePath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilePickerIntent();
            }
        });
    }


    /**
     * Starts the picker in directory mode with a single selection allowed and folder creation
     * enabled, opening at the external storage root; the chosen path comes back with the PICK_FILE
     * request code.
     */
    private void openFilePickerIntent() {

        // Directory picker starting at external storage
        Intent i = new Intent(context, FilePickerActivity.class);
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, true);
        i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_DIR);
        i.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());
        startActivityForResult(i, PICK_FILE);
    }


    @Override
    public void onFileSelected(String newSavePath) {
        tvBrowse.setText(newSavePath);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // When the host does not implement HomeActivityEvents, parentEvents stays null.
        if (context instanceof HomeActivityEvents) {
            parentEvents = (HomeActivityEvents) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentEvents = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
