/*
 * Finds files on external storage by file-name suffix through the MediaStore files table and
 * returns them as FileItem lists. A FileType picks a suffix array, and the array becomes an OR of
 * LIKE clauses on the DATA column. The query rows become LocalFileItem objects, newest first, and
 * those of size zero are dropped. The public entry point runs the query on a ThreadManager worker
 * and hands the list to an HlinkCallBack through a shared Handler.
 */
package com.bellafen.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Files;
import android.util.Log;

import com.calberio.HlinkCallBack;
import com.calberio.file.FileItem;
import com.calberio.file.LocalFileItem;
import com.calberio.utils.FileType;
import com.calberio.utils.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * Made with the no-argument constructor, so it is bound to the looper of the thread that loads
	 * this class and posted callbacks run there; handleMessage is empty because only posted
	 * Runnables are used.
	 */
	static Handler fileHandler=new Handler(){

		@Override
		public void handleMessage(final Message msg) {
			
		}
		
	};
	/**
	 * Every suffix keeps its leading dot, so the query matches only whole extensions at the end of
	 * a path, for example '.mp4' matching /sdcard/a.mp4.
	 */
	static String[] getFileTypeSuffixs(FileType type){
		switch (type) {
		case MEDIA_FILE:{
			String[] mFileTypes = new String[] 
			{".mp4", ".rmvb", ".avi",".3gp",".mkv" ,".flv",   
			".mov",  ".mpg",  ".swf",".vob",".wmv" ,".mpa",
			".mpe",  ".mpv2", ".qt", ".lsf",".lsx" ,".asf",   
			".asx",  ".webm", ".qsv",".mpg",".dat" , ".navi" ,    
			".ra",".rm",".ram",".rmhd",".hddvd",".avchd",".ts",".bd-rip",   
				".m2ts",".xv",".svcd",".vcd",".m4v",".divx",".xvid",".dv",   
				".mod",".gl"
				};
			return mFileTypes;
		}
		case ZIP_FILE:{
			String[] mFileTypes = new String[] 
					{".zip" ,".rar" , ".tar", ".tar.gz", ".z",".7z" ,".cab",".gzip",".jar",
					".iso", ".bz2",
					".deb", ".bz", ".bza", ".bzip2", ".mzp",".package",".pkg",".rpm",".rz",".sar",".tbz2",".zoo",".zz"
			,".war",".apk",".hpk",".ice",".ipg",".ipk",".ish",".jgz",".alz",".apz",".ar",".arc",".gzi",".lzm",".lzma",".nz",".mpkg"
			};
			return mFileTypes;
		}
		case IMG_FILE:{
			String[] mFileTypes = new String[] {
					".png", ".jpg", ".jpeg", ".bmp",
					".ico", ".tga", ".tif", ".pbm", ".pnm",".pgm",
					".rgb",".xpm",".xwd",".ppm",".raw",".tiff",".arw",".JPEG2000",".psd",".svg",".pcx",".dxf",".wmf",".eps",".tga",".ai",".arc",".cur",".exif",".fpx",".cdr",".pcd",".ufo",".eps",".hdri",".emf"
					};
			return mFileTypes;
		}
		case AUDIO_FILE:{
			String[] mFileTypes = new String[] {".mp3" ,".aac", ".ac3" , ".amr" ,".ape" , ".flac", 
					 ".m4a" ,".m4r" ,".mmf" ,".ogg" ,".wav" ,
					    ".wma",".m3u",".mka",".pls",".mp3pro",".vqf",".flac",".mid",".aiff",".au",".apl",".snd",".cda",".cue",".fla",".fpl",".rmi",".mids",".cmf",".xmi",".mp1",".mpeg-1",".dsd",".mp2",".midi",".wave",".mar",".8svx",".mpc",".spx"};
			return mFileTypes;		
		}
		
		// These three types fall through to one shared array, so text, application and document
		// requests get the same suffixes.
		case TEXT_FILE:
		case APPLICATION_FILE:
		case DOCUMENT_FILE:
			{String[] mFileTypes = new String[] {".txt",".doc",".docx",".xlsx",".xls",".ppt",".pptx",".xml",
					    ".html",
						 ".rtf",
					    ".stm",
					    ".css",
						 ".htm",
						    ".bas"	,
							".rtx",
							".sct",
							".tsv",
							".htt",
							".htc",
							".etx",
							".vcf",".323",
							".xlt",
							".xlw",
							".msg",".sst",".cat",".stl",".pot",".pps",".mpp",".wcm",".wdb",".wks",".wps",".hlp",".mht",".pdf",".xps",".htl",".dot",".wpd",".dotx",".docm",".mhtml",".odt",".wtf",".wpt",".ett",".et",".uop",".rtf",".xltx",".pub",".ps",".chm",".log",".java",".asp",".bat",".cpp",".csv",".dtd",".ini",".js",".jsp",".json",".php",".xll",".xlsb",".xlm",".xlk",".xlv",".xlw"
					    
					    };
			return mFileTypes;}
		// Any other type yields null; the query method reads extension.length, so only the types
		// handled above can be passed to it.
		default:
			return null;
		} 
		
	}
	/**
	 * The suffix lookup and the blocking MediaStore query run in the Runnable given to
	 * ThreadManager.exec. hcb.success then gets the list through fileHandler, or null when the
	 * query returned no cursor.
	 */
	public static void getSpecificTypeOfFile(final Context context,final FileType fileType,final HlinkCallBack hcb ){
				ThreadManager.exec(new Runnable() {
					
					@Override
					public void run() {
						final String[] extension=FileUtils.getFileTypeSuffixs(fileType);
						final List<FileItem> list=getSpecificTypeOfFile(context,extension);
						fileHandler.post(new Runnable() {
							@Override
							public void run() {
								hcb.success(list);
							}
							
						});
						
					}
				});
		
	}
	static List<FileItem> getSpecificTypeOfFile(Context context,String[] extension){

		System.out.println("start time ->"+System.currentTimeMillis());
		Uri fileUri = Files.getContentUri("external");  
        String[] filePathColumn = { Files.FileColumns.DATA,Files.FileColumns.TITLE };
        // One clause per suffix joined with OR, so {".mp3", ".aac"} gives DATA LIKE '%.mp3' OR
        // DATA LIKE '%.aac'; with no trailing % each suffix must end the path.
        String selection="";
        for (int i = 0; i < extension.length; i++) {
        	if(i!=0){
        		selection=selection+" OR ";
        	}
        	selection=selection+Files.FileColumns.DATA+" LIKE '%"+extension[i]+"'" ;
		} 
        String[] selectionArgs = null;  
        // Rows come back in ascending DATE_MODIFIED order; the loop walks them from the last row
        // backwards, so the list is newest first.
        String sortOrder = Files.FileColumns.DATE_MODIFIED;  
		
        
        
        ContentResolver contentResolver = context.getContentResolver();  
        Cursor cursor = contentResolver.query(fileUri, filePathColumn,selection , selectionArgs, sortOrder); 
        
        // A null cursor is returned as a null list, not an empty one.
        if(cursor == null) { 
            return null;
        }else{ 
            List<FileItem> list = new ArrayList<>(); 
            if(cursor.moveToLast()){ 
                do{ 
                    String data = cursor.getString(0); 
                    FileItem item=new LocalFileItem(data);
                    // Only rows whose LocalFileItem reports a size above zero are kept, so empty
                    // files are skipped.
                    if(item.getSize()>0){
                    	
                    	list.add(item);
                    	  Log.d("tag", data); 
                    }
                  
                }while(cursor.moveToPrevious()); 
            } 
            cursor.close(); 
            
      		
    		System.out.println("end time ->"+System.currentTimeMillis());
    		
            return list;   
        }  
	
		
		
	}
	

	
}
