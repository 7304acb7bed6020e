/*
 * Base fragment that builds its own RecyclerView, loads the favorites of its type once the view
 * exists and binds each item's name into a stock one-line row. load() fetches on the network
 * executor and parses the data entries into Items. It then posts the swap of the items list
 * through the RecyclerView, so items only changes on the main thread. Subclasses give the type
 * through the constructor and the detail screen through detailActivity(), and they may replace
 * url() or react in onLoaded().
 */
package favoritetabs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.link.SignedHttpClient;
import base.BaseFragment;
import util.AppExecutors;
import util.Logger;

/**
 * A plain list of the user's favorites of one relation type ("event", "team" or "league"). Each
 * row shows the item's name; a tap opens the item's detail page.
 */
public abstract class FavoriteListFragment extends BaseFragment {

    public static class Item {
        public String id = "";
        public String name = "";
    }

    private final String type;
    /**
     * Backing list of the adapter; it is only replaced inside the posted block of load().
     */
    private final ArrayList<Item> items = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();
    private RecyclerView recyclerView;
    /**
     * Stops overlapping loads: a second load() while one runs returns at once. It is cleared when
     * the view is gone or inside the posted block.
     */
    private boolean loading = false;

    protected FavoriteListFragment(String type) {
        this.type = type;
    }

    /** The page a tapped row opens, or null when there is none. It gets the item id as "id". */
    protected abstract Class<?> detailActivity();

    /** Where the list of items ({itemId, name}) comes from. */
    protected String url() {
        return "https://api.scores.example/api/user/favorites/" + type;
    }

    /** Runs on the main thread once the loaded items show. */
    protected void onLoaded(boolean empty) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code, so no layout file is involved.
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading here makes sure recyclerView is set before the worker reads it.
        load();
    }

    public void load() {
        if (loading) {
            return;
        }
        loading = true;
        AppExecutors.getInstance().networkIO.execute(() -> {
            ArrayList<Item> list = new ArrayList<>();
            try {
                String content = SignedHttpClient.getInstance().get(url(), null);
                if (!TextUtils.isEmpty(content)) {
                    JSONArray array = new JSONObject(content).optJSONArray("data");
                    int count = array != null ? array.length() : 0;
                    for (int i = 0; i < count; i++) {
                        JSONObject object = array.optJSONObject(i);
                        if (object == null) {
                            continue;
                        }
                        Item item = new Item();
                        // Missing fields become empty strings; an item without an id still shows
                        // but opens nothing on tap.
                        item.id = object.optString("itemId", "");
                        item.name = object.optString("name", "");
                        list.add(item);
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }
            // Read once into a local, so the null check and the post use the same view.
            RecyclerView view = recyclerView;
            if (view == null) {
                // With no view the loaded list is dropped and the flag reset, so a later load()
                // can run.
                loading = false;
                return;
            }
            // Posting through the view runs the swap on the main thread.
            view.post(() -> {
                loading = false;
                items.clear();
                items.addAll(list);
                adapter.notifyDataSetChanged();
                // empty is true whenever nothing loaded, errors included, so subclasses can show
                // an empty state.
                onLoaded(items.isEmpty());
            });
        });
    }

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Item item = items.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.name);
            // The listener is set on every bind and captures that row's item, so a recycled row
            // opens the item it shows now.
            holder.itemView.setOnClickListener(v -> {
                Class<?> target = detailActivity();
                // A null target or an empty id makes the tap do nothing.
                if (target != null && !TextUtils.isEmpty(item.id)) {
                    Intent intent = new Intent(context, target);
                    intent.putExtra("id", item.id);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
