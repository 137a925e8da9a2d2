/*
 * Decodes an image file that starts with a length header and an encrypted block. The block is
 * decrypted with DesKeyStore, placed at the front of a buffer the size of the file, and followed
 * by the rest of the stream. Returns null on a null path, missing file, bad header, failed
 * decryption or any caught error.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garrilix.lib.exception.EncryptException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class EncryptedBitmapLoader2 {
	
	public static Bitmap loadBitmap(String filePath) {
		Bitmap bitmap = null; 
		if(filePath == null) return null;
		File f = new File(filePath);
		if(!f.exists()) return null;
		long size = f.length();
		InputStream is = null;
		
		try {
			int len = (int) size;
			is = new FileInputStream(filePath);
			byte[] buffer = new byte[len];
			byte[] head = new byte[4];
			is.read(head, 0, 4);
			// The first four bytes give the encrypted block's length, which must fit in the file
			// after the header.
			int desLen = DesKeyStore.bytesToInt(head);
			if(desLen < 0 || desLen > len - 4) {
				is.close();
				return null;
			}
			byte[] des = new byte[desLen];
			is.read(des, 0, desLen);
			byte[] deDes = null;
			try {
				deDes = DesKeyStore.decrypt(des);
			} catch (EncryptException e) {
			}
			if(deDes != null && deDes.length <= len) {
				int deLen = deDes.length;
				int p1=0, p2= 0;
				for(; p1< deLen; ++p1, ++p2) {
					buffer[p2] = deDes[p1];
				}
				// Requests the buffer's remaining length; e.g. a 1000-byte file with 80 decrypted
				// bytes asks for 920 bytes from index 80, and decoding always spans all len bytes.
				is.read(buffer, p2, len-p2);
				bitmap = BitmapFactory.decodeByteArray(buffer, 0, len);
			}
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch(OutOfMemoryError o) {
			o.printStackTrace();
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		
		return bitmap;
	}
}
