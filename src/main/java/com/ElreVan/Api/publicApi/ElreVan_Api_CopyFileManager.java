/*
 * Copies files bundled in the app's assets into device storage, through an AssetManager taken from
 * a static Context that setContext must supply before any copy. CopyAssets does the byte copy for
 * one file. CopyAssetsPath walks an asset folder recursively, using isAssetsDirs to tell folders
 * from files. The static helpers copy the fixed resource files, palettes and templates. copyFiles
 * calls two empty hooks for subclasses, copyCustomFile first and then copyFile.
 */
package com.ElreVan.Api.publicApi;

import android.content.Context;
import android.content.res.AssetManager;

import com.BraroTra.ZWCAD.Utilities.ZWString;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ElreVan_Api_CopyFileManager { //会进行拷贝文件
    protected static Context sContext;
    /**
     * Returns false only when the destination is not an existing folder; a listing error is
     * printed and still yields true.
     */
    public boolean CopyAssetsPath(String pathFrom,String pathTo){
    	File f=new File(pathTo);
    	if(!f.exists()||!f.isDirectory())
    		return false;
    	AssetManager am=sContext.getAssets();
    	try {
    		String[] assertDir=am.list(pathFrom);
    		for(int i=0;i<assertDir.length;i++)
    		{
    			// Each entry that is a folder gets a matching destination folder and a recursive
    			// call; each file goes to CopyAssets.
    			if(isAssetsDirs(pathFrom+"/"+assertDir[i]))
    			{
    			   File dirCopyTo=new File(pathTo+"/"+assertDir[i]);
    			   if(!dirCopyTo.exists())
    				   dirCopyTo.mkdir();
    			   CopyAssetsPath(pathFrom+"/"+assertDir[i],pathTo+"/"+assertDir[i]);
    			}
    			else{
    				CopyAssets(pathFrom+"/"+assertDir[i],pathTo+"/"+assertDir[i]);
    			}
    		}
    	}
    	catch(IOException e) {
    		e.printStackTrace();
    	}
    	return true;
    }

    public static void CopyAssets(String assertPath, String realPath){//复制文件
        AssetManager am=sContext.getAssets();
        File realFile = new File(realPath);
        // An existing destination is kept, except for asset paths under "resources", which are
        // always overwritten; e.g. copyDwtFile rewrites the temp file on every call.
        if(realFile.exists()&&(!assertPath.startsWith("resources")))
            return;

        try (InputStream is = am.open(assertPath);
             FileOutputStream fos = new FileOutputStream(realPath)) {
            int count=0;//读取的字节数
            byte[] buffer = new byte[1024*8];//缓冲
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while((count=is.read(buffer))>0){
                fos.write(buffer,0,count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written copy would count as present on later calls, so it is removed.
            realFile.delete();
        }
    }

    protected String getAssertPlotStylePath(){
        return "plotstyle";
    }
    private static String getPaletteAssetPath(String paletteName){
        return ZWString.stringByAppendPathComponent(getPaletteDirectory(), ZWString.stringByAppendPathExtension(paletteName,"dwg"));
    }
    private static String getPaletteDirectory() {
        return "palette";
    }
    /**
     * Creates the resources folder if needed and copies four fixed files only when each is
     * missing, so existing copies are never replaced here even though CopyAssets would overwrite
     * "resources" paths.
     */
    public static void checkNessasaryResource(){ //adinit.dat和字体映射文件，置于resources中，程序初次启动时拷贝到resources中，后续会直接取用
        String  resourcePath=ElreVan_Api_FileManager.getResourcesDirectory();

        if(!ElreVan_Api_FileManager.fileExistAtPath(resourcePath))
            ElreVan_Api_FileManager.createDirectoryAtPath(resourcePath);

        String strFile=null;
        strFile=ZWString.stringByAppendPathComponent(resourcePath, "adinit.dat");
        if(!ElreVan_Api_FileManager.fileExistAtPath(strFile))
            CopyAssets(getAssertResoucesPath()+"/adinit.dat", strFile);

        strFile=ZWString.stringByAppendPathComponent(resourcePath, "fontMapper.ini");
        if(!ElreVan_Api_FileManager.fileExistAtPath(strFile))
            CopyAssets(getAssertResoucesPath()+"/fontMapper.ini", strFile);

        strFile=ZWString.stringByAppendPathComponent(resourcePath, "ZWCADiso.lin");
        if(!ElreVan_Api_FileManager.fileExistAtPath(strFile))
            CopyAssets(getAssertResoucesPath()+"/ZWCADiso.lin", strFile);

        strFile=ZWString.stringByAppendPathComponent(resourcePath, "zwcad.lin");
        if(!ElreVan_Api_FileManager.fileExistAtPath(strFile))
            CopyAssets(getAssertResoucesPath()+"/zwcad.lin", strFile);
    }


    /**
     * Each palette asset "palette/<name>.dwg" is copied only if its destination file does not
     * exist yet.
     */
    public static void copyDefaultPalettes() {
        CopyAssets(getPaletteAssetPath("Mechanical"), ElreVan_Api_FileManager.getPaletteFilePath("Mechanical"));
        CopyAssets(getPaletteAssetPath("Architecture"), ElreVan_Api_FileManager.getPaletteFilePath("Architecture"));
        CopyAssets(getPaletteAssetPath("Electrical"), ElreVan_Api_FileManager.getPaletteFilePath("Electrical"));
    }
    /**
     * An asset that cannot be opened as a file is taken as a folder; any other IO error is also
     * treated as a folder.
     */
    protected boolean isAssetsDirs(String name){//是否是路径，不是文件，也代表可以继续遍历
    	AssetManager am=sContext.getAssets();
        try {
            am.open(name).close();
        } catch (FileNotFoundException e) {
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }
    protected void copyFile(){ //友类放一些需要拷贝文件的实现
        
    }
    
    protected void copyCustomFile(){ // 各个编辑器需要copy文件的进行实现。 此处不添加任何实现

    }
    
    /**
     * Subclass hooks run in this order: custom files first, then shared files.
     */
    public void copyFiles(){
        copyCustomFile();
        copyFile();
    }
    public static String getAssertResoucesPath(){
    	return "resources";
    } 

    public static void setContext(Context context){
        sContext=context;
    }

    // 拷贝dwt模板
    public static void copyDwtFile(String strFileName){
        // The template is read from the resources asset folder and written to the single temp file
        // path, replacing what was there.
        String strTemplateFile = ZWString.stringByAppendPathComponent(getAssertResoucesPath(), strFileName);
        String strToFile  =ElreVan_Api_FileManager.getTempFilePath();
        CopyAssets(strTemplateFile, strToFile);
    }
}
