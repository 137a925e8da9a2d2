/*
 * Shows a horizontal list of collage template thumbnails with a selection counter and a close
 * button. setTemplates stores a list and selects its first entry. A tap on an item runs
 * selectIndex, tells the callback the new template and redraws the list so the pressed thumbnail
 * follows the selection. The close button reports through onCloseClicked, and both events are
 * dropped while the callback is null.
 */
package cn.garrilix.motu.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import cn.garrilix.motu.template.CollageTemplate;
import com.meetme.android.horizontallistview.HorizontalListView;

import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.List;
import cn.garrilix.lib.utils.DisplayUtils;
import app.editor.BitmapUtils2;

public class TemplateEditorWidget extends LinearLayout implements View.OnClickListener  {

	public interface TemplateEditorCallback {
		void onTemplateChanged(CollageTemplate newTemplate);
		void onCloseClicked();
	}

	public TemplateEditorCallback callback;

	public HorizontalListView listView;
	public TemplateAdapter adapter;
	/**
	 * Starts empty and is replaced, not copied, by setTemplates.
	 */
	public List<CollageTemplate> templates = new ArrayList<CollageTemplate>();
	public CollageTemplate selectedTemplate;
	public int selectedIndex = 0;
	public Context context;
	public TextView indexText;

	public TemplateEditorWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TemplateEditorWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		initViews();
	}

	public class TemplateAdapter extends BaseAdapter {
		@Override
		public int getCount() {

			if(templates != null) {
				return templates.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return templates.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports the id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView itemView;

			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.template_editor_item_layout,  null);
			}

			CollageTemplate template = templates.get(position);

			// The cast requires the root of template_editor_item_layout to be an ImageView.
			itemView = (ImageView)convertView;

			// Thumbnails are decoded on every getView at 80×100 dp through DisplayUtils.dpToPx; the
			// selected position shows the pressed variant.
			final Bitmap normalThumb = BitmapUtils2.loadScaledBitmap(context, template.getThumbnailPath(), DisplayUtils.dpToPx(80.0F), DisplayUtils.dpToPx(100.0F));

			if(position == selectedIndex) {
				itemView.setImageBitmap(BitmapUtils2.loadScaledBitmap(context, template.getPressedThumbnailPath(), DisplayUtils.dpToPx(80.0F), DisplayUtils.dpToPx(100.0F)));
			} else {
				itemView.setImageBitmap(normalThumb);
			}

			return convertView;
		}
	}

	public final void initViews() {
		inflate(context, R.layout.template_editor_layout, this);

		indexText = (TextView)findViewById(R.id.template_editor_sel_index);

		listView = (HorizontalListView)findViewById(R.id.template_editor_listview);
		adapter = new TemplateAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is updated before the callback, so the callback and the counter
				// both see the new template.
				selectIndex(position);

				if(callback != null) {
					callback.onTemplateChanged(selectedTemplate);
				}

				adapter.notifyDataSetChanged();
			}
		});

		// Registering a listener makes the widget clickable, so taps on its background are
		// consumed and do not reach views behind it; onClick ignores them.
		setOnClickListener(this);

		findViewById(R.id.template_editor_sel_close).setOnClickListener(this);
	}

	public boolean hasTemplates() {
		return templates.size() > 0;
	}

	public final void selectIndex(int position) {
		if(templates != null) {
			selectedTemplate = templates.get(position);
			selectedIndex = position;
			// The counter is one-based: position 2 in a list of 5 shows 3/5. A position outside
			// the list throws.
			indexText.setText((selectedIndex + 1) + "/" + templates.size());
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.template_editor_sel_close) {
			if(callback != null) {
				callback.onCloseClicked();
			}
		}
	}

	public void setTemplateEditorCallBack(TemplateEditorCallback _callback) {
		this.callback = _callback;
	}

	public void setTemplates(List<CollageTemplate> templates) {
		try {
			this.templates = templates;
			// Each new list resets the selection to the first template. An empty list clears the
			// selection and the counter.
			if(templates == null || templates.size() > 0) {
				// A null list also reaches this call, but selectIndex skips it, so the previous
				// template and counter stay as they were.
				selectIndex(0);
			} else {
				selectedTemplate = null;
				selectedIndex = 0;
				indexText.setText("");
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			// After an exception is printed, notifyDataSetChanged is skipped for this call.
			e.printStackTrace();
		}
	}
}
