/*
 * Holds shared activity request codes and small view helpers: picking a map icon from a vehicle
 * type name, turning a MaterialEditText into a scrollable multi-line box, coloring the last word
 * of the app name, and reading one attribute of a vehicle type from a list of maps. The methods
 * share no state and can be called in any order.
 */
package com.utils;

import android.app.Activity;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hero.kiosk.R;
import com.view.MTextView;
import com.view.editBox.MaterialEditText;

import java.util.ArrayList;
import java.util.HashMap;

public class MyUtils {
    
    /**
     * The codes run consecutively from 2401 to 2410, so each one is distinct and a result handler
     * can tell them apart.
     */
    public static final int SELECT_COUNTRY_REQ_CODE = 2401;
    public static final int VERIFY_MOBILE_REQ_CODE = 2402;
    public static final int SEARCH_DEST_LOC_REQ_CODE = 2403;
    public static final int SEARCH_PICKUP_LOC_REQ_CODE = 2404;
    public static final int REQUEST_CODE_NETWOEK_ON = 2405;
    public static final int REQUEST_CODE_GPS_ON = 2406;
    public static final int ADD_HOME_LOC_REQ_CODE = 2407;
    public static final int ADD_MAP_LOC_REQ_CODE = 2408;
    public static final int ADD_WORK_LOC_REQ_CODE = 2409;
    public static final int PLACE_CUSTOME_LOC_REQUEST_CODE = 2410;
    
    public static int getIconId(String vehicleTypeName) {
        int iconId;
        // A null name throws NullPointerException, and lowercasing uses the default locale.
        // Matching is by prefix, so "SUV Premium" becomes "suv premium" and gets the SUV icon,
        // while a name that matches no prefix, including an empty one, gets the car icon.
        vehicleTypeName = vehicleTypeName.toLowerCase();
        
        if (vehicleTypeName.startsWith("normal")) {
            iconId = R.mipmap.ic_map_top_normal;
        } else if (vehicleTypeName.startsWith("luxurious")) {
            iconId = R.mipmap.ic_map_top_luxurious;
        } else if (vehicleTypeName.startsWith("suv")) {
            iconId = R.mipmap.ic_map_top_suv;
        } else if (vehicleTypeName.startsWith("cargocar")) {
            iconId = R.mipmap.ic_map_top_cargo_car;
        } else if (vehicleTypeName.startsWith("electric")) {
            iconId = R.mipmap.ic_map_top_electric;
        } else if (vehicleTypeName.startsWith("bike") || vehicleTypeName.startsWith("motobike")) {
            iconId = R.mipmap.ic_map_top_bike;
        } else if (vehicleTypeName.startsWith("sportsbike")) {
            iconId = R.mipmap.ic_map_top_bike_sports;
        } else if (vehicleTypeName.startsWith("scooter")) {
            iconId = R.mipmap.ic_map_top_scooter;
        } else if (vehicleTypeName.startsWith("auto")) {
            iconId = R.mipmap.ic_map_top_auto;
        } else if (vehicleTypeName.startsWith("cycle")) {
            iconId = R.mipmap.ic_map_top_cycle;
        } else if (vehicleTypeName.startsWith("truck")) {
            iconId = R.mipmap.ic_map_top_truck;
        } else if (vehicleTypeName.startsWith("minitruck")) {
            iconId = R.mipmap.ic_map_top_truck_mini;
        } else {
            iconId = R.mipmap.ic_map_top_car;
        }
        
        return iconId;
    }
    
    public static void editBoxMultiLine(MaterialEditText input) {
        input.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        input.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        
        input.setOnTouchListener((v, event) -> {
            // While the box has focus, its parent is asked not to intercept touches, so a drag
            // scrolls the text instead of the surrounding scrolling container.
            if (input.hasFocus()) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // On release the parent may intercept again; the box still handles the release.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            
            // Returning false leaves the event to the box's own touch handling, so cursor
            // placement and text scrolling still work.
            return false;
        });
        
        input.setFloatingLabel(0);
        input.setSingleLine(false);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setGravity(Gravity.TOP);
    }
    
    public static void setAppName(Activity mContext, MTextView bannerTitleTxt) {
        String name = mContext.getString(R.string.APP_TYPE_NAME);
        Spannable spannableStr = new SpannableString(name);
        // lastIndexOf returns -1 when there is no space, so the whole name is colored. For "Ride
        // Now" the last word is "Now" and the span covers characters 5 to 8.
        String lastWord = name.substring(name.lastIndexOf(" ") + 1);
        spannableStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.appThemeColor_1)), name.length() - lastWord.length(), name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bannerTitleTxt.setText(spannableStr);
    }
    
    public static String getSelectedCarTypeData(String vCarType, ArrayList<HashMap<String, String>> vehicleTypeList, String getKey) {
        String value = "";
        // Returns the value of the first entry whose iVehicleTypeId equals vCarType, or "" when
        // none matches; an entry without iVehicleTypeId throws NullPointerException, and a
        // matching entry that lacks getKey yields null.
        for (int i = 0; i < vehicleTypeList.size(); i++) {
            HashMap<String, String> vehicle = vehicleTypeList.get(i);
            String vCarTypes = vehicle.get("iVehicleTypeId");
            
            if (vCarTypes.equals(vCarType)) {
                value = vehicle.get(getKey);
                break;
            }
        }
        return value;
    }
}
