/*
 * Builds an agreement prompt entirely in code: a bold title, an HTML body in a scrolling area with
 * clickable links, and agree/disagree buttons that pass taps to listeners stored on the Builder.
 * The Builder collects title, message and listeners through chained setters, then create()
 * assembles the views, shows the dialog and only afterwards sizes its window from the screen
 * metrics and orientation. The last dialog created is kept in the Builder, and refresh() uses it
 * to dismiss that dialog and build a new one.
 */
package com.taltevel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 提示框
 */
public class AgreementDialog extends Dialog {

    public AgreementDialog(Context context) {
        super(context);
    }

    public AgreementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String content;

        private DialogInterface.OnClickListener confirmClickListener;
        private DialogInterface.OnClickListener cancelClickListener;
        /**
         * Holds the most recently created dialog; the button callbacks and refresh() both read
         * this field.
         */
        AgreementDialog dialog;

        public Builder(Context context) {
            this.context = context;

        }

        public Builder setMessage(String message) {
            this.content = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.confirmClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.cancelClickListener = listener;
            return this;
        }



        /**
         * Re-reads the current title, message and listeners, so a setter call followed by
         * refresh() replaces the visible dialog with an updated copy; create() shows the new one
         * itself.
         */
        public void refresh() {
            if (dialog != null) {
                dialog.dismiss();
            }
            create();
        }

        /**
         * The setters must be applied before this call, because the views read the fields only
         * here; the context must be an Activity because of the cast used for the screen metrics.
         */
        public AgreementDialog create() {
            dialog = new AgreementDialog(context);
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(30, 30, 30, 30);
            linearLayout.setBackgroundColor(Color.TRANSPARENT);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            // The rounded white panel (radius 40, no stroke) is the only visible background,
            // because the window background is made transparent after show().
            linearLayout.setBackground(createRectangleDrawable(Color.parseColor("#ffffff"), Color.parseColor("#F5F5F5"), 0, 40));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            //加标题
            TextView titleTv = new TextView(context);
            titleTv.setText(title);
            titleTv.setTextSize(16);
            titleTv.setMaxLines(10);//最大显示行
            titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//字体样式粗体
            titleTv.setTextColor(Color.BLUE);
            titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            titleTv.setHeight(60);
            titleTv.setMaxLines(10);
            titleTv.setGravity(Gravity.CENTER);
            layoutParams.setMargins(0, 10, 0, 30);
            titleTv.setLayoutParams(layoutParams);
            linearLayout.addView(titleTv);

            //加内容
            LinearLayout.LayoutParams contentlayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // With height MATCH_PARENT and weight 1, the scroll view takes the vertical space the
            // title and the button row leave, so long text scrolls instead of pushing the buttons
            // off the panel.
            contentlayoutParams.weight = 1;

            ScrollView scrollView = new ScrollView(context);
            scrollView.setScrollbarFadingEnabled(false);
            scrollView.setLayoutParams(contentlayoutParams);

            TextView contentTv = new TextView(context);
            // The message is parsed as HTML; the link movement method set below makes its anchors
            // tappable inside the scroll view.
            Spanned htmlSpanned=Html.fromHtml(content);
            contentTv.setText(htmlSpanned);
            contentTv.setLineSpacing(1,1.2f);
            contentTv.setTextSize(14);
            contentTv.setTextColor(Color.BLACK);
            contentTv.setMovementMethod(LinkMovementMethod.getInstance());
            scrollView.addView(contentTv);
            linearLayout.addView(scrollView);

            //加按钮
            LinearLayout btnLayout = new LinearLayout(context);
            btnLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams btnLayoutparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            btnLayout.setLayoutParams(btnLayoutparams);

            LinearLayout.LayoutParams confirmBtnlayout = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            Button okBtn = new Button(context);
            okBtn.setText("同意");
            okBtn.setTextColor(Color.WHITE);
            okBtn.setTextSize(12);
            okBtn.setBackground(AgreementDialog.Builder.createRectangleDrawable(Color.parseColor("#0e97db"), Color.parseColor("#00BFFF"),1,80));
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap only passes this dialog to the positive listener; the dialog stays
                    // open unless that listener dismisses it.
                    confirmClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });

            // Each button asks for width 400 with weight 1 in a horizontal row, so the two buttons
            // split the row's leftover space equally.
            confirmBtnlayout.width=400;
            confirmBtnlayout.height=120;
            confirmBtnlayout.weight=1;
            confirmBtnlayout.setMargins(10,20,10,20);
            okBtn.setLayoutParams(confirmBtnlayout);
            btnLayout.addView(okBtn);

            //不同意按钮

            Button cancelBtn = new Button(context);
            cancelBtn.setText("不同意");
            cancelBtn.setTextColor(Color.BLACK);
            cancelBtn.setTextSize(12);
            cancelBtn.setBackground(AgreementDialog.Builder.createRectangleDrawable(Color.parseColor("#dfe0e5"), Color.parseColor("#B0C4DE"), 1, 80));
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with the agree button, the dialog stays open unless the negative listener
                    // dismisses it.
                    cancelClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });

            // The cancel button reuses the same LayoutParams object as the agree button, so these
            // lines repeat values already set, and any change here also affects the agree button.
            confirmBtnlayout.width=400;
            confirmBtnlayout.height=120;
            confirmBtnlayout.weight=1;
            confirmBtnlayout.setMargins(10,20,10,20);
            cancelBtn.setLayoutParams(confirmBtnlayout);
            btnLayout.addView(cancelBtn);
            linearLayout.addView(btnLayout);
            //关闭设置
            dialog.setContentView(linearLayout);
            // Outside taps and the back key cannot close the dialog, so one of the two listeners
            // has to dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();

            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            // The size is applied after show(). Example: portrait 1080x1920 gives a 720x960
            // window; landscape 1920x1080 gives 1060x980.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.width = screenWidth * 2 / 3;
                params.height = screenHeight / 2;
            } else {
                params.width = screenWidth / 2 + 100;
                params.height = screenHeight - 100;
            }

            dialogWindow.setAttributes(params);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

            return dialog;
        }

        /**
         * @param strokeWidth 边框宽度
         * @param cornerRadius 圆角半径
         */
        public static GradientDrawable createRectangleDrawable(int colorFill, int colorBorder, int strokeWidth, float cornerRadius) {
            // Any exception while styling yields a plain GradientDrawable with no fill or border
            // instead of reaching the caller.
            try {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setColor(colorFill);
                drawable.setStroke(strokeWidth, colorBorder);
                drawable.setCornerRadius(cornerRadius);
                return drawable;
            } catch (Exception e) {
                return new GradientDrawable();
            }
        }

    }
}
