/*
 * Shows the server's news list. onCreate builds the board, the list and its click handling, then
 * load fetches the list off the main thread. Results arrive on the main thread, and show copies
 * them into mNews and the adapter. The two must stay in the same order, because a tapped row's
 * position indexes mNews. mEmpty doubles as the status line for loading, errors and an empty list,
 * and the subscription is kept so onDestroy can end it.
 */
package com.daltedex.smartdialer.touchlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.feeds.model.FeedsConfigManager;
import com.daltedex.smartdialer.feeds.model.FeedsDialerConfig;
import com.daltedex.smartdialer.feedsNew.FindNewsBrowserActivity;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.news.NewsListResult;
import com.zenvafen.matrix_battery.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The news list: the server's news, each opening its page in the news browser. With
 * extra_show_board a board on top tells when the call-log entrance to it is shown, until closed.
 */
public class FindNewsListActivity extends TPBaseActivity {
    public static final String EXTRA_SHOW_BOARD = "extra_show_board";
    private static final String TAG = "FindNewsListActivity";

    /**
     * Parallel to the adapter's rows: row i shows entry i of mNews, and tapping it opens that
     * entry's url.
     */
    private final List<NewsListResult.News> mNews = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    /**
     * Shows the loading, error and empty-list messages.
     */
    private TextView mEmpty;
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_find_news_list);
        findViewById(R.id.funcbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final View board = findViewById(R.id.find_news_board);
        if (getIntent().getBooleanExtra(EXTRA_SHOW_BOARD, false)) {
            // The board text fills the entrance string with the display begin and end values of
            // the call-log entrance from the feeds config.
            FeedsDialerConfig.CalllogEnterConfig config = FeedsConfigManager.getInstance().getData().getCalllogEnterConfig();
            ((TextView) findViewById(R.id.find_news_board_text)).setText(
                    getString(R.string.feeds_calllog_entrance_desc, config.getDisplayBegin(), config.getDisplayEnd()));
            findViewById(R.id.find_news_board_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only hides the board on this screen. Nothing is stored, so the board
                    // shows again the next time the screen opens with the extra.
                    board.setVisibility(View.GONE);
                }
            });
            board.setVisibility(View.VISIBLE);
        } else {
            board.setVisibility(View.GONE);
        }

        mEmpty = (TextView) findViewById(R.id.find_news_empty);
        ListView list = (ListView) findViewById(R.id.find_news_list);
        // Each row is a single string shown in find_news_title of item_find_news.
        mAdapter = new ArrayAdapter<>(this, R.layout.item_find_news, R.id.find_news_title);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FindNewsListActivity.this, FindNewsBrowserActivity.class);
                // The news url goes to FindNewsBrowserActivity as its URL extra.
                intent.putExtra(FindNewsBrowserActivity.EXTRA_URL_STRING, mNews.get(position).url);
                startActivity(intent);
            }
        });
        load();
    }

    private void load() {
        // A placeholder shows while loading; show or an error replaces it.
        mEmpty.setText("加载中…");
        mSubscription = NetHandler.getInst().fetchNewsList()
                .subscribeOn(BackgroundExecutor.network())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<NewsListResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request leaves the list as it was and shows the network
                        // message.
                        TLog.e(TAG, "news: %s", e);
                        mEmpty.setText(R.string.network_not_reachable_message);
                    }

                    @Override
                    public void onNext(BaseResponse<NewsListResult> response) {
                        // A non-OK result code, or a missing result or news list, shows the same
                        // network message as a failed request.
                        if (response.resultCode != NetHandler.RESULT_OK || response.result == null || response.result.news == null) {
                            mEmpty.setText(R.string.network_not_reachable_message);
                            return;
                        }
                        show(response.result.news);
                    }
                });
    }

    private void show(List<NewsListResult.News> news) {
        mNews.clear();
        mNews.addAll(news);
        mAdapter.clear();
        for (NewsListResult.News item : news) {
            // Title and source share one row, on two lines.
            mAdapter.add(item.title + "\n" + item.source);
        }
        mEmpty.setText("暂无资讯");
        // The status line shows only for an empty list; with news it is hidden.
        mEmpty.setVisibility(news.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops callbacks from touching this screen's views after it is destroyed.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
