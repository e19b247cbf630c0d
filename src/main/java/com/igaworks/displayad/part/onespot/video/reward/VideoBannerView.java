/*
 * Builds in code a two-part vertical banner. The top strip is translucent black and holds an icon,
 * a title, a one-line description, a rating bar and a text field. Below it, a bar holds a centered
 * action button (icon plus text) and a small logo at the bottom right. Every size is a base-pixel
 * value multiplied by ScreenScale's factors, read once in the constructor, so updateScale must
 * have run first for them to differ from 1.0. The widgets are created empty and carry the id
 * constants, so callers can reach them with findViewById.
 */
package com.igaworks.displayad.part.onespot.video.reward;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class VideoBannerView extends LinearLayout {
    /** The ids buildLayout gives the end card's views. */
    public static final int ICON_ID = 1;
    public static final int TITLE_ID = 2;
    public static final int DESCRIPTION_ID = 3;
    public static final int RATING_ID = 4;
    public static final int DOWNLOADCOUNT_ID = 5;
    public static final int CTAVIEW_ID = 6;
    public static final int ACTIONICON_ID = 7;
    public static final int ACTIONTEXT_ID = 8;
    public static final int POWEREDBY_ID = 9;

    /**
     * These stay 1.0 unless ScreenScale was updated before this view was constructed.
     */
    private double scaleY = 1.0;
    private double scaleX = 1.0;

    private Context context;

    public VideoBannerView(Context context) {
        super(context);

        this.context = context;

        // 컨텐츠 크기 비율
        scaleX = ScreenScale.getScaleX();
        scaleY = ScreenScale.getScaleY();

        this.setOrientation(LinearLayout.VERTICAL);

        buildLayout();
    }

    /**
     * Builds the whole tree once. The setId values 1 to 9 match the constants above, so changing
     * one side requires changing the other.
     */
    private void buildLayout()
    {
        //Banner top Layout
        LinearLayout topLinearLayout = new LinearLayout(context);
        // The strip is 168*scaleY tall with 20 top padding and no bottom padding, so at scaleY 1.0
        // the 128-tall icon leaves 168 - 20 - 128 = 20 px below it.
        LinearLayout.LayoutParams topLinearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(168 * scaleY));
        topLinearLayout.setBackgroundColor(Color.parseColor("#a6000000"));
        topLinearLayout.setLayoutParams(topLinearParam);
        topLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The strip itself gets id 0, which no constant names.
        topLinearLayout.setId(0);
        topLinearLayout.setPadding((int)(20 * scaleX), (int)(20 * scaleY), (int)(20 * scaleX), 0);

        //Banner Icon Image
        ImageView iconImage = new ImageView(context);
        LinearLayout.LayoutParams iconImageParam = new LinearLayout.LayoutParams((int)(128 * scaleX), (int)(128*scaleY));
        iconImageParam.setMargins(0, 0, (int)(10*scaleX), 0);
        iconImage.setLayoutParams(iconImageParam);
        iconImage.setId(1);

        topLinearLayout.addView(iconImage);

        //Right Text Layout
        LinearLayout textLayout = new LinearLayout(context);
        // Width 0 with weight 1 lets the text column take whatever width remains after the icon
        // and its 10*scaleX margin.
        LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams(0, (int) (128 * scaleY),1);
        textLayout.setLayoutParams(textLayoutParam);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER_VERTICAL);

        //Title
        TextView infoTitle = new TextView(context);
        LinearLayout.LayoutParams infoTitleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoTitleParam.setMargins(0, 0, 0, (int)(5 * scaleY));
        infoTitle.setLayoutParams(infoTitleParam);
        infoTitle.setId(2);
        infoTitle.setSingleLine();
        // A text scale of 0.9 draws glyphs at 90% width, so more of the single-line title fits.
        infoTitle.setTextScaleX((float)0.9);
        textLayout.addView(infoTitle);

        //Description
        TextView infoDescription = new TextView(context);
        LinearLayout.LayoutParams infoDescriptionParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoDescriptionParam.setMargins(0, 0, 0, (int)(5 * scaleY));
        infoDescription.setLayoutParams(infoDescriptionParam);
        infoDescription.setId(3);
        infoDescription.setTextScaleX((float)0.9);
        infoDescription.setSingleLine();
        textLayout.addView(infoDescription);

        //Bottom Layout
        LinearLayout bottomLayout = new LinearLayout(context);
        LinearLayout.LayoutParams bottomLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomLayout.setLayoutParams(bottomLayoutParam);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setGravity(Gravity.CENTER_VERTICAL);

        RatingBar rating = new RatingBar(context);
        FrameLayout.LayoutParams ratingParam = new FrameLayout.LayoutParams((int) (165* scaleX), (int) (33 * scaleY));
        rating.setLayoutParams(ratingParam);
        rating.setId(4);

        bottomLayout.addView(rating);

        TextView priceText = new TextView(context);
        // Carries DOWNLOADCOUNT_ID; it is 36*scaleY tall and sits 16*scaleX to the right of the
        // rating bar.
        LinearLayout.LayoutParams priceParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (36 * scaleY));
        priceParam.setMargins((int) (16 * scaleX), 0, 0, 0);
        priceText.setLayoutParams(priceParam);
        priceText.setId(5);
        priceText.setSingleLine();
        bottomLayout.addView(priceText);

        textLayout.addView(bottomLayout);

        topLinearLayout.addView(textLayout);

        this.addView(topLinearLayout);

        //Bottom Banner Layout

        RelativeLayout relativeLayout = new RelativeLayout(context);
        // The bar is 97*scaleY tall and uses the same translucent black as the top strip, so the
        // two read as one panel.
        LinearLayout.LayoutParams relativeLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(97 * scaleY));
        relativeLayout.setLayoutParams(relativeLayoutParam);
        relativeLayout.setBackgroundColor(Color.parseColor("#a6000000"));

        //Inner btn Layout
        LinearLayout btnLayout = new LinearLayout(context);
        // The 262 by 64 button group is centered only horizontally, so it sits at the top of the
        // 97-tall bar.
        RelativeLayout.LayoutParams btnLayoutParam = new RelativeLayout.LayoutParams((int)(262*scaleX), (int)(64*scaleY));
        btnLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnLayout.setLayoutParams(btnLayoutParam);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLayout.setGravity(Gravity.CENTER);
        btnLayout.setId(6);

        ImageView btnImage = new ImageView(context);
        LinearLayout.LayoutParams btnImageParam = new LinearLayout.LayoutParams((int)(44*scaleX), (int)(44*scaleY) );
        btnImage.setLayoutParams(btnImageParam);
        btnImage.setId(7);

        TextView btnText = new TextView(context);
        LinearLayout.LayoutParams btnTextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (64*scaleY));
        btnTextParam.setMargins((int) (8 * scaleX), 0, 0, 0);
        btnText.setGravity(Gravity.CENTER);
        btnText.setLayoutParams(btnTextParam);
        btnText.setSingleLine();
        btnText.setId(8);

        btnLayout.addView(btnImage);
        btnLayout.addView(btnText);

        ImageView separatorLogo = new ImageView(context);
        RelativeLayout.LayoutParams separatorLogoParam = new RelativeLayout.LayoutParams((int)(127 * scaleX), (int) (44 * scaleY));
        separatorLogoParam.setMargins(0, 0,(int) (15 * scaleX), (int) (10 * scaleY));
        // The logo is anchored to the bar's bottom-right corner, inset 15*scaleX from the right
        // and 10*scaleY from the bottom. At scaleY 1.0 its 44-tall box spans from 43 to 87 in the
        // 97-tall bar.
        separatorLogoParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        separatorLogoParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        separatorLogo.setLayoutParams(separatorLogoParam);
        separatorLogo.setId(9);

        relativeLayout.addView(btnLayout);
        relativeLayout.addView(separatorLogo);

        this.addView(relativeLayout);

    }

}
