/*
 * Turns a Password's creation time into display text and caches it in text. The constructor fills
 * it once, and refresh recomputes it from the current clock; PasswordListAdapter calls refresh
 * from its notifyDataSetChanged, so relative labels like minutes ago stay current. Times less than
 * a minute, an hour or a day old get relative strings; anything older, or in the future, is
 * formatted as a date.
 */
package app.ui.list;

import android.content.Context;
import android.text.format.DateUtils;

import com.milera.walletspasswordfreeversion.R;

import model.password.Password;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateLabel {

    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    public String text;
    public Password entry;
    Context context;

    public DateLabel(Password entry, Context context) {
        this.context = context;
        this.entry = entry;
        refresh();
    }

    public String formatTimeAgo(long t){

        SimpleDateFormat format = dateFormat;
        long now = System.currentTimeMillis();

        long diff = now - t;

        // A t later than now skips every branch and falls through to the full date format.
        if(t <= now)
            if( diff < DateUtils.MINUTE_IN_MILLIS)
                return context.getString(R.string.just_now);
            else if(diff < DateUtils.HOUR_IN_MILLIS) {
                String ago = context.getString(R.string.minute_ago);
                // Integer division floors the count: a diff of 150000 ms gives 150000 / 60000 = 2
                // minutes.
                return String.format(Locale.getDefault(), ago, diff / DateUtils.MINUTE_IN_MILLIS);
            }else if(diff < DateUtils.DAY_IN_MILLIS) {
                String ago = context.getString(R.string.hour_ago);
                return String.format(Locale.getDefault(), ago, diff / DateUtils.HOUR_IN_MILLIS);
            }else if(diff < 365 * DateUtils.DAY_IN_MILLIS)
                format = shortDateFormat;

        return format.format(t);
    }

    public void refresh() {
        text = formatTimeAgo(entry.getCreateDate());
    }
}
