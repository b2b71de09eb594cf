package com.tellalia.txb.erge.view.activity.applink;

import android.app.Activity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that are open, by class name, oldest first: each screen checks itself in when it
 * is created and out when it is destroyed.
 */
public class DestActivityManager {

    private static final DestActivityManager instance = new DestActivityManager();

    private final List<String> openScreens = new ArrayList<>();

    public static DestActivityManager getInstance() {
        return instance;
    }

    public synchronized void checkIn(String className) {
        openScreens.add(className);
    }

    public synchronized void checkOut(String className) {
        int index = openScreens.lastIndexOf(className);
        if (index >= 0) {
            openScreens.remove(index);
        }
    }

    /**
     * Gives the screen the title its title view shows, as the system lists it.
     */
    public void bindView(Activity activity, TextView titleView) {
        activity.setTitle(titleView.getText());
    }
}
