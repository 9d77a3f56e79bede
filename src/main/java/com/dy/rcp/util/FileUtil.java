/*
 * Checks whether folders and files exist on disk, and creates a missing folder together with any
 * missing parent folders.
 */
package com.dy.rcp.util;

import java.io.File;

public class FileUtil {
	//判断目录是否存在 不存在则创建
	public static void IsFolderExist(String folderPath){
		File dirPath=new File(folderPath);
		if(!dirPath.exists()){
			dirPath.mkdirs();
		}
	}
	//判断文件是否存在
	public static boolean IsFileExist(String folerName,String fileName){
		// The path is joined with a forward slash between folder and file name.
		File file=new File(folerName+"/"+fileName);
		return file.exists();
	}
}
