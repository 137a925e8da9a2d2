/*
 * Builds the result page as a list of cards after an image is saved or shared. readIntentExtras
 * picks up the share data, the entry code and the card types, which come either from the intent or
 * from one of four default lists chosen by the entry code. initListView turns those types into
 * PanelView cards and keeps only those whose shouldShowPanel is true. The scroll listener reports
 * the share and rate cards once each as they come into view and starts the rate card animation.
 * onResume drops cards that no longer want to show, and onDestroy releases every remaining card.
 */
package cn.garrilix.motu.resultpage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.editor.ToastUtils;
import cn.garrilix.motu.photowonder.BaseActivity;
import cn.garrilix.motu.photowonder.MainActivity;
import cn.garrilix.motu.resultpage.item.CardItemType;
import cn.garrilix.motu.view.TopBarLayout;

import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.Iterator;

import app.editor.AppPrefs;
import app.editor.PanelView;
import app.editor.RateCardView;
import app.editor.SaveSharePanel;
import app.editor.StatsReporter;

public class ResultPageActivity extends BaseActivity {

	@Override
	public String getPageName() {
        return "page_resultpage";
    }

    /**
     * From the sns_share_card_enabled extra, default true; for share entries it limits the default
     * list to the share card alone.
     */
    public boolean snsShareCardEnabled;
    public ArrayList<CardItemType> cardTypes;
    /**
     * Entry code from activity_enter. Codes 0 and 1 count as edit, 4, 5 and 6 as share, and 7 and
     * 8 as preview; any other value gets the list with an ad.
     */
    public int enterFrom = 1;

    public Uri shareUri = null;

    public String shareUrl = null;

    public String shareText = "";

    public String shareUrlTitle = null;

    public String shareUrlDescription = null;

    /////////////// cards /////////////////////
    public TopBarLayout topBar;
    public ListView listView;
    public ResultListAdapter adapter;
    /**
     * Cards actually shown, in list order. The adapter and the index fields below all use
     * positions in this list, not ListView positions, which include the header.
     */
    public ArrayList<PanelView> cards = new ArrayList<PanelView>();

    /**
     * Position of the share card in cards, or -1 when it is absent or hidden.
     */
    public int shareCardIndex = -1;
    /**
     * Set when the share card's exposure is reported, so each activity instance reports it once.
     */
    public boolean shareReported = false;
    public int rateCardIndex = -1;
    public boolean rateReported = false;
    //for animation
    public boolean rateCardPending = false;
    /**
     * Cleared in onCreate; onResume plays the rate animation only when this is true and resumed is
     * already set.
     */
    public boolean rateAutoShowPending = false;

    /**
     * Becomes true at the end of the first onResume, so the auto-show branch there can fire only
     * on later resumes.
     */
    public boolean resumed = false;
    public boolean scrolled = false;
    public boolean endReached = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_now_result_page_layout);
        // Extras must be read before initViews, because the top bar and the card list both depend
        // on enterFrom and cardTypes.
        readIntentExtras();
        initViews();
        rateAutoShowPending = false;
		StatsReporter.getInstance(this).reportEvent("rp_k", "rp_show");
    }

	/**
	 * Default list for entry codes outside the edit, share and preview groups.
	 */
	public ArrayList<CardItemType> buildCardListWithAd() {
		ArrayList<CardItemType> cardList = new ArrayList<CardItemType>();
		cardList.add(CardItemType.SAVE_AND_SHARE);
		cardList.add(CardItemType.RATE);
		cardList.add(CardItemType.AD);
		CardItemType.normalize(cardList);
		return cardList;
	}

	public final ArrayList<CardItemType> buildFullCardList() {
        ArrayList<CardItemType> cardList = new ArrayList<CardItemType>();

		cardList.add(CardItemType.ONCE_MORE);
        cardList.add(CardItemType.SAVE_AND_SHARE);
		cardList.add(CardItemType.RATE);
		cardList.add(CardItemType.AD);
		CardItemType.normalize(cardList);
        return cardList;

    }

    public ArrayList<CardItemType> buildCardListBasic() {
        ArrayList<CardItemType> cardList = new ArrayList<CardItemType>();
        cardList.add(CardItemType.SAVE_AND_SHARE);
        cardList.add(CardItemType.RATE);
        CardItemType.normalize(cardList);
        return cardList;
    }

    public ArrayList<CardItemType> buildSnsCardList() {
        ArrayList<CardItemType> cardList = new ArrayList<CardItemType>();

        if (snsShareCardEnabled) {
            cardList.add(CardItemType.SAVE_AND_SHARE);
        } else {
            cardList.add(CardItemType.SAVE_AND_SHARE);
            cardList.add(CardItemType.RATE);
            CardItemType.normalize(cardList);
        }
        return cardList;
    }

    //////////////////////////create cards/////////////////
    public final ArrayList<PanelView> createCards() {
        ArrayList<PanelView> cardList = new ArrayList<PanelView>();

        // Only SAVE_AND_SHARE and RATE become cards here; any other type, such as ONCE_MORE or AD,
        // leaves card null and is skipped.
        for( int i = 0; i < cardTypes.size(); ++i) {
            CardItemType type = cardTypes.get(i);
            PanelView card = null;

            if (type == CardItemType.SAVE_AND_SHARE) {
				card = new SaveSharePanel(this, enterFrom, shareUri,
						shareUrl, shareText, shareUrlTitle,
						shareUrlDescription);
            }
            else if (type == CardItemType.RATE) {
                card = new RateCardView(this);
            }

            if (card != null && card.shouldShowPanel()) {
                if (card instanceof RateCardView) {
                    // The index is taken before add, so it is the card's position among the kept
                    // cards. Example: with types share then rate and the share panel hidden,
                    // rateCardIndex is 0 and shareCardIndex stays -1.
                    rateCardIndex = cardList.size();
                } else if (card instanceof SaveSharePanel) {
                    shareCardIndex = cardList.size();
                }
                cardList.add(card);
			}
		}
		return cardList;
	}

    public final void openMainActivity(int from) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the main screen in a fresh task, removing this
        // page and everything else in the old task.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cards != null) {
            for (final PanelView cardView : cards) {
                cardView.onRelease();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if(cards != null){
            int index = 0;
            boolean removed = false;

            Iterator<PanelView> i = cards.iterator();


            // Recomputes both card indexes while removing cards whose shouldShowPanel has turned
            // false.
            while (i.hasNext()) {
				PanelView card = i
						.next();
				if (card != null) {
					if (card instanceof RateCardView) {
						// Index -1 marks the rate card as hidden. shouldShowPanel is asked again
						// below, so it has to give the same answer within one pass.
						rateCardIndex = card.shouldShowPanel() ? index : -1;
						if (card.shouldShowPanel()) {
							if (rateAutoShowPending && resumed) {
                                rateAutoShowPending = false;
                                ((RateCardView) card).playAnimation();
                            }
                        }
                    } else if (card instanceof SaveSharePanel) {
                        if (card.shouldShowPanel()) {
                            shareCardIndex = index;
                        } else {
                            shareCardIndex = -1;
                        }
                    }
                }

                if (card != null && !card.shouldShowPanel()) {
                    i.remove();
                    // Decrementing before the shared increment keeps index equal to the position
                    // in the shrunk list. Example: a hidden share card at 0 is removed, index goes
                    // to -1 and then 0, and the rate card that follows gets index 0.
                    index--;
                    removed = true;
                }

				index++;
			}
            if(removed){
                // getViewTypeCount() equals cards.size(), but is never below 1. ListView reads it only in setAdapter, so
                // the adapter must be set again after the list shrinks.
                listView.setAdapter(adapter);
            }
        }

        resumed = true;
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
        // Reported after super; the top bar's back arrow finishes directly and sends a different
        // event instead.
        StatsReporter.getInstance(this).reportEvent("rp_k", "rp_bck");
    }

    ////////////List/////////////
    public final void initListView() {
        listView = (ListView) findViewById(R.id.cart_item_list_view);
        // Header and footer are both inflated from the footer layout, giving spacing above and
        // below the cards. The header adds one to each card's ListView position.
        View footerView = View.inflate(this, R.layout.photo_now_result_list_footer_view, null);
        listView.addFooterView(footerView);
        View headerView = View.inflate(this, R.layout.photo_now_result_list_footer_view, null);
        listView.addHeaderView(headerView);
        cards = createCards();
        adapter = new ResultListAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ResultScrollListener());
    }

    public class ResultListAdapter extends BaseAdapter {

        public LayoutInflater inflater;

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            if (cards != null && cards.size() - 1 >= position) {
                return cards.get(position);
            } else {
                return null;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (inflater == null) {
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // A new view is created on each call, and convertView is not used.
            return cards.get(position).createView(inflater);

        }

        @Override
        public int getViewTypeCount() {
            // There is one view type per card, so a recycled view is never offered to a different
            // card. At least one type is reported, since ListView rejects a count below 1.
            return Math.max(1, cards.size());
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }


    }

    public class ResultScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // top counts the non-header rows up to the bottom of the screen, footer included. A
            // card at index i sits at ListView position i plus the header count, so i + 1 < top
            // means the row just below the card is visible. Example: with one header, first
            // visible 0 and three rows visible, top is 2, so a share card at index 0 counts as
            // seen.
            int top = firstVisibleItem + visibleItemCount
                    - listView.getHeaderViewsCount();

            if (!shareReported &&
                    -1 != shareCardIndex &&
                    shareCardIndex + 1 < top) {

                shareReported = true;

				StatsReporter.getInstance(
						getApplicationContext()).reportEvent("rp_shck",
						"rp_shcsk");
            }

            if ( -1 != rateCardIndex && rateCardIndex + 1 < top) {

                if (!rateReported) {
                    rateReported = true;
                    // The stored rate card show count grows by one per activity instance, guarded
                    // by rateReported.
                    AppPrefs.setRcShowCount(AppPrefs.getRcShowCount() + 1);

					StatsReporter.getInstance(
							getApplicationContext()).reportEvent("rp_rck",
							"rp_rcsk");
                }

                //for animation
                if (!rateCardPending) {
                    try {
                        // ListView wraps the adapter once headers are added, so
                        // getAdapter().getItem takes ListView positions; the header count is
                        // therefore added back to the card index.
                        int pos = rateCardIndex + listView.getHeaderViewsCount();
                        if (listView.getAdapter().getItem(pos) != null && listView.getAdapter().getItem(pos) instanceof RateCardView) {
                            final RateCardView rateCard = (RateCardView) listView.getAdapter().getItem(pos);

                            if (null != rateCard && !rateCard.getAnimationStarted()) {
                                // The animation starts 500 ms later. rateCardPending becomes true
                                // only when it runs, and after that no further animation is
                                // scheduled.
                                listView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        rateCard.playAnimation();
                                        rateCardPending = true;
                                    }
                                }, 500L);
                            }
                        }
                    } catch (Exception e){
                    }
                }
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (!scrolled) {
                scrolled = true;

            }
            // getCount includes the header and footer, so the end is marked once the footer row is
            // the last visible one. It is checked only when the scroll state changes.
            if (listView.getLastVisiblePosition() == (listView.getCount() - 1) &&
                    !endReached) {
                endReached = true;
            }

        }
    }

    ////////handle intent////////////
    public final void readIntentExtras() {
        String uriStr = getIntent().getStringExtra("share_uri");
        // A missing or empty share_uri shows an error toast and calls finish(), but the method
        // keeps going, so the rest of the page is still set up with shareUri null.
        if (!TextUtils.isEmpty(uriStr) && (shareUri = Uri.parse(uriStr)) != null) {
            //do nothing
        } else {
            ToastUtils.showLongToastRes(R.string.share_err_uri);
            finish();
        }

        shareText = getIntent().getStringExtra("share_text");
        shareUrl = getIntent().getStringExtra("share_url");
        shareUrlTitle = getIntent().getStringExtra("share_url_title");
        shareUrlDescription = getIntent().getStringExtra("share_url_description");
        enterFrom = getIntent().getIntExtra("activity_enter", 1);
        snsShareCardEnabled = getIntent().getBooleanExtra("sns_share_card_enabled", true);

        // A serialized card_type_list from the caller replaces every default list.
        @SuppressWarnings("unchecked")
        ArrayList<CardItemType> intentCardTypes = (ArrayList<CardItemType>) getIntent().getSerializableExtra("card_type_list");
        cardTypes = intentCardTypes;

        if (cardTypes == null) {
            // Share entries are checked first, then preview, then edit. Example: enterFrom 2
            // matches none of them and gets save-and-share, rate and ad.
            if (isShareEnter(enterFrom)) {
                cardTypes = buildSnsCardList();
            } else if (isPreviewEnter(enterFrom)) {
                cardTypes = buildCardListBasic();
            } else if (isEditEnter(enterFrom)) {
                cardTypes = buildFullCardList();
            } else {
                cardTypes = buildCardListWithAd();
            }
        }
    }

    public static boolean isEditEnter(int enterFrom) {
        return (1 == enterFrom || 0 == enterFrom);
    }

    public static boolean isShareEnter(int enterFrom) {
        return (4 == enterFrom ||
                6 == enterFrom ||
                5 == enterFrom);
    }

    public static boolean isPreviewEnter(int enterFrom) {
        return (7 == enterFrom || 8 == enterFrom);
    }

    ////////////view/////////////////
    public void initViews() {
        initTopBar();
        initListView();
    }

    public final void initTopBar() {
        topBar = (TopBarLayout) findViewById(R.id.topMenu);
        if (isShareEnter(enterFrom)) {
            topBar.setTitle(R.string.share_top);
        } else {
            topBar.setTitle(0);
        }

        // Preview entries get no right-hand button. The others get one that reports a click and
        // opens the main screen in a new task.
        if (!isPreviewEnter(enterFrom)) {
            final View welcomeRightView = topBar.createRightView(R.string.welcome);
            topBar.setRightView(welcomeRightView);
            welcomeRightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					StatsReporter.getInstance(
							getApplicationContext())
							.reportEvent("rp_k",
									"rp_hck");
                    openMainActivity(1);
                }
            });
        }

        topBar.setOnBackClickListener(new TopBarLayout.BackClickListener() {
            @Override
            public void onBackClick() {
				// The back arrow reports its own event and finishes without going through
				// onBackPressed, so rp_bck is not sent.
				StatsReporter.getInstance(
						getApplicationContext()).reportEvent("rp_k",
						"rp_uck");
                ResultPageActivity.this.finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
