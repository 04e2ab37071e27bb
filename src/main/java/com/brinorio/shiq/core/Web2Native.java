package com.brinorio.shiq.core;

import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import com.brinorio.shiq.GameActivity;
import com.brinorio.shiq.common.DesCrypto;
import com.brinorio.shiq.common.JsBridge;
import com.brinorio.shiq.common.JsonMessage;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Web2Native
{

	public static final String DES_KEY="lXx97MZoQtvu3cOJAygCSHTV1BqNN2/6";
	private static final String defaultTest = "0";
	private static final String preloadVideoCmd= "preloadVedio";
	private static final String packId = "1017";
	private static final String channelId = "2";
	private static final String testIdxKey = "test_idx";
	private static final String clientType = "100";

	private String shenhe;
	private String maintain;
	private String maintainStr;

    //内部方法字典
    private Map<String, Method> methodMap = new HashMap<String, Method>();
    private GameActivity activity;


    public void loadSettings(JsonMessage msg)
    {
		shenhe = msg.getString("shenhe");
		maintain = msg.getString("maintain");
		maintainStr = msg.getString("maintainstr");
    }

    //类初始化
    public Web2Native(GameActivity gameActivity)
    {
        this.activity = gameActivity;

        registerMethods();
    }

    // 将JS命令名映射到本类中按名称反射查找的方法
    private void registerMethods()
    {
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

	//构建账号网址
    public String buildAccountUrl()
    {
		String accountUrl = "";
		try
		{
			accountUrl = DesCrypto.decryptAndroidBase64(DES_KEY) + "/account/resurl";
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

    public String Ezry5mb(JsonMessage msg)
    {
        return shenhe;
    }

	public String V2ms5gc(JsonMessage msg)
	{
		return maintain;
	}

    public String getMaintainStr(JsonMessage msg)
    {
        return maintainStr;
    }


    // 返回根网址
    public String Ktzzhg6(JsonMessage msg)
    {
        try
        {
			String secondSiteUrl= DesCrypto.decryptAndroidBase64(DES_KEY);
            return secondSiteUrl;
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

    public String I3eq2e83(JsonMessage msg)
    {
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
	public String Aorf69p(JsonMessage msg)
	{
		activity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					activity.putPreference(testIdxKey, msg.getString("testIdx"));
				}

			});

		return "";
	}

	public String Quex8m(JsonMessage msg)
	{
		return activity.getPreference(testIdxKey, defaultTest);
	}
	// 返回测试代码
	public String getTestIndex()
	{
		return activity.getPreference(testIdxKey, defaultTest);
	}
	
    public String Dq4v1z(JsonMessage msg)
    {
		activity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					activity.Exit();
				}

        });
        return "";
    }

	// json参数 url-> 视频地址
    public String Vdyvtk8(JsonMessage msg)
    {
		activity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					String url=msg.getString("url");
					activity.PlayVideo(url);
				}

			});
        return "";
    }

	//预加载视频
	public String Fs5hbay(JsonMessage msg)
	{
		activity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					String url=msg.getString("url");
					activity.downloadFile(url);
				}

			});
		return "";
	}

	//返回版本名字
	public String Luqojx(JsonMessage msg)
	{
		PackageManager pm = activity.getPackageManager();
		try
		{
			android.content.pm.PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
			String versionName = String.valueOf(packageInfo.versionName);
			return versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return "";
	}

	//返回版本号码
	public String Sh76733(JsonMessage msg)
	{
		PackageManager pm = activity.getPackageManager();
		String code = "";
		try
		{
			android.content.pm.PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
			code =  String.valueOf(packageInfo.versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return code;
	}


    public String E0wcb4f(JsonMessage msg)
    {

		activity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					activity.restartApp();
				}

			});
        return "";
	}

	@JavascriptInterface
    public String DoJavaFunc(String jsonString)
    {
    	JsonMessage msg = new JsonMessage();
		msg.merge(jsonString);
        JsBridge.log("call to Android Native  Func parms:" + jsonString);

        String cmd = msg.getString("cmd");
        if(methodMap.containsKey(cmd))
        {
            return JsBridge.dispatch(this, methodMap, msg);
        }
        else
        {
            //通用调用
            return GameSdkHandler.instance.ToCallFunc(msg);
        }
	}

    public String Gdw2woq(JsonMessage msg)
    {
        return packId;
    }

    public String J6e2mg(JsonMessage msg)
    {
        return channelId;
    }

    public String Qri0nb(JsonMessage msg)
    {
        return clientType;
    }

    public String Xe3waxuu(JsonMessage msg)
    {
		return preloadVideoCmd;
    }
	
	
}
