/*
 * Parcelable record of a resource entry: an id, a name, an enabled flag and a map of keyed
 * sub-resources, each with a path, offsets, size, angle, z-order, label and flip flag. Both
 * classes write and read their fields in one fixed order, encoding booleans as a byte of 1 or 0.
 * The outer parcel form holds only id, name and enabled, so an unparcelled copy has a null
 * sub-resource map, which makes CameraGLSurfaceView.setResourcesInfo turn face tracking off.
 */
package com.zalratec.funface.display;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class SeResourcesInfo implements Parcelable {
  public String id;
  public String name;
  public boolean enabled;

  /**
   * Returns the map untyped; it is null unless subResources was assigned, which the Parcel
   * constructor never does.
   */
  public Map getSubResources() {
    return this.subResources;
  }

  public static class MsSubResourcesInfo implements Parcelable {
    public String path;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    public int angle;
    public int zOrder;
    public String label;
    public boolean flipped;

    public MsSubResourcesInfo() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; reordering either side shifts every later
     * field.
     */
    public MsSubResourcesInfo(Parcel parcel) {
      path = parcel.readString();
      offsetX = parcel.readInt();
      offsetY = parcel.readInt();
      width = parcel.readInt();
      height = parcel.readInt();
      angle = parcel.readInt();
      zOrder = parcel.readInt();
      label = parcel.readString();
      // Any byte other than 1 reads as false.
      flipped = parcel.readByte() == 1;
    }


    public static final Creator<MsSubResourcesInfo> CREATOR =
        new Creator<MsSubResourcesInfo>() {
          @Override
          public MsSubResourcesInfo createFromParcel(Parcel parcel) {
            return new MsSubResourcesInfo(parcel);
          }

          @Override
          public MsSubResourcesInfo[] newArray(int i) {
            return new MsSubResourcesInfo[i];
          }
        };

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      out.writeString(path);
      out.writeInt(offsetX);
      out.writeInt(offsetY);
      out.writeInt(width);
      out.writeInt(height);
      out.writeInt(angle);
      out.writeInt(zOrder);
      out.writeString(label);
      out.writeByte((byte) (flipped ? 1 : 0));
    }
  }

  public Map<String, MsSubResourcesInfo> subResources;


  /**
   * The only constructor reads from a Parcel, so instances are built by unparcelling.
   */
  public SeResourcesInfo(Parcel parcel) {
    id = parcel.readString();
    name = parcel.readString();
    enabled = parcel.readByte() == 1;
  }

  public static final Parcelable.Creator<SeResourcesInfo> CREATOR =
      new Parcelable.Creator<SeResourcesInfo>() {
        @Override
        public SeResourcesInfo createFromParcel(Parcel parcel) {
          return new SeResourcesInfo(parcel);
        }

        @Override
        public SeResourcesInfo[] newArray(int i) {
          return new SeResourcesInfo[i];
        }
      };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(id);
    out.writeString(name);
    out.writeByte((byte) (enabled ? 1 : 0));
  }
}
