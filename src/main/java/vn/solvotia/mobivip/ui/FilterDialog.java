/*
 * Presents a full-width filter dialog whose rows open nested pickers for city, districts, place
 * types, purposes, opening times, price and sale-off, and keeps each confirmed choice in fields of
 * the dialog. Multi-select pickers share one pattern: build HashMap rows from MetaInfo once,
 * re-tick the rows that match the stored choices by text, let the user toggle ticks, and rebuild
 * the stored list only when OK is pressed. District rows depend on the chosen city, so choosing a
 * city drops the stored districts. The OK button packs every stored choice into an Intent and
 * hands it to the subclass through onResult before closing.
 */
package vn.solvotia.mobivip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.model.City;
import vn.solvotia.mobivip.model.District;
import vn.solvotia.mobivip.model.GeneralData;
import vn.solvotia.mobivip.model.MetaInfo;

/**
 * Subclasses must implement onResult to receive the packed filter Intent; everything else is
 * handled here.
 */
public abstract class FilterDialog extends Dialog
{
	/**
	 * Set to the first city in the constructor and replaced only by the city picker, so the
	 * district picker and the result always have a city to read.
	 */
	private City selectedCity;

	Context context;
	/**
	 * Price bounds are kept as strings already multiplied by 1000, while the sale-off bounds keep
	 * the picker's raw strings.
	 */
	String minPriceSelected;
	String maxPriceSelected;
	String minSaleoffSelected;
	String maxSaleoffSelected;
	/**
	 * Row caches for the pickers, each row a HashMap read by the list adapter; they live as long
	 * as the dialog, so ticks made and cancelled stay in them until the next opening resets them.
	 */
	ArrayList<HashMap<String, Object>> listCity;
	ArrayList<HashMap<String, Object>> listDistrict;
	ArrayList<HashMap<String, Object>> listPurPose;
	ArrayList<HashMap<String, Object>> listTypesOfplace;
	ArrayList<HashMap<String, Object>> listTimeOpen;
	/**
	 * Confirmed choices as GeneralData(value, text); null means the picker was never confirmed,
	 * which makes onClick_finishFilter leave that key out of the result.
	 */
	List<GeneralData> selectedDistricts;
	List<GeneralData> selectedPurpose;
	List<GeneralData> selectedTypesofPlace;
	List<GeneralData> selectedTime;

	/**
	 * MetaInfo's city list must hold at least one city, or get(0) throws before any view is wired.
	 */
	public FilterDialog(Context context)
	{
		super(context);
		// The no-title feature has to be requested before setContentView adds content, and init
		// needs the content view in place because it looks up every row by id.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_filter);
		// The attributes object is changed in place so the dialog spans the full screen width
		// instead of wrapping its content.
		getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		selectedCity = MetaInfo.getMetaInfo().getCityList().get(0);
		this.context = context;
		init();
	}

	/**
	 * Wires each row of the layout to its handler and builds the purpose and place-type row caches
	 * up front.
	 */
	private void init()
	{
		findViewById(R.id.btnChooseCity).setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				onClick_ChooseCity(v);
			}
		});
		findViewById(R.id.btnChooseDistrict).setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				onClick_ChooseDistrict(v);
			}
		});
		findViewById(R.id.llKindOfLocation).setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				onClick_KindOfLocation(v);
			}
		});
		findViewById(R.id.llPurpose).setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				onClick_ChoosePurPose(v);
			}
		});
		findViewById(R.id.llPrice).setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				onClick_ChoosePrice(v);
			}
		});
		// The sale-off row starts hidden, so its listener only fires if the row is made visible
		// again.
		findViewById(R.id.llSaleoff).setVisibility(View.GONE);
		findViewById(R.id.llSaleoff).setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				onClick_ChooseSaleoff(v);
			}
		});
		findViewById(R.id.llTime).setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				onClick_ChooseTimeOpen(v);
			}
		});

		findViewById(R.id.okButton).setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				// hideSoftInputFromWindow only hides the keyboard and never opens it. It runs
				// before onClick_finishFilter dismisses the dialog.
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				onClick_finishFilter(v);
			}
		});

		findViewById(R.id.cancelButton).setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});

		// The null checks let this build share the same cache that the pickers would otherwise
		// create lazily on first opening.
		if (listPurPose == null)
		{
			listPurPose = new ArrayList<HashMap<String, Object>>();
			for (GeneralData purpose : MetaInfo.getMetaInfo().getPurposeList())
			{
				HashMap<String, Object> element = new HashMap<String, Object>();
				element.put("text", purpose.getText());
				element.put("value", purpose.getValue());
				element.put("selected", false);
				listPurPose.add(element);
			}
		}

		if (listTypesOfplace == null)
		{
			listTypesOfplace = new ArrayList<HashMap<String, Object>>();
			for (GeneralData place : MetaInfo.getMetaInfo().getTypesOfplaceList())
			{
				HashMap<String, Object> element = new HashMap<String, Object>();
				element.put("text", place.getText());
				element.put("value", place.getValue());
				element.put("selected", false);
				listTypesOfplace.add(element);
			}
		}
	}
	
	
	/**
	 * Opens a multi-select list of place types and, on OK, replaces selectedTypesofPlace and the
	 * summary label with the ticked rows.
	 */
	public void onClick_KindOfLocation(View v)
	{
		// Each row starts with "selected" as a Boolean false, which the click handler and the OK
		// handler cast without a null check.
		if (listTypesOfplace == null)
		{
			listTypesOfplace = new ArrayList<HashMap<String, Object>>();
			for (GeneralData place : MetaInfo.getMetaInfo().getTypesOfplaceList())
			{
				HashMap<String, Object> element = new HashMap<String, Object>();
				element.put("text", place.getText());
				element.put("value", place.getValue());
				element.put("selected", false);
				listTypesOfplace.add(element);
			}
		}
		
		// Stored choices are matched back to rows by text, ignoring case. All flags are cleared
		// first, so only confirmed choices start ticked.
		for (HashMap<String, Object> element : listTypesOfplace)
			element.put("selected", false);
		if (selectedTypesofPlace != null)
		{
			for (GeneralData purpose : selectedTypesofPlace)
			{
				for (HashMap<String, Object> element : listTypesOfplace)
				{
					if (purpose.getText().equalsIgnoreCase(element.get("text").toString()))
						element.put("selected", true);
				}
			}
		}

		final ListItemDialog dialog = new ListItemDialog(getContext());
		dialog.setTitle(getContext().getString(R.string.text_filterdialog_chooseplacetype));
		String[] src =
		{ "text", "selected" };
		int[] dest =
		{ R.id.txtTextItem, R.id.chkSelectBox };
		// src and dest pair by index: the "text" key fills txtTextItem and the "selected" key
		// drives chkSelectBox in every row.
		dialog.setAdapter(R.layout.single_list_item_selectable, listTypesOfplace, src, dest, new ListItemDialog.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position, HashMap<String, Object> element)
			{
				// Toggles the row's flag in place; notifyUpdate then redraws the checkbox from the
				// changed map.
				boolean selected = (Boolean) element.get("selected");
				if (!selected)
					element.put("selected", true);
				else
					element.put("selected", false);

				dialog.notifyUpdate();
			}
		});

		dialog.setLeftButton(getContext().getString(R.string.text_ok), new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				TextView txtLoaiHinhDaChon = (TextView) findViewById(R.id.txtLoaiHinhDaChon);
				txtLoaiHinhDaChon.setText("");

				// The existing list is emptied rather than replaced, so a list that
				// onClick_finishFilter later reads stays the same object.
				if (selectedTypesofPlace != null)
					selectedTypesofPlace.clear();
				else
					selectedTypesofPlace = new ArrayList<GeneralData>();

				for (HashMap<String, Object> purpose : dialog.getData())
				{
					boolean selected = (Boolean) purpose.get("selected");
					if (selected)
					{
						GeneralData gd = new GeneralData(purpose.get("value").toString(), purpose.get("text").toString());
						selectedTypesofPlace.add(gd);
						// Names are appended each followed by a full stop, so ticking two rows
						// "Cafe" and "Bar" shows "Cafe.Bar."; with none ticked the label stays
						// empty and the stored list is empty but not null.
						txtLoaiHinhDaChon.setText(txtLoaiHinhDaChon.getText() + "" + purpose.get("text").toString() + ".");
					}
				}

				dialog.dismiss();
			}
		}).setRightButton(getContext().getString(R.string.text_cancel), new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		}).show();
		 
	}

	/**
	 * Opens a range picker preset to 30 and 300; its OK callback stores the bounds and writes a
	 * summary into txtGiaCaDaChon.
	 */
	public void onClick_ChoosePrice(View v)
	{
		ChoosePriceDialog dialog = new ChoosePriceDialog(getContext())
		{

			@Override
			public void onClick_Ok(String minPrice, String maxPrice)
			{
				TextView txtGiaCaDaChon = (TextView) FilterDialog.this.findViewById(R.id.txtGiaCaDaChon);
				// The picker returns thousands, so "30" becomes "30000" and "300" becomes
				// "300000"; a string that is not a whole number makes parseInt throw here.
				minPriceSelected = String.valueOf(Integer.parseInt(minPrice) * 1000);
				maxPriceSelected = String.valueOf(Integer.parseInt(maxPrice) * 1000);
				if (minPriceSelected != null && minPriceSelected.length() > 0 && (maxPriceSelected == null || maxPriceSelected.length() == 0))
				{
					txtGiaCaDaChon.setText(minPriceSelected + " " + FilterDialog.this.context.getString(R.string.text_short_vnd_upcase));
				}
				else if (maxPriceSelected != null && maxPriceSelected.length() > 0 && (minPriceSelected == null || minPriceSelected.length() == 0))
				{
					txtGiaCaDaChon.setText(maxPriceSelected + " " + FilterDialog.this.context.getString(R.string.text_short_vnd_upcase));
				}
				else
				{
					// With both bounds set the label reads the minimum and unit, a dash, then the
					// maximum and unit, for example "30000" plus the unit, " - ", "300000" plus
					// the unit.
					txtGiaCaDaChon.setText(minPriceSelected + "" + FilterDialog.this.context.getString(R.string.text_short_vnd_upcase) + " - " + maxPriceSelected + ""
							+ FilterDialog.this.context.getString(R.string.text_short_vnd_upcase));
				}

			}
		};

		dialog.setMinPrice("30");
		dialog.setMaxPrice("300");
		dialog.show();
	}

	/**
	 * Reuses the price picker for a percentage range, keeping its strings unscaled, and shows them
	 * with a percent sign, for example "10 %-50 %".
	 */
	public void onClick_ChooseSaleoff(View v)
	{
		ChoosePriceDialog dialog = new ChoosePriceDialog(getContext())
		{

			@Override
			public void onClick_Ok(String minPrice, String maxPrice)
			{
				TextView txtGiamgiaDaChon = (TextView) FilterDialog.this.findViewById(R.id.txtGiamgiaDaChon);
				minSaleoffSelected = minPrice;
				maxSaleoffSelected = maxPrice;
				if (minSaleoffSelected != null && minSaleoffSelected.length() > 0 && (maxSaleoffSelected == null || maxSaleoffSelected.length() == 0))
				{
					txtGiamgiaDaChon.setText(minSaleoffSelected + " %");
				}
				else if (maxSaleoffSelected != null && maxSaleoffSelected.length() > 0 && (minSaleoffSelected == null || minSaleoffSelected.length() == 0))
				{
					txtGiamgiaDaChon.setText(maxSaleoffSelected + " %");
				}
				else
				{
					txtGiamgiaDaChon.setText(minSaleoffSelected + " %-" + maxSaleoffSelected + " %");
				}

			}
		};

		dialog.setMinPrice("10");
		dialog.setMaxPrice("50");
		// The slider is capped at 100 with steps of 5, matching a percentage range.
		dialog.setHighestMax(100);
		dialog.setStepMax(5);
		dialog.setUnit(getContext().getString(R.string.text_saleoffunit));
		dialog.setTitle(getContext().getString(R.string.text_choose_saleoff));
		dialog.show();
	}

	/**
	 * Same pattern as onClick_KindOfLocation, applied to the purpose list; the flags are cleared
	 * before re-ticking so ticks left by a cancelled opening are dropped.
	 */
	public void onClick_ChoosePurPose(View v)
	{
		if (listPurPose == null)
		{
			listPurPose = new ArrayList<HashMap<String, Object>>();
			for (GeneralData purpose : MetaInfo.getMetaInfo().getPurposeList())
			{
				HashMap<String, Object> element = new HashMap<String, Object>();
				element.put("text", purpose.getText());
				element.put("value", purpose.getValue());
				element.put("selected", false);
				listPurPose.add(element);
			}
		}

		for (HashMap<String, Object> element : listPurPose)
			element.put("selected", false);
		if (selectedPurpose != null)
		{
			for (GeneralData purpose : selectedPurpose)
			{
				for (HashMap<String, Object> element : listPurPose)
				{
					if (purpose.getText().equalsIgnoreCase(element.get("text").toString()))
						element.put("selected", true);
				}
			}
		}

		final ListItemDialog dialog = new ListItemDialog(getContext());
		dialog.setTitle(getContext().getString(R.string.text_filterdialog_choosepurpose));
		String[] src =
		{ "text", "selected" };
		int[] dest =
		{ R.id.txtTextItem, R.id.chkSelectBox };
		dialog.setAdapter(R.layout.single_list_item_selectable, listPurPose, src, dest, new ListItemDialog.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position, HashMap<String, Object> element)
			{
				boolean selected = (Boolean) element.get("selected");
				if (!selected)
					element.put("selected", true);
				else
					element.put("selected", false);

				dialog.notifyUpdate();
			}
		});

		dialog.setLeftButton(getContext().getString(R.string.text_ok), new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				TextView txtMucDichDaChon = (TextView) findViewById(R.id.txtMucDichDaChon);
				txtMucDichDaChon.setText("");

				if (selectedPurpose != null)
					selectedPurpose.clear();
				else
					selectedPurpose = new ArrayList<GeneralData>();

				for (HashMap<String, Object> purpose : dialog.getData())
				{
					boolean selected = (Boolean) purpose.get("selected");
					if (selected)
					{
						GeneralData gd = new GeneralData(purpose.get("value").toString(), purpose.get("text").toString());
						selectedPurpose.add(gd);
						txtMucDichDaChon.setText(txtMucDichDaChon.getText() + "" + purpose.get("text").toString() + ".");
					}
				}

				dialog.dismiss();
			}
		}).setRightButton(getContext().getString(R.string.text_cancel), new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		}).show();

	}

	/**
	 * Same multi-select pattern as the purpose picker, over MetaInfo's opening-time entries,
	 * storing the result in selectedTime and txtThoiGianDaChon.
	 */
	public void onClick_ChooseTimeOpen(View v)
	{
		if (listTimeOpen == null)
		{
			listTimeOpen = new ArrayList<HashMap<String, Object>>();
			for (GeneralData purpose : MetaInfo.getMetaInfo().getTimeOpen())
			{
				HashMap<String, Object> element = new HashMap<String, Object>();
				element.put("text", purpose.getText());
				element.put("value", purpose.getValue());
				element.put("selected", false);
				listTimeOpen.add(element);
			}
		}

		for (HashMap<String, Object> element : listTimeOpen)
			element.put("selected", false);
		if (selectedTime != null)
		{
			for (GeneralData purpose : selectedTime)
			{
				for (HashMap<String, Object> element : listTimeOpen)
				{
					if (purpose.getText().equalsIgnoreCase(element.get("text").toString()))
						element.put("selected", true);
				}
			}
		}

		final ListItemDialog dialog = new ListItemDialog(getContext());
		dialog.setTitle(getContext().getString(R.string.text_filterdialog_choosepurpose));
		String[] src =
		{ "text", "selected" };
		int[] dest =
		{ R.id.txtTextItem, R.id.chkSelectBox };
		dialog.setAdapter(R.layout.single_list_item_selectable, listTimeOpen, src, dest, new ListItemDialog.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position, HashMap<String, Object> element)
			{
				boolean selected = (Boolean) element.get("selected");
				if (!selected)
					element.put("selected", true);
				else
					element.put("selected", false);

				dialog.notifyUpdate();
			}
		});

		dialog.setLeftButton(getContext().getString(R.string.text_ok), new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				TextView txtThoiGianDaChon = (TextView) findViewById(R.id.txtThoiGianDaChon);
				txtThoiGianDaChon.setText("");

				if (selectedTime != null)
					selectedTime.clear();
				else
					selectedTime = new ArrayList<GeneralData>();

				for (HashMap<String, Object> purpose : dialog.getData())
				{
					boolean selected = (Boolean) purpose.get("selected");
					if (selected)
					{
						GeneralData gd = new GeneralData(purpose.get("value").toString(), purpose.get("text").toString());
						selectedTime.add(gd);
						txtThoiGianDaChon.setText(txtThoiGianDaChon.getText() + "" + purpose.get("text").toString() + ".");
					}
				}

				dialog.dismiss();
			}
		}).setRightButton(getContext().getString(R.string.text_cancel), new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		}).show();

	}

	/**
	 * Opens a single-choice city list; tapping a row commits the choice and closes it at once,
	 * without OK or Cancel buttons.
	 */
	public void onClick_ChooseCity(View v)
	{
		// Rows are built in the same order as MetaInfo's city list and cached, which is what lets
		// the tap handler index that list by position.
		if (listCity == null)
		{
			listCity = new ArrayList<HashMap<String, Object>>();
			for (City city : MetaInfo.getMetaInfo().getCityList())
			{
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("cityname", city.getName());
				temp.put("cityid", city.getId());
				listCity.add(temp);
			}
		}

		final ListItemDialog dialog = new ListItemDialog(getContext());
		String[] src =
		{ "cityname" };
		int[] dest =
		{ R.id.txtCityName };
		dialog.setTitle(getContext().getString(R.string.text_filterdialog_choosecity));
		dialog.setAdapter(R.layout.city_item, listCity, src, dest, new ListItemDialog.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position, HashMap<String, Object> element)
			{
				((TextView) findViewById(R.id.btnChooseCity)).setText(element.get("cityname").toString());
				((TextView) findViewById(R.id.btnChooseDistrict)).setText("");

				// Stored districts belong to the previous city, so they are dropped and the
				// district label is cleared; null also tells onClick_finishFilter to send no
				// district keys.
				if (selectedDistricts != null)
				{
					selectedDistricts.clear();
					selectedDistricts = null;
				}

				// The City object is fetched again by position, so the rows and MetaInfo's list
				// have to stay in the same order.
				selectedCity = MetaInfo.getMetaInfo().getCityList().get(position);
				((TextView) findViewById(R.id.btnChooseCity)).setText(selectedCity.getName());
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Opens a multi-select list of districts for selectedCity; unlike the other pickers, the rows
	 * are rebuilt on every opening because they depend on the current city.
	 */
	public void onClick_ChooseDistrict(View v)
	{
		updateDistrictListForCity();

		final ListItemDialog dialog = new ListItemDialog(getContext());
		dialog.setTitle(getContext().getString(R.string.text_filterdialog_choosedistrict));
		
		String[] src =
		{ "districtname", "districtselected" };
		int[] dest =
		{ R.id.txtTextItem, R.id.chkSelectBox };
		
		// Ticks rows whose district name equals a stored choice ignoring case, the same match
		// updateDistrictListForCity uses when it builds the rows.
		if (selectedDistricts != null)
		{
			for (GeneralData purpose : selectedDistricts)
			{
				for (HashMap<String, Object> element : listDistrict)
				{
					if (purpose.getText().equalsIgnoreCase(element.get("districtname").toString()))
						element.put("districtselected", true);
				}
			}
		}
		
		dialog.setAdapter(R.layout.single_list_item_selectable, listDistrict, src, dest, new ListItemDialog.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position, HashMap<String, Object> element)
			{
				boolean districtselected = (Boolean) element.get("districtselected");
				if (!districtselected)
					element.put("districtselected", true);
				else
					element.put("districtselected", false);

				dialog.notifyUpdate();
			}
		});

		// On OK, selectedDistricts and the district button text are rebuilt from the ticked rows,
		// with each name followed by a full stop.
		dialog.setLeftButton(getContext().getString(R.string.text_ok), new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{

				TextView btnDistrict = (TextView) findViewById(R.id.btnChooseDistrict);
				btnDistrict.setText("");
				if (selectedDistricts != null)
					selectedDistricts.clear();
				else
					selectedDistricts = new ArrayList<GeneralData>();

				Log.i("FilterDialog", "districtselected:" + dialog.getData().size());
				for (HashMap<String, Object> district : dialog.getData())
				{
					boolean districtselected = (Boolean) district.get("districtselected");
					Log.i("FilterDialog", "districtselected:" + districtselected);
					if (districtselected == true)
					{
						// The district id goes in as the value and the name as the text, which is
						// how onClick_finishFilter later splits them into the districtId and
						// districtName arrays.
						GeneralData gd = new GeneralData(district.get("districtid").toString(), district.get("districtname").toString());

						selectedDistricts.add(gd);
						btnDistrict.setText(btnDistrict.getText() + "" + district.get("districtname").toString() + ".");
					}
				}

				dialog.dismiss();
			}
		}).setRightButton(getContext().getString(R.string.text_cancel), new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Packs every stored choice into a new Intent, passes it to onResult and then closes the
	 * dialog.
	 */
	public void onClick_finishFilter(View v)
	{
		Intent intent = new Intent();
		// selectedCity is set in the constructor, so cityId and cityName are sent even when the
		// city row has been hidden by disableCitySelect.
		if (selectedCity != null)
		{
			intent.putExtra("cityId", selectedCity.getId());
			intent.putExtra("cityName", selectedCity.getName());
		}

		intent.removeExtra("districtId");
		intent.removeExtra("districtName");
		if (selectedDistricts != null)
		{
			// Ids and names go into two parallel arrays of the same length, so index i in one
			// matches index i in the other, for example districtId[1] with districtName[1].
			String[] arrDistrictId = new String[selectedDistricts.size()];
			String[] arrDistrictName = new String[selectedDistricts.size()];
			for (int i = 0; i < selectedDistricts.size(); i++)
			{
				GeneralData districtData = selectedDistricts.get(i);
				arrDistrictId[i] = districtData.getValue();
				arrDistrictName[i] = districtData.getText();

			}
			intent.putExtra("districtId", arrDistrictId);
			intent.putExtra("districtName", arrDistrictName);
		}
		
		intent.removeExtra("categoryId");
		intent.removeExtra("categoryId");
		if (selectedTypesofPlace != null)
		{
			String[] arrCatId = new String[selectedTypesofPlace.size()];
			String[] arrCatName = new String[selectedTypesofPlace.size()];
			for (int i = 0; i < selectedTypesofPlace.size(); i++)
			{
				GeneralData categoryData = selectedTypesofPlace.get(i);
				arrCatId[i] = categoryData.getValue();
				arrCatName[i] = categoryData.getText();
			}
			intent.putExtra("purposeId", arrCatId);
			intent.putExtra("purposeName", arrCatName);
		}

		// The purpose keys are cleared right before they are written, so after this block
		// purposeId and purposeName hold only values from selectedPurpose, or are absent when it
		// is null.
		intent.removeExtra("purposeId");
		intent.removeExtra("purposeName");
		if (selectedPurpose != null)
		{
			String[] arrPurposeId = new String[selectedPurpose.size()];
			String[] arrPurposeName = new String[selectedPurpose.size()];
			for (int i = 0; i < selectedPurpose.size(); i++)
			{
				GeneralData purposeData = selectedPurpose.get(i);
				arrPurposeId[i] = purposeData.getValue();
				arrPurposeName[i] = purposeData.getText();
			}
			intent.putExtra("purposeId", arrPurposeId);
			intent.putExtra("purposeName", arrPurposeName);
		}
		
		// Place types are sent as categoryId and categoryName arrays built in the same way as the
		// district arrays.
		intent.removeExtra("categoryId");
		intent.removeExtra("categoryName");
		if (selectedTypesofPlace != null)
		{
			String[] arrtypePlaceId = new String[selectedTypesofPlace.size()];
			String[] arrtypePlaceName = new String[selectedTypesofPlace.size()];
			for (int i = 0; i < selectedTypesofPlace.size(); i++)
			{
				GeneralData typePlaceData = selectedTypesofPlace.get(i);
				arrtypePlaceId[i] = typePlaceData.getValue();
				arrtypePlaceName[i] = typePlaceData.getText();
			}
			intent.putExtra("categoryId", arrtypePlaceId);
			intent.putExtra("categoryName", arrtypePlaceName);
		}
		
		
		// Price and sale-off bounds are added only when they are not blank, so an untouched picker
		// leaves both keys out of the Intent.
		intent.removeExtra("MinPrice");
		intent.removeExtra("MaxPrice");
		if (minPriceSelected != null && minPriceSelected.trim().length() > 0)
		{
			intent.putExtra("MinPrice", minPriceSelected);
		}
		if (maxPriceSelected != null && maxPriceSelected.trim().length() > 0)
		{
			intent.putExtra("MaxPrice", maxPriceSelected);
		}
		

		intent.removeExtra("MinSaleoff");
		intent.removeExtra("MaxSaleoff");
		if (minSaleoffSelected != null && minSaleoffSelected.trim().length() > 0)
		{
			intent.putExtra("MinSaleoff", minSaleoffSelected);
		}
		if (maxSaleoffSelected != null && maxSaleoffSelected.trim().length() > 0)
		{
			intent.putExtra("MaxSaleoff", maxSaleoffSelected);
		}
		
		intent.removeExtra("timeopenId");
		intent.removeExtra("timeopenName");
		if (selectedTime != null)
		{
			String[] arrtimeopenId = new String[selectedTime.size()];
			String[] arrtimeopenName = new String[selectedTime.size()];
			for (int i = 0; i < selectedTime.size(); i++)
			{
				GeneralData timeopenData = selectedTime.get(i);
				arrtimeopenId[i] = timeopenData.getValue();
				arrtimeopenName[i] = timeopenData.getText();
			}
			intent.putExtra("timeopenId", arrtimeopenId);
			intent.putExtra("timeopenName", arrtimeopenName);
		}
		
		
		// onResult runs while the dialog is still showing, and the dialog is dismissed only after
		// it returns.
		onResult(intent);
		dismiss();
	}

	/**
	 * Receives the filter Intent; keys appear only for choices that exist, string arrays for the
	 * list filters and plain strings for the bounds.
	 */
	public abstract void onResult(Intent intent);

	/**
	 * Hides only the city and district row; the default city chosen in the constructor is still
	 * written into the result.
	 */
	public void disableCitySelect()
	{
		findViewById(R.id.llCityAndDistrict).setVisibility(View.GONE);
	}

	/**
	 * Rebuilds listDistrict from selectedCity's districts, ticking rows whose name matches a
	 * stored district ignoring case, so earlier ticks survive each reopening.
	 */
	private void updateDistrictListForCity()
	{
		// Get the district list for current city
		if (listDistrict != null)
			listDistrict.clear();
		else
			listDistrict = new ArrayList<HashMap<String, Object>>();


		for (District district : selectedCity.getDistricts())
		{
			HashMap<String, Object> temp = new HashMap<String, Object>();
			temp.put("districtname", district.getName());
			temp.put("districtid", district.getId());
			temp.put("districtselected", false);
			
			// A district matching several stored entries is still ticked only once, because the
			// flag is simply set to true again.
			if (selectedDistricts != null)
			{
				for (GeneralData districtSelected : selectedDistricts)
				{
					if (district.getName().equalsIgnoreCase(districtSelected.getText()))
					{
						temp.put("districtselected", true);
					}
				}
			}


			listDistrict.add(temp);
		}
	}

}
