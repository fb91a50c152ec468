package com.quavilix.seculogic.manager;

import com.quavilix.seculogic.color.ColorBase;
import com.quavilix.seculogic.color.ColorDbItem;
import com.quavilix.seculogic.color.ColorItem;
import com.quavilix.seculogic.db.dao.ColorDAO;
import com.quavilix.seculogic.entity.User;
import com.quavilix.seculogic.metric.ColumnInfo;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class ColorManager {
	static Logger logger = Logger.getLogger(ColorManager.class);
	private static final String BASE_DEFAULT = "default";
	
	/**
	 * reloadColorItem replaces the whole map, so lookups during a reload see only the items added
	 * so far.
	 */
	private static ConcurrentNavigableMap<String, ColorBase> mColorBase = new ConcurrentSkipListMap<String, ColorBase>() ;
	
	public static void init() {
		reloadColorItem(false);
		
		
	}
	/**
	 * Both paths pass false, so a reload only rebuilds memory and never writes to the DB.
	 */
	public static void reloadColorItem(boolean isUpdate){
		int cnt = 0;
		mColorBase = new ConcurrentSkipListMap<String, ColorBase>() ;
		ArrayList<ColorDbItem> alList = ColorDAO.getColorList();
		for (ColorDbItem ci : alList) {
			if(isUpdate)
				updateColorItem(ci, false);
			else
				addColorItem(ci, false);
			cnt++;
		}
		logger.info("ColorItem reloaded cnt="+ cnt);
	}
	
	public static ColorDbItem getColorItem(String colorKey){
		
		// Keys have the form "product-key;product-key". A key with no "-" becomes "default-key".
		// Guava throws IllegalArgumentException for an entry with no "-", more than one "-", or a
		// repeated product, e.g. "A-b;c" or "A-b-c". A null colorKey throws NullPointerException.
		Map<String, String>  keyMap = Splitter.on(";")
				.trimResults()
				.omitEmptyStrings()
				.withKeyValueSeparator("-")
				.split(colorKey.indexOf("-")>-1 ? colorKey:String.join("-", BASE_DEFAULT, colorKey));
		
		// The map keeps input order, so this is the first product in the string. Only that
		// product's key is looked up.
		String productName = keyMap.keySet().stream().collect(Collectors.toList()).get(0);
		return getColorItem( productName, colorKey.indexOf("-") > -1 ? keyMap.get(productName) : keyMap.get(BASE_DEFAULT));
		
	}
	
	/**
	 * An alias with no "-" is prefixed "default-". Entries are tried in order and the first one
	 * found wins. The result is null when none is found.
	 */
	public static ColorItem getColorItem(ColumnInfo coInfo, User user){
		Map<String, String>  keyMap = Splitter.on(";")
				.trimResults()
				.omitEmptyStrings()
				.withKeyValueSeparator("-")
				.split(coInfo.colorOrAlias.indexOf("-") > -1 ? coInfo.colorOrAlias : 
					String.join("-", BASE_DEFAULT, coInfo.colorOrAlias));
		
		Optional<ColorDbItem> chkItem =  keyMap.entrySet().stream().map(colorSet -> {
			return  getColorItem(colorSet.getKey(), colorSet.getValue());
		}).filter(Objects::nonNull).findFirst();
		
		return chkItem.isPresent() ? chkItem.get().getColor(user) : null;
	}
	
	
	public static ColorDbItem getColorItem( String productName, String colorKey){
		ColorBase cb = mColorBase.get(productName);
		if(cb==null){
			logger.warn("productName ["+productName+"] not found!"+mColorBase.keySet());
			return null;
		}
		// A null key is looked up as "".
		ColorDbItem cdb =  cb.getColorItem(Strings.nullToEmpty(colorKey));
		return cdb;
	}
	
	public static void addColorItem(ColorDbItem ci){
		addColorItem(ci, true);
	}
	
	/**
	 * Every item goes into the "default" base, which is created on first use. Memory is updated
	 * before the DB.
	 */
	public static void addColorItem(ColorDbItem ci, boolean dbInsert){
		ColorBase cb = mColorBase.get(BASE_DEFAULT);
		if(cb==null){
			cb = new ColorBase(BASE_DEFAULT);
			mColorBase.put(BASE_DEFAULT, cb);
		}
		cb.addColorItem(ci);
		if(dbInsert)
		ColorDAO.insertColor(ci);
	}
	
	
	public static void updateColorItem(ColorDbItem ci){
		updateColorItem(ci, true);
	}
	
	
	/**
	 * In memory this is the same as adding: the item is put again into "default". Only the DB call
	 * differs.
	 */
	public static void updateColorItem(ColorDbItem ci, boolean dbUpdate){
		ColorBase cb = mColorBase.get(BASE_DEFAULT);
		if(cb==null){
			cb =  new ColorBase(BASE_DEFAULT);
			mColorBase.put(BASE_DEFAULT, cb);
		}
		cb.addColorItem(ci);
		if(dbUpdate)
			ColorDAO.updateColor(ci);
	}
	
	
	
	/**
	 * Removes the item from the DB only. The cached item stays until the next reload.
	 */
	public static void deleteColorItem(ColorDbItem ci){
		ColorDAO.deleteColor(ci);
	}
	
	
}
