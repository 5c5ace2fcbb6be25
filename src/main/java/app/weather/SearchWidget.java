package app.weather;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;

/**
 * Desktop search box. A tap opens the taskbar's search panel, where the typed text finds apps or
 * goes to a web search.
 */
public class SearchWidget {
    private View viewContainer;
    private Context context;

    public SearchWidget(Context context) {
        this.context = context;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.search_widget, null, false);
        WidgetSupport.paintBackground(context, viewContainer.findViewById(R.id.ll_bg));
        viewContainer.findViewById(R.id.tv_search_widget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch();
            }
        });
    }

    public View getViewContainer() {
        return viewContainer;
    }

    /**
     * As the taskbar's search button does: the other panels close, the recent items are loaded
     * and the search field gets the keyboard.
     */
    private void openSearch() {
        Activity activity = (Activity) context;
        if (activity.findViewById(R.id.search_panel).getVisibility() != View.VISIBLE) {
            activity.findViewById(R.id.tb_search).performClick();
        }
    }
}
