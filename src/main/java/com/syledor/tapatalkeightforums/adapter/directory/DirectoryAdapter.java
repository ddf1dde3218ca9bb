/*
 * Shows the forums of one category from the directory, either paged or as a single list. The
 * identify value picks the mode: "POP", "NAME" or "DATE" install a scroll listener and request
 * page 1 of "get_directory"; "" sends one "get_popular" request; any other value sends nothing.
 * Each successful callBack appends forums to mDatas, with a section-header marker first in paged
 * mode. It then recomputes totalPage and removes the bottom progress footer once every page is
 * loaded. Icons go through bmLoader on a background thread that posts code 14 to the activity,
 * which must implement DirectoryActivityInterface.
 */
package com.syledor.tapatalkeightforums.adapter.directory;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkeightforums.activity.R;
import com.syledor.tapatalkeightforums.activity.directory.DirectoryActivityInterface;
import com.syledor.tapatalkeightforums.adapter.CallBackInterface;
import com.syledor.tapatalkeightforums.bean.TapatalkForum;
import com.syledor.tapatalkeightforums.ui.Subsectiontitle;
import com.syledor.tapatalkeightforums.util.TapatalkEngineDirectory;
import com.syledor.tapatalkeightforums.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DirectoryAdapter extends BaseAdapter implements CallBackInterface {

    TapatalkEngineDirectory engine = null;
    private boolean isOpCancel = false;
    /**
     * One-based page number, incremented before each further request.
     */
    public int page = 1;
    public int pageSize = 10;
    /**
     * Stays 0 until the first response, so the scroll check page < totalPage blocks extra requests
     * until then.
     */
    public int totalPage;
    /**
     * Set when a request is sent and cleared only after a successful response.
     */
    public boolean isLoadingMore = false;
    private LinearLayout bottomProgress = null;
    /**
     * Mixes SectionHeader markers and TapatalkForum items; getView tells them apart with
     * instanceof.
     */
    private ArrayList mDatas = new ArrayList();
    Activity mContext;
    Util.BitMapLoader bmLoader;
    String _identify;
    DirectoryAdapter _mThis;
    private String _categoryId;
    String _categoryName;
    /**
     * True for directory requests and false for popular ones; it decides whether
     * formatResponseData inserts the header marker.
     */
    private boolean needSection;
    /**
     * Total forum count from the response, used for paging and shown in the header.
     */
    private int totalNumber;
    private ListView mListView;

    public DirectoryAdapter(Activity act, String identify, ListView listView,
                            String categoryId, String categoryName) {
        this._identify = identify;
        this.mContext = act;
        this._mThis = this;
        this._categoryId = categoryId;
        this._categoryName = categoryName;
        bottomProgress = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.bottomprogress, null);
        engine = new TapatalkEngineDirectory(
                "http://directory.example/directory/sxmlrpc.php", _mThis);
        bmLoader = new Util.BitMapLoader();
        mListView = listView;
        // The footer is attached in the constructor, before this adapter can be set on the list.
        mListView.addFooterView(bottomProgress);

        // Paged mode installs the scroll listener first, then requests page 1.
        if (_identify.equals("POP") || _identify.equals("NAME")
                || _identify.equals("DATE")) {
            loadingMore();
            getDirectoryForum(page, pageSize, _categoryId, true);
        } else if (_identify.equals("")) {
            getPopularForum(_identify, _categoryId);
        }
    }

    /**
     * Only installs the scroll listener; later pages load when the user scrolls to the end.
     */
    public void loadingMore() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: the first visible item is 5 and 6 are visible, so lastItem is 11; with
                // 11 items in total (the footer counts), the end is reached.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    // The isLoadingMore check stops repeated scroll events from requesting the
                    // same page again before its response arrives.
                    if (!isLoadingMore && page < totalPage) {
                        page++;
                        getDirectoryForum(page, pageSize, _categoryId, true);
                    }
                }

            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void callBack(ArrayList cbReturn) {
        // Index 2 is the success flag. On failure index 1 holds the error message, shown as in
        // CategoryAdapter.
        if (!(Boolean) cbReturn.get(2)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("errormessage", (String) cbReturn.get(1));
            ((DirectoryActivityInterface) mContext).updateUI(13, map);
            return;
        }
        // Clears the icon queue so getForum queues only this page's icons.
        bmLoader.clearDatas();
        Map<Object, Object> retData = (Map<Object, Object>) (cbReturn.get(1));
        Object[] output = (Object[]) retData.get("list");
        totalNumber = (Integer) retData.get("total_forums_num");
        // Example: 25 forums with pageSize 10 gives (25+9)/10 = 3 pages. 20 forums gives 2.
        totalPage = (totalNumber + pageSize - 1) / pageSize;
        // Example: page 3 × 10 = 30 >= 25, so the footer goes. The footer-count check keeps the
        // removal to a single call.
        if ((page * pageSize >= totalNumber || _identify.equals(""))
                && mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(bottomProgress);
        }
        // New forums are appended, so earlier pages stay in the list.
        formatResponseData(output);
        isLoadingMore = false;
    }

    @Override
    public boolean isOpCancel() {
        return isOpCancel;
    }

    @Override
    public void setOpCancel(boolean value) {

        isOpCancel = value;

    }

    @Override
    public void updateSubclassDialog(int updateFlag) {

    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        TextView text;
        ImageView icon;
        TextView description;
    }

    /**
     * A SectionHeader row shows the category name and total, such as "News (25)"; forum rows are
     * built by the forum bean, which may reuse convertView.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertView_ = null;
        if ((mDatas.get(position) instanceof SectionHeader)) {
            TextView subsection = Subsectiontitle.getSubSectionTitle(mContext);
            subsection.setText(_categoryName + " (" + totalNumber + ")");
            convertView_ = subsection;
        } else {
            TapatalkForum item = (TapatalkForum) mDatas.get(position);
            convertView_ = item.getForumView(position, convertView, parent,
                    mContext);
        }

        return convertView_;
    }

    /**
     * Empty marker type for the single header row.
     */
    private class SectionHeader {
    }

    public void updateIcons() {
        _mThis.notifyDataSetChanged();
    }

    /**
     * Parameters go in the order page, pageSize, categoryId, isCache, identify. isLoadingMore is
     * set after callDirectory returns.
     */
    public void getDirectoryForum(int page, int pageSize, String categoryId,
                                  boolean isCache) {
        ArrayList para = new ArrayList();
        para.add(page);
        para.add(pageSize);
        para.add(categoryId);
        para.add(isCache);
        para.add(_identify);
        needSection = true;
        engine.callDirectory("get_directory", para);
        isLoadingMore = true;
    }

    /**
     * No section header is used in this mode, and the footer is removed after the single response.
     */
    public void getPopularForum(String identify, String categoryId) {
        ArrayList para = new ArrayList();
        para.add(identify);
        para.add(categoryId);
        needSection = false;
        engine.callDirectory("get_popular", para);
        isLoadingMore = true;
    }

    private void formatResponseData(Object[] input) {
        // The header marker is added only when the list is empty, so later pages do not repeat it.
        if (mDatas.size() == 0 && needSection)
            mDatas.add(new SectionHeader());
        for (int i = 0; i < input.length; ++i) {
            HashMap map = (HashMap) input[i];
            TapatalkForum forum = TapatalkForum.getForum(map, bmLoader, null);
            mDatas.add(forum);
        }

        // Fallback count: with 7 forums after the header and a total of 0, totalNumber becomes 8,
        // because the header marker is counted.
        if (totalNumber == 0) {
            totalNumber = mDatas.size();
        }
        // When cancelled, forums are still appended but neither icons nor the list view are
        // refreshed.
        if (!isOpCancel) {
            downLoadIcons();
            notifyDataSetChanged();
        }
    }

    /**
     * The thread posts code 14 after each wait and once more when the download finishes.
     */
    public void downLoadIcons() {
        if (bmLoader.getCount() > 0) {
            bmLoader.startDownload();
            new Thread() {
                public void run() {
                    do {
                        bmLoader.waitForDownload();
                        ((DirectoryActivityInterface) mContext).updateUI(
                                14, null);
                    } while (!bmLoader.isDownloadFinished());
                    ((DirectoryActivityInterface) mContext).updateUI(
                            14, null);
                }
            }.start();
        }
    }
}
