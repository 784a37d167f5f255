/*
 * Holds named groups of filter options, keyed by name and kept in insertion order, and returns
 * them whole, by key, or as an array of key names. Every method that touches the map checks it for
 * null. After the map is set to null, adds are ignored and lookups return null.
 */
package com.obroria.fanfiction.models.dto;

import com.obroria.fanfiction.models.bo.FilterBO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FilterDTO implements Serializable {
	
	private LinkedHashMap<String, ArrayList> listFilters = null;
	
	public FilterDTO() {
		listFilters = new LinkedHashMap<String, ArrayList>();
	}

	public FilterDTO(LinkedHashMap<String, ArrayList> listFilters) {
		this.listFilters = listFilters;
	}
	
	public LinkedHashMap<String, ArrayList> getListFilters() {
		return listFilters;
	}

	public void setListFilters(LinkedHashMap<String, ArrayList> listFilters) {
		this.listFilters = listFilters;
	}

	public void addFilter(String key, ArrayList listFilter) {
		if (this.listFilters != null) {
			this.listFilters.put(key, listFilter);
		}
	}
	
	/**
	 * Keys come back in the map's insertion order. An empty map gives an empty array and a null
	 * map gives null.
	 */
	public String[] getKeyList() {
		String[] keys = null;
		
		if (this.listFilters != null) {
			Object[] keysArray = this.listFilters.keySet().toArray();
			
			keys = new String[keysArray.length];
			
			for (int i = 0; i < keysArray.length; i ++) {
				keys[i] = keysArray[i].toString(); 
			}
		}
		
		return keys;
	}
	
	/**
	 * A missing key and a null map both give null.
	 */
	public ArrayList<FilterBO> getFilter(String key) {
		
		if (this.listFilters != null) {
			return this.listFilters.get(key);
		} else {
			return null;
		}
		
	}

}
