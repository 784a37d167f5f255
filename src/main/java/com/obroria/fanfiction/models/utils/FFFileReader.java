/*
 * Reads a text file bundled in the app's assets into one string, decoding it as UTF-8.
 */
package com.obroria.fanfiction.models.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FFFileReader {

		public String readFileFromAssets(Context ctx, String filePath) {

			
			InputStream is= null;
			StringBuilder sb = new StringBuilder("");         
	        try{ 
	            is = ctx.getAssets().open(filePath); 

	            InputStreamReader isr = new InputStreamReader(is,"UTF8"); 

	            BufferedReader reader = new BufferedReader(isr); 
	            // Lines are appended with no separator, so line breaks are dropped: a file with
	            // lines "a" and "b" yields "ab".
	            String line = reader.readLine(); 
	            while (line != null) { 
	                sb.append(line); 
	                line = reader.readLine(); 
	            } 

	            Log.i("file content ", sb.toString());
	        } catch (Exception e) { 
	            e.printStackTrace(); 
	        }finally{ 
	            // Only the underlying stream is closed here, and closing it also ends the readers
	            // wrapped around it.
	            try { 
	                if (is != null) {
	                    is.close(); 
	                }
	            } catch (IOException e) { 
	                e.printStackTrace(); 
	            } 
	        }         

	        return sb.toString();

		}
}
