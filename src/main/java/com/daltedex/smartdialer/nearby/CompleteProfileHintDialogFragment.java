/*
 * A small dialog that asks the user to complete their profile before a nearby action. newInstance
 * packs the kind and an avatar into the arguments. onCreateView reads them back to pick the hint
 * text from TEXTS, show the avatar and record that the hint was shown. Either button dismisses the
 * dialog; only the confirm button opens the profile guide and records a click. Both records carry
 * the kind, so shows and clicks can be matched.
 */
package com.daltedex.smartdialer.nearby;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.smartdialer.profile.CompleteProfileActivity;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.zenvafen.matrix_battery.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Asks the user to complete the own profile before what was tried on the nearby screen (kind):
 * being seen at all (1), a profile (2), a greeting (3), a praise (4) or a sincere game (5); the
 * other person's avatar is shown when given. The button opens the complete-profile guide.
 */
public class CompleteProfileHintDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final int KIND_ENTRY = 1;
    public static final int KIND_PROFILE = 2;
    public static final int KIND_HI = 3;
    public static final int KIND_PRAISE = 4;
    public static final int KIND_SINCERE = 5;

    @IntDef({KIND_ENTRY, KIND_PROFILE, KIND_HI, KIND_PRAISE, KIND_SINCERE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CompleteProfileHintKindSpec {
    }

    /**
     * Ordered to match the kinds: KIND_ENTRY is index 0, up to KIND_SINCERE at index 4. A new kind
     * needs its text at index kind - 1.
     */
    private static final int[] TEXTS = {R.string.nearby_complete_profile_entry, R.string.nearby_complete_profile_look,
            R.string.nearby_complete_profile_hi, R.string.nearby_complete_profile_praise, R.string.nearby_complete_profile_sincere};

    /**
     * The kind and avatar travel in the arguments Bundle, so they survive the fragment being
     * recreated.
     */
    public static CompleteProfileHintDialogFragment newInstance(@CompleteProfileHintKindSpec int kind, String avatar) {
        CompleteProfileHintDialogFragment fragment = new CompleteProfileHintDialogFragment();
        Bundle args = new Bundle();
        args.putInt("kind", kind);
        args.putString("avatar", avatar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested here, before the dialog receives its content view. The
        // transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        View root = inflater.inflate(R.layout.dialog_complete_profile_hint, container, false);
        // Falls back to KIND_ENTRY if the arguments have no kind.
        int kind = getArguments().getInt("kind", KIND_ENTRY);
        ((TextView) root.findViewById(R.id.complete_profile_hint_text)).setText(TEXTS[Math.max(0, Math.min(kind, KIND_SINCERE) - 1)]);
        ContactPhotoView avatar = (ContactPhotoView) root.findViewById(R.id.complete_profile_hint_avatar);
        avatar.setImage(getArguments().getString("avatar"));
        root.findViewById(R.id.complete_profile_hint_ensure).setOnClickListener(this);
        root.findViewById(R.id.complete_profile_hint_cancel).setOnClickListener(this);
        // The raw kind is appended, e.g. "show_complete_profile_hint_3", which matches the click
        // record below.
        StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "show_complete_profile_hint_" + kind);
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.complete_profile_hint_ensure) {
            startActivity(CompleteProfileActivity.getStartIntent());
            StatRecorder.record("path_nearby_person", "nearby_person_behaviour",
                    "click_complete_profile_hint_" + getArguments().getInt("kind"));
        }
        // Reached by both buttons. dismissAllowingStateLoss still closes the dialog when the
        // activity has already saved its state.
        dismissAllowingStateLoss();
    }
}
