/*
 * Holds one brush's settings, built either from a styled resource array or from JSON, and tracks
 * which of its thumbnails are selected. The resource constructor reads the type, the icon and
 * type-specific values by array index. The JSON path fills the thumbnail name and file arrays in
 * parseFields, which also sizes selectedFlags, and toJson writes the same keys back. setFlag and
 * setFlagByName keep allSelected in step with selectedFlags, so writing selectedFlags directly
 * leaves allSelected stale.
 */
package app.editor;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.teldato.resstore.model.BaseItem;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrushItem extends ResourceItem2 {
   public int brushType;
   public Bitmap icon;
   public int iconResId;
   public int brushColor;
   public int index;
   public int spacing;
   /**
    * One entry per thumbnail file. parseFields allocates it all false only when both thumbnail
    * arrays are present; otherwise it stays null.
    */
   public boolean[] selectedFlags;
   public BaseItem.Type type;
   public String[] thumbNames;
   public String[] thumbFiles;
    /**
     * True when every selectedFlags entry is true; setFlag recomputes it.
     */
    public boolean allSelected;

   /**
    * A null array marks the item invalid through onCreated(false). Index 0 is the brush type
    * (default 100) and index 1 an icon that must be a BitmapDrawable. Type 100 reads a resource id
    * at 2 and spacing at 3 (default 200). Types 1 to 6 read a color at 3 (default opaque black).
    * Any other type is reported invalid and skips applyReady.
    */
   public BrushItem(int index, TypedArray array) throws JSONException {
      super((JSONObject)null);
      this.spacing = 180;
      if (array == null) {
         this.onCreated(false);
      } else {
         this.setIndex(index);
         this.setBrushType(array.getInt(0, 100));
         this.setIcon(array.getDrawable(1));
         if (this.getBrushType() == 100) {
            this.setIconResId(array.getResourceId(2, 0));
            this.setSpacing(array.getInt(3, 200));
         } else if (this.getBrushType() >= 1 && this.getBrushType() <= 6) {
            this.setBrushColor(array.getColor(3, -16777216));
         } else {
            this.onCreated(false);
            return;
         }

         this.applyReady(false);
         this.onCreated(true);
      }
   }

   public BrushItem(JSONObject json) throws JSONException {
      super(json);
      this.spacing = 180;
   }

   /**
    * Empty hook, run just before onCreated(true) when a resource build succeeds.
    */
   public void applyReady(boolean ready) {
   }

   /**
    * Empty hook told whether the resource build produced a usable brush.
    */
   public void onCreated(boolean valid) {
   }

   public void setIndex(int index) {
      this.index = index;
   }

   public void setSpacing(int spacing) {
      this.spacing = spacing;
   }

   public void setType(BaseItem.Type type) {
      this.type = type;
   }

   /**
    * Requires selectedFlags to be allocated and index to be in range; otherwise the array access
    * throws.
    */
   public void setFlag(int index, boolean flag) {
       this.selectedFlags[index] = flag;
       // Rescans only when this change could flip allSelected: setting true while not all are
       // selected, or false while all are. For example, with flags {true,false}, setFlag(1,true)
       // scans, finds none false and sets allSelected to true.
       if (!this.allSelected && flag || this.allSelected && !flag) {
           boolean[] flags = this.selectedFlags;
           int count = flags.length;

           for(int i = 0; i < count; ++i) {
               if (!flags[i]) {
                   this.allSelected = false;
                   return;
               }
           }

           this.allSelected = true;
       }

   }

   public void setFlagByName(String name, boolean flag) {
       int found = -1;

       // There is no break, so with duplicate file names the last match wins; no match is a no-op.
       // thumbFiles must be non-null.
       for(int i = 0; i < this.thumbFiles.length; ++i) {
           if (this.thumbFiles[i].equals(name)) {
               found = i;
           }
       }

       if (found >= 0) {
           this.setFlag(found, flag);
       }

   }

   @Override
   public void parseFields(JSONObject json) {
      super.parseFields(json);
      JSONArray array = json.optJSONArray("mds");
      String value;
      if (array != null) {
         this.thumbNames = new String[array.length()];

         for(int i = 0; i < array.length(); ++i) {
            value = array.optString(i);
            this.thumbNames[i] = value;
         }
      }

      array = json.optJSONArray("mdb");
      if (array != null) {
         this.thumbFiles = new String[array.length()];

         for(int i = 0; i < array.length(); ++i) {
            value = array.optString(i);
            this.thumbFiles[i] = value;
         }
      }

      // Missing keys read as 0 through optInt.
      this.brushType = json.optInt("brushtype");
      this.spacing = json.optInt("space");
      this.brushColor = json.optInt("brushcolor");
      // Names and files must pair up one-to-one, and a length mismatch throws. Reparsing resets
      // every flag to false.
      if (this.thumbFiles != null && this.thumbNames != null) {
         if (this.thumbFiles.length != this.thumbNames.length) {
            throw new RuntimeException("Error: thumb mis-match");
         }

         this.selectedFlags = new boolean[this.thumbFiles.length];
      }

   }

   @Override
   public JSONObject toJson() throws JSONException {
      JSONObject json = super.toJson();
      json.put("pf", this.pathPrefix);
      json.put("mdb", JsonUtils.toJsonArray(this.thumbFiles));
      json.put("mds", JsonUtils.toJsonArray(this.thumbNames));
      json.put("brushtype", this.brushType);
      json.put("brushcolor", this.brushColor);
      json.put("space", this.spacing);
      return json;
   }

   public int getBrushType() {
      return this.brushType;
   }

   public int getBrushColor() {
      return this.brushColor;
   }

   public String[] getThumbPaths() {
      String[] paths = null;
      if (this.thumbFiles != null) {
         paths = new String[this.thumbFiles.length];

         for(int i = 0; i < this.thumbFiles.length; ++i) {
            // Each path is the item's image directory plus the file name. The method returns null
            // when no thumbnail files were parsed.
            paths[i] = ImageCache.getImagePath(this.getItemId()) + File.separator + this.thumbFiles[i];
         }
      }

      return paths;
   }

   public int getIconResId() {
      return this.iconResId;
   }

   public int getIndex() {
      return this.index;
   }

   public int getSpacing() {
      return this.spacing;
   }

   public BaseItem.Type getType() {
      // Falls back to STICKER when no type was set.
      return this.type == null ? BaseItem.Type.STICKER : this.type;
   }

   public Bitmap getIcon() {
      if (this.icon != null) {
         return this.icon;
      } else {
         this.isAllSelected();
         return this.icon;
      }
   }

   public boolean isAllSelected() {
       return allSelected;
   }

   public void setBrushType(int brushType) {
      this.brushType = brushType;
   }

   public void setBrushColor(int brushColor) {
      this.brushColor = brushColor;
   }

   public void setAllSelected(boolean allSelected) {
       this.allSelected = allSelected;
   }

   public void setIcon(Drawable drawable) {
      this.icon = ((BitmapDrawable)drawable).getBitmap();
   }

   public void setIconResId(int iconResId) {
      this.iconResId = iconResId;
   }
}
