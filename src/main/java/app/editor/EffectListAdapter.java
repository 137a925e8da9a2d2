/*
 * Feeds a list view with effect entries loaded from resources. The constructor reads an array of
 * array-resource ids and builds one EffectModal and one icon per entry. getView then binds them
 * through a recycled view holder. selectedPosition marks which row's icon shows as selected, and
 * headerOffset shifts row positions onto the data arrays.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenlavo.motu.effectlib.EffectModal;

import java.util.ArrayList;
import java.util.List;

public class EffectListAdapter extends BaseAdapter {
   public EffectModal[] modals;
   public List<Drawable> drawables;
   public TypedArray modalIdArray;
   public LayoutInflater inflater;
   public Context context;
   public int count;
   public int selectedPosition;
   public int headerOffset;

   public EffectListAdapter(Context context, int arrayResId, ImageEditor editor) {
      this.selectedPosition = -1;
      this.headerOffset = 0;
      this.context = context;
      // loadModals reads resource ids from this array, so it must run before the recycle call
      // below.
      this.modalIdArray = context.getResources().obtainTypedArray(arrayResId);
      this.count = this.modalIdArray.length();
      this.drawables = new ArrayList<>();
      this.modals = new EffectModal[this.count];
      this.loadModals();
      this.modalIdArray.recycle();
      this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   public int getItemLayoutId() {
      return R.layout.effectItem;
   }

   /**
    * Each entry's own array supplies the modal and, at index 0, its icon drawable, whose bounds
    * are set to its intrinsic size. Entries land at the same index in modals and drawables.
    */
   public void loadModals() {
      Resources resources = this.context.getResources();

      for(int index = 0; index < this.count; ++index) {
         TypedArray modalArray = resources.obtainTypedArray(this.modalIdArray.getResourceId(index, 0));
         this.modals[index] = new EffectModal(modalArray);
         Drawable drawable = modalArray.getDrawable(0);
         drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
         this.drawables.add(drawable);
         // Each nested TypedArray is recycled once its values have been read.
         modalArray.recycle();
      }

   }

   public void setSelectedPosition(int position) {
      this.selectedPosition = position;
   }

   public int getCount() {
      return this.count;
   }

   public Object getItem(int position) {
      return this.modals[position];
   }

   public long getItemId(int position) {
      return (long)position;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      Object holder;
      // A new row is inflated and given a holder only when no recycled view is offered. Otherwise
      // the holder stored in the tag is reused, which works because getViewTypeCount reports a
      // single layout.
      if (convertView == null) {
         convertView = this.inflater.inflate(this.getItemLayoutId(), parent, false);
         holder = new EffectListAdapter.EffectViewHolder(this.context, convertView);
         convertView.setTag(holder);
      } else {
         holder = (EffectListAdapter.EffectViewHolder)convertView.getTag();
      }

      EffectModal[] modals = this.modals;
      int offset = this.headerOffset;
      boolean selected;
      // Selection compares the raw position, while the data lookup below subtracts headerOffset,
      // which is 0 by default.
      if (position == this.selectedPosition) {
         selected = true;
      } else {
         selected = false;
      }

      ((EffectListAdapter.EffectViewHolder)holder).bind(modals[position - offset], this.drawables.get(position - offset), selected);
      return convertView;
   }

   public int getViewTypeCount() {
      return 1;
   }

   public static class EffectViewHolder {
      public TextView titleView;
      public ImageView iconView;
      public ImageView selectedView;

      public EffectViewHolder(Context context, View view) {
         this.titleView = (TextView)view.findViewById(R.id.effectTitle);
         this.iconView = (ImageView)view.findViewById(R.id.effectIcon);
         this.selectedView = (ImageView)view.findViewById(R.id.effectSelected);
      }

      /**
       * Rows with a null modal keep whatever the recycled view showed before. The check image is
       * hidden on every bind and selection is shown through the icon's selected state. The hint
       * carries the class name and the tag carries the modal's tag.
       */
      public void bind(EffectModal modal, Drawable drawable, boolean selected) {
         if (modal != null) {
            this.selectedView.setVisibility(View.INVISIBLE);
            this.titleView.setText(modal.getTitle());
            this.titleView.setHint(modal.getClassName());
            this.titleView.setTag(modal.getTag());
            this.iconView.setImageDrawable(drawable);
            this.iconView.setSelected(selected);
         }
      }
   }
}
