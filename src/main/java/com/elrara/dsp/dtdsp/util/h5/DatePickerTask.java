/*
 * Page call that opens a date picker and returns the picked date to the page. The dialog opens
 * preset to the current date from a fresh Calendar. On confirmation, the shared owner map is
 * refilled with year, month and day as strings, serialised to JSON and passed to the page's
 * callback.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Opens a date picker on today's date and returns the picked date to the page as
 * {"year":"…","month":"…","day":"…"} (month from 1).
 */
class DatePickerTask implements Runnable, DatePickerDialog.OnDateSetListener {
    final AllJavaScriptInterface owner;
    final int callbackId;

    DatePickerTask(AllJavaScriptInterface owner, int callbackId) {
        this.owner = owner;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, which is what DatePickerDialog expects, so no shift is
        // needed here.
        new DatePickerDialog(owner._activity, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The map is shared across owner calls, so it is cleared first; otherwise keys left by an
        // earlier call would go to the page too.
        owner._map.clear();
        owner._map.put("year", String.valueOf(year));
        // The picker reports months from 0; adding 1 gives the calendar month, so picking March
        // sends "3".
        owner._map.put("month", String.valueOf(month + 1));
        owner._map.put("day", String.valueOf(dayOfMonth));
        owner.callJsFunction(owner._webView, callbackId, owner.simpleMapToJsonStr(owner._map));
    }
}
