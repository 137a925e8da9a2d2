/*
 * Copies a file through NIO channels and tells an image's format from its first bytes.
 * detectImageExtension reads a 4-byte header, hex-encodes it with bytesToHex and matches it
 * against known signatures. getCompressFormat maps that result to a Bitmap.CompressFormat: JPEG by
 * default, PNG for png, and null for gif.
 */
package app.editor;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils3 {

	/**
	 * 拷贝文件
	 */
	public static boolean copyFile(File src, File dst) throws IOException
	{
		// 源文件流
		FileChannel inFc = null;
		// 拷贝目标文件流
		FileChannel outFc = null;
		// Both channels are closed in finally even if the transfer throws. Errors propagate, so
		// the method returns true or throws and never returns false.
		try {
			inFc = new FileInputStream(src).getChannel();
			outFc = new FileOutputStream(dst).getChannel();
			outFc.transferFrom(inFc, 0, inFc.size());
			return true;
		} finally {
			if (inFc != null) {
				inFc.close();
			}
			if (outFc != null) {
				outFc.close();
			}
		}
	}


	public static String bytesToHex(byte[] data){
	    StringBuilder stringBuilder = new StringBuilder();
	    // Null or empty input returns null, not an empty string.
	    if (data == null || data.length <= 0) {
			return null;
		}
	    for (int i = 0; i < data.length; i++) {
	       // Masking makes negative bytes 128..255. toHexString gives one digit below 16, so a
	       // leading 0 is added, e.g. 0x0A becomes "0a".
	       int v = data[i] & 0xFF;
	       String hv = Integer.toHexString(v);
	       if (hv.length() < 2) {
	         stringBuilder.append(0);
	       }
	       stringBuilder.append(hv);
	    }
	    return stringBuilder.toString();
	}
	/**
	* 识别图片文件类型
	* @return 图片类型
	*/
	public static String detectImageExtension(FileInputStream inputStream) { //求jpg, png, gif等
		String fileExt = "unknown";
	  try {
	      byte[] header = new byte[4];
	       // A file shorter than four bytes leaves the remaining header bytes at zero.
	       inputStream.read(header, 0, header.length);
	       // The hex is upper-cased to match the signature constants. contains lets a signature
	       // match anywhere in the 8-character string, not only at its start.
	       String fileCode = bytesToHex(header).toUpperCase();
	       if (fileCode.contains("FFD8FF")) {
	    	   fileExt  = "jpg";
			} else if (fileCode.contains("89504E47")) {
				fileExt  = "png";
			}else if (fileCode.contains("47494638")) {
				fileExt  = "gif";
			}else if (fileCode.contains("424D")) {
				fileExt  = "bmp";
			}else{
				fileExt  = "unknown";
			}
	      } catch (IOException e) {
			  e.printStackTrace();
	      } finally {
	      // The caller's stream is closed here, so it cannot be read again after this call.
	      try {
	          if (inputStream != null) {
	        	  inputStream.close();
	          }
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	    }
		return fileExt;
	}

	public static Bitmap.CompressFormat getCompressFormat(File file)
	{
		Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
			try
			{
				// The stream opened here is closed inside detectImageExtension.
				String extension = detectImageExtension(new FileInputStream(file));

				if (extension.equals("gif"))
				{
					// Callers must handle a null result for gif files.
					compressFormat = null;
				}
				else if (extension.equals("png"))
				{
					compressFormat = Bitmap.CompressFormat.PNG;
				}
			}
			catch (FileNotFoundException e)
			{
				// A missing file is logged and the JPEG default is returned.
				e.printStackTrace();
			}
		return compressFormat;
	}
}
