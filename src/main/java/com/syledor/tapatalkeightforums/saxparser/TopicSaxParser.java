/*
 * Passes a topic search's top-level members to callbacks and turns each item struct into a Topic
 * as it is parsed.
 */
package com.syledor.tapatalkeightforums.saxparser;

import android.content.Context;

import com.syledor.tapatalkeightforums.bean.ForumStatus;
import com.syledor.tapatalkeightforums.bean.Topic;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Reads a topic search's response.
 */
public class TopicSaxParser extends XmlRpcSaxParser<TopicSaxParser.ICallback> {
	public interface ICallback extends DocumentCallback {
		void onGetTopicNum(int num);

		void onGetSearchID(String id);

		void onAddItem(Topic topic);

		void onGetResultText(String message);
	}

	public TopicSaxParser(Context context, ForumStatus forumStatus) {
	}

	protected void onMember(String name, Object value) {
		// The total must be an XML-RPC int, because it is cast to Integer.
		if (name.equals("total_topic_num"))
			callback.onGetTopicNum((Integer) value);
		else if (name.equals("search_id"))
			callback.onGetSearchID((String) value);
		else if (name.equals("result_text"))
			callback.onGetResultText(new String((byte[]) value, StandardCharsets.UTF_8));
	}

	protected void onItem(Map item) {
		callback.onAddItem(new Topic(item));
	}
}
