package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.teldato.resstore.ui.picker.SPViewPager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Fragment that pairs a horizontal item list with a pager. Clicking an item or paging keeps the
 * list and the pager on the same item.
 */
public class PickerFragment extends Fragment implements StickerAdapter3.OnStickerClickListener {

    protected SPViewPager viewPager;
    private RecyclerView recyclerView;
    private StickerAdapter.SubscribeListener storeListener;
    private StickerAdapter3 adapter;
    private LinearLayoutManager layoutManager;
    private OnPickListener pickListener;
    private View bottomBar;

    int sourceType = 1;

    /**
     * Registered with the repository only after the first local load succeeds, and removed again
     * in teardown.
     */
    private ItemRepository.Callback<ArrayList<StickerItem2>> loadCallback = new ItemRepository.Callback<ArrayList<StickerItem2>>() {
        @Override
        public void onSuccess(final ArrayList<StickerItem2> localItems) {
            final ArrayList<StickerItem2> items = adapter.getItems();
            // Entries of the adapter's list whose id is in localItems are replaced by the local
            // objects, as in loadItems. The applied list keeps the adapter's order and size.
            mergeItems(localItems, items);

            applyItems(items);
        }

        @Override
        public void onError(int code, Throwable exception) {

        }
    };

    /**
     * For each source item, the first target entry with the same id is replaced in place. The
     * target never grows or shrinks, unmatched source items are dropped, and only the first of
     * duplicate target ids is replaced. Source ids must be non-null.
     */
    private void mergeItems(ArrayList<StickerItem2> srcList, ArrayList<StickerItem2> targetList) {
        for (int i = 0; i < srcList.size(); i++) {
            for (int j = 0; j < targetList.size(); j++) {
                if (srcList.get(i).getItemId().equals(targetList.get(j).getItemId())) {

                    targetList.remove(j);
                    targetList.add(j, srcList.get(i));

                    break;
                }
            }
        }
    }

    private void applyItems(ArrayList<StickerItem2> items) {

        // Both views get the list before any selection, so the tagged item can be found in each.
        adapter.setItems(items, this);
        viewPager.loadItems(items, this);

        // select the item whose id matches the tag set in SdkConfig
        String assignId = SdkConfig.getSdkTag();
        // A null or empty tag skips selection. Otherwise the first item with an equal id wins, and
        // no match changes nothing.
        if (!TextUtils.isEmpty(assignId)) {
            StickerItem2 matchItem = null;

            for (int i = 0; i < items.size(); i++) {
                StickerItem2 item = items.get(i);
                if (assignId.equals(item.getItemId())) {
                    matchItem = item;
                    break;
                }
            }

            if (matchItem != null) {

                viewPager.selectPicker(matchItem);
                adapter.scrollToItem(recyclerView, matchItem);

            }
        }
    }

    @Override
    public void onItemClick(StickerItem2 item) {
        // open stickers panel
        if (viewPager.getVisibility() != View.VISIBLE) {
            viewPager.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }

        viewPager.selectPicker(item);

        // The bottom bar is shown even when the pager was already visible.
        bottomBar.setVisibility(View.VISIBLE);

        // Once item clicked, clear the SdkConfig tag
        SdkConfig.setSdkTag(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives 0, which picks CHEST_MUSCLE. Without arguments the field keeps
            // 1, which picks ABS.
            sourceType = args.getInt("st_fr_ty", 0);
        }

        // Read here because the scroll tasks created with the view use it.
        scrollDistance = getResources().getDimensionPixelSize(R.dimen.scroll_distance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_picker, container, false);

        viewPager = (SPViewPager) view.findViewById(R.id.picker_pager);

        // Setup listener to show store if necessary
        viewPager.setShowSubsStore(storeListener);
        // Stays hidden until an item is clicked.
        viewPager.setVisibility(View.GONE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {
                // scroll the list to the item shown in the pager
                if (adapter != null) {
                    StickerItem2 item = viewPager.getPickerItem(position);
                    adapter.scrollToItem(recyclerView, item);
                }
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.item_list);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StickerAdapter3(getContext());
        recyclerView.setAdapter(adapter);

        bottomBar = view.findViewById(R.id.bottom_bar);

        scrollLeftTask = new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollBy(-scrollDistance, 0);
            }
        };

        // Moves the list by scrollDistance and then back 700 ms later, so the net offset returns
        // to zero.
        scrollRightTask = new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollBy(scrollDistance, 0);
                recyclerView.postDelayed(scrollLeftTask, 700);
            }
        };

        loadItems();

        return view;
    }

    private int scrollDistance;
    private Runnable scrollLeftTask, scrollRightTask;

    private void loadItems() {
        
        if (viewPager != null) {
            viewPager.setVisibility(View.GONE);
        }
        
        String resourceText = getResourceText();

        // parse the item list from the raw resource
        final ItemRepository itemRepository = ItemRepository.getInstance();
        final ArrayList<StickerItem2> items = itemRepository.parseItemList(resourceText);

        // A null or empty parse ends here. No local load is requested, so loadCallback is never
        // registered.
        if (items == null || items.isEmpty()) {
            return;
        }

        // The parsed list is shown at once and then shown again after the local merge.
        applyItems(items);

        itemRepository.loadLocalItems(getContext(), new ItemRepository.Callback<ArrayList<StickerItem2>>() {
            @Override
            public void onSuccess(final ArrayList<StickerItem2> localItems) {
                ItemRepository.getInstance().addListener(loadCallback);

                // merge local file info
                mergeItems(localItems, items);

                if (adapter != null) {
                    applyItems(items);
                }

                // Must be removed in teardown together with scrollLeftTask, which it queues.
                recyclerView.postDelayed(scrollRightTask, 500);
            }

            @Override
            public void onError(int code, Throwable exception) {
                Toast.makeText(getContext(), R.string.loadFailed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Decodes with the platform default charset. Returns null on IOException.
     */
    private static String readRawResource(Context context, int resourceId) {
        try {
            Resources resource = context.getResources();
            InputStream raw = resource.openRawResource(resourceId);
            try {
                byte[] buffer = new byte[raw.available()];
                raw.read(buffer);

                return new String(buffer, Charset.defaultCharset());
            } finally {
                raw.close();
            }
        } catch (IOException e) {}
        return null;
    }

    /**
     * 0 picks CHEST_MUSCLE, 1 picks ABS, 2 picks TATTOO, and any other value gives an empty string.
     */
    private String getResourceText() {
        if (sourceType == 0) {
            return readRawResource(getContext().getApplicationContext(), ResourceIds3.CHEST_MUSCLE);
        } else if (sourceType == 1) {
            return readRawResource(getContext().getApplicationContext(), ResourceIds3.ABS);
        } else if (sourceType == 2) {
            return readRawResource(getContext().getApplicationContext(), ResourceIds3.TATTOO);
        } else {
            return "";
        }
    }

    @Override
    public void onDestroy() {
        // Pending scroll tasks are dropped before teardown so none run against a destroyed view.
        recyclerView.removeCallbacks(scrollRightTask);
        recyclerView.removeCallbacks(scrollLeftTask);

        super.onDestroy();
        ItemRepository.getInstance().removeListener(loadCallback);
    }

    public void setOnPickListener(OnPickListener pickListener) {
        this.pickListener = pickListener;
    }

    public interface OnPickListener {
        boolean onPick(StickerItem2 item, int position);
    }

    /**
     * The pager is hidden only when a listener exists and returns true.
     */
    public void notifyPick(StickerItem2 sticker, int position) {
        if (pickListener != null) {
            if (pickListener.onPick(sticker, position)) {
                viewPager.setVisibility(View.GONE);
            }
        }
    }
}
