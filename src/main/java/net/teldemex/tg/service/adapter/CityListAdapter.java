/*
 * Lists city names and maps an A–Z side bar to list positions through SectionIndexer, using the
 * pinyin of each city name. The mapping assumes two leading rows before the first city, so city i
 * sits at list position i+2, and positions 0 and 1 belong to the '*' section.
 */
package net.teldemex.tg.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.useche.www.R;

import java.util.ArrayList;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.model.CityInfo;

public class CityListAdapter extends BaseAdapter implements SectionIndexer {
	
	private Context context;
	private ArrayList<CityInfo> cities;
	
	public CityListAdapter(Context context, ArrayList<CityInfo> cities) {
		this.context = context;
		this.cities = cities;
	}
	
	public void setCities(ArrayList<CityInfo> cities) {
		this.cities = cities;
	}
	
	@Override
	public int getCount() {
		return cities.size();
	}
	
	public CityInfo getCity(int position) {
		return cities.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return this.getCity(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.citylist_item, null);
		TextView textView = (TextView) view.findViewById(R.id.citylist_textview);
		textView.setText(this.getCity(position).cityName);
		return view;
	}

	/**
	 * The letters of the A–Z bar: '*' for the top of the list, then each city's first pinyin
	 * letter, once, in list order.
	 */
	public char[] getLetters() {
		// E.g. cities whose pinyin starts with b, s, b give "*BS": each letter is upper-cased and
		// kept once, in list order, not sorted.
		StringBuilder letters = new StringBuilder("*");
		for (CityInfo city : cities) {
			char letter = Character.toUpperCase(CommonUtils.toPinyin(city.cityName).charAt(0));
			if (letters.indexOf(String.valueOf(letter)) < 0) {
				letters.append(letter);
			}
		}
		return letters.toString().toCharArray();
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		for(int i=0; i<cities.size(); i++) {
			// sectionIndex is a character code: for cities whose upper-cased pinyin starts with B
			// then S, 'S' returns 1+2 = 3. A letter with no city gives -1.
			if(CommonUtils.toPinyin(cities.get(i).cityName).toUpperCase().startsWith(String.valueOf((char)sectionIndex))) {
				return i+2;
			}
			// *
			if(sectionIndex==42) {
				return 0;// 跳到置顶
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		
		if(position<2) {
			return '*';
		}
		
		int i = position - 2;
		// The city's pinyin initial is returned as toPinyin gives it, without upper-casing.
		if(cities.size()>0 && cities.get(i).cityName!=null) {
			char[] charArr = CommonUtils.toPinyin(cities.get(i).cityName).toCharArray();
			if(charArr!=null && charArr.length>0) {
				return charArr[0];// 取拼音首字母
			}
		}
		return '*';
	}

}
