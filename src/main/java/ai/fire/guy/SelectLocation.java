/*
 * Shows the server list as a searchable, favorites-first list and hands the chosen server to
 * MainActivity. onCreate fetches servers from MainActivity.getServers(), sorts them and gives them
 * to propertyArrayAdapter. Each edit of the search box builds a new adapter from a fresh fetch and
 * runs its ValueFilter on the text. Tapping a row's star flips its favorite flag and rewrites the
 * "favorite_ids" entry in CacheManager, while tapping the row itself writes "server_location" and
 * "server_address" there. The back button, the back card and the hardware back key all start
 * MainActivity and finish this activity.
 */
package ai.fire.guy;

import ai.fire.guy.databinding.SelectLocationBinding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import app.openconnect.CacheManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.acra.ACRA;

public class SelectLocation extends AppCompatActivity {

    private SelectLocationBinding binding;
    /**
     * Holds the list last fetched from MainActivity.getServers(); both onCreate and the search
     * listener replace it.
     */
    ArrayList<Servers> servers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set night mode before super onCreate
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(
                androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
        );

        super.onCreate(savedInstanceState);
        binding = SelectLocationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        RecyclerView recyclerView = binding.serversList;
        EditText edSearch = binding.edSearch;

        // Back button click listener
        View.OnClickListener backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation starts MainActivity and then finishes this activity, so this
                // screen leaves the back stack instead of staying under MainActivity.
                Intent mainActivityIntent = new Intent(SelectLocation.this, MainActivity.class);
                startActivity(mainActivityIntent);
                finish();
            }
        };
        // Set click listeners for both back button styles
        binding.btnBack.setOnClickListener(backClickListener);
        if (binding.btnBackCard != null) { // This view may not be available !
            binding.btnBackCard.setOnClickListener(backClickListener);
        }

        try{
            // Everything from the fetch to wiring the search box sits in one try, so a failure at
            // any step is logged and leaves the adapter or the search listener unset.
            servers = MainActivity.getServers();

            // Collections.sort is stable, and Boolean.compare on the negated flags orders false
            // first, so favorites come before the rest while each group keeps its fetched order;
            // for example [A, B*, C, D*] becomes [B*, D*, A, C].
            Collections.sort(servers, new Comparator<Servers>() {
                @Override
                public int compare(Servers a, Servers b) {
                    return Boolean.compare(!a.isFavorite(), !b.isFavorite());
                }
            });

            propertyArrayAdapter adapter = new propertyArrayAdapter(this, 0, servers);
            recyclerView.setAdapter(adapter);

            edSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    System.out.println("Text [" + s + "]");
                    // Each keystroke fetches afresh and builds a new adapter, so filtering starts
                    // from what getServers returns rather than narrowing the previous result;
                    // Filter.filter matches on a worker thread and publishes on the main thread,
                    // so the new adapter shows every server until its result arrives.
                    servers = MainActivity.getServers();
                    propertyArrayAdapter adapter = new propertyArrayAdapter(SelectLocation.this, 0, servers);
                    adapter.getFilter().filter(s.toString());
                    recyclerView.setAdapter(adapter);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        catch (Exception e){
            Log.e(ACRA.LOG_TAG, "Error initializing list", e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; it mirrors the back buttons and returns true so the
        // default back handling does not also run.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back to main activity
                Intent MainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(MainActivityIntent);
                finish();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Backs the RecyclerView with two lists: allServers, a private copy used as the filter source,
     * and filteredServers, the list actually shown, which starts as the very list passed in and is
     * replaced by each published filter result.
     */
    class propertyArrayAdapter extends RecyclerView.Adapter<propertyArrayAdapter.ViewHolder>implements Filterable {

        ValueFilter valueFilter;
        private List<Servers> allServers;
        private List<Servers> filteredServers;
        private Context context;
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtLocation;
            TextView txtCountry;
            ImageView imgIcon;
            ImageView imgStar;
            public ViewHolder(View itemView) {
                super(itemView);
                txtLocation = itemView.findViewById(R.id.txtLocation);
                txtCountry = itemView.findViewById(R.id.txtCountry);
                imgIcon = itemView.findViewById(R.id.imgIcon);
                imgStar = itemView.findViewById(R.id.imgStar);
            }
        }
        public propertyArrayAdapter(SelectLocation context, int textViewResourceId, ArrayList<Servers> objects) {
            this.context = context;
            // Copying gives the filter its own source list; filteredServers shares the caller's
            // list until a filter result replaces it, so star-tap sorts before then reorder that
            // caller list in place.
            this.allServers = new ArrayList<>(objects);
            this.filteredServers = objects;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.location_layout, parent, false);
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try{
                final Servers selectedServer = filteredServers.get(position);
                holder.txtLocation.setText(selectedServer.getLocation());
                holder.txtCountry.setText(selectedServer.getCountry());
                // Clearing first stops a recycled row from keeping the previous server's flag.
                holder.imgIcon.setBackgroundResource(0);
                // The flag drawable is looked up by the lowercased icon name, so icon "US" looks
                // for drawable "us"; getIdentifier returns 0 when no drawable has that name, which
                // selects the generic gen image.
                int idFlag = context.getResources().getIdentifier(selectedServer.getIcon().toLowerCase(Locale.ROOT), "drawable", context.getPackageName());
                if(idFlag == 0)
                    holder.imgIcon.setBackgroundResource(R.drawable.gen);
                else
                    holder.imgIcon.setBackgroundResource(idFlag);

                if(selectedServer.isFavorite())
                    holder.imgStar.setImageResource(R.drawable.ic_star_fill);
                else
                    holder.imgStar.setImageResource(R.drawable.ic_star);

                holder.imgStar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag flips before the cache is read, so the add-or-remove choice
                        // below follows the new state.
                        selectedServer.setFavorite(!selectedServer.isFavorite());

                        CacheManager cm = CacheManager.getInstance(null);
                        // Favorites persist as one comma-joined string of server ids, and a null
                        // or empty value means none; rebuilding it through a HashSet drops
                        // duplicates and keeps no order, so stored "3,7,3" with id 7 un-starred
                        // becomes "3".
                        String favString = (String) cm.get("favorite_ids");
                        Set<String> favoriteIds = new HashSet<>();
                        if (favString != null && !favString.isEmpty()) {
                            favoriteIds.addAll(Arrays.asList(favString.split(",")));
                        }

                        String idStr = String.valueOf(selectedServer.getId());
                        if (selectedServer.isFavorite()) {
                            favoriteIds.add(idStr);
                        } else {
                            favoriteIds.remove(idStr);
                        }
                        String updatedFavString = TextUtils.join(",", favoriteIds);
                        cm.put("favorite_ids", updatedFavString);

                        // Re-sorting the shown list moves a newly starred server up among the
                        // favorites, and notifyDataSetChanged redraws every row because any
                        // position may have shifted.
                        Collections.sort(filteredServers, new Comparator<Servers>() {
                            @Override public int compare(Servers a, Servers b) {
                                return Boolean.compare(!a.isFavorite(), !b.isFavorite());
                            }
                        });
                        notifyDataSetChanged();
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen location and the IP that
                        // MainActivity.getSelectedServerbyLocation returns for it are stored under
                        // fixed keys before MainActivity is started.
                        CacheManager cm = CacheManager.getInstance(null);
                        cm.put("server_location", selectedServer.getLocation());
                        cm.put("server_address", MainActivity.getSelectedServerbyLocation(selectedServer.getLocation()).getIp());

                        Intent mainActivityIntent = new Intent(context, MainActivity.class);
                        context.startActivity(mainActivityIntent);
                        // context is typed as Context, so it is checked before the cast; onCreate
                        // always passes this activity.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });
            }
            catch (Exception ex){
                // A row that throws here stays partly filled from its previous binding, but takes no taps.
                holder.itemView.setOnClickListener(null);
                holder.imgStar.setOnClickListener(null);
                Log.e(ACRA.LOG_TAG, "error in onBindViewHolder", ex);
            }
        }
        @Override
        public int getItemCount() {
            return filteredServers.size();
        }
        /**
         * The filter is created on first use and reused by this adapter; because the search
         * listener builds a new adapter on every change, each search runs on a fresh filter.
         */
        @Override
        public Filter getFilter() {
            if (valueFilter == null)
                valueFilter = new ValueFilter();
            return valueFilter;
        }
        private class ValueFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A non-empty constraint keeps servers whose country contains it, ignoring case
                // through toUpperCase in the default locale, so "ger" matches "Germany"; a null or
                // empty one yields all servers.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Servers> filterList = new ArrayList<>();
                    for (int i = 0; i < allServers.size(); i++) {
                        Servers server = allServers.get(i);
                        if (server.getCountry().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            filterList.add(server);
                        }
                    }

                    //  sort favorites to top
                    Collections.sort(filterList, new Comparator<Servers>() {
                        @Override
                        public int compare(Servers a, Servers b) {
                            return Boolean.compare(!a.isFavorite(), !b.isFavorite());
                        }
                    });

                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    //  sort favorites to top
                    Collections.sort(allServers, new Comparator<Servers>() {
                        @Override
                        public int compare(Servers a, Servers b) {
                            return Boolean.compare(!a.isFavorite(), !b.isFavorite());
                        }
                    });

                    results.count = allServers.size();
                    results.values = allServers;
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown list is replaced and redrawn here, on the main thread, after
                // performFiltering has finished.
                filteredServers = (ArrayList<Servers>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
