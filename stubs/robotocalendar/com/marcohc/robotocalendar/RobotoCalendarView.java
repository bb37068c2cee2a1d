// Stand-in for the unserved, customised RobotoCalendarView library: a month grid that changes
// month, reports a tapped day and shows day markers. Only the members the app calls.
package com.marcohc.robotocalendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RobotoCalendarView extends LinearLayout {

    /** Listener: a(month, year) when the month changes, b(date) when a day is tapped. */
    public interface b {
        void a(int monthIndex, int year);

        void b(Date date);
    }

    private final Calendar current = Calendar.getInstance();
    private final Map<String, a> markers = new HashMap<>();
    private final TextView title;
    private final GridLayout grid;
    private b listener;

    public RobotoCalendarView(Context context) {
        this(context, null);
    }

    public RobotoCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(v -> changeMonth(-1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(v -> changeMonth(1));
        header.addView(previous);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next);
        addView(header);
        grid = new GridLayout(context);
        grid.setColumnCount(7);
        addView(grid);
        draw();
    }

    public void setRobotoCalendarListener(b listener) {
        this.listener = listener;
    }

    /** The day picked last, or today's date in the month shown. */
    public Date getDate() {
        return current.getTime();
    }

    /** Marks a day with a marker's colour. */
    public void o(Calendar day, a marker) {
        markers.put(key(day), marker);
        draw();
    }

    private static String key(Calendar day) {
        return day.get(Calendar.YEAR) + "-" + day.get(Calendar.MONTH) + "-" + day.get(Calendar.DAY_OF_MONTH);
    }

    private void changeMonth(int by) {
        current.set(Calendar.DAY_OF_MONTH, 1);
        current.add(Calendar.MONTH, by);
        markers.clear();
        draw();
        if (listener != null) listener.a(current.get(Calendar.MONTH), current.get(Calendar.YEAR));
    }

    private void draw() {
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(current.getTime()));
        grid.removeAllViews();
        Calendar day = (Calendar) current.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        int blanks = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        for (int i = 0; i < blanks; i++) grid.addView(new TextView(getContext()));
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            TextView cell = new TextView(getContext());
            cell.setText(String.valueOf(d));
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(12, 12, 12, 12);
            a marker = markers.get(key(day));
            if (marker != null) {
                cell.setBackgroundColor(marker.color);
                cell.setTextColor(Color.WHITE);
            }
            final int picked = d;
            cell.setOnClickListener(v -> {
                current.set(Calendar.DAY_OF_MONTH, picked);
                if (listener != null) listener.b(current.getTime());
            });
            grid.addView(cell);
        }
    }
}
