/*
 * Binds a section-divider row by loading the module's icon URL into the image view with Glide and
 * showing the module's title.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;

public class HolderNearbyDivider extends HolderBase<NearbyModule> {

    private final ImageView mIcon;
    private final TextView mName;

    public HolderNearbyDivider(View itemView) {
        super(itemView);

        mIcon = (ImageView) itemView.findViewById(R.id.holder_nearby_divider_icon);
        mName = (TextView) itemView.findViewById(R.id.holder_nearby_divider_name);
    }

    @Override
    public void bindHolder(NearbyModule module) {
        // The module must be non-null, since its icon URL and title are read without a check.
        super.bindHolder(module);

        Glide.with(itemView.getContext())
                .load(module.iconUrl)
                .into(mIcon);

        mName.setText(module.title);
    }
}
