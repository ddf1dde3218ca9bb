/*
 * Keeps serialised objects in files under cacheDir and downloads icons in the background.
 * cacheData and getUserNameCacheData are a write and read pair keyed by a relative file name.
 * BitMapLoader collects bean and URL pairs, then startDownload fetches each icon on one new thread
 * and sets it on its bean, releasing a semaphore permit per icon so waitForDownload can wake a
 * caller as icons arrive.
 */
package com.syledor.tapatalkeightforums.util;

import android.graphics.BitmapFactory;

import com.syledor.tapatalkeightforums.bean.BaseBean;
import com.syledor.tapatalkeightforums.bean.ForumStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class Util {
	/**
	 * The folder of the cache files, set by TapatalkApp on start.
	 */
	public static File cacheDir;

	/**
	 * Writes a serializable object to a file under cacheDir, making its folders as needed.
	 */
	public static void cacheData(String name, Object data) {
		// name may hold folders, as in longterm/ignoreid.cache, hence mkdirs on the parent.
		File file = new File(cacheDir, name);
		file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads what cacheData wrote, or null when there is nothing to read.
	 */
	public static Object getUserNameCacheData(String name) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(cacheDir, name)))) {
			return in.readObject();
		} catch (Exception e) {
			// Any failure, from a missing file to a class that cannot be read, gives null.
			return null;
		}
	}

	/**
	 * Downloads the icons of the queued beans one after another on a thread of its own.
	 */
	public static class BitMapLoader {
		private ArrayList<BaseBean> datas = new ArrayList<BaseBean>();
		private ArrayList<String> urls = new ArrayList<String>();
		private String baseUrl;
		/**
		 * Starts with no permits; startDownload releases one per icon and one more at the end.
		 */
		private Semaphore downloaded = new Semaphore(0);
		/**
		 * true until startDownload runs, so waitForDownload returns at once on a loader never
		 * started.
		 */
		private volatile boolean finished = true;

		public BitMapLoader() {
		}

		/**
		 * Icon URLs that are relative are read against the forum's URL.
		 */
		public BitMapLoader(ForumStatus forumStatus) {
			baseUrl = forumStatus.getUrl();
		}

		public void addElement(BaseBean bean, String url) {
			datas.add(bean);
			urls.add(url);
		}

		public void clearDatas() {
			datas.clear();
			urls.clear();
		}

		public int getCount() {
			return datas.size();
		}

		public boolean isDownloadFinished() {
			return finished;
		}

		/**
		 * Returns when one more icon has arrived, or at once when all have.
		 */
		public void waitForDownload() {
			if (!finished)
				downloaded.acquireUninterruptibly();
		}

		public void startDownload() {
			// The thread works on copies, so addElement or clearDatas after this call do not
			// change the running download.
			final ArrayList<BaseBean> beans = new ArrayList<BaseBean>(datas);
			final ArrayList<String> icons = new ArrayList<String>(urls);
			finished = false;
			new Thread() {
				public void run() {
					for (int i = 0; i < beans.size(); i++) {
						// With no base URL the icon URL must be absolute; a failing icon is
						// skipped but still releases its permit.
						try (InputStream in = new URL(baseUrl == null ? null : new URL(baseUrl), icons.get(i)).openStream()) {
							beans.get(i).setIcon(BitmapFactory.decodeStream(in));
						} catch (Exception e) {
							e.printStackTrace();
						}
						downloaded.release();
					}
					finished = true;
					downloaded.release();
				}
			}.start();
		}
	}
}
