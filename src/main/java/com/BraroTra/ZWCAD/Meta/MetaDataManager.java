package com.BraroTra.ZWCAD.Meta;

import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Utilities.ZWString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Observable;

/**
 * <p>收藏(书签)的管理类
 *
 */
public class MetaDataManager extends Observable {
    /**
     * <p>按文件名排序图档的比较器
     */
	private static Comparator<ZWMetaData> s_comparator = new Comparator<ZWMetaData>() {
		// Compares only the last path component, ignoring case: "/y/A.dwg" sorts before
		// "/x/b.dwg". Equal file names in different folders compare as equal.
		@Override
		public int compare(ZWMetaData meta1, ZWMetaData meta2) {
			return ZWString.lastPathComponent(meta1.getName()).compareToIgnoreCase(ZWString.lastPathComponent(meta2.getName()));
		}	
	};
	
	/** 收藏(书签)的管理类的单例 */
	public static MetaDataManager s_manager;

    /**
     * <p>获取收藏(书签)的管理类的单例。
     *
     * @return 收藏(书签)的管理类的单例
     */
	public synchronized static MetaDataManager getInstance() {
		if (s_manager == null) {
			s_manager = new MetaDataManager();
		}
		
		return s_manager;
	}

    /** 收藏的图档信息的集合 */
	private ArrayList<ZWMetaData> mMetas = new ArrayList<ZWMetaData>();

    /**
     * <p>收藏(书签)的管理类的构造函数，加载各客户端的书签文件
     */
	private MetaDataManager() {
        // 获取本地书签文件
		ZWClient client = ClientManager.getInstance().getLocalClient();
		// Load order is local, then SD card, then each network client. The final sort is stable,
		// so entries with equal names keep this order.
		mMetas.addAll(client.loadBookmarkFiles());

        // 获取sd卡书签文件
		client = ClientManager.getInstance().getSdCardClient();
		mMetas.addAll(client.loadBookmarkFiles());

		// 获取网络书签文件
		for (ZWClient client1 : ClientManager.getInstance().getClients()) {
			mMetas.addAll(client1.loadBookmarkFiles());
		}
		
		// The list is sorted once after all sources load, and again only in bookmark(). Removals
		// keep the existing order.
		Collections.sort(mMetas, s_comparator);
	}

    /**
     * <p>获得图档列表
     *
     * @return 图档列表
     */
	public ArrayList<ZWMetaData> getBookmarkList() {
		// Returns the live list, not a copy. Changes made through it skip the sorting and the
		// observer notifications.
		return mMetas;
	}

    /**
     * <p>进行网络文件登出操作
     *
     * @param client   网络图档所属客户端
     */
	public void logOutClient(ZWClient client) {
		// Every entry of the client is removed in one call.
		for (Iterator<ZWMetaData> it = mMetas.iterator(); it.hasNext();) {
			ZWMetaData meta = it.next();
			if (meta.getClient() == client) {
                // 删掉网源文件
				// Removal goes through the iterator. Removing from mMetas directly would throw
				// ConcurrentModificationException on the next step.
				it.remove();
			}
		}

		// Observable delivers nothing unless setChanged() is called first.
		setChanged();
		// A null meta tells observers that entries of a whole client may have gone, rather than
		// naming one meta.
		notifyObservers(new ZWDeleteMetaAction(null));
	}

    /**
     * <p>添加书签数据
     *
     * @param meta   图档信息
     */
	public void bookmark(ZWMetaData meta) {
		// Duplicates are detected with contains(), that is, with ZWMetaData.equals.
		if (!mMetas.contains(meta)) {
			mMetas.add(meta);

			Collections.sort(mMetas, s_comparator);
			setChanged();
			notifyObservers(new ZWAddMetaAction(meta));
		}
	}

    /**
     * <p>删除书签数据
     *
     * @param meta   图档信息
     */
	public void unBookmark(ZWMetaData meta) {
		if (mMetas.contains(meta)) {
			mMetas.remove(meta);
			
			setChanged();
			notifyObservers(new ZWDeleteMetaAction(meta));
		}
	}

    /**
     * <p>更新指定图档的通知
     *
     * @param meta   图档信息
     */
	public void metaChange(ZWMetaData meta) {
		setChanged();
		// Observers receive the ZWMetaData itself here, not an action object, so they must check
		// the argument's type.
		notifyObservers(meta);	
	}

    /**
     * <p>更新指定图档缩略图的通知
     *
     * @param meta   图档信息
     */
	public void metaThumbChange(ZWMetaData meta) {
		setChanged();
		notifyObservers(new ZWMetaThumbUpdateAction(meta));
	}
}
