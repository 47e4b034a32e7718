/*
 * Shows the prebook restaurant list: a loader fetches restaurants and prebook data, and the parent
 * activity's parallax adapter renders each one as a card whose tap either opens registration or
 * reports that prebooking has ended. The first result that carries prebook data stores it in
 * MetaInfo, installs a PrebookHeader and, once the grid has laid out, may start a three-step
 * ShowcaseView tour. The tour dims grid children and the floating menu, and the showcase
 * callbacks, onStop and onBackPressed undo that dimming. The floating menu gets four extra
 * buttons: the tour, an external web page, the terms screen and the lucky list.
 */
package vn.solvotia.mobivip.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.nostra13.universalimageloader.core.ImageLoader;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.adapter.ParallaxRecyclerAdapter;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.ListRestaurantLoader;
import vn.solvotia.mobivip.model.MetaInfo;
import vn.solvotia.mobivip.model.Prebook;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.FloatingActionButton;
import vn.solvotia.mobivip.ui.NotifyAlertDialog;
import vn.solvotia.mobivip.ui.PrebookHeader;
import vn.solvotia.mobivip.util.ImageLoadOption;
import vn.solvotia.mobivip.util.TypefaceUtil;

/**
 * Builds on ListMerchantActivity and uses its recycleView, gridLayout, sortMenu,
 * restaurantParallaxRecyclerAdapter, mloader and loading fields; it implements the showcase
 * listener so the tour's show and hide events can restore the views it dims.
 */
public class PrebookMainActivity extends ListMerchantActivity implements OnShowcaseEventListener {
    /**
     * Loader id used by onCreate and onLogin; onCreateLoader only configures a
     * ListRestaurantLoader when it receives this id.
     */
    private static final int CATEGORY_DETAIL_LOADER = 0;
    /**
     * Read by onCreateLoader, so it must be assigned before initLoader runs in onCreate.
     */
    protected String categoryId;
    /**
     * Built once in onCreate and reused for every card tap after prebooking has ended; only its
     * message is set before each show.
     */
    NotifyAlertDialog errorAlertDialog;
    /**
     * Rebuilt on each qualifying back press; it is kept in a field so that its own button
     * listeners can hide it.
     */
    NotifyAlertDialog mDialog;
    View rootView;
    /**
     * Index of the current tour step: showCaseView resets it to 0, each tour click increments it
     * after handling, and onShowcaseViewShow dims cards only while it is 0.
     */
    private int counter = 0;
    private ShowcaseView showcaseView;
    private ShowcaseView.Builder showcaseViewBuilder;
    /**
     * The first non-null prebook the loader delivers; once set, later results skip the header and
     * tour setup, so that setup runs only once per activity instance.
     */
    private Prebook mPrebook;
    /**
     * Alpha given to views the tour pushes into the background; restoring sets them back to 1.0.
     */
    private static final float ALPHA_DIM_VALUE = 0.2f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView=findViewById(R.id.list_merchant_wrap);

        // When the extra is missing, getStringExtra returns null and the title is set to null.
        Intent i=getIntent();
        if(i!=null) {
            String tagName=i.getStringExtra("Category_Name");
            setTitle(tagName);
        }


        // Assigned before the initLoader call below because onCreateLoader passes this value to
        // the loader.
        categoryId= "8";
        errorAlertDialog = new NotifyAlertDialog(this).setPositiveClickListener(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }
        );


        // Gives the parent's adapter the card binding for this screen; the data list belongs to
        // the adapter, and every method here reads it through getData().
        restaurantParallaxRecyclerAdapter.implementRecyclerAdapterMethods(
                new ParallaxRecyclerAdapter.RecyclerAdapterMethods() {




                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
                        // Declared final so the click listener below can capture the restaurant
                        // bound at this position.
                        final Restaurant res = restaurantParallaxRecyclerAdapter.getData().get(position);
                        PrebookCardViewHolder card= (PrebookCardViewHolder) viewholder;
                        ImageLoader.getInstance().displayImage(res.getThumb(), card.img, ImageLoadOption.options);
                        card.name.setText(res.getName());
                        // TextUtils.isEmpty treats null as empty, so a null or blank content hides
                        // the line; otherwise the content is rendered as HTML.
                        if(TextUtils.isEmpty(res.getContent())){
                            card.address.setVisibility(View.GONE);
                        }else {
                            card.address.setVisibility(View.VISIBLE);
                            card.address.setText(Html.fromHtml(res.getContent()));
                        }

                        card.itemView.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                // Reads the prebook that onLoadFinished stored in MetaInfo; an
                                // action value of -1 shows the ended message instead of opening
                                // PrebookRegisterActivity.
                                if(MetaInfo.getMetaInfo().getPrebook().getActionNow() != -1){
                                    Intent i=new Intent(PrebookMainActivity.this, PrebookRegisterActivity.class);
                                    Bundle data=new Bundle();
                                    // The registration screen receives the tapped restaurant as a
                                    // Parcelable under the key "Restaurant".
                                    data.putParcelable("Restaurant",res);
                                    i.putExtras(data);
                                    startActivity(i);
                                }else{
                                    errorAlertDialog.setDialogMessage(getString(R.string.text_prebook_ended)).show();
                                }

                            }
                        });
                    }

                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                        View cardItem = LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.item_card_merchant_prebook, viewGroup, false);
                        return new PrebookCardViewHolder(cardItem);

                    }

                    @Override
                    public int getItemCount() {
                        // A null data list counts as zero items, so the adapter can be asked for
                        // its size before the first load finishes.
                        return restaurantParallaxRecyclerAdapter.getData() == null ? 0 : restaurantParallaxRecyclerAdapter.getData().size();
                    }


                });
        // Starts the loader, or reconnects to an existing one with this id, and delivers results
        // to this activity's callbacks.
        getSupportLoaderManager().initLoader(CATEGORY_DETAIL_LOADER, null, this);

        sortMenu.setIcon(R.drawable.ic_plus_white);

        // The buttons are added in this order: help, product info, terms of use, lucky list.
        FloatingActionButton btnHelp = new FloatingActionButton(this);
        btnHelp.setIcon(R.drawable.ic_help_white);
        btnHelp.setColorNormal(Color.parseColor("#4caf50"));
        btnHelp.setColorPressed(Color.parseColor("#43a047"));
        btnHelp.setTitle(getString(R.string.text_rule));
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Collapses the menu first; showCaseView then dims it and later expands it again
                // at its own step.
                sortMenu.toggle();
                showCaseView();
            }
        });
        sortMenu.addButton(btnHelp);

        sortMenu.setIcon(R.drawable.ic_plus_white);
        FloatingActionButton btnProductInfo = new FloatingActionButton(this);
        btnProductInfo.setIcon(R.drawable.ic_infomation_white);
        btnProductInfo.setTitle(getString(R.string.product_info));
        btnProductInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Opens the page in whatever external app handles ACTION_VIEW for this URI, then
                // collapses the menu.
                String url = "http://phone-brand.example";
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
                sortMenu.toggle();
            }
        });
        sortMenu.addButton(btnProductInfo);

        FloatingActionButton btnTermOfUse = new FloatingActionButton(this);
        btnTermOfUse.setIcon(R.drawable.ic_description_white);
        btnTermOfUse.setColorNormal(Color.parseColor("#ff9800"));
        btnTermOfUse.setColorPressed(Color.parseColor("#ef6c00"));
        btnTermOfUse.setTitle(getString(R.string.terms_of_use));
        btnTermOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                Intent intent = new Intent(PrebookMainActivity.this, PrebookRegulation.class);
                startActivity(intent);
                sortMenu.toggle();
            }
        });
        sortMenu.addButton(btnTermOfUse);

        FloatingActionButton btnPrebook = new FloatingActionButton(this);
        btnPrebook.setIcon(R.drawable.ic_dns);
        btnPrebook.setColorNormal(Color.parseColor("#f44336"));
        btnPrebook.setColorPressed(Color.parseColor("#d32f2f"));
        btnPrebook.setTitle(getString(R.string.lucky_list));
        btnPrebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                Intent intent = new Intent(PrebookMainActivity.this, PrebookListActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
                sortMenu.toggle();
            }
        });
        sortMenu.addButton(btnPrebook);

        // Turns off the action bar's home/up affordance on this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

    }

    @Override
    protected void onResume() {
        // The tour leaves sortMenu dimmed and onShowcaseViewDidHide does not undim it, so full
        // opacity is restored here whenever the screen returns.
        if (sortMenu != null) {
            sortMenu.setAlpha(1.0f);
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }


    @Override
    public Loader<BaseResult> onCreateLoader(int id, Bundle args) {
        // For any other id nothing is configured and whatever mloader currently holds is returned.
        if (id == CATEGORY_DETAIL_LOADER) {
            Log.d(TAG, "onCreateLoader:" + args);

            // The new loader reports its progress through the inherited loading indicator.
            mloader = new ListRestaurantLoader(this);
            mloader.setProgressNotifiable(loading);

            ((ListRestaurantLoader) mloader).setRequestType(9);
            ((ListRestaurantLoader) mloader).setCategoryId(categoryId);


        }
        return mloader;
    }

    @Override
    public void onLoadFinished(Loader<BaseResult> loader, BaseResult data) {
        super.onLoadFinished(loader, data);

        // The sort button appears only when the result holds at least one restaurant; a null or
        // empty list leaves it as it was.
        if (((ListRestaurantLoader.Result) data).mRestaurants != null && ((ListRestaurantLoader.Result) data).mRestaurants.size() > 0) {
            showSortButton();
        }

        if ( ((ListRestaurantLoader.Result) data).mPrebook != null){
            // Guarded by mPrebook, so a reload or a second delivery does not add another header or
            // another layout listener.
            if(mPrebook == null){
                mPrebook = ((ListRestaurantLoader.Result) data).mPrebook;
                // Stored globally so that card taps can check whether prebooking is still active.
                MetaInfo.getMetaInfo().setPrebook(((ListRestaurantLoader.Result) data).mPrebook);
                PrebookHeader header = new PrebookHeader(getApplication());
                restaurantParallaxRecyclerAdapter.setParallaxHeader(header,recycleView);
                // Called right after the header is attached, once per instance given the guard
                // above.
                setFragContentBottomToolBar();
                header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // Fires on every layout pass until gridLayout has at least one child, then
                // unregisters itself and runs the tour check once.
                recycleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (gridLayout.getChildCount() > 0) {
                            recycleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            // The tour starts automatically only when the inherited
                            // isFirstScreenViewed() returns true; otherwise it starts only from
                            // the help button.
                            if (isFirstScreenViewed()) {
                                showCaseView();
                            }
                        }

                    }
                });
            }

        }
    }


    protected void showCaseView() {
        // Clears earlier tour state so a tour started from the help button always begins at step
        // 0.
        counter = 0;
        showcaseViewBuilder = null;
        showcaseView = null;

        if (sortMenu != null) {
            dimView(sortMenu);
        }

        // The first target is the countdown view inside grid child 0, so child 0 must exist; the
        // automatic path waits for it through the layout listener.
        showcaseViewBuilder = new ShowcaseView.Builder(this, false)
                .setTarget(new ViewTarget(gridLayout.getChildAt(0).findViewById(R.id.prebook_header_countdown)))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Step trace: the tour opens on the countdown; the first click (counter 0)
                        // moves to card 1; the second (counter 1) expands and highlights the menu;
                        // the third (counter 2) collapses it and hides the tour; later clicks fall
                        // to default and only increment.
                        switch (counter) {

                            case 0:
                                if (gridLayout.getChildAt(1) != null) {
                                    showcaseView.setShowcase( new ViewTarget(gridLayout.getChildAt(1)), true);
                                }
                                showcaseView.setContentTitle(getResources().getString(R.string.showcase_choose_model));
                                showcaseView.setContentText(getResources().getString(R.string.showcase_choose_model_content));
                                showcaseView.setButtonText(getResources().getString(R.string.showcase_button_next));
                                if (gridLayout.getChildAt(0) != null) {
                                    dimView(gridLayout.getChildAt(0));
                                }
                                if (gridLayout.getChildAt(1) != null) {
                                    gridLayout.getChildAt(1).setAlpha(1.0f);
                                    // The highlighted card is made unclickable so a tap cannot
                                    // open registration mid-tour; case 2, onBackPressed and
                                    // onShowcaseViewDidHide make it clickable again.
                                    gridLayout.getChildAt(1).setClickable(false);
                                }

                                if (gridLayout.getChildAt(2) != null) {
                                    dimView(gridLayout.getChildAt(2));
                                }
                                if (gridLayout.getChildAt(3) != null) {
                                    dimView(gridLayout.getChildAt(3));
                                }
                                if (gridLayout.getChildAt(4) != null) {
                                    dimView(gridLayout.getChildAt(4));
                                }

                                if (sortMenu != null) {
                                    dimView(sortMenu);
                                }
                                break;

                            case 1:
                                // Expands the menu so its buttons are visible while it is the
                                // target; case 2 toggles it closed again.
                                sortMenu.toggle();
                                showcaseView.setShowcase(new ViewTarget(sortMenu),true);
                                showcaseView.setContentTitle(getResources().getString(R.string.showcase_other_info));
                                showcaseView.setContentText(getResources().getString(R.string.showcase_other_info_content));
                                showcaseView.setButtonText(getResources().getString(R.string.showcase_button_done));
                                if (gridLayout.getChildAt(0) != null) {
                                    dimView(gridLayout.getChildAt(0));
                                }
                                if (gridLayout.getChildAt(1) != null) {
                                    dimView(gridLayout.getChildAt(1));
                                }
                                if (gridLayout.getChildAt(2) != null) {
                                    dimView(gridLayout.getChildAt(2));
                                }
                                if (gridLayout.getChildAt(3) != null) {
                                    dimView(gridLayout.getChildAt(3));
                                }
                                if (gridLayout.getChildAt(4) != null) {
                                    dimView(gridLayout.getChildAt(4));
                                }
                                // The menu is undimmed at this step because it is now the
                                // highlighted target.
                                if (sortMenu != null) {
                                    sortMenu.setAlpha(1.0f);
                                }
                                break;

                            case 2:
                                sortMenu.toggle();
                                showcaseView.hide();
                                if (gridLayout.getChildAt(1) != null) {
                                    gridLayout.getChildAt(1).setClickable(true);
                                }
                                break;

                            default:
                                break;
                        }
                        counter++;
                    }


                })
                .setStyle(R.style.CustomShowcaseTheme)
                .setShowcaseEventListener(this);
        //set position for button next
        Float fDensity = getResources().getDisplayMetrics().density;
        // The next button's size is given in dp and scaled to pixels, e.g. density 2.0 gives 200
        // by 80 pixels.
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams (
                (int) (100 * fDensity),
                (int) (40 * fDensity));
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // A 12 dp margin on every side, e.g. 18 pixels at density 1.5.
        int margin = Float.valueOf(12*getResources().getDisplayMetrics().density).intValue();
        lps.setMargins(margin, margin, margin, margin);


        // Title, text and button label for the first step are set here; each later click step
        // overwrites them.
        showcaseView = showcaseViewBuilder.build();
        showcaseView.setButtonPosition(lps);
        showcaseView.setContentTitle(getResources().getString(R.string.showcase_discount_time));
        showcaseView.setContentText(getResources().getString(R.string.showcase_discount_time_content));
        showcaseView.setButtonText(getResources().getString(R.string.showcase_button_next));
    }

    @Override
    public void onLogin() {
        super.onLogin();
        // After login, initLoader with the same id reuses an existing loader rather than making a
        // new one.
        getSupportLoaderManager().initLoader(CATEGORY_DETAIL_LOADER, null, this);
    }

    @Override
    protected void updateFragContentTopClearance() {
        super.updateFragContentTopClearance();
    }



    @Override
    protected void setFragContentTopToolBar() {

    }


    @Override
    protected int getSelfNavDrawerItem() {
        // This screen reports no navigation drawer item as selected.
        return NAVDRAWER_ITEM_INVALID;
    }

    /**
     * Holds the views of one prebook card; only img, name, address and distanceArea are looked up
     * in the constructor.
     */
    private class PrebookCardViewHolder extends RecyclerView.ViewHolder {

        protected ImageView img;
        protected TextView name;
        protected TextView address;
        protected LinearLayout commentArea;
        protected LinearLayout distanceArea;
        protected LinearLayout likeArea;

        public PrebookCardViewHolder(View v) {
            super(v);
            img = (ImageView)v.findViewById(R.id.img);

            name = (TextView) v.findViewById(R.id.name);
            // The name uses the app's shared medium typeface.
            name.setTypeface(TypefaceUtil.getInstance().getMediumFont());
            address = (TextView) v.findViewById(R.id.address);
            distanceArea = (LinearLayout) v.findViewById(R.id.distance_area);

            //Chinh vi tri hop chua nut khuyen mai
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(circlePromotionHeight, circlePromotionHeight);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,(int)v.getContext().getResources().getDimension(R.dimen.keyline_1));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,(int)v.getContext().getResources().getDimension(R.dimen.keyline_1));
            lp.setMargins(0,(int)v.getContext().getResources().getDimension(R.dimen.keyline_2),(int)v.getContext().getResources().getDimension(R.dimen.keyline_2),0);
        }
    }

    @Override
    protected void onStop() {
        // Hiding the tour when the activity stops fires the showcase hide callbacks, which restore
        // the grid children; onResume restores the menu.
        if (showcaseView != null && showcaseView.isShowing()) {
            showcaseView.hide();
        }

        super.onStop();
    }

    private void dimView(View view) {
        // Only changes opacity; clickability is handled separately by the callers.
        view.setAlpha(ALPHA_DIM_VALUE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes a running tour and restores the menu and card 1 itself, then collapses
        // an expanded menu, and only after that considers leaving.
        if (showcaseView != null && showcaseView.isShowing()) {
            showcaseView.hide();
            sortMenu.setAlpha(1.0f);
            if (gridLayout.getChildAt(1) != null) {
                gridLayout.getChildAt(1).setClickable(true);
            }

        } else if (sortMenu.isExpanded()) {
            sortMenu.toggle();
        }else if(MetaInfo.getMetaInfo().getStartType()==MetaInfo.StartType.Prebook){
            mDialog = new NotifyAlertDialog(PrebookMainActivity.this).setDialogType(NotifyAlertDialog.DialogType.NOTIFY)
                .setDialogTitle(getString(R.string.text_sliding_user_profile_notification))
                .setDialogMessage(getString(R.string.text_exit_message))
                .setNegativeClickListener(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mDialog.hide();
                    }
                })
                .setPositiveClickListener(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mDialog.hide();
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        finish();
                    }
                });
            mDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {
    }

    /**
     * Undims the first five grid children and makes children 1 to 4 clickable; child 0 only has
     * its alpha restored.
     */
    @Override
    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
        if (gridLayout.getChildAt(0) != null) {
            gridLayout.getChildAt(0).setAlpha(1.0f);
        }
        if (gridLayout.getChildAt(1) != null) {
            gridLayout.getChildAt(1).setAlpha(1.0f);
            gridLayout.getChildAt(1).setClickable(true);
        }
        if (gridLayout.getChildAt(2) != null) {
            gridLayout.getChildAt(2).setAlpha(1.0f);
            gridLayout.getChildAt(2).setClickable(true);
        }
        if (gridLayout.getChildAt(3) != null) {
            gridLayout.getChildAt(3).setAlpha(1.0f);
            gridLayout.getChildAt(3).setClickable(true);
        }
        if (gridLayout.getChildAt(4) != null) {
            gridLayout.getChildAt(4).setAlpha(1.0f);
            gridLayout.getChildAt(4).setClickable(true);
        }
    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {
        // At step 0 only the header's countdown should stand out, so cards 1 to 4 are dimmed here;
        // showCaseView has already dimmed the menu.
        if (counter == 0) {
            if (gridLayout.getChildAt(1) != null) {
                dimView(gridLayout.getChildAt(1));
            }
            if (gridLayout.getChildAt(2) != null) {
                dimView(gridLayout.getChildAt(2));
            }
            if (gridLayout.getChildAt(3) != null) {
                dimView(gridLayout.getChildAt(3));
            }
            if (gridLayout.getChildAt(4) != null) {
                dimView(gridLayout.getChildAt(4));
            }
        }
    }

    @Override
    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

    }
}
