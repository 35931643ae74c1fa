/*
 * Drives the save overlay: a status line and progress bar while saving, then a list of apps that
 * accept a JPEG send. showSaving returns to the saving state. showSaved stores the file's Uri and
 * fills the list through loadShareTargets, and a tap on a row sends that Uri straight to the
 * chosen activity and logs its name. The back button resets the panel to saving and asks the
 * activity to hide the overlay.
 */
package com.veltazo.totalcollage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharePanel {
    Context context;
    /**
     * Set only by showSaved; the row click handler attaches it to the outgoing intent.
     */
    Uri savedUri;
    private RelativeLayout rootLayout;
    private RelativeLayout shareLayout;
    private TextView statusText;
    private ProgressBar progressBar;
    private Button backButton;
    ListView shareList;
    private ShareAdapter adapter;
    /**
     * Created once and then cleared and refilled, so the adapter built on it keeps seeing the
     * current targets.
     */
    private List resolvedTargets;

    public SharePanel(Context context, RelativeLayout saveRootLayout) {
        this.context = context;
        this.rootLayout = saveRootLayout;

        bindViews();
    }

    public void bindViews() {
        shareLayout = (RelativeLayout) rootLayout.findViewById(R.id.rl_share);
        statusText = (TextView) rootLayout.findViewById(R.id.tv_status);
        statusText.setTypeface(Typeface.DEFAULT);
        progressBar = (ProgressBar) rootLayout.findViewById(R.id.progress_bar);
        shareList = (ListView) rootLayout.findViewById(R.id.lv_share);

        backButton = (Button) rootLayout.findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show the saving message again and close the share panel
                showSaving();
                ((ActivityEditCollage) context).hideSavePanel();
            }
        });

        //prevent events from going through
        rootLayout.setOnClickListener(new View.OnClickListener() {
            // An empty handler makes the overlay consume taps so they do not reach views behind
            // it.
            @Override
            public void onClick(View v) {
            }
        });

        shareList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position,
                                    long id) {
                ResolveInfo resolveInfo =
                        (ResolveInfo) shareList.getAdapter().getItem(position);

                // An explicit component sends to the tapped app directly instead of showing the
                // system chooser.
                ComponentName name = new ComponentName(
                        resolveInfo.activityInfo.applicationInfo.packageName,
                        resolveInfo.activityInfo.name);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.setComponent(name);

                shareIntent.setType("image/jpeg");
                // The stream extra carries the saved file's Uri; it is null if showSaved was never
                // called.
                shareIntent.putExtra(Intent.EXTRA_STREAM, savedUri);
                ((ActivityEditCollage) context).startActivity(shareIntent);

                //log the destination that was chosen for the share intent
                Map<String, String> params = new HashMap<String, String>();
                // The component's string form names the chosen app in the logged event.
                params.put("Application", name.toString());
                FlurryAgent.logEvent("Share_Image", params);
            }
        });

        //show the saving layout by default
        showSaving();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void showSaving() {
        statusText.setText(context.getResources().getString(R.string.message_saving));
        // INVISIBLE hides the share layout while keeping its space in the layout.
        shareLayout.setVisibility(View.INVISIBLE);
    }

    public void showSaved(Uri savedUri) {
        this.savedUri = savedUri;
        statusText.setText(context.getResources().getString(R.string.message_saved));
        //attach the send intent to the share options

        Intent actionIntent = new Intent(Intent.ACTION_SEND);
        actionIntent.setType("image/jpeg");
        // The query intent carries only the action and the JPEG type, which is enough to match
        // apps; the file itself is added only when a row is tapped.
        loadShareTargets(actionIntent);

        shareLayout.setVisibility(View.VISIBLE);
    }

    public void loadShareTargets(Intent actionIntent) {
        PackageManager pm = context.getPackageManager();

        if (resolvedTargets == null) {
            resolvedTargets = new ArrayList();
        } else {
            resolvedTargets.clear();
        }

        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the ones an
        // implicit send would reach.
        List resInfo = pm.queryIntentActivities(actionIntent, PackageManager.MATCH_DEFAULT_ONLY);
        resolvedTargets.addAll(resInfo);
        // Sorted by display label, so the list is alphabetical by app name.
        Collections.sort(resolvedTargets,
                new ResolveInfo.DisplayNameComparator(pm));

        // The adapter is made on the first load only; later loads reuse it and rely on
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new ShareAdapter(this, pm, resolvedTargets);
        }

        shareList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
