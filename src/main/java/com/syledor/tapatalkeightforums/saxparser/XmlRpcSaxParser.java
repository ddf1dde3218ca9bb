/*
 * Turns SAX events into values using two stacks. containers holds the open structs and arrays, and
 * names holds member names, so each finished value lands in the innermost open container under the
 * current name. A typed element adds its value when it closes, and an untyped value's text is
 * added when the value element closes. setCallback must be called before parsing, because
 * startDocument already uses the callback.
 */
package com.syledor.tapatalkeightforums.saxparser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an XML-RPC response whose value is a struct. Each member of that struct goes to
 * onMember as soon as it is read, except the structs of its arrays, which go one by one to
 * onItem and are not kept.
 */
public abstract class XmlRpcSaxParser<C extends XmlRpcSaxParser.DocumentCallback> extends DefaultHandler {
	protected C callback;
	private ArrayDeque<Object> containers = new ArrayDeque<Object>();
	private ArrayDeque<String> names = new ArrayDeque<String>();
	private StringBuilder text = new StringBuilder();
	/**
	 * Set once a typed child has added its value, so that the enclosing value's end adds nothing
	 * more.
	 */
	private boolean typed;

	/**
	 * Told when the response starts and when it has been read.
	 */
	public interface DocumentCallback {
		void onDocBegin();

		void onDocEnd();
	}

	public void setCallback(C callback) {
		this.callback = callback;
	}

	public void startDocument() {
		callback.onDocBegin();
	}

	public void endDocument() {
		callback.onDocEnd();
	}

	protected abstract void onMember(String name, Object value);

	protected abstract void onItem(Map item);

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Text is reset at every start tag, so when an element ends, only the characters since the
		// last start tag remain.
		text.setLength(0);
		if (qName.equals("value"))
			typed = false;
		else if (qName.equals("struct"))
			containers.push(new HashMap());
		else if (qName.equals("array"))
			containers.push(new ArrayList());
	}

	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) {
		String value = text.toString();
		if (qName.equals("name"))
			names.push(value.trim());
		else if (qName.equals("member"))
			names.pop();
		else if (qName.equals("value")) {
			// An untyped value such as <value>abc</value> adds its raw text, untrimmed.
			if (!typed)
				add(value);
		} else if (qName.equals("struct") || qName.equals("array"))
			add(containers.pop());
		else if (qName.equals("string") || qName.equals("dateTime.iso8601"))
			add(value);
		else if (qName.equals("int") || qName.equals("i4"))
			add(Integer.valueOf(value.trim()));
		else if (qName.equals("boolean"))
			add("1".equals(value.trim()));
		else if (qName.equals("double"))
			add(Double.valueOf(value.trim()));
		else if (qName.equals("base64"))
			add(Base64.getMimeDecoder().decode(value));
	}

	@SuppressWarnings("unchecked")
	private void add(Object value) {
		// Marks the current value as handled before routing it.
		typed = true;
		Object container = containers.peek();
		if (container instanceof Map) {
			// Depth 1 is the response's top struct, whose members go to onMember instead of into
			// the map. For example,
			// <member><name>total_topic_num</name><value><int>5</int></value></member> calls
			// onMember("total_topic_num", 5).
			if (containers.size() == 1)
				onMember(names.peek(), value);
			else
				((Map) container).put(names.peek(), value);
		} else if (container != null) {
			// Depth 2 means an array directly inside the top struct. Its struct items go to onItem
			// and are not kept, so that array reaches onMember without them. A value with no open
			// container is dropped.
			if (containers.size() == 2 && value instanceof Map)
				onItem((Map) value);
			else
				((ArrayList) container).add(value);
		}
	}
}
