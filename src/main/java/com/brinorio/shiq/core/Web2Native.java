/*
 * Bridges JavaScript in a WebView to native game actions. JS calls DoJavaFunc with a JSON string,
 * which is parsed into an Emi7264l. Its "cmd" value is routed through methodMap, filled once in
 * the constructor, to a handler here, or to Laegq3w5.instance otherwise. Handlers that touch the
 * UI post work with runOnUiThread and return "" at once. Other handlers return constants, the
 * fields set by loadSettings, preferences, or the root URL.
 */
package com.brinorio.shiq.core;

import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import com.brinorio.shiq.Vvcgcj01;
import com.brinorio.shiq.common.DesCrypto;
import com.brinorio.shiq.common.JsBridge;
import com.brinorio.shiq.common.Emi7264l;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Web2Native
{

	/**
	 * rootUrl passes this constant to DesCrypto.decryptAndroidBase64 when the game.root property
	 * is unset.
	 */
	public static final String DES_KEY="lXp83FYxYvkw2dROWpnVDXKX7QdRB2/5";
	private static final String defaultTest = "0";
	/**
	 * Serves as the JS command name for Fs5hbay and as the value Xe3waxuu returns, so both stay in
	 * step.
	 */
	private static final String preloadVideoCmd= "preloadVedio";
	/**
	 * packId, channelId and clientType are both returned by their getters and written into the
	 * account URL query.
	 */
	private static final String packId = "1017";
	private static final String channelId = "2";
	/**
	 * Aorf69p writes this preference key, and Quex8m and getTestIndex read it.
	 */
	private static final String testIdxKey = "test_idx";
	private static final String clientType = "100";

	/**
	 * These stay null until loadSettings runs, so the getters return null before then.
	 */
	private String shenhe;
	private String maintain;
	private String maintainStr;

    //内部方法字典
    private Map<String, Method> methodMap = new HashMap<String, Method>();
    private Vvcgcj01 activity;


    public void loadSettings(Emi7264l msg)
    {
		// Each call overwrites all three values from the given message.
		shenhe = msg.getString("shenhe");
		maintain = msg.getString("maintain");
		maintainStr = msg.getString("maintainstr");
    }

    //类初始化
    public Web2Native(Vvcgcj01 gameActivity)
    {
        this.activity = gameActivity;

        // The map must be filled here, before any DoJavaFunc call can route a command.
        registerMethods();
    }

    // 将JS命令名映射到本类中按名称反射查找的方法
    private void registerMethods()
    {
        // For example, the JS command getVersionName routes to Luqojx. Renaming a handler means
        // updating its entry here.
        JsBridge.registerMethod("com.brinorio.shiq.core.Web2Native", methodMap, "getVersionName", "Luqojx");
        JsBridge.registerMethod("com.brinorio.shiq.core.Web2Native", methodMap, "playVideo", "Vdyvtk8");
        JsBridge.registerMethod("com.brinorio.shiq.core.Web2Native", methodMap, "exitGame", "Dq4v1z");
		JsBridge.registerMethod("com.brinorio.shiq.core.Web2Native", methodMap, "getMaintain", "V2ms5gc");
        JsBridge.registerMethod("com.brinorio.shiq.core.Web2Native", methodMap, "getVersionCode", "Sh76733");
        JsBridge.registerMethod("com.brinorio.shiq.core.Web2Native", methodMap, "getRootUrl", "Ktzzhg6");
		JsBridge.registerMethod("com.brinorio.shiq.core.Web2Native", methodMap, "getShenhe", "Ezry5mb");
        JsBridge.registerMethod("com.brinorio.shiq.core.Web2Native", methodMap, "getPackId", "Gdw2woq");
        JsBridge.registerMethod("com.brinorio.shiq.core.Web2Native", methodMap, "getChannelId", "J6e2mg");
        JsBridge.registerMethod("com.brinorio.shiq.core.Web2Native", methodMap, "reload", "I3eq2e83");
        JsBridge.registerMethod("com.brinorio.shiq.core.Web2Native", methodMap, "restart", "E0wcb4f");
		JsBridge.registerMethod("com.brinorio.shiq.core.Web2Native", methodMap, "getVersionCmds", "Xe3waxuu");
		JsBridge.registerMethod("com.brinorio.shiq.core.Web2Native", methodMap, "getTestIdx", "Quex8m");
		JsBridge.registerMethod("com.brinorio.shiq.core.Web2Native", methodMap, preloadVideoCmd, "Fs5hbay");
		JsBridge.registerMethod("com.brinorio.shiq.core.Web2Native", methodMap, "getClientType", "Qri0nb");

		JsBridge.registerMethod("com.brinorio.shiq.core.Web2Native", methodMap, "setTestIdx", "Aorf69p");
		JsBridge.registerMethod("com.brinorio.shiq.core.Web2Native", methodMap, "getMaintainStr", "Svbsf7");

    }

	// 根网址：设置了 game.root 时用它（运行和测试），否则用内置的网址
	private static String rootUrl() throws Exception
	{
		// A set property wins. Decrypt errors propagate to the callers, which turn them into a
		// fallback value.
		String root = System.getProperty("game.root");
		return root != null ? root : DesCrypto.decryptAndroidBase64(DES_KEY);
	}

	//构建账号网址
    public String buildAccountUrl()
    {
		// Starts empty, so if rootUrl throws the method returns "".
		String accountUrl = "";
		try
		{
			accountUrl = rootUrl() + "/account/resurl";
			// With root R this gives
			// R/account/resurl?clienttype=100&channelid=2&packid=1017&test=0. The test flag is
			// fixed and ignores the stored test index.
			return String.format("%s?clienttype=%s&channelid=%s&packid=%s&test=0", accountUrl, clientType, channelId, packId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (Throwable t)
		{
		}
		return accountUrl;
    }

    public String Ezry5mb(Emi7264l msg)
    {
        return shenhe;
    }

	public String V2ms5gc(Emi7264l msg)
	{
		return maintain;
	}

    public String Svbsf7(Emi7264l msg)
    {
        return maintainStr;
    }


    // 返回根网址
    public String Ktzzhg6(Emi7264l msg)
    {
        try
        {
            // On failure the catch below logs the error and the method returns "".
            return rootUrl();
        }
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Throwable t)
		{
		}
		return "";
    }

    public String I3eq2e83(Emi7264l msg)
    {
		// Runs later on the UI thread. The caller gets "" without waiting for the message to hide.
		activity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					activity.hideMessage();
				}

        });

        return "";
    }
	
	// 设置测试代码
	public String Aorf69p(Emi7264l msg)
	{
		activity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					// Stored asynchronously, so a Quex8m call right after this one may still read
					// the old value.
					activity.putPreference(testIdxKey, msg.getString("testIdx"));
				}

			});

		return "";
	}

	public String Quex8m(Emi7264l msg)
	{
		// Returns "0" (defaultTest) when nothing is stored. getTestIndex gives the same value to
		// Java callers.
		return activity.getPreference(testIdxKey, defaultTest);
	}
	// 返回测试代码
	public String getTestIndex()
	{
		return activity.getPreference(testIdxKey, defaultTest);
	}
	
    public String Dq4v1z(Emi7264l msg)
    {
		activity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					// Posted to the UI thread. The JS caller gets "" right away.
					activity.Exit();
				}

        });
        return "";
    }

	// json参数 url-> 视频地址
    public String Vdyvtk8(Emi7264l msg)
    {
		activity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					// The url is read on the UI thread from the captured message.
					String url=msg.getString("url");
					activity.PlayVideo(url);
				}

			});
        return "";
    }

	//预加载视频
	public String Fs5hbay(Emi7264l msg)
	{
		activity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					String url=msg.getString("url");
					// Passes the same "url" key as Vdyvtk8, but downloads the file instead of
					// playing it.
					activity.downloadFile(url);
				}

			});
		return "";
	}

	//返回版本名字
	public String Luqojx(Emi7264l msg)
	{
		PackageManager pm = activity.getPackageManager();
		try
		{
			android.content.pm.PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
			// String.valueOf turns a null versionName into "null".
			return String.valueOf(packageInfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return "";
	}

	//返回版本号码
	public String Sh76733(Emi7264l msg)
	{
		PackageManager pm = activity.getPackageManager();
		String code = "";
		try
		{
			android.content.pm.PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
			// The int versionCode becomes decimal text. If the lookup fails, code stays "".
			code =  String.valueOf(packageInfo.versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return code;
	}


    public String E0wcb4f(Emi7264l msg)
    {

		activity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					// Posted like the other UI actions, so the returned "" does not mean the
					// restart happened.
					activity.restartApp();
				}

			});
        return "";
	}

	@JavascriptInterface
    public String DoJavaFunc(String jsonString)
    {
    	// A new message is built for each call, so no parsed state carries between calls.
    	Emi7264l msg = new Emi7264l();
		msg.merge(jsonString);
        JsBridge.log("call to Android Native  Func parms:" + jsonString);

        String cmd = msg.getString("cmd");
        // An unregistered or missing cmd falls through to the generic handler.
        if(methodMap.containsKey(cmd))
        {
            return JsBridge.dispatch(this, methodMap, msg);
        }
        else
        {
            //通用调用
            return Laegq3w5.instance.ToCallFunc(msg);
        }
	}

    public String Gdw2woq(Emi7264l msg)
    {
        return packId;
    }

    public String J6e2mg(Emi7264l msg)
    {
        return channelId;
    }

    public String Qri0nb(Emi7264l msg)
    {
        return clientType;
    }

    public String Xe3waxuu(Emi7264l msg)
    {
		// Tells JS which command name triggers preloading.
		return preloadVideoCmd;
    }
	
	
}
