/*
 * Builds dialogs entirely in code. PopupDialog is a centered popup with a title bar, a scrollable
 * message and a row of buttons, and LoadingDialog is a dimmed dialog holding only a spinner. Every
 * size is a base-pixel value multiplied by ScreenScale's static factors, which stay 1.0 until
 * ScreenScale.updateScale has run. PopupDialog's constructors only store text and listeners and
 * set the dim. onCreate then builds the drawables first and the view tree second, because the
 * layout reads the scale fields and drawables that initDrawables fills. getDialogTheme picks the
 * window theme to pass to either constructor.
 */
package com.igaworks.displayad.part.onespot.video.reward;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Dialog helpers: theme selection, a loading spinner and a popup with up to three buttons.
 */
public class DialogUtils {

    /**
     * Returns the translucent no-title theme, or its fullscreen variant when the Activity's window
     * has FLAG_FULLSCREEN (value 1024) set, so the dialog matches the host's status-bar state. A
     * context that is not an Activity fails the cast and lands in the empty catch, which leaves
     * the non-fullscreen theme.
     */
    public static int getDialogTheme(Context context) {
        int currTheme = android.R.style.Theme_Translucent_NoTitleBar;
        try {
            Activity act = (Activity) context;
            if ((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 1024)
                currTheme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
        } catch (Exception e) { }
        return currTheme;
    }


    public static class PopupDialog extends Dialog{
    	private View.OnClickListener firstListener;
    	private View.OnClickListener secondListener;
    	private View.OnClickListener thirdListener;
    	private boolean twoButtons;
        private String title;
        private String message;
        private String firstLabel;
        private String secondLabel;
        private String thirdLabel;
        /**
         * Set to 2 or 1 by whichever constructor is used; buildContent decides button widths and
         * which buttons to add from this value.
         */
        private int buttonCount;

    	private Context context;

        private GradientDrawable titleBackground;
        private GradientDrawable footerBackground;
        private GradientDrawable buttonNormal;
        private GradientDrawable buttonPressed;
        private GradientDrawable neutralNormal;
        private GradientDrawable neutralPressed;
        private StateListDrawable firstButtonState;
        private StateListDrawable secondButtonState;
        private StateListDrawable thirdButtonState;

        private ResourceLoader loader;

        /**
         * Copied from ScreenScale in initDrawables and 0.0 before that, so buildContent must run
         * after initDrawables or every scaled size would be zero.
         */
        private double scaleX;
        private double scaleY;

        private int titleColor;
        private int borderColor;
        private int pressedColor;
        /**
         * Hex forms of the border and pressed colors, parsed again for each button's 1-pixel
         * stroke.
         */
        private String borderHex;
        private String pressedHex;
        /**
         * When non-null, the bracketed part of the message becomes a link that calls this
         * listener.
         */
        private View.OnClickListener listener = null;
        /*
         * 드로어블 및 컬러 설정
         */
        private void initDrawables() {
            loader = ResourceLoader.getInstance(context);
            loader.load();

            // A custom accent replaces all three colors with that one value; otherwise fixed
            // greens are used. Integer.toHexString on an ARGB int gives a string such as ff112233,
            // which Color.parseColor reads back as #AARRGGBB.
            if(Theme.colors.accent != Theme.colors.defaultAccent) {
                titleColor = Theme.colors.accent;
                borderColor = Theme.colors.accent;
                pressedColor = Theme.colors.accent;

                borderHex = "#" + Integer.toHexString(Theme.colors.accent);
                pressedHex = "#" + Integer.toHexString(Theme.colors.accent);

            } else {
                titleColor = Color.parseColor("#59c079");
                borderColor = Color.parseColor("#00a681");
                pressedColor = Color.parseColor("#008d6e");

                borderHex = "#00a681";
                pressedHex = "#008d6e";
            }

            // The factors come from ScreenScale's static state, so dialogs built after the same
            // updateScale call share them.
            scaleX = ScreenScale.getScaleX();
            scaleY = ScreenScale.getScaleY();

            // The corner radius scales with width, so 12 base pixels at scaleX 1.5 gives 18. Each
            // radii array holds x/y pairs for top-left, top-right, bottom-right and bottom-left.
            // The title rounds only its top corners and the footer only its bottom ones, so the
            // stacked pieces read as one rounded card.
            int rad = (int) (12 * scaleX);

            titleBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{ titleColor, titleColor });
            titleBackground.setShape(GradientDrawable.RECTANGLE);
            titleBackground.setCornerRadii(new float[] { rad, rad, rad, rad, 0, 0, 0, 0 });
            titleBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

            footerBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{ 0xffffffff, 0xffffffff });
            footerBackground.setShape(GradientDrawable.RECTANGLE);
            footerBackground.setCornerRadii(new float[] { 0, 0, 0, 0, rad, rad, rad, rad });
            footerBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

            // Both gradient colors are equal, so each drawable is a flat fill; the stroke uses the
            // same color as the fill.
            buttonNormal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{ borderColor, borderColor });
            buttonNormal.setShape(GradientDrawable.RECTANGLE);
            buttonNormal.setCornerRadii(new float[] { rad, rad, rad, rad, rad, rad, rad, rad });
            buttonNormal.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            buttonNormal.setStroke(1, Color.parseColor(borderHex));

            buttonPressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{ pressedColor, pressedColor });
            buttonPressed.setShape(GradientDrawable.RECTANGLE);
            buttonPressed.setCornerRadii(new float[] { rad, rad, rad, rad, rad, rad, rad, rad });
            buttonPressed.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            buttonPressed.setStroke(1, Color.parseColor(pressedHex));

            neutralNormal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0xff646669, 0xff646669});
            neutralNormal.setShape(GradientDrawable.RECTANGLE);
            neutralNormal.setCornerRadii(new float[] { rad, rad, rad, rad, rad, rad, rad, rad });
            neutralNormal.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            neutralNormal.setStroke(1, Color.parseColor("#646669"));

            neutralPressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{ 0xff555759, 0xff555759 });
            neutralPressed.setShape(GradientDrawable.RECTANGLE);
            neutralPressed.setCornerRadii(new float[] { rad, rad, rad, rad, rad, rad, rad, rad });
            neutralPressed.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            neutralPressed.setStroke(1, Color.parseColor("#555759"));

            // The pressed entry must be added before WILD_CARD, because a StateListDrawable uses
            // the first entry that matches and the wildcard matches every state. The first button
            // gets the grey neutral pair and the others get the accent pair.
            firstButtonState = new StateListDrawable();
            firstButtonState.addState(new int[] { android.R.attr.state_pressed }, neutralPressed);
            firstButtonState.addState(StateSet.WILD_CARD, neutralNormal);

            secondButtonState = new StateListDrawable();
            secondButtonState.addState(new int[] { android.R.attr.state_pressed }, buttonPressed);
            secondButtonState.addState(StateSet.WILD_CARD, buttonNormal);

            thirdButtonState = new StateListDrawable();
            thirdButtonState.addState(new int[] { android.R.attr.state_pressed }, buttonPressed);
            thirdButtonState.addState(StateSet.WILD_CARD, buttonNormal);
        }
                
        /**
         * Applies text, size, width cap, color, typeface, line mode, ellipsis and optional fake
         * bold in one call. Size is a base-pixel value scaled by scaleY and set in raw pixels, so
         * 40 at scaleY 1.5 becomes 60 px. A width of 0 leaves the max width unset, and a null
         * typeface falls back to Typeface.DEFAULT with the given style.
         */
        private void styleText(TextView view, String text, int size, int width, int color, Typeface tf, int style, boolean single, TextUtils.TruncateAt ellipsize, boolean bold) {
            view.setText(text);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (size * scaleY));

            if(width != 0)
                view.setMaxWidth(width);

            view.setTextColor(color);

            if(tf == null)
                view.setTypeface(Typeface.DEFAULT, style);
            else
                view.setTypeface(tf, style);

            view.setSingleLine(single);
            view.setEllipsize(ellipsize);

            // The flag is ORed in so the view's other paint flags are kept.
            if(bold)
                view.setPaintFlags(view.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        }



        /**
         * Two-button form. It only stores its arguments and sets the dim; views are built later in
         * onCreate, so nothing here depends on ScreenScale yet.
         */
        public PopupDialog(Context context, int theme, String title, String message, float dimAmount, String firstButtonLabel, View.OnClickListener firstListener, String secondButtonLabel, View.OnClickListener secondListener, boolean twoButtons, View.OnClickListener listener ) {
            super(context, theme);

    		// FLAG_DIM_BEHIND makes dimAmount, from 0 for none to 1 for black,
    		// darken what lies behind the dialog.
    		WindowManager.LayoutParams params = new WindowManager.LayoutParams();  
    		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;  
    		params.dimAmount = dimAmount;  
    		getWindow().setAttributes(params);
            this.context = context;

            this.firstListener = firstListener;
            this.secondListener = secondListener;
            this.twoButtons = twoButtons;
            this.title = title;
            this.message = message;
            this.firstLabel = firstButtonLabel;
            this.secondLabel = secondButtonLabel;
            this.buttonCount = 2;        
            this.listener = listener;
        }

        /**
         * One-button form. secondLabel and secondListener stay null, and buttonCount 1 makes
         * buildContent add only the first button.
         */
        public PopupDialog(Context context, int theme, String title, String message, float dimAmount, String firstButtonLabel, View.OnClickListener firstListener, boolean twoButtons, View.OnClickListener listener ) {
            super(context, theme);

    		WindowManager.LayoutParams params = new WindowManager.LayoutParams();  
    		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;  
    		params.dimAmount = dimAmount;  
    		getWindow().setAttributes(params);		

            this.context = context;

            this.firstListener = firstListener;
            this.twoButtons = twoButtons;
            this.title = title;
            this.message = message;
            this.firstLabel = firstButtonLabel;
            this.buttonCount = 1;
            this.listener = listener;
        }        

        /**
         * Builds a vertical card 658*scaleX wide holding a 640-wide title bar, the message in a
         * ScrollView, and a footer of buttons. At scaleX 1.0 the centered 640-wide children leave
         * 9 px on each side.
         */
        private View buildContent() {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
        	layout.setLayoutParams(new LayoutParams((int) (658 * scaleX), LayoutParams.WRAP_CONTENT));
        	layout.setGravity(Gravity.CENTER);

            TextView titleView = new TextView(context);
            LayoutParams params = new LinearLayout.LayoutParams((int) (640 * scaleX), (int) (90 * scaleY));
        	titleView.setLayoutParams(params);
        	titleView.setBackgroundDrawable(titleBackground);
        	titleView.setGravity(Gravity.CENTER);
        	styleText(titleView, title, 40, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
        	layout.addView(titleView);

            // 메시지 창
        	final ScrollView scrollView = new ScrollView(context);
        	scrollView.setBackgroundColor(Color.parseColor("#ffffff"));
        	scrollView.setLayoutParams(new LayoutParams((int) (640 * scaleX), LayoutParams.WRAP_CONTENT));

        	// A final alias, so the posted Runnable below can read the message view.
        	final TextView messageRef;
        	TextView messageView = new TextView(context);
        	messageRef = messageView;
        	messageView.setLayoutParams(new LayoutParams((int) (640 * scaleX), LayoutParams.WRAP_CONTENT));
    		messageView.setPadding((int) (24 * scaleX), (int) (30 * scaleY), (int) (24 * scaleX), (int) (6 * scaleY));
    		messageView.setBackgroundColor(Color.parseColor("#ffffff"));
    		
    		// With a listener, the text is styled as usual and then replaced by a Spannable
    		// carrying a ClickableSpan. LinkMovementMethod is what lets taps on the span reach
    		// onClick.
    		if(listener!=null){
    			styleText(messageView, message, 30, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, false, null, false);
    			// the text between the first "[" and the last "]" becomes clickable
    			Spannable mainText = new SpannableString(message);
    			// For "See [terms] here" the span runs from index 5 to 10 and covers "terms"; the
    			// brackets themselves stay plain.
    			mainText.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {

						listener.onClick(widget);
					}
    			}, mainText.toString().indexOf("[")+1, mainText.toString().lastIndexOf("]"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		    		
		        messageView.setText(mainText, TextView.BufferType.SPANNABLE);
		        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    		}else{
    			styleText(messageView, message, 30, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, false, null, false);
    		}
        	
        	scrollView.addView(messageView);

        	// Posted so it runs after the first layout pass, when getHeight returns the measured
        	// height instead of 0. A message at least 320*scaleY tall (320 px at scaleY 1.0) caps
        	// the ScrollView at that height so the rest scrolls. Shorter messages keep
        	// WRAP_CONTENT.
        	scrollView.post(new Runnable() {
                @Override
                public void run() {
                    if(messageRef != null) {
                        if(messageRef.getHeight() >= (int) (320 * scaleY)) {
                        	scrollView.setLayoutParams(new LayoutParams((int) (640 * scaleX), (int) (320 * scaleY)));
                        }
                    }
                }
            });

        	layout.addView(scrollView);

            // 버튼 정보
            LinearLayout buttonLayout = new LinearLayout(context);
            LayoutParams btnLayoutParams = new LinearLayout.LayoutParams((int) (640 * scaleX), LayoutParams.WRAP_CONTENT);
            buttonLayout.setPadding(0, (int) (24 * scaleY), 0, (int) (24 * scaleY));
            buttonLayout.setLayoutParams(btnLayoutParams);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonLayout.setBackgroundDrawable(footerBackground);
            buttonLayout.setGravity(Gravity.CENTER);

            // 왼쪽 버튼 영역
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            // A lone button gets a fixed half of the 640 width (320 px at scaleX 1.0) and is
            // centered. With more buttons, width 0 and weight 1 make them split the row equally.
            if(buttonCount == 1){
		        params = new LinearLayout.LayoutParams((int) (640 * scaleX) /2, (int) (80 * scaleY));
            }else{
		        params = new LinearLayout.LayoutParams(0, (int) (80 * scaleY), 1);
            }
           params.gravity = Gravity.CENTER;
            // Only the first button has a left margin, and every button has a right one. With two
            // buttons the row reads margin, button, margin, button, margin, each gap 20*scaleX.
            params.rightMargin = (int) (20 * scaleX);
            params.leftMargin = (int) (20 * scaleX);
            button.setLayoutParams(params);
            styleText(button, firstLabel, 34, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
            button.setBackgroundDrawable(firstButtonState);
        	button.setOnClickListener(firstListener);

            // 오른쪽 버튼 영역
            TextView secondButton = new TextView(context);
            secondButton.setGravity(Gravity.CENTER);
            params = new LayoutParams(0, (int) (80 * scaleY), 1);
            params.gravity = Gravity.CENTER;
            params.rightMargin = (int) (20 * scaleX);
            secondButton.setLayoutParams(params);
            styleText(secondButton, secondLabel, 34, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
            secondButton.setBackgroundDrawable(secondButtonState);
            secondButton.setOnClickListener(secondListener);

            // 쓰리 버튼 영역
            TextView thirdButton = new TextView(context);
            thirdButton.setGravity(Gravity.CENTER);
            params = new LayoutParams(0, (int) (80 * scaleY), 1);
            params.gravity = Gravity.CENTER;
            params.rightMargin = (int) (20 * scaleX);
            thirdButton.setLayoutParams(params);
            styleText(thirdButton, thirdLabel, 34, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
            thirdButton.setBackgroundDrawable(thirdButtonState);
            thirdButton.setOnClickListener(thirdListener);

            // Row order is the first button, then the third if present, then the second, so with
            // more than one button the second (accent) one sits rightmost.
            if(buttonCount == 1){
            	buttonLayout.addView(button);
            }else{
            	if(buttonCount == 2){
            		buttonLayout.addView(button);
            	}else{
            		buttonLayout.addView(button);
            		buttonLayout.addView(thirdButton);
            	}
            	buttonLayout.addView(secondButton);
            }
            layout.addView(buttonLayout);
            return layout;
        }
        
        /**
         * initDrawables must come first, because buildContent reads the scale fields and the
         * drawables it creates.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initDrawables();
            setContentView(buildContent());


        }
    }

    /**
     * A dimmed dialog holding only a large indeterminate spinner, with no text or buttons.
     */
    public static class LoadingDialog extends Dialog {
    	private Context context;
    	private double scaleX;
    	private double scaleY;
    	private int tintColor = 0;

		/**
		 * Dims the content behind to 0.4 and leaves tintColor at 0, the value that selects white.
		 */
		public LoadingDialog(Context context, int theme) {
			super(context, theme);
    		WindowManager.LayoutParams params = new WindowManager.LayoutParams();  
    		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;  
    		params.dimAmount = 0.4f;  
    		getWindow().setAttributes(params);

    		this.context = context;
    		this.tintColor = 0;
    	}
		
		/**
		 * Scale factors are read here, at onCreate time, not in the constructor. The spinner is
		 * 100*scaleX on both sides, so it stays square whatever scaleY is.
		 */
		private View buildSpinner() {
            scaleX = ScreenScale.getScaleX();
            scaleY = ScreenScale.getScaleY();

            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new LayoutParams((int) (658 * scaleX), LayoutParams.WRAP_CONTENT));
            layout.setPadding(0, (int) (20 * scaleY), 0, (int) (20 * scaleY));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);

            ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
            LayoutParams params = new LinearLayout.LayoutParams((int) (100* scaleX), (int) (100 * scaleX));
            progressBar.setLayoutParams(params);

            // MULTIPLY tints the spinner's indeterminate drawable; a tintColor of 0 means no
            // custom color and picks white.
            if(tintColor!=0)
                progressBar.getIndeterminateDrawable().setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
            else
                progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);


            layout.addView(progressBar);

            return layout;
        }
		
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(buildSpinner());

        }
	}
}
