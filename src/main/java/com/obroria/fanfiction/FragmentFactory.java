/*
 * A factory whose lookup ignores the fragment name and returns null for every input.
 */
package com.obroria.fanfiction;

import android.support.v4.app.FragmentActivity;

    public class FragmentFactory {
        public static FragmentActivity getAppropriateFragment(String fragmentName) {
            return null;
        }


    }
