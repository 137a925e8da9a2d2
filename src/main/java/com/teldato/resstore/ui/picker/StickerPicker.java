/*
 * A full-screen translucent dialog that shows stickers in two linked views: a horizontal strip of
 * all items and an SPViewPager of grids for the unlocked ones. loadStickers shows a loading
 * dialog, reads local items, merges them and registers stickerLoadCallback so later repository
 * results are merged the same way; dismiss unregisters it. mergeStickers either rebinds the
 * current list, inserts new items, or builds the first list with a history entry and appends
 * shuffled extra items. Tapping a strip item jumps the pager to it, and changing page scrolls the
 * strip to match.
 */
package com.teldato.resstore.ui.picker;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.teldato.resstore.model.BaseItem;
import com.teldato.resstore.ui.StoreCenterActivity;
import com.teldato.resstore.ui.dlg.BaseDialog;
import com.teldato.resstore.ui.dlg.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.editor.StickerAdapter;
import app.editor.StickerStoreAdapter;
import app.editor.StickerItem2;
import app.editor.ItemRepository;
import app.editor.StickerHistory;
import app.editor.ViewClickBinder;
import app.editor.SdkConfig;
import app.editor.EventTracker;

import org.json.JSONException;

/**
 * Sticker picker
 */
public class StickerPicker extends BaseDialog implements StickerStoreAdapter.OnItemClickListener {

  /**
   * Held weakly so the dialog does not keep the host alive; getActivity returns null once it is
   * collected.
   */
  public WeakReference<Activity> hostActivityRef;
  public SPViewPager viewPager;
  public OnPickListener pickListener;

  public StickerAdapter.SubscribeListener subsStoreCallback;
  public View emptyView;
  public List<String> historyKeys;
  public StickerStoreAdapter stickerAdapter;
  public RecyclerView stickerList;

  /**
   * Registered only after the first successful local load; its errors are ignored.
   */
  public ItemRepository.Callback<ArrayList<StickerItem2>> stickerLoadCallback =
      new ItemRepository.Callback<ArrayList<StickerItem2>>() {
        @Override
        public void onSuccess(ArrayList<StickerItem2> itemSet) {
          mergeStickers(itemSet);
        }

        @Override public void onError(int code, Throwable tr) {
        }
      };

  public interface OnPickListener {
    /**
     * Return true to have the pager hidden after the pick.
     */
    boolean onPick(StickerItem2 pickerItem, int pageNo);
  }

  public StickerPicker(Activity hostActivity) {
    super(hostActivity, R.style.TransparentDialog);
    hostActivityRef = new WeakReference<>(hostActivity);
  }

  /**
   * Also clears the SDK tag, so a later bindStickers does not jump back to the tagged item.
   */
  @Override public void onItemClick(StickerItem2 item) {
    if (viewPager.getVisibility() != View.VISIBLE) {
      viewPager.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.VISIBLE);
    }
    viewPager.selectPicker(item);
    emptyView.setVisibility(View.VISIBLE);
    SdkConfig.setSdkTag(null);
  }

  @Override public void onHostResumed() {
    super.onHostResumed();
    loadStickers();
  }

  @Override public void dismiss() {
    super.dismiss();
    ItemRepository.getInstance().removeListener(stickerLoadCallback);
  }

  // Touches the dialog does not consume are passed on to the host activity
  @Override public boolean dispatchTouchEvent(MotionEvent event) {
    // Unhandled touches are replayed to the host activity, but the result reported is still the
    // dialog's own.
    boolean handled = super.dispatchTouchEvent(event);
    if (!handled) {
      getActivity().dispatchTouchEvent(event);
    }
    return handled;
  }

  public Activity getActivity() {
    return hostActivityRef.get();
  }

  /**
   * Holds the picker weakly; cancelling the loading dialog cancels the picker too.
   */
  public static class CancelListener implements DialogInterface.OnCancelListener {
    public final WeakReference<StickerPicker> pickerRef;

    public CancelListener(StickerPicker dialog) {
      pickerRef = new WeakReference<>(dialog);
    }

    @Override public void onCancel(DialogInterface dialog) {
      StickerPicker picker = pickerRef.get();
      if (picker != null) {
        picker.cancel();
      }
    }
  }

  public List<String> getHistoryKeys() {
    return historyKeys;
  }

  public void dispatchPick(StickerItem2 pickerItem, int pageNo) {
    if (pickListener != null && pickListener.onPick(pickerItem, pageNo)) {
      viewPager.setVisibility(View.GONE);
    }
  }

  public void setOnPickListener(OnPickListener listener) {
    pickListener = listener;
  }

  public void setHistoryKeys(List<String> keys) {
    historyKeys = keys;
  }

  /**
   * Runs from onCreate, show and onHostResumed, each time with a new loading dialog; the pager is
   * hidden until a strip item is tapped.
   */
  public final void loadStickers() {
    final LoadingDialog dlg = new LoadingDialog(getContext());
    dlg.show();
    dlg.setOnCancelListener(new CancelListener(this));

    if (viewPager != null) viewPager.setVisibility(View.GONE);

    ItemRepository.getInstance()
        .loadLocalItems(getContext(), new ItemRepository.Callback<ArrayList<StickerItem2>>() {
          @Override public void onSuccess(ArrayList<StickerItem2> itemSet) {
            // A result arriving after the loading dialog was cancelled is dropped.
            if (dlg.isShowing()) {
              mergeStickers(itemSet);
              ItemRepository.getInstance().addListener(stickerLoadCallback);
              dlg.dismiss();
            }
          }

          // A failed local load closes the picker and, if the loading dialog is still up, closes
          // it and shows a toast.
          @Override public void onError(int code, Throwable tr) {
            if (StickerPicker.this.isShowing()) {
              StickerPicker.this.dismiss();
            }
            if (dlg.isShowing()) {
              dlg.dismiss();
              Toast.makeText(getContext(), R.string.g, Toast.LENGTH_SHORT).show();
            }
          }
        });
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.f);
    Window window = getWindow();
    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    // With false, the override below makes the outside area non-clickable instead of closing the
    // dialog.
    setCanceledOnTouchOutside(false);
    ViewClickBinder.bindDialogClick(this, R.id.f, new View.OnClickListener() {
      @Override public void onClick(View v) {
        cancel();
      }
    });

    ViewClickBinder.bindDialogClick(this, R.id.n, new View.OnClickListener() {
      @Override public void onClick(View v) {
        StoreCenterActivity.start(getContext(), "rs_pkr");

        final EventTracker.EventBuilder build = EventTracker.builder();
        build.put("cltg", "rs_sc_ent");
        build.put("pgtg", "rs_pkr");
        build.sendClick(getContext());
      }
    });

    viewPager = (SPViewPager) findViewById(R.id.s);
    viewPager.setShowSubsStore(subsStoreCallback);
    viewPager.setVisibility(View.GONE);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      // Position indexes the unlocked list, so the item is looked up there and the strip scrolls
      // by item, not by index.
      @Override public void onPageSelected(int position) {
        if (stickerAdapter != null) {
          StickerItem2 item = viewPager.getPickerItem(position);
          stickerAdapter.scrollToItem(stickerList, item);
        }
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });

    stickerList = (RecyclerView) findViewById(R.id.o);
    LinearLayoutManager manager = new LinearLayoutManager(getContext());
    manager.setOrientation(LinearLayoutManager.HORIZONTAL);
    stickerList.setLayoutManager(manager);
    stickerAdapter = new StickerStoreAdapter(getContext());
    stickerList.setAdapter(stickerAdapter);

    emptyView = findViewById(R.id.r);

    loadStickers();
  }

  /**
   * The strip gets every item while the pager keeps only the unlocked ones; if an SDK tag equals
   * an item id, the first such item is selected in both.
   */
  public final void bindStickers(ArrayList<StickerItem2> itemSet) {
    stickerAdapter.setItems(itemSet, this);
    viewPager.loadStickerItems(itemSet, this);

    final String tag = SdkConfig.getSdkTag();
    if (!TextUtils.isEmpty(tag)) {
      StickerItem2 item = null;
      for (int i = 0; i < itemSet.size(); i++) {
        StickerItem2 cur = itemSet.get(i);
        if (tag.equals(cur.getItemId())) {
          item = cur;
          break;
        }
      }

      if (item != null) {
        viewPager.selectPicker(item);
        stickerAdapter.scrollToItem(stickerList, item);
      }
    }
  }

  /**
   * With the same count as the strip, the strip's own items are rebound and the incoming list is
   * not used. With a non-empty strip, incoming items it already contains are dropped and the rest
   * inserted at the front, or after a history entry at index 0: strip [History, A, B] plus [B, C]
   * becomes [History, C, A, B]. With an empty strip, a history entry is put first, the list is
   * bound at once, and shuffled items loaded later are appended and merged again.
   */
  public final void mergeStickers(ArrayList<StickerItem2> stickers) {
    if (stickerAdapter == null || viewPager == null || stickers == null) return;

    if (stickers.size() == stickerAdapter.getItemCount()) {
      bindStickers(stickerAdapter.getItems());

    } else if (stickerAdapter.getItemCount() > 0) {
      ArrayList<StickerItem2> existed = stickerAdapter.getItems();

      for (Iterator<StickerItem2> iter = stickers.iterator(); iter.hasNext(); ) {
        StickerItem2 item = iter.next();
        if (existed.contains(item)) iter.remove();
      }

      int startPos = existed.get(0).getType().equals(BaseItem.Type.STICKER_HISTORY) ? 1 : 0;
      existed.addAll(startPos, stickers);
      bindStickers(existed);

    } else {
      List<String> historyKeys = getHistoryKeys();
      if (historyKeys != null && historyKeys.size() > 0) {
        try {
          StickerHistory history = StickerHistory.createHistory(historyKeys);
          // An existing history entry at index 0 is replaced, not duplicated; a JSONException
          // leaves the list without one.
          if (stickers.size() > 0 && stickers.get(0).getType().equals(BaseItem.Type.STICKER_HISTORY)) {
            stickers.set(0, history);
          } else {
            stickers.add(0, history);
          }
        } catch (JSONException ignored) {
        }
      }

      ItemRepository.getInstance()
          .loadShuffledItems(getContext(), "1", new ItemRepository.Callback<ArrayList<StickerItem2>>() {
            @Override public void onSuccess(ArrayList<StickerItem2> itemSet) {
              if (itemSet != null && !itemSet.isEmpty()) {
                // Duplicates are found by item id here, not by equals; only new ids are appended
                // before the recursive merge.
                ArrayList<String> loadedIds = new ArrayList<>();

                for (StickerItem2 item : stickers) {
                  loadedIds.add(item.getItemId());
                }

                for (Iterator<StickerItem2> iter = itemSet.iterator(); iter.hasNext(); ) {
                  if (loadedIds.contains(iter.next().getItemId())) {
                    iter.remove();
                  }
                }

                if (!itemSet.isEmpty()) {
                  stickers.addAll(itemSet);
                  mergeStickers(stickers);
                }
              }
            }

            @Override public void onError(int code, Throwable tr) {
            }
          });
      bindStickers(stickers);
    }
  }

  @Override public void setCanceledOnTouchOutside(boolean cancel) {
    super.setCanceledOnTouchOutside(cancel);
    View outside = findViewById(R.id.g);

    if (cancel) {
      outside.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          cancel();
        }
      });

    } else {
      outside.setClickable(false);
    }
  }

  @Override public void show() {
    // A finishing host is not shown a dialog and no load starts.
    if (hostActivityRef.get().isFinishing()) return;
    super.show();
    loadStickers();
  }

  @Override public String getPageTag() {
    // Same tag that the store entry click sends as its page tag.
    return "rs_pkr";
  }
}
