/*
 * Helpers for external storage, file copying, MD5 digests, an appended and zipped log file, and
 * recursive delete and listing. The storage methods map Environment's state string to three int
 * codes, and the directory and size helpers check that code before touching the disk. Each copy
 * routine creates missing parent folders and streams in 1 KB chunks. Each also closes both streams
 * through closeQuietly, even after a failure. Both MD5 methods share toHexString for their output.
 * logPrinter calls existAndCreate before appending, then compresses the log through ZipTools.
 */
package hc.x.tools;

import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import hc.x.AppManager;
import hc.x.api.CopyFileListener;
import hc.x.api.DBCallbackListener;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileTools {
	public static final int MEDIA_MOUNTED = 1;
	public static final int MEDIA_MOUNTED_READ_ONLY = 2;
	public static final int MEDIA_NO_MOUNTED = 0;
	
	/**
	 * Any state other than mounted or mounted read-only, such as removed or unmounted, yields
	 * MEDIA_NO_MOUNTED.
	 */
	public static int getExternalStorageState(){
		String status = Environment.getExternalStorageState();
		int state = MEDIA_NO_MOUNTED;
		if(status.equals(Environment.MEDIA_MOUNTED)){
			state = MEDIA_MOUNTED;
		}
		if(status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)){
			state = MEDIA_MOUNTED_READ_ONLY;
		}
		return state;
	}
	
	public static String getExternalStorageDirectory(){
		// Read-only media also yields the empty string, since only the writable mounted code
		// passes.
		String dir = "";
		int status = getExternalStorageState();
		if(status == MEDIA_MOUNTED){
			dir = Environment.getExternalStorageDirectory().toString();
		}
		return dir;
	}
	
	/**
	 * The result is in whole megabytes, or -1 when storage is not mounted writable. Example:
	 * 4096-byte blocks times 262144 free blocks is 1073741824 bytes, which divides down to 1024.
	 * The product is taken in long, so it does not overflow before the final cast.
	 */
	public static int getAvailaleSize(){
		long availableSize = -1L;
		int status = getExternalStorageState();
		if (status == MEDIA_MOUNTED){
			File file = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(file.getPath());
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			availableSize = blockSize * blocks;
			availableSize = availableSize / 1024L / 1024L;
		}
		Log.e("FileTools", "getAvailaleSize = " + availableSize);
		return (int)availableSize;
	}
	
	/**
	 * Both counters are static and never reset. The value passed to update therefore counts bytes
	 * from every listener copy so far, not just the current one, and concurrent copies share it.
	 */
	private static long writeBye = 0L;
	private static long toUpdate = 0L;
	/**
	 * The listener gets onCreate with source.available() as a size estimate and update roughly
	 * every 512 KB. It then gets onFinish on success, or only onError("copy error") on failure.
	 */
	public static void copyFile(InputStream source, String dest, final CopyFileListener<String> cb){
		File file = new File(dest);
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		// An existing file that is not writable is kept, so opening the output stream below may
		// then throw and end in onError.
		if(file.exists()){
			if(file.canWrite()){
				file.delete();
			}
		}
		FileOutputStream os = null;
		try {
			int readbye = source.available();
			cb.onCreate(readbye,"");
			os = new FileOutputStream(file);
			int part = 1024;
			byte[] temp = new byte[part];
			int at = 0;
			int lastErrupe = 0;
			while((readbye = source.read(temp))>0){
				os.write(temp, 0, readbye);
				at += readbye;
				if(lastErrupe<at-20*1024){
					lastErrupe = at;
				}
				writeBye+=readbye;
				// Example: update fires once writeBye is more than 524288 bytes past toUpdate,
				// which is 513 full 1 KB reads from a fresh start; toUpdate then jumps to the
				// current total.
				if(writeBye-toUpdate>512*1024){
					cb.update(writeBye,"");
					toUpdate = writeBye;
				}
			}
			// The finally block closes both streams a second time and only prints any failure from
			// that.
			source.close();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			e.getLocalizedMessage();
			cb.onError("copy error");
			return;
		} finally {
			closeQuietly(source);
			closeQuietly(os);
		}
		cb.onFinish("");
		
	}
	
	
	/**
	 * Errors are only printed, so the caller gets no signal, and a partly written file may stay at
	 * dest.
	 */
	public static void copyFile(InputStream source, String dest){
		File file = new File(dest);
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		if(file.exists()){
			if(file.canWrite()){
				file.delete();
			}
		}
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			int readbye = 0;
			int part = 1024;
			byte[] temp = new byte[part];
			while((readbye = source.read(temp))>0){
				os.write(temp, 0, readbye);
			}
			source.close();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(source);
			closeQuietly(os);
		}
		
	}
	
	/**
	 * Copies exactly as the two-argument overload does, with the same silent handling of errors.
	 */
	public static void copyFile(InputStream source, String dest, final DBCallbackListener<String> cb){
		File file = new File(dest);
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		if(file.exists()){
			if(file.canWrite()){
				file.delete();
			}
		}
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			int readbye = 0;
			int part = 1024;
			byte[] temp = new byte[part];
			while((readbye = source.read(temp))>0){
				os.write(temp, 0, readbye);
			}
			source.close();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(source);
			closeQuietly(os);
		}
		
	}
	
	/**
	 * Returns without copying when the source is missing, not a regular file or unreadable. With
	 * mode true an existing destination is deleted first. With false the output stream still
	 * truncates and overwrites it.
	 */
	public static void copyFile(File source, File dest, Boolean mode){
		if(!source.exists()){
			return;
		}
		if(!source.isFile()){
			return;
		}
		if(!source.canRead()){
			return;
		}
		
		if(!dest.getParentFile().exists()){
			dest.getParentFile().mkdirs();
		}
		
		if(dest.exists() && mode){
			dest.delete();
		}
		
		FileInputStream is = null;
		FileOutputStream os = null;
		try {
			is = new FileInputStream(source);
			os = new FileOutputStream(dest);
			int readbye = 0;
			int part = 1024;
			byte[] temp = new byte[part];
			while((readbye = is.read(temp))>0){
				os.write(temp, 0, readbye);
			}
			is.close();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
			closeQuietly(os);
		}
	}
	
	
	/**
	 * Existence is tested by actually opening the asset: an IOException means absent, and an
	 * opened stream is closed before returning true.
	 */
	public static boolean existsFileInAssest(AssetManager assets, String file){
		InputStream is;
		try {
			is = assets.open(file);
			if(is==null){
				return false;
			}
		} catch (IOException e) {
			return false;
		}
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * callBack receives -2 with "" when the path is missing or not a regular file, and -2 with "io
	 * error" when reading fails. Otherwise it receives 0 with the 32-character upper-case hex
	 * digest.
	 */
	public static void getFileMD5(String filePath, DBCallbackListener<String>callback){
		Log.v("getFileMD5", filePath);
		File file = new File(filePath);
		if((!file.exists()) || (!file.isFile())){
			callback.callBack(-2, "");
		}else{
			MessageDigest digest = null;  
			FileInputStream in = null;  
			byte buffer[] = new byte[1024];  
			int len;  
			try {
				digest = MessageDigest.getInstance("MD5");
				in = new FileInputStream(file);
				// Reading at most 1024 bytes at a time keeps memory use constant whatever the file
				// size.
				while((len = in.read(buffer,0,1024))!=-1){
					digest.update(buffer, 0, len);
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
				callback.callBack(-2, "io error");
				return;
			} finally {
				closeQuietly(in);
			}
			callback.callBack(0, toHexString(digest.digest()));
		}
	}

	private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};  
	   
    /**
     * Each byte becomes two characters, high nibble first. The byte 0x3C gives "3C", and -1 gives
     * "FF" because the masks drop sign extension before indexing.
     */
    public static String toHexString(byte[] b) {  
        StringBuilder sb = new StringBuilder(b.length * 2);  
        for (int i = 0; i < b.length; i++) {  
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);  
            sb.append(HEX_DIGITS[b[i] & 0x0f]);  
        }  
        return sb.toString();  
    }  
	
	
	/**
	 * Returns "" for a missing, non-regular or unreadable file, so the result alone does not tell
	 * those cases apart.
	 */
	public static String getFileMD5(String filePath){
		Log.v("getFileMD5", filePath);
		File file = new File(filePath);
		if((!file.exists()) || (!file.isFile())){
			return "";
		}
		MessageDigest digest = null;  
		FileInputStream in = null;  
		byte buffer[] = new byte[1024];  
		int len;  
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while((len = in.read(buffer,0,1024))!=-1){
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			closeQuietly(in);
		}
		return toHexString(digest.digest());
	}
	/**
	 * 判断日志文件是否存在,若不存在则创建文件
	 */
	public static boolean existAndCreate(){
		// The path is read from the settings on every call. createNewFile throws when the parent
		// folder is missing, and that case returns false.
		String sdcardPath=AppManager.getAppManager().getSettingInfo().getLogFileName();
		File file = new File(sdcardPath);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Appends a block holding the timestamp, "native error :" and the message in brackets, then
	 * zips the whole log beside it as path plus ".zip". It returns false only when the file cannot
	 * be created or the write fails; a compression failure is printed and still returns true.
	 */
	public static boolean logPrinter(String log){
		if(!existAndCreate()){
			return false;
		}
		boolean isSuc=true;
		String sdcardPath=AppManager.getAppManager().getSettingInfo().getLogFileName();
		FileWriter writer = null;
		BufferedWriter out = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss"); 
			Date curDate=new Date(System.currentTimeMillis());//获取当前时间      
			String df=formatter.format(curDate).toString();
			writer = new FileWriter(sdcardPath,true);
			out = new BufferedWriter(writer);
			log = "\n"+df+" native error :\n" +
					"[\n"+log+"\n]";
			out.write(log+"\n");
			out.newLine();
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			isSuc=false;
			try {
				if(out!=null){
					out.close();
				}
				if(writer!=null){
					writer.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return isSuc;
		} catch (Exception e) {
			e.printStackTrace();
			isSuc=false;
			return isSuc;
		}
		// The writers are closed before compressing so that the zip reads the flushed file.
		try {
			out.close();
			writer.close();
			ZipTools.zipCompress(sdcardPath, sdcardPath+".zip");
		} catch (IOException e) {
			e.printStackTrace();
			try {
				out.close();
				writer.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuc;
	}
	
	/**
	 * Closes the stream if it was opened; a failure to close is only printed.
	 */
	static void closeQuietly(Closeable stream){
		if(stream != null){
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 删除文件以及文件夹
	 */
	public static void delete(File file){
		// Depth-first: children go before their folder, because a non-empty directory cannot be
		// deleted. A path that is neither a file nor a directory, such as one that does not exist,
		// is left alone.
		if(file.isFile()){
			file.delete();
			return;
		}
		
		if(file.isDirectory()){
			// listFiles gives null when the folder cannot be read; that case falls through to a
			// plain delete attempt.
			File[] childFiles = file.listFiles();
			if(childFiles == null || childFiles.length==0){
				file.delete();
				return;
			}
			
			for(int i = 0; i<childFiles.length;i++){
				delete(childFiles[i]);
			}
			file.delete();
		}
	}
	
	/**
	 * 遍历文件夹中的文件
	 */
	public static ArrayList<File> refreshFileList(String strPath) {   
	    // Returns null when strPath cannot be listed, for example when it is not a directory.
	    // Otherwise it returns the non-directory entries, those of its subfolders included.
	    File dir =new File(strPath);  
	    ArrayList<File>fileList=new ArrayList<File>();  
	    File[] files =dir.listFiles();  
	        
	    if (files == null)  
	        return null;  
	    for (int i =0; i <files.length; i++)  
	    {  
	        if (files[i].isDirectory())   
	        {  
	            // A subfolder that cannot be listed returns null and is skipped, so the rest of
	            // the walk continues.
	            ArrayList<File> subList = refreshFileList(files[i].getAbsolutePath());
	            if (subList != null)
	                fileList.addAll(subList);
	        }else
	            fileList.add(files[i]);  
	   }
	    return fileList;  
	}
}
