package com.obroria.fanfiction.models.bl.javascript;

import android.text.Html;
import android.util.Log;

import com.obroria.fanfiction.models.utils.CodeUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * A class that wraps the JS engine handling the JS scripts
 */
public class JSManager {

    /**
     * The JS Context object.
     */
    private static Context context = null;

    /**
     * The Scope object to which the JS scripts and host java functions are added.
     */
    private static ScriptableObject scope = null;

    /**
     * A regex match helper. It is exposed to the JS scripts.
     * @param source  source string
     * @param pattern the pattern as a string (as in the source). This param will be flagged as dot-all and
     *                multiline automatically.
     * @return An array that contains the matches.
     */
    public static String[] regexMatch(String source, String pattern){

        ArrayList <String> list = new ArrayList<String>();

        // DOTALL lets "." cross line breaks and MULTILINE makes ^ and $ match at each line, so
        // scripts need no inline flags. A bad pattern throws PatternSyntaxException into the
        // calling script.
        Pattern r = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE);
        Matcher m = r.matcher(source);
        while (m.find()) {
            // This is the whole match (group 0); capture groups are dropped. No match gives an
            // empty array.
            list.add(source.substring(m.start(), m.end()));
        }
        return CodeUtils.convertListToStringArray(list);
    }

    /**
     * Enters the JS context and, if the scope doesn't exist yet, creates it and loads the scripts into it.
     * @param activityContext A Context object.
     * @throws NoSuchMethodException
     */
    public static void initSharedScope(android.content.Context activityContext) throws NoSuchMethodException {

        context = Context.enter();

        if (scope==null){

            // Level -1 runs Rhino in interpreted mode, because it cannot compile scripts to JVM
            // bytecode on Android.
            context.setOptimizationLevel(-1);

            // The scope is built only once per process; later calls reuse it, along with the
            // scripts already evaluated in it.
            scope = context.initStandardObjects();

            ScriptLoader.loadScripts(scope, context, activityContext);

        }



    }

    /**
     * Regex helper exposed to the JS scripts. Returns a flat array of groupCount()+1 entries per
     * match: group 0, then each group. For example, "(a)(b)?" on "ab a" gives
     * ["ab","a","b","a","a",null], with null for an unmatched group.
     */
    public static String[] regexCapture(String source, String pattern){

        ArrayList<String> list = new ArrayList<String>();


        Pattern r = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE);
        Matcher m = r.matcher(source);
        while (m.find()) {
            int i;
            for ( i = 0; i <= m.groupCount() ; i++) {
                list.add(m.group(i));
            }
        }

        return CodeUtils.convertListToStringArray(list);

    }

    /**
     * Exposed to the JS scripts. Html.fromHtml also decodes entities, so the result is plain text.
     */
    public static String stripTags(String source) {

        return Html.fromHtml(source).toString();

    }

    /**
     * Calls a JS function from the shared scope.
     * @param activityContext A Context object.
     * @param functionName Name of the JS function to call.
     * @param arguments Argument list.
     * @return The result of the JS function.
     * @throws NoSuchMethodException
     */
    public static Object call(android.content.Context activityContext, String functionName, Object[] arguments) throws NoSuchMethodException {

        long start = System.nanoTime();

        initSharedScope(activityContext);

        // The scope serves as both the lookup scope and "this", so functions see the shared
        // globals.
        Function function = (Function)scope.get(functionName);
        Object result = function.call(context, scope, scope, arguments);

        long end = System.nanoTime();

        // Nanoseconds divided by 1,000,000 gives whole milliseconds.
        long time = (end-start)/1000000;
        Log.i("Javascript call ", functionName + " took " + time);

        return result;
    }



}
