/*
 * Lets the user pick a split-tunnel mode and a set of installed apps, and saves each change to
 * CacheManager as it happens, with no save step. onCreate reads back the saved mode and
 * comma-joined package list, restores the radio buttons, and fills apps with every installed
 * application but this one, sorted by label. Each keystroke makes showApps filter that full list
 * into the adapter. AppAdapter binds each row's checkbox to the shared selectedApps set, so a tick
 * survives filtering and row recycling. Every tick or untick rewrites the whole saved list.
 */
package ai.fire.guy;

import ai.fire.guy.databinding.ActivityAppFilterBinding;
import ai.fire.guy.databinding.ItemAppFilterBinding;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.openconnect.CacheManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Split tunnelling: the mode ("disabled", "exclude" or "include") and the ticked packages, kept in
 * CacheManager as "split_tunnel_mode" and "split_tunnel_apps" (comma-joined) for OpenVpnService.
 */
public class AppFilterActivity extends AppCompatActivity {

    private ActivityAppFilterBinding binding;
    private CacheManager cacheManager;
    /**
     * Every installed app but this one, sorted by label. It is built once in onCreate and not
     * changed after, so each search filters from the full list.
     */
    private final List<AppItem> apps = new ArrayList<>();
    /**
     * Ticked package names, shared by every row. Being a set, it keeps each package once; being
     * linked, it keeps tick order in the saved string.
     */
    private final Set<String> selectedApps = new LinkedHashSet<>();
    private final AppAdapter adapter = new AppAdapter();

    /**
     * One row of the list. The label is loaded once in onCreate so that sorting and searching need
     * not load it again; the ApplicationInfo supplies the package name and icon.
     */
    static class AppItem {
        final String name;
        final ApplicationInfo info;

        AppItem(String name, ApplicationInfo info) {
            this.name = name;
            this.info = info;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the night theme is in force when the activity builds its
        // views.
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES);
        super.onCreate(savedInstanceState);
        binding = ActivityAppFilterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        cacheManager = CacheManager.getInstance(null);

        String savedApps = (String) cacheManager.get("split_tunnel_apps");
        // An empty string is skipped because "".split(",") yields one empty element, which would
        // add an empty package name to the set.
        if (savedApps != null && !savedApps.isEmpty()) {
            selectedApps.addAll(Arrays.asList(savedApps.split(",")));
        }
        String mode = (String) cacheManager.get("split_tunnel_mode");
        // The button is checked before the listener below is attached, so restoring the mode does
        // not write it back. Any other value, null included, shows as disabled.
        if ("exclude".equals(mode)) {
            binding.rbExclude.setChecked(true);
        } else if ("include".equals(mode)) {
            binding.rbInclude.setChecked(true);
        } else {
            binding.rbDisabled.setChecked(true);
        }
        binding.rgFilterMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id but the two named buttons counts as disabled. Choosing disabled keeps the
                // saved app list, which OpenVpnService ignores in that mode.
                String mode = checkedId == R.id.rbExclude ? "exclude" : checkedId == R.id.rbInclude ? "include" : "disabled";
                cacheManager.put("split_tunnel_mode", mode);
            }
        });

        PackageManager packageManager = getPackageManager();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            // This app is left out, so it can never be ticked.
            if (!info.packageName.equals(getPackageName())) {
                apps.add(new AppItem(String.valueOf(info.loadLabel(packageManager)), info));
            }
        }
        Collections.sort(apps, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem a, AppItem b) {
                // Case-insensitive, so "maps" sorts before "Messages" by a-before-e, whatever the
                // capitals.
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        binding.appsRecyclerView.setAdapter(adapter);
        // An empty query matches every app, because every string contains the empty string.
        showApps("");

        binding.edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showApps(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        View.OnClickListener backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        binding.btnBack.setOnClickListener(backClickListener);
        binding.btnBackCard.setOnClickListener(backClickListener);
    }

    /** Shows the apps whose name or package contains the query, ignoring case. */
    private void showApps(String query) {
        // Label, package and query are all lower-cased with the root locale. A query "Chr"
        // therefore matches the label "Chrome" or any package name containing "chr".
        String needle = query.toLowerCase(Locale.ROOT);
        List<AppItem> shown = new ArrayList<>();
        for (AppItem app : apps) {
            if (app.name.toLowerCase(Locale.ROOT).contains(needle) || app.info.packageName.toLowerCase(Locale.ROOT).contains(needle)) {
                shown.add(app);
            }
        }
        // A new list replaces the old one each time, and notifyDataSetChanged redraws every row.
        // selectedApps is not touched, so ticks on apps hidden by the search are kept.
        adapter.shown = shown;
        adapter.notifyDataSetChanged();
    }

    class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {

        /**
         * The filtered rows. It starts empty and showApps replaces it whole.
         */
        List<AppItem> shown = new ArrayList<>();

        class ViewHolder extends RecyclerView.ViewHolder {
            final ItemAppFilterBinding row;

            ViewHolder(ItemAppFilterBinding row) {
                super(row.getRoot());
                this.row = row;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(ItemAppFilterBinding.inflate(getLayoutInflater(), parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final AppItem app = shown.get(position);
            holder.row.appName.setText(app.name);
            holder.row.packageName.setText(app.info.packageName);
            // The icon is loaded from PackageManager on every bind; it is not cached in AppItem.
            holder.row.appIcon.setImageDrawable(app.info.loadIcon(getPackageManager()));
            // Rows are recycled: the old listener must not hear the new row's state.
            holder.row.appCheckbox.setOnCheckedChangeListener(null);
            // The box shows this app's entry in selectedApps, not whatever check the recycled row
            // had before.
            holder.row.appCheckbox.setChecked(selectedApps.contains(app.info.packageName));
            holder.row.appCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener keeps the app it was bound with. After adding or removing the
                    // package it saves the whole set, so OpenVpnService reads the current list the
                    // next time it builds its interface.
                    if (isChecked) {
                        selectedApps.add(app.info.packageName);
                    } else {
                        selectedApps.remove(app.info.packageName);
                    }
                    // Joined in set order. For example, ticking a, then b, then unticking a saves
                    // "b".
                    cacheManager.put("split_tunnel_apps", TextUtils.join(",", selectedApps));
                }
            });
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    }
}
