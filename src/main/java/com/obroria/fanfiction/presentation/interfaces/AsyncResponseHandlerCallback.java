/*
 * Callback base with two empty hooks; subclasses override only those they need.
 */
package com.obroria.fanfiction.presentation.interfaces;

public abstract class AsyncResponseHandlerCallback {

    public void onPreExecute (){}

    public void onPostExecute ( Object object){}

}
