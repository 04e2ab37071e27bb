/*
 * Carries messages between native code and a WebView page in both directions. Outgoing, callJs
 * turns a message into a call to the page's jsBridge.callJs function. Incoming, dispatch looks up
 * the message's cmd field in a map from names to Methods, filled beforehand by registerMethod or
 * registerClassMethods, and invokes the match on the given instance. Handlers take the message as
 * their first parameter, and the String they return goes back to the caller.
 */
package com.brinorio.shiq.common;

import android.os.Build;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class JsBridge {
    public static void callJs(Emi7264l msg, WebView webView) {
        // The JSON text is passed as a properly escaped JS string literal
        String script = "javascript:jsBridge.callJs(" + JSONObject.quote(msg.toJsonString()) + ")";
        // WebView has no evaluateJavascript before KitKat, so the javascript: URL is loaded there
        // instead; on newer versions the returned value is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl(script);
        }else {
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }

    public static void callJs(String cmd, WebView webView) {
        Emi7264l jsonMessage = new Emi7264l();
        jsonMessage.put("cmd", cmd);
        callJs(jsonMessage, webView);
    }

    public static void log(String message) {
        Log.d("native_java", message);
    }

    private static String invokeMethod(Object instance, Method method, Emi7264l msg) {


        try {
            // Reflective failures, including exceptions thrown inside the handler, are printed and
            // turned into an empty result.
            return (String)method.invoke(instance, msg);
        }catch (IllegalAccessException e) {
            e.printStackTrace();
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String dispatch(Object instance, Map<String, Method> methods, Emi7264l msg) {
        String cmd = msg.getString("cmd");
        String ret = "";
        // A cmd that is missing (getString gives "") or unregistered is only logged, and the
        // caller gets "".
        if (methods.containsKey(cmd)) {
            ret = invokeMethod(instance, methods.get(cmd), msg);
            log("ret:" + ret);
        }else {
            log(cmd + " func not found in native");
        }

        return ret;
    }

    public static void registerClassMethods(Map<String, Method> methods, String clsName) {
        Class<?> cls = null;
        try {
            cls = Class.forName(clsName);
        }catch(ClassNotFoundException e) {
            e.printStackTrace();
        }
        Method[] memberMethods = cls.getMethods();

        for(int i = 0; i < memberMethods.length; i++) {
            Method curMethod = memberMethods[i];
            Class<?>[] params = curMethod.getParameterTypes();
            // Matches every public method, inherited ones included, whose first parameter type
            // name contains Emi7264l, and keys it by its bare name, so methods sharing a name
            // overwrite each other.
            if (params.length >= 1 && params[0].getName().indexOf("Emi7264l") >= 0) {
                log("method:" + curMethod.getName());
                methods.put(curMethod.getName(), curMethod);
            }
        }
    }

    public static void registerMethod(String clsName, Map<String, Method> methods, String methodName, String funcName) {
        try {
            Class<?> cls = Class.forName(clsName);
            methods.put(methodName, cls.getMethod(funcName, Emi7264l.class));
        }catch(ClassNotFoundException e) {
            e.printStackTrace();
        }catch(NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
}
