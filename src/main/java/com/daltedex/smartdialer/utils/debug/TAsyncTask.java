package com.daltedex.smartdialer.utils.debug;

import android.os.AsyncTask;

/**
 * The app's base for background tasks.
 */
public abstract class TAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
