/*
 * Passes a post list's top-level members to callbacks and turns each item struct into a Post as it
 * is parsed.
 */
package com.syledor.tapatalkeightforums.saxparser;

import android.content.Context;

import com.syledor.tapatalkeightforums.bean.Post;

import java.util.Map;

/**
 * Reads a post search's or a thread's response.
 */
public class PostItemSaxParser extends XmlRpcSaxParser<PostItemSaxParser.ICallback> {
	public interface ICallback extends DocumentCallback {
		void onGetTopicNum(int num);

		void onGetSearchID(String id);

		void onAddItem(Post post);
	}

	public PostItemSaxParser(Context context) {
	}

	protected void onMember(String name, Object value) {
		// The total must be an XML-RPC int, because it is cast to Integer.
		if (name.equals("total_post_num"))
			callback.onGetTopicNum((Integer) value);
		else if (name.equals("search_id"))
			callback.onGetSearchID((String) value);
	}

	protected void onItem(Map item) {
		callback.onAddItem(new Post(item));
	}
}
