/*
 * Demo screen that drives a game-channel plugin through a `PluginInterface` singleton. Six buttons
 * share one click handler that calls the plugin for login, payment, exit, role reporting, logout
 * and video ads; each callback only logs, shows a toast, or for exit ends the process. The
 * singleton is fetched and initialised in onCreate, and the lifecycle, activity-result and
 * permission callbacks are forwarded to it afterwards, so every forwarder depends on onCreate
 * having run first. onCreate also runs a gzip round trip on a fixed string through compress and
 * uncompress and logs the lengths. A separate pair of methods builds an XML request document and
 * posts it over HTTP on a worker thread, then pulls result_code and user_name out of the reply.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.CreateRoleParams;
import com.taltevel.helper.model.EnterGameParams;
import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.model.RoleUpdateParams;
import com.taltevel.helper.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Acting as its own OnClickListener lets a single onClick branch on the clicked view's id for all
 * six buttons.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Used only for the lifecycle log lines in onCreate, onDestroy, onPause and onResume.
     */
    private static final String TAG = "lk_demo";
    private Button mLoginButton;
    private Button mPayButton;
    private Button mExitButton;
    private Button mEnterGame;
    private Button mLogout;
    private Button mPlayButton;


    public boolean mRepeatCreate = false;

    /**
     * Assigned in onCreate; every lifecycle and result forwarder below dereferences it without a
     * null check.
     */
    private PluginInterface mPluginInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and ids come from another package's R class, so each id looked up below must
        // exist in that layout, or findViewById returns null and the following setOnClickListener
        // call throws.
        setContentView(com.taltevel.channel.R.layout.test);
        mLoginButton = findViewById(com.taltevel.channel.R.id.login);
        mPayButton = findViewById(com.taltevel.channel.R.id.pay);
        mExitButton = findViewById(com.taltevel.channel.R.id.exit);
        mEnterGame = findViewById(com.taltevel.channel.R.id.enterGame);
        mLogout = findViewById(com.taltevel.channel.R.id.logout);
        mPlayButton = findViewById(com.taltevel.channel.R.id.bt_paly);
        mEnterGame.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mPayButton.setOnClickListener(this);
        mExitButton.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);

        // Fixed sample input, used only for the compress and uncompress round trip logged below.
        String str="TICKET_Ajnx0SLbfzTxUbqR/5oEvxzVM1pZ4Iz97Wt/sKxLGhBKqR+Jf9dX/b4r1i6vNFIqFZAk6kUK/M21bbs11nmn6Gdw7oqhxyJMhdMVjhfhFRQ+3zqa+Zd7dOZow9jvbYUFwNc3jIKEgvasrDUmikaZIKKgIxg06uy5XCg1P99q3j0xAcCBZsl5aqBYJNAPqoxcyKD2cGfFWHlWIorE9s3kNDWLnXeNnPHgnd127x6wAwmam+H2w0X5jHzSobGFBeU/c9eZd9eeGZ9PvFAAnKzn1C8nqlEHFsKuvlCaYsz50ZJSI+svzmDB6aIVrV1mN8tEhrR1/IYE0Ble8CIbMA5y/jCMA9DnNfNfLE2em28/qWO4StOIYjSlbkcWoFHfv0hVVD9zQDJtcD9KxlMWb0oCaEq0KsPjZlqtlJJ55z+MiqLlzF6adOTduh73cvRf28fWxOHn2b55JWKkohSIK5JPM8gAC0LbyjIYk7mTL6rI5E8=";

        Logger.i("原始串长度："+str.length()+"，，，str--------"+str);
        // Starting from an empty string keeps the length log working if compress throws;
        // uncompress then receives "" and returns it unchanged.
        String str2="";
        try {
            str2=compress(str);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.i("编码后长度："+str2.length()+"，，，str--------"+str2);

        // Android's default charset is UTF-8, so any character from 128 to 255 in the compressed
        // string shows up here as two bytes.
        Logger.i("编码后的字节码："+Arrays.toString(str2.getBytes()));

        String str3="";
        try {
            str3=uncompress(str2);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.i("解码后长度："+str3.length()+"，，，str--------"+str3);

        Log.d(TAG, "MainActivitys onCreate");
        // The lifecycle is forwarded before init, so the plugin receives onCreate first and then
        // TALTEVELInit.
        mPluginInterface = PluginInterface.getInstance();
        mPluginInterface.onCreate(this);
        // SDK初始化接口
        mPluginInterface.TALTEVELInit(this, new InitParams(), new Listener.InitListener() {

            @Override
            public void onSwitchAccountSuccess(AuthInfo authInfo) {
                Log.i("LK_Platform", "onSwitchAccountSuccess: "+authInfo.toString());

            }

            @Override
            public void onSwitchAccountFailed(String msg) {
                Log.i("LK_Platform", "onSwitchAccountFailed: "+msg);

            }

            @Override
            public void onLogoutSuccess() {
                Log.i("LK_Platform", "onLogoutSuccess");

            }

            @Override
            public void onInitSuccess(InitInfo initInfo) {

                Log.i("LK_Platform", "onInitSuccess: "+initInfo.toString());
            }

            @Override
            public void onInitFailed(String errorMsg) {
                Log.i("LK_Platform", "onInitFailed: "+errorMsg);
            }
        });
    }



    //字符串的压缩
    /**
     * 编码，压缩
     */
    public static String compress(String str) throws IOException {
        // A null or empty input is returned as-is, so no gzip header is ever produced for "".
        if (str == null || str.length() == 0) {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // close() must run before the buffer is read, because it finishes deflating and writes the
        // gzip trailer; reading earlier yields a truncated stream.
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes());
        gzip.close();

        // ISO-8859-1 maps each byte 0–255 to exactly one char, for example byte 0x8B to U+008B, so
        // the binary gzip output survives as a String and can be turned back into the same bytes.
        str = out.toString("ISO-8859-1");

        return str;
    }

    /**
     * 解码--解压
     */
    public static String uncompress(String str) throws IOException {
        // Mirrors compress: null or empty comes back unchanged without touching GZIPInputStream.
        if (str == null || str.length() == 0) {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only ISO-8859-1 reverses the char-per-byte packing done by compress; another charset
        // would change the bytes, and GZIPInputStream would then reject the header with an
        // IOException.
        ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        GZIPInputStream gunzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        // read returns -1 at end of stream, so the test is >= 0; output is copied in chunks of at
        // most 256 bytes.
        while ((n = gunzip.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        //toString()使用平台默认编码，也可以显式的指定如toString("GBK")
        str = out.toString();

        return str;
    }





    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The plugin is told after the framework call, and the same order is kept for pause and
        // resume.
        mPluginInterface.onDestroy(this);
        Log.d(TAG, "MainActivitys onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPluginInterface.onPause(this);
        Log.d(TAG, "MainActivitys onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPluginInterface.onResume(this);
        Log.d(TAG, "MainActivitys onResume");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.taltevel.channel.R.id.login) {
            //调用登录接口
            JSONObject obj = new JSONObject();
            try {
                obj.put("loginType", "QQ");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the COMMON login type is requested. Success and failure each show a toast,
            // while cancel does nothing.
            LoginParams params = new LoginParams(LoginParams.LoginType.COMMON);
            mPluginInterface.TALTEVELLogin(this, params, new Listener.LoginListener() {
                @Override
                public void onLoginCancel() {
                }

                @Override
                public void onloginFailed(String errorMsg) {
                    Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onLoginSuccess(AuthInfo authInfo) {
                    Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (v.getId() == com.taltevel.channel.R.id.pay) {
            //调用支付接口
            try {

                String productDesc = "10蓝钻";
                String goodsNum = "10";
                // JSONObject.put declares the checked JSONException, which is why the whole pay
                // branch sits inside the try.
                JSONObject extension = new JSONObject();
                extension.put("productDesc", productDesc);
                extension.put("goodsNum", goodsNum);

                PayParams params = new PayParams("1", "customInfo", "蓝钻", "123456", "10蓝钻", "10");
                // The pay result reaches only the log; no UI or field changes on success, failure
                // or cancel.
                mPluginInterface.TALTEVELPay(this, params, new Listener.PayListener() {
                    @Override
                    public void onPaySuccess(PayInfo payInfo) {
                        Log.i("LK_Platform", "onPaySuccess: "+payInfo.toString());
                    }

                    @Override
                    public void onPayFailed(String errorMsg) {
                        Log.i("LK_Platform", "onPayFailed: "+errorMsg);
                    }

                    @Override
                    public void onPayCancel() {
                        Log.i("LK_Platform", "onPayCancel:");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == com.taltevel.channel.R.id.exit) {
            //调用SDK退出
            mPluginInterface.TALTEVELExit(this, new Listener.ExitListener() {
                @Override
                public void onExitSuccess() {
                    Log.i("LK_Platform", "onExitSuccess:");
                    // System.exit kills the process at once, so the onDestroy forwarding to the
                    // plugin does not run on this path.
                    System.exit(0);
                }

                @Override
                public void onExitCancel() {
                    Log.i("LK_Platform", "onExitCancel:");
                }
            });
        } else if (v.getId() == com.taltevel.channel.R.id.enterGame) {
            //上报数据
            CreateRoleParams params= new CreateRoleParams("1111111","player@mail.example","1222","大和服","12","落花",12312312L,"战士");
            // Three reports go out in a fixed order, role creation then game entry then level
            // update, each without a listener, so any failure is not seen here.
            mPluginInterface.TALTEVELCreateRole(params);

            EnterGameParams enterGameParams= new EnterGameParams("1111111","6712062","11111","大和服","123123122","落花",111,12L,1);
            mPluginInterface.TALTEVELEnterGame(enterGameParams);
            RoleUpdateParams updateParams= new RoleUpdateParams("12","落花",11,1,"0");
            mPluginInterface.TALTEVELUpdateLevel(updateParams);

        } else if (v.getId() == com.taltevel.channel.R.id.logout) {
            //调用登出接口
            mPluginInterface.TALTEVELLogout(this, "", new Listener.LogoutListener() {
                @Override
                public void onLogoutSuccess() {
                    Log.i("LK_Platform", "onLogoutSuccess:");
                }
            });

        } else if(v.getId()==com.taltevel.channel.R.id.bt_paly){
            //调用播放视频广告
            mPluginInterface.TALTEVELPlayVideo(this,"YOUR_AD_SLOT_ID", new Listener.PlayADListener() {
                @Override
                public void onAdSuccess() {

                }

                @Override
                public void onAdFailed(String errorMsg) {

                }

                @Override
                public void onReward() {

                }
            });
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on after the framework call so the plugin can finish flows it started
        // with startActivityForResult.
        mPluginInterface.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The request runs on a new thread because Android throws NetworkOnMainThreadException for
     * network I/O on the main thread. Nothing is returned; the outcome only reaches the log.
     */
    private void postErating(final String params)
    {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try
                {
                    // The body is encoded once, so the same byte array gives both the payload and
                    // its Content-Length.
                    byte[] data = params.toString().getBytes("UTF-8");
                    URL url = new URL("https://203.0.113.10:8108");
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    // Only the connect timeout is set, 5 * 1000 = 5000 ms; no read timeout is
                    // configured for the response.
                    conn.setConnectTimeout(5 * 1000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", "UTF-8");
                    // The length counts UTF-8 bytes, not chars, so a single Chinese character adds
                    // 3.
                    conn.setRequestProperty("Content-Length", String.valueOf(data.length));

                    conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
                    conn.setRequestProperty("X-ClientType", "2");

                    // The body has to be written before getResponseCode, which is what sends the
                    // request and waits for the status.
                    conn.getOutputStream().write(data);
                    conn.getOutputStream().flush();
                    conn.getOutputStream().close();

                    // A non-200 status is only logged. For codes of 400 and above, getInputStream
                    // then throws, and the outer catch prints that.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    {
                        Logger.d("请求url失败");
                    }

                    InputStream inputStream = conn.getInputStream();

                    // The whole response is buffered in memory before parsing, 1024 bytes per
                    // read.
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }

                    String result = params;

                    Logger.d("result:" + result);

                    outStream.close();

                    String user_name = null;
                    String result_code = null;
                    XmlPullParser parser = Xml.newPullParser();

                    try
                    {
                        parser.setInput(new ByteArrayInputStream(result.substring(1).getBytes("UTF-8")), "UTF-8");
                        // The parser reads the buffered response bytes, decoded as UTF-8.
                        parser.setInput(new ByteArrayInputStream(outStream.toByteArray()), "UTF-8");
                        // The loop walks every event up to END_DOCUMENT. getName returns null for
                        // text events, so the log also shows null names.
                        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
                        {
                            String nodeName = parser.getName();

                            Logger.d("nodeName:" + nodeName);
                            if (event == XmlPullParser.START_TAG)
                            {
                                // nextText returns an element's text and moves to its END_TAG. If
                                // the element has child elements it throws XmlPullParserException,
                                // which stops the loop and leaves later values null.
                                if ("result_code".equals(nodeName)) {
                                    result_code = parser.nextText();
                                }
                                if ("user_name".equals(nodeName)) {
                                    user_name = parser.nextText();
                                }
                            }
                        }
                    }
                    catch (XmlPullParserException e)
                    {
                        e.printStackTrace();

                        System.out.println(e);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();

                        System.out.println(e);
                    }

                    // Either value stays null when its tag is absent or parsing stopped early.
                    Logger.d("user_name = " + user_name);
                    Logger.d("result_code = " + result_code);
                }
                catch (Exception e)
                {
                    // Any other failure, such as a refused connection or a malformed URL, is only
                    // printed, and the thread ends.
                    System.out.println(e);
                }
            }
        });
        thread.start();
    }


    /**
     * Serializes a fixed agip document (a header with three id fields and a body with one data
     * element) and hands it to postErating. The post is asynchronous, so the method returns null
     * before any reply arrives.
     */
    public String FirstWriteXml(String user_name,String Token,String pw) 
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try 
        {
            serializer.setOutput(writer);
            
            // <?xml version="1.0" encoding="UTF-8"
            serializer.startDocument("UTF-8", true);
            // The newline and tab text calls only add indentation; they become whitespace text
            // nodes for a receiving parser.
            serializer.text("\n");


            serializer.startTag("", "agip");
            serializer.text("\n");

            serializer.startTag("", "header");
            serializer.text("\n");

            serializer.text("	");
            serializer.startTag("", "command_id");
            serializer.text("10003802");
            serializer.endTag("", "command_id");
            serializer.text("\n");

            serializer.text("	");
            serializer.startTag("", "game_id");
            serializer.text("179");
            serializer.endTag("", "game_id");
            serializer.text("\n");

            serializer.text("	");
            serializer.startTag("", "gateway_id");
            serializer.text("179999");
            serializer.endTag("", "gateway_id");
            serializer.text("\n");

            serializer.endTag("", "header");
            serializer.text("\n");

            serializer.startTag("", "body");
            serializer.text("\n");

            serializer.text("	");
            serializer.startTag("", "data");
            // text() escapes '<' and '>', so this markup-like string is sent as the character data
            // of data, not as child elements.
            serializer.text("<GWID>179999<GameID>179<UN>$userId$<Token>YOUR_TOKEN<UserIP4>3405803786<Port>63795<MAC>0000000000<ClientType>2<ADID>-1<UID>10000001<AdultState>1<PW>");
            serializer.endTag("", "data");
            serializer.text("\n");

            serializer.endTag("", "body");
            serializer.text("\n");

            serializer.endTag("", "agip");
            serializer.text("\n");

            // endDocument flushes the serializer; the writer's string is complete only after this
            // call.
            serializer.endDocument();
            postErating(writer.toString());
            return null;
        } 
        catch (Exception e) 
        {
            // Any serializer or I/O failure is rethrown unchecked, so no post is made for a partly
            // built document.
            throw new RuntimeException(e);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded after the framework call, so the plugin can continue
        // any request it started.
        mPluginInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
