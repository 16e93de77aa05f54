/*
 * Builds and runs an overlay menu from one inflated layout. It has three focusable rows (return,
 * stop and a settings row), a panel of up to twenty icon-and-label slots describing controller
 * keys, and a settings panel with toggles and a live memory bar. The constructor inflates the
 * layout, rescales every margin and size from a 1920x1080 design to the real screen, and registers
 * this object as click, focus and key listener. onDisplay resets focus, hides all slots, fills
 * them from one of three help sets chosen by Global flags, refreshes toggle captions and starts a
 * one-second timer. That timer samples system memory off the main thread and hands the numbers to
 * mHandler, which redraws the bar; onDestroy stops both and frees the bitmap.
 */
package com.evvidor.teamateservice.show.gmenu;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvidor.teamateservice.Global;
import com.evvidor.teamateservice.MainService;
import com.evvidor.teamateservice.MainTimer;
import com.evvidor.teamateservice.show.DebugInfoShow;
import com.norveren.tv.room.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for its own child views, so each callback switches on the view id to
 * learn which control fired.
 */
public class GMenuView  implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
    /**
     * Root of the inflated layout; callers read this field to place the menu on screen.
     */
    public View mView;

    private RelativeLayout mRootLayout;
    private RelativeLayout mMenuLayout;
    private RelativeLayout mReturnLayout;
    private RelativeLayout mStopLayout;
    private RelativeLayout mSeniorLayout;


    private TextView mReturn;
    private TextView mStop;
    private TextView msenior;

    private RelativeLayout mContentLayout;
    private ImageView mShouBingImage;
    private ImageView mX1;
    private ImageView mX2;
    private ImageView mX3;
    private ImageView mX4;
    private ImageView mX5;
    private ImageView mX6;
    private ImageView mX7;
    private ImageView mX8;
    private ImageView mX9;
    private ImageView mX10;
    private ImageView mX11;
    private ImageView mX12;
    private ImageView mX13;
    private ImageView mX14;
    private ImageView mX15;
    private ImageView mX16;
    private ImageView mX17;
    private ImageView mX18;
    private ImageView mX19;
    private ImageView mX20;

    private TextView mText1;
    private TextView mText2;
    private TextView mText3;
    private TextView mText4;
    private TextView mText5;
    private TextView mText6;
    private TextView mText7;
    private TextView mText8;
    private TextView mText9;
    private TextView mText10;
    private TextView mText11;
    private TextView mText12;
    private TextView mText13;
    private TextView mText14;
    private TextView mText15;
    private TextView mText16;
    private TextView mText17;
    private TextView mText18;
    private TextView mText19;
    private TextView mText20;

    private RelativeLayout mOPModelLayout;
    private RelativeLayout mOPClearLayout;
    private RelativeLayout mOPClearActionLayout;
    private RelativeLayout mOPDebugLayout;
    private RelativeLayout mSeniorContentLayout;
    private RelativeLayout mOpModelTitleLayout;
    private RelativeLayout mOpModelSelectLayout;
    private RelativeLayout mOpClearTitleLayout;
    private RelativeLayout mOpClearSelectLayout;
    private RelativeLayout mOPDebugTitleLayout;
    private RelativeLayout mDebugSelectLayout;

    private RelativeLayout mOpClearActionTitleLayout;
    private RelativeLayout mOpClearActionSelectLayout;


    private TextView mOpModelTitle;
    private TextView mOpModelSelectTitle;
    private TextView mOpClearTitle;
    private TextView mOpClearSelectTitle;
    private TextView mOpClearActionTitle;
    private TextView mOpClearActionSelectTitle;

    private TextView mClearTitle;
    private TextView mDebugTitle;
    private TextView mDebugSelectTitle;

    /**
     * Screen width divided by 1920 and height divided by 1080; on a 1280x720 screen both are about
     * 0.667, so a 300 px design margin becomes 200 px.
     */
    private float rateWidth;
    private float rateHeight;

    /**
     * Design sizes in pixels; the 30 and 48 sizes are multiplied by rateHeight where used, while
     * the 25 size is applied to the key labels as is.
     */
    private int text_size_48 = 48;
    private int text_size_25 = 25;
    private int text_size_30 = 30;


    /**
     * Uses the Context only to read display metrics and inflate; ids come from two R classes, so
     * each lookup uses the class that declares that id.
     */
    public GMenuView(Context context) {
        // Any failure while binding or scaling views is caught and printed, which leaves later
        // fields null and the object only partly set up.
        try {
            rateWidth = context.getResources().getDisplayMetrics().widthPixels / 1920.0F;
            rateHeight = context.getResources().getDisplayMetrics().heightPixels / 1080.0F;
            // Inflated with no parent, and the scaling helpers cast each child's params to
            // MarginLayoutParams before changing them.
            mView = LayoutInflater.from(context).inflate(R.layout.activity_app_list_block, null);

            // The menu rows and their captions; onFocusChange and onClick match these same ids to
            // tell the rows apart.
            mRootLayout = (RelativeLayout) mView.findViewById(com.evvidor.teamateservice.R.id.btnRegister);
            mMenuLayout = (RelativeLayout) mView.findViewById(com.evvidor.teamateservice.R.id.imageViewQR1);
            mReturnLayout = (RelativeLayout) mView.findViewById(com.evvidor.teamateservice.R.id.textViewQR1);
            mStopLayout = (RelativeLayout) mView.findViewById(com.evvidor.teamateservice.R.id.textViewQR2);
            mSeniorLayout = (RelativeLayout) mView.findViewById(com.evvidor.teamateservice.R.id.textView4);

            mReturn = (TextView) mView.findViewById(com.evvidor.teamateservice.R.id.imageViewQR2);
            mStop = (TextView) mView.findViewById(com.evvidor.teamateservice.R.id.tableRow0);
            msenior = (TextView) mView.findViewById(com.evvidor.teamateservice.R.id.tvBalance);

            // The key panel and its background image, followed by the twenty icon slots in slot
            // order 1 to 20 as setKeyValue indexes them.
            mContentLayout = (RelativeLayout) mView.findViewById(com.evvidor.teamateservice.R.id.tvBalanceUnit);
            mShouBingImage = (ImageView) mView.findViewById(com.evvidor.teamateservice.R.id.tableRow1);
            mX1 = (ImageView) mView.findViewById(com.evvidor.teamateservice.R.id.textView2);
            mX2 = (ImageView) mView.findViewById(com.evvidor.teamateservice.R.id.tvProduct);
            mX3 = (ImageView) mView.findViewById(com.evvidor.teamateservice.R.id.tableRow2);

            mX4 = (ImageView) mView.findViewById(com.evvidor.teamateservice.R.id.textView3);
            mX5 = (ImageView) mView.findViewById(com.evvidor.teamateservice.R.id.tvAmount);
            mX6 = (ImageView) mView.findViewById(com.evvidor.teamateservice.R.id.tvAmountUnit);
            mX7 = (ImageView) mView.findViewById(com.evvidor.teamateservice.R.id.layoutPayMethods);
            mX8 = (ImageView) mView.findViewById(com.evvidor.teamateservice.R.id.btnWalletPay);

            mX9 = (ImageView) mView.findViewById(com.evvidor.teamateservice.R.id.btnPurchase);
            mX10 = (ImageView) mView.findViewById(R.id.type_scroll);
            mX11 = (ImageView) mView.findViewById(R.id.type_layout);
            mX12 = (ImageView) mView.findViewById(R.id.type_linearlayout);
            mX13 = (ImageView) mView.findViewById(R.id.app_post);

            mX14 = (ImageView) mView.findViewById(R.id.appname_layout);
            mX15 = (ImageView) mView.findViewById(R.id.name);
            mX16 = (ImageView) mView.findViewById(R.id.main);
            mX17 = (ImageView) mView.findViewById(R.id.menu_frame);
            mX18 = (ImageView) mView.findViewById(R.id.content_frame);

            mX19 = (ImageView) mView.findViewById(R.id.nav_layout);
            mX20 = (ImageView) mView.findViewById(R.id.current_download);

            // Labels paired one to one with mX1 to mX20 by number; setKeyValue positions each
            // label from its same-numbered icon.
            mText1 = (TextView) mView.findViewById(R.id.postion_download);
            mText2 = (TextView) mView.findViewById(R.id.list_layout);
            mText3 = (TextView) mView.findViewById(R.id.size_ordered_list);
            mText4 = (TextView) mView.findViewById(R.id.empty);
            mText5 = (TextView) mView.findViewById(R.id.selection_menu);

            mText6 = (TextView) mView.findViewById(R.id.selection_delete);
            mText7 = (TextView) mView.findViewById(R.id.deselect_all);
            mText8 = (TextView) mView.findViewById(R.id.viewpager);
            mText9 = (TextView) mView.findViewById(R.id.currentIndex);
            mText10 = (TextView) mView.findViewById(R.id.fuhao);

            mText11 = (TextView) mView.findViewById(R.id.total_pager);
            mText12 = (TextView) mView.findViewById(R.id.icon_layout);
            mText13 = (TextView) mView.findViewById(R.id.params_layout);
            mText14 = (TextView) mView.findViewById(R.id.type_title);
            mText15 = (TextView) mView.findViewById(R.id.type);

            mText16 = (TextView) mView.findViewById(R.id.version_title);
            mText17 = (TextView) mView.findViewById(R.id.version);
            mText18 = (TextView) mView.findViewById(R.id.size_title);
            mText19 = (TextView) mView.findViewById(R.id.size);
            mText20 = (TextView) mView.findViewById(R.id.update_title);

            // Key labels use a fixed 25 px size without rateHeight, unlike the menu and settings
            // captions.
            mText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText5.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText6.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText7.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText8.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText9.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText10.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText11.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText12.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText13.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText14.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText15.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText16.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText17.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText18.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText19.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);
            mText20.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_25);


            // Order matters: the settings views must be bound before onFocusChange can switch
            // mSeniorContentLayout, and scaling happens only here because each scale call
            // multiplies the current values again.
            initSeniorViews();
            initUiParams();
            initUiData();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Binds the settings panel, scales its captions by rateHeight and its layouts through the
     * scale helpers, and registers the four clickable option rows for clicks and keys.
     */
    private void initSeniorViews(){
        mSeniorContentLayout = (RelativeLayout)mView.findViewById(R.id.update);
        mClearTitle = (TextView)mView.findViewById(R.id.download_progress);
        mOPModelLayout=(RelativeLayout)mView.findViewById(R.id.model_image);
        mOPClearLayout=(RelativeLayout)mView.findViewById(R.id.download_title);
        mOPClearActionLayout=(RelativeLayout)mView.findViewById(R.id.poster_title);
        mOPDebugLayout=(RelativeLayout)mView.findViewById(R.id.recommend_scroll);
        mOpModelTitleLayout=(RelativeLayout)mView.findViewById(R.id.start_layout);
        mOpClearTitleLayout=(RelativeLayout)mView.findViewById(R.id.factory_layout);
        mOpClearActionTitleLayout=(RelativeLayout)mView.findViewById(R.id.poster_layout);
        mOPDebugTitleLayout=(RelativeLayout)mView.findViewById(R.id.recommend);
        mOpModelTitle=(TextView)mView.findViewById(R.id.start_title);
        mOpModelSelectTitle=(TextView)mView.findViewById(R.id.download_layout);
        mOpModelSelectLayout=(RelativeLayout)mView.findViewById(R.id.start);
        mOpClearTitle=(TextView)mView.findViewById(R.id.factory_one);
        mOpClearSelectTitle=(TextView)mView.findViewById(R.id.factory_three);
        mOpClearSelectLayout=(RelativeLayout)mView.findViewById(R.id.factory_two);
        mOpClearActionTitle=(TextView)mView.findViewById(R.id.poster);
        mOpClearActionSelectTitle=(TextView)mView.findViewById(R.id.recommend_relayout);
        mOpClearActionSelectLayout=(RelativeLayout)mView.findViewById(R.id.recommend_title);
        mDebugTitle=(TextView)mView.findViewById(R.id.desc_title);
        mDebugSelectTitle=(TextView)mView.findViewById(R.id.desc);
        mDebugSelectLayout=(RelativeLayout)mView.findViewById(R.id.desc_scroll);
        mOpClearActionSelectTitle=(TextView)mView.findViewById(R.id.recommend_relayout);
        mOpClearActionSelectLayout=(RelativeLayout)mView.findViewById(R.id.recommend_title);
        // 30 px at design height; on a 720-line screen this becomes 20 px.
        mOpModelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_30 * rateHeight);
        mOpModelSelectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_30 * rateHeight);
        mClearTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_30 * rateHeight);
        mOpClearTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_30 * rateHeight);
        mOpClearSelectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_30 * rateHeight);
        mOpClearActionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_30 * rateHeight);
        mOpClearActionSelectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_30 * rateHeight);
        mDebugSelectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_30 * rateHeight);
        mDebugTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_30 * rateHeight);
        // Size and margin are scaled by separate calls because they change different fields of the
        // same params, and each view must get each call once.
        setLocalPxSize(mOpModelTitleLayout);
        setLocalPxSize(mOpClearTitleLayout);
        setLocalPxSize(mOpClearActionTitleLayout);
        setLocalPxSize(mOPDebugTitleLayout);
        setLocalPxMargin(mSeniorContentLayout);
        setLocalPxSize(mSeniorContentLayout);
        setLocalPxSize(mOPModelLayout);
        setLocalPxMargin(mOPModelLayout);


        setLocalPxMargin(mOpModelSelectLayout);
        setLocalPxMargin(mClearTitle);
        setLocalPxSize(mOPClearLayout);
        setLocalPxMargin(mOPClearLayout);
        setLocalPxMargin(mOpClearSelectLayout);
        setLocalPxSize(mOPClearActionLayout);
        setLocalPxMargin(mOPClearActionLayout);
        setLocalPxMargin(mOpClearActionSelectLayout);
        setLocalPxSize(mOPDebugLayout);
        setLocalPxMargin(mOPDebugLayout);
        setLocalPxMargin(mDebugSelectLayout);
        // Only the four select rows get click and key handling; onClick matches them by
        // R.id.start, factory_two, recommend_title and desc_scroll.
        mOpModelSelectLayout.setOnClickListener(this);
        mOpClearSelectLayout.setOnClickListener(this);
        mOpClearActionSelectLayout.setOnClickListener(this);
        mDebugSelectLayout.setOnClickListener(this);
        mOpModelSelectLayout.setOnKeyListener(this);
        mOpClearSelectLayout.setOnKeyListener(this);
        mOpClearActionSelectLayout.setOnKeyListener(this);
        mDebugSelectLayout.setOnKeyListener(this);
    }

    /**
     * Hides all twenty icons and labels so that the help set chosen next in onDisplay shows only
     * its own slots; setKeyValue never hides anything itself.
     */
    private  void clearKeyValues(){
        mX1.setVisibility(View.INVISIBLE);
        mX2.setVisibility(View.INVISIBLE);
        mX3.setVisibility(View.INVISIBLE);
        mX4.setVisibility(View.INVISIBLE);
        mX5.setVisibility(View.INVISIBLE);
        mX6.setVisibility(View.INVISIBLE);
        mX7.setVisibility(View.INVISIBLE);
        mX8.setVisibility(View.INVISIBLE);
        mX9.setVisibility(View.INVISIBLE);
        mX10.setVisibility(View.INVISIBLE);
        mX11.setVisibility(View.INVISIBLE);
        mX12.setVisibility(View.INVISIBLE);
        mX13.setVisibility(View.INVISIBLE);
        mX14.setVisibility(View.INVISIBLE);
        mX15.setVisibility(View.INVISIBLE);
        mX16.setVisibility(View.INVISIBLE);
        mX17.setVisibility(View.INVISIBLE);
        mX18.setVisibility(View.INVISIBLE);
        mX19.setVisibility(View.INVISIBLE);
        mX20.setVisibility(View.INVISIBLE);

        mText1.setVisibility(View.INVISIBLE);
        mText2.setVisibility(View.INVISIBLE);
        mText3.setVisibility(View.INVISIBLE);
        mText4.setVisibility(View.INVISIBLE);
        mText5.setVisibility(View.INVISIBLE);
        mText6.setVisibility(View.INVISIBLE);
        mText7.setVisibility(View.INVISIBLE);
        mText8.setVisibility(View.INVISIBLE);
        mText9.setVisibility(View.INVISIBLE);
        mText10.setVisibility(View.INVISIBLE);
        mText11.setVisibility(View.INVISIBLE);
        mText12.setVisibility(View.INVISIBLE);
        mText13.setVisibility(View.INVISIBLE);
        mText14.setVisibility(View.INVISIBLE);
        mText15.setVisibility(View.INVISIBLE);
        mText16.setVisibility(View.INVISIBLE);
        mText17.setVisibility(View.INVISIBLE);
        mText18.setVisibility(View.INVISIBLE);
        mText19.setVisibility(View.INVISIBLE);
        mText20.setVisibility(View.INVISIBLE);
    }


    /**
     * Shows one slot: sets the label text, makes icon and label visible and queues a layout-time
     * step that places the label relative to its icon. Slots 1 to 7 sit left-anchored above the
     * icon, 8 to 12 left-anchored with bottoms aligned, 13 to 16 right-anchored above, and 17 to
     * 20 right-anchored with bottoms aligned. An index outside 1 to 20 falls to default and
     * changes nothing.
     */
    private void setKeyValue(KeyPosition keyPosition){
        int key = keyPosition.getIndex();
        switch (key){
            case 1:
                mText1.setText(keyPosition.getValue());
                setLocalPxMarginByView(mX1,mText1);
                mX1.setVisibility(View.VISIBLE);
                mText1.setVisibility(View.VISIBLE);
                break;
            case 2:
                mX2.setVisibility(View.VISIBLE);
                mText2.setText(keyPosition.getValue());
                setLocalPxMarginByView(mX2,mText2);
                mText2.setVisibility(View.VISIBLE);
                break;
            case 3:
                mX3.setVisibility(View.VISIBLE);
                mText3.setText(keyPosition.getValue());
                setLocalPxMarginByView(mX3,mText3);
                mText3.setVisibility(View.VISIBLE);
                break;
            case 4:
                mX4.setVisibility(View.VISIBLE);
                mText4.setText(keyPosition.getValue());
                setLocalPxMarginByView(mX4,mText4);
                mText4.setVisibility(View.VISIBLE);
                break;
            case 5:
                mX5.setVisibility(View.VISIBLE);
                mText5.setText(keyPosition.getValue());
                setLocalPxMarginByView(mX5,mText5);
                mText5.setVisibility(View.VISIBLE);
                break;
            case 6:
                mX6.setVisibility(View.VISIBLE);
                mText6.setText(keyPosition.getValue());
                setLocalPxMarginByView(mX6,mText6);
                mText6.setVisibility(View.VISIBLE);
                break;
            case 7:
                mX7.setVisibility(View.VISIBLE);
                mText7.setText(keyPosition.getValue());
                setLocalPxMarginByView(mX7,mText7);
                mText7.setVisibility(View.VISIBLE);
                break;
            case 8:
                mX8.setVisibility(View.VISIBLE);
                mText8.setText(keyPosition.getValue());
                // From slot 8 on, the label's bottom edge lines up with the icon's bottom instead
                // of sitting above the icon.
                setLocalPxMarginByViewDown(mX8,mText8);
                mText8.setVisibility(View.VISIBLE);
                break;
            case 9:
                mX9.setVisibility(View.VISIBLE);
                mText9.setText(keyPosition.getValue());
                setLocalPxMarginByViewDown(mX9,mText9);
                mText9.setVisibility(View.VISIBLE);
                break;
            case 10:
                mX10.setVisibility(View.VISIBLE);
                mText10.setText(keyPosition.getValue());
                setLocalPxMarginByViewDown(mX10,mText10);
                mText10.setVisibility(View.VISIBLE);
                break;
            case 11:
                mX11.setVisibility(View.VISIBLE);
                mText11.setText(keyPosition.getValue());
                setLocalPxMarginByViewDown(mX11,mText11);
                mText11.setVisibility(View.VISIBLE);
                break;
            case 12:
                mX12.setVisibility(View.VISIBLE);
                mText12.setText(keyPosition.getValue());
                setLocalPxMarginByViewDown(mX12,mText12);
                mText12.setVisibility(View.VISIBLE);
                break;
            case 13:
                mX13.setVisibility(View.VISIBLE);
                mText13.setText(keyPosition.getValue());
                // Slots 13 and up copy the right margin, so these labels are positioned from the
                // right side of their parent.
                setLocalPxMarginRightByViewUp(mX13,mText13);
                mText13.setVisibility(View.VISIBLE);
                break;
            case 14:
                mX14.setVisibility(View.VISIBLE);
                mText14.setText(keyPosition.getValue());
                setLocalPxMarginRightByViewUp(mX14,mText14);
                mText14.setVisibility(View.VISIBLE);
                break;
            case 15:
                mX15.setVisibility(View.VISIBLE);
                mText15.setText(keyPosition.getValue());
                setLocalPxMarginRightByViewUp(mX15,mText15);
                mText15.setVisibility(View.VISIBLE);
                break;
            case 16:
                mX16.setVisibility(View.VISIBLE);
                mText16.setText(keyPosition.getValue());
                setLocalPxMarginRightByViewUp(mX16,mText16);
                mText16.setVisibility(View.VISIBLE);
                break;
            case 17:
                mX17.setVisibility(View.VISIBLE);
                mText17.setText(keyPosition.getValue());
                // Slots 17 to 20 combine right anchoring with bottom alignment.
                setLocalPxMarginRightByViewDown(mX17,mText17);
                mText17.setVisibility(View.VISIBLE);
                break;
            case 18:
                mX18.setVisibility(View.VISIBLE);
                mText18.setText(keyPosition.getValue());
                setLocalPxMarginRightByViewDown(mX18,mText18);
                mText18.setVisibility(View.VISIBLE);
                break;
            case 19:
                mX19.setVisibility(View.VISIBLE);
                mText19.setText(keyPosition.getValue());
                setLocalPxMarginRightByViewDown(mX19,mText19);
                mText19.setVisibility(View.VISIBLE);
                break;
            case 20:
                mX20.setVisibility(View.VISIBLE);
                mText20.setText(keyPosition.getValue());
                setLocalPxMarginRightByViewDown(mX20,mText20);
                mText20.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Converts the XML margins and sizes of the top menu, the key panel and the twenty icons to
     * screen pixels. It then scales the three menu captions and registers focus, click and key
     * listeners on the three menu rows.
     */
    private void initUiParams() {
        setLocalPxMargin(mRootLayout);
        setLocalPxMargin(mMenuLayout);
        setLocalPxMargin(mReturnLayout);
        setLocalPxMargin(mStopLayout);
        setLocalPxMargin(mSeniorLayout);

        setLocalPxMargin(mContentLayout);
        setLocalPxMargin(mShouBingImage);
        setLocalPxMargin(mX1);
        setLocalPxMargin(mX2);
        setLocalPxMargin(mX3);
        setLocalPxMargin(mX4);
        setLocalPxMargin(mX5);
        setLocalPxMargin(mX6);
        setLocalPxMargin(mX7);
        setLocalPxMargin(mX8);
        setLocalPxMargin(mX9);
        setLocalPxMargin(mX10);
        setLocalPxMargin(mX11);
        setLocalPxMargin(mX12);
        setLocalPxMargin(mX13);
        setLocalPxMargin(mX14);
        setLocalPxMargin(mX15);
        setLocalPxMargin(mX16);
        setLocalPxMargin(mX17);
        setLocalPxMargin(mX18);
        setLocalPxMargin(mX19);
        setLocalPxMargin(mX20);

        // mRootLayout only has its margins scaled here, not its size.
        setLocalPxSize(mMenuLayout);
        setLocalPxSize(mReturnLayout);
        setLocalPxSize(mStopLayout);
        setLocalPxSize(mSeniorLayout);

        setLocalPxSize(mContentLayout);
        setLocalPxSize(mShouBingImage);
        setLocalPxSize(mX1);
        setLocalPxSize(mX2);
        setLocalPxSize(mX3);
        setLocalPxSize(mX4);
        setLocalPxSize(mX5);
        setLocalPxSize(mX6);
        setLocalPxSize(mX7);
        setLocalPxSize(mX8);
        setLocalPxSize(mX9);
        setLocalPxSize(mX10);
        setLocalPxSize(mX11);
        setLocalPxSize(mX12);
        setLocalPxSize(mX13);
        setLocalPxSize(mX14);
        setLocalPxSize(mX15);
        setLocalPxSize(mX16);
        setLocalPxSize(mX17);
        setLocalPxSize(mX18);
        setLocalPxSize(mX19);
        setLocalPxSize(mX20);

        mReturn.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_48 * rateHeight);
        mStop.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_48 * rateHeight);
        msenior.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_48 * rateHeight);
        // Focus changes drive the caption highlight and which of the two panels is visible; see
        // onFocusChange.
        mReturnLayout.setOnFocusChangeListener(this);
        mStopLayout.setOnFocusChangeListener(this);
        mSeniorLayout.setOnFocusChangeListener(this);
        mReturnLayout.setOnClickListener(this);
        mStopLayout.setOnClickListener(this);
        mSeniorLayout.setOnClickListener(this);

        mReturnLayout.setOnKeyListener(this);
        mStopLayout.setOnKeyListener(this);
        mSeniorLayout.setOnKeyListener(this);
    }

    /**
     * Sets the three menu captions once at construction; nothing else in this class rewrites them.
     */
    private void initUiData(){
        mReturn.setText("");
        mStop.setText("");
        msenior.setText("");
    }

    /**
     * Help set for remote mode: slots 1, 5 to 12 and 16 to 19 are filled, leaving 2 to 4, 13 to 15
     * and 20 hidden.
     */
    private void setRemoterHelpData(){
        List<KeyPosition> datas = new ArrayList<>();
        datas.add(new KeyPosition(1,""));
        datas.add(new KeyPosition(5,"\ufffd\ufffd"));
        datas.add(new KeyPosition(6,"\ufffd\ufffd"));
        datas.add(new KeyPosition(7,"\ufffd\ufffd"));
        datas.add(new KeyPosition(8,"\ufffd\ufffd"));
        datas.add(new KeyPosition(9,"\ufffd\ufffd"));
        datas.add(new KeyPosition(10,"\ufffd\ufffd"));
        datas.add(new KeyPosition(11,"\ufffd\ufffd"));
        datas.add(new KeyPosition(12,"\ufffd\ufffd"));

        datas.add(new KeyPosition(18,""));
        datas.add(new KeyPosition(17,"\ufffd\ufffd\ufffd\ufffd"));
        datas.add(new KeyPosition(19,""));
        datas.add(new KeyPosition(16,""));

        setKeyPostionData(datas);
    }

    /**
     * Help set for a plain joystick: the remote set minus slots 16 and 19, so eleven slots are
     * shown.
     */
    private void setAndroidJoystickHelpData(){
        List<KeyPosition> datas = new ArrayList<>();
        datas.add(new KeyPosition(1,""));
        datas.add(new KeyPosition(5,"\ufffd\ufffd"));
        datas.add(new KeyPosition(6,"\ufffd\ufffd"));
        datas.add(new KeyPosition(7,"\ufffd\ufffd"));
        datas.add(new KeyPosition(8,"\ufffd\ufffd"));
        datas.add(new KeyPosition(9,"\ufffd\ufffd"));
        datas.add(new KeyPosition(10,"\ufffd\ufffd"));
        datas.add(new KeyPosition(11,"\ufffd\ufffd"));
        datas.add(new KeyPosition(12,"\ufffd\ufffd"));

        datas.add(new KeyPosition(18,""));
        datas.add(new KeyPosition(17,"\ufffd\ufffd\ufffd\ufffd"));

        setKeyPostionData(datas);
    }


    /**
     * Adds a slot only when the field has a non-empty value. optString with a default of "" turns
     * a missing key into an empty value, so both cases return false and leave the list unchanged;
     * callers use the result to pick fallbacks.
     */
    private boolean setRepackerHelpDataItem(List<KeyPosition> datas, int idx,
                          JSONObject json, String field){
        String fieldVal = json.optString(field, "");
        if(fieldVal.length() <= 0){
            return false;
        }
        datas.add(new KeyPosition(idx,fieldVal));
        return true;
    }



    /**
     * Builds the help set from per-game JSON held in Global.CURRENT_GAME_CONTROL_JSON, reading one
     * field per slot. Slot 1 is always added first with an empty label.
     */
    private void setRepackerGameHelpData(){
        List<KeyPosition> datas = new ArrayList<>();
        datas.add(new KeyPosition(1,""));
        // Only the JSONObject constructor can throw here, so on unparsable JSON the list holds
        // just slot 1 and is still applied below.
        try{
            JSONObject json = new JSONObject(Global.CURRENT_GAME_CONTROL_JSON);

            setRepackerHelpDataItem(datas, 2, json, "Back");
            setRepackerHelpDataItem(datas, 3, json, "");
            setRepackerHelpDataItem(datas, 4, json, "");
            // A single LStick field takes slot 5 and leaves 6 to 8 hidden; otherwise up to four
            // direction fields fill 5 to 8, for example LStickUp and LStickDown alone give slots 5
            // and 7.
            if(!setRepackerHelpDataItem(datas, 5, json, "LStick")){
                setRepackerHelpDataItem(datas, 5, json, "LStickUp");
                setRepackerHelpDataItem(datas, 6, json, "LStickLeft");
                setRepackerHelpDataItem(datas, 7, json, "LStickDown");
                setRepackerHelpDataItem(datas, 8, json, "LStickRight");
            }

            setRepackerHelpDataItem(datas, 9, json, "Left");
            setRepackerHelpDataItem(datas, 10, json, "");
            setRepackerHelpDataItem(datas, 11, json, "Down");
            setRepackerHelpDataItem(datas, 12, json, "Right");
            setRepackerHelpDataItem(datas, 13, json, "Start");
            setRepackerHelpDataItem(datas, 14, json, "");
            setRepackerHelpDataItem(datas, 15, json, "");
            setRepackerHelpDataItem(datas, 16, json, "");
            setRepackerHelpDataItem(datas, 17, json, "");
            setRepackerHelpDataItem(datas, 18, json, "");
            setRepackerHelpDataItem(datas, 19, json, "");
            setRepackerHelpDataItem(datas, 20, json, "RStick");
        }catch(JSONException e){
        }
        setKeyPostionData(datas);
    }

    /**
     * Fills every slot with its own number, slot 7 showing "7", which reveals all twenty positions
     * at once.
     */
    private void testData(){
        List<KeyPosition> datas = new ArrayList<>();
        for (int idx = 1; idx <= 20; idx++) {
            datas.add(new KeyPosition(idx,""+idx));
        }
        setKeyPostionData(datas);
    }

    /**
     * Applies entries in list order and ignores a null list; when two entries share an index, the
     * later text is the one left on the label.
     */
    public void setKeyPostionData(List<KeyPosition> datas) {
        if(datas == null){
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            KeyPosition keyPosition = datas.get(i);
            setKeyValue(keyPosition);
        }
    }

    /**
     * Places toView from sourceView's params once layout runs, because toView's height is only
     * known after measuring. It copies the right margin and sets the top to the source top minus
     * the label height, so the label sits just above the icon: top 400 and label height 30 give
     * 370. The listener is not removed and runs on every later layout pass.
     */
    private void setLocalPxMarginRightByViewUp(View sourceView,View toView) {
        ViewGroup.MarginLayoutParams toParams = (ViewGroup.MarginLayoutParams) toView.getLayoutParams();
        ViewGroup.MarginLayoutParams sourceParams = (ViewGroup.MarginLayoutParams) sourceView.getLayoutParams();
        // Views whose params are null get no placement at all.
        if (toParams != null && sourceParams != null) {
            ViewTreeObserver vto = toView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    toParams.rightMargin = sourceParams.rightMargin;
                    toParams.topMargin = sourceParams.topMargin - toView.getHeight();
                }
            });
        }
    }

    /**
     * Same as the Up variant but adds the icon's layout height, so the label's bottom meets the
     * icon's bottom: top 400, icon height 60 and label height 30 give 400 - 30 + 60 = 430.
     */
    private void setLocalPxMarginRightByViewDown(View sourceView,View toView) {
        ViewGroup.MarginLayoutParams toParams = (ViewGroup.MarginLayoutParams) toView.getLayoutParams();
        ViewGroup.MarginLayoutParams sourceParams = (ViewGroup.MarginLayoutParams) sourceView.getLayoutParams();
        if (toParams != null && sourceParams != null) {
            ViewTreeObserver vto = toView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    toParams.rightMargin = sourceParams.rightMargin;
                    toParams.topMargin = sourceParams.topMargin - toView.getHeight() + sourceParams.height;
                }
            });
        }
    }

    /**
     * Left-anchored form of the bottom-aligned placement: copies leftMargin and uses the same top
     * formula as the right-anchored Down variant.
     */
    private void setLocalPxMarginByViewDown(View sourceView,View toView) {
        ViewGroup.MarginLayoutParams toParams = (ViewGroup.MarginLayoutParams) toView.getLayoutParams();
        ViewGroup.MarginLayoutParams sourceParams = (ViewGroup.MarginLayoutParams) sourceView.getLayoutParams();
        if (toParams != null && sourceParams != null) {
            ViewTreeObserver vto = toView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    toParams.leftMargin = sourceParams.leftMargin;
                    toParams.topMargin = sourceParams.topMargin - toView.getHeight() + sourceParams.height;
                }
            });
        }
    }

    /**
     * Left-anchored form of the above-icon placement: the label top equals the icon top minus the
     * label height.
     */
    private void setLocalPxMarginByView(View sourceView,View toView) {
        ViewGroup.MarginLayoutParams toParams = (ViewGroup.MarginLayoutParams) toView.getLayoutParams();
        ViewGroup.MarginLayoutParams sourceParams = (ViewGroup.MarginLayoutParams) sourceView.getLayoutParams();
        if (toParams != null && sourceParams != null) {
            ViewTreeObserver vto = toView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    toParams.leftMargin = sourceParams.leftMargin;
                    toParams.topMargin = sourceParams.topMargin - toView.getHeight();
                }
            });
        }
    }

    /**
     * Multiplies the horizontal margins by rateWidth and the vertical ones by rateHeight,
     * truncating to int; a 100 px left margin at 0.667 becomes 66. A second call on the same view
     * scales the already scaled values.
     */
    private void setLocalPxMargin(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.leftMargin = (int) (layoutParams.leftMargin * rateWidth);
            layoutParams.topMargin = (int) (layoutParams.topMargin * rateHeight);
            layoutParams.rightMargin = (int) (layoutParams.rightMargin * rateWidth);
            layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * rateHeight);
        }
    }

    /**
     * Scales width always but height only when it is above 2, so MATCH_PARENT (-1) and
     * WRAP_CONTENT (-2) heights keep their meaning; a 540 px height at rateHeight 0.667 becomes
     * 360.
     */
    private void setLocalPxSize(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = (int) (layoutParams.width * rateWidth);
            if(layoutParams.height > 2) {
                layoutParams.height = (int) (layoutParams.height * rateHeight);
            }
        }
    }

    /**
     * On gaining focus it highlights the caption in yellow and shows the key panel for the return
     * and stop rows, or the settings panel for the settings row. On losing focus it only restores
     * white, so the visible panel stays until another row gains focus.
     */
    @Override
    public void onFocusChange(View view, boolean hasfocus) {
        if(hasfocus){
            switch (view.getId()){
                case com.evvidor.teamateservice.R.id.textViewQR1:
                    mReturn.setTextColor(Color.YELLOW);
                    mSeniorContentLayout.setVisibility(View.INVISIBLE);
                    mContentLayout.setVisibility(View.VISIBLE);
                    break;
                case com.evvidor.teamateservice.R.id.textViewQR2:
                    mStop.setTextColor(Color.YELLOW);
                    mSeniorContentLayout.setVisibility(View.INVISIBLE);
                    mContentLayout.setVisibility(View.VISIBLE);
                    break;
                case com.evvidor.teamateservice.R.id.textView4:
                    msenior.setTextColor(Color.YELLOW);
                    mContentLayout.setVisibility(View.INVISIBLE);
                    mSeniorContentLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }else{
            switch (view.getId()){
                case com.evvidor.teamateservice.R.id.textViewQR1:
                    mReturn.setTextColor(Color.WHITE);
                    break;
                case com.evvidor.teamateservice.R.id.textViewQR2:
                    mStop.setTextColor(Color.WHITE);
                    break;
                case com.evvidor.teamateservice.R.id.textView4:
                    msenior.setTextColor(Color.WHITE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the three menu rows and the four settings rows by id.
        switch (v.getId()){
            case com.evvidor.teamateservice.R.id.textViewQR1:
                // Return only asks the service to hide the menu.
                MainService.msInstance.postHideGlobalMenu();
                break;
            case com.evvidor.teamateservice.R.id.textViewQR2:
                // Stop logs the package. When one is set, it kills the package, reports
                // CMD_GAME_STOPPED to MainTimer and clears the name, so a second press only hides
                // the menu. The name is read for both calls before it is cleared.
                DebugInfoShow.msInstance.addScrollDebugInfo3("GMenu: KillGame: "
                        +Global.CURRENT_GAME_PACKAGE_NAME);
                if(Global.CURRENT_GAME_PACKAGE_NAME.length() > 0) {
                    MainService.msInstance.killPackage(Global.CURRENT_GAME_PACKAGE_NAME);
                    MainTimer.msInstance.appendCommand(MainTimer.CMD_GAME_STOPPED,
                            Global.CURRENT_GAME_PACKAGE_NAME);
                    Global.CURRENT_GAME_PACKAGE_NAME = "";
                }
                MainService.msInstance.postHideGlobalMenu();
                break;
            case R.id.start:
                // Toggles forced remote mode and its caption; the key panel follows only on the
                // next onDisplay, where the help set is chosen.
                Global.FORCE_REMOER_MODE = !Global.FORCE_REMOER_MODE;
                mOpModelSelectTitle.setText(Global.FORCE_REMOER_MODE ? "\ufffd\ufffd" : "\ufffd\ufffd");
                if(Global.FORCE_REMOER_MODE){
                    Toast toast = Toast.makeText(MainService.msInstance,
                            "",Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            case R.id.factory_two:
                // Flips the shared flag and updates the caption; this class never reads the flag
                // itself.
                Global.CLEAR_MEMORY_WHILE_GAME = !Global.CLEAR_MEMORY_WHILE_GAME;
                mOpClearSelectTitle.setText(Global.CLEAR_MEMORY_WHILE_GAME ? "\ufffd\ufffd" : "\ufffd\ufffd");
                break;
            case R.id.recommend_title:
                // Queues a memory clear on MainTimer; the bar reflects the result on a later timer
                // tick.
                MainTimer.msInstance.appendCommand(MainTimer.CMD_CLEAR_MEMORY, "");
                break;
            case R.id.desc_scroll:
                // Flips the shared flag directly on the DebugInfoShow instance and mirrors it in
                // the caption.
                DebugInfoShow.msInstance.showDebug = !DebugInfoShow.msInstance.showDebug;
                mDebugSelectTitle.setText(DebugInfoShow.msInstance.showDebug ? "\ufffd\ufffd" : "\ufffd\ufffd");
                break;
        }
    }

    /**
     * Pressing back on any registered row hides the menu. Returning false lets every key event
     * continue to default handling, so focus movement still works.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            MainService.msInstance.postHideGlobalMenu();
        }
        return false;
    }

    /**
     * Prepares the menu each time it is shown. Focus goes to the return row first, which through
     * onFocusChange shows the key panel. Forced remote mode overrides GLOBAL_MENU_HELP_TYPE;
     * reserved apps also get the remote set, repacker games get their JSON set and any other type
     * gets the joystick set.
     */
    public void onDisplay(){
        mReturnLayout.requestFocus();
        // Must come before the help set is applied, because setKeyValue only ever makes slots
        // visible.
        clearKeyValues();
        if(Global.FORCE_REMOER_MODE){
            setRemoterHelpData();
        }else{
            switch(Global.GLOBAL_MENU_HELP_TYPE){
                case Global.GLOBAL_MENU_HELP_TYPE__RESERVED_APP:
                    setRemoterHelpData();
                    break;
                case Global.GLOBAL_MENU_HELP_TYPE__REPACKER_GAME:
                    setRepackerGameHelpData();
                    break;
                default:
                    setAndroidJoystickHelpData();
                    break;
            }
        }

        mOpModelTitle.setText("");
        // Captions are refreshed from the current flags so they match changes made elsewhere since
        // the menu was last shown.
        mOpModelSelectTitle.setText(Global.FORCE_REMOER_MODE ? "\ufffd\ufffd" : "\ufffd\ufffd");
        mClearTitle.setText("");
        mOpClearTitle.setText("");
        mOpClearSelectTitle.setText(Global.CLEAR_MEMORY_WHILE_GAME ? "\ufffd\ufffd" : "\ufffd\ufffd");
        mOpClearActionTitle.setText("");
        mOpClearActionSelectTitle.setText("\ufffd\ufffd\ufffd\ufffd");
        mDebugTitle.setText("");
        mDebugSelectTitle.setText(DebugInfoShow.msInstance.showDebug ? "\ufffd\ufffd" : "\ufffd\ufffd");
        // The first memory sample comes after one second, then one each second on the timer's own
        // thread.
        mTimer.schedule(mTask, 1000, 1000);
    }



    /**
     * Tears down in a fixed order: cancelling the task and timer stops new posts, and removing
     * queued message 1 keeps handleMessage from touching the bitmap recycled next. It then
     * restores Global.TEA_MODE from TEA_MODE_PREV.
     */
    public void onDestroy(){
        mTask.cancel();
        mTimer.cancel();
        mHandler.removeMessages(1);
        releaseDrawItems();
        Global.TEA_MODE = Global.TEA_MODE_PREV;
    }
    /**
     * Paint, bitmap and base pixels are created lazily by initDrawItems on the first memory
     * message and reused on later ones.
     */
    Paint mPaint;

    Bitmap mBitmapDraw;

    int mUsedColor;
    /**
     * Both bar colors have alpha 50 of 255; this one is mostly green and marks the free share.
     */
    int mFreeColor = Color.argb(50,50,200,50);

    /**
     * Snapshot of the unmodified button image; each redraw restores the bitmap from it so the bars
     * drawn on earlier ticks do not pile up.
     */
    ByteBuffer mBasePixels;
    /**
     * Runs its body once per instance, guarded by mPaint being null. It decodes the button
     * drawable, copies its pixels into mBasePixels and keeps a mutable ARGB_8888 copy for drawing,
     * since a Canvas needs a mutable bitmap.
     */
    private void initDrawItems(){
        if(mPaint == null){
            Bitmap bitmapSrc = BitmapFactory.decodeResource(MainService.msInstance.getResources(),
                    com.evvidor.teamateservice.R.drawable.btn_acc_disable);

            mBasePixels = ByteBuffer.allocate(bitmapSrc.getByteCount());
            bitmapSrc.copyPixelsToBuffer(mBasePixels);

            mBitmapDraw = bitmapSrc.copy(Bitmap.Config.ARGB_8888,true);
            bitmapSrc.recycle();

            bitmapSrc = BitmapFactory.decodeResource(MainService.msInstance.getResources(),
                    R.drawable.block_reflect_nor);
            mUsedColor = bitmapSrc.getPixel(10, 10);
            // The final used color is translucent red at alpha 50 of 255.
            mUsedColor = Color.argb(50, 200, 50, 50);
            bitmapSrc.recycle();
            mPaint = new Paint();
            mPaint.setColor(mFreeColor);
        }
    }

    /**
     * Recycles only the drawing bitmap; the fields keep their references afterwards.
     */
    private void releaseDrawItems(){
        if(mBitmapDraw != null) {
            mBitmapDraw.recycle();
        }
    }

    /**
     * Built with no Looper argument, so it runs on the thread that constructed this view; message
     * 1 carries the available and total MiB from mTask.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    int width = mOpClearActionTitleLayout.getWidth();
                    int height = mOpClearActionTitleLayout.getHeight();
                    // A zero size means the row has not been laid out or is not showing; the
                    // sample is dropped and the next tick tries again.
                    if(width <=0) {
                        return;
                    }
                    if(height <=0) {
                        return;
                    }
                    // Index 0 is available MiB and index 1 is total MiB, as packed in mTask.
                    long[] memAvailTotal = (long[])msg.obj;
                    // The caption reads available/total, for example 1024/4096.
                    String strInfo = ""+memAvailTotal[0]+"/"+memAvailTotal[1]+"";
                    mOpClearActionTitle.setText(strInfo);
                    initDrawItems();
                    // The earlier copy left the buffer position at its end; without this rewind
                    // the copy would find no pixels to read.
                    mBasePixels.position(0);
                    mBitmapDraw.copyPixelsFromBuffer(mBasePixels);
                    width = mBitmapDraw.getWidth();
                    height = mBitmapDraw.getHeight();
                    Canvas can = new Canvas(mBitmapDraw);
                    Rect rect = new Rect(0,0,width,height);
                    // Free share of the width: 1024 of 4096 MiB on a 200 px bitmap gives right =
                    // 50, so 0 to 50 is drawn free and 50 to 200 used.
                    rect.right = (int)((float)memAvailTotal[0] / (float)memAvailTotal[1]*width);
                    mPaint.setColor(mFreeColor);
                    can.drawRect(rect,mPaint);
                    rect.left = rect.right;
                    rect.right = width;
                    mPaint.setColor(mUsedColor);
                    can.drawRect(rect,mPaint);
                    BitmapDrawable bgd = new BitmapDrawable(MainService.msInstance.getResources(),mBitmapDraw);
                    // Each tick wraps the same bitmap in a new drawable and sets it as the row
                    // background.
                    mOpClearActionTitleLayout.setBackground(bgd);
                    break;
            }

        }
    };
    /**
     * Runs on the Timer's thread, so it only samples memory and posts; all view changes wait for
     * mHandler.
     */
    private TimerTask mTask = new TimerTask() {
        @Override
        public void run() {
             ActivityManager activityManager = (ActivityManager) MainService.msInstance
                    .getSystemService(Context.ACTIVITY_SERVICE);
             ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
             activityManager.getMemoryInfo(info);
              // Shifting by 20 divides bytes by 1,048,576, giving whole MiB: 3,221,225,472 bytes
              // becomes 3072.
              long[] memAvailTotal = {info.availMem >> 20, info.totalMem >> 20};
             Message msg= mHandler.obtainMessage(1, memAvailTotal);
                  mHandler.sendMessage(msg);
           }
     };

    /**
     * Background thread that runs mTask; it is cancelled in onDestroy.
     */
    private Timer mTimer = new Timer();
}
