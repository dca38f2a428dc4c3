/*
 * Each sub-view of the profile screen extends this class. It builds its children in init and
 * redraws in onInfoChanged whenever the screen calls onUserInfoChanged.
 */
package com.daltedex.smartdialer.profile.uitools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.daltedex.smartdialer.profile.delegate.IProfileMainDelegate;
import com.daltedex.smartdialer.profile.delegate.IProfileSubViewDelegate;

/**
 * Base of the profile's sub-views: builds itself in init() and draws the user's info, read from
 * the screen's ProfileManager, in onInfoChanged().
 */
public abstract class ProfileBaseLayout extends FrameLayout implements IProfileSubViewDelegate {
    protected IProfileMainDelegate mMainTabDelegate;

    public ProfileBaseLayout(Context context) {
        super(context);
        // init runs from the superclass constructor, before the subclass's own field initializers.
        // A subclass field declared with an initializer would therefore overwrite what init set;
        // fields set in init must have none.
        init();
    }

    public ProfileBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setMainTabDelegate(IProfileMainDelegate delegate) {
        mMainTabDelegate = delegate;
    }

    @Override
    public void onUserInfoChanged() {
        // Guards every draw, so onInfoChanged may assume the delegate and its ProfileManager are
        // both set.
        if (mMainTabDelegate != null && mMainTabDelegate.getProfileManager() != null) {
            onInfoChanged();
        }
    }

    @Override
    public void onDestroy() {
        destroy();
    }

    protected abstract void init();

    protected abstract void onInfoChanged();

    protected abstract void destroy();
}
