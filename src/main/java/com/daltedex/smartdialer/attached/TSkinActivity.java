package com.daltedex.smartdialer.attached;

import com.daltedex.smartdialer.TPBaseActivity;

/**
 * A screen drawn with the chosen skin.
 */
public class TSkinActivity extends TPBaseActivity {
}
