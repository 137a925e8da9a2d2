/*
 * Binds a list of album folders to list rows, each showing a cover photo, the album name and the
 * album count in parentheses. getView reuses rows through a holder stored in the row's tag. It
 * works out the free text width once from the parent and the photo's layout params, caps the name
 * width by subtracting the measured count text, and asks ImageLoader2 to load the cover at the
 * photo's width. setAlbums refills the adapter's own list in place.
 */
package app.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends BaseAdapter {
	
	/**
	 * Caches a row's views so recycled rows skip findViewById; position is rewritten as a string
	 * on every bind.
	 */
	public class AlbumViewHolder {
		public ImageView photoView;
		public TextView nameView;
		public TextView countView;
		public String position;
	}
	
	public Context context;
	public List<AlbumFolder> albums;
	/**
	 * Both start at 0 and are set together on the first bind with maxTextWidth <= 0. After that
	 * they are never recomputed, so a later change of parent width keeps the old values. itemWidth
	 * is the photo's layout width and is used as both sides of the requested cover size.
	 */
	public int itemWidth = 0, maxTextWidth = 0;
	
	public AlbumListAdapter(Context context, List<AlbumFolder> albums){
		this.context = context;
		//Defensive copy
		this.albums = new ArrayList<AlbumFolder>(albums);
	}
	
	/**
	 * Returns the pixel width of the counter's current text as drawn with its own paint. getView
	 * calls it after setting "(n)", so the parentheses are included.
	 */
	public final float measureTextWidth(TextView counter){
		String text = counter.getText().toString();
		return counter.getPaint().measureText(text, 0, text.length());
	}

	/**
	 * The three cast views must exist in albums_activity_item, because getView dereferences every
	 * holder field without checking for null.
	 */
	public AlbumViewHolder createViewHolder(View view){
		AlbumViewHolder holder = new AlbumViewHolder();
		holder.photoView = (ImageView) view.findViewById(R.id.iv_albums_item_photo);
		LinearLayout nameWrapper = (LinearLayout) view.findViewById(R.id.albums_textwrapper);
		holder.nameView = (TextView) view.findViewById(R.id.tv_albums_name);
		holder.countView = (TextView) view.findViewById(R.id.tv_album_count);
		return holder;
	}
	
	/**
	 * Clears and refills the list in place without calling notifyDataSetChanged, so a bound list
	 * view redraws only once that is called.
	 */
	public void setAlbums(List<AlbumFolder> newAlbums){
		albums.clear();
		albums.addAll(newAlbums);
	}
	
	@Override
	public int getCount() {
		return albums != null ? albums.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for a null list or a position out of range.
		return (albums == null || position < 0 || position >= albums.size()) ? null : albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow an album when setAlbums reorders the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumViewHolder holder;
		if (convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.albums_activity_item, parent, false);
			holder = createViewHolder(convertView); 
			convertView.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}
		
		// Unlike getItem, this reads the list without a bounds check, so position must be within
		// getCount.
		AlbumFolder item = albums.get(position);
		String albumName = item.name;
		String albumCount = String.valueOf((item.count));
		
		holder.countView.setText("(" + albumCount + ")");
		
		// Zero or less means the width has not been computed yet: a list measures its rows before
		// it has a width. It is derived from the first row bound in a parent with a width. For
		// example, a 720 px parent with 16 px padding on each side, a 120 px photo with 10 px
		// margins and 4 px count margins leaves 720 - 32 - 20 - 120 - 8 = 540.
		if(maxTextWidth <= 0){
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.photoView.getLayoutParams();
			LinearLayout.LayoutParams lpCount = (LinearLayout.LayoutParams) holder.countView.getLayoutParams();
			itemWidth = lp.width;
			maxTextWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight() -
					lp.leftMargin - lp.rightMargin - lp.width - 
					lpCount.leftMargin - lpCount.rightMargin;
		}
		
		// For example, with maxTextWidth 540 and "(12)" measuring 40 px, the name is capped at 500
		// px, so a long name cannot push the count off the row.
		int realMax = (int) (maxTextWidth - measureTextWidth(holder.countView));
		holder.nameView.setMaxWidth(realMax);
		holder.nameView.setText(albumName);
		holder.position = String.valueOf(position);
		
		ImageLoader2 loader = ImageLoader2.getInstance(context);
		loader.loadImage(item.coverPath, item.coverId, item.modifiedTime, holder.photoView, itemWidth, itemWidth);
		
		// The photo view's tag carries the bound AlbumFolder, while the row's own tag keeps the
		// holder.
		holder.photoView.setTag(item);
		return convertView;
	}
}
