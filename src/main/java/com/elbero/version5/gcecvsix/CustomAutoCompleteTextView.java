/*
 * An AutoCompleteTextView whose suggestion items are HashMaps; picking one fills the field with
 * that map's "description" value.
 */
package com.elbero.version5.gcecvsix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
    /** Each item in the autocompletetextview suggestion list is a hashmap object */
        HashMap<String, String> hm = (HashMap<String, String>) selectedItem;
        // A null is returned when the map has no "description" key.
        return hm.get("description");
    }

}
