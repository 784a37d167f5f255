/*
 * Reads Parser.js and ServerBusiness.js from the app assets and evaluates them together as one
 * script in the scope JSManager creates. It then exposes JSManager's three static helpers, a base
 * URL constant, a logger and the network client as globals. A static flag limits loading to once
 * per process, so later calls return without touching the scope passed in.
 */
package com.obroria.fanfiction.models.bl.javascript;

import android.util.Log;

import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.models.bl.NetworkBL;
import com.obroria.fanfiction.models.utils.FFFileReader;
import com.obroria.fanfiction.models.utils.FFLogger;

import java.lang.reflect.Method;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.ScriptableObject;

/**
 * A class that loads the JS scripts
 */
public class ScriptLoader {

    /**
     * Set before evaluation, so if evaluating or binding throws, later calls still return early.
     */
    private static boolean isScriptLoaded = false;

    private ScriptLoader(){

    }

    /**
     * Loads the scripts in the given Script Scope.
     * @param scope The Script Scope to which the scripts are added.
     * @param context The Script Context.
     * @param activityContext A Context object used to read the scripts from the assets.
     * @throws NoSuchMethodException
     */
    public static void loadScripts(ScriptableObject scope, Context context, android.content.Context activityContext) throws NoSuchMethodException{

        if (isScriptLoaded)
            return;


        String parserScript = new FFFileReader().readFileFromAssets(activityContext, "Parser.js");
        String businessScript = new FFFileReader().readFileFromAssets(activityContext, "ServerBusiness.js");
        // The space keeps the last token of Parser.js from running into the first token of
        // ServerBusiness.js.
        String fullScript = parserScript + " " + businessScript;
        isScriptLoaded = true;

        Log.i("loading ", "Parser.js loaded");
        Log.i("loaded ", "Parser.js loaded");
        Log.i("loading ", "ServerBusiness.js loaded");
        // Error line numbers refer to the combined text, so ServerBusiness.js lines are offset by
        // Parser.js's length.
        context.evaluateString(scope, fullScript, "", 1, null);
        Log.i("loading ", "ServerBusiness.js loaded");


        // getMethod finds only public methods with exactly these parameter types and otherwise
        // throws NoSuchMethodException, which this method passes on.
        Method regexMatch = JSManager.class.getMethod("regexMatch",
                new Class[]{String.class, String.class});

        Method regexCapture = JSManager.class.getMethod("regexCapture",
                new Class[]{String.class, String.class});

        Method stripTagsMethod =
                JSManager.class.getMethod("stripTags", new Class[]{String.class});

        // FunctionObject wraps a static Java method as a callable JS function.
        FunctionObject match = new FunctionObject("regexMatch", regexMatch, scope);

        FunctionObject capture = new FunctionObject("regexCapture", regexCapture, scope);
        FunctionObject stripTags = new FunctionObject("stripTags", stripTagsMethod, scope);


        ScriptableObject.putProperty(scope, "regexMatch", match);
        ScriptableObject.putProperty(scope, "regexCapture", capture);
        ScriptableObject.putProperty(scope, "stripTags", stripTags);
        // Scripts cannot reassign a const property.
        ScriptableObject.putConstProperty(scope, "FAN_FIC_BASE_URL", Constants.FAN_FIC_BASE_URL);
        ScriptableObject.putProperty(scope, "log", new FFLogger());
        // Scripts reach these Java objects' public methods through Rhino's Java access.
        ScriptableObject.putProperty(scope, "httpClient", NetworkBL.getInstance());


    }

}
