/*
 * Decodes a bitmap file whose head is encrypted. After a 4-byte length, that many bytes are
 * decrypted through EncryptedKeyStore and placed at the front of a buffer the size of the file.
 * The bytes that follow are read in after them, and the whole buffer is decoded. A null path, a
 * missing file, a bad length, failed decryption, an exception or running out of memory yields
 * null.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garrilix.lib.exception.EncryptException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class EncryptedBitmapLoader {
	
	public static Bitmap loadEncrypted(String path)
	{
		Bitmap bitmap = null;
		if(path == null)
			return null;
	    File file = new File(path);
	    if(!file.exists())
	    	return null;
	    InputStream is = null;
	    try
	    {
	    	long length = file.length();
	    	// The buffer is sized to the whole file, so the file length is cast to int.
	    	int size = (int)length;
	        is = new FileInputStream(path);
	        byte[] originBytes = new byte[size];
	        // 4-byte length of the encrypted head, then the head, then the plain rest
	        byte[] length_bytes = new byte[4];
	        is.read(length_bytes, 0, 4);
	        int dst_length = EncryptedKeyStore.bytesToInt(length_bytes); 
	        // The head must fit after the 4-byte prefix; a 1000-byte file allows up to 996.
	        if(dst_length < 0 || dst_length > size - 4)
	        {
	        	is.close();
	        	return null;
	        }
	        byte[] encrypt_bytes = new byte[dst_length];
	        is.read(encrypt_bytes, 0, dst_length);
	        byte[] decrypt_bytes = null;
	        try
	        {
	        	decrypt_bytes = EncryptedKeyStore.decryptBytes(encrypt_bytes);
	        }
	        catch(EncryptException e)
	        {
	        	
	        }
	        // A failed decryption leaves decrypt_bytes null, and the method then returns null.
	        if(decrypt_bytes != null && decrypt_bytes.length <= size)
	        {
	        	int index = 0;
		        for (byte decrypt_byte : decrypt_bytes) {
		        	originBytes[index++] = decrypt_byte;
				}
		        // Continues from the end of the decrypted head; a 100-byte head in a 1000-byte
		        // file asks for up to 900 more bytes.
		        is.read(originBytes, index, size - decrypt_bytes.length);
		        bitmap = BitmapFactory.decodeByteArray(originBytes, 0, originBytes.length);
	        }
	        is.close();
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(Exception e)
				{
				}
			}
		}
	    return bitmap;
	}
}
