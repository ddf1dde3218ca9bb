/*
 * Lists directory-recommended forums. The constructor collects favorite forum IDs from the local
 * database and ignored IDs from a cache file, then sends both in a "get_recommended" request.
 * callBack turns the "list" into TapatalkForum rows, which queue their icons in bmLoader. It posts
 * code 39 to the activity unless cancelled and starts a thread that posts code 14 after each icon
 * wait. ignore() stores a forum ID in the cache and drops its row, and saveFavoriate adds a forum
 * to the database when the auto-add preference is on.
 */
package com.syledor.tapatalkeightforums.adapter.directory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syledor.tapatalkeightforums.TapatalkApp;
import com.syledor.tapatalkeightforums.activity.directory.me.RecommendForumActivity;
import com.syledor.tapatalkeightforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalkeightforums.adapter.CallBackInterface;
import com.syledor.tapatalkeightforums.bean.TapatalkForum;
import com.syledor.tapatalkeightforums.sqlhelper.FavoriateSqlHelper;
import com.syledor.tapatalkeightforums.util.TapatalkEngineDirectory;
import com.syledor.tapatalkeightforums.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecommendForumAdapter extends BaseAdapter implements
        CallBackInterface {

    private ArrayList<TapatalkForum> mDatas = new ArrayList<TapatalkForum>();
    /**
     * String IDs of saved favorites, sent with the request.
     */
    private ArrayList ids = new ArrayList();
    /**
     * Relative cache key under which ignored IDs persist across runs.
     */
    private String ignoreIdsCache = "longterm/ignoreid.cache";
    private ArrayList ignoreIds = new ArrayList();
    private TapatalkEngineDirectory engine = null;
    private boolean isOpCancel = false;
    private RecommendForumActivity mContext;
    private BaseAdapter mThis;
    Util.BitMapLoader bmLoader;

    public RecommendForumAdapter(RecommendForumActivity c) {
        mContext = c;
        mThis = this;
        engine = new TapatalkEngineDirectory(
                "http://directory.example/directory/sxmlrpc.php", this);
        bmLoader = new Util.BitMapLoader();

        FavoriateSqlHelper helper = new FavoriateSqlHelper(mContext,
                TapatalkApp.database_name, null, Integer
                .parseInt(TapatalkApp.database_version));
        ArrayList<TapatalkForum> temp = helper.getFavrivate();
        for (int i = 0; i < temp.size(); i++) {
            ids.add(temp.get(i).getId().toString());
        }
        // A missing cache entry, or one that is not an ArrayList, falls back to an empty list.
        Object obj = Util.getUserNameCacheData(ignoreIdsCache);
        if (obj == null)
            ignoreIds = new ArrayList();
        else if (obj instanceof ArrayList)
            ignoreIds = (ArrayList) obj;
        else
            ignoreIds = new ArrayList();
        getRecommend();
    }

    @Override
    public boolean isOpCancel() {
        return isOpCancel;
    }

    public void updateSubclassDialog(int updateFlag) {

    }

    @Override
    public void setOpCancel(boolean isOpCancel) {
        this.isOpCancel = isOpCancel;
    }

    public void cancel(boolean isCancel) {
        this.isOpCancel = isCancel;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void callBack(ArrayList cbReturn) {
        try {
            // The success flag at index 2 is not checked; if index 1 is not a Map, the cast
            // throws, and the exception is printed and swallowed.
            Map<Object, Object> retData = (Map<Object, Object>) (cbReturn
                    .get(1));
            bmLoader.clearDatas();
            Object[] output = (Object[]) retData.get("list");
            // Rows are appended without clearing, so a second response adds to the existing list.
            formatResponseData(output);
            downLoadIcons();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ignore(int position) {
        // An ID is stored only once, and the cache is rewritten only when it is new; the row is
        // removed either way.
        if (!ignoreIds.contains(mDatas.get(position).getId())) {
            ignoreIds.add(mDatas.get(position).getId());
            Util.cacheData(ignoreIdsCache, ignoreIds);
        }
        mDatas.remove(position);
        notifyDataSetChanged();
    }

    private void formatResponseData(Object[] input) {
        for (int i = 0; i < input.length; ++i) {
            HashMap map = (HashMap) input[i];
            TapatalkForum retCat = TapatalkForum.getForum(map, bmLoader, null);
            mDatas.add(retCat);
        }
        if (!isOpCancel) {
            mContext.updateUI(39, null);
        }
    }

    public void downLoadIcons() {
        if (bmLoader.getCount() > 0) {
            bmLoader.startDownload();
            // Unlike the other adapters' download threads, no extra update is posted after the
            // loop ends.
            new Thread() {
                public void run() {
                    do {
                        bmLoader.waitForDownload();
                        mContext.updateUI(14, null);
                    } while (!bmLoader.isDownloadFinished());
                }
            }.start();
        }
    }

    public void updateIcons() {
        mThis.notifyDataSetChanged();
    }

    /**
     * Only clears the cancel flag; nothing is requested again.
     */
    public void refresh() {
        this.isOpCancel = false;
    }

    public void getRecommend() {
        ArrayList para = new ArrayList();
        // Favorites are sent as a String[], or as an empty ArrayList when there are none, followed
        // by the ignored IDs.
        if (ids != null && ids.size() > 0) {
            String[] tp = new String[ids.size()];
            para.add(ids.toArray(tp));
        } else {
            para.add(new ArrayList());
        }
        para.add(ignoreIds);
        engine
                .callDirectory("get_recommended",
                        para);
    }

    public int getCount() {
        return mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TapatalkForum item = mDatas.get(position);
        return item.getForumViewRecommend(position, convertView, parent,
                mContext, this);
    }

    public void clearAll() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list, so the caller must refresh it.
     */
    public void addItem(TapatalkForum item) {
        mDatas.add(item);
    }

    /**
     * Saves only when the auto-add preference is on, opening a new database helper for each call.
     */
    public void saveFavoriate(int position, Context context) {
        TapatalkForum forum = mDatas.get(position);
        FavoriateSqlHelper helper = new FavoriateSqlHelper(mContext,
                TapatalkApp.database_name, null, Integer
                .parseInt(TapatalkApp.database_version));
        if (TapPreferenceActivity.isAutoAddFav(mContext))
            helper.saveFavoriate(forum);
    }

    // update logo
    class updateLogoThread extends Thread {
        /**
         * A daemon thread that starts itself on construction, so creating an instance begins the
         * icon download.
         */
        public updateLogoThread() {
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                if (bmLoader.getCount() > 0) {
                    bmLoader.startDownload();
                    // Checks for completion before each wait, and any exception ends the loop
                    // silently.
                    while (!bmLoader.isDownloadFinished()) {
                        bmLoader.waitForDownload();
                        mContext.updateUI(14, null);
                    }
                }
            } catch (Exception e) {
            }

        }
    }
}
