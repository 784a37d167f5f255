/*
 * Carries three separate lists of filter options: languages, categories and types. Each list is
 * set and read on its own through plain accessors. No field is initialised, so each getter returns
 * null until its setter has been called.
 */
package com.obroria.fanfiction.models.dto;

import com.obroria.fanfiction.models.bo.FilterBO;

import java.util.ArrayList;

public class JustinFilterDTO {
	
	private ArrayList<FilterBO> listLanguages;
	
	private ArrayList<FilterBO> listCategories;
	
	private ArrayList<FilterBO> listTypes;

	public ArrayList<FilterBO> getListLanguages() {
		return listLanguages;
	}

	public void setListLanguages(ArrayList<FilterBO> listLanguages) {
		this.listLanguages = listLanguages;
	}

	public ArrayList<FilterBO> getListCategories() {
		return listCategories;
	}

	public void setListCategories(ArrayList<FilterBO> listCategories) {
		this.listCategories = listCategories;
	}

	public void setListTypes(ArrayList<FilterBO> listTypes) {
		this.listTypes = listTypes;
	}

	public ArrayList<FilterBO> getListTypes() {
		return listTypes;
	}

}
