/*
 * Keeps one process-wide list of saved cloud clients and stores it in SharedPreferences as a
 * Base64 string of Java-serialized data: an int count followed by that many client objects.
 * setContext has to be called before getInstance or save, because both read preferences through
 * sContext. The constructor reloads the list. While loading it upgrades or drops some client types
 * and skips clients whose root local path is already listed, then saves again if anything changed.
 * Every later change through addClient, removeClientAtIndex, exchangeClientAtIndex and
 * reOAuthClient also saves. Local, content, file, SD card and CP clients are created lazily and
 * kept outside the saved list. SD card clients rebuild their folder tree from a flat path list,
 * which saveSdCardClientAllPaths stores separately.
 */
package com.BraroTra.ZWCAD.Client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.BraroTra.CPSDK.Client.CPSDKClient;
import com.BraroTra.CPSDK.Client.ClientManager;
import com.BraroTra.CPSDK.Meta.ZWMetaData;
import com.BraroTra.CPSDK.Utilities.PathUtils;
import com.BraroTra.ZWCAD.Client.Local.ZWContentClient;
import com.BraroTra.ZWCAD.Client.Local.ZWFileClient;
import com.BraroTra.ZWCAD.Client.Local.ZWLocalClient;
import com.BraroTra.ZWCAD.Client.Local.ZWOuterSdCardClient;
import com.BraroTra.ZWCAD.Client.Local.ZWSdCardClient;
import com.BraroTra.ZWCAD.Client.Net.CP.ZWCPClient;
import com.BraroTra.ZWCAD.Client.Net.DropBox.ZWDropBoxClient;
import com.BraroTra.ZWCAD.Client.Net.GoogleDrive.ZWGoogleDriveClient;
import com.BraroTra.ZWCAD.Client.Net.SkyDrive.ZWSkyDriveClient;
import com.BraroTra.ZWCAD.Client.Net.SugarSync.ZWSugarSyncClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Stack;

/**
 * 客户端列表 <br>
 * 主要用于客户端列表中各个ZWClient对象的存取等的动作 <br>
 * 是一个单例对象
 * @see com.BraroTra.CPSDK.Client.CPSDKClient
 */
public final class ZWClientList extends ClientManager implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Set by setContext and used for every preferences read and write, so it must be non-null
	 * before the first getInstance.
	 */
	private static Context sContext = null;
	private static final String sPrefsName = "ZWClient";
	private static final String sPrefsKey = "ClientList";
	/**
	 * Used both as the preferences file name and as the key inside that file for the SD path list.
	 */
	private static final String SD_CLENT_PATHS = "SdClientPaths";
	private static ZWClientList s_instance = null;
	
	/**
	 * Holds only the clients that are saved to preferences; the lazily created local, content,
	 * file, SD and CP clients are never added here.
	 */
	private ArrayList<CPSDKClient> mClientArray;
	private ZWClient mLocalClient = null;
	private ZWClient mContentClient = null;
	private ZWClient mFileClient = null;
	private ZWClient mSdCardClient = null;
	private ZWClient mOuterSdCardClient = null;
	private ZWCPClient mCPClient = null;
	
	/**
	 * Flat list of paths relative to the SD root, in depth-first order with each folder before its
	 * contents. traversalMetas fills it or getSdClientMetasPath loads it, and
	 * initSdClientMetasFromPath reads it.
	 */
	private ArrayList<String> mSDClientPaths = null;
	
	private ZWClientList(){
		mClientArray = new ArrayList<CPSDKClient>();	
		mSDClientPaths = new ArrayList<String>();
		SharedPreferences prefs = sContext.getSharedPreferences(
				ZWClientList.sPrefsName, 
				Context.MODE_PRIVATE);		
		if(null == prefs){
			return;
		}
		// An empty default means nothing was saved, and the empty-bytes check then returns with an
		// empty list.
		String objectString = prefs.getString(ZWClientList.sPrefsKey, "");
		byte[] objectPropBytes = objectString.getBytes();
		if(objectPropBytes.length == 0){
			return;
		}
		ByteArrayInputStream arrayInputStream 
					 = new ByteArrayInputStream(objectPropBytes);
		Base64InputStream base64InputStream 
					 = new Base64InputStream(arrayInputStream, Base64.DEFAULT);		
		// Set whenever the loaded data differs from what is stored, so the list is rewritten once
		// at the end instead of once per change.
		boolean needUpdate = false;		
		try {						
			ObjectInputStream inputStream = new ObjectInputStream(base64InputStream);									
			// Must mirror save: first the count, then exactly that many objects.
			int count = inputStream.readInt();
			for(int i=0; i<count; ++i){
				ZWClient client = null;
				try {
					Object o = inputStream.readObject();
					client = (ZWClient) o;
					// Some stored client types are replaced by the object their upgrade call
					// returns; a DropBox client is logged out and skipped, so it is gone from the
					// list once it is saved again.
					if(client instanceof ZWSugarSyncClient){
						ZWSugarSyncClient syncClient = (ZWSugarSyncClient) client;
						client = syncClient.upgrade(5);
						needUpdate = true;
					}else if (client instanceof ZWGoogleDriveClient) {
						ZWGoogleDriveClient googleDrive = (ZWGoogleDriveClient) client;
						client = googleDrive.upgrade(17);
						needUpdate = true;
					}else if (client instanceof ZWDropBoxClient){
						client.logOut();
						needUpdate = true;
						continue;
					} else if (client instanceof ZWSkyDriveClient) {
						ZWSkyDriveClient skydrive = (ZWSkyDriveClient) client;
						client = skydrive.upgrade(17);
						needUpdate = true;
					}
					
					// A client whose root local path matches one already loaded is dropped. For
					// example, two saved clients rooted at the same folder leave only the first.
					String rootLocalPath = client.rootLocalPath();//去除重复的云端
					boolean isExist = false;
					for (CPSDKClient cpsdkClient : mClientArray) {
						if (rootLocalPath.equals(cpsdkClient.rootLocalPath())){
							isExist = true;
							needUpdate = true;
							break;
						}
					}
					if (isExist) {
						continue;
					}		

					// A true result means the stored data no longer matches the client, so the
					// list is saved again.
					if(ClientManager.checkClientPath(client, mClientArray)){//检验云端路径，返回true时需要重新保存
						needUpdate = true;
					}
					
					// Points the root metadata at this client instance before the client joins the
					// list.
					client.getRootMeta().setClient(client);
					mClientArray.add(client);
				} catch (ClassNotFoundException e) {
					continue;
				}
			}
		} catch (IOException e) {
			//读取失败时保留已读取的云端
		}
		
		if(needUpdate){
			save();
		}
	}
	
	public static void setContext(Context ctx){
		ZWClientList.sContext = ctx;
	}
	
	public static Context context(){
		return ZWClientList.sContext;
	}
	
	/**
	 * Synchronized so that concurrent first calls build a single instance; the other methods are
	 * not synchronized.
	 */
	public synchronized static ZWClientList getInstance(){
		if(null == ZWClientList.s_instance){
			ZWClientList.s_instance = new ZWClientList();
		}
		return ZWClientList.s_instance;
	}
	
	/**
	 * Each listed client re-authorizes first, and the list is then saved once.
	 */
	public void reOAuthClient(){
		for (CPSDKClient client : mClientArray) {
			client.reOAuthClient();
		}
		this.save();
	}
	
	public void clientNeedReOAuth(ZWClient client){
		// Marks the manager changed before notifying, so its observers receive the client that
		// needs re-authorization.
		this.setChanged();
		this.notifyObservers(client);
	}
	
	/**
	 * 获取客户端中云端的个数
	 */
	@Override
	public int count(){
		return mClientArray.size();
	}
	
	@Override
	public CPSDKClient getClientAtIndex(int index) {
		// -2 maps to the CP client, which is not in the list; any other index goes straight to
		// ArrayList.get and throws if it is out of range.
		if(index == -2){
			return this.getCPClient();
		}else{
			return (ZWClient) mClientArray.get(index);
		}
	}
	
	/**
	 * 获取客户端中的云端
	 */
	public ArrayList<CPSDKClient> getClientList() {
		// Returns the live list, so changes a caller makes here are not saved until something
		// calls save.
		return mClientArray;
	}
	
	/**
	 * 获取云端在列表中的索引<br>
	 */
	@Override
	public int indexOfClient(CPSDKClient client) {
		return mClientArray.indexOf(client);
	}
	
	/**
	 * 在云端中添加一个客户端对象client<br>
	 * 一般在登录成功后调用
	 */
	public void addClient(CPSDKClient client) {
		// A client already present by equals is not added a second time, but the list is saved
		// either way.
		if(!mClientArray.contains(client)){
			mClientArray.add(client);
		}
		this.save();
	}
	
	/**
	 * 注销并删除索引为index的客户端
	 */
	public void removeClientAtIndex(int index){
		// The client is logged out before it leaves the list, and the shorter list is then saved.
		CPSDKClient client = getClientAtIndex(index);
		client.logOut();
		mClientArray.remove(index);
		this.save();
	}
	
	/**
	 * 客户端中第index1有个客户端和index2的客户端互换
	 */
	public void exchangeClientAtIndex(int index1, int index2){
		// Swaps two entries; for example, indexes 0 and 2 of [A, B, C] give [C, B, A].
		CPSDKClient temp = mClientArray.get(index1);
		mClientArray.set(index1, mClientArray.get(index2));
		mClientArray.set(index2, temp);
		this.save();
	}
	
	/**
	 * 将客户端列表保存到SharedPreferences中
	 */
	@Override
	public void save() {
		SharedPreferences prefs =
				sContext.getSharedPreferences(
						ZWClientList.sPrefsName, 
						Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = prefs.edit();
		// An empty list removes the key instead of storing an empty string, so the next load finds
		// no bytes and starts empty.
		if(mClientArray.size() == 0){
			editor.remove(ZWClientList.sPrefsKey);
			editor.commit();
			return;
		}		
		try {
			ByteArrayOutputStream arrayOutputStream 
						= new ByteArrayOutputStream();
			ObjectOutputStream outputStream 
						= new ObjectOutputStream(arrayOutputStream);
			outputStream.writeInt(this.mClientArray.size());
			for(CPSDKClient client : mClientArray){
				outputStream.writeObject(client);
			}
			// Flushes before toByteArray so that buffered object data is included in the bytes.
			outputStream.flush();
			byte[] objectPropBytes = arrayOutputStream.toByteArray();
			outputStream.close();
			arrayOutputStream.close();
			
			// Base64-encodes the serialized bytes so they can be stored as a preferences string;
			// closing bout writes the final partial group before out is read.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Base64OutputStream bout = new Base64OutputStream(out, Base64.DEFAULT);
			bout.write(objectPropBytes);
			bout.close();
			out.close();
			String objectString = new String(out.toByteArray());
			editor.putString(ZWClientList.sPrefsKey, objectString);
			editor.commit();
		}catch (IOException e) {
			e.printStackTrace();
		}	
		
		return;
	}
	
	/**
	 * 获取本地的客户端，没有时创建
	 */
	@Override
	public CPSDKClient getLocalClient(){
		if(null == mLocalClient){
			mLocalClient = new ZWLocalClient();
		}
		return mLocalClient;		
	}
	
	/**
	 * 获取ContentProvider的客户端，没有时创建
	 */
	public CPSDKClient getContentClient(){
		if(null == mContentClient){
			mContentClient = new ZWContentClient();
		}
		return this.mContentClient;
	}
	
	/**
	 * 获取File的客户端，没有时创建
	 */
	public CPSDKClient getFileClient(){
		if(null == mFileClient){
			mFileClient = new ZWFileClient();
		}
		return this.mFileClient;
	}
	
	/**
	 * 获取SdCard的客户端，没有时创建并初始化目录节点
	 */
	@Override
	public CPSDKClient getSdCardClient(){
		if(null == mSdCardClient){
			// The field is assigned before initSdCardClientMetas runs.
			mSdCardClient = new ZWSdCardClient();
			this.initSdCardClientMetas(mSdCardClient);
		}
		return this.mSdCardClient;
	}
	
	/**
	 * 获取外置sdcard的客户端，没有时创建并初始化目录节点
	 */
	@Override
	public CPSDKClient getOuterSdCardClient(){
		if(null == mOuterSdCardClient){
			mOuterSdCardClient = new ZWOuterSdCardClient();
			this.initSdCardClientMetas(mOuterSdCardClient);
		}
		return this.mOuterSdCardClient;
	}
	
	/**
	 * 获取CP的客户端，没有时创建
	 */
	@Override
	public CPSDKClient getCPClient(){
		if(mCPClient == null){
			mCPClient = new ZWCPClient();
		}
		return mCPClient;
	}
	
	/**
	 * 获取私有的元数据
	 */
	@Override
	public ZWMetaData getCPPrivateMeta(){
		// The cast holds because getCPClient only ever creates a ZWCPClient.
		ZWCPClient client = (ZWCPClient)this.getCPClient();
		return client.getPrivateMeta();
	}
	
	/**
	 * 获取团队的元数据
	 */
	@Override
	public ZWMetaData getCPTeamMeta(String teamId, String teamName){
		ZWCPClient client = (ZWCPClient)this.getCPClient();
		return client.getTeamMeta(teamId, teamName);
	}

	@Override
	public int getClientImageResource(int position) {
        return ClientManager.imageResourceForType(
                ZWClientList.getInstance().getClientAtIndex(position).getClientType()
        );
    }
	
	/**
	 * 储存sd卡客户端所有的路径
	 */
	public void saveSdCardClientAllPaths() {
		// Sorts and collects the paths, saves them, and only then re-sorts folders first for
		// display. The stored order therefore follows sortChildren, while the tree ends up folders
		// first.
		ZWMetaData metaData = mSdCardClient.getRootMeta();
		mSDClientPaths.clear();
		metaData.sortChildren();
		traversalMetas(metaData.getChildren());
		saveSdClientMetasPath();//sd卡路径保存
		metaData.sortFoldersFirst();//sd卡文件排序
		traversalMetasForSort(metaData.getChildren());
	}

	/**
	 * 遍历节点获取路径
	 */
	private void traversalMetas(ArrayList<ZWMetaData> children) {
		// A folder's name is added before its sorted children, giving parent-then-descendant
		// order; that order is what lets initSdClientMetasFromPath rebuild nesting with a stack.
		for (ZWMetaData metaData : children) {
			if (metaData.isFolder()) {
				String path = metaData.getName();
				mSDClientPaths.add(path);
				metaData.sortChildren();
				traversalMetas(metaData.getChildren());
			}else{
				String childName = metaData.getName();
				mSDClientPaths.add(childName);
			}
		}
	}
	
	/**
	 * 遍历节点排序
	 */
	private void traversalMetasForSort(ArrayList<ZWMetaData> children) {
		// Only folders are recursed into, since file entries have no children to sort.
		for (ZWMetaData metaData : children) {
			if (metaData.isFolder()) {
				metaData.sortFoldersFirst();//sd卡文件夹排前面
				traversalMetasForSort(metaData.getChildren());
			}
		}
	}

	/**
	 * sd卡路径保存
	 */
	private void saveSdClientMetasPath(){
		SharedPreferences preferences = sContext.getSharedPreferences(SD_CLENT_PATHS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		try {
			ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream outputStream = new ObjectOutputStream(arrayOutputStream);
			// The whole ArrayList is written as a single object, matching the single readObject in
			// getSdClientMetasPath.
			outputStream.writeObject(mSDClientPaths);
			outputStream.flush();
			byte[] objectPropBytes = arrayOutputStream.toByteArray();
			outputStream.close();
			arrayOutputStream.close();
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Base64OutputStream bout = new Base64OutputStream(out, Base64.DEFAULT);
			bout.write(objectPropBytes);
			bout.close();
			out.close();
			
			String objectString = new String(out.toByteArray());
			editor.putString(SD_CLENT_PATHS, objectString);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化sd卡客户端数据
	 */
	private void initSdCardClientMetas(ZWClient sdCardClient){
		// Loads the saved path list into mSDClientPaths first, because initSdClientMetasFromPath
		// builds the tree from that field.
		getSdClientMetasPath();
		ZWMetaData rootMetaData = sdCardClient.getRootMeta();
		initSdClientMetasFromPath(sdCardClient);
		rootMetaData.sortFoldersFirst();//sd卡第一次显示排序文件夹排前面
		traversalMetasForSort(rootMetaData.getChildren());
	}
	
	/**
	 * 获取sd卡路径
	 */
	@SuppressWarnings("unchecked")
	private void getSdClientMetasPath(){
		SharedPreferences prefs = sContext.getSharedPreferences(SD_CLENT_PATHS,Context.MODE_PRIVATE);
		
		if(null == prefs){
			return;
		}
		
		String objectString = prefs.getString(SD_CLENT_PATHS, "");
		
		byte[] objectPropBytes = objectString.getBytes();
		if(objectPropBytes.length == 0){
			return;
		}
		
		ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(objectPropBytes);
		Base64InputStream base64InputStream = new Base64InputStream(arrayInputStream, Base64.DEFAULT);
		try {
			ObjectInputStream inputStream = new ObjectInputStream(base64InputStream);
			try {
				// Replaces the current list; if reading fails, the previous contents stay.
				mSDClientPaths = (ArrayList<String>) inputStream.readObject();
			} catch (ClassNotFoundException e) {
				
			}
			base64InputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过sd卡路径初始化Sdclient目录节点
	 */
	private void initSdClientMetasFromPath(){
		initSdClientMetasFromPath(mSdCardClient);
	}

	private void initSdClientMetasFromPath(ZWClient sdCardClient){
		String rootPath = sdCardClient.rootLocalPath();//sd卡根目录路径
		ZWMetaData rootMetaData = sdCardClient.getRootMeta();
		Stack<ZWMetaData> stack = new Stack<ZWMetaData>();//存储文件夹栈
		stack.push(rootMetaData);
		int lastLevel = 0;//上一个非叶子节点所在文件夹的rootpath分割符的个数
		// The stack holds the chain of open folders from the root down, and lastLevel holds the
		// slash count of the deepest one.
		for (String path : mSDClientPaths) {
			String completePath = rootPath + path;
			File file = new File(completePath);
			// Entries that no longer exist or cannot be read are skipped, so they get no node.
			if (!file.exists() || !file.canRead()) {
				continue;
			}
			String name = PathUtils.relativePath(file.getPath(), rootPath);//相对路径不包含sd根目录路径
			ZWMetaData metaData = new ZWMetaData();
			metaData.setLevel(3);
			metaData.setSyncType(ZWMetaData.ZWSyncType.SynNone);
			metaData.setName(name);
			metaData.setType(file.isDirectory() ? "Folder": null);
			metaData.setContentType(PathUtils.contentTypeOf(file.getName()));
			metaData.setModifyDate(file.lastModified());
			metaData.setContentLength(file.length());
			if (file.isFile()) {//如果是文件则直接添加到栈顶的文件夹中
				// Pops until the stack size is at most the file's slash count, never removing the
				// root. For example, a path with 2 slashes leaves root plus at most one folder,
				// and the file goes into the top one.
				int fileLevel = getSeparatorCount(path);
				while (stack.size() > 1 && stack.size() > fileLevel) {
					stack.pop();
				}
				lastLevel = stack.size()-1;
				stack.peek().getChildren().add(metaData);
				metaData.setParent(stack.peek());
			}else if(file.isDirectory()){//如果是文件夹，需要另行判断
				// If the folder is deeper than the last one, it becomes a child of the top folder
				// and is pushed. For example, with lastLevel 1 a folder with 2 slashes nests and
				// sets lastLevel to 2.
				int levelSeparator = getSeparatorCount(path);//当前相对路径中包含/的个数
				if (levelSeparator > lastLevel) {//子文件夹情况
					stack.peek().getChildren().add(metaData);
					metaData.setParent(stack.peek());
					stack.push(metaData);
					lastLevel = levelSeparator;
				}else{//同级或更上层的文件夹
					// Pops back to this folder's parent. Trace: stack [root, A, B] with lastLevel
					// 2 and a new folder with 1 slash pops 2 folders, adds the new folder under
					// root and pushes it, so lastLevel becomes 1.
					int popCount = lastLevel - levelSeparator + 1;
					for (int i = 0; i < popCount; i++) {
						stack.pop();//弹出多余的文件夹
					}
					// If the pops empty the stack, the folder gets no parent and is dropped.
					if (!stack.isEmpty()) {
						stack.peek().getChildren().add(metaData);
						metaData.setParent(stack.peek());
						stack.push(metaData);
					}					
					lastLevel = stack.size()-1;//重新赋值
				}
			}
		}
	}

	/**
	 * 获取分隔符的个数
	 */
	private int getSeparatorCount(String path) {
		char target = '/';
		int count = 0;
		// A null or empty path returns -1, so a file with that path is placed directly under the
		// root.
		if (path == null || path.isEmpty())  return -1;
		for (int i = 0; i < path.length(); i++) {
			if (target == path.charAt(i)) {
				count++;
			}
		}
		return count;
	}
}
