/*
 * Acts as a launcher screen that gates the game behind a privacy dialog, an optional splash image
 * and a runtime permission check before it starts the real game activity. onCreate calls next()
 * when the stored agreement flag is "1", and otherwise shows the privacy dialog, whose buttons
 * then call next() or finish(). next() either redirects a re-delivered intent to the game main
 * activity, or shows the splash for two seconds and then picks switch2View or switchCMCCView,
 * which set activityName and localIntent. Those two fields are read later by
 * checkAndRequestPermission, onRequestPermissionsResult and startActivity, so they must be set
 * before any of these run. Settings come from the assets ok_config.cfg, privacy.txt and
 * channel_splash.png.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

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

public class OKGameLauncherActivity23 extends Activity {
    /**
     * Class name of the activity to launch, read from a string resource in switch2View or
     * switchCMCCView; startActivity uses it together with this app's package name.
     */
    private String activityName;
    /**
     * Intent that startActivity fills and launches; switch2View and switchCMCCView rebuild it, so
     * it carries only the extras those methods add.
     */
    private Intent localIntent;
    private SharedPreferences spf;
    private AlertDialog.Builder mVerBuilder;
    DialogInterface dialog;
    /**
     * Comma-separated permission descriptions from the textTitles key of ok_config.cfg, turned
     * into a list by showAgreementDialog.
     */
    String textContext = "";
    /**
     * Value of the permissions key as read in onCreate; checkAndRequestPermission reads the file
     * again into its own local variable instead of using this field.
     */
    String result = "";
    String agreedUser = "";
    /**
     * Launch data URI as text, set in next(); startActivity passes it on as the uridata extra, and
     * it stays empty when the launch intent had no data.
     */
    String uriData = "";
    SharedPreferences sp;
    private AgreementDialog.Builder builder;


    /**
     * The agreement check runs before the config is read, but textContext is only used from button
     * handlers, which run after onCreate returns. Only the exact string "1", which onClickAgree
     * writes, skips the privacy dialog.
     */
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        sp = getPreferences(Context.MODE_PRIVATE);
        if(sp.getString("userAgreement","") != null){
            agreedUser = sp.getString("userAgreement","");
        }
        if(agreedUser != null && agreedUser.equals("1")){
            Logger.e("agree permissions !");
            next();
        } else {
            showPrivacy("privacy.txt");
        }
        // Properties.load reads the stream as ISO-8859-1, so non-Latin text in textTitles arrives
        // garbled until toUtf8 re-decodes it in showAgreementDialog.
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

    /**
     * Stores "1" under userAgreement so that later launches skip the dialog in onCreate; next()
     * runs before the write, and apply() saves asynchronously.
     */
    public void onClickAgree(View v){
        dialog_yinsi.dismiss();
        next();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userAgreement","1");
        editor.apply();
    }

    public  void onClickDisagree(View v){
        dialog_yinsi.dismiss();
        finish();
    }

    /**
     * Reads the userAgreement key as a boolean; unless it is true, shows the permission list built
     * from textContext, and the agree callback of that list continues with next().
     */
    public  void onClickAgreeUser(View v){
        dialog_yinsi.dismiss();
        if(sp.getBoolean("userAgreement", false)){
            Logger.e("agree permissions !");
            next();
        } else {
            Logger.e(" not  agree permissions !");
            showAgreementDialog(this, textContext, new OKGameLauncherActivity23.OnAgreementListener() {

                @Override
                public void agree() {
                    next();
                }
            });
        }
    }

    public void  onClickDisagreeUser(View v){
        dialog_yinsi.dismiss();
        finish();
    }

    /**
     * Decides where the launch goes: a re-delivered intent goes straight to the game main
     * activity, and any other intent runs the splash and permission path.
     */
    private void next(){
        Intent intent = getIntent();
        Logger.d("OKGameLauncherActivity intent="+intent);
        Logger.d("intent.getFlags="+intent.getFlags()+"   intent.getExtras="+intent.getExtras());
        // The data URI is kept in uriData so that startActivity can forward it to the game
        // activity.
        Uri intent_uri = intent.getData();
        if(intent_uri != null) {
            Logger.i("intent_uri_", intent_uri.toString());
            uriData =  intent_uri.toString();

        }

        Bundle bundle = getIntent().getExtras();
        // The flags must equal NEW_TASK|SINGLE_TOP exactly and the intent must carry extras. An
        // intent with just those two flags and a bundle passes, while one that has any additional
        // flag set goes on to the splash path.
        if ((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP) == intent.getFlags() && bundle != null) {
            if (getResId(Define.gameMainName) != 0) {
                String gameMainName = getString(getResId(Define.gameMainName));
                if (!TextUtils.isEmpty(gameMainName)) {
                    // The same intent, with its extras and data, is redirected to the configured
                    // main activity and reordered to the front of the task.
                    intent.setClassName(this, gameMainName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    Logger.d("startActivity: " + gameMainName);
                } else {
                    Logger.e("Please configured GameMainActivity tag in the config.xml !");
                }
            } else {
                Logger.e("Need GameMainActivity tag in the config.xml template !");
            }
            // The launcher finishes whether or not the main activity could be started.
            finish();
            return;
        }




        // SCREEN_ORIENTATION_BEHIND keeps the orientation of the activity beneath until the splash
        // image decides one.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        SplashView splashView = new SplashView(this);
        // -1000 means the splash asset could not be opened, so the launcher skips the splash and
        // continues at once.
        int orientation = loadSplasView(this, splashView);
        if(orientation == -1000){

            // When a string resource named by Define.cmccEnterName exists, switchCMCCView runs;
            // without it, the regular game class path runs.
            if (getResId(Define.cmccEnterName) == 0) {
                switch2View();
            } else {
                switchCMCCView();
            }
        } else {
            setRequestedOrientation(orientation);
            setContentView(splashView);
            // The splash stays for 2000 ms before the same branch runs; the Handler is created on
            // the main thread and uses its looper.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (getResId(Define.cmccEnterName) == 0) {
                                switch2View();
                            } else {
                                switchCMCCView();
                            }
                        }
                    }, 2000);
        }

    }



    /**
     * Resolves the game activity class and builds a fresh launch intent. When the launch data
     * starts with the game-center startapp prefix, the full data string is copied into both the
     * uc_data and data extras. Any other launch gets an empty intent, so extras from the original
     * launch are not forwarded.
     */
    private void switch2View() {
        activityName = getString(getResources().getIdentifier(new String(Define.gameClassName), "string", getPackageName()));
        localIntent = getIntent();
        String dataString = localIntent.getDataString();
        if (dataString != null) {
            if (dataString.startsWith("aligames://gamecenter/startapp")) {
                Logger.d("test","data=" + dataString);
                localIntent = new Intent();
                localIntent.putExtra("uc_data",dataString);
                localIntent.putExtra("data",dataString);
            }else {
                localIntent = new Intent();
            }
        } else {
            localIntent = new Intent();
        }

        Logger.i("开始检测手机版本");
        // Runtime permissions are requested only on API level 23 or higher; older devices start
        // the game directly.
        if (Build.VERSION.SDK_INT >= 23) {
            Logger.i("开始申请权限");
            //当前版本为6.0及以上，申请权限。
            checkAndRequestPermission();
        } else {
            //当前版本低于6.0，直接跳转
            startActivity();
        }

    }


    /**
     * Follows the same flow as switch2View, but takes the class from the cmccEnterName resource
     * and always uses a fresh intent with no launch-data extras.
     */
    private void switchCMCCView() {
        activityName = getString(getResources().getIdentifier(new String(Define.cmccEnterName), "string", getPackageName()));
        localIntent = new Intent();
        Logger.i("开始检测手机版本");
        if (Build.VERSION.SDK_INT >= 23) {
            Logger.i("开始申请权限");
            //当前版本为6.0及以上，申请权限。
            checkAndRequestPermission();
        } else {
            //当前版本低于6.0，直接跳转
            startActivity();
        }

    }

    /**
     * Adds uridata, which OKUnityPlayerNativeActivity reads in its onCreate, and points
     * localIntent at activityName in this app's package. It then launches that activity and
     * finishes, so Back does not return to the launcher.
     */
    private void startActivity() {
        localIntent.putExtra("uridata", uriData);

        Logger.i("游戏主页：" + activityName);
        Logger.i("intent_url0" +uriData);
        localIntent.setClassName(this.getPackageName(), activityName);

        startActivity(localIntent);
        finish();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("onNewIntent: " + intent);
    }

    /**
     * Looks up a string resource whose name is the given bytes decoded with the platform charset;
     * it returns 0 when no such resource exists, which callers treat as not configured.
     */
    private int getResId(byte[] bytes) {
        return getResources().getIdentifier(new String(bytes), "string", getPackageName());
    }

    /**
     * Collects each permission from ok_config.cfg that is not yet granted. An empty or missing
     * list starts the game at once. When everything is granted, it starts the game only if
     * localIntent and activityName are set. Otherwise it requests the missing permissions with
     * code 1024, which onRequestPermissionsResult answers.
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        Properties properties = new Properties();
        String result = "";
        try (InputStream in = this.getAssets().open("ok_config.cfg")) {
            properties.load(in);
            result = properties.getProperty("permissions");
        } catch (IOException e) {
            Logger.e("not find ok_config.cfg file or permissions param!");
            e.printStackTrace();
        }
        Logger.i(" 敏感权限："+result);
        if(!TextUtils.isEmpty(result)){
            // Entries are split on commas without trimming, so each must be an exact permission
            // name, e.g. "android.permission.CAMERA,android.permission.RECORD_AUDIO".
            String[] permissions = result.split(",");
            for(String permiss : permissions){
                if(!(checkSelfPermission(permiss) == PackageManager.PERMISSION_GRANTED)){
                    lackedPermission.add(permiss);
                }
            }
        }else {
            startActivity();
            return;
        }

        // 权限都已经有了，直接启动游戏主页
        if (lackedPermission.size() == 0) {
            if (localIntent != null && !TextUtils.isEmpty(activityName)) {
                startActivity();
            }
        } else {
            // 请求所缺少的权限，结果在onRequestPermissionsResult中处理
            Logger.i("缺少权限");
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }



    }

    /**
     * Sets channel_splash.png as the view's background and derives the orientation from its size:
     * a 1920x1080 image gives landscape, while a 1080x1920 or square image gives portrait. Returns
     * -1000 when the asset cannot be opened.
     */
    private int loadSplasView(Context context,View view){
        try (InputStream is = context.getAssets().open("channel_splash.png")) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeStream(is,null,opts);
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            view.setBackground(bd);
            // decodeStream fills outWidth and outHeight through opts, so they are read only after
            // decoding.
            int width = opts.outWidth;
            int height = opts.outHeight;
            if(width > height){
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }else{
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }catch (IOException e){
            Logger.w("IOException: not find channel_splash.png image");
            return -1000;
        }
    }

    /**
     * 检测是否所有的权限都已经授权
     * @param grantResults
     * @return
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // Returns false at the first denied entry; an empty array returns true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.i("权限检测:"+grantResults.toString());
        // Only request code 1024 with every permission granted starts the game. Any other code, or
        // a single denial, opens this app's settings page and closes the launcher.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            Logger.i("权限已授予");
            if (localIntent != null && !TextUtils.isEmpty(activityName)) {
                startActivity();
            }
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + this.getPackageName()));
            this.startActivity(intent);
            this.finish();

        }
    }

    /**
     * The privacy or user-agreement dialog currently shown; the four onClick handlers dismiss it,
     * so showPrivacy must have created it first.
     */
    Dialog dialog_yinsi;
    /**
     * Loads the named asset text into a dialog: privacy.txt gets the privacy layout and title, and
     * any other name gets the user-agreement layout. After show(), the dialog is sized to the
     * screen width minus 80 px and half the screen height, so 1080x2340 gives 1000x1170. Touching
     * outside does not close it.
     */
    public void showPrivacy(String rtype){

        String str = initAssets(rtype);
        View v = null;
        if(rtype.equals("privacy.txt")){
            v = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
        } else {
            v = LayoutInflater.from(this).inflate(R.layout.dialog_user_show, null);
        }
        TextView title = v.findViewById(R.id.tv_title);
        if(rtype.equals("privacy.txt")){
            title.setText("隐私政策和用户协议");
            title.setTextSize(14);
        } else {
            title.setText("用户协议");
            title.setTextSize(14);
        }
        TextView content = v.findViewById(R.id.tv_content);
        content.setText(str);
        content.setTextSize(12);
        mVerBuilder = new AlertDialog.Builder(this,R.style.DialogStyle);
        dialog_yinsi = new Dialog(this,R.style.DialogStyle);
        dialog_yinsi.setContentView(v);
        dialog_yinsi.show();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = dialog_yinsi.getWindow().getAttributes();
        params.width = metrics.widthPixels-80;
        params.height = metrics.heightPixels*1/2;
        dialog_yinsi.getWindow().setAttributes(params);
        dialog_yinsi.setCanceledOnTouchOutside(false);
        dialog_yinsi.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Returns the whole asset as text, or null if it cannot be opened; the stream is closed only
     * when reading succeeds.
     */
    public String initAssets(String file_name) {
        String str = null;
        InputStream is = null;
        try {
            is = getAssets().open(file_name);
            str = getString(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();

        }
        return str;
    }

    /**
     * Reads the stream as UTF-8 line by line and ends every line with "\n", so "a\r\nb" becomes
     * "a\nb\n" and an empty stream gives "". A read error returns the text read so far.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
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


    // 协议回调
    public interface OnAgreementListener {
        /**
         * 同意协议
         */
        void agree();
    }

    /**
     * Turns the comma-separated permissionList into one <p> element per entry, each re-decoded by
     * toUtf8, and hands it to an AgreementDialog builder. Both buttons dismiss the dialog: the
     * positive one calls the listener, and the negative one calls next() directly.
     */
    private void showAgreementDialog(Context context, String permissionList, final OKGameLauncherActivity23.OnAgreementListener onAgreementListener) {

        Logger.i("权限说明:", permissionList);
        String splitPermission = "";
        if(!TextUtils.isEmpty(permissionList)){
            String[] permissions = permissionList.split(",");
            for(String permiss : permissions){
                String item = "<p>"+ toUtf8(permiss)+"\n</p>";
                splitPermission = splitPermission + item;
            }
        }
        builder = new AgreementDialog.Builder(context);
        builder.setMessage(splitPermission);
        builder.setTitle("权限列表");
        builder.setPositiveButton( new DialogInterface.OnClickListener()
        {
            @Override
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
     * Takes the raw ISO-8859-1 bytes of the text and decodes them as UTF-8, which undoes the
     * Latin-1 decoding that Properties.load applied to UTF-8 config text. Input characters outside
     * ISO-8859-1 become '?' bytes before decoding.
     */
    public static String toUtf8(String str){
        String str_utf8 = null;
        try {
            str_utf8 = new String(str.getBytes("iso-8859-1"), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str_utf8;
    }

    /**
     * Calls the static UnityPlayer.UnitySendMessage by reflection, with the Class object as
     * receiver, which a static call ignores. Returns false when the class or method is missing or
     * the invoked call throws.
     */
    public boolean callUnity(String objectName, String methodName, String message){
        try{
            Class<?> unity = Class.forName("com.unity3d.player.UnityPlayer");
            Method method = unity.getMethod("UnitySendMessage",String.class,String.class,String.class);
            method.invoke(unity,objectName,methodName,message);
            return true;
        }catch (ClassNotFoundException|NoSuchMethodException|IllegalAccessException|InvocationTargetException e){

        }
        return false;
    }
}
