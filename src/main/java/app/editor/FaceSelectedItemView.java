/*
 * Thumbnail tile for a selected album picture, with a close button, inflated from
 * albums_selected_item into this LinearLayout. loadImage decodes synchronously and reports failure
 * through the handler. loadImageInto loads through Glide in the background and reports through the
 * given listener. Both size the image to jigsawSelectedImageWidth1 and remember the uri for
 * getUri.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garrilix.lib.ImageFile;
import cn.garrilix.lib.exception.OtherException;

import com.selfie.beautycam.camera.makeup.R;

import java.io.FileNotFoundException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;


public class FaceSelectedItemView extends LinearLayout
{
	public LayoutInflater inflater;
	public ImageView imageView;
	public ImageView closeButton;
	public Bitmap bitmap;
	public Handler handler;
	public Uri uri;
	public Context context;
	/**
	 * The handler may be null; failures from loadImage are then only returned.
	 */
	public FaceSelectedItemView(Context context,LayoutInflater inflater,Handler handler) {
		super(context);
		this.context=context;
		this.inflater=inflater;
		this.handler=handler;
		initViews();
	}

	public final void initViews() {
		inflater.inflate(R.layout.albums_selected_item, this);
		imageView=(ImageView) findViewById(R.id.image);
		closeButton=(ImageView) findViewById(R.id.close_btn);
	}
	
	/**
	 * Returns false and sends a what=3 message to the handler when decoding runs out of memory,
	 * decoding fails with an OtherException, the file is missing, or no bitmap is set.
	 */
	public boolean loadImage(Uri uri){
		this.uri=uri;
		boolean succeed = true;
		// getDimension returns pixels as a float, which is truncated here. The same value is used
		// for both width and height.
		int size = (int) context.getResources().getDimension(R.dimen.jigsawSelectedImageWidth1);
		try {
			// A null uri skips decoding, but the bitmap field keeps any earlier image. That
			// earlier image is then shown again and the call counts as a success.
			if(this.uri != null){
				bitmap = ImageFile.openImage(context, this.uri, size, size);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			succeed = false;
		} catch (OtherException e) {
			e.printStackTrace();
			succeed = false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			succeed = false;
		}
		
		// A decode that returns null also counts as a failure.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			succeed = false;
		}
		
		if (!succeed) {
			Message msg = Message.obtain();
			msg.what = 3;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		
		return succeed;
	}
	
	/**
	 * Returns at once. Glide loads in the background and calls the listener; the handler is not
	 * used on this path.
	 */
	public void loadImageInto(Uri uri, RequestListener<Bitmap> listener) {
		this.uri = uri;
		int size = (int) context.getResources().getDimension(R.dimen.jigsawSelectedImageWidth1);
		RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
		builder.listener(listener);
		// override(size) asks Glide for a size x size target.
		RequestBuilder<Bitmap> request = builder.apply(new RequestOptions().override(size));
		request.load(uri);
		request.into(imageView);
	}
	
	public Uri getUri(){
		return uri;
	}
	
	public void setOnCloseClickListener(View.OnClickListener listener){
		closeButton.setOnClickListener(listener);
	}
	
}
