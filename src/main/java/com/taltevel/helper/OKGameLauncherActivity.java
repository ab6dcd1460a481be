/*
 * Runs the launch flow of the app: a privacy consent dialog, then a splash image, then a runtime
 * permission check, and finally hands off to the game's main activity named in string resources.
 * onCreate checks the stored consent flag and either calls next() at once or shows the agreement
 * dialog. The agreement, tip and privacy-text dialogs reopen one another until the user agrees or
 * quits. next() either forwards straight to the game activity or shows the splash for two seconds,
 * then runs switch2View or switchCMCCView, then checkAndRequestPermission, then startActivity().
 * The shared preferences "userAgreement" and "userPermission" hold "1" once the matching step is
 * passed, so later launches skip it.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevel.dialog.AgreementDialog;
import com.taltevel.helper.utils.Define;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.SplashView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class OKGameLauncherActivity extends Activity
{
    /**
     * Target intent and class name for the final hand-off. They are filled by switch2View or
     * switchCMCCView and read by startActivity(); the null and empty checks on the permission
     * paths keep startActivity() from running before both are set.
     */
    private Intent localIntent;
    private String activityName;
    DialogInterface dialog;
    /**
     * Activity-private preferences holding the "userAgreement" and "userPermission" flags; each is
     * either "1" or absent.
     */
    SharedPreferences sp;
    private AlertDialog.Builder mVerBuilder;
    private AgreementDialog.Builder builder;
    private SharedPreferences spf;
    String textContext= "";
    String result = "";
    String agreedUser = "";//是否点击了同意
    String uriData = "";
    String agreedPermision = "";

    Dialog dialog_yinsi;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getPreferences(Context.MODE_PRIVATE);
        if(sp.getString("userAgreement","")!=null){
            agreedUser = sp.getString("userAgreement","");
        }
        // Only the exact value "1" counts as agreed; a missing key reads as "" and leads to the
        // consent dialog.
        if (agreedUser!= null&&agreedUser.equals("1")){
            Logger.e("agree permissions !");
            next();
        }else {
            getAgreementDialog(this);
        }
        //Properties类表示了一个持久的属性集.可保存在流中或从流中加载 属性列表中每个键及其对应值都是一个字符串。
        Properties properties = new Properties();
        try (InputStream in = this.getAssets().open("ok_config.cfg")) {
            properties.load(in);
            result = properties.getProperty("permissions");
            textContext = properties.getProperty("textTitles");
        } catch (IOException e) {
            Logger.e("not find ok_config.cfg file or permissions param!");
            e.printStackTrace();
        }
    }

    private void next(){
        Intent intent = getIntent();
        Logger.d("OKGameLauncherActivity intent=" + intent);
        Logger.d("intent.getFlags=" + intent.getFlags() + "   intent.getExtras=" + intent.getExtras());

        Uri uri = intent.getData();
        if (uri != null) {
            Logger.i("intent_uri_",uri.toString());
            uriData = uri.toString();
        }
        Bundle extras = intent.getExtras();

        // The flags must equal NEW_TASK|SINGLE_TOP exactly, so an intent that carries any extra
        // flag, or no extras, takes the splash path instead.
        if((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP) == intent.getFlags() && extras != null){
            // 启动标志为 NEW_TASK | SINGLE_TOP 且带有附加数据时,直接转到配置的游戏主Activity
            if(getResId(Define.gameMainName) != 0){
                String gameMainName = getString(getResId(Define.gameMainName));
                if(!TextUtils.isEmpty(gameMainName)){
                    intent.setClassName(this, gameMainName);
                    // setFlags replaces every flag the incoming intent carried, so the game
                    // activity is brought forward rather than started as a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    Logger.d("startActivity: " + gameMainName);
                }else{
                    Logger.e("Please configured GameMainActivity tag in the config.xml !");
                }
            }else{
                Logger.e("Need GameMainActivity tag in the config.xml template !");
            }
            // Runs after all three outcomes, so this launcher never stays on screen in the
            // forwarding case.
            finish();

        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            SplashView splashView = new SplashView(this);
            // loadSplasView returns a screen-orientation constant, or the sentinel -1000 when the
            // splash image asset cannot be opened; in that case the hand-off runs at once with no
            // splash.
            int ret = loadSplasView(this, splashView);
            if(ret == -1000){
                // A zero id for cmccEnterName selects the normal game entry; any defined resource
                // selects the switchCMCCView entry instead.
                if(getResId(Define.cmccEnterName) == 0){
                    this.switch2View();
                }else{
                    this.switchCMCCView();
                }
            }else{
                // ret is landscape or portrait, taken from the image's shape.
                setRequestedOrientation(ret);
                setContentView(splashView);
                // The splash stays up for 2000 ms before the same entry choice as above runs on
                // the main thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(getResId(Define.cmccEnterName) == 0){
                            OKGameLauncherActivity.this.switch2View();
                        }else{
                            OKGameLauncherActivity.this.switchCMCCView();
                        }
                    }
                }, 2000L);
            }
        }
    }

    private void switch2View(){
        // The game activity's class name comes from a string resource whose name is built from the
        // bytes in Define.gameClassName.
        this.activityName = getString(getResources().getIdentifier(new String(Define.gameClassName), "string", getPackageName()));
        Intent localIntent1 = getIntent();
        String datastring = localIntent1.getDataString();
        // Only data strings with this deep-link prefix are copied into the new intent, under both
        // the "uc_data" and "data" keys; any other data reaches the game only as "uridata" in
        // startActivity().
        if ((datastring != null) && (datastring.startsWith("aligames://gamecenter/startapp"))) {
            Logger.d("test", "data=" + datastring);
            this.localIntent = new Intent();
            this.localIntent.putExtra("uc_data", datastring);
            this.localIntent.putExtra("data", datastring);
        } else {
            this.localIntent = new Intent();
        }
        Logger.i("开始检测手机版本");
        // From API 23 on, permissions are checked at run time; older devices go straight to the
        // game.
        if (Build.VERSION.SDK_INT >= 23) {
            Logger.i("开始申请权限");
            checkAndRequestPermission();//权限申请检测方法
        }else {
            startActivity();
        }
    }

    private void switchCMCCView(){
        this.activityName = getString(getResources().getIdentifier(new String(Define.cmccEnterName), "string", getPackageName()));
        this.localIntent = new Intent();
        Logger.i("开始检测手机版本");
        if (Build.VERSION.SDK_INT >= 23) {
            Logger.i("开始申请权限");
            checkAndRequestPermission();//权限申请检测方法
        }else {
            startActivity();
        }
    }

    private void startActivity(){
        // uriData stays "" when the launch intent had no data URI, so the extra is always present.
        localIntent.putExtra("uridata", uriData);
        Logger.i("游戏主页：" + this.activityName);
        Logger.i("intent_url0" + uriData);
        // The class is resolved inside this app's own package.
        localIntent.setClassName(getPackageName(), activityName);
        startActivity(localIntent);
        finish();

    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("onNewIntent: " + intent);
    }

    /**
     * Returns 0 when no string resource of that name exists; callers treat 0 as not configured.
     */
    private int getResId(byte[] bytes) {
        return getResources().getIdentifier(new String(bytes), "string", getPackageName());
    }

    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<>();
        //Properties类表示了一个持久的属性集.可保存在流中或从流中加载 属性列表中每个键及其对应值都是一个字符串。
        Properties properties = new Properties();
        String permissions="";
        // The permission list is read again here, so edits to ok_config.cfg take effect on each
        // check.
        try (InputStream in = this.getAssets().open("ok_config.cfg")) {
            properties.load(in);
            permissions = properties.getProperty("permissions");
        } catch (IOException e) {
            Logger.e("not find ok_config.cfg file or permissions param!");
            e.printStackTrace();
        }
        Logger.i(" 敏感权限："+permissions);
        // The value is split on commas with no trimming, so "a, b" yields " b", which will not
        // match a granted permission name.
        if(!TextUtils.isEmpty(permissions)){
            String[] permissionArr = permissions.split(",");
            for(String permission:permissionArr) {
                if (checkSelfPermission(permission)!= PackageManager.PERMISSION_GRANTED){//检测如果未被授予的权限
                    lackedPermission.add(permission);
                }
            }
        }
        // With nothing missing, the game starts at once with no prompt.
        if(lackedPermission.size() == 0) {
            if(this.localIntent!=null&&!TextUtils.isEmpty(this.activityName))
                startActivity();
        } else {
            Logger.i("缺少权限");
            if (sp.getString("userPermission","")!=null){
                agreedPermision = sp.getString("userPermission","");
            }
            // A stored "1" means the user has already been through one request, so the game starts
            // even while permissions are still missing.
            if (agreedPermision!= null&&agreedPermision.equals("1")){
                if(this.localIntent!=null&&!TextUtils.isEmpty(this.activityName))

                    startActivity();
            }else {
                String[] requestPermissions = new String[lackedPermission.size()];
                lackedPermission.toArray(requestPermissions);
                // The request code 1024 must match the check in onRequestPermissionsResult.
                requestPermissions(requestPermissions, 1024);}//此条代码执行后,走Activity中onRequestPermissionsResult方法
        }
    }

    private int loadSplasView(Context context, View view) {
        try (InputStream open = context.getAssets().open("channel_splash.png")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding fills options.outWidth and outHeight, which set the orientation below; for
            // example, a 1920x1080 image gives landscape and a 1080x1080 image gives portrait.
            Bitmap bitmap = BitmapFactory.decodeStream(open, null, options);
            view.setBackground(new BitmapDrawable(bitmap));
            // A wider image maps to landscape. Square or taller maps to portrait.
            return options.outWidth > options.outHeight
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } catch (IOException e) {
            Logger.w("IOException: not find channel_splash.png image");
        }
        return -1000;
    }

    /**
     * Returns true for an empty results array, which Android can deliver when a request is
     * interrupted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.i("权限检测:"+grantResults.toString());
        // Full grant goes straight to the game. Any denial, or another request code, takes the
        // else branch.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            Logger.i("权限已授予");
            if(this.localIntent!=null&&!TextUtils.isEmpty(this.activityName))
                startActivity();
        }else {
            // Storing "1" here makes later launches skip the system request in
            // checkAndRequestPermission; the game still starts after the denial.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("userPermission","1");
            editor.apply();
            if(this.localIntent!=null&&!TextUtils.isEmpty(this.activityName))
                startActivity();
        }

    }

    public String initAssets(String fileName) {
        String string = null;
        try (InputStream open = this.getAssets().open(fileName)) {
            //读取文件内容
            string = getString(open);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Reads the stream line by line as UTF-8 and appends "\n" after each line, so CRLF endings
     * become LF, the result always ends with a newline unless empty, and an empty stream yields
     * "".
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Builds an HTML message with one <p> per comma-separated entry and hands the dialog to
     * AgreementDialog.Builder. Agreeing calls the listener; declining calls next() directly.
     */
    private void showAgreementDialog(Context context, String message, OKGameLauncherActivity23.OnAgreementListener onAgreementListener) {
        Logger.i("权限说明:",message);
        String messageHtml = "";
        if(!TextUtils.isEmpty(message)){
            String[] permissionArr = message.split(",");
            for(String permission : permissionArr) {
               // Each entry is re-decoded by toUtf8 before being wrapped.
               String messageTxt = "<p>" + toUtf8(permission) + "\n</p>";
               messageHtml = messageHtml+messageTxt;
            }
        }
            builder = new AgreementDialog.Builder(context);
            builder.setMessage(messageHtml);
            builder.setTitle("权限列表");
            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onAgreementListener.agree();

                }
            });
              builder.setNegativeButton(new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                      next();
                  }
              });
            builder.create();
    }

    /**
     *编码转换
     */
    public static String toUtf8(String str) {
        String result = null;
        try {
            // Takes the string's ISO-8859-1 bytes and decodes them as UTF-8, which repairs UTF-8
            // text that was read as Latin-1; on an encoding error it returns null.
            result = new String(str.getBytes("iso-8859-1"),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up UnitySendMessage by reflection, so this class has no compile-time link to the Unity
     * player. It returns false if the class or method is absent or the call throws.
     */
    public boolean callUnity(String objectName, String methodName, String message){
        try {
            Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");
            Method unitySendMessage = cls.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // The method is static, so the receiver argument is ignored.
            unitySendMessage.invoke(cls, objectName, methodName, message);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (NoSuchMethodException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        } catch (InvocationTargetException e) {
            return false;
        }
    }

    /**
     * Non-cancelable consent dialog. Agreeing stores the flag and continues the launch. Declining
     * opens the tip dialog. Each protocol link opens its text and dismisses this dialog, which
     * showPrivacy rebuilds on close.
     */
    public Dialog getAgreementDialog (final Context activity) {

        final Dialog dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_contentonelogin);
        TextView tv_title = dialog.findViewById(R.id.tv_dialog_title);
        TextView tv_content = dialog.findViewById(R.id.tv_dialog_content);
        TextView tv_confirm = dialog.findViewById(R.id.tv_confirm);
        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("我们非常重视您的个人信息和隐私保护，在您使用我们服务前，请务必点击并审慎阅读《用户协议》和《隐私协议》。\n");
        spannableStringBuilder.append("如果您同意此协议，请点击“同意”开始游戏。");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                dialog.dismiss();
                showPrivacy( "user.txt");
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Offsets 38 to 44 cover the six characters of 《用户协议》 in the first appended sentence, and
        // 45 to 51 cover 《隐私协议》; editing that text means recounting both ranges.
        spannableStringBuilder.setSpan(clickableSpan,38, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#168BE3")),  38, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//特定字符颜色
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                dialog.dismiss();
                showPrivacy( "privacy.txt");
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        spannableStringBuilder.setSpan(clickableSpan1, 45, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#168BE3")),  45, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//特定字符颜色
        tv_content.setGravity(Gravity.LEFT);
        tv_content.setText(spannableStringBuilder);
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setText(spannableStringBuilder);

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // next() runs before the flag is written. apply() saves asynchronously, and the
                // flag is only read again on the next onCreate.
                next();
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("userAgreement","1");
                editor.apply();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining does not close the app yet; the tip dialog offers a way back to this
                // dialog.
                getTipDialog(activity);
            }
        });
        dialog.show();
        //设置dialog的宽高
        dialog.getWindow().setLayout(getScreenW(activity)/4* 3, getScreenH(activity)/4+100);
        return dialog;

    }

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
    public static int getScreenH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
    /**
     * Shows the asset text named by fileName in a non-cancelable dialog. Only "privacy.txt"
     * selects the privacy layout and title; any other name gets the user-agreement layout and
     * title.
     */
    public  Dialog showPrivacy( String fileName) {

        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        dialog.setCancelable(false);
        // initAssets returns null when the asset is missing, and the TextView then shows empty
        // text.
        String privacy = initAssets(fileName);
        if(fileName.equals("privacy.txt")){
            dialog.setContentView(R.layout.dialog_content_privacy);
        }else{
            dialog.setContentView(R.layout.dialog_content_user);
        }
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        if(fileName.equals("privacy.txt")){
            tv_title.setText("隐私协议");
            tv_title.setTextSize(15);
        }else{
            tv_title.setText("示例游戏许可服务协议");
            tv_title.setTextSize(15);
        }
        TextView tv_content = dialog.findViewById(R.id.tv_dialog_content);
        tv_content.setText(privacy);
        tv_content.setTextSize(12);
        ImageView tv_close = dialog.findViewById(R.id.tv_close);


        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closing rebuilds the consent dialog, because the link click already dismissed
                // it.
                getAgreementDialog(OKGameLauncherActivity.this);
            }
        });
        dialog.show();
        //设置dialog的宽高
        dialog.getWindow().setLayout(getScreenW(this)/4* 3, getScreenH(this)/2+200);
        return dialog;
    }

    /**
     * Shown after the user declines. Confirm returns to the consent dialog, and cancel finishes
     * the activity without starting the game.
     */
    public Dialog getTipDialog (final Context activity) {

        final Dialog dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_content_tips);

        TextView tv_confirm = dialog.findViewById(R.id.tv_confirm_);
        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel_);



        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getAgreementDialog(activity);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Finishing here ends the launch with no consent stored, so the next launch shows
                // the consent dialog again.
                OKGameLauncherActivity.this.finish();
            }
        });
        dialog.show();
        //设置dialog的宽高
        dialog.getWindow().setLayout(getScreenW(activity)/4* 3, getScreenH(activity)/4+100);
        return dialog;

    }

}
