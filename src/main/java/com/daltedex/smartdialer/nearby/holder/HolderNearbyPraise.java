/*
 * Shows a summary row of praise received by the user: a count text and up to three avatars in a
 * PraiseLayout. Tapping the container opens NearbyLikeNewActivity and records a stat event.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.view.View;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.andes.ui.widgets.PraiseLayout;
import com.daltedex.andes.utils.ResUtils;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.nearby.NearbyLikeNewActivity;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.daltedex.smartdialer.usage.StatRecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HolderNearbyPraise extends HolderBase<NearbyModule> implements View.OnClickListener {

    private final PraiseLayout mPraiseLayout;
    private final TextView mText;

    public HolderNearbyPraise(View itemView) {
        super(itemView);

        itemView.findViewById(R.id.holder_nearby_praise_container).setOnClickListener(this);
        mPraiseLayout = (PraiseLayout) itemView.findViewById(R.id.holder_nearby_praise_layout);
        mText = (TextView) itemView.findViewById(R.id.holder_nearby_praise_text);
        TextView arrow = (TextView) itemView.findViewById(R.id.holder_nearby_praise_arrow);
        arrow.setTypeface(TouchPalTypeface.ICON1_V6);
    }

    @Override
    public void bindHolder(NearbyModule module) {
        super.bindHolder(module);
        TLog.i(TAG, "module = [%s]", module);
        // A null module or user list returns early and leaves the row showing its previous
        // content.
        if(module == null || module.userList == null) return;
        mText.setText(ResUtils.getString(R.string.nearby_receive_flower, module.praiseCount));
        List<String> avatars = new ArrayList<>();
        // Takes at most the first three users; users [a, b, c, d] give [a, b, c], which after the
        // reverse below is bound as [c, b, a].
        for(int i = 0; i < 3 && i < module.userList.size(); i++){
            avatars.add(module.userList.get(i).avatar);
        }
        Collections.reverse(avatars);
        mPraiseLayout.bind(avatars);
    }

    @Override
    public void onClick(View v) {
        // Only the container has this listener, so every click here opens the praise list.
        v.getContext().startActivity(NearbyLikeNewActivity.getStartIntent());
        StatRecorder.record("path_nearby_person", "nearby_person_behaviour", v.getContext().getString(R.string.nearby_click_module_praise));
    }
}
