/*
 * Flattens the server's modules into list rows and draws each row with its holder. buildRows walks
 * mModules once and appends one row per module, chosen by the module's name. The "nearby" module
 * is the exception: it gives a divider plus one row per user. A single footer comes last.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all read that same mRows list. The
 * adapter shares mModules with its creator, so refreshModule edits those module objects in place
 * and rebuilds the rows, while update keeps one user's praise in step across person rows and
 * module cards.
 */
package com.daltedex.smartdialer.nearby;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.smartdialer.nearby.holder.HolderLoadMoreNearby;
import com.daltedex.smartdialer.nearby.holder.HolderNearbyBannerDiversion;
import com.daltedex.smartdialer.nearby.holder.HolderNearbyDivider;
import com.daltedex.smartdialer.nearby.holder.HolderNearbyModule;
import com.daltedex.smartdialer.nearby.holder.HolderNearbyPerson;
import com.daltedex.smartdialer.nearby.holder.HolderNearbyPraise;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.daltedex.smartdialer.viewholder.HolderLoadMoreStatus;
import com.zenvafen.matrix_battery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the nearby list, made from the server's modules in their order: the praise header,
 * the banners, a card for each module of people, and the "nearby" module as a divider followed by
 * one row for each of its people; the list ends with its footer.
 */
public class NearbyPersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The row kinds. onCreateViewHolder and onBindViewHolder both switch on these values, and any
     * value they do not list falls to the footer holder, so a new kind needs a case in both.
     */
    private static final int TYPE_PRAISE = 1;
    private static final int TYPE_BANNER = 2;
    private static final int TYPE_MODULE = 3;
    private static final int TYPE_DIVIDER = 4;
    private static final int TYPE_PERSON = 5;
    private static final int TYPE_FOOTER = 6;

    private final AppCompatActivity mActivity;
    /**
     * The same list object the caller passed in, not a copy; refreshModule writes into its
     * modules.
     */
    private final List<NearbyModule> mModules;
    /**
     * Derived from mModules by buildRows; it must be rebuilt whenever mModules changes, or
     * positions and types go out of step.
     */
    private final List<Row> mRows = new ArrayList<>();

    /**
     * One position of the list: module is null only for the footer, and person is set only for
     * person rows.
     */
    private static class Row {
        final int type;
        final NearbyModule module;
        final NearbyPerson person;

        Row(int type, NearbyModule module, NearbyPerson person) {
            this.type = type;
            this.module = module;
            this.person = person;
        }
    }

    public NearbyPersonAdapter(AppCompatActivity activity, List<NearbyModule> modules) {
        mActivity = activity;
        mModules = modules;
        buildRows();
    }

    /**
     * Example: modules named praise, hot and nearby (with 2 users) give the rows praise, module,
     * divider, person, person, footer, which is six rows. An empty module list still yields one
     * row, the footer. Clearing first lets refreshModule call this again without duplicating rows.
     */
    private void buildRows() {
        mRows.clear();
        for (NearbyModule module : mModules) {
            if (TextUtils.equals(module.name, "praise")) {
                mRows.add(new Row(TYPE_PRAISE, module, null));
            } else if (TextUtils.equals(module.name, "banner_diversion")) {
                mRows.add(new Row(TYPE_BANNER, module, null));
            } else if (TextUtils.equals(module.name, "nearby")) {
                mRows.add(new Row(TYPE_DIVIDER, module, null));
                // A nearby module with no user list still shows its divider, just no person rows.
                if (module.userList != null) {
                    for (NearbyPerson person : module.userList) {
                        mRows.add(new Row(TYPE_PERSON, module, person));
                    }
                }
            } else {
                // Any name other than the three special ones always becomes a module card.
                mRows.add(new Row(TYPE_MODULE, module, null));
            }
        }
        // Always added last, so getItemCount is never zero.
        mRows.add(new Row(TYPE_FOOTER, null, null));
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is one of the Row.type values that getItemViewType returned.
        switch (viewType) {
            case TYPE_PRAISE:
                return new HolderNearbyPraise(inflater.inflate(R.layout.holder_nearby_praise, parent, false));
            case TYPE_BANNER:
                return new HolderNearbyBannerDiversion(inflater.inflate(R.layout.holder_nearby_banner_diversion, parent, false));
            case TYPE_MODULE:
                return new HolderNearbyModule(inflater.inflate(R.layout.holder_nearby_module, parent, false));
            case TYPE_DIVIDER:
                return new HolderNearbyDivider(inflater.inflate(R.layout.holder_nearby_divider, parent, false));
            case TYPE_PERSON:
                return new HolderNearbyPerson(inflater.inflate(R.layout.holder_nearby_person_item, parent, false));
            // TYPE_FOOTER and any unknown type share this holder.
            default:
                return new HolderLoadMoreNearby(inflater.inflate(R.layout.holder_load_more_nearby, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Row row = mRows.get(position);
        // Each cast matches the holder onCreateViewHolder made for the same type; holders that can
        // change praise also receive this adapter so they can call update.
        switch (row.type) {
            case TYPE_PRAISE:
                ((HolderNearbyPraise) holder).bindHolder(row.module);
                break;
            case TYPE_BANNER:
                ((HolderNearbyBannerDiversion) holder).bindHolder(row.module, this);
                break;
            case TYPE_MODULE:
                ((HolderNearbyModule) holder).bindHolder(row.module, mActivity, this);
                break;
            case TYPE_DIVIDER:
                ((HolderNearbyDivider) holder).bindHolder(row.module);
                break;
            case TYPE_PERSON:
                ((HolderNearbyPerson) holder).bindHolder(row.person, mActivity, this);
                break;
            default:
                ((HolderLoadMoreNearby) holder).bindHolder(HolderLoadMoreStatus.NO_MORE);
                break;
        }
    }

    /**
     * Every holder made above is cast to HolderBase here, so a new holder type must extend it.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((HolderBase) holder).unbindHolder();
    }

    /**
     * A person's praise changed in one row: the same person in the other rows takes it too, and
     * those rows are drawn again.
     */
    public void update(NearbyPerson person) {
        // The identity check skips the row that raised the change, and matching is by userId. So
        // when a user appears both in a module card and as a person row, both get the new count. A
        // module card is notified once for each matching user in its list.
        for (int i = 0; i < mRows.size(); i++) {
            Row row = mRows.get(i);
            if (row.type == TYPE_PERSON && row.person != person && TextUtils.equals(row.person.userId, person.userId)) {
                copyPraise(person, row.person);
                notifyItemChanged(i);
            } else if (row.type == TYPE_MODULE && row.module.userList != null) {
                for (NearbyPerson other : row.module.userList) {
                    if (other != person && TextUtils.equals(other.userId, person.userId)) {
                        copyPraise(person, other);
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Only the praise count and whether the person can be praised are copied; the person's other
     * fields stay as they were.
     */
    private static void copyPraise(NearbyPerson from, NearbyPerson to) {
        to.praiseCount = from.praiseCount;
        to.canBePraise = from.canBePraise;
    }

    /**
     * The server's new users (or banners) of a module replace the ones shown.
     */
    public void refreshModule(NearbyModule refreshed) {
        // A null refresh leaves the list as it is and redraws nothing.
        if (refreshed == null) {
            return;
        }
        // Every module with the same name is updated. A field the refresh left null keeps its old
        // value, so a refresh carrying only users leaves the banners alone.
        for (NearbyModule module : mModules) {
            if (TextUtils.equals(module.name, refreshed.name)) {
                if (refreshed.userList != null) {
                    module.userList = refreshed.userList;
                }
                if (refreshed.banners != null) {
                    module.banners = refreshed.banners;
                }
            }
        }
        // The rows are rebuilt because the number of people may have changed, and a full notify is
        // used because positions can shift.
        buildRows();
        notifyDataSetChanged();
    }
}
