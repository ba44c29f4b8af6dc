/*
 * Writes and reads whole text files by name under a fixed app data directory. writeFile replaces
 * any existing file, then reads it back through readFile for logging. createFile only replaces the
 * file with an empty one. Each call overwrites the shared file and stream fields.
 */
package com.qualevio.tools;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;


public class FileOperateTool {
	File file ;
	FileInputStream in;
	FileOutputStream out;
	public final String FILE_PATH = "/data/data/com.qualevio.weilin/";   //实际存储路径
    
	
   public  void writeFile(String fileName,String jsonString){
	    try {
	    	file = new File(FILE_PATH,fileName);
	    	Log.e("fz",fileName);
		        if(file.exists()){
		        	file.delete();
		        }
		       file.createNewFile();
		        out = new FileOutputStream(file);
		         String infoToWrite = jsonString; 
		         // getBytes() with no argument uses the platform default charset, while readFile
		         // decodes as UTF-8.
		         out.write(infoToWrite.getBytes());  	
		         out.close();  
                 Log.e("fz", "ffffffffffff"+readFile(fileName));
		         Log.e("f",fileName+"|"+readFile(fileName));
		} catch (Exception e) {
		        e.printStackTrace();
		}
}	

  	   
    /**
     * 读取文件
    */ 
    public String readFile(String fileName){
      String jsonString = "";
      try { 
	file = new File(FILE_PATH,fileName);
	Log.e("fz", fileName+"");
	    in = new FileInputStream(file);
        // The buffer is sized from the file's length, so an empty file yields an empty string.
        int length = (int) file.length();
        Log.e("f","new file1"+length);
        byte[] temp = new byte[length]; 
        Log.e("f","new file"+temp);
        
       in.read(temp, 0, length);
       Log.e("f","new file"+temp);
       jsonString = EncodingUtils.getString(temp, TEXT_ENCODING); 
        in.close(); 
   }catch (IOException e) { 
	         // On an IO error, including a missing file, the initial empty string is returned.
	         Log.e(TAG, e.toString()); 
     } 
     return jsonString; 
   }
    
    
    
    final String TEXT_ENCODING = "UTF-8"; //字符编码 
    final String TAG = "I/O"; 

    public boolean createFile(String fileName){
    	file = new File(FILE_PATH,fileName);
    	if(file.exists()){
    		file.delete();
    	}
         try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	// Returns true even when createNewFile threw.
    	return true;
    }
    
     
   
}
