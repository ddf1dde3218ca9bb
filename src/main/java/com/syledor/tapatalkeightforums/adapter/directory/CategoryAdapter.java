/*
 * Builds the category list from a directory "get_nested_category" request. The constructor creates
 * the engine with this adapter as its callback and sends the request at once. On success, callBack
 * parses the response into TapatalkCategory beans, child lists included, and queues their icons.
 * On failure, it passes the error text to the activity with code 13. Row 0 is a header showing the
 * network-wide forum count, and later rows are categories. A background thread downloads the
 * queued icons and posts code 14 to the activity, while the isOpCancel flag, cleared on each
 * request, can suppress the download.
 */
package com.syledor.tapatalkeightforums.adapter.directory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkeightforums.activity.R;
import com.syledor.tapatalkeightforums.activity.directory.network.CategoryActivity;
import com.syledor.tapatalkeightforums.adapter.CallBackInterface;
import com.syledor.tapatalkeightforums.bean.TapatalkCategory;
import com.syledor.tapatalkeightforums.ui.Subsectiontitle;
import com.syledor.tapatalkeightforums.util.TapatalkEngineDirectory;
import com.syledor.tapatalkeightforums.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoryAdapter extends BaseAdapter implements
        CallBackInterface {

    private static final int ICONSIZE = 50;
    public static final String CALLBACKTAG = "TabCategoryAdapter";
    private TapatalkEngineDirectory engine = null;
    private CategoryActivity mContext = null;
    private boolean isOpCancel = false;
    /**
     * When non-null, its name is appended after " @ " in the row-0 header title.
     */
    TapatalkCategory mItem = null;
    // This mem store the data of a list
    private ArrayList<TapatalkCategory> mDatas = new ArrayList<TapatalkCategory>();
    // use for notify data set changed
    private BaseAdapter mThis;
    /**
     * Read from "total_public_num" in each successful response; it is null until then, so the
     * header would show "null" for the count.
     */
    public Integer numOfForumsOnNetwork;

    private Util.BitMapLoader bmLoader;

    /**
     * The request is sent last, after the engine and loader exist, because callBack and
     * formatResponseData use both.
     */
    public CategoryAdapter(CategoryActivity mActivity) {
        this.mContext = mActivity;
        mThis = this;

        engine = new TapatalkEngineDirectory(
                "http://directory.example/directory/sxmlrpc.php", this);
        bmLoader = new Util.BitMapLoader();
        getCategories(false);
    }

    public boolean isOpCancel() {
        return this.isOpCancel;
    }

    /**
     * Every entry, the placeholder at index 0 included, is a TapatalkCategory, so each position in
     * range reports enabled.
     */
    public boolean isEnabled(int position) {
        Object object = getItem(position);
        return object instanceof TapatalkCategory;
    }

    public void setOpCancel(boolean isOpCancel) {
        this.isOpCancel = isOpCancel;
    }

    /**
     * Same effect as setOpCancel.
     */
    public void cancel(boolean isCancel) {
        this.isOpCancel = isCancel;
    }

    @SuppressWarnings("unchecked")
    public void callBack(ArrayList cbReturn) {
        // Index 2 is the success flag; index 1 holds the response map on success or the error
        // message on failure.
        Boolean retStatus = (Boolean) (cbReturn.get(2));
        try {
            if (retStatus) {
                Map<Object, Object> retData = (Map<Object, Object>) (cbReturn
                        .get(1));
                numOfForumsOnNetwork = (Integer) retData.get("total_public_num");
                Object[] output = (Object[]) retData.get("list");
                formatResponseData(output);
                // By this point formatResponseData has already posted code 41 and started the icon
                // download.
                mContext.updateUI(41, null);
            } else {
                String errorMsg = (String) (cbReturn.get(1));
                Map<String, String> map = new HashMap<String, String>();
                map.put("errormessage", errorMsg);
                mContext.updateUI(13, map);
            }
        } catch (Exception e) {
            // Any exception, such as a ClassCastException from an unexpected response shape, is
            // printed and swallowed, and it can leave mDatas partly filled.
            e.printStackTrace();
        }
    }

    /**
     * Returns null for null input; otherwise builds one category and recurses into "child_list",
     * skipping null children.
     */
    public TapatalkCategory getCatBean(HashMap input) {
        if (input == null) {
            return null;
        }


        TapatalkCategory retCat = new TapatalkCategory();
        try {
            // The name arrives as bytes and is decoded as UTF-8, which Java always supports, so
            // the catch is not reached in practice.
            retCat.setName(new String((byte[]) input.get("category_name"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        retCat.setValue((String) input.get("category_value"));

        // Example: total_forums_num 12 and public_num 8 leave the count at 8; with no public_num
        // it stays 12.
        Integer numOfForum = (Integer) (input.get("total_forums_num"));
        retCat.setIconURL((String) input.get("icon_url"));
        if (numOfForum != null) {
            retCat.setNumberOfForums(numOfForum);
        }
        /*
         * public_num, when present, overrides total_forums_num
         */
        if (input.containsKey("public_num"))
            retCat.setNumberOfForums((Integer) input.get("public_num"));
        if (input.containsKey("category_id"))
            retCat.setId((String) input.get("category_id"));
        /*
         * Parse the child categories recursively
         */
        if (input.containsKey("child_list")) {
            Object[] chs = (Object[]) input.get("child_list");
            if (chs != null && chs.length > 0) {
                for (int i = 0; i < chs.length; i++) {
                    // Each child map goes through this same method, so grandchildren are attached
                    // to their child before it is added here.
                    TapatalkCategory tmp = getCatBean((HashMap) chs[i]);
                    if (tmp != null)
                        retCat.addChildCat(tmp);
                }
            }
        }
        return retCat;
    }

    // Called from callBack with the "list" of the response
    private void formatResponseData(Object[] input) {
        // Both lists are cleared so a new response replaces the old rows and the icon queue holds
        // only the current categories.
        mDatas.clear();
        bmLoader.clearDatas();
        // The empty placeholder takes position 0 for the header, so 5 categories give getCount() =
        // 6 and category i sits at position i+1.
        mDatas.add(new TapatalkCategory());
        for (int i = 0; i < input.length; ++i) {
            HashMap map = (HashMap) input[i];
            TapatalkCategory cat = getCatBean(map);
            // Only categories with a non-empty icon URL are queued for download.
            if (cat.getIconURL() != null && cat.getIconURL().length() > 0) {
                bmLoader.addElement(cat, cat.getIconURL());
            }
            mDatas.add(cat);
        }
        mContext.updateUI(41, null);
        downloadIcons();
    }

    /*
     * download icons in another thread
     */
    private void downloadIcons() {

        // When cancelled, both the list update and the icon download are skipped.
        if (!isOpCancel) {
            mContext.updateUI(41, null);
            if (bmLoader.getCount() > 0) {
                bmLoader.startDownload();
                // The thread posts code 14 after each wait and once more after the loop, so the
                // activity is notified at least twice per download.
                new Thread() {
                    public void run() {
                        do {
                            bmLoader.waitForDownload();
                            mContext.updateUI(14, null);
                        } while (!bmLoader.isDownloadFinished());
                        mContext.updateUI(14, null);
                    }
                }.start();
            }
        }
    }

    public void updateIcons() {
        mThis.notifyDataSetChanged();
    }

    /**
     * Clears the cancel flag so icons for the new response will download; isCache is not sent, and
     * the only parameter is true.
     */
    public void getCategories(boolean isCache) {
        this.isOpCancel = false;
        ArrayList para = new ArrayList();
        para.add(true);
        engine.callDirectory("get_nested_category",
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

    /**
     * Two view types must match getItemViewType: the header at position 0 and category rows
     * everywhere else.
     */
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        else
            return 1;
    }

    /**
     * The header is a fresh TextView on every call, ignoring convertView; other rows let the bean
     * reuse convertView.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertView_ = null;
        if (position == 0) {
            TextView subsection = Subsectiontitle.getSubSectionTitle(mContext);
            String title = String.format(
                    mContext.getString(R.string.category_total),
                    numOfForumsOnNetwork + "");
            if (mItem != null) {
                title += " @ " + mItem.getName();
            }
            subsection.setText(title);
            convertView_ = subsection;
        } else {
            TapatalkCategory item = mDatas.get(position);
            convertView_ = item.getListItemView(position, convertView, parent, mContext);
        }
        return convertView_;
    }

    private static class ViewHolder {
        TextView text;
        ImageView icon;
    }

    @Override
    public void updateSubclassDialog(int updateFlag) {

    }
}
