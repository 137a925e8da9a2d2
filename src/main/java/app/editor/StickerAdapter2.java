/*
 * Binds a list of ProductInformation entries to the cells of a two-column grid, each with a square
 * cover loaded by Glide, a name, a description, a new badge and a downloaded mark. Cell size and
 * divider width are static, computed once when the class loads. getView reuses cells through
 * StickerViewHolder. onClick forwards clicks to the optional OnStickerClickListener with the
 * product read from the clicked view's tag.
 */
package app.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.motu.materialstore.ProductInformation;
import cn.garrilix.motu.photowonder.MainApplication;

import com.selfie.beautycam.camera.makeup.R;

import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class StickerAdapter2 extends BaseAdapter implements View.OnClickListener {

	// 用于调整分块sticker宽度的控制变量
	public static int dividerWidth;
	public static int itemSize;
	public Context context;

	public List<ProductInformation> products;
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	static {
		// Runs on class load, so MainApplication must already hold its instance. Three dividers
		// share the width with two cells: a 1080 px screen and a 12 px divider give (1080 - 36) /
		// 2 = 522 px per cell.
		Context context = MainApplication.getAppInstance();
		dividerWidth = context.getResources().getDimensionPixelSize(R.dimen.sticker_item_divider);
		itemSize = (ScreenSize.getScreenWidth() - dividerWidth * 3) / 2;
	}

	public StickerAdapter2(Context context, List<ProductInformation> products) {
		this.context = context;
		this.products = products;
	}


	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return products == null ? 0 : products.size();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StickerViewHolder viewHolder;
		// Sizing happens only when a cell is inflated; a recycled cell keeps the square itemSize
		// it got then.
		if (convertView == null) {
			viewHolder = new StickerViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sticker_pack_cloud_preview, parent, false);
			StickerViewHolder.setCoverImage(viewHolder, (ImageView) convertView.findViewById(R.id.img_sticker_pack_cloud_preview));
			// 增加已下载标志
			StickerViewHolder.setDownloadedImage(viewHolder, (ImageView) convertView.findViewById(R.id.img_downloaded));

			StickerViewHolder.setClickStateView(viewHolder, convertView.findViewById(R.id.img_sticker_pack_click_state));
			// 缩略图上new的提示标记
			StickerViewHolder.setNewBadge(viewHolder,(ImageView) convertView.findViewById(R.id.ic_new));

			StickerViewHolder.setNameView(viewHolder, (TextView) convertView.findViewById(R.id.tv_sticker_name));
			StickerViewHolder.setDescView(viewHolder, (TextView) convertView.findViewById(R.id.tv_sticker_des));

			ViewGroup.LayoutParams params = StickerViewHolder.getCoverImage(viewHolder).getLayoutParams();
			params.height = params.width = itemSize;
			StickerViewHolder.getCoverImage(viewHolder).setLayoutParams(params);

			params = StickerViewHolder.getClickStateView(viewHolder).getLayoutParams();
			params.height = params.width = itemSize;
			StickerViewHolder.getClickStateView(viewHolder).setLayoutParams(params);
			// Set tag to view

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (StickerViewHolder) convertView.getTag();
		}
		// Everything from here on is rebound on every call, since a recycled cell still shows
		// another product's data.
		ProductInformation product = products.get(position);

		// The placeholder is shown while the cover loads.
		RequestManager req = Glide.with(context);
		req.setDefaultRequestOptions(new RequestOptions()
				.placeholder(R.drawable.sticker_item_default));
		req.load(product.mCoverUrl)
				.into(StickerViewHolder.getCoverImage(viewHolder));

		StickerViewHolder.getNameView(viewHolder).setText(product.mProductName);
		StickerViewHolder.getDescView(viewHolder).setText(product.mDescription);
		// The badge shows only for a product marked new that AppPrefs has not recorded as viewed.
		StickerViewHolder.getNewBadge(viewHolder).setVisibility(!product.mIsNew || AppPrefs.isProductViewed(product.getProductId()) ?
						View.INVISIBLE : View.VISIBLE);
		StickerViewHolder.getDownloadedImage(viewHolder).setVisibility(product.isDownload() ?
				View.VISIBLE : View.INVISIBLE);
		// Two columns: even items pad on the left, odd items on the right
		if (position % 2 == 0) {
			// Set on every bind because a recycled cell can change columns; position 3 is odd and
			// so takes the else branch with right padding.
			convertView.setPadding(dividerWidth, 0, 0, 0);
		} else {
			convertView.setPadding(0, 0, dividerWidth, 0);
		}
		return convertView;
	}

	/**
	 * Expects the clicked view's tag to hold a ProductInformation; with no listener set the click
	 * is ignored.
	 */
	@Override
	public void onClick(View view) {
		if (listener != null) {
			listener.onStickerClick(view, (ProductInformation) view.getTag());
		}
	}


	public interface OnStickerClickListener {
		void onStickerClick(View view, ProductInformation product);
	}

	public OnStickerClickListener listener = null;

	/**
	 * Caches a cell's child views so getView looks them up once per inflated cell; each static
	 * setter returns the view it stored.
	 */
	public static final class StickerViewHolder {
		public ImageView coverImage;
		public TextView nameView;
		public TextView descView;
		public ImageView downloadedImage;
		public View clickStateView;
		public ImageView newBadge;


		public static ImageView getCoverImage(StickerViewHolder viewHolder)
		{ return viewHolder.coverImage; }

		public static ImageView setCoverImage(StickerViewHolder viewHolder, ImageView Img)
		{ return viewHolder.coverImage = Img; }

		public static ImageView getDownloadedImage(StickerViewHolder viewHolder)
		{ return viewHolder.downloadedImage; }

		public static ImageView setDownloadedImage(StickerViewHolder viewHolder, ImageView Img)
		{ return viewHolder.downloadedImage = Img; }

		public static View getClickStateView(StickerViewHolder viewHolder)
		{ return viewHolder.clickStateView; }

		public static View setClickStateView(StickerViewHolder viewHolder, View Img)
		{ return viewHolder.clickStateView = Img; }

		public static ImageView getNewBadge(StickerViewHolder viewHolder)
		{ return viewHolder.newBadge; }

		public static ImageView setNewBadge(StickerViewHolder viewHolder, ImageView Img)
		{ return viewHolder.newBadge = Img; }

		public static TextView getNameView(StickerViewHolder viewHolder)
		{ return viewHolder.nameView; }

		public static TextView setNameView(StickerViewHolder viewHolder, TextView Img)
		{ return viewHolder.nameView = Img; }

		public static TextView getDescView(StickerViewHolder viewHolder)
		{ return viewHolder.descView; }

		public static TextView setDescView(StickerViewHolder viewHolder, TextView Img)
		{ return viewHolder.descView = Img; }
	}


}
