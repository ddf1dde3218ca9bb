/*
 * Runs a forum post search and shows the matching posts in a list, loading one page of 20 at a
 * time. The constructor reads the search options from searchData, sets up the parser callbacks and
 * mUIHandler, then sends the first request. A request goes out through engine.saxcall, either
 * offset-based ("search_post") or page-based ("search"), depending on forumStatus.
 * PostItemSaxParser events come back as messages to mUIHandler. The handler appends posts, moves
 * the paging counters forward and decides when the footer row is removed. refresh() resets that
 * state and starts again from the first page.
 */
package com.syledor.tapatalkeightforums.adapter.forum;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalkeightforums.activity.controller.SearchController;
import com.syledor.tapatalkeightforums.bean.NoTopicView;
import com.syledor.tapatalkeightforums.bean.Post;
import com.syledor.tapatalkeightforums.saxparser.PostItemSaxParser;
import com.syledor.tapatalkeightforums.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchPostAdapter extends ForumRootAdapter implements
		AdapterView.OnItemClickListener 
{
	/**
	 * Holds Post results, plus a NoTopicView row when the total is zero; getCount, getItem and
	 * getView read this list directly.
	 */
	private ArrayList<Object> mDatas = new ArrayList<Object>();
	private PostItemSaxParser mPostParser;	

	private String searchQuery;	
	
	/**
	 * Message codes that route parser events to mUIHandler; each must be distinct because
	 * handleMessage checks them one after another.
	 */
	private int SAX_CLOSE_PROGRESS = 0;
	private int SAX_UPDATE_ITEM = 1;
	private int SAX_UPDATE_END = 2;
	private int SAX_UPDATE_BEGIN = 3;	
	private int SAX_DISPLAY_ERROR = 8;
	private int total_num;


	private int postPerPage = 20;
	/**
	 * Zero-based result offset for "search_post"; mPage below is the one-based page for "search".
	 * Both move forward when a response begins, so after the first response mStart is 20 and mPage
	 * is 2.
	 */
	private int mStart;
	private int mPage = 1;
	private String searchId;
	TextView tv;
	private SearchController mController;
	private String forumId;
	private String threadId;
	private String userName;
	private int titleOnly;
	private Handler mUIHandler;
	private String forumName;
	Activity mContext;

	public SearchPostAdapter(Activity context, String url,
			final SearchController controller,HashMap<String, Object> searchData) {
		super(context, url);
		bmLoader = new Util.BitMapLoader(forumStatus);		
		mContext = context;
		searchQuery = (String) searchData.get("keywords");		
		mController = controller;
		
		mPostParser = new PostItemSaxParser(mContext);
		forumId = (String) searchData.get("forum_id");
		forumName = (String) searchData.get("forum_name");		
		
		if (searchData.containsKey("threadid"))
			threadId = (String) searchData.get("threadid");
		if (searchData.containsKey("titleonly"))
			titleOnly = (Integer) searchData.get("titleonly");
		userName = (String)searchData.get("userName");
		// No callback touches mDatas directly: each one forwards its event to mUIHandler, so list
		// changes and notifyDataSetChanged run on the handler's thread.
		mPostParser.setCallback(new PostItemSaxParser.ICallback() {
			public void onGetTopicNum(int num) {
				Message msg = mUIHandler.obtainMessage();
				msg.what = SAX_CLOSE_PROGRESS;
				msg.obj = num;
				mUIHandler.sendMessage(msg);
			}
			
			public void onDocEnd() {
				Message msg = mUIHandler.obtainMessage();
				msg.what = SAX_UPDATE_END;
				mUIHandler.sendMessage(msg);
			}

			public void onDocBegin() {
				Message msg = mUIHandler.obtainMessage();
				msg.what = SAX_UPDATE_BEGIN;
				mUIHandler.sendMessage(msg);
			}

			@Override
			public void onGetSearchID(String id) {
				// Stored directly rather than through the handler; the next getSearchPost sends
				// this id in place of the empty placeholder when search IDs are enabled.
				searchId = id;
			}

			@Override
			public void onAddItem(Post post) {
				Message msg = mUIHandler.obtainMessage();
				msg.what = SAX_UPDATE_ITEM;
				msg.obj = post;
				mUIHandler.sendMessage(msg);				
			}
		});

		// Assigned before the first request below, because every parser callback except
		// onGetSearchID dereferences mUIHandler.
		mUIHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what == SAX_CLOSE_PROGRESS) {
					total_num= (Integer) msg.obj;					
					mController .setSectionTitle(total_num);
				}
				if (msg.what == SAX_UPDATE_ITEM) {						
						mDatas.add(msg.obj);
						// Only posts with a non-empty author icon URL are queued on bmLoader for
						// avatar loading.
						if (msg.obj instanceof Post &&((Post)msg.obj).getAuthorIconUrl()!=null&&((((Post)msg.obj).getAuthorIconUrl().length()>0)))
							bmLoader.addElement((Post)msg.obj, ((Post)msg.obj).getAuthorIconUrl());		
						notifyDataSetChanged();						
				}
				if (msg.what == SAX_UPDATE_END) {
					// The footer is removed once isFootNeeded reports that every page has been
					// fetched.
					if (!isFootNeeded()) {
						mController.removeFootLay();						
					}
					if(!forumStatus.isSearchIDEnabled())
						mController .setSectionTitle(total_num);
					// With zero hits, a single NoTopicView row is appended so the list shows an
					// empty-result view instead of nothing.
					if (total_num==0)
						mDatas.add(new NoTopicView());
					loadingMore = false; 
					downLoadIconsTopic();
					notifyDataSetChanged();
				}
				if (msg.what == SAX_UPDATE_BEGIN) {
					// The counters move forward when a response starts, so the next getSearchPost
					// or getSearchPostAdvance asks for the following window.
					mStart += postPerPage;
					mPage++;					
					notifyDataSetChanged();
					bmLoader.clearDatas();
				}
				if (msg.what == SAX_DISPLAY_ERROR){
					String info = (String)msg.obj;
					Toast.makeText(mContext, info, Toast.LENGTH_LONG).show();
				}
			}
		};
 
		// The first page is requested as soon as the adapter is built, using the same choice of
		// method as refresh().
		if (forumStatus.isAdvancedSearch()) {
			getSearchPostAdvance();
		} else {
			getSearchPost();
		}
		
	}
	 
	
	class topicListLongClickListener implements AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Calling removeDialog first makes the activity build dialog 5 again for this position
			// instead of reusing a cached instance.
			mLongclickItemPosition = position;
			mContext.removeDialog(5);
			mContext.showDialog(5);
			return true;
		}
	}
	
	public int getTotalNum(){
		return total_num;
	}
	
	public void cancel(boolean isCancel){
		isOpCancel = isCancel;
	}

	/**
	 * Offset-based search: sends the keyword bytes, a start index and an inclusive end index, then
	 * optionally a search id or a forum filter.
	 */
	public void getSearchPost() {
		ArrayList<Object> para = new ArrayList<Object>();	
		loadingMore = true;
		byte[] searchByte;
		try {
			// getBytes("UTF-8") throws a checked exception; if it fails, the platform default
			// charset is used instead.
			searchByte = searchQuery.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			searchByte= searchQuery.getBytes();
		}
		para.add(searchByte);
		para.add(mStart);
		// The end index is inclusive, so with mStart 0 the range requested is 0..19, which is 20
		// results.
		para.add(mStart + postPerPage - 1);		
		// Once the server has returned a search id, later pages send it. Otherwise an empty string
		// fills that slot, followed by an only_in filter when a forum is set.
		if (forumStatus.isSearchIDEnabled() && searchId != null) {
			para.add(searchId);
		} else if (forumStatus.getApiLevel()>=4||forumStatus.isAdvancedSearch()){
			para.add("");	
			if (forumId!=null){
				HashMap hash = new HashMap();
				String[] ids = {forumId};
				hash.put("only_in", ids);
				para.add(hash);
			}
		}
		engine.saxcall(mPostParser, "search_post", para);
	}
	
	/**
	 * Page-based search: every option goes into one map sent as the single parameter. Here only_in
	 * is a List and showposts is true.
	 */
	public void getSearchPostAdvance() {
		ArrayList para = new ArrayList();		
		loadingMore = true;
		byte[] searchByte;
		try {
			searchByte = searchQuery.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			searchByte = searchQuery.getBytes();
		}
		HashMap hash = new HashMap();
		hash.put("keywords", searchByte);
		hash.put("page", mPage);
		hash.put("perpage", postPerPage);
		hash.put("titleonly", titleOnly);
		if (threadId!=null&&threadId.length()>0)
			hash.put("threadid",threadId);		
		hash.put("showposts", true);
		if (userName!=null&&userName.length()>0)
			hash.put("searchuser",userName);
		if (forumId!=null&&forumId.length()>0){
			ArrayList<String> list = new ArrayList<String>();
			list.add(forumId);			
			hash.put("only_in", list);
		}

		para.add(hash);
		System.out.println("------------> post para" +para);
		engine.saxcall(mPostParser, "search", para);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Row 0 reports its own view type so that it never shares recycled views with the other
		// rows.
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {		
		if (getItem(position) instanceof NoTopicView) 
			return  ((NoTopicView)getItem(position)).getItemView(mContext);
		else 
			return  ((Post)getItem(position)).getPostView(convertView, parent, forumStatus, mContext,this,true);
	}
	
	private static class ViewHolder {
		TextView text;
	}

	@Override
	public void parseCallBack(List result) {
		
	}

	/**
	 * Advanced search: more pages remain while (mPage-1)*20 < total_num; with total 45, after two
	 * responses 40 < 45 keeps the footer. Offset search keeps the footer only when search IDs are
	 * enabled and mStart < total_num.
	 */
	public boolean isFootNeeded() {
		if (forumStatus.isAdvancedSearch()) {
			if ((mPage - 1) * postPerPage >= total_num)
				return false;
		} else {
			if (forumStatus.isSearchIDEnabled()) {
				if (mStart >= total_num)
					return false;
			}else 
				return false;
		}
		return true;
	}
	
	public void refresh() {
		// Clearing searchId makes the next request start a fresh search instead of paging through
		// the old one.
		mDatas.clear();		
		searchId = null;
		mStart = 0;
		mPage = 1;
		notifyDataSetChanged();
		if (forumStatus.isAdvancedSearch()) {
			getSearchPostAdvance();
		} else {
			getSearchPost();
		}
	}


	public int getCount() {
		return mDatas.size();
	}


	public Object getItem(int position) {
		return mDatas.get(position);

	}


	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The NoTopicView placeholder is not a Post, so clicks on it do nothing.
		if (getItem(position) instanceof Post) {
			Post data = (Post) getItem(position);
			data.openThread(mContext, forumStatus);
		} 
		
	}


}
