/*
 * Runs a forum topic search and lists the matching topics, 20 per request. It works the same way
 * as the post search adapter. The constructor reads the options, wires TopicSaxParser callbacks to
 * mUIHandler, then sends the first request. The request is offset-based ("search_topic") or
 * page-based ("search" with showposts false), depending on forumStatus. Unlike the post adapter,
 * the parser's result-text callback is forwarded, so server messages appear as a long Toast.
 * Handler messages append topics, move the paging counters forward and remove the footer once all
 * results are loaded.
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
import com.syledor.tapatalkeightforums.bean.Topic;
import com.syledor.tapatalkeightforums.saxparser.TopicSaxParser;
import com.syledor.tapatalkeightforums.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchTopicAdapter  extends ForumRootAdapter implements AdapterView.OnItemClickListener{
	/**
	 * Holds Topic results, plus a trailing NoTopicView when the total is zero.
	 */
	private ArrayList mDatas = new ArrayList();
	private TopicSaxParser mTopicParser;
	private SearchController mController;
	private String searchQuery;
	private int total_num;	
	private int  SAX_CLOSE_PROGRESS = 0;
	private int  SAX_UPDATE_ITEM = 1;
	private int  SAX_UPDATE_END = 2;
	private int SAX_UPDATE_BEGIN = 3;
	TextView tv;
	
	/**
	 * Page size: the offset step and the "perpage" value sent in getSearchTopicAdvance.
	 */
	private int postPerPage=20;
	/**
	 * Zero-based offset for "search_topic"; mPage is the one-based page for "search". Each
	 * response start adds 20 and 1, so after the first response they are 20 and 2.
	 */
	private int mStart;
	private int mPage = 1;
	private String searchId;
	private int SAX_DISPLAY_ERROR = 8;
	private String forumId;
	private String threadId;
	private String userName;
	private int titleOnly;
	private Handler mUIHandler;
	private String forumName;
	
	Activity mContext;
	@SuppressWarnings("unchecked")
	public SearchTopicAdapter(Activity context, String url,final SearchController controller, HashMap<String, Object> searchData){
		super(context,url);
		bmLoader = new Util.BitMapLoader(forumStatus);		
		mContext = context;
		searchQuery = (String) searchData.get("keywords");		
		mTopicParser = new TopicSaxParser(mContext, forumStatus);
		mController = controller;
		forumId = (String) searchData.get("forum_id");
		forumName = (String) searchData.get("forum_name");		
		userName = (String)searchData.get("userName");
		
		if (searchData.containsKey("titleonly"))
			titleOnly = (Integer) searchData.get("titleonly");
		if (searchData.containsKey("threadid"))
			threadId = (String) searchData.get("threadid");
			
		
		
		// Each callback only posts a message to mUIHandler; list changes happen in handleMessage,
		// on the thread that built the adapter.
		mTopicParser.setCallback(new TopicSaxParser.ICallback(){
			public void onGetTopicNum(int num) {
				Message msg = mUIHandler.obtainMessage();
				msg.what = SAX_CLOSE_PROGRESS;
				msg.obj = num;
				mUIHandler.sendMessage(msg);
			}
			public void onDocEnd() {
				Message msg =  mUIHandler.obtainMessage();
				msg.what = SAX_UPDATE_END;
				mUIHandler.sendMessage(msg);				
			}
			public void onDocBegin() {
				Message msg =  mUIHandler.obtainMessage();
				msg.what = SAX_UPDATE_BEGIN;
				mUIHandler.sendMessage(msg);				
			}
			public void onAddItem(Topic topic) {
				Message msg =  mUIHandler.obtainMessage();
				msg.what = SAX_UPDATE_ITEM;
				msg.obj = topic;
				mUIHandler.sendMessage(msg);				
			}
			// Server result text is forwarded as SAX_DISPLAY_ERROR and shown to the user as a long
			// Toast.
			public void onGetResultText(String message) {
				Message msg =  mUIHandler.obtainMessage();
				msg.what = SAX_DISPLAY_ERROR;
				msg.obj = message;
				mUIHandler.sendMessage(msg);				
			}
			public void onGetSearchID(String id) {
				// Kept for the next getSearchTopic call, which then sends this id in place of the
				// empty placeholder.
				searchId = id;				
			}
		});
		
		// Created before the first request at the end of the constructor, since the callbacks
		// above dereference mUIHandler.
		mUIHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what == SAX_CLOSE_PROGRESS) {					
					total_num = (Integer) msg.obj;	
					mController.setSectionTitle(total_num);					
				}
				if (msg.what == SAX_UPDATE_ITEM) {					
					mDatas.add((Topic) msg.obj);
					// Only topics with a non-empty icon URL are handed to bmLoader.
					if (msg.obj instanceof Topic &&((Topic)msg.obj).getIconUrl()!=null&&((((Topic)msg.obj).getIconUrl().length()>0)))
						bmLoader.addElement((Topic)msg.obj, ((Topic)msg.obj).getIconUrl());
					notifyDataSetChanged();
				}	
				if (msg.what == SAX_UPDATE_END) {
					if(!forumStatus.isSearchIDEnabled())
						mController .setSectionTitle(total_num);
					if (!isFootNeeded()) {
						mController.removeFootLay();
					}
					loadingMore = false;
					downLoadIconsTopic();
					// The empty-result placeholder is appended after the icon download starts, so
					// only real topics are in the list at that moment.
					if (total_num==0)
						mDatas.add(new NoTopicView());
					notifyDataSetChanged();
				}
				if (msg.what == SAX_UPDATE_BEGIN) {
					// The counters move forward at response start, so a later load requests the
					// next window of 20.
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

		if (forumStatus.isAdvancedSearch()) {
			getSearchTopicAdvance();
		} else {
			getSearchTopic();
		}
	}
	
	public int getTotalNum(){
		return total_num;
	}
	
	public void cancel(boolean isCancel){
		isOpCancel = isCancel;
	}	

	/**
	 * Same rule as in the post adapter. For example, advanced search with total 15 after one
	 * response gives (2-1)*20 = 20 >= 15, so the footer is dropped. Offset search without search
	 * IDs never keeps a footer.
	 */
	public boolean isFootNeeded(){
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
	
	@SuppressWarnings("unchecked")
	public void getSearchTopic() {
		ArrayList para = new ArrayList();		
		loadingMore = true;
		byte[] searchByte;
		try {
			// If UTF-8 is rejected as a charset, the platform default encoding is used for the
			// keyword bytes.
			searchByte = searchQuery.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			searchByte = searchQuery.getBytes();
		}
		para.add(searchByte);
		para.add(mStart);
		// Inclusive end index: with mStart 20, the range requested is 20..39.
		para.add(mStart + postPerPage - 1);
		// A known search id takes the fourth slot. Otherwise, for API level 4 or advanced search,
		// an empty string fills it and a one-element only_in array follows when forumId is set.
		if (forumStatus.isSearchIDEnabled() && searchId != null) {
			para.add(searchId);
		} else if (forumStatus.getApiLevel()>=4|| forumStatus.isAdvancedSearch()) {
			para.add("");
			if (forumId!=null){
				HashMap hash = new HashMap();
				String[] ids = {forumId};
				hash.put("only_in", ids);
				para.add(hash);
			}
		}
		engine.saxcall(mTopicParser, "search_topic", para);
	}
	
	@SuppressWarnings("unchecked")
	public void getSearchTopicAdvance() {
		ArrayList para = new ArrayList();		
		loadingMore = true;
		byte[] searchByte;
		try {
			searchByte = searchQuery.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			searchByte = searchQuery.getBytes();
		}
		HashMap hash = new HashMap();
		hash.put("keywords",searchByte);
		hash.put("page", mPage);
		hash.put("perpage", postPerPage);
		hash.put("titleonly", titleOnly);	
		if (threadId!=null&&threadId.length()>0)
			hash.put("threadid",threadId);
		hash.put("showposts", false);
		if (userName!=null&&userName.length()>0)
			hash.put("searchuser",userName);
		if (forumId!=null&&forumId.length()>0){
			ArrayList<String> list = new ArrayList<String>();
			list.add(forumId);
			hash.put("only_in", list);
		}
		para.add(hash);
		System.out.println("------------> topic para" +para);
		engine.saxcall(mTopicParser, "search", para);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void parseCallBack(List result) {
		
	}
	
	class topicListLongClickListener implements AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The stored position tells dialog 5 which row was long-pressed; removeDialog makes
			// the dialog rebuild for this position.
			mLongclickItemPosition = position;
			mContext.removeDialog(5);
			mContext.showDialog(5);
			return true;
		}
	}
	
	public void refresh() {
		// Resets paging and clears searchId so the server starts a fresh search.
		mDatas.clear();		
		searchId = null;
		mPage = 1;
		mStart = 0;
		notifyDataSetChanged();
		if (forumStatus.isAdvancedSearch()) {
			getSearchTopicAdvance();
		} else {
			getSearchTopic();
		}
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		// Positions at or beyond the list size return null rather than throwing.
		if (position<mDatas.size())
		    return mDatas.get(position);
		else 
			return null;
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
		// Row 0 gets view type 0 and every other row type 1, so row 0 never receives a view
		// recycled from the rest.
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
		    return  ((Topic)getItem(position)).getTopicView(convertView, parent, forumStatus, mContext,this,true);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only Topic rows open a thread; the NoTopicView row ignores clicks.
		if (getItem(position) instanceof Topic){
		      Topic data = (Topic) getItem(position);
		      data.openThread(mContext, false, forumStatus);
		}
	}
}
